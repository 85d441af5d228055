/*
 * Drives the counting, ordering and comparing games through play's helpers. Each factory starts a
 * game by topic and game name, then waits until the game's state is ready for input. The tests
 * then click or drop at virtual coordinates and check the counters: gametot1 (the player),
 * gametot2 (the computer), errortot, and the fields of each game. A right step adds one to
 * gametot1. A wrong step adds one to errortot and takes one off gametot1. Every test ends with
 * play.closeall, so the next one starts with no open games.
 */
package shark.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import shark.mover;
import shark.n;
import shark.play;
import shark.sharkGame;
import shark.student;
import shark.u;

/** Counting, ordering and comparing: nsort, whichside, bigger, count, fitinfillin, conserve, pick2. */
class CountingOrderingGamesTest {
  /** Sort the numbers (shark.nsort): its numbers join the panel in sorted order, the smallest first */
  static sharkGame nsort() {
    sharkGame g = play.game("Counting in 5s", "Sort the numbers");
    // The panel holds at least twelve movers once the numbers are all in.
    play.waitfor(() -> g.gamePanel.mtot >= 12, 5000);
    play.pause(1300);                                 // the numbers scatter before they can be clicked
    return g;
  }

  static count count() {
    count c = (count) play.game("Counting in 5s", "Counting");
    // Waits until the numbers exist and game time has passed scattering, so that clicks land on
    // candidates that have settled.
    play.waitfor(() -> c.numbers != null && c.gtime > c.scattering, 5000);
    return c;
  }

  /** the candidate showing the number due next, or (right false) one that is not */
  static count.number candidate(count c, boolean right) {
    // Compares each candidate's val with the number at curr. With right true it gives the first
    // match, and with right false the first mismatch. It gives null if there is none, and the
    // caller's x.x would then throw.
    for (count.number x : c.xnumbers) if ((x.val == c.numbers[c.curr].val) == right) return x;
    return null;
  }

  static whichside whichside() {
    return (whichside) play.game("Adding fractions", "Which side");
  }

  /** drops the carried value on the left (below the middle value) or on the right */
  static void drop(whichside w, boolean left) {
    // y 8192 is mid-height in the 16384-unit virtual space, while x 4096 is a quarter of the way
    // across and 12288 is three quarters.
    play.pointandclick(w, left ? 4096 : 12288, 8192);
  }

  /** Fit in or Fill in, once a missing piece follows the mouse */
  static fitinfillin fit(String topic, String game) {
    fitinfillin f = (fitinfillin) play.game(topic, game);
    // Exactly one mover follows the mouse: the carried piece that gap() reads as mousemovers[0].
    play.waitfor(() -> f.gamePanel.mousemovertot == 1, 5000);
    return f;
  }

  /** the gap the carried piece fits (right) or a gap it does not fit */
  static fitinfillin.disp gap(fitinfillin f, boolean right) {
    String s = ((fitinfillin.disp) f.gamePanel.mousemovers[0]).s;
    // Only hidden gaps count. It gives null when every hidden gap has the same text as the carried
    // piece, which the wrong-drop test allows for.
    for (fitinfillin.disp d : f.disps) if (!d.visible && d.s.equals(s) == right) return d;
    return null;
  }

  static pick2 pick2() {
    pick2 p = (pick2) play.game("Times tables to 10", "Pick two");
    // A non-null command means a question is set, so pair() can read its answer.
    play.waitfor(() -> p.command != null, 5000);
    return p;
  }

  /** the blobs i,j that make the command's answer taken in that order */
  static int[] pair(pick2 p) {
    // Tries every ordered pair of distinct unused blobs and returns the first whose product is the
    // answer. For example, vals 3 and 4 with answer 12 give {i, j}. It gives null if there is
    // none.
    for (int i = 0; i < p.blobs.length; i++)
      for (int j = 0; j < p.blobs.length; j++)
        if (i != j && !p.blobs[i].used && !p.blobs[j].used && p.blobs[i].val * p.blobs[j].val == p.command.answer)
          return new int[] {i, j};
    return null;
  }

  /** picks blob a up and drops it just left of blob b, as the player does */
  static void pickanddrop(pick2 p, pick2.blob a, pick2.blob b) {
    // Clicks one unit inside a's top-left corner, which should leave exactly one mover on the
    // pointer.
    play.pointandclick(p, a.x + 1, a.y + 1);          // the blob whose corner is nearest is picked
    assertEquals(1, p.gamePanel.mousemovertot);
    // Aims at b's position less a's width, shifted back by a.mx and a.my, so that a lands just
    // left of b.
    play.pointandclick(p, b.x - a.w - a.mx, b.y - a.my);
  }

  static conserve conserve() {
    conserve c = (conserve) play.game("Times tables to 10", "Conservation");
    // curr 0 and wantnext 0: the first set of counters shows, with nothing pending.
    play.waitfor(() -> c.curr == 0 && c.wantnext == 0, 5000);
    return c;
  }

  /** brings the next rearrangement forward, one that changes the count when change is set */
  static void rearrange(conserve c, boolean change) {
    // changeafter 0 lets the coming rearrangement change the count, while Long.MAX_VALUE keeps
    // that out of reach.
    c.changeafter = change ? 0 : Long.MAX_VALUE;
    // Setting nextchange to 1 brings the rearrangement forward. The wait then lasts until clicks
    // are enabled again.
    c.nextchange = 1;
    play.waitfor(() -> !c.disableclick, 3000);
  }

  @Test
  void nsortTheSmallestNumberClickedFirstGoesToTheTopOfTheColumn() {
    sharkGame g = nsort();
    // The numbers join the panel smallest first, so m[0] is the one due first.
    mover first = g.gamePanel.m[0];
    play.pointandclick(g, first.x + first.w / 2, first.y + first.h / 2);
    assertEquals(1, g.gametot1);
    // The clicked number moves into the column, left of x 1024 and within the top twelfth of the
    // height.
    play.waitfor(() -> first.x < 1024 && first.y < 16384 / 12, 3000);
    assertEquals(0, g.errortot);
    play.closeall();
  }

  @Test
  void whichsideAValueDroppedOnItsSideOfTheMiddleScores() {
    whichside w = whichside();
    int c = w.curr;
    // n.l is true when the carried value is below middle, and that value belongs on the left.
    drop(w, n.l(w.nn[c], w.middle));
    assertEquals(1, w.gametot1);
    assertTrue(w.done[c]);
    assertTrue(w.curr != c);                          // the next value follows the mouse
    play.closeall();
  }

  @Test
  void biggerClickingTheBiggerValuePullsThePrizeToThePlayer() {
    bigger b = (bigger) play.game("Adding money", "Tug of war");
    play.waitfor(() -> b.n1 != null && b.m1 != null && b.nspec != null, 5000);
    // n.g is true when n1 is the greater, so its mover is clicked.
    mover big = n.g(b.n1, b.n2) ? b.m1 : b.m2;
    play.pointandclick(b, big.x + big.w / 2, big.y + big.h / 2);
    assertEquals(0, b.errortot);
    // A negative prizespeed moves the prize towards the player, and a positive one towards the
    // computer.
    assertTrue(b.prizespeed < 0);
    play.closeall();
  }

  @Test
  void countClickingTheNextNumberPutsItInTheColumn() {
    count c = count();
    count.number x = candidate(c, true);
    play.pointandclick(c, x.x + x.w / 2, x.y + x.h / 2);
    assertEquals(1, c.gametot1);
    assertTrue(c.numbers[0] == x);
    play.waitfor(() -> c.curr == 1 && c.xnumbers.length == 6, 3000);   // six candidates for the next
    play.closeall();
  }

  @Test
  void fitinTheCarriedNumberClickedIntoItsGapScores() {
    fitinfillin f = fit("Counting in 5s", "Fit in");
    // The gap count before the drop, which the drop should lower by one.
    int gaps = f.gaps;
    fitinfillin.disp d = gap(f, true);
    play.pointandclick(f, d.x + d.w / 2, d.y + d.h / 2);
    assertEquals(1, f.gametot1);
    assertTrue(d.visible);
    assertEquals(gaps - 1, f.gaps);
    play.closeall();
  }

  @Test
  void conserveEnterAsSoonAsTheCountChangesScores() {
    conserve c = conserve();
    rearrange(c, true);
    assertTrue(c.changed);
    // Enter typed straight after the change scores for the player, and nothing goes to gametot2.
    play.type(c, "\n");
    assertEquals(1, c.gametot1);
    assertEquals(0, c.gametot2);
    play.waitfor(() -> c.curr == 1, 3000);            // the next set of counters
    play.closeall();
  }

  @Test
  void pick2APairThatMakesTheAnswerScores() {
    pick2 p = pick2();
    int[] ij = pair(p);
    pick2.blob a = p.blobs[ij[0]], b = p.blobs[ij[1]];
    pickanddrop(p, a, b);
    assertEquals(1, p.gametot1);
    // After a right drop, both blobs are marked used and b is dead. a then carries the result
    // text, written with commas, so 1200 shows as 1,200.
    assertTrue(a.used && b.used && b.dead);
    assertTrue(a.s.endsWith("=" + u.numberwithcommas(p.command.answer)));   // the blob shows the sum
    play.closeall();
  }

  @Test
  void aNumberClickedOutOfTurnIsAnErrorAndCostsAPoint() {
    sharkGame g = nsort();
    // m[1] is the second smallest, so clicking it first is out of turn.
    mover second = g.gamePanel.m[1];
    play.pointandclick(g, second.x + second.w / 2, second.y + second.h / 2);
    assertEquals(1, g.errortot);
    // One error takes the score from 0 to -1.
    assertEquals(-1, g.gametot1);
    assertTrue(second.x > 1024);                      // it stays where it is

    count c = count();
    // A candidate that does not show the number due, so curr must stay 0.
    count.number x = candidate(c, false);
    play.pointandclick(c, x.x + x.w / 2, x.y + x.h / 2);
    assertEquals(1, c.errortot);
    assertEquals(-1, c.gametot1);
    assertEquals(0, c.curr);
    play.closeall();
  }

  @Test
  void aPieceDroppedInTheWrongPlaceIsAnErrorAndCostsAPoint() {
    whichside w = whichside();
    int c = w.curr;
    // Drops on the side opposite to the one n.l picks.
    drop(w, !n.l(w.nn[c], w.middle));
    assertEquals(1, w.errortot);
    assertEquals(-1, w.gametot1);
    assertFalse(w.done[c]);
    assertEquals(0, w.gamePanel.mousemovertot);       // it lies where dropped while its picture shows

    fitinfillin f = fit("Addition to 20", "Fill in");
    fitinfillin.disp d = gap(f, false);
    if (d != null) {                                  // every gap may want the same digit
      play.pointandclick(f, d.x + d.w / 2, d.y + d.h / 2);
      assertEquals(1, f.errortot);
      assertEquals(-1, f.gametot1);
      assertFalse(d.visible);
    }

    pick2 p = pick2();
    int[] ij = pair(p);
    int k = 0;
    while (k == ij[0] || p.blobs[ij[0]].val * p.blobs[k].val == p.command.answer) k++;
    pickanddrop(p, p.blobs[ij[0]], p.blobs[k]);
    assertEquals(1, p.errortot);
    assertEquals(-1, p.gametot1);
    // A wrong drop leaves the picked blob unused.
    assertFalse(p.blobs[ij[0]].used);
    play.waitfor(() -> p.gamePanel.mousemovertot == 0, 1000);   // it goes back
    play.closeall();
  }

  @Test
  void againstTheComputerTheOtherSideScoresForMissesAndFalseAlarms() {
    conserve c = conserve();
    rearrange(c, false);
    // A click while nothing has changed counts as a false alarm: errortot goes to 1 and the point
    // goes to the computer's gametot2.
    play.click(c, 8192, 8192);                        // nothing changed yet
    assertEquals(1, c.errortot);
    assertEquals(0, c.gametot1);
    assertEquals(1, c.gametot2);
    rearrange(c, true);
    c.nextchange = 1;                                 // the computer's turn comes at once
    play.waitfor(() -> c.gametot2 == 2, 3000);        // it spotted the change first
    assertEquals(0, c.gametot1);

    bigger b = (bigger) play.game("Adding money", "Tug of war");
    play.waitfor(() -> b.n1 != null && b.m1 != null && b.nspec != null, 5000);
    // The mover of the smaller value, the opposite of the bigger test.
    mover smaller = n.g(b.n1, b.n2) ? b.m2 : b.m1;
    play.pointandclick(b, smaller.x + smaller.w / 2, smaller.y + smaller.h / 2);
    assertEquals(1, b.errortot);
    assertTrue(b.prizespeed > 0);                     // the prize drifts to the computer
    play.closeall();
  }

  @Test
  void movingTheSpeedSliderMidRoundScalesTheTimeLeft() {
    fitinfillin f = fit("Addition to 20", "Fit in");
    // s2 is one step from the current speed, up when below 8 and down otherwise, so 8 gives 7 and
    // 3 gives 4.
    int s = f.speed, s2 = s < 8 ? s + 1 : s - 1;
    // left is the time remaining, and old is the round's total time at the old speed.
    long left = f.endtime - sharkGame.gtime(), old = f.tottime();
    try {
      play.edt(() -> f.speedView.setValue(s2));
      // The remaining time should scale by new total over old total, within 1000. For example,
      // left 20000, old 60000 and new 30000 give 10000.
      assertEquals(left * f.tottime() / old, f.endtime - f.gtime, 1000);
      play.pause(300);
      assertFalse(f.completed);
    } finally {
      // Restores the speed option even when an assertion fails, so later games start at the first
      // speed.
      student.setOption("speed", s);
    }
    play.closeall();
  }

  @Test
  void fitinAndFillinKeepTheBestScoreForTheTopicAndSpeed() {
    fitinfillin f = fit("Addition to 20", "Fill in");
    f.endtime = f.gtime;                              // time is up once this piece is in
    fitinfillin.disp d = gap(f, true);
    play.pointandclick(f, d.x + d.w / 2, d.y + d.h / 2);
    play.waitfor(() -> f.completed, 3000);
    // One piece placed gives a best score of 1, stored with its topic and speed under the fillin_
    // options.
    assertEquals(1, student.optionval("fillin_score"));
    assertEquals("Addition to 20", student.optionstring("fillin_topic"));
    assertEquals(f.speed, student.optionval("fillin_speed"));

    fitinfillin f2 = fit("Addition to 20", "Fill in");
    assertEquals(1, f2.targetscore);                  // the mark to beat
    fitinfillin f3 = fit("Addition to 20", "Fit in");
    assertEquals(0, f3.targetscore);                  // Fit in keeps its own
    play.closeall();
  }

  @Test
  void theLastValueEndsTheGameAndExitRecordsTheScore() {
    whichside w = whichside();
    // Every value except the carried one is marked done, so placing it rightly is the last step.
    for (int i = 0; i < w.done.length; i++) w.done[i] = i != w.curr;   // all but this one are in
    drop(w, n.l(w.nn[w.curr], w.middle));
    assertTrue(sharkGame.completed);
    assertEquals(1, w.gametot1);
    // Exit writes the student record: one point, and not incomplete.
    play.exit(w);
    assertEquals(1, w.studentrecord.score);
    assertFalse(w.studentrecord.incomplete);
    play.closeall();
  }
}
