/*
 * Drives three kinds of game through play: balancerunningman (Running man and Balance), jump (Jump
 * the hole) and buildwall (Build and Plug the wall). Each helper first waits until the game's own
 * state shows it is ready for input, then aims clicks and moves by reading the positions and
 * values the game holds. Positions given to play are in units of 0 to 16384 across the game panel,
 * so helpers that work in pixels convert back with a division rounded up. Each test ends with
 * play.closeall.
 */
package shark.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import shark.mover;
import shark.n;
import shark.onesum;
import shark.play;
import shark.rod;
import shark.sharkGame;
import shark.student;

/** Balance and running man, jump the hole and the fraction wall: balancerunningman, jump, buildwall. */
class BalanceJumpWallGamesTest {
  /** Running man or Balance, once the selector rods (or the grids, or the typed numbers) are there */
  static balancerunningman brm(String topic, String game) {
    balancerunningman b = (balancerunningman) play.game(topic, game);
    // Ready means a sum is current, moveleft is zero, and rods, a grid or typed numbers are up.
    play.waitfor(() -> b.curr >= 0 && b.moveleft == 0 && (b.gotrods || b.gridup || b.usenumbers), 8000);
    return b;
  }

  static rod selector(balancerunningman b, Predicate<rod> p) {
    // Hidden selector rods are skipped, and null comes back when none passes.
    for (int i = 0; i < b.selrodtot; i++) if (!b.selrods[i].invisible && p.test(b.selrods[i])) return b.selrods[i];
    return null;
  }

  /** the value of the number the sum asks for, in rod units */
  static int asked(balancerunningman b) {
    onesum s = b.sums[b.curr];
    // missing halved indexes numbers and the sign is dropped; a fraction is scaled to rod units,
    // so 3/4 with rod.lcm 12 asks for 9.
    if (!s.isfraction) return Math.abs(s.numbers[s.missing / 2]);
    n v = s.n_numbers[s.missing / 2];
    return v.v * rod.lcm / v.d;
  }

  /** points at a selector rod (its arrow shows) and clicks it */
  static void pick(balancerunningman b, rod sel) {
    play.pointandclick(b, sel.x + 200, sel.y + sel.h / 2);
  }

  /** picks up a selector rod and carries it so that its left end meets the slot's */
  static void carry(balancerunningman b, rod sel, rod slot) {
    pick(b, sel);
    // Picking must leave exactly one mover on the mouse; its mx and my are taken off the slot's
    // corner, plus 8, for the move.
    assertEquals(1, b.gamePanel.mousemovertot);
    mover d = b.gamePanel.mousemovers[0];
    play.move(b, slot.x - d.mx + 8, slot.y - d.my + 8);
  }

  static jump jump(String topic) {
    jump j = (jump) play.game(topic, "Jump the hole");
    // The hole is waited for first, since the second wait reads its motion.
    play.waitfor(() -> j.hole != null, 5000);
    play.waitfor(() -> j.curr >= 0 && j.settojump && j.hole != null && !j.hole.ismoving()
        && (!j.mult || j.getmult != null && !j.getmult.ismoving()), 5000);
    return j;
  }

  /** how many units either side of a landing on the pillar still snap onto it */
  static int snap(jump j) {
    // With scale 100 a landing up to 3 units away still snaps; at scale 327 or more nothing does.
    return j.scale < 327 ? 327 / j.scale : 0;
  }

  /** moves to where the sprite takes off so that its jump lands that far into the hole, and clicks */
  static void takeoff(jump j, int landing) {
    // Worked through: hole at 5000, jumpnum 7, landing 3 and scale 100 give a take-off at 5000 -
    // 400 = 4600.
    int x = j.hole.x - (j.jumpnum - landing) * j.scale;
    play.move(j, x, 8192);
    play.waitfor(() -> j.fixspritenum == j.spritenum, 3000);   // the take-off point has to rest for a moment
    play.click(j, x, 8192);
  }

  static buildwall wall(String topic, String game) {
    buildwall w = (buildwall) play.game(topic, game);
    play.waitfor(() -> w.want != null && w.gf.nspec != null, 5000);
    return w;
  }

  /** clicks the chooser's value equal (or, right false, unequal) to the brick's, where the chooser lays it out */
  static void choose(buildwall w, boolean right) {
    n[] list = w.biglist();                           // the values the chooser offers, in its order
    n.nspec ns = w.gf.nspec;
    int numw = ns.m.charWidth('4'), W = w.gamePanel.getWidth(), actualw = 0;
    for (n v : list) actualw += v.width(ns) + numw;
    // The chooser's values start at its centre less half their total width, where each value takes
    // its own width plus the width of a '4' as a gap, and numw/2 adds half a gap before the first
    // value.
    int sx = (w.gf.x * W / 16384) + (w.gf.w * W / 16384) / 2 - actualw / 2 + numw / 2;   // centred
    for (n v : list) {
      int w1 = v.width(ns);
      if (n.e(v, w.want) == right) {
        // Pixels go back to 0 to 16384 units rounded up, so W 800 and pixel 101 give 2069, which
        // the x*W/16384 conversion above turns back into 101.
        play.pointandclick(w, ((sx + w1 / 2) * 16384 + W - 1) / W, w.gf.y + w.gf.h / 2);
        return;
      }
      sx += w1 + numw;
    }
  }

  @Test
  void runningmanTheMissingRodDroppedInItsSlotScores() {
    balancerunningman b = brm("Addition to 20", "Running man");
    for (onesum s : b.sums) for (int v : s.numbers) assertNotEquals(0, v);   // a 0 has no rod
    // missing halved gives the rod that holds the asked number, and that rod starts hidden.
    rod slot = b.rods[b.sums[b.curr].missing / 2];
    assertTrue(slot.invisible);
    carry(b, selector(b, r -> r.val == slot.val), slot);
    play.waitfor(() -> b.gametot1 == 1, 2000);
    assertFalse(slot.invisible);
    assertEquals(0, b.gamePanel.mousemovertot);
    play.closeall();
  }

  @Test
  void balanceTheRodThatBalancesTheStickScores() {
    balancerunningman b = brm("Addition to 20", "Balance");
    pick(b, selector(b, r -> r.val == asked(b)));
    play.waitfor(() -> b.gametot1 == 1, 3000);        // it slides to its end of the stick first
    assertEquals(b.lefttot, b.righttot);
    assertEquals(0, b.errortot);
    play.closeall();
  }

  @Test
  void jumpTakingOffWhereTheJumpLandsOnThePillarCrossesHalfTheHole() {
    jump j = jump("Addition to 20");
    assertEquals(j.sums[j.curr].numbers[2], j.jumpnum);
    takeoff(j, j.leftnum);
    play.waitfor(() -> j.inmiddle, 3000);
    assertEquals(0, j.errortot);
    assertEquals(0, j.lost);
    play.closeall();
  }

  @Test
  void buildwallChoosingTheBricksFractionLaysTheBrickAndAWrongOneIsRefused() {
    buildwall w = wall("Adding fractions", "Build the wall");
    int row = w.wantrow, col = w.wantcol;
    assertFalse(w.full[row][col]);
    choose(w, true);
    assertTrue(w.full[row][col]);
    assertEquals(0, w.errortot);
    assertTrue(w.wantrow != row || w.wantcol != col);   // the next brick is asked for
    int row2 = w.wantrow, col2 = w.wantcol;
    choose(w, false);                                 // a wrong one is an error, with no brick
    assertEquals(1, w.errortot);
    assertFalse(w.full[row2][col2]);
    assertTrue(w.notuntil > w.gtime);                 // and the chooser rests for a while
    play.closeall();
  }

  @Test
  void plugwallNamingTheMarkedBricksFractionOpensItAndFreesWhatHidesThere() {
    buildwall w = wall("Adding fractions", "Plug the wall");
    play.waitfor(() -> w.prizes != null && w.devils != null, 3000);
    int row = w.wantrow, col = w.wantcol;
    choose(w, true);
    assertFalse(w.full[row][col]);
    // Only a prize at the opened brick is freed.
    for (buildwall.prize p : w.prizes) assertEquals(p.row == row && p.col == col, p.free);
    choose(w, true);
    assertEquals(1, w.gametot1);                      // half a point a brick
    play.closeall();
  }

  @Test
  void aWrongAnswerIsAnErrorAndCostsAPoint() {
    balancerunningman b = brm("Addition to 20", "Balance");
    pick(b, selector(b, r -> r.val != asked(b)));
    play.waitfor(() -> b.errortot == 1 && b.gametot1 == -1, 3000);   // the game notes the error, then the point
    assertNotEquals(b.lefttot, b.righttot);           // the man tips over and the sum is asked again

    jump j = jump("Addition to 20");
    while (j.leftnum <= snap(j)) j = jump("Addition to 20");
    jump k = j;
    takeoff(k, 0);                                    // short of the hole's far side
    play.waitfor(() -> k.errortot == 1 && k.gametot1 == -1, 4000);
    assertEquals(1, k.lost);
    assertFalse(k.inmiddle);
    play.closeall();
  }

  @Test
  void multiplicationIsAGridOfRowsAndColumnsOrAStackOfBars() {
    balancerunningman b = brm("Times tables to 10", "Balance");
    assertTrue(b.gridup);
    int want = asked(b), dim = b.spec.dim, W = b.gamePanel.getWidth(), H = b.gamePanel.getHeight();
    // Ten cells to a row: want 23 gives j 2 and i 3, the third cell of the third row, and want 20
    // gives j 1 and i 10.
    int j = (want - 1) / 10, i = want - 10 * j;       // cells marked up to the pointer, row by row
    int xs = b.selgrid.x * W / 16384 + (i - 1) * dim + dim / 2, ys = b.selgrid.y * H / 16384 + j * dim + dim / 2;
    play.pointandclick(b, (xs * 16384 + W - 1) / W, (ys * 16384 + H - 1) / H);
    assertEquals(want, b.selgrid.marked);
    play.waitfor(() -> b.gametot1 == 1, 3000);        // the marked block moves into the grid

    jump p = jump("Times tables to 10");
    assertTrue(p.mult);
    // Bars of height d, the multiplier's pixel height over maxmult, are counted from its top, and
    // y aims at the middle of bar number count.
    int count = p.leftnum / p.hmult, gy = p.getmult.y * H / 16384, d = p.getmult.h * H / 16384 / p.maxmult;
    int y = ((gy + count * d + d / 2) * 16384 + H - 1) / H, x = p.getmult.x + 100;
    play.move(p, x, y);
    play.waitfor(() -> p.getmult.fixbartot == count, 3000);   // the count has to rest for a moment
    play.click(p, x, y);
    play.waitfor(() -> p.inmiddle, 3000);             // the bars reach the pillar
    assertEquals(0, p.errortot);
    play.closeall();
  }

  @Test
  void balanceTakesTypedNumbersAndDecimalRods() {
    student.setOption("balance_numbers", true);
    try {
      balancerunningman b = brm("Addition to 20", "Balance");
      // With balance_numbers on, typing the asked value scores without any rod; the finally block
      // switches it off even if the check fails.
      play.type(b, String.valueOf(asked(b)));
      assertEquals(1, b.gametot1);
    } finally {
      student.setOption("balance_numbers", false);
    }
    balancerunningman d = brm("Adding decimals", "Balance");
    assertEquals(10, rod.lcm);                        // rods count tenths
    pick(d, selector(d, r -> r.val == asked(d)));
    play.waitfor(() -> d.gametot1 == 1, 3000);
    play.closeall();
  }

  @Test
  void plugwallOnRatiosARowAnsweredFreesThePrizesInIt() {
    buildwall w = wall("Ratios", "Plug the wall");
    play.waitfor(() -> w.prizes != null && w.devils != null, 3000);
    int row = w.wantrow;
    // A ratio row holds two bricks, and answering it frees every prize in that row and no other.
    assertEquals(2, w.bricks[row].length);
    choose(w, true);
    for (buildwall.prize p : w.prizes) assertEquals(p.row == row, p.free);
    play.closeall();
  }

  @Test
  void theGamesAreNotOfferedForSumsTheyCannotShow() {
    play.topic("Division with remainders");
    // Whether a game is offered is read from the game list after the topic is chosen.
    assertFalse(play.offered("Running man") || play.offered("Balance") || play.offered("Jump the hole"));
    play.topic("Adding negative numbers");
    assertTrue(play.offered("Running man"));
    assertFalse(play.offered("Balance") || play.offered("Jump the hole"));
  }

  @Test
  void theLastSumEndsBalanceAndExitRecordsTheScore() {
    balancerunningman b = brm("Addition to 20", "Balance");
    b.hadsums = b.maxsums - 1;                        // this is the last sum
    pick(b, selector(b, r -> r.val == asked(b)));
    play.waitfor(() -> sharkGame.completed, 4000);
    assertEquals(1, b.gametot1);
    assertTrue(b.r.victory);
    play.exit(b);
    // Exiting hands the game's total to the student record, marked complete.
    assertEquals(1, b.studentrecord.score);
    assertFalse(b.studentrecord.incomplete);
    play.closeall();
  }
}
