package shark;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** defines a set of sums 
   including name, number range and formula.
*/
public class sum {

   /** The formulas used to define these sums. */
   String[] formula;

   /** upper limit of the number range */
   int rangeto = 10;

   /** flag indicating that the sums are fractions */
   public boolean isfraction;
   public boolean istime;

  public boolean[] askfor;

   /** disptypechoices are choices of quesion display type */
   static String[] disptypechoices = u.splitString(u.gettext("build_disptype","choices"));
   calc[] calc1;
   calc[] calc2;

   public boolean gotmult;
   public boolean gotdiv;
   public boolean gotadd;
   public boolean gotsub;

  String database;
  String name;
  sum currsum = this;
  sum original;
  boolean tempchange;
  savesum saveatstart;
  savesum[] saveatstartlist;
  wordlist currwordlist;


  sum[] sumlist;
   public int maxnum;
   public int calcmaxnum;
   onesum[] tester;
   int maxnum1 = -1;
   int maxnum0;

  boolean tempchangemade = false;
  boolean simple = true;


  savesum orisavesum;

  /**
   * Compares two answers by value after stripping commas. Plain values compare by getval; any
   * remainder form is reduced to quotient and remainder, so "17÷5" matches a quotient of 3 with
   * remainder 2.
   */
  public static boolean sameval(String s1, String s2) {
     s1 = u.strip(s1,',');
     s2 = u.strip(s2,',');
     if (s1.indexOf(onesum.remtext) < 0 && s2.indexOf(onesum.remtext) < 0) {
        return getval(s1) == getval(s2);
     }
     int diff1 = 0;
     int rem1 = 0;
     int cut1 = s1.indexOf(onesum.remtext);
     if (cut1 >= 0 ) {
        // The first string must have exactly one character on each side of the remainder text. The
        // second string may have spaces around it or none.
        diff1 = Integer.parseInt(s1.substring(0, cut1-1));
        rem1 = Integer.parseInt(s1.substring(cut1+onesum.remtext.length()+1));
     }
     else {
        int cuta = s1.indexOf(u.div);
        int cutb = Integer.parseInt(s1.substring(0, cuta));
        int cutc = Integer.parseInt(s1.substring(cuta + 1));
        // A zero divisor throws ArithmeticException here and at the matching step for the second
        // string.
        diff1 = cutb/cutc;
        rem1 = cutb % cutc;
     }
     int diff2 = 0;
     int rem2 = 0;
     // The spaced form is tried first because a bare match would leave the spaces inside the
     // numbers given to parseInt.
     cut1 = s2.indexOf(" " + onesum.remtext + " ");
     if (cut1 < 0) {
        cut1 = s2.indexOf(onesum.remtext);
        if (cut1 >= 0) {
           diff2 = Integer.parseInt(s2.substring(0, cut1));
           rem2 = Integer.parseInt(s2.substring(cut1+onesum.remtext.length()));
        }
        else {
           int cuta = s2.indexOf(u.div);
           int cutb = Integer.parseInt(s2.substring(0, cuta));
           int cutc = Integer.parseInt(s2.substring(cuta + 1));
           diff2 = cutb/cutc;
           rem2 = cutb % cutc;
        }
     }
     else {
        diff2 = Integer.parseInt(s2.substring(0, cut1));
        rem2 = Integer.parseInt(s2.substring(cut1+onesum.remtext.length()+2));
     }
   return ((diff1 == diff2) && rem1 == rem2);
  }

  public static int getval(String s1) {
     calc cc1 = new calc((byte)0, s1);
     return cc1.getval();
  }

  /**
   * simple is only lowered as a side effect of maxnum, so that calculation is forced first.
   */
  boolean issimple() {
     if (calcmaxnum <= 0)
         maxnum();
     return simple;
  }

  /**
   * True only for a single formula of five non-space characters with an operator second and '='
   * fourth, like "a+b=c".
   */
  boolean simple() {
     if (formula.length != 1)
        return false;
     String s1 = u.strip(formula[0],' ');
     return (s1.length() == 5 && s1.charAt(3) == '=' && u.ops4.indexOf(s1.charAt(1)) >= 0);
  }
    
   /** reduces each sum (other than divisions) to a two-number form */
   public static void simplify(onesum[] sum) {
      // Entries are replaced in the caller's array, and divisions are left as they are.
      for (int i = 0; i < sum.length; i++) {
         if (sum[i].ops.charAt(0) == u.div)
            continue;
         else if (sum[i].ops.length() == 2) {
            if (sum[i].ops.charAt(0) == '=')
               sum[i] = new onesum(sum[i].c2, sum[i].c1, sum[i].group, sum[i].fromsum);
            // A multiplication whose first number is up to 12 and whose second is above 12 is
            // commuted.
            if (sum[i].ops.charAt(0) == u.mult && sum[i].numbers[0] <= 12 
                                     && sum[i].numbers[1] > 12)
               sum[i].commute();
         }
         else if (sum[i].equalpos == 1)
            sum[i] = new onesum(sum[i].c1, new calc((byte)0, sum[i].c2.getval()), 
                                 sum[i].group, sum[i].fromsum);
         else if (sum[i].equalpos == sum[i].ops.length() - 3)
            sum[i] = new onesum(sum[i].c2, new calc((byte)0, sum[i].c1.getval()), 
                                 sum[i].group, sum[i].fromsum);
         else if (sum[i].equalpos > 1)
            sum[i] = new onesum(just2(sum[i].c1), new calc((byte)0, sum[i].c2.getval()), 
                                 sum[i].group, sum[i].fromsum);
         else if (sum[i].equalpos == 0)
            sum[i] = new onesum(sum[i].c1, just2(sum[i].c2), 
                                 sum[i].group, sum[i].fromsum);
      }  
   }
    
   /**
    * Folds every part after the first into one value, leaving at most two parts. The calc is
    * changed in place and returned. With no parts it comes back unchanged, and a single part is
    * unwrapped recursively.
    */
   static calc just2(calc cc) {
      if (cc.c == null)
         ;
      else if (cc.c.length == 1)
         return just2(cc.c[0]);
      else if (cc.c[1].op == 2) {
            int cumulant = cc.c[1].getval();
            for (int i = 2; i < cc.c.length; i++)
               cumulant = cc.c[i].getval(cumulant, null);
            cc.c = new calc[] {cc.c[0], new calc((byte)2, cumulant)};
      }

      else {
            int cumulant = cc.c[1].getval(0, null);
            for (int i = 2; i < cc.c.length; i++)
               cumulant = cc.c[i].getval(cumulant, null);
            // A negative total is stored as its magnitude under op 1.
            if (cumulant < 0) {
               cc.c = new calc[] {cc.c[0], new calc((byte)1, -cumulant)};
            }
            else
               cc.c = new calc[] {cc.c[0], new calc(cc.c[1].op, cumulant)};
      }
      return cc;
   }

   /** steps from from2 up to to2 one place value at a time,
       going past the next ten and back when the digit is 8 or 9 */
   public static int[] addpath(int from2, int to2, boolean reverse) {
      int[] returnlist = {from2};
      int c2 = from2;
      // With reverse the walk starts at the ones place and moves up. Otherwise it starts at the
      // highest place and divides down until the place reaches 0.
      int from1 = reverse ? 1 : u.tenpower[u.numberlen(to2-1)-1];
      while (from1 > 0 && from1 < u.tenpower[u.numberlen(to2-1)]) {
         // This is the digit of the remaining distance at the current place. With 47 left and a
         // place of 10 it is 47%100/10 = 4.
         int lastd = (to2 - c2)%(10*from1)/from1;
         // An 8 or 9 that crosses a tens boundary overshoots by one step of the next place and
         // comes back. For example, 15 plus 9 ones gives 15, 25, 24. The overshoot is only taken
         // while the result stays at or below 100.
         if (lastd >= 8 && (c2+lastd*from1)/10 != c2/10 && c2+10*from1 <= 100) {
            returnlist = u.addint(returnlist, c2+10*from1);
            c2 += 10*from1;
            returnlist = u.addint(returnlist, c2-=from1);
            if (lastd == 8)
               returnlist = u.addint(returnlist, c2-=from1);
         }
         else {
            for (int j = 0; j < lastd; j++) {
               returnlist = u.addint(returnlist, c2+=from1);
            }
         }
         if (reverse) {
            from1 *= 10;
         }
         else {
            from1 /= 10;
         }
      
      }
      return returnlist;
   }
   
   /** steps from from2 down to to2 one place value at a time,
       going past the next ten and back when the digit is 8 or 9 */
   public static int[] subpath(int from2, int to2, boolean reverse) {
      int[] returnlist = {from2};
      int c2 = from2;
      int lastd = 0;
      int from1 = reverse ? 1 : u.tenpower[u.numberlen(c2-1)-1];

      // The bound is recomputed from the current c2 on every pass, so it can shrink as c2 falls.
      while (from1 > 0 && from1 < u.tenpower[u.numberlen(c2-1)]) {
         lastd = (c2 - to2)%(10*from1)/from1;
         // This mirrors addpath. An 8 or 9 drops by one step of the next place and climbs back, so
         // 25 minus 9 ones gives 25, 15, 16. The drop is only taken while the result stays at or
         // above 0.
         if (lastd >= 8 && (c2-lastd*from1)/10 != c2/10 && c2-10*from1 >= 0) {
            returnlist = u.addint(returnlist, c2-10*from1);
            c2 -= 10*from1;
            returnlist = u.addint(returnlist, c2+=from1);
            if (lastd == 8)
               returnlist = u.addint(returnlist, c2+=from1);
         }
         else {
            for (int j = 0; j < lastd; j++) {
               returnlist = u.addint(returnlist, c2-=from1);
            }
         }
         
         if (reverse) {
            from1 *= 10;
         }
         else {
            from1 /= 10;
         }
      
      }
      return returnlist;
   }

  public int maxnum() {
     if (isfraction) {
        return 10;
     }
     // The result is cached once computed. Fractions always report 10 and are never cached.
     if (calcmaxnum > 0) {
        return calcmaxnum;
     }
     calcmaxnum = rangeto;
     if (aresums()) {
        if (tester == null)
           tester = sorted(30);
        int fixed;
        // When the sorted sums have a fixed position, only that even slot of askfor is switched on
        // and the other even slots are switched off.
        if (sumlist != null && sumlist.length > 1 && (fixed = fixedval(tester)) >= 0) {
            for (int i = 0; i < askfor.length; i+=2) {
               askfor[i] = (fixed != i);
            }   
        }
        for (int i = 0; i < tester.length; i++) {
           if (!tester[i].verysimple()) {
              simple = false;
           }
           for (int n = 0; n < tester[i].numbers.length; n++)
              calcmaxnum= Math.max (calcmaxnum, tester[i].numbers[n]);
        }
     }
     int[] neverask = sortednum(30);
     if (neverask.length > 0) {
        // The last entry of sortednum is taken as the largest.
        calcmaxnum = Math.max(calcmaxnum, neverask[neverask.length-1]);
     }
  
     return (calcmaxnum);
  }

  public int maxnum0() {
     if (isfraction) {
        return 10;
     }
     // maxnum0 is filled only by maxnum1, so maxnum1 runs first. The value -1 marks it as not yet
     // computed.
     if (maxnum1 < 0) {
        maxnum1();
     }
     return (maxnum0);
  }

  public int maxnum1() {
     if (isfraction) {
        return 10;
     }
     if (maxnum1 < 0) {
        if (tester == null)
           tester = sorted(30);

        onesum[] askedsums = new onesum[tester.length];
        // simplify replaces array slots, so it works on a copy to leave tester's slots as they
        // were.
        System.arraycopy(tester, 0, askedsums, 0, tester.length);
        simplify(askedsums);
        for (int i = 0; i < askedsums.length; i++) {
            maxnum1 = Math.max(maxnum1, askedsums[i].numbers[1]);
            maxnum0 = Math.max(maxnum0, askedsums[i].numbers[0]);
        }
     }
     return (maxnum1);
  }

  /** one special character per display type */
  static String setspecials() {
     String returns = "";
     for (int i = 0; i < disptypechoices.length; i++)
        returns += (char)(0xff00|i);
     return returns;
  }
  
  static String setfrac() {
     String returns = "";
     for (int i = 0; i < fractionspec.units.length; i++)
        returns += (char)(0xff80|i);
     // There must be fewer than 60 fraction units, or their codes would meet this fixed block of
     // eight.
     for (int i = 60; i < 68; i++)
        returns += (char)(0xff80|i);
     return returns;
  }

  void editsum1() {
     if (isfraction) {
        new fractionspec(database, name);
     }
     else if (istime) {
        new timespec(database, name);
     }
     else {
        new editsum();
     }
  }

  void seegot() {
     gotdiv = false;
     gotmult = false;
     gotsub = false;
     gotadd = false;
     for (int j = 0; j < formula.length; j++) {
        // calc1 and calc2 must hold at least as many entries as formula.
        String iso = calc1[j].model() + calc2[j].model();
        gotadd |= iso.indexOf('+') >= 0;
        gotsub |= iso.indexOf('-') >= 0;
        gotmult |= iso.indexOf(u.mult) >= 0;
        gotdiv |= iso.indexOf(u.div) >= 0;
     }
  }
    
  class editsum extends JDialog {
     JPanel lpanel;
     JTextField r1, r2;
     JCheckBox cb, cb2, cb3, cb4, cbrc, contig;
     JComboBox multcb, divcb;
     Dimension fdim, fdim2;
     boolean changed;
     boolean savetempchangemade = tempchangemade;
     wordlist wordTree;
     JScrollPane sp;

     editsum () {
        super (sharkStartFrame.mainFrame);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        int tempx = (int)sharkStartFrame.mainFrame.getBounds().getWidth();
        int tempy = (int)sharkStartFrame.mainFrame.getBounds().getHeight();
        // The dialog takes eleven twelfths of the main frame and is centred in it. A 1200-wide
        // frame gives 1100 with 50 on each side.
        tempx = (tempx*11)/12;
        tempy = (tempy*11)/12;
        setBounds(u2_base.adjustBounds(new Rectangle((int)((sharkStartFrame.mainFrame.getBounds().getWidth()-tempx)/2), 
                 (int)((sharkStartFrame.mainFrame.getBounds().getHeight()-tempy)/2), 
                  tempx, tempy)));
        setResizable(false);
        setVisible(true);
        setTitle (original != null ? original.name : sum.this.name);
        getContentPane().setLayout(new GridBagLayout());
        addWindowListener (new WindowAdapter () {
           public void windowClosing (WindowEvent we) {
              doend();
           }
           public void windowClosed (WindowEvent we) {
              if (currwordlist != null && currwordlist.orderCB != null)
                 currwordlist.orderCB.setVarySumIcon(!sum.this.issumsame(currsum, orisavesum));
           }
        });
        // escape restores the settings saved on opening and closes the dialog
        addKeyListener (new KeyAdapter () {
           public void keyPressed (KeyEvent evt) {
              if (evt.getKeyCode() == evt.VK_ESCAPE) {
                 if (tempchange) {
                    tempchangemade = savetempchangemade;
                    if (original != null) {
                       for (int i = 0; i < original.sumlist.length; i++)
                           original.sumlist[i].getsaved(saveatstartlist[i]);
                       currwordlist.currsum = original;
                    }
                    else
                        getsaved(saveatstart);
                 }
                 dispose();
              }
           }
        });
        // Escape restores from these snapshots, which are only taken while tempchange is set.
        if (sum.this.tempchange) {
           saveatstart = makesavesum();
           if (original != null) {
              saveatstartlist = new savesum[original.sumlist.length];
              for (int i = 0; i < original.sumlist.length; i++)
                 saveatstartlist[i] = original.sumlist[i].makesavesum();
           }
        }
        sum.this.esetup(true);
        requestFocus();
     }

     void doend () {
        // A single set with no temporary change is written straight to the database. Temporary
        // changes only refresh the display and the games.
        if (sumlist == null) {
           if (!tempchange)
              db.update(database, sum.this.name, makesavesum(), (byte)12);
           else if (tempchangemade) {
              if (original != null)
                currwordlist.currsum = original;
              wordlist.current = currsum.currwordlist;
              currwordlist.setdisplay(currwordlist.currsum);
              sharkStartFrame.mainFrame.refreshgames();
           }
        }
        else if (sum.this.tempchange && tempchangemade) {
           if (original != null)
              currwordlist.currsum = original;
           currwordlist.setdisplay(currwordlist.currsum);
           sharkStartFrame.mainFrame.refreshgames();
        }
        dispose();
     }

     void esetup () {
        // Any edit made during a temporary change is recorded, so that closing refreshes the
        // display.
        if (tempchange)
           tempchangemade = true;
        sum.this.esetup(false);
        requestFocus();
     }
  }

   static class savesum implements Serializable {
   /**
    * This must stay fixed so that sets already stored still deserialize.
    */
   static final long  serialVersionUID = 6204854122787936767L;
   String[] formula;
   String crossboundary;
   byte[] counts;
   int rangefrom, rangeto, numberfrom, numberto, numberinc;
   int[] numberlist;
   String numberformula, numberincformula, numbertotformula;
   byte ntype;
   boolean facts2, facts4;
   byte mental;
   boolean contiguous;
   boolean commute, flag1, flag2, flag3, flag4;
   byte[] sortorder;
   boolean [] askfor;
   boolean remainder, remainder0, mult33, plus10for9, plus10for8, via10boundary, divshare;
   varc []v;
   }
   
}
