/*
 * An empty base class with only a public no-argument constructor.
 */
package shark;

/**
 * Something a topic offers to play. Only reward_base (the reward pseudo-game) extends it; building
 * one starts the play.
 */
public class gamestoplay {
  public gamestoplay() {
  }
}
