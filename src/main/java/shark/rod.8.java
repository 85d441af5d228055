package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;

public class rod extends mover
{

	/**
	 * Length of one animation step, in the same units as sharkGame.gtime(). Most steps wait this
	 * long, and some wait half or double.
	 */
	public static int MOVETIME = 1000;

	public static class rodspec extends Object
	{
		public int	unit;
		public int	dim;
		public int	inc3d;
		public byte allow;
		public byte numpos;
		public boolean numinside;
		public boolean vert;
		public boolean showindividual;
		public boolean show3d;
		public boolean selectgroup;
		public boolean selectpart;
		public boolean canadd;
		public boolean mousecontrol;
		public boolean linerods;

		// surround box
		public boolean surround;
		public int lborder = 4;
		public int rborder = 4;
		public int tborder = 4;
		public int bborder = 4;
		int maxht;

		public Font font;
		public Font bigfont;
		public FontMetrics m;
		public FontMetrics mb;
		public n.nspec nspec;
		public n.nspec bignspec;
		public int numberh;
		public int numberw;
		int incx;
		int incx2;
		int incy;
		public byte blockwhere;
		public Color invisiblecolor;
	}

	public rodspec spec;

	public int val;
	public int target = -1;
	public int type;
	public rod[] splitup;
	public Color color1;
	public Color color2;
	public Color color3;
	public int y1;
	public int y2;
	public int y4;
	public boolean notbg;
	public boolean nonum;
	public boolean isarrow;
	public boolean flashing;
	public boolean dontdraw;
	public long startrotate;
	public int timerotate;

	/**
	 * Drives a rod demonstration one step at a time. Each call to next() performs one step of the
	 * state machine held in lastact and sets nexttime for the following step. The branch taken
	 * depends on c[currpos].op.
	 */
	public static class actionrods extends runMovers.afterDraw
	{

		int currtype;
		int currpos;
		int carrytype;
		int currdiff;
		sum.calc[] calc1,calc2;
		sum.calc[] c;
		sum.calc cc;
		long nexttime;
		// current step of the animation
		byte lastact;
		rod single;
		rod single2;
		rod[] accumulator;
		rod[] diffrods, target;
		Rectangle diffrect;
		public boolean crossedeq;
		public boolean lastaction;
		public boolean fix1;
		runMovers manager;
		/**
		 * Number of units already poured into the target rods in the multiplication steps.
		 * sofar/10 is the column and sofar%10 the height inside it.
		 */
		int sofar;
		/**
		 * Counts the pieces placed in the current column of ten. Its parity alternates the two
		 * colours, and it resets to 0 each time a column fills.
		 */
		int vpos;

		/**
		 * States 6, 7 and 8 are tested before the op dispatch, so they behave the same for every
		 * op. A branch that ends in nextaction() or nextactiongroup() returns control to those
		 * methods instead of setting lastact itself.
		 */
		void next()
		{
			if (ended) return;
			if (lastact == 8) {
				nextactiongroup();
			} else if (lastact == 6) {
				for (int i = 0; i < accumulator.length; i++) {
					accumulator[i].notbg = false;
				}
				// Pause for two steps with the result shown before the demo ends.
				nexttime = sharkGame.gtime() + MOVETIME*2;
				lastact = 7;
			} else if (lastact == 7) {
				ended = true;
				// State 7 is terminal. ended stops any further call from doing work.
				onesum.enddemo = true;
			} else if (c[currpos].op == 0) {
				if (lastact == 1) {
					// Merges the moving rod's value into the accumulator and removes the separate
					// mover. The next state then checks whether a carry is needed.
					accumulator = addrods(accumulator, single.val);
					manager.removeMover(single);
					nexttime = sharkGame.gtime() + MOVETIME;
					lastact = 2;
				} else if (lastact == 5) {
					// diffrods are the pieces that fill the gap between accumulator and target.
					// They go to the rect of the first calc that still has a missing value.
					diffrods = fitinside(accumulator, target, MOVETIME);
					for (int i = 0; i < c.length; i++) {
						if (c[i].hasmissing()) {
							diffrect = c[i].rect;
							break;
						}
					}
					accumulator = null;
					currdiff = diffrods.length;
					lastact = 10;
					nexttime = sharkGame.gtime() + MOVETIME*2;
				} else if (lastact == 10) {
					for (int i = 0; i < diffrods.length; i++) {
						manager.addMover(diffrods[i], diffrods[i].x, diffrods[i].y);
					}
					lastact = 11;
					nexttime = sharkGame.gtime() + MOVETIME;
				} else if (lastact == 11) {
					// currdiff starts at diffrods.length, so pieces move from last to first, one
					// per step. Below zero, every piece has arrived, and the built accumulator
					// becomes the rods of the calc that was missing.
					if (--currdiff < 0) {
						for (int i = 0; i < c.length; i++) {
							if (c[i].hasmissing()) {
								c[i].mv = accumulator;
								break;
							}
						}
						for (int i = 0; i < accumulator.length; i++) {
							accumulator[i].splitup = null;
						}
						nextactiongroup();
						return;
					} else {
						if (accumulator == null) {
							// y4 is in pixels, so the difference is scaled to the 16384-unit
							// space. For example, 30 px on a 600 px screen gives 30*16384/600 =
							// 819. This lines the piece's y4 up with the target's.
							diffrods[currdiff].moveto(diffrect.x+diffrect.width/2-diffrods[currdiff].w/2,
									diffrods[currdiff].y + (target[0].y4-diffrods[currdiff].y4)*16384/manager.screenheight,
									MOVETIME);
						} else if (diffrods[currdiff].type == 1 && accumulator[0].type == 1) {
							diffrods[currdiff].moveto(accumulator[0].x,
									diffrods[currdiff].y + (accumulator[0].y2-diffrods[currdiff].y4)*16384/manager.screenheight,
									MOVETIME);
						} else {
							diffrods[currdiff].moveto(accumulator[0].x-diffrods[currdiff].w,
									diffrods[currdiff].y + (target[0].y4-diffrods[currdiff].y4)*16384/manager.screenheight,
									MOVETIME);
						}
						nexttime = sharkGame.gtime() + MOVETIME;
						lastact = 12;
					}
				} else if (lastact == 12) {
					rod t = diffrods[currdiff];
					t.flashing = false;
					t.nonum = false;
					manager.removeMover(t);
					// The first piece to arrive starts a new accumulator in diffrect. The '?'
					// placeholders are removed at that moment, not earlier.
					if (accumulator == null) {
						for (int i = 0; i < c.length; i++) {
							for (int j = 0; j < c[i].opmovers.length; j++) {
								if (c[i].opmovers[j].ch[0] == '?') {
									manager.removeMover(c[i].opmovers[j]);
								}
							}
						}
						accumulator = new rod[]{t};
						display(manager, accumulator, diffrect.x, diffrect.y, diffrect.width, diffrect.height);
					} else {
						addrods(accumulator, t.val);
					}
					lastact = 11;
					nexttime = sharkGame.gtime() + MOVETIME;
				} else if (lastact == 2) {
					// cur is the accumulator rod of the column being carried.
					rod cur = getrod(accumulator, currtype);
					// Jump to the other side of the equation only when this is the last action and
					// no carry remains. That means the current column is under ten, or the whole
					// total is under twenty of the current type.
					if (lastaction && !crossedeq && !anymoreaction() &&
							(cur.val < currtype*10 || totval(accumulator) < currtype*20)) {
						for (int i = 0; i < cc.opmovers.length; i++) {
							if (cc.opmovers[i].ch[0] != '=') {
								manager.removeMover(cc.opmovers[i]);
							}
						}
						// Everything except the '=' sign is cleared from this calc, and the
						// accumulator is moved onto whichever side is missing.
						accumulator = dummyontop(accumulator);
						crossedeq = true;
						sum.calc cr;
						if (calc1[0].missing) {
							cr = calc1[0];
						} else {
							cr = calc2[0];
						}
						move(accumulator, cr.rect, MOVETIME);
						lastact = 6;
						nexttime = sharkGame.gtime() + MOVETIME;
						for (int i = 0; i < cr.opmovers.length; i++)
							if (cr.opmovers[i].ch[0] != '=')
								manager.removeMover(cr.opmovers[i]);
					} else if (cur.val < currtype*10) {
						nextaction();
						return;
					} else {
						// Carry. For example, with currtype 1 and cur.val 13, state 3 splits the
						// rod into 10 and 3, and state 4 turns the 10 into one rod of type 10.
						carrytype = currtype;
						replacesplit(accumulator, cur.val);
						nexttime = sharkGame.gtime() + MOVETIME;
						lastact = 3;
					}
				} else if (lastact == 3) {
					rod cur = getrod(accumulator, carrytype);
					lastact = 4;
					// When the value is exactly ten of the type, no split is shown and state 4
					// runs within this same call.
					if (cur.val != carrytype*10) {
						cur.splitup(new int[]{carrytype*10, cur.val - carrytype*10});
						nexttime = sharkGame.gtime() + MOVETIME;
						return;
					}
				}
				if (lastact == 4) {
					rod cur = getrod(accumulator, carrytype);
					cur.splitup = null;
					// Removes ten units of this type from the column and adds them as one rod of
					// the next type.
					cur.setval(cur.val - cur.type*10);
					accumulator = addrods(accumulator, carrytype*10);
					nexttime = sharkGame.gtime() + MOVETIME;
					rod newrod = getrod(accumulator, carrytype*10);
					// A carry can cascade. If the next column now holds 100 or more units of the
					// old type, the carry repeats one column up.
					if (newrod.val >= carrytype*100) {
						carrytype *= 10;
						replacesplit(accumulator, newrod.val);
						lastact = 3;
					} else {
						lastact = 2;
					}
				}
			} else if (c[currpos].op == 1) {
				if (lastact == 5) {
					if (!c[currpos].hasmissing()) {
						// This calc is already known, so its rods are the target, and the
						// accumulator is fitted inside them.
						target = (rod[])c[currpos].mv;
						diffrods = fitinside(target, accumulator, MOVETIME);
						diffrect = null;
						for (int i = 0; i < c.length; i++) {
							if (c[i].hasmissing()) {
								diffrect = c[i].rect;
								break;
							}
						}
						// No calc on this side is missing, so the result crosses the equals sign
						// into whichever of calc1[0] or calc2[0] is missing.
						if (diffrect == null) {
							crossedeq = true;
							if (calc1[0].missing) {
								diffrect = calc1[0].rect;
							} else {
								diffrect = calc2[0].rect;
							}
						}
						accumulator = null;
						currdiff = diffrods.length;
						lastact = 10;
						nexttime = sharkGame.gtime() + MOVETIME*2;
					} else {
						for (int i = 0; i < accumulator.length; i++) {
							accumulator[i].nonum = true;
						}
						// The answer rods are built from the calc's own value and kept hidden
						// until state 14. Only their positions are used before then.
						c[currpos].mv = target = setuprods(accumulator[0].spec, c[currpos].getval());
						for (int i = 0; i < target.length; i++) {
							target[i].dontdraw = true;
						}
						Rectangle r = c[currpos].rect;
						display(manager, target, r.x, r.y, r.width, r.height);
						// Converts the 16384-unit geometry to pixels and calls paint without a
						// Graphics object.
						for (int i = 0; i < target.length; i++) {
							target[i].paint(null, target[i].x*manager.screenwidth/16384, target[i].y*manager.screenheight/16384,
									target[i].w*manager.screenwidth/16384, target[i].h*manager.screenheight/16384);
						}
						diffrods = fitinside(target, accumulator, MOVETIME);
						rod[] equations = calc1[0].hasmissing() ? (rod[])calc2[0].mv : (rod[])calc1[0].mv;
						int lastx = 0, lasty = 0;
						rod last = null;
						// Pieces are taken from last to first. Each one starts at the bottom-right
						// corner of an equation rod of its type and slides to its fitted place.
						for (int i = diffrods.length-1; i >= 0; i--) {
							diffrods[i].notbg = true;
							diffrods[i].flashing = false;
							if (last == null || last.type < diffrods[i].type) {
								int j = diffrods[i].type;
								// Precondition: equations must hold a rod of this type or of some
								// type 10, 100, ... times larger. Otherwise this search does not
								// end.
								while ((last = getrod(equations, j)) == null) {
									j *= 10;
								}
								lastx = last.x+last.w;
								lasty = last.y+last.h;
							}
							if (last != null) {
								int x = diffrods[i].x, y = diffrods[i].y;
								manager.addMover(diffrods[i], lastx-diffrods[i].w, lasty-diffrods[i].h);
								diffrods[i].moveto(x, y, MOVETIME);
								// Later pieces of the same type start three units further left for
								// tens, or three units higher for other types, so they do not
								// stack exactly.
								if (diffrods[i].type == 10) {
									lastx  -= diffrods[0].spec.unit*3*16384/manager.screenwidth;
								} else {
									lasty  -= diffrods[0].spec.unit*3*16384/manager.screenheight;
								}
							}
						}
						lastact = 14;
						nexttime = sharkGame.gtime() + MOVETIME*2;
					}
				} else if (lastact == 10) {
					for (int i = 0; i < diffrods.length; i++) {
						manager.addMover(diffrods[i], diffrods[i].x, diffrods[i].y);
					}
					lastact = 11;
					nexttime = sharkGame.gtime() + MOVETIME;
				} else if (lastact == 11) {
					if (--currdiff < 0) {
						for (int i = 0; i < c.length; i++) {
							if (c[i].hasmissing()) {
								c[i].mv = accumulator;
								break;
							}
						}
						for (int i = 0; i < accumulator.length; i++) {
							accumulator[i].splitup = null;
						}
						nextactiongroup();
					} else {
						if (accumulator == null) {
							diffrods[currdiff].moveto(diffrect.x+diffrect.width/2-diffrods[currdiff].w/2,
									diffrods[currdiff].y + (target[0].y4-diffrods[currdiff].y4)*16384/manager.screenheight,
									MOVETIME);
						} else if (diffrods[currdiff].type == 1 && accumulator[0].type == 1) {
							diffrods[currdiff].moveto(accumulator[0].x,
									diffrods[currdiff].y + (accumulator[0].y2-diffrods[currdiff].y4)*16384/manager.screenheight,
									MOVETIME);
						} else {
							diffrods[currdiff].moveto(accumulator[0].x-diffrods[currdiff].w,
									diffrods[currdiff].y + (target[0].y4-diffrods[currdiff].y4)*16384/manager.screenheight,
									MOVETIME);
						}
						// Keeps the moving piece drawn above the rods it passes over.
						manager.bringtotop(diffrods[currdiff]);
						nexttime = sharkGame.gtime() + MOVETIME;
						lastact = 12;
					}
				} else if (lastact == 12) {
					rod t = diffrods[currdiff];
					t.flashing = false;
					t.nonum = false;
					manager.removeMover(t);
					if (accumulator == null) {
						if (crossedeq) {
							if (calc1[0].missing) {
								for (int i = 0; i < calc1[0].opmovers.length; i++) {
									if (calc1[0].opmovers[i].ch[0] == '?') {
										manager.removeMover(calc1[0].opmovers[i]);
									}
								}
							} else if (calc2[0].missing) {
								for (int i = 0; i < calc2[0].opmovers.length; i++) {
									if (calc2[0].opmovers[i].ch[0] == '?') {
										manager.removeMover(calc2[0].opmovers[i]);
									}
								}
							}
						} else {
							for (int i = 0; i < c.length; i++) {
								for (int j = 0; j < c[i].opmovers.length; j++) {
									if (c[i].opmovers[j].ch[0] == '?') {
										manager.removeMover(c[i].opmovers[j]);
									}
								}
							}
						}
						accumulator = new rod[]{t};
						display(manager, accumulator, diffrect.x, diffrect.y, diffrect.width, diffrect.height);
					} else {
						addrods(accumulator, t.val);
					}
					lastact = 11;
					nexttime = sharkGame.gtime() + MOVETIME;
				} else if (lastact == 13) {
					removeMovers(diffrods);
					for (int i = 0; i < accumulator.length; i++) {
						accumulator[i].dontdraw = false;
						accumulator[i].nonum = true;
					}
					accumulator = dummyontop(accumulator);
					move(accumulator, c[0].rect, MOVETIME);
					lastact = 14;
					nexttime = sharkGame.gtime() + MOVETIME;
					for (int i = 0; i < c[0].opmovers.length; i++) {
						if (c[0].opmovers[i].ch[0] == '?') {
							manager.removeMover(c[0].opmovers[i]);
						}
					}
				} else if (lastact == 14) {
					if (!c[currpos].hasmissing()) {
						for (int i = 0; i < accumulator.length; i++) {
							accumulator[i].notbg = false;
						}
						c[0].mv = accumulator;
					} else {
						for (int i = 0; i < target.length; i++) {
							target[i].dontdraw = false;
						}
						for (int i = 0; i < diffrods.length; i++) {
							manager.removeMover(diffrods[i]);
						}
						for (int i = 0; i < c[currpos].opmovers.length; i++) {
							if (c[currpos].opmovers[i].ch[0] == '?') {
								manager.removeMover(c[currpos].opmovers[i]);
							}
						}
					}
					nextactiongroup();
				}
			} else if (c[currpos].op == 2) {
				// Start of multiplication. The first multiply sign still on screen is removed,
				// single is rebuilt lying horizontally as an arrow, and single2 becomes an arrow
				// aligned on its y2 line.
				if (lastact == 15) {
					for (int i = 0; i < cc.opmovers.length; i++) {
						if (cc.opmovers[i].ch[0] == u.mult && manager.isMover(cc.opmovers[i])) {
							manager.removeMover(cc.opmovers[i]);
							break;
						}
					}
					rodspec spec = copyspec(single.spec);
					spec.vert = false;
					manager.removeMover(single);
					// y2 is in pixels, so it is converted to 16384-unit space.
					int y = single2.y2*16384/manager.screenheight;
					int x = single.tox;
					single = new rod(single.val, single.type, spec);
					single.isarrow = true;
					single.color3 = Color.black;
					single.manager = manager;
					single.w = single.width();
					single.h = single.depth();
					single2.isarrow = true;
					single2.w = single2.width();
					single2.h = single2.depth();
					single2.y = single2.toy = y;
					single2.color3 = Color.black;
					manager.addMover(single, x, y-single.h);
					// One slot for each copy of single2. single.val is the number of copies.
					accumulator = new rod[single.val];
					lastact = 16;
					nexttime = sharkGame.gtime() + MOVETIME/2;
				} else if (lastact == 16) {
					// Adds one copy per call, every half step, until no slot is null. Copies sit
					// three units apart.
					for (int i = 0; i < accumulator.length; i++) {
						if (accumulator[i] == null) {
							if (i == 0) {
								accumulator[0] = new rod(single2);
								accumulator[0].spec = copyspec(single2.spec);
								// Only the first copy has its number placement changed. Tens show
								// the number in position 0, and others show it inside. The later
								// copies are built from this first copy.
								if (single2.type == 10) {
									accumulator[0].spec.numpos = 0;
								} else {
									accumulator[0].spec.numinside = true;
								}
								manager.addMover(accumulator[i], single.x, single2.y+single2.h-accumulator[0].h);
							} else {
								accumulator[i] = new rod(accumulator[0]);
								manager.addMover(accumulator[i], accumulator[i-1].x+accumulator[0].spec.unit*3*16384/manager.screenwidth,
										accumulator[0].y);
							}
							nexttime = sharkGame.gtime() + MOVETIME/2;
							return;
						}
					}
					lastact = 17;
					Rectangle r = calc1[0].hasmissing() ? calc1[0].rect : calc2[0].rect;
					// The product is built as hidden rods in the missing calc's rect. It is
					// revealed in state 18.
					target = setuprods2(single2.spec, single.val*single2.val);
					for (int i = 0; i < target.length; i++) {
						target[i].dontdraw = true;
					}
					if (calc1[0].hasmissing()) {
						calc1[0].mv = target;
						for (int i = 0; i < calc1[0].opmovers.length; i++) {
							if (calc1[0].opmovers[i].ch[0] == '?') {
								manager.removeMover(calc1[0].opmovers[i]);
							}
						}
					} else {
						calc2[0].mv = target;
						for (int i = 0; i < calc2[0].opmovers.length; i++) {
							if (calc2[0].opmovers[i].ch[0] == '?') {
								manager.removeMover(calc2[0].opmovers[i]);
							}
						}
					}
					// Pouring starts at column 0, row 0.
					vpos = sofar = 0;
					display(manager, target, r.x, r.y, r.width, r.height);
					nexttime = sharkGame.gtime() + MOVETIME*2;
				} else if (lastact == 17) {
					for (int i = 0; i < accumulator.length; i++) {
						if (!accumulator[i].notbg) {
							int num = accumulator[i].val;
							// A copy that would overflow the current column of ten is split into
							// two unit rods. For example, with sofar 7 and a copy of 5, the pieces
							// are 3 (filling the column) and 2 (starting the next one).
							if (sofar%10+num > 10) {
								diffrods = new rod[]{new rod(10-sofar%10, 1, accumulator[i].spec),
										new rod(num-(10-sofar%10), 1, accumulator[i].spec)};
							} else {
								diffrods = new rod[]{new rod(accumulator[i])};
							}
							int y = accumulator[i].y;
							for (int j = 0; j < diffrods.length; j++) {
								diffrods[j].manager = manager;
								diffrods[j].notbg = false;
								diffrods[j].nonum = true;
								// The colours swap on every other piece within a column so that
								// neighbouring pieces stay distinguishable.
								if ((vpos&1) == 0) {
									diffrods[j].color1 = accumulator[i].color1;
									diffrods[j].color2 = accumulator[i].color2;
								} else {
									diffrods[j].color2 = accumulator[i].color1;
									diffrods[j].color1 = accumulator[i].color2;
								}
								diffrods[j].w = diffrods[j].width();
								diffrods[j].h = diffrods[j].depth();
								// Column x comes from sofar/10, and height from sofar%10 counted
								// up from the bottom. For example, sofar 27 places the piece in
								// column 2, seven units up.
								int x = target[0].x+sofar/10*target[0].spec.dim*16384/manager.screenwidth;
								int y1 = target[0].y+target[0].h-diffrods[j].h-
										sofar%10*target[0].spec.dim*16384/manager.screenheight;
								// Pieces in the last, partial column are shifted right by half a
								// width. For example, with a product of 23, this holds from sofar
								// 20 on. When the product is a multiple of ten, it never holds.
								if (single.val*single2.val-sofar <= single.val*single2.val%10 && sofar >= 10) {
									x += diffrods[j].w/2;
								}
								manager.addMover(diffrods[j], accumulator[i].x, y);
								diffrods[j].moveto(x, y1, MOVETIME);
								y += diffrods[j].h;
								sofar += diffrods[j].val;
								if (sofar%10 == 0) {
									vpos = 0;
								} else {
									vpos++;
								}
							}
							accumulator[i].notbg = true;
							nexttime = sharkGame.gtime() + MOVETIME;
							return;
						}
					}
					lastact = 18;
					nexttime = sharkGame.gtime() + MOVETIME;
				} else if (lastact == 18) {
					for (int i = 0; i < accumulator.length; i++) {
						accumulator[i].notbg = false;
					}
					for (int i = 0; i < target.length; i++) {
						target[i].notbg = true;
						target[i].dontdraw = false;
						if (i > 0) {
							// Lays the revealed product rods side by side, each overlapping the
							// previous one by one unit.
							target[i].x = target[i].tox = target[i-1].x+target[i-1].width()-
									target[i-1].spec.unit*16384/manager.screenwidth;
							// Matches the half-width shift applied while the last partial column
							// was poured.
							if (i == target.length-1 && target[i].val < 10) {
								int incx = diffrods[diffrods.length-1].w/2;
								target[i].x = target[i].tox += incx;
							}
						}
					}
					nexttime = sharkGame.gtime() + MOVETIME;
					crossedeq = true;
					nextactiongroup();
				} else if (lastact == 19) {
					// First call of this state. fix1 XOR hasmissing() chooses which factor moves
					// beside diffrect: single2 slides, or single rotates into place. The '?' and
					// multiply signs are then removed.
					if (accumulator == null) {
						accumulator = new rod[0];
						if (fix1 ^ c[0].hasmissing()) {
							single2.moveto(diffrect.x-single2.w, single2.y, MOVETIME);
						} else {
							single.nonum = true;
							single.startrotate = sharkGame.gtime();
							single.timerotate = MOVETIME;
							single.moveto(diffrect.x+single.spec.unit*4*16384/manager.screenwidth,
									single.y+(single2.y1-single.y1)*16384/manager.screenheight,
									MOVETIME);
						}
						int i = c[0].hasmissing() ? 0 : currpos;
						for (int j = 0; j < c[i].opmovers.length; j++) {
							if (c[i].opmovers[j].ch[0] == '?') {
								manager.removeMover(c[i].opmovers[j]);
							}
						}
						for (int j = 0; j < cc.opmovers.length; j++) {
							if (cc.opmovers[j].ch[0] == u.mult) {
								manager.removeMover(cc.opmovers[j]);
							}
						}
						nexttime = sharkGame.gtime() + MOVETIME;
						return;
					}
					// Second call. Slots are allocated for single.val copies, and the factor that
					// stays becomes an arrow.
					if (accumulator.length == 0) {
						accumulator = new rod[single.val];
						if (fix1 ^ c[0].hasmissing()) {
							int y = single2.y2*16384/manager.screenheight;
							single2.isarrow = true;
							single2.w = single2.width();
							single2.h = single2.depth();
							single2.y = single2.toy = y;
							single2.color3 = Color.black;
						} else {
							rodspec spec = copyspec(single.spec);
							spec.vert = false;
							int y = single2.y+single2.h-single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight;
							int x = single.tox;
							manager.removeMover(single);
							single = new rod(single.val, single.type, spec);
							single.isarrow = true;
							single.color3 = Color.black;
							single.w = single.width();
							single.h = single.depth();
							manager.addMover(single, diffrect.x,single2.y+single2.h-single.h-
									single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight);
						}
					}
					// Each call either replaces the pieces that have already reached diffrect with
					// copies of single2, or starts moving the next piece there and returns.
					for (int i = 0; i < diffrods.length; i++) {
						if (diffrods[i] == null) continue;
						// tox is the destination of the last moveto, so a piece sent to diffrect
						// counts as arrived on the following call.
						if (diffrods[i].tox >= diffrect.x && diffrods[i].tox <= diffrect.x+diffrect.width) {
							for (int j = 0; j < accumulator.length; j++) {
								if (accumulator[j] == null) {
									if (j == 0) {
										rodspec spec = copyspec(single2.spec);
										spec.numinside = true;
										accumulator[0] = new rod(single2);
										accumulator[0].spec = spec;
									} else {
										accumulator[j] = new rod(accumulator[0]);
									}
									manager.addMover(accumulator[j], diffrect.x+j*accumulator[j].spec.dim*16384/manager.screenwidth,
											single2.y+single2.h-accumulator[j].h);
									// A piece shorter than single2 is one half of a split pair.
									// Its partner is always the next entry, and both are replaced
									// by the single copy.
									if (diffrods[i].val < single2.val) {
										manager.removeMover(diffrods[i]);
										diffrods[i] = null;
										manager.removeMover(diffrods[++i]);
										diffrods[i] = null;
									} else {
										manager.removeMover(diffrods[i]);
										diffrods[i] = null;
									}
									break;
								}
							}
						} else {
							int x;
							for (x = 0; x < accumulator.length; x++) {
								if (accumulator[x] == null) {
									break;
								}
							}
							// A split pair is moved together into the first empty column, with the
							// first piece stacked on top of the second.
							if (diffrods[i].val < single2.val && i < diffrods.length-1) {
								diffrods[i].moveto(diffrect.x+x*diffrods[i].spec.dim*16384/manager.screenwidth,
										single2.y+single2.h-diffrods[i].h-diffrods[i+1].val*diffrods[i].spec.dim*16384/manager.screenheight, MOVETIME);
								diffrods[i+1].moveto(diffrect.x+x*diffrods[i].spec.dim*16384/manager.screenwidth,
										single2.y+single2.h-diffrods[i+1].h, MOVETIME);
							} else {
								diffrods[i].moveto(diffrect.x+x*diffrods[i].spec.dim*16384/manager.screenwidth,
										single2.y+single2.h-diffrods[i].h, MOVETIME);
							}
							nexttime = sharkGame.gtime() + MOVETIME;
							return;
						}
					}
					// All pieces are placed. The factor that did not move is rebuilt as an arrow
					// at the side, and the demo advances.
					if (fix1 ^ c[0].hasmissing()) {
						rodspec spec = copyspec(single.spec);
						spec.vert = false;
						single = new rod(single.val, single.type, spec);
						single.isarrow = true;
						single.dontdraw = false;
						single.color3 = Color.black;
						single.w = single.width();
						single.h = single.depth();
						manager.addMover(single, diffrect.x,single2.y+single2.h-single.h-
								single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight);
					} else {
						int y = single2.y+single2.h-single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight;
						single2.isarrow = true;
						single2.dontdraw = false;
						single2.w = single2.width();
						single2.h = single2.depth();
						single2.y = single2.toy = y;
						single2.x = single2.tox = diffrect.x-single2.w;
						single2.color3 = Color.black;
					}
					nexttime = sharkGame.gtime() + MOVETIME;
					crossedeq = true;
					nextactiongroup();
				}
			} else if ((c[currpos].op == 3)) {
				if (lastact == 19) {
					if (accumulator == null) {
						accumulator = new rod[0];
						if (fix1 ^ c[currpos].hasmissing()) {
							single2.moveto(diffrect.x-single2.w, single2.y, MOVETIME);
						} else {
							single.nonum = true;
							single.startrotate = sharkGame.gtime();
							single.timerotate = MOVETIME;
							single.moveto(diffrect.x+single.spec.unit*4*16384/manager.screenwidth,
									single.y+(single2.y1-single.y1)*16384/manager.screenheight,
									MOVETIME);
						}
						int i = c[0].hasmissing() ? 0 : currpos;
						if (cc.hasmissing()) {
							for (int j = 0; j < c[i].opmovers.length; j++) {
								if (c[i].opmovers[j].ch[0] == '?') {
									manager.removeMover(c[i].opmovers[j]);
								}
							}
						} else if (calc1[0].hasmissing()) {
							for (int j = 0; j < calc1[0].opmovers.length; j++) {
								if (calc1[0].opmovers[j].ch[0] == '?') {
									manager.removeMover(calc1[0].opmovers[j]);
								}
							}
						} else if (calc2[0].hasmissing()) {
							for (int j = 0; j < calc2[0].opmovers.length; j++) {
								if (calc2[0].opmovers[j].ch[0] == '?') {
									manager.removeMover(calc2[0].opmovers[j]);
								}
							}
						}
						nexttime = sharkGame.gtime() + MOVETIME;
						return;
					}
					if (accumulator.length == 0) {
						accumulator = new rod[single.val];
						if (fix1 ^ c[currpos].hasmissing()) {
							int y = single2.y1*16384/manager.screenheight;
							single2.isarrow = true;
							single2.w = single2.width();
							single2.h = single2.depth();
							single2.y = single2.toy = y;
							single2.color3 = Color.black;
						} else {
							rodspec spec = copyspec(single.spec);
							spec.vert = false;
							int y = single2.y+single2.h-single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight;
							int x = single.tox;
							manager.removeMover(single);
							single = new rod(single.val, single.type, spec);
							single.isarrow = true;
							single.color3 = Color.black;
							single.w = single.width();
							single.h = single.depth();
							manager.addMover(single, diffrect.x,single2.y+single2.h-single.h-
									single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight);
						}
					}
					for (int i = 0; i < diffrods.length; i++) {
						if (diffrods[i] == null) continue;
						if (diffrods[i].tox >= diffrect.x && diffrods[i].tox <= diffrect.x+diffrect.width) {
							for (int j = 0; j < accumulator.length; j++) {
								if (accumulator[j] == null) {
									if (j == 0) {
										rodspec spec = copyspec(single2.spec);
										spec.numinside = true;
										accumulator[0] = new rod(single2);
										accumulator[0].spec = spec;
									} else {
										accumulator[j] = new rod(accumulator[0]);
									}
									manager.addMover(accumulator[j], diffrect.x+j*accumulator[j].spec.dim*16384/manager.screenwidth,
											single2.y+single2.h-accumulator[j].h);
									if (diffrods[i].val < single2.val) {
										manager.removeMover(diffrods[i]);
										diffrods[i] = null;
										manager.removeMover(diffrods[++i]);
										diffrods[i] = null;
									} else {
										manager.removeMover(diffrods[i]);
										diffrods[i] = null;
									}
									break;
								}
							}
						} else {
							int x;
							for (x = 0; x < accumulator.length; x++) {
								if (accumulator[x] == null) {
									break;
								}
							}
							if (diffrods[i].val < single2.val && i < diffrods.length-1) {
								diffrods[i].moveto(diffrect.x+x*diffrods[i].spec.dim*16384/manager.screenwidth,
										single2.y+single2.h-diffrods[i].h-diffrods[i+1].val*diffrods[i].spec.dim*16384/manager.screenheight, MOVETIME);
								manager.bringtotop(diffrods[i]);
								diffrods[i+1].moveto(diffrect.x+x*diffrods[i].spec.dim*16384/manager.screenwidth,
										single2.y+single2.h-diffrods[i+1].h, MOVETIME);
								manager.bringtotop(diffrods[i+1]);
							} else {
								diffrods[i].moveto(diffrect.x+x*diffrods[i].spec.dim*16384/manager.screenwidth,
										single2.y+single2.h-diffrods[i].h, MOVETIME);
								manager.bringtotop(diffrods[i]);
							}
							nexttime = sharkGame.gtime() + MOVETIME;
							return;
						}
					}
					if (fix1 ^ c[currpos].hasmissing()) {
						rodspec spec = copyspec(single.spec);
						spec.vert = false;
						single = new rod(single.val, single.type, spec);
						single.manager = manager;
						single.isarrow = true;
						single.dontdraw = false;
						single.color3 = Color.black;
						single.w = single.width();
						single.h = single.depth();
						manager.addMover(single, diffrect.x,single2.y+single2.h-single.h-
								single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight);
						// When this calc is the missing one, a rotating copy of the arrow is sent
						// to its first rod, and state 20 follows instead of the next group.
						if (c[currpos].hasmissing()) {
							rod t = new rod(single);
							manager.addMover(t, t.x, t.y);
							t.startrotate = sharkGame.gtime();
							t.timerotate = MOVETIME;
							t.moveto(((mover)c[currpos].mv[0]).x, single2.y+single2.h, MOVETIME);
							single = t;
							lastact = 20;
						}
					} else {
						int y = single2.y+single2.h-single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight;
						single2.isarrow = true;
						single2.dontdraw = false;
						single2.w = single2.width();
						single2.h = single2.depth();
						single2.y = single2.toy = y;
						single2.x = single2.tox = diffrect.x-single2.w;
						single2.color3 = Color.black;
						if (c[currpos].hasmissing()) {
							rod t = new rod(single2);
							t.notbg = true;
							manager.addMover(t, t.x, t.y);
							t.moveto(((mover)c[currpos].mv[0]).x, single2.y, MOVETIME);
						}
					}
					nexttime = sharkGame.gtime() + MOVETIME;
					crossedeq = true;
					// State 20 must run before the group advances.
					if (lastact != 20) {
						nextactiongroup();
					}
				} else if (lastact == 20) {
					((rod[])c[currpos].mv)[0].dontdraw = false;
					((rod[])c[currpos].mv)[0].notbg = true;
					manager.removeMover(single);
				} else if (lastact == 15) {
					rodspec spec = copyspec(single.spec);
					spec.vert = false;
					manager.removeMover(single);
					int y = single2.y2*16384/manager.screenheight;
					int x = single.tox;
					single = new rod(single.val, single.type, spec);
					single.isarrow = true;
					single.color3 = Color.black;
					single.w = single.width();
					single.h = single.depth();
					single2.isarrow = true;
					single2.w = single2.width();
					single2.h = single2.depth();
					single2.y = single2.toy = y;
					single2.color3 = Color.black;
					manager.addMover(single, x, y-single.h);
					accumulator = new rod[single.val];
					lastact = 16;
					nexttime = sharkGame.gtime() + MOVETIME/2;
				} else if (lastact == 16) {
					for (int i = 0; i < accumulator.length; i++) {
						if (accumulator[i] == null) {
							if (i == 0) {
								accumulator[0] = new rod(single2);
								accumulator[0].spec = copyspec(single2.spec);
								if (single2.type == 10) {
									accumulator[0].spec.numpos = 0;
								} else {
									accumulator[0].spec.numinside = true;
								}
								manager.addMover(accumulator[i], single.x, single2.y+single2.h-accumulator[0].h);
							} else {
								accumulator[i] = new rod(accumulator[0]);
								manager.addMover(accumulator[i], accumulator[i-1].x+accumulator[0].spec.unit*3*16384/manager.screenwidth,
										accumulator[0].y);
							}
							nexttime = sharkGame.gtime() + MOVETIME/2;
							return;
						}
					}
					lastact = 17;
					Rectangle r = c[0].rect;
					target = setuprods2(single2.spec, single.val*single2.val);
					for (int i = 0; i < target.length; i++) {
						target[i].dontdraw = true;
					}
					for (int i = 0; i < c[0].opmovers.length; i++) {
						if (c[0].opmovers[i].ch[0] == '?') {
							manager.removeMover(c[0].opmovers[i]);
						}
					}
					vpos = sofar = 0;
					display(manager, target, r.x, r.y, r.width, r.height);
					nexttime = sharkGame.gtime() + MOVETIME*2;
				} else if (lastact == 17) {
					for (int i = 0; i < accumulator.length; i++) {
						if (!accumulator[i].notbg) {
							int num = accumulator[i].val;
							if (sofar%10+num > 10) {
								diffrods = new rod[]{new rod(10-sofar%10, 1, accumulator[i].spec),
										new rod(num-(10-sofar%10), 1, accumulator[i].spec)};
							} else {
								diffrods = new rod[]{new rod(accumulator[i])};
							}
							int y = accumulator[i].y;
							for (int j = 0; j < diffrods.length; j++) {
								diffrods[j].notbg = false;
								diffrods[j].nonum = true;
								if ((vpos&1) == 0) {
									diffrods[j].color1 = accumulator[i].color1;
									diffrods[j].color2 = accumulator[i].color2;
								} else {
									diffrods[j].color2 = accumulator[i].color1;
									diffrods[j].color1 = accumulator[i].color2;
								}
								diffrods[j].w = diffrods[j].width();
								diffrods[j].h = diffrods[j].depth();
								int x = target[0].x+sofar/10*target[0].spec.dim*16384/manager.screenwidth;
								int y1 = target[0].y+target[0].h-diffrods[j].h-
										sofar%10*target[0].spec.dim*16384/manager.screenheight;
								if (single.val*single2.val-sofar <= single.val*single2.val%10 && sofar >= 10) {
									x += diffrods[j].w/2;
								}
								manager.addMover(diffrods[j], accumulator[i].x, y);
								diffrods[j].moveto(x, y1, MOVETIME);
								y += diffrods[j].h;
								sofar += diffrods[j].val;
								if (sofar%10 == 0) {
									vpos = 0;
								} else {
									vpos++;
								}
							}
							accumulator[i].notbg = true;
							nexttime = sharkGame.gtime() + MOVETIME;
							return;
						}
					}
					lastact = 18;
					nexttime = sharkGame.gtime() + MOVETIME;
				} else if (lastact == 18) {
					for (int i = 0; i < accumulator.length; i++) {
						accumulator[i].notbg = false;
					}
					for (int i = 0; i < target.length; i++) {
						target[i].notbg = true;
						target[i].dontdraw = false;
						if (i > 0) {
							target[i].x = target[i].tox = target[i-1].x+target[i-1].width()-
									target[i-1].spec.unit*16384/manager.screenwidth;
							if (i == target.length-1 && target[i].val < 10) {
								// shift the last, partial rod by half a rod width
								int incx = diffrods[diffrods.length-1].w/2;
								target[i].x = target[i].tox += incx;
							}
						}
					}
					nexttime = sharkGame.gtime() + MOVETIME;
					crossedeq = true;
					nextactiongroup();
				}
			}
		}

		/**
		 * Called on each frame. Nothing happens until the time set by the previous step is
		 * reached.
		 */
		public void execute(long sharktime)
		{
			if (sharktime < nexttime) return;
			next();
		}
	}
}
