/*
 * Plays four number-line games through play's simulated pointer and keyboard, and checks their
 * score, error and question counters after one right or one wrong move. Each game has a starter
 * that opens it for a topic and waits until a question is showing and nothing is moving. Later
 * steps read fields that are only set once the game is in that state. Pointer helpers turn panel
 * pixels into the 0..16384 virtual coordinates that play takes, so a click lands on the intended
 * pixel. Every test ends with play.closeall, so the next game opens with no other game running.
 */
package shark.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import shark.onesum;
import shark.play;
import shark.sharkGame;
import shark.student;

/** The number line: countingon, crocodiles, knockdown, mousetrap. */
class NumberLineGamesTest {
  /** the virtual x (or y, with h the panel height) that play's clicks turn into pixel p exactly */
  static int v(int p, int h) {
    // Rounds p*16384/h up rather than down, so that scaling back by h and truncating gives p
    // exactly. Example: p=100, h=600 gives 1638999/600 = 2731, and 2731*600/16384 = 100.01, which
    // truncates to 100.
    return (p * 16384 + h - 1) / h;
  }

  /** points at pixel x of the number line (level with its middle) and clicks there */
  static void clickat(sharkGame g, int xs) {
    int x = v(xs, g.gamePanel.getWidth());
    // 8192 is half of the 16384 virtual range.
    play.pointandclick(g, x, 8192);
  }

  static countingon countingon(String topic) {
    countingon c = (countingon) play.game(topic, "Counting on");
    // A question is current once curr is 0 or more, and the game is idle when nothing moves and no
    // next question is pending. A click made before this could land during an animation.
    play.waitfor(() -> c.curr >= 0 && c.moving == 0 && !c.wantnext, 5000);
    return c;
  }

  static crocodiles crocodiles(String topic) {
    crocodiles c = (crocodiles) play.game(topic, "Crocodiles");
    // Crocodiles also needs its jumping man to exist and be standing still, with no pause under
    // way, because the click makes him jump.
    play.waitfor(() -> c.curr >= 0 && c.jumpingman != null && !c.jumpingman.jumping && c.moving == 0
        && !c.wantnext && c.pausing == 0, 5000);
    return c;
  }

  static knockdown knockdown(String topic) {
    knockdown k = (knockdown) play.game(topic, "Knock down");
    // dummies is null until the game has laid them out, and dummy() iterates over it.
    play.waitfor(() -> k.dummies != null && k.curr >= 0 && !k.wantnext, 5000);
    return k;
  }

  /** a standing dummy showing the number asked (right) or another one whose head no other overlaps */
  static knockdown.dummy dummy(knockdown k, boolean right) {
    // A right dummy's number equals approx of the current number, so this still works when
    // rounding is on. A wrong dummy must also pass alone(), so that a click on it cannot hit an
    // overlapping head. Returns null when no standing dummy qualifies.
    for (knockdown.dummy d : k.dummies)
      if (!d.down && (d.num == k.approx(k.numbers[k.curr])) == right && (right || alone(k, d))) return d;
    return null;
  }

  static boolean alone(knockdown k, knockdown.dummy d) {
    // d is not alone when its point lies inside another dummy's head box: within headw either side
    // of o.x, and between o.y+haty-hatd and o.y+headd.
    for (knockdown.dummy o : k.dummies)
      if (o != d && d.x > o.x - o.headw && d.x < o.x + o.headw && d.y > o.y + o.haty - o.hatd && d.y < o.y + o.headd) return false;
    return true;
  }

  static mousetrap mousetrap(String topic) {
    mousetrap m = (mousetrap) play.game(topic, "Mouse trap");
    play.waitfor(() -> m.mse != null && m.inputter != null && !m.mse.busy && m.keypadActive, 5000);
    return m;
  }

  /** points across from the mouse at grid column c, then clicks to fix that line */
  static void fixcolumn(mousetrap m, int c) {
    // The column's mark coordinate gives x, and the mouse's pixel row yy gives y, so the click is
    // on the mouse's row at column c.
    int x = v(m.numberline.marks[c].coord, m.gamePanel.getWidth()), y = v(m.mse.yy, m.gamePanel.getHeight());
    play.pointandclick(m, x, y);
    // After the click the grid line must no longer be active and must sit at column c, otherwise
    // the typed digits would go to no line.
    assertFalse(m.gline.active);
    assertEquals(c, m.gline.pos);
  }

  /** the digits the player types for the fixed line's number */
  static String digits(mousetrap m) {
    // Keeps only the digit characters of the inputter's text. For example, "0.5" becomes "05".
    return new String(m.inputter.numbers).replaceAll("[^0-9]", "");
  }

  @Test
  void countingonClickingWhereCountingOnEndsScores() {
    countingon c = countingon("Addition to 20");
    clickat(c, c.numberline.getx(c.target));
    play.waitfor(() -> c.gametot1 == 1, 2000);
    assertEquals(0, c.errortot);
    play.waitfor(() -> c.curr == 1, 2000);            // the next sum follows
    play.closeall();
  }

  @Test
  void crocodilesAJumpThatLandsOnTheProductScores() {
    crocodiles c = crocodiles("Times tables to 10");
    for (onesum s : c.sums) for (int v : s.numbers) assertTrue(v > 1);   // no jump of 1, nor one that makes 1
    assertEquals(c.next[c.curr] / c.next[c.curr - 1], c.amount);   // jumps of one factor from the other
    clickat(c, c.numberline.getx(c.target));
    play.waitfor(() -> c.gametot1 == 1, 4000);
    assertEquals(0, c.errortot);
    assertEquals(c.target, c.jumpingman.jumptarget);
    play.closeall();
  }

  @Test
  void knockdownHittingTheDummyAtTheNumberKnocksItDown() {
    knockdown k = knockdown("Counting in 5s");
    knockdown.dummy d = dummy(k, true);
    play.click(k, d.x, d.y);
    play.waitfor(() -> k.gametot1 == 1, 3000);
    assertTrue(d.down);
    assertEquals(0, k.errortot);
    play.closeall();
  }

  @Test
  void mousetrapTypingTheNumberOfTheFixedLineMovesTheMouseThere() {
    mousetrap m = mousetrap("Addition to 20");
    // Picks column 2 when the mouse is already at column 1 and column 1 otherwise, so the fixed
    // line is never the mouse's own column.
    int c = m.mouseCurrX == 1 ? 2 : 1;
    fixcolumn(m, c);
    play.type(m, digits(m));
    assertEquals(1, m.gametot1);
    assertEquals(0, m.errortot);
    assertEquals(c, m.mouseCurrX);
    assertTrue(m.mse.busy);                           // it runs along its row to the line
    play.closeall();
  }

  @Test
  void aWrongPlaceOnTheLineIsAnErrorAndCostsAPoint() {
    countingon c = countingon("Addition to 20");
    // Example: with from=0, target=13 and lastmark 8, w stays 0. With from=3 and target=13, 3
    // shares the units digit 3, so w moves on to 4.
    int w = c.numberline.from;                        // not the answer, nor a ten's step towards it
    while (w == c.target || w % 10 == c.target % 10 || w % 10 == c.lastmark.number % 10) w++;
    clickat(c, c.numberline.getx(w));
    // gametot1 becomes -1, a point lost, and curr stays 0 because the question is not passed.
    play.waitfor(() -> c.errortot == 1 && c.gametot1 == -1, 2000);
    assertEquals(0, c.curr);

    crocodiles r = crocodiles("Times tables to 10");
    // One past the product, so the jump cannot land on the target.
    clickat(r, r.numberline.getx(r.target + 1));
    play.waitfor(() -> r.errortot == 1 && r.gametot1 == -1, 4000);   // the man falls in among the crocodiles

    knockdown k = knockdown("Counting in 5s");
    knockdown.dummy d = dummy(k, false);
    play.click(k, d.x, d.y);
    play.waitfor(() -> k.errortot == 1, 3000);
    assertTrue(d.rising && !d.down);                  // it stands up again
    assertEquals(0, k.curr);

    mousetrap m = mousetrap("Addition to 20");
    fixcolumn(m, m.mouseCurrX == 1 ? 2 : 1);
    String s = digits(m);
    // Replaces the last digit with the next one, wrapping 9 to 0, so the answer keeps its length.
    // For example, "14" becomes "15" and "19" becomes "10".
    play.type(m, s.substring(0, s.length() - 1) + (char) ('0' + (s.charAt(s.length() - 1) - '0' + 1) % 10));
    assertEquals(1, m.errortot);
    assertEquals(-1, m.gametot1);
    play.closeall();
  }

  @Test
  void divisionAsksHowManyJumpsOfTheDivisorMakeTheNumber() {
    countingon c = countingon("Division with remainders");
    assertTrue(c.gamePanel.isMover(c.divselect));
    assertEquals(c.sums[c.curr].numbers[1], c.extramark.number);   // the jump size is marked
    // xs starts at the pixel left edge of the label strip: the virtual x scaled to pixels, plus
    // the left offset.
    int want = c.target, xs = c.divselect.x * c.gamePanel.getWidth() / 16384 + c.divselect.left;
    for (int i = 0; i < want - 1; i++) xs += c.divselect.swidths[i];   // the labels 1, 2, 3 ... in a row
    // Aims at the middle of label want. For want=3, xs = start + swidths[0] + swidths[1] +
    // swidths[2]/2. y is 200 virtual units below the strip's top.
    int x = v(xs + c.divselect.swidths[want - 1] / 2, c.gamePanel.getWidth()), y = c.divselect.y + 200;
    // Moving the pointer first lets divselect.sel follow it before the click, since the click uses
    // the selected label.
    play.move(c, x, y);
    play.waitfor(() -> c.divselect.sel == want, 2000);   // its paint marks the label under the pointer
    play.click(c, x, y);
    play.waitfor(() -> c.gametot1 == 1, 2000);
    assertEquals(want * c.extramark.number, c.extramark2.number);   // that many jumps are shown
    play.closeall();
  }

  @Test
  void fractionsAndDecimalsAreCountedInStepsOfTheLinesCommonDenominator() {
    countingon c = countingon("Adding fractions");
    // target counts steps of 1/lcm. For example, 3/4 on a line with lcm 12 gives 3*12/4 = 9 steps.
    assertEquals(c.sums[c.curr].n_numbers[2].v * c.numberline.lcm / c.sums[c.curr].n_numbers[2].d, c.target);
    clickat(c, c.numberline.getx(c.target));
    play.waitfor(() -> c.gametot1 == 1, 2000);

    mousetrap m = mousetrap("Adding decimals");
    fixcolumn(m, m.mouseCurrX == 1 ? 2 : 1);
    assertTrue(new String(m.inputter.numbers).startsWith("0."));
    play.type(m, digits(m));                          // the point is there already
    assertEquals(1, m.gametot1);
    assertEquals(0, m.errortot);
    play.closeall();
  }

  @Test
  void knockdownCanRoundTheNumbersToTheNearestTen() {
    // The option is global student state, so the finally block switches it off again even when an
    // assertion fails.
    student.setOption("knockdown-approx", true);
    try {
      knockdown k = knockdown("Counting in 5s");
      assertTrue(k.approx);
      for (knockdown.dummy d : k.dummies) assertEquals(0, d.num % 10);
      int n = k.numbers[k.curr];
      assertTrue(n % 10 != 0 && n % 10 != 5);         // never a round number or a tie
      knockdown.dummy d = dummy(k, true);
      // Rounds to the nearest ten. For example, 23 gives 2.3, which rounds to 2, giving 20, and 27
      // gives 30. Ties cannot occur because the check above excludes a units digit of 5.
      assertEquals(Math.round(n / 10.0) * 10, d.num);
      play.click(k, d.x, d.y);
      play.waitfor(() -> k.gametot1 == 1, 3000);
    } finally {
      student.setOption("knockdown-approx", false);
      play.closeall();
    }
  }

  @Test
  void theLastSumEndsCountingOnWithItsTimeAndExitRecordsTheScore() {
    countingon c = countingon("Addition to 20");
    // Jumping curr to the last index means a single right answer finishes the game.
    c.curr = c.sums.length - 1;                       // this is the last sum
    clickat(c, c.numberline.getx(c.target));
    play.waitfor(() -> sharkGame.completed, 10000);   // the beads fall for about 3 s first
    assertEquals(1, c.gametot1);
    play.exit(c);
    // Exiting after completion stores the score of 1 in the student record and does not mark it
    // incomplete.
    assertEquals(1, c.studentrecord.score);
    assertFalse(c.studentrecord.incomplete);
    play.closeall();
  }
}
