/*
 * Gives every game its window, the shared state it reads and the services it calls. The
 * constructor sizes the window from the screen and places topPanel over gamePanel; each game then
 * sets its flags, calls buildTopPanel and overrides the hooks such as click, afterDraw, restart
 * and resize. Positions are virtual units on a 16384 by 16384 grid, scaled to pixels by
 * screenwidth and screenheight. Scores, errors and timing collect in fields and in studentrecord,
 * which dispose fills once before it may start a reward game. Fonts are fitted to boxes by a
 * binary search over point sizes.
 */
package shark;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The base of every game: its window (topPanel, the buttons and counters, above gamePanel, the
 * runMovers that draws the game), the context the games read (sizes, fonts, colours, clock,
 * speed), help, options, scoring and the end of play. runningGame sets
 * runningGame.currGameRunner before it builds the game, so the game's field initialisers can
 * already read rgame, the sizes and the fonts. Virtual units: 16384 spans the game panel.
 */
public class sharkGame extends JFrame {
  /** set once the game has finished; only one game runs at a time */
  public static boolean completed;
  /**
   * NONUM marks currnumber as unset, so listen1 moves on to the next thing it can say.
   */
  public static final int WORLDSIZE_X = 16384, WORLDSIZE_Y = 16384, defh = 16384, NONUM = Integer.MIN_VALUE;
  /**
   * The graphics of a 1x1 image, used to measure fonts when no window graphics is at hand.
   */
  static final Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

  public runningGame rgame;
  public runMovers gamePanel;
  public helppanel helpPanel;                  // null when help is not shown
  public JPanel topPanel, speedpanel;
  public GridBagConstraints grid1;             // how topPanel lays out its parts
  public JButton optionButton, demobutton, peepButton;
  public JLabel peepsView, errorView, speedtext;
  public JSlider speedView;
  JLabel scoreView, score2View, bitesView;
  JButton helpButton;
  Font topfont;
  int helpw;

  /**
   * Pixel size of gamePanel; a virtual value v becomes v * screenwidth / 16384 pixels across.
   */
  public int screenwidth, screenheight, screenmax, originalScreenwidth, originalScreenheight;
  public Font wordfont, originalWordfont;
  public FontMetrics metrics;
  public Color background = new Color(0, 64, 128);
  public long gtime, startplaytime;
  public int speed, demo_speed, errortot, peeptot, forcerewardflipped, pictureat;
  public short gametot1, gametot2, wantcoin;
  public boolean neg, isreward, fatal, keypadfraction;

  // what the top panel offers and how clicks work: set by the game before buildTopPanel()
  public boolean errors, gamescore1, gamescore2, peep, peeps, listen, wantspeed, bites, wantsPrint;
  public boolean wantSprite = true, blockSprite, clickonrelease, clickonrelease_nodelay, clickenddrag = true;
  public boolean nooptionsmess, nobest;
  public String[] optionlist;                  // names of the game's options (see options)
  // two sides (another player or the computer)
  public boolean competitivescore, sharednoturns, pupilscore, computerscore, gamestartflipped,
      studentflipped, delayedflip, forceSharedColor;
  public student otherplayer;
  // the end
  public boolean clearexit, cancelreward, noreward;

  // what Listen repeats
  public String currtext, what, equals;
  public int currnumber = NONUM;
  public n n_currnumber;
  public onesum currsum;
  public word currword;

  public String currhelp;
  public Point lastSelectedPoint, picturepoint;
  public topicPlayed studentrecord = new topicPlayed();
  public switch1dmovers switchObject = new switch1dmovers();

  int finalscore, deathtot;
  boolean scored, closed, flipped;
  /**
   * The fraction of a point not yet counted; gamescore(n) moves whole points out of it.
   */
  n fracscore = new n(0, 1);

  public sharkGame() {
    rgame = runningGame.currGameRunner;
    setTitle(rgame.title);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // Closing the window goes through windowclose, so it ends play the same way as the Exit
    // button.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        windowclose();
      }
    });
    // completed is static, so each new game clears what the previous game left.
    completed = false;
    isreward = rgame.isreward;
    neg = rgame.currsum.negatives;
    Dimension sc = sharkStartFrame.screenSize;
    // For example, a 1280 by 1024 screen gives a top bar 64 high, help 256 wide and a game panel
    // of 960 by 768 (832 less the bar), with a 21-point top font.
    int toph = sc.height / 16;
    helpw = sc.width / 5;
    screenwidth = sc.width * 3 / 4;
    screenheight = sc.height * 13 / 16 - toph;
    screenmax = Math.max(screenwidth, screenheight);
    topfont = new Font(sharkStartFrame.defaultwordfontname(), Font.BOLD, toph / 3);
    topPanel = new JPanel(new GridBagLayout());
    topPanel.setPreferredSize(new Dimension(screenwidth, toph));
    gamePanel = new runMovers();
    gamePanel.currgame = this;
    gamePanel.screenwidth = screenwidth;
    gamePanel.screenheight = screenheight;
    gamePanel.clearfornewoptions = true;
    gamePanel.setPreferredSize(new Dimension(screenwidth, screenheight));
    gamePanel.setBackground(background);
    gamePanel.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        // Ignores the zero size reported before layout and calls resize only on a real change,
        // after the sizes and screenmax are updated.
        if (gamePanel.getWidth() > 0 && (gamePanel.getWidth() != screenwidth || gamePanel.getHeight() != screenheight)) {
          screenwidth = gamePanel.getWidth();
          screenheight = gamePanel.getHeight();
          screenmax = Math.max(screenwidth, screenheight);
          resize();
        }
      }
    });
    getContentPane().add(topPanel, BorderLayout.NORTH);
    getContentPane().add(gamePanel, BorderLayout.CENTER);
    if (sharkStartFrame.wanthelp) showhelp(true);
    wordfont = sharkStartFrame.wordfont;
    // The word font's metrics are kept for games to measure text with; sizeFont(Font, String, int,
    // int) replaces them.
    metrics = getFontMetrics(wordfont);
    gtime = gtime();
    speed = student.optionval("speed");
    // A negative stored speed means none was saved, so 4 is used.
    if (speed < 0) speed = 4;
    what = runningGame.common("say.what");
    equals = runningGame.common("say.equals");
    studentrecord.topic = rgame.topicName;
    studentrecord.game = rgame.gamename;
    studentrecord.date = new Date();
  }

  public static long gtime() {
    return System.currentTimeMillis();
  }

  // ---------------- the top panel ----------------

  /** builds topPanel from the flags the game has set */
  public void buildTopPanel() {
    // Clears topPanel first so that it can be rebuilt after the game changes its flags.
    topPanel.removeAll();
    grid1 = new GridBagConstraints();
    grid1.gridy = 0;
    grid1.weightx = 1;
    grid1.fill = GridBagConstraints.BOTH;
    grid1.insets = new Insets(2, 3, 2, 3);
    if (optionlist != null) optionButton = topbutton("options", e -> optionsdialog());
    if (rgame.currsum.isfraction && rgame.getParm("demobutton") != null)
      demobutton = topbutton("demo", e -> new demoopt.demowindow(this));
    if (peep) peepButton = topbutton("peep", e -> peep1());
    if (listen) topbutton("listen", e -> listen1());
    speedtext = new JLabel(runningGame.common("top.speed"), JLabel.CENTER);
    // The slider starts at speed held to 1..8; a stored 12, for example, shows as 8.
    speedView = new JSlider(1, 8, Math.max(1, Math.min(8, speed)));
    speedView.setFocusable(false);
    speedView.addChangeListener(e -> {
      // Acts only once dragging stops and the value differs, so one slide saves the option and
      // calls newspeed once.
      if (!speedView.getValueIsAdjusting() && speedView.getValue() != speed) {
        speed = speedView.getValue();
        student.setOption("speed", speed);
        newspeed();
      }
    });
    speedpanel = new JPanel(new BorderLayout());
    speedpanel.add(speedtext, BorderLayout.NORTH);
    speedpanel.add(speedView, BorderLayout.CENTER);
    // The speed parts are always made but join topPanel only when wantspeed is set.
    if (wantspeed) topPanel.add(speedpanel, grid1);
    // Every counter label is made even when it is hidden, so error(), peep1() and death() can set
    // its text whatever the flags.
    peepsView = counter("peeps", peeps);
    errorView = counter("errors", errors);
    scoreView = counter("score", gamescore1);
    score2View = counter("score2", gamescore2 || computerscore);
    bitesView = counter("bites", bites);
    showscores();
    if (wantsPrint) topbutton("print", e -> print());
    helpButton = topbutton("help", e -> {
      // Freezes the game panel's current size so that pack() widens or narrows the window by the
      // help panel instead of resizing the game.
      gamePanel.setPreferredSize(gamePanel.getSize());
      showhelp(helpPanel == null);
      pack();
      changehelp();
    });
    topbutton("exit", e -> windowclose());
    topPanel.revalidate();
    setsprite();
  }

  JButton topbutton(String key, ActionListener a) {
    JButton b = new JButton(runningGame.common("top." + key));
    b.setFont(topfont);
    b.setFocusable(false);
    b.addActionListener(a);
    topPanel.add(b, grid1);
    return b;
  }

  /** a caption over a number; the panel holding both joins topPanel when show */
  JLabel counter(String key, boolean show) {
    JLabel c = new JLabel(runningGame.common("top." + key), JLabel.CENTER), v = new JLabel("0", JLabel.CENTER);
    // The caption is two thirds of the top font's size.
    c.setFont(topfont.deriveFont(topfont.getSize2D() * 2 / 3));
    v.setFont(topfont);
    JPanel p = new JPanel(new GridLayout(2, 1));
    p.add(c);
    p.add(v);
    if (show) topPanel.add(p, grid1);
    return v;
  }

  void showscores() {
    scoreView.setText(String.valueOf(gametot1));
    score2View.setText(String.valueOf(gametot2));
  }

  /** the Options button shows red text while any of the game's on/off options is on */
  public void markoption() {
    if (optionButton == null) return;
    boolean on = false;
    // Only options whose label has no '|' choices are counted, so list options never turn the
    // button red; blank names are skipped.
    for (String o : optionlist) if (o.length() > 0 && runningGame.optionlabel(o).indexOf('|') < 0 && options.option(o)) on = true;
    optionButton.setForeground(on ? Color.red : Color.black);
  }

  public void setdemobuttoncolor() {
    demobutton.setForeground(demoopt.waschange ? Color.red : Color.black);
  }

  /** the game's options: a tick box for each on/off option, a list for each choice */
  void optionsdialog() {
    // The dialog is modal, so setVisible below blocks until OK or closing disposes it; the
    // controls are read after that.
    final JDialog d = new JDialog(this, runningGame.common("top.options"), true);
    JPanel p = new JPanel(new GridLayout(0, 1, 6, 6));
    final JComponent[] c = new JComponent[optionlist.length];
    for (int i = 0; i < optionlist.length; i++) {
      // A blank name leaves c[i] null, and the reading loop below skips it.
      if (optionlist[i].length() == 0) continue;
      // A label such as "Size|small|big" gives the caption Size with a list of small and big; a
      // label with no '|' gives a tick box.
      String[] s = runningGame.optionlabel(optionlist[i]).split("\\|");
      for (int j = 0; j < s.length; j++) s[j] = s[j].trim();
      if (s.length == 1) p.add(c[i] = new JCheckBox(s[0], options.option(optionlist[i])));
      else {
        JComboBox<String> b = new JComboBox<>(Arrays.copyOfRange(s, 1, s.length));
        // Stored values count from 1 and list indices from 0, so optionval 2 selects big; values
        // out of range are held to the first or last choice.
        b.setSelectedIndex(Math.max(0, Math.min(s.length - 2, options.optionval(optionlist[i]) - 1)));
        JPanel r = new JPanel(new GridLayout(1, 2, 6, 0));
        r.add(new JLabel(s[0]));
        r.add(c[i] = b);
        p.add(r);
      }
    }
    JButton ok = new JButton("OK");
    ok.addActionListener(e -> d.dispose());
    p.add(ok);
    setfont(p, topfont);
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    d.getContentPane().add(p);
    d.pack();
    d.setLocationRelativeTo(this);
    d.setVisible(true);
    boolean changed = false;
    for (int i = 0; i < optionlist.length; i++) {
      if (c[i] instanceof JCheckBox) {
        boolean v = ((JCheckBox) c[i]).isSelected();
        if (v != options.option(optionlist[i])) {
          // When the topic names this option, the new value goes into the topic's own list instead
          // of the student's options.
          if (!topicoption(optionlist[i], v ? 1 : 0)) student.setOption(optionlist[i], v);
          changed = true;
        }
      } else if (c[i] != null) {
        int v = ((JComboBox) c[i]).getSelectedIndex() + 1;
        if (v != options.optionval(optionlist[i])) {
          if (!topicoption(optionlist[i], v)) student.setOption(optionlist[i], v);
          changed = true;
        }
      }
    }
    if (changed) {
      // Movers are cleared and the game restarted only when some option actually changed.
      if (gamePanel.clearfornewoptions) gamePanel.removeAllMovers();
      restart();
    }
    gamePanel.requestFocusInWindow();
  }

  /** a topic that sets this option for the game (see options) keeps the player's choice */
  static boolean topicoption(String name, int v) {
    topic t = sharkStartFrame.currPlayTopic;
    String p = runningGame.currGameRunner.gamename + "," + name;
    for (int i = 0; t != null && t.gameoptionlist != null && i < t.gameoptionlist.length; i++)
      if (t.gameoptionlist[i].equals(p) || t.gameoptionlist[i].startsWith(p + "=")) {
        t.gameoptionlist[i] = p + "=" + v;
        return true;
      }
    return false;
  }

  static void setfont(Container c, Font f) {
    for (Component k : c.getComponents()) {
      k.setFont(f);
      // Recurses into nested panels, such as the rows made for list options.
      if (k instanceof JPanel) setfont((JPanel) k, f);
    }
  }

  public void setsprite() {
    gamePanel.showSprite = wantSprite && !blockSprite;
  }

  // ---------------- help ----------------

  void showhelp(boolean on) {
    if (on) {
      helpPanel = new helppanel();
      // As tall as the game panel and helpw wide, placed on the left.
      helpPanel.setPreferredSize(new Dimension(helpw, gamePanel.getPreferredSize().height));
      getContentPane().add(helpPanel, BorderLayout.WEST);
      // Shows the last help asked for while the panel was hidden.
      if (currhelp != null) helpPanel.show(currhelp);
    } else {
      helpPanel.stop();
      getContentPane().remove(helpPanel);
      helpPanel = null;
    }
  }

  /** shows the help picture named key (in the help panel, when it is shown) */
  public void help(String key) {
    // Remembered so that turning help on later shows it.
    currhelp = key;
    if (helpPanel != null) helpPanel.show(key);
  }

  // ---------------- hooks the games override ----------------

  /** after each frame; time is the game clock */
  public void afterDraw(long time) {
  }

  /** a click at virtual x,y; true when the game used it */
  public boolean click(int x, int y) {
    return false;
  }

  /** play again from the start (after the options change); the result starts from 0 again, but a
   *  game that keeps its round in play on an options change (clearfornewoptions off) keeps it */
  public void restart() {
    // With clearfornewoptions off, the round is kept, so completed and the result stay as they
    // are.
    if (!gamePanel.clearfornewoptions) return;
    completed = false;
    finalscore = 0;
  }

  public void peep1() {
    peeptot++;
    peepsView.setText(String.valueOf(peeptot));
  }

  /** says again what was last said */
  public void listen1() {
    // Repeats the first of these that is set: the text, the whole number, the fraction number,
    // then the sum in words.
    if (currtext != null) spokenWord.findandsay(currtext);
    else if (currnumber != NONUM) spokenWord.findandsay(currnumber);
    else if (n_currnumber != null) n_currnumber.say();
    else if (currsum != null) spokenWord.findandsay(currsum.suminwords());
  }

  public void newspeed() {
  }

  /** after the help panel was shown or hidden */
  public void changehelp() {
  }

  /** after a mistake made with rods */
  public void errorscore() {
  }

  /** after the game panel changed size */
  public void resize() {
  }

  public void keyhit(KeyEvent e) {
  }

  public void print() {
  }

  // ---------------- movers and messages ----------------

  public void addMover(mover m, int x, int y) {
    gamePanel.addMover(m, x, y);
  }

  public void removeMover(mover m) {
    gamePanel.removeMover(m);
  }

  /** a text box filling the virtual rectangle x1,y1 to x2,y2; '|' splits lines */
  public mover showmessage(String s, int x1, int y1, int x2, int y2) {
    return showmessage(s, x1, y1, x2, y2, null);
  }

  /** the same on a box of colour c */
  public mover showmessage(String s, int x1, int y1, int x2, int y2, Color c) {
    // The box spans the rectangle whichever order the corners come in; min gives its top-left
    // corner.
    messmover2 m = new messmover2(u.splitString(s), Math.abs(x2 - x1), Math.abs(y2 - y1));
    m.box = c;
    // The text is black or white to stand out on the box, or on the panel background when there is
    // no box.
    m.color = contrast(c != null ? c : background);
    addMover(m, Math.min(x1, x2), Math.min(y1, y2));
    return m;
  }

  static Color contrast(Color c) {
    // Brightness weighted 299, 587 and 114 per thousand for red, green and blue; the default
    // background 0,64,128 gives 52160, below 128000, so its text is white.
    return c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114 >= 128000 ? Color.black : Color.white;
  }

  /** a big message in the middle for ms milliseconds */
  public void flash(String[] lines, int ms) {
    final long until = gtime() + ms;
    // A box 12288 by 8192 placed at 2048,4096 is centred on 8192,8192.
    messmover2 m = new messmover2(lines, 12288, 8192) {
      public void changeImage(long t) {
        // Removes itself on the first frame after the time is up.
        if (t > until) kill = true;
      }
    };
    m.box = new Color(0, 0, 0, 160);
    m.color = Color.yellow;
    addMover(m, 2048, 4096);
  }

  /** zaps m off the screen with a flash */
  public void zapp(mover m) {
    // The mover's centre in pixels; for example, x 4096 and w 2048 on a 1200-pixel panel give
    // (4096+1024)*1200/16384 = 375.
    zapp(m, (m.x + m.w / 2) * screenwidth / 16384, (m.y + m.h / 2) * screenheight / 16384, true);
  }

  /** zaps m with a flash centred at pixel px,py, with a bang when sound */
  public void zapp(mover m, int px, int py, boolean sound) {
    m.kill = true;
    if (sound) noise.bang();
    final long start = gtime();
    mover z = new mover() {
      public void changeImage(long t) {
        if (t > start + 500) kill = true;
      }
      public void paint(Graphics g, int x, int y, int w, int h) {
        // The rays grow to half the width over 400 ms, and the flash is removed after 500 ms.
        int r = (int) (w / 2 * Math.min(1, (gtime() - start) / 400.0));
        g.setColor(Color.yellow);
        // Twelve rays, 30 degrees apart.
        for (int i = 0; i < 12; i++)
          thickline(g, x + w / 2, y + h / 2, x + w / 2 + (int) (r * Math.cos(i * Math.PI / 6)),
              y + h / 2 + (int) (r * Math.sin(i * Math.PI / 6)), 3);
      }
    };
    z.w = 2048;
    // The height is scaled by width over height so the flash is as tall as it is wide in pixels.
    z.h = 2048 * screenwidth / screenheight;
    z.keepMoving = z.dontgrabmouse = true;
    // Converts the pixel centre back to virtual units and steps back by half the size.
    addMover(z, px * 16384 / screenwidth - z.w / 2, py * 16384 / screenheight - z.h / 2);
  }

  /** the text colours to draw with */
  public Color white() {
    return Color.white;
  }

  public Color yellow() {
    return Color.yellow;
  }

  public void makeBackground(boolean studentcolour) {
    makeBackground(studentcolour, false);
  }

  /** a plain background: the student's colour (option bgcolor, "#rrggbb") or a light or dark one */
  public void makeBackground(boolean studentcolour, boolean light) {
    String c = student.optionstring("bgcolor");
    // The student's colour is used only when it is both asked for and saved; otherwise a light
    // colour or a dark one from u is used.
    background = studentcolour && c != null ? Color.decode(c) : light ? new Color(220, 235, 255) : u.darkcolor();
    gamePanel.setBackground(background);
  }

  /** the keypad's size while it is shown, else null */
  public Dimension keyboardDimIfNotResizing() {
    keypad.usekeypad k = keypad.find(this);
    return k != null && k.isVisible() ? k.getSize() : null;
  }

  public int maxWordLen() {
    int l = 0;
    // Length of the longest word; 0 when the game has no words.
    for (word wd : rgame.w) l = Math.max(l, wd.v().length());
    return l;
  }

  public int maxWordWidth(Font f) {
    FontMetrics m = getFontMetrics(f);
    int l = 0;
    for (word wd : rgame.w) l = Math.max(l, m.stringWidth(wd.v()));
    return l;
  }

  /** A text box: lines centred in the largest font that fits; said when clicked. */
  public class messmover2 extends mover {
    public messmover2 link;
    String[] lines;
    Color color = Color.black, box;
    Font f;
    int fw, fh;

    public messmover2(String[] lines, int w, int h) {
      this.lines = lines;
      this.w = w;
      this.h = h;
      // A click says all the lines joined by spaces.
      sayit = u.combineString(lines, " ");
    }

    public void paint(Graphics g, int x, int y, int w, int h) {
      if (box != null) {
        g.setColor(box);
        g.fillRoundRect(x, y, w, h, h / 4, h / 4);
      }
      // The fitted font is cached and found again only when the drawn size changes.
      if (f == null || fw != w || fh != h) {
        // Leaves margins by fitting into 15/16 of the width and 7/8 of the height.
        f = sizeFont(g, lines, w * 15 / 16, h * 7 / 8);
        fw = w;
        fh = h;
      }
      g.setFont(f);
      g.setColor(color);
      FontMetrics m = g.getFontMetrics();
      // Places the top of the block so that all lines together are centred vertically; the ascent
      // moves down to the first baseline.
      int ty = y + (h - m.getHeight() * lines.length) / 2 + m.getAscent();
      for (String s : lines) {
        g.drawString(s, x + (w - m.stringWidth(s)) / 2, ty);
        ty += m.getHeight();
      }
    }
  }

  /** A picture of the current word (bingo keeps one; no game here makes one). */
  public class showpicture extends mover {
  }

  /** the Exit button: ends the game when clicked */
  class exitmover extends mover {
    String s = runningGame.common("top.exit");
    Font f;
    int fw;

    exitmover() {
      // About a sixth of the panel's width by a tenth of its height.
      w = 2730;
      h = 1638;
      dontgrabmouse = keepMoving = true;
    }

    public void paint(Graphics g, int x, int y, int w, int h) {
      g.setColor(mouseOver ? Color.red : new Color(190, 0, 0));
      g.fillRoundRect(x, y, w, h, h / 3, h / 3);
      // The font is fitted again only when the drawn width changes.
      if (f == null || fw != w) {
        f = sizeFont(new String[] {s}, w * 3 / 4, h * 3 / 4);
        fw = w;
      }
      g.setFont(f);
      g.setColor(Color.white);
      FontMetrics m = g.getFontMetrics();
      g.drawString(s, x + (w - m.stringWidth(s)) / 2, y + (h - m.getHeight()) / 2 + m.getAscent());
    }

    public void mouseClicked(int x, int y) {
      windowclose();
    }
  }

  /** an Exit button at virtual height y, across the middle; the game is then complete */
  public mover exitbutton(int y) {
    // 8192 - 1365 centres the 2730-wide button across the panel.
    return exitbutton(8192 - 1365, y);
  }

  public mover exitbutton(int x, int y) {
    // Showing an exit button counts as finishing, so the record is not marked incomplete.
    completed = true;
    mover m = new exitmover();
    addMover(m, x, y);
    return m;
  }

  // ---------------- scoring ----------------

  /** adds d to the score of the side playing */
  public void gamescore(int d) {
    // Points go to the second side while the student or the turn is flipped.
    if (studentflipped || flipped) gametot2 += d;
    else gametot1 += d;
    showscores();
  }

  /** adds a fraction of a point; whole points join the score */
  public void gamescore(n f) {
    fracscore = n.add(fracscore, f);
    // Integer division truncates, so a running total of 5/4 moves 1 point to the score and keeps
    // 1/4, while -5/4 moves -1 and keeps -1/4.
    int whole = fracscore.v / fracscore.d;
    if (whole != 0) {
      fracscore = n.add(fracscore, new n(-whole, 1));
      gamescore(whole);
    }
  }

  public void adjustscores(short s1, short s2) {
    gametot1 = s1;
    gametot2 = s2;
    showscores();
  }

  /** adds s to the final result, in reward units */
  public void score(int s) {
    finalscore += s;
    scored = true;
  }

  public void error() {
    errortot++;
    errorView.setText(String.valueOf(errortot));
  }

  /** a mistake over item, which is kept in the record of play */
  public void error(String item) {
    error();
    // Each mistake's item is appended, so repeated mistakes are all kept.
    studentrecord.errorList = u.addString(studentrecord.errorList, item);
  }

  public void death(int d) {
    deathtot += d;
    bitesView.setText(String.valueOf(deathtot));
  }

  /** passes the turn to the other side when two sides are scored */
  public void flip() {
    // The turn passes only when a second score is shown; otherwise flip does nothing.
    if (gamescore2) flipped = !flipped;
  }

  public void cancelflip() {
    delayedflip = false;
  }

  /** the other side: the second player, or (against the computer) a nameless student for its score */
  public student getStudent2() {
    // Made on the first call and reused afterwards.
    if (otherplayer == null) otherplayer = new student("");
    return otherplayer;
  }

  // ---------------- fonts ----------------

  /** the largest font of f's family (a plain one when null) in which all lines fit w by h pixels */
  static Font fit(Font f, Graphics g, String[] lines, int w, int h) {
    // Only the family and style of f matter, because every size is derived from it; a 12-point
    // plain font of the default family serves when f is null.
    if (f == null) f = new Font(sharkStartFrame.defaultwordfontname(), Font.PLAIN, 12);
    // Binary search over point sizes 1 to h for the biggest size whose line height times the line
    // count fits h and whose every line fits w; mid rounds up, so lo always moves and the loop
    // ends.
    int lo = 1, hi = Math.max(2, h);
    while (lo < hi) {
      int mid = (lo + hi + 1) / 2;
      FontMetrics m = g.getFontMetrics(f.deriveFont((float) mid));
      boolean ok = m.getHeight() * lines.length <= h;
      for (String s : lines) if (m.stringWidth(s) > w) ok = false;
      if (ok) lo = mid;
      else hi = mid - 1;
    }
    // When nothing fits, size 1 is still returned.
    return f.deriveFont((float) lo);
  }

  /** f when s already fits w by h pixels, else the size of f's family that fits */
  static Font shrink(Font f, Graphics g, String s, int w, int h) {
    Font r = fit(f, g, new String[] {s}, w, h);
    // Keeps f unless it is bigger than the size that fits, so a small font is never enlarged.
    return f != null && f.getSize() <= r.getSize() ? f : r;
  }

  public static Font sizeFont(String[] lines, int w, int h) {
    return fit(null, measure, lines, w, h);
  }

  /** the same, measured on g; the font is set on g too, as its callers read g.getFontMetrics() */
  public static Font sizeFont(Graphics g, String[] lines, int w, int h) {
    Font f = fit(null, g, lines, w, h);
    g.setFont(f);
    return f;
  }

  /** the same, but never below min points */
  public static Font sizeFont(String[] lines, int w, int h, int min) {
    Font f = fit(null, measure, lines, w, h);
    // Raised to min points even when that size no longer fits.
    return f.getSize() < min ? f.deriveFont((float) min) : f;
  }

  public static Font sizeFont(Font f, Graphics g, String s, int w, int h) {
    return shrink(f, g, s, w, h);
  }

  /** fits s into w by h virtual units, no bigger than f; also sets metrics */
  public Font sizeFont(Font f, String s, int w, int h) {
    // Virtual width and height become pixels before fitting; 8192 on a 960-pixel panel, for
    // example, is 480 pixels.
    Font r = shrink(f, measure, s, w * screenwidth / 16384, h * screenheight / 16384);
    metrics = getFontMetrics(r);
    return r;
  }

  public static Font adjustFont(Font f, String s, int w, int h) {
    return shrink(f, measure, s, w, h);
  }

  public static Font adjustFont(Graphics g, Font f, String s, int w, int h) {
    return shrink(f, g, s, w, h);
  }

  public static void thickline(Graphics g, int x1, int y1, int x2, int y2, int t) {
    // Draws on a copy so the wide stroke does not stay set on g.
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setStroke(new BasicStroke(t, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g2.drawLine(x1, y1, x2, y2);
    g2.dispose();
  }

  // ---------------- ending ----------------

  /** ends the game after ms milliseconds */
  public void exit(int ms) {
    completed = true;
    // A one-shot timer, so the close runs once on the event thread after ms.
    Timer t = new Timer(ms, e -> windowclose());
    t.setRepeats(false);
    t.start();
  }

  /** the topic cannot be played: says so and closes */
  public void fatalerror(String msg) {
    fatal = true;
    u.okmess(rgame.title, msg != null ? msg : runningGame.common("top.cantplay"), sharkStartFrame.mainFrame);
    // dispose sets closed and fatal is already set, so runningGame stops before showing the window
    // and no reward starts.
    dispose();
  }

  /** closes the game window (from any thread) */
  public void windowclose() {
    // dispose must run on the event thread, so other threads queue it there.
    if (SwingUtilities.isEventDispatchThread()) dispose();
    else SwingUtilities.invokeLater(this::dispose);
  }

  public void terminate() {
    windowclose();
  }

  /**
   * The first call ends the play: the record of play is filled in, the window goes, and a game
   * that scored (and was not a reward, nor had its reward cancelled) starts a reward game.
   */
  public void dispose() {
    // closed tells the first call from later ones; only the first call fills the record and may
    // start a reward.
    boolean first = !closed;
    closed = true;
    if (first) {
      gamePanel.stop();
      if (helpPanel != null) helpPanel.stop();
      keypad.deactivate(this);
      studentrecord.dateoff = new Date();
      // Seconds from start to end, kept in a short.
      studentrecord.time = (short) ((studentrecord.dateoff.getTime() - studentrecord.date.getTime()) / 1000);
      studentrecord.speed = (byte) speed;
      studentrecord.score = (short) finalscore;
      // Play left without finishing is marked incomplete unless the game set clearexit.
      studentrecord.incomplete = !completed && !clearexit;
    }
    super.dispose();
    if (first) {
      // ended runs after the window has gone, so the game count and the current run are cleared
      // before any reward game starts.
      rgame.ended();
      // A reward starts only after a positive score, and never from a reward game, after a fatal
      // error, or when the reward was cancelled or refused.
      if (scored && finalscore > 0 && !cancelreward && !noreward && !isreward && !fatal) {
        sharkStartFrame.reward = finalscore;
        new reward_base(forcerewardflipped == 1);
      }
    }
  }
}
