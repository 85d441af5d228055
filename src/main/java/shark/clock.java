/*
 * setup parses its argument strings into hour, minute, second and the digital flag, and paint
 * draws only from those fields. The face's diameter is the smaller side of the box, and the face
 * sits at the box's left edge, centred vertically. Twelve marks and two hands go on the face, with
 * the time in figures to its right when there is room. Drawing goes through a copy of the Graphics
 * that is disposed at the end, so the antialiasing and strokes do not reach the caller.
 */
package shark;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

// A clock face showing a time, drawn by code. wordlist loads it by name for time topics and
// calls setup(new String[]{"","digital","","time=hh:mm:ss"}): "time=" gives the time, and
// "digital" adds the time in figures beside the face.
public class clock implements sharkImage.imagefunc {
  int hour, minute, second;
  boolean digital;

  public void setup(String[] args) {
    for (String a : args) {
      if (a.equals("digital")) digital = true;
      else if (a.startsWith("time=")) {
        // Missing minute or second parts default to 0, so "time=3" gives 3:00:00; a part that is
        // not a number makes parseInt throw NumberFormatException.
        String[] t = a.substring(5).split(":");
        hour = Integer.parseInt(t[0].trim());
        minute = t.length > 1 ? Integer.parseInt(t[1].trim()) : 0;
        second = t.length > 2 ? Integer.parseInt(t[2].trim()) : 0;
      }
    }
  }

  public void paint(Graphics g0, int x, int y, int w, int h) {
    Graphics2D g = (Graphics2D) g0.create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // In a 200x100 box, d is 100 and r is 50, so the centre is at (x+50, y+50).
    int d = Math.min(w, h), r = d / 2, cx = x + r, cy = y + h / 2;
    g.setColor(Color.white);
    g.fillOval(cx - r, cy - r, d, d);
    g.setColor(Color.black);
    g.setStroke(new BasicStroke(Math.max(1, d / 40f)));
    g.drawOval(cx - r, cy - r, d, d);
    g.setFont(new Font("SansSerif", Font.PLAIN, Math.max(6, d / 9)));
    FontMetrics fm = g.getFontMetrics();
    for (int i = 1; i <= 12; i++) {     // hour marks, with the numbers when there is room
      // Angles run clockwise from twelve at pi/6 per hour, so sin gives the x offset and minus cos
      // the y offset, because screen y grows downward.
      double a = i * Math.PI / 6;
      g.drawLine(cx + (int) (r * 0.9 * Math.sin(a)), cy - (int) (r * 0.9 * Math.cos(a)),
          cx + (int) (r * Math.sin(a)), cy - (int) (r * Math.cos(a)));
      // The numbers are drawn only when the face is at least 60 pixels across; smaller faces show
      // marks alone.
      if (d >= 60) {
        String s = String.valueOf(i);
        g.drawString(s, cx + (int) (r * 0.72 * Math.sin(a)) - fm.stringWidth(s) / 2,
            cy - (int) (r * 0.72 * Math.cos(a)) + fm.getAscent() / 2 - 1);
      }
    }
    // The minute hand includes the seconds and the hour hand includes the minutes: at 3:30 the
    // hour angle is 3.5*pi/6, halfway between 3 and 4.
    double ma = (minute + second / 60.0) * Math.PI / 30, ha = (hour % 12 + minute / 60.0) * Math.PI / 6;
    g.setStroke(new BasicStroke(Math.max(2, d / 20f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    // The hour hand is half the radius long and the minute hand (below) is 0.8; the hour hand's
    // stroke is thicker.
    g.drawLine(cx, cy, cx + (int) (r * 0.5 * Math.sin(ha)), cy - (int) (r * 0.5 * Math.cos(ha)));
    g.setStroke(new BasicStroke(Math.max(1, d / 30f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.drawLine(cx, cy, cx + (int) (r * 0.8 * Math.sin(ma)), cy - (int) (r * 0.8 * Math.cos(ma)));
    // The figures need a box wider than one and a half faces. They show hours and two-digit
    // minutes without seconds, and the hour is not padded: 9:05.
    if (digital && w > d * 3 / 2) {
      String s = hour + ":" + (minute < 10 ? "0" : "") + minute;
      g.setFont(new Font("SansSerif", Font.BOLD, Math.max(8, d / 2)));
      fm = g.getFontMetrics();
      g.drawString(s, x + d + d / 4, cy + fm.getAscent() / 2 - 2);
    }
    g.dispose();
  }
}
