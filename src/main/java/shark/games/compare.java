/*
 * Runs a ten-row puzzle in which the player drags number or fraction tiles and the <, > and =
 * signs into slots until each row reads as a true comparison, such as 3 < 7 or 3 < 7 < 9. The
 * constructor fills answers, already and given for every row through setup or setupfr. afterDraw
 * then opens one row at a time, creating a box for its slots and a digit mover for each offered
 * tile. Dropping a tile calls box.test, which checks the partly filled row with ok(). Once alldone
 * reports a full row, test sets nb so that afterDraw moves on 600 ms later. Font and tile sizes
 * are shared fields that getf computes on demand.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;

import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.noise;
import shark.sharkGame;
import shark.sharkImage;
import shark.u;

public class compare extends sharkGame {

	static final int MAXSUMS = 10;

	/**
	 * Per row: answers is one correct filled row (three slots, or five for a chain), already holds
	 * the slots filled from the start with null elsewhere, and given holds the tiles offered for
	 * dragging, which may include extra numbers.
	 */
	String[][] answers = new String[MAXSUMS][], given = new String[MAXSUMS][], already = new String[MAXSUMS][];

	String[] op = { "<", ">", "=" };

	Font f;
	FontMetrics m;
	int bh, bw, lw;
	box b;

	/**
	 * Game time at which afterDraw opens the next row; it is cleared to 0 once used and set again
	 * by box.test when a row is finished.
	 */
	long nb = System.currentTimeMillis();

	/**
	 * Index of the row in play; it stays -1 until afterDraw opens the first row.
	 */
	int currb = -1;

	boolean isfr = rgame.currsum.isfraction;
	sharkImage star = sharkImage.random("star_");
	sharkImage tick = sharkImage.random("tick_");
	n.nspec fs;

	/**
	 * Counts finished rows that had at least one wrong drop; it picks the closing message.
	 */
	int errtot;

	public compare() {
		gamescore1 = true;
		wantspeed = false;
		peeps = listen = peep = false;
		if (isfr)
			setupfr();
		else
			setup();
		gamePanel.clearWholeScreen = true;
		buildTopPanel();
		help("help_compare");
	}

	void setup() {

		// Rows read this list by position: '<' rows take the chosen entries in index order, '>'
		// rows in reverse, and case 3 draws extras from one side of a position.
		int[] num = rgame.currsum.sortednum(50);

		int[] neg = null;
		if (this.neg) {
			neg = new int[num.length];
			System.arraycopy(num, 0, neg, 0, num.length);
		}
		int t = 0;
		boolean hadeq = false;
		for (int i = 0; i < MAXSUMS; i++) {
			if (this.neg) {
				num = new int[0];
				boolean got = false;
				// Each row's pool is every negative entry plus the first non-negative one met in
				// shuffled order, and only '<' or '>' is chosen.
				int[] r = u.shuffle(u.select(neg.length, neg.length));
				for (int j = 0; j < neg.length; j++) {
					if (neg[r[j]] < 0)
						num = u.addint(num, neg[r[j]]);
					else if (!got) {
						num = u.addint(num, neg[r[j]]);
						got = true;
					}
				}

				Arrays.sort(num);

				t = u.rand(2);
			} else
				switch (u.rand(7)) {
				case 0:
					if (hadeq) {
						t = u.rand(2);
						break;
					}
					t = 2;
					hadeq = true;
					break;
				case 1:
				case 2:
				case 3:
					t = 0;
					break;
				case 4:
				case 5:
				case 6:
					t = 1;
					break;
				}

			// Half of the strict rows become chains such as 2 < 5 < 8, which take five slots with
			// the sign repeated in slots 1 and 3.
			boolean useb = t != 2 && u.rand(2) == 0;

			answers[i] = new String[useb ? 5 : 3];
			answers[i][1] = op[t];
			if (useb)
				answers[i][3] = op[t];

			int[] s;
			switch (t) {
			case 0:
				s = u.select(num.length, useb ? 3 : 2);
				answers[i][0] = String.valueOf(num[s[0]]);
				answers[i][2] = String.valueOf(num[s[1]]);
				if (useb)
					answers[i][4] = String.valueOf(num[s[2]]);
				break;
			case 1:
				s = u.select(num.length, useb ? 3 : 2);
				answers[i][0] = String.valueOf(num[s[s.length - 1]]);
				answers[i][2] = String.valueOf(num[s[s.length - 2]]);
				if (useb)
					answers[i][4] = String.valueOf(num[s[0]]);
				break;
			case 2:
				answers[i][0] = answers[i][2] = String.valueOf(num[u.rand(num.length)]);
			}

			already[i] = new String[answers[i].length];

			switch (u.rand(4)) { // decide which objects to put on screen
			case 0: // start empty
				// Nothing is prefilled, so every answer tile is offered along with 0 to 3 random
				// extra numbers.
				given[i] = new String[answers[i].length];
				System.arraycopy(answers[i], 0, given[i], 0, answers[i].length);
				int nw = u.rand(4);
				for (int j = 0; j < nw; j++)
					given[i] = u.addString(given[i], String.valueOf(num[u.rand(num.length)]));
				break;
			case 1: // start with numbers
				// The signs are prefilled, so only the numbers and up to 3 extras are offered.
				already[i][1] = answers[i][1];
				if (useb)
					already[i][3] = answers[i][3];
				given[i] = new String[] { answers[i][0], answers[i][2] };
				if (useb)
					given[i] = u.addString(given[i], answers[i][4]);
				nw = u.rand(4);
				for (int j = 0; j < nw; j++)
					given[i] = u.addString(given[i], String.valueOf(num[u.rand(num.length)]));
				break;
			case 2: // start with Ops
				already[i][0] = answers[i][0];
				already[i][2] = answers[i][2];
				if (useb)
					already[i][4] = answers[i][4];
				// The numbers are prefilled and all three signs are offered, twice over for a
				// chain.
				given[i] = u.addString(new String[0], op);
				if (useb)
					given[i] = u.addString(given[i], op);
				break;
			case 3:
				// One end number is prefilled: slot 0 when op0, otherwise the last slot, 2 or 4.
				boolean op0 = u.rand(2) == 0;
				int n = op0 ? 0 : useb ? 4 : 2;
				already[i][n] = answers[i][n];
				given[i] = u.addString(new String[0], op);
				if (useb)
					given[i] = u.addString(given[i], op);
				for (int j = 0; j < answers[i].length; j += 2)
					if (j != n)
						given[i] = u.addString(given[i], answers[i][j]);
				// add big numbers
				int p = u.inlistpos(num, Integer.parseInt(answers[i][n]));
				// 2 to 5 extras come from the side of the prefilled value's position where the
				// other terms lie. For '<' with slot 0 prefilled they come from later positions;
				// for '>' with slot 0 prefilled, from earlier ones. An '=' row gets no extras.
				nw = 2 + u.rand(4);
				if (op0 && t == 0 || !op0 && t == 1)
					for (int j = 0; j < nw; j++)
						given[i] = u.addString(given[i], String.valueOf(num[p + 1 + u.rand(num.length - p - 1)]));
				if (op0 && t == 1 || !op0 && t == 0)
					// add small numbers
					for (int j = 0; j < nw; j++)
						given[i] = u.addString(given[i], String.valueOf(num[u.rand(p)]));
				break;

			}

			// Chained rows never contain '=', so any '=' tile is removed, scanning backwards so
			// that removals do not shift indices still to be visited.
			if (useb) {
				for (int j = given[i].length - 1; j >= 0; j--)
					if (given[i][j].equals("="))
						given[i] = u.removeString(given[i], j);
			}

			u.shuffle(given[i]);
		}
	}

	void setupfr() {
		// Builds rows the same way as setup, but over fractions compared through n; here chains
		// are chosen two times in three.
		n[] num = n.sort(fractionspec.getnsums(3, 50));
		int t = 0;
		boolean hadeq = false;
		for (int i = 0; i < MAXSUMS; i++) {
			// Saved so that a rejected row can give back its claim on the single '=' row.
			boolean hadeq2 = hadeq;
			switch (u.rand(7)) {
			case 0:
				if (hadeq) {
					t = u.rand(2);
					break;
				}
				t = 2;
				hadeq = true;
				break;
			case 1:
			case 2:
			case 3:
				t = 0;
				break;
			case 4:
			case 5:
			case 6:
				t = 1;
				break;
			}

			boolean useb = t != 2 && u.rand(3) > 0;

			answers[i] = new String[useb ? 5 : 3];
			answers[i][1] = op[t];
			if (useb)
				answers[i][3] = op[t];

			int[] s;
			switch (t) {
			case 0:
				s = u.select(num.length, useb ? 3 : 2);
				answers[i][0] = num[s[0]].toString();
				answers[i][2] = num[s[1]].toString();
				if (useb)
					answers[i][4] = num[s[2]].toString();
				break;
			case 1:
				s = u.select(num.length, useb ? 3 : 2);
				answers[i][0] = num[s[s.length - 1]].toString();
				answers[i][2] = num[s[s.length - 2]].toString();
				if (useb)
					answers[i][4] = num[s[0]].toString();
				break;
			case 2:
				answers[i][0] = answers[i][2] = num[u.rand(num.length)].toString();
			}

			// A row that fails ok() is dropped and the same index is generated again.
			if (!ok(answers[i])) {
				i--;
				hadeq = hadeq2;
				continue;
			}
			already[i] = new String[answers[i].length];

			switch (u.rand(4)) { // decide which objects to put on screen
			case 0: // start empty
				given[i] = new String[answers[i].length];
				System.arraycopy(answers[i], 0, given[i], 0, answers[i].length);
				int nw = u.rand(4);
				for (int j = 0; j < nw; j++)
					given[i] = u.addString(given[i], num[u.rand(num.length)].toString());
				break;
			case 1: // start with numbers
				already[i][1] = answers[i][1];
				if (useb)
					already[i][3] = answers[i][3];
				given[i] = new String[] { answers[i][0], answers[i][2] };
				if (useb)
					given[i] = u.addString(given[i], answers[i][4]);
				nw = u.rand(4);
				for (int j = 0; j < nw; j++)
					given[i] = u.addString(given[i], String.valueOf(num[u.rand(num.length)]));
				break;
			case 2: // start with Ops
				already[i][0] = answers[i][0];
				already[i][2] = answers[i][2];
				if (useb)
					already[i][4] = answers[i][4];
				given[i] = u.addString(new String[0], op);
				if (useb)
					given[i] = u.addString(given[i], op);
				break;
			case 3:
				boolean op0 = u.rand(2) == 0;
				int n = op0 ? 0 : useb ? 4 : 2;
				already[i][n] = answers[i][n];
				given[i] = u.addString(new String[0], op);
				if (useb)
					given[i] = u.addString(given[i], op);
				for (int j = 0; j < answers[i].length; j += 2)
					if (j != n)
						given[i] = u.addString(given[i], answers[i][j]);
				// add big numbers
				int p = u.inlistpos(num, new n(answers[i][n]));
				nw = 2 + u.rand(4);

				if (op0 && t == 0 || !op0 && t == 1)
					for (int j = 0; j < nw; j++)
						given[i] = u.addString(given[i], num[p + 1 + u.rand(num.length - p - 1)].toString());
				// Skips the small extras when the prefilled value is at the first position, since
				// there is nothing below it to draw.
				if (p > 0 && (op0 && t == 1 || !op0 && t == 0))
					// add small numbers
					for (int j = 0; j < nw; j++)
						given[i] = u.addString(given[i], num[u.rand(p)].toString());
				break;
			}

			if (useb) {
				for (int j = given[i].length - 1; j >= 0; j--)
					if (given[i][j].equals("="))
						given[i] = u.removeString(given[i], j);
			}

			u.shuffle(given[i]);

		}
	}

	public void afterDraw(long time) {
		if (completed)
			return;
		if (nb != 0 && gtime > nb) {
			// Clearing nb makes this run once, until box.test sets it again.
			nb = 0;
			if (++currb >= MAXSUMS) { // finished
				score(gametot1);
				// The score is reported, and a message appears only when no more than one row had
				// errors.
				if (errtot <= 1)
					showmessage(rgame.getParm(errtot == 0 ? "allok" : "oneerror"), 1365, 4096, 9557, 8192);
				exitbutton(5461, 10922);
			} else {
				if (delayedflip && !completed)
					flip();

				// The box is built before the tiles because digit's constructor spreads them over
				// the width left of b.x.
				b = new box(already[currb], currb);
				for (int i = 0; i < given[currb].length; i++)
					// digits
					new digit(given[currb][i], currb, i, given[currb].length);
			}
		}
	}

	/**
	 * Sizes the font over the answer strings of all rows, so every row looks alike. lw records the
	 * width the sizes were made for, so paint recomputes them after a resize. bw is finally set to
	 * 1/23 of the screen width whatever was measured.
	 */
	void getf() {
		String[] a = new String[0];
		for (int i = 0; i < answers.length; i++)
			a = u.addString(a, answers[i]);
		if (isfr) {
			fs = new n.nspec();
			n.sizefont(a, fs, screenwidth / 24, screenheight / MAXSUMS * 3 / 4 * a.length);
			f = fs.f;
			m = fs.m;
			bh = n.height(fs, u.combineString(a, " "));
			bw = n.width2(fs, a) + 4;
		}

		else {
			f = sizeFont(a, screenwidth / 24, screenheight / MAXSUMS * 3 / 4 * a.length);
			m = getFontMetrics(f);
			bh = m.getAscent() + 4;
			bw = u.getdim(a, m, 2).width;
		}
		bw = screenwidth / 23;
		lw = screenwidth;
	}

	/**
	 * Checks a possibly partial row. A null slot is skipped; a sign slot holding a number, or a
	 * number slot holding a sign, fails. Each placed sign is tested only when both its neighbours
	 * are present. For example, {"3","<",null} passes, while {"3","<","2"} fails because 3 >= 2.
	 * opn[i] stays -1 for an empty sign slot, so no case matches.
	 */
	boolean ok(String[] s) {
		int[] opn = { -1 };
		boolean useb = (s.length == 5);
		if (s[1] != null && (opn[0] = u.findString(op, s[1])) < 0)
			return false;
		if (s[0] != null && u.findString(op, s[0]) >= 0)
			return false;
		if (s[2] != null && u.findString(op, s[2]) >= 0)
			return false;
		if (useb) {
			opn = u.addint(opn, -1);
			if (s[3] != null && (opn[1] = u.findString(op, s[3])) < 0)
				return false;
			if (s[4] != null && u.findString(op, s[4]) >= 0)
				return false;
		}
		for (int i = 0; i < opn.length; i++) {
			if (isfr)
				switch (opn[i]) {
				case 0:
					if (i == 0 && s[0] != null && s[2] != null && n.ge(new n(s[0]), new n(s[2])))
						return false;
					if (useb && i == 1 && s[2] != null && s[4] != null && n.ge(new n(s[2]), new n(s[4])))
						return false;
					break;
				case 1:
					if (i == 0 && s[0] != null && s[2] != null && n.le(new n(s[0]), new n(s[2])))
						return false;
					if (useb && i == 1 && s[2] != null && s[4] != null && n.le(new n(s[2]), new n(s[4])))
						return false;
					break;
				case 2:
					if (i == 0 && s[0] != null && s[2] != null && !n.e(new n(s[0]), new n(s[2])))
						return false;
				}
			else
				switch (opn[i]) {
				case 0:
					if (i == 0 && s[0] != null && s[2] != null && Integer.parseInt(s[0]) >= Integer.parseInt(s[2]))
						return false;
					if (useb && i == 1 && s[2] != null && s[4] != null && Integer.parseInt(s[2]) >= Integer.parseInt(s[4]))
						return false;
					break;
				case 1:
					if (i == 0 && s[0] != null && s[2] != null && Integer.parseInt(s[0]) <= Integer.parseInt(s[2]))
						return false;
					if (useb && i == 1 && s[2] != null && s[4] != null && Integer.parseInt(s[2]) <= Integer.parseInt(s[4]))
						return false;
					break;
				case 2:
					if (i == 0 && s[0] != null && s[2] != null && Integer.parseInt(s[0]) != Integer.parseInt(s[2]))
						return false;
				}

		}
		return true;
	}

	boolean alldone(String[] s) {
		for (int i = 0; i < s.length; i++)
			if (s[i] == null)
				return false;
		return true;
	}

	/**
	 * A draggable tile. Positions and sizes use a 16384-unit scale across and down the screen,
	 * converted from the pixel sizes bw and bh.
	 */
	class digit extends mover {
		String s;
		int row, ox, oy;

		digit(String s, int row, int oi, int ol) {
			this.s = s;
			this.row = row;
			w = bw * 16384 / screenwidth;
			h = bh * 16384 / screenheight;
			// Tiles share the width left of the box evenly, each centred in its share. With b.x =
			// 10922 and four tiles, sw = 2730 and tile 1 centres at 4095.
			int sw = b.x / ol;
			ox += sw * oi;
			ox += sw / 2;
			ox -= w / 2;
			// Centred vertically in the row's band, which is one tenth of the scale.
			oy = 16384 / MAXSUMS * row + 16384 / MAXSUMS / 2 - h / 2;
			addMover(this, ox, oy);
		}

		/**
		 * Tile for a prefilled slot; it is not added as a mover, so only box.paint draws it.
		 */
		digit(String s) {
			this.s = s;
			w = bw * 16384 / screenwidth;
			h = bh * 16384 / screenheight;
		}

		public void mouseClicked(int x, int y) {
			// A click while dragging drops the tile: left of the box it moves back to its start,
			// otherwise the box tests it against the slots.
			if (gamePanel.movesWithMouse(this)) { // has been dropped
				if (this.x + w < b.x) { // didn't get dropped in numbers box
					gamePanel.drop(this);
					moveto(ox, oy, 1000);
				} else
					b.test(this);
			} else {
				// Only the row in play can be picked up. Lifting a tile out of the box first
				// empties its slot, so ok() no longer counts it.
				if (row != currb)
					return;
				if (this.x >= b.x)
					b.lose(s); // in numbers box and starting to move
				gamePanel.moveWithMouse(this);
			}
		}

		public void paint(Graphics g, int x, int y, int w, int h) {
			// Unplaced tiles of earlier rows are removed once a new row opens, while placed ones
			// stay and are drawn grey.
			if (row != currb && this.x < b.x) {
				kill = true;
				return;
			}
			if (f == null || lw != screenwidth)
				getf();
			if (mouseOver && row == currb && gamePanel.mousemovertot == 0) { // left
																			// panel
																			// item
				g.setColor(Color.red);
				g.drawRect(x, y, w, h);
			}
			g.setColor(row != currb ? Color.gray : Color.black);
			g.setFont(f);
			if (isfr)
				n.paint(g, fs, s, x, y, w, h);
			else
				g.drawString(s, x + w / 2 - m.stringWidth(s) / 2, y + h / 2 + m.getAscent() / 2);
		}
	}

	/**
	 * Slot row in the right third of the screen for one question. s holds the current contents as
	 * a copy of start, so start keeps the prefilled entries.
	 */
	class box extends mover {
		String[] s, start;
		int row;
		digit[] d;
		boolean haderr;
		boolean gotstar, gottick;
		double da = u.rand(Math.PI);

		box(String[] s, int row) {
			if (f == null)
				getf();
			start = s;
			this.row = row;
			this.s = new String[s.length];
			System.arraycopy(s, 0, this.s, 0, s.length);
			w = 16384 / 3;
			h = 16384 / MAXSUMS;
			addMover(this, 16384 * 2 / 3, 16384 / MAXSUMS * this.row);
			// Prefilled entries get display-only tiles at their slot positions; with none, d stays
			// null, which paint checks.
			int tot = 0;
			for (int i = 0; i < start.length; i++)
				if (start[i] != null)
					tot++;
			if (tot <= 0)
				return;
			d = new digit[tot];
			int butw = s.length;
			int bw = compare.this.bw * 16384 / screenwidth;
			int bh = compare.this.bh * 16384 / screenheight;
			int bx = x;
			int by = y + h / 2 - bh / 2;
			int j = 0;
			for (int i = 0; i < start.length; i++)
				if (start[i] != null) {
					d[j] = new digit(start[i]);
					d[j].x = d[j].ox = bx + i * bw;
					d[j].oy = y + h / 2 - d[j].h / 2;
					d[j++].row = row;
				}
		}

		/**
		 * Matches by reference, so it clears the first slot holding the very string object the
		 * lifted tile carries.
		 */
		void lose(String s) {
			for (int i = 0; i < this.s.length; i++)
				if (this.s[i] == s) {
					this.s[i] = null;
					return;
				}
		}

		void test(digit d) {
			int ml = s.length;
			int jx = bw * 16384 / screenwidth;
			int bx = x;
			int by = y + h / 2;
			for (int i = 0; i < ml; i++)
				if (s[i] == null && Math.abs(d.x + d.w / 2 - (bx + jx * i + jx / 2)) < d.w / 2 && Math.abs(d.y + d.h / 2 - by) < d.h / 2) {
					s[i] = d.s;
					// The tile is written in first so that ok() judges the row with it in place;
					// on failure the slot is emptied again and the tile stays on the mouse.
					if (ok(s)) {
						gamePanel.drop(d);
						d.moveto(bx + jx * i + jx / 2 - d.w / 2, by - d.h / 2, 600);
						// A full row scores 1 only if it had no wrong drop; otherwise it adds to
						// errtot.
						if (alldone(s)) {
							if (!haderr)
								gamescore(1);
							else
								errtot++;
							gottick = true;
							nb = gtime + 600;
						}
					} else {
						haderr = true;
						error();
						gamescore(-1);
						noise.groan();
						s[i] = null;
					}
				}
		}

		public void paint(Graphics g, int x, int y, int w, int h) {
			if (f == null || lw != screenwidth)
				getf();
			g.setColor(row != currb ? Color.gray : Color.black);
			int ml = s.length;
			int bx = x;
			int by = y + h / 2 - bh / 2;
			// Cells are bw pixels wide, matching the slot spacing jx that test uses on the 16384
			// scale.
			g.drawRect(bx, by, ml * bw, bh);
			for (int i = 1; i < ml; i++)
				g.drawLine(bx + i * bw, by, bx + i * bw, by + bh);
			if (d != null)
				for (int i = 0; i < d.length; i++)
					d[i].paint(g, d[i].ox * screenwidth / 16384, d[i].oy * screenheight / 16384, d[i].w * screenwidth / 16384, d[i].h * screenheight / 16384);
			// The tick sits right of the cells, pulled left to stay inside the box and to leave
			// room for the star, which only an error-free row earns. Both are grey while another
			// row is in play and the game is not completed.
			if (gottick) {
				int sz = h * 3 / 4;
				int tx = Math.min(bx + ml * bw, bx + w - sz);
				if (!haderr)
					tx = Math.min(tx, bx + w - sz * 2);
				tick.recolor(0, completed || row == currb ? Color.red : Color.gray);
				tick.paint(g, tx, y, sz, h);
				if (!haderr) {
					tx += sz;
					star.angle = da;
					star.recolor(0, completed || row == currb ? yellow() : Color.gray);
					star.paint(g, tx, y, sz, h);
				}
			}
		}
	}
}
