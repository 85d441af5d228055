/*
 * Animates paying an amount in hundredths with coin blocks: a source panel shows one column per
 * coin value, and an answer panel stacks the chosen coins into columns that each hold 100. need is
 * what is still to pay. A click, or changeImage in demo mode, picks a column, subtracts its value
 * from need and has source.getmover spawn a mover at that column. Once steptime() has passed,
 * answer.next sends the mover to its slot, and endmove, when no move is pending, commits
 * answer.newcoins into answer.coins. colgot, when not null, caps how many of each non-whole coin
 * remain, and cansatisfy checks that the rest can still be paid exactly. source.paint must run
 * before clicks or movers are made, since it sets cw, font, m, nspec and the outer
 * lastx1/lasty1/lastw1/lasth1.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class money extends mover{
	public Font font;
	public FontMetrics m;
	n.nspec nspec;
	boolean demo, finished, singlecoin, unsplit;
	/**
	 * The last* fields hold the source panel's pixel box, written by source.paint; the inner
	 * answer class has its own fields of the same names for its panel. cw is one column's pixel
	 * width, shared by both panels.
	 */
	int lastw1, lasth1, lastx1, lasty1,cw,currstep,steptime;
	n first,second,third, nval;
	public int need, unittot;
	/**
	 * Value of each column in hundredths; index 0 is always 100, the whole unit.
	 */
	int [] colval;
	String [] colstring;
	Color [] colors;
	int cols,maxcols;
	Color selcol = Color.yellow;
	source source;
	answer answer;
	long allownext;
	moneymover mm;
	/**
	 * movetime is when the picked coin leaves the source for the answer; 0 means no coin is
	 * pending.
	 */
	long movetime, nexttime;
	/**
	 * Coins still available per column; null means no limit. Whole coins are never counted here.
	 */
	int [] colgot;
	public boolean justanswer, sumdemo, crosshatch, onlyval;
	
	public money(n _n) {
		first = _n;
		setup();
	}
	public money(onesum s,boolean _demo) {
		demo = _demo;
		first = s.n_numbers[0]; second = s.n_numbers[1]; third = s.n_numbers[2];
		setup();
	}
	public money(n _n, boolean _demo) {
		// need must be set before setup(), because setup calls randfill in justanswer mode and
		// randfill fills up to need. Integer division truncates, e.g. v=7, d=4 gives 175.
		demo = true; if(!_demo) {justanswer = true; need = _n.v*100/_n.d;}
		first = _n;
		setup();
		need = first.v*100/first.d;
		setgot();
	}
	
	public void singlecoin() { singlecoin = true; singlefill();}
	/**
	 * Leaves exactly one coin available, in the column whose value equals need; colgot must
	 * already exist.
	 */
	public void singlefill() { for(int i = 0; i < cols; i++)
		if(colval[i] == need) colgot[i] = 1; else colgot[i] = 0; 
	}
	/**
	 * Replaces the answer with the single coin whose value equals need. The unsplit flag then
	 * hides coin labels and makes answer.paint rule the coin into steps of its own height. Nothing
	 * happens if no column matches.
	 */
	public void unsplit() {
		for(int i = 0; i < colval.length; i++)
			if(need == colval[i]) {
			answer.coins = answer.newcoins = new moneymover[1]; answer.coins[0] = new moneymover();
			answer.coins[0].val = need; answer.coins[0].s = colstring[i]; answer.coins[0].color = colors[i]; answer.coins[0].inanswer = true;
			unsplit = true;  return;}
	}
	public static n [] coins() {
		// The first l-1 entries use the same currency entries as colval[1..] in setup; the whole
		// unit goes last here, while setup puts it at index 0.
		int l = fractionspec.currency.length-3;
		n [] _n = new n[l];
		_n[l-1] = new n(1,1);
		for(int i = 0; i < l-1; i++) _n[i] = new n(Integer.parseInt(fractionspec.currency[i+4]),100);
		return _n;
	}
	void setup() {
		if(third != null) nval = third; else nval = first;
		cols = fractionspec.currency.length-3;
		
		// The source width is shared by one column per whole unit, one partial column and the cols
		// source columns, e.g. rounddown 2 and 5 coin columns give 8.
		maxcols = (unittot = nval.rounddown()) + 1 + (cols);
		colstring = new String[cols];
		colval = new int[cols];
		colval[0] = 100; colstring[0] = fractionspec.currency[2]+'1';
		for(int i = 1; i < cols; i++) {
			colval[i] = Integer.parseInt(fractionspec.currency[i+3]);
			colstring[i] = fractionspec.currency[i+3]+fractionspec.currency[3];
		}
		colors = new Color[cols];
		//select needed colors at start.
		for(int i = 0; i < cols; i++) {colors[i] = u.mix(Color.green,Color.orange,i,cols); }
		selcol = colors[0].darker().darker();
		nexttime = sharkGame.gtime() + steptime();
		if(!justanswer) source = new source();
		answer = new answer();
		if(justanswer) randfill();
	}
	
	void randfill() {
		int got = 0;
		int [] ans = new int[0]; 
		// Whole coins are added while more than 100 remains, e.g. need 235 adds two and leaves 35.
		// Then random columns are tried, and a column is kept only if it does not overshoot need.
		for(; (need-got > 100); got += 100) ans = u.addint(ans,0);
		for(; got < need; ) {
			int got1 = u.biasrand(cols); 
			if(colval[got1]+got <= need) {
				ans = u.addint(ans,got1); got += colval[got1];
			}
		}
		short [] ans1 = u.getorder(ans);
		answer.coins = answer.newcoins = new moneymover[ans1.length];
		
		// answer.coins[j] takes the column stored at ans[ans1[j]], so the order comes from
		// u.getorder.
		for(int j = ans1.length-1; j >= 0; j--) {
			int got1 = ans[ans1[j]];
			answer.coins[j] = new moneymover(); answer.coins[j].val = colval[got1]; answer.coins[j].s = colstring[got1]; answer.coins[j].color = colors[got1]; answer.coins[j].inanswer = true;
		}
	}
	
	/**
	 * Gives 1 when the reported length is 1. Otherwise it gives the length plus one minus the
	 * first z, counting up from 1, at which i is not divisible by u.tenpower[z].
	 */
	public static int sigdig(int i) {	int l = u.numberlen(i);	if(l == 1) return 1;
		int z; for(z = 1; i % u.tenpower[z] == 0; z++); return l+1-z; }
	/**
	 * Digit count of v's decimal form minus the count u.count reports for '0'; zero counts as one
	 * digit.
	 */
	int nonzero(int v) { if(v == 0) return 1; String s = String.valueOf(v); return s.length()-u.count(s,'0');}
	/**
	 * Scans v's decimal digits from the left and skips zeros. At the partnum-th nonzero digit,
	 * counting from 0, it subtracts two remainders of v taken by u.tenpower at that digit's
	 * position from the right. It gives 0 for v == 0 or when v has too few nonzero digits.
	 */
	int part(int v, int partnum) {
		if(v == 0) return 0;
		String s = String.valueOf(v);
		for(int i = 0, partn = 0; i < s.length(); i++) {
			if(s.charAt(i) != '0') 
				if(partn++ == partnum) {
					int j = s.length()-i;
					return v % u.tenpower[j] - v%u.tenpower[j-1];
				}
		}
		return 0;
		
	}
	public void mouseClicked(int x, int y) {
		// need can be -1 after answer.next finds an overflowing column, or negative after an
		// overshooting click; both block further clicks.
		if(demo || need <= 0 || sharkGame.gtime() < allownext) return;
		// A coin still on its way goes into the answer before the next one is taken.
		if(movetime != 0) {answer.next(mm); movetime = 0; }
		// The column comes from the distance to the source's left edge, clamped to valid columns,
		// e.g. lastx1 400, cw 50, x 530 gives column 2.
		int got = Math.max(0,Math.min(cols-1,(x-lastx1)/cw));
		if(colval[got] != 100 && colgot != null) { 
			if(colgot[got] == 0) return;
			colgot[got]--;
		}
		int c = colval[got];
		// need is not checked against c, so it can drop below zero.
		need -= c;
		mm = source.getmover(colval[got]); mm.s = colstring[got];
		movetime = sharkGame.gtime() + steptime();
	}
	public void reset() { need = 0; movetime = 0; answer.coins = new moneymover[0]; answer.newcoins = new moneymover[0];
		if(mm != null) {mm.kill = true; mm = null;} }
	public void changeImage(long l) {
		if(justanswer || singlecoin) return;
		// Auto-picks only in demo mode, when no coin is in flight, after nexttime and when there
		// is no third number. It scans colval in order and takes the first column that fits;
		// finished is set when none does.
		if(demo && mm == null && l > nexttime && third == null) {
		for(int i = 0; i < cols; i++) {
			if(need >= colval[i]) {
				if(colval[i] != 100 && colgot != null) { 
					if(colgot[i] == 0) continue;
					colgot[i]--;
					// put the coin back if the rest could no longer be paid
					if(need != colval[i] && !cansatisfy(need - colval[i])) { colgot[i]++; continue; }
				}
				movetime = sharkGame.gtime() + steptime();
				mm = source.getmover(colval[i]);
				mm.s = colstring[i];
				need -= colval[i];
				return;
			}
		}
		finished = true;
		colgot = null;
		}
		// After movetime, in click and demo mode alike, the pending mover is handed to
		// answer.next.
		if(movetime != 0 && l > movetime) {answer.next(mm); movetime = 0; }
	}
	public void paint(Graphics g, int x, int y, int w, int h) {
		if(!justanswer)source.paint(g,x,y,w,h);
		if(!singlecoin)answer.paint(g,x,y,w,h);
	}
	int steptime() {
		if(!demo) return 200;
		else if(steptime != 0) return steptime;
		else if(runningGame.currGameRunner != null && runningGame.currGameRunner.game != null &&
		runningGame.currGameRunner.game.demo_speed != 0) return 5000-400*(runningGame.currGameRunner.game.demo_speed); 
		else return 2500-250*(wordlist.demo_speed);
	}
	public void restartdemo() {
	}
	public boolean finished() {return finished;}
	public void setgot() {
		// Only the part below one whole unit, need % 100, has to be paid from limited coins.
		// Random columns gain a coin, never more than 100/colval coins per column, until
		// cansatisfy(left) holds.
		int left = need%100; colgot = new int[cols]; 
		if(colval[0] == 100) colgot[0] = 1; if(left <= 0) return;
		while(true) { int i = u.rand(cols);
			if(colgot[i]+1 <= 100/colval[i]) colgot[i]++;
			if(cansatisfy(left)) break;
		}
	}
	/**
	 * Expands the available non-whole coins into one value per coin and asks fits for an exact
	 * subset sum. For example, two 20s and one 50 give levels {20,20,50}, and left 70 succeeds
	 * through 20 then 50.
	 */
	boolean cansatisfy(int left) {
		int i, k = 0, total = 0;
		for(i = 0; i < cols; i++) {
			if(colval[i] == 100) continue;
			total += colgot[i];
		}
		int levels[] = new int[total];
		for(i = 0; i < cols; i++) {
			if(colval[i] == 100) continue; int vv = colval[i];
			for(int k1 = 0; k1 < colgot[i]; k1++) { levels[k++] = vv; }
		}
		return fits(levels,0,left);
	}
	/**
	 * Exhaustive depth-first search; each coin is used at most once, and only later positions are
	 * tried, so cost grows exponentially with the number of coins.
	 */
	boolean fits(int [] levels, int pos, int left){ 
		for(int l = pos; l < levels.length; l++) {
			int v = levels[l];
			if(left >= v) {
				if(left == v) return true;
				if(fits(levels,l+1,left-v)) return true;
			}
		} return false;
	}
	/**
	 * Spawns nval.val() whole-unit movers side by side at the answer's left edge and sends each to
	 * x plus its index times the coin width. y goes in moveto's third slot, which answer.next
	 * fills with steptime(). It returns the total width in mover units.
	 */
	int wholes(int x, int y) {
		int l = nval.val(), addx = 0;
		for(int i = 0; i < l; i++) {
			moneymover mm = new moneymover();
			mm.color = colors[0]; mm.s = colstring[0]; mm.val = colval[0];
			mm.w = cw*16384/manager.screenwidth;
			mm.h = answer.lasth1*16384/manager.screenheight;
			manager.addMover(mm,answer.lastx1*16384/manager.screenwidth + mm.w*i,answer.lasty1*16384/manager.screenheight);
			mm.moveto(x+mm.w*i,mm.y,y);
			addx = l*mm.w;
		}
		return addx;
	}
	/**
	 * Copies each answer coin after the leading whole ones into a new mover, height scaled by
	 * val/100. Each copy starts at the y that answer.paint last stored and moves to x keeping its
	 * y. It returns the last copy's y.
	 */
	int coins(int x, int y) {
		int l = nval.val(), addy = 0;
		for(int i = l; i < answer.coins.length; i++) {
			moneymover mm = new moneymover();
			mm.color = answer.coins[i].color; mm.s = answer.coins[i].s; mm.val = answer.coins[i].val;
			mm.w = cw*16384/manager.screenwidth;
			mm.h = answer.lasth1*mm.val*16384/manager.screenheight/100;
				manager.addMover(mm,answer.lastx1*16384/manager.screenwidth + mm.w*nval.val(),answer.coins[i].y);
			mm.moveto(x,mm.y,y);
			addy = mm.y;
		}
		return addy;
	}
	/**
	 * Like coins(x,y), but it stacks the copies in the target column above signif hundredths
	 * already there. When the running sum reaches exactly 100, it moves one column right and
	 * restarts at the bottom.
	 */
	int coins(int x, int signif, int y) {
		int l = nval.val(), addy = 0;
		int newy = ((answer.lasty1+answer.lasth1)*16384/manager.screenheight);
		int basey = newy - signif*answer.lasth1*16384/manager.screenheight/100;
		for(int i = l; i < answer.coins.length; i++) {
			signif += answer.coins[i].val;
			moneymover mm = new moneymover();
			mm.color = answer.coins[i].color; mm.s = answer.coins[i].s; mm.val = answer.coins[i].val;
			mm.w = cw*16384/manager.screenwidth;
			mm.h = answer.lasth1*mm.val*16384/manager.screenheight/100;
				basey -= mm.h;
				newy -= mm.h;
				manager.addMover(mm,answer.lastx1*16384/manager.screenwidth + mm.w*nval.val(),newy);
			mm.moveto(x,basey,y);
			addy = mm.y;
			if(signif == 100) {
				x += cw*16384/manager.screenwidth;
				basey = ((answer.lasty1+answer.lasth1)*16384/manager.screenheight);
				signif = 0;
			}
		}
		return addy;
	}
	/**
	 * Keeps the coins before the first one that would cross thresh and replaces the rest with a
	 * greedy list. That list first fills up to thresh, then up to nval's total, and k-- retries
	 * the same column. If colval were {100,50,20,10}, coins [100,50] with thresh 120 and total 150
	 * would become [100,20,20,10].
	 */
	void breakat(int thresh) {
		int got = 0;
		
		for(int i = 0;i < answer.coins.length; i++) {
			if(got+answer.coins[i].val == thresh) return;
			if(got+answer.coins[i].val <= thresh) got += answer.coins[i].val;
			else {
				 int [] ans = null;
				 int k;
				 for(k = 0; k < colval.length;k++) { 
					 
					if(got >= thresh) break; 
						if(got+colval[k] <= thresh) { ans = u.addint(ans,k); 
						got += colval[k]; k--;}}
				 for(;k < colval.length; k++) { 
					if(got >= (nval.v*100/nval.d)) break; 
						if(got+colval[k] <= (nval.v*100/nval.d)) { 
							ans = u.addint(ans,k); got += colval[k]; k--;}}
					{
					moneymover [] mm = new moneymover[i + ans.length];
					System.arraycopy(answer.coins,0,mm,0,i);
					for(int j = 0; j < ans.length; j++) {
						mm[i+j] = new moneymover();
						mm[i+j].color = colors[ans[j]]; mm[i+j].s = colstring[ans[j]]; mm[i+j].val = colval[ans[j]];
						mm[i+j].inanswer = true;
					}
					answer.coins = answer.newcoins = mm;
					}
					return;
			}
		}
	}
	class answer {
		n cv;
		int lastx1, lasty1, lastw1, lasth1;
		moneymover [] coins = new moneymover[0];
		moneymover [] newcoins = new moneymover[0];
		int currnum = 0, nextside;
		void next(moneymover mm) { int total = 0;
			int cy, cx, cx1, cw1, ch1;//calculate coord of left bottom corner & make width/height.
			cw1 = lastw1/cols; ch1 = lasth1/1;
			cy = (lasty1+ch1);
			cx1 = lastx1+(cw1*(cols-1));
			// Whole coins go to the front of newcoins and others to the end, so answer.paint can
			// draw all wholes first.
			coins = newcoins; newcoins = new moneymover[coins.length+ 1];
			if(mm.val == 100) { 
				System.arraycopy(coins,0,newcoins,1,coins.length); newcoins[0] = mm; 
			}
			else { System.arraycopy(coins,0,newcoins,0,coins.length); newcoins[coins.length] = mm; }
			cx = lastx1;
				// Walks the committed coins: each whole moves one column right, and each partial
				// raises cy by its share of the column height. A column that reaches exactly 100
				// restarts at the bottom of the next column. A new whole stops at the first
				// partial coin.
				for(int i = 0; i < coins.length; i++) {
					if(coins[i].val == 100) {
						cx += cw;
					} else { 
						if(mm.val == 100) break;
						total += coins[i].val;
						cy -= coins[i].val*lasth1/100;
						if(total == 100) {
							total = 0; 
							cx += cw; cy = (lasty1+ch1);
						}
					}
				}
			// A coin that would overfill the current column goes to the next one, and need = -1
			// blocks further clicks.
			if(mm.val < 100 && total + mm.val > 100)  { 
				need = -1; cy = (lasty1+ch1); cx += cw;
			}
			// Pixels are scaled to the 16384-unit screen measure used by movers; subtracting mm.h
			// puts the coin's bottom at cy.
			mm.moveto((cx*16384/manager.screenwidth),cy*16384/manager.screenheight-mm.h,steptime());
		}
		void paint(Graphics g, int x, int y, int w, int h) {
			// fullh is one hundredth of 15/16 of h, so a coin of value v is v*fullh pixels tall
			// and a full column is fullh*100.
			int fullh = h*15/16/100;int total = 0;
			// Without a source panel, column width and fonts are sized here, and only when the
			// width changes.
			if(justanswer && w != lastw1) {
				lastw1 = w; 	lasth1 = h;
				cw = w/(nval.rounddown()+1);
				font = sharkGame.sizeFont(colstring,cw,(h/30)*(colstring.length));
				m = manager.getFontMetrics(font);
				nspec = new n.nspec(); n.sizefont(new n[]{new n("99.99")},nspec,cw,(h/20)); 
			}
			g.setFont(font);
			int starth = y+h/2-fullh*100/2, finalh = fullh*100;
			int cx=x;
			int basey = starth+finalh;
			lastx1 = x; lasty1 = starth; lastw1 = w; lasth1 = finalh;
			int cy = basey; nextside = cy; currnum = 0;
			if(onlyval) { if(nval.v > 0) {
				g.setColor(Color.black);
				cv = fractionspec.type1(nval);
				int th = cv.height(nspec);								
				cv.paint(g,nspec,x,(starth+finalh),cx+cw-x,th);
			}
			
			
			return;}
			for(int i = 0; i < coins.length; i++) { 
				currnum += coins[i].val;
				if(coins[i].val == 100) {
					g.setColor(coins[i].color); g.fillRect(cx,starth,cw,finalh);
					if(crosshatch) {g.setColor(coins[i].color.darker()); u.crosshatch(g,cx,starth,cw,finalh);}
					g.setColor(Color.black); g.drawRect(cx,starth,cw,finalh);
					if(!unsplit)g.drawString(colstring[0],cx+cw/2-m.stringWidth(colstring[0])/2,starth+finalh/2+m.getAscent()/2);
					cx += cw; 
				} else { 
					// A full partial column is only noticed before drawing the next coin, so the
					// last column can stay exactly full.
					if(total == 100) {
						basey = starth+finalh; cx += cw;
						total = 0;
					}
					int y1 = coins[i].val*fullh;
					basey -= y1;
					coins[i].paint(g,cx,basey,cw,y1);
					total += coins[i].val;
				}
			}
			// Rules the single coin's column into steps of the coin's own height, working upward
			// from its top to the panel top.
			if(unsplit) { g.setColor(Color.black); int v = fullh*coins[0].val;
			for(int basey1 = basey-v; basey1 > starth; basey1 -= v) 
				g.drawLine(x,basey1,x+cw,basey1); }
			basey = starth+finalh;
			cx = x; total = 0;
			// Second pass over the same layout: it stores each coin's y in mover units for
			// coins(...), then draws side labels.
			for(int i = 0; i < coins.length; i++) {
				if(coins[i].val == 100) {
					cx += cw; 
				} else { 
					if(total == 100) {
						basey = starth+finalh;cx += cw;
						total = 0;
					}
					int y1 = coins[i].val*fullh;
					basey -= y1; 
					coins[i].y = basey*16384/manager.screenheight;
					coins[i].paint2(g,cx,basey,cw,y1);
					total += coins[i].val;
				}
			}
			if((!justanswer && demo && (coins.length >= unittot)) || (!demo && coins.length > 0 && coins[coins.length-1].val < 100)
			) {
						if(demo) {
							g.setColor(Color.black);
							// Outlines the fraction part of nval at the current column, e.g. v=7,
							// d=4 gives a box 3/4 of the column tall.
							int nexth = finalh*((nval.v%nval.d))/nval.d;
							int nexty = (starth+finalh) - nexth;
							g.drawRect(cx,nexty,cw,nexth);
							g.setColor(Color.black);
							if(fractionspec.curr.units[1] >= fractionspec.localcurrencypos) 
								cv = fractionspec.type2((new n((nval.v%nval.d),nval.d)));
							else cv = fractionspec.type1((new n((nval.v%nval.d),nval.d)));
							int th = cv.height(nspec);								
							cv.paint(g,nspec,cx,nexty-th,cw,th);
						} else {
						g.setColor(Color.black);
							if(fractionspec.curr.units[1] >= fractionspec.localcurrencypos)
								cv = fractionspec.type2((new n((currnum%100),100)));
							else cv = fractionspec.type1((new n((currnum%100),100)));
							int th = cv.height(nspec);								
							cv.paint(g,nspec,cx,basey-th,cw,th);
						}
			}
			if((!justanswer || sumdemo) && currnum > 0) {
				cv = fractionspec.type1(new n(currnum,100));
				int th = cv.height(nspec);								
				cv.paint(g,nspec,x,(starth+finalh),cx+cw-x,th);
			}
			// Outlines a full column so a total under one unit can be compared against it.
			if(justanswer && currnum < 100) { g.setColor(Color.black);
				g.drawRect(x,starth,cw,finalh);
			}
			
		}
	}
	class source { int nexty;
		/**
		 * The mover starts over the source column whose value equals val.
		 */
		moneymover getmover(int val) { int unitw = lastw1/cols;
			moneymover mm = new moneymover();
			mm.w = lastw1/cols*16384/manager.screenwidth;
			mm.h = lasth1*val*16384/manager.screenheight/100;
			int x = lastx1, i;
			for(i = 0;i < cols; i++) {
				if(val == colval[i]) {
					mm.x = x*16384/manager.screenwidth;
					mm.color = colors[i]; mm.s = colstring[i]; mm.val = colval[i];
					break;
				} else {
					x += unitw;
				}
			}
			// With a limit, the coin sits just above the colgot[i] coins still shown, in the slot
			// it filled before the caller's decrement.
			if(val == 100 || colgot == null) mm.y = ((lasty1+lasth1)*16384/manager.screenheight - mm.h); 
			else mm.y = ((lasty1+lasth1)*16384/manager.screenheight - mm.h*(colgot[i]+1));
			manager.addMover(mm,mm.x,mm.y); 
			return mm;
		}
		
		void paint(Graphics g, int x, int y, int w, int h) {
			int starth, lastx, finalh;
			int lastw = w;
			cols = fractionspec.currency.length-3;
			int fullh = h*15/16/100;
			// A single coin spreads all columns across the centre. Otherwise cw follows maxcols
			// and the source is right-aligned, e.g. w 800 with maxcols 8 gives cw 96 and the
			// source starting 320 pixels from x.
			if(singlecoin) {
				cw = w/cols; 
				lastw = cw*cols; 
				lastx = x+w/2-lastw/2;
			}
			else { 
				cw = w*24/25/maxcols;
				lastw = cw*cols;
				lastx = (x) + (w)-lastw; }
			starth = y+h/2-fullh*100/2; finalh = fullh*100;
			int total = 0;
			int py2 = starth; 
			if(lastw != lastw1) {
				lastw1 = lastw; lasth1 = finalh;
				font = sharkGame.sizeFont(colstring,cw,(finalh/30)*(colstring.length));
				m = manager.getFontMetrics(font);
				nspec = new n.nspec(); n.sizefont(new n[]{new n("99.99")},nspec,cw,(finalh/20)); 
			}
			g.setFont(font);
			int p, cx=lastx; lastx1 = lastx; lasty1 = starth;
			for(int i = 0; i < cols; i++) {
				int py = finalh / (100/colval[i]);
				if(colgot != null && colgot[i] > 0) {
					g.setColor(colors[i]);
					g.fillRect(cx,starth+finalh-py*colgot[i],cw,py*colgot[i]);
				}
				g.setColor(Color.black);
				g.drawLine(cx,starth,cx,starth+finalh);
				for(p = 1,py2 = starth; p <= (100/colval[i]); p++,py2+= py) {
					// A separator gets a thick 2-pixel bar when the amount above it is a multiple
					// of 10, e.g. every other line for 5s.
					if(colval[i]*(p-1)%10 == 0) g.fillRect(cx,py2,cw,2); 
					else g.drawLine(cx,py2,cx+cw,py2);
				}
				int w1 = m.stringWidth(colstring[i]);
				int x1 = cx + cw/2 - w1/2;
				// Labels go inside segments only when a segment is taller than a text line.
				if(py > m.getHeight()) {
					int y1 = starth+py/2+m.getAscent()/2;
					for(int j = 0; j < (100/colval[i]); j++) { g.drawString(colstring[i],x1,y1); y1+=py; }
				}
				g.drawString(colstring[i],x1,starth+finalh+m.getMaxAscent());
				g.drawString(colstring[i],x1,starth-m.getDescent());
				g.setColor(Color.black);
				g.drawRect(cx,starth,cw,finalh);
				cx += cw;
			}
			
		}
	}
	class moneymover extends mover {
		Color color; String s; int val;
		boolean inanswer;
		moneymover() {super(false); dontgrabmouse = true;}
		public void paint(Graphics g, int x, int y, int w, int h) { 
			
			g.setColor(color); g.fillRect(x,y,w,h); 
			// Loose coins are hatched outside sumdemo; in sumdemo, coins are hatched only when
			// crosshatch is set.
			if(!sumdemo && !(inanswer) || (sumdemo && crosshatch)) { g.setColor(color.darker()); u.crosshatch(g,x,y,w,h); } 
			g.setColor(Color.black); g.setFont(font);
			if(h > m.getHeight()) { int th = y+h/2+m.getAscent()/2;
				if(!unsplit) g.drawString(s,x+w/2-m.stringWidth(s)/2,y+h/2+m.getAscent()/2);	
			}
			g.drawRect(x,y,w,h);
		}
		public void paint2(Graphics g, int x, int y, int w, int h) {
			// A coin too short for its label gets a tag box to its right, joined to it by a line.
			// nextside moves up after each tag so the tags stack without overlapping; answer.paint
			// resets it for each frame.
			if(h <= m.getHeight() && !unsplit) {
				int th = m.getHeight();
				int miny = Math.min(answer.nextside-th,y+h);
				int x1=x+(w*9/8), y1 = miny;
				int w1 = m.stringWidth(s), h1 = th;
				g.setColor(this.color); g.fillRect(x1,y1,w1,h1);
				g.setColor(Color.black); g.drawRect(x1,y1,w1,h1);
				g.drawString(s,x1,y1+m.getAscent());
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON); 
				g.drawLine(x1,y1+h1/2,x+(w*7/8),y+h/2);
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF); answer.nextside = miny-4;
			}
		}
		/**
		 * Commits the answer only when no new coin is waiting to leave the source; returning true
		 * ends the move.
		 */
		public boolean endmove() { 
			if(movetime == 0 && !sumdemo) { 
				answer.coins = answer.newcoins;
				inanswer = true; 
				mm = null;
				return true; 
			} else return false; 
		}
	}
}
