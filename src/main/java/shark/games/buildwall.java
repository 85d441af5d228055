/*
 * Runs a fraction wall game in one of two modes, chosen by whether the "plug" parameter is absent.
 * In building mode the player names each brick of the current row with the fraction chooser `gf`,
 * row by row upward. In plug mode the whole wall is shown and each correctly named brick is
 * knocked out, freeing hidden prizes and devils. `setupwall` fills the parallel per-row arrays
 * `bricks`, `full` and `brickr`, and `wallc.paint` sizes the rows on its first paint. `drawbrick`
 * records each brick's pixel rectangle, which prizes, devils and coins then use for placement.
 * `gf2.update` judges answers and advances through `nextbrick`/`nextrow`, while `afterDraw` runs
 * the per-frame movement; in harder building mode, two collectors race for coins on the target
 * brick.
 */
package shark.games;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import shark.Demo_base;
import shark.fractionspec;
import shark.getfraction2;
import shark.mover;
import shark.n;
import shark.noise;
import shark.options;
import shark.randrange_base;
import shark.sharkGame;
import shark.sharkImage;
import shark.u;

/*
	an area divided into 12 rows
	each row divided into enough bricks to "build" that row

	target: one brick at a time

   prizes (6)
   devils (6)
*/

public class buildwall extends sharkGame {

	/** max number of rows */
	static final int MAXROWS=12;
	/** how many rows to build */
	static final int BUILDROWS=10;
	/**
	 * Number of prizes, and of devils; the plug game ends in `fini` once `wintot+losetot` reaches
	 * it.
	 */
	static final int PRIZETOT=6;
	static final int deviltot=PRIZETOT;
	/**
	 * Brick fill colour; the lighter shade marks the target brick and the darker one draws
	 * outlines and the current-row frame.
	 */
	static Color brickcolor=new Color(255,128,128);
	static Color brickcolordark=brickcolor.darker();
	static Color brickcolorlight=brickcolor.brighter();

	n[] nn;
	/**
	 * Wall extent in the 0..16384 virtual coordinate space used by movers.
	 */
	int leftx=0; // extent of wall
	int rightx=16384;
	int hwidth=rightx-leftx;
	int topy=0; // extent of wall
	/**
	 * 15018 is 16384*11/12 rounded down, so the wall leaves the bottom twelfth of the space for
	 * the chooser.
	 */
	int bottomy=15018; // only go to 11/12
	/**
	 * Pixels; `brickhh` holds the same height in virtual units (`brickh*16384/screenheight`), and
	 * both stay 0 until the first wall paint.
	 */
	int brickh; // height of a normal brick
	int brickhh;
	int curry; // top of curr row
	/**
	 * Stays -1 until `wallc.paint` first runs, which uses that value to size the bricks and start
	 * play.
	 */
	int currrow=-1; // curr row (0..] counting from bottom
	n[][] bricks=new n[MAXROWS][];
	/**
	 * In building mode an entry becomes true once that brick is named. In plug mode every entry
	 * starts true and is cleared when the brick is knocked out, opening it for prizes.
	 */
	boolean[][] full=new boolean[MAXROWS][]; // true = full, false = may get prize
	/**
	 * Pixel rectangles rewritten by `drawbrick` on every paint; all pixel/virtual conversions for
	 * prizes, devils and coins read them.
	 */
	Rectangle[][] brickr=new Rectangle[MAXROWS][]; // bricks positions and sizes
	/**
	 * Value the chooser answer must equal; `wantpos` is the sum of numerators to its left, over
	 * the row's first denominator.
	 */
	n want; // target
	n wantpos; // target offset
	int wantcol,wantrow; // above target
	getfraction2 gf;
	n movingfrac=new n(1,4); // bar
	wallc wallc;
	n.nspec nspec;
	String mess;
	boolean hadmess;
	messm messm;

	static final byte DOOR=0,WINDOW=1;

	int[] starters;

	int losttot;
	int traptot;
	/**
	 * Measured once with `nspec` and used to tile "?" marks across the target brick.
	 */
	int qw,qa; // "?" width and ascender

	prize[] prizes; // will only have 1 set of prizes, trapped or not
	devil[] devils;

	int bricktot;
	/**
	 * Shuffled permutation of 0..bricktot-1; plug mode visits bricks in this order, one index per
	 * correct answer.
	 */
	int[] brickorder;
	int currbrick=-1;
	boolean building;
	boolean simple;
	/**
	 * Display flags read once at construction, choosing percent or decimal labels in `drawbrick`
	 * and `biglist`.
	 */
	boolean pc=fractionspec.haspercent(),decimal=fractionspec.hasdecimals();
	Image dummy;
	Graphics g2;
	boolean wantnextbrick;
	int odds=16;
	long lasttime,freetime,deviltime;
	int lastx,lasty;
	int cointot; // how many coins to grab this turn
	coin[] coins=new coin[PRIZETOT];
	collector goodcollector,collector;
	coin[] mycoins=new coin[0];
	hand goodleft,badleft,goodright,badright;
	boolean wantcoins;
	boolean goodgrab;
	int wintot,losetot; // prizes saved or not
	/**
	 * Highest pixel y reached by a collector's coin stack or body; `nextrow` ends the game when it
	 * nears the next row.
	 */
	int topcoiny=screenheight;
	long lastgrab;
	/**
	 * Time the current target was set; the rival collector waits one grab time after it before
	 * moving.
	 */
	long lastset=gtime;
	int[] denomlist;
	int maxsel;
	boolean isratio=fractionspec.hasratio();
	boolean isdecimal=fractionspec.decimalplaces()>0;
	/**
	 * After a wrong answer, chooser updates are ignored until this time.
	 */
	long notuntil;

	public buildwall() {
		errors=true;
		listen=false;
		peep=false;
		wantSprite=false;
		nn=new n[] { new n(1,2),new n(1,3)};
		denomlist=fractionspec.denomlist();
		if (fractionspec.hasvulgar()) denomlist=fractionspec.addfactors(denomlist);
		denomlist=max10(denomlist);
		starters=getstarters(denomlist);
		gamePanel.clearWholeScreen=true;
		// Building mode is the default; any "plug" parameter switches to the knock-out game.
		building=rgame.getParm("plug")==null;
		if (building) {
			optionlist=new String[] {"wall_harder"};
			// The "wall_harder" option off means the simple game, without speed control, coins or
			// collectors.
			simple=!options.option(optionlist[0]);
			markoption();
			wantspeed=true;
		} else {
			wantspeed=true;
			gamescore1=true;
		}
		buildTopPanel();
		markoption();
		if (building && simple) {
			speedpanel.setVisible(false);
			help("help_buildwall");
		}
		else if (building)
			help("help_buildwall2");
		else
			help("help_plugwall");
		// Must precede `setupextras`: decimal mode replaces `denomlist` with {10} inside
		// `setupwall`, and `biglist` reads that list when the chooser is built.
		setupwall();
		setupextras();
	}

  public void restart() {
    super.restart();
	if (building) {
		optionlist=new String[] {"wall_harder"};
		simple=!options.option(optionlist[0]);
		markoption();
		speedpanel.setVisible(!simple);
	}
	if (building && simple) {
		speedpanel.setVisible(false);
		help("help_buildwall");
	}
	else if (building)
		help("help_buildwall2");
	else
		help("help_plugwall");
	// Returning `currrow` to -1 and `brickhh` to 0 makes the next wall paint resize rows and
	// restart play. `bricktot` is zeroed because `setupwall` adds to it.
	currbrick=-1;
	currrow=-1;
	cointot=0;
	bricktot=0;
	wintot=0;
	losetot=0;
	prizes=null;
	devils=null;
	brickhh=0;
	topcoiny=screenheight;
	nspec=null;
    setupwall();
    setupextras();
  }

	/**
	 * Keeps only denominators up to 10, e.g. {2,3,12} gives {2,3}; if nothing survives, {2,4,8} is
	 * used instead.
	 */
	int[] max10(int[] list) {
		int[] l=new int[0];
		for (int i=0; i<list.length; i++)
			if (list[i]<=10)
				l=u.addint(l,list[i]);
		if (l.length==0) return new int[] {2,4,8};
		return l;
	}

	/**
	 * Hands are built before the collectors because each collector's constructor copies the hand
	 * fields into its own `left`/`right`.
	 */
	void setupextras() {
		if (building && !simple) {
			badleft=new hand(sharkImage.random("wallhand_"));
			badright=new hand(new sharkImage(badleft.im,false));
			badright.im.lefttoright=true;
			goodleft=new hand(sharkImage.random("wallgoodhand_"));
			goodright=new hand(new sharkImage(goodleft.im,false));
			goodright.im.lefttoright=true;
			goodcollector=new collector(true);
			gamePanel.puttobottom(goodcollector);
			collector=new collector(false);
			gamePanel.puttobottom(collector);
			goodleft.collector=goodcollector;
			goodright.collector=goodcollector;
			badleft.collector=collector;
			badright.collector=collector;
		}
		addMover(wallc=new wallc(),leftx,topy);
		if (building && !simple) {
			// Each hand sits at a bottom corner of its collector, straddling the collector's lower
			// edge by half the hand's height.
			addMover(goodleft,goodcollector.x,goodcollector.y+goodcollector.h-goodleft.h/2);
			addMover(goodright,goodcollector.x+goodcollector.w-goodright.w,goodcollector.y+goodcollector.h-goodright.h/2);
			addMover(badleft,collector.x,collector.y+collector.h-badleft.h/2);
			addMover(badright,collector.x+collector.w-badright.w,collector.y+collector.h-badright.h/2);
		}
		gf=new gf2(biglist());
		gf.centre=true; gf.nozero=true;
		gf.h=1365;
		// The chooser spans the full width in building mode and about 70% (11470/16384) in plug
		// mode, centred along the bottom edge.
		gf.w=building?16384:11470;
		addMover(gf,8192-gf.w/2,16384-gf.h);
	}

	/**
	 * Builds each row's bricks so that their numerators sum to the row's denominator, a whole wall
	 * width. It also allocates the matching `full` and `brickr` rows and counts `bricktot`.
	 */
	void setupwall() {
		int prevdenom=0; // avoid same denom twice running
		int last=1; // last starter used
		int denom=1;
		bricks=new n[MAXROWS][];
		if (isratio) {
			// Ratio rows are two bricks, p/d and (d-p)/d, both scaled by 2..4. For example d=5,
			// p=2 and a factor of 3 give 6/15 and 9/15.
			int[] ris=u.shuffle(u.select(denomlist.length,denomlist.length));
			for (int i=0; i<MAXROWS; i++) {
				// After each full pass through the shuffled denominators, reshuffle, retrying
				// while the new first entry repeats the last one used.
				if (i>0 && i%ris.length==0) { // reshuffle, beware same as last
					int lastidx=ris[ris.length-1];
					do {
						ris=u.shuffle(u.select(denomlist.length,denomlist.length));
					} while (ris.length>1 && ris[0]==lastidx);
				}
				denom=denomlist[ris[i%ris.length]];
				int last2;
				do {
					// Picks a prime numerator below the denominator for the ratio split.
					last2=1+u.rand(denom-1);
				} while (!u.prime(last2));
				int same=2+u.rand(3);
				bricks[i]=new n[] { new n(last2*same,denom*same,(byte)2),new n((denom-last2)*same,denom*same,(byte)2)};
			}
		}
		if (isdecimal) denomlist=new int[] {10};
		int lastwholepos=0; // last row made of a single whole brick
		for (int g=0; g<MAXROWS; g++) {
			if (!isratio) {
				// Row 0 is always a single whole brick.
				if (g==0) {
					prevdenom=1;
					denom=1;
				} else if (!isdecimal) {
					int r;
					int[] ris=u.shuffle(u.select(denomlist.length,denomlist.length));
					for (int i=0; i<ris.length; i++) {
						int same=denomlist[ris[i]];
						// Picks the first shuffled denominator that is a multiple of the current
						// one; with vulgar fractions the multiple must also be prime. From 2 with
						// {4,6,8}, 4 and 6 qualify but 8 does not.
						if (same>denom && same%denom==0 && (!fractionspec.hasvulgar() || u.prime(same/denom))) {
							denom=same;
							break;
						}
					}
					// No multiple was found. Either return to a whole row (only after more than
					// three rows since the last one, on a coin toss) or jump to a starter
					// different from the last starter.
					if (denom==prevdenom) {
						if (g-lastwholepos>3 && 0==u.rand(2)) denom=1;
						else {
							do {
								r=u.rand(starters.length);
							} while (starters.length>1 && last==starters[r]);
							last=denom=starters[r];
						}
					}
					prevdenom=denom;
				}
				else denom=g-lastwholepos>3 && 0==u.rand(2)?1:10;
				if (denom==1) lastwholepos=g;
				// For a denominator of 1 the general branch below still runs and rebuilds the row
				// as a single 1/1 brick.
				if (denom==1) bricks[g]=new n[] { n.n1 };
				if (denom==2) bricks[g]=new n[] { new n(1,2),new n(1,2)};
				else if (!fractionspec.onlyunitfractions() || !u.prime(denom)) {
					int sum;
					if (isdecimal) {
						bricks[g]=new n[0];
						sum=0;
					} else {
						// The row starts with one unit brick, which `nextrow` relies on when it
						// picks the first target of a non-decimal row.
						bricks[g]=new n[] { new n(1,denom)}; // always at least one unit fraction
						sum=1;
					}
					int[] poss; // possible numerators
					if (isdecimal || (pc && denom==10))
						poss=u.select(1,10,9);
					else if (fractionspec.onlyunitfractions()) {
						if (denom>2 && denom%2==0) poss=new int[] { denom/2};
						else poss=new int[] { };
					} else if (denom==1)
						poss=new int[] { 1};
					else if (fractionspec.hasvulgar()) poss=u.select(2,denom,denom-2);
					else {
						if (denom>2 && denom%2==0) poss=new int[] { denom/2};
						else poss=new int[] { };
						for (int i=2; i<denom; i++) {
							if (!u.commonfactor(denom,i))
								poss=u.addint(poss,i);
						}
					}
					int pp[];
					pp=u.shuffle(u.select(poss.length,poss.length));
					// Greedily adds shuffled numerators that still fit, stopping at denom-1. For
					// denom 8, poss {4,3,5,7}: 1/8 then 5/8 gives sum 6. No other numerator fits
					// in 2, so a full pass leaves `pp` unchanged and the loop breaks; two 1/8
					// bricks then fill it: 1/8,5/8,1/8,1/8.
					while (sum<denom-1) {
						for (int i=0; i<pp.length && sum<denom-1; i++) {
							if (poss[pp[i]]<=denom-sum) {
								bricks[g]=u.addn(bricks[g],new n(poss[pp[i]],denom,(byte)1));
								sum+=poss[pp[i]];
								if (pp.length>1) pp=u.removeint(pp,i);
								else {
									pp=u.shuffle(u.select(poss.length,poss.length));
									i=-1;
								}
							}
						}
						// A pass that added nothing leaves `pp` at full length, so no numerator
						// can fit any more.
						if (pp.length==poss.length) break;
						pp=u.shuffle(u.select(poss.length,poss.length));
					}
					// fill the rest with unit fractions
					while (sum<denom) {
						bricks[g]=u.addn(bricks[g],new n(1,denom));
						sum++;
					}
				} else {
					// With only unit fractions and a prime denominator, the row is all unit
					// bricks.
					bricks[g]=new n[denom];
					for (int i=0; i<denom; i++) bricks[g][i]=new n(1,denom);
				}
				bricks[g]=n.shuffle(bricks[g]);
			} // if !isratio
			full[g]=new boolean[bricks[g].length];
			// Plug mode begins with every brick present.
			if (!building) for (int ii=0; ii<full[g].length; ii++) full[g][ii]=true;
			brickr[g]=new Rectangle[bricks[g].length];
			bricktot+=bricks[g].length;
			for (int i=0; i<bricks[g].length; i++) {
				fractionspec.type1(bricks[g][i]);
				// Reducible bricks get type 2 and the rest type 1, unless only unit fractions are
				// in play.
				if (bricks[g][i].type<=4) {
					if (!(fractionspec.onlyunitfractions()) && u.commonfactor(bricks[g][i].v,bricks[g][i].d)) bricks[g][i].type=2;
					else bricks[g][i].type=1;
				}
				brickr[g][i]=new Rectangle();
			}
		}
		brickorder=u.shuffle(u.select(bricktot,bricktot));
	}

	/**
	 * Per-frame logic, with the frame time passed in. The previous frame's time is kept in
	 * `this.lasttime` so that movement scales with elapsed milliseconds.
	 */
	public void afterDraw(long lasttime) {
		boolean prize=false;
		if (building && currrow==2) Demo_base.demoGameExit();
		// Prizes need `brickhh` and the brick rectangles, so they are created only after the wall
		// has painted once.
		if (!building && prizes==null)
			if (brickhh!=0) { // set up prizes to travel
				prizes=new prize[PRIZETOT];
				for (int i=0; i<PRIZETOT; i++) prizes[i]=new prize();
			}
		// Once finished, only the freed devils keep wandering on their random ranges.
		if (completed) {
			if (!building) {
				int dx=gamePanel.mousexs-lastx,dy=gamePanel.mouseys-lasty;
				if (dx*dx+dy*dy>32) { lastx=gamePanel.mousexs; lasty=gamePanel.mouseys; }
				for (int i=0; i<devils.length; i++) if (devils[i].free && !devils[i].got) {
					devils[i].tox=devils[i].x=devils[i].varyx.next(gtime);
					devils[i].toy=devils[i].y=devils[i].varyy.next(gtime);
					devils[i].setangle();
				}
			}
			return;
		}
		if (wintot+losetot==PRIZETOT) { fini(); }
		// The good collector has taken every coin; after two grab times the game moves on to the
		// next brick.
		if (goodgrab && cointot==0) {
            if (gtime>goodcollector.grabbing+2*goodcollector.grabtime()) {
			    goodgrab=false;
			    nextbrick();
            }
		}
		if (!simple) {
			// Coins are placed from the target's rectangle, so they wait until `drawbrick` has
			// given it a width.
			if (wantcoins && brickr[currrow][wantcol].width>0) {
				wantcoins=false;
				cointot=1+u.rand(2);
				for (int i=0; i<cointot; i++) coins[i]=new coin();
				gamePanel.puttobottom(goodcollector);
				gamePanel.bringtotop(goodleft);
				gamePanel.bringtotop(goodright);
				gamePanel.bringtotop(badleft);
				gamePanel.bringtotop(badright);
			}
		}
		if (wantnextbrick) {
			this.lasttime=gtime;
			// Devils are made on the first request, then the wall and chooser are raised so that
			// hidden devils stay behind the bricks.
			if (devils==null) {
				devils=new devil[deviltot];
				sharkImage[] ii=sharkImage.randomimages("wallenemy_",(short)devils.length);
				for (int i=0; i<devils.length; i++) devils[i]=new devil(ii[i]);
				gamePanel.bringtotop(wallc);
				gamePanel.bringtotop(gf);
				wallc.dontgrabmouse=true;
			}
			nextbrick();
			wantnextbrick=false;
		}
		if (!building && prizes!=null) {
			int i=0;
			while (prizes!=null && i<prizes.length) {
				if (!prizes[i].free || prizes[i].won) i++;
				else {
					int dx=gamePanel.mousexs-lastx,dy=gamePanel.mouseys-lasty;
					if (dx*dx+dy*dy>32) { lastx=gamePanel.mousexs; lasty=gamePanel.mouseys; }
					break;
				}
			}
			// `i` reached the end only when no prize is both free and unwon.
			if (i==prizes.length && gamePanel.mousemovertot>0) {
                gamePanel.finishwith();
                gamePanel.setCursor(null);
            }
		}
		if (!building) {
			outer:
			for (int i=0; prizes!=null && i<prizes.length; i++) {
				if (prizes[i].free && !prizes[i].won) { int dx,dy;
					prize p1=prizes[i];
					// Distance test in pixels: the prize is saved when the mouse is within one
					// prize width of its centre. A width of 819 on a 1024-pixel screen gives a
					// 51-pixel radius.
					if ((dx=(gamePanel.mousex-p1.x-p1.w/2)*screenwidth/16384)*dx+
						(dy=(gamePanel.mousey-p1.y-p1.h/2)*screenheight/16384)*dy
						<(p1.w*screenwidth/16384)*(p1.w*screenwidth/16384)) // won - put in correct empty spot
					{
						// Saved prizes line up along the bottom from the left, one width apart.
						p1.moveto(wintot++*p1.w,16384-p1.h,500);
						p1.won=true; p1.dontgrabmouse=true; // leave it but can't grab it again
						noise.play("(300)5c/",false);
						for (int j=0; j<devils.length; j++) if (devils[j].free && !devils[j].got) devils[j].setvary();
						gamescore(n.n1);
					} else {
						// After `deviltime`, a free devil whose centre comes within the same
						// radius captures the prize. Both are parked from the right edge, and
						// `continue outer` skips moving that prize.
						if (gtime>deviltime)
							for (int j=0; j<devils.length; j++) {
								if (devils[j].free && !devils[j].got &&
									((dx=(devils[j].x+devils[j].w/2-p1.x-p1.w/2)*screenwidth/16384)*dx+
									(dy=(devils[j].y+devils[j].h/2-p1.y-p1.h/2)*screenheight/16384)*dy<
									(p1.w*screenwidth/16384)*(p1.w*screenwidth/16384))) {
									p1.won=true;
									devils[j].got=true;
									p1.moveto(16384-++losetot*p1.w,16384-p1.h-4,500);
									devils[j].moveto(16384-losetot*p1.w,16384-devils[j].h-4,500);
									noise.play("(300)2e/",false);
									for (int kk=0; kk<devils.length; kk++) if (devils[kk].free && !devils[kk].got) devils[kk].setvary();
									continue outer;
								}
							}
						// The prize is pushed away from the mouse (doubled), the wall's top and
						// bottom, both screen edges and every free devil. Each devil meanwhile
						// steps along its own push vector, which points from the devil toward the
						// free prizes.
						Point p=new Point(0,0);
						int x=(p1.x+p1.w/2)*screenwidth/16384,y=(p1.y+p1.h/2)*screenheight/16384,yy=bottomy*screenheight/16384;
						avoid(p,gamePanel.mousexs,gamePanel.mouseys);
						p.x*=2; p.y*=2; // avoid mouse more strongly
						avoid(p,x,0); // top etc
						avoid(p,x,yy);
						avoid(p,0,y);
						avoid(p,screenwidth,y);
						for (int j=0; j<devils.length; j++) if (devils[j].free && !devils[j].got) {
							Point p2=new Point(0,0);
							avoid(p2,(devils[j].x+devils[j].w/2)*screenwidth/16384,(devils[j].y+devils[j].h/2)*screenheight/16384);
							p.x+=p2.x; p.y+=p2.y;
							if (gtime>deviltime) {
								// Pixel push per second times elapsed milliseconds, converted back
								// to virtual units and clamped on screen.
								devils[j].tox=devils[j].x=Math.max(0,Math.min(16384-devils[j].w,devils[j].x+(int)(p2.x*2*(lasttime-this.lasttime)*16384L/screenwidth/1000L)));
								devils[j].toy=devils[j].y=Math.max(0,Math.min(16384-devils[j].h,devils[j].y+(int)(p2.y*2*(lasttime-this.lasttime)*16384L/screenheight/1000L)));
								devils[j].setangle();
							}
                        }
						prize=true;
		                p1.tox=p1.x=Math.max(0,Math.min(16384-p1.w,p1.x+(int)(p.x*(lasttime-this.lasttime)*16384L/screenwidth/1000L)));
		                // Prizes are kept above the bottom of the wall.
		                p1.toy=p1.y=Math.max(0,Math.min(bottomy-p1.h,p1.y+(int)(p.y*(lasttime-this.lasttime)*16384L/screenheight/1000L)));
                		int k;
                		// Against each earlier prize that overlaps it, p1 is shifted one width
                		// left or right.
                		for (k=0; k<i; k++) { // don't overlap
							if (prizes[k].free && Math.abs(prizes[k].x-p1.x)<p1.w && Math.abs(prizes[k].y-p1.y)<p1.h)
								if (p1.x<prizes[k].x && prizes[k].x>p1.w || prizes[k].x>16384-p1.w*2) p1.x=p1.tox=prizes[k].x-p1.w;
								else p1.x=p1.tox=prizes[k].x+p1.w;
                		}
                		// Hiding takes two stages. First the prize must lie wholly inside an open
                		// brick, which sets `canhide`; afterwards, once its centre is over a brick
                		// still present, it settles at a random spot in that brick and is no
                		// longer free.
                		if (gtime>freetime) {
							if (!p1.canhide) { // see if can
								outer2:
								for (int j=0; j<bricks.length; j++) {
									Rectangle r1=new Rectangle(p1.x*screenwidth/16384,p1.y*screenheight/16384,p1.w*screenwidth/16384,p1.h*screenheight/16384);
									for (k=0; k<bricks[j].length; k++) {
										if (!full[j][k] && brickr[j][k].contains(r1)) {
											p1.canhide=true;
											gamePanel.puttobottom(p1);
											break outer2;
										}
									}
								}
								continue;
							}
							if (p1.canhide)
								for (int j=0; j<bricks.length; j++) {
									for (k=0; k<bricks[j].length; k++) {
										if (full[j][k] && brickr[j][k].contains((p1.x+p1.w/2)*screenwidth/16384,(p1.y+p1.h/2)*screenheight/16384)) {
											p1.brick=bricks[j][k]; p1.col=k; p1.row=j; p1.free=false; p1.canhide=false;
											gamePanel.puttobottom(p1);
											p1.moveto(brickr[j][k].x*16384/screenwidth+u.rand(brickr[j][k].width*16384/screenwidth-p1.w),
													  brickr[j][k].y*16384/screenheight+u.rand(brickhh-p1.h),200);
											noise.play("(200)2c/1f/",false);
											break;
										}
									}
								}
						}
					}
				}
			}
			// With no prize fleeing, devils drift on their random ranges.
			if (!prize)
				for (int j=0; devils!=null && j<devils.length; j++) if (devils[j].free && !devils[j].got) {
					devils[j].tox=devils[j].x=devils[j].varyx.next(gtime);
					devils[j].toy=devils[j].y=devils[j].varyy.next(gtime);
					devils[j].setangle();
				}
		}
		this.lasttime=lasttime;
	}

	/** add to p a push away from x,y for each free prize */
	void avoid(Point p,int x,int y) {
		int xx,yy,h;
        for (int k=0; k<prizes.length; k++) if (prizes[k].free && !prizes[k].won) {
			xx=(prizes[k].x+prizes[k].w/2)*screenwidth/16384; yy=(prizes[k].y+prizes[k].h/2)*screenheight/16384;
			double a=Math.atan2(yy-y,xx-x);
			h=screenwidth*10/Math.max(screenwidth/100,(int)Math.sqrt((xx-x)*(xx-x)+(yy-y)*(yy-y)));
			p.x+=(int)(h*Math.cos(a));
			p.y+=(int)(h*Math.sin(a));
        }
	}

	/**
	 * Building mode targets a random unnamed brick of the current row and moves to `nextrow` when
	 * none is left. Plug mode takes the next index from `brickorder`.
	 */
	void nextbrick() {
		int[] ris;
		int i,j,sum;
		if (building) {
			ris=u.shuffle(u.select(bricks[currrow].length,bricks[currrow].length));
        	for (j=0; j<ris.length; j++)
				if (!full[currrow][ris[j]]) {
					want=bricks[currrow][ris[j]];
					if (isratio) want=new n(bricks[currrow][0]);
					wantcol=ris[j];
					wantrow=currrow;
					// The target's left edge is the sum of numerators before it, kept in
					// `wantpos`.
					for (i=0,sum=0; i<ris[j]; i++) sum+=bricks[currrow][i].v;
					wantpos=new n(sum,bricks[currrow][0].d,(byte)1);
           			wantcoins=true;
           			lastset=gtime;
           			mess=null;
					return;
				}
		} else {
			if (Demo_base.isDemo) {
				if (Demo_base.demoIsReadyForExit(3)) return;
			}
			currbrick++; // start at 0
			// Past the last brick, the index stays at the last one and nothing changes.
			if (currbrick>=bricktot) { currbrick--; return; }
	       	if (delayedflip && !completed) flip();
	       	delayedflip=true;
	       	i=brickorder[currbrick];
	       	// Turns the flat index into a row and column by subtracting row lengths. With lengths
	       	// 1,2,4 and index 4: 4-1=3, 3-2=1, giving row 2, column 1.
	       	for (j=0; i>=0; j++) {
				if (i>=bricks[j].length) i-=bricks[j].length;
				else {
					if (isratio) want=new n(bricks[j][0]);
					else want=bricks[j][i];
					wantcol=i;
					wantrow=j;
					for (sum=0,i=0; i<wantcol; i++) sum+=bricks[j][i].v;
					wantpos=new n(sum,bricks[j][0].d,(byte)1);
            		return;
            	}
	       	}
		}
		// Only reached in building mode, once the current row is full.
		delayedflip=true;
		nextrow();
	}

	void nextrow() {
		int[] ris;
		int i,j,sum;
		// The game ends after row 9 or when the coin stacks come within a third of a brick of the
		// next row. Harder mode scores good against rival coins: 7 to 3 gives max(2,4/2)=2, a tie
		// gives 2, and fewer cancels the reward.
		if (currrow>=9 || topcoiny-brickh<brickh/3) { // done all rows or too close to top?
			exitbutton(5461);
			String parm;
			if (!simple) {
				if (collector.gotcoins.length==0) {
					parm=u.edit(rgame.getParm("gotall"),goodcollector.gotcoins.length);
					score(goodcollector.gotcoins.length);
				} else if (goodcollector.gotcoins.length>collector.gotcoins.length) {
					parm=u.edit(rgame.getParm("gotmore"),goodcollector.gotcoins.length-collector.gotcoins.length);
					score(Math.max(2,(goodcollector.gotcoins.length-collector.gotcoins.length)/2));
				} else if (goodcollector.gotcoins.length==collector.gotcoins.length) {
					parm=u.edit(rgame.getParm("gotsame"),goodcollector.gotcoins.length);
					score(2);
				} else {
					parm=u.edit(rgame.getParm("gotless"),collector.gotcoins.length-goodcollector.gotcoins.length);
					cancelreward=true;
				}
				showmessage(parm,4096,8192,12288,16384);
				clearexit=true;
			} else
				score(3);
			return;
		}
       	if (delayedflip && !completed) flip();
		// Each row lies one brick higher, so `curry` moves up by `brickhh`.
		currrow++; // start at 0
		curry-=brickhh;
		ris=u.shuffle(u.select(bricks[currrow].length,bricks[currrow].length));
       	for (j=0; j<ris.length; j++) {
			// Except in ratio and decimal rows, the first target of a row must have numerator 1;
			// `setupwall` always supplies one.
			if (!isratio && !isdecimal && bricks[currrow][ris[j]].v!=1) continue;
			want=bricks[currrow][ris[j]];
			if (isratio) want=new n(bricks[currrow][0]);
			wantcol=ris[j];
			wantrow=currrow;
			for (i=0,sum=0; i<ris[j]; i++) sum+=bricks[currrow][i].v;
			wantpos=new n(sum,bricks[currrow][0].d,(byte)1);
           	wantcoins=true;
           	lastset=gtime;
           	// The prompt naming the answer format is shown only once per game.
           	if (!hadmess && building) {
           		mess=rgame.getParm(isdecimal?"whatdec":fractionspec.haspercent()?"whatpc":"whatfr");
           		hadmess=true;
           	}
			return;
		}
	}

	/** draw brick i of row j within the wall area xx,yy,ww,hh */
	void drawbrick(Graphics g,int j,int i,int xx,int yy,int ww,int hh) {
		n want1=bricks[j][i];
		boolean full1=full[j][i];
		int sum=0; // numerators of the bricks to the left
		for (int k=0; k<i; k++) sum+=bricks[j][k].v;
		int bx=xx+ww*sum/want1.d;
		int by=yy+hh-j*brickh-brickh;
		int bw=xx+ww*(sum+want1.v)/want1.d-bx;
		brickr[j][i].x=bx;
		brickr[j][i].y=by;
		brickr[j][i].width=bw;
		brickr[j][i].height=brickh;
		if (full1) {
			if (!building && want==want1 || isratio && j==wantrow) g.setColor(brickcolorlight);
			else g.setColor(brickcolor);
			g.fillRect(bx,by,bw,brickh);
		} else if (building && want==want1) {
			g.setColor(brickcolorlight);
			g.fillRect(bx,by,bw,brickh);
		}
		g.setColor(brickcolordark);
		if (!building && wantrow==j) g.setColor(Color.black);
		g.drawRect(bx,by,bw,brickh);
		// Inner unit divisions: full lines on open bricks, short top and bottom notches on built
		// bricks, and full-height bars on bricks still standing in plug mode. In ratio mode,
		// notches appear only on the active row.
		for (int k=1; k<want1.v; k++) {
			int x;
			x=xx+(sum+k)*ww/want1.d;
			if (isratio) {
				if (building && j==currrow || !building && j==wantrow) {
					g.fillRect(x-1,by,3,brickh/6);
					g.fillRect(x-1,by+brickh-brickh/6,3,brickh/6);
				}
				continue;
			}
			if (!full1) g.drawLine(x,by,x,by+brickh);
			else if (building) {
				g.fillRect(x-1,by,3,brickh/6);
				g.fillRect(x-1,by+brickh-brickh/6,3,brickh/6);
			} else
				g.fillRect(x-1,by,3,brickh);
		}
		// The font is sized once, to fit "1/2" in the first brick drawn, and reused for every
		// label.
		if (nspec==null) {
			nspec=new n.nspec();
			n.sizefont(new String[] {"1/2"},nspec,bw,brickh);
			qw=nspec.m.charWidth('?');
			qa=nspec.m.getAscent()/2;
		}
		if (full1) {
			g.drawRect(bx+1,by+1,bw-2,brickh-2);
			if (isratio) {
				if (full1 || !building)
				if (!(building && j==currrow || !building && j==wantrow)) {
				String s=String.valueOf(new n(want1.v,want1.d).v);
				g.setFont(nspec.f);
				g.setColor(Color.blue);
				// In ratio rows, the first value is right-aligned and the second left-aligned; two
				// dots at their seam form a colon.
				if (i==0) g.drawString(s,bx+bw-nspec.m.stringWidth(s)-nspec.m.charWidth(' '),by+brickh/2+nspec.m.getAscent()/2);
				else {
					g.drawString(s,bx+nspec.m.charWidth(' '),by+brickh/2+nspec.m.getAscent()/2);
					int r=ww/120;
					g.fillOval(bx-r/2,by+brickh/2-nspec.m.getAscent()/3,r,r);
					g.fillOval(bx-r/2,by+brickh/2+nspec.m.getAscent()/2-r,r,r);
				}
				}
			} else {
			if (building) {
				String s=null;
				g.setColor(Color.white);
				if (pc) {
					want1.type=5;
					s=want1.toString();
				} else if (decimal) {
					want1.type=6;
					s=want1.toString();
				} else if (fractionspec.hasvulgar()) {
					// A reducible brick is labelled with its value and its reduced form joined by
					// " = ".
					if (u.commonfactor(want1.v,want1.d)) {
						s=want1.toString()+" = "+new n(want1.v,want1.d,(byte)1);
					} else s=want1.toString();
				} else if (fractionspec.compare)
					s=want1.toString()+" = "+fractionspec.type2(new n(want1.v,want1.d,(byte)1));
				else if (u.commonfactor(want1.v,want1.d)) {
					s=new n(want1.v,want1.d,(byte)2).toString()+" = "+new n(want1.v,want1.d,(byte)1);
				} else {
					s=want1.toString();
				}
				n.paint(g,nspec,s,bx,by,bw,brickh);
			}
		   }
		}
		if (!completed && !goodgrab) {
		if (isratio) {
			if (!building && wantrow==j || building && currrow==j) {
				g.setColor(Color.white);
				g.setFont(nspec.f);
				String s=String.valueOf(want1.v);
				g.drawString(s,bx+bw/2-nspec.m.stringWidth(s),by+brickh/2+nspec.m.getAscent()/2);
			}
		} else
		if (want==want1) {
			g.setColor(Color.white);
			g.setFont(nspec.f);
			// Tiles "?" marks across the target brick, leaving at least one mark's width free at
			// the end.
			for (int kk=bx; kk<bx+bw-qw; kk+=qw) g.drawString("?",kk,by+brickh/2+qa);
			if (mess!=null) {
				// The message pointer is created once and later just retargeted at the current
				// brick.
				if (messm==null) {
					messm=new messm();
					messm.w=nspec.m.stringWidth(mess)*16384/screenwidth;
					messm.h=brickhh*3/2;
					messm.xx=bx; messm.yy=by; messm.ww=bw;
					addMover(messm,Math.min(screenwidth-nspec.m.stringWidth(mess),bx)*16384/screenwidth,(by-brickh*5/2)*16384/screenheight);
				} else {
					messm.xx=bx; messm.yy=by; messm.ww=bw;
				}
			}
		}
		}
	}

	/**
	 * Picks a message by how many of the 6 prizes were saved, and always scores at least 2.
	 */
	void fini() {
        String parm;
		if (wintot==PRIZETOT) parm=rgame.getParm("gotall");
		else if (wintot==0) parm=rgame.getParm("gotnone");
		else if (wintot>3) parm=u.edit(rgame.getParm("outof"),wintot,PRIZETOT);
		else parm=u.edit(rgame.getParm("outof2"),wintot,PRIZETOT);
		exitbutton(10922);
		showmessage(parm,4096,2048,12288,8192);
		removeMover(gf);
		score(Math.max(2,gametot1));
	}

	int[] getstarters(int[] denomlist) {
		return denomlist;
	}

	/**
	 * Builds the chooser's choices. Percent with one denominator, or decimal, gives tenths plus a
	 * whole. Otherwise it gives each denominator's lowest-terms proper fractions (or unit
	 * fractions only), with 1/2 first when 2 is not in the list, and a whole last.
	 */
	n[] biglist() {
		if (pc && denomlist.length==1) {
			n[] b=new n[10];
			b[9]=new n(1,1,(byte)5);
			for (int i=1; i<10; i++) b[i-1]=new n(i,10,(byte)5);
			return b;
		} if (isdecimal) {
			n[] b=new n[10];
			b[9]=n.n1;
			for (int i=1; i<10; i++) {
				b[i-1]=new n(i,10,(byte)7);
			}
			return b;
		}
		n[] b=new n[0];
		int h;
		for (int i=0; i<denomlist.length; i++) {
			if (fractionspec.onlyunitfractions()) b=u.addn(b,new n(1,denomlist[i]));
			else for (h=1; h<denomlist[i]; h++) if (!u.commonfactor(h,denomlist[i])) b=u.addn(b,new n(h,denomlist[i]));
		}
		if (!u.inlist(denomlist,2)) b=u.addn(new n[] { new n(1,2)},b); // always have a half
		for (int i=0; i<b.length; i++) {
			if (isratio) b[i]=new n(b[i].v,b[i].d,(byte)10);
			else {
				b[i]=fractionspec.type1(b[i]);
				// Chooser entries never use type 2.
				if (b[i].type==2) b[i].type=1; // unset 2
			}
		}
		b=u.addn(b,pc?new n(1,1,(byte)5):n.n1);
		if (isratio) n.sortratio(b);
		else if (pc || decimal) return n.sort(b);
		return b;
	}

	/**
	 * True when the pixel point lies inside a knocked-out brick.
	 */
	boolean nothidden(int xx,int yy) {
		for (int i=0; i<bricks.length; i++) for (int k=0; k<bricks[i].length; k++) {
				if (!full[i][k] && brickr[i][k].contains(xx,yy)) return true;
		}
		return false;
	}

	/**
	 * Pointer that draws `mess` above the target brick, with a line and arrowhead down to it. It
	 * removes itself once `mess` is cleared.
	 */
	class messm extends mover {
		int xx,yy,ww,hh,lastdif=-1,dif,lastfsize;

		messm() { sayit=mess; }

		public void paint (Graphics g,int vx1,int vy1,int vw,int vh) {
			if (mess==null) { kill=true; return; }
			g.setColor(Color.black);
		g.drawLine(xx+ww/2,yy-brickh*3/2+nspec.m.getDescent(),xx+ww/2,yy);
		int aw=brickh/4,ah=aw*2;
		g.fillPolygon(new int[] {xx+ww/2,xx+ww/2-aw,xx+ww/2+aw},new int[] {yy,yy-ah,yy-ah},3);
			g.setFont(nspec.f);
			// When the text is wider than the screen, the font is shrunk step by step until it
			// fits. The size is recomputed only when the overflow changes, and otherwise the last
			// fitting size is reused.
			if ((dif=screenwidth-nspec.m.stringWidth(mess))<0) {
				if (dif!=lastdif) {
				lastdif=dif;
				lastfsize=nspec.f.getSize();
                // try with a smaller and smaller font until fits
				while (screenwidth-g.getFontMetrics().stringWidth(mess)<0) g.setFont(nspec.f.deriveFont((float)(lastfsize--)));
				}
				else g.setFont(nspec.f.deriveFont((float)(lastfsize)));
			}
			g.drawString(mess,Math.max(0,Math.min(screenwidth-nspec.m.stringWidth(mess),xx)),yy-brickh*3/2);
		}
	}

	/** prize hidden in a brick */
	class prize extends mover {
		int row,col;
		n brick; // for fast check
		int dx,dy;
		boolean free;
		boolean canhide;
		boolean won;
		sharkImage im;

		prize() {
			im=sharkImage.random("wallprize_");
			im.w=819;
			im.h=brickhh*2/3;
			im.adjustSize(screenwidth,screenheight);
			h=im.h;
			w=im.w;
			row=u.rand(bricks.length);
			col=u.rand(bricks[row].length);
			brick=bricks[row][col];
			addMover(this,brickr[row][col].x*16384/screenwidth+u.rand(brickr[row][col].width*16384/screenwidth-w),
						brickr[row][col].y*16384/screenheight+u.rand(brickhh-h));
		}

		void movetobrick(int r,int c) {
			row=r; col=c;
			brick=bricks[row][col];
			// Travel time grows as speed drops: 500 ms at speed 8, 1940 ms at speed 0.
			moveto(brickr[row][col].x*16384/screenwidth+u.rand(brickr[row][col].width*16384/screenwidth-w),
				   brickr[row][col].y*16384/screenheight+u.rand(brickhh-h),500+(8-speed)*180);
		}

		public void paint (Graphics g,int vx1,int vy1,int vw,int vh) {
			im.paint(g,vx1,vy1,vw,vh);
		}

		public void mouseClicked() {
		}
	}

	/**
	 * Starts hidden in a random brick like a prize; once freed, it either wanders or moves toward
	 * prizes, and after catching one it is set aside.
	 */
	class devil extends mover {
		int row,col,trappedpart=-1,trappedx,trappedy,bcol; // where
		sharkImage im;
		n brick; // for fast check
		boolean free,got;
		int lastx,lasty;
		randrange_base varyx,varyy;

		devil(sharkImage i) {
			im=i;
			// Width is random between 409 and 817 units.
			w=409+u.rand(409);
			h=brickhh*2/3;
			im.distort=true;
			row=u.rand(bricks.length);
			col=u.rand(bricks[row].length);
			brick=bricks[row][col];
			addMover(this,brickr[row][col].x*16384/screenwidth+u.rand(brickr[row][col].width*16384/screenwidth-w),
						brickr[row][col].y*16384/screenheight+u.rand(brickhh-h));
		}

		public void paint (Graphics g,int vx1,int vy1,int vw,int vh) {
			im.paint(g,vx1,vy1,vw,vh);
		}

		/**
		 * Fresh random ranges over the whole screen, continuing from the current position.
		 */
		void setvary() {
			varyx=new randrange_base(0,16384-w,4096);
			varyy=new randrange_base(0,16384-h,4096);
			varyx.currval=x; varyy.currval=y;
		}

		void setangle() {
// The facing is updated only after a move of more than about 5.7 pixels (32 squared), and the
// image is mirrored when moving left.
int dx=(x-lastx)*screenwidth/16384,dy=(y-lasty)*screenheight/16384;
if (dx*dx+dy*dy>32) {
			im.angle=Math.atan2(dy,dx);
			im.lefttoright=dx<0;
			if (im.lefttoright) im.angle=Math.PI-im.angle;
lastx=x; lasty=y;
}
		}

	}

	/**
	 * Wall mover covering the wall area; its first paint starts the game.
	 */
	class wallc extends mover {

		public wallc() {
			w=rightx-leftx;
			h=bottomy-topy;
		}

		public void paint (Graphics g,int vx1,int vy1,int vw,int vh) {
			int j,i,yyy;
			yyy=vy1+vh-brickh*currrow-brickh; // top row
			if (currrow<0) {
				// Brick height in pixels: the wall height over 12 rows in plug mode, over 10 in
				// simple mode, and over 16 (three quarters over 12) in harder mode. For 600 pixels
				// that is 50, 60 or 37.
				brickh=building && !simple?vh*3/4/12:!building?vh/12:vh/10;
				brickhh=brickh*16384/screenheight;
				curry=bottomy+brickhh;
				// Row 0 (the whole brick) is pre-filled; `currrow` becomes 0 and `nextrow` then
				// makes row 1 current.
				if (building) {
					full[0][0]=true;
					currrow++;
					curry-=brickhh;
					nextrow();
				} else {
					currrow=11;
					wantnextbrick=true;
				}
			}
			for (j=0; j<=currrow; j++) {
				for (i=0; i<bricks[j].length; i++) {
					if (building || j!=wantrow) drawbrick(g,j,i,vx1,vy1,vw,vh);
				}
			}
			if (!building) { // on top
				// The target row is drawn last so that its black outlines sit over its neighbours.
				for (i=0; i<bricks[wantrow].length; i++) drawbrick(g,wantrow,i,vx1,vy1,vw,vh);
			} else {
				g.setColor(brickcolordark);
				// Frames the current row: bars one brick height above `curry` down to it, at both
				// ends.
				g.fillRect(0,curry*screenheight/16384-brickh,screenwidth,brickh/12);
				g.fillRect(0,curry*screenheight/16384-brickh/12,screenwidth,brickh/12);
				g.fillRect(0,curry*screenheight/16384-brickh,brickh/8,brickh);
				g.fillRect(screenwidth-brickh/8,curry*screenheight/16384-brickh,brickh/8,brickh);
			}
		}
	}

 	/**
 	 * Coin collector at the bottom with two hands; one serves the player, the other is the rival.
 	 * It climbs under the current row, steers a hand beneath a coin and stacks grabbed coins.
 	 */
 	class collector extends mover {
 	sharkImage im;
 	long lasttime=gtime,grabbing;
 	int grabcoin;
 	hand left,right;
 	coin mvcoin;
    coin[] gotcoins=new coin[0];
    boolean good,leftgrab;
    int lastw=screenwidth;

 	public collector(boolean good1) {
 	good=good1;
 	im=sharkImage.random(good?"wallgood_":"wallcollector_");
 	w=2730; h=2048;
 	im.w=w*5/8;
 	im.h=h;
 	im.adjustSize(screenwidth,screenheight);
 	addMover(this,u.rand(16384-w),16384-h);
 	if (good) {
 		left=goodleft;
 		right=goodright;
 	} else {
 		left=badleft;
 		right=badright;
 	}
 	}

	/**
	 * The rival grows slower as speed drops: 600 ms at speed 8, 3000 at speed 0. The player's
	 * collector always takes 200 ms.
	 */
	int grabtime() { return good?200:600+(8-speed)*300; }

 	public void changeImage(long gtime) {
 	int gxx1=x+left.w/2,gxx2=x+w-right.w/2;
 	int dif=(int)(gtime-lasttime);
	lasttime=gtime;
	if (screenwidth!=lastw) {
	im.w=w*5/8;
 	im.h=h;
 	im.adjustSize(screenwidth,screenheight);
 	lastw=screenwidth;
	}
 	// During a grab, the coin joins the stack after one grab time and the hand drops back; after
 	// two grab times, grabbing ends.
 	if (grabbing!=0) {
 		if (gtime>grabbing+grabtime() && mvcoin!=null) { // coin to collection, hand back down
 			coin[] c=new coin[gotcoins.length+1];
            System.arraycopy(gotcoins,0,c,0,gotcoins.length);
 			c[gotcoins.length]=mvcoin;
 			gotcoins=c;
 			removeMover(mvcoin);
 			mvcoin=null;
			if (leftgrab) left.moveto(x,y+h-left.h/2,grabtime());
			else right.moveto(x+w-right.w,y+h-right.h/2,grabtime());
 		} else if (gtime>grabbing+2*grabtime()) {
 			grabbing=0;
 		}
 	} else if (y>curry-brickhh-h && curry>0) { // force top
    	toy=y=Math.max(0,Math.max(curry-brickhh-h,y-(int)((long)(4+speed)*dif*16384/100000)));
    	left.x=left.tox=x; left.y=left.toy=y+h-right.h/2;
    	right.x=right.tox=x+w-right.w; right.y=right.toy=y+h-right.h/2;
 	} else if (good && goodgrab || !good && !goodgrab && gtime>lastset+grabtime()) {
 		for (int i=0; i<cointot; i++) {
 		// The left hand's centre is over a coin: the coin flies to the top of the stack and is
 		// removed from `coins`, closing the gap.
 		if (gxx1>coins[i].x && gxx1<coins[i].x+coins[i].w) {
 			grabcoin=i;
 			mvcoin=coins[grabcoin];
				int gx=coins[0].w*screenwidth/16384/8;
				int ay=im.getPolygon(0).getBounds().y;
				int gy=(ay-gx*gotcoins.length-gx)*16384/screenheight;
				mvcoin.moveto(x+w/2-mvcoin.w/2,gy-coins[i].h/2,grabtime());
 			if (cointot>grabcoin+1) System.arraycopy(coins,grabcoin+1,coins,grabcoin,cointot-grabcoin-1);
 			cointot--;
			im.setControl("grableft");
			grabbing=gtime;
			grabcoin=i;
			leftgrab=true;
			left.moveto(x+w/2-left.w/2,gy-left.h,grabtime());
			return;
 		} else if (gxx2>coins[i].x && gxx2<coins[i].x+coins[i].w) {
 			grabcoin=i;
 			mvcoin=coins[grabcoin];
				int gx=coins[0].w*screenwidth/16384/8;
				int ay=im.getPolygon(0).getBounds().y;
				int gy=(ay-gx*gotcoins.length-gx)*16384/screenheight;
				mvcoin.moveto(x+w/2-mvcoin.w/2,gy,grabtime());
 			if (cointot>grabcoin+1) System.arraycopy(coins,grabcoin+1,coins,grabcoin,cointot-grabcoin-1);
 			cointot--;
			im.setControl("grabright");
			leftgrab=false;
			grabbing=gtime;
			right.moveto(x+w/2-right.w/2,gy-right.h,grabtime());
			return;
 		}
 		}
 		if (cointot>0) {
 			// With the first coin beyond the collector's width plus a coin, steering follows the
 			// right hand instead.
 			if (coins[0].x>w+coins[0].w) gxx1=gxx2; // move from left!
	    	// The step is capped by the remaining distance so that the hand stops under the coin;
	    	// the player's collector moves five times faster.
	    	int cc=Math.min(
	    		(int)((long)(4+speed)*dif*16384/(good?20000:100000)), // speed capped so don't get stuck below coin
	    		Math.abs(gxx1-coins[0].x-coins[0].w/2));
			if (gxx1>coins[0].x || x>=16384-w) cc=-cc;
			x=tox=Math.max(0,Math.min(16384-w,x+cc));
	    }
    	left.x=left.tox=x; left.y=left.toy=y+h-right.h/2;
    	right.x=right.tox=x+w-right.w; right.y=right.toy=y+h-right.h/2;
		 }
	}

	void sethands() {
    	left.x=left.tox=x; left.y=left.toy=y+h-right.h/2;
    	right.x=right.tox=x+w-right.w; right.y=right.toy=y+h-right.h/2;
	}

 	public void paint (Graphics g,int vx1,int vy1,int vw,int vh) {
 	 g.setClip(0,0,screenwidth,(curry-brickhh)*screenheight/16384);
 	 int w1=im.w*screenwidth/16384,h1=im.h*screenheight/16384;
 	 im.paint(g,vx1+vw/2-w1/2,vy1+vh-h1,w1,h1);
 	 // Coins are drawn as slabs an eighth of a coin wide in height, stacked up from the top of the
 	 // image's first polygon.
 	 if (gotcoins.length>0) { // stack of collected coins
			int gx=gotcoins[0].w*screenwidth/16384,gy=gx/8;
			int ay=im.getPolygon(0).getBounds().y,yy=ay-gy;
			int gxx=vx1+vw/2-gx/2;
			for (int k=0; k<gotcoins.length; k++) {
                g.setColor(gotcoins[k].im.getcolor(0));
                g.fillRect(gxx,yy,gx,gy);
                g.setColor(gotcoins[k].im.getcolor(0).darker());
                g.drawRect(gxx,yy,gx,gy);
                yy-=gy;
			}
			topcoiny=Math.min(topcoiny,yy);
		} else
		topcoiny=Math.min(topcoiny,vy1);
	 g.setClip(null);
 	}
 }

 	class hand extends mover {
 	sharkImage im;
 	collector collector;

 	public hand(sharkImage im1) {
 	im=im1;
 	im.w=819; im.h=1638;
 	im.adjustSize(screenwidth,screenheight);
 	h=im.h;
 	w=im.w;
 	}

 	public void paint (Graphics g,int vx1,int vy1,int vw,int vh) {
 	// Hands hide while the collector overlaps the row, and only the side whose turn it is shows
 	// its hands.
 	if (collector.y+collector.h>curry-brickhh) return; // overlap!
 	if (collector.good && !goodgrab) return;
 	if (!collector.good && goodgrab) return;
 	im.paint(g,vx1,vy1,vw,vh);
 	}
 }

	class coin extends mover {
		int row,col,xx;
		char val;
		sharkImage im;

		coin() {
			// Six of the nine characters are '0', so a '0' image is picked two times in three.
			val="000000112".charAt(u.rand(9)); // weight towards 0 happening
	im=sharkImage.random("wallcoin"+val+"_");
	im.w=819;
	im.h=brickhh;
	im.adjustSize(screenwidth,screenheight);
	h=im.h;
	this.w=im.w;
			row=buildwall.this.currrow;
			col=wantcol;
			int ttt=0;
			do {
				// Random x inside the target brick, retried up to 100 times to stay more than a
				// collector width from both rival hands. In ratio mode it must also stay 409 units
				// (16384/40) from the brick's centre.
				xx=brickr[row][col].x*16384/screenwidth+u.rand(brickr[row][col].width*16384/screenwidth-w);
				// don't go near collectors or notches
				int xc1,xc2;
				xc1=collector.left.x+collector.left.w/2; xc2=collector.right.x+collector.right.w/2;
				if (Math.abs(xx-xc1)<=collector.w || Math.abs(xx-xc2)<=collector.w ||
				isratio && Math.abs(xx+w/2-(brickr[row][col].x+brickr[row][col].width/2)*16384/screenwidth)<=16384/40) {
					if (++ttt>100) {
						// After 100 failures, the rival collector jumps to the far edge.
						if (collector.x+collector.w/2>8192) { collector.x=collector.tox=0; }
						else { collector.x=collector.tox=16384-collector.w; }
						collector.sethands();
						break;
					}
				} else break;
			} while (ttt<=100);
			addMover(this,xx,brickr[row][col].y*16384/screenheight);
		}
 		public void paint (Graphics g, int vx1, int vy1, int vw, int vh) {
			im.paint(g,vx1,vy1,vw,vh);
 		}
	}

 	class gf2 extends getfraction2 {
 	public gf2 (n[] list) {
 	super(list);
 	}

 	/**
 	 * Judges a chooser answer. A correct one either knocks out the brick and frees what hides in
 	 * it (plug mode) or marks it built (building mode). A wrong one groans and locks input for 2
 	 * seconds.
 	 */
 	public void update (n ff) {
 	if (gtime<notuntil) return;
 	if (n.e(ff,want)) {
		if (!building) {
			buildwall.this.gamescore(new n(1,2));
			if (isratio) {
				full[wantrow][0]=true;
				full[wantrow][1]=true;
				for (int ii2=0; ii2<devils.length; ii2++) {
					if (!devils[ii2].free && wantrow==devils[ii2].row && wantrow==devils[ii2].row) {
						devils[ii2].setvary();
						devils[ii2].free=true;
						gamePanel.bringtotop(devils[ii2]);
					}
				}
				for (int ipp3=0; ipp3<prizes.length; ipp3++) {
					prize p2=prizes[ipp3];
					if (!p2.free && !p2.won && wantrow==p2.row) {
						p2.free=true;
						// Freed prizes can hide, and devils can catch them, only after
						// 600+200*(8-speed) ms: 600 ms at speed 8, 2200 at speed 0.
						freetime=gtime+600+200*(8-speed);
						deviltime=gtime+600+200*(8-speed);
						gamePanel.bringtotop(p2);
					}
				}
			} else {
			full[wantrow][wantcol]=false;
			for (int ii2=0; ii2<devils.length; ii2++) {
				if (!devils[ii2].free && wantrow==devils[ii2].row && wantcol==devils[ii2].col) {
					devils[ii2].setvary();
					devils[ii2].free=true;
					gamePanel.bringtotop(devils[ii2]);
				}
			}
			for (int ipp3=0; ipp3<prizes.length; ipp3++) {
				prize p2=prizes[ipp3];
				if (!p2.free && wantrow==p2.row && wantcol==p2.col) {
					p2.free=true;
					freetime=gtime+600+200*(8-speed);
					deviltime=gtime+600+200*(8-speed);
					gamePanel.bringtotop(p2);
				}
			}
			}
		} else {
			if (isratio) {
				full[wantrow][0]=true;
				full[wantrow][1]=true;
			} else
		  		full[wantrow][wantcol]=true;
			if (!simple) {
			// With coins left, the player's collector starts grabbing, and `afterDraw` calls
			// `nextbrick` once it has taken them all.
			if (cointot>0) goodgrab=true;
			gamePanel.puttobottom(collector);
			gamePanel.bringtotop(goodleft);
			gamePanel.bringtotop(goodright);
			}
		}
		if (!goodgrab) nextbrick();
 	} else {
			noise.groan();
			error();
			notuntil=gtime+2000;
  		}
 	}
 	}

}
