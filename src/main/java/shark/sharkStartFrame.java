/*
 * Starts the program and builds its main window. main fills the shared static state (data folder,
 * input modes, screen size, fonts, the student, the shipped topics) and only then creates the
 * frame on the Swing event thread, because the constructor reads that state. The window runs from
 * left to right: the game panel, the topic list above the sums list and tool panel, and the games.
 * Picking a topic runs choosetopic, which rebuilds the sums and tool panel and then the games
 * through setupGametree and switchdisplay. A game button or a double-clicked tree leaf calls
 * startgame.
 */
package shark;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The main window and the program's start: choose a topic, see its sums, choose a game.
 * The data folder is the system property shark.data (default: .shark in the home folder).
 */
public class sharkStartFrame extends JFrame {
  /**
   * Set by the constructor itself, so it already points at this frame while the constructor's own
   * setup and listeners run.
   */
  public static sharkStartFrame mainFrame;
  public static Dimension screenSize, screendim;
  public static Rectangle originalbounds;
  public static Toolkit t;
  public static Image sharkicon;
  /**
   * publicPathplus is the data folder with a separator on the end, set in main; getPrimarySoundDb
   * appends a library name to it, so it must be set before any sound lookup.
   */
  public static String separator = File.separator, publicPathplus, optionsdb = "options",
      publicSoundLib = "publicsound";
  public static student[] studentList;
  /**
   * currStudent indexes studentList, which loadstudent fills with one student, so only 0 is valid;
   * gametot counts startgame calls.
   */
  public static int currStudent, switchOptions, reward, gametot;
  /**
   * Null until a topic is chosen; settopics and setupgames test for that.
   */
  public static topic currPlayTopic;
  /**
   * topics runs parallel to the rows of topiclist: the shipped topics first, then the student's
   * own lists, rebuilt by settopics while shipped stays as loaded.
   */
  public static topic[] topics, shipped;
  public static Font wordfont, treefont;
  public static int MAXFONTPOINTS_3 = 72;
  public static Color defaultbg = new Color(200, 220, 255), subtopiccolor = new Color(230, 230, 200),
      fastmodecolor = new Color(255, 220, 220), teachbgcolor = new Color(255, 255, 220);
  public static Cursor nullcursor;
  public static boolean wanthelp, wantplayprogram;
  public static String[] okrewards = {"catchcups", "juggler", "golf", "mole"},
      okrewards_flip = {"catchcups", "juggler", "golf", "mole"};

  public wordlist wordTree;
  public JScrollPane scroller;
  public runMovers gamePanel;
  public JPanel bevelPanel1 = new JPanel(new BorderLayout());
  public fractionspec.frextra savefr;
  public demoopt savedemoopt;
  /**
   * gameicons picks buttons (true) or a tree (false) in switchdisplay.
   */
  public boolean gameicons = true, playingGames;
  public Object usingsuperlist;
  JList topiclist;
  JPanel gamesPanel = new JPanel(new BorderLayout()), orderholder = new JPanel(new BorderLayout());
  /**
   * Starts empty, so the games panel shows nothing until setupGametree fills it.
   */
  String[] gamesshown = new String[0];
  Container content;                            // the window's panels, put back by setupgames

  public static String defaultwordfontname() {
    return "SansSerif";
  }

  /**
   * The library's path in the data folder: publicPathplus followed directly by lib, for example
   * the data folder plus publicsound for publicSoundLib.
   */
  public static String getPrimarySoundDb(String lib) {
    return publicPathplus + lib;
  }

  /** switch access and the on-screen keypad, from the system properties shark.switch and shark.keypad */
  public static void modes() {
    // Integer.getInteger gives 0 when the property is missing or not a number; keypadname is null
    // when shark.keypad is unset.
    switchOptions = Integer.getInteger("shark.switch", 0);
    keypad.keypadname = System.getProperty("shark.keypad");
  }

  /** the saved student, and the sum picture's speed that the student saved */
  public static void loadstudent() {
    // Only one student is ever loaded, so every lookup by currStudent uses this one.
    studentList = new student[] {student.load("student")};
    // A negative saved value becomes 0.
    wordlist.demo_speed = Math.max(0, student.optionint("demospeed"));
  }

  public static void main(String[] args) {
    // mkdirs also creates any missing parent folders; when the folder already exists nothing
    // changes.
    String data = System.getProperty("shark.data", System.getProperty("user.home") + separator + ".shark");
    new File(data).mkdirs();
    publicPathplus = data + separator;
    modes();
    t = Toolkit.getDefaultToolkit();
    screenSize = screendim = t.getScreenSize();
    // the whole screen, which the sum picture's margins are measured on (wordlist.setbounds)
    originalbounds = new Rectangle(0, 0, screenSize.width, screenSize.height);
    // A blank 16x16 image.
    sharkicon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
    // The image is fully transparent (ARGB, all pixels zero alpha), so this cursor shows nothing
    // where it is set.
    nullcursor = t.createCustomCursor(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), new Point(0, 0),
        "none");
    wordfont = new Font(defaultwordfontname(), Font.PLAIN, 24);
    treefont = new Font(defaultwordfontname(), Font.PLAIN, 14);
    shark_2.numbershark = true;
    loadstudent();
    // Both names hold the same array at first; settopics later points topics at a longer copy and
    // leaves shipped alone.
    topics = shipped = topic.loadshipped();
    // The default format holds a single default sum; once a type-14 record exists, later starts
    // skip this step.
    if (db.list(pageofsums.publicformats, (byte) 14).length == 0) {   // the worksheet layout shipped
      pageofsums.format f = new pageofsums.format();
      f.sums = new pageofsums.format.sumclass[] {new pageofsums.format.sumclass()};
      db.update(pageofsums.publicformats, u.gettext("pagesums_", "standard"), f, (byte) 14);
    }
    fractionspec.currency = localcurrency.get();
    demoopt.setdemo();
    // All the static state above is ready before the frame is built on the event thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        mainFrame = new sharkStartFrame();
        mainFrame.setVisible(true);
      }
    });
  }

  sharkStartFrame() {
    super(u.gettext("", "title"));
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    setBounds(originalbounds);
    mainFrame = this;
    wordTree = new wordlist();
    scroller = new JScrollPane(wordTree);
    topiclist = new JList();
    topiclist.setFont(treefont);
    topiclist.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // getValueIsAdjusting drops the in-between events of a drag, index -1 occurs when
        // setListData clears the selection, and the identity test stops settopics' reselection of
        // the current topic from rebuilding it.
        if (!e.getValueIsAdjusting() && topiclist.getSelectedIndex() >= 0
            && topics[topiclist.getSelectedIndex()] != currPlayTopic) choosetopic(topics[topiclist.getSelectedIndex()]);
      }
    });
    // Left to right: the game panel, where a sum picture shows (wordlist.setbounds puts it from
    // runMovers.leftx to the sums list); the topics above the sums list and tool panel; the games.
    gamePanel = new runMovers();
    gamePanel.setBackground(defaultbg);
    JPanel gameholder = new JPanel(new BorderLayout());   // keeps its place while the picture hides gamePanel
    // About 7/20 of the screen width; on a screen 1280 wide, 448 pixels. The games take 27/100
    // (345 pixels) and the middle gets the rest.
    gameholder.setPreferredSize(new Dimension(originalbounds.width * 7 / 20, 0));
    gameholder.setBackground(defaultbg);
    gameholder.add(gamePanel, BorderLayout.CENTER);
    getContentPane().add(gameholder, BorderLayout.WEST);
    bevelPanel1.add(scroller, BorderLayout.CENTER);
    bevelPanel1.add(orderholder, BorderLayout.SOUTH);
    JScrollPane ts = new JScrollPane(topiclist);
    ts.setPreferredSize(new Dimension(0, originalbounds.height / 3));   // short enough a sums list for its width
    JPanel middle = new JPanel(new BorderLayout());
    middle.add(ts, BorderLayout.NORTH);
    middle.add(bevelPanel1, BorderLayout.CENTER);
    getContentPane().add(middle, BorderLayout.CENTER);
    gamesPanel.setPreferredSize(new Dimension(originalbounds.width * 27 / 100, 0));
    getContentPane().add(gamesPanel, BorderLayout.EAST);
    JMenuBar mb = new JMenuBar();
    JMenu m = new JMenu(u.gettext("menu", "topic"));
    m.add(menuitem("editsums", e -> {
      if (wordTree.currsum == null) return;
      // Windows are listed before editsum1 so that only windows opened during that call are given
      // the reload listener.
      java.util.List<Window> before = java.util.Arrays.asList(Window.getWindows());
      wordTree.currsum.editsum1();
      for (Window w : Window.getWindows())        // the editor saves on closing: show the new sums
        if (!before.contains(w)) w.addWindowListener(new WindowAdapter() {
          public void windowClosed(WindowEvent we) {
            choosetopic(currPlayTopic);
          }
        });
    }));
    m.add(menuitem("sumoptions", e -> {
      if (wordTree.currsum != null) wordTree.getdemooptionframe(null).setVisible(true);
    }));
    m.add(menuitem("ownlists", e -> {          // the editor asks for the whole width; its Exit calls setupgames
      // The whole content pane is swapped; the panels saved in content let setupgames put them
      // back.
      setContentPane(new wordlist.easyword());
      validate();
    }));
    JMenuItem find = menuitem("find", e -> new findword(null));
    find.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
    m.add(find);
    mb.add(m);
    setJMenuBar(mb);
    // Saved after every panel has been added.
    content = getContentPane();
    // Runs last because it needs topiclist, and it selects nothing at the start since
    // currPlayTopic is null.
    settopics();
  }

  JMenuItem menuitem(String key, ActionListener a) {
    JMenuItem mi = new JMenuItem(u.gettext("menu", key));
    mi.addActionListener(a);
    return mi;
  }

  /** The topic list: the shipped topics, then the student's own word lists (type-1 records). */
  void settopics() {
    // The student's name is also the db holding their own lists.
    String own = studentList[currStudent].name;
    String[] l = db.list(own, (byte) 1);
    // copyOf keeps the shipped topics first and pads with nulls, which the loop fills; for
    // example, 5 shipped topics and 2 own lists give indexes 5 and 6 to fill.
    topic[] all = java.util.Arrays.copyOf(shipped, shipped.length + l.length);
    for (int i = 0; i < l.length; i++) {
      // The first name becomes the topic's name and the rest become children of its root.
      String[] names = ((saveTree1) db.find(own, l[i], (byte) 1)).curr.names;
      topic t = all[shipped.length + i] = new topic(names[0], topic.DB);
      for (int j = 1; j < names.length; j++) t.root.add(new jnode(names[j]));
    }
    topics = all;
    String[] names = new String[topics.length];
    for (int i = 0; i < names.length; i++) names[i] = topics[i].name;
    topiclist.setListData(names);
    // setSelectedValue picks the first row with an equal name. Own-list topics are new objects on
    // every call, so reselecting one makes the listener call choosetopic with the new object.
    if (currPlayTopic != null) topiclist.setSelectedValue(currPlayTopic.name, true);
  }

  /** Chooses a topic: shows its sums, its tool panel and the games that suit it. */
  public void choosetopic(topic tp) {
    currPlayTopic = tp;
    wordTree.font = null;                       // sized anew for this topic's sums
    wordTree.setup(currPlayTopic, null);
    orderholder.removeAll();
    savefr = null;                              // the tool panel offers its vary-sum button to fractions once these exist
    savedemoopt = null;
    // The fraction tool panel appears only when the current sum is a fraction; otherwise savefr
    // and savedemoopt stay null.
    if (wordTree.currsum != null && wordTree.currsum.isfraction) {
      JPanel p = new JPanel(new GridLayout(2, 1));
      p.add(savefr = new fractionspec.frextra(false));
      p.add(savedemoopt = new demoopt());
      orderholder.add(p, BorderLayout.NORTH);
    }
    orderholder.add(wordTree.getorderPanel(true), BorderLayout.CENTER);
    // The games are chosen from the sums that wordTree.setup has just loaded, so this comes after
    // it.
    setupGametree();
    validate();
    repaint();
  }

  public void setupgames() {
    // True only after the own-lists editor has replaced the panels.
    if (getContentPane() != content) {
      setContentPane(content);
      validate();
      repaint();
    }
    settopics();
    if (currPlayTopic != null) setupGametree();   // no games before a topic is chosen, as at the start
  }

  public void setupGametree() {
    setupGametree(false);
  }

  /** Lists the games that suit the current topic's sums, as icons or as a tree. */
  public void setupGametree(boolean b) {
    // The choice follows wordTree's current sum, so the sums list must be set up first.
    gamesshown = runningGame.gamesfor(wordTree.currsum);
    switchdisplay();
  }

  public void refreshgames() {
    setupGametree();
  }

  public void switchdisplay() {
    // The panel is rebuilt from scratch each time, so switching modes needs only gameicons changed
    // and a call here.
    gamesPanel.removeAll();
    if (gameicons) {
      // Zero rows lets the grid grow as needed in two columns; for example, 5 games take 3 rows.
      JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
      for (int i = 0; i < gamesshown.length; i++) {
        // A final copy per button, so each listener starts its own game.
        final String g = gamesshown[i];
        JButton b = new JButton(g);
        b.setMargin(new Insets(2, 4, 2, 4));   // each whole name in two columns of 27/100 of 1280
        b.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            startgame(g);
          }
        });
        p.add(b);
      }
      gamesPanel.add(new JScrollPane(p), BorderLayout.CENTER);
    } else {
      DefaultMutableTreeNode root = new DefaultMutableTreeNode(u.gettext("menu", "games"));
      for (int i = 0; i < gamesshown.length; i++) root.add(new DefaultMutableTreeNode(gamesshown[i]));
      final JTree tree = new JTree(root);
      tree.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          // Only a double click on a leaf starts a game; a click on a folder node does nothing.
          if (e.getClickCount() == 2 && tree.getSelectionPath() != null
              && ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).isLeaf())
            startgame(tree.getSelectionPath().getLastPathComponent().toString());
        }
      });
      gamesPanel.add(new JScrollPane(tree), BorderLayout.CENTER);
    }
    gamesPanel.validate();
    gamesPanel.repaint();
  }

  /** Starts a game on the current topic. */
  public void startgame(String name) {
    // The runningGame gets the sums list and the topic's name; no reference to it is kept here.
    gametot++;
    playingGames = true;
    new runningGame(name, wordTree, currPlayTopic.name, false);
  }
}
