/*
 * Shows a grid of value buttons with one row per decimal place that the accepted choices touch,
 * and can add carry and decompose buttons to a row. The constructor picks the rows and the enabled
 * buttons, and newlist builds the labels. paint sizes the font, draws the grid and marks the
 * button under the mouse. mouseClicked passes the marked button's value to the subclass's newval,
 * or beeps if that button is not enabled.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**********************************************************
 *
 * A button pad of n-digit values (optionally with carry and decompose buttons),
 * which calls newval with the selected value.
 *
 */
public abstract class buttonpad extends mover {

    /**
     * Button values, one row per wanted place; carry and decompose buttons hold values offset by
     * CARRY or DECOMPOSE.
     */
    int[][] val;
    String[][] s;
    int[] bw;
    int bh, oldbh;
    /**
     * markx and marky index the highlighted button, or are -1 when the mouse is off the pad.
     */
    int cw, cy, markx=-1, marky=-1;
    Font font;
    FontMetrics m;

    // Pass in the accepted values; these decide which rows are shown and which buttons are allowed.
    public buttonpad(int[] extrachoices) {
        super(false);
        // Each choice marks its row. CARRY+10 gives numberlen(10)-2 = 0, the units row it carries
        // out of. DECOMPOSE-10 gives numberlen(10)-1 = 1, the tens row.
        for (int k=0; k<extrachoices.length; k++) {
            if (extrachoices[k]>CARRY) {
                final int level = u.numberlen(extrachoices[k]-CARRY)-2;
                wantcarry[level]=true;
                want[level]=true;
            } else if (extrachoices[k]<DECOMPOSE) {
                final int level = u.numberlen(DECOMPOSE-extrachoices[k])-1;
                wantdecompose[level]=true;
                want[level]=true;
            } else {
                final int level = u.numberlen(extrachoices[k])-1;
                // Plain choices beyond the table's rows are ignored.
                if (level<want.length) want[level]=true;
            }
        }
        int count = 0;
        for (int k=0; k<want.length; k++) if (want[k]) count++;
        val = new int[count][];
        allow = new boolean[count][];
        int i = 0;
        // Rows stay in place order; a carry button follows the nine digits, and a decompose button
        // comes after that.
        for (int k=0; k<want.length; k++) if (want[k]) {
            val[i] = vallist[k];
            if (wantcarry[k]) {
                val[i] = u.addint(val[i], CARRY+u.tenpower[k+1]);
            }
            if (wantdecompose[k]) {
                val[i] = u.addint(val[i], DECOMPOSE-u.tenpower[k]);
            }
            allow[i] = new boolean[val[i].length];
            i++;
        }
        // A button is enabled only if its exact value is in extrachoices, so other digits in a
        // shown row stay disabled.
        for (int k=0; k<val.length; k++) for (int ka=0; ka<val[k].length; ka++) {
            for (int kb=0; kb<extrachoices.length; kb++) {
                if (val[k][ka]==extrachoices[kb]) {
                    allow[k][ka]=true;
                    break;
                }
            }
        }
        newlist();
    }

    public void newlist() { // rewrites the button labels as s[][]
        s = new String[val.length][];
        bw = new int[s.length];
        // A null font makes paint redo the layout.
        font = null;
        for (int k=0; k<s.length; k++) {
            s[k] = new String[val[k].length];
            for (int ka=0; ka<s[k].length; ka++) {
                final int v = val[k][ka];
                if (v>CARRY) {
                    // The two leading spaces leave room for the triangle that paint draws.
                    s[k][ka] = "  "+String.valueOf(v-CARRY);
                } else if (v<DECOMPOSE) {
                    s[k][ka] = "  "+String.valueOf(DECOMPOSE-v);
                } else {
                    s[k][ka] = String.valueOf(v);
                }
            }
        }
        mouseSensitive = true;
        ended = false;
    }

    static final int[][] vallist = new int[][]{
        {1,2,3,4,5,6,7,8,9},
        { 10, 20, 30, 40, 50, 60, 70, 80, 90},
        { 100, 200, 300, 400, 500, 600, 700, 800, 900},
        { 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000}
    };

    boolean want[] = new boolean[vallist.length];
    boolean wantcarry[] = new boolean[want.length];
    boolean wantdecompose[] = new boolean[want.length];
    boolean allow[][];
    public static final int CARRY = 100000;
    public static final int DECOMPOSE = -100000;

    public void mouseClicked(int x, int y) {
        if (manager==null) return;

        if (markx<0) return;

        // the marked button (set in paint) is used rather than x,y

        if (allow[marky][markx]) {
            newval(val[marky][markx]);
        } else {
            noise.beep();
            if (manager.currgame!=null) manager.currgame.error();
        }
    }

    public abstract void newval(final int v); // handle selected value

    public void paint(Graphics g, int x, int y, int w, int h) {
        if (val==null) return;

        keepMoving = mouseOver;

        // Layout is redone only after newlist or a height change. cw first takes the narrowest
        // per-character space any button allows. The font is fitted to that and to 7/8 of the row
        // height, and then cw becomes the real width of '0'.
        if (font==null || h!=oldbh) {
            bh = h/val.length;
            cw = 999;
            for (int k=0; k<val.length; k++) {
                bw[k] = w/val[k].length;
                for (int ka=0; ka<val[k].length; ka++) {
                    cw = Math.min(cw, bw[k]/u.numberlen(val[k][ka]));
                }
            }
            font = sharkGame.sizeFont(new String[]{"0"}, cw, bh*7/8);
            m = sharkStartFrame.mainFrame.getFontMetrics(font);
            cw = m.charWidth('0');
            cy = (bh-m.getHeight()+m.getDescent())/2+m.getAscent();
            oldbh = h;
        }
        g.setFont(font);

        // While the mouse button is held, the mark is frozen, so the click acts on the pressed
        // button. Otherwise the cursor position is clamped into the grid.
        if (!mouseDown) {
            if (mouseOver) {
                marky = Math.max(0, Math.min(val.length-1, (manager.mouseys-y)/bh));
                markx = Math.max(0, Math.min(val[marky].length-1, (manager.mousexs-x)/bw[marky]));
            } else markx=marky=-1;
        }

        for (int k=0; k<val.length; k++) {
            final int by = y+bh*k;
            for (int ka=0; ka<val[k].length; ka++) {
                g.setColor(Color.darkGray);
                final int bx = x+bw[k]*ka;
                g.fillRect(bx, by, bw[k], bh);
                g.setColor(Color.white);
                int tx = bx+(bw[k]-cw*s[k][ka].length())/2; // center for actual string
                g.drawString(s[k][ka], tx, by+cy);
                // Carry draws a downward triangle, and decompose an upward one, two characters
                // wide, spanning from the row top to the baseline.
                if (val[k][ka]>CARRY) {
                    g.fillPolygon(new int[]{tx, tx+cw, tx+2*cw}, new int[]{by, by+cy, by}, 3);
                } else if (val[k][ka]<DECOMPOSE) {
                    g.fillPolygon(new int[]{tx, tx+cw, tx+2*cw}, new int[]{by+cy, by, by+cy}, 3);
                }
                // The marked button is drawn pressed while the mouse is down and outlined in white
                // while hovered.
                if (k==marky && ka==markx) {
                    u.buttonBorder(g, new Rectangle(bx, by, bw[k], bh), Color.darkGray, mouseDown);
                    if (!mouseDown) {
                        g.setColor(Color.white);
                        g.drawRect(bx, by, bw[k]-1, bh-1);
                    }
                } else {
                    u.buttonBorder(g, new Rectangle(bx, by, bw[k], bh), Color.darkGray, false);
                }
            }
        }
    }

} // buttonpad
