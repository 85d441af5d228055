/*
 * Builds a dialog that lays out, edits and prints a worksheet of generated sums on a logical page
 * 16384 units square, scaled to pixels on screen and on paper. A serializable format splits the
 * page into rows by horizontal lines and rows into areas by vertical lines, with one sumclass per
 * area in row-by-row order. setupsums turns the format into psum movers on sumpage; each psum
 * builds its text in setup, sizes fonts into the shared colclass caches c1 (screen) or c2
 * (printer), and draws in paint. In change mode, dragged lines are applied by releasepickup, and
 * every edit first calls saveforundo to snapshot the format.
 */
package shark;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class pageofsums extends JDialog implements Printable
{
	/**
	 * Page outline shown outside change mode and also drawn on printed pages. It draws dark gray
	 * lines at the footer edge maxy, below the heading psum, at every row line, and along each
	 * row's vertical lines, which run from that row's top down to the next row line or to maxy for
	 * the last row. Unlike grid, it adds ox and oy to every coordinate, so print can draw it
	 * inside the printer's imageable area.
	 */
	class grid2 extends mover
	{
		grid2()
		{
			// Covers the whole logical page, so the scaled w1 and h1 passed to paint are the full
			// page size in pixels.
			h = 16384; // set size
			w = 16384;
		}

		public void paint(Graphics g, int ox, int oy, int w1, int h1)
		{
			int yy, ylast;
			int x;
			g.setColor(Color.darkGray); // use darkgray for surrounding lines
			// Logical y is scaled as y * h1 / 16384; for example maxy 16057 on a page 1000 pixels
			// high lands at pixel 980.
			g.drawLine(ox, oy + maxy * h1 / 16384, ox + w1, oy + maxy * h1 / 16384);
			// psums[0] is the heading, and its height of 455 marks where the heading ends, so
			// setupsums must have built psums before this paints.
			g.drawLine(ox, oy + psums[0].h * h1 / 16384, ox + w1, oy + psums[0].h * h1 / 16384);
			for (int area=0; area<format.hlines.length; area++)
			{
			  yy = oy + h1 * format.hlines[area] / 16384;
			  // A row ends at the next row line, or at maxy for the last row, so vertical lines
			  // never cross into the footer.
			  if (area < format.hlines.length - 1) ylast = oy + h1 * format.hlines[area + 1] / 16384;
			  else ylast = oy + maxy * h1 / 16384;
			  g.drawLine(ox, yy, ox + w1, yy);
			  // A null entry in vlines means the row has no vertical lines and is a single area.
			  if (format.vlines[area] != null) for (int area2 = 0; area2<format.vlines[area].length; area2++) // draw vlines and areas
              {
			    x = ox + w1 * format.vlines[area][area2] / 16384;
			    g.drawLine(x, yy, x, ylast);
			  }
			}
		}

	}

	/**
	 * Editing grid, drawn only in change mode. It keeps the mouse cursor in step with what a press
	 * would grab, draws all lines in orange, draws the line being dragged dashed, and outlines the
	 * current area in blue. The constructor registers the mover with sumpage itself, so setupsums
	 * only has to create it.
	 */
	class grid extends mover
	{
		grid()
		{
			h = 16384; // set size
			w = 16384;
			sumpage.addMover(this, 0, 0);
		}

		public void paint(Graphics g, int ox, int oy, int w1, int h1)
		{
        	// Paints nothing outside change mode; there grid2p draws the outline instead.
        	if (!changing) return;
			int cw = 819 * w1 / 16384;
			int ch = 409 * h1 / 16384;
			int yy, ylast;
			int x;
            // The cursor is only updated while no line is being dragged, so the resize cursor set
            // by mousePressed stays until the mouse is released.
            if (pickup == null)
            {
              boolean gotone = false;
              // Mouse positions are in the same logical units as the lines. The left strip
              // narrower than closex (819, 5% of 16384) and the band above miny are where new
              // vertical and horizontal lines start, matching the order of tests in mousePressed.
              if (sumpage.mousex < closex || sumpage.mousey < miny) gotone = true;
              else
              {
                // Starts at 1 because the first row line cannot be grabbed; closey is 409, about
                // 2.5% of the page height.
                for (int area=1; area<format.hlines.length; area++)
                {
                  if (Math.abs(sumpage.mousey - ((format.hlines[area]) )) < closey)
				  {
				  	gotone = true;
				  }
				}
				// Finds the row under the mouse (the first row whose next line is below it, or the
				// last row) and checks its left strip and its vertical lines; the label lets a hit
				// leave both loops at once.
				if (!gotone) f: for (int area=0; area<format.hlines.length; area++)
				{
			      if (area == format.hlines.length-1 || sumpage.mousey < ((format.hlines[area+1]) ))
			      {
			        if (sumpage.mousex < closex) {gotone = true; break f;}
				    if (format.vlines[area] != null)
				    	for (int area2 = 0; area2<format.vlines[area].length; area2++)
	                	{
				          if (Math.abs(sumpage.mousex - (format.vlines[area][area2]) ) < closex)
						  {
						    gotone = true; // if mouse near a vertical line, show hand cursor
                            break f;
				          }
				    }
                  }
                }
              }
              // Calls setCursor only when the state flips, not on every paint; handcursor
              // remembers the last state.
              if (handcursor != gotone) // update cursor if necessary
              {
              	if (gotone) sumpage.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
              	else sumpage.setCursor(null);
              	handcursor = gotone;
              }
            }
            g.setColor(Color.orange);
			// Unlike grid2 these lines ignore ox and oy, since the editing grid is only drawn on
			// screen at the panel origin and is never printed.
			g.drawLine(0, maxy * h1 / 16384, 0 + w1, maxy * h1 / 16384);
			if (psums != null && psums[0] != null) g.drawLine(ox, oy + psums[0].h * h1 / 16384, w1, oy + psums[0].h * h1 / 16384);
			for (int area=0; area<format.hlines.length; area++)
			{
			  yy = h1 * format.hlines[area] / 16384;
			  if (area < format.hlines.length - 1) ylast = h1 * format.hlines[area + 1] / 16384;
			  else ylast = h1;
			  if (area > 0 && pickup != null && pickup.horz && pickup.val == area)
		      {
		        for (int x1 = 0; x1 < w1 - 4; x1 = x1 + 8) g.drawLine(x1, yy, x1 + 4, yy);
		      }
		      else g.drawLine(0, yy, w1, yy);

			  if (format.vlines[area] != null) for (int area2 = 0; area2<format.vlines[area].length; area2++) // draw vlines and areas
              {
			    x = w1 * format.vlines[area][area2] / 16384;
			    // A new vertical line has valv -1, so it never matches an existing line here and
			    // all existing lines stay solid.
			    if  (pickup != null && !pickup.horz && pickup.val == area && pickup.valv == area2)
				{
				  for (int y1 = yy; y1 < ylast - 4; y1 = y1 + 8) g.drawLine(x, y1, x, y1 + 4);
				}
				else g.drawLine(x, yy, x, ylast);
			  }
			}
			// getarearect works in logical units, so the rectangle is scaled here and inset by 2
			// pixels on each side to sit inside the area's lines.
			Rectangle r = getarearect(currarea); // draw blue rectangle round current area
			g.setColor(Color.blue);
			g.drawRect(r.x * w1 / 16384 + 2, r.y * h1 / 16384 + 2, r.width * w1 / 16384 - 4, r.height * h1 / 16384 - 4);
		}
	}

	/**
	 * Mover for a line being dragged in change mode; mousePressed creates it and releasepickup
	 * applies its final position to the format and removes it. val is the row, and for a vertical
	 * line valv is its index within that row, or -1 for a new line.
	 */
	class pickup extends mover
	{
		int val; // area row of the line picked up
		int valv; // index of the vertical line within the row
		boolean horz = true; // true if horizontal, false if vertical

		/**
		 * Horizontal pickup: a bar 2 units high across the full width, registered at the top of
		 * the page and moved every frame by changeImage because keepMoving is set. val 0 means a
		 * new line dragged down from the heading band.
		 */
		pickup(int y1) // horizontal line picked up
		{
			val = y1;
			h = 2;
			w = 16384;
			sumpage.addMover(this, 0, 0);
	    	keepMoving = true;
		}
		/**
		 * Vertical pickup: as tall as row val (to the next row line, or to the page bottom for the
		 * last row) and placed at the row's top, so it only needs to move sideways.
		 */
		pickup(int y1, int x1) // vertical line picked up
		{
			horz = false;
			val = y1;
			valv = x1;
			if (val < format.hlines.length - 1) h = format.hlines[val + 1] - format.hlines[val];
			else h = 16384 - format.hlines[val];
			w = 2;
			sumpage.addMover(this, 0, format.hlines[val]);
		}


		/**
		 * Follows the mouse and clamps to the neighbouring lines so a dragged line cannot pass
		 * them. For example, with hlines {1638, 5000, 9000} and val 1, a mouse at y 12000 gives
		 * min(9000, 12000) = 9000; the last row line is clamped to maxy instead.
		 */
		public void changeImage(long elapsedtime)
		{
			if (horz)
			{
				y = toy = sumpage.mousey;
				// A new horizontal line (val 0) is not clamped; releasepickup rejects drops too
				// near the margins or existing lines.
				if (val == 0) return;
				y = toy = Math.max(format.hlines[val-1], y);
				if (val < format.hlines.length - 1)
				{
					y = toy = Math.min(format.hlines[val + 1], y);
				}
				else y = toy = Math.min(maxy, y);
			}
			else
			{
				x = tox = sumpage.mousex;
				// The first line in a row (valv 0) and a new line (valv -1) have no left neighbour
				// to clamp against.
				if (valv > 0) x = tox = Math.max(format.vlines[val][valv-1], x);
				// The valv >= 0 test keeps a new line unclamped on the right, and the last line in
				// a row has no right neighbour.
				if (valv >= 0 &&  format.vlines[val] !=null && valv < format.vlines[val].length - 1) x = tox = Math.min(format.vlines[val][valv+1], x);
			}
		}

		public void paint(Graphics g, int ox, int oy, int w1, int h1)
		{
			g.setColor(Color.red);
			// A horizontal bar is drawn across the full width from x 0 at its scaled y; a vertical
			// one runs the height of its row.
			if (horz) g.drawLine(0, oy, w1, oy);
			else g.drawLine(ox, oy, ox, oy + h1);
		}

	}


	/**
	 * One item on the page. pos -2, -3 and -4 give the heading, subheading and footer, pos -1 an
	 * answer list, and pos 0 and up an area of format.sums whose sumclass object is shared. number
	 * -1 marks text, -2 an image, 0 a table or answer list, and 1 up the label printed beside a
	 * sum. setup builds s (or stab for a table), the setfont methods size fonts into c1 or c2, and
	 * paint draws.
	 */
	class psum extends mover
	{
		onesum sum;
		/**
		 * Widest sum in the area in characters, set by setupsums to the same value for every sum
		 * in an area so their boxes line up.
		 */
		int boxwidth;
		/**
		 * Table cells: row 0 and column 0 hold the operands, stab[0][0] the operator, and the rest
		 * the results.
		 */
		String[][] stab;
		int number;
		format.sumclass sc;
		String[] s;
		String stext;
		/**
		 * Widest table cell plus one, at least 2; setfont sizes the table font from it.
		 */
		int tabmax;
		int pos;
		boolean longmult, longdiv, div, mult;
		boolean printing;
		/**
		 * Characters by which the division answer's missingval is longer than the answer text in
		 * sum.sa; padded onto the dividend row and taken off the answer box.
		 */
		int divextra;
		/**
		 * For an answer list: the psums index of the area's first sum and of the list itself, so
		 * the listed sums are fromsum to tosum - 1.
		 */
		int fromsum, tosum;
		/**
		 * Offsets from fromsum giving the order in which answers are listed; shuffled when
		 * format.answers is 2.
		 */
		int[] answero;
		/**
		 * Digit runs taken out of a units answer by setup and shown in the first and second answer
		 * boxes.
		 */
		String answer1, answer2;
        /**
         * Chooses the sumclass, builds the text with setup, then places the mover at (xx1, yy1)
         * with size part_x by part_y, all in logical units; x and tox, y and toy get the same
         * values.
         */
        psum(int pos, onesum sum, int xx1, int yy1, int part_x, int part_y, int number)
        {
			this.pos = pos;
			this.sum = sum;
			this.number = number;
			// The answer list gets its own sumclass of type 5 rather than one from format, so it
			// carries the default sumclass values.
			if (this.pos == -1)
			{
				sc = new format.sumclass();
				sc.sumtype = 5;
			}
			else if (this.pos == -2)
			{
				sc = new format.sumclass();
				sc.sumtype = 4;
				this.number = -1;
				s = sc.text = new String[] {u.edit(u.gettext("pagesums_", "heading1"),
					String.valueOf(sheet), sharkStartFrame.currPlayTopic.name)};
			}
			else if (this.pos == -3)
			{
				sc = new format.sumclass();
				sc.sumtype = 4;
				this.number = -1;
				s = sc.text = new String[] {u.gettext("pagesums_", "heading2")};
			}
			else if (this.pos == -4)
			{
				sc = new format.sumclass();
				sc.sumtype = 4;
				this.number = -1;
				s = sc.text = new String[] {u.gettext("pagesums_", "footer")};
			}
			else
			{
				// Shares the area's sumclass object, so colour and border changes made through
				// format.sums show on the next paint without rebuilding the psums.
				sc = format.sums[this.pos];
			}
			// setup reads only sc, sum and the page-wide settings, so it can run before w and h
			// are set.
			setup();
			w = part_x;
			h = part_y;
			tox = xx1;
			x = tox;
			toy = yy1;
			y = toy;
        }

        /**
         * Builds the lines to draw for this item from its sum and its sumclass type, putting
         * placeholders where the missing value goes: question marks for whole numbers and '4'
         * characters for fractions, which the sentence layout in paint scans for.
         */
        void setup()
        {
        	// Text items, and the heading items whose s is their own sc.text, take their lines
        	// straight from the sumclass.
        	if (number == -1)
        	{
        	  s = sc.text; // get from format if text
        	  return;
        	}
        	else if (number == -2) return;
			// Caps the page-wide misslen field, so the cap holds for every later psum as well;
			// replace is the first misslen characters of STAR and is often used twice in a row.
			misslen = Math.min(misslen, (u.numberlen(Integer.MAX_VALUE) - 1) / 2); // avoid nasty big values
			final String STAR = (!isfraction ? "???????????????????????????" : "444444444444444444444444444444444");
      		String replace = STAR.substring(0, misslen);
			final String spaces = "                                                           ";
        	switch (sc.sumtype)
        	{
        		case 0: // horizontal
        			{
        				// The loop treats even indexes as operands. Each shown operand is
        				// right-aligned with spaces to maxnum0, maxnum1 or maxleft so sums in a
        				// column line up; for example with maxnum0 of 2, '7 + 12 = ?' becomes ' 7
        				// + 12 = ?'.
        				String[] ss = u.splitString(sum.displaymissing(), ' ');
        				if (!isfraction) for (int i=0; i<ss.length; i=i+2)
        				{
        					int leni;
        					if (i == 0) leni = maxnum0;
        					else if (i == 2) leni = maxnum1;
        					else leni = maxleft;
        					// The missing operand starts with '?' and keeps its own length.
        					if (ss[i].charAt(0) != '?' && ss[i].length() < leni)
        	    				ss[i] = spaces.substring(0, leni - ss[i].length()) + ss[i];
        				}
        				s = new String[] {u.combineString(ss, " ")};
	        			// A units answer such as '3 m 25 cm' is rewritten so each run of digits or
	        			// u.decimals characters becomes one '?': the first run goes to answer1, a
	        			// second to answer2, and with a second run twounits keeps the masked text,
	        			// here '? m ? cm'. The sum text is then cut after '= ' and the masked
	        			// answer appended; break skips the placeholder widening below.
	        			if (isunits && !iscurrency)
	        			{
	        				String we = sum.n_numbers[sum.n_numbers.length - 1].display();
        				  answer1 = null;
	        			  String numbers = "0123456789" + u.decimals;
	        			  for (int i=0; i<we.length(); i++)
	        			  {
	        				if (numbers.indexOf(we.charAt(i)) >= 0)
	        				{
	        				  answer2 = we.substring(i, i + 1);
	        				  we = we.substring(0, i) + "?" + we.substring(i + 1);
	        				  // Steps past the new '?' and deletes the rest of the run, keeping i
	        				  // on the next character; the i-- and i++ cancel out.
	        				  i++;
	        				  while (i < we.length() && numbers.indexOf(we.charAt(i)) >= 0)
	        				  {
	        				  	answer2 = answer2 + we.substring(i, i + 1);
	        				  	we = we.substring(0, i) + we.substring(i + 1);
	        				  	i--;
	        				  	i++;
	        				  }
	        				  if (answer1 == null)
	        				  {
		        				answer1 = answer2;
		        			    answer2 = null;
		        			  }
	        				  else twounits = we;
	        				}
	        			  }
	        			  // Relies on a single space after '='; the + 2 keeps the '= '.
	        			  s[0] = s[0].substring(0, s[0].indexOf('=') + 2) + we;
	        			  break;
	        			}
        				int loc;
        				// Each '?' becomes the placeholder twice over, giving a box twice the
        				// missing value's width; with misslen 2, '12 + ? = 20' becomes '12 + ????
        				// = 20'. The second search starts after the inserted text, so it finds a
        				// second '?' if the sum has one.
        				if ((loc = s[0].indexOf('?')) >= 0)
        				{
        					s[0] = s[0].substring(0, loc) + replace + replace + s[0].substring(loc + 1);
        					if ((loc = s[0].indexOf('?', loc + replace.length() * 2)) >= 0)
        						s[0] = s[0].substring(0, loc) + replace + replace + s[0].substring(loc + 1);
        				}
        			}
        			break;
        		case 1: // vertical
        		{
        			int xx = 0;
        			// Long multiplication: three whole numbers, a multiplication, the answer
        			// missing (missing / 2 is 2, the third number) and a multiplier above 12. For
        			// decimals, a digittot above 1 for the multiplier also qualifies, and xx is
        			// kept for the extra rows added below.
        			longmult = !isfraction && (sum.numbers.length == 3
        							&& sum.gotmult && sum.missing == 4 && sum.numbers[1] > 12);
        			if (isdecimal && sum.n_numbers.length == 3 && sum.gotmult && sum.missing == 4)
        			{
        				xx = sum.n_numbers[1].digittot();
        				if (xx > 1) longmult = true;
        			}
        			// Long division uses the same test with division; div is any division with the
        			// answer missing and selects the bracket layout in paint.
        			longdiv = !isfraction && (sum.gotdiv && sum.missing == 4 && sum.numbers[1] > 12);
        			div = sum.gotdiv && sum.missing == 4;
        			mult = sum.gotmult;
        			if (div)
        			{
        				// Division rows: the first holds placeholders as long as the answer, the
        				// second the divisor, a space and the dividend, taken from sa[2] and sa[0]
        				// for whole numbers.
        				s = new String[2];
	    				if (isdecimal)
	    				{
		    				s[0] = "???????????????????????".substring(0, sum.n_numbers[2].display().length());
		    				s[1] = sum.n_numbers[1].display() + ' ' + sum.n_numbers[0].display();
	    				}
	    				else
	    				{
	    					s[0] = "???????????????????????".substring(0, sum.missingval().length());
		    				s[1] = sum.sa[2] + ' ' + sum.sa[0];
	    				}
	    				// When missingval is longer than sa[4], the difference is padded onto the
	    				// dividend row, and paint shortens the answer box by divextra cells to
	    				// match.
	    				divextra = sum.missingval().length() - sum.sa[4].length();
	    				if (divextra > 0) s[1] += spaces.substring(0, divextra);
        			}
        			else
        			{
        				// Other vertical sums get one row per number: the first plain, the middle
        				// rows with their operator in front (or after, when u.rightop is set) and
        				// spaces to line the digits up, and the last the answer. The row whose
        				// index is missing / 2 shows the placeholder instead.
        				s = new String[isfraction ? sum.n_numbers.length : sum.numbers.length];
        				if (isfraction || sum.missing != 0) s[0] = (isfraction ? sum.n_numbers[0].toString() : String.valueOf(sum.numbers[0])) + (u.rightop ? " " : "");
        				else s[0] = replace + (u.rightop ? " " : "");
        				for (int i=1; i<s.length - 1; i++)
        				{
        					// The missing number's row: with rightop the operator follows the
        					// placeholder, unless it is '=', which goes in front padded like a
        					// shown number.
        					if (!isfraction && sum.missing / 2 == i)
        					{
        						if (u.rightop)
        						{
    						      if (sum.ops.charAt(i - 1) != '=')  s[i] = replace + sum.ops.charAt(i - 1);
    						      else s[i] = sum.ops.charAt(i - 1) + spaces.substring(0, Math.max(0, u.numberlen(u.max(sum.numbers) - 1) - misslen)) + replace + ' ';
        						}
        						else s[i] = sum.ops.charAt(i - 1) + spaces.substring(0, Math.max(0, u.numberlen(u.max(sum.numbers) - 1) - misslen)) + replace;
        					}
		    				else if (isfraction)
        					{
        						if (u.rightop) s[i] = sum.n_numbers[i].toString() + sum.ops.charAt(i - 1);
        						else s[i] = sum.ops.charAt(i - 1) + " " + sum.n_numbers[i].toString();
        					}
        					else
        					{
        						if (u.rightop)
        						{
						           if (sum.ops.charAt(i - 1) != '=') s[i] = String.valueOf(sum.numbers[i]) + sum.ops.charAt(i - 1);
						           else s[i] = sum.ops.charAt(i - 1) + spaces.substring(0, Math.max(0, u.numberlen(u.max(sum.numbers) - 1) - u.numberlen(sum.numbers[i]))) + String.valueOf(sum.numbers[i]) + ' ';
						        }
        						else
        						{
        							s[i] = sum.ops.charAt(i - 1) + spaces.substring(0, Math.max(0, u.numberlen(u.max(sum.numbers) - 1) - u.numberlen(sum.numbers[i]))) + String.valueOf(sum.numbers[i]);
        						}
        					}
        				}
        				if (isfraction) s[s.length - 1] = (sum.missing / 2 == s.length - 1 ? replace : sum.n_numbers[s.length - 1].toString()) + (u.rightop ? " " : "");
        				else s[s.length - 1] = (sum.missing / 2 == s.length - 1 ? replace : String.valueOf(sum.numbers[s.length - 1])) + (u.rightop ? " " : "");
        			}
        			// For long multiplication the third row is blanked and numberlen(multiplier) -
        			// 1 empty rows (xx - 1 for decimals) plus a placeholder row are appended;
        			// paint puts the answer box on that last row.
        			if (longmult) // move second number right for long multiplication
        			{
        				int len = 0;
        				for (int k=0; k<s.length; k++) len = Math.max(len, s[k].length());
        				s[2] = "";
        				if (isdecimal) for (int k=0; k<xx - 1; k++) s = u.addString(s, "");
        				else for (int k=0; k<u.numberlen(sum.numbers[1]) - 1; k++) s = u.addString(s, "");
        				s = u.addString(s, replace);
        			}
        			else if (longdiv) // move right for long division
        			{
        				// Long division appends one empty working row for each place u.numberlen
        				// counts in the dividend.
        				for (int i=0; i<u.numberlen(sum.numbers[0]); i++) s = u.addString(s, "");
        			}
        			// Adds a heading row above addition and subtraction when HTU is on and the
        			// largest number is over 10 and at most 1000; the substring drops 3 -
        			// u.numberlen(maxnum - 1) leading characters of the htu text. setupsums tests
        			// the same condition to make room for this row.
        			if (format.htu && maxnum > 10 && maxnum <= 1000 && addsub)
        			   s = u.addString(s, u.gettext("u_", "htu").substring(3 - u.numberlen(maxnum - 1)) + (u.rightop ? " " : ""), 0);
        			break;
        		}
        		// The sum in words, three spaces and the placeholder, with the first letter
        		// capitalised.
        		case 2: // sentence
        			s = new String[] {sum.suminwords() + "   " + replace};
        			s[0] = s[0].substring(0, 1).toUpperCase() + s[0].substring(1);
        			break;
        		case 3: // table
        			// tabmax starts at 2, and each cell raises it to its own length plus one.
        			tabmax = 2;
        			if (isfraction)
        			{
        				// Fraction table: the distinct first operands, second operands and results
        				// of a batch of complete sums give the row heads, the column heads and the
        				// largest allowed result.
        				onesum[] sums = fractionspec.getsumsnomiss(8, 50);
        				char op = sums[0].ops.charAt(0);
        				n[] in0 = new n[0];
        				n[] in1 = new n[0];
        				n[] output = new n[0];
        				for (int i=0; i<sums.length; i++)
        				{
        					if (!u.inlist(in0, sums[i].n_numbers[0])) in0 = u.addn(in0,  sums[i].n_numbers[0]);
        					if (!u.inlist(in1, sums[i].n_numbers[1])) in1 = u.addn(in1,  sums[i].n_numbers[1]);
        					if (!u.inlist(output, sums[i].n_numbers[2])) output = u.addn(output,  sums[i].n_numbers[2]);
        				}
        				n maxout = n.max(output);
        				in0 = u.shuffle(in0);
        				in1 = u.shuffle(in1);
        				for (int i=0; i<in0.length; i++)
        				{
        					for (int j=0; j<in1.length; j++)
        					{
        						// While both lists have more than one entry, any pair whose result
        						// (larger operand first) exceeds the largest result seen is
        						// pruned, except for division. Columns go first while there are
        						// more than across, then rows while more than down, then whichever
        						// list is longer. Removing a row breaks out because in0[i] is
        						// gone, and the i-- or j-- revisits the index that shifted down.
        						if (in0.length > 1 && in1.length > 1) // remove one or other if too big
        						{
        							if (op != u.div && n.g(n.perform(n.max(in0[i], in1[j]), op, n.min(in0[i], in1[j])), maxout))
        							{
        							  if (in1.length > sc.across) {in1 = u.removen(in1, j); j--;}
        							  else if (in0.length > sc.down) {in0 = u.removen(in0, i); i--; break;}
        							  else if (in0.length > in1.length) {in0 = u.removen(in0, i); i--; break;}
        							  else {in1 = u.removen(in1, j); j--;}
        							}
        						}
        					}
        				}
        				// Trims to at most across x down cells by dropping the last column or row;
        				// with across 2, down 4, 5 rows and 3 columns, 15 > 8 drops a column, 10 >
        				// 8 drops a row, and 8 stops.
        				int en = sc.across * sc.down;
        				while (in0.length * in1.length > en) // remove one or other if too many
        				{
        					if (in1.length > sc.across) in1 = u.removen(in1, in1.length - 1);
        					else in0 = u.removen(in0, in0.length - 1);
        				}
        				n[] hi_low0 = n.sort(in0);
        				n[] hi_low1 = n.sort(in1);
        				stab = new String[hi_low0.length + 1][hi_low1.length + 1];
        				// The corner cell holds the operator; row 0 gets the column operands and
        				// column 0 the row operands.
        				stab[0][0] = new String(new char[] {op});
        				for (int i=0; i<hi_low1.length; i++) {stab[0][i+1] = hi_low1[i].toString(); tabmax = Math.max(tabmax, 1 + hi_low1[i].chwidth());}
        				for (int i=0; i<hi_low0.length; i++)
        				{
        					stab[i+1][0] = hi_low0[i].toString(); tabmax = Math.max(tabmax, 1 + hi_low0[i].chwidth());
        					for (int j=0; j<hi_low1.length; j++)
        					{
        						n ss;
        						// Subtraction is always larger minus smaller, so no cell goes
        						// below zero; other operators use row op column.
        						if (op == '-') ss = n.perform(n.max(hi_low0[i], hi_low1[j]), op, n.min(hi_low0[i], hi_low1[j]));
        						else ss = n.perform(hi_low0[i], op, hi_low1[j]);
        						ss = fractionspec.type1(ss);
        						stab[i+1][j+1] = ss.toString(); tabmax = Math.max(tabmax, 1 + ss.chwidth());
        					}
        				}
        			}
        			else
        			{
        				// Whole-number table: the operator comes from one random sum, so a set
        				// with mixed operators still gives a single-operator table.
        				onesum[] sums = csum.sorted(-1);
						shark.sum.simplify(sums); // avoids too many too hard questions
        				char op = sums[u.rand(sums.length)].ops.charAt(0);
        				int[] in0 = new int[0];
        				int[] in1 = new int[0];
        				int[] output = new int[0];
        				for (int i=0; i<sums.length; i++)
        				{
        					if (!u.inlist(in0, sums[i].numbers[0])) in0 = u.addint(in0,  sums[i].numbers[0]);
        					if (!u.inlist(in1, sums[i].numbers[1])) in1 = u.addint(in1,  sums[i].numbers[1]);
        					if (!u.inlist(output, sums[i].numbers[2])) output = u.addint(output,  sums[i].numbers[2]);
        				}
       					int maxout = u.max(output);
        				in0 = u.shuffle(in0);
        				in1 = u.shuffle(in1);
        				// The too-large pruning is skipped when negatives are allowed.
        				if (!csum.negatives)
        				for (int i=0; i<in0.length; i++)
        				{
        					for (int j=0; j<in1.length; j++)
        					{
        						// result is called with the larger operand first, so division
        						// tests larger / smaller.
        						if (result(Math.max(in0[i], in1[j]), op, Math.min(in0[i], in1[j])) > maxout)
								{
								  if (in1.length > sc.across) {in1 = u.removeint(in1, j); j--;}
								  else if (in0.length > sc.down) {in0 = u.removeint(in0, i); i--; break;}
								  else if (in0.length > in1.length) {in0 = u.removeint(in0, i); i--; break;}
								  else {in1 = u.removeint(in1, j); j--;}
	        					}
        				  	}
        				}
        				// Same trim as the fraction table: whole rows or columns go until the
        				// cells fit in across x down.
        				int en = sc.across * sc.down;
        				while (in0.length * in1.length > en) // remove one or other if too many
        				{
        					if (in1.length > sc.across) in1 = u.removeint(in1, in1.length - 1);
        					else in0 = u.removeint(in0, in0.length - 1);
        				}
        				int[] hi_low0 = u.hi_low(in0);
        				int[] hi_low1 = u.hi_low(in1);
        				stab = new String[hi_low0.length + 1][hi_low1.length + 1];
        				stab[0][0] = new String(new char[] {op});
        				for (int i=0; i<hi_low1.length; i++) {stab[0][i+1] = String.valueOf(hi_low1[i]); tabmax = Math.max(tabmax, 1 + stab[0][i+1].length());}
        				for (int i=0; i<hi_low0.length; i++)
        				{
        					stab[i+1][0] = String.valueOf(hi_low0[i]); tabmax = Math.max(tabmax, 1 + stab[i+1][0].length());
        					for (int j=0; j<hi_low1.length; j++)
        					{
        						// With negatives the cell is row op column as written, which can
        						// be negative; otherwise it is larger op smaller.
        						if (csum.negatives) stab[i+1][j+1] = String.valueOf(result(hi_low0[i], op, hi_low1[j]));
        						else
        						{
        						  stab[i+1][j+1] = String.valueOf(result(Math.max(hi_low0[i], hi_low1[j]), op, Math.min(hi_low0[i], hi_low1[j])));
        						  // Division with a remainder appends onesum.remtext and the
        						  // remainder, so 17 and 5 give '3', then remtext, then '2'.
        						  if (op == u.div && Math.max(hi_low0[i], hi_low1[j]) % Math.min(hi_low0[i], hi_low1[j]) > 0)
        						  {
        							stab[i+1][j+1] += onesum.remtext + String.valueOf(Math.max(hi_low0[i], hi_low1[j]) % Math.min(hi_low0[i], hi_low1[j]));
        						  }
        						}
        						tabmax = Math.max(tabmax, 1 + stab[i+1][j+1].length());
        					}
        				}
        			}
        			break;
        	}
        }


        /**
         * Sizes the shared whole-number font for this sum and leaves it in the colclass of the
         * current target, so each call starts from the font the previous psum left. Text items
         * (number below 0) are sized in paint, and fractions go to setfontfr.
         */
        void setfont(Graphics g, int ow, int oh) // set standard font
        {
        	colclass c = (printing ? c2 : c1);
        	if (number < 0) return;
        	if (isfraction)
        	{
        		setfontfr(g, ow, oh);
        		return;
        	}
        	int w1 = w * ow / 16384;
        	int h1 = h * oh / 16384;
        	// A table fits a string of tabmax + 1 '4' characters into one cell, the width split
        	// over the columns plus two spare and the height over the rows.
        	if (sc.sumtype == 3) // table
        	c.f = sharkGame.adjustFont(g, c.f, "444444444444444444444".substring(0, tabmax + 1), w1/(stab[0].length + 2), h1/(stab.length));
        	else if (sc.sumtype <= 2) // text
        	{
        		// Lines share the height when there are several or a surround (h1 / (lines + 1));
        		// a lone line may use 7/8 of it. Areas with more than one sum across keep 1/8 of
        		// the width spare.
        		int heightmax = (sc.surround != 0 || s.length > 1 ? h1/(s.length + 1) : h1 * 7 / 8);
        		int widthmax = (sc.across > 1 ? w1 * 7/8 : w1);
        		for (int j = 0; j<s.length; j++)
        		{
        			// Every line is measured with '444444.   ' appended, so the fit leaves that
        			// much extra room.
        			c.f = sharkGame.adjustFont(g, c.f, s[j] + "444444.   ", widthmax, heightmax);
        		}
        	}
        	c.m = g.getFontMetrics(c.f);
        	// A font three quarters the size, used by paint for the sum's number label.
        	c.smallf = c.f.deriveFont(c.f.getSize() * 3.0f / 4.0f);
        	c.smallm =  g.getFontMetrics(c.smallf);
        }

        /**
         * Builds and sizes the answer list text; only type 5 items do anything. For each sum from
         * fromsum, in answero order, it adds the missing value (or, for decimals and units, the
         * displayed missing number) and prefixes the answerh heading.
         */
        void setfonta(Graphics g, int ow, int oh) // set answer font
        {
        	colclass c = (printing ? c2 : c1);
        	if (number < 0) return;
        	int w1 = w * ow / 16384;
        	int h1 = h * oh / 16384;
        	if (sc.sumtype == 5) // answer table
        	{
        		s = new String[0];
        		for (int i=0; i<tosum-fromsum; i++)
        		{
        			int x1 = fromsum + answero[i];
        			switch (psums[x1].sc.sumtype)
        			{
        				case 0:
        				case 1:
        				case 2:
        					if (!isdecimal && !isunits) s = u.addString(s, psums[x1].sum.missingval());
        					else s = u.addString(s, psums[x1].sum.n_numbers[psums[x1].sum.missing / 2].display());
        					break;
        			}
        		}
        		s = new String[] {u.gettext("pagesums_", "answerh") + " " + u.combineString(s, "  ")};
        		if (!isrealfraction && !isratio)
        		{
        			// The text is split at 1.5 times the width before sizing into w1 x h1. The
        			// smallest answer font seen is kept in normfa, so every answer list on the
        			// page shares one size.
        			Font f = sharkGame.sizeFont(g, u.splitString(u.split(s[0], w1 * 3 / 2, c.m)), w1, h1);
					if (c.normfa == null || f.getSize() < c.normfa.getSize()) c.normfa = f;
				  	// Answers are capped at the small label font once a sum font exists.
				  	if (c.f != null && c.normfa.getSize() > c.smallf.getSize()) c.normfa = c.smallf; // don't make answers bigger than sums!
					c.normma = g.getFontMetrics(c.normfa);
					return;
				}
				// Fractions and ratios size an n.nspec for the answers instead, capped at the size
				// of the sum font.
				c.nspeca = new n.nspec();
				n.sizefontsmall(s, c.nspeca, w1, h1);
				if (c.nspeca.f.getSize() > c.nspec.f.getSize()) c.nspeca = c.nspec;
			}
		}

		/**
		 * Fraction counterpart of setfont, working on the shared c.nspec. When resize is set (a
		 * new cache, or after setupsums or an edit) the first measurement uses sizefont or
		 * sizefontsmall and later ones use sizefontsmalladjust; otherwise every call adjusts. It
		 * then copies the font into c.f, makes the 3/4 small font and clears resize.
		 */
		void setfontfr(Graphics g, int ow, int oh) // set standard font
		{
        	if (number < 0) return;
        	int w1 = w * ow / 16384;
        	int h1 = h * oh / 16384;
        	colclass c = (printing ? c2 : c1);
			if (c.nspec == null || c.resize)
			{
				if (c.nspec == null) c.nspec = new n.nspec();
				c.resize = true;
			}
			if (sc.sumtype == 3) // table
			{
				int i = 0;
				if (c.resize)
				{
					// Each cell gets 7/8 of the width split over the columns plus two, and the
					// height allowance is multiplied by the column count.
					n.sizefont(stab[0], c.nspec, w1 * 7/8/(stab[0].length + 2), h1/(stab.length + 2)*stab[0].length); // larger to bias to width
					i = 1;
				}
				for (; i<stab.length; i++)
				{
					n.sizefontsmalladjust(stab[i], c.nspec, w1 * 7/8/(stab[0].length + 2), h1/(stab.length + 2)*stab[0].length); // larger to bias to width
				}
			}
			else if (sc.sumtype <= 2) // text
			{
				int heightmax = h1 * 7/8;
				int widthmax = (sc.across > 1 ? w1 * 7/8 : w1);
				if (vulgar || vulgar2)
				{
					// Vulgar fraction sums are measured with a fixed sample string at half the
					// height.
					if (c.resize) n.sizefontsmall(new String[] {"99 = 999999 = 999"}, c.nspec, widthmax * 7/8, h1/2);
					else n.sizefontsmalladjust(new String[] {"99 = 999999 = 999"}, c.nspec, widthmax * 7/8, h1/2);
				}
				else
				{
  			      String[] ss = new String[s.length];
  			      // For non-currency units each '?' counts as five characters, the same '44444'
  			      // width paint gives each answer box.
  			      String q = (isunits && !iscurrency ? "44444" : "4");
				  for (int i=0; i<s.length; i++) ss[i] = u.replaceString(s[i], "?", q) + " 44.   ";
				  if (c.resize) n.sizefontsmall(ss, c.nspec, widthmax * 7/8, heightmax);
	 			  else n.sizefontsmalladjust(ss, c.nspec, widthmax * 7/8, heightmax);
 				}
			}
			if (c.nspec != null)
			{
				c.f = c.nspec.f;
				c.m = pageofsums.this.getFontMetrics(c.f);
				c.smallf = c.f.deriveFont(c.f.getSize() * 3.0f / 4.0f);
				c.smallm =  g.getFontMetrics(c.smallf);
				c.resize = false;
			}
		}

		/**
		 * Integer arithmetic for table cells and pruning: division truncates, so 17 / 5 gives 3,
		 * and b must not be 0 there; an operator other than the four gives 0.
		 */
		int result(int a, char op, int b)
		{
			if (op == '+') return a + b;
			else if (op == '-') return a - b;
			else if (op == u.mult) return a * b;
			else if (op == u.div) return a / b;
			return 0;
		}

		/**
		 * Draws at pixel position (ox, oy) with pixel size w1 x h1. Text and image items return
		 * early; sums size the shared font lazily on first paint, then draw by sumtype. Answer
		 * boxes are filled white when the area has a background, light gray when printing an
		 * answer sheet with answers in the sums or when gray backgrounds are chosen, and otherwise
		 * left white or underlined.
		 */
		public void paint(Graphics g, int ox, int oy, int w1, int h1)
		{
			if (!printing)
			{
				// On screen the panel's current size is copied in so lazy sizing uses it; print
				// sets the size of c2 itself.
				c1.screenwidth = sumpage.screenwidth;
				c1.screenheight = sumpage.screenheight;
			}
        	colclass c = (printing ? c2 : c1);
			if (number == -1) // text to print
			{
				String[] s1 = s;
				// The text font is made on first use and remade only when a line is wider than the
				// item, so it never grows back.
				if (c.textfont == null || u.getdim(s1, c.tm, 0).width > w1) // readjust text size!
				{
					c.textfont = sharkGame.sizeFont(g, s1, w1, h1);
					c.tm = g.getFontMetrics(c.textfont);
				}
				if (sc.sumtype == 4) putsurround(g, ox, oy, w1, h1);
				g.setFont(c.textfont);
				g.setColor(sc.fg);
				// Centres the block vertically: for h1 100, two lines of height 20 and ascent 16,
				// the first baseline is 50 - 10 + 8 = 48 below oy and the next 68.
				int yy = oy + h1/2 - c.tm.getHeight() * (s1.length-1) / 2 + c.tm.getAscent() / 2;
				for (int i=0; i<s1.length; i++)
				{
                  g.drawString(s1[i], ox + w1 / 2 - c.tm.stringWidth(s1[i]) / 2, yy);
                  yy = yy + c.tm.getHeight();
				}
				return;
			}
			else if (number == -2) // image to print
			{
				if (sc.sumtype == 4) putsurround(g, ox, oy, w1, h1);
		  		int image;
			  	// Looks the image up by name, and a name not found draws nothing. Printing paints
			  	// a new sharkImage made from the loaded one.
			  	if ((image = u.findString(imagenames, sc.image)) >= 0)
			  	{
			  		if (!printing) images[image].paint(g, ox, oy, w1, h1);
			  		else new sharkImage(images[image], false).paint(g, ox, oy, w1, h1);
			  	}
				return;
			}
			// nums is a sample label that reserves room left of the sum; addend1 is this sum's own
			// label, such as '3.'.
			String nums = "9.   ";
			String addend1 = String.valueOf(number) + '.';
			String addend = addend1 + "   ";
			// Sizing runs for every psum at once because they all share the font in c; if it is
			// still null nothing can be drawn.
			if (c.f == null) // get adjusted font if not yet set up
			{
				for (int i=0; i<psums.length; i++) if (psums[i] != null) psums[i].setfont(g, c.screenwidth, c.screenheight);
			}
			if (c.f == null) return;
			g.setFont(c.f);
			// textw is one character cell, the width of '4'; vertical and sentence whole-number
			// sums use cells 1.5 times wider.
			int textw = c.m.charWidth('4');
			if (!isfraction && sc.sumtype != 0 && sc.sumtype != 3) textw = textw * 3 / 2;
			int texth = c.m.getHeight();
			// Real fractions get 1.5 times the line height.
			if (isrealfraction) texth = texth * 3 / 2;
			if (sc.sumtype <= 2)
			  {
			    if (isrealfraction)
			    {
			      ox = ox + c.m.stringWidth(nums + '9');
			      w1 = w1 - c.m.stringWidth(nums + '9');
				}
			    else
			    {
			      // Centres a box of boxwidth cells but never starts left of the label's room.
			      // With ox 0, w1 300, nums 40 pixels wide, nums + '9' 48 and a 120-pixel box, the
			      // start is max(48, 150 - 60 + 20) = 110.
			      int wb = textw * boxwidth;
			      ox = Math.max(ox + c.m.stringWidth(nums+'9'), ox + w1/2 - wb/2 - c.m.stringWidth(nums) / 2 + c.m.stringWidth(nums)); // space between answer and question depends on widest to be answered
			      w1 = wb;
			    }
			  }
			int hh = h1;
			// The surround is as tall as the lines plus one, capped at the item height, and one
			// cell wider on each side.
			if (s != null && s.length > 0) hh = Math.min(h1, (s.length+1) * texth);
        	putsurround(g, ox - textw, oy + h1/2 - hh/2, w1 + textw*2, hh);
	        // With objects set, sums are centred in the top half of the item.
	        if (sc.objects != null) hh = h1 / 2;
	        else hh = h1;
	        g.setColor(sc.fg);
	        int startbox = 0, stopbox = 0;
	        int rr = 0;
			switch (sc.sumtype)
			{
				case 0: // horizontal
				{
				    // Column positions for horizontal fraction sums are shared by every sum on the
				    // page and recomputed only when the width changes. Each sum is measured with
				    // its '?' replaced by the star twice, or, for units, each digit run of the
				    // answer by '44444'.
				    if (isfraction && (c.cols == null || c.w1cols != w1)) // recalculate column positions
				    {
				    	String star = "4444444444444444444".substring(0, misslen);
				    	String[] ss = new String[sums.length];
				    	for (int i = 0; i<sums.length; i++)
				    	{
				    		ss[i] = sums[i].displaymissing();
				    		if (isunits && !iscurrency)
				    		{
				    			String we = sum.n_numbers[sum.n_numbers.length - 1].display();
				    			String numbers = "0123456789" + u.decimals;
				    			for (int j=0; j<we.length(); j++)
			        		    {
				        			if (numbers.indexOf(we.charAt(j)) >= 0)
				        			{
				        			  we = we.substring(0, j) + "44444" + we.substring(j + 1);
				        			  j += 5;
				        			  while (j < we.length() && numbers.indexOf(we.charAt(j)) >= 0)
				        			  {
				        			  	we = we.substring(0, j) + we.substring(j + 1);
				        			  	j--;
				        			  	j++;
				        			  }
				        			}
				        		}
				        		ss[i] = ss[i].substring(0, ss[i].indexOf('?')) + we;
				    		}
				    		else
				    		{
					    		int loc;
        					    if ((loc = ss[i].indexOf('?')) >= 0)
        					    {
        							ss[i] = ss[i].substring(0, loc) + star + star + ss[i].substring(loc + 1);
        					    }
    					    }
				    	}
				    	c.cols = n.cols(c.nspec, ss, w1);
				    	c.w1cols = w1;
				    	if (multdiv10) // tighten up - first column can be short
				    	{
				    		// The first column shrinks to the widest text before '=' across all
				    		// sums.
				    		c.cols[0] = 0;
				    		for (int i = 0; i<sums.length; i++)
				    		{
				    			c.cols[0] = Math.max(c.cols[0], n.width(c.nspec, ss[i].substring(0, ss[i].indexOf('='))));
				    		}
				    	}
				    }
	      			// Whole-number horizontal sums are drawn one cell per character, right-aligned
	      			// in the box, except division, which starts at the left.
	      			char[] ch = s[0].toCharArray(); // get the sum to place
	      			int ox2;
	      			if (csum.gotdiv) ox2 = ox;
	      			else ox2 = ox + w1 - ch.length * textw; // align right
				    int yy = oy + hh/2 + c.m.getAscent()/2;
					g.setFont(c.smallf);
	      			// The label is drawn in the small font, a label-plus-three-spaces width left
	      			// of the box.
	      			g.drawString(addend1, ox - c.m.stringWidth(addend), yy);
	      			g.setFont(c.f);
                    if (isfraction)
                    {
                       	// wi and wi2 are the right and left of the answer box: the missing
                       	// column's position, and that minus twice misslen cells. A column that
                       	// isn't last gets one more cell on the right, and the left edge never
                       	// comes before half a cell past the previous column.
                       	int wi = c.cols[sum.missing], wi2 = wi - misslen * 2 * textw;
                       	if (sum.missing < sum.sa.length - 1)
                       	{
                       		wi += textw;
						  	if (sum.missing > 0) wi2 = Math.max(wi2, c.cols[sum.missing - 1] + textw/2);
						}
		      			int hhh = n.height(c.nspec, s[0]);
		      			int yyy = oy + h1/2 - hhh/2;
						// Units: the text before '=' is drawn, then '=' at the second-to-last
						// column, then one answer box per digit run, each as wide as '44444', with
						// the text between and after the boxes.
						if (isunits && !iscurrency)
						{
							// When twounits is set but this sum recorded only one run, that run
							// moves to the second box, the first is left blank, and the text from
							// the first '?' on is replaced by twounits.
							if (twounits != null && answer2 == null)
							{
		                      answer2 = answer1;
		                      answer1 = " ";
                              s[0] = s[0].substring(0, s[0].indexOf('?')) + twounits;
							}
							int wa = c.nspec.m.stringWidth("44444");
			  				int loc;
			  				String sss = s[0].substring(0, loc = s[0].indexOf('='));
			  				int xx = c.cols[sum.sa.length - 2];
			  				n.paint(g, c.nspec, sss, ox, oy, n.width(c.nspec, sss), h1);
			  				g.setFont(c.nspec.f);
			  				g.drawString("=", ox + xx, oy + h1/2 + c.nspec.m.getAscent()/2);
			  				xx += c.nspec.m.stringWidth("= ");
			  				int wx = xx + wa;
			  				// The gray test reads as (printing answers and answers in the sum) or
			  				// graybg, by Java's precedence of && over ||.
			  				if (sc.bg != null)
							{
							  g.setColor(Color.white);
							  g.fillRect(ox + xx, yyy, wx - xx + 2, hhh);
							  g.setColor(sc.fg);
							}
							else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
							{
							  g.setColor(Color.lightGray);
							  g.fillRect(ox + xx, yyy, wx - xx + 2, hhh);
		    				  g.setColor(sc.fg);
							}
							else
							{
							  g.setColor(Color.white);
							  g.fillRect(ox + xx, yyy, wx - xx + 2, hhh);
							}
			  				// Answers in the sum are written into the boxes only on the answer
			  				// sheet.
			  				if (format.answers == 0 && printinganswers)
			  				{
			  				  g.setColor(Color.black);
			  				  n.paint(g, c.nspec, answer1, ox + xx, oy, wa, h1);
			  				}
			  				wx += 2;
			  				int loc2;
							if ((loc2 = s[0].indexOf('?', loc + 3)) >= 0)
  			  				{
  			  				  sss = s[0].substring(loc + 3, loc2);
				  			  n.paint(g, c.nspec, sss, ox + wx, oy, n.width(c.nspec, sss), h1);
				  			  xx = wx + n.width(c.nspec, sss);
				  			  wx = xx + wa;
  			  				  if (sc.bg != null)
							  {
							    g.setColor(Color.white);
							    g.fillRect(ox + xx, yyy, wx - xx + 2, hhh);
							    g.setColor(sc.fg);
							  }
							  else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
							  {
							    g.setColor(Color.lightGray);
							    g.fillRect(ox + xx, yyy, wx - xx + 2, hhh);
		    				    g.setColor(sc.fg);
							  }
							  else
							  {
							    g.setColor(Color.white);
							    g.fillRect(ox + xx, yyy, wx - xx + 2, hhh);
							  }
							  if (format.answers == 0 && printinganswers)
							  {
							    g.setColor(Color.black);
  			  				    n.paint(g, c.nspec, answer2, ox + xx, oy, wa, h1);
  			  				  }
  			  				  // Sets loc so the substring below starts just past the second '?'.
  			  				  loc = loc2 + 1 - 3;
  			  				  wx = wx + 2;
			  				}
			  				sss = s[0].substring(loc + 3);
							n.paint(g, c.nspec, sss, ox + wx, oy, n.width(c.nspec, sss), h1);
							return;
	      				}
		      			else if (multdiv10)
                        {
			  			  // multdiv10: the left side before '=' is drawn, then '=' at the first
			  			  // column, then a box from just after '= ' to six '4' widths past that
			  			  // column.
			  			  String sss = s[0].substring(0, s[0].indexOf('='));
			  			  int xx = c.cols[0];
			   		      wi = xx + c.nspec.m.stringWidth("444444");
			  			  n.paint(g, c.nspec, sss, ox, oy, n.width(c.nspec, sss), h1);
			  			  g.setFont(c.nspec.f);
			  			  g.drawString("=", ox + xx, oy + h1/2 + c.nspec.m.getAscent()/2);
			  			  wi2 = xx + c.nspec.m.stringWidth("= ");
			  			  if (sc.bg != null)
				          {
				            g.setColor(Color.white);
				            g.fillRect(ox + wi2, yyy, wi - wi2 + 2, hhh);
				            g.setColor(sc.fg);
				      	  }
				      	  else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
					      {
				            g.setColor(Color.lightGray);
				            g.fillRect(ox + wi2, yyy, wi - wi2 + 2, hhh);
		    			    g.setColor(sc.fg);
				      	  }
				      	  else
				      	  {
				            g.setColor(Color.white);
				            g.fillRect(ox + wi2, yyy, wi - wi2 + 2, hhh);
				      	  }
						}
                        else if (vulgar)
		                {
				      	  // The answer box colour stays light gray unless the area has a
				      	  // background, which makes it white.
				      	  Color bg = Color.lightGray;
			  	          if (sc.bg != null) bg = Color.white;
			              else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
				          {
				            bg = Color.lightGray;
				          }
                          // The vulgar painters draw the whole sum from the number before the
                          // first space, taking the answer flag and the box colour.
                          n vu = new n(s[0].substring(0, s[0].indexOf(' ')));
                          vu.paintvulgarp(g, c.nspec, ox, oy, w1, h1, printinganswers && format.answers == 0, bg);
						}
                        else if (vulgar2)
		                {
				      	  Color bg = Color.lightGray;
			  	          if (sc.bg != null) bg = Color.white;
			              else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
				          {
				            bg = Color.lightGray;
				          }
                          n vu = new n(s[0].substring(0, s[0].indexOf(' ')));
                          vu.paintvulgarp2(g, c.nspec, ox, oy, w1, h1, printinganswers && format.answers == 0, bg);
						}
                        else
                        {
					      	// Other fraction sums are drawn along the shared columns, then the
					      	// answer box is painted over the missing column.
					      	n.paint(g, c.nspec, c.cols, s[0], ox, oy, w1, h1);
					      	if (sc.bg != null)
				          	{
				        	    g.setColor(Color.white);
				        	    g.fillRect(ox + wi2, yyy, wi - wi2 + 4, hhh);
				        	    g.setColor(sc.fg);
				      	    }
				      	    else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
					        {
				        	    g.setColor(Color.lightGray);
				        	    g.fillRect(ox + wi2, yyy, wi - wi2 + 4, hhh);
		    				    g.setColor(sc.fg);
				      	    }
				      	    else
				      	    {
				        	    g.setColor(Color.white);
				        	    g.fillRect(ox + wi2, yyy, wi - wi2 + 2, hhh);
					      	}
				      	}
			            // Vulgar layouts pass the answer flag to their own painting, so they are
			            // skipped here.
			            if (format.answers == 0 && printinganswers && !vulgar && !vulgar2)
			            {
                          String ann = sum.missingval();
                          n.paint(g, c.nspec, ann, ox + wi2, yyy, wi - wi2, hhh);
                        }
                        // Fraction sums end here; the code below draws whole-number horizontal
                        // sums.
                        break;
		            }
		            // Runs of letters are drawn as one string centred over their cells so a word
		            // keeps its natural spacing; for a two-letter word ox2 moves one cell inside
		            // and one more after, two cells in all. Each '?' cell widens the answer box
		            // from startbox to stopbox and is filled or underlined.
		            final String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		            for (int j = 0; j<ch.length; j++)
		            {
		  	          if (ch[j] != '?')
		  	          {
		  	            int k;
		  	            for (k = j; k < ch.length && letters.indexOf(ch[k]) >= 0; k++);
		  	            if (k > j) // draw a word in one go
		  	            {
		  	              g.drawChars(ch, j, k - j, ox2 + textw * (k - j) / 2 - c.m.charsWidth(ch, j, k - j) / 2, yy);
		  	              ox2 += textw * (k - j - 1);
		  	              j = k - 1;
		  	            }
		  	            else g.drawChars(ch, j, 1, ox2 + textw/2 - c.m.charWidth(ch[j]) /2, yy);
		  	          }
		  	          else
		  	          {
		  	            if (startbox == 0) startbox = ox2;
		  	            stopbox = ox2 + textw;
				        if (sc.bg != null) // fill with white to prevent previous addend showing
				        {
			              g.setColor(Color.white);
			              g.fillRect(ox2, oy + hh/2 - texth/2, textw, texth);
			              g.setColor(sc.fg);
					    }
					    else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
					    {
				          g.setColor(Color.lightGray);
				          g.fillRect(ox2, oy + hh/2 - texth/2, textw, texth);
		    			  g.setColor(sc.fg);
				        }
				        else
				        {
				          g.setColor(sc.fg);
				          g.drawLine(ox2, oy + hh/2 + texth/2, ox2 + textw, oy + hh/2 + texth/2);
				        }
		  	          }
		  	          ox2 += textw; // position for next letter
		            }
		            // With a remainder, the answer is split around onesum.remtext, dropping one
		            // character on each side of it, and the two parts are centred gap/2 in from
		            // each end of the box; otherwise the whole answer is centred.
		            if (format.answers == 0 && printinganswers)
		            {
		              String a = sum.missingval();
		              int loc;
		              if ((loc = a.indexOf(onesum.remtext)) > 0)
		              {
		                String a1 = a.substring(0, loc - 1);
		                String a2 = a.substring(loc + onesum.remtext.length() + 1);
		                int gap = (stopbox - startbox - (textw + (onesum.remtext.length() + 4))) / 2;
		                g.drawString(a1, startbox + gap/2 - c.m.stringWidth(a1)/2, yy);
		                g.drawString(a2, stopbox - gap/2 - c.m.stringWidth(a2)/2, yy);
		                break;
		              }
		              g.drawString(a, (startbox + stopbox)/2 - c.m.stringWidth(a)/2, yy);
		            }
				    break;
				}
			case 1: // vertical
			{
			    // Vertical fraction columns are recomputed when the width changes; each number is
			    // measured with a trailing space or a '+ ' prefix, and lenleft and lenright are
			    // the widest parts left and right of the units part. vcols2 is vcols shifted by
			    // one entry, so c.vcols must hold at least 80 entries for the copy.
			    if (isfraction && !div && (c.vcols == null || c.vw1cols != w1)) // new column positions
			    {
				    String[] ss = new String[sums.length * 3];
				  	lenleft = lenright = 0;
				  	for (int i = 0; i<sums.length; i++)
				  	{
				  		for (int j=0; j<3; j++)
				  		{
				  			if (u.rightop) ss[i*3+j] = sums[i].n_numbers[j].toString() + ' ';
				  			else ss[i*3+j] = "+ " + sums[i].n_numbers[j].toString();
					  		lenleft = Math.max(lenleft, sums[i].n_numbers[j].unitswidth(c.nspec));
					  		lenright = Math.max(lenright, sums[i].n_numbers[j].width(c.nspec) - sums[i].n_numbers[j].unitswidth(c.nspec));
				  		}
				  	}
				  	c.vcols = n.cols(c.nspec, ss, w1);
				  	c.vcols2 = new int[80];
				  	System.arraycopy(c.vcols, 1, c.vcols2, 0, 79);
				    c.vw1cols = w1;
				}
				// xlen is the widest row in characters; rows are right-aligned at x2 and the block
				// is centred vertically.
				int xlen = 0;
				for (int i = 0; i<s.length; i++)
				{
					xlen = Math.max(xlen, s[i].length());
				}
				int x2 = ox + w1;
				int oy2 = oy + hh/2 - s.length*texth/2;
				int yy = oy2 + texth/2 + c.m.getAscent()/2;
				g.setColor(sc.fg);
				g.setFont(c.smallf);
      			// The label goes a sample-label width left of the box, on the first row's
      			// baseline.
      			g.drawString(addend1, ox - c.m.stringWidth(nums), yy);
			    g.setFont(c.f);
				// The rule under the multiplier sits two rows down and spans the wider of the
				// first two numbers, one cell further left with rightop.
				if (longmult)
				{
				  if (isdecimal)
				  g.drawLine(x2 - (u.rightop ? textw : 0), oy2 + texth*2 - 1,
				             x2 - Math.max(n.width(c.nspec, s[0]), n.width(c.nspec, s[1])) - (u.rightop ? textw : 0), oy2 + texth*2 - 1);
				  else
				  g.drawLine(x2 - (u.rightop ? textw : 0), oy2 + texth*2 - 1,
				             x2 - Math.max(s[0].length()-s[0].lastIndexOf(' ')-1, s[1].length()-s[1].lastIndexOf(' ')-1) * textw - (u.rightop ? textw : 0), oy2 + texth*2 - 1);
				}
				if (div)
				{
				  // Real fraction division: the answer area above the bracket is filled, a line
				  // and an arc form the bracket, the dividend goes after it and the divisor before
				  // it.
				  if (isrealfraction)
				  {
			        // xxx is one cell left of the dividend, where the bracket starts.
			        int xxx = x2 - (sum.n_numbers[0].chwidth() + 1) * textw;
					if (sc.bg != null) // fill with white to prevent previous addend showing
				    {
				      g.setColor(Color.white);
				      g.fillRect(xxx, oy2, x2 - xxx, texth);
				      g.setColor(sc.fg);
					}
				    else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
					{
				      g.setColor(Color.lightGray);
				      g.fillRect(xxx, oy2, x2 - xxx, texth);
		    		  g.setColor(sc.fg);
				    }
                    g.drawLine(xxx, oy2 + texth, x2, oy2 + texth);
                    g.drawArc(xxx - textw/2, oy2 + texth, textw, texth, 90, -180);
                    if (printinganswers && format.answers == 0)
                    {
                    	(new n(sum.n_numbers[2])).paint(g, c.nspec, xxx, oy2, x2 - xxx, texth);
                    }
                    sum.n_numbers[0].paint(g, c.nspec, xxx + textw, oy2 + texth, x2 - xxx - textw, texth);
                    int xxxx = sum.n_numbers[1].chwidth() * textw;
       				sum.n_numbers[1].paint(g, c.nspec, xxx - xxxx, oy2 + texth, xxxx, texth);
				  }
				  else
				  {
					// s[1] is divisor, space, dividend, so its length minus the space's index is
					// the dividend plus one cell, and xs is where the bracket starts.
					int xs = x2 - (s[1].length() - s[1].indexOf(' ')) * textw;
					if (s[0].indexOf('?') >=0 )
					{
					  // The answer box runs from xs to x2 less divextra cells.
					  if (startbox == 0) {startbox = xs; stopbox = xs + x2 - divextra * textw - xs;}
					  if (sc.bg != null) // fill with white to prevent previous addend showing
				      {
				        g.setColor(Color.white);
				        g.fillRect(xs, oy2, x2 - divextra * textw - xs, texth);
				        g.setColor(sc.fg);
					  }
					  else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
					  {
				        g.setColor(Color.lightGray);
				        g.fillRect(xs, oy2, x2 - divextra * textw - xs, texth);
		    		    g.setColor(sc.fg);
				      }
					  // With a remainder, remtext follows the box, then a second box
					  // u.numberlen(divisor + 1) cells wide; rr keeps its right end so the
					  // remainder answer can be centred there.
					  if (sum.missingval().indexOf(onesum.remtext) > 0)
					  {
					    g.drawString(onesum.remtext, stopbox + textw * onesum.remtext.length()/2 - c.m.stringWidth(onesum.remtext)/2, yy);
					    int ww = textw * u.numberlen(sum.numbers[1] + 1);
					    if (sc.bg != null) // fill with white to prevent previous addend showing
						{
				          g.setColor(Color.white);
				          g.fillRect(stopbox + textw * onesum.remtext.length(), oy2, ww, texth);
				          g.setColor(sc.fg);
						}
						else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
						{
				          g.setColor(Color.lightGray);
				          g.fillRect(stopbox + textw * onesum.remtext.length(), oy2, ww, texth);
		    		      g.setColor(sc.fg);
				      	}
				      	rr = stopbox + textw * onesum.remtext.length() + ww;
					  }
					}
					g.drawLine(xs, oy2 + texth, x2 - divextra * textw, oy2 + texth);
					g.drawArc(xs - textw/2, oy2 + texth, textw, texth, 90, -180);
					// Decimal answers are drawn above the bracket, one cell per character,
					// starting one cell past xs.
					if (isdecimal && printinganswers && format.answers == 0)
					{
					  char[] ch2 = sum.n_numbers[2].display().toCharArray();
					  for (int jjj=0; jjj<ch2.length; jjj++)
					  {
				  	    g.setFont(c.f);
				  	    g.drawChars(ch2, jjj, 1, xs + textw + jjj * textw + textw/2 - c.m.charWidth(ch2[jjj]) /2, oy2 + c.m.getAscent());
				  	  }
				  	}
				  }
				}
				int ii;
				for (ii=0; ii<s.length; ii++)
				{
				    // Fraction rows: the row with the missing value (or the last row for long
				    // multiplication) gets a box whose ends depend on multiplication, rightop and
				    // the shared columns; other rows follow the columns or, for multiplication,
				    // are right-aligned.
				    if (isfraction && !div)
				    {
				    	// n.underlineunits is turned off while a fraction row draws and set back
				    	// after it.
				    	n.underlineunits = false;
				    	if (!longmult && sum.missing / 2 == ii || longmult && s.length - 1 == ii) // row with ? or long mult answer
		    	        {
			        	  if (mult)
			        	  {
			        	  	if (u.rightop)
			        	  	{
	    	    	      		startbox = x2 - textw * n.chwidth(s[ii]) - textw;
		    	          		stopbox = x2 - textw;
						  	}
						  	else
						  	{
						  	  	if (s[ii].indexOf(' ') > 0) startbox = x2 - textw * n.chwidth(s[ii]) + textw;
						  	  	else startbox = x2 - textw * n.chwidth(s[ii]) - textw;
							  	if (longmult && isdecimal) // special case - don't line up right even if long multiplication!
						  		{
						  		  startbox = Math.min(startbox, x2 - textw * (n.chwidth(s[0]) + n.chwidth(s[1]) - 3));
						  		}
						  		else if (!longmult && isdecimal)
						  		{
						  		  startbox = Math.min(startbox, x2 - textw * (n.chwidth(s[0]) - 1));
						  		  startbox = Math.min(startbox, x2 - textw * (n.chwidth(s[1]) - 1));
						  		}
						  		stopbox = x2;
						  	}
						  }
			          	  else if (u.rightop)
			          	  {
				  	    	startbox = ox + c.vcols[0] - lenleft;
				      		stopbox = ox + c.vcols[0] + lenright + c.nspec.halfgap;
						  }
						  else
						  {
						  	if (ii < s.length - 1) startbox = ox + Math.max(c.vcols[0], textw+2);
						  	else startbox = ox + c.vcols[0];
						  	stopbox = ox + c.vcols[1] + lenright + c.nspec.halfgap;
						  }
          	    		  if (sc.bg != null) // fill with white to prevent previous addend showing
           			      {
				          	g.setColor(Color.white);
				          	g.fillRect(startbox, oy2, stopbox - startbox, texth);
				          	g.setColor(sc.fg);
						  }
						  else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
						  {
				          	g.setColor(Color.lightGray);
				          	g.fillRect(startbox, oy2, stopbox - startbox, texth);
		    		    	g.setColor(sc.fg);
				      	  }
		      	    	  // For a row with a space, the operator is painted apart from the number:
		      	    	  // the first character, or the last with rightop.
		      	    	  if (s[ii].indexOf(' ') > 0)
				    	  {
						    if (isdecimal)
						    {
				    	      if (!u.rightop) n.paint(g, c.nspec, c.vcols, s[ii].substring(0, 1), x2 - n.width(c.nspec, s[ii].substring(0, 1)), oy2, w1, texth);
				      		  else n.paint(g, c.nspec, c.vcols2, s[ii].substring(s[ii].length()-1), x2 - n.width(c.nspec, s[ii].substring(s[ii].length()-1)), oy2, w1, texth);
				      	    }
						    else if (!u.rightop) n.paint(g, c.nspec, c.vcols, s[ii].substring(0, 1), ox, oy2, w1, texth);
						    else n.paint(g, c.nspec, c.vcols2, s[ii].substring(s[ii].length()-1), ox, oy2, w1, texth);
					      }
			              // On the answer sheet with answers in the sums, the missing number is
			              // written right-aligned in the box for multiplication, otherwise along
			              // the columns.
			              if (format.answers == 0 && startbox > 0 && printinganswers)
			        	  {
			        	  	String a = (new n(sum.n_numbers[sum.missing/2])).toString();
			        	  	if (mult)
			        	  	{
			        	  		int wa = n.width(c.nspec, a);
			        	  	    n.paint(g, c.nspec, a, stopbox - wa, oy2, wa, texth);
			        	  	}
		    	      	    else if (u.rightop) n.paint(g, c.nspec, c.vcols, a, ox, oy2, w1, texth);
		    	      	    else n.paint(g, c.nspec, c.vcols2, a, ox, oy2, w1, texth);
					      }
				        }
				        else if (mult)
			        	{
			        	  // Real fraction multiplication right-aligns rows to the centre plus half
			        	  // the last row's width.
			        	  if (isrealfraction) x2 = ox + w1/2 + n.width(c.nspec, s[s.length-1])/2;
			        	  if (u.rightop)
			        	  {
	    	          		n.paint(g, c.nspec, s[ii].substring(s[ii].length() - 1), x2 - textw, oy2, textw, texth);
	    	      	  		String a = s[ii].substring(0, s[ii].length() - 1);
	    	      	  		int wa = n.width(c.nspec, a);
				        	n.paint(g, c.nspec, a, x2 - textw - wa, oy2, wa, texth);
				      	  }
				      	  else if (s[ii].length() > 0) n.paint(g, c.nspec, s[ii], x2 - n.width(c.nspec, s[ii]), oy2, n.width(c.nspec, s[ii]), texth);
						}
			    	    else if (!u.rightop && s[ii].indexOf(' ') <= 0) n.paint(g, c.nspec, c.vcols2, s[ii], ox, oy2, w1, texth);
				      	else n.paint(g, c.nspec, c.vcols, s[ii], ox, oy2, w1, texth);
					    n.underlineunits = true; // always do this
				    }
				    else if (!div || !isrealfraction)
				    {
				      // Whole-number rows and non-fraction division: one cell per character,
				      // right-aligned at x2. The first '?' sets startbox; in the answer row the
				      // box spans the widest row (bb is set), otherwise it grows one cell per '?'.
				      char[] ch = s[ii].toCharArray();
				      int xx = x2 - ch.length * textw;
				      boolean bb = false;
		              for (int jj = 0; jj<ch.length; jj++)
		              {
		  	        	if (ch[jj] != '?') // small numbers
		  	        	{
		  	        	  g.drawChars(ch, jj, 1, xx + textw/2 - c.m.charWidth(ch[jj]) /2, yy);
		  	        	}
		  	        	else if (!div)
		  	        	{
		  					if (startbox == 0)
		  					{
		  					  	startbox = xx;
		  					  	// The answer row's box covers xlen cells, as wide as the widest
		  					  	// row.
		  					  	if (sum.missing / 2 == sum.numbers.length - 1) // answer row - box covers the widest number
  								{
  								  int sx = x2 - xlen * textw - (u.rightop ? textw : 0);
  								  stopbox = sx + xlen * textw;
  								  bb = true;
  				      			  if (sc.bg != null) // fill with white to prevent previous addend showing
				    	          {
			        	    		g.setColor(Color.white);
			        	    		g.fillRect(sx, oy2, xlen * textw, texth);
			        	    		g.setColor(sc.fg);
					    	      }
					    	      else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
					    	      {
				        	        g.setColor(Color.lightGray);
				        	        g.fillRect(sx, oy2, xlen * textw, texth);
		    				        g.setColor(sc.fg);
				      	          }
  								}
		  					}
		  					if (!bb)
		  					{
		  					  stopbox = xx + textw;
				    		  if (sc.bg != null) // fill with white to prevent previous addend showing
				    	      {
			        	        g.setColor(Color.white);
			        	        g.fillRect(xx + 1, oy2, textw, texth - 1);
			        	        g.setColor(sc.fg);
					    	  }
					    	  else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
					    	  {
				        	    g.setColor(Color.lightGray);
				        	    g.fillRect(xx + 1, oy2, textw, texth - 1);
		    				    g.setColor(sc.fg);
				      		  }
				      		}
					    }
				    	xx = xx + textw;
					  }
					  // Answer digits are right-aligned to end at stopbox, and a remainder is
					  // centred between the end of remtext and rr. startbox is cleared so a later
					  // row starts a new box.
					  if ((!div || !isdecimal) && format.answers == 0 && startbox > 0 && printinganswers)
		  	     	  {
		  	     	    String a = sum.missingval();
		  	     	    int loc;
   						if ((loc = a.indexOf(onesum.remtext)) > 0)
		  	     	    {
		  	     	      String a1 = a.substring(0, loc - 1);
		  	     	      String a2 = a.substring(loc + onesum.remtext.length() + 1);
		  	     	      char[] ch1 = a1.toCharArray();
		  	     	      int len = ch1.length;
						  for (int jj = 0; jj<len; jj++)
		              	  {
		  	        		g.drawChars(ch1, jj, 1, stopbox - textw * (len - jj) + textw/2 - c.m.charWidth(ch1[jj]) /2, yy);
		  	          	  }
		  	          	  int rx = stopbox + textw * onesum.remtext.length();
		  	          	  g.drawString(a2, rx + (rr - rx)/2 - c.m.stringWidth(a2)/2, yy);
		  	     	    }
		  	     	    else
		  	     	    {
		  	     	      char[] ch1 = a.toCharArray();
		  	     	      int len = ch1.length;
						  for (int jj = 0; jj<len; jj++)
		              	  {
		  	        		g.drawChars(ch1, jj, 1, stopbox - textw * (len - jj) + textw/2 - c.m.charWidth(ch1[jj]) /2, yy);
		  	          	  }
		  	          	}
		  	     	  	startbox = 0;
		  	     	  }
					}
				    oy2 = oy2 + texth;
				    yy = yy + texth;
				}
				g.setColor(sc.fg);
				// Rules under the last row: lines above and below the box for fractions, lines
				// above and below the last row when '=' is the last operator, else the last
				// operator character drawn at the left or right end of the last row.
				if (!sum.gotdiv)
				{
				    if (isfraction)
				    {
				      g.drawLine(startbox, oy2-texth, stopbox,  oy2-texth);
				      g.drawLine(startbox, oy2, stopbox,  oy2);
				    }
				    else if (sum.equalpos == sum.sa.length - 2)
				    {
				      if (u.rightop)
				      {
				        g.drawLine(x2 - textw, oy2-texth, x2 - xlen * textw - textw, oy2-texth);
				        g.drawLine(x2 - textw, oy2, x2 - xlen * textw - textw, oy2);
				      }
				      else
				      {
				        g.drawLine(x2, oy2-texth, x2 - xlen * textw, oy2-texth);
				        g.drawLine(x2, oy2, x2 - xlen * textw, oy2);
				      }
				    }
				    else
				    {
				      if (u.rightop)
				      {
				        g.drawString(sum.ops.substring(sum.ops.length()-1), x2 - textw, yy-texth);
				      }
				      else
				      {
				        g.drawString(sum.ops.substring(sum.ops.length()-1), x2 - textw * xlen, yy-texth);
				      }
				    }
				}
				break;
			}
  		    // Sentence: trailing placeholder characters are found from the end, the words before
  		    // them drawn, and their cells filled as the answer box.
  		    case 2: // sentence
  		    {
    			  int xl;
    			  // The scan needs a character that isn't a placeholder somewhere before them, or
    			  // it runs past the start of the string.
    			  for (xl = s[0].length()-1; s[0].charAt(xl) == (isfraction ? '4' : '?'); xl--);
  		  	      String s2 = s[0].substring(0, xl + 1);
  	        	  int xx2 = ox;
			      int yy2 = oy + hh/2 + c.m.getAscent()/2;
  			      g.drawString(addend1, ox - c.m.stringWidth(nums), yy2);
  			      g.drawString(s2, xx2, yy2);
  			      if (sc.bg != null) // fill with white to prevent previous addend showing
  		    	  {
			        g.setColor(Color.white);
			        g.fillRect(xx2 + c.m.stringWidth(s2), oy + h1/2 - texth/2, (s[0].length()-xl) * textw, texth);
			        g.setColor(sc.fg);
				  }
				  else if (printinganswers && format.answers == 0 || format.graybg) // fill with gray
				  {
				    g.setColor(Color.lightGray);
				    g.fillRect(xx2 + c.m.stringWidth(s2), oy + h1/2 - texth/2, (s[0].length()-xl) * textw, texth);
		    	    g.setColor(sc.fg);
				  }
			      if (format.answers == 0 && printinganswers)
  				  {
  					  // The answer is centred in the box.
  					  String s3 = (isfraction ? sum.n_numbers[2].display() : sum.missingval());
  		  	          g.drawString(s3, xx2 + c.m.stringWidth(s2) + (s[0].length()-xl) * textw/2 - c.m.stringWidth(s3)/2, yy2);
				  }
				  break;
			}
			// Table: cells are h1 / (rows + 2) high and w1 / (columns + 2) wide and the grid is
			// centred, leaving a cell of margin; only the result cells are filled, not the head
			// row and column.
			case 3: // table
			{
			      if (stab == null) return;
			      int ch = h1/(stab.length+2);
			      int oy2 = oy + h1/2 - ch*stab.length/2;
			      int hthis = ch*stab.length;
			      int cw = w1/(stab[0].length+2);
			      int ox2 = ox + w1/2 - cw*stab[0].length/2;
			      int wthis =  cw*stab[0].length;
		  	      if (sc.bg != null)
		    	  {
			        g.setColor(sc.bg);
			        g.fillRect(ox2+cw, oy2+ch, wthis - cw, hthis - ch);
				  }
				  else if (format.answers == 0 && printinganswers || format.graybg) // fill with gray
				  {
				    g.setColor(Color.lightGray);
				    g.fillRect(ox2+cw, oy2+ch, wthis - cw, hthis - ch);
				  }
                  int mm = 0;
		    	  g.setColor(sc.fg);
				  g.drawRect(ox2, oy2, wthis, hthis);
				  for (int i=1; i<stab.length; i++)
				  {
				    g.drawLine(ox2, oy2 + ch * i, ox2+wthis, oy2 + ch * i);
				  }
				  for (int i=1; i<stab[0].length; i++)
				  {
				    g.drawLine(ox2 + cw * i, oy2, ox2 + cw * i, oy2+hthis);
				  }
				  for (int i=0; i<stab.length; i++)
				  {
				    for (int j=0; j<stab[i].length; j++)
				    {
				      // mm is the widest cell in characters.
				      mm = Math.max(mm, isfraction ? n.chwidth(stab[i][j]) : stab[i][j].length());
				    }
				  }
				  int xxx, yyy;
				  if (isfraction) // proportional font
				  {
				    xxx = ox2;
				    yyy = oy2;
				  }
				  else
				  {
				    // Text is right-aligned in each column: for whole numbers the first column's
				    // right edge is half of cell width plus mm cells in, and each character is
				    // drawn a whole number of cells left of it.
				    xxx = ox2 + (cw + textw * mm)/2;
					yyy = oy2 + ch/2 + (isfraction ? 0 : c.m.getAscent()/2);
				  }
				  int xxsave = xxx;
				  n.underlineunits = false;
				  for (int i=0; i<stab[0].length; i++)
				  {
				    if (isfraction) n.paint(g, c.nspec, stab[0][i], xxx, yyy, cw, ch); // fraction
					else
					{
			          char[] charcs = stab[0][i].toCharArray();
                      for (int charc=0; charc<charcs.length; charc++)
                      {
  			            g.drawChars(charcs, charc, 1, xxx - (charcs.length - charc) * textw, yyy);
  				      }
  				    }
				    xxx+=cw;
				  }
			      xxx = xxsave;
				  for (int i=0; i<stab.length; i++)
				  {
				    if (isfraction)
				    {
				    	n.paint(g, c.nspec, stab[i][0], xxx, yyy + i*ch, cw, ch);
				    	// Results appear only on the answer sheet with answers in the sums.
				    	if (format.answers == 0 && printinganswers) for (int j=0; j<stab[i].length; j++)
				    	{
				    	    n.paint(g, c.nspec, stab[i][j], xxx+cw*j, yyy + i*ch, cw, ch);
				    	}
				    }
				    else
				    {
			          char[] charcs = stab[i][0].toCharArray();
                      for (int charc=0; charc<charcs.length; charc++)
                      {
  			            g.drawChars(charcs, charc, 1, xxx - (charcs.length - charc) * textw, yyy + i*ch);
  				      }
		              if (format.answers == 0 && printinganswers) for (int j=0; j<stab[i].length; j++)
		              {
		            	String s3 = String.valueOf(stab[i][j]);
  		  	            g.drawString(s3, xxx+cw*j - c.m.stringWidth(s3), yyy + i*ch);
		              }
		            }
				  }
				  n.underlineunits = true;
				  break;
			}
			// Answer list: sizes every answer list if none is sized yet, then for whole numbers
			// splits the text to 7/8 of the width and centres each line; fractions and ratios
			// paint with nspeca.
			case 5: // answer list
			{
				  if (s == null && c.normfa == null)
				  {
				    for (int i=0; i<psums.length; i++) if (psums[i] != null) psums[i].setfonta(g, c.screenwidth, c.screenheight);
				  }
				  if (!isrealfraction && !isratio)
				  {
				    g.setFont(c.normfa);
				    FontMetrics fm = c.normma;
				    String[] ss = u.splitString(u.split(s[0], w1 * 7 / 8, fm));
				    int th = fm.getHeight();
				    for (int i=0; i<ss.length; i++)
				    {
				      g.drawString(ss[i], ox + w1/2 - fm.stringWidth(ss[i])/2, oy + h1/2 - th * ss.length/2 + i * th + th/2 + fm.getAscent()/2);
				    }
				    break;
				  }
				  n.paint(g, c.nspeca, s[0], ox, oy, w1, h1);
				  break;
			}
			}
		}

		/**
		 * Draws the area's background and border for sum types 0 to 2 only; other types draw
		 * nothing here. Type 0 just fills, 1 draws a rectangle, 2 a rounded rectangle whose
		 * corners are min(w1/4, h1/4) (20 for 200 x 80), and 3 an oval.
		 */
		void putsurround(Graphics g, int ox, int oy, int w1, int h1)
		{
        if (sc.sumtype <= 2)
        switch (sc.surround)
        {
          case 0: // surround none
            if (sc.bg != null)
            {
              g.setColor(sc.bg);
              g.fillRect(ox, oy, w1, h1);
            }
            break;
          case 1: // rectangle
            if (sc.bg != null)
            {
              g.setColor(sc.bg);
              g.fillRect(ox, oy, w1, h1);
            }
            g.setColor(sc.surroundcolor);
            g.drawRect(ox, oy, w1, h1);
            break;
          case 2: // rounded
            int dxh = Math.min(w1/4, h1/4);
            if (sc.bg != null)
            {
              g.setColor(sc.bg);
              g.fillRoundRect(ox, oy, w1, h1, dxh, dxh);
            }
            g.setColor(sc.surroundcolor);
            g.drawRoundRect(ox, oy, w1, h1, dxh, dxh);
            break;
          case 3: // oval
            if (sc.bg != null)
            {
              g.setColor(sc.bg);
              g.fillOval(ox, oy, w1, h1);
            }
            g.setColor(sc.surroundcolor);
            g.drawOval(ox, oy, w1, h1);
            break;
		}
	  }
    }


	/**
	 * Layout cache for one output target: c1 for the screen, c2 rebuilt for each printed page.
	 * Column positions are kept with the width they were worked out for and redone only when that
	 * width changes; resize asks setfontfr to size afresh.
	 */
	class colclass
	{
		/**
		 * Horizontal fraction columns, valid for width w1cols.
		 */
		int[] cols;
		int w1cols;
		/**
		 * Vertical fraction columns for width vw1cols; vcols2 is vcols shifted left by one entry.
		 */
		int[] vcols;
		int vw1cols;
		int[] vcols2;
		n.nspec nspec;
		/**
		 * Answer list sizing for fractions and ratios.
		 */
		n.nspec nspeca;
		Font f;
		Font smallf;
		FontMetrics m;
		FontMetrics smallm;
		/**
		 * Smallest answer-list font so far, with its metrics.
		 */
		Font normfa;
		FontMetrics normma;
		/**
		 * Font for text items, kept until a line no longer fits.
		 */
		Font textfont;
		FontMetrics tm;
		int screenwidth;
		int screenheight;
		boolean resize;
	}

	/**
	 * Number field for the current area's rows of sums; changes made by setbuttons are ignored
	 * through setting, others snapshot for undo and rebuild the page.
	 */
	class editnumberdown extends u.editnumber
	{
		public editnumberdown(String label, int lo, int hi, int vv)
		{
			super(label, lo, hi, vv);
		}
		public void vsignal(int newvalue)
		{
        	if (setting) return;
        	saveforundo();
			format.sums[currarea].down = newvalue;
        	setupsums();
		}
	}
	/**
	 * Same as editnumberdown, for the sums across.
	 */
	class editnumberacross extends u.editnumber
	{
		public editnumberacross(String label, int lo, int hi, int vv)
		{
			super(label, lo, hi, vv);
		}
		public void vsignal(int newvalue)
		{
        	if (setting) return;
        	saveforundo();
			format.sums[currarea].across = newvalue;
        	setupsums();
		}
	}

	/**
	 * The saved layout, kept in the db stores under type 14 and copied through serialization for
	 * undo. It declares no serialVersionUID, so changing its fields or those of sumclass changes
	 * the computed one and can stop stored layouts from reading back.
	 */
	public static class format implements Serializable
	{
		/**
		 * One sumclass per area, row by row: in each row one for the part left of the first
		 * vertical line, then one after each vertical line, which is what areatot counts.
		 */
		sumclass[] sums;
		/**
		 * Row top edges in ascending order; the first, 1638, is about a tenth of the page.
		 */
		int[] hlines = new int[] {1638};
		/**
		 * Per row, ascending x positions of its vertical lines, or null; kept the same length as
		 * hlines.
		 */
		int[][] vlines = new int[1][];
		/**
		 * 0 puts answers in the sums on a separate answer sheet, 1 lists them in order, 2
		 * shuffled, 3 none, matching answerlist's order.
		 */
		int answers;
		boolean htu; // want HTU headings on sums
		boolean graybg; // default background gray

		static class sumclass implements Serializable
		{
			byte sumtype; // 0 = horiz, 1 = vertical, 2 = sentence, 3 = table, 4 = no sums
			byte surround; // 0 = none, 1 = rectangle, 2 = roundrect, 3 = oval;
			/**
			 * across and down give the grid of sums in the area, 2 by 4 unless changed.
			 */
			int across = 2;
			int down = 4;
			String objects;
			String[] text;
			String image;
			/**
			 * null means no background fill.
			 */
			Color bg;
			Color fg = Color.black;
			Color surroundcolor = Color.black;
		}
	}

	/**
	 * Constraints reused for every panel added; separate from the grid2 class of the same name.
	 */
	GridBagConstraints grid2 = new GridBagConstraints();
	static final byte HORZ = 0, VERT = 1, WORDS = 2, TABLE = 3, NOSUMS = 4, ANSWERS = 5;
	static final byte RECT = 1, ROUNDRECT = 2, OVAL = 3;
	/**
	 * Grab distances in logical units: 409 is 2.5% and 819 is 5% of 16384.
	 */
	static final int closey = 409, closex = 819;
	static String publicformats = sharkStartFrame.publicPathplus + "publicformats";
	/**
	 * Top and bottom of the sums region, set by setupsums: heading 455 plus subheading 1024 gives
	 * miny 1479, and 16384 - 327 gives maxy 16057.
	 */
	int miny, maxy;
	grid2 grid2p = new grid2();
	format format;
	/**
	 * Ring of up to 100 serialized format snapshots; currundo is the newest, -1 when none.
	 */
	byte[][] undolist = new byte[100][];
	/**
	 * Index into format.sums of the area being edited.
	 */
	int currarea;
	int currundo = -1;
	String currformat;
	psum[] psums;
	sum csum;
	/**
	 * Placeholder width in characters, worked out in setupsums and capped in setup.
	 */
	int misslen;
   	JPanel panel1 = new JPanel(new GridBagLayout());
	mlabel_base formatlabel = u.mlabel("pagesums_format");
   	JButton change = u.mbutton("pagesums_change");
	String[] list1, listsys;
	/**
	 * Public, student and options format names in that order; listsys and list1 keep the public
	 * and student names so save and delete can tell where a format is stored.
	 */
	String[] formats = u.addString(listsys = db.list(publicformats, (byte)14),
						   u.addString(list1 = db.list(sharkStartFrame.studentList[sharkStartFrame.currStudent].name, (byte)14),
						   db.list(sharkStartFrame.optionsdb, (byte)14)));
	format firsthorz;
   	JList formatlist = new JList(formats);
	sharkImage[] images = sharkImage.findall("print_");
	String[] imagenames = sharkImage.names(images);
	/**
	 * Item 0 is the no-image entry, so combo index i maps to imagenames[i - 1].
	 */
	JComboBox imagelist = new JComboBox(u.addString(new String[] {u.gettext("pagesums_", "noimage")}, u.stripprefix(imagenames)));
   	JPanel panel1page = new JPanel(new GridBagLayout());
   	JPanel panel1sums = new JPanel(new GridBagLayout());
	JPanel lists = new JPanel(new GridBagLayout());
   	JPanel panel1ii = new JPanel(new GridBagLayout());
   	JPanel sumtots = new JPanel(new GridBagLayout());
	/**
	 * Set by saveforundo; saveformat only asks when it is set.
	 */
	boolean changed;
	/**
	 * True while setbuttons fills the controls, so their listeners ignore those changes.
	 */
	boolean setting;
	/**
	 * Lets anonymous listeners use the dialog as a colour chooser's parent.
	 */
	pageofsums printpage = this;
	Color lightred = new Color(255, 192, 192), lightblue = new Color(192, 192, 255);
   	ButtonGroup bg1 = new ButtonGroup();
	String notext = u.gettext("pagesums_", "notext");
	PrinterJob printJob;
	/**
	 * False while the sheet prints and true during the answer-sheet run.
	 */
	boolean wantanswers;
	/**
	 * Masked two-unit answer text, shared across psums and set by setup.
	 */
	String twounits;

	JPanel panel1x;
	private int lastPage = -1;

	/**
	 * Works out what kind of sums are on offer, drops formats that don't suit them, loads the
	 * student's last format or a default, builds the controls and starts sumpage. With no current
	 * sums and no fraction topic it disposes at once and returns.
	 */
	public pageofsums(sum csum)
	{
 	    super(sharkStartFrame.mainFrame);
		this.csum = csum;
		sums = this.csum.currsums;
		addsub = !this.csum.gotdiv && !this.csum.gotmult;
		if (sums != null)
		  {
		    // The sentence layout is only offered when every sum can be put in words.
		    for (int i=0; i<sums.length; i++) if (!sums[i].isSumInWords()) {suminwords = false; break;}
		  }
		else
		{
			if (csum.isfraction)
			{
				// Fraction topics fetch sums and set the kind flags from fractionspec; of units,
				// ratio, decimals and fractions only the first that matches is set.
				sums = fractionspec.getsums(8, 8);
    			if (fractionspec.hascurrency()) iscurrency = true;
    			if (fractionspec.hasunits()) isunits = true;
    			else if (fractionspec.hasratio()) isratio = true;
    			else if (fractionspec.hasdecimals()) isdecimal = true;
    			else if (fractionspec.hasfractions()) isrealfraction = true;
    			if (fractionspec.curr.activity == 8 || fractionspec.curr.activity == 9) multdiv10 = true;
    			vulgar = fractionspec.hasvulgar1();
    			vulgar2 = fractionspec.hasvulgar2();
				isfraction = true;
			}
			else
			{
				dispose();
				return;
			}
		}
        // Without sentences the combo has one fewer entry, so its indexes from 2 up are one less
        // than the sumtype.
        if (!suminwords) type = new JComboBox(typelistnowords);
        else type = new JComboBox(typelistfull);

		horzonly = (isratio || (isfraction && (fractionspec.compare || (fractionspec.hasfractions() && fractionspec.hasdiv()) || fractionspec.curr.activity == 8 || fractionspec.haspercent())));
        if (horzonly) // remove all formats that have a non-horizontal sum
		{
			// Each name is looked up in the public, student and options stores in turn; i steps
			// back after a removal so the name that moved into slot i is checked, and the first
			// all-horizontal format is kept as a fallback.
			format _format;
			for (short i=0; i<formats.length; i++)
			{
				if ((_format = (format)db.find(publicformats, formats[i], (byte)14)) != null ||
					(_format = (format)db.find(sharkStartFrame.studentList[sharkStartFrame.currStudent].name, formats[i], (byte)14)) != null ||
					(_format = (format)db.find(sharkStartFrame.optionsdb, formats[i], (byte)14)) != null)
				{
					if (!allhorz(_format))
					{
						formats = u.removeString(formats, i);
						i--;
					}
					else if (firsthorz == null) firsthorz = _format;
				}
			}
			formatlist.setListData(formats);
		}
        if ((isdecimal && fractionspec.hasdiv()) || fractionspec.makewhole() || isfraction && !isdecimal && (fractionspec.hasadd()||fractionspec.hassub()) &&
        	 (fractionspec.curr.nodiffdenom
        	   || fractionspec.curr.simplediffdenom)) // no table layouts for these topics
		{
			// Same three-store lookup; any format with a table is dropped and i steps back to
			// recheck the slot.
			format _format;
			for (short i=0; i<formats.length; i++)
			{
				if (((_format = (format)db.find(publicformats, formats[i], (byte)14)) != null ||
					(_format = (format)db.find(sharkStartFrame.studentList[sharkStartFrame.currStudent].name, formats[i], (byte)14)) != null ||
					(_format = (format)db.find(sharkStartFrame.optionsdb, formats[i], (byte)14)) != null) &&
					anytable(_format))
				{
					formats = u.removeString(formats, i);
					i--;
				}
			}
			formatlist.setListData(formats);
		}
		// o orders the sums; setupsums reads them through it.
		o = u.shuffle(u.select(sums.length, sums.length));

		// Closing goes through windowClosing, which keeps the dialog open if saveformat returns
		// false.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
 		setBounds(sharkStartFrame.mainFrame.getBounds());
		setResizable(false);
		setTitle(u.gettext("pagesums_", "title", currformat));
		getContentPane().setLayout(new GridBagLayout());
		sumpage.clearWholeScreen = true;
		addWindowListener(new WindowAdapter()
		 {
		  public void windowClosing(WindowEvent event)
		  {
		  	if (saveformat())
		  	{
			  	sumpage.stop();
				dispose();
				// After change mode, a fresh dialog is opened on the same sum.
				if (changing) new pageofsums(pageofsums.this.csum);
			}
          }
          public void windowActivated(WindowEvent event)
          {
		  	requestFocus();
		  }
		 });
		addKeyListener(new KeyAdapter()
		{
		  public void keyPressed(KeyEvent event)
		  {
        	int keyCode = event.getKeyCode();
        	if (keyCode == KeyEvent.VK_ESCAPE)
        	{
			  	sumpage.stop();
	        	dispose();
				if (changing) new pageofsums(pageofsums.this.csum);
			}
			sumpage.keypressed(event);
		  }
		  public void keyTyped(KeyEvent event)
		  {
            sumpage.keytyped(event);
          }
		});
		sumpage.setBackground(Color.white);
		// The last used format name; if it is no longer listed the first is used, and if no store
		// has it a default format is made.
		currformat = student.optionstring("printformat");
		if (u.findString(formats, currformat) < 0) currformat = formats[0];
		if (currformat == null || ((format = (format)db.find(publicformats, currformat, (byte)14)) == null &&
			(format = (format)db.find(sharkStartFrame.studentList[sharkStartFrame.currStudent].name, currformat, (byte)14)) == null &&
			(format = (format)db.find(sharkStartFrame.optionsdb, currformat, (byte)14)) == null))
		{
		  defaultformat();
		}
		// When only horizontal sums are allowed and the chosen format isn't all horizontal, the
		// first horizontal one is used.
		if (horzonly)
    	{
			if (!allhorz(format)) // select first horizontal layout!
			{
				format = firsthorz;
				currformat = formats[0];
			}
		}
		short i = (short)u.findString(formats, currformat);
		if (i < 0) {i = 0; currformat = formats[0];}
		if (i >= 0) formatlist.setSelectedIndex(i);
		// Real fractions show half as many rows; saveformat doubles them back before storing.
		if (isrealfraction) reducelines(format);
		changed = false;
		setTitle(u.gettext("pagesums_", "title", currformat));
   	    setupsums();
   	    type.addActionListener(new ActionListener()
   	    {
   	      public void actionPerformed(ActionEvent e)
   	      {
		  	if (setting) return;
		  	// Maps combo index to sumtype; without sentences, index 2 (table) becomes sumtype 3.
		  	byte typee = (byte)type.getSelectedIndex();
		  	if (!suminwords && typee >= 2) typee++;
		  	if (typee == format.sums[currarea].sumtype) return;
		  	saveforundo();
		  	format.sums[currarea].sumtype = typee;
   	    	setupsums();
   	      }
		});
   	    fieldborder.addActionListener(new ActionListener()
   	    {
   	      public void actionPerformed(ActionEvent e)
   	      {
		  	if (setting) return;
		  	byte surroundd = (byte)fieldborder.getSelectedIndex();
		  	setborder(surroundd);
   	      }
		});
		formatlist.addMouseListener(new MouseAdapter()
		{
		  public void mouseReleased(MouseEvent e)
		  {
			  // Switching formats first asks to save unsaved changes and stays on the current one
			  // if that is cancelled; then the format is loaded, currundo reset, the screen cache
			  // renewed and the page rebuilt.
			  String selected = formats[formatlist.getSelectedIndex()];
		      if (selected.equals(currformat)) return; // no change
		      if (changed)
		      {
		  		if (!saveformat()) return;
		  	  }
  		  	  sumpage.removeAllMovers();
			  currformat = selected;
     		  if ((format  = (format)db.find(publicformats, currformat, (byte)14)) == null &&
			      (format = (format)db.find(sharkStartFrame.studentList[sharkStartFrame.currStudent].name, currformat, (byte)14)) == null &&
			      (format = (format)db.find(sharkStartFrame.optionsdb, currformat, (byte)14)) == null)
			  {
		          defaultformat();
			  }
			  currformat = selected; // in case defaultformat changed this
			  if (isrealfraction) reducelines(format);
			  short i = (short)u.findString(formats, currformat);
			  if (i >= 0) formatlist.setSelectedIndex(i);
			  setTitle(u.gettext("pagesums_", "title", currformat));
			  psums = null; currundo = -1;
		      changed = false;
			  student.setOption("printformat", currformat);
			  c1 = new colclass();
			  c1.screenwidth = sumpage.screenwidth;
			  c1.screenheight = sumpage.screenheight;
			  c1.resize = true;
		      setupsums();
		  }
		});
		formatlist.addKeyListener(new KeyAdapter()
		{
		  public void keyPressed(KeyEvent event)
		  {
        	if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
        	{
        	  dispose();
			  if (changing) new pageofsums(pageofsums.this.csum);
			}
		  }
		});
		imagelist.addKeyListener(new KeyAdapter()
		{
		  public void keyPressed(KeyEvent event)
		  {
        	if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
        	{
        	  dispose();
			  if (changing) new pageofsums(pageofsums.this.csum);
			}
		  }
		});
		type.addKeyListener(new KeyAdapter()
		{
		  public void keyPressed(KeyEvent event)
		  {
        	if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
        	{
        	  dispose();
			  if (changing) new pageofsums(pageofsums.this.csum);
			}
		  }
		});
   	    imagelist.addActionListener(new ActionListener()
   	    {
   	      public void actionPerformed(ActionEvent e)
   	      {
		  	if (setting) return;
		  	int i = imagelist.getSelectedIndex();
		  	String image = (i == 0 ? null : imagenames[i-1]);
		  	saveforundo();
		  	format.sums[currarea].image = image;
   	    	setupsums();
   	      }
		});
        // Side panel: the button row, the format list with its label, then change and exit.
        grid2.fill = grid2.HORIZONTAL; // widen panels
        grid2.gridx = 0; grid2.gridy = -1;
        grid2.weightx = grid2.weighty = 1.0;
		if (formats.length > 0)
		{
			formatlabel.setHorizontalAlignment(formatlabel.CENTER);
			formatlabel.setOpaque(true); formatlabel.setBackground(Color.blue); formatlabel.setForeground(Color.yellow);
	        grid2.fill = grid2.HORIZONTAL;
            panel1.add(panel1e, grid2);

            grid2.weighty = 0.0;
	    	panel1x = new JPanel(new GridBagLayout());
	    	panel1x.add(formatlabel, grid2);
        	grid2.fill = grid2.BOTH;
            grid2.weighty = 2.0;
			panel1x.add(new JScrollPane(formatlist), grid2);
        	change.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e)
        	 {
		  		setforchange();
        	}});
	        grid2.fill = grid2.NONE;
			panel1.add(panel1x, grid2);
	        grid2.weightx = grid2.weighty = 1.0;
			panel1.add(change, grid2);
			panel1.add(exit, grid2);
	        grid2.fill = grid2.NONE;
            grid2.gridx = -1;
            grid2.gridy = 0;
			panel1e.add(refresh, grid2);
			panel1e.add(print, grid2);
			if (shark_2.macOS)
			{
				refresh.setForeground(Color.orange);
				exit.setForeground(Color.red);
				print.setForeground(Color.green);
				change.setForeground(Color.blue);
			}
			else
			{
				refresh.setBackground(Color.yellow);
				exit.setBackground(Color.red); exit.setForeground(Color.white);
				print.setBackground(Color.green);
				change.setBackground(u.lightbluecolor());
			}
		}
		// Answer mode changes are undoable and rebuild the page.
		answerlist.addActionListener(new ActionListener()
		{
		  public void actionPerformed(ActionEvent e)
		  {
		  	if (setting) return;
		  	int i = answerlist.getSelectedIndex();
		  	if (format.answers == i) return;
		  	saveforundo();
		  	format.answers = i;
   	    	setupsums();
		  }
		});
		deleteformat.addActionListener(new ActionListener()
		{
		  public void actionPerformed(ActionEvent e)
		  {
		  	// On confirmation the format is deleted from the public store (special function only),
		  	// then from the student store if listed there, otherwise from the options store, and
		  	// the dialog reopens.
		  	if (u.yesnomess(u.gettext("pagesums_reallydelete", "heading"), u.gettext("pagesums_reallydelete", "message", currformat), sharkStartFrame.mainFrame))
		  	{
		  	  short pos;
		  	  if (shark_2.specialfunc && (pos = (short)u.findString(listsys, currformat)) >= 0)
		  	  {
				db.delete(publicformats, currformat, (byte)14);
				listsys = u.removeString(listsys, pos);
		  	  }
		  	  if ((pos = (short)u.findString(list1, currformat)) >= 0)
		  	  {
			  	db.delete(sharkStartFrame.studentList[sharkStartFrame.currStudent].name, currformat, (byte)14);
			  	list1 = u.removeString(list1, pos);
			  }
			  else db.delete(sharkStartFrame.optionsdb, currformat, (byte)14);
			  formats = u.removeString(formats, currformat);
			  formatlist.setListData(formats);
			  changed = false;
			  sumpage.stop();
			  dispose();
			  new pageofsums(pageofsums.this.csum);
			}
		  }
		});
		print.addActionListener(new ActionListener()
		{
		  public void actionPerformed(ActionEvent e)
		  {
		  	print();
			requestFocus();
		  }
		});
		save.addActionListener(new ActionListener()
		{
		  public void actionPerformed(ActionEvent e)
		  {
		  	saveformat();
			requestFocus();
		  }
		});
		bundo.addActionListener(new ActionListener()
		{
		  public void actionPerformed(ActionEvent e)
		  {
		  	undo();
			requestFocus();
		  }
		});
  		refresh.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent e)
        {
          // Emptying sums makes setupsums fetch a new set whenever the page needs any sums.
          sums = new onesum[0];
		  setupsums();
		  requestFocus();
        }});
		exit.addActionListener(new ActionListener()
		{
		  public void actionPerformed(ActionEvent e)
		  {
		  	if (saveformat())
		  	{
			  	sumpage.stop();
				dispose();
				if (changing) new pageofsums(pageofsums.this.csum);
			}
		  }
		});
		fg.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent e)
        {
          // The chooser starts at the current area's colour; a cancelled chooser returns null and
          // changes nothing.
          Color c = JColorChooser.showDialog(printpage, u.gettext("pagesums_", "fgcolors"), getfg());
          if (c != null) setfg(c);
        }});
		bg.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent e)
        {
          Color c = JColorChooser.showDialog(printpage, u.gettext("pagesums_", "bgcolors"), getbg());
          if (c != null)
          {
            // Choosing white is stored as no background.
            if (c.equals(Color.white)) setbg(null);
            else setbg(c);
          }
        }});
		bordercolor.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent e)
        {
          Color c = JColorChooser.showDialog(printpage, u.gettext("pagesums_", "bordercolors"), getfg());
          if (c != null) setbordercolor(c);
        }});
		grid2.fill = grid2.BOTH; // widen panels
        grid2.gridx = -1; grid2.gridy = 0; grid2.gridheight = 1;
        grid2.weightx = grid2.weighty = 1.0;
		// The page panel is 15/16 of the screen height times 2/3 wide (a height of 1080 gives
		// 1012, then 674 pixels) and the side panel takes the rest of the width.
		sumpage.setMaximumSize(new Dimension(sharkStartFrame.screenSize.height * 15 / 16 * 2 / 3, sharkStartFrame.screenSize.height));
		sumpage.setMinimumSize(new Dimension(sharkStartFrame.screenSize.height * 15 / 16 * 2 / 3, sharkStartFrame.screenSize.height));
		sumpage.setPreferredSize(new Dimension(sharkStartFrame.screenSize.height * 15 / 16 * 2 / 3, sharkStartFrame.screenSize.height));
		panel1.setMaximumSize(new Dimension(sharkStartFrame.screenSize.width - sharkStartFrame.screenSize.height * 15 / 16 * 2 / 3, sharkStartFrame.screenSize.height));
		panel1.setMinimumSize(new Dimension(sharkStartFrame.screenSize.width - sharkStartFrame.screenSize.height * 15 / 16 * 2 / 3, sharkStartFrame.screenSize.height));
		panel1.setPreferredSize(new Dimension(sharkStartFrame.screenSize.width - sharkStartFrame.screenSize.height * 15 / 16 * 2 / 3, sharkStartFrame.screenSize.height));
		panel1x.setMinimumSize(new Dimension((sharkStartFrame.screenSize.width - sharkStartFrame.screenSize.height * 15 / 16 * 2 / 3) * 5 / 6, sharkStartFrame.screenSize.height * 3 / 5));
		panel1x.setPreferredSize(new Dimension((sharkStartFrame.screenSize.width - sharkStartFrame.screenSize.height * 15 / 16 * 2 / 3) * 5 / 6, sharkStartFrame.screenSize.height * 3 / 5));
		getContentPane().add(panel1, grid2);
		grid2.weightx = 0;
		getContentPane().add(sumpage, grid2);
		validate();
		setVisible(true);
		sumpage.allclicks = true;
		sumpage.start1();
		sumpage.clearWholeScreen = true;
		sumpage.startrunning();
		requestFocus();
	}

	/**
	 * Switches to change mode: rebuilds the side panel with the layout controls, adds the mouse
	 * handling that picks up lines or selects an area, and rebuilds the page, which now includes
	 * the editing grid.
	 */
	void setforchange()
	{
		changing = true;
		panel1e.removeAll();
	  	panel1.removeAll();
        if (images.length > 0)
        {
          grid2.weighty = 0.0f;
          grid2.fill = grid2.BOTH;
          grid2.weighty = 1.0f;
    	  panel1ii.add(new JScrollPane(imagelist), grid2);
    	  imagelist.setToolTipText(u.gettext("pagesums_images", "tooltip"));
    	  panel1ii.setToolTipText(u.gettext("pagesums_images", "tooltip"));
		  panel1ii.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.red, 2), u.gettext("pagesums_", "images"), TitledBorder.CENTER, TitledBorder.TOP));
		  ((TitledBorder)panel1ii.getBorder()).setTitleColor(Color.red);
		}
        grid2.fill = grid2.NONE;
        grid2.gridx = -1; grid2.gridy = 0;
		panel1c.add(fg, grid2);
		panel1c.add(bg, grid2);
		panel1c.add(bordercolor, grid2);
		panel1c.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.red, 2), u.gettext("pagesums_", "colors"), TitledBorder.CENTER, TitledBorder.TOP));
		((TitledBorder)panel1c.getBorder()).setTitleColor(Color.red);
		JPanel panel = new JPanel(new GridBagLayout());
        grid2.fill = grid2.NONE; grid2.weightx = 1.0;
		panel.add(refresh, grid2);
		panel.add(print, grid2);
        grid2.weighty = 0.0f;
        grid2.fill = grid2.HORIZONTAL;
        grid2.gridx = 0; grid2.gridy = -1;
		panel1.add(panel, grid2);

        grid2.fill = grid2.NONE;
  	  	// create advanced panel
    	JPanel panel1 = new JPanel(new GridBagLayout());
		// A local panel1 holds the advanced controls; this.panel1 is the side panel.
		panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black, 2), u.gettext("pagesums_change", "label"), TitledBorder.CENTER, TitledBorder.TOP));
		((TitledBorder)panel1.getBorder()).setTitleColor(Color.black);
	  	panel1.add(panel1page, grid2);
	  	grid2.fill = grid2.HORIZONTAL; // try convincing components to widen
		panel1.add(panel1sums, grid2);
        grid2.fill = grid2.NONE;
	  	this.panel1.add(panel1, grid2);
        grid2.fill = grid2.HORIZONTAL; // try convincing components to widen
		this.panel1.add(panel1e, grid2);
        grid2.fill = grid2.NONE;
        panel1page.add(answerlist, grid2);
        answerlist.setToolTipText(u.gettext("pagesums_", "answertt"));
		answerlist.addKeyListener(new KeyAdapter()
		{
		  public void keyPressed(KeyEvent event)
		  {
        	if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
        	{
        	  dispose();
			  if (changing) new pageofsums(pageofsums.this.csum);
			}
		  }
		});
        panel1page.add(wantHTU, grid2);
        panel1page.add(graybg, grid2);
        if (!horzonly) panel1sums.add(type, grid2);
        grid2.fill = grid2.NONE;
        type.setToolTipText(u.gettext("pagesums_", "typett"));
  		// Sums down range 1 to 20 and across 1 to 12, starting from the current area's values.
  		getdown = new editnumberdown(u.gettext("pagesums_", "down"), 1, 20, format.sums[currarea].down);
    	getacross = new editnumberacross(u.gettext("pagesums_", "across"), 1, 12, format.sums[currarea].across);
        grid2.fill = grid2.NONE; grid2.gridx = -1; grid2.gridy = 0;
        sumtots.add(getacross, grid2);
        sumtots.add(getdown, grid2);
		sumtots.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.red, 2), u.gettext("pagesums_", "sumtots"), TitledBorder.CENTER, TitledBorder.TOP));
		((TitledBorder)sumtots.getBorder()).setTitleColor(Color.red);
		grid2.gridx = 0; grid2.gridy = -1;
        panel1sums.add(fieldborder, grid2);
        fieldborder.setToolTipText(u.gettext("pagesums_", "bordertt"));
		grid2.fill = grid2.HORIZONTAL;
        panel1sums.add(sumtots, grid2);
		grid2.fill = grid2.NONE;
        wantHTU.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent e)
        {
		  if (setting) return;
		  format.htu = wantHTU.isSelected();
		  setupsums();
        }});
        graybg.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent e)
        {
		  if (setting) return;
		  format.graybg = graybg.isSelected();
		  setupsums();
        }});
		fieldborder.addKeyListener(new KeyAdapter()
		{
		  public void keyPressed(KeyEvent event)
		  {
        	if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
        	{
        	  dispose();
			  if (changing) new pageofsums(pageofsums.this.csum);
			}
		  }
		});
		wantHTU.addKeyListener(new KeyAdapter()
		{
		  public void keyPressed(KeyEvent event)
		  {
        	if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
        	{
        	  dispose();
			  if (changing) new pageofsums(pageofsums.this.csum);
			}
		  }
		});
		graybg.addKeyListener(new KeyAdapter()
		{
		  public void keyPressed(KeyEvent event)
		  {
        	if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
        	{
        	  dispose();
			  if (changing) new pageofsums(pageofsums.this.csum);
			}
		  }
		});

		changetext = u.mbutton("pagesums_changetext");
		changetext.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e)
	    {
	    new stringedit_base(u.gettext("pagesums_", "edittitle"), format.sums[currarea].text)
	    {
	      public boolean update(String[] value)
	      {
	        saveforundo();
		  	// An empty edit is stored as null, meaning no text.
		  	if ((value.length == 1 && value[0].length() == 0) || value.length == 0) value = null;
		  	format.sums[currarea].text = value;
   	    	setupsums();
	        return true;
	      }
	    };
      }});
		panel1sums.add(panel1c, grid2);
        grid2.fill = grid2.BOTH;
		panel1sums.add(panel1ii, grid2);
		panel1sums.add(changetext, grid2);
		panel1sums.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue, 2), u.gettext("pagesums_", "sums"), TitledBorder.CENTER, TitledBorder.TOP));
		((TitledBorder)panel1sums.getBorder()).setTitleColor(Color.blue);

		panel1page.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.magenta, 2), u.gettext("pagesums_", "page"), TitledBorder.CENTER, TitledBorder.TOP));
		((TitledBorder)panel1page.getBorder()).setTitleColor(Color.magenta);

        grid2.gridx = -1; grid2.gridy = 0;
        grid2.weightx = 1.0;
		panel1e.add(bundo, grid2);
		panel1e.add(save, grid2);
		panel1e.add(deleteformat, grid2);
		if (shark_2.macOS)
		{
			exit.setForeground(Color.red);
			deleteformat.setForeground(Color.blue);
			bundo.setForeground(Color.blue);
			save.setForeground(Color.blue);
		}
		else
		{
			exit.setBackground(Color.red); exit.setForeground(Color.white);
			deleteformat.setBackground(u.lightbluecolor());
			bundo.setBackground(u.lightbluecolor());
			save.setBackground(u.lightbluecolor());
		}
		panel1e.add(exit, grid2);
		panel1e.setBackground(lightblue);
		validate();
		repaint();
	    sumpage.addMouseListener(new MouseAdapter()
        {
          // Order matters: a press above miny starts a new horizontal line, one near a row line
          // (not the first) picks it up, and in the row under the mouse the left strip starts a
          // new vertical line while a press near a vertical line picks it up. Any other press
          // selects the area under the mouse.
          public void mousePressed(MouseEvent event)
          {
          	if (!changing) return;
		    if (sumpage.mousey < miny)
		    {
		      pickup = new pickup(0);
			  sumpage.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
	          return;
	        }
            for (int px=1; px<format.hlines.length; px++)
            {
              if (Math.abs(sumpage.mousey - ((format.hlines[px]) )) < closey)
              {
                pickup = new pickup(px);
			    sumpage.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                return;
			  }
            }
	        for (int area=0; area<format.hlines.length; area++)
		      {
		        if (area == format.hlines.length-1 || sumpage.mousey < ((format.hlines[area+1]) ))
		        {
		          if (sumpage.mousex < closex)
		          {
            	    pickup = new pickup(area, -1);
				    sumpage.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		            return;
				  }
				  if (format.vlines[area] != null)
			  	  for (int area2 = 0; area2<format.vlines[area].length; area2++)
		          {
				    if (Math.abs(sumpage.mousex - (format.vlines[area][area2]) ) < closex)
		            {
            	      pickup = new pickup(area, area2);
				      sumpage.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		              return;
		            }
		          }
		        }
		        currarea = getareanum(); // keep this here so that colour changes work
		      }
		  }
          public void mouseReleased(MouseEvent event)
          {
          	// Applies the drop only when a line was picked up.
          	if (pickup != null) releasepickup();
    	  }
        });
		sumpage.addKeyListener(new KeyAdapter()
		{
		  public void keyPressed(KeyEvent event)
		  {
        	if (event.getKeyCode() == KeyEvent.VK_ESCAPE) dispose();
		  }
		});
		setupsums();
	}


	/**
	 * Applies a dropped line to the format and rebuilds. New lines are rejected near the margins
	 * or other lines, otherwise a line and new areas copied from a neighbour go in. A moved line
	 * dropped near its neighbour merges the two, one dropped near the next line or page edge is
	 * removed, and otherwise it just moves. format.sums must stay in row-by-row area order, so
	 * every change to hlines or vlines inserts or removes the matching sumclass entries.
	 */
	void releasepickup()
	{
	      if (pickup.horz)
	      {
	        if (pickup.val == 0)
	        {
	          // A new horizontal line must be at least closey below miny and above maxy; a
	          // rejected drop changes nothing.
	          if (((pickup.y < miny + closey) || (pickup.y > maxy - closey))) // check against page margins
	          {
	            sumpage.removeMover(pickup);
	            pickup = null;
	            return;
	          }
              for (int px=0; px<format.hlines.length; px++) // check against existing lines
              {
                if (Math.abs(pickup.y - ((format.hlines[px]) )) < closey)
                {
                  sumpage.removeMover(pickup);
                  pickup = null;
                  return;
                }
              }
			  saveforundo();
	          int i1;
	          // i1 is the new line's index, the first existing line below it. For hlines {1638,
	          // 8000}, vlines {null, {8192}} and a drop at 12000, i1 is 2, the new row copies the
	          // line at 8192, splits is 2 and getareanum(2, 0) is 3, so two copies go in at areas
	          // 3 and 4.
	          for (i1=1; i1<format.hlines.length; i1++)
	          {
                if (pickup.y < ((format.hlines[i1]) )) break;
              }
              int[] newhlines = new int[format.hlines.length + 1];
              System.arraycopy(format.hlines, 0, newhlines, 0, i1);
              if (i1 < format.hlines.length) System.arraycopy(format.hlines, i1, newhlines, i1 + 1, format.hlines.length - i1);
              newhlines[i1] = pickup.y;
              int[][] newvlines = new int[newhlines.length][];
              System.arraycopy(format.vlines, 0, newvlines, 0, i1);
              if (i1 < format.hlines.length) System.arraycopy(format.vlines, i1, newvlines, i1 + 1, format.hlines.length - i1);
              // The new row inherits the vertical lines of the row it was cut from.
              if (newvlines[i1-1] != null)
              {
                newvlines[i1] = new int[newvlines[i1-1].length];
                System.arraycopy(newvlines[i1-1], 0, newvlines[i1], 0, newvlines[i1].length);
              }
              int splits = 1 + (newvlines[i1] == null ? 0 : newvlines[i1].length);
              format.sumclass[] newsums = new format.sumclass[format.sums.length + splits];
		      // getareanum still uses the old vlines here, which gives the right index because the
		      // rows before i1 are unchanged.
		      System.arraycopy(format.sums, 0, newsums, 0, i1 = getareanum(i1, 0));
		      if (i1 < format.sums.length) System.arraycopy(format.sums, i1, newsums, i1 + splits, format.sums.length - i1);

	          for (int ii=0; ii<splits; ii++)
	          {
	          	newsums[i1+ii] = new format.sumclass();
				// Each new area copies the one before it, so they inherit the split area's
				// settings.
				copysumclass(newsums[i1+ii-1], newsums[i1+ii]);
	          }
              format.hlines = newhlines;
              format.vlines = newvlines;
              format.sums = newsums;
	        }
            else
            {
			  saveforundo();
              int check;
              // Dropped within closey of the line above: that row's line and areas are removed and
              // the dragged line takes the upper position, so the row below it now starts there.
              if (Math.abs(pickup.y - ((format.hlines[pickup.val-1]) )) < closey) // check for too close to previous line
              {
     		    	check = format.hlines[pickup.val-1]; // keep previous line position
     		    	removeh(pickup.val-1);
     		    	format.hlines[pickup.val-1] = check;
              }
              else if (((pickup.val < format.hlines.length - 1 && Math.abs(pickup.y - ((format.hlines[pickup.val+1]) )) < closey))
				 || pickup.y > maxy - closey) // check to see if removing
	          {
            	// Near the next line or the page bottom: the line and the row below it are
            	// removed, and the row above grows to fill.
            	removeh(pickup.val); // remove current
	          }
              else format.hlines[pickup.val] = pickup.y;
            }
	      }
	      else // vertical
	      {
	        if (pickup.valv < 0) // new vertical line?
	        {
	          // A new vertical line must be at least closex from both page edges and from the
	          // row's other lines.
	          if ((pickup.x < closex) || (pickup.x > 16384 - closex)) // check against page edges
	          {
	            sumpage.removeMover(pickup);
	            pickup = null;
	            return;
	          }
              if (format.vlines[pickup.val] != null) for (int v = 0; v<format.vlines[pickup.val].length; v++) // check against existing vlines
              {
                if (Math.abs(pickup.x - (format.vlines[pickup.val][v]) ) < closex)
				{
				  sumpage.removeMover(pickup);
				  pickup = null;
				  return;
				}
   	          }
			  saveforundo();
			  // The row's first vertical line adds one area right after the row's first area,
			  // copying it.
			  if (format.vlines[pickup.val] == null) // first vertical line in this row
			  {
			    format.vlines[pickup.val] = new int[] {pickup.x};
	            format.sumclass[] newsums = new format.sumclass[format.sums.length + 1];
	            int area;
		        System.arraycopy(format.sums, 0, newsums, 0, area = getareanum(pickup.val, 1));
		        if (area < format.sums.length) System.arraycopy(format.sums, area, newsums, area + 1, format.sums.length - area);
		        newsums[area] = new format.sumclass();
				copysumclass(format.sums[area-1], newsums[area]);
	            format.sums = newsums;
	            sumpage.removeMover(pickup);
	            pickup = null;
	            setupsums();
	            return;
			  }
              int i;
              // Finds the insert index i; the new area goes at getareanum(val, i + 1), right of
              // the line, copying the area to its left.
              for (i=0; i<format.vlines[pickup.val].length; i++)
              {
                if (pickup.x < ((format.vlines[pickup.val][i]) )) break;
              }
              int[] newvlines = new int[format.vlines[pickup.val].length + 1];
              System.arraycopy(format.vlines[pickup.val], 0, newvlines, 0, i);
              if (i < format.vlines[pickup.val].length) System.arraycopy(format.vlines[pickup.val], i, newvlines, i + 1, format.vlines[pickup.val].length - i);
              newvlines[i] = pickup.x;
              format.sumclass[] newsums = new format.sumclass[format.sums.length + 1];
		      System.arraycopy(format.sums, 0, newsums, 0, i = getareanum(pickup.val, i+1));
		      if (i < format.sums.length) System.arraycopy(format.sums, i, newsums, i + 1, format.sums.length - i);
		      newsums[i] = new format.sumclass();
			  copysumclass(format.sums[i-1], newsums[i]);
			  format.vlines[pickup.val] = newvlines;
              format.sums = newsums;
	        }
            else
            {
			  saveforundo();
              // The row's first line dropped near the left edge is removed with the area left of
              // it.
              if (pickup.valv == 0 && pickup.x < closex) // check for too close to page edge
              {
     		      removev(pickup.val, 0);
              }
              else if (pickup.valv > 0 && Math.abs(pickup.x - ((format.vlines[pickup.val][pickup.valv-1]) )) < closex) // check for too close to previous line
              {
                // Near the line to the left: that line and the area left of it are removed, and
                // the moved line takes its position.
                int check = format.vlines[pickup.val][pickup.valv-1]; // keep previous line position
     		    removev(pickup.val, pickup.valv-1);
     		    format.vlines[pickup.val][pickup.valv-1] = check;
              }
			  else if ((pickup.valv < format.vlines[pickup.val].length - 1 && Math.abs(pickup.x - ((format.vlines[pickup.val][pickup.valv+1]) )) < closex)
				|| pickup.x > 16384 - closex) // check to see if removing
	          {
      		    // Near the next line or the right edge: the line and the area to its left are
      		    // removed.
      		    removev(pickup.val, pickup.valv); // remove current
	          }
              else format.vlines[pickup.val][pickup.valv] = pickup.x;
            }
	      }
	      // Every path that gets here removes the pickup and rebuilds the page.
	      sumpage.removeMover(pickup);
	      pickup = null;
          setupsums();
	}

    /**
     * True when every area is horizontal, including for a format with no areas.
     */
    boolean allhorz(format _format) // check sum format is all horizontal
    {
      for (int i=0; i<_format.sums.length; i++)
      {
      	if (_format.sums[i].sumtype != 0) return false;
      }
      return true;
    }

    /**
     * True when any area is a table; false for no areas.
     */
    boolean anytable(format _format) // check sum format has any table
    {
      for (int i=0; i<_format.sums.length; i++)
      {
      	if (_format.sums[i].sumtype == 3) return true;
      }
      return false;
    }

    /**
     * Halves the rows of horizontal areas with more than 2, rounding up: 5 becomes 3, 4 becomes 2.
     * Always returns true.
     */
    boolean reducelines(format _format) // reduce number of lines for fractions
    {
      for (int i=0; i<_format.sums.length; i++)
      {
      	if (_format.sums[i].sumtype == 0 && _format.sums[i].down > 2) _format.sums[i].down = (_format.sums[i].down+1) / 2;
      }
      return true;
    }

    /**
     * Doubles the rows of horizontal areas with more than 2; not an exact inverse of reducelines,
     * since 5 becomes 3 and then 6.
     */
    boolean increaselines(format _format) // increase number of lines for fractions
    {
      for (int i=0; i<_format.sums.length; i++)
      {
      	if (_format.sums[i].sumtype == 0 && _format.sums[i].down > 2) _format.sums[i].down = _format.sums[i].down * 2;
      }
      return true;
    }

    /**
     * Removes row line v with row v and its areas: the row's area count (1 plus its vertical
     * lines) is cut from sums starting at getareanum(v, 0), and entry v from vlines and hlines. v
     * must be a valid row index, and currarea is then recomputed from the mouse.
     */
    void removeh(int v)
    {
        int len = (format.vlines[v] == null ? 1 : format.vlines[v].length + 1);
        format.sumclass[] newsums = new format.sumclass[format.sums.length - len];
        int v1 = getareanum(v, 0);
        System.arraycopy(format.sums, 0, newsums, 0, v1);
        if (v1 < newsums.length) System.arraycopy(format.sums, v1 + len, newsums, v1, newsums.length - v1);
        format.sums = newsums;

        int[][] newvlines = new int[format.vlines.length - 1][];
	    System.arraycopy(format.vlines, 0, newvlines, 0, v);
	    if (v < format.vlines.length - 1) System.arraycopy(format.vlines, v + 1, newvlines, v, format.vlines.length - 1 - v);
	    format.vlines = newvlines;
	    int[] newhlines = new int[format.hlines.length - 1];
	    System.arraycopy(format.hlines, 0, newhlines, 0, v);
	    if (v < format.hlines.length - 1) System.arraycopy(format.hlines, v + 1, newhlines, v, format.hlines.length - 1 - v);
	    format.hlines = newhlines;
        currarea = getareanum();
    }

    /**
     * Removes vertical line v2 of row v and the area to its left, getareanum(v, v2); a row left
     * with no lines gets null. currarea is then recomputed from the mouse.
     */
    void removev(int v, int v2)
    {
        format.sumclass[] newsums = new format.sumclass[format.sums.length - 1];
        int v1 = getareanum(v, v2);

        System.arraycopy(format.sums, 0, newsums, 0, v1);
        if (v1 < newsums.length) System.arraycopy(format.sums, v1 + 1, newsums, v1, newsums.length - v1);
        format.sums = newsums;
        if (currarea >= v1) currarea--; // get area if one below
        if (format.vlines[v].length == 1) format.vlines[v] = null;
        else format.vlines[v] = u.removeint(format.vlines[v], v2);
        currarea = getareanum();
    }

    /**
     * Number of areas, one per row plus one per vertical line; it must equal format.sums.length.
     */
    int areatot()
    {
      int x = 0;
      for (int y=0; y<format.hlines.length; y++)
      {
        x = x + 1;
        if (format.vlines[y] != null) x = x + format.vlines[y].length;
      }
      return x;
    }

    /**
     * Area under the mouse: finds the row (the last line above the mouse), adds the areas of
     * earlier rows, then the vertical lines left of the mouse in this row. It also sets currarea
     * and refreshes the controls.
     */
    int getareanum()
    {
      int ha = 0, va = 0;
      int i;
      for (i=1; i<format.hlines.length; i++)
      {
        if (sumpage.mousey < ((format.hlines[i]) )) break;
      }
      ha = i - 1; // count from 0
      int area = ha;
      for (i = 0; i<ha; i++)
      {
        if (format.vlines[i] != null) area = area + format.vlines[i].length;
      }
      if (format.vlines[ha] != null) for (va = 0; va<format.vlines[ha].length; va++)
      {
        if (sumpage.mousex < ((format.vlines[ha][va]) )) break;
      }
      area = area + va;
	  currarea = area;
	  setbuttons();
      return area;
    }

    /**
     * Area index of column va in row ha: ha plus the vertical lines in the rows above plus va. For
     * vlines {null, {8192}, {4000, 12000}}, (2, 1) gives 2 + 1 + 1 = 4.
     */
    int getareanum(int ha, int va)
    {
      int area = ha;
      for (int i = 0; i<ha; i++)
      {
        if (format.vlines[i] != null) area = area + format.vlines[i].length;
      }
      area = area + va;
      return area;
    }

    /**
     * Rectangle of an area in logical units, walking rows in order; the last row ends at maxy, and
     * an area ends at the next vertical line or the page's right edge. Returns null when arean is
     * past the last area.
     */
    Rectangle getarearect(int arean)
    {
      int counter = 0;
      for (int y=0; y<format.hlines.length; y++)
      {
        int y1 = format.hlines[y];
        int y2 = (y < format.hlines.length - 1 ? format.hlines[y+1] : maxy);
        int h = y2 - y1;
        if (counter == arean) return new Rectangle(0, y1, (format.vlines[y] != null ? format.vlines[y][0] : 16384), h);
        counter++;
        if (format.vlines[y] != null)
        {
          if (counter + format.vlines[y].length > arean)
          {
            int area = arean - counter;
            return new Rectangle(format.vlines[y][area], y1, (area < format.vlines[y].length - 1 ? format.vlines[y][area+1] : 16384) - format.vlines[y][area], h);
          }
          counter = counter + format.vlines[y].length;
        }
      }
      return null;
    }

	/**
	 * Used when a format can't be found: names it after the student plus 'printformat' and makes a
	 * format with one area of default settings filling the page below the first line.
	 */
	void defaultformat()
	{
      int across = 2, down = (sums.length + 1) / 2;
      int dx = 16384 / (across * 2);
      int hy = 16384 / (down * 2);
      int dxh = (16384 - dx * across) / across;
      int hyh = (16384 - hy * down) / down;
	  currformat = sharkStartFrame.studentList[sharkStartFrame.currStudent].name + "printformat";
      format = new format();

    	format.sums = new format.sumclass[1];

    	for (int px=0; px<format.sums.length; px++)
    	{
    		format.sums[px] = new format.sumclass();
    	}
	}

	/**
	 * Asks whether to save unsaved changes; false tells the caller to cancel, true to go on.
	 * Public formats without the special function can only be saved under a new name, so their
	 * list lacks the save-same choice and the answer is shifted up by one to keep the same case
	 * numbers.
	 */
	boolean saveformat()
	  {
        if (!changed) return true;
		String[] opts;
		String pmess;
        if (shark_2.specialfunc || u.findString(listsys, currformat) < 0)
        {
          opts = new String[] {u.gettext("pagesums_", "savesame"), u.gettext("pagesums_", "savenew"), u.gettext("pagesums_", "savedont"), u.gettext("pagesums_", "savecanc")};
          pmess = u.gettext("pagesums_saveformat", "message", currformat);
        }
        else
        {
          opts = new String[] {u.gettext("pagesums_", "savenew"), u.gettext("pagesums_", "savedont"), u.gettext("pagesums_", "savecanc")};
          pmess = u.gettext("pagesums_saveformat", "messagesys", currformat);
		}
    	JOptionPane optionPane =
      	new JOptionPane(pmess,
                      JOptionPane.PLAIN_MESSAGE,
                      JOptionPane.YES_NO_OPTION,
                      null,
                      opts,
                      opts[0]);
        JDialog dialog =
         optionPane.createDialog(sharkStartFrame.mainFrame, u.gettext("pagesums_savename", "heading"));
        dialog.show();
        int option = u.findString(opts, (String)optionPane.getValue());
        if (opts.length == 3 && option >= 0) option++;
        switch (option)
        {
          // Cancel or no choice returns false, so the caller keeps the dialog and format as they
          // are.
          case -1: return false; // cancel
          case 0: // save same
      		  // Real fractions are saved with their rows doubled back and halved again afterwards.
      		  if (isrealfraction) increaselines(format);
          	  // Saved to the store the name came from: public with the special function, else the
          	  // student's if listed there, else options.
          	  if (shark_2.specialfunc && u.findString(listsys, currformat) >= 0) db.update(publicformats, currformat, format, (byte)14);
          	  else if (u.findString(list1, currformat) >= 0) db.update(sharkStartFrame.studentList[sharkStartFrame.currStudent].name, currformat, format, (byte)14);
          	  else db.update(sharkStartFrame.optionsdb, currformat, format, (byte)14);
      		  if (isrealfraction) reducelines(format);
          	  break;
          case 1: // save new
          	  String[] options = new String[] {"OK"};
	  		  JOptionPane optionPane3 =
      		 new JOptionPane(u.gettext("pagesums_savename", "message"),
                      JOptionPane.PLAIN_MESSAGE,
                      JOptionPane.YES_NO_OPTION,
                      null,
                      options,
                      options[0]);
        	 optionPane3.setWantsInput(true);
        	 optionPane3.setInputValue("");
        	 JDialog dialog3 =
         	optionPane3.createDialog(sharkStartFrame.mainFrame, u.gettext("pagesums_savename", "heading"));
	  		 String isopt;
	  		 P3:
	  		   for (;;)
	  		   {
				 // Loops until a usable name: trailing spaces are cut, an empty name cancels, a
				 // new name is stored where the user chooses, and an existing name may be
				 // overwritten, asked for again or cancelled.
				 dialog3.show();
				 isopt = (String)optionPane3.getInputValue();
				 while (isopt.length() > 0 && isopt.charAt(isopt.length()-1) == ' ') isopt = isopt.substring(0, isopt.length()-1);
				 if (isopt.length() <= 0) return false;
				 if (u.findString(formats, isopt) < 0) // new name
                 {
	  			   if (isrealfraction) increaselines(format);
	  			   if (shark_2.specialfunc && u.yesnomess("pagesums_public1", sharkStartFrame.mainFrame))
	  			   {
    				  db.update(publicformats, isopt, format, (byte)14);
    			   }
    			   else if (u.yesnomess("pagesums_public", sharkStartFrame.mainFrame))
    			   {
    				  db.update(sharkStartFrame.optionsdb, isopt, format, (byte)14);
    			   }
    			   else
    			   {
    				  db.update(sharkStartFrame.studentList[sharkStartFrame.currStudent].name, isopt, format, (byte)14);
     	              list1 = u.addString(list1, isopt);
     	           }
      		       if (isrealfraction) reducelines(format);
     	           formats = u.addString(formats, isopt);
				   break P3;
	  			 }
				 switch (u.yesnocancel("pagesums_already", sharkStartFrame.mainFrame)) // dup!
				 {
					case -1: return false;
					case 0: // copy
      		  			if (isrealfraction) increaselines(format);
          	  			if (shark_2.specialfunc && u.findString(listsys, isopt) >= 0) db.update(publicformats, isopt, format, (byte)14);
          	  			else if (u.findString(list1, isopt) >= 0) db.update(sharkStartFrame.studentList[sharkStartFrame.currStudent].name, isopt, format, (byte)14);
          	  			else db.update(sharkStartFrame.optionsdb, isopt, format, (byte)14);
      		  			if (isrealfraction) reducelines(format);
						break P3;
					case 1: // ask for another name
						continue P3;
				 }
				 break P3;
			   }
       		   // The saved name becomes the student's default format.
       		   student.setOption("printformat", isopt);
               changed = false;
               break;
          case 2: return true;
          case 3: return false;
        }
        return true;
      }

      /**
       * Called before every edit: advances the ring index (from -1 to 0, and from 99 back to 0
       * over the oldest), marks the page changed and the fonts for resizing, and stores the
       * serialized format. A failed write leaves the slot as it was.
       */
      void saveforundo()
      {
      	try
      	{
      		currundo = ++currundo % undolist.length;
      		c1.resize = true;
      		changed = true;
			ByteArrayOutputStream bin = new ByteArrayOutputStream(10000);
			ObjectOutputStream objectout = new ObjectOutputStream(bin);
			objectout.writeObject(format);
			undolist[currundo] = bin.toByteArray();
		} catch (IOException e) {}
      }

      /**
       * Copies every setting; the text array is copied so editing one area's text does not change
       * the other, and a null text leaves to.text unchanged.
       */
      void copysumclass(format.sumclass from, format.sumclass to) // make a copy of a sum class
      {
        to.bg = from.bg;
        to.fg = from.fg;
        to.objects = from.objects;
        to.sumtype = from.sumtype;
        to.surround = from.surround;
        to.surroundcolor = from.surroundcolor;
        if (from.text != null)
        {
          to.text = new String[from.text.length];
          System.arraycopy(from.text, 0, to.text, 0, to.text.length);
        }
        to.image = from.image;
        to.across = from.across;
        to.down = from.down;
      }


      /**
       * Restores the newest snapshot, then clears that slot and steps back, wrapping from 0 to 99,
       * so repeated undos walk back until an empty slot beeps. If reading fails, the slot is kept
       * and nothing changes.
       */
      void undo()
      {
        if (currundo < 0 || undolist[currundo] == null)
        {
          noise.beep();
          return;
	  	}
      	try
      	{
			ByteArrayInputStream bin = new ByteArrayInputStream(undolist[currundo]);
			ObjectInputStream objectin = new ObjectInputStream(bin);
			format = (format)objectin.readObject();
		} catch (StreamCorruptedException e1) {return;}
		catch (IOException e1) {return;}
		catch (ClassNotFoundException e2) {return;}
		// The current area goes back to 0 because the restored layout may have fewer areas.
		psums = null; currarea = 0;
        setupsums();
        undolist[currundo] = null;
        if (--currundo < 0) currundo = undolist.length - 1;
	  }

      /**
       * Rebuilds every mover from the format: counts the items, makes the heading, subheading and
       * footer, fetches more sums if needed, works out placeholder widths, then for each area
       * stacks its text, image, sums and answer list inside the area's rectangle, all in logical
       * units.
       */
      void setupsums()
      {
        int sumtot = 0; // number of sums needed
        // tot counts psums: 3 fixed, plus one per text, image, table and answer list, plus across
        // x down for each sum area.
        int tot = 3; // number of movers, starting with heading, subheading and footer
        sumpage.removeAllMovers();
        if (changing) new grid();
        else sumpage.addMover(grid2p, 0, 0);
        for (int i=0; i<format.sums.length; i++)
        {
          if (format.sums[i].text != null && format.sums[i].text.length > 0) tot++;
          if (format.sums[i].image != null) tot++;
          if (format.sums[i].sumtype == 3)
          {
            sumtot++;
            tot++;
          }
          else if (format.sums[i].sumtype <= 2)
          {
            tot += format.sums[i].across * format.sums[i].down;
            sumtot += format.sums[i].across * format.sums[i].down;
            if (format.answers == 1 || format.answers == 2) tot++;
          }
        }
        psums = new psum[tot];
        // Heading at the top, 455 units high; subheading from 819 for 1024; footer from 16056 for
        // 327.
        psums[0] = new psum(-2, null, 0, 0, 16384, 455, 0);
        psums[1] = new psum(-3, null, 0, 819, 16384, 1024, 0);
        psums[2] = new psum(-4, null, 0, 16056, 16384, 327, 0);
        miny = psums[0].h + psums[1].h;
        maxy = 16384 - psums[2].h;
        // Fetches a fresh set when the page needs more sums than are held; if no more come back, o
        // is still lengthened so o[sumno] stays in range, and sums wrap by % sums.length.
        if (sumtot > sums.length) // need more sums
        {
          onesum[] newsums;
          if (isfraction) newsums = fractionspec.getsums(sumtot, sumtot);
          else newsums = csum.sorted(sumtot);
          if (newsums.length > sums.length)
          {
            sums = newsums;
            o = u.shuffle(u.select(sumtot, sumtot));
          }
          else if (o.length < sumtot) o = u.shuffle(u.select(sumtot, sumtot));
        }
        // misslen first takes the largest missing value and then becomes its length; maxnum is the
        // largest number in any sum.
        misslen = 0;
        maxnum = 0;
        misslenfr = maxfr = n.n0;
        for (int i=0; i<sums.length; i++)
        {
          if (isfraction)
          {
            maxfr = n.max(maxfr, n.max(sums[i].n_numbers));
            misslenfr = n.max(misslenfr, sums[i].n_numbers[Math.min(sums[i].n_numbers.length - 1, sums[i].missing / 2)]);
          }
          else
          {
            maxnum = Math.max(maxnum, u.max(sums[i].numbers));
            misslen = Math.max(misslen, sums[i].numbers[Math.min(sums[i].numbers.length - 1, sums[i].missing / 2)]);
          }
        }
        maxleft = u.numberlen(csum.maxnum);
        maxnum0 = u.numberlen(csum.maxnum0());
        maxnum1 = u.numberlen(csum.maxnum1());
        if (!isfraction)
        {
          maxleft = misslen = u.numberlen(misslen);
          // Negatives allow one more character each.
          if (csum.negatives)
          {
            maxleft++;
            maxnum0++;
            misslen++;
          }
        }
        else
        {
          maxleft = maxfr.display().length();
          maxright = 0;
          misslen = maxleft;
        }
        // Units answers get half as much room again: 4 becomes 6.
        if (isunits) misslen = misslen * 3 / 2;
        int next = 3;
        int sumno = 0;
        int first = 0;
        for (int area=0; area<format.sums.length; area++)
        {
          format.sumclass fs = format.sums[area];
          Rectangle r = getarearect(area);
          // htuline and ansline add a row for the HTU heading (the same test as setup) and one for
          // an answer list.
          int htuline = (format.htu && maxnum > 10 && maxnum <= 1000 && addsub ? 1 : 0);
          int ansline = (format.answers != 1 && format.answers != 2 ? 0 : 1);
          // Text takes its share of the area by line count; for a horizontal area 8000 high with 4
          // rows and one text line, hh is 8000 * 1 / (4 + 1) = 1600. A no-sums area gives all its
          // height to the text, halved when there is an image.
          if (fs.text != null && fs.text.length > 0) // text at top of area
          {
            int hh = r.height;
            if (fs.sumtype != 4)
            {
              if (fs.sumtype == 1) hh = hh * fs.text.length / (fs.down * (sums[sumno].numbers.length + htuline + ansline + fs.text.length + 1));
              else if (fs.sumtype == 3) hh = hh * fs.text.length / (fs.down + fs.text.length + 1);
              else hh = hh * fs.text.length / (fs.down + htuline + ansline + fs.text.length);
            }
            if (fs.image != null) hh /= 2;
            psums[next++] = new psum(area, null, r.x, r.y, r.width, hh, -1);
            r.height -= hh;
            r.y += hh;
          }
          if (fs.image != null) // image below text
          {
            int hh = r.height;
            // The image takes a quarter of what is left, or all of it in a no-sums area.
            if (fs.sumtype != 4) hh /= 4;
            psums[next++] = new psum(area, null, r.x, r.y, r.width, hh, -2);
            r.height -= hh;
            r.y += hh;
          }
          int rowh = 0;
          int ansh = 0;
          if (fs.sumtype == 1) // vertical
          {
            int numlen = (isfraction ? sums[0].n_numbers.length : sums[0].numbers.length);
            // Vertical: unit is one text row; 9000 high with 3 rows of 3 numbers, no HTU and an
            // answer list gives 9000 / (9 + 1 + 1) = 818, rows of 2454, and half a unit of top
            // margin.
            int unit = r.height / (fs.down * (numlen + htuline) + ansline + 1);
            r.y += unit / 2;
            r.height -= unit / 2;
            ansh = unit;
            rowh = unit * (numlen + htuline);
          }
          else if (fs.sumtype <= 2)
          {
            // Other sum types: one row per sum row plus the answer list and a spare row split top
            // and bottom; 6000 high with 4 rows and no list gives 1200, starting 600 down.
            rowh = r.height / (fs.down + ansline + 1);
            r.y += rowh / 2;
            r.height -= rowh / 2;
            ansh = rowh;
          }
          switch (fs.sumtype)
          {
            case 0:
            case 1:
            case 2:
              first = next;
              for (int d=0; d<fs.down; d++)
              {
                for (int a=0; a<fs.across; a++)
                {
                  // Sums are numbered from 1 in each area, row by row, and taken through o so each
                  // area gets the next sums in shuffled order.
                  psums[next++] = new psum(area, sums[o[sumno++] % sums.length],
                                           r.x + r.width * a / fs.across, r.y + rowh * d,
                                           r.width / fs.across, rowh, d * fs.across + a + 1);
                }
              }
              break;
            case 3:
              // A table takes the whole remaining area and the next sum without going through o.
              psums[next++] = new psum(area, sums[sumno++], r.x, r.y, r.width, r.height, 0);
              break;
          }
          if (fs.sumtype <= 2) // same box width for all sums in the area
          {
            int bw = 0;
            for (int j=first; j<next; j++)
            {
              for (int k=0; k<psums[j].s.length; k++)
              {
                if (isfraction) bw = Math.max(bw, n.chwidth(psums[j].s[k]));
                else bw = Math.max(bw, psums[j].s[k].length());
              }
            }
            // Vulgar sums use a fixed width of 17 cells.
            if (vulgar || vulgar2) bw = 17;
            for (int j=first; j<next; j++) psums[j].boxwidth = bw;
          }
          if (fs.sumtype <= 2 && (format.answers == 1 || format.answers == 2)) // answer list below sums
          {
            // The list sits in the bottom ansh of the area; tosum is its own index, so fromsum to
            // tosum - 1 are this area's sums.
            psums[next++] = new psum(-1, null, r.x, r.y + r.height - ansh, r.width, ansh, 0);
            psums[next-1].fromsum = first;
            psums[next-1].tosum = next - 1;
            psums[next-1].answero = u.select(psums[next-1].tosum - first, psums[next-1].tosum - first);
            if (format.answers == 2) psums[next-1].answero = u.shuffle(psums[next-1].answero);
          }
        }
        // A fresh screen cache, so fonts and columns are sized for the new layout.
        c1 = new colclass();
        c1.screenwidth = sumpage.screenwidth;
        c1.screenheight = sumpage.screenheight;
        for (int i=0; i<next; i++)
        {
          sumpage.addMover(psums[i], psums[i].x, psums[i].y);
        }
        c1.resize = true;
        setbuttons();
        sumpage.startrunning();
        requestFocus();
      }

      /**
       * Loads the current area's settings into the controls with setting true, so their listeners
       * don't treat this as an edit; does nothing outside change mode.
       */
      void setbuttons()
      {
        if (!changing) return;
        setting = true;
        getacross.setvalue(format.sums[currarea].across);
        getdown.setvalue(format.sums[currarea].down);
        fieldborder.setSelectedIndex(format.sums[currarea].surround);
        byte sumtype = format.sums[currarea].sumtype;
        // Inverse of the combo mapping: without sentences, sumtype 3 and up show one index lower.
        type.setSelectedIndex(!suminwords && sumtype >= 2 ? sumtype - 1 : (int)sumtype);
        wantHTU.setSelected(format.htu);
        graybg.setSelected(format.graybg);
        answerlist.setSelectedIndex(format.answers);
        setting = false;
      }

      /**
       * Colour setters snapshot for undo but don't rebuild: psums share the area's sumclass, so
       * the next paint shows the colour.
       */
      void setfg(Color fg)
      {
        saveforundo();
        format.sums[currarea].fg = fg;
      }

      void setbg(Color bg)
      {
        saveforundo();
        format.sums[currarea].bg = bg;
      }

      void setbordercolor(Color surroundcolor)
      {
        saveforundo();
        format.sums[currarea].surroundcolor = surroundcolor;
      }

      /**
       * Only a real change is recorded and rebuilt.
       */
      void setborder(byte surround)
      {
        if (format.sums[currarea].surround == surround) return;
        saveforundo();
        format.sums[currarea].surround = surround;
        setupsums();
      }

      Color getfg()
      {
        return format.sums[currarea].fg;
      }

      Color getbg()
      {
        return format.sums[currarea].bg;
      }

      Color getbordercolor()
      {
        return format.sums[currarea].surroundcolor;
      }

      /**
       * True if any area has a background, text or border colour other than black or white, or an
       * image; a null background counts as none.
       */
      boolean color() // true if anything on the page is not black and white
      {
        for (int i=0; i<format.sums.length; i++)
        {
          if (format.sums[i].bg != null && !format.sums[i].bg.equals(Color.white) && !format.sums[i].bg.equals(Color.black)
              || !format.sums[i].fg.equals(Color.white) && !format.sums[i].fg.equals(Color.black)
              || !format.sums[i].surroundcolor.equals(Color.white) && !format.sums[i].surroundcolor.equals(Color.black)
              || format.sums[i].image != null) return true;
        }
        return false;
      }

      /**
       * Prints the sheet and, when answers go in the sums, the same layout again as a one-copy
       * answer sheet; printing errors are ignored. Once the dialog is accepted, the sheet number
       * advances and the heading text is rebuilt for the next sheet.
       */
      void print()
      {
        wantanswers = false;
        printJob = PrinterJob.getPrinterJob();
        printJob.setJobName("Printing sums");
        PageFormat pf = printJob.defaultPage();
        pf.setOrientation(PageFormat.PORTRAIT);
        printJob.setPrintable(this, pf);
        if (printJob.printDialog())
        {
          try
          {
            printJob.print();
          } catch (Throwable e) {}
          wantanswers = format.answers == 0;
          if (wantanswers) // print separate answer sheet
          {
            // lastPage is reset so the answer run starts its page afresh.
            lastPage = -1;
            printJob.setCopies(1);
            try
            {
              printJob.print();
            } catch (Throwable e) {}
          }
          printJob = null;
          sheet++;
          psums[0].sc.text[0] = u.edit(u.gettext("pagesums_", "heading1"), String.valueOf(sheet), sharkStartFrame.currPlayTopic.name);
          lastPage = -1;
          student.setOption("printformat", currformat);
        }
      }

      /**
       * Printable callback. Only page 0 exists; the first call for a page returns PAGE_EXISTS
       * without drawing and a repeat call draws, so calls for pages 0, 0, 1 give a blank pass, the
       * drawn page, then NO_SUCH_PAGE.
       */
      public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
      {
        g.translate((int)pf.getImageableX(), (int)pf.getImageableY());
        Dimension d = new Dimension((int)pf.getImageableWidth(), (int)pf.getImageableHeight());
        if (pageIndex > 0) return NO_SUCH_PAGE;
        if (pageIndex != lastPage)
        {
          lastPage = pageIndex;
          return PAGE_EXISTS;
        }
        int width = d.width;
        int height = d.height;
        // ox and oy are always 0, since the translate above already moved to the imageable area.
        int ox = d.width - width;
        int oy = d.height - height;
        // The clone is shallow, so the printing flags go on the real psums and are cleared at the
        // end.
        psum[] ps = psums.clone();
        for (int i=0; i<ps.length; i++) ps[i].printing = true;
        // A new printer cache each time, sized to the imageable area, so the screen sizes in c1
        // are untouched.
        c2 = new colclass();
        c2.screenwidth = width;
        c2.screenheight = height;
        for (int i=0; i<ps.length; i++) ps[i].setfont(g, width, height);
        for (int i=0; i<ps.length; i++) ps[i].setfonta(g, width, height);
        if (!wantanswers)
        {
          for (int i=0; i<ps.length; i++)
          {
            mover m = ps[i];
            m.paint(g, m.x * width / 16384 + ox, m.y * height / 16384 + oy, m.w * width / 16384, m.h * height / 16384);
          }
          grid2p.paint(g, ox, oy, width, height);
        }
        if (wantanswers)
        {
          printinganswers = true;
          // The answer sheet gets the heading1a heading; print restores heading1 after the job.
          ps[0].sc.text[0] = u.edit(u.gettext("pagesums_", "heading1a"), String.valueOf(sheet), sharkStartFrame.currPlayTopic.name);
          for (int i=0; i<psums.length; i++)
          {
            mover m = ps[i];
            m.paint(g, m.x * width / 16384 + ox, m.y * height / 16384 + oy, m.w * width / 16384, m.h * height / 16384);
          }
          grid2p.paint(g, ox, oy, width, height);
          // g is disposed only after the answer sheet.
          g.dispose();
          printinganswers = false;
        }
        for (int i=0; i<ps.length; i++) ps[i].printing = false;
        return PAGE_EXISTS;
      }

	  /**
	   * c1 caches the screen layout and c2 the printer layout; each psum picks one by its printing
	   * flag.
	   */
	  colclass c1 = new colclass();
	  colclass c2 = new colclass();

	  runMovers sumpage = new runMovers();
    /**
     * Non-null only while a line is being dragged.
     */
    pickup pickup;
	onesum[] sums;
	String[] sample;
	/**
	 * Shuffled order in which setupsums takes sums; indexes are reduced % sums.length.
	 */
	int[] o;
	boolean addsub;
 	boolean changing;
 	boolean printinganswers;
	boolean handcursor;
	/**
	 * Sheet number shown in the heading, advanced after each print.
	 */
	int sheet = 1;

	int maxnum = 0;
	/**
	 * Right-alignment widths for the first and second operands of horizontal sums; maxleft is used
	 * for the others.
	 */
	int maxnum0, maxnum1;
	/**
	 * Kind flags, only set for fraction topics in the constructor.
	 */
	boolean isfraction, isrealfraction, isdecimal, isunits, iscurrency, isratio, vulgar, vulgar2, multdiv10;
	n maxfr, misslenfr;
	int maxleft, maxright;
	int lenleft, lenright;


	// list of possibilities for sum-type
	JComboBox type;
    /**
     * Order matches sumtype 0 to 4; typelistnowords leaves out sentences.
     */
    String[] typelistfull =
    { u.gettext("pagesums_horz", "label"),
      u.gettext("pagesums_vert", "label"),
      u.gettext("pagesums_words", "label"),
       u.gettext("pagesums_table", "label"),
      u.gettext("pagesums_nosums", "label") };
    String[] typelistnowords =
    { u.gettext("pagesums_horz", "label"),
      u.gettext("pagesums_vert", "label"),
       u.gettext("pagesums_table", "label"),
      u.gettext("pagesums_nosums", "label") };
    boolean suminwords = true;
    boolean horzonly;

	u.editnumber getdown;
	u.editnumber getacross;
	JPanel panel1b = new JPanel(new GridBagLayout());
    ButtonGroup bg2 = new ButtonGroup();
    /**
     * Order matches surround codes 0 to 3.
     */
    JComboBox fieldborder = new JComboBox(new String[]
        {u.gettext("pagesums_noborder", "label"), u.gettext("pagesums_rectborder", "label"), u.gettext("pagesums_roundrectborder", "label"),
        u.gettext("pagesums_ovalborder", "label")});

	// panel to select answer behaviour
	JPanel panel1an = new JPanel(new GridBagLayout());
	JPanel panel1an1 = new JPanel(new GridBagLayout());
    ButtonGroup bg3 = new ButtonGroup();
    /**
     * Order matches format.answers 0 to 3.
     */
    JComboBox answerlist = new JComboBox(new String[]
        {u.gettext("pagesums_answerinsum", "label"), u.gettext("pagesums_answerinorder", "label"), u.gettext("pagesums_answershuffle", "label"),
        u.gettext("pagesums_noanswer", "label")});

	JPanel panel1ab = new JPanel(new GridBagLayout());
   	JPanel panel1abb = new JPanel(new GridBagLayout());
	// panel to select colours
	JPanel panel1c = new JPanel(new GridBagLayout());
    mbutton fg = u.mbutton("pagesums_fg");
    mbutton bg = u.mbutton("pagesums_bg");
    mbutton bordercolor = u.mbutton("pagesums_bordercolor");
	JCheckBox wantHTU = u.CheckBox("pagesums_htu");
	JCheckBox graybg = u.CheckBox("pagesums_graybg");
	JPanel panel1d = new JPanel(new GridBagLayout());
   	JPanel panel1s = new JPanel(new GridBagLayout());
   	JPanel panel1ds = new JPanel(new GridBagLayout());
	// panel for buttons
	JPanel panel1e = new JPanel(new GridBagLayout());
    mbutton changetext;
    mbutton delete = u.mbutton("pagesums_delete");
    mbutton textedit = u.mbutton("pagesums_textedit");
    mbutton print = u.mbutton("pagesums_print");
    mbutton save = u.mbutton("pagesums_save");
    mbutton bundo = u.mbutton("pagesums_undo");
    mbutton refresh = u.mbutton("pagesums_refresh");
    mbutton deleteformat = u.mbutton("pagesums_deleteformat");
    mbutton exit = u.mbutton("pagesums_exit");

}
