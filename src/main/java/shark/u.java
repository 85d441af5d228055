/*
 * Holds the program's shared helpers as static methods with no instance state except one Random,
 * the lazily read text map and the set of warned keys. The array helpers always return a new array
 * (or the same one when nothing changes) and treat a null array as empty, so callers write a =
 * u.addString(a, s). Text for buttons, labels and message boxes comes from the text resource
 * through gettext and keytext, keyed by section and key. Colour, font and drawing helpers paint
 * directly onto a caller's Graphics, and the small Swing classes at the end are meant to be
 * subclassed or used as they are.
 */
package shark;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JWindow;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Shared helpers: random choices, array and number rules, text formatting, the text resource
 * (shark/text.txt, read by gettext), colours, drawing and small Swing helpers.
 */
public class u {
  /**
   * One unseeded Random serves every random helper, so each run gives different choices.
   */
  static final Random r = new Random();

  // ---------------- constants ----------------
  public static final int[] tenpower = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};
  /**
   * These separators are not final and are read at each call, so changing comma or decimal changes
   * what numberwithcommas and addcommas produce from then on.
   */
  public static char decimal = '.', commac = ',', mult = '\u00d7', div = '\u00f7';
  public static String decimals = ".", comma = ",", mults = "\u00d7", divs = "\u00f7";
  /** + - x / in op-number order (0 add, 1 subtract, 2 multiply, 3 divide) */
  public static String ops4 = "+-" + mult + div;
  /** the operators of a formula: ops4 and '=' */
  public static String ops = ops4 + "=";
  public static String divide = "divided by", plus = "plus", and = "and", totalnum = "Total: ";
  public static boolean rightop, reverseTU, switchmult;
  public static Color brown = new Color(139, 90, 43);
  /** placeholder that edit() and gettext(section,key,insert) fill */
  public static final char MARK = '@';

  // ---------------- random numbers and selections ----------------
  public static int rand(int n) {return n > 0 ? r.nextInt(n) : 0;}   // an empty range gives 0: formalsums and jump ask for one
  /**
   * Unlike rand(int), there is no guard here: n must be positive or nextInt throws.
   */
  public static short rand(short n) {return (short)r.nextInt(n);}
  /**
   * A uniform double from 0 up to, but not including, x.
   */
  public static double rand(double x) {return r.nextDouble() * x;}
  /** a value in 0..n-1 that is not in exclude */
  public static int rand(int n, int[] exclude) {
    int v;
    // Retries until a value outside exclude comes up, so exclude must leave at least one of 0..n-1
    // free or the loop never ends.
    do v = r.nextInt(n); while (inlist(exclude, v));
    return v;
  }
  /** 0..n-1, low values more likely */
  public static int biasrand(int n) {return n > 0 ? Math.min(r.nextInt(n), r.nextInt(n)) : 0;}
  /** 0..n-1, high values more likely */
  public static int biashighrand(int n) {return Math.max(r.nextInt(n), r.nextInt(n));}

  /** count distinct values of 0..n-1, in ascending order */
  public static int[] select(int n, int count) {return select(0, n, count);}
  /**
   * The short form widens to int, selects, and narrows each value back.
   */
  public static short[] select(short n, short count) {
    int[] a = select(0, n, count);
    short[] s = new short[a.length];
    for (int i = 0; i < a.length; i++) s[i] = (short)a[i];
    return s;
  }
  /** count distinct values of from..to-1, in ascending order */
  public static int[] select(int from, int to, int count) {
    // Math.max turns a reversed range into an empty one; shuffling then keeping the first count
    // values gives a random subset, sorted afterwards. select(5, 10, 3) might give {5, 7, 9}; a
    // count above the range size returns every value.
    int[] all = new int[Math.max(0, to - from)];
    for (int i = 0; i < all.length; i++) all[i] = from + i;
    shuffle(all);
    int[] a = Arrays.copyOf(all, Math.min(count, all.length));
    Arrays.sort(a);
    return a;
  }

  // shuffle: in place, returning the same array
  public static int[] shuffle(int[] a) {
    // Fisher-Yates: each slot swaps with a random slot at or below it, so every order is equally
    // likely.
    for (int i = a.length - 1; i > 0; i--) {int j = r.nextInt(i + 1), t = a[i]; a[i] = a[j]; a[j] = t;}
    return a;
  }
  public static short[] shuffle(short[] a) {return shuffle(a, 0, a.length);}
  /** shuffles a[from..to-1] only */
  public static short[] shuffle(short[] a, int from, int to) {
    // j = from + nextInt(i - from + 1) keeps every swap inside from..i, so slots outside
    // from..to-1 are untouched.
    for (int i = to - 1; i > from; i--) {int j = from + r.nextInt(i - from + 1); short t = a[i]; a[i] = a[j]; a[j] = t;}
    return a;
  }
  public static byte[] shuffle(byte[] a) {
    for (int i = a.length - 1; i > 0; i--) {int j = r.nextInt(i + 1); byte t = a[i]; a[i] = a[j]; a[j] = t;}
    return a;
  }
  public static char[] shuffle(char[] a) {
    for (int i = a.length - 1; i > 0; i--) {int j = r.nextInt(i + 1); char t = a[i]; a[i] = a[j]; a[j] = t;}
    return a;
  }
  public static <T> T[] shuffle(T[] a) {
    for (int i = a.length - 1; i > 0; i--) {int j = r.nextInt(i + 1); T t = a[i]; a[i] = a[j]; a[j] = t;}
    return a;
  }

  // ---------------- arrays (new arrays; a null array counts as empty) ----------------
  public static int[] addint(int[] a, int v) {return addint(a, v, a == null ? 0 : a.length);}
  /**
   * A null b returns a itself, not a copy.
   */
  public static int[] addint(int[] a, int[] b) {
    if (a == null) a = new int[0];
    if (b == null) return a;
    int[] c = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }
  /** inserts v at index pos */
  public static int[] addint(int[] a, int v, int pos) {
    if (a == null) a = new int[0];
    int[] c = new int[a.length + 1];
    // pos must be between 0 and a.length; arraycopy throws outside that range. Elements from pos
    // onwards move one place right.
    System.arraycopy(a, 0, c, 0, pos);
    c[pos] = v;
    System.arraycopy(a, pos, c, pos + 1, a.length - pos);
    return c;
  }
  /**
   * The n forms go through the generic insert and concat with n.class, so the result is a real
   * n[].
   */
  public static n[] addn(n[] a, n v) {return insert(a, v, a == null ? 0 : a.length, n.class);}
  public static n[] addn(n[] a, n[] b) {return concat(a, b, n.class);}
  public static n[] addn(n[] a, n v, int pos) {return insert(a, v, pos, n.class);}
  /** adds v in ascending value order after slot 0, unless an equal value is already there */
  public static n[] insertn(n[] a, n v) {
    // Slot 0 is skipped, so v never goes before it. The scan returns a unchanged at the first
    // equal entry, else inserts before the first entry for which n.g(entry, v) holds, else at the
    // end; a must not be null.
    int pos = a.length;
    for (int i = 1; i < a.length; i++) {
      if (a[i].equals(v)) return a;
      if (n.g(a[i], v)) {pos = i; break;}
    }
    return insert(a, v, pos, n.class);
  }
  public static String[] addString(String[] a, String s) {return insert(a, s, a == null ? 0 : a.length, String.class);}
  public static String[] addString(String[] a, String[] b) {return concat(a, b, String.class);}
  /** inserts s at index pos (0 = front) */
  public static String[] addString(String[] a, String s, int pos) {return insert(a, s, pos, String.class);}
  /** adds s, unless it is there already, keeping the array in alphabetical order */
  public static String[] addStringSort(String[] a, String s) {
    // The insertion point is found ignoring case, but the duplicate check uses equals, so "Cat" is
    // still added when "cat" is present.
    int pos = 0;
    if (a == null) a = new String[0];
    while (pos < a.length && a[pos].compareToIgnoreCase(s) < 0) pos++;
    if (Arrays.asList(a).contains(s)) return a;
    return addString(a, s, pos);
  }
  public static char[] addchar(char[] a, char c) {
    // A null array gives a one-character array.
    if (a == null) return new char[] {c};
    char[] b = Arrays.copyOf(a, a.length + 1);
    b[a.length] = c;
    return b;
  }
  public static word[] addWords(word[] a, word[] b) {return concat(a, b, word.class);}
  public static word[] addWords(word[] a, word w) {return insert(a, w, a == null ? 0 : a.length, word.class);}
  public static mover[] addmover(mover[] a, mover m) {return insert(a, m, a == null ? 0 : a.length, mover.class);}

  @SuppressWarnings("unchecked")
  static <T> T[] insert(T[] a, T v, int pos, Class<T> cl) {
    // Array.newInstance makes an array of cl itself, so callers get String[] or word[] and not
    // Object[]; the cast is unchecked, hence the annotation.
    if (a == null) a = (T[])java.lang.reflect.Array.newInstance(cl, 0);
    T[] c = (T[])java.lang.reflect.Array.newInstance(cl, a.length + 1);
    System.arraycopy(a, 0, c, 0, pos);
    c[pos] = v;
    System.arraycopy(a, pos, c, pos + 1, a.length - pos);
    return c;
  }
  @SuppressWarnings("unchecked")
  static <T> T[] concat(T[] a, T[] b, Class<T> cl) {
    if (a == null) a = (T[])java.lang.reflect.Array.newInstance(cl, 0);
    // With a null b the result is a itself, or a fresh empty array when a was null too.
    if (b == null) return a;
    T[] c = (T[])java.lang.reflect.Array.newInstance(cl, a.length + b.length);
    System.arraycopy(a, 0, c, 0, a.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }
  @SuppressWarnings("unchecked")
  static <T> T[] remove(T[] a, int index, Class<T> cl) {
    // index must be a valid slot of a non-null a; the result is one shorter, with later elements
    // moved one place left.
    T[] c = (T[])java.lang.reflect.Array.newInstance(cl, a.length - 1);
    System.arraycopy(a, 0, c, 0, index);
    System.arraycopy(a, index + 1, c, index, a.length - index - 1);
    return c;
  }

  /** without the element at index */
  public static int[] removeint(int[] a, int index) {
    int[] c = new int[a.length - 1];
    System.arraycopy(a, 0, c, 0, index);
    System.arraycopy(a, index + 1, c, index, a.length - index - 1);
    return c;
  }
  public static n[] removen(n[] a, int index) {return remove(a, index, n.class);}
  public static String[] removeString(String[] a, int index) {return remove(a, index, String.class);}
  /** without the first entry equal to s */
  public static String[] removeString(String[] a, String s) {
    // Only the first match is removed; with no match the same array comes back.
    int i = findString(a, s);
    return i < 0 ? a : removeString(a, i);
  }
  public static onesum[] removeOneSum(onesum[] a, int index) {return remove(a, index, onesum.class);}

  public static boolean inlist(int[] a, int v) {return inlistpos(a, v) >= 0;}
  public static boolean inlist(n[] a, n v) {return inlistpos(a, v) >= 0;}
  public static boolean inlist(char[] a, char c) {
    if (a != null) for (char x : a) if (x == c) return true;
    return false;
  }
  /** index of v in a, or -1 */
  public static int inlistpos(int[] a, int v) {
    if (a != null) for (int i = 0; i < a.length; i++) if (a[i] == v) return i;
    return -1;
  }
  /** index of the first value equal to v (1/2 equals 2/4), or -1 */
  public static int inlistpos(n[] a, n v) {
    // Null slots are skipped, and equality is by equals, not identity.
    if (a != null) for (int i = 0; i < a.length; i++) if (a[i] != null && a[i].equals(v)) return i;
    return -1;
  }
  /** index of s in a, or -1 */
  public static int findString(String[] a, String s) {
    if (a != null) for (int i = 0; i < a.length; i++) if (a[i] != null && a[i].equals(s)) return i;
    return -1;
  }
  /**
   * max and min read a[0] first, so the array must not be empty.
   */
  public static int max(int[] a) {int m = a[0]; for (int v : a) m = Math.max(m, v); return m;}
  public static int min(int[] a) {int m = a[0]; for (int v : a) m = Math.min(m, v); return m;}
  /** how many values are above limit */
  public static int over(int[] a, int limit) {int c = 0; for (int v : a) if (v > limit) c++; return c;}
  /** a copy sorted from high to low */
  public static int[] hi_low(int[] a) {
    // The input is cloned, so it is never reordered; the sorted copy is reversed in place: {3, 1,
    // 2} gives {3, 2, 1}.
    int[] b = a.clone();
    Arrays.sort(b);
    for (int i = 0; i < b.length / 2; i++) {int t = b[i]; b[i] = b[b.length - 1 - i]; b[b.length - 1 - i] = t;}
    return b;
  }
  /** the indexes of a in ascending order of value: order[0] is the index of the smallest */
  public static short[] getorder(int[] a) {
    // Indexes are boxed because Arrays.sort takes a comparator only for objects; that sort is
    // stable, so equal values keep index order. {30, 10, 20} gives {1, 2, 0}.
    Integer[] idx = new Integer[a.length];
    for (int i = 0; i < a.length; i++) idx[i] = i;
    Arrays.sort(idx, (x, y) -> Integer.compare(a[x], a[y]));
    short[] s = new short[a.length];
    for (int i = 0; i < a.length; i++) s[i] = (short)(int)idx[i];
    return s;
  }
  public static void reverse(int[] a) {
    for (int i = 0; i < a.length / 2; i++) {int t = a[i]; a[i] = a[a.length - 1 - i]; a[a.length - 1 - i] = t;}
  }
  public static void reverse(n[] a) {
    for (int i = 0; i < a.length / 2; i++) {n t = a[i]; a[i] = a[a.length - 1 - i]; a[a.length - 1 - i] = t;}
  }

  // ---------------- number rules ----------------
  /** highest common factor (positive; 1 for 0 and 0) */
  public static int HCF(int a, int b) {
    // Euclid's method on absolute values: (12, 18) goes to (18, 12), (12, 6), (6, 0), giving 6.
    // Returning 1 for both zero keeps callers that divide by the result from dividing by zero.
    a = Math.abs(a); b = Math.abs(b);
    while (b != 0) {int t = a % b; a = b; b = t;}
    return a == 0 ? 1 : a;
  }
  /** lowest common multiple: 12 for 4 and 6 */
  public static int LCM(int a, int b) {return Math.abs(a / HCF(a, b) * b);}
  /** LCM of the denominators: 6 for 1/2 and 1/3 */
  public static int LCM(n[] a) {int l = 1; for (n x : a) l = LCM(l, x.d); return l;}
  /** true if a and b share a factor above 1 (2/4 does, 1/2 does not) */
  public static boolean commonfactor(int a, int b) {return HCF(a, b) > 1;}
  public static boolean commonfactor(int[] a) {
    int h = 0;
    // The first value seeds h; zeros leave h as it is, since HCF(h, 0) is h. {4, 6, 8} gives 2 and
    // true, and all zeros leave h at 0 and give false.
    for (int v : a) h = h == 0 ? Math.abs(v) : HCF(h, v);
    return h > 1;
  }
  /** no divisor between 2 and n-1 (so 1 counts as prime) */
  public static boolean prime(int n) {
    // Trial division up to the square root; 0, 1 and negative numbers never enter the loop and
    // give true.
    for (int i = 2; i * i <= n; i++) if (n % i == 0) return false;
    return true;
  }
  /** each factor pair f x n/f of n once (f up to the square root), both sides no more than max */
  public static int[] factors(int n, int max) {
    int[] a = new int[0];
    // Only the smaller member of each pair is returned: factors(12, 12) gives {1, 2, 3} for 1x12,
    // 2x6, 3x4, and factors(12, 6) gives {2, 3}, since 12 is over max.
    for (int f = 1; f * f <= n; f++) if (n % f == 0 && n / f <= max) a = addint(a, f);
    return a;
  }
  /** the factors of n from 2 to n */
  public static int[] allfactors(int n) {return allfactors(n, n);}
  /** the factors of n from 2 up to max; may be empty */
  public static int[] allfactors(int n, int max) {
    int[] a = new int[0];
    // allfactors(12) gives {2, 3, 4, 6, 12}; 1 and 0 give an empty array.
    for (int f = 2; f <= Math.min(n, max); f++) if (n % f == 0) a = addint(a, f);
    return a;
  }

  // ---------------- number formatting ----------------
  /** digits in v (1 for 0..9, 10 for Integer.MAX_VALUE); the sign is not counted */
  public static int numberlen(int v) {return Long.toString(Math.abs((long)v)).length();}
  /**
   * Counts the separators and a minus sign too: -1500 gives 6.
   */
  public static int numberlencommas(int v) {return numberwithcommas(v).length();}
  /** 1500 gives "1,500", 1000000 gives "1,000,000" */
  public static String numberwithcommas(int v) {
    // Widening to long before abs lets Integer.MIN_VALUE give its digits instead of staying
    // negative.
    String s = Long.toString(Math.abs((long)v));
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      // A separator goes before a digit when the digits left, counting it, are a multiple of
      // three: in "1500" that happens before the 5, giving "1,500".
      if (i > 0 && (s.length() - i) % 3 == 0) b.append(comma);
      b.append(s.charAt(i));
    }
    return (v < 0 ? "-" : "") + b;
  }
  /** thousands separators in every run of 4 or more digits of a text, except after a decimal point */
  public static String addcommas(String s) {
    StringBuilder b = new StringBuilder();
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      if (c >= '0' && c <= '9') {
        int j = i;
        while (j < s.length() && s.charAt(j) >= '0' && s.charAt(j) <= '9') j++;
        String run = s.substring(i, j);
        // A run straight after the decimal character is copied unchanged, so "12345.6789" becomes
        // "12,345.6789"; runs of three or fewer digits never get a separator.
        if (i > 0 && s.charAt(i - 1) == decimal) b.append(run);
        else {
          for (int k = 0; k < run.length(); k++) {
            if (k > 0 && (run.length() - k) % 3 == 0) b.append(comma);
            b.append(run.charAt(k));
          }
        }
        i = j;
      }
      else {b.append(c); i++;}
    }
    return b.toString();
  }
  static final String[] ones = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
      "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"};
  static final String[] tens = {"", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};
  /** 1200 gives "one thousand two hundred", 45 "forty five", -3 "minus three" */
  public static String numberinwords(int v) {
    // The value is negated in long and capped at Integer.MAX_VALUE, so the recursive call always
    // gets a non-negative int.
    if (v < 0) return "minus " + numberinwords((int)Math.min(Integer.MAX_VALUE, -(long)v));
    if (v < 20) return ones[v];
    String[] big = {"billion", "million", "thousand"};
    int[] size = {1000000000, 1000000, 1000};
    StringBuilder b = new StringBuilder();
    // Each scale takes its count as a 1-999 group: 1200 gives "one thousand ", leaves 200, then
    // "two hundred".
    for (int i = 0; i < 3; i++) {
      if (v >= size[i]) {b.append(hundreds(v / size[i])).append(' ').append(big[i]).append(' '); v %= size[i];}
    }
    if (v > 0) b.append(hundreds(v));
    return b.toString().trim();
  }
  static String hundreds(int v) {
    String s = "";
    // Hundreds and the rest are joined without "and": 305 gives "three hundred five", 340 "three
    // hundred forty".
    if (v >= 100) {s = ones[v / 100] + " hundred"; v %= 100; if (v == 0) return s; s += " ";}
    if (v < 20) return s + ones[v];
    return s + tens[v / 10] + (v % 10 > 0 ? " " + ones[v % 10] : "");
  }

  // ---------------- strings ----------------
  /** splits at '|', keeping empty fields */
  public static String[] splitString(String s) {return splitString(s, "|");}
  public static String[] splitString(String s, char sep) {return splitString(s, String.valueOf(sep));}
  /** splits at each whole occurrence of sep, keeping empty fields */
  public static String[] splitString(String s, String sep) {
    String[] a = new String[0];
    int p = 0, q;
    // "a||b" gives a, "", b, and an empty s gives one empty string; sep must not be empty, since
    // indexOf of "" never moves past p.
    while ((q = s.indexOf(sep, p)) >= 0) {a = addString(a, s.substring(p, q)); p = q + sep.length();}
    return addString(a, s.substring(p));
  }
  /** like splitString(s,sep), but runs of separators count as one and empty fields are dropped */
  public static String[] splitString2(String s, char sep) {
    String[] a = new String[0];
    // "a  b" gives just a and b; a string of only separators gives an empty array.
    for (String x : splitString(s, sep)) if (x.length() > 0) a = addString(a, x);
    return a;
  }
  /** joins the parts with sep between them */
  public static String combineString(String[] a, String sep) {
    // A null array gives "", and a single part is returned without sep.
    if (a == null) return "";
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < a.length; i++) {if (i > 0) b.append(sep); b.append(a[i]);}
    return b.toString();
  }
  /** every occurrence of from replaced by to */
  public static String replaceString(String s, String from, String to) {return s.replace(from, to);}
  /** every c removed */
  public static String strip(String s, char c) {return s.replace(String.valueOf(c), "");}
  public static String stripslashes(String s) {return strip(s, '/');}
  /** leading and trailing spaces removed */
  public static String stripspaces2(String s) {return s.trim();}
  /** "print_cat" gives "cat": each name without the text up to its first '_' */
  public static String[] stripprefix(String[] names) {
    String[] a = new String[names.length];
    // indexOf gives -1 when there is no '_', so the +1 makes such a name come back whole.
    for (int i = 0; i < names.length; i++) a[i] = names[i].substring(names[i].indexOf('_') + 1);
    return a;
  }
  /** one string per character: "HTU" gives H, T, U */
  public static String[] strings(String s) {
    String[] a = new String[s.length()];
    for (int i = 0; i < a.length; i++) a[i] = s.substring(i, i + 1);
    return a;
  }
  /** s with two characters at random different places swapped */
  public static String swap2(String s) {
    if (s.length() < 2) return s;
    int i = r.nextInt(s.length()), j;
    // Draws again until j differs from i, so two different positions are always swapped, though
    // they may hold the same character.
    do j = r.nextInt(s.length()); while (j == i);
    char[] c = s.toCharArray();
    char t = c[i]; c[i] = c[j]; c[j] = t;
    return new String(c);
  }
  /** word-wraps s to width pixels, lines joined with '|' */
  public static String split(String s, int width, FontMetrics fm) {
    String out = "", line = "";
    for (String w : splitString2(s, ' ')) {
      // A word goes to a new line only when the line already has text, so a single word wider than
      // width still gets a line of its own and words are never broken.
      if (line.length() > 0 && fm.stringWidth(line + " " + w) > width) {out += line + "|"; line = w;}
      else line = line.length() > 0 ? line + " " + w : w;
    }
    return out + line;
  }
  /** breaks s into lines of at most maxchars characters (at spaces where possible), joined with '|' */
  public static String splitlongstring(String s, int maxchars) {
    String out = "", line = "";
    for (String w : splitString2(s, ' ')) {
      // The same rule counted in characters: a word longer than maxchars stays whole on its own
      // line.
      if (line.length() > 0 && line.length() + 1 + w.length() > maxchars) {out += line + "|"; line = w;}
      else line = line.length() > 0 ? line + " " + w : w;
    }
    return out + line;
  }
  /**
   * Splits a quiz line at '~' into text parts and fraction parts: a fraction is written between
   * two '~', e.g. "Colour ~3 X 4~ of the shape" where X is the fraction marker character.
   */
  public static String[] getFractionSentParts(String s, char fracChar) {
    String[] a = new String[0];
    // "Colour ~3 X 4~ of the shape" gives "Colour ", "3 X 4", " of the shape"; empty parts, such
    // as those from a leading '~' or from "~~", are dropped.
    for (String x : splitString(s, '~')) if (x.length() > 0) a = addString(a, x);
    return a;
  }
  /** occurrences of c in s */
  public static int count(String s, char c) {int n = 0; for (int i = 0; i < s.length(); i++) if (s.charAt(i) == c) n++; return n;}
  /** index of the first character of s that is in chars, or -1 */
  public static short scanfor(String s, String chars) {
    // The index is returned as a short, so it is exact only for strings shorter than 32768
    // characters.
    for (int i = 0; i < s.length(); i++) if (chars.indexOf(s.charAt(i)) >= 0) return (short)i;
    return -1;
  }
  /** index of the first character of s that is not in chars, or -1 */
  public static short scanfornot(String s, String chars) {
    for (int i = 0; i < s.length(); i++) if (chars.indexOf(s.charAt(i)) < 0) return (short)i;
    return -1;
  }
  /** fills the '@' places of t with the values in order; extra values are ignored */
  public static String edit(String t, Object... v) {
    StringBuilder b = new StringBuilder();
    int k = 0;
    for (int i = 0; i < t.length(); i++) {
      char c = t.charAt(i);
      // Marks beyond the supplied values stay as '@': edit("@ + @ = @", 2, 3) gives "2 + 3 = @".
      if (c == MARK && k < v.length) b.append(String.valueOf(v[k++]));
      else b.append(c);
    }
    return b.toString();
  }
  public static String edit(String t, String[] v) {return edit(t, (Object[])v);}
  /**
   * The ints are boxed one by one so the Object form can print them.
   */
  public static String edit(String t, int[] v) {
    Object[] o = new Object[v.length];
    for (int i = 0; i < v.length; i++) o[i] = v[i];
    return edit(t, o);
  }

  // ---------------- the text resource ----------------
  static HashMap<String, String> texts;
  /**
   * Records each missing section/key once, so the same missing text warns only once per run.
   */
  static final HashSet<String> warned = new HashSet<>();

  /** reads shark/text.txt: "[section]" lines, then "key=value" lines; '#' starts a comment line */
  static synchronized HashMap<String, String> texts() {
    // Read once, on first use; synchronized so two threads cannot both fill the map. texts is
    // assigned before reading, so after a failed read it stays an empty or partial map and is not
    // read again.
    if (texts == null) {
      texts = new HashMap<>();
      try (InputStream in = u.class.getResourceAsStream("text.txt")) {
        BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line, section = "";
        while ((line = br.readLine()) != null) {
          if (line.startsWith("#") || line.trim().length() == 0) continue;
          // Keys are section + "\n" + key; readLine never returns a newline, so a section and key
          // can never run together into another pair. Lines before any header use the section "",
          // and only the first '=' splits, so a value may hold '='.
          if (line.startsWith("[") && line.endsWith("]")) section = line.substring(1, line.length() - 1);
          else if (line.indexOf('=') > 0) texts.put(section + "\n" + line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        }
      }
      catch (Exception e) {
        // A missing resource fails inside the reader with an exception and ends up here, leaving
        // every gettext to return its "section/key" fallback.
        System.err.println("u: cannot read shark/text.txt: " + e);
      }
    }
    return texts;
  }
  /** the text, or null when it is not in the resource */
  static String findtext(String section, String key) {return texts().get(section + "\n" + key);}
  /** the text for section/key; a missing one gives "section/key" and one warning */
  public static String gettext(String section, String key) {
    String s = findtext(section, key);
    if (s == null) {
      // The fallback "section/key" puts the missing key on screen without stopping the program.
      s = section + "/" + key;
      synchronized (warned) {if (warned.add(s)) System.err.println("u.gettext: no text for " + s);}
    }
    return s;
  }
  /** as gettext, with insert put at the '@' */
  public static String gettext(String section, String key, String insert) {return edit(gettext(section, key), insert);}

  // ---------------- colours ----------------
  static Color hsb(float hmin, float hmax, float smin, float smax, float bmin, float bmax) {
    // Each of hue, saturation and brightness is uniform in its own range; hue 0..1 covers the
    // whole colour wheel.
    return Color.getHSBColor(hmin + r.nextFloat() * (hmax - hmin), smin + r.nextFloat() * (smax - smin), bmin + r.nextFloat() * (bmax - bmin));
  }
  public static Color brightcolor() {return hsb(0, 1, 0.75f, 1, 0.9f, 1);}
  public static Color darkcolor() {return hsb(0, 1, 0.6f, 1, 0.25f, 0.45f);}
  public static Color fairlydarkcolor() {return hsb(0, 1, 0.5f, 0.9f, 0.5f, 0.7f);}
  public static Color lightbluecolor() {return hsb(0.53f, 0.6f, 0.2f, 0.35f, 0.95f, 1);}
  public static Color bluecolor() {return hsb(0.58f, 0.64f, 0.7f, 1, 0.6f, 0.85f);}
  public static Color facecolor() {return hsb(0.05f, 0.09f, 0.25f, 0.6f, 0.45f, 0.95f);}
  public static Color eyecolor() {
    // One of four fixed eye colours, chosen uniformly.
    Color[] c = {new Color(70, 110, 200), new Color(100, 60, 30), new Color(60, 130, 70), Color.gray.darker()};
    return c[r.nextInt(c.length)];
  }
  public static Color mouthcolor() {return hsb(0.97f, 1, 0.6f, 0.9f, 0.6f, 0.85f);}
  public static Color fishcolor() {return hsb(0, 1, 0.6f, 1, 0.7f, 1);}
  /** a pale colour not too close to any of avoid (which may be null or hold nulls) */
  public static Color backgroundcolor(Color... avoid) {
    Color c;
    boolean bad;
    // After 50 failed tries the last candidate is returned even if it is too close to an avoid
    // colour.
    int tries = 0;                // a pale avoid colour may leave no pale colour far enough
    do {
      c = hsb(0, 1, 0.12f, 0.35f, 0.85f, 1);
      bad = false;
      if (avoid != null) for (Color a : avoid) if (a != null && tooclose(a, c)) bad = true;
    } while (bad && ++tries < 50);
    return c;
  }
  public static Color verybrightcolor(Color bg) {
    Color c;
    // Full saturation and brightness with a random hue, drawn again until it differs from bg; bg
    // must not be null.
    do c = hsb(0, 1, 1, 1, 1, 1); while (tooclose(c, bg));
    return c;
  }
  /** each part times factor, at most 255 */
  public static Color lighter(Color c, float factor) {
    // A factor below 1 darkens. Each part is capped at 255: (200, 100, 50) with 1.5 gives (255,
    // 150, 75).
    return new Color(Math.min(255, (int)(c.getRed() * factor)), Math.min(255, (int)(c.getGreen() * factor)), Math.min(255, (int)(c.getBlue() * factor)));
  }
  /**
   * A fifth of the way to white: (100, 100, 100) becomes (131, 131, 131), with 155/5 added to each
   * part.
   */
  public static Color slightlylighter(Color c) {return mix(c, Color.white, 1, 5);}
  public static Color slightlydarker(Color c) {return mix(c, Color.black, 1, 6);}
  /** num/den of the way from a to b (num kept within 0..den) */
  public static Color mix(Color a, Color b, int num, int den) {
    // A zero or negative den returns b rather than dividing by zero; integer division drops the
    // remainder of each part.
    if (den <= 0) return b;
    num = Math.max(0, Math.min(den, num));
    return new Color(a.getRed() + (b.getRed() - a.getRed()) * num / den, a.getGreen() + (b.getGreen() - a.getGreen()) * num / den,
        a.getBlue() + (b.getBlue() - a.getBlue()) * num / den);
  }
  /** true when the colours are hard to tell apart */
  public static boolean tooclose(Color a, Color b) {
    int dr = a.getRed() - b.getRed(), dg = a.getGreen() - b.getGreen(), db = a.getBlue() - b.getBlue();
    // Weighted squared distance with weights 3, 4 and 2 summing to 9: two greys that differ by d
    // in every part give 9d², so they count as too close while d is below 90.
    return dr * dr * 3 + dg * dg * 4 + db * db * 2 < 90 * 90 * 9;
  }

  // ---------------- fonts and images ----------------
  static final Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
  /** the largest bold font (at least min points) whose digits fit a w x h cell */
  public static Font numfont(int w, int h, int min) {
    // Starts at the cell height, or min if that is larger, and drops one point at a time until "0"
    // is no wider than w and the ascent no taller than h. It stops at min even if the digit still
    // does not fit, and only "0" is measured.
    int s = Math.max(min, h);
    Font f = new Font("SansSerif", Font.BOLD, s);
    FontMetrics m = measure.getFontMetrics(f);
    while (s > min && (m.stringWidth("0") > w || m.getAscent() > h)) {
      f = f.deriveFont((float)--s);
      m = measure.getFontMetrics(f);
    }
    return f;
  }
  public static Font fontFromString(String name, int style, int size) {return new Font(name, style, size);}
  /** a copy of im with colour c made transparent */
  public static Image transparentImage(Image im, Color c) {
    // Alpha is forced to opaque on both sides, so the match compares only red, green and blue; a
    // matching pixel keeps its colour but gets alpha 0.
    final int rgb = c.getRGB() | 0xff000000;
    return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(im.getSource(), new RGBImageFilter() {
      public int filterRGB(int x, int y, int p) {return (p | 0xff000000) == rgb ? p & 0x00ffffff : p;}
    }));
  }

  // ---------------- drawing ----------------
  /** a 3-D bevel round r in colour c, raised when up */
  public static void buttonBorder(Graphics g, Rectangle r, Color c, boolean up) {
    // The bevel is a twentieth of the shorter side, at least 2 pixels: a 100x60 box gets 3.
    int t = Math.max(2, Math.min(r.width, r.height) / 20);
    Color light = c.brighter().brighter(), dark = c.darker().darker();
    for (int i = 0; i < t; i++) {
      // Raised uses light on the top and left and dark on the bottom and right; pressed swaps
      // them.
      g.setColor(up ? light : dark);
      g.drawLine(r.x + i, r.y + i, r.x + r.width - 1 - i, r.y + i);
      g.drawLine(r.x + i, r.y + i, r.x + i, r.y + r.height - 1 - i);
      g.setColor(up ? dark : light);
      g.drawLine(r.x + i, r.y + r.height - 1 - i, r.x + r.width - 1 - i, r.y + r.height - 1 - i);
      g.drawLine(r.x + r.width - 1 - i, r.y + i, r.x + r.width - 1 - i, r.y + r.height - 1 - i);
    }
  }
  /** diagonal lines both ways over the box, in the current colour */
  public static void crosshatch(Graphics g, int x, int y, int w, int h) {
    // The copy keeps the clip from leaking into the caller's Graphics and is disposed of at the
    // end.
    Graphics g2 = g.create();
    g2.clipRect(x, y, w, h);
    int step = Math.max(4, Math.min(w, h) / 6);
    // Starting at -h lets lines that begin left of the box still reach its corners; the spacing is
    // a sixth of the shorter side, at least 4.
    for (int i = -h; i < w + h; i += step) {
      g2.drawLine(x + i, y, x + i + h, y + h);
      g2.drawLine(x + i, y + h, x + i + h, y);
    }
    g2.dispose();
  }
  /** a jagged blast shape filling the box (x1,y1)-(x2,y2) */
  public static void rough(Graphics g, int x1, int y1, int x2, int y2, Color c) {
    int cx = (x1 + x2) / 2, cy = (y1 + y2) / 2, rx = Math.abs(x2 - x1) / 2, ry = Math.abs(y2 - y1) / 2;
    Polygon p = new Polygon();
    for (int i = 0; i < 24; i++) {
      // Even points lie on the ellipse and odd ones at 0.4 to 0.8 of it, which gives 12 spikes.
      double a = Math.PI * 2 * i / 24, f = (i & 1) == 0 ? 1 : 0.4 + rand(0.4);
      p.addPoint(cx + (int)(rx * f * Math.cos(a)), cy + (int)(ry * f * Math.sin(a)));
    }
    g.setColor(c);
    g.fillPolygon(p);
  }
  /** an exercise-book margin: a double line margin pixels in from the left of the box */
  public static void drawmargin(Graphics g, int x, int y, int w, int h, int margin) {
    // The two lines are 2 pixels apart, in the current colour.
    g.drawLine(x + margin, y, x + margin, y + h - 1);
    g.drawLine(x + margin + 2, y, x + margin + 2, y + h - 1);
  }
  /** s written beside the middle of the line (x1,y1)-(x2,y2), on its outer side */
  public static void drawbeside(Graphics g, FontMetrics m, String s, int x1, int y1, int x2, int y2) {
    Rectangle b = beside(m, s, x1, y1, x2, y2);
    g.drawString(s, b.x, b.y + m.getAscent());
  }
  static Rectangle beside(FontMetrics m, String s, int x1, int y1, int x2, int y2) {
    // Math.max stops a zero-length line from dividing by zero.
    double len = Math.max(1, Math.hypot(x2 - x1, y2 - y1));
    // The normal (dy, -dx): for a line drawn left to right, ny is -1, so the text goes above it;
    // reversing the ends puts it on the other side.
    double nx = (y2 - y1) / len, ny = -(x2 - x1) / len; // normal to the line
    // The gap is a space plus half the larger of text width and height, so the text box clears the
    // line.
    int w = m.stringWidth(s), h = m.getHeight(), gap = m.charWidth(' ') + Math.max(w, h) / 2;
    int cx = (x1 + x2) / 2 + (int)(nx * gap), cy = (y1 + y2) / 2 + (int)(ny * gap);
    // The rectangle is centred on the offset point, so callers can hit-test the text with it.
    return new Rectangle(cx - w / 2, cy - h / 2, w, h);
  }
  /** as drawbeside, with a +/- control after the text; returns the control's rectangle */
  public static Rectangle drawbesideplus(Graphics g, FontMetrics m, String s, int x1, int y1, int x2, int y2) {
    Rectangle b = beside(m, s, x1, y1, x2, y2);
    g.drawString(s, b.x, b.y + m.getAscent());
    // The control starts at the right edge of the text, at the same baseline.
    return plusminus(g, m, b.x + b.width, b.y + m.getAscent());
  }
  /** draws '+' over '-' just right of x at text baseline y; the upper half of the rectangle is the + */
  public static Rectangle plusminus(Graphics g, FontMetrics m, int x, int y) {
    // The box starts 2 pixels right of x, its top 1.5 ascents above the baseline and its height 2
    // ascents; callers treat a click above r.y + r.height / 2 as + and below as -.
    Rectangle r = new Rectangle(x + 2, y - m.getAscent() * 3 / 2, m.stringWidth("+") + 6, m.getAscent() * 2);
    plusminus(g, m, r);
    return r;
  }
  /** draws the +/- control in r again */
  public static Rectangle plusminus(Graphics g, FontMetrics m, Rectangle r) {
    Color c = g.getColor();
    g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
    g.drawLine(r.x, r.y + r.height / 2, r.x + r.width - 1, r.y + r.height / 2);
    // Each arm of a sign is a third of the smaller of the width and the half height, at least 2
    // pixels.
    int cx = r.x + r.width / 2, q = Math.max(2, Math.min(r.width, r.height / 2) / 3);
    int y1 = r.y + r.height / 4, y2 = r.y + r.height * 3 / 4;
    // Box and divider use the caller's colour, the signs are black, and the caller's colour is
    // restored afterwards.
    g.setColor(Color.black);
    g.drawLine(cx - q, y1, cx + q, y1);
    g.drawLine(cx, y1 - q, cx, y1 + q);
    g.drawLine(cx - q, y2, cx + q, y2);
    g.setColor(c);
    return r;
  }
  /** an arrow filling the box, pointing at angle (0 right, PI left) */
  public static Polygon arrow(int x, int y, int w, int h, double angle) {
    // Points of a unit box round the centre: tip at (0.5, 0), head corners at (0, ±0.5), shaft
    // ±0.2 wide back to -0.5. They are rotated by angle, then scaled by w and h; y grows
    // downwards, so PI/2 points down.
    double[][] pts = {{0.5, 0}, {0, -0.5}, {0, -0.2}, {-0.5, -0.2}, {-0.5, 0.2}, {0, 0.2}, {0, 0.5}};
    Polygon p = new Polygon();
    double cos = Math.cos(angle), sin = Math.sin(angle);
    for (double[] q : pts)
      p.addPoint(x + w / 2 + (int)((q[0] * cos - q[1] * sin) * w), y + h / 2 + (int)((q[0] * sin + q[1] * cos) * h));
    return p;
  }
  /** a random blob of radius up to r round x,y */
  public static Polygon randpolygon(int x, int y, int r) {
    Polygon p = new Polygon();
    int n = 12;
    for (int i = 0; i < n; i++) {
      // Each angle is jittered by up to half a step and each radius is 0.5r to r, so neighbouring
      // points never swap order round the centre.
      double a = Math.PI * 2 * (i + rand(0.5)) / n, d = r * (0.5 + rand(0.5));
      p.addPoint(x + (int)(d * Math.cos(a)), y + (int)(d * Math.sin(a)));
    }
    return p;
  }
  /** a wavy line (as polygon points) from x,y of length len at angle, wandering sideways between a and b */
  public static Polygon wavyline(int x, int y, int len, double angle, int a, int b) {
    Polygon p = new Polygon();
    int n = 8;
    double cos = Math.cos(angle), sin = Math.sin(angle);
    for (int i = 0; i <= n; i++) {
      // The first point is on the line itself; the others stand off it by a random a to b,
      // measured at right angles to the line.
      double along = (double)len * i / n, side = i == 0 ? 0 : a + rand((double)(b - a));
      p.addPoint(x + (int)(along * cos - side * sin), y + (int)(along * sin + side * cos));
    }
    return p;
  }
  /** appends the elliptical arc round cx,cy from angle a1 to a2 (x = cx + rx cos a, y = cy + ry sin a) */
  public static void drawseg(Polygon p, int cx, int cy, int rx, int ry, double a1, double a2) {
    // 21 points from a1 to a2; an a2 below a1 traces the arc backwards.
    int n = 20;
    for (int i = 0; i <= n; i++) {
      double a = a1 + (a2 - a1) * i / n;
      p.addPoint(cx + (int)Math.round(rx * Math.cos(a)), cy + (int)Math.round(ry * Math.sin(a)));
    }
  }
  /** appends a curve from x1,y1 leaving at angle a1 to x2,y2 arriving at angle a2 */
  public static void drawcurve(Polygon p, int x1, int y1, double a1, int x2, int y2, double a2) {
    // A cubic Bezier whose control points lie a third of the chord along each end's angle, so the
    // curve leaves and arrives in those directions.
    double d = Math.hypot(x2 - x1, y2 - y1) / 3;
    double cx1 = x1 + d * Math.cos(a1), cy1 = y1 + d * Math.sin(a1), cx2 = x2 - d * Math.cos(a2), cy2 = y2 - d * Math.sin(a2);
    int n = 16;
    for (int i = 0; i <= n; i++) {
      double t = (double)i / n, s = 1 - t;
      p.addPoint((int)(s * s * s * x1 + 3 * s * s * t * cx1 + 3 * s * t * t * cx2 + t * t * t * x2),
          (int)(s * s * s * y1 + 3 * s * s * t * cy1 + 3 * s * t * t * cy2 + t * t * t * y2));
    }
  }
  /** true if any two non-neighbouring segments of the line through p's points cross */
  public static boolean crosses(Polygon p) {
    // The points are treated as an open line, so the closing segment is not tested; j starts at i
    // + 2, so neighbours that share a point are skipped.
    for (int i = 0; i + 1 < p.npoints; i++)
      for (int j = i + 2; j + 1 < p.npoints; j++)
        if (linescross(p.xpoints[i], p.ypoints[i], p.xpoints[i + 1], p.ypoints[i + 1], p.xpoints[j], p.ypoints[j], p.xpoints[j + 1], p.ypoints[j + 1]))
          return true;
    return false;
  }
  /** true if segment (x1,y1)-(x2,y2) crosses segment (x3,y3)-(x4,y4) */
  public static boolean linescross(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
    return java.awt.geom.Line2D.linesIntersect(x1, y1, x2, y2, x3, y3, x4, y4);
  }
  /** the difference between two angles in radians, 0 to PI */
  public static double anglebetween(double a1, double a2) {
    // 3PI/2 and 0 give d = 3PI/2, which is over PI, so the result is PI/2.
    double d = Math.abs(a1 - a2) % (Math.PI * 2);
    return d > Math.PI ? Math.PI * 2 - d : d;
  }
  /** size of a block of text lines: widest line and total height, plus margin round them */
  public static Dimension getdim(String[] lines, FontMetrics m, int margin) {
    int w = 0;
    for (String s : lines) w = Math.max(w, m.stringWidth(s));
    // The height is one font line per entry, so a | inside an entry is not treated as a new line.
    return new Dimension(w + margin * 2, m.getHeight() * lines.length + margin * 2);
  }
  /** getdim for lines that may hold fractions (measured as plain text) */
  public static Dimension getdim2(String[] lines, FontMetrics m, int margin) {return getdim(lines, m, margin);}

  // ---------------- Swing helpers (texts from the resource: section key, keys label/tooltip/heading/message) ----------------
  static String keytext(String key, JComponent c) {
    // The label goes through gettext (a missing one shows "key/label"), but the tooltip through
    // findtext, so a missing tooltip just leaves none; an empty key looks up nothing.
    String t = key.length() == 0 ? "" : gettext(key, "label"), tip = key.length() == 0 ? null : findtext(key, "tooltip");
    if (tip != null) c.setToolTipText(tip);
    return t;
  }
  public static JButton Button(String key) {JButton b = new JButton(); b.setText(keytext(key, b)); return b;}
  public static JCheckBox CheckBox(String key) {JCheckBox b = new JCheckBox(); b.setText(keytext(key, b)); return b;}
  public static JLabel label(String key) {JLabel l = new JLabel(); l.setText(keytext(key, l)); return l;}
  /**
   * mlabel takes the label only, so no tooltip is set.
   */
  public static mlabel_base mlabel(String key) {return new mlabel_base(gettext(key, "label"));}
  /** an mbutton whose field text keeps its original text (used as an edit template) */
  public static mbutton mbutton(String key) {
    mbutton b = new mbutton();
    b.text = keytext(key, b);
    b.setText(b.text);
    return b;
  }
  public static JButton sharkButton(String key) {JButton b = sharkButton(); b.setText(keytext(key, b)); return b;}
  /**
   * Focus painting is turned off, so no focus ring is drawn on the button.
   */
  public static JButton sharkButton() {
    JButton b = new JButton();
    b.setFocusPainted(false);
    return b;
  }
  /** the popup notes of uMouseAdapter for c's tooltip, instead of the plain tooltip */
  public static void forcenotes(JComponent c, boolean top, boolean left) {
    // The adapter takes over the tooltip text; with no tooltip nothing is attached. Clearing the
    // plain tooltip keeps Swing from showing its own as well.
    uMouseAdapter m = new uMouseAdapter((Window)null);
    m.comp = c;
    m.tooltip = c.getToolTipText();
    m.toppopup = top;
    m.leftpopup = left;
    if (m.tooltip == null) return;
    c.setToolTipText(null);
    c.addMouseListener(m);
  }
  public static void pause(int ms) {
    // An interrupt just ends the pause early.
    try {Thread.sleep(ms);} catch (InterruptedException e) {}
  }
  /**
   * The resource writes line breaks as '|', which the dialogs show as new lines.
   */
  static String lines(String s) {return s.replace('|', '\n');}
  /** a message from the resource section key (heading, message); a key not in the resource is shown as it is */
  public static void okmess(String key, Component owner) {
    // When the resource has no message for key, key itself is shown as the message, with an empty
    // heading.
    if (findtext(key, "message") == null) okmess("", key, owner);
    else okmess(gettext(key, "heading"), gettext(key, "message"), owner);
  }
  public static void okmess(String title, String message, Component owner) {
    JOptionPane.showMessageDialog(owner, lines(message), title, JOptionPane.INFORMATION_MESSAGE);
  }
  public static boolean yesnomess(String key) {return yesnomess(key, null);}
  public static boolean yesnomess(String key, Component owner) {return yesnomess(gettext(key, "heading"), gettext(key, "message"), owner);}
  /** true for yes */
  public static boolean yesnomess(String title, String message, Component owner) {
    // Closing the dialog without answering counts as no.
    return JOptionPane.showConfirmDialog(owner, lines(message), title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
  }
  public static int yesnocancel(String key, Component owner) {return yesnocancel(gettext(key, "heading"), gettext(key, "message"), owner);}
  /** 0 yes, 1 no, -1 cancel */
  public static int yesnocancel(String title, String message, Component owner) {
    int i = JOptionPane.showConfirmDialog(owner, lines(message), title, JOptionPane.YES_NO_CANCEL_OPTION);
    // Closing the dialog counts as cancel, -1.
    return i == JOptionPane.YES_OPTION ? 0 : i == JOptionPane.NO_OPTION ? 1 : -1;
  }

  /** a popup note with text ('|' for new lines) at screen point x,y: above it when top, to its left when left */
  public static class showbuttonnotes extends JWindow {
    public showbuttonnotes(String text, int x, int y, boolean left, boolean top) {this(null, text, x, y, left, top);}
    public showbuttonnotes(Window owner, String text, int x, int y, boolean left, boolean top) {
      super(owner);
      // '&' is escaped first so the '&' of "&lt;" is not escaped again; the text then shows
      // literally in the HTML label, with '|' as <br>.
      JLabel l = new JLabel("<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("|", "<br>") + "</html>");
      l.setOpaque(true);
      l.setBackground(new Color(255, 255, 210));
      l.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray), BorderFactory.createEmptyBorder(3, 5, 3, 5)));
      getContentPane().add(l, BorderLayout.CENTER);
      pack();
      // Not focusable, so showing the note never takes focus from the window under the pointer.
      setFocusableWindowState(false);
      // With top the note is centred above the point and left is ignored; otherwise left puts its
      // right edge at x, else its left edge is at x.
      setLocation(top ? x - getWidth() / 2 : left ? x - getWidth() : x, top ? y - getHeight() : y);
      setVisible(true);
    }
  }

  /** a labelled number spinner from lo to hi; each change calls vsignal */
  public static class editnumber extends JPanel {
    JSpinner sp;
    public editnumber(String label, int lo, int hi, int value) {
      add(new JLabel(label));
      // The start value is clamped into lo..hi, since SpinnerNumberModel rejects a value outside
      // its bounds.
      sp = new JSpinner(new SpinnerNumberModel(Math.max(lo, Math.min(hi, value)), lo, hi, 1));
      add(sp);
      // Also fires on setvalue when the value changes; subclasses override vsignal to react.
      sp.addChangeListener(e -> vsignal((Integer)sp.getValue()));
    }
    public void setvalue(int v) {sp.setValue(v);}
    public void vsignal(int newvalue) {}
  }

  /** a text field document taking only digits (and '-' with numdoc(true)), or only the given characters */
  public static class numdoc extends PlainDocument {
    String allowed;
    public numdoc() {this("0123456789");}
    public numdoc(boolean minus) {this(minus ? "0123456789-" : "0123456789");}
    public numdoc(String allowed) {this.allowed = allowed;}
    public void insertString(int offs, String s, AttributeSet a) throws BadLocationException {
      // The whole insert is refused if any character is not allowed, so pasting "12a" adds
      // nothing; '-' is accepted at any position, and a null string is ignored.
      if (s != null && scanfornot(s, allowed) < 0) super.insertString(offs, s, a);
    }
  }
}
