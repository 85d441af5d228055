/*
 * A golf mini-game in which the player aims a club with the mouse, clicks to swing, and the ball
 * bounces along the green towards a hole; holing the ball pays out coins, and after the third lost
 * ball the game ends. The constructor sets `wantball`, so the first `afterDraw` issues a ball and
 * builds the blade selector, club and golfer once. `click` either picks a blade angle or releases
 * the swing. `hitter.changeImage` turns the swing into ball velocities, and
 * `ballclass.changeImage` runs the bounce physics. The ball reports back through the shared flags
 * `wantball`, `inhole`, `victory` and `wantcoin`.
 */
package shark;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

public class golf extends sharkGame
 {static final short MINBALLTIME=1000,BALLTOT=3; 
  int bwidth,bheight;
  long nextcoin,stopping; //time when the next coin may drop
  short givescore[];
  static Color colors[]={Color.blue,Color.red,Color.orange,Color.magenta};
  Rectangle coinrect;
  mover lastmessage,pickmessage;
  coin_base coinpile[];
  short cointot;
  ballclass ball;
  boolean ballfree;
  int ballx,bally;
  short ballnum;
  int bbdist;
  int lastz;
  int bowltop;
  double ballangle;
  boolean wantball,victory,inhole;
  green green;
  golfer golfer;
  mover mess1,mess2; //on-screen messages
  /**
   * Coins paid for holing the ball: at least 3, taken from `sharkStartFrame.reward`, which is then
   * zeroed.
   */
  short reward1;
  /**
   * World coordinates: `basey` is ground level, and the hole spans `holex1`..`holex2` down to
   * `holey2`. For example, with a `WORLDSIZE_X` of 1200, `basey` is 800 and `holex1` falls between
   * 900 and 1099. Vertical world values are turned into pixels with `screenheight/WORLDSIZE_X`,
   * not `WORLDSIZE_Y`.
   */
  int basey=2*WORLDSIZE_X/3,holex1=3*WORLDSIZE_X/4+u.rand(WORLDSIZE_X/6),holex2=holex1+WORLDSIZE_X/20+u.rand(WORLDSIZE_X/30)
          ,holey2=basey+WORLDSIZE_Y/8,ballstartx=WORLDSIZE_X/6,ballrad=WORLDSIZE_X/80; 
  hitter hitter;
  /**
   * Number of balls requested so far; `afterDraw` increments it each time `wantball` is consumed.
   */
  int hadballs=0;
  final static int MAXBALLS=3;
  /**
   * Gravity used in the ball height formula `h = vely*t/100 - g*t*t/200`, with `t` in
   * milliseconds.
   */
  final static int g=2;
  long releasetime;
  sharkImage obstacle=sharkImage.random("golfobstacle_");
  bladeangle bladeangle;
  /**
   * `gamePanel.dontstart` is set for the whole setup and cleared only after the green and the
   * first message exist.
   */
  public golf()
   {errors=false;
    gamePanel.dontstart=true;
    reward1=(short)Math.max(3,sharkStartFrame.reward);
    sharkStartFrame.reward=0;
    gamePanel.setBackground(background=u.lightbluecolor());
    gamePanel.clearWholeScreen=true;
    wantSprite=false;
    clickonrelease=true;
    buildTopPanel();
    mess1=showmessage(u.edit(rgame.getParm("pullball"),String.valueOf(reward1)),0,0,WORLDSIZE_X/2,WORLDSIZE_Y/4);
    green=new green();
    wantball=true;
    gamePanel.dontstart=false;
   }
  public void afterDraw(long time)
   {int i=0,j=1,y=0;
    int h=bwidth/2*screenwidth/WORLDSIZE_X;
    int h2=h*h,z=0;
    // The `wantball` request is consumed once per frame. The fourth request (`hadballs` of 4) ends
    // the game instead of making a ball.
    if (wantball)
     {wantball=false;
      if (++hadballs>MAXBALLS) 
       {exitbutton(WORLDSIZE_X/2);
        removeMover(bladeangle);
        removeMover(mess2);
        if (mess1!=null && gamePanel.isMover(mess1)) removeMover(mess1);
        showmessage(rgame.getParm("hardluck"),0,0,WORLDSIZE_X,WORLDSIZE_Y/6);
       }
      else
       {if (hadballs==2)
         {if (mess1!=null && gamePanel.isMover(mess1)) removeMover(mess1);
          mess1=showmessage(rgame.getParm("twogoes"),0,0,WORLDSIZE_X/2,WORLDSIZE_Y/6);
         }
        if (hadballs==3)
         {if (mess1!=null && gamePanel.isMover(mess1)) removeMover(mess1);
          mess1=showmessage(rgame.getParm("onego"),0,0,WORLDSIZE_X/2,WORLDSIZE_Y/6);
         }
        ball=new ballclass();
       }
      // Built only on the first ball, and in this order. The `hitter` constructor reads
      // `bladeangle.angles`, its field initialisers read `ball.x` and `ball.w`, and the `golfer`
      // constructor reads `hitter.handle`.
      if (hitter==null)
       {bladeangle=new bladeangle();
        hitter=new hitter();
        golfer=new golfer();  
        gamePanel.bringtotop(hitter);
       }
      else if (hadballs<=MAXBALLS) hitter.released=false;
     }
    // `wantcoin` is set by the ball on victory. Coins fall one every 600 ms, each scoring a point,
    // and the exit button appears with the last one.
    if (wantcoin>0 && time>nextcoin) 
     {noise.coindrop();
      dropcoin();
      nextcoin=time+600;
      score(1);
      if (--wantcoin==0) exitbutton(WORLDSIZE_X/2);
     }
  }
  /**
   * A click over the blade selector stores the hovered angle in the club and in the student
   * option. Otherwise it releases the swing, but only if the club is raised past `PI/2+PI/32`
   * (just beyond hanging straight down) and has not already been released.
   */
  public boolean click(int x,int y)
   {if (bladeangle!=null && bladeangle.mouseOver)
     {hitter.angle2=bladeangle.angles[bladeangle.selected];
      student.setOption("golfbladeangle",bladeangle.oldselected=bladeangle.selected);
     }
    else if (hitter!=null && !hitter.released && hitter.angle1>Math.PI/2+Math.PI/32)
     {hitter.swinging=hitter.released=true;
      hitter.swingangle=hitter.angle1;
      hitter.swingstart=gtime;
      removeMover(mess1);
     }
    return true;
   }
  void dropcoin()
   {if (coinrect==null) 
     coinrect=new Rectangle(ballstartx*screenwidth/WORLDSIZE_X-screenwidth/40,0,screenwidth/20,screenheight/20);
    Rectangle r=coinrect;
      int w=273;
      int h=81;
      // The pile is sized to `wantcoin` at the first drop. Because `wantcoin` only decreases
      // afterwards, later drops reuse the same array.
      if (coinpile==null || coinpile.length<wantcoin) {coinpile=new coin_base[wantcoin];cointot=0;}
      // The x and y are worked out in pixels within `coinrect`, then converted to world units by
      // centring on the screen, scaling by `WORLDSIZE_X/screenmax` and recentring. The last
      // argument converts `hitter.hy` from pixels to world units.
      coin_base coinp=new coin_base(w,h,
                  (((r.x+w*screenwidth/WORLDSIZE_X+u.rand(r.width-2*w*screenwidth/WORLDSIZE_X)-screenwidth/2)*WORLDSIZE_X/screenmax+WORLDSIZE_X/2)),
                  (((r.y+r.height-w*screenheight/WORLDSIZE_X-screenheight/2)*WORLDSIZE_X/screenmax+WORLDSIZE_X/2)),
                  Math.PI*u.rand(100)/400,0,-Math.PI/4+Math.PI/2*u.rand(100)/100,
                  Color.yellow,Color.orange,hitter.hy*WORLDSIZE_X/screenheight);
      coinp.endax=Math.PI/2*u.rand(100)/100;
      coinp.endaz=-Math.PI/2+Math.PI*u.rand(100)/100;
      coinp.pile=coinpile;
      coinpile[cointot++]=coinp;
      addMover(coinp,0,0);
   }
  /**
   * Mover that paints the green with its hole, and also places the obstacle.
   */
  class green extends mover
   {green() 
     {w=WORLDSIZE_X;h=WORLDSIZE_X/3;
      addMover(this,0,WORLDSIZE_Y/2);
      obstacle.w=WORLDSIZE_X/10+u.rand(WORLDSIZE_X/10);
      obstacle.h=WORLDSIZE_X;
      obstacle.adjustSize(screenwidth,screenheight);
      // The obstacle is placed at a random x between just past the ball and about two thirds of
      // the way to the hole. Its top sits half its height above ground, with the height set to
      // `WORLDSIZE_X`.
      addMover(obstacle,ballstartx+ballrad+WORLDSIZE_X/12+u.rand(2*(holex1-ballstartx)/3-ballrad-obstacle.w-WORLDSIZE_X/12),basey-obstacle.h/2);
     }
    public void paint(Graphics g,int x,int y,int w,int h)
     {g.setColor(Color.green);
      // Grass fills from ground level down to the bottom of the screen.
      int y1;g.fillRect(0,y1=basey*screenheight/WORLDSIZE_X,screenwidth,screenheight-y1);
      g.setColor(background);
      int x1=holex1*screenwidth/WORLDSIZE_X,x2=holex2*screenwidth/WORLDSIZE_X,y2=holey2*screenheight/WORLDSIZE_X;
      int y3=y1+(y2-y1)*7/8;
      // The hole is cut in the background colour: straight sides down to 7/8 of its depth,
      // narrowing to a point at the middle of the bottom.
      g.fillPolygon(new int[]{x1,x1,(x1+x2)/2,x2,x2},new int[]{y1,y3,y2,y3,y1},5);
     }
   }
  /**
   * Selector showing three blade angles. The choice persists in the student option
   * `golfbladeangle`, and any stored value outside 0..2 falls back to the middle angle.
   */
  class bladeangle extends mover
   {double angles[]={Math.PI*5/8,Math.PI*3/4,Math.PI*7/8};
    int selected,oldselected,jx,jy,hx,hy;
    bladeangle()
     {w=WORLDSIZE_X/6;h=WORLDSIZE_X/4;
      oldselected=selected=student.optionint("golfbladeangle");
      if (oldselected<0 || oldselected>2) {selected=oldselected=1;}
      addMover(this,WORLDSIZE_X-w,0);
      hx=(x+w/4)*screenwidth/WORLDSIZE_X;
      hy=screenheight/20;
      jx=hx;
      mess2=showmessage(rgame.getParm("bladeangle"),x,y+h,x+w,y+3*h/2,Color.yellow);
     }
    public void paint(Graphics g,int parentx,int parenty,int parentw,int parenth)
     {jy=hy+hitter.handle;
      // While hovered, the highlight follows the mouse column `(mousex-x)/(w/3)`, clamped to 0..2.
      // For example, a mouse at `x+w/2` selects 1. Otherwise the highlight returns to the saved
      // choice.
      if (mouseOver) selected=Math.max(0,Math.min(2,(gamePanel.mousex-x)/(w/3)));
      else selected=oldselected;
      g.setColor(Color.black);
      for (int k=0;k<angles.length;k++)
       {int jxx=parentx+parentw/3*k+parentw/8,hxx=jxx+(int)(hitter.blade*Math.cos(angles[k]-Math.PI/2)),hyy=jy+(int)(hitter.blade*Math.sin(angles[k]-Math.PI/2));
        g.fillPolygon(sharkImage.thickpolyline(new Polygon(new int[]{jxx,jxx,hxx},new int[]{hy,jy,hyy},3),hitter.thick));
       }
      g.setColor(Color.orange);
      g.drawRect(parentx+selected*(parentw/3),parenty,parentw/3,parenth);
     }
   }
  /**
   * Club pivoting about `cx`,`cy` in pixels. `rad2` is the shaft length, `angle1` the shaft
   * direction and `angle2` the blade angle relative to the shaft.
   */
  class hitter extends mover
   {double angle1,angle2=Math.PI*3/4,swingangle,dist,rad;
    int rad2=screenheight/5,handle=screenheight/8,blade=ball.w*screenwidth/WORLDSIZE_X,cx=ball.x*screenwidth/WORLDSIZE_X,cy=basey*screenheight/WORLDSIZE_X-rad2+(int)(blade*Math.cos(angle2)),
     period=500,width=screenwidth/40,thick=9,handlethick=5,ballx=ball.x+ball.w/2,bally=ball.y+ball.h/2;
    long swingstart; boolean released,swinging;
    int jx,jy,hx,hy,ex,ey;
    hitter()
     {h=WORLDSIZE_X/60;w=h;
      addMover(this,0,0);
      angle2=bladeangle.angles[bladeangle.oldselected];
     }
    public void changeImage(long time)
     {if (!released)
       {angle1=Math.atan2((gamePanel.mouseys-cy),(gamePanel.mousexs-cx));
        if (angle1<0) angle1+=Math.PI*2;
        angle1=Math.max(Math.PI*1/2,Math.min(Math.PI*5/4,angle1));
       }
      else if (swinging) angle1=swingangle-(time-swingstart)*(time-swingstart)/10000.0;
      else angle1=Math.PI*1/2;
      // The hit happens when the shaft passes vertical. Speed grows with how far back the swing
      // began. With `swingangle` of `3PI/4` and `angle2` of `3PI/4`: `PI/2*16384` ≈ 25736, scaled
      // by 0.707 gives 18198, so `velx` is 606 and `vely` is 758.
      if (swinging && angle1<Math.PI/2)
       {
        swinging=false;
        ball.bouncestart=time;
        ball.velx=Math.abs((int)((swingangle-Math.PI/4)*16384*Math.cos(angle2)/30));
        ball.vely=Math.abs((int)((swingangle-Math.PI/4)*16384*Math.sin(angle2)/24));
        ball.bouncing=true;
        angle1=Math.PI/2;
       }
      // Joint and hand points are kept in fields because `golfer.paint` draws the arms to
      // `hx`,`hy`, and `dropcoin` uses `hy`.
      jx=cx+(int)(rad2*Math.cos(angle1));
      jy=cy+(int)(rad2*Math.sin(angle1));
      hx=cx+(jx-cx)*(rad2-handle)/rad2;
      hy=cy+(jy-cy)*(rad2-handle)/rad2;
      ex=jx+(int)(blade*Math.cos(angle1+angle2-Math.PI));
      ey=jy+(int)(blade*Math.sin(angle1+angle2-Math.PI));
     }
    public void paint(Graphics g,int parentx,int parenty,int parentw,int parenth)
     {int jxx=cx+(int)(rad2*Math.cos(angle1)),jyy=cy+(int)(rad2*Math.sin(angle1));
      int hxx=cx+(jxx-cx)*(rad2-handle)/rad2,hyy=cy+(jyy-cy)*(rad2-handle)/rad2;
      int exx=jxx+(int)(blade*Math.cos(angle1+angle2-Math.PI)),eyy=jyy+(int)(blade*Math.sin(angle1+angle2-Math.PI));
      g.setColor(Color.black);
      g.fillPolygon(sharkImage.thickpolyline(new Polygon(new int[]{hxx,jxx,exx},new int[]{hyy,jyy,eyy},3),thick));
     }
   }
  class ballclass extends mover
   {boolean bouncing; long mustkill; int bouncex,velx,vely;
    long bouncestart,bouncestartx; //start of current bounce, start of movement inside the hole
    ballclass()
     {w=ballrad*2;h=w*screenwidth/screenheight;
      addMover(this,ballstartx-w/2,basey-h);
      bouncex=ballstartx;
      gamePanel.bringtotop(green);
      gamePanel.bringtotop(obstacle);
      gamePanel.bringtotop(bladeangle);
     }
    /**
     * Bounce physics in world units. `elapsed` is measured from the start of the current bounce,
     * and velocities are per 100 ms.
     */
    public void changeImage(long time)
     {int elapsed=(int)(time-bouncestart);
      if (bouncing)
       {int h1=vely*elapsed/100-g*elapsed*elapsed/200; //height above the ground
        int w1=bouncex+velx*elapsed/100,bouncetime;
        if (h1<0 && !inhole)
         {bouncetime=2*vely/g;
          bouncex+=velx*bouncetime/100;
          if (bouncex>holex1 && bouncex<holex2) //inhole!
            {inhole=true; 
             bouncestartx=bouncestart;
             gamePanel.bringtotop(this);
            }
          else
           {bouncestart+=bouncetime;
            // Each bounce keeps 7/8 of the vertical and 3/4 of the horizontal speed. Bouncing
            // continues only while `vely` stays at least `WORLDSIZE_X/50` and the ball is still
            // within the world width.
            vely=7*vely/8; //how much energy lost on bounce
            velx=3*velx/4;
            if (vely>=WORLDSIZE_X/50  && w1<=WORLDSIZE_X && h1<=basey) //keep bouncing
             {int t=Math.max(0,elapsed-bouncetime);
              h1=vely*t/100-g*t*t/200;
              w1=bouncex+velx*t/100;
              if (h1<0) 
               {bouncing=false;wantball=true;
                golfer.happiness-=20; //grumpy as she has lost a ball
                w1=bouncex;h1=0;
               }
             }
            else 
             {bouncing=false;
              wantball=true;
              golfer.happiness-=20; //grumpy as she has lost a ball
              w1=bouncex;h1=0;
              // A ball that came to rest past the right edge is removed at once.
              if (w1>WORLDSIZE_X) kill=true;
             }
            // A ball landing over the obstacle stops there and is removed 600 ms later.
            if (w1>obstacle.x && w1<obstacle.x+obstacle.w)
             {bouncing=false;
              mustkill=gtime+600;
              wantball=true;
              golfer.happiness-=20; //grumpy as she has lost a ball
             }
           }
         }
        if (inhole) 
         {w1=bouncex+velx*(int)(bouncestartx-time);
          // Inside the hole the ball bounces off each wall at half speed, and `bouncestartx`
          // restarts the in-hole timing.
          if (w1-w/2<holex1) {w1=holex1+w/2;velx=-velx/2;bouncestartx=time;} 
          if (w1+w/2>holex2) {w1=holex2-w/2;velx=-velx/2;bouncestartx=time;}
          // Reaching the hole's bottom settles the ball at the centre and wins. The message and
          // selector are cleared, and `wantcoin` starts the coin payout in `afterDraw`.
          if (basey-h1>holey2-h/2) {h1=-holey2+basey;w1=(holex1+holex2)/2;bouncing=false;
                                       victory=true;
                                       wantcoin=reward1;
                                       if (mess1!=null && gamePanel.isMover(mess1)) removeMover(mess1);
                                       removeMover(mess2);
                                       removeMover(bladeangle);
  showmessage(u.edit(rgame.getParm("welldone"),String.valueOf(wantcoin)),0,0,WORLDSIZE_X,WORLDSIZE_Y/4);
                                      }
         }
        // Setting both `tox` and `x` places the ball directly, with no mover easing.
        tox=x=w1-w/2;
        toy=y=basey-h1-h;
       }
      else if (mustkill!=0) 
       if (gtime>mustkill) kill=true;
      else 
       {int h1=-g*elapsed*elapsed/200;
        toy=y=basey-h1-h;
       }
     }
    public void paint(Graphics g,int xp,int yp,int wp,int hp)
     {g.setColor(Color.white);
      g.fillOval(xp,yp,wp,hp);
     }
   }
  /**
   * Golfer whose face proportions are randomised once, in pixels. `paint` shows a side face while
   * the ball is in flight and a front face otherwise. Her arms reach to the club's hand point.
   */
  class golfer extends mover
   {Color color,bodycolor,facecolor,eyecolor,mouthcolor,legcolor,shoecolor;
    int width,depth,ybot,hwidth,hdepth,bwidth,bdepth,headx,eyex1,eyex2,eyey1,eyey2,mouthx,mouthx2,mouthy1,mouthy2,mouthmidy,
        nosex3,nosey1,nosey2,nosey3,nosex,bodyx,bodyy1,bodyy2; 
    boolean roundnose;
    /**
     * Starts at 60 and drops by 20 for each lost ball. It blends the mouth ends between `mouthy1`
     * (at 100) and `mouthy2` (at 0).
     */
    int happiness=60;
    int actualx,actualy;
    golfer()
     {w=WORLDSIZE_X/8;h=hitter.handle*3*WORLDSIZE_X/screenheight;
      actualx=(ballstartx-w/2)*screenwidth/WORLDSIZE_X;
      int actualx2=(ballstartx+w/2)*screenwidth/WORLDSIZE_X;
      actualy=(basey-h)*screenheight/WORLDSIZE_X;
      int actualy2=basey*screenheight/WORLDSIZE_X;
      width=actualx2-actualx;depth=actualy2-actualy-1;
      hwidth=width/3+u.rand(width/6);hdepth=depth/4;
      bwidth=width/6;bdepth=depth/5;
      ybot=actualy2-1;
      roundnose=u.rand(3)==0;
      color=u.facecolor();
      bodycolor=u.darkcolor();
      eyecolor=u.eyecolor();
      mouthcolor=u.mouthcolor();
      legcolor=u.fairlydarkcolor();
      headx=(width-hwidth)/2;
      eyex1=headx+hwidth/6+hwidth*u.rand(6)/64;
      eyex2=eyex1+hwidth/6+hwidth*u.rand(6)/36;
      eyey1=hdepth/3+hdepth*u.rand(3)/18;
      eyey2=eyey1+hdepth/8+hdepth*u.rand(6)/64;
      nosex=width/2-hwidth/6-hwidth*u.rand(6)/64;
      nosex3=headx+hwidth+(width/2-nosex)*3;
      nosey1=hdepth/2-hdepth/5-hdepth*u.rand(5)/36;
      nosey3=hdepth-nosey1;
      nosey2=hdepth/2+u.rand(nosey3-hdepth/2);
      mouthx=width/2-hwidth/5-hwidth*u.rand(4)/36;
      int mouthhalf=(hdepth-nosey3)*3/4;
      mouthy1=(mouthmidy=(nosey3+hdepth)/2)-mouthhalf;
      mouthy2=mouthmidy+mouthhalf;
      // `mouthx2` is the head ellipse's right edge at mouth height:
      // `halfwidth*sqrt(1-(dy/(hdepth/2))²)`, where `dy` is the mouth's offset from mid-head.
      mouthx2=width/2+(int)((width/2-headx)*Math.sqrt(1-(double)(mouthmidy-hdepth/2)*(mouthmidy-hdepth/2)/(hdepth*hdepth/4)));
      bodyx=(width-bwidth)/2;
      bodyy1=hdepth;
      bodyy2=hdepth+bdepth;
      addMover(this,ballstartx-w/2,basey-h);
     }
   public void paint(Graphics g,int x,int y,int w1,int h1)
    {actualx=x;actualy=y;
     g.setColor(color);
     g.fillOval(actualx+headx,actualy,width-headx*2,bodyy1);
     g.setColor(color.darker());
     g.drawOval(actualx+headx,actualy,width-headx*2,bodyy1);
     g.setColor(color);
     if (ball.bouncing) side_face(g);
     else frontal_face(g);
     g.setColor(bodycolor);
     g.fillRect(actualx+w1/4,actualy+bodyy1,w1/2,(h1-bodyy1)/2+1);
     // The lower half of the body is split into two leg wedges running from the hips to the outer
     // feet.
     g.fillPolygon(new int[]{actualx+w1/4,actualx,actualx+w1/4,actualx+w1/2},
                   new int[]{actualy+h1-(h1-bodyy1)/2,actualy+h1,actualy+h1,actualy+h1-(h1-bodyy1)/2},4);
     g.fillPolygon(new int[]{actualx+w1*3/4,actualx+w1,actualx+w1*3/4,actualx+w1/2},
                   new int[]{actualy+h1-(h1-bodyy1)/2,actualy+h1,actualy+h1,actualy+h1-(h1-bodyy1)/2},4);
     // The shoulders and both arms form one polygon ending at the club's hand point, so the arms
     // follow the swing.
     g.fillPolygon(new int[]{actualx+w1/4,actualx,hitter.hx-hitter.thick,hitter.hx,actualx+w1,actualx+w1*3/4},
                   new int[]{actualy+bodyy1,actualy+bodyy1+w1/6,hitter.hy,hitter.hy,actualy+bodyy1+w1/6,actualy+bodyy1},6);
     // When the club joint is above the shoulders, an extra wedge keeps the raised arm filled.
     if (hitter.jy<actualy+bodyy1) g.fillPolygon(new int[]{actualx+w1/4,actualx+w1/4,hitter.hx-hitter.thick,hitter.hx},
                   new int[]{actualy+bodyy1,actualy+bodyy1+w1/6,hitter.hy+hitter.thick/2,hitter.hy-hitter.thick},4);
     g.setColor(Color.black);
     g.drawPolyline(new int[]{actualx,hitter.hx-hitter.thick,hitter.hx,actualx+w1/4},
                    new int[]{actualy+bodyy1+w1/6,hitter.hy,hitter.hy,actualy+bodyy1+h1/8+(hitter.hx-hitter.cx)/4},4);
     g.drawPolyline(new int[]{actualx+w1,hitter.hx,hitter.hx-hitter.thick,actualx+w1*3/4+(hitter.hx-hitter.cx)/2},
                    new int[]{actualy+bodyy1+w1/6,hitter.hy,hitter.hy,actualy+bodyy1+h1/8+(hitter.hx-hitter.cx)/4},4);
    }
   void frontal_face(Graphics g)
    {int middle=width/2;
     g.setColor(eyecolor);
     g.fillOval(actualx+eyex1,actualy+eyey1,eyex2-eyex1,eyey2-eyey1);
     g.fillOval(actualx+width-eyex2,actualy+eyey1,eyex2-eyex1,eyey2-eyey1);
     g.setColor(Color.black);
     int y1=Math.max(nosey1,eyey2+2);
     if (roundnose) g.drawArc(actualx+eyex2,actualy+eyey1-(nosey3-eyey1)/2,width-eyex2*2,nosey3-(eyey1-(nosey3-eyey1)/2),40,-260);
     else 
      {g.drawLine(actualx+middle,actualy+nosey1,actualx+middle+(middle-nosex),actualy+nosey2); 
       g.drawLine(actualx+middle,actualy+nosey3,actualx+middle+(middle-nosex),actualy+nosey2);
      } 
     g.setColor(mouthcolor);
     if (victory)
      {g.drawLine(actualx+mouthx,actualy+mouthy1,actualx+width/2,actualy+mouthmidy);
       g.drawLine(actualx+width-mouthx,actualy+mouthy1,actualx+width/2,+actualy+mouthmidy);
      }
     else 
      {y1=actualy+(mouthy1*happiness+mouthy2*(100-happiness))/100;
       g.drawLine(actualx+mouthx,y1,actualx+width/2,actualy+mouthmidy);
       g.drawLine(actualx+width-mouthx,y1,actualx+width/2,+actualy+mouthmidy);
      }
    }
   void side_face(Graphics g)
    {int middle=width/2-headx;
     int middle2=width/2;
     g.setColor(facecolor);
     // The nose is drawn out from the face edge at `mouthx2` to `nosex3`, either as a half-disc or
     // as a triangle.
     int y1=bodyy1/2-nosey1;
     int x0=actualx+mouthx2;
     int x3=actualx+nosex3;
     if (roundnose) g.fillArc(x0*2-x3,actualy+nosey1,x3*2-x0*2,nosey3-nosey1,-90,180);
     else  g.fillPolygon(new int[]{x0,x3,x0},new int[]{actualy+nosey1,actualy+nosey2,actualy+nosey3},3);
     g.setColor(eyecolor);
     x0=actualx+width-headx-(middle2-eyex1)+1;x3=actualx+width-headx-(middle2-eyex2)+1;
     g.fillOval(x0,actualy+eyey1,x3-x0,eyey2-eyey1);
     g.setColor(mouthcolor);
     x3=actualx+mouthx2;
     g.drawLine(actualx+width/2,actualy+(mouthy1*happiness+mouthy2*(100-happiness))/100,x3,actualy+mouthmidy);
    }
   }
 }
