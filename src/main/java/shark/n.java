/*
 * Models an exact rational value, numerator v over denominator d, with a display type and an
 * optional unit or ratio kind. It parses from and writes back to a compact marker-tagged string,
 * and supports arithmetic, comparison, rounding and formatting. edit() fills the left and right
 * display parts once and caches them. width, height, chwidth, inwords and every paint method read
 * those parts, so changing v, d or type after the first edit leaves the display stale. Static
 * helpers lay out lines of text, numbers and '??' type-in scripts (cols, then paint), fit the
 * fonts in nspec, and enumerate fraction lists through the shared totfrac count cache.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Instances compare by value through cross-multiplication, so 1/2 and 2/4 compare equal even
 * though the typed constructors keep them as given. All fields are public and mutable, and edit()
 * writes into left and right as a side effect of measuring or displaying.
 */
public class n implements Comparable
{
    /**
     * Values for type. toString writes sum.spectypes.charAt(type) between numerator and
     * denominator, and type(String) returns the low byte of the character it finds from
     * sum.spectypes, so the string form carries the type. edit() switches on these codes, and any
     * code outside its named cases falls to a template from sum.disptypechoices.
     */
    public static final byte FRACTION = 1;
    public static final byte VULGAR = 2;
    public static final byte VULGAR_IMPROPER = 3;
    public static final byte IMPROPER = 4;
    public static final byte PERCENT = 5;
    public static final byte DECIMAL = 6;
    public static final byte DECIMAL1 = 7;
    public static final byte DECIMAL2 = 8;
    public static final byte DECIMAL0 = 9;
    public static final byte RATIO = 10;

    public static final byte RATIO2 = 11;

    public static final byte PROPORTION = 12;
    public static final byte DECIMAL3 = 13;
    public static final byte TIME = 14;
    public static final byte TIME24 = 15;

    public static final byte CALENDAR = 16;

    /**
     * toString places this after the type character when missing is set. The String constructor
     * sets missing when the character appears past index 0. unit() skips it even though it carries
     * the same 0xFF80 tag bits as a unit character.
     */
    public static final char misschar = '\uff80';
    static final String missmarker = new String(new char[] {misschar});

    /**
     * Ratio kinds for RATIO2 start at 60 so they can share the unit slot of the string form.
     * toString tags them with 0xFF80 like a unit, unit() reads back the low seven bits, and the
     * String constructor moves any value of at least RATIO2TYPE into ratiotype. RATIO2END is one
     * past the last kind.
     */
    static final byte RATIO2TYPE = 60;
    static final byte COUNTERS1 = RATIO2TYPE;
    static final byte COUNTERS2 = (byte)(RATIO2TYPE+1);
    static final byte COUNTERS3 = (byte)(RATIO2TYPE+2);
    static final byte COLORS1 = (byte)(RATIO2TYPE+3);
    static final byte COLORS2 = (byte)(RATIO2TYPE+4);
    static final byte COLORS3 = (byte)(RATIO2TYPE+5);
    static final byte UNIT1 = (byte)(RATIO2TYPE+6);
    static final byte FRAME = (byte)(RATIO2TYPE+7);
    static final byte RATIO2END = (byte)(RATIO2TYPE+8);
    /**
     * The RATIO2 constructors draw ratiotype from this pool by random index. UNIT1 fills 10 of the
     * 19 slots, so it is the most frequent kind when indexes are drawn evenly.
     */
    static final byte[] chooseratio2 = {
        COUNTERS1, COUNTERS2, COUNTERS3,
        COLORS1, COLORS2, COLORS3,
        UNIT1, UNIT1, UNIT1, UNIT1, UNIT1, UNIT1, UNIT1, UNIT1, UNIT1, UNIT1,
        FRAME, FRAME, FRAME,
    };
    /**
     * edit() indexes this by ratiotype - RATIO2TYPE. An entry holding ':' gives separate names for
     * the two sides of the ratio; otherwise one name serves both.
     */
    static final String[] rationames = u.splitString(u.gettext("fraction_", "rationames"));

    static int hlim = 12;
    static int[][] totfrac = {
        {0, 0, 1, 3, 5, 9, 11, 17, 21, 27, 31},
        {0, 0, 0, 0, 1, 1},
        {0, 0, 1, 3, 6},
    };

    /**
     * The spaces around the word let a PROPORTION read as numerator, word and denominator without
     * further joining.
     */
    public static final String outof = " "+u.gettext("fraction_", "outof")+" ";
    public static final String howmanygroups = u.gettext("fraction_", "howmanygroups");

    /**
     * Suffixes that edit() appends to mark an inexact shown value. dec2 follows a truncated
     * DECIMAL, dec1 follows a rounded DECIMAL1 or DECIMAL2, and dec0 is the whole right part of a
     * rounded DECIMAL0. paint() draws a part ending in dec0 with the suffix in the smaller ff
     * font.
     */
    public static final String dec0 = u.gettext("fraction_", "dec0");
    public static final String dec1 = u.gettext("fraction_", "dec1");
    public static final String dec2 = u.gettext("fraction_", "dec2");

    /**
     * fraction(), getfraction(), max(onesum[]) and others can return these shared instances
     * directly. Their fields are public, so writing to one, or letting edit() cache parts in it,
     * affects every holder.
     */
    public static final n n0 = new n(0, 1);
    public static final n n1 = new n(1, 1);
    public static final n n2 = new n(2, 1);
    public static final n n5 = new n(5, 1);
    public static final n n10 = new n(10, 1);
    public static final n n12 = new n(12, 1);
    public static final n n20 = new n(20, 1);
    public static final n n50 = new n(50, 1);
    public static final n n100 = new n(100, 1);
    public static final n n1000 = new n(1000, 1);
    public static final n ntenth = new n(1, 10);

    /**
     * Font set shared by measuring and painting. f with metrics m is full-size text, ff with fm is
     * for stacked numerators and denominators, and fff with ffm is for the smallest labels in
     * vulgar-fraction working. halfgap is half a space of m. The sizefont methods rebuild these
     * together; code that sets f alone leaves the derived fonts and metrics out of step.
     */
    public static class nspec
    {
        public Font f, ff, fff;
        public FontMetrics m, fm, ffm;
        int[] cols;
        int hours = 12;
        int halfgap;
    }

    /**
     * v over d is the value. The two-argument constructor divides it by u.HCF and keeps d
     * positive. The typed constructors and the String constructor store it as given, so VULGAR
     * fractions keep their unsimplified form. denom records d at construction, and the RATIO2 and
     * PROPORTION scaling does not change it.
     */
    public int v, d, denom;
    public byte type;
    /**
     * An index into fractionspec.units, 0 for none. A nonzero unit sends fraction and decimal
     * types through the multi-unit path of edit().
     */
    public byte unit = 0;
    /**
     * One of the RATIO2TYPE codes, set only for RATIO2 values. When unit is 0, edit() uses it to
     * pick names from rationames.
     */
    public byte ratiotype;

    /**
     * Display parts built by edit(). edit() returns at once when either part is non-null, so the
     * first call fixes them. paint, width and inwords read them, and a null part means that side
     * is empty.
     */
    public String[] left, right;
    public boolean missing;

    static int starttypein; // left edge of the first type-in drawn
    static boolean typeinwantbox = true; // draw a box behind a trailing type-in
    static final int MINPOINTS = 16;
    /**
     * Start time and step length for the animated paintv2 and paintvulgar. Each further step is
     * drawn once sharkGame.gtime() passes vtime plus a multiple of vsteptime, so setting vtime to
     * the current time restarts from the first step.
     */
    public long vtime;
    public int vsteptime = 500;
    /**
     * When true, paint() underlines a value whose units edit() merged into one left string joined
     * with '+' in adding mode.
     */
    public static boolean underlineunits = true;
    /**
     * The column painters set this from the flag that cols() stores at column + 40. When left is
     * null, paint() adds a halfgap before the right part, so a proper fraction lines up with mixed
     * numbers in the same column.
     */
    public boolean allowformixed;
    /**
     * Only the Calendar constructor sets this. That constructor leaves v and d at 0, so val,
     * valround and wholenumber return 0 for it through their d checks.
     */
    public Calendar cal;

    /**
     * Parses either the string form written by toString or a plain entry such as a percent, a
     * slash fraction, a decimal or an h/m/s time. It runs the static v, d, type and unit parsers
     * on the same text. Unlike the int constructors, it applies no zero-denominator guard.
     */
    public n(String s) {
        v = v(s);
        d = d(s);
        type = type(s);
        unit = unit(s);
        // For RATIO2 the single unit character carries either a real unit or a ratio kind. Values
        // from RATIO2TYPE up are ratio kinds. Any lower value, 0 included, stays a unit, and the
        // kind becomes UNIT1.
        if (type == RATIO2) {
            if (unit >= RATIO2TYPE) {
                ratiotype = unit;
                unit = 0;
            }
            else {
                ratiotype = UNIT1;
            }
        }
        // indexOf must be above 0, so a misschar in the first position does not set missing.
        missing = s.indexOf(misschar) > 0;

        // an untyped fraction that can be simplified is shown as a vulgar fraction
        if (type == 0 && u.HCF(v, d) > 1) {
            type = VULGAR;
        }

        denom = d;
    }

    /**
     * Builds a normalized plain FRACTION. A zero denominator becomes 1, the pair is divided by
     * u.HCF(v0, d0), and the sign moves to the numerator.
     */
    public n(int v0, int d0) {
        if (d0 == 0) {
            d0 = 1;
        }
        // Halving keeps d within 32767 but truncates both parts, so the result only approximates
        // the ratio: 7 over 70000 becomes 3 over 35000, then 1 over 17500.
        while (d0 > 32767) {
            d0 /= 2;
            v0 /= 2;
        }
        int hcf = u.HCF(v0, d0);
        v0 /= hcf;
        d0 /= hcf;
        // When d0 is still negative, both parts are negated so d stays positive, which the
        // cross-multiplying comparisons need for correct order. For example, 3 over -4 is stored
        // as -3 over 4.
        if (d0 < 0) {
            denom = d = -d0;
            v = -v0;
        }
        else {
            v = v0;
            d = d0;
            denom = d0;
        }
        type = FRACTION;
    }

    /**
     * Keeps v and d exactly as given, with no reduction or sign change, so the type alone decides
     * how edit() shows them. RATIO2 and PROPORTION then multiply both parts by 2 + u.rand(4),
     * which leaves the ratio unchanged but makes the shown numbers larger.
     */
    public n(int v0, int d0, byte t) {
        if (d0 == 0) {
            d0 = 1;
        }
        v = v0;
        d = d0;
        denom = d0;
        type = t;
        if (type == RATIO2) {

            int mult = 2 + u.rand(4);
            // A UNIT1 kind draws a real unit and multiplies mult by ten until mult times the
            // larger side reaches a tenth of bigger. bigger is u.tenpower indexed by the count of
            // '0' characters in the unit text, times 3. With bigger 3000, v 1 and d 4, maxs is 3:
            // mult 2 gives 6, 20 gives 60, and 200 gives 600, which is not below 300. The value
            // becomes 200 over 800.
            ratiotype = chooseratio2[u.rand(chooseratio2.length)];
            if (ratiotype == UNIT1) {
                unit = (byte)fractionspec.lowerunits[u.rand(fractionspec.lowerunits.length)];
                int dp = u.count(fractionspec.units[unit], '0');
                int bigger = u.tenpower[dp] * 3;
                int maxs = Math.max(v, d - v);
                while (mult * maxs < bigger / 10) {
                    mult *= 10;
                }
            }
            v *= mult;
            d *= mult;
        }
        // PROPORTION uses its own random factor from the same range and makes no unit choice.
        if (type == PROPORTION) {

            int mult = 2 + u.rand(4);
            v *= mult;
            d *= mult;
        }
    }

    /**
     * Same as the three-argument constructor, but stores un first. A RATIO2 that draws the UNIT1
     * kind replaces un with a randomly chosen lower unit.
     */
    public n(int v0, int d0, byte t, byte un) {
        if (d0 == 0) {
            d0 = 1;
        }
        v = v0;
        d = d0;
        denom = d0;
        type = t;
        unit = un;
        if (type == RATIO2) {

            int mult = 2 + u.rand(4);
            ratiotype = chooseratio2[u.rand(chooseratio2.length)];
            if (ratiotype == UNIT1) {
                unit = (byte)fractionspec.lowerunits[u.rand(fractionspec.lowerunits.length)];
                int dp = u.count(fractionspec.units[unit], '0');
                int bigger = u.tenpower[dp] * 3;
                int maxs = Math.max(v, d - v);
                while (mult * maxs < bigger / 10) {
                    mult *= 10;
                }
            }
            v *= mult;
            d *= mult;
        }
        if (type == PROPORTION) {

            int mult = 2 + u.rand(4);
            v *= mult;
            d *= mult;
        }
    }

    /**
     * Copies only the value fields. left, right, missing, allowformixed and cal are not carried
     * over, so the copy rebuilds its display parts on its first edit() and can be re-typed before
     * that.
     */
    public n(n f) {
        v = f.v;
        d = f.d;
        denom = f.denom;
        type = f.type;
        unit = f.unit;
        ratiotype = f.ratiotype;
    }

    /**
     * CALENDAR has no case of its own in edit(), so its display goes to the template branch
     * through sum.disptypechoices.
     */
    public n(Calendar c) {
        cal = c;
        type = CALENDAR;
    }

    /**
     * Checks in this order: u.scanfor against sum.spectypes above 0, where the low byte of that
     * character is the type; a trailing '%'; a '/' past index 0; u.scanfor against "hms" above 0;
     * then a decimal separator or '.' anywhere. Anything else is a FRACTION. Because '/' is tested
     * before the time letters, a slash past the first character wins over h, m or s.
     */
    public static byte type(String s) {
        int len = s.length();
        short ix;
        if ((ix = u.scanfor(s, sum.spectypes)) > 0) {
            return (byte)(s.charAt(ix) & 0x00FF);
        }
        if (s.charAt(len - 1) == '%') {
            return PERCENT;
        }
        int i;
        if ((i = s.indexOf('/')) > 0) {
            return FRACTION;
        }
        if (u.scanfor(s, "hms") > 0) {
            return TIME;
        }
        if ((i = s.indexOf(u.decimal)) >= 0 || (i = s.indexOf('.')) >= 0) {
            return DECIMAL;
        }
        return FRACTION;
    }


    /**
     * Returns the low seven bits of the first character tagged with 0xFF80 that is not misschar,
     * or 0 when there is none. A ratio-kind character written as 0xFF80 | 60 comes back as 60.
     */
    public static byte unit(String s) {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if ((s.charAt(i) & 0xFF80) == 0xFF80 && s.charAt(i)!=misschar) { // 0xFF80 tags the unit
                return (byte)(s.charAt(i) & 0x007F);
            }
        }
        return (byte)0;
    }

    /**
     * Reads the numerator using the same order of tests as type(). The spectypes branch parses
     * outside the try, so a bad numerator there throws NumberFormatException to the caller. Every
     * later branch turns a parse failure into 0.
     */
    public static int v(String s) {
        int len = s.length();
        int r;

        short ix;
        if ((ix = u.scanfor(s, sum.spectypes)) > 0) {
            return Integer.parseInt(s.substring(0, ix));
        }
        try {
            if (s.charAt(len - 1) == '%') {
                return Integer.parseInt(s.substring(0, len - 1));
            }
            int i;
            if ((i = s.indexOf('/')) > 0) {
                return Integer.parseInt(s.substring(0, i));
            }
            // A decimal drops the separator and keeps all its digits. The value is then these
            // digits over the power that d() returns for the characters after the separator. This
            // branch tests u.decimal only, and only past index 0.
            if ((i = s.indexOf(u.decimal)) > 0) {
                return Integer.parseInt(s.substring(0, i) + s.substring(i + 1));
            }
            // Time text becomes whole seconds. For '1h2m3s', hr 1 gives 3600 and leaves '2m3s'; mn
            // 2 adds 120 and leaves '3s'; sc 3 adds 3, returning 3723. Each unit letter must be
            // past index 0 of the remaining text to count.
            if (u.scanfor(s, "hms") >= 0) {
                int hr, mn, sc;
                r = 0;
                if ((i = s.indexOf('h')) > 0) {
                    hr = Integer.parseInt(s.substring(0, i));
                    r = hr * 60 * 60;
                    s = s.substring(i + 1);
                }
                if ((i = s.indexOf('m')) > 0) {
                    mn = Integer.parseInt(s.substring(0, i));
                    r += mn * 60;
                    s = s.substring(i + 1);
                }
                if ((i = s.indexOf('s')) > 0) {
                    sc = Integer.parseInt(s.substring(0, i));
                    r += sc;
                }
                return r;
            }
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
        }
        return 0;
    }

    /**
     * Reads the denominator. The backward scan stops at the last character in positions 1 to len -
     * 2 whose high byte is 0xFF, which covers the unit or ratio character and misschar that
     * toString writes, and parses everything after it. '%' gives 100 and a decimal gives
     * u.tenpower indexed by the characters after the separator. Parse failures give 1.
     */
    public static int d(String s) {
        int len = s.length();
        boolean gotdec = len > 10;
        int i;
        try {
            for (i = len-2; i>0; i--) {
                if ((s.charAt(i) & 0xFF00) == 0xFF00) {
                    return Integer.parseInt(s.substring(i+1));
                }
            }
            if (s.charAt(len - 1) == '%') {
                return 100;
            }
            if ((i = s.indexOf('/')) > 0) {
                return Integer.parseInt(s.substring(i + 1));
            }
            if ((i = s.indexOf(u.decimal)) > 0) {
                return u.tenpower[len-i-1];
            }
        }
        catch (NumberFormatException e) {
            return 1;
        }
        return 1;
    }

    /**
     * Whole part by Java integer division, which truncates toward zero: 7/2 gives 3 and -7/2 gives
     * -3. A zero denominator gives 0.
     */
    public int val() {
        if (d != 0) {
            return v / d;
        }
        else {
            return 0;
        }
    }

    /**
     * The part left after removing the whole number, with the sign of v that Java's % keeps. 7/2
     * gives 1/2 and -7/2 gives -1/2, both in the same type and unreduced.
     */
    public n fraction() {
        if (d != 0) {
            return new n(v%d, d, type);
        }
        return n0;
    }

    /**
     * Rounds half up by adding half the denominator before dividing: 7/2 gives (7 + 1) / 2 = 4,
     * and 5/4 gives (5 + 2) / 4 = 1.
     */
    public int valround() {
        if (d != 0) {
            return (v + d / 2) / d;
        }
        else {
            return 0;
        }
    }

    /**
     * Smallest whole number not below a positive value: 7/2 gives 4 and 6/2 gives 3. There is no
     * zero-denominator check, so a d of 0 throws ArithmeticException.
     */
    public int roundup() {
        if (v % d == 0) {
            return v / d;
        }
        return v / d + 1;
    }

    /**
     * Rounds toward negative infinity. A non-negative remainder keeps the truncated quotient,
     * while -7/2 has remainder -1 and gives -3 - 1 = -4.
     */
    public int rounddown() {
        if (v % d >= 0) {
            return v / d;
        }
        return v / d - 1;
    }

    public String wholenumber() {
        if (d != 0) {
            return String.valueOf(v / d);
        }
        else {
            return "0";
        }
    }

    /**
     * Lowest common multiple of the denominators from index 1 on, folded with u.LCM starting from
     * 1. f[0] is not included, and an array of length 0 or 1 gives 1.
     */
    public static int commondenom(n[] f) {
        int l = 1;
        for (int i = 1; i < f.length; i++) {
            l = u.LCM(l, f[i].d);
        }
        return l;
    }

    /**
     * Index of the largest value. Because g is strict, the first of several equal values is kept.
     * f must be non-empty.
     */
    public static n max(n[] f) {
        int m = 0;
        for (int i = 1; i < f.length; i++) {
            if (g(f[i], f[m])) {
                m = i;
            }
        }
        return f[m];
    }

    /**
     * Starts from 1 and takes the largest denominator from index 1 on, then passes one less than
     * it to u.numberlen. As in commondenom, f[0] is skipped.
     */
    public static int maxdec(n[] f) {
        int mm = 1;
        for (int i = 1; i < f.length; i++) {
            mm = Math.max(mm, f[i].d);
        }
        return u.numberlen(mm - 1);
    }

    /**
     * Because ge and le are not strict, ties return f1 in both max and min.
     */
    public static n max(n f1, n f2) {
        if (ge(f1, f2)) {
            return f1;
        }
        return f2;
    }

    public static n min(n f1, n f2) {
        if (le(f1, f2)) {
            return f1;
        }
        return f2;
    }

    /**
     * Returns f1 itself when neither part is negative; otherwise it returns a new value of the
     * same type built from the absolute parts. Callers cannot rely on getting a copy.
     */
    public static n abs(n f1) {
        if (f1.v < 0 || f1.d < 0) {
            return new n(Math.abs(f1.v), Math.abs(f1.d), f1.type);
        }
        return f1;
    }

    public static n min(n[] f) {
        int m = 0;
        for (int i = 1; i<f.length; i++) {
            if (l(f[i], f[m])) {
                m = i;
            }
        }
        return f[m];
    }

    public n units() {
        return new n(1, d);
    }

    public n top() {
        return new n(u.tenpower[u.numberlen(v)], d);
    }

    /**
     * Counts entries strictly greater than p; equal values are not counted.
     */
    public static int over(n[] f, n p) {
        short len = (short)f.length;
        int r = 0;
        for (int i = 0; i < len; i++) {
            if (g(f[i], p)) {
                r++;
            }
        }
        return r;
    }

    /**
     * The int forms pass an operator character to the int overload of perform. u.mult and u.div
     * are the characters perform compares against, while '%', '+' and '-' are literals.
     */
    public static n mult(n f, int i) {
        return perform(f, u.mult, i);
    }

    public static n div(n f, int i) {
        return perform(f, u.div, i);
    }

    public static n mod(n f, int i) {
        return perform(f, '%', i);
    }

    public static n add(n f1, n f2) {
        return perform(f1, '+', f2);
    }

    public static n sub(n f1, n f2) {
        return perform(f1, '-', f2);
    }

    public static n mult(n f1, n f2) {
        return perform(f1, u.mult, f2);
    }

    public static n div(n f1, n f2) {
        return perform(f1, u.div, f2);
    }

    public static n mod(n f1, n f2) {
        return perform(f1, '%', f2);
    }

    /**
     * Comparisons cross-multiply, which gives the right order only while both denominators are
     * positive, as the two-argument constructor ensures. The products are int, so parts whose
     * products exceed int range give a wrapped result.
     */
    public static boolean g(n f1, n f2) {
        return f1.v * f2.d > f2.v * f1.d;
    }

    public static boolean ge(n f1, n f2) {
        return f1.v * f2.d >= f2.v * f1.d;
    }

    public static boolean l(n f1, n f2) {
        return f1.v * f2.d < f2.v * f1.d;
    }

    public static boolean le(n f1, n f2) {
        return f1.v * f2.d <= f2.v * f1.d;
    }

    public static boolean e(n f1, n f2) {
        return f1.v * f2.d == f2.v * f1.d;
    }

    /**
     * Exact arithmetic through the two-argument constructor, so whatever the input types, every
     * result is a FRACTION divided by u.HCF with a positive denominator. Addition uses the product
     * of denominators: 1/2 + 1/3 passes (1*3 + 1*2) over (2*3), that is 5 over 6. An unknown op
     * gives null.
     */
    public static n perform(n f1, char op, n f2) {
        int v1 = f1.v;
        int v2 = f2.v;
        int d1 = f1.d;
        int d2 = f2.d;
        if (op == '+') {
            return new n(v1 * d2 + v2 * d1, d1 * d2);
        }
        if (op == '-') {
            return new n(v1 * d2 - v2 * d1, d1 * d2);
        }
        if (op == u.mult) {
            return new n(v1 * v2, d1 * d2);
        }
        // Division builds the magnitude from absolute values and puts the sign on the numerator,
        // taken from the sign of v1*v2. Dividing by a zero value makes the denominator 0, which
        // the constructor turns into 1, so 1/2 divided by 0/1 yields 1.
        if (op == u.div) {
            if (v1 * v2 >= 0) {
                return new n(Math.abs(v1 * d2), Math.abs(d1 * v2));
            }
            return new n(-Math.abs(v1 * d2), Math.abs(d1 * v2));
        }
        // The remainder is f1 minus f2 times the truncated quotient. For 7/2 % 1 the quotient is
        // 7/2 with val 3, leaving 7/2 - 3 = 1/2; the sign follows f1, as with Java's %.
        if (op == '%') {
            return sub(f1, mult(f2, div(f1, f2).val()));
        }
        return null;
    }

    /**
     * The same operations against a whole number i2; only '%' builds a second value. 1/4 + 2
     * passes (1 + 2*4) over 4, that is 9/4.
     */
    public static n perform(n f1, char op, int i2) {
        int v1 = f1.v;
        int v2 = i2;
        int d1 = f1.d;
        if (op == '+') {
            return new n(v1 + v2 * d1, d1);
        }
        if (op == '-') {
            return new n(v1 - v2 * d1, d1);
        }
        if (op == u.mult) {
            return new n(v1 * v2, d1);
        }
        if (op == u.div) {
            if (v1 * v2 >= 0) {
                return new n(Math.abs(v1), Math.abs(d1 * v2));
            }
            return new n(-Math.abs(v1), Math.abs(d1 * v2));
        }
        if (op == '%') {
            n f2 = new n(i2, 1);
            return sub(f1, mult(f2, div(f1, f2).val()));
        }
        return null;
    }

    /**
     * Writes v, then the type character from sum.spectypes (a type below 0 uses index 0), then
     * misschar when missing. Next comes the unit character, or the ratio-kind character when unit
     * is 0 and ratiotype is set, tagged with 0xFF80, and finally d. The String constructor reads
     * this form back; the cached display parts are not part of it.
     */
    public String toString() {
        String ms = missing ? missmarker: "";
        return unit > 0 ? (String.valueOf(v) + sum.spectypes.charAt(Math.max(0, type)) + ms + (char)(0xFF80 | unit) + String.valueOf(d)) : (ratiotype > 0 ? (String.valueOf(v) + sum.spectypes.charAt(Math.max(0, type)) + ms + (char)(0xFF80 | ratiotype) + String.valueOf(d)) : (String.valueOf(v) + sum.spectypes.charAt(Math.max(0, type)) + ms + String.valueOf(d)));
    }

    /**
     * Builds the parts if needed and joins left then right with no separator, so a mixed number
     * reads as '1' followed directly by '1/2'. samedisplay compares these strings.
     */
    public String display() {
        edit();
        return u.combineString(left,"") + u.combineString(right,"");
    }

    /**
     * Long division into right[0] after u.decimals. It writes at most 39 digits, because the loop
     * stops when i reaches 40. left is always the truncated whole part, and right is not touched
     * when the division is exact.
     */
    public void decimal() {
        left = new String[] {String.valueOf(v / d)};
        int rem = v % d;
        int i = 0, maxi = 40;
        int j = 0, k = 0;
        if (rem != 0) {
            right = new String[] {u.decimals};
            while (rem != 0 && ++i < maxi) {
                int r2 = rem * 10;
                right[0] += String.valueOf(r2 / d);
                rem = r2 % d;
            }
        }
        // A repeat is searched for only when the division used all 39 digits.
        if (i == maxi) {
            // look for a repeating group of digits
            for (int st = 1; st < i / 2; st++) {
                for (j = 1; j < (i - st) / 2; j++) {
                    String s = right[0].substring(st, st + j);
                    for (k = st + j; k <= i - j; k += j) {
                        if (!s.equals(right[0].substring(k, k + j))) {
                            break;
                        }
                    }
                    if (k > i - j) {
                        right[0] = right[0].substring(0, st + j * 2) + "r";
                        return;
                    }
                }
            }
            right[0] = right[0].substring(0, k + j);
        }
    }

    /**
     * Truncated decimal with at most r places and trailing zeros removed. With P = u.tenpower[r],
     * v2 is v*P/d truncated, left is v2/P, and right is the separator and v2 % P padded after the
     * separator to r digits. For remainder digits 5 and r 3, the padding gives the separator then
     * '005'. An exact value returns left alone without touching right.
     */
    public String decimalx(int r) {
        int v2 = v * u.tenpower[r] / d;
        int v1 = u.tenpower[r];
        left = new String[] {String.valueOf(v2/v1)};
        if (v%d != 0) {
            right = new String[] {u.decimal + String.valueOf(v2%v1)};
            while (right[0].length()<r+1) {
                right[0] = u.decimal + "0" + right[0].substring(1);
            }
            // Trailing zeros are removed one at a time. If every digit was zero, right ends as the
            // separator alone, because the loop stops at the first non-'0' character.
            while (right[0].charAt(right[0].length()-1)=='0') {
                right[0] = right[0].substring(0, right[0].length()-1);
            }
            return left[0]+right[0];
        }
        return left[0];
    }

    /**
     * Rounded decimal with exactly r places. One extra digit is computed and 5 added before it is
     * dropped, so an extra digit of 5 or more rounds up. Unlike decimalx, right is always set,
     * kept to r digits and never stripped of zeros.
     */
    public String decimal(int r) {
        int v2 = ((v * u.tenpower[r + 1] / d) + 5) / 10;
        int v1 = u.tenpower[r];
        left = new String[] {String.valueOf(v2 / v1)};
        right = new String[] {u.decimal + String.valueOf(v2 % v1)};
        while (right[0].length() < r + 1) {
            right[0] = u.decimal + "0" + right[0].substring(1);
        }
        return left[0] + right[0];
    }

    /**
     * Formats v seconds as 'h', 'm' and 's' parts on a clock of the given hours, first wrapping v
     * into the range 0 to hours*3600 - 1. It overwrites v while working and leaves the hour number
     * in it, so the seconds value is not kept. For 3723 on a 12-hour clock, 3 seconds give '3s',
     * 62 minutes give '2m', and 1 hour becomes (1 - 1) % 12 + 1 = 1, giving '1h'.
     */
    public void time(int hours) {
        left = new String[0];
        while (v<0) {
            v+=hours*60*60;
        }
        while (v>=hours*60*60) {
            v-=hours*60*60;
        }
        // A value that wraps to exactly 0, such as 43200 on a 12-hour clock, shows '00h' and
        // nothing else. Zero minutes or seconds are skipped, so 7200 gives only '2h'.
        if (v == 0) {
            left = u.addString(left, "00h");
        }
        if (v % 60 != 0) {
            left = u.addString(left, String.valueOf(v % 60) + "s");
        }
        v /= 60;
        if (v % 60 != 0) {
            left = u.addString(left, String.valueOf(v % 60) + "m", 0);
        }
        v /= 60;
        if (v != 0) {
            v = (v-1) % hours + 1;
            left = u.addString(left, String.valueOf(v) + "h", 0);
        }
    }

    public static int totfractions(String rs) {
        int i = 0, ix;
        boolean strict = false, weak = false;
        if (rs.startsWith("***")) {
            strict = true;
            rs = rs.substring(2);
            ix = 2;
        }
        else if (rs.startsWith("**")) {
            weak = true;
            rs = rs.substring(1);
            ix = 1;
        }
        else {
            ix = 0;
        }
        if (rs.startsWith("*/") && rs.length() >= 3) {
            int lo, hi;
            try {
                if ((i = rs.indexOf('<')) > 0) {
                    if (rs.length() < i + 1) {
                        return 0;
                    }
                    lo = Integer.parseInt(rs.substring(2, i)); // lower limit
                    hi = Integer.parseInt(rs.substring(i + 1)); // upper limit
                }
                else {
                    lo = hi = Integer.parseInt(rs.substring(2));
                }
            }
            catch (NumberFormatException e) {
                return 0;
            }
            // Grows the row on demand. Copying keeps the earlier entries, each new entry adds its
            // denominator's count to the entry before, and the longer row replaces the shared
            // array for later calls.
            if (totfrac[ix].length <= hi) {
                int[] copy = new int[hi + 1];
                System.arraycopy(totfrac[ix], 0, copy, 0, totfrac[ix].length);
                for (i = totfrac[ix].length; i <= hi; i++) {
                    copy[i] = copy[i-1];
                    for (int j=1; j<i; j++) {
                        if (strict || weak == u.commonfactor(i, j)) {
                            copy[i]++;
                        }
                    }
                }
                totfrac[ix] = copy;
            }
            return totfrac[ix][hi] - totfrac[ix][lo - 1];
        }
        return 0;
    }

    public static n getfraction(String rs, int which) {
        int i, ix;
        boolean strict = false, weak = false;
        if (rs.startsWith("***")) {
            strict = true;
            rs = rs.substring(2);
            ix = 2;
        }
        else if (rs.startsWith("**")) {
            weak = true;
            rs = rs.substring(1);
            ix = 1;
        }
        else {
            ix = 0;
        }
        if (rs.startsWith("*/") && rs.length() >= 3) {
            int lo, hi;
            try {
                if ((i = rs.indexOf('<')) > 0) {
                    if (rs.length() < i + 1) {
                        return n0;
                    }
                    lo = Integer.parseInt(rs.substring(2, i)); // lower limit
                    hi = Integer.parseInt(rs.substring(i + 1)); // upper limit
                }
                else {
                    lo = hi = Integer.parseInt(rs.substring(2));
                }
            }
            catch (NumberFormatException e) {
                return n0;
            }
            int nt = which + totfrac[ix][lo - 1];
            for (i = lo; i < hi; i++) {
                if (totfrac[ix][i] > nt) {
                    break;
                }
            }
            int k = nt - totfrac[ix][i-1];
            for (int j = 1; j < i; j++) {
                if (strict || weak == u.commonfactor(i, j)) {
                    // Plain specs, and pairs where u.commonfactor(j, i) does not hold, are built
                    // by the two-argument constructor, which divides by u.HCF. Other pairs are
                    // typed VULGAR and kept as given for display.
                    if (--k < 0) {
                        if ((!strict && !weak) || !u.commonfactor(j, i)) {
                            return new n(j, i);
                        }
                        return new n(j, i, VULGAR);
                    }
                }
            }
        }
        return n0;
    }

    /**
     * Gathers every fraction named by each spec after a placeholder at index 0. The placeholder is
     * finally overwritten with the array length, slot 0 included, as a whole number. When clean is
     * set, the whole array, placeholder included, is sorted by value first. Duplicates across
     * specs are kept.
     */
    public static n[] allfractions(String[] spec, boolean clean) {
        n[] f = new n[]{n0};
        for (int i = 0; i < spec.length; i++) {
            int a = totfractions(spec[i]);
            for (int j = 0; j < a; j++) {
                f = u.addn(f, getfraction(spec[i], j));
            }
        }
        if (clean) {
            sort(f);
        }
        f[0] = new n(f.length, 1);
        return f;
    }

    /**
     * All m * from values i/m from 1/m upward, typed VULGAR_IMPROPER so they stay unreduced. For
     * example, m 4 and from 2 give 1/4 through 8/4, eight entries.
     */
    public static n[] allfractionsv(int m, int from) {
        n[] f = new n[0];
        for (int i = 1; i <= m * from; i++) {
            f = u.addn(f, new n(i, m, VULGAR_IMPROPER));
        }
        return f;
    }

    /**
     * Measures column positions so that several lines of mixed text and numbers line up when drawn
     * by the column form of paint. Each line is cut into alternating text and number pieces. Text
     * is centred on its column point, and a number is aligned so its left part ends there. cols[c]
     * keeps the widest extent before the point, and ig carries the piece's width after it into the
     * next column. Slots from 40 up flag columns that hold a whole or improper fraction. If a line
     * grows wider than max, the font shrinks one point and all lines are measured again.
     */
    public static int[] cols(nspec n, String[] ms, int max) {
        int[] cols = new int[80];
        for (int i = 0; i < ms.length; i++) {
            int ig = 0; // width carried into the next column
            int c = 0; // column
            String line = ms[i];
            // Text from a '#' at a later position is dropped; a leading '#' is removed and the
            // rest kept.
            int ix = line.indexOf('#');
            if (ix > 0) {
                line = line.substring(0, ix);
            }
            else if (ix == 0) {
                line = line.substring(1);
            }
            while (true) {
                // u.scanfor with sum.allowinnum locates where the next number starts. If none is
                // left, the tail is text centred on this column.
                ix = u.scanfor(line, sum.allowinnum);
                if (ix < 0) {
                    cols[c] = Math.max(cols[c], ig + n.m.stringWidth(line) / 2);
                    break;
                }
                int a = n.m.stringWidth(line.substring(0, ix));
                if (ix > 0) {
                    int ix2;
                    // A '??' type-in inside a text run gets its own column after any text before
                    // it. A '??b' piece runs to the next '=', less a space before it, and is
                    // measured by width(). Any other type-in is measured by typeinwidth and ends
                    // at its closing '??'.
                    if ((ix2 = line.substring(0, ix).indexOf("??")) >= 0) {
                        if (ix2 > 0) {
                            a = n.m.stringWidth(line.substring(0, ix2));
                            cols[c] = Math.max(cols[c], ig + a / 2);
                            ig = (a + 1) / 2;
                            line = line.substring(ix2);
                            c++;
                        }
                        if (line.charAt(2) == 'b') {
                            int j = line.indexOf('=', 3);
                            if (j < 0) {
                                j = line.length();
                            }
                            else if (line.charAt(j - 1) == ' ') {
                                j -= 1;
                            }
                            a = width(n, line.substring(3, j));
                            line = line.substring(j);
                        }
                        else {
                            a = typeinwidth(n, line);
                            line = line.substring(line.indexOf("??", 2) + 2);
                        }
                        cols[c] = Math.max(cols[c], ig + a / 2);
                        ig = (a + 1) / 2;
                        c++;
                        continue;
                    }
                    a = n.m.stringWidth(line.substring(0, ix));
                    cols[c] = Math.max(cols[c], ig + a / 2);
                    ig = (a + 1) / 2;
                    line = line.substring(ix);
                    c++;
                }
                // u.scanfornot finds where the number ends. The unitswidth part sits before the
                // column point, and the rest of the number's width carries into the next column.
                if ((ix = u.scanfornot(line, sum.allowinnum)) >= 0) {
                    String f = line.substring(0, ix);
                    n fr = new n(f);
                    cols[c] = Math.max(cols[c], ig + fr.unitswidth(n));
                    // A value typed at most VULGAR with v >= d shows a whole part, so its column
                    // is flagged for allowformixed.
                    if (fr.type <= VULGAR && fr.v >= fr.d) {
                        cols[c + 40] = 1;
                    }
                    ig = fr.width(n) - fr.unitswidth(n);
                    c++;
                    line = line.substring(ix);
                    continue;
                }
                n fr = new n(line);
                cols[c] = Math.max(cols[c], ig + fr.unitswidth(n));
                if (fr.type <= VULGAR && fr.v >= fr.d) {
                    cols[c + 40] = 1;
                }
                ig = fr.width(n) - fr.unitswidth(n);
                c++;
                break;
            }
            // The last column takes the leftover carry. ig then becomes the line's full width: the
            // carry plus all earlier column widths.
            cols[c] = Math.max(cols[c], ig);
            for (int k = 0; k < c; k++) {
                ig += cols[k];
            }
            // Shrinking rebuilds f, m, ff, fm and halfgap from the main frame's metrics; fff is
            // not rebuilt here.
            if (ig > max) {
                int r;
                n.f = n.f.deriveFont((float)(r = n.f.getSize() - 1));
                n.m = sharkStartFrame.mainFrame.getFontMetrics(n.f);
                n.ff = n.f.deriveFont(r * 2f / 3);
                n.fm = sharkStartFrame.mainFrame.getFontMetrics(n.ff);
                n.halfgap = n.m.charWidth(' ') / 2;
                cols = new int[80];
                i = -1; // start again with the smaller font
            }
        }
        // Prefix sums turn widths into offsets from the left margin; paint adds lmarg to each to
        // find the column point.
        for (int i = 0, tot = 0; i < 80; i++) {
            tot += cols[i];
            cols[i] = tot;
        }
        return cols;
    }

    /**
     * Draws one line of text, numbers and type-ins against the column points from cols(). Pieces
     * must come in the same order cols() measured them, because the column index i advances once
     * per piece. Text is centred on cols[i], numbers are drawn so their left part ends at cols[i],
     * and type-ins are centred there.
     */
    public static void paint(Graphics g, nspec n, int[] cols, String s, int lmarg, int ypos, int w, int h) {
        int i = 0;
        int ix, ix2;
        boolean missedup = false;
        int barx0 = 0;
        g.setFont(n.f);
        starttypein = -1;
        if ((ix = s.indexOf("??v")) >= 0) {
            for (i = ix - 1; i >= 0; i--) { // find the number before it
                if ("0123456789".indexOf(s.charAt(i)) >= 0) {
                    int ix1 = i + 1;
                    while (--i >= 0 && "0123456789".indexOf(s.charAt(i)) >= 0) {
                        ;
                    }
                    String vs = s.substring(i + 1, ix1);
                    break;
                }
                else if (s.charAt(i) != ' ') {
                    break;
                }
            }
        }
        i = 0;
        if (u.scanfornot(s, sum.allowinnum) >= 0) { // mixed text and numbers
            while (true) {
                // When no number is left, the rest is text centred on the current column, and the
                // line ends.
                if ((ix = u.scanfor(s, sum.allowinnum)) < 0) {
                    g.drawString(s, lmarg + cols[i] - n.m.stringWidth(s) / 2, ypos + h / 2 + n.m.getAscent() / 2);
                    return;
                }
                if (ix > 0) {
                    if ((ix2 = s.substring(0, ix).indexOf("??")) >= 0) {
                        if (ix2 > 0) {
                            String fs = s.substring(0, ix2);
                            g.drawString(fs, lmarg + cols[i++] - n.m.stringWidth(fs) / 2, ypos + h / 2 + n.m.getAscent() / 2);
                            s = s.substring(ix2);
                        }
                        // A '??v' script names a value up to the next space. The script ends two
                        // characters after the second '??' that follows. An '=' at or just after
                        // that end switches paintvulgar2 into its complex layout, and when that
                        // '=' is the last character the whole tail is consumed.
                        if (s.charAt(2) == 'v') {
                            int j = s.indexOf(' ', 3);
                            n vf = new n(s.substring(3, j));
                            int j2 = s.indexOf("??", s.indexOf("??", j + 1) + 3) + 2;
                            boolean scale = j2 < s.length() && s.charAt(j2) == '=' || j2 < s.length() - 1 && s.charAt(j2 + 1) == '=';
                            vf.paintvulgar2(g, n, lmarg + cols[i++] - typeinwidth(n, s) / 2, ypos, h, s.substring(j + 1, j2), scale, false);
                            if (scale && s.length() == j2 + 1) {
                                s = "";
                            }
                            else {
                                s = s.substring(j2);
                            }
                            continue;
                        }
                        else if (s.charAt(2) == 'b') {
                            // '??b' hands the text up to the next '=' to paintbase; a space before
                            // that '=' stays with the rest of the line.
                            int j = s.indexOf('=', 3);
                            if (j < 0) {
                                j = s.length();
                            }
                            else if (s.charAt(j - 1) == ' ') {
                                j -= 1;
                            }
                            paintbase(g, n, lmarg + cols[i++] - width(n, s.substring(3, j)) / 2, ypos, h, s.substring(3, j));
                            s = s.substring(j);
                            continue;
                        }
                        // Any other type-in is drawn by drawtypein without a box, and the line
                        // continues just past its closing '??'.
                        drawtypein(g, n, s, lmarg + cols[i++] - typeinwidth(n, s) / 2, ypos, h, false);
                        s = s.substring(s.indexOf("??", 2) + 2);
                        continue;
                    }
                    String fs = s.substring(0, ix);
                    int x = lmarg + cols[i++] - n.m.stringWidth(fs) / 2;
                    g.drawString(fs, x, ypos + h / 2 + n.m.getAscent() / 2);
                    if (missedup && barx0 == 0 && fs.indexOf('=') >= 0) {
                        barx0 = x + n.m.stringWidth(fs);
                    }
                    s = s.substring(ix);
                }
                // A number that runs to the end finishes the line. allowformixed copies the
                // column's flag, so a lone fraction is shifted like the mixed numbers in the same
                // column.
                if ((ix2 = u.scanfornot(s, sum.allowinnum)) < 0) {
                    n f = new n(s);
                    f.allowformixed = cols[i + 40] == 1;
                    if (missedup) {
                        f.missing = false;
                    }
                    int x = lmarg + cols[i] - f.unitswidth(n);
                    int fw = width(n, s);
                    f.paint(g, n, x, ypos, fw, h);
                    if (missedup) {
                        g.drawRect(barx0 - 2, ypos + 1, x + fw - barx0 + 4 + n.halfgap, h - 2);
                    }
                    return;
                }
                // A number followed by more text is drawn, and the loop continues on the
                // remainder.
                String fs = s.substring(0, ix2);
                n f = new n(fs);
                f.allowformixed = i + 40 < cols.length && cols[i + 40] == 1;
                if (missedup) {
                    f.missing = false;
                }
                f.paint(g, n, lmarg + cols[i++] - f.unitswidth(n), ypos, f.width(n), h);
                s = s.substring(ix2);
            }
        }
        if (s.length() > 0) { // simple case, just a fraction ...
            n f = new n(s);
            f.allowformixed = cols[i + 40] == 1;
            f.paint(g, n, lmarg + cols[i] - f.unitswidth(n), ypos, f.width(n), h);
        }
    }

    /**
     * Draws a single line centred in width w without shared columns. x starts at the inset that
     * centres width(n, s), and each drawn piece advances it by its own width. Text before a number
     * is found by plain digits here, while a number's end is found with sum.allowinnum.
     */
    public static void paint(Graphics g, nspec n, String s, int lmarg, int y, int w, int h) {
        int i, ix, ix2;
        boolean missedup = false;
        int barx0 = 0;
        int x = Math.max(0, (w - width(n, s)) / 2);
        starttypein = -1;
        g.setFont(n.f);
        if ((ix = s.indexOf("??v")) >= 0) {
            for (i = ix - 1; i >= 0; i--) { // find the number before it
                if ("0123456789".indexOf(s.charAt(i)) >= 0) {
                    int ix1 = i + 1;
                    while (--i >= 0 && "0123456789".indexOf(s.charAt(i)) >= 0) {
                        ;
                    }
                    String vs = s.substring(i + 1, ix1);
                    break;
                }
                else if (s.charAt(i) != ' ') {
                    break;
                }
            }
        }
        if (u.scanfornot(s, sum.allowinnum) >= 0) { // mixed text and numbers
            while (true) {
                if ((ix = u.scanfor(s, "0123456789")) < 0) {
                    g.drawString(s, lmarg + x, y + h / 2 + n.m.getAscent() / 2);
                    return;
                }
                if (ix > 0) {
                    if ((ix2 = s.substring(0, ix).indexOf("??")) >= 0) {
                        if (ix2 > 0) {
                            g.drawString(s.substring(0, ix2), lmarg + x, y + h / 2 + n.m.getAscent() / 2);
                            x += n.m.stringWidth(s.substring(0, ix2));
                            s = s.substring(ix2);
                        }
                        if (s.charAt(2) == 'v') {
                            int j = s.indexOf(' ', 3);
                            n vf = new n(s.substring(3, j));
                            int j2 = s.indexOf("??", s.indexOf("??", j + 1) + 3) + 2;
                            boolean scalar = j2 < s.length() && s.charAt(j2) == '=' || j2 < s.length() - 1 && s.charAt(j2 + 1) == '=';
                            x += vf.paintvulgar2(g, n, lmarg + x, y, h, s.substring(j + 1, j2), scalar, false);
                            if (scalar && s.length() == j2 + 1) {
                                s = "";
                            }
                            else {
                                s = s.substring(j2);
                            }
                            continue;
                        }
                        else if (s.charAt(2) == 'b') {
                            int j = s.indexOf('=', 3);
                            if (j < 0) {
                                j = s.length();
                            }
                            else if (s.charAt(j - 1) == ' ') {
                                j -= 1;
                            }
                            x += paintbase(g, n, lmarg + x, y, h, s.substring(3, j));
                            s = s.substring(j);
                            continue;
                        }
                        // A type-in that ends the string gets the red box when typeinwantbox is
                        // set; type-ins inside the line are drawn plain.
                        int j = s.indexOf("??", 2) + 2;
                        boolean wantbox = j == s.length();
                        x += drawtypein(g, n, s, lmarg + x, y, h, wantbox ? typeinwantbox : false);
                        s = s.substring(j);
                        continue;
                    }
                    String fs = s.substring(0, ix);
                    g.drawString(fs, lmarg + x, y + h / 2 + n.m.getAscent() / 2);
                    x += n.m.stringWidth(fs);
                    if (missedup && barx0 == 0 && fs.indexOf('=') >= 0) {
                        barx0 = lmarg + x;
                    }
                    s = s.substring(ix);
                }
                if ((ix2 = u.scanfornot(s, sum.allowinnum)) < 0) {
                    n f = new n(s);
                    if (missedup) {
                        f.missing = false;
                    }
                    f.paint(g, n, lmarg + x, y, f.width(n), h);
                    if (missedup) {
                        g.drawRect(barx0, y + 1, lmarg + x + width(n, s) - barx0 + n.halfgap, h - 2);
                    }
                    return;
                }
                String fs = s.substring(0, ix2);
                n f = new n(fs);
                if (missedup) {
                    f.missing = false;
                }
                f.paint(g, n, lmarg + x, y, f.width(n), h);
                x += width(n, fs);
                s = s.substring(ix2);
            }
        }
        // simple case, just a fraction ...
        n f = new n(s);
        // edit() runs before paint so the parts exist; the instance paint then centres the value
        // in the full width w.
        f.edit();
        f.paint(g, n, lmarg, y, w, h);
    }

    /**
     * Draws this value's display parts inside lmarg to lmarg + w, centred vertically in h. A
     * RATIO2 too wide for w splits onto two baselines: left parts start from the left inset, and
     * right parts are packed from the right edge one ascent lower. This test reads left[0] and
     * right[0] before anything here calls edit(), so a RATIO2 must already be edited.
     */
    public void paint(Graphics g, nspec n, int lmarg, int y, int w, int h) {
        int hc = h / 2 + n.m.getAscent() / 2;

        if (type == RATIO2 && n.m.stringWidth(left[0] + right[0]) > w) {
            int x = lmarg + n.halfgap * 2;
            for (int ix = 0; ix < left.length; ix++) {
                g.drawString(left[ix], x, y + h / 2);
                x += n.m.stringWidth(left[ix]);
            }
            x = lmarg + w - n.halfgap * 2;
            for (int ix = right.length - 1; ix >= 0; ix--) {
                x = Math.max(lmarg, x - n.m.stringWidth(right[ix]));
                g.drawString(right[ix], x, y + h / 2 + n.m.getAscent());
            }
        }
        else {
            // Otherwise the parts are centred. width(n) calls edit(), so the parts exist from here
            // on.
            int lx = lmarg + Math.max(0, (w - width(n)) / 2);
            g.setFont(n.f);
            // A missing value gets an outline box; without a left part the box is two halfgaps
            // wider.
            if (missing) {
                if (left != null && left.length > 0) {
                    g.drawRect(lx - 2, y + h / 2 - height(n) / 2 + 1, width(n) + 4, height(n) - 2);
                }
                else {
                    g.drawRect(lx - 2, y + h / 2 - height(n) / 2 + 1, width(n) + 4 + 2 * n.halfgap, height(n) - 2);
                }
            }
            else if (unit > 0
                    && fractionspec.adding()
                    && left != null && left.length > 0 && left[0].indexOf('+') > 0
                    && underlineunits) {
                // The underline marks units that edit() merged into one string joined with '+'
                // while fractionspec.adding() holds.
                g.drawLine(lx - 2, y + h / 2 + height(n) / 2 - 1, lx + width(n) + 2, y + h / 2 + height(n) / 2 - 1);
            }
            if (left != null) {
                // Left parts holding '/' are drawn stacked by paintfraction and the others as
                // plain text, with a halfgap after each, matching width(nspec, String[]).
                for (int i = 0; i < left.length; i++) {
                    if (left[i].indexOf('/') > 0) {
                        lx += paintfraction(g, n, left[i], lx, y, h);
                    }
                    else {
                        g.drawString(left[i], lx, y + hc);
                        lx += n.m.stringWidth(left[i]);
                    }
                    lx += n.halfgap;
                }
            }
            else if (allowformixed) {
                // With no left part, allowformixed shifts a proper fraction right by a halfgap, to
                // where a mixed number's fraction would start.
                lx += n.halfgap;
            }
            if (right != null) {
                for (int i = 0; i < right.length; i++) {
                    // A part that starts with the decimal separator is pulled back by a halfgap so
                    // it joins the whole number. This matches width(nspec), which adds no gap
                    // before such a part.
                    if (right[i].charAt(0) == u.decimal) {
                        lx -= n.halfgap;
                    }
                    if (right[i].indexOf('/') > 0) {
                        lx += paintfraction(g, n, right[i], lx, y, h);
                    }
                    else if (right[i].endsWith(dec0)) {
                        // A part ending in dec0 draws any text before the suffix at full size and
                        // the suffix itself in the smaller ff font.
                        String extra = right[i].length() > dec0.length() ?
                                right[i].substring(0, right[i].length() - dec0.length())
                                : null;
                        if (extra != null) {
                            g.drawString(extra, lx, y + hc);
                            lx += n.m.stringWidth(extra);
                        }
                        g.setFont(n.ff);
                        g.drawString(dec0, lx, y + hc);
                        lx += n.m.stringWidth(dec0);
                        g.setFont(n.f);
                    }
                    else {
                        g.drawString(right[i], lx, y + hc);
                        lx += n.m.stringWidth(right[i]) + n.halfgap;
                    }
                }
            }
        }
    }

    /**
     * Draws a type-in script '??a?b?c?...', where a is a whole part and b over c a fraction, each
     * '0' when not yet typed. If all three are empty, a single '?' is drawn. 'A' as the whole part
     * stands for a typed zero, and a fraction with only one side typed shows '?' for the other.
     * For '??3?1?4??' the parts are 3, 1 and 4, drawn as 3 followed by a stacked 1/4. Returns the
     * width drawn.
     */
    static int drawtypein(Graphics g, nspec n, String s, int x, int y, int h, boolean wantbox) {
        int r = 0;
        int ix1 = s.indexOf('?', 2);
        String v1 = s.substring(2, ix1);
        ix1++;
        int ix2 = s.indexOf('?', ix1);
        String v2 = s.substring(ix1, ix2);
        ix1 = ix2 + 1;
        ix2 = s.indexOf('?', ix1);
        String v3 = s.substring(ix1, ix2);
        // The first type-in drawn since paint reset starttypein to -1 records its left edge.
        if (starttypein < 0) {
            starttypein = x;
        }
        Color c = g.getColor();
        // The box is red with a black border, and the text on it is drawn in white; the caller's
        // colour is restored at the end.
        if (wantbox) {
            g.setColor(Color.red);
            g.fillRect(x, y, typeinwidth(n, s), h);
            g.setColor(Color.black);
            g.drawRect(x, y, typeinwidth(n, s), h);
            g.setColor(Color.white);
        }
        if (v1.equals("0") && v2.equals("0") && v3.equals("0")) {
            g.drawString("?", x, y + h / 2 + n.m.getAscent() / 2);
            r = n.m.charWidth('?');
        }
        if (!v1.equals("0")) {
            if (v1.equals("A")) {
                v1 = "0";
            }
            g.drawString(v1, x, y + h / 2 + n.m.getAscent() / 2);
            r += n.m.stringWidth(v1);
        }
        if (!v2.equals("0") || !v3.equals("0")) {
            if (v2.equals("0")) {
                v2 = "?";
            }
            if (v3.equals("0")) {
                v3 = "?";
            }
            r += paintfraction(g, n, v2 + '/' + v3, x + r, y, h);
        }
        g.setColor(c);
        return r;
    }

    /**
     * Width-only twin of drawtypein. The fraction width uses the same minimum of one '4' digit as
     * paintfraction, so the two agree only while both are changed together.
     */
    static int typeinwidth(nspec n, String s) {
        int r = 0;
        int ix1 = s.indexOf('?', 2);
        String v1 = s.substring(2, ix1);
        ix1++;
        int ix2 = s.indexOf('?', ix1);
        String v2 = s.substring(ix1, ix2);
        ix1 = ix2 + 1;
        ix2 = s.indexOf('?', ix1);
        String v3 = s.substring(ix1, ix2);
        if (v1.equals("0") && v2.equals("0") && v3.equals("0")) {
            r = n.m.charWidth('?');
        }
        if (!v1.equals("0")) {
            r += n.m.stringWidth(v1);
        }
        if (!v2.equals("0") || !v3.equals("0")) {
            if (v2.equals("0")) {
                v2 = "?";
            }
            if (v3.equals("0")) {
                v3 = "?";
            }
            r += Math.max(Math.max(n.m.charWidth('4'), n.fm.stringWidth(v2)), n.fm.stringWidth(v3));
        }
        return r;
    }

    /**
     * Draws fs as a stacked fraction at x. The bar sits at mid height, 2 pixels thick for fonts of
     * 16 points or more and 1 otherwise. The numerator and denominator, in ff, are centred above
     * and below it. The bar is as wide as the wider part but never narrower than one '4' digit,
     * and that width is returned. The font is set back to n.f afterwards.
     */
    public static int paintfraction(Graphics g, nspec n, String fs, int x, int ypos, int h) {
        int i = fs.indexOf('/');
        String s1 = fs.substring(0, i);
        String s2 = fs.substring(i + 1);
        int w1 = n.fm.stringWidth(s1);
        int w2 = n.fm.stringWidth(s2);
        int wb = Math.max(w1, w2);
        int hf = Math.max(n.m.charWidth('4'), wb); // at least one digit wide
        g.fillRect(x, ypos + h / 2, hf, (n.f.getSize() >= 16 ? 2 : 1));
        g.setFont(n.ff);
        g.drawString(s1, x + hf / 2 - w1 / 2, ypos + h / 2 - 2);
        g.drawString(s2, x + hf / 2 - w2 / 2, ypos + h / 2 + 1 + n.fm.getAscent());
        g.setFont(n.f);
        return hf;
    }

    /**
     * Denominator after dividing by u.HCF(v, d), useful for values stored unreduced.
     */
    public int basicd() {
        return d / u.HCF(v, d);
    }

    /**
     * Fills left and right once from v, d, type and unit; later calls return immediately, so
     * changing the value afterwards does not change the display. Unit values take the multi-unit
     * path, and everything else takes the switch on type.
     */
    void edit() {
        if (left != null || right != null) {
            return;
        }
        // uc holds the multiplier of the most recent unit entry that had one. v0 is scaled by each
        // multiplier in turn, so its remainder is counted in the smaller unit.
        int uc = 0;
        int v0 = v, d0 = d;
        if (unit > 0
                && (type <= IMPROPER || type >= DECIMAL && type <= DECIMAL0)) { // value with units
            // The unit text is a comma-separated list tried in order. Each entry but the last
            // takes as many whole units as v0 / d0 allows and passes the remainder on.
            String s = fractionspec.units[unit];
            String[] im = u.splitString(s, ',');
            if (im[0].startsWith("\u00a3\u00a3")) { // first unit only: convert to currency sign
                im[0] = fractionspec.currency[2] + im[0].substring(2);
            }
            for (int i = 0; i < im.length; i++) {
                int ix;
                if ((ix = u.scanfornot(im[i], "0123456789")) > 0) { // a multiplier
                    v0 *= uc = Integer.parseInt(im[i].substring(0, ix));
                    im[i] = im[i].substring(ix);
                    // 'pp' after a multiplier is replaced by a currency string from fractionspec.
                    if (im[i].equals("pp")) {
                        im[i] = fractionspec.currency[3];
                    }
                }
                String ls;
                if (i == im.length - 1) { // last unit takes the remainder
                    // The remainder in the last unit is formatted by a temporary value of the same
                    // type, so fractions, decimals and rounding suffixes follow the normal rules.
                    n fp = new n(v0, d0, type);
                    fp.edit();

                    // When whole units were already written, a '+' joins them, and spaces then pad
                    // the remainder. With multiplier 100, d0 1 and a remainder of 5, v0 becomes
                    // 50, which is below 100 and adds one space; 500 then ends the loop, so a
                    // one-digit remainder gets one space.
                    if (left != null && left.length > 0 && unit >= 0) {
                        left = u.addString(left, "+");
                        if (uc > 0) {
                            v0 *= 10;
                            while (v0 < d0 * uc) {
                                left[left.length - 1] += " "; // try to make digits line up
                                v0 *= 10;
                            }
                        }
                    }
                    left = u.addString(left, fp.left);
                    left = u.addString(left, fp.right);
                    if (im[i].endsWith("1")) { // a trailing 1 marks a unit written before the number
                        left = u.addString(left, im[i].substring(0, im[i].length() - 1), 0);
                    }
                    else {
                        right = u.addString(right, im[i]);
                    }
                    // In adding mode every part is merged into one left string and right is
                    // cleared; this is the '+'-joined form that paint can underline.
                    if (unit >= 0 && fractionspec.adding()) {
                        left = new String[] {u.combineString(u.addString(left, right), "")};
                        right = null;
                    }
                }
                else {
                    // An entry with no whole unit available is skipped. An exact division stops
                    // the loop, so no zero remainder is shown.
                    if (v0 >= d0) {
                        ls = String.valueOf(v0 / d0);
                        left = u.addString(left, ls);
                        if (im[i].endsWith("1")) { // a trailing 1 marks a unit written before the number
                            left = u.addString(left, im[i].substring(0, im[i].length() - 1), 0);
                        }
                        else {
                            left = u.addString(left, im[i]);
                        }
                        if ((v0 = v0 % d0) == 0) {
                            break;
                        }
                    }
                }
            }
        }
        else {
            int i, ix;

            switch (type) {
            case FRACTION:
            case IMPROPER:
            case VULGAR:
            case VULGAR_IMPROPER:

                // For v 6 and d 4, VULGAR keeps 6/4 and shows left '1' and right '2/4', while
                // VULGAR_IMPROPER shows '6/4'. VULGAR 4/4 stays '4/4' because a whole number needs
                // vt > dt, while 8/4 shows '2'. IMPROPER never splits off a whole part.
                int vt = v, dt = d;
                if (type != VULGAR && type != VULGAR_IMPROPER) { // vulgar fractions stay unsimplified
                    int hcf = u.HCF(vt, dt);
                    vt /= hcf;
                    dt /= hcf;
                }
                if (vt % dt == 0 && (type != VULGAR && type != VULGAR_IMPROPER || vt > dt)) {
                    left = new String[] {String.valueOf(vt / dt)};
                }
                else if (vt >= dt && type != IMPROPER
                        && (type != VULGAR && type != VULGAR_IMPROPER || vt > dt && type != VULGAR_IMPROPER)) {
                    left = new String[] {String.valueOf(vt / dt)};
                    right = new String[] {String.valueOf(vt % dt) + '/' + String.valueOf(dt)};
                }
                else {
                    right = new String[] {String.valueOf(vt) + '/' + String.valueOf(dt)};
                }
                break;

            // An exact percentage becomes one string. Otherwise v*100 over d is formatted as a
            // plain fraction, so a third gives a whole part and a fraction part, and '%' is
            // appended as its own part.
            case PERCENT:
                if (v * 100 % d == 0) {
                    left = new String[] {String.valueOf(v * 100 / d) + '%'};
                }
                else {
                    n x = new n(v * 100, d);
                    x.edit();
                    left = u.addString(x.left, x.right);
                    left = u.addString(left, "%");
                }
                break;

            // Truncated to four places. dec2 is appended when the value has more digits than that,
            // tested with the literal 10000.
            case DECIMAL:
                decimalx(4);

                if (v * 10000 % d != 0 && right != null && right.length > 0) {
                    right[0] += dec2;
                }

                break;

            // DECIMAL1 and DECIMAL2 round to one and two places; both append dec1 when the
            // rounding changed the value.
            case DECIMAL1:
                decimal(1);

                if (v * 10 % d != 0) {
                    right[0] += dec1;
                }
                break;
            case DECIMAL2:
                decimal(2);

                if (v * 100 % d != 0) {
                    right[0] += dec1;
                }

                break;
            // Rounded half up to a whole number: 7/2 gives (7 + 1) / 2 = 4, with dec0 as the right
            // part because 7 % 2 is not 0.
            case DECIMAL0:
                int iv = (v + d / 2) / d;
                left = new String[] {String.valueOf(iv)};
                if (v % d != 0) {
                    right = new String[] {dec0};
                }
                break;
            // RATIO shows the two sides as v and d - v, each divided by u.HCF(v, d).
            case RATIO:
                int vr = v, dr = d;
                int hcf = u.HCF(vr, dr);
                int vs = vr / hcf, ds = dr / hcf;
                left = new String[] {String.valueOf(vs)};
                right = new String[] {':' + String.valueOf(ds - vs)};
                break;
            // RATIO2 keeps the scaled numbers unreduced. With a unit, both sides get the unit text
            // that follows its leading digits. Otherwise the names from rationames follow a space,
            // so v 6 and d 10 show '6 ' with the first name and ':4 ' with the second.
            case RATIO2:

                vr = v;
                dr = d;
                if (unit > 0) {
                    String us = fractionspec.units[unit].substring(u.scanfornot(fractionspec.units[unit], "0123456789"));
                    left = new String[] {String.valueOf(vr) + us};
                    right = new String[] {':' + String.valueOf(dr - vr) + us};
                }
                else {
                    String[] na = u.splitString(rationames[ratiotype - RATIO2TYPE], ':');
                    String nm1, nm2;
                    if (na.length==2) {
                        nm1 = na[0];
                        nm2 = na[1];
                    } else {
                        nm1=nm2=na[0];
                    }
                    left = new String[] {String.valueOf(vr) + ' ' + nm1};
                    right = new String[] {':' + String.valueOf(dr - vr) + ' ' + nm2};
                }
                break;
            // PROPORTION keeps both scaled numbers: v 3 and d 12 show '3', then outof and '12'.
            case PROPORTION:
                vr = v;
                dr = d;
                left = new String[] {String.valueOf(vr)};
                right = new String[] {outof + String.valueOf(dr)};
                break;
            case DECIMAL3:
                decimal(3);
                break;
            // time() rewrites v, so a TIME value no longer holds its seconds after its first edit.
            case TIME:
                time(12);
                break;
            case TIME24:
                time(24);
                break;
            // Any other type is formatted by the template string sum.disptypechoices[type]; a
            // negative type uses '0'.
            default:


                String s;
                if (type >= 0) {
                    s = sum.disptypechoices[type];
                }
                else {
                    s = "0";
                }
                ix = s.indexOf(u.decimal);
                // A template starting with a digit gives a number pattern of length sl. An
                // explicit separator sets the decimal places. Otherwise trailing zeros set a
                // rounding step, u.tenpower of their count, and the value is rounded half up to a
                // multiple of that step. Any text after the pattern becomes the right part.
                if ("0123456789".indexOf(s.charAt(0)) >= 0) {

                    int sl = u.scanfornot(s, sum.allowinnum);
                    if (sl < 0) {
                        sl = s.length();
                    }

                    if (ix > 0) { // explicit decimal point
                        decimal(sl - ix - 1);
                    }
                    else { // display rounding:
                        // i ends just after the last non-zero digit, so sl - i counts the trailing
                        // zeros.
                        i = sl - 1;
                        while (i > 0 && s.charAt(i) == '0') {
                            i--;
                        }
                        i++;
                        ix = u.tenpower[sl - i];
                        left = new String[] {String.valueOf(((v + d * ix / 2) / (d * ix)) * ix)};

                    }
                    right = u.addString(right, s.substring(sl));
                    break;
                }
                // For other templates, i counts separator characters. A template starting with the
                // separator scales v/d by u.tenpower[i] and shows the rest as a suffix. A template
                // with no separator shows a whole or mixed number followed by the whole template.
                // One ending in '.' shows the full decimal expansion and keeps the text before the
                // separator as right.
                i = u.count(s, u.decimal);
                if (ix == 0) {
                    left = new String[] {String.valueOf((v * u.tenpower[i]) / d)};
                    right = new String[] {s.substring(i)};
                }
                else if (ix < 0) {
                    if (v % d != 0) {
                        if (v / d == 0) {
                            left = new String[] {String.valueOf(v) + '/' + String.valueOf(d)};
                        }
                        else {
                            left = new String[] {String.valueOf(v / d),
                            String.valueOf(v % d) + '/' + String.valueOf(d)
                            };
                        }
                    }
                    else {
                        left = new String[] {String.valueOf(v / d)};
                    }
                    right = new String[] {s};
                }
                else if (s.endsWith(".")) {
                    if (v % d != 0) {
                        decimal();
                        left = u.addString(left, right);
                        right = null;
                    }
                    else {
                        left = new String[] {String.valueOf(v / d)};
                    }
                    right = new String[] {s.substring(0, ix)};
                }
                else if (!(v == 0 || v >= d)) {
                    // For a nonzero v below d only the fractional digits are shown. Otherwise the
                    // whole part, the template text before the separator and the fractional digits
                    // form three left parts.
                    left = new String[] {String.valueOf((v % d * u.tenpower[i]) / d)};
                    right = new String[] {s.substring(i + ix)};
                }
                else {
                    left = new String[] {String.valueOf(v / d), s.substring(0, ix),
                    String.valueOf((v % d * u.tenpower[i]) / d)
                    };
                    right = new String[] {s.substring(i + ix)};
                }
                break;
            }
        }
    }

    /**
     * True when f is at 16 points, the floor the instance sizefont shrinks to.
     */
    public static boolean alreadymin(nspec n) {
        return n.f != null && n.f.getSize() == 16;
    }

    /**
     * Shrinks n's fonts one point at a time, from the current size down to 16, until this value's
     * width and height fit w and h. Each step rebuilds all three fonts, their metrics and halfgap.
     * A font that already fits is not grown.
     */
    public void sizefont(nspec n, int w, int h) {
        int b = n.f.getSize();
        int mins = 16;
        int s = b;
        while (s > mins && (width(n) > w || height(n) > h)) {
            s--;
            n.f = n.f.deriveFont((float)s);
            n.m = sharkStartFrame.mainFrame.getFontMetrics(n.f);
            n.ff = n.f.deriveFont(s * 2f / 3);
            n.fm = sharkStartFrame.mainFrame.getFontMetrics(n.ff);
            n.fff = n.f.deriveFont(s / 2f);
            n.ffm = sharkStartFrame.mainFrame.getFontMetrics(n.fff);
            n.halfgap = n.m.charWidth(' ') / 2;
        }
    }

    /**
     * Fits the whole list through its toString forms, starting from the fractionspec font at 60
     * points. It then returns a column width: the widest value plus two halfgaps.
     */
    public static int sizefont(n[] fa, nspec n, int w, int h) {
        String[] strm = new String[fa.length];
        for (int i = 0; i < fa.length; i++) {
            strm[i] = fa[i].toString();
        }
        sizefont(strm, n, w, h, fractionspec.getfont().deriveFont(60f));
        int cw = width(n, fa) + 2 * n.halfgap;
        return cw;
    }

    /**
     * Refits only when the widest value overflows w, or the first value is taller than its per-row
     * share of h.
     */
    public static void sizefontadjust(n[] fa, nspec n, int w, int h) {
        if (width(n, fa) > w || fa[0].height(n) > h / fa.length) {
            sizefont(fa, n, w, h);
        }
    }

    /**
     * Same test for strings; the refit starts from the current font and has a floor of 8 points.
     */
    public static void sizefontadjust(String[] strm, nspec n, int w, int h) {

        if (width(n, strm) > w || height(n, strm[0]) > h / strm.length) {
            sizefont(strm, n, w, h, n.f, 8);
        }
    }

    /**
     * The shorter overloads fill in defaults: the fractionspec font at 60 points, a floor of 16
     * points, h shared among the rows, and a starting size from sharkStartFrame.MAXFONTPOINTS_3.
     */
    public static void sizefont(String[] strm, nspec n, int w, int h) {
        sizefont(strm, n, w, h, false, -1);
    }

    public static void sizefont(String[] strm, nspec n, int w, int h, boolean fixedh, int sfs) {
        sizefont(strm, n, w, h, fractionspec.getfont().deriveFont(60f), fixedh, sfs);
    }

    public static void sizefont(String[] strm, nspec n, int w, int h, Font f) {
        sizefont(strm, n, w, h, f, 16);
    }

    public static void sizefont(String[] strm, nspec n, int w, int h, Font f, boolean fixedh, int sfs) {
        sizefont(strm, n, w, h, f, 16, fixedh, sfs);
    }

    public static void sizefont(String[] strm, nspec n, int w, int h, Font f, int mins) {
        sizefont(strm, n, w, h, f, mins, false, -1);
    }

    /**
     * Fits the strings, one per row, into w by h; unless fixedh is set, h is first divided by the
     * row count. The first loop scales the size by the height ratio, never below mins: from 60
     * with a line height of 70 and a row height of 35, 60 * 35 / 70 gives 30. The second loop
     * shrinks each string by the smaller of its width and height ratios, but by at least one point
     * per step, so it always moves toward mins.
     */
    public static void sizefont(String[] strm, nspec n, int w, int h, Font f, int mins, boolean fixedh, int sfs) {
        if (sfs < 0) {
            sfs = sharkStartFrame.MAXFONTPOINTS_3;
        }
        if (!fixedh) {
            h /= strm.length;
        }
        int s = sfs;
        n.f = f.deriveFont((float)s);
        n.m = sharkStartFrame.mainFrame.getFontMetrics(n.f);
        while (s > mins && n.m.getHeight() > h) {
            s = Math.max(mins, s * h / n.m.getHeight());
            n.f = n.f.deriveFont((float)s);
            n.m = sharkStartFrame.mainFrame.getFontMetrics(n.f);
            n.halfgap = n.m.charWidth(' ') / 2;
        }
        // ff and fm are built here even when no shrinking happened. halfgap changes only when a
        // loop shrinks the font. fff and ffm are built last, from the final size.
        n.ff = n.f.deriveFont(s * 2f / 3);
        n.fm = sharkStartFrame.mainFrame.getFontMetrics(n.ff);
        short i = 0;
        while (s > mins && i < strm.length) {
            int hh = height(n, strm[i]);
            int ww = width(n, strm[i]);
            while (s > mins && (ww > w || hh > h)) {
                s = Math.max(mins, Math.min(s - 1, Math.min((s * w / ww), s * h / hh)));
                n.f = n.f.deriveFont((float)s);
                n.m = sharkStartFrame.mainFrame.getFontMetrics(n.f);
                n.ff = n.f.deriveFont(s * 2f / 3);
                n.fm = sharkStartFrame.mainFrame.getFontMetrics(n.ff);
                n.halfgap = n.m.charWidth(' ') / 2;
                hh = height(n, strm[i]);
                ww = width(n, strm[i]);
            }
            i++;
        }
        n.fff = n.f.deriveFont(s / 2f);
        n.ffm = sharkStartFrame.mainFrame.getFontMetrics(n.fff);
    }

    /**
     * Same as the 60-point fit but allows fonts down to 8 points.
     */
    public static void sizefontsmall(String[] strm, nspec n, int w, int h) {
        sizefont(strm, n, w, h, fractionspec.getfont().deriveFont(60f), 8);
    }

    /**
     * Refits with the small floor only when the widest string, or the first row's height, does not
     * fit.
     */
    public static void sizefontsmalladjust(String[] strm, nspec n, int w, int h) {
        int cw;
        if ((cw = width2(n, strm)) > w || height(n, strm[0]) > h / strm.length) {
            sizefontsmall(strm, n, w, h);
        }
    }

    /**
     * Width of the left part only, the piece that sits before a column point. It is 0 when there
     * is no left part, as for a proper fraction held entirely on the right.
     */
    public int unitswidth(nspec n) {
        edit();
        return left == null ? 0 : width(n, left);
    }

    /**
     * Parts are separated by halfgaps, one fewer than the parts. A part with '/' counts as a
     * stacked fraction as wide as its wider side in fm, but at least one '4' digit in m, as
     * paintfraction draws it.
     */
    public static int width(nspec n, String[] m) {
        int r = (m.length - 1) * n.halfgap;
        for (int i = 0; i < m.length; i++) {
            int ix;
            if ((ix = m[i].indexOf('/')) >= 0) {
                r += Math.max(n.m.charWidth('4'), Math.max(n.fm.stringWidth(m[i].substring(0, ix)), n.fm.stringWidth(m[i].substring(ix + 1))));
            }
            else {
                r += n.m.stringWidth(m[i]);
            }
        }
        return r;
    }

    /**
     * Widest value in the list, and at least one halfgap.
     */
    public static int width(nspec n, n[] f) {
        int r = n.halfgap;
        for (int i = 0; i < f.length; i++) {
            r = Math.max(r, f[i].width(n));
        }
        return r;
    }

    /**
     * Measures a line the way the non-aligned paint draws it. Type-in scripts are measured and cut
     * out first, then text runs are measured by stringWidth and number runs by their own width().
     * A '??b' marker loses only its three marker characters, so its contents count as ordinary
     * text and numbers. The loop runs only while another '??' follows the first.
     */
    public static int width(nspec n, String s) {
        int q = 0, ix, ix2;
        int r = 0;
        if (s.length() == 0) {
            return 0;
        }
        while ((ix = s.indexOf("??")) >= 0 && s.indexOf("??", ix + 2) > 0) {
            if (s.charAt(ix + 2) == 'v') {
                int j;
                j = s.indexOf(' ', ix + 3);
                n vf = new n(s.substring(ix + 3, j));
                ix2 = s.indexOf("??", s.indexOf("??", j + 1) + 3) + 2;
                int ix3;
                String vs = null;
                for (ix3 = ix - 1; ix3 >= 0; ix3--) { // find the number before it
                    if ("0123456789".indexOf(s.charAt(ix3)) >= 0) {
                        int ix1 = ix3 + 1;
                        while (--ix3 >= 0 && "0123456789".indexOf(s.charAt(ix3)) >= 0) {
                        }
                        vs = s.substring(ix3 + 1, ix1);
                        break;
                    }
                    else if (s.charAt(ix3) != ' ') {
                        break;
                    }
                }

                // The same '=' test as paint decides the complex layout, and a final '=' is
                // dropped together with the script.
                boolean scale = ix2 < s.length() && s.charAt(ix2) == '=' || ix2 < s.length() - 1 && s.charAt(ix2 + 1) == '=';
                r += vf.typeinwidthv(n, s.substring(j + 1, ix2), scale);
                if (scale && s.length() == ix2 + 1) {
                    s = s.substring(0, ix);
                }
                else {
                    s = s.substring(0, ix) + s.substring(ix2);
                }
            }
            else if (s.charAt(ix + 2) == 'b') {
                s = s.substring(0, ix) + s.substring(ix + 3);
            }
            else {
                r += typeinwidth(n, s.substring(ix));
                s = s.substring(0, ix) + s.substring(s.indexOf("??", ix + 2) + 2);
            }
        }
        if ((ix = u.scanfornot(s, sum.allowinnum)) >= 0) { // mixed text and numbers
            while (true) {
                if ((q = u.scanfor(s, sum.allowinnum)) >= 0) { // any fraction etc within?
                    r += n.m.stringWidth(s.substring(0, q));
                    if ((q = u.scanfornot(s = s.substring(q), sum.allowinnum)) >= 0) {
                        String fs = s.substring(0, q);
                        n f = new n(fs);
                        r += f.width(n);
                        s = s.substring(q);
                    }
                    else {
                        n f = new n(s);
                        r += f.width(n);
                        break;
                    }
                }
                else {
                    r += n.m.stringWidth(s);
                    break;
                }
            }
        }
        else if (s.length() > 0) { // simple case, just a fraction ...
            n f = new n(s);
            r += f.width(n);
        }
        return r;
    }

    /**
     * Widest single line as measured by width(nspec, String).
     */
    public static int width2(nspec n, String[] m) {
        int r = 0;
        for (int i = 0; i < m.length; i++) {
            r = Math.max(r, width(n, m[i]));
        }
        return r;
    }

    /**
     * Left and right are joined by a halfgap unless right starts with the decimal separator, which
     * paint pulls back by the same halfgap. A value with only one part is just that part's width.
     */
    public int width(nspec n) {
        edit();
        return right == null ? width(n, left) : (left == null ? width(n, right) :
            (right[0].charAt(0) == u.decimal ?
            width(n, left) + width(n, right) :
            n.halfgap + width(n, left) + width(n, right)));
    }

    /**
     * Character count of the display, with a stacked fraction counted as its longer side: '12/5'
     * counts max(2, 4 - 1 - 2), which is 2.
     */
    public int chwidth() {
        edit();
        return right == null ? chwidth(left) : (left == null ? chwidth(right) : chwidth(left) + chwidth(right));
    }

    public static int chwidth(String[] m) {
        int r = 0;
        for (int i = 0; i < m.length; i++) {
            int ix;
            if ((ix = m[i].indexOf('/')) >= 0) {
                r += Math.max(ix, m[i].length() - 1 - ix);
            }
            else {
                r += m[i].length();
            }
        }
        return r;
    }

    /**
     * Character-count twin of width(nspec, String) for text and numbers, without the type-in
     * handling.
     */
    public static int chwidth(String s) {
        int q = 0;
        int r = 0;
        if (s.length() == 0) {
            return 0;
        }
        if ((q = u.scanfornot(s, sum.allowinnum)) >= 0) { // mixed text and numbers
            while (true) {
                if ((q = u.scanfor(s, sum.allowinnum)) >= 0) { // any fraction etc within?
                    r += q;
                    if ((q = u.scanfornot(s = s.substring(q), sum.allowinnum)) >= 0) {
                        String fs = s.substring(0, q);
                        n f = new n(fs);
                        r += f.chwidth();
                        s = s.substring(q);
                    }
                    else {
                        n f = new n(s);
                        r += f.chwidth();
                        break;
                    }
                }
                else {
                    r += s.length();
                    break;
                }
            }
        }
        else if (s.length() > 0) { // simple case, just a fraction ...
            n f = new n(s);
            r += f.chwidth();
        }
        return r;
    }

    /**
     * Tallest piece of a line: at least the text line height when text is present, or the value's
     * own height for a lone number.
     */
    public static int height(nspec n, String s) {
        int q;
        int r = n.m.getHeight();
        if ((q = u.scanfornot(s, sum.allowinnum)) >= 0) { // mixed text and numbers
            while (true) {
                if ((q = u.scanfor(s, sum.allowinnum)) >= 0) { // any fraction etc within?
                    String fs = s.substring(q);
                    if ((q = u.scanfornot(s = s.substring(q), sum.allowinnum)) >= 0) {
                        fs = s.substring(0, q);
                        n f = new n(fs);
                        r = Math.max(r, f.height(n));
                        s = s.substring(q);
                    }
                    else {
                        n f = new n(s);
                        r = Math.max(r, f.height(n));
                        break;
                    }
                }
                else {
                    break;
                }
            }
        }
        else { // simple case, just a fraction ...
            n f = new n(s);
            r = f.height(n);
        }
        return r;
    }

    /**
     * Any stacked fraction part makes the value two and a half small-font ascents tall; otherwise
     * it is one line of the main font.
     */
    public int height(nspec n) {
        edit();
        if (left != null) {
            for (int i = 0; i < left.length; i++) {
                if (left[i].indexOf('/') >= 0) {
                    return n.fm.getAscent() * 5 / 2;
                }
            }
        }
        if (right != null) {
            for (int i = 0; i < right.length; i++) {
                if (right[i].indexOf('/') >= 0) {
                    return n.fm.getAscent() * 5 / 2;
                }
            }
        }
        return n.m.getHeight();
    }

    /**
     * Builds speakable text from the display parts joined by spaces, then removes spaces that
     * speech should not pause on. For left '3' and a right part of separator and '5', the join
     * puts a space before the separator, and that space is removed.
     */
    public String inwords() {
        int i = 0;
        edit();
        String s = u.combineString(u.addString(left, right), " ");
        while ((i = s.indexOf(u.decimal, i)) > 0) {
            if (s.charAt(i - 1) == ' ') {
                s = s.substring(0, i - 1) + s.substring(i);
            }
            else {
                i++;
            }
        }
        // With units, a space between a digit and a letter is removed, and a '+' between units
        // becomes u.and with spaces around it.
        if (unit > 0) {
            int ix = 0;
            while ((ix = s.indexOf(' ', ix + 1)) > 0) {
                if ("0123456789".indexOf(s.charAt(ix - 1)) > 0
                        && "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(s.charAt(ix + 1)) >= 0) {
                    s = s.substring(0, ix) + s.substring(ix + 1);
                }
            }
            if ((i = s.indexOf("+")) > 0) {
                s = s.substring(0, i) + ' ' + u.and + ' ' + s.substring(i + 1);
            }
        }
        // A non-digit first character followed by a space is joined to what follows. The last
        // space is removed when both the final character and the one after that space are not
        // digits. Both checks read fixed positions, so s needs at least two characters.
        if ("0123456789".indexOf(s.charAt(0)) < 0 && s.charAt(1) == ' ') {
            s = s.substring(0, 1) + s.substring(2);
        }
        if ("0123456789".indexOf(s.charAt(s.length() - 1)) < 0
            && ((i = s.lastIndexOf(' ')) >= 0
                && "0123456789".indexOf(s.charAt(i + 1)) < 0)) {
            s = s.substring(0, i) + s.substring(i + 1);
        }
        return s;
    }

    /**
     * Speaks inwords() through spokenWord.
     */
    public void say() {
        spokenWord.findandsay(inwords());
    }

    /**
     * Sign of v * o.d - o.v * d, which orders correctly for positive denominators. The int
     * products can wrap for large parts, and o must be an n or a ClassCastException follows.
     */
    public int compareTo(Object o) {
        return this.v * (((n)o).d) - (((n)o).v) * this.d;
    }

    /**
     * Value equality by cross-multiplication, so 1/2 equals 2/4; the type is ignored.
     */
    public boolean equals(Object o) {
        return this.v * (((n)o).d) == (((n)o).v) * this.d;
    }

    /**
     * rem and whole split the value with Java's truncating / and %, keeping the type, so 7/2 gives
     * 1/2 and 3/1.
     */
    public n rem() {
        return new n(this.v % this.d, this.d, this.type);
    }

    public n whole() {
        return new n(this.v / this.d, 1, this.type);
    }

    /**
     * Builds the candidate answer list for a set of questions. Every proper fraction k/d for each
     * distinct denominator among their numbers is inserted through u.insertn after n0 at slot 0.
     * numval is the largest whole part, widened through u.tenpower and u.numberlen. Slot 0 is then
     * replaced by (numval + 1) * f.length + 1, where f.length counts slot 0 too.
     */
    public static n[] vallist(onesum[] question) {
        int numval = 0;
        int[] ds = new int[0];
        for (int i2 = 0; i2 < question.length; i2++) {
            for (int i = 0; i < question[i2].n_numbers.length; i++) {
                numval = Math.max(numval, question[i2].n_numbers[i].v
                        / question[i2].n_numbers[i].d);
                int d = question[i2].n_numbers[i].d;
                if (!u.inlist(ds, d)) {
                    ds = u.addint(ds, d);
                }
            }
        }
        n[] f = new n[1];
        f[0] = n0;
        for (int i = 0; i < ds.length; i++) {
            for (int k = 1; k < ds[i]; k++) {
                f = u.insertn(f, new n(k, ds[i]));
            }
        }
        if (numval > 0) {
            numval = u.tenpower[u.numberlen(numval)] - 1;
        }
        f[0] = new n((numval + 1) * f.length + 1, 1);
        return f;
    }

    /**
     * Like vallist, but the only fractions are k/m for k from 0 to m - 1, and the count in slot 0
     * has no extra 1.
     */
    public static n[] vallist(onesum[] question, int m) {
        int numval = 0;
        for (int i2 = 0; i2 < question.length; i2++) {
            for (int i = 0; i < question[i2].numbers.length; i++) {
                numval = Math.max(numval, question[i2].n_numbers[i].v
                        / question[i2].n_numbers[i].d);
            }
        }
        n[] f = new n[1];
        f[0] = n0;
        for (int k = 0; k < m; k++) {
            f = u.insertn(f, new n(k, m));
        }
        if (numval > 0) {
            numval = u.tenpower[u.numberlen(numval)] - 1;
        }
        f[0] = new n((numval + 1) * f.length, 1);
        return f;
    }

    /**
     * Unit fractions 1/d for every distinct denominator among the numbers and every question's
     * common denominator from commondenom. Slot 0 ends up as ds.length + 1.
     */
    public static n[] denomlist(onesum[] question) {
        int numval = 0;
        int[] ds = new int[0];
        for (int i2 = 0; i2 < question.length; i2++) {
            for (int i = 0; i < question[i2].n_numbers.length; i++) {
                numval = Math.max(numval, question[i2].n_numbers[i].v
                        / question[i2].n_numbers[i].d);
                int d = question[i2].n_numbers[i].d;
                if (!u.inlist(ds, d)) {
                    ds = u.addint(ds, d);
                }
            }
            int d = commondenom(question[i2].n_numbers);
            if (!u.inlist(ds, d)) {
                ds = u.addint(ds, d);
            }
        }
        n[] f = new n[1];
        f[0] = n0;
        for (int i = 0; i < ds.length; i++) {
            f = u.insertn(f, new n(1, ds[i]));
        }
        f[0] = new n(ds.length + 1, 1);
        return f;
    }

    /**
     * Reorders answers in place so that equal values are not next to each other where that is
     * possible. When answers[i] equals its predecessor, it swaps with the first later different
     * value. If none exists, it looks before i - 2 for a position whose value and neighbours all
     * differ from it. For 1/2, 1/2, 3/4 the second entry swaps with 3/4, giving 1/2, 3/4, 1/2.
     */
    public static void makechange(n[] answers) {
        int i, j;
        for (i = 1; i < answers.length; i++) {
            if (e(answers[i], answers[i - 1])) {
                for (j = i + 1; j < answers.length; j++) {
                    if (!e(answers[i], answers[j])) {
                        n tmp = answers[i];
                        answers[i] = answers[j];
                        answers[j] = tmp;
                        break;
                    }
                }
                if (j == answers.length) {
                    for (j = 0; j < i - 2; j++) {
                        if (!e(answers[i], answers[j])) {
                            if (j == 0 || !e(answers[i], answers[j - 1])) {
                                if (!e(answers[i], answers[j + 1])) {
                                    n tmp = answers[i];
                                    answers[i] = answers[j];
                                    answers[j] = tmp;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts in place by numerator and then denominator, each as the two-argument constructor
     * normalizes them, not by value. 1/2 sorts before 1/3 because their numerators tie and 2 is
     * below 3.
     */
    public static n[] sortratio(n[] f) {
        Arrays.sort(f, new Comparator() {
            public int compare(Object o1, Object o2) {
                n sf1 = (n)o1;
                n sf2 = (n)o2;
                n f1 = new n(sf1.v, sf1.d);
                n f2 = new n(sf2.v, sf2.d);
                if (f1.v < f2.v) {
                    return -1;
                }
                if (f1.v > f2.v) {
                    return 1;
                }
                if (f1.d < f2.d) {
                    return -1;
                }
                if (f1.d > f2.d) {
                    return 1;
                }
                return 0;
            }
        });
        return f;
    }

    /**
     * Sorts in place by value using l and e. Arrays.sort on objects is stable, so equal values of
     * different form, such as 1/2 and 2/4, keep their relative order.
     */
    public static n[] sort(n[] f) {
        Arrays.sort(f, new Comparator() {
            public int compare(Object o1, Object o2) {
                n f1 = (n)o1;
                n f2 = (n)o2;
                if (n.l(f1, f2)) {
                    return -1;
                }
                if (n.e(f1, f2)) {
                    return 0;
                }
                return 1;
            }
        });
        return f;
    }

    /**
     * Reorders f in place by the index order that u.shuffle returns from u.select. The copy in g
     * keeps each original value readable while f is overwritten.
     */
    public static n[] shuffle(n[] f) {
        int[] s = u.select(f.length, f.length);
        s = u.shuffle(s);
        n[] g = new n[f.length];
        System.arraycopy(f, 0, g, 0, f.length);
        for (int i = 0; i < f.length; i++) {
            f[i] = g[s[i]];
        }
        return f;
    }

    /**
     * True when two values are equal or would look the same. Each is re-typed to the other's type
     * and the display strings are compared both ways. When fractionspec.round() is at least 0, the
     * fractionspec.type2 forms are compared too. display() caches parts in f1 and f2 as a side
     * effect.
     */
    public static boolean samedisplay(n f1, n f2) {
        if (e(f1, f2)) {
            return true;
        }
        // now a full scale comparison of the displayed versions:
        n ft1 = new n(f1.v, f1.d, f2.type);
        String s1 = ft1.display();
        String s2 = f2.display();
        if (s1.equals(s2)) {
            return true;
        }
        ft1 = new n(f2.v, f2.d, f1.type);
        s1 = ft1.display();
        s2 = f1.display();
        if (s1.equals(s2)) {
            return true;
        }
        if (fractionspec.round() >= 0) {
            s1 = fractionspec.type2(f1).display();
            s2 = fractionspec.type2(f2).display();
            if (s1.equals(s2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Largest of all the question numbers, starting from n0, so the result is never below 0, and
     * n0 itself is returned when nothing is larger.
     */
    public static n max(onesum[] aq) {
        n m = n0;
        for (int i = 0; i < aq.length; i++) {
            for (int j = 0; j < aq[i].n_numbers.length; j++) {
                m = max(m, aq[i].n_numbers[j]);
            }
        }
        return m;
    }

    /**
     * Largest number at position o across the questions, also floored at n0.
     */
    public static n max(onesum[] aq, int o) {
        n m = n0;
        for (int i = 0; i < aq.length; i++) {
                m = max(m, aq[i].n_numbers[o]);
        }
        return m;
    }

    /**
     * Digit length by u.numberlen: of the whole part plus the denominator when v > d, otherwise of
     * the denominator alone.
     */
    public static int numberlen(n f) {
        if (f.v > f.d) {
            return u.numberlen(f.v / f.d) + u.numberlen(f.d);
        }
        return u.numberlen(f.d);
    }

    public static int maxdecplaces(n[] fl) {
        int maxd = 0;
        for (int i = 0; i < fl.length; i++) {
            maxd = Math.max(maxd, fl[i].decplaces());
        }
        return maxd;
    }

    /**
     * Counts characters after the separator in the DECIMAL display, which is truncated to four
     * places with trailing zeros removed. Any dec2 suffix added by edit() is counted as well.
     */
    public int decplaces() {
        n f = new n(this.v, this.d, DECIMAL);
        String s = f.display();
        int ix = (s.indexOf(u.decimal));
        return ix < 0 ? 0 : s.length() - ix - 1;
    }

    /**
     * Draws one cancelling step: the fraction, then '=', then the same numerator and denominator
     * each followed by u.divs. A box holds the divisor, and after '=' a box holds the result, both
     * filled with blue. The divisor and result digits appear only when last is set. Slots have
     * fixed widths measured from '99' and '999', and the font is refitted to a template when it is
     * unset or does not fit.
     */
    public void paintvulgarp(Graphics g, nspec n, int xp, int y, int w, int h,
        boolean last, Color blue) {
        int hcf = u.HCF(this.v, this.d);
        int v = this.v;
        int d = this.d;

        Color c = g.getColor();
        String fs = String.valueOf(this.v);
        String fsd = fs + u.divs;
        String vs = String.valueOf(hcf);
        String vs2 = String.valueOf(this.v / hcf);
        String ds = String.valueOf(this.d);
        String dsd = ds + u.divs;
        String dvs = String.valueOf(hcf);
        String dvs2 = String.valueOf(this.d / hcf);

        sharkGame.gtime();
        String[] ss = new String[1];
        ss[0] = "99 = 999999 = 999";
        // The template fit uses 15/16 of h, and only f and m are replaced, so ff and fm keep their
        // earlier size.
        if (n.f == null || n.m.stringWidth(ss[0]) > w || n.m.getAscent() * 2 + 2 > h) {
            n.f = sharkGame.sizeFont(ss, w, h * 15 / 16);
            n.m = sharkStartFrame.mainFrame.getFontMetrics(n.f);
        }
        g.setFont(n.f);
        int xn = n.m.stringWidth("99"), xv = n.m.stringWidth("999"), xe = n.m.stringWidth("999"), xw =
            n.m.stringWidth("999");
        int x = xp;
        int y1 = y + h / 2, hf = n.m.getAscent();
        int xa = n.m.stringWidth(" = ");
        g.drawString(fs, x + xn / 2 - n.m.stringWidth(fs) / 2, y1 - 2);
        g.drawString(ds, x + xn / 2 - n.m.stringWidth(ds) / 2, y1 + hf);
        g.fillRect(x, y1 - 1, xn, 2);
        x += xn;
        g.drawString(" = ", x, y1 + hf / 2);
        x += xa;
        g.drawString(fsd, x + xv - n.m.stringWidth(fsd), y1 - 2);
        g.drawString(dsd, x + xv - n.m.stringWidth(dsd), y1 + hf);
        x += xv;
        g.setColor(blue);
        g.fillRect(x, y1 - hf - 2, xe, hf + 1);
        g.fillRect(x, y1, xe, hf);
        g.setColor(c);
        if (last) {
            g.drawString(vs, x + xe / 2 - n.fm.stringWidth(vs) / 2, y1 - 2);
            g.drawString(dvs, x + xe / 2 - n.fm.stringWidth(dvs) / 2, y1 + hf);
        }
        // This bar spans the numerator slot and the divisor box, so both read as one fraction.
        g.fillRect(x - xn, y1 - 1, xn + xe, 2);
        x += xe;
        g.drawString(" = ", x, y1 + hf / 2);
        x += xa;
        g.setColor(blue);
        g.fillRect(x, y1 - hf - 2, xw, hf + 1);
        g.fillRect(x, y1, xw, hf);
        g.setColor(c);
        if (last) {
            g.drawString(vs2, x + xw / 2 - n.m.stringWidth(vs2) / 2, y1 - 2);
            g.drawString(dvs2, x + xw / 2 - n.m.stringWidth(dvs2) / 2, y1 + hf);
        }
        g.fillRect(x, y1 - 1, xw, 2);
    }

    /**
     * Mirror of paintvulgarp for building up: the reduced fraction with u.mults, the factor box,
     * then the original values. The factor and the original numerator appear only when last is
     * set, while the original denominator is always drawn.
     */
    public void paintvulgarp2(Graphics g, nspec n, int xp, int y, int w, int h,
        boolean last, Color blue) {
        int hcf = u.HCF(this.v, this.d);
        int v = this.v;
        int d = this.d;

        Color c = g.getColor();
        String fs = String.valueOf(this.v / hcf);
        String fsm = fs + u.mults;
        String vs = String.valueOf(hcf);
        String vs2 = String.valueOf(this.v);
        String ds = String.valueOf(this.d / hcf);
        String dsm = ds + u.mults;
        String dvs = String.valueOf(hcf);
        String dvs2 = String.valueOf(this.d);
        sharkGame.gtime();
        String[] ss = new String[1];
        ss[0] = "99 = 999999 = 999";
        if (n.f == null || n.m.stringWidth(ss[0]) > w || n.m.getAscent() * 2 + 2 > h) {
            n.f = sharkGame.sizeFont(ss, w, h * 15 / 16);
            n.m = sharkStartFrame.mainFrame.getFontMetrics(n.f);
        }
        g.setFont(n.f);
        int xn = n.m.stringWidth("99"), xv = n.m.stringWidth("999"), xe = n.m.stringWidth("999"), xw =
            n.m.stringWidth("999");
        int x = xp;
        int y1 = y + h / 2, hf = n.m.getAscent();
        int xa = n.m.stringWidth(" = ");
        g.drawString(fs, x + xn / 2 - n.m.stringWidth(fs) / 2, y1 - 2);
        g.drawString(ds, x + xn / 2 - n.m.stringWidth(ds) / 2, y1 + hf);
        g.fillRect(x, y1 - 1, xn, 2);
        x += xn;
        g.drawString(" = ", x, y1 + hf / 2);
        x += xa;
        g.drawString(fsm, x + xv - n.m.stringWidth(fsm), y1 - 2);
        g.drawString(dsm, x + xv - n.m.stringWidth(dsm), y1 + hf);
        x += xv;
        g.setColor(blue);
        g.fillRect(x, y1 - hf - 2, xe, hf + 1);
        g.fillRect(x, y1, xe, hf);
        g.setColor(c);
        if (last) {
            g.drawString(vs, x + xe / 2 - n.fm.stringWidth(vs) / 2, y1 - 2);
            g.drawString(dvs, x + xe / 2 - n.fm.stringWidth(dvs) / 2, y1 + hf);
        }
        g.fillRect(x - xn, y1 - 1, xn + xe, 2);
        x += xe;
        g.drawString(" = ", x, y1 + hf / 2);
        x += xa;
        g.setColor(blue);
        g.fillRect(x, y1 - hf - 2, xw, hf + 1);
        g.setColor(c);
        if (last) {
            g.drawString(vs2, x + xw / 2 - n.m.stringWidth(vs2) / 2, y1 - 2);
        }
        g.drawString(dvs2, x + xw / 2 - n.m.stringWidth(dvs2) / 2, y1 + hf);
        g.fillRect(x, y1 - 1, xw, 2);
    }

    /**
     * Animated build-up from lowest terms to v/d. Once gtime passes vtime + vsteptime, the reduced
     * fraction is repeated with the factor shown as '?'. After twice the step the factor itself
     * appears, and until three steps the result numerator stays '?'. A value already in lowest
     * terms stops after the first fraction.
     */
    public void paintv2(Graphics g, nspec n, int xp, int y, int w, int h) {
        int hcf = u.HCF(this.v, this.d);
        int v = this.v;
        int d = this.d;

        String fs = String.valueOf(this.v / hcf);
        String ps = u.mults + String.valueOf(hcf);
        String vs = String.valueOf(this.v);
        String fd = String.valueOf(this.d / hcf);
        String pd = u.mults + String.valueOf(hcf);
        String vd = String.valueOf(this.d);
        long cx = sharkGame.gtime();
        String[] ss = new String[2];
        ss[0] = fd + pd + vd + " =  = ";
        ss[1] = fs + ps + vs + " =  = ";
        // Refitting here sets ff to three quarters of f, unlike the two thirds that the sizefont
        // methods use.
        if (n.f == null || n.m.stringWidth(ss[0]) > w || n.m.stringWidth(ss[1]) > w || n.m.getAscent() * 2 + 2 > h) {
            n.f = sharkGame.sizeFont(ss, w, h);
            n.m = sharkStartFrame.mainFrame.getFontMetrics(n.f);
            n.ff = n.f.deriveFont(n.f.getSize() * 3f / 4);
            n.fm = sharkStartFrame.mainFrame.getFontMetrics(n.ff);
        }
        g.setFont(n.f);
        int xdd = Math.max(n.m.stringWidth(fd), n.m.stringWidth(fs));
        int xud = Math.max(n.fm.stringWidth(pd), n.fm.stringWidth(ps));
        int xdv = Math.max(n.m.stringWidth(vd), n.m.stringWidth(vs));
        int x = xp + w / 2 - (xdd * 2 + xud + xdv + n.m.stringWidth(" =  = ")) / 2;
        int y1 = y + h / 2, hf = n.m.getAscent(), hfs = n.fm.getAscent();
        int xa = n.m.stringWidth(" = ");
        g.drawString(fs, x + xdd / 2 - n.m.stringWidth(fs) / 2, y1 - 2);
        g.drawString(fd, x + xdd / 2 - n.m.stringWidth(fd) / 2, y1 + hf);
        g.fillRect(x, y1 - 1, xdd, 2);
        x += xdd;
        if (hcf == 1) {
            return;
        }
        g.drawString(" = ", x, y1 + hf / 2);
        x += xa;
        if (cx > vtime + vsteptime) {
            g.drawString(fs, x + xdd / 2 - n.m.stringWidth(fs) / 2, y1 - 2);
            g.drawString(fd, x + xdd / 2 - n.m.stringWidth(fd) / 2, y1 + hf);
            if (cx < vtime + vsteptime * 2) {
                pd = ps = u.mults + '?';
            }
            g.setFont(n.ff);
            g.drawString(ps, x + xdd + xud / 2 - n.fm.stringWidth(ps) / 2, y1 - (hf - hfs) / 2);
            g.drawString(pd, x + xdd + xud / 2 - n.fm.stringWidth(pd) / 2, y1 + hf - (hf - hfs) / 2);
            g.setFont(n.f);
            g.fillRect(x, y1 - 1, xdd + xud, 2);
        }
        x += xdd + xud;
        g.drawString(" = ", x, y1 + hf / 2);
        x += xa;
        if (cx < vtime + vsteptime * 3) {
            vs = "?";
        }
        g.drawString(vs, x + xdv / 2 - n.m.stringWidth(vs) / 2, y1 - 2);
        g.drawString(vd, x + xdv / 2 - n.m.stringWidth(vd) / 2, y1 + hf);
        g.fillRect(x, y1 - 1, xdv, 2);
    }

    /**
     * Animated cancelling of v/d to lowest terms in up to four timed steps: '=', the fraction with
     * its divisor, a second '=', then the result. A script fs replaces the divisor chain and the
     * result digits, and fs equal to 'x' shows '?' in place of the result. A value in lowest terms
     * draws only the first fraction.
     */
    public void paintvulgar(Graphics g, nspec n, int xp, int y, int w, int h, String fs) {
        int hcf = u.HCF(this.v, this.d);
        int v = this.v;
        int d = this.d;
        boolean top = true;
        if (fs != null && fs.equals("x")) {
            top = false;
            fs = null;
        }

        String vs = String.valueOf(this.v);
        String ps = u.divs + String.valueOf(hcf);
        String vs2 = String.valueOf(this.v / hcf);
        String ds = String.valueOf(this.d);
        String pd = u.divs + String.valueOf(hcf);
        String ds2 = String.valueOf(this.d / hcf);
        long cx = sharkGame.gtime();
        String[] ss = new String[2];
        ss[0] = ds + pd + ds2 + " =  = ";
        ss[1] = vs + ps + vs2 + " =  = ";
        if (n.f == null || n.m.stringWidth(ss[0]) > w || n.m.stringWidth(ss[1]) > w
            || n.m.getAscent() * 2 + 2 > h) {
            n.f = sharkGame.sizeFont(ss, w, h);
            n.m = sharkStartFrame.mainFrame.getFontMetrics(n.f);
            n.ff = n.f.deriveFont(n.f.getSize() * 3f / 4);
            n.fm = sharkStartFrame.mainFrame.getFontMetrics(n.ff);
        }
        g.setFont(n.f);
        if (fs != null) {
            int qm = fs.indexOf('?');
            int spos = fs.indexOf(' ');
            int qm2 = fs.indexOf('?', spos + 3) + 1;
            int qm3 = fs.indexOf('?', qm2) + 1;
            int qm4 = fs.length() - 2;
            // the part that changes the ratio
            pd = ps = u.divs + fs.substring(0, spos);
            // Each 'a=b' in the chain divides the running numerator, or the denominator on the
            // lower line, by a and inserts the quotient and the divider after '='. With a
            // one-character divider D, prefix '2=3' and v 12, the numerator line reads D2=6D3. j
            // moves past the inserted text, so the next '=' is searched for in the untouched tail.
            int j = 1, k, tail;
            while ((k = ps.indexOf('=', j)) > 0) {
                tail = ps.length() - k - 1;
                ps = ps.substring(0, k + 1) + String.valueOf(v /= Integer.parseInt(ps.substring(j, k))) + u.divs + ps.substring(k + 1);
                j = ps.length() - tail;
            }
            j = 1;
            while ((k = pd.indexOf('=', j)) > 0) {
                tail = pd.length() - k - 1;
                pd = pd.substring(0, k + 1) + String.valueOf(d /= Integer.parseInt(pd.substring(j, k))) + u.divs + pd.substring(k + 1);
                j = pd.length() - tail;
            }
            // Result digits come from the script after the space; '0' means not yet typed and
            // shows '?'.
            vs2 = fs.substring(qm2, qm3 - 1);
            if (vs2.equals("0")) {
                vs2 = "?";
            }
            ds2 = fs.substring(qm3, qm4);
            if (ds2.equals("0")) {
                ds2 = "?";
            }
        }
        int xdd = Math.max(n.m.stringWidth(ds), n.m.stringWidth(vs));
        int xud = Math.max(n.fm.stringWidth(pd), n.fm.stringWidth(ps));
        int xdv = Math.max(n.m.stringWidth(ds2), n.m.stringWidth(vs2));
        int x = xp + w / 2 - (xdd * 2 + xud + xdv + n.m.stringWidth(" =  = ")) / 2;
        int y1 = y + h / 2, hf = n.m.getAscent(), hfs = n.fm.getAscent();
        int xa = n.m.stringWidth(" = ");
        g.drawString(vs, x + xdd / 2 - n.m.stringWidth(vs) / 2, y1 - 2);
        g.drawString(ds, x + xdd / 2 - n.m.stringWidth(ds) / 2, y1 + hf);
        g.fillRect(x, y1 - 1, xdd, 2);
        if (hcf == 1) {
            return;
        }


        // Each later part appears once gtime passes vtime plus one to four steps, and x advances
        // past a part only once it has been drawn.
        if (cx > vtime + vsteptime) {
            x += xdd;
            g.drawString(" = ", x, y1 + hf / 2);
        }
        if (cx > vtime + vsteptime * 2) {
            int x2 = x + xa;
            g.drawString(vs, x2 + xdd / 2 - n.m.stringWidth(vs) / 2, y1 - 2);
            g.drawString(ds, x2 + xdd / 2 - n.m.stringWidth(ds) / 2, y1 + hf);
            x = x2 + xdd;
            g.setFont(n.ff);
            g.drawString(ps, x + xud / 2 - n.fm.stringWidth(ps) / 2, y1 - hf + hfs);
            g.drawString(pd, x + xud / 2 - n.fm.stringWidth(pd) / 2, y1 + hf);
            g.setFont(n.f);
            g.fillRect(x - xdd, y1 - 1, xdd + xud, 2);
        }
        if (cx > vtime + vsteptime * 3) {
            x += xud;
            g.drawString(" = ", x, y1 + hf / 2);
        }
        if (cx > vtime + vsteptime * 4) {
            int x2 = x + xa;
            if (top) {
                g.drawString(vs2, x2 + xdv / 2 - n.m.stringWidth(vs2) / 2, y1 - 2);
                g.drawString(ds2, x2 + xdv / 2 - n.m.stringWidth(ds2) / 2, y1 + hf);
                g.fillRect(x2, y1 - 1, xdv, 2);
            }
            else {
                g.drawString("?", x2, y1 + hf / 2);

            }
        }
    }

    /**
     * Draws a vulgar-fraction type-in with its working and returns the width it takes on the line.
     * A proper value with no common factor multiplies out with u.mults; otherwise it cancels with
     * u.divs. The script fs supplies the typed divisor or factor, an optional whole number and the
     * result digits, and a chain with '=' adds intermediate steps. When keypad.show_working is off
     * in the multiplying case, only the red answer box is drawn. typeinwidthv repeats this width
     * logic without drawing.
     */
    public int paintvulgar2(Graphics g, nspec n, int xp, int yp, int h, String fs, boolean complex, boolean blockpicture) {
        int hcf = u.HCF(this.v, this.d);
        int v = this.v;
        int d = this.d;

        int xf = -1; // end of the first fraction, when that sets the width
        boolean multiplyout = this.v < this.d && !u.commonfactor(this.v, this.d);
        boolean bluenum = false;
        String divs = multiplyout ? u.mults : u.divs;

        String fss = null;
        String vs = String.valueOf(this.v);
        String ps = divs + String.valueOf(hcf);
        String[] ss = null, ss2 = null;
        String rv = String.valueOf(this.v / hcf);
        String ds = String.valueOf(this.d);
        String pd = divs + String.valueOf(hcf);
        String rd = String.valueOf(this.d / hcf);

        sharkGame.gtime();
        String[] ss1 = new String[2];
        ss1[0] = ds + pd + rd + " =  = ";
        ss1[1] = vs + ps + rv + " =  = ";

        g.setFont(n.ff);
        if (fs != null) {
            int qm = fs.indexOf('?');
            int spos = fs.indexOf(' ');
            // fss is the whole-number text from three characters after the first space up to the
            // next '?'; '0' means there is none.
            fss = fs.substring(spos + 3, fs.indexOf('?', spos + 3));

            // A '?' before the space means the divisor is still being typed; the divider text runs
            // up to that '?' unless it directly follows '=' or u.div. Cancelling then hides the
            // result, while multiplying shows '?' over the denominator from the script and marks
            // the factor for the red highlight.
            if (qm < spos) {
                if (qm != 0 && fs.charAt(qm - 1) != '=' && fs.charAt(qm - 1) != u.div) {
                    ps = pd = divs + fs.substring(0, qm);
                }
                else {
                    ps = pd = divs + fs.substring(0, spos);
                }
                if (!multiplyout) {
                    rd = rv = null;
                }
                else {
                    int qm5 = fs.indexOf('?', fs.indexOf('?', spos + 3) + 1) + 1;
                    int qm6 = fs.length() - 2;
                    rv = "?";
                    rd = fs.substring(qm5, qm6);
                    bluenum = true;
                }
            }
            else {
                ps = pd = divs + fs.substring(0, spos);
                int qm2 = fs.indexOf('?', spos + 3) + 1;
                int qm3 = fs.indexOf('?', qm2) + 1;
                int qm4 = fs.length() - 2;
                rv = fs.substring(qm2, qm3 - 1);
                if (rv.equals("0")) {
                    rv = "?";
                }
                rd = fs.substring(qm3, qm4);
                if (rd.equals("0")) {
                    rd = "?";
                }
            }
        }
        // Cancelling steps are split at '='. Each step's text is parsed as a value whose v and d
        // give the numerator and denominator lines of that step.
        if (!multiplyout && ps.indexOf('=') > 0) {
            ss = u.splitString(ps, '=');
            ss2 = u.splitString(pd, '=');
            for (int i2 = 1; i2 < ss.length; i2++) {
                int ix = ss[i2].indexOf(divs);
                n nn = new n(ss[i2].substring(0, ix));
                ss[i2] = String.valueOf(nn.v) + ss[i2].substring(ix);
                ss2[i2] = String.valueOf(nn.d) + ss2[i2].substring(ix);
            }
        }

        int xdd = Math.max(n.m.stringWidth(ds), n.fm.stringWidth(vs));
        int xdv = Math.max(n.fm.stringWidth(pd), n.fm.stringWidth(ps));
        int lab = rv != null ? Math.max(n.fm.stringWidth(rd), n.fm.stringWidth(rv)) : 0;

        int x = xp;
        int y1 = yp + h / 2;
        int hf = n.m.getAscent(), hfs = n.fm.getAscent(), hffs = n.ffm.getAscent();
        int xa = n.m.stringWidth(" = ");
        int y2 = 0; // working drawn in a box above or below
        int xxs = 0;

        Color saveg = g.getColor();
        if (fss != null && !fss.equals("0")) {
            g.setFont(n.f);
            g.drawString(fss, x, y1 + n.m.getAscent() / 2);
            x += n.m.stringWidth(fss);
        }
        // Multiplying out draws the working in a rounded box one row away. The box goes above when
        // yp is within two and a half rows of the screen bottom, and below otherwise. The first
        // fraction's end, in xf, becomes the returned width.
        if (multiplyout) {
            int xtot = xdd + xdv + lab + xa + xdd;
            xxs = Math.max(0, x + xdd / 2 - xtot / 2);
            int yy = h / 4;
            boolean upwards = yp > sharkStartFrame.screenSize.height - h * 5 / 2;
            y2 = upwards ? (yp - h + yy / 2) : (yp + h - yy / 2);
            Color c2 = saveg.equals(Color.white) ? Color.black : Color.white;

            // With working hidden, only the answer box is drawn at x and its width returned;
            // blockpicture draws only the numerator half.
            if (!keypad.show_working) {
                g.setColor(Color.red);
                if (blockpicture) {
                    g.fillRect(x, y1 - 2 - hfs, lab, hfs + 1);
                }
                else {
                    g.fillRect(x, y1 - 2 - hfs, lab, hfs * 2 + 4);
                }
                g.setColor(Color.black);
                if (blockpicture) {
                    g.drawRect(x, y1 - 2 - hfs, lab, hfs + 1);
                }
                else {
                    g.drawRect(x, y1 - 2 - hfs, lab, hfs * 2 + 4);
                }
                g.setFont(n.ff);
                g.setColor(Color.white);
                g.drawString(rv, x + lab / 2 - n.fm.stringWidth(rv) / 2, y1 - 2);
                if (!blockpicture) {
                    g.drawString(rd, x + lab / 2 - n.fm.stringWidth(rd) / 2, y1 + hfs);
                }
                if (!blockpicture) {
                    g.fillRect(x, y1, lab, 2);
                }
                int xend = x + lab;
                g.setFont(n.f);
                g.setColor(saveg);
                return xend - xp;
            }
            g.setColor(c2);
            if (blockpicture) {
                xdd = n.fm.stringWidth(rv);
                g.setColor(Color.red);
                g.fillRect(x, y1 - hfs - 2, xdd, hfs + 1);
                g.setColor(Color.black);
                g.drawRect(x, y1 - hfs - 2, xdd, hfs + 1);
            }
            else { // a simple first fraction to expand
                xdd = lab;
                if (upwards) {
                    g.fillRoundRect(x, yp - yy, xdd, h + yy, yy, yy);
                }
                else {
                    g.fillRoundRect(x, yp, xdd, h + yy, yy, yy);
                }

                g.setColor(Color.red);
                if (upwards) {
                    g.drawRoundRect(x, yp - yy, xdd, h + yy, yy, yy);
                }
                else {
                    g.drawRoundRect(x, yp, xdd, h + yy, yy, yy);
                }
            }
            g.setColor(c2);
            g.fillRoundRect(xxs, y2, xtot, h, yy, yy);
            g.setColor(Color.red);
            g.drawRoundRect(xxs, y2, xtot, h, yy, yy);
            g.setFont(n.ff);
            g.setColor(blockpicture ? Color.white : saveg);
            g.drawString(rv, x + xdd / 2 - n.fm.stringWidth(rv) / 2, y1 - 2);
            if (!blockpicture) {
                g.drawString(rd, x + xdd / 2 - n.fm.stringWidth(rd) / 2, y1 + hfs);
                g.fillRect(x, y1, xdd, 2);
            }
            xf = x + xdd;
            x = xxs;
            yp = y2;
            y1 = yp + h / 2;
            g.setColor(saveg);
        }
        else if (!multiplyout && !complex) {
            // Cancelling without a complex script also puts the working into a rounded box above
            // or below. typeinwidthv sizes the part on the line, and xtot sizes the working row.
            int xtot = xdd + xdv + lab + xa + xdd;
            int wx = typeinwidthv(n, fs, complex);
            xxs = x;
            int yy = h / 4;
            boolean upwards = yp > sharkStartFrame.screenSize.height - h * 5 / 2;
            int y2f = upwards ? (yp - h) : (yp + h);
            Color c2 = saveg.equals(Color.white) ? Color.black : Color.white;

            g.setColor(c2);
            if (upwards) {
                g.fillRoundRect(x, yp - yy, wx, h + yy, yy, yy);
            }
            else {
                g.fillRoundRect(x, yp, wx, h + yy, yy, yy);
            }

            g.setColor(Color.red);
            if (upwards) {
                g.drawRoundRect(x, yp - yy, wx, h + yy, yy, yy);
            }
            else {
                g.drawRoundRect(x, yp, wx, h + yy, yy, yy);
            }
            g.setColor(c2);
            g.fillRoundRect(xxs, y2f, xtot, h, yy, yy);
            g.setColor(Color.red);
            g.drawRoundRect(xxs, y2f, xtot, h, yy, yy);
            g.setFont(n.ff);
            g.setColor(saveg);
            y2 = y2f + h / 2;
        }

        // The starting fraction is drawn small on the line. What follows depends on whether a step
        // chain, a complex script or a single step applies.
        g.setFont(n.ff);
        g.drawString(vs, x + xdd / 2 - n.fm.stringWidth(vs) / 2, y1 - 2);
        g.drawString(ds, x + xdd / 2 - n.fm.stringWidth(ds) / 2, y1 + hfs);
        g.fillRect(x, y1, xdd, 2);
        int x2 = x + xdd;

        if (ss != null) { // fill in the chain of reductions
            int x3 = x2 - xdd;
            g.drawLine(x3, y1 - 2, x3 + xdd, y1 - hfs);
            g.drawLine(x3, y1 + hfs, x3 + xdd, y1 + 2);
            x2 = x3 + xdd;
            // Each step's numerator and denominator are drawn in fff above and below the line,
            // struck through when another step or a result follows. Unless the script is complex,
            // the final step is also copied into the working row.
            for (int i = 1; i < ss.length; i++) {
                g.setFont(n.fff);
                String v1 = ss[i].substring(0, ss[i].indexOf(divs));
                String v2 = ss2[i].substring(0, ss2[i].indexOf(divs));
                int xx = n.ffm.stringWidth(v1), xx2 = n.ffm.stringWidth(v2);
                int xxa = Math.max(xx, xx2);
                g.drawString(v1, x2 + xxa - xx, yp + hffs);
                g.drawString(v2, x2 + xxa - xx2, yp + h - 1);
                if (i < ss.length - 1 || complex || rv != null) {
                    g.drawLine(x2, yp + hffs, x2 + xxa, yp + 1);
                    g.drawLine(x2, yp + h - 1, x2 + xxa, yp + h - hffs);
                    x2 += xxa / 2;
                }
                x2 += xxa;
                if (i == ss.length - 1) {
                    if (!complex) {
                        g.setFont(n.f);
                        if (fss != null && !fss.equals("0") && multiplyout) {
                            g.setFont(n.f);
                            g.drawString(fss, xxs, y2 + n.m.getAscent() / 2);
                            xxs += n.m.stringWidth(fss);
                        }
                        xxa = Math.max(n.fm.stringWidth(ss[i]), n.fm.stringWidth(ss2[i]));
                        g.setFont(n.ff);
                        g.drawString(ss[i], xxs + xxa / 2 - n.fm.stringWidth(ss[i]) / 2, y2 - 2);
                        g.drawString(ss2[i], xxs + xxa / 2 - n.fm.stringWidth(ss2[i]) / 2, y2 + hfs);
                        g.fillRect(xxs, y2, xxa, 2);
                        xxs += xxa;
                        if (rv != null) {
                            if (!rv.equals("?")) {
                                g.setFont(n.fff);
                                g.drawString(rv, x2, yp + hffs);
                            }
                            if (!rd.equals("?")) {
                                g.setFont(n.fff);
                                g.drawString(rd, x2, yp + h - 1);
                            }
                            x2 += Math.max(n.ffm.stringWidth(rv), n.ffm.stringWidth(rd));
                        }
                    }
                    else {
                        g.setFont(n.fff);
                        g.drawString(rv, x2 + lab / 2 - n.fm.stringWidth(rv) / 2, yp + n.ffm.getAscent());
                        g.drawString(rd, x2 + lab / 2 - n.fm.stringWidth(rd) / 2, yp + h - 1);
                        x2 += lab;
                    }
                    g.setFont(n.f);
                }
            }
        }
        else if (!multiplyout && complex) {
            // A complex script without a chain strikes through the fraction and writes the typed
            // result digits above and below it.
            int x3 = x2 - xdd;
            g.drawLine(x3, y1 - 2, x3 + xdd, y1 - hfs);
            g.drawLine(x3, y1 + hfs, x3 + xdd, y1 + 2);
            int x4 = x3 + xdd;
            g.setFont(n.fff);
            g.drawString(rv, x4 + lab / 2 - n.fm.stringWidth(rv) / 2, yp + n.ffm.getAscent());
            g.drawString(rd, x4 + lab / 2 - n.fm.stringWidth(rd) / 2, yp + h - 1);
            x2 = x4 + lab;
        }
        else {
            g.setFont(n.ff);
            // The multiply-out factor being typed sits on red, with white digits after the
            // operator, and shares a bar with the fraction.
            if (bluenum) {
                int xxf = n.fm.stringWidth(divs);
                g.drawString(divs, x2 + xdv / 2 - n.fm.stringWidth(ps) / 2, y1 - 2);
                g.drawString(divs, x2 + xdv / 2 - n.fm.stringWidth(pd) / 2, y1 + hfs);
                g.setColor(Color.red);
                g.fillRect(x2 + xxf, y1 - 3 - hfs, xdv - xxf, hfs + 2);
                g.fillRect(x2 + xxf, y1 + 2, xdv - xxf, hfs);
                g.setColor(Color.white);
                g.drawString(ps.substring(1), x2 + xxf, y1 - 2);
                g.drawString(pd.substring(1), x2 + xxf, y1 + hfs);
                g.setColor(saveg);
                g.setFont(n.f);
                g.fillRect(x2 - xdd, y1, xdd + xdv, 2);
                x2 += xdv;
            }
            else if (!multiplyout) {
                // A single cancelling step is written out in the working row. The copy on the line
                // is struck through, with the result digits beside it when they are known.
                g.drawString(vs, xxs + xdd / 2 - n.fm.stringWidth(vs) / 2, y2 - 2);
                g.drawString(ds, xxs + xdd / 2 - n.fm.stringWidth(ds) / 2, y2 + hfs);
                g.fillRect(xxs, y2, xdd, 2);
                int x3 = xxs + xdd;
                g.drawString(ps, x3 + xdv / 2 - n.fm.stringWidth(ps) / 2, y2 - 2);
                g.drawString(pd, x3 + xdv / 2 - n.fm.stringWidth(pd) / 2, y2 + hfs);
                g.setFont(n.f);
                g.fillRect(x3 - xdd, y2, xdd + xdv, 2);
                xxs = x3 + xdv;
                if (rv != null) {
                    if (ss == null) {
                        g.drawLine(x2 - xdd, y1 - 2, x2, y1 - hfs);
                        g.drawLine(x2 - xdd, y1 + hfs, x2, y1 + 2);
                    }
                    if (!rv.equals("?")) {
                        g.setFont(n.fff);
                        g.drawString(rv, x2, yp + hffs);
                    }
                    if (!rd.equals("?")) {
                        g.setFont(n.fff);
                        g.drawString(rd, x2, yp + h - 1);
                    }
                    x2 += Math.max(n.ffm.stringWidth(rv), n.ffm.stringWidth(rd));
                }
            }
            else {
                g.drawString(ps, x2 + xdv / 2 - n.fm.stringWidth(ps) / 2, y1 - 2);
                g.drawString(pd, x2 + xdv / 2 - n.fm.stringWidth(pd) / 2, y1 + hfs);
                g.setFont(n.f);
                g.fillRect(x2 - xdd, y1, xdd + xdv, 2);
                x2 += xdv;
            }
        }

        // The result fraction follows ' = ': in the working row for simple cancelling, and on the
        // line otherwise. It is red-backed when multiplying without the typed-factor highlight.
        if (rv != null) {
            if (!multiplyout && !complex) {
                g.setFont(n.f);
                g.drawString(" = ", xxs, y2 + hf / 2);
                int x3 = xxs + xa;
                g.setFont(n.ff);
                g.drawString(rv, x3 + lab / 2 - n.fm.stringWidth(rv) / 2, y2 - 2);
                g.setColor(saveg);
                g.drawString(rd, x3 + lab / 2 - n.fm.stringWidth(rd) / 2, y2 + hfs);
                g.fillRect(x3, y2, lab, 2);
            }
            else {
                g.setFont(n.f);
                g.drawString(" = ", x2, y1 + hf / 2);
                int x3 = x2 + xa;
                if (fss != null && !fss.equals("0")) {
                    g.setFont(n.f);
                    g.drawString(fss, x3, y1 + n.m.getAscent() / 2);
                    x3 += n.m.stringWidth(fss);
                }
                g.setFont(n.ff);
                if (multiplyout && !bluenum) {
                    g.setColor(Color.red);
                    g.fillRect(x3, y1 - hfs - 3, lab, hfs + 2);
                    g.setColor(Color.white);
                }
                g.drawString(rv, x3 + lab / 2 - n.fm.stringWidth(rv) / 2, y1 - 2);
                g.setColor(saveg);
                g.drawString(rd, x3 + lab / 2 - n.fm.stringWidth(rd) / 2, y1 + hfs);
                g.fillRect(x3, y1, lab, 2);
                x2 = x3 + lab;
            }
        }

        g.setFont(n.f);
        // xf, set only when multiplying out, ends the width after the first fraction, because the
        // rest sits in the working box.
        if (xf >= 0) {
            return xf - xp;
        }
        return x2 - xp;
    }

    /**
     * Width-only copy of paintvulgar2's layout for the same fs and complex flag, with x starting
     * at 0. It parses the script the same way and adds the same widths. It returns the first
     * fraction's end when multiplying out, and the line end otherwise.
     */
    public int typeinwidthv(nspec n, String fs, boolean complex) {
        int hcf = u.HCF(this.v, this.d);
        int v = this.v;
        int d = this.d;

        int xf = -1; // end of the first fraction, when that sets the width
        boolean multiplyout = this.v < this.d && !u.commonfactor(this.v, this.d);
        boolean bluenum = false;
        String divs = multiplyout ? u.mults : u.divs;

        String fss = null;
        String vs = String.valueOf(this.v);
        String ps = divs + String.valueOf(hcf);
        String[] ss = null, ss2 = null;
        String rv = String.valueOf(this.v / hcf);
        String ds = String.valueOf(this.d);
        String pd = divs + String.valueOf(hcf);
        String rd = String.valueOf(this.d / hcf);

        sharkGame.gtime();
        String[] ss1 = new String[2];
        ss1[0] = ds + pd + rd + " =  = ";
        ss1[1] = vs + ps + rv + " =  = ";

        if (fs != null) {
            int qm = fs.indexOf('?');
            int spos = fs.indexOf(' ');
            fss = fs.substring(spos + 3, fs.indexOf('?', spos + 3));

            if (qm < spos) {
                if (qm != 0 && fs.charAt(qm - 1) != '=' && fs.charAt(qm - 1) != u.div) {
                    ps = pd = divs + fs.substring(0, qm);
                }
                else {
                    ps = pd = divs + fs.substring(0, spos);
                }
                if (!multiplyout) {
                    rd = rv = null;
                }
                else {
                    int qm5 = fs.indexOf('?', fs.indexOf('?', spos + 3) + 1) + 1;
                    int qm6 = fs.length() - 2;
                    rv = "?";
                    rd = fs.substring(qm5, qm6);
                    bluenum = true;
                }
            }
            else {
                ps = pd = divs + fs.substring(0, spos);
                int qm2 = fs.indexOf('?', spos + 3) + 1;
                int qm3 = fs.indexOf('?', qm2) + 1;
                int qm4 = fs.length() - 2;
                rv = fs.substring(qm2, qm3 - 1);
                if (rv.equals("0")) {
                    rv = "?";
                }
                rd = fs.substring(qm3, qm4);
                if (rd.equals("0")) {
                    rd = "?";
                }
            }
        }
        if (!multiplyout && ps.indexOf('=') > 0) {
            ss = u.splitString(ps, '=');
            ss2 = u.splitString(pd, '=');
            for (int i2 = 1; i2 < ss.length; i2++) {
                int ix = ss[i2].indexOf(divs);
                n nn = new n(ss[i2].substring(0, ix));
                ss[i2] = String.valueOf(nn.v) + ss[i2].substring(ix);
                ss2[i2] = String.valueOf(nn.d) + ss2[i2].substring(ix);
            }
        }

        int xdd = Math.max(n.m.stringWidth(ds), n.fm.stringWidth(vs));
        int xdv = Math.max(n.fm.stringWidth(pd), n.fm.stringWidth(ps));
        int lab = rv != null ? Math.max(n.fm.stringWidth(rd), n.fm.stringWidth(rv)) : 0;

        int x = 0;
        int na = n.m.stringWidth(" = ");
        int xxs = 0;
        if (fss != null && !fss.equals("0")) {
            x += n.m.stringWidth(fss);
        }
        if (multiplyout) {
            xxs = Math.max(0, x + xdd / 2 - (xdd + xdv + lab + na + xdd) / 2);
            // Matches the early return in paintvulgar2 when working is hidden.
            if (!keypad.show_working) {
                return x + lab;
            }
            xf = x + xdd;
            x = xxs;
        }
        else if (!multiplyout && !complex) {
            xxs = x;
        }

        int x2 = x + xdd;

        if (ss != null) {
            for (int i = 1; i < ss.length; i++) {
                String v1 = ss[i].substring(0, ss[i].indexOf(divs));
                String v2 = ss2[i].substring(0, ss2[i].indexOf(divs));
                int xxa = Math.max(n.ffm.stringWidth(v1), n.ffm.stringWidth(v2));
                if (i < ss.length - 1 || complex || rv != null) {
                    x2 += xxa / 2;
                }
                x2 += xxa;
                if (i == ss.length - 1) {
                    if (!complex) {
                        if (fss != null && !fss.equals("0")) {
                            xxs += n.m.stringWidth(fss);
                        }
                        xxs += Math.max(n.fm.stringWidth(ss[i]), n.fm.stringWidth(ss2[i]));
                        if (rv != null) {
                            x2 += Math.max(n.ffm.stringWidth(rv), n.ffm.stringWidth(rd));
                        }
                    }
                    else {
                        x2 += lab;
                    }
                }
            }
        }
        else if (!multiplyout && complex) {
            x2 += lab;
        }
        else if (bluenum) {
            x2 += xdv;
        }
        else if (!multiplyout) {
            xxs = xxs + xdd + xdv;
            if (rv != null) {
                x2 += Math.max(n.ffm.stringWidth(rv), n.ffm.stringWidth(rd));
            }
        }
        else {
            x2 += xdv;
        }

        if (rv != null) {
            if (multiplyout || complex) {
                int x3 = x2 + na;
                if (fss != null && !fss.equals("0")) {
                    x3 += n.m.stringWidth(fss);
                }
                x2 = x3 + lab;
            }
        }
        if (xf >= 0) {
            return xf;
        }
        return x2;
    }

    /**
     * Draws a line of numerators over one shared bar, with a common denominator below it. Words
     * alternate: a number, vulgar type-in or plain type-in, then a word drawn small with a space
     * either side. A plain number sets the denominator to its d, and a type-in takes it from its
     * script. If no plain number or vulgar fraction appears, the denominator is shown in a red
     * box, as '?' while it is still 0. Returns the width drawn.
     */
    public static int paintbase(Graphics g, nspec n, int xp, int yp, int h, String fs) {
        int x = xp, xf = 1;
        // numerators are drawn above a shared line, the denominator below it
        int factor = 0;
        int spacew = n.m.charWidth(' ');
        String[] wm = u.splitString(fs, ' ');
        boolean superscript = false;

        Color d = g.getColor();
        for (int i = 0; i < wm.length; i++) {
            if (superscript) {
                x += spacew;
                g.setFont(n.ff);
                g.drawString(wm[i], x, yp + h / 2 - 2);
                g.setFont(n.f);
                x += spacew + n.fm.stringWidth(wm[i]);
                superscript = false;
            }
            else {
                // A '??v' word takes the next two words as its script and paints them in
                // block-picture mode. The first such word also fixes the denominator from the
                // script tail when none is set yet.
                if (wm[i].startsWith("??v")) { // a vulgar fraction:
                    n frac = new n(wm[i].substring(3));
                    if (factor == 0) {
                        factor = Integer.parseInt(wm[i + 2].substring(wm[i + 2].lastIndexOf("?", wm[i + 2].length() - 3) + 1, wm[i + 2].length() - 2));
                    }
                    x += frac.paintvulgar2(g, n, x, yp, h, wm[i + 1] + ' ' + wm[i + 2], false, true);
                    i += 2;
                    xf = 0;
                }
                else if (wm[i].startsWith("??")) {
                    factor = Integer.parseInt(wm[i].substring(wm[i].lastIndexOf("?", wm[i].length() - 3) + 1, wm[i].length() - 2));
                    g.setFont(n.ff);
                    g.drawString("?", x, yp + h / 2 - 2);
                    g.setFont(n.f);
                    x += n.fm.stringWidth("?");
                }
                else {
                    width(n, wm[i]);
                    n f = new n(wm[i]);
                    String vs2 = String.valueOf(f.v);
                    factor = f.d;
                    g.setFont(n.ff);
                    g.drawString(vs2, x, yp + h / 2 - 2);
                    g.setFont(n.f);
                    x += n.fm.stringWidth(vs2);
                    xf = 0;
                }
                superscript = true;
            }
        }

        int l = x - xp;
        g.fillRect(xp, yp + h / 2, l, 2);

        String ds = String.valueOf(factor);
        int xd = n.fm.stringWidth(ds);
        if (xf != 0) {
            if (factor == 0) {
                ds = "?";
            }
            g.setColor(Color.red);
            g.fillRect(xp + l / 2 - xd / 2 - 2, yp + h / 2 + 2, xd + 4, n.fm.getAscent() + 1);
            g.setColor(Color.black);
            g.drawRect(xp + l / 2 - xd / 2 - 2, yp + h / 2 + 2, xd + 4, n.fm.getAscent() + 1);
            g.setColor(Color.white);
        }
        g.setFont(n.ff);
        g.drawString(ds, xp + l / 2 - xd / 2, yp + h / 2 + n.fm.getAscent());
        g.setFont(n.f);
        g.setColor(d);
        return x - xp;
    }

    /**
     * Counts the characters of display() found in "0123456789" at an index above 0, that is, the
     * digits 1 to 9.
     */
    public int digittot()
    {
        String s = display();
        int t = 0;
        for (int i = 0; i < s.length(); i++)
        {
            if ("0123456789".indexOf(s.charAt(i)) > 0)
            {
                t++;
            }
        }
        return t;
    }
}
