package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Polygon;
import java.awt.Window;
import java.awt.event.KeyEvent;

import shark.Demo_base;
import shark.keypad;
import shark.mover;
import shark.noise;
import shark.onesum;
import shark.randrange_base;
import shark.sharkGame;
import shark.sharkpoly;
import shark.spokenWord;
import shark.sum;
import shark.things;
import shark.u;

/**
 * Counting game in which the player lassoes free blobs into groups of a requested size; a second
 * mode runs a division sum as grouping, typing the quotient and remainder, and a spreading finale.
 */
public class surround extends sharkGame {
	
	
	Font f;
	FontMetrics m;
	Font fb;
	FontMetrics mb;
	
	/**
	 * Allocated in setup1 with one slot per blob for the current round; blobtot counts the slots
	 * filled so far while placing.
	 */
	blob[] blobs;
	int blobtot;
	int margin = 256 + 128 + 16 +8+1;
	int blobw = 256 + 128 + 16 +8+1;
	/**
	 * In plain mode, the group size asked for in each round. In sums mode only list[curr] is used,
	 * but the array is also sized so that every group index (remainder included) can index the
	 * spread ranges.
	 */
	int[] list;
	/**
	 * Index of the current round in list, or of the current sum in sums; -1 means no plain round
	 * has started yet.
	 */
	int curr;
	
	onesum[] sums;
	command command;
	poly poly;
	/**
	 * Game time after which afterDraw takes its next timed step; 0 means no step is pending.
	 */
	long wantnext;
	boolean spreading;
	randrange_base[] rrx;
	randrange_base[] rry;
	long lastspread;
	/**
	 * Number spoken by the last plain command, so a repeated size is not spoken again.
	 */
	int lastval;
	/**
	 * Digits typed so far for the current answer, built up as val*10+digit.
	 */
	int val;
	Window currwindow = this;
	shownum shownum;
	boolean first = true;
	
	public surround() {
		errors = true;
		gamescore1 = true;
		peeps = false;
		clickenddrag = false;
		peep = false;
		wantspeed = false;
		
		gamePanel.clearWholeScreen = true;
		
		gamePanel.setBackground(background = u.darkcolor());
	
		// Sums mode needs three division sums with operands up to 12. A multiplication with a
		// small fixed factor becomes plain rounds of that size, and anything else drops to plain
		// mode.
		if (rgame.currsum.aresums()) {
			sums = rgame.currsum.shuffled(3);
			sum.simplify(sums);
			int i;
			if (sums.length == 0) {
				sums = null;
			}
			else if (sums[0].gotmult && (i = sum.fixedval(sums)) >= 0 && sums[0].numbers[i/2] < 10) {
				int x = sums[0].numbers[i/2];
				list = new int[5 + u.rand(4)];
				for (i=0 ; i<list.length ; i++) {
					list[i] = x;
				}
				sums = null;
			}
			else if (!(sums[0].gotdiv && sums[1].gotdiv && sums[2].gotdiv)
						|| sums[0].numbers[1] > 12 || sums[0].numbers[2] > 12
						|| sums[1].numbers[1] > 12 || sums[1].numbers[2] > 12
						|| sums[2].numbers[1] > 12 || sums[2].numbers[2] > 12) {
				sums = null;
			}
		}
		// Plain-mode fallback: eight shuffled sizes, replaced by a shuffled selection from 2..10
		// if any size falls outside 1..10.
		if (sums == null && list == null) {
			list = rgame.currsum.shufflednum_noncontig(8);
			if (u.max(list) > 10 || u.min(list) < 1)
				list = u.shuffle(u.select(2,10,8));
		}
		
		if (sums == null)
			curr = -1;
		else
			curr = 0;
		buildTopPanel();
		help(sums==null? "help_surround" : "help_surround2");
	}

	

	/**
	 * Builds a fresh field of blobs in scattered clusters. Plain mode makes as many blobs as all
	 * round sizes added together, so every blob is used by the last round; sums mode makes the
	 * dividend's number of blobs.
	 */
	void setup1() {
		int i;
		int tot;
		tot = 0;
		int n;
		int tries = 0;
		boolean gotover;
		gotover = false;
		int x;
		int y;
		int dx;
		int dy;
		int mindist;
		double rad;
		val = 0;
		nopoly = false;
		
		fillsum = null;
		command = null;
		blobs = null;
		if (sums == null) {
			for (i=0 ; i<list.length ; i++) {
				tot += list[i];
			}
		}
		else {
			int w = sums[curr].numbers[2];
			if (sums[curr].rem > 0)
				w++;
			// one entry per group, and list[curr] holds the group size, so it needs curr+1 entries too
			list = new int[Math.max(w, curr + 1)];
			tot = sums[curr].numbers[0];
		}
		blobs = new blob[tot];
		blobtot = 0;
		// Half the blob width converted from the 16384-unit virtual width to pixels.
		mindist = (blobw/2) * screenwidth/16384;
		while (tot > 0) {
			if (gotover)
				n = 1;
			else
				n = Math.min(tot, 3 + u.rand(3));
			tries = 0;
			// Minimum pixel gap from every existing blob centre: 7 half-widths for a cluster, 3
			// for a single blob.
			int spread = (n>1? mindist*7 : mindist*3);
			while (true) {
				// A random centre kept at least spread from the sides, with the top sixteenth of
				// the height also left free.
				x = spread + u.rand(screenwidth-spread*2);
				y = screenheight/16 + spread + u.rand(screenheight-spread*2-screenheight/16);
				for (i=0 ; i<blobtot ; i++) {
					dx = x - (blobs[i].x + blobs[i].w/2) * screenwidth/16384;
					dy = y - (blobs[i].y + blobs[i].h/2) * screenheight/16384;
					// Too close to an earlier blob, so the inner loop breaks early and a new point
					// is drawn; i==blobtot below means no blob was too close.
					if (dx*dx + dy*dy < spread*spread) {
						tries++;
						if (tries > 200) {
							gotover = true;
							n = 1;
							spread = mindist*3;
						}
						break;
					}
				}
				if (i == blobtot)
					break;
			}
			rad = u.rand(Math.PI*2);
			for (i=0 ; i<n ; i++) {
				// Blobs away from the middle of the things layout sit on a ring of radius 4
				// half-widths, at the layout angle turned by rad. Subtracting mindist turns each
				// centre into a top-left corner before converting to virtual units.
				if (!gotover && n != 1 && (things.posy2[n][i] != 1 || things.posx2[n][i] != 1)) {
					addMover(blobs[blobtot++] = new blob(), 
							(int)((x + mindist*4 * Math.cos(rad
										+ Math.atan2(things.posy2[n][i]-1, things.posx2[n][i]-1))
									- mindist) * 16384 / screenwidth),
							(int)((y + mindist*4 * Math.sin(rad
										+ Math.atan2(things.posy2[n][i]-1,things.posx2[n][i]-1))
									- mindist) * 16384 / screenheight));
				}
				else
					addMover(blobs[blobtot++] = new blob(), 
							(x - mindist) * 16384 / screenwidth, 
							(y - mindist) * 16384 / screenheight);
			}
			tot -= n;
		}
		
		// Plain mode schedules the first round at once. Sums mode needs numbers[2] groups, each of
		// numbers[1] blobs.
		if (sums == null)
			wantnext = gtime;
		else {
			want = sums[curr].numbers[2];
			gotdiv = 0;
			command = new command(sums[curr]);
			list[curr] = sums[curr].numbers[1];
		}

	}
	
	/**
	 * The spread is ended before super.restart so the panel's trail drawing is switched off before
	 * the field is rebuilt.
	 */
	public void restart() {
		gamePanel.removeAllMovers();
		if (spreading)
			endspread();
		super.restart();
		if (sums == null)
			curr = -1;
		else
			curr = 0;
		setup1();
	}

	
	
	/**
	 * Runs after each frame. It lazily sets up the field, checks the lasso, runs the timed
	 * sequence driven by wantnext, and moves groups while spreading.
	 */
	public void afterDraw(long now) {
		if (blobs == null)
			setup1();

		if (poly != null) {
			// The lasso is judged only when a point was really added and the path crosses itself,
			// which closes the loop.
			if (poly.addpoint(gamePanel.mousexs,gamePanel.mouseys) && u.crosses(poly.p)) {
				int i;
				gamePanel.showSprite = true;
				int[] have = new int[0];
				for (i=0 ; i<blobtot ; i++) {
					if (blobs[i].used < 0 && poly.p.contains( (blobs[i].x + blobs[i].w/2) * screenwidth/16384, 
						(blobs[i].y + blobs[i].h/2) * screenheight/16384)) {
						have = u.addint(have, i);
					}
				}
				// An exact count of free blob centres inside the loop makes a group. A loop that
				// holds none is silently discarded; any other count is an error.
				if (have.length == list[curr]) {
					if (sums == null)
						gamescore(1);
					gather(have);
					noise.plop();
					if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(0)) {
						return;
					}
					wantnext = gtime + 1500;
					// Once the last division group is made, new lassos are blocked so the
					// remaining blobs form the remainder.
					nopoly = (sums != null && ++gotdiv == sums[curr].numbers[2]);
				}
				else if (have.length > 0) {
					error();
					noise.groan();
				}
				removeMover(poly);
				poly = null;
			}
		}
		
		if (wantnext != 0 && gtime > wantnext) {
			wantnext = 0;
			if (wantsum) {
				wantsum = false;
				fillsum = new fillsum();
				help("help_surround3");
				if (keypad.keypadname != null)
					keypad.activate(this, null);
				else {
					keypad.usekeypad pad = keypad.getNewUseKeypad(keypad.defaultpad, this);
					pad.setLocation(6,gamePanel.getLocationOnScreen().y+screenheight - pad.getHeight() - 6);
					pad.setVisible(true);
				}
				shownum = new shownum();
				wantanswer = true;
				return;
			}
			else if (sums != null) {
				// Still waiting for typed answers, or the sum line not yet shown: fall through to
				// the grouping layout below.
				if (wantanswer || wantrem || fillsum == null) {
				}
				else if (!spreading) {
					startspread();
					wantnext = gtime + 4000;
					command.s = sums[curr].display() + "         " + command.s2;
					return;
				}
				else {
					if (++curr < sums.length) {
						endspread();
						gamePanel.removeAllMovers();
						setup1();
						help("help_surround2");
						
						return;
					}
					
					exitbutton(8192);
					score(gametot1);
					fillsum = null;
					return;
				}
				
				int i;
				// Layout waits until every division group has been lassoed.
				if (gotdiv < want)
					return;
				int[] have = new int[0];
				for (i=0 ; i<blobs.length ; i++) {
					if (blobs[i].used < 0)
						have = u.addint(have, i);
				}
				// Leftover blobs are first gathered as the remainder group (used = gotdiv =
				// numbers[2]); 1 second later this runs again, finds none left, and lays out the
				// columns.
				if (have.length > 1) {
					gather(have);
					wantnext = gtime + 1000;
					return;
				}
				if (have.length == 1)
					blobs[have[0]].used = gotdiv;
				
				
				// column x positions, one per group, with the remainder group last
				int[] x = new int[sums[curr].numbers[2] + (sums[curr].rem > 0 ? 1 : 0)];
				// Columns are 1.5 blob widths apart around 32768/6. An extra gap of one blob width
				// follows column numbers[2]-6, and half a width precedes the remainder column.
				int start = 32768/6 - blobw*x.length*3/4
						- (sums[curr].numbers[2] > 5 ? blobw/4 : 0) ;
				for (i=0 ; i<x.length ; i++) {
					x[i] = start;
					start += blobw*3/2;
					if (i == sums[curr].numbers[2] - 6)
						start += blobw;
					if (i == sums[curr].numbers[2] - 1)
						start += blobw/2;
				}
				int[] xx = new int[x.length];
				// Last x seen for each group; gather left every member of a group at the same x.
				for (i=0 ; i<blobs.length ; i++) {
					xx[blobs[i].used] = blobs[i].x;
				}
				short[] order = u.getorder(xx);
				for (i=0 ; i<x.length ; i++) {
					int n = order[i];
					have = null;
					int[] yy = null;
					int j;
					for (j=0 ; j<blobs.length ; j++) {
						if (blobs[j].used == n) {
							have = u.addint(have, j);
							yy = u.addint(yy, blobs[j].y);
						}
					}
					short[] yorder = u.getorder(yy);
					for (j=0 ; j<have.length ; j++) {
						blobs[have[yorder[j]]].top = false;
						// Each group becomes a column standing up from 2*32768/6 in steps of one
						// blob height. The top flag is cleared on every member and then set on
						// have[0] alone, which draws the group's label.
						blobs[have[yorder[j]]].moveto(x[n], 2*32768/6 - (blobs[0].h * (have.length-yorder[j]-1)),
								1000);
					}
					blobs[have[0]].top = true;
					gamePanel.bringtotop(blobs[have[0]]);
				}
				wantnext = gtime + 1000;
				wantsum = true;
				return;
			}

			if (command != null) {
				removeMover(command);
				command = null;
			}
			// Plain mode: moving past the last size ends the game and starts the spread.
			if (++curr >= list.length) {
				exitbutton(8192);
				score(gametot1);
				startspread();
				 
			}
			else {
				command = new command(list[curr]);
				if (delayedflip && !completed) {
					flip();
				}
			}
		}
		// Every blob has a group by now, so used is a valid index into the per-group drifts.
		// lastspread-now is minus the elapsed time, and with a range value of 100 the drift is
		// about 0.33 virtual units per ms.
		if (spreading) {
			int[] dx = new int[list.length];
			int[] dy = new int[list.length];
			int q;
			for (q=0 ; q<list.length ; q++) {
				dx[q] = (int)(
						(lastspread-now) * (long)rrx[q].next(now) * 16384 / (50*60*100));
				dy[q] = (int)(
						(lastspread-now) * (long)rry[q].next(now) * 16384 / (50*60*100));
			}
			for (q=0 ; q<blobs.length ; q++) {
				// x stays within 1/24 of the virtual width beyond each edge; y is not limited.
				blobs[q].x = blobs[q].tox = 
					Math.max(-32768/24, Math.min(16384+32768/24, blobs[q].tox += dx[blobs[q].used]));
				blobs[q].y = blobs[q].toy += dy[blobs[q].used];
			}
			lastspread = now;
		}
	}
	
	boolean wantanswer;
	boolean wantrem;
	
	/**
	 * Switches the panel to trail drawing and gives each group its own random x and y drift range,
	 * so a group's blobs move together.
	 */
	void startspread()  {
		gamePanel.clearWholeScreen = false;
		gamePanel.makingtrails = true;
		gamePanel.copyall = true;
		int i;
		rrx = new randrange_base[list.length];
		rry = new randrange_base[list.length];
		for (i=0 ; i<list.length ; i++) {
			rrx[i] = new randrange_base(-100, 100, 100);
			rry[i] = new randrange_base(-110, 100, 100);
		}
		spreading = true;
		lastspread = gtime;
		for (i=0 ; i<blobs.length ; i++) {
			blobs[i].keepMoving = true;
			blobs[i].dontclear = true;
		}
	}
	
	void endspread() {
		gamePanel.clearWholeScreen = true;
		gamePanel.makingtrails = false;
		gamePanel.copyall = true;
		rrx = null;
		rry = null;
		spreading = false;
	}

	/**
	 * Sum line with its missing parts shown as '?'. It starts where command drew its text (savex)
	 * and slides to the centre; it reads the outer font m, which command's first paint sets.
	 */
	class fillsum extends mover {
		String s;
		
		fillsum() {
			s = sums[curr].displaymissing();
			w = m.stringWidth(s) * 16384 / screenwidth;
			h = command.h;
			addMover(this, command.savex * 16384 / screenwidth, command.y);
			moveto(32768/6 - w/2, 12288, 1000);
		}
		
		/**
		 * Replaces the '?' with the final digit. Any earlier digits were already inserted by
		 * addanswer, so passing only the last digit completes the number.
		 */
		void setanswer(int n) {
			int x;
			if ((x = s.indexOf('?')) >= 0)
				s = s.substring(0,x) + String.valueOf(n) + s.substring(x+1);
		}
		
		/**
		 * Inserts a digit but keeps the '?' for more digits, e.g. "?" becomes "1?" after the first
		 * digit of 12.
		 */
		void addanswer(int n) {
			int x;
			if ((x = s.indexOf('?')) >= 0)
				s = s.substring(0,x) + String.valueOf(n) + '?' + s.substring(x+1);
		}
		
		public void paint(java.awt.Graphics g, int x, int y, int w, int h) {
			g.setFont(f);
			g.setColor(white());
			g.drawString(s, x + w/2 - m.stringWidth(s)/2, 
						y + h/2 + m.getAscent()/2);

		}
	}
	
	
	/**
	 * Groups the given blobs into a vertical stack near their average position, keeping their
	 * top-to-bottom order, and pushes aside free blobs in the way.
	 */
	void gather(int[] have) {
		int i;
		int x = 0;
		int y = 0;
		int n = have.length;
		// Blob height in virtual vertical units, matching the blob constructor's aspect scaling.
		int blobdy = blobw * screenwidth / screenheight;
		for (i=0 ; i<n ; i++) {
			// Group id is set before moveout runs, so the gathered blobs count as used and are
			// never pushed.
			blobs[have[i]].used = (sums == null? curr : gotdiv);
			x += blobs[have[i]].x;
			y += blobs[have[i]].y;
		}
		x /= n;
		x = Math.max(blobw, Math.min(16384-blobw*2, x));
		y /= n;
		// Raised by half the stack so it centres on the average, then clamped so all n blobs fit
		// on screen.
		y = Math.max(blobdy, Math.min(16384-blobdy*(n+1), y-blobw*n/2));
		int[] yy = new int[n];
		for (i=0 ; i<n ; i++) {
			yy[i] = blobs[have[i]].y;
		}
		short[] order = u.getorder(yy);
		for (i=0 ; i<n ; i++) {
			blobs[have[order[i]]].moveto(x, y + i*blobdy, 1000);
			// Sorted by current y, so order[0] is the top blob, which gets the label.
			moveout(have[order[i]], blobs[have[order[i]]].x < 16384);
		}
		blobs[have[order[0]]].top = true;
		gamePanel.bringtotop(blobs[have[order[0]]]);
	}
	
	/**
	 * Pushes every free blob whose target lies within 1.5 blob widths and one blob height of blob
	 * b's target to the right by 1.5 widths, then repeats from each pushed blob.
	 */
	void moveout(int b, boolean left) {
		int x = blobs[b].tox;
		int y = blobs[b].toy;
		int blobdy = blobw * screenwidth / screenheight;
		for (int i=0 ; i<blobs.length ; i++) {
			if (i != b && blobs[i].used < 0 
					&& Math.abs(blobs[i].tox - x) < blobw*3/2 && Math.abs(blobs[i].toy - y) < blobdy) {
				blobs[i].moveto(x + blobw*3/2, blobs[i].y, 1000);
				moveout(i, left);
			}
		}
		
	}

	/**
	 * Invisible mover that takes the panel's key focus while the quotient and remainder are typed.
	 */
	public class shownum extends mover {
		Font f;
		FontMetrics m;
		
		shownum() {
			w = 32768/20;
			h = 2*32768/20;
			addMover(this,16384 - w, 8192);
			gamePanel.moverwantskey = this;
		}

		public void paint(java.awt.Graphics g, int x, int y, int w, int h) {
		}
		
		/**
		 * A two-digit answer is accepted digit by digit: for 12, typing 1 gives val 1, which
		 * equals 12/10, so it is kept; typing 2 gives 12 and completes it. For an answer under 10,
		 * answer/10 is 0, so a typed 0 is kept as a leading digit.
		 */
		public void keyhit(KeyEvent e) {
			char ch = e.getKeyChar();
			if ("0123456789".indexOf(ch) < 0)
				return;
			val = val*10 + (ch - '0');
			if (wantanswer) {
				if (val == sums[curr].numbers[2]) {
					fillsum.setanswer(ch-'0');
					wantanswer = false;
					gamescore(1);
					noise.plop();
					if (sums[curr].rem > 0) {
						val = 0;
						wantrem = true;
					}
					else {
						keypad.deactivate(currwindow);
						removeMover(shownum);
						wantnext = gtime + 1500;
					}
				}
				else if (val != sums[curr].numbers[2]/10) {
					noise.groan();
					error();
					val /= 10;
				}
				else {
					fillsum.addanswer(ch-'0');
				}
			}
			else if (wantrem) {
				if (val == sums[curr].rem) {
					 fillsum.setanswer(ch-'0');
					 wantrem = false;
					 gamescore(1);
					noise.plop();
					keypad.deactivate(currwindow);
					removeMover(shownum);
					wantnext = gtime + 1500;
				}
				else if (val != sums[curr].rem/10) {
					noise.groan();
					error();
					val /= 10;
				}
				else {
					 fillsum.addanswer(ch-'0');
				}
			}
		}
	}

	boolean wantsum;
	fillsum fillsum;
	
	
	
	int gotdiv;
	int want;
	
	/**
	 * One counter, drawn as a circle with its outline.
	 */
	class blob extends mover {
		Color col = u.brightcolor();
		Color dark = col.darker();
		/**
		 * Group index the blob belongs to, or -1 while it is free to be lassoed.
		 */
		int used = -1;
		int val;
		String s;
		boolean top;
		
		blob() {
			w = blobw;
			// Height scaled by the screen aspect so the blob is round in pixels.
			h = w * screenwidth/screenheight;
		}
		
		public void paint(java.awt.Graphics g, int x, int y, int w, int h) {
			// Draws a square of side h, shifting x so the circle stays centred.
			if (w != h)
				x -= (h-w)/2;
			w = h;
			g.setColor(col);
			g.fillOval(x,y,w,h);
			g.setColor(dark);
			g.drawOval(x,y,w,h);
			// Only the top blob of a group draws the group's size once it has stopped. In sums
			// mode the group with index numbers[2] is the remainder.
			if (used >= 0 && top && !ismoving()) {
				if (s == null) {
					if (sums == null)
						s = String.valueOf(val = list[used]);
					else {
						s = String.valueOf(val = (used == sums[curr].numbers[2] 
									?sums[curr].rem
									 : sums[curr].numbers[1]));
					}
				}
				if (fb == null) {
						// Sized once from the first label and shared by every blob.
						fb = sizeFont(new String[] {s}, w, h*4/3);
						mb = getFontMetrics(fb);
				}
				g.setFont(fb);
				g.setColor(Color.black);
				int dy = h/4;
				// Centres the number on the whole column of val blobs; for val over 1, arrows run
				// from the column's top and bottom towards the number.
				g.drawString(s, x + w/2 - mb.stringWidth(s)/2, 
							y + this.h * val * screenheight/16384 / 2
						   + mb.getAscent()/2);
				if (val > 1) {
					g.drawLine(x + w/2, y, x + w/2, y + w * val / 2 - mb.getHeight()/2);
					g.fillPolygon(new int[] {x + w/2, x+w/2+dy, x+w/2-dy}, new int[] {y, y+dy*2, y+dy*2}, 3);
					int y2 = y + this.h * val * screenheight/16384;
					g.drawLine(x + w/2, y2, x + w/2, y + w * val / 2 + mb.getHeight()/2);
					g.fillPolygon(new int[] {x + w/2, x+w/2+dy, x+w/2-dy}, new int[] {y2, y2-dy*2, y2-dy*2}, 3);
				}
			}
		}
		
	}
	
	/**
	 * Top instruction line: a size to find in plain mode, or a sum with a missing part plus the
	 * divide-into text in sums mode.
	 */
	class command extends mover {
		String s;
		String s2;
		int savex;
		
		command(int n) {
			s = u.edit(rgame.getParm("find"), String.valueOf(n));
			w = 32768/6;
			h = 1024;
			addMover(this, 0, 0);
			// The full sentence is spoken only the first time; after that only a number that
			// differs from the previous one is spoken.
			if (first) {
				spokenWord.findandsay(s);
				first = false;
			}
			else if (n != lastval) {
				spokenWord.findandsay(n);
			}
			lastval = n;
			sayit = s;
		}
		command(onesum sum) {
			sum.setmissing(4);
			s = sum.displaymissing();
			s2 = u.edit(rgame.getParm("divinto"), sum.numbers[0], sum.numbers[1]);
			s += "         " + s2;
			w = 32768/2;
			h = 1024;
			addMover(this, 0, 0);
			spokenWord.findandsay(s2);
			
			sayit = s;
		}
		
		public void paint(java.awt.Graphics g, int x, int y, int w, int h) {
			// Font sized to the first string painted and kept for later commands and for fillsum.
			if (f == null) {
				f = sizeFont(new String[] {s}, w, h);
				m = getFontMetrics(f);
			}
			g.setFont(f);
			g.setColor(white());
			// savex records the text's left pixel edge for fillsum's starting point.
			g.drawString(s, savex=  x + w/2 - m.stringWidth(s)/2,
							y + h/2 + m.getAscent()/2);

		}
	}
	
	boolean nopoly;
	
	/**
	 * Lasso path in pixel coordinates, following the mouse while the button is held.
	 */
	class poly extends mover {
		Polygon p = new Polygon();
		
		poly(int x, int y) {
			p.addPoint(x,y);
			w =  32768/2;
			h = 32768/2;
			addMover(this,0,0);
		}
		
		/**
		 * If any segment is longer than an eighth of the screen width, the path restarts at the
		 * mouse, so a new press far from the old stroke starts a new lasso.
		 */
		void checkgap() {
			int i;
			int mindist = screenwidth/8 * screenwidth/8;
			int dx;
			int dy;
			for (i=0 ; i<p.npoints-1 ; i++) {
				dx = p.xpoints[i] - p.xpoints[i+1];
				dy = p.ypoints[i] - p.ypoints[i+1];
				if (dx*dx + dy*dy > mindist) {
					 p.npoints = 1;
					 p.xpoints[0] = gamePanel.mousexs;
					 p.ypoints[0] = gamePanel.mouseys;
				}
			}
		}
		
		/**
		 * A last segment longer than an eighth of the screen width is left out of the drawing.
		 */
		boolean lastgap() {
			if (p.npoints < 2)
				return false;
			int i = p.npoints-1;
			int mindist = screenwidth/8 * screenwidth/8;
			int dx = p.xpoints[i] - p.xpoints[i-1];
			int dy = p.ypoints[i] - p.ypoints[i-1];
			return dx*dx + dy*dy > mindist;
		}
		
		int inblob = -1;
		
		/**
		 * Returns true only when the path changed. Passing through a free blob adds an arc around
		 * its centre at 2 pixels past its radius, so the lasso bends round the blob instead of
		 * cutting it.
		 */
		boolean addpoint(int x,int y) {
			int i = p.npoints-1;
			if (x == p.xpoints[i] && y == p.ypoints[i])
				return false;
			i = blobw * screenwidth / 16384 / 2 + 1;
			int r2 = i*i;
			int dx;
			int dy;
			int dist;
			int xx;
			int yy;
			for (i=0 ; i<blobs.length ; i++) {
				if (blobs[i].used >= 0 )
					continue;
				xx = (blobs[i].x + blobs[i].w/2)*screenwidth/16384;
				dx = x - xx;
				yy = (blobs[i].y + blobs[i].h/2) * screenheight/16384;
				dy = y - yy;
				dist = dx*dx + dy*dy;
				if (dist < r2) {
					inblob = i;
					// Inside half the blob's radius no point is added.
					if (dist < r2/4)
						return false;
					double rad1 = Math.atan2(dy, dx);
					double rad2 = Math.atan2(p.ypoints[p.npoints-1]-yy,p.xpoints[p.npoints-1]-xx);
					int mindx = blobw*screenwidth/16384/2 + 1;
					int mindy = 1+mindx;
					sharkpoly.addarc(p,xx,yy, mindy, mindy,rad2,rad1);
					return true;
				}
			}
			// The pointer has just left the blob it was in, so one more arc closes the bend before
			// the point is added.
			if (inblob >= 0) {
				i = inblob;
				xx = (blobs[i].x + blobs[i].w/2)*screenwidth/16384;
				dx = x - xx;
				yy = (blobs[i].y + blobs[i].h/2) * screenheight/16384;
				dy = y - yy;
				double rad1 = Math.atan2(dy, dx);
				double rad2 = Math.atan2(p.ypoints[p.npoints-1]-yy,p.xpoints[p.npoints-1]-xx);
				int mindx = blobw*screenwidth/16384/2 + 1;
				int mindy = 1+mindx;
				sharkpoly.addarc(p,xx,yy, mindy, mindy,rad2,rad1);
				inblob = -1;
			}
			
			p.addPoint(x,y);
			return true;
		}
		
		public void paint(java.awt.Graphics g, int x, int y, int w, int h) {
			g.setColor(Color.white);
			g.drawPolyline(p.xpoints, p.ypoints, (lastgap() ? p.npoints-1 : p.npoints));

		}
	}

	/**
	 * Clicks inside the command's width and height are ignored.
	 */
	public boolean click(int x, int y) {
		if (completed)
			return false;
		if (x < command.w && y < command.h)
			return false;
		
		if (poly != null)
			poly.checkgap();
		// A new lasso needs an active round with a size above 0, no spread running, and no
		// division block; the sprite is hidden until a loop is judged.
		if (poly == null && !spreading && curr >= 0 && list[curr] > 0 && !nopoly) {
			poly = new poly(gamePanel.mousexs, gamePanel.mouseys);
			gamePanel.showSprite = false;
		}
		return true;
	}
	
	
}
