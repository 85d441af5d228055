/*
 * Drives runMovers inside a live game panel: timed moves, click delivery to the topmost mover and
 * then the game, and draw order with the removal of killed movers. The tests poll with
 * play.waitfor under a 2000 ms limit and end with play.closeall.
 */
package shark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The sprite engine, in the panel of a game started from the main window. */
class EngineTest {
  /**
   * Counts its clicks, so tests can see which mover received one.
   */
  static class box extends mover {
    int clicks;

    public void mouseClicked(int x, int y) {
      clicks++;
    }
  }

  @Test
  void aMoveReachesItsTargetInTheGivenTime() {
    sharkGame g = play.game("Addition to 20", "Pick two");
    box b = new box();
    b.w = b.h = 1000;
    g.gamePanel.addMover(b, 0, 0);
    long start = System.currentTimeMillis();
    b.moveto(8000, 4000, 600);
    play.waitfor(() -> b.x > 0, 2000);               // on its way
    assertTrue(b.ismoving() && b.x < 8000);
    play.waitfor(() -> !b.ismoving(), 2000);
    // The 600 ms move must take at least 550 ms and end exactly on its target.
    assertTrue(System.currentTimeMillis() - start >= 550);
    assertEquals(8000, b.x);
    assertEquals(4000, b.y);
    play.closeall();
  }

  @Test
  void aClickReachesTheTopMoverUnderItAndTheGame() {
    int[] gameclicks = {0};
    sharkGame g = play.game("Addition to 20", "Pick two");
    box under = new box(), top = new box();
    under.w = under.h = top.w = top.h = 2000;
    play.edt(() -> {
      g.gamePanel.removeAllMovers();
      g.gamePanel.currgame = new sharkGame() {
        public boolean click(int x, int y) {
          if (Math.abs(x - 15000) < 200 && Math.abs(y - 15000) < 200) gameclicks[0]++;
          return true;
        }
      };
    });
    // The removal must show in mtot before the boxes are added; otherwise top, added last, would
    // not end up above under.
    play.waitfor(() -> g.gamePanel.mtot == 0, 2000);
    g.gamePanel.addMover(under, 14000, 14000);
    g.gamePanel.addMover(top, 14000, 14000);
    play.click(g, 15000, 15000);
    play.waitfor(() -> top.clicks == 1, 2000);
    assertEquals(0, under.clicks);
    assertEquals(1, gameclicks[0]);
    play.closeall();
  }

  @Test
  void theOrderOfDrawingAndAKilledMoverLeavingThePanel() {
    sharkGame g = play.game("Addition to 20", "Pick two");
    runMovers p = g.gamePanel;
    box a = new box(), b = new box();
    p.addMover(a, 0, 0);
    p.addMover(b, 0, 0);
    // The mover added last sits at m[mtot - 1]. bringtotop moves a mover to that end, and
    // puttobottom moves it to index 0.
    assertTrue(p.m[p.mtot - 1] == b);
    p.bringtotop(a);
    assertTrue(p.m[p.mtot - 1] == a);
    p.puttobottom(a);
    assertTrue(p.m[0] == a);
    // Setting kill removes the mover later, not at once, hence the wait.
    a.kill = true;
    play.waitfor(() -> !p.isMover(a), 2000);
    assertTrue(p.isMover(b));
    play.closeall();
  }
}
