/*
 * Each frame, changeImage pulls the coin down with a fixed gravity in square-space units until it
 * meets the floor or a landed coin of pile, then fixes its angles at endax and endaz. It then
 * turns the square-space centre into the mover's x, y, w and h in panel units, 16384 across each
 * screen side. paint ignores the box it is given and draws at cx and cy in screen pixels. It draws
 * an edge-coloured oval lowered by the thickness, the face over it and an inner ring, squashed
 * vertically by the tilt.
 */
package shark;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

// A reward coin that falls, spinning, from (x,y) and settles on the floor or on the coins of its
// pile that landed before it, tilted by endax and turned by endaz. Size and start are in a square
// space of 16384 across the screen's longer side, centred on 8192 (pixel = (v-8192)*screenmax/16384
// + half the screen); floor is a virtual y (16384 = panel height).
public class coin_base extends mover {
  public double endax, endaz;          // tilt and turn once landed
  public coin_base[] pile;             // the coins dropped with it
  int radius, thick, floor;
  double cx, cy, ax, az, vy;           // centre (square space), tilt and turn, fall speed
  Color face, edge;
  boolean landed;
  long last;

  public coin_base(int radius, int thick, int x, int y, double ax, double ay, double az, Color face, Color edge, int floor) {
    this.radius = radius; this.thick = thick;
    cx = x; cy = y;
    this.ax = ax; this.az = az;          // (ay, the third angle, does not show in this drawing)
    this.face = face; this.edge = edge;
    this.floor = floor;
  }

  /**
   * Square space is scaled by the longer screen side, so a coin stays round on any screen shape.
   */
  int smax() { return Math.max(manager.screenwidth, manager.screenheight); }

  double px(double v) { return (v - 8192) * smax() / 16384 + manager.screenwidth / 2.0; }

  double py(double v) { return (v - 8192) * smax() / 16384 + manager.screenheight / 2.0; }

  public void changeImage(long t) {
    // The first call only records the time, since last is still 0; a step is capped at 100 ms so a
    // pause cannot drop the coin through the pile in one jump.
    if (!landed && last != 0) {
      double dt = Math.min(100, t - last) / 1000.0;
      // Speed grows by 16384 square units per second each second: after 0.5 s of falling, vy is
      // 8192.
      vy += 16384 * dt;                // gravity, square units per second per second
      cy += vy * dt;
      ax += 9 * dt; az += 3 * dt;      // spin while falling
      // the coin rests on the floor or on the highest landed coin under it
      double r = radius * smax() / 16384.0, rest = floor * manager.screenheight / 16384.0;
      // Only landed coins within 1.5 radii horizontally count; the coin stops with its centre one
      // thickness above the highest such coin's centre.
      for (coin_base c : pile)
        if (c != null && c != this && c.landed && Math.abs(px(c.cx) - px(cx)) < r * 1.5)
          rest = Math.min(rest, py(c.cy) - thick * smax() / 16384.0);
      if (py(cy) >= rest) {
        // This inverts py to store the rest height back in square space: cy = (pixel -
        // screenheight/2) * 16384 / smax + 8192.
        cy = (rest - manager.screenheight / 2.0) * 16384 / smax() + 8192;
        ax = endax; az = endaz;
        landed = true;
      }
    }
    last = t;
    double r = radius * smax() / 16384.0;
    // The bounding square's corner is converted from pixels to panel units, with tox and toy set
    // equal to x and y.
    x = tox = (int) ((px(cx) - r) * 16384 / manager.screenwidth);
    y = toy = (int) ((py(cy) - r) * 16384 / manager.screenheight);
    w = (int) (r * 2 * 16384 / manager.screenwidth);
    h = (int) (r * 2 * 16384 / manager.screenheight);
  }

  public void paint(Graphics g0, int x0, int y0, int w0, int h0) {
    Graphics2D g = (Graphics2D) g0.create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    double r = radius * smax() / 16384.0, t = Math.max(1, thick * smax() / 16384.0);
    // The face's height shrinks with cos of the tilt, at least 1 pixel: ax = pi/3 halves it.
    int rw = (int) Math.max(1, r), rh = (int) Math.max(1, r * Math.abs(Math.cos(ax)));   // tilted face
    g.translate(px(cx), py(cy));
    g.rotate(az);
    g.setColor(edge);
    // The edge oval is lowered by the thickness and painted first, so once the face covers it only
    // a rim below the face shows.
    g.fillOval(-rw, -rh, rw * 2, rh * 2 + (int) t);
    g.setColor(face);
    g.fillOval(-rw, -rh, rw * 2, rh * 2);
    g.setColor(edge);
    g.drawOval(-rw * 3 / 4, -rh * 3 / 4, rw * 3 / 2, rh * 3 / 2);
    g.dispose();
  }
}
