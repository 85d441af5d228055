/*
 * Animates and draws one shark. changeImage takes the game time, advances the mouth snap and the
 * swim toward a random target, then place keeps the mover's box, in virtual units, over the pixel
 * drawing. Positions are on a 0..16384 virtual square in rcentre and are converted with the
 * panel's screenwidth and screenheight, so setup must give the panel before any other call. snap1
 * and snap2 time a mouth opening or a shake, and blood times a red splash. fillscreen and zoomback
 * drive zoom, which switches both place and paint from the side outline to the front view.
 */
package shark;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

// A flat shark (sharks game, simple and classic types) that swims about the panel in side view.
// fillscreen(ms) turns it to face the viewer and grows it until its head fills the screen; the
// open mouth is frontim, painted in mouthcolor, whose rectangle (getRect) is where the sum goes.
// zoomback(ms) shrinks it back. rcentre.z only orders the sharks (smaller is nearer).
public class simplefish extends mover {
  /**
   * happy halves the swim speed and is passed to drawside; fixuntil keeps the shark still until
   * that game time.
   */
  public boolean happy, snapping, zooming;
  public long fixuntil;
  public point3d_base rcentre;
  public Color mouthcolor = new Color(255, 190, 190);
  public sharkImage frontim;
  /**
   * dir is 1 when facing right and -1 when facing left, and multiplies every x offset in side;
   * snapx -1 marks a shake instead of a bite.
   */
  int size, dir = 1, snapx, snapy;
  boolean classic, backing;
  Color col;
  /**
   * 0 is closed and 1 fully open.
   */
  double open;
  /**
   * last is the time of the previous changeImage, 0 before the first.
   */
  long zoomstart, zoomtime, snapstart, snaptime, bloodstart, bloodend, last;
  /**
   * homex and homey record where a zoom starts, taken by fillscreen.
   */
  int tgtx, tgty, homex, homey;

  public simplefish() {
    frontim = sharkImage.random("sharkfront_");
    frontim.recolor(0, mouthcolor);
  }

  // size: length in virtual units; the shark starts at a random place on panel
  public void setup(int size, runMovers panel, boolean classic) {
    this.size = size; this.classic = classic;
    manager = panel;
    col = classic ? Color.gray : u.fishcolor();
    // Keeps the whole length inside the square; for example, size 2000 puts x between 1000 and
    // 15384.
    rcentre = new point3d_base(size / 2 + (int) (Math.random() * (16384 - size)), size / 2 + (int) (Math.random() * (16384 - size)),
        65536 + (int) (Math.random() * 65536));
    // The target equals the start, so the first move picks a new target, given size/8 is above 0.
    tgtx = rcentre.x; tgty = rcentre.y;
    place();
  }

  public void snap1(int xs, int ys, int ms) {
    snapping = true; snapx = xs; snapy = ys;
    // At least 1 ms, so the progress division in changeImage never divides by zero.
    snapstart = sharkGame.gtime(); snaptime = Math.max(1, ms);
  }

  public void snap2(int ms) {
    // A shake: open stays 0 while side wobbles the body sideways.
    snapping = true; snapx = -1;
    snapstart = sharkGame.gtime(); snaptime = Math.max(1, ms);
  }

  public void blood(long time, int ms) { bloodstart = time; bloodend = time + ms; }

  public boolean inmouth(int xs, int ys) {
    Rectangle r = side(1).getBounds();
    // The mouth's bounds grow by a third of their height plus 2 on each side; for example, a mouth
    // 30 high grows 12 pixels each way. A catch counts only while open exceeds 0.2.
    r.grow(r.height / 3 + 2, r.height / 3 + 2);
    return open > 0.2 && r.contains(xs, ys);
  }

  public void fillscreen(int ms) {
    zooming = true; backing = false;
    homex = rcentre.x; homey = rcentre.y;
    zoomstart = sharkGame.gtime(); zoomtime = Math.max(1, ms);
  }

  public void zoomback(int ms) {
    backing = true;
    // zooming stays true; zoom reports 1 minus the progress and clears both flags once it reaches
    // the end.
    zoomstart = sharkGame.gtime(); zoomtime = Math.max(1, ms);
  }

  // 0 at the shark's place, 1 filling the screen
  double zoom(long t) {
    if (!zooming) return 0;
    // For example, zoomtime 500 and 250 ms in gives 0.5 going out or back; zoom also clears the
    // flags, so its first call after the end reports 0.
    double p = Math.min(1, (t - zoomstart) / (double) zoomtime);
    if (backing && p >= 1) { zooming = backing = false; return 0; }
    return backing ? 1 - p : p;
  }

  public void changeImage(long t) {
    // dt is capped at 200 ms so a pause cannot make a jump, and is 0 on the first call.
    long dt = last == 0 ? 0 : Math.min(200, t - last);
    last = t;
    if (snapping) {
      double p = Math.min(1, (t - snapstart) / (double) snaptime);
      // open follows half a sine wave; for example, snaptime 400 gives fully open at 200 ms and
      // closed again at 400.
      open = snapx >= 0 ? Math.sin(p * Math.PI) : 0;
      // Turns to face the snap point, comparing its pixel x with the centre converted to pixels.
      if (snapx >= 0) dir = snapx >= rcentre.x * manager.screenwidth / 16384 ? 1 : -1;
      if (p >= 1) snapping = false;
    } else open = 0;
    if (!zooming && t >= fixuntil) {
      // A new target is picked once the shark is within size/8 of the old one (x plus y distance);
      // y stays between size/4 and 16384-size/4.
      if (Math.abs(tgtx - rcentre.x) + Math.abs(tgty - rcentre.y) < size / 8) {
        tgtx = size / 2 + (int) (Math.random() * (16384 - size));
        tgty = size / 4 + (int) (Math.random() * (16384 - size / 2));
      }
      // Speed is size/2 virtual units a second, half when happy; for example, size 2000 and dt 40
      // ms move 40 units.
      double s = (happy ? size / 4 : size / 2) * dt / 1000.0, dx = tgtx - rcentre.x, dy = tgty - rcentre.y;
      double d = Math.max(1, Math.hypot(dx, dy));
      // min(d, s) stops it overshooting the target.
      rcentre.x += (int) (dx / d * Math.min(d, s));
      rcentre.y += (int) (dy / d * Math.min(d, s));
      // Direction is kept while the shark moves almost straight up or down, so it does not flip.
      if (Math.abs(dx) > 1) dir = dx > 0 ? 1 : -1;
    }
    place();
  }

  // the mover's box follows the drawing
  void place() {
    // While zooming the box is the front rectangle, otherwise the body's bounds, converted from
    // pixels to virtual units.
    Rectangle r = zoom(sharkGame.gtime()) > 0 ? front() : side(0).getBounds();
    x = tox = r.x * 16384 / manager.screenwidth;
    y = toy = r.y * 16384 / manager.screenheight;
    w = r.width * 16384 / manager.screenwidth;
    h = r.height * 16384 / manager.screenheight;
  }

  // the head facing the viewer, in pixels
  Rectangle front() {
    double z = zoom(sharkGame.gtime());
    int sw = manager.screenwidth, sh = manager.screenheight;
    // The head's size grows from half the shark's pixel length to 9/10 of the larger screen side;
    // for example, on 1280x800 with size 2000, d0 is 78, d1 is 1152, and z 0.5 gives 615.
    int d0 = size * sw / 16384 / 2, d1 = Math.max(sw, sh) * 9 / 10, d = (int) (d0 + (d1 - d0) * z);
    // The centre slides from the home spot in pixels to the screen's centre.
    int cx = (int) ((homex * sw / 16384) * (1 - z) + sw / 2 * z), cy = (int) ((homey * sh / 16384) * (1 - z) + sh / 2 * z);
    return new Rectangle(cx - d / 2, cy - d / 2, d, d);
  }

  // pixel outline: 0 body, 1 mouth, 3 fin
  Polygon side(int part) {
    // Both axes scale by s, from the width, so the outline keeps its shape, while the centre's y
    // uses the height.
    double s = (double) manager.screenwidth / 16384, L = size / 2.0, H = size * .18;
    double cx = rcentre.x * manager.screenwidth / 16384.0, cy = rcentre.y * manager.screenheight / 16384.0;
    if (snapping && snapx < 0) cx += Math.sin(sharkGame.gtime() / 30.0) * H * s / 5;
    // The mouth triangle's height grows with open but never drops below 0.05 of H.
    double[][] p = part == 1 ? new double[][] {{L * .9, H * .2}, {L * .55, H * .4}, {L * .9, H * .2 + H * Math.max(.05, open)}}
        : part == 3 ? new double[][] {{L * .1, -H * .95}, {-L * .25, -H * .9}, {-L * .3, -H * 2}}
        : new double[][] {{L, 0}, {L * .8, -H * .7}, {L * .55, -H}, {0, -H}, {-L * .7, -H * .3}, {-L, -H}, {-L * .85, 0}, {-L, H * .8},
            {-L * .7, H * .3}, {0, H}, {L * .55, H * .9}, {L * .85, H * .5}};
    Polygon r = new Polygon();
    for (double[] q : p) r.addPoint((int) (cx + dir * q[0] * s), (int) (cy + q[1] * s));
    return r;
  }

  /**
   * Everything is drawn from the shark's own state in pixels, not from the box passed in.
   */
  public void paint(Graphics g0, int x0, int y0, int w0, int h0) {
    // A copy, so antialiasing and colours do not reach the caller's Graphics; it is disposed at
    // the end.
    Graphics2D g = (Graphics2D) g0.create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Rectangle m;
    if (zoom(sharkGame.gtime()) > 0) {       // facing the viewer, mouth open
      Rectangle r = front();
      g.setColor(col);
      g.fillOval(r.x, r.y, r.width, r.height);
      if (classic) {
        g.setColor(Color.white);
        // The white underside runs from 200 to 340 degrees.
        g.fillArc(r.x, r.y, r.width, r.height, 200, 140);
      }
      // Eyes sit at a quarter and three quarters of the width, with pupils half their size.
      int er = Math.max(2, r.width / 14);
      for (int k = 1; k <= 3; k += 2) {
        g.setColor(Color.white);
        g.fillOval(r.x + r.width * k / 4 - er, r.y + r.height / 4, er * 2, er * 2);
        g.setColor(Color.black);
        g.fillOval(r.x + r.width * k / 4 - er / 2, r.y + r.height / 4 + er / 2, er, er);
      }
      m = new Rectangle(r.x + r.width / 5, r.y + r.height * 9 / 20, r.width * 3 / 5, r.height * 7 / 20);
      frontim.distort = true;
      frontim.paint(g, m.x, m.y, m.width, m.height);
      g.setColor(Color.white);
      // Eight teeth along the top and bottom of the mouth, each an eighth of its width and height.
      for (int i = 0; i < 8; i++) {
        g.fillPolygon(new int[] {m.x + i * m.width / 8, m.x + (2 * i + 1) * m.width / 16, m.x + (i + 1) * m.width / 8},
            new int[] {m.y, m.y + m.height / 8, m.y}, 3);
        g.fillPolygon(new int[] {m.x + i * m.width / 8, m.x + (2 * i + 1) * m.width / 16, m.x + (i + 1) * m.width / 8},
            new int[] {m.y + m.height, m.y + m.height * 7 / 8, m.y + m.height}, 3);
      }
    } else {
      Polygon b = side(0);
      fish.drawside(g, b, side(3), side(1), col, mouthcolor, happy, open,
          new java.awt.Point(b.xpoints[2], b.ypoints[2] + (int) (size * .1 * manager.screenwidth / 16384)),
          size * manager.screenwidth / 16384 / 30);
      // The blood is then drawn around the side view's mouth.
      m = side(1).getBounds();
    }
    if (sharkGame.gtime() < bloodend) {
      g.setColor(new Color(200, 0, 0, 150));
      for (int i = 0; i < 7; i++) {
        // d cycles 0 to 39 every 800 ms, plus 5 per drop; the modulo terms spread the drops, for
        // example i=1 gives offsets of -1 and -5 times d/6.
        int d = (int) ((sharkGame.gtime() - bloodstart) / 20 % 40) + i * 5;
        g.fillOval(m.x + (i * 37 % 11 - 5) * d / 6, m.y + (i * 53 % 13 - 6) * d / 6, d / 2 + 4, d / 2 + 4);
      }
    }
    g.dispose();
  }
}
