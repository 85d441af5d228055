/*
 * Runs a times-table square game. Products come from the current multiplication sums, or are made
 * at random, and each one rides a pointer-attached pickup. The player drops each pickup on every
 * grid cell whose column and row multiply to it. The constructor builds the product list and the
 * sq grid, and sq counts maxpoints, the number of target cells. afterDraw creates the uptree mover
 * and its coconuts, then issues a pickup when wantpickup's time arrives. Right drops lift the
 * monkey or, at the top, drop a coconut. Wrong drops lower it, and the coconuts dropped set the
 * final score.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import shark.Demo_base;
import shark.mover;
import shark.noise;
import shark.onesum;
import shark.rod;
import shark.sharkGame;
import shark.sharkImage;
import shark.sum;
import shark.u;

public
class multsquare
extends sharkGame
{
  int numbers[];
  int curr;
  onesum[] sumlist;
  int tot,selnumber;
  Font font;
  FontMetrics metrics;
  /**
   * Grid size, 10 by default or 12 when a sum has a factor above 10.
   */
  int across;
  pickup mm;
  sq sq;
  /**
   * Game time at which the next pickup appears; 0 means none is pending.
   */
  long wantpickup;

  int GAPTIME=1000;
  int ALLOWTIME;

  uptree uptree;
  
  int maxpoints;
 
  public multsquare()
  {
    errors=gamescore1=clickonrelease=wantspeed=true;
    peeps=peep=listen=false;
    gamePanel.dontstart=true;
    gamePanel.setBackground(background=u.darkcolor());
    across=10;
    if(rgame.currsum.aresums())
    {
      sumlist=rgame.currsum.shuffled(18);
      for(int i=0;i<sumlist.length;++i)sumlist[i]=sumlist[i].plusormult();
      sum.simplify(sumlist);
      tot=sumlist.length;
      // Only multiplication sums contribute, each product once, whatever its factor order.
      for(int i=0;i<tot;++i)if(sumlist[i].gotmult)
      {
        int j=sumlist[i].numbers[2];
        if(numbers==null||!u.inlist(numbers,j))numbers=u.addint(numbers,j);
        if(sumlist[i].numbers[0]>10||sumlist[i].numbers[1]>10)across=12;
      }
    }
    // tot is reassigned here to the product count, so rounds run over numbers, not sumlist, and
    // there are at least 8 of them.
    while(numbers==null||(tot=numbers.length)<8)// fill up with random products
    {
      int j=2+u.rand(across-1);
      j*=2+u.rand(across-1);
      if(numbers==null||!u.inlist(numbers,j))numbers=u.addint(numbers,j);
    }
    help("help_square");
    buildTopPanel();
    gamePanel.clearWholeScreen=true;
    sq=new sq();
    gamePanel.dontstart=false;
    wantpickup=1;
    newspeed();
  }
 
  public void newspeed()
  {
    // Milliseconds the monkey may rest before slipping one step; for example, speed 4 gives 5000.
    ALLOWTIME=7000-(speed*500);
  }
  

  public void afterDraw(long time)
  {
    // uptree's field initializers read maxpoints, which sq's constructor has already counted;
    // coconuts are added on a later call.
    if(uptree==null)
    {
      uptree=new uptree();
      uptree.w=5461;
      uptree.h=16384;
      addMover(uptree,10922,0);
    }
    else if(uptree.coconuts==null)uptree.addcoconuts();
    // font is first set by sq's paint and the pickup size needs its metrics, so no pickup appears
    // before the grid has drawn.
    if(numbers!=null&&wantpickup>0&&gtime>=wantpickup&&font!=null)
    {
      if(Demo_base.isDemo&&Demo_base.demoIsReadyForExit(1))return;
      if(delayedflip&&!completed)flip();
      // Converts text pixel size into 16384-unit space, wide enough for a three-digit product.
      int w2=metrics.stringWidth("100")*16384/gamePanel.screenwidth;// allow 100
      int h2=metrics.getHeight()*16384/gamePanel.screenheight;
      int x2=sq.x+sq.w+w2;
      int y2=12288;
      mm=new pickup(numbers[curr],w2,h2);
      // Puts the pointer right of the grid at mid-height, so the new pickup starts off the square.
      gamePanel.mousemoved(x2*screenwidth/16384,screenheight/2);
      uptree.lastup=gtime;
      wantpickup=0;
    }
  }

  class uptree
  extends mover
  {
    int pos,got;
    long lastup;
    /**
     * The tree has maxpoints/2 steps; for example, maxpoints 40 gives pos 0..20 and 18 coconuts.
     */
    int cocotot=maxpoints/2-2;// depends on squaresize
    /**
     * Index of the next coconut to fall, counting down; -1 means none are left.
     */
    int currcoco=cocotot-1;
    sharkImage tree=sharkImage.random("tree_");
    sharkImage monkey=sharkImage.random("monkey_");
    sharkImage coconut=sharkImage.random("coconut_");
    sharkImage coconuts[];
    uptree()
    {
      super(false);
      monkey.h=2730;
      monkey.w=1365;
      monkey.adjustSize(screenwidth,screenheight);
    }
    void up(int y)
    {
      lastup=gtime;
      pos=Math.max(0,Math.min(maxpoints/2,(pos+=y)));
    }
    void dropcoco()
    {
      lastup=gtime;
      if(currcoco>=0)
      {
        // The coconut falls to a random x within the tree mover, resting near the bottom edge.
        coconuts[currcoco].moveto(x+u.rand(w-coconuts[currcoco].w),16384-coconuts[currcoco].h-u.rand(coconuts[currcoco].h/2),1000);
        --currcoco;
      }
    }
    void addcoconuts()
    {
      Rectangle r=tree.getPolygon(0).getBounds();
      coconuts=new sharkImage[cocotot];
      for(int i=0;i<cocotot;++i)
      {
        coconuts[i]=new sharkImage(coconut,false);
        coconuts[i].w=546;
        coconuts[i].h=coconuts[i].w*3/2;
        coconuts[i].adjustSize(screenwidth,screenheight);
        // Tree bounds are in pixels, so positions are converted to 16384 units, spread up to half
        // a tree width beyond each side.
        addMover(coconuts[i],(r.x-r.width/2+u.rand(r.width*2))*16384/screenwidth-coconuts[i].w/2,r.y*16384/screenheight+u.rand(coconuts[i].h*2));
        gamePanel.bringtotop(monkey);
      }
    }
    public void paint(Graphics g,int x,int y,int w,int h)
    {
      // Each up call resets lastup, so the monkey slips one step per ALLOWTIME without a right
      // drop, and every 500 ms once the game is complete.
      if(gtime>lastup+ALLOWTIME||(completed&&gtime>lastup+500))up(-1);
      tree.paint(g,x,y,w,h);
      Rectangle r2=tree.getPolygon(0).getBounds();
      // The monkey's y runs from the foot of the tree bounds at pos 0 to their top at pos
      // maxpoints/2.
      monkey.paint(g,r2.x+r2.width/2,
        r2.y+r2.height-monkey.h*gamePanel.screenheight/16384-
          (r2.height-monkey.h*gamePanel.screenheight/16384)*pos/(maxpoints/2),
            monkey.w*gamePanel.screenwidth/16384,
              monkey.h*gamePanel.screenheight/16384);
    }
  }

  class sq
  extends mover
  {
    Color color[]={Color.white,Color.lightGray,rod.rodcolor[1],rod.rodcolor[1].darker()};
    Color textcolor=Color.white;
    /**
     * Indexed from 1 by column and row; plug marks filled cells, wantplug the cells to fill.
     */
    boolean plug[][],wantplug[][];
    int curracross,currdown;

    sq()
    {
      super(false);
      plug=new boolean[across+1][across+1];
      wantplug=new boolean[across+1][across+1];
      for(int i=0;i<numbers.length;++i)
      {
        int j[]=u.factors(numbers[i],across);
        for(int k=0;k<j.length;++k)
        {
          // Both orientations are marked and counted, but a square root only once; for example,
          // factor 3 of 12 marks [3][4] and [4][3] and adds 2, while 3 of 9 adds 1.
          wantplug[j[k]][numbers[i]/j[k]]=true;
          ++maxpoints;
          if(j[k]*j[k]!=numbers[i])
          {
            wantplug[numbers[i]/j[k]][j[k]]=true;
            ++maxpoints;        
          }
        }  
      }
      w=10922;
      h=16384;
      addMover(this,0,0);
    }

    boolean more(int x)
    {
      int j[]=u.factors(x,across);
      // More remains while any cell of x is unfilled in either orientation.
      for(int k=0;k<j.length;++k)if(!plug[j[k]][x/j[k]]||!plug[x/j[k]][j[k]])return true;
      return false;
    }

    public void mouseClicked(int x,int y)
    {
      if(completed)return;
      // One moving mover means a pickup is attached; otherwise the click hands the grid to
      // moveWithMouse.
      if(gamePanel.mousemovertot==1)
      {
        if(curracross>0)
        {
          if(selnumber==curracross*currdown)
          {
            // A right drop on an already filled cell does nothing: no score and no climb.
            if(!plug[curracross][currdown])
            {
              plug[curracross][currdown]=true;
              gamescore(1);
              // At the top the monkey can climb no further, so a right drop drops a coconut
              // instead.
              if(uptree.pos==maxpoints/2)uptree.dropcoco();else uptree.up(2);
              if(!more(selnumber))
              {
                gamePanel.finishwith(mm);
                uptree.lastup=gtime+GAPTIME;// pause
                selnumber=0;
                if(++curr>=tot)// finished
                {
                  // currcoco starts at cocotot-1 and falls by one per drop; for example, cocotot
                  // 18 and currcoco 11 gives 6 dropped.
                  int coco=uptree.cocotot-uptree.currcoco-1;// coconuts dropped
                  String smsg=String.valueOf(coco);
                  String msg;
                  if(coco==0)msg=rgame.getParm("nococo");
                  else if(coco<uptree.cocotot/2)msg=u.edit(rgame.getParm("lessthanhalf"),smsg);
                  else if(coco<uptree.cocotot)msg=u.edit(rgame.getParm("overhalf"),smsg);
                  else msg=rgame.getParm("allcoco");
                  clearexit=true;
                  showmessage(msg,4096,4096,12288,8192);
                  score(coco+gametot1/4);
                  exitbutton(12288,10922);
                }
                else wantpickup=gtime+GAPTIME;
              }
            }
          }
          else 
          { 
            // A wrong product lowers the monkey two steps, costs a point and shows the failed
            // equation.
            noise.groan();
            uptree.up(-2);
            gamescore(-1);
            error(String.valueOf(curracross)+' '+u.mults+' '+
              String.valueOf(currdown)+" = "+String.valueOf(selnumber)+" ?");
          }  
        }
      }
      else gamePanel.moveWithMouse(this);
    }
    
    public void paint(Graphics g,int x,int y,int w,int h)
    { 
      // One extra row and column hold the headers, and the grid is centred in the mover.
      int width=Math.min(w,h)/(across+1);// 1 more for header
      x+=w/2-width*(across+1)/2+width;// centered
      y+=h/2-width*(across+1)/2+width;// centered
      if(font==null)
      {
        font=sizeFont(new String[]{"999"},width,width);
        metrics=getFontMetrics(font);
      }
      g.setFont(font);
      if(mouseOver&&gamePanel.mousemovertot==1)
      {
        // The pickup centre's pixel offset from the grid gives a 1-based cell clamped to
        // 1..across; for example, a centre 3.5 widths right gives 3+1=4.
        curracross=Math.max(1,Math.min(across,((mm.x+mm.w/2)*gamePanel.screenwidth/16384-x)/width+1));
        currdown=Math.max(1,Math.min(across,((mm.y+mm.h/2)*gamePanel.screenheight/16384-y)/width+1));
      }
      else { currdown=0;curracross=0; }
      Color c=Color.gray;
      for(int i=0;i<across;++i)for(int j=0;j<across;++j)
      {
        if(i==j)c=Color.green;
        else c=color[(((i>=5&&i<10?1:0)^(j>=5&&j<10?1:0))!=0?1:0)+(i<curracross&&j<currdown?2:0)];
        // With no pickup attached, the target cells show white and the rest darken.
        if(gamePanel.mousemovertot==0)if(wantplug[i+1][j+1])c=Color.white;else c=c.darker();
        g.setColor(c);
        g.fillRect(x+i*width,y+j*width,width,width);
        g.setColor(c.darker());
        g.drawRect(x+i*width,y+j*width,width,width);
        if(plug[i+1][j+1])
        {
          String s=String.valueOf((i+1)*(j+1));       
          g.setColor(Color.black);
          g.drawString(s,x+i*width+width/2-metrics.stringWidth(s)/2,y+j*width+width/2+metrics.getAscent()/2);
        }
      }
      // Column numbers run above the grid and row numbers to its left, each white when it matches
      // the pointer cell.
      int yy=y-width/2+metrics.getAscent()/2;
      for(int i=0;i<across;++i)
      {
        String s=String.valueOf(i+1);
        g.setColor(i==curracross-1?Color.white:Color.gray);
        g.drawString(s,x+width*i+width/2-metrics.stringWidth(s)/2,yy);
        g.setColor(i==currdown-1?Color.white:Color.gray);
        g.drawString(s,x-metrics.stringWidth(s),yy+i*width+width);
      }
    }
  }

  class pickup
  extends mover
  {
    int number;String s;
    pickup(int number,int width,int height)
    {
      super(false);
      w=width;
      h=height;
      this.number=number;
      s=String.valueOf(number);
      gamePanel.moveWithMouse(this);
      // These offsets centre the pickup on the pointer.
      mx=-w/2;my=-h/2;// centre on the pointer
      dontgrabmouse=true;
      // Clicks on the grid compare against selnumber, and mm is what finishwith later removes.
      selnumber=this.number;
      mm=this;
    }
    public void paint(Graphics g,int x,int y,int w,int h)
    {
      g.setColor(Color.red);
      g.drawString(s,x+w/2-metrics.stringWidth(s)/2,y+h/2+metrics.getAscent()/2);
    }
  }

}
