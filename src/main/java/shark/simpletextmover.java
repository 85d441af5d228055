/*
 * Draws its text in bold sans-serif sized to its box: the font starts at 4/5 of the box height and
 * shrinks in proportion when the text is too wide.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

// a line of text filling its box (w,h virtual)
public class simpletextmover extends mover {
  String text;

  public simpletextmover(String text, int w, int h) {
    this.text = text;
    this.w = w; this.h = h;
  }

  public void paint(Graphics g, int x, int y, int w, int h) {
    int size = Math.max(6, h * 4 / 5);
    Font f = new Font("SansSerif", Font.BOLD, size);
    FontMetrics fm = g.getFontMetrics(f);
    if (fm.stringWidth(text) > w && w > 0) {
      // For example, size 40 with text 300 wide in a box 200 wide gives 26 points, never below 6.
      f = f.deriveFont((float) Math.max(6, size * w / fm.stringWidth(text)));
      fm = g.getFontMetrics(f);
    }
    g.setFont(f);
    g.setColor(Color.black);
    // The baseline is placed so the ascent and descent are centred in the box.
    g.drawString(text, x, y + (h + fm.getAscent() - fm.getDescent()) / 2);
  }
}
