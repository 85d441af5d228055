/*
 * Builds and draws a grid that splits a two-number multiplication or addition into place-value
 * parts, then runs either an animated demo or an interactive exercise over it. The constructor
 * turns the operands into integers, fills every cell of slots with its expected value and, for
 * demos, lists in fillin the order of cells to reveal. In play, setup is called with steps 0, 1, 2
 * and so on; each call marks a group of cells ready and returns choice strings, which okoverslot,
 * mouseClicked or setwant check against the ready cells. paint lays out the operand line, the
 * cells and the partition lines, and advances the demo through nextstep on a timer. For decimal
 * multiplication it also floats the whole-number answer onto a product line and waits on a fit
 * point for the decimal point.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

public class partition extends mover {
  public Font font;
  public FontMetrics m;
  public boolean isfraction;
  /**
   * Decimal places every value is scaled by; set only for fraction sums, so it stays 0 for decimal
   * multiplication, whose operands are rescaled to whole numbers instead.
   */
  int decplaces;
  /**
   * Operands as scaled integers; side is used only by multiplication.
   */
  int top, side;
  public int across, down; // number of real slots across & down
  /**
   * rad is overwritten by each slot.paint call, so overslot and slot.over use the size from the
   * latest paint.
   */
  public int sloth, slotw, numend, rad; // nominal slot height, width, end of numbers
  /**
   * Indexed [row][column]; row 0 and column 0 hold symbols and parts, and cells never assigned
   * stay null.
   */
  slot slots[][], sumslots[]; // sumslots are the q+op+q above the partition
  char op;
  /**
   * Pixel width at the last layout; paint redoes sizing only when the width it is given differs.
   */
  int lastw1;
  /**
   * Screen width and box geometry recorded at the first layout, restored when a later layout at
   * the same screen width gives non-square slots.
   */
  int startsw, startw, starth, startx, starty;

  /**
   * When nonzero, overrides the step duration that steptime() otherwise derives from the demo
   * speed.
   */
  int steptime;
  long laststep;
  boolean demo;
  /**
   * currstep indexes fillin and is -1 before the first step; fillin holds fillintot cells, each
   * encoded as row * across + column.
   */
  int currstep = -1, fillin[], fillintot;
  /**
   * Bound that stops allfrom from producing further place values, built from the digit count of
   * the larger operand.
   */
  n nmax;
  /**
   * Text the next click must match; setwant stores reject when no ready cell carries the text.
   */
  public String want;
  /**
   * ok and bad are set by mouseClicked; while either one or suspended is true, clicks are ignored,
   * so the caller must clear them.
   */
  public boolean ok, bad, suspended;
  public static String reject =
      u.gettext("u_", "reject");
  public static String plugdecmess =
      u.gettext("u_", "plugdec");
  /**
   * Column headings for addition: the gettext entries followed by the displays of n(1,10) and
   * n(1,100), indexed by place.
   */
  String[] headers =
      u.addString(u.strings(u.gettext("u_", "htu")),
      new String[]{new n(1, 10).toString(), new n(1, 100).toString()});
  /**
   * Shared by every heading slot and sized once, from the first heading painted.
   */
  n.nspec nspec;   // sizing for heading slots
  public String selected; // text of selected slot
  slot selectednum;  // current slot
  public int selectedx, selectedy; // where in absolute coords the selected slot is
  public boolean wantselect; // in insertion mode - click on a slot to select it
  Color fade;
  /**
   * Evaluated during field initialisation, before the constructor body, from the global
   * fractionspec settings rather than from the sum.
   */
  boolean isdecimalmult = fractionspec.hasdecimals() && fractionspec.hasmult();
  /**
   * demult1 is the product line shown above the grid; answer is the plain product of the rescaled
   * whole-number operands.
   */
  String demult1, answer;
  onesum sum;
  public onesum.fitpoint fp;
  /**
   * Game time after which paint opens the fit point for the decimal point; 0 until setup runs out
   * of steps in a decimal multiplication.
   */
  long plugdec;
  public boolean waitfordec; // waiting for decimal place
  public boolean decend;  // finished waiting for decimal place : end the lower partition
  long waitfordec2;  // time to show second decimal sum display
  mover fpmess;// mover to display partition message
  partition thispartition = this;

  /**
   * Any operator other than multiplication or '+' leaves slots and sumslots null.
   */
  public partition(onesum o, boolean demo) {
    this.demo = demo;
    sum = o;
    op = sum.ops.charAt(0);
    int n1, n2;
    // Each operand becomes a whole number, its v times u.tenpower of its own decimal places
    // divided by its d, so the grid works on integers and the point is restored by the player at
    // the end.
    if (isdecimalmult) {
      demult1 = o.n_numbers[0].display() + " " + u.mults + " " + o.n_numbers[1].display();
      n1 = o.n_numbers[0].v * u.tenpower[o.n_numbers[0].decplaces()] / o.n_numbers[0].d;
      n2 = o.n_numbers[1].v * u.tenpower[o.n_numbers[1].decplaces()] / o.n_numbers[1].d;
      nmax = new n(u.tenpower[u.numberlen(Math.max(n1, n2))], 1);
      answer = String.valueOf(n1 * n2);
    } else if (o.isfraction) {
      decplaces = n.maxdecplaces(o.n_numbers);
      nmax = new n(u.tenpower[u.numberlen(n.max(o.n_numbers).roundup())], 1);
      n1 = o.n_numbers[0].v * u.tenpower[decplaces] / o.n_numbers[0].d;
      n2 = o.n_numbers[1].v * u.tenpower[decplaces] / o.n_numbers[1].d;
    } else {
      n1 = o.numbers[0];
      n2 = o.numbers[1];
      nmax = new n(u.tenpower[u.numberlen(Math.max(n1, n2))], 1);
    }
    // Example 23 × 14: across = 4 and down = 4; top row 20, 3, 23; left column 10, 4, 14; interior
    // 200, 30, 80, 12; right column 230, 92; bottom row 280, 42; corner 322.
    if (op == u.mult) {
      top = n1;
      side = n2;
      across = nonzero(top) + 2;
      down = nonzero(side) + 2;
      sumslots = new slot[]
                      {new slot(top), new slot(u.mults),
                      new slot(side)};
      // Operands above the grid start filled so they are always drawn.
      for (int i = 0; i < 3; i++) sumslots[i].filled = true;
      slots = new slot[down][across];
      slots[0][0] = new slot(u.mults);
      slots[0][across - 1] = new slot(top);
      slots[down - 1][0] = new slot(side);
      for (int i = 1; i < across - 1; i++) {
        slots[0][i] = new slot(part(top, i - 1));
      }
      for (int i = 1; i < down - 1; i++) {
        slots[i][0] = new slot(part(side, i - 1));
      }
//      top strip down left side mult rest left side by top value
      for (int i = 1; i < down; i++)
        for (int j = 1; j < across; j++) {
          // Each cell is its row part times its column part divided back by the decimal scale; the
          // long cast keeps the intermediate product from overflowing int.
          slots[i][j] = new slot((int) ((long) slots[i][0].val * slots[0][j].val / u.tenpower[decplaces]));
          // Last-row and last-column cells total their column or row, so the demo animates them
          // with '+'; the rest use the multiplication sign.
          if (i == down - 1 && down > 2 || j == across - 1 && across > 2) {
            slots[i][j].fromop = '+';
          } else {
            slots[i][j].fromop = u.mult;
          }
        }
      // Reveal order: top parts, left parts, interior products, then the right column only when
      // top has more than one part, and the corner only when side does.
      if (demo) {
        fillin = new int[across * down - 1];
        for (int i = 1; i < across - 1; i++) {
          fillin[fillintot++] = i;
        }
        for (int i = 1; i < down - 1; i++) {
          fillin[fillintot++] = i * across;
        }
        for (int i = 1; i < down - 1; i++) {
          for (int j = 1; j < across - 1; j++) {
            fillin[fillintot++] = i * across + j;
          }
        }
        if (across > 3) {
          for (int i = 1; i < down - 1; i++) {
            fillin[fillintot++] = across - 1 + i * across;
          }
        }
        if (down > 3) {
          fillin[fillintot++] = (down - 1) * across + across - 1;
        }
      }
    }
    // Example 347 + 52: across = 5; row 1 holds 300, 40, 7, row 2 holds 0, 50, 2, row 3 holds 300,
    // 90, 9, and the corner 399.
    if (op == '+') {
      top = n1;
      int rightTopInt = n2;
      across = u.numberlen(Math.max(top, rightTopInt)) + 2;
      down = 4;
      sumslots = new slot[]
                      {new slot(top), new slot("+"),
                      new slot(rightTopInt)};
      for (int i = 0; i < 3; i++) sumslots[i].filled = true;
      slots = new slot[down][across];
      slots[0][0] = new slot("+");
      slots[0][0].noback = true;

      for (int i = 1; i < across - 1; i++) {
        int thenum = u.tenpower[across - 2 - i];
        // hdi aligns headings with places so the last decplaces columns get the fraction headings;
        // with no decimals and across = 5, hdi runs 0 to 2 for i = 1 to 3, and columns with
        // negative hdi get no heading.
        int hdi = i + 2 - (across - decplaces - 2);
        if (hdi >= 0) {
          slots[0][i] = new slot(headers[hdi]);
          slots[0][i].heading = true;
          slots[0][i].filled = true;
        }
        // Each operand row holds its digit at place thenum times that place, so a zero digit gives
        // a 0 cell.
        slots[1][i] = new slot(top / thenum % 10 * thenum);
        slots[2][i] = new slot(rightTopInt / thenum % 10 * thenum);
      }
      for (int i = 1; i < across - 1; i++) {
        // Columns are added without carrying, so units 8 and 5 give a 13 cell; only the corner
        // holds the true total.
        slots[3][i] = new slot(slots[1][i].val + slots[2][i].val);
        slots[3][i].fromop = '+';
      }
      slots[3][across - 1] = new slot(top + rightTopInt);
      slots[3][across - 1].fromop = '+';
      // Only nonzero cells are revealed, row by row, then the total.
      if (demo) {
        fillin = new int[across * down - 1];
        for (int i = 1; i < across - 1; i++)
          if (slots[1][i].val > 0) {
            fillin[fillintot++] = across + i;
          }
        for (int i = 1; i < across - 1; i++)
          if (slots[2][i].val > 0) {
            fillin[fillintot++] = across * 2 + i;
          }
        for (int i = 1; i < across - 1; i++)
          if (slots[3][i].val > 0) {
            fillin[fillintot++] = across * 3 + i;
          }
        fillin[fillintot++] = across * 3 + across - 1;
      }
    }
  }

  /**
   * Counts digits up to the last nonzero one: 1200 has length 4, the loop stops at p = 3 since
   * 1200 % 1000 is 200, giving 4 + 1 - 3 = 2. A length of 1 returns before the loop.
   */
  public static int sigdig(int n) {
    int p;
    int nl = u.numberlen(n);
    if (nl == 1) {
      return 1;
    }
    for (p = 1; n % u.tenpower[p] == 0; p++) {
    }
    return nl + (1 - p);
  }

  /**
   * Number of nonzero digits, which is how many parts part() yields: 23 gives 2, 305 gives 2, and
   * 0 counts as one part.
   */
  int nonzero(int n) {
    if (n == 0) {
      return 1;
    }
    String s = String.valueOf(n);
    return s.length() - u.count(s, '0');
  }

  /**
   * Returns the i-th nonzero digit from the left times its place: for 305, i = 0 gives 305 % 1000
   * - 305 % 100 = 300 and i = 1 gives 305 % 10 - 305 % 1 = 5; an i past the last nonzero digit
   * gives 0.
   */
  int part(int n, int i) {
    if (n == 0) {
      return 0;
    }
    String s = String.valueOf(n);
    int k, o = 0;
    for (int j = 0; j < s.length(); j++) {
      if (s.substring(j, j + 1).equals("0")) {
        continue;
      }
      if (o++ == i) {
        k = s.length() - j;
        return n % u.tenpower[k] - n % u.tenpower[k - 1];
      }
    }
    return 0;
  }

  /**
   * Makes slots square: w and h are in 1/16384 screen units, h1 is the smaller of the pixel height
   * per row and width per column, and both sizes are rescaled to across by down such squares.
   */
  public void adjust(int width, int height) {
    int w1 = w * width / 16384;
    int h1 = Math.min(h * height / 16384 / down, w1 / across);
    w = h1 * across * 16384 / width;
    h = h1 * down * 16384 / height;
  }

  /**
   * Filled cells keep their text; only pending input is cancelled.
   */
  public void reset() {
    for (int i = 0; i < down; i++) {
      for (int j = 0; j < across; j++) {
        if (slots[i][j] != null) {
          slots[i][j].ready = false;
        }
      }
    }
  }

  /**
   * One step of the exercise: marks the cells to answer as ready and returns choices. Steps 0 and
   * 1 return generated part values; later steps collect the correct texts and pad them with
   * distractors. A null return ends the sequence.
   */
  public String[] setup(int i) {
    String[] s = null;
    int[] v = null;
    int j, k, j2;
    if (op == u.mult) {
      switch (i) {
        case 0:
          for (j = 1; j < across - 1; j++) {
            slots[0][j].ready = true;
          }
          // mark boxes the operand being split; the next step greys it with fade.
          sumslots[0].mark = true;
          return allfrom(slots[0][across - 1].text); // values along top

        case 1:
          sumslots[0].mark = false;
          sumslots[0].color = fade;
          sumslots[2].mark = true;
          for (j = 1; j < down - 1; j++) {
            slots[j][0].ready = true;
          }
          return allfrom(slots[down - 1][0].text); //values down left side

        case 2:
          slots[0][0].filled = true; // "X" value
          sumslots[2].mark = false;
          sumslots[2].color = fade;
          sumslots[1].color = fade;
          // The down == 2 branch covers a grid with one part row; otherwise rows 1 to down-2 are
          // collected.
          for (j = 1; j < (down == 2 ? 2 : down - 1); j++) {
            for (j2 = 1; j2 < across - 1; j2++) {
              slots[j][j2].ready = true;
              s = u.addString(s, slots[j][j2].text);
              v = u.addint(v, slots[j][j2].val);
            }
          }
          break;

        case 3:
          for (j = 1; j < down - 1; j++) {
            slots[j][across - 1].ready = true;
            s = u.addString(s, slots[j][across - 1].text);
            v = u.addint(v, slots[j][across - 1].val);
          }
          break;

        // The corner is asked for only when side has several parts; otherwise s stays null and the
        // sequence ends below.
        case 4:
          if (down > 3) {
            slots[down - 1][across - 1].ready = true;
            s = new String[]
                         {slots[down - 1][across - 1].text};
            v = u.addint(v, slots[down - 1][across - 1].val);
          }
      }
    } else if (op == '+') {
      switch (i) {
        case 0:
          boolean triv = false; // trivial if any of the parts is zero
          for (j = 1; j < across - 1; j++) {
            slots[1][j].ready = true;
            if (slots[1][j].val == 0) {
              triv = true;
            }
          }
          sumslots[0].mark = true;
          // One "0" choice per zero in the operand plus one per missing decimal place, so
          // zero-digit cells can be filled: with 2 places, "3.5" gets one extra and "4" gets two.
          int zeros = u.count(sumslots[0].text, '0');
          int dpl;
          if ((dpl = fractionspec.decimalplaces()) > 0) { // add zeros for decimal places
            int dpi;
            if ((dpi = sumslots[0].text.indexOf(u.decimal)) < 0) {
              zeros += dpl;
            } else {
              zeros += dpl - (sumslots[0].text.length() - dpi - 1);
            }
          }
          s = allfrom(sumslots[0].text); // partitioned values along first q in sum
          for (j = 0; j < zeros; j++) {
            s = u.addString(s, "0");
          } // trailing zero strings
          // Shuffled so the extra zeros mix in with the part values.
          return u.shuffle(s);

        case 1:
          triv = false; // trivial if any of the parts is zero
          for (j = 1; j < across - 1; j++) {
            slots[2][j].ready = true;
            if (slots[1][j].val == 0) {
              triv = true;
            }
          }
          sumslots[0].mark = false;
          sumslots[0].color = fade;
          sumslots[2].mark = true;
          s = allfrom(sumslots[2].text); // values along second q in sum
          zeros = u.count(sumslots[2].text, '0');
          if ((dpl = fractionspec.decimalplaces()) > 0) { // add zeros for decimal places
            int dpi;
            if ((dpi = sumslots[2].text.indexOf(u.decimal)) < 0) {
              zeros += dpl;
            } else {
              zeros += dpl - (sumslots[2].text.length() - dpi - 1);
            }
          }
          for (j = 0; j < zeros; j++) {
            s = u.addString(s, "0");
          }
          return u.shuffle(s);

        case 2: // bottom row sums
          slots[0][0].filled = true;
          sumslots[2].mark = false;
          sumslots[1].color = fade;
          sumslots[2].color = fade;
          for (j = 1; j < across - 1; j++) {
            slots[3][j].ready = true;
            s = u.addString(s, slots[3][j].text);
            v = u.addint(v, slots[3][j].val);
          }
          break;

        case 3: //  result at bottom r. h. corner
          slots[down - 1][across - 1].ready = true;
          s = new String[]
                       {slots[down - 1][across - 1].text};
          v = u.addint(v, slots[down - 1][across - 1].val);
          break;
      }
    }
    // With no cells collected, early steps get an empty choice list and later ones end the
    // sequence, except decimal multiplication, which first starts the answer animation.
    if (s == null) {
      if (i < 3) {
        return new String[0];
      }
      if (!isdecimalmult) {
        return null;
      }
// special case of decimal multiplication, displays sum above, then waits the user to add decimal place
      waitfordec = true;
      // paint opens the fit point once plugdec passes, the same 600 as the moveto below.
      plugdec = sharkGame.gtime() + 600;
      mover tm = new simpletextmover(
          answer, slotw * 16384 / manager.screenwidth, sloth * 16384 / manager.screenheight);
      tm.temp = true;
      // The answer starts at the bottom right of the box and slides to just after the demult1 text
      // on the top line.
      manager.addMover(tm, x + w - tm.w, y + h - tm.h);
      tm.moveto(x + m.stringWidth(demult1) * 16384 / manager.screenwidth, y, 600);
      return null;
    }
    // pad with distractor values derived from the correct ones
    int mmin = Math.min(s.length * 2, 4);
    for (j = s.length; j < mmin; j++) {
      int base = v[u.rand(v.length)];
      do {
        k = base / new int[]
                           {1, 2, 5, 10}[u.rand(4)]
            * new int[]
                      {1, 2, 5, 10}[u.rand(4)];
      } while (k == 0 || u.inlist(v, k));
      s = u.addString(s, new n(k, u.tenpower[decplaces], (byte) 6).display());
    }
    return s;
  }

  /**
   * For each nonzero digit of q, lists that digit at successive places, divided by q's decimal
   * scale, until n.l(x, nmax) fails; digit 2 of "23" yields 2, 20 and so on. '0', the point and
   * other characters give nothing, since indexOf returns 0 or -1 for them.
   */
  String[] allfrom(String q) {
    String[] v = new String[0];
    int decpl;
    int dpti = q.indexOf(u.decimal);
    if (dpti >= 0) {
      decpl = (q.length() - dpti) - 1;
    } else {
      decpl = 0;
    }
    for (int i = 0; i < q.length(); i++) {
      int place;
      if ((place = "0123456789".indexOf(q.charAt(i))) > 0) {
        if (u.findString(v, q.substring(i, i + 1)) >= 0) {
          continue;
        }
        n x = new n(place, u.tenpower[decpl], (byte) 6);
        while (n.l(x, nmax)) {
          v = u.addString(v, x.display());
          x = new n(x.v * 10, x.d, (byte) 6);
        }
      }
    }
    return v;
  }

  /**
   * Commits the cell chosen in select mode; selectednum must already have been set by a click with
   * wantselect on.
   */
  public void fillsel() { // fill slot with selected element
    selectednum.ready = false;
    selectednum.filled = true;
    selected = null;
  }

  /**
   * Drop test in 1/16384 screen units: maps (x, y) to a cell below the operand line and, for
   * decimal multiplication, the product line. Returns 2 outside the grid or on a cell that is not
   * ready, 0 after filling a ready cell whose text equals s, 1 for a ready cell with other text. A
   * 40-pixel slot on a 1024-wide screen is 640 units, so 1300 units right of this.x is column 2.
   */
  public int okoverslot(int x, int y, String s) {
    int sltop = this.y;
    if (isdecimalmult) {
      sltop += (sloth) * 16384 / manager.screenheight;
    }
    int i = (x - this.x) / (slotw * 16384 / manager.screenwidth);
    int j = ((y - sltop) - sloth * 16384 / manager.screenheight) / (sloth * 16384 / manager.screenheight);
    if (i < 0 || j < 0 || i >= across || j >= down
        || slots[j][i] == null || !slots[j][i].ready) {
      return 2;
    }
    if (slots[j][i].text.equals(s)) {
      slots[j][i].ready = false;
      slots[j][i].filled = true;
      selected = null;
      return 0;
    } else {
      return 1;
    }
  }

  @Override
  public void mouseClicked(int x, int y) {
    int slottop = this.y;
    if (isdecimalmult) {
      slottop += (sloth) * 16384 / manager.screenheight;
    }
    // While a result is pending or play is suspended, clicks are dropped until the caller clears
    // the flags.
    if (demo || ok || bad || suspended) {
      return;
    }
    // Reads manager.mousex and mousey instead of the arguments, clamped so a click outside picks
    // the nearest edge cell.
    int i = Math.max(0, Math.min(across - 1,
        (manager.mousex - this.x) / (slotw * 16384 / manager.screenwidth)));
    int j = Math.max(0, Math.min(down - 1,
        ((manager.mousey - slottop) - sloth * 16384 / manager.screenheight) / (sloth * 16384 / manager.screenheight)));
    if (slots[j][i] == null || !slots[j][i].ready) {
      return;
    }
    if (wantselect) {
      selectednum = slots[j][i];
      selected = slots[j][i].text;
      // Row j + 1 because grid row 0 is drawn one slot height below the operand line.
      selectedx = this.x + i * slotw * 16384 / manager.screenwidth;
      selectedy = slottop + (j + 1) * sloth * 16384 / manager.screenheight;
      return;
    }
    // Succeeds only when the clicked ready cell's text equals want; a null want or any mismatch
    // sets bad.
    if (want != null && want.equals(slots[j][i].text)) {
      ok = true;
      slots[j][i].ready = false;
      slots[j][i].filled = true;
    } else {
      bad = true;
    }
  }

  /**
   * Lets a caller test a choice against the cells still waiting before placing it.
   */
  public boolean fits(String s) {
    for (int i = 0; i < down; i++) {
      for (int j2 = 0; j2 < across; j2++) {
        if (slots[i][j2] != null && slots[i][j2].ready && slots[i][j2].text.equals(s)) {
          return true;
        }
      }
    }
    return false;

  }

  /**
   * True while any cell of the current step still waits for input.
   */
  public boolean anyready() {
    for (int i = 0; i < down; i++) {
      for (int j2 = 0; j2 < across; j2++) {
        if (slots[i][j2] != null && slots[i][j2].ready) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * want gets s only if a ready cell expects it; otherwise the reject text, so the next click is
   * judged against that.
   */
  public void setwant(String s) {
    for (int i = 0; i < down; i++) {
      for (int j2 = 0; j2 < across; j2++) {
        if (slots[i][j2] != null && slots[i][j2].ready && slots[i][j2].text.equals(s)) {
          want = s;
          return;
        }
      }
    }
    want = reject;
  }

  @Override
  public void paint(Graphics g, int x, int y, int ww, int hh) {  // x & y at top of sum, not top of partition
    // y1 and h1 are the grid's top and height; decimal multiplication reserves one row for the
    // product line.
    int y1 = y, h1 = hh;
    if (isdecimalmult) {
      // Once the time set by nextstep passes, the product line gains its result.
      if (waitfordec2 > 0 && sharkGame.gtime() > waitfordec2) {
        demult1 = sum.n_numbers[0].display() + " " + u.mults + " " + sum.n_numbers[1].display() +
            " = " + sum.n_numbers[2].display();
        waitfordec2 = 0;
      }
      if (fp != null && fp.ok && fpmess != null) {
        fpmess.kill = true;
        fpmess = null;
      }
      // hh is split into down + 2 rows: product line, operand line and down grid rows.
      sloth = hh / (down + 2);
      y1 += sloth;
      h1 -= sloth;
    }
    // Layout is redone only when the width changes, which includes the first paint since lastw1
    // starts at 0.
    if (ww != lastw1) {
      fade = manager.getBackground().darker();

      slotw = ww / across;
      sloth = h1 / (down + 1);
      // Non-square slots reshape the box: back to the first recorded geometry when the screen
      // width is unchanged, otherwise through adjust with pixel sizes recomputed.
      if (ww / across != h1 / (down + 1)) {
        if (manager.screenwidth == startsw) {
          w = startw;
          h = starth;
          this.x = this.tox = startx;
          this.y = this.toy = starty;
          x = this.x * manager.screenwidth / 16384;
          y1 = this.y * manager.screenheight / 16384;
        } else {
          adjust(manager.screenwidth, manager.screenheight);
          ww = w * manager.screenwidth / 16384;
          h1 = h * manager.screenheight / 16384;
          slotw = ww / across;
          sloth = h1 / (down + 1);
        }
      }
      if (startsw == 0) {
        startsw = manager.screenwidth;
        starth = h;
        startw = w;
        startx = this.x;
        starty = this.y;
      }
      // The font is sized to the corner total, the widest number, within three quarters of a slot.
      font = sharkGame.sizeFont
          (new String[]{slots[down - 1][across - 1].text}, slotw * 3 / 4, sloth * 3 / 4);
      m = manager.getFontMetrics(font);
      if (isdecimalmult) {
        String ss = sum.n_numbers[0].display() + " " + u.mults + " " + sum.n_numbers[1].display() +
            " = " + sum.n_numbers[2].display();
        int sww = thispartition.w * manager.screenwidth / 16384 * 7 / 8;
        if (m.stringWidth(ss) > sww) {
          font = sharkGame.sizeFont(new String[]{ss}, sww, sloth * 3 / 4);
          m = manager.getFontMetrics(font);
        }
      }
      // numend is the x offset inside a slot where integer parts end, so numbers right-align on
      // it; with decimals it moves left by the width of the point and fraction digits, so points
      // line up.
      numend = slotw / 2 + m.stringWidth(slots[down - 1][across - 1].text) / 2;
      if (decplaces > 0) {
        String s = new n(slots[down - 1][across - 1].val, u.tenpower[decplaces], (byte) 6).decimal(decplaces);
        numend = slotw / 2 + m.stringWidth(s) / 2;
        numend -= m.stringWidth(s.substring(s.length() - (decplaces + 1)));
      }
      lastw1 = ww;
    }

    m.stringWidth(sumslots[0].text + ' ' + sumslots[1].text + ' ' + sumslots[2].text);

    int x2 = x + slotw / 8;

    if (isdecimalmult) {
      if (plugdec > 0 && sharkGame.gtime() > plugdec) {
        if (fp == null) {
          fp = sum.getfitpoint();
          fp.w = w * 3 / 4;
          fp.h = sloth * 16384 / manager.screenheight;
          manager.addMover(fp, this.x, this.y);
          manager.setCursor(null);
          fpmess = new simpletextmover(plugdecmess, w, h / 8);
          manager.addMover(fpmess, this.x, this.y - fpmess.h);
        }
        if (fp.ok) {
          fp.kill = true;
          waitfordec = false;
          decend = true;
        }
      } else {
        g.setColor(Color.gray);
        g.setFont(font);
        g.drawString(demult1, x2, y + m.getAscent());
      }
    }

    // Offsetting by the integer width minus numend cancels what startx adds inside slot.paint, so
    // the operands read left to right from x2, separated by spaces.
    int dpl = sumslots[0].text.indexOf(u.decimals);
    sumslots[0].paint(g, x2 + m.stringWidth(dpl > 0 ? sumslots[0].text.substring(0, dpl) : sumslots[0].text)
        - numend, y1, slotw, sloth);
    x2 += m.stringWidth(sumslots[0].text + ' ');
    sumslots[1].paint(g, x2 + m.stringWidth(sumslots[1].text) - numend, y1, slotw, sloth);
    x2 += m.stringWidth(sumslots[1].text + ' ');
    dpl = sumslots[2].text.indexOf(u.decimals);

    sumslots[2].paint(g, x2 + m.stringWidth(dpl > 0 ? sumslots[2].text.substring(0, dpl) : sumslots[2].text)
        - numend, y1, slotw, sloth);

    // One cell per steptime; stepping past the last cell sets currstep to fillintot, which stops
    // this.
    if (demo&&currstep<fillintot&&sharkGame.gtime() > laststep + steptime()) {
      nextstep();
    }
    g.setFont(font);

    // Grid row i is drawn at row i + 1, below the operand line.
    for (int i = 0; i < down; i++) {
      for (int j = 0; j < across; j++) {
        if (slots[i][j] != null) {
          slots[i][j].paint(g, x + slotw * j, y1 + sloth * (i + 1), slotw, sloth);
        }
      }
    }
    g.setColor(Color.black);
    // Encloses only interior cells, columns 1 to across-2 and grid rows 1 to down-2, leaving parts
    // and totals outside.
    g.drawRect(x + slotw, y1 + sloth * 2,
        ww - slotw * 2, h1 - sloth * 3); // outline rectangle
    for (int i = 1; i < across - 1; i++) { // internal vertical partition lines
      g.drawLine(x + slotw * i, y1 + sloth * 2, x + slotw * i, y1 + h1 - sloth);
    }
    for (int i = 2; i < down; i++) { // internal horizontal partition lines
      g.drawLine(x + slotw, y1 + sloth * i, x + ww - slotw, y1 + sloth * i);
    }
    g.drawRect(x, y, ww, hh); // circumscribing rectangle
  }

  /**
   * Step duration: the field override, else the running game's demo_speed (speed 5 gives 3000),
   * else wordlist.demo_speed (speed 4 gives 1500).
   */
  int steptime() {
    if (steptime != 0) {
      return steptime;
    }
    if (runningGame.currGameRunner != null &&
        runningGame.currGameRunner.game != null &&
        runningGame.currGameRunner.game.demo_speed != 0) {
      return 5000 - 400 * runningGame.currGameRunner.game.demo_speed;
    }
    return 2500 - 250 * wordlist.demo_speed;
  }

  /**
   * Ends the previous animation by clearing its from, then fills the next fillin cell and sets
   * from to the cells its value comes from, so slot.paint slides their texts in over the next
   * steptime.
   */
  void nextstep() {
    if (currstep >= 0 && currstep < fillintot) {
      slots[fillin[currstep] / across][fillin[currstep] % across].from = null;
    }
    if (++currstep >= fillintot) {
      // After the last cell, decimal multiplication floats answer from the corner, or from the
      // first interior cell when each side has one part, to the product line, and waitfordec2
      // makes paint append the result 600 later.
      if(isdecimalmult){
        mover tm = new simpletextmover(
            answer, slotw * 16384 / manager.screenwidth, sloth * 16384 / manager.screenheight);
        tm.temp = true;
        if (across > 3 || down > 3) {
          manager.addMover(tm, x + w - tm.w, y + h - tm.h);
        }else {
          manager.addMover(tm, x + slotw * 16384 / manager.screenwidth, y + sloth * 2 * 16384 / manager.screenheight);
        }
        tm.moveto(x + m.stringWidth(demult1) * 16384 / manager.screenwidth, y, 600);
        waitfordec2 = sharkGame.gtime() + 600;
      }
      return;
    }
    int c = fillin[currstep] % across,
        r = fillin[currstep] / across;  //place to receive the new value
    // Past row 0 the first operand greys; inside the grid the operator and second operand grey
    // too.
    if (r > 0) {
      sumslots[0].color = fade;
      if (c > 0) { // top operands gradually fade
        sumslots[1].color = sumslots[2].color = fade;
      }
    }
    // Sources by position: row 0 from the first operand, column 0 from the second, interior cells
    // from their column and row parts, the last row from the cells above, the last column from the
    // cells to the left, and the corner from the right column when filled, else the bottom row.
    if (r == 0) {
      slots[r][c].from = new slot[]{     // top
          sumslots[0]};
    } else if   (c == 0) {
      slots[r][c].from = new slot[]{      // left side
          sumslots[2]};
    } else if   (c > 0 && (c < across - 1 || across == 2) &&
        r > 0 && (r < down - 1 || down == 2)) { // interior points
      slots[r][c].from = new slot[]{slots[0][c], slots[r][0]};
    } else if   (c > 0 && c < across - 1 && r == down - 1 && down > 2) {  // bottom row
      slots[r][c].from = new slot[down - 2];
      for (int i = 1; i < down - 1; i++) {
        slots[r][c].from[i - 1] = slots[i][c];
      }
    } else if   (c == across - 1 && across > 2 && r > 0 && r < down - 1) {      // right column
      slots[r][c].from = new slot[across - 2];
      for (int i = 1; i < across - 1; i++) {
        slots[r][c].from[i - 1] = slots[r][i];
      }
    } else if   (c == across - 1 && r == down - 1) { // perform final sum on either bottom row or right column
      if (slots[1][across - 1].filled) {
        slots[r][c].from = new slot[down - 2];
        for (int i = 1; i < down - 1; i++) {
          slots[r][c].from[i - 1] = slots[i][across - 1];
        }
      } else {
        slots[r][c].from = new slot[across - 2];
        for (int i = 1; i < across - 1; i++) {
          slots[r][c].from[i - 1] = slots[down - 1][i];
        }
      }
    }
    slots[r][c].filled = true;
    laststep = sharkGame.gtime();
  }

  /**
   * Clears every cell's filled flag and shows the first step at once.
   */
  public void restartdemo() {
    currstep = -1;
    for (int i = 0; i < down; i++) {
      for (int j = 0; j < across; j++) {
        slots[i][j].filled = false;
      }
    }
    nextstep();
  }

  /**
   * True once nextstep has moved past the last fillin entry.
   */
  public boolean finished() {
    return currstep >= fillintot;
  }

  /**
   * For the first ready cell whose centre lies within rad/2 of (x2, y2), returns an offset from
   * the point toward that centre, capped at (rad/2 - distance) * t / 10; null when none is that
   * close. With rad 40, distance 15 and t 10 the length is min(15, 5) = 5.
   */
  public Point overslot(int x2, int y2, int t) {
    for (int j = 0; j < down; j++) {
      for (int i = 0; i < across; i++) {
        if (slots[j][i] != null && slots[j][i].ready) {
          int dx = slots[j][i].midx - x2;
          int dy = slots[j][i].midy - y2;
          if (dx * dx + dy * dy < rad * rad / 4) {
            double a = Math.atan2(dy, dx);
            int l = (int) Math.sqrt(dx * dx + dy * dy);
            l = Math.min(l, (rad / 2 - l) * t / 10);
            return new Point((int) (l * Math.cos(a)), (int) (l * Math.sin(a)));
          }
        }
      }
    }
    return null;
  }

  /**
   * One cell or operand: text is drawn, val is used for arithmetic and is 0 for symbol and heading
   * slots; filled draws text, ready shows a "?" box, heading uses nspec, mark boxes an operand,
   * noback drops the addition background.
   */
  public class slot {
    String text;
    boolean filled, ready, heading, mark, noback;
    int val, midx, midy;
    Color color = Color.black, bk = Color.yellow;
    slot from[];
    char fromop;

    /**
     * Text shows val scaled back by decplaces, so it matches the choice strings built with the
     * same scale.
     */
    slot(int val) {
      this.val = val;
      if (decplaces == 0) {
        text = String.valueOf(val);
      } else {
        text = new n(val, u.tenpower[decplaces], (byte) 6).display();
      }
    }

    slot(String s) {
      val = 0;
      text = s;
    }

    /**
     * Also records centre and rad for hit tests and for other slots' animations.
     */
    void paint(Graphics g, int sx, int sy, int sw, int sh) {
      rad = Math.min(sw * 3 / 4, sh * 3 / 4);
      int diam = sw * 3 / 4;
      midx = sx + sw / 2;
      midy = sy + sh / 2;
      if (filled) {
        g.setColor(color);
        // Source texts slide from their centres; (laststep + steptime - now) / steptime falls from
        // 1 to 0, so halfway through a 3000 step each text is halfway there.
        if (from != null && sharkGame.gtime() < laststep + steptime()) {
          if (from.length == 1) {
            g.drawString(text,
                sx + startx() + (int) ((from[0].midx - midx) *
                    (laststep + steptime() - sharkGame.gtime()) / steptime()),
                (int) (midy + (from[0].midy - midy) *
                    (laststep + steptime() - sharkGame.gtime()) / steptime() + m.getAscent() / 2));
          } else {
            // With several sources the operator stays at the centre while their texts converge.
            g.drawChars(new char[]{fromop}, 0, 1, midx - m.charWidth(fromop) / 2, midy + m.getAscent() / 2);
            for (int i = 0; i < from.length; i++) {
              g.drawString(from[i].text,
                  sx + startx(from[i].text) + (int) ((from[i].midx - midx) *
                      (laststep + steptime() - sharkGame.gtime()) / steptime()),
                  (int) (midy + (from[i].midy - midy) *
                      (laststep + steptime() - sharkGame.gtime()) / steptime() + m.getAscent() / 2));
            }
          }
        } else {
          // Animation over: later paints draw the text in place.
          from = null;
          if (heading) {
            // Sized once from the first heading painted, then reused by all.
            if (nspec == null) {
              nspec = new n.nspec();
              n.sizefont(new String[]{text}, nspec, slotw, sloth * 3 / 4);
            }
            g.setColor(manager.getBackground().darker());
            n.paint(g, nspec, text, sx, sy, slotw, sloth);
          } else {
            g.setFont(font);
            g.drawString(text, sx + startx(), midy + m.getAscent() / 2);
            if (mark) {
              int w2 = m.stringWidth(text);
              int h2 = m.getHeight();
              g.drawRect(sx + startx(), sy + sh / 2 - h2 / 2, w2, h2);
            }
          }
        }
      } else if (ready) {
        // Ready cells show a yellow box with "?"; the selected one gets a two-pixel red ring.
        g.setColor(bk);
        g.setFont(font);
        g.fillRect(sx + sw / 2 - diam / 2, sy + sh / 2 - rad / 2, diam, rad);
        if (selectednum == this) { // fat red circle immediately about selected slot
          g.setColor(Color.red);
          g.drawOval(sx + sw / 2 - rad / 2, sy + sh / 2 - rad / 2, rad, rad);
          g.drawOval(sx + sw / 2 - rad / 2 + 1, sy + sh / 2 - rad / 2 + 1, rad - 2, rad - 2);
        }
        g.setColor(color);
        g.drawString("?", midx - m.charWidth('?') / 2, midy + m.getAscent() / 2);
      } else if (op == '+' && !noback) {
        g.setColor(bk);
        g.fillRect(sx + sw / 2 - diam / 2, sy + sh / 2 - rad / 2, diam, rad);
      }
    }

    /**
     * Puts the end of the integer part at numend so decimal points align across rows.
     */
    int startx() {
      int dpi;
      if ((dpi = text.indexOf(u.decimal)) > 0) {
        return numend - m.stringWidth(text.substring(0, dpi));
      }
      return numend - m.stringWidth(text);
    }

    /**
     * Same alignment for another slot's text, used while animating sources.
     */
    int startx(String s) {
      int dpi;
      if ((dpi = s.indexOf(u.decimal)) > 0) {
        return numend - m.stringWidth(s.substring(0, dpi));
      }
      return numend - m.stringWidth(s);
    }

    /**
     * The hit circle comes from the partition's rad field, as in overslot.
     */
    boolean over(int x1, int y1, int rad) {
      return (x1 - midx) * (x1 - midx) + (y1 - midy) * (y1 - midy) <
          partition.this.rad * partition.this.rad / 4;
    }
  }
}
