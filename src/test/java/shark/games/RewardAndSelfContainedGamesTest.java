package shark.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import shark.calculator;
import shark.mover;
import shark.play;
import shark.reward_base;
import shark.runMovers;
import shark.runningGame;
import shark.sharkGame;
import shark.sharkStartFrame;
import shark.student;

/** The reward games (catchcups, juggler, golf, mole) and the games that take nothing from the topic. */
class RewardAndSelfContainedGamesTest {

  @AfterEach
  void close() {
    play.closeall();
  }

  /** starts a reward game after a game that left coins, as reward_base does from the main window */
  static sharkGame reward(String name, int coins) {
    play.closeall();
    play.topic("Addition to 20");
    String[] keep = sharkStartFrame.okrewards;
    sharkStartFrame.okrewards = new String[] {name};
    try {
      sharkStartFrame.reward = coins;
      play.edt(() -> new reward_base());
    } finally {
      sharkStartFrame.okrewards = keep;
    }
    play.waitfor(() -> runningGame.currGameRunner != null && runningGame.currGameRunner.game != null
        && runningGame.currGameRunner.game.isShowing(), 10000);
    sharkGame g = runningGame.currGameRunner.game;
    play.waitfor(() -> g.gamePanel.runthread != null, 5000);
    play.pause(300);
    return g;
  }

  /** the movers of the game whose class has this simple name */
  static mover[] movers(sharkGame g, String cls) {
    return Arrays.stream(Arrays.copyOf(g.gamePanel.m, g.gamePanel.mtot))
        .filter(m -> m != null && m.getClass().getSimpleName().equals(cls)).toArray(mover[]::new);
  }

  static boolean says(sharkGame g, String s) {
    return Arrays.stream(Arrays.copyOf(g.gamePanel.m, g.gamePanel.mtot)).anyMatch(m -> m != null && m.sayit != null && m.sayit.contains(s));
  }

  /** presses the digits of v on the on-screen calculator */
  static void calc(sharkGame g, calculator c, int v) {
    String keys = "7894561230";
    for (char ch : String.valueOf(v).toCharArray()) {
      int k = keys.indexOf(ch);
      play.click(g, c.x + k % 3 * c.w / 3 + c.w / 6, c.y + c.h / 5 + k / 3 * c.h / 5 + c.h / 10);
    }
  }

  /** ticks the game's option named label in its Options dialog, as the player does */
  static void option(sharkGame g, String label) {
    javax.swing.SwingUtilities.invokeLater(() -> g.optionButton.doClick());
    play.waitfor(() -> play.dialog() != null, 3000);
    javax.swing.JDialog d = play.dialog();
    play.edt(() -> {
      play.button(d.getContentPane(), label).doClick();
      play.button(d.getContentPane(), "OK").doClick();
    });
    play.waitfor(() -> play.dialog() == null, 3000);
    play.pause(300);
  }

  /** a wrong answer with as many digits as the right one */
  static int wrong(int want) {
    return want % 10 == 9 ? want - 1 : want + 1;
  }

  /** the mixer whose colour is the background */
  static mixpaint.mixer target(mixpaint g) {
    return Arrays.stream(g.mixers).filter(m -> m.col.equals(g.background)).findFirst().get();
  }

  /** holds the pointer over the chosen mixer at the height that sets its missing amount to v, then clicks */
  static void amount(mixpaint g, mixpaint.mixer m, int v) {
    int hp = g.gamePanel.getHeight(), y = m.y * hp / 16384, barh = m.h * hp / 16384 * 3 / 4;
    int d = m.max > barh ? Math.min(barh - 1, v * barh / m.max)
        : v == 0 ? -(barh / m.max + 1) : ((v - 1) * barh + m.max - 1) / m.max;
    int vy = ((y + barh - d) * 16384 + hp - 1) / hp;
    play.move(g, m.x + m.w / 2, vy);
    play.click(g, m.x + m.w / 2, vy);
  }

  /** lays a tile of the current colour on cell i,j of the floor */
  static void tile(tilefloor g, int i, int j) {
    runMovers p = g.gamePanel;
    int wp = p.getWidth(), hp = p.getHeight(), ts = Math.min(wp / g.across, hp / g.down);
    int x = (wp / 2 - ts * g.across / 2 + i * ts + ts / 2) * 16384 / wp, y = (hp / 2 - ts * g.down / 2 + j * ts + ts / 2) * 16384 / hp;
    play.move(g, x, y);
    play.click(g, x, y);
  }

  /** a two-tile pattern spread over the floor, with its counting question open */
  static tilefloor question() {
    tilefloor g = (tilefloor) play.game("Addition to 20", "Tile the floor");
    tile(g, 10, 20);
    tile(g, 11, 20);
    play.click(g, g.dotess);
    play.waitfor(() -> g.calc != null, 3000);
    return g;
  }

  // ---- one step of each game ----

  @Test
  void mixpaintScoresTheMixerGivenTheRightAmount() {
    mixpaint g = (mixpaint) play.game("Addition to 20", "Mix the paint");
    mixpaint.mixer m = target(g);
    play.click(g, m);
    assertTrue(m.chosen);
    int want = m.ratios[m.missing] * m.factor;
    amount(g, m, want == m.max ? want - m.factor : want + m.factor);
    assertEquals(1, g.errortot);
    assertFalse(m.done);
    amount(g, m, want);
    assertTrue(m.done);
    assertEquals(1, g.errortot);
    play.waitfor(() -> g.curr == 1, 2000);
  }

  @Test
  void snailsGrowAGroupFromACountAndGrindTheDecoys() {
    snails g = (snails) play.game("Addition to 20", "Snails and flowers");
    boolean decoy = false, count = false;
    for (int i = 0; i < 30 && !(decoy && count); i++) {
      play.waitfor(() -> g.gamePanel.mousemovertot > 0 && g.currmover != null && g.grinder != null, 3000);
      mover m = g.currmover;
      int err = g.errortot;
      if (m instanceof snails.transposed || m instanceof snails.badcombo) {
        play.click(g, 2000, 3000);               // dropped on the field: a mistake, still held
        assertEquals(err + 1, g.errortot);
        assertTrue(g.gamePanel.isMover(m));
        play.click(g, g.grinder.x + g.grinder.w / 2, g.grinder.y + g.grinder.h / 4);
        assertFalse(g.gamePanel.isMover(m));
        assertEquals(err + 1, g.errortot);
        decoy = true;
      } else if (m instanceof snails.count) {
        snails.count c = (snails.count) m;
        int groups = g.flowergroups.length + g.snailgroups.length;
        play.click(g, 1000 + 600 * i, 5000);
        assertEquals(groups + 1, g.flowergroups.length + g.snailgroups.length);
        snails.group made = c.snails ? g.snailgroups[g.snailgroups.length - 1] : g.flowergroups[g.flowergroups.length - 1];
        assertEquals(c.val, made.im.length);
        assertEquals(err, g.errortot);
        count = true;
      } else play.click(g, 1000 + 600 * i, 12000);
    }
    assertTrue(decoy && count);
  }

  @Test
  void tilefloorScoresTheRightCountOfTiles() {
    tilefloor g = question();
    assertFalse(g.gamePanel.isMover(g.dotess));        // no spreading again while the question is open
    play.click(g, g.calc.x + g.calc.w / 2, g.calc.y + g.calc.h / 10);
    assertEquals(0, g.calc.val);                        // the number strip above the keys is no key
    calc(g, g.calc, g.want);
    assertEquals(1, g.gametot1);
    assertEquals(0, g.errortot);
    assertTrue(g.gotnum);
    assertTrue(g.gamePanel.isMover(g.dotess));
  }

  @Test
  void frameScoresTheMissingSideOfTheRatio() {
    frame g = (frame) play.game("Ratios", "Picture frames");
    play.waitfor(() -> g.calc != null, 3000);
    frame.framed p = g.framedpics[0];
    assertEquals((p.missingh ? g.hh[0] : g.ww[0]) * g.ratios[0].v, g.want);
    calc(g, g.calc, g.want);
    assertEquals(1, g.gametot1);
    assertEquals(0, g.errortot);
    assertTrue(p.got);
  }

  @Test
  void catchcupsClownKeepsABallUp() {
    catchcups g = (catchcups) reward("catchcups", 5);
    play.waitfor(() -> g.balls[0] != null, 4000);
    catchcups.ballclass b = g.balls[0];
    long end = System.currentTimeMillis() + 9000;
    while (b.dy > 0 && System.currentTimeMillis() < end) play.move(g, b.x + b.w / 2, 8000);
    assertTrue(b.dy < 0);
    assertEquals(g.balltot, g.ballsinair);                 // none dropped
  }

  /** with three or more balls dropped there are no coins, but the game still ends with its Exit */
  @Test
  void catchcupsDroppingThreeBallsStillOffersExit() {
    catchcups g = (catchcups) reward("catchcups", 5);
    play.edt(() -> {
      g.balltot = catchcups.MAXBALLS;
      g.ballsinair = catchcups.MAXBALLS - 3;
      g.lastball = 0;
    });
    play.exit(g);
  }

  @Test
  void jugglerHandHitsABallBackUp() {
    juggler g = (juggler) reward("juggler", 5);
    assertFalse(Arrays.asList(g.gamePanel.m).contains(g.hand));   // carried: moved and painted once a frame
    play.waitfor(() -> g.balls[0] != null, 4000);
    juggler.ballclass b = g.balls[0];
    long end = System.currentTimeMillis() + 5000;
    while (g.touches == 0 && System.currentTimeMillis() < end) play.move(g, b.x + b.w / 2, 1500);
    assertEquals(1, g.touches);
    assertEquals(1, g.ballsinair);
  }

  @Test
  void golfShotShortOfTheHoleCostsAGo() {
    sharkGame g = reward("golf", 5);
    mover ball = movers(g, "ballclass")[0];
    int wp = g.gamePanel.getWidth(), hp = g.gamePanel.getHeight();
    // the club turns round a point above the ball (the middle blade angle); pulled back a little
    int cx = ball.x * wp / 16384, cy = 2 * 16384 / 3 * hp / 16384 - hp / 5 + (int) (ball.w * wp / 16384 * Math.cos(Math.PI * 3 / 4));
    double a = 0.6 * Math.PI;
    int x = (cx + (int) (100 * Math.cos(a))) * 16384 / wp, y = (cy + (int) (100 * Math.sin(a))) * 16384 / hp;
    play.move(g, x, y);
    play.click(g, x, y);
    String twogoes = runningGame.currGameRunner.getParm("twogoes");
    play.waitfor(() -> says(g, twogoes), 5000);
    assertEquals(0, g.wantcoin);
    assertFalse(sharkGame.completed);
  }

  @Test
  void moleDropsABombDownAHole() {
    sharkGame g = reward("mole", 5);
    play.waitfor(() -> movers(g, "moleclass").length == 6, 3000);   // three moles and three enemies
    mover[] nodes = movers(g, "node"), moles = movers(g, "moleclass");
    int top = Arrays.stream(nodes).mapToInt(n -> n.y).min().getAsInt();
    // the hole at the top (an exit) that is furthest from every mole and enemy
    mover hole = Arrays.stream(nodes).filter(n -> n.y == top).max((a, b) -> Integer.compare(
        Arrays.stream(moles).mapToInt(m -> Math.abs(m.x - a.x) + Math.abs(m.y - a.y)).min().getAsInt(),
        Arrays.stream(moles).mapToInt(m -> Math.abs(m.x - b.x) + Math.abs(m.y - b.y)).min().getAsInt())).get();
    play.move(g, hole.x + hole.w / 2, hole.y - 1000);
    play.click(g, hole.x + hole.w / 2, hole.y - 1000);
    assertEquals(7, movers(g, "moleclass").length);
  }

  // ---- rules the games share ----

  @Test
  void aScoredGameIsFollowedByARewardGameThatTakesTheCoins() {
    mixpaint g = (mixpaint) play.game("Addition to 20", "Mix the paint");
    for (int i = 0; i < 2; i++) {
      final int k = i;
      play.pause(100);                               // the round's mixers are in place
      mixpaint.mixer m = target(g);
      play.click(g, m);
      amount(g, m, m.ratios[m.missing] * m.factor);
      play.waitfor(() -> g.curr == k + 1, 2000);
    }
    play.edt(() -> play.button(g.getContentPane(), runningGame.currGameRunner.getParm("top.exit")).doClick());
    play.waitfor(() -> runningGame.currGameRunner != null && runningGame.currGameRunner.isreward
        && runningGame.currGameRunner.game != null && runningGame.currGameRunner.game.isShowing(), 5000);
    runningGame r = runningGame.currGameRunner;
    assertTrue(Arrays.asList(sharkStartFrame.okrewards).contains(r.gamename));
    assertEquals(0, sharkStartFrame.reward);
    play.waitfor(() -> says(r.game, "4 coins"), 2000);     // each round won with the background's mixer adds 2
    play.edt(() -> play.button(r.game.getContentPane(), r.getParm("top.exit")).doClick());
    play.waitfor(() -> runningGame.currGameRunner == null, 3000);    // the reward game starts no other
  }

  @Test
  void rewardGamesPayTheCoinsTheyTakeAndAtLeastThree() {
    for (String name : new String[] {"catchcups", "juggler", "golf", "mole"})
      for (int coins : new int[] {7, 1}) {
        sharkGame g = reward(name, coins);
        assertEquals(0, sharkStartFrame.reward, name);
        String s = Math.max(3, coins) + " coins";
        play.waitfor(() -> says(g, s), 2000);
      }
  }

  @Test
  void changingAnOptionMidGameKeepsTheGamePlayable() {
    try {
      optionsMidGame();
    } finally {
      for (String o : new String[] {"frame_noenemy", "mixpaint_totpaints", "snails-longgame"}) student.setOption(o, false);
    }
  }

  void optionsMidGame() {
    frame f = (frame) play.game("Ratios", "Picture frames");
    play.waitfor(() -> f.calc != null, 3000);
    option(f, "No robbers");
    assertTrue(f.noenemy);
    play.waitfor(() -> f.calc != null && f.gamePanel.isMover(f.calc), 3000);
    calc(f, f.calc, f.want);
    assertEquals(1, f.gametot1);

    mixpaint m = (mixpaint) play.game("Addition to 20", "Mix the paint");
    option(m, "More mixers");
    assertTrue(Arrays.stream(m.mixers).allMatch(x -> m.gamePanel.isMover(x)));

    snails s = (snails) play.game("Addition to 20", "Snails and flowers");
    option(s, "Long game");
    assertTrue(s.longgame);
    play.waitfor(() -> s.gamePanel.mousemovertot > 0, 3000);        // the next item is handed out
  }

  @Test
  void aWrongTypedAnswerIsAnErrorOnceItHasTheAnswersDigits() {
    frame f = (frame) play.game("Ratios", "Picture frames");
    play.waitfor(() -> f.calc != null, 3000);
    calc(f, f.calc, wrong(f.want));
    int typed = f.calc.val;
    calc(f, f.calc, 99);                                   // no more digits than the answer has
    assertEquals(typed, f.calc.val);
    assertEquals(1, f.errortot);
    assertEquals(0, f.gametot1);
    assertFalse(f.framedpics[0].got);

    tilefloor t = question();
    calc(t, t.calc, wrong(t.want));
    assertEquals(1, t.errortot);
    assertEquals(0, t.gametot1);
    assertTrue(t.gotnum);                                  // the tiling with the right count is shown
  }
}
