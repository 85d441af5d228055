/*
 * At most one keypad window is kept in the static current. getNewUseKeypad and activate replace
 * it, drop disposes it, and find returns it only for the game it was built for. usekeypad lays
 * keys from its key string into a four-row grid, optionally with fraction fields and a working
 * box. Each press becomes a synthetic KEY_PRESSED event for the game panel. The static fields hold
 * the field state and update copies it into a window's controls, so the setters change the statics
 * first and then refresh.
 */
package shark;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JWindow;

/**
 * The on-screen keypad for typed answers. Its keys reach the running game as key presses through
 * gamePanel.keypressed, like the real keyboard. The fraction keypad (games with keypadfraction) also
 * has the fields whole number, top and bottom (keypad.lastid 1 to 3) and a "show working" box.
 */
public class keypad {
  /** name of the configured on-screen keypad, null when none (games then use the keyboard) */
  public static String keypadname;
  /** key layout: filled three to a row, extra keys go after it */
  public static String defaultpad = "7894561230";
  public static Color frbg = new Color(190, 200, 230);
  /**
   * The working box sets show_sum_working when startsum is on and show_working otherwise.
   */
  public static boolean show_working = true, show_sum_working = true, startsum;
  /** field last chosen: 1 whole number, 2 top, 3 bottom, 0 none */
  public static int lastid;
  static int fields = 1; // 0 none, 1 all, 2 units only, 3 fractions only
  static boolean workoption;
  static String helpname;
  /**
   * The only keypad window, or null; each new one drops the previous one first.
   */
  static usekeypad current;

  public static class usekeypad extends JWindow {
    public String help;
    sharkGame game;
    String keys;
    boolean fraction, active;
    /**
     * Filled only for fraction keypads, in the order whole, top, bottom.
     */
    AbstractButton[] field = new AbstractButton[3];
    /**
     * Lets only one field be selected at a time.
     */
    ButtonGroup group = new ButtonGroup();
    JCheckBox working;

    usekeypad(String pad, sharkGame game, char[] extra, boolean fraction) {
      super(game);
      this.game = game;
      this.fraction = fraction;
      // Extra keys go after the layout; duplicates are removed in dosetup.
      keys = pad + (extra == null ? "" : new String(extra));
      // The window never takes focus, so the real keyboard keeps typing into the game.
      setFocusableWindowState(false);
      dosetup();
      // a keypad that activate placed follows the game window
      game.addComponentListener(new ComponentAdapter() {
        public void componentShown(ComponentEvent e) {
          if (active) place();
        }
        public void componentMoved(ComponentEvent e) {
          componentShown(e);
        }
        public void componentResized(ComponentEvent e) {
          componentShown(e);
        }
      });
    }

    /** builds the keys and fields for the current state and sizes the window */
    public void dosetup() {
      int k = keysize(), n = 0;
      String ks = "";
      // Keeps each character that has a label, once: "7894561230" plus Enter and Del gives 12
      // keys.
      for (char c : keys.toCharArray()) if (label(c) != null && ks.indexOf(c) < 0) ks += c;
      // Up to 12 keys use 3 columns, with one more column per four extra keys: 13 to 16 keys give
      // 4 columns, and short pads still get 3.
      int cols = Math.max(3, 3 + (ks.length() - 12 + 3) / 4);
      JComponent[] cell = new JComponent[4 * cols];
      for (char c : ks.toCharArray()) {
        JButton b = new JButton(label(c));
        b.setFocusable(false);
        b.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Digits use a font half the key size and word labels a quarter.
        b.setFont(new Font("SansSerif", Font.BOLD, c >= '0' && c <= '9' ? k / 2 : k / 4));
        b.addActionListener(e -> send(c));
        // The first 12 keys fill columns 0 to 2 row by row, giving 7 8 9 / 4 5 6 / 1 2 3 / 0 Enter
        // Del. Key 12 goes to row 0 of column 3, key 13 to row 1, and key 16 to row 0 of column 4.
        cell[n < 12 ? n / 3 * cols + n % 3 : (n - 12) % 4 * cols + 3 + (n - 12) / 4] = b;
        n++;
      }
      JPanel keyspanel = new JPanel(new GridLayout(4, cols, 2, 2));
      keyspanel.setBackground(frbg);
      // Empty cells get blank labels so every key keeps its grid position.
      for (JComponent c : cell) keyspanel.add(c == null ? new JLabel() : c);
      JPanel all = new JPanel(new BorderLayout(4, 0));
      all.setBackground(frbg);
      all.add(keyspanel, BorderLayout.CENTER);
      if (fraction) {
        Font small = new Font("SansSerif", Font.PLAIN, k / 4 + 1);
        // A fresh group on each rebuild, so the discarded buttons are not in it.
        group = new ButtonGroup();
        String[] names = {"whole", "top", "bottom"};
        for (int i = 0; i < 3; i++) {
          int id = i + 1;
          field[i] = new JToggleButton(names[i]);
          field[i].setFocusable(false);
          field[i].setMargin(new java.awt.Insets(0, 0, 0, 0));
          field[i].setFont(small);
          // Choosing a field only records lastid, for the game to read.
          field[i].addActionListener(e -> lastid = id);
          group.add(field[i]);
        }
        JPanel fr = new JPanel(new BorderLayout()), f = new JPanel(new GridLayout(1, 2, 4, 0));
        // Top and bottom are about one and a half keys high each, with the fraction line between
        // them.
        field[1].setPreferredSize(new Dimension(k, k * 3 / 2 - 3));
        field[2].setPreferredSize(new Dimension(k, k * 3 / 2 - 3));
        fr.add(field[1], BorderLayout.NORTH);
        fr.add(new hline(), BorderLayout.CENTER);
        fr.add(field[2], BorderLayout.SOUTH);
        f.add(field[0]);
        f.add(fr);
        working = new JCheckBox("working");
        working.setFont(small);
        working.setFocusable(false);
        working.setBackground(frbg);
        working.setPreferredSize(new Dimension(5 * k / 2, k));
        working.addActionListener(e -> {
          if (startsum) show_sum_working = working.isSelected();
          else show_working = working.isSelected();
          // Every typesum on the game panel is told after the working choice changes.
          for (int i = 0; i < game.gamePanel.mtot; i++)
            if (game.gamePanel.m[i] instanceof typesum) ((typesum)game.gamePanel.m[i]).keypadchange();
        });
        JPanel west = new JPanel(new BorderLayout());
        west.setBackground(frbg);
        f.setBackground(frbg);
        fr.setBackground(frbg);
        west.add(f, BorderLayout.CENTER);
        west.add(working, BorderLayout.SOUTH);
        // The fraction column is two and a half keys wide, matching the extra width padsize adds.
        west.setPreferredSize(new Dimension(5 * k / 2, 4 * k));
        all.add(west, BorderLayout.WEST);
      }
      all.setBorder(javax.swing.BorderFactory.createLineBorder(frbg, 3));
      setContentPane(all);
      // The size comes from padsize rather than from the layout, so keypadwidth can give the same
      // size before any keypad exists.
      setSize(padsize(fraction, cols));
      validate();
      update();
    }

    /** shows the fields and the working box as set by showall/justunits/... */
    void update() {
      if (!fraction) return;
      // The selection is cleared and rebuilt from lastid; lastid 0 leaves no field selected.
      group.clearSelection();
      for (int i = 0; i < 3; i++) {
        // fields 1 enables all three fields, 2 only whole, 3 only top and bottom, and 0 none.
        field[i].setEnabled(fields == 1 || fields == 2 && i == 0 || fields == 3 && i > 0);
        field[i].setSelected(lastid == i + 1);
      }
      working.setVisible(workoption);
      working.setSelected(startsum ? show_sum_working : show_working);
    }

    /** bottom right of the game panel */
    void place() {
      // getLocationOnScreen needs a showing panel; otherwise the keypad stays where it was and is
      // not shown.
      if (!game.gamePanel.isShowing()) return;
      Point p = game.gamePanel.getLocationOnScreen();
      // The keypad's bottom-right corner goes on the game panel's bottom-right corner.
      setLocation(p.x + game.gamePanel.getWidth() - getWidth(), p.y + game.gamePanel.getHeight() - getHeight());
      setVisible(true);
    }

    void send(char c) {
      // Backspace, Tab, Enter and Delete map to their VK codes, any other character to its
      // extended key code; the character itself is passed as the keyChar.
      int code = c == 8 ? KeyEvent.VK_BACK_SPACE : c == '\t' ? KeyEvent.VK_TAB : c == '\n' ? KeyEvent.VK_ENTER
          : c == 127 ? KeyEvent.VK_DELETE : KeyEvent.getExtendedKeyCodeForChar(c);
      game.gamePanel.keypressed(new KeyEvent(game.gamePanel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
          code, c));
    }
  }

  static String label(char c) {
    return c == 8 ? "Back" : c == '\t' ? "Next" : c == '\n' ? "Enter" : c == 127 ? "Del" : c < ' ' ? null
        : String.valueOf(c);
  }

  static int keysize() {
    // A key is a twentieth of the screen height, at least 36 pixels: a 1080-pixel screen gives 54.
    return Math.max(36, sharkStartFrame.screenSize.height / 20);
  }

  static Dimension padsize(boolean fraction, int cols) {
    int k = keysize();
    // With k = 54, a three-column fraction pad is 162 + 135 + 4 + 6 = 307 wide and 4*54 + 6 = 222
    // high.
    return new Dimension(cols * k + (fraction ? 5 * k / 2 + 4 : 0) + 6, 4 * k + 6);
  }

  public static usekeypad getNewUseKeypad(String pad, sharkGame game) {
    return getNewUseKeypad(pad, game, null);
  }

  /** a new keypad for the game, which places and shows it itself */
  public static usekeypad getNewUseKeypad(String pad, sharkGame game, char[] extrakeys) {
    drop();
    return current = new usekeypad(pad, game, extrakeys, false);
  }

  /**
   * Shows the keypad at the bottom right of the game when there is a named keypad or the game wants
   * the fraction keypad; it has Enter (and Del for fractions) after the extra keys.
   */
  public static void activate(sharkGame game, char[] extrakeys) {
    // Without a named keypad, only a fraction game gets one.
    if (keypadname == null && !game.keypadfraction) return;
    // Enter is always added, and Del only for fraction games.
    String extra = (extrakeys == null ? "" : new String(extrakeys)) + (game.keypadfraction ? "\n\u007f" : "\n");
    usekeypad p = find(game);
    // The existing window is reused only for the same game with the same key string; anything else
    // rebuilds it.
    if (p == null || !p.keys.equals(defaultpad + extra)) {
      drop();
      p = current = new usekeypad(defaultpad, game, extra.toCharArray(), game.keypadfraction);
      // A new keypad takes the last name given to sethelp.
      p.help = helpname;
    }
    p.active = true;
    p.place();
  }

  static void drop() {
    if (current != null) {
      current.active = false;
      current.dispose();
    }
  }

  public static void deactivate(Window w) {
    // Only hides the window, so reactivate or activate can show it again with the same keys.
    if (current != null && current.game == w) {
      current.active = false;
      current.setVisible(false);
    }
  }

  /** shows the keypad again after its fields or help changed */
  public static void reactivate(sharkGame game) {
    usekeypad p = find(game);
    if (p != null) {
      p.update();
      if (p.active) p.place();
    }
  }

  public static usekeypad find(sharkGame game) {
    return current != null && current.game == game ? current : null;
  }

  public static void sethelp(String name) {
    helpname = name;
    if (current != null) current.help = name;
  }

  static void setfields(sharkGame game, int f, int id) {
    fields = f;
    lastid = id;
    // The static state changes even when the game has no keypad, and a keypad built later picks it
    // up through update in dosetup.
    if (find(game) != null) current.update();
  }

  public static void showall(sharkGame game) {
    // Keeps the last chosen field, or starts on whole when none was chosen.
    setfields(game, 1, lastid == 0 ? 1 : lastid);
  }

  public static void justunits(sharkGame game) {
    setfields(game, 2, 1);
  }

  public static void justfractions(sharkGame game) {
    // In fraction-only mode, the top field is chosen first.
    setfields(game, 3, 2);
  }

  public static void shownone(sharkGame game) {
    setfields(game, 0, 0);
  }

  public static void showworkoption(sharkGame game, boolean on) {
    workoption = on;
    if (find(game) != null) current.update();
  }

  public static int keypadwidth(sharkGame game) {
    // Without a keypad for this game, gives the size a three-column pad would have.
    return find(game) != null ? current.getWidth() : padsize(game.keypadfraction, 3).width;
  }

  public static int keypadheight(sharkGame game) {
    return find(game) != null ? current.getHeight() : padsize(game.keypadfraction, 3).height;
  }
}
