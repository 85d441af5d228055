/*
 * Runs a sorting game: a set of values is scattered over the right of the screen, and the player
 * clicks them one at a time in order, each correct pick sliding into its row of a column at the
 * left margin. Values come either from the sum's integer list or from n values chosen through
 * fractionspec. setup1 builds one number mover per value and records its target row, then scatter
 * spreads them out. afterDraw keeps selected set to the number nearest the mouse and replays a
 * click deferred by click. After one full pass, inc flips and a second pass runs the other way;
 * when that also ends, the game closes with a score.
 */
package shark;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;

/**
 * <B>Number Sort</B>.
 */
public class nsort extends sharkGame {
    Font font;
    FontMetrics metrics;
    number[] numbers;

    /**
     * Shared font settings for n.paint and n.width, filled by n.sizefont in setup1.
     */
    n.nspec nspec = new n.nspec();

    boolean isfraction;
    boolean isrealfraction;
    nmover frmover[];
    n fracs[];
    /**
     * Logical x of the sorted column, in the 0..16384 space that every mover position uses.
     */
    int margin = 204;

    /**
     * Index of the value that must be picked next; it counts up or down by inc and leaves the
     * range when a pass is finished.
     */
    int curr;
    /**
     * Index of the number currently under or nearest the mouse, set in afterDraw and compared with
     * curr in click.
     */
    int selected;
    int inc = 1;
    int maxw;
    /**
     * gtime after which afterDraw re-scatters or ends the game; zero means nothing is pending.
     */
    long wantscatter;
    /**
     * gtime before which click ignores input, so picks cannot land while numbers are still flying
     * to scattered spots.
     */
    long scattering;
    mover start;
    boolean words;
    boolean peeping;
    boolean showdemo;
    int list[];
    /**
     * Pixel width set aside beside a label for its nmover picture.
     */
    int demow = screenwidth / 8;
    boolean nonvulgar, allbases, nopic;
    byte type;


    public nsort() {
        super();
        int base = 0;
        errors = true;
        gamescore1 = true;
        peeps = true;
        clickonrelease = true;
        peep = true;
        wantspeed = false;
        gamePanel.clearWholeScreen = true;

        // Picks the values to sort; in the first branch the entries are built from i+1 and a
        // chosen base.
        if (rgame.currsum.isfraction) {
            isfraction = true;
            if (fractionspec.hasfractions()) {
                isrealfraction = true;
                optionlist = new String[] {"nsort-nonvulgar", "nsort-allbases", "nsort-nopic"};
                nonvulgar = options.option(optionlist[0]);
                allbases = options.option(optionlist[1]);
                nopic = options.option(optionlist[2]);
                int tot = 0;
                if (allbases) {
                    base = 4 + u.rand(7);
                } else {
                    int[] bases = fractionspec.getbases();
                    if (bases == null) {
                        // Up to 20 tries; each takes base from the first entry's d and tot =
                        // max.v*base/max.d, stopping once tot > 2. For example, max 3 over 2 with
                        // base 4 gives tot 6.
                        for (int i = 0; i < 20; i++) {
                            n f[] = fractionspec.getn(12,12);
                            base = f[0].d;
                            n max = n.max(f);
                            tot = max.v * base / max.d;
                            if (tot > 2) {
                                break;
                            }
                        }
                    } else {
                        // Rejects base 2 whenever the list offers any other base.
                        do {
                            base = bases[u.rand(bases.length)];
                        } while (base == 2 && bases.length > 1);
                    }
                }
                // tot is still zero when no tries were made; mixed or summed specs then get at
                // least 12 entries, so base 5 gives max(12,6) = 12.
                if (tot == 0) {
                    tot = (fractionspec.curr.mixed ||
                            fractionspec.curr.somemixed || fractionspec.aresums) ?
                            Math.max(12,base+1) :
                            base;
                }
                fracs = new n[tot];
                for (int i = 0; i < fracs.length; i++) {
                    fracs[i] = new n(i + 1, base, nonvulgar ? (byte) 1 : (byte) 2);
                }
            } else {
                fracs = n.sort(fractionspec.getnsums(2, 12));
            }
            type = wordlist.choosetype(fracs[fracs.length - 1]);
            setupfrmover();
            if (isrealfraction) {
                // Applied after setupfrmover, so the mover at that index keeps the entry it was
                // built from, while the number label later made in setup1 shows n.n1.
                fracs[Math.min(base - 1, fracs.length - 1)] = n.n1;
            }
        } else {
            list = rgame.currsum.sortednum(12);
            Arrays.sort(list);
            // The words option is offered only when every value is below 100.
            if (u.max(list) < 100) {
                optionlist = new String[] {"nsort-words"};
            }
        }
        buildTopPanel();
        markoption();
    }


    /**
     * Builds one nmover per entry in fracs, so frmover[i] pairs with numbers[i] by index.
     */
    void setupfrmover() {
        frmover = new nmover[fracs.length];
        for (int i = 0; i < fracs.length; i++) {
            frmover[i] = new nmover(fracs[i], type);
            // Copies the first mover's thingtot to all the others, so every picture shows the same
            // count.
            if (i > 0 && frmover[0].thingtot > 0) {
                frmover[i].thingtot = frmover[0].thingtot;
            }
            if (type == 3) {
                frmover[i].vertdivide = true;
            }
            if (type == 4 && n.g(fracs[fracs.length - 1], n.n1)) {
                frmover[i].vertdivide = false;
            }

            frmover[i].manager = gamePanel;
            frmover[i].fg = Color.magenta;
            // Every mover gets the roundup of the largest entry, which is the last one because
            // fracs is kept sorted.
            frmover[i].allowfor = fracs[fracs.length - 1].roundup();
            if (frmover[i].type == 0) {
                frmover[i].bg = background;
            }
            frmover[i].mc = background;
            if (i > 0 && (frmover[i].type == 4 ||
                    frmover[i].type == 3)) {
                // Type 3 and 4 movers after the first take their settings from frmover[0].
                frmover[i].copyfrom = frmover[0];
            }
            if (frmover[i].type == 3) {
                frmover[i].h = frmover[i].h * 3/4;
            }
        }
    }


    /**
     * Creates the number movers at the margin at their target rows, then calls scatter to send
     * them away. Each row is a slot h2 = 16384/count tall, and each label is centred in its slot:
     * with 12 numbers h2 is 1365, so index 0 with height 1000 gets targety 0 + 682 - 500 = 182.
     */
    void setup1() {
        if (isfraction) {
            numbers = new number[fracs.length];
            String ss[] = new String[fracs.length];
            for (short i = 0; i < fracs.length; i++) {
                // In compare mode, some entries are randomly swapped for fractionspec.type2's
                // version before their labels are made.
                if (fractionspec.compare && u.rand(2) == 0) {
                    fracs[i] = fractionspec.type2(fracs[i]);
                }
                numbers[i] = new number(i, fracs[i]);
                ss[i] = numbers[i].s;
            }
            int h2 = 16384/numbers.length;
            if (type == 3) {
                // Sizes the font from a sample string built from the largest entry plus the
                // thingtot suffix, since type 3 labels carry that extra text.
                String ns = fracs[fracs.length-1].toString() + nmover.oftext + "44";
                n.sizefont(new String[]{ns}, nspec, screenwidth / 12, screenheight / fracs.length);
                maxw = n.width(nspec, ns) * 16384/screenwidth;
            } else {
                maxw = n.sizefont(fracs, nspec, screenwidth / 8, screenheight) * 16384/screenwidth;
            }
            for (short i = 0; i < numbers.length; i++) {
                numbers[i].w = n.width(nspec, numbers[i].s) * 16384 / screenwidth;
                numbers[i].h = h2;
                addMover(numbers[i], margin,
                        numbers[i].targety = h2 * (wordlist.reverseflag ? (numbers.length-1-i) : i) + h2 /2 - numbers[i].h/2);
            }
        } else {
            if (optionlist != null) {
                // words must be set before the number constructors run, because they read it to
                // choose the spelled-out or comma form.
                words = options.option(optionlist[0]);
            }
            markoption();
            numbers = new number[list.length];
            String ss[] = new String[list.length];
            for (short i = 0; i < list.length; i++) {
                numbers[i] = new number(i, list[i]);
                ss[i] = numbers[i].s;
            }
            font = sizeFont(ss, screenwidth / 4, screenheight);
            metrics = getFontMetrics(font);
            maxw = 0;
            int h2 = 16384/numbers.length;
            for (short i = 0; i < numbers.length; i++) {
                numbers[i].w = metrics.stringWidth(numbers[i].s) * 16384 / screenwidth;
                numbers[i].h = metrics.getHeight() * 16384 / screenheight;
                maxw = Math.max(maxw, numbers[i].w);
                addMover(numbers[i], margin,
                        numbers[i].targety = h2 * (wordlist.reverseflag ? (numbers.length-1-i) : i) + h2 /2 - numbers[i].h/2);
            }
        }
        // When neg is set, the first pass starts from the last index and walks downward.
        curr = neg ? numbers.length - 1 : 0;
        selected = -1;
        inc = neg ? -1 : 1;
        scatter();
    }


    /**
     * Rebuilds the whole round from fresh option values. It clears the movers before
     * super.restart, and setup1 then adds new ones.
     */
    @Override
    public void restart() {
        if (isfraction) {
            showdemo = false;
            peeping = false;
            if (fractionspec.hasfractions()) {
                gamePanel.removeAllMovers();
                super.restart();
                nonvulgar = options.option(optionlist[0]);
                allbases = options.option(optionlist[1]);
                nopic = options.option(optionlist[2]);
                markoption();
                int base = 0;
                int tot = 0;
                if (allbases) {
                    base = 4 + u.rand(7);
                } else {
                    int[] bases = fractionspec.getbases();
                    if (bases == null) {
                        for (int i = 0; i < 20; i++) {
                            n f[] = fractionspec.getn(12,12);
                            base = f[0].d;
                            n max = n.max(f);
                            tot = max.v * base / max.d;
                            if (tot > 2) {
                                break;
                            }
                        }
                    } else {
                        do {
                            base = bases[u.rand(bases.length)];
                        } while (base == 2 && bases.length > 1);
                    }
                }
                if (tot == 0) {
                    tot =
                        (fractionspec.curr.mixed || fractionspec.curr.somemixed || fractionspec.aresums) ?
                        Math.max(12,base+1) :
                        base;
                }
                fracs = new n[tot];
                for (int i = 0; i < fracs.length; i++) {
                    fracs[i] = new n(i + 1, base, nonvulgar ? (byte) 1 : (byte) 2);
                }
                type = wordlist.choosetype(fracs[fracs.length-1]);
                setupfrmover();
                setup1();
            } else {
                gamePanel.removeAllMovers();
                super.restart();
                fracs = n.sort(fractionspec.getnsums(2, 12));
                type = wordlist.choosetype(fracs[fracs.length - 1]);
                setupfrmover();
                setup1();
            }
        } else {
            gamePanel.removeAllMovers();
            super.restart();
            setup1();
        }
    }

    @Override
    public void afterDraw(long time) {
        // A numbers array of null means nothing has been built yet, so the first draw sets up the
        // round.
        if (numbers == null) {
            setup1();
        }

        if (wantscatter != 0 && gtime > wantscatter) {
            wantscatter = 0;
            // curr has left the end opposite to the one the first pass walked toward, so both
            // passes are done. The fanfare waits for spoken words to finish before the exit button
            // and score appear.
            if ((!neg && curr < 0) || (neg && curr >= numbers.length)) {
                noise.play("2G(200)/", false);
                new spokenWord.whenfree(100) {
                    @Override
                    public void action() {
                        noise.play("2G(100)/A(200)/B(200)/3C(400)/4C(200)/", false);
                        exitbutton(8192);
                        score(gametot1 / 4);
                    }
                };
            } else {
                if ((!neg && curr >= numbers.length) || (neg && curr < 0)) {
                    curr = neg ? curr +1 : curr - 1;    // step back into range before sorting the other way
                    scatter();
                }
            }
        }

        int smalldist = Integer.MAX_VALUE;
        for (int i = 0; i < numbers.length; i++) {
            // While a picture shows after an error, a hit anywhere on the label or its picture
            // wins at once and ends the search.
            if (isrealfraction && showdemo && !nopic) {
                Rectangle bb = new Rectangle(numbers[i].x, numbers[i].y,
                        numbers[i].w + demow*16384/screenwidth, numbers[i].h);
                if (bb.contains(gamePanel.mousex,gamePanel.mousey)) {
                    selected = i;
                    break;
                }
            }
            // Otherwise the nearest label centre wins, with distances taken in pixels from each
            // mover's logical centre.
            int xc = gamePanel.mousexs - (numbers[i].x + numbers[i].w/2) * screenwidth / 16384;
            int yc = gamePanel.mouseys - (numbers[i].y + numbers[i].h/2) * screenheight / 16384;
            int dist = xc * xc + yc * yc;
            if (dist < smalldist){
                selected = i;
                smalldist = dist;
            }
        }

        // Completes a click that click stored on its first call, now that selected has been
        // brought up to date.
        if(lastSelectedPoint != null) {
            click(lastSelectedPoint.x,lastSelectedPoint.y);
        }
    }


    /**
     * Chooses a random free spot for each number right of startx and moves all of them there over
     * 1200 ms. With maxw 3000, startx = 204 + max(4096, 3408) = 4300. A spot is retried until its
     * rectangle, widened sideways by range, overlaps no earlier spot.
     */
    void scatter() {
        int lefts[] = new int[numbers.length];
        int tops[] = new int[numbers.length];
        final int mhs = isfraction ? 2730 : 1638;
        final int startx = margin + Math.max(16384/4, maxw + margin*2);
        int range = mhs;
        for (int i = 0; i < numbers.length; ) {
            lefts[i] = startx + u.rand(16384 - numbers[i].w - startx - (isfraction ? range : 0));
            tops[i] = u.rand(16384 - numbers[i].h);
            boolean ok = true;
            for (int j = 0; ok && j < i; j++) {
                if (lefts[i] < lefts[j] + numbers[j].w + range && lefts[i]+numbers[i].w + range> lefts[j] &&
                        tops[i] < tops[j] + numbers[j].h && tops[i]+numbers[i].h > tops[j]) {
                    ok = false;
                }
            }
            if (ok) {
                i++;
            }
        }

        for (int i = 0; i < numbers.length; i++) {
            numbers[i].moveto(lefts[i], tops[i], 1200);
        }
        new Thread(new scatterThread()).start();
        scattering = gtime + 1200;
        // inc decides which prompt and help go with this pass: startlow when it rises, starthigh
        // when it falls.
        if (inc > 0) {
            start = new startlow();
            help("help_nsort");
        } else {
            start = new starthigh();
            help("help_nsortr");
        };
        if (delayedflip && !completed) {
            flip();
        }
    }

    /**
     * Works only during a pass: it removes the prompt, counts the peep and turns on the ghost
     * column drawn in number.paint until the next handled click.
     */
    @Override
    public void peep1() {
        if (curr >= 0 && curr < numbers.length) {
            if (start != null) {
                removeMover(start);
                start = null;
            }
            peeptot++;
            peepsView.setText(String.valueOf(peeptot));
            peepsView.setFont(sharkStartFrame.treefont);
            peeping = true;
        }
    }

    /**
     * Prompt for an ascending pass, placed at the top of the margin column, or at the bottom when
     * neg is set.
     */
    class startlow extends mover {
        String s[] = u.splitString(sayit = rgame.getParm("startlow"));
        Font f;
        FontMetrics m;

        startlow() {
            f = sizeFont(s, screenwidth / 6, screenheight);
            m = getFontMetrics(f);
            Dimension t = u.getdim(s, m, 0);
            w = t.width * 16384/screenwidth;
            h = t.height * 16384/screenheight;
            addMover(this, margin, neg ? (16384 - h) : 0);
        }


        @Override
        public void paint(Graphics g, int left, int top, int width, int height) {
            // Each line is centred across the width in its own band of height/s.length, clamped so
            // it never starts left of x 0.
            int h2 = height / s.length;
            g.setFont(f);
            g.setColor(Color.black);
            for (int i = 0; i < s.length; i++, top += h2) {
                g.drawString(s[i], Math.max(0, left + width / 2 - m.stringWidth(s[i]) / 2),
                        top + h2 / 2 + m.getAscent() / 2);
            }
        }
    }

    /**
     * Prompt for a descending pass, placed at the end opposite to startlow.
     */
    class starthigh extends mover {
        String s[] = u.splitString(sayit = rgame.getParm("starthigh"));
        Font f;
        FontMetrics m;

        starthigh() {
            f = sizeFont(s, screenwidth / 6, screenheight);
            m = getFontMetrics(f);
            Dimension t = u.getdim(s, m, 0);
            w = t.width * 16384/screenwidth;
            h = t.height * 16384/screenheight;
            addMover(this, margin, neg ? 0 : (16384 - h));
        }


        @Override
        public void paint(Graphics g, int left, int top, int width, int height) {
            int h2 = height / s.length;
            g.setFont(f);
            g.setColor(Color.black);
            for (int i = 0; i < s.length; i++, top += h2) {
                g.drawString(s[i], Math.max(0, left + width / 2 - m.stringWidth(s[i]) / 2),
                        top + h2 / 2 + m.getAscent() / 2);
            }
        }
    }


    /**
     * One sortable label. pos is its index in sorted order and is compared against curr and
     * selected.
     */
    class number extends mover {
        String s;
        int targety;
        int pos;

        number(int pos, int v) {
            this.pos = pos;
            if (words) {
                s = u.numberinwords(v);
            } else {
                s = u.numberwithcommas(v);
            }
        }

        number(int pos, n fr) {
            this.pos = pos;
            s = fr.toString();
            // For type 2 entries whose v and d share a factor and that are not whole, the label
            // also shows "=" and the type 1 form.
            if (!nonvulgar && fr.type == 2 && u.commonfactor(fr.v, fr.d) && fr.v % fr.d != 0) {
                s += "=" + (new n(fr.v, fr.d, (byte) 1)).toString();
            }
            if (frmover[0].type == 3) {
                if (fr.v >= fr.d) {
                    s += u.mults + String.valueOf(frmover[0].thingtot);
                } else {
                    s += nmover.oftext + String.valueOf(frmover[0].thingtot);
                }
            }
        }


        @Override
        public void paint(Graphics g, int left, int top, int width, int height) {
            // Black marks a placed number; white marks the selected or moving one; red marks every
            // other scattered one.
            if (x == margin) {
                g.setColor(Color.black);
            } else if (pos == selected || ismoving()) {
                g.setColor(white());
            } else {
                g.setColor(Color.red);
            }
            if (isfraction) {
                n.paint(g, nspec, s, left, top, width, height);
                // Pictures are drawn beside placed numbers, or beside all numbers after a wrong
                // pick.
                if (isrealfraction && (x == margin || showdemo) && !nopic) {
                    if (frmover[pos].type == 3) {
                        frmover[pos].paint(g, left + width + demow/8, top+height/8, demow * 7 / 8, height * 3 / 4);
                    } else {
                        frmover[pos].paint(g, left + width, top, demow, height);
                    }
                }
            } else {
                g.setFont(font);
                g.drawString(s, left, top + height / 2 + metrics.getAscent() / 2);
            }
            // Peeping draws each unplaced label in magenta at its target row, and outlines the row
            // the next pick should fill.
            if (peeping && x != margin) {
                g.setColor(Color.magenta);
                if (isfraction) {
                    n.paint(g, nspec, s, margin * screenwidth / 16384, targety * screenheight / 16384, width, height);
                    if (isrealfraction) {
                        frmover[pos].paint(g, margin * screenwidth / 16384 + width, targety * screenheight / 16384,
                                demow, height);
                    }
                } else {
                    g.drawString(s, margin * screenwidth / 16384, words ?
                        (targety * screenheight / 16384 + height / 2 - metrics.getHeight() / 2 + metrics.getAscent())
                        : (targety * screenheight / 16384 + height / 2 + metrics.getAscent() / 2));
                }
                if (pos == curr) {
                    g.setColor(Color.white);
                    g.drawRect(margin * screenwidth / 16384, targety * screenheight / 16384, isrealfraction ? (width+demow) : width, height);
                }
            }
        }
    }

    /**
     * Plays the scatter scale on its own thread so the draw loop is not held up while it sounds.
     */
    public class scatterThread implements Runnable {
        @Override
        public void run() {
            noise.play("2C(70)/D(70)/E(70)/F(70)/G(70)/A(70)/B(70)/3C(70)/D(70)/E(70)/F(70)/G(70)/A(70)/B(70)/4C(70)/", true);
        }
    }



    /**
     * Works in two calls: the first stores the point and returns false, and afterDraw then calls
     * again once selected is fresh. Input is ignored outside a pass or before scattering has
     * finished.
     */
    @Override
    public boolean click(int x, int y) {
        if (this.curr < numbers.length && this.curr >= 0 && gtime >= scattering) {
            if (lastSelectedPoint == null){
                lastSelectedPoint = new Point(x,y);
                return false;
            }
            lastSelectedPoint = null;

            if (peeping) {
                peeping = false;
            }
            if (start != null) {
                removeMover(start);
                start = null;
            }
            if (selected == this.curr) {
                showdemo = false;
                gamescore(1);
                numbers[this.curr].moveto(margin, numbers[this.curr].targety, 500);
                int thecurr = this.curr;
                // The note rises with each pick: octave 2 + curr/3 and letter CEG[curr%3], so curr
                // 4 plays "3E(200)/".
                noise.play(String.valueOf(2 + this.curr/3) + "CEG".charAt(this.curr % 3) + "(200)/", false);
                this.curr += inc;
                // The pass is over; a re-scatter is scheduled one second later and inc is
                // reversed, but only after the first pass, so after the second pass inc stays
                // unchanged and afterDraw ends the game.
                if (this.curr >= numbers.length || this.curr < 0) {
                    wantscatter = gtime + 1000;
                    if ((!neg && inc==1) || (neg && inc==-1)) {
                        inc = -inc; // sort the other way next time
                    }
                }
                if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(2)) {
                    return true;
                }
            } else {
                // A wrong pick costs a point and turns on the pictures.
                error();
                noise.groan();
                showdemo = true;
                gamescore(-1);
            }
            return true;
        } else {
            return true;
        }
    }


}
