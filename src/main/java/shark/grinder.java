/*
 * Keeps four parallel arrays of pictures, drop points and start times, and add appends to all of
 * them and sets keepMoving. paint draws each picture by its age in two phases. For SLIDE ms it
 * slides from its drop point to above the hopper. For GRIND ms more it sinks behind a clip at the
 * hopper mouth while shreds fall below. Once no picture is still in progress, paint empties the
 * arrays and clears keepMoving. The machine is drawn after the pictures, over them.
 */
package shark;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

// A grinding machine that adds itself to a panel at (x,y) with size w,h (virtual). add(image,x,y)
// feeds it a picture of something dropped at (x,y): the picture slides into the hopper and is
// shredded between two turning rollers (with a munch unless nonoise).
public class grinder extends mover {
  public boolean nonoise;
  /**
   * Phase lengths in milliseconds of sharkGame.gtime.
   */
  static final int SLIDE = 400, GRIND = 1200;
  Image[] ims = new Image[0];
  int[] fromx = new int[0], fromy = new int[0];
  long[] start = new long[0];

  public grinder(int w, int h, runMovers panel, int x, int y) {
    // The size is set before addMover, which places the grinder at x, y.
    this.w = w; this.h = h;
    panel.addMover(this, x, y);
  }

  // is the virtual point (vx,vy) over the grinder
  public boolean over(int vx, int vy) {
    // A half-open box in virtual units: the right and bottom edges are outside.
    return vx >= x && vx < x + w && vy >= y && vy < y + h;
  }

  public void add(Image im, int x, int y) {
    int n = ims.length;
    // Every add grows all four arrays by one at the same index, so they stay in step.
    ims = java.util.Arrays.copyOf(ims, n + 1); ims[n] = im;
    fromx = java.util.Arrays.copyOf(fromx, n + 1); fromx[n] = x;
    fromy = java.util.Arrays.copyOf(fromy, n + 1); fromy[n] = y;
    start = java.util.Arrays.copyOf(start, n + 1); start[n] = sharkGame.gtime();
    keepMoving = true;
    if (!nonoise) noise.munch();
  }

  public void remove() {
    manager.removeMover(this);
  }

  public void paint(Graphics g, int px, int py, int pw, int ph) {
    long t = sharkGame.gtime();
    int sw = manager.screenwidth, sh = manager.screenheight;
    // The hopper mouth is a third of the way down; each roller's radius is a sixth of the width,
    // at least 2.
    int mouth = py + ph / 3, rr = Math.max(2, pw / 6);
    boolean busy = false;
    for (int i = 0; i < ims.length; i++) {     // pictures on their way in, clipped at the rollers
      long d = t - start[i];
      // Finished pictures are skipped but stay in the arrays until every picture has finished.
      if (d > SLIDE + GRIND) continue;
      busy = true;
      int iw = ims[i].getWidth(null), ih = ims[i].getHeight(null);
      // Drop point from virtual units to pixels.
      int sx = fromx[i] * sw / 16384, sy = fromy[i] * sh / 16384;
      int tx = px + pw / 2 - iw / 2, ty = mouth - ih;
      // A linear slide: at d = 200 of 400 the picture is halfway from the drop point to above the
      // hopper.
      if (d < SLIDE) g.drawImage(ims[i], (int) (sx + (tx - sx) * d / SLIDE), (int) (sy + (ty - sy) * d / SLIDE), null);
      else {
        Graphics g2 = g.create();
        // The clip runs from a screen height above the grinder down to the mouth, so the sinking
        // picture is cut off at the mouth. After GRIND ms it has sunk its full height and is gone.
        g2.clipRect(px, py - sh, pw, mouth - py + sh);
        g2.drawImage(ims[i], tx, (int) (ty + ih * (d - SLIDE) / GRIND), null);
        g2.dispose();
        g.setColor(Color.darkGray);          // shreds falling out below
        for (int k = 0; k < 6; k++)
          g.fillRect(px + pw / 4 + k * pw / 12, py + ph * 3 / 4 + (int) ((d / 7 + k * 13) % (ph / 4 + 1)), 2, ph / 12 + 1);
      }
    }
    // All arrays reset together, so the next add starts again from index 0.
    if (!busy) { ims = new Image[0]; fromx = fromy = new int[0]; start = new long[0]; keepMoving = false; }
    g.setColor(Color.gray);                    // hopper
    g.fillPolygon(new int[] {px, px + pw, px + pw * 3 / 4, px + pw / 4}, new int[] {py, py, mouth, mouth}, 4);
    g.setColor(Color.darkGray);                // body
    g.fillRect(px + pw / 8, mouth, pw * 3 / 4, ph * 3 / 4 - ph / 3);
    // The rollers turn only while busy; with k = -1 and +1 they turn in opposite directions.
    double a = busy ? t / 80.0 : 0;            // rollers with teeth
    for (int k = -1; k <= 1; k += 2) {
      int cx = px + pw / 2 + k * rr, cy = mouth + rr;
      g.setColor(Color.lightGray);
      g.fillOval(cx - rr, cy - rr, rr * 2, rr * 2);
      g.setColor(Color.black);
      for (int j = 0; j < 6; j++) {
        double b = k * a + j * Math.PI / 3;
        // Six spokes 60 degrees apart show the turn.
        g.drawLine(cx, cy, cx + (int) (rr * Math.cos(b)), cy + (int) (rr * Math.sin(b)));
      }
    }
    g.setColor(Color.black);
    g.drawRect(px + pw / 8, mouth, pw * 3 / 4, ph * 3 / 4 - ph / 3);
  }
}
