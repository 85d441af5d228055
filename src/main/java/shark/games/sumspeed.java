/*
 * Runs a timed arithmetic game in which each correctly answered missing-value sum boosts a ball
 * rolling along a looping chute, and the ball's energy at the chute's end decides which catcher
 * slot it lands in and what it scores. The outer class holds the sum sequence and the index of the
 * current question, plus game-time deadlines that afterDraw uses to build, scroll and replace
 * things. The grid receives clicks, checks the answer and sets flags on the ball; the ball reads
 * those flags each frame, walks the chute polygon and hands off to the catcher at the end. Four
 * balls are played before the final score and exit button appear.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import shark.mover;
import shark.noise;
import shark.onesum;
import shark.rod;
import shark.sharkGame;
import shark.sharkImage;
import shark.u;

public class sumspeed extends sharkGame {
	
	/**
	 * The question sequence, padded to at least 100 entries; rows past its end reuse it through
	 * curr % sums.length.
	 */
	onesum sums[];
	/**
	 * One row mover per position in the sequence, indexed the same way as curr; it grows by 100
	 * whenever the current row gets close to its end.
	 */
	sum sumlist[];
	int selected;
	
	Font f;
	FontMetrics m;
	
	shute shute;
	ball ball;
	array array;
	catcher catcher;
	
	static final double g=0.1; // gravity

	int curr;
	/**
	 * Deadlines in game time: zero means nothing is pending, otherwise afterDraw acts once gtime
	 * passes the value.
	 */
	int hadballs;
	long nextsum,wantball;

	static final int summove = 500;
	static final int ballw = 409;
	static final int balltot = 4;

	/**
	 * Easy sets (largest number 10 or less) get a smaller boost per correct answer in
	 * ball.changeImage.
	 */
	boolean easy = rgame.currsum.maxnum()<=10;
	
	public sumspeed() {
		super();
		errors = gamescore1 = true;
		
		shark.runningGame.nozeros = true; // an answer 0 is not on the square
		sums = sums = rgame.currsum.shuffled(100);
		// With fewer than 100 distinct sums, the sequence is filled by repeating shuffled index
		// orders, for example 8 sums give 12 full passes plus 4 entries.
		if (sums.length < 100) {
			onesum s2[] = new onesum[100];
			int selected2[] = u.shuffle(u.select(sums.length,sums.length));
			for (int i=0;i<100;i++) {
				// At the start of each pass a new order is drawn, and drawn again while its first
				// index equals the last index of the previous order, so the same sum never appears
				// twice in a row across a pass boundary.
				if (i % sums.length == 0) {
					int last = selected2[selected2.length-1];
					do {
						selected2 = u.shuffle(u.select(sums.length,sums.length));
					} while (last == selected2[0]);
				}
				s2[i] = sums[selected2[i % sums.length]];
			}
			sums = s2;
		}
		
		gamePanel.clearWholeScreen = true;
		buildTopPanel();
		
	}

	public void afterDraw(long time) {
		if (completed) return;
		
		int i;
		
		// Movers are built lazily on the first frame, in dependency order: the chute's width uses
		// array.w, the catcher and ball read the chute polygon, and the rows are placed relative
		// to array.y.
		if (shute == null) {
			array = new array();
			shute = new shute();
			catcher = new catcher();
			ball = new ball();
			curr = 0;
			sumlist = new sum[sums.length];
			for (i=0;i<sums.length;i++) sumlist[i] = new sum(i);
		}
		
		if (wantball != 0 && gtime > wantball) {
			wantball = 0;
			// hadballs counts finished balls, and the first ball is created with it at 0, so the
			// game ends when the fourth ball finishes (4 is not < balltot).
			if (++hadballs < balltot) {
				ball = new ball();
				array.visible = true;
				if (!completed) flip();
			} else {
				score(gametot1);
				exitbutton(4096,8192);
				for (i=0;i<sumlist.length;i++) {
					sumlist[i].kill = true;
					array.kill = true;
				}
				return;
			}
		}
		
		if (nextsum > 0 && gtime > nextsum) {
			
			nextsum = 0;
			
			int needed = 0;
			// Rows are 1024 high, so 16 rows fill the screen height; the new rows take their text
			// from sums[i % sums.length].
			if (curr + 16384/1024 >= sumlist.length) { // a screen of rows must stay after curr, so make more
				sum s2[] = new sum[sumlist.length + 100];
				System.arraycopy(sumlist,0,s2,0,sumlist.length);
				for (i=sumlist.length;i<s2.length;i++) s2[i] = new sum(i, i % sums.length);
				sumlist = s2;
			}
			// Every answered row still on screen is removed, and the remaining rows drop by one
			// row height for each removed row, which is usually a single row.
			for (i=0;i<curr;i++) if (gamePanel.isMover(sumlist[i])) {
				sumlist[i].kill = true;
				needed++;
			}
			int last = curr;
			while (last < sumlist.length && gamePanel.isMover(sumlist[last])) {
				sumlist[last].moveto(sumlist[last].x,sumlist[last].y + sumlist[last].h * needed,summove);
				last++;
			}
			// ay is the target y of the lowest-indexed row that was not moved because it is not
			// yet on screen, that is, the top edge of the moved block once it lands.
			int ay = sumlist[last-1].toy;

			// bring one new sum in at the top
			if (needed > 0 && last < sumlist.length) {
				// The next off-screen row starts at the top and slides down to sit just above the
				// block, keeping the column filled.
				addMover(sumlist[last],16384 - sumlist[last].w,0);
				sumlist[last].moveto(sumlist[last].x,ay - sumlist[last].h,summove);
			}
		}

	}

	/**
	 * Bin at the upper right, past the chute's exit, split into score slots; a ball's total energy
	 * on arrival picks its slot, and caught balls stack inside it.
	 */
	class catcher extends mover {
		
		int catchers; // number of catcher slots
		int balls[]; // how many balls in each catcher
		int leftslot; // where left side of far left slot is
		
		Font f;
		FontMetrics m;
		int lastw;
		
		/**
		 * minenergy is the energy for a ball that only just reaches the exit; anything from 2.5
		 * times that upward falls in the top slot.
		 */
		double minenergy = (shute.h - shute.p.ypoints[shute.p.npoints-1]) * 2 * g; // assuming straight vertical drop
		double maxenergy = minenergy*5.0/2;
		String[] scores = new String[]{"0","1","2","3","4","5"};
		
		catcher() {
			w = shute.w - shute.p.xpoints[shute.p.npoints-1];
			leftslot = w/6;
			h = shute.h/2;
			// The slots take 5/6 of the width, each at least ballw+51 wide, with at most 6 slots
			// to match the six score labels.
			catchers = w*5/6/(ballw+51);
			catchers = Math.min(6,catchers);
			balls = new int[catchers];
			addMover(this,shute.w - w,shute.y);
		}
		
		void catchball() {
			// Energy is mapped linearly onto the slots and clamped; with 6 slots, te halfway
			// between min and max gives int(6*0.5) = slot 3.
			int index = Math.max(0,Math.min(catchers-1,(int)(catchers * (ball.te - minenergy) / (maxenergy - minenergy)) ));
			balls[index]++;
			int unit = w*screenwidth/16384*5/6/catchers;
			// The slot centre is worked out in pixels, as in paint, and then converted back to
			// 16384ths so the ball lines up with the drawn divider lines.
			ball.x = ball.tox = x + leftslot + ((unit * index + unit/2)*16384/screenwidth) - ballw/2;
			ball.moveto(ball.x, y+h-balls[index]*ball.h - ball.h,1000);
			// Slot 0 scores nothing, and slot n scores n.
			if (index > 0) gamescore(index);
			 
		}
		
		public void paint(Graphics g,int x,int y,int w,int h) {
			int fw = ballw*screenwidth/16384;
			if (lastw != w) {
				lastw = w;
				f = sizeFont(new String[]{"4"},fw,fw);
				m = getFontMetrics(f);
			}
			
			// The top bar's upper edge sits just above the chute's exit height, so the exit opens
			// into the bin.
			int theight = shute.p.ypoints[shute.p.npoints-1]*screenheight/16384-fw*3/5;
			int bhite = y + h - fw;
			int bhitto = theight + fw*6/5;
			
			g.setColor(Color.black);
			int unit = w*5/6/catchers;
			x = x + leftslot*screenwidth/16384;
			g.fillRect(x-leftslot*screenwidth/16384,theight,leftslot*screenwidth/16384 + unit * catchers+1,bhitto-theight+1);
			g.drawRect(x,bhitto,unit * catchers,y+h-bhitto+1);
			g.drawLine(x,bhite,x+unit*catchers,bhite);
			x = x + unit;
			g.setFont(f);
			g.drawString(scores[0],x-unit/2-m.stringWidth(scores[0])/2,y+h-2);
			for (int i=1;i<catchers;i++) {
				g.drawLine(x,bhitto,x,y+h);
				g.drawString(scores[i],x+unit/2 - m.stringWidth(scores[i])/2,y+h-2);
				x += unit;
			}

		}
		
	};
	
	/**
	 * 10 by 10 answer grid holding the numbers 1 to 100 in the bottom-right corner; it is hidden
	 * between balls so answers can't be given while no ball is on the chute.
	 */
	class array extends mover {
		
		Font f;
		FontMetrics m;
		int lastw;
		boolean visible = true;
		
		Color col1 = rod.rodcolor[1];
		Color col2 = rod.rodcolor[1].darker();
		
		array() {
			super();
			w = 4096;
			h = 5461;
			keepMoving = true;
			addMover(this,16384-w,16384-h);
		}
		
		public void mouseClicked(int sx,int sy) {
			if (!visible) return;
			// The cell is computed from the live mouse position as 1 + 10*row + col, each clamped
			// to 0..9; for example, row 2, col 4 gives 25.
			selected = 1+10*Math.max(0,Math.min(9,(gamePanel.mousey-y)/(h/10))) + Math.max(0,Math.min(9,(gamePanel.mousex-x)/(w/10)));
			// A correct answer marks the row done (drawn red), boosts the ball and advances curr,
			// and the row scroll happens 500 ms later in afterDraw.
			if (sums[curr % sums.length].missingval().equals(String.valueOf(selected))) {
				sumlist[curr].s = sums[curr % sums.length].display();
				sumlist[curr].done = true;
				sumlist[curr].ended = false;
				ball.boost = true;
				curr++;
				nextsum = gtime + 500;
			} else {
				noise.groan();
				ball.error = true;
				error(sums[curr % sums.length].displaymissing());
			}
		}
		
		public void paint(Graphics g,int x,int y,int w,int h) {
			if (!visible) return;
			int unit = 10;
			if (lastw != w) {
				f = sizeFont(new String[]{"44","99"},w/12,h/12*2);
				m = getFontMetrics(f);
				lastw = w;
			}
			g.setFont(f);
			
			// The hovered cell is highlighted, and selected is overwritten each paint, so it is
			// only meaningful during a click.
			if (mouseOver)
				selected = 1+10*Math.max(0,Math.min(9,(gamePanel.mousey-y)/(h/10))) + Math.max(0,Math.min(9,(gamePanel.mousex-x)/(w/10)));
			else selected = -1;
			
			
			// Diagonal quadrants share a colour, splitting the grid into 5 by 5 blocks to help
			// locate numbers.
			g.setColor(col1);
			g.fillRect(x,y,w/10*5,h/10*5);
			g.fillRect(x+w/10*5,y+h/10*5,w-w/10*5,h-h/10*5);
			g.setColor(col2);
			g.fillRect(x+w/10*5,y,w-w/10*5,h/10*5);
			g.fillRect(x,y+h/10*5,w/10*5,h-h/10*5);
			g.setColor(Color.gray);
			g.drawRect(x,y,w,h);
			for (int i=1;i<unit;i++) {
				g.drawLine(x, y + h/unit * i, x + w, y + h /unit * i);
				g.drawLine(x + w/unit *i , y , x + w/unit *i , y + h);
			}
			for (int i=0;i<unit*unit;i++) {
				if (selected == 1+i) {
					g.setColor(Color.black);
					g.fillRect(x + (w/unit) * (i % unit), y + (h/unit) * (i/unit), w/unit,h/unit);
					g.setColor(Color.white);
					
				} else g.setColor(Color.black);
				String s = String.valueOf(i+1);
				g.drawString(s,x + (w/unit) * (i % unit) + (w/unit)/2 - m.stringWidth(s)/2, y + (h/unit) * (i / unit) + (h/unit)/2 + m.getAscent()/2);
			}
		}
	}
	
	class shute extends mover {
		int loopw[];
		Polygon p; // path of shute, in 16384ths
		Polygon drawpoly;
		int lastw;
		
		shute() {
			// The chute fills the width left of the grid, less room for two balls.
			w = 16384 - array.w - ballw*2;
			h = 16384;
			getloops();
			addMover(this,0,0);
		}
		
		/**
		 * Converts the 16384ths path to pixels and drops consecutive points that round to the same
		 * pixel before thickening it for drawing.
		 */
		public void getpoly(int x,int y,int w,int h) {
			int lastx = -1,lasty = -1;
			Polygon unscaled = new Polygon();
			for (int i=0;i<p.npoints;i++) {
				int x2 = x + p.xpoints[i] * screenwidth/16384;
				int y2 = y + p.ypoints[i] * screenheight/16384;
				if (x2 != lastx || y2 != lasty) {
					unscaled.addPoint(x2,y2);
					lastx = x2;
					lasty = y2;
				}
			}
			drawpoly = sharkImage.thickpolyline(unscaled,3);
		}
		
		/**
		 * Builds the track the ball follows: a lower run leftward at 31/32 height with loops, a
		 * U-turn on the left, then an upper run rightward at 1/32 height with loops, ending where
		 * the catcher begins.
		 */
		void getloops() {
			int t1[] = new int[0];
			int t2[] = new int[0];
			int n1 = 10;
			int n2 = 15;
			int maxloops = 9;
			int next;
			// Splits the budget of 15 (lower) and 10 (upper) into random loop sizes, each capped
			// at maxloops; a loop's width and height scale with its size.
			while (n2 >= 1) {
				next = 1 + u.biashighrand(Math.min(maxloops,n2));
				t2 = u.addint(t2,next);
				n2 -= next;
			}
			while (n1 >= 1) {
				next = 1 + u.biashighrand(Math.min(maxloops,n1));
				t1 = u.addint(t1,next);
				n1-= next;
			}
			u.shuffle(t1);
			u.shuffle(t2);
			
			int bbase = h*31/32;
			int tloopw = w/20;
			int xend = w-tloopw;

			p = new Polygon();
			p.addPoint(w,bbase);
			int steps = 100;
			// Short flat stretch of 100 points at the right end, where the ball starts at point 0.
			for (int i=0;i<steps;i++) p.addPoint(w - tloopw/steps * i ,bbase);
			for (int i=0;i<t2.length;i++) {
				int hite = h/2/(maxloops+1) * t2[i];
				int loopw2 = tloopw * t2[i];
				u.drawseg(p,xend,bbase-hite/2,loopw2*7/8,hite/2,Math.PI*1/2,Math.PI*2/2);
				u.drawseg(p,xend-loopw2/2,bbase-hite/2,loopw2*3/8,hite/2,Math.PI*2/2,Math.PI*4/2);
				u.drawseg(p,xend-loopw2,bbase-hite/2,loopw2*7/8,hite/2,0,Math.PI*1/2);
				xend -= loopw2;
			}

			// don't make loops, just u-turn
			u.drawseg(p,xend,y + h/2,xend - tloopw/2,h*15/32,Math.PI*1/2,Math.PI*2/2);
			// bbase now refers to the upper run for the loops below.
			bbase = h/32;
			u.drawseg(p,xend,y + h/2,xend - tloopw/2,h*15/32,Math.PI*2/2,Math.PI*3/2);

			for (int i=0;i<t1.length;i++) {
				int hite = h/2/(maxloops+1) * t1[i];
				int loopw2 = tloopw * t1[i];
				u.drawseg(p,xend,bbase+hite/2,loopw2*7/8,hite/2,Math.PI*-1/2,Math.PI * 0);
				u.drawseg(p,xend+loopw2/2,bbase+hite/2,loopw2*3/8,hite/2,Math.PI*0/2,Math.PI*2/2);
				u.drawseg(p,xend+loopw2,bbase+hite/2,loopw2*7/8,hite/2,Math.PI*2/2,Math.PI*3/2);
				xend += loopw2;
			}
			
		}
		
		public void paint(Graphics g,int x,int y,int w,int h) {
			if (lastw != w) {
				getpoly(x,y,w,h);
				lastw = w;
			}
			g.setColor(Color.black);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.fillPolygon(drawpoly);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			
		}

	}
	
	
	/**
	 * Rolling ball that moves from one vertex of the chute polygon to the next; speed comes from
	 * energy conservation, with potential 0.2 per unit of height above the bottom.
	 */
	class ball extends mover {
		
		int pos; // where we are on the shute poly list
		double v=0; // velocity along shute
		double te; // total energy
		double startte; // total energy to start
		int lasty;
		long lasttime = gtime;
		Color col; // should not be brown or gray
	
		boolean boost,error; // boost adds energy, error takes some away
		
		boolean done;

		ball() {
			w = ballw;
			// The height is scaled by the screen aspect ratio so the ball looks round.
			h = w*screenwidth/screenheight;
			col = u.brightcolor();
			addMover(this,shute.p.xpoints[shute.p.npoints-1]-w,shute.p.ypoints[shute.p.npoints-1] - h/2);
			keepMoving = true;
		}
		
		public void changeImage(long gtime) {
			if (done) return;
			if (boost) {
				boost = false;
				if (te == 0) {
					// The first boost sets te to the potential at the current height, so before
					// any boost the ball sits still with zero speed.
					startte = te = 0.2 * (shute.h - y);
				}
				if (v < 0) v = -v;

				int num = 40 + u.rand(10);
				if (easy) num = num * 7/8; // slightly less add if using easy sums
				// Kinetic energy added is num^2/2, so num is the speed gained from rest; for
				// example num 45 adds 1012.
				te += num*num/2;
			}
			if (error) {
				error = false;

				// An error removes 200 energy but never drops te below the potential at the
				// current height, so the ball can stop but not sink.
				te = Math.max(0.2 * (shute.h - y),te-200);
			}
			
			// Distance along the path in 16384ths is v/10 per millisecond elapsed.
			double distance = v / 10.0 * (gtime - lasttime);

			lasttime = gtime;

			int newpos;

			// Whole segments are consumed while they are shorter than the remaining distance; the
			// leftover is not carried over, so the ball always sits on a vertex.
			if (distance > 0) {
				newpos = pos + 1;
				while (newpos < shute.p.npoints) {
					int w = shute.p.xpoints[newpos] - shute.p.xpoints[newpos-1];
					int l = shute.p.ypoints[newpos] - shute.p.ypoints[newpos-1];
					double pt= Math.sqrt(w*w+l*l);
					if (pt < distance) {
						distance -= pt;
						newpos ++;
					} else break;
				}
				
				

			} else if (distance < 0) {
				double d2 = -distance;
				newpos = pos - 1;
				while (newpos >= 0) {
					int w = shute.p.xpoints[newpos] - shute.p.xpoints[newpos+1];
					int l = shute.p.ypoints[newpos] - shute.p.ypoints[newpos+1];
					double pt= Math.sqrt(w*w+l*l);
					if (pt < d2) {
						d2 -= pt;
						newpos--;
					} else break;
				}
			} else newpos = pos;

			pos = newpos;
			
			// Running back past the start bounces the ball forward.
			if (pos < 0) {
				pos = 0;
				if (v < 0) v = -v;
			}
			// Passing the last vertex hands the ball to the catcher, and the next ball is due 1000
			// ms later.
			if (pos >= shute.p.npoints) {
				x = tox = shute.p.xpoints[shute.p.npoints-1] + shute.x - w/2;
				y = toy = shute.p.ypoints[shute.p.npoints-1] + shute.y - h/2;
				catcher.catchball();
				ball.done = true;
				wantball = sumspeed.this.gtime+1000;
				array.visible = false;
			} else {				
				x = tox = shute.p.xpoints[pos] + shute.x - w/2;
				y = toy = shute.p.ypoints[pos] + shute.y - h/2;

				if (te != 0) {
					// Speed is sqrt(2*(te - potential)); direction keeps the sign of v, and zero
					// speed picks a direction from the slope.
					double v2 = Math.sqrt(Math.max(0,2.0 * te - 0.4*(shute.h - y)));
					if (v2 == 0) {
						// stopped: roll back if the previous point is lower, else forward
						if (pos > 0 && shute.p.ypoints[pos-1] > shute.p.ypoints[pos]) v = -1;
						else v = 1;
					} else if (v>0) v = v2;
					else v = -v2;
				}
				
			}
				
			
		}
		
		public void paint(Graphics g,int x,int y,int w,int h) {
			g.setColor(col);
			g.fillOval(x,y,w,h);
		}
	}
	
	/**
	 * One question row in the column above the grid; pos is its place in the sequence, and it is
	 * compared with curr to draw the pointer.
	 */
	class sum extends mover {
		int pos;
		String s;
		boolean done;
		
		sum(int p) {
			this(p, p);
		}

		sum(int p, int k) {
			pos = p;
			s = sums[k].displaymissing();
			w = array.w; 
			h = 1024;
			// Rows stack upward from the grid; with array.y at 10923 only rows 0 to 9 fit on
			// screen, and later rows are added by afterDraw.
			y = array.y - (pos+1)*h;
			if (y >= 0) addMover(this,16384-w,y);
		}
		
		public void paint(Graphics g,int x,int y,int w,int h) {
			// The font is sized once against every sum's text and stored in the outer fields, so
			// all rows share it.
			if (f == null) {
				String s[] = new String[sums.length];
				for (int i=0;i<sums.length;i++) s[i] = sums[i].displaymissing();
				
				f = sizeFont(s,w*3/4,h*s.length);
				m = getFontMetrics(f);
			}
			
			g.setColor(done ? Color.red : Color.black);

			g.setFont(f);

			int right = x + w;
			g.drawString(s, right - m.stringWidth(s), y+h/2+m.getAscent()/2);

			if (curr == pos) {
				// draw a pointer wand up to the current sum
				int wand = h/4;
				int mid = wand/4;
				y = y + h/2 + 2; 
				g.fillPolygon(new int[]{x,right-wand*2,right-wand*2,right,right-wand*2,right-wand*2,x},
						new int[]{y-mid,y-mid,y-wand,y,y+wand,y+mid,y+mid},7);
			}

		}
	}
}
