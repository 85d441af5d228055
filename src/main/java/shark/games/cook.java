/*
 * Runs a cooking game built on sharkGame. It picks three recipes from the "receipes" parameter and
 * parses ingredients from "ingredients", showing them as a column of icons. Clicking a wanted icon
 * either sends a unit item to the bowl or opens a measuring mover, an hmover for chopping or a
 * picnmover for pouring. click() then commits the measured amount to the recipe and queues a
 * movings entry. afterDraw walks each queued entry through timed stages (showdiff, intobowl,
 * dropintobowl) before calling bowl.add. When the recipe matches exactly and the queue is empty,
 * the bowl moves to the dish column to mix and cook, and the next recipe starts.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.nmover;
import shark.noise;
import shark.picnmover;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkpoly;
import shark.u;

public class cook extends sharkGame {
	/**
	 * Sizes the recipe array r and is the number of recipes requested from u.select in getreceipe.
	 */
	static final byte RECEIPETOT = 3;
	
	static final int MOVETIME = 600; // the time for putting the image into the bowl
	static final int DROPTIME = 2000; // the time to pour one of the ingredients
	static final int BOWLMOVETIME = 600; // the time to move the  bowl down and off the screen
	static final int MIXTIME = 2000; // the time to mix the bowl up
	static final int COOKTIME = 2000; // the time to cook the bowl
	
	/**
	 * Layout values below are in a 0..16384 coordinate space; afterDraw converts pixel rectangles
	 * into it with *16384/screenwidth.
	 */
	receipe r[] = new receipe[RECEIPETOT];
	String ingred[] = u.splitString(rgame.getParm("ingredients"));
	ingredient ingredients[] = new ingredient[ingred.length];
	/**
	 * Icons form a full-height column at the right edge: 15018 + 1365 = 16383, and each icon gets
	 * an equal share of the height. The list needs at least one ingredient, since iconh divides by
	 * ingredients.length.
	 */
	int iconx = 15018;
	int iconw = 1365;
	int iconh = 16384 / ingredients.length;
	
	int msx = 8192, msw = 6826, msh = 16384, msy = 0; /// mover space
	int rx = 4096, rw = 4096, rh = 8192, ry = 8192; // actual receipe
	int bx = 4096, bw = 4096, bh = 4096, by = 4096; // bowl
	bowl bowl;
	int foodx=0, foody=5461, foodw=5461, foodh=5461; // the food all done
	
	/**
	 * Index into r of the recipe in play; -1 until the constructor's first nextreceipe call
	 * increments it to 0.
	 */
	int curr = -1;
	
	/**
	 * picn is the open measuring mover for a non-HORZ ingredient, and nm is its number mover,
	 * captured later by checkonpicn. Both are cleared when another icon is clicked.
	 */
	picnmover picn;
	nmover nm;
	/**
	 * Index of the last selected ingredient, read by click() and checkonpicn to know what is being
	 * measured.
	 */
	int choseningredient;
		
	sharkImage tick = sharkImage.random("tick_");
	
	/**
	 * One queued animation toward the bowl. The three long fields are gtime deadlines where 0
	 * means the stage is not pending, and afterDraw clears each one as it fires.
	 */
	class movings {
		mover moving;
		mover moving2;
		long showdiff; // when to show the icon moved and the real meaure appearing
		long intobowl; // when to show the meaure in the bowl
		long dropintobowl; // when the item has been added to the bowl
		int choseningredient;
		n qty;
	}
	
	/**
	 * Finished bowls; afterDraw uses the count to stack each new bowl one 5461-unit slot lower in
	 * the dish column.
	 */
	Vector<bowl> oldbowls = new Vector<bowl>();
	Vector<movings>movings = new Vector<movings>();
		
	/**
	 * One ingredient icon, positioned to match the addMover call in the constructor (y = pos *
	 * iconh).
	 */
	class icon extends mover {
		int pos;
		sharkImage im;
		
		icon(String name, int pos) {
			this.pos = pos;
			im = sharkImage.find("receipe_icon_"+name);
			w = iconw;
			h = iconh;
			x = iconx;
			y = this.pos * iconh;
		}
		
		public void paint(Graphics g1, int x1, int y1, int w, int h) {
			im.paint(g1, x1, y1, w, h);
		}
		
		public void mouseClicked(int x, int y) {
			// Clicks are ignored once the game is complete or the current recipe already matches.
			if (completed || r[curr].ok) return;
			
			// check if wanted
			boolean found = false;
			// Only ingredients listed in the current recipe are accepted; anything else scores an
			// error and groans.
			for (int k = 0; k < r[curr].wanti.length; k++)
				if (pos == r[curr].wanti[k]) {
					found = true;
					break;
				}
				
			if (!found) {
				error();
				noise.groan();
				return;
			}
			
			// clear partial results
			if (hmover != null)
				removeMover(hmover);
			// Opening a new ingredient discards any unfinished chop or pour mover, so only one
			// measurement is ever in progress.
			if (picn != null) {
				removeMover(picn);
				if (nm != null) removeMover(nm);
				picn = null;
				nm = null;			
			}
			
			// Unit items skip measuring: a new sharkImage built from the measure picture, sized
			// like the icon, is sent to the bowl. One unit is credited to the recipe at once,
			// while the bowl only receives it when the animation finishes in afterDraw.
			if (ingredients[pos].type == ingredient.UNIT) {
				choseningredient = pos;
				sharkImage im = new sharkImage(ingredients[pos].measure, false);
				im.h = h;
				im.w = w;

				movetobowl(im, this.tox, this.toy);

				r[curr].addingredient(pos, n.n1);
			}
			else
				ingredients[pos].chosen();
		}		
	}
	
	/**
	 * One ingredient parsed from "id,text,TYPE,amount". The id names the images
	 * receipe_measure_<id> and receipe_icon_<id> and is what recipe lines are matched against.
	 */
	public class ingredient {
		icon icon;
		sharkImage measure;
		String text;
		String id;
		static final byte UNIT = 0, HORZ = 1, VERT = 2, DIAL = 6;
		byte type;
		// used to build bowl colours - safest if simple primary colours
		Color maincolor;
		
		// upto = number if UNIT, else units
		n upto;
		
		int pos;
		
		public ingredient(String s, int pos) {
			this.pos = pos;
			String ss[] = u.splitString(s, ',');
			measure = sharkImage.find("receipe_measure_"+ss[0]);
			icon = new icon(id = ss[0], this.pos);
			text = ss[1];
			
			// An unrecognised type word leaves type at its default 0, which is UNIT.
			if (ss[2].equalsIgnoreCase("NUMBER"))
				type = UNIT;
			else if (ss[2].equalsIgnoreCase("HORZ"))
				type = HORZ;
			else if (ss[2].equalsIgnoreCase("VERT"))
				type = VERT;
			else if (ss[2].equalsIgnoreCase("DIAL"))
				type = DIAL;
				
			// maincolor is used for the bowl contents in bowl.paint and for the mixed colour in
			// bowl.mix.
			if (type == DIAL)
				maincolor = measure.getcolor(9); // assumes this!
			else if (type == ingredient.VERT)
				maincolor = measure.getcolor(7); // assumes this - the main liquid colour
			else if (type == ingredient.HORZ)
				maincolor = measure.getcolor(0); // assumes this !
			else
				maincolor = new Color(255, 204, 0);
			
			// The amount is either all digits, as in "3" giving 3/1, or digits followed by a unit
			// suffix, as in "250g": split is 3, q = 250, and "g" goes to fractionspec.getunit.
			short split = u.scanfornot(ss[3], "0123456789");
			if (split < 0) // correctly numeric string
				upto = new n(Integer.parseInt(ss[3]), 1);
			else {
				int q = Integer.parseInt(ss[3].substring(0, split)); // split the number and units
				upto = new n(q, 1, (byte)0, fractionspec.getunit(ss[3].substring(split)));
			}
		}
		
		/**
		 * HORZ opens a chop mover, which adds itself to the screen. Its maximum takes a
		 * denominator scaled by 1000, matching the 1000 multiplier receipe uses for non-unit
		 * amounts.
		 */
		void chosen() {
			if (type == HORZ) {
				hmover = new hmover(measure, new n(upto.v, upto.d*1000, upto.type, upto.unit));
				// hmovers are their own things
			}
			else {
				// Passes palette index 2 for VERT or 3 for other types to recolor, with the panel
				// background, before the picnmover is built.
				measure.recolor(type == ingredient.VERT ? 2 : 3, gamePanel.bg);
				picn =  new picnmover(measure, type);
				picn.override = true;
				picn.w = msw;
				picn.h = msh;
				picn.units = new byte[]{upto.unit, upto.unit};
				picn.vertmaxallow = 1;
				picn.loadfactor = 3;
				// The picnmover fills the mover space to the right of the recipe; checkonpicn
				// configures its number mover once it exists.
				addMover(picn, msx, msy);
			}
			choseningredient = pos;
		}
	}

	
	hmover hmover;
	/**
	 * A picture the player cuts with a vertical line. While the mouse is over it, paint tracks the
	 * cut fraction; after chop() only the left part is drawn, labelled with the rounded amount.
	 */
	class hmover extends mover {
		sharkImage im;
		n max, fr;
		n showfr;
		int frx;
		
		Font f;
		FontMetrics m;
		
		boolean chopped;
		String dispfr;

		hmover(sharkImage im, n max) {
			this.im = im;
			this.max = max;
			this.im.w = msw / 3;
			this.im.h = msh;
			this.im.adjustSize(screenwidth, screenheight);
			w = this.im.w;
			h = this.im.h;
			addMover(this, msx+msw/2-w/2, msy+msh/2-h/2);
		}
		
		void chop() {
			chopped = true;
			// Rounds the cut to the nearest 1/20: for fr = 3/8, a = 375, (375+25)/50 = 8, giving
			// 8/20.
			int a = 1000 * fr.v / fr.d;
			showfr = new n((a + 25) / 50, 20, (byte)1, max.unit);
			dispfr = showfr.display();
		}
		
		public void paint(Graphics g, int x, int y, int w, int h) {
			// After the chop, drawing is clipped to the frx pixels left of the cut. The font is
			// sized once for the label, which is centred over the kept part.
			if (chopped) {
				Shape was = g.getClip();
				g.setClip(x, 0, frx, screenheight);
				im.paint(g, x, y, w, h);
				g.setClip(was);
				g.setColor(Color.black);
				if (f == null) {
					f = sizeFont(new String[]{dispfr}, w/2, h);
					m = cook.this.getFontMetrics(f);
				}
				g.setFont(f);
				g.drawString(dispfr, x + frx/2-m.stringWidth(dispfr)/2, y);
			}
			else {
				im.paint(g, x, y, w, h);
				if (mouseOver) {
					// fr is the share of max left of the mouse. For a mouse 30 px into a 120 px
					// image it is 30*max.v over 120*max.d, a quarter of max. Leaving the image
					// sets fr to null, which stops click() from chopping.
					fr = new n((gamePanel.mousexs-x) * max.v, w*max.d, max.type,  max.unit);
					frx = gamePanel.mousexs - x;
					// draw chop line now
					g.setColor(Color.black);
					g.fillRect(gamePanel.mousexs-1, y-h/4, 3, h*3/2);
				}
				else fr = null;
			}
		}
	}
	
	/**
	 * A half-ellipse bowl. p is the rim band (outer arc, then inner arc reversed), rads holds the
	 * inner half-width at each depth, and the inbowl entries each carry a polygon used to click
	 * them back out.
	 */
	class bowl extends mover {
		int lastw1;
		int lastx1;
		/**
		 * Rim thickness in pixels.
		 */
		int thick = screenwidth / 160;
		Polygon p; // the square end of the bowl
		Color col;
		int vol; // total volume as doubled number of units
		class inbowl {
			int ing;
			n qty;
			double aa;
			Polygon po;
			
			inbowl() {
				po = new Polygon(new int[]{0,0,0,0}, new int[]{0,0,0,0}, 4);
			}
		}
		inbowl inbowl[] = new inbowl[0]; // ingredients added so far: aa is vertical angle
		int rads[]; // the radius at each height of the top curved end of bowl
		long mix, cook;
		boolean ready;
		receipe receipe;
		sharkImage immix;
		sharkImage batch;
			
		public bowl() {
			w = bw;
			h = bh;
			addMover(this, bx, by);
		}
		
		/**
		 * Grows the array by one, keeping earlier items in order. The new item gets a random angle
		 * from vertical, starting at -π/8 and adding u.rand(π/4).
		 */
		void add(int choseningredient, n qty) {
			inbowl x[] = new inbowl[inbowl.length+1];
			System.arraycopy(inbowl, 0, x, 0, inbowl.length);
			inbowl = x;
			inbowl tt = inbowl[inbowl.length-1] = new inbowl();
			tt.ing = choseningredient;
			tt.qty = qty;
			tt.aa = -Math.PI/8 + u.rand(Math.PI/4);
		}

		/**
		 * Setting ready blocks removal by click and switches paint to the mix and cook display.
		 * mix is a deadline MIXTIME from now, counted while the bowl is still sliding away.
		 */
		void mix() {
			ready = true;
			mix = gtime + MIXTIME;
			col = new Color(64, 64, 64);
			vol = 0;
			
			// Blends from dark gray. A unit item weighs factor*2 and a measured item qty*10; each
			// step passes the item's weight n and the running total vol+n to u.mix. vol ends as
			// the total fill drawn for the mixed bowl.
			for (int k = 0; k < inbowl.length; k++) {
				// mix in the base colour
				int n;
				if (ingredients[inbowl[k].ing].type == ingredient.UNIT) 
					n = receipe.factor * 2;
				else n = inbowl[k].qty.v * 10  / inbowl[k].qty.d; // using /50 above!
				col = u.mix(col, ingredients[inbowl[k].ing].maincolor, n, vol+n);
				vol+=n;
			}
			immix = sharkImage.find("receipe_"+receipe.rname+"_mix");
			batch = sharkImage.find("receipe_"+receipe.rname+"_batch");
		}
		
		/**
		 * Takes back the first item whose polygon contains the mouse: the recipe's got amount is
		 * reduced and the item is removed with order kept. At most one item goes per click.
		 */
		public void mouseClicked(int x, int y) {
			if (ready) return;
			for (int k = 0; k < inbowl.length; k++) {
				if (inbowl[k].po.contains(gamePanel.mousexs, gamePanel.mouseys)) {
					// put it back
					r[curr].remingredient(inbowl[k].ing, inbowl[k].qty);
					inbowl x1[] = new inbowl[inbowl.length-1];
					System.arraycopy(inbowl, 0, x1, 0, k);
					if (k < x1.length)
						System.arraycopy(inbowl, k + 1, x1, k, x1.length - k);
					inbowl = x1;
					return;
				}
			}
		}
		
		public void paint(Graphics g, int x, int y, int w, int h) {
			boolean justgenned = false;
			// generate poly - once only not needed but fast
			if (w != lastw1) {
				justgenned = true;
				p = new Polygon();
				sharkpoly.addarc(p, x+w/2, y, w/2,h, 0, Math.PI);
				sharkpoly.addarc(p, x+w/2, y, w/2-thick,h-thick,  Math.PI, 0);
				lastw1 = w;
				lastx1 = x;				
				rads = new int[h-thick];
				int ry = h-thick;
				int rx = w/2-thick;
				for (int k = 0; k < h-thick; k++)
					rads[k] = (int)Math.sqrt((1-(double)k*k/ry/ry)*rx*rx);
			}
			else if (lastx1 != x) {
				p = new Polygon();
				sharkpoly.addarc(p, x+w/2, y, w/2,h, 0, Math.PI);
				sharkpoly.addarc(p, x+w/2, y, w/2-thick,h-thick,  Math.PI, 0);
				lastx1 = x;
			}
			
			// Once mixed and no longer moving, paint shows the mixed fill until the mix deadline,
			// then starts a COOKTIME deadline. Since BOWLMOVETIME is 600, about 1400 ms of mixing
			// is visible.
			if (ready && !ismoving()) {
				if (mix != 0) { // show being mixed
					g.setColor(col);
					// The mix fill uses the first item's polygon, so it needs at least one item in
					// the bowl.
					fillvol(g, y+h-thick-1, vol, x, y, w, h, inbowl[0].po);
					// draw marker over the surface
					immix.paint(g, x, Math.max(0, y-h/2), w, h);
					
					// draw round and rim
					g.setColor(Color.gray);
					g.fillPolygon(p); // the square top end
					g.drawOval(x,y-thick,w,thick*2);
					if (gtime > mix) {
						mix = 0;
						cook = gtime + COOKTIME;
					}
				}
				else {
					// mixed, now cooking or cooked
					int y0 = y-(screenheight/3-h);
					int h0 = screenheight/3;
					if (cook != 0) {
						if (gtime > cook) {
							cook = 0;
							batch.setControl("ready");
						}
						else {
							// show the oven while cooking
							g.setColor(Color.red);
							g.fillRect(x,y0,w,h0);
							g.setColor(new Color(255, 140+u.rand(20), 140+u.rand(20)));
							g.fillRect(x+6,y0+6,w-12,h0-12);
						}
					}
					
					// draw batch into the dish
					int space = (h0/receipe.factor-h0/4)/2;
					for (int k = 0; k < receipe.factor; k++)
						batch.paint(g, x+w/6, y0+h0/receipe.factor*k+space, w*2/3, h0/4);
				}
				return;
			}
			
			// while draw the drops in the bowl
			for (int k = 0; k < inbowl.length; k++)
				if (ingredients[inbowl[k].ing].type == ingredient.DIAL) {
					// pour the whole dial into the bowl at once
					g.setColor(ingredients[inbowl[k].ing].maincolor);
					// pick a random place
					int x1  = x+w/2+(int)((w/2)*Math.sin(inbowl[k].aa));
					fillpile(g, inbowl[k].qty.v * 10  / inbowl[k].qty.d, x, y, w, h, x1, inbowl[k].po);
				}
				
			// draw the base colour in the base
			int y2 = y+h-thick-1;
			for (int k = 0; k < inbowl.length; k++) {
				if (ingredients[inbowl[k].ing].type == ingredient.UNIT) {
					g.setColor(Color.lightGray);
					// Each unit item adds one volume unit of light gray to the stacked fill.
					y2 = fillvol(g, y2, 1, x, y, w, h, inbowl[k].po);
				}
				else if (ingredients[inbowl[k].ing].type == ingredient.VERT) {
					// pour the whole vert into the bowl at once
					g.setColor(ingredients[inbowl[k].ing].maincolor);
					y2 = fillvol(g, y2, inbowl[k].qty.v * 10  / inbowl[k].qty.d, x, y, w, h, inbowl[k].po); // using /50 above!
				}
			}

			// draw the drop bits after the bowl colour...
			for (int k = 0; k < inbowl.length; k++) {
				if (ingredients[inbowl[k].ing].type == ingredient.UNIT) {
					g.setColor(ingredients[inbowl[k].ing].maincolor);
					// pick a random place
					int l =  w/16;
					// The dot sits on an ellipse inside the walls at angle aa from vertical, with
					// diameter w/8. Its hit polygon is refreshed only when rads was just rebuilt.
					g.fillOval((int)((w/2-thick-l)*Math.sin(inbowl[k].aa))+x+w/2-l,
						(int)((h-thick-l)*Math.cos(inbowl[k].aa))+y-l,l*2,l*2);
					if (justgenned)
						inbowl[k].po = sharkpoly.oval((int)((w/2-thick-l)*Math.sin(inbowl[k].aa))+x+w/2-l,
							(int)((h-thick-l)*Math.cos(inbowl[k].aa))+y-l,l*2,l*2, 40);
				}
				else if (ingredients[inbowl[k].ing].type == ingredient.HORZ) {
					g.setColor(ingredients[inbowl[k].ing].maincolor);
					// A HORZ piece is 5/12 of the bowl's height and 5/4 of its width times the
					// chopped fraction. sharkpoly.rect receives the point (x+w/2, y+h/4) and angle
					// aa, and its result is both drawn and kept as the hit polygon.
					int h2 = h/3*5/4;
					int w2 = w*5/4*(inbowl[k].qty.v)/(inbowl[k].qty.d);
					g.fillPolygon(inbowl[k].po = sharkpoly.rect(x+w/2-w2/2, y+h-h2-w2/4, w2, h2, 
						x+w/2, y+h/4, inbowl[k].aa));
				}
			}
			
			
			// finally draw the end
			if ((y2 != y+h-thick-1)) {
				// frame last line of volume
					g.setColor(Color.lightGray);
					// Outlines the top surface at the final level of the stacked fill.
					int l = rads[y2-y];
					g.drawLine(x+w/2-l, y2, x+w/2+l, y2);
			}
			
			g.setColor(Color.gray);
			g.fillPolygon(p); // the square top end
			g.drawOval(x,y-thick,w,thick*2);
		}

		/**
		 * v is in twentieths of a hemisphere of radius w/2: z1 = (2/3)π(w/2)³/20·v, so v = 20
		 * fills that volume. Each pass draws one line at the wall width and subtracts its disc
		 * area πl², rising until the volume is used or the rim is reached. The item's polygon
		 * spans the widest line at the start level and the final line at the top. The new top is
		 * returned for the next layer.
		 */
		int fillvol(Graphics g, int y2, int v, int x, int y, int w, int h, Polygon po) {
			// amount of y1 to currently fill
			int z1 = (int)(2*Math.PI*w*w*w/8/3/20*v);
			int l = 0;
			po.ypoints[0] = po.ypoints[1] = y2;
			po.xpoints[0] = po.xpoints[1] = x+w/2;
			while (z1 > 0 && y2 > y) {
				// draw the fill
				l = rads[y2-y];
				g.drawLine(x+w/2-l, y2, x+w/2+l, y2);
				po.xpoints[0] = Math.min(po.xpoints[0], x+w/2-l);
				po.xpoints[1] = Math.max(po.xpoints[1], x+w/2+l);
				y2--;
				z1 -= (int)(Math.PI * l * l);
			}
			po.xpoints[3] = x+w/2-l;
			po.xpoints[2] = x+w/2+l;
			po.ypoints[2] = po.ypoints[3] = y2;
			return y2;
		}
		
		/**
		 * Like fillvol but heaped around x1. The half-width (sqrt(remaining)+depth)/9 narrows as
		 * the pile rises and is clipped to the walls.
		 */
		int fillpile(Graphics g, int v, int x, int y, int w, int h, int x1, Polygon po) {
			// draw the pile from bottom up in units of v
			int z1 = (int)(2*Math.PI*w*w*w/8/3/20*v);
			int l = 0;
			int xmin = 0, xmax = 0;
			int y2 = y+h-thick-1;
			po.ypoints[0] = po.ypoints[1] = y2;
			po.xpoints[0] = po.xpoints[1] = x1;
			while (z1 > 0 && y2 > y) {
				l = rads[y2-y];
				int w1 = (int)Math.sqrt(z1) + (y2-y);
				w1 /= 9;
				xmin = Math.max(x+w/2-l, x1 - w1);
				xmax = Math.min(x+w/2+l, x1 + w1);
				g.drawLine(xmin, y2, xmax, y2);
				po.xpoints[0] = Math.min(po.xpoints[0], xmin);
				po.xpoints[1] = Math.max(po.xpoints[1], xmax);
				y2--;
				// xmax-+ xmin parses as xmax minus xmin, so each line removes the area of a disc
				// with that line's width as its diameter.
				z1 -= (int)(Math.PI * (xmax - xmin)*(xmax-+ xmin)/4);
			}
			po.xpoints[3] = xmin;
			po.xpoints[2] = xmax;
			po.ypoints[2] = po.ypoints[3] = y2;
			return y2;
		}
		
	}
	
	/**
	 * Parses "name,portions,id amount,...". s holds the display lines: a title, a "make" line,
	 * then one line per ingredient. want is scaled by factor, and got tracks what the player has
	 * added.
	 */
	public class receipe extends mover {
		String rname;		
		String s[]; // intital lines set  then updated for live
		int factor; // multiplier for the number made
		int qty; // starting nujmber of portions
		// ingredients
		int lastw1;
		int wanti[];
		n want[], got[] = new n[0];
		
		Font f;
		FontMetrics m;
		int margin = 6;
		
		boolean ok;
		
		public receipe(String st) {
			String ss[] = u.splitString(st, ',');
			rname = u.stripspaces2(ss[0]);
			qty = Integer.parseInt(u.stripspaces2(ss[1]));
			factor = 2 + u.rand(3); // for 2 to 4 times
			
			// make first two lines
			s = new String[ss.length];
			s[0] = rname + " (" + rgame.getParm("makes") + " " + String.valueOf(qty) + ")";
			s[1] = rgame.getParm("make") + " " + String.valueOf(factor * qty);

			// step thru ingregients
			wanti = new int[ss.length-2];
			want = new n[ss.length-2];
			got = new n[ss.length-2];			
			
			for (int k = 0; k < want.length; k++) {
				got[k] = n.n0;
				String sss[] = u.splitString(ss[k+2],' ');
				
				// get ingredient index
				for (int j = 0; j < ingredients.length; j++)
					if (sss[0].equalsIgnoreCase(ingredients[j].id)) {
						wanti[k] = j;
						break;
					}
				
				// Only the leading digits of the amount are used, with the unit taken from the
				// ingredient. "flour 200g" with factor 3 gives want 600/1000, since non-unit
				// amounts are over 1000. The line still shows the unscaled "200g".
				int mult = ingredients[wanti[k]].type == ingredient.UNIT ? 1 : 1000;
				
				short split = u.scanfornot(sss[1], "0123456789");
				if (split < 0) 
					want[k] = new n(Integer.parseInt(sss[1]) * factor, mult, (byte)0, ingredients[wanti[k]].upto.unit );
				else {
					int q = Integer.parseInt(sss[1].substring(0, split)) * factor; // split the number and units
					want[k] = new n(q, mult, (byte)0, ingredients[wanti[k]].upto.unit);
				}
				
				s[k+2] = sss[1] + "    " + ingredients[wanti[k]].text;
			}
			
			w = rw;
			h = rh;
		}
		
		/**
		 * Credits the first line wanting this ingredient and rewrites it as the original amount,
		 * then the total so far, then the text. paint splits the line at those spaces. f is
		 * cleared so the font is resized. ok needs every got to equal its want exactly, so
		 * overshooting never completes until an item is taken back out of the bowl.
		 */
		void addingredient(int choseningredient, n qty) {
			// if wanted, add to got and range check
			for (int k = 0; k < wanti.length; k++)
				if (wanti[k] == choseningredient) {
					got[k] = n.add(got[k], qty);
					if (ingredients[choseningredient].type != ingredient.UNIT)
						got[k] = new n(got[k].v, got[k].d, (byte)1, ingredients[choseningredient].upto.unit);
					s[k+2] = s[k+2].substring(0, s[k+2].indexOf(' ')) + "  " + got[k].display() + "  " + ingredients[choseningredient].text;
					// check if its finished
					f = null;
					for (int j = 0; j < wanti.length; j++)
						if (!n.e(want[j], got[j])) return; // not finished yet...
					ok = true;
					// all done neatly
					return;
				}
		}
		
		void remingredient(int choseningredient, n qty) {
			// if wanted, take it off got
			for (int k = 0; k < wanti.length; k++)
				if (wanti[k] == choseningredient) {
					got[k] = n.sub(got[k], qty);
					if (ingredients[choseningredient].type != ingredient.UNIT)
						got[k] = new n(got[k].v, got[k].d, (byte)1, ingredients[choseningredient].upto.unit);
					// A zero total restores the untouched four-space form of the line.
					if (got[k].v == 0)
						s[k+2] = s[k+2].substring(0, s[k+2].indexOf(' ')) + "    " + ingredients[choseningredient].text;
					else
						s[k+2] = s[k+2].substring(0, s[k+2].indexOf(' ')) + "  " + got[k].display() + "  " + ingredients[choseningredient].text;
					// check if its finished
					f = null;
					for (int j = 0; j < wanti.length; j++)
						if (!n.e(want[j], got[j])) return; // not finished yet...
					ok = true;
					// all done neatly
					return;
				}
		}

		public void paint(Graphics g, int x, int y, int w, int h) {
			g.setColor(Color.white);
			g.fillRect(x, y, w, h);
			int l = h/s.length;
			
			// The font is sized to fit every line in the width inside the margins and is reused
			// until s changes or the width changes.
			if (f == null || w != lastw1) {
				f = sizeFont(s, w - margin*2, h);
				m =  cook.this.getFontMetrics(f);
				lastw1 = w;
			}
			g.setFont(f);

			g.setColor(Color.black);
			// draw title
			int lw = m.stringWidth(s[0]);
			int y2 = l/2-m.getHeight()/2+m.getAscent();
			// Ingredient lines share one left edge, which centres the widest of them.
			int x2 = x+(w-u.getdim2(s, m, 0).width)/2;
			g.drawString(s[0], x+w/2-lw/2, y+y2);
			
			g.drawLine(x+w/2-lw/2, y+y2+2, x+w/2+lw/2, y+y2+2);
			y2 += l;
			g.setColor(Color.red);
			g.drawString(s[1], x+w/2-m.stringWidth(s[1])/2, y+y2);
			y2 += l;
			
			for (int k = 2; k < s.length; k++) {
				// draw ingredient
				g.setColor(Color.black);
				// A started line shows the original amount struck through diagonally in red, then
				// the total so far in red, then the text in black. s2 searches from s1+2 to skip
				// the two spaces before the total.
				if (got[k-2].equals(n.n0))
					g.drawString(s[k], x2, y+y2);
				
				else {
					int s1 = s[k].indexOf(' ');
					g.drawString(s[k].substring(0, s1), x2, y+y2); // amount
					g.setColor(Color.red);
					int w1 = m.stringWidth(s[k].substring(0, s1));
					g.drawLine(x2, y+y2+m.getDescent(), x2+w1, y+y2-m.getAscent()); // strikethrough
					int s2 = s[k].indexOf(' ', s1+2);
					g.drawString(s[k].substring(s1, s2), x2+w1, y+y2); // amount so far
					w1 += m.stringWidth(s[k].substring(s1, s2));
					
					g.setColor(Color.black);
					g.drawString(s[k].substring(s2), x2+w1, y+y2); // after strikethrough
					int h2 = l*3/4;
					// done so draw a tick!
					if (ok)
						tick.paint(g,Math.min(x2+m.stringWidth(s[k]), x+w-margin-h2),
							y+l*k+l/2-h2/2, h2, h2);
				}
				
				y2+=l;				
			}
						
			
			g.setColor(Color.blue);
			u.drawmargin(g, x, y, w, h, margin);
		}
	}

	/**
	 * dontstart holds the panel while setting up. Ingredients must exist before getreceipe,
	 * because the receipe constructor looks them up by id.
	 */
	public cook() {
		errors = true;
		this.gamescore1 = false;
		this.wantspeed = false;
		this.peeps = false;
		this.listen = false;
		this.peep = false;
		gamePanel.dontstart = true;
		clickonrelease = true;
		
		for (int k = 0;  k < ingredients.length; k++)
			ingredients[k] = new ingredient(ingred[k], k);
		
		getreceipe();
			
		for (int k = 0; k < ingredients.length; k++)
			addMover(ingredients[k].icon, iconx, iconh*k);
		
		buildTopPanel();
		help("help_cook");
		nextreceipe();
		this.gamePanel.clearWholeScreen = true;
		gamePanel.dontstart = false;
	}
	
	/**
	 * Builds RECEIPETOT recipes from the indices u.select returns.
	 */
	void getreceipe() {
		String recs[] = u.splitString(rgame.getParm("receipes"));
		int it[] = u.select(recs.length, RECEIPETOT);
		for (int k = 0; k < RECEIPETOT; k++)
			r[k] = new receipe(recs[it[k]]);
	}
	
	/**
	 * Removes the finished recipe's mover and gives each new recipe a fresh bowl; after the last
	 * one only the exit button is offered.
	 */
	void nextreceipe() {
		if (curr > -1) r[curr].kill = true;
		curr++;
		// start new
		if (curr < r.length) {
			addMover(r[curr], rx, ry);
			bowl = new bowl();
			bowl.receipe = r[curr];
		}
		else {
			exitbutton(8192);
		}
	}

	/**
	 * Called each frame. Entries still in motion are skipped; otherwise the entry's stage is
	 * chosen by the type of its current mover. Removing entry k is followed by k-- so the next
	 * entry isn't skipped.
	 */
	public void afterDraw(long time) {
		checkonpicn();
		boolean moving = false;
		for (int k = 0; k < movings.size(); k++) {
			movings mov = movings.elementAt(k);
			// The finish check runs only on a frame that starts with an empty queue.
			moving = true;
			if (!mov.moving.ismoving()) {
				if (mov.moving instanceof hmover) {
					hmover m = (hmover)mov.moving;
					
					if (mov.showdiff != 0 && gtime > mov.showdiff) {
						mov.showdiff = 0;
						// Centres the kept part of the chop over the bowl, converting frx pixels
						// to layout units and halving it.
						m.moveto(bowl.x+bowl.w/2-m.frx*16384/screenwidth/2, bowl.y/16, MOVETIME);
						mov.intobowl = gtime + MOVETIME;
					}
					if (mov.intobowl != 0 && gtime > mov.intobowl) {
						mov.intobowl = 0;
						m.moveto(m.x, bowl.y+bowl.h/32, 1000);
						// Brought to the top so the bowl draws over the item as it drops in.
						gamePanel.bringtotop(bowl);
						mov.dropintobowl = gtime + 1000;
					}
					if (mov.dropintobowl != 0 && gtime > mov.dropintobowl) {
						removeMover(m);
						bowl.add(mov.choseningredient, mov.qty);
						movings.remove(k);
						k--;
					}
				}
				
				else if (mov.moving instanceof picnmover) {
					picnmover m = (picnmover)mov.moving;
					nmover n = m.vv;
					
					if (mov.showdiff != 0 && gtime > mov.showdiff) {
						mov.showdiff = 0;
						
						// A VERT pour hands its number mover to the queue, which then goes through
						// the nmover branch. Other types swap in a "<image>_move" picture and the
						// load, placed over their on-screen rectangles and moved above the bowl
						// together. They then go through the moving2 branch.
						if (n.type == ingredient.VERT) { // move the counter over to the bowl
							n.moveto(bowl.x+bowl.w*15/16, bowl.y*7/8, BOWLMOVETIME);
							mov.moving = n;
						}
						else {
							mov.moving = sharkImage.find(m.im.name + "_move");
							mov.moving2 = m.load;
							m.load.w = m.loadr.width*16384/screenwidth;
							m.load.h = m.loadr.height*16384/screenheight;
							addMover(mov.moving2, m.loadr.x*16384/screenwidth, (m.loadr.y+m.loadr.height)*16384/screenheight-m.load.h);
							Rectangle rr = m.im.getRect(8);
							mov.moving.w = rr.width*16384/screenwidth;
							mov.moving.h = 16384;
							((sharkImage)mov.moving).adjustSize(screenwidth, screenheight);
							addMover(mov.moving, rr.x*16384/screenwidth, (rr.y+rr.height)*16384/screenheight-mov.moving.h*11/16);
							mov.moving.moveto(bowl.x+bowl.w/3, bowl.y*5/8-mov.moving.h/2, BOWLMOVETIME);
							mov.moving2.moveto(bowl.x+bowl.w/3+mov.moving.w/2-mov.moving2.w/2, 
								bowl.y*5/8+mov.moving2.y-(mov.moving.y+mov.moving.h/2), BOWLMOVETIME);
							removeMover(n);
						}
						
						removeMover(m);
						mov.intobowl = gtime + BOWLMOVETIME;
					}
				}
				
				else if (mov.moving instanceof nmover) {
					nmover nm = (nmover)mov.moving;

					if (mov.intobowl != 0 && gtime > mov.intobowl) {
						mov.intobowl = 0;
						nm.pour(DROPTIME);
						gamePanel.bringtotop(bowl);
						mov.dropintobowl = gtime + DROPTIME;
					}
					if (mov.dropintobowl != 0 && gtime > mov.dropintobowl) {
						bowl.add(mov.choseningredient, mov.qty);
						movings.remove(k);
						k--;
						removeMover(nm);
					}
				}
				
				else if (ingredients[mov.choseningredient].type == ingredient.UNIT) { // lose the cheap drop and replace with a drop working
					if (mov.intobowl != 0 && gtime > mov.intobowl) {
						mov.intobowl = 0;
						int x9 = mov.moving.x, y9 = mov.moving.y;
						// lose the drop and work one
						mov.moving.kill = true;
						mov.moving = sharkImage.find(((sharkImage)mov.moving).name +"_drop");
						mov.moving.w = bw/2;
						mov.moving.h = by + bh;
						((sharkImage)mov.moving).adjustSize(screenwidth, screenheight);
						addMover(mov.moving, x9, y9);
						gamePanel.bringtotop(bowl);
						mov.dropintobowl = gtime + DROPTIME;
					}
					else if (mov.dropintobowl != 0 && gtime > mov.dropintobowl) {
						removeMover(mov.moving);
						bowl.add(mov.choseningredient, n.n1);
						movings.remove(k);
						k--;
					}
				}
				
				else if (mov.moving2 != null) {
					if (mov.intobowl != 0 && gtime > mov.intobowl) {
						mov.intobowl = 0;
						((sharkImage)mov.moving).setControl("tilt");
						// unload bowl
						removeMover(mov.moving2);
						gamePanel.bringtotop(bowl);
						mov.dropintobowl = gtime + DROPTIME;
					}
					else if (mov.dropintobowl != 0 && gtime > mov.dropintobowl) {
						// drop the actual item in the bowl
						removeMover(mov.moving);
						// add to bowl
						bowl.add(mov.choseningredient, mov.qty);
						movings.remove(k);
						k--;
					}
				}
			}
		}
		if (!moving && !completed) {
			// all done?
			if (r[curr].ok) {
				// fling the bowl into dish
				bowl.moveto(0, 5461*(oldbowls.size()+1)-bowl.h, BOWLMOVETIME);
				bowl.mix();
				oldbowls.add(bowl);
				nextreceipe();
			}
		}
	}
	
	/**
	 * Queues an animation and returns it so the caller can set its first deadline.
	 */
	movings addmovings(mover m, int choseningredient, n qty) {
		movings mov = new movings();
		mov.choseningredient = choseningredient;
		mov.qty = qty;
		mov.moving = m;
		movings.add(mov);
		return mov;
	}

	void checkonpicn() {
		// Runs once per picnmover, after it has created its number mover. allowfor is the
		// ingredient's rounded-up maximum over 1000. For VERT, the number colour comes from
		// palette entry 7, the same one used for maincolor.
		if (picn != null && picn.vv != null && nm == null) {
			// set max of markers first
			nm = picn.vv;
			nm.disp = new byte[]{6, 6};
			nm.setvary();
			nm.allowfor = ingredients[choseningredient].upto.roundup()/1000;
			if (nm.type == ingredient.VERT) {
				picn.im.recolor(nm.fg, Color.white);
				nm.fg = picn.im.getcolor(7);
				nm.fgdark = nm.fg.darker();
				nm.showsplits = true;
			}
		}
	}

	/**
	 * Commits the measurement in progress and returns true if the click was used.
	 */
	public boolean click(int x, int y) {
		// continue from anything part way thru
		if (hmover != null && !hmover.chopped && hmover.fr != null && hmover.mouseOver) {
			hmover.chop();
			r[curr].addingredient(choseningredient, hmover.showfr);
			// add as munged into bowl later
			addmovings(hmover, choseningredient, hmover.showfr).showdiff = gtime + MOVETIME;
			hmover = null; // not 'in play' oncwe chopped
			return true;
		}
		// The VERT fraction is rounded like a chop: 7/10 gives 700, (700+25)/50 = 14, so 14/20.
		// Turning vary off freezes the pour mover so the amount can't change.
		if (nm != null && nm.vary && nm.fraction.v != 0 && (picn.mouseOver || nm.mouseOver)) {
			n fr1 = new n(nm.fraction);

			if (nm.type == ingredient.VERT)
				// convert the volume to a unit amount
				fr1 = new n((fr1.v * 1000/fr1.d + 25)/50, 20, (byte)1, picn.units[0]);
			
			picn.fr = fr1;
			// add to moving
			movings mov = addmovings(picn, choseningredient, fr1);
			nm.markers = new n[]{fr1};
			// allow no further change
			nm.vary = false;
			int a;
			// If the pour has an action of a positive duration, the next stage waits that long
			// plus 500 ms.
			if ((a = picn.action()) > 0) mov.showdiff = gtime + a + 500;
			else mov.showdiff = gtime + MOVETIME;
			// add as munged into bowl later
			r[curr].addingredient(choseningredient, fr1);
			
			return true;
		}
		return false;
	}

	/**
	 * The image lands at a random spot above the bowl, x shifted left by w/4 plus up to another
	 * w/4 from the centre, and y between a third and two thirds of bowl.y.
	 */
	void movetobowl(sharkImage im, int x, int y) {
		movings mov = addmovings(im, choseningredient, n.n1);
		addMover(mov.moving, x, y);
		mov.moving.moveto(bowl.x+bowl.w/2-mov.moving.w/4-u.rand(mov.moving.w/4), bowl.y/3 + u.rand(bowl.y/3), MOVETIME);
		mov.intobowl = gtime + MOVETIME;
	}
}
