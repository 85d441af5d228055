/*
 * Runs a mahjong-style matching game. setup turns the current sums or fraction data into pairs of
 * card texts and makes several copies of each side. It shuffles the cards into stacked levels and
 * restarts itself until the top card has a free partner and some pair can be taken. Each card's
 * setflags works out from the other cards whether it is hidden, covered or free on a side, and
 * paint uses those flags to mark the card under the mouse. mouseClicked selects a marked card or,
 * given a second matching one, removes both, recomputes every card's flags and ends the game when
 * the board is empty or no pair remains. Fields set in setup (commonop, compareany, isfraction,
 * justratio, sums, nums) decide how card.matches compares two cards.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.nmover;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.sum;
import shark.u;
import shark.wordlist;

public class mahjong extends sharkGame {

    /**
     * Values behind each pair in the fraction modes; a card's nnum / 2 indexes it, and in ratio
     * mode its v picks the right card's label from display.
     */
    n[] nums;
    /**
     * Number of distinct card texts, two per pair, which sizes vals and notval; the number of card
     * movers is this times COPIES.
     */
    int cardtot;
    int wordtot;
    int remains;

    onesum[] sums;
    String[] oplist;
    /**
     * Card texts by nnum: vals[i * 2] is the left side of pair i and vals[i * 2 + 1] its right
     * side, and matches reads them back by nnum.
     */
    String[] vals;
    /**
     * Pair count and copies per side, both picked by the mahjong-sums option: option 1 gives 6 * 2
     * * 2 = 24 cards, option 2 gives 60 and option 3 gives 128.
     */
    int SUMS;
    int COPIES;
    /**
     * levtot is the number of grid places on a level and levacross its width, a levacross by
     * levacross square; level 0 is the single card on top and higher levels lie beneath it.
     */
    static final int[] levtot = { 1, 4, 16, 36, 64, 100 };
    static final int[] levacross = { 1, 2, 4, 6, 8, 10 };
    static final int oksums[] = { 6, 10, 16 };
    static final int okcopies[] = { 2, 3, 4 };
    static final Color colors[] =
        { Color.red, Color.yellow, Color.blue, Color.green, Color.pink };
    /**
     * Pixel thickness of the rim drawn on a card's free sides; card text is also inset by it.
     */
    static final byte edge = 6;
    sharkImage ppm[];
    sharkImage ppf[];
    card cards[];

    n.nspec nspec, nspec2;
    Font font;
    FontMetrics metrics;

    nmover pickup;
    n nscore = new n(1, 10, (byte) 6);
    n negscore = new n(-1, 10, (byte) 6);
    n nmax;
    int curr = -1;
    card selected;
    /**
     * Used as a shuffled order of the 256 tiles of a 16 by 16 grid (tile v at column v % 16, row v
     * / 16), so a fading card loses its tiles in a random pattern.
     */
    int fadeorder[] = u.shuffle(u.select(256, 256));

    /**
     * Set when every sum shares one part: commonval, commontext and commonop hold the shared
     * value, banner text and operator, and matches then combines two cards with commonop.
     */
    int commonval;
    String commontext;
    String commonop;
    /**
     * When true any two cards may match regardless of side; otherwise a left-side card only
     * matches a right-side card.
     */
    boolean compareany;
    /**
     * Marks card texts drawn as an nmover picture instead of as text.
     */
    boolean notval[];
    boolean isfraction;
    boolean justratio;
    byte dtype;
    int maxd;
    String rstrings[];
    String display[];
    boolean compare = fractionspec.compare;
    boolean rounding = fractionspec.round() >= 0;

    public mahjong() {
        errors = true;
        gamescore1 = true;
        wantspeed = false;
        peeps = true;
        listen = false;
        peep = true;
        gamePanel.clearWholeScreen = true;
        optionlist = new String[] { "mahjong-sums" };
        buildTopPanel();
        setup();
        // The help page depends on the mode, so it is chosen only after setup has set commonop and
        // sums.
        if (fractionspec.haspercent() && fractionspec.compare)
            help("help_mahjongpc");
        else if (commonop != null)
            help("help_mahjongcomm");
        else if (sums != null && !compare)
            help("help_mahjongsum");
        else
            help("help_mahjong");
        markoption();
        peepButton.setText(rgame.getParm("peep"));
    }

    /**
     * Removes every mover before setup deals a new layout; setup also calls this when a deal is
     * unplayable.
     */
    public void restart() {
        super.restart();
        gamePanel.removeAllMovers();
        setup();
        markoption();
    }

    void setup() {
        // The option value indexes the three-entry tables after subtracting one, so it must be 1
        // to 3.
        SUMS = oksums[options.optionval("mahjong-sums") - 1];
        COPIES = okcopies[options.optionval("mahjong-sums") - 1];
        if (rgame.currsum.isfraction) {
            isfraction = true;
            if (fractionspec.hasjustratio()) {
                justratio = true;
                rstrings = fractionspec.getstring(SUMS, SUMS, false);
                // Right-card labels indexed by a ratio's first number: 0 gives
                // fractionspec.notinprop, 1 an empty label, higher values a multiple.
                display = new String[] { fractionspec.notinprop, "", "2 " + u.mults, "3 " + u.mults, "4 " + u.mults, "5" + u.mults };
                nums = new n[rstrings.length];
                for (int i = 0; i < rstrings.length; i++) {
                    int[] ratio = fractionspec.ratios(rstrings[i]);
                    nums[i] = new n(ratio[0], 1);
                }
                wordtot = (short)rstrings.length;
                cardtot = (short)(wordtot * 2);
                vals = new String[cardtot];
                notval = new boolean[cardtot];
                for (int i = 0; i < wordtot; i++) {
                    int p;
                    // The left text is everything before the first space; the right text starts
                    // two characters after it and runs to the next space.
                    vals[i * 2] = rstrings[i].substring(0, p = rstrings[i].indexOf(' '));
                    vals[i * 2 + 1] =
                        rstrings[i].substring(p + 2, rstrings[i].indexOf(' ', p + 2));
                }
            }
            else if (fractionspec.aresums && !fractionspec.compare) {
                sums = fractionspec.getsums(SUMS, SUMS);
                wordtot = (short)sums.length;
                cardtot = (short)(wordtot * 2);
                oplist = sum.oplist(sums);
                vals = new String[cardtot];
                notval = new boolean[cardtot];
                // allsame 2 means every sum has the same result: cards carry only the two operands
                // and the banner shows "? op ? = " and that result.
                if (sum.allsame(sums) == 2) {
                    commontext = "? " + sums[0].ops.charAt(0) + " ? = "
                                 + sums[0].n_numbers[2].toString();
                    commonop = sums[0].ops.substring(0, 1);
                    for (int i = 0; i < wordtot; i++) {
                        vals[i * 2] = u.strip(sums[i].n_numbers[0].toString(),
                                              '\uff80');
                        vals[i * 2 + 1] =
                            u.strip(sums[i].n_numbers[1].toString(),
                                    '\uff80');
                    }
                }
                else {
                    // Otherwise each card carries a whole side of its sum, and matches compares
                    // the sums' results.
                    for (int i = 0; i < wordtot; i++) {
                        vals[i * 2] = sums[i].left();
                        vals[i * 2 + 1] = sums[i].right();
                    }
                }
            }
            else {
                nums = fractionspec.getn(SUMS, SUMS);
                wordtot = (short)nums.length;
                // Keeps a random SUMS of the values when fractionspec returns more.
                if (wordtot > SUMS) {
                    int just[] = u.select(wordtot, SUMS);
                    n dup[] = new n[SUMS];
                    for (int i = 0; i < SUMS; i++) {
                        dup[i] = nums[just[i]];
                    }
                    nums = dup;
                    wordtot = SUMS;
                }
                cardtot = (short)(wordtot * 2);
                vals = new String[cardtot];
                notval = new boolean[cardtot];
                // dtype and maxd come from the largest value and are handed to every picture
                // card's nmover.
                if (!fractionspec.compare) {
                    dtype = wordlist.choosetype(n.max(nums));
                    maxd = n.max(nums).roundup();
                }
                for (int i = 0; i < wordtot; i++) {
                    // In compare mode the two sides are two forms of one value; if both forms
                    // print alike, the left card is drawn as a picture instead.
                    if (fractionspec.compare) {
                        vals[i * 2] = fractionspec.type1(nums[i]).toString();
                        vals[i * 2 + 1] = fractionspec.type2(nums[i]).toString();
                        if (vals[i * 2].equals(vals[i * 2 + 1]))
                            notval[i * 2] = true;
                    }
                    else {
                        // Without compare both sides share one text and the left card is drawn as
                        // a picture, so a pair is a picture and its number.
                        vals[i * 2] = nums[i].toString();
                        vals[i * 2 + 1] = nums[i].toString();
                        notval[i * 2] = true;
                    }
                }
            }
        }
        else {
            sums = rgame.currsum.shuffled(SUMS);
            // A list of a different length is repeated into SUMS slots: 4 sums with SUMS 6 copies
            // 4 then 2, giving s0 s1 s2 s3 s0 s1, while a longer list is cut to its first SUMS.
            if (sums.length != SUMS) {
                onesum dup[] = new onesum[SUMS];
                int n;
                for (int i = 0; i < SUMS; i += n) {
                    System.arraycopy(sums, 0, dup, i, n = Math.min(sums.length,
                        SUMS
                        - i));
                }
                sums = dup;
            }
            wordtot = (short)sums.length;
            cardtot = (short)(wordtot * 2);
            oplist = sum.oplist(sums);
            vals = new String[cardtot];
            notval = new boolean[cardtot];
            for (int i = 0; i < wordtot; i++) {
                // The spaces round the remainder text stay, as sum.sameval needs them.
                String s = u.replaceString(u.addcommas(u.strip(sums[i].display(), ' ')), onesum.remtext, " " + onesum.remtext + " ");
                // Each display is cut at '=' into the left and right card texts.
                int p = s.indexOf('=');
                vals[i * 2] = s.substring(0, p);
                vals[i * 2 + 1] = s.substring(p + 1);
            }
            // With one operator pattern, allsame 1 keeps c1 as the shared value and cuts c2's
            // display at the operator for the card texts; allsame 2 does the same with c2 and c1
            // swapped.
            if (oplist.length == 1)
                switch (sum.allsame(sums)) {
                  case 1:
                      commonval = sums[0].c1.getval();
                      commonop = oplist[0].substring(1);
                      for (int i = 0; i < wordtot; i++) {
                          String s = u.addcommas(u.strip(sums[i].c2.display(null),
                                                         ' '));
                          int p = s.indexOf(commonop);
                          vals[i * 2] = s.substring(0, p);
                          // Cutting at p + 1 relies on commonop being one character.
                          vals[i * 2 + 1] = s.substring(p + 1);
                      }
                      commontext = sums[0].displayonly(0);
                      break;
                  case 2:
                      commonval = sums[0].c2.getval();
                      commonop = oplist[0].substring(0, 1);
                      for (int i = 0; i < wordtot; i++) {
                          String s = u.addcommas(u.strip(sums[i].c1.display(null),
                                                         ' '));
                          int p = s.indexOf(commonop);
                          vals[i * 2] = s.substring(0, p);
                          vals[i * 2 + 1] = s.substring(p + 1);
                      }
                      commontext = sums[0].displayonly(oplist[0].length());
                      break;
                }
            // haseq1 and haseq2 note an '=' at the start or end of the first operator pattern;
            // with neither, or with a later pattern lacking '=' at that end, either side may match
            // either side.
            boolean haseq1 = (oplist[0].charAt(0) == '=');
            boolean haseq2 =
                (oplist[0].charAt(oplist[0].length() - 1) == '=');
            if (!haseq1 && !haseq2)
                compareany = true;
            else {
                for (int i = 1; i < oplist.length; i++) {
                    if (haseq1 && oplist[i].charAt(0) != '='
                        || haseq2
                        && oplist[i].charAt(oplist[i].length() - 1) != '=')
                        compareany = true;
                }
            }
            // Sums with a remainder (rem 0 or more) keep the left-to-right rule.
            if (sums[0].rem >= 0)
                compareany = false;
        }
        // Pair i yields COPIES left cards then COPIES right cards, at indices i * COPIES * 2 up to
        // i * COPIES * 2 + 2 * COPIES - 1.
        cards = new card[wordtot * COPIES * 2];
        for (int i = 0; i < wordtot; i++) {
            for (int j = 0; j < COPIES; j++) {
                // Ratio mode puts both halves of the ratio, joined by '|', on the left card and
                // the display label chosen by nums[i].v on the right card.
                if (justratio) {
                    cards[i * COPIES * 2 + j] =
                        new card(vals[i * 2] + '|' + vals[i * 2 + 1], i * 2, notval[i
                        * 2], false);
                    cards[i * COPIES * 2 + COPIES + j] =
                        new card(display[nums[i].v], i * 2 + 1, notval[i * 2 + 1],
                                 true);
                }
                else {
                    cards[i * COPIES * 2 + j] =
                        new card(vals[i * 2], i * 2, notval[i * 2], false);
                    cards[i * COPIES * 2 + COPIES + j] =
                        new card(vals[i * 2 + 1], i * 2 + 1, notval[i * 2 + 1], true);
                }
            }
        }
        int order[] = u.shuffle(u.select(cards.length, cards.length));
        // spread the shuffled cards over the levels, moving up a level once it is full
        int k = 0, count = 0;
        for (int i = 0; i < cards.length; i++) {
            // A level is left once it holds levtot[k] cards and enough cards remain to fill the
            // next; otherwise the spare cards stay on the last level with pos past its grid. With
            // 24 cards: 1 on level 0, 4 on level 1 and 19 on level 2, pos 16 to 18 lying outside
            // its 4 by 4 grid.
            if ((++count) > levtot[k] && cards.length - i >= levtot[k + 1]) {
                count = 1;
                k++;
            }
            cards[order[i]].level = k;
            cards[order[i]].bg = u.mix(colors[k], Color.white, 7, 8);
            cards[order[i]].pos = count - 1;
        }
        // Sizes are in the 16384-unit virtual screen: 15360 split into levacross[k] + 2 columns,
        // leaving room for side cards, and levacross[k] rows of the bottom level. For 24 cards k
        // is 2, so w = 2560 and h = 3840.
        int w = 8192 * 2 - 1024;
        int h = 8192 * 2 - 1024;
        w = w / (levacross[k] + 2);
        h = h / levacross[k];
        // The common-operand banner takes 2048 more units of height: with 4 rows h drops from 3840
        // to 3328.
        if (commonop != null)
            h = (8192 * 2 - 3072) / levacross[k];
        int tw = w * screenwidth / 16384 - 2 * edge;
        int th = h * screenheight / 16384 - 2 * edge;
        // One nspec or Font serves every card, so drawit may later shrink it and must then clear
        // the other cards' cached images.
        if (justratio) {
            nspec = new n.nspec();
            n.sizefontsmall(vals, nspec, tw, th * vals.length);
            nspec2 = new n.nspec();
            n.sizefontsmall(new String[] { display[0] }, nspec2, tw, th);
        }
        else if (isfraction) {
            nspec = new n.nspec();
            n.sizefont(vals, nspec, tw, th * vals.length);
        }
        else {
            font = sizeFont(vals, tw, th * vals.length);
            metrics = getFontMetrics(font);
        }
        // Cards are added in reverse shuffled order, so the single level-0 card, order[0], is
        // added last.
        for (int i = cards.length - 1; i >= 0; i--) {
            int j = order[i];
            cards[j].w = w;
            cards[j].h = h;
            if (cards[j].pos < levtot[cards[j].level]) {
                // Grids are centred on 8192: level 1's columns at 8192 - w and 8192 line up with
                // level 2's middle two, so those level-2 cards are exactly covered and hidden,
                // while the level-0 card at 8192 - w / 2 only partly overlaps level 1.
                cards[j].x = 8192 - levacross[cards[j].level] * w / 2
                             + cards[j].pos % levacross[cards[j].level] * w;
                cards[j].y = 8192 - levacross[cards[j].level] * h / 2
                             + cards[j].pos / levacross[cards[j].level] * h;
            }
            else {
                // Spare places alternate sides, even p right of the grid and odd p left, and l
                // climbs every two: p 0 and 1 sit at the centre row, p 2 and 3 one row lower, p 4
                // and 5 one row higher.
                int p = cards[j].pos - levtot[cards[j].level];
                if ((p & 1) == 1)
                    cards[j].x = 8192 - levacross[cards[j].level] * w / 2 - w;
                else
                    cards[j].x = 8192 + levacross[cards[j].level] * w / 2;
                int l = p / 2 + 1;
                if ((l & 1) == 1)
                    cards[j].y = 8192 - h / 2 - h * (l / 2);
                else
                    cards[j].y = 8192 - h / 2 + h * (l / 2);
            }
            addMover(cards[j], cards[j].x, cards[j].y);
        }
        // Flags need every card's final position, so they are set only after all are placed.
        for (int i = 0; i < cards.length; i++) {
            cards[i].setflags();
        }
        // The top card needs a matching card it does not overlap, and some free pair must exist;
        // otherwise the deal is redone, and return keeps this call from carrying on over the new
        // layout.
        if (!canreachtop(cards[order[0]])) {
            restart();
            return;
        }
        if (findone() == null) {
            restart();
            return;
        }
        if (commonop != null)
            new commonmess();
    }

    boolean canreachtop(card start) {
        // Looks for a card matching start whose shrunken rectangle doesn't meet start's, so start
        // itself and the cards it covers don't count.
        Rectangle r = start.getrect();
        for (int i = 1; i < cards.length; i++) {
            if (cards[i].matches(start)
                && !r.intersects(cards[i].getrect()))
                return true;
        }
        return false;
    }

    card findone() {
        // Tests each unordered pair once and returns the first card of the first selectable
        // matching pair, or null when the player is stuck.
        for (int i = 0; i < cards.length; i++) {
            for (int j = i + 1; j < cards.length; j++)
                if (cards[i].selectable && cards[j].selectable
                    && cards[i].matches(cards[j]))
                    return cards[i];
        }
        return null;
    }

    public void peep1() {
        // The hint selects that card, which drawit crosshatches, and costs negscore; a null result
        // just clears the selection.
        selected = findone();
        peeptot++;
        peepsView.setText(String.valueOf(peeptot));
        peepsView.setFont(sharkStartFrame.treefont);
        gamescore(negscore);
    }

    /**
     * One tile: level and pos fix its place, nnum its entry in vals and type2 its side, while
     * setflags works out the edge and selectable flags.
     */
    class card extends mover {
        String fr;
        String fr2[];
        int pos;
        nmover nm;
        int level;
        int nnum;
        /**
         * Count of cards stacked exactly on this one; it widens the rim drawn for a hidden card.
         */
        int ontop;
        Color bg;
        boolean gone, notval, type2, marked;
        boolean left1, left2, right1, right2, top, bottom, visible, selectable;
        /**
         * gtime when the card was taken; nonzero starts a 1000 ms dissolve in paint.
         */
        long fading;
        /**
         * Cached face image, reused while the card is neither hovered nor selected.
         */
        Image im;
        Graphics gg;
        boolean ismagenta;

        card(String fr, int nnum, boolean notval, boolean type2) {
            // Only the left ratio card, with even nnum, holds both halves to split for two-line
            // painting.
            if (justratio && (nnum & 1) == 0) {
                fr2 = u.splitString(fr);
            }
            this.fr = fr;
            ismagenta = compare && type2;
            this.nnum = nnum;
            this.notval = notval;
            // In percent compare mode a text card not already of type 5 becomes a type-5 picture
            // half the time, which also resets the shared dtype and maxd that later cards hand to
            // nmover.
            if (!this.notval && compare && fractionspec.haspercent()) {
                if (new n(this.fr).type != 5
                    && u.rand(2) == 0) {
                    n use = new n(this.fr);
                    this.fr = new n(use.v, use.d, (byte) 5).toString();
                    this.notval = true;
                    this.type2 = false;
                    dtype = 0;
                    maxd = use.roundup();
                }
            }
            if (this.notval) {
                nm = new nmover(new n(this.fr), dtype);
                nm.manager = gamePanel;
                nm.allowfor = maxd;
                nm.fg = Color.red;
                if (fractionspec.haspercent()) {
                    nm.nomarkers = true;
                    nm.fg = Color.magenta;
                }
                // Type-3 pictures are shown as text instead, built with n.howmanygroups when the
                // numerator exceeds the denominator and with n.outof otherwise.
                if (dtype == 3) {
                    if (nm.fraction.v > nm.fraction.d)
                        this.fr =
                            u.edit(n.howmanygroups,
                                   n.mult(nm.fraction, nm.thingtot).display(),
                                   String.valueOf(nm.thingtot));
                    else
                        this.fr =
                            n.mult(nm.fraction, nm.thingtot).display() + n.outof
                            + String.valueOf(nm.thingtot);
                    this.notval = false;
                }
            }
            this.type2 = type2;
            // Placeholder size; setup sets w and h on every card before placing it.
            w = 3276;
            h = 2730;
        }

        Rectangle getrect() {
            // Shrunk by 2 units on each side so cards that only touch don't count as overlapping.
            return new Rectangle(x + 2, y + 2, w - 4, h - 4);
        }

        boolean matches(card other) {
            // Matching is by value, not identity, so cards from different sums with equal values
            // match; unless compareany or a common operator applies, two cards of the same side
            // are refused first.
            int n1 = nnum, n2 = other.nnum;
            if (!compareany && commonop == null && other.type2 == type2)
                return false;
            if (isfraction) {
                if (commonop != null) {
                    // Fraction common mode: the two values combined by commonop, in nnum order,
                    // must equal the shared result.
                    n p =
                        n.perform(new n(vals[n1]), commonop.charAt(0),
                                  new n(vals[n2]));
                    return n.e(p, sums[0].n_numbers[2]);
                }
                else if (sums != null)
                    return n.e(sums[n1 / 2].n_numbers[2], sums[n2 / 2].n_numbers[2]);
                else
                    return n.samedisplay(nums[n1 / 2], nums[n2 / 2]);
            }
            else {
                if (commonop != null) {
                    // Whole-number common mode tries both orders, so either card of a pair can be
                    // picked first.
                    if (sum.getval(vals[n1] + commonop + vals[n2]) == commonval
                        || sum.getval(vals[n2] + commonop + vals[n1]) == commonval)
                        return true;
                }
                else if (sum.sameval(vals[n1], vals[n2]))
                    return true;
            }
            return false;
        }

        public void mouseClicked(int mx, int my) {
            // Only marked cards, those paint last found hovered and free, act; clicking the
            // selected card again drops the selection.
            if (completed)
                return;
            if (selected == this)
                selected = null;
            else {
                if (marked) {
                    if (selected == null)
                        selected = this;
                    else if (matches(selected)) {
                        gamescore(nscore);
                        noise.plop();
                        // Both cards start fading at the same gtime and leave play together;
                        // setflags on every card then frees the cards they were covering or
                        // blocking.
                        fading = gtime = selected.fading = gtime;
                        gone = selected.gone = true;
                        selectable = selected.selectable = false;
                        selected = null;
                        boolean some = false;
                        for (int i = 0; i < cards.length; i++) {
                            cards[i].setflags();
                            if (!cards[i].gone)
                                some = true;
                        }
                        // Clearing the board scores gametot1 + 4 and being left without a free
                        // pair scores gametot1; both show an exit button.
                        if (!some) {
                            showmessage(rgame.getParm("gotall"), 0x1000, 0x0800,
                                        0x3000, 0x2000);
                            score(gametot1 + 4);
                            exitbutton(0x2aaa);
                            clearexit = true;
                        }
                        else if (findone() == null) {
                            showmessage(rgame.getParm("stuck"), 0x1000, 0x0800,
                                        0x3000, 0x2000);
                            score(gametot1);
                            exitbutton(0x2aaa);
                            clearexit = true;
                        }
                        if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(0))
                            return;
                        if (!completed)
                            flip();
                    }
                    else {
                        // A mismatch costs negscore, clears the selection and counts an error.
                        noise.groan();
                        gamescore(negscore);
                        selected = null;
                        error();
                    }
                }
            }
        }

        void setflags() {
            // Gone cards keep their last flags. A live card starts visible and free, and any other
            // live card with a lower level number lies on top of it.
            if (gone)
                return;
            bottom = top = right1 = right2 = left1 = left2 = true;
            selectable = visible = true;
            ontop = 0;
            for (int i = 0; i < cards.length; i++) {
                if (cards[i] == this || cards[i].gone)
                    continue;
                int x2 = cards[i].x, y2 = cards[i].y;
                if (cards[i].level < level) {
                    // A card at exactly the same spot hides this one and adds to ontop; any other
                    // overlap only stops it being selected.
                    if (x2 == x && y2 == y) {
                        selectable = visible = false;
                        ontop++;
                    }
                    else if (x2 + w > x && x2 < x + w && y2 + h > y
                             && y2 < y + h)
                        selectable = false;
                }
                else if (cards[i].level == level) {
                    // a neighbour on the same level clears the edge flags on the side it touches
                    if (x2 < x) {
                        // left1 and left2 are the upper and lower halves of the left side: a
                        // neighbour in the same row clears both, one shifted up or down clears
                        // only the half it reaches; this card's w and h stand for the neighbour's,
                        // as every card shares them.
                        if (y2 == y)
                            left1 = left2 = false;
                        else if (y2 < y && y2 + h > y)
                            left1 = false;
                        else if (y2 < y + h && y2 + h > y + h)
                            left2 = false;
                    }
                    else if (x2 > x) {
                        if (y2 == y)
                            right1 = right2 = false;
                        else if (y2 < y && y2 + h > y)
                            right1 = false;
                        else if (y2 < y + h && y2 + h > y + h)
                            right2 = false;
                    }
                    else if (x2 == x) {
                        // top and bottom only note cards directly above or below, so they shape
                        // the rim but not selectability.
                        if (y2 == y - h)
                            top = false;
                        else if (y2 == y + h)
                            bottom = false;
                    }
                }
            }
            // A card stays selectable only with one whole side free: touching any part of the left
            // and any part of the right blocks it.
            if ((!left1 || !left2) && (!right1 || !right2))
                selectable = false;
        }

        public void paint(Graphics g1, int xx, int yy, int w1, int h1) {
            // Size comes from the card's right and bottom virtual edges so neighbouring cards meet
            // without rounding gaps.
            w1 = (x + w) * screenwidth / 16384 - xx;
            h1 = (y + h) * screenheight / 16384 - yy;
            if (!visible) {
                // A hidden card shows only its rim, thicker for each card on it: edge 6 with one
                // card above gives 6 + 6 / 2 = 9, with two gives 12.
                drawedge(g1, xx, yy, w1, h1, edge + ontop * edge / 2);
                return;
            }

            // mouseClicked reads marked, so a click only works after a paint while hovered; under
            // the side rule a same-side card isn't marked while another is selected.
            marked = mouseOver && selectable && !gone
                     && (compareany || commonop != null || selected == null
                         || selected.type2 != type2 || selected == this);
            if (fading != 0 || !marked && selected != this) {
                // Plain and fading cards reuse the cached image, rebuilt when missing or when the
                // width changed; hovered and selected cards are drawn live.
                if (im == null || im.getWidth(null) != w1
                    && w1 > 0 && h1 > 0) {
                    im = createImage(w1, h1);
                    gg = im.getGraphics();
                    drawit(gg, 0, 0, w1, h1);
                }
                if (fading != 0) {
                    // After 1000 ms the card is killed; before that only fadeorder tiles from 256
                    // * elapsed / 1000 on are drawn, so at 500 ms the last 128 of 256 remain.
                    if (gtime >= fading + 1000) {
                        kill = true;
                        fading = 0;
                        im = null;
                        visible = false;
                    }
                    else
                        for (int j = (int)(256 * (gtime - fading) / 1000); j
                             < 256; j++) {
                            int x1 = fadeorder[j] % 16 * w1 / 16;
                            int y1 = fadeorder[j] / 16 * h1 / 16;
                            g1.drawImage(im, xx + x1, yy + y1, xx + x1 + w1
                                         / 16, yy + y1 + h1 / 16, x1, y1,
                                         x1 + w1 / 16, y1 + h1 / 16, null);
                        }
                    return;
                }
                g1.drawImage(im, xx, yy, null);
            }
            else
                drawit(g1, xx, yy, w1, h1);
            // The rim is drawn in the level colour on free sides only.
            g1.setColor(colors[level]);
            drawedge(g1, xx, yy, w1, h1, edge);
        }

        void drawedge(Graphics g, int xx, int yy, int w1, int h1, int edge1) {
            // Top and bottom bars reach into a corner only where that side's matching half is
            // free, so rims join at corners without gaps.
            if (top) {
                if (left1)
                    if (right1)
                        g.fillRect(xx - edge1 + 1, yy - edge1 + 1,
                                   w1 + edge1 * 2 - 1, edge1);
                    else
                        g.fillRect(xx - edge1 + 1, yy - edge1 + 1,
                                   w1 + edge1, edge1);
                else if (right1)
                    g.fillRect(xx, yy - edge1 + 1, w1 + edge1, edge1);
                else
                    g.fillRect(xx, yy - edge1 + 1, w1, edge1);
            }
            if (bottom) {
                if (left2)
                    if (right2)
                        g.fillRect(xx - edge1 + 1, yy + h1, w1 + edge1
                                   * 2 - 1,
                                   edge1);
                    else
                        g.fillRect(xx - edge1 + 1, yy + h1, w1 + edge1,
                                   edge1);
                else if (right2)
                    g.fillRect(xx, yy + h1, w1 + edge1, edge1);
                else
                    g.fillRect(xx, yy + h1, w1, edge1);
            }
            if (left1)
                g.fillRect(xx - edge1 + 1, yy, edge1, h1 / 2);
            if (left2)
                g.fillRect(xx - edge1 + 1, yy + h1 / 2, edge1, h1 - h1 / 2);
            if (right1)
                g.fillRect(xx + w1, yy, edge1, h1 / 2);
            if (right2)
                g.fillRect(xx + w1, yy + h1 / 2, edge1, h1 - h1 / 2);
        }

        public void drawit(Graphics g1, int dx, int dy, int w1, int h1) {
            // White face when hovered or selected, otherwise bg; a selected card is crosshatched,
            // darker when not hovered.
            g1.setColor(marked || selected == this ? Color.white : bg);
            g1.fillRect(dx, dy, w1, h1);
            if (selected == this) {
                g1.setColor(marked ? colors[level] : colors[level].darker());
                u.crosshatch(g1, dx, dy, w1, h1);
            }
            g1.setColor(colors[level]);
            g1.drawRect(dx, dy, w1, h1);
            g1.setColor(colors[level]);
            dx += edge;
            dy += edge;
            w1 -= 2 * edge;
            h1 -= 2 * edge;
            if (isfraction) {
                if (!notval) {
                    // Fonts are shared, so text that won't fit shrinks the font and every other
                    // card's cached image is dropped to be redrawn at the new size.
                    if (!justratio && n.width(nspec, fr) > w1
                        && !n.alreadymin(nspec)) {
                        n.sizefont(new String[] { fr }, nspec, w1, h1);
                        for (int i = 0; i < cards.length; i++) {
                            if (cards[i] != this)
                                cards[i].im = null;
                        }
                    }
                    if (justratio && fr2 == null && n.width(nspec2, fr) > w1) {
                        n.sizefontsmall(new String[] { fr }, nspec2, w1, h1);
                        for (int i = 0; i < cards.length; i++) {
                            if (cards[i] != this)
                                cards[i].im = null;
                        }
                    }
                    if (justratio && fr2 != null
                        && n.width2(nspec, fr2) > w1) {
                        n.sizefontsmall(fr2, nspec, w1, h1);
                        for (int i = 0; i < cards.length; i++) {
                            if (cards[i] != this)
                                cards[i].im = null;
                        }
                    }
                    g1.setColor(Color.black);
                    // With rounding on, a number whose display ends in n.dec0 is split before that
                    // ending and painted on two lines.
                    if (fr2 == null && rounding
                        && (new n(fr).display().endsWith(n.dec0))) {
                        String s = new n(fr).display();
                        fr2 =
                            new String[] { s.substring(0,
                                                       s.length()
                                                       - n.dec0.length()),
                                           n.dec0 };
                    }
                    if (fr2 != null) {
                        n.paint(g1, nspec, fr2[0], dx, dy, w1, h1 / 2);
                        n.paint(g1, nspec, fr2[1], dx, dy + h1 / 2, w1, h1 / 2);
                    }
                    else if (justratio) {
                        // A right ratio card with value 0 shows the notinprop label in nspec2,
                        // which was sized for that label alone.
                        n.paint(g1, nums[nnum / 2].v == 0 ? nspec2 : nspec, fr,
                                dx, dy,
                                w1, h1);
                    }
                    else {
                        if (ismagenta)
                            g1.setColor(Color.magenta);
                        n.paint(g1, nspec, fr, dx, dy, w1, h1);
                    }
                }
                else
                    nm.paint(g1, dx, dy, w1, h1);
            }
            else {
                // Whole-number text is centred with the shared font's metrics, its baseline at
                // mid-height plus half the ascent.
                g1.setFont(font);
                g1.drawString(fr, dx + w1 / 2 - metrics.stringWidth(fr) / 2,
                              dy + h1 / 2 + metrics.getAscent() / 2);
            }
        }

    };

    class commonmess extends mover {
        /**
         * Red banner 8192 units wide placed from x 4096 across the top, showing commontext in the
         * same nspec or font as the cards.
         */
        commonmess() {
            super(false);
            w = 2 * 0x1000;
            h = 0x0555;
            addMover(this, 0x1000, 0);
        }

        public void paint(Graphics g, int xx, int yy, int w1, int h1) {
            g.setColor(Color.red);
            g.fillRoundRect(xx, yy, w1, h1, w1 / 6, w1 / 6);
            g.setColor(Color.white);
            if (isfraction)
                n.paint(g, nspec, commontext, xx, yy, w1, h1);
            else {
                g.setFont(font);
                g.drawString(commontext,
                             xx + w1 / 2 - metrics.stringWidth(commontext) / 2,
                             h1 / 2 + metrics.getAscent() / 2);
            }
        }
    }
}
