/*
 * Drives the rod, grid, three-or-more, multiplication-square, speed-sum and partition games as a
 * player would, by opening each game through play, waiting for its state to be ready and then
 * clicking or moving the pointer at points worked out from the game's own movers. Most of these
 * games place things in virtual coordinates of 0 to 16383 across the panel, so helpers such as v,
 * cell, msqcell and topslot convert between those and panel pixels. Each test checks the counters
 * the games keep (errortot, gametot1, step and the like) and ends with play.closeall so the next
 * test starts with no game open.
 */
package shark.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import shark.mover;
import shark.onesum;
import shark.partition;
import shark.play;
import shark.rod;
import shark.sharkGame;
import shark.sharkStartFrame;

/** Rods, grids and partitions: calcrods, gridcalc, threeormore, multsquare, sumspeed, partitioncalc, partitioncalc2. */
class RodGridPartitionGamesTest {
  /** the virtual coordinate that play's clicks turn into pixel p exactly (h: the panel size) */
  static int v(int p, int h) {
    // Rounds up rather than down so that v * h / 16384 comes back to p: for h = 800, p = 101 gives
    // 1655583 / 800 = 2069, and 2069 * 800 / 16384 = 101.
    return (p * 16384 + h - 1) / h;
  }

  // ---- rods ----

  static calcrods rods(String topic) {
    calcrods c = (calcrods) play.game(topic, "Rod sums");
    // Both fields are set once the game has laid out its rods, so waiting on them keeps clicks
    // from landing on an empty board.
    play.waitfor(() -> c.leftrods != null && c.step != 0, 5000);
    return c;
  }

  /** would a left rod take source rod s (the game's rule for building a number) */
  static boolean takes(calcrods c, rod s) {
    // A left rod takes a source rod of its own type only when it still has a target, and either it
    // is empty and the source equals the whole target, or the source is a single unit of that type
    // that does not overshoot: type 10, target 30, val 10 takes a source of 10, since 10 / 10 == 1
    // and 20 <= 30.
    for (rod t : c.leftrods)
      if (t.type == s.type && t.target > 0 && (t.val == 0 && s.val == t.target || s.val / s.type == 1 && t.val + s.val <= t.target)) return true;
    return false;
  }

  static rod source(calcrods c, int val) {
    for (rod r : c.rodsource) if (r.val == val) return r;
    return null;
  }

  /** clicks the source rods that build the left number */
  static void buildleft(calcrods c) {
    // Capped at 20 clicks so a game that never leaves SETUPLEFT cannot hang the test; the break
    // makes each click followed by a fresh scan of the left rods.
    for (int k = 0; k < 20 && c.step == calcrods.SETUPLEFT; k++)
      for (rod t : c.leftrods)
        if (t.target > 0 && t.val < t.target) {
          // A units rod (type 1) gets the source that fills its whole shortfall, e.g. target 7,
          // val 0 asks for the source of 7; other types get the single rod of their type, one per
          // click.
          play.click(c, source(c, t.type == 1 ? t.target - t.val : t.type));
          break;
        }
  }

  @Test
  void rodsTheRightSourceRodBuildsTheNumberAndAWrongOneIsAnError() {
    calcrods c = rods("Addition to 20");
    rod wrong = null;
    // Keeps the last source rod that no left rod would take, so the first click is surely against
    // the rule.
    for (rod s : c.rodsource) if (!takes(c, s)) wrong = s;
    play.click(c, wrong);
    assertEquals(1, c.errortot);
    assertEquals(-1, c.gametot1);
    // The left number is read before building, and the checks after buildleft show that correct
    // clicks add no further error.
    int first = c.sums[0].numbers[0];
    buildleft(c);
    assertEquals(first, rod.totval(c.leftrods));
    assertEquals(calcrods.SETUPRIGHT, c.step);
    assertEquals(1, c.errortot);
    play.closeall();
  }

  @Test
  void rodsNoMorePressedWhileARodIsCarriedIsOneError() {
    calcrods c;
    // Games are reopened until the multiplier needs at least two groups, since stopping after one
    // stamp must leave the sum unfinished.
    do {                                               // a sum of more than one group
      c = rods("Times tables to 10");
      buildleft(c);
      calcrods k = c;
      play.waitfor(() -> k.step == calcrods.MULTIPLY, 3000);
    } while (c.leftrods[0].createnew < 2);
    rod r = null;
    for (rod x : c.leftrods) if (x.val > 0) r = x;
    // Clicking the middle of a left rod that holds a value picks it up to be carried.
    play.pointandclick(c, r.x + r.w / 2, r.y + r.h / 2);
    play.pointandclick(c, 1000, 9000);                 // one group stamped
    mover n = c.nomore;
    play.pointandclick(c, n.x + n.w / 2, n.y + n.h / 2);
    calcrods g = c;
    play.waitfor(() -> g.errortot == 1 && g.gametot1 == -1, 3000);   // the carried rod hands the click on as it paints
    assertTrue(c.gamePanel.mousemovertot > 0);
    play.closeall();
  }

  /** a rod on the board of type t holding a value, other than r */
  static rod other(calcrods c, int t, rod r) {
    for (int i = 0; i < c.gamePanel.mtot; i++) {
      mover m = c.gamePanel.m[i];
      if (m instanceof rod && m != r && ((rod) m).type == t && ((rod) m).val > 0) return (rod) m;
    }
    return null;
  }

  @Test
  void rodsCarriedRodsAreNotOnTheBoardSoEachStampIsOneGroupAndCollectingEndsOneOfEach() {
    calcrods c = rods("Times tables to 10");
    onesum s = c.sums[0];
    buildleft(c);
    play.waitfor(() -> c.step == calcrods.MULTIPLY, 3000);
    // createnew holds the number of groups to stamp, which must be the sum's multiplier:
    // numbers[1] when fix1 is set, numbers[0] otherwise.
    int groups = c.leftrods[0].createnew;
    assertEquals(s.numbers[c.fix1 ? 1 : 0], groups);
    rod r = null;
    for (rod x : c.leftrods) if (x.val > 0) r = x;
    play.pointandclick(c, r.x + r.w / 2, r.y + r.h / 2);
    assertTrue(c.gamePanel.mousemovertot > 0);
    // Spreads the stamps over five columns 2000 units apart, the first five along y 9000 and the
    // rest along y 1000, so no two stamps land on the same spot.
    for (int i = 0; i < groups; i++) play.pointandclick(c, 1000 + i % 5 * 2000, i < 5 ? 9000 : 1000);
    assertEquals(s.numbers[2], rod.totval(c.gamePanel));
    mover n = c.nomore;
    play.pointandclick(c, n.x + n.w / 2, n.y + n.h / 2);
    play.waitfor(() -> c.step == calcrods.ADDMULT, 3000);
    assertEquals(0, c.errortot);
    // No rod is still carried once No more is pressed, and the board still holds the whole
    // product.
    assertEquals(0, c.gamePanel.mousemovertot);
    assertEquals(s.numbers[2], rod.totval(c.gamePanel));
    // collect: carry a rod onto another of its type until one of each type is left
    for (int k = 0; k < 40 && c.step == calcrods.ADDMULT; k++) {
      // With nothing carried, picks up a rod of the first type (1, 10, then 100) that still has
      // two valued rods on the board; with one carried, drops it onto another of its type.
      if (c.gamePanel.mousemovertot == 0) {
        rod p = null;
        for (int t = 1; t <= 100 && p == null; t *= 10) if (other(c, t, other(c, t, null)) != null) p = other(c, t, null);
        // When every type has one rod left there is nothing to pick, so the loop stops and the
        // wait below gives the game its frame to see it.
        if (p == null) break;                  // one of each is left: the game sees it at its next frame
        play.pointandclick(c, p.x + p.w / 2, p.y + p.h / 2);
      } else {
        rod h = (rod) c.gamePanel.mousemovers[0], t = other(c, h.type, h);
        // Adds the offset from the carried rod to the target rod onto the pointer, so the carried
        // rod comes to rest over the target rather than the pointer doing so.
        play.pointandclick(c, c.gamePanel.mousex + t.x - h.x, c.gamePanel.mousey + t.y - h.y);
      }
    }
    play.waitfor(() -> c.step >= calcrods.ENDCALC, 3000);
    assertEquals(0, c.errortot);
    play.closeall();
  }

  // ---- grid ----

  /** points at cell n of the grid and clicks it */
  static void cell(gridcalc c, int n) {
    // The grid is ten cells wide: cell n sits in column (n - 1) % 10 and row (n - 1) / 10, so n =
    // 23 is column 2, row 2, and the click goes to its centre in pixels, turned back into virtual
    // units by v.
    int dim = c.grid.spec.dim, w = c.gamePanel.getWidth(), h = c.gamePanel.getHeight();
    int x0 = c.grid.x * w / 16384, y0 = c.grid.y * h / 16384;
    play.pointandclick(c, v(x0 + (n - 1) % 10 * dim + dim / 2, w), v(y0 + (n - 1) / 10 * dim + dim / 2, h));
  }

  @Test
  void gridMarkingTheNumberThenCountingToTheAnswerAsksForItAndAStrayCellIsAnError() {
    gridcalc c = (gridcalc) play.game("Addition to 20", "Grid sums");
    // Waits until the first sum is shown and its start time has come, since clicks before that are
    // not taken.
    play.waitfor(() -> c.grid != null && c.sumdisp != null && c.curr == 0 && c.gtime >= c.nextsum, 5000);
    onesum s = c.sums[0];
    // Uses the second number when the first is zero, as a zero has no cell to mark.
    int first = s.numbers[0] > 0 ? s.numbers[0] : s.numbers[1];
    // Up to three tries, as a click may arrive before the grid takes clicks.
    for (int k = 0; k < 3 && !c.hadfirstclick; k++) cell(c, first);
    assertTrue(c.hadfirstclick);
    int stray = 1;
    while (stray == s.numbers[2] || stray % 10 == 0 || stray % 10 == s.numbers[2] % 10 || stray % 10 == first % 10) stray++;
    cell(c, stray);
    assertEquals(1, c.errortot);
    assertFalse(c.answering);
    // Reaching the answer cell switches the game to asking for the answer and makes it the target.
    cell(c, s.numbers[2]);
    assertTrue(c.answering);
    assertEquals(s.numbers[2], c.target);
    play.closeall();
  }

  @Test
  void gridSumsInOrderAskTheSumsByTheirAnswersTillInOrderIsOff() {
    play.topic("Times tables to 10");
    // Finds the in-order button of the main frame by its tooltip text and clicks it on the event
    // thread.
    javax.swing.AbstractButton b = play.edt(() -> play.button(sharkStartFrame.mainFrame.getContentPane(), shark.u.gettext("wordlist_tooltips", "inorder")));
    play.edt(() -> b.doClick());
    assertTrue(sharkStartFrame.currPlayTopic.inorder);
    gridcalc c = (gridcalc) play.game("Times tables to 10", "Grid sums");
    // Each sum's answer must be no smaller than the one before; the message shows the failing sum.
    for (int i = 1; i < c.sums.length; i++) assertTrue(c.sums[i - 1].numbers[2] <= c.sums[i].numbers[2], c.sums[i].display());
    play.closeall();
    // Clicks the button again so the topic is left as it was for later tests.
    play.edt(() -> b.doClick());
    assertFalse(sharkStartFrame.currPlayTopic.inorder);
  }

  // ---- three or more ----

  static void row(threeormore c, threeormore.num n) {
    // Moving to the row selects it before the click takes it; x 200 is at the left of the row.
    play.move(c, 200, n.y + n.h / 2);
    assertTrue(c.nums[c.selected] == n);
    play.click(c, 200, n.y + n.h / 2);
  }

  /** three or more on a sum whose units column has two digits to add (its numbers may end in 0) */
  static threeormore threeormoregame() {
    threeormore c = (threeormore) play.game("Addition to 20", "Three or more");
    play.waitfor(() -> c.nums != null && c.counter != null, 5000);
    // Opens new games until at least two numbers have a nonzero units digit, so there is a column
    // addition to make.
    return Arrays.stream(c.nums).filter(n -> n.getdig() > 0).count() < 2 ? threeormoregame() : c;
  }

  /** counts on along the strip to t, as the player does when two digits do not make ten */
  static void countto(threeormore c, int t) {
    assertTrue(c.counter.visible);
    // Binary search over the strip from its left edge to the panel's right edge, at the strip's
    // vertical middle.
    int lo = c.counter.x, hi = 16383, y = c.counter.y + c.counter.h / 2;
    while (lo < hi) {   // the strip's numbers grow to the right: find the first point on t
      int mid = (lo + hi) / 2;
      play.move(c, mid, y);
      int cur = c.counter.curr;
      if (cur < 0) {    // each paint counts it from -1 up to the number under the pointer: read it again
        play.painted(c);
        cur = c.counter.curr;
      }
      // A number still short of t moves the search right; anything else, including a curr still
      // negative after the repaint, keeps the left half, so lo ends at the first point showing t.
      if (cur >= 0 && cur < t) lo = mid + 1;
      else hi = mid;
    }
    play.pointandclick(c, lo, y);
    assertFalse(c.counter.visible);
  }

  @Test
  void threeOrMoreDigitsAreAddedUpTheColumnCountingOnWhenTheyDoNotMakeTen() {
    threeormore c = threeormoregame();
    threeormore.num a = null, b = null;
    // Takes the first two numbers whose units digit is not zero.
    for (threeormore.num n : c.nums) if (n.getdig() > 0) if (a == null) a = n; else if (b == null) b = n;
    int da = a.getdig(), db = b.getdig();
    row(c, a);
    assertEquals(da, c.sofar);
    assertTrue(a.used[0]);
    row(c, b);
    // Counting on is only needed when the digits do not make a ten: 7 + 5 = 12 asks for the strip
    // to be counted to 12, while 3 + 7 = 10 does not.
    if ((da + db) % 10 != 0) countto(c, da + db);
    assertEquals(da + db, c.sofar);
    assertTrue(b.used[0]);
    assertEquals(0, c.errortot);
    play.closeall();
  }

  @Test
  void threeOrMoreOneClickDropsTheColumnTotalOnTheAnswer() {
    threeormore c = threeormoregame();
    // Adds every nonzero units digit down the column, counting on whenever the running total did
    // not come out by itself.
    for (threeormore.num n : c.nums)
      if (n.getdig() > 0) {
        int t = c.sofar + n.getdig();
        row(c, n);
        if (c.sofar != t) countto(c, t);
      }
    // Waits for the column total to become the one carried mover.
    play.waitfor(() -> c.coltotal != null && c.gamePanel.mousemovertot == 1, 3000);
    int t = c.coltotal.val;
    // Aims at the answer's right-hand end, half a total's width in, which is where the units go.
    play.pointandclick(c, c.answer.x + c.answer.w - c.coltotal.w / 2, c.answer.y + c.coltotal.h / 2);
    assertEquals(1, c.currpos);                   // the units are written at once
    assertEquals(t % 10, c.answer.val);
    // A total of 14 writes 4 in the units and carries the ten; a total of 9 writes 9 and carries
    // nothing.
    assertEquals(t >= 10, c.coltotal != null && c.coltotal.carry);   // a ten is carried on
    play.closeall();
  }

  // ---- multiplication square ----

  @Test
  void multiplicationSquareAProductGoesInItsCellAndAnotherCellIsAnError() {
    multsquare c = (multsquare) play.game("Times tables to 10", "Multiplication square");
    play.waitfor(() -> c.font != null && c.selnumber != 0 && c.gamePanel.mousemovertot == 1, 5000);
    int n = c.selnumber, ca = 0, cd = 0;
    // Finds the first row i, and a column j in it, whose product is the number being carried.
    for (int i = 1; i <= c.across && ca == 0; i++)
      for (int j = 1; j <= c.across; j++) if (i * j == n) { ca = i; cd = j; break; }
    // The wrong cell is the next column along, wrapping to 1 at the last; since cd > 0 and wa !=
    // ca, wa * cd cannot equal the number.
    int wa = ca == c.across ? 1 : ca + 1;
    msqcell(c, wa, cd);
    assertEquals(1, c.errortot);
    assertFalse(c.sq.plug[wa][cd]);
    msqcell(c, ca, cd);
    assertTrue(c.sq.plug[ca][cd]);
    // Zero here is one point taken for the error and one given for the correct cell.
    assertEquals(0, c.gametot1);
    assertEquals(1, c.errortot);
    play.closeall();
  }

  /** points at cell i across, j down of the multiplication square and clicks it */
  static void msqcell(multsquare c, int i, int j) {
    int sw = c.gamePanel.getWidth(), sh = c.gamePanel.getHeight();
    // Cells are square, sized by the shorter side divided by across + 1, with the extra cell
    // holding the row and column headings.
    int w = c.sq.w * sw / 16384, h = c.sq.h * sh / 16384, width = Math.min(w, h) / (c.across + 1);
    // Centres the square of across + 1 cells in its mover and steps one cell past the headings:
    // across 10 and a 550-pixel square give cells of 50 and x0 = x + 50.
    int x0 = c.sq.x * sw / 16384 + w / 2 - width * (c.across + 1) / 2 + width, y0 = c.sq.y * sh / 16384 + h / 2 - width * (c.across + 1) / 2 + width;
    play.pointandclick(c, v(x0 + (i - 1) * width + width / 2, sw), v(y0 + (j - 1) * width + width / 2, sh));
  }

  @Test
  void multiplicationSquareTheLastNumberPlacedEndsTheGameAndExitRecordsTheScore() {
    multsquare c = (multsquare) play.game("Times tables to 10", "Multiplication square");
    play.waitfor(() -> c.font != null && c.selnumber != 0 && c.gamePanel.mousemovertot == 1, 5000);
    // Moving curr to the last index makes the next placed number end the game.
    c.curr = c.tot - 1;   // this is the last number
    int n = c.selnumber;
    for (int i = 1; i <= c.across; i++)
      for (int j = 1; j <= c.across; j++) if (i * j == n) msqcell(c, i, j);
    play.waitfor(() -> sharkGame.completed, 3000);
    // The expected score is worked out before Exit, while uptree and gametot1 still hold the
    // game's end values.
    int score = c.uptree.cocotot - c.uptree.currcoco - 1 + c.gametot1 / 4;
    play.exit(c);
    assertEquals(score, c.studentrecord.score);
    assertFalse(c.studentrecord.incomplete);
    play.closeall();
  }

  // ---- speed sums ----

  static void square(sumspeed c, int n) {
    mover a = c.array;
    // The speed-sum array is a 10 × 10 square in virtual units; the click goes to the centre of
    // cell n.
    play.click(c, a.x + (n - 1) % 10 * (a.w / 10) + a.w / 20, a.y + (n - 1) / 10 * (a.h / 10) + a.h / 20);
  }

  @Test
  void speedSumsClickingTheAnswerOnTheSquareBoostsTheBallAndAWrongOneIsAnError() {
    sumspeed c = (sumspeed) play.game("Addition to 20", "Speed sums");
    play.waitfor(() -> c.array != null && c.ball != null && c.sumlist != null, 5000);
    int ans = Integer.parseInt(c.sums[0].missingval());
    // The wrong cell is the next one up, or 99 when the answer is the last cell, 100.
    square(c, ans == 100 ? 99 : ans + 1);
    assertEquals(1, c.errortot);
    assertEquals(0, c.curr);
    square(c, ans);
    assertEquals(1, c.curr);
    assertTrue(c.sumlist[0].done);
    // Clicking the right cell sets the ball going, seen as its te becoming positive.
    play.waitfor(() -> c.ball.te > 0, 2000);
    play.closeall();
  }

  // ---- partitions ----

  /** the virtual point of the slot for the top number's part t, in the first row of a × partition */
  static int[] topslot(sharkGame g, partition p, int top, String t) {
    // i counts the nonzero digits of top from the highest place down to the part whose text is t:
    // top 305 with t "5" gives 1 for the 3 in the hundreds, skips the zero tens and stops at 2 for
    // the units.
    int i = 0;
    for (int place = 10000; place >= 1; place /= 10)
      if (top / place % 10 != 0 && top >= place) {
        i++;
        if (String.valueOf(top / place % 10 * place).equals(t)) break;
      }
    // Slot sizes come in pixels and are turned into virtual units so the point returned can be
    // clicked directly.
    int sv = p.slotw * 16384 / g.gamePanel.getWidth(), hv = p.sloth * 16384 / g.gamePanel.getHeight();
    return new int[] {p.x + i * sv + sv / 2, p.y + hv + hv / 2};
  }

  @Test
  void partitionANumberThatFitsGoesInItsSlotAndIntoTheGrinderIsAnError() {
    partitioncalc2 c = (partitioncalc2) play.game("Times tables to 10", "Partition");
    play.waitfor(() -> c.partition != null && c.gamePanel.mousemovertot == 1, 5000);
    int top = c.sums[0].numbers[0];
    boolean ground = false;
    // At most 12 numbers, ending as soon as a point is scored.
    for (int k = 0; k < 12 && c.gametot1 == 0; k++) {
      play.waitfor(() -> c.gamePanel.mousemovertot == 1 && c.gamePanel.mousemovers[0] instanceof partitioncalc2.num, 3000);
      partitioncalc2.num n = (partitioncalc2.num) c.gamePanel.mousemovers[0];
      int errors = c.errortot;
      // Drops into the grinder's centre, no higher than 100 units below the partition's top or a
      // quarter of the way into the grinder, whichever is lower on the panel.
      int[] grinder = {c.grinder.x + c.grinder.w / 2, Math.max(c.partition.y + 100, c.grinder.y + c.grinder.h / 4)};
      if (!c.partition.fits(n.text)) {   // a number with no slot is ground up
        play.pointandclick(c, grinder[0], grinder[1]);
        assertEquals(errors, c.errortot);
      } else if (!ground) {              // one that fits is not: it comes round again
        play.pointandclick(c, grinder[0], grinder[1]);
        assertEquals(errors + 1, c.errortot);
        // The fitting number that was ground is still in the list of numbers to come round.
        assertTrue(Arrays.asList(c.nlist).contains(n.text));
        ground = true;
      } else {
        int[] p = topslot(c, c.partition, top, n.text);
        // The quarter-size offset keeps the drop point inside the slot rather than on its edge.
        play.pointandclick(c, p[0] + n.w / 4, p[1] + n.h / 4);
      }
      // The next number is only handed over once this one has left the panel.
      play.waitfor(() -> !c.gamePanel.isMover(n), 3000);
    }
    assertEquals(1, c.gametot1);
    assertEquals(1, c.errortot);
    play.closeall();
  }

  @Test
  void birdsAnEggInItsSlotHatchesAndRejectingOneThatFitsIsAnError() {
    partitioncalc c = (partitioncalc) play.game("Times tables to 10", "Birds");
    int top = c.sums[0].numbers[0];
    boolean rejected = false, placed = false;
    for (int k = 0; k < 12 && !placed; k++) {
      // An egg can only be judged once it has come down, is not cracking or failed, and the
      // partition is not suspended.
      play.waitfor(() -> c.currnum != null && c.currnum.crackstart == 0 && !c.currnum.failed && c.currnum.y > 0
          && c.partition != null && !c.partition.suspended, 15000);   // the next egg can take over 4 s to come
      partitioncalc.num n = c.currnum;
      boolean fits = c.partition.fits(n.s);
      // A fitting egg is placed only after one fitting egg has been rejected, and only while pos
      // is 0, so the slot found by topslot is the one the game is filling.
      if (fits && rejected && c.pos == 0) {
        int[] p = topslot(c, c.partition, top, n.s);
        play.click(c, p[0], p[1]);
        assertTrue(n.crackstart != 0);
        placed = true;
      } else {
        play.click(c, c.rejectbutton);
        play.pause(100);
        if (fits) rejected = true;
        // Rejecting an egg that does not fit costs nothing and cracks it; rejecting one that fits
        // costs the single error and leaves it whole.
        assertEquals(rejected ? 1 : 0, c.errortot);
        assertEquals(!fits, n.crackstart != 0);
      }
    }
    assertTrue(placed);
    assertEquals(1, c.errortot);
    play.closeall();
  }

  // ---- rules the group shares ----

  @Test
  void theGamesAreOfferedOnlyForTopicsWhoseSumsTheyCanShow() {
    play.topic("Adding negative numbers");
    // Each pair of checks shows a topic keeps some games of the group and loses others.
    assertFalse(play.offered("Rod sums") || play.offered("Grid sums") || play.offered("Speed sums"));
    assertTrue(play.offered("Three or more") && play.offered("Multiplication square"));
    play.topic("Division with remainders");
    assertFalse(play.offered("Speed sums") || play.offered("Birds") || play.offered("Partition"));
    assertTrue(play.offered("Rod sums") && play.offered("Grid sums"));
    play.topic("Subtraction within 20");
    assertFalse(play.offered("Birds") || play.offered("Partition"));
    assertTrue(play.offered("Speed sums"));
    play.topic("Adding decimals");
    assertTrue(play.offered("Birds") && play.offered("Partition"));
    play.topic("Adding fractions");
    assertFalse(play.offered("Birds") || play.offered("Partition") || play.offered("Rod sums"));
  }

  @Test
  void theRodAndSpeedGamesGetNoSumTheyCannotShow() {
    sumspeed s = (sumspeed) play.game("Subtraction within 20", "Speed sums");
    for (onesum o : s.sums) {
      // Speed-sum answers must fit the hundred squares of the board.
      int a = Integer.parseInt(o.missingval());
      assertTrue(a >= 1 && a <= 100, o.display());
    }
    play.closeall();
    calcrods c = rods("Division with remainders");
    // No division with remainders offered to the rods uses 0 or 1 in any of its three numbers.
    for (onesum o : c.sums) assertTrue(o.numbers[0] > 1 && o.numbers[1] > 1 && o.numbers[2] > 1, o.display());
    play.closeall();
  }

  @Test
  void anOptionTheTopicSetsForTheGameIsChangedInTheTopic() {
    threeormore c = (threeormore) play.game("Addition to 20", "Three or more");
    assertTrue(Arrays.asList(sharkStartFrame.currPlayTopic.gameoptionlist).contains("threeormore,threeormore_numberlen=2"));
    // The click is queued on the event thread instead of run there and waited for, so the test can
    // go on to wait for the options dialog.
    SwingUtilities.invokeLater(() -> c.optionButton.doClick());
    play.waitfor(() -> play.dialog() != null, 5000);
    JDialog d = play.dialog();
    play.edt(() -> {
      JComboBox<?> b = play.find(d.getContentPane(), JComboBox.class);
      // The topic's numberlen of 2 shows as the second choice; choosing the third sets 3.
      assertEquals(1, b.getSelectedIndex());
      b.setSelectedIndex(2);
      play.button(d.getContentPane(), "OK").doClick();
    });
    play.waitfor(() -> play.dialog() == null, 3000);
    // Gives the new option time to reach the running game before numberlen is read.
    play.pause(300);
    assertEquals(3, c.numberlen);
    // The new value is written back into the topic's game option list.
    assertTrue(Arrays.asList(sharkStartFrame.currPlayTopic.gameoptionlist).contains("threeormore,threeormore_numberlen=3"));
    play.closeall();
  }
}
