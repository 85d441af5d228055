/*
 * Models number rods and fraction pieces that are drawn as flat or 3D blocks and can be dragged,
 * combined, split and animated inside a runMovers manager. A rod's value is set through one of the
 * two setval methods, which derive its label, colors and size in spec.unit steps. The
 * seven-argument paint then computes the pixel corners x1..y4 that the hit tests in changeImage,
 * underMouseMover and mouseClicked read, so those tests reflect the most recent paint. Rods of one
 * place-value group share one array in group, and the static helpers build, size, lay out and
 * rewrite such groups (setuprods, size, redisplay, addrods, carry, decompose). The static fields
 * lcm, fractionboost, depthboost and pending are shared by every rod, and the nested actionrods
 * class plays a worked sum as a timed chain of rod moves driven by execute.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Graphics;
import java.util.Arrays;

/**
 * Base implementation of movable 3d rod
 * Class specs are in rodspec
 */
/**
  Numeric rod class. This 'rod' may be split into any number of other rods, or added to other rods.
*/
public class rod extends mover {

    /**
     * Size, label and mouse settings that several rods can hold by reference, so a change reaches
     * every rod sharing the instance; code that alters a setting for one rod or for its pieces
     * first takes a copyspec. size and size2 fill unit, dim, inc3d, fonts, metrics and maxht,
     * while resize and copyspecsize derive incx, incx2 and incy from the borders, numpos and dim.
     */
    public static class rodspec {
        // tiny font for number label, big font for "?"
        public Font font;
        /**
         * Derived in size and size2 at one and a half times the size of font; paint draws the red
         * "?" with it when addarrow is set.
         */
        public Font bigfont;
        // corresponding FontMetrics
        public FontMetrics m;
        /**
         * m supplies stringWidth, getAscent and charWidth for label placement in paint; size and
         * size2 fetch both metrics from sharkStartFrame.mainFrame for the font chosen at that
         * moment, so they go stale if font is replaced without calling them again.
         */
        public FontMetrics mb;
        // number label spec
        public n.nspec nspec;
        // big fonts
        public n.nspec bignspec;
        // size of one element
        // screen unit size
        public int unit;
        //nominal size
        public int dim;
        //3D increment
        public int inc3d;
        // rods oriented vertically
        public boolean vert;
        // show sub-units 1..10
        public boolean showindividual;
        // height and width of the number section
        // number label dimensions (hw and w)
        public int numberh;
        /**
         * Filled in size and size2: numberh is the ascent of font and numberw the width of the
         * character '0'. paint uses numberh to place labels vertically and to size the box behind
         * the split-off count.
         */
        public int numberw;
        // special borders around rods
        // extra border with which to surround rod
        public int lborder = 4;
        /**
         * setval adds lborder+rborder to unitw and tborder+bborder to unith; split pieces and
         * dragged-out parts get a spec copy with all four set to 0, so they sit flush inside or
         * beside their parent.
         */
        public int rborder = 4;
        public int tborder = 4;
        public int bborder = 4;
        // rods are 3D
        public boolean show3d;
        // number position 0 none, 2 left, 3 right, 4 top, 5 bottom
        public byte numpos; // 0 NONE 1 MIDDLE 2 LEFT 3 RIGHT 4 TOP 5 BOTTOM
        // number is inside rod
        public boolean numinside;
        // rods are click-selectable for dragging, even when not selecting individually
        public boolean selectgroup;
        // select obj on mouseover
        public boolean selectpart; // in addition to selectgroup
        /**
         * Gates the second half of mouseClicked (dragging out a split-off part, group targets and
         * drops onto other rods); a full rod promoted to the next type gets a copied spec with
         * this and selectpart turned on.
         */
        public boolean mousecontrol;
        // rods can be added together by dragging
        public boolean canadd; // allow mouse controlled dragging onto and off other rods.
        // bitmask of types allowed
        public byte allow; // NONE,TOP,RIGHT,BOTTOM,LEFT,SPREAD
        // rods must be arranged in a row
        // draw 3D lines in cubes
        public boolean linerods;
        // draw cyan square around rods
		// surround box
        public boolean surround; // make invisible big enough to fit everything
        // 1 visible block to left of rod, 2 right, 3 beneath (in purchase grid)
        // 1: middle, 3: right, 6: evenly spaced
        public byte blockwhere; // NONE etc, to hang rod.
        // predetermined color to draw invisible rods with
        public Color invisiblecolor;
        /**
         * Pixel offsets at the left, right and bottom of the paint box: the matching border plus
         * 4*dim/3 when the number sits outside on that side (numpos 2, 3 and 5). Example: lborder
         * 4, dim 9 and an outside left label give incx = 4 + 4*9/3 = 16. paint uses these to place
         * x1 and y1 inside the box.
         */
        int incx;
        int incx2;
        int incy;
        // maximum rod height
        int maxht;
    }

    /**
     * Fill colors indexed by level; rodcolor2 holds the matching outline colors and rodcolor3 the
     * matching number colors, so one index picks a consistent set. setval(int) uses indices 0 to
     * 10 for unit rods and 10 for every other type, setval(n) uses 1 to 10, and splitfordivide
     * indexes them by the group size. Entries 0 and 1 are equal in all three tables.
     */
    public static final Color[] rodcolor = {new Color(255, 255, 204), new Color(255, 255, 204),
            new Color(255, 102, 102), new Color(153, 153, 0), new Color(153, 0, 102), new Color(255, 204, 0),
            new Color(0, 102, 53), new Color(17, 17, 0), new Color(153, 41, 0), new Color(43, 48, 159),
            new Color(255, 102, 0)};
    public static final Color[] rodcolor2 = {new Color(204, 102, 0), new Color(204, 102, 0), new Color(204, 0, 0),
            new Color(0, 53, 0), new Color(255, 102, 255), new Color(153, 41, 0), new Color(0, 255, 53),
            new Color(204, 204, 0), new Color(255, 153, 0), new Color(102, 102, 255), new Color(153, 41, 0)};
    public static final Color[] rodcolor3 = {Color.black, Color.black, Color.white, Color.white, Color.white,
            Color.black, Color.white, Color.white, Color.white, Color.white, Color.white};
    /**
     * Position codes. numpos is compared with 2 to 5 in setval and paint (tempsplitdecimal sets
     * 1), and redisplay and display switch blockwhere on 1, 3 and 6.
     */
    public static final byte NONE = 0;
    public static final byte MIDDLE = 1;
    public static final byte LEFT = 2;
    public static final byte RIGHT = 3;
    public static final byte TOP = 4;
    public static final byte BOTTOM = 5;
    public static final byte SPREAD = 6;

    // don't share specs unless sizes are equal!
    public rodspec spec;

        /**
         * -1 means no target. After a group target is reached it is set to 0.
         */
    // initially no target
    // position of target where a dropped(fitted) rod will be, in its place group array
    // -1 means not fitted
    public int target = -1;

    // type of rods, eg 10, 100  (thus: this even when we have broken a rod into units we remember whose rod it was)
    public int type; // type 0 means fraction.

    //fraction value, actual, mark
    public n fr;
    /**
     * For fraction rods: fr itself, or, while a splitup array exists, the larger of the positive
     * and negative part totals; widthu and depthu size the rod from it and paint uses it for the
     * drawn length.
     */
    public n actualfr;
    /**
     * For fraction rods setval(n) stores the denominator here, so integer tests on val do not
     * measure a fraction's size.
     */
    public int val; // abs size, may be bigger than 10
    /**
     * When set on a proper fraction whose spec shows numbers, paint writes an equivalence label by
     * the piece and, unless markpos is 1, dividing lines. markpos picks the label place: 1
     * centered on the piece, 4 one piece-depth above, 5 below with white text, other values at the
     * top edge.
     */
    public n markfr;
    public int markpos;
    //zone for fraction label
    Rectangle markfrrect;
    // actual val slightly different from val for smaller rods
    public int actual;
    // is rod negative: rods are drawn with gray outline and background fill
    public boolean neg;
    /**
     * setval widens unitw by numlen*3 units when the label sits outside on the left or right, so
     * longer labels get more room.
     */
    public int numlen; // length of s
    public String s; // cached value
    // labels of the split-up parts joined together
    public String s2; // cached value
    // colors
    // 1 fill, 2 outline, 3 number
    public Color color1, color2, color3;
    /**
     * Measured in steps of spec.unit pixels, including borders and outside-label room; redisplay
     * and display turn them into w and h in the 16384-wide coordinate space as
     * unitw*unit*16384/screenwidth. Example: unitw 20, unit 3 and screenwidth 800 give w =
     * 60*16384/800 = 1228.
     */
    public int unith; // these will be different from the original rod.h, rod.w if 3d
    public int unitw;
    // corners displayed
    public int x1;
    public int x2;
    public int x3;
    public int x4;
    public int y1;
    public int y2;
    public int y3;
    public int y4;
    /**
     * Pixel anchor of the number label, computed in paint and reused there for the split-off
     * count.
     */
    public int xx;
    public int yy;
    // array of rods in selected group, if any
    rod[] group; // group of rods that move with this mouse-controlled rod
    /**
     * Last mouse position seen by changeImage; newsplitoff is only recomputed when it differs.
     */
    int lastmousex, lastmousey;
    /**
     * While set, each paint picks white or color2 for the outline depending on u.rand(2), so the
     * rod flickers between repaints.
     */
    public boolean flashing;
    //don't actually paint yourself
    public boolean dontdraw;
    /**
     * Hides the body in paint; an invisible rod can still be filled with spec.invisiblecolor,
     * invisiblemiddle and invisibleborder, and it serves as the slot that changeImage fills when a
     * matching rod is dragged onto it.
     */
    public boolean invisible;
    // don't draw background
    public boolean notbg; // dont repaint the rod's own background
    public boolean nonum; // no number displayed
    public boolean isarrow;
    // show red "?" above the surround box
    public boolean addarrow;
    /**
     * Track which parts of an invisible slot have arrived: gotunit and gotfr for the whole and the
     * proper part of a fraction, and with lcm above 1 the need flags list the decimal parts
     * required and the got flags those already placed. paint shows arrived parts and keeps the
     * rest invisible.
     */
    public boolean got10,got100,gotunit;
    public boolean gotfr;
    public boolean need10,need100,needunit;
    /**
     * fitin makes an invisible rod accept a matching drag; fitbackin does the same only after the
     * dragged rod has first left its area (beenaway); vfitin accepts any value and takes it over.
     */
    public boolean fitin;
    public boolean fitbackin;
    public boolean vfitin; // fit into 'v'
    public boolean beenaway; // been away from shape, ie overlapping it.
    public boolean keepinvisible;
    public Color invisibleborder;
    public Color invisiblemiddle;
    // if non-zero, the number of new rods that can be created
    public int createnew; // move to this array and draw this rod.
    // the number of new rods created so far
    public int creatednew; // this is set to createnew when the drawer actually does it.
    /**
     * Set by the static fitadd on rods of one type; changeImage compares it with the value of the
     * single rod being dragged and, when that rod is placed close enough, splits this rod into
     * [val, dragged value] and clears this field.
     */
    public int fitadd; // the number that this should add to, while visible.
    /**
     * Shared by all rods, so changing it changes how every later setval labels and colors a rod:
     * above 1 the label comes from new n(val,lcm,6).display(), the color level from val/lcm, and
     * tempsplit and paint's split test use 10*lcm.
     */
    public static int lcm=1; // if this is one they are no remainders (need not be but it simplifies things),
    //        if this is 10 there are unit remainders only,
    //        if this is 100 there are unit and 10 remainders.
    public boolean specialneg;
    // pick up all rods of this type together
    public boolean pickupall;
    // if > 0, then split this much off to drag from splitx, splity
    // number in hollow rod being dragged out and where the hash should be
    public int splitoff;
    /**
     * Pixel corner of the crosshatched split-off area, written by paint; the first split-off
     * branch of mouseClicked converts them into the 16384 space for the rod it creates.
     */
    public int splitx,splity;
    // we are dragging here
    public boolean collecting;
    // start time for animated rod rotation (0 for none)
    // for drawrotate routine, rather an addition to the concept of the object, but saves make a special class
    public long startrotate;
    /**
     * Shared step length for animations in sharkGame.gtime units: actionrods adds it to nexttime
     * and passes it as moveto time and as timerotate.
     */
    public static int MOVETIME=1000;
    // time to do rotation
    public int timerotate;
    /**
     * For unit rods of value 2 to 9 paint draws separate unit squares at random horizontal offsets
     * instead of one block, and width(int) then returns a fixed 3*5 units.
     */
    public boolean scattered;
    //rod for scattered mode
    rod unitrod;
    //positions of unit rods in scattered mode
    int[] scatterx;
    //selected recipient of rodgroup when bobbling in whole-group mode
    boolean selectedfordrop; // for drag select.

    //fraction piece
    boolean isfraction; // actually could just check type
    // if not null the rod is shown split up
    // support for splitup rods, in case any one of them is a fraction.
    // if any of them is a fraction then all of them should be.
    public rod[] splitup;
    /**
     * Shared by all rods: true while an invisible fraction or decimal slot holds some but not all
     * of its parts; while set, changeImage leaves every invisible rod as it is instead of
     * resetting it.
     */
    public static boolean pending;
    /**
     * This is shared by all rods. A fraction rod's length is dim*fractionboost*v/d.
     */
    //size multiplier for fraction pieces
    public static int fractionboost=16; // how much extra to allow for a fraction
    //depth multiplier for horizontal unit rods
    public static int depthboost=1;
    //padding block
    public boolean padding;
    //do we go right or left if label is wide?
    public boolean rightnotfree;
    /**
     * paint consults these when a whole-number label is wider than the rod: with rightnotfree
     * false it goes right of the rod in white, otherwise with leftisfree it goes to the left,
     * otherwise it is not drawn.
     */
    public boolean leftisfree;

    /**
       point to set in pointarray if we want to know which point was last selected in this rod.
    */
    Point lastSelectedPointRod;


    /**
     * type is set before setval because setval chooses the colors from it; spec must be non-null
     * since setval reads its borders, label position and selectgroup.
     */
    public rod(int val,int type,rodspec spec) {
        super(false);
        this.spec=spec;
        this.type = type;
        setval(val);
    }

    /**
     * type 0 and isfraction mark a fraction piece; setval(n) then stores a copy with a
     * non-negative numerator and keeps the sign in neg.
     */
    public rod(n fr,rodspec spec) {
        super(false);
        this.spec=spec;
        type=0; // set type of fraction
        isfraction=true;
        setval(fr);
    }

    public void setval(int val){
        this.val = Math.abs(val); // abs val
        neg = (val < 0);
        if (lcm>1) s = (new n(val,lcm,(byte)6)).display();
        else s = String.valueOf(val); // change val into string for display
        numlen = s.length();
        // Color level for unit rods. With lcm 1: val 7 gives level 1+min(9,6) = 7 and val 15 gives
        // 10. With lcm 10: val 5, below lcm, gives 0 and val 35 gives 1+min(9,2) = 3.
        if (type==1) {
            int lev; // index into the color tables
            if (lcm>1){
                if (this.val<lcm) {
                    lev=0;
                    color1 = rodcolor[lev];
                } else {
                    lev=1+Math.min(9,this.val/lcm-1);
                    color1 = rodcolor[lev];
                }
            } else {
                lev=1+Math.min(9,this.val-1);
                color1 = rodcolor[lev];
            }

            color2= rodcolor2[lev];
            color3 = rodcolor3[lev];
        } else { // type = 10 or 100, has one color for both k stages
            color1 = rodcolor[10];
            color2= rodcolor2[10];
            color3 = rodcolor3[10];
        }

        // Re-applied on every value change so the rod's mouse sensitivity follows its current
        // spec.
        mouseSensitive = spec.selectgroup; // could delay this until dropped.
        actual = this.val;
        // With parts, actual becomes the larger of the positive and negative totals, so the drawn
        // length covers the longer stack. Example: parts 30 and -10 give actual max(30,10) = 30
        // while val, the signed total set by splitup, is 20.
        if (splitup!=null) {
            // actual is highest rod in splitup array
            actual=0;
            int sumneg=0;
            for (int i=0;i<splitup.length;i++) {
                if (!splitup[i].neg) actual+=splitup[i].val; else sumneg+=splitup[i].val;
            }
            actual=Math.max(actual,sumneg);
        }
        // Size in units. Example: a horizontal unit rod with actual 4, no 3D, borders of 4 and an
        // outside right label "4": width(4) is 12, plus 8 for borders, plus 1*3 for the label
        // gives unitw 23; unith is depth(4) = 3 (depthboost 1) plus 8, so 11.
        unitw = width(actual) + spec.lborder + spec.rborder + ((!spec.numinside &&
            (spec.numpos == 2 || spec.numpos == 3)) ? numlen * 3 : 0);
        unith = depth(actual) + spec.tborder + spec.bborder + ((!spec.numinside &&
            (spec.numpos == 4 || spec.numpos == 5)) ? 4 : 0);
    }

    /**
     * Mirrors setval(int) for fraction pieces, but sizes through widthu and depthu from actualfr
     * instead of width and depth.
     */
    public void setval(n value){
        this.fr= new n(Math.abs(value.v),value.d);
        neg = (value.v< 0);
        this.val=fr.d;
        s = fr.toString();
        numlen = s.length();
        // Improper fractions take the color level v/d capped at 10 and proper ones level 1.
        // Example: 7/2 gives level 3.
        if (fr.v>fr.d) {
            int divs=(fr.v/fr.d>10)?10:fr.v/fr.d;
            color1=rodcolor[divs];
            color2= rodcolor2[divs];
            color3 = rodcolor3[divs];
        } else {
            color1=rodcolor[1];
            color2= rodcolor2[1];
            color3 = rodcolor3[1];
        }

        mouseSensitive = spec.selectgroup; // could delay this until dropped.
        actualfr = fr;
        if (splitup!=null) {
            // actual is highest rod in splitup array
            actualfr=n.n0;
            n sumneg=n.n0;
            for (int i=0;i<splitup.length;i++) {
                if (!splitup[i].neg) actualfr=n.add(actualfr,splitup[i].fr); else sumneg=n.add(sumneg,splitup[i].fr);
            }
            actualfr=n.max(actualfr,sumneg);
        }
        // widthu and depthu round the scaled length up to whole units before borders and label
        // room are added.
        unitw = widthu(actualfr) + spec.lborder + spec.rborder + ((!spec.numinside &&
            (spec.numpos == 2 || spec.numpos == 3)) ? numlen * 3 : 0);
        unith = depthu(actualfr) + spec.tborder + spec.bborder + ((!spec.numinside &&
            (spec.numpos == 4 || spec.numpos == 5)) ? 4 : 0);
    }

    /**
     * Copies value, colors, sizes, position and the fraction fields; spec, fr, actualfr and markfr
     * are assigned by reference and so shared with the original, while group, splitup, target and
     * the state flags keep their defaults. The label is rebuilt from val and neg, so with lcm 1 a
     * negative whole-number rod keeps its sign.
     */
    public rod(rod original) {
        super(false);
        this.spec=original.spec;
        val = original.val;
        actual = original.actual;
        type = original.type;
        neg = original.neg;
        if (original.isfraction) s=new String(original.s); else {
            if (lcm>1) s = (new n(val,lcm,(byte)6)).display();
            else s = String.valueOf(neg ? -val : val); // change val into string for display
        }
        numlen=s.length();
        color1 = original.color1;
        color2 = original.color2;
        color3= original.color3;
        unitw = original.unitw;
        unith = original.unith;
        x = original.x;
        y = original.y;
        w = original.w;
        h = original.h;
        isfraction=original.isfraction;
        fr=original.fr;
        actualfr=original.actualfr;
        markfr=original.markfr;
        markpos=original.markpos;
    }

    /**
     * Applies the drag-and-fit rules for this rod while exactly one rod of the same type is
     * attached to the mouse, then resets an invisible rod when nothing is pending, then updates
     * the split-off amount under the pointer. Any change that needs a redraw sets ended to false.
     */
    @Override
    public void changeImage(long time) {
        if (manager.mousemovertot==1 && (manager.mousemovers[0] instanceof rod) &&
        (((rod)(manager.mousemovers[0])).type==type)) { // any two rods, one mouse controlled.
            rod r1 = (rod)manager.mousemovers[0];
            // Matching by value against fitadd comes first; the slot branches below are only tried
            // when this value does not match.
            if (fitadd==r1.val) {
                int a,b;
                a=b=0;
                // The edge compared depends on how this rod grows: vertical unit or thousand rods
                // and horizontal tens stack upward, so the dragged rod's left and bottom must meet
                // this rod's left and top (y2); horizontal unit or thousand rods and vertical tens
                // grow right, so the dragged left edge must meet x3; hundreds compare the dragged
                // x3 with x4 and its top with y2.
                if (spec.vert && (type==1 || type == 1000) || !spec.vert && type==10) {
                    a = Math.abs(r1.x1 - x1);
                    b = Math.abs(r1.y4 - y2);
                } else if (!spec.vert && (type==1 || type == 1000) || spec.vert && type==10) {
                    a = Math.abs(r1.x1 - x3);
                    b = Math.abs(r1.y2 - y2);
                } else if (type==100) {
                    a = Math.abs(r1.x3 - x4);
                    b = Math.abs(r1.y1 - y2);
                }
                // Both gaps must be under spec.dim pixels; then the two values become parts of
                // this rod and the dragged rod is finished with.
                if (a < spec.dim && b < spec.dim) {
                    fitadd=0;
                    splitup(new int[]{val,r1.val});
                    manager.finishwith(r1);
                }
            } else if ((fitin || fitbackin) && invisible
                    && ((!isfraction && r1.val==val) || (isfraction && n.e(r1.fr,fr)) || vfitin)
                    && r1.y1>0) { // allows 'fitin' for fractions as well
                // Exact fit of an invisible slot: the dragged rod's top-left must lie within
                // spec.dim pixels of the slot's. With fitbackin a rod that starts inside does not
                // fill it; it must first move out, which sets beenaway below, and then come back.
                if (Math.abs(r1.x1 - x1) < spec.dim && Math.abs(r1.y1 - y1) < spec.dim) {
                    if (!fitbackin || beenaway) {
                        // vfitin takes over the dragged value and sets w and h from the new size
                        // plus one unit in the 16384 space.
                        if (vfitin) {
                            this.setval(r1.val);
                            this.w=this.width()+spec.unit*16384/manager.screenwidth;
                            this.h=this.depth()+spec.unit*16384/manager.screenheight;
                        }
                        manager.finishwith(r1);
                        beenaway=false;
                        invisible=false;
                        fitbackin=false;
                        vfitin=false;
                        fitin=false;
                        markfr=r1.markfr;
                        markpos=r1.markpos;
                        ended=false; // so we repaint it
                    }
                } else if (fitbackin && !beenaway) beenaway=true;
            } else if (fitin && invisible && isfraction
                    && ((r1.fr.v%r1.fr.d==0 &&fr.val()==r1.fr.val() && Math.abs(r1.x1-x1)<spec.dim)|| (r1.fr.v<r1.fr.d && n.e(fr.rem(),r1.fr) && Math.abs(r1.x3-x3)<spec.dim)) && Math.abs(r1.y1-y1)<spec.dim) { // fraction fitin: getting unit or partial shape together
                // Fraction slot: the dragged piece either is a whole number equal in value and
                // left-aligned within dim, or a proper part matching fr.rem() and right-aligned at
                // x3, with tops within dim. A proper part sets gotfr, a whole one gotunit; only
                // with both is the slot shown, otherwise the shared pending flag holds every
                // invisible rod until the other part lands.
                if (r1.fr.v<r1.fr.d) gotfr=true;
                else gotunit=true;
                if (gotfr && gotunit) {
                    beenaway=false;
                    invisible=false;
                    fitbackin=false;
                    vfitin=false;
                    fitin=false;
                    pending=false;
                } else pending=true;
                manager.finishwith(r1);
                ended=false;
            } else if (fitin && invisible && lcm>1) {
                // Decimal slot: only a drag with its top within spec.dim pixels is considered.
                // Example with lcm 10 and val 35: needunit (35/10 is not 0) and need10 (35%10 is
                // not 0) are set and need100 is not; a dragged 30 aligned at the left sets gotunit
                // and a dragged 5 aligned at x3 sets got10.
                if (Math.abs(r1.y1-y1)<spec.dim) {
                    // now check if any of the 'needed' things are present.
                    needunit=val/lcm!=0;
                    // With lcm 100 and val 123: need10 since (123/10)%10 = 2 and need100 since
                    // 123%10 = 3; accepted parts are 100 at the left edge, 20 anywhere within the
                    // height band and 3 aligned at x3.
                    need10=(lcm==10 && val%10!=0)|| (lcm==100 && ((val/10)%10)!=0);
                    need100=lcm==100 && val%10!=0;
                    boolean ok=false;
                    if (needunit &&  r1.val==val/lcm*lcm && Math.abs(r1.x1-x1)<spec.dim) {ok=true; gotunit=true;}
                    else if (need10 &&  ((lcm==10 && r1.val==val%10 && Math.abs(r1.x3-x3)<spec.dim) || (lcm==100 && r1.val==val/10%10*10)))  {ok=true; got10=true;}
                    else if (need100 && r1.val==val%10 && Math.abs(r1.x3-x3)<spec.dim)  {ok=true; got100=true;}
                    // The slot becomes visible only once every needed part has arrived; until then
                    // pending stays true. Each accepted part is finished with.
                    if (ok) {
                        if ((needunit && !gotunit) || (need10 && !got10) ||(need100 && !got100)) pending=true; else {
                            beenaway=false;
                            invisible=false;
                            fitbackin=false;
                            vfitin=false;
                            fitin=false;
                            pending=false;
                        }
                        manager.finishwith(r1);
                        ended=false;
                    }
                } // if below, nothing changes, dont repaint
            }
        }
        // Reset of invisible rods, skipped while any slot anywhere is waiting for a part.
        if (invisible  && !pending) {
            // check if clicking but none in fitarea, stop both invisible and fitin
            if (!fitin && !fitbackin && !keepinvisible) { // fitin always stays invisible until 'release'
                // A plain invisible rod (not a slot and not keepinvisible) reappears as soon as
                // nothing is attached to the mouse.
                if (manager.mousemovertot==0) {
                    invisible=false;
                    ended=false;
                }
                else if (manager.mousemovers[0] instanceof rod) {
                    rod r1 = (rod) manager.mousemovers[0];
                    // The carried rod's box lies wholly outside this rod's box in the 16384 space,
                    // so this rod becomes a slot waiting for its return.
                    if ((r1.x > x + w) || (r1.x + r1.w < x) || (r1.y > y + h) || (r1.y + r1.h < y)) {
                        fitbackin = true;
                        ended = false;
                    }
                }
            } else if (fitbackin && manager.mousemovertot==0) {
                // The drag ended without coming back: the slot gives up and is shown again.
                beenaway=false;
                fitbackin=false;
                invisible=false;
                ended=false;
            }
        }
        // The split-off amount is recomputed from both coordinate pairs, but only when the pointer
        // has moved.
        if (spec.selectpart && (manager.mousex!=lastmousex || manager.mousey!=lastmousey)) {
            if (newsplitoff(manager.mousex,manager.mousey,manager.mousexs,manager.mouseys)) ended=false;
        }
        lastmousex=manager.mousex;
        lastmousey=manager.mousey;
    }
    /**
      is any rod in the set over its target?
    */
    public static boolean istarget(rod[] set) {
        // Counts a target of 0, the mark of a reached group target, as a target too.
        for (int i=0;i<set.length;i++) if (set[i].target>=0) return true;
        return false;
    }

    /**
     * Pixel-corner overlap with any rod attached to the mouse; every mouse mover is cast to rod,
     * so this is only called while rods alone are attached.
     */
    boolean underMouseMover()
    {
        for (int i=0; i<manager.mousemovertot; i++) {
            rod r = (rod)manager.mousemovers[i];
            if (x1 < r.x4 && x4 > r.x1 &&
                y1 < r.y4 && y4 > r.y1) return true;
        }
        return false;
    }


    /**
     * The first call only stores the point and returns. The seven-argument paint, when it runs to
     * its end, calls mouseClicked again with that point, and that second call clears it and does
     * the work, so the handling runs right after the corners x1..y4 have been refreshed.
     */
    public void mouseClicked(int mx,int my) {
        if (lastSelectedPointRod == null) {
            lastSelectedPointRod = new Point(mx, my);
            return;
        }
        
        lastSelectedPointRod = null;
        
        // Collecting mode: the first click picks this rod up; later clicks on a carried rod absorb
        // a same-type rod lying under the carried ones, and testdrop drops everything once no live
        // rod of the type is left.
        if (pickupall)
        {
            // nothing attached yet: pick this one up
            if (manager.mousemovertot == 0)
            {
                // testdrop is called straight away so that a lone rod of its type is dropped again
                // at once.
                manager.attachToMouse(this);
                collecting = true;
                testdrop(type);
                return;
            }
            // if found it is added
            // if we have all 10 we can add new
            if (collecting)
            {  // remember this rod can currently carry many!!!!!
                // Only the first same-type rod found under the carried rods is absorbed per click.
                for (int i = 0; i < manager.mtot; i++)
                    if (manager.m[i] instanceof rod)
                    {
                        rod r2 = (rod) manager.m[i];
                        if (r2.type!=type)
                            continue;
                        if (r2.underMouseMover())
                        {
                            // Ten or more of this type turn into the next type up. Example with
                            // type 1: carrying 6 and absorbing 7 gives 13 >= 10, so this rod
                            // becomes 3 and a carried tens rod gains 10, or, if none is carried, a
                            // new tens rod of value 10 is made and attached.
                            if (val + r2.val >= type * 10)
                            {
                                setval(val + r2.val - type * 10);

                                rod gotten = null;
                                for (int j = 0; j < manager.mousemovertot; j++)
                                {
                                    rod r3 = (rod) manager.mousemovers[j];
                                    if (r3.type == type * 10)
                                    {
                                        r3.setval(r3.val + r3.type);
                                        gotten = r3;
                                        break;
                                    }
                                }
                                if (gotten == null)
                                {
                                    // Placed left of this rod and bottom-aligned with it in the
                                    // 16384 space, sized from its own units.
                                    rod gotten2 = new rod(type * 10, type * 10,spec);
                                    gotten2.w = gotten2.unitw * spec.unit * 16384 / manager.screenwidth;
                                    gotten2.h = gotten2.unith * spec.unit * 16384 / manager.screenheight;

                                    gotten2.x = x - gotten2.w;
                                    gotten2.y = y + h - gotten2.h;

                                    manager.attachToMouse(gotten2);
                                }
                                // kill flags the absorbed rod; testdrop skips killed rods when
                                // checking whether any of this type remain.
                                r2.kill = true;
                                testdrop(type);
                                return;
                            }

                            r2.kill = true;       // make sure the old one is gone!!
                            setval(val + r2.val);
                            testdrop(type);

                            return;
                        }
                    }
            }
            return;
        }

        // if it has moved we either add it to a neighbour or we convert to a part rod
        if (manager.movesWithMouse(this))
        {
            // Stamping mode: only the principal mover acts. A drop overlapping any rod does
            // nothing, and a drop onto another kind of mover forwards the click to that mover.
            if (createnew != 0)
            {
                if (this != manager.mousemovers[0])
                    return;  // just work from the principal one

                // check what we are dropping on
                for (int i = 0; i < manager.mtot; i++)
                    if (manager.m[i] instanceof rod)
                    {
                        rod r2 = (rod) manager.m[i];
                        for (int j = 0; j < manager.mousemovertot; j++)
                        {
                            rod r3 = (rod) manager.mousemovers[j];
                            if (r3.x4 > r2.x1 && r3.x1 < r2.x4 && r3.y4 > r2.y1 && r3.y1 < r2.y4)
                                return;   // do nothing
                        }
                    }
                    else
                    {
                        mover m2 = manager.m[i];
                        for (int j = 0; j < manager.mousemovertot; j++)
                        {
                            rod r3 = (rod) manager.mousemovers[j];
                            // Other movers keep their box in the 16384 space, so it is scaled to
                            // pixels before comparing with the carried rods' pixel corners.
                            if (r3.x4 > m2.x * manager.screenwidth / 16384 && r3.x1 < (m2.x + m2.w) * manager.screenwidth / 16384 && r3.y4 > m2.y * manager.screenheight / 16384 && r3.y1 < (m2.y + m2.h) * manager.screenheight / 16384)
                            {
                                m2.mouseClicked(0, 0);
                                return;
                            }
                        }
                    }

                // now check numbers
                if (creatednew >= createnew)
                {  // not allowed
                    // The limit has been reached: the drop is scored as an error.
                    manager.currgame.error();
                    manager.currgame.errorscore();
                    noise.groan();
                    return;
                }
                //  add the movers
                for (int j = 0; j < manager.mousemovertot; j++)
                {
                    rod r3 = (rod) manager.mousemovers[j];

                    // Each carried rod is copied into the manager at its current 16384 position;
                    // the carried ones are left as they are, so the same group can be stamped
                    // again until creatednew reaches createnew.
                    manager.addMover(new rod(r3), manager.mousemovers[j].x, manager.mousemovers[j].y);
                }
                creatednew++;
                return;

            }
            else
            {  // see if on top of a part rod
                // The drop test uses this rod's vertical middle (16384 space) against the other
                // rod's box together with horizontal overlap.
                int mid = y + h / 2;
                boolean took = false;
                for (int i = 0; i < manager.mtot; i++)
                    if (manager.m[i] instanceof rod)
                    {
                        rod r2 = (rod) manager.m[i];
                        // Accepts a rod of the same type, a single unit of the other rod's place
                        // (val equal to its type), or a full ten of the other's place when that
                        // rod is not itself full. Example: dropping a 10 onto a unit rod holding 4
                        // is accepted since 4 < 10.
                        if (!(type == r2.type  // allow pickup of same type
                                || val == r2.type  // allow pickup of smaller type
                                || val == r2.type * 10 && r2.val < r2.type * 10))
                            continue; // only take on partials

                        if (r2.spec.canadd && x + w > r2.x && x < r2.x + r2.w && mid > r2.y && mid < r2.y + r2.h)
                        {
                            // It fits when the total stays within ten of the target's type and the
                            // target is not already split; then the values merge. Otherwise the
                            // target shows parts, with a full ten placed first.
                            int t2 = val + r2.val;
                            if (t2 <= r2.type * 10 && r2.splitup == null)
                            {   // fits
                                r2.setval(t2);
                                took = true;
                            }
                            else
                            {//doesn't fit! break up
                                // took stops a second overlapping rod from also receiving the
                                // value.
                                if (!took)
                                {
                                    if (r2.splitup != null)
                                        r2.splitup(u.addint(r2.getsplits(), val));
                                    else if (val == r2.type * 10)
                                        r2.splitup(new int[]{val, r2.val});
                                    else
                                        r2.splitup(new int[]{r2.val, val});
                                    took = true;

                                }
                            }   // whether or not we have split, we need to redisplay the group
                            // The whole target group is laid out again and this rod handed to
                            // finishwith.
                            if (took)
                            {
                                redisplay(r2.group);
                                manager.finishwith(this);
                                return;
                            }
                        }


                    }

                // No rod took it: a full ten becomes one rod of the next type, with its own spec
                // copy so the shared spec stays unchanged, and with mousecontrol and selectpart
                // turned on. Example: a unit rod of 10 becomes type 10 with value 10.
                if (type * 10 == val)
                {  // a full rod becomes a rod of the next type up
                    manager.drop(this);
                    type = type * 10;
                    spec=copyspec(spec);
                    spec.mousecontrol=true;
                    spec.selectpart=true;
                    setval(val);
                }
                return;
            }
        }
        if (manager != null && spec.mousecontrol)
        {
            int done = 0;
            // Dragging out a part: with nothing attached and a split-off amount shown, a
            // border-less rod of that amount is built at splitx, splity converted from pixels,
            // attached to the mouse, and this rod keeps the rest.
            if (manager.mousemovertot == 0 && spec.selectpart && splitoff > 0)
            {
                rodspec spec0=copyspec(spec);
                spec0.surround=false;
                spec0.bborder=0;
                spec0.tborder=0;
                spec0.rborder=0;
                spec0.lborder=0;
                		
                rod m4 = new rod(splitoff, type,spec0);
                m4.x = (splitx) * 16384 / manager.screenwidth;
                m4.y = (splity) * 16384 / manager.screenheight;
                m4.w = m4.unitw * spec0.unit * 16384 / manager.screenwidth;
                m4.h = m4.unith * spec0.unit * 16384 / manager.screenheight;
                manager.attachToMouse(m4);

                // splitup is cleared before setval so actual and the size come from the remaining
                // value alone.
                splitup = null;
                
                setval(val - splitoff);

                ended = false;
                return;
            }
            else if (manager.mousemovertot == 0 && group != null && spec.selectgroup)
            {   // find target first, then split, then redisplay
                // Group click while some group has a pending target: the first unit rod (val equal
                // to its type) whose value brings a target of its type exactly to its goal is
                // merged into it, and that target is marked reached with 0.
                rod[] targets = findtarget();

                if (targets != null)
                {
                    for (int i = 0; i < targets.length; i++)
                        for (int j = 0; j < group.length; j++)
                        {
                            rod r2 = group[j];
                            if (targets[i].type == r2.type&&  targets[i].target>0 && r2.val == r2.type && targets[i].val + r2.val == targets[i].target)
                            {
                                targets[i].setval(targets[i].val + r2.val);
                                targets[i].target = 0;
                                done = 1;
                                break;
                            }
                        }
                    if (done != 0)
                        redisplay(targets);
                    return;
                }
                else
                {
                    // No pending target: the whole group is attached to the mouse, as copies
                    // unless createnew is set.
                    for (int i = 0; i < group.length; i++)
                        if (createnew != 0)
                            manager.attachToMouse(group[i]);
                        else
                            manager.attachToMouse(new rod(group[i]));		// for purposes of this we copy the rod
                    return;
                }
            }
            else if (manager.mousemovertot == 0 && spec.selectpart && splitoff > 0)
            {
                // Places the dragged part from splitx, splity minus the label and border offsets
                // scaled by unit, and reduces this rod's val directly.
                rodspec spec0=copyspec(spec);
                spec0.surround=false;
                spec0.bborder=0;
                spec0.tborder=0;
                spec0.rborder=0;
                spec0.lborder=0;
                rod m4 = new rod(splitoff, type,spec0);
                m4.x = splitx - (spec.incx - spec.lborder) * spec.unit * 16384 / manager.screenwidth;
                m4.y = splity - (spec.incy - spec.tborder) * spec.unit * 16384 / manager.screenheight;
                m4.w = m4.unitw * spec0.unit;
                m4.h = m4.unith * spec0.unit;
                manager.attachToMouse(m4);
                val -=splitoff;
                ended = false;
                return;
            }
            else if (manager.mousemovertot == 0 && group == null && spec.selectgroup)
            {
                // A single rod clicked while some group has a pending target.
                rod targets[] = findtarget();
                if (targets != null)
                {
                    // Line-rod targets accept the click only when it does not overshoot the target
                    // digit. Example: target 23, current total 20, clicked 3: 3 equals 23%10 and
                    // 20%10 is 0, so the group is rebuilt as line rods for 23; since 20+3 equals
                    // the target, the new rods keep target -1, otherwise they inherit it.
                    if (targets[0].spec.linerods)
                    {   // we have found a group overlapping the one selected.. we are going to turn units into a row, while making sure all still fits..
                        int tval = totval(targets);

                        int target2 = targets[0].target;
                        if ((val < 10 && (val == target2 % 10 && tval % 10 == 0 || val == 1 && tval % 10 < target2 % 10)) || (val == 10 && tval % 100 / 10 < target2 % 100 / 10) || (val == 100 && tval / 100 < target2 / 100))
                        {
                            removeMovers(targets);
                            // Rebuilt inside a fixed box in the 16384 space; the old rods are
                            // removed first.
                            rod[] newone = linerods(targets[0].manager, targets[0].spec, tval + val, 256, 0, 15872,1365);
                            if (tval + val != target2)
                                for (int i = 0; i < newone.length; i++)
                                    newone[i].target = targets[0].target;
                        }
                        else
                        {
                            noise.groan();
                            manager.currgame.error();
                            manager.currgame.errorscore();
                        }
                        return;
                    }

                    // Adds this rod to the first target of its type that still has room: an empty
                    // target whose goal equals val, or a single unit of the type (val/type is 1)
                    // that keeps the total within the goal.
                    for (int i = 0; i < targets.length; i++)
                        if (targets[i].type == type&&  targets[i].target>0 && targets[i].type == type &&(targets[i].val == 0 && val == targets[i].target || val / type == 1 && targets[i].val + val <= targets[i].target))
                        {
                            targets[i].setval(targets[i].val + val);
                            done = 1;
                            break;
                        }
                    if (done != 0)
                    {
                        // When every target equals its value the set is complete and all targets
                        // reset to -1, so findtarget no longer returns it.
                        int i;
                        for (i = 0; i < targets.length; i++)
                            if (targets[i].target != targets[i].val)
                                break;
                        if (i == targets.length)  // finished
                        {
                            for (int j = 0; j < targets.length; j++)
                                targets[j].target = -1;
                        }
                        redisplay(targets);
                        return;
                    }
                    else
                    {
                        noise.groan();
                        manager.currgame.error();
                        manager.currgame.errorscore();
                        return;
                    }
                }
            }
            else if (manager.mousemovertot > 0)
            {
                // Drop onto a rod: only mousemovers[0] is tested, and the return after the inner
                // loop ends the method on the first rod found in manager.m whether or not anything
                // changed.
                for (int i = 0; i < manager.mtot; i++)
                    if (manager.m[i] instanceof rod)
                    {
                        rod r2 = null;
                        rod r3 = (rod) manager.m[i];
                        for (int j = 0; j < 1; j++)
                        {
                            if (j < manager.mousemovertot)
                                if (manager.mousemovers[j] instanceof rod)
                                {
                                    r2 = (rod) manager.mousemovers[j];
                                    if (r2.x + r2.w >= r3.x && r2.x <= r3.x + r3.w  && r2.y + r2.h >= r3.y &&	r2.y <= r3.y + r3.h)
                                    {
                                        // Direct merge into a selectpart rod of the same type or
                                        // one place below, while the sum stays under twenty of
                                        // that rod's type; its group is then laid out again.
                                        if (manager.mousemovertot == 1 && r3.spec.selectpart && (r3.type == r2.type ||  r3.type == r2.type / 10) && r3.val + r2.val < 20 * r3.type)
                                        {
                                            r3.setval(r3.val + r2.val);
                                            r2.manager.finishwith(r2);
                                            redisplay(r3.group);
                                            return;
                                        }
                                        else if (r3.spec.canadd)
                                        {
                                            // canadd path: first confirms that some member of the
                                            // target's group of the dragged type has room below
                                            // ten of its type, returning without change if none
                                            // does.
                                            rod r1 = null;
                                            // work only if a rod of the group has room
                                            for (int k = 0; k < manager.mousemovertot; k++)
                                                if (manager.mousemovers[k] instanceof rod)
                                                {
                                                    for (int l = 0;; l++)
                                                    {
                                                        if (l >= r3.group.length)
                                                            return;
                                                        r1 = r3.group[l];
                                                        if (r1.type == r2.type && r1.val + r2.val < 10 * r1.type)
                                                            break;
                                                    }

                                                }
                                            // for each of the rods being moved
                                            for (int k = 0; k < manager.mousemovertot; k++)
                                            {
                                                rod r4 = (rod) manager.mousemovers[k];
                                                if (manager.mousemovers[k] instanceof rod)
                                                    // on each of the rod elements
                                                    for (int l = 0; l < r3.group.length; l++)
                                                    {
                                                        r1 = r3.group[l];
                                                        // Every group member of the right type with room
                                                        // takes the carried value by adding to val directly,
                                                        // without setval, and the carried rod is finished
                                                        // with.
                                                        if (r1.spec.canadd && r1.type == r4.type && r1.val + r4.val < 10 * r1.type)
                                                        {
                                                            r1.val += r4.val;
                                                            r1.manager.finishwith(r4);
                                                        }

                                                    }
                                            }
                                            redisplay(r1.group);
                                        }
                                    }
                                }
                            return;
                        }
                    }
            }


        }

    }
    
    
    

 // mark the rods that the mouse movers would be dropped onto
 public static void markmouseover(runMovers manager)
 {  boolean found=false;
    // Clears selectedfordrop on every rod and marks at most one: the first rod accepting a carried
    // rod under the same rules as a drop in mouseClicked, tested with the carried rod's vertical
    // middle in the 16384 space. paint draws the red-and-white frame for a marked rod that has a
    // group and surround on.
    for (int i=0;i<manager.mtot;i++)
 	   if (manager.m[i] instanceof rod)
 	   {
    	rod r2=(rod)manager.m[i];
    	r2.selectedfordrop=false;   // unmark
 		if (!found)
 	        for (int j=0;j<manager.mousemovertot;j++)
 	        if (manager.mousemovers[j] instanceof rod)
 	        {
 	        	rod r1=(rod)manager.mousemovers[j];
 	        	int r1y=r1.y+r1.h/2;
 	        	if ((r1.type==r2.type)
 	             ||(r1.val==r2.type)
 	             ||(r1.val==r2.type*10&&r2.val<r2.type*10)
 	             )
 	            if (r2.spec.canadd&&r1.x+r1.w>r2.x && r1.x<r2.x+r2.w && r1y>r2.y && r1y<r2.y+r2.h)
 			{r2.selectedfordrop=true;found=true;}
 	        }

 	   }
 }
 
 
 
 
 
  /**
   * Ends a collecting pick-up once no live rod of the given type is left: any rod lying under the
   * carried rods is moved aside, and every mouse mover is dropped with pickupall set again so it
   * can be collected later.
   */
  void testdrop(int type)
 {  
	 for (int i=0;i<manager.mtot;i++)
	 if (manager.m[i] instanceof rod)
	 {
		 rod r2=(rod)manager.m[i];
		 // Any remaining rod of this type that is not killed means collection goes on.
		 if (r2.type==type&&!r2.kill) return;
	 }
 
 for (int i=0;i<manager.mtot;i++)
  if (manager.m[i] instanceof rod)
  {
	  rod r2=(rod)manager.m[i];
	  if (r2.underMouseMover())
	  {   // move off: if at left go right, otherwise go left
	      // max and min are the pixel extents of the carried rods; 8192 is half of the 16384
	      // width, so a rod in the left half moves just right of the carried ones and any other
	      // rod just left of them, converted back to the 16384 space.
	      int max=0, min=manager.screenwidth;
	      for (int j=0;j<manager.mousemovertot;j++)
	      { 	
	    	 max=Math.max(max,((rod)manager.mousemovers[j]).x4); 
	    	
	    	 min=Math.min(min,((rod)manager.mousemovers[j]).x1);
	      }
		  if (r2.x<8192) r2.x=r2.tox=max*16384/manager.screenwidth; else r2.x=r2.tox=min*16384/manager.screenwidth-r2.w;
	  }
  }
 // The loop only ends when manager.drop lowers mousemovertot, since it always takes index 0.
 for (;manager.mousemovertot>0;)
 {  rod r2=(rod)manager.mousemovers[0];
 	r2.collecting=false;
 	r2.pickupall=true;
 	manager.drop(r2);  
 }
 }

   
	/**
	 * True when nothing is carried, every nonzero rod is below ten of its type, and all nonzero
	 * rods share one group array; rods of value 0 are ignored.
	 */
	public static boolean allcombined(runMovers manager)
	{ rod[] gr=null;
	  if (manager.mousemovertot!=0) return false;
		for (int i=0;i<manager.mtot;i++)
	if (manager.m[i] instanceof rod)
			{rod r2=(rod)manager.m[i];
	             if (r2.val>0)
	             {  if (r2.val>=r2.type*10) return false;
	                if (gr!=null&&gr!=r2.group) return false;
	                gr=r2.group;
	             }
			}
		return true;
	}

	/**
	 * True when nothing is carried and no two nonzero rods give the same u.numberlen(type); the
	 * 10-slot array is indexed by that result.
	 */
	public static boolean onlyoneofeach(runMovers manager)
	{ boolean used[]=new boolean[10];
		if (manager.mousemovertot!=0) return false;
	    for (int i=0;i<manager.mtot;i++)
		if (manager.m[i] instanceof rod)
		{rod r2=(rod)manager.m[i];
		     if (r2.val!=0)
		     {  int l=u.numberlen(r2.type);
				if (used[l]) return false;
				else used[l]=true;
		     }
		}
		return true;
	}
	
	// if there is one, return it
	public static rod[] findlinerods(runMovers manager)
	{
		// Returns the group of the first line rod when no target is pending on it; null when that
		// rod has a target, when no line rod exists or while anything is carried.
		if (manager.mousemovertot!=0) return null;
		for (int i=0;i<manager.mtot;i++)
			if (manager.m[i] instanceof rod)
			{rod r2=(rod)manager.m[i];
		         	if (r2.spec.linerods)
		         	{		if (r2.target<0)return r2.group;
		         			else return null;   // can't do ...
		         	}
			}
		return null;
	}
	
	/**
	 * True when nothing is carried and no rod is split or at or above ten of its type.
	 */
	public static boolean normal(runMovers manager)
	{
	  if (manager.mousemovertot!=0) return false;
		for (int i=0;i<manager.mtot;i++)
	if (manager.m[i] instanceof rod)
			{rod r2=(rod)manager.m[i];
	             if (r2.splitup!=null||r2.val>=r2.type*10) return false;
			}
		return true;
	}

    /**
     * Marks every rod for collecting pick-up, but only while nothing is carried.
     */
    public static void pickupall(runMovers m) {
        if (m.mousemovertot != 0)
            return;
        int n;
        for (n = 0; n < m.mtot; n++) {
            if (m.m[n] instanceof rod)
                ((rod) m.m[n]).pickupall = true;
        }
    }

    /**
     * val holds each rod's absolute value, so negative rods add as positive here.
     */
    public static int totval(runMovers m) {
        int total = 0;
        for (int n = 0; n < m.mtot; n++) {
            if (m.m[n] instanceof rod)
                total += ((rod) m.m[n]).val;
        }
        return total;
    }

    /**
     * Shows this rod as the listed signed parts. Parts get a spec copy with no borders and no
     * label and are sized from their own values; this rod's value becomes their signed total, and
     * s2 lists positive labels joined by "+" followed by negative labels. Example [30, -10]: val
     * 20, actual 30, s2 "30-10". The int array parameter n hides the class n here.
     */
    public void splitup(int[] n) {
        int total = 0;
        int n2;
        splitup = new rod[n.length];

        rodspec spec2 = copyspec(spec);
        spec2.surround = false;
        spec2.bborder = 0;
        spec2.tborder = 0;
        spec2.rborder = 0;
        spec2.lborder = 0;
        spec2.numpos = 0;
        spec2.numinside = true;
        // resize runs before the parts are built so their incx, incx2 and incy match the zeroed
        // borders.
        resize(spec2);

        for (int i = 0; i < n.length; i++) {
            if (n[i] == 10 && type == 10) {
                rodspec r = copyspec(spec2);
                r.numpos = 0;
                splitup[i] = new rod(n[i], type, r);
            } else {
                splitup[i] = new rod(n[i], type, spec2);
            }
            // Each part's w and h are set in the 16384 space from its own actual value.
            splitup[i].w = splitup[i].width(splitup[i].actual) * spec.unit * 16384 / manager.screenwidth;
            splitup[i].h = splitup[i].depth(splitup[i].actual) * spec.unit * 16384 / manager.screenheight;
            splitup[i].manager = manager;
            total += n[i];
        }
        // setval comes after splitup is assigned so actual is taken from the parts.
        setval(total);
        s2 = new String();
        for (n2 = 0; n2 < splitup.length; n2++) {
            if (!splitup[n2].neg) {
                if (s2.length() > 0) {
                    s2 += "+" + splitup[n2].s;
                } else {
                    s2 = splitup[n2].s;
                }
            }
        }
        for (n2 = 0; n2 < splitup.length; n2++) {
            if (splitup[n2].neg) {
                s2 += splitup[n2].s;
            }
        }

        // A rod inside a group changes the group's width, so the group is laid out again.
        if (group != null) {
            redisplay(group);
        }
    }

    /**
     * Temporary two-part split used only while painting; paint builds it, draws it and sets
     * splitup back to null. Whole-number rods split as [10*lcm, rest], e.g. 14 with lcm 1 gives
     * [10, 4]; fraction rods split into the whole part over 1 and the remainder over d, e.g. 7/3
     * gives 2/1 and 1/3, and the mark fields go to the second piece.
     */
    void tempsplit() {
        int[] temp = null;
        n[] temp2 = null;
        if (isfraction) {
            temp2 = new n[2];
            temp2[0] = new n(fr.v / fr.d, 1);
            temp2[1] = new n(fr.v % fr.d, fr.d);
        } else {
            temp = new int[2];
            temp[0] = 10 * lcm;
            temp[1] = val - 10 * lcm;
        }

        int total = 0;
        splitup = new rod[2];

        rodspec spec2 = copyspec(spec);
        spec2.surround = false;
        spec2.bborder = 0;
        spec2.tborder = 0;
        spec2.rborder = 0;
        spec2.lborder = 0;
        // Fraction pieces keep numpos so each can show its own label.
        if (!isfraction) {
            spec2.numpos = 0;
        }
        resize(spec2);

        for (int i = 0; i < 2; i++) {
            if (isfraction) {
                splitup[i] = new rod(temp2[i], spec2);
                if (i == 1) {
                    splitup[1].markfr = markfr;
                    splitup[1].markpos = markpos;
                }
            } else {
                splitup[i] = new rod(temp[i], type, spec2);
            }
            // Pieces inherit sign and manager; width() and depth() read manager for the screen
            // scale.
            splitup[i].neg = neg;
            splitup[i].manager = manager;
            splitup[i].w = splitup[i].width();
            splitup[i].h = splitup[i].depth();
        }
    }

    /**
     * Splits an invisible decimal slot into the parts listed by the need flags set in changeImage,
     * so at least one flag must be set. Every part is a type 1 rod with a centered label. Example:
     * lcm 100 and val 123 give [100, 20, 3].
     */
    void tempsplitdecimal() {
        int[] temp = null;

        if (needunit) {
            temp = u.addint(temp, val / lcm * lcm);
        }
        if (need10) {
            temp = u.addint(temp, lcm == 10 ? val % 10 : (val / 10) % 10 * 10);
        }
        if (need100) {
            temp = u.addint(temp, val % 10);
        }

        splitup = new rod[temp.length];

        rodspec spec2 = copyspec(spec);
        spec2.surround = false;
        spec2.bborder = 0;
        spec2.tborder = 0;
        spec2.rborder = 0;
        spec2.lborder = 0;
        spec2.numpos = 1;
        resize(spec2);

        for (int i = 0; i < temp.length; i++) {
            splitup[i] = new rod(temp[i], 1, spec2);
            splitup[i].neg = neg;
            splitup[i].manager = manager;
            splitup[i].w = splitup[i].width();
            splitup[i].h = splitup[i].depth();
        }
    }

    /**
     * Returns the group of the first rod with a target (>= 0) that its value has not reached, or
     * null; that group is itself null for a rod outside any group.
     */
    rod[] findtarget() {
        int i;
        rod next;
        for (i = 0; i < manager.mtot; i++) {
            if (manager.m[i] instanceof rod && ((next = (rod) manager.m[i]).target) >= 0 && next.target != next.val) {
                return next.group;
            }
        }
        return null;
    }

    /**
     * Copies the layout and font fields; selectgroup, selectpart, mousecontrol, canadd, linerods
     * and invisiblecolor are not copied and start as false or null, so callers needing them set
     * them again, as paint does for invisiblecolor and linerods does for linerods. Font, metrics
     * and nspec objects are shared, not duplicated.
     */
    public static rodspec copyspec(rodspec r) {
        rodspec r2 = new rodspec();
        r2.dim = r.dim;
        r2.font = r.font;
        r2.nspec = r.nspec;
        r2.bignspec = r.bignspec;
        r2.bigfont = r.bigfont;
        r2.inc3d = r.inc3d;
        r2.incx = r.incx;
        r2.incx2 = r.incx2;
        r2.incy = r.incy;
        r2.lborder = r.lborder;
        r2.rborder = r.rborder;
        r2.tborder = r.tborder;
        r2.bborder = r.bborder;
        r2.m = r.m;
        r2.mb = r.mb;
        r2.numberh = r.numberh;
        r2.numberw = r.numberw;
        r2.numinside = r.numinside;
        r2.numpos = r.numpos;
        r2.show3d = r.show3d;
        r2.showindividual = r.showindividual;
        r2.surround = r.surround;
        r2.unit = r.unit;
        r2.allow = r.allow;
        r2.maxht = r.maxht;
        r2.vert = r.vert;
        r2.blockwhere = r.blockwhere;
        return (r2);
    }

    // copy just the parameters that would affect the size of a rod
    public static void copyspecsize(rodspec r, rodspec r2) {
        // Brings a piece's spec up to the parent's size (unit, dim, fonts) while keeping the
        // piece's own borders and label position, then recomputes its offsets; paint calls it when
        // a piece's font differs from its parent's.
        r2.dim = r.dim;
        r2.font = r.font;
        r2.nspec = r.nspec;
        r2.inc3d = r.inc3d;
        r2.m = r.m;
        r2.numberh = r.numberh;
        r2.numberw = r.numberw;
        r2.unit = r.unit;
        r2.allow = r.allow;
        r2.maxht = r.maxht;

        r2.incx = r2.lborder + (r2.numinside || r2.numpos != 2 ? 0 : 4) * r2.dim / 3;
        r2.incx2 = r2.rborder + (r2.numinside || r2.numpos != 3 ? 0 : 4) * r2.dim / 3;
        r2.incy = r2.bborder + (r2.numinside || r2.numpos != 5 ? 0 : 4) * r2.dim / 3;
    }

    /**
     * x and y are compared with this.x and this.w, so they are in the 16384 space, while mousex
     * and mousey are compared with the pixel corners. The amount depends on where the pointer lies
     * along the rod; the result tells changeImage whether it changed and a repaint is needed.
     */
    public boolean newsplitoff(int x, int y, int mousex, int mousey) {
        int splitoff = this.splitoff;

        // A rod of value 0 offers nothing to split off.
        if (val == 0) {
            this.splitoff = 0;
            return (this.splitoff != splitoff);
        }

        if (x <= this.x || x >= this.x + this.w || y <= this.y || y >= this.y + this.h) {
            this.splitoff = 0;
        } else {
            // Pixel offsets from x1 and y2, clamped at 0.
            x = Math.max(0, mousex - this.x1);
            y = Math.max(0, mousey - this.y2);
            // Unit rods count whole dims from the start edge, between 1 and min(10, val). Example:
            // dim 9, vertical rod, pointer 20 pixels below y2 and val 7 give 20/9+1 = 3.
            if (type == 1) {
                if (spec.vert) {
                    this.splitoff = Math.max(1, Math.min(Math.min(10, val), y / spec.dim + 1));
                } else {
                    this.splitoff = Math.max(1, Math.min(Math.min(10, val), x / spec.dim + 1));
                }
            } else if (type == 10) {
                // Tens count in tens and never below 10: horizontal tens use rows of depth,
                // vertical tens count columns back from the right edge x3.
                if (!spec.vert) {
                    this.splitoff = Math.max(10, Math.min(Math.min(100, val), (y / spec.dim) * 10));
                } else {
                    this.splitoff = Math.max(10, Math.min(Math.min(100, val), (Math.max(0, x3 - mousex) / spec.dim + 1) * 10));
                }
            } else if (type == 100) {
                // Hundreds: above the front face or right of it, each inc3d step takes 100; on the
                // face itself one hundred, or the whole value if smaller.
                if (mousey < y2) {
                    this.splitoff = Math.max(0, Math.min(Math.min(1000, val), (y2 - mousey) / spec.inc3d * 100));
                } else if (mousex > x3) {
                    this.splitoff = Math.max(0, Math.min(Math.min(1000, val), (mousex - x3) / (spec.inc3d) * 100));
                } else {
                    this.splitoff = Math.min(100, val);
                }
            } else {
                // Thousands: each 10*dim pixels along the rod takes 1000.
                if (spec.vert) {
                    this.splitoff = Math.max(0, Math.min(Math.min(10000, val), (mousey - y2) / (spec.dim * 10) * 1000));
                } else {
                    this.splitoff = Math.max(0, Math.min(Math.min(10000, val), (mousex - x1) / (spec.dim * 10) * 1000));
                }
            }
        }

        // Hovering where nothing would be split still offers the whole rod, provided it holds at
        // most ten of its type.
        if (mouseOver && this.splitoff == 0 && val <= type*10) {
            this.splitoff = val;
        }
        return (this.splitoff != splitoff);
    }

    /**
     * Width in units of spec.unit: unit rods 3 per unit when horizontal, tens 3 per ten when
     * vertical else 30, hundreds 30 plus one per hundred of depth, thousands 3 per hundred when
     * horizontal else 30. 3D adds 1 unit, or 10 for thousands. Example: a vertical tens rod of 30
     * with 3D is 3*3+1 = 10.
     */
    public int width(int n) {
        if (type == 1) {
            if (scattered) {
                return (3 * 5 + (spec.show3d ? 1 : 0));
            }
            return (3 * (spec.vert ? 1 : n) + (spec.show3d ? 1 : 0));
        } else if (type == 10) {
            return (3 * (spec.vert ? n / 10 : 10) + (spec.show3d ? 1 : 0));
        } else if (type == 100) {
            return (30 + n / 100);
        }
        return (3 * (spec.vert ? 10 : n / 100) + (spec.show3d ? 10 : 0));
    }

    /**
     * Returns the width in the 16384 space directly, unlike width(int); the horizontal length is
     * 3*v*fractionboost/d units. Example: unit 2, value 1/4, boost 16, no 3D, screenwidth 800:
     * 2*16384*48/4/800 = 491.
     */
    public int width(n fr) {
        if (scattered) {
            return ((3 * 5 + (spec.show3d ? 1 : 0)) * spec.unit * 16384 / manager.screenwidth);
        }
        if (spec.vert) {
            return ((3 + (spec.show3d ? 1 : 0)) * spec.unit * 16384 / manager.screenwidth);
        }
        return (spec.unit * 16384 * (3 * fr.v*fractionboost + (spec.show3d ? fr.d : 0)) / fr.d / manager.screenwidth);
    }

    /**
     * Same length in whole units, rounded up by adding d-1 before dividing. Example: 1/3 with
     * boost 16 gives (48+2)/3 = 16.
     */
    public int widthu(n fr) {
        if (scattered) {
            return (3 * 5 + (spec.show3d ? 1 : 0));
        }
        if (spec.vert) {
            return (3 + (spec.show3d ? 1 : 0));
        }
        return (3 * fr.v*fractionboost + (spec.show3d ? fr.d : 0) + fr.d - 1) / fr.d;

    }

    /**
     * Width in the 16384 space for the current val or fr; it reads manager.screenwidth, so manager
     * must be set.
     */
    public int width() {
        if (isfraction) {
            return width(fr);
        }
        return (width(val) * spec.unit * 16384 / manager.screenwidth);
    }

    public int depth() {
        if (isfraction) {
            return (depth(fr));
        }
        return (depth(val) * spec.unit * 16384 / manager.screenheight);
    }


    /**
     * Depth in units, mirroring width(int); only unit rods are multiplied by depthboost. Example:
     * a horizontal unit rod without 3D is 3*depthboost.
     */
    public int depth(int n) {
        if (type == 1) {
            return ((3 * (spec.vert ? n : 1) + (spec.show3d ? 1 : 0)) *depthboost);
        } else if (type == 10) {
            return (3 * (spec.vert ? 10 : n / 10) + (spec.show3d ? 1 : 0));
        } else if (type == 100) {
            return (30 + n / 100);
        }
        return (3 * (spec.vert ? n / 100 : 10) + (spec.show3d ? 10 : 0));
    }

    /**
     * Vertical fraction pieces run their scaled length downward; horizontal ones are one unit
     * deep, times depthboost.
     */
    public int depth(n fr) {
        if (spec.vert) {
            return (spec.unit * 16384 * (3*fr.v*fractionboost + (spec.show3d ? fr.d : 0)) / fr.d / manager.screenheight);
        }
        return ((3 + (spec.show3d ? 1 : 0)) * spec.unit *depthboost * 16384 / manager.screenheight);
    }

    public int depthu(n fr) {
        if (spec.vert) {
            return ((3*fr.v*fractionboost + (spec.show3d ? fr.d : 0) + fr.d - 1) / fr.d);
        }
        return ((3 + (spec.show3d ? 1 : 0))*depthboost);
    }

    /**
     * Three drawing modes: specialneg draws a boxed label whose bottom edge is at y, isarrow draws
     * the label with a double-headed arrow across the box, and everything else goes to the
     * seven-argument paint with no negative overlay.
     */
    @Override
    public void paint(Graphics g, int x, int y, int w, int h) {
        if(specialneg){
            if(s.length() == 0){
                return;
            }
            // The local x2 and y2 hide the corner fields, so this mode leaves the stored corners
            // unchanged.
            int x2 = x + w / 2;
            int y2 = y + h/ 2;
            g.setColor(color1);
            g.fillRect(x, y - h, w, h);
            g.setColor(color2);
            g.setFont(spec.font);
            g.drawRect(x, y - h, w, h);
            g.drawRect(x + 1, y - h + 1, w - 2, h - 2);
            g.setColor(color3);
            x2 -= spec.m.stringWidth(s) / 2;
            y2 += spec.m.getAscent() /2 - h;
            if(spec.numpos != 0){
                if (isfraction) {
                    n.paint(g, spec.nspec, s, x, y, w, h);
                } else {
                    g.drawString(s, x2, y2);
                }
            }
        }
        else if (isarrow) {
            // Horizontal example: the label is centered at x2, shafts run from each box edge to
            // the label's edges (the right one ends at 2*x2-tx, mirroring tx), and heads are d2 =
            // dim/4 across. A rod of value 1 gets no arrow.
            int x2 = x + w / 2;
            int y2 = y + h/ 2;
            g.setColor(color3);
            g.setFont(spec.font);
            // text position, centred on (x2, y2)
            int tx = x2 - spec.m.stringWidth(s) / 2;
            int ty = y2 + spec.m.getAscent() /2;
            if(spec.numpos != 0){
                if (isfraction) {
                    n.paint(g, spec.nspec, s, x, y, w, h);
                } else {
                    g.drawString(s, tx, ty);
                }
            }
            int d2 = spec.dim / 4;
            if(val > 1){
                if(spec.vert){
                    g.drawLine(x2, ty - spec.m.getAscent() - 2, x2, y);
                    g.drawLine(x2, ty + 2, x2, y + h);
                    g.drawLine(x2, y, x2 - d2,  y + d2*2);
                    g.drawLine(x2, y, x2 + d2, y + d2*2);
                    g.drawLine(x2, y + h, x2 - d2, y + h - d2*2);
                    g.drawLine(x2, y + h, x2 + d2, y + h - d2*2);
                }
                else {
                    g.drawLine(x, y2, tx, y2);
                    g.drawLine(x + w, y2, x2 * 2 - tx, y2);
                    g.drawLine(x, y2, x + d2 * 2, y2 - d2);
                    g.drawLine(x, y2, x + d2 * 2, y2 + d2);
                    g.drawLine(x + w, y2, x + w - d2 * 2, y2 - d2);
                    g.drawLine(x + w, y2, x + w - d2 * 2, y2 + d2);
                }
            }
        } else {
            paint(g, x, y, w, h, 0, 0);
        }
    }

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
        // Values above 10000 draw nothing and leave the corners as they were.
        if (val > 10000) return;
        vert = spec.vert;            //short name for repeated test
        dim = spec.dim;                //dimension
        inc3d = spec.inc3d;            //3d increment
        xadd3d = 0;
        if (spec.numpos != 0) {
            if (spec.numpos == 4 && !spec.numinside) y1 += spec.m.getAscent() + 1;
            else if (spec.numpos == 2 && !spec.numinside) x1 += spec.numberw * numlen;
        }

        // cw and depth are the front-face size in pixels and xadd3d the 3D offset. Example:
        // fraction 3/4, horizontal, dim 6, boost 16: cw = 6*16*3/4 = 72, depth 6.
        if (isfraction) {
            if (vert) {
                cw = dim;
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
                depth = dim * depthboost;
            }
            if (spec.show3d) xadd3d = inc3d;
        }
        else if (type == 10) {
            if (vert) {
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
            // Hundreds have a square face ten dims on each side and grow inc3d deep per hundred;
            // e.g. actual 300 with inc3d 2 gives xadd3d 6.
            xadd3d = inc3d * (actual / 100);
        }
        else {
            // Thousands grow ten dims per thousand along the rod, with a fixed 3D offset of ten
            // inc3d.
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
        // Bottom-aligned in the box and centered between the side offsets. Example: xp 100, w 200,
        // cw 60, no 3D, incx and incx2 4: x1 = 104 + (200-60-8)/2 = 170.
        y1 = yp + h - depth - xadd3d - spec.incy;
        x1 = xp + spec.incx + (w - cw - xadd3d - spec.incx - spec.incx2) / 2;

        // With 3D off, units and tens get no offset; hundreds and thousands keep it regardless.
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

        // From here a Graphics is present and dontdraw is off; actionrods calls paint(null, ...)
        // only to fill in corners. An invisible slot with some parts arrived is drawn as a
        // temporary split.
        if (invisible && (gotunit || gotfr || got10 || got100)) {
            //temporarily split, turning on visibility if offered and turning invisible piece
            // and draw
            if (lcm > 1) {
                // Decimal slot: parts needed but not yet arrived are drawn invisible in the slot's
                // color; p follows the order in which tempsplitdecimal added them.
                tempsplitdecimal();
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
                // Fraction or whole slot: with gotunit the remainder piece stays invisible,
                // otherwise the whole piece.
                splitup[gotunit ? 1 : 0].invisible = true;
                splitup[gotunit ? 1 : 0].spec.invisiblecolor = spec.invisiblecolor;
            }
            xl = x1;
            yl = y1;
            // Pieces are drawn left to right from x1, each in a box of its own size, and splitup
            // is dropped again so the temporary split never outlives this paint.
            for (int p = 0; p < splitup.length; p++) {
                splitup[p].paint(g, xl, yl, splitup[p].w * manager.screenwidth / 16384, splitup[p].h * manager.screenheight / 16384);
                xl += splitup[p].w * manager.screenwidth / 16384;
            }
            splitup = null;
        }
        else if (val > 0 && !invisible) {
            // Negative rods fill with the background color, so mainly their outline shows.
            if (!neg) g.setColor(color1);
            else g.setColor(manager.getBackground());

            // Unit rods above 10*lcm and mixed fractions are shown split for this paint only;
            // didsplit makes sure the split is removed afterwards and changes how the label is
            // placed.
            if (splitup == null && (!isfraction && type == 1 && val > 10 * lcm ||
                    isfraction && fr.v > fr.d && fr.v % fr.d != 0)) {
                tempsplit();
                didsplit = true;
            }
            if (splitup != null) {
                int afterneg, before, p, x, y;
                afterneg = 0;
                before = 0;
                // After size() has changed the parent's spec, the pieces' specs are brought to the
                // same size.
                for (p = 0; p < splitup.length; p++) if (splitup[p].spec.font != spec.font)
                    copyspecsize(spec, splitup[p].spec);
                // Pieces laid along the rod's length. Negative pieces are painted first from x1
                // and afterneg totals them; positive pieces are then painted with limit afterneg
                // and filled before, so the part of them covered by negatives is drawn in the
                // background color. A line marks each join after the first, except for temporary
                // splits.
                if ((type == 1 || isfraction) && !vert && type != 10 || type == 10 && vert && !isfraction) {
                    x = x1;
                    y = y1;
                    for (p = 0; p < splitup.length; p++) {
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
                    // Vertical stacking works the same way but builds upward from the bottom edge
                    // y3.
                    x = x1;
                    y = y3;
                    for (p = 0; p < splitup.length; p++) {
                        if (splitup[p].neg) {
                            y -= dim * (splitup[p].val / splitup[p].type);
                            splitup[p].paint(g, x, y, splitup[p].w * manager.screenwidth / 16384, splitup[p].h * manager.screenheight / 16384);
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
                    // Hundreds stack in depth from the back: the loop runs from the last piece,
                    // stepping inc3d left and down per hundred, and notbg keeps each piece from
                    // filling over the one behind it. Negative pieces follow from a start shifted
                    // by their total.
                    int xp2, yp2;
                    xp2 = x2;
                    yp2 = y1;
                    for (p = splitup.length - 1; p >= 0; p--) {
                        if (!splitup[p].neg) {
                            xp2 = xp2 - spec.inc3d * (splitup[p].val / splitup[p].type);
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
                if (type == 1 && scattered && val < 10 && val > 1) {
                    // Offsets and a unit rod with its own spec are made once and kept: each offset
                    // is drawn again until it differs from the previous one by at least 4, and
                    // squares stack upward from y4 one dim each.
                    if (scatterx == null) {
                        scatterx = new int[10];
                        for (int i = 0; i < 10; i++) {
                            do {
                                scatterx[i] = 3 + u.rand(9);
                            }
                            while (i > 0 && Math.abs(scatterx[i - 1] - scatterx[i]) < 4);
                        }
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
                    // The angle goes from 0 to -pi/2 over timerotate after startrotate and then
                    // stays; both outline polygons rotate about (x1,y1). The early return skips
                    // the label, overlays and the deferred click for the whole rotation.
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
                    return;
                }
                //1d view
                else if (!spec.show3d && type <= 10) {
                    // Flat drawing for units and tens without 3D; the fill and mark label are
                    // skipped when notbg is set.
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
                                    // The second number is built from fr.v*markfr.d/fr.d over
                                    // markfr.d; e.g. fr 1/2 with markfr.d 4 gives 2 over 4.
                                    if (markfr.d != fr.d) s = fr.toString() + " = " + new n(fr.v * markfr.d / fr.d, markfr.d, (byte) 2);
                                    else s = fr.toString();
                                    // nw is half the width of the label plus a trailing space.
                                    nw = n.width(spec.nspec, s + " ") / 2;
                                    ny = (markpos == 4) ? y1 - depth : (markpos == 5) ? y4 : y1;
                                    nx = x1 + cw / 2 - nw;
                                    // A centered label too wide for the piece moves right of x4 in
                                    // white, or, with rightnotfree, nx is set to -1 so it is
                                    // skipped.
                                    if (markpos == 1) {
                                        if (nw > cw / 2) {
                                            if (rightnotfree) nx = -1;
                                            else {
                                                nx = x4 + 2;
                                                g.setColor(Color.white);
                                            }
                                        }
                                    }
                                    else {
                                        // Other placements record markfrrect and shift away from
                                        // any other rod's recorded label rectangle that overlaps
                                        // it: to its right if it lies left of this label,
                                        // otherwise to its left.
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
                                // k parts; lines are drawn only when each part is over 4 pixels
                                // wide. Example: fr 1/2 with markfr.d 6 gives k = 3 and lines at
                                // one and two thirds of the width.
                                int k = fr.v * markfr.d / fr.d;
                                g.setColor(color2);
                                if ((x3 - x1) / k > 4)
                                    for (int p = 1; p < k; p++) {
                                        g.drawLine(x1 + (x3 - x1) * p / k, y2, x1 + (x3 - x1) * p / k, y4);
                                    }
                            }
                        }
                    }
                    g.setColor((flashing && u.rand(2) == 0) ? Color.white : color2);
                    g.drawRect(x1, y1, cw, depth);

                    // Grid lines one dim apart: vertical lines for showindividual or vertical
                    // tens, horizontal lines for showindividual or horizontal tens.
                    if (spec.showindividual || vert && type == 10) {
                        int x;
                        for (x = x1 + dim; x < x4; x = x + dim) g.drawLine(x, y1, x, y4);
                    }
                    if (spec.showindividual || !vert && type == 10) {
                        int y;
                        for (y = y1 + dim; y < y4; y = y + dim) g.drawLine(x1, y, x4, y);
                    }
                    // Over-full tens or hundreds get a white divider after the first ten of their
                    // type.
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
                    // A piece partly cancelled by negative pieces: the whole shape is filled with
                    // background first, and colored only beyond the cancelled length.
                    if (limit > 0 && filled < limit) {
                        g.setColor(manager.getBackground());
                        g.fillPolygon(new int[]{x1, x2, x4, x4, x3, x1}, new int[]{y2, y1, y1, y3, y4, y4}, 6);        //whole 3d top
                        g.setColor(color1);
                        if (filled + val > limit) {
                            int overlap;
                            if (vert && type == 1 || !vert && type == 10) {
                                // overlap is the overlaid length in pixels. For example, limit=5,
                                // filled=2, type=1 and dim=4 give overlap=12. If filled+val is at most
                                // limit, the whole piece stays background.
                                overlap = (limit - filled) / type * dim;
                                g.fillPolygon(new int[]{x1, x2, x4, x4, x3, x1}, new int[]{y2, y1, y1, y3 - overlap, y4 - overlap, y4 - overlap}, 6);        //whole 3d top
                            }
                            else if (!vert && type == 1 || vert && type == 10) {
                                // For pieces that grow to the right, the colored part starts
                                // overlap pixels in from the left edge.
                                overlap = (limit - filled) / type * dim;
                                g.fillPolygon(new int[]{x1 + overlap, x2 + overlap, x4, x4, x3, x1 + overlap}, new int[]{y2, y1, y1, y3, y4, y4}, 6);        //whole 3d top
                            }
                        }
                    }
                    else if (!notbg)
                        g.fillPolygon(new int[]{x1, x2, x4, x4, x3, x1}, new int[]{y2, y1, y1, y3, y4, y4}, 6);
                    // Negative rods always get a gray outline; flashing only affects positive
                    // rods.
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
                            // Every fifth line of a vertical tens rod is doubled to mark the half;
                            // hundreds do the same with their depth lines below.
                            if (count == 5 && type == 10 && spec.vert && !notbg) g.drawLine(x + 1, y2, x + 1, y4);
                            count++;
                        }
                    }
                    if (spec.showindividual || type == 100) {
                        int count = 1;
                        for (int x = x3 + inc3d, d = inc3d; x < x4; x = x + inc3d, d = d + inc3d) {
                            g.drawLine(x, y2 - d, x, y4 - d);        //lines left-right
                            if (count == 5 && type == 100 && !notbg) g.drawLine(x + 1, y2 - d, x + 1, y4 - d);
                            count++;
                        }
                    }
                    // Vertical thousands get a divider with its 3D edge every ten dims.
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

                    // Depth lines across the top and right faces for showindividual or hundreds;
                    // back and vup walk diagonally back one inc3d per step.
                    if (spec.showindividual || type == 100) {
                        //lines front-back
                        int back = x1 + inc3d;
                        int vup = y2 - inc3d;
                        int count = 1;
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
                // Line rods get white top and left edges so adjoining rods in a row stay
                // distinguishable.
                if (spec.linerods) {
                    g.setColor(Color.white);
                    g.drawLine(x2, y1, x1, y2);
                    g.drawLine(x1, y2, x1, y4);
                }
            }
            if (didsplit) splitup = null;

            // number label
            if (spec.numpos != 0 && !nonum && markfr == null) {
                // The label is drawn only when numbered, not suppressed by nonum, and no mark
                // label was drawn (markfr null); inside labels use color3, outside labels black.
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
                // Unsplit rods show s; split rods show s2 (fractions only when the split is
                // permanent).
                if (splitup == null) {
                    if (isfraction) {
                        if (!didsplit) n.paint(g, spec.nspec, s, x1, y2 - 2, x3 - x1, y4 - y2);
                        else {
                            int tw = n.width(spec.nspec, s);
                            int th = n.height(spec.nspec, s);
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
                        // A whole-number label is centered when it fits in cw, unless lcm is 100
                        // and val is under 10; otherwise it goes right of the rod in white if the
                        // right is free, or left of it in white with leftisfree, or is not drawn.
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
                // Temporary horizontal split: a line runs at mid-height on each side of the label.
                if (didsplit && !spec.vert && !isfraction) {
                    g.drawLine(x1 + 1, (y1 + y3) / 2, xx - spec.m.stringWidth(s) / 2, (y1 + y3) / 2);
                    g.drawLine(xx + spec.m.stringWidth(s) / 2, (y1 + y3) / 2, x3 - 2, (y1 + y3) / 2);
                }
            }
        }

        // outline selected splitoff square in panels
        if (splitoff != 0 && manager.mousemovertot == 0) {
            // Split-off preview, drawn only while nothing is carried; it also sets splitx and
            // splity for mouseClicked and places the count label. Example: a horizontal unit rod
            // with splitoff 3 gets splitx = x3 - 3*dim, so its last three units are crosshatched.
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
                // Hundreds: j is inc3d per hundred split off, and a white outline is drawn j
                // pixels deep.
                int j;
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
            // The count sits on a box in the fill color, or black when the rod is split.
            g.fillRect(xx - (spec.m.stringWidth(s) + 3) / 2, yy - spec.numberh / 2, spec.m.stringWidth(s) + 3, spec.numberh);
            g.setColor(color3);
            if (isfraction) n.paint(g, spec.nspec, s, xx, yy, spec.m.stringWidth(s) + 3, spec.nspec.m.getAscent());
            else g.drawString(s, xx - spec.m.stringWidth(s) / 2, yy + spec.numberh / 2);
        }
        else if (val > 0 && invisible && spec.invisiblecolor != null && !gotunit && !gotfr && !got10 && !got100) {
            // An empty slot with no parts arrived is filled with spec.invisiblecolor.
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

        // Hovering over a selectgroup rod with nothing carried crosshatches this rod, or every
        // member of its group in each member's outline color.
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
        // Cyan frame when surround is on and no target is pending (or parts are selectable). For a
        // group its height is maxht2(group)*unit pixels, bottom-aligned in the box.
        if (spec.surround && (target < 0 || spec.selectpart)) {
            g.setColor(Color.cyan);
            int yyy;
            if (group != null) {
                int maxht = maxht2(group) * spec.unit;
                yyy = yp + h - maxht;
                g.drawRect(xp, yyy, w, maxht);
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
                // The "?" baseline never rises above twice numberh below the box top.
                g.drawString("?", xp + w / 2 - spec.numberw, Math.max(yyy - 2, yp + spec.numberh * 2));
            }
        }

        // Replays the click stored by the first mouseClicked call, now that the corners are
        // current.
        if (lastSelectedPointRod != null) mouseClicked(lastSelectedPointRod.x, lastSelectedPointRod.y);
    }
 
  /**
   * Attaches a new border-less rod for val to the mouse. Its type is u.tenpower at index
   * u.numberlen(val)-1, and w and h include one extra pixel; resize runs on the copied spec so
   * offsets match the zeroed borders.
   */
  public static void attachrod(runMovers movers, rodspec spec, int val) {
  	spec = copyspec(spec);
  	spec.surround = false;
  	spec.bborder = spec.lborder = spec.tborder = spec.rborder = 0;
  	resize(spec);
    rod R = new rod(val, u.tenpower[u.numberlen(val)-1], spec);
	    R.w = ((R.unitw) * spec.unit + 1)
	        * 16384 / movers.screenwidth;
	    R.h = ((R.unith) * spec.unit + 1)
	        * 16384 / movers.screenheight;
    movers.moveWithMouse(R);
  }
  
  /**
   * One rod per place: j starts at u.tenpower[l-1] and is divided by 10 each step, and element i
   * gets val/j%10*j with type j. If j starts at 100, val 345 gives 300, 40 and 5. Every element
   * has the array as its group.
   */
  public static rod[] setuprods(rodspec spec, int val) {
    int l = u.numberlen(val);
    int j = u.tenpower[l-1];
    rod r[] = new rod[l];
    for (int i = 0; i < l; i++) {
      r[i] = new rod(val / j % 10 * j, j, spec);
      r[i].group = r;
      j /= 10;
    }
    return r;
  }

  /**
   * The length comes from endval and the values from val, so a val with fewer places than endval
   * gives leading rods of 0.
   */
  public static rod[] setuprods(rodspec spec, int val, int endval) {
    int l = u.numberlen(endval);
    int j = u.tenpower[l-1];
    rod r[] = new rod[l];
    for (int i = 0; i < l; i++) {
      r[i] = new rod(val / j % 10 * j, j, spec);
      r[i].group = r;
      j /= 10;
    }
    return r;
  }

  /**
   * Builds a row of line rods: chunks of 10 typed 10 while more than 10 remain, then the rest
   * typed 1; 23 gives 10, 10, 3, and a final exact 10 becomes a unit rod of 10. They are sized to
   * the box in pixels and displayed, after which show3d is set on their shared spec copy, which
   * affects their later paints.
   */
  public static rod[] linerods(runMovers movers, rodspec spec, int val, int x, int y,
  	int w, int h) {
  	spec = copyspec(spec);
  	spec.linerods = true;
  	spec.vert = false;
  	spec.surround = false;
  	spec.show3d = false;
  	spec.bborder = spec.lborder = spec.tborder = spec.rborder = 0;
    // Number of rods, rounding up for a remainder.
    int l = val/10;
    if (val%10!=0) l++;
    rod r[] = new rod[l];
    int i=0;
    while(val>0) {
    	if (val>10) r[i]=new rod(10,10,spec);
    	else r[i]=new rod(val,1,spec);
    	r[i].group = r;
    	val-=10; i++;
    }
	size(r,w*movers.screenwidth/16384,h*movers.screenheight/16384);
	display(movers,r,x,y,w,h);
	spec.show3d = true;
    return r;
  }
    
  /**
   * Like setuprods but skips places holding 0 and trims the array to the used length; with j
   * starting at 100, val 305 gives 300 and 5.
   */
  public static rod[] setuprods2(rodspec spec, int val) {
    int used = 0;
    int l = u.numberlen(val);
    int j = u.tenpower[l-1];
    rod r[] = new rod[l];
    for (int i = 0; i < l; i++) {
    	if((val / j % 10 * j)!=0) {
    		r[used] = new rod(val / j % 10 * j, j, spec);
	      r[used].group = r;
    	  used++;
    	}
      j /= 10;
    }
    if (used < l) {
    	rod a[] = new rod[used];
    	System.arraycopy(r,0,a,0,used);
    	r=a;
    }
    return r;
  }
    
  /**
   * Adds a signed value into a group place by place, growing the array at the front when val has
   * more places and keeping the old rods aligned at the end. Per place: a new rod when empty,
   * cleared when the sum is 0, merged when either side is 0, otherwise shown as parts. Example:
   * tens 40 plus 27 gives parts [40, 20] for 60, and 7 goes to units.
   */
  public static rod[] addrods(rod r[], int val) {
    int posval = Math.abs(val);
    int l = u.numberlen(posval);
    rodspec spec= r[0].spec; 
    rod r2[] = r;
    if (l > r.length) {
    	r = new rod[l];
    	System.arraycopy(r2, 0, r, l - r2.length, r2.length);
    }
    int j = u.tenpower[r.length-1];
    for (int i = 0; i < r.length; i++) {
      int i2 = posval / j % 10 * j;
      // The sign of val is reapplied to each place's amount.
      if (val < 0) i2 = -i2;  
      if (r[i]==null) r[i] = new rod(i2,j,spec);
      else if (r[i].val+i2==0) {
      	r[i].splitup = null;
      	r[i].setval(0);
      }
      else if (r[i].splitup==null || i2==0) {
      	// Rebuilds the old signed value so negative rods combine correctly.
      	int oldval = r[i].val;
      	if (r[i].neg) oldval = -oldval;
      	if ( i2==0 || r[i].val==0) r[i].setval(oldval + i2);
      	else r[i].splitup(new int[] {oldval,i2});
      }
      else r[i].splitup(u.addint(r[i].getsplits(),i2));
      r[i].group = r;
      j /= 10;
    }
    // The whole group is laid out again after every change.
    redisplay(r);
    return r;
  }
    
  /**
   * Lines the rods of r1 up inside r2 from the right and returns rods for what is left over. Both
   * arrays are walked from the last element; r1[i2] moves so its right edge meets mypointer and
   * its bottom (y3) meets r2[j].y3, and ival counts what r2[j] already holds. When r2[j] cannot
   * hold the next r1 rod, or r1 is used up, r2[j].val-ival becomes new rods at r2[j]'s edge,
   * appended to newrods.
   */
  static rod[] fitinside(rod r1[], rod r2[], int movertick) {
    // mypointer is a pixel x, starting at the right edge of the last r2 rod's front face.
    int mypointer = r2[r2.length-1].x3;
    int ival=0, i2=r1.length-1;
    int j=r2.length-1;
    rod newrods[] = null;
    while(i2>=-1) {
      while((i2<0 && j>=0 ) || (i2>=0 && r2[j].val-ival<r1[i2].val)) {
        rod r[] = setuprods(r2[j].spec, r2[j].val-ival);
        int x = r2[j].x;
        int y = r2[j].y;          
        runMovers m = r2[j].manager;
        for (int i = 0; i < r.length; i++) {
        	r[i].manager = r1[0].manager;
          r[i].nonum = true;
          r[i].w = r[i].width();
          r[i].h = r[i].depth();
          if (r[i].type==10) {
            // Leftover tens are right-aligned at x2 plus three units per ten and bottom-aligned to
            // y4; other leftovers are right-aligned at x4 with their bottom at y2 plus three units
            // per unit of value.
            r[i].x = (r2[j].x2+ r[i].val/r[i].type*3*r[i].spec.unit) * 16384 / m.screenwidth - r[i].w;
            r[i].y = (r2[j].y4) * 16384 / m.screenheight - r[i].h;
          } else {
            r[i].x = (r2[j].x4) * 16384 / m.screenwidth - r[i].w;
            r[i].y = (r2[j].y2+ r[i].val/r[i].type*3*r[i].spec.unit) * 16384 / m.screenheight - r[i].h;
          }
          x += r[i].w;
          y += r[i].h;
        }
        if (newrods==null) newrods = r;
        else {
          rod r3[] = new rod[newrods.length + r.length];
          System.arraycopy(newrods, 0, r3, 0, newrods.length);
          System.arraycopy(r, 0, r3, newrods.length, r.length);          
          newrods = r3;
        }          
        j--;
        ival=0;
        if (j>=0) mypointer = r2[j].x3;
      }
      // Once r1 is used up, the inner loop has drained the rest of r2 and the walk stops.
      if(i2<0) break;
      // The pixel difference is converted to the 16384 space and animated over movertick.
      r1[i2].moveto(r1[i2].x+ (mypointer - r1[i2].x3) * 16384 / r1[i2].manager.screenwidth,
                   r1[i2].y+ (r2[j].y3 - r1[i2].y3) * 16384 / r1[i2].manager.screenheight, movertick);
      mypointer -= r1[i2].x3-r1[i2].x1;
      ival += r1[i2].val;
      i2--;
    }
    return newrods;
  }
  
  /**
   * Pads the group with empty rods up to val's places, arms every rod of the given type with
   * fitadd = val for changeImage, and lays the group out again.
   */
  public static rod[] fitadd(rod r[], int type, int val) {
    int l = u.numberlen(val);
    rodspec spec= r[0].spec; 
    rod r2[] = r;
    if (l > r.length) {
    	r = new rod[l];
    	System.arraycopy(r2, 0, r, l - r2.length, r2.length);
    }
    int j = u.tenpower[r.length-1];
    for (int i = 0; i < r.length; i++) {
      if (r[i]==null) r[i] = new rod(0,j,spec);
      if (r[i].type==type) r[i].fitadd = val;
      r[i].group = r;
      j /= 10;
    }
    redisplay(r);
    return r;
  }
  
  /**
   * Empty rods whose target is the digit of val at their place; with j starting at 10, val 34
   * gives targets 3 and 4.
   */
  public static rod[] setuptargetrods(rodspec spec, int val) {
    int l = u.numberlen(val);
    int j = u.tenpower[l-1];
    rod r[] = new rod[l];
    for (int i = 0; i < l; i++) {
      r[i] = new rod(0, j, spec);
      r[i].group = r;
      r[i].target = val / j % 10;
      j /= 10;
    }
    return r;
  }
  
  public static rod[] setupemptyrods(rodspec spec, int val) {
    int l = u.numberlen(val);
    int j = u.tenpower[l-1];
    rod r[] = new rod[l];
    for (int i = 0; i < l; i++) {
      r[i] = new rod(0, j, spec);
      r[i].group = r;
      j /= 10;
    }
    return r;
  }
  
  /**
   * Picks the largest unit at which the group fits in w by h pixels, at least 1, but only ever
   * shrinks the shared spec: it changes only when unset (0) or when the new unit is smaller.
   * Example: total unitw 96 in 600 pixels allows 6 and maxht 40 in 300 allows 7, so unit 6 and dim
   * 18. Fonts, metrics and offsets are then rebuilt for that unit.
   */
  public static void size(rod r[], int w, int h) {
  	if (r.length==0) return;
    rodspec spec = r[0].spec;
    int unitw = -4;
    for (int i = 0; i < r.length; i++) {
      unitw += r[i].unitw;
      // Vertical tens reserve (19 - tens) further columns of 3 units each.
      if (r[i].type==10 && r[i].spec.vert) unitw += (19 - r[i].val/r[i].type)*3; 
    }
   	int maxht = maxht(r);
    // The width divisor is at least 4 and unit at least 1.
    int unit = Math.max(1, Math.min(w / Math.max(unitw, 4), h / maxht));
    if (spec.unit == 0 || unit < spec.unit) {
     	spec.unit = unit;
      spec.dim = unit * 3;
      spec.inc3d = unit;
      spec.maxht = maxht;
      spec.font = u.numfont(spec.dim*depthboost, spec.dim*depthboost-2, 12);
      if (r[0].isfraction) {
        n ns[] = new n[r.length];
        for (int i = 0; i < r.length; i++) ns[i] = r[i].fr;
        n.sizefont(ns, spec.nspec = new n.nspec(), spec.dim-2, spec.dim-6);
      }
      spec.m = sharkStartFrame.mainFrame.getFontMetrics(spec.font);
      spec.bigfont = spec.font.deriveFont(3f*spec.font.getSize()/2f);
      spec.mb = sharkStartFrame.mainFrame.getFontMetrics(spec.bigfont);
      spec.numberh = spec.m.getAscent();
      spec.numberw = spec.m.charWidth('0');        
       spec.incx = spec.lborder + ((spec.numinside||spec.numpos!=2)?0:4) *spec.dim/3;
      spec.incx2 = spec.rborder + ((spec.numinside||spec.numpos!=3)?0:4) *spec.dim/3; 
      spec.incy = spec.bborder + ((spec.numinside||spec.numpos!=5)?0:4) *spec.dim/3;
    }
  }

  /* for small rods that don't have to be related to each other */
  public static void size2(rod r[], int w, int space, int width, int height) {  
    // Like size, but the width budget is divided by the total units times w plus spacing, and unit
    // is at least 3.
    rodspec spec = r[0].spec;
    int unitw = 0;
    int maxht = maxht(r);
    for (int i = 0; i < r.length; i++) unitw += r[i].unitw;
    int unit = Math.max(3, Math.min(width / (unitw*w + 4+4*space*2), height / maxht));
    if (spec.unit == 0 || unit < spec.unit) {
     	spec.unit = unit;
      spec.dim = unit * 3;
      spec.inc3d = unit;
      spec.maxht = maxht;
      spec.font = u.numfont(spec.dim, spec.dim-2, 12);
      spec.m = sharkStartFrame.mainFrame.getFontMetrics(spec.font);
      spec.bigfont = spec.font.deriveFont(3f*spec.font.getSize()/2f);
      spec.mb = sharkStartFrame.mainFrame.getFontMetrics(spec.bigfont);
      spec.numberh = spec.m.getAscent();
      spec.numberw = spec.m.charWidth('0');        
       spec.incx = spec.lborder + ((spec.numinside||spec.numpos!=2)?0:4) *spec.dim/3;
      spec.incx2 = spec.rborder + ((spec.numinside||spec.numpos!=3)?0:4) *spec.dim/3; 
      spec.incy = spec.bborder + ((spec.numinside||spec.numpos!=5)?0:4) *spec.dim/3;
    }
  }

  /**
   * Recomputes the three pixel offsets from the current borders, label position and dim; call it
   * after changing any of them.
   */
  public static void resize(rodspec spec) {
     spec.incx = spec.lborder + ((spec.numinside||spec.numpos!=2)?0:4) *spec.dim/3;
    spec.incx2 = spec.rborder + ((spec.numinside||spec.numpos!=3)?0:4) *spec.dim/3; 
    spec.incy = spec.bborder + ((spec.numinside||spec.numpos!=5)?0:4) *spec.dim/3;
  }
  
  /**
   * Tallest rod in units, including room to grow up to spec.allow when a rod is below it. Example:
   * a vertical unit rod of 4 with allow 10 counts unith plus (10-4)*3.
   */
  static int maxht (rod r[]) {
    int maxht=0;
    rodspec spec = r[0].spec;
   for (int i = 0; i < r.length; i++) {
      int unith =0;
        if (spec.allow>r[i].val*r[i].type) {
          if (r[i].type==1) { 
            if (!spec.vert) unith=r[i].unith;
            else unith=r[i].unith+(spec.allow-r[i].val)*3;
          }
          else if (r[0].type==10) { 
            if (spec.vert) unith=r[i].unith;
            else unith=r[i].unith+(spec.allow-r[i].val/10)*3;
          }
          else if (r[0].type==100) { 
            unith=r[i].unith+(spec.allow-r[i].val/100);
          }          
          else { // type==1000
            if (!spec.vert) unith=r[i].unith;
            else unith=r[i].unith+(10-r[i].val/1000)*10;
          }
        }
        else unith = r[i].unith;
        if (unith > maxht) maxht = unith;
	  }
   return maxht;	
  }

  /**
   * Tallest current rod without growth room; paint uses it for the height of a group's surround
   * frame.
   */
  static int maxht2 (rod r[]) {
    int maxht=0;
    rodspec spec = r[0].spec;
   for (int i = 0; i < r.length; i++) {
      int unith = r[i].unith;
       if (unith > maxht) maxht = unith;
	  }
   return maxht;	
  }


  public static void removeMovers(rod r[]) {
    for (int i = 0; i < r.length; i++) {
      r[i].manager.removeMover(r[i]);
    }
  }
    

    /**
     * Lays out a group again after values changed. The position comes from the first rod that has
     * a manager, so at least one must have one. Each rod's w comes from unitw and every h from
     * spec.maxht; blockwhere keeps the group anchored against its old width w0. Example: w0 3000,
     * new width 2400, blockwhere 1: x moves right by 300.
     */
    public static void redisplay(rod[] r) {
	int x=0,y=0,w0=0,w=0;
	runMovers manager=null;
	int inc=0;
	for (int i=0; i<r.length; i++)
	    if (r[i].manager!=null) {
		x=r[i].x;
		y=r[i].y;
		manager=r[i].manager;
		break;
	    }	
	rodspec spec=r[0].spec;
	int h=spec.maxht*spec.unit*16384/manager.screenheight;
	for (int i=0; i<r.length; i++) {
	    w0=w0+r[i].w;
	    r[i].w=r[i].unitw*spec.unit*16384/manager.screenwidth;
	    w=w+r[i].w;
	    r[i].h=h;
	}
	// Case 6 spreads the rods with equal gaps inc, starting half a gap in.
	switch (spec.blockwhere) {
	    case 1:	// middle
		x=x+w0/2-w/2;
		break;
	    case 3:	// right
		x=x+w0-w;
		break;
	    case 6:
		inc=(w0-w)/r.length;
		x=x+inc/2;
		break;	    
	}
	for (int i=0; i<r.length; i++) {
	    if (!manager.isMover(r[i]))
		manager.addMover(r[i],x,y);
	    else {
		// Rods already managed jump to the new place, with their move targets set there as well.
		r[i].x=r[i].tox=x;
		r[i].y=r[i].toy=y;
	    }
	    x=x+r[i].w+inc;
	}
	manager.copyall=true;
    }

    /**
     * Adds a group to the manager for the first time inside a box in the 16384 space: vertically
     * centered (height 2000 with h 1500 moves y down 250) and placed by blockwhere, with spread
     * mode widening each rod by inc instead of leaving gaps.
     */
    public static void display(runMovers manager,rod[] r,int x,int y,int w0,int height) {
	int w=0,inc=0;
	rodspec spec=r[0].spec;
	int h=spec.maxht*spec.unit*16384/manager.screenheight;
	y=y+(height-h)/2;
	for (int i=0; i<r.length; i++)  {
	    r[i].w=r[i].unitw*spec.unit*16384/manager.screenwidth;
	    w=w+r[i].w;
	    r[i].h=h;
	}
	switch (spec.blockwhere) {
	    case 1:	// middle
		x=x+(w0-w)/2;
		break;
	    case 3:	// right
		x=x+w0-w;
		break;
	    case 6:
		inc=(w0-w)/r.length;
		break;
	}
	for (int i=0; i<r.length; i++) {
	    r[i].w=r[i].w+inc;
	    manager.addMover(r[i],x,y);
	    x=x+r[i].w;
	}
    }

    /**
     * Slides a group horizontally within rect using moveto; y holds rect.width, the span the group
     * is placed in, and the rods keep their own y. Only modes 1 and 3 shift the start.
     */
    public static void move(rod[] r,Rectangle rect,int time) {
	int w=0;
	rodspec spec=r[0].spec;
	int x=rect.x,y=rect.width;
	int h=spec.maxht*spec.unit*16384/r[0].manager.screenheight;
	for (int i=0; i<r.length; i++) 
	    w=w+r[i].w;
	switch (spec.blockwhere) {
	    case 1:	// middle
		x=x+(y-w)/2;
		break;
	    case 3:	// right
		x=x+y-w;
		break;
	}
	for (int i=0; i<r.length; i++) {
	    r[i].moveto(x,r[i].y,time);
	    x=x+r[i].w;
	}
    }

    /**
     * Union of the rods' boxes in the 16384 space; here x2 and y1 hold the minimums and x1 and y2
     * the maximums, starting from the edges of that space.
     */
    public static Rectangle bounds(rod[] r) {
	int x1=0,y2=0,x2=16384,y1=16384;
	for (int i=0; i<r.length; i++) {
	    x2=Math.min(x2,r[i].x);
	    y1=Math.min(y1,r[i].y);
	    x1=Math.max(x1,r[i].x+r[i].w);
	    y2=Math.max(y2,r[i].y+r[i].h);
	}
	return new Rectangle(x2,y1,x1-x2,y2-y1);
    }

    public static int width(rod[] r) {
	int w=0;
	for (int i=0; i<r.length; i++) 
	    w=w+r[i].w;
	return w;
    }
    
    /**
     * Carry: finds the first rod of type place/10 holding at least ten of its type; exactly ten
     * becomes 0, more gets an extra part of -10*type; then addrods adds place to the group.
     * Example: place 10 and units 13 give parts [13, -10] for 3, and 10 is added to the tens.
     * Returns null when no rod needs carrying.
     */
    public static rod[] carry(rod[] r,int place) {
	// move 10's from place/10 position to place position
	if (r==null)  return null;
	for (int i=0; i<r.length; i++) {
	    if (r[i].type!=place/10)
		continue;
	    if (r[i].val<r[i].type*10)
		continue;
	    if (r[i].val==r[i].type*10) {
		r[i].splitup=null;
		r[i].actual=0;
		r[i].setval(0);
	    }
	    else if (r[i].splitup!=null)
		r[i].splitup(u.addint(r[i].getsplits(),-r[i].type*10));
	    else 
		r[i].splitup(new int[] {r[i].val,-r[i].type*10});
	    return addrods(r,place);
	}
	return null;
    }

    // replaces rod of value place with rods of value place/10
    public static rod[] decompose(rod[] r,int place) {
	// Borrow: removes place from the group through addrods(-place), then gives it to the next rod
	// as an extra part, or as its whole value when it held 0. Example: place 100 takes 100 from
	// the hundreds and shows the tens as [old, 100]. Returns null when no rod of type place sits
	// before the last element.
	if (r==null)  return null;
	r=addrods(r,-place);
	for (int i=0; i<r.length-1; i++) {
	    if (r[i].type!=place)
		continue;
	    if (r[i+1].splitup!=null)
		r[i+1].splitup(u.addint(r[i+1].getsplits(),place));
	    else if (r[i+1].val!=0)
		r[i+1].splitup(new int[] {r[i+1].neg ? -r[i+1].val : r[i+1].val,place});
	    else
		r[i+1].setval(place);
	    return r;
	}
	return null;
    }

    /**
     * Value of the first split rod, or -1 when none is split.
     */
    public static int findsplit(rod[] r) {
	if (r!=null)
	    for (int i=0; i<r.length; i++)
		if (r[i].splitup!=null) 
		    return r[i].val;	
	return -1;
    }

    /**
     * Parts as signed values, rebuilt from each part's absolute val and neg.
     */
    int[] getsplits() {
	if (splitup==null)  return null;
	int[] split=new int[splitup.length];
	for (int j=0; j<splitup.length; j++)
	    split[j]=splitup[j].neg ? -splitup[j].val : splitup[j].val;
	return split;
    }

    /**
     * Merges parts of a split rod into one part of value place: when the rod's value equals place
     * the split is just dropped; otherwise iscombo finds positions whose parts sum to place, the
     * merged part takes the lowest of them and the other parts keep their order. Example: parts
     * [20, 30, 50], place 80, positions 1 and 2 give [20, 80]. Returns false when no split rod
     * qualifies.
     */
    public static boolean replacesplit(rod[] r,int place) {	// merge split parts into one of value place
	if (r==null)
	    return false;
	for (int i=0; i<r.length; i++) {
	    if (r[i].splitup!=null) {
		if (r[i].val==place) {
		    r[i].splitup=null;
		    r[i].actual=place;
		    redisplay(r);
		    return true;
		}		
		int[] split=r[i].getsplits();
		int[] combos=rod.iscombo(split,place);		// positions of parts adding up to place
		if (combos!=null) {
		    int[] split2=new int[split.length-combos.length+1];
		    Arrays.sort(combos);		// positions come back in reverse order
		    System.arraycopy(split,0,split2,0,combos[0]);
		    split2[combos[0]]=place;
		    // x walks the old parts after the first merged position, y writes into split2 and j
		    // skips the other merged positions.
		    int x=combos[0]+1,y=x,j=1;
		    for (; x<split.length; x++) {
			if (j<combos.length && x==combos[j])
			    j++;
			else split2[y++]=split[x];
		    }
		    r[i].splitup(split2);
		    return true;
		}		
	    }
	}
	return false;
    }

    /**
     * Depth-first search for entries summing to goal: an entry in use is set to 0 for the deeper
     * search and restored afterwards, so no entry counts twice and positions is unchanged on
     * return. Zeros are skipped, and negative entries are always below goal and can be taken.
     * Example [20,30,50], goal 80: starting with 20 finds nothing, 30 then 50 matches. Returns
     * null when nothing fits.
     */
    public static int[] iscombo(int[] positions,int goal) {
	for (int i=0; i<positions.length; i++) {
	    if (positions[i]==0)
		continue;
	    if (positions[i]==goal)
		return new int[] {i};
	    if (positions[i]<goal) {
		int newgoal=goal-positions[i];
		int savei=positions[i];
		positions[i]=0;
		int[] combo=iscombo(positions,newgoal);
		positions[i]=savei;
		if (combo!=null)
		    return u.addint(combo,i);
	    }
	}
	return null;
    }

    /**
     * Collects, for each split rod, every positive sum from allcombo of its parts, and with
     * allowcarry the value 100000+type*10 for each rod at or above ten of its type.
     */
    public static int[] extrabuttons(rod[] r,boolean allowcarry) {
	int[] button=null;
	for (int i=0; i<r.length; i++) {
	    if (r[i].splitup!=null) {
		int[] split=r[i].getsplits();
		button=u.addint(button,allcombo(split));
	    }
	    if (allowcarry && r[i].val>=r[i].type*10) 
		button=u.addint(button,100000+r[i].type*10);
	}
	return button;
    }

    // returns array of possible positive sums of consecutive-order subsets of split
    static int[] allcombo(int[] split) {
	return allcombo(split,0,0);
    }

    /**
     * Sums of every non-empty choice of parts taken in order, kept when positive; start carries
     * the running sum and begin the next index. Example [30, -10]: 30 and 20 are kept, -10 is not.
     * Equal sums can appear more than once.
     */
    static int[] allcombo(int[] split,int start,int begin) {
	int[] value=null;
	for (int j=begin; j<split.length; j++) {
	    int new1=start+split[j];
	    if (new1>0)
		value=u.addint(value,new1);
	    if (j<split.length-1) {
		int[] x=allcombo(split,new1,j+1);
		if (x!=null)
		    value=u.addint(value,x);
	    }
	}
	return value;
    }
	
    public static int totval(rod[] r) {
	int t=0;
	for (int i=0; i<r.length; i++)
	    t=t+r[i].val;
	return t;
    }

    /**
     * First rod of the given type, or null.
     */
    public static rod getrod(rod[] r,int type) {
	int w=0;
	// assume no duplicates here
	for (int i=0; i<r.length; i++) 
	    if (r[i].type==type)
		return r[i];
	
	return null;
    }

    /**
     * Copies that paint without their own fill are added at the moved rods' positions; the
     * originals stay where they are.
     */
    static rod[] dummyontop(rod[] moved) { 
	rod[] dummyrods=new rod[moved.length];
	for (int j=0; j<moved.length; j++) {
	    dummyrods[j]=new rod(moved[j]);
	    dummyrods[j].notbg=true;
	    moved[j].manager.addMover(dummyrods[j],moved[j].x,moved[j].y);
	}
	return dummyrods;
    }
    
    /**
     * Rod demos are offered only with no negatives and all numbers from 1 to 100; multiplication
     * or division also need u.over(numbers,10) at most 1, five entries in o.sa and equalpos 3.
     */
    public static boolean canaction(onesum o) {
	if (o.fromsum!=null && o.fromsum.negatives)  return false;
	if (u.min(o.numbers)<0)  return false;
	if (o.gotmult || o.gotdiv) 
	    return (u.max(o.numbers)<=100 && u.min(o.numbers)>0) && u.over(o.numbers,10)<=1 && o.sa.length==5 && o.equalpos==3;
	return u.max(o.numbers)<=100 && u.min(o.numbers)>0;
    }

    /**
     * Moves a rod toward the group's rod of the same type, onto the end that grows. With no such
     * rod it lands right of the nearest larger type when the group total reaches ten of the moving
     * type, otherwise left of the nearest smaller type; the search steps by a factor 10 until a
     * rod is found. bringtotop keeps it drawn above.
     */
    public static void movetoadd(rod[] y,rod moving,int time) {
	// which part of rod y does moving go to
	rod match=getrod(y,moving.type);
	runMovers manager=y[0].manager;
	if (match==null) {
	    // no rod of this type: land beside the nearest larger or smaller one
	    if (totval(y)>=moving.type*10) {
		int p=moving.type*10;
		rod near=null;
		while ((near=getrod(y,p))==null)
		    p=p*10;
		moving.moveto(moving.x+(near.x4-moving.x1)*16384/manager.screenwidth,
			      moving.y+(near.y2-moving.y2)*16384/manager.screenheight,time);
	    }
	    else {
		int p=moving.type/10;
		rod near=null;
		while ((near=getrod(y,p))==null)
		    p=p/10;
		moving.moveto(moving.x+(near.x1-moving.x4)*16384/manager.screenwidth,
			      moving.y+(near.y2-moving.y2)*16384/manager.screenheight,time);
	    }
	}
	else if (match.type==1&&match.spec.vert||match.type==10&&!match.spec.vert||match.type==1000)
	    moving.moveto(moving.x+(match.x1-moving.x1)*16384/manager.screenwidth,
			  moving.y+(match.y2-moving.y4)*16384/manager.screenheight,time);
	else if (match.type==1&&!match.spec.vert||match.type==10&&match.spec.vert)
	    moving.moveto(moving.x+(match.x3-moving.x1)*16384/manager.screenwidth,
			  moving.y+(match.y2-moving.y2)*16384/manager.screenheight,time);
	else if (match.type==100)
	    moving.moveto(moving.x+(match.x2-moving.x1)*16384/manager.screenwidth,
			  moving.y+(match.y2-moving.y1)*16384/manager.screenheight,time);
	moving.manager.bringtotop(moving);
    }

    /**
     * Lays out the total of r as unit rods of sub each, in columns of ten with two alternating
     * colors, starting at r[0]'s bottom-left; columns step right one dim and jump to the next rod
     * of r once its value is used. A group crossing a multiple of ten is split, e.g. sub 3 after 9
     * gives 1 on top of one column and 2 at the bottom of the next. At most 100 rods fit in rl.
     */
    static rod[] splitfordivide(rod[] r,int sub) {
	int t=totval(r);
	runMovers manager=r[0].manager;
	rodspec spec=copyspec(r[0].spec);
	spec.numpos=0;
	rod[] rl=new rod[100];
	int j=0,done=0,rnext=0,num=0,x=r[0].x,y=r[0].y+r[0].h,y1=y,side=0;
	while (done<t) {
	    int num2=Math.min(sub,t-done);
	    // True when done and done+num2-1 fall in different tens.
	    if (done/10!=(done+num2-1)/10) {	// splits into 2
		rl[j]=new rod(10-(done%10),1,spec);
		rl[j].manager=manager;
		rl[j].h=rl[j].depth();
		rl[j].w=rl[j].width();
		if (side==0) {
		    rl[j].color1=rodcolor[sub];
		    rl[j].color2=rodcolor2[sub];
		}
		else {	// alternate colors
		    rl[j].color2=rodcolor[sub];
		    rl[j].color1=rodcolor2[sub];
		}
		manager.addMover(rl[j],x,y-rl[j].h);
		done=done+num2;
		num=num+num2;
		int oldy=y1;
		if (num>r[rnext].val) {		
		    // move to next rod
		    x=r[++rnext].x;
		    num=0;
		}
		else x=x+spec.dim*16384/manager.screenwidth;
		j++;
		rl[j]=new rod(done%10,1,spec);
		rl[j].manager=manager;
		rl[j].h=rl[j].depth();
		rl[j].w=rl[j].width();
		rl[j].color1=rodcolor[sub];
		rl[j].color2=rodcolor2[sub];		
		manager.addMover(rl[j],x,oldy-rl[j].h);
		// The next rod in the new column starts above the remainder just placed.
		y=y1-rl[j].val*spec.dim*16384/manager.screenheight;
		side=1;
	    }
	    else {
		rl[j]=new rod(num2,1,spec);
		rl[j].manager=manager;
		rl[j].h=rl[j].depth();
		rl[j].w=rl[j].width();
		if (side==0) {
		    rl[j].color1=rodcolor[sub];
		    rl[j].color2=rodcolor2[sub];
		}
		else {	// alternate colors
		    rl[j].color2=rodcolor[sub];
		    rl[j].color1=rodcolor2[sub];
		}
		manager.addMover(rl[j],x,y-rl[j].h);
		done=done+num2;		
		num=num+num2;
		if (done%10==0) {
		    y=y1;
		    side=0;
		    if (num>=r[rnext].val) {		
			// move to next rod
			x=r[++rnext].x;
			num=0;
		    }
		    else x=x+spec.dim*16384/manager.screenwidth;
		}
		else {
		    y=y-rl[j].val*spec.dim*16384/manager.screenheight;
		    side=side^1;
		}
	    }
	    j++;
	}
	rod[] rl2=new rod[j];
	System.arraycopy(rl,0,rl2,0,j);
	return rl2;
    }

    /**
     * Animates a worked sum with rods: execute calls next once nexttime is reached, and each step
     * sets lastact and nexttime for the following one. next compares lastact with literals equal
     * to the byte constants (1 MOVE through 20 LASTMOVEDIV). calc1 and calc2 are the two sides of
     * the equation; nextactiongroup walks their term groups, start picks an accumulator and a
     * place, and nextaction issues moves for additions and then for subtraction, multiplication or
     * division.
     */
    public static class actionrods extends runMovers.afterDraw {
	/**
	 * Indices of the current term group on each side, -1 before the first.
	 */
	int curr1=-1,curr2=-1;
	/**
	 * accumno is the index of the accumulator term, currtype the place being worked, currpos the
	 * current term and carrytype the place being carried.
	 */
	int accumno,currtype,currpos,carrytype;
	sum.calc[] calc1,calc2,c;
	sum.calc cc;
	int maxlen;
	long nexttime;
	rod single,single2;
	/**
	 * accumulator holds the running result rods, diffrods the difference or product pieces, and
	 * target the answer-side rods.
	 */
	rod[] accumulator,diffrods,target;
	public boolean crossedeq,lastaction,doneadds,fix1;
	Rectangle diffrect;
	runMovers manager;
	grid grid,grid2;	
	int sofar,currdiff,vpos;
	sum fromsum;
		// current step of the animation
	byte lastact;
	final static byte MOVE=1;
		final static byte ADDON = 2, COMBINE = 3, SPLIT = 4,
			MOVEOVER=5, FINALMOVE=6, ENDRUN=7, PAUSEATSTART=8, 
			CARRY  = 9, FITTEDINSIDE=10, SETDIFF=11, MOVEDDIFF=12,
			SUBMOVEOVER = 13, SUBMOVED = 14, MOVEFORMULT = 15, SETFORMULT = 16
			, ADDEDFORMULT =17, MOVEDRODSMULT=18, SPLITFORMULT=19,
		    LASTMOVEDIV = 20;
		
		public actionrods(sum.calc[] c1, sum.calc[] c2, 
				runMovers manager, sum f) {
			calc1=c1; calc2=c2; fromsum=f;
			this.manager=manager;
			// The demo waits one step, then PAUSEATSTART starts the first group.
			nexttime = sharkGame.gtime()+MOVETIME;
			lastact = PAUSEATSTART;
		}
		void nextactiongroup() {
			// curr1 advances only when its next group is complete; the increment inside the test
			// is kept even if that group has fewer than two terms, so the group is not tried
			// again. When neither side has a group left, a complete side's rods are copied on top
			// as target and the other side is worked; with both done the demo ends.
			if (curr1+1<calc1.length && 
					!calc1[curr1+1].hasmissing() &&
					(calc1[++curr1].c != null && calc1[curr1].c.length > 1)) {
				start(calc1[curr1]);
				// lastaction marks the last group on this side while the other side is one unknown
				// term.
				lastaction = curr1 == calc1.length-1 && calc2.length == 1 && calc2[0].missing;
			}
			else if (curr2+1<calc2.length && 
					!calc2[curr2+1].hasmissing() &&
					(calc2[++curr2].c != null && calc2[curr2].c.length > 1)) {
				start(calc2[curr2]);
				lastaction = curr2 == calc2.length-1 && calc1.length == 1 && calc1[0].missing;
			}
			else {
				curr1 = Math.max(0, curr1);
				curr2 = Math.max(0, curr2);
				if (!calc1[curr1].hasmissing() && !crossedeq) {
					target = dummyontop((rod[]) calc1[curr1].mv);
					crossedeq = true;
					start(calc2[curr2]);
				} else if (!calc2[curr2].hasmissing() && !crossedeq) {
					target = dummyontop((rod[]) calc2[curr2].mv);
					crossedeq = true;
					start(calc1[curr1]);
				} else {
					ended = true;					
					onesum.enddemo = true; 
				} 
			}
		}
		
		/**
		 * accumulator is c[0] when any term has an operator, otherwise the largest known term;
		 * wordlist.addfirst() returning 1 forces c[0] when it is known. currtype starts at 1 with
		 * unitstart, else at the top place of the longest term.
		 */
		void start(sum.calc cc) {
			this.cc = cc;
			c = cc.c;
			int[] vals = new int[c.length];
			int maxval=-1;
			for (int i = 0;i<c.length; ++i) vals[i]=c[i].getval();
			for (int i = 0;i<c.length; ++i) {
				if (c[i].op!=0) {
					accumno = 0;
					accumulator = (rod[]) c[0].mv;
					break;
				}
				else if (!c[i].hasmissing() && vals[i]>maxval) {
					accumno = i;
					accumulator = (rod[]) c[i].mv;
					maxval = vals[i];
				}
			}
			if (wordlist.addfirst()==1 && !c[0].hasmissing()) {
				accumno = 0;
				accumulator = (rod[]) c[0].mv;
			}
			maxlen = 0;
			for (int i = 0; i<c.length; ++i)
				maxlen = Math.max(maxlen, u.numberlen(c[i].getval()));	
			currtype = (wordlist.unitstart?1:u.tenpower[maxlen-1]);
			currpos = -1;		
			lastact=0;doneadds=false;
			nextaction();
		}
		
		/**
		 * Additions come first, one rod per call: for each known term other than the accumulator
		 * that has a rod at currtype and no operator, that rod moves onto the accumulator (MOVE).
		 * When none remain at this place, currtype moves one place and the method recurses until
		 * every place is done. Operators follow, and finally target moves over the accumulator's
		 * term.
		 */
		void nextaction() {
			if (lastaction && crossedeq) {
				ended = true;
				onesum.enddemo = true;
				return;
			}
			if (!doneadds) {
				while (++currpos<c.length) {
					if (!c[currpos].hasmissing() && 
							currpos!= accumno &&
							(single=getrod((rod[]) c[currpos].mv,currtype))
							!=null && c[currpos].op==0) {
						lastact = 1;
						movetoadd(accumulator,single,MOVETIME);
						nexttime = sharkGame.gtime()+MOVETIME;
						return;
					}
				}
				currpos = -1;
				if (wordlist.unitstart)
					currtype *= 10;
				else currtype /= 10;
				if ((wordlist.unitstart && currtype >= u.tenpower[maxlen]) ||
						(!wordlist.unitstart && currtype <= 0)) {
						doneadds = true;
				} else {
					nextaction();
					return;
				}
			}
			while (++currpos<c.length) {
				// op 1: subtraction
				if (c[currpos].op == 1) {
					// Known subtrahend; the first term may still be unknown.
					if (!c[currpos].hasmissing()) {
						// Unknown first term: its accumulator is built hidden and laid out, and
						// paint(null, ...) fills its corners so fitinside can measure it. The
						// difference rods start at the known side's rods and move out to their
						// places (SUBMOVEOVER, step 13).
						if (c[0].hasmissing()) {
							accumulator = setuprods(
								((rod[]) c[currpos].mv)[0].spec, 
								c[0].getval());
							Rectangle r = c[currpos].rect;
							for (int i= 0;i<accumulator.length; ++i) {
								rod roditem = accumulator[i];
								accumulator[i].dontdraw = true;
								roditem.notbg = true;
							}
							display(manager, accumulator, r.x, r.y,
									r.width, r.height);
							for (int i= 0;i<accumulator.length; ++i) {
								rod roditem = accumulator[i];
								accumulator[i].paint(null, 
										roditem.x*manager.screenwidth/16384, 
										roditem.y*manager.screenheight/16384,
										roditem.w*manager.screenwidth/16384, 
										roditem.h*manager.screenheight/16384);
							}	
																									
							diffrods=fitinside((rod[]) c[currpos].mv, 
									accumulator,MOVETIME);
							
							rod[] whichone = (rod[]) (!calc1[0].hasmissing()?
									calc1[0].mv:calc2[0].mv);
							int lastright = 0, lastbot=0;
							rod r2=null;
							for (int i = diffrods.length-1; i>=0;--i) {
								
								diffrods[i].notbg = true;
								diffrods[i].flashing = false;
								// For each new type, the rod of that type, or the next larger, on
								// the known side becomes the start point.
								if (r2==null || r2.type<diffrods[i].type) { 
									// look for the next larger type when this one is absent
									int t1 = diffrods[i].type;
									while (true) {
										if ((r2=getrod(whichone,
												t1))!=null)
											break;
										t1*=10;
									}
									lastright = r2.x+r2.w;
									lastbot = r2.y+r2.h;
								} if (r2!=null) {
									
									int to1 = diffrods[i].x, to2 = diffrods[i].y;
									manager.addMover(diffrods[i], 
											lastright-diffrods[i].w, lastbot-diffrods[i].h);
									diffrods[i].moveto(to1,to2,MOVETIME);
									// Successive tens start one rod width (3 units) further left,
									// others one unit higher.
									if (diffrods[i].type==10)
										lastright -= diffrods[0].spec.unit*3*16384/manager.screenwidth;
									else lastbot -= diffrods[0].spec.unit*3*16384/manager.screenheight;
								}
								
							}																					
							lastact=SUBMOVEOVER;
							nexttime = sharkGame.gtime()+MOVETIME*2;
							return;
							
						} else {
							// Known first term: copies of the accumulator with labels hidden move
							// over the subtrahend (MOVEOVER, step 5), and next fits them inside.
							accumulator = dummyontop(accumulator);
							for (int i= 0; i<accumulator.length; ++i) {
								accumulator[i].nonum = true;
							}
							move(accumulator, c[currpos].rect, MOVETIME);
							lastact = MOVEOVER;
							nexttime = sharkGame.gtime()+MOVETIME;
							return;
						}
						
					}
					// Unknown subtrahend: copies of the first term move over its slot.
					accumulator = dummyontop((rod[]) c[0].mv);
					move(accumulator, c[currpos].rect, MOVETIME);
					lastact = MOVEOVER;
					nexttime = sharkGame.gtime()+MOVETIME;
					return;
					
				} else if (c[currpos].op == 2) {
					// op 2: multiplication
					if (wordlist.multoption == 1 && c[currpos].getval()<=10) {
						// fix1 decides which rod turns: true turns this term's rod, false the
						// accumulator's. multoption 1 with this factor at most 10 turns the
						// accumulator, multoption 2 with the first factor at most 10 turns this
						// term's rod.
						this.fix1=false;
					} else if (wordlist.multoption == 2 && c[0].getval()<=10) {
						this.fix1=true;
					} else {
						int fixedval;
						// Otherwise fix1 is set when sum.fixedval gives 0, when this factor is 2,
						// when this factor is unknown and the first exceeds 2, or when the group
						// is complete, fixedval is negative and this factor is below the first.
						this.fix1 = (fixedval=sum.fixedval(fromsum.currsums))==0 || (
								c[currpos].getval()==2) || (c[currpos].hasmissing()
								&& c[0].getval()>2) || ((!cc.hasmissing()) && (
								fixedval<0 && c[currpos].getval()<c[0].getval()));
					}
														
					// Rods for unknown values are built hidden so that sizes and positions exist.
					if (accumulator==null) {
						accumulator = setuprods(
							((rod[]) c[currpos].mv)[0].spec, c[0].getval());
						for (int i= 0;i<accumulator.length; ++i) {
							accumulator[i].dontdraw = true;
						}
						display(manager, accumulator, c[0].rect.x, c[0].rect.y,
								c[0].rect.width, c[0].rect.height);
					}
					if (c[currpos].mv == null) {
						rod[] inrods = setuprods(
								accumulator[0].spec, c[currpos].getval());
						for (int i= 0;i<inrods.length; ++i) {
								inrods[i].dontdraw = true;
						}
						display(manager, inrods, c[currpos].rect.x, c[currpos].rect.y,
								c[currpos].rect.width, c[currpos].rect.height);
						c[currpos].mv = inrods;
					}	
					//set up destination for movement
					if (fix1) {
						single = ((rod[]) c[currpos].mv)[0];
						single2 = accumulator[0];
					} else {
						single2 = ((rod[]) c[currpos].mv)[0];
						single = accumulator[0];
					}
					// aroundx centers the turned rod (its depth as width) and the other rod
					// between the end of this term's box and the start of the first term's box.
					int aroundy, aroundx=(
							c[currpos].rect.x+
							c[currpos].rect.width+c[0].rect.x-
							((single.depth(single.val)*
							single.spec.unit*16384/manager.screenwidth)+
							single2.w))/2;
					// Complete group: the chosen rod turns a quarter and moves beside the other
					// (MOVEFORMULT, step 15).
					if (!cc.hasmissing()) {
						//totally multiplied
						single.nonum = true;
						single.startrotate = sharkGame.gtime();
						single.timerotate = MOVETIME;
						aroundy = single.y+
								(single2.y1-single.y1)*16384/manager.screenheight;
						
						single.moveto(
								aroundx+single.spec.unit*4*16384/manager.screenwidth,
								aroundy, MOVETIME);
						single2.nonum = true;
						single2.moveto(aroundx, single2.y,
								MOVETIME);
						lastact = MOVEFORMULT;
						nexttime = sharkGame.gtime()+MOVETIME*2;
						return;
					} 
					// Unknown factor: the known answer rods are split into groups of single2.val
					// (SPLITFORMULT, step 19).
					if (!calc1[0].hasmissing()) {
						target = (rod[]) calc1[0].mv;
					}
					else {
						target = (rod[]) calc2[0].mv;
					}
					diffrods = splitfordivide(target, single2.val );
					diffrect = new Rectangle(aroundx, 0,
							single.depth(single.val)*
							single.spec.unit*16384/manager.screenwidth, 0);
					accumulator = null;
					lastact = SPLITFORMULT;
					nexttime = sharkGame.gtime()+MOVETIME;
					return;
				} else if (c[currpos].op == 3) {
					// op 3: division
					sum.calc side = calc1[0]==cc?calc2[0]:calc1[0];
					// side is the first term group on the other side of the equals sign.
					int aroundx, aroundy;
					if (target!=null)
						removeMovers(target);
					// fix1 is set when this term exceeds 2 and the other side is at most 2, when
					// this term is 10, or when this term is known and exceeds 2.
					this.fix1 = (c[currpos].getval()>2 && (side.getval()<=2)) || 
							c[currpos].getval()==10 || 
							(!c[currpos].hasmissing() && c[currpos].getval()>2);
					if (accumulator==null) {
						accumulator = setuprods(
							((rod[]) c[currpos].mv)[0].spec, c[0].getval());
						for (int i= 0;i<accumulator.length; ++i) {
							accumulator[i].dontdraw = true;
						}
						display(manager, accumulator, c[0].rect.x, c[0].rect.y,
								c[0].rect.width, c[0].rect.height);
					}
					if (c[currpos].mv == null) {
						rod[] inrods = setuprods(
							accumulator[0].spec, c[currpos].getval());
						for (int i= 0;i<inrods.length; ++i) {
							inrods[i].dontdraw = true;
						}
						display(manager, inrods, c[currpos].rect.x, c[currpos].rect.y,
							c[currpos].rect.width, c[currpos].rect.height);
						c[currpos].mv = inrods;
					}	
					if (side.mv == null) {
						rod[] inrods = setuprods(accumulator[0].spec, 
								side.getval());
						for (int i = 0;i<inrods.length;++i) inrods[i].dontdraw=true;
						display(manager,inrods, side.rect.x, side.rect.y,
								side.rect.width, side.rect.height);
						side.mv = inrods;
					}
					// Copies are moved so the originals stay in place; a copy of an unknown value
					// is hidden.
					if (fix1) {
						single2 = new rod(((rod[]) c[currpos].mv)[0]);
						single = new rod(((rod[]) side.mv)[0]);
						if (c[currpos].hasmissing())
							single2.dontdraw = true;
						if (side.hasmissing()) single.dontdraw = true;
					} else {
						single = new rod(((rod[]) c[currpos].mv)[0]);
						single2 = new rod(((rod[]) side.mv)[0]);
						if (c[currpos].hasmissing())
							single.dontdraw = true;
						if (side.hasmissing()) single2.dontdraw = true;
					}
					if (!c[currpos].hasmissing())
						((rod[]) c[currpos].mv)[0].notbg = true;
					if (!side.hasmissing())
						((rod[]) side.mv)[0].dontdraw = true;
					manager.addMover(single, single.x, single.y);
					manager.addMover(single2, single2.x, single2.y);
					// Unknown dividend: the chosen rod turns and moves beside the other
					// (MOVEFORMULT).
					if (c[0].hasmissing()) { 
						single.nonum = true;
						single.startrotate = sharkGame.gtime();
						single.timerotate = MOVETIME;
						aroundx = side.rect.x + 
								single.spec.unit*4*16384/manager.screenwidth; 
						aroundy = single.y - 
								(single2.val-single.val)*single.spec.dim*16384/
								manager.screenheight;						
						
						single.moveto(
								aroundx, aroundy, MOVETIME);
						single2.nonum = true;
						single2.moveto(side.rect.x, single2.y,
								MOVETIME);
						lastact = MOVEFORMULT;
						nexttime = sharkGame.gtime()+MOVETIME*2;
						return;
					} 
					// Otherwise the dividend is split into groups of single2.val (SPLITFORMULT).
					target = (rod[]) c[0].mv;
		
					diffrods = splitfordivide((rod[]) c[0].mv, single2.val );
					diffrect = new Rectangle(side.rect.x, 0,
							single.depth(single.val)*
							single.spec.unit*16384/manager.screenwidth, 0);
					accumulator = null;
					lastact = SPLITFORMULT; 
					nexttime = sharkGame.gtime()+MOVETIME;
					return;
				}
			}
			// A complete group loses its operator glyphs except '='.
			if (!cc.hasmissing()) {
				for (int i = 0; i<cc.opmovers.length; ++i)
					if  (cc.opmovers[i].ch[0]!='=')
						manager.removeMover(cc.opmovers[i]);
		    }		
			
			// The accumulator becomes the group's rods; without a target the next group starts,
			// otherwise target moves over the accumulator's term (MOVEOVER).
			cc.mv = accumulator;
			if (target==null) {
				nextactiongroup();
				return;
			}
			move(target, c[currpos=accumno].rect,MOVETIME);
			lastact = MOVEOVER;
			nexttime = sharkGame.gtime()+MOVETIME;

		}
		/**
		 * Whether any term other than the accumulator still has a rod at currtype after currpos,
		 * or at any place still to come in the current direction.
		 */
		boolean anymoreaction() {
			for (int i = currpos+1; i<c.length; ++i) {
				if (!c[i].hasmissing() &&
						i!= accumno &&
						getrod((rod[]) c[i].mv,currtype)!=null) 
					return true;
			}
			if (!wordlist.unitstart) {
			for (int l = currtype/10; l>0; l/=10)
				for (int i = 0; i<c.length; ++i) {
					if (!c[i].hasmissing() &&
						i!= accumno &&
						getrod((rod[]) c[i].mv,l)!=null) 
						return true;
				}
			} else {
				for (int l = currtype*10; l<u.tenpower[maxlen]; l*=10)
					for (int i = 0; i<c.length; ++i) {
						if (!c[i].hasmissing() &&
							i!= accumno &&
							getrod((rod[]) c[i].mv,l)!=null) 
							return true;
					}
				
			}				
			return false;
		}

		/**
		 * One step per call, chosen by lastact and by the current term's operator.
		 */
		void next()
		{
			if (ended) return;
			// 8 PAUSEATSTART starts a group; 6 FINALMOVE restores fills and waits two steps; 7
			// ENDRUN ends the demo.
			if (lastact == 8) {
				nextactiongroup();
			} else if (lastact == 6) {
				for (int i = 0; i < accumulator.length; i++) {
					accumulator[i].notbg = false;
				}
				nexttime = sharkGame.gtime() + MOVETIME*2;
				lastact = 7;
			} else if (lastact == 7) {
				ended = true;
				onesum.enddemo = true;
			} else if (c[currpos].op == 0) {
				// 1 MOVE done: the moved rod's value goes into the accumulator through addrods and
				// the rod is removed (ADDON 2).
				if (lastact == 1) {
					accumulator = addrods(accumulator, single.val);
					manager.removeMover(single);
					nexttime = sharkGame.gtime() + MOVETIME;
					lastact = 2;
				} else if (lastact == 5) {
					// 5 MOVEOVER in an addition group: the accumulator is fitted into target and
					// the leftover rods become the answer (FITTEDINSIDE 10).
					diffrods = fitinside(accumulator, target, MOVETIME);
					for (int i = 0; i < c.length; i++) {
						if (c[i].hasmissing()) {
							diffrect = c[i].rect;
							break;
						}
					}
					accumulator = null;
					currdiff = diffrods.length;
					lastact = 10;
					nexttime = sharkGame.gtime() + MOVETIME*2;
				} else if (lastact == 10) {
					for (int i = 0; i < diffrods.length; i++) {
						manager.addMover(diffrods[i], diffrods[i].x, diffrods[i].y);
					}
					lastact = 11;
					nexttime = sharkGame.gtime() + MOVETIME;
				} else if (lastact == 11) {
					// When all have moved, the unknown term takes the accumulator and its parts
					// are cleared.
					if (--currdiff < 0) {
						for (int i = 0; i < c.length; i++) {
							if (c[i].hasmissing()) {
								c[i].mv = accumulator;
								break;
							}
						}
						for (int i = 0; i < accumulator.length; i++) {
							accumulator[i].splitup = null;
						}
						nextactiongroup();
						return;
					} else {
						// The first difference goes to the middle of diffrect; unit rods land on
						// top of a unit accumulator, others left of it.
						if (accumulator == null) {
							diffrods[currdiff].moveto(diffrect.x+diffrect.width/2-diffrods[currdiff].w/2,
									diffrods[currdiff].y + (target[0].y4-diffrods[currdiff].y4)*16384/manager.screenheight,
									MOVETIME);
						} else if (diffrods[currdiff].type == 1 && accumulator[0].type == 1) {
							diffrods[currdiff].moveto(accumulator[0].x,
									diffrods[currdiff].y + (accumulator[0].y2-diffrods[currdiff].y4)*16384/manager.screenheight,
									MOVETIME);
						} else {
							diffrods[currdiff].moveto(accumulator[0].x-diffrods[currdiff].w,
									diffrods[currdiff].y + (target[0].y4-diffrods[currdiff].y4)*16384/manager.screenheight,
									MOVETIME);
						}
						nexttime = sharkGame.gtime() + MOVETIME;
						lastact = 12;
					}
				} else if (lastact == 12) {
					rod t = diffrods[currdiff];
					t.flashing = false;
					t.nonum = false;
					manager.removeMover(t);
					// The first arrived difference replaces the '?' glyphs and becomes the
					// accumulator.
					if (accumulator == null) {
						for (int i = 0; i < c.length; i++) {
							for (int j = 0; j < c[i].opmovers.length; j++) {
								if (c[i].opmovers[j].ch[0] == '?') {
									manager.removeMover(c[i].opmovers[j]);
								}
							}
						}
						accumulator = new rod[]{t};
						display(manager, accumulator, diffrect.x, diffrect.y, diffrect.width, diffrect.height);
					} else {
						accumulator = addrods(accumulator, t.val);
					}
					lastact = 11;
					nexttime = sharkGame.gtime() + MOVETIME;
				} else if (lastact == 2) {
					// ADDON: if this was the last action, no more adds remain and no carry is
					// needed here, copies move to the answer (FINALMOVE 6); if this place is below
					// ten, the next add follows; otherwise a carry starts with replacesplit
					// merging parts (COMBINE 3).
					rod cur = getrod(accumulator, currtype);
					if (lastaction && !crossedeq && !anymoreaction() &&
							(cur.val < currtype*10 || totval(accumulator) < currtype*20)) {
						for (int i = 0; i < cc.opmovers.length; i++) {
							if (cc.opmovers[i].ch[0] != '=') {
								manager.removeMover(cc.opmovers[i]);
							}
						}
						accumulator = dummyontop(accumulator);
						crossedeq = true;
						sum.calc cr;
						if (calc1[0].missing) {
							cr = calc1[0];
						} else {
							cr = calc2[0];
						}
						move(accumulator, cr.rect, MOVETIME);
						lastact = 6;
						nexttime = sharkGame.gtime() + MOVETIME;
						for (int i = 0; i < cr.opmovers.length; i++)
							if (cr.opmovers[i].ch[0] != '=')
								manager.removeMover(cr.opmovers[i]);
					} else if (cur.val < currtype*10) {
						nextaction();
						return;
					} else {
						carrytype = currtype;
						replacesplit(accumulator, cur.val);
						nexttime = sharkGame.gtime() + MOVETIME;
						lastact = 3;
					}
				} else if (lastact == 3) {
					// COMBINE: splits off exactly ten of carrytype as its own part for the next
					// step, unless the rod holds exactly ten, in which case the carry completes in
					// this same call.
					rod cur = getrod(accumulator, carrytype);
					lastact = 4;
					if (cur.val != carrytype*10) {
						cur.splitup(new int[]{carrytype*10, cur.val - carrytype*10});
						nexttime = sharkGame.gtime() + MOVETIME;
						return;
					}
				}
				// SPLIT: ten is removed and carrytype*10 added one place up; if that place now
				// holds ten or more the carry repeats there (COMBINE), else back to ADDON.
				// Example: units 13 become 3 and the tens gain 10.
				if (lastact == 4) {
					rod cur = getrod(accumulator, carrytype);
					cur.splitup = null;
					cur.setval(cur.val - cur.type*10);
					accumulator = addrods(accumulator, carrytype*10);
					nexttime = sharkGame.gtime() + MOVETIME;
					rod newrod = getrod(accumulator, carrytype*10);
					if (newrod.val >= carrytype*100) {
						carrytype *= 10;
						replacesplit(accumulator, newrod.val);
						lastact = 3;
					} else {
						lastact = 2;
					}
				}
			} else if (c[currpos].op == 1) {
				if (lastact == 5) {
					// Known subtrahend: the accumulator is fitted against it and the leftover
					// becomes the difference.
					if (!c[currpos].hasmissing()) {
						target = (rod[])c[currpos].mv;
						diffrods = fitinside(target, accumulator, MOVETIME);
						diffrect = null;
						for (int i = 0; i < c.length; i++) {
							if (c[i].hasmissing()) {
								diffrect = c[i].rect;
								break;
							}
						}
						// No unknown in this group: the answer is on the other side, so the equals
						// sign is crossed.
						if (diffrect == null) {
							crossedeq = true;
							if (calc1[0].missing) {
								diffrect = calc1[0].rect;
							} else {
								diffrect = calc2[0].rect;
							}
						}
						accumulator = null;
						currdiff = diffrods.length;
						lastact = 10;
						nexttime = sharkGame.gtime() + MOVETIME*2;
					} else {
						// Unknown subtrahend: hidden target rods are built and measured, and
						// fitinside gives the unknown amount, whose rods start at the answer
						// side's rods and move to their places (SUBMOVED 14).
						for (int i = 0; i < accumulator.length; i++) {
							accumulator[i].nonum = true;
						}
						c[currpos].mv = target = setuprods(accumulator[0].spec, c[currpos].getval());
						for (int i = 0; i < target.length; i++) {
							target[i].dontdraw = true;
						}
						Rectangle r = c[currpos].rect;
						display(manager, target, r.x, r.y, r.width, r.height);
						for (int i = 0; i < target.length; i++) {
							target[i].paint(null, target[i].x*manager.screenwidth/16384, target[i].y*manager.screenheight/16384,
									target[i].w*manager.screenwidth/16384, target[i].h*manager.screenheight/16384);
						}
						diffrods = fitinside(target, accumulator, MOVETIME);
						rod[] equations = calc1[0].hasmissing() ? (rod[])calc2[0].mv : (rod[])calc1[0].mv;
						int lastx = 0, lasty = 0;
						rod last = null;
						for (int i = diffrods.length-1; i >= 0; i--) {
							diffrods[i].notbg = true;
							diffrods[i].flashing = false;
							if (last == null || last.type < diffrods[i].type) {
								int j = diffrods[i].type;
								while ((last = getrod(equations, j)) == null) {
									j *= 10;
								}
								lastx = last.x+last.w;
								lasty = last.y+last.h;
							}
							if (last != null) {
								int x = diffrods[i].x, y = diffrods[i].y;
								manager.addMover(diffrods[i], lastx-diffrods[i].w, lasty-diffrods[i].h);
								diffrods[i].moveto(x, y, MOVETIME);
								if (diffrods[i].type == 10) {
									lastx  -= diffrods[0].spec.unit*3*16384/manager.screenwidth;
								} else {
									lasty  -= diffrods[0].spec.unit*3*16384/manager.screenheight;
								}
							}
						}
						lastact = 14;
						nexttime = sharkGame.gtime() + MOVETIME*2;
					}
				} else if (lastact == 10) {
					for (int i = 0; i < diffrods.length; i++) {
						manager.addMover(diffrods[i], diffrods[i].x, diffrods[i].y);
					}
					lastact = 11;
					nexttime = sharkGame.gtime() + MOVETIME;
				} else if (lastact == 11) {
					if (--currdiff < 0) {
						for (int i = 0; i < c.length; i++) {
							if (c[i].hasmissing()) {
								c[i].mv = accumulator;
								break;
							}
						}
						for (int i = 0; i < accumulator.length; i++) {
							accumulator[i].splitup = null;
						}
						nextactiongroup();
					} else {
						if (accumulator == null) {
							diffrods[currdiff].moveto(diffrect.x+diffrect.width/2-diffrods[currdiff].w/2,
									diffrods[currdiff].y + (target[0].y4-diffrods[currdiff].y4)*16384/manager.screenheight,
									MOVETIME);
						} else if (diffrods[currdiff].type == 1 && accumulator[0].type == 1) {
							diffrods[currdiff].moveto(accumulator[0].x,
									diffrods[currdiff].y + (accumulator[0].y2-diffrods[currdiff].y4)*16384/manager.screenheight,
									MOVETIME);
						} else {
							diffrods[currdiff].moveto(accumulator[0].x-diffrods[currdiff].w,
									diffrods[currdiff].y + (target[0].y4-diffrods[currdiff].y4)*16384/manager.screenheight,
									MOVETIME);
						}
						// Kept drawn above the rods it passes over.
						manager.bringtotop(diffrods[currdiff]);
						nexttime = sharkGame.gtime() + MOVETIME;
						lastact = 12;
					}
				} else if (lastact == 12) {
					rod t = diffrods[currdiff];
					t.flashing = false;
					t.nonum = false;
					manager.removeMover(t);
					if (accumulator == null) {
						// Which '?' glyphs go depends on whether the answer lies across the equals
						// sign.
						if (crossedeq) {
							if (calc1[0].missing) {
								for (int i = 0; i < calc1[0].opmovers.length; i++) {
									if (calc1[0].opmovers[i].ch[0] == '?') {
										manager.removeMover(calc1[0].opmovers[i]);
									}
								}
							} else if (calc2[0].missing) {
								for (int i = 0; i < calc2[0].opmovers.length; i++) {
									if (calc2[0].opmovers[i].ch[0] == '?') {
										manager.removeMover(calc2[0].opmovers[i]);
									}
								}
							}
						} else {
							for (int i = 0; i < c.length; i++) {
								for (int j = 0; j < c[i].opmovers.length; j++) {
									if (c[i].opmovers[j].ch[0] == '?') {
										manager.removeMover(c[i].opmovers[j]);
									}
								}
							}
						}
						accumulator = new rod[]{t};
						display(manager, accumulator, diffrect.x, diffrect.y, diffrect.width, diffrect.height);
					} else {
						accumulator = addrods(accumulator, t.val);
					}
					lastact = 11;
					nexttime = sharkGame.gtime() + MOVETIME;
				} else if (lastact == 13) {
					// 13 SUBMOVEOVER: difference rods are removed, the accumulator is shown
					// without labels, and copies move onto the first term (SUBMOVED 14).
					removeMovers(diffrods);
					for (int i = 0; i < accumulator.length; i++) {
						accumulator[i].dontdraw = false;
						accumulator[i].nonum = true;
					}
					accumulator = dummyontop(accumulator);
					move(accumulator, c[0].rect, MOVETIME);
					lastact = 14;
					nexttime = sharkGame.gtime() + MOVETIME;
					for (int i = 0; i < c[0].opmovers.length; i++) {
						if (c[0].opmovers[i].ch[0] == '?') {
							manager.removeMover(c[0].opmovers[i]);
						}
					}
				} else if (lastact == 14) {
					// 14 SUBMOVED: either the first term takes the accumulator, or the unknown's
					// rods are revealed and the temporary ones removed.
					if (!c[currpos].hasmissing()) {
						for (int i = 0; i < accumulator.length; i++) {
							accumulator[i].notbg = false;
						}
						c[0].mv = accumulator;
					} else {
						for (int i = 0; i < target.length; i++) {
							target[i].dontdraw = false;
						}
						for (int i = 0; i < diffrods.length; i++) {
							manager.removeMover(diffrods[i]);
						}
						for (int i = 0; i < c[currpos].opmovers.length; i++) {
							if (c[currpos].opmovers[i].ch[0] == '?') {
								manager.removeMover(c[currpos].opmovers[i]);
							}
						}
					}
					nextactiongroup();
				}
			} else if (c[currpos].op == 2) {
				// 15 MOVEFORMULT: the operator glyph equal to u.mult is removed, the turned rod is
				// replaced by a horizontal arrow rod of the same value, the other rod becomes an
				// arrow too, and room is made for single.val copies (SETFORMULT 16).
				if (lastact == 15) {
					for (int i = 0; i < cc.opmovers.length; i++) {
						if (cc.opmovers[i].ch[0] == u.mult && manager.isMover(cc.opmovers[i])) {
							manager.removeMover(cc.opmovers[i]);
							break;
						}
					}
					rodspec spec = copyspec(single.spec);
					spec.vert = false;
					manager.removeMover(single);
					int y = single2.y2*16384/manager.screenheight;
					int x = single.tox;
					single = new rod(single.val, single.type, spec);
					single.isarrow = true;
					single.color3 = Color.black;
					single.manager = manager;
					single.w = single.width();
					single.h = single.depth();
					single2.isarrow = true;
					single2.w = single2.width();
					single2.h = single2.depth();
					single2.y = single2.toy = y;
					single2.color3 = Color.black;
					manager.addMover(single, x, y-single.h);
					accumulator = new rod[single.val];
					lastact = 16;
					nexttime = sharkGame.gtime() + MOVETIME/2;
				} else if (lastact == 16) {
					// 16: one copy of single2 per step, placed three units apart; the first copy
					// hides its label for tens and puts it inside otherwise.
					for (int i = 0; i < accumulator.length; i++) {
						if (accumulator[i] == null) {
							if (i == 0) {
								accumulator[0] = new rod(single2);
								accumulator[0].spec = copyspec(single2.spec);
								if (single2.type == 10) {
									accumulator[0].spec.numpos = 0;
								} else {
									accumulator[0].spec.numinside = true;
								}
								manager.addMover(accumulator[i], single.x, single2.y+single2.h-accumulator[0].h);
							} else {
								accumulator[i] = new rod(accumulator[0]);
								manager.addMover(accumulator[i], accumulator[i-1].x+accumulator[0].spec.unit*3*16384/manager.screenwidth,
										accumulator[0].y);
							}
							nexttime = sharkGame.gtime() + MOVETIME/2;
							return;
						}
					}
					// All copies placed: hidden product rods are laid out in the answer slot, its
					// '?' glyphs are removed and sofar and vpos reset (ADDEDFORMULT 17).
					lastact = 17;
					Rectangle r = calc1[0].hasmissing() ? calc1[0].rect : calc2[0].rect;
					target = setuprods2(single2.spec, single.val*single2.val);
					for (int i = 0; i < target.length; i++) {
						target[i].dontdraw = true;
					}
					if (calc1[0].hasmissing()) {
						calc1[0].mv = target;
						for (int i = 0; i < calc1[0].opmovers.length; i++) {
							if (calc1[0].opmovers[i].ch[0] == '?') {
								manager.removeMover(calc1[0].opmovers[i]);
							}
						}
					} else {
						calc2[0].mv = target;
						for (int i = 0; i < calc2[0].opmovers.length; i++) {
							if (calc2[0].opmovers[i].ch[0] == '?') {
								manager.removeMover(calc2[0].opmovers[i]);
							}
						}
					}
					vpos = sofar = 0;
					display(manager, target, r.x, r.y, r.width, r.height);
					nexttime = sharkGame.gtime() + MOVETIME*2;
				} else if (lastact == 17) {
					// 17: one copy per step moves into the product's columns of ten; a copy
					// crossing a multiple of ten is split in two, and colors swap on odd vpos so
					// neighbours differ.
					for (int i = 0; i < accumulator.length; i++) {
						if (!accumulator[i].notbg) {
							int num = accumulator[i].val;
							if (sofar%10+num > 10) {
								diffrods = new rod[]{new rod(10-sofar%10, 1, accumulator[i].spec),
										new rod(num-(10-sofar%10), 1, accumulator[i].spec)};
							} else {
								diffrods = new rod[]{new rod(accumulator[i])};
							}
							int y = accumulator[i].y;
							for (int j = 0; j < diffrods.length; j++) {
								diffrods[j].manager = manager;
								diffrods[j].notbg = false;
								diffrods[j].nonum = true;
								if ((vpos&1) == 0) {
									diffrods[j].color1 = accumulator[i].color1;
									diffrods[j].color2 = accumulator[i].color2;
								} else {
									diffrods[j].color2 = accumulator[i].color1;
									diffrods[j].color1 = accumulator[i].color2;
								}
								diffrods[j].w = diffrods[j].width();
								diffrods[j].h = diffrods[j].depth();
								// Example: with sofar 13 the next piece goes to column 13/10 = 1,
								// three dims up from the bottom.
								int x = target[0].x+sofar/10*target[0].spec.dim*16384/manager.screenwidth;
								int y1 = target[0].y+target[0].h-diffrods[j].h-
										sofar%10*target[0].spec.dim*16384/manager.screenheight;
								// Pieces of the last, partial column shift half a piece width
								// right once at least ten are placed.
								if (single.val*single2.val-sofar <= single.val*single2.val%10 && sofar >= 10) {
									x += diffrods[j].w/2;
								}
								manager.addMover(diffrods[j], accumulator[i].x, y);
								diffrods[j].moveto(x, y1, MOVETIME);
								y += diffrods[j].h;
								sofar += diffrods[j].val;
								if (sofar%10 == 0) {
									vpos = 0;
								} else {
									vpos++;
								}
							}
							accumulator[i].notbg = true;
							nexttime = sharkGame.gtime() + MOVETIME;
							return;
						}
					}
					lastact = 18;
					nexttime = sharkGame.gtime() + MOVETIME;
				} else if (lastact == 18) {
					// 18: the product rods are revealed side by side, overlapping by one unit,
					// with the partial last rod shifted like its pieces.
					for (int i = 0; i < accumulator.length; i++) {
						accumulator[i].notbg = false;
					}
					for (int i = 0; i < target.length; i++) {
						target[i].notbg = true;
						target[i].dontdraw = false;
						if (i > 0) {
							target[i].x = target[i].tox = target[i-1].x+target[i-1].width()-
									target[i-1].spec.unit*16384/manager.screenwidth;
							if (i == target.length-1 && target[i].val < 10) {
								int incx = diffrods[diffrods.length-1].w/2;
								target[i].x = target[i].tox += incx;
							}
						}
					}
					nexttime = sharkGame.gtime() + MOVETIME;
					crossedeq = true;
					nextactiongroup();
				} else if (lastact == 19) {
					// 19 in multiplication: the first call moves or turns the known rods and
					// removes the '?' and operator glyphs; the empty accumulator marks that stage.
					if (accumulator == null) {
						accumulator = new rod[0];
						if (fix1 ^ c[0].hasmissing()) {
							single2.moveto(diffrect.x-single2.w, single2.y, MOVETIME);
						} else {
							single.nonum = true;
							single.startrotate = sharkGame.gtime();
							single.timerotate = MOVETIME;
							single.moveto(diffrect.x+single.spec.unit*4*16384/manager.screenwidth,
									single.y+(single2.y1-single.y1)*16384/manager.screenheight,
									MOVETIME);
						}
						int i = c[0].hasmissing() ? 0 : currpos;
						for (int j = 0; j < c[i].opmovers.length; j++) {
							if (c[i].opmovers[j].ch[0] == '?') {
								manager.removeMover(c[i].opmovers[j]);
							}
						}
						for (int j = 0; j < cc.opmovers.length; j++) {
							if (cc.opmovers[j].ch[0] == u.mult) {
								manager.removeMover(cc.opmovers[j]);
							}
						}
						nexttime = sharkGame.gtime() + MOVETIME;
						return;
					}
					// Second call: the rod that stays becomes an arrow, or the turned one is
					// replaced by a horizontal arrow rod.
					if (accumulator.length == 0) {
						accumulator = new rod[single.val];
						if (fix1 ^ c[0].hasmissing()) {
							int y = single2.y2*16384/manager.screenheight;
							single2.isarrow = true;
							single2.w = single2.width();
							single2.h = single2.depth();
							single2.y = single2.toy = y;
							single2.color3 = Color.black;
						} else {
							rodspec spec = copyspec(single.spec);
							spec.vert = false;
							int y = single2.y+single2.h-single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight;
							int x = single.tox;
							manager.removeMover(single);
							single = new rod(single.val, single.type, spec);
							single.manager = manager;
							single.isarrow = true;
							single.color3 = Color.black;
							single.w = single.width();
							single.h = single.depth();
							manager.addMover(single, diffrect.x,single2.y+single2.h-single.h-
									single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight);
						}
					}
					for (int i = 0; i < diffrods.length; i++) {
						if (diffrods[i] == null) continue;
						// A group whose destination already lies within diffrect becomes the next
						// copy of single2 in the row, and the group is removed, including its
						// second half when it was split.
						if (diffrods[i].tox >= diffrect.x && diffrods[i].tox <= diffrect.x+diffrect.width) {
							for (int j = 0; j < accumulator.length; j++) {
								if (accumulator[j] == null) {
									if (j == 0) {
										rodspec spec = copyspec(single2.spec);
										spec.numinside = true;
										accumulator[0] = new rod(single2);
										accumulator[0].spec = spec;
									} else {
										accumulator[j] = new rod(accumulator[0]);
									}
									manager.addMover(accumulator[j], diffrect.x+j*accumulator[j].spec.dim*16384/manager.screenwidth,
											single2.y+single2.h-accumulator[j].h);
									if (diffrods[i].val < single2.val) {
										manager.removeMover(diffrods[i]);
										diffrods[i] = null;
										manager.removeMover(diffrods[++i]);
										diffrods[i] = null;
									} else {
										manager.removeMover(diffrods[i]);
										diffrods[i] = null;
									}
									break;
								}
							}
						} else {
							int x;
							for (x = 0; x < accumulator.length; x++) {
								if (accumulator[x] == null) {
									break;
								}
							}
							// A split group's two halves move together, stacked, into the next
							// free column.
							if (diffrods[i].val < single2.val && i < diffrods.length-1) {
								diffrods[i].moveto(diffrect.x+x*diffrods[i].spec.dim*16384/manager.screenwidth,
										single2.y+single2.h-diffrods[i].h-diffrods[i+1].val*diffrods[i].spec.dim*16384/manager.screenheight, MOVETIME);
								diffrods[i+1].moveto(diffrect.x+x*diffrods[i].spec.dim*16384/manager.screenwidth,
										single2.y+single2.h-diffrods[i+1].h, MOVETIME);
							} else {
								diffrods[i].moveto(diffrect.x+x*diffrods[i].spec.dim*16384/manager.screenwidth,
										single2.y+single2.h-diffrods[i].h, MOVETIME);
							}
							nexttime = sharkGame.gtime() + MOVETIME;
							return;
						}
					}
					// Every group converted: the remaining rod becomes an arrow and the equals
					// sign is crossed.
					if (fix1 ^ c[0].hasmissing()) {
						rodspec spec = copyspec(single.spec);
						spec.vert = false;
						single = new rod(single.val, single.type, spec);
						single.manager = manager;
						single.isarrow = true;
						single.dontdraw = false;
						single.color3 = Color.black;
						single.w = single.width();
						single.h = single.depth();
						manager.addMover(single, diffrect.x,single2.y+single2.h-single.h-
								single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight);
					} else {
						int y = single2.y+single2.h-single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight;
						single2.isarrow = true;
						single2.dontdraw = false;
						single2.w = single2.width();
						single2.h = single2.depth();
						single2.y = single2.toy = y;
						single2.x = single2.tox = diffrect.x-single2.w;
						single2.color3 = Color.black;
					}
					nexttime = sharkGame.gtime() + MOVETIME;
					crossedeq = true;
					nextactiongroup();
				}
			} else if ((c[currpos].op == 3)) {
				// 19 in division: the same stages as multiplication, with the '?' glyphs removed
				// from the unknown term wherever it lies.
				if (lastact == 19) {
					if (accumulator == null) {
						accumulator = new rod[0];
						if (fix1 ^ c[currpos].hasmissing()) {
							single2.moveto(diffrect.x-single2.w, single2.y, MOVETIME);
						} else {
							single.nonum = true;
							single.startrotate = sharkGame.gtime();
							single.timerotate = MOVETIME;
							single.moveto(diffrect.x+single.spec.unit*4*16384/manager.screenwidth,
									single.y+(single2.y1-single.y1)*16384/manager.screenheight,
									MOVETIME);
						}
						int i = c[0].hasmissing() ? 0 : currpos;
						if (cc.hasmissing()) {
							for (int j = 0; j < c[i].opmovers.length; j++) {
								if (c[i].opmovers[j].ch[0] == '?') {
									manager.removeMover(c[i].opmovers[j]);
								}
							}
						} else if (calc1[0].hasmissing()) {
							for (int j = 0; j < calc1[0].opmovers.length; j++) {
								if (calc1[0].opmovers[j].ch[0] == '?') {
									manager.removeMover(calc1[0].opmovers[j]);
								}
							}
						} else if (calc2[0].hasmissing()) {
							for (int j = 0; j < calc2[0].opmovers.length; j++) {
								if (calc2[0].opmovers[j].ch[0] == '?') {
									manager.removeMover(calc2[0].opmovers[j]);
								}
							}
						}
						nexttime = sharkGame.gtime() + MOVETIME;
						return;
					}
					if (accumulator.length == 0) {
						accumulator = new rod[single.val];
						if (fix1 ^ c[currpos].hasmissing()) {
							int y = single2.y1*16384/manager.screenheight;
							single2.isarrow = true;
							single2.w = single2.width();
							single2.h = single2.depth();
							single2.y = single2.toy = y;
							single2.color3 = Color.black;
						} else {
							rodspec spec = copyspec(single.spec);
							spec.vert = false;
							int y = single2.y+single2.h-single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight;
							int x = single.tox;
							manager.removeMover(single);
							single = new rod(single.val, single.type, spec);
							single.manager = manager;
							single.isarrow = true;
							single.color3 = Color.black;
							single.w = single.width();
							single.h = single.depth();
							manager.addMover(single, diffrect.x,single2.y+single2.h-single.h-
									single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight);
						}
					}
					for (int i = 0; i < diffrods.length; i++) {
						if (diffrods[i] == null) continue;
						if (diffrods[i].tox >= diffrect.x && diffrods[i].tox <= diffrect.x+diffrect.width) {
							for (int j = 0; j < accumulator.length; j++) {
								if (accumulator[j] == null) {
									if (j == 0) {
										rodspec spec = copyspec(single2.spec);
										spec.numinside = true;
										accumulator[0] = new rod(single2);
										accumulator[0].spec = spec;
									} else {
										accumulator[j] = new rod(accumulator[0]);
									}
									manager.addMover(accumulator[j], diffrect.x+j*accumulator[j].spec.dim*16384/manager.screenwidth,
											single2.y+single2.h-accumulator[j].h);
									if (diffrods[i].val < single2.val) {
										manager.removeMover(diffrods[i]);
										diffrods[i] = null;
										manager.removeMover(diffrods[++i]);
										diffrods[i] = null;
									} else {
										manager.removeMover(diffrods[i]);
										diffrods[i] = null;
									}
									break;
								}
							}
						} else {
							int x;
							for (x = 0; x < accumulator.length; x++) {
								if (accumulator[x] == null) {
									break;
								}
							}
							if (diffrods[i].val < single2.val && i < diffrods.length-1) {
								diffrods[i].moveto(diffrect.x+x*diffrods[i].spec.dim*16384/manager.screenwidth,
										single2.y+single2.h-diffrods[i].h-diffrods[i+1].val*diffrods[i].spec.dim*16384/manager.screenheight, MOVETIME);
								manager.bringtotop(diffrods[i]);
								diffrods[i+1].moveto(diffrect.x+x*diffrods[i].spec.dim*16384/manager.screenwidth,
										single2.y+single2.h-diffrods[i+1].h, MOVETIME);
								manager.bringtotop(diffrods[i+1]);
							} else {
								diffrods[i].moveto(diffrect.x+x*diffrods[i].spec.dim*16384/manager.screenwidth,
										single2.y+single2.h-diffrods[i].h, MOVETIME);
								manager.bringtotop(diffrods[i]);
							}
							nexttime = sharkGame.gtime() + MOVETIME;
							return;
						}
					}
					if (fix1 ^ c[currpos].hasmissing()) {
						rodspec spec = copyspec(single.spec);
						spec.vert = false;
						single = new rod(single.val, single.type, spec);
						single.manager = manager;
						single.isarrow = true;
						single.dontdraw = false;
						single.color3 = Color.black;
						single.w = single.width();
						single.h = single.depth();
						manager.addMover(single, diffrect.x,single2.y+single2.h-single.h-
								single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight);
						// Unknown divisor: a copy of the arrow turns and moves into the term's
						// slot (LASTMOVEDIV 20), and the next step reveals the term's rod.
						if (c[currpos].hasmissing()) {
							rod t = new rod(single);
							manager.addMover(t, t.x, t.y);
							t.startrotate = sharkGame.gtime();
							t.timerotate = MOVETIME;
							t.moveto(c[currpos].mv[0].x, single2.y+single2.h, MOVETIME);
							single = t;
							lastact = 20;
						}
					} else {
						int y = single2.y+single2.h-single2.depth(single2.val)*single2.spec.unit*16384/manager.screenheight;
						single2.isarrow = true;
						single2.dontdraw = false;
						single2.w = single2.width();
						single2.h = single2.depth();
						single2.y = single2.toy = y;
						single2.x = single2.tox = diffrect.x-single2.w;
						single2.color3 = Color.black;
						if (c[currpos].hasmissing()) {
							rod t = new rod(single2);
							t.notbg = true;
							manager.addMover(t, t.x, t.y);
							t.moveto(c[currpos].mv[0].x, single2.y, MOVETIME);
						}
					}
					nexttime = sharkGame.gtime() + MOVETIME;
					crossedeq = true;
					// LASTMOVEDIV defers the next group by one step.
					if (lastact != 20) {
						nextactiongroup();
					}
				} else if (lastact == 20) {
					((rod[])c[currpos].mv)[0].dontdraw = false;
					((rod[])c[currpos].mv)[0].notbg = true;
					// 20: the term's rod is shown, the moving copy removed, and the next group
					// starts.
					manager.removeMover(single);
					nextactiongroup();
				} else if (lastact == 15) {
					// 15 to 18 in division follow the multiplication steps, but the product is
					// laid out in c[0].rect and only c[0]'s '?' glyphs are removed.
					rodspec spec = copyspec(single.spec);
					spec.vert = false;
					manager.removeMover(single);
					int y = single2.y2*16384/manager.screenheight;
					int x = single.tox;
					single = new rod(single.val, single.type, spec);
					single.isarrow = true;
					single.color3 = Color.black;
					single.w = single.width();
					single.h = single.depth();
					single2.isarrow = true;
					single2.w = single2.width();
					single2.h = single2.depth();
					single2.y = single2.toy = y;
					single2.color3 = Color.black;
					manager.addMover(single, x, y-single.h);
					accumulator = new rod[single.val];
					lastact = 16;
					nexttime = sharkGame.gtime() + MOVETIME/2;
				} else if (lastact == 16) {
					for (int i = 0; i < accumulator.length; i++) {
						if (accumulator[i] == null) {
							if (i == 0) {
								accumulator[0] = new rod(single2);
								accumulator[0].spec = copyspec(single2.spec);
								if (single2.type == 10) {
									accumulator[0].spec.numpos = 0;
								} else {
									accumulator[0].spec.numinside = true;
								}
								manager.addMover(accumulator[i], single.x, single2.y+single2.h-accumulator[0].h);
							} else {
								accumulator[i] = new rod(accumulator[0]);
								manager.addMover(accumulator[i], accumulator[i-1].x+accumulator[0].spec.unit*3*16384/manager.screenwidth,
										accumulator[0].y);
							}
							nexttime = sharkGame.gtime() + MOVETIME/2;
							return;
						}
					}
					lastact = 17;
					Rectangle r = c[0].rect;
					target = setuprods2(single2.spec, single.val*single2.val);
					for (int i = 0; i < target.length; i++) {
						target[i].dontdraw = true;
					}
					for (int i = 0; i < c[0].opmovers.length; i++) {
						if (c[0].opmovers[i].ch[0] == '?') {
							manager.removeMover(c[0].opmovers[i]);
						}
					}
					vpos = sofar = 0;
					display(manager, target, r.x, r.y, r.width, r.height);
					nexttime = sharkGame.gtime() + MOVETIME*2;
				} else if (lastact == 17) {
					for (int i = 0; i < accumulator.length; i++) {
						if (!accumulator[i].notbg) {
							int num = accumulator[i].val;
							if (sofar%10+num > 10) {
								diffrods = new rod[]{new rod(10-sofar%10, 1, accumulator[i].spec),
										new rod(num-(10-sofar%10), 1, accumulator[i].spec)};
							} else {
								diffrods = new rod[]{new rod(accumulator[i])};
							}
							int y = accumulator[i].y;
							for (int j = 0; j < diffrods.length; j++) {
								diffrods[j].notbg = false;
								diffrods[j].nonum = true;
								if ((vpos&1) == 0) {
									diffrods[j].color1 = accumulator[i].color1;
									diffrods[j].color2 = accumulator[i].color2;
								} else {
									diffrods[j].color2 = accumulator[i].color1;
									diffrods[j].color1 = accumulator[i].color2;
								}
								diffrods[j].w = diffrods[j].width();
								diffrods[j].h = diffrods[j].depth();
								int x = target[0].x+sofar/10*target[0].spec.dim*16384/manager.screenwidth;
								int y1 = target[0].y+target[0].h-diffrods[j].h-
										sofar%10*target[0].spec.dim*16384/manager.screenheight;
								if (single.val*single2.val-sofar <= single.val*single2.val%10 && sofar >= 10) {
									x += diffrods[j].w/2;
								}
								manager.addMover(diffrods[j], accumulator[i].x, y);
								diffrods[j].moveto(x, y1, MOVETIME);
								y += diffrods[j].h;
								sofar += diffrods[j].val;
								if (sofar%10 == 0) {
									vpos = 0;
								} else {
									vpos++;
								}
							}
							accumulator[i].notbg = true;
							nexttime = sharkGame.gtime() + MOVETIME;
							return;
						}
					}
					lastact = 18;
					nexttime = sharkGame.gtime() + MOVETIME;
				} else if (lastact == 18) {
					for (int i = 0; i < accumulator.length; i++) {
						accumulator[i].notbg = false;
					}
					for (int i = 0; i < target.length; i++) {
						target[i].notbg = true;
						target[i].dontdraw = false;
						if (i > 0) {
							target[i].x = target[i].tox = target[i-1].x+target[i-1].width()-
									target[i-1].spec.unit*16384/manager.screenwidth;
							if (i == target.length-1 && target[i].val < 10) {
								// shift the last, partial rod by half a rod width
								int incx = diffrods[diffrods.length-1].w/2;
								target[i].x = target[i].tox += incx;
							}
						}
					}
					nexttime = sharkGame.gtime() + MOVETIME;
					crossedeq = true;
					nextactiongroup();
				}
			}
		}

		/**
		 * Called with the current time; does nothing before nexttime, then takes exactly one step.
		 */
		public void execute(long sharktime)
		{
			if (sharktime < nexttime) return;
			next();
		}
    }
}
