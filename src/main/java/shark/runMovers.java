/*
 * Runs the sprite engine for one game panel. Swing listeners only record the pointer and queue
 * presses, releases and key presses in events. The daemon frame thread drains that queue at the
 * start of each frame, so input handling, movement, changeImage, painting into buffer and the
 * after-draw actions run in order on one thread. paintComponent only copies the finished image.
 * Movers live in m, or in mousemovers while carried, and all() snapshots both so adds and removes
 * made mid-frame take effect on the next frame.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JPanel;

// The panel that holds, orders, animates and paints movers. A frame thread (start1) runs about
// 30 frames a second: it handles the queued mouse and key events, moves the movers, paints them
// bottom (m[0]) to top, then the movers carried with the mouse (mousemovers, which are not in m),
// into an offscreen image that paintComponent shows, then runs the afterDraw list and
// currgame.afterDraw(time). Game logic therefore runs on that one thread;
// changes to the list (addMover, removeMover, ...) are synchronized and the loop works on a copy.
public class runMovers extends JPanel {
  /**
   * Updated only while this panel is the main frame's game panel and is showing.
   */
  public static int leftx;                 // screen x of the main window's game panel
  public static Font tooltipfont = new Font("SansSerif", Font.PLAIN, 12);
  /**
   * Uses metrics from a throwaway 1x1 image so the tooltip font can be measured before any panel
   * is shown.
   */
  public static FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(tooltipfont);

  public mover[] m = new mover[16];
  /**
   * m[0..mtot-1] are live and the rest are null; put doubles the array when it is full.
   */
  public int mtot;
  public mover[] mousemovers = new mover[4];
  public int mousemovertot;
  public int screenwidth = 800, screenheight = 600;     // pixels
  public int mousex, mousey;               // pointer, virtual units
  public int mousexs, mouseys;             // pointer, pixels
  public boolean mouseOutside = true;
  public sharkGame currgame;
  public afterDraw[] afterDraw;
  public mover moverwantskey;
  public Color bg;
  public sharkImage sprite;
  public boolean showSprite;
  public Thread runthread;
  public boolean dontstart, haltrun, stoprun;
  public boolean clearWholeScreen, copyall, makingtrails, sort3dmovers;   // clearWholeScreen, copyall: one frame
  public boolean wantPolygon;              // collect an outline drawn with the mouse ...
  public Polygon gettingPolygon;           // ... into this; wantPolygon goes false on release
  // set by callers but with no effect here: every frame repaints and copies the whole panel,
  // every click reaches the movers and the game, there is no pool or idling
  public boolean allclicks, canquiesce = true, waitforsay, usepool, dontrun, freeze;
  public boolean detectEnterSpace;         // Enter and Space are clicks of their own (see keyevent)
  public boolean clearfornewoptions;       // read by sharkGame when options change
  public long refreshat;

  BufferedImage buffer, trails;            // the frame; the trails layer (makingtrails)
  /**
   * Swing's thread adds and the frame thread polls, so the concurrent queue needs no lock.
   */
  final ConcurrentLinkedQueue<Object> events = new ConcurrentLinkedQueue<>();
  mover pressed;

  public runMovers() {
    setFocusable(true);
    // The panel buffers itself in buffer, so Swing's double buffering is off.
    setDoubleBuffered(false);
    bg = getBackground();
    sprite = new sharkImage(sharkStartFrame.studentList == null ? "sprite" : sharkStartFrame.studentList[sharkStartFrame.currStudent].spritename, false);
    MouseAdapter ma = new MouseAdapter() {
      public void mouseMoved(MouseEvent e) { setmouse(e.getX(), e.getY()); }
      public void mouseDragged(MouseEvent e) {
        setmouse(e.getX(), e.getY());
        // Outline points are in pixels, as maze's buildmaze expects.
        if (wantPolygon && gettingPolygon != null) gettingPolygon.addPoint(e.getX(), e.getY());
      }
      public void mouseEntered(MouseEvent e) { setmouse(e.getX(), e.getY()); }
      public void mouseExited(MouseEvent e) { mouseOutside = true; }
      public void mousePressed(MouseEvent e) {
        setmouse(e.getX(), e.getY());
        requestFocusInWindow();
        // While an outline is wanted, a press starts a new polygon and is not delivered as a
        // click.
        if (wantPolygon) gettingPolygon = new Polygon();
        else events.add(e);
      }
      public void mouseReleased(MouseEvent e) {
        setmouse(e.getX(), e.getY());
        // A press and release with fewer than three points keeps waiting for a real outline.
        if (wantPolygon) { if (gettingPolygon != null && gettingPolygon.npoints > 2) wantPolygon = false; }
        else events.add(e);
      }
    };
    addMouseListener(ma);
    addMouseMotionListener(ma);
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) { keypressed(e); }
      public void keyTyped(KeyEvent e) { keytyped(e); }
    });
    addComponentListener(new ComponentAdapter() {
      public void componentMoved(ComponentEvent e) { setleftx(); }
      public void componentResized(ComponentEvent e) { setleftx(); }
      public void componentShown(ComponentEvent e) { setleftx(); }
    });
  }

  void setleftx() {
    if (sharkStartFrame.mainFrame != null && sharkStartFrame.mainFrame.gamePanel == this && isShowing())
      leftx = getLocationOnScreen().x;
  }

  void setmouse(int xs, int ys) {
    mousexs = xs; mouseys = ys;
    // For example, 400 of 800 pixels gives 8192. Math.max(1, ...) covers a zero size before
    // layout.
    mousex = xs * 16384 / Math.max(1, screenwidth);
    mousey = ys * 16384 / Math.max(1, screenheight);
    mouseOutside = false;
  }

  // an action run after every frame until the list is replaced or cleared
  public static abstract class afterDraw {
    public boolean ended;

    public abstract void execute(long time);
  }

  public synchronized void addAfterDraw(afterDraw a) {
    // Copy-on-write: frame() reads the array without locking, and a fresh array means it never
    // sees a half-built one.
    afterDraw[] old = afterDraw == null ? new afterDraw[0] : afterDraw;
    afterDraw[] n = new afterDraw[old.length + 1];
    System.arraycopy(old, 0, n, 0, old.length);
    n[old.length] = a;
    afterDraw = n;
  }

  // ---- the list of movers ----

  int find(mover mv) {
    for (int i = 0; i < mtot; i++) if (m[i] == mv) return i;
    return -1;
  }

  // on the panel: one of m, or carried with the mouse
  public synchronized boolean isMover(mover mv) { return find(mv) >= 0 || movesWithMouse(mv); }

  // puts mv on top at (x,y); one already here just moves to the top; one carried with the mouse
  // stays in mousemovers only
  public synchronized void addMover(mover mv, int x, int y) {
    int i = find(mv);
    // Re-adding a mover that is already here moves it to the top instead of listing it twice.
    if (i >= 0) take(i);
    if (!movesWithMouse(mv)) put(mv);
    mv.manager = this;
    mv.kill = false;
    mv.ended = false;
    mv.x = x; mv.y = y;
    // A pending timed move continues from the new place. Otherwise the target is set to here, so
    // stepmove does not jump back to an old tox.
    if (mv.moving) { mv.fromx = x; mv.fromy = y; }
    else { mv.tox = mv.ltx = x; mv.toy = mv.lty = y; }
  }

  void put(mover mv) {
    if (mtot == m.length) m = java.util.Arrays.copyOf(m, mtot * 2);
    m[mtot++] = mv;
  }

  void take(int i) {
    // Shifts the movers above i down one place, keeping the paint order.
    System.arraycopy(m, i + 1, m, i, mtot - i - 1);
    m[--mtot] = null;
  }

  public synchronized void removeMover(mover mv) {
    int i;
    while ((i = find(mv)) >= 0) take(i);
    unmouse(mv);
  }

  // those carried with the mouse stay (picklisten's hero outlives a restart)
  public synchronized void removeAllMovers() {
    while (mtot > 0) m[--mtot] = null;
  }

  // removes all but keep
  public synchronized void removeAllMovers(mover keep) {
    // keep is retained only if it was in m; a mover carried with the mouse stays carried anyway.
    boolean had = find(keep) >= 0;
    removeAllMovers();
    if (had) { m[0] = keep; mtot = 1; }
  }

  public synchronized void bringtotop(mover mv) {
    int i = find(mv);
    if (i < 0) return;
    take(i);
    // take has just freed a slot, so no growth check is needed.
    m[mtot++] = mv;
  }

  public synchronized void puttobottom(mover mv) {
    int i = find(mv);
    if (i < 0) return;
    // Shifts m[0..i-1] up one place; mtot is unchanged.
    System.arraycopy(m, 0, m, 1, i);
    m[0] = mv;
  }

  // topmost mover under the pointer, or null
  public synchronized mover mouseOverMover() {
    if (mouseOutside) return null;
    for (int i = mtot - 1; i >= 0; i--) if (under(m[i], mousex, mousey)) return m[i];
    return null;
  }

  static boolean under(mover mv, int vx, int vy) {
    // Killed movers ignore the pointer. The right and bottom edges are exclusive.
    return !mv.kill && vx >= mv.x && vx < mv.x + mv.w && vy >= mv.y && vy < mv.y + mv.h;
  }

  // does the virtual rectangle overlap any mover
  public synchronized boolean overany(int x, int y, int w, int h) {
    for (int i = 0; i < mtot; i++)
      if (x < m[i].x + m[i].w && m[i].x < x + w && y < m[i].y + m[i].h && m[i].y < y + h) return true;
    return false;
  }

  // ---- movers that follow the mouse ----

  // mv follows the pointer at grip (mx,my), drawn over the others: it is kept in mousemovers
  // only, not in m (a new one gets the panel's fields as addMover gives them)
  public synchronized void moveWithMouse(mover mv) {
    // Clearing moving cancels any timed move, so the mover only tracks the pointer.
    mv.moving = false;
    if (movesWithMouse(mv)) return;
    // A new mover goes through addMover first to get manager and its targets, then is taken out of
    // m.
    if (find(mv) < 0) addMover(mv, mousex + mv.mx, mousey + mv.my);
    take(find(mv));
    if (mousemovertot == mousemovers.length) {
      mover[] n = new mover[mousemovertot * 2];
      System.arraycopy(mousemovers, 0, n, 0, mousemovertot);
      mousemovers = n;
    }
    mousemovers[mousemovertot++] = mv;
  }

  // as moveWithMouse, keeping the mover where it is under the pointer
  public synchronized void attachToMouse(mover mv) {
    // The grip is the current offset from the pointer, so the mover does not jump.
    mv.mx = mv.x - mousex;
    mv.my = mv.y - mousey;
    moveWithMouse(mv);
  }

  public synchronized boolean movesWithMouse(mover mv) {
    for (int i = 0; i < mousemovertot; i++) if (mousemovers[i] == mv) return true;
    return false;
  }

  synchronized boolean unmouse(mover mv) {
    for (int i = 0; i < mousemovertot; i++)
      if (mousemovers[i] == mv) {
        System.arraycopy(mousemovers, i + 1, mousemovers, i, mousemovertot - i - 1);
        mousemovers[--mousemovertot] = null;
        return true;
      }
    return false;
  }

  // lets go of mv where it is, on top of m; its endmove() runs at the next frame
  public synchronized void drop(mover mv) {
    if (!unmouse(mv)) return;
    put(mv);
    mv.tox = mv.ltx = mv.x; mv.toy = mv.lty = mv.y;
    mv.ti = 0;
    // moving with ti 0 makes the next stepmove report an arrival, which triggers endmove.
    mv.moving = true;
  }

  public synchronized void drop() {
    while (mousemovertot > 0) drop(mousemovers[0]);
  }

  // lets go of mv and removes it
  public synchronized void finishwith(mover mv) {
    unmouse(mv);
    removeMover(mv);
  }

  public synchronized void finishwith() {
    while (mousemovertot > 0) finishwith(mousemovers[0]);
  }

  // moves the logical pointer to pixel (xs,ys)
  public void mousemoved(int xs, int ys) {
    setmouse(xs, ys);
    followmouse();
  }

  synchronized void followmouse() {
    for (int i = 0; i < mousemovertot; i++) {
      mover mv = mousemovers[i];
      // Clamped inside moveWithin. For example, x 0, width 16384 and w 2000 turn nx 15000 into
      // 14384.
      int nx = mousex + mv.mx, ny = mousey + mv.my;
      if (mv.moveWithin != null) {
        nx = Math.max(mv.moveWithin.x, Math.min(mv.moveWithin.x + mv.moveWithin.width - mv.w, nx));
        ny = Math.max(mv.moveWithin.y, Math.min(mv.moveWithin.y + mv.moveWithin.height - mv.h, ny));
      }
      // Setting tox and ltx too keeps stepmove from moving the mover afterwards.
      mv.x = mv.tox = mv.ltx = nx;
      mv.y = mv.toy = mv.lty = ny;
      mv.moving = false;
    }
  }

  // ---- the frame thread ----

  public void start1() {
    runthread = new Thread(this::run, "runMovers");
    // A daemon thread does not keep the JVM alive.
    runthread.setDaemon(true);
    runthread.start();
  }

  public void startrunning() {
    haltrun = false;
    // An existing thread is reused; clearing haltrun resumes it.
    if (runthread == null) start1();
  }

  // ends the frame thread for good
  public void stop() {
    // run ends when runthread no longer refers to its own thread; a later startrunning makes a new
    // thread.
    runthread = null;
  }

  public void clearall() {
    clearWholeScreen = true;
  }

  // forgets the outline drawn with the mouse
  public void clear() {
    gettingPolygon = null;
    clearall();
  }

  // switch access: the Enter/Space keys reach the game through keyhit like the others
  public void switchSetUp() {
    requestFocusInWindow();
  }

  void run() {
    Thread me = Thread.currentThread();
    while (runthread == me) {
      long start = System.currentTimeMillis();
      // While halted or hidden, queued input is discarded, not delivered later.
      if (haltrun || stoprun || !isShowing() || getWidth() <= 0 || getHeight() <= 0) events.clear();
      else if (!dontstart) {
        try {
          frame();
        } catch (RuntimeException e) {
          e.printStackTrace();
        }
      }
      try {
        // Aims for 33 ms per frame and sleeps at least 5 ms even when behind.
        Thread.sleep(Math.max(5, 33 - (System.currentTimeMillis() - start)));
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  // one frame
  public void frame() {
    long t = sharkGame.gtime();
    if (currgame != null) currgame.gtime = t;
    // Re-read every frame; all pixel scaling and maze's px/py use these values.
    screenwidth = getWidth();
    screenheight = getHeight();
    Object e;
    while ((e = events.poll()) != null) {
      if (e instanceof MouseEvent) mouseevent((MouseEvent) e);
      else keyevent((KeyEvent) e);
    }
    // Carried movers follow the pointer before anything moves.
    followmouse();
    mover[] ms = all();
    java.util.ArrayList<mover> arrived = new java.util.ArrayList<>();
    // Works on the snapshot, so movers added during this loop start on the next frame.
    for (mover mv : ms) {
      if (mv.stepmove(t)) arrived.add(mv);
      mv.changeImage(t);        // after the move, so it sees an arrival (treasure's robbers leave)
    }
    int n;
    synchronized (this) {
      // Removes killed movers from the back so the remaining indexes stay valid.
      for (int i = mtot - 1; i >= 0; i--) if (m[i].kill) take(i);
      for (int i = mousemovertot - 1; i >= 0; i--) if (mousemovers[i].kill) unmouse(mousemovers[i]);
      // Only the m part is sorted, so carried movers stay on top.
      n = mtot;
      ms = all();
    }
    // Descending z: the mover with the largest z is painted first and ends up underneath.
    if (sort3dmovers) java.util.Arrays.sort(ms, 0, n, (a, b) -> Integer.compare(depth(b), depth(a)));
    for (mover mv : ms) {
      mv.mouseOver = !mouseOutside && under(mv, mousex, mousey);
      // A press ends once the pointer leaves the mover.
      if (mv.mouseDown && !mv.mouseOver) mv.mouseDown = false;
    }
    draw(ms);
    // an arrival is drawn at rest once before its endmove() may start a new move (snails waits
    // for the snails it sends to a group to stop)
    for (mover mv : arrived) {
      // true: the mover has done its job and goes (a till's coin, once its answer paints it)
      if (mv.endmove() || mv.temp && !mv.ismoving()) mv.kill = true;
    }
    // Read once, so replacing the list during execute takes effect on the next frame.
    afterDraw[] ad = afterDraw;
    if (ad != null) for (afterDraw a : ad) if (a != null) a.execute(t);
    if (currgame != null) currgame.afterDraw(t);
  }

  // m, then the carried movers
  synchronized mover[] all() {
    mover[] a = java.util.Arrays.copyOf(m, mtot + mousemovertot);
    System.arraycopy(mousemovers, 0, a, mtot, mousemovertot);
    return a;
  }

  static int depth(mover mv) {
    point3d_base p = mv instanceof fish ? ((fish) mv).rcentre : mv instanceof simplefish ? ((simplefish) mv).rcentre : null;
    return p == null ? 0 : p.z;
  }

  void draw(mover[] ms) {
    int sw = screenwidth, sh = screenheight;
    // The buffer is reused until the panel size changes.
    if (buffer == null || buffer.getWidth() != sw || buffer.getHeight() != sh) buffer = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
    Color back = bg == null ? getBackground() : bg;
    Graphics2D g = buffer.createGraphics();
    // clearWholeScreen drops the old trails layer, which is then rebuilt blank.
    BufferedImage tr = clearWholeScreen || !makingtrails ? null : trails;
    if (makingtrails) {
      // movers with dontclear paint into a layer that is only cleared by clearWholeScreen, so
      // they leave trails
      if (tr == null || tr.getWidth() != sw || tr.getHeight() != sh) {
        tr = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
        Graphics tg = tr.getGraphics();
        tg.setColor(back);
        tg.fillRect(0, 0, sw, sh);
        tg.dispose();
      }
      Graphics2D tg = tr.createGraphics();
      for (mover mv : ms) if (mv.dontclear) paintone(tg, mv, sw, sh);
      tg.dispose();
      g.drawImage(tr, 0, 0, null);
    } else {
      g.setColor(back);
      g.fillRect(0, 0, sw, sh);
    }
    trails = tr;
    // These flags last for one frame only.
    clearWholeScreen = copyall = false;
    boolean nosprite = false;
    for (mover mv : ms) {
      // one taken off in this frame is not painted (a carried rod's paint can press a button
      // that ends the carrying of the rods after it)
      if (!isMover(mv)) continue;
      if (!makingtrails || !mv.dontclear) paintone(g, mv, sw, sh);
      if (mv.noSpriteIfOver && mv.mouseOver) nosprite = true;
      // ended is set after painting, true when the mover is at rest.
      mv.ended = !mv.ismoving();
    }
    Polygon p = gettingPolygon;
    if (p != null) {
      g.setColor(Color.black);
      g.drawPolyline(p.xpoints, p.ypoints, p.npoints);
    }
    if (showSprite && sprite != null && !mouseOutside && !nosprite) {
      int d = Math.max(8, Math.min(sw, sh) / 16);   // beside the pointer, not over what it points at
      sprite.paint(g, mousexs + 2, mouseys + 2, d, d);
    }
    g.dispose();
    // repaint schedules paintComponent on Swing's thread, which copies buffer.
    repaint();
  }

  void paintone(Graphics2D g, mover mv, int sw, int sh) {
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setFont(getFont());
    g2.setColor(Color.black);
    // Virtual units to pixels: x and w scale by the width, y and h by the height. For example, x
    // 8192 on 800 pixels is 400.
    mv.paint(g2, mv.x * sw / 16384, mv.y * sh / 16384, mv.w * sw / 16384, mv.h * sh / 16384);
    g2.dispose();
  }

  protected void paintComponent(Graphics g) {
    BufferedImage b = buffer;
    // Before the first frame, the background colour is shown instead.
    if (b != null) g.drawImage(b, 0, 0, null);
    else {
      g.setColor(bg == null ? getBackground() : bg);
      g.fillRect(0, 0, getWidth(), getHeight());
    }
  }

  public void setBackground(Color c) {
    super.setBackground(c);
    // Keeps bg for the frame thread, which paints without calling Swing getters.
    bg = c;
  }

  // ---- mouse and keys (run on the frame thread) ----

  // a press (or, with the game's clickonrelease, the release) is a click; the release also
  // reaches the pressed mover's mouseUp. The engine drags nothing by itself: movers follow the
  // mouse only through moveWithMouse/attachToMouse (dontgrabmouse has no effect here)
  void mouseevent(MouseEvent e) {
    setmouse(e.getX(), e.getY());
    followmouse();
    boolean onrelease = currgame != null && currgame.clickonrelease;
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      // The pressed mover is remembered so its mouseUp runs on release even if the pointer has
      // moved.
      pressed = target(mousex, mousey);
      if (pressed != null) pressed.mouseDown = true;
      if (!onrelease) mouseclick(mousex, mousey);
    } else {
      mover p = pressed;
      pressed = null;
      if (p != null) {
        p.mouseDown = false;
        // mouseUp runs only if the mover is still on the panel.
        if (isMover(p)) p.mouseUp(mousexs, mouseys);
      }
      if (onrelease) mouseclick(mousex, mousey);
    }
  }

  // a click at the pointer: movers dragged by the mouse get it first; if they keep being dragged
  // the topmost other mover under the pointer that takes clicks (has a mouseClicked or a sayit)
  // gets it; then the game (x,y virtual). A dragged mover with a mouseClicked of its own hands a
  // click on a mover of another kind on by itself (rod presses the button under it), so that one
  // gets it here only if it is Exit or of the dragged mover's kind (a jewel, a gap to fill)
  public void mouseclick(int x, int y) {
    mover[] dragged;
    // Snapshot taken because mouseClicked may drop or finish carried movers.
    synchronized (this) {
      dragged = new mover[mousemovertot];
      System.arraycopy(mousemovers, 0, dragged, 0, mousemovertot);
    }
    boolean stillheld = true;
    for (mover mv : dragged) {
      mv.mouseClicked(mousexs, mouseys);
      // If any carried mover lets go during its click, the movers under it get no click, so a drop
      // is not also a press.
      if (!movesWithMouse(mv)) stillheld = false;
    }
    mover target = stillheld ? target(x, y) : null;
    for (mover mv : dragged)
      if (target != null && !(target instanceof sharkGame.exitmover) && ownclick(mv) && mv.getClass() != target.getClass())
        target = null;
    if (target != null) {
      if (target.sayit != null && (target.sayitrect == null || target.sayitrect.contains(mousexs, mouseys)))
        spokenWord.findandsay(target.sayit);
      target.mouseClicked(mousexs, mouseys);
    }
    // The game always gets the click, whatever the movers did.
    if (currgame != null) currgame.click(x, y);
  }

  // the topmost mover of m (so not dragged) under virtual (x,y) that takes clicks
  synchronized mover target(int x, int y) {
    for (int i = mtot - 1; i >= 0; i--)
      if (under(m[i], x, y) && clickable(m[i])) return m[i];
    return null;
  }

  static boolean clickable(mover mv) {
    return mv.sayit != null || ownclick(mv);
  }

  // has a mouseClicked of its own
  static boolean ownclick(mover mv) {
    try {
      // getMethod finds the public mouseClicked. The declaring class is not mover only when a
      // subclass overrides it; for example, rectMover gives mover, hence false.
      return mv.getClass().getMethod("mouseClicked", int.class, int.class).getDeclaringClass() != mover.class;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }

  // key entry points (the panel's own key listener uses them too): a pressed key goes to
  // moverwantskey.keyhit, else to the game's keyhit, on the frame thread
  public void keypressed(KeyEvent e) {
    // Queued for the frame thread instead of handled on Swing's thread.
    events.add(e);
  }

  // typed keys are not passed on: keyhit gets each key once, as it is pressed
  public void keytyped(KeyEvent e) {}

  void keyevent(KeyEvent e) {
    if (moverwantskey != null) moverwantskey.keyhit(e);
    // switch access (sharkStartFrame.switchOptions; the game's switchObject holds the items):
    // Space lights the next item, Enter chooses the lit one as a click would
    else if (currgame != null && sharkStartFrame.switchOptions > 0 && !currgame.switchObject.gameItems.isEmpty()
        && (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)) {
      switch1dmovers s = currgame.switchObject;
      if (e.getKeyCode() == KeyEvent.VK_SPACE) {
        // Enter acts only after a Space has lit an item, and pressReady is cleared after each
        // choice.
        s.activateNext(s.gameItems);
        s.pressReady = true;
      } else if (s.pressReady && s.itemCounter >= 0 && s.itemCounter < s.gameItems.size()) {
        s.pressReady = false;
        s.moverClicked((mover) s.gameItems.get(s.itemCounter));
      }
    }
    // detectEnterSpace: Enter and Space are clicks of their own, x -1 and -2 (conserve tells them apart)
    else if (currgame != null && detectEnterSpace && (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE))
      currgame.click(e.getKeyCode() == KeyEvent.VK_ENTER ? -1 : -2, -1);
    else if (currgame != null) currgame.keyhit(e);
    // typed answers: the games add their answer fields (typesum) without making them
    // moverwantskey, so every one on the panel takes the key too
    mover[] ms;
    synchronized (this) {
      ms = java.util.Arrays.copyOf(m, mtot);
    }
    // Skips moverwantskey, which has already had the key, and killed movers.
    for (mover mv : ms) if (mv instanceof typesum && mv != moverwantskey && !mv.kill) ((typesum) mv).keyboard(e);
  }
}
