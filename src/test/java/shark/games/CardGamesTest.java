/*
 * Plays one step of each card game through play, finding the right or wrong choice from the game's
 * own state rather than from the screen, then checks totals, errors and which cards are used up.
 * The helpers answer, notanswer, pair, sprog and card search that state, and bingoturn waits until
 * it is the player's turn. The AfterEach method closes the games, clears the switch property,
 * empties the speaker queue and resets the two options that tests change, so every test starts the
 * same way.
 */
package shark.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import shark.play;
import shark.sharkGame;
import shark.spokenWord;
import shark.student;
import shark.sum;
import shark.u;

/** Cards and pairs: bingo, pairs, mahjong, friends, pick, picklisten. */
class CardGamesTest {
  static final String SUMS = "Addition to 20", REMAINDERS = "Division with remainders";

  @AfterEach
  void close() {
    // null clears the switch access property that the switch test sets.
    play.property("shark.switch", null);
    play.closeall();
    spokenWord.flushspeaker(true);                     // pairs waits for the speaker to be free
    play.edt(() -> {                                   // the options one test changes
      student.setOption("mahjong-sums", 1);
      student.setOption("picklisten_movebeasts", false);
    });
  }

  // ---- the game's own state: where the right answer is ----

  static bingo.wordButton answer(bingo b) {
    // A button counts when it is on leftbingo, not yet marked, and shows the word of the current
    // sum; null means the card lacks it.
    for (int k = 0; k < b.btot; k++)
      if (b.buttons[k].bingocard == b.leftbingo && !b.buttons[k].bingogot && b.sameword(b.buttons[k].wordnumber)) return b.buttons[k];
    return null;
  }

  static bingo.wordButton notanswer(bingo b) {
    for (int k = 0; k < b.btot; k++)
      if (b.buttons[k].bingocard == b.leftbingo && !b.sameword(b.buttons[k].wordnumber)) return b.buttons[k];
    return null;
  }

  /** two live cards that pair (ok) or that do not (!ok), of the two halves */
  static pairs.pcard[] pair(pairs p, boolean ok) {
    for (pairs.pcard c : p.pc)
      for (pairs.pcard d : p.pc)
        if (c != d && !c.dead && !d.dead && (c.wordno + d.wordno) % 2 == 1 && p.match(c.wordno, d.wordno) == ok) return new pairs.pcard[] {c, d};
    return null;
  }

  static pick.sprog sprog(pick p, boolean ok) {
    for (pick.sprog s : p.sprogs)
      if (!s.done && p.sums[p.curr].missingval().equals(u.strip(s.answermessage, ',')) == ok) return s;
    return null;
  }

  static picklisten.sprog card(picklisten p) {
    for (picklisten.sprog s : p.sprogs)
      if (!s.done && p.sums[p.curr].missingval().equals(u.strip(s.answermessage, ','))) return s;
    return null;
  }

  static void bingoturn(bingo b) {
    // The player's turn: a sum is current, the computer is not playing its card, wantnext is zero
    // and the zoom has ended.
    play.waitfor(() -> b.curr >= 0 && !b.inright && b.wantnext == 0 && b.gtime > b.endzoom, 5000);
  }

  // ---- one step of each game ----

  @Test
  void bingoMarksTheAnswerOnTheCardOrPasses() {
    bingo b = (bingo) play.game(SUMS, "Bingo");
    bingoturn(b);
    bingo.wordButton w = answer(b);
    if (w != null) play.click(b, w);
    else play.click(b, b.leftbingo.passbutton);      // the answer is not on the card
    // A pass scores too, so either way the total is 1 with no error.
    assertTrue(w == null || w.bingogot);
    assertEquals(1, b.gametot1);
    assertEquals(0, b.errortot);
    play.waitfor(() -> b.inright, 3000);               // then the computer plays its card
  }

  @Test
  void pairsTakesASumAndItsAnswer() {
    pairs p = (pairs) play.game(SUMS, "Pairs");
    pairs.pcard[] c = pair(p, true);
    play.click(p, c[0]);
    play.click(p, c[1]);
    // Both cards are taken after a delay, so their dead flags are waited for.
    play.waitfor(() -> c[0].dead && c[1].dead, 3000);
    assertEquals(1, p.gametot1);
    assertEquals(p.cardtot - 2, p.remains);
  }

  @Test
  void mahjongPairsOnlyTheTwoHalves() {
    mahjong m;
    mahjong.card a = null, b = null, c = null, d = null;
    do {                                               // a free sum and answer, and another card with its copy
      m = (mahjong) play.game(SUMS, "Mahjong");
      a = b = null;
      for (mahjong.card e : m.cards)
        for (mahjong.card f : m.cards)
          if (e.selectable && f.selectable && e.type2 != f.type2 && e.matches(f)) { a = e; b = f; }
    } while (a == null || m.commonop != null);
    for (mahjong.card e : m.cards)
      for (mahjong.card f : m.cards)
        if (e != f && e.nnum == f.nnum && !e.getrect().intersects(f.getrect()) && e.nnum / 2 != a.nnum / 2) { c = e; d = f; }
    assertFalse(c.matches(d));                         // two copies of one half are no pair
    for (mahjong.card e : m.cards)                     // all other cards are taken
      if (e != a && e != b && e != c && e != d) {
        e.gone = true;
        e.selectable = false;
      }
    // Clicks go to card centres: the first card is held as selected and the second takes the pair.
    play.pointandclick(m, a.x + a.w / 2, a.y + a.h / 2);
    assertSame(a, m.selected);
    play.pointandclick(m, b.x + b.w / 2, b.y + b.h / 2);
    assertTrue(a.gone && b.gone);
    assertEquals(0, m.errortot);
    assertTrue(c.selectable && d.selectable);
    play.exit(m);                                      // "No more pairs can be taken", and Exit
  }

  @Test
  void friendsJoinsTheDraggedPersonToTheOneOfTheSameValue() {
    friends f = (friends) play.game(SUMS, "Friends");
    friends.person q = f.p2[0], hit = null;
    // hit is the person in p1 whose value matches q.
    for (friends.person p : f.p1) if (f.match(q.nnum, p.nnum)) hit = p;
    assertTrue(f.gamePanel.movesWithMouse(q));
    // Clicking the matching person drops the dragged one onto it.
    play.pointandclick(f, hit.x + hit.w / 2, hit.y + hit.h / 2);
    assertTrue(hit.used);
    assertSame(q, hit.attachedto);
    // Then the next person in p2 follows the mouse.
    play.waitfor(() -> f.curr == 1 && f.gamePanel.movesWithMouse(f.p2[1]), 3000);
  }

  @Test
  void pickScoresTheSprogShowingTheAnswer() {
    pick p = (pick) play.game(SUMS, "Pick");
    play.waitfor(() -> p.sumdisplay != null, 3000);
    pick.sprog s = sprog(p, true);
    play.click(p, s);
    assertTrue(s.done);
    assertEquals(1, p.gametot1);
    // A right pick moves on to the next sum.
    play.waitfor(() -> p.curr == 1, 3000);
  }

  @Test
  void pickByEarSpeaksTheSumInsteadOfShowingIt() {
    pick p = (pick) play.game(SUMS, "Pick by ear");
    play.waitfor(() -> p.curr == 0, 3000);
    assertTrue(p.sounds);
    assertNull(p.sumdisplay);
    assertNotNull(p.currsentence);                     // the sum in words, said
    assertNotNull(play.button(p.topPanel, "Listen"));
  }

  @Test
  void picklistenTakesTheCardOfTheSpokenAnswer() {
    picklisten p = (picklisten) play.game(SUMS, "Listen and pick");
    play.waitfor(() -> p.curr == 0 && !p.wantnext, 3000);
    assertNotNull(p.currsentence);                     // the sum in words, said
    picklisten.sprog s = card(p);
    play.pointandclick(p, s.x + s.w / 2, s.y + s.h / 2);   // the hero goes to the card
    assertTrue(s.done);
    assertEquals(1, p.gametot1);
  }

  // ---- rules the card games share ----

  @Test
  void aWrongChoiceIsAnErrorAndLosesAPoint() {
    bingo b = (bingo) play.game(SUMS, "Bingo");
    bingoturn(b);
    play.click(b, notanswer(b));
    assertEquals(1, b.errortot);
    assertEquals(-1, b.gametot1);
    assertFalse(b.inright);                            // the turn stays: try again

    pairs p = (pairs) play.game(SUMS, "Pairs");
    pairs.pcard[] c = pair(p, false);
    play.click(p, c[0]);
    play.click(p, c[1]);
    play.waitfor(() -> p.gametot1 == -1, 3000);       // half a second later both turn back
    assertEquals(1, p.errortot);
    assertFalse(c[0].faceup || c[1].faceup || c[0].dead);

    pick k = (pick) play.game(SUMS, "Pick");
    play.waitfor(() -> k.curr == 0, 3000);
    play.click(k, sprog(k, false));
    assertEquals(1, k.errortot);
    assertEquals(-1, k.gametot1);
    // A wrong sprog keeps the same sum.
    assertEquals(0, k.curr);
  }

  @Test
  void aDivisionWithARemainderPairsWithItsQuotientAndRemainder() {
    pairs p = (pairs) play.game(REMAINDERS, "Pairs");
    // Words 2i and 2i+1 form a pair, and match must accept them in either order.
    for (int i = 0; i < p.wordtot; i++) assertTrue(p.match(i * 2, i * 2 + 1) && p.match(i * 2 + 1, i * 2));
    mahjong m = (mahjong) play.game(REMAINDERS, "Mahjong");
    for (mahjong.card a : m.cards)
      for (mahjong.card b : m.cards) if (a.nnum / 2 == b.nnum / 2 && a.type2 != b.type2) assertTrue(a.matches(b), a.fr + " " + b.fr);
    assertFalse(sum.sameval("6", "6 r 2") || sum.sameval("6 r 2", "6"));   // two answers, one of an exact division
    friends f = (friends) play.game(REMAINDERS, "Friends");
    for (int i = 0; i < f.wordtot; i++) assertTrue(f.match(i * 2, i * 2 + 1) && f.match(i * 2 + 1, i * 2));
  }

  @Test
  void switchAccessStepsWithSpaceAndChoosesWithEnter() {
    play.property("shark.switch", "1");               // java -Dshark.switch=1 -jar ...
    pairs p = (pairs) play.game(SUMS, "Pairs");
    pairs.pcard first = (pairs.pcard) p.switchObject.selectedMover;
    assertTrue(first.faceup);                          // the game turns the first card itself
    int k = 0;
    while (!p.match(first.wordno, ((pairs.pcard) p.switchObject.gameItems.get(k)).wordno)) k++;
    pairs.pcard c = (pairs.pcard) p.switchObject.gameItems.get(k);
    // k+1 spaces step onto item k, the first space stepping onto item 0.
    for (int i = 0; i <= k; i++) play.type(p, " ");
    assertTrue(c.switchSelected);
    play.type(p, "\n");
    play.waitfor(() -> p.gametot1 == 1, 3000);
    assertTrue(c.dead && first.dead);
    assertNotSame(first, p.switchObject.selectedMover);   // and turns the next first card
    assertTrue(((pairs.pcard) p.switchObject.selectedMover).faceup);
  }

  /** opens the game's options, flips tick box i or sets list i to choice v, and presses OK */
  static void option(sharkGame g, int i, int v) {
    // The button is clicked later on the event queue, so this thread is free to wait for the
    // dialog the click opens.
    SwingUtilities.invokeLater(() -> g.optionButton.doClick());
    play.waitfor(() -> play.dialog() != null, 3000);
    JDialog d = play.dialog();
    play.edt(() -> {
      java.util.ArrayList<java.awt.Component> l = new java.util.ArrayList<>();
      // Controls are gathered depth first in component order, so i counts only tick boxes and
      // lists.
      controls(d.getContentPane(), l);
      if (l.get(i) instanceof JCheckBox) ((JCheckBox) l.get(i)).doClick();
      else ((JComboBox<?>) l.get(i)).setSelectedIndex(v);
      play.button(d.getContentPane(), "OK").doClick();
    });
    // Gives the game half a second to deal again.
    play.pause(500);
  }

  static void controls(java.awt.Container c, java.util.List<java.awt.Component> l) {
    // Tick boxes and lists are collected and not searched further; other containers are searched.
    for (java.awt.Component k : c.getComponents())
      if (k instanceof JCheckBox || k instanceof JComboBox) l.add(k);
      else if (k instanceof java.awt.Container) controls((java.awt.Container) k, l);
  }

  @Test
  void changingAnOptionDealsAgain() {
    mahjong m = (mahjong) play.game(SUMS, "Mahjong");
    assertEquals(24, m.cards.length);                  // 6 pairs, each card twice
    option(m, 0, 2);                                   // 16 pairs
    // The deal grows from 24 to 16*4*2 = 128 cards, and findone must still find a move.
    assertEquals(16 * 4 * 2, m.cards.length);
    assertNotNull(m.findone());

    picklisten p = (picklisten) play.game(SUMS, "Listen and pick");
    option(p, 0, 0);                                   // beasts move
    // Option 0 of Listen and pick is a tick box, so v is unused and the box is flipped to make the
    // beasts move.
    assertTrue(p.movesprogs);
    assertTrue(p.gamePanel.movesWithMouse(p.mainsprog)); // the hero is still there
    // The sum is still asked after the deal.
    play.waitfor(() -> p.curr == 0, 3000);
  }
}
