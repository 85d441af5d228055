/*
 * Starts a reward game chosen at random from sharkStartFrame's normal or flip list. Each list
 * avoids its previous pick when it holds more than one entry.
 */
package shark;

public class reward_base extends gamestoplay {

  /**
   * Last index used for each list, or -1 before any pick.
   */
  static int lastreward = -1, lastreward_flip = -1;

  public reward_base() {
    init(false);
  }

  public reward_base(boolean flip) {
    init(flip);
  }

  void init(boolean flip) {
    int rand;
    String game;
    wordlist wl;
    String[] rewards;
    if (flip)
      rewards = sharkStartFrame.okrewards_flip;
    else
      rewards = sharkStartFrame.okrewards;
    // With an empty list no game is started.
    if (rewards.length > 0) {
      // avoid repeating the previous reward when there is a choice
      while ((rand = u.rand(rewards.length)) == (flip ? lastreward_flip : lastreward) && rewards.length > 1)
        ;
      if (flip)
        lastreward_flip = rand;
      else
        lastreward = rand;
      game = rewards[rand];
    
      wl = sharkStartFrame.mainFrame.wordTree;
      new runningGame(game, wl, sharkStartFrame.currPlayTopic.name, true);
    }
  }
}
