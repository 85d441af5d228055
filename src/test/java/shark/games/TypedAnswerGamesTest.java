/*
 * Plays the games whose answers are typed, through play's keystrokes or the on-screen keypad,
 * checking after each answer the points, errors and marks each game keeps. want and answer turn a
 * sum into the keys typesum expects, field and fraction choose the fraction keypad's fields, and
 * loop draws a closed path round blobs for surround. Each test opens its game, waits for its input
 * to be ready, types or draws, and waits for the resulting state; close runs after each one to
 * clear the keypad property and close every game.
 */
package shark.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import shark.keypad;
import shark.n;
import shark.onesum;
import shark.play;
import shark.sharkGame;
import shark.simplefish;
import shark.student;
import shark.typesum;
import shark.u;

/** Typed answers: fillgaps, sharks, sumtest, summaze, surround, sumdemo (typesum and keypad). */
class TypedAnswerGamesTest {
  @AfterEach
  void close() {
    // The keypad property is cleared so a keypad chosen by one test does not show in the next.
    play.property("shark.keypad", null);
    play.closeall();
  }

  /** the answer typesum waits for in sum o, without its end marker and commas */
  static String want(onesum o) {
    String s = o.sa[o.missing];
    // Drops everything from the first '^' on and then any commas, so "1,250^" becomes "1250".
    if (s.indexOf('^') >= 0) s = s.substring(0, s.indexOf('^'));
    return s.replace(",", "").trim();
  }

  /** types the answers (and remainders) of every sum of t, then Enter where the answer ends with one */
  static void answer(sharkGame g, typesum t) {
    for (onesum o : t.sums) {
      // Decimal, percent and unit answers need Enter to end them; after each answer its remainder,
      // if any, is typed.
      play.type(g, want(o) + (t.isdecimal || t.ispercent || t.isunits ? "\n" : ""));
      if (o.rem > 0) play.type(g, String.valueOf(o.rem));
    }
  }

  /** chooses field id of the fraction keypad (1 whole, 2 top, 3 bottom) as its buttons do */
  static void field(int id) {
    play.edt(() -> {
      // Set on the event thread, where the keypad's buttons would set it.
      keypad.lastid = id;
    });
  }

  /** types fraction f through the fraction keypad's fields, then Enter */
  static void fraction(sharkGame g, n f) {
    // Types the whole part first and the leftover fraction second: 7/3 goes in as 2, then 1 over
    // 3, while 6/3 is only the whole 2 and a zero value types Enter alone.
    if (f.v / f.d > 0) {
      field(1);
      play.type(g, String.valueOf(f.v / f.d));
    }
    if (f.v % f.d > 0) {
      field(2);
      play.type(g, String.valueOf(f.v % f.d));
      field(3);
      play.type(g, String.valueOf(f.d));
    }
    play.type(g, "\n");
  }

  // ---- one step of each game ----

  @Test
  void fillgapsTypedMissingPartScores() {
    fillgaps f = (fillgaps) play.game("Times tables to 10", "Fill the gaps");
    play.waitfor(() -> f.currblock != null && f.currblock.ansrect[0] != null, 5000);
    fillgaps.block b = f.currblock;
    play.type(f, String.valueOf(b.wantanswer[0]));
    play.waitfor(() -> b.dead[0], 2000);
    assertEquals(1, f.gametot1);
    assertEquals(0, f.errortot);
  }

  @Test
  void sharksClickedSharkIsCaughtByItsAnswersWithRemainders() {
    sharks s = (sharks) play.game("Division with remainders", "Sharks");
    // Clicks round the sharks, up to 40 clicks, until one takes the click and asks its sum.
    for (int k = 0; k < 40 && s.inputsum == null; k++) play.click(s, s.ss[k % s.sharktot]);
    assertNotNull(s.inputsum, "no shark took a click");
    typesum t = s.inputsum;
    simplefish fish = (simplefish) s.chosenfish;
    answer(s, t);
    // Waits for two points before looking at the fish.
    play.waitfor(() -> s.gametot1 == 2, 3000);       // the fish is made happy just before
    assertTrue(fish.happy);
    assertEquals(0, s.errortot);
  }

  @Test
  void namedKeypadShowsInSharksAndItsKeysAnswer() {
    play.property("shark.keypad", "numbers");         // java -Dshark.keypad=numbers -jar ...
    sharks s = (sharks) play.game("Addition to 20", "Sharks");
    for (int k = 0; k < 40 && s.inputsum == null; k++) play.click(s, s.ss[k % s.sharktot]);
    // The keypad must exist and be on screen once the property names it.
    keypad.usekeypad kp = keypad.find(s);
    assertTrue(kp != null && kp.isShowing());
    simplefish fish = (simplefish) s.chosenfish;
    for (onesum o : s.inputsum.sums)
      for (char c : want(o).toCharArray()) {
        play.edt(() -> play.button(kp.getContentPane(), String.valueOf(c)).doClick());
        // A short pause between keys lets each button press be handled before the next.
        play.pause(150);
      }
    play.waitfor(() -> fish.happy, 3000);
    assertEquals(0, s.errortot);
  }

  @Test
  void sumtestAnswerIsCheckedAtTheEndAndTheNextRowComes() {
    sumtest t = (sumtest) play.game("Addition to 20", "Sum test");
    play.waitfor(() -> t.slots[0] != null, 5000);
    play.type(t, want(t.sums[0]) + "1\n");    // one digit too many: taken now, marked wrong later
    play.waitfor(() -> t.curr == 1 && t.slots[1] != null, 3000);
    // The extra digit is accepted and the row marked wrong, yet errortot stays 0 because the test
    // marks rather than counts errors.
    assertTrue(t.slots[0].waserror);
    assertEquals(0, t.errortot);
    play.type(t, want(t.sums[1]) + "\n");
    play.waitfor(() -> t.curr == 2, 3000);
    assertFalse(t.slots[1].waserror);
  }

  /** a backspace from the remainder steps back into the answer and takes off one digit, no more */
  @Test
  void sumtestTakesAnAnswerMendedWithBackspace() {
    sumtest t;
    int k;
    do {                                            // a sum with a remainder and a two-digit answer
      sumtest g = t = (sumtest) play.game("Division with remainders", "Sum test");
      play.waitfor(() -> g.slots[0] != null, 5000);
      // Finds the first sum with a remainder and an answer of two or more digits; if none, a new
      // game is opened.
      for (k = 0; k < t.sumtot && (t.sums[k].rem == 0 || want(t.sums[k]).length() < 2); k++);
    } while (k == t.sumtot);
    sumtest s = t;
    for (int i = 0; i <= k; i++) {
      int j = i;
      play.waitfor(() -> s.curr == j && s.slots[j] != null, 3000);
      String a = want(s.sums[i]), r = s.sums[i].rem > 0 ? s.sums[i].rem + "\n" : "";
      // Rows before k are answered plainly; row k types its answer, Enter, a backspace, its last
      // digit again and Enter before the remainder, so answer 12 with remainder 3 is
      // "12\n\b2\n3\n".
      play.type(s, i < k ? a + "\n" + r : a + "\n\b" + a.charAt(a.length() - 1) + "\n" + r);
    }
    int j = k;
    play.waitfor(() -> s.curr == j + 1, 3000);
    assertFalse(s.slots[k].waserror);
  }

  @Test
  void summazeAnimalLeavesOnceItsSumsAreAnswered() {
    summaze z = (summaze) play.game("Subtraction within 20", "Sum maze");
    play.waitfor(() -> z.gotmaze, 5000);
    // The pointer is held near the right edge at mid height, towards the way out.
    play.move(z, 16384 - 1536, 8192);         // towards the way out: the token stops at the first animal
    play.waitfor(() -> z.m.input != null, 10000);
    typesum in = z.m.input;
    answer(z, in);
    // Waits for the animal's input to change and the point to be scored.
    play.waitfor(() -> z.m.input != in && z.gametot1 == 1, 3000);   // the animal goes, then the point
    assertEquals(0, z.errortot);
  }

  @Test
  void surroundLoopRoundTheAskedNumberMakesAGroup() {
    surround s = (surround) play.game("Addition to 20", "Surround");
    play.waitfor(() -> s.command != null && s.curr >= 0 && s.wantnext == 0, 5000);
    int k = s.list[s.curr];
    assertTrue(loop(s, k), "no free group of " + k);
    // the point is given just before the group's blobs are marked used
    play.waitfor(() -> s.gametot1 == 1 && java.util.Arrays.stream(s.blobs, 0, s.blobtot).filter(b -> b.used >= 0).count() == k, 3000);
    assertEquals(0, s.errortot);
  }

  @Test
  void sumdemoAnswerGetsTickAndTwoStars() {
    sumdemo d = (sumdemo) play.game("Addition to 20", "Show the sum");
    play.waitfor(() -> d.curr == 0 && d.inputsum != null, 5000);
    answer(d, d.inputsum);
    play.waitfor(() -> d.gametot1 == 1, 5000);
    assertEquals(2, d.startot);
    assertEquals(0, d.errortot);
  }

  // ---- rules the typed answers share ----

  /** a wrong key costs one point and one error, and keys are ignored while it shows */
  @Test
  void wrongKeyCostsAPointAndBlocksKeysForASecond() {
    sumdemo d = (sumdemo) play.game("Times tables to 10", "Show the sum");
    play.waitfor(() -> d.curr == 0 && d.inputsum != null, 5000);
    typesum t = d.inputsum;
    String a = want(t.sums[0]);
    // The first key is 9, or 8 when the answer starts with 9, so it is always wrong.
    play.type(d, a.charAt(0) == '9' ? "8" : "9");
    assertEquals(1, d.errortot);
    assertEquals(-1, d.gametot1);
    play.type(d, a);                          // too soon: ignored
    // The answer typed during the blocked second leaves the sum unfinished; after 1.1 s the same
    // keys finish it.
    assertTrue(t.curr >= 0);
    play.pause(1100);
    play.type(d, a);
    play.waitfor(() -> t.curr < 0, 2000);
    assertEquals(1, d.errortot);
  }

  /**
   * Fraction answers go through the fraction keypad's fields and Enter; a wrong one is an error and
   * Del clears a field. The keys reach the answer while the block holds the keys (moverwantskey).
   */
  @Test
  void fractionAnswerThroughKeypadFields() {
    fillgaps f = (fillgaps) play.game("Adding fractions", "Fill the gaps");
    play.waitfor(() -> f.currblock != null && f.currblock.inputsum != null, 5000);
    assertTrue(f.keypadfraction);
    assertTrue(f.gamePanel.moverwantskey instanceof fillgaps.block);
    typesum t = f.currblock.inputsum;
    n w = t.wantnum;
    field(1);
    // Typed into the whole-number field, 7 is wrong for every piece.
    play.type(f, "7\n");                      // no piece is 7 wholes
    assertEquals(1, f.errortot);
    play.type(f, "\u007f");                   // Del clears the whole-number field
    fraction(f, w);
    play.waitfor(() -> t.curr < 0, 2000);
    // The error's -1 and the answer's +1 leave the points at zero.
    play.waitfor(() -> f.gametot1 == 0, 2000);  // -1 for the error, +1 for the answer
    assertEquals(1, f.errortot);
  }

  /** a decimal answer may leave out its leading zero and ends with Enter */
  @Test
  void decimalAnswerEndsWithEnterAndNeedsNoLeadingZero() {
    sharks s = (sharks) play.game("Adding decimals", "Sharks");
    int pick = 0;
    // Picks the last shark whose answer starts with zero and the decimal separator; if none does,
    // shark 0 is used and its answer is typed as it is.
    for (int i = 0; i < s.sharktot; i++) if (want(s.ss[i].sums[0]).startsWith("0" + u.decimal)) pick = i;
    for (int k = 0; k < 20 && s.inputsum == null; k++) play.click(s, s.ss[pick]);
    assertNotNull(s.inputsum);
    typesum t = s.inputsum;
    String a = want(t.sums[0]);
    // Removes the leading zero so the answer is typed as, e.g., ".5".
    play.type(s, (a.startsWith("0" + u.decimal) ? a.substring(1) : a) + "\n");
    play.waitfor(() -> t.curr < 0, 2000);
    assertEquals(0, s.errortot);
  }

  /** the test records the number right under the sumtest options of the student */
  @Test
  void sumtestRecordsItsScore() {
    sumtest t = (sumtest) play.game("Times tables to 10", "Sum test");
    for (int i = 0; i < t.sumtot; i++) {
      int k = i;
      play.waitfor(() -> t.curr == k && t.slots[k] != null, 3000);
      // The first answer gets an extra 0, so exactly one row is wrong and the recorded score is
      // one less than the number of sums.
      play.type(t, want(t.sums[k]) + (k == 0 ? "0" : "") + "\n");
    }
    play.waitfor(() -> t.exitb != 0, 3000);
    assertEquals("Times tables to 10", student.optionstring("sumtest_topic"));
    assertEquals(t.sumtot - 1, student.optionval("sumtest_score"));
  }

  /** after the last block the monkeys are counted: the count adds to the score, and Exit records it */
  @Test
  void fillgapsEndsWithTheMonkeyCountAndExitRecordsIt() {
    fillgaps f = (fillgaps) play.game("Addition to 20", "Fill the gaps");
    play.waitfor(() -> f.currblock != null && f.currblock.ansrect[0] != null, 5000);
    // On the event thread, the current block is killed and curr moved so next() brings up the last
    // block.
    play.edt(() -> {
      f.currblock.kill = true;
      f.curr = f.tot - 2;                     // the next block is the last
      f.next();
    });
    fillgaps.block b = f.currblock;
    play.waitfor(() -> b.ansrect[0] != null, 3000);
    // Types the wanted answer for every part of the last block.
    for (int i = 0; i < b.ss.length; i++) play.type(f, String.valueOf(b.wantanswer[i]));
    play.waitfor(() -> f.howmany, 5000);
    // Answering the monkey count with the true total completes the game.
    play.type(f, String.valueOf(f.monkeytot));
    assertTrue(sharkGame.completed);
    play.exit(f);
    // The score recorded on Exit is the points plus the monkey count.
    assertEquals(f.gametot1 + f.monkeytot, f.studentrecord.score);
    assertFalse(f.studentrecord.incomplete);
  }

  /** the games that need sums are offered on fraction topics of sums only */
  @Test
  void sumGamesAreOfferedOnlyOnTopicsOfSums() {
    String[] games = {"Fill the gaps", "Sharks", "Sum test", "Sum maze", "Show the sum"};
    play.topic("Adding fractions");
    for (String g : games) assertTrue(play.offered(g), g);
    for (String topic : new String[] {"Percentages and fractions", "Ratios", "Metres and centimetres"}) {
      play.topic(topic);
      // Each game is checked on each topic, and the message names both.
      for (String g : games) assertFalse(play.offered(g), g + " on " + topic);
    }
    play.topic("Adding negative numbers");                // the bars and the columns show no negative numbers
    assertFalse(play.offered("Fill the gaps") || play.offered("Written sums"));
    assertTrue(play.offered("Sharks"));
  }

  // ---- drawing a loop for surround ----

  /** draws a loop round k free blobs and no other, as the player draws it with the pointer */
  static boolean loop(surround s, int k) {
    int sw = s.screenwidth, sh = s.screenheight;
    List<int[]> free = new ArrayList<>();
    for (int i = 0; i < s.blobtot; i++)
      if (s.blobs[i].used < 0)
        free.add(new int[] {(s.blobs[i].x + s.blobs[i].w / 2) * sw / 16384, (s.blobs[i].y + s.blobs[i].h / 2) * sh / 16384});
    // r is half a blob's width in pixels plus one.
    double r = s.blobw * sw / 16384 / 2.0 + 1;
    List<int[]> centres = new ArrayList<>(free);
    // Candidate centres are the free blobs and the midpoint of every pair of them.
    for (int[] a : free) for (int[] b : free) centres.add(new int[] {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2});
    // A wide margin of 1.8 r is tried over every centre first, then a tighter 1.3 r.
    for (double m : new double[] {r * 1.8, r * 1.3})
      for (int[] c : centres) {
        List<int[]> near = new ArrayList<>(free);
        near.sort((p, q) -> Long.compare(d2(p, c), d2(q, c)));
        // The k free blobs nearest the centre are the ones to surround.
        List<int[]> in = near.subList(0, k);
        boolean ok = true;
        for (int j = k; j < near.size() && ok; j++)
          for (int[] a : in) for (int[] b : in) if (segdist(a, b, near.get(j)) < m + r + 2) ok = false;
        // Rejects a group too near the panel's edges for the loop to fit.
        for (int[] a : in) if (a[0] < m * 1.5 || a[1] < m * 1.5 || a[0] > sw - m * 1.5 || a[1] > sh - m * 1.5) ok = false;
        if (!ok) continue;
        // round the group at distance m (closing in a little), then out across the start to close it
        int steps = 40;
        double[][] pts = new double[steps + 4][];
        for (int i = 0; i < pts.length; i++) {
          double th = 2 * Math.PI * i / steps, ux = Math.cos(th), uy = Math.sin(th);
          int[] far = in.get(0);
          // For each direction, far is the chosen blob that reaches furthest that way, so the
          // points trace the group's outline m away.
          for (int[] q : in) if (q[0] * ux + q[1] * uy > far[0] * ux + far[1] * uy) far = q;
          // The radius shrinks from m to 0.85 m over the lap, stays at 0.8 m for three points past
          // the start, and the last point goes out to 1.4 m to cross the start and close the loop.
          double mm = i == steps + 3 ? m * 1.4 : i > steps ? m * 0.8 : m * (1 - 0.15 * i / steps);
          pts[i] = new double[] {far[0] + mm * ux, far[1] + mm * uy};
        }
        // The cast applies to the coordinate before the multiply, so the pixel is truncated and
        // then scaled to virtual units.
        int x0 = (int) pts[0][0] * 16384 / sw, y0 = (int) pts[0][1] * 16384 / sh;
        if (x0 < s.command.w && y0 < s.command.h) continue;   // clicks on the instruction start no loop
        play.click(s, x0, y0);
        for (int i = 1; i < pts.length; i++)
          for (int st = 1; st <= 2; st++)
            movepx(s, (int) (pts[i - 1][0] + (pts[i][0] - pts[i - 1][0]) * st / 2), (int) (pts[i - 1][1] + (pts[i][1] - pts[i - 1][1]) * st / 2));
        return true;
      }
    // No centre and margin gave a clean group of k blobs.
    return false;
  }

  static long d2(int[] a, int[] b) {
    long dx = a[0] - b[0], dy = a[1] - b[1];
    // Squared distance, enough for ordering and with no square root.
    return dx * dx + dy * dy;
  }

  static double segdist(int[] a, int[] b, int[] q) {
    double dx = b[0] - a[0], dy = b[1] - a[1], l = dx * dx + dy * dy;
    // Projects q onto line ab and clamps to the segment; a zero-length segment measures from a.
    // For a (0,0), b (10,0), q (5,3): t = 0.5 and the distance is 3.
    double t = l == 0 ? 0 : Math.max(0, Math.min(1, ((q[0] - a[0]) * dx + (q[1] - a[1]) * dy) / l));
    return Math.hypot(a[0] + t * dx - q[0], a[1] + t * dy - q[1]);
  }

  /** moves the pointer to pixel xs,ys of the game panel */
  static void movepx(sharkGame g, int xs, int ys) {
    // Sends a mouse-moved event in pixels straight to the panel on the event thread, bypassing
    // play's virtual coordinates.
    play.edt(() -> g.gamePanel.dispatchEvent(new java.awt.event.MouseEvent(g.gamePanel, java.awt.event.MouseEvent.MOUSE_MOVED,
        System.currentTimeMillis(), 0, xs, ys, 0, false)));
    // A short pause lets the game take each move before the next.
    play.pause(15);
  }
}
