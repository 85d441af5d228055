package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

public class sum {
  //op numbers values for the calc class
  //0 plus
  //1 take
  //2 times
  //3 divide


  String[] formula;
  byte[] counts;
  int[] numberlist = {1,2,3};
  byte[] sortorder;
  public boolean[] askfor;
  varc[] v;
  calc[] calc1;
  /**
   * Shared by every calc. It is set when a divide fails and is never cleared by this code.
   */
  static boolean reject = false;

  public int numberlen;

  public static class calc {
    byte op;
    byte vari = -1;
    //variable - 0 for a, 1 for b - etc up to 25 for z
    //variable - -1 for none
    int val;
    //value
    public calc[] c;
    //children - null if an end
    boolean brackets;  //round brackets for display
    boolean squarebrackets;  //square brackets, worked out as one constant by strip
    boolean missing;  //missing "?"
    mover[] mv;
    opmover[] opmovers;
    Rectangle rect;
    /**
     * Shared by all calcs; outrange(mn, mx) clears it before each check.
     */
    static boolean outrange;
    public class opmover extends mover {
			char[] ch;
			Font f;
			FontMetrics m;

			public opmover(runMovers runner, char c, Font font, Rectangle r) {
				ch = new char[1];
				ch[0] = c;
				f = font;
				m = sharkStartFrame.mainFrame.getFontMetrics(f);

				// Each opmover adds itself to the enclosing calc's opmovers, so that array must
				// not be null when one is made.
				opmover[] om = new opmover[opmovers.length + 1];
				System.arraycopy(opmovers, 0, om, 0, opmovers.length);
				opmovers = om;

				w = r.width;
				h = r.height;

				opmovers[opmovers.length - 1] = this;

				runner.addMover(this, r.x, r.y);
			}

			public void paint(Graphics g, int x, int y, int w, int h) {
				g.setFont(f);
				g.setColor(Color.black);
				// The character is centred across w, and the baseline is placed about two thirds
				// of the way down h.
				g.drawChars(ch, 0, 1, x + w / 2 - m.charWidth(ch[0]) / 2, y + 2 * h / 3 + m.getAscent() / 2);
			}

		}

    //----------------------------------------------------------
    //deep copy, the missing flag is not copied
    public calc(calc cc) {
      // The missing flag, rect, mv and opmovers are not copied.
      op = cc.op;
      val = cc.val;
      vari = cc.vari;
      brackets = cc.brackets;
      squarebrackets = cc.squarebrackets;
      if (cc.c != null) {
        c = new calc[cc.c.length];
        for (int p=0;p<c.length;p++)
          c[p] = new calc(cc.c[p]);
      }
    }

    //---------------------------------------
    //construct passing in op and string
    //----------------------------------------------------------
    public calc(byte op4, String str) {
      byte op2 = 0;
      int start = 0;
      int count = 0;
      // At most 20 terms fit at one level; the array is cut to count at the end.
      c = new calc[20];
      op = op4;
      int m;
      for (int p=0;p<str.length();p++) {
        char ch = str.charAt(p);
        if (ch == '(') {
          m = locate(str, p+1, ')');
          c[count] = new calc(op2, str.substring(p+1, m));
          c[count++].brackets = true;
          p = m;
        }
        else if (ch == '[') {
          m = locate(str, p+1, ']');
          c[count] = new calc(op2, str.substring(p+1, m));
          c[count++].squarebrackets = true;
          p = m;
        }
        else if ((m = u.ops4.indexOf(ch)) >= 0) {
          // A times or divide after a + or - term regroups that term and everything up to the next
          // + or - as one child, so it binds tighter. Example "3+4*5-2": at '*' the child "4"
          // becomes a child parsed from "4*5", and parsing resumes at the '-'. The first term
          // needs no regrouping because it is worked left to right.
          if (m > 1 && count > 1 && (c[count-1].op == 0 || c[count-1].op == 1)) {
            m = Math.min(locate(str, p+1, '+'), locate(str, p+1, '-'));
            c[count-1] = new calc(op2, str.substring(start, m));
            p = m-1;
          }
          else {
            // This relies on the index in u.ops4 matching the op numbers at the top, because it is
            // stored as the op directly.
            op2 = (byte)m;
            start = p+1;
          }
        }
        else if ((m = "0123456789".indexOf(ch)) >= 0) {
          int d;
          // Digits are gathered into one number: "42" gives 4, then 4*10+2 = 42.
          while (p + 1 < str.length() && (d = "0123456789".indexOf(str.charAt(p+1))) >= 0) {
            ++p;
            m = m*10 + d;
          }
          c[count++] = new calc(op2, m);
        }
        else if ((m = "abcdefghijklmnopqrstuvwxyz".indexOf(ch)) >= 0) {
          c[count++] = new calc(op2, (byte)m);
        }
      }//for p
      // A lone + term is folded into this node, so "5" gives a leaf of 5 rather than a node with
      // one child; this node keeps op4.
      if (count == 1 && c[0].op == 0) {
        val = c[0].val;
        vari = c[0].vari;
        brackets = c[0].brackets;
        squarebrackets = c[0].squarebrackets;
        c = c[0].c;
      }
      else {
        calc[] cc = new calc[count];
        System.arraycopy(c, 0, cc, 0, count);
        c = cc;
      }
    }

    //--------------------------constructor for val elements of sum------------------------------
    public calc(byte op4, int val4) {
      op = op4;
      val = val4;
    }

    //--------------constructor for variable addition to calc--------------------------
    public calc(byte op3, byte num) {
      op = op3;
      vari = num;
    }

//----------------------------------------------------
    //get value for a sum like 3+4-2*5
    public int getval() {
      int ans = 0;
      if (c != null) {
        for (int j=0; j<c.length; j++) {
          // vals is null here, so this works only when the tree holds no variables. The same
          // applies to display() and crossboundaries.
          ans = c[j].getval(ans, null);
    }  }
      else
        ans += val;
      return ans;
  }

    //outrange is a static boolean set by getval when a result is out of range
    public boolean outrange(int mn, int mx) {
      int val = 0;
      calc.outrange = false;
      if (c != null) {
        for (int j=0; j<c.length; j++) {
          val = c[j].getval(val, mn, mx);
      }
      }
      return calc.outrange;
    }

    //---------------------------------------------------
    //applies this term to ans, flagging outrange when a result falls outside mn to mx
    //-------------------------------------------------------------
    int getval(int ans, int mn, int mx) {
      int val2 = 0;
      if (c != null) {
        for (int j=0; j<c.length; j++) {
          val2 = c[j].getval(val2, mn, mx);
      }
      }
      else
        val2 += val;

      switch (op) {
        case 0:
          ans += val2;
          break;
        case 1:
          ans -= val2;
          break;
        case 2:
          ans *= val2;
          break;
        case 3:
          // A divide is worked only with a positive divisor that goes exactly. Otherwise ans is
          // left as it is and reject is set.
          if (val2 > 0 && ans%val2 == 0)
            ans /= val2;
          else
            reject = true;
          break;
      }

      // Every intermediate result is checked, not just the final one. 3-5+4 with mn 0 is flagged
      // at -2 even though it ends at 2.
      if (ans < mn || ans > mx)
        calc.outrange = true;
      return ans;
    }

    //--------------------------------------------
    //for when have values for x and y in x+y etc
    //----------------------------------------------------------
    int getval(int ans, int[] vals) {
      int val2 = 0;
      if (c != null) {
        for (int j=0; j<c.length; j++) {
          val2 = c[j].getval(val2, vals);
      }
      }
      else if (vari >= 0)
        val2 += vals[vari];
      else
        val2 += val;

      switch (op) {
        case 0:
          return ans + val2;
        case 1:
          return ans - val2;
        case 2:
          return ans * val2;
        case 3:
          // An inexact or non-positive divide sets reject and then falls through to return 0.
          if (val2 > 0 && ans%val2 == 0)
            return ans / val2;
          else
            reject = true;
        default:
          return 0;
    }  }

    //--------------------------------------------
//just get value for x+y without starting ans
    //for when have values for x and y in x+y etc
    //----------------------------------------------------------
    int getval(int[] vals) {
      int val2 = 0;
      if (c != null) {
        for (int j=0; j<c.length; j++) {
          val2 = c[j].getval(val2, vals);
      }
      }
      else if (vari >= 0)
        val2 = vals[vari];
      else
        val2 = val;

      return val2;
    }

    //---------------------------------------------------
    //value and derivative with respect to variable number count, kept as
    //numerator, its derivative, denominator, its derivative in givens; p holds the variable values
    void getval(int[] givens, int count, int[] p) {
      int[] vals = new int[4];
      // givens is overwritten in place below while the incoming numerator, its derivative, the
      // denominator and its derivative are still needed, so they are copied first.
      System.arraycopy(givens, 0, vals, 0, 4);
      int[] ans;
      if (c != null) {
        // A term with children starts as the fraction 0/1 with zero derivatives and folds each
        // child into it.
        ans = new int[]{0,0,1,0};
        for (int j=0; j<c.length; j++) {
          c[j].getval(ans, count, p);
      }
      }
      else if (vari >= 0) {
        // Only the variable numbered count gets derivative 1; the other variables are constants
        // taken from p.
        if (vari == count)
          ans = new int[]{0,1,1,0};
        else
          ans = new int[]{p[vari],0,1,0};
      }
      else
        ans = new int[]{val,0,1,0};

      switch (op) {
        case 0:
          // Adding fractions: a/b + c/d = (a*d + b*c)/(b*d), with the derivative entries built by
          // the product rule on each of those products.
          givens[0] = vals[0]*ans[2] + vals[2]*ans[0];
          givens[1] = vals[0]*ans[3] + vals[1]*ans[2] + vals[3]*ans[0] + vals[2]*ans[1];
          givens[2] = vals[2]*ans[2];
          givens[3] = vals[2]*ans[3] + vals[3]*ans[2];
          break;
        case 1:
          givens[0] = vals[0]*ans[2] - vals[2]*ans[0];
          givens[1] = vals[0]*ans[3] + vals[1]*ans[2] - vals[2]*ans[1] - vals[3]*ans[0];
          givens[2] = vals[2]*ans[2];
          givens[3] = vals[2]*ans[3] + vals[3]*ans[3];
          break;
        case 2:
          givens[0] *= ans[0];
          givens[1] = vals[0]*ans[1] + vals[1]*ans[0];
          givens[2] *= ans[2];
          givens[3] = vals[3]*ans[2] + vals[2]*ans[3];
          break;
        case 3:
          // Dividing multiplies by the reciprocal, so the new numerator takes the term's
          // denominator and the new denominator takes the term's numerator.
          givens[0] *= ans[2];
          givens[1] = vals[0]*ans[3] + vals[1]*ans[2];
          givens[2] *= ans[0];
          givens[3] = vals[3]*ans[0] + vals[2]*ans[1];
          break;
      }
    }

    //--------------------------------------------------
    //no of elements, for use in rods
    public int elements() {
      int p, len;
      if (c != null) {
        len = 0;
        for (p=0;p<c.length;p++)
          len += c[p].elements();
        return len;
      }
      else
        return 1;
    }

    //------------------------------------------------
    //randomly rearranges the order of the elements in ordr, starting at offset:
    //each child first, then at a random + or x term the elements before it are moved behind the rest


    public void randomcommutepattern(int[] ordr, int offset) {
      int p;

      if (c != null) {
        int count = 0;
        for (p=0;p<c.length;p++) {
          // Children are reordered first, each at its own offset within ordr, which counts leaf
          // elements.
          c[p].randomcommutepattern(ordr, offset + count);
          count += c[p].elements();
        }

        int len = c[0].elements();
        p = 1;
        while (p<c.length) {
          byte op2 = c[p].op;
          // Only the first + or times term that passes the u.rand(2) test is used, and then the
          // loop stops.
          if ((op2 == 0 || op2 == 2) && u.rand(2) == 0) {
            int elements = elements();
            int[] ordr2 = new int[elements];
            System.arraycopy(ordr, offset, ordr2, 0, elements);
            // The segment is rotated right by len places. With 4 elements and len 2, [a,b,c,d]
            // becomes [c,d,a,b]; with 3 elements and len 1, [a,b,c] becomes [c,a,b].
            System.arraycopy(ordr2, 0, ordr, offset + len, elements - len);
            System.arraycopy(ordr2, elements - len, ordr, offset, len);
            break;
          }
          else {
            len += c[p].elements();
            ++p;
          }
    }  }  }

    //-----------------------------------------------------------
    public String display() {
      return display(new String(), null, true);
    }

    public String display(int[] vals) {
      return display(new String(), vals, true);
    }

    String display(String s, int[] vals, boolean beg) {
      int val2 = 0;
      switch (op) {
        case 0:
          if (!beg)
            s += " + ";
          break;
        case 1:
          if (!beg)
            s += " - ";
          else
            s += "-";
          break;
        case 2:
          s += " " + u.mults + " ";
          break;
        case 3:
          s += " " + u.divs + " ";
          break;
      }
      if (c != null) {
        if (brackets)
          s += "( ";
        for (int j=0; j<c.length; j++) {
          // Only the first child gets beg, so a leading + is left out and a leading - is shown
          // with no spaces.
          s = c[j].display(s, vals, j == 0);
        }
        if (brackets)
          s += " )";
        return s;
      }
      else if (vari >= 0)
        val2 += vals[vari];
      else
        val2 += val;
      return s + String.valueOf(val2);
    }

    //----------------------------------------------------------------
    //the calcs with more than one term or a missing value, in the order they are worked:
    //a part holding the missing value comes after this one, other parts before it

    public calc[] actionorder() {
      calc[] calc1 = null;
      if ((c != null && c.length > 1) || missing) {
        calc[] calc2 = new calc[]{this};
        if (c != null) {
          // Children are scanned from last to first. A part holding the missing value is worked
          // after this calc, and any other part with several terms is worked before it.
          for (int j2=c.length-1; j2>=0; j2--) {
            if ((c[j2].c != null && c[j2].c.length > 1) || c[j2].missing) {
              calc1 = c[j2].actionorder();
              calc[] calc3 = new calc[calc2.length + calc1.length];
              if (c[j2].hasmissing()) {
                System.arraycopy(calc2,0,calc3,0,calc2.length);
                System.arraycopy(calc1,0,calc3,calc2.length,calc1.length);
              }
              else {
                System.arraycopy(calc1,0,calc3,0,calc1.length);
                System.arraycopy(calc2,0,calc3,calc1.length,calc2.length);
              }
              calc2 = calc3;
        }  }  }
        calc1 = calc2;
      }
      else
        calc1 = new calc[]{this};
      return calc1;
    }

    //-------------------------------------------------------------------------------------
    int actiondisplay(runMovers runner, boolean beg, byte l1, rod.rodspec r1, Rectangle r0) {
      int v, w0, h0, x, y;

      w0 = r0.width;
      x = r0.x;
      // Positions are in units of 1/16384 of the screen. The text is centred vertically in r0.
      y = r0.y + r0.height/2 - 16384*r1.m.getAscent()/runner.screenheight/2;

      rect = r0;
      h0 = 8*r1.unit*16384/runner.screenwidth;
      // This must come before any opmover is made, because each opmover appends to this array.
      opmovers = new opmover[0];
      if (brackets) {
        new opmover(runner, '(', r1.bigfont, new Rectangle(x, r0.y, h0, r0.height));
        x += h0;
      }
      switch(l1) {
        case 1:
          if (c == null || c.length == 1) {
            // In a divisor, a single term takes the width of an operator sign.
            if (op == 3) { //a divisor gets the width of an operator
              w0 = h0;
              rect = new Rectangle(x, r0.y, w0, r0.height);

            }
            if (missing)
              new opmover(runner, '?', r1.bigfont, new Rectangle(x, r0.y, w0, r0.height));
            else {
              rod[] rods = rod.setuprods(r1, getval());
              mv = rods;
              rod.display(runner, rods, x, r0.y, w0, r0.height);
            }
            x += w0;
          }
          break;
      }
      if (c != null) {
        for (int j2=0; j2<c.length; j2++) {
          switch (c[j2].op) {
            case 0:
              if (j2 > 0) {
                new opmover(runner, '+', r1.bigfont, new Rectangle(x, r0.y, h0, r0.height));
                x += h0;
              }
              break;
            case 1:
              new opmover(runner, '-', r1.bigfont, new Rectangle(x, r0.y, h0, r0.height));
              x += h0;
              break;
            case 2:
              new opmover(runner, u.mult, r1.bigfont, new Rectangle(x, r0.y, h0, r0.height));
              x += h0;
              break;
            case 3:
              new opmover(runner, u.div, r1.bigfont, new Rectangle(x, r0.y, h0, r0.height));
              x += h0;
          }
          v = c[j2].actiondisplay(runner, j2 == 0, l1, r1, new Rectangle(x, r0.y, w0, r0.height));
          x += v;
      }  }
      if (brackets) {
        new opmover(runner, ')', r1.bigfont, new Rectangle(x, r0.y, h0, r0.height));
        x += h0;
      }
      // The width used, so the caller can advance x past this term.
      return x - r0.x;
    }

    //------------------------------------------------------------------
    public void newopmover(runMovers runner, char c2, Font f, Rectangle r) {
      new opmover(runner, c2, f, r);
    }

    //-----------------------------------------------------------------------------------------------------
    //see which place values have a carry or borrow across their boundary while the sum is worked
    //ans[p] is true for place p, 0 for units
    boolean[] crossboundaries() {
      // Holds places 0 to 9 only.
      boolean[] ans = new boolean[10];
      int p, n3;
      if (c != null && c.length > 0) {
        int sumtotal =  c[0].getval(0, null);
        for (int p0=1; p0<c.length; p0++) {
          if (c[p0].op == 0) {
            int n1 = sumtotal;
            int n2 = c[p0].getval(0, null);
            n3 = n1 + n2;
            p = 0;
            while (n3 >= 10) {
              n3 /= 10;
              n1 /= 10;
              n2 /= 10;
              // A place is marked when the sum's next digit differs from the digit sum with no
              // carry. 15+7=22: after one division by 10, 2 differs from 1+0, so place 0 is
              // marked.
              if (n3%10 != (n1%10 + n2%10) % 10)
                ans[p] = true;
              ++p;
            }
          }
          else if (c[p0].op == 1) {
            int n2 = sumtotal;
            // getval applies this child's minus and returns -v, so the sign is turned back to get
            // v.
            int n22 = -c[p0].getval(0, null);
            n3 = n2 - n22;
            p = 0;
            while (n2 >= 10) {
              n3 /= 10;
              n2 /= 10;
              n22 /= 10;
              // Example 32-7=25: after one division by 10, 2 differs from (10+3-0)%10 = 3, so
              // place 0 is marked.
              if (n3%10 != (10 + n2%10 - n22%10)%10)
                ans[p] = true;
              ++p;
            }
          }
          else if (c[p0].op == 2) { //n1 is the single digit factor, p is the place, 0 for units
            int nx = sumtotal;
            int ny = c[p0].getval();
            n3 = nx * ny;
            p = 0;
            int n2;
            int n1;
            //the factor under 10 goes in n1, the other in n2
            if (nx < 10) {
              n1 = nx;
              n2 = ny;
            }
            else {
              if (ny < 10) {
                n1 = ny;
                n2 = nx;
              }
              else { //if both >=10, mark every place
                // When both factors are 10 or more, every place of the product is marked.
                for (int p2=0;p2<u.numberlen(n3);p2++)
                  ans[p2] = true;
                return ans;
              }
            }
            do {
              int u2 = u.tenpower[p+1];
              int n22 = n2%(u2);
              if (n22 * n1 >= u2)
                  ans[p] = true;
              ++p;
            }
            while (p < u.numberlen(n2));
          }
          //a divisor of 10 or more with a quotient of 10 or more marks every place
          else if (c[p0].op == 3) {
            int n1 = sumtotal;
            int n2 = c[p0].getval();
            int n4 = n1 / n2;
            p = 0;
            if (n2 >= 10) {
              if (n4 >= 10) {
                for (p=0;p<u.numberlen(n1);p++)
                  ans[p] = true;
                return ans;
              }
              for (p=0;p<u.numberlen(n2)-1;p++) {
                if (n4*(n2 % u.tenpower[p+1]) >= u.tenpower[p+1])
                  ans[p] = true;
              }
            }
            else {
              while (n1 >= 10) {
                n1 /= 10;
                if (n1%n2 != 0)
                  ans[p] = true;
                ++p;
        }  }  }
        if (c[p0].c != null) {
          boolean[] ans2 = c[p0].crossboundaries();
          for (p=0;p<ans.length;p++)
            ans[p] |= ans2[p];
        }
        // The running total takes in each term after its places are checked, so later terms are
        // checked against the total so far.
        sumtotal = c[p0].getval(sumtotal, null);
    }  }
    return ans;
    }

    //----------------------------------------------------------------------------------
    //replace the variables and the square bracketed parts by their values from vals
    calc strip(int[] vals) {
      if (c != null) {
        if (squarebrackets) { //like x2 in y+x2
          // The value must be worked out before the children are dropped. The node is changed in
          // place and returned.
          val = getval(vals);
          c = null;
          squarebrackets = false;
        }
        else {
          for (int j2=0;j2<c.length;j2++) {
            c[j2] = c[j2].strip(vals);
          }
        }
      }
      else if (vari >= 0) {
        val = vals[vari];
        vari = -1;
      }
      return this;
    }

    //--------------------------------------------------------------------
//display with * for each variable or square bracketed part
    String model() {
      return model("", true);
    }

    String model(String s, boolean beg) {
      int val2 = 0;
      switch(op) {
      case 0:
        if (!beg)
          s += " + ";
        break;
      case 1:
        if (!beg)
          s += " - ";
        else
          s += "-";
        break;
      case 2:
        s += " " + u.mults + " ";
        break;
      case 3:
        s += " " + u.divs + " ";
        }
      if (c != null) {
        if (brackets)
          s += "( ";
        if (squarebrackets) //i.e. the part in the [] from a string sum [2x+y]
          return s + "*";
        for (int j=0; j<c.length; j++)
          s = c[j].model(s, j==0);
        if (brackets)
          s += " )";
      }
      else if (vari >= 0)
        return s + "*";
      else {
        val2 += val;
        return s + String.valueOf(val2);
      }
      return s;
    }

    //---------------------------------------------------------------------
    //compares the structure, variables, values and operators
    boolean equals(calc cc2) {
      // On inner nodes only the children are compared, not this node's op, brackets or square
      // brackets.
      if (c != null) {
        if (cc2.c == null || c.length != cc2.c.length)
          return false;
        for (int p=0;p<c.length;p++) {
          if (!c[p].equals(cc2.c[p]))
            return false;
      }  }
      else {
        if (vari != cc2.vari)
          return false;
        if (val != cc2.val)
          return false;
        if (op != cc2.op)
          return false;
      }
      return true;
    }

    //---------------------------------------------------------------------------------
    public int setmissing(int num) {
      int count = 0;
      if (c != null && !squarebrackets) { //squarebrackets count as a constant
        for (int p=0;p<c.length;p++) {
          // A square-bracketed part counts as one leaf, just as in disptot and dispval.
          count += c[p].setmissing(num-count);
        }
        return count;
      }
      else {
        // count is always 0 here, so only a leaf reached with num 0 is marked and every other leaf
        // is cleared. With three leaves and num 1, only the second is marked.
        missing = (count == num);
        return 1;
      }
    }

  //-------------------------------------------------------------------------------------------
    boolean hasmissing() {
      if (c != null && !squarebrackets) {
        int p;
        for (p=0;p<c.length;p++) {
          if (c[p].hasmissing())
            return true;
        }
        return false;
      }
      else
        return missing;
    }

    //------------------------------------------------------
    int disptot() {
      if (c != null && !squarebrackets) { //squarebrackets count as a constant
        int total = 0;
        for (int p=0;p<c.length;p++) {
          total += c[p].disptot();
        }
        return total;
      }
      else
        return 1;
    }

    //-----------------------------------------------------------------------------------------------
    int dispval(int num, int[] cvari) {
      if (c != null && !squarebrackets) { //squarebrackets count as a constant
        int disptot;
        for (int p=0;p<c.length;p++) {
          // The term holding display position num is found by going down into that child. Once num
          // reaches 0, the term's value is returned with its own sign or operator applied to 0.
          if ((disptot = c[p].disptot()) > num) {
            return c[p].dispval(num,  cvari);
          }
          else
            num -= disptot;
        }
      }
      if (num == 0)
        return getval(0, cvari);
      // A num past the last position gives 0.
      return 0;
    }
  }



  //--------class for a saved sum-----------
  static class savesum implements Serializable {
    /**
     * Saved sums are read back with Java serialization. Changing this number or the field layout
     * affects reading sums saved earlier.
     */
    static final long serialVersionUID = 6204854122787936767L;
    String[] formula;
    byte[] counts;
    int rangefrom;
    int rangeto;
    int[] numberlist;
    int numberfrom; int numberto; int numberinc;
    String numberformula; String numberincformula; String numbertotformula;
    byte ntype;
    boolean commute;
    boolean facts2;
    boolean facts4;
    byte mental;
    boolean contiguous;
    boolean flag1;
    boolean flag2;
    boolean flag3;
    boolean flag4;
    String crossboundary;
    byte[] sortorder;
    boolean[] askfor;
    boolean remainder;
    boolean remainder0;
    boolean mult33;
    boolean divshare;
    boolean via10boundary;
    boolean plus10for9, plus10for8;
    varc[] v;
  }

  //----------minimal class for variable elements------------------

  static class varc implements Serializable {
    static final long serialVersionUID = 8701984432024268953L;
    byte vtype;
    int vfrom = 0;
    int vto = 99;
    String dfrom = "00";
    String dto = "99";
    int[] values = {1,2,3};
  }
}
