package shark;
import java.io.Serializable;

public class sum {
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
    varc[] v;
    int[] varval;
    int[] canmiss;
    calc[] calc1;
    calc[] calc2;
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
    int[] specialrange;
    boolean[] specialrange2;
    int[] rangeinc;
    sum[] sumlist;
    public int maxnum;
    public int numberlen;
    onesum[] currsums;

    /**
     * Range settings for one formula letter, kept in v at index letter - 'a'.
     */
    static class varc implements Serializable {
	/**
	 * Must not change, or data serialized earlier can no longer be read.
	 */
	static final long serialVersionUID = 8701984432024268953L;
	
	byte vtype;
	int vfrom = 0;
	int vto = 99;
	String dfrom = "00";
	String dto = "99";
	int[] values = new int[] { 1, 2, 3 };
    }
	
    /**
     * Only the edited settings are stored; calc trees, varval, canmiss and the range arrays are
     * rebuilt by newformula.
     */
    static class savesum implements java.io.Serializable {
	/**
	 * Must not change, or data serialized earlier can no longer be read.
	 */
	static final long serialVersionUID = 6204854122787936767L;
	
	String[] formula;
	byte[] counts;
	
	String numberformula;
	String numberincformula;
	String numbertotformula;
	int rangefrom;
	int rangeto;
	int[] numberlist;
	int numberfrom;
	int numberto;
	int numberinc;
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
     * The saved object shares formula, counts, numberlist, sortorder, askfor and v with this sum,
     * so later edits to those arrays also change the saved copy.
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
        if ((badpos = u.scanfornot(s,
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789" + u.ops + "[]()")) >= 0) {
            u.okmess(s,
                    u.gettext("build_", "badchar",
                    String.valueOf(badpos) + ": " + s.substring(badpos, badpos + 1)),
                    sharkStartFrame.mainFrame);
            return false;
        }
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
        for (int pos = 0; pos < s.length(); pos++) {
            // Each opener must have its closer at the same nesting level; equal totals alone would
            // accept "a)+(b" or "(a]+[b)".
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
        scan: for (pos = 0; pos < s.length(); pos++) {
            char ch = s.charAt(pos);
            if ((u.ops + ")]").indexOf(ch) >= 0) {
                if (gotoperand == 0) {
                    u.okmess(s, u.gettext("build_", "logic", String.valueOf(pos)), sharkStartFrame.mainFrame);
                    return false;
                }
                // A closing bracket still counts as an operand, so an operator or another operand
                // may follow it.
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
                if ("0123456789".indexOf(ch) >= 0) {
                    gotoperand = 1;
                    do {
                        pos++;
                        if (pos >= s.length()) {
                            // A number that ends the string finishes the scan with pos ==
                            // s.length() and gotoperand already 1.
                            continue scan;
                        }
                    } while ("0123456789".indexOf(s.charAt(pos)) >= 0);
                    // The digit run is consumed as one operand; stepping back lets the loop's
                    // pos++ land on the first non-digit.
                    pos--;
                }
            }
        }
        // Only an operator can leave gotoperand at 0 here, so this rejects a formula whose last
        // token is an operator.
        if (gotoperand == 0) {
            u.okmess(s, u.gettext("build_", "badend", String.valueOf(pos)), sharkStartFrame.mainFrame);
            return false;
        }
        return true;
    }

    boolean newformula() {
        grouped = false;
        gotsub = false;
        gotadd = false;
        gotdiv = false;
        gotmult = false;
        int varcount = 0;
        // At least one slot, even with no formulas, as rangeinc below also gets.
        specialrange = new int[Math.max(1, formula.length)];
        specialrange2 = new boolean[specialrange.length];
        vused = new boolean[26];
        reused = new boolean[26];
        vuse = new byte[26];
        for (int f = 0; f < formula.length; f++) {
            specialrange[f] = -1;
            for (int letter = 0; letter < 26; letter++) {
                int count;
                if ((count = u.count(formula[f], "abcdefghijklmnopqrstuvwxyz".charAt(letter))) > 0) {
                    if (vused[letter]) {
                        // A letter appearing in more than one formula marks the set as grouped;
                        // reused is only judged in the first formula using it.
                        if (vuse[letter] != f) {
                            grouped = true;
                        }
                    } else {
                        if (count > 1) {
                            reused[letter] = true;
                        }
                        vused[letter] = true;
                        // vuse holds a formula index as a byte, so more than 127 formulas would
                        // wrap.
                        vuse[letter] = (byte) f;
                        // varcount is the highest letter used plus one, so with only a and c in
                        // use it is 3 and v[1] stays null.
                        varcount = letter + 1;
                    }
                }
            }
        }
        for (int letter = 0; letter < 26; letter++) {
            // Letters in the number formulas count as used but get no vuse or reused entry.
            if (numberformula.indexOf("abcdefghijklmnopqrstuvwxyz".charAt(letter)) >= 0
                    || numberincformula.indexOf("abcdefghijklmnopqrstuvwxyz".charAt(letter)) >= 0
                    || numbertotformula.indexOf("abcdefghijklmnopqrstuvwxyz".charAt(letter)) >= 0) {
                vused[letter] = true;
                varcount = letter + 1;
            }
        }
        if (v == null) {
            v = new varc[varcount];
        } else if (v.length != varcount) {
            varc[] resized = new varc[varcount];
            // Existing varc settings are kept for every index below the new length, so resizing
            // does not lose a letter's range.
            System.arraycopy(v, 0, resized, 0, Math.min(varcount, v.length));
            v = resized;
        }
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
            int eqpos;
            // Without an '=' calc1[f] stays null and the range loop below dereferences it, so
            // every formula must contain one, as oksum requires.
            if ((eqpos = s.indexOf('=')) >= 0) {
                calc1[f] = new calc((byte) 0, s.substring(0, eqpos));
                calc2[f] = new calc((byte) 0, s.substring(eqpos + 1));
            }
        }
        numbercalc = new calc((byte) 0, numberformula);
        numberinccalc = new calc((byte) 0, numberincformula);
        numbertotcalc = new calc((byte) 0, numbertotformula);
        if (formula.length > 0) {
            rangeinc = new int[formula.length];
        } else {
            rangeinc = new int[]{1};
        }
        // A constant operand of an op 2 or op 3 term becomes the step for formula f; when none is
        // found specialrange2 is set instead. The right side is checked second and overwrites what
        // the left side set.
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
                    // specialrange records the letter whose values must follow that step, here the
                    // bare variable forming the other side.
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
                if (vused[vi] && !reused[vi] && vuse[vi] == f && (selnum = getselnum(vi)) > best) {
                    best = Math.max(best, selnum);
                    canmiss[f] = vi;
                }
            }
            if (canmiss[f] >= 0) {
                canmissv[canmiss[f]] = true;
            }
        }
        // With a sumlist this sum takes the largest maxnum and any operation flag of its members,
        // so those must be set up first.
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
     * Uses varval as it stands, so the variable values must be set before calling.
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
        // A missing closer gives -1, but any other character not found gives s.length(), so
        // callers can treat "rest of string" as a match.
        if (ch != ']' && ch != ')') {
            return s.length();
        }
        return -1;
    }

    /**
     * Same skipping as the char version, but finds any of chars and never returns -1 for an absent
     * match.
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
     * Returns sorted(sel) in random order and keeps it in currsums.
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
     * Group order is random, but sums keep their sorted order inside each group.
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

    public onesum[][] shuffledg(int sel) {
        onesum[] sums = sorted(sel);
        int length = sums.length;
        int[] groupids = new int[0];
        // A new id is taken only where the group changes, so sorted must keep each group
        // contiguous or a group would be listed twice.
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
        // sorted(sel) must give at least one sum, as result[0] needs a group; currsums gets only
        // the first group.
        currsums = result[0];
        return result;
    }

    /**
     * Follows the word tree's shuffled setting on the main frame, with -1 as the selection.
     */
    public onesum[] likemainscreen() {
        return sharkStartFrame.mainFrame.wordTree.shuffled ? shuffledgrouped(-1) : sorted(-1);
    }
}
