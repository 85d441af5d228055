/*
 * Builds and measures integer polygons. simplerotate turns a copy's points about a centre; rect
 * builds on it, oval spaces points at even angles, and addarc appends arc points onto any Polygon.
 * The measuring and cutting helpers take plain Polygons: the four splits share clip and the two
 * intercepts share intercept, each choosing whether x or y is the coordinate the line cuts. Every
 * point is rounded to whole pixels.
 */
package shark;

import java.awt.Polygon;
import java.util.Arrays;

// Polygon helpers (pixels): rotated rectangles, ovals and arcs, and the area, split and
// intercept functions nmover uses to fill fractions of a shape.
public class sharkpoly extends Polygon {

  public sharkpoly() {}

  public sharkpoly(int[] xs, int[] ys, int n) {
    super(xs, ys, n);
  }

  // a copy turned by angle (radians) about (cx,cy)
  public sharkpoly simplerotate(int cx, int cy, double angle) {
    // The result is a new polygon; this one is left unchanged.
    sharkpoly p = new sharkpoly();
    double c = Math.cos(angle), s = Math.sin(angle);
    for (int i = 0; i < npoints; i++) {
      double dx = xpoints[i] - cx, dy = ypoints[i] - cy;
      // With y pointing down a positive angle turns clockwise on screen; for example, (10,0) about
      // (0,0) by PI/2 becomes (0,10).
      p.addPoint((int) Math.round(cx + dx * c - dy * s), (int) Math.round(cy + dx * s + dy * c));
    }
    return p;
  }

  // rectangle x,y,w,h turned by angle (radians) about (cx,cy)
  public static sharkpoly rect(int x, int y, int w, int h, int cx, int cy, double angle) {
    // Corners go top-left, top-right, bottom-right, bottom-left before turning.
    return new sharkpoly(new int[] {x, x + w, x + w, x}, new int[] {y, y, y + h, y + h}, 4).simplerotate(cx, cy, angle);
  }

  // oval in the box x,y,w,h as n points
  public static sharkpoly oval(int x, int y, int w, int h, int n) {
    sharkpoly p = new sharkpoly();
    for (int i = 0; i < n; i++) {
      // Points start at the box's right end and go clockwise on screen; for example, n=4 in box
      // 0,0,10,10 gives (10,5), (5,10), (0,5), (5,0).
      double a = 2 * Math.PI * i / n;
      p.addPoint((int) Math.round(x + w / 2.0 + w / 2.0 * Math.cos(a)), (int) Math.round(y + h / 2.0 + h / 2.0 * Math.sin(a)));
    }
    return p;
  }

  // adds to p the points of the arc of the ellipse centred (cx,cy) with radii rx,ry from angle
  // a1 to a2 (radians, y down); turns the shorter way round when the two differ by more than PI
  public static void addarc(Polygon p, int cx, int cy, int rx, int ry, double a1, double a2) {
    // For example, a1=0.1 and a2=6.0 differ by 5.9, so a2 becomes about -0.283 and the arc turns
    // back 0.383 radians instead of forward.
    if (a2 - a1 > Math.PI) a2 -= 2 * Math.PI;
    else if (a1 - a2 > Math.PI) a2 += 2 * Math.PI;
    // About one segment per 4 pixels of arc along the larger radius, never fewer than 8; for
    // example, radius 100 over PI/2 gives 39 segments and 40 points, both ends included.
    int n = Math.max(8, (int) (Math.abs(a2 - a1) * Math.max(rx, ry) / 4));
    for (int i = 0; i <= n; i++) {
      double a = a1 + (a2 - a1) * i / n;
      p.addPoint((int) Math.round(cx + rx * Math.cos(a)), (int) Math.round(cy + ry * Math.sin(a)));
    }
  }

  public static int area(Polygon p) {
    // Shoelace sum in long so the products cannot overflow int; abs makes either winding positive
    // and the halving truncates. For example, the square (0,0),(10,0),(10,10),(0,10) sums to 200,
    // giving 100.
    long s = 0;
    for (int i = 0; i < p.npoints; i++) {
      int j = (i + 1) % p.npoints;
      s += (long) p.xpoints[i] * p.ypoints[j] - (long) p.xpoints[j] * p.ypoints[i];
    }
    return (int) (Math.abs(s) / 2);
  }

  public static boolean isconcave(Polygon p) {
    // The cross product of each pair of edges meeting at a corner; straight corners (zero) are
    // skipped, and any change of sign means concave.
    int sign = 0;
    for (int i = 0; i < p.npoints; i++) {
      int j = (i + 1) % p.npoints, k = (i + 2) % p.npoints;
      long cross = (long) (p.xpoints[j] - p.xpoints[i]) * (p.ypoints[k] - p.ypoints[j])
          - (long) (p.ypoints[j] - p.ypoints[i]) * (p.xpoints[k] - p.xpoints[j]);
      if (cross != 0) {
        if (sign != 0 && Long.signum(cross) != sign) return true;
        sign = Long.signum(cross);
      }
    }
    return false;
  }

  // the part of p on one side of a line: vertical (x=at) or horizontal (y=at), keeping the
  // side below 'at' when low is true
  static Polygon clip(Polygon p, int at, boolean vertical, boolean low) {
    Polygon r = new Polygon();
    for (int i = 0; i < p.npoints; i++) {
      int j = (i + 1) % p.npoints;
      int ai = vertical ? p.xpoints[i] : p.ypoints[i], aj = vertical ? p.xpoints[j] : p.ypoints[j];
      boolean ini = low ? ai <= at : ai >= at, inj = low ? aj <= at : aj >= at;
      if (ini) r.addPoint(p.xpoints[i], p.ypoints[i]);
      if (ini != inj) {
        // ini differs from inj only when one end is strictly across the line, so ai never equals
        // aj here. For example, clipping the 0..10 square at x=4 keeping low gives
        // (0,0),(4,0),(4,10),(0,10).
        double t = (double) (at - ai) / (aj - ai);
        int bi = vertical ? p.ypoints[i] : p.xpoints[i], bj = vertical ? p.ypoints[j] : p.xpoints[j];
        int b = (int) Math.round(bi + t * (bj - bi));
        if (vertical) r.addPoint(at, b);
        else r.addPoint(b, at);
      }
    }
    return r;
  }

  public static Polygon leftsplit(Polygon p, int x) { return clip(p, x, true, true); }

  public static Polygon rightsplit(Polygon p, int x) { return clip(p, x, true, false); }

  public static Polygon topsplit(Polygon p, int y) { return clip(p, y, false, true); }

  public static Polygon bottomsplit(Polygon p, int y) { return clip(p, y, false, false); }

  // where the line x=at (vintercept) or y=at (hintercept) crosses p's edges, in order
  static int[] intercept(Polygon p, int at, boolean vertical) {
    int[] r = new int[0];
    for (int i = 0; i < p.npoints; i++) {
      int j = (i + 1) % p.npoints;
      int ai = vertical ? p.xpoints[i] : p.ypoints[i], aj = vertical ? p.xpoints[j] : p.ypoints[j];
      // The half-open test counts a corner lying on the line once, not for both of its edges, and
      // never counts an edge lying along the line. For example, x=5 through the 0..10 square gives
      // [0,10].
      if (ai <= at && aj > at || aj <= at && ai > at) {
        int bi = vertical ? p.ypoints[i] : p.xpoints[i], bj = vertical ? p.ypoints[j] : p.xpoints[j];
        r = Arrays.copyOf(r, r.length + 1);
        r[r.length - 1] = (int) Math.round(bi + (double) (at - ai) / (aj - ai) * (bj - bi));
      }
    }
    // Sorted ascending, so for a polygon whose edges do not cross, consecutive pairs of values
    // bound the stretches inside it.
    Arrays.sort(r);
    return r;
  }

  public static int[] vintercept(Polygon p, int x) { return intercept(p, x, true); }

  public static int[] hintercept(Polygon p, int y) { return intercept(p, y, false); }
}
