/*
 * Plays the money and place-value games through play. options() sets student options on the event
 * thread before a game starts. The finders pile, thing, next, row and tile wait for the piece a
 * step needs. slotx and drop turn the screen layout into the 16384-wide virtual coordinates that
 * clicks use, by scaling with screenwidth. The tests check errortot, gametot1 and each game's own
 * fields, and @AfterEach closes every game after each test.
 */
package shark.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.play;
import shark.sharkGame;
import shark.student;
import shark.u;

/** Money and place value: buyfish, grabcoins, spendcoins, numberbuild, safecracker, compare. */
class MoneyPlaceValueGamesTest {
  static final String NUMBERS = "Counting in 5s", DECIMALS = "Adding decimals", MONEY = "Adding money";

  /**
   * Runs even when a test fails, so no game stays open for the next test.
   */
  @AfterEach
  void close() {
    play.closeall();
  }

  /**
   * Takes pairs of name and value. Boolean values go to the boolean setOption, and every other
   * value is cast to Integer, so another type throws ClassCastException. An odd count throws
   * ArrayIndexOutOfBoundsException.
   */
  static void options(Object... o) {
    play.start();
    play.edt(() -> {
      for (int i = 0; i < o.length; i += 2)
        if (o[i + 1] instanceof Boolean) student.setOption((String) o[i], (Boolean) o[i + 1]);
        else student.setOption((String) o[i], (Integer) o[i + 1]);
    });
  }

  static void moveclick(sharkGame g, int x, int y) {
    // Moves before clicking, for steps that react to where the pointer rests.
    play.move(g, x, y);
    play.click(g, x, y);
  }

  // ---- one step of each game ----

  @Test
  void buyfishPaysTheExactPriceFromTheTill() {
    buyfish b = (buyfish) play.game(MONEY, "Fish shop");
    // Waits until the last item on offer lies fully inside the right edge, with x below 16384 less
    // its width.
    play.waitfor(() -> b.laston != null && b.laston.x < 16384 - b.laston.w, 5000);
    buyfish.tobuy t = (buyfish.tobuy) b.laston;       // the first is a fish or a plant
    play.click(b, t);
    assertSame(t, b.selected);
    // Selecting an item sets the purse's need to the item's cost.
    assertEquals(t.costi, b.m.need);
    play.pay(b, b.m);
    play.waitfor(() -> play.paid(b.m) == t.costi, 2000);   // each coin reaches the answer, however fast they come
    play.waitfor(() -> b.selected == null, 3000);     // a second after the price is paid
    assertEquals(0, b.errortot);
    assertEquals(1, b.boughtfish + b.planttot);
  }

  /** a fish that dies leaves the tank, so the end counts only the live ones */
  @Test
  void aDeadFishLeavesTheTank() {
    buyfish g;
    do {                                                // the first on offer is a fish or a plant
      buyfish k = g = (buyfish) play.game(MONEY, "Fish shop");
      play.waitfor(() -> k.laston != null && k.laston.x < 16384 - k.laston.w, 5000);
    } while (((buyfish.tobuy) g.laston).type != buyfish.FISH);
    buyfish b = g;
    play.click(b, b.laston);
    play.pay(b, b.m);
    play.waitfor(() -> b.fishes.length == 1, 3000);
    // Backdating sick by sicktime makes the fish due to die straight away.
    b.fishes[0].sick = b.gtime - buyfish.sicktime;
    play.waitfor(() -> b.lostfish == 1, 3000);
    assertEquals(0, b.fishes.length);
  }

  @Test
  void grabcoinsGrabsAPile() {
    options("moneygrab_robber", 1, "moneygrab_make10", false);
    grabcoins b = (grabcoins) play.game(NUMBERS, "Grab the money");
    // With moneygrab_make10 off, the game's make10 flag reads true, and the change test below sees
    // the reverse.
    assertTrue(b.make10);
    grabcoins.coinpile p = pile(b);
    // The pile's tot before the click, which the player's coins[0] must then hold.
    byte tot = p.tot;
    play.click(b, p.x + b.coinw / 2, p.y + p.h / 2);
    assertEquals(tot, b.self.coins[0].tot);
    assertFalse(b.gamePanel.isMover(p));
  }

  /** the money on the field goes down by what a grabbed pile is worth, as it went up when the pile came */
  @Test
  void grabbedPileOfTensLeavesTheFieldsMoney() {
    options("moneygrab_robber", 1, "moneygrab_make10", false);
    grabcoins g = (grabcoins) play.game(NUMBERS, "Grab the money");
    int[] r = play.edt(() -> {
      grabcoins.coinpile p = g.new coinpile((byte) 1, (byte) 1);
      // onscreen before the pile is added must equal onscreen after it is removed.
      int before = g.onscreen;
      assertTrue(g.movepile(p));
      g.addpile(p);
      // The pile just added is the last one, at piletot - 1.
      g.removepile(g.piletot - 1);
      return new int[] {before, g.onscreen};
    });
    assertEquals(r[0], r[1]);
  }

  /** the biggest pile of single coins lying on the field */
  static grabcoins.coinpile pile(grabcoins b) {
    grabcoins.coinpile[] r = new grabcoins.coinpile[1];
    play.waitfor(() -> {
      // Among ended piles of type 0, keeps the one with the greatest tot, and waits until at least
      // one exists.
      for (int i = 0; i < b.piletot; i++)
        if (b.piles[i].ended && b.piles[i].type == 0 && (r[0] == null || b.piles[i].tot > r[0].tot)) r[0] = b.piles[i];
      return r[0] != null;
    }, 5000);
    return r[0];
  }

  @Test
  void spendcoinsChoosesAThingToBuy() {
    spendcoins b = (spendcoins) play.game(NUMBERS, "Shopping");
    spendcoins.thing t = thing(b);
    moveclick(b, t.x + t.w / 2, t.y + t.h / 2);
    assertSame(t, b.selectedthing);
    assertTrue(t.payer.selected);
    assertEquals(0, b.errortot);
  }

  /** buying all the things ends with what is left in the purse */
  @Test
  void buyingAllTheThingsShowsTheMoneyLeft() {
    spendcoins b = (spendcoins) play.game(MONEY, "Shopping");
    thing(b);
    play.edt(() -> {
      // Setting boughttot to imtot counts every thing as bought before endrun.
      b.boughttot = b.imtot;
      b.endrun();
    });
    // The purse total in hundredths shown as mixed currency, so 235 is built as 235/100.
    String left = fractionspec.mixedcurrency(new n(b.self.tot(), 100)).display(), said = "";
    // Gathers every mover's spoken text.
    for (int i = 0; i < b.gamePanel.mtot; i++) if (b.gamePanel.m[i].sayit != null) said += b.gamePanel.m[i].sayit;
    assertTrue(said.contains(" have " + left + " left"), said);
  }

  /** the first thing in the store that the wallet can pay and whose price has units or tens */
  static spendcoins.thing thing(spendcoins b) {
    spendcoins.thing[] t = new spendcoins.thing[1];
    play.waitfor(() -> {
      for (spendcoins.thing x : b.things)
        if (x != null && x.price % 100 != 0 && x.price <= b.self.tot()) return (t[0] = x) != null;
      return false;
    }, 5000);
    play.pause(100);
    return t[0];
  }

  @Test
  void numberbuildBuildsTheSpokenNumber() {
    options("numbuild_upto", 2, "numbuild_nospiders", false);
    numberbuild b = (numberbuild) play.game(NUMBERS, "Number builder");
    int target = next(b);
    numberbuild.number row = b.numbers[b.wantpos1];
    // x 8192 is mid-width on the row of the wanted leading digit.
    moveclick(b, 8192, row.y + row.h / 2);             // the row of the leading digit
    assertTrue(b.got1);
    // Some numbers are done with the leading digit alone.
    if (!b.got2) {                                      // the place of the second digit
      int x = slotx(b, row, b.wantpos2);
      moveclick(b, x, row.y + row.h / 2);
      assertTrue(b.got2);
    }
    assertEquals(u.numberwithcommas(target), new String(row.s));
    play.click(b, 8192, row.y + row.h / 2);             // fire the row
    assertEquals(1, b.gametot1);
    assertEquals(0, b.errortot);
  }

  /** waits for the next number and gives it */
  static int next(numberbuild b) {
    // nextnum 0 means no number is still on its way in.
    play.waitfor(() -> b.numbers != null && b.curr >= 0 && b.nextnum == 0, 5000);
    play.pause(100);
    return b.nums[b.curr];
  }

  /** virtual x just inside slot i (counted from the right) of a row, as number.paint lays them out */
  static int slotx(numberbuild b, numberbuild.number row, int i) {
    // sw is the screen width, wide is one slot in pixels, and x0 is the left edge of the rightmost
    // slot.
    int sw = b.screenwidth, wide = b.width * sw / 16384, x0 = (row.x + row.w) * sw / 16384 - wide;
    // Steps left one slot at a time. A whole number takes a half step after every fourth slot (j %
    // 4 == 3), and a decimal takes one at decplaces. So a whole number with i 4 gives three full
    // steps and one half.
    for (int j = 0; j < i; j++) x0 -= (b.isdecimal || j % 4 != 3) && (!b.isdecimal || j != b.decplaces) ? wide : wide / 2;
    // Two pixels inside the slot, then converted back to virtual units.
    return (x0 + 2) * 16384 / sw;
  }

  @Test
  void safecrackerTurnsTheDialToTheTarget() {
    options("safe_upto", 1, "safe_multdiv", false, "safe_nopolice", true, "safe_sofar", false);
    safecracker b = (safecracker) play.game(NUMBERS, "Safe cracker");
    play.waitfor(() -> b.arrows != null && b.safe.target > 0 && b.nextnum == 0, 5000);   // the first target
    assertEquals(0, b.safe.val);
    assertEquals(0, b.curr);                            // the first of ten
    int t = b.safe.target;                              // 1 to 10: +1s, or +10 then -1s
    safecracker.arrow up = b.arrows[3], down = b.arrows[4], tensup = b.arrows[7];
    // t 3 takes three ups, while t 7 takes one tens-up and then 10 - 7 = 3 downs.
    if (t <= 5) for (int i = 0; i < t; i++) play.click(b, up);
    else {
      play.click(b, tensup);
      for (int i = t; i < 10; i++) play.click(b, down);
    }
    play.waitfor(() -> b.gametot1 == 1, 5000);
    assertEquals(t, b.safe.val);
  }

  @Test
  void compareMakesTheSentenceTrue() {
    compare b = (compare) play.game(NUMBERS, "Compare");
    row(b);
    compare.box box = b.b;
    String[] ans = b.answers[0];
    // Fills only the empty slots, each with the tile that the answer wants there.
    for (int i = 0; i < ans.length; i++)
      if (box.s[i] == null) drop(b, tile(b, ans[i]), i);
    assertEquals(String.join(" ", ans), String.join(" ", box.s));
    assertEquals(1, b.gametot1);
    assertEquals(0, b.errortot);
  }

  static void row(compare b) {
    // currb 0 and nb 0: the first row, with nothing pending.
    play.waitfor(() -> b.b != null && b.currb == 0 && b.nb == 0, 5000);
    play.pause(100);
  }

  /** an unplaced tile of the current row showing s */
  static compare.digit tile(compare b, String s) {
    for (int i = 0; i < b.gamePanel.mtot; i++) {
      mover m = b.gamePanel.m[i];
      // A tile of the current row still left of the box, not moving, and showing s.
      if (m instanceof compare.digit && ((compare.digit) m).row == b.currb && m.x < b.b.x && !m.ismoving()
          && ((compare.digit) m).s.equals(s)) return (compare.digit) m;
    }
    return null;
  }

  /** picks the tile up and lets it go over slot i of the box */
  static void drop(compare b, compare.digit d, int i) {
    play.click(b, d);
    // jx is one slot width, bw, in virtual units.
    int jx = b.bw * 16384 / b.screenwidth;
    // Centres the tile on slot i of the box.
    play.click(b, b.b.x + jx * i + jx / 2 - d.w / 2, b.b.y + b.b.h / 2 - d.h / 2);
  }

  // ---- rules the games share ----

  /** a wrong step is an error and costs a point */
  @Test
  void wrongStepsAreErrorsThatCostAPoint() {
    options("numbuild_upto", 2, "numbuild_nospiders", false);
    numberbuild nb = (numberbuild) play.game(NUMBERS, "Number builder");
    next(nb);
    // The row after the wanted one, wrapping round.
    numberbuild.number other = nb.numbers[(nb.wantpos1 + 1) % nb.numtot];
    moveclick(nb, 8192, other.y + other.h / 2);
    assertFalse(nb.got1);
    assertEquals(1, nb.errortot);
    assertEquals(-1, nb.gametot1);

    compare c = (compare) play.game(NUMBERS, "Compare");
    row(c);
    // Each pass tries every empty slot with every given tile, and drops the first tile that makes
    // ok false. Up to 20 passes are allowed.
    for (int n = 0;; n++) {                             // a tile that makes the sentence false
      assertTrue(n < 20);
      compare.box box = c.b;
      String[] s = box.s.clone();
      for (int i = 0; i < s.length; i++)
        if (s[i] == null)
          for (String t : c.given[c.currb]) {
            s[i] = t;
            compare.digit d = tile(c, t);
            if (d != null && !c.ok(s)) {
              drop(c, d, i);
              assertEquals(1, c.errortot);
              // Earlier rows each scored a point and this error took one off, so gametot1 is currb
              // - 1.
              assertEquals(c.currb - 1, c.gametot1);
              assertEquals(null, box.s[i]);
              return;
            }
            s[i] = null;
          }
      int i = 0;                                        // none now: one more slot rightly
      while (box.s[i] != null) i++;
      drop(c, tile(c, c.answers[c.currb][i]), i);
      // Once the row is complete, waits for the next box.
      if (c.alldone(box.s)) play.waitfor(() -> c.b != box && c.nb == 0, 3000);
    }
  }

  /** the topic chooses whole numbers, decimals or the local currency */
  @Test
  void theTopicChoosesDecimalsOrCurrency() {
    spendcoins m = (spendcoins) play.game(MONEY, "Shopping");
    spendcoins.thing t = thing(m);
    assertTrue(m.iscurrency);
    // Currency prices end in p.
    assertTrue(t.payer.am.endsWith("p"), t.payer.am);

    spendcoins d = (spendcoins) play.game(DECIMALS, "Shopping");
    t = thing(d);
    assertTrue(d.isdecimal);
    // Decimal prices carry the decimal separator after the first character.
    assertTrue(t.payer.am.indexOf(u.decimal) > 0, t.payer.am);

    numberbuild n = (numberbuild) play.game(DECIMALS, "Number builder");
    next(n);
    assertTrue(n.isdecimal);
    assertTrue(new String(n.numbers[0].s).indexOf(u.decimal) > 0);
  }

  /** ten coins change for one of the next kind at the bank, and one for ten at the change box */
  @Test
  void tenCoinsChangeForOneAndOneForTen() {
    options("moneygrab_robber", 1, "moneygrab_make10", true);
    grabcoins g = (grabcoins) play.game(NUMBERS, "Grab the money");
    // With make10 on, the game's flag reads false.
    assertFalse(g.make10);
    // Grabs the biggest single-coin pile until the player holds ten or more ones.
    while (g.self.coins[0] == null || g.self.coins[0].tot < 10) {
      grabcoins.coinpile p = pile(g);
      play.click(g, p.x + g.coinw / 2, p.y + p.h / 2);
    }
    // a pile of tens may have been under the pointer too: count the tens the bank adds
    int ones = g.self.coins[0].tot, tens = g.self.coins[1] == null ? 0 : g.self.coins[1].tot, x = g.bank.x + g.bank.w / 2, y = g.banky + 10 * g.coinh;
    play.move(g, x, y);
    play.waitfor(() -> g.self.coins[0].fixmarktot == 10, 3000);   // ten coins above the bank's top are marked, for a moment
    play.click(g, x, y);
    play.waitfor(() -> g.self.coins[0].tot == ones - 10, 3000);
    // The bank adds exactly one ten.
    assertEquals(tens + 1, g.self.coins[1].tot);
    assertEquals(0, g.errortot);

    spendcoins s = (spendcoins) play.game(NUMBERS, "Shopping");
    spendcoins.thing t = thing(s);
    moveclick(s, t.x + t.w / 2, t.y + t.h / 2);
    Rectangle r = s.self.im.getRect(0);                 // mark one hundred coin and take it
    // txtw is a third of the purse's width in pixels. cx is the middle of the leftmost of three
    // such columns ending at rect 0's right edge, in virtual units.
    int txtw = s.self.w * s.screenwidth / 16384 / 3, cx = (r.x + r.width - txtw * 3 + txtw / 2) * 16384 / s.screenwidth;
    spendcoins.coinpile h = s.self.coins[2];
    // Three quarters into the top coin of the hundreds pile.
    play.move(s, cx, h.y + h.h - s.coinh * h.tot + s.coinh * 3 / 4);
    play.waitfor(() -> h.fixmarktot == 1, 3000);       // the mark is taken once it has held a moment
    play.click(s, cx, h.y + h.h - s.coinh * h.tot + s.coinh * 3 / 4);
    play.waitfor(() -> s.canchange, 3000);
    r = s.self.im.getRect(1);                           // into the change box
    moveclick(s, (r.x + r.width / 2) * 16384 / s.screenwidth, (r.y + r.height / 2) * 16384 / s.screenheight);
    assertTrue(s.putback);
    // One hundred changes into ten tens.
    assertEquals(10, s.selectedcoins.tot);
    r = s.self.im.getRect(0);                           // the ten go back in the tens column
    moveclick(s, (r.x + r.width) * 16384 / s.screenwidth - s.coinw * 6 + s.coinw * 3 / 2, (r.y + r.height * 2 / 3) * 16384 / s.screenheight);
    // One hundred coin plus ten tens, so self.tot comes to 200.
    assertEquals(1, s.self.coins[2].tot);
    assertEquals(10, s.self.coins[1].tot);
    assertEquals(200, s.self.tot());
  }
}
