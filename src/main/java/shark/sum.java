/*
 * Turns a definition of exercises (formulas over lettered variables, value ranges, asked
 * positions, sort keys, fact options) into onesum objects. common loads the settings or the jnode
 * constructor merges child sums; newformula then parses each formula into calc1 and calc2 and
 * builds the per-letter tables that getselnum, getsel, fits and sorted read. sorted enumerates
 * variable values, filters candidates, then commutes, sorts, expands and marks the asked position.
 * The nested editsum dialog edits the fields in place and rebuilds itself through esetup, and the
 * nested calc class parses, evaluates and displays expression trees. Static flags such as reject
 * are shared by all instances.
 */
package shark;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import javax.swing.JButton;
import javax.swing.JLabel;
import java.awt.Font;
import java.awt.Graphics;

/** defines a set of sums 
   including name, number range and formula.
*/
public class sum {

    /**
     * Only the edited settings are stored; calc trees, varval, canmiss and the range arrays are
     * rebuilt by newformula.
     */
  //--------class for a saved sum-----------
    static class savesum implements Serializable {
        /**
         * Must stay fixed: Java serialization refuses to read a stored savesum whose class
         * declares a different serialVersionUID, so changing it would make existing records under
         * type 12 unreadable.
         */
        static final long serialVersionUID = 6204854122787936767L;
        /**
         * Each field mirrors the sum field of the same name; makesavesum fills them, getsaved
         * copies them back and issumsame compares them, so a new setting has to be added in all
         * three places and in copyspec and copyspecall.
         */
        String[] formula;
        byte[] counts;
        int rangefrom;
        int rangeto;
        int[] numberlist;
        int numberfrom;
        int numberto;
        int numberinc;
        String numberformula;
        String numberincformula;
        String numbertotformula;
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
        boolean plus10for9;
        boolean plus10for8;
        /**
         * makesavesum stores the sum's own v array here, as it does the other arrays, so a savesum
         * and the sum it came from hold the same varc objects.
         */
        varc[] v;
    }

  /**
   * The fixed serialVersionUID keeps stored descriptors readable as long as the fields stay
   * compatible.
   */
  //----------minimal class for variable elements------------------
    static class varc implements Serializable {
        static final long serialVersionUID = 8701984432024268953L;
      /**
       * vtype doubles as the combo index, so it must stay within 0 to 3 to match the four choices
       * and the cases in setup.
       */
        //variable type, the index selected in the type chooser
        byte vtype;
        //start of number range
        int vfrom = 0;
        //end of number range
        int vto = 99;
        //start of digit string range
        String dfrom = "00";
        //end of digit string range
        String dto = "99";
        //list of values
        int[] values = {1, 2, 3};
    }

    /**
     * Loads the named definition through common with keepbase false, so a fraction spec resets the
     * shared extrabase flags; the topic and sum number are kept for the editor's word tree.
     */
    public sum(String name, String database, topic currtopic, int currsumnum) {
        common(name, database, false);
        this.currtopic = currtopic;
        this.currsumnum = currsumnum;
    }

    /**
     * Same as the first constructor, but keepbase true leaves fractionspec.extrabase as it is when
     * the stored record is a fraction spec.
     */
    public sum(String name, String database, topic currtopic, int currsumnum, boolean keepbase) {
        common(name, database, keepbase);
        this.currtopic = currtopic;
        this.currsumnum = currsumnum;
    }

    /**
     * Builds a composite sum for a word list node: each word from getWords becomes a child sum
     * loaded by its value, and that word's lastsaythis becomes the child's wantlist entry.
     */
    public sum(jnode n, String database, topic currtopic, int currsumnum) {
        this.database = database;
        this.name = n.get();
        this.currtopic = currtopic;
        this.currsumnum = currsumnum;

        // cleared before getWords
        this.currtopic.extrasel = null;
        // currtopic.extrasel is copied into this.extrasel after the call, so clearing it just
        // before means only a selection set during this getWords call is kept.
        word[] w = this.currtopic.getWords(null, n, null);
        if (w.length > 0) {
            sumlist = new sum[w.length];
            wantlist = new int[w.length];
            this.extrasel = this.currtopic.extrasel;

            // Each child goes through the name constructor and therefore common, loading its own
            // stored settings from db under the word's value.
            for (int i = 0; i < w.length; i++) {
                sumlist[i] = new sum(w[i].v(), this.database, this.currtopic, this.currsumnum);
                wantlist[i] = w[i].lastsaythis;
            }

            // With one child this sum takes every setting, askfor and the related-fact options
            // included; with several, copyspec takes the first child's layout, leaves commute,
            // facts2 and facts4 at their defaults and asks only for the total.
            if (w.length == 1) {
                copyspecall(sumlist[0]);
            } else {
                copyspec(sumlist[0]);
            }
        } else {
            // No words: the same default as a missing stored record, a + b = c with ten sums and
            // only the last token, c, asked for (five askfor entries for a, +, b, = and c).
            formula = new String[] {"a + b = c"};
            counts = new byte[] {10};
            askfor = new boolean[] {false, false, false, false, true};
        }
        // Must follow the field copies, since it rebuilds calc trees and tables from formula; with
        // sumlist set it also takes maxnum and the operation flags from the children. seegot is
        // not called here, so those flags stay as newformula left them.
        newformula();
    }

    /**
     * Loads by name only; currtopic stays null and currsumnum 0.
     */
    public sum(String name, String database) {
        common(name, database, false);
    }

    /**
     * Shared loader: the object stored under the name with record type 12 decides the mode. A
     * savesum is restored field by field; a fractionspec.dd sets the fraction flags and returns
     * early; a timespec.dd sets istime but leaves ss null, so it also gets the default formula and
     * empty below.
     */
    void common(String name, String database, boolean keepbase) {
        this.database = database;
        savesum ss = null;
        // Cleared first so a fraction spec from a previously loaded sum does not stay in the
        // static field when this record is not one.
        fractionspec.curr = null;

        // strip a leading '*' from the name
        if (name.charAt(0) == '*') {
            // The star is not part of the db key, e.g. "*tables" is looked up as "tables". name
            // must have at least one character, since charAt(0) is read unconditionally.
            this.name = name.substring(1);
        } else {
            this.name = name;
        }

        try {
            Object obj = db.find(this.database, this.name, (byte) 12);
            if (obj != null) {
                if (obj instanceof savesum) {
                    // orisavesum keeps the loaded record so the dialog's close handler can compare
                    // the edited sum with it through issumsame and set the order control's icon.
                    orisavesum = ss = (savesum) obj;
                    getsaved(ss);
                } else if (obj instanceof fractionspec.dd) {
                    // is a special fraction one
                    isfraction = true;
                    fractionspec.curr = (fractionspec.dd) obj;
                    iscurrency = fractionspec.hascurrency();
                    isrealfractions = fractionspec.hasfractions();
                    isratio = fractionspec.hasratio();
                    isunits = fractionspec.hasunits();
                    // Currency takes precedence: a spec that reports both currency and units is
                    // handled as currency only.
                    if (iscurrency) {
                        isunits = false;
                    }
                    // Copies the spec's okbase flags into the shared extrabase array for each base
                    // index that okbase covers; higher indices keep their earlier values. With
                    // keepbase set, every earlier extrabase value stays.
                    if (!keepbase) {
                        for (int i = 0; i < fractionspec.bases.length; i++) {
                            if (i < fractionspec.curr.okbase.length) {
                                fractionspec.extrabase[i] = fractionspec.curr.okbase[i];
                            }
                        }
                    }
                    fractionspec.settot();

                    // Maps the fraction activity code to the operation flags: 1 and 2 add, 3
                    // subtract, 4 to 6 multiply, 7 divide; any other code sets none.
                    switch (fractionspec.curr.activity) {
                    case 1:
                    case 2:
                        gotadd = true;
                        break;
                    case 3:
                        gotsub = true;
                        break;
                    case 4:
                    case 5:
                    case 6:
                        gotmult = true;
                        break;
                    case 7:
                        gotdiv = true;
                        break;
                    default:
                        break;
                    }
                    // Fraction sums return before newformula and seegot, so no calc trees are
                    // built and the flags set from the activity are not overwritten.
                    return;
                } else if (obj instanceof timespec.dd) {
                    istime = true;
                    timespec.curr = (timespec.dd) obj;
                }
            }
        } catch (ClassCastException e) {
            // bad savesum
            db.delete(this.database, this.name, (byte) 12);
            // will use default in ss==null below
        }
        // Reached when nothing is stored, for a time spec, or after a record of the wrong class
        // was deleted; empty makes sorted and the number methods return nothing until the editor
        // clears it.
        if (ss == null) {
            empty = true;
            formula = new String[] {"a + b = c"};
            counts = new byte[] {10};
            askfor = new boolean[] {false, false, false, false, true};
        }
        newformula();
        // A range starting below zero switches on negatives, which sorted and checkmin both read
        // when filtering.
        if (rangefrom < 0) {
            negatives = true;
        }
        // seegot reads the calc trees, so it has to come after newformula.
        seegot();
    }

    /**
     * Takes s1's generation settings for a composite sum with several children, sharing s1's
     * arrays and varc array rather than copying them; commute, facts2 and facts4 are not copied.
     */
    void copyspec(sum s1) {
        this.formula = s1.formula;
        this.counts = s1.counts;
        this.numberformula = s1.numberformula;
        this.numberincformula = s1.numberincformula;
        this.numbertotformula = s1.numbertotformula;
        this.rangefrom = s1.rangefrom;
        this.rangeto = s1.rangeto;
        this.numberlist = s1.numberlist;
        this.numberfrom = s1.numberfrom;
        this.numberto = s1.numberto;
        this.numberinc = s1.numberinc;
        this.ntype = s1.ntype;
        this.mental = s1.mental;
        this.contiguous = s1.contiguous;
        this.flag1 = s1.flag1;
        this.flag2 = s1.flag2;
        this.flag3 = s1.flag3;
        this.flag4 = s1.flag4;

        this.crossboundary = s1.crossboundary;
        this.sortorder = s1.sortorder;
        if (s1.askfor != null) {
            // Gives this sum and s1 the same new askfor array of s1's old length with only the
            // last entry set, e.g. a length of 5 gives {false, false, false, false, true}, so only
            // the total is asked for.
            this.askfor = s1.askfor = new boolean[s1.askfor.length];
            this.askfor[this.askfor.length - 1] = true; // total
        }

        this.remainder = s1.remainder;
        this.remainder0 = s1.remainder0;
        this.mult33 = s1.mult33;
        this.divshare = s1.divshare;
        this.via10boundary = s1.via10boundary;
        this.plus10for9 = s1.plus10for9;
        this.plus10for8 = s1.plus10for8;

        // v is shared, so variable settings edited through this sum also change the first child.
        this.v = s1.v;
    }

    /**
     * Same as copyspec but takes every field as is, askfor and the fact options included; used
     * when the composite has only one child.
     */
    void copyspecall(sum s1) {
        this.formula = s1.formula;
        this.counts = s1.counts;
        this.numberformula = s1.numberformula;
        this.numberincformula = s1.numberincformula;
        this.numbertotformula = s1.numbertotformula;
        this.rangefrom = s1.rangefrom;
        this.rangeto = s1.rangeto;
        this.numberlist = s1.numberlist;
        this.numberfrom = s1.numberfrom;
        this.numberto = s1.numberto;
        this.numberinc = s1.numberinc;
        this.ntype = s1.ntype;
        this.commute = s1.commute;
        this.facts2 = s1.facts2;
        this.facts4 = s1.facts4;
        this.mental = s1.mental;
        this.contiguous = s1.contiguous;
        this.flag1 = s1.flag1;
        this.flag2 = s1.flag2;
        this.flag3 = s1.flag3;
        this.flag4 = s1.flag4;

        this.crossboundary = s1.crossboundary;
        this.sortorder = s1.sortorder;
        this.askfor = s1.askfor;

        this.remainder = s1.remainder;
        this.remainder0 = s1.remainder0;
        this.mult33 = s1.mult33;
        this.divshare = s1.divshare;
        this.via10boundary = s1.via10boundary;
        this.plus10for9 = s1.plus10for9;
        this.plus10for8 = s1.plus10for8;

        this.v = s1.v;
    }

    /**
     * Copies a stored record back by reference. Derived data such as calc1, canmiss and the
     * special-range tables are not rebuilt here; common runs newformula right after calling it.
     */
    void getsaved(savesum ss) {
        this.formula = ss.formula;
        this.counts = ss.counts;
        this.numberformula = ss.numberformula;
        this.numberincformula = ss.numberincformula;
        this.numbertotformula = ss.numbertotformula;
        this.rangefrom = ss.rangefrom;
        this.rangeto = ss.rangeto;
        this.numberlist = ss.numberlist;
        this.numberfrom = ss.numberfrom;
        this.numberto = ss.numberto;
        this.numberinc = ss.numberinc;
        this.ntype = ss.ntype;
        this.commute = ss.commute;
        this.facts2 = ss.facts2;
        this.facts4 = ss.facts4;
        this.mental = ss.mental;
        this.contiguous = ss.contiguous;
        this.flag1 = ss.flag1;
        this.flag2 = ss.flag2;
        this.flag3 = ss.flag3;
        this.flag4 = ss.flag4;

        this.crossboundary = ss.crossboundary;
        this.sortorder = ss.sortorder;
        this.askfor = ss.askfor;

        this.remainder = ss.remainder;
        this.remainder0 = ss.remainder0;
        this.mult33 = ss.mult33;
        this.divshare = ss.divshare;
        this.via10boundary = ss.via10boundary;
        this.plus10for9 = ss.plus10for9;
        this.plus10for8 = ss.plus10for8;

        this.v = ss.v;
    }

    /**
     * Field-by-field comparison of a live sum with a stored record that stops at the first
     * difference; arrays go through Arrays.equals, which compares contents and treats two nulls as
     * equal.
     */
    boolean issumsame(sum s1, savesum ss) {
        if (!Arrays.equals(s1.formula, ss.formula)) {
            return false;
        }
        if (!Arrays.equals(s1.counts, ss.counts)) {
            return false;
        }
        if ((s1.numberformula == null && ss.numberformula != null) || !s1.numberformula.equals(ss.numberformula)) {
            return false;
        }
        if ((s1.numberincformula == null && ss.numberincformula != null)
                || !s1.numberincformula.equals(ss.numberincformula)) {
            return false;
        }
        if ((s1.numbertotformula == null && ss.numbertotformula != null)
                || !s1.numbertotformula.equals(ss.numbertotformula)) {
            return false;
        }
        if (s1.rangefrom != ss.rangefrom) {
            return false;
        }
        if (s1.rangeto != ss.rangeto) {
            return false;
        }
        if (!Arrays.equals(s1.numberlist, ss.numberlist)) {
            return false;
        }
        if (s1.numberfrom != ss.numberfrom) {
            return false;
        }
        if (s1.numberto != ss.numberto) {
            return false;
        }
        if (s1.numberinc != ss.numberinc) {
            return false;
        }
        if (s1.ntype != ss.ntype) {
            return false;
        }
        if (s1.commute != ss.commute) {
            return false;
        }
        if (s1.facts2 != ss.facts2) {
            return false;
        }
        if (s1.facts4 != ss.facts4) {
            return false;
        }
        if (s1.mental != ss.mental) {
            return false;
        }
        if (s1.contiguous != ss.contiguous) {
            return false;
        }
        if (s1.flag1 != ss.flag1) {
            return false;
        }
        if (s1.flag2 != ss.flag2) {
            return false;
        }
        if (s1.flag3 != ss.flag3) {
            return false;
        }
        if (s1.flag4 != ss.flag4) {
            return false;
        }
        if ((s1.crossboundary == null && ss.crossboundary != null) || !s1.crossboundary.equals(ss.crossboundary)) {
            return false;
        }
        if (!Arrays.equals(s1.sortorder, ss.sortorder)) {
            return false;
        }
        if (!Arrays.equals(s1.askfor, ss.askfor)) {
            return false;
        }
        if (s1.remainder != ss.remainder) {
            return false;
        }
        if (s1.remainder0 != ss.remainder0) {
            return false;
        }
        if (s1.mult33 != ss.mult33) {
            return false;
        }
        if (s1.divshare != ss.divshare) {
            return false;
        }
        if (s1.via10boundary != ss.via10boundary) {
            return false;
        }
        if (s1.plus10for9 != ss.plus10for9) {
            return false;
        }
        if (s1.plus10for8 != ss.plus10for8) {
            return false;
        }
        // Variable descriptors are compared only when one side has them: s1.v must be present, the
        // lengths must match and each pair must pass isvarcsame.
        if (s1.v != null || ss.v != null) {
            if (s1.v == null) {
                return false;
            }
            if (s1.v.length != ss.v.length) {
                return false;
            }
            for (int i = 0; i < s1.v.length; i++) {
                if (!isvarcsame(s1.v[i], ss.v[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Two null descriptors count as equal and one null against a non-null as different; otherwise
     * the type, numeric bounds, digit strings and value list must all match.
     */
    boolean isvarcsame(varc v1, varc v2) {
        if (v1 == null && v2 == null) {
            return true;
        }
        if ((v1 == null && v2 != null) || (v1 != null && v2 == null)) {
            return false;
        }
        if (v1.vtype != v2.vtype) {
            return false;
        }
        if (v1.vfrom != v2.vfrom) {
            return false;
        }
        if (v1.vto != v2.vto) {
            return false;
        }
        if ((v1.dfrom == null && v2.dfrom != null) || !v1.dfrom.equals(v2.dfrom)) {
            return false;
        }
        if ((v1.dto == null && v2.dto != null) || !v1.dto.equals(v2.dto)) {
            return false;
        }
        if (!Arrays.equals(v1.values, v2.values)) {
            return false;
        }
        return true;
    }

/*
 the formulas the sums are made from; calc1 and calc2 hold the two sides
 of each one.
 */
   /** The formulas used to define these sums. */
    String[] formula;
/*
 *  How many sums to make from each formula. If a different number of sums
 *  is wanted than these add up to, they are scaled to match.
 */
    byte[] counts;
    /**
     * Lower end of the default range; getsel gives a default variable rangefrom + hm, so 0 to 10
     * yields 11 values.
     */
    int rangefrom;
   /** upper limit of the number range */
    int rangeto = 10;
    /**
     * numberfrom, numberto and numberinc describe the number set when ntype is NRANGE; maxnumbers
     * counts |to - from| / |inc| + 1 of them.
     */
    int numberfrom;
    int numberto = 10;
    int numberinc = 1;
    /**
     * Number set for ntype NLIST, read by index by both sortednum variants.
     */
    int[] numberlist = {1, 2, 3};
    /**
     * Start, step and count formulas for ntype NFORMULA; newformula parses them into numbercalc,
     * numberinccalc and numbertotcalc and marks their letters as used variables.
     */
    String numberformula = "0";
    String numberincformula = "1";
    String numbertotformula = "10";
    /**
     * One of NDEFAULT, NRANGE, NLIST or NFORMULA; it is also the selected index of numberval's
     * chooser.
     */
    byte ntype;
    /**
     * Selected index of the difficulty chooser, which offers three entries.
     */
    public byte mental;
   /** flag indicating that the sums are fractions */
    public boolean isfraction;
    /**
     * These four are set only in common, from fractionspec, when the stored record is a fraction
     * spec.
     */
    public boolean isrealfractions;
    public boolean iscurrency;
    public boolean isratio;
    public boolean isunits;
    /**
     * Set when the stored record is a timespec.dd; editsum1 then opens timespec instead of the sum
     * editor.
     */
    public boolean istime;
    /**
     * Chooses between a run of consecutive members of the number set (sortednumcontig) and a
     * scattered selection (sortednum_noncontig) in sortednum and shufflednum.
     */
    public boolean contiguous = true;
/*
 * flag1 commutes the sums at random. flag2 and flag3 are passed on to
 * addremainders; flag3 also rules out division sums whose first number
 * ends in 9.
 */
    public boolean flag1;
    public boolean flag2;
    public boolean flag3;
    public boolean flag4;
/*
 * if commute is true, generate the original and commuted orders.
 * if facts2 is on, generate the original and second fact. facts4 makes
 * four facts from each sum.
 */
    public boolean commute;
    public boolean facts2;
    public boolean facts4;

/*
 * passed to onesum.crossboundaries(). A value starting with "N" also acts
 * like flag3.
 */
    // one character per digit position: ' ', 'Y', 'N' or '1'
    String crossboundary = "";
    /**
     * Indexed by number position; 0 leaves a number unsorted, an odd value sorts it ascending and
     * an even value descending, and (value - 1) / 2 is its key rank, e.g. 3 is the second key
     * ascending and 2 the first key descending.
     */
    byte[] sortorder;
    /**
     * One flag per token of the formula model, numbers at even indices and operators or '=' at odd
     * ones; choosemissing picks the asked token at random among the set flags.
     */
    public boolean[] askfor;
/*
 * if true, remainders are added to the division sums.
 */
    public boolean remainder;
    public boolean remainder0;
    public boolean mult33;
    public boolean divshare;
    public boolean via10boundary;
    public boolean plus10for9;
    public boolean plus10for8;

    /**
     * Values of varc.vtype in the order of the variable type chooser; getselnum, getsel and fits
     * switch on the same numbers.
     */
    static final byte VDEFAULT = 0;
    static final byte VRANGE = 1;
    static final byte VDIGITS = 2;
    static final byte VLIST = 3;

    /**
     * Values of ntype; sortednum and maxnumbers switch on them, and NFORMULA takes its own branch
     * first.
     */
    static final byte NDEFAULT = 0;
    static final byte NRANGE = 1;
    static final byte NLIST = 2;
    static final byte NFORMULA = 3;

    /**
     * Label texts fetched once when the class loads; the surrounding spaces are part of how the
     * editor lays its labels out.
     */
    static String totext = "  " + u.gettext("build_", "to") + "  ";
    static String fromtext = u.gettext("build_", "from") + "  ";
    static String steptext = u.gettext("build_", "steps");
    static String steptext2 = " " + u.gettext("build_", "step") + " ";
    static String andtext = " " + u.gettext("build_", "and") + " ";

    static String betweentext = u.gettext("build_", "between") + "  ";
    static String edittext = u.gettext("build_", "edit");
    static String vartext = u.gettext("build_", "variable");
   /** disptypechoices are choices of quesion display type */
    static String[] disptypechoices = u.splitString(u.gettext("build_disptype", "choices"));
    /**
     * Static fields initialise in textual order, so disptypechoices must stay above this one, and
     * spectypes and fractypes above allowinnum and allowinlist.
     */
    public static final String spectypes = setspecials();
    static final String fractypes = setfrac();
    /**
     * Characters accepted in a number and in a list; allowinlist also admits '<'.
     */
    static final String allowinnum = "0123456789" + u.decimals + "./" + spectypes + fractypes;
    static final String allowinlist = "0123456789" + u.decimals + "./<" + spectypes + fractypes;
    public static final byte RODS = 1;
    public static final byte SHAPES = 2;
    public static final byte ABACUS = 3;
    public static final byte NUMBERLINE = 4;
    public static final byte DEFAULTNUM = 10;

/*
 * the variables used in the sums. It is parallel to varval, vused, canmissv
 * and vuse.
 */
    //variables
    varc[] v;

    // add 0, sub 1, mult 2, div 3.
    public static final String sayop[][] = {
            u.splitString(u.gettext("addwords", "oponly")), u.splitString(u.gettext("subwords", "oponly")),
            u.splitString(u.gettext("multwords", "oponly")), u.splitString(u.gettext("divwords", "oponly")),
            u.splitString(u.gettext("multwords2", "oponly")), u.splitString(u.gettext("divwords2", "oponly")) };
    /**
     * Rows follow sayop's order: add, subtract, multiply, divide and two further rows.
     */
    public static final String saysum[][] = {
            u.splitString(u.gettext("addwords", "sum")), u.splitString(u.gettext("subwords", "sum")),
            u.splitString(u.gettext("multwords", "sum")), u.splitString(u.gettext("divwords", "sum")),
            u.splitString(u.gettext("multwords2", "sum")), u.splitString(u.gettext("divwords", "sum")) };

    /**
     * Operation codes shared with calc.op (0 plus, 1 take, 2 times, 3 divide); the calc parser
     * gets them as the operator's index in u.ops4.
     */
    public static final byte ADD = 0;
    public static final byte SUB = 1;
    public static final byte MULT = 2;
    public static final byte DIV = 3;

/*
 * the value currently chosen for each variable, used by getval(0, varval).
 */
    int[] varval;
/*
 * negative if both sides of a formula must give the same value; otherwise
 * it is passed to fits().
 */
    int[] canmiss;
/*
 * the two sides of each formula.
 */
    calc[] calc1, calc2;
    /**
     * Parsed by newformula from the three number formulas; the NFORMULA branches evaluate them
     * with randomly chosen variable values.
     */
    calc numbercalc;
    calc numberinccalc;
    calc numbertotcalc;
    /**
     * Both indexed by letter, a = 0. vused marks letters in any formula or number formula; reused
     * marks a letter that appears more than once in the first formula containing it, which keeps
     * it from being chosen for canmiss.
     */
    boolean[] vused;
    boolean[] reused;
/*
 * variables with this set get no values picked for them.
 */
    boolean[] canmissv;
/*
 * index of the formula each variable belongs to.
 */
    /**
     * Several variables may share one slot, but only the one equal to specialrange of that slot is
     * treated as special.
     */
    //for each variable, index into specialrange, specialrange2 and rangeinc
    byte[] vuse;

    /**
     * Set by newformula when a letter appears in more than one formula; sorted then treats the
     * formulas as one group sharing each value set and gives every round its own group number.
     */
    boolean grouped;

    /**
     * Which operations occur: set by seegot from the formula models, by newformula from the
     * children of a composite, or in common from a fraction activity.
     */
    public boolean gotmult;
    public boolean gotdiv;
    public boolean gotadd;
    public boolean gotsub;

    String database;
    String name;
    topic currtopic;
    int currsumnum;
/*
 *  for each formula, the variable that uses the special range.
 */
    int[] specialrange;
/*
 * This is parallel to specialrange. If true, that variable ranges up to
 * rangeto*rangeto; if false, its values are multiplied by rangeinc.
 */
    boolean[] specialrange2;
/*
 * This is also parallel to specialrange.
 */
    int[] rangeinc;

    /**
     * Starts as this; the dialog's close and exit handlers read it.
     */
    sum currsum = this;
    /**
     * When set, the composite whose children share this sum's edited settings: esetup copies them
     * to its children from index 1 on, and cancel or escape restores every child from
     * saveatstartlist.
     */
    sum original;
/*
 * cleared before a formula is evaluated; if it is set afterwards, the
 * values are not used.
 */
    static boolean reject;
    /**
     * Marks a temporary per-list variation: the dialog then snapshots the settings when opened,
     * hides the range, formula and number panels, and on exit refreshes the display instead of
     * writing to db.
     */
    boolean tempchange;
    savesum saveatstart;
    savesum[] saveatstartlist;
    wordlist currwordlist;

/*
 * the sum objects for each part. If set, sorted() joins up their results.
 */
    sum[] sumlist;
/*
 * Parallel to sumlist. The bottom eight bits are how many sums to ask that
 * part for (0 asks with -1). Bit 8+n marks the part as taking part in
 * extrasel[n].
 */
    int[] wantlist;

    /**
     * Set by newformula: rangeto, or for a composite the largest child maxnum; numberlen comes
     * from it.
     */
    public int maxnum;
    public int numberlen;
    /**
     * Cache for maxnum(); zero or less means it has not been worked out yet.
     */
    public int calcmaxnum;

/*
 * how many sums to select from the parts marked for each entry.
 */
    int[] extrasel;

    /**
     * The last list built by sorted, shuffled or shuffledgrouped; shuffledg leaves only its first
     * group here.
     */
    onesum[] currsums;

/*
 * if empty is true, there are no sums.
 */
    public boolean empty;

    /**
     * Sample of testertot sums, made on first use by over, maxnum and maxnum1 and kept afterwards.
     */
    onesum[] tester;
    static final int testertot = 30;

    /**
     * -1 means maxnum1() has not run; that method fills maxnum1 and maxnum0 together.
     */
    int maxnum1 = -1;
    int maxnum0;
    boolean tempchangemade;
    /**
     * Cleared by maxnum() when any tester sum is not verysimple; issimple makes sure maxnum() has
     * run before reading it.
     */
    boolean simple = true;
    public boolean negatives;
    savesum orisavesum;

    // orders sums by group, then by the sortorder keys, then by their values
    Comparator compare1 = new Comparator() {
        @Override
        public int compare(Object o, Object o1) {
            // Order: group first, then the user's sortorder keys by rank, then the value of a side
            // that is a single number (the right side tried first), then displayed values left to
            // right on each side; 0 when all of these tie.
            onesum first = (onesum) o;
            onesum second = (onesum) o1;
            if (first.group > second.group) {
                return 1;
            }
            if (first.group < second.group) {
                return -1;
            }
            // Recomputed on each comparison: a null or all-zero sortorder skips the key loop.
            boolean anysort = false;
            if (sum.this.sortorder != null) {
                for (int k = 0; k < sum.this.sortorder.length; k++) {
                    if (sum.this.sortorder[k] != 0) {
                        anysort = true;
                        break;
                    }
                }
            }
            if (anysort) {
                // Keys are applied by rank: for each rank every position whose entry maps to it is
                // compared, so rank 0 decides before rank 1 whatever their positions.
                for (int key = 0; key < sum.this.sortorder.length; key++) {
                    for (int pos = 0; pos < sum.this.sortorder.length; pos++) {
                        byte order = sum.this.sortorder[pos];
                        if (order != 0 && (order - 1) / 2 == key) {
                            int pos1;
                            // commutepattern, when present, maps the formula position to the index
                            // read from numbers for that sum.
                            if (first.commutepattern != null) {
                                pos1 = first.commutepattern[pos];
                            } else {
                                pos1 = pos;
                            }
                            int pos2;
                            if (second.commutepattern != null) {
                                pos2 = second.commutepattern[pos];
                            } else {
                                pos2 = pos;
                            }
                            int val1;
                            int val2;
                            // odd values sort ascending, even values descending
                            if (order % 2 != 0) {
                                val1 = first.numbers[pos1];
                                val2 = second.numbers[pos2];
                            } else {
                                val1 = second.numbers[pos2];
                                val2 = first.numbers[pos1];
                            }
                            if (val1 > val2) {
                                return 1;
                            }
                            if (val1 < val2) {
                                return -1;
                            }
                        }
                    }
                }
            }
            // When both right sides are single values the sums order by them, e.g. a total of 7
            // before 9; otherwise both left sides are tried the same way.
            if (first.c2.c == null && second.c2.c == null) {
                int val1 = first.c2.getval(0, null);
                int val2 = second.c2.getval(0, null);
                if (val1 > val2) {
                    return 1;
                }
                if (val1 < val2) {
                    return -1;
                }
            } else if (first.c1.c == null && second.c1.c == null) {
                int val1 = first.c1.getval(0, null);
                int val2 = second.c1.getval(0, null);
                if (val1 > val2) {
                    return 1;
                }
                if (val1 < val2) {
                    return -1;
                }
            }
            int min;
            // Displayed values are compared one by one only when both sides have more than one;
            // ties fall through to the right sides and then to 0.
            if ((min = Math.min(first.c1.disptot(), second.c1.disptot())) > 1) {
                for (int k = 0; k < min; k++) {
                    int disp1 = first.c1.dispval(k, null);
                    int disp2 = second.c1.dispval(k, null);
                    if (disp1 > disp2) {
                        return 1;
                    }
                    if (disp1 < disp2) {
                        return -1;
                    }
                }
            }
            int min2;
            if ((min2 = Math.min(first.c2.disptot(), second.c2.disptot())) > 1) {
                for (int k = 0; k < min2; k++) {
                    int disp1 = first.c2.dispval(k, null);
                    int disp2 = second.c2.dispval(k, null);
                    if (disp1 > disp2) {
                        return 1;
                    }
                    if (disp1 < disp2) {
                        return -1;
                    }
                }
            }
            return 0;
        }
    };

    /**
     * Snapshot by reference: the arrays and the varc array are the sum's own, so edits that
     * replace an array (as askforck does) leave the snapshot unchanged, while edits inside a
     * shared array or varc appear in it too.
     */
    savesum makesavesum() {
        savesum saved = new savesum();
        saved.formula = formula;
        saved.counts = counts;
        saved.numberformula = numberformula;
        saved.numberincformula = numberincformula;
        saved.numbertotformula = numbertotformula;
        saved.rangefrom = rangefrom;
        saved.rangeto = rangeto;
        saved.numberlist = numberlist;
        saved.numberfrom = numberfrom;
        saved.numberto = numberto;
        saved.numberinc = numberinc;
        saved.ntype = ntype;
        saved.commute = commute;
        saved.facts2 = facts2;
        saved.facts4 = facts4;
        saved.mental = mental;
        saved.contiguous = contiguous;
        saved.flag1 = flag1;
        saved.flag2 = flag2;
        saved.flag3 = flag3;
        saved.flag4 = flag4;
        saved.crossboundary = crossboundary;
        saved.sortorder = sortorder;
        saved.askfor = askfor;
        saved.remainder = remainder;
        saved.remainder0 = remainder0;
        saved.mult33 = mult33;
        saved.divshare = divshare;
        saved.via10boundary = via10boundary;
        saved.plus10for9 = plus10for9;
        saved.plus10for8 = plus10for8;
        saved.v = v;
        return saved;
    }

    // Checks the syntax of a formula, reporting the first problem found
    boolean oksum(String s) {
        short badpos;
        // Allowed characters are letters, digits, those of u.ops and both kinds of bracket; spaces
        // are refused, so the formula editor strips them before calling. The message gives the
        // position and the offending character.
        if ((badpos = u.scanfornot(s,
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789" + u.ops + "[]()")) >= 0) {
            u.okmess(s,
                    u.gettext("build_", "badchar",
                    String.valueOf(badpos) + ": " + s.substring(badpos, badpos + 1)),
                    sharkStartFrame.mainFrame);
            return false;
        }
        // Exactly one '=' is needed, since newformula splits each formula there into calc1 and
        // calc2.
        if (u.count(s, '=') != 1) {
            u.okmess(s, u.gettext("build_", "oneeq"), sharkStartFrame.mainFrame);
            return false;
        }
        if (u.count(s, '[') != u.count(s, ']')) {
            u.okmess(s, u.gettext("build_", "diffsq"), sharkStartFrame.mainFrame);
            return false;
        }
        if (u.count(s, '(') != u.count(s, ')')) {
            u.okmess(s, u.gettext("build_", "diffbr"), sharkStartFrame.mainFrame);
            return false;
        }
        // Every opening bracket needs a close at its own nesting level, found with locate, which
        // skips nested pairs; e.g. "(a+[b)]" passes the count checks but its '(' finds no ')' at
        // level zero.
        for (int pos = 0; pos < s.length(); pos++) {
            if (s.charAt(pos) == '[' && (pos == s.length() - 1 || locate(s, pos + 1, ']') == -1)) {
                u.okmess(s, u.gettext("build_", "misssq", String.valueOf(pos)), sharkStartFrame.mainFrame);
                return false;
            }
            if (s.charAt(pos) == '(' && (pos == s.length() - 1 || locate(s, pos + 1, ')') == -1)) {
                u.okmess(s, u.gettext("build_", "missbr", String.valueOf(pos)), sharkStartFrame.mainFrame);
                return false;
            }
        }
        // 1 once an operand has been read, 0 while an operand is expected
        int gotoperand = 0;
        int pos;
        // Single pass: an operator or closing bracket needs an operand before it, and an operand
        // or opening bracket straight after an operand reports a missing operator. Closing
        // brackets keep gotoperand at 1, so "(a+b)+c" passes, while an opening bracket leaves it
        // as it was.
        scan: for (pos = 0; pos < s.length(); pos++) {
            char ch = s.charAt(pos);
            if ((u.ops + ")]").indexOf(ch) >= 0) {
                if (gotoperand == 0) {
                    u.okmess(s, u.gettext("build_", "logic", String.valueOf(pos)), sharkStartFrame.mainFrame);
                    return false;
                }
                if (ch != ')' && ch != ']') {
                    gotoperand = 0;
                }
            } else {
                if (gotoperand != 0) {
                    u.okmess(s, u.gettext("build_", "missop", String.valueOf(pos)), sharkStartFrame.mainFrame);
                    return false;
                }
                if ("abcdefghijklmnopqrstuvwxyz".indexOf(ch) >= 0) {
                    gotoperand = 1;
                }
                // A run of digits is one operand: the inner loop moves to the first non-digit and
                // steps back one so the for loop's increment lands on it; reaching the end
                // continues the outer loop, which then stops.
                if ("0123456789".indexOf(ch) >= 0) {
                    gotoperand = 1;
                    do {
                        pos++;
                        if (pos >= s.length()) {
                            continue scan;
                        }
                    } while ("0123456789".indexOf(s.charAt(pos)) >= 0);
                    pos--;
                }
            }
        }
        // The formula must end with an operand or a closing bracket, so "a+b=" is refused.
        if (gotoperand == 0) {
            u.okmess(s, u.gettext("build_", "badend", String.valueOf(pos)), sharkStartFrame.mainFrame);
            return false;
        }
        return true;
    }

    /**
     * Rebuilds everything derived from formula and the three number formulas: letter tables, the v
     * array, calc trees, the special-range tables, canmiss and maxnum. It clears the operation
     * flags and sets them again only for a composite, so single sums need seegot afterwards. Call
     * it after any change to those strings and before sorted or getsel.
     */
    boolean newformula() {
        grouped = false;
        gotsub = false;
        gotadd = false;
        gotdiv = false;
        gotmult = false;
        int varcount = 0;
        // At least one slot, because vuse is 0 for letters used only in the number formulas and
        // getselnum, getsel and fits index specialrange and specialrange2 with it even when there
        // are no formulas.
        specialrange = new int[Math.max(1, formula.length)];
        specialrange2 = new boolean[specialrange.length];
        vused = new boolean[26];
        reused = new boolean[26];
        vuse = new byte[26];
        // A letter belongs to the first formula it appears in; finding it again in a later formula
        // sets grouped. reused is judged on that first formula only, e.g. "a + a = b" marks a.
        for (int f = 0; f < formula.length; f++) {
            specialrange[f] = -1;
            for (int letter = 0; letter < 26; letter++) {
                int count;
                if ((count = u.count(formula[f], "abcdefghijklmnopqrstuvwxyz".charAt(letter))) > 0) {
                    if (vused[letter]) {
                        if (vuse[letter] != f) {
                            grouped = true;
                        }
                    } else {
                        if (count > 1) {
                            reused[letter] = true;
                        }
                        vused[letter] = true;
                        vuse[letter] = (byte) f;
                        // varcount is one past the highest letter used, so letters a and c give 3
                        // and leave a null gap at b in v.
                        varcount = Math.max(varcount, letter + 1);
                    }
                }
            }
        }
        // Letters met only here keep vuse 0 and reused false.
        for (int letter = 0; letter < 26; letter++) {
            if (numberformula.indexOf("abcdefghijklmnopqrstuvwxyz".charAt(letter)) >= 0
                    || numberincformula.indexOf("abcdefghijklmnopqrstuvwxyz".charAt(letter)) >= 0
                    || numbertotformula.indexOf("abcdefghijklmnopqrstuvwxyz".charAt(letter)) >= 0) {
                vused[letter] = true;
                varcount = Math.max(varcount, letter + 1);
            }
        }
        // Existing descriptors for letters below the new count are kept, so edited ranges survive
        // a formula change; a shorter set of letters drops only those above the new count.
        if (v == null) {
            v = new varc[varcount];
        } else if (v.length != varcount) {
            varc[] resized = new varc[varcount];
            System.arraycopy(v, 0, resized, 0, Math.min(varcount, v.length));
            v = resized;
        }
        // Creates a default descriptor for each newly used letter and clears unused ones, so below
        // varcount v[i] is non-null exactly when vused[i] is set.
        for (int vi = 0; vi < varcount; vi++) {
            if (vused[vi] && v[vi] == null) {
                v[vi] = new varc();
            } else if (!vused[vi] && v[vi] != null) {
                v[vi] = null;
            }
        }
        varval = new int[varcount];
        canmiss = new int[formula.length];
        canmissv = new boolean[varcount];
        calc1 = new calc[formula.length];
        calc2 = new calc[formula.length];
        for (int f = 0; f < formula.length; f++) {
            String s = formula[f];
            // replace the stored multiply and divide signs with the current ones
            if ('\u00d7' != u.mult) {
                int pos;
                while ((pos = s.indexOf('\u00d7')) >= 0) {
                    s = s.substring(0, pos) + u.mults + s.substring(pos + 1);
                }
            }
            if ('\u00f7' != u.div) {
                int pos;
                while ((pos = s.indexOf('\u00f7')) >= 0) {
                    s = s.substring(0, pos) + u.divs + s.substring(pos + 1);
                }
            }
            // A formula without '=' leaves its calc1 and calc2 entries null; oksum refuses such
            // formulas in the editor.
            int eqpos;
            if ((eqpos = s.indexOf('=')) >= 0) {
                calc1[f] = new calc((byte) 0, s.substring(0, eqpos));
                calc2[f] = new calc((byte) 0, s.substring(eqpos + 1));
            }
        }
        numbercalc = new calc((byte) 0, numberformula);
        numberinccalc = new calc((byte) 0, numberincformula);
        numbertotcalc = new calc((byte) 0, numbertotformula);
        // rangeinc keeps at least one entry because sortednum and numberval read rangeinc[0] even
        // with no formulas.
        if (formula.length > 0) {
            rangeinc = new int[formula.length];
        } else {
            rangeinc = new int[]{1};
        }
        // Looks for a two-term side. A product with a constant factor puts that constant in
        // rangeinc and makes the lone variable on the other side special, scaling its values; with
        // no constant factor specialrange2 is set, widening the range to rangeto squared. E.g. "a
        // × 3 = c" gives rangeinc 3 with c special, so range 0 to 10 gives c the values 0, 3, ...
        // 30. A quotient such as "a ÷ 3" makes its dividend a special, so it takes multiples of 3
        // and the division is exact.
        for (int f = 0; f < formula.length; f++) {
            rangeinc[f] = 1;
            if (calc1[f].c != null && calc1[f].c.length == 2) {
                if (calc1[f].c[1].op == 2) {
                    if (calc1[f].c[1].c == null && calc1[f].c[1].vari < 0) {
                        rangeinc[f] = calc1[f].c[1].val;
                    } else if (calc1[f].c[0].c == null && calc1[f].c[0].vari < 0) {
                        rangeinc[f] = calc1[f].c[0].val;
                    } else {
                        specialrange2[f] = true;
                    }
                    byte vari;
                    if ((vari = calc2[f].vari) >= 0 && rangeinc[f] != 0) {
                        specialrange[f] = vari;
                    }
                } else if (calc1[f].c[1].op == 3 && calc1[f].c[1].c == null) {
                    if (calc1[f].c[1].vari < 0) {
                        rangeinc[f] = calc1[f].c[1].val;
                    } else {
                        specialrange2[f] = true;
                    }
                    byte vari;
                    if ((vari = calc1[f].c[0].vari) >= 0) {
                        specialrange[f] = vari;
                    }
                }
            }
            // The same test for the right side, so "c = a × 3" behaves like "a × 3 = c"; a match
            // here overwrites what the left side set.
            if (calc2[f].c != null && calc2[f].c.length == 2) {
                if (calc2[f].c[1].op == 2) {
                    if (calc2[f].c[1].c == null && calc2[f].c[1].vari < 0) {
                        rangeinc[f] = calc2[f].c[1].val;
                    } else if (calc2[f].c[0].c == null && calc2[f].c[0].vari < 0) {
                        rangeinc[f] = calc2[f].c[0].val;
                    } else {
                        specialrange2[f] = true;
                    }
                    byte vari;
                    if ((vari = calc1[f].vari) >= 0) {
                        specialrange[f] = vari;
                    }
                } else if (calc2[f].c[1].op == 3 && calc2[f].c[1].c == null) {
                    if (calc2[f].c[1].vari < 0) {
                        rangeinc[f] = calc2[f].c[1].val;
                    } else {
                        specialrange2[f] = true;
                    }
                    byte vari;
                    if ((vari = calc2[f].c[0].vari) >= 0) {
                        specialrange[f] = vari;
                    }
                }
            }
        }
        // for each formula pick the single-use variable with the most choices as the one that can be left out
        for (int f = 0; f < formula.length; f++) {
            int best = 0;
            canmiss[f] = -1;
            for (int vi = 0; vi < v.length; vi++) {
                int selnum;
                // getselnum counts a letter's possible values; the single-use letter of this
                // formula with the most values is solved for by fits instead of being enumerated.
                // Ties keep the first letter, since the test is strictly greater: in "a + b = c"
                // with the default range all three have 11 values, so a is solved from b and c.
                if (vused[vi] && !reused[vi] && vuse[vi] == f && (selnum = getselnum(vi)) > best) {
                    best = Math.max(best, selnum);
                    canmiss[f] = vi;
                }
            }
            if (canmiss[f] >= 0) {
                canmissv[canmiss[f]] = true;
            }
        }
        // A composite takes the largest child maxnum and the union of the children's operation
        // flags, so the children must be complete before this runs.
        maxnum = rangeto;
        if (sumlist != null) {
            int k = 0;
            maxnum = 0;
            for (; k < sumlist.length; k++) {
                maxnum = Math.max(maxnum, sumlist[k].maxnum);
                if (sumlist[k].gotadd) {
                    gotadd = true;
                }
                if (sumlist[k].gotsub) {
                    gotsub = true;
                }
                if (sumlist[k].gotmult) {
                    gotmult = true;
                }
                if (sumlist[k].gotdiv) {
                    gotdiv = true;
                }
            }
        }
        numberlen = u.numberlen(maxnum);
        return true;
    }

    /**
     * Copies both templates before strip, so calc1 and calc2 keep their variables while the copies
     * get the current varval values and a concrete onesum is made for the formula, tagged with
     * group number.
     */
    onesum createsum(int formulaIndex, int number) {
        return new onesum(new calc(calc1[formulaIndex]).strip(varval), new calc(calc2[formulaIndex]).strip(varval), number, this);
    }

    // Finds the next occurrence of ch at bracket level zero; -1 if a bracket is not closed
    static int locate(String s, int start, char ch) {
        for (int pos = start; pos < s.length(); pos++) {
            char cur = s.charAt(pos);
            if (cur == '[') {
                if ((pos = locate(s, pos + 1, ']')) < 0) {
                    return -1;
                }
            } else if (cur == '(') {
                if ((pos = locate(s, pos + 1, ')')) < 0) {
                    return -1;
                }
            } else if (ch == cur) {
                return pos;
            }
        }
        // Running off the end returns s.length() when looking for anything but a closing bracket,
        // meaning "to the end", and -1 for an unclosed bracket; e.g. locate("a+b", 0, '=') is 3.
        if (ch != ']' && ch != ')') {
            return s.length();
        }
        return -1;
    }

    /**
     * Like the char version but stops at any of chars, and returns s.length() when none is found
     * at level zero; the formula editor counts operators by calling it until it returns the
     * length.
     */
    static int locate(String s, int start, String chars) {
        for (int pos = start; pos < s.length(); pos++) {
            char cur = s.charAt(pos);
            if (cur == '[') {
                if ((pos = locate(s, pos + 1, ']')) < 0) {
                    return -1;
                }
            } else if (cur == '(') {
                if ((pos = locate(s, pos + 1, ')')) < 0) {
                    return -1;
                }
            } else if (chars.indexOf(cur) >= 0) {
                return pos;
            }
        }
        return s.length();
    }

    /**
     * Reorders the sums of sorted(sel) by the index array from u.shuffle and records the result as
     * currsums; members of a group are not kept together, unlike shuffledgrouped.
     */
    public onesum[] shuffled(int sel) {
        onesum[] sums = sorted(sel);
        int length = sums.length;
        onesum[] result = new onesum[length];
        int[] order = u.shuffle(u.select(length, length));
        for (int k = 0; k < length; k++) {
            result[k] = sums[order[k]];
        }
        currsums = result;
        return result;
    }

    /**
     * Flattens shuffledg's groups in order, so each group's sums stay adjacent while the groups
     * are reordered; the first loop only counts the total. currsums is set again because shuffledg
     * leaves only its first group there.
     */
    public onesum[] shuffledgrouped(int sel) {
        onesum[][] groups = shuffledg(sel);
        int total = 0;
        for (int g = 0; g < groups.length; g++) {
            for (int k = 0; k < groups[g].length; k++) {
                total++;
            }
        }
        onesum[] result = new onesum[total];
        int n = 0;
        for (int g = 0; g < groups.length; g++) {
            for (int k = 0; k < groups[g].length; k++) {
                result[n++] = groups[g][k];
            }
        }
        currsums = result;
        return result;
    }

    /**
     * Group ids are collected wherever neighbours differ, which relies on sorted keeping equal
     * groups adjacent (compare1 orders by group first).
     */
    public onesum[][] shuffledg(int sel) {
        onesum[] sums = sorted(sel);
        int length = sums.length;
        int[] groupids = new int[0];
        for (int k = 0; k < length; k++) {
            if (k == 0 || sums[k].group != sums[k - 1].group) {
                groupids = u.addint(groupids, sums[k].group);
            }
        }
        onesum[][] result;
        if (groupids.length == 1) {
            // only one group: every sum becomes its own group
            result = new onesum[length][];
            int[] order = u.shuffle(u.select(length, length));
            for (int k = 0; k < length; k++) {
                result[k] = new onesum[]{sums[order[k]]};
            }
        } else {
            result = new onesum[groupids.length][];
            // The order of the groups is shuffled, while the sums inside each group keep their
            // sorted order; each group's array is sized by a counting pass before it is filled.
            int[] order = u.shuffle(u.select(groupids.length, groupids.length));
            for (int g = 0; g < order.length; g++) {
                int count = 0;
                for (int k = 0; k < length; k++) {
                    if (sums[k].group == groupids[order[g]]) {
                        count++;
                    }
                }
                result[g] = new onesum[count];
                int n = 0;
                for (int k = 0; k < length; k++) {
                    if (sums[k].group == groupids[order[g]]) {
                        result[g][n++] = sums[k];
                    }
                }
            }
        }
        // currsums gets only the first group, or none when sorted(sel) gave no sums.
        currsums = result.length > 0 ? result[0] : new onesum[0];
        return result;
    }

    /**
     * Follows the main word tree's shuffled setting and asks for the default count (-1).
     */
    public onesum[] likemainscreen() {
        return sharkStartFrame.mainFrame.wordTree.shuffled ? shuffledgrouped(-1) : sorted(-1);
    }

/**
 * Returns the sums for this definition. A composite merges its children's lists; otherwise
 * variable values are enumerated until enough base sums are accepted, 3 seconds pass, or a full
 * cycle of combinations brings nothing new. want below 0 means the total of counts, and a positive
 * want rescales counts across formulas. The base sums are then commuted at random, given
 * remainders, sorted and expanded into related facts, and each is given an asked position;
 * currsums holds the result.
 */
public onesum[] sorted(int want)
{ onesum[] n;
  int[] mused, pos = new int[formula.length];
  onesum nn;
  int ii, jj, j, k, l;
  byte[] cnts = counts;
  int age, grp;
  boolean[] accepted;
  boolean[] uses;
  // Deadline for the search loops; whatever has been found by then is returned.
  long end = System.currentTimeMillis()+3000;
  if (empty)
   return (new onesum[0]);
  nn = null;
  // Composite branch: each child supplies its own list, extrasel trims the flagged children,
  // duplicates are replaced from dropped sums, and the merged list is topped up, sorted and given
  // asked positions.
  if (sumlist != null)
  { onesum[][] s = new onesum[sumlist.length][];
    boolean[][] dropped = new boolean[sumlist.length][];
    // thispar follows the first child only: if it yields grouped sums, the whole composite is
    // handled as grouped.
    boolean thispar = sumlist[0].grouped();
    // The low eight bits of wantlist are the child's count, e.g. 0x105 asks for 5 and flags the
    // child for extrasel[0]; 0 asks for the child's default.
    for (l = 0; l < sumlist.length; l++)
    { if ((wantlist[l] & 255) != 0)
	s[l] = sumlist[l].sorted(wantlist[l] & 255);
      else
       s[l] = sumlist[l].sorted(-1);
      dropped[l] = new boolean[s[l].length];
    }	
    // For each extrasel entry the flagged children are cut to that many sums in total; the others
    // are marked dropped rather than removed, so they can later stand in for duplicates.
    if (extrasel != null)
    { for (int i = 0 ; i < extrasel.length; i++)
      { if (thispar)
	{ int lab = 0,laa = 0;
	  // Grouped: keeps the first extrasel[i] / s.length sums of each flagged child while the
	  // running total laa is below extrasel[i], always keeping the rest of a group already begun,
	  // and renumbers the kept groups from 1 across children with lab; e.g. extrasel 6 over 3
	  // children keeps up to 2 leading sums of each.
	  for (int m = 0; m < s.length; m++)
	  { if ((wantlist[m] & (256 << i))!=0)
	    { int lastid = -1;
	      for (k = 0; k < s[m].length; k++)
	        if (k < (extrasel[i] / s.length) && laa < extrasel[i] || s[m][k].group == lastid)
		{ laa++; if (s[m][k].group != lastid) { lab++; lastid = s[m][k].group; }
		  s[m][k].group = lab;
		}
		else
		   dropped[m][k] = true;
  	    }
          }
        }
        else
        { int tot = 0, lc;
	  // Ungrouped: counts the flagged children's sums not yet dropped, asks u.select for
	  // extrasel[i] indices out of that total, then walks every sum with counter k and keeps one
	  // each time the next entry of sel is at or below k, dropping the rest.
	  for (int m = 0; m < s.length; m++)
	  { if ((wantlist[m] & (256 << i)) != 0)
	      for (k = 0; k < s[m].length; k++)
		if (!dropped[m][k])
		  tot++;
          }
	  int[] sel = u.select(tot, extrasel[i]);
	  lc = 0; k = 0;
	  for (int m = 0; m < s.length; m++)
	  { if ((wantlist[m] & (256 << i)) != 0)
              for (l = 0; l < s[m].length; l++)
              { if (lc < sel.length && sel[lc] <= k) lc++;
		else
                  dropped[m][l] = true;
		k++;
              }
	  }
        }
      }
    }
    // Counts the surviving sums to size the merged array n.
    for (l = k = 0; l < s.length; l++)
      for (int m = 0; m < s[l].length; m++)
	if (!dropped[l][m])
	  k++;
    n = new onesum[k];
    k = 0;
    // For ungrouped composites, a survivor equal to one already merged (same c1 and c2) is left
    // out; a dropped sum of the same child, picked in random order, is revived instead, or failing
    // that one from another child.
    for (int m = 0; m < s.length; m++)
      next:
      for (j=0;j<s[m].length;j++)
	if (!dropped[m][j])
	{ if (!thispar && dupsum(s[m][j], n, k))
	  { // put back a dropped sum of this part instead, or failing that one of another part
	    int len = s[m].length;
	    int[] shuf = u.shuffle(u.select(len, len));
	    for (int x = 0; x < shuf.length; x++)
	      if (dropped[m][shuf[x]])
	      { dropped[m][shuf[x]] = false;
	        // A revived sum at an earlier index has already been passed, so it is added now; one
	        // further on is only undropped and the loop reaches it later. The same holds for
	        // another child: mm < m means that child was already walked.
	        if (shuf[x] < j)
 	          n[k++] = s[m][shuf[x]];
	        continue next;
	      }
	    shuf = u.shuffle(u.select(s.length, s.length));
	    other:
	    for (l = 0; l < s.length; l++)
	    { int mm = shuf[l];
	      if (mm == m) continue;
	      len = s[mm].length;
	      int[] shuf1 = u.shuffle(u.select(len, len));
	      for (int y = 0; y < shuf1.length; y++)
		if (dropped[mm][shuf1[y]])
		{ dropped[mm][shuf1[y]] = false;
		  if (mm < m)
 	            n[k++] = s[mm][shuf1[y]];
		  break other;
		}
	    }
	  }
	  else
	  n[k++] = s[m][j];
        }
      if (k < n.length)
      { onesum[] tt = new onesum[k];
        System.arraycopy(n, 0, tt, 0, k);
        n = tt;
      }
      // Tops up with getmore when too few sums came back; a want of exactly 30, the testertot size
      // used for tester, is left as it is.
      if (want > n.length && want != 30)
        n = getmore(n, want);
      Arrays.sort(n, compare1);
      for (k = 0; k < n.length; k++)
        n[k].missing = choosemissing(n[k]);
      currsums = n;
    return (n);
  }
  // Default count: the total of counts. When sums come in pairs (grouped, commute or facts2) an
  // odd total is raised by one, e.g. counts {5} with commute gives 6; otherwise facts4 with a
  // total not divisible by 4 falls back to 10.
  if (want < 0)
  { for (int i = want=0; i < counts.length; i++)
      want += counts[i];
    if (!grouped && !commute && !facts2 || want % 2 != 1)
    { if (facts4 && want % 4 != 0)
        want = 10;
    }
    else
      want++;
  }
  else
  { if (counts.length > 1)
    { int tot = 0, got = 0;
      // A positive want over several formulas rescales counts proportionally into the copy cnts,
      // leaving counts alone, then hands out the rounding shortfall one at a time in shuffled
      // formula order; e.g. counts {5, 5} and want 7 give {3, 3} and then one formula gets 4.
      cnts = new byte[counts.length];
      for (int i = 0; i < counts.length; i++)
	{ cnts[i] = counts[i];
	  tot += counts[i];
	}
      if (tot != want)
      { for (int i = 0; i < counts.length; i++)
	{ cnts[i] = (byte) (counts[i] * want / tot);
	  got += cnts[i];
	}
	if (got < want)
	{ int[] ff = u.shuffle(u.select(counts.length, counts.length));
	  for (int i = 0; got < want; got++)
	    cnts[ff[i++ % ff.length]]++;
        }
      }
    }
  }
  jj = 0; age = 0; grp = 0;
  // For every used letter not solved by fits, nums gets the shuffled indices from
  // u.select(getselnum(i), 1000); an empty result means no sums can be made, so nothing is
  // returned.
  int[][] nums = new int[v.length][];
  int pool=1000;
  int nvars = 0;
  for (int i=0; i < v.length; i++)
    if (v[i] != null && !canmissv[i])
    { nums[i] = u.select(getselnum(i),
	pool);
      if (nums[i] == null || nums[i].length == 0)
	return (new onesum[0]);
      // When the last index before shuffling is below 10, entries from the upper part of the list
      // are passed to u.addint again in two passes, so those values come up more often.
      if (nums[i][nums[i].length - 1] < 10)
      { for (l = nums[i].length - 1; l > nums[i].length / 3; l--)
	  nums[i] = u.addint(nums[i], nums[i][l]);
        for (l = nums[i].length - 1; l >= nums[i].length / 2; l--)
	  nums[i] = u.addint(nums[i], nums[i][l]);
      }
      nums[i] = u.shuffle(nums[i]);
      nvars++;
    }
  // With a single enumerated letter, want is capped at that letter's pool length.
  if (nvars == 1)
  { for (int i = 0; i < v.length; i++)
      if (v[i] != null && !canmissv[i])
        want = Math.min(want, nums[i].length);
  }
  // sel is the same array as nextpos: each letter's current position in its pool.
  int[] nextpos = new int[v.length];
  int[] lastcase = new int[v.length];
  int[] sel = nextpos;
  // ac is the number of base sums to find: commute and facts2 later double each one and facts4
  // makes four, so want 10 with facts4 needs (10 + 3) / 4 = 3.
  int ac;
  if (!commute && !facts2)
  { if (facts4)
     ac = (want + 3) / 4;
    else
     ac = want;
  }
  else
    ac = (want + 1) / 2;
  onesum[] n1 = new onesum[ac];
  mused = new int[formula.length];
  // mul holds the count of value combinations per formula, all in mul[0] when grouped, and mul[0]
  // ends as the largest; it bounds age, the number of rounds without an accepted sum. E.g. two
  // letters with 11 values each give 121.
  long[] mul = new long[formula.length];
  for (int i = 0; i < mul.length; i++)
    mul[i] = 1;
  for (int i = 0; i < v.length; i++)
    if (nums[i] != null)
      if (grouped)
        mul[0] *= nums[i].length;
      else
       mul[vuse[i]] *= nums[i].length;
  for (int i = 1; i < mul.length; i++)
   mul[0] = Math.max(mul[0], mul[i]);
  accepted = new boolean[formula.length];
  uses = new boolean[formula.length];
  // Counts zero operands across accepted sums; once two have been counted, any later candidate
  // containing a zero is refused.
  int numzero = 0;
  while (jj < ac && age < mul[0] && System.currentTimeMillis() < end)
  { j=jj;
    for (int i = 0; i < nextpos.length; i++)
      lastcase[i] = nextpos[i];
    // Each round sets every enumerated letter to the value at its pool position; the solved letter
    // of each formula is filled in by fits.
    for (int i = 0; i < v.length; i++)
    { if (nums[i] != null)
      { varval[i] = getsel(i, nums[i][sel[i]]);
      }
    }
    // A formula is tried while it still needs sums (mused below its count); single and grouped
    // formulas are tried every round.
    for (l = 0; l < formula.length && jj < ac; l++)
    { if (grouped || formula.length <= 1 || mused[l] < cnts[l])
      { accepted[l] = false;
	uses[l] = false;
        // With no solvable letter both sides are evaluated and must agree; reject is cleared first
        // because an inexact division in getval sets it. Otherwise fits solves the canmiss letter
        // from the others and checks its range. Either way the candidate must differ from every
        // accepted sum, have unequal sides and pass crossboundaries with the crossboundary
        // pattern.
        if (canmiss[l] < 0)
        { reject = false;
          if (calc1[l].getval(0, varval) == calc2[l].getval(0, varval) && !reject)
	  { nn = createsum(l, grp);
	    if (!dupsum(nn, n1, jj) && !nn.c1.equals(nn.c2)
	      && nn.crossboundaries(crossboundary))
              accepted[l] = true;
          }
        }
	else
	  if (fits(canmiss[l], calc1[l], calc2[l]))
	  { nn = createsum(l, grp);
	    if (!dupsum(nn, n1, jj) && !nn.c1.equals(nn.c2)
	      && nn.crossboundaries(crossboundary))
              accepted[l] = true;
	  }
        // Further rules: negatives refuses candidates by u.min of their numbers, the related-fact
        // modes need every number at least 2 and the first two numbers different, sums without ×
        // or ÷ must keep every running result of each side inside rangefrom to rangeto (range 0 to
        // 10 refuses 8 + 5 = 13), and commute refuses a sum whose commuted form has the same s.
        if (nn != null)
	{ if (nn.c1.equals(nn.c2))
	      accepted[l] = false;
	  if (negatives && u.min(nn.numbers) >= 0) accepted[l] = false;
	  if (facts2 || facts4 || commute)
	  { for (k=0;k<nn.numbers.length;k++)
	      if (nn.numbers[k]<2) accepted[l] = false;
	    if (nn.numbers[0]==nn.numbers[1]) accepted[l]=false;
	  }
	  if (!gotmult && !gotdiv
	      && (nn.c1.outrange(rangefrom, rangeto) || nn.c2.outrange(rangefrom, rangeto)))
	      accepted[l] = false;
	  else if (commute && (new onesum(new calc(nn.c1), new calc(nn.c2), 0, this).commute().s.equals(nn.s)))
            accepted[l] = false;
	}
	// While a game runs its settings filter further: nozeros refuses any zero, while noones and
	// nomultzeros refuse ones or zeros only in sums with × or ÷.
	if (accepted[l] && runningGame.currGameRunner != null)
	{ if (runningGame.nozeros)
	  { for (k=0;k<nn.numbers.length;k++)
	      if (nn.numbers[k]==0) accepted[l]=false;
          }
	    
	  if (runningGame.noones)
	  { if (nn.gotmult||nn.gotdiv)
	    { for (k=0;k<nn.numbers.length;k++)
	        if (nn.numbers[k]==1) accepted[l]=false;
            }
   	  }
	  if (runningGame.nomultzeros)
	  { if (nn.gotmult||nn.gotdiv)
	    { for (k=0;k<nn.numbers.length;k++)
	        if (nn.numbers[k]==0) accepted[l]=false;
            }
          }
        }
	// Division with remainders refuses a divisor of 1, and a first number ending in 9 when flag3
	// or an "N" crossboundary is set.
	if (accepted[l] && nn.gotdiv && remainder)
	{ if ((flag3||crossboundary.startsWith("N"))&&nn.numbers[0]%10==9) accepted[l] = false;
	  if (nn.numbers[1]==1) accepted[l] = false;
	}
	if (accepted[l] && nn.numbers != null)
	  for (k=0;k<nn.numbers.length;k++)
	    if (nn.numbers[k]==0)
	      if (numzero >= 2) accepted[l] = false;
	      else numzero++;
	// On acceptance the formula's tally rises and age restarts.
	if (accepted[l])
	{ n1[jj++]=nn;
	  mused[l]++;
	  age = 0;
	}
	else if (grouped)
	{ jj = j;
	  // For grouped formulas one failure abandons the round: jj goes back to its value at the
	  // round's start, so the group's partial sums are overwritten.
	  accepted[0] = false;
	  break;
	}
      }
    }
    // Each grouped round is one group number, so all sums built from one set of values share it.
    if (grouped) grp++;
    age++;
    // Odometer stepping: for a formula without a new sum its first letter advances, and each later
    // letter advances only when the one before wraps back to 0; an accepted sum advances all its
    // letters. A pool of exactly 1000 entries is drawn afresh from u.select when it wraps.
    for (int i = 0; i < v.length; i++)
    { if (nums[i] != null)
      { if ((grouped && accepted[0]) || accepted[vuse[i]] || !uses[vuse[i]])
        { sel[i]++;
          if (sel[i] >= nums[i].length)
          { if (nums[i].length == pool)
              nums[i] = u.shuffle(u.select(getselnum(i),
						pool));
            sel[i] = 0;
          }
	  else
	    uses[vuse[i]] = true;
	}
      }
    }
  }
  // Trims n1 to the sums found.
  if (ac > jj)
  { onesum[] f = new onesum[jj];
    System.arraycopy(n1, 0, f, 0, jj);
    n1 = f;
  }
  // Order matters: random commuting and remainders act on the base sums, ungrouped lists are
  // sorted, and only then are the commute, facts2 and facts4 variants added, base sum i becoming
  // group i with its variants beside it.
  if (flag1)
    randomcommute(n1, grouped);
  if (remainder)
    addremainders(n1, flag2, flag3 || crossboundary.startsWith("N"));
  if (!grouped)
    Arrays.sort(n1, compare1);
  // Each base sum is followed by a copy passed through commute(), and under facts2 by one passed
  // through fact2(); both members carry group i.
  if (commute)
  { onesum[] n2 = new onesum[jj * 2];
    ii = 0;
    for (int i = 0; i < jj; i++)
    { n1[i].group = i;
      n2[ii++] = n1[i];
      n2[ii++] = (new onesum(new calc(n1[i].c1), new calc(n1[i].c2), i, this)).commute();
    }
    n1 = n2;
  }
  if (facts2)
  { onesum[] n2 = new onesum[jj * 2];
    ii = 0;
    for (int i = 0; i < jj; i++)
    { n1[i].group = i;
      n2[ii++] = n1[i];
      n2[ii++] = (new onesum(new calc(n1[i].c1), new calc(n1[i].c2), i, this)).fact2();
    }
    n1 = n2;
  }
  // Four sums per base: its fact1of4 form, that form commuted, fact2 of the fact1of4 form, and
  // that commuted.
  if (facts4)
  { onesum[] n2 = new onesum[jj * 4];
    ii = 0;
    for (int i = 0; i < jj; i++)
    { n1[i].group = i;
      onesum tt;
      tt = n2[ii++] = (new onesum(new calc(n1[i].c1), new calc(n1[i].c2), i, this)).fact1of4();
      n2[ii++] = (new onesum(new calc(tt.c1), new calc(tt.c2), i, this)).commute();
      tt = n2[ii++] = (new onesum(new calc(tt.c1), new calc(tt.c2), i, this)).fact2();
      n2[ii++] = (new onesum(new calc(tt.c1), new calc(tt.c2), i, this)).commute();
    }
    n1 = n2;
  }
  for (int i = 0; i < n1.length; i++)
  { if (grouped && i > 0 && n1[i].group != n1[i-1].group)
      n1[i].missing = n1[i-1].missing;
    else
      n1[i].missing = choosemissing(n1[i]);
  }
  currsums = n1;
  return (n1);
}

/**
 * True whenever sums come in related sets, from shared letters or from the commute and fact
 * options; a composite reads its first child's value to choose how to merge.
 */
boolean grouped()
{ return (grouped || commute || facts2 || facts4);
}

/**
 * Calls sorted(-1) repeatedly and appends sums not yet in the list until want is reached, a whole
 * batch adds nothing, or 3 seconds pass; the array is shortened if it falls short. Each sorted
 * call also replaces currsums.
 */
onesum[] getmore(onesum[] n,int want)
{ int num,state;
  long end = System.currentTimeMillis()+3000;
  onesum[] n1 = new onesum[want];
  onesum[] nt,nn;
  for (num = 0; num < n.length ; num++)
    n1[num] = n[num];
  for (state = 0; num < n1.length && state == 0 && System.currentTimeMillis()<end; )
  { nn = sorted(-1);
    state = 1;
    for (int i = 0; i < nn.length && num < n1.length; i++)
      if (!dupsum(nn[i], n1, num))
      { n1[num++] = nn[i];
	state=0;
      }
  }
  if (num < n1.length)
  { nt = new onesum[num];
    System.arraycopy(n1, 0, nt, 0, num);
    n1 = nt;
  }
   return (n1);
}

/**
 * Looks only at the first num entries, so callers pass the filled part of a partly built array;
 * two sums match when both sides are equal under calc.equals.
 */
boolean dupsum(onesum nn, onesum[] nt, int num)
{ for (int i=0;i<num;i++)
  { if (nn.c1.equals(nt[i].c1) && nn.c2.equals(nt[i].c2)) return true;
  }
  return false;
}

int getselnum(int n)
{ if (!vused[n]) return (0);
  if (v[n] == null)
    return (Math.max(0,rangeto-rangefrom+1));
  else
    switch(v[n].vtype)
    { case 0: return ((specialrange[vuse[n]] == n && specialrange2[vuse[n]])?
		      Math.max(0,rangeto*rangeto-rangefrom+1):
		      Math.max(0,rangeto-rangefrom+1));
      case 1: return (Math.max(0,v[n].vto-v[n].vfrom+1));
      case 2: int tot=1;
	      int[] varset,varsettop;
	      varset = new int[v[n].dfrom.length()];
	      varsettop = new int[v[n].dfrom.length()];
	      for (int i=0;i<v[n].dfrom.length();i++)
	      { varset[i] = v[n].dfrom.charAt(i)&0xf;
		varsettop[i] = Math.max(0,(v[n].dto.charAt(i)&0xf)-
					varset[i]+1);
		tot *= varsettop[i];
	      }
	      return (tot);
      case 3: return (v[n].values.length);
    }
  return (0);
}

int getsel(int n,int hm)
{ int ii;
  if (!vused[n]) return(0);
  if (v[n] == null)
    return (rangefrom+hm);
  else
    switch(v[n].vtype)
    { case 0: return ((specialrange[vuse[n]] == n && !specialrange2[vuse[n]])?
	      (rangefrom+hm)*rangeinc[vuse[n]]:(rangefrom+hm));
      case 1: return (v[n].vfrom+hm);
      case 2: for (int i=ii=0;i<v[n].dfrom.length();i++)
	      { int f,t;
		f = v[n].dfrom.charAt(i)&0xf;
		t = v[n].dto.charAt(i)&0xf;
		ii = ii*10 + f+hm%(t-f+1);
		hm /= (t-f+1);
	      }
              return (ii);
      case 3: return (v[n].values[hm]);
    }
  return (0);
}


  boolean fits(int var, int val) {
    if (vused[var]) {
      if (v[var] == null) { return rangefrom <= val && rangeto >= val; }
      switch (v[var].vtype) {
        case 0:
          if (specialrange[vuse[var]] == var) {
            if (!specialrange2[vuse[var]]) {
              return rangefrom*rangeinc[vuse[var]] <= val && rangeto*rangeinc[vuse[var]] >= val;
            }
            return rangefrom <= val && rangeto*rangeto >= val;
          }
          return rangefrom <= val && rangeto >= val;
        case 1:
          return v[var].vfrom <= val && v[var].vto >= val;
        case 2: {
          if (val >= u.tenpower[v[var].dfrom.length()]) { return false; }
          //pad with leading zeros and compare digit by digit
          String s = String.valueOf(val);
          while (s.length() < v[var].dfrom.length()) { s = "0"+s; }
          for (int i = v[var].dfrom.length()-1; i >= 0; i--) {
            if (v[var].dfrom.charAt(i) > s.charAt(i) || v[var].dto.charAt(i) < s.charAt(i)) { return false; }
          }
          return true;
        }
        case 3:
          for (int i = 0; i < v[var].values.length; i++) {
            if (v[var].values[i] == val) { return true; }
          }
          return false;
      }
    }
    return false;
  }

  public int[] sortednum(int num) {
    if (contiguous) { return sortednumcontig(num); }
    else { return sortednum_noncontig(num); }
  }

  public int[] sortednum_noncontig(int num) {
    if (empty) { return new int[0]; }

    //special beheaviour if variables are used for upper and lower limits:
    if (ntype == NFORMULA) {
      int sel[] = new int[v.length];
      for (int i = 0; i < v.length; i++) {
        if (v[i] != null) { sel[i] = getsel(i, u.rand(getselnum(i))); }
      }
      int base = numbercalc.getval(0, sel),
          inc = numberinccalc.getval(0, sel),
          n = numbertotcalc.getval(0, sel);
      if (num < 0) {
        if (n > 13) {num = 10;}
        else {num = n;}
      }
       
      int ar[] = u.select(n, num);
      for (int i = 0; i < ar.length; i++) {
        ar[i] = base + inc*ar[i];
      }
      return checkmin(ar);
    }

    int n = maxnumbers();
    if (num < 0) {
      if (n > 13) {num = 10;}
      else {num = n;}
    }

    int ar[] = u.select(n, num);

    switch (ntype) {
      case 0:
        for (int i = 0; i < ar.length; i++) {
          ar[i] = rangefrom+ar[i]*rangeinc[0];
        }
        break;
      case 1:
        for (int i = 0; i < ar.length; i++) {
          if (numberinc>=0) {
            ar[i] = Math.min(numberfrom,  numberto)+ar[i]*numberinc;
          } else {
            ar[i] = Math.max(numberfrom,  numberto)+ar[i]*numberinc;
          }
        }
        break;
      case 2:
        for (int i = 0; i < ar.length; i++) {
          ar[i] = numberlist[ar[i]];
        }
        break;

    }
    return checkmin(ar);
  }

  int[] checkmin(int ar[]) {
    if (negatives) { return ar; }
    if (runningGame.currGameRunner == null) { return ar; }
    //find lowest allowed number:
    int min = 0;
    if (runningGame.nozeros) { min = 1; }
    if (runningGame.noones) { min = 2; }

    if (min > 0) {
      for (int i = 0; i < ar.length; i++) {
        if (ar[i] < min) {
          ar = u.removeint(ar, i);
          i--;
        }
      }
    }
    return ar;
  }

  public int[] sortednumcontig(int num) {
    if (empty) { return new int[0]; }
    if (ntype == NFORMULA) {
      int sel[] = new int[v.length];
      for (int i = 0; i < v.length; i++) {
        if (v[i] != null) { sel[i] = getsel(i, u.rand(getselnum(i))); }
      }
      int base = numbercalc.getval(0, sel),
          inc = numberinccalc.getval(0, sel),
          n = numbertotcalc.getval(0, sel);
      if (num < 0) {
        if (n > 13) {num = 10;}
        else {num = n;}
      }
      if (num < n) {
        base += inc*u.rand(n-num);
      }
      int ar[] = new int[Math.min(num, n)];
      for (int i = 0; i < ar.length; i++) {
        ar[i] = base + inc*i;
      }
      return checkmin(ar);
    }
    int n = maxnumbers();
    if (num < 0) {
      if (n > 13) {num = 10;}
      else {num = n;}
    }
    int from = 0;
    if (num < n) {
      from = u.rand(n-num+1);
    }
    int ar[] = new int[Math.min(num, n)];

    switch (ntype) {
      case 0:
        for (int i = 0; i < ar.length; i++) {
          ar[i] = rangefrom+(from + i)*rangeinc[0];
        }
        break;
      case 1:
        for (int i = 0; i < ar.length; i++) {
          if (numberinc>=0) {
            ar[i] = Math.min(numberfrom,  numberto)+(from+i)*numberinc;
          } else {
            ar[i] = Math.max(numberfrom,  numberto)+(from+i)*numberinc;
          }
        }
        break;
      case 2:
        for (int i = 0; i < ar.length; i++) {
          ar[i] = numberlist[from+i];
        }
        break;

    }
    return checkmin(ar);
  }

  public boolean aresums() {
    if (empty) { return false; }
    if (sumlist != null) {
      for (int i = 0; i < sumlist.length; i++) {
        if (sumlist[i].aresums()) { return true; }
      }
    }
    if (isfraction) { return fractionspec.curr.activity > 0 || fractionspec.aresums; }
    return formula != null && formula.length > 0;
  }


  public boolean over(int n) {
    int nmult = 0;
    if (gotmult || gotdiv) { nmult = 1; }


    if (tester == null) { tester = sorted(testertot); }
    //cerco: sono tutti maggiori di n? cosi' nessuna x puo' essere 0

    for (int i = 0; i < tester.length; i++) {
      int j2 = 0;
      for (int j = 0; j < tester[i].numbers.length; j++) {
        if (tester[i].numbers[j] > n) {
          j2++;
          if (j2 > nmult || tester[i].numbers[j] > n*n) { return true; }
        }
      }
    }
    return false;
  }


  //number of values available for the current number type:
  public int maxnumbers() {
    switch (ntype) {
      case 0: return rangeto - rangefrom+1;
      case 1: return Math.abs(numberto - numberfrom) / Math.max(1, Math.abs(numberinc))+1;
      case 2: return numberlist.length;
      case 3:
        return 100;
    }
    return 0;
  }

  public int[] shufflednum(int num) {
    if (contiguous) { return shufflednumcontig(num); }
    else { return u.shuffle(sortednum(num)); }
  }

  public int[] shufflednum_noncontig(int num) {
    if (empty) { return new int[0]; }
    return u.shuffle(sortednum_noncontig(num));
  }
  public int[] shufflednumcontig(int num) {
    if (empty) { return new int[0]; }
    return u.shuffle(sortednumcontig(num));
  }


  public String[] display(onesum item[]) {
    String ar[] = new String[item.length];
    for (int i = 0; i < item.length; i++) {
      ar[i] = item[i].display();
    }
    align(ar);
    return ar;
  }


  public static void align(String ar[]) {
    //align exprs...
    int n = ar.length;
    if (n==0) {return;}
    String armat[][] = new String[ar.length][];
    int maxlength=0;
    for (int i = 0; i < n; i++) {
      armat[i] = u.splitString(ar[i], ' ');
      maxlength = Math.max(maxlength,  armat[i].length);
    }
    for (int i = 0; i < maxlength; i++) {
      int maxl = 0;
      for (int j = 0; j < n; j++) {
        if (armat[j].length > i) { maxl = Math.max(maxl,  armat[j][i].length()); }
      }
      for (int j = 0; j < n; j++) {
        if (armat[j].length > i) {
          while (armat[j][i].length() < maxl) {
            armat[j][i] = " "+armat[j][i];
          }
        }
      }
    }
    for (int i = 0; i < n; i++) {
      ar[i] = u.combineString(armat[i], " ");
    }
  }


public static void align2(String ar[]) {
    //align exprs...
    int n = ar.length;
    if (n==0) {return;}
    String armat[][] = new String[ar.length][];
    int maxlength=0;
    for (int i = 0; i < n; i++) {
      armat[i] = u.splitString2(ar[i], ' ');
      maxlength = Math.max(maxlength,  armat[i].length);
    }
    for (int i = 0; i < maxlength; i++) {
      int maxl = 0;
      for (int j = 0; j < n; j++) {
        if (armat[j].length > i) { maxl = Math.max(maxl,  armat[j][i].length()); }
      }
      for (int j = 0; j < n; j++) {
        if (armat[j].length > i) {
          while (armat[j][i].length() < maxl) {
            armat[j][i] = " "+armat[j][i];
          }
        }
      }
    }
    for (int i = 0; i < n; i++) {
      ar[i] = u.combineString(armat[i], " ");
    }
  }


 public static void addremainders(onesum sums[], boolean forceexact, boolean includefixednum) {

    int except[];
    if (forceexact) { except = new int[0]; }
    else {
      //except only for a randomly chosen 2 sums:
      except = u.select(sums.length,  2);
    }
    for (int j = 0; j < sums.length; j++) {
      if (!u.inlist(except, j)) {
        sums[j].addremainder(includefixednum);
      } else { sums[j].rem = 0; }
    }
  }



  public static void randomcommute(onesum sum[], boolean allsame) {
    for (int i = 0; i < sum.length; i++) {
      if (allsame && i > 0 && sum[i].group==sum[i-1].group) {
        //equal group: take commute pattern from the previous.
        sum[i].commutepattern = sum[i-1].commutepattern;
      }else {
        sum[i].randomcommutepattern();
      }
      sum[i].randomcommute(sum);
    }
  }

  public static String[] oplist(onesum sums[]) {
    String ops[] = new String[0];
    for (int i = 0; i < sums.length; i++) {
      if (u.findString(ops, sums[i].ops) < 0) { ops = u.addString(ops, sums[i].ops); }
    }
    return ops;
  }

  //1: first number equal in all sums, 2: second (or third fraction) equal, 0: none
  public static int allsame(onesum sums[]) {
    if (sums[0].isfraction) {
      if (sums[0].n_numbers.length < 3) { return 0; }
      for (int i = 0; i < sums.length; i++) {
        if (!n.e(sums[i].n_numbers[2], sums[0].n_numbers[2])) { return 0; }
      }
      return 2;
    }
    boolean diff1 = false, diff2 = false;
    String first1 = sums[0].c1.display(null);
    String first2 = sums[0].c2.display(null);
    for (int i = 0; i < sums.length && (!diff1 || !diff2); i++) {
      if (!sums[i].c1.display(null).equals(first1)) { diff1 = true; }
      if (!sums[i].c2.display(null).equals(first2)) { diff2 = true; }
    }
    if (!diff1) { return 1; }
    if (!diff2) { return 2; }
    return 0;
  }

  public static int fixedvalnum(onesum sums[]) {
    int pos = fixedval(sums);
    if (pos >= 0 && sums.length > 0) { return sums[0].numbers[pos/2]; }
    return -1;
  }

  //position (in sa terms) of the number that is the same in all sums, or -1:
  public static int fixedval(onesum sums[]) {
    int first;
    for (first = 0; first < sums.length && sums[first] == null; first++) {}
    if (first >= sums.length) { return -1; }
    if (sums[first].isfraction) { return fixedvalfrac(sums); }
    nextpos:
    for (int i = 0; i < sums[first].numbers.length; i++) {
      for (int j = first+1; j < sums.length; j++) {
        if (sums[j] != null
            && (i >= sums[j].numbers.length || sums[j].numbers[i] != sums[first].numbers[i])) {
          continue nextpos;
        }
      }
      return i*2;
    }
    return -1;
  }

  public static int fixedvalfrac(onesum sums[]) {
    int first;
    for (first = 0; first < sums.length && sums[first] == null; first++) {}
    if (first >= sums.length) { return -1; }
    nextpos:
    for (int i = 0; i < sums[first].n_numbers.length; i++) {
      for (int j = first+1; j < sums.length; j++) {
        if (sums[j] != null && (i >= sums[j].n_numbers.length
            || !n.e(sums[j].n_numbers[i], sums[first].n_numbers[i]))) {
          continue nextpos;
        }
      }
      return i*2;
    }
    return -1;
  }

  public static String makestring(String ops, String parts[]) {
    String res = parts[0];
    for (int i = 1; i < parts.length; i++) {
      res = res + ops.charAt(i-1) + parts[i];
    }
    return res;
  }

  public static String makestring(String ops) {
    String res = "?";
    for (int i = 0; i < ops.length(); i++) {
      res = res + ops.charAt(i) + "?";
    }
    return res;
  }

  //index of the format that the given values satisfy, or -1:
  public static int okfit(String formats[], String vals[], boolean frac) {
    if (fractionspec.hasratio()) {
      int num[] = new int[vals.length];
      for (int i = 0; i < vals.length; i++) { num[i] = Integer.parseInt(vals[i]); }
      if (num[0]*num[3] == num[1]*num[2]) { return 0; }
      return -1;
    }
    if (!frac) {
      int num[] = new int[vals.length];
      for (int i = 0; i < vals.length; i++) { num[i] = Integer.parseInt(vals[i]); }
      return okfit(formats, num);
    }
    for (int i = 0; i < formats.length; i++) {
      char ops[] = formats[i].toCharArray();
      n cur = new n(vals[0]);
      n left = n.n0;
      boolean divzero = false;
      for (int j = 0; j < ops.length; j++) {
        if (ops[j] == '=') {
          left = cur;
          cur = new n(vals[j+1]);
        } else {
          if (ops[j] == u.div && new n(vals[j+1]).d == 0) { divzero = true; break; }
          cur = n.perform(cur, ops[j], new n(vals[j+1]));
        }
      }
      if (!divzero && n.e(cur, left)) { return i; }
    }
    return -1;
  }

  public static int okfit(String formats[], int num[]) {
    int left = 0;
    for (int i = 0; i < formats.length; i++) {
      if (formats[i].length() == num.length-1) {
        if (formats[i].length() == 3 && num.length == 4 && formats[i].charAt(2) == 'r') {
          //division with remainder
          if (num[1] > 0 && num[0]/num[1] == num[2] && num[0]%num[1] == num[3]) { return i; }
        } else {
          String expr = "";
          int j;
          for (j = 0; j < num.length-1; j++) {
            String part = expr + String.valueOf(num[j]);
            if (formats[i].charAt(j) == '=') {
              left = new calc((byte) 0, part).getval();
              expr = "";
            } else {
              expr = part + formats[i].charAt(j);
            }
          }
          String part = expr + String.valueOf(num[j]);
          if (left == new calc((byte) 0, part).getval()) { return i; }
        }
      }
    }
    return -1;
  }

  //solve left == right (both linear in v[var]) for v[var] and check the result:
  boolean fits(int var, calc left, calc right) {
    reject = false;
    int l[] = {0, 0, 1, 0};
    left.getval(l, var, varval);
    int r[] = {0, 0, 1, 0};
    right.getval(r, var, varval);
    int num = l[2]*r[0] - l[0]*r[2];
    int den = l[0]*r[3] + l[1]*r[2] - l[2]*r[1] - l[3]*r[0];
    if (den != 0 && num % den == 0) {
      return fits(var, varval[var] = num/den) && !reject;
    }
    return false;
  }

  public int choosemissing(onesum tmp) {

      boolean select_this[];
      int i;
      if (askfor == null  ||  (askfor.length != tmp.sa.length && !tmp.gotdiv) ) {
        select_this = new boolean[tmp.sa.length];
        if (tmp.ops.charAt(0) =='=') { select_this[0] = true; }
        else if (tmp.ops.charAt(tmp.ops.length()-1) == '=') { select_this[select_this.length-1] = true; }
        else {for (i = 0; i < select_this.length; i+=2) {select_this[i] = true;}}
      } else {

        if (tmp.commutepattern != null) {
          select_this = new boolean[askfor.length];
          for (i = 0; i < select_this.length  &&  (i/2) < tmp.commutepattern.length; i++) {
            int cp = (i/2);
            if ((i&1)==0) { select_this[i] = askfor[tmp.commutepattern[cp]*2]; }
            else { select_this[i] = askfor[i]; }
          }
        } else {
          select_this = askfor;
        }

      }
      int nsel = 0;

      for (i = 0; i < Math.min(select_this.length, tmp.sa.length); i++) {
        if (select_this[i]) { nsel++; }
      }
      if (nsel > 0) {
        int k = u.rand(nsel);
        for (i = 0; i < Math.min(select_this.length, tmp.sa.length); i++) {
          if (select_this[i]) {
            k--;
            if (k<0) {
              //checking if dont ask for anything that includes division by 0
              if ((tmp.gotmult || tmp.gotdiv)) {
                int nskipped =  0;
                for (int j = 0; j < tmp.sa.length; j++) {
                  if (tmp.sa[j].equals("(") || tmp.sa[j].equals(")")) { nskipped++; }
                }
                if (tmp.numbers[(i-nskipped)/2]!=0) {
                  for (int j = 0; j < tmp.numbers.length; j++) {
                    if ((tmp.numbers[j]==0) && select_this[j*2]) {
                      i = j*2;
                    }
                  }
                }


              }
              tmp.setmissing(i);
              //just to skip the rest
              return i;
            }
          }
        }
      }
      tmp.setmissing(i=tmp.sa.length-1);
      return i;

    }

  public static boolean sameval(String s1, String s2) {
     s1 = u.strip(s1,',');
     s2 = u.strip(s2,',');
     if (s1.indexOf(onesum.remtext) < 0 && s2.indexOf(onesum.remtext) < 0) {
        return getval(s1) == getval(s2);
     }
     // A bare number, such as the answer of an exact division, is a quotient with remainder 0.
     if (s1.indexOf(onesum.remtext) < 0 && s1.indexOf(u.div) < 0) s1 += u.div + "1";
     if (s2.indexOf(onesum.remtext) < 0 && s2.indexOf(u.div) < 0) s2 += u.div + "1";
     int diff1 = 0;
     int rem1 = 0;
     int cut1 = s1.indexOf(onesum.remtext);
     if (cut1 >= 0 ) {
        diff1 = Integer.parseInt(s1.substring(0, cut1-1));
        rem1 = Integer.parseInt(s1.substring(cut1+onesum.remtext.length()+1));
     }
     else {
        int cuta = s1.indexOf(u.div);
        int cutb = Integer.parseInt(s1.substring(0, cuta));
        int cutc = Integer.parseInt(s1.substring(cuta + 1));
        diff1 = cutb/cutc;
        rem1 = cutb % cutc;
     }
     int diff2 = 0;
     int rem2 = 0;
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

  boolean issimple() {
     if (calcmaxnum <= 0)
         maxnum();
     return simple;
  }

  boolean simple() {
     if (formula.length != 1)
        return false;
     String s1 = u.strip(formula[0],' ');
     return (s1.length() == 5 && s1.charAt(3) == '=' && u.ops4.indexOf(s1.charAt(1)) >= 0);
  }
    
   /** reduces each sum (other than divisions) to a two-number form */
   public static void simplify(onesum[] sum) {
      for (int i = 0; i < sum.length; i++) {
         if (sum[i].ops.charAt(0) == u.div)
            continue;
         else if (sum[i].ops.length() == 2) {
            if (sum[i].ops.charAt(0) == '=')
               sum[i] = new onesum(sum[i].c2, sum[i].c1, sum[i].group, sum[i].fromsum);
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
      int from1 = reverse ? 1 : u.tenpower[u.numberlen(to2-1)-1];
      while (from1 > 0 && from1 < u.tenpower[u.numberlen(to2-1)]) {
         int lastd = (to2 - c2)%(10*from1)/from1;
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

      while (from1 > 0 && from1 < u.tenpower[u.numberlen(c2-1)]) {
         lastd = (c2 - to2)%(10*from1)/from1;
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
     if (calcmaxnum > 0) {
        return calcmaxnum;
     }
     calcmaxnum = rangeto;
     if (aresums()) {
        if (tester == null)
           tester = sorted(testertot);
        int fixed;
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
     int[] nums = sortednum(30);
     if (nums.length > 0) {
        calcmaxnum = Math.max(calcmaxnum, nums[nums.length-1]);
     }
  
     return (calcmaxnum);
  }

  public int maxnum0() {
     if (isfraction) {
        return 10;
     }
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
           tester = sorted(testertot);

        onesum[] askedsums = new onesum[tester.length];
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
                 currwordlist.orderCB.setVarySumIcon(orisavesum != null ? !sum.this.issumsame(currsum, orisavesum) : tempchangemade);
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
        if (sum.this.tempchange) {
           saveatstart = makesavesum();
           if (original != null) {
              saveatstartlist = new savesum[original.sumlist.length];
              for (int i = 0; i < original.sumlist.length; i++)
                 saveatstartlist[i] = original.sumlist[i].makesavesum();
           }
        }
        esetup(true);
        requestFocus();
     }

     void doend () {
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
        if (tempchange)
           tempchangemade = true;
        esetup(false);
        requestFocus();
     }

		
		void esetup(boolean fresh) {
		GridBagConstraints c= new GridBagConstraints();
		c.fill =  c.NONE;
		c.anchor = c.WEST;
		c.gridx=0; c.gridy=-1;
		c.gridheight=1;
		c.weighty=1.0;
		c.weightx=1.0;
			
		
		lpanel = new JPanel(new GridBagLayout());
		lpanel.setPreferredSize(new Dimension(sharkStartFrame.screenSize.width*3/4,sharkStartFrame.screenSize.height*7/8));
		lpanel.setMaximumSize(new Dimension(sharkStartFrame.screenSize.width*3/4,sharkStartFrame.screenSize.height*7/8));
		lpanel.setMinimumSize(new Dimension(sharkStartFrame.screenSize.width*3/4,sharkStartFrame.screenSize.height*7/8));
		lpanel.removeAll();

		JPanel formpanel = new JPanel();
		formpanel.setLayout(new GridBagLayout());
		
		if (tempchange) {
			c.anchor=c.CENTER;
			mlabel_base r= new mlabel_base(u.gettext("varysum","label2"));
			lpanel.add(r,c);
			r.setForeground(Color.red);
			c.anchor=c.WEST;
		}

		String fs = new String();
		gotadd=gotsub=gotmult=gotdiv=false;

		// range from
		final JPanel range = new JPanel();
		range.setLayout(new GridBagLayout());
		c.gridx=-1; c.gridy=0;
		c.anchor=c.WEST;
		range.add(u.label("build_defnum"),c);
		r1 = new JTextField(new u.numdoc(true),String.valueOf(rangefrom),7);
		FontMetrics fm = getFontMetrics(r1.getFont());
		fdim = new Dimension(fm.stringWidth("0000000"),r1.getPreferredSize().height);
		fdim2 = new Dimension(fm.charWidth('0')*20,r1.getPreferredSize().height);
		r1.setPreferredSize(fdim);
		r1.setMinimumSize(fdim);
		range.add(r1,c);
		r1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) { 
				rangefrom=Integer.parseInt(r1.getText()); 
				esetup(); 
			}
		});
		r1.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent fe) { rangefrom=Integer.parseInt(r1.getText()); }
			public void focusGained(FocusEvent fe) { }
		});
		range.add(new JLabel(totext),c);
		r2 = new JTextField(new u.numdoc(),String.valueOf(rangeto),7);
		r2.setPreferredSize(fdim);
		r2.setMinimumSize(fdim);
		range.add(r2,c);
		r2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) { 
				rangeto=Integer.parseInt(r2.getText()); 
				esetup(); 
			}
		});
		r2.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent fe) { rangeto=Integer.parseInt(r2.getText()); }
			public void focusGained(FocusEvent fe) { }
		});

		c.gridx=0; c.gridy=-1;
		if (!tempchange) lpanel.add(range,c);

		for (int j=0; j<formula.length; j++)
			fs = fs.concat("  "+formula[j]+"  ");

		seegot();
		
		if (formula.length==0) fs=u.gettext("build_","nosum");
		if (!gotdiv) remainder=false;
		
		// formula
		c.gridx=-1; c.gridy=0;
		formpanel.add(u.label("build_formula"),c);
		JButton ffield = new JButton(fs);
		ffield.setToolTipText(u.gettext("build_formula","tooltip"));
		formpanel.add(ffield,c);
		ffield.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				new stringedit_base(edittext,formula) {
					public boolean update(String[] news) {
						if (news!=null && news.length==1 && news[0].trim().equals("")) news = new String[0];
						for (int j=0; j<news.length; j++) news[j]=changemuldiv(news[j]);
						// every sum must have as many operators as the first one
						int nsig=0;
						for (int j=0; j<news.length; j++) {
							if (!oksum(u.strip(news[j],' '))) return false;
							if (j==0) {
								for (int ii=0; ii<news[0].length(); ii++) {
									ii=sum.locate(news[0],ii,u.ops); 
									if (ii<news[0].length()) nsig++;
								}
							} else {
								int sig=0;
								for (int ii=0; ii<news[j].length(); ii++) { 
									ii=sum.locate(news[j],ii,u.ops); 
									if (ii<news[j].length()) sig++; 
								}
								if (sig!=nsig) { u.okmess(news[j],u.gettext("build_","sameel"),sharkStartFrame.mainFrame); return false; }
							}
						}
						sum.this.formula=news;
						newformula(); 
						editsum.this.esetup(); 
						editsum.this.changed=true; 
						return true;
					}
				};

			}
		});

		formpanel.add(u.label("build_sumnum"),c);

		int nnnums=grouped? 1 : formula.length;
		
		if (counts==null ||
				counts.length==0 ||
				counts.length!=nnnums ||
				counts[0]==0) {
			int everysum = 10;
			if (formula.length>1 && !grouped) everysum=(everysum+formula.length-1)/formula.length;
			counts = new byte[nnnums];
			for (int j=0; j<counts.length; j++) counts[j]=(byte)everysum;
		}
		for (int first=0; first<nnnums; first++)
			formpanel.add(new fcount(first),c);

		c.gridx=0; c.gridy=-1;
		if (!tempchange) lpanel.add(formpanel,c);
		if (!tempchange) lpanel.add(new numberval(),c);

		final editsum d=this;
		contig=u.CheckBox("build_contig");
		contig.setSelected(contiguous);
		contig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) { contiguous=contig.isSelected(); esetup(); }
		});
		
		lpanel.add(contig,c);

		for (int vi=0; vi<v.length; vi++) 
			if (v[vi]!=null && !tempchange)
				lpanel.add(new specialval(vi),c);

		c.fill = c.NONE;
			
		if (formula.length>0) {
			
			if (rangeto > 12)
				lpanel.add(new crossbound(),c);
				
			if (!tempchange && rangeto>20) lpanel.add(new difficulty(),c);
				
				
			if ((gotadd || gotmult)) {
				cbrc = u.CheckBox("build_randcomm");
				cbrc.setSelected(flag1);
				cbrc.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) { 
						flag1=cbrc.isSelected();
						 esetup(); 
					}
				});
				lpanel.add(cbrc,c);
				setCbrcEnabled();
			}
			
			if (!tempchange || simple()) lpanel.add(new facts(),c);
			
			lpanel.add(new askc(),c);
			
			if (!tempchange) lpanel.add(new sortc(),c);

		}
			
		if (gotdiv) {
			c.gridx=-1; c.gridy=0;
			JPanel divpanel = new JPanel(new GridBagLayout());
			divpanel.add(u.label("build_rem"),c);
			cb = u.CheckBox("build_yes");
			cb.setSelected(remainder);
			cb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { remainder=cb.isSelected(); esetup(); }
			});
			divpanel.add(cb,c);
			cb3 = u.CheckBox("build_nozeros");
			cb3.setSelected(flag2);
			cb3.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { flag2=cb3.isSelected(); esetup(); }
			});
			divpanel.add(cb3,c);
			cb4 = u.CheckBox("build_nooflow");
			cb4.setSelected(flag3);
			cb4.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { flag3=cb4.isSelected(); esetup(); }
			});
			divpanel.add(cb4,c);
			cb2 = u.CheckBox("build_showzero");
			cb2.setSelected(remainder0);
			cb2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { remainder0=cb2.isSelected(); esetup(); }
			});
			divpanel.add(cb2,c);
			c.gridx=0; c.gridy=-1;
			lpanel.add(divpanel,c);

			divcb = new JComboBox(new String[] { u.gettext("build_","div1"),u.gettext("build_","div2") });
		}


		JPanel panel = new JPanel();	
		
		JButton exit = u.Button("build_exit");
		JButton cancel = u.Button("build_cancel");
		JButton refresh;
		refresh = u.Button("build_refresh");
		JButton fraction = u.Button("build_fraction");
		JButton time = u.Button("build_time");
		
		
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doend(); }
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tempchange) {
					tempchangemade=savetempchangemade;
					if (original!=null) { for (int sli=0; sli<original.sumlist.length; sli++) original.sumlist[sli].getsaved(saveatstartlist[sli]); currwordlist.currsum=original; }
					else getsaved(saveatstart);
				}
				d.dispose();
			}
		});
		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { esetup(); }
		});
		fraction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { new fractionspec(database,name); d.dispose(); }
		});
		time.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { new timespec(database,name); d.dispose(); }
		});

		
		c.gridx=-1; c.gridy=0;
		panel.add(exit,c);
		if (sumlist==null) panel.add(cancel,c);
		panel.add(refresh,c);
		if (!tempchange) panel.add(fraction,c);
		if (!tempchange) panel.add(time,c);
		if (tempchange && tempchangemade) {
			mbutton origval = u.mbutton("build_origval");
			origval.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { 
					currwordlist.buildTree(); 
					currwordlist.setdisplay(currwordlist.currsum);	
					sharkStartFrame.mainFrame.setupGametree(); 
					d.dispose();
					
				}
			});
			panel.add(origval,c);
		}
		
		c.gridx=0; c.gridy=-1;
		if (sumlist!=null) {
			lpanel.removeAll();
			lpanel.setPreferredSize(new Dimension(sharkStartFrame.screenSize.width/3,sharkStartFrame.screenSize.height*7/8));
			lpanel.setMaximumSize(new Dimension(sharkStartFrame.screenSize.width/3,sharkStartFrame.screenSize.height*7/8));
		}
		lpanel.add(panel,c);
		this.getContentPane().removeAll();

		c.fill = c.BOTH;
		
		c.gridx=-1; c.gridy=0;
		getContentPane().add(lpanel,c);

		// the other sums of the list share the settings of this one
		if (original!=null && !fresh)
			for (int sli=1; sli<original.sumlist.length; sli++) {
				original.sumlist[sli].askfor=askfor;
				original.sumlist[sli].crossboundary=crossboundary;
				original.sumlist[sli].commute=commute;
				original.sumlist[sli].contiguous=contiguous;
				original.sumlist[sli].remainder=remainder;
				original.sumlist[sli].remainder0=remainder0;
				original.sumlist[sli].facts2=facts2;
				original.sumlist[sli].facts4=facts4;
				original.sumlist[sli].flag1=flag1;
				original.sumlist[sli].flag2=flag2;
				original.sumlist[sli].flag3=flag3;
				original.sumlist[sli].grouped=grouped;
			}

		sum ds = original==null? currsum : original;
		ds.empty=false;

		if (!fresh) wordTree.setdisplay(ds);
		else { 

			// do the word tree panel
			wordTree = new wordlist();
			wordTree.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
						if (tempchange) {
							tempchangemade=savetempchangemade;
							if (original!=null) { 
								for (int sli=0; sli<original.sumlist.length; sli++) original.sumlist[sli].getsaved(saveatstartlist[sli]); 
								currwordlist.currsum=original;
							} else getsaved(saveatstart);
						}
						dispose();
					}
				}
			});
			wordTree.font=null;
			wordTree.currsumnum=currsumnum;
			wordTree.setup(currtopic,null,true);
			wordTree.setdisplay(ds);
			sp = new JScrollPane(wordTree);
			sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			sp.setMinimumSize(new Dimension(sharkStartFrame.screenSize.width/4,sharkStartFrame.screenSize.height*7/8));
			sp.setPreferredSize(new Dimension(sharkStartFrame.screenSize.width/4,sharkStartFrame.screenSize.height*7/8));
		}
		wordTree.font=null;

		getContentPane().add(sp,c);
		validate();
		wordTree.setfont();
		repaint();
		requestFocus();

		}


		void setCbrcEnabled() {
			boolean z = !askfor[0] && !askfor[2];
			if (!z && cbrc.isSelected()) cbrc.doClick();
			cbrc.setEnabled(z);
		}


		String changemuldiv(String s) {
			int sig;

			while ((sig=s.indexOf('*'))>=0) s=s.substring(0,sig)+u.mults+s.substring(sig+1);
			while ((sig=s.indexOf('/'))>=0) s=s.substring(0,sig)+u.divs+s.substring(sig+1);
			return s;
		}
		

		class fcount extends JTextField {

			fcount(final int num) {
				super(new u.numdoc(),String.valueOf(counts[num]),2);
				this.num=num;
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) { counts[num]=(byte)Integer.parseInt(getText()); esetup(); }
				});
				addFocusListener(new FocusListener() {
					public void focusLost(FocusEvent fe) { counts[num]=(byte)Integer.parseInt(getText()); }
					public void focusGained(FocusEvent fe) { }
				});
			}
			int num;
		}

		class numberval extends JPanel {
			JTextField r1, r2, r3;
			JComboBox choose;

			void setup() {
				removeAll();
				GridBagConstraints c2 = new GridBagConstraints();
				c2.fill = GridBagConstraints.NONE;
				/* set left side */
				c2.anchor = GridBagConstraints.WEST;
				c2.gridx = GridBagConstraints.RELATIVE;
				c2.gridy = 0;
				c2.gridheight = 1;
				c2.weighty = 1; // take up excess vertical space
				c2.weightx = 1;
				this.add(u.label("build_countsort"), c2);
				choose = new JComboBox(new String[] { u.gettext("build_countsort", "lab1"),
						u.gettext("build_countsort", "lab2"), u.gettext("build_countsort", "lab3"),
						u.gettext("build_countsort", "lab4") });
	            choose.setToolTipText(u.gettext("build_countsort","tooltip"));
				choose.setSelectedIndex(ntype);
				choose.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int w = choose.getSelectedIndex();
						if (ntype != w) {
							ntype = (byte) w;
							esetup();
						}

					}
				});
				this.add(choose, c2);
				switch (ntype) {
				case 0:
					this.add(new JLabel(fromtext + String.valueOf(rangefrom)
							+ totext + String.valueOf(rangeto * rangeinc[0])
							+ steptext + String.valueOf(rangeinc[0])), c2);

					break;
				case 1:
					if (numberinc == 0) {
						numberfrom = rangefrom;
						numberto = rangeto;
						numberinc = 1;
					}
					this.add(new JLabel(betweentext), c2);
					r1 = new JTextField(new u.numdoc(true), String
							.valueOf(numberfrom), 7);
					r1.setPreferredSize(fdim);
					r1.setMinimumSize(fdim);
					r1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							numberfrom = Integer.parseInt(r1.getText());
							esetup();
						}
					});
					r1.addFocusListener(new FocusListener() {
						public void focusGained(FocusEvent a) {
						}

						public void focusLost(FocusEvent a) {
							numberfrom = Integer.parseInt(r1.getText());
						}
					});
					this.add(r1, c2);
					this.add(new JLabel(andtext), c2);
					r2 = new JTextField(new u.numdoc(), String
							.valueOf(numberto), 7);
					r2.setPreferredSize(fdim);
					r2.setMinimumSize(fdim);
					r2.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							numberto = Integer.parseInt(r2.getText());
							esetup();
						}
					});
					r2.addFocusListener(new FocusListener() {
						public void focusGained(FocusEvent a) {
						}

						public void focusLost(FocusEvent a) {
							numberto = Integer.parseInt(r2.getText());
						}
					});

					this.add(r2, c2);
					this.add(new JLabel(steptext2), c2);
					r3 = new JTextField(new u.numdoc(true), String
							.valueOf(numberinc), 6);
					r3.setPreferredSize(fdim);
					r3.setMinimumSize(fdim);
					r3.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							try {
								numberinc = Integer.parseInt(r3.getText());
							} catch (NumberFormatException ev) {
								noise.beep();
							}
							esetup();
						}
					});
					r3.addFocusListener(new FocusListener() {
						public void focusGained(FocusEvent a) {
						}

						public void focusLost(FocusEvent a) {
							numberinc = Integer.parseInt(r3.getText());
						}
					});
					this.add(r3, c2);
					break;
				case 2:
					if (numberlist == null)// safety net
						numberlist = new int[] { 1, 2, 3 };
					String n = new String();
					for (int x = 0; x < numberlist.length; x++) {
						if (x == 0)
							n = String.valueOf(numberlist[x]);
						else
							n = n + "," + String.valueOf(numberlist[x]);
					}
					r1 = new JTextField(n, Math.max(n.length(), 20));
					r1.setPreferredSize(fdim2);
					r1.setMinimumSize(fdim2);
					r1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							String t = r1.getText();
							numberlist = new int[0];
							int x = 0;
							String digits = "0123456789";
							// collect every run of digits as one number
							while (x < t.length()) {
								int i = digits.indexOf(t.charAt(x));
								if (i >= 0) {
									x++;
									while (x < t.length()) {
										int ii = digits.indexOf(t.charAt(x));
										if (ii < 0) {
											x--;
											break;
										}
										i = 10 * i + ii;
										x++;
									}
									numberlist = u.addint(numberlist, i);
								}
								x++;
							}
							esetup();
						}
					});
					this.add(r1, c2);
					break;
				case 3:
					this.add(new JLabel(fromtext), c2);
					r1 = new JTextField(numberformula, 7);
					r1.setPreferredSize(fdim);
					r1.setMinimumSize(fdim);
					r1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							numberformula = changemuldiv(r1.getText());

							sum.this.newformula();
							esetup();
						}
					});
					this.add(r1, c2);
					this.add(u.label("build_tot"), c2);
					r3 = new JTextField(numbertotformula, 7);
					r3.setPreferredSize(fdim);
					r3.setMinimumSize(fdim);
					r3.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							numbertotformula = changemuldiv(r3.getText());
							sum.this.newformula();
							esetup();
						}
					});
					this.add(r3, c2);
					this.add(u.label("build_step"), c2);
					r2 = new JTextField(numberincformula, 7);
					r2.setPreferredSize(fdim);
					r2.setMinimumSize(fdim);
					r2.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							numberincformula = changemuldiv(r2.getText());
							sum.this.newformula();
							esetup();
						}
					});
					this.add(r2, c2);
					break;

				}
			}

			numberval() {
				setLayout(new GridBagLayout());
				setup();
			}
		}

		class difficulty extends JPanel {
			JComboBox ment;

			difficulty() {
				setLayout(new GridBagLayout());
				GridBagConstraints c2 = new GridBagConstraints();
				c2.fill = GridBagConstraints.BOTH;
				/* set left side */
				c2.anchor = GridBagConstraints.WEST;
				c2.gridx = GridBagConstraints.RELATIVE;
				c2.gridy = 0;
				c2.gridheight = 1;
				c2.weighty = 1; // take up excess vertical space
				c2.weightx = 1;
				this.add(u.label("build_diff"), c2);
	            ment = new JComboBox(new String[] { u.gettext("build_diff", "lab1"), u.gettext("build_diff", "lab2"),
	            		u.gettext("build_diff", "lab3") });
	            ment.setToolTipText(u.gettext("build_diff","tooltip"));
				ment.setSelectedIndex(mental);
				ment.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						mental = (byte) ment.getSelectedIndex();
						esetup();
					}
				});
				this.add(ment, c2);
			}
		}

		class facts extends JPanel {
			JComboBox fact;

			facts() {
				setLayout(new GridBagLayout());
				GridBagConstraints c2 = new GridBagConstraints();
				c2.fill = GridBagConstraints.BOTH;
				/* set for left side */
				c2.anchor = GridBagConstraints.WEST;
				c2.gridx = GridBagConstraints.RELATIVE;
				c2.gridy = 0;
				c2.gridheight = 1;
				c2.weighty = 1; // take up excess vertical space
				c2.weightx = 1;
				this.add(u.label("build_related"), c2);
				fact = new JComboBox(new String[] { u.gettext("build_related", "lab1"),
						u.gettext("build_related", "lab2"), u.gettext("build_related", "lab3"),
						u.gettext("build_related", "lab4") });
	            fact.setToolTipText(u.gettext("build_related","tooltip"));
				fact.setSelectedIndex(commute ? 1 : facts2 ? 2 : facts4 ? 3 : 0);
				fact.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						commute = facts2 = facts4 = false;
						switch (fact.getSelectedIndex()) {
						case 1:
							commute = true;
							break;
						case 2:
							facts2 = true;
							break;
						case 3:
							facts4 = true;
							break;
						case 0:
							break;
						}
						esetup();

					}
				});
				this.add(fact, c2);
			}
		}

		class askforck extends JCheckBox {
			int num;

			askforck(int num) {
				this.num = num;
				setSelected(askfor[num]);
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						boolean[] xx = new boolean[askfor.length];
						System.arraycopy(askfor, 0, xx, 0, askfor.length);
						askfor = xx;
						askfor[num] = isSelected();
						if (cbrc != null) setCbrcEnabled();
						esetup();

					}
				});
			}
		}

		class askc extends JPanel {

			askc() {
				setLayout(new GridBagLayout());
				GridBagConstraints c2 = new GridBagConstraints();
				c2.fill = GridBagConstraints.BOTH;
				/* set left side */
				c2.anchor = GridBagConstraints.WEST;
				c2.gridx = GridBagConstraints.RELATIVE;
				c2.gridy = 0;
				c2.gridheight = 1;
				c2.weighty = 1; // take up excess vertical space
				c2.weightx = 1;
				this.add(u.label("build_askfor"), c2);
				String expression = calc1[0].model() + " = "
						+ calc2[0].model();
				String[] x = u.splitString(expression, ' ');
				int xx = x.length;
				if ((sortorder == null) || (sortorder.length != xx)) {
					byte[] y = new byte[xx];
					if (sortorder != null)
						System.arraycopy(sortorder, 0, y, 0, Math.min(sortorder.length, xx));
					sortorder = y;
				}
				if ((askfor == null) || (askfor.length < xx)) {
					boolean[] y = new boolean[xx];
					for (int i = 0; i < xx; i++)
						y[i] = true;
					if (askfor != null)
						System.arraycopy(askfor, 0, y, 0, Math.min(askfor.length, xx));
					askfor = y;
				}
				for (int i = 0; i < x.length; i++) {
					if (!x[i].equals("*")) {
						this.add(new JLabel(x[i] + " "), c2);
						askfor[i] = false;
					} else {
						add(new askforck(i), c2);
					}
				}
			}
		}

		class crosscombo extends JComboBox {
			int pos;

			crosscombo(int pos) {
				super(u.splitString(u.gettext("build_crossbdry","lab2")));
	            setToolTipText(u.gettext("build_crossbdry","tooltip"));
				this.pos = pos;

				int l = crossboundary.length();
				if (l >= pos) {
					if (crossboundary.charAt(l - pos) == ' ')
						setSelectedIndex(0);
					if (crossboundary.charAt(pos - 1) == 'Y')
						setSelectedIndex(1);
					if (crossboundary.charAt(pos - 1) == 'N')
						setSelectedIndex(2);
					if (crossboundary.charAt(pos - 1) == '1')
						setSelectedIndex(3);
				} else
					setSelectedIndex(0);
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int a = " YN1".charAt(getSelectedIndex());
						crossboundary = crossboundary.substring(0, pos - 1) + (char) a
								+ crossboundary.substring(pos);
						esetup();

					}
				});

			}
		}

		class crossbound extends JPanel {

			crossbound() {
				setLayout(new GridBagLayout());
				GridBagConstraints c4 = new GridBagConstraints();
				c4.fill = GridBagConstraints.BOTH;
				c4.gridx = GridBagConstraints.RELATIVE;
				c4.gridy = 0;
				c4.gridheight = 1;
				c4.weighty = 1; // take up excess vertical space
				c4.weightx = 1;
				add(u.label("build_crossbdry"), c4);
				int z = u.numberlen(rangeto) - 1;
				for (int ii = 0; ii < v.length; ii++)
					if (v[ii] != null) {
						if (v[ii].vtype == VRANGE) {
							z = Math.max(z, u.numberlen(v[ii].vto - 2) - 1);
						}
						if (v[ii].vtype == VDIGITS) {
							z = Math.max(z, v[ii].dto.length() - 1);
						}
					}
				if (crossboundary.length() != z) {
					crossboundary = "           " + crossboundary;// make sure not
																	// too short
					crossboundary = crossboundary.substring(crossboundary.length() - z);
				}
				while (z > 0) {
					this.add(new JLabel(String.valueOf(u.tenpower[z])), c4);
					this.add(new crosscombo(z), c4);
					z--;
				}
			}
		}

		class sortc extends JPanel {
			sortc() {
				setLayout(new GridBagLayout());
				GridBagConstraints c2 = new GridBagConstraints();
				c2.fill = GridBagConstraints.BOTH;
				c2.gridx = GridBagConstraints.RELATIVE;
				c2.gridy = 0;
				c2.gridheight = 1;
				c2.weighty = 1; // take up excess vertical space
				c2.weightx = 1;
				add(u.label("build_sort"), c2);
				String expression = calc1[0].model() + " = "
						+ calc2[0].model();
				String[] x = u.splitString(expression, ' ');
				int ll = x.length;
				int xx = u.count(expression, '*');
				String[] sorttypes = new String[2 * xx + 1];
				sorttypes[0] = u.gettext("build_sort","none");
				xx = 1;
				for (int i = 1; i <= 1 * (sorttypes.length - 1) / 2; i++) {
					sorttypes[xx++] = String.valueOf(i) + " "+ u.gettext("build_sort","up");
					sorttypes[xx++] = String.valueOf(i) + " "+ u.gettext("build_sort","down");
				}

				for (int i = 0; i < x.length; i++) {
					if (!x[i].equals("*")) {
						add(new JLabel(x[i] + " "), c2);
						if (i % 2 == 0) sortorder[i / 2] = 0;
					} else
						this.add(new sortcb(i / 2, sorttypes), c2);
				}

			}
		}

		class sortcb extends JComboBox {
			int num;
			String[] choice;

			sortcb(int ii, String[] choice) {
				super(choice);
				this.choice = choice;
				num = ii;
				setSelectedIndex(sortorder[num]);
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						sortorder[num] = (byte) getSelectedIndex();
						esetup();
					}
				});
			}
		}

        class specialval extends JPanel {

            int vno;       //index of this variable in v
            varc vv;       //descriptor of this variable
            JTextField r1;
            JTextField r2;
            JComboBox choose;

            specialval(int vno) {
                this.vno = vno;
                vv = v[vno];
                setLayout(new GridBagLayout());
                setup();
            }
            void setup() {
                removeAll();
                GridBagConstraints c = new GridBagConstraints();
                c.anchor = GridBagConstraints.WEST;
                c.fill = GridBagConstraints.NONE;

                c.gridx = GridBagConstraints.RELATIVE;
                c.gridy = 0;
                c.gridheight = 1;

                c.weighty = 1.0;
                c.weightx = 1.0;
                JLabel l;
                add(l = new JLabel(vartext+"abcdefghijklmnopqrstuvwxyz".substring(vno, vno+1)+":    "),c);
                l.setToolTipText(u.gettext("build_var", "tooltip"));
                choose = new JComboBox(new String[]{
                        u.gettext("build_var","lab1"),
                        u.gettext("build_var","lab2"),
                        u.gettext("build_var","lab3"),
                        u.gettext("build_var","lab4")}
                );
                choose.setToolTipText(l.getToolTipText());
                choose.setSelectedIndex(vv.vtype);
                choose.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        int i = choose.getSelectedIndex();
                        if (vv.vtype != i) {
                            vv.vtype = (byte)i;
                            esetup();       //the type changed, so the dialog is rebuilt
                        }
                    }
                });
                add(choose,c);
                switch (vv.vtype) {
                    case 0: {
                        if (vno == specialrange[vuse[vno]]) {
                            if (specialrange2[vuse[vno]])
                                add(new JLabel(fromtext+String.valueOf(rangefrom)+totext+String.valueOf(rangeto*rangeto)),c);
                            else
                                add(new JLabel(fromtext+String.valueOf(rangefrom*rangeinc[vuse[vno]])+totext+String.valueOf(rangeto*rangeinc[vuse[vno]])),c);
                        } else
                            add(new JLabel(fromtext+String.valueOf(rangefrom)+totext+String.valueOf(rangeto)),c);
                        break;
                    }
                    case 1: {
                        add(new JLabel(fromtext),c);
                        r1 = new JTextField(new u.numdoc(true),String.valueOf(vv.vfrom),7);
                        r1.setPreferredSize(fdim);
                        r1.setMinimumSize(fdim);
                        r1.addActionListener(new ActionListener() {
                           public void actionPerformed(ActionEvent e) {
                             vv.vfrom = Integer.parseInt(r1.getText());
                             esetup();
                           }
                        });
                        r1.addFocusListener(new FocusListener() {
                            public void focusGained(FocusEvent e) {

                            }
                           public void focusLost(FocusEvent e) {
                             vv.vfrom = Integer.parseInt(r1.getText());
                           }
                        });
                        add(r1,c);
                        add(new JLabel(totext),c);
                        r2 = new JTextField(new u.numdoc(),String.valueOf(vv.vto),7);
                        r2.setPreferredSize(fdim);
                        r2.setMinimumSize(fdim);
                        r2.addActionListener(new ActionListener() {
                           public void actionPerformed(ActionEvent e) {
                             vv.vto = Integer.parseInt(r2.getText());
                             esetup();
                           }
                        });
                        r2.addFocusListener(new FocusListener() {
                            public void focusGained(FocusEvent e) {

                            }
                           public void focusLost(FocusEvent e) {
                             vv.vto = Integer.parseInt(r2.getText());
                           }
                        });
                        add(r2,c);
                        break;
                    }
                    case 2: {
                        add(new JLabel(fromtext),c);
                        r1 = new JTextField(new u.numdoc(),vv.dfrom,7);
                        r1.setPreferredSize(fdim);
                        r1.setMinimumSize(fdim);
                        r1.addActionListener(new ActionListener() {
                           public void actionPerformed(ActionEvent e) {
                             vv.dfrom = r1.getText();
                             while (vv.dto.length() < vv.dfrom.length()) {
                                 vv.dto = "0"+vv.dto;
                                 r2.setText(vv.dto);
                             }
                             while (vv.dfrom.length() < vv.dto.length()) {
                                 vv.dto = vv.dto.substring(1);
                                 r2.setText(vv.dto);
                             }
                             esetup();
                           }
                        });
                        r1.addFocusListener(new FocusListener() {
                            public void focusGained(FocusEvent e) {

                            }

                           public void focusLost(FocusEvent e) {
                             vv.dfrom = r1.getText();
                             while (vv.dto.length() < vv.dfrom.length()) {
                                 vv.dto = "0"+vv.dto;
                                 r2.setText(vv.dto);
                             }
                             while (vv.dfrom.length() < vv.dto.length()) {
                                 vv.dto = vv.dto.substring(1);
                                 r2.setText(vv.dto);
                             }
                           }
                        });
                        add(r1,c);
                        add(new JLabel(totext),c);
                        r2 = new JTextField(new u.numdoc(),String.valueOf(vv.dto),7);
                        r2.setPreferredSize(fdim);
                        r2.setMinimumSize(fdim);
                        r2.addActionListener(new ActionListener() {
                           public void actionPerformed(ActionEvent e) {
                             vv.dto = r2.getText();
                             while (vv.dfrom.length() < vv.dto.length()) {
                                 vv.dfrom = "0"+vv.dfrom;
                                 r1.setText(vv.dfrom);
                             }
                             while (vv.dto.length() < vv.dfrom.length()) {
                                 vv.dfrom = vv.dfrom.substring(1);
                                 r1.setText(vv.dfrom);
                             }
                             esetup();
                           }
                        });
                        r2.addFocusListener(new FocusListener() {
                            public void focusGained(FocusEvent e) {

                            }
                           public void focusLost(FocusEvent e) {
                             vv.dto = r2.getText();
                             while (vv.dfrom.length() < vv.dto.length()) {
                                 vv.dfrom = "0"+vv.dfrom;
                                 r1.setText(vv.dfrom);
                             }
                             while (vv.dto.length() < vv.dfrom.length()) {
                                 vv.dfrom = vv.dfrom.substring(1);
                                 r1.setText(vv.dfrom);
                             }
                           }
                        });
                        add(r2,c);
                        break;
                    }
                    case 3: {
                        String nl = new String();
                        for (int j = 0; j < vv.values.length; j++) {
                            if (j == 0)
                                nl = String.valueOf(vv.values[j]);
                            else
                                nl = nl + "," + String.valueOf(vv.values[j]);
                        }
                        r1 = new JTextField(nl, Math.max(nl.length(),30));
                        r1.setPreferredSize(fdim2);
                        r1.setMinimumSize(fdim2);
                        r1.addActionListener(new ActionListener() {
                           public void actionPerformed(ActionEvent e) {        //return -> enter these numbers as the list of values
                               String s1 = r1.getText();
                               vv.values = new int[0];
                               int i,j,k;
                               for (i = 0; i < s1.length(); i++) {
                                   if ("0123456789".indexOf(s1.charAt(i)) >= 0) {
                                       j = 0;
                                       while (i < s1.length() && (k = "0123456789".indexOf(s1.charAt(i))) >= 0) {
                                           j = j * 10 + k;
                                           i++;
                                       }
                                       vv.values = u.addint(vv.values,j);
                                   }
                               }
                               esetup();
                           }
                        });
                        r1.addFocusListener(new FocusListener() {
                            public void focusGained(FocusEvent e) {

                            }
                           public void focusLost(FocusEvent e) {
                               String s1 = r1.getText();
                               vv.values = new int[0];
                               int i,j,k;
                               for (i = 0; i < s1.length(); i++) {
                                   if ("0123456789".indexOf(s1.charAt(i)) >= 0) {
                                       j = 0;
                                       while (i < s1.length() && (k = "0123456789".indexOf(s1.charAt(i))) >= 0) {
                                           j = j * 10 + k;
                                           i++;
                                       }
                                       vv.values = u.addint(vv.values,j);
                                   }
                               }
                           }
                        });
                        add(r1,c);
                        break;
                    }
                }
            }
        }
  }

  //op numbers values for the calc class
  //0 plus
  //1 take
  //2 times
  //3 divide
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
				g.drawChars(ch, 0, 1, x + w / 2 - m.charWidth(ch[0]) / 2, y + 2 * h / 3 + m.getAscent() / 2);
			}

		}

    //----------------------------------------------------------
    //deep copy, the missing flag is not copied
    public calc(calc cc) {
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
          if (m > 1 && count > 1 && (c[count-1].op == 0 || c[count-1].op == 1)) {
            m = Math.min(locate(str, p+1, '+'), locate(str, p+1, '-'));
            c[count-1] = new calc(op2, str.substring(start, m));
            p = m-1;
          }
          else {
            op2 = (byte)m;
            start = p+1;
          }
        }
        else if ((m = "0123456789".indexOf(ch)) >= 0) {
          int d;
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
          if (val2 > 0 && ans%val2 == 0)
            ans /= val2;
          else
            reject = true;
          break;
      }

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
      System.arraycopy(givens, 0, vals, 0, 4);
      int[] ans;
      if (c != null) {
        ans = new int[]{0,0,1,0};
        for (int j=0; j<c.length; j++) {
          c[j].getval(ans, count, p);
      }
      }
      else if (vari >= 0) {
        if (vari == count)
          ans = new int[]{0,1,1,0};
        else
          ans = new int[]{p[vari],0,1,0};
      }
      else
        ans = new int[]{val,0,1,0};

      switch (op) {
        case 0:
          givens[0] = vals[0]*ans[2] + vals[2]*ans[0];
          givens[1] = vals[0]*ans[3] + vals[1]*ans[2] + vals[3]*ans[0] + vals[2]*ans[1];
          givens[2] = vals[2]*ans[2];
          givens[3] = vals[2]*ans[3] + vals[3]*ans[2];
          break;
        case 1:
          givens[0] = vals[0]*ans[2] - vals[2]*ans[0];
          givens[1] = vals[0]*ans[3] + vals[1]*ans[2] - vals[2]*ans[1] - vals[3]*ans[0];
          givens[2] = vals[2]*ans[2];
          givens[3] = vals[2]*ans[3] + vals[3]*ans[2];
          break;
        case 2:
          givens[0] *= ans[0];
          givens[1] = vals[0]*ans[1] + vals[1]*ans[0];
          givens[2] *= ans[2];
          givens[3] = vals[3]*ans[2] + vals[2]*ans[3];
          break;
        case 3:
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
          c[p].randomcommutepattern(ordr, offset + count);
          count += c[p].elements();
        }

        int len = c[0].elements();
        p = 1;
        while (p<c.length) {
          byte op2 = c[p].op;
          if ((op2 == 0 || op2 == 2) && u.rand(2) == 0) {
            int elements = elements();
            int[] ordr2 = new int[elements];
            System.arraycopy(ordr, offset, ordr2, 0, elements);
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
      y = r0.y + r0.height/2 - 16384*r1.m.getAscent()/runner.screenheight/2;

      rect = r0;
      h0 = 8*r1.unit*16384/runner.screenwidth;
      opmovers = new opmover[0];
      if (brackets) {
        new opmover(runner, '(', r1.bigfont, new Rectangle(x, r0.y, h0, r0.height));
        x += h0;
      }
      switch(l1) {
        case 1:
          if (c == null || c.length == 1) {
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
              if (n3%10 != (n1%10 + n2%10) % 10)
                ans[p] = true;
              ++p;
            }
          }
          else if (c[p0].op == 1) {
            int n2 = sumtotal;
            int n22 = -c[p0].getval(0, null);
            n3 = n2 - n22;
            p = 0;
            while (n2 >= 10) {
              n3 /= 10;
              n2 /= 10;
              n22 /= 10;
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
        sumtotal = c[p0].getval(sumtotal, null);
    }  }
    return ans;
    }

    //----------------------------------------------------------------------------------
    //replace the variables and the square bracketed parts by their values from vals
    calc strip(int[] vals) {
      if (c != null) {
        if (squarebrackets) { //like x2 in y+x2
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
          count += c[p].setmissing(num-count);
        }
        return count;
      }
      else {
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
          if ((disptot = c[p].disptot()) > num) {
            return c[p].dispval(num,  cvari);
          }
          else
            num -= disptot;
        }
      }
      if (num == 0)
        return getval(0, cvari);
      return 0;
    }
  }
}
