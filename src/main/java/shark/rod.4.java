package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Base implementation of movable 3d rod
 * Class specs are in rodspec
 */
public class rod extends mover {
    /**
     * Size-dependent fields such as the fonts, metrics, unit, dim and inc3d are copied into split
     * pieces whenever their font differs from this spec's.
     */
    public static class rodspec {
        public boolean numinside;            // number is inside rod
        public boolean vert;            // rods oriented vertically
        public boolean showindividual;            // show sub-units 1..10
        public boolean show3d;                // rods are 3D
        public boolean selectgroup;        // rods are click-selectable for dragging, even when not selecting individually
        public boolean selectpart;        // select obj on mouseover
        public boolean canadd;            // rods can be added together by dragging
        public boolean mousecontrol;
        public boolean linerods;        // draw 3D lines in cubes
        public boolean surround;        // draw cyan square around rods

        public byte allow;                // bitmask of types allowed
        public byte numpos;                 // number position 0 none, 2 left, 3 right, 4 top, 5 bottom
        public n.nspec nspec;        // number label spec
        public n.nspec bignspec; // big fonts

        public int unit;                        // screen unit size
        public int dim;                            //nominal size
        public int inc3d;                        //3D increment
        public int numberh, numberw;        // number label dimensions (hw and w)
        int incx, incx2, incy;
        int maxht;                                // maximum rod height
        public Font font, bigfont;            // tiny font for number label, big font for "?"
        public FontMetrics m, mb;                // corresponding FontMetrics

        // extra border with which to surround rod
        public int lborder = 4, rborder = 4, tborder = 4, bborder = 4;
        public byte blockwhere;            // 1 visible block to left of rod, 2 right, 3 beneath (in purchase grid)
        public Color invisiblecolor;    // predetermined color to draw invisible rods with
    }

    public rodspec spec;        // don't share specs unless sizes are equal!
    rod[] group;                // array of rods in selected group, if any

    public boolean invisible, gotunit, gotfr, got10, got100;
    public boolean needunit, need10, need100;
    public Color invisibleborder, invisiblemiddle;
    public int val, actual, target = -1, numlen, type;        // actual val slightly different from val for smaller rods
    public int splitoff, splitx, splity;        // number in hollow rod being dragged out and where the hash should be
    public rod splitup[];
    public String s, s2;
    public Color color1, color2, color3;        // 1 fill, 2 outline, 3 number
    public int x1, x2, x3, x4, y1, y2, y3, y4, xx, yy;
    public boolean addarrow,            // show red "?" above the surround box
            neg,                        // is rod negative: rods are drawn with gray outline and background fill
            notbg,                    // don't draw background
    nonum, flashing, dontdraw;
    public long startrotate;        // start time for animated rod rotation (0 for none)
    public int timerotate;                // time to do rotation
    public boolean scattered;

    rod unitrod;            //rod for scattered mode
    int[] scatterx;        //positions of unit rods in scattered mode

    boolean selectedfordrop;    //selected recipient of rodgroup when bobbling in whole-group mode

    boolean isfraction;        //fraction piece
    /**
     * This is shared by all rods. A fraction rod's length is dim*fractionboost*v/d.
     */
    public static int fractionboost = 16;    //size multiplier for fraction pieces

    public static int depthboost = 1;        //depth multiplier for horizontal unit rods
    public n fr, actualfr, markfr;        //fraction value, actual, mark
    public int markpos;
    Rectangle markfrrect;            //zone for fraction label
    public boolean padding;            //padding block
    public boolean rightnotfree, leftisfree;  //do we go right or left if label is wide?
    /**
     * This is shared by every rod. Values above 1 switch invisible rods to splitting by units,
     * tens and hundreds, and change the split threshold to 10*lcm.
     */
    public static int lcm = 1;
    Point lastSelectedPointRod;

    /**
     * paints rod, handling invisible and split rods
     * @param g  canvas to draw on
     * @param xp left edge
     * @param yp top edge
     * @param w width of containing box
     * @param h height of containing box
     * @param limit total negative value overlaid on the pieces, 0 for none
     * @param filled value already drawn before this piece
     */
    void paint(Graphics g, int xp, int yp, int w, int h, int limit, int filled) {
        int dim, inc3d, xadd3d, depth, xl, yl, cw;
        boolean vert, didsplit = false;
        // Very large values return before any corner is recomputed, so x1..y4 keep whatever the
        // previous paint left in them.
        if (val > 10000) return;
        vert = spec.vert;            //short name for repeated test
        dim = spec.dim;                //dimension
        inc3d = spec.inc3d;            //3d increment
        xadd3d = 0;
        if (spec.numpos != 0) {
            if (spec.numpos == 4 && !spec.numinside) y1 += spec.m.getAscent() + 1;
            else if (spec.numpos == 2 && !spec.numinside) x1 += spec.numberw * numlen;
        }

        if (isfraction) {
            if (vert) {
                cw = dim;
                // For example, dim=4 with the default boost of 16 and a fraction of 3/4 gives
                // (4*16*3)/4=48. Multiplying before dividing keeps small fractions from rounding
                // to zero.
                depth = dim * fractionboost * actualfr.v / actualfr.d;
            }
            else {
                cw = dim * fractionboost * actualfr.v / actualfr.d;
                depth = dim;
            }
            if (spec.show3d) xadd3d = inc3d;
        }
        else if (type == 1) {
            if (vert) {
                cw = dim;
                depth = dim * actual;
            }
            else {
                cw = dim * actual;
                // Horizontal unit rods run along x, and only their depth is scaled by depthboost.
                depth = dim * depthboost;
            }
            if (spec.show3d) xadd3d = inc3d;
        }
        else if (type == 10) {
            if (vert) {
                // For example, a vertical ten-rod with actual=30 and dim=4 is 12 wide and 40 tall.
                cw = dim * (actual / 10);
                depth = dim * 10;
            }
            else {
                cw = dim * 10;
                depth = dim * (val / 10);
            }
            if (spec.show3d) xadd3d = inc3d;
        }
        else if (type == 100) {
            depth = dim * 10;
            cw = dim * 10;
            // A hundred is a flat 10x10 square, and more hundreds stack in depth. For example, 300
            // gives xadd3d=3*inc3d.
            xadd3d = inc3d * (actual / 100);
        }
        else {
            // Any other type is drawn as thousand-blocks of 10x10 squares, with depth 10*inc3d.
            if (vert) {
                cw = dim * 10;
                depth = cw * (actual / 1000);
            }
            else {
                depth = dim * 10;
                cw = depth * (actual / 1000);
            }
            xadd3d = inc3d * 10;
        }
        // The rod sits on the bottom of the box. For example, yp=100, h=80, depth=40, xadd3d=4 and
        // incy=2 give y1=134, y2=138 and y4=178, which is yp+h-incy.
        y1 = yp + h - depth - xadd3d - spec.incy;
        // This centres the rod horizontally between the incx and incx2 margins. For example, xp=0,
        // w=100, cw=40, xadd3d=4 and incx=incx2=2 give x1=2+(100-40-4-4)/2=28.
        x1 = xp + spec.incx + (w - cw - xadd3d - spec.incx - spec.incx2) / 2;

        // Flat rods of type 10 or less get no 3D offset, so their back edges coincide with the
        // front: x2=x1, y2=y1, x4=x3 and y3=y4.
        if (!spec.show3d && type <= 10) x2 = x1;
        else x2 = x1 + xadd3d;

        if (!spec.show3d && type <= 10) {
            x4 = x3 = x1 + cw;
            y2 = y1;
            y4 = y3 = y1 + depth;
        }
        else {
            x3 = x1 + cw;
            x4 = x2 + cw;
            y2 = y1 + xadd3d;
            y3 = y1 + depth;
            y4 = y2 + depth;
        }
        // In case we are not drawing, can't go any further
        if (g == null || dontdraw) return;

        if (invisible && (gotunit || gotfr || got10 || got100)) {
            //temporarily split, turning on visibility if offered and turning invisible piece
            // and draw
            if (lcm > 1) {
                tempsplitdecimal();
                // p walks the split pieces in unit, ten, hundred order. tempsplitdecimal must
                // produce exactly one piece per set need flag, in that order, or the wrong piece
                // is hidden.
                int p = 0;
                if (needunit) {
                    if (!gotunit) {
                        splitup[p].invisible = true;
                        splitup[p].spec.invisiblecolor = spec.invisiblecolor;
                    }
                    p++;
                }
                if (need10) {
                    if (!got10) {
                        splitup[p].invisible = true;
                        splitup[p].spec.invisiblecolor = spec.invisiblecolor;
                    }
                    p++;
                }
                if (need100) {
                    if (!got100) {
                        splitup[p].invisible = true;
                        splitup[p].spec.invisiblecolor = spec.invisiblecolor;
                    }
                }
            }
            else {
                tempsplit();
                // With lcm 1 there are two pieces. If the unit part has been supplied, piece 1 is
                // hidden, otherwise piece 0.
                splitup[gotunit ? 1 : 0].invisible = true;
                splitup[gotunit ? 1 : 0].spec.invisiblecolor = spec.invisiblecolor;
            }
            xl = x1;
            yl = y1;
            for (int p = 0; p < splitup.length; p++) {
                // Piece sizes are held in 16384ths of the screen. For example, w=4096 on an
                // 800-pixel-wide screen paints 200 pixels wide.
                splitup[p].paint(g, xl, yl, splitup[p].w * manager.screenwidth / 16384, splitup[p].h * manager.screenheight / 16384);
                xl += splitup[p].w * manager.screenwidth / 16384;
            }
            // The split is discarded after drawing, so the next paint splits again from the
            // current got/need flags.
            splitup = null;
        }
        else if (val > 0 && !invisible) {
            // Negative rods are filled with the background colour.
            if (!neg) g.setColor(color1);
            else g.setColor(manager.getBackground());

            // Unit rods longer than 10*lcm, and improper fractions with a remainder such as 7/3,
            // are split just for this paint. didsplit makes sure the split is thrown away
            // afterwards.
            if (splitup == null && (!isfraction && type == 1 && val > 10 * lcm ||
                    isfraction && fr.v > fr.d && fr.v % fr.d != 0)) {
                tempsplit();
                didsplit = true;
            }
            if (splitup != null) {
                int afterneg, before, p, x, y;
                afterneg = 0;
                before = 0;
                for (p = 0; p < splitup.length; p++) if (splitup[p].spec.font != spec.font)
                    copyspecsize(spec, splitup[p].spec);
                // Pieces are laid along x when the rod's length runs along x. That covers
                // horizontal unit and fraction rods, and vertical tens, whose width is
                // dim*(actual/10).
                if ((type == 1 || isfraction) && !vert && type != 10 || type == 10 && vert && !isfraction) {
                    x = x1;
                    y = y1;
                    for (p = 0; p < splitup.length; p++) {
                        // Negative pieces are drawn first. The positive pieces then restart at x1,
                        // so they share the same origin. afterneg (the negative total) and before
                        // (the value already drawn) let each positive piece shade its overlapped
                        // part.
                        if (splitup[p].neg) {
                            splitup[p].paint(g, x, y, splitup[p].w * manager.screenwidth / 16384, splitup[p].h * manager.screenheight / 16384);
                            afterneg += splitup[p].val;
                            x += dim * (splitup[p].val / lcm / splitup[p].type);
                        }
                    }
                    x = x1;
                    y = y1;
                    for (p = 0; p < splitup.length; p++) {
                        if (!splitup[p].neg) {
                            splitup[p].paint(g, x, y, splitup[p].w * manager.screenwidth / 16384, splitup[p].h * manager.screenheight / 16384, afterneg, before);
                            // A divider is drawn between adjacent pieces but not before the first
                            // piece, and not when the split is only temporary.
                            if (x > x1 && !didsplit) {
                                g.setColor(color3);
                                g.drawLine(splitup[p].x1, splitup[p].y2, splitup[p].x1, splitup[p].y4);
                                g.drawLine(splitup[p].x1, splitup[p].y2, splitup[p].x2, splitup[p].y1);
                            }
                            if (isfraction) x += splitup[p].w * manager.screenwidth / 16384;
                            else x += dim * (splitup[p].val / splitup[p].type);
                            before += splitup[p].val;
                        }
                    }
                }
                else if ((type == 1 || isfraction) && vert || type == 10 && !vert) {
                    x = x1;
                    // Vertical stacks grow upward from the bottom edge y3.
                    y = y3;
                    for (p = 0; p < splitup.length; p++) {
                        if (splitup[p].neg) {
                            y -= dim * (splitup[p].val / splitup[p].type);
                            splitup[p].paint(g, x, y, splitup[p].w, splitup[p].h);
                            afterneg += splitup[p].val;
                        }
                    }
                    x = x1;
                    y = y3;
                    for (p = 0; p < splitup.length; p++) {
                        if (!splitup[p].neg) {
                            y -= dim * (splitup[p].val / splitup[p].type);
                            splitup[p].paint(g, x, y, splitup[p].w * manager.screenwidth / 16384, splitup[p].h * manager.screenheight / 16384, afterneg, before);
                            if (y < y3 - dim * (splitup[p].val / splitup[p].type)) {
                                g.setColor(color3);
                                g.drawLine(splitup[p].x1, splitup[p].y4, splitup[p].x3, splitup[p].y4);
                                g.drawLine(splitup[p].x3, splitup[p].y4, splitup[p].x4, splitup[p].y3);
                            }
                            before += splitup[p].val;
                        }
                    }
                }
                else if (type == 100) {
                    int xp2, yp2;
                    xp2 = x2;
                    yp2 = y1;
                    // Hundred squares are walked from last to first. Each is pushed back by inc3d
                    // per hundred it holds.
                    for (p = splitup.length - 1; p >= 0; p--) {
                        if (!splitup[p].neg) {
                            xp2 = xp2 - spec.inc3d * (splitup[p].val / splitup[p].type);
                            // notbg is set only around this call and restored at once, so the
                            // piece's own setting is left as it was.
                            splitup[p].notbg = true;
                            splitup[p].paint(g, xp2, yp2, splitup[p].w * manager.screenwidth / 16384, splitup[p].h * manager.screenheight / 16384);
                            splitup[p].notbg = false;
                            if (xp2 > x1) {
                                g.setColor(color3);
                                g.drawLine(splitup[p].x2, splitup[p].y1, splitup[p].x4, splitup[p].y1);
                                g.drawLine(splitup[p].x4, splitup[p].y1, splitup[p].x4, splitup[p].y3);
                            }
                            yp2 = yp2 + spec.inc3d * (splitup[p].val / splitup[p].type);
                        }
                    }
                    for (p = splitup.length - 1; p >= 0; p--) if (splitup[p].neg) afterneg += splitup[p].val;
                    // Negative hundreds start offset by the total negative hundreds. For example,
                    // afterneg=300 shifts by 3*inc3d.
                    xp2 = x1 + afterneg / 100 * inc3d;
                    yp2 = y2 - afterneg / 100 * inc3d;
                    for (p = splitup.length - 1; p >= 0; p--) {
                        if (splitup[p].neg) {
                            xp2 = xp2 - spec.inc3d * (splitup[p].val / splitup[p].type);
                            splitup[p].paint(g, xp2, yp2, splitup[p].w * manager.screenwidth / 16384, splitup[p].h * manager.screenheight / 16384, afterneg, before);
                            if (xp2 > x1) {
                                g.setColor(color3);
                                g.drawLine(splitup[p].x2, splitup[p].y1, splitup[p].x4, splitup[p].y1);
                                g.drawLine(splitup[p].x4, splitup[p].y1, splitup[p].x4, splitup[p].y3);
                            }
                            yp2 = yp2 + spec.inc3d * (splitup[p].val / splitup[p].type);
                        }
                    }
                }
            }
            else {
                // Scattered mode applies only to unit rods of 2..9. It draws separate unit cubes
                // at random columns instead of one bar.
                if (type == 1 && scattered && val < 10 && val > 1) {
                    if (scatterx == null) {
                        scatterx = new int[10];
                        for (int i = 0; i < 10; i++) {
                            // Neighbouring positions must differ by at least 4 units. The
                            // positions are cached in scatterx, so the cubes do not jump between
                            // repaints.
                            do {
                                scatterx[i] = 3 + u.rand(9);
                            }
                            while (i > 0 && Math.abs(scatterx[i - 1] - scatterx[i]) < 4);
                        }
                        // The unit cube gets a copy of the spec with no border, surround or label,
                        // and is resized before it is constructed.
                        rodspec sp = copyspec(spec);
                        sp.surround = false;
                        sp.bborder = sp.tborder = sp.rborder = sp.lborder = 0;
                        sp.numpos = 0;
                        resize(sp);
                        unitrod = new rod(1, 1, sp);
                    }
                    for (int i = 0; i < val; i++) {
                        unitrod.paint(g, xp + scatterx[i] * spec.unit, y4 - (i + 1) * dim, dim, dim);
                    }
                }
                else if (startrotate != 0) {
                    long t;
                    double r;
                    sharkpoly p1;
                    sharkpoly p2;

                    t = sharkGame.gtime();
                    // r moves from 0 to -π/2 over timerotate and then stays at -π/2. Half the time
                    // gives -π/4. timerotate must not be zero.
                    r = -Math.PI / 2 * Math.min(timerotate, t - startrotate) / timerotate;
                    sharkpoly bigpoly = new sharkpoly(new int[]{x1, x2, x4, x4, x3, x1}, new int[]{y2, y1, y1, y3, y4, y4}, 6);
                    p1 = bigpoly.simplerotate(x1, y1, r);
                    sharkpoly smallpoly = new sharkpoly(new int[]{x1, x3, x3, x1}, new int[]{y2, y2, y4, y4}, 4);
                    p2 = smallpoly.simplerotate(x1, y1, r);

                    if (!notbg) {
                        g.setColor(color1);
                        g.fillPolygon(p1);            //whole 3d top
                    }
                    g.setColor(color2);
                    g.drawPolygon(p1);            //whole 3d top outline
                    g.drawPolygon(p2);            //rectangular front face outline
                    // This return skips the number label, the splitoff hatch, the surround and the
                    // replayed click for as long as the rotation is active.
                    return;
                }
                //1d view
                else if (!spec.show3d && type <= 10) {
                    if (!notbg) {
                        g.fillRect(x1, y1, cw, depth);
                        if (isfraction && fr.v < fr.d) {
                            if (spec.numpos != 0) {
                                markfrrect = null;
                                g.setColor((markpos == 5) ? Color.white : Color.black);
                                if (markfr != null) {
                                    int nx, ny;
                                    int nw;
                                    String s;
                                    // When the mark denominator differs, the label also shows the
                                    // equivalent fraction. For example, fr=1/2 with markfr.d=6
                                    // gives numerator 1*6/2=3.
                                    if (markfr.d != fr.d) s = fr.toString() + " = " + new n(fr.v * markfr.d / fr.d, markfr.d, (byte) 2);
                                    else s = fr.toString();
                                    // nw is half the label width, including a trailing space.
                                    nw = n.width(spec.nspec, s + " ") / 2;
                                    // markpos 4 puts the label one depth above the rod, 5 puts it
                                    // just below, and anything else puts it at the top edge.
                                    ny = (markpos == 4) ? y1 - depth : (markpos == 5) ? y4 : y1;
                                    nx = x1 + cw / 2 - nw;
                                    if (markpos == 1) {
                                        if (nw > cw / 2) {
                                            // A negative nx suppresses the label entirely, because
                                            // n.paint is guarded by nx >= 0.
                                            if (rightnotfree) nx = -1;
                                            else {
                                                nx = x4 + 2;
                                                g.setColor(Color.white);
                                            }
                                        }
                                    }
                                    else {
                                        // markfrrect is cleared first so a stale rectangle is
                                        // never compared. The label is then shifted sideways past
                                        // any other rod's label it overlaps.
                                        markfrrect = new Rectangle(nx, ny, nw * 2, depth);
                                        Rectangle qr;
                                        for (int m = 0; m < manager.mtot; m++)
                                            if (manager.m[m] != this && manager.m[m] instanceof rod &&
                                                    (qr = ((rod) manager.m[m]).markfrrect) != null && qr.intersects(markfrrect)) {
                                                if (qr.x < nx) markfrrect.x = nx = qr.x + qr.width + 2;
                                                else markfrrect.x = nx = (qr.x - nw * 2 - 2);
                                            }
                                    }
                                    if (padding) g.setColor(color3);
                                    if (nx >= 0) n.paint(g, spec.nspec, s, nx, ny, nw * 2, depth);
                                    g.setColor((markpos == 5) ? Color.white : Color.black);
                                    if (markpos != 1) {
                                        g.drawLine(x1, ny, x1, ny + depth);
                                        g.drawLine(x1 + cw, ny, x1 + cw, ny + depth);
                                        if (markpos == 5) g.drawLine(x1, ny + depth, x1 + cw, ny + depth);
                                        else g.drawLine(x1, ny, x1 + cw, ny);
                                    }
                                }
                            }
                            if (markfr != null && markpos != 1) {
                                // k is the number of mark subdivisions inside fr. For example,
                                // fr=2/3 with markfr.d=6 gives k=4. Ticks are drawn only if each
                                // slice is wider than 4 pixels.
                                int k = fr.v * markfr.d / fr.d;
                                g.setColor(color2);
                                if ((x3 - x1) / k > 4)
                                    for (int p = 1; p < k; p++) {
                                        g.drawLine(x1 + (x3 - x1) * p / k, y2, x1 + (x3 - x1) * p / k, y4);
                                    }
                            }
                        }
                    }
                    // A flashing rod gets a white outline on a random half of its repaints.
                    g.setColor((flashing && u.rand(2) == 0) ? Color.white : color2);
                    g.drawRect(x1, y1, cw, depth);

                    if (spec.showindividual || vert && type == 10) {
                        int x;
                        for (x = x1 + dim; x < x4; x = x + dim) g.drawLine(x, y1, x, y4);
                    }
                    if (spec.showindividual || !vert && type == 10) {
                        int y;
                        for (y = y1 + dim; y < y4; y = y + dim) g.drawLine(x1, y, x4, y);
                    }
                    // For tens or hundreds holding more than one block, a white line marks where
                    // the first ten units end.
                    if (val > type * 10 && type > 1) {
                        g.setColor(Color.white);
                        if (type == 10) {
                            if (vert) {
                                g.drawLine(x1 + dim * 10, y2, x1 + dim * 10, y4);
                                if (spec.show3d) g.drawLine(x1 + dim * 10, y2, x2 + dim * 10, y1);
                            }
                            else {
                                g.drawLine(x2, y4 - dim * 10, x4, y4 - dim * 10);
                                if (spec.show3d) g.drawLine(x3, y4 - dim * 10, x4, y3 - dim * 10);
                            }
                        }
                        else if (type == 100) {
                            int xx = inc3d * 10;
                            g.drawLine(x1 + xx, y2 - xx, x3 + xx, y2 - xx);
                            g.drawLine(x3 + xx, y2 - xx, x3 + xx, y4 - xx);
                        }
                    }
                }
                else {
                    // This is a partial fill when a negative amount overlays this piece. The whole
                    // shape is painted as background first, then color1 is drawn only beyond the
                    // overlaid part.
                    if (limit > 0 && filled < limit) {
                        g.setColor(manager.getBackground());
                        g.fillPolygon(new int[]{x1, x2, x4, x4, x3, x1}, new int[]{y2, y1, y1, y3, y4, y4}, 6);        //whole 3d top
                        g.setColor(color1);
                        if (filled + val > limit) {
                            int sad;
                            if (vert && type == 1 || !vert && type == 10) {
                                // sad is the overlaid length in pixels. For example, limit=5,
                                // filled=2, type=1 and dim=4 give sad=12. If filled+val is at most
                                // limit, the whole piece stays background.
                                sad = (limit - filled) / type * dim;
                                g.fillPolygon(new int[]{x1, x2, x4, x4, x3, x1}, new int[]{y2, y1, y1, y3 - sad, y4 - sad, y4 - sad}, 6);        //whole 3d top
                            }
                            else if (!vert && type == 1 || vert && type == 10) {
                                sad = (limit - filled) / type * dim;
                                g.fillPolygon(new int[]{x1 + sad, x2 + sad, x4, x4, x3, x1 + sad}, new int[]{y2, y1, y1, y3, y4, y4}, 6);        //whole 3d top
                            }
                        }
                    }
                    else if (!notbg)
                        g.fillPolygon(new int[]{x1, x2, x4, x4, x3, x1}, new int[]{y2, y1, y1, y3, y4, y4}, 6);
                    if (!neg) g.setColor((flashing && u.rand(2) == 0) ? Color.white : color2);
                    else g.setColor(Color.gray);
                    g.drawRect(x1, y2, cw, depth);        //front face
                    g.drawLine(x1, y2, x2, y1);        //front face top outline
                    g.drawLine(x2, y1, x4, y1);        //whole 3d top
                    g.drawLine(x3, y2, x4, y1);        //front face top outline
                    g.drawLine(x4, y1, x4, y3);        //whole 3d right
                    g.drawLine(x4, y3, x3, y4);        //front face bottom outline

                    if (spec.showindividual || vert && type == 10) {
                        int count = 1;
                        for (int x = x1 + dim; x < x3; x = x + dim) {
                            g.drawLine(x, y2, x, y4);        //lines left-right
                            // The fifth line is doubled to mark the midpoint of a ten.
                            if (count == 5 && type == 10 && spec.vert && !notbg) g.drawLine(x + 1, y2, x + 1, y4);
                            count++;
                        }
                    }
                    if (spec.showindividual || type == 100) {
                        int count = 1;
                        // These lines run along the depth of the right face, one every inc3d.
                        for (int x = x3 + inc3d, d = inc3d; x < x4; x = x + inc3d, d = d + inc3d) {
                            g.drawLine(x, y2 - d, x, y4 - d);        //lines left-right
                            if (count == 5 && type == 100 && !notbg) g.drawLine(x + 1, y2 - d, x + 1, y4 - d);
                            count++;
                        }
                    }
                    if (vert && type == 1000) {
                        for (int y = y2 + dim * 10; y < y4; y = y + dim * 10) {
                            g.drawLine(x1, y, x3, y);
                            g.drawLine(x3, y, x4, y - inc3d * 10);
                        }
                    }

                    if (spec.showindividual || !vert && type == 10) {
                        //lines front-back
                        for (int y = y2 + dim; y < y4; y = y + dim) g.drawLine(x1, y, x3, y);
                    }

                    if (spec.showindividual || type == 100) {
                        //lines front-back
                        int back = x1 + inc3d;
                        int vup = y2 - inc3d;
                        int count = 1;
                        // These are the back lines on the top face, stepping up and right by inc3d
                        // each time.
                        while (back < x2) {
                            g.drawLine(back, vup, back + cw, vup);
                            if (count == 5 && type == 100 && !notbg) g.drawLine(back, vup + 1, back + cw, vup + 1);
                            back = back + inc3d;
                            vup = vup - inc3d;
                            count++;
                        }
                        for (int y = dim; y < y4 - y2; y = y + dim) {
                            //lines bottom-top
                            g.drawLine(x3, y4 - y, x4, y3 - y);
                            back = back + inc3d;
                        }
                        count = 1;
                        for (int x = dim; x < x3 - x1; x = x + dim) {
                            //lines left-right
                            g.drawLine(x1 + x, y2, x2 + x, y1);
                            if (count == 5 && type == 10 && spec.vert && !notbg)
                                g.drawLine(x1 + x + 1, y2, x2 + x + 1, y1);
                            back = back + inc3d;
                            count++;
                        }
                    }
                    if (!vert && type == 1000) {
                        for (int x = x1 + dim * 10; x < x3; x = x + dim * 10) {
                            g.drawLine(x, y2, x, y4);
                            g.drawLine(x, y2, x + inc3d * 10, y1);
                        }
                    }
                }
                if (spec.linerods) {
                    g.setColor(Color.white);
                    g.drawLine(x2, y1, x1, y2);
                    g.drawLine(x1, y2, x1, y4);
                }
            }
            // Only a split made in this paint is dropped. A split set by the caller is kept.
            if (didsplit) splitup = null;

            // number label
            if (spec.numpos != 0 && !nonum && markfr == null) {
                g.setFont(spec.font);
                if (spec.numinside) {
                    if (spec.numpos == 5) yy = y4 - 1;
                    else if (spec.numpos == 4) yy = y1 + spec.numberh + 1;
                    else yy = (y4 + y1 + spec.numberh) / 2;
                    if (spec.numpos == 2) xx = x1 + dim / 2;
                    else if (spec.numpos == 3) xx = x4 - dim / 2;
                    else xx = (x1 + x4) / 2;
                    g.setColor(color3);
                }
                else {
                    if (spec.numpos == 5) yy = y4 + spec.m.getAscent();
                    else if (spec.numpos == 4) yy = y1 - 1;
                    else yy = (y4 + y1 + spec.numberh) / 2;
                    if (spec.numpos == 2) xx = x1 - dim;
                    else if (spec.numpos == 3) xx = x4;
                    else xx = (x1 + x4) / 2;
                    g.setColor(Color.black);
                }
                if (splitup == null) {
                    if (isfraction) {
                        if (!didsplit) n.paint(g, spec.nspec, s, x1, y2 - 2, x3 - x1, y4 - y2);
                        else {
                            int tw = n.width(spec.nspec, s);
                            int th = n.height(spec.nspec, s);
                            // The label is centred only if it fits in the rod, and not when lcm is
                            // 100 and val is under 10. Otherwise it goes to the right of the rod
                            // in white when that side is free.
                            if (tw < cw && (lcm != 100 || val >= 10))
                                n.paint(g, spec.nspec, s, xx - tw / 2, y2 - 2 - th, tw, th);
                            else if (!rightnotfree) {
                                g.setColor(Color.white);
                                n.paint(g, spec.nspec, s, x4 + dim, yy - 2 - th, tw, th);
                            }
                            else n.paint(g, spec.nspec, s, xx - tw / 2, y2 - 2 - th, tw, th);
                        }
                    }
                    else {
                        int sw = spec.m.stringWidth(s);
                        if (sw <= cw && (lcm != 100 || val >= 10)) g.drawString(s, xx - sw / 2, yy);
                        else if (!rightnotfree) {
                            g.setColor(Color.white);
                            g.drawString(s, x4, yy);
                        }
                        else if (leftisfree) {
                            g.setColor(Color.white);
                            g.drawString(s, x1 - spec.m.stringWidth(s), yy);
                        }
                    }
                }
                else if (isfraction) {
                    if (!didsplit) n.paint(g, spec.nspec, s2, xp, yp, w, h);
                }
                else g.drawString(s2, xx - spec.m.stringWidth(s2) / 2, yy);
                // A temporarily split horizontal rod gets a line on each side of its label,
                // running to the rod's ends.
                if (didsplit && !spec.vert && !isfraction) {
                    g.drawLine(x1 + 1, (y1 + y3) / 2, xx - spec.m.stringWidth(s) / 2, (y1 + y3) / 2);
                    g.drawLine(xx + spec.m.stringWidth(s) / 2, (y1 + y3) / 2, x3 - 2, (y1 + y3) / 2);
                }
            }
        }

        // outline selected splitoff square in panels
        if (splitoff != 0 && manager.mousemovertot == 0) {
            if (splitup != null) g.setColor(Color.white);
            else g.setColor(color2);
            if (type == 1) {
                if (vert) {
                    splitx = x1;
                    splity = y1;
                    u.crosshatch(g, x1, y2, x4 - x2, y2 + dim * splitoff - y2);
                    yy = y2 + dim * splitoff / 2;
                    xx = (x4 + x1) / 2;
                }
                else {
                    splitx = x3 - dim * splitoff;
                    splity = y1;
                    u.crosshatch(g, splitx, y1, x4 - splitx, y4 - y1);
                    yy = (y4 + y2) / 2;
                    xx = splitx + dim * splitoff / 2;
                }
            }
            else if (type == 10) {
                if (!vert) {
                    splitx = x1;
                    splity = y1;
                    u.crosshatch(g, x1, y2, x4 - x1, y2 + dim * splitoff / 10 - y2);
                    yy = y2 + dim * splitoff / 5;
                    xx = (x4 + x1) / 2;
                }
                else {
                    splitx = x3 - dim * splitoff / 10;
                    splity = y1;
                    u.crosshatch(g, splitx, y2, x3 - splitx, y4 - y2);
                    yy = y2 + dim * 5;
                    xx = (splitx + x4) / 2;
                }
            }
            else if (type == 100) {
                int j;
                // For hundreds, j is the depth offset of inc3d per hundred split off. For example,
                // splitoff=200 gives 2*inc3d.
                j = inc3d * (splitoff / 100);
                splitx = x1;
                splity = y2 - j;
                u.crosshatch(g, x1, y2, x3 - x1, y4 - y2);
                g.setColor(Color.white);
                g.drawLine(x1 + j, splity, x3 + j, splity);
                g.drawLine(x3 + j, splity, x3 + j, y4 - j);
                yy = (y2 + y4) / 2;
                xx = (x1 + x3 + inc3d * splitoff / 100) / 2;
            }
            else {
                if (vert) {
                    splitx = x1;
                    splity = y1;
                    u.crosshatch(g, x1, y1, x4 - x1, y2 + dim * splitoff / 100 - y1);
                    yy = y2 + dim * splitoff / 100;
                    xx = (x4 + x1) / 2;
                }
                else {
                    splitx = x3 - dim * splitoff / 100;
                    splity = y1;
                    u.crosshatch(g, splitx, y1, x4, y4 - y1);
                    yy = y4;
                    xx = (splitx + x3) / 2;
                }
            }
            String s = String.valueOf(splitoff);
            if (splitup != null) g.setColor(Color.black);
            else g.setColor(color1);
            g.fillRect(xx - (spec.m.stringWidth(s) + 3) / 2, yy - spec.numberh / 2, spec.m.stringWidth(s) + 3, spec.numberh);
            g.setColor(color3);
            if (isfraction) n.paint(g, spec.nspec, s, xx, yy, spec.m.stringWidth(s) + 3, spec.nspec.m.getAscent());
            else g.drawString(s, xx - spec.m.stringWidth(s) / 2, yy + spec.numberh / 2);
        }
        else if (val > 0 && invisible && spec.invisiblecolor != null && !gotunit && !gotfr && !got10 && !got100) {
            g.setColor(spec.invisiblecolor);
            g.fillRect(x1, y1, x4 - x1 + 1, y4 - y1 + 1);
        }
        if (val > 0 && invisible) {
            if (invisiblemiddle != null) {
                g.setColor(invisiblemiddle);
                g.fillRect(x1, y1, x4 - x1 + 1, y4 - y1 + 1);
            }
            if (invisibleborder != null) {
                g.setColor(invisibleborder);
                g.drawRect(x1, y1, x4 - x1 + 1, y4 - y1 + 1);
            }
        }

        if (spec.selectgroup && mouseOver && manager.mousemovertot == 0) {
            //highlight selectable group
            if (group == null) {
                g.setColor(color2);
                u.crosshatch(g, x1, y2, x3 - x1, y4 - y2);
            }
            else {
                int r;
                for (r = 0; r < group.length; r++) {
                    g.setColor(group[r].color2);
                    u.crosshatch(g, group[r].x1, group[r].y2, group[r].x3 - group[r].x1, group[r].y4 - group[r].y2);
                }
            }

        }
        // The surround is shown only when no target is set (target < 0), unless parts are
        // individually selectable.
        if (spec.surround && (target < 0 || spec.selectpart)) {
            g.setColor(Color.cyan);
            int yyy;
            if (group != null) {
                // A group's box is as tall as its tallest member, in screen units.
                int maxht = maxht2(group) * spec.unit;
                yyy = yp + h - maxht;
                g.drawRect(xp, yyy, w, maxht);
                // A drop recipient gets white, red and white borders inset by 1, 2 and 3 pixels.
                if (selectedfordrop) {
                    g.setColor(Color.white);
                    g.drawRect(xp + 1, yyy + 1, w - 2, maxht - 2);
                    g.setColor(Color.red);
                    g.drawRect(xp + 2, yyy + 2, w - 4, maxht - 4);
                    g.setColor(Color.white);
                    g.drawRect(xp + 3, yyy + 3, w - 6, maxht - 6);
                }
            }
            else g.drawRect(xp, yyy = y1, w, depth);
            if (addarrow) {
                g.setColor(Color.red);
                g.setFont(spec.bigfont);
                // The "?" is kept at least two label heights below the top of the box.
                g.drawString("?", xp + w / 2 - spec.numberw, Math.max(yyy - 2, yp + spec.numberh * 2));
            }
        }

        // The stored click is replayed after the corners have been recomputed in this paint.
        if (lastSelectedPointRod != null) mouseClicked(lastSelectedPointRod.x, lastSelectedPointRod.y);
    }

}
