/*
 * Runs a picture-scaling game. Eight pictures are laid out in a row. For each in turn, a reference
 * copy labelled with both dimensions appears next to the framed copy, which is scaled by a
 * fraction and hides one dimension that the player must type into a calculator. setup builds the
 * row, the calculator's newval checks answers, and afterDraw advances curr two seconds after each
 * correct answer until the round ends. Unless the no-enemy option is set, robbers and sprayers
 * start arriving after the second answer and target finished pictures left of the current work
 * area. Sizes are in 1/16384ths of the screen, except gapx, gapy, limitx and currentwork, which
 * are pixels.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import shark.calculator;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.noise;
import shark.sharkGame;
import shark.sharkImage;
import shark.student;
import shark.u;

public class frame extends sharkGame {
/**
 * Number of pictures, and the length of every per-picture array.
 */
final static int WANT = 8;
// positions and sizes are in 1/16384ths of the screen
final static int gap = 32768/40;
int gapx;
int gapy;
sharkImage pics[] = sharkImage.randomimages("frame_",(short)WANT);
/**
 * Scale fraction per picture: the reference is drawn at d/v of the framed size.
 */
n ratios[] = fractionspec.getn(WANT,8);
/**
 * Picture proportions as whole numbers from 1 to 10 once setup's shrink loop has run; labels are
 * these times d or v.
 */
int ww[] = new int[WANT];
int hh[] = new int[WANT];
calculator calc;
sel sel;
int widths;
int heights;
Font f;
FontMetrics m;
framed framedpics[] = new framed[WANT];
/**
 * Index of the picture being worked on; reaching WANT ends the round.
 */
int curr;
/**
 * Pixel left edge of currentwork, copied in sel.paint; enemies only target pictures whose right
 * edge lies left of it.
 */
int limitx;
boolean goterr;
/**
 * Game time to unlock the calculator after a wrong answer; 0 when none is pending.
 */
long errtime;
/**
 * Game time to move to the next picture; 0 when none is pending.
 */
long wantnext;
Rectangle currentwork;
/**
 * Game time for the next enemy; stays 0 until the second picture is answered.
 */
long robbertime;
/**
 * Answer for the current picture, set where its calculator is made in framed.paint.
 */
int want;
sharkImage imviewer[] = sharkImage.findall("frameviewer_");
boolean noenemy;
dummy dummies[] = new dummy[WANT];
{
	errors = true;
	gamescore1 = true;
	wantspeed = true;
	listen = false;
	peep = false;
	wantSprite = false;

	gamePanel.clearWholeScreen = true;
	optionlist  = new String[]{"frame_noenemy"};
	noenemy = student.option(optionlist[0]);
	buildTopPanel();
	
	// Speed only affects enemy timing, so its controls are hidden when enemies are off.
	speedView.setVisible(!noenemy);
	speedtext.setVisible(!noenemy);

	help("help_frame");
	// Swaps d and v for each index u.select returns; with d above v the reference is larger than
	// the framed copy.
	int rr[] = u.select(1,WANT,4);
	for(int p = 0 ; p < rr.length ; p++)
		ratios[rr[p]] = new n(ratios[rr[p]].d,ratios[rr[p]].v);
	gapx = gap*screenwidth/16384;
	gapy = gap*screenheight/16384;	
	// setup fails when a random size gives a picture too tall, so it is retried with fresh random
	// shrinks.
	while(!setup())
		;
}
public void	restart()
	{
	noenemy = student.option(optionlist[0]);	
	speedView.setVisible(!noenemy);
	speedtext.setVisible(!noenemy);
	curr = 0;
	calc = null;
	robbertime = 0;
	while(!setup())
		;
	}
	
/**
 * Lays out the row left to right. It returns false before adding any mover if a picture would be
 * too tall; on success it adds the reference and the picture for curr.
 */
boolean setup()
{
int totalw = 0;
int maxw = 0;
markoption();
f =	sizeFont( new String[]{"99"},screenwidth/40,screenheight/10);
m = getFontMetrics(f);
for( int p = 0 ; p < WANT ; p++)
	{
	int startW = 32768/16;
	int startH = 32768/4;
	pics[p].w=startW;
	pics[p].h=startH;
	pics[p].adjustSize(screenwidth,screenheight);
	ww[p] = pics[p].w*screenwidth;
	hh[p] = pics[p].h*screenheight;	

	// Divides both by one random factor of at least 2 until both are at most 10, keeping the shape
	// roughly. For example, 300 by 500 divided by 50 gives 6 by 10.
	while(ww[p] > 10 || hh[p] > 10)
		{
		int shrink = 2+u.rand(Math.max(ww[p],hh[p])/10);
		ww[p] = Math.max(1,ww[p]/shrink);
		hh[p] = Math.max(1,hh[p]/shrink);
		}//end while
	}//end for
for( int p = 0 ; p < WANT ; p++)
	totalw += ww[p]*ratios[p].v;
int gap = 32768/256;	
// Units per proportion step: the screen, less 128 on each side of each picture and one frame.gap,
// shared by totalw. For example, totalw 50 gives (16384-2048-819)/50 = 270.
int sw = (16384-gap*WANT*2-frame.gap )/totalw;
int currpos = frame.gap;
for( int p = 0 ; p < WANT ; p++)
	{
	int ww2 = sw*ww[p]*ratios[p].v;
	// Height follows from width by hh/ww, corrected for screen aspect so the pixel shape matches.
	int hh2 = ww2*hh[p]*screenwidth/ww[p]/screenheight;
	// Rejects a layout where the picture, or its reference at d/v, would pass seven eighths of the
	// screen height.
	if(hh2 > (7*16384/8) || hh2*ratios[p].d/ratios[p].v > (7*16384/8))
		return  false;

	// Top edge centres the picture on a sixth of the height, kept between frame.gap and 16384/6.
	framedpics[p] = new framed(p,currpos+gap,Math.min(16384/6,Math.max(frame.gap,16384/6-hh2/2)),ww2,hh2);

	currpos = currpos + gap*2 + ww2;
	}
sel = new sel(curr);
addMover(framedpics[curr],framedpics[curr].x,framedpics[curr].y);
return true;
}

public void afterDraw(long gtime)
    {
    if(completed)
    	return;
    // Each time robbertime passes, spawns a robber or sprayer at even odds and schedules the next.
    // Higher speed shortens the wait: at speed 5 it is 5000 ms plus 2000 times u.rand(5).
    if(!noenemy && robbertime != 0 && this.gtime > robbertime )
    	{
    	if(u.rand(2) == 0)
	    	new robber();
	    else    	
	        new graph();
    	robbertime = (10-speed)*400+3000+this.gtime+u.rand(10-speed)*2000;
    	}

	// While a move to the next picture is pending, nothing else runs, so the error timer waits.
	if(wantnext != 0)
		{
		if(this.gtime > wantnext)
			{	
			removeMover(sel);
			sel = null;
			currentwork = null;
			framedpics[curr].done = true;
			curr++;
			wantnext = 0;
			// After the last picture, shows the exit button and one viewer per viewer image. If
			// enemies were on and no picture was stolen or spoiled, it also shows a message.
			if(curr >= WANT)
				{
				exitbutton(0x3800);
				for(int p = 0 ; p < imviewer.length ;  p++)
					{
					new viewer(p);
					}
				if(!noenemy)
					{
					boolean bad = false;
					for( int p = 0 ; p < WANT ; p++)
						if(framedpics[p].stolen || framedpics[p].spoiled)
							{
							bad = true;
							break;
							}
					if(!bad)
						showmessage(rgame.getParm("nonelost"),0x1000,0x2000,0x3000,0x3800);
					}
				}
			else
				{
				sel = new sel(curr);
				addMover(framedpics[curr],framedpics[curr].x,framedpics[curr].y);
				}
			}
		return;
		}
	// Two seconds after a wrong answer, clears the typed value and unlocks the calculator.
	if(errtime != 0 && this.gtime > errtime)
		{
		calc.val = 0;
		calc.freeze =  false;
		errtime = 0;
		}
	}
/**
 * Enemy travel time in ms: 400 per step of speed below 10, plus a random part up to 500 per step.
 */
int movespeed()
	{
	return (10-speed)*400+u.rand((10-speed)*500);
	}
/**
 * Checks input only once it has as many digits as the answer; shorter entries are ignored.
 */
class calculatorx extends calculator
{
calculatorx(int maxv)
	{
	super(maxv,true,false);
	this.w = 16384/10;
	this.h = this.w*screenwidth/screenheight;
	}
public void	newval(int want2)
	{
	if(u.numberlen(want2) == u.numberlen(want))
		{
		// A correct answer scores, drops the calculator and sets wantnext two seconds ahead. The
		// first enemy is scheduled once curr is at least 1.
		if(want2 == want)
			{
			gamescore(1);
			pics[frame.this.curr].setControl("happy");
			framedpics[curr].typedin = want2;
			framedpics[curr].got = true;
			kill = true;
			calc = null;
			wantnext = frame.this.gtime+2000;
			if(! noenemy&&frame.this.curr >= 1 && robbertime == 0)
				robbertime = (10-speed)*400+3000+frame.this.gtime+u.rand(10-speed)*2000;
			}
		else if(u.numberlen(want2) == u.numberlen(want))
			{
			// A wrong full-length answer counts an error and locks the calculator until errtime.
			error();
			noise.groan();
			goterr = true;
			errtime = frame.this.gtime+2000;
			calc.freeze = true;
			}
		// The typed value fills the hidden label and sizes the partial border, even when it is
		// wrong.
		framedpics[curr].typedin = want2;
		if(framedpics[curr].missingh)
			framedpics[curr].hs = String.valueOf(want2);
		else
			framedpics[curr].ws = String.valueOf(want2);
		}
	}//newval	
}//class
/**
 * Onlooker added after the round; it enters from the left or right and wanders the bottom third
 * for good.
 */
class viewer extends mover
{
int pp;
int aimfor;

viewer(int p)
    {
    pp = p;
    imviewer[pp].w =  16384/12 + u.rand( 16384/12);
    imviewer[pp].h =  16384/4 + u.rand( 16384/4);
    imviewer[pp].adjustSize(screenwidth,screenheight);
    w = imviewer[pp].w;
    h = imviewer[pp].h;
    switch(u.rand(2))
		{
		case 0:
			addMover(this,-w,2*16384/3+u.rand( 16384/3)-h);
			break;
		case 1:
			addMover(this,16384,2*16384/3+u.rand( 16384/3)-h);
			break;
		}
	aimfor();
    }
void aimfor()
	{
	moveto(u.rand(16384-w),2*16384/3+u.rand( 16384/3)-h,4000+u.rand(12000));
	}
/**
 * Returning false keeps it alive; each arrival picks a new point 4 to 16 seconds away.
 */
public boolean endmove()
	{
	aimfor();
	return false;
	}
    public void paint(Graphics g,int curx,int cury,int w,int h)
	{
    imviewer[pp].paint(g,curx,cury,w,h);
 	}
}
/**
 * Sprayer: enters from a random edge, walks onto a finished picture and leaves a graffiti image on
 * it; one click removes it.
 */
class graph extends mover
{
sharkImage im = sharkImage.random("framegraph_");
int aimfor;
boolean exiting;
boolean gotpic;
int fromx,fromy,oldx,oldy;
sharkImage graphete = sharkImage.random("framegraphete_");
int gwidth,gheight; 

graph()
    {
    w = gap+ u.rand(gap);
    h = 2*gap+ u.rand(2*gap);
    im.distort = true;
    switch(u.rand(4))
		{
		case 0:
			addMover(this,-w,u.rand(16384-w));
			break;
		case 1:
			addMover(this,16384,u.rand(16384-w));
			break;
		case 2:
			addMover(this,u.rand(16384-w),-h);
			break;
		case 3:
			addMover(this,u.rand(16384-w),16384);
			break;
		}
	fromx = this.x;
	fromy = this.y;
	aimfor();
	// Brings the reference, current picture and calculator to the top above the new enemy.
	if(sel != null)
		gamePanel.bringtotop(frame.this.sel);
	gamePanel.bringtotop(framedpics[curr]);
	if(calc != null)
		gamePanel.bringtotop(calc);
    }
/**
 * Counts targets, then picks one by counting which down to below 0. For example, with options 3
 * and which 1, it skips the first target and takes the second. limitx and currentwork.x hold the
 * same pixel edge, converted to units. With no target it wanders and aimfor becomes -1.
 */
void aimfor()
	{
	int options = 0;
	for(int p = 0 ; p < curr ; p++)
		{
		if(!framedpics[p].stolen && (framedpics[p].x+framedpics[p].w < limitx*16384/screenwidth))
			options++;
		}
	if(options > 0)
		{
		int which = u.rand(options);
		for(int p = 0 ; p < curr && which >= 0 ; p++)
			{
			if(!framedpics[p].stolen && (framedpics[p].x+framedpics[p].w < currentwork.x*16384/screenwidth))
				{
				if(--which < 0)
					{
					// Graffiti is up to twice the sprayer's size but no bigger than the picture,
					// placed so it stays inside.
					graphete.w = Math.min(w*2,framedpics[p].w);
					graphete.h = Math.min(h*2,framedpics[p].h);
					graphete.adjustSize(screenwidth,screenheight);
					moveto(framedpics[p].x+u.rand(Math.max(1,framedpics[p].w-graphete.w)),framedpics[p].y+u.rand(Math.max(1,framedpics[p].h-graphete.h)),movespeed());	
					aimfor = p;
					return;
					}
				}
			}
		}//end if options
	moveto(u.rand(16384-w),u.rand(16384-h),movespeed());
	aimfor = -1;	
	}//end aimfor
/**
 * On reaching a picture still in place, marks it spoiled, attaches the graffiti, steps aside and
 * draws a fresh graffiti image; otherwise it re-aims.
 */
public boolean endmove()
	{
	if(aimfor >= 0 && !framedpics[aimfor].stolen )
		{
		framedpics[aimfor].spoiled = true;
		framedpics[aimfor].addgraphete(graphete,x,y);
		im.setControl("spray");
		moveto(this.x+graphete.w-w/2,this.y+graphete.h-h/2,2000);
		aimfor = -1;
		graphete =  sharkImage.random("framegraphete_");
		}
	else
		aimfor();
	return false;
	}//endmove
public void	mouseClicked(int x,int y)
	{
	zapp(this);
	}

	public void paint(Graphics g,int curx,int cury,int w,int h)
{
im.paint(g,curx,cury,w,h);
	}
}
class dummy extends mover
{
sharkImage im = sharkImage.random("framedummy_");
int pp;

dummy(int p)
    {
    pp = p;
    // Covers the picture plus its border on each side; framew is in pixels, hence the conversion.
    w = framedpics[pp].w+framedpics[pp].framew*16384/screenwidth*2;
    h = framedpics[pp].h+framedpics[pp].framew*16384/screenheight*2;
    im.distort = true;
	addMover(this,framedpics[pp].oldx-framedpics[pp].framew*16384/screenwidth,framedpics[pp].oldy+framedpics[pp].framew*16384/screenheight);
	gamePanel.puttobottom(this);
    }
	public void	paint(Graphics g,int curx,int cury,int w,int h)
{
im.paint(g,curx,cury,w,h);
	}
}
class robber extends mover
{
sharkImage im = sharkImage.random("framerobber_");
int aimfor;
boolean exiting;
boolean gotpic;
int fromx,fromy;

robber()
    {
    w = gap+ u.rand(gap);
    h = 2*gap+ u.rand(2*gap);
    im.distort = true;
    switch(u.rand(4))
		{
		case 0:
			addMover(this,-w,u.rand(16384-w));
			break;
		case 1:
			addMover(this,16384,u.rand(16384-w));
			break;
		case 2:
			addMover(this,u.rand(16384-w),-h);
			break;
		case 3:
			addMover(this,u.rand(16384-w),16384);
			break;
		}
	fromx = this.x;
	fromy = this.y;
	aimfor();
	if(sel != null)
		gamePanel.bringtotop(frame.this.sel);
	gamePanel.bringtotop(framedpics[curr]);
	if(calc != null)
		gamePanel.bringtotop(calc);
    }
void aimfor()
	{
	int options = 0;
	for(int p = 0 ; p < curr ; p++)
		{
		// Unlike the sprayer, also skips spoiled pictures.
		if(!framedpics[p].stolen && !framedpics[p].spoiled && (framedpics[p].x+framedpics[p].w < limitx*16384/screenwidth))
			options++;
		}
	if(options > 0)
		{
		int which = u.rand(options);
		for(int p = 0 ; p < curr && which >= 0 ; p++)
			{
			if(!framedpics[p].stolen && !framedpics[p].spoiled && (framedpics[p].x+framedpics[p].w < currentwork.x*16384/screenwidth))
				{
				if(--which < 0)
					{
					// Lines its centre up with the picture's centre, at the picture's top edge.
					moveto(framedpics[p].x+framedpics[p].w/2-w/2,framedpics[p].y,movespeed());
					aimfor = p;
					return;
					}
				}
			}
		}//end if options
	moveto(u.rand(16384-w),u.rand(16384-h),movespeed());
	aimfor = -1;	
	}//end aimfor
/**
 * A robber returning with a picture removes itself and the picture. One reaching an intact target
 * takes it and leaves a dummy, moving the picture by its own offset so both reach fromx, fromy
 * together in one second.
 */
public boolean endmove()
	{
	if(exiting)
		{
		kill = true;
		if(gotpic)
			framedpics[aimfor].kill  = true;
		}
	else
	if(aimfor >= 0 && !framedpics[aimfor].stolen && !framedpics[aimfor].spoiled)
		{
		framedpics[aimfor].stolen = true;
		gotpic = true;
		exiting = true;
		dummies[aimfor] =  new dummy(aimfor);
		framedpics[aimfor].moveto(fromx+framedpics[aimfor].x-this.x,fromy+framedpics[aimfor].y-this.y,1000);
		moveto(fromx,fromy,1000);
		im.setControl("stealing");
		}
	else
		aimfor();
	return false;
	}
/**
 * exiting and gotpic are set together, so a click only removes a robber that has not yet taken a
 * picture.
 */
public void	mouseClicked(int x,int y)
	{
	if(!exiting || !gotpic)
		zapp(this);
	}

	public void paint(Graphics g,int curx,int cury,int w,int h)
{
im.paint(g,curx,cury,w,h);
	}
}
class framed extends mover
{
String ws,hs;
int pp;
/**
 * Randomly hides either height or width.
 */
boolean missingh =  u.rand(2) == 0;
Color framecolor = u.rand(2) == 0 ? Color.black : Color.orange.darker();
int typedin;
boolean done;
boolean stolen,spoiled;
boolean got;
sharkImage graphete[];
int oldx,oldy;
int framew;


	    
framed(int p,int x,int y,int w,int h)
    {
    pp = p;
    this.w = w;
    this.h = h;
    this.x = x;
    oldx = x;
    this.y = y;
    oldy = y;
    ws = (missingh ? String.valueOf(ww[pp]*ratios[pp].v) : "?");
    hs = (missingh ? "?" :String.valueOf(hh[pp]*ratios[pp].v));
    }
public void	paint(Graphics g,int curx,int cury,int w,int h)
{
// Scales the image to cover the box at its own aspect ratio, centred and clipped, so it is cropped
// rather than stretched.
int neww = Math.max(w,h*pics[pp].width()/pics[pp].height());
int newh = Math.max(h,w*pics[pp].height()/pics[pp].width());
g.setClip(curx,cury,w,h);
pics[pp].paint(g,curx+(w-neww)/2,cury+(h-newh)/2,neww,newh);
if(graphete != null)
	{
	for(int p = 0 ; p < graphete.length ; p++)
		{
		// Graffiti positions are absolute screen units, converted to pixels.
		graphete[p].paint(g,graphete[p].x*screenwidth/16384,graphete[p].y*screenheight/16384,graphete[p].w*screenwidth/16384,graphete[p].h*screenheight/16384);
		}
	}
g.setClip(null);
	
g.setColor(Color.white);
g.setFont(f);
// Borders the share that the typed value covers: from the bottom for height, from the left for
// width. For example, answer 15 with 10 typed borders the lower two thirds.
if(typedin > 0)
	{
	g.setColor(framecolor);
	if(missingh)
		{
		border(g,new Rectangle(curx,cury+h-h*typedin/(hh[pp]*ratios[pp].v),w,h*typedin/(hh[pp]*ratios[pp].v)),framecolor);
		}
	else
		border(g,new Rectangle(curx,cury,w*typedin/(ww[pp]*ratios[pp].v),h),framecolor);
	}
	// Until done, a black tab marks the hidden side, left of centre for height or below for width.
	if(!done)
	{
	g.setColor(Color.black);
	if(missingh)
		g.fillRect(curx-gapx,cury+h/2-gapy/2,gapx,gapy);
	else
		g.fillRect(curx+w/2-gapx/2,cury+h,gapx,gapy);
	g.setColor(Color.white);
	g.setFont(f);
	g.drawString(hs,(missingh ? curx-gapx/2-m.stringWidth(hs)/2 : curx-m.stringWidth(hs)),cury+h/2+m.getAscent()/2);
	g.drawString(ws,curx+w/2-m.stringWidth(ws)/2,cury+h+m.getAscent());
 	}

	// Makes the calculator lazily for an unanswered picture, setting want as a side effect. It
	// goes to the right if it fits, else to the left.
	if(!got && calc == null)
		{
		calc = new calculatorx(u.numberlen(want = ((missingh ? hh[pp] : ww[pp])*ratios[pp].v)));
		if(x+this.w+calc.w < 16384)
			addMover(calc,x+this.w,y+this.h/2-calc.h/2);
		else
			addMover(calc,x-gap-calc.w,y+this.h/2-calc.h/2);
		}
	}
void border(Graphics g,Rectangle r,Color color)
	{
	// Thickness is an eighth of the smaller side, clamped to 1..8 px; 40 by 200 px gives 5. It is
	// saved in framew for dummy.
	int numw = Math.min(8,Math.max(1,Math.min(r.height/8,r.width/8)));
	g.setColor(new Color(Math.min(255,color.getRed()+30),Math.min(255,color.getGreen()+30),Math.min(255,color.getBlue()+30)));
	for(int p = 0 ; p < numw ; p++)
		{
		g.drawRect(r.x-p,r.y-p,r.width+p*2-1,r.height+p*2-1);
		}
	framew = numw;
	}
/**
 * Grows the array by one per call and places the image at x, y.
 */
void addgraphete(sharkImage im, int x, int y)
	{
	if(graphete ==  null)
		{
		graphete = new sharkImage[1];
		}
	else
		{
		sharkImage temp[] = new sharkImage[graphete.length+1];
		System.arraycopy(graphete,0,temp,0,graphete.length);
		graphete = temp;
		}
	graphete[graphete.length-1] = im;	
	graphete[graphete.length-1].x = x;
	graphete[graphete.length-1].y = y;
	}
}

/**
 * Reference picture at d/v of the framed size, labelled with proportions times d. For proportions
 * 3 by 5, d 2 and v 3, it shows 6 by 10 while the framed copy shows width 9, so the answer is 15.
 */
class sel extends mover
{
String ws,hs;
int pp;
int oldwidth;

sel(int p)
    {
    pp = p;
    int linesize = framedpics[pp].h*ratios[pp].d/ratios[pp].v;
    this.w = framedpics[pp].w*ratios[pp].d/ratios[pp].v;
    this.h = linesize;
    ws = String.valueOf(ww[pp]*ratios[pp].d);
    hs = String.valueOf(hh[pp]*ratios[pp].d);
    int mneeded = h;
    // Goes below if there is room; otherwise it goes beside the picture on the side toward screen
    // centre, centred at mid-height.
    if(framedpics[pp].y+framedpics[pp].h < 16384-mneeded-gap*3)
    	addMover(this,Math.min(16384-w-gap,framedpics[pp].x),framedpics[pp].y+framedpics[pp].h+gap*2);
    else
    if(framedpics[pp].x+framedpics[pp].w/2 > 32768/4)
    	addMover(this,framedpics[pp].x-w-gap*3,32768/4-h/2);
    else
    	addMover(this,framedpics[pp].x+framedpics[pp].w+gap*2,32768/4-h/2);
    
    }
	public void	paint(Graphics g,int curx,int cury,int w,int h)
	{
	g.setColor(background.darker());
	// Recomputes the work area only when it is missing or the width changed, as the box around
	// this reference and the current picture plus a gapx, gapy margin.
	if(currentwork == null || w != oldwidth)
		{
		int currentworkx = Math.min(curx,framedpics[curr].x*screenwidth/16384)-gapx;
		int currentworkx2 = Math.max(curx+w,(framedpics[curr].x+framedpics[curr].w)*screenwidth/16384)+gapx;
		int currentworky = Math.min(cury,framedpics[curr].y*screenheight/16384)-gapy;
		int currentworky2 = Math.max(cury+h,(framedpics[curr].y+framedpics[curr].h)*screenheight/16384)+gapy;
		currentwork  = new Rectangle(currentworkx,currentworky,currentworkx2-currentworkx,currentworky2-currentworky);
		oldwidth= w;
		limitx = currentworkx;
		}

	g.fillRect(currentwork.x,currentwork.y,currentwork.width,currentwork.height);
	int neww = Math.max(w,h*pics[pp].width()/pics[pp].height());
	int newh = Math.max(h,w*pics[pp].height()/pics[pp].width());
	g.setClip(curx,cury,w,h);
	pics[pp].paint(g,curx+(w-neww)/2,cury+(h-newh)/2,neww,newh);
	g.setClip(null);
	
	g.setColor(Color.white);
	g.setFont(f);
	g.drawString(hs,curx-m.stringWidth(hs),cury+h/2+m.getAscent()/2);
	g.drawString(ws,curx+w/2-m.stringWidth(ws)/2,cury+h+m.getAscent());
	}

}//end class
}//end class
