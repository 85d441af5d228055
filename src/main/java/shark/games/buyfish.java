/*
 * Runs a timed shop in which priced items scroll leftwards across the top of the screen above a
 * fish tank. Clicking an item selects it and shows the money mover with its need set to the price;
 * once the payment settles, the item goes into the tank: a fish wanders, a plant sinks to the
 * floor, or a heart pairs two matching fish so they breed. The tank wants one plant for every four
 * fish, and while plants are short its water darkens, a dial counts down and fish then sicken and
 * die. afterDraw releases items until endtime, and checkend ends the game once time is up and no
 * live item remains. The members share the fishes array, planttot, selected and the bought, lost
 * and born counts.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import shark.Demo_base;
import shark.fractionspec;
import shark.money;
import shark.mover;
import shark.n;
import shark.noise;
import shark.randrange_base;
import shark.sharkGame;
import shark.sharkImage;
import shark.student;
import shark.u;

/**
  Select items from a catalogue with which to equip a fish tank to keep fish
**/
public class buyfish extends sharkGame
{	fish[] s;
	tank t;

	/**
	 * Positions use a 0..16384 virtual space; 16384/5 is 3276, which the tank constructor turns
	 * into a height of 13108.
	 */
	int tanktop = 16384/5, tankright = 8192;

	n[] costs = getcosts();
	/**
	 * The money mover is sized from the largest of all generated prices, so it can cover any item.
	 */
	money m = new money(n.max(costs));

	final static byte FISH = 0, PLANT = 1, HEART = 2;
	/**
	 * Times are in gtime units: coltime is the fade time for a shortfall of one plant, sicktime is
	 * both the minimum age before a fish can sicken and how long a sick fish lives, and badint is
	 * the gap between sickenings.
	 */
	final static int growtime = 20000, coltime = 10000*2, sicktime = 500*20, badint = 3000, fishperplant = 4;

	long next, endtime;
	int planttot, boughtfish, lostfish;

	Color endcol = new Color(40,102,0), sickcolor = Color.lightGray;
	tobuy selected;
	int buyno;
	n.nspec nspec;
	int lastCostW;
	fish[] fishes = new fish[0];
	/**
	 * Weighted pick of six fish, two plants and one heart; the heart is last so that the first
	 * item, drawn before started is set, can never be a heart.
	 */
	final byte[] types = {FISH,FISH,FISH,FISH,FISH,FISH,PLANT,PLANT,HEART};

	String[] warning = u.splitString(rgame.getParm("warning")), emergency = u.splitString(rgame.getParm("emergency"));
	/**
	 * Slots, in eighths of the tank width, for the first plants: even eighths in shuffled order,
	 * then odd ones; later plants are placed at random.
	 */
	int[] plantcentres = u.addint(u.shuffle(new int[]{2,4,6}),u.shuffle(new int[]{1,3,5,7}));
	tobuy laston;
	boolean started, forceplant;
	long demotryexit = 0;

	public buyfish()
	{	errors = true;
		wantspeed = true;
		peeps = false;
		listen = false;
		peep = false;
		buildTopPanel();

		t = new tank();
		// Recomputed from the tank height so the tank sits flush with the bottom edge; the money
		// mover below matches its height and fills the width to its right.
		tanktop = 16384-t.h;
		addMover(t,0,tanktop);
		m.h = t.h;
		m.w = 16384-t.w;
		m.x = tankright;
		m.y = tanktop;
		gamePanel.clearWholeScreen = true;
		gamePanel.allclicks = true;
		endtime = gtime + 180000;
		next = gtime + 500;

		help("help_buyfish1");
	}

	/**
	 * Builds 200 random prices in hundredths: three in four are major-currency amounts from 20 to
	 * 299, the rest minor amounts from 5 to 99.
	 */
	n[] getcosts()
	{	n[] i = new n[200];
		int round = 0;
		// A last currency entry other than "1" is a rounding step; with step 5, a raw 137 becomes
		// 137/5*5 = 135.
		if (!fractionspec.currency[fractionspec.currency.length-1].equals("1")) round = Integer.parseInt(fractionspec.currency[fractionspec.currency.length-1]);
		for (int a = 0; a < i.length; a++)
		{	boolean large = u.rand(4) > 0;
			if (round > 0)
			{	if (large)
					i[a] = fractionspec.majorcurrency(new n((20+u.rand(280))/round*round,100));
				else
					i[a] = fractionspec.minorcurrency(new n(( 5+u.rand(95))/round*round,100));
			}else
			{	if (large)
					i[a] = fractionspec.majorcurrency(new n(20+u.rand(280),100));
				else
					i[a] = fractionspec.minorcurrency(new n( 5+u.rand(95),100));
			}
		}
		return i;
	}

	public void afterDraw(long time)
	{	if (completed) return;
		// In demo mode, exit is tried once, 2000 after the payment time that changeImage stored.
		if (Demo_base.isDemo && demotryexit != 0 && gtime > demotryexit + 2000)
		{	demotryexit = 0;
			if (Demo_base.demoIsReadyForExit(0)) return;
		}
		// A new item needs the timer to be due, prices left, time not over, and the previous item
		// gone or more than one and a half widths clear of the right edge; for width 819 that
		// means x below 15156.
		if (gtime > next && buyno < costs.length-1 && gtime < endtime)
		if (laston == null || !gamePanel.isMover(laston) || laston.x < 16384-laston.w * 3/2)
		{	if (forceplant && u.rand(2) == 0)
				addMover(laston = new tobuy(PLANT,costs[buyno++]),16384,0);
			else
				addMover(laston = new tobuy(types[u.rand(started ? types.length : types.length-1)],costs[buyno++]),16384,0);
			// With speed 2 the next item is due 5000 later.
			next = gtime + 15000/(1+speed);
			started = true;
		}
	}

	/**
	 * Called after each payment and each item leaving the screen, so the end waits for the last
	 * live tobuy.
	 */
	void checkend()
	{	if (gtime >= endtime)
		{	for (int a = 0; a < gamePanel.mtot; a++)
				if (gamePanel.m[a] instanceof tobuy && !gamePanel.m[a].kill) return;
			exitbutton(12288,12288);
			int most = student.optionint("buyfish_most"), got = fishes.length;
			// Born fish follow from the counts: buying 6, losing 1 and ending with 7 gives 7+1-6 =
			// 2 born.
			int extra = got+lostfish-boughtfish;
			String t;
			// Fewer than four fish means not even one plant's worth, so no reward is given.
			if (fishes.length < 4)
			{	t = rgame.getParm("tryagain");
				cancelreward = true;
			} else
			{	t = u.edit(rgame.getParm("yougot"), got);
				if (extra > 0 || lostfish > 0)
				{	t += '|' + u.edit(rgame.getParm("youbought"), boughtfish);
					if (extra == 1)
						t += '|' + rgame.getParm("wasborn1");
					else if (extra > 1)
						t += '|' + u.edit(rgame.getParm("wasborn"), extra);

					if (lostfish == 1)
						t += '|' + rgame.getParm("waslost1");
					else if (lostfish >= 1)
						t += '|' + u.edit(rgame.getParm("waslost"), lostfish);
				}
				// A stored record above zero is compared and raised, a negative one is replaced by
				// the first result, and zero keeps no record.
				if (most > 0 && got > most)
				{	t += '|' + rgame.getParm("themost");
					student.setOption("buyfish_most", got);
				} else if (most > 0)
					t += '|' + u.edit(rgame.getParm("bestwas"), most);
				else if (most < 0) student.setOption("buyfish_most", got);
			}
			showmessage(t,8192,0,16384,8192);
			// The score is plants' worth of fish: 9 fish give 2.
			score(got/fishperplant);
		}
	}

	/**
	 * Grows the array by one each time, keeping the order in which fish joined.
	 */
	void addfish(fish f)
	{	fish[] x = new fish[fishes.length + 1];
		System.arraycopy(fishes,0, x,0, fishes.length);
		fishes = x;
		fishes[fishes.length-1] = f;
	}
	void removefish(fish f)
	{	for (int a = 0; a < fishes.length; a++)
		if (fishes[a] == f)
		{	fish[] x = new fish[fishes.length-1];
			System.arraycopy(fishes,0, x,0, a);
			if (a < fishes.length - 1) System.arraycopy(fishes,a+1, x,a, fishes.length-a-1);
			fishes = x;
		}
	}

	/**
	 * True when two fish that are not courting and have finished growing share an image, i.e. when
	 * a heart would find a pair.
	 */
	boolean samefish()
	{	for (int a = 0; a < fishes.length; a++)
		if (!fishes[a].inlove && !fishes[a].inlove2 && fishes[a].bornat == 0 )
		for (int b = a+1; b < fishes.length; b++)
		if (!fishes[b].inlove && !fishes[b].inlove2 && fishes[b].bornat == 0)
		if (fishes[a].im.name.equals(fishes[b].im.name)) return true;
		return false;
	}

	class tank extends mover
	{	int bott;
		long nexttime;
		Color	startcol = new Color(204,234,255);
		long oktime = gtime, badtime;
		int lastWarnW;
		Font font;
		FontMetrics m;

		tank()
		{	h = 16384-tanktop;
			w = tankright;
		}

		/**
		 * oktime marks the last moment plants were enough; the shortfall divides coltime, so two
		 * plants short fades in 10000 and the dial hand sweeps a full circle in that time.
		 */
		public void paint(Graphics g, int dx, int dy, int dw, int dh)
		{	double angle = 0;
			Color col;
			startcol = this.startcol;
			int need = fishes.length/fishperplant;
			if (planttot < need && !completed)
			{	int eat = (int)(gtime - oktime), dotime = coltime/(need - planttot);
				angle = Math.min(2*Math.PI, 2*Math.PI * eat / dotime);
				// After the fade, the first pass arms badtime; every badint after that, one
				// healthy, non-courting fish older than sicktime turns grey.
				if (eat > dotime)
				{	if (badtime == 0)
					{	badtime = gtime + badint;
					} else if (gtime > badtime)
					{	for (int a = 0; a < fishes.length; a++)
						if (fishes[a].sick == 0 && gtime > fishes[a].newtime + sicktime && !fishes[a].inlove && !fishes[a].inlove2)
						{	fishes[a].sick = gtime;
							fishes[a].im.recolor(fishes[a].startcolor, sickcolor);
							break;
						}
						badtime = gtime + badint;
					}
					col = endcol;
				} else
					col = u.mix(startcol, endcol, eat,dotime);
			} else
			{	col = startcol;
				// Once plants suffice, every sick fish gets its colour and angle back, and the
				// timers restart from now.
				if (badtime > 0)
				{	for (int a = 0; a < fishes.length; a++)
						if (fishes[a].sick != 0)
						{	fishes[a].sick = 0;
							fishes[a].im.recolor(sickcolor, fishes[a].startcolor);
							fishes[a].im.angle = 0;
						}
					}
				oktime = gtime;
				badtime = 0;
			}
			g.setColor(col);
			g.fillRect(dx,dy,dw,dh);
			// A black border one hundredth of the screen width edges the tank; bott keeps the
			// floor's pixel row for placing plants.
			int i = screenwidth / 100;
			g.setColor(Color.black);
			g.fillRect(0,dy,i,dh);
			g.fillRect(dx+dw-i,dy,i,dh);
			g.fillRect(0,screenheight-i,dw,i);
			bott = screenheight-i;

			// While short, forceplant makes half of new items plants.
			if (!completed && planttot < need)
			{	forceplant = true;
				drawwarning(g, dx+dw - dw/12, dy, dw/12, dw/12, angle);
			} else forceplant = false;
		}

		void drawwarning(Graphics g, int dx, int dy, int dw, int dh, double angle)
		{	((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.white);
			g.fillOval(dx,dy,dw,dh);
			g.setColor(Color.red);
			// The red wedge spans the eighth of the dial just before twelve o'clock, which the
			// hand, sweeping clockwise from twelve via sin and cos, reaches last.
			g.fillArc(dx,dy,dw,dh, 90,45);
			g.setColor(Color.black);
			g.drawOval(dx,dy,dw,dh);
			g.drawLine(dx+dw/2,dy+dh/2, dx+dw/2+(int)(dw/2*Math.sin(angle)),
				dy+dh/2-(int)(dh/2*Math.cos(angle)));

			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
			// The font is refitted only when the dial width changes.
			if (dw != lastWarnW)
			{	font = sizeFont(u.addString(emergency, warning),
					dw*6,dh*(emergency.length+warning.length));
				m = getFontMetrics(font);
				lastWarnW = dw;
			}
			String[] t;
			// For the first three quarters of the sweep the warning blinks in white on gtime bit
			// 1024; after that the emergency text blinks faster in red on bit 256.
			if (angle < 3*Math.PI/2)
			{	if ((gtime&1024) == 0) return;
				g.setColor(Color.white);
				t = warning;
			} else
			{	if ((gtime&256) == 0) return;
				g.setColor(Color.red);
				t = emergency;
			}
			g.setFont(font);
			// Lines are centred two dial widths to the left of the dial and stacked below it.
			int x = dx-dw*2, y = dy+dh + m.getAscent();
			for (int a = 0; a < t.length; a++)
			{	g.drawString(t[a],x-m.stringWidth(t[a])/2, y);
				y += m.getHeight();
			}
		}

		public void changeImage(long gtime)
		{
			if (gtime > nexttime)
			{	new bubble(tankright-327-u.rand(819),15564);
				nexttime = gtime + 100 + u.rand(100);
			}
		}
	}

	class plant extends mover
	{	sharkImage im = sharkImage.random("buyfishplant_");
		long nexttime;

		public plant()
		{	super(false);
			im.w = 819;
			im.h = t.h/2 + u.rand(t.h/2);
			im.adjustSize(screenwidth,screenheight);
			w = im.w;
			h = im.h;
		}
		void bought(int x, int y)
		{	int a = Math.max(1, Math.min(1+u.rand(5), t.h/im.h));
			im.h *= a;
			h = im.h;
			im.w *= a;
			w = im.w;
			addMover(this,x-w/2,y-h/2);
			// The plant sinks to the floor, whose pixel row is converted to virtual units; slot 4
			// centres it at 4096, clamped to a margin of tankright/50 on each side.
			if (planttot < plantcentres.length)
				moveto(Math.max(tankright/50,Math.min(tankright-tankright/50-w,tankright * plantcentres[planttot]/8 - w/2)),
					(t.bott * 16384/screenheight) - h,
					600);
			else
				moveto(tankright/50+u.rand(tankright-tankright/25-w),
					(t.bott * 16384/screenheight) - h,
					600);
			planttot++;
		}
		public void changeImage(long gtime)
		{	if (y > tanktop && gtime > nexttime)
			{	new bubble(x+u.rand(w),y);
				nexttime = gtime + 200 + u.rand(200);
			}
		}
		public void paint(Graphics g, int a, int t, int w, int h)
		{	im.paint(g,a,t,w,h);
		}
	}

	class heart extends mover
	{	sharkImage im = sharkImage.random("buyfishheart_");
		long setuptime;
		fish pairA, pairB;

		public heart()
		{	super(false);
			im.w = 409;
			im.h = t.h/2 + u.rand(t.h/2);
			im.adjustSize(screenwidth,screenheight);
			w = im.w;
			h = im.h;
		}
		void bought(int x, int y)
		{	int[] c = u.shuffle(u.select(fishes.length,fishes.length));
			for (int a = 0; a < fishes.length; a++)
				if (!fishes[c[a]].inlove && !fishes[c[a]].inlove2 && fishes[c[a]].bornat == 0 && fishes[c[a]].sick == 0)
				for (int b = a+1; b < fishes.length; b++)
					if (!fishes[c[b]].inlove && !fishes[c[b]].inlove2 && fishes[c[b]].bornat == 0 && fishes[c[b]].sick == 0)
					if (fishes[c[a]].im.name.equals(fishes[c[b]].im.name))
					{	addMover(this, x-w/2, y-h/2);
						// Heart then tank are sent to the bottom, leaving the tank beneath the
						// heart.
						gamePanel.puttobottom(this);
						gamePanel.puttobottom(t);
						// tx is kept far enough left that both fish and the heart fit inside the
						// tank width; B lines up against A's target right edge.
						int tx = Math.min(fishes[c[a]].x, t.w-fishes[c[b]].w - fishes[c[a]].w - w);
						fishes[c[a]].moveto(tx, fishes[c[a]].y, 600);
						moveto(tx+fishes[c[a]].w-w/2,fishes[c[a]].y, 600);
						fishes[c[a]].inlove = fishes[c[b]].inlove2 = true;
						fishes[c[b]].moveto(fishes[c[a]].tox+fishes[c[a]].w, fishes[c[a]].y, 1000);
						setuptime = gtime + 2000;
						pairA = fishes[c[a]];
						pairB = fishes[c[b]];
						return;
					}
			zapp(this);
		}
		public void changeImage(long time)
		{	if (setuptime > 0 && gtime > setuptime)
			{	int tot = 1+u.rand(4);
				for (int a = 0; a < tot; a++)
				{	fish f = new fish(pairA);
					f.bornat = gtime;
					f.bought = true;
					addMover(f, x,y);
					f.rrx.setcurr(x);
					f.rry.setcurr(y);
					addfish(f);
				}
				pairA.inlove = pairB.inlove2 = false;
				// Resetting the ranges to current positions stops the released pair from jumping
				// when wandering resumes.
				pairA.rrx.setcurr(pairA.x);
				pairA.rry.setcurr(pairA.y);
				pairB.rrx.setcurr(pairB.x);
				pairB.rry.setcurr(pairB.y);
				kill = true;
			}
		}
		public void paint(Graphics g, int a, int t, int w, int h)
		{	im.paint(g,a,t,w,h);
		}
	}

	class fish extends mover
	{	sharkImage im;
		boolean bought, inlove, inlove2;
		long bornat, newtime;
		int lastx;
		randrange_base rrx = new randrange_base(204, tankright-819-204, 1638),
			rry = new randrange_base(tanktop, 12904, 1638);
		long sick;
		Color startcolor;

		public fish()
		{	super(false);
			im = sharkImage.random("buyfish_");
			im.w = 1092;
			im.h = 1024;
			im.adjustSize(screenwidth,screenheight);
			w = im.w;
			h = im.h;
			// The first colour is kept so sickness can be recoloured back.
			startcolor = im.getcolor(0);
			newtime = gtime;
		}
		public fish(fish f)
		{	super(false);
			im = new sharkImage(f.im,false);
			im.w = 1092;
			im.h = 1024;
			im.adjustSize(screenwidth,screenheight);
			w = im.w;
			h = im.h;
			startcolor = im.getcolor(0);
			newtime = gtime;
		}
		void bought(int x, int y)
		{	addMover(this,x-w/2,y-h/2);
			// The fish first glides to its first random target, then takes positions from the
			// ranges each frame in changeImage.
			moveto(rrx.next(gtime),rry.next(gtime), 1000);
			addfish(this);
			bought = true;
			boughtfish ++;
			help("help_buyfish1");
		}
		public void changeImage(long time)
		{	if (bought && !inlove && !inlove2)
			{	x = tox = rrx.next(time);
				y = toy = rry.next(time);
			}
			// A sick fish dies sicktime after sickening and is removed from the count; until then
			// it is drawn turned by 3π/2.
			if (sick != 0 && gtime > sick + sicktime)
			{	kill = true;
				removefish(this);
				lostfish ++;
			} else if (sick != 0)
			{	im.angle = 3*Math.PI/2;
			}
		}
		public void paint(Graphics g, int a, int t, int w, int h)
		{	if (bornat != 0)
			{	if (gtime > bornat + growtime) bornat = 0;
				else
				{	// newborn fish grow from a quarter size, centred on their full-size area
					// Halfway through growtime, a width of 100 draws as 25+75*10000/20000 = 62;
					// once grown, bornat is cleared and the fish can breed.
					int nw = (int)(w/4 + w*3/4 * (gtime - bornat)/growtime),
						nh = (int)(h/4 + h*3/4 * (gtime - bornat)/growtime);
					a += w/2 - nw/2;
					w = nw;
					t += h/2 - nh/2;
					h = nh;
			}	}
			// Courting fish face each other once stopped; other bought fish face the way they
			// moved since the last frame.
			if (inlove && !ismoving()) im.lefttoright = false;
			if (inlove2 && !ismoving()) im.lefttoright = true;
			else if (bought) im.lefttoright = x < lastx;
			im.paint(g,a,t,w,h);
			lastx = x;
		}
	}

	class bubble extends mover
	{	bubble(int X, int Y)
		{	w = 81+u.rand(81);
			// The height is scaled by the screen aspect so the bubble draws round; it rises to the
			// tank top over 4000.
			h = w * screenheight/screenwidth;
			addMover(this,X,Y-h);
			moveto(x,tanktop,4000);
			temp = true;
		}
		public void paint(Graphics g, int a, int t, int w, int h)
		{	g.setColor(Color.white);
			g.fillOval(a,t,w,w);
	}	}

	class tobuy extends mover
	{	mover im;
		int costi;
		n cost;
		long lasttime = gtime;
		byte type;
		long paidtime;

		tobuy(byte type, n cost)
		{	this.type = type;
			this.cost = cost;
			// The price in hundredths, e.g. 135/100 gives 135, is what the money mover must reach.
			costi = cost.v * 100 / cost.d;
			w = 819;
			h = 3276;
			switch (this.type)
			{	case HEART :
					im = new heart();
					break;
				case PLANT :
					im = new plant();
					break;
				case FISH :
					im = new fish();
					((fish)im).im.lefttoright = true;
					break;
		}	}
		public void mouseClicked(int x, int y)
		{	if (selected == null)
			{	selected = this;
				m.reset();
				m.need = costi;
				m.setgot();
				if (!gamePanel.isMover(m)) addMover(m, m.x, m.y);
				help("help_buyfish2");
		}	}
		public void paint(Graphics g, int dx, int dy, int dw, int dh)
		{	int x = Math.min(im.w * screenwidth/16384, dw),
				y = Math.min(im.h * screenheight/16384, dh/2);
			im.paint(g,dx+dw/2-x/2, dy+dh/4-y/2, x, y);
			// The shared font is sized against all prices, so every price shows at the same size.
			if (dw != lastCostW)
			{	lastCostW = dw;
				nspec = new n.nspec();
				n.sizefont(costs,nspec,dw*3/2,dh/2*costs.length);
			}
			g.setColor(Color.black);
			cost.paint(g, nspec, dx,dy+dh/2,dw,dh/2);
			if (this == selected)
			{	int w = Math.max(x, cost.width(nspec) + 6);
				g.setColor(Color.red);
				g.drawRect(dx+dw/2-w/2,dy,w,dh);
			}
		}
		public void changeImage(long time)
		{	if (this == selected && m.need <= 0)
			{	if (paidtime == 0)
				{	paidtime = gtime + 1000;
				} else if (gtime > paidtime)
				{	if (m.need == 0)
					{	switch (type)
						{	case HEART :
								((heart)im).bought(x+w/2, y+h/4);
								break;
							case PLANT :
								((plant)im).bought(x+w/2, y+h/4);
								break;
							case FISH :
								((fish)im).bought(x+w/2, y+h/4);
								break;
					}	} else
					{	noise.groan();
						error();
					}
					kill = true;
					removeMover(m);
					m.reset();
					selected = null;
					checkend();
					if (!completed) flip();
					if (Demo_base.isDemo) demotryexit = paidtime;
					paidtime = 0;
			}	}
			// At speed 0 an item crosses the full width in 100000 of time.
			x = tox = x - (int)((1+speed)*16384 * (time - lasttime)/100000);
			// An item whose payment is still being checked waits at the left edge instead of
			// leaving.
			if (x < 0)
			{	if (paidtime != 0)//If we try to exit while money still needs checking
				{	this.x = 0;
				} else
				{	kill = true;
					if (this == selected)
					{	removeMover(m);
						m.reset();
						selected = null;
						if (!completed) flip();
					}
					checkend();
			}	}
			lasttime = gtime;
	}	}
}
