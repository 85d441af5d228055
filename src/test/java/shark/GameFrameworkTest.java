/*
 * Exercises sharkGame through play: a game is started from a topic and game name, fed scores and
 * errors inside play.edt, and its totals, restart and exit are checked. Each test ends with
 * play.closeall so that runningGame.currGameRunner, which several tests read, is left empty for
 * the next one; the reward test relies on that, since it waits for the runner to become null.
 */
package shark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Starting games by name, scoring, and the reward that follows a scored game. */
class GameFrameworkTest {
  @Test
  void aGameStartedByNameGetsItsRunnerSumsAndTexts() {
    sharkGame g = play.game("Addition to 20", "Pick");
    // The game and its runner point at each other, and the runner is the one runningGame holds as
    // current.
    assertTrue(g.rgame == runningGame.currGameRunner && g == g.rgame.game);
    assertTrue(g.rgame.currsum.aresums());
    assertNotNull(g.rgame.getParm("messages"));
    assertEquals(null, g.rgame.getParm("no such text"));
    play.closeall();
  }

  @Test
  void scoresAndErrorsMoveTheTotalsTheTopPanelShows() {
    sharkGame g = play.game("Addition to 20", "Pick");
    play.edt(() -> {
      g.gamescore(2);
      g.error();
      g.gamescore(new n(1, 2));
      g.gamescore(new n(1, 2));
    });
    // Worked through: 2, then two halves make 3, and the error only moves the error count, so the
    // score shows 3 and the error view 1.
    assertEquals(3, g.gametot1);
    assertEquals("3", g.scoreView.getText());
    assertEquals("1", g.errorView.getText());
    play.closeall();
  }

  @Test
  void aRestartStartsTheResultFromNothing() {
    sharkGame g = play.game("Addition to 20", "Sum search");
    play.edt(() -> g.score(2));
    assertEquals(2, g.finalscore);
    play.edt(g::restart);
    assertEquals(0, g.finalscore);
    play.closeall();
  }

  @Test
  void aScoredGameLeadsToARewardGameAndACancelledOneDoesNot() {
    sharkGame g = play.game("Addition to 20", "Pick");
    play.edt(() -> {
      g.score(4);
      g.cancelreward = true;
      g.exit(0);
    });
    // With the reward cancelled the runner must clear, and the pause gives any later runner time
    // to appear before the check that none did.
    play.waitfor(() -> runningGame.currGameRunner == null, 5000);
    play.pause(300);
    assertEquals(null, runningGame.currGameRunner);

    sharkGame g2 = play.game("Addition to 20", "Pick");
    play.edt(() -> {
      g2.score(4);
      g2.exit(0);
    });
    play.waitfor(() -> runningGame.currGameRunner != null && runningGame.currGameRunner.isreward
        && runningGame.currGameRunner.game != null, 10000);
    assertTrue(Arrays.asList(sharkStartFrame.okrewards).contains(runningGame.currGameRunner.gamename));
    play.closeall();
  }
}
