/*
 * Tests the matching and estimating games in the same way. Each factory waits until the game has a
 * current item and its choice widgets are ready. Helpers turn a row, panel or mixer into a click
 * at its centre. The tests then check gametot1 and errortot, and whether curr moves on or the same
 * item is asked again.
 */
package shark.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import shark.n;
import shark.play;
import shark.student;

/** Matching pictures and estimating: match, which, howclose, cook, ratio. */
class MatchEstimateGamesTest {
  /** Match sums: the sum's picture plays, its sum is picked from the column on the right */
  static match match() {
    match m = (match) play.game("Addition to 20", "Match sums");
    // vc and its manager must exist before matchrow reads vc's geometry.
    play.waitfor(() -> m.curr >= 0 && m.vc != null && m.vc.manager != null, 5000);
    return m;
  }

  /** picks row i of match's column of sums */
  static void matchrow(match m, int i) {
    // Centres the click in row i of tot2 equal rows using h·(2i+1)/(2·tot2). With tot2 5 and i 0,
    // the click falls a tenth of the way down.
    play.pointandclick(m, m.vc.x + m.vc.w / 2, m.vc.y + m.vc.h * (2 * i + 1) / (2 * m.vc.tot2));
  }

  static which which() {
    which w = (which) play.game("Counting in 5s", "Which one");
    // Waits for a current item and for attempts above zero.
    play.waitfor(() -> w.curr >= 0 && w.attempts > 0, 5000);
    return w;
  }

  /** picks panel j of which */
  static void panel(which w, int j) {
    // xc and yc give each panel's top-left corner, and adding half the width and depth reaches its
    // centre.
    play.pointandclick(w, w.xc[j] + w.width / 2, w.yc[j] + w.depth / 2);
  }

  static ratio ratio() {
    ratio r = (ratio) play.game("Ratios", "Ratio match");
    // The last mixer, at CHOOSE - 1, must be ready with its manager before any mixer is clicked.
    play.waitfor(() -> r.curr >= 0 && r.mixers[ratio.CHOOSE - 1] != null && r.mixers[ratio.CHOOSE - 1].manager != null, 5000);
    return r;
  }

  static ratio.chooseratio mixer(ratio r, boolean winner) {
    // Gives the first mixer whose winner flag matches, or null.
    for (ratio.chooseratio c : r.mixers) if (c.winner == winner) return c;
    return null;
  }

  static cook cook() {
    return (cook) play.game("Metres and centimetres", "Cooking");
  }

  static boolean wanted(cook c, int pos) {
    // wanti lists the ingredient indices that the current recipe wants.
    for (int k : c.r[c.curr].wanti) if (k == pos) return true;
    return false;
  }

  /** stops howclose's varying picture at value v and clicks, as a player does when it shows v */
  static void stopat(howclose h, n v) {
    play.waitfor(() -> h.nm != null && h.nm.vary, 5000);
    h.gamePanel.dontstart = true;      // no frame moves the picture while it is set
    play.pause(100);
    // On the event thread, sets the fraction and clicks in one step, so no frame changes the
    // picture between the two.
    play.edt(() -> {
      h.nm.fraction = v;
      h.click(1000, 13000);
    });
    // Lets frames run again.
    h.gamePanel.dontstart = false;
  }

  @Test
  void matchPickingTheSumThePictureShowsScores() {
    match m = match();
    int c = m.curr;
    matchrow(m, c);
    assertEquals(1, m.gametot1);
    assertTrue(m.ok[c]);
    play.closeall();
  }

  @Test
  void whichPickingThePanelThatShowsTheNumberScores() {
    which w = which();
    int c = w.curr;
    panel(w, w.answer);
    assertEquals(1, w.gametot1);
    assertTrue(w.ok[c]);
    play.closeall();
  }

  @Test
  void howcloseScoresByHowCloseThePictureIsStopped() {
    howclose h = (howclose) play.game("Percentages and fractions", "How close");
    stopat(h, h.nn[0]);
    assertEquals(1, h.gametot1);                      // right on: a whole point
    // An exact stop gives a popup worth the full 10.
    assertEquals(10, h.popups[0].max);
    play.waitfor(() -> h.curr1 == 1, 3000);
    // Stopping 1/20 off the value gives a popup below 10, and gametot1 stays at 1.
    stopat(h, n.add(h.nn[1], new n(1, 20)));          // a little off: tenths of a point
    assertEquals(1, h.gametot1);
    assertTrue(h.popups[1].max < 10);
    play.closeall();
  }

  @Test
  void cookAddingAWantedIngredientCountsItOnTheRecipe() {
    cook c = cook();
    int egg = 0;                                     // egg: counted, not measured
    if (!wanted(c, egg)) {                            // biscuits: no eggs, the recipe ticks none off
      play.click(c, c.ingredients[egg].icon);
      assertEquals(1, c.errortot);
    } else {
      play.click(c, c.ingredients[egg].icon);
      play.waitfor(() -> {
        for (int k = 0; k < c.r[c.curr].wanti.length; k++)
          if (c.r[c.curr].wanti[k] == egg) return c.r[c.curr].got[k].v == 1;
        return false;
      }, 3000);
      assertEquals(0, c.errortot);
      play.waitfor(() -> c.bowl.inbowl.length == 1, 5000);   // it drops into the bowl
    }
    play.closeall();
  }

  @Test
  void ratioPickingTheMatchingRatioGoesOnToTheNextRound() {
    ratio r = ratio();
    play.click(r, mixer(r, true));
    play.waitfor(() -> r.curr == 1, 3000);
    assertEquals(0, r.errortot);
    play.closeall();
  }

  @Test
  void aWrongPickIsAnErrorAndTheSameItemIsAskedAgain() {
    match m = match();
    int c = m.curr, row = 0;
    while (m.sumlist[c].sameas(m.sumlist[row])) row++;   // as the game asks it: 3 + 3 = 6 is "the same as" 3 + 6 = 9
    matchrow(m, row);
    play.waitfor(() -> m.errortot == 1, 3000);
    assertEquals(c, m.curr);
    assertTrue(m.haderror[c]);                        // it comes back once all the others are done

    which w = which();
    int c2 = w.curr;
    // Picks the next panel along, wrapping round, which differs from the answer whenever choice is
    // above 1.
    panel(w, (w.answer + 1) % w.choice);
    assertEquals(1, w.errortot);
    assertEquals(c2, w.curr);

    ratio r = ratio();
    play.click(r, mixer(r, false));
    assertEquals(1, r.errortot);
    // A wrong mixer leaves curr at 0.
    assertEquals(0, r.curr);

    cook k = cook();
    int other = 0;
    while (wanted(k, other)) other++;
    play.click(k, k.ingredients[other].icon);
    assertEquals(1, k.errortot);
    play.closeall();
  }

  @Test
  void theRoundGamesEndWithAnExitButton() {
    ratio r = ratio();
    for (int i = 0; i < ratio.TOT; i++) {
      final int k = i;
      // Waits for curr to reach round k before picking.
      play.waitfor(() -> r.curr == k, 3000);
      play.pause(100);                               // the round's four choices are in place
      play.click(r, mixer(r, true));
      if (i == 1 || i == 2) CardGamesTest.option(r, 0, 0);   // an option changed (and back) mid-game keeps the rounds won
    }
    play.waitfor(() -> r.completed, 3000);
    assertEquals(0, r.errortot);
    play.exit(r);
    assertEquals(ratio.TOT, r.studentrecord.score);   // one point a round

    // which is timed: when the time is up it ends, and the topic's score is kept as the best
    which w = which();
    // endtime just after stime means the time is already up, so the one right pick ends the game.
    w.endtime = w.stime + 1;
    panel(w, w.answer);
    play.waitfor(() -> w.completed, 3000);
    assertEquals(1, student.optionval("which_score"));
    assertEquals("Counting in 5s", student.optionstring("which_topic"));
    play.closeall();
  }
}
