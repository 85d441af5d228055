/*
 * Starts and tracks one game run. The constructor finds the game's entry in the list read from
 * games.txt, builds the game's class by reflection, then centres, shows and starts its window;
 * ended() undoes the bookkeeping when that window goes. games() reads the list once and caches it
 * in list, keyed by [section] name in file order. gamelist, kinds, suits and gamesfor filter that
 * list against a topic's sum spec to choose the games that suit it. currGameRunner must be set
 * before the game is built, because the game's constructor reads it.
 */
package shark;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One run of a game on the current topic: builds the game named in the game list
 * (resource shark/games.txt), shows it, and answers its parameters and texts (getParm).
 * Its statics read the game list for the main window.
 */
public class runningGame {
  /** the run under way; null when no game runs */
  public static runningGame currGameRunner;
  /** limits on the sums made for the current game */
  public static boolean nozeros, noones, nomultzeros;
  /**
   * Section name to its key/value map, in file order; null until games() first reads the file.
   */
  static LinkedHashMap<String, Map<String, String>> list;

  public sharkGame game;          // null while the game's constructor runs
  public sum currsum;
  public word[] w;
  public String topicName;
  public String gamename;         // the game's class name, as topic gameoptionlist entries use
  public String title;            // the name the player sees
  public int options;             // word display flags
  public boolean isreward;
  /**
   * The key/value map of this game's section; getParm looks here before the shared texts.
   */
  Map<String, String> parms;

  /** gameName is a name from the list or a bare class name (reward_base uses class names) */
  public runningGame(String gameName, wordlist wl, String topicName, boolean isReward) {
    // Set first, because sharkGame's constructor reads currGameRunner to find its title, sum and
    // words.
    currGameRunner = this;
    nozeros = noones = nomultzeros = false;
    for (Map.Entry<String, Map<String, String>> e : games().entrySet())
      if (title == null && gameName.equals(e.getValue().get("class")) || e.getKey().equals(gameName)) title = e.getKey();
    parms = games().get(title);
    gamename = parms.get("class");
    currsum = wl.currsum;
    w = wl.words;
    this.topicName = topicName;
    isreward = isReward;
    if (isReward) {                            // the main window counts the games it starts
      sharkStartFrame.gametot++;
      if (sharkStartFrame.mainFrame != null) sharkStartFrame.mainFrame.playingGames = true;
    }
    try {
      Class<?> c;
      try {
        // Game classes are looked up in shark.games first, then in shark itself.
        c = Class.forName("shark.games." + gamename);
      } catch (ClassNotFoundException e) {
        c = Class.forName("shark." + gamename);
      }
      game = (sharkGame) c.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      // ended() clears currGameRunner before the failure goes up; an exception thrown inside the
      // game's constructor arrives wrapped, so its cause is rethrown instead.
      ended();
      throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
    }
    // A game that called fatalerror or dispose while being built has set closed, so it is not
    // packed or shown.
    if (game.closed) return;                  // it gave up in its constructor (fatalerror, dispose)
    game.pack();
    // Centred on the screen; the top edge is held at 0 when the window is taller than the screen.
    game.setLocation((sharkStartFrame.screenSize.width - game.getWidth()) / 2,
        Math.max(0, (sharkStartFrame.screenSize.height - game.getHeight()) / 2));
    game.setVisible(true);
    // The play clock starts only once the window is visible; start1 then begins the panel's run,
    // and focus moves to the panel so that key presses reach it.
    game.startplaytime = sharkGame.gtime();
    game.gamePanel.start1();
    game.gamePanel.requestFocusInWindow();
  }

  /** the game's parameter or text, else the text for all games, else null */
  public String getParm(String key) {
    // The game's own section comes first, then [all games]; a key missing from both gives null.
    String s = parms.get(key);
    return s != null ? s : common(key);
  }

  /** bookkeeping when the game's window has gone */
  void ended() {
    // Only this run clears the field, so a newer run started meanwhile keeps its place.
    if (currGameRunner == this) currGameRunner = null;
    sharkStartFrame.gametot--;
    // playingGames stays true while any counted game is still open.
    if (sharkStartFrame.mainFrame != null) sharkStartFrame.mainFrame.playingGames = sharkStartFrame.gametot > 0;
  }

  /** the game list: name, class and kinds of each game */
  public static String[][] gamelist() {
    ArrayList<String[]> l = new ArrayList<>();
    for (Map.Entry<String, Map<String, String>> e : games().entrySet())
      if (e.getValue().containsKey("class"))
        l.add(new String[] {e.getKey(), e.getValue().get("class"), e.getValue().get("kinds")});
    return l.toArray(new String[0][]);
  }

  /**
   * The kinds of the current topic (see games.txt): quiz, time, money, ratio, fraction (with
   * decimal when it has decimals, fractionsums when its items are sums, decimalsums when both),
   * sums or numbers.
   */
  public static String[] kinds(sum s) {
    topic t = sharkStartFrame.currPlayTopic;
    // A topic with quiz items is only ever a quiz, whatever its sum spec.
    if (t != null && t.quiz != null && t.quiz.length > 0) return new String[] {"quiz"};
    if (s == null) return new String[0];
    if (s.istime) return new String[] {"time"};
    if (s.isfraction) {
      if (s.iscurrency) return new String[] {"money"};
      if (s.isratio) return new String[] {"ratio"};
      // For example, a fraction topic with decimals and addition gives fraction, decimal,
      // fractionsums and decimalsums; with no operation it gives only the first one or two.
      String[] k = fractionspec.hasdecimals() ? new String[] {"fraction", "decimal"} : new String[] {"fraction"};
      if (!fractionspec.hasadd() && !fractionspec.hassub() && !fractionspec.hasmult() && !fractionspec.hasdiv()) return k;
      k = u.addString(k, "fractionsums");
      return fractionspec.hasdecimals() ? u.addString(k, "decimalsums") : k;
    }
    return new String[] {s.aresums() ? "sums" : "numbers"};
  }

  /** true if the named game suits a topic with sum spec s */
  public static boolean suits(String name, sum s) {
    // Spaces around the kinds text make each word match whole, so " sums " does not match inside
    // "fractionsums".
    String k = " " + games().get(name).get("kinds") + " ";
    // A !word in kinds bars the game from topics that use that feature; for fractions the
    // operations come from fractionspec rather than the sum. For example, kinds "sums !divide"
    // with s.gotdiv set returns false before any kind is compared.
    if (s != null && (s.negatives && k.contains(" !negative ") || s.remainder && k.contains(" !remainder ")
        || (s.isfraction ? fractionspec.hassub() : s.gotsub) && k.contains(" !subtract ")
        || (s.isfraction ? fractionspec.hasdiv() : s.gotdiv) && k.contains(" !divide "))) return false;
    // "any" suits every topic that no ! word has barred.
    if (k.contains(" any ")) return true;
    for (String t : kinds(s)) if (k.contains(" " + t + " ")) return true;
    return false;
  }

  /** the names of the games that suit a topic with sum spec s, in list order */
  public static String[] gamesfor(sum s) {
    ArrayList<String> l = new ArrayList<>();
    for (String[] g : gamelist()) if (suits(g[0], s)) l.add(g[0]);
    return l.toArray(new String[0]);
  }

  /** a text shared by all games ([all games] in games.txt) */
  static String common(String key) {
    return games().get("all games").get(key);
  }

  /** the label of a game option, with its choices after '|' ([options] in games.txt) */
  static String optionlabel(String name) {
    String s = games().get("options").get(name);
    return s != null ? s : name;
  }

  /**
   * Reads games.txt once, on first use, under the class lock so two threads cannot both fill list;
   * lines are trimmed, and blank ones and those starting with # are skipped.
   */
  static synchronized LinkedHashMap<String, Map<String, String>> games() {
    if (list == null) {
      list = new LinkedHashMap<>();
      try (BufferedReader r = new BufferedReader(new InputStreamReader(
          runningGame.class.getResourceAsStream("games.txt"), StandardCharsets.UTF_8))) {
        Map<String, String> g = null;
        for (String l; (l = r.readLine()) != null;) {
          l = l.trim();
          if (l.isEmpty() || l.startsWith("#")) continue;
          // A [name] line opens a new section with the brackets stripped; each key=value line
          // below it is split at its first '=', with both sides trimmed, into that section.
          if (l.startsWith("[")) list.put(l.substring(1, l.length() - 1), g = new HashMap<>());
          else {
            int i = l.indexOf('=');
            g.put(l.substring(0, i).trim(), l.substring(i + 1).trim());
          }
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return list;
  }
}
