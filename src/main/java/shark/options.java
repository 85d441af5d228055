/*
 * Resolves named options for the running game. option returns a flag and optionval a short number.
 * Both try the topic's gameoptionlist through topicvalue before the student's settings, and
 * optionval then falls back to the defaults table.
 */
package shark;

/**
 * Game options. A value is looked up in the current topic's gameoptionlist ("game,option=value"
 * for the game that is running), then in the student's options, then in the game's default:
 * false for flags, and for numbers the entry in defaults (values the games index with, 1-based),
 * else -1.
 */
public class options {
  static final String[] defaults = {"mahjong-sums=1", "threeormore_numtot=1", "threeormore_numberlen=2",
      "treasure_diff=1", "balance_repeat=1", "running_repeat=1", "maze-animaltot=2", "moneygrab_robber=1",
      "safe_upto=1", "sharks_type=1", "numbuild_upto=1"};

  /** The topic's value for this option of the running game, or null. */
  static String topicvalue(String name) {
    topic t = sharkStartFrame.currPlayTopic;
    if (t == null || t.gameoptionlist == null || runningGame.currGameRunner == null) return null;
    String p = runningGame.currGameRunner.gamename + "," + name;
    for (int i = 0; i < t.gameoptionlist.length; i++) {
      String s = t.gameoptionlist[i];
      // A bare "game,option" entry counts as set and reads as "1".
      if (s.equals(p)) return "1";
      // For example, "maze,maze-size=3" while the game named maze runs yields "3".
      if (s.startsWith(p + "=")) return s.substring(p.length() + 1).trim();
    }
    return null;
  }

  public static boolean option(String name) {
    String s = topicvalue(name);
    // Topic values "", "0", "false" and "n" mean off; anything else means on.
    if (s != null) return !(s.equals("") || s.equals("0") || s.equalsIgnoreCase("false") || s.equalsIgnoreCase("n"));
    return student.option(name);
  }

  public static short optionval(String name) {
    String s = topicvalue(name);
    if (s != null) {
      try {
        return Short.parseShort(s);
      } catch (NumberFormatException e) {
        // A non-numeric topic value is read as a flag, giving 1 or 0.
        return (short) (option(name) ? 1 : 0);
      }
    }
    short v = student.optionval(name);
    // A negative student value means unset. For example, "maze-animaltot" set nowhere gives 2.
    if (v >= 0) return v;
    for (int i = 0; i < defaults.length; i++)
      if (defaults[i].startsWith(name + "=")) return Short.parseShort(defaults[i].substring(name.length() + 1));
    return -1;
  }
}
