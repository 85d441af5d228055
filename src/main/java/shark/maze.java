/*
 * Runs the maze game on a single mover. buildmaze lays out a grid of cells, carves passages with a
 * random depth-first walk from the entrance cell, and places animals along the breadth-first route
 * to the exit. changeImage moves the token one cell towards the pointer at most every 150 ms. When
 * the token lands on an animal it opens a mazeinput that takes the keys; once that input's curr
 * goes negative, the animal is cleared and scored. changeImage and paint do nothing until
 * buildmaze has filled in.
 */
package shark;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.KeyEvent;

// The sum maze (summaze). buildmaze makes a maze of square cells, in maze units: 16384 across
// the panel width, 0 at the panel centre, the same scale down; with an outline (pixels, drawn by
// the player with the mouse when freeform) only the cells inside it. The walk from the entrance
// (left) to the exit (right, opened by openExit) is blocked by animals that each carry a group of
// sums. The player's token follows the pointer along the corridors; stepping onto an animal puts
// its sums up to type (input); once answered the animal leaves. Reaching the exit ends the game.
// The maze draws itself over the whole panel, wherever the mover is placed.
public class maze extends mover {
  /**
   * atot caps how many animals are placed. mazesize is the option value times 32, and a value
   * below 1 counts as 1, so it is at least 32.
   */
  public int atot, mazesize;
  public String entertext, exittext;
  public boolean freeform;
  public mazeinput input;
  runMovers panel;
  sharkGame game;
  int cols, rows, cell, ox, oy;       // grid size, cell size and top left (maze units)
  boolean[][] in, right, down;        // cell in the maze; passage to the right / below
  int ec, er, xc, xr;                 // entrance and exit cells
  int[][] animal;                     // index into sums of the animal in each cell, or -1
  onesum[][] sums;
  int pc, pr, solved;                 // player cell, animals passed
  boolean exitopen, finished;
  long nextstep;

  // the answer field for one animal's sums; it takes the keys, and shows the answers while
  // showmodel (a game time) has not passed
  public class mazeinput extends typesum {
    public long showmodel;

    mazeinput(onesum[] s) {
      super(s, null, Color.white, false);
      fg = Color.black;               // typesum's default white does not show on the maze
    }

    public void keyhit(KeyEvent e) {
      keyboard(e);
    }

    public void paint(Graphics g, int x, int y, int w, int h) {
      super.paint(g, x, y, w, h);
      // Model answers are stacked above the field, one font line per sum, with the last sum just
      // above y. For example, with three sums the first is drawn three line heights up.
      if (sharkGame.gtime() < showmodel) {
        g.setColor(Color.red);
        for (int i = 0; i < sums.length; i++)
          g.drawString(sums[i].display(), x, y - (sums.length - i) * g.getFontMetrics().getHeight());
      }
    }
  }

  public maze(runMovers panel, sharkGame game) {
    this.panel = panel;
    this.game = game;
    freeform = options.option("maze-freeform");
    mazesize = Math.max(1, (int) options.optionval("maze-size")) * 32;
    if (freeform) {                   // the player draws the outline first
      // With gettingPolygon cleared and wantPolygon set, runMovers turns the next mouse drag into
      // a new outline instead of sending clicks.
      panel.gettingPolygon = null;
      panel.wantPolygon = true;
    }
  }

  // drawn last; for subclasses. cw,ch: a cell's size in pixels
  public void extradraw(Graphics g, long time, int cw, int ch) {}

  /**
   * Returns false in these cases: the grid is smaller than 2x2, the inside cells span fewer than
   * two columns, the walk never reaches the exit, or there is no interior route cell for an
   * animal. In those cases pc and pr are left unset.
   */
  public boolean buildmaze(Polygon outline, int x, int y, int w, int h, int cellsize, onesum[][] sums) {
    int sw = panel.screenwidth, sh = panel.screenheight;
    this.sums = sums;
    cell = cellsize; ox = x; oy = y;
    cols = w / cellsize; rows = h / cellsize;
    if (cols < 2 || rows < 2) return false;
    in = new boolean[cols][rows];
    right = new boolean[cols][rows];
    down = new boolean[cols][rows];
    animal = new int[cols][rows];
    // ec starts past the last column and xc before the first, so the first inside cell replaces
    // both. On a tie in column, the row nearer the middle wins. For example, with rows=6, rows 1
    // and 4 of the leftmost column are 2 and 1 from row 3, so row 4 is chosen.
    ec = cols; xc = -1;
    for (int c = 0; c < cols; c++)
      for (int r = 0; r < rows; r++) {
        animal[c][r] = -1;
        // The outline is in pixels, so each cell centre is converted with px/py before testing.
        // With no outline every cell is inside.
        in[c][r] = outline == null || outline.contains(px(ox + c * cell + cell / 2), py(oy + r * cell + cell / 2));
        if (in[c][r] && (c < ec || c == ec && Math.abs(r - rows / 2) < Math.abs(er - rows / 2))) { ec = c; er = r; }
        if (in[c][r] && (c > xc || c == xc && Math.abs(r - rows / 2) < Math.abs(xr - rows / 2))) { xc = c; xr = r; }
      }
    if (xc <= ec) return false;
    // a random depth-first walk carves the passages
    boolean[][] seen = new boolean[cols][rows];
    // Cells are packed as c*rows+r in the stack, in route's queue and in paths. For example, with
    // rows=10, cell (3,7) is 37. Each cell is pushed once because seen is set on push, so
    // cols*rows slots are enough.
    int[] stack = new int[cols * rows];
    int top = 0;
    stack[top++] = ec * rows + er;
    seen[ec][er] = true;
    while (top > 0) {
      int c = stack[top - 1] / rows, r = stack[top - 1] % rows;
      int[] nb = new int[4];
      int n = 0;
      for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
        int c2 = c + d[0], r2 = r + d[1];
        if (c2 >= 0 && r2 >= 0 && c2 < cols && r2 < rows && in[c2][r2] && !seen[c2][r2]) nb[n++] = c2 * rows + r2;
      }
      // A dead end pops back to the previous cell.
      if (n == 0) { top--; continue; }
      int next = nb[(int) (Math.random() * n)], c2 = next / rows, r2 = next % rows;
      // A horizontal step opens the left cell's right wall and a vertical step opens the upper
      // cell's lower wall, so each passage is stored exactly once.
      if (c2 != c) right[Math.min(c, c2)][r] = true;
      else down[c][Math.min(r, r2)] = true;
      seen[c2][r2] = true;
      stack[top++] = next;
    }
    // The walk reaches only inside cells connected to the entrance. An outline pinched into
    // separate pieces can leave the exit unreachable.
    if (!seen[xc][xr]) return false;
    // the animals stand along the way from entrance to exit
    int[] path = route(ec, er, xc, xr, false);
    int n = Math.min(Math.min(atot, sums.length), path.length - 2);
    if (n <= 0) return false;
    for (int i = 0; i < n; i++) {
      // Spreads the animals evenly over the interior of the route. For example, a 12-cell route
      // (10 interior) with n=3 uses indexes 1+10/4=3, 1+20/4=6 and 1+30/4=8. Animal i carries
      // sums[i].
      int p = path[1 + (i + 1) * (path.length - 2) / (n + 1)];
      animal[p / rows][p % rows] = i;
    }
    pc = ec; pr = er;
    return true;
  }

  public void openExit() { exitopen = true; }

  /**
   * Maps maze units to pixels. For example, on an 800-pixel panel, -4096 gives 400-200=200.
   */
  int px(int mx) { return panel.screenwidth / 2 + mx * panel.screenwidth / 16384; }

  /**
   * Scales by the width so cells stay square. For example, on 800x600, y=4096 gives 300+200=500.
   */
  int py(int my) { return panel.screenheight / 2 + my * panel.screenwidth / 16384; }

  boolean open(int c, int r, int c2, int r2) {
    // A neighbour off the grid is always closed.
    if (c2 < 0 || r2 < 0 || c2 >= cols || r2 >= rows) return false;
    return c2 != c ? right[Math.min(c, c2)][r] : down[c][Math.min(r, r2)];
  }

  // cells (c*rows+r) from (c1,r1) to (c2,r2) along the passages, empty if none; animals not yet
  // passed block the way (except at the end) when blocked is true
  int[] route(int c1, int r1, int c2, int r2, boolean blocked) {
    // Breadth-first search stores each cell's predecessor in from: -1 means unvisited, and the
    // start points to itself. The route found is a shortest one.
    int[] from = new int[cols * rows];
    java.util.Arrays.fill(from, -1);
    int[] queue = new int[cols * rows];
    int head = 0, tail = 0;
    queue[tail++] = c1 * rows + r1;
    from[c1 * rows + r1] = c1 * rows + r1;
    while (head < tail) {
      int q = queue[head++], c = q / rows, r = q % rows;
      if (c == c2 && r == r2) break;
      // A blocked cell is recorded but never expanded, so a route may end on an animal but not
      // pass through one. The start is exempt so a route can leave the cell the token stands on.
      if (blocked && animal[c][r] >= 0 && q != c1 * rows + r1) continue;
      for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
        int cc = c + d[0], rr = r + d[1];
        if (open(c, r, cc, rr) && from[cc * rows + rr] < 0) { from[cc * rows + rr] = q; queue[tail++] = cc * rows + rr; }
      }
    }
    // An unreachable target gives an empty array; callers check the length.
    if (from[c2 * rows + r2] < 0) return new int[0];
    // len starts at 1 to count the start cell, which the loop stops before.
    int len = 1;
    for (int q = c2 * rows + r2; q != c1 * rows + r1; q = from[q]) len++;
    int[] p = new int[len];
    // Fills from the back, so p[0] is the start and p[len-1] the target. For example, 5 to 6 to 16
    // gives [5,6,16].
    for (int q = c2 * rows + r2, i = len - 1; i >= 0; q = from[q], i--) p[i] = q;
    return p;
  }

  public void changeImage(long t) {
    if (in == null || finished) return;
    if (input != null) {
      // A non-negative curr means sums remain; the code treats a negative curr as all answered.
      if (input.curr >= 0) return;
      // answered: the animal goes and the way is free
      panel.removeMover(input);
      input.close();
      keypad.deactivate(game);
      // moverwantskey is cleared only if it still points at this field, so another mover holding
      // the keys keeps them.
      if (panel.moverwantskey == input) panel.moverwantskey = null;
      input = null;
      // The token stands on the animal's cell, so clearing it there opens the way on.
      animal[pc][pr] = -1;
      solved++;
      game.gamescore(1);
      return;
    }
    if (t < nextstep) return;
    nextstep = t + 150;
    // Converts the pointer's pixels to grid-relative maze units, dividing both axes by screenwidth
    // to match py. For example, width 800, pointer x 600 and ox -8192 give 4096+8192=12288.
    int mx = (panel.mousexs - panel.screenwidth / 2) * 16384 / panel.screenwidth - ox;
    int my = (panel.mouseys - panel.screenheight / 2) * 16384 / panel.screenwidth - oy;
    if (panel.mouseOutside || mx < 0 || my < 0 || mx / cell >= cols || my / cell >= rows || !in[mx / cell][my / cell]) return;
    // the token walks towards the pointer and stops on the first animal in the way
    int[] p = route(pc, pr, mx / cell, my / cell, false);
    // A length below 2 means the token is already there or the cell is unreachable.
    if (p.length < 2) return;
    pc = p[1] / rows; pr = p[1] % rows;
    if (animal[pc][pr] >= 0) {        // an animal: its sums must be answered
      onesum[] s = sums[animal[pc][pr]];
      game.currword = new word(s[0].display(), null);
      keypad.activate(game, null);
      input = new mazeinput(s);
      input.w = 4096;
      // Each sum gets 2/5 of the field's width in height. For example, with 2 sums, 8192/5=1638
      // and 1638*2=3276.
      input.h = 4096 * 2 / 5 * s.length;
      // Places the field under the animal's cell. The pixels are converted back to panel units (x
      // by width, y by height, as runMovers scales movers) and then clamped onto the panel.
      int ix = (px(ox + pc * cell) * 16384 / panel.screenwidth), iy = (py(oy + pr * cell + cell) * 16384 / panel.screenheight);
      panel.addMover(input, Math.max(0, Math.min(16384 - input.w, ix)), Math.max(0, Math.min(16384 - input.h, iy)));
      panel.moverwantskey = input;
    } else if (pc == xc && pr == xr && exitopen) {
      finished = true;
      game.score(game.gametot1);
      game.exit(2000);
    }
  }

  public void paint(Graphics g0, int x0, int y0, int w0, int h0) {
    if (in == null) return;
    // Draws on a copy so the stroke and font changes stay local; the copy is disposed at the end.
    Graphics2D g = (Graphics2D) g0.create();
    // A cell's size in pixels, at least 1. For example, a cell of 512 units on an 800-pixel panel
    // is 25 pixels.
    int cw = Math.max(1, cell * panel.screenwidth / 16384);
    g.setStroke(new BasicStroke(Math.max(2, cw / 8), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    for (int c = 0; c < cols; c++)
      for (int r = 0; r < rows; r++) {
        if (!in[c][r]) continue;
        int x = px(ox + c * cell), y = py(oy + r * cell);
        g.setColor(new Color(255, 250, 210));
        // The one-pixel overlap hides gaps between cells left by integer rounding.
        g.fillRect(x, y, cw + 1, cw + 1);
      }
    g.setColor(Color.black);
    // Each cell draws its right and lower walls. Left and top walls are drawn only at the edge of
    // the inside region, because inner ones come from the neighbour's right and down.
    for (int c = 0; c < cols; c++)
      for (int r = 0; r < rows; r++) {
        if (!in[c][r]) continue;
        int x = px(ox + c * cell), y = py(oy + r * cell);
        // The entrance is always open on its left; the exit is open on its right only after
        // openExit.
        boolean gate = c == ec && r == er || c == xc && r == xr && exitopen;
        if (!right[c][r] && !(gate && c == xc)) g.drawLine(x + cw, y, x + cw, y + cw);
        if (!down[c][r]) g.drawLine(x, y + cw, x + cw, y + cw);
        if ((c == 0 || !in[c - 1][r]) && !(gate && c == ec)) g.drawLine(x, y, x, y + cw);
        if (r == 0 || !in[c][r - 1]) g.drawLine(x, y, x + cw, y);
        if (animal[c][r] >= 0) {      // an animal waiting with its sums
          g.setColor(new Color(0, 140, 0));
          g.fillOval(x + cw / 8, y + cw / 8, cw * 3 / 4, cw * 3 / 4);
          g.setColor(Color.white);
          g.fillOval(x + cw / 3 - cw / 10, y + cw / 3, cw / 5, cw / 5);
          g.fillOval(x + cw * 2 / 3 - cw / 10, y + cw / 3, cw / 5, cw / 5);
          g.setColor(Color.black);
        }
      }
    g.setFont(new Font("SansSerif", Font.BOLD, Math.max(8, cw / 2)));
    FontMetrics fm = g.getFontMetrics();
    // Draws the entrance label to the left of the entrance, kept from running off the panel's left
    // edge.
    if (entertext != null) g.drawString(entertext, Math.max(0, px(ox + ec * cell) - fm.stringWidth(entertext) - cw / 4), py(oy + er * cell) - cw / 4);
    if (exittext != null && exitopen) g.drawString(exittext, px(ox + xc * cell + cell) + cw / 4 - fm.stringWidth(exittext) / 2, py(oy + xr * cell) - cw / 4);
    g.setColor(Color.red);            // the player
    // Draws the token over the middle half of its cell.
    g.fillOval(px(ox + pc * cell) + cw / 4, py(oy + pr * cell) + cw / 4, cw / 2, cw / 2);
    extradraw(g, sharkGame.gtime(), cw, cw);
    g.dispose();
  }
}
