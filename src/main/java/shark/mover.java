/*
 * Holds a sprite's position and its animation state. moveto and zoomto record a start, a target
 * and a duration. stepmove, called once a frame by the manager, interpolates linearly between them
 * and snaps to the target when the time is up. Setting only tox/toy causes a jump on the next
 * frame, because ltx/lty still hold the last applied target. The base versions of the callbacks do
 * nothing.
 */
package shark;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

// A sprite: position and size in virtual units (16384 spans the panel's width for x,w and,
// separately, its height for y,h). The runMovers that holds it (manager) moves it, calls
// changeImage(time) and then paint(g,x,y,w,h) with pixels every frame.
public class mover {
  public int x, y, w, h;
  public int tox, toy, fromx, fromy;   // target and start of the current move
  public int ti;                       // duration (ms) of the current timed move
  public long starttime;               // game time at which it started
  public int mx, my;                   // grip offset while following the mouse (virtual)
  public runMovers manager;
  public boolean kill, temp, ended, keepMoving;
  public boolean mouseOver, mouseDown, mouseSensitive, dontgrabmouse, dontclear;
  public boolean switchSelected, noSpriteIfOver;
  public String sayit;                 // spoken when the mover is clicked
  public boolean sayit2;
  public Rectangle sayitrect;          // pixels; when set, only a click inside it speaks sayit
  public Rectangle moveWithin;         // keeps a mouse-following mover inside (virtual)
  public Rectangle zoomrect1, zoomrect2;
  boolean moving;                      // a timed move (or an arrival after a drop) is pending
  /**
   * ismoving compares against these, so a tox changed without moveto counts as moving until the
   * next frame applies it.
   */
  int ltx, lty;                        // tox,toy as last applied by the engine
  /**
   * tow of -1 means no size change. moveto resets it, so only zoomto changes w and h.
   */
  int fromw, fromh, tow = -1, toh;     // zoomto

  public mover() {}

  // the argument is always false in the code; it changes nothing
  public mover(boolean b) {}

  public void paint(Graphics g, int x, int y, int w, int h) {}

  public void mouseClicked(int x, int y) {}

  public void changeImage(long time) {}

  public void keyhit(KeyEvent e) {}

  // called when a move arrives (after moveto, or on release from the mouse); true removes the mover
  public boolean endmove() { return false; }

  public void mouseUp(int x, int y) {}

  // straight move from where it is to (tx,ty) lasting ms of game time
  public void moveto(int tx, int ty, int ms) {
    fromx = x; fromy = y;
    ltx = tox = tx; lty = toy = ty;
    ti = ms;
    starttime = sharkGame.gtime();
    tow = -1;
    moving = true;
    ended = false;
  }

  // animates x,y,w,h to r over ms
  public void zoomto(Rectangle r, int ms) {
    moveto(r.x, r.y, ms);
    fromw = w; fromh = h;
    tow = r.width; toh = r.height;
  }

  public boolean ismoving() {
    // True both for a timed move in progress and for a direct target that has not yet been
    // applied.
    return moving || tox != ltx || toy != lty;
  }

  // stops where it is
  public void stop() {
    moving = false;
    ti = 0;
    fromx = ltx = tox = x;
    fromy = lty = toy = y;
  }

  // one frame of movement; returns true on arrival
  boolean stepmove(long t) {
    if (moving) {
      long dt = t - starttime;
      // A zero or negative duration arrives on the very next frame, as drop relies on.
      if (ti <= 0 || dt >= ti) {
        x = tox; y = toy;
        if (tow >= 0) { w = tow; h = toh; tow = -1; }
        moving = false;
        ti = 0;
        ltx = tox; lty = toy;
        return true;
      }
      // The product is computed in long because dt is long. For example, a move from 0 to 1000
      // over 500 ms gives 250 at dt=125.
      x = fromx + (int)((tox - fromx) * dt / ti);
      y = fromy + (int)((toy - fromy) * dt / ti);
      if (tow >= 0) {
        w = fromw + (int)((tow - fromw) * dt / ti);
        h = fromh + (int)((toh - fromh) * dt / ti);
      }
    } else {
      // tox/toy set directly (without moveto) jump there
      if (tox != ltx) x = ltx = tox;
      if (toy != lty) y = lty = toy;
    }
    return false;
  }

  // a box filled with c1 and outlined with c2 (colours may be translucent)
  public static class rectMover extends mover {
    Color c1, c2;

    public rectMover(Rectangle size, Color c1, Color c2) {
      // Position stays 0,0 until addMover places it.
      w = size.width; h = size.height;
      this.c1 = c1; this.c2 = c2;
    }

    public void paint(Graphics g, int x, int y, int w, int h) {
      g.setColor(c1);
      g.fillRect(x, y, w, h);
      g.setColor(c2);
      // Width and height minus one keep the outline inside the filled box.
      g.drawRect(x, y, w - 1, h - 1);
    }
  }
}
