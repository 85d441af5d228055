/*
 * Runs a tug-of-war comparison game: each round shows two values side by side, and clicking one
 * starts the prize moving along a looped rope, toward the player's puller when n.g holds for the
 * picked value over the other, and otherwise steadily toward the opponent's. afterDraw builds each
 * pair once the pause set by select has run out, click routes to select, and select records the
 * chosen pair and a new motion profile. contest.paint turns elapsed time into prizepos, detects
 * the end, and drives the puller animations through the shared prizemoved. Positions use a virtual
 * scale that is converted to pixels with screenwidth/16384 and screenheight/16384.
 */
package shark.games;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkpoly;
import shark.u;

public class bigger 	extends sharkGame
{
  /**
   * Number of rope flecks drawn on each side of the prize; fleckpaint spaces them
   * prizeunits/flecktot apart.
   */
  int flecktot = 10 +u.rand(10);
  /**
   * Rope length in prize units: prizepos 0 is the player's end of the top rope and prizeunits is
   * the opponent's end of the bottom rope.
   */
  final static int prizeunits = 400000;
  /**
   * Scale for the yellow comparison bars, taken once from n.max over the whole value set after
   * setup succeeds.
   */
  int allowfor;

  n[] nn;
  /**
   * curr indexes nn for the first value; curr2 indexes order2 for the partner, and both start at
   * -1 so the first pre-increment gives 0.
   */
  int curr=-1;
  int curr2=-1;
  int got;
  sharkImage prize = sharkImage.random("bigger_prize");
  n n1;
  n n2;
  n sel1;
  n sel2;
  int[] order;
  int[] order2;
  /**
   * Font sizing for value text; stays null until contest.paint first sizes it, and nmoverx paints
   * nothing before then.
   */
  n.nspec nspec;

  puller me;
  puller other;
  puller me2;

  public bigger()
    {
      super();
      errors = true;
      wantspeed = true;
      listen = false;
      peep = false;
      gamePanel.clearWholeScreen = true;
      setup();
      if( fatal ) return;
      // Reached only when setup found at least two values, so n.max has something to work on.
      allowfor = n.max(nn).roundup();

      // The prize starts at the midpoint, 200000 of 400000, so neither side begins ahead.
      oldprizepos = 200000;
      prizepos = 200000;
      buildTopPanel();

      help("help_bigger");
      new contest();
    }

  void setup()
    {
      // Reloads the value set; it is also called again when curr runs past the end, so a fresh set
      // is used each cycle.
      nn = fractionspec.getnsums(0,30);
      if( fractionspec.hascurrency() || fractionspec.haspercent() )
        u.shuffle(nn);

      // At least two values are needed, because the partner search in afterDraw skips values equal
      // to the first and would never stop with one.
      if( nn.length<=1 )
        {
          fatalerror(null);
          return;
        }
      // Shuffled index orders over the whole set; afterDraw steps through order2 when choosing
      // each partner.
      order = u.shuffle(u.select(nn.length,nn.length));
      order2 = u.shuffle(u.select(nn.length,nn.length));
    }

  long prizepos;
  long oldprizepos;
  long lastprizepos;
  /**
   * Motion profile: velocity changes linearly from prizespeed to endprizespeed over prizespeedtime
   * ms after startmove, then stays at endprizespeed.
   */
  long endprizespeed; 
  long prizespeed; 
  int prizespeedtime = 100;
  long prizemoved;

  public void afterDraw(long time)
    {
      if( completed ) return;

      // After the end, shows the score, exit button and result message, and takes the value movers
      // off screen.
      if( atend )
        {
          score(3);
          exitbutton(10752);
          if( me.winner ) showmessage(rgame.getParm("youwon"),4096,12288,14336,16384);
          else
            {
              showmessage(rgame.getParm("youlost"),4096,12288,14336,16384);
              noreward = true;
            }
          removeMover(m1);
          removeMover(m2);
          return;
        }

      // A new pair is built only after select has cleared n1 and the 1000 ms pause has passed;
      // pausing is 0 before the first round.
      if( n1 == null && gtime >= pausing)
        {
          pausing = 0;
          // curr2 wraps modulo order2.length, while curr resets only when the whole set is used
          // up.
          curr2 = (curr2+1)%order2.length;
          ++curr;
          if( curr >= order.length )
            {
              setup();
              curr = 0;
              curr2 = 0;
            }
          n1 = new n(nn[curr]);
          // Moves on until the partner differs from the first value by n.e; with values {a, a, b},
          // if curr2 lands on the second a it advances to b.
          while( n.e(nn[order2[curr2]],n1))
            {
              curr2 = (curr2+1)%order2.length;
            }
          n2 = new n(nn[order2[curr2]]);
          // In compare mode each side is converted with its own fractionspec type, so one pair can
          // show two forms.
          if( fractionspec.compare )
            {
              n1 = fractionspec.type1(n1);
              n2 = fractionspec.type2(n2);
            }
          if( Demo_base.isDemo )
            {
              if( Demo_base.demoIsReadyForExit(1) ) return;
            }
                
          String ss1 = n1.toString();
          String ss2 = n2.toString();
          firstlower = n.l(n1,n2);
    
          m1 = new nmoverx(ss1);
          m1.w = 2730;
          m1.h = 2730;
          m2 = new nmoverx(ss2);
          m2.w = 2730;
          m2.h = 2730;
      
          // m1 ends at x 12288 and m2 starts there, both centred on y 8192.
          addMover(m1,12288-m1.w,8192-m1.h/2);
          addMover(m2,12288,8192-m1.h/2);
          // A mover just added under a motionless pointer gets no hover event, so mouseOver is set
          // here from the current pointer position.
          int mx = gamePanel.mousex;
          int my = gamePanel.mousey;
          Rectangle rx = new Rectangle(m1.x,m1.y,m1.w,m1.h);
          if( rx.contains(mx,my) )
            m1.mouseOver = true;
          else
            {
              rx = new Rectangle(m2.x,m2.y,m2.w,m2.h);
              if( rx.contains(mx,my) ) m2.mouseOver = true;
            }
        }
    }
  
  nmoverx m1;
  nmoverx m2;
  boolean atend;

  public boolean click(int mx,int my)
    {
      if( completed ) return false;
	
      if( n1 != null && m1 != null ) // comparing n pair
        {
          if( m1.mouseOver ) select(n1);
          else if( m2.mouseOver ) select(n2);
        }
      return true;
    }

  boolean firstlower;

  /**
   * Handles a pick: sets a new motion profile, reports the outcome, clears the pair and starts the
   * pause.
   */
  void select(n p)
    {
      // Speed rises with the speed setting; for example speed 0 gives 3 units per ms over 8000 ms,
      // and speed 4 gives 7 over 6000 ms.
      prizespeed = endprizespeed = 3 + speed;
      prizespeedtime = 8000 - speed*500;
      sel1 = p;
      sel2 = (sel1==n2 ? n1 : n2);
      // On this branch the start speed is negated, so the prize first moves toward the player,
      // slows, and turns toward the opponent. At speed 0 it reaches 6000 units closer at 4000 ms,
      // is back where it began at 8000 ms, and then drifts at +3 per ms. The other branch drifts
      // toward the opponent at once.
      if( n.g(sel1,sel2) )
	  {
        prizespeed = - prizespeed;
        if( !completed ) flip();
	  }
      else
	    {
	      error();
	    }
      // The new profile must start from the current position, or prizepos would jump when
      // startmove is reset.
      oldprizepos = prizepos;
      startmove = gtime;
      removeMover(m1);
      removeMover(m2);
      // n1 set to null together with this time makes afterDraw build the next pair one second
      // later.
      pausing = gtime+1000;
      n1 = null;
      // Remembered so the next pair's hover frame stays hidden until the pointer moves.
      lastSelectedPoint = new Point(gamePanel.mousex,gamePanel.mousey);
    }

  long startmove;
  long pausing;
  long waiting;
  long lasttime;

  /**
   * Mover that draws a value string in a box and frames it while hovered.
   */
  class nmoverx extends mover
  {
    String ss;
    public nmoverx(String ss)
      {
        this.ss = ss;
      }
	
    public void paint(Graphics g,int x,int y,int w,int h)
	  {
        if( nspec == null ) return;
        g.setColor(Color.black);
        if( mouseOver )
          {
            Point ppp = new Point(gamePanel.mousex,gamePanel.mousey);
            // Draws the frame only after the pointer has left the point where the last pick was
            // made.
            if( !ppp.equals(lastSelectedPoint) )
              g.drawRect(x,y,w,h);
          }
        n.paint(g,nspec,ss,x,y,w,h);
	  }
  }
  
  /**
   * Animated stick figure pulling the rope; its hand positions and happiness respond to prizemoved
   * each frame.
   */
  class puller extends mover
  {
    Color color;
    Color bodycolor;
    Color facecolor;
    Color eyecolor;
    Color mouthcolor;
    Color legcolor;
    Color shoecolor;
    int width;
    int depth;
    int ybot;

    int hwidth;
    int hdepth;

    int bwidth;
    int bdepth;

    int headx;
    int eyex1;
    int eyex2;
    int eyey1;
    int eyey2;
    int mouthx;
    int mouthx2;
    int mouthy1;
    int mouthy2;
    int mouthmidy;
    int nosex3;
    int nosey1;
    int nosey2;
    int nosey3;
    int nosex;
    int bodyx;
    int bodyy1;
    int bodyy2;
    /**
     * Hand positions in prize units, turned into pixels in paint with actualropelen/prizeunits.
     */
    long hand1x;
    long hand2x;
    boolean roundnose;
    boolean opponent;
    /**
     * Percent weight for mouth corner height, held between 20 and 80 by paint; it shapes the mouth
     * between mouthy1 and mouthy2.
     */
    int happiness = 60;
    int actualx;
    int actualy;
    long lasttime = gtime;
    boolean grip1;
    boolean grip2;
    boolean winner;
    int yy;
    boolean gamescore2puller;

    puller(boolean opponent,int yy)
      {
        this.opponent = opponent;
        this.yy = yy;
        init();
      }

    puller(boolean opponent,int yy,boolean gamescore2puller)
      {
        this.opponent = opponent;
        this.yy = yy;
        this.gamescore2puller = gamescore2puller;
        init();
      }
    
     void init()
       {
         // Size in virtual units, 682 wide and 2048 high; the pixel sizes below use
         // screenwidth/16384 and screenheight/16384.
         w = 32768/48;
         h = 32768/16;
         int xx = actualx = 0 + w;
         int xx2 = xx + w*screenwidth/16384;
         int yy1 = actualy = (yy-h/2)*screenheight/16384;
         int yy2 = (yy+h/2)*screenheight/16384;
         width = xx2-xx;
         depth = yy2-yy1-1;
         // Face and body measures derive from the pixel size, with random variation in head width
         // and feature positions.
         hwidth = width/3 + u.rand(width/6);
         hdepth = depth/4;
         bwidth = width/6;
         bdepth = depth/5;
         ybot = yy2-1;
         roundnose = u.rand(3)==0;
         color = u.facecolor();
         bodycolor = opponent ? Color.black: u.fairlydarkcolor(); //pick a reasonable shirt colour
         eyecolor = u.eyecolor();
         mouthcolor = u.mouthcolor();
         legcolor = u.fairlydarkcolor(); //pick a reasonable trouser colour
         headx = (width-hwidth)/2;
         eyex1 = headx + hwidth/6 + (hwidth*u.rand(6))/64;
         eyex2 = eyex1 + hwidth/6 + (hwidth*u.rand(6))/36;
         eyey1 = hdepth/3 + (hdepth*u.rand(3))/18;
         eyey2 = eyey1 + hdepth/8 + (hdepth*u.rand(6))/64;
         nosex = width/2 - hwidth/6 - (hwidth*u.rand(6))/64;
         // Nose tip x for the side face: right edge of the head plus three times the nose offset
         // from centre.
         nosex3 = headx + hwidth + ((width/2 - nosex)*3);
         nosey1 = hdepth/2 - hdepth/5 - (hdepth*u.rand(5))/36;
         nosey3 = hdepth - nosey1;
         nosey2 = hdepth/2 + u.rand(nosey3-hdepth/2);
         mouthx = width/2 - hwidth/5 - (hwidth*u.rand(4))/36;
         int halflen = (hdepth - nosey3)*3/4;
         mouthmidy = (nosey3 + hdepth)/2;
         mouthy1 = mouthmidy-halflen;
         mouthy2 = mouthmidy+halflen;
         // x on the head ellipse at mouth height, found from x = centre + a*sqrt(1 - dy²/b²) with
         // a = hwidth/2 and b = hdepth/2; side_face uses it as the nose base and mouth end.
         mouthx2 = width/2 + (int)((width/2-headx)*Math.sqrt(1.0-((double)(mouthmidy-hdepth/2)*(mouthmidy-hdepth/2)/(hdepth*hdepth/4))));
         bodyx = (width-bwidth)/2;
         bodyy1 = hdepth;
         bodyy2 = hdepth+bdepth;
       }

    public void paint(Graphics g,int xx,int yy,int width,int depth)
      {
        int t = (int)(gtime-lasttime);
        long yyy1 = Math.abs(prizemoved);
        // Hand limits, one and a half and half a figure width converted from pixels to prize
        // units.
        long maxhandx = 3*width/2*prizeunits/actualropelen;
        long minhandx = width/2*prizeunits/actualropelen;

        if( prizemoved != 0 )
          {
            // True when the prize is moving away from this puller: the player loses ground as
            // prizemoved rises, the opponent as it falls.
            if( prizemoved>0 ^ opponent )
              {
                if( happiness > 20 ) --happiness;
                hand1x = Math.min(hand1x+yyy1,maxhandx);
                hand2x = Math.min(hand2x+yyy1,maxhandx);
                grip1 = grip2 = true;
              }
            else
              {
                if( happiness < 80 ) ++happiness;

                // While gaining, the hands go hand over hand: a gripping hand pulls back by the
                // movement until minhandx and lets go, and a free hand reaches forward at twice
                // the rate until maxhandx and grips again.
                if( grip2 )
                  {
                    hand2x -= yyy1;
                    if( hand2x < minhandx )
                      {
                        grip2 = false;
                        hand2x = minhandx;
                      }
                  }
                else
                  {
                    hand2x += yyy1*2;
                    if( hand2x > maxhandx )
                      {
                        grip2 = true;
                        hand2x = maxhandx;
                      }
                  }

                // hand1 pulls only while hand2 is reaching, so the hands take turns.
                if( grip1 && !grip2 )
                  {
                    hand1x -= yyy1;
                    if( hand1x < minhandx )
                      {
                        grip1 = false;
                        hand1x = minhandx;
                      }
                  }
                else
                  {
                    hand1x += yyy1*2;
                    if( hand1x > maxhandx )
                      {
                        grip1 = true;
                        hand1x = maxhandx;
                      }
                  }
              }
          }

        // The second player puller is placed one figure width to the right of the first.
        if( !gamescore2puller ) actualx = xx;
        else
          {
            actualx = xx+width;
          }

        actualy = yy;
        int handx1 = (int)(hand1x*actualropelen/prizeunits);
        int hand2x1 = (int)(hand2x*actualropelen/prizeunits);
        Polygon arm1;
        Polygon arm2;

        // A winner raises both arms above the head; otherwise the arms reach from the body to the
        // hand positions at rope height.
        if( winner )
          {
            arm1 = new Polygon(new int[]{actualx+width*3/4,actualx+width*7/8,
                  actualx+width/2,actualx+width/2,actualx+width,actualx+width*3/4},
              new int[]{yy+bodyy1,yy+bodyy1/2,yy,yy-depth/16,yy+bodyy1/2,yy+bodyy1+depth/16},
                  6);
            arm2 = new Polygon(new int[]{actualx+width/4,actualx+width/8,
                  actualx+width/2,actualx+width/2,actualx,actualx+width/4},
              new int[]{yy+bodyy1,yy+bodyy1/2,yy,yy-depth/16,yy+bodyy1/2,yy+bodyy1+depth/16},
                  6);
          }
        else
          {
            if( gamescore2puller )
              {
                handx1 += width;
                hand2x1 += width;
              }
            arm1 = new Polygon(
                new int[]{actualx+width*3/4,handx1-width/2,handx1,handx1,
                    handx1-width*5/8,actualx+width*3/4-width/8},
                new int[]{yy+bodyy1+depth/16,yy+depth/2-depth/16,yy+depth/2-depth/32,
                    yy+depth/2+depth/32,yy+depth/2,yy+bodyy1+depth/16},
                6);
            arm2 = new Polygon(
                    new int[]{actualx+width/2,hand2x1-width*3/8,hand2x1,hand2x1,
                        hand2x1-width*5/8,actualx+width/4},
                    new int[]{yy+bodyy1+depth/16,yy+depth/2-depth/16,yy+depth/2-depth/32,
                        yy+depth/2+depth/32,yy+depth/2,yy+bodyy1+depth/16},
                    6);

          }
        g.setColor(bodycolor);
        g.fillPolygon(arm1);
        g.drawPolyline(arm1.xpoints,arm2.ypoints,6);

        g.setColor(color);
        g.fillOval(actualx+headx,actualy,this.width-headx*2,bodyy1);
        // draw face:  
        g.setColor(color.darker());
        g.drawOval(actualx+headx,actualy,this.width-headx*2,bodyy1);
        g.setColor(color);
        if( !completed )
          side_face(g);
        else
          frontal_face(g);

        // draw body:  
        g.setColor(bodycolor);
        g.fillPolygon(arm1);

        g.setColor(color);
        g.setColor(Color.black);
        g.drawPolyline(arm1.xpoints,arm2.ypoints,6);
        // draw shorts:
        g.setColor(bodycolor);
        g.fillRect(actualx+width/4,actualy+bodyy1,width/2,(depth-bodyy1)/2+1);

        // legs:
        g.fillPolygon(
            new int[]{actualx+width/4,actualx,actualx+width/4,actualx+width/2},
            new int[]{actualy+depth-(depth-bodyy1)/2,actualy+depth,actualy+depth,actualy+depth-(depth-bodyy1)/2},4);

        g.fillPolygon(
            new int[]{actualx+width*3/4,actualx+width,actualx+width*3/4,actualx+width/2},
            new int[]{actualy+depth-(depth-bodyy1)/2,actualy+depth,actualy+depth,actualy+depth-(depth-bodyy1)/2},4);

        g.setColor(ropecolor);
        g.fillRect(0,depth/2,0,2);

        g.setColor(bodycolor);
        g.fillPolygon(arm2);

        g.setColor(Color.black);
        g.drawPolyline(arm2.xpoints,arm2.ypoints,6);
        
        if( opponent )
          {
            int bw = this.width-headx*2;
            int bw2 = 2*bw;
            // bandana:
          g.fillPolygon(sharkpoly.rect(actualx+headx,actualy-bodyy1/6,bw,bodyy1*3/8,actualx+headx+bw/2,actualy+bodyy1/4,0.1308996938995747));
          g.fillPolygon(sharkpoly.rect(actualx+headx-bw2/4,actualy+bodyy1*3/16,bw2,bodyy1/8,actualx+headx+bw/2,actualy+bodyy1/4,0.1308996938995747));
          }
        lasttime = gtime;

        // The prize is drawn over the winner's head, but only once when a second puller shares the
        // win.
        if( winner && !gamescore2puller)
          prize.paint(g,xx+width/2-rad/8,yy+depth/8-rad/4,rad/4,rad/4);
      }

    void frontal_face(Graphics g)
      {
        int midx = width/2;
        // draw eyes:  
        g.setColor(eyecolor);
        g.fillOval(actualx+eyex1,actualy+eyey1,eyex2-eyex1,eyey2-eyey1);
        g.fillOval(actualx+width-eyex2,actualy+eyey1,eyex2-eyex1,eyey2-eyey1);
        // draw nose:
        g.setColor(Color.black);
        // Keeps the nose top at least two pixels below the eyes.
        int nosey11 = Math.max(nosey1,eyey2+2);
        if( roundnose ) // elliptical bottom
          {
            g.drawArc(actualx+eyex2,actualy+eyey1-(nosey3-eyey1)/2,width-eyex2*2,nosey3-(eyey1-(nosey3-eyey1)/2),40,-260);
          }
        else            // triangular bottom
          {
            g.drawLine(actualx+midx,actualy+nosey1,actualx+midx+(midx-nosex),actualy+nosey2);
            g.drawLine(actualx+midx,actualy+nosey3,actualx+midx+(midx-nosex),actualy+nosey2);
        
          }
        // draw mouth:
        g.setColor(mouthcolor);
        if( winner )
          {
            g.drawLine(actualx+mouthx,actualy+mouthy1,
                       actualx+width/2,actualy+mouthmidy);
            g.drawLine(actualx+width-mouthx,actualy+mouthy1,
                       actualx+width/2,actualy+mouthmidy);
          }
        else if( completed )
          {
            // Here the mouth-corner weights add up to happiness + 100 rather than 100.
            int mouthy = actualy+(mouthy1*happiness+mouthy2*100)/100;
            g.drawLine(actualx+mouthx,mouthy,
                       actualx+width/2,actualy+mouthmidy);
            g.drawLine(actualx+width-mouthx,mouthy,
                       actualx+width/2,actualy+mouthmidy);
          }
        else 
          {
            // Blends mouthy1 and mouthy2 by happiness; at 60 the corners sit at 0.6·mouthy1 +
            // 0.4·mouthy2.
            int mouthy = actualy+(mouthy1*happiness+mouthy2*(100-happiness))/100;
            g.drawLine(actualx+mouthx,mouthy,
                       actualx+width/2,actualy+mouthmidy);
            g.drawLine(actualx+width-mouthx,mouthy,
                       actualx+width/2,actualy+mouthmidy);
        
          }
      }

    void side_face(Graphics g)
      {
        int x = width/2-headx;
        int midx = width/2;
	  
        g.setColor(facecolor);
        int halflen = bodyy1/2-nosey1;
        int nosex = actualx+mouthx2;
        int nosex2 = nosex;
        int nosex3 = actualx+this.nosex3;
        if( roundnose ) // round-tipped nose
          {
            g.fillArc(nosex2*2-nosex3,actualy+nosey1,nosex3*2-nosex2*2,nosey3-nosey1,-90,180);
          }
        else
          {
            g.fillPolygon(new int[]{nosex,nosex3,nosex2},
                          new int[]{actualy+nosey1,actualy+   nosey2, actualy+nosey3},3);
          }

        // draw eye:  
        g.setColor(eyecolor);
        // Eye placed near the right of the head by mirroring its front-face offset from the
        // centre.
        int eyePx = actualx+width-headx - (midx-eyex1)+1;
        int eyePx2 = actualx+width-headx - (midx-eyex2)+1;
        // for undersized eye, increase width of eyePx
        if( opponent )
          {
            // The opponent's eye is widened leftward by its own width.
            eyePx -= (eyePx2 - eyePx);
          }
        g.fillOval(eyePx,actualy+eyey1,eyePx2-eyePx,eyey2-eyey1);
        
        // draw mouth:
        g.setColor(mouthcolor);
        nosex = actualx+mouthx2;
	    
        int mouthy = actualy + (mouthy1*happiness+mouthy2*(100-happiness))/100;
        if( opponent )
          g.fillPolygon(sharkImage.thickline(actualx+midx,mouthy,nosex,actualy+mouthmidy,4));
        else
          g.drawLine(actualx+midx,mouthy, nosex,actualy+mouthmidy);
      }
  }

  int rad;
  int rad2;

  /**
   * Draws the rope loop, pullers, prize and flecks, and turns elapsed time into prizepos each
   * frame.
   */
  class contest extends mover
  {
    int x2;
    int x3;
    int x4;
    int y2;
    int y3;
    n pos;
    int lastw1;

    public contest()
      {
        w = 240*64;
        h = 128*64;
        y = 8192 - h/2;
        // All pullers are built here, so they exist before afterDraw reads me.winner at the end.
        me = new puller(false,y+h/4);
        if( gamescore2 )
          me2 = new puller(false,y+h/4,true);
        other = new puller(true,y+h/4);
        other.opponent = true;
        addMover(this,0,y);
      }

    public void paint(Graphics g,int xx,int yy,int w1,int h)
      {
        // The big circle has radius h/2, and the two bend arcs have radius 1.5 times that.
        rad = h/2;
        rad2 = rad*6/4;
        // The top and bottom ropes sit symmetrically about the middle. x3 is the centre x of the
        // bend arcs, set (rad+rad2)/√2 left of the big circle centre x4, so each bend just touches
        // the big circle at 45 degrees.
        y2 = yy+h/2 - (int)((double)(rad+rad2)/root2) + rad2;
        y3 = yy+h - (y2-yy);
        x2 = xx + me.w*screenwidth/16384;
        x4 = xx+w1 - rad;
        x3 = x4 - (int)((double)(rad+rad2)/root2);
        int d1 = (x3-x2)*2;

        // Two straight runs, two 45-degree bends of length π·rad2/4 each, and a 270-degree arc of
        // length 3π·rad/2; for example rad 50 and rad2 75 add about 58 + 58 + 235.
        actualropelen = d1 + (int)(Math.PI*(rad*3/2+rad2/2));

        // Font sizing is redone when the drawn width changes, covering every value form that can
        // appear.
        if( nspec == null || w1!= lastw1)
          {
            nspec = new n.nspec();
            lastw1 = w1;

            if( fractionspec.compare )
              {
                n[] nnn = new n[nn.length*2];
                for(int i=0;i<nn.length;i++)
                  {
                    nnn[i] = fractionspec.type1(nn[i]);
                    nnn[i+nn.length] = fractionspec.type2(nn[i]);
                  }
                n.sizefont(nnn,nspec,screenwidth/8,rad/2*nnn.length);
              }
            else  n.sizefont(new String[]{ nn[nn.length-1].inwords(),},nspec,screenwidth/8,rad/2);
          }
        me.paint(g,xx,y2-me.h*screenheight/16384/2,me.w*screenwidth/16384,me.h*screenheight/16384);
        if( me2 != null )
          me2.paint(g,xx,y2-me.h*screenheight/16384/2,me.w*screenwidth/16384,me.h*screenheight/16384);
        other.paint(g,xx,y3-me.h*screenheight/16384/2,me.w*screenwidth/16384,me.h*screenheight/16384);

        // ropes:
        g.setColor(ropecolor);
        g.fillRect(xx,y2,x3-xx,2);
        g.fillRect(xx,y3,x3-xx,2);

        g.drawArc(x3-rad2,y2-rad2*2,rad2*2,rad2*2,-90,45);
        g.drawArc(x3-rad2+1,y2-rad2*2+1,rad2*2-2,rad2*2-2,-90,45);
        g.drawArc(x3-rad2,y3,rad2*2,rad2*2,90,-45);
        g.drawArc(x3-rad2+1,y3+1,rad2*2-2,rad2*2-2,90,-45);
        g.drawArc(xx+w1-rad*2,yy,rad*2,rad*2,135,-270);
        g.drawArc(xx+w1-rad*2+1,yy+1,rad*2-2,rad*2-2,135,-270);
        int elapsed = (int)(gtime-startmove);
        if( !atend )
          {
            // Inside the ramp, displacement is v0·t + (v1−v0)·t²/(2T); after it, the full-ramp
            // displacement plus (t−T)·v1.
            if( elapsed < prizespeedtime )
              prizepos = oldprizepos + prizespeed*elapsed + (endprizespeed-prizespeed)*elapsed*elapsed/prizespeedtime/2;
            else
              {
                prizepos = oldprizepos + prizespeed*prizespeedtime + (endprizespeed-prizespeed)*prizespeedtime/2 +
                                                                      (elapsed-prizespeedtime)*endprizespeed;
              }
            // The player wins when the prize comes within half a figure width, in prize units, of
            // position 0; the opponent wins by the same margin at the other end.
            if( prizepos < me.w*screenwidth/16384*prizeunits/actualropelen/2 )
              {
                prizepos = prizespeed = endprizespeed = 0;
                atend = true;
                me.winner = true;
                if( me2 != null ) me2.winner = true;
              }
            if( prizepos > prizeunits - me.w*screenwidth/16384*prizeunits/actualropelen/2 )
              {
                prizepos = prizeunits;
                prizespeed = endprizespeed = 0;
                atend = true;
                other.winner = true;
              }
            // Per-frame change, read by each puller's paint to move its hands and happiness.
            prizemoved = prizepos-lastprizepos;
            lastprizepos = prizepos;
            fleckpaint(g);
            Point pt = getpos((int)(actualropelen*prizepos/prizeunits));
            prize.paint(g,pt.x-rad/8,pt.y-rad/8,rad/4,rad/4);
            if( sel1 != null )
              {
                int wid;

                g.setColor(Color.yellow);
                // The top and bottom bars scale sel1 and sel2 against allowfor over half the
                // straight run, and the value is drawn where each bar ends.
                g.fillRect(  x2,y2-2,wid = n.div(n.mult(sel1,(x3-x2)/2),allowfor).val(),5);
                sel1.paint(g,nspec,x2+wid,y2-rad/4,rad/2,rad/2);
                g.fillRect(  x2,y3-2,wid = n.div(n.mult(sel2,(x3-x2)/2),allowfor).val(),5);
                sel2.paint(g,nspec,x2+wid,y3-rad/4,rad/2,rad/2);
              }
          }
        else
          {
            fleckpaint(g);
          }
        lasttime = gtime;
      }
    
    /**
     * Flecks are placed relative to the prize, so they move with it and show the rope moving.
     */
    void fleckpaint(Graphics g)
      {
        g.setColor(fleckcolor);
        for(int i=-flecktot;i<flecktot;i++)
          {
            // With flecktot 10 the marks are 40000 units apart, from i = -10 to 9, skipping the
            // prize itself and anything at or past either end.
            long ppos = prizepos+i*prizeunits/flecktot;
            if( ppos == prizepos ) continue;
            if( ppos <= 0 || ppos >= prizeunits ) continue;
            Point pt = getpos((int)(ppos*actualropelen/prizeunits));
            g.fillRect(pt.x,pt.y,2,2);
          }

      }
    
    // return position corresponding to cumulative length along the rope
    Point getpos(int len)
      {
        // Cumulative segment ends: top straight run, first bend, big arc, second bend; anything
        // longer is on the bottom straight run.
        int c1 = x3-x2;
        int c2 = c1+(int)(Math.PI*rad2/4);
        int c3 = c2+(int)(Math.PI*rad*3/2);
        int c4 = c3+(int)(Math.PI*rad2/4);
        int xxx;
        int yyy;
        double z;
        if( len <=c1 )
          {
            xxx = x2+len;
            yyy = y2;
          }
        else if( len <=c2 )
          {
            // The first bend starts at its lowest point (x3, y2) and turns through z radians
            // toward the big circle.
            z = (double)(len-c1)/rad2;
            xxx = x3+(int)(rad2*Math.sin(z));
            yyy = y2-rad2+(int)(rad2*Math.cos(z));
          }
        else if( len <= c3 )
          {
            // The big arc starts at 135 degrees, upper left of its centre, and z falls as len
            // grows, going over the right side to the lower left.
            z = Math.PI*3/4 - (double)(len-c2)/rad;
            xxx = x4 + (int)(rad*Math.cos(z));
            yyy = (y2+y3)/2 - (int)(rad*Math.sin(z));
          }
        else if( len <= c4 )
          {
            z = Math.PI/4 + (double)(len-c3)/rad2;
            xxx = x3 + (int)(rad2*Math.cos(z));
            yyy = y3+rad2 - (int)(rad2*Math.sin(z));
          }
        else
          {
            // The bottom run goes leftward, reaching x2 at len = actualropelen.
            xxx = x2+actualropelen-len;
            yyy = y3;
          }
        return new Point(xxx,yyy);
      }
  }
  int actualropelen;

  static final int SHOWTIME = 800;
  /**
   * Used in contest.paint so the bend arcs meet the big circle at 45 degrees.
   */
  static final double root2 = Math.sqrt(2);
  static final Color ropecolor = Color.orange.darker();
  static final Color fleckcolor = ropecolor.darker();
}
