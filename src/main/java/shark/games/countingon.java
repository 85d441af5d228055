/*
 * Runs a number-line arithmetic game in which each sum puts a red mark on its starting number and
 * the player moves a white mark with the mouse and clicks on the answer. The constructor or
 * restart builds the list of sums and the number line with its tick scheme, afterDraw runs every
 * frame to start the next sum, snap the white mark, animate the red mark and finish the game, and
 * click judges each answer. Correct answers add beads that spin round an ellipse drawn around the
 * line, and wrong answers take one away. When the sums run out the string breaks, the beads fly
 * off and bounce, and once every bead has stopped the elapsed time picks a closing message. The
 * fields curr, target, movetarget, moving, wantnext and the wantnextin and wantnexterr timers are
 * shared between click and afterDraw and set the order in which the steps run.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.noise;
import shark.numberline;
import shark.onesum;
import shark.options;
import shark.sharkGame;
import shark.sharkStartFrame;
import shark.spokenWord;
import shark.sum;
import shark.u;
import shark.wordlist;

/**
 * Mover coordinates run from 0 to forceg on each axis and are turned into pixels with screenwidth
 * and screenheight, as in circle.breakstring.
 */
public
	class countingon
		extends
			sharkGame
			{ //counting on along a number line
			/**
			 * Picks which operand of a multiplication or division the red mark starts on, and for
			 * division whether the player counts in steps along the line (true) or chooses from
			 * the divselect popup (false).
			 */
			boolean fix1;
			/**
			 * The number line's range; the constructor raises to to a round limit and sets from to
			 * -to for negative topics.
			 */
			int from, to;
			shark.numberline numberline;
			java.awt.Font font;
			java.awt.FontMetrics m;
			java.awt.Color color = java.awt.Color.black;
			/**
			 * Holds at most 100 beads; beadtot counts the filled slots, and addbead stops adding
			 * objects once the array is full.
			 */
			bead[] beads = new bead[100];
			int beadtot;
			/**
			 * Counts beads that have come to rest after the string breaks; afterDraw waits until
			 * it equals beadtot before showing the result.
			 */
			int stoppedtot;
			onesum[] sums;
			/**
			 * MOVETIME is the length of the red mark's slide in gtime units, which are treated as
			 * milliseconds because the closing message divides elapsed gtime by 1000 to get
			 * seconds.
			 */
			static final int MOVETIME = 1000, forceg = 16384;
			int liney = forceg / 2;
			boolean nobeads, see, end1, end2, gotadd, gotsub, gotmult, gotdiv;
			boolean wantnext = false;
			/**
			 * curr is -1 until the first sum starts; target is the number that must be clicked and
			 * movetarget is where the red mark comes to rest.
			 */
			int curr = -1, movetarget, target, movefrom, maxsums;
			shownum shownum;
			long starttick;
			/**
			 * currmark is the white mark that follows the pointer and lastmark is the red starting
			 * mark; extramark and extramark2 are magenta helper marks for part-way hops and trial
			 * divisions.
			 */
			shark.numberline.mark currmark, lastmark, extramark, extramark2;
			/**
			 * Zero when the red mark is still; otherwise the gtime at which its slide ends.
			 */
			long moving;
			int beadw;
			circle circle;
			long endtime;
			/**
			 * False when every sum has the same answer: the red mark then sits on that answer and
			 * the player looks for the first number.
			 */
			boolean diffanswers = false;
			/**
			 * Start of the next arrow drawn for a part-way hop; it is reset to the red mark's
			 * number whenever a sum starts.
			 */
			int prev;
			/**
			 * Smallest and largest first number and answer over all sums, used to zoom in on large
			 * ranges.
			 */
			int from2, to2;
			divselect divselect;
			String howmany = rgame.getParm("howmany");
			/**
			 * gtime at which to move on after a correct divselect choice; wantnexterr is the time
			 * to show the popup again after a wrong one, and zero means no wait is pending.
			 */
			long wantnextin;
			long wantnexterr;
			/**
			 * Set to the white mark's number once the pointer has rested on it for over 500 time
			 * units, so a click then counts that number.
			 */
			int fixpos = -1;
			long lastfixat;
			boolean isfraction;
			boolean isdecimal;
			n.nspec nspec;
			/**
			 * Spacing between fraction ticks in units of 1/lcm, used to snap the pointer to ticks.
			 */
			int step;
			byte type;
			boolean multbywhole;
			/**
			 * Popup showing a title and a row of numbers, from 1 to 10 or 1 to 12, from which the
			 * player picks how many lots of the divisor fit; paint works out sel from the
			 * pointer's x position.
			 */
			class divselect
				extends
					mover
					{ //select  number to divide by
					Font f;
					java.awt.FontMetrics m;
					int hh, aa, left, savew1, top, sel, ww,wc;
					private String lastTitle;
					//@formatter:off
					String[] ss_toten = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"},
						ss_totwelve = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
					String ss_sizefont = " 1  2  3  4  5  6  7  8  9  10 ",
							ss_sizefont_extra = " 1  2  3  4  5  6  7  8  9  10  11  12 ";
					int[] swidths;
					String title = howmany;
					boolean upToTwelve=false;
					/**
					 * Size in mover units: 7/16 of the area high and half of it wide.
					 */
					divselect() { h=forceg*7/16; w=forceg/2;}
					@Override
					public void paint(java.awt.Graphics g,int x,int y,int w,int h)
						{	String fontSample = upToTwelve ? ss_sizefont_extra:ss_sizefont;
						String[] labels=  upToTwelve ? ss_totwelve:ss_toten;
						// The font and label widths are rebuilt only on the first paint, when the
						// width changes, or when afterDraw sets a new title; the f==null test runs
						// first, so lastTitle is never read while still null.
						if(f==null||w!=savew1||!lastTitle.equals(title))
							{
							lastTitle=title;
							savew1=w;
							// The font must fit both the sample row of numbers and the title
							// inside the popup.
							f=sizeFont(new String[]{fontSample,title},w,h);
							m=getFontMetrics(f);
							hh=m.getHeight();
							swidths=new int[labels.length];
							for(int  i=0;i<swidths.length;i++)
								swidths[i]=m.stringWidth(" "+labels[i]+" ");
							wc=m.charWidth(' ');
							aa=m.getAscent();
							left=4;
							// The title takes the first text line and the numbers sit on the
							// second, so top is kept from the y at sizing time.
							top=y+hh;
							}
						g.setFont(f);
						g.setColor(java.awt.Color.white);
						g.fillRoundRect(x,y,w,hh*2,wc,wc);
						g.setColor(java.awt.Color.black);
						g.drawString(title,left+x,y+aa);
						
						int xx=left+x,
								yy=top+hh/2+aa/2;
						
						// sel becomes the first label whose right edge lies right of the pointer.
						// For example, with x at 0 and labels 30 wide starting at 4, a pointer at
						// 50 fails label 1 (its right edge is 34) and picks label 2. sel stays -1
						// when the pointer is right of every label.
						int mx = gamePanel.mousexs;
						sel=-1;
						for(int i=0;i<labels.length;i++)
							{
							g.drawString(" "+labels[i]+" ",xx,yy);
							if(mx-swidths[i]<xx&&sel<0)
								{
								sel=Integer.parseInt(labels[i]);
								// The labels are the numbers 1 to n in order, so index sel-1 is
								// the chosen label and gets a box drawn round it.
								if(i==sel-1)
									g.drawRect(xx,yy-hh/2-aa/2,swidths[i],hh);
								}
							xx+=swidths[i];
							}
						}
					}
				/**
				 * Label placed below the number line's labels that shows the current sum; it draws
				 * nothing while num is null or while the red mark is sliding.
				 */
				class shownum
					extends
						mover
						{ //reminder of sum written above numberline
						java.lang.String
							num;
						java.awt.Color
							color = u.darkcolor();
						java.awt.Font
							font;
						java.awt.FontMetrics
							m;
						shownum()
							{ super(false);
							w = forceg / 5;
							h = forceg / 10;
							// When every sum shares its answer the label shows a whole "? op m =
							// answer" line, so it is made wider and the font is sized on a sample
							// of that shape.
							if (!diffanswers)
								{ w = forceg / 3;
								font = sizeFont(
									new String[]{u.numberwithcommas(to) + "?=" + u.numberwithcommas(to)},
										screenwidth / 5,
										screenheight / 10
									);
								}
							else
								font = sizeFont(
									new String[]{"+" + u.numberwithcommas(to)},
										screenwidth / 5,
										screenheight / 10
									);
							m = getFontMetrics(font);
							// Centred across the area; the vertical position is the line's pixel y
							// plus three label depths, turned into mover units.
							addMover(this, forceg / 2 - w / 2, (numberline.liney + numberline.numberdepth * 3) * forceg / screenheight);
							}
						@Override
						public void paint(java.awt.Graphics g, int x, int y, int w, int h)
							{ if (num == null||moving!=0)
								return;

							g.setColor(color);
							g.fillRoundRect(x, y, w, h, h / 4, h / 4);
							g.setColor(white());
							if (isfraction)
								n.paint(g,nspec,num,x,y,w,h);
							else
								{
								g.setFont(font);
								g.drawString(num, x + w / 2 - m.stringWidth(num) / 2, y + h / 2 + m.getAscent() / 2);
								}
							}
						}
				/**
				 * Bead thrown off the broken string: it is drawn every frame, but it only moves
				 * once end1 is set and until it has stopped.
				 */
				class bead
					extends
						mover
						{ //run around circle
						java.awt.Color
							color = u.brightcolor();
						/**
						 * bounce is a rebound percentage between 30 and 34; fraction games divide
						 * by 60 instead of 100 at the floor, so beads rebound higher.
						 */
						int dx, dy, bounce = 30 + u.rand(5);
						boolean stopped;
						long lasttime;
						bead()
							{ super(false);
							}
						@Override
						public void paint(java.awt.Graphics g, int x1, int y1, int w1, int h1)
							{
							g.setColor(color);
							g.fillOval(x1 + w1 / 2 - beadw / 2, y1 + h1 / 2 - beadw / 2, beadw, beadw);
							if (!end1 || stopped)
								return;
							if (lasttime == 0)
								lasttime = gtime;
								// Velocities are per 1000000 time units, so the position moves by
								// dy*dt/1000000; the long cast keeps the product from overflowing.
								y += (int) ((long) dy * (gtime - lasttime) / 1000000L);
								// On the floor a bead stops if it is falling slowly (dy under
								// 1000000) or if 8000 units have passed since the break, which
								// makes sure every bead comes to rest; otherwise it rebounds with
								// lost speed and its overshoot is halved.
								if (y > forceg - h || gtime-endtime >= 8000)
									if (dy < 1000000 || gtime-endtime >= 8000)
										{
										stopped = true;
										stoppedtot++;
										dx = 0;
										dy = 0;
										y = forceg - h;
										}
									else
										{
										dy = -dy * bounce / (isfraction?60:100);
										y = forceg - h - (y - forceg + h) / 2;
										}
								if (y < 0)
									{
									dy = -dy;
									y = -y / 2;
									}
								x += (int) ((long) dx * (gtime - lasttime) / 1000000L);
								// Hitting the right wall loses horizontal speed and speeds up the
								// vertical motion by half; the left wall halves the speed.
								if (x > forceg - w)
									{
									dx = -dx * bounce / 100;
									dy = dy * 3 / 2;
									x = forceg - w - (x - forceg + w) / 2;
									}
								if (x < 0)
									{
									dx = -dx / 2;
									x = -x / 2;
									}
								// The new position goes into tox and toy, the mover's destination,
								// so the frame draws it there.
								tox = x;
								toy = y;
								// Gravity: the downward speed grows in step with the time passed
								// since the last frame.
								dy += (int) (forceg * (gtime - lasttime));
								lasttime = gtime;
							}
						}
				/**
				 * Ellipse of beads drawn round the number line; each correct answer adds a bead
				 * and adds speed, and the speed decays over time.
				 */
				class circle
					extends
						mover
						{ //run around the circle
						int a, b, a2, b2, xx, yy;
						/**
						 * inc, inc2 and inc3 are coarse, quarter and sixteenth angle steps, used
						 * by find and findarc to refine an angle in three passes.
						 */
						double beadpos, inc = Math.PI / 128, inc2 = inc / 4, inc3 = inc2 / 4;
						long beadspeed;
						/**
						 * Speed added per bead, in pixels per 1000000 time units; it is doubled
						 * for fractions in the constructor.
						 */
						int beadspeedinc = screenwidth * 500;
						/**
						 * Divisor for the linear speed decay; it is doubled when multiplication or
						 * division is present, so the beads keep spinning longer.
						 */
						int slowdown = (!gotmult&&!gotdiv)?8000:16000;
						long lasttime = gtime;
						circle()
							{ super(false);
							w = numberline.w;
							h = forceg * 7 / 8;
							addMover(this, numberline.x, (forceg - h) / 2);
							if(isfraction)
								beadspeedinc*=2;
							}
						/**
						 * Speed rises even when the array is full and no bead can be added.
						 */
						void addbead()
							{
							if (beadtot < beads.length)
								beads[beadtot++] = new bead();
							beadspeed += beadspeedinc;
							}
						void removebead()
							{
							if (beadtot > 0)
								beads[beadtot--] = null;
							beadspeed -= beadspeedinc;
							}
						/**
						 * Returns the angle past pos at which the straight-line distance from the
						 * point at pos first reaches r, so beads r pixels wide sit touching. It
						 * steps forward coarsely until the distance is reached, backs off in
						 * quarter steps until it is short, then creeps forward in sixteenth steps.
						 * The search is limited to PI/8 beyond pos.
						 */
						double find(double pos, int r)
							{
							double x;
							double y;
							double x2;
							double y2;
							double r2;
							x = a * Math.cos(pos);
							y = b * Math.sin(pos);
							r2 = r * r;
							for (x2 = pos + inc; x2 - pos < Math.PI / 8; x2 += inc)
								{
								y2 = a * Math.cos(x2);
								double z = b * Math.sin(x2);
								if ((y2 - x) * (y2 - x) + (z - y) * (z - y) >= r2)
									break;
								}
							for (x2 = x2 - inc2; x2 - pos < Math.PI / 8; x2 -= inc2)
								{
								y2 = a * Math.cos(x2);
								double z = b * Math.sin(x2);
								if ((y2 - x) * (y2 - x) + (z - y) * (z - y) < r2)
									break;
								}
							for (x2 = x2 + inc3; x2 - pos < Math.PI / 8; x2 += inc3)
								{
								y2 = a * Math.cos(x2);
								double z = b * Math.sin(x2);
								if ((y2 - x) * (y2 - x) + (z - y) * (z - y) > r2)
									break;
								}
							return x2;
							}
						/**
						 * Works like find, but adds up the lengths of small chords to measure arc
						 * length, so the result is the angle reached after travelling len pixels
						 * along the ellipse from pos, within PI/4.
						 */
						double findarc(double pos, int len)
							{
							double x;
							double y;
							double x2;
							double y2;
							double len2;
							x = a * Math.cos(pos);
							y = b * Math.sin(pos);
							len2 = 0;
							for (x2 = pos + inc; x2 - pos < Math.PI / 4; x2 += inc)
								{
								y2 = a * Math.cos(x2);
								double z = b * Math.sin(x2);
								len2 += Math.sqrt((y2 - x) * (y2 - x) + (z - y) * (z - y));
								x = y2;
								y = z;
								if (len2 >= len)
									break;
								}
							for (x2 = x2 - inc2; x2 - pos < Math.PI / 4; x2 -= inc2)
								{
								y2 = a * Math.cos(x2);
								double z = b * Math.sin(x2);
								len2 -= Math.sqrt((y2 - x) * (y2 - x) + (z - y) * (z - y));
								x = y2;
								y = z;
								if (len2 <= len)
									break;
								}
							for (x2 = x2 + inc3; x2 - pos < Math.PI / 4; x2 += inc3)
								{
								y2 = a * Math.cos(x2);
								double z = b * Math.sin(x2);
								len2 += Math.sqrt((y2 - x) * (y2 - x) + (z - y) * (z - y));
								x = y2;
								y = z;
								if (len2 >= len)
									break;
								}
							return x2;
							}
						/**
						 * Gives each bead a velocity along the ellipse's tangent at its place,
						 * estimated from points PI/64 either side. Screen y runs downward, so the
						 * sine difference is negated. The velocity is normalised by the chord
						 * length d2, scaled by the current spin speed and turned from pixels into
						 * mover units. Each bead then becomes its own mover at its current
						 * position and the ring mover is removed.
						 */
						void breakstring()
							{ //beads fly off the broken string
							int i;
							double p = beadpos;
							int dy2, dx2, d1, d2;
							for (i = 0; i < beadtot; i++)
								{
								dy2 = -(int) (b * (Math.sin(p + Math.PI / 64) - Math.sin(p - Math.PI / 64)));
								dx2 = (int) (a * (Math.cos(p + Math.PI / 64) - Math.cos(p - Math.PI / 64)));
								d1=dx2*dx2+dy2*dy2;
								d2=(int)Math.sqrt(d1);
								beads[i].dx = (int) ((long) dx2 * beadspeed * forceg / screenwidth / d2);
								beads[i].dy = (int) ((long) dy2 * beadspeed * forceg / screenheight / d2);
								beads[i].w = beadw * forceg / screenwidth;
								beads[i].h = beadw * forceg / screenheight;
								addMover(beads[i], (xx + (int) (a * Math.cos(p)) - beadw / 2) * forceg / screenwidth, (yy - (int) (b * Math.sin(p)) - beadw / 2) * forceg / screenheight);
								p = find(p, beadw);
								}
							removeMover(this);
							}
						/**
						 * Geometry is recomputed from the screen size every frame. The speed
						 * update and the move along the arc also run when nobeads hides the ring,
						 * so breakstring still finds a proper position and speed.
						 */
						public void paint(java.awt.Graphics g, int x2, int y2, int w2, int h2)
							{
							int i;
							double p;
							beadw = screenwidth / 40;
							a = (screenwidth - beadw) / 2;
							b = (screenheight - beadw) / 2;
							xx = (numberline.linex1 + numberline.linex2) / 2;
							yy = numberline.liney;
							// Linear decay, clamped at zero: with slowdown 8000, the speed one
							// bead added is used up after 8000 time units.
							beadspeed = Math.max(0, beadspeed - beadspeedinc * (gtime - lasttime) / slowdown);
							beadpos = findarc(beadpos, (int) (beadspeed * (gtime - lasttime) / 1000000L));
							lasttime = gtime;
							if (nobeads)
								return;
							g.setColor(color);
							g.drawOval(xx - a, yy - b, a * 2, b * 2);
							p = beadpos;
							for (i = 0; i < beadtot; i++)
								{
								if (beads[i] != null)
									beads[i].paint(g, xx + (int) (a * Math.cos(p)) - beadw / 2, yy - (int) (b * Math.sin(p)) - beadw / 2, beadw, beadw);
								p = find(p, beadw);
								}
							}
						}
				/**
				 * Sets up from the current topic: the sums, the number line sized and ticked to
				 * the range of numbers, and the division popup when needed. The first sum starts
				 * on the first afterDraw, because wantnext is set.
				 */
				public countingon()
					{
					errors=true;
					gamescore1 = true;
					peeps = false;
					listen = true;
					peep = false;
					wantspeed = false;
					wantSprite = false;
					gamePanel.dontstart = true;
					clickonrelease = true;
					from = 0;
					// Fractions have no "see" option, so "long" is index 0 for fractions and 1
					// otherwise. The optionlist indexes used below and in restart depend on this.
					optionlist = rgame.currsum.isfraction?new String[]{"countingon-long","countingon-nobeads"}
					:new String[]{"countingon-see","countingon-long","countingon-nobeads"};
					
					// The long option gives 12 sums instead of 8.
					maxsums = options.option(optionlist[rgame.currsum.isfraction?0:1])?12:8;
					if (rgame.currsum.isfraction)
						{
						multbywhole = fractionspec.curr.activity==6;
						isfraction=true;
						if(!fractionspec.hasfractions())
							isdecimal=true;
						sums=fractionspec.getsums(maxsums,maxsums);
						see =true;
						// Fraction games always show the sum label; the second option hides the
						// bead ring.
						nobeads = options.option(optionlist[1]);
						type=sums[0].n_numbers[0].type;
						}
					else
						{
						getsums();
						if (neg)
							from = -to;
						see = options.option(optionlist[0]);
						nobeads = options.option(optionlist[2]);
						
						}
					
					buildTopPanel();
					markoption();
					if(isfraction)
					{
					// Fraction fonts come from nspec, which is sized on the first sum's numbers.
					shark.n.sizefont(sums[0].n_numbers,nspec=new n.nspec(),screenwidth/20, screenheight / 12*sums[0].n_numbers.length);
					font=nspec.f;		m=nspec.m;
					// Gathers every number the line must show so it can choose its range and lcm;
					// for division the second number is added with d and v swapped, and decimal
					// multiplication adds only the second number and the answer.
					n[] ns=new n[0];
					int i;
					for(i=0;i<sums.length;i++)
						{
						if(sums[i].gotdiv)
							ns=u.addn(u.addn(u.addn(ns,sums[i].n_numbers[0]),new n(sums[i].n_numbers[1].d,sums[i].n_numbers[1].v,type)),sums[i].n_numbers[2]);
						else if(isdecimal&&sums[i].gotmult)
							ns=u.addn(u.addn(ns,sums[i].n_numbers[1]),sums[i].n_numbers[2]);
						else ns=u.addn(ns,sums[i].n_numbers);
						}
					numberline = new numberline(nspec,ns,color);
				
					  // Turns each value into whole units of 1/lcm, v*lcm/d; for example, with lcm
					  // 12 a value with v 3 and d 4 becomes 9.
					  for(i=0;i<sums.length;i++)
						{// get int[] numbers from n[] n_numbers
						sums[i].numbers=new int[sums[i].n_numbers.length];
						for(int j=0;j<sums[i].numbers.length;j++)
								sums[i].numbers[j]=sums[i].n_numbers[j].v*numberline.lcm/sums[i].n_numbers[j].d;	
						}

					// When a decimal addition's two operands, in lcm units, add up to one less
					// than the answer, one operand is raised by 1 so the line's arithmetic
					// matches. A side is chosen at random and switched when that operand differs
					// from the same operand in both neighbouring sums.
					if(isdecimal&&fractionspec.adding())
						for(i=0;i<sums.length;i++)
							{
							int sum;
							if((sum=sums[i].numbers[0]+sums[i].numbers[1])!=sums[i].numbers[2]&&sum+1==sums[i].numbers[2])
								{
								int side=u.rand(2)%2==0?1:0;
								if((i<=0||sums[i].numbers[side!=0?0:1]!=sums[i-1].numbers[side!=0?0:1])&&(i>=sums.length-1||sums[i].numbers[side!=0?0:1]!=sums[i+1].numbers[side!=0?0:1]))
									side=side==0?1:0;
								sums[i].numbers[side!=0?0:1]++;
								}
							}
					// The check on sum.allsame decides whether the answers differ.
					diffanswers= sum.allsame(sums)!=2;	
					numberline.w=forceg*9/10;
					numberline.h=forceg/4;
					}
		else{
			font =
				sizeFont(
					new java.lang.String[]{u.numberwithcommas(to)},
					screenwidth / 20,
					screenheight / 12
					);
			m = getFontMetrics(font);
			numberline = new shark.numberline(font,from, to, color);
			numberline.w=forceg*9/10;
			numberline.h=forceg/4;
			numberline.showrem=rgame.currsum.remainder;
				// Rounds to up to a standard limit (5, 10, 20, 100 or 150, or a larger value that
				// depends on its digit count) and picks matching minor and major tick spacings;
				// for example, to = 37 becomes 100 with ticks every 5, labels every 10 and a major
				// tick at 100.
				if (to <= 5)
					{
					to = 5;
					numberline.addticks(1, 0, 0, 1, color);
					numberline.addticks(5, -1, 0, 3, color);
					}
				else if (to <= 10)
					{
					to = 10;
					numberline.addticks(1, 0, 0, 1, color);
					numberline.addmark(5, 0, 0, 1, color);
					numberline.addticks(10, -1, 0, 2, color);
					}
				else if (to <= 20)
					{
					to = 20;
					numberline.addticks(1, 0, 0, 1, color);
					numberline.addticks(5, 0, 0, 1, color);
					numberline.addticks(10, -1, 0, 2, color);
					}
				else if (to <= 100)
					{
					to = 100;
					numberline.addticks(5, 0, 0, 1, color);
					numberline.addticks(10, -1, 3, 3, color);
					numberline.addticks(100, -1, 3, 3, color);
					}
				else if (to <= 150)
					{
					to = 150;
					numberline.addticks(5, 0, 0, 1, color);
					numberline.addticks(10, -1, 3, 3, color);
					}
				else
					if (to <= u.tenpower[u.numberlen(to - 1) - 1] * 3 / 2)
						{
						to = u.tenpower[u.numberlen(to - 1) - 1] * 3 / 2;
						numberline.addticks(to / 30, 0, 1, 1, color);
						numberline.addticks(to / 15, -1, 2, 2, color);
						}
					else
						{
						to = u.tenpower[u.numberlen(to)];
						numberline.addticks(to / 20, 0, 1, 1, color);
						numberline.addticks(to / 10, -1, 2, 2, color);
						}
				if (neg)
					from = -to;
					// For addition or subtraction on lines of 1000 or more, when the sums use
					// under a fifth of the range, the range is widened out to multiples of the
					// unit i; finer ticks are added when the zoomed span is at most 2i.
					if(to>=1000&&!gotmult&&!gotdiv&&to2-from2<to/5)
						{ //if small range zoom in:
						int i=u.tenpower[u.numberlen(to)-2];
							from=numberline.from=from2/i*i;
							to=numberline.to=(to2+i-1)/i*i;
							if(numberline.to-numberline.from<=i*2)
								{
								numberline.addticks(i/10,0,0,1,color);
								numberline.addticks(i/2,0,1,1,color);
								numberline.addticks(i,-1,2,2,color);
								}
						}
				}
			addMover(numberline,forceg/20, (forceg - numberline.h) / 2);
			
			// The popup object exists only when there is division; click and afterDraw test gotdiv
			// before they use it.
			if(gotdiv)
				{
				divselect=new divselect();
				if(rgame.currsum.maxnum1()>10)
					divselect.upToTwelve=true;
				}
			gamePanel.clearWholeScreen=true;
			gamePanel.dontstart = false;
			wantnext=true;
			sethelp1();
			}
		/**
		 * Picks the help text from the kind of sum: fractions, the current sum being a division,
		 * two-digit addition or subtraction, or the rest.
		 */
		void sethelp1(){
			if(isfraction)
					help("help_spinning");
			else if(curr>=0&&curr<sums.length&&sums[curr].gotdiv)
						help("help_spinning4");
			else if(to>10&&to<=100&&(gotadd||gotsub))
				help("help_spinning3");
			else if((!gotadd&&!gotsub)||diffanswers)
				help("help_spinning");
			else help("help_spinning2");
			}
		@Override
		public void restart()
			{
			super.restart();
			maxsums = options.option(optionlist[rgame.currsum.isfraction?0:1])?12:8;
			if (rgame.currsum.isfraction)
				{isfraction=true;
				int i;
				sums=fractionspec.getsums(maxsums,maxsums);
				for(i=0;i<sums.length;i++)
					{// get int[] numbers from n[] n_numbers
					sums[i].numbers=new int[sums[i].n_numbers.length];
					for(int j=0;j<sums[i].numbers.length;j++)
							sums[i].numbers[j]=sums[i].n_numbers[j].v*numberline.lcm/sums[i].n_numbers[j].d;	
					diffanswers= sum.allsame(sums)!=2;
					}
				see =true;
				nobeads = options.option(optionlist[1]);
				}
			else
				{
				getsums();	
				if (neg)
					from = -to;
				see = options.option(optionlist[0]);
				nobeads = options.option(optionlist[2]);
				}
			markoption();
			if(see)
				shownum = new shownum();
			addMover(numberline,numberline.x,numberline.y);
			curr=-1;
			shownum=null;circle=null;wantnext=true;
			}
		/**
		 * Fills sums with maxsums questions drawn from a pool, refilled when used up, while
		 * recording which operations appear, the range, and whether the answers differ. For
		 * addition or subtraction with different answers it chains the sums: it prefers a sum
		 * whose first number equals the previous answer, otherwise the nearest first number above
		 * or below it. This keeps the red mark's moves short. Other topics are drawn at random
		 * without repeats.
		 */
		void getsums()
			{
			sums=new onesum[maxsums];
			onesum s1[] = null;
			int
				nn = 0;
			
			int
				i,k, first = 0, prev = 0, r;
			int key;
			// from2 starts high and to2 starts at zero so the first min and max replace them.
			from2=524287;to2=0;	
			for(i=0;i<maxsums;)
				{   // set sums[i]
				if (nn == 0)
					{
					if (sharkStartFrame.currPlayTopic.inorder)
						s1= rgame.currsum.sorted(-1);
					else
						s1= rgame.currsum.shuffled(20);
					sum.simplify(s1);
					nn = s1.length;
					if (nn > 0)
						first = s1[0].numbers[2];
					for (k=0;k<s1.length;k++)
						{
						if (s1[k].gotadd)
							gotadd = true;
						if (s1[k].gotsub)
							gotsub = true;
						if (s1[k].gotmult)
							gotmult = true;
						if (s1[k].gotdiv)
							gotdiv = true;
						to = Math.max(to, s1[k].numbers[0]);
						to = Math.max(to, s1[k].numbers[1]);
						to = Math.max(to, s1[k].numbers[2]);
						from2 = Math.min(from2, Math.min(s1[k].numbers[2], s1[k].numbers[0]));
						to2 = Math.max(to2, Math.max(s1[k].numbers[2], s1[k].numbers[0]));
						if (s1[k].numbers[2] != first)
							diffanswers = true;
						}
					}
				// An empty pool ends the game.
				if (nn == 0)
					{
					u.okmess("Game cannot be played with this topic", sharkStartFrame.mainFrame);
					dispose();
					return;
					}
				// Ordered topics use the sorted list as it stands, so sums may hold fewer or more
				// than maxsums entries.
				if(sharkStartFrame.currPlayTopic.inorder)
					{
					sums=s1;
					return;
					}
				
				int
					mincover=to+1, maxcover=-1;
				int	
					pmincover = to + 1, pmaxcover = -1;
				int
					pmincoveri = -1, pmaxcoveri = -1;
				int
					mini, maxi;
				mini=maxi=-1;
				key=u.rand(nn);r=-1;
				for(k=0;k<s1.length;k++)
					if(s1[k]!=null)
						{
						// The loop stops at the first sum whose first number equals the previous
						// answer; k below the pool length afterwards signals that a chained sum
						// was found.
						if((gotadd||gotsub)&&diffanswers)
							{if(s1[k].numbers[0]==prev)
								break;
							if(s1[k].numbers[0]<mincover)
								{
									mini=k;
									mincover=s1[k].numbers[0];
								}
							if(s1[k].numbers[0]>maxcover)
								{
								maxi=k;
								maxcover=s1[k].numbers[0];
								}
							if(s1[k].numbers[0]<pmincover&&s1[k].numbers[0]>prev)
							 {
								pmincoveri=k;
								pmincover=s1[k].numbers[0];
							 }
							if(s1[k].numbers[0]>pmaxcover&&s1[k].numbers[0]<prev)
								{
								pmaxcoveri=k;
								pmaxcover=s1[k].numbers[0];
								}
							}
						else if (key--==0)
								{
								r = k;
								break;
								}
						}
				if((gotadd||gotsub)&&diffanswers)
					{if (k<s1.length)
							r=k;
						else if(gotsub&&(!gotadd||u.rand(2)==0)) //choose greatest first number
							{
							if(pmaxcoveri>=0)
								r=pmaxcoveri;
							else if (gotadd)
								r=pmincoveri;
							else r=maxi;
							}
						else //choose lowest first number:
							if(gotadd)
								{if(pmincoveri>=0)
									r=pmincoveri;
								else if(gotsub)
									r=pmaxcoveri;
								else r=mini;
								}
					}
				sums[i++]= s1[r];
				prev= s1[r].numbers[2];
				// Used entries are set to null so later draws skip them.
				s1[r]=null;
				
				nn--;
				}
			}
		/**
		 * A first press only records the point and returns false; afterDraw calls click again with
		 * that point after it has snapped the white mark, so the answer is judged against the
		 * snapped number.
		 */
		@Override
		public boolean click(int mx, int my)
			{ if (end1 || moving != 0)
				return true;
			if(lastSelectedPoint==null)
				{
				lastSelectedPoint=new java.awt.Point(mx,my);
				return false;
				}
			lastSelectedPoint=null;
			if(gotdiv&&gamePanel.isMover(divselect))
				{
				removeMover(divselect);
				// The magenta mark shows where sel lots of the divisor reach; the answer is right
				// when sel equals the quotient in target.
				numberline.mult2=extramark2=numberline.addmark(divselect.sel*extramark.number,1,2,0,Color.magenta);
				numberline.markonemult=false;
				if(divselect.sel==target)
					{
					wantnextin=gtime+2000;
					gamescore(1);
					if (circle != null)
						circle.addbead();
					}
				else
					{
					noise.groan();
					error(sums[curr].displaymissing());
					gamescore(-1);
					if(circle != null)
						circle.removebead();
					wantnexterr=gtime+2000;
					}
				return true;
				}
			// If the pointer rested on the target, its rested number is taken even if the mark has
			// since drifted.
			if(fixpos==target) //pointer has rested on the target
				{
				currmark.setnum(fixpos);
				}
			fixpos=-1;
				
			// Correct: arrows and the helper mark are cleared and the red mark's label goes back
			// to its usual row. In chained addition or subtraction the red mark jumps to the
			// answer, where the next sum starts.
			if (currmark.number == target)
				{
				spokenWord.flushspeaker(true);
				gamescore(1);
				numberline.arrowtot = 0;
				if (extramark != null)
					numberline.removemark(extramark);
				extramark = null;
				lastmark.numberpos=2;
				if((gotadd||gotsub)&&diffanswers)
					lastmark.setnum(target);
				if (circle != null)
					circle.addbead();
				wantnext = true;
				}
		else if (curr>=0&&sums[curr].gotdiv&&currmark.number==sums[curr].numbers[1])
			;//clicking on the divisor is ignored
		else if(curr>=0&&(sums[curr].gotadd||sums[curr].gotsub)&&to<=100&&to>10&&(currmark.number%10==lastmark.number%10||currmark.number%10==target%10))
			{
			numberline.addarrow(prev,currmark.number,white());
			if(extramark!=null) numberline.removemark(extramark);
			extramark=numberline.addmark(currmark.number,-3,2,0,Color.magenta);
			lastmark.numberpos=-2;
			prev=currmark.number;
			}
		else
			{
			noise.groan();
			error(sums[curr].displaymissing());
			gamescore(-1);
			if (circle != null)
				circle.removebead();
			}
		return true;
		}
		/**
		 * Per-frame driver: it handles the division timers, starts the next sum when wantnext is
		 * set, checks for the end of play, snaps the white mark to the pointer, slides the red
		 * mark and replays a deferred click.
		 */
		@Override
		public void afterDraw(long time)
			{ int m, steps = 0, inc = 0;
				// fix1 is cleared every frame and set again only on the frame that starts a sum.
				fix1=false;
			 if (circle == null)
				circle = new circle();
			if (currmark == null)
				{
					
				currmark = numberline.addmark(0, 1, 2, 0, white());
				lastmark = numberline.addmark(numberline.getnum(sums[0].numbers[0]), 2, 2, 0, java.awt.Color.red);
				}
			// After a wrong popup choice, once the wait ends, the trial mark is removed and the
			// popup is shown again.
			if(wantnexterr>0)
				{ if(time>wantnexterr)
					{
					numberline.removemark(extramark2);
					numberline.markonemult=true;
					numberline.mult2=null;
					addMover(divselect,divselect.x,divselect.y);
					wantnexterr=0;
					}
				}
			else if(wantnextin>0&&time>wantnextin)
				{
				numberline.removemark(extramark2);extramark2=null;
				spokenWord.flushspeaker(true);
				if(extramark!=null)
					numberline.removemark(extramark);
				extramark=null;
				lastmark.numberpos=2;
				wantnextin=0;
				currmark.invisible=false;
				wantnext = true;
				sethelp1();
	
				}
			if (wantnext)
				{
				if (Demo_base.isDemo&&Demo_base.demoIsReadyForExit(1)) return;
				if(isfraction)
					numberline.marktot=0;
				else numberline.removemark(extramark2);
				numberline.multinc=0;
				wantnext = false;
				curr++;
				// When the sums run out, the first pass sets end1, records endtime and breaks the
				// string; the end2 branch schedules the exit 4000 units later.
				if (curr >= sums.length)
					{
					currtext = null;
					if(isfraction)
						removeMover(numberline);
					if (see)
						shownum.num = null;
					if (!end1)
						{
						endtime = gtime;
						end1 = true;
						circle.breakstring();
						}
					else if (!end2)
						{
						end2 = true;
						starttick = gtime;
						exit(4000);
						}
					}
				else
					{
					if (delayedflip && !completed)
						flip();
					// Shared answer: the red mark is placed on the answer and the player hunts for
					// the first number.
					if (!diffanswers)
						{
						movefrom = movetarget;
						// steps is the operation's index in ops4: the code treats 0 and 1 as
						// addition and subtraction, 2 as multiplication and 3 as division.
						steps = u.ops4.indexOf(sums[curr].ops.charAt(0));
						movetarget = sums[curr].numbers[2];
						lastmark.setnum(movetarget);
						target = sums[curr].numbers[0];
						m = sums[curr].numbers[1];
						}
					else
						{
						
						// Chained addition or subtraction starts from wherever the red mark now
						// stands.
						if(gotadd||gotsub) movefrom=lastmark.number;
						else movefrom=movetarget;
						steps = u.ops4.indexOf(sums[curr].ops.charAt(0));
						if(steps==2)
							{numberline.mult1=currmark;
							numberline.mult2=lastmark;
							int n1=sums[curr].numbers[0],n2=sums[curr].numbers[1];
						if(isfraction)
							{
							if(multbywhole)
								fix1=sums[curr].n_numbers[1].d==1;
							else if(n1>numberline.lcm)
								fix1=true;
							else if(n2>numberline.lcm)
								fix1=false;
							else fix1=false;
							}
						else
							{
							if(shark.wordlist.multoption==1&&n1<=10)
								fix1=false;
							else if(shark.wordlist.multoption==2&&n2<=10)
								fix1=true;
							else if (sum.fixedval(sums)==0||(n2<10)&&n1>10)
							 fix1=true;
							}
							}
						else numberline.mult1=numberline.mult2=null;
						if (steps==3)
							{int a=sums[curr].numbers[1];
							 int b=sums[curr].numbers[2];
							// With fix1 the division is done by counting on in steps of the
							// divisor (multinc); without it the popup asks how many lots fit.
							fix1=(wordlist.divoption==1&& (b <= 10||a>10)) ||(a <= 10&&b> 10);
							}
						// Multiplication without fix1 swaps the roles, so the red mark starts on
						// the second number and the first becomes the count of lots.
						if (steps == 2&&!fix1)
							{
							movetarget = sums[curr].numbers[1];
							target = sums[curr].numbers[2];
							m = sums[curr].numbers[0];
							}
						else
							{
							movetarget = sums[curr].numbers[0];
							target = sums[curr].numbers[2];
							m = sums[curr].numbers[1];
							}
						prev=movetarget;
						// A new start position triggers the slide; speech waits until the slide
						// ends.
						if (movefrom != movetarget)
							moving = gtime + MOVETIME;
						}
						if (!diffanswers)
							{
							if(isfraction)
								currtext = what + " " + sum.sayop[steps][u.rand(sum.sayop[steps].length)] + " " + new n(m,numberline.lcm,type).inwords() + " " + equals + " " + new n(movetarget,numberline.lcm,type).inwords();
							else
								currtext = what + " " + sum.sayop[steps][u.rand(sum.sayop[steps].length)] + " " + u.numberinwords(m) + " " + equals + " " + u.numberinwords(movetarget);
							}
						else if(steps==2)
							{
							if(isfraction)
								{
								if(multbywhole&&fix1)
									currtext=sums[curr].n_numbers[0].inwords()+ " " + sum.sayop[2][u.rand(sum.sayop[2].length)] + " " +sums[curr].n_numbers[1].inwords();
								else currtext=sums[curr].suminwords();
								}
							else
								{
								if(!fix1)
									currtext=u.numberinwords(m)+ " " + sum.sayop[4][u.rand(sum.sayop[4].length)] + " " + u.numberinwords(movetarget); 
								else currtext=u.numberinwords(movetarget)+ " " + sum.sayop[2][u.rand(sum.sayop[2].length)] + " " + u.numberinwords(m); 
								}
							}
						else if(isfraction&&steps == 3)
							currtext=sums[curr].suminwords();
						else if(steps==3&&!fix1)
								{
								currmark.setnum(movetarget);
								if(extramark!=null)numberline.removemark(extramark);
								extramark=numberline.addmark(m,1,2,0,java.awt.Color.magenta);
								numberline.mult1=extramark;
								numberline.markonemult=true;
								currmark.invisible=true;
								divselect.title=u.edit(howmany,m,movetarget);
								addMover(divselect,(forceg-divselect.w)/2,forceg/7);
								currtext = u.numberinwords(movetarget) + " " + sum.sayop[3][u.rand(sum.sayop[3].length)] + " " + u.numberinwords(m) ;
						}
					
						else if(steps==3&&fix1)
							{
							numberline.mult1=currmark;
							numberline.mult2=lastmark;
							numberline.multinc=m;
							currtext = u.numberinwords(movetarget) + " " + sum.sayop[5][u.rand(sum.sayop[5].length)] + " " + u.numberinwords(m) ;
							}
						else if(isfraction)
							currtext = new n(movetarget,numberline.lcm,type).inwords() + " " + sum.sayop[steps][u.rand(sum.sayop[steps].length)] + " " + new n(m,numberline.lcm,type).inwords();
						else
							currtext = u.numberinwords(movetarget) + " " + sum.sayop[steps][u.rand(sum.sayop[steps].length)] + " " + u.numberinwords(m); 
							
					// inc is the denominator the tick marks split each whole into, and step =
					// lcm/inc is the tick spacing; for example, with lcm 12 and an addition of
					// thirds and quarters, inc is 12 and step is 1. Halves become quarters when
					// lcm allows.
					if(isfraction)
						{	if(isdecimal)
								inc=numberline.lcm;
							else
								{if(steps==2)
									inc=sums[curr].n_numbers[0].d*sums[curr].n_numbers[1].d;
								else if(steps==3) //common denominator - steps back to quarters etc:
									inc=sums[curr].n_numbers[0].d*sums[curr].n_numbers[1].v;
								else	inc=u.LCM(sums[curr].n_numbers);
								if((steps==2||steps==3)&&numberline.to==numberline.lcm)
									{int[] aa=u.allfactors(numberline.lcm/inc,6);
									if(aa.length>0)
										inc*=aa[u.rand(aa.length)];
									}
								else if(inc==2&&numberline.lcm%4==0)
									inc=4;
								}
							step=numberline.lcm/inc;	
							numberline.addticks(step, 0, 1, 1, color);
					
							// Types above 4 get tenths-style ticks, with a further set of levels
							// when lcm is 100.
							if(type>4)
								{if(numberline.lcm==100)
									{	numberline.addticks(1, 0, 1, 0, color);
										numberline.addticks(5, 0, 2, 0, color);
										numberline.addticks(10, 0, 3, 0, color);
										numberline.addticks(50, 0, 4, 1, color);
										numberline.addticks(100, -1, 4, 3, color);
									}
								else
									{ numberline.addticks(1, 0, 1, 0, color);
									numberline.addticks(5, 0, 2, 1, color);
									numberline.addticks(10, -1, 3, 1, color);	
									}
								}
							else {
								if(inc%2==0&&inc>2)
									numberline.addticks(numberline.lcm/2,0,2,2,color);
								if(numberline.to>numberline.lcm*10)
									{numberline.addticks(numberline.lcm, 0, 3, 2, color);
									numberline.addticks(numberline.lcm*10, -1, 3, 3, color);
									}
								else numberline.addticks(numberline.lcm, -3, 3, 3, color);
								}
						// A shared-answer game skips the tick-denominator extras below.
						if(!diffanswers)
							inc=0;
						if(isfraction)
							{
							currmark = numberline.addmark(currmark.number, 2, 2, 0, white());
							 lastmark = numberline.addmark(lastmark.number, 3, 2, 0, java.awt.Color.red);
							}
						else
						{
						currmark = numberline.addmark(currmark.number, 1, 2, 0,white());
						 lastmark = numberline.addmark(lastmark.number, 2, 2,0, java.awt.Color.red);
						}
						if(steps!=0&&steps!=1)
							{
							numberline.mult1=currmark;
							numberline.mult2=lastmark;
							}
						else if(movetarget%numberline.lcm!=0)
	                        {
	                        lastmark.currlcm=currmark.currlcm=inc;
	                        if(numberline.to>numberline.lcm)
	                            {
	                            if(steps==0&&(movetarget/numberline.lcm+m/numberline.lcm)!=target/numberline.lcm)
	                                currmark.improper_baseplus=movetarget/numberline.lcm+m/numberline.lcm;
	                            else if(steps==1&&(movetarget/numberline.lcm-m/numberline.lcm)!=target/numberline.lcm)
	                                currmark.improper_baseminus=movetarget/numberline.lcm-m/numberline.lcm;
	                            }
	                        }
						}
					if (see)
						{
						if(shownum==null)
							shownum = new shownum();
						if (!diffanswers)
							{ if(isfraction)
								shownum.num = "?" + u.ops4.charAt(steps) + new n(m,numberline.lcm,type).toString() + "=" + new n(movetarget,numberline.lcm,type).toString();
								else
								shownum.num = "?" + u.ops4.charAt(steps) + u.numberwithcommas(m) + "=" + u.numberwithcommas(movetarget);
							}
						else if(isfraction)
							{String ss=sums[curr].display();
							// Character 61 is '='; the label keeps the display text up to the
							// character before it.
							shownum.num=ss.substring(0,ss.indexOf(61)-1);
							}
						else if(steps==2&&!fix1)
							shownum.num=u.numberwithcommas(m)+ u.ops4.charAt(steps) + u.numberwithcommas(movetarget);
						else if(isfraction)
							{n n1=new n(m,numberline.lcm,type);
							shownum.num=u.ops4.charAt(steps) +n1.toString();
							if(inc!=0&&m%numberline.lcm!=0&&n1.d<inc&&!isdecimal)
								shownum.num+="   (" +u.ops4.charAt(steps) + new n(n1.v*inc/n1.d,inc,(byte) (2)).toString() + ")";  //same fraction over the tick denominator
								}
						else shownum.num = u.ops4.charAt(steps) + u.numberwithcommas(m);
						}
					// If the red mark is sliding, the words are spoken when it arrives.
					if(moving==0)
						spokenWord.findandsay(currtext);
					}
				sethelp1();
				}
			
			// Longer flight times score better: 4000 or more with fewer than 5 errors, 3000 with
			// fewer than 10, or 2000; below 2000 no message is shown, though the score is still
			// recorded.
			if (end1&&stoppedtot==beadtot&&!completed)
				{ String s=null;
				if (gtime - endtime >= 4000&&errortot<5)
					s= "wonderful";
				else if (gtime - endtime >= 3000&&errortot<10)
					s = "verygood";
				else if (gtime - endtime >= 2000)
					s = "good";
				if (s != null)
					showmessage(
						u.edit(
							rgame.getParm(s),
							"" + (gtime - endtime) / 1000
							),
						0,
						forceg / 12,
						forceg,
						forceg * 5 / 12,
						white()
						);
				score(gametot1);
				exitbutton(forceg * 3 / 4);
				}
			
			// Snapping runs only while a sum is active, the red mark is still, the game has not
			// ended and no division popup or wait is pending.
			if (curr>=0&&currmark != null && moving == 0&&!end1&&(!gotdiv||!gamePanel.isMover(divselect)&& wantnexterr==0&&wantnextin==0)) //adjust spinned number position
				{
				int snapped=0;
				int num =numberline.getnum(gamePanel.mousexs);
				// Rounds to the nearest tick; with step 3 a pointer at 7 gives (7+1)/3*3 = 6.
				if(isfraction&&step>1)  //snap to fraction marks
					num=(num+step/2)/step*step;
				if (to - from > 100)
					{
					// On long lines the tolerance is 1/75 of the range; on 0..1500 it is 20, so a
					// pointer at 487 near a target of 500 snaps to 500. Multiplication and
					// division also snap to whole divisions or multiples of the red mark's number,
					// and otherwise the mark stays where it is inside the tolerance.
					int v = (to - from) / 75;
					if (Math.abs(num - target) <= v)
						{
						snapped=1;
						num = target;
						}
					else if(gotmult||gotdiv)
						{int m3,c;
						if(num<lastmark.number&&lastmark.number>2)
							{
							for(c=2;c<=lastmark.number/2;c++)
								if(Math.abs(num - (m3 = lastmark.number/c)) <= v)
									{
									num = m3;
									snapped=1;
									break;
									}
							}
						else if(num>lastmark.number&&lastmark.number>1)
							for(c=2;c<=to/lastmark.number;c++)
								if(Math.abs(num - (m3 = lastmark.number*c)) <= v)
									{
									num = m3;
									snapped=1;
									break;
									}
						}
					if(snapped==0&&Math.abs(num - currmark.number) <= v)
						{	
						num = currmark.number;
						}
					}
				// lastfixat marks the last move; after 500 units without one the position counts
				// as rested.
				if (num != currmark.number)
					{currmark.setnum(num); lastfixat=gtime;}
				else if(gtime-lastfixat>500) fixpos=num;
				
				}
			if (moving != 0)
				{
				if (gtime > moving)
					{
					lastmark.setnum(movetarget);
					moving = 0;
					spokenWord.findandsay(currtext);
					}
				else  lastmark.setnum((int)(movefrom + (movetarget - movefrom) * (gtime - moving + MOVETIME) / MOVETIME));
				}
				// Carries out the press that click stored earlier, now that snapping has run.
				if(lastSelectedPoint!=null)
					click(lastSelectedPoint.x,lastSelectedPoint.y);
			}
}
