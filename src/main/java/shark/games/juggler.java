/*
 * A timed juggling round in which a new ball falls every INTERVAL ms until MAXBALLS have been
 * released, and the player bounces them on a black bar that follows the mouse. Balls move in
 * 16384-unit coordinates under constant gravity and rebound off the side walls and the top. Each
 * ball advances its own physics when it is painted. afterDraw spawns the balls, ends the round
 * INTERVAL after the last one, picks a reward from ballsinair, and pays it out as coins. The
 * shared counters ballsinair and touches feed both the result and the in-air display.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import shark.coin_base;
import shark.mover;
import shark.noise;
import shark.sharkGame;
import shark.sharkStartFrame;
import shark.u;

public class juggler extends sharkGame {

static final short INTERVAL=2000;  // time between new balls
static final int MAXBALLS=10;
int bwidth=409;  // ball width
long nextcoin;
long stopping;
short[]givescore;
static Color[]colors=  {Color.blue,Color.red,Color.orange,    Color.magenta};

Rectangle coinrect;
mover lastmessage;
mover pickmessage;
coin_base[]coinpile;
short cointot;

ballclass[]balls=new ballclass[MAXBALLS];
mover mess1;

short reward1;
int ballstartx=2730;
int ballrad=(bwidth/2);
hand hand;
int hadballs;
static final double g=0.0004; //gravity acceleration per millisecond squared
long releasetime;
long lastball;
int balltot;
int ballsinair;
short allscore; // score if they catch them all
short droppedone; // if they drop one
short droppedtwo; // if they drop two
boolean finished; // have finished round. Score and exit is displayed
int touches;

public juggler(){
errors=false;
gamePanel.dontstart=true;
// The reward is at least 3 and the partial scores use integer division, so a reward of 6 gives 4
// and 2, and a reward of 3 gives 2 and 1.
reward1=(short)Math.max(3,sharkStartFrame.reward);
droppedone=(short)(reward1*2/3);
droppedtwo=(short)(reward1*1/3);
allscore=reward1; // score if they catch them all
sharkStartFrame.reward=0;
gamePanel.setBackground(background=u.lightbluecolor());
gamePanel.clearWholeScreen=true;
wantSprite=false;
clickonrelease=true;

buildTopPanel();

mess1=showmessage(u.edit(rgame.getParm("rules"),new int[]{MAXBALLS,allscore,MAXBALLS-1, droppedone,MAXBALLS-2,droppedtwo}),
  4096,8192,12288,14336);
hand=new hand();
new inair();
addMover(hand,4096-hand.w/2,10922);
gamePanel.dontstart=false;
}
public void afterDraw(long time){
if(completed)return;
if(balltot==MAXBALLS){
  if(time>lastball+INTERVAL&&!finished){
    finished=true;
    gamePanel.finishwith(hand);
    String tt;
    if(touches==0)tt=rgame.getParm("notouches");
    else if(ballsinair==MAXBALLS){tt=u.edit(rgame.getParm("all"),ballsinair,wantcoin=allscore);}
    else if(ballsinair==MAXBALLS-1){tt=u.edit(rgame.getParm("droppedone"),ballsinair,wantcoin=droppedone);}
    else if(ballsinair==MAXBALLS-2){tt=u.edit(rgame.getParm("droppedtwo"),ballsinair,wantcoin=droppedtwo);}
    else tt=u.edit(rgame.getParm("droppedmore"),ballsinair);
    showmessage(tt,
  2048,2048,14336,8192);
    if(wantcoin==0)exitbutton(8192);
    }
  }
else {
 if(gtime>lastball+INTERVAL){
   // balltot is 2 just before the third ball is created, so the rules message disappears as the
   // third ball arrives.
   if(balltot==2)mess1.kill=true;
   balls[balltot++]=new ballclass();
   ballsinair++;
   lastball=gtime;
   }
  }
// Coins fall one every 600 ms, each adding 1 to the score, until wantcoin counts down to zero.
if(wantcoin>0&&time>nextcoin){
noise.coindrop();
dropcoin();
nextcoin=time+600;
score(1);
if(--wantcoin==0)exitbutton(8192);
}
}
public boolean click(int x,int y){
return false;
}
void dropcoin(){
if(coinrect==null) coinrect=new Rectangle(screenwidth/2-screenwidth/40,0,screenwidth/20,
screenheight/20); // location where coins drop
Rectangle b=coinrect;
int radius=273;
// The pile array is replaced only when it is too small for the coins owed, and the count restarts
// when it is.
if(coinpile==null||coinpile.length<wantcoin){coinpile=new coin_base[wantcoin];cointot=0;}
// start position converted from screen pixels to 16384-based coordinates
coin_base s=new coin_base(radius,81,(b.x+radius*screenwidth/16384+u.rand(b.width-radius*2*screenwidth/16384)-
screenwidth/2)*16384/screenmax+8192,
(b.y+b.height-radius*screenheight/16384-screenheight/2)*16384/screenmax+8192,Math.PI*u.rand(100)/400,0,-Math.PI/4+Math.PI/2*u.rand(100)/100,Color.yellow,Color.orange,12288);
s.endax=Math.PI/2*u.rand(100)/100;
s.endaz=-Math.PI/2+Math.PI*u.rand(100)/100;
s.pile=coinpile;
coinpile[cointot++]=s;
addMover(s,0,0);
}
class hand extends mover{
/**
 * Thickness is 65536/screenheight units, which maps back to about 4 pixels on any screen height.
 */
hand(){w=bwidth*2; h=65536/screenheight; //thickness
mx=-w/2;my=-h/2;
gamePanel.moveWithMouse(this);// moves with the mouse
}
public void paint(Graphics g,int x,int y,int w,int h){
bw=w/2;
g.setColor(Color.black);
g.fillRect(x,y,w,h);
}
}// hand class
int bw;
class ballclass extends mover{
double dx,dy;// x and y velocity
int startx,starty;
long starttime;
Color col=u.darkcolor();
int bnum;
int lasty=hand.y;
int fromy=hand.y;
int lastx,fromx;
long lasttime=gtime;
ballclass(){
w=ballrad*2; h=w*screenwidth/screenheight;
int tstart=2048+u.rand(12288-w);
startx=tstart; starty=0;
addMover(this,startx,0);
 // Downward speed is gravity times 1000 to 5999 ms, giving about 0.4 to 2.4 units per ms.
 dy=g*(1000+u.rand(5000)); // initial down speed
 dx=-10+u.rand(21);//-10..10
 starttime=gtime;
 }
public void next(){
// Position is computed from the last launch point, so every bounce resets startx, starty and
// starttime.
tox=startx+(int)((gtime-starttime)*dx/10);
toy=starty+(int)(( (gtime-starttime)*dy+g*(gtime-starttime)*(gtime-starttime)/2));
double cdy=dy+g*(gtime-starttime); // dy at current tox, toy
// Wall hits mirror the overshoot and reverse dx; for example, tox of -30 becomes 30.
if(tox<0)
{tox=startx=-tox;starty=toy;dy=cdy;  dx=-dx; starttime=gtime;}
if(tox>16384-w)
{tox=startx=(16384-w)*2-tox;starty=toy;dy=cdy; dx=-dx; starttime=gtime;}
// Hitting the top reverses the current vertical speed, so the ball starts downward from y 0.
if(toy<0){
 starty=0;toy=0;startx=tox;dy=-cdy;starttime=gtime;
}
fromy=lasty;
lasty=hand.y;
fromx=lastx; lastx=hand.x;
// moving down and it hit the hand
if(y<fromy-h&&toy>=hand.y-h&&(tox+w/2>=hand.x)&&tox+w/2<=hand.x+hand.w){
// The rebound is the impact speed reversed and scaled by 7/8, plus half the hand's vertical speed
// since the last frame.
dy=-(dy+g*(gtime-starttime))*7/8+(double)(hand.y-fromy)/(gtime-lasttime)/2;
// now fake the x bit: if its travelling right and the other hand moved left, then
// kick it the other way
dx=(dx+(hand.x-fromx)*10/(gtime-lasttime))/2;
// The ball is set to rest on top of the hand, so the next frame's test does not catch it again.
toy=starty=hand.y-h;startx=tox; 
starttime=gtime;
touches++;
}
x=tox;y=toy;
lasttime=gtime;
// A ball below the bottom edge is removed, which lowers ballsinair and so the final reward.
if(y>16384){ kill=true;
            balls[bnum]=null;ballsinair--;}
}
public void paint(Graphics g,int x,int y,int w,int h){
if(!finished)next();
x=this.x*screenwidth/16384;
y=this.y*screenheight/16384;
g.setColor(col);
g.fillOval(x,y,w,h);
}

}// ballclass

class inair extends mover{
String tt=rgame.getParm("inair");
Font f; FontMetrics me;
inair(){
w=8192; 
h=2048;

addMover(this,8192-w/2,16384-h);
}
public void paint(Graphics g,int x,int y,int w,int h){
String t=u.edit(tt,ballsinair);
// The font is sized once, from the unfilled template, and then reused.
if(f==null){ f=sizeFont(new String[]{tt},w,h); me=getFontMetrics(f);}
g.setFont(f);
g.setColor(Color.black);
g.drawString(t,x+w/2-me.stringWidth(t)/2,y+h/2-me.getHeight()/2+me.getAscent());
}
}
}
