/*
 * Runs a grid game on a square number line. The mouse stands where two interior marks cross, and
 * those marks have their numbers hidden. The player locks a horizontal or vertical red line, types
 * the value of the mark it crosses, and the mouse runs to the mark nearest the typed value, eating
 * cheeses, springing traps and spending energy. The constructor sizes fonts, rounds the range and
 * lays ticks, then setup reserves grid points; the first afterDraw reads each mark's value,
 * scatters traps and cheeses, and builds the arrows, mouse, grid line and energy bar, in an order
 * where later pieces read state the earlier ones set. A turn runs click, then inputter.keyhit,
 * then move, then per-frame steps in afterDraw until mouse.stopped, whose timer calls endMove to
 * reopen input; the mouse's grid indices, the free-point list and the trap state are outer fields
 * every inner class shares, and layout is in 0–16384 panel units that each mover scales to pixels.
 */
package shark.games;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Timer;

import shark.fractionspec;
import shark.keypad;
import shark.mover;
import shark.n;
import shark.noise;
import shark.numberline;
import shark.onesum;
import shark.sharkGame;
import shark.sharkImage;
import shark.sum;
import shark.u;

//
//The Mouse and the Trap
//
//make the mouse go to the correct number in order to eat the cheese
//

public class mousetrap extends sharkGame {
	/**
	 * Fractions of the 16384-unit panel: sizenl makes the grid side 0.8 of that width and keeps
	 * the grid 0.1 in from the left and bottom edges.
	 */
	double numberlineSize = 0.8;
	double numberlineXLeeway = 0.1;
	double numberlineYLeeway = 0.1;
	/**
	 * Multiples of markgap that size the mouse, trap and cheese images; trapAdjustHeight divides a
	 * trap's height to set how far above its grid point it is drawn.
	 */
	double mouseSize = 1.5;
	double trapSize = 0.9;
	double trapAdjustHeight = 1.5;
	double cheeseSize = 0.7;
	/**
	 * Pixel gap between the keypad window and the panel's bottom-right corner.
	 */
	int keypadLeeway = 6;
	/**
	 * Each trap and cheese removes one point from availablePositions, so together with the mouse's
	 * start they must fit in the interior points, 81 for eleven marks.
	 */
	int noOfTraps = 10;
	int noOfCheeses = 5;
	/**
	 * Side in pixels of the hit box that starts at a trap's or cheese's centre pixel and reaches
	 * right and down; the mouse's drawing point must fall inside it.
	 */
	int targetwidth = 40;
	/**
	 * One-shot delay of 2600 ms between the mouse stopping and endMove reopening input.
	 */
	Timer mouseStopTimer;
	/**
	 * Target offset from nlBaseX or nlBaseY, in panel units, along the axis of the current run.
	 */
	int mouseMoveTo;
	
	//no. line
	Font font;
	FontMetrics m;
	int nlBaseX;
	int nlBaseY;
	int nlLength;
	numberline numberline;
	Color color;
	int from;
	int to;
	boolean isfraction;
	boolean isdecimal;
	onesum[] sums;
	byte type;
	int maxsums;
	n.nspec nspec;
	keypad.usekeypad kk;
	mouse mse;
	inputter inputter;
	public int[] xpos;
	public int[] ypos;
	/**
	 * Count of ticks including both end marks; only indices 1 to noOfMarks-2 are used for the
	 * mouse, traps and cheeses.
	 */
	int noOfMarks;
	n[] nn;
	int halfgap;
	int maxNoWidth;
	int maxNoHeight;
	Color bgcolor;
	gridline gline;
	/**
	 * Horizontal panel-unit distance between neighbouring marks; the vertical distance in panel
	 * units is markgap*screenwidth/screenheight, because the grid is square on screen.
	 */
	int markgap;
	arrows arr;
	Vector xpositions;
	Vector ypositions;
	Vector typedChars;
	int goToPos;
	/**
	 * Numeric value of each interior mark, read from its label on the first frame and searched by
	 * getMoveToPos.
	 */
	double[] markValues;
	boolean keypadActive = true;
	/**
	 * Grid points (column, row) not yet taken by the mouse's start, a trap or a cheese.
	 */
	Vector availablePositions;
	Vector trapList;
	Vector cheeseList;
	/**
	 * -1 while traps work. shutTraps sets 0, and each endMove then steps 0 to 1 and 1 back to -1,
	 * so a shutting cheese disarms traps for the rest of the run that ate it and the whole next
	 * run.
	 */
	int trapsShut = -1;
	/**
	 * Mouse's grid column and row indices; move updates them as soon as a run starts, not when it
	 * ends.
	 */
	int mouseCurrX;
	int mouseCurrY;
	/**
	 * Grid area in panel units; click uses it to decide whether a click belongs to the grid line.
	 */
	Rectangle nlRect;
	energybar ebar;
	/**
	 * Set when a relayout changes the grid's end coordinates, so traps and cheeses ignore overlaps
	 * meanwhile; move clears it.
	 */
	boolean blockAction = false;
	int lastscreenwidth;
	/**
	 * True only for the frame in which the screen width changed; paint methods return early then.
	 */
	boolean stop = false;
	int lastnlLength;
	/**
	 * Count of cheeses eaten; energybar.minus and mouse.endMove pick the closing message from it.
	 */
	int gotCheeses = 0;
	boolean gameEnded = false;
	
	/**
	 * getsums must run first so to holds the largest number; the numberline and its ticks must
	 * exist before setup, which reads noOfMarks and the mark arrays.
	 */
	public mousetrap() {
		from = 0;
		color = Color.black;
		gamePanel.clearWholeScreen = true;
		errors = true;
		gamescore1 = true;
		bites = true;
		getsums();
		// When no sum gave an upper bound, the range comes from the largest of the current sum's
		// shuffled numbers.
		if (to == 0 && !isfraction) {
			int[] gotnum = rgame.currsum.shufflednum_noncontig(-1);
			for (int i = 0; i < gotnum.length; i++) {
				to = Math.max(to, gotnum[i]);
			}
		}
		bgcolor = background;
		
		if (isfraction) {
			// Font is sized for the sums' numbers within a twentieth of the width and a twelfth of
			// the height per number, and nn collects every value the fraction numberline is built
			// from.
			n.sizefont(sums[0].n_numbers,nspec = new n.nspec(),screenwidth/20,screenheight/12*sums[0].n_numbers.length);
			font = nspec.f;
			m = nspec.m;
		
			nn = new n[0];
	    		for (int i = 0; i < sums.length; i++) {
	    			// For decimal multiplications the multiplier and multiplicand are also added
	    			// one by one.
	    			if (isdecimal && sums[i].gotmult) {
	    				// add decimal numbers for multiplier and multiplicand
	    				nn = u.addn(nn,sums[i].n_numbers[1]);
	    				nn = u.addn(nn,sums[i].n_numbers[2]);
	    			}
	    			//add the sums
				if (sums[i].gotmult) {
					nn = u.addn(nn,sums[i].n_numbers);
					nn = u.addn(nn,new n(1,sums[i].n_numbers[0].d*sums[i].n_numbers[1].d,type));
				}
				if (sums[i].gotdiv) {
					nn = u.addn(nn,sums[i].n_numbers[0]);
					nn = u.addn(nn,new n(1,sums[i].n_numbers[0].d*sums[i].n_numbers[1].v,type));
					nn = u.addn(nn,sums[i].n_numbers[2]);
				} else {
					nn = u.addn(nn,sums[i].n_numbers);
				}
	    		}
			numberline = new numberline(nspec,nn,color,0);
			
			// get the size of the largest digit and its height
			String digits = "";
			int currlen;
			int maxpix = 0;
			int maxheight = 0;
			int currheight;
			for (int xy = 0; xy < 10; xy++) {
				digits = (new Integer(xy)).toString();
				currlen = nspec.m.charWidth(digits.charAt(0));
				if (currlen > maxpix) {maxpix = currlen;}
				currheight = nspec.m.getAscent();
				if (currheight > maxheight) {maxheight = currheight;}
			}
			maxNoWidth = maxpix;
			maxNoHeight = maxheight;

			halfgap = m.charWidth(' ')/2;		
			// Rounds the range up to a tidy end, e.g. 37 becomes 100; above 150 the end is the
			// u.tenpower entry at u.numberlen(to-1). When to is at most 5 only the field changes.
			if (to <= 5) {
		   		to = 5;
			} else if (to <= 10) {
		   		numberline.to = to = 10;
			} else if (to <= 20) {
		   		numberline.to = to = 20;
			} else if (to <= 100) {
		   		numberline.to = to = 100;
			} else if (to <= 150) {
		   		numberline.to = to = 150;
			} else {
		   		numberline.to = to = u.tenpower[u.numberlen(to-1)];
			}
			// Ticks every tenth of the range give eleven marks from 0, e.g. to 20: step 2,
			// noOfMarks 1+20/2 = 11; a range under 10 falls back to step 1.
			int marks = numberline.to/10; //minimum mark distance - bottom 10
			if (marks == 0) {marks = 1;}
			numberline.addticks(marks,-1,0,2,color);//put the ticks on
			noOfMarks = 1 + (numberline.to - numberline.from)/marks;//no. of spots
			to = numberline.to;
			
			// convert the n numbers to new (normalised to the numberline.lcm) ints
			for (int xy = 0; xy < sums.length; xy++) {
				// Rewrites each sum's values as whole counts of 1/lcm, e.g. 3/4 with lcm 12
				// becomes 3*12/4 = 9.
				sums[xy].numbers = new int[sums[xy].n_numbers.length];
				for (int zz = 0; zz < sums[xy].numbers.length; zz++) {
					sums[xy].numbers[zz] = sums[xy].n_numbers[zz].v * numberline.lcm / sums[xy].n_numbers[zz].d;
				}
			}

		} else {
			// Font sized so the range's end, written with commas, fits a twentieth of the width
			// and a twelfth of the height.
			font = sizeFont(new String[] {u.numberwithcommas(to)},screenwidth/20, screenheight/12);
			m = getFontMetrics(font);
			//find maximum width and height digit (otherwise centre not great)
	    		String digits = "";
	    		int currlen;
	    		int maxpix = 0;
	    		int maxheight = 0;
	    		int currheight;
	    		for (int xy = 0; xy < 10; xy++) {
	    			digits = (new Integer(xy)).toString();
	    			currlen = m.charWidth(digits.charAt(0));
	    			if (currlen > maxpix) {maxpix = currlen;}
	    			currheight = m.getAscent();
	    			if (currheight > maxheight) {maxheight = currheight;}
	    		}
	    		maxNoHeight = maxheight;
	    		halfgap = m.charWidth(' ')/2;
		
			numberline = new numberline(font,from,to,Color.black,0);
			numberline.showrem = rgame.currsum.remainder;//so we can print out remainder as fraction
			// Same rounding as the fraction branch plus a step at 50, so 37 becomes 50 and 120
			// becomes 150.
			if (to <= 5) {
		   		to = 5;
			} else if (to <= 10) {
		   		numberline.to = to = 10;
			} else if (to <= 20) {
		   		numberline.to = to = 20;
			} else if (to <= 50) {
		   		numberline.to = to = 50;
			} else if (to <= 100) {
		   		numberline.to = to = 100;
			} else if (to <= 150) {
		   		numberline.to = to = 150;
			} else {
		   		numberline.to = to = u.tenpower[u.numberlen(to-1)];
			}
			int marks = to/10; //minimum mark distance - bottom 10
			if (marks == 0) {marks = 1;}
			numberline.addticks(marks,-1,0,2,color);//put the ticks on
			noOfMarks = 1 + (numberline.to - numberline.from)/marks;//no. of spots
		
		}
		numberline.vfrom = numberline.to;
		if (neg) {
			from = -to;
		}
		buildTopPanel();

		// initialise the number keypad
		kk = keypad.getNewUseKeypad(keypad.defaultpad,this,new char[]{(char)8});
		
		help("help_mousetrap1");
		
		setup();
	}

	/**
	 * Fraction games take up to eight sums from fractionspec and switch to decimals when it
	 * reports no fractions; otherwise the current sum's list is simplified and to becomes the
	 * largest first, second or third number of any sum.
	 */
	void getsums() {
		
		onesum[] usesums;
		int s = 0;
		if (rgame.currsum.isfraction) {//check that we (still) have fractions!
			maxsums = 8;	//max no of fractions
			isfraction = true;
			if (!fractionspec.hasfractions()) {isdecimal = true;}
			usesums = sums = fractionspec.getsums(maxsums,maxsums);
			type = sums[0].n_numbers[0].type;
		} else {
			usesums = rgame.currsum.likemainscreen();
			sum.simplify(usesums);
		}
		int zzz = usesums.length;
		for (int i = 0; i < usesums.length; i++) {
			if (!isfraction) {
			   	to = Math.max(to,usesums[i].numbers[0]);
			   	to = Math.max(to,usesums[i].numbers[1]);
			   	to = Math.max(to,usesums[i].numbers[2]);
			}
		}
		
	}
	
	/**
	 * Collects coordinates of interior marks only, leaving out both ends.
	 */
	void getPositions() {
		xpositions = new Vector();
		ypositions = new Vector();
		for (int i = 1; i < noOfMarks - 1; i++) {
			xpositions.add(new Integer(numberline.marks[i].coord));
			ypositions.add(new Integer(numberline.ymarks[i].coord));
		}
	}

	/**
	 * The side is 0.8 of the panel width turned into height units so the grid is square: on
	 * 800x600, 13107*600/800 = 9830, and with eleven marks markgap = 9830/10 = 983. nlBaseX 1638
	 * and nlBaseY 16384-1638 = 14746 mark the grid's bottom-left corner.
	 */
	private void sizenl() {
		numberline.h = (int)(16384.0 * numberlineSize) * screenheight/screenwidth;
    		numberline.w = numberline.h;
    		numberline.y = getnly();
    		numberline.x = getnlx();

    		nlBaseX = getnlx();
    		nlBaseY = 16384 - (int)(16384.0 * numberlineYLeeway);
    		nlLength = numberline.w;
    		markgap = nlLength / (noOfMarks - 1);

	}
	
	private int getnly() {
		return 16384 - numberline.h/2 - (int)(16384.0 * numberlineYLeeway);
	}

	private int getnlx() {
		return (int)(16384.0 * numberlineXLeeway);
	}
	
	/**
	 * Repositions everything after a size change: the numberline is re-added at its new size; the
	 * grid line's snap lists and leeway, the energy bar, traps and cheeses are recomputed; a fresh
	 * inputter is built on the mark under the line. It needs gline and ebar, so it is first called
	 * after afterDraw creates them.
	 */
	private void helpChanged() {

		removeMover(numberline);
		
		// numberline
		sizenl();
		addMover(numberline,numberline.x,numberline.y);
		
		// mouse positions
		getPositions();
		
		gline.setPositions();
		gline.highlightLeeway = markgap/2;
	
		ebar.adjust();
		
		if (inputter != null) {
			removeMover(inputter);
		}
		// A horizontal line crosses a row, so its inputter sits on the vertical axis mark at
		// gline.pos; a vertical line uses the horizontal axis mark.
		if (gline.currPoint != null) {
			if (gline.hor) {
				inputter = new inputter(numberline.ymarks[gline.pos]);
			} else {
				inputter = new inputter(numberline.marks[gline.pos]);
			}
		}
		
		for (int i = 0; i < trapList.size(); i++) {
			((trap)trapList.elementAt(i)).adjust();
		}
		
		for (int i = 0; i < cheeseList.size(); i++) {
			((cheese)cheeseList.elementAt(i)).adjust();
		}
		
		// Keypad window placed in screen coordinates at the panel's bottom-right, keypadLeeway
		// pixels in.
		kk.setLocation(gamePanel.getLocationOnScreen().x + screenwidth - kk.getWidth() - keypadLeeway, gamePanel.getLocationOnScreen().y + screenheight - kk.getHeight() - keypadLeeway);
		if (!kk.isVisible()) {kk.setVisible(true);}
		
		// Top edge is the base minus the grid's height converted back to panel height units.
		nlRect = new Rectangle(nlBaseX,nlBaseY-numberline.h*screenwidth/screenheight,numberline.w,numberline.h*screenwidth/screenheight);
	}
	
	void setUpTrapsAndCheeses() {
		
		// get random starting point for mouse and remove from available positions Vector
		mouseCurrX = u.rand(noOfMarks-2)+1;
		mouseCurrY = noOfMarks - 2;
		findAndRemove(mouseCurrX, mouseCurrY);
		int typeCheese = -1;
		
		// add traps to traps list
		for (int i = 0; i < noOfTraps; i++) {
			trapList.add(new trap());
		}
		
		// add cheeses to cheeses list: the first (no. of cheeses - 2) are normal,
		// then one is either an energy refill (1) or a trap shutter (2),
		// and the rest are random types other than that one
		int rr;
		// With five cheeses, i 0–2 add normal ones and i 3 sets typeCheese. At i 4 the while loop
		// keeps drawing u.rand(3) until a type other than typeCheese comes up, which brings the
		// list to five and leaves the outer loop nothing more to add.
		for (int i = 0; i < noOfCheeses; i++) {
			if (i < noOfCheeses - 2) {
				cheeseList.add(new cheese(0));
			} else {
				if (typeCheese > 0) {
					while (cheeseList.size() != noOfCheeses) {
						rr = u.rand(3);
						if (rr != typeCheese) {
							cheeseList.add(new cheese(rr));
						}
					}
				} else {
					typeCheese = u.rand(2)+1;
					cheeseList.add(new cheese(typeCheese));
				}
			}
		}
	}
	
	/**
	 * Sets every trap's image to its stay-shut state; trap.changeImage ignores the mouse while
	 * trapsShut is not negative.
	 */
	void shutTraps() {
		for (int i = 0; i < trapList.size(); i++) {
			((trap) trapList.elementAt(i)).im.setControl("stayshut");
		}
		trapsShut = 0;
	}
	
	/**
	 * Restores trap images and rearms them by returning trapsShut to -1.
	 */
	void openTraps() {
		for (int i = 0; i < trapList.size(); i++) {
			((trap) trapList.elementAt(i)).im.setControl("normal");
		}
		trapsShut = -1;
	}
	
	public void afterDraw(long tt) {
		if (mse == null) {
			
			// work out the value of each mark
			for (int i = 1; i < noOfMarks - 1; i++) {
				boolean gotNum = false;
				String gotDigs = "";
				if (numberline.marks[i].nn != null) {
					if (numberline.marks[i].nn.left != null) {
						for (int xy = 0; xy < numberline.marks[i].nn.left.length; xy++) {
							for (int z = 0; z < numberline.marks[i].nn.left[xy].length(); z++) {
								gotDigs = gotDigs.concat(String.valueOf(numberline.marks[i].nn.left[xy].charAt(z)));
								gotNum = true;
							}
						}
					}
					
					if (numberline.marks[i].nn.right != null) {
		    				for (int xy = 0; xy < numberline.marks[i].nn.right.length; xy++) {
		    					for (int z = 0; z < numberline.marks[i].nn.right[xy].length(); z++) {
		    						gotDigs = gotDigs.concat(String.valueOf(numberline.marks[i].nn.right[xy].charAt(z)));
		    						gotNum = true;
		    					}
		    				}
		    			}
					if (gotNum) {
						int pp = gotDigs.indexOf(String.valueOf(u.decimal));
						if (pp >= 0) {
							gotDigs = gotDigs.substring(0,pp) + "." + gotDigs.substring(pp+1);
						}
						markValues[i] = Double.parseDouble(gotDigs);
					}
				} else {
					String gotDigs1 = numberline.marks[i].s.replaceAll(",", "");
					markValues[i] = Double.parseDouble(gotDigs1);
				}
    			}

			for (int z = 0; z < xpos.length; z++) {
				xpos[z] = numberline.marks[z].coord;
				ypos[z] = numberline.ymarks[z].coord;
			}

			// Traps and cheeses must be placed first: the mouse reads mouseCurrX and mouseCurrY
			// when built, and the grid line's setPositions leaves out the mouse's row and column.
			setUpTrapsAndCheeses();
			
			arr = new arrows();
			mse = new mouse();
			gline = new gridline();
			ebar = new energybar();
			
			// This call does the first full layout.
			helpChanged();

		} else {
			// reposition everything if the screenwidth has changed
			if (screenwidth != lastscreenwidth) {
				// stop makes every paint skip this one frame while everything is repositioned.
				stop = true;
				helpChanged();
				lastscreenwidth = screenwidth;
			} else {
				stop = false;
			}
			
			// reposition numberline if numberlineLength has changed
			if (nlLength != lastnlLength) {
				// setup already gave nlLength a value while lastnlLength starts at 0, so this runs
				// once on the second frame.
				sizenl();
				lastnlLength = nlLength;
			}
		}
		
		
		// mouse movement
		if (mse.move && !mse.dead) {
			double jumpInc = 0;
			double jumpIncY = 0;

			if (gline.hor) {
				int currgap = markgap*screenwidth/screenheight;
				// In panel units a smaller row offset is lower on screen, so a target below the
				// start moves down with a negative step.
				if (mouseMoveTo < mse.from) {
					jumpIncY = Math.abs(mse.currY - (mouseMoveTo-currgap)) / mse.speed * -1;
					if (mse.currY < mouseMoveTo) {
						mse.currY = mouseMoveTo;
						mse.stopped();
						return;
					}
				} else {
					jumpIncY = Math.abs(mse.currY - (mouseMoveTo+currgap)) / mse.speed;
					if (mse.currY > mouseMoveTo) {
						mse.currY = mouseMoveTo;
						mse.stopped();
						return;
					}
				}
				if (mse.move) mse.currY += jumpIncY;
			} else {
				int currgap = markgap;
				if (mouseMoveTo > mse.from) {
					jumpInc = Math.abs(mse.currX - (mouseMoveTo+currgap)) / mse.speed;
					if (mse.currX > mouseMoveTo) {
						mse.currX = mouseMoveTo;
						mse.stopped();
						return;
					}
				} else {
					jumpInc = Math.abs(mse.currX - (mouseMoveTo-currgap)) / mse.speed * -1;
					if (mse.currX < mouseMoveTo) {
						mse.currX = mouseMoveTo;
						mse.stopped();
						return;
					}
				}
				if (mse.move) mse.currX += jumpInc;
			}
		}
	}
	
	/**
	 * Interior mark labels are hidden so the player must work values out, and every interior
	 * (column, row) pair becomes a free point, 9x9 = 81 for eleven marks. The arrays are sized to
	 * noOfMarks for afterDraw to fill.
	 */
	void setup() {
	
		trapList = new Vector();
		cheeseList = new Vector();
		typedChars = new Vector();

		// numberline
		sizenl();
		addMover(numberline,numberline.x,numberline.y);

		// mouse positions
		xpos = new int[noOfMarks];
		ypos = new int[noOfMarks];
		markValues = new double[noOfMarks];
		
		availablePositions = new Vector();
		
		for (int i = 1; i < noOfMarks - 1; i++) {
			numberline.marks[i].hideNum = true;
			numberline.ymarks[i].hideNum = true;
			for (int j = 1; j < noOfMarks - 1; j++) {
				availablePositions.add(new Point(i,j));
			}
		}

	}

	/**
	 * Ignored while the mouse runs. A click in the grid locks the moving line at its current snap;
	 * a click on a locked line that is hovered, or still newly locked, frees it again with an
	 * emptied answer and a new inputter. Any click inside nlRect returns true.
	 */
	public boolean click(int xx, int yy) {//fix or release the grid line
		if (mse.busy) {return false;}
		if (nlRect.contains(xx,yy)) {
			if (gline.active) {
				help("help_mousetrap2");
				gline.active = false;
				gline.fixedPoint = gline.currPoint;
				if (gline.hor) {
					gline.fixedPos = gline.pos;
				} else {
					gline.fixedPos = gline.pos;
				}
			} else if (gline.highlighted || gline.isNewlyFixed) {
				help("help_mousetrap1");
				typedChars = new Vector();
				removeMover(inputter);
				if (gline.hor) {
					inputter = new inputter(numberline.ymarks[gline.pos]);
				} else {
					inputter = new inputter(numberline.marks[gline.pos]);
				}
				gline.active = true;
				gline.isNewlyFixed = false;
			}
			return true;
		} else {
			return false;
		}
	}

	// find the mark whose value is closest to the given value
	private int getMoveToPos(double value) {
		// Only interior marks are candidates and ties keep the lower index: with values 2, 4, 6 at
		// indices 1 to 3, typing 5 is 1 away from both 4 and 6, so index 2 is returned.
		int closest = 0;
		double dif = 99999;		//very big
		for (int i = 1; i < markValues.length - 1; i++) {
			double tempDif = Math.abs(value - markValues[i]);
			if (tempDif < dif) {
				dif = tempDif;
				closest = i;
			}
		}
		return closest;
	}

	private void findAndRemove(int x, int y) {
		// Point.equals compares the column and row, so the matching free point is dropped.
		Point p = new Point(x,y);
		for (int i = 0; i < availablePositions.size(); i++) {
			if (p.equals((Point)availablePositions.get(i))) {
				availablePositions.removeElementAt(i);
			}
		}
	}

	// start the mouse moving to the mark nearest the typed value
	private void move(double result) {
		blockAction = false;
		keypadActive = false;
		// The pre-run position, facing and grid indices are saved so mouse.changeImage can put the
		// mouse back after a trap.
		mse.fromX = mse.currX;
		mse.fromY = mse.currY;
		mse.fromDir = mse.dir;
		mse.fromGridX = mouseCurrX;
		mse.fromGridY = mouseCurrY;
		goToPos = getMoveToPos(result);
		// A horizontal line picks a row, so the run is vertical and uses the vertical gap;
		// horizontally, goToPos 3 with markgap 983 gives 2949. Grid indices change now, so
		// setPositions below already leaves out the destination's row and column.
		if (gline.hor) {
			mouseMoveTo = markgap*screenwidth/screenheight * goToPos;
			mse.from = mse.currY;
			mouseCurrY = goToPos;
		} else {
			mouseMoveTo = markgap * goToPos;
			mse.from = mse.currX;
			mouseCurrX = goToPos;
		}
		// rotate compares mouseMoveTo with mse.from, so both must be set before it.
		mse.rotate();
		mse.move = true;
		mse.busy = true;
		gline.setPositions();
	}

	
	// ----------------------------------------------------------------- inner classes
	
	class inputter extends mover {

		/**
		 * Draws one input box per digit over the label of the mark the grid line crosses, and
		 * takes the player's keys; the expected answer is the mark's own text.
		 */
		int pos;				// position of this number
	
		int xx;					// x position of whole number (should be equal to mark.numberX)
		int yy;					// y position

		int halfgap;
		numberline.mark mark;
		boolean isVertical;
		String numberStr;
		char[] numbers;
		Vector numberPositions;
		Vector numberCharsPos;
		Vector nums;
		char numberChar;
		boolean firstrun = true;
		public n nn;
		int dy;
		String ss = "";
		String ss2 = "";
		int nextX;
		boolean error = false;

		// --------------------------------------------------- constructor
		 
		 inputter(numberline.mark m) {
		 	super(false);
		 	mark = m;
			isVertical = m.isVertical;

		 	pos = m.coord;
		 	
		 	// Fraction marks expect the characters of the number's left parts then right parts,
		 	// with the decimal sign drawn between boxes; whole-number marks use their label and
		 	// commas.
		 	if (isfraction) {
		 		numberChar = u.decimal;
		 		nn = mark.nn;
				halfgap = nspec.m.charWidth(' ')/2;
				dy = mark.numberH/2 +nspec.m.getAscent()/2;
				if (nn.left != null) {
					for (int xy = 0; xy < nn.left.length; xy++) {
						for (int z = 0; z < nn.left[xy].length(); z++) {
							ss = ss.concat(String.valueOf(nn.left[xy].charAt(z)));
						}
					}
				}
				
				if (nn.right != null) {
	    				for (int xy = 0; xy < nn.right.length; xy++) {
	    					for (int z = 0; z < nn.right[xy].length(); z++) {
	    						ss2 = ss2.concat(String.valueOf(nn.right[xy].charAt(z)));
	    					}
	    				}
	    			}
				numbers = (ss + ss2).toCharArray();
				
			} else {
				numberChar = u.commac;
				numberStr = m.s;
				dy = 0;
				numbers = numberStr.toCharArray();
			}
			setup();
				
			// Width ends where setup's last box or separator ends.
			h = maxNoHeight;
			w = nextX;
			
		 	// Taking key focus sends keyboard input to keyhit.
		 	gamePanel.moverwantskey = this;
			addMover(this,0,0);
		 	
		}

		/**
		 * Keys count only while input is open and the grid line is locked. Backspace removes the
		 * last digit; other digits are added until every box is filled, and a wrong answer scores
		 * -1 and turns the boxes red, yet the mouse still runs to the mark nearest the typed
		 * number. move closes input until endMove reopens it.
		 */
		public void keyhit(KeyEvent e) {
			if (keypadActive) {
				if (!gline.active) {
					char key = e.getKeyChar();
					if (key == (char)8 && typedChars.size() > 0) {
						typedChars.removeElementAt(typedChars.size()-1);
				
					} else {
						if (numberPositions.size() > typedChars.size()) {
							if (Character.isDigit(key)) {
								typedChars.add(new Character(e.getKeyChar()));
							}
						}

						// For a label "1,250" the expected text is "1250"; for a decimal label
						// "3.5" the separator index pp = 1 puts '.' back into the typed "35" to
						// give "3.5".
						int pp = -1;
						if (numberPositions.size() == typedChars.size()) {
							if (isdecimal) {
								for (int i = 0; i < numbers.length; i++) {
									if (numbers[i] == numberChar) {
										pp = i;
										break;
									}
								}
							}

							String gotDigs = "";
							String numberToCheck = String.valueOf(numbers);
							// change the separator character to '.' for decimals, otherwise drop it
							if (isdecimal) {
								numberToCheck = numberToCheck.replace(String.valueOf(numberChar), ".");
							} else {
								numberToCheck = numberToCheck.replaceAll(String.valueOf(numberChar), "");
							}
							
							for (int xy = 0; xy < typedChars.size(); xy++) {
								gotDigs = gotDigs.concat(String.valueOf((Character)typedChars.elementAt(xy)));
							}
							if (pp >= 0 && isdecimal) {
								gotDigs = gotDigs.substring(0,pp) + "." + gotDigs.substring(pp);
							}

							if (!gotDigs.equals(numberToCheck)) {
								inputter.error = true;
								mousetrap.this.error();
								gamescore(-1);
								noise.groan();
							} else {
								gamescore(1);
							}

							double result = Double.parseDouble(gotDigs);
							
							mousetrap.this.move(result);
						}
					}
				}
			}
		}
		
		/**
		 * Lays out box positions from mark.numberX. Fractions first shift the mark's numberX right
		 * by half the spare width to centre the boxes; left-part characters each get a box, while
		 * in the right part digits and letters get boxes and other characters become separator
		 * positions pulled back by halfgap. Whole-number labels give each digit a box mark.numberW
		 * wide and each comma its own width.
		 */
		void setup() {
			if (firstrun) nums = new Vector();

			if (isfraction) {//move so we can write in the middle
				mark.numberX += (mark.numberW - nn.width(nspec))/2;
				nextX = mark.numberX;
			} else {
				nextX = mark.numberX;
			}

			numberCharsPos = new Vector();
			numberPositions = new Vector();
			if (isfraction) {
				if (nn.left != null) {
					for (int z = 0; z < ss.length(); z++) {
						numberPositions.add(new Integer(nextX));
						if (firstrun) nums.add(new Integer(ss.charAt(z)));
						nextX += nspec.m.stringWidth(String.valueOf(ss.charAt(z)));
						nextX += halfgap;
					}
				}
				
				if (nn.right != null) {
					for (int z = 0; z < ss2.length(); z++) {
						if (Character.isLetterOrDigit((int)ss2.charAt(z))) {
							numberPositions.add(new Integer(nextX));
							if (firstrun) nums.add(new Integer(ss2.charAt(z)));
							nextX += nspec.m.stringWidth(String.valueOf(ss2.charAt(z))) + halfgap;
						} else {
							nextX -= halfgap;
							numberCharsPos.add(new Integer(nextX));
							nextX += nspec.m.stringWidth(String.valueOf(numberChar));
						}
					}
				}
			} else {
				//remember the positions of the digits and commas
				for (int z = 0; z < numbers.length; z++) {
					if (Character.isLetterOrDigit((int)numbers[z])) {
						numberPositions.add(new Integer(nextX));
						nums.add(new Character(numbers[z]));
						nextX += mark.numberW;
					} else {
						numberCharsPos.add(new Integer(nextX));
						nextX += m.charWidth(numbers[z]);
					}
				}
				// The outer maxNoWidth becomes the box width that paint uses.
				maxNoWidth = mark.numberW;
			}
			if (firstrun) firstrun = false;

		}

		// --------------------------------------------------- paint
		public void paint(Graphics g, int x, int y, int w, int h) {
			// Boxes take the background tint while the line still moves, red after a wrong answer
			// and yellow while waiting for digits; each is numberH tall and ends numberH/7 below
			// the text baseline.
			if (stop || gameEnded) return;
			g.setColor(bgcolor);

			if (isfraction) {
				halfgap = nspec.m.charWidth(' ')/2;
				dy = mark.numberH/2 +nspec.m.getAscent()/2;
			} else {
				dy = 0;
			}
			
			xx = mark.numberX;
			yy = mark.numberY;

			for (int xy = 0; xy < numberPositions.size(); xy++) {
				if (gline.active) {
					g.setColor(u.slightlylighter(bgcolor));
				} else if (error) {
					g.setColor(u.slightlylighter(Color.red));
				} else {
					g.setColor(u.slightlylighter(Color.yellow));
				}
				g.fillRoundRect((int)(Integer)numberPositions.elementAt(xy),yy+dy-mark.numberH*6/7,maxNoWidth,mark.numberH,6,6);
				g.setColor(Color.black);
				if (xy < typedChars.size()) {
					g.drawString(String.valueOf((Character)typedChars.elementAt(xy)),(int)(Integer)numberPositions.elementAt(xy),yy+dy);
				}
			}

			// commas etc
			g.setColor(Color.black);
			for (int xy = 0; xy < numberCharsPos.size(); xy++) {
				g.drawString(String.valueOf(numberChar),(int)(Integer)numberCharsPos.elementAt(xy),yy+dy);
			}			

		}

		
	}

	/**
	 * Red line across the grid that follows the pointer and snaps to interior marks, skipping the
	 * mouse's own row and column. A click locks it, and its pos names the mark whose value must be
	 * typed.
	 */
	class gridline extends mover {
		
		/**
		 * Half a gap: how near the pointer must be to a locked line for it to count as hovered.
		 */
		int highlightLeeway = markgap/2;
		/**
		 * Thickness in pixels while following or hovered, and while locked.
		 */
		int ltactive = 4;
		int ltfixed = 1;
		BasicStroke sfixed = new BasicStroke(ltfixed);
		BasicStroke sactive = new BasicStroke(ltactive);
		public Point fixedPoint;
		public Point currPoint;
		/**
		 * True from the frame after locking until the pointer first leaves the line's hover band;
		 * click can free the line during that time.
		 */
		boolean isNewlyFixed = false;
		boolean lastactive = true;
		boolean lasthighlighted = false;
		boolean highlighted;
		public boolean active = true;
		boolean hor = true;
		int lineThickness;
		public int fixedY1;
		public int fixedY2;
		public int fixedX1;
		public int fixedX2;
		int fixedPos;
		public int locx;
		public int locy;
		Vector xpos;
		Vector ypos;
		int pos;
		int currx;
		int curry;
		int lastx1;
		int lasty1;

	 	gridline() {
			super(false);
			setup();
			w = numberline.w;
			h = numberline.h;
			addMover(this,0,0);
		}

		/**
		 * Records the end marks' coordinates so paint can notice a relayout, and moves a locked
		 * line onto its mark's new coordinate.
		 */
		void setup() {
			fixedY1 = numberline.ymarks[0].coord;
			fixedY2 = numberline.ymarks[noOfMarks - 1].coord;
			fixedX1 = numberline.marks[0].coord;
			fixedX2 = numberline.marks[noOfMarks - 1].coord;

			setPositions();

			if (active) currPoint = new Point(locx,locy);
			if (!active) {
				if (hor) {
					fixedPoint.y = numberline.ymarks[fixedPos].coord;
				} else {
					fixedPoint.x = numberline.marks[fixedPos].coord;
				}
			}
		}

		/**
		 * Snap targets leave out the mouse's column and row, so the line can never ask the mouse
		 * to stay where it is.
		 */
		void setPositions() {
			xpos = new Vector();
			ypos = new Vector();
			for (int i = 1; i < noOfMarks - 1; i++) {
				if (i != mouseCurrX) {
					xpos.add(new Integer(numberline.marks[i].coord));
				}
				if (i != mouseCurrY) {
					ypos.add(new Integer(numberline.ymarks[i].coord));
				}
			}
		}
		
		private void getPosition(Point p) {
			if (active) {
				locy = getPosY((int)p.getY());
				locx = getPosX((int)p.getX());
			} else {
				locy = (int)fixedPoint.getY();
				locx = (int)fixedPoint.getX();
			}
		}

		private void adjustThickness() {
			locx -= lineThickness/2;
			locy -= lineThickness/2;
		}

		// --------------------------------------------------- paint
		public void paint(Graphics g, int x, int y, int w, int h) {
			if (gameEnded || stop) return;
			if (fixedY1 != numberline.ymarks[0].coord || fixedY2 != numberline.ymarks[noOfMarks - 1].coord || fixedX1 != numberline.marks[0].coord || fixedX2 != numberline.marks[noOfMarks - 1].coord) {
				blockAction = true;
				setup();
			}

			// The pointer arrives in panel units and is scaled to pixels to match mark
			// coordinates.
			int y1 = (gamePanel.mousey*screenheight)/16384;
			int x1 = (gamePanel.mousex*screenwidth)/16384;

			if (active) {
				lastactive = true;
				// A larger horizontal distance from the mouse gives a vertical line choosing a
				// column, otherwise a horizontal line choosing a row.
				if (Math.abs(x1 - mse.xx) > Math.abs(y1 - mse.yy)) {
					hor = false;
				} else {
					hor = true;
				}
			} else {
				if (lastactive) {
					isNewlyFixed = true;
					lastactive = false;
				}
				highlighted = isHighlighted(new Point(x1,y1),currPoint);
			}
				
			getPosition(new Point(x1,y1));
			currPoint = new Point(locx,locy);

			// Thin when locked and not hovered, just locked, or while the mouse runs; thick
			// otherwise.
			if (!active && !highlighted || isNewlyFixed || mse.busy) {
				lineThickness = ltfixed;
			} else {
				lineThickness = ltactive;
			}
			
			adjustThickness();
			
			g.setColor(Color.red);
			if (hor) {
				g.fillRect(fixedX1,locy,Math.abs(fixedX2 - fixedX1),lineThickness);
				currx = fixedX1;
				curry = locy;
			} else {
				g.fillRect(locx,fixedY2,lineThickness,Math.abs(fixedY2 - fixedY1));
				currx = locx;
				curry = fixedY2;
			}
			
			// A change of snapped position rebuilds the inputter and turns the mouse's head toward
			// the line.
			if (lastx1 != currx || lasty1 != curry) {
				newPos();
			}
			
			lastx1 = currx;
			lasty1 = curry;

		}
		
		private void newPos() {
			mse.rotatehead();
			if (inputter != null) {
				removeMover(inputter);
			}
			if (gline.currPoint != null) {
				if (gline.hor) {
					inputter = new inputter(numberline.ymarks[gline.pos]);
				} else {
					inputter = new inputter(numberline.marks[gline.pos]);
				}
			}
		}
		
		/**
		 * Leeway is converted to pixels per axis: with markgap 983 on an 800-wide screen a
		 * vertical line counts as hovered within 491*800/16384 = 23 pixels. Leaving the band
		 * clears isNewlyFixed.
		 */
		private boolean isHighlighted(Point p, Point p2) {
			if (hor) {
				if (Math.abs(p.getY() - p2.getY()) < highlightLeeway * screenwidth/screenheight * screenheight/16384)
					return true;
			} else {
				if (Math.abs(p.getX() - p2.getX()) < highlightLeeway * screenwidth/16384)
					return true;
			}
			if (isNewlyFixed) { isNewlyFixed = false;}
			if (lasthighlighted) { lasthighlighted = false;}
			return false;
		}
		
		/**
		 * Returns the nearest snap coordinate. For a vertical line it also maps the list index
		 * back to a mark index, +1 for the skipped end mark and +1 more from the mouse's column
		 * on: with mouseCurrX 4, list index 2 gives mark 3 and list index 3 gives mark 5.
		 */
		private int getPosX(int xx) {
	    		int dif = 99999;		//very big
	    		int retPos = 0;
	    		int retPos2 = 0;
	    		int tempPos;
	    		for (int i = 0; i < xpos.size(); i++) {//find closest mark
	    			tempPos = Math.abs(xx -(int)(Integer)xpos.elementAt(i));
	    			if (tempPos < dif) {
	    				dif = tempPos;
	    				retPos = (int)(Integer)xpos.elementAt(i);
	    				if (!hor) retPos2 = i;
	    			}
	    		}
    			
	    		if (!hor) {
	    			retPos2++;
	    			if (retPos2 >= mouseCurrX) retPos2++;
	    			pos = retPos2;
	    		}
	    		return retPos;
	    	}

	    	/**
	    	 * Same mapping for rows against mouseCurrY, set only when the line is horizontal.
	    	 */
	    	private int getPosY(int yy) {
	    		int dif = 99999;		//very big
	    		int retPos = 0;
	    		int retPos2 = 0;
	    		int tempPos;
	    		for (int i = 0; i < ypos.size(); i++) {//find closest mark
	    			tempPos = Math.abs(yy -(int)(Integer)ypos.elementAt(i));
	    			if (tempPos < dif) {
	    				dif = tempPos;
	    				retPos = (int)(Integer)ypos.elementAt(i);
					if (hor) retPos2 = i;
	    			}
	    		}
			
	    		if (hor) {
	    			retPos2++;
	    			if (retPos2 >= mouseCurrY) retPos2++;
	    			pos = retPos2;
	    		}
	    		return retPos;
	    	}

	}
	
	/**
	 * Six-segment energy gauge right of the grid; cheeses raise or refill it, stops without cheese
	 * and trap deaths drain it, and running out ends the game.
	 */
	class energybar extends mover {
		int xx;
		int yy;
		Rectangle rr;
		int currX;
		int currY;
		Point p;
		int xx1;
		int yy1;
		int ww1;
		int hh1;
		int blackBorder = 4;
		int segs = 6;
		public int currseg = segs;
		int bottomup;
		Font ff;
		FontMetrics mm;
		String label = rgame.getParm("energybar");
		int lastx;
		int lasty;
		int lastw;
		int lasth;
		boolean on = false;

		energybar() {
			super(false);
			adjust();
			addMover(this,0,0);
		}
		
		/**
		 * All in pixels: xx1 is the grid width plus one gap, yy1 the grid height, the bar is 3/80
		 * of the grid width wide and a fifth of the grid height tall, and bottomup is the bottom
		 * of the white inner area the fill rises from.
		 */
		private void adjust() {
			w = numberline.w*2/30;
			h = numberline.h*8/30;
			xx = nlBaseX * screenwidth/16384;
			yy = nlBaseY * screenheight/16384;
			xx1 = numberline.w*screenwidth/16384 + markgap*screenwidth/16384;
			yy1 = numberline.h*screenwidth/screenheight*screenheight/16384;
			ww1 = numberline.w*3/80*screenwidth/16384;
			hh1 = yy1*16/80;
			bottomup = yy - yy1+blackBorder+hh1-blackBorder*2;
    			ff = sizeFont(font,label,markgap,numberline.h*2/30);
    			mm = mousetrap.this.getFontMetrics(ff);
    		}
		
		void plus() {
			if (currseg < segs) {
				currseg++;
			}
		}
		
		/**
		 * From a full bar five drains leave one segment. The sixth sets currseg to 0 so the bar
		 * paints empty, shows a message chosen by the number of cheeses eaten, and ends the game
		 * with an exit button.
		 */
		void minus() {
			if (currseg <= 1) {
				currseg--;	//for painting
				String mess = "";
				if (gotCheeses == 0) {
					mess = rgame.getParm("eatenzero");
				} else if (gotCheeses == 1) {
					mess = rgame.getParm("eatenone");
				} else if (gotCheeses < 3) {
					mess = u.edit(rgame.getParm("eatentwo"),gotCheeses);
				} else if (gotCheeses < noOfCheeses) {
					mess = u.edit(rgame.getParm("eatenthree"),gotCheeses);
				} else if (gotCheeses == noOfCheeses) {
					mess = rgame.getParm("eatenall");
				}
				showmessage(mess,getnlx() + markgap/2, 2048,getnlx() + numberline.w - markgap/2, 8192);
				exitbutton(12288);
				gameEnded = true;
				clearexit = true;
			} else {
				currseg--;
			}
		}

		void refill() {
			currseg = segs;
		}

		public void paint(Graphics g, int x, int y, int w, int h) {
			if (stop) return;
			g.setColor(Color.black);
			g.fillRect(xx + xx1,yy - yy1,ww1,hh1);
			g.setColor(Color.white);
			g.fillRect(xx + xx1 + blackBorder,yy - yy1+blackBorder,ww1-blackBorder*2,hh1-blackBorder*2);
			if (currseg > 3) {
				g.setColor(Color.yellow);
			} else if (currseg == 3 || currseg == 2) {
				g.setColor(Color.orange);
			} else {
				g.setColor(Color.red);
			}
			// Fill height is proportional, e.g. inner height 100 with four segments gives 100*4/6
			// = 66.
			int currh = (hh1-blackBorder*2) * currseg/segs;
			g.fillRect(xx + xx1 + blackBorder,(bottomup - currh),ww1-blackBorder*2,currh);

			
			g.setFont(ff);
			g.setColor(Color.black);
			g.drawString(label,xx + xx1 + ww1/2 - mm.stringWidth(label)/2,yy - yy1 + hh1 + hh1/6);
			
			g.setFont(font);
		}

	}
	
	/**
	 * Draws a row of arrows along the run axis from the mouse to the grid line, one per gap,
	 * hidden while the mouse runs, is dead or a relayout frame is skipped.
	 */
	class arrows extends mover {
		
		int arrowHeadLength;
		int leeway;
		int mg1;
		int mg2;
		int startPos;

		arrows() {
			super(false);
			w = 30;
    			h = 30;
			addMover(this,0,0);
		}
		
		// --------------------------------------------------- paint
	  	public void paint(Graphics g, int xx, int yy, int w, int h) {
	  		if (mse.busy || mse.dead || stop) {return;}
	  		int maxsize;
	  		if (gline.hor) {
	  			maxsize = markgap*screenwidth/screenheight*screenheight/16384;
  			} else {
  				maxsize = markgap*screenwidth/16384;
  			}
  			// Arrow heads and the gaps at each arrow's ends are a tenth of one gap in pixels.
  			arrowHeadLength = leeway = maxsize/10;
  			int jumpInc = maxsize;
			int tempLeeway = leeway;
			int tempArrowHeadLength = arrowHeadLength;
  			
			int currmse;
			int currside;
			int currgline;
  			int noToAnimate;

  			// currmse runs along the direction of movement, currside across it
  			if (gline.hor) {
  				currmse = mse.yy;
  				currside = mse.xx;
  				// The count rounds the distance to whole gaps, e.g. 70 pixels with a 23-pixel gap
  				// gives (70+11)/23 = 3.
  				noToAnimate = (Math.abs(currmse-gline.locy) + jumpInc/2) / jumpInc;
  				currgline = gline.locy;
  			} else {
  				currmse = mse.xx;
	  			currside = mse.yy;
	  			noToAnimate = (Math.abs(currmse-gline.locx) + jumpInc/2) / jumpInc;
	  			currgline = gline.locx;
  			}

	  		// When the line lies at a smaller coordinate the arrows step backward and the end gaps
	  		// flip; otherwise the head strokes flip so they point back from the tip.
	  		if (currmse > currgline) {
	  			jumpInc = maxsize * -1;
	  			tempLeeway = leeway * -1;
	  		} else {
	  			tempArrowHeadLength = arrowHeadLength * -1;
	  		}

			startPos = currmse;	
	  		for (int i = 0; i < noToAnimate; i++) {
	  			g.setColor(Color.black);

		  		mg1 = startPos + tempLeeway;
				mg2 = startPos + jumpInc - tempLeeway;

				if (gline.hor) {
					g.drawLine(currside,mg1,currside,mg2);
					g.drawLine(currside,mg2,currside - arrowHeadLength,mg2 + tempArrowHeadLength);
					g.drawLine(currside,mg2,currside + arrowHeadLength,mg2 + tempArrowHeadLength);
				} else {
					g.drawLine(mg1,currside,mg2,currside);
					g.drawLine(mg2,currside,mg2 + tempArrowHeadLength,currside - arrowHeadLength);
					g.drawLine(mg2,currside,mg2 + tempArrowHeadLength,currside + arrowHeadLength);
				}
				if (currmse > currgline) {
					jumpInc = maxsize * -1;
				}
	  			startPos += jumpInc;
	  		}
	  	}
	}

	class cheese extends mover {
		// static variables
		static final int CHEESE_NORMAL = 0;
		static final int CHEESE_ENERGY = 1;
		static final int CHEESE_SHUT = 2;
		
		boolean eaten = false;
		int lastMarkGap;
		int currX;
		int currY;
		int xPos;
		int yPos;
		int type;
		Rectangle rr;
		sharkImage im;
		int xx;
		int yy;

		cheese(int t) {
			super(false);
			
			// store type and choose correct image
			type = t;
			im = sharkImage.find("mousetrap_cheesetype" + String.valueOf(t));
			im.adjustSize(screenwidth,screenheight);
			
			// Claims a random free point so no other trap or cheese can land there.
			Point p = (Point)availablePositions.remove(u.rand(availablePositions.size()));
		
			addMover(this,xx,yy);
			
			xPos = (int)p.getX();
			yPos = (int)p.getY();
			adjust();
			im.setControl("normal");
		}
		
		/**
		 * Each frame a cheese not yet eaten that holds the mouse's drawing point is eaten, unless
		 * a relayout is in progress; setting mse.cheeseEaten keeps the stop from draining energy.
		 */
		public void changeImage(long tt) {
			if (rr != null) {
				if (rr.contains(mse.xx,mse.yy) && !eaten && !blockAction) {
					eaten = true;
					gotCheeses++;
					noise.scream();
					im.setControl("eaten");
					mse.cheeseEaten = true;
					if (type == CHEESE_SHUT) {
						shutTraps();
						ebar.plus();
					} else if (type == CHEESE_ENERGY) {
						ebar.refill();
					} else if (type == CHEESE_NORMAL) {
						ebar.plus();
					}
				}
			}
		}
		
		/**
		 * Grid indices to pixels: xPos 3, markgap 983 and nlBaseX 1638 give 4587 panel units, so
		 * 4587*800/16384 = 223 pixels on an 800-wide screen. Rows subtract from nlBaseY because
		 * row offsets grow upward.
		 */
		private void adjust() {
			h = (int)((markgap*cheeseSize*screenwidth/screenheight) * screenheight/16384.0);
			w = (int)(markgap*cheeseSize*screenwidth/16384.0);
			currX = markgap * xPos;
			currY = markgap * screenwidth/screenheight * yPos;
			xx = nlBaseX;
			xx += currX;
			yy = nlBaseY;
			yy -= currY;
			xx = xx * screenwidth/16384;
			yy = yy * screenheight/16384;
			rr = new Rectangle(xx,yy,targetwidth,targetwidth);
		}
		
		public void paint(Graphics g, int xx, int yy, int width, int height) {
			if (stop) return;
	    		im.paint(g, this.xx - w/2, this.yy - h/2, w, h);
		}
	}

	// --------------------------------------------------- inner classes
	
	class trap extends mover {
		/**
		 * Kills the mouse whose drawing point enters its hit box while traps are armed; its image
		 * is drawn raised by h/trapAdjustHeight rather than centred.
		 */
		sharkImage im;
		int lastMarkGap;
		int xx;
		int yy;
		int xPos;
		int yPos;
		Rectangle rr;
		int currX;
		int currY;

		trap() {
			super(false);
			
			im = sharkImage.find("mousetrap_trap_1");
			im.adjustSize(screenwidth,screenheight);
			Point p = (Point)availablePositions.remove(u.rand(availablePositions.size()));
		
			addMover(this,xx,yy);
			xPos = (int)p.getX();
			yPos = (int)p.getY();
			adjust();
			im.setControl("normal");
		}
		
		public void changeImage(long tt) {
			if (rr != null) {
				// The dead check stops a second kill while the mouse lies on the trap waiting to
				// be reset.
				if (rr.contains(mse.xx,mse.yy) && !mse.dead && trapsShut < 0 && !blockAction) {
					im.setControl("shut1");
					mse.die();
				}
			}
		}

		private void adjust() {
			h = (int)((markgap*trapSize*screenwidth/screenheight) * screenheight/16384.0);
			w = (int)(markgap*trapSize*screenwidth/16384.0);
			currX = markgap * xPos;
			currY = markgap * screenwidth/screenheight * yPos;
			xx = nlBaseX;
			xx += currX;
			yy = nlBaseY;
			yy -= currY;
			xx = xx * screenwidth/16384;
			yy = yy * screenheight/16384;
			rr = new Rectangle(xx,yy,targetwidth,targetwidth);
		}
		
		public void paint(Graphics g, int xx, int yy, int width, int height) {
			if (stop) return;
	    		im.paint(g, this.xx - w/2, (int)(this.yy - h/trapAdjustHeight), w, h);
		}
	}

	class mouse extends mover {
		/**
		 * speed divides afterDraw's step; sizeSpeed is the pixels lost or regained per frame when
		 * dying and returning; the delays are in game-time milliseconds.
		 */
		int speed = 14;
		int sizeSpeed = 12;
		int deaddelaytime = 2000;
		int resurrectdelaytime = 2000;
		boolean dead = false;
		boolean resurrect = false;
		public int xdist;
		public int ydist;
		public int currX;
		public int currY;
		public final int NORTH = 0;
		public final int EAST = 1;
		public final int SOUTH = 2;
		public final int WEST = 3;
		int dir = SOUTH;
		int lastMarkGap;
		public int from;
		boolean cheeseEaten = false;
		int maxH;
		int maxW;
		sharkImage im;
		boolean move = false;
		boolean busy = false;
		int xx;
		int yy;
		long deaddelay;
		long resurrectdelay;
		int fromX;
		int fromY;
		int fromDir;
		int fromGridX;
		int fromGridY;

		mouse() {
			super(false);
			
			im = sharkImage.find("mousetrap_mouse_1");
			im.adjustSize(screenwidth,screenheight);
			im.setControl("forward");
		
			nlLength = numberline.w;
			addMover(this,nlBaseX,nlBaseY);
			// At rest the position comes from the grid indices; during a run afterDraw moves currX
			// or currY.
			currX = markgap * mouseCurrX;
			currY = markgap * screenwidth/screenheight * mouseCurrY;
			
			adjust();

			mouseStopTimer = new Timer(2600, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					endMove();
				}
			});
			mouseStopTimer.setRepeats(false);
		}
		
		private void adjust() {
			h = (int)((markgap*mouseSize*screenwidth/screenheight) * screenheight/16384.0);
			maxH = h;
			w = (int)(markgap*mouseSize*screenwidth/16384.0);
			maxW = w;
		}
		
		/**
		 * Costs a segment of energy and freezes the mouse; afterDraw skips dead mice, so the run
		 * halts where it is, and after deaddelay changeImage shrinks it away.
		 */
		void die() {
			death(1);
			noise.beep();
			ebar.minus();
			mse.im.setControl("dead");
			dead = true;
			deaddelay = gtime+deaddelaytime;
		}

		/**
		 * A stop on any cheese's hit box, eaten or not, leaves energy unchanged; otherwise one
		 * segment drains, which may end the game. endMove follows after the timer's delay.
		 */
		void stopped() {
			for (int i=0; i < cheeseList.size(); i++) {
				if (((cheese)(cheeseList.get(i))).rr.contains(mse.xx, mse.yy)) {
					cheeseEaten = true;
				}
			}
			move = false;

			if (cheeseEaten) {
				cheeseEaten = false;
			} else {
				ebar.minus();
			}
			
			mouseStopTimer.start();
		}

		public void paint(Graphics g, int x, int y, int width, int height) {
			if (stop) return;
			if (markgap != lastMarkGap) {
				adjust();
				lastMarkGap = markgap;
			}
			
			
			if (!dead) {
				if (!move) {
					currX = markgap * mouseCurrX;
					currY = markgap * screenwidth/screenheight * mouseCurrY;
				}
				xx = nlBaseX;
				xx += currX;
				yy = nlBaseY;
				yy -= currY;
				xx = xx * screenwidth/16384;
				yy = yy * screenheight/16384;
			}
			
			// Shifts the image half its height against the way it faces, e.g. facing north it is
			// drawn half a height lower.
			int adjust = h/2;
			int xAdjust = 0;
			int yAdjust = 0;
			if (dir == NORTH) yAdjust = adjust;
			else if (dir == EAST) xAdjust = -adjust;
			else if (dir == SOUTH) yAdjust = -adjust;
			else if (dir == WEST) xAdjust = adjust;
	    		im.paint(g, xx - w/2 + xAdjust, yy - adjust + yAdjust, w, h);
		}
		
		/**
		 * After deaddelay the image shrinks sizeSpeed pixels per frame, e.g. from 60 to 0 in five
		 * frames and below 0 on the sixth. The mouse then jumps back to the grid point saved by
		 * move with its old facing, and after resurrectdelay grows back to full size before
		 * endMove reopens input.
		 */
		public void changeImage(long tt) {
			if (dead) {
				if (gtime > deaddelay && !resurrect) {
					h -= sizeSpeed;
					w -= sizeSpeed;
				}
				if (h < 0 && !resurrect) {
					h = 0;
					w = 0;
					im.setControl("forward");
					currX = fromX;
					currY = fromY;
					mouseCurrX = fromGridX;
					mouseCurrY = fromGridY;
					currX = markgap * mouseCurrX;
					currY = markgap * screenwidth/screenheight * mouseCurrY;
					xx = nlBaseX;
					xx += currX;
					yy = nlBaseY;
					yy -= currY;
					xx = xx * screenwidth/16384;
					yy = yy * screenheight/16384;
					dir = fromDir;
					checkRotation();
					resurrectdelay = gtime+resurrectdelaytime;
					move = false;
					resurrect = true;
    					gline.setPositions();
				}
				
				if (resurrect && gtime > resurrectdelay) {
					if (h + sizeSpeed <= maxH && w + sizeSpeed <= maxW) {
						h += sizeSpeed;
						w += sizeSpeed;
					} else {
						h = maxH;
						w = maxW;
						resurrect = false;
						dead = false;
						endMove();
					}
				}
			}
		}
	    	
		/**
		 * South is angle 0, north 180, east 270 and west 90 degrees.
		 */
		public void checkRotation() {
			if (dir == SOUTH) {
				im.angle = Math.toRadians(0);
			} else if (dir == NORTH) {
				im.angle = Math.toRadians(180);
			} else if (dir == EAST) {
				im.angle = Math.toRadians(270);
			} else if (dir == WEST) {
				im.angle = Math.toRadians(90);
			} 
			im.setControl("forward");
		}

		/**
		 * Reopens input after a run or a return from death: the grid line is freed to follow the
		 * pointer, typed digits and the red tint are cleared, and trapsShut advances. Collecting
		 * every cheese ends the game here.
		 */
		public void endMove() {
			String mess = "";
			if (gotCheeses == noOfCheeses) {
				mess = rgame.getParm("eatenall");
				showmessage(mess,getnlx() + markgap/2, 2048,getnlx() + numberline.w - markgap/2, 8192);
				exitbutton(12288);
				gameEnded = true;
				clearexit = true;
			}
			typedChars = new Vector();
			busy = false;
			help("help_mousetrap1");
			gline.active = true;
			inputter.error = false;
			mouseStopTimer.setRepeats(false);
			keypadActive = true;
			cheeseEaten = false;
			if (trapsShut == 0) {
				trapsShut++;
			} else if (trapsShut > 0) {
				openTraps();
			}
		}
		
		/**
		 * A target with a smaller row offset is a move down, so the mouse faces south at angle 0;
		 * a larger column offset faces east.
		 */
		public void rotate() {
			if (gline.hor) {
				if (mouseMoveTo < from) {
					dir = SOUTH;
					im.angle = Math.toRadians(0);
				} else {
					dir = NORTH;
					im.angle = Math.toRadians(180);
				}
			} else {
				if (mouseMoveTo > from) {
					dir = EAST;
					im.angle = Math.toRadians(270);
				} else {
					dir = WEST;
					im.angle = Math.toRadians(90);
				}
			}
			im.setControl("forward");
		}

	    	/**
	    	 * Turns the head toward the side the line lies on; facing away the image is left
	    	 * unchanged, facing toward it goes forward. Screen y grows downward, so locy > yy
	    	 * means the line is below the mouse.
	    	 */
	    	public void rotatehead() {
	    		if (gline.hor) {
	    			if (gline.locy > yy) {
	    				if (dir == EAST) {
	    					im.setControl("right");
	    				} else if (dir == WEST) {
	    					im.setControl("left");
	    				} else if (dir == NORTH) {
	    					return;
	    				} else {
	    					im.setControl("forward");
	    				}
	    			} else {
	    				if (dir == EAST) {
	    					im.setControl("left");
	    				} else if (dir == WEST) {
	    					im.setControl("right");
	    				} else if (dir == SOUTH) {
	    					return;
	    				} else {
	    					im.setControl("forward");
	    				}
	    			}
	    		} else {
	    			if (gline.locx > xx) {
	    				if (dir == NORTH) {
	    					im.setControl("right");
	    				} else if (dir == SOUTH) {
	    					im.setControl("left");
	    				} else if (dir == WEST) {
	    					return;
	    				} else {
	    					im.setControl("forward");
	    				}
	    			} else {
	    				if (dir == NORTH) {
	    					im.setControl("left");
	    				} else if (dir == SOUTH) {
	    					im.setControl("right");
	    				} else if (dir == EAST) {
	    					return;
	    				} else {
	    					im.setControl("forward");
	    				}
	    			}
	    		}
	    	}

	}

}
