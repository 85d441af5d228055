/*
 * Draws the characters of a string as a vertical column aligned with another mover, scrolled by
 * ypos. setypos turns an index into ypos, and paint turns ypos back into the index stored in
 * currchar. value reads that index, so it gives 0 until the first paint.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class slidingchoice extends mover

{

public String list;

Font font;
int overy;
int ygap;

public int ypos;
public short currchar=-1;

public slidingchoice(String s,mover over,Font fontp)
    {
    super(false);

    keepMoving=true;

    font=fontp;
    list=s;
    setypos(u.rand(list.length()));
    overy=over.y;
    w=over.w;
    ygap=over.h;
    h=16384;
    x=over.x;
    y=0;
    
    }

public void setypos(int yposp)
    {
    int choices=list.length();
    yposp=Math.max(0,Math.min(choices-1,yposp));
    // With 5 choices, index 2 gives 1000-2*1000/4=500; ypos 1000 means the first character.
    ypos=choices>1?1000-yposp*1000/(choices-1):1000;
    }

public char value()
    {
    if(currchar>=0)
        {
        return list.charAt(currchar);
        }
    else
        {
        return 0;
        }
    }

@Override
public void paint(Graphics g,int clipx,int clipy,int clipw,int cliph)
    {
    Font oldfont=g.getFont();
    Color oldcol=g.getColor();

    short choices=(short)list.length();
    // Rounds to the nearest index: ypos 500 with 5 choices gives (4*500+500)/1000=2.
    currchar=(short)(((choices-1)*(1000-ypos)+500)/1000);

    // Shifts the column up so the current character lands at overy.
    int curry=overy-((choices-1)*ygap*(1000-ypos)/1000);

    g.setFont(font);

    FontMetrics fm=g.getFontMetrics();

    g.setColor(Color.black);



    for(short looper=0;looper<choices;looper++)
        {
        // world coordinates run from 0 to 16384 and are scaled to the screen height
        if (curry>16384)
            {
            break;
            }
        else
        if (curry+ygap<0)
            {
            }
        else
            {
            // Centres each glyph horizontally in the clip and vertically in its ygap-high row.
            g.drawString(list.substring(looper,looper+1),clipx+clipw/2-fm.charWidth(list.charAt(looper))/2,
                         curry*manager.screenheight/16384+ygap*manager.screenheight/16384/2-fm.getHeight()/2+fm.getMaxAscent());
            }

        curry+=ygap;
        }


    g.setFont(oldfont);
    g.setColor(oldcol);
    }

}
