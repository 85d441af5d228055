/*
 * Builds and runs a number-search puzzle. The numbers of each sum are laid across or down in a
 * grid, every other cell gets a number taken from the same sums, and the player marks runs of
 * cells that form a true sum. setup1 must call buildlist, buildsquare, fillUpSquare, sizeFont and
 * addletters in that order, because each one needs arrays or sizes set by the one before. The grid
 * state is held in sq, dir and tempm, and the squareletter movers read and change it in their
 * paint and mouse handlers. anymore lists the sums still hidden and so decides completion, and
 * print draws the puzzle as a worksheet page.
 */
package shark.games;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Date;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.sharkGame;
import shark.sharkStartFrame;
import shark.shark_2;
import shark.student;
import shark.sum;
import shark.u;

@SuppressWarnings("serial")
public class sumsearch extends sharkGame implements Printable
// =======================
{
	/**
	 * Row-major grid: cell c is at column c%across and row c/across. fillUpSquare replaces each
	 * null before any squareletter reads its value.
	 */
	String sq[];                   // whole board - null for blank
	
	/**
	 * Confirmed mark flags per cell, built from the START/MID/END constants. A nonzero entry means
	 * the cell belongs to a found sum, and every search skips such cells.
	 */
	short dir[];                   // letter's directions
	/**
	 * The same flags for the selection being built, which starts at startMark. Loops scan tempm
	 * only from startMark onward.
	 */
	short tempm[];                 // what's marked so far
	/**
	 * -1 means no selection is in progress; every marking routine returns early in that case.
	 */
	short startMark = -1;          // starting mark
	short sqtot;
	/**
	 * Cell size in screen pixels, set by sizeFont. The x and y steps are always equal.
	 */
	int sqstepx, sqstepy;
	/**
	 * Grid columns and rows. fitword compares acrosstot with downtot to choose which direction to
	 * try first, and buildsquare sets all three totals to zero.
	 */
	byte across, down, acrosstot, downtot, diagtot;
	boolean horizontal, vertical;
	Color background2;
	/**
	 * afterDraw swaps showit for newshowit, so other code only needs to set newshowit.
	 */
	showcurr showit, newshowit;
	boolean isfraction;

	/**
	 * nspec lays out fractions on screen; nspecp is sized separately for the printed grid.
	 */
	n.nspec
		nspec = new n.nspec(),
		nspecp = new n.nspec();

	/**
	 * The direction codes share values with the cell flags (HORIZ == STARTH, VERT == MIDH, DIAG ==
	 * ENDH). So a one-cell selection is flagged STARTH|ENDH, which is 5, and drawboxing draws it
	 * as a single oval.
	 */
	final static short
		HORIZ = 1,
		VERT = 2,
		DIAG = 4,

		STARTH = 1,
		MIDH = 2,
		ENDH = 4,
		STARTV = 8,
		MIDV = 16,
		ENDV = 32,
		STARTD = 64,
		MIDD = 128,
		ENDD = 256;

	/**
	 * Positions use virtual units from 0 to 16384 on each axis. With BOUNDY1 = 409, BOUNDY2 is
	 * 15975. setup1 derives the X bounds and the size of the direction icon.
	 */
	int BOUNDY1 = 409, BOUNDY2 = 16384-BOUNDY1, BOUNDX1, BOUNDX2, BOXDIMX, BOXDIMY;
	/**
	 * Inset of the first cell from the board edge, in virtual units, on both axes.
	 */
	final static int BORDER = 409;
	
	onesum[] sums;
	short wtot;
	/**
	 * oplist holds one operator pattern per kind of sum. curroplist is the pattern that matched
	 * last; cancelMark(true) takes each cell's operator from it.
	 */
	String oplist[], curroplist;
	/**
	 * Entries on the left-hand list, found or still pending. Only the first sumdisptot slots are
	 * in use.
	 */
	slist sumdisp[] = new slist[0];
	int sumdisptot = 0;

	/**
	 * One mover per cell, with the same index as sq.
	 */
	squareletter letter[];

	directions dirn;
	/**
	 * fixedlen is the cell count shared by every pattern, or -1 when the counts differ. listbottom
	 * is the top of the quit button, and the list stops there. rtpos is the right edge used to
	 * align numbers in vertical runs, in virtual units.
	 */
	int fixedlen, listbottom, rtpos;
	sbutton quit;
	/**
	 * gtime after which input resumes once a wrong answer is given; 0 when no pause is pending.
	 */
	long waituntil;
	/**
	 * Every number of every sum, used as filler for empty cells and for sizing the ratio font.
	 */
	String pool[] = null;
	boolean isratio = fractionspec.hasratio();
	/**
	 * Row height of the list in virtual units. It only ever grows, so all rows stay evenly spaced.
	 */
	int incy;

	//--------------------------------------------------
	public sumsearch()
	//--------------------------------------------------
	{	
		errors = true;
		gamescore1 = true;
		wantsPrint = true;
		// Ratio puzzles offer no direction options.
		if (!isratio)
			optionlist = new String[] { "sumsearch-horiz", "sumsearch-vert" };
		buildTopPanel();
		// With help shown, the top margin grows to 3/30 of the height: BOUNDY1 = 1638 and BOUNDY2
		// = 14746. This must happen before setup1, which uses these bounds.
		if (sharkStartFrame.wanthelp)
		{ BOUNDY1 = 3*16384/30;
		  BOUNDY2 = 16384-BOUNDY1; }
		setup1();
	}

	//--------------------------------------------------
	void setup1()
	//--------------------------------------------------
	{ int i;
				
		// Ratio puzzles are horizontal only.
		if (isratio)
			horizontal = true;
		else
		{ horizontal = options.option(optionlist[0]);
		  vertical = options.option(optionlist[1]);
		  if (!horizontal && !vertical)     // at least one must be clicked
			{ horizontal = true;
			  // Saves the forced choice so the student's options match the board.
			  student.setOption(optionlist[0],"y");
			}
		  markoption();
		}

		// buildsquare needs sums and wtot from buildlist; fillUpSquare needs the placed grid;
		// addletters needs the cell steps from sizeFont.
		buildlist();
		buildsquare();
		fillUpSquare();
		sizeFont();
		makeBackground2();

		// The board's width in X units equals its height in Y units times
		// screenheight/screenwidth, so it is square on screen. Example at 1000x800: BOUNDX2 =
		// 15872, and without help BOUNDX1 = 15872 - 15975*800/1000 = 3092. The left strip, 0 to
		// BOUNDX1, holds the icon, the list and the button.
		BOUNDX2 = 16384-16384/32;
		BOUNDX1 = BOUNDX2-BOUNDY2*screenheight/screenwidth;
		if (sharkStartFrame.wanthelp)
		{ BOUNDX1 = BOUNDX2-(BOUNDY2-BOUNDY1)*screenheight/screenwidth; }

		// The icon is at most 2048 units (1/8) and at most half the left strip. At 1000x800:
		// min(2048, 1546*1000/800) = 1932, and BOXDIMX = 1932*800/1000 = 1545, so it is square in
		// pixels.
		BOXDIMY = Math.min(2048,BOUNDX1/2*screenwidth/screenheight);   // 1/8
		BOXDIMX = BOXDIMY*screenheight/screenwidth;

		addletters();
		
		// Centred in the left strip at the top; addlist starts the list just below it.
		addMover(dirn = new directions(BOXDIMX,BOXDIMY),
					  BOUNDX1/2-BOXDIMX/2,0);

		// The sbutton constructor adds itself, so its y is already set when it is read here.
		quit = this.new sbutton();         // adds itself
		listbottom = quit.y;

		if (isratio)                      // only one possible answer
			oplist = new String[] { ":=:" };
		else oplist = sum.oplist(sums);

		// A pattern has one operator per gap, so a run has one cell more than its pattern length:
		// "+=" gives 3 cells. One pattern of a different size sets fixedlen to -1, which turns off
		// hover snapping in squareletter.paint.
		fixedlen = oplist[0].length()+1;
		for (i = 1; i < oplist.length; ++i)
			if (oplist[i].length()+1 != fixedlen)
			{ fixedlen = -1;
			  break; }
		help(fixedlen == -1 || (horizontal && vertical) ? "help_sumsearch"
								   : "help_sumsearch2");

		// anymore also fills the list with entries for the sums still hidden. A board with nothing
		// left to find is disposed at once.
		if (!anymore())
			dispose();
	}
	
	//--------------------------------------------------
	public void restart()
	//--------------------------------------------------
	{ super.restart();
	  // setup1 expects no selection, an empty list and fresh counts, and anymore appends from
	  // sumdisptot.
	  startMark = -1;
	  sqtot = 0;
	  wtot = 0;
	  sumdisp = new slist[0];
	  sumdisptot = 0;
	  setup1();
	}

	//--------------------------------------------------
	public void quit()
	//--------------------------------------------------
	// automatically fill in all remaining
	{ int i, j, k, c, found = 0;
	
		// For every pattern, marks each free run that matches both the pattern (okfit) and a real
		// sum (inlist). Marked cells are flagged missed, so they are painted red rather than
		// yellow. Unlike anymore, this keeps scanning and marks every match, not just the first.
		String s[];
		for (i = 0; i < oplist.length; ++i)
		{  k = oplist[i].length();
		   if (horizontal)
		   {     s = new String[k+1];
				 // A run of k+1 cells fits in the row when its start column is below across-k:
				 // with across 10 and k 2, columns 0 to 7.
				 for (c = 0; c < sqtot; ++c)
					if (c%across < across-k)
					{ for (j = 0; j <= k; ++j)
					  	if (dir[c+j] != 0)
					  	{ c += j;
					  	  // On meeting a marked cell, jumps c to it, and the loop's ++c then
					  	  // resumes just past it, since no run can cross it.
					  	  break; }
						else s[j] = sq[c+j];
					  // j passes k only when all k+1 cells were free and copied into s.
					  if (j > k)
					  { if (sum.okfit(new String[] { oplist[i] },s,isfraction) >= 0)
						 if (inlist(s))
						 { dir[c] = HORIZ;
						   letter[c].ended = false;
						   letter[c].missed = true;
						   letter[c].vert = false;
						   for (j = 1; j < k; ++j)
						   { dir[c+j] = MIDH;
						     letter[c+j].ended = false;
						     letter[c+j].missed = true;
						     letter[c+j].op = oplist[i].charAt(j-1);
						     letter[c+j].vert = false; }
						   // After the loop j == k, so the end cell c+k takes the last operator,
						   // charAt(k-1).
						   dir[c+j] = ENDH;
						   letter[c+j].ended = false;
						   letter[c+j].missed = true;
						   letter[c+j].op = oplist[i].charAt(j-1);
						   letter[c+j].vert = false;
						   ++found; }
					  }
					}
		   }
		   if (vertical)
		   {     s = new String[k+1];
				 // The bound keeps the last cell, c + k*across, inside the grid.
				 for (c = 0; c < sqtot-k*across; ++c)
					if (dir[c] == 0)
					{ for (j = 0; j <= k*across; )
					  	if (dir[c+j] != 0)
					  		break;
						else
						{	s[j/across] = sq[c+j];
						  	j += across;
						}
					  if (j > (k)*across)
					  { if (sum.okfit(new String[] { oplist[i] }, s, isfraction) >= 0)
						 if (inlist(s))
						 { dir[c] = STARTV;
						   letter[c].ended = false;
						   letter[c].missed = true;
						   letter[c].vert = true;
						   for (j = across; j < k*across; j += across)
						   { dir[c+j] = MIDV;
						     letter[c+j].ended = false;
						     letter[c+j].missed = true;
						     letter[c+j].op = oplist[i].charAt(j/across-1);
						     letter[c+j].vert = true; }
						   dir[c+j] = ENDV;
						   letter[c+j].ended = false;
						   letter[c+j].missed = true;
						   letter[c+j].op = oplist[i].charAt(j/across-1);
						   letter[c+j].vert = true;
						   ++found; }
					  }
					}
		   }
		}
		// Revealing more than two sums cancels the reward.
		if (found > 2)
			cancelreward = true;
	}	
	
	//--------------------------------------------------
	public void sizeFont()
	//--------------------------------------------------
	{ String s = null;
	  // Cell size in pixels is the inner board height divided by the column count. At 800 pixels
	  // high: (15975-409-818)*800/16384 = 720, and 720/10 = 72.
	  int stepx = (BOUNDY2-BOUNDY1-2*BORDER)*screenheight/16384/across;

		if (isratio)
		{ int m = 3;	
			// Ratio font: every pool number must fit within 3/4 of a cell.
			wordfont = sizeFont(pool,stepx*m/4,stepx*pool.length);
		}
		else if (isfraction)
		  { n.sizefont(pool, nspec, stepx/2, stepx * pool.length);
			wordfont = nspec.f;
		  }
		  else
		  { s = u.numberwithcommas(rgame.currsum.maxnum()-1);                    // longest
			String sp = "+"+s;
			if (rgame.currsum.maxnum() > 1000)
				wordfont = sizeFont(new String[] { sp },stepx*15/16,stepx);
			else wordfont = sizeFont(new String[] { sp },stepx*3/4,stepx);
		  }
		metrics = getFontMetrics(wordfont);
		sqstepy = sqstepx = stepx;
		// rtpos is where the widest number's right edge falls when centred. With a 72-pixel cell
		// and a 40-pixel number: 72-(72-40)/2 = 56 pixels, so numbers in a vertical run
		// right-align there.
		if (!isfraction)
		  rtpos = (sqstepx-(sqstepx-metrics.stringWidth(s))/2)*16384/screenwidth;
		// Records the font and the screen size it was computed for.
		originalWordfont = wordfont;
		originalScreenwidth = screenwidth;
		originalScreenheight = screenheight;
	}

	//--------------------------------------------------
	void buildlist()
	//--------------------------------------------------
	{
		// Fraction puzzles take their sums from fractionspec and set isfraction here, which every
		// later sizing and painting step checks.
		if (rgame.currsum.isfraction)
		{  isfraction = true;
		   sums = fractionspec.getsums(6,10);
		}
		else sums = rgame.currsum.shuffled(-1);
		wtot = (short)sums.length;
	}

	//--------------------------------------------------
	void striplist()
	//--------------------------------------------------  remove unanswered entries from list
	{ int i;
		
		// Removes entries whose text contains '?'. These are the pending entries added by anymore,
		// so found sums keep their place.
		for (i = 0; i < sumdisptot; ++i)     // strip out
			if (sumdisp[i].val.indexOf('?') >= 0)
			{ removeMover(sumdisp[i]);
		 	  if (i < sumdisptot-1)
				System.arraycopy(sumdisp,i+1,sumdisp,i,sumdisptot-i-1);
			  --sumdisptot;
			  // Re-checks slot i, which now holds the next entry after the shift.
			  --i;
			}

	}

	//--------------------------------------------------
	void addlist(String s)
	//--------------------------------------------------
	{ int j = 0, x = 0;
			
		// Row height is the tallest entry so far: fraction layout height, or the font height, in
		// virtual units.
		incy = Math.max(incy,(isfraction && !isratio ? 
							n.height(nspec,s) : metrics.getHeight())*16384/screenheight);
		j = dirn.y+dirn.h+incy*sumdisptot;
		// Grows the array two slots beyond the count.
		if (sumdisptot >= sumdisp.length)     // grow it
		{ slist sl[] = new slist[sumdisptot+2];
		  System.arraycopy(sumdisp,0,sl,0,sumdisptot); 
		  sumdisp = sl; }
		
		// Past the button the list wraps into a second column at BOUNDX1/2. If 10 rows fit, entry
		// 12 lands on row 2 of the second column.
		if (j+incy > listbottom)
		{ x = BOUNDX1/2;
		  j = dirn.y+dirn.h+(sumdisptot-(listbottom-dirn.y-dirn.h)/incy)*incy;		
		}
		addMover(sumdisp[sumdisptot] = new slist(s),x,j);
		++sumdisptot;

	}
	
	//--------------------------------------------------
	public void afterDraw(long t)
	//--------------------------------------------------
	{
		// When the pause after a wrong answer ends, the rejected selection is cleared.
		if (waituntil > 0 && gtime > waituntil)
		{ this.cancelMark(false);
		  waituntil = 0; }
		if (newshowit != showit)
		{ if (showit != null)
		  { removeMover(showit);
		    showit = null; }
		  if (newshowit != null)
		    addMover(newshowit,newshowit.x,newshowit.y);
		  showit = newshowit;
		  // Forces a full repaint, because a mover was added or removed.
		  gamePanel.copyall = true;
		}

	}

	//--------------------------------------------------
	void buildsquare()
	//--------------------------------------------------
	{
	short fails = 0, i, j;
	// The order in which sums are placed; it is the same on every attempt, and positions vary
	// inside fitword.
	short order[] = u.shuffle(u.select(wtot,wtot));

		acrosstot = 0;
		downtot = 0;
		diagtot = 0;
		// Grids start at 10x10, or 8x8 when numbers exceed 1000 and need wider cells.
		across = 10;                  // starting point
		down = 10;
		if (rgame.currsum.maxnum() > 1000)
		{  across = 8;
		   down = 8;
		}

		while (true)
		{
			// Every attempt rebuilds the grid from blank.
			sqtot = (short)(across*down);                  // all blank
			sq = new String[sqtot];
			dir = new short[sqtot];                // none marked yet
			for (i = 0; i < sqtot; ++i)
			{	sq[i] = null;
				dir[i] = 0;
			}
			for (i = 0; i < wtot; ++i)
			{ String ns[];
			
			   // A ratio contributes four strings: its v and d, then the v and d of an n built
			   // from them.
			   if (isratio)
				{ n n;
				  n = new n(sums[order[i]].n_numbers[0].v,
							sums[order[i]].n_numbers[0].d);
				  ns = new String[] { String.valueOf(sums[order[i]].n_numbers[0].v),
									  String.valueOf(sums[order[i]].n_numbers[0].d),
									  String.valueOf(n.v),
									  String.valueOf(n.d) };
				}
				else if (isfraction)
				{ ns = new String[sums[order[i]].n_numbers.length];
				  for (j = 0; j < sums[order[i]].n_numbers.length; ++j)
					ns[j] = u.strip(sums[order[i]].n_numbers[j].toString(),'\uff80');
				}
				else
				{ ns = new String[sums[order[i]].numbers.length];
				  for (j = 0; j < sums[order[i]].numbers.length; ++j)
					ns[j] = String.valueOf(sums[order[i]].numbers[j]);
				}
				// Any failed placement abandons the attempt. After 20 failures the grid gains a
				// row and a column and the count restarts.
				if (!fitword(ns))
				{ ++fails;
				  if (fails < 20)
					break;
				  else
				  { fails = 0;
					++across;
					++down;
					break;
				  }
				}
			}      // try again?
			// i reaches wtot only when every sum was placed.
			if (i == wtot)
				break;
		}
		// dir is zeroed again so the game starts with no marks.
		tempm = new short[sqtot];
		for (i = 0; i < sqtot; ++i)
			dir[i] = tempm[i] = 0;
	}
		
	//--------------------------------------------------
	void addletters()
	//--------------------------------------------------
	{ int i;
		
		// The background box goes in first, so the cells are drawn over it.
		addMover(new box(),BOUNDX1,
					BOUNDY1);
		letter = new squareletter[sqtot];
		// Pixel offsets are converted to virtual units for each cell's column and row.
		for (i = 0; i < sqtot; ++i)
			addMover(letter[i] = new squareletter((short)i),
						  BOUNDX1+BORDER+sqstepx*(i%across)*16384/screenwidth,
						  BOUNDY1+BORDER+sqstepy*(i/across)*16384/screenheight);
	}
	
	//-----------------------------------------------------
	boolean fitword(String s[])           // see if can fit in, and stuff in if can
	//-----------------------------------------------------
	{  short i, k, pos;
	   // Directions not ahead in count are tried first, in random order; the others follow, also
	   // shuffled. Each direction is tried at every cell, in one random cell order, and the first
	   // cell that fits wins.
	   short todo[] = new short[3];
	   short todo_tot = 0;
	   boolean try_across = false, try_down = false;
	   short nopattern[] = new short[across-2];
	   
	   short wh_now[] = u.shuffle(u.select(sqtot,sqtot));
	   if (horizontal && acrosstot <= downtot)
	   { todo[todo_tot++] = HORIZ;
	     try_across = true; }
	   if (vertical && downtot <= acrosstot)
	   { todo[todo_tot++] = VERT;
	     try_down = true; }
	   if (todo_tot > 1)
		   u.shuffle(todo,(short)0,todo_tot);
	   pos = todo_tot;
	   if (horizontal && !try_across)
		   todo[todo_tot++] = HORIZ;
	   if (vertical && !try_down)
		   todo[todo_tot++] = VERT;
	   u.shuffle(todo,pos,todo_tot);
	   
	   for (i = 0; i < todo_tot; ++i)
		  for (k = 0; k < sqtot; ++k)
		  { pos = wh_now[k];
			if (addword(s,todo[i],pos))
				return true;
		  }
	   return false;
	}

	//-----------------------------------------------------
	boolean addword(String s[], short where, short c)
	//-----------------------------------------------------
	{  short j, k=0, pos, l = (short)s.length;
	
	   // Rejects runs that overrun the row or touch a neighbouring run with the same flag. Example
	   // with across 10, c = 27 and l = 3: the start column is 7, and 3 > 10-7 is false, so the
	   // run fills columns 7 to 9.
	   if (where == HORIZ)
	   {  if (l > across-c%across || (c%across > 0 && (dir[c-1] & HORIZ) != 0) ||
			(c%across+l < across && (dir[c+l] & HORIZ) != 0))
				return false;
		  k = 1;
	   }
	   else if (where == VERT)
		{   if (l > down-c/across || (c/across > 0 && (dir[c-across] & VERT) != 0) ||
		 	  (c/across+l < down && (dir[c+l*across] & VERT) != 0))
				return false;
			// k is the step between cells of the run: 1 across, a whole row down.
			k = (short)across;
		}
	   // A cell that already holds a number blocks the run, so placed sums never share cells.
	   for (pos = c, j = 0; j < l; )
		 if (sq[pos] != null)
			return false;
		 else
		 { pos += k;
		   ++j;
		 }
	   for (pos = c, j = 0; j < l; )
	   { sq[pos] = s[j];
		 pos += k;
		 ++j;
	   }
	   return true;
	}
	
	//--------------------------------------------------
	void fillUpSquare()
	//--------------------------------------------------
	{ 	int i, j;

		// Collects every number of every sum into pool, so filler cells look like the real ones.
		for (i = 0; i < wtot; ++i)
			if (isratio)
			{ n n = new n(sums[i].n_numbers[0].v,sums[i].n_numbers[0].d);
			  pool = u.addString(pool,new String[] { String.valueOf(sums[i].n_numbers[0].v),
												String.valueOf(sums[i].n_numbers[0].d),
												String.valueOf(n.v),
												String.valueOf(n.d) });
			}
			else for (j = 0; j < (isfraction ? sums[i].n_numbers.length : sums[i].numbers.length); ++j )
		     	pool = u.addString(pool,isfraction ? u.strip(sums[i].n_numbers[j].toString(),'\uff80') :
		     		String.valueOf(sums[i].numbers[j]));
		// Each cell still blank gets a random pool member.
		for (i = 0; i < sqtot; ++i)
			if (sq[i] == null)
				sq[i] = pool[u.rand(pool.length)];
	}

	//--------------------------------------------------
	String getCurrString()
	//--------------------------------------------------
	{ int i;
	  // Joins the marked values in index order, three spaces apart, with commas for integers;
	  // error() shows this text.
	  String s = "";
		
		if (startMark < 0)
			return s;
		for (i = startMark; i < sqtot; ++i)
		 if (tempm[i] != 0)
			s += (s.length() == 0 ? "" : "   ")+(isfraction ? sq[i] :
				u.addcommas(sq[i]));

		return s;
	}	
		
	//--------------------------------------------------
	String[] getCurrVals()
	//--------------------------------------------------
	{ int i;
	  // Raw values of the marked cells in index order. Top to bottom for vertical runs, this
	  // matches the sum's order.
	  String s[] = new String[0];
		
		if (startMark < 0)
			return s;
		for (i = startMark; i < sqtot; ++i)
        if (tempm[i] != 0)
		   s = u.addString(s,sq[i]);
		
		return s;
	}	
		
	//--------------------------------------------------
	boolean anymore()
	//--------------------------------------------------  see if anything not there
	{ int c, j, k, cen;
	  // Lists one pending entry per pattern that still has a free matching run, and returns true
	  // if there is any. striplist runs first so pending entries are always rebuilt after the
	  // found ones.
	  String s[];
	  boolean moremore = false;

		striplist();
		nextop:
		for (c = 0; c < oplist.length; ++c)    
		{ k = oplist[c].length();
		  if (horizontal)
		  {     s = new String[k+1];
				for (cen = 0; cen < sqtot; ++cen)
					if (cen % across < across-k)
					{  for (j = 0; j <= k; ++j)
					   	  if (dir[cen+j] != 0)
					   	  { cen += j;
					   	    break; }
					  	  else s[j] = sq[cen+j];
					   if (j > k)
					   { if (sum.okfit(new String[] { oplist[c] },s, isfraction) >= 0)
						    if (inlist(s))
							{ moremore = true;
							  addlist(sum.makestring(oplist[c]));
							  // One entry per pattern is enough, so the vertical search for this
							  // pattern is skipped.
							  continue nextop; 
							}
					   }
				    }
		  }
		  if (vertical)
		  {     s = new String[k+1];
				for (cen = 0; cen < sqtot-k*across; ++cen)
					if (dir[cen] == 0)
					{ for (j = 0; j <= k*across;)
						  if (dir[cen+j] != 0)
							  break;
					  	  else { s[j/across] = sq[cen+j];
							 	 j += across; }
					   if (j > (k)*across)
					   { if (sum.okfit(new String[] { oplist[c] }, s, isfraction) >= 0)
					        if (inlist(s))
						    { moremore = true;
						      addlist(sum.makestring(oplist[c]));
						      // Leaves the vertical scan for this pattern after its first match.
						      break; 
							}
					   }
					}
		  }
		}
		return moremore;
	}
	
	//--------------------------------------------------
	boolean inlist(String ns[])
	//--------------------------------------------------
	{int i;

		// inlist makes quit and anymore count a run only when its values are a placed sum, not
		// just any run okfit accepts. Ratios match on their first two values only; other sums must
		// match in length and in every value.
		for (i = 0; i < sums.length; ++i)
		   if (isratio)
		   { if (Integer.parseInt(ns[0]) == sums[i].n_numbers[0].v &&
					Integer.parseInt(ns[1]) == sums[i].n_numbers[0].d)
				return true;
		   }
		   else if (ns.length == (isfraction ? sums[i].n_numbers.length : sums[i].numbers.length))
		   { int j;
			 for (j = 0; j < ns.length; ++j)
				if (isfraction ? !n.e(sums[i].n_numbers[j],new n(ns[j])) : sums[i].numbers[j] != Integer.parseInt(ns[j]))
					break;
			 if (j < ns.length)
				continue;
			 return true;
		   }
		return false;
	}

	//--------------------------------------------------
	boolean allfreeh(int c, int l)
	//--------------------------------------------------
	{ int i;
	
		// No bounds checks: callers make sure the run fits within the row (allfreeh) or the column
		// (allfreev).
		for (i = 0; i < l; ++i)
			if (dir[c+i] != 0)
				return false;
		return true;
	}

	//--------------------------------------------------
	boolean allfreev(int c, int l)
	//--------------------------------------------------
	{ int i;
	
		for (i = 0; i < l; ++i)
			if (dir[c+i*across] != 0)
				return false;
		return true;
	}

	//--------------------------------------------------
	void cancelMark(boolean marking)
	//--------------------------------------------------
	{ int c;

		// With marking false this only clears the selection. With true it first copies the flags
		// into dir and sets each cell's operator and alignment.
		if (startMark < 0)
			return;
		for (c = startMark; c < sqtot ; ++c)
		 if (tempm[c] != 0)
		 {  if (marking)
		    { dir[c] |= tempm[c];
		      if (c > startMark)
		   	    letter[c].op = curroplist.charAt(c-startMark-1);
		   	  // vert is true only when the committed flag is exactly a vertical start, middle or
		   	  // end.
		   	  letter[c].vert = (dir[c] == STARTV || dir[c] == MIDV ||
		   						dir[c] == ENDV);
		    }
			tempm[c] = 0;
			letter[c].ended = false;
		 }
		startMark = -1;
		if (showit != null)
		{ removeMover(showit);
		  showit = null;
		  newshowit = null; }
		gamePanel.copyall = true;
	}
	
	//--------------------------------------------------
	public void makeBackground2()
	//--------------------------------------------------
	{ background2 = new Color(128+u.rand(64),
									128+u.rand(64),
									128+u.rand(64));
	}
	
	//	-----------------------
		public void print() {
	//	-----------------------
		    PrinterJob job = PrinterJob.getPrinterJob();
		    job.setJobName("Printing sum search");
		    PageFormat pf = job.defaultPage();
		    pf.setOrientation(PageFormat.PORTRAIT);
		    job.setPrintable(this,pf);
		    // Prints only if the user confirms the dialog; any failure while printing is ignored.
		    if (job.printDialog())
		      try { job.print(); }
		      catch (Throwable e)
		      { }
		  }
	 
		 private int lastPage = (-1);
		//	-----------------------------
		   public int print(Graphics g,
				PageFormat pf, int ppage) throws PrinterException {
		//	-----------------------------

			 if (ppage > 0)
			           return(Printable.NO_SUCH_PAGE);
			 // Only page 0 exists. The first call for it returns PAGE_EXISTS without drawing, and
			 // a later call draws.
			 if (ppage != lastPage)
			 { lastPage = ppage;                      // first call for each page only reports it exists
				return Printable.PAGE_EXISTS; }

			 g.translate((int)pf.getImageableX(), (int)pf.getImageableY());
			 Dimension d;
			 if (shark_2.macOS)
			    d = new Dimension((int)(pf.getImageableWidth()*.99), 
					        (int)pf.getImageableHeight());
			 else d = new Dimension((int)pf.getImageableWidth(), 
					        (int)pf.getImageableHeight());
			 // w and h come from d, so bw and bh are always 0 and only shift the layout by
			 // nothing.
			 int  w = d.width;
			 int  h = d.height;
			 int bw = d.width-w;
			 int bh = d.height-h;
			 new Date();
			 String heading = rgame.topicName;
			 String hh = u.gettext("pagesums_","heading2");
			 // Heading text and the second heading share one font, fitted to the page width and a
			 // tenth of its height.
			 Font fp = sizeFont(new String[] { heading+"   ",hh+"   " }, w, h/10);
			 FontMetrics fmp = getFontMetrics(fp);
			 String op[] = new String[oplist.length];
			 int i;
			 for (short c = 0; c < op.length; ++c)
				 op[c] = sum.makestring(oplist[c]);
			 // The patterns go in the left fifth of the page; the grid fills the width from
			 // barstart to the right margin.
			 int pathw = w/5-w/60;
			 Font fpath = sizeFont(op,pathw-w/60,Math.min(h*3/4,h/30*wtot));
			 FontMetrics fmpath = getFontMetrics(fpath);
			 int barstart = pathw+w/60;
			 int boxsize = (w-barstart-w/60)/across;
			 int x = 0;
			 String op1 = u.numberwithcommas(rgame.currsum.maxnum());
			 Font fswfont = sizeFont(new String[] { "+"+op1 },boxsize,boxsize);
			 FontMetrics fmswfont = getFontMetrics(fswfont);
			 // leftpos right-aligns numbers in vertical runs within a box, as rtpos does on
			 // screen.
			 int leftpos = boxsize-(boxsize-fmswfont.stringWidth(op1))/2;
			 int ys = bh;
 			
			 g.setFont(fp);                               // heading
			 g.setColor(Color.black);
			 g.drawString(heading, bw+(w-fmp.stringWidth(heading))/2, bh+fmp.getHeight());
			 g.drawString(hh, bw+(w-fmp.stringWidth(hh))/2 , bh+fmp.getHeight()*4);
			        
			 ys += fmp.getHeight()*6;
			 x = w/30;
			 i = w/10;
			 int y1 = ys;
		     int x1 = bw+x;
		     int xpp = x1+i;
			 // Arrows show the allowed directions: right for across, down for vertical.
			 if (horizontal)
			 {
			 	g.drawLine(x1, ys, xpp, ys);
		 		g.fillPolygon(new int[] { xpp,xpp-x,xpp-x },
						  new int[] { ys,ys-x/3+1,ys+x/3 },3);
			 } 
			 if (vertical)
			 { x1 = bw+x;
		       ys += i;
			   g.drawLine(x1, y1 , x1 , ys);     // arrow
		 	   g.fillPolygon(new int[] { x1,x1-x/3+1,x1+x/3 },
						 new int[] { ys,ys-x,ys-x },3); }

			 ys += fmp.getHeight()*2;
			 g.setFont(fpath);                    // numbers
			 for (i = 0; i < op.length; ++i)
		   		g.drawString(op[i], bw, ys+(i+1)*fmpath.getHeight());
	
			    // square
			 g.setFont(fswfont);
		     if (isfraction)
		  	 {  n.sizefont(sq, nspecp, 5 * boxsize / 8 , boxsize * sq.length, fswfont, 8);
		  	 }
			 // Baselines sit at ys plus one box per row. ytop moves the box tops up so each number
			 // is centred, and ypos uses the same offset for the frame.
			 int ytop = ys-fmswfont.getMaxAscent()-(boxsize-fmswfont.getMaxDescent()-fmswfont.getMaxAscent())/2-boxsize/6;
			 for (int r = 0; r < sqtot; ++r)
			 { String s1 = (isfraction ? sq[r] : u.addcommas(sq[r]));
			   if (vertical)
				if (isfraction)
					n.paint(g,nspecp,s1,bw+barstart+(r%across)*boxsize,
				    						   ytop+(r/across)*boxsize+boxsize/6,boxsize,boxsize);
				else g.drawString(s1, bw+barstart+(r%across)*boxsize+
								leftpos-fmswfont.stringWidth(s1),ys+(r/across)*boxsize);
			   else
			    if (isfraction)
					n.paint(g,nspecp,s1,bw+barstart+(r%across)*boxsize,
				    						   ytop+(r/across)*boxsize+boxsize/6,boxsize,boxsize);
			    else g.drawString(s1, bw+barstart+(r%across)*boxsize+
								(boxsize-fmswfont.stringWidth(s1))/2,ys+(r/across)*boxsize);
			   
			 }
		       					 
			 i = w/60;
			 int xp = bw+barstart;
			 int xpos = bw+barstart+across*boxsize;
			 int ypos = ys-fmswfont.getMaxAscent()-(boxsize-fmswfont.getMaxDescent()-fmswfont.getMaxAscent())/2-boxsize/6;
			 int ypos1 = ypos+down*boxsize+boxsize/3;

			 g.setColor(new Color(196,196,196));
			 // Light interior grid lines, then a dark right and bottom bevel and a light left and
			 // top bevel. Black outlines are drawn last.
			 for (int c = 1; c < across; ++c)             // trace it out
			 { g.drawLine(xp+c*boxsize,ypos,xp+c*boxsize,ypos1);
			   g.drawLine(xp,ypos+c*boxsize+boxsize/6,
								xpos,ypos+c*boxsize+boxsize/6);
			 }
			 g.setColor(new Color(96,96,96));
			 g.fillPolygon(new int[] { xpos,xpos+i, xpos+i,xpos },
							   new int[] { ypos,ypos-i,ypos1+i,ypos1},4);
			 g.fillPolygon(new int[] { xp,xp-i,xpos+i, xpos+0 },
							   new int[] { ypos1, ypos1+i,ypos1+i,ypos1 }, 4);
			 g.setColor(new Color(196,196,196));
			 g.fillPolygon(new int[] { xp,xp-i,xp-i,xp },
							   new int[] { ypos,ypos-i,ypos1+i,ypos1},4);
			 g.fillPolygon(new int[] { xp,xp-i,xpos+i, xpos+0},
							   new int[] { ypos, ypos-i,ypos-i,ypos},4);
			 g.setColor(Color.black);
			 g.drawPolygon(new int[] { xpos,xpos+i, xpos+i,xpos },
							   new int[] { ypos,ypos-i,ypos1+i,ypos1},4);      // bevel effect
			 g.drawPolygon(new int[] { xp,xp-i,xpos+i, xpos+0 },
							   new int[] { ypos1,ypos1+i,ypos1+i,ypos1},4);
			 g.drawPolygon(new int[] { xp,xp-i,xp-i,xp },
							   new int[] { ypos,ypos-i,ypos1+i,ypos1},4);
			 g.drawPolygon(new int[] { xp,xp-i,xpos+i, xpos+0},
							   new int[] { ypos, ypos-i,ypos-i,ypos},4);

			 // The footer is placed four lines above the bottom edge.
			 heading = u.gettext("pagesums_","footer");
			 sizeFont(g,new String[] { heading }, w, h/50);
			 fmp = g.getFontMetrics();
			 g.drawString(heading, bw+w/2-fmp.stringWidth(heading)/2, bh+h-fmp.getHeight()*4);

			return Printable.PAGE_EXISTS;
		   }

	//--------------------------------------------------
	class directions extends mover
	//--------------------------------------------------
	{ int thick, arrowhead;
		
		public directions(int w, int h)
		{ super(false);
		  this.h = h;
		  this.w = w;
		}
		
		public void paint(Graphics g, int x, int y, int w, int h)
		{ Font f = g.getFont();
		  Color cg = g.getColor();
		  g.setFont(wordfont);
		  g.setColor(Color.black);
		  // a is the icon's square side, b half the bar thickness, d the arrowhead size (at least
		  // 2). With a = 120: b = 10 and d = 20, the bar is 70 wide and 21 thick, and the
		  // arrowhead spans x+80 to x+120.
		  int a = Math.min(w,h), b = a/12, d = Math.max(2,a/6),
			  y1 = y+d-b, x1 = x+d-b;
		  if (horizontal)
		  { g.fillRect(x1,y1,a-d*3+b,2*b+1);
		  	g.fillPolygon(new int[] { x+a-d*2,x+a,x+a-d*2 },
						  new int[] { y,y+d,y+d*2 },3);
		  }
		  if (vertical)
		  { g.fillRect(x1,y1,2*b+1,a-d*3+b);
		  	g.fillPolygon(new int[] { x,x+d,x+d*2 },
						  new int[] { y+a-d*2,y+a,y+a-d*2 },3);
		  }
		  g.setFont(f);
		  g.setColor(cg);
		}
	}

	//--------------------------------------------------
	class box extends mover
	//--------------------------------------------------
	{
		public box()
		{  super(false);
		   // Covers the whole board area set by setup1.
		   h = BOUNDY2-BOUNDY1;
		   w = BOUNDX2-BOUNDX1;
		}
		public void paint(Graphics g, int x, int y, int w, int h)
		{
			g.setFont(wordfont);
			g.setColor(background2);
			g.fillRect(x,y,w,h);
			u.buttonBorder(g,new Rectangle(x,y,w,h),background2,true);
		}
	}
	
	//--------------------------------------------------		
	class squareletter extends mover
	//--------------------------------------------------
	{
		/**
		 * pos indexes sq, dir, tempm and letter.
		 */
		public short pos;
		String val;
		char op;
		/**
		 * missed marks runs revealed by quit (painted red). vert makes the number right-aligned at
		 * rtpos, not centred.
		 */
		boolean missed, vert;
		
		public squareletter(short pos)
		{ super(false);
		
	 	  mouseSensitive = true;
		  this.pos = pos;
		  // Text is fixed when the cell is made; it later changes only if the object is rebuilt.
		  val = isfraction ? sq[pos] : u.addcommas(sq[pos]);
		  w = sqstepx*16384/screenwidth;
	 	  h = sqstepy*16384/screenheight;
		}

		/**
		 * Draws another cell at once with this Graphics, converting its virtual bounds to pixels.
		 * It skips itself because the caller is already painting it.
		 */
		void repaint(Graphics g, int i)
		{ if (letter[i] != this)
		  { letter[i].paint(g,letter[i].x*screenwidth/16384,
									 letter[i].y*screenheight/16384,
									 letter[i].w*screenwidth/16384,
									 letter[i].h*screenheight/16384);
			gamePanel.copyall = true;
		  }
		}
		
		/**
		 * Clears the selection like the outer cancelMark(false), but repaints each cleared cell at
		 * once.
		 */
		void cancelMark(Graphics g)
		{ int c;

			if (startMark < 0)
				return;
	  		for (c = startMark; c < sqtot ; ++c)
		 	  if (tempm[c] != 0)
			  { tempm[c] = 0;
			  	repaint(g,c); }
			startMark = -1;
			if (showit != null)
			{ removeMover(showit);
			  showit = newshowit = null; }
		    gamePanel.copyall = true;
		}
		
		public void paint(Graphics g, int x, int y, int w, int h)
		{  short i;
		   String s; int txpos, lnw, ty;
		   
			g.setFont(wordfont);
			g.setColor(background2);
			g.fillRect(x,y,w+1,h+1);
			boolean changed = false;
		// try to do funny highlighting using mouseover
			if (!completed && gtime > waituntil)
			{ if (mouseOver && fixedlen != -1 && !(horizontal && vertical))     // can highlight
			  { if (horizontal)
				{ i = (short)(pos-pos%across+Math.min(pos%across,across-fixedlen));
				  if (startMark != i && allfreeh(i,fixedlen))             // is free?
				  {   cancelMark(g);
					  startMark = i;
					  tempm[i] = HORIZ;
					  repaint(g,i);
					  for (int k = i+1; k < i+fixedlen-1; ++k)
					  { tempm[k] = MIDH;
						repaint(g,k); }
					  tempm[i+fixedlen-1] = ENDH;
				      repaint(g,i+fixedlen-1);
				      changed = true;
 					  newshowit = null;
 					}
				}
				else
				{ i = (short)((pos%across)+across*Math.min(pos/across,down-fixedlen));
				  if (startMark != i && allfreev(i,fixedlen))
				  {   cancelMark(g);
					  startMark = i;
					  tempm[i] = STARTV;
					  repaint(g,i);
					  for (int k = i+across; k < i+across*(fixedlen-1); k += across)
					  { tempm[k] = MIDV;
						repaint(g,k); }
					  tempm[i+(fixedlen-1)*across] = ENDV;
				      repaint(g,i+(fixedlen-1)*across);
				      changed = true;
 					  newshowit = null;
 					}
				}
			  }
			  else if (mouseOver && startMark >= 0)        // for drag
			  { i = pos;
			  	if (fixedlen != -1)
			  	  if (pos > startMark && (pos%across >= startMark%across))
			  	  {  if ((startMark/across <= down-fixedlen &&   
			  	  		allfreev(startMark,fixedlen)) &&
			  	  		(startMark%across > across-fixedlen ||
			  	  		 !allfreeh(startMark,fixedlen) ||
			  	  	     (pos/across-startMark/across > pos%across-startMark%across)))
			  	  	i = (short)(startMark+across*(fixedlen-1));
			  	  else
			  	  if (startMark%across <= across-fixedlen &&         // also allfree at least fixedlen away
			  	      allfreeh(startMark,fixedlen))
			  	    i = (short)(startMark+fixedlen-1);
			  	  else i = startMark;
			  	  }
			  	  else
			  	  i = startMark;
			  	  
			  	// Same row and to the right: everything from the start up to i becomes a
			  	// horizontal run, and later cells are cleared.
			  	if (horizontal && i%across > startMark%across && i/across == startMark/across)
			  	{  for (int k = startMark; k < sqtot; ++k)
			  	   { short t = (k == startMark ? HORIZ : (k < i ? MIDH :
			  	   							  (k == i ? ENDH : 0))); 
			  	     if (t != tempm[k])
			  	     { tempm[k] = t;
			  	   	   repaint(g,(short)k);
			  	   	   changed = true; }
			  	   }
			  	}
			    else if (vertical && i%across == startMark%across && i/across > startMark/across)
			  	{  for (int k = startMark; k < sqtot; ++k)
			  	   { short t = (k == startMark ? STARTV : (k < i &&
			  	   					  k%across == i%across ? MIDV :
			  	   							  (k == i ? ENDV : 0))); 
			  	     if (t != tempm[k])
			  	     { tempm[k] = t;
			  	   	   repaint(g,(short)k);
			  	   	   changed = true; }
			  	   }
			  	}
			  	else   // not a straight line - mark the start only
				{  for (int k = startMark; k < sqtot; ++k)
			  	   { short t = (short)(k == startMark ? STARTH | ENDH : 0); 
			  	     if (t != tempm[k])
			  	     { tempm[k] = t;
			  	   	   repaint(g,(short)k);
			  	   	   changed = true; 
			  	   	   newshowit = null; }
			  	   }
			  	}
			  }
			  else if (!mouseOver && fixedlen == -1 &&
	  		    (tempm[pos] & (ENDH|ENDV|ENDD)) != 0)        // get rid of temp marking
	  		  { for (int k = startMark; k <= pos; ++k)
			  	   if (tempm[k] != 0)
			  	   {  tempm[k] = (short)(k == startMark ? STARTH | ENDH : 0); 
			  	      repaint(g,(short)k);
			  	      changed = true; 
			  	      newshowit = null; }
	  		  }
			}
			// Confirmed fill first, then the white selection outline, then the text on top.
			if (dir[pos] != 0)
		  { g.setColor(missed ? Color.red : Color.yellow);
			drawboxing1(g,x,y,w,h,dir[pos]);		  
		  }

			if (tempm[pos] != 0)
			{ g.setColor(Color.white);
			  drawboxing(g,x,y,w,h,tempm[pos]); }
			g.setColor(Color.black);
			ty = y+h/2+metrics.getAscent()/2;
			if (isfraction && !isratio)
			{ lnw = n.width(nspec,val);
			  n.paint(g,nspec,val,x,y,h,h);
			  txpos = x+(w-lnw)/2;
			}
			else              // integers
			{ s = val;
			  if (vert)
				g.drawString(s,txpos = x+rtpos*screenwidth/16384-(lnw = metrics.stringWidth(s)),
								ty);
			  else g.drawString(s,txpos = x+(w-(lnw = metrics.stringWidth(s)))/2,
								ty);
			}
			// A vertical run's end '=' on integers is drawn as lines above and below the number,
			// like a sum bar. Other operators are drawn just left of the number, no further right
			// than the cell's left edge, or at the right edge when vert and u.rightop.
			if (op != 0)
			   if (dir[pos] == ENDV && op == '=')
			   { 	if (isfraction && !isratio)
					{ g.setFont(nspec.f);
					  g.drawChars(new char[] { op},0, 1,u.rightop ? x+w-nspec.m.charWidth(op) :
					  				   			Math.min(x,txpos-nspec.m.charWidth(op)),ty);		
				    }
				    else
				    { g.drawLine(txpos,ty-2-metrics.getAscent(),txpos+lnw,ty-2-metrics.getAscent());
					  g.drawLine(txpos,ty+2,txpos+lnw,ty+2);
			  		}
			   }
			   else {g.drawChars(new char[] { op },0,(short)1,vert && u.rightop ? x+w-metrics.charWidth(op) :
				 			  	Math.min(x,txpos-metrics.charWidth(op)),ty); }
			
		}
		
		public void mouseClicked(int x, int y)
		{ int i, k;
		  String vals[];
			
			// Ignored after completion and during the pause after a wrong answer.
			if (completed || gtime < waituntil)
				return;
			String s = getCurrString();
			if (startMark < 0)                    // nothing marked yet
			{ if (fixedlen < 0 ||
					(pos%across <= across-fixedlen &&
				    allfreeh(pos,fixedlen)) ||
				    (pos/across <= down-fixedlen &&
				    allfreev(pos,fixedlen)))
				{ startMark = pos;
				  tempm[pos] = STARTH|ENDH;
	 			  ended = false;
				}
			}
			else
			{ if (letter[startMark].mouseOver && (fixedlen == -1 || horizontal && vertical))         // don't start
			  { cancelMark(false);
			    return;
			  }
			  for (i = 0; i < wtot; ++i)	
				if ((k = sum.okfit(oplist,vals = getCurrVals(),isfraction)) >= 0)
				{ curroplist = oplist[k];
				  gamescore(1);
				  // Commits before striplist and addlist, so anymore then sees these cells as
				  // taken and re-lists the pending sums after the new entry.
				  cancelMark(true);
				  striplist(); 
				  addlist(sum.makestring(oplist[k],vals));	
				  if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(0))
					   return;			  				  	
				  // Nothing left to find: the game is scored and the quit button becomes an exit
				  // button.
				  if (!anymore())       // completed
				  { score(gametot1);
					removeMover(quit);
					exitbutton(0,listbottom);
				    cancelMark(false);
				  }
				  else if (delayedflip && !completed)
			  		flip();
				  return;
				}
				error(s);             // wrong
				gamescore(-1);
				noise.groan();
				// Locks input until gtime passes the current time plus 1500; afterDraw then clears
				// the selection.
				waituntil = gtime+1500;
			}
		}
	
		public void mouseUp(int x, int y)
		{
			// A release submits only when the marked text is longer than one character, so
			// pressing and releasing on a one-digit cell only starts the selection.
			if (startMark < 0 || getCurrString().length() <= 1)
				return;
			mouseClicked(x,y);
		}
		
		void cancelMark(boolean marking)
		{ short c, i = 0;

			if (startMark < 0)
				return;
	  		for (c = startMark; c < sqtot ; ++c)
		 	  if (tempm[c] != 0)
		 	  {  if (marking)
		 	  	 { dir[c] |= tempm[c];
		 	  	   if (c > startMark)
		 	  	   	letter[c].op = curroplist.charAt(i++);
		 	  	   letter[c].vert = (dir[c] == STARTV || dir[c] == MIDV ||
		 	  						dir[c] == ENDV);
		 	    }
			 	tempm[c] = 0;
			 	letter[c].ended = false;
		 	  }
			startMark = -1;
			if (showit != null)
			{ removeMover(showit);
			  showit = newshowit = null; }
		    gamePanel.copyall = true;
		}

		void drawboxing(Graphics g,int x, int y, int w, int h, short t)
		{
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
						  					 RenderingHints.VALUE_ANTIALIAS_ON);
			// Outlines: a lone start (STARTH|ENDH) is a full oval. Starts, middles and ends draw
			// half-arcs and side lines that join across cells into one capsule shape; the diagonal
			// flags have outlines only here.
			if ((t & HORIZ) != 0 && (t & ENDH) != 0)
			  g.drawOval(x+1,y+1,w-1,h-1);
			else 
			{
			  if ((t & HORIZ) != 0)
			  { g.drawArc(x+1,y+1,w-2,h-2,90,180); 
				g.drawLine(x+w/2,y+1,x+w,y+1);
				g.drawLine(x+w/2,y+h-1,x+w,y+h-1); }
			  if ((t & ENDH) != 0)
			  { g.drawArc(x,y+1,w-1,h-2,90,-180); 
				g.drawLine(x,y+1,x+w/2,y+1);
				g.drawLine(x,y+h-1,x+w/2,y+h-1); }
			  if ((t & MIDH) != 0)
			  { g.drawLine(x,y+1,x+w,y+1);
				g.drawLine(x,y+h-1,x+w,y+h-1); }
			  if ((t & STARTV) != 0)
			  { g.drawArc(x+1,y+1,w-2,h-2,0,180); 
				g.drawLine(x+1,y+h/2,x+1,y+h);
				g.drawLine(x+w-1,y+h/2,x+w-1,y+h); }
			  if ((t & ENDV) != 0)
			  { g.drawArc(x+1,y,w-2,h-1,0,-180); 
				g.drawLine(x+1,y,x+1,y+h/2);
				g.drawLine(x+w-1,y,x+w-1,y+h/2); }
			  if ((t & MIDV) != 0)
			  { g.drawLine(x+1,y,x+1,y+h);
				g.drawLine(x+w-1,y,x+w-1,y+h); }
			  if ((t & STARTD) != 0)
			  { g.drawArc(x+1,y+1,w-2,h-2,0,270);
				g.drawLine(x+w-1,y+h/2,x+w-1,y+h-1);
				g.drawLine(x+w/2,y+h-1,x+w-1,y+h-1); }
			  if ((t & ENDD) != 0)
			  { g.drawArc(x+1,y+1,w-2,h-2,90,-270);
				g.drawLine(x+1,y+1,x+w/2,y+1);
				g.drawLine(x+1,y+1,x+1,y+h/2); }
			  if ((t & MIDD) != 0)
			  { g.drawArc(x+1,y+1,w-2,h-2,0,90);
				g.drawArc(x+1,y+1,w-2,h-2,180,90);
				g.drawLine(x+1,y+1,x+w/2,y+1);
				g.drawLine(x+1,y+1,x+1,y+h/2);
				g.drawLine(x+w-1,y+h/2,x+w-1,y+h-1);
				g.drawLine(x+w/2,y+h-1,x+w-1,y+h-1);
			  }
			}
			
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
					RenderingHints.VALUE_ANTIALIAS_OFF);
		}

		void drawboxing1(Graphics g,int x, int y, int w, int h, short t)
		{
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
						  					 RenderingHints.VALUE_ANTIALIAS_ON);
			// Filled form of drawboxing for confirmed runs, covering horizontal and vertical flags
			// only.
			if ((t & HORIZ) != 0 && (t & ENDH) != 0)
			  g.fillOval(x+1,y+1,w-1,h-1);
			else 
			{
			  if ((t & HORIZ) != 0)
			  { g.fillOval(x+1,y+1,w-2,h-2);
				g.fillRect(x+w/2,y+1,w/2+2,h-1); }
			  if ((t & ENDH) != 0)
			  { g.fillOval(x+1,y+1,w-2,h-2);
				g.fillRect(x,y+1,w/2,h-1); }
			  if ((t & MIDH) != 0)
			  { g.fillRect(x,y+1,w+1,h-1); }
			  if ((t & STARTV) != 0)
			  { g.fillOval(x+1,y+1,w-2,h-2);
				g.fillRect(x+1,y+h/2,w-1,h/2+2); }
			  if ((t & ENDV) != 0)
			  { g.fillOval(x+1,y,w-2,h-1);
				g.fillRect(x+1,y,w-1,h/2); 
				}
			  if ((t & MIDV) != 0)
			  { g.fillRect(x+1,y,w-1,h+1); }
			}
			
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
					RenderingHints.VALUE_ANTIALIAS_OFF);
		}
	
	}
	
	//--------------------------------------------------
	class slist extends mover
	//--------------------------------------------------
	{	public String val;
	
		public slist(String s)
		{ super(false);
		  val = s;
		  // Size comes from the text, in virtual units, using fraction layout where it applies.
		  h = (isfraction && !isratio ? n.height(nspec,val) : metrics.getHeight())*16384/screenheight;
		  w = (isfraction && !isratio ? n.width(nspec,val) : metrics.stringWidth(val))*16384/screenwidth;
		}
		
		public void paint(Graphics g, int x, int y, int w, int h)
		{
			g.setColor(Color.black);
			if (isfraction && !isratio)
				n.paint(g,nspec,val,x,y,w,h);
			else
			{ g.setFont(wordfont);
			  g.drawString(val,x,y+metrics.getAscent());
			}

		}
	
	}

	//--------------------------------------------------	
	class sbutton extends mover
	//--------------------------------------------------
	{
		String message = new String(rgame.getParm("quit"));
		Font f; FontMetrics m;
		
		public sbutton()
		{ super(false);
		  // Size is 1/6 of the width and 1/8 of the height, sitting on the bottom edge a quarter
		  // of the way across the left strip.
		  keepMoving = true;
		  w = 16384/6;
		  h = 16384/8;
		  addMover(this,BOUNDX1/4,16384-h);
		}
		
		public void paint(Graphics g, int x, int y, int w, int h)
		{ int aw, ah;
		
			// Removes itself once the game is completed.
			if (completed)
			{ kill = true;
			  return; }
			Rectangle r = new Rectangle(x,y,w,h);
			// The font is sized once on the first paint and reused.
			if (f == null)
			{ f = sharkGame.sizeFont(null, g, message, w*3/4, h*3/4);
			  m = getFontMetrics(f); }
			g.setFont(f);
			// White text when the background is too close to black.
			g.setColor(u.tooclose(background,Color.black) ? Color.white :
										 					 Color.black);
			g.drawString(message,x+w/2-(aw = m.stringWidth(message))/2,
								 y+Math.max(0,h/2-(ah = m.getHeight())/2+m.getMaxAscent()));

			u.buttonBorder(g,r,Color.red,!mouseDown);
		}

		public void mouseClicked(int x, int y)
		{
			// Reveals every remaining sum, cancels the reward if the score is below 5, then scores
			// and swaps in the exit button.
			quit();
			if (gametot1 < 5)
				cancelreward = true;
			score(gametot1);
			exitbutton(0,listbottom);
			removeMover(this);
			cancelMark(false/*marking*/);
		}
	}
	
	//--------------------------------------------------	
	class showcurr extends mover
	//--------------------------------------------------
	{	String showword;
	
		showcurr(String s)
		{ super(false);
		  showword = s;
		  // Width allows two extra spaces of padding; height adds 4 pixels for plain text.
		  if (!isfraction || isratio)
		  { w = metrics.stringWidth(showword+"  ")*16384/screenwidth;
		  	h = (metrics.getHeight()+4)*16384/screenheight; }
		  else { h = n.height(nspec,showword)*16384/screenheight;
				 w = n.width(nspec,showword+"  ")*16384/screenwidth; }
		}
		
		public void paint(Graphics g, int x, int y, int w, int h)
		{
			Rectangle r = new Rectangle(x,y,w,h);
			g.setFont(wordfont);
			g.setColor(Color.red);
			g.fillRect(x,y,w,h);
			g.setColor(Color.white);
			// White text on red, centred; fractions use the nspec layout.
			if (isfraction)
				n.paint(g,nspec,showword,x,y,w,h);
			else g.drawString(showword,x+(w-metrics.stringWidth(showword))/2,
										y+h/2+metrics.getAscent()/2-metrics.getDescent()/2);
		}
		
	}
}
