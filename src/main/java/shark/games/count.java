/*
 * Runs a counting game in which the player rebuilds a sorted run of numbers from the current list
 * by clicking matching numbers, in order, among randomly scattered candidates. setup1 lays out
 * hidden slot movers in a column, or in a row when the horizontal option is set, and then calls
 * scatter, which flies copies of every number to random spots. afterDraw then drives a timed
 * sequence using gtime deadlines: it tracks the candidate nearest the mouse, retires the other
 * candidates after a correct pick, advances curr by inc and spawns six fresh candidates through
 * scatter2. click checks the picked value against numbers[curr]. After one pass inc reverses and a
 * second scatter starts, and the game ends when curr leaves the range again.
 */
package shark.games;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Arrays;

import shark.Demo_base;
import shark.mover;
import shark.noise;
import shark.options;
import shark.sharkGame;
import shark.sharkStartFrame;
import shark.spokenWord;
import shark.u;
import shark.wordlist;

public class count extends sharkGame
 {
Font f;
FontMetrics m;

number numbers[];
number xnumbers[];

/**
 * Positions and sizes are in a 0..16384 virtual space, converted to pixels by multiplying by
 * screenwidth or screenheight and dividing by 16384.
 */
int margin=204;

int curr;
int selected;
int inc=1;
int maxw;
/**
 * wantscatter is the deadline after a pass ends, and scattering is the time until which mouse
 * tracking and clicks are ignored while candidates move in.
 */
long wantscatter;
long scattering;
mover start;

boolean peeping;

int list[];
/**
 * ismult holds the common step between sorted values, or 0 if any gap differs, so 3,6,9 gives 3
 * and 1,2,4 gives 0.
 */
int ismult;
boolean horz;

/**
 * nextcurr is the delay after a correct pick before curr advances, and nextcurr2 is the delay
 * before the next six candidates appear.
 */
long nextcurr;
long nextcurr2;
static int FADETIME=800;

int maxnum;
boolean isIrregular;

public count ()
	{
	errors=true;
	gamescore1=true;
	peeps=true;
	peep=true;
	wantspeed=false;
	clickonrelease=true;

	gamePanel.clearWholeScreen=true;
	gamePanel.setBackground(background=u.darkcolor());
	// The code below reads list[2], so the list needs at least three entries.
	list=rgame.currsum.sortednumcontig(12);
	Arrays.sort(list);
	maxnum=Math.max(rgame.currsum.maxnum(),list[list.length-1]);
	ismult=list[1]-list[0];
	// Only the first two gaps are compared here, while the loop below checks all the gaps for
	// ismult.
	isIrregular=list[1]-list[0]!=list[2]-list[1];
	
	for(int i=2;i<list.length;i++)
		if(list[i]-list[i-1]!=ismult)
			{
			ismult=0;
			break;
			}
	
	// The horizontal option is offered only when every value is below 100 and the game is not
	// counting down.
	if(u.max(list)<100&&!neg) optionlist= new String[] { "count-horz" };
	buildTopPanel();
	if(neg)	help("help_countr");
	else help("help_count");
	}

void setup1 ()
	{
	if(optionlist!=null)
		horz=options.option(optionlist[0]);

	numbers = new number[list.length];
	String ss[]= new String[list.length];
	for(short i=0;i<list.length;i++)
		{
		numbers[i]=new number(i,list[i]);
		ss[i]=numbers[i].s;
		}
	if(horz)
		{
		String s="";
		for(short i=0;i<ss.length;i++) s=s+ss[i]+"++";
		f=sizeFont(new String[] {s},screenwidth,screenheight/10);
		}
	else f=sizeFont(ss,screenwidth/4,screenheight);
	m=getFontMetrics(f);
	maxw=0;
	// Each number gets an equal band of the span and is centred in it, so 12 numbers gives bands
	// of 1365 units.
	int hs=16384/numbers.length;
	int ws=16384/numbers.length;
	for(short i=0;i<numbers.length;i++)
		{
		numbers[i].w=m.stringWidth(numbers[i].s)*16384/screenwidth;
		numbers[i].h=m.getHeight()*16384/screenheight;
		maxw=Math.max(maxw,numbers[i].w);
		if(horz)
			addMover(numbers[i],numbers[i].targetx=ws*i+ws/2-numbers[i].w/2,0);
		else
			addMover(numbers[i],margin,numbers[i].targety=hs*(wordlist.reverseflag?numbers.length-1-i:i)+hs/2-numbers[i].h/2);
		}
	// Counting starts at the first slot when ascending and at the last slot when neg is set.
	curr=neg?numbers.length-1:0;
	selected=-1;
	inc=neg?-1:1;
	scatter();
	markoption();
	}
public void restart ()
	{
	gamePanel.removeAllMovers();
	super.restart();
	setup1();
	}

public void afterDraw (long dt)
	{
	if(numbers==null) setup1();
	if(wantscatter!=0&&gtime>wantscatter)
		{
		wantscatter=0;
		// curr past the far end on the second pass means both passes are done, so the game plays a
		// tune, offers exit and scores.
		if(!neg&&curr<0||neg&&curr>=numbers.length)
			{
			noise.play("2G(200)/",false);
			new spokenWord.whenfree(100)
				{
				public void action()
					{
					noise.play("2G(100)/A(200)/B(200)/3C(400)/4C(200)/",false);
					exitbutton(8192);
					score(gametot1/4);
					}
				};
			}

		else if(!neg&&curr>=numbers.length||neg&&curr<0)
			{
			// curr is stepped back into range for the reverse pass, and the numbers are scattered
			// again.
			if(neg) curr++;
			else curr--;
			scatter();
			if(neg)help("help_count");
			else help("help_countr");
			}
		}
	
	int distance=Integer.MAX_VALUE;
	// The selected index is the candidate whose centre is closest to the mouse by squared pixel
	// distance, recomputed only while no transition is pending.
	if(gtime>scattering&&nextcurr==0&&nextcurr2==0)
		{
		for(int i=0;i<xnumbers.length;i++)
			{
			int dx=gamePanel.mousexs	- ((xnumbers[i].x+xnumbers[i].w/2)*screenwidth/16384)  ;
			int dy=gamePanel.mouseys  - ((xnumbers[i].y+xnumbers[i].h/2)*screenheight/16384) ;
			int dd=dx*dx+dy*dy;
			if(dd<distance)
				{
				selected=i;
				distance=dd;
				}
			}
		}
	if(nextcurr!=0&&gtime>nextcurr)
		{
		for(int i=0;i<xnumbers.length;i++)
			if(i!=selected) xnumbers[i].kill=true;
		nextcurr=0;
		curr+=inc;
		if(curr>=numbers.length||curr<0)
			{
			wantscatter=gtime+1500;
			// inc flips only at the end of the first pass, so at the second end it already points
			// the other way and the exit branch above fires.
			if(!neg&&inc==1||neg&&inc==-1)
				inc=-inc;
			}
		else
			{
			nextcurr2=gtime+100;
			}
		}
	if(nextcurr2!=0&&gtime>nextcurr2)
		{
		//create numbers
		int guess=Math.max((neg?-maxnum:0),Math.min(maxnum-5,numbers[curr].val-5+u.rand(6)));
		int lowest=0;
		int highest=0;
		
		xnumbers=new number[6];
		for(int j=0;j<xnumbers.length;j++)
			{
			while(guess>lowest&&guess<highest)
				guess++;
			xnumbers[j]=new number(j,guess++);
			xnumbers[j].w=m.stringWidth(xnumbers[j].s)*16384/screenwidth;
			xnumbers[j].h=m.getHeight()*16384/screenheight;
			}
		scatter2();
		nextcurr2=0;
		}
	// A click recorded by click on an earlier call is replayed here, after selected has been
	// updated for the current mouse position.
	if(lastSelectedPoint!=null) click(lastSelectedPoint.x,lastSelectedPoint.y);
	}

void scatter ()	
	{
	int xb[]=new int[numbers.length];
	int yb[]=new int[numbers.length];

	int gap=1638;
	// Scattered numbers stay right of the slot column, or below the slot row when horizontal.
	int startx=margin+Math.max(4096,maxw+margin*2);
	if(horz) startx=margin;
	int starty=horz?numbers[0].h*2:0;
	for(int i=0;i<numbers.length;i++)
		{
		// If a spot overlaps an earlier number, with an extra horizontal gap of 1638, i-- retries
		// the same index with new random values.
		xb[i]=startx+u.rand(16384-numbers[i].w-startx-margin);
		yb[i]=starty+u.rand(16384-numbers[i].h-starty);
		for(int j=0;j<i;j++)
			if(xb[i]<xb[j]+numbers[j].w+gap
			&& xb[i]+numbers[i].w+gap>xb[j]
			&& yb[i]<yb[j]+numbers[j].h
			&& yb[i]+numbers[i].h>yb[j])	
				{i--; break;}
		}
	xnumbers=new number[numbers.length];
	for(int i=0;i<numbers.length;i++)
		{
		xnumbers[i]=new number(i,numbers[i].val);
		xnumbers[i].w=numbers[i].w;
		xnumbers[i].h=numbers[i].h;
		// The copies start on their slots and travel over 1200 ms to their spots, while the slots
		// themselves are hidden.
		addMover(xnumbers[i],numbers[i].x,numbers[i].y);
		xnumbers[i].moveto(xb[i],yb[i],1200);
		xnumbers[i].fadein=gtime;
		numbers[i].visible=false;
		}
		
				new Thread(new scatterThread()).start(); 
	scattering=gtime+1200;
	// The start prompt names the end of the sequence the player counts from.
	if(inc>0)
		start=new startlow();
	else
		start=new starthigh();
	
	if(delayedflip&&!completed) flip();
	}

void scatter2 ()	
	{
	int xb[]=new int[xnumbers.length];
	int yb[]=new int[xnumbers.length];
	int gap=1638;
	int startx=margin+Math.max(4096,maxw+margin*2);
	if(horz) startx=margin;
	int starty=horz?numbers[0].h*2:0;
	for(int i=0;i<xnumbers.length;i++)
		{
		xb[i]=startx+u.rand(16384-xnumbers[i].w-startx-margin);
		yb[i]=starty+u.rand(16384-xnumbers[i].h-starty);
		for(int j=0;j<i;j++)
			if(xb[i]<xb[j]+xnumbers[j].w+gap
			&& xb[i]+xnumbers[i].w+gap>xb[j]
			&& yb[i]<yb[j]+xnumbers[j].h
			&& yb[i]+xnumbers[i].h>yb[j])	{i--; break;}
		}
	for(int i=0;i<xnumbers.length;i++)
		{
		addMover(xnumbers[i],xb[i],yb[i]);
		xnumbers[i].fadein=gtime;
		}

	scattering=gtime+500;
	// A hint is shown at the second step of each pass, and for an ascending non-neg run with a
	// common step, a nextmult prompt is added.
	if(curr==1&&this.inc>0)
		if(isIrregular)
			help("help_count3");
		else if(ismult!=0)
			{
			if(!neg)
				start=new nextmult();
			help("help_count3");
			}
		else if (neg) help("help_count2r");
		else help("help_count2");
	if(curr==numbers.length-2&&this.inc<0)
		if(isIrregular)
			help("help_count3");
		else if(ismult!=0)
			help("help_count3r");
		else help("help_count2r");
	}

public class scatterThread implements Runnable
{
public void run()
	{
	noise.play("2C(70)/D(70)/E(70)/F(70)/G(70)/A(70)/B(70)/3C(70)/D(70)/E(70)/F(70)/G(70)/A(70)/B(70)/4C(70)/",true);
	}
}

public void peep1 ()
	{
	if(curr<0||curr>=numbers.length) return;
	if(start!=null)
		{
		removeMover(start);
		start=null;
		}
	peeptot++;
	peepsView.setText(String.valueOf(peeptot));
	peepsView.setFont(sharkStartFrame.treefont);
	peeping=true;
	}

public boolean click (int x, int y)
	{
	// While a transition is pending, clicks are swallowed by returning true.
	if(gtime<nextcurr||curr>=numbers.length||curr<0) return(true);
	if(gtime<scattering||nextcurr!=0||nextcurr2!=0) return(true);
	// The first call only stores the point and returns false, and the real check runs when
	// afterDraw calls click again.
	if(lastSelectedPoint==null)
		{
		lastSelectedPoint=new Point(x,y);
		return(false);
		}
	lastSelectedPoint=null;
	if(peeping) peeping=false;
	if(xnumbers[selected].val==numbers[curr].val)
		{
		if(start!=null)
			{
			removeMover(start);
			start=null;
			}
		gamescore(1);
		removeMover(numbers[curr]);
		// The correct candidate takes over the slot's target and index and replaces it in numbers.
		xnumbers[selected].moveto(xnumbers[selected].targetx=numbers[curr].targetx,xnumbers[selected].targety=numbers[curr].targety,1000);
		xnumbers[selected].pos=numbers[curr].pos;
		numbers[curr]=xnumbers[selected];
		// The rising note depends on slot position: with 12 slots, curr 0 gives note 3, which
		// plays "2F", and curr 11 gives 14, which plays "4C".
		int note=15-(numbers.length-curr);
		nextcurr=gtime+200;
		noise.play(String.valueOf(2+(note/7))+"CDEFGAB".charAt(note%7)+"(200)/",false);
			
		if(Demo_base.isDemo&&Demo_base.demoIsReadyForExit(2)) return(true);
		}
	else
		{
		error();
		gamescore(-1);
		noise.groan();
		}
	return(true);
	}

class number extends mover
	{
	String s;
	int targetx=margin;
	int targety=0;
	int val;
	int pos;
	long fadein;
	long fadeout;
	boolean visible=true;
	number (int pos,int val)
		{
		this.val=val;
		this.pos=pos;
		s=u.numberwithcommas(val);
		}
	public void paint (Graphics g,int x,int y,int width,int height)
		{
		// Hidden slots are painted only while peeping.
		if(!visible&&!peeping) return;
		
		// Yellow means placed, white means hovered or moving and red means waiting, with fades
		// below overriding these colours.
		if(this.x==targetx&&this.y==targety) g.setColor(Color.yellow);
		else if(pos==selected||ismoving()) g.setColor(Color.white);
		else {g.setColor(Color.red);
		}
		if(fadein!=0)
			if(gtime>fadein+FADETIME)
				fadein=0;
			else	g.setColor(u.mix(background,Color.red,(int)(gtime-fadein),FADETIME));
		if(fadeout!=0)
			if(gtime>fadeout+FADETIME)
				{
				// When a fadeout completes, the mover is killed instead of drawn.
				kill=true;
				return;
				}
			else	g.setColor(u.mix(Color.red,background,(int)(gtime-fadeout),FADETIME));

		g.setFont(f);
		g.drawString(s,x,y+height/2+m.getAscent()/2);
		// Peeping shows hidden slot values in magenta at their targets, with a box around the
		// current slot.
		if (peeping&&!visible)
			{
			g.setColor(Color.magenta);
			g.drawString(s,this.targetx*screenwidth/16384,this.targety*screenheight/16384+height/2+m.getAscent()/2);

			if(pos==curr)
				{
				g.setColor(Color.white);
				g.drawRect(this.targetx*screenwidth/16384,this.targety*screenheight/16384,width,height);
				}
			}
		}
	}
class starthigh extends mover
	{
	String s[]=u.splitString(sayit=rgame.getParm("starthigh"));
	Font f;
	FontMetrics m;

	starthigh ()
		{
		if(horz)
			{

			s=new String[] { u.combineString(s," ") };
			f=sizeFont(s,screenwidth,screenheight/6);
			}
		else f=sizeFont(s,screenwidth/6,screenheight);
		m=getFontMetrics(f);
		Dimension d=u.getdim(s,m,0);
		w=d.width*16384/screenwidth;
		h=d.height*16384/screenheight;

		// In a column this prompt sits at the bottom, or at the top when neg is set, and in a row
		// it sits at the right end.
		if(!horz)
			addMover(this,margin,neg?0:16384-h);
		else
			addMover(this,16384-w,0);
		}
	public void paint (Graphics g,int x,int y,int width,int height)
		{
		int ys=height/s.length;
		g.setFont(f);
		g.setColor(Color.white);
		for(int i=0;i<s.length;i++,y+=ys)
			g.drawString(s[i],Math.max(0,x+width/2-m.stringWidth(s[i])/2),y+ys/2+m.getAscent()/2);
		}
	}
class startlow extends mover
	{
	String s[]=u.splitString(sayit=rgame.getParm("startlow"));
	Font f;
	FontMetrics m;

	startlow ()
		{
		if(horz)
			{
			s=new String[] { u.combineString(s," ") };
			f=sizeFont(s,screenwidth,screenheight/6);
			}
		else f=sizeFont(s,screenwidth/6,screenheight);
		m=getFontMetrics(f);
		m=getFontMetrics(f);
		Dimension d=u.getdim(s,m,0);
		w=d.width*16384/screenwidth;
		h=d.height*16384/screenheight;

		addMover(this,margin,neg?16384-h:0);
		}
	public void paint (Graphics g,int x,int y,int width,int height)
		{
		int ys=height/s.length;
		g.setFont(f);
		g.setColor(Color.white);
		for(int i=0;i<s.length;i++,y+=ys)
			g.drawString(s[i],Math.max(0,x+width/2-m.stringWidth(s[i])/2),y+ys/2+m.getAscent()/2);
		}
	}
class nextmult extends mover
	{
	String s[];
	Font f;
	FontMetrics m;

	nextmult ()
		{
		// A step above 1 is substituted into the nextmult text, and otherwise the plain "next"
		// text is used.
		if(ismult>1)
			s=u.splitString(u.edit(rgame.getParm("nextmult"),String.valueOf(ismult)));
		else
			s=u.splitString(rgame.getParm("next"));
		if(horz)
			{
			s=new String[] { u.combineString(s," ") };
			f=sizeFont(s,screenwidth,screenheight/6);
			}
		else f=sizeFont(s,screenwidth/6,screenheight);
		m=getFontMetrics(f);
		Dimension d=u.getdim(s,m,0);
		w=d.width*16384/screenwidth;
		h=d.height*16384/screenheight;

		// The prompt is placed over the second slot, which is where the next answer goes.
		addMover(this,count.this.numbers[1].x,count.this.numbers[1].y);
		}
	public void paint (Graphics g,int x,int y,int width,int height)
		{
		int ys=height/s.length;
		g.setFont(f);
		g.setColor(Color.white);
		for(int i=0;i<s.length;i++,y+=ys)
			g.drawString(s[i],Math.max(0,x+width/2-m.stringWidth(s[i])/2),y+ys/2+m.getAscent()/2);
		}
	}


}
