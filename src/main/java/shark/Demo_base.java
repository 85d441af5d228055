/*
 * Counts game turns in a static counter. Once demoIsReadyForExit has seen enough turns, it resets
 * the count and asks demoGameExit to close the running game through runningGame.currGameRunner.
 * That close happens only when isDemo is set.
 */
package shark;

// Demo mode: a game plays itself for demoTurnsWanted turns and then ends. Nothing switches it on
// (isDemo stays false), so the games' demo branches are idle.
public class Demo_base {
  public static boolean isDemo;
  public static int demoTurnsWanted = 3;
  static int turns;

  // counts a turn (adjust shifts the count); true once enough turns are done, and the game ends
  public static boolean demoIsReadyForExit(int adjust) {
    // The count is pre-incremented, so the call that reaches demoTurnsWanted ends the demo: with 3
    // wanted and adjust 0, calls one and two return false and the third returns true.
    if (++turns + adjust < demoTurnsWanted) return false;
    // The count resets even when isDemo is off, so counting always restarts from zero.
    turns = 0;
    demoGameExit();
    return true;
  }

  public static void demoGameExit() {
    // Each link is checked, so a missing runner or game makes this do nothing.
    if (isDemo && runningGame.currGameRunner != null && runningGame.currGameRunner.game != null)
      runningGame.currGameRunner.game.exit(0);
  }
}
