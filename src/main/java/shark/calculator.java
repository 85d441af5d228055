/*
 * Draws a calculator with a value display in the top fifth and a 3- or 4-column key grid below it.
 * Digit keys append to val up to maxdigs digits. Keys in the right-hand column store val in accum
 * as the pending operator, and '=' applies it. Every key except C reports val through newval.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**********************************************************
 *
 * Displays a basic calculator and calls newval whenever a button changes the value
 *
 */
public abstract class calculator extends mover {

    public int val;
    int accum;
    /**
     * buttondown is row*columns+column of the clicked key, or -1 once the mouse is released.
     */
    int buttondown=-1, maxdigs, oldbh;
    int cw, cy;
    char[][] oplist;
    char prevop;
    boolean  numonly, ops, enter;
    public boolean freeze;
    Font font;
    FontMetrics m;

    public calculator(int maxv, boolean numonly, boolean ops) {
        super(false);
        maxdigs = maxv;
        this.numonly = numonly;
        this.ops = ops;
        if (ops) {
            oplist = new char[][]{
                {'7','8','9',u.div}, {'4','5','6',u.mult}, {'1','2','3','-'}, {'0','C','=','+'}
            };
        } else if (!numonly){
            oplist = new char[][]{
                {'7','8','9'}, {'4','5','6'}, {'1','2','3'}, {'0','C','='}
            };
        } else {
            oplist = new char[][]{
                {'7','8','9'}, {'4','5','6'}, {'1','2','3'}, {'0','C'}
            };
        }
    }


    public void mouseClicked(int x, int y) {
        if (manager==null) return;
        // The row index is reduced by one because the top fifth is the display, so a click there
        // gives -1 and is ignored.
        x = (manager.mousex-this.x)/(w/(ops?4:3));
        y = (manager.mousey-this.y)/(h/5)-1;
        if (y<0 || y>=4 || x<0 || x>=oplist[y].length) return;
        enter = false;
        buttondown = y*(ops?4:3)+x;
        char ch = oplist[y][x];
        if (ch>='0' && ch <='9') {
            // A digit is refused if it would exceed maxdigs; ch&0xf turns '7' (0x37) into 7.
            if (u.numberlen(val*10)>maxdigs) return;
            val = val*10+(ch&0xf);
        } else if (x==3) { // operator on right side
            accum = val;
            val = 0;
            prevop = ch;
        } else if (ch=='C') {
            val = 0;
            ended = false;
            // C returns before newval, so clearing is not reported.
            return;
        } else if (ch=='=' && prevop!=0) {
            switch (prevop) {
                case '\u00f7': val = accum/val; break;
                case '\u00d7': val = accum*val; break;
                case '-': val = accum-val; break;
                case '+': val = accum+val; break;
            }
            accum = 0;
            prevop = 0;
            enter = true;
        }
        ended = false;
        newval(val);
    }

    public abstract void newval(final int v); // handle selected value

    public void paint(Graphics g, int x, int y, int w, int h) {
        if (!mouseDown) buttondown = -1;
        int  cellw = w/(ops?4:3);
        int  cellh = h/5;
        // The font is rebuilt only on first paint or when the cell height changes.
        if (font==null || cellh!=oldbh) {
            font = u.numfont(cellw*3/4, cellh*3/4, 8);
            m = sharkStartFrame.mainFrame.getFontMetrics(font);
            cw = m.charWidth('0');
            cy = (cellh+m.getAscent())/2;
            oldbh = cellh;
        }
        g.setFont(font);

        // draw the value display
        g.setColor(Color.white);
        g.fillRect(x, y, w, cellh);
        g.setColor(Color.black);
        String s = u.numberwithcommas(val);
        // Right-aligns the value with a margin of a third of a space.
        g.drawString(s, x+w-m.stringWidth(s)-m.charWidth(' ')/3, y+cy);
        u.buttonBorder(g, new Rectangle(x, y, w, cellh), Color.gray, true);

        // draw the buttons
        g.setColor(Color.darkGray);
        g.fillRect(x, y+cellh, cellw*(ops?4:3), cellh*4);
        for (int k=0; k<oplist.length; k++) {
            int by = y+cellh+cellh*k;
            for (int ka=0; ka<oplist[k].length; ka++) {
                int bx = x+cellw*ka;
                g.setColor(Color.white);
                g.drawChars(oplist[k], ka, 1, bx+(cellw-cw)/2, by+cy);
                // The key matching buttondown is drawn with the flag false.
                u.buttonBorder(g, new Rectangle(bx, by, cellw, cellh), Color.gray, k*(ops?4:3)+ka!=buttondown);
            }
        }
    }

} // calculator
