/*
 * Runs a paint-mixing game over eight target colours, each made from red, green and blue ratios.
 * The constructor fills all target ratios through setup. Whenever next is set, afterDraw starts a
 * round: it builds six bar mixers, the target among distractors, and paints the background in the
 * target colour. A mixer's first click keeps only that mixer. Later clicks check the hidden amount
 * that paint reads from the pointer, and a right amount sets next for the following round.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import shark.mover;
import shark.noise;
import shark.sharkGame;
import shark.u;

public
class mixpaint
 extends sharkGame
{
  Color mixcols[]={new Color(255,0,0),new Color(0,255,0),new Color(0,0,255)}; // PRIMARY
  /**
   * Number of rounds; it also scales each mixer's size and picks the top-row slot a finished mixer
   * moves to.
   */
  final static int TOT=8;
  final static int CHOOSE=6;
  Color colors[]=new Color[TOT];
  int ratios[][]=new int[TOT][3];
  Font font;
  FontMetrics metrics;
  int curr=-1;
  final static int okratios[]={0,1,2,3,4,5,6,7,8,9,10};
  /**
   * Multiplier from ratio to shown amount; for example, ratio 3 with factor 5 shows 15.
   */
  final static int okfactors[]={2,3,4,5,10,100};
  boolean next;
  int lastX;
  int got;

  public mixpaint()
  {
    errors=true;
    gamescore1=true;
    listen=false;
    peep=false;
    wantSprite=false;
    gamePanel.clearWholeScreen=true;
    gamePanel.setBackground(background=Color.white);
    optionlist=new String[]{"mixpaint_totpaints"};
    gamePanel.clearfornewoptions=false;   // the option is never read, so the round in play stays
    buildTopPanel();
    curr=-1;
    next=true;
    setup(ratios,0);
  }
 
  mixer mixers[]=new mixer[CHOOSE];
 
  // fills ratios from start on, each far enough from all earlier ones
  void setup(int[][] ratios,int start)
  {
    for(int j=start;j<ratios.length;++j)
    {
      again:
      for(;;)
      {
        for(int i=0;i<3;++i)ratios[j][i]=okratios[u.rand(okratios.length)];
        // A candidate is redrawn until its summed channel difference from every earlier triple is
        // at least CHOOSE; for example, {2,5,0} and {4,1,0} differ by 2+4+0=6 and pass.
        int tooclose=CHOOSE;
        for(int i=0;i<j;++i)
        {
          int y=0;   
          for(int k=0;k<3;++k)y+=Math.abs(ratios[i][k]-ratios[j][k]);
          if(y<tooclose)continue again;
        }
        break;
      }
    }
  }

  public void afterDraw(long time)
  {
    if(next)
    {
      next=false;
      ++curr;
      if(curr<TOT)
      {
      int ratios2[][]=new int[CHOOSE][3];
      // Slot 0 holds the target, so setup fills only the distractors from 1 on, each kept at least
      // CHOOSE away from the target.
      ratios2[0]=ratios[curr];
      setup(ratios2,1);
      int order[]=u.shuffle(u.select(CHOOSE,CHOOSE));
      // One max for all six mixers gives their bars a common scale.
      int max=0;
      for(int j=0;j<ratios2.length;++j)
      {
        for(int i=0;i<3;++i)max=Math.max(max,ratios2[j][i]);
      }
      int factor=okfactors[u.rand(okfactors.length)];
      // Every mixer hides the same channel, so the player compares them on equal terms.
      int valueto=u.rand(3);
      for(int i=0;i<CHOOSE;++i)mixers[i]=new mixer(ratios2[order[i]],factor,max,valueto,i);
      gamePanel.setBackground(background=color(ratios2[0])); 
      }
    }
  }
  
  Color color(int[] ratios)
  {
    // Starting at 1 avoids dividing by zero for {0,0,0} and keeps every mix short of full
    // brightness; for example, {2,1,0} gives tot 4 and Color(127,63,0).
    int tot=1;
    for(int i=0;i<3;++i)tot+=ratios[i];
    return new Color(255*ratios[0]/tot,255*ratios[1]/tot,255*ratios[2]/tot);
  }
 
  class mixer
  extends mover
  {
    int ratios[],factor,max,seq;
    String ss[]=new String[3],valss[]=new String[3];boolean chosen,done;int missing;
    int vals[]=new int[3];
    Color col,col2;

    mixer(int ratios[],int factor,int max,int missing,int seq)
    {
      this.ratios=ratios;
      this.factor=factor;
      this.max=max*this.factor;
      this.seq=seq;
      this.missing=missing;
      for(int i=0;i<3;++i)
      {
        ss[i]=String.valueOf(this.ratios[i]);
        vals[i]=this.ratios[i]*this.factor;
        valss[i]=String.valueOf(vals[i]);
      }
      col=color(this.ratios);
      // Each mixer is 2048 by 5461 in 16384-unit space, set on the bottom edge from the right: seq
      // 0 at x 14336, seq 5 at x 4096.
      w=TOT*256;
      h=TOT*TOT*256/3;
      addMover(this,TOT*TOT*256-w-w*this.seq,TOT*TOT*256-h);
    }

    public void mouseClicked(int x,int y)
    {
      if(completed||done||curr<0)return;
      if(!chosen)
      {
        chosen=true;
        for(int i=0;i<CHOOSE;++i)if(mixers[i]!=this)removeMover(mixers[i]);
      }
      else
      {
        // Only the amount is checked, so a right amount on a wrong mixer still ends the round,
        // scoring 1 instead of 2.
        if(vals[missing]==ratios[missing]*factor)
        {
          // col2 keeps the target colour so the finished mixer shows its own colour over the
          // target.
          col2=background;
          done=true;
          next=true;
          moveto(w*curr,0,500);
          if(background.equals(col))score(2);else score(1);
        }
        else 
        {
          error();
          noise.groan();
        }
      }
    }

    public void paint(Graphics g,int x,int y,int w,int h)
    {
      int barh=h*3/4;// bars use the top three quarters
      if(lastX!=x)
      {
        // lastX is shared by all mixers, so the font is resized whenever a mixer at a different x
        // paints.
        lastX=x;
        font=sharkGame.sizeFont(new String[]{String.valueOf(max)},w/4,h/4);
        metrics=getFontMetrics(font);
      }
      if(done)
      {
        g.setColor(col);
        g.fillRect(x,y,w,h/2);
        g.setColor(col2);
        g.fillRect(x,y+h/2,w,h/2);
      }
      else if(chosen)
      {
        if(mouseOver)
        {
          // Pointer height over the bar base maps onto 0..max; for example, barh 300, max 30 and
          // the pointer 150 pixels up gives 30*150/300+1=16.
          vals[missing]=Math.max(0,Math.min(max,((max*(y+barh-gamePanel.mouseys)/barh)+1)));
          // With more amounts than pixels (factor 100) the pointer steps in whole factors, else
          // the right amount could fall between two pixels.
          if(max>barh)vals[missing]=(vals[missing]+factor/2)/factor*factor;
          valss[missing]=String.valueOf(vals[missing]);
        }
        else 
        {
          vals[missing]=0;
          valss[missing]="?";
        }
      }
      g.setFont(font);
      g.setColor(Color.black);
      int dist=w/4;
      x+=dist/2;
      int y2=y+h;
      int vallen;
      for(int i=0;i<3;++i)
      {
        g.setColor(mixcols[i]);
        vallen=barh*vals[i]/max;
        g.fillRect(x,y+barh-vallen,dist,vallen);
        if(chosen)
        {
          g.setColor(Color.black);
          // The value sits mid-bar when the bar is taller than the text, otherwise just above the
          // bar top.
          if(vallen>metrics.getHeight())g.drawString(valss[i],x+dist/2-metrics.stringWidth(valss[i])/2,y+barh-vallen/2+metrics.getAscent()/2);
          else g.drawString(valss[i],x+dist/2-metrics.stringWidth(valss[i])/2,y+barh-vallen-1);
          g.drawString(ss[i],x+dist/2-metrics.stringWidth(ss[i])/2,y2);
        }
        x+=dist;
      }
    }
  
  }

}
