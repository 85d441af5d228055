/*
 * changeImage is the step taken each frame. It sets the mouth opening from any running snap.
 * Unless fixuntil holds the fish, it then moves rcentre along a timed move or toward a random
 * wander target. Last, it rebuilds the head polygons and the mover's box from shape. Every outline
 * comes from shape, which uses rcentre, the size fields, the depth scale and dir, so paint,
 * inmouth, mouthrect and eye agree with the current position. snap1 and snap2 start timed states
 * that changeImage ends, while blood only sets a time window that paint checks.
 */
package shark;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

// A shark drawn in side view that swims in 3-D: rcentre holds its centre (x,y virtual units, z
// depth: 65536 is full size, twice that half size). It wanders (randmove), snaps at a point
// (snap1, then snap2 for a bite), bleeds (blood), swims at the viewer until it fills the screen
// (fillscreen, while zooming) and moves to a point (moveto). Its head and mouth in pixels are
// phead, phead2 (the mouth) and oldphead (the head a frame earlier).
public class fish extends mover {
  /**
   * happy halves the wander speed and draws a smile; snapping is on during either snap phase, and
   * snapping1 or snapping2 tells which.
   */
  public boolean happy, snapping, snapping1, snapping2, randmove, zooming;
  /**
   * A game time before which changeImage leaves the position alone; the mouth still animates.
   */
  public long fixuntil;
  /**
   * fillscreen copies the mover's my into it.
   */
  public int savemy;
  public Polygon phead, phead2, oldphead;
  public point3d_base rcentre;
  public Color mouthcolor = new Color(255, 190, 190);
  static final int Z0 = 65536;
  Color col;
  int dir = 1;                        // 1 facing right, -1 left
  double open;                        // mouth, 0 shut to 1 wide
  double len, ht, spread, nose, head, mouthh, mouthl, fin1, fin2, fin3, fin4;
  int speed, zspeed;                  // virtual units a second
  point3d_base tgt, from, to;         // wander target; start and end of a timed move
  /**
   * Start times come from sharkGame.gtime, and movetime and snaptime are in the same milliseconds.
   */
  long movestart, movetime, snapstart, snaptime, bloodstart, bloodend, last;
  int snapx, snapy;

  // (x,y,z) start, body height, body length, tail spread, colour, speeds, turn, head and body
  // length, mouth length, nose length, mouth height, four fin sizes (virtual units at full size)
  public fish(int x, int y, int z, int bodyh, int bodyl, int spread, Color col, int sx, int sy, short turn,
      int headl, int mouthl, int nosel, int mouthh, int f1, int f2, int f3, int f4) {
    rcentre = new point3d_base(x, y, z);
    // The length counts head, body and half the tail spread: headl 1000, bodyl 3000 and spread 800
    // give 4400.
    ht = bodyh; len = headl + bodyl + spread / 2; this.spread = spread; this.col = col;
    head = headl; this.mouthl = mouthl; nose = nosel; this.mouthh = mouthh;
    fin1 = f1; fin2 = f2; fin3 = f3; fin4 = f4;
    // zspeed is speed * 8 * turn / 10 in integer arithmetic: speed 500 and turn 2 give 800.
    speed = (int) Math.hypot(sx, sy); zspeed = speed * 8 * turn / 10;
  }

  /**
   * Depth 65536 gives scale 1 and 131072 gives 0.5; depth is clamped to at least 4096, so the
   * scale never exceeds 16 and never divides by zero.
   */
  double scale() { return (double) Z0 / Math.max(4096, rcentre.z); }

  public void moveto(point3d_base p, int ms) {
    // The start is copied, so later changes to rcentre do not move it; the target p is kept as
    // given.
    from = new point3d_base(rcentre.x, rcentre.y, rcentre.z);
    // A duration of at least 1 ms keeps the progress division in changeImage defined.
    to = p; movestart = sharkGame.gtime(); movetime = Math.max(1, ms);
  }

  // swims at the viewer, to fill the screen in ms
  public void fillscreen(int ms) {
    savemy = my;
    // The target depth is proportional to len, so the on-screen length ends at len * Z0 / z =
    // 14000 virtual units for any fish. A 7000-long fish stops at depth 32768, scale 2.
    moveto(new point3d_base(8192 - (int) (len / 4), 8192, (int) (Z0 * len / 14000)), ms);
    // While zooming, the mouth stays at 0.8, wandering stops and a timed move does not turn the
    // fish.
    zooming = true;
  }

  public void pointforward() { dir = 1; }

  // opens the mouth at pixel (xs,ys) over ms
  public void snap1(int xs, int ys, int ms) {
    snapping = snapping1 = true; snapping2 = false;
    snapx = xs; snapy = ys; snapstart = sharkGame.gtime(); snaptime = Math.max(1, ms);
  }

  // bites: the mouth shuts and the shark shakes for ms
  public void snap2(int ms) {
    snapping = snapping2 = true; snapping1 = false;
    snapstart = sharkGame.gtime(); snaptime = Math.max(1, ms);
  }

  public void blood(long time, int ms) { bloodstart = time; bloodend = time + ms; }

  public boolean inmouth(int xs, int ys) {
    // In snap1 the opening passes 0.2 only in the middle of the snap, so a point counts as in the
    // mouth only then.
    return open > 0.2 && mouthrect().contains(xs, ys);
  }

  public Rectangle mouthrect() {
    Rectangle r = shape(1).getBounds();
    // The mouth box is grown by a third of its height on each side to make it easier to hit.
    r.grow(r.height / 3, r.height / 3);
    return r;
  }

  public void changeImage(long t) {
    // dt is 0 on the first frame and capped at 200 ms, so a stall does not make the fish leap.
    long dt = last == 0 ? 0 : Math.min(200, t - last);
    last = t;
    if (snapping) {                   // mouth: wide open half way through snap1, shut by snap2
      double p = Math.min(1, (t - snapstart) / (double) snaptime);
      // In snap1 the opening follows sin over snaptime: 0 at the start, 1 halfway and 0 at the
      // end; in snap2 the mouth is shut.
      open = snapping1 ? Math.sin(p * Math.PI) : 0;
      // Faces the snap point by comparing its x in pixels with the centre's x in pixels.
      if (snapping1) dir = snapx >= (rcentre.x * manager.screenwidth / 16384) ? 1 : -1;
      // When the time is up, all snap flags clear, so the next frame goes back to a shut mouth, or
      // 0.8 while zooming.
      if (p >= 1) snapping = snapping1 = snapping2 = false;
    } else open = zooming ? 0.8 : 0;
    if (t >= fixuntil) {
      if (to != null) {
        // Linear interpolation: halfway through movetime, p is 0.5 and the fish is midway between
        // from and to.
        double p = Math.min(1, (t - movestart) / (double) movetime);
        rcentre.x = (int) (from.x + (to.x - from.x) * p);
        rcentre.y = (int) (from.y + (to.y - from.y) * p);
        rcentre.z = (int) (from.z + (to.z - from.z) * p);
        if (!zooming && to.x != from.x) dir = to.x > from.x ? 1 : -1;
        // Clearing to ends the move, so wandering can resume on later frames.
        if (p >= 1) to = null;
      } else if (randmove && !zooming && speed > 0) {
        // A new target is picked when there is none or the fish is within speed/4 of it (summed x
        // and y distance). x lies in [len/2, 16384-len/2), y in [ht, 16384-ht) and depth from Z0
        // to 3*Z0, meaning full to one third size.
        if (tgt == null || Math.abs(tgt.x - rcentre.x) + Math.abs(tgt.y - rcentre.y) < speed / 4)
          tgt = new point3d_base((int) (len / 2 + Math.random() * (16384 - len)), (int) (ht + Math.random() * (16384 - ht * 2)),
              Z0 + (int) (Math.random() * Z0 * 2));
        // s is this frame's step: speed 800 over a 50 ms frame gives 40 units, or 20 when happy.
        double s = (happy ? speed / 2 : speed) * dt / 1000.0, dx = tgt.x - rcentre.x, dy = tgt.y - rcentre.y;
        double d = Math.max(1, Math.hypot(dx, dy));
        // The step is capped at the remaining distance so the fish does not overshoot; the minimum
        // d of 1 avoids dividing by zero.
        rcentre.x += (int) (dx / d * Math.min(d, s));
        rcentre.y += (int) (dy / d * Math.min(d, s));
        // The depth step uses integer arithmetic: zspeed 800 over 50 ms gives 40, and a short
        // frame can give 0.
        rcentre.z += (int) Math.signum(tgt.z - rcentre.z) * Math.min(Math.abs(tgt.z - rcentre.z), zspeed * (int) dt / 1000);
        if (Math.abs(dx) > 1) dir = dx > 0 ? 1 : -1;
      }
    }
    // The old head is kept before it is replaced, giving the head a frame earlier.
    oldphead = phead;
    phead = shape(2);
    phead2 = shape(1);
    Rectangle r = shape(0).getBounds();
    // The body's pixel bounds are converted to panel units, 16384 across each screen side.
    x = tox = r.x * 16384 / manager.screenwidth;
    y = toy = r.y * 16384 / manager.screenheight;
    w = r.width * 16384 / manager.screenwidth;
    h = r.height * 16384 / manager.screenheight;
  }

  // pixel outline of part: 0 body, 1 mouth, 2 head, 3 fin, 4 tail
  Polygon shape(int part) {
    // s is pixels per virtual unit at the current depth.
    double s = scale() * manager.screenwidth / 16384;
    double cx = rcentre.x * manager.screenwidth / 16384.0, cy = rcentre.y * manager.screenheight / 16384.0;
    // During snap2 the outline shakes sideways with sin of game time, with an amplitude of a tenth
    // of the on-screen height.
    if (snapping2) cx += Math.sin(sharkGame.gtime() / 30.0) * ht * s / 10;
    // Points are relative to the centre with the head at +x; L and H are half the length and half
    // the height.
    double L = len / 2, H = ht / 2;
    double[][] p;
    switch (part) {
      // The third mouth point drops with the opening, never below 0.05, so a shut mouth still has
      // a sliver of height.
      case 1: p = new double[][] {{L - nose * .2, H * .2}, {L - mouthl, H * .35}, {L - nose * .2, H * .2 + mouthh * Math.max(.05, open)}}; break;
      case 2: p = new double[][] {{L, 0}, {L - nose * .4, -H * .7}, {L - nose, -H}, {L - head, -H}, {L - head, H}, {L - nose, H * .9}, {L - nose * .3, H * .5}}; break;
      case 3: p = new double[][] {{fin1 / 2, -H * .95}, {-fin2, -H * .9}, {-fin2 / 2 - fin3, -H - fin4 * 2}}; break;
      case 4: p = new double[][] {{-L + spread / 2, -H * .3}, {-L, -spread / 2}, {-L + spread / 4, 0}, {-L, spread / 3}, {-L + spread / 2, H * .3}}; break;
      default: p = new double[][] {{L, 0}, {L - nose * .4, -H * .7}, {L - nose, -H}, {0, -H}, {-L + spread / 2, -H * .3}, {-L, -spread / 2},
          {-L + spread / 4, 0}, {-L, spread / 3}, {-L + spread / 2, H * .3}, {0, H}, {L - nose, H * .9}, {L - nose * .3, H * .5}};
    }
    Polygon r = new Polygon();
    // Only x is mirrored by dir, so a fish facing left is the same outline flipped horizontally.
    for (double[] q : p) r.addPoint((int) (cx + dir * q[0] * s), (int) (cy + q[1] * s));
    return r;
  }

  public void paint(Graphics g0, int x0, int y0, int w0, int h0) {
    Graphics2D g = (Graphics2D) g0.create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // The eye's radius is a twelfth of the on-screen body height.
    drawside(g, shape(0), shape(3), shape(1), col, mouthcolor, happy, open, eye(), (int) (ht * scale() * manager.screenwidth / 16384 / 12));
    if (sharkGame.gtime() < bloodend) {
      Rectangle r = shape(1).getBounds();
      g.setColor(new Color(200, 0, 0, 150));
      for (int i = 0; i < 7; i++) {
        // Each blob's size cycles from 0 to 39 every 800 ms, plus 5 per blob; the i*37%11 and
        // i*53%13 terms give each blob its own fixed direction of spread.
        int d = (int) ((sharkGame.gtime() - bloodstart) / 20 % 40) + i * 5;
        g.fillOval(r.x + (i * 37 % 11 - 5) * d / 6, r.y + (i * 53 % 13 - 6) * d / 6, d / 2 + 4, d / 2 + 4);
      }
    }
    g.dispose();
  }

  java.awt.Point eye() {
    Rectangle r = shape(2).getBounds();
    // The eye sits toward the front of the head and a third of the way down.
    return new java.awt.Point(dir > 0 ? r.x + r.width * 3 / 4 : r.x + r.width / 4, r.y + r.height / 3);
  }

  // a shark in side view: body with tail, fin, eye and mouth (open wide shows teeth)
  static void drawside(Graphics2D g, Polygon body, Polygon fin, Polygon mouth, Color col, Color mouthcolor,
      boolean happy, double open, java.awt.Point eye, int er) {
    g.setColor(col);
    g.fillPolygon(body);
    g.fillPolygon(fin);
    g.setColor(col.darker());
    g.drawPolygon(body);
    g.drawPolygon(fin);
    // Above an opening of 0.1 the mouth is filled and four white teeth hang from its top edge.
    if (open > .1) {
      g.setColor(mouthcolor);
      g.fillPolygon(mouth);
      g.setColor(Color.white);
      Rectangle r = mouth.getBounds();
      for (int i = 0; i < 4; i++) g.fillPolygon(new int[] {r.x + i * r.width / 4, r.x + (2 * i + 1) * r.width / 8, r.x + (i + 1) * r.width / 4},
          new int[] {r.y, r.y + r.height / 4, r.y}, 3);
    }
    g.setColor(Color.black);
    if (happy) {
      Rectangle r = mouth.getBounds();
      g.drawArc(r.x, r.y - r.height, r.width, r.height * 2, 200, 140);
    } else if (open <= .1) g.drawLine(mouth.xpoints[0], mouth.ypoints[0], mouth.xpoints[1], mouth.ypoints[1]);
    // The eye radius is at least 2 pixels so the pupil (half the radius) stays visible.
    er = Math.max(2, er);
    g.setColor(Color.white);
    g.fillOval(eye.x - er, eye.y - er, er * 2, er * 2);
    g.setColor(Color.black);
    g.fillOval(eye.x - er / 2, eye.y - er / 2, er, er);
  }
}
