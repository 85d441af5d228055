/*
 * A timed game that shows a column of numbers or fractions, or rows of sums, hides some cells and
 * gives the student a copy of each missing value that follows the mouse until it is clicked into
 * the matching gap. afterDraw drives the cycle: on the first pass it adds the timer and score bar
 * and fixes the end time. When every gap is filled it slides the old set away, then calls setup
 * and picks the cells to hide. Whenever nothing is being dragged, it attaches a copy of a hidden
 * value to the pointer. disp.mouseClicked scores the drop and lowers gaps, and stillgoing ends the
 * game once gtime passes endtime.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.noise;
import shark.onesum;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.student;
import shark.u;
import shark.wordlist;

/**
	A timed game in which some numbers or digits are hidden.
	The missing one follows the mouse until it is clicked into its gap.
*/
public class fitinfillin extends sharkGame {
	/**
	 * Set only by setup in fit-in mode for whole numbers; a non-null value also switches the
	 * hiding rules and the gap painting.
	 */
	int numbers[];
	n nn[];	// fraction
	n.nspec nspec = new n.nspec();
	boolean isfraction, isnumbers;
	onesum sums[];
	int got[] = new int[5];
	int tot;
	int curr=-1;
	int maxnum;	
	String display[];
	int selected;
	short targetscore;
	Font sofarfont;
	int timerstart, timercurr, timerend;
	long stime, endtime;
	int choice;
	int width, depth;
	/**
	 * Positions use a 16*1024 virtual screen, converted to pixels with *screenwidth/16384; the
	 * cells fit above tpos, the clock strip lies below it, and since rightpos equals tpos the
	 * sofar bar takes the right-hand 2*1024.
	 */
	int tpos = 14*1024;
	int epos = 12*1024;
	int rightpos = tpos;
	int extra;
	int topsofar;
	int[] xc, yc, ot, nc;
	int answer;
	timer timer;
	sofar sofar;
	int attempts;
	long waituntil;
	boolean sayfind = true;
	static final int COLMAX=12;
	/**
	 * Upper bound on cells hidden per set; setup recomputes it for each new set.
	 */
	int MAXGAPS=6;
	Color col1 = background;
	Color col2 = background.darker();
	disp disps[];
	/**
	 * gaps counts cells hidden now, totused counts hides over the whole game, and totavailable
	 * counts the cells of the current set that may be hidden.
	 */
	int gaps, totused, totavailable;
	int maxcolwidth;
	long next;
	disp lastanswer;
	/**
	 * Zero when no set is pending; 1 means build the first set at once; otherwise the gtime after
	 * which the next set is built.
	 */
	long addnew;
	String opt_score,opt_topic,opt_speed;
	boolean fitin;
	
	public fitinfillin() {
		// The "numbers" parameter picks fit-in mode, and the option keys below keep separate best
		// scores for the two modes.
		fitin = rgame.getParm("numbers")!=null;
		errors = true;
		gamescore1 = true;
		peeps = false;
		listen = false;
		peep = false;
		clickonrelease = true;
		wantspeed = true;
		nobest = true;
		opt_score = fitin ? "fitin_score" : "fillin_score";
		opt_topic = fitin ? "fitin_topic" : "fillin_topic";
		opt_speed = fitin ? "fitin_speed" : "fillin_speed";
	
		buildTopPanel();
		gamePanel.clearWholeScreen = true;
		gamePanel.showSprite = false;
	}

	@Override
	public void afterDraw(long t) {
		// At the start gaps is 0 and disps is null, so the first pass takes the else branch; later
		// this runs once the last gap has been filled.
		if (!completed && gaps==0 && addnew==0) {	// needs to reset?
			if (disps!=null) {		// second set?  move the old one away and get rid of it
				noise.plop();
				for (int i=0; i<disps.length; i++) {		// move all to the left
					disps[i].temp = true;	// temp means remove after moving
					disps[i].moveto(disps[i].x-16*1024, disps[i].y, 2000);
				}
				// The new set is built once gtime passes this value, while the old cells are still
				// sliding off.
				addnew = gtime+1000;
			} else {		// first set.  put up sofar & timer
				addnew = 1;		// a flag for next test on later iteration
				addMover(timer = new timer(), 0, tpos);
				addMover(sofar = new sofar(), rightpos, 0);
				// A stored best counts as the target only if it was made on the same topic at the
				// same speed.
				if (rgame.topicName.equals(student.optionstring(opt_topic)) 
                    && student.optionval(opt_speed) == speed)
					targetscore = student.optionval(opt_score);
				else
					targetscore = 0;		// first try at this one this speed!
				// stime and endtime bound the run; for example speed 2 gives tottime (12-2)*5*1000
				// = 50000.
				endtime = (stime=gtime())+tottime();	// record the start time & when to finish
				timerstart = 0;
			}
		}
		if (!completed && addnew!=0 && gtime >= addnew) {
			addnew = 0;
			setup();		// have all variations build new digits
			int[] order = u.shuffle(u.select(disps.length,disps.length));
			for (int i=0; i<disps.length && gaps<MAXGAPS; i++) {
				int cand = order[i];
				if (disps[cand].fixed || !disps[cand].visible)	// initially hidden or bad?
					continue;									// try another
				if (disps[cand]==lastanswer) continue;			// no chain of the same one
				if (!isfraction && numbers==null && u.scanfornot(disps[cand].s,"0123456789")>=0)
					continue;		// only plain digits can be hidden
				// Integer division spreads hides evenly: with 10 available cells the ratio is 0
				// for the first 10 hides, so only cells never hidden qualify, then cells hidden
				// once, and so on.
				if (disps[cand].used>totused/totavailable)			// first time to get 1 each, then 2 if needed, etc
					continue;
				// In fill-in mode group identifies a sum row, so at most one digit per row is
				// hidden at a time.
				if (!isfraction && numbers==null) {					// if these are the digits of an actual number,
					boolean neighbor = false;						// don't take two from the same group
					for (int j=0; j<disps.length; j++)
						if (!disps[j].visible && disps[cand].group==disps[j].group)
							{ neighbor=true; break; }
					if (neighbor)
						continue;										// so try another
				} else if (disps.length>COLMAX || isfraction) {
					boolean neighbor = false;								// don't take a neighbour
					for (int j=0; j<disps.length; j++)
						if (!disps[j].visible && (j==cand-1 || cand==j-1)) {
							neighbor=true; break;}
					if (neighbor)
						continue;										// so try another
				}
				disps[cand].visible = false;	// found a candidate
				disps[cand].used++;
				disps[cand].selectedat = totused;	totused++;
				gaps++;
			}
		}
		// next holds the query back briefly after a correct drop.
		if (!completed && gamePanel.mousemovertot==0 && gtime>next) {	// nothing being dragged at the moment? query the student!
			if (!stillgoing()) {				// all done?
				for (int i=0; i<disps.length; i++)
					disps[i].visible=true;		// restore any grey-outs
				gamePanel.showSprite = true;
				return; 
			}
			int found = 0;					// find one not visible, please
			int[] order = u.shuffle(u.select(disps.length,disps.length));
			if (sharkStartFrame.currPlayTopic.inorder) order = u.select(disps.length,disps.length);
			int cand = 0;
			for (int i=0; i<disps.length; i++) {
				cand = order[i];
				// Older gaps go first: with totavailable 10 and totused 14 only cells hidden
				// before totused reached 6 qualify; otherwise any gap is taken.
				if (!disps[cand].visible && disps[cand].selectedat<totused-totavailable+2) {
					found=1; break;
				}
			}
			if (found==0) {
				for (int i=0; i<disps.length; i++) {
					cand = order[i];
					if (!disps[cand].visible) {
						found=1; break;
					}
				}
			}
			if (found!=0) {
				// The copy is centred on the pointer, and with a null bg and visible true its
				// paint draws no background.
				mover m = new disp(disps[cand].s);
				disp d = (disp)m;
				d.mx = -d.w/2;
				d.my = -d.h/2;
				d.bg = null;
				gamePanel.moveWithMouse(m);
				// Places the dragged copy two of its widths left of the first cell, clamped at 0
				// and converted to pixels, keeping the current pointer height.
				gamePanel.mousemoved((Math.max(0,disps[0].x-d.w*2)*screenwidth/16384), gamePanel.mouseys);
			}
		}
	}
	
	void setup() {				// when new numbers are needed
		if (fitin) {
			isnumbers = true;
			if (rgame.currsum.isfraction) {
				isfraction = true;
				nn = n.sort(fractionspec.getnsums(2,12));
				if (fractionspec.compare) 
					for (int k=0; k<nn.length; k++)
						if (u.rand(2)==0)
							nn[k] = fractionspec.type2(nn[k]);
				// Leaves at least two entries shown, and hides at most 6.
				MAXGAPS = Math.min(nn.length-2,6);
				if (wordlist.reverseflag) u.reverse(nn);
			} else
				if (rgame.currsum.maxnum()>100)
					numbers = rgame.currsum.sortednum_noncontig(120);
				else
					numbers = rgame.currsum.sortednum(101);
			if (numbers!=null) {
				MAXGAPS = Math.min(numbers.length-2,6);
				if (wordlist.reverseflag) u.reverse(numbers);
			}
		} else {		// build the onesum, up to 6 lines tall
			if (sharkStartFrame.currPlayTopic.inorder) sums = rgame.currsum.sorted(6);
			else sums = rgame.currsum.shuffledgrouped(6);
			while (sums.length>6)			// trim to at most 6
				sums = u.removeOneSum(sums, sums.length-1);
			// One gap per sum is allowed, matching the one-per-row rule in afterDraw.
			MAXGAPS = sums.length;
		}
		help(isnumbers ? "help_fitin" : "help_fillin");
		// min is the number of rows per column, capped at COLMAX; negative lists of up to 21
		// numbers all go in one column.
		int min = Math.min(COLMAX, isfraction ? nn.length : numbers!=null ? numbers.length : sums.length);
		int colwidths[] = new int[COLMAX];
		if (neg && numbers!=null && numbers.length<=21)
			min = numbers.length;
		totavailable = 0;		// number of cells that may be hidden

		sofarfont = sizeFont(null,"a",16*1024,1024);

		if (isfraction) {
			int cols=1;
			// Converts the fraction width in pixels into virtual units, at least 2*1024.
			width = n.sizefont(nn, nspec, screenwidth/8, screenheight)*16*1024/screenwidth;
			width = Math.max(1024*2,width);
			disps = new disp[nn.length];
			depth = tpos/min;
			int x = rightpos/2-(width*cols)/2;
			for (int i=0; i<nn.length; i++) {
				disps[i] = new disp(nn[i].toString());
				addMover(disps[i], x, depth*i);
				disps[i].bg = i%2==0 ? null : col2;
			}
			totavailable = disps.length;
		} else if (isnumbers) {
			// Ceiling division: 20 numbers with min 12 gives 1+19/12 = 2 columns, with i/min
			// picking the column and i%min the row, and odd columns shaded col2.
			int cols = 1+(numbers.length-1)/min;
			int maxl = u.numberlen(u.max(numbers))+1;		// allow extra space for commas
			wordfont = sizeFont(null,"0000000000000000000000".substring(0,maxl),rightpos/cols,tpos/Math.min(COLMAX,numbers.length));
			width = Math.min(rightpos/cols,(maxl+2)*metrics.charWidth('0')*16*1024/screenwidth);
			disps = new disp[numbers.length];
			depth = tpos/min;
			int x = rightpos/2-(width*cols)/2;
			for (int i=0; i<numbers.length; i++) {
				disps[i] = new disp(u.numberwithcommas(numbers[i]));
				addMover(disps[i], x+(width*(i/min)), depth*(i%min));
				disps[i].bg = (i/min)%2==0 ? null : col2;
			}
			totavailable = disps.length;
		} else {
			wordfont = sizeFont(null,"0",rightpos/20,tpos/Math.min(COLMAX,sums.length));
			// One character cell in virtual units, widened by 4/3 for spacing.
			width = metrics.charWidth('0') * 16*1024 / screenwidth *4/3;
			depth = tpos/sums.length;
			// Columns are matched to the first sum from the right; only digits in columns whose
			// text differs between sums may be hidden, and the rest are marked fixed.
			boolean zs[] = new boolean[sums[0].sa.length];			// does this column differ between sums?
			int totchars = 0;
			for (int i=0; i<sums.length; i++) {
				for (int j=0; j<sums[i].sa.length; j++) {
					String s = u.addcommas(sums[i].sa[j]);		// number with inserted commas
					colwidths[j] = Math.max(colwidths[j], s.length());
					// Example: if the first sum has 5 parts and this one 3, part 0 matches column
					// 2.
					int zi = sums[0].sa.length-(sums[i].sa.length-j);	// matching column in the first sum
					if (zi>=0 && !sums[0].sa[zi].equals(sums[i].sa[j]))
						zs[zi] = true;
					totchars += s.length();
				}
			}
			int totalw = 0;
			for (int i=0; i<colwidths.length; i++) totalw+=colwidths[i];
			// One disp per character, commas included.
			disps = new disp[totchars];
			int k;
			// Adds one separator per column; the loop stops at the first column whose width is 0.
			for (k=0; colwidths[k]>0; k++) 
				maxcolwidth += 1+colwidths[k];
			maxcolwidth--;		// no room for unmatched one at left
			int cols = k;
			int y = 0;
			int j, d=0, s=0;
			// Characters are stored at shuffled indices, and shuffled[s] gives each row a distinct
			// group id.
			int[] shuffled = u.shuffle(u.select(disps.length,disps.length));
			while (s<sums.length) {
				int row = s;
				int x = rightpos/2-totalw*width/2;
				for (j=0; j<sums[row].sa.length; j++) {
					String s0 = u.addcommas(sums[row].sa[j]);	// number with inserted commas
					int zi = sums[0].sa.length-(sums[row].sa.length-j);
					// Starts at the column's last character cell, moved left by 3/8 of a width for
					// every four characters.
					int x2 = x + width*colwidths[j] - width - colwidths[j]/4*width*3/8;
					// Characters are laid out right to left, so each column ends at the same edge.
					for (int i=s0.length()-1; i>=0; i--) {
						disps[shuffled[d]] = new disp(s0.substring(i, i+1));
						disps[shuffled[d]].group = shuffled[s];		// grouped by sum
						if (zi>=0 && zs[zi]) {
							// A '-' or comma in a differing column can't be hidden, but it is
							// still not marked fixed.
							if ("0123456789".indexOf(disps[shuffled[d]].s)>=0)	// '-' can't be made from scratch
								totavailable++;
						} else
							disps[shuffled[d]].fixed=true;
						addMover(disps[shuffled[d]], x2, y);
						// A comma is narrowed to a quarter width and shifted 3/4 to the right, so
						// with the step below it advances x2 by only width/4.
						if (s0.charAt(i)==u.commac) {
							disps[shuffled[d]].w = width/4;
							addMover(disps[shuffled[d]], x2+width*3/4, y);
							x2 += width*3/4;
						}
						d++;
						x2-=width;
					}
					x += colwidths[j]*width;
				}
				s++; y+=depth;
			}
		}
	}
	
	/**
	 * Returns true while time remains; past endtime it shows the result and the exit button and
	 * returns false.
	 */
	boolean stillgoing() {
		String s = null;
		if (gtime > endtime) {
			if (rgame.topicName.equals(student.optionstring(opt_topic)) 
                && student.optionval(opt_speed) == speed) {
				short b = student.optionval(opt_score);
				// Example: a stored best of 15 and a score of 17 gives "gotbetter" and stores 17;
				// an equal score gives "same"; a lower one reports the old best.
				if (gametot1>b && b>=0) {
					s = rgame.getParm("gotbetter");
					student.setOption(opt_score, gametot1);
				} else if (gametot1==b)
					s = rgame.getParm("same");
				else
					s = rgame.getParm("bestwas")+" "+String.valueOf(b)+".";
			} else {
				// Another topic or speed starts a new record with no remark.
				s = "";
				student.setOption(opt_topic, rgame.topicName);
				student.setOption(opt_score, gametot1);
				student.setOption(opt_speed, (short)speed);
			}
		}
		if (s!=null) {
			s = rgame.getParm("yougot")+" "+String.valueOf(gametot1)+"|"+s;
			showmessage(rgame.getParm("timeup")+" "+s, 0, tpos, 16*1024, 16*1024);
			if (gametot1 < 3) noreward = true;
			// Example: 17 points gives score(4).
			score(gametot1/4);
			studentrecord.peepList = new String[] {
				u.totalnum+String.valueOf(gametot1)};
			exitbutton(epos);
			clearexit = true;
			gamePanel.showSprite = true;
			return false;
		}
		if (delayedflip && !completed) flip();
		return true;
	}

	long tottime() { return (12-speed)*5*1000; }
	
	@Override
	public void newspeed() {
		targetscore = 0;
		timerstart = timercurr;
		// Rescales the remaining time: 30000 left of a 60000 run, with a new tottime of 40000,
		// leaves 20000; timerstart keeps the clock where it stands.
		endtime = gtime+Math.max(0,endtime-gtime)*tottime()/(endtime-startplaytime);	// slow it down or speed it up
		stime = gtime;
	}
	
	@Override
	public void restart() {
		curr = -1;
		gametot1 = 0;
		setup();
	}
	
	///////////////////////////////////////////////////////////
	class disp extends mover {
		boolean visible = true;
		boolean fixed;
		int group, used, selectedat;
		String s;
		Color col=Color.black, bg=background;
	
		disp(String s0) {
			s = s0;
			w = width; h = depth;
			dontgrabmouse = true;
		}
	
		@Override
		public void mouseClicked(int mx, int my) {
			// Acts only on a gap while exactly one copy is attached and it isn't this cell.
			if (!visible && gamePanel.mousemovertot==1	// we've found the target
				 && !gamePanel.movesWithMouse(this)			// not in its clutches
				) {
				if (s.equals(((disp)gamePanel.mousemovers[0]).s)) {	// gotit
					gamescore(1);
					// Filling the last gap brings gaps to 0, which makes afterDraw start the next
					// set; lastanswer stops this cell being hidden again at once.
					gamePanel.finishwith(gamePanel.mousemovers[0]);
					visible = true;
					gaps--;
					lastanswer = this;
					next = gtime+100;
					if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(0)) return;
				} else {
					// On a wrong value the copy stays attached for another try.
					noise.groan();
					gamescore(-1);
					error(((disp)gamePanel.mousemovers[0]).s);
				}
			}
		}
	
		@Override
		public void paint(Graphics g, int x, int y, int w, int h) {
			int h2 = Math.min(h,metrics.getHeight());
			int y2 = y+h/2-h2/2;			// center text vertically
			if (isfraction) {
				h2 = h;
				y2 = y;
			}
			if (bg!=null || !visible) {
				// A gap is white under the pointer and red otherwise; visible cells use bg.
				g.setColor(!visible ? mouseOver ? white() : Color.red : bg);
				if (!visible && numbers==null) {
					g.fillRect(x,y2,w,h2);
					g.setColor(background);
					g.drawRect(x,y2,w,h2);
				} else {
					g.fillRect(x,y2,w,h2+1);
					if (numbers!=null && !visible && numbers.length<=COLMAX) {
						g.setColor(background);
						g.drawRect(x-1,y2,w+2,h2+1);
					}
				}
			}
			if (visible) {
				// Cells that have been hidden at least once are shown in red after they are
				// filled.
				g.setColor(used>0 ? Color.red : col);		// repeat use in red
				g.setFont(wordfont);
				if (isfraction)
					n.paint(g, nspec, s, x, y, w, h);
				else
					g.drawString(s,x+w/2-metrics.stringWidth(s)/2,y+h/2+metrics.getAscent()/2);
			}
		}
	}
	
	////////////////////////////////////////////////////////////
	class sofar extends mover {
		/**
		 * Reads timer.bg, so the timer must be built first, as afterDraw does.
		 */
		Color bg = timer.bg;				// always same as timer's
	
		sofar() {
			super(false);
			w = 16*1024-rightpos; h = tpos-topsofar;
			keepMoving = true;
		}
	
		@Override
		public void paint(Graphics g, int x, int y, int w, int h) {
			int bw = w/4;
			int x0 = x+w/16;
			int x2 = x0+w/8;
			int bh = h*3/4;
			int capheight = h/8;
			int y2 = y+h/2-(bh+capheight)/2;
			int extra = fitinfillin.this.getFontMetrics(sofarfont).getAscent()/2;
	
			int gametot = gametot1+(gamescore2?gametot2:0);
			// The scale reaches at least 20, the target, or the score plus 2, so the bar stays
			// below the top.
			int max = Math.max(20,Math.max(targetscore, gametot+2));
			g.setColor(bg);
			g.fillRect(x,y,w,h);
			int j;
			selected = -1;
			// selected becomes the index of the choice box under the pointer, or -1, checked only
			// after waituntil.
			if (gtime>=waituntil && choice>0)
				for (j=0; j<choice; j++)
					if (!(gamePanel.mousex<xc[j] || gamePanel.mousex>xc[j]+width
						|| gamePanel.mousey<yc[j] || gamePanel.mousey>yc[j]+depth)) {
						selected = j;
						break;
					}
			g.setColor(Color.red);
			g.fillRoundRect(x0, y2+bh, w/2, capheight, w/8, capheight/2);
			g.setColor(Color.black);
			g.drawRoundRect(x0, y2+bh, w/2, capheight, w/8, capheight/2);
	
			g.setColor(Color.red);
			// Integer step per point: bh 3000 over max 20 is 150 per point.
			int fill = bh/max*gametot;
			g.fillRect(x2, y2+bh-fill+4, bw, fill);
	
			g.setColor(Color.black);
			g.drawLine(x2,y2, x2, y2+bh);
			g.drawLine(x2+bw,y2, x2+bw, y2+bh);
			g.setFont(sofarfont);
			if (targetscore>0) {
				int tick =  bh/max*targetscore;
				g.setColor(Color.black);
				g.drawLine(x2,y2+bh-tick, x2+bw, y2+bh-tick);
				g.setColor(white());						// string only: white, line: black
				g.drawString(String.valueOf(targetscore), x+w/2, y2+bh-tick+extra);
			}
			// The score label is drawn only when it differs from the target, so the two never
			// overlap.
			if (gametot!=targetscore) {
				int tick =  bh/max*gametot;
				g.setColor(Color.red);
				g.drawString(String.valueOf(gametot), x0+w/2, y2+bh-tick+extra);
			}
		}
	}

	////////////////////////////////////////////////////////////
	class timer extends mover {
		Color bg = background.darker();
		sharkImage clock = sharkImage.random("clock_");
		Rectangle clockRect;
	
		timer() {
			super(false);
			// The clock image fills the strip below tpos, and timerend lets it slide until its
			// right side meets the screen edge.
			clock.h = 16*1024-tpos;
			clock.w = 16*1024;
			clockRect = clock.getRect(-1);
			clock.adjustSize(screenwidth, screenheight);
			w = 16*1024; h = 16*1024-tpos;
			keepMoving = true;
			timerend = 16*1024 - clock.w;
		}
	
		@Override
		public void paint(Graphics g, int x, int y, int w, int h) {
			long tottime = endtime-stime;
			// t runs from startplaytime and stops growing at the end of the run; the hour hand
			// turns once over the run and the minute hand twelve times, both starting from the top
			// at -PI/2.
			long t = stime-startplaytime+Math.min(gtime-stime, tottime);
			double r = -Math.PI/2 + 2*Math.PI*t/tottime;
			double m = -Math.PI/2 + (12*2*Math.PI)*t/tottime;
			int pw = clock.w*screenwidth/16384;
			int ph = clock.h*screenheight/16384;
			g.setColor(bg);
			g.fillRect(x,y,w,h);
			// With no rectangle yet, the clock is drawn in place and its rectangle stored relative
			// to the strip.
			if (clockRect==null) {
				clock.paint(g, x,y, ph, pw);
				clockRect = clock.getRect(-1);
				clockRect.x -= x;
				x=0;
			} else {
				if (gtime<endtime && stime<endtime)
					x = (timercurr = timerstart + (int)((timerend-timerstart)*(gtime-stime)/(endtime-stime)))*screenwidth/16384;
				else
					x += w-pw;
				clock.paint(g, x,y, h, pw);
			}
			g.setColor(Color.black);
			// The hands pivot at the centre of the clock's rectangle.
			x += clockRect.x;
			x += clockRect.width/2;
			y = clockRect.y+clockRect.height/2;
			int hourlen = clockRect.width*3/8;
			int minutelen = clockRect.width/2;
			g.drawLine(x,y, x+(int)(hourlen*Math.cos(r)), y+(int)(hourlen*Math.sin(r)));
			g.drawLine(x,y, x+(int)(minutelen*Math.cos(m)), y+(int)(minutelen*Math.sin(m)));
		}
	}

	
}
