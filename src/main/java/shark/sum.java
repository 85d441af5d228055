package shark;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public class sum {

    /**
     * Persisted form of a sum's settings. It has the same fields as sum, and getsaved, copyspecall
     * and issumsame copy or compare them one by one, so a field added here must be added to all
     * three.
     */
    static class savesum implements Serializable {
        /**
         * The fixed serialVersionUID lets Java serialization read back objects written earlier.
         * Changing it, or a field's type, makes those stored objects fail to deserialize.
         */
        static final long serialVersionUID = 6204854122787936767L;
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
        varc[] v;
    }

    /**
     * Per-variable settings, stored inside savesum.v. A new varc covers 0 to 99, with digit bounds
     * "00" and "99" and the value list {1, 2, 3}.
     */
    static class varc implements Serializable {
        static final long serialVersionUID = 8701984432024268953L;
        byte vtype;
        int vfrom = 0;
        int vto = 99;
        String dfrom = "00";
        String dto = "99";
        int[] values = {1, 2, 3};
    }

    public sum(String name, String database, topic currtopic, int currsumnum) {
        common(name, database, false);
        this.currtopic = currtopic;
        this.currsumnum = currsumnum;
    }

    public sum(String name, String database, topic currtopic, int currsumnum, boolean keepbase) {
        common(name, database, keepbase);
        this.currtopic = currtopic;
        this.currsumnum = currsumnum;
    }

    /**
     * Builds a sum from a node's word list. Each word becomes its own sub-sum in sumlist, and
     * wantlist holds a parallel int per word.
     */
    public sum(jnode n, String database, topic currtopic, int currsumnum) {
        this.database = database;
        this.name = n.get();
        this.currtopic = currtopic;
        this.currsumnum = currsumnum;

        // cleared before getWords
        this.currtopic.extrasel = null;
        // getWords may set currtopic.extrasel, and the result is copied to this.extrasel only when
        // words come back.
        word[] w = this.currtopic.getWords(null, n, null);
        if (w.length > 0) {
            sumlist = new sum[w.length];
            wantlist = new int[w.length];
            this.extrasel = this.currtopic.extrasel;

            for (int i = 0; i < w.length; i++) {
                sumlist[i] = new sum(w[i].v(), this.database, this.currtopic, this.currsumnum);
                // lastsaythis is narrowed to int, so any fractional or out-of-range part is lost.
                wantlist[i] = (int) w[i].lastsaythis;
            }

            // With one word, every setting is taken from it. With several, copyspec leaves out
            // commute, facts2 and facts4, and resets askfor to ask for the total only.
            if (w.length == 1) {
                copyspecall(sumlist[0]);
            } else {
                copyspec(sumlist[0]);
            }
        } else {
            // With no words, the same default as an empty stored entry is used: "a + b = c", a
            // count of 10, and the last of five askfor slots set.
            formula = new String[] {"a + b = c"};
            counts = new byte[] {10};
            askfor = new boolean[] {false, false, false, false, true};
        }
        newformula();
    }

    public sum(String name, String database) {
        common(name, database, false);
    }

    /**
     * Loads the stored entry of type 12 under the name. A savesum fills every field. A fraction
     * spec sets fraction state and returns early, skipping newformula and seegot. A time spec, or
     * nothing found, leaves ss null, so the defaults below apply.
     */
    void common(String name, String database, boolean keepbase) {
        this.database = database;
        savesum ss = null;
        // Cleared first so a fraction spec from an earlier sum never stays current when this entry
        // is not one.
        fractionspec.curr = null;

        // strip a leading '*' from the name
        if (name.charAt(0) == '*') {
            // The lookup and this.name both use the name without its leading '*'. The name must be
            // at least one character long, or charAt(0) throws.
            this.name = name.substring(1);
        } else {
            this.name = name;
        }

        try {
            Object obj = db.find(this.database, this.name, (byte) 12);
            if (obj != null) {
                if (obj instanceof savesum) {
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
                    // Currency takes precedence, so a spec that has both currency and units is
                    // treated as currency only.
                    if (iscurrency) {
                        isunits = false;
                    }
                    // keepbase leaves the current extrabase values untouched. Otherwise only
                    // indices below both bases.length and okbase.length are copied, and any
                    // remaining slots keep their old values.
                    if (!keepbase) {
                        for (int i = 0; i < fractionspec.bases.length; i++) {
                            if (i < fractionspec.curr.okbase.length) {
                                fractionspec.extrabase[i] = fractionspec.curr.okbase[i];
                            }
                        }
                    }
                    fractionspec.settot();

                    // Activities 1 and 2 map to add, 3 to subtract, 4 to 6 to multiply, and 7 to
                    // divide. Any other value sets no operation flag.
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
                    return;
                } else if (obj instanceof timespec.dd) {
                    // ss stays null here, so a time entry also gets the default formula and is
                    // marked empty.
                    istime = true;
                    timespec.curr = (timespec.dd) obj;
                }
            }
        } catch (ClassCastException e) {
            // bad savesum
            db.delete(this.database, this.name, (byte) 12);
            // will use default in ss==null below
        }
        if (ss == null) {
            empty = true;
            formula = new String[] {"a + b = c"};
            counts = new byte[] {10};
            askfor = new boolean[] {false, false, false, false, true};
        }
        newformula();
        // A range that starts below zero is what turns on negatives. It is checked after the
        // stored values and defaults are in place.
        if (rangefrom < 0) {
            negatives = true;
        }
        seegot();
    }

    /**
     * Copies settings from the first of several sub-sums. The fields are shared by reference,
     * except askfor.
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
            // Both this sum and s1 get the same new array, all false except the last slot, so s1's
            // original askfor choices are replaced as well.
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

        this.v = s1.v;
    }

    /**
     * Copies every setting by reference. The arrays, and v, end up shared with s1, so changing one
     * changes the other.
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
     * Field-by-field equality between a live sum and a stored savesum. Arrays are compared by
     * content, and v is compared element by element with isvarcsame.
     */
    boolean issumsame(sum s1, savesum ss) {
        if (!Arrays.equals(s1.formula, ss.formula)) {
            return false;
        }
        if (!Arrays.equals(s1.counts, ss.counts)) {
            return false;
        }
        // The equals call is reached whenever the first test is false, so the string fields here
        // and below are dereferenced whenever s1's value is non-null or ss's is null.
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
        // If both v arrays are null, they match. If only s1.v is null, they differ.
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
     * Two null varc entries are equal, and exactly one null makes them differ.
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

    String[] formula;
    byte[] counts;
    int rangefrom;
    int rangeto = 10;
    int numberfrom;
    int numberto = 10;
    int numberinc = 1;
    int[] numberlist = {1, 2, 3};
    String numberformula = "0";
    String numberincformula = "1";
    String numbertotformula = "10";
    byte ntype;
    public byte mental;
    public boolean isfraction;
    public boolean isrealfractions;
    public boolean iscurrency;
    public boolean isratio;
    public boolean isunits;
    public boolean istime;
    public boolean contiguous = true;
    public boolean flag1;
    public boolean flag2;
    public boolean flag3;
    public boolean flag4;
    public boolean commute;
    public boolean facts2;
    public boolean facts4;

    String crossboundary = "";
    byte[] sortorder;
    public boolean[] askfor;
    public boolean remainder;
    public boolean remainder0;
    public boolean mult33;
    public boolean divshare;
    public boolean via10boundary;
    public boolean plus10for9;
    public boolean plus10for8;

    static final byte VDEFAULT = 0;
    static final byte VRANGE = 1;
    static final byte VDIGITS = 2;
    static final byte VLIST = 3;

    static final byte NDEFAULT = 0;
    static final byte NRANGE = 1;
    static final byte NLIST = 2;
    static final byte NFORMULA = 3;

    static String totext = "  " + u.gettext("build_", "to") + "  ";
    static String fromtext = u.gettext("build_", "from") + "  ";
    static String steptext = u.gettext("build_", "steps");
    static String steptext2 = " " + u.gettext("build_", "step") + " ";
    static String andtext = " " + u.gettext("build_", "and") + " ";

    static String betweentext = u.gettext("build_", "between") + "  ";
    static String edittext = u.gettext("build_", "edit");
    static String vartext = u.gettext("build_", "variable");
    static String[] disptypechoices = u.splitString(u.gettext("build_disptype", "choices"));
    public static final String spectypes = setspecials();
    static final String fractypes = setfrac();
    /**
     * Characters accepted in a number entry: digits, the locale decimal marks, '.', '/', and the
     * special and fraction type markers.
     */
    static final String allowinnum = "0123456789" + u.decimals + "./" + spectypes + fractypes;
    /**
     * The same set as allowinnum, with '<' added.
     */
    static final String allowinlist = "0123456789" + u.decimals + "./<" + spectypes + fractypes;
    public static final byte RODS = 1;
    public static final byte SHAPES = 2;
    public static final byte ABACUS = 3;
    public static final byte NUMBERLINE = 4;
    /**
     * Default count used for a sum.
     */
    public static final byte DEFAULTNUM = 10;

    varc[] v;

    // add 0, sub 1, mult 2, div 3.
    public static final String sayop[][] = {
            u.splitString(u.gettext("addwords", "oponly")), u.splitString(u.gettext("subwords", "oponly")),
            u.splitString(u.gettext("multwords", "oponly")), u.splitString(u.gettext("divwords", "oponly")),
            u.splitString(u.gettext("multwords2", "oponly")), u.splitString(u.gettext("divwords2", "oponly")) };
    public static final String saysum[][] = {
            u.splitString(u.gettext("addwords", "sum")), u.splitString(u.gettext("subwords", "sum")),
            u.splitString(u.gettext("multwords", "sum")), u.splitString(u.gettext("divwords", "sum")),
            u.splitString(u.gettext("multwords2", "sum")), u.splitString(u.gettext("divwords", "sum")) };

    public static final byte ADD = 0;
    public static final byte SUB = 1;
    public static final byte MULT = 2;
    public static final byte DIV = 3;

    int[] varval;
    int[] canmiss;
    calc[] calc1, calc2;
    calc numbercalc;
    calc numberinccalc;
    calc numbertotcalc;
    boolean[] vused;
    boolean[] reused;
    boolean[] canmissv;
    byte[] vuse;

    boolean grouped;

    public boolean gotmult;
    public boolean gotdiv;
    public boolean gotadd;
    public boolean gotsub;

    String database;
    String name;
    topic currtopic;
    int currsumnum;
    int[] specialrange;
    boolean[] specialrange2;
    int[] rangeinc;

    sum currsum = this;
    sum original;
    static boolean reject;
    boolean tempchange;
    savesum saveatstart;
    savesum[] saveatstartlist;
    wordlist currwordlist;

    sum[] sumlist;
    int[] wantlist;

    public int maxnum;
    public int numberlen;
    public int calcmaxnum;

    int[] extrasel;

    onesum[] currsums;

    public boolean empty;

    onesum[] tester;
    static final int testertot = 30;

    int maxnum1 = -1;
    int maxnum0;
    boolean tempchangemade;
    boolean simple = true;
    public boolean negatives;
    savesum orisavesum;

    // orders sums by group, then by the sortorder keys, then by their values
    Comparator compare1 = new Comparator() {
        @Override
        public int compare(Object o, Object o1) {
            onesum first = (onesum) o;
            onesum second = (onesum) o1;
            if (first.group > second.group) {
                return 1;
            }
            if (first.group < second.group) {
                return -1;
            }
            // A sortorder of all zeros, or a null one, means no key sorting, and the comparison
            // goes straight to the value tie-breaks.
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
                // Each nonzero sortorder byte o sorts its position under key (o - 1) / 2. Lower
                // keys are compared first. For example, bytes 1 and 2 are key 0, and 3 and 4 are
                // key 1.
                for (int key = 0; key < sum.this.sortorder.length; key++) {
                    for (int pos = 0; pos < sum.this.sortorder.length; pos++) {
                        byte order = sum.this.sortorder[pos];
                        if (order != 0 && (order - 1) / 2 == key) {
                            int pos1;
                            // commutepattern maps a position to the index in numbers where that
                            // operand now sits, so a commuted sum is compared by the same operand.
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
            // c2's value is compared only when neither sum's c2 has a c. Otherwise c1's value is
            // used, but only when neither c1 has one.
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
            // Displayed values are compared only when both sums show more than one, and only over
            // the shorter count. For example, counts of 3 and 2 compare the first 2 values.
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
            // Sums that agree on every test compare as equal.
            return 0;
        }
    };
}
