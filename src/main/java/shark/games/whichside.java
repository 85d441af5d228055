/*
 * Runs a sorting game in which the player drags each of up to WANT values to the left half of the
 * screen if it is below a dividing value, middle, and to the right half if above. The constructor
 * builds the values and picks middle, removes copies of it, lays out a target grid with sizen, and
 * hands the first value to the mouse through next. click judges each drop against the side that
 * barrier's paint last stored in right. A correct drop lands the value's label in its grid cell
 * and calls next; a wrong one shows an errormover until afterDraw, once gtime passes nexttime,
 * gives the dropped mover back to the mouse. Positions and sizes use a 0–16384 scale across the
 * screen.
 */
package shark.games;

import java.awt.Color;
import java.awt.Graphics;

import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.nmover;
import shark.noise;
import shark.sharkGame;
import shark.u;
import shark.wordlist;

public class whichside extends sharkGame {
	n nn[];
	String displays[];
	barrier barrier;
	n.nspec nspec;
	n middle = new n(1, 2);
	n nmax;
	nmover middledemo, list2[];
	errormover errormover;
	mover droppedmover;
	long nexttime;
	byte usetype;
	int demow = 2048, demoh = 2048;
	/**
	 * The tidy-up, the truncation and sizen all index up to WANT, so nn must hold at least WANT
	 * entries by then.
	 */
	static final int WANT = 20;
	/**
	 * right is rewritten by barrier's paint from the mouse position and read by click; done marks
	 * values already placed correctly.
	 */
	boolean right, done[];
	int curr;
	xmover pickup, list[];
	boolean middletype2;
	public whichside() {
		errors = true;
		gamescore1 = true;
		listen = false;
		peep = false;
		gamePanel.clearWholeScreen = true;
		clickonrelease = true;
		setup();
		nmax = n.max(nn);
		// best starts at nn.length, above any possible gap (at most nn.length-1), so the first
		// candidate always replaces middle.
		int i, j, r, below, above, best=nn.length;
		for (i = below = above = 0; i < nn.length; i++) {
			if (n.l(nn[i], middle))
				below++;
			else if (n.g(nn[i], middle))
				above++;
		}
		if (below==0 || above==0 || nmax.v > nmax.d) {
			// Poor spread: choose the value that splits the rest most evenly
			for (i = 0; i < nn.length; i++) {
				// Example with 1,2,3,4,5: candidate 3 has 2 below and 2 above, a gap of 0, so it
				// wins; the strict < keeps the earlier candidate on ties.
				for (j = below = above = 0; j < nn.length; j++) {
					if (i==j)
						continue;
					if (n.l(nn[j], nn[i]))
						below++;
					else if (n.g(nn[j], nn[i]))
						above++;
				}
				if (Math.abs(below-above)<best) {
					middle=nn[i];
					best=Math.abs(below-above);
				}
			}
		}
		if (middletype2)
			middle = fractionspec.type2(middle);
		// usetype is kept so errormover draws wrong answers in the same form as this demo.
		middledemo = new nmover(middle, usetype=wordlist.choosetype(middle));
		middledemo.manager = gamePanel;
		middledemo.fg = Color.yellow;
		middledemo.bg = Color.white;
		middledemo.allowfor = nmax.roundup();
		// Tidy up!
		for (i = 0; i<WANT; i++) {
			// A value equal to middle belongs on neither side, so it is overwritten with a copy of
			// another entry that differs from middle; when spares exist past WANT, the first spare
			// is moved into the slot and dropped from the end first.
			while (n.e(nn[i], middle)) {
				if (nn.length>WANT) {
					nn[i]=nn[WANT];
					displays[i]=displays[WANT];
					nn=u.removen(nn, WANT);
					displays=u.removeString(displays, WANT);
				}
				do	r = u.rand(nn.length);
				while (r == i || n.e(nn[r], middle));
				nn[i] = new n(nn[r]);
				displays[i] = displays[r];
			}
		}
		if (nn.length>WANT) {
			n nz[] = new n[WANT];
			String sz[] = new String[WANT];
			System.arraycopy(nn, 0, nz, 0, WANT);
			System.arraycopy(displays, 0, sz, 0, WANT);
			nn = nz;
			displays = sz;
		}
		buildTopPanel();
		help("help_whichside");
		list = new xmover[nn.length];
		list2 = new nmover[nn.length];
		n.max(nn);
		for (i = 0; i<nn.length; i++) {
			list[i] = new xmover(i);
			list2[i] = new nmover(new n(displays[i]), nmover.VALUE);
		}
		sizen();
		barrier = new barrier();
		next();
	}
	void setup() {
		nn = fractionspec.getnsums(WANT, 40);
		// Fewer than two values cannot be split around a middle, so the game stops here.
		if (nn.length<=1) {
			fatalerror(null);
			return;
		}
		displays = new String[nn.length];
		// In compare mode each value is stored in one form and its display joins both forms with "
		// = "; middletype2 also converts middle in the constructor.
		if (fractionspec.compare)
			middletype2 = true;
		for (int i = 0; i < nn.length; i++) {
			if (fractionspec.compare) {
				if (middletype2) {
					nn[i] = fractionspec.type1(nn[i]);
					displays[i] = nn[i].toString() + " = " + fractionspec.type2(nn[i]).toString();
				} else {
					nn[i] = fractionspec.type2(nn[i]);
					displays[i] = nn[i].toString() + " = " + fractionspec.type1(nn[i]).toString();
				}
			} else {
				nn[i] = fractionspec.type1(nn[i]);
				displays[i] = nn[i].toString();
			}
		}
		done = new boolean[nn.length];
	}
	public boolean click(int x, int y) {
		if (completed || gamePanel.mousemovertot == 0)
			return false;
		boolean good;
		// Example: 1/3 against middle 1/2 dropped on the left gives right false and n.l true, so
		// good is true; on the right it would be false.
		good = right ^ n.l(nn[curr], middle);
		// The grid cell is captured before addMover moves the label to the drop point, so moveto
		// can animate it back to its cell.
		int	tx=list2[curr].x,
			ty=list2[curr].y;
		if (good) {
			gamescore(1);
			noise.note(nn[curr]);
			done[curr] = true;
			list2[curr].fg = right ? Color.red : Color.blue;
			addMover(list2[curr], pickup.x + pickup.w / 2 - list2[curr].w / 2,
					pickup.y + pickup.h / 2 - list2[curr].h / 2);
			gamePanel.finishwith(pickup);
			list2[curr].moveto(tx, ty, 500);
			next();
		} else {
			errormover = new errormover(nn[curr], usetype);
			errormover.w = demow * 5 / 4;
			errormover.h = demoh;
			errormover.allowfor = middledemo.allowfor;
			droppedmover = gamePanel.mousemovers[0];
			gamePanel.drop();
			// The error box goes just right of the dropped mover unless that would pass 16384,
			// otherwise just left of it.
			if (droppedmover.x + droppedmover.w + demow < 16384)
				addMover(errormover, droppedmover.x + droppedmover.w,
						droppedmover.y + droppedmover.h / 2 - demoh / 2);
			else
				addMover(errormover, droppedmover.x - demow,
						droppedmover.y + droppedmover.h / 2 - demoh / 2);
			// nexttime of 0 means no error is pending in afterDraw.
			nexttime = gtime + 3000;
			noise.groan();
			gamescore(-1);
			error(nn[curr].toString());
		}
		return true;
	}
	public void afterDraw(long time) {
		if (nexttime != 0 && gtime > nexttime) {
			nexttime = 0;
			errormover.kill = true;
			gamePanel.moveWithMouse(droppedmover);
		}
	}
	void next() {
		int i, j, m[];
		// curr becomes the first index in m's order not yet done; the loop only falls through once
		// every value is done.
		m = u.select(nn.length, nn.length);
		m = u.shuffle(m);
		for (i = 0; i<nn.length; i++) {
			j = m[i];
			if (!done[j]) {
				curr = j;
				pickup = list[curr];
				// Rendered pixel size rescaled: a 100-pixel width on an 800-pixel screen becomes
				// 2048.
				pickup.w = nn[curr].width(nspec) * 16384 / screenwidth;
				pickup.h = nn[curr].height(nspec) * 16384 / screenheight;
				gamePanel.moveWithMouse(pickup);
				// flip is skipped on a call made while delayedflip is still false; the line after
				// it makes later calls flip.
				if (delayedflip && !completed)
					flip();
				delayedflip = true;
				return;
			}
		}
		// All done
		clearexit = true;
		if (errortot == 0)
			showmessage(rgame.getParm("noerr"), 4096, 2048, 12288,
					4096);
		score(gametot1);
		exitbutton(8192);
	}
	void sizen() {
		// w and h are label sizes in grid cells, and size sums their areas.
		int i, z, w[] = new int[WANT], h[] = new int[WANT], maxx = 12, maxy = 8, size = 0, cellw, cellh, tries = 0;
		int coords[];
		for (i = 0; i < WANT; i++) {
			switch (list2[i].type) {
			case 0:
			case 3:
			case 4:
				z = list2[i].fraction.roundup() * 4;
				size += z;
				h[i] = 2;
				w[i] = z / 2;
				// Example: roundup 3 gives z 12, a 6x2 label, and maxx at least 15, so each half
				// keeps at least 6 usable columns.
				maxx = Math.max(maxx, z / 2 * 5 / 2);
				break;
			case 1:
				size += w[i] = 5;
				h[i] = 1;
				break;
			case 2:
				size += 4;
				w[i] = 1;
				h[i] = 4;
				break;
			default:
				size += w[i] = 4;
				h[i] = 1;
			}
		}
		cellh = screenheight / maxy;
		cellw = screenwidth / maxx;
		// The smaller cell side is used for both axes so cells stay near square: an 800x600 screen
		// gives cellh 75, cellw 66, so maxy becomes 9.
		if (cellh < cellw) {
			maxx = screenwidth / cellh;
			// Keep an even number of columns so both halves match
			if ((maxx & 1) != 0)
				maxx++;
		} else
			maxy = screenheight / cellw;
		// Widen the grid until there is room to spare
		while (maxx * maxy < size * 3 / 2) {
			maxx += 2;
			cellw = screenwidth / maxx;
			maxy = screenheight / cellw;
			cellh = screenheight / maxy;
		}
		cellw = screenwidth / maxx;
		cellh = screenheight / maxy;
loop:		for (;;) {
			boolean grid[] = new boolean[maxx * maxy];
			coords = new int[WANT];
place:			for (i = 0; i < WANT; i++) {
				if (n.e(nn[i], middle)) // Fits at dividing line
					continue;
				int lo, hi;
				if (n.g(nn[i], middle)) {
					// Left labels use columns 0 to maxx/2-2 and right ones maxx/2+1 onward,
					// leaving the two centre columns for the middle strip; with maxx 14 that is
					// 0–5 and 8–13.
					lo = maxx / 2 + 1;
					hi = maxx;
				} else {
					lo = 0;
					hi = maxx / 2 - 1;
				}
				int az[] = u.shuffle(u.select(grid.length, grid.length));
spot:				for (int k = 0; k < az.length; k++) {
					z = az[k];
					// z is a row-major cell index, tried in the order az gives; a label is
					// rejected if it runs past the bottom row or outside its half.
					if (z / maxx + h[i] > maxy)
						continue;
					if (z % maxx < lo || 
							z % maxx + w[i] > hi)
						continue;
					for (int p = 0; p < h[i]; p++)
						for (int q = 0; q < w[i]; q++) {
							int rc = (z / maxx + p) * maxx + z % maxx + q;
							if (grid[rc])
								continue spot;
						}
					// OK!
					for (int p = 0; p < h[i]; p++)
						for (int q = 0; q < w[i]; q++) {
							int rc = (z / maxx + p) * maxx + z % maxx + q;
							grid[rc]=true;
						}
					coords[i] = z;
					continue place;
				}
				// No room: after too many attempts, widen the grid
				if (++tries > 100) {
					maxx += 2;
					cellw = screenwidth / maxx;
					maxy = screenheight / cellw;
					cellh = screenheight / maxy;
					tries = 0;
				}
				continue loop;
			}
			// ALL OK!
			break;
		}
		// Grid cells are converted to the 0–16384 scale for the labels.
		for (i = 0; i < WANT; i++) {
			list2[i].w = w[i] * cellw * 16384 / screenwidth;
			list2[i].h = h[i] * cellh * 16384 / screenheight;
			list2[i].x = coords[i] % maxx * cellw * 16384 / screenwidth;
			list2[i].y = coords[i] / maxx * cellh * 16384 / screenheight;
		}
	}
	class xmover extends mover {
		int num;
		public xmover(int i) {
			num = i;
		}
		public void paint(Graphics g, int x, int y, int w, int h) {
			g.setColor(Color.black);
			// While dragged the value is drawn from nn, otherwise from its display string.
			if (gamePanel.movesWithMouse(this))
				nn[num].paint(g, nspec, x, y, w, h);
			else
				n.paint(g, nspec, displays[num], x, y, w, h);
		}
	}
	class barrier extends mover {
		Color color = background.brighter(), bg = background
				.darker();
		barrier() {
			nspec = new n.nspec();
			// The shared nspec font is sized so the largest value in words fits a tenth of the
			// screen; next measures with nspec, so barrier must exist first.
			n.sizefont(new String[] { nmax.inwords() }, nspec,
					screenwidth / 10, screenheight / 10);
			w = h = 16384;
			addMover(this, 0, 0);
		}
		public void paint(Graphics g, int x, int y, int w, int h) {
			g.setColor(color);
			// The side is recorded during painting from the mouse x, and click relies on it.
			right = gamePanel.mousexs > w / 2;
			if (gamePanel.mousemovertot > 0)
				g.fillRect(right ? w / 2 : 0, y, w / 2, h);
			else
				g.fillRect(w / 2, 0, h, 2);
			g.setColor(bg);
			int width = middle.width(nspec) + 1, height = middle
					.height(nspec);
			// The dark centre strip is as wide as middle's rendering; the demo box above it spans
			// 5/4 of demow.
			g.fillRect(w / 2 - width / 2, 0, width, h);
			int dwidth = demow * screenwidth / 16384;
			height = demoh * screenheight / 16384;
			g.fillRect(w / 2 - dwidth * 5 / 8, 0, dwidth * 5 / 4, height);
			middledemo.paint(g, w / 2 - dwidth / 2, 0, dwidth, height);
			g.setColor(Color.white);
			// middle is repeated in four equal bands down the strip below the demo.
			for (int i = 0; i < 4; i++)
				middle.paint(g, nspec, w / 2 - width / 2, height
						+ (h - height) * i / 4, width, (h - height) / 4);
		}
	}
	class errormover extends nmover {
		errormover(n n, byte t) {
			super(n,t);
			bg = Color.white;
			fg = Color.yellow;
		}
		public void paint(Graphics g, int x, int y, int w, int h) {
			// The fill matches the barrier's centre strip, and the value is centred in a
			// demow-wide area within the wider box.
			g.setColor(barrier.bg);
			g.fillRect(x, y, w, h);
			super.paint(g, x + w / 2 - demow * screenwidth / 16384 / 2,
					y, demow * screenwidth / 16384, h);
		}
	}
}
