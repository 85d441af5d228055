/*
 * Starts the program through play.start and checks that the main window shows with at least
 * fourteen topics.
 */
package shark;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
  @Test
  void mainOpensTheMainWindowWithTheTopics() {
    play.start();
    assertTrue(sharkStartFrame.mainFrame.isShowing());
    assertTrue(sharkStartFrame.mainFrame.topiclist.getModel().getSize() >= 14);
  }
}
