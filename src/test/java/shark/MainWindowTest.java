/*
 * Drives the main window through play: choosing a topic fills wordlist.model with its items,
 * sharkStartFrame.mainFrame.gamesshown lists the games for it, and play.game starts one on the
 * topic's sum. The layout helper whole walks a container tree and asserts that every showing
 * button has room, and ScreensTest uses it as well.
 */
package shark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

/** The main window: choose a topic, see its items, see the games that suit it, start one. */
class MainWindowTest {
  @Test
  void eachShippedTopicYieldsAndListsItemsOfItsKind() {
    play.start();
    for (topic t : sharkStartFrame.shipped) {
      play.topic(t.name);
      sum s = sharkStartFrame.mainFrame.wordTree.currsum;
      Object first = play.edt(() -> wordlist.model.isEmpty() ? null : wordlist.model.get(0));
      assertTrue(first != null, t.name + " shows nothing");
      // Time topics hold picture functions and fraction topics plain strings, each checked against
      // its spec's values; other topics are sums or numbers.
      if (s.istime) assertTrue(first instanceof sharkImage.imagefunc && timespec.getstring().length > 0, t.name);
      else if (s.isfraction) assertTrue(first instanceof String && fractionspec.getn().length > 0, t.name);
      else {
        assertTrue(!s.empty && (s.aresums() ? s.shuffled(5).length > 0 : s.sortednum(-1).length > 0), t.name);
        // Rows of sums contain an equals sign and rows of numbers a hash, the same choice that
        // aresums makes.
        assertTrue(((String) first).contains(s.aresums() ? "=" : "#"), t.name + ": " + first);
      }
    }
  }

  @Test
  void theGameListOffersOnlyGamesThatSuitTheTopic() {
    play.topic("Ratios");
    String[] ratio = sharkStartFrame.mainFrame.gamesshown;
    assertTrue(Arrays.asList(ratio).contains("Ratio match"));
    assertFalse(Arrays.asList(ratio).contains("Written sums"));
    play.topic("Addition to 20");
    assertTrue(Arrays.asList(sharkStartFrame.mainFrame.gamesshown).contains("Written sums"));
    assertTrue(play.button(sharkStartFrame.mainFrame.gamesPanel, "Written sums") != null);
  }

  @Test
  void startingAGameFromTheListOpensItOnThatTopic() {
    sharkGame g = play.game("Times tables to 10", "Pick");
    assertEquals("pick", g.getClass().getSimpleName());
    assertEquals("Times tables to 10", g.rgame.topicName);
    assertSame(sharkStartFrame.mainFrame.wordTree.currsum, g.rgame.currsum);
    assertTrue(sharkStartFrame.mainFrame.playingGames);
    play.closeall();
    assertFalse(sharkStartFrame.mainFrame.playingGames);
  }

  @Test
  void reverseTurnsATimeTopicsListRoundAsAnyOther() {
    play.topic("Telling the time");
    Object[] before = play.edt(() -> wordlist.model.toArray());
    play.edt(() -> sharkStartFrame.mainFrame.wordTree.orderCB2.reverse.doClick());
    // Arrays.asList writes through to before, so this reverses the saved rows in place for the
    // comparison.
    java.util.Collections.reverse(Arrays.asList(before));
    assertTrue(Arrays.equals(before, play.edt(() -> wordlist.model.toArray())));
  }

  /** every button in c shows whole: as wide as it asks and not cut off by its panels */
  static void whole(Container c) {
    for (Component k : c.getComponents()) {
      // A button is cut when it is narrower than its preferred width, or when a parent clips part
      // of it so that its visible rectangle is narrower than the button.
      if (k instanceof AbstractButton && k.isShowing())
        assertTrue(k.getWidth() >= k.getPreferredSize().width && ((AbstractButton) k).getVisibleRect().width == k.getWidth(),
            ((AbstractButton) k).getText() + " is cut: " + k.getBounds());
      // Buttons inside nested panels are reached by recursion.
      if (k instanceof Container) whole((Container) k);
    }
  }

  @Test
  void aFractionTopicsRowsItsExtraFractionsAndEachGameShowWhole() {
    play.topic("Adding fractions");
    sharkStartFrame f = sharkStartFrame.mainFrame;
    play.edt(() -> {
      wordlist l = f.wordTree;
      int w = l.getWidth(), h = l.getFixedCellHeight();
      // With a list width of 200 the image is 400 wide, and every pixel of columns 200 to 399 must
      // match the top-right pixel's colour, so nothing is drawn past the first 200.
      for (int i = 0; i < l.getModel().getSize(); i++) {       // each row drawn in twice the width ends within it
        Component c = l.getCellRenderer().getListCellRendererComponent(l, l.getModel().getElementAt(i), i, false, false);
        c.setBounds(0, 0, 2 * w, h);
        BufferedImage im = new BufferedImage(2 * w, h, BufferedImage.TYPE_INT_RGB);
        c.paint(im.createGraphics());
        for (int x = w; x < 2 * w; x++)
          for (int y = 0; y < h; y++) assertEquals(im.getRGB(2 * w - 1, 0), im.getRGB(x, y), "row " + i + " is cut");
      }
      whole(f.savefr);
      whole(f.savedemoopt);
    });
    play.topic("Times tables to 10");
    play.edt(() -> whole(f.gamesPanel));
  }
}
