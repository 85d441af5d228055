package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.Arrays;

/**
 * Paints one value in the visual form chosen by type: 0 circles, 1 number line, 2 beaker, 3
 * things, 4 area, 5 text, 6 dial, 7 meter, 8 money, as the case comments in paint name them. When
 * seps is set, paint draws three child nmovers as a sum instead and draws nothing of its own.
 */
public class nmover extends mover {
    public static String oftext = ' ' + u.gettext("multwords2", "of") + ' '; // $NON-NLS-1$ // $NON-NLS-2$
    public static String groupsof = u.gettext("multwords2", "groupsof") + ' '; // $NON-NLS-1$ // $NON-NLS-2$
    public n fraction, originalfraction, startat = n.n0, mark, upto, hfraction;
    int[] segorder;
    int startseg;
    n startv;
    public onesum sum;
    public int allowfor;
    public boolean showwhole = true, showthings, showsplits = demoopt.showsplits, vary, wasvary, random, wasrandom, leftjustify, specialthings;
    public int splitinto;
    public n[] varyok;
    public boolean showall, usemarkers, nomarkers;
    public Color[] markerbg, wholescolor;
    public boolean mousemark;
    public static sharkImage thing;
    int thingh = 0, thingw = 0, lastw, lastw2, thingx[], thingy[];
    public int thingtot, selthingtot, step;
    long stepend;
    public byte type;
    public Color fg, fgdark, bg = Color.gray, mc = mc1;
    public n.nspec nspec, nspecmarkers;
    int totarea, areas[], areax, areay;
    public int endvalx;
    Polygon areapoly[];
    public n markers[], extramarker;
    public boolean justmarker, vertdivide;
    /**
     * String value, when show just some words
     */
    public String givenval;
    int steptot = 1;
    nmover seps[];
    Font sumfont;
    FontMetrics summ;
    Font shfont;
    FontMetrics shm;
    n adjustto, adjusttofrom = n.n0;
    boolean allwholes, marklast, fillhorz, extrasplits;
    Color color1, color2;
    boolean contentsonly, wantsep2;
    int thick = 3;
    boolean extradiv;
    public boolean markwholes;
    public int fractionx, fractiony;
    public byte[] units = fractionspec.curr.units, disp = fractionspec.curr.disp;
    public boolean override;
    n[] darkerseg;
    money money;
    int moneyw;
    int startpolyx, startpolyy;
    public boolean expandvulgar, vulgarnoanswer;
    n.nspec vfont;
    boolean pouring;
    long pourfrom, pourto;
    Font ofont;
    FontMetrics om;
    public boolean multiplying;
    n[] varyshow;
    int startx;
    int widthx;
    boolean justhundredths = fractionspec.justhundredths();
    boolean vulgar1 = fractionspec.hasvulgar1();
    boolean vulgar2 = fractionspec.hasvulgar2();
    public boolean dontshowfr;
    public int movestep;
    static String divintotext = u.gettext("fraction_", "divinto"); // $NON-NLS-1$ // $NON-NLS-2$
    public boolean showdiv;
    Font showdivf;
    FontMetrics showdivm;
    public static String starthere = u.gettext("fraction_", "starthere"); // $NON-NLS-1$ // $NON-NLS-2$
    /**
     * records what is shown, as text
     */
    public String showvalue;

    @Override
    public void paint(Graphics g, int startpolyx, int startpolyy, int w, int h) {
        // The unadjusted box is kept because startpolyx, w and h are narrowed below. The "divide
        // into" caption and some label clamping still need the original edges.
        int origx = startpolyx;
        int origw = w;
        int origRight = startpolyx + w;
        AffineTransform oldTrans = null;
        double angle = 0;
        // Picks random colours until fg is far enough from both the marker colour and the
        // background. fgdark always follows fg here.
        if (fg == null) {
            do {
                fg = u.brightcolor();
                fgdark = fg.darker();
            } while (u.tooclose(fg, mc) || u.tooclose(fg, manager.bg));
        }
        // fg can be set from outside without fgdark, so fgdark is derived on demand.
        if (fgdark == null) {
            fgdark = fg.darker();
        }
        // Steps advance by time, one per paint once stepend has passed. The second branch lets a
        // vulgar sequence advance even when the first does not apply.
        if (!vary && sum != null && type != 5 && step < steptot - 1 && sharkGame.gtime() > stepend) {
            step++;
            nextstep();
        } else if (steptot > 1 && fractionspec.hasvulgar() && sharkGame.gtime() > stepend) {
            step++;
            nextstep();
        }

        // Tilts the whole drawing about its top-left corner. The angle goes from 0 to -π/2 as game
        // time runs from pourfrom to pourto, and the min holds it there afterward. Example:
        // halfway through, the angle is -π/4. The old transform is put back only after the switch,
        // near the end of paint.
        if (pouring) {
            angle = -Math.PI / 2 * Math.min(sharkGame.gtime() - pourfrom, pourto - pourfrom) / (pourto - pourfrom);
            oldTrans = ((Graphics2D) g).getTransform();
            ((Graphics2D) g).rotate(angle, startpolyx, startpolyy);
        }
        // In the vulgar modes, once step passes 1, an "=" is drawn in the middle. Further down the
        // drawing area is halved to make room for it. The font is sized for the first box seen and
        // kept in nspec, which later cases also reuse when it is set.
        if (vulgar1 || vulgar2) {
            if (step > 1) {
                g.setColor(Color.black);
                if (nspec == null) {
                    nspec = new n.nspec();
                    n.sizefont(new String[] { "=" }, nspec, w / 10, h / 20); // $NON-NLS-1$
                }
                g.setFont(nspec.f);
                if (type != 1) {
                    g.drawString("=", startpolyx + w / 2 - nspec.m.charWidth('=') / 2, //$NON-NLS-1$
                            startpolyy + h / 2 + nspec.m.getAscent() / 2);
                }
            }
        }
        // Sum mode. Three child nmovers are laid out once and each paint draws them with the
        // operator and "=" between them. The method returns afterward, so nothing below runs for
        // the parent.
        if (seps != null) {
            // A child has no manager until the layout block below sets it, so this block runs on
            // the first paint only.
            if (seps[0].manager == null) {
                color1 = fg.darker();
                color2 = fg;
                // Using 15/16 of the width leaves room at the sides for the operator signs.
                int usable = w * 15 / 16;
                if (type == 0) {
                    seps[0].allowfor = sum.n_numbers[0].roundup();
                    seps[1].allowfor = sum.n_numbers[1].roundup();
                    seps[2].allowfor = sum.n_numbers[2].roundup();
                    // Child positions are kept in 1/16384 units of the screen width and height,
                    // and turned back into pixels on every paint. This way the layout follows a
                    // resized window without being redone. Example: startpolyx 200 on an 800 wide
                    // screen is stored as 4096.
                    seps[0].x = startpolyx * 16384 / manager.screenwidth;
                    seps[0].y = startpolyy * 16384 / manager.screenheight;
                    // The first two terms share the top half in proportion to their rounded-up
                    // whole counts. Example: counts 1 and 2 with usable 600 give 200 and 400
                    // pixels before scaling.
                    seps[0].w = usable * seps[0].allowfor / (seps[0].allowfor + seps[1].allowfor) * 16384
                            / manager.screenwidth;
                    seps[0].h = h / 2 * 16384 / manager.screenheight;
                    seps[1].w = usable * 16384 / manager.screenwidth - seps[0].w;
                    seps[1].x = (startpolyx + w) * 16384 / manager.screenwidth - seps[1].w;
                    seps[1].y = startpolyy * 16384 / manager.screenheight;
                    seps[1].h = h / 2 * 16384 / manager.screenheight;
                    seps[2].y = (startpolyy + h / 2) * 16384 / manager.screenheight;
                    // The answer goes centred in the bottom half. Its width is scaled from seps[0]
                    // by whole count, so its units match the first term's.
                    seps[2].w = seps[0].w * seps[2].allowfor / seps[0].allowfor;
                    seps[2].x = (startpolyx + w / 2) * 16384 / manager.screenwidth - seps[2].w / 2;
                    seps[2].h = h / 2 * 16384 / manager.screenheight;
                } else if (type == 6) {
                    seps[0].allowfor = sum.n_numbers[2].roundup();
                    // An empty darkerseg array makes each dial paint its filled arc, because that
                    // case only checks for null.
                    seps[0].darkerseg = seps[1].darkerseg = new n[0];
                    seps[1].allowfor = sum.n_numbers[2].roundup();
                    seps[2].allowfor = sum.n_numbers[2].roundup();
                    // The three dials are all sized for the answer's whole count. Each is a
                    // quarter of the usable width, and the offset of 2048 insets the outer two by
                    // an eighth of the screen.
                    seps[0].x = startpolyx * 16384 / manager.screenwidth + 2048;
                    seps[0].y = startpolyy * 16384 / manager.screenheight;
                    seps[0].w = usable / 4 * 16384 / manager.screenwidth;
                    seps[0].h = h / 2 * 16384 / manager.screenheight;
                    seps[1].w = seps[0].w;
                    seps[1].x = (startpolyx + w) * 16384 / manager.screenwidth - seps[1].w - 2048;
                    seps[1].y = startpolyy * 16384 / manager.screenheight;
                    seps[1].h = h / 2 * 16384 / manager.screenheight;
                    seps[2].y = (startpolyy + h / 2) * 16384 / manager.screenheight;
                    seps[2].w = seps[0].w;
                    seps[2].x = (startpolyx + w / 2) * 16384 / manager.screenwidth - seps[2].w / 2;
                    seps[2].h = h / 2 * 16384 / manager.screenheight;
                } else if (type == 1) {
                    // The three number lines are stacked in thirds on one shared scale. showall
                    // makes the empty wholes visible so their lengths compare.
                    seps[0].allowfor = seps[1].allowfor = seps[2].allowfor = n.max(sum.n_numbers).roundup();
                    seps[0].showall = seps[1].showall = seps[2].showall = true;
                    seps[0].w = seps[1].w = seps[2].w = usable * 16384 / manager.screenwidth;
                    seps[0].x = seps[1].x = seps[2].x = (startpolyx + w - usable) * 16384 / manager.screenwidth;
                    seps[0].h = seps[1].h = seps[2].h = h / 3 * 16384 / manager.screenheight;
                    seps[0].y = startpolyy * 16384 / manager.screenheight;
                    seps[1].y = (startpolyy + h / 3) * 16384 / manager.screenheight;
                    seps[2].y = (startpolyy + h * 2 / 3) * 16384 / manager.screenheight;
                } else if (type == 2) {
                    // The three beakers stand side by side, each a third of the usable width, on
                    // one shared scale.
                    seps[0].allowfor = seps[1].allowfor = seps[2].allowfor = n.max(sum.n_numbers).roundup();
                    seps[0].w = seps[1].w = seps[2].w = usable / 3 * 16384 / manager.screenwidth;
                    seps[0].y = seps[1].y = seps[2].y = startpolyy * 16384 / manager.screenheight;
                    seps[0].h = seps[1].h = seps[2].h = h * 16384 / manager.screenheight;
                    seps[0].x = startpolyx * 16384 / manager.screenwidth;
                    seps[1].x = (startpolyx + w / 2 - usable / 2 + usable / 3) * 16384 / manager.screenwidth;
                    seps[2].x = (startpolyx + w - usable / 3) * 16384 / manager.screenwidth;
                } else if (type == 8) {
                    // moneyw is the width of one whole in 1/16384 screen units: a fifth of the
                    // width divided by the largest rounded-up count. Each child's width is that
                    // times its own count.
                    moneyw = w / 5 / n.max(sum.n_numbers).roundup() * 16384 / manager.screenwidth;
                    seps[0].w = moneyw * sum.n_numbers[0].roundup();
                    seps[1].w = moneyw * sum.n_numbers[1].roundup();
                    seps[2].w = moneyw * sum.n_numbers[2].roundup();
                    seps[0].y = seps[1].y = seps[2].y = startpolyy * 16384 / manager.screenheight;
                    seps[0].h = seps[1].h = seps[2].h = h * 16384 / manager.screenheight;
                    seps[0].x = startpolyx * 16384 / manager.screenwidth + moneyw / 2;
                    seps[1].x = (startpolyx + w / 2) * 16384 / manager.screenwidth - seps[0].w / 2 - moneyw / 2;
                    seps[1].money.crosshatch = true;
                    // The break point passed to the middle term is its val() times 100, plus 100
                    // minus the first term's fractional part in hundredths. Example: a first term
                    // of 3/4 gives 75 hundredths, so 25 is added.
                    seps[1].money.breakat(sum.n_numbers[1].val() * 100
                            + (100 - sum.n_numbers[0].v * 100 / sum.n_numbers[0].d % 100));
                    seps[2].x = (startpolyx + w) * 16384 / manager.screenwidth - seps[2].w - moneyw;
                    seps[1].fraction = seps[2].fraction = n.n0;
                    seps[2].money.onlyval = true;
                }
                if (fractionspec.hasunits()) {
                    // With units, every child is divided into 10.
                    seps[0].splitinto = seps[1].splitinto = seps[2].splitinto = 10;
                }
                seps[0].manager = manager;
                seps[0].fg = color1;
                seps[0].sum = sum;
                seps[0].showsplits = true;
                seps[0].usemarkers = true;
                seps[0].nomarkers = nomarkers;
                seps[1].manager = manager;
                seps[1].fg = fg;
                seps[1].sum = sum;
                seps[1].showsplits = true;
                seps[1].usemarkers = true;
                seps[1].nomarkers = nomarkers;
                seps[2].manager = manager;
                seps[2].fg = fg;
                seps[2].sum = sum;
                seps[2].showsplits = true;
                seps[2].usemarkers = true;
                seps[2].allwholes = true;
                seps[2].nomarkers = nomarkers;
                // The operator font is sized once for a single "+" and used for every sign drawn
                // between children.
                sumfont = sharkGame.sizeFont(new String[] { "+" }, manager.screenwidth / 10, // $NON-NLS-1$
                        manager.screenheight / 8);
                summ = manager.getFontMetrics(sumfont);
            }
            // A child whose v is not positive is skipped. The operator is drawn only when the
            // second term shows, and "=" only when the answer shows or wantsep2 is set.
            if (seps[0].fraction.v > 0) {
                seps[0].paint(g, seps[0].x * manager.screenwidth / 16384, seps[0].y * manager.screenheight / 16384,
                        seps[0].w * manager.screenwidth / 16384, seps[0].h * manager.screenheight / 16384);
            }
            if (seps[1].fraction.v > 0) {
                seps[1].paint(g, seps[1].x * manager.screenwidth / 16384, seps[1].y * manager.screenheight / 16384,
                        seps[1].w * manager.screenwidth / 16384, seps[1].h * manager.screenheight / 16384);
                g.setFont(sumfont);
                g.setColor(Color.black);
                if (type == 8) {
                    // The first character of sum.ops is the operator. It is centred using the
                    // width of '+', whatever the character is.
                    g.drawString(sum.ops.substring(0, 1), (seps[0].x + seps[0].w + seps[1].x) / 2 * manager.screenwidth
                            / 16384 - summ.charWidth('+') / 2, (seps[1].y + seps[1].h / 2) * manager.screenheight
                            / 16384);
                } else if (type == 6) {
                    g.drawString(sum.ops.substring(0, 1), manager.screenwidth / 2 - summ.charWidth('+') / 2,
                            (seps[1].y + seps[1].h / 2) * manager.screenheight / 16384);
                } else {
                    g.drawString(sum.ops.substring(0, 1), seps[1].x * manager.screenwidth / 16384 - summ.charWidth('+'),
                            (seps[1].y + seps[1].h / 2) * manager.screenheight / 16384);
                }
            }
            if ((seps[2].fraction.v > 0) || wantsep2) {
                seps[2].paint(g, seps[2].x * manager.screenwidth / 16384, seps[2].y * manager.screenheight / 16384,
                        seps[2].w * manager.screenwidth / 16384, seps[2].h * manager.screenheight / 16384);
                g.setFont(sumfont);
                g.setColor(Color.black);
                if (type == 8) {
                    g.drawString("=", (seps[1].x + seps[1].w + seps[2].x) / 2 * manager.screenwidth / 16384 //$NON-NLS-1$
                            - summ.charWidth('=') / 2, (seps[2].y + seps[2].h / 2) * manager.screenheight / 16384);
                } else if (type == 6) {
                    g.drawString("=", manager.screenwidth / 8 - summ.charWidth('=') / 2, //$NON-NLS-1$
                            (seps[2].y + seps[2].h / 2) * manager.screenheight / 16384);
                } else {
                    // Clamped at 0 so "=" does not start left of the screen.
                    g.drawString("=", Math.max(0, seps[2].x * manager.screenwidth / 16384 - summ.charWidth('=')), //$NON-NLS-1$
                            (seps[2].y + seps[2].h / 2) * manager.screenheight / 16384);
                }
            }
            return;
        }
        // Halves the area for the vulgar layout. Types 1 and 3 give up height, type 5 keeps all of
        // it, and the others give up width.
        if (vulgar1 || vulgar2) {
            if (steptot > 0) {
                switch (type) {
                    case 1:
                    case 3:
                        h /= 2;
                        break;
                    case 5:
                        break;
                    default:
                        w /= 2;
                        break;
                }
            }
        }
        if (type == 3) {
            // Type 3 with more than 100 things is shrunk 5% along the divided direction, centred.
            // This keeps the things from overflowing.
            if (thingtot > 100) { // knock it in a little bit to stop overflow.
                if (vertdivide) {
                    startpolyx += w / 40;
                    w = w * 19 / 20;
                } else {
                    startpolyy += h / 20;
                    h = h * 9 / 10;
                }
            }
        }
        // Animates startat from adjusttofrom to adjustto over ti units of game time, then holds it
        // at adjustto. Example: from 0 to 1/4 with ti 1000, after 500 it is (1*500)/(4*1000) =
        // 1/8.
        if (adjustto != null) {
            if ((type == 0) || (type == 6)) {
                if (sharkGame.gtime() - starttime >= ti) {
                    startat = adjustto;
                } else {
                    n change = n.sub(adjustto, adjusttofrom);
                    startat = n.add(adjusttofrom,
                            new n(change.v * (int) (sharkGame.gtime() - starttime), change.d * ti));
                }
            }
        }
        if (mousemark) {
            if (mouseOver) {
                g.setColor(manager.bg.brighter());
                g.fillRect(startpolyx, startpolyy, w, h);
            }
        }
        if (type == 2) {
            // Keeps the beaker no wider than 2/3 of its height, centred.
            if (w > h * 2 / 3) {
                startpolyx += (w - h * 2 / 3) / 2;
                w = h * 2 / 3;
            }
        }
        if (type == 1) {
            // Caps the number line at an eighth of the screen height, centred. With decimal places
            // the splits are then hidden, since the decimal ticks take their place.
            if (h > manager.screenheight / 8) {
                startpolyy += (h - manager.screenheight / 8) / 2;
                h = manager.screenheight / 8;
                if (fractionspec.decimalplaces() > 0) {
                    showsplits = false;
                }
            }
        }
        if (type == 1) {
            // Number line thickness grows with height but is never under 3 pixels.
            thick = Math.max(3, h / 12);
        }
        // After a width change, the cached x coordinates of the area polygons and the things are
        // rescaled by new width over old, while y is left as it is. The area split table is then
        // rebuilt. On the first paint lastw2 is 0, so nothing is rescaled.
        if (lastw2 > 0) {
            if (manager.screenwidth != lastw2) {
                if (type == 4) {
                    for (int i = 0; i < areapoly.length; i++) {
                        for (int p = 0; p < areapoly[i].npoints; p++) {
                            areapoly[i].xpoints[p] = areapoly[i].xpoints[p] * manager.screenwidth / lastw2;
                        }
                    }
                    getsplitareas();
                } else if (type == 3) {
                    for (int p = 0; p < thingx.length; p++) {
                        thingx[p] = thingx[p] * manager.screenwidth / lastw2;
                    }
                }
            }
        }
        lastw2 = manager.screenwidth;
        int cellw = 0, cellh = 0, celly = 0, span = 0, grid = 0, midx = 0, midy = 0;
        int allowfor = this.allowfor;
        // The gaps are the smaller of a twelfth of the width and a thirty-second of the height.
        int gap = Math.min(w / 12, h / 32);
        int gap2 = Math.min(w / 12, h / 32);
        if (type == 4) {
            // Area polygons and thing positions are built on the first paint. setupobjects gets
            // the width of a single box.
            if (areas == null) {
                setuparea(startpolyx, startpolyy, w, h);
            }
        }
        if (type == 3) {
            if (thingx == null) {
                // This divides by the field, so allowfor must be nonzero by the first paint of
                // type 3.
                setupobjects(w / this.allowfor, h);
            }
        }
        int fractionfrom;
        if (vary) {
            midx = manager.mousexs;
            midy = manager.mouseys;
            switch (type) {
                case 0: {
                    cellw = w / allowfor;
                    if (!fillhorz) {
                        cellw = Math.min(cellw, h);
                    }
                    int left = startpolyx + w / 2 - cellw * allowfor / 2;
                    if (usemarkers) {
                        cellh = Math.min(cellw, h) * 3 / 4;
                    } else {
                        cellh = Math.min(cellw, h) * 7 / 8;
                    }
                    int cell;
                    if (this.allowfor == 1) {
                        cell = 0;
                    } else {
                        // This is the index of the circle cell under the mouse. Adding (cellw -
                        // cellh) / 2 moves each boundary to where the next circle actually starts
                        // inside its cell. The index can reach allowfor, to the right of the last
                        // circle, and that case is treated below as nothing selected.
                        cell = Math.max(0, Math.min(this.allowfor, (midx - left + (cellw - cellh) / 2) / cellw));
                    }
                    int midcell = left + cellw * cell + cellw / 2;
                    int cenh = startpolyy + h / 2;
                    if (this.allowfor > 1 && midx < midcell - cellh / 2 || cell == this.allowfor) {
                        fraction = n.n0;
                    } else {
                        // Angle of the mouse about the circle's centre, measured clockwise from
                        // straight up. Screen y grows downward, so atan2(dx, -dy) is 0 at 12
                        // o'clock and π/2 at 3 o'clock. Negative results are wrapped into the
                        // range 0 to 2π.
                        double a = Math.atan2(midx - midcell, -midy + cenh);
                        if (a < 0) {
                            a = a + Math.PI * 2;
                        }
                        // Turns the angle into a share of one turn, keeping three decimal places
                        // of the angle. Example: at 3 o'clock a is about 1.5708, which gives
                        // 1570/6283, just under 1/4.
                        fraction = new n((int) (a * 1000), (int) (Math.PI * 2 * 1000));
                        // Measures from startat and wraps past a full turn, so the fill begins
                        // where the circle's drawing begins.
                        if (n.ge(fraction, startat)) {
                            fraction = n.sub(fraction, startat);
                        } else {
                            fraction = n.sub(n.add(n.n1, fraction), startat);
                        }
                        // A near-complete turn snaps to a full circle so the last sliver can be
                        // reached with the mouse.
                        if (n.g(fraction, new n(99, 100))) {
                            fraction = n.n1;
                        }
                    }
                    // Adds the whole circles to the left of the one under the mouse. Example: cell
                    // 2 with 1/4 selected gives 9/4.
                    fraction = n.add(fraction, new n(cell, 1));
                    if (fractionspec.haspercent()) // set division related to 100
                    {
                        // With percentages the value is rounded down to hundredths. The exception
                        // is an original in thirds within 1/100 of the mouse value, which is kept
                        // exactly, because thirds have no exact hundredths.
                        if (originalfraction.d == 3 && n.l(n.abs(n.sub(fraction, originalfraction)), new n(1, 100))) {
                            fraction = originalfraction;
                        } else {
                            fraction = new n(fraction.v * 100 / fraction.d, 100, (byte) 5);
                        }
                    }
                    hfraction = fraction;
                    break;
                }
                case 1: {
                    cellw = w * 15 / 16;
                    if (!override && !fractionspec.hasunits()) {
                        // Raw mouse position along the line, clamped to the line and scaled so the
                        // full width spans allowfor wholes. The first factor stops at cellw - 1,
                        // so the value stays just below allowfor.
                        hfraction = new n(Math.max(0, Math.min(cellw - 1, midx - (startpolyx + w / 2 - cellw / 2)))
                                * this.allowfor, cellw);
                        // Except with two decimal places, the value snaps to a whole-number tick
                        // when the mouse is within w/100 pixels of it. The lower tick is tried
                        // first, then the next one up.
                        if (fractionspec.decimalplaces() != 2) {
                            if (Math.abs(midx - (startpolyx + w / 2 - cellw / 2
                                    + hfraction.v / hfraction.d * cellw / this.allowfor)) < w / 100) {
                                hfraction = new n(hfraction.v / hfraction.d, 1);
                            } else if (hfraction.v / hfraction.d < this.allowfor
                                    && Math.abs(midx - (startpolyx + w / 2 - cellw / 2
                                            + (hfraction.v / hfraction.d + 1) * cellw / this.allowfor)) < w / 100) {
                                hfraction = new n(hfraction.v / hfraction.d + 1, 1);
                            }
                        }
                    } else if (movestep > 0) {
                        // Rounds to the nearest 1/movestep, adding cellw / 2 before dividing.
                        // Example: cellw 600, allowfor 2, movestep 4 and the mouse 150 px along
                        // give (150*2*4 + 300) / 600 = 5, so 5/4.
                        hfraction = new n((Math.max(0, Math.min(cellw - 1, midx - (startpolyx + w / 2 - cellw / 2)))
                                * this.allowfor * movestep + cellw / 2) / cellw, movestep);
                    } else {
                        // Without movestep the resolution is half of one split. Example: splitinto
                        // 10, cellw 600, allowfor 2 and the mouse 150 px along give (150*2*20 +
                        // 300) / 600 = 10, so 10/20.
                        hfraction = new n((Math.max(0, Math.min(cellw - 1, midx - (startpolyx + w / 2 - cellw / 2)))
                                * this.allowfor * (this.splitinto * 2) + cellw / 2) / cellw, this.splitinto * 2);
                    }
                    // For originalfraction.type 9 the value is cut to whole numbers, and for type
                    // 7 to tenths. Past the right end of the line it becomes allowfor.
                    if (originalfraction.type == 9) {
                        if (midx >= startpolyx + w / 2 + cellw / 2) {
                            hfraction = new n(this.allowfor, 1);
                        } else {
                            hfraction = new n(hfraction.v / hfraction.d, 1);
                        }
                    } else if (originalfraction.type == 7) {
                        if (midx >= startpolyx + w / 2 + cellw / 2) {
                            hfraction = new n(this.allowfor, 1);
                        } else {
                            hfraction = new n(hfraction.v * 10 / hfraction.d, 10);
                        }
                    }
                    // This branch grabs the last piece. It applies when the pieces before
                    // segorder[0] plus the original's numerator fill the whole, and the mouse
                    // reaches the end. The selection is then everything from startv to 1, with a
                    // tick at every 1/d. Example: d 4, v 1, segorder[0] 3 and four segments give
                    // startv 3/4 and fraction 1/4.
                    if ((n.e(hfraction, n.n1) || midx >= startpolyx + w / 2 + cellw / 2) && segorder != null
                            && segorder[0] + originalfraction.v == originalfraction.d) { // grab the last piece
                        hfraction = n.n1;
                        startv = new n(segorder[0], segorder.length);
                        fraction = n.sub(n.n1, startv);
                        varyshow = new n[originalfraction.d - 1];
                        for (int j = 0; j < originalfraction.d - 1; j++) {
                            varyshow[j] = new n(j + 1, originalfraction.d);
                        }
                    } else if (!fractionspec.hasunits()) {
                        varyshow = getvaryfr(hfraction, originalfraction);
                        varyshow = u.addn(varyshow, n.n0);
                        n.sort(varyshow);
                    }
                    // When segorder does not start at zero, measuring begins at startv. A mouse
                    // value at or below startv gives zero, with varyshow holding only zero.
                    if (segorder != null && segorder[0] != 0) {
                        startv = new n(segorder[0], segorder.length);
                        if (n.g(hfraction, startv)) {
                            if (n.e(hfraction, n.n1) && segorder[0] + originalfraction.v == originalfraction.d) {
                                break;
                            }
                            fraction = n.sub(hfraction, startv);
                            // Rebuilds split - 1 ticks so that one lands exactly on startv and one
                            // on the mouse value. The ticks before, between and after those two
                            // are spread evenly in each gap.
                            int split = getvarysplit(fraction, originalfraction);
                            varyshow = new n[split - 1];
                            for (int j = 0; j < varyshow.length; j++) {
                                varyshow[j] = new n(j + 1, split);
                            }
                            // division closest to the start
                            n best = n.n10;
                            int near = 0;
                            for (int k = 0; k < varyshow.length; k++) {
                                n diff = n.abs(n.sub(varyshow[k], startv));
                                if (n.l(diff, best)) {
                                    best = diff;
                                    near = k;
                                }
                            }
                            for (int k = 0; k < near; k++) {
                                // The ticks before the one nearest startv are spaced evenly from
                                // zero up to startv. Example: startv 1/2 with near 2 gives 1/6 and
                                // 2/6, then 1/2.
                                varyshow[k] = new n(startv.v * (k + 1), startv.d * (near + 1));
                            }
                            varyshow[near] = startv;
                            // division closest to the mouse
                            int far = near;
                            n best2 = n.n10;
                            for (int k = near + 1; k < varyshow.length; k++) {
                                n diff = n.abs(n.sub(varyshow[k], hfraction));
                                if (n.l(diff, best2)) {
                                    best2 = diff;
                                    far = k;
                                }
                            }
                            n inner = n.sub(hfraction, startv);
                            for (int k = near + 1; k < far; k++) {
                                // The ticks between startv and the mouse value are spaced evenly
                                // over that gap.
                                varyshow[k] = n.add(startv, new n(inner.v * (k - near), inner.d * (far - near)));
                            }
                            if (far > near) {
                                varyshow[far] = hfraction;
                            }
                            n outer = n.sub(n.n1, hfraction);
                            for (int k = far + 1; k < varyshow.length; k++) {
                                // The ticks after the mouse value are spaced evenly toward 1.
                                varyshow[k] = n.add(hfraction,
                                        new n(outer.v * (k - far), outer.d * (varyshow.length - far)));
                            }
                            // The last tick is capped at 63/64 so it stays inside the whole and
                            // does not sit on its end.
                            varyshow[varyshow.length - 1] = n.min(new n(63, 64), varyshow[varyshow.length - 1]);
                            break;
                        }
                        fraction = n.n0;
                        varyshow = new n[] { n.n0 };
                        break;
                    }
                    fraction = hfraction;
                    startseg = 0;
                    startv = n.n0;
                    break;
                }
                case 2:
                    // The beaker's usable height leaves gap2 at the bottom and twice gap2 at the
                    // top. Values are measured upward from the bottom of that span.
                    span = h - gap2 * 3;
                    if (!override && !fractionspec.hasunits()) {
                        fraction = new n(Math.max(0, Math.min(span, startpolyy + gap2 * 2 + span - midy)) * this.allowfor,
                                span);
                        // This snaps to a whole-number line within h/50 pixels, in the same way as
                        // the number line.
                        if (Math.abs(midy - (startpolyy + gap2 * 2 + span
                                - fraction.v / fraction.d * span / this.allowfor)) < h / 50) {
                            fraction = new n(fraction.v / fraction.d, 1);
                        } else if (fraction.v / fraction.d < this.allowfor && Math.abs(midy - (startpolyy + gap2 * 2
                                + span - (fraction.v / fraction.d + 1) * span / this.allowfor)) < h / 50) {
                            fraction = new n(fraction.v / fraction.d + 1, 1);
                        }
                    } else if (movestep > 0) {
                        fraction = new n((Math.max(0, Math.min(span, startpolyy + gap2 * 2 + span - midy))
                                * this.allowfor * movestep + span / 2) / span, movestep);
                    } else {
                        fraction = new n((Math.max(0, Math.min(span, startpolyy + gap2 * 2 + span - midy))
                                * this.allowfor * (this.splitinto * 2) + span / 2) / span, this.splitinto * 2);
                    }
                    break;
                case 3: { // find which thing the mouse is over
                    // This is the box under the mouse, clamped to 0..allowfor-1.
                    int cell = Math.max(0, Math.min(this.allowfor - 1, (midx - startpolyx) * this.allowfor / w));
                    cellw = w / this.allowfor;
                    if (vertdivide) {
                        cellw = w / this.allowfor;
                        int left = startpolyx + w * cell;
                        hfraction = new n(Math.max(left, Math.min(left + cellw, midx)) - left, cellw);
                    } else {
                        hfraction = new n(Math.max(startpolyy, Math.min(startpolyy + h, midy)) - startpolyy, h);
                    }
                    // The grab-the-last-piece case for things. All d+1 division lines from 0 to 1
                    // are shown.
                    if (n.e(hfraction, n.n1) && segorder != null
                            && segorder[0] + originalfraction.v == originalfraction.d) {
                        varyshow = new n[originalfraction.d + 1];
                        for (int j = 0; j <= originalfraction.d; j++) {
                            varyshow[j] = new n(j, originalfraction.d);
                        }
                    } else {
                        // The division lines are getvaryfr's values plus both ends and the mouse
                        // position, sorted so later code can step through them in order.
                        varyshow = getvaryfr(hfraction, originalfraction);
                        varyshow = u.addn(varyshow, n.n0);
                        varyshow = u.addn(varyshow, n.n1);
                        varyshow = u.addn(varyshow, hfraction);
                        n.sort(varyshow);
                    }
                    startseg = 0;
                    startv = n.n0;
                    n done;
                    if (segorder == null) {
                        done = hfraction;
                    } else if (n.g(hfraction, new n(startseg, segorder.length))) {
                        startseg = segorder[0];
                        n best = n.n10;
                        n target = new n(startseg, segorder.length);
                        for (int j = 0; j < varyshow.length; j++) {
                            n diff = n.abs(n.sub(varyshow[j], target));
                            if (n.l(diff, best)) {
                                best = diff;
                                startv = varyshow[j];
                            }
                        }
                        done = n.sub(hfraction, startv);
                    } else {
                        done = n.n0;
                    }
                    // Converts the share into a whole number of things in the current box plus all
                    // things in the earlier boxes. Example: 12 things per box, done 1/3 and cell 1
                    // give count 4 and fraction 16/12.
                    int count = thingtot * done.v / done.d;
                    fraction = new n(count + cell * thingtot, thingtot);
                    if (specialthings && count < thingtot) // offsets
                    {
                        n offset = n.n0;
                        if (vertdivide) {
                            if (thingw * thingtot > w) {
                                int from = (count == 0) ? 0 : thingx[count - 1] + thingw / 2;
                                offset = new n(midx - startpolyx - from, thingx[count] + thingw / 2 - from);
                            } else if (midx > startpolyx + thingx[count] - thingw / 2) {
                                offset = new n(midx - startpolyx - thingx[count] + thingw / 2, thingw);
                            }
                        } else if (thingh * thingtot > h) {
                            int from = (count == 0) ? 0 : thingy[count - 1] + thingh / 2;
                            offset = new n(midy - startpolyy - from, thingy[count] + thingh / 2 - from);
                        } else if (midy > startpolyy + thingy[count] - thingh / 2) {
                            offset = new n(midy - startpolyy - thingy[count] + thingh / 2, thingh);
                        }
                        n.add(new n(count + cell * thingtot, 1), offset);
                    }
                    break;
                }
                case 4: {
                    int cell = Math.max(0, Math.min(this.allowfor - 1, (midx - startpolyx) * this.allowfor / w));
                    if (vertdivide) {
                        // areas is indexed by the pixel offset from areax (or areay), and each
                        // entry is divided by totarea to give the share. Offsets past the end of
                        // the table count as the full shape.
                        if (midx >= areax + areas.length) {
                            hfraction = n.n1;
                        } else {
                            hfraction = new n(areas[Math.max(0, Math.min(areas.length - 1, midx - areax))], totarea);
                        }
                    } else if (midy >= areay + areas.length) {
                        hfraction = n.n1;
                    } else {
                        hfraction = new n(areas[Math.max(0, Math.min(areas.length - 1, midy - areay))], totarea);
                    }
                    // The grab-the-last-piece case for areas. The d ticks run from 0 up to
                    // (d-1)/d.
                    if (n.e(hfraction, n.n1) && segorder != null
                            && segorder[0] + originalfraction.v == originalfraction.d) { // grab the last piece
                        hfraction = n.n1;
                        startv = new n(segorder[0], segorder.length);
                        fraction = n.sub(n.n1, startv);
                        varyshow = new n[originalfraction.d];
                        for (int j = 0; j < originalfraction.d; j++) {
                            varyshow[j] = new n(j, originalfraction.d);
                        }
                    } else {
                        varyshow = getvaryfr(hfraction, originalfraction);
                        varyshow = u.addn(varyshow, n.n0);
                        varyshow = u.addn(varyshow, hfraction);
                        n.sort(varyshow);
                    }

                    if (segorder != null && segorder[0] != 0) {
                        startv = new n(segorder[0], segorder.length);
                        if (n.g(hfraction, startv)) {
                            // Same tick rebuilding as for the number line, except index 0 stays at
                            // zero and the search and spacing start from 1.
                            if (!n.e(hfraction, n.n1) || (segorder[0] + originalfraction.v != originalfraction.d)) {
                                fraction = n.sub(hfraction, startv);
                                int split = getvarysplit(fraction, originalfraction);
                                varyshow = new n[split];
                                for (int j = 0; j < varyshow.length; j++) {
                                    varyshow[j] = new n(j, split);
                                }
                                // division closest to the start
                                n best = n.n10;
                                int near = 0;
                                for (int k = 1; k < varyshow.length; k++) {
                                    n diff = n.abs(n.sub(varyshow[k], startv));
                                    if (n.l(diff, best)) {
                                        best = diff;
                                        near = k;
                                    }
                                }
                                for (int k = 1; k < near; k++) {
                                    varyshow[k] = new n(startv.v * k, startv.d * near);
                                }
                                varyshow[near] = startv;
                                // division closest to the mouse
                                int far = near;
                                n best2 = n.n10;
                                for (int k = near + 1; k < varyshow.length; k++) {
                                    n diff = n.abs(n.sub(varyshow[k], hfraction));
                                    if (n.l(diff, best2)) {
                                        best2 = diff;
                                        far = k;
                                    }
                                }
                                n inner = n.sub(hfraction, startv);
                                for (int k = near + 1; k < far; k++) {
                                    varyshow[k] = n.add(startv, new n(inner.v * (k - near), inner.d * (far - near)));
                                }
                                if (far > near) {
                                    varyshow[far] = hfraction;
                                }
                                n outer = n.sub(n.n1, hfraction);
                                for (int k = far + 1; k < varyshow.length; k++) {
                                    varyshow[k] = n.add(hfraction,
                                            new n(outer.v * (k - far), outer.d * (varyshow.length - far)));
                                }
                                varyshow[varyshow.length - 1] = n.min(new n(63, 64), varyshow[varyshow.length - 1]);
                            }
                        } else {
                            fraction = n.n0; // reset this to 0 if not bigger
                            varyshow = new n[] { n.n0 };
                        }
                    } else {
                        startseg = 0;
                        startv = n.n0;
                        fraction = hfraction;
                    }
                    // The area shape under the mouse adds its index as whole units.
                    fraction = n.add(fraction, new n(cell, 1));
                    break;
                }
                case 6: {
                    // Dial angle clockwise from 12 o'clock about the dial centre. One full turn is
                    // allowfor wholes.
                    double a = Math.atan2(midx - startpolyx - w / 2, -midy + startpolyy + h / 2);
                    if (a < 0) {
                        a = a + Math.PI * 2;
                    }
                    if (movestep > 0) {
                        // The cast truncates, so the pointer moves in whole steps of 1/movestep
                        // per whole, or 1/20 without movestep. Example: allowfor 1 with the mouse
                        // straight below the centre (a = π) gives 10/20.
                        fraction = fractionspec.type1(
                                new n((int) (a * movestep * this.allowfor / Math.PI / 2), movestep), disp, units);
                    } else {
                        fraction = fractionspec.type1(new n((int) (a * 20 * this.allowfor / Math.PI / 2), 20), disp,
                                units);
                    }
                    break;
                }
                case 7:
                    span = h;
                    if (fractionspec.hasunits()) // set limited number of options
                    {
                        if (movestep > 0) {
                            // With units the meter reading is rounded to the chosen step, in the
                            // same way as the number line.
                            fraction = new n((Math.max(0, Math.min(span, startpolyy + span - midy)) * this.allowfor
                                    * movestep + span / 2) / span, movestep);
                        } else {
                            fraction = new n((Math.max(0, Math.min(span, startpolyy + span - midy)) * this.allowfor
                                    * (this.splitinto * 2) + span / 2) / span, this.splitinto * 2);
                        }
                    } else {
                        // Without units the reading is continuous, measured up from the bottom of
                        // the meter.
                        fraction = new n(Math.max(0, Math.min(span, startpolyy + span - midy)) * this.allowfor, span);
                        // snap to match divisions
                        if (Math.abs(midy - (startpolyy + span - fraction.v / fraction.d * span / this.allowfor))
                                < h / 50) {
                            fraction = new n(fraction.v / fraction.d, 1);
                        } else if (fraction.v / fraction.d < this.allowfor && Math.abs(midy
                                - (startpolyy + span - (fraction.v / fraction.d + 1) * span / this.allowfor)) < h / 50) {
                            fraction = new n(fraction.v / fraction.d + 1, 1);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Snaps the mouse value to the nearest entry of varyok. Arrays.binarySearch needs
            // varyok sorted in the order its elements compare. A miss returns -(insertion point) -
            // 1, and that is turned back into the index of the first larger entry. Values below
            // the first entry or above the last clamp to that end. In between, the choice of
            // neighbour comes from comparing the gap to each side.
            if (varyok != null) {
                int found = Arrays.binarySearch(varyok, fraction);
                if (found < 0) {
                    found = -1 - found; // insertion point
                    if (found == 0) {
                        fraction = varyok[0];
                    } else if (found >= varyok.length) {
                        fraction = varyok[varyok.length - 1];
                    } else if (n.l(n.sub(fraction, varyok[found - 1]), n.sub(varyok[found], fraction))) {
                        fraction = varyok[found - 1];
                    } else {
                        fraction = varyok[found];
                    }
                } else {
                    fraction = varyok[found];
                }
            }
            // This is a reference test, so the shared n.n0 constant is never given a type or
            // denom. Any other result copies them from originalfraction.
            if (fraction != n.n0) {
                fraction.type = originalfraction.type;
                fraction.denom = originalfraction.denom;
            }
            fractionfrom = fraction.v / fraction.d;
        } else {
            if (fraction == null) {
                fraction = n.max(sum.n_numbers);
            }
            fractionfrom = fraction.v / fraction.d;
        }
        // Splits fraction into fractionfrom, the count of whole units drawn full, and fractionrem,
        // the piece drawn in the current unit with the same d. An exact nonzero multiple is shown
        // as one whole fewer plus a complete d/d piece, so the last unit is still drawn as the
        // current one. Examples: 7/3 gives 2 and 1/3, 6/3 gives 1 and 3/3, and 0/3 gives 0 and
        // 0/3.
        n fractionrem = new n(fraction.v % fraction.d, fraction.d, fraction.type);
        if (fractionrem.v == 0 && fractionfrom > 0) {
            fractionfrom--;
            fractionrem = new n(fraction.d, fraction.d, fraction.type);
            fractionrem.denom = fraction.denom;
        }
        if (allwholes) {
            fractionfrom = fraction.roundup();
            fractionrem = n.n0;
        }
        // Thing sizes are computed again only when unset or when the screen width changed.
        // adjustSize may alter the requested size, so the pixel size is read back from it
        // afterward.
        if (type != 3 && showthings) {
            if (thingw == 0 || lastw != manager.screenwidth) {
                if (thing == null) {
                    thing = sharkImage.random("nthing_"); // $NON-NLS-1$
                }
                thing.adjustSize(manager.screenwidth, manager.screenheight);
                int avail = w * 3 / 4;
                switch (type) {
                    case 0:
                        avail = Math.min(h * allowfor, w) * 2 / 3;
                        break;
                    default:
                        break;
                }
                if (thingw == 0) {
                    // Each thing gets its share of avail across all wholes and at least 2 slots.
                    // Sizes over 32 are halved but kept at 16 or more.
                    thingw = avail / allowfor / Math.max(2, thingtot);
                    if (thingw > 32) {
                        thingw = Math.max(16, thingw / 2);
                    }
                } else {
                    thingw = thingw * manager.screenwidth * lastw;
                }
                thing.w = thingw * 16384 / manager.screenwidth;
                // The thing is requested three times as tall as wide, in 1/16384 screen units.
                thing.h = thingw * 3 * 16384 / manager.screenheight;
                thing.adjustSize(manager.screenwidth, manager.screenheight);
                thingw = thing.w * manager.screenwidth / 16384;
                thingh = thing.h * manager.screenheight / 16384;
                lastw = manager.screenwidth;
            }
        }

        int nfilled = 0;
        int nswithsplits;
        // nswithsplits is the number of slices per whole, and nfilled is how many of them the
        // remainder fills. Denominators up to 20 split naturally unless percentages, vary or a
        // multiplication sum apply. Example: remainder 3/4 with splitinto 8 fills 6.
        if (this.splitinto != 0) {
            nswithsplits = this.splitinto;
            nfilled = fractionrem.v * this.splitinto / fraction.d;
        } else if (fraction.d <= 20 && !fractionspec.haspercent() && !vary && (sum == null || !sum.gotmult)) {
            nswithsplits = fraction.d;
            nfilled = fractionrem.v;
        } else {
            nswithsplits = 0;
        }

        n uptoi = null;
        int nwholeto = 0;
        int nstartupto = 0;
        // nwholeto and uptoi are upto's whole part and remainder. nstartupto is the whole that
        // holds upto's partial piece. With no sum it is the current whole when the remainder
        // passes uptoi, and otherwise the one before it.
        if (upto != null) {
            nwholeto = upto.v / upto.d;
            uptoi = new n(upto.v % upto.d, upto.d);
            nstartupto = nwholeto;
            if (sum == null) {
                if (n.g(fractionrem, uptoi)) {
                    nstartupto = fractionfrom;
                } else {
                    nstartupto = Math.max(0, fractionfrom - 1);
                }
            }
        }
        switch (type) {
            case 0: { // circle
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int dx = w / allowfor;
                if (!fillhorz) {
                    dx = Math.min(dx, h);
                }
                int diam;
                if (usemarkers) {
                    // Circles shrink to 3/4 of the cell when markers are used, leaving room for
                    // their labels, and to 7/8 otherwise.
                    diam = Math.min(dx, h) * 3 / 4;
                } else {
                    diam = Math.min(dx, h) * 7 / 8;
                }
                // The row of allowfor cells is centred in w, and each circle is centred in its
                // cell.
                int cx = startpolyx + w / 2 - dx * allowfor / 2 + (dx - diam) / 2;
                int cy = startpolyy + h / 2 - diam / 2;
                int firstx = cx;
                n uptostep = upto;
                // The grey grid has n_numbers[0].d times n_numbers[1].d equal columns spanning all
                // cells.
                if (extradiv && this.allowfor > 1) {
                    g.setColor(Color.lightGray);
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    int partw = this.allowfor * dx / parts;
                    int boxh = diam * 5 / 4;
                    int boxbottom = startpolyy + h / 2 + boxh / 2;
                    g.drawRect(cx - (dx - diam) / 2, boxbottom - boxh, this.allowfor * dx, boxh);
                    for (int k = 1; k < parts; k++) {
                        int lx = cx - (dx - diam) / 2 + partw * k;
                        g.drawLine(lx, boxbottom - boxh, lx, boxbottom);
                    }
                }
                // When upto is below the value and this is not a multiplication, the wholes before
                // it start dark.
                boolean dark = upto != null && n.l(upto, fraction) && !sum.gotmult;
                int whole = 0;
                int count = 0;
                while (whole < fractionfrom) {
                    // Breaking out of the labelled block skips the normal fill for this whole and
                    // moves to the next circle.
                    wholedone: {
                        if (upto != null && !sum.gotmult) {
                            if (whole == nstartupto) {
                                // The whole that holds upto is drawn dark up to uptoi and light
                                // after it, with radii at each split.
                                drawseg(g, fgdark, startat, uptoi, cx, cy, diam, diam);
                                drawseg(g, fg, n.add(startat, uptoi), n.sub(n.n1, uptoi), cx, cy, diam, diam);
                                if (this.splitinto != 0) {
                                    g.setColor(mc);
                                    n part = new n(1, this.splitinto);
                                    for (int k = 0; k < this.splitinto; k++) {
                                        drawradius(g, n.mult(part, k), cx + diam / 2, startpolyy + h / 2, diam / 2);
                                    }
                                }
                                dark = false;
                                break wholedone;
                            }
                            dark = whole < nwholeto;
                        } else if (upto != null && (count == 0 || sum.gotmult && n.l(upto, fraction))
                                && uptostep.val() == whole) {
                            n from = n.n0;
                            do {
                                n to = new n(uptostep.v % uptostep.d, uptostep.d);
                                drawseg(g, dark ? fgdark : fg, n.add(startat, from), n.sub(to, from), cx, cy, diam,
                                        diam);
                                from = to;
                                dark = !dark;
                                count++;
                                uptostep = n.add(uptostep, upto);
                            } while (uptostep.val() == whole && sum.gotmult);
                            drawseg(g, dark ? fgdark : fg, n.add(startat, from), n.sub(n.n1, from), cx, cy, diam,
                                    diam);
                            break wholedone;
                        }
                        if (wholescolor != null && wholescolor.length > whole && wholescolor[whole] != null) {
                            g.setColor(wholescolor[whole]);
                        } else {
                            g.setColor(dark ? fgdark : fg);
                        }
                        // When the chosen colour is the same Color object as bg, the whole is
                        // outlined instead of filled.
                        if (g.getColor() == bg) {
                            g.setColor(fg);
                            g.drawOval(cx, cy, diam, diam);
                        } else {
                            g.fillOval(cx, cy, diam, diam);
                        }
                        // While dragging, radii show the split chosen by getvarysplit. Otherwise
                        // the fixed slices are shown, and with extrasplits only the last full
                        // whole gets them.
                        if (vary && (demoopt.showsplits || fractionspec.aresums) && !multiplying
                                && !fractionspec.haspercent()) {
                            int split = getvarysplit(fraction, originalfraction);
                            if (split > 1) {
                                g.setColor(mc);
                                n part = new n(1, split);
                                for (int k = 0; k < split; k++) {
                                    drawradius(g, n.mult(part, k), cx + diam / 2, startpolyy + h / 2, diam / 2);
                                }
                            }
                        } else if (showsplits && nswithsplits != 0) {
                            g.setColor(mc);
                            n part = new n(1, nswithsplits);
                            for (int k = 0; k < nswithsplits; k++) {
                                drawradius(g, n.mult(part, k), cx + diam / 2, startpolyy + h / 2, diam / 2);
                            }
                        } else if (extrasplits && this.splitinto != 0 && whole == fractionfrom - 1) {
                            g.setColor(mc);
                            n part = new n(1, this.splitinto);
                            for (int k = 0; k < this.splitinto; k++) {
                                drawradius(g, n.mult(part, k), cx + diam / 2, startpolyy + h / 2, diam / 2);
                            }
                        }
                        if (showthings) {
                            // Things narrower than 4 pixels are replaced by their count.
                            if (thingw < 4) {
                                g.setColor(Color.black);
                                drawthingnum(g, new n(thingtot, 1), cx + diam / 4, cy + diam / 4, diam / 2, diam / 2);
                            } else {
                                thing.ghost = false;
                                for (count = 0; count < thingtot; count++) {
                                    thing.paint(g, cx + diam / 2 - thingw * thingtot / 2 + thingw * count,
                                            startpolyy + h / 2 - thingh / 2, thingw, thingh);
                                }
                            }
                        }
                        if (markers != null && !marklast && !nomarkers) {
                            addmarkers(g, startat, whole, cx + diam / 2, startpolyy + h / 2, diam / 2);
                        }
                    }
                    whole++;
                    cx += dx;
                }
                int shown = fractionfrom;
                // The partial circle is drawn when there is a remainder, or when the value is zero
                // so an empty circle still shows.
                if (fractionrem.v != 0 || fraction.v == 0) {
                    if (random && fraction.v != 1 || nswithsplits != 0 && showsplits) {
                        // showwhole draws every slice, with empty ones in bg. Otherwise only the
                        // filled slices are drawn.
                        int segs = showwhole ? nswithsplits : nfilled;
                        fractionrem = new n(1, nswithsplits, fraction.type);
                        fractionrem.denom = fraction.denom;
                        for (int k = 0; k < segs; k++) {
                            Color color;
                            if (upto != null && sum.gotdiv && n.l(n.mult(fractionrem, k), uptoi)) {
                                color = n.l(n.mult(fractionrem, k), fraction) ? fg : fgdark;
                            } else if (upto != null && !sum.gotmult && fractionfrom == nstartupto
                                    && n.l(n.mult(fractionrem, k), uptoi)) {
                                color = k >= nfilled ? fg : fgdark;
                            } else {
                                color = k < nfilled ? fg : bg;
                            }
                            // segorder permutes which slice positions are filled, so k takes the
                            // k-th entry of that order.
                            drawseg(g, color, n.add(startat, n.mult(fractionrem, segorder != null ? segorder[k] : k)),
                                    fractionrem, cx, cy, diam, diam);
                        }
                        if (showsplits && nswithsplits > 1) {
                            g.setColor(mc);
                            n part = new n(1, nswithsplits);
                            for (int k = 0; k < segs; k++) {
                                drawradius(g, n.add(startat, n.mult(part, k)), cx + diam / 2, startpolyy + h / 2,
                                        diam / 2);
                            }
                        }
                    } else if (upto != null && !sum.gotmult && !sum.gotdiv && fractionfrom == nstartupto) {
                        drawseg(g, fgdark, startat, uptoi, cx, cy, diam, diam);
                        drawseg(g, fg, n.add(startat, uptoi), n.sub(fractionrem, uptoi), cx, cy, diam, diam);
                        drawseg(g, bg, n.add(startat, fractionrem), n.sub(n.n1, fractionrem), cx, cy, diam, diam);
                        if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()
                                && !multiplying) {
                            varyshow = getvaryfr(fraction, originalfraction);
                            varyshow = u.addn(varyshow, fractionrem);
                            varyshow = u.addn(varyshow, n.n0);
                            varyshow = u.addn(varyshow, n.n1);
                            n.sort(varyshow);
                            for (int k = 0; k < varyshow.length - 1; k++) {
                                g.setColor(n.e(varyshow[k], fraction) ? Color.red : Color.gray);
                                drawradius(g, varyshow[k], cx + diam / 2, cy + diam / 2, diam / 2);
                            }
                            // When the value is within 1/48 of some k/lc, where lc is the LCM of
                            // upto's and the difference's denominators, the gap to upto is
                            // labelled in lc-ths at the midpoint of the two. If upto is also
                            // passed, upto itself is labelled too. Example: denominators 3 and 2
                            // give labels in sixths. Nothing is labelled when lc equals the
                            // difference's denominator.
                            if (upto != null && (fractionspec.hasadd() || fractionspec.hassub())) {
                                n diff = n.abs(n.sub(upto, originalfraction));
                                int lc = u.LCM(upto.d, diff.d);
                                n near = new n(1, 48);
                                if (lc != diff.d) {
                                    for (int k = 0; k < lc; k++) {
                                        if (n.l(n.abs(n.sub(fraction, new n(k, lc))), near)) {
                                            n between = n.abs(n.sub(upto, new n(k, lc)));
                                            n label = new n(between.v * lc / between.d, lc, (byte) 2);
                                            // A zero gap gets no label.
                                            if (label.v == 0) {
                                                break;
                                            }
                                            Rectangle rectangle = getrect(n.div(n.add(fraction, upto), 2),
                                                    cx + diam / 2, startpolyy + diam / 2, diam / 2, label);
                                            g.setColor(Color.black);
                                            label.paint(g, nspec, rectangle.x, rectangle.y, rectangle.width,
                                                    rectangle.height);
                                            if (n.g(fraction, upto) && upto.v != 0) {
                                                n label2 = new n(upto.v * lc / upto.d, lc, (byte) 2);
                                                Rectangle rectangle2 = getrect(n.div(upto, 2), cx + diam / 2,
                                                        startpolyy + diam / 2, diam / 2, label2);
                                                g.setColor(Color.black);
                                                label2.paint(g, nspec, rectangle2.x, rectangle2.y, rectangle2.width,
                                                        rectangle2.height);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (upto != null && (count == 0 || sum.gotmult || sum.gotdiv) && n.l(uptostep, fraction)
                            && uptostep.val() == whole) {
                        n from = n.n0;
                        do {
                            n to = new n(uptostep.v % uptostep.d, uptostep.d);
                            drawseg(g, dark ? fgdark : fg, n.add(startat, from), n.sub(to, from), cx, cy, diam, diam);
                            from = to;
                            dark = !dark;
                            count++;
                            uptostep = n.add(uptostep, upto);
                        } while (uptostep.val() == whole && n.l(uptostep, fraction) && sum.gotmult);
                        drawseg(g, dark ? fgdark : fg, n.add(startat, from), n.sub(fractionrem, from), cx, cy, diam,
                                diam);
                        if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()
                                && !multiplying) {
                            varyshow = getvaryfr(fraction, originalfraction);
                            varyshow = u.addn(varyshow, fractionrem);
                            varyshow = u.addn(varyshow, n.n0);
                            varyshow = u.addn(varyshow, n.n1);
                            n.sort(varyshow);
                            for (int k = 0; k < varyshow.length - 1; k++) {
                                g.setColor(n.e(varyshow[k], fraction) ? Color.red : Color.gray);
                                drawradius(g, varyshow[k], cx + diam / 2, cy + diam / 2, diam / 2);
                            }
                        }
                    } else {
                        // A half remainder on later wholes starts at the half, so the piece fills
                        // the lower half of the circle.
                        if (fractionfrom > 0 && upto != null && n.e(fractionrem, new n(1, 2))) {
                            startat = new n(1, 2);
                        }
                        if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()
                                && !multiplying) {
                            varyshow = getvaryfr(fraction, originalfraction);
                            varyshow = u.addn(varyshow, fractionrem);
                            varyshow = u.addn(varyshow, n.n0);
                            varyshow = u.addn(varyshow, n.n1);
                            n.sort(varyshow);
                            for (int k = 0; k < varyshow.length - 1; k++) {
                                if (n.l(varyshow[k], fractionrem)) {
                                    drawseg(g, dark ? fgdark : fg, n.add(startat, varyshow[k]),
                                            n.sub(varyshow[k + 1], varyshow[k]), cx, cy, diam, diam);
                                } else {
                                    drawseg(g, bg, n.add(startat, varyshow[k]), n.sub(varyshow[k + 1], varyshow[k]),
                                            cx, cy, diam, diam);
                                }
                                g.setColor(n.e(varyshow[k], fraction) ? Color.red : Color.gray);
                                drawradius(g, n.add(startat, varyshow[k]), cx + diam / 2, cy + diam / 2, diam / 2);
                            }
                        } else {
                            drawseg(g, dark ? fgdark : fg, startat, fractionrem, cx, cy, diam, diam);
                        }
                        // With upto beyond the value, the rest of the way to upto is shaded dark
                        // in this circle, or to the end of the circle if upto lies in a later
                        // whole.
                        if (upto != null && n.g(upto, fraction)) {
                            if (upto.val() == fractionfrom) {
                                n end = new n(upto.v % upto.d, upto.d);
                                drawseg(g, fgdark, n.add(startat, fractionrem), n.sub(end, fractionrem), cx, cy, diam,
                                        diam);
                                drawseg(g, bg, n.add(startat, end), n.sub(n.n1, end), cx, cy, diam, diam);
                            } else {
                                drawseg(g, fgdark, n.add(startat, fractionrem), n.sub(n.n1, fractionrem), cx, cy, diam,
                                        diam);
                            }
                            if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()
                                    && !multiplying) {
                                varyshow = getvaryfr(fraction, originalfraction);
                                varyshow = u.addn(varyshow, fractionrem);
                                varyshow = u.addn(varyshow, n.n0);
                                varyshow = u.addn(varyshow, n.n1);
                                n.sort(varyshow);
                                for (int k = 0; k < varyshow.length - 1; k++) {
                                    g.setColor(n.e(varyshow[k], fraction) ? Color.red : Color.gray);
                                    drawradius(g, varyshow[k], cx + diam / 2, cy + diam / 2, diam / 2);
                                }
                            }
                        } else if (n.l(fractionrem, n.n1) && (!vary || !demoopt.showsplits && !fractionspec.aresums)) {
                            drawseg(g, bg, n.add(startat, fractionrem), n.sub(n.n1, fractionrem), cx, cy, diam, diam);
                        }
                    }
                    // While dragging with percentages, ten radii mark tenths unless the circle is
                    // full.
                    if (fractionspec.haspercent() && vary) {
                        // draw marker sticks
                        g.setColor(mc);
                        g.drawOval(cx, cy, diam, diam);
                        if (fractionrem.v != fractionrem.d) {
                            for (int k = 0; k < 10; k++) {
                                drawradius(g, new n(k, 10), cx + diam / 2, startpolyy + h / 2, diam / 2);
                            }
                        }
                    }
                    if (mark != null) {
                        g.setColor(mc);
                        // Up to twelfths, every division of mark is drawn as a radius. Finer marks
                        // get a single thick radius at the marked value.
                        if (mark.d <= 12) {
                            n part = (mark.v == 1) ? mark : new n(1, mark.d);
                            for (int k = 0; k < mark.d; k++) {
                                if (k == mark.v) {
                                    drawradius(g, n.add(startat, n.mult(part, k)), cx + diam / 2, startpolyy + h / 2,
                                            diam / 2);
                                } else {
                                    drawradius(g, n.add(startat, n.mult(part, k)), cx + diam / 2, startpolyy + h / 2,
                                            diam / 2);
                                }
                            }
                        } else {
                            drawthickradius(g, n.add(startat, mark), cx + diam / 2, startpolyy + h / 2, diam / 2);
                        }
                    }
                    if (fractionspec.haspercent() && !vary && (nomarkers || fraction.d == 10)) {
                        g.setColor(Color.darkGray);
                        for (int k = 0; k < 10; k++) {
                            drawradius(g, new n(k, 10), cx + diam / 2, startpolyy + h / 2, diam / 2);
                        }
                    }
                    if (!vary && hfraction != null) {
                        g.setColor(mc);
                        drawthickradius(g, n.add(startat, hfraction), cx + diam / 2, startpolyy + h / 2, diam / 2);
                    }
                    if (markers != null && !nomarkers) {
                        addmarkers(g, startat, fractionfrom, cx + diam / 2, startpolyy + h / 2, diam / 2);
                    }
                    if (extramarker != null) {
                        addmarker(g, extramarker, startat, cx + diam / 2, startpolyy + h / 2, diam / 2);
                    }
                    shown++;
                    cx += dx;
                }
                if (upto != null) // fill in ones up to what should be
                {
                    // The wholes after the value and before upto are drawn full and dark, followed
                    // by upto's own partial piece.
                    for (int k = shown; k < upto.val(); k++) {
                        g.setColor(fgdark);
                        g.fillOval(cx, cy, diam, diam);
                        if (showthings) {
                            thing.ghost = false;
                            for (int t = 0; t < thingtot; t++) {
                                thing.paint(g, cx + diam / 2 - thingw * thingtot / 2 + thingw * t,
                                        startpolyy + h / 2 - thingh / 2, thingw, thingh);
                            }
                        }
                        cx += dx;
                    }
                    if (upto.v % upto.d != 0 && upto.v / upto.d > fraction.v / fraction.d) {
                        n part = new n(upto.v % upto.d, upto.d, upto.type);
                        part.denom = fraction.denom;
                        drawseg(g, fgdark, startat, part, cx, cy, diam, diam);
                    }
                }
                // showall fills the row out to allowfor with empty outlines and their markers.
                if (showall && this.allowfor > shown) {
                    for (int k = shown; k < this.allowfor; k++) {
                        g.setColor(bg);
                        g.drawOval(cx, cy, diam, diam);
                        if (markers != null && !nomarkers) {
                            addmarkers(g, startat, k, cx + diam / 2, startpolyy + h / 2, diam / 2);
                        }
                        cx += dx;
                    }
                }
                if (extradiv && this.allowfor == 1) {
                    g.setColor(Color.lightGray);
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    // The grey arc runs clockwise from 12 o'clock over upto's share of one turn.
                    g.drawArc(firstx, cy, diam, diam, 90, -upto.v * 360 / upto.d - 1);
                    for (int k = 1; k < parts; k++) {
                        drawradius(g, new n(k, parts), firstx + diam / 2, cy + diam / 2, diam / 2);
                    }
                }
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
                break;
            }
            case 1: { // number line
                // dx is the length of one whole. The line spans 15/16 of w, centred.
                int dx = w * 15 / 16 / allowfor;
                int x = startpolyx + w / 2 - dx * allowfor / 2;
                int x0 = x;
                int bothalf = h / 4;
                int base;
                // With things and no markers, the line sits at the bottom so the things stand on
                // it.
                if (showthings && !usemarkers) {
                    base = startpolyy + h;
                } else {
                    base = startpolyy + h / 2;
                }
                // The whole line slides right by the animated amount while adjustto is set.
                if (adjustto != null) {
                    n change = n.sub(adjustto, adjusttofrom);
                    n at = n.add(adjusttofrom, new n(change.v * (int) (sharkGame.gtime() - starttime), change.d * ti));
                    x += dx * at.v / at.d;
                }
                // Things are shrunk to fit the height, keeping the image's proportions.
                if (showthings && thingh > h - 3) { // too high to fit
                    thingh = h - 3;
                    thingw = thingh * thing.w / thing.h;
                }
                if (extradiv) {
                    g.setColor(Color.lightGray);
                    int total = dx * allowfor;
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    x = x0;
                    g.drawRect(x, startpolyy, total, h);
                    for (int k = 1; k < parts; k++) {
                        int lx = x + k * total / parts;
                        g.drawLine(lx, startpolyy, lx, startpolyy + h);
                    }
                }
                // The arrow position is recorded, then nothing of the value is drawn.
                if (dontshowfr) {
                    fractionx = x + dx * fractionfrom + dx * fractionrem.v / fractionrem.d;
                    fractionfrom = 0;
                    fractionrem = new n(0, fractionrem.d);
                }
                // Full wholes come first: the coloured bar, end ticks, split ticks and things.
                for (int q = 0; q < fractionfrom; q++) {
                    if (wholescolor != null && wholescolor.length > q && wholescolor[q] != null) {
                        g.setColor(wholescolor[q]);
                    } else if (upto != null && q < nstartupto && n.l(upto, fraction)) {
                        g.setColor(fgdark);
                    } else {
                        g.setColor(fg);
                    }
                    g.fillRect(x, base - thick + 1, dx, thick);
                    g.drawLine(x, base - bothalf / 2, x, base);
                    g.drawLine(x + dx - 1, base - bothalf / 2, x + dx - 1, base);
                    if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()
                            && !multiplying) {
                        int split = getvarysplit(fraction, originalfraction);
                        if (split > 1) {
                            g.setColor(mc);
                            for (int p = 0; p < split; p++) {
                                g.drawLine(x + dx * p / split, base - bothalf / 2, x + dx * p / split, base);
                            }
                        }
                    } else if (showsplits && nswithsplits != 0 && !fractionspec.hasdecimals()) {
                        g.setColor(mc);
                        for (int p = 0; p < nswithsplits; p++) {
                            g.drawLine(x + dx * p / nswithsplits, base - bothalf / 2, x + dx * p / nswithsplits, base);
                        }
                    }
                    if (showthings) {
                        if (thingw < 4) {
                            g.setColor(Color.black);
                            drawthingnum2(g, new n(thingtot, 1), x, base - 2, dx, bothalf);
                        } else {
                            thing.ghost = false;
                            for (int p = 0; p < thingtot; p++) {
                                thing.paint(g, x + p * dx / thingtot + dx / thingtot / 2 - thingw / 2,
                                        base - 3 - thingh, thingw, thingh);
                            }
                        }
                    }
                    x += dx;
                }
                // startx and widthx expose the current whole's left edge and its length.
                startx = x;
                widthx = dx;
                // A continuous fill with an arrow is used unless the value is split into segments.
                // override and units force the continuous form.
                if (!random && !wasrandom
                        && (nswithsplits == 0 || !showsplits || override || fractionspec.hasunits())) {
                    int fillw = dx * fractionrem.v / fractionrem.d;
                    if (contentsonly && fraction.v % fraction.d == 0) {
                        g.drawLine(x, base - bothalf / 2, x, base);
                        g.drawLine(x + dx - 1, base - bothalf / 2, x + dx - 1, base);
                    }
                    if (!contentsonly) {
                        drawseg(g, bg, fractionrem, n.sub(n.n1, fractionrem), x + fillw, startpolyy, dx - fillw,
                                base - startpolyy);
                    }
                    drawseg(g, fg, n.n0, fractionrem, x, startpolyy, fillw, base - startpolyy);
                    if (!dontshowfr) {
                        g.setColor(mc);
                        arrow(g, fractionx = x + fillw, fractiony = base - bothalf, bothalf);
                    }
                } else if (!vary) {
                    // The segmented form draws the slices in segorder, with split ticks, and the
                    // arrow at the mouse value or at the fill.
                    int segs = showwhole ? nswithsplits : nfilled;
                    int fillw = dx * fractionrem.v / fractionrem.d;
                    cellh = dx / Math.max(nswithsplits, 1) + 1;
                    fractionrem = new n(1, nswithsplits, fraction.type);
                    fractionrem.denom = fraction.denom;
                    for (int p = 0; p < segs; p++) {
                        if (!contentsonly || p < nfilled) {
                            drawseg(g, p < nfilled ? fg : bg,
                                    new n(segorder != null ? segorder[p] : p, nswithsplits), fractionrem,
                                    x + (segorder != null ? segorder[p] : p) * dx / nswithsplits, startpolyy, cellh,
                                    base - startpolyy);
                        }
                    }
                    if (showsplits) {
                        g.setColor(mc);
                        for (int p = 1; p < segs; p++) {
                            g.drawLine(x + dx * p / segs, base - bothalf / 2, x + dx * p / nswithsplits, base);
                        }
                    }
                    g.setColor(mc);
                    if (wasvary) {
                        arrow(g, fractionx = x + dx * (hfraction.v % hfraction.d) / hfraction.d,
                                fractiony = base - bothalf, bothalf);
                    } else if (!random) {
                        arrow(g, fractionx = x + fillw, fractiony = base - bothalf, bothalf);
                    }
                }
                // contentsonly stops after the filled bar, leaving out the scale and labels.
                if (contentsonly) {
                    return;
                }
                if (mark != null) {
                    g.setColor(mc);
                    // Mark ticks are shifted by segorder[0] slices so they line up with the
                    // reordered segments.
                    int so = segorder != null ? segorder[0] : 0;
                    if (mark.d <= 12) {
                        // Ticks run across every whole up to the current one, and the marked
                        // position gets an arrow. Decimal displays leave out the other ticks.
                        for (int k = 1; k < mark.d * (fractionfrom + 1); k++) {
                            if (k == mark.d * fractionfrom + mark.v) {
                                arrow(g, x0 + dx * (k + so) / mark.d, base - bothalf, bothalf);
                            } else if (!fractionspec.hasdecimals()) {
                                g.drawLine(x0 + dx * (k + so) / mark.d, base - bothalf / 2, x0 + dx * (k + so) / mark.d,
                                        base);
                            }
                        }
                    } else {
                        arrow(g, x0 + dx * (mark.v % mark.d + so) / mark.d - 1, base, bothalf);
                    }
                }
                // While dragging, the line shows where measuring starts, labelled with starthere,
                // and greys the part before it. It fills from startv by the remainder, then draws
                // the division ticks and the mouse tick.
                if (vary && (demoopt.showsplits || fractionspec.aresums || demoopt.vary)
                        && fractionspec.hasfractions() && !multiplying) {
                    int startw = dx * startv.v / startv.d;
                    g.setColor(mc);
                    arrow(g, x + startw, base - bothalf, bothalf);
                    if (startv.v > 0) {
                        g.drawLine(x + startw, base, x + startw, base + bothalf * 3);
                        if (shfont == null) {
                            shfont = sharkGame.sizeFont(new String[] { starthere }, bothalf * 4,
                                    manager.screenwidth / 8);
                            shm = manager.getFontMetrics(shfont);
                        }
                        g.setFont(shfont);
                        g.drawString(starthere, x + startw, base + bothalf * 3 + shm.getAscent());
                    }
                    if (startseg > 0) {
                        drawseg(g, bg, n.n0, startv, x, startpolyy, startw, base - startpolyy);
                    }
                    n endv = n.add(startv, fractionrem);
                    int endw = dx * endv.v / endv.d;
                    drawseg(g, fg, startv, fractionrem, x + startw, startpolyy, endw - startw, base - startpolyy);
                    if (endw < dx) {
                        drawseg(g, bg, endv, n.sub(n.n1, endv), x + endw, startpolyy, dx - endw, base - startpolyy);
                    }
                    g.setColor(mc);
                    if (demoopt.showsplits || fractionspec.aresums) {
                        for (int p = 0; p < varyshow.length; p++) {
                            int lx = x + dx * varyshow[p].v / varyshow[p].d;
                            g.drawLine(lx, base - bothalf / 2, lx, base);
                        }
                    }
                    int hx = x + dx * (hfraction.v % hfraction.d) / hfraction.d;
                    g.drawLine(hx, base - bothalf / 2, hx, base);
                    if (upto != null && (fractionspec.hasadd() || fractionspec.hassub())) {
                        n diff = n.abs(n.sub(upto, originalfraction));
                        int lc = u.LCM(upto.d, diff.d);
                        n near = new n(1, 48);
                        if (lc != diff.d) {
                            for (int k = 0; k < lc; k++) {
                                if (n.l(n.abs(n.sub(fraction, new n(k, lc))), near)) {
                                    n between = n.abs(n.sub(upto, new n(k, lc)));
                                    n label = new n(between.v * lc / between.d, lc, (byte) 2);
                                    if (label.v == 0) {
                                        break;
                                    }
                                    n mid = n.div(n.add(fraction, upto), 2);
                                    int lx = x + dx * (mid.v % mid.d) / mid.d; // put over segment
                                    g.setColor(Color.black);
                                    label.paint(g, nspec, lx - label.width(nspec) / 2,
                                            base - bothalf / 2 - label.height(nspec), label.width(nspec),
                                            label.height(nspec));
                                    if (n.g(fraction, upto) && upto.v != 0) {
                                        n label2 = new n(upto.v * lc / upto.d, lc, (byte) 2);
                                        n mid2 = n.div(upto, 2);
                                        int lx2 = x + dx * (mid2.v % mid2.d) / mid2.d;
                                        g.setColor(Color.black);
                                        label2.paint(g, nspec, lx2 - label2.width(nspec) / 2,
                                                base - bothalf / 2 - label2.height(nspec), label2.width(nspec),
                                                label2.height(nspec));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // After the value, the wholes up to upto are drawn in bg with faint things,
                // followed by upto's partial piece.
                int nextwhole = fractionfrom + 1;
                if (upto != null) {
                    int after = fractionfrom + 1;
                    int px = x + dx;
                    for (int k = after; k < upto.val(); k++) {
                        g.setColor(bg);
                        g.drawLine(px, base, px + dx, base);
                        g.drawLine(px, base - bothalf / 2, px, base);
                        g.drawLine(px + dx - 1, base - bothalf / 2, px + dx - 1, base);
                        if (showthings) {
                            thing.ghost = true;
                            for (int t = 0; t < thingtot; t++) {
                                thing.paint(g, px + t * dx / thingtot + dx / thingtot / 2 - thingw / 2,
                                        base - 3 - thingh, thingw, thingh);
                            }
                        }
                        px += dx;
                    }
                    if (upto.v % upto.d != 0 && upto.v / upto.d > fraction.v / fraction.d) {
                        n part = new n(upto.v % upto.d, upto.d, upto.type);
                        part.denom = fraction.denom;
                        drawseg(g, bg, n.n0, part, px, startpolyy, cellh, base - startpolyy);
                    }
                    int lx = x0;
                    // upto not beyond the value is darkened over the fill. A multiplication
                    // alternates runs of upto length, and other sums shade the piece in upto's
                    // whole.
                    if (n.le(upto, fraction)) {
                        if (!sum.gotmult) {
                            g.setColor(fgdark);
                            g.fillRect(lx + dx * nstartupto, base - thick + 1, dx * uptoi.v / uptoi.d, thick);
                            if (this.splitinto != 0 && !fractionspec.hasunits()) { // divisive mode
                                g.setColor(mc);
                                new n(1, this.splitinto);
                                for (int q = 0; q < this.splitinto; q++) {
                                    int sx = lx + dx * nstartupto + dx * q / nswithsplits;
                                    g.drawLine(sx, base - bothalf / 2, sx, base);
                                }
                            }
                        } else {
                            n at = n.n0;
                            int k = 0;
                            while (n.le(n.add(at, upto), fraction)) {
                                g.setColor(((k & 1) != 1 && !sum.gotadd) ? fg : fgdark);
                                g.fillRect(lx + dx * at.v / at.d, base - thick + 1, dx * upto.v / upto.d, thick);
                                at = n.add(at, upto);
                                k++;
                            }
                        }
                    } else {
                        // upto beyond the value is shaded dark from the value to upto.
                        g.setColor(fgdark);
                        g.fillRect(lx + dx * fraction.v / fraction.d, base - thick + 1,
                                dx * upto.v / upto.d - dx * fraction.v / fraction.d, thick);
                    }
                    nextwhole = after;
                }
                if (showall && nextwhole < this.allowfor) {
                    int px = x0 + dx * nextwhole;
                    for (int k = nextwhole; k < this.allowfor; k++) {
                        g.setColor(bg);
                        g.drawLine(px, base, px + dx, base);
                        g.drawLine(px, base - bothalf / 2, px, base);
                        g.drawLine(px + dx - 1, base - bothalf / 2, px + dx - 1, base);
                        px += dx;
                    }
                }
                g.setColor(bg);
                // Whole labels go at least two past the current whole and past upto, and with
                // showall to allowfor.
                int settom = (upto == null) ? fractionfrom + 2 : Math.max(fractionfrom + 2, upto.v / upto.d + 1);
                if (showall) {
                    settom = Math.max(settom, this.allowfor + 1);
                }
                if (!override && (!fractionspec.hasunits() || this.splitinto <= 1)) {
                    // Decimal ticks: tenths with a longer half mark, or hundredths with tenths and
                    // halves longer. With justhundredths every tenth is labelled.
                    switch (fractionspec.decimalplaces()) {
                        case 1:
                            for (int p = 0; p <= fractionfrom; p++) {
                                for (int i = 1; i < 10; i++) {
                                    int tx = x0 + p * dx + i * dx / 10;
                                    int th = (i == 5) ? bothalf * 3 / 4 : bothalf / 4;
                                    g.drawLine(tx, base - th, tx, base + th);
                                }
                            }
                            break;
                        case 2:
                        case 3:
                            if (nspec == null) {
                                nspec = new n.nspec();
                                n.sizefont(new String[] { "1" }, nspec, w / 8, bothalf);
                            }
                            for (int p = 0; p <= fractionfrom; p++) {
                                for (int i = 1; i < 100; i++) {
                                    int tx = x0 + p * dx + i * dx / 100;
                                    int th = (i % 10 == 0) ? bothalf / 2 : (i % 5 == 0) ? bothalf / 4 : bothalf / 8;
                                    if (i == 50) {
                                        th = bothalf * 3 / 4;
                                    }
                                    g.drawLine(tx, base - th, tx, base + th);
                                    if (i % 10 == 0 && justhundredths) {
                                        n label = new n(i, 100, (byte) 6);
                                        int width = label.width(nspec);
                                        int height = label.height(nspec);
                                        label.paint(g, nspec, tx - width / 2, base - bothalf * 3 / 4 - height, width,
                                                height);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // With override or units, minor ticks divide each whole into splitinto parts.
                    for (int p = 0; p < this.allowfor; p++) {
                        for (int i = 1; i < this.splitinto; i++) {
                            int tx = x0 + p * dx + i * dx / this.splitinto;
                            int th = (i == this.splitinto / 2) ? bothalf / 4 : bothalf / 8;
                            g.drawLine(tx, base - th, tx, base + th);
                        }
                    }
                }
                for (int p = 0; p < settom; p++) {
                    if (!vary || markwholes) {
                        if (nspec == null) {
                            nspec = new n.nspec();
                            n.sizefont(new String[] { "1" }, nspec, w / 8, bothalf);
                        }
                        g.setFont(nspec.f);
                        String s = String.valueOf(p);
                        // With units, whole labels are converted for display. A label wider than
                        // 3/4 of a whole is split at the index scanfornot gives, and the leading
                        // part is drawn a line higher.
                        if (p > 0 && units[0] > 0) {
                            s = fractionspec.type2(new n(p, 1), disp, units).display();
                            if (n.width(nspec, s) > dx * 3 / 4) {
                                int exp = u.scanfornot(s, "0123456789"); //$NON-NLS-1$
                                String s1 = s.substring(0, exp);
                                g.drawString(s1, x0 - nspec.m.stringWidth(s1) / 2 + p * dx,
                                        base - bothalf * 4 / 3 - nspec.m.getAscent());
                                s = s.substring(exp);
                            }
                        }
                        g.drawString(s, x0 - nspec.m.stringWidth(s) / 2 + p * dx, base - bothalf * 4 / 3);
                    }
                    g.fillRect(x0 - 1 + p * dx, base - bothalf, 3, bothalf + 1);
                }
                if (extramarker != null) {
                    if (nspec == null) {
                        nspec = new n.nspec();
                        n.sizefont(new String[] { "1" }, nspec, w / 8, bothalf);
                    }
                    int width = extramarker.width(nspec);
                    int mx = x0 + dx * extramarker.v / extramarker.d - width / 2;
                    int height = extramarker.height(nspec);
                    int my = base + bothalf + height;
                    g.setColor(Color.gray);
                    g.fillRect(mx + width / 2 - 1, base - 4, 2, my - base + 4);
                    g.setColor(Color.black);
                    extramarker.paint(g, nspec, mx, my, width, height);
                }
                if (markers != null && !nomarkers) {
                    if (nspec == null) {
                        nspec = new n.nspec();
                        n.sizefont(new String[] { "1" }, nspec, w / 8, bothalf);
                    }
                    // Marker labels start below the line, and types 9 and 7 start above it. Each
                    // label moves down one line until it no longer overlaps an earlier one, with
                    // widths padded by a third. Setting p to -1 restarts the scan, so the moved
                    // label is rechecked against all earlier ones.
                    int[] mx = new int[markers.length];
                    int[] my = new int[markers.length];
                    int[] mw = new int[markers.length];
                    int height = markers[0].height(nspec);
                    for (int i = 0; i < mx.length; i++) {
                        if (markerbg != null && markerbg.length > i && markerbg[i] != null) {
                            String s;
                            if (!override && fractionspec.hasfractions() && u.commonfactor(markers[i].d, markers[i].v)
                                    && (markers[i].v % markers[i].d != 0 || markers[i].v == markers[i].d)) {
                                s = markers[i].toString() + " = " + new n(markers[i].v, markers[i].d).toString(); // $NON-NLS-1$
                            } else if (!override && fractionspec.compare && units[0] > 0) {
                                s = fractionspec.type1(markers[i], disp, units).toString() + " = "
                                        + fractionspec.type2(markers[i], disp, units).toString(); // $NON-NLS-1$
                            } else {
                                s = markers[i].toString();
                            }
                            mw[i] = n.width(nspec, s);
                        } else {
                            mw[i] = markers[i].width(nspec);
                        }
                        if (markers[i].type == 9) {
                            // Type 9 markers round to the nearest whole and type 7 to the nearest
                            // tenth, half up. Example: 5/4 gives 1 for type 9 and 13/10 for type
                            // 7.
                            mx[i] = x0 + dx * ((markers[i].v * 2 + markers[i].d) / markers[i].d / 2) - mw[i] / 2;
                        } else if (markers[i].type == 7) {
                            mx[i] = x0 + dx * ((markers[i].v * 20 + markers[i].d) / markers[i].d / 2) / 10
                                    - mw[i] / 2;
                        } else {
                            mx[i] = x0 + dx * markers[i].v / markers[i].d - mw[i] / 2;
                        }
                        my[i] = base + bothalf;
                        if (markers[i].type == 9 || markers[i].type == 7) {
                            my[i] = base - bothalf * 4;
                        }
                        // move down until clear of the earlier labels
                        for (int p = 0; p < i; p++) {
                            if (mx[p] + mw[p] * 4 / 3 > mx[i] && mx[p] <= mx[i] + mw[i] * 4 / 3
                                    && my[p] + height > my[i] && my[p] <= my[i] + height) {
                                my[i] += height;
                                p = -1;
                            }
                        }
                    }
                    g.setColor(Color.gray);
                    for (int i = 0; i < mx.length; i++) {
                        if (my[i] < base) {
                            // The stem joins each label to the line from above or below.
                            g.fillRect(mx[i] + mw[i] / 2 - 1, my[i] + height, 2, base - my[i] - height);
                        } else {
                            g.fillRect(mx[i] + mw[i] / 2 - 1, base - 4, 2, my[i] - base + 4);
                        }
                    }
                    if (!justmarker) {
                        g.setColor(Color.black);
                        for (int i = 0; i < mx.length; i++) {
                            if (markerbg != null && markerbg.length > i && markerbg[i] != null) {
                                String s;
                                if (!override && fractionspec.hasfractions()
                                        && u.commonfactor(markers[i].d, markers[i].v)
                                        && (markers[i].v % markers[i].d != 0 || markers[i].v == markers[i].d)) {
                                    s = markers[i].toString() + " = " + new n(markers[i].v, markers[i].d).toString(); // $NON-NLS-1$
                                } else if (!override && fractionspec.compare && fractionspec.hasunits()) {
                                    s = fractionspec.type1(markers[i], disp, units).toString() + " = "
                                            + fractionspec.type2(markers[i], disp, units).toString(); // $NON-NLS-1$
                                } else {
                                    s = markers[i].toString();
                                }
                                g.setColor(markerbg[i]);
                                int width = n.width(nspec, s);
                                // The label box is kept on screen horizontally.
                                int lx = Math.max(0, Math.min(manager.screenwidth - width, mx[i] + mw[i] / 2 - width / 2));
                                g.fillRect(lx, my[i] + 3, width, height);
                                g.setColor(Color.black);
                                n.paint(g, nspec, s, lx, my[i] + 3, width, height);
                            } else {
                                markers[i].paint(g, nspec, Math.max(0, Math.min(manager.screenwidth - mw[i], mx[i])),
                                        my[i], mw[i], height);
                            }
                        }
                    }
                }
                break;
            }
            case 2: { // beaker
                g.setColor(fg);
                // unit is the height of one whole inside the beaker, after the gaps. The beaker
                // narrows when markers are used, leaving room for their labels.
                int unit = (h - gap * 3) / this.allowfor;
                int bw;
                if (usemarkers) {
                    bw = w - gap2 * 8;
                } else {
                    bw = w - gap2 * 4;
                }
                int bx = startpolyx + gap2 * 2;
                int by = startpolyy + gap2 * 2;
                if (nspec == null) {
                    nspec = new n.nspec();
                    if (override) {
                        n.sizefont(new String[] { "1000ml" }, nspec, w / 2, h / 20); // $NON-NLS-1$
                    } else if (allowfor > 5) {
                        n.sizefont(new n[] { fractionspec.type2(new n(3, 1), disp, units) }, nspec, w / 8, h / 20);
                    } else {
                        n.sizefont(new n[] { fractionspec.type2(new n(3, 1), disp, units) }, nspec, w / 8,
                                h / this.allowfor / 3);
                    }
                }
                // level is the liquid height in pixels, including the current partial whole.
                // fractionx and fractiony expose the surface's left point.
                int level = unit * fractionfrom + unit * fractionrem.v / fractionrem.d;
                int top = startpolyy + h - gap - level;
                fractiony = top;
                fractionx = bx;
                if (pouring) {
                    int tilt = (int) (bw * Math.tan(-angle));
                    // While the tilted surface stays inside the beaker, the liquid is a
                    // quadrilateral. Its two side heights differ by tilt and average level, so it
                    // keeps the same area as the upright fill.
                    int fillh = level - tilt / 2;
                    if (top + level - fillh < top + level && top + level - tilt - fillh >= startpolyy) {
                        g.fillPolygon(new int[] { bx, bx, bx + bw, bx + bw },
                                new int[] { top + level - tilt - fillh, top + level, top + level, top + level - fillh },
                                4);
                    } else {
                        // Once the surface would cross the bottom, the liquid becomes a right
                        // triangle of equal area. spread * rise / 2 = bw * level, with rise =
                        // spread * tan, so spread = sqrt(2 * bw * level / tan). tan here is of
                        // -angle, which is positive.
                        int spread = (int) Math.sqrt(bw * level * 2 / Math.tan(-angle));
                        int rise = (int) (spread * Math.tan(-angle));
                        if (top + level - rise > startpolyy && spread < bw) {
                            g.fillPolygon(new int[] { bx, bx, bx + spread },
                                    new int[] { top + level - rise, top + level, top + level }, 3);
                        } else {
                            // liquid pouring over the lip
                            Polygon polygon = new Polygon();
                            u.drawcurve(polygon, bx, startpolyy, -angle + Math.PI,
                                    startpolyx + (int) (gap * 8 * Math.cos(-angle + Math.PI / 2 + 0.2617993877991494))
                                            - gap2 * 3 / 2,
                                    startpolyy + (int) (gap * 8 * Math.sin(-angle + Math.PI / 2 + 0.2617993877991494)),
                                    -angle + Math.PI / 2);
                            u.drawcurve(polygon,
                                    startpolyx + (int) (gap * 8 * Math.cos(-angle + Math.PI / 2 + 0.2617993877991494))
                                            + gap2 * 3 / 2,
                                    startpolyy + (int) (gap * 8 * Math.sin(-angle + Math.PI / 2 + 0.2617993877991494)),
                                    angle - Math.PI / 2, bx, startpolyy + (int) (gap * Math.cos(-angle / 2.0)),
                                    angle - Math.PI);
                            g.fillPolygon(polygon);
                            int rightpoint = startpolyy + (int) (bw * Math.tan(-angle));
                            if (rightpoint < top + level) {
                                g.fillPolygon(new int[] { bx, bx, bx + bw, bx + bw },
                                        new int[] { startpolyy, top + level, top + level, rightpoint }, 4);
                            } else {
                                int reach = (int) ((h - gap) * Math.tan(Math.PI / 2 + angle));
                                g.fillPolygon(new int[] { bx, bx, bx + reach },
                                        new int[] { startpolyy, top + level, top + level }, 3);
                            }
                        }
                    }
                } else if (justmarker) {
                    // justmarker draws an arrow at the level instead of the liquid.
                    g.setColor(Color.black);
                    int a = bw / 4;
                    g.fillRect(bx + bw + a, top - 2, a, 5);
                    g.fillPolygon(new int[] { bx + bw + a, bx + bw + a, bx + bw },
                            new int[] { top - a / 4, top + a / 4, top }, 3);
                } else {
                    g.fillRect(bx, top, bw, level);
                }
                if (upto != null) {
                    if (n.le(upto, fraction)) {
                        g.setColor(fgdark);
                        if (!sum.gotmult) {
                            g.setColor(fgdark);
                            // Non-multiplication: all wholes up to upto's whole, then upto's piece
                            // in its own whole, are darkened, measured from the bottom of the
                            // liquid.
                            if (nwholeto > 0) {
                                g.fillRect(bx, top + level - unit * nwholeto, bw, unit * nwholeto);
                            }
                            g.fillRect(bx, top + level - unit * nstartupto - unit * uptoi.v / uptoi.d, bw,
                                    unit * uptoi.v / uptoi.d);
                        } else {
                            // Multiplication: every other run of upto height is darkened. A
                            // trailing odd run is clipped at the value.
                            n at = upto;
                            int i = 0;
                            for (; n.le(at, fraction) && sum.gotmult || i < 1; at = n.add(at, upto), i++) {
                                if ((i & 1) == 1) {
                                    g.fillRect(bx, top + level - unit * at.v / at.d, bw, unit * upto.v / upto.d);
                                }
                            }
                            n prev;
                            if ((i & 1) == 1 && n.g(fraction, prev = n.sub(at, upto))) {
                                n rest = n.sub(fraction, prev);
                                g.fillRect(bx, top + level - unit * fraction.v / fraction.d, bw, unit * rest.v / rest.d);
                            }
                        }
                    } else {
                        g.setColor(fgdark);
                        g.fillRect(bx, top + level - unit * upto.v / upto.d, bw,
                                unit * upto.v / upto.d - unit * fraction.v / fraction.d);
                    }
                }
                if (!pouring && fraction.v > fraction.d) {
                    // While dragging, short division ticks are drawn in each full whole. This is
                    // skipped when the value is not over one whole.
                    int wholes = fraction.v % fraction.d != 0 ? fraction.val() : fraction.val() - 1;
                    if (vary && (demoopt.showsplits || fractionspec.aresums) && !multiplying && !showsplits) {
                        int split = getvarysplit(fraction, originalfraction);
                        if (split > 1) {
                            g.setColor(mc);
                            for (int p = 0; p < wholes; p++) {
                                for (int q = 1; q < split; q++) {
                                    top = startpolyy + h - gap - unit * p - unit * q / split;
                                    g.drawLine(bx, top, bx + bw / 5, top);
                                }
                            }
                        }
                    }
                }
                if (wholescolor != null) {
                    for (int i = 0; i < fraction.val(); i++) {
                        if (wholescolor.length > i && wholescolor[i] != null) {
                            g.setColor(wholescolor[i]);
                            g.fillRect(bx, top + level - unit * (i + 1), bw, unit);
                        }
                    }
                }
                // Split ticks are longest on wholes, medium on halves of a whole and short
                // otherwise. The >= 2 guard keeps nswithsplits / 2 from being zero in the modulo.
                if (nswithsplits >= 2) {
                    int total = this.allowfor * nswithsplits;
                    new n(1, nswithsplits, fraction.type).denom = fraction.denom;
                    if (showsplits) {
                        g.setColor(mc);
                        for (int p = 0; p <= total; p++) {
                            int ly = startpolyy + h - gap - unit * p / nswithsplits;
                            g.drawLine(p % nswithsplits == 0 ? bx + bw * 2 / 3
                                    : p % (nswithsplits / 2) == 0 ? bx + bw * 3 / 4 : bx + bw * 5 / 6, ly, bx + bw, ly);
                        }
                    }
                }
                // Labels the gap to upto at the midpoint, in the same way as the circle case.
                if (vary && upto != null && (fractionspec.hasadd() || fractionspec.hassub())) {
                    n diff = n.abs(n.sub(upto, originalfraction));
                    int lc = u.LCM(upto.d, diff.d);
                    n near = new n(1, 48);
                    if (lc != diff.d) {
                        for (int k = 0; k < lc; k++) {
                            if (n.l(n.abs(n.sub(fraction, new n(k, lc))), near)) {
                                n between = n.abs(n.sub(upto, new n(k, lc)));
                                n label = new n(between.v * lc / between.d, lc, (byte) 2);
                                if (label.v == 0) {
                                    break;
                                }
                                n mid = n.div(n.add(fraction, upto), 2);
                                int ly = startpolyy + h - gap - unit * mid.v / mid.d;
                                g.setColor(Color.black);
                                int width = label.width(nspec);
                                int height = label.height(nspec);
                                label.paint(g, nspec, bx + bw / 2, ly - height / 2, width, height);
                                if (n.g(fraction, upto) && upto.v != 0) {
                                    n label2 = new n(upto.v * lc / upto.d, lc, (byte) 2);
                                    n mid2 = n.div(upto, 2);
                                    int ly2 = startpolyy + h - gap - unit * mid2.v / mid2.d;
                                    g.setColor(Color.black);
                                    int width2 = label2.width(nspec);
                                    int height2 = label2.height(nspec);
                                    label2.paint(g, nspec, bx + bw / 2, ly2 - height2 / 2, width2, height2);
                                }
                                break;
                            }
                        }
                    }
                }
                if (mark != null) {
                    g.setColor(mc);
                    // Up to twelfths, every division of mark is drawn across the current whole,
                    // with the marked one thicker. Finer marks get one thick line.
                    if (mark.d <= 12) {
                        for (int i = 1; i < mark.d; i++) {
                            int ly = startpolyy + h - gap - unit * fractionfrom - unit * i / mark.d;
                            if (i == mark.v) {
                                g.fillRect(bx, ly - 1, bw, 3);
                            } else {
                                g.drawLine(bx, ly, bx + bw, ly);
                            }
                        }
                    } else {
                        g.fillRect(bx, by + unit * allowfor - unit * fractionfrom - unit * mark.v / mark.d - 1, bw, 3);
                    }
                }
                if (extramarker != null) {
                    if (nspecmarkers == null) {
                        nspecmarkers = new n.nspec();
                        n.sizefont(new String[] { "1" }, nspecmarkers, w / 8, h / 24); // $NON-NLS-1$
                    }
                    int width = extramarker.width(nspecmarkers);
                    int rx = bx + bw;
                    int ly = startpolyy + h - gap - unit * extramarker.v / extramarker.d;
                    int height = extramarker.height(nspecmarkers);
                    g.setColor(Color.red);
                    g.drawLine(bx, ly, rx, ly);
                    int startx3 = rx;
                    int wid = extramarker.width(nspecmarkers);
                    startx3 = Math.min(startx3, origRight - wid);
                    startx3 = startpolyx - wid;
                    g.setColor(Color.black);
                    extramarker.paint(g, nspecmarkers, rx, ly - height / 2, width, height);
                }
                if (markers != null && !nomarkers) {
                    if (nspecmarkers == null) {
                        nspecmarkers = new n.nspec();
                        n.sizefont(new n[] { fractionspec.type2(new n(3, 1), disp, units) }, nspecmarkers, w / 8,
                                h / 24);
                    }
                    int[] mx = new int[markers.length];
                    int[] my = new int[markers.length];
                    int[] mw = new int[markers.length];
                    int height = markers[0].height(nspecmarkers);
                    // Marker labels sit to the right at their level. Each label moves right past
                    // any earlier label it overlaps, and the scan restarts after each move.
                    for (int i = 0; i < mx.length; i++) {
                        mw[i] = markers[i].width(nspecmarkers);
                        mx[i] = bx + bw;
                        my[i] = startpolyy + h - gap - unit * markers[i].v / markers[i].d;
                        if (!n.e(markers[i], fraction)) {
                            g.setColor(Color.red);
                            g.drawLine(bx, my[i], bx + bw, my[i]);
                        }
                        // move right until clear of the earlier labels
                        for (int p = 0; p < i; p++) {
                            if (mx[p] + mw[p] * 4 / 3 > mx[i] && mx[p] < mx[i] + mw[i] * 4 / 3
                                    && my[p] + height > my[i] && my[p] < my[i] + height) {
                                mx[i] = mx[p] + mw[p] * 4 / 3;
                                p = -1;
                            }
                        }
                    }
                    g.setColor(Color.gray);
                    g.setColor(Color.black);
                    if (!justmarker) {
                        for (int i = 0; i < mx.length; i++) {
                            if (markerbg != null && markerbg.length > i && markerbg[i] != null) {
                                String s;
                                if (!override && fractionspec.hasfractions()
                                        && u.commonfactor(markers[i].d, markers[i].v)
                                        && (markers[i].v % markers[i].d != 0 || markers[i].v == markers[i].d)) {
                                    s = markers[i].toString() + " = " + new n(markers[i].v, markers[i].d).toString(); // $NON-NLS-1$
                                } else if (!override && fractionspec.compare && fractionspec.hasunits()) {
                                    s = fractionspec.type1(markers[i], disp, units).toString() + " = "
                                            + fractionspec.type2(markers[i], disp, units).toString(); // $NON-NLS-1$
                                } else {
                                    s = markers[i].toString();
                                }
                                g.setColor(markerbg[i]);
                                int wid = n.width(nspecmarkers, s);
                                int lx = Math.min(mx[i], origRight - wid);
                                // Labels with units or override go to the left of the beaker.
                                if (override || fractionspec.compare && fractionspec.hasunits()) {
                                    lx = startpolyx - wid;
                                }
                                g.fillRect(lx, my[i] - height / 2, wid, height);
                                g.setColor(Color.black);
                                n.paint(g, nspecmarkers, s, lx, my[i] - height / 2, wid, height);
                            } else if (!override && fractionspec.compare && units[0] > 0) {
                                String s = fractionspec.type1(markers[i], disp, units).toString() + " = " //$NON-NLS-1$
                                        + fractionspec.type2(markers[i], disp, units).toString();
                                int wid = n.width(nspec, s);
                                n.paint(g, nspec, s, mx[i] + wid > manager.screenwidth ? startpolyx - wid : mx[i],
                                        my[i] - height / 2, wid, height);
                            } else {
                                markers[i].paint(g, nspecmarkers, mx[i], my[i] - height / 2, mw[i], height);
                            }
                        }
                    }
                }
                // While dragging, division lines are drawn in the current whole, plus the value
                // and the current whole's ends.
                if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()
                        && !multiplying) {
                    varyshow = getvaryfr(fraction, originalfraction);
                    g.setColor(mc);
                    for (int p = 0; p < varyshow.length; p++) {
                        int ly = startpolyy + h - gap
                                - unit * (fractionfrom * varyshow[p].d + varyshow[p].v) / varyshow[p].d;
                        g.drawLine(bx, ly, bx + bw, ly);
                    }
                    // show where over fraction is to avoid confusion.
                    int ly = startpolyy + h - gap - unit * fraction.v / fraction.d;
                    g.drawLine(bx, ly, bx + bw, ly);
                    int ly2 = startpolyy + h - gap - unit * (fractionfrom + 1);
                    g.drawLine(bx, ly2, bx + bw, ly2);
                    if (fractionfrom > 0) {
                        int ly3 = startpolyy + h - gap - unit * fractionfrom;
                        g.drawLine(bx, ly3, bx + bw, ly3);
                    }
                }
                if (extradiv) {
                    g.setColor(Color.lightGray);
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    for (int q = 1; q < parts; q++) {
                        int ly = startpolyy + h - gap - unit * this.allowfor * q / parts;
                        g.drawLine(bx, ly, bx + bw, ly);
                    }
                }
                if (!contentsonly) {
                    g.setColor(Color.black);
                    g.drawArc(startpolyx, startpolyy + gap2, gap2 * 2, gap * 2, 90, -90);
                    g.drawArc(bx + bw, startpolyy + gap2, gap2 * 2, gap * 2, 180, -90);
                    g.drawLine(bx, by, bx, startpolyy + h - gap);
                    g.drawLine(bx + bw, by, bx + bw, startpolyy + h - gap);
                    g.drawLine(bx, startpolyy + h - gap, bx + bw, startpolyy + h - gap);
                    // Over 20 wholes, only every labelstep-th whole gets a scale label.
                    int labelstep = allowfor > 20 ? u.tenpower[u.numberlen(allowfor - 1) - 1] : 1;
                    for (int p = 0; p < allowfor; p += labelstep) {
                        int ly = startpolyy + h - gap - (h - gap * 3) / this.allowfor * (p + labelstep);
                        g.drawLine(startpolyx + gap2 * 2, ly, startpolyx + gap2 * 3, ly);
                        final n numberlabel;
                        // disp[1] decides which of the two fractionspec forms labels the scale.
                        if (disp[1] != 2 && disp[1] != 3) {
                            numberlabel = fractionspec.type2(new n(p + labelstep, 1), disp, units);
                        } else {
                            numberlabel = fractionspec.type1(new n(p + labelstep, 1), disp, units);
                        }
                        numberlabel.paint(g, nspec, startpolyx + gap2 * 3, ly - h / 16, numberlabel.width(nspec),
                                h / 8);
                    }
                }
                break;
            }
            case 3: { // things
                g.setColor(fg);
                // Each whole is a box of w / allowfor. Full boxes are drawn first, with every
                // thing at its cached position.
                int boxw = w / this.allowfor;
                if (extradiv) {
                    g.setColor(Color.lightGray);
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    g.drawRect(startpolyx, startpolyy, w, h);
                    for (int q = 1; q < parts; q++) {
                        if (vertdivide) {
                            int lx = startpolyx + w * q / parts;
                            g.drawLine(lx, startpolyy, lx, startpolyy + h);
                        } else {
                            int ly = startpolyy + h * q / parts;
                            g.drawLine(startpolyx, ly, startpolyx + w, ly);
                        }
                    }
                }
                for (int p = 0; p < fractionfrom; p++) {
                    int bx = startpolyx + boxw * p;
                    for (int q = 0; q < thingtot; q++) {
                        thing.ghost = false;
                        thing.paint(g, bx + thingx[q] - thingw / 2, startpolyy + thingy[q] - thingh / 2, thingw,
                                thingh);
                    }
                    g.setColor(bg);
                    g.drawRect(bx, startpolyy, boxw, h);
                }
                int bx = startpolyx + boxw * fractionfrom;
                // chosen is the number of things in the current box that are fully selected.
                // Example: 12 things with remainder 1/3 gives 4.
                int chosen = thingtot * fractionrem.v / fractionrem.d;
                // When not dragging, the cut position comes from the remainder instead of the
                // mouse.
                if (!vary) {
                    midx = bx + boxw * fractionrem.v / fractionrem.d;
                    midy = startpolyy + h * fractionrem.v / fractionrem.d;
                }
                g.setColor(fg);
                n cut;
                if (vertdivide) {
                    cut = new n(Math.max(bx, Math.min(bx + boxw, midx)) - bx, boxw);
                    if (segorder == null) {
                        g.fillRect(Math.max(bx, Math.min(bx + boxw, midx)) - 1, startpolyy, 3, h);
                    }
                } else {
                    cut = new n(Math.max(startpolyy, Math.min(startpolyy + h, midy)) - startpolyy, h);
                    if (segorder == null) {
                        g.fillRect(bx, Math.max(startpolyy, Math.min(startpolyy + h, midy)) - 1, boxw, 3);
                    }
                }
                if (mark != null) {
                    g.setColor(mc);
                    g.drawRect(bx, startpolyy, boxw, h);
                    for (int q = 1; q < mark.d; q++) {
                        if (mark.v == q) {
                            if (vertdivide) {
                                g.fillRect(bx + boxw * q / mark.d - 1, startpolyy, 3, h);
                            } else {
                                g.fillRect(bx, startpolyy + h * q / mark.d - 1, boxw, 3);
                            }
                        } else if (vertdivide) {
                            g.drawLine(bx + boxw * q / mark.d, startpolyy, bx + boxw * q / mark.d, startpolyy + h);
                        } else {
                            g.drawLine(bx, startpolyy + h * q / mark.d, bx + boxw, startpolyy + h * q / mark.d);
                        }
                    }
                }
                // With a mark, things tile in a grid whose rows or columns match the mark's
                // divisions. This needs thingtot to be at least mark.d, because thingtot / mark.d
                // is used as a divisor.
                if (mark != null) // tile sizes that match the marks
                {
                    if (vertdivide) {
                        cellh = boxw / mark.d;
                        grid = h / (thingtot / mark.d);
                    } else {
                        cellh = boxw / (thingtot / mark.d);
                        grid = h / mark.d;
                    }
                }
                int[] changes = null;
                if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()) {
                    g.setColor(Color.gray);
                    for (int q = 0; q < varyshow.length; q++) {
                        if (vertdivide) {
                            g.drawLine(bx + boxw * varyshow[q].v / varyshow[q].d, startpolyy,
                                    bx + boxw * varyshow[q].v / varyshow[q].d, startpolyy + h);
                        } else {
                            g.drawLine(bx, startpolyy + h * varyshow[q].v / varyshow[q].d, bx + boxw,
                                    startpolyy + h * varyshow[q].v / varyshow[q].d);
                        }
                    }
                    // changes holds, for each division line, the index of the first thing past it.
                    // It is used below to keep every thing inside its strip.
                    changes = new int[varyshow.length];
                    for (int q = 0; q < varyshow.length; q++) {
                        if (varyshow[q] == cut) {
                            changes[q] = chosen;
                        } else {
                            changes[q] = thingtot * varyshow[q].v / varyshow[q].d;
                        }
                    }
                } else if (showsplits && fractionspec.hasfractions()) {
                    changes = new int[fraction.d - 1];
                    varyshow = new n[fraction.d - 1];
                    startv = n.n0;
                    g.setColor(Color.gray);
                    for (int q = 0; q < changes.length; q++) {
                        changes[q] = thingtot * (q + 1) / fraction.d;
                        varyshow[q] = new n(q + 1, fraction.d);
                        if (vertdivide) {
                            g.drawLine(bx + boxw * (q + 1) / fraction.d, startpolyy,
                                    bx + boxw * (q + 1) / fraction.d, startpolyy + h);
                        } else {
                            g.drawLine(bx, startpolyy + h * (q + 1) / fraction.d, bx + boxw,
                                    startpolyy + h * (q + 1) / fraction.d);
                        }
                    }
                }
                int thingsdone = 0;
                for (int q = 0; q < thingtot; q++) {
                    thing.ghost = q >= chosen;
                    int tx;
                    int ty;
                    if (mark != null) // tile in rows
                    {
                        if (vertdivide) {
                            thing.paint(g, tx = bx + cellh * (q / (thingtot / mark.d)) + cellh / 2 - thingw / 2,
                                    ty = startpolyy + grid * (q % (thingtot / mark.d)) + grid / 2 - thingh / 2,
                                    thingw, thingh);
                        } else {
                            thing.paint(g, tx = bx + cellh * (q % (thingtot / mark.d)) + cellh / 2 - thingw / 2,
                                    ty = startpolyy + grid * (q / (thingtot / mark.d)) + grid / 2 - thingh / 2,
                                    thingw, thingh);
                        }
                    } else {
                        // With segorder and a whole number of things selected, a thing is ghosted
                        // by segment. While dragging this covers startv to the cut, otherwise the
                        // segments not chosen in segorder's order.
                        if (segorder != null && thingtot * fractionrem.v % fractionrem.d == 0) {
                            int seg = q / (thingtot / fraction.d);
                            if (vary && varyshow != null) {
                                thing.ghost = q < thingtot * startv.v / startv.d || q >= thingtot * cut.v / cut.d;
                            } else {
                                thing.ghost = u.inlistpos(segorder, seg) >= fraction.v;
                            }
                        }
                        tx = bx + thingx[q] - thingw / 2;
                        ty = startpolyy + thingy[q] - thingh / 2;
                        // Things are pushed inside the strip between the division lines around
                        // their index.
                        if (varyshow != null && changes != null) {
                            int p = 0;
                            while (p < changes.length && q >= changes[p]) {
                                p++;
                            }
                            if (vertdivide) {
                                if (p < changes.length) {
                                    tx = Math.min(tx, bx + boxw * varyshow[p].v / varyshow[p].d - thingw);
                                }
                                if (p > 0) {
                                    tx = Math.max(tx, bx + boxw * varyshow[p - 1].v / varyshow[p - 1].d);
                                }
                            } else {
                                if (p < changes.length) {
                                    ty = Math.min(ty, startpolyy + h * varyshow[p].v / varyshow[p].d - thingh);
                                }
                                if (p > 0) {
                                    ty = Math.max(ty, startpolyy + h * varyshow[p - 1].v / varyshow[p - 1].d);
                                }
                            }
                        } else if (!demoopt.vary) { // keep clear of the cut line
                            if (vertdivide) {
                                if (q < chosen) {
                                    tx = Math.min(tx, midx - thingw);
                                } else {
                                    tx = Math.max(tx, midx);
                                }
                            } else if (q < chosen) {
                                ty = Math.min(ty, midy - thingh);
                            } else {
                                ty = Math.max(ty, midy);
                            }
                        }
                        thing.paint(g, Math.min(tx, bx + boxw - thingw), Math.min(startpolyy + h - thingh, ty), thingw,
                                thingh);
                        if (!thing.ghost) {
                            thingsdone++;
                        }
                        // A faint copy in the background colour marks where a moved thing came
                        // from. The image's colour is put back afterward.
                        if (!thing.ghost && varyshow != null) {
                            thing.ghost = true; // draw shadow in old place
                            Color oldColor = thing.getcolor(0);
                            thing.recolor(0, manager.bg);
                            thing.paint(g, tx, ty, thingw, thingh);
                            thing.recolor(0, oldColor);
                        }
                    }
                    // A thing only partly selected is redrawn clipped to that share. Example: 5
                    // things with remainder 1/2 give chosen 2 and 5 % 2 = 1, so thing 2 shows half
                    // its width or height.
                    if (q == chosen && thingtot * fractionrem.v % fractionrem.d != 0) { // partial thing
                        if (vertdivide) {
                            g.setClip(tx, ty, thingw * (thingtot * fractionrem.v % fractionrem.d) / fractionrem.d,
                                    thingh);
                        } else {
                            g.setClip(tx, ty, thingw, thingh * (thingtot * fractionrem.v % fractionrem.d)
                                    / fractionrem.d);
                        }
                        thing.ghost = false;
                        thing.paint(g, tx, ty, thingw, thingh);
                        g.setClip(null);
                    }
                }
                // selthingtot counts the selected things across all boxes.
                selthingtot = thingsdone + fractionfrom * thingtot;
                g.setColor(fg);

                if (ofont == null) {
                    ofont = sharkGame.sizeFont(new String[] { "999" }, w / 12, h / 10); // $NON-NLS-1$
                    om = manager.getFontMetrics(ofont);
                }
                g.setFont(ofont);
                // The "chosen of total" caption is placed at the cut, across it or as a stacked
                // fraction, and is kept inside the box.
                if (segorder == null && chosen < thingtot && chosen > 0) {
                    if (vertdivide) {
                        String t1 = String.valueOf(chosen);
                        String t2 = String.valueOf(thingtot);
                        String s = t1 + n.outof + t2;
                        int wft = om.stringWidth(s);
                        int lx = Math.max(bx, Math.min(bx + boxw - wft, midx - wft / 2));
                        g.fillRect(lx, startpolyy, wft, om.getHeight());
                        g.setColor(Color.black);
                        g.drawString(s, lx, startpolyy + om.getAscent());
                    } else {
                        String t1 = String.valueOf(chosen);
                        String t2 = String.valueOf(thingtot);
                        String s = n.outof.substring(1, n.outof.length() - 1);
                        int f1 = om.stringWidth(t1);
                        int f2 = om.stringWidth(t2);
                        int f3 = om.stringWidth(s);
                        int sw = Math.max(Math.max(f1, f2), f3);
                        int sh = om.getHeight() * 3;
                        int ly = Math.max(startpolyy, Math.min(startpolyy + h - sh, midy - sh / 2));
                        g.setColor(fg);
                        g.fillRect(bx + boxw - sw, ly, sw, sh);
                        g.setColor(Color.black);
                        g.drawString(t1, bx + boxw - sw / 2 - f1 / 2, ly + om.getAscent());
                        g.drawString(s, bx + boxw - sw / 2 - f3 / 2, ly + sh / 3 + om.getAscent());
                        g.drawString(t2, bx + boxw - sw / 2 - f2 / 2, ly + sh - 3);
                    }
                }

                // Activity 4 gets no upto shading for things.
                if (upto != null && fractionspec.curr.activity != 4) {
                    thing.ghost = false;
                    thing.darker = true;
                    if (n.le(upto, fraction)) {
                        if (sum.gotmult) {
                            n at = n.n0;
                            int i = 0;
                            while (n.l(at, fraction)) {
                                if ((i & 1) == 1) {
                                    paintparts(g, at, n.add(at, upto), startpolyx, startpolyy, boxw);
                                }
                                at = n.add(at, upto);
                                i++;
                            }
                        } else {
                            g.setColor(fgdark);
                            if (nwholeto > 0) {
                                paintparts(g, n.n0, new n(nwholeto, 1), startpolyx, startpolyy, boxw);
                            }
                            paintparts(g, new n(nstartupto, 1), new n(nstartupto * uptoi.d + uptoi.v, uptoi.d),
                                    startpolyx, startpolyy, boxw);
                        }
                    } else {
                        paintparts(g, fraction, upto, startpolyx, startpolyy, boxw);
                    }
                    thing.darker = false;
                    g.setClip(null);
                }
                if (fractionfrom > 0) // more bits than one so draw box
                {
                    g.setColor(bg);
                    g.drawRect(bx, startpolyy, boxw, h);
                }
                break;
            }
            case 4: // area
                // With segorder or a single shape, everything is drawn in the first shape.
                if (segorder != null || areapoly.length == 1) {
                    fractionfrom = 0;
                }
                // When the drawing origin moves, the polygons are moved by the difference and the
                // split table is rebuilt.
                if (this.startpolyx != startpolyx || this.startpolyy != startpolyy) {
                    for (int k = 0; k < areapoly.length; k++) {
                        areapoly[k].translate(startpolyx - this.startpolyx, startpolyy - this.startpolyy);
                    }
                    this.startpolyx = startpolyx;
                    this.startpolyy = startpolyy;
                    getsplitareas();
                }
                if (extradiv && this.allowfor > 1) {
                    g.setColor(Color.lightGray);
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    int partw = w / parts;
                    g.drawRect(startpolyx, startpolyy, w, h);
                    for (int q = 1; q < parts; q++) {
                        int lx = startpolyx + partw * q;
                        g.drawLine(lx, startpolyy, lx, startpolyy + h);
                    }
                }
                for (int k = 0; k < fractionfrom; k++) {
                    g.setColor(fg);
                    g.fillPolygon(areapoly[k]);
                    if (vary && (demoopt.showsplits || fractionspec.aresums)) {
                        int split = getvarysplit(fraction, originalfraction);
                        if (split > 1) {
                            g.setColor(mc);
                            for (int p = 0; p < split; p++) {
                                // areas is binary-searched, so it must be sorted ascending. A miss
                                // gives the insertion point, which is the first pixel where the
                                // area reaches the target.
                                int at = Arrays.binarySearch(areas, totarea * p / split);
                                if (at < 0) {
                                    at = -1 - at;
                                }
                                if (vertdivide) {
                                    int[] ys = sharkpoly.vintercept(areapoly[k], areax + at);
                                    for (int q = 0; q < ys.length - 1; q += 2) {
                                        g.drawLine(areax + at, ys[q], areax + at, ys[q + 1]);
                                    }
                                } else {
                                    int[] xs = sharkpoly.hintercept(areapoly[k], areay + at);
                                    for (int q = 0; q < xs.length - 1; q += 2) {
                                        g.drawLine(xs[q], areay + at, xs[q + 1], areay + at);
                                    }
                                }
                            }
                        }
                    } else if (showsplits && nswithsplits != 0) {
                        g.setColor(mc);
                        for (int p = 0; p < nswithsplits; p++) {
                            int at = Arrays.binarySearch(areas, totarea * p / nswithsplits);
                            if (at < 0) {
                                at = -1 - at;
                            }
                            if (vertdivide) {
                                int[] ys = sharkpoly.vintercept(areapoly[k], areax + at);
                                for (int q = 0; q < ys.length - 1; q += 2) {
                                    g.drawLine(areax + at, ys[q], areax + at, ys[q + 1]);
                                }
                            } else {
                                int[] xs = sharkpoly.hintercept(areapoly[k], areay + at);
                                for (int q = 0; q < xs.length - 1; q += 2) {
                                    g.drawLine(xs[q], areay + at, xs[q + 1], areay + at);
                                }
                            }
                        }
                    }
                }
                g.setColor(fg);
                if (vertdivide) {
                    // While dragging, the shape is filled up to the mouse line and that line is
                    // drawn.
                    if (vary && mouseOver && segorder == null) {
                        g.fillPolygon(sharkpoly.leftsplit(areapoly[fractionfrom], midx));
                        // show where over fraction is to avoid confusion.
                        g.setColor(mc);
                        int[] ys = sharkpoly.vintercept(areapoly[fractionfrom], midx);
                        for (int k = 0; k < ys.length - 1; k += 2) {
                            g.drawLine(midx, ys[k], midx, ys[k + 1]);
                        }
                        g.setColor(fg);
                    } else if (fractionrem.v == fractionrem.d) {
                        g.fillPolygon(areapoly[fractionfrom]);
                    } else if (segorder != null) {
                        if (varyshow != null) {
                            // long arithmetic keeps totarea times the numerator from overflowing
                            // int.
                            int from = Arrays.binarySearch(areas, (int) ((long) totarea * startv.v / startv.d));
                            int to = Arrays.binarySearch(areas, (int) ((long) totarea * hfraction.v / hfraction.d));
                            if (from < 0) {
                                from = -1 - from;
                            }
                            if (to < 0) {
                                to = -1 - to;
                            }
                            if (startseg == 0) {
                                g.fillPolygon(sharkpoly.leftsplit(areapoly[0], areax + to));
                            } else if (n.e(hfraction, n.n1)) {
                                g.fillPolygon(sharkpoly.rightsplit(areapoly[0], areax + from));
                            } else {
                                g.fillPolygon(sharkpoly.rightsplit(sharkpoly.leftsplit(areapoly[0], areax + to),
                                        areax + from));
                            }
                        } else {
                            // Without dragging, each of the v chosen segments in segorder is
                            // filled as a band between its two area cut lines. The first and last
                            // segments need only one cut.
                            for (int k = 0; k < fraction.v; k++) {
                                int from = Arrays.binarySearch(areas, totarea * segorder[k] / fraction.d);
                                int to = Arrays.binarySearch(areas, totarea * (segorder[k] + 1) / fraction.d);
                                if (from < 0) {
                                    from = -1 - from;
                                }
                                if (to < 0) {
                                    to = -1 - to;
                                }
                                if (segorder[k] == 0) {
                                    g.fillPolygon(sharkpoly.leftsplit(areapoly[fractionfrom], areax + to));
                                } else if (segorder[k] == fraction.d - 1) {
                                    g.fillPolygon(sharkpoly.rightsplit(areapoly[fractionfrom], areax + from));
                                } else {
                                    g.fillPolygon(sharkpoly.rightsplit(sharkpoly.leftsplit(areapoly[fractionfrom],
                                            areax + to), areax + from));
                                }
                            }
                        }
                    } else {
                        int at = Arrays.binarySearch(areas, (int) ((long) totarea * fractionrem.v / fractionrem.d));
                        if (at < 0) {
                            at = -1 - at;
                        }
                        g.fillPolygon(sharkpoly.leftsplit(areapoly[fractionfrom], areax + at));
                    }
                } else if (fractionfrom < this.allowfor) {
                    if (vary && mouseOver && segorder == null) {
                        g.fillPolygon(sharkpoly.topsplit(areapoly[fractionfrom], midy));
                        // show where over fraction is to avoid confusion.
                        g.setColor(mc);
                        int[] xs = sharkpoly.hintercept(areapoly[fractionfrom], midy);
                        for (int k = 0; k < xs.length - 1; k += 2) {
                            g.drawLine(xs[k], midy, xs[k + 1], midy);
                        }
                        g.setColor(fg);
                    } else if (fractionrem.v == fractionrem.d) {
                        g.fillPolygon(areapoly[fractionfrom]);
                    } else if (segorder != null && startv != null) {
                        if (varyshow != null) {
                            int from = Arrays.binarySearch(areas, (int) ((long) totarea * startv.v / startv.d));
                            int to = Arrays.binarySearch(areas, (int) ((long) totarea * hfraction.v / hfraction.d));
                            if (from < 0) {
                                from = -1 - from;
                            }
                            if (to < 0) {
                                to = -1 - to;
                            }
                            if (startv.v == 0) {
                                g.fillPolygon(sharkpoly.topsplit(areapoly[0], areay + to));
                            } else if (n.e(hfraction, n.n1)) {
                                g.fillPolygon(sharkpoly.bottomsplit(areapoly[0], areay + from));
                            } else {
                                g.fillPolygon(sharkpoly.bottomsplit(sharkpoly.topsplit(areapoly[0], areay + to),
                                        areay + from));
                            }
                        } else {
                            for (int k = 0; k < fraction.v; k++) {
                                int from = Arrays.binarySearch(areas, totarea * segorder[k] / fraction.d);
                                int to = Arrays.binarySearch(areas, totarea * (segorder[k] + 1) / fraction.d);
                                if (from < 0) {
                                    from = -1 - from;
                                }
                                if (to < 0) {
                                    to = -1 - to;
                                }
                                if (segorder[k] == 0) {
                                    g.fillPolygon(sharkpoly.topsplit(areapoly[fractionfrom], areay + to));
                                } else if (segorder[k] == fraction.d - 1) {
                                    g.fillPolygon(sharkpoly.bottomsplit(areapoly[fractionfrom], areay + from));
                                } else {
                                    g.fillPolygon(sharkpoly.bottomsplit(sharkpoly.topsplit(areapoly[fractionfrom],
                                            areay + to), areay + from));
                                }
                            }
                        }
                    } else {
                        int at = Arrays.binarySearch(areas, totarea * fractionrem.v / fractionrem.d);
                        if (at < 0) {
                            at = -1 - at;
                        }
                        g.fillPolygon(sharkpoly.topsplit(areapoly[fractionfrom], areay + at));
                    }
                }
                if (upto != null) {
                    g.setColor(fgdark);
                    if (n.le(upto, fraction)) {
                        if (sum.gotmult) {
                            n at = n.n0;
                            // Multiplication shades every other run of upto, with at least two
                            // runs looked at.
                            for (int i = 0; n.l(at, fraction) || (i < 2); i++, at = n.add(at, upto)) {
                                if ((i & 1) == 1) {
                                    paintarea(g, at, n.min(n.add(at, upto), fraction));
                                }
                            }
                        } else {
                            g.setColor(fgdark);
                            if (nwholeto > 0) {
                                paintarea(g, n.n0, new n(nwholeto, 1));
                            }
                            paintarea(g, new n(nstartupto, 1), new n(nstartupto * uptoi.d + uptoi.v, uptoi.d));
                        }
                    } else {
                        paintarea(g, fraction, upto);
                    }
                    g.setClip(null);
                }
                if (showsplits) {
                    int segs = showwhole ? nswithsplits : nfilled;
                    g.setColor(mc);
                    new n(1, nswithsplits);
                    for (int k = 1; k < segs; k++) {
                        int at = Arrays.binarySearch(areas, totarea * k / nswithsplits);
                        if (at < 0) {
                            at = -1 - at;
                        }
                        if (vertdivide) {
                            int[] ys = sharkpoly.vintercept(areapoly[fractionfrom], areax + at);
                            for (int q = 0; q < ys.length - 1; q += 2) {
                                g.drawLine(areax + at, ys[q], areax + at, ys[q + 1]);
                            }
                        } else {
                            int[] xs = sharkpoly.hintercept(areapoly[fractionfrom], areay + at);
                            for (int q = 0; q < xs.length - 1; q += 2) {
                                g.drawLine(xs[q], areay + at, xs[q + 1], areay + at);
                            }
                        }
                    }
                }
                if (mark != null) {
                    g.setColor(mc);
                    if (mark.d <= 12) {
                        for (int k = 1; k < mark.d; k++) {
                            int at = Arrays.binarySearch(areas, totarea * k / mark.d);
                            if (at < 0) {
                                at = -1 - at;
                            }
                            if (vertdivide) {
                                int[] ys = sharkpoly.vintercept(areapoly[fractionfrom], areax + at);
                                for (int q = 0; q < ys.length - 1; q += 2) {
                                    if (k == mark.v && segorder == null) {
                                        g.fillRect(areax + at - 1, ys[q], 3, ys[q + 1] - ys[q]);
                                    } else {
                                        g.drawLine(areax + at, ys[q], areax + at, ys[q + 1]);
                                    }
                                }
                            } else {
                                int[] xs = sharkpoly.hintercept(areapoly[fractionfrom], areay + at);
                                for (int q = 0; q < xs.length - 1; q += 2) {
                                    if (k + 1 == mark.v && segorder == null) {
                                        g.fillRect(xs[q], areay + at - 1, xs[q + 1] - xs[q], 3);
                                    } else {
                                        g.drawLine(xs[q], areay + at, xs[q + 1], areay + at);
                                    }
                                }
                            }
                        }
                    } else {
                        int at = Arrays.binarySearch(areas, totarea * mark.v / mark.d);
                        if (at < 0) {
                            at = -1 - at;
                        }
                        if (vertdivide) {
                            int[] ys = sharkpoly.vintercept(areapoly[fractionfrom], areax + at);
                            for (int k = 0; k < ys.length - 1; k += 2) {
                                g.fillRect(areax + at - 1, ys[k], 3, ys[k + 1] - ys[k]);
                            }
                        } else {
                            int[] xs = sharkpoly.hintercept(areapoly[fractionfrom], areay + at);
                            for (int k = 0; k < xs.length - 1; k += 2) {
                                g.fillRect(xs[k], areay + at - 1, xs[k + 1] - xs[k], 3);
                            }
                        }
                    }
                }
                if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()) {
                    g.setColor(mc);
                    for (int k = 0; k < varyshow.length; k++) {
                        int lx = startpolyx + cellw * varyshow[k].v / varyshow[k].d;
                        g.drawLine(lx, celly - span / 2, lx, celly);
                        int at = Arrays.binarySearch(areas, (int) ((long) totarea * varyshow[k].v / varyshow[k].d));
                        if (at < 0) {
                            at = -1 - at;
                        }
                        if (vertdivide) {
                            int[] ys = sharkpoly.vintercept(areapoly[fractionfrom], areax + at);
                            for (int p = 0; p < ys.length - 1; p += 2) {
                                g.drawLine(areax + at, ys[p], areax + at, ys[p + 1]);
                            }
                        } else {
                            int[] xs = sharkpoly.hintercept(areapoly[fractionfrom], areay + at);
                            for (int p = 0; p < xs.length - 1; p += 2) {
                                g.drawLine(xs[p], areay + at, xs[p + 1], areay + at);
                            }
                        }
                    }
                }

                g.setColor(bg);
                g.drawPolygon(areapoly[fractionfrom]);
                if (extradiv && this.allowfor == 1) {
                    g.setColor(Color.lightGray);
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    for (int k = 1; k < parts; k++) {
                        drawradius(g, new n(k, parts), startpolyx + cellh / 2, celly + cellh / 2, cellh / 2);
                        int at = Arrays.binarySearch(areas, totarea * k / parts);
                        if (at < 0) {
                            at = -1 - at;
                        }
                        if (vertdivide) {
                            int[] ys = sharkpoly.vintercept(areapoly[0], areax + at);
                            for (int q = 0; q < ys.length - 1; q += 2) {
                                g.drawLine(areax + at, ys[q], areax + at, ys[q + 1]);
                            }
                        } else {
                            int[] xs = sharkpoly.hintercept(areapoly[0], areay + at);
                            for (int q = 0; q < xs.length - 1; q += 2) {
                                g.drawLine(xs[q], areay + at, xs[q + 1], areay + at);
                            }
                        }
                    }
                }
                break;
            case 5: { // raw text
                // Text mode paints the background, then either givenval or the value's words. The
                // text is also recorded in showvalue.
                if (bg != null) {
                    g.setColor(bg);
                    g.fillRect(startpolyx, startpolyy, w, h);
                }
                g.setColor(fg);
                if (givenval != null) {
                    // The font is resized only when the text overflows w, so it shrinks for long
                    // text but does not grow back.
                    if (nspec == null || n.width(nspec, givenval) > w) {
                        nspec = new n.nspec();
                        n.sizefont(new String[] { givenval }, nspec, w, h);
                    }
                    n.typeinwantbox = false;
                    n.paint(g, nspec, givenval, startpolyx, startpolyy, w, h);
                    showvalue = givenval;
                    return;
                }
                String s;
                if (sum != null && step > 0) {
                    // At step 1 of a multiplication, the words read as the first number, then
                    // oftext or the multiply sign, then the second. With things they add a count
                    // in brackets.
                    if (sum.gotmult && step == 1 && !wordlist.multoption2(sum)) {
                        String s1 = sum.n_numbers[0].inwords()
                                + ((sum.n_numbers[0].v < sum.n_numbers[0].d) ? oftext : " " + u.mults + " ");
                        if (thingtot > 0 && !specialthings) {
                            s = s1 + "(" + sum.n_numbers[1].inwords() + ' ' + groupsof(sum.n_numbers[1]) // $NON-NLS-1$
                                    + String.valueOf(thingtot) + ")"; // $NON-NLS-1$
                        } else {
                            s = s1 + sum.n_numbers[1].inwords();
                        }
                    } else {
                        s = getwords(sum.n_numbers[0]);
                        // Otherwise the words of the first number and then each operator and
                        // number up to the current step are joined.
                        for (int i = 0; i < step; i++) {
                            s = s + ' ' + sum.sa[i * 2 + 1];
                            s = s + ' ' + getwords(sum.n_numbers[i + 1]);
                        }
                    }
                } else {
                    fraction.edit();
                    s = getwords(fraction);
                }
                if (expandvulgar) {
                    if (vfont == null) {
                        vfont = new n.nspec();
                    }
                    if (fractionspec.hasvulgar2()) {
                        fraction.paintv2(g, vfont, startpolyx, startpolyy, w, h);
                    } else {
                        fraction.paintvulgar(g, vfont, startpolyx, startpolyy, w, h, vulgarnoanswer ? "x" : null); // $NON-NLS-1$
                    }
                    s = fraction.toString();
                } else {
                    if (nspec == null || n.width(nspec, s) > w) {
                        nspec = new n.nspec();
                        n.sizefont(new String[] { s }, nspec, w, h);
                    }
                    // endvalx records the right end of the drawn text.
                    if (leftjustify) {
                        n.paint(g, nspec, s, 0, startpolyy, endvalx = n.width(nspec, s), h);
                    } else {
                        n.paint(g, nspec, s, startpolyx, startpolyy, w, h);
                        endvalx = startpolyx + w / 2 + n.width(nspec, s) / 2;
                    }
                }
                showvalue = s;
                break;
            }
            case 6: { // circle dial
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int cenx = startpolyx + w / 2;
                int ceny = startpolyy + h / 2;
                // The radii are fixed fractions of the dial for the tick starts, the labels, the
                // pointer length and tail, and the hub.
                int rad = Math.min(w / 2, h / 2);
                int rad1 = rad * 15 / 16;
                int rad2 = rad * 14 / 16;
                int rad3 = rad * 14 / 16;
                int rad4 = rad * 11 / 16;
                int rad5 = rad * 29 / 32;
                int rad6 = rad * 3 / 16;
                int rad7 = rad * 2 / 16;
                int bothalf2 = rad / 4;
                if (nspec == null) {
                    nspec = new n.nspec();
                    n.sizefont(new String[] { fractionspec.type2(new n(3, 1), disp, units).display() }, nspec,
                            bothalf2, bothalf2);
                }
                if (contentsonly) {
                    g.setColor(fg);
                    int startang = 90 - startat.v * 360 / startat.d;
                    // The arc is rounded up to whole degrees, and a negative arc runs clockwise
                    // from the start angle. Example: 1/3 with allowfor 1 gives (360 + 2) / 3 =
                    // 120, so -120.
                    int arc = -(fraction.v * 360 / this.allowfor + fraction.d - 1) / fraction.d;
                    // When the end angle lands within two degrees of -360, it is set to exactly
                    // -360 so a full turn closes.
                    if (startang + arc <= -358 && startang + arc >= -362) {
                        arc = -360 - startang;
                    }
                    g.fillArc(cenx - rad, ceny - rad, rad * 2, rad * 2, startang, arc);
                    g.setColor(Color.black);
                    break;
                }
                g.setColor(Color.white);
                g.fillOval(cenx - rad, ceny - rad, rad * 2, rad * 2);
                g.setColor(Color.black);
                g.drawOval(cenx - rad, ceny - rad, rad * 2, rad * 2);
                if (darkerseg != null) {
                    g.setColor(fg);
                    int startang = 90;
                    int arc = -(fraction.v * 360 / this.allowfor + fraction.d - 1) / fraction.d;
                    if (startang + arc <= -358 && startang + arc >= -362) {
                        arc = -360 - startang;
                    }
                    g.fillArc(cenx - rad, ceny - rad, rad * 2, rad * 2, startang, arc);
                    if (darkerseg.length == 0 && fraction.v > fraction.d && (fraction.v % fraction.d) != 0) {
                        g.setColor(Color.white);
                        drawradius(g, new n(fraction.rounddown(), this.allowfor), cenx, ceny, rad);
                    }
                    g.setColor(fg.darker());
                    for (int p = 0; p < darkerseg.length; p += 2) {
                        if (!n.e(darkerseg[p + 1], darkerseg[p])) {
                            int segstart = 90 - (darkerseg[p].v * 360 / this.allowfor + darkerseg[p].d - 1)
                                    / darkerseg[p].d;
                            n seglen = n.sub(darkerseg[p + 1], darkerseg[p]);
                            int segarc = -(seglen.v * 360 / this.allowfor + seglen.d - 1) / seglen.d;
                            if (segstart + segarc <= -358 && segstart + segarc >= -362) {
                                segarc = -360 - segstart;
                            }
                            g.fillArc(cenx - rad, ceny - rad, rad * 2, rad * 2, segstart, segarc);
                        }
                    }
                    g.setColor(Color.black);
                }
                if (contentsonly) {
                    break;
                }
                // There are allowfor times splitinto ticks. A splitinto below 2 is stored back as
                // 1 so the modulo below works.
                int ticks = this.allowfor;
                if (this.splitinto > 1) {
                    ticks *= this.splitinto;
                } else {
                    this.splitinto = 1;
                }
                for (int b = 0; b < ticks; b++) {
                    double a = Math.PI * 2 * b / ticks;
                    // Every splitinto-th tick is a thick labelled whole, every fifth a longer
                    // line, and the rest short lines.
                    if (b % this.splitinto == 0) {
                        g.fillPolygon(sharkImage.thickline(cenx + (int) (rad3 * Math.sin(a)),
                                ceny - (int) (rad3 * Math.cos(a)), cenx + (int) (rad * Math.sin(a)),
                                ceny - (int) (rad * Math.cos(a)), 3));
                        final n numberlabel;
                        if (override) {
                            numberlabel = new n(b, this.splitinto, disp[0], (byte) fractionspec.majorunit(units[0]));
                        } else {
                            numberlabel = fractionspec.type2(new n(b, this.splitinto), disp, units);
                        }
                        int xx = cenx + (int) (rad4 * Math.sin(a));
                        int yy = ceny - (int) (rad4 * Math.cos(a));
                        if (b == 0) {
                            n.n0.paint(g, nspec, xx - bothalf2 / 2, yy - bothalf2 / 2, bothalf2, bothalf2);
                        } else {
                            numberlabel.edit();
                            // A label too wide for the dial goes on a yellow box outside the rim.
                            // The angle range picks the corner of the box that touches the rim, so
                            // the box points away from the dial.
                            if (numberlabel.width(nspec) > w / 4) {
                                // too wide, so put it outside the dial on a yellow box
                                g.setColor(Color.yellow);
                                int leng = numberlabel.width(nspec);
                                int heig = nspec.m.getHeight();
                                int xx1 = cenx + (int) (rad * Math.sin(a));
                                int yy1 = ceny - (int) (rad * Math.cos(a));
                                int xx2;
                                int yy2;
                                if (a < Math.PI / 2) {
                                    xx2 = xx1;
                                    yy2 = yy1 - heig;
                                } else if (a == Math.PI / 2) {
                                    xx2 = cenx + rad;
                                    yy2 = ceny - heig / 2;
                                } else if (a < Math.PI) {
                                    xx2 = xx1;
                                    yy2 = yy1;
                                } else if (a == Math.PI) {
                                    xx2 = cenx - leng / 2;
                                    yy2 = ceny + rad;
                                } else if (a < 4.71238898038469) {
                                    xx2 = xx1 - leng;
                                    yy2 = yy1;
                                } else if (a == 4.71238898038469) {
                                    xx2 = cenx - rad - leng;
                                    yy2 = ceny - heig / 2;
                                } else {
                                    xx2 = xx1 - leng;
                                    yy2 = yy1 - heig;
                                }
                                g.fillRect(xx2, yy2, leng, heig);
                                g.setColor(Color.black);
                                numberlabel.paint(g, nspec, xx2, yy2, leng, heig);
                            } else {
                                numberlabel.paint(g, nspec, xx - bothalf2 / 2, yy - bothalf2 / 2, bothalf2, bothalf2);
                            }
                        }
                    } else if (b % 5 == 0) {
                        g.drawLine(cenx + (int) (rad2 * Math.sin(a)), ceny - (int) (rad2 * Math.cos(a)),
                                cenx + (int) (rad * Math.sin(a)), ceny - (int) (rad * Math.cos(a)));
                    } else {
                        g.drawLine(cenx + (int) (rad1 * Math.sin(a)), ceny - (int) (rad1 * Math.cos(a)),
                                cenx + (int) (rad * Math.sin(a)), ceny - (int) (rad * Math.cos(a)));
                    }
                }
                if (extramarker != null) {
                    // Markers and the pointer turn by their value's share of allowfor wholes.
                    double a = Math.PI * 2 * extramarker.v / extramarker.d / this.allowfor;
                    int half = Math.max(2, rad / 48);
                    g.setColor(Color.red);
                    g.fillPolygon(new sharkpoly(new int[] { cenx - half, cenx - half, cenx, cenx + half, cenx + half },
                            new int[] { ceny + rad6, ceny - rad5, ceny - rad5 - half, ceny - rad5, ceny + rad6 }, 5)
                                    .simplerotate(cenx, ceny, a));
                    g.setColor(Color.white);
                    int width = extramarker.width(nspec);
                    int height = extramarker.height(nspec);
                    int xx1 = cenx + (int) (rad * Math.sin(a));
                    int yy1 = ceny - (int) (rad * Math.cos(a));
                    int xx2;
                    int yy2;
                    if (a < Math.PI / 2) {
                        xx2 = xx1;
                        yy2 = yy1 - height;
                    } else if (a < Math.PI) {
                        xx2 = xx1;
                        yy2 = yy1;
                    } else if (a < 4.71238898038469) {
                        xx2 = xx1 - width;
                        yy2 = yy1;
                    } else {
                        xx2 = xx1 - width;
                        yy2 = yy1 - height;
                    }
                    g.fillRect(xx2, yy2, width, height);
                    g.setColor(Color.black);
                    extramarker.paint(g, nspec, xx2, yy2, width, height);
                }
                if (markers != null && !nomarkers) {
                    for (int q = 0; q < markers.length; q++) {
                        double a = Math.PI * 2 * markers[q].v / markers[q].d / this.allowfor;
                        int half = Math.max(2, rad / 48);
                        g.setColor(Color.red);
                        g.fillPolygon(new sharkpoly(
                                new int[] { cenx - half, cenx - half, cenx, cenx + half, cenx + half },
                                new int[] { ceny + rad6, ceny - rad5, ceny - rad5 - half, ceny - rad5, ceny + rad6 },
                                5).simplerotate(cenx, ceny, a));
                        g.setColor(Color.white);
                        String s = fractionspec.type1(markers[q], disp, units).toString();
                        if (!override && fractionspec.compare) {
                            s = s + " = " + fractionspec.type2(markers[q], disp, units).toString(); // $NON-NLS-1$
                        }
                        int width = n.width(nspec, s);
                        int height = n.height(nspec, s);
                        int xx1 = cenx + (int) (rad * Math.sin(a));
                        int yy1 = ceny - (int) (rad * Math.cos(a));
                        int xx2;
                        int yy2;
                        if (a < Math.PI / 2) {
                            xx2 = xx1;
                            yy2 = yy1 - height;
                        } else if (a < Math.PI) {
                            xx2 = xx1;
                            yy2 = yy1;
                        } else if (a < 4.71238898038469) {
                            xx2 = xx1 - width;
                            yy2 = yy1;
                        } else {
                            xx2 = xx1 - width;
                            yy2 = yy1 - height;
                        }
                        g.fillRect(xx2, yy2, width, height);
                        g.setColor(Color.black);
                        n.paint(g, nspec, s, xx2, yy2, width, height);
                    }
                }
                double a = Math.PI * 2 * fraction.v / fraction.d / this.allowfor;
                int half = Math.max(2, rad / 32);
                g.fillPolygon(new sharkpoly(new int[] { cenx - half, cenx - half, cenx, cenx + half, cenx + half },
                        new int[] { ceny + rad6, ceny - rad5, ceny - rad5 - half, ceny - rad5, ceny + rad6 }, 5)
                                .simplerotate(cenx, ceny, a));
                g.fillOval(cenx - rad7, ceny - rad7, rad7 * 2, rad7 * 2);
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
                break;
            }
            case 7: { // meter
                int cenx = startpolyx + w / 2;
                if (nspec == null) {
                    nspec = new n.nspec();
                    n.sizefont(new n[] { fractionspec.type2(new n(3, 1), disp, units) }, nspec, w / 3, w / 2);
                }
                int ticks = this.allowfor;
                if (this.splitinto > 1) {
                    ticks *= this.splitinto;
                } else {
                    this.splitinto = 1;
                }
                // tickh is the height of one tick step. Ticks count up from the bottom, and the
                // scale can end slightly below the top because of the integer division.
                int tickh = h / ticks;
                int yy = startpolyy + h;
                g.setColor(Color.black);
                g.fillRect(startpolyx + w - 2, yy - tickh * ticks, 3, tickh * ticks);
                for (int q = 0; q <= ticks; q++) {
                    if (q % this.splitinto == 0) {
                        g.drawLine(startpolyx + w, yy, startpolyx + w - w * 3 / 8, yy);
                        final n numberlabel;
                        if (q == 0) {
                            numberlabel = new n(0, 1);
                        } else {
                            numberlabel = fractionspec.type2(new n(q, this.splitinto), disp, units);
                        }
                        numberlabel.paint(g, nspec, cenx - numberlabel.width(nspec),
                                yy - numberlabel.height(nspec) / 2, numberlabel.width(nspec), numberlabel.height(nspec));
                    } else if (q % 5 == 0) {
                        g.drawLine(startpolyx + w, yy, startpolyx + w - w / 4, yy);
                    } else {
                        g.drawLine(startpolyx + w, yy, startpolyx + w - w / 8, yy);
                    }
                    yy -= tickh;
                }
                if (extramarker != null) {
                    // Marker and pointer heights use the tick scale, so they line up with the
                    // ticks.
                    int my = startpolyy + h - ticks * tickh * extramarker.v / extramarker.d / this.allowfor;
                    int width = extramarker.width(nspec);
                    int height = extramarker.height(nspec);
                    int xx2 = startpolyx + w;
                    int hr = height / 4;
                    g.setColor(Color.white);
                    g.fillRect(xx2 + w / 4, my - height - hr, width, height + hr);
                    g.setColor(Color.black);
                    extramarker.paint(g, nspec, xx2 + w / 4, my - height - hr, width, height + hr);
                    g.setColor(Color.black);
                    g.fillPolygon(
                            new int[] { xx2, xx2 + hr * 2, xx2 + hr * 2, xx2 + width + w / 4, xx2 + width + w / 4,
                                    xx2 + hr * 2, xx2 + hr * 2 },
                            new int[] { my, my - hr, my - hr / 2, my - hr / 2, my + hr / 2, my + hr / 2, my + hr }, 7);
                }
                if (markers != null && !nomarkers) {
                    for (int q = 0; q < markers.length; q++) {
                        int my = startpolyy + h - ticks * tickh * markers[q].v / markers[q].d / this.allowfor;
                        String s = fractionspec.type1(markers[q], disp, units).toString();
                        if (!override && fractionspec.compare) {
                            s = s + " = " + fractionspec.type2(markers[q], disp, units).toString(); // $NON-NLS-1$
                        }
                        int width = n.width(nspec, s);
                        int height = n.height(nspec, s);
                        int xx2 = startpolyx + w;
                        int hr = height / 4;
                        if (!justmarker) {
                            g.setColor(Color.white);
                            g.fillRect(xx2 + w / 4, my - height - hr, width, height + hr);
                            g.setColor(Color.black);
                            n.paint(g, nspec, s, xx2 + w / 4, my - height - hr, width, height + hr);
                        }
                        g.setColor(Color.black);
                        g.fillPolygon(
                                new int[] { xx2, xx2 + hr * 2, xx2 + hr * 2, xx2 + width + w / 4, xx2 + width + w / 4,
                                        xx2 + hr * 2, xx2 + hr * 2 },
                                new int[] { my, my - hr, my - hr / 2, my - hr / 2, my + hr / 2, my + hr / 2, my + hr },
                                7);
                    }
                }
                if (vary || !dontshowfr) {
                    int my = startpolyy + h - ticks * tickh * fraction.v / fraction.d / this.allowfor;
                    int len = w;
                    int height = n.height(nspec, "m"); // $NON-NLS-1$
                    int xx2 = startpolyx + w;
                    int hr = height / 4;
                    g.setColor(Color.black);
                    g.fillPolygon(
                            new int[] { xx2, xx2 + hr * 2, xx2 + hr * 2, xx2 + len + w / 4, xx2 + len + w / 4,
                                    xx2 + hr * 2, xx2 + hr * 2 },
                            new int[] { my, my - hr, my - hr / 2, my - hr / 2, my + hr / 2, my + hr / 2, my + hr }, 7);
                }
                fractiony = startpolyy + h - ticks * tickh * fraction.v / fraction.d / this.allowfor;
                break;
            }
            // Money draws itself and returns, so the closing steps are not run.
            case 8: // money
                money.manager = manager;
                money.paint(g, startpolyx, startpolyy, w, h);
                return;
            default:
                break;
        }
        if (pouring) {
            ((Graphics2D) g).setTransform(oldTrans);
        }
        // The "divide into" caption shows the number of parts. The count is adjusted per type to
        // match how each case filled varyshow.
        if (showdiv && varyshow != null && (demoopt.showsplits || fractionspec.aresums)
                && fraction.v % fraction.d != 0) {
            int parts = 0;
            switch (type) {
                case 0:
                case 3:
                    parts = varyshow.length - 1;
                    break;
                case 1:
                    parts = varyshow.length + 1;
                    break;
                case 2:
                    parts = varyshow.length + 2;
                    break;
                case 4:
                    parts = varyshow.length;
                    break;
                default:
                    break;
            }
            if (parts > 0) {
                String s = u.edit(divintotext, parts);
                if (showdivf == null) {
                    showdivf = sharkGame.sizeFont(new String[] { s }, w, manager.screenheight / 20);
                    showdivm = manager.getFontMetrics(showdivf);
                }
                g.setColor(Color.black);
                g.setFont(showdivf);
                // The caption is centred on the original box. For the beaker it goes below, kept
                // on screen, and otherwise along the bottom edge.
                g.drawString(s, origx + origw / 2 - showdivm.stringWidth(s) / 2,
                        type == 2
                                ? Math.min(startpolyy + h + showdivm.getAscent(),
                                        manager.screenheight - showdivm.getDescent())
                                : (type == 1 && demoopt.showobjects ? startpolyy + h : startpolyy) + h
                                        - showdivm.getDescent());
            }
        }
    }
}
