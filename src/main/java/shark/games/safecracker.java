/*
 * Runs a timed number game on a safe dial. Each of tot sums asks for a change such as +40, a
 * multiply or a divide, and the player reaches the target by clicking digit arrows that safem
 * queues, animates and applies. afterDraw drives the game from the frame clock: its first call
 * builds the safe, its second lays out the arrows and undo button from the safe image, and later
 * calls set a new target whenever nextnum falls due. When safem paints a value equal to the
 * target, it scores and sets nextnum again. After the last sum the safe opens with jewels, a plane
 * and chasing police, and touching a policeman or the plane ends the game 3 s later with a score
 * and message.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.options;
import shark.randrange_base;
import shark.sharkGame;
import shark.sharkImage;
import shark.spokenWord;
import shark.u;

public class safecracker extends sharkGame {

	/**
	 * Cached from font once the arrows are laid out; safem.paint uses the ascent and the width of
	 * '0' to centre each digit in its column.
	 */
	int metricsHeight;
	int metricsAscent;
	int metricsCharWidth;
	/**
	 * Both width and height are in the 0..16384 layout units used for mover positions; safem.paint
	 * turns width back into pixels as the size of a digit column.
	 */
	int width; // of each arrow
	int numtot;
	/**
	 * upto is the number of digit columns, each with its own four arrows; it is 2 in the 1-10 and
	 * 0-20 modes, otherwise the option value less one, and decimal games raise it to at least
	 * decplaces+1.
	 */
	int upto;
	/**
	 * tot is the number of sums per game and curr the index of the current one; curr starts at -1
	 * so the first due nextnum moves it to 0.
	 */
	int tot=10;
	int curr=-1;
	int currval; // current val
	int startval; // start value

	int gotjewels; // number of jewels picked up

	int[]nums;
	int selected;
	int wanted;
	int sofar;
	Font font;
	FontMetrics metrics;
	safem safe;

	arrow[]arrows;
	boolean ending;
	/**
	 * nextnum is the game time for setting the next sum, with 0 meaning none is pending;
	 * safem.paint sets it 200 ms after a solved sum and afterDraw clears it when acting on it.
	 */
	long nextnum;
	long nextnewnum;

	/**
	 * Duration in ms of one arrow step animation; longer 10-step runs are scaled from it.
	 */
	static final int shifttime = 600;
	static final int allowtime = 1000 * 60; // time for the whole round, used to adjust the difficulty

	/**
	 * Arrow kinds. Each digit column gets UP10, UP, DOWN and DOWN10 in that order, which
	 * nextseries relies on when it turns an UP10 into the UP at the next index.
	 */
	static final byte UP=0,DOWN=1,LEFT=2,RIGHT=3,UP10=4,DOWN10=5;

	int fast,slow;

	/**
	 * maxdigits rises by one per sum while the player is ahead of schedule and falls by one
	 * otherwise, kept between 2 and upto*2; half of it bounds the size of random changes.
	 */
	int maxdigits=0; // number of digits allowed

	int height; // of each arrow
	int midx;
	int midy;
	int iwidth;
	int iheight;

	int activearrow;

	boolean police;
	boolean showsofar; // optional
	/**
	 * Set when a multiply sum is chosen, so the next sum neither divides nor rounds the product
	 * straight back down.
	 */
	boolean justhadmult;
	/**
	 * Counts of each chosen operation; the selection conditions compare them so that additions
	 * stay ahead of the other kinds.
	 */
	int addtot;
	int divtot;
	int subtot;
	int multot;
	jewel[]jewels;
	int jtot;
	/**
	 * Fixed capacity; afterDraw stops adding at coppers.length-1, so at most 11 police are
	 * created.
	 */
	policeman[]coppers=new policeman[12];
	int coppertot;

	int coptime=1000 * 20; // time between coppers added
	long lastcopper=System.currentTimeMillis(); // last time copper was added

	/**
	 * Set to gtime+3000 on capture or boarding; 0 means no exit is pending.
	 */
	long wantexit; // time at which to finish up
	boolean caught;
	boolean catchplane; // reached the plane
	
	sharkImage copysprite; // used when picking things up

	int decplaces; // num decimal places if this is a decimal game
	/**
	 * Scale for decimal games. Values are held as whole numbers, and lcm is passed with each one
	 * to n for display.
	 */
	int lcm;
	boolean isdecimal;
	
	boolean allowmultdiv;
	boolean onetoten=false;
	boolean zerototwenty=false;
	/**
	 * Computed at field initialisation while both flags are still false, so it holds -1.
	 */
	int max=onetoten?10:(zerototwenty?20:-1);

	/**
	 * Sets the game flags and reads the four options into the digit count, number mode, operator,
	 * police and running-total settings. For fraction sums it switches to decimal mode before
	 * building the panel.
	 */
	public safecracker() {
		errors=false;
		gamescore1=true;
		peeps=false;
		listen=true;
		peep=false;
		wantspeed=false;
		help("help_safe");

		optionlist=new String[]{"safe_upto","safe_multdiv","safe_nopolice","safe_sofar"};

		// Fraction sums with decimal places turn on decimal mode.
		if (rgame.currsum.isfraction) {
			decplaces=fractionspec.decimalplaces();
			isdecimal=(decplaces>0);
		}

		// Option value 1 selects 1-10 and 2 selects 0-20, both with two columns; a value v above 2
		// gives v-1 columns, so 5 gives 4.
		int selected=options.optionval(optionlist[0]);

		if (selected<=2) {

			if (selected==1) {
				onetoten=true;
			} else if (selected==2) {
				zerototwenty=true;
			}

			upto=2;

		} else {
			upto=selected-1;
		}
		allowmultdiv=options.option(optionlist[1]);
		police=!options.option(optionlist[2]);
		showsofar=options.option(optionlist[3]);

		if (isdecimal) {
			upto=Math.max(decplaces+1,upto); // leave room for a digit before the decimal point
			lcm=u.tenpower[decplaces];
		}

		buildTopPanel();

		markoption();

		gamePanel.clearWholeScreen=true;
		gamePanel.allclicks=true;

	}

	/**
	 * Resets the round state and re-reads the options the same way as the constructor. Clearing
	 * safe and arrows makes afterDraw rebuild them over its next two calls. Does nothing once
	 * completed.
	 */
	public void restart() {
		if (completed) return;
		super.restart();

		curr=-1;
		maxdigits=0;

		lastcopper=System.currentTimeMillis();

		multot=0;
		subtot=0;
		divtot=0;
		addtot=0;

		int selected=options.optionval(optionlist[0]);

		onetoten=false;
		zerototwenty=false;

		if (selected<=2) {

			if (selected==1) {
				onetoten=true;
			} else if (selected==2) {
				zerototwenty=true;
			}

			upto=2;

		} else {
			upto=selected-1;
		}

		allowmultdiv=options.option(optionlist[1]);

		if (isdecimal) {
			upto=Math.max(decplaces+1,upto); // leave room for a digit before the decimal point
			lcm=u.tenpower[decplaces];
		}

		police=!options.option(optionlist[2]);
		showsofar=options.option(optionlist[3]);

		markoption();

		safe=null;
		arrows=null;

	}

	/**
	 * Called after each frame. It builds the safe and arrows lazily, sets each new sum when
	 * nextnum is due, adds police over time and finishes the game once wantexit passes.
	 */
	public void afterDraw(long drawtime) {
		if (completed) return;

		if (safe==null) {
			safe=new safem();

		} else if (arrows==null) {
			// Layout comes from rectangle 2 of the safe image: a square size fits upto+4 columns
			// across and 8 rows down, then pixel values are scaled to 16384 units. For example,
			// size 40 on an 800-pixel-wide screen gives width 819.
			Rectangle r=safe.image.getRect(2);
			int size=Math.min(r.width/(upto+4),r.height/8);
			width=size*16384/screenwidth; // arrow width
			height=size*16384/screenheight; // arrow height
			iwidth=r.width*16384/screenwidth;
			iheight=r.height*16384/screenheight;
			midx=(r.x+r.width/2)*16384/screenwidth;
			midy=(r.y+r.height/2)*16384/screenheight;

			// With the running total shown, the arrow block moves up half a row to leave space
			// below.
			if (showsofar) midy-=height/2;

			font=sizeFont(new String[]{"0"},size,size);
			metrics=getFontMetrics(font);
			metricsHeight=metrics.getHeight();
			metricsAscent=metrics.getAscent();
			metricsCharWidth=metrics.charWidth('0');
			byte[]dirs=new byte[]{UP10,UP,DOWN,DOWN10};

			// Two shift arrows plus four per column; column fr's arrows sit at indices 2+4*fr to
			// 5+4*fr and carry u.tenpower[fr] as their step.
			arrows=new arrow[upto*4+2];
			arrows[0]=new arrow(LEFT,0,0);
			arrows[1]=new arrow(RIGHT,0,1);


			int at=2;
			for (int fr=0;fr<upto;++fr) {

				for (int gg=0;gg<4;++gg) {
					arrows[at]=new arrow(dirs[gg],u.tenpower[fr],at);
					++at;
				}
			}

			new undo();

			// Makes the first sum due at once.
			nextnum=gtime;

		}

		boolean done;
		// nextnum is cleared first so each sum is set once; safem.paint sets it again only after
		// the target is reached.
		if (nextnum!=0&&gtime>=nextnum) {
			nextnum=0;

			if (Demo_base.isDemo&&Demo_base.demoIsReadyForExit(1)) {
				return;
			}

			++curr;

			// After tot sums the dial phase ends: the score is given, the arrows are removed, and
			// the safe opens with jewels and a plane. The pointer is replaced by copysprite so
			// that movers can carry it.
			if (curr>=tot) {
				score(gametot1);
				ending=true;
				optionButton.setEnabled(false);
				help(police?"help_safe2":"help_safe3");
				safe.image.setControl("open");
				copysprite=new sharkImage(gamePanel.sprite,false);
				copysprite.w=gamePanel.sprite.w;
				copysprite.h=gamePanel.sprite.h;
				gamePanel.showSprite=false;
				gamePanel.moveWithMouse(copysprite);

				for (int gg=0;gg<arrows.length;++gg) {
					removeMover(arrows[gg]);
				}

				jewels=new jewel[2+u.rand(3)]; // 2, 3, 4 jewels
				for (jtot=0;jtot<jewels.length;++jtot) {
					jewels[jtot]=new jewel();
				}
				
				new plane();
				gamePanel.puttobottom(safe);

				for (int gg=0;gg<coppertot;++gg) {
					coppers[gg].image.setControl("chase");
				}

				return;
			}

			if (delayedflip) {
				if (!completed) flip();
			}

			// Reset before choosing: target -1 hides the prompt and undo until a new target is
			// set, and oldval records the start value for undo and the running total.
			safe.target=-1; // no target by default
			safe.multdiv=false;
			safe.oldval=safe.val;

			done=false;
			boolean hadmult=justhadmult;

			justhadmult=false; // to prevent shifting down after multiplying up

			// Difficulty follows the clock. If curr is past 1 and elapsed play time is under its
			// share allowtime*curr/tot, maxdigits rises; at curr 5 that share is 30000 ms.
			// Otherwise it falls, never below 2.
			if (curr>1&&gtime-startplaytime<allowtime*curr/tot) {
				maxdigits=Math.min(upto*2,maxdigits+1);
			} else {
				maxdigits=Math.max(2,maxdigits-1);
			}

			// Division is tried first, only on a multiple of 10 and while divisions stay under two
			// thirds of additions. It divides by the largest of 1000, 100 or 10 that fits, so 300
			// gives target 3 and 450 gives 45.
			if (allowmultdiv&&safe.val>=10&&!hadmult&&(divtot*3/2)<addtot&&safe.val%10==0&&u.rand(2)==0) { // operator - division
				if (safe.val%1000==0) {
					safe.target=safe.val/1000;
				} else if (safe.val%100==0) {
					safe.target=safe.val/100;
				} else {
					safe.target=safe.val/10;
				}
				safe.multdiv=true;
				done=true;
				++divtot;
			} else if (!hadmult&&safe.val>10&&divtot*2+1<addtot&&u.rand(2)==0) { // shift down

				// Rounds to a column: base depends on maxdigits and the length of val, and tok is
				// the part below it. The target either clears tok, counted as a subtraction, or
				// rounds up past it, counted as an addition.
				int base=u.tenpower[Math.min(maxdigits/2+1,u.numberlen(safe.val)-1)];
				int tok=safe.val%base;

				if (tok!=0&&u.rand(2)!=0) {
					safe.target=safe.val+u.tenpower[u.numberlen(tok)]-tok;
					++addtot;
				} else {
					safe.target=safe.val-tok;
					++subtot;
				}

				done=true;

			} else if (allowmultdiv&&(!onetoten||safe.val==1)&&(!zerototwenty||safe.val==2||safe.val==1)&&
					safe.val>0&&safe.val<u.tenpower[upto-1]&&((multot*2+1<addtot)||(multot+1<addtot&&u.rand(2)==0))) { // operator - multiply

				// Multiply is offered only for values below the top column, and only from 1 (or
				// from 1 or 2) in the small-number modes. The free column count upto-n picks the
				// factor: more than 2 gives 1000, exactly 2 gives 100, otherwise 10.
				int n=u.numberlen(safe.val);

				if (upto-n>2) {
					safe.target=safe.val*1000;
				} else if (upto-n==2) {
					safe.target=safe.val*100;
				} else {
					safe.target=safe.val*10;
				}

				safe.multdiv=true;
				done=true;
				++multot;

				justhadmult=true;

			} else if (safe.val>=u.tenpower[upto-1]&&(multot*2+1)<addtot&&safe.val%u.tenpower[upto-1]!=0) { // remove greatest power of ten
				// Drops the top column's part of val. With maxdigits at least 2, a random number
				// of units from the next column down may also be removed, up to but not including
				// futher, that column's digit.
				safe.target=safe.val%u.tenpower[upto-1];

				if (maxdigits>=2) {
					int futher=safe.target/u.tenpower[upto-2];

					if (futher>1) {
						safe.target=safe.target-u.rand(futher)*u.tenpower[upto-2];
					}
				}

				++subtot;
				done=true;
			}

			// Fallback add or subtract, retried until the result stays in range. Each try counts
			// toward addtot or subtot even when rejected, and the choice leans toward whichever of
			// the two is behind.
			while (!done) {

				int base;
				if (onetoten) {
					base=u.rand(10)+1;
				} else if (zerototwenty) {
					base=u.rand(21);
				} else {
					base=(1+u.rand(u.tenpower[maxdigits/2]+1))*u.tenpower[u.rand(upto-maxdigits/2+1)];
				}

				if (addtot>subtot&&u.rand(3)==0||addtot<subtot&&u.rand(3)!=0||addtot==subtot&&u.rand(2)==0) { // number added/subtracted
					int limit;
					if (onetoten) {
						limit=11;
					} else if (zerototwenty){
						limit=21;
					} else {
						limit=u.tenpower[upto];
					}

					// Additions must stay below limit: 11 for 1-10, 21 for 0-20, otherwise an
					// upto-based bound. Subtractions may not go below 1 in the 1-10 mode or below
					// 0 otherwise.
					if (safe.val+base<limit) {
						safe.target=safe.val+base;
						done=true;
					}
					++addtot;
				} else {
					if (safe.val-base>=(onetoten?1:0)) {
						safe.target=safe.val-base;
						done=true;
					}
					++subtot;
				}
			}

			String msg;
			// The prompt shows a factor for multdiv sums, so val 3 with target 300 gives the
			// multiply sign and 100. Otherwise it shows a signed difference, formatted through n
			// in decimal games.
			if (safe.multdiv) {
				if (safe.val<safe.target) {
					msg=u.mults+String.valueOf(safe.target/safe.val);
				} else {
					msg=u.divs+String.valueOf(safe.val/safe.target);
				}
			} else {
				String str;
				if (isdecimal) {
					str=new n(Math.abs(safe.val-safe.target),lcm,(byte)6).display();
				} else {
					str=String.valueOf(Math.abs(safe.val-safe.target));
					int n=str.length()-u.count(str,'0');
				}

				if (safe.val<safe.target) {
					msg='+'+str;
				} else {
					msg='-'+str;
				}
			}

			if (safe.val!=safe.target) { // make sure we have an incorrect number not a leftover correct one
				currtext=msg;
				spokenWord.findandsay(msg);
				safe.showinc=msg;
			}
		}

		// A new policeman is added every coptime of game time while police are on and the dial
		// phase lasts.
		if (!ending&&police&&gtime-lastcopper>coptime&&coppertot<coppers.length-1) {
			coppers[coppertot++]=new policeman();
			lastcopper=gtime;
		}

		if (wantexit!=0&&gtime>wantexit) {
			wantexit=0;

			// Runs 3 s after capture or boarding, matching the 3000 ms moves. A capture adds
			// nothing; otherwise the jewel count adds to the score of the sums.
			exitbutton(10240);

			clearexit=true;

			String msg;

			// The all and some cases score the same jewel count and differ only in the message
			// shown.
			if (caught) {
				msg=rgame.getParm("gotcaught");
				noreward=true;

			} else if (gotjewels==jewels.length) {
				score(gotjewels);
				msg=rgame.getParm("gotall");
			} else if (gotjewels>0) {
				score(gotjewels);
				msg=rgame.getParm("gotsome");
			} else {
				msg=rgame.getParm("gotnone");
			}

			showmessage(msg,4096,4096,12288,8192);
		}

	}

	/**
	 * Carries the scene off by dx,dy. The pointer copy and every picked-up jewel move together
	 * over 3000 ms, while police other than the catcher follow over 6000 ms and so lag behind.
	 */
	void movesprite(int dx,int dy) {

		gamePanel.drop(copysprite);

		copysprite.moveto(copysprite.x+dx,copysprite.y+dy,3000);

		gamePanel.showSprite=false;
		for (int gg=0;gg<jtot;++gg) {
			if (jewels[gg].pickedup) {
				gamePanel.drop(jewels[gg]);
				jewels[gg].moveto(jewels[gg].x+dx,jewels[gg].y+dy,3000);
				jewels[gg].temp=true;
			}
		}
		
		copysprite.temp=true;

		for (int gg=0;gg<coppertot;++gg) {
			if (!coppers[gg].catcher) {
				coppers[gg].moveto(coppers[gg].x+dx,coppers[gg].y+dy,6000);
			}
			coppers[gg].temp=true;
		}

	}

	/**
	 * Escape plane at 1/6 of the screen, placed against the left or right edge in the lower two
	 * thirds and retried until it overlaps nothing.
	 */
	class plane extends mover {
		sharkImage image;
		plane() {
			image=sharkImage.random("safeplane_");
			image.w=16384/6;
			image.h=16384/6;
			image.adjustSize(screenwidth,screenheight);
			w=image.w;
			h=image.h;
			
			for (;;) {
				y=16384/3+u.rand(16384*2/3-h);
				if (u.rand(2)==0) {
					x=0;
					image.lefttoright=false;
				} else {
					x=16384-w;
					image.lefttoright=true;
				}

				if (!gamePanel.overany(x,y,w,h)) break;
			}

			addMover(this,x,y);
			gamePanel.puttobottom(this);
		}

		public void changeImage(long time) {
			// Boarding happens once and only if the player is not caught. The plane flies off past
			// the opposite top corner, and movesprite shifts the pointer and jewels by the same
			// dx,dy so they ride along; a plane at x 0, y 8000 gets dx 16384 and dy -8000.
			if (!caught&&!catchplane&&mouseOver) {
				catchplane=true;
				int dx,dy;
				
				if (x==0) {
					dx=16384-x;
					dy=-y;
					moveto(16384,0,3000);
				} else {
					dx=-x-w;
					dy=-y;
					moveto(-w,0,3000);
				}
				
				movesprite(dx,dy);
				temp=true;
				gamePanel.bringtotop(this);

				wantexit=gtime+3000;
			}
		}

		public void paint(Graphics g,int x,int y,int w,int h) {
			image.paint(g,x,y,w,h);
		}
	}

	/**
	 * Jewel one sixth of the safe interior's size, placed at random inside the interior centred on
	 * midx,midy.
	 */
	class jewel extends mover {
		sharkImage image;
		boolean pickedup;
		jewel() {
			image=sharkImage.random("safetreasure_");
			image.w=iwidth/6;
			image.h=iheight/6;
			image.adjustSize(screenwidth,screenheight);
			w=image.w;
			h=image.h;
			// make sure doesn't overlap any existing jewels

			for (int zz=1;zz<100;++zz) {
				// Up to 99 random spots are tried. Each is checked against the jewels already
				// built, which jtot counts while afterDraw fills the array; if no spot is free,
				// the last one is kept.
				x=midx-iwidth/2+u.rand(iwidth-w);
				y=midy-iheight/2+u.rand(iheight-h);

				boolean ok=true;

				for (int gg=0;gg<jtot;++gg) {
					if (
							x<=jewels[gg].x+jewels[gg].w&&
							x+w>=jewels[gg].x&&
							y<=jewels[gg].y+jewels[gg].h&&
							y+h>=jewels[gg].y) {
						ok=false;
						break;
					}
				}

				if (ok) break;
			}

			addMover(this,x,y);
		}

		public void changeImage(long gtime) {
			// Touching an unpicked jewel attaches it to the mouse and counts it; picking stops
			// once the player is caught or has boarded.
			if (!caught&&!catchplane&&!pickedup&&mouseOver) {
				gamePanel.attachToMouse(this);
				pickedup=true;
				++gotjewels;
			}
		}

		public void paint(Graphics g,int x,int y,int w,int h) {
			boolean clip=false;
			// Until picked up, painting is clipped to the area right of rectangle 4 of the safe
			// image, so any part of the jewel left of that edge is hidden.
			if (!pickedup) {
				Rectangle r=safe.image.getRect(4);
				g.setClip(r.x+r.width,0,screenwidth,screenheight);
				clip=true;
			}
			image.paint(g,x,y,w,h);
			if (clip) g.setClip(null);
		}

	}

	/**
	 * Policeman one fifth of the safe interior's size, placed at a random spot that overlaps
	 * nothing.
	 */
	class policeman extends mover {
		sharkImage image=sharkImage.random("safepolice_");
		int oldw;
		int lastx;
		Font font;
		FontMetrics metrics;
		long lastdraw;
		boolean catcher;
		randrange_base chasespeed;
		policeman() {
			image.w=iwidth/5;
			image.h=iheight/5;
			image.adjustSize(screenwidth,screenheight);
			w=image.w;
			h=image.h;

			for (;;) {
				x=u.rand(16384-w);
				y=u.rand(16384-h);

				if (!gamePanel.overany(x,y,w,h)) break;
			}

			addMover(this,x,y);
		}

		public void changeImage(long time) {

			// Police act only after the safe opens. Touching one catches the player: every
			// policeman switches to its catch image, this one leaves off the right edge, and
			// movesprite drags the pointer and jewels with it.
			if (ending&&!caught&&!catchplane) {
				if (mouseOver) {
					caught=true;
					catcher=true;

					for (int gg=0;gg<coppertot;++gg) {
						coppers[gg].image.setControl("catch");
					}

					moveto(16384,y,3000);
					movesprite(16384-x,0);
					temp=true;
					wantexit=gtime+3000;

				} else {
					if (chasespeed==null) {
						chasespeed=new randrange_base(100,200,100);
					}

					// Chase step: maxmove allows a quarter of the screen width per second since
					// the last call, capped at the pixel distance to copysprite so it cannot
					// overshoot, then scaled by size/200. For example, 40 ms on an 800-pixel
					// screen gives 8 pixels, or 4 if size is 100.
					int size=chasespeed.next(gtime);

					int base=200; // divisor for size - larger value means slower chase

					int maxmove=(int)((time-lastdraw)*screenwidth/4000);

					int dx=(copysprite.x-x)*screenwidth/16384;
					int dy=(copysprite.y-y)*screenheight/16384;
					int dist=(int)Math.sqrt(dx*dx+dy*dy);
					int move=Math.min(maxmove,dist)*size/base;

					if (dist>0) {
						// The step is split along the pixel direction and converted back to 16384
						// units, updating tox and toy along with x and y.
						x=tox+=move*dx/dist*16384/screenwidth;
						y=toy+=move*dy/dist*16384/screenheight;

					}
				}
			}

			// Stored on every call, so the first chase frame measures from the previous frame
			// rather than from zero.
			lastdraw=time;
		}

		public void paint(Graphics g,int x,int y,int w,int h) {
			// Faces the direction of travel by comparing x with the value painted last time.
			image.lefttoright=x<lastx;
			image.paint(g,x,y,w,h);
			lastx=x;
		}
	}

	/**
	 * Undo button over rectangle 0 of the safe image. A click only sets safem.undo, which
	 * safem.paint consumes on its next paint.
	 */
	class undo extends mover {
		String str;
		int oldw;
		Font font;
		FontMetrics metrics;
		undo() {
			str=rgame.getParm("undo");
			Rectangle r=safe.image.getRect(0);
			w=r.width*16384/screenwidth;
			h=r.height*16384/screenheight;
			addMover(this,r.x*16384/screenwidth,r.y*16384/screenheight);
		}

		public void mouseClicked(int x,int y) {
			safe.undo=true;
		}

		public void paint(Graphics g,int x,int y,int w,int h) {
			if (ending) {kill=true;return;}
			// Shown only while a target is pending and unreached and the value has moved from
			// where the sum began; the font is resized when the button width changes.
			if (safe.target<0||safe.target==safe.val||safe.val==safe.oldval) return;

			if (font==null||oldw!=w) {
				oldw=w;
				font=sizeFont(null,g,str,w,h);
				metrics=getFontMetrics(font);
			}
			g.setFont(font);

			g.setColor(Color.orange);
			g.fillRect(x,y,w,h);
			u.buttonBorder(g,new Rectangle(x,y,w,h),Color.orange,!mouseDown);
			g.setColor(Color.white);
			g.drawString(str,x+w/2-metrics.stringWidth(str)/2,y+h/2+metrics.getAscent()/2);
		}
	}

	/**
	 * Clickable arrow whose val is the step for its column. UP10, UP, DOWN and DOWN10 sit at -5/2,
	 * -3/2, +1/2 and +3/2 heights from midy, and LEFT and RIGHT flank the number row with a gap of
	 * exactly upto+1 columns.
	 */
	class arrow extends mover {
		byte type;
		int val;
		int pos; // index in arrows
		arrow(byte type,int val,int pos) {
			this.val=val;
			this.type=type;
			this.pos=pos;

			w=width;
			h=height;
			switch (this.type) {
				case UP: {
					addMover(this,midx+(upto+1)*width/2-u.numberlen(this.val)*width,midy-height*3/2);
					break;
				}
				case DOWN: {
					addMover(this,midx+(upto+1)*width/2-u.numberlen(this.val)*width,midy+height/2);
					break;
				}
				case LEFT: {
					addMover(this,midx-(upto+3)*width/2,midy-height/2);
					break;
				}
				case RIGHT: {
					addMover(this,midx+(upto+1)*width/2,midy-height/2);
					break;
				}
				case UP10: {
					addMover(this,midx+(upto+1)*width/2-u.numberlen(this.val)*width,midy-height*5/2);
					break;
				}
				case DOWN10: {
					addMover(this,midx+(upto+1)*width/2-u.numberlen(this.val)*width,midy+height*3/2);
					break;
				}
			}
		}


		/**
		 * Clicks are only queued; safem applies them one at a time once any animation finishes.
		 */
		public void mouseClicked(int x,int y) {
			safe.addshift(pos);
		}

		public void paint(Graphics g,int px,int py,int pw,int ph) {

			if (!allowmultdiv&&(type==LEFT||type==RIGHT)) return; // don't show if multiply and divide not allowed


			g.setColor(Color.black);
			g.fillRect(px,py,pw,ph);

			u.buttonBorder(g,new Rectangle(px,py,pw,ph),Color.black,!mouseDown);

			g.setColor(Color.red);

			// The triangle spans half the button around its centre; the 10-step kinds add a bar at
			// the tip.
			int adjust=ph/4;
			int starty=py+ph/2-adjust;
			int midy=py+ph/2;
			int endy=py+ph/2+adjust;
			int startx=px+pw/2-adjust;
			int midx=px+pw/2;
			int endx=px+pw/2+adjust;

			switch (this.type) {
				case UP: {
					g.fillPolygon(new int[]{startx,midx,endx},new int[]{endy,starty,endy},3);
					break;
				}
				case DOWN: {
					g.fillPolygon(new int[]{startx,midx,endx},new int[]{starty,endy,starty},3);
					break;
				}
				case LEFT: {
					g.fillPolygon(new int[]{endx,endx,startx},new int[]{starty,endy,midy},3);
					break;
				}
				case RIGHT: {
					g.fillPolygon(new int[]{startx,startx,endx},new int[]{starty,endy,midy},3);
					break;
				}
				case UP10: {
					g.fillPolygon(new int[]{startx,midx,endx},new int[]{endy,starty,endy},3);
					g.fillRect(startx,starty-1,endx-startx,2);
					break;
				}
				case DOWN10: {
					g.fillPolygon(new int[]{startx,midx,endx},new int[]{starty,endy,starty},3);
					g.fillRect(startx,endy-1,endx-startx,2);
					break;
				}
			}
		}
	}

	/**
	 * The safe and its dial: val is the shown number, series holds the values of a running step
	 * animation, and queue holds the arrow clicks waiting their turn.
	 */
	class safem extends mover {
		int val;
		int target; // current target (-1 if none)
		int oldval;

		long start;
		long end;
		long open;
		boolean shifthorz;
		boolean multdiv;
		boolean undo;
		int[]series; // series to use in animation
		int[]queue; // of arrow indices

		sharkImage image=sharkImage.random("safe_");
		String showinc; // change wanted, shown under the number

		/**
		 * Sized from 8192 by 8192*31/16 before adjustSize and centred on the middle of the 16384
		 * space.
		 */
		safem() {
			image.w=8192;
			image.h=8192*31/16;
			image.adjustSize(screenwidth,screenheight);
			w=image.w;
			h=image.h;
			addMover(this,(8192-w/2),(8192-h/2));

		}

		void addshift(int n) {
			queue=u.addint(queue,n);
		}

		/**
		 * Takes queued arrows in order until one yields a step. A move that would leave range is
		 * dropped and the next one tried: DOWN below 0, LEFT past the column limit, RIGHT on a
		 * non-multiple of 10, or a 10-step with nothing to do.
		 */
		void nextseries() {
			while (series==null&&queue!=null&&queue.length>0) {
				arrow arrow=arrows[queue[0]];

				int[]queue1=queue;

				queue=u.removeint(queue,0);

				switch (arrow.type) {
					case UP: {

						if (val+arrow.val<u.tenpower[upto]*2) {
							series=new int[]{val,val+arrow.val};
							start=gtime;
							end=start+shifttime;
						}
						break;
					}
					case DOWN: {
						int dif=val-arrow.val;
						if (dif>=0) {
							series=new int[]{val,dif};
							start=gtime;
							end=start+shifttime;
						}
						break;
					}
					case LEFT: {
						if (val<u.tenpower[upto]&&val>0) {
							series=new int[]{val,val*10};
							shifthorz=true;
							start=gtime;
							end=start+shifttime;
						}
						break;
					}
					case RIGHT: {
						if (val>0&&(val%10==0)) {
							series=new int[]{val,val/10};
							shifthorz=true;
							start=gtime;
							end=start+shifttime;
						}
						break;
					}
					case UP10: {
						// UP10 rolls this column up to its next 10. With step 10 and val 347, dif
						// is 100-(47-7)=60, so the series runs 347 to 397 over 1200 ms, and the UP
						// arrow at the next index, put back at the queue head, makes the final
						// step to 407. A column digit of 9 takes one plain step.
						int dif=arrow.val*10-(val%(arrow.val*10)-val%arrow.val); // difference to next multiple of 10 in this position, or the multiple of 10 after

						if (dif>0&&val+dif<u.tenpower[upto+1]*2) {
							if (dif>arrow.val) {
								series=new int[dif/arrow.val];

								for (int gg=0;gg<series.length;++gg) {
									series[gg]=val+gg*arrow.val;
								}

								start=gtime;
								end=start+Math.max(shifttime,shifttime*(dif/arrow.val)/3);
								queue=queue1;
								++queue[0]; // follow with the single step up arrow
							} else {
								series=new int[]{val,val+arrow.val};
								start=gtime;
								end=start+shifttime;
							}
						}

						break;
					}
					case DOWN10: {
						// DOWN10 rolls the column down to 0. With step 10 and val 347, dif is 40
						// and the series is 347, 337, 327, 317, 307 over 800 ms; a column already
						// at 0 gives dif 0 and the click is dropped.
						int dif=val%(arrow.val*10)-val%arrow.val; // difference to next multiple of 10 in this position, or the next multiple of 10 before
						if (dif>0&&val-dif>=0) {
							series=new int[dif/arrow.val+1];
							for (int gg=0;gg<series.length;++gg) {
								series[gg]=val-gg*arrow.val;
							}

							start=gtime;
							end=start+Math.max(shifttime,shifttime*dif/arrow.val/3);
						}
						break;
					}
				}
			}
		}

		/**
		 * Paints the safe and, during the dial phase, the number box. It applies a pending undo,
		 * advances or finishes the step animation, starts the next queued step and checks the
		 * target.
		 */
		public void paint(Graphics g,int x,int y,int w,int h) {
			image.paint(g,x,y,w,h);

			if (arrows==null||ending) return;

			// the number
			g.setColor(Color.lightGray);

			// The box runs from the right edge of the LEFT arrow to the RIGHT arrow and is one
			// arrow-width tall; ph doubles as the column width, so digits are drawn right to left
			// ph apart.
			int px=(arrows[0].x+arrows[0].w)*screenwidth/16384;
			int py=arrows[0].y*screenheight/16384;
			int ph=width*screenwidth/16384;
			int pw=arrows[1].x*screenwidth/16384-px;
			int mpx=px+pw/2;
			int epx=px+pw;

			g.fillRect(px,py,pw,ph);

			g.setFont(font);
			g.setColor(Color.yellow);

			// Undo drops any running animation and queued clicks and returns val to the value the
			// sum started from.
			if (undo) {
				undo=false;
				series=null;
				queue=null;
				val=oldval;
			}
			if (series!=null) {
				if (gtime>=end) {
					shifthorz=false;
					val=series[series.length-1];
					series=null;
				} else {

					g.setClip(px,py,pw,ph);
					// at is the scroll distance in pixels across all steps and index is the
					// current step. With 6 values, ph 40 and half the time gone, at is 100, index
					// 2 and yofs 20.
					int at=(int)((series.length-1)*ph*(gtime-start)/(end-start));
					int index=Math.max(0,Math.min(series.length-2,at/ph));
					String a=String.valueOf(series[index]);
					int la=a.length();
					
					if (isdecimal) {
						while (a.length()<decplaces+1) {// force to be a decimal
							a='0'+a;
						}
					}
					
					char[]c1=a.toCharArray();
					String b=String.valueOf(series[index+1]);

					int lb=b.length();
					
					if (isdecimal) {
						while (b.length()<decplaces+1) {
							b='0'+b;
						}
					}
					
					char[]c2=b.toCharArray();

					// True when the value rises, which draws the old digit moving up and the new
					// one entering from below.
					boolean down=series[index]<series[index+1];

					int n=Math.max(c1.length,c2.length);

					int yofs=at%ph;

						// la and lb are the lengths before decimal padding. A longer first value
						// means a division, so its digits slide right out of the box; otherwise
						// the new value slides left with its trailing zero entering from the
						// right.
						if (shifthorz) {
							if (la>lb) {

								px=px+pw-ph/2-metricsCharWidth/2;
								py=py+ph/2+metricsAscent/2;

								for (int gg=0;gg<n;++gg) {
									char c=c1[c1.length-1-gg];

									if (px+yofs<epx) {
										g.drawChars(new char[]{c},0,1,px+yofs,py);
									}

									px-=ph;
								}
							} else  {

								px=px+pw-ph/2-metricsCharWidth/2+ph;
								py=py+ph/2+metricsAscent/2;

								for (int gg=0;gg<n;++gg) {
									char c=c2[c2.length-1-gg];

									if (px-yofs<epx) g.drawChars(new char[]{c},0,1,px-yofs,py);

									px-=ph;

								}
							}



						} else {
							px=px+pw-ph/2-metricsCharWidth/2;
							py=py+ph/2+metricsAscent/2;

							for (int gg=0;gg<n;++gg) {
								char c1a,c2a;

								// Columns beyond a value's length read as '0', so digits that
								// appear or vanish roll like any other.
								if (gg<c1.length) {
									c1a=c1[c1.length-1-gg];
								} else {
									c1a='0';
								}
								if (gg<c2.length) {
									c2a=c2[c2.length-1-gg];
								} else {
									c2a='0';
								}

								if (c1a==c2a) {
									g.drawChars(new char[]{c1a},0,1,px,py);

								} else if (down) {

									g.drawChars(new char[]{c1a},0,1,px,py-yofs);
									g.drawChars(new char[]{c2a},0,1,px,py-yofs+ph);
								} else {
									g.drawChars(new char[]{c1a},0,1,px,py+yofs);
									g.drawChars(new char[]{c2a},0,1,px,py+yofs-ph);
								}
								px-=ph;
							}
						}
					// The clip is reset to the whole screen for the text drawn later.
					g.setClip(0,0,screenwidth,screenheight);
				}
			}

			if (series==null) {
				String a=String.valueOf(val);
				
				if (isdecimal) {
					while (a.length()<decplaces+1) {// force to be a decimal
						a='0'+a;
					}
				}
				
				int n=a.length();
				px=px+pw-ph/2-metricsCharWidth/2;
				py=py+ph/2+metricsAscent/2;

				for (int gg=0;gg<n;++gg) {
					g.drawString(a.substring(n-1-gg,n-1-gg+1),px,py);
					px-=ph;
				}

				// Queued arrows start only when no animation runs, and the target check needs the
				// same state, so values passed mid-animation never count.
				if (queue!=null&&queue.length>0) nextseries();

				// nextnum==0 keeps a solved sum from scoring again on later paints before
				// afterDraw sets the next one.
				if (!ending&&series==null&&val==target&&nextnum==0) {
					nextnum=gtime+200;
					gamescore(1);
				}
			}

			if (isdecimal) {
				int rad=ph/8;
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
				// The decimal point sits on the boundary decplaces columns in from the right edge.
				g.fillOval(epx-ph*decplaces-rad,py-metrics.getAscent()*3/8-rad,rad*2,rad*2);
				g.setColor(Color.black);
				g.drawOval(epx-ph*decplaces-rad,py-metrics.getAscent()*3/8-rad,rad*2,rad*2);
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
			}

			// While unsolved, the wanted change is drawn three rows below, centred on mpx. With
			// showsofar, the net change since oldval goes one row further down, shown as a factor
			// when multdiv is set and aremults holds.
			if (target>=0&&val!=target) {
				g.setColor(Color.white);
				int dx=metrics.stringWidth(showinc);
				g.drawString(showinc,mpx+dx/2-dx,py+ph*3);

				if (showsofar&&val!=oldval) {
					// show total of previous additions
					String msg;

					if (multdiv&&aremults(oldval,val)) {
						if (oldval<val) {
							msg=u.mults+String.valueOf(val/oldval);
						} else {
							msg=u.divs+String.valueOf(oldval/val);
						}
					} else {
						if (isdecimal) {
							if (val>=oldval) {
								msg='+'+new n(val-oldval,lcm,(byte)6).display();
							} else {
								msg='-'+new n(oldval-val,lcm,(byte)6).display();
							}
						} else {
							msg=String.valueOf(val-oldval);

							if (val>=oldval) msg='+'+msg;
						}
					}

					g.setColor(Color.orange);
					g.drawString(msg,mpx+dx/2-metrics.stringWidth(msg),py+ph*4);
				}
			}
		}
	}


	// whether one number is the other times a power of ten
	boolean aremults(int a,int b) {
		// Zero and equal values never count. Otherwise the larger must equal the smaller scaled by
		// the u.tenpower entry picked by the difference of their u.numberlen values.
		if (a==0||b==0||a==b) return(false);

		if (a>b) {
			return(a==b*u.tenpower[u.numberlen(a)-u.numberlen(b)]);
		} else {
			return(b==a*u.tenpower[u.numberlen(b)-u.numberlen(a)]);
		}
	}


}
