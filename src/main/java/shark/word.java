/*
 * Holds a topic entry's text and store name, and sets lastsaythis from the digits after the
 * position topic.getTypePos reports. v() gives the entry's shown text, and paint draws that text.
 * getpix, a static helper, turns any string into a grid of lit pixels.
 */
package shark;

import java.awt.*;
import java.awt.image.BufferedImage;

/**
 * An entry of a topic. In this product an entry names a stored sum spec: v() is that key. Text
 * after an '@' is the entry's type marker (topic.getTypePos); digits there give lastsaythis, the
 * number of sums wanted from the spec (guess).
 */
public class word {
  /**
   * Bit values meant to be OR-ed together; paint tests only CENTRE.
   */
  public static final byte HIGHLIGHT = 1, VOWELS = 2, SPLIT = 4, SHAPE = 8, CENTRE = 16;
  public String value, database, heading, pat;
  public short companions;
  public boolean paired, bad;
  public int lastsaythis;

  public word(String value, String database) {
    this.value = value;
    this.database = database;
    int p = topic.getTypePos(value);
    if (p >= 0) {
      String n = value.substring(p + 1);
      // Only an all-digit tail sets lastsaythis: "12" gives 12, while "x2" or an empty tail leaves
      // 0. A digit run above the int range makes parseInt throw.
      if (n.matches("[0-9]+")) lastsaythis = Integer.parseInt(n);
    }
  }

  /**
   * Copies every field as is, without parsing the value again.
   */
  public word(word w) {
    value = w.value;
    database = w.database;
    heading = w.heading;
    pat = w.pat;
    companions = w.companions;
    paired = w.paired;
    bad = w.bad;
    lastsaythis = w.lastsaythis;
  }

  /** The value without its type marker and split marks. */
  public String v() {
    int p = topic.getTypePos(value);
    return u.stripslashes(p >= 0 ? value.substring(0, p) : value);
  }

  /** Draws the entry in r with the graphics' font, centred when flags has CENTRE. */
  public void paint(Graphics g, Rectangle r, byte flags) {
    FontMetrics m = g.getFontMetrics();
    String s = v();
    int x = (flags & CENTRE) != 0 ? r.x + (r.width - m.stringWidth(s)) / 2 : r.x;
    // The baseline (r.height + ascent - descent) / 2 below r.y centres the text vertically; for
    // example, height 40, ascent 12 and descent 4 give r.y + 24.
    g.drawString(s, x, r.y + (r.height + m.getAscent() - m.getDescent()) / 2);
  }

  /** The pixels of s drawn in font f with its baseline at y: [column][row], rows m.getHeight(). */
  public static boolean[][] getpix(String s, Font f, FontMetrics m, int y) {
    int w = Math.max(1, m.stringWidth(s)), h = Math.max(1, m.getHeight());
    BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics g = im.getGraphics();
    g.setColor(Color.white);
    g.setFont(f);
    g.drawString(s, 0, y);
    g.dispose();
    boolean[][] b = new boolean[w][h];
    for (int i = 0; i < w; i++)
      for (int j = 0; j < h; j++) b[i][j] = (im.getRGB(i, j) & 0xff) > 127;
    return b;
  }
}
