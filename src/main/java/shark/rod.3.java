package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class rod extends mover {
    public rodspec spec;
    rod[] group;
    public boolean needunit;
    public boolean need10;
    public boolean need100;
    public int val;
    public int actual;
    public int target = -1;
    public int type;
    public int splitoff;
    public rod[] splitup;
    public String s;
    public String s2; // labels of the split-up parts joined together

    // colors
    public Color color1;
    public Color color2;
    public Color color3;
    public int x1;
    public int x3;
    public int y2;

    public boolean neg;
    public boolean specialneg;
    public boolean isarrow;
    public boolean pickupall;
    public boolean scattered;

    boolean isfraction;

    public static int fractionboost = 16;
    public static int depthboost = 1;

    public n fr;
    public n markfr;
    public int markpos;

    public static int lcm = 1;

    public static class rodspec {
        public boolean numinside;
        public boolean vert;
        public boolean showindividual;
        public boolean show3d;
        public boolean selectgroup;
        public boolean selectpart;
        public boolean canadd;
        public boolean mousecontrol;
        public boolean linerods;
        public boolean surround;
        public byte allow;
        public byte numpos;
        public Font font;
        public Font bigfont;
        public FontMetrics m;
        public FontMetrics mb;
        public n.nspec nspec;
        public n.nspec bignspec;
        public int unit;
        public int dim;
        public int inc3d;
        public int numberh;
        public int numberw;
        int incx;
        int incx2;
        int incy;
        int maxht;
        public byte blockwhere;
        public int lborder = 4;
        public int rborder = 4;
        public int tborder = 4;
        public int bborder = 4;
        public Color invisiblecolor;
    }

    /**
     * Does nothing while m.mousemovertot is non-zero, so the flag is set on every rod at once or
     * on none.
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

    public static int totval(runMovers m) {
        int total = 0;
        for (int n = 0; n < m.mtot; n++) {
            if (m.m[n] instanceof rod)
                total += ((rod) m.m[n]).val;
        }
        return total;
    }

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
        resize(spec2);

        for (int i = 0; i < n.length; i++) {
            if (n[i] == 10 && type == 10) {
                rodspec r = copyspec(spec2);
                r.numpos = 0;
                splitup[i] = new rod(n[i], type, r);
            } else {
                splitup[i] = new rod(n[i], type, spec2);
            }
            // Widths are in grid units, scaled into a 16384-wide coordinate space. For example, 30
            // units with spec.unit 4 on a 1024-pixel screen gives 30*4*16384/1024 = 1920.
            splitup[i].w = splitup[i].width(splitup[i].actual) * spec.unit * 16384 / manager.screenwidth;
            splitup[i].h = splitup[i].depth(splitup[i].actual) * spec.unit * 16384 / manager.screenheight;
            splitup[i].manager = manager;
            total += n[i];
        }
        setval(total);
        // All positive parts are listed first, joined by "+". The negative labels are then
        // appended with no separator, whatever their order in n.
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

        if (group != null) {
            redisplay(group);
        }
    }

    void tempsplit() {
        int[] temp = null;
        n[] temp2 = null;
        if (isfraction) {
            temp2 = new n[2];
            // Splits into a whole part and a remainder. For example, 7/3 becomes 2/1 and 1/3.
            temp2[0] = new n(fr.v / fr.d, 1);
            temp2[1] = new n(fr.v % fr.d, fr.d);
        } else {
            temp = new int[2];
            // The split is at 10*lcm. For example, val 23 with lcm 1 gives 10 and 13. If val is
            // below 10*lcm, the second part is negative.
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
        if (!isfraction) {
            spec2.numpos = 0;
        }
        resize(spec2);

        for (int i = 0; i < 2; i++) {
            if (isfraction) {
                splitup[i] = new rod(temp2[i], spec2);
                if (i == 1) {
                    // Only the remainder piece carries the mark.
                    splitup[1].markfr = markfr;
                    splitup[1].markpos = markpos;
                }
            } else {
                splitup[i] = new rod(temp[i], type, spec2);
            }
            splitup[i].neg = neg;
            splitup[i].manager = manager;
            splitup[i].w = splitup[i].width();
            splitup[i].h = splitup[i].depth();
        }
    }

    void tempsplitdecimal() {
        int[] temp = null;

        // Each set flag adds one digit part. For example, val 347 with lcm 100 gives 300, 40 and
        // 7. With lcm 10, val 34 gives 30 and 4. At least one flag must be set, or temp is still
        // null when its length is read.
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

    rod[] findtarget() {
        int i;
        rod next;
        for (i = 0; i < manager.mtot; i++) {
            // A target of -1 means no target. The first rod whose val differs from its target
            // decides the group returned.
            if (manager.m[i] instanceof rod && ((next = (rod) manager.m[i]).target) >= 0 && next.target != next.val) {
                return next.group;
            }
        }
        return null;
    }

    /**
     * selectgroup, selectpart, canadd, mousecontrol, linerods and invisiblecolor are not copied,
     * so they keep their defaults in the copy. Font and metrics objects are shared, not cloned.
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

        // The offsets use r2's own borders, numinside and numpos, not r's. An outside number adds
        // 4*dim/3. For example, dim 12 adds 16.
        r2.incx = r2.lborder + (r2.numinside || r2.numpos != 2 ? 0 : 4) * r2.dim / 3;
        r2.incx2 = r2.rborder + (r2.numinside || r2.numpos != 3 ? 0 : 4) * r2.dim / 3;
        r2.incy = r2.bborder + (r2.numinside || r2.numpos != 5 ? 0 : 4) * r2.dim / 3;
    }

    /**
     * Recomputes how much of the rod the pointer would take. Returns true only when that amount
     * changed.
     */
    public boolean newsplitoff(int x, int y, int mousex, int mousey) {
        // The local keeps the old value for the comparison on return.
        int splitoff = this.splitoff;

        if (val == 0) {
            this.splitoff = 0;
            return (this.splitoff != splitoff);
        }

        // The test uses strict inequalities, so a point exactly on an edge counts as outside.
        if (x <= this.x || x >= this.x + this.w || y <= this.y || y >= this.y + this.h) {
            this.splitoff = 0;
        } else {
            x = Math.max(0, mousex - this.x1);
            y = Math.max(0, mousey - this.y2);
            if (type == 1) {
                if (spec.vert) {
                    // Counts cubes from the start of the rod, clamped to 1..min(10, val). For
                    // example, a pointer offset of 30 with dim 12 gives 30/12+1 = 3.
                    this.splitoff = Math.max(1, Math.min(Math.min(10, val), y / spec.dim + 1));
                } else {
                    this.splitoff = Math.max(1, Math.min(Math.min(10, val), x / spec.dim + 1));
                }
            } else if (type == 10) {
                if (!spec.vert) {
                    // The result is a multiple of 10, at least 10 and at most min(100, val).
                    this.splitoff = Math.max(10, Math.min(Math.min(100, val), (y / spec.dim) * 10));
                } else {
                    this.splitoff = Math.max(10, Math.min(Math.min(100, val), (Math.max(0, x3 - mousex) / spec.dim + 1) * 10));
                }
            } else if (type == 100) {
                if (mousey < y2) {
                    // Each inc3d step above or to the right of the front face takes one more layer
                    // of 100.
                    this.splitoff = Math.max(0, Math.min(Math.min(1000, val), (y2 - mousey) / spec.inc3d * 100));
                } else if (mousex > x3) {
                    this.splitoff = Math.max(0, Math.min(Math.min(1000, val), (mousex - x3) / (spec.inc3d) * 100));
                } else {
                    this.splitoff = Math.min(100, val);
                }
            } else {
                if (spec.vert) {
                    // The result is a multiple of 1000, with one step per 10*dim.
                    this.splitoff = Math.max(0, Math.min(Math.min(10000, val), (mousey - y2) / (spec.dim * 10) * 1000));
                } else {
                    this.splitoff = Math.max(0, Math.min(Math.min(10000, val), (mousex - x1) / (spec.dim * 10) * 1000));
                }
            }
        }

        // When hovering with nothing selected, a rod of at most ten of its type is taken whole.
        if (mouseOver && this.splitoff == 0 && val <= type*10) {
            this.splitoff = val;
        }
        return (this.splitoff != splitoff);
    }

    /**
     * The result is in grid units of 3 per cube, plus 1 for the 3D edge. For example, a horizontal
     * type-1 rod of 4 is 12, or 13 with show3d.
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

    public int width(n fr) {
        if (scattered) {
            return ((3 * 5 + (spec.show3d ? 1 : 0)) * spec.unit * 16384 / manager.screenwidth);
        }
        if (spec.vert) {
            return ((3 + (spec.show3d ? 1 : 0)) * spec.unit * 16384 / manager.screenwidth);
        }
        return (spec.unit * 16384 * (3 * fr.v*fractionboost + (spec.show3d ? fr.d : 0)) / fr.d / manager.screenwidth);
    }

    public int widthu(n fr) {
        if (scattered) {
            return (3 * 5 + (spec.show3d ? 1 : 0));
        }
        if (spec.vert) {
            return (3 + (spec.show3d ? 1 : 0));
        }
        // Divides rounding up. For example, v 1, d 5 and fractionboost 16 give (48+4)/5 = 10.
        return (3 * fr.v*fractionboost + (spec.show3d ? fr.d : 0) + fr.d - 1) / fr.d;

    }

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


    public int depth(int n) {
        if (type == 1) {
            // depthboost applies only to type-1 rods here.
            return ((3 * (spec.vert ? n : 1) + (spec.show3d ? 1 : 0)) *depthboost);
        } else if (type == 10) {
            return (3 * (spec.vert ? 10 : n / 10) + (spec.show3d ? 1 : 0));
        } else if (type == 100) {
            return (30 + n / 100);
        }
        return (3 * (spec.vert ? n / 100 : 10) + (spec.show3d ? 10 : 0));
    }

    public int depth(n fr) {
        if (spec.vert) {
            return (spec.unit * 16384 * (3*fr.v*fractionboost + (spec.show3d ? fr.d : 0)) / fr.d / manager.screenwidth);
        }
        return ((3 + (spec.show3d ? 1 : 0)) * spec.unit *depthboost * 16384 / manager.screenheight);
    }

    public int depthu(n fr) {
        if (spec.vert) {
            return (spec.unit * 16384 * (3*fr.v*fractionboost + (spec.show3d ? fr.d : 0) + fr.d - 1) / fr.d);
        }
        return ((3 + (spec.show3d ? 1 : 0))*depthboost);
    }

    @Override
    public void paint(Graphics g, int x, int y, int w, int h) {
        if(specialneg){
            // An empty label draws nothing at all, not even the box.
            if(s.length() == 0){
                return;
            }
            int x2 = x + w / 2;
            int y2 = y + h/ 2;
            g.setColor(color1);
            // The box is drawn upward from y, not downward.
            g.fillRect(x, y - h, w, h);
            g.setColor(color2);
            g.setFont(spec.font);
            g.drawRect(x, y - h, w, h);
            // A second rect one pixel inside gives a 2-pixel border.
            g.drawRect(x + 1, y - h + 1, w - 2, h - 2);
            g.setColor(color3);
            x2 -= spec.m.stringWidth(s) / 2;
            y2 += spec.m.getAscent() /2 - h;
            // A numpos of 0 hides the label but still draws the box.
            if(spec.numpos != 0){
                if (isfraction) {
                    n.paint(g, spec.nspec, s, x, y, w, h);
                } else {
                    g.drawString(s, x2, y2);
                }
            }
        }
        else if (isarrow) {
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
            // Arrowheads and shafts are drawn only when val exceeds 1. Otherwise just the label is
            // shown.
            if(val > 1){
                if(spec.vert){
                    // The shafts stop 2 pixels short of the text on each side.
                    g.drawLine(x2, ty - spec.m.getAscent() - 2, x2, y);
                    g.drawLine(x2, ty + 2, x2, y + h);
                    g.drawLine(x2, y, x2 - d2,  y + d2*2);
                    g.drawLine(x2, y, x2 + d2, y + d2*2);
                    g.drawLine(x2, y + h, x2 - d2, y + h - d2*2);
                    g.drawLine(x2, y + h, x2 + d2, y + h - d2*2);
                }
                else {
                    g.drawLine(x, y2, tx, y2);
                    // x2*2 - tx mirrors the text's left edge about the centre, so the right shaft
                    // ends at the text's right edge.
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
}
