/*
 * Sprite images for the games: each is loaded once by name from the sprites folder, or stands in
 * as a coloured placeholder box when no file exists. The static finders turn a name or prefix into
 * file names or placeholder names, and the constructors build a sharkImage from them. paint fits
 * the picture into a box, keeping its shape unless distort is set, and records that box in
 * painted. getRect, getPolygon and covers answer from painted, so they give nothing useful until
 * paint has run once.
 */
package shark;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

// The image mover. An image named N is the file N.png in sharkStartFrame.publicPathplus +
// "sprites" + separator. No image files are shipped, so most names have no file. The rule then:
// - find(name) answers null where its callers check for null: help pages (names starting
//   "help", which helppanel shows) and pictures named in topic text (the quiz's [name]), told
//   apart from the program's own sprite names by having no '_' ("sharkattack" aside); for any
//   other name it gives a placeholder, as the games use the image at once;
// - new sharkImage(name,..) and random(prefix) give a placeholder named after the name/prefix;
// - randomimages(prefix,n) gives n placeholders, and findall/findlist2 four, named prefix+"1"..
//   (with a '_' put in when the prefix has none, as quiz.java splits the names at '_').
// A placeholder is a plain box in a colour taken from its name, outlined in black (colour slots
// 0 and 1); its natural shape is square. Any image's hot spots (getRect, getPolygon) are its
// rectangle as last painted, but for the stand-in spots of SPOTS (outlined on the placeholder).
public class sharkImage extends mover {
  /**
   * Number of placeholder names findlist2, and so findall, makes up for a prefix that matches no
   * file.
   */
  static final int PLACEHOLDERS = 4;
  /**
   * Keyed by name; a null value records that no file exists, so each name touches the disk at most
   * once, and a file added later is not seen.
   */
  static final HashMap<String, BufferedImage> cache = new HashMap<>();

  public String name;
  public double angle;                 // radians, about the centre
  public boolean lefttoright;          // drawn mirrored
  public boolean distort;              // stretch to the box instead of keeping the shape
  public boolean ghost, darker;        // drawn faded / darkened
  public boolean rotates, cansay;      // no effect: every image turns by angle; files hold no text
  String control = "normal";           // the pose asked for by setControl (files have one pose)
  Image img;                           // null: placeholder
  Color[] colors;
  Rectangle painted;                   // pixels, as last painted

  public sharkImage(String name, boolean b) {
    this.name = name == null ? "" : name;
    img = load(this.name);
    // The hue comes from the top eight bits of a scrambled hash of the name, so it lies in [0,1)
    // and the same name always gets the same colour.
    colors = new Color[] {Color.getHSBColor((this.name.hashCode() * 0x9E3779B9 >>> 24) / 256f, 0.4f, 0.95f), Color.black};
    w = width();
    h = height();
  }

  public sharkImage(sharkImage src, boolean b) {
    name = src.name;
    img = src.img;
    // colors is cloned so that recolor(int, Color) on the copy leaves the source alone; img is
    // shared, which holds because recolor(Color, Color) replaces img instead of writing into it.
    colors = src.colors.clone();
    angle = src.angle; lefttoright = src.lefttoright; distort = src.distort; rotates = src.rotates;
    control = src.control;
    w = src.w; h = src.h;
  }

  public sharkImage(Image im, String name) {
    this.name = name;
    img = im;
    colors = new Color[] {Color.lightGray, Color.black};
    w = width();
    h = height();
  }

  // ---- finding images ----

  static String dir() {
    return sharkStartFrame.publicPathplus + "sprites" + sharkStartFrame.separator;
  }

  static synchronized BufferedImage load(String name) {
    // containsKey is needed rather than a null test on get, since a cached miss is stored as null.
    if (cache.containsKey(name)) return cache.get(name);
    BufferedImage bi = null;
    File f = new File(dir() + name + ".png");
    try {
      // An unreadable file is treated like a missing one and cached as null.
      if (f.isFile()) bi = javax.imageio.ImageIO.read(f);
    } catch (java.io.IOException e) {}
    cache.put(name, bi);
    return bi;
  }

  // names of the image files starting with prefix
  static String[] files(String prefix) {
    String[] all = new File(dir()).list();
    if (all == null) return new String[0];
    String[] r = new String[0];
    for (String s : all)
      if (s.startsWith(prefix) && s.endsWith(".png")) r = u.addString(r, s.substring(0, s.length() - 4));
    Arrays.sort(r);
    return r;
  }

  static String placeholdername(String prefix, int i) {
    // A '_' is added only when the prefix lacks one: ("safe", 2) gives "safe_2", and ("safe_", 2)
    // also gives "safe_2".
    return prefix + (prefix.indexOf('_') < 0 ? "_" : "") + i;
  }

  public static sharkImage find(String name) {
    // Tracing it: a missing "helpx" or "dog" gives null, while a missing "sharkattack" or "fish_1"
    // gives a placeholder. Any name whose file loads always gets an image.
    if (load(name) == null && (name.startsWith("help") || name.indexOf('_') < 0 && !name.equals("sharkattack")))
      return null;
    return new sharkImage(name, false);
  }

  public static sharkImage random(String prefix) {
    String[] s = files(prefix);
    return new sharkImage(s.length == 0 ? placeholdername(prefix, 1) : s[(int)(Math.random() * s.length)], false);
  }

  // n separate images, different ones while there are enough
  public static sharkImage[] randomimages(String prefix, short n) {
    String[] s = files(prefix);
    if (s.length == 0) {
      s = new String[n];
      for (int i = 0; i < n; i++) s[i] = placeholdername(prefix, i + 1);
    }
    // order is a shuffled index sequence, and i % s.length cycles back through it when n exceeds
    // the number of names, so images repeat only then.
    int[] order = u.shuffle(u.select(s.length, s.length));
    sharkImage[] r = new sharkImage[n];
    for (int i = 0; i < n; i++) r[i] = new sharkImage(s[order[i % s.length]], false);
    return r;
  }

  public static sharkImage[] findall(String prefix) {
    String[] s = findlist2(prefix);
    sharkImage[] r = new sharkImage[s.length];
    for (int i = 0; i < s.length; i++) r[i] = new sharkImage(s[i], false);
    return r;
  }

  public static String[] findlist2(String prefix) {
    String[] s = files(prefix);
    if (s.length == 0) {
      s = new String[PLACEHOLDERS];
      for (int i = 0; i < s.length; i++) s[i] = placeholdername(prefix, i + 1);
    }
    return s;
  }

  public static String[] names(sharkImage[] ims) {
    String[] s = new String[ims.length];
    for (int i = 0; i < ims.length; i++) s[i] = ims[i].name;
    return s;
  }

  // ---- size and looks ----

  int naturalw() {
    // Image.getWidth returns -1 while the size is not yet known; that case and a placeholder both
    // fall back to 128, which makes the placeholder square.
    int i = img == null ? -1 : img.getWidth(null);
    return i > 0 ? i : 128;
  }

  int naturalh() {
    int i = img == null ? -1 : img.getHeight(null);
    return i > 0 ? i : 128;
  }

  // natural size in virtual units (as on a screen 1024 pixels each way)
  public int width() { return naturalw() * 16; }

  public int height() { return naturalh() * 16; }

  // shrinks w or h so that the image keeps its shape on a screen of sw x sh pixels
  public void adjustSize(int sw, int sh) {
    // Example with a natural 128x128 image, w = h = 2048 on an 800x600 screen: pw = 1638400 and ph
    // = 1228800, so pw*nh > ph*nw and w becomes 1228800*128/128/800 = 1536. Then w*sw equals ph,
    // so the image shows square.
    long pw = (long) w * sw, ph = (long) h * sh;    // pixels * 16384
    long nw = naturalw(), nh = naturalh();
    if (pw * nh > ph * nw) w = (int) (ph * nw / nh / sw);
    else h = (int) (pw * nh / nw / sh);
  }

  public void setControl(String s) { control = s; }

  public void setControl(String s, int ms) { control = s; }

  public Color getcolor(int i) {
    // A missing or null slot falls back to light grey for slot 0 and to a darker shade of slot 0
    // for any other slot.
    return i < colors.length && colors[i] != null ? colors[i] : i == 0 ? Color.lightGray : colors[0].darker();
  }

  public void recolor(int i, Color c) {
    // Growing the array leaves null slots in between, which getcolor covers with its fallback.
    if (i >= colors.length) colors = Arrays.copyOf(colors, i + 1);
    colors[i] = c;
  }

  // every use of colour a becomes b
  public void recolor(Color a, Color b) {
    for (int i = 0; i < colors.length; i++) if (a.equals(colors[i])) colors[i] = b;
    if (img instanceof BufferedImage) {
      BufferedImage src = (BufferedImage) img;
      // A new image is built rather than writing into src, because src may be the cached instance
      // that every sharkImage of this name shares.
      BufferedImage bi = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
      for (int y = 0; y < bi.getHeight(); y++)
        for (int x = 0; x < bi.getWidth(); x++) {
          int p = src.getRGB(x, y);
          // Matching ignores alpha and skips fully transparent pixels. A matched pixel takes all
          // of b's ARGB, alpha included.
          bi.setRGB(x, y, (p & 0xffffff) == (a.getRGB() & 0xffffff) && (p >>> 24) != 0 ? b.getRGB() : p);
        }
      img = bi;
    }
  }

  public void paint(Graphics g0, int x, int y, int w, int h) {
    if (!distort) {    // keep the shape, centred in the box
      int nw = naturalw(), nh = naturalh();
      // Example: a 200x100 box and a natural 128x128 image give 200*128 > 100*128, so w2 = 100, x
      // moves right by 50, and the image sits centred as a 100x100 square.
      if ((long) w * nh > (long) h * nw) { int w2 = (int) ((long) h * nw / nh); x += (w - w2) / 2; w = w2; }
      else { int h2 = (int) ((long) w * nh / nw); y += (h - h2) / 2; h = h2; }
    }
    // Recorded before rotation, so hot spots and covers use the unrotated box even when angle is
    // set.
    painted = new Rectangle(x, y, w, h);
    // A copy of the Graphics is used so that the rotation and ghost composite don't reach the
    // caller's context; it is disposed at the end.
    Graphics2D g = (Graphics2D) g0.create();
    if (angle != 0) g.rotate(angle, x + w / 2.0, y + h / 2.0);
    if (ghost) g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
    if (img != null && img.getWidth(null) > 0) {
      int iw = img.getWidth(null), ih = img.getHeight(null);
      // Swapping the source x corners (iw to 0) mirrors the picture left to right.
      if (lefttoright) g.drawImage(img, x, y, x + w, y + h, iw, 0, 0, ih, null);
      else g.drawImage(img, x, y, x + w, y + h, 0, 0, iw, ih, null);
    } else {
      Color c = getcolor(0);    // half-transparent, so what lies under the placeholder stays readable
      g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 2));
      g.fillRect(x, y, w, h);
      g.setColor(getcolor(1));
      g.drawRect(x, y, w - 1, h - 1);
      // Spots are outlined with colour slot 1, which is still set from the border line just above.
      int[][] sp = SPOTS.get(prefix());
      if (sp != null) for (int i = 0; i < sp.length; i++) if (sp[i] != null) {
        Rectangle r = getRect(i);
        g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
      }
    }
    // Drawn last, so the shade darkens file images and placeholders alike.
    if (darker) {
      g.setColor(new Color(0, 0, 0, 96));
      g.fillRect(x, y, w, h);
    }
    g.dispose();
  }

  // hot spot i (-1: the whole image) in pixels as last painted; null before the first paint
  public Rectangle getRect(int i) {
    if (painted == null) return null;
    int[] s = spot(i);
    Rectangle r = painted;
    // Example: painted at (0,0,200,100), and spot 0 of "safe_" is {300,820,400,130}, which gives
    // (60,82,80,13). An index with no entry gives the whole painted box.
    return s == null ? new Rectangle(r) : new Rectangle(r.x + r.width * s[0] / 1000, r.y + r.height * s[1] / 1000, r.width * s[2] / 1000, r.height * s[3] / 1000);
  }

  // Stand-in hot spots, as the image files would have drawn them, for the images whose games need
  // their spots apart (per mille of the image: x,y,w,h by spot index; null: the whole image):
  // the shopping wallet (coins, change box, "your things") and the safe (undo, dial, door edge)
  static final HashMap<String, int[][]> SPOTS = new HashMap<>();
  static {
    SPOTS.put("moneyspend_", new int[][] {{0, 0, 1000, 700}, {150, 720, 700, 120}, {0, 860, 1000, 140}});
    SPOTS.put("safe_", new int[][] {{300, 820, 400, 130}, null, {100, 50, 800, 700}, null, {0, 0, 100, 1000}});
  }

  String prefix() {
    // Everything up to and including the last '_': "safe_2" gives "safe_", and a name without '_'
    // gives "", which has no SPOTS entry.
    return name.substring(0, name.lastIndexOf('_') + 1);
  }

  int[] spot(int i) {
    int[][] s = SPOTS.get(prefix());
    // Out-of-range indices, including -1, and null entries all mean the whole image.
    return s == null || i < 0 || i >= s.length ? null : s[i];
  }

  public Polygon getPolygon(int i) {
    // Before any paint this is an empty rectangle at the origin, so the polygon collapses to a
    // point.
    Rectangle r = painted == null ? new Rectangle() : getRect(i);
    return new Polygon(new int[] {r.x, r.x + r.width, r.x + r.width, r.x}, new int[] {r.y, r.y, r.y + r.height, r.y + r.height}, 4);
  }

  // does the image as last painted cover pixel (xs,ys)
  public boolean covers(int xs, int ys) {
    // Uses the unrotated painted box, so a turned image is tested against its upright outline.
    return painted != null && painted.contains(xs, ys);
  }

  // speaks the text at pixel (xs,ys); plain image files hold no text, so nothing is said
  public void saytext(int xs, int ys) {}

  // ---- geometry helpers (pixels) ----

  // outline of a line from (x1,y1) to (x2,y2) that is thick pixels wide, for fillPolygon
  public static Polygon thickline(int x1, int y1, int x2, int y2, int thick) {
    // A two-point polyline, so each end uses the normal of the single segment.
    return thickpolyline(new Polygon(new int[] {x1, x2}, new int[] {y1, y2}, 2), thick);
  }

  // outline of the open line through p's points, thick pixels wide
  public static Polygon thickpolyline(Polygon p, int thick) {
    int n = p.npoints;
    double[] nx = new double[n], ny = new double[n];
    for (int i = 0; i < n; i++) {    // normal at each point: average of its segments' normals
      double sx = 0, sy = 0;
      // End points take the normal of their one segment, and inner points sum the normals of both
      // adjoining segments.
      for (int j = Math.max(0, i - 1); j < Math.min(n - 1, i + 1); j++) {
        double dx = p.xpoints[j + 1] - p.xpoints[j], dy = p.ypoints[j + 1] - p.ypoints[j];
        // The 1e-9 floor stops a division by zero when two points coincide; such a segment adds
        // nothing to the sum.
        double l = Math.max(1e-9, Math.hypot(dx, dy));
        sx += -dy / l; sy += dx / l;
      }
      double l = Math.max(1e-9, Math.hypot(sx, sy));
      nx[i] = sx / l * thick / 2; ny[i] = sy / l * thick / 2;
    }
    Polygon r = new Polygon();
    for (int i = 0; i < n; i++) r.addPoint((int) Math.round(p.xpoints[i] + nx[i]), (int) Math.round(p.ypoints[i] + ny[i]));
    // The second side runs backwards, so the points trace one closed outline without crossing.
    for (int i = n - 1; i >= 0; i--) r.addPoint((int) Math.round(p.xpoints[i] - nx[i]), (int) Math.round(p.ypoints[i] - ny[i]));
    return r;
  }

  // a picture drawn by code instead of from a file (shark.clock is one)
  public interface imagefunc {
    void setup(String[] args);

    void paint(Graphics g, int x, int y, int w, int h);
  }
}
