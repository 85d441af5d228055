package shark;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * A topic: a name, the db holding its sum specs (type-12 records) and a tree of entries. A topic
 * whose root has no children uses the one spec stored under its own name; otherwise each child
 * names a spec (see wordlist.setup and sum.common).
 */
public class topic {
  /** The db of the shipped topics' specs, in the data folder. */
  public static final String DB = "publictopics";
  public String name, databaseName;
  public jnode root;
  public int[] extrasel;
  public boolean superlist, inorder, canbeinorder, nodemo;
  public topic[] supert;
  public int supernextsum;
  public String[] quiz, splitwords, gameoptionlist, headings;

  public topic(String name, String databaseName) {
    this.name = name;
    this.databaseName = databaseName;
    root = new jnode(name);
  }

  public boolean canextend() {
    return false;
  }

  public word[] getWords(String[] pos, boolean extended) {
    return getWords(pos, root, null);
  }

  /** The entries under a node, one word per child. */
  public word[] getWords(String[] pos, jnode node, String[] heads) {
    word[] w = new word[node.getChildCount()];
    for (int i = 0; i < w.length; i++) w[i] = new word(((jnode) node.getChildAt(i)).get(), databaseName);
    return w;
  }

  public word[] getAllWords(boolean extended) {
    return getWords(null, extended);
  }

  public word[] getBadWords() {
    return new word[0];
  }

  public word[] getAllWordsBoth() {
    return getWords(null, false);
  }

  public word[] getHeadedWords2(String[] patterns) {
    return new word[0];
  }

  /** Position of the type marker '@' (an entry, not a subtopic), or -1. */
  public static int getTypePos(String s) {
    return s.indexOf('@');
  }

  /** The words that are real entries (not bad, not patterns). */
  public static word[] onlywords(word[] w) {
    word[] r = new word[0];
    for (int i = 0; i < w.length; i++)
      if (!w[i].bad && w[i].value.indexOf('*') < 0 && w[i].value.indexOf('{') < 0) r = u.addWords(r, w[i]);
    return r;
  }

  /** Fields every shipped sum spec starts from (the defaults of sum). */
  static final String[] SUMDEFAULTS = {"formula=a + b = c", "counts=10", "rangeto=10", "numberlist=1;2;3",
      "numberto=10", "numberinc=1", "numberformula=0", "numberincformula=1", "numbertotformula=10",
      "contiguous=true", "crossboundary=", "askfor=false;false;false;false;true"};

  /**
   * Reads the shipped topics (resource topics.txt, format described at its top) and writes each
   * topic's spec as a type-12 record under the topic's name in DB, unless one is stored already
   * (an edited spec is kept). Called once at start; the result is the topic list of the window.
   */
  public static topic[] loadshipped() {
    topic[] list = new topic[0];
    topic t = null;
    Object spec = null;
    try (BufferedReader r = new BufferedReader(
        new InputStreamReader(topic.class.getResourceAsStream("topics.txt"), StandardCharsets.UTF_8))) {
      for (String line; (line = r.readLine()) != null;) {
        line = line.trim();
        if (line.length() == 0 || line.startsWith("#")) continue;
        if (line.startsWith("[") && line.endsWith("]")) {
          store(t, spec);
          list = java.util.Arrays.copyOf(list, list.length + 1);
          list[list.length - 1] = t = new topic(line.substring(1, line.length() - 1).trim(), DB);
          spec = null;
          continue;
        }
        int eq = line.indexOf('=');
        String k = line.substring(0, eq).trim(), v = line.substring(eq + 1).trim();
        if (k.equals("spec")) {
          if (v.equals("fraction")) spec = new fractionspec.dd();
          else if (v.equals("time")) spec = new timespec.dd();
          else {
            spec = new sum.savesum();
            for (int i = 0; i < SUMDEFAULTS.length; i++) {
              int e = SUMDEFAULTS[i].indexOf('=');
              setfield(spec, SUMDEFAULTS[i].substring(0, e), SUMDEFAULTS[i].substring(e + 1));
            }
          }
        } else if (k.equals("quiz")) t.quiz = u.addString(t.quiz, v);
        else if (k.equals("gameoption")) t.gameoptionlist = u.addString(t.gameoptionlist, v);
        else if (k.equals("inorder")) t.inorder = v.equals("true");
        else if (k.equals("canbeinorder")) t.canbeinorder = v.equals("true");
        else if (k.equals("nodemo")) t.nodemo = v.equals("true");
        else setfield(spec, k, v);
      }
    } catch (Exception e) {
      throw new RuntimeException("topics.txt: " + e, e);
    }
    store(t, spec);
    return list;
  }

  static void store(topic t, Object spec) {
    if (t != null && spec != null && db.query(t.databaseName, t.name, (byte) 12) < 0)
      db.update(t.databaseName, t.name, spec, (byte) 12);
  }

  /**
   * Sets a field of a spec from its text. Arrays are ';'-separated. Extras: "v.x=from..to" or
   * "v.x=n;n;n" sets the range or value list of formula letter x (sum specs); "bases=n;n" sets
   * okbase and okbase2 of a fraction spec from base values; a fraction spec's units may be given
   * as unit texts of fractionspec.units.
   */
  static void setfield(Object o, String k, String v) throws Exception {
    String[] p = v.length() == 0 ? new String[0] : v.split(";", -1);
    if (o instanceof sum.savesum && k.startsWith("v.")) {
      sum.savesum ss = (sum.savesum) o;
      int letter = k.charAt(2) - 'a';
      if (ss.v == null) ss.v = new sum.varc[0];
      if (ss.v.length <= letter) ss.v = java.util.Arrays.copyOf(ss.v, letter + 1);
      sum.varc c = ss.v[letter] = new sum.varc();
      int dots = v.indexOf("..");
      if (dots > 0) {
        c.vtype = sum.VRANGE;
        c.vfrom = Integer.parseInt(v.substring(0, dots));
        c.vto = Integer.parseInt(v.substring(dots + 2));
      } else {
        c.vtype = sum.VLIST;
        c.values = ints(p);
      }
      return;
    }
    if (o instanceof fractionspec.dd && k.equals("bases")) {
      fractionspec.dd d = (fractionspec.dd) o;
      int[] b = ints(p);
      for (int i = 0; i < d.okbase.length; i++) d.okbase[i] = i < fractionspec.bases.length && u.inlist(b, fractionspec.bases[i]);
      for (int i = 0; i < d.okbase2.length; i++) d.okbase2[i] = i < fractionspec.bases.length && u.inlist(b, fractionspec.bases[i]);
      return;
    }
    if (o instanceof fractionspec.dd && k.equals("units")) {
      for (int i = 0; i < p.length; i++)
        if (!p[i].matches("-?[0-9]+")) {
          int pos = u.findString(fractionspec.units, p[i]);
          if (pos < 0) throw new IllegalArgumentException("no unit " + p[i]);
          p[i] = String.valueOf(pos);
        }
    }
    Field f = o.getClass().getDeclaredField(k);
    f.setAccessible(true);
    Class<?> c = f.getType();
    if (c == int.class) f.setInt(o, Integer.parseInt(v));
    else if (c == byte.class) f.setByte(o, Byte.parseByte(v));
    else if (c == boolean.class) f.setBoolean(o, v.equals("true"));
    else if (c == String.class) f.set(o, v);
    else if (c == String[].class) f.set(o, p);
    else if (c == int[].class) f.set(o, ints(p));
    else if (c == byte[].class) {
      byte[] b = new byte[p.length];
      for (int i = 0; i < b.length; i++) b[i] = Byte.parseByte(p[i].trim());
      f.set(o, b);
    } else if (c == boolean[].class) {
      boolean[] b = new boolean[p.length];
      for (int i = 0; i < b.length; i++) b[i] = p[i].trim().equals("true");
      f.set(o, b);
    } else throw new IllegalArgumentException("field " + k);
  }

  static int[] ints(String[] p) {
    int[] a = new int[p.length];
    for (int i = 0; i < a.length; i++) a[i] = Integer.parseInt(p[i].trim());
    return a;
  }
}
