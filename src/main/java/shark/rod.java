package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

/**
  Numeric rod class. This 'rod' may be split into any number of other rods, or added to other rods.
*/
public class rod extends mover {

    public static class rodspec {
        public Font font;
        public Font bigfont;
        public FontMetrics m;
        public FontMetrics mb;
        public n.nspec nspec;
        public n.nspec bignspec;
        public int unit;
        public int dim;
        public int inc3d;
        public boolean vert;
        public boolean showindividual;
        public int numberh;
        public int numberw;
        public int lborder = 4;
        public int rborder = 4;
        public int tborder = 4;
        public int bborder = 4;
        public boolean show3d;
        public byte numpos; // 0 NONE 1 MIDDLE 2 LEFT 3 RIGHT 4 TOP 5 BOTTOM
        public boolean numinside;
        public boolean selectgroup;
        public boolean selectpart; // in addition to selectgroup
        public boolean mousecontrol;
        public boolean canadd; // allow mouse controlled dragging onto and off other rods.
        public byte allow; // NONE,TOP,RIGHT,BOTTOM,LEFT,SPREAD
        public boolean linerods;
        public boolean surround; // make invisible big enough to fit everything
        public byte blockwhere; // NONE etc, to hang rod.
        public Color invisiblecolor;
        int incx;
        int incx2;
        int incy;
        int maxht;
    }

    /**
     * These three tables are parallel and indexed 0..10. Index 10 also serves every type other
     * than 1, so each table needs 11 entries in the same order.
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
    public static final byte NONE = 0;
    public static final byte MIDDLE = 1;
    public static final byte LEFT = 2;
    public static final byte RIGHT = 3;
    public static final byte TOP = 4;
    public static final byte BOTTOM = 5;
    public static final byte SPREAD = 6;

    public rodspec spec;

    // position of target where a dropped(fitted) rod will be, in its place group array
    // -1 means not fitted
    public int target = -1;

    public int type; // type 0 means fraction.

    public n fr;
    public n actualfr;
    public int val; // abs size, may be bigger than 10
    public n markfr;
    public int markpos;
    Rectangle markfrrect;
    public int actual;
    public boolean neg;
    public int numlen; // length of s
    public String s; // cached value
    public String s2; // cached value
    public Color color1, color2, color3;
    public int unith; // these will be different from the original rod.h, rod.w if 3d
    public int unitw;
    public int x1;
    public int x2;
    public int x3;
    public int x4;
    public int y1;
    public int y2;
    public int y3;
    public int y4;
    public int xx;
    public int yy;
    rod[] group; // group of rods that move with this mouse-controlled rod
    int lastmousex, lastmousey;
    public boolean flashing;
    public boolean dontdraw;
    public boolean invisible;
    public boolean notbg; // dont repaint the rod's own background
    public boolean nonum; // no number displayed
    public boolean isarrow;
    public boolean addarrow;
    public boolean got10,got100,gotunit;
    public boolean gotfr;
    public boolean need10,need100,needunit;
    public boolean fitin;
    public boolean fitbackin;
    public boolean vfitin; // fit into 'v'
    public boolean beenaway; // been away from shape, ie overlapping it.
    public boolean keepinvisible;
    public Color invisibleborder;
    public Color invisiblemiddle;
    public int createnew; // move to this array and draw this rod.
    public int creatednew; // this is set to createnew when the drawer actually does it.
    public int fitadd; // the number that this should add to, while visible.
    /**
     * lcm is static and read only when the display string is built. Changing it leaves existing
     * rods' s unchanged.
     */
    public static int lcm=1; // if this is one they are no remainders (need not be but it simplifies things),
    //        if this is 10 there are unit remainders only,
    //        if this is 100 there are unit and 10 remainders.
    public boolean specialneg;
    public boolean pickupall;
    public int splitoff;
    public int splitx,splity;
    public boolean collecting;
    // for drawrotate routine, rather an addition to the concept of the object, but saves make a special class
    public long startrotate;
    public static int MOVETIME=1000;
    public int timerotate;
    public boolean scattered;
    rod unitrod;
    int[] scatterx;
    boolean selectedfordrop; // for drag select.

    boolean isfraction; // actually could just check type
    // support for splitup rods, in case any one of them is a fraction.
    // if any of them is a fraction then all of them should be.
    public rod[] splitup;
    public static boolean pending;
    public static int fractionboost=16; // how much extra to allow for a fraction
    public static int depthboost=1;
    public boolean padding;
    public boolean rightnotfree;
    public boolean leftisfree;

    /**
       point to set in pointarray if we want to know which point was last selected in this rod.
    */
    Point lastSelectedPointRod;


    public rod(int val,int type,rodspec spec) {
        super(false);
        this.spec=spec;
        this.type = type;
        setval(val);
    }

    public rod(n fr,rodspec spec) {
        super(false);
        this.spec=spec;
        type=0; // set type of fraction
        isfraction=true;
        setval(fr);
    }

    public void setval(int val){
        // val is always non-negative. Only neg carries the sign, and callers combine the two.
        this.val = Math.abs(val); // abs val
        neg = (val < 0);
        if (lcm>1) s = (new n(val,lcm,(byte)6)).display();
        else s = String.valueOf(val); // change val into string for display
        numlen = s.length();
        if (type==1) {
            int lev; // index into the color tables
            if (lcm>1){
                if (this.val<lcm) {
                    lev=0;
                    color1 = rodcolor[lev];
                } else {
                    // With lcm>1, val is counted in lcm units and capped at index 10. With lcm 10,
                    // val 35 gives 1+min(9,2) = 3, and val below lcm uses index 0.
                    lev=1+Math.min(9,this.val/lcm-1);
                    color1 = rodcolor[lev];
                }
            } else {
                // Here val 0 gives min(9,-1) = -1, so index 0. val 12 caps at index 10.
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

        // Selectability follows spec.selectgroup each time the value is set.
        mouseSensitive = spec.selectgroup; // could delay this until dropped.
        actual = this.val;
        if (splitup!=null) {
            // actual is highest rod in splitup array
            actual=0;
            int sumneg=0;
            for (int i=0;i<splitup.length;i++) {
                if (!splitup[i].neg) actual+=splitup[i].val; else sumneg+=splitup[i].val;
            }
            // Size for the larger side of the split. Parts +3, +4 and -5 give actual 7, so all
            // pieces fit in the drawn length.
            actual=Math.max(actual,sumneg);
        }
        // A number placed outside at LEFT or RIGHT widens the rod by 3 per character. One placed
        // at TOP or BOTTOM adds 4 to the height.
        unitw = width(actual) + spec.lborder + spec.rborder + ((!spec.numinside &&
            (spec.numpos == 2 || spec.numpos == 3)) ? numlen * 3 : 0);
        unith = depth(actual) + spec.tborder + spec.bborder + ((!spec.numinside &&
            (spec.numpos == 4 || spec.numpos == 5)) ? 4 : 0);
    }

    public void setval(n value){
        // The numerator is stored as a magnitude and the sign is kept in neg, as for integer rods.
        this.fr= new n(Math.abs(value.v),value.d);
        neg = (value.v< 0);
        // For fractions val holds the denominator, not a size.
        this.val=fr.d;
        s = fr.toString();
        numlen = s.length();
        if (fr.v>fr.d) {
            // The colour index is the whole-number part, capped at 10. For example, 7/2 gives 3. A
            // value of 1 or less uses index 1.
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
        unitw = widthu(actualfr) + spec.lborder + spec.rborder + ((!spec.numinside &&
            (spec.numpos == 2 || spec.numpos == 3)) ? numlen * 3 : 0);
        unith = depthu(actualfr) + spec.tborder + spec.bborder + ((!spec.numinside &&
            (spec.numpos == 4 || spec.numpos == 5)) ? 4 : 0);
    }

    public rod(rod original) {
        super(false);
        this.spec=original.spec;
        val = original.val;
        actual = original.actual;
        type = original.type;
        neg = original.neg;
        // A fraction's text is copied. An integer's text is rebuilt from val and neg with the
        // current lcm.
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

    @Override
    public void changeImage(long time) {
        // Only one case acts: exactly one mouse-controlled mover, a rod of the same type.
        if (manager.mousemovertot==1 && (manager.mousemovers[0] instanceof rod) &&
        (((rod)(manager.mousemovers[0])).type==type)) { // any two rods, one mouse controlled.
            rod r1 = (rod)manager.mousemovers[0];
            // A dragged rod of exactly the size fitadd joins this rod. The corners compared depend
            // on vert and type. Both offsets must be under spec.dim.
            if (fitadd==r1.val) {
                int a,b;
                a=b=0;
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
                if (a < spec.dim && b < spec.dim) {
                    fitadd=0;
                    // This rod becomes a split rod of the two values. The dragged rod is removed.
                    splitup(new int[]{val,r1.val});
                    manager.finishwith(r1);
                }
            } else if ((fitin || fitbackin) && invisible
                    && ((!isfraction && r1.val==val) || (isfraction && n.e(r1.fr,fr)) || vfitin)
                    && r1.y1>0) { // allows 'fitin' for fractions as well
                if (Math.abs(r1.x1 - x1) < spec.dim && Math.abs(r1.y1 - y1) < spec.dim) {
                    // For fitbackin, the rod must first have left this rod's box (beenaway).
                    // Otherwise a rod just lifted out would drop straight back in.
                    if (!fitbackin || beenaway) {
                        if (vfitin) {
                            this.setval(r1.val);
                            // Resize to the new value plus spec.unit scaled to the screen. With
                            // unit 4 and screenwidth 1024, 4*16384/1024 adds 64.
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
                if (Math.abs(r1.y1-y1)<spec.dim) {
                    // now check if any of the 'needed' things are present.
                    needunit=val/lcm!=0;
                    need10=(lcm==10 && val%10!=0)|| (lcm==100 && ((val/10)%10)!=0);
                    need100=lcm==100 && val%10!=0;
                    boolean ok=false;
                    if (needunit &&  r1.val==val/lcm*lcm && Math.abs(r1.x1-x1)<spec.dim) {ok=true; gotunit=true;}
                    else if (need10 &&  ((lcm==10 && r1.val==val%10 && Math.abs(r1.x3-x3)<spec.dim) || (lcm==100 && r1.val==val/10%10*10)))  {ok=true; got10=true;}
                    else if (need100 && r1.val==val%10 && Math.abs(r1.x3-x3)<spec.dim)  {ok=true; got100=true;}
                    if (ok) {
                        // One piece is taken per call. The rod stays invisible and pending until
                        // every needed flag has its matching got flag.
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
        // pending is static, so a half-finished multi-piece fit on any rod holds off this cancel
        // logic for every rod until all pieces arrive.
        if (invisible  && !pending) {
            // check if clicking but none in fitarea, stop both invisible and fitin
            if (!fitin && !fitbackin && !keepinvisible) { // fitin always stays invisible until 'release'
                // No rod is being dragged, so the click ended without a fit, and the rod shows
                // again.
                if (manager.mousemovertot==0) {
                    invisible=false;
                    ended=false;
                }
                else if (manager.mousemovers[0] instanceof rod) {
                    rod r1 = (rod) manager.mousemovers[0];
                    // The dragged rod's box no longer overlaps this one, so arm fitbackin. It will
                    // then refit when brought back, or show again on release.
                    if ((r1.x > x + w) || (r1.x + r1.w < x) || (r1.y > y + h) || (r1.y + r1.h < y)) {
                        fitbackin = true;
                        ended = false;
                    }
                }
            } else if (fitbackin && manager.mousemovertot==0) {
                beenaway=false;
                fitbackin=false;
                invisible=false;
                ended=false;
            }
        }
        // Split-off is recomputed only when the mouse has moved since the last call.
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
        // A target of 0 or more means that rod is fitted.
        for (int i=0;i<set.length;i++) if (set[i].target>=0) return true;
        return false;
    }

    /**
     * Every mouse mover is cast to rod, so any other mover type here would throw. The strict
     * comparisons mean rods that only touch at an edge do not count.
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

}
