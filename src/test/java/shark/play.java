package shark;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** Test helpers: start the program as its main does, choose topics, start games, wait. */
public class play {
  static boolean started;

  /** starts the program once, on a fresh data folder (system property shark.data) */
  public static synchronized void start() {
    if (started) return;
    started = true;
    File data = new File(System.getProperty("shark.data", "target/testdata"));
    deltree(data);
    System.setProperty("shark.data", data.getAbsolutePath());
    sharkStartFrame.main(new String[0]);
    waitfor(() -> sharkStartFrame.mainFrame != null && sharkStartFrame.mainFrame.isShowing(), 20000);
  }

  /** sets (or, with null, clears) a system property the start reads, and reads the modes again as main does */
  public static void property(String name, String value) {
    start();
    if (value == null) System.clearProperty(name);
    else System.setProperty(name, value);
    sharkStartFrame.modes();
  }

  static void deltree(File f) {
    File[] l = f.listFiles();
    if (l != null) for (File c : l) deltree(c);
    f.delete();
  }

  /** chooses a shipped topic in the main window, as a click on its name does */
  public static void topic(String name) {
    start();
    edt(() -> {
      for (int i = 0; i < sharkStartFrame.topics.length; i++)
        if (sharkStartFrame.topics[i].name.equals(name)) {
          sharkStartFrame.mainFrame.topiclist.setSelectedIndex(i);
          return;
        }
      fail("no topic " + name);
    });
    assertTrue(sharkStartFrame.currPlayTopic.name.equals(name));
  }

  /**
   * stores the shipped topic's sum spec with these formulas, three sums each, as the sum editor
   * saves its formula list; returns what puts the spec back
   */
  public static Runnable formulas(String topicname, String... formulas) {
    start();
    Object old = db.find(topic.DB, topicname, (byte) 12);
    sum.savesum s = (sum.savesum) db.find(topic.DB, topicname, (byte) 12);
    s.formula = formulas;
    s.counts = new byte[formulas.length];
    java.util.Arrays.fill(s.counts, (byte) 3);
    db.update(topic.DB, topicname, s, (byte) 12);
    return () -> db.update(topic.DB, topicname, old, (byte) 12);
  }

  /** true if the main window offers the game for the chosen topic */
  public static boolean offered(String game) {
    AbstractButton b = edt(() -> button(sharkStartFrame.mainFrame.getContentPane(), game));
    return b != null && b.isShowing();
  }

  /** starts a game of the list on a shipped topic, as its button does; returns the game once showing */
  public static sharkGame game(String topicname, String gamename) {
    closeall();
    topic(topicname);
    edt(() -> sharkStartFrame.mainFrame.startgame(gamename));
    waitfor(() -> runningGame.currGameRunner != null && runningGame.currGameRunner.game != null
        && runningGame.currGameRunner.game.isShowing(), 10000);
    sharkGame g = runningGame.currGameRunner.game;
    waitfor(() -> g.gamePanel.runthread != null, 5000);
    pause(300);
    return g;
  }

  /** clicks the game's own Exit mover, once it is added, and waits for its window to close */
  public static void exit(sharkGame g) {
    mover[] e = new mover[1];
    waitfor(() -> {
      for (int i = 0; i < g.gamePanel.mtot; i++) if (g.gamePanel.m[i] instanceof sharkGame.exitmover) e[0] = g.gamePanel.m[i];
      return e[0] != null;
    }, 3000);
    click(g, e[0]);
    waitfor(() -> !g.isDisplayable(), 3000);
  }

  /** closes every game window and dialog left open */
  public static void closeall() {
    edt(() -> {
      for (Window w : Window.getWindows())
        if (w != sharkStartFrame.mainFrame && w.isDisplayable()) w.dispose();
    });
    pause(100);
  }

  public static void edt(Runnable r) {
    try {
      if (SwingUtilities.isEventDispatchThread()) r.run();
      else SwingUtilities.invokeAndWait(r);
    } catch (Exception e) {
      throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
    }
  }

  public static <T> T edt(Supplier<T> s) {
    Object[] o = new Object[1];
    edt(() -> { o[0] = s.get(); });
    return (T) o[0];
  }

  public static void waitfor(BooleanSupplier b, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (!b.getAsBoolean()) {
      if (System.currentTimeMillis() > end) fail("timed out");
      pause(20);
    }
  }

  public static void pause(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }

  /** clicks a mover as the player does: at its middle, in virtual units */
  public static void click(sharkGame g, mover m) {
    click(g, m.x + m.w / 2, m.y + m.h / 2);
  }

  /** a click at virtual x,y of the game panel; returns once the game has handled it */
  public static void click(sharkGame g, int x, int y) {
    runMovers p = g.gamePanel;
    edt(() -> {
      int xs = x * p.getWidth() / 16384, ys = y * p.getHeight() / 16384;
      long t = System.currentTimeMillis();
      p.dispatchEvent(new java.awt.event.MouseEvent(p, java.awt.event.MouseEvent.MOUSE_MOVED, t, 0, xs, ys, 0, false));
      p.dispatchEvent(new java.awt.event.MouseEvent(p, java.awt.event.MouseEvent.MOUSE_PRESSED, t, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, xs, ys, 1, false, 1));
      p.dispatchEvent(new java.awt.event.MouseEvent(p, java.awt.event.MouseEvent.MOUSE_RELEASED, t, 0, xs, ys, 1, false, 1));
      p.dispatchEvent(new java.awt.event.MouseEvent(p, java.awt.event.MouseEvent.MOUSE_CLICKED, t, 0, xs, ys, 1, false, 1));
    });
    painted(g);
  }

  /** moves the pointer to virtual x,y of the game panel, then waits until the game has painted with it there */
  public static void move(sharkGame g, int x, int y) {
    runMovers p = g.gamePanel;
    edt(() -> p.dispatchEvent(new java.awt.event.MouseEvent(p, java.awt.event.MouseEvent.MOUSE_MOVED,
        System.currentTimeMillis(), 0, x * p.getWidth() / 16384, y * p.getHeight() / 16384, 0, false)));
    painted(g);
  }

  /** waits until a whole frame has run since the call (each frame stamps the panel's game's gtime as it
   *  begins), so what the game marks in its paint under the pointer is current and an event sent before
   *  the call is handled; or until the game's window is gone */
  public static void painted(sharkGame g) {
    runMovers p = g.gamePanel;
    for (int i = 0; i < 2; i++) {
      long t = p.currgame.gtime;
      waitfor(() -> p.currgame.gtime != t || !p.isShowing(), 5000);
    }
  }

  /** points at virtual x,y and clicks there once the game has painted what lies under the pointer */
  public static void pointandclick(sharkGame g, int x, int y) {
    move(g, x, y);
    click(g, x, y);
  }

  /** pays a money till's need exactly from the coins it offers, clicking their columns as the player does */
  public static void pay(sharkGame g, money m) {
    int[] use = new int[m.cols];
    assertTrue(fits(m, m.need, 0, use), "the till cannot pay " + m.need);
    for (int i = 0; i < m.cols; i++)
      for (int k = 0; k < use[i]; k++) {
        click(g, (m.lastx1 + m.cw * i + m.cw / 2) * 16384 / g.screenwidth, m.y + m.h / 2);
        pause(100);
      }
  }

  static boolean fits(money m, int need, int i, int[] use) {
    if (need == 0) return true;
    if (i == m.cols) return false;
    for (use[i] = m.colval[i] == 100 ? need / 100 : Math.min(m.colgot[i], need / m.colval[i]); use[i] >= 0; use[i]--)
      if (fits(m, need - use[i] * m.colval[i], i + 1, use)) return true;
    use[i] = 0;
    return false;
  }

  /** the value of the coins that have reached the answer of m */
  public static int paid(money m) {
    int t = 0;
    for (money.moneymover c : m.answer.newcoins) if (c != null) t += c.val;   // null while the frame adds one
    return t;
  }

  /** types text into the game as key presses; returns once the game has handled them */
  public static void type(sharkGame g, String s) {
    runMovers p = g.gamePanel;
    for (char c : s.toCharArray())
      edt(() -> {
        long t = System.currentTimeMillis();
        int code = c == '\n' ? java.awt.event.KeyEvent.VK_ENTER : java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c);
        p.dispatchEvent(new java.awt.event.KeyEvent(p, java.awt.event.KeyEvent.KEY_PRESSED, t, 0, code, c));
        p.dispatchEvent(new java.awt.event.KeyEvent(p, java.awt.event.KeyEvent.KEY_TYPED, t, 0, java.awt.event.KeyEvent.VK_UNDEFINED, c));
        p.dispatchEvent(new java.awt.event.KeyEvent(p, java.awt.event.KeyEvent.KEY_RELEASED, t, 0, code, c));
      });
    painted(g);
  }

  /** the first button in a container whose text, or else tooltip, is s, or null */
  public static AbstractButton button(Container c, String s) {
    for (Component k : c.getComponents()) {
      if (k instanceof AbstractButton && (s.equals(((AbstractButton) k).getText()) || s.equals(((AbstractButton) k).getToolTipText())))
        return (AbstractButton) k;
      if (k instanceof Container) {
        AbstractButton b = button((Container) k, s);
        if (b != null) return b;
      }
    }
    return null;
  }

  /** the first component of class k in a container, or null */
  public static <T> T find(Container c, Class<T> k) {
    for (Component x : c.getComponents()) {
      if (k.isInstance(x)) return k.cast(x);
      if (x instanceof Container && find((Container) x, k) != null) return find((Container) x, k);
    }
    return null;
  }

  /** the first showing dialog, or null */
  public static JDialog dialog() {
    for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
    return null;
  }
}
