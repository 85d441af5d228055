/*
 * A counting game in which counters, rows of ten plus units, or a coloured rectangle keep
 * rearranging on a grid, and at some random point the total quietly changes by adding or removing
 * items. setup1 picks six values for a game, and afterDraw acts as a timer loop driven by gtime,
 * calling next() to build each round and change() to rearrange it. click() scores whoever spots
 * that the shown amount no longer matches currval. All positions are in grid cells of xfactor by
 * yfactor, in a 16384-unit coordinate space that paint code scales to screen pixels. The movers
 * read the enclosing game's across, down and factor fields, so each layout method must set those
 * before it creates any mover.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import shark.Demo_base;
import shark.mover;
import shark.noise;
import shark.onesum;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.sharkpoly;
import shark.sum;
import shark.u;

public class conserve extends sharkGame {
Font f;FontMetrics m;
/**
 * curr indexes both list and im for the current round. tens, units and the tenx/teny/unitx/unity
 * cells describe the over-10 layout. maxmult is the largest side allowed for a multiplication
 * rectangle.
 */
int curr,currval,tens,units,tenx,unitx,teny,unity,maxmult;
counter counters[];
tencounter tencounters[];

line lines[];
int list[];
grid grid;
mult mult;
onesum sums[];
/**
 * One image per round, picked by curr, so its length matches the six entries setup1 puts in list.
 */
sharkImage im[]=sharkImage.randomimages("conserve_",(short)6);

/**
 * Column counts for the grid. over10 uses the wider ones as the value grows, so more rows of ten
 * fit across.
 */
static final byte GRID_ACROSS=12,GRID_ACROSS50=26,GRID_ACROSS60=30,GRID_ACROSS70=33,GRID_ACROSS100=36;
/**
 * Layout, as read by under10: a block for each count from 2 upward, each holding a pattern-count
 * byte followed by that many patterns of num (dx,dy) pairs. The pairs are offsets from a centre
 * cell. Counts 1 and 2 share the first block, and count 1 reads only its first pair.
 */
static final byte startpos[]={1, 0, 0, 1, 1, 3, -1, -1, 0, 0, 1, 1, -1, 0, -1, 1, 1, 0, -1, 0, 1, 0, 1, 1, 2, 0,
	-1, 1, -1, 0, 1, 1, 1, -1, 0, 1, 0, -1, 1, 1, 1, 2, -1, -1, 0, -1, 1, -1, -1, 1, 0, 1, -1, -1, 0, -1, -1, 1,
	0, 1, 1, 1, 2, -1, -1, 0, -1, 1, -1, -1, 1, 0, 1, 1, 1, -2, 0, 0, 0, 2, 0, -2, 1, 0, 1, 2, 1, 2, -1, -1, 0,
	-1, 1, -1, 2, -1, -1, 1, 0, 1, 1, 1, -2, 0, -1, 0, 1, 0, 2, 0, -2, 1, -1, 1, 1, 1, 2, -1, -1, 0, -1, 1, -1,
	2, -1, -1, 1, 0, 1, 1, 1, 2, 1, -3, 0, -1, 0, 1, 0, 3, 0, -3, 1, -1, 1, 1, 1, 3, 1, 2, 0, -2, 1, -2, 2, -2,
	0, 0, 1, 0, 2, 0, 0, 2, 1, 2, 2, 2, -2, -1, 0, -1, 2, -1, -2, 0, 0, 0, 2, 0, -2, 1, 0, 1, 2, 1, 1, -3, -1,
	-1, -1, 1, -1, 3, -1, -3, 1, -1, 1, 1, 1, 3, 1, -2, 0, 2, 0
	};
/**
 * Same block layout as startpos, but with one group number per counter instead of a pair.
 */
static final byte groups[]={1, 0, 1, 3, 0, 0, 0, 0, 0, 1, 1, 0, 0, 2, 0, 0, 1, 1, 0, 1, 0, 1, 2, 0, 0, 0, 1, 1, 1,
	1, 0, 0, 0, 2, 0, 0, 0, 1, 1, 1, 0, 1, 2, 0, 1, 2, 2, 0, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0, 0, 1, 2, 0, 0, 0,
	0, 1, 1, 1, 1, 0, 1, 2, 3, 0, 1, 2, 3, 2, 0, 0, 0, 1, 1, 1, 2, 2, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 1, 0, 0, 1,
	1, 0, 0, 1, 1, 0, 1
	};
byte grouppat[];
/**
 * groupnum is the highest group number plus one. group0 is how many counters sit in group 0, which
 * bounds the index change() picks in each group. across and down are the grid size in cells.
 */
int groupnum,group0,across,down,xfactor,yfactor,iwidth,iheight;
/**
 * actualnum is how many items are really shown. It starts at currval and drifts once change()
 * alters the count.
 */
int actualnum,hadlen;
/**
 * gtime timestamps in milliseconds. A value of 0 in nextchange, restartat or wantnext means
 * nothing is pending.
 */
long nextchange,changeafter,restartat,wantnext;
double tenangle1,tenangle2,unitangle;
final static int movetime=1000;
/**
 * changed records that this round's total has been altered. Once set, afterDraw stops calling
 * change() and a click counts as correct.
 */
boolean ismult,islength,changed,over10,disableclick;

public conserve() {
  errors=true;gamescore1=true;
  peeps=peep=false;
  wantspeed=true;
  gamePanel.clearWholeScreen=true;
  competitivescore=sharednoturns=true;
      // setup1 must run before buildTopPanel, which is given the list and the grid settings it
      // computes.
      setup1();
	buildTopPanel();
	if (gamescore2) cancelflip();
	gamePanel.canquiesce=false;
	}
void setnextchange() {
  // With speed 7, diff is 10000, so the count can change no sooner than 10 s from now, plus a
  // random part and 2 s more for rectangles.
  int diff=2000*(12-speed);
  changeafter=gtime+diff+u.rand(diff);
  if (ismult) changeafter+=2000;
	}
void setnexttime() {
  // Spacing between rearrangements. At speed 7 it is at least 1300 ms, with an extra second for
  // rectangles so their animation can finish.
  int diff=260*(12-speed);
  nextchange=gtime+diff+u.rand(diff);
  if (ismult) nextchange+=1000;
	}
	void setup1() {
	int i;
	hadlen=0;
	curr=-1;
	changed=false;
	computerscore=!gamescore2;
	pupilscore=false;
	gamePanel.detectEnterSpace=true;
	if (rgame.currsum.aresums()) {
	  int c1[],c2[];
	  sums=rgame.currsum.shuffled(100);
	  sum.simplify(sums);
	  help("help_conserve3");
	  if (sums[0].gotmult||sums[0].gotdiv) {
		  c1=new int[sums.length];
		  c2=new int[sums.length];
		  if (sum.fixedvalnum(sums)>10) maxmult=12;
		  else maxmult=10;
		  down=maxmult+4;

	      // Cells are sized to look square on screen. For example, down 14 gives yfactor 1170, and
	      // on an 800x600 screen xfactor is 877 and across is 18.
	      yfactor=16384/down;
	      xfactor=yfactor*screenheight/screenwidth;
	      across=16384/xfactor;
		  for (i=0;i<sums.length;i++) {
			if (sums[0].gotmult) {
			  // The product is numbers[2] of a multiplication sum, while for division the dividend
			  // numbers[0] plays that role.
			  c2[i]=sums[i].numbers[2];
			  c1[i]=getfactors(c2[i]).length;
			  }
			else if (sums[0].gotdiv) {
			  c2[i]=sums[i].numbers[0];
			  c1[i]=getfactors(c2[i]).length;
			  }
			}
		  short mark[]=u.getorder(c1);
		  list=new int[6];
		  boolean dup=false;
		  // take the values with the most factors first, allowing repeats once every value has been used
		  for (int j=mark.length-1,i1=0;i1<list.length;) {
		    // j walks mark from the end. When it passes index 0 it wraps to the end and sets dup,
		    // so the loop still fills all six slots when fewer than six distinct values exist.
		    int val=c2[mark[j]];
		    if (dup||!u.inlist(list,val)) list[i1++]=val;

		    if (j==0) {
		      j=mark.length;
		      dup=true;
		      }
		    j--;
		    }
		  // Shuffling hides the factor-count order from the player.
		  list=u.shuffle(list);
          }
	  }
	if (list==null) list=rgame.currsum.shufflednum_noncontig(6);
	else ismult=true;
	gtime=gtime();
	setnexttime();
	setnextchange();
	// wantnext equal to gtime makes the next afterDraw call start the first round.
	wantnext=gtime;
	}
public void restart() {
  super.restart();
  adjustscores((short)0,(short)0);
  // Clearing list makes setup1 rebuild the values instead of keeping the finished game's list.
  list=null;
  setup1();
  }
public void afterDraw(long time) {
	   // At most one pending action runs per frame, in the order restart, next round,
	   // rearrangement. Each earlier one returns before the later ones are checked.
	   if (restartat!=0) {
		if (gtime>restartat) {
		  restartat=0;
		  restart(); 
		}
	    return;
	   }
	  else if (wantnext!=0) {
		if (gtime>wantnext) {
		  wantnext=0;
		  next();
		}
		return;
	   }
	  else
	if (nextchange!=0&&gtime>nextchange) {
	  nextchange=0;
	  // Once the total has changed, a further timer expiry means nobody clicked. When the computer
	  // plays, it claims the point through the -3 click that bypasses disableclick. nextchange
	  // stays 0, so no more rearrangements happen this round.
	  if (changed) {
	    if (computerscore) {
			click(-3,-3);
		    }
		return;
	    }
	  change();
	  // Clicks are accepted only after the first rearrangement of a round has been seen.
	  disableclick=false;
	  setnexttime();
	  }
	}
void next() {
	gamePanel.removeAllMovers();
	nextchange=0;
	over10=changed=islength=false;
	disableclick=true;
	// After the sixth round the game ends. A higher gametot2 means the computer or other player
	// wins, a higher gametot1 means the current student wins, and a tie restarts after 4 s.
	if (++curr>=list.length) {
	  if (gametot1<gametot2) {
		if (computerscore) {
		  restartat=gtime+4000;
		  flash(u.splitString(rgame.getParm("computerwin")),4000);
		  }
	    else {
		  completed=true;
		  score(gametot1);getStudent2().totscore+=gametot2;
		  flash(new String[] { rgame.getParm("winneris")+" "+otherplayer.name,".......................",},4000);
		  forcerewardflipped=1;
		  exit(3000);
		  }
		}
	  else if (gametot1>gametot2) {
		completed=true;
		score(gametot1);getStudent2().totscore+=gametot2;
		flash(new String[] { rgame.getParm("winneris")+" "+sharkStartFrame.studentList[sharkStartFrame.currStudent].name,"..........................",},4000);
		forcerewardflipped=0;
		exit(3000);
		}
	  else { 
		restartat=gtime+4000;
		flash(u.splitString(rgame.getParm("nowin")),4000);
		}
	  return;
	  }
	currval=list[curr];
	    
	// actualnum starts equal to the value being shown, and change() alters it.
	actualnum=currval;
	changed=false;
	if (Demo_base.isDemo) 
	if (Demo_base.demoIsReadyForExit(1)) return;
	if (!completed)
	  flip();
    if (ismult) newmult();
    else if (currval<=10) {
         under10(currval,im[curr]);
         help("help_conserve");
         }
    else {
     over10=true;
     over10(currval,im[curr]);
     help("help_conserve");
	 }
     // The value mover shows the target number for the round.
     new value(currval);
     setnexttime();
     setnextchange();
}
void newmult() {
  // Same grid sizing as in setup1, repeated because under10 and over10 overwrite these fields in
  // other rounds.
  down=maxmult+4;
  yfactor=16384/down;
  xfactor=yfactor*screenheight/screenwidth;
  across=16384/xfactor;
  mult=new mult(currval);
  }
void conlength() {
  // The row is centred on the middle grid line. For example, currval 5 gives startx 3, so segments
  // run from column 3 to column 8.
  across=11;
  xfactor=16384/across;
  yfactor=xfactor*screenwidth/screenheight;
  down=16384/yfactor;
  int startx=(across-currval)/2;
  lines=new line[currval];
  for (int i=0;i<currval;i++)
  	lines[i]=new line(startx+i,down/2,startx+i+1,down/2);
  addMover((grid=new grid()),0,0);
  gamePanel.puttobottom(grid);
  }
void under10(int num,sharkImage im) {
  counters=new counter[num];
  across=GRID_ACROSS;
  xfactor=16384/across;
  yfactor=xfactor*screenwidth/screenheight;
  down=16384/yfactor;
  // Counters take three quarters of a cell's width, and their height is scaled so they look
  // square.
  iwidth=xfactor*3/4;
  iheight=iwidth*screenwidth/screenheight;
  int startx=across/2-1,starty;
  int pos=0,min=Integer.MAX_VALUE;
  // skip the pattern tables for smaller counts, then pick one of the patterns for this count
  for (int i=2;i<num;) pos+=1+startpos[pos]*(i++)*2;
  // d1 picks one pattern from the count's block. val is the offset of its first (dx,dy) pair,
  // since each pattern is 2*num bytes long.
  short d1=u.rand((short)startpos[pos]);
  int val=pos+(1+d1*num*2);
  for (int i=val,j=0;j<num;j++) min=Math.min(startpos[i++],min);
  // starty is lowered to at least the most negative dy, so no counter lands on a row below 0.
  starty=Math.max(down/2-1,Math.abs(min));
  // val advances twice per counter, reading dx and then dy.
  for (int i=0;i<num;i++) counters[i]=new counter(im,startx+startpos[val++],starty+startpos[val++]);
  val=0;
  // groups uses the same layout with one byte per counter. Reusing d1 from the pattern pick above keeps the groups
  // matched to the positions, so both tables must hold the same number of patterns for each count.
  for (int i=2;i<num;) val+=1+groups[val]*(i++);
  group0=groupnum=0;
  pos=val+1+d1*num;
  for (int i=0;i<num;i++) {
	// A counter whose groups entry is 0 increments group0, and groupnum tracks the largest group
	// number plus one.
	if ((counters[i].group=groups[pos])==0) group0++;
	groupnum=Math.max(groupnum,groups[pos]+1);
    pos++;
    }
  }
void over10(int num,sharkImage im) {
  // The grid widens for bigger values so the rows of ten still fit.
  if (num<=50) across=GRID_ACROSS50;
  else if (num<=60) across=GRID_ACROSS60;
  else if (num<=70) across=GRID_ACROSS70;
  else across=GRID_ACROSS100;
  // One extra column is left spare as a margin.
  xfactor=16384/(across+1);
  yfactor=xfactor*screenwidth/screenheight;
  down=16384/yfactor;
  iwidth=xfactor*3/4;
  iheight=iwidth*screenwidth/screenheight;
  
  int startx=across/2-1,starty=down/2-1;
  double dist;
  // For example, 47 gives 4 rows of ten and 3 units.
  tens=currval/10;
  units=currval%10;
  angle1:while (true) {
	// tenangle1 is the direction along a row of ten, and tenangle2 is the direction from one row
	// to the next. Their angle must be 45 to 135 degrees apart, or the loop picks again.
	tenangle1=Math.PI/8+u.rand(Math.PI*3/4);
	tenangle2=-Math.PI*3/8+u.rand(Math.PI*3/4);
	if ((dist=u.anglebetween(tenangle1,tenangle2))<Math.PI/4) continue;
	if (dist>Math.PI*3/4) continue;
	// When either direction points left, because its cosine is negative, the start column moves
	// right so the far end stays inside the grid.
	tenx=1;
	if (tenangle1>Math.PI/2) tenx+=-(int)(11.0*Math.cos(tenangle1));
	if (tenangle2>Math.PI/2) tenx+=-(int)(tens*Math.cos(tenangle2));
	// teny is pulled up until the lowest counter fits above down-1, then pushed down until the
	// first counter's row is positive.
	teny=3;
	while (teny+tens*Math.sin(tenangle2)+11.0*Math.sin(tenangle1)>=down-1) teny--;
	while ((int)(( teny+tens*Math.sin(tenangle2)))<=0) teny++;
	unitangle=-Math.PI*3/8+u.rand(Math.PI*7/8);
	// The units start 1.5 cells per ten beyond the first row, along tenangle2.
	unity=teny+(int)((tens*3/2+1)*Math.sin(tenangle2));
	unitx=tenx+(int)((tens*3/2+1)*Math.cos(tenangle2));
	while ((int)( unity+units*Math.sin(unitangle))>=down-1) unity--;
	while ((int)( unity+units*Math.sin(unitangle))<=0) unity++;
	// tensoverlap returns 1 while the units overlap the tens, so unitx moves right until they
	// clear. A result of 2 means out of bounds, and the whole layout is rerolled.
	int overlap;
	while ((overlap=tensoverlap())==1) unitx++;
	if (overlap!=0) continue;
	break;
	}

  int cx,cy;
  tencounters=new tencounter[num];
  int t,k;
  for (t=0;t<tens;t++) {
    // t/5 adds a one-step gap after every fifth row, so row 5 sits 6 steps along.
    cx=tenx*xfactor+(int)((t+t/5)*xfactor*Math.cos(tenangle2));
    cy=teny*yfactor+(int)((t+t/5)*yfactor*Math.sin(tenangle2));
	for (k=0;k<10;k++) 
	  tencounters[t*10+k]=new tencounter(im,cx+(int)(k*xfactor*Math.cos(tenangle1)),cy+(int)(k*yfactor*Math.sin(tenangle1)));
	}
  // t equals tens after the loop, so the units fill slots from tens*10 onward.
  for (k=0;k<units;k++)  
	tencounters[t*10+k]=new tencounter(im,unitx*xfactor+(int)((k+k/5)*xfactor*Math.cos(unitangle)),unity*yfactor+(int)((k+k/5)*yfactor*Math.sin(unitangle)));
  }
// 0 = fits, 1 = the units overlap the tens, 2 = outside the grid
int tensoverlap() {
  int min,max,farx,tenfarx,tenfary,unitfarx,unitfary;
  // The tens' width is estimated from the first row's end at 11 steps and the spread of rows along
  // tenangle2. The units must then start to the right of max.
  tenfarx=tenx+(int)(11.0*Math.cos(tenangle1));
  min=Math.min(tenx,tenfarx);
  max=Math.max(tenx,tenfarx);
  farx=(int)((tens+2)*3/2*Math.cos(tenangle2));
  if (farx<0) min+=farx;
  else max+=farx;
  unitfarx=unitx+(int)((units+1)*Math.cos(unitangle));
  tenfary=teny+(int)(10f*Math.sin(tenangle1))+(int)((tens*3/2+1)*Math.sin(tenangle2));
  unitfary=unity+(int)((units+1)*Math.sin(unitangle));
  // Overlap is tested before bounds, so the caller's unitx++ loop stops as soon as the units clear
  // the tens and the bounds test can report 2.
  if (unitx<max||unitfarx<max) return 1;
  if (unitx>=across||unitfarx>=across||
      min<1||
      unitfary>=down-1||
      unity<0||
      tenfary>=down) return 2;
	return 0;
    }
void change() {
  int i,d0,val,x,y,dx,dy;
  boolean ok=false,grew,good;
  // time becomes positive once changeafter has passed. This rearrangement then also alters the
  // count. ok chooses adding over removing: a value of 1 always adds, and a value equal to maxnum
  // always removes.
  long time=gtime-changeafter;
  if (time>0) {
   changed=true;
   if (currval==1) ok=true;
   else if (currval==rgame.currsum.maxnum()) ok=false;
   else ok=u.rand(2)==0;
   }
  
  if (ismult) mult.change(ok);
  else if (islength) changelen(ok);
  else if (over10) changetens(ok);
  else {
  // Candidate cells are copied again on every attempt, so a rejected try leaves the counters
  // untouched.
  int numx[]=new int[currval];
  int numy[]=new int[currval];
  angle1:while (true) {
	for (i=0;i<currval;i++) {
		  numx[i]=counters[i].ux;
		  numy[i]=counters[i].uy;
		  }
	  while (true) {
		// The step is one of the eight neighbouring directions, because the loop rejects (0,0).
		dx=-1+u.rand(3);
		dy=-1+u.rand(3);
		if (dx!=0||dy!=0) break;
		}
	//with an even chance move a whole group, otherwise move one counter of each group
	if (u.rand(2)==1) {
		// The whole-group branch moves every counter with the chosen group number by the same
		// step.
		val=u.rand(groupnum);
		for (x=0,i=0;i<currval;i++) if (counters[i].group==val) {
	      numx[i]=counters[i].ux+dx;
	      numy[i]=counters[i].uy+dy;
		  }
		}
	else
	  {val=u.rand(group0);
	  // val is drawn below group0, the size of group 0. In each of groups 0 to 3, the val-th
	  // counter moves, and groups with fewer counters have none moved.
	  for (i=0,x=0;x<4;x++) {
        for (d0=val,y=0;y<currval;y++) 
		  if (counters[y].group==x&&d0--==0) {
	        numx[y]=counters[y].ux+dx;
	        numy[y]=counters[y].uy+dy;
            break;
            }
		}
	  }
	//now check that all the group 0 counters will still be connected,
	//spreading out from the first of them
    boolean connected[]=new boolean[10];
	// y is the first group-0 counter, and the flood fill starts from it. The connected array holds
	// 10 flags, which matches under10's limit.
	for (y=0;counters[y].group!=0;y++);
	connected[y]=true;
	while (true) {
	  grew=false;	  
	  for (i=y;i<currval;i++) {
		if (connected[i]) {
		  // Diagonal neighbours count as connected here, since both differences may be 1.
		  for (d0=y;d0<currval;d0++)
		  	if (!connected[d0]&&counters[d0].group==0
		  	&&Math.abs(numx[d0]-numx[i])<=1&&Math.abs(numy[d0]-numy[i])<=1) {
			  connected[d0]=true;
			  grew=true;
			  }
			}
	    }
	  if (!grew) {
		  for (i=y;i<currval;i++) {
	        if (!connected[i]&&
	        counters[i].group==0)
	          continue angle1;
	        }
	      break;
	      }
	  }
    //reject moves off the grid, onto another counter,
    //or next to a counter of another group
	for (i=0;i<currval;i++) {
	 // Counters of different groups may touch diagonally, but not share an edge.
	 if (numx[i]<0||numx[i]>=across||numy[i]<0||numy[i]>=down) continue angle1;
	 for (d0=0;d0<i;d0++) {
	  if (numx[i]==numx[d0]&&numy[i]==numy[d0]
	     ||counters[i].group!=counters[d0].group
	     &&Math.abs(numx[i]-numx[d0])+Math.abs(numy[i]-numy[d0])<=1) continue angle1;
	   }
	  }
	//otherwise if we're adding a new counter
	if (ok) {
	  //pick a counter that moves off a square no other counter moves onto,
	  //and put the new counter on the square it leaves
	  good=false;
	  while (!good) {
	    int order[]=u.shuffle(u.select(currval,currval));
	    pick:for (d0=0;d0<order.length;d0++) {
	      i=order[d0];
		  // A counter that stays put leaves no free square.
		  if (counters[i].ux==numx[i]&&counters[i].uy==numy[i]) continue;
		  for (x=0;x<currval;x++) {
		    if (i!=x&&counters[i].ux==numx[x]&&counters[i].uy==numy[x]) continue pick;
			}
		  good=true;
		  break;
	      }
		}
	  // The added counter is not stored in counters, so the loop at 448 never moves it.
	  new counter(im[curr],counters[i].ux,counters[i].uy);
	  actualnum++;
	  }
	else {
  	  if (changed) {
	    // The removed counter stays in counters and is still given a new cell by the loop below.
	    int pos=u.rand(currval);
	    removeMover(counters[pos]);actualnum--;
	    }

	}
	for (i=0;i<currval;i++) {
	  // ux/uy, x and tox all get the new cell, with x and tox set to the same pixel value.
	  counters[i].x=(counters[i].tox=(counters[i].ux=numx[i])*xfactor);
	  counters[i].y=(counters[i].toy=(counters[i].uy=numy[i])*yfactor);
	  }
   break;
   }
  }
  }
void changemult(boolean ok) {
  }
void changetens(boolean ok) {
  int stenx=tenx,steny=teny,sunitx=unitx,sunity=unity;
  double stenangle1=tenangle1,stenangle2=tenangle2,sunitangle=unitangle;
  // choices counts the moves open to this layout. For example, tens 4 and units 3 give 5, which
  // maps val 0 to 4 to: move tens, move units, turn tenangle1, turn tenangle2, turn the units.
  int stens=tens,sunits=units,tries=0,angletries,val;
  int choices=(tens>0?2:0)+(units>0?1:0)+(tens>1?1:0)+(units>1?1:0);

  while (true) {
    angletries=0;
	val=u.rand(choices);
	//move the tens by one square
	if (tens!=0&&val--==0) {
	  do {
	    // The tens' start cell stays within the left half of the grid.
	    tenx=stenx-1+u.rand(3);
	    teny=steny-1+u.rand(3);
		} while ((tenx==stenx&&teny==steny)||tenx<1||tenx>across/2||
		    teny+tens*Math.sin(tenangle2)+11.0*Math.sin(tenangle1)>=down-1||
		    teny+tens*Math.sin(tenangle2)<=0);
	  }
	//otherwise change a unit's x,y with constraints that it not start left of the tens
	//and stay within the grid
	else if (units!=0&&val--==0) {
      do {
        unitx=sunitx-1+u.rand(3);
   	    unity=sunity-1+u.rand(3);
		} while ((unitx==sunitx&&unity==sunity)||unitx<tenx||unitx>=across-1||unity<1||
		  unity+units*Math.sin(unitangle)>=down-1||unity+units*Math.sin(unitangle)<=0);	
	  }
	//otherwise turn the tens' first angle by 22.5 to 45 degrees,
	//keeping it 45 to 135 degrees from the second angle,
	//and shift the ten's y value until the ten's column is in the grid
	else if (tens!=0&&val--==0) {
	  do 
	     {tenangle1=Math.PI/8+u.rand(Math.PI*3/4);
	     } while (u.anglebetween(tenangle1,stenangle1)<Math.PI/8||
	              u.anglebetween(tenangle1,stenangle1)>Math.PI*2/8||
	              u.anglebetween(tenangle1,tenangle2)<Math.PI*2/8||
	              u.anglebetween(tenangle1,tenangle2)>Math.PI*3/4&&++angletries<50);

	  while (teny+tens*Math.sin(tenangle2)+11.0*Math.sin(tenangle1)>=down-1) teny--;

	  while ((int)(teny+tens*Math.sin(tenangle2))<=0) teny++;
	}
	//otherwise change the tens second angle if the number of tens >1
	else if (tens>1&&val--==0) {
	  do 
	     {tenangle2=-Math.PI*3/8+u.rand(Math.PI*3/4);
	     } while (u.anglebetween(tenangle2,stenangle2)<Math.PI/8||
	              u.anglebetween(tenangle2,stenangle2)>Math.PI*2/8||
	              u.anglebetween(tenangle1,tenangle2)<Math.PI*2/8||
	              u.anglebetween(tenangle1,tenangle2)>Math.PI*3/4&&++angletries<50);

	  while (teny+tens*Math.sin(tenangle2)+11.0*Math.sin(tenangle1)>=down-1) teny--;

	  while ((int)(teny+tens*Math.sin(tenangle2))<=0) teny++;
	 }
	//otherwise adjust the unit's direction within constraints
	else  {
	  do 
	     unitangle=-Math.PI*3/8+u.rand(Math.PI*7/8);
	     while (u.anglebetween(unitangle,sunitangle)<Math.PI/8||
	            u.anglebetween(unitangle,sunitangle)>Math.PI*2/8);

	  while ((int)( unity+units*Math.sin(unitangle))>=down-1) unity--;
	  while ((int)( unity+units*Math.sin(unitangle))<=0) unity++;

	  int overlap;
	  while ((overlap=tensoverlap())==1) unitx++;
	 }
	//now add or subtract a counter from the set
	if (changed) {
	  if (ok) {
	    // tens++ adds a whole row, so the total rises by ten. For example, 47 becomes 57.
	    if (u.rand(2)==0&&tens<10&&tens>0) tens++;
	    else units++;
	   }
	  else if (tens>=2&&u.rand(2)!=0||units<=0) {
	    if (tens>1) tens--;
	    else units++;
	    }
	  else units--;
	  // actualnum is recomputed from the new split, so it always matches tens*10+units.
	  actualnum=tens*10+units;
	  }
	//constrain ten and unit so that the ten doesn't overlap the unit or stick
	//outside the bounds
	int overlap;
	while ((overlap=tensoverlap())==1) unitx++;

	// Clamping to the grid edge happens after the overlap loop, so a negative unit cell is never
	// stored.
	unitx=Math.max(0,unitx);
	unity=Math.max(0,unity);
	// As in the tenangle loops above, only the too-wide angle test is capped, here at 100 rejections. An overlap or a
	// too-narrow angle always restores the saved layout and tries again.
	if (overlap!=0
	    ||u.anglebetween(tenangle1,tenangle2)<Math.PI*2/8||
	      (u.anglebetween(tenangle1,tenangle2)>Math.PI*3/4&&++tries<100)) {
		// Every field saved at the top is restored, including tens and units, so the count change
		// is redrawn on the next attempt.
		tenx=stenx;
		teny=steny;
		unitx=sunitx;
		unity=sunity;
	    tenangle1=stenangle1;
		tenangle2=stenangle2;
		unitangle=sunitangle;
		tens=stens;
		units=sunits;
	    continue;
	  }
	  break;
	  }
    //move the counters, recreating them only if the count changed
    if (actualnum!=tencounters.length) {
    	// Recreated counters start at pixel (0,0), and the loops below place them.
    	for (int i=0;i<tencounters.length;i++) removeMover(tencounters[i]);
    	tencounters=new tencounter[actualnum];
    	for (int i=0;i<actualnum;i++) tencounters[i]=new tencounter(im[curr],0,0);
    	}
	int cx,cy,t,k;
	for (t=0;t<tens;t++) {
	  // The same row layout as over10, with pixel positions clamped at 0.
	  cx=Math.max(0,tenx*xfactor+(int)((t+t/5)*xfactor*Math.cos(tenangle2)));
	  cy=Math.max(0,teny*yfactor+(int)((t+t/5)*yfactor*Math.sin(tenangle2)));
	for (k=0;k<10;k++) {
	  tencounters[t*10+k].tox=(tencounters[t*10+k].x=cx+(int)(k*xfactor*Math.cos(tenangle1)));
	  tencounters[t*10+k].toy=(tencounters[t*10+k].y=cy+(int)(k*yfactor*Math.sin(tenangle1)));
	  }
	}
	for (k=0;k<units;k++) {
	  tencounters[t*10+k].tox=(tencounters[t*10+k].x=unitx*xfactor+(int)((k+k/5)*xfactor*Math.cos(unitangle)));
	  tencounters[t*10+k].toy=(tencounters[t*10+k].y=unity*yfactor+(int)((k+k/5)*yfactor*Math.sin(unitangle)));
	}
  }
void changelen(boolean ok) {
  int dx=0,dy=0;
  // The length changes by adding one segment at either end, or by removing the first or last
  // segment.
  if (changed) {
   if (ok) {
	angle1:while (true) {
	  switch (u.rand(4)) {
		case 0: dx=-1;dy=0;break;
		case 1: dx=+1;dy=0;break;
		case 2: dx=0;dy=-1;break;
		case 3: dx=0;dy=+1;break;
	    }
	  if (u.rand(2)==0) {
	    line newline=new line(lines[0].ux+dx,lines[0].uy+dy,lines[0].ux,lines[0].uy);
	    // A new start segment is rejected if it matches an existing segment in either direction,
	    // or if it leaves the grid.
	    if (newline.lineontop()||newline.ux<1||newline.uy<1||newline.ux>=across||newline.uy>=down) continue;
	    line newlines[]=new line[actualnum+1];
	    System.arraycopy(lines,0,newlines,1,actualnum);
	    newlines[0]=newline;
	    lines=newlines;
	    }
	  else
	    {line newline=new line(lines[currval-1].ux2,lines[currval-1].uy2,lines[currval-1].ux2+dx,lines[currval-1].uy2+dy);
	    if (newline.lineontop()||newline.ux<1||newline.uy<1||newline.ux>=across-1||newline.uy>=down-1) continue;
	    line newlines[]=new line[actualnum+1];
	    System.arraycopy(lines,0,newlines,0,actualnum);
	    newlines[actualnum]=newline;
	    lines=newlines;
	    }
	  break;
	  }
    actualnum++;
    }
   else {
	if (u.rand(2)==0)
	  {removeMover(lines[0]);
	  // Shifting left drops the first segment. The last slot keeps its old entry, and only the
	  // first actualnum entries are used afterwards.
	  System.arraycopy(lines,1,lines,0,actualnum-1);
	  }
	  else {removeMover(lines[currval-1]);}
      actualnum--;
	  }
  }
	// The path is reshaped by trying the points in random order. The start and end points try the
	// first four of eight shuffled directions, and interior points try a corner flip. The first
	// success that passes testnewlen ends the method.
	int set1[]=u.select(actualnum+1,actualnum+1);
	int set2[]=u.select(8,8);
	int x1[],y1[],x2;
	set1=u.shuffle(set1);
	set2=u.shuffle(set2);
	int d0;
	for (int i=0;i<set1.length;i++) {
		if (i==0) 
		for (d0=0;d0<4;d0++) {
  			// x1 and y1 hold the actualnum+1 points of the path. Each segment's start is taken
  			// from the segments, and the last point from the final segment's end.
  			x1=new int[actualnum+1];
  			y1=new int[actualnum+1];
			for (x2=0;x2<actualnum;x2++) {
				x1[x2]=lines[x2].ux;
				y1[x2]=lines[x2].uy;
				}
			x1[x2]=lines[x2-1].ux2;
			y1[x2]=lines[x2-1].uy2;

	        switch (set2[d0]) {
		      case 0: dx=-1;dy=0;break;
		      case 1: dx=+1;dy=0;break;
		      case 2: dx=0;dy=-1;break;
		      case 3: dx=0;dy=+1;break;
		      case 4: dx=+1;dy=+1;break;
		      case 5: dx=-1;dy=+1;break;
		      case 6: dx=+1;dy=-1;break;
		      case 7: dx=-1;dy=-1;break;
	            }
			dx+=x1[0];
			dy+=y1[0];
			if (dx==x1[1]&&dy==y1[1]) continue;
			if (dx<1||dx>=across-1||dy<1||dy>=down-1) continue;

	  	 // If the new point is one step from the second point, it simply replaces the start.
	  	 // Otherwise, if it is one step from the old start, every point shifts back by one, so the
	  	 // path slides forward and loses its last point.
	  	 if (Math.abs(dx-x1[1])+Math.abs(dy-y1[1])==1) {
	  		x1[0]=dx;y1[0]=dy;
	  	 	if (testnewlen(x1,y1)) return;
	  	 }
	  	 else if (Math.abs(dx-x1[0])+Math.abs(dy-y1[0])==1) {
	    	System.arraycopy(x1,0,x1,1,x1.length-1);
	    	System.arraycopy(y1,0,y1,1,y1.length-1);
	  		x1[0]=dx;y1[0]=dy;
	  	 	if (testnewlen(x1,y1)) return;
	  	 }
		  }
	    else if (i==actualnum) 
		for (d0=0;d0<4;d0++) {
  			x1=new int[actualnum+1];
  			y1=new int[actualnum+1];
			for (x2=0;x2<actualnum;x2++) {
				x1[x2]=lines[x2].ux;
				y1[x2]=lines[x2].uy;
				}
			x1[x2]=lines[x2-1].ux2;
			y1[x2]=lines[x2-1].uy2;

	        switch (set2[d0]) {
		      case 0: dx=-1;dy=0;break;
		      case 1: dx=+1;dy=0;break;
		      case 2: dx=0;dy=-1;break;
		      case 3: dx=0;dy=+1;break;
		      case 4: dx=+1;dy=+1;break;
		      case 5: dx=-1;dy=+1;break;
		      case 6: dx=+1;dy=-1;break;
		      case 7: dx=-1;dy=-1;break;
	            }
			dx+=x1[x1.length-1];
			dy+=y1[x1.length-1];
			if (dx==x1[x1.length-2]&&dy==y1[x1.length-2]) continue;
			if (dx<1||dx>=across-1||dy<1||dy>=down-1) continue;

	  	 // Mirror of the start case: a one-step point replaces the end, or else the whole path
	  	 // slides backwards by one point.
	  	 if (Math.abs(dx-x1[x1.length-2])+Math.abs(dy-y1[x1.length-2])==1) {
	  		x1[x1.length-1]=dx;y1[x1.length-1]=dy;
	  	 	if (testnewlen(x1,y1)) return;
	  	 	}
	  	 else if (Math.abs(dx-x1[x1.length-1])+Math.abs(dy-y1[x1.length-1])==1) {
  	        System.arraycopy(x1,1,x1,0,x1.length-1);
  	        System.arraycopy(y1,1,y1,0,y1.length-1);
	  		x1[x1.length-1]=dx;y1[x1.length-1]=dy;
	  	 	if (testnewlen(x1,y1)) return;
	  	 	}
		  }
	    else {
  		  x1=new int[actualnum+1];
  		  y1=new int[actualnum+1];
		  for (x2=0;x2<actualnum;x2++) {
					x1[x2]=lines[x2].ux;
					y1[x2]=lines[x2].uy;
					}
		  x1[x2]=lines[x2-1].ux2;
		  y1[x2]=lines[x2-1].uy2;
		  // Point i is a corner only when its neighbours differ by one column. The flip moves it
		  // to the opposite corner of their unit square, taking x from one neighbour and y from
		  // the other. For example, (2,2),(3,2),(3,3) becomes (2,2),(2,3),(3,3).
		  if (Math.abs(x1[i-1]-x1[i+1])!=1) continue;
		  // flip the corner point to the other side of the bend
		  dx=x1[x1[i-1]==x1[i]?i+1:i-1];
		  dy=y1[y1[i-1]==y1[i]?i+1:i-1];
		  // A flipped corner equal to the point two steps away would trace the same segment twice.
		  if (i>1&&dx==x1[i-2]&&dy==y1[i-2]) continue;
		  if (i<x1.length-2&&dx==x1[i+2]&&dy==y1[i+2]) continue;

		  x1[i]=dx;y1[i]=dy;
	  	  if (testnewlen(x1,y1)) return;
	  	  }
    	  }
  }
boolean testnewlen(int x1[],int y1[]) {
	// Each pair of segments is compared in both directions. A shape that uses any segment twice is
	// rejected, and lines is left unchanged.
	for (int d0,a0=0;a0<x1.length-2;a0++) {
	  for (d0=a0+1;d0<x1.length-1;d0++) {
	  if (x1[a0]==x1[d0]&&y1[a0]==y1[d0]&&x1[a0+1]==x1[d0+1]&&y1[a0+1]==y1[d0+1]) return false;
	  if (x1[a0]==x1[d0+1]&&y1[a0]==y1[d0+1]&&x1[a0+1]==x1[d0]&&y1[a0+1]==y1[d0]) return false;
			}
	  }
	// Only after the shape is accepted are the first actualnum segments rewritten, one segment
	// from point a0 to point a0+1.
	for (int a0=0;a0<actualnum;a0++) {
	  lines[a0].tox=(lines[a0].x=x1[a0]*xfactor);
	  lines[a0].toy=(lines[a0].y=y1[a0]*yfactor);
	  lines[a0].ux=x1[a0];
	  lines[a0].ux2=x1[a0+1];
	  lines[a0].uy=y1[a0];
	  lines[a0].uy2=y1[a0+1];
	  }
      return true;
	}
public boolean click(int x,int y) {
   // An x of -3 comes from afterDraw's automatic claim, so it is let through even while clicks are
   // disabled.
   if (disableclick&&x!=-3) return true;
   if (changed) {
	// The computer's -3 claim satisfies this test when gamescore2 is off. It then groans, names
	// the real count in a message and waits 500*(12-speed) ms before the next round. At speed 7
	// that is 2500 ms.
	if (x<0&&(!computerscore||x<-2)&&(!gamescore2||x!=-2)) {
	  studentflipped=true;
	  gamescore(1);
      if (!computerscore) {
		noise.plop();wantnext=gtime;
		}
	  else {
	    noise.groan();
	    showmessage(u.edit(rgame.getParm("missed"),String.valueOf(actualnum)),0x1000,0x3800,0x3000,0x4000,Color.black);
        int diff=500*(12-speed);
		wantnext=gtime+diff;
		}
	  }
	else {studentflipped=false;gamescore(1);noise.plop();wantnext=gtime;}
	}
  else {error();noise.groan();studentflipped=x>=0||computerscore&&x>=-2||gamescore2&&x==-2;gamescore(1);setnextchange();setnexttime();}
  // Clicks stay disabled until afterDraw runs the next rearrangement.
  disableclick=true;
  studentflipped=false;
  return true;
  }
int[] getfactors(int num) {
	// Only factor pairs with both sides at most maxmult are kept. For example, maxmult 10 and num
	// 24 give [3,4,6,8]. A num that fits within across-2 columns is also added, as a one-row
	// strip.
	int outnum[]=new int[0];
	int max=Math.min(maxmult,num);
	for (int i=1;i<=max;i++) {
	  if (num%i==0&&i<=maxmult&&num/i<=maxmult) outnum=u.addint(outnum,i);
	  }
	if (num>maxmult&&num<=across-2) outnum=u.addint(outnum,num);
	return( outnum);
	}
/**
 * The rectangle is tow by tod cells. fromw and fromd hold the previous shape that paint animates
 * from.
 */
class mult extends mover {
  Font f;FontMetrics m;
  int factors[];
  int currfactor=0,val;
  int tow,tod,fromw,fromd;
  long startmove;
  double angle;
  String s,s2;
  mult(int num) {
  	val=num;
    w=16384;h=16384;
    factors=u.shuffle(getfactors(val));
    fromw=tow=factors[0];
    fromd=tod=val/fromw;
    s=String.valueOf(fromw);
    s2=String.valueOf(fromd);
    addMover(this,0,0);
    grid=new grid();
	}
  void change(boolean ok) {
  	// The next factor must differ from the current width unless there is only one. The list is
  	// reshuffled after each full pass.
  	do {
      if (++currfactor>=factors.length) {
        currfactor=0;
        factors=u.shuffle(factors);
        }
	  tow=factors[currfactor];
	  }
	while (tow==fromw&&factors.length>1);
	tod=val/tow;
	if (changed) {
	  // Adding or removing one row or column changes the area. For example, 4 by 6 becomes 4 by 7,
	  // giving 28 when adding, or 4 by 5, giving 20 when removing.
	  if (ok) {
	    if (tod>tow&&tod<down&&tod<maxmult) tod++;
	    else tow++;
	    }
	  else if (tod>tow) tod--;
	  else  tow--;
      // val follows the new area, so later changes factor the changed total.
      val=actualnum=tow*tod;
	}
	startmove=gtime;
	// When the new depth equals the old width, the new shape is the old one turned, so it animates
	// as a quarter turn in a random direction.
	if (fromw==tod) angle=u.rand(2)==0?Math.PI/2:-Math.PI/2;
	else angle=0;
    setnexttime();
    // The next rearrangement waits out the movetime animation.
    nextchange+=movetime;
	}
 public void paint(Graphics g,int x,int y,int w,int h) {
	int val,val2,val3,val4;
  	if (f==null) {
      f=sharkGame.sizeFont(new String[]{"10"},xfactor*screenwidth/16384,xfactor*screenwidth/16384);
      m=getFontMetrics(f);
      }
    g.setFont(f);
    // Cell counts are converted to pixels, and val3/val4 centre the rectangle on the grid.
    val=xfactor*tow*screenwidth/16384;
    val2=yfactor*tod*screenheight/16384;
    val3=(across-tow)/2*xfactor*screenwidth/16384;
    val4=(down-tod)/2*yfactor*screenheight/16384;
    if (startmove!=0) {
      // The animation ends inside paint: the from-shape is updated here, so the labels switch to
      // the new sides.
      if (gtime>startmove+movetime) {
    	fromw=tow;
    	fromd=tod;
    	startmove=0;
    	angle=0;
        s=String.valueOf(fromw);
        s2=String.valueOf(fromd);
        }
      else if (angle!=0) {
        int val7=xfactor*fromw*screenwidth/16384,val8=yfactor*fromd*screenheight/16384;
        int val9=(across-fromw)/2*xfactor*screenwidth/16384,val10=(down-fromd)/2*yfactor*screenheight/16384;
        grid.paint(g,0,0,0,0);
        g.setColor(Color.red);
        //the centre moves and the sides swap over while the rectangle turns
        int bigx=(int)(((val3+val/2)*(gtime-startmove)+(val9+val7/2)*(startmove+movetime-gtime))/movetime);
        // The centre and the side lengths blend linearly from the old shape to the new one. The
        // widths blend into the new height because the turn swaps the axes.
        int bigy=(int)(((val4+val2/2)*(gtime-startmove)+(val10+val8/2)*(startmove+movetime-gtime))/movetime);
        int sizex=(int)(val7*(startmove+movetime-gtime)+val2*(gtime-startmove))/movetime;
        int sizey=(int)(val8*(startmove+movetime-gtime)+val*(gtime-startmove))/movetime;
        g.fillPolygon(sharkpoly.rect(bigx-sizex/2,bigy-sizey/2,sizex,sizey,bigx,bigy,
        	(angle*(gtime-startmove)/movetime)));
        return;
        }
      else {
        int val7=xfactor*fromw*screenwidth/16384,val8=yfactor*fromd*screenheight/16384;
        int val9=(across-fromw)/2*xfactor*screenwidth/16384,val10=(down-fromd)/2*yfactor*screenheight/16384;
        // For a move without a turn, the size and corner are blended linearly from the old shape
        // over movetime.
        val=(int)(val7*(startmove+movetime-gtime)+
        	 val*(gtime-startmove))/movetime;
        val2=(int)(val8*(startmove+movetime-gtime)+
        	  val2*(gtime-startmove))/movetime;
        val3=(int)(val9*(startmove+movetime-gtime)+
        	  val3*(gtime-startmove))/movetime;
        val4=(int)(val10*(startmove+movetime-gtime)+
        	  val4*(gtime-startmove))/movetime;
		grid.paint(g,0,0,0,0);
		}
      }
    g.setColor(Color.red);
    g.fillRect(val3,val4,val,val2);
    // The side labels are drawn only while the rectangle is still.
    if (startmove==0) { 
    grid.paint(g,0,0,0,0);
      g.setColor(Color.black);
      g.drawString(s,val3+val/2-m.stringWidth(s)/2,val4-2);
      g.drawString(s2,val3-m.stringWidth(s2)-2,val4+val2/2+m.getAscent()/2);
      }
  }
  }
class value extends mover {
  Font f;FontMetrics m;
  String s;
  int showupto,showfrom;
  value(int num) {
    // Counter and tens layouts get a 1638-unit box. Rectangles and lines get a single cell.
    if (islength||ismult) {w=xfactor;h=yfactor;}
  	else {w=1024+614;h=w;}
    s=String.valueOf(num);
    addMover(this,0,0);
    gamePanel.puttobottom(this);
  }
 public void paint(Graphics g,int x,int y,int w,int h) {
  	// The font is refitted whenever the box is narrower than the text.
  	if (f==null||w<m.stringWidth(s)) {
      f=sharkGame.sizeFont(new String[]{s},w,h);
      m=getFontMetrics(f);
      }
    g.setFont(f);
	g.setColor(Color.red);
	g.fillRect(x,y,w,h);
    g.setColor(white());
    g.drawString(s,x+w/2-m.stringWidth(s)/2,y+h/2+m.getAscent()/2);
  }
  }
class grid extends mover {
  grid() {w=16384;h=16384;}
 public void paint(Graphics g,int x,int y,int w,int h) {
  int val;
  g.setColor(white());
  // Vertical lines are drawn between columns, and horizontal lines below every row including the
  // last.
  for (int i=1;i<across;i++) {val=xfactor*(i)*screenwidth/16384;g.drawLine(val,0,val,screenheight);}
  for (int i=1;i<=down;i++) {val=yfactor*(i)*screenheight/16384;g.drawLine(0,val,screenwidth,val);}
  }
  }
//ux,uy is the start point and ux2,uy2 the end point of the line, not its length
class line extends mover {
  /**
   * uy1 is never assigned here. The constructor's uy1 is its parameter.
   */
  int ux,uy,ux2,uy1,uy2;
  line(int ux1,int uy1,int ux2,int uy2) {
    ux=ux1;
    uy=uy1;
    this.ux2=ux2;
    this.uy2=uy2;
    w=xfactor;h=yfactor;
    addMover(this,ux*xfactor,uy*yfactor);
    }
  /**
   * True if another segment joins the same two points in either direction.
   */
  boolean lineontop() {
    for (int i=0;i<lines.length;i++) {
      if (lines[i]==this) continue;
      if (ux==lines[i].ux&&ux2==lines[i].ux2&&uy==lines[i].uy&&uy2==lines[i].uy2||
          ux==lines[i].ux2&&ux2==lines[i].ux&&uy==lines[i].uy2&&uy2==lines[i].uy) return true;
      }
    return false;
    }
 public void paint(Graphics g,int x,int y,int w,int h) {
    int oldw,oldh,neww,newh;
    oldw=Math.min(ux,ux2)*xfactor*screenwidth/16384;
    oldh=Math.min(uy,uy2)*yfactor*screenheight/16384;
    neww=Math.max(ux,ux2)*xfactor*screenwidth/16384;
    newh=Math.max(uy,uy2)*yfactor*screenheight/16384;
    g.setColor(Color.black);
    // A segment is drawn as a 5-pixel bar, horizontal when its x ends differ, vertical otherwise.
    if (oldw!=neww) 
      g.fillRoundRect(oldw-2,oldh-2,neww-oldw+5,5,2,2);
    else g.fillRoundRect(oldw-2,oldh-2,5,newh-oldh+5,2,2);
    }
  }
class tencounter extends mover {
  sharkImage im;
  /**
   * Unlike counter, the position passed here is already in 16384-unit coordinates, not grid cells.
   */
  tencounter(sharkImage im,int x,int y) {
    this.im=im;
    w=iwidth;h=iheight;
	addMover(this,x,y);
    }
 public void paint(Graphics g,int xx,int yy,int ww,int hh) {
    im.paint(g,xx,yy,ww,hh);
    }
  }
class counter extends mover {
  sharkImage im;
  /**
   * ux and uy are grid cells. group is read by change() to move groups together and keep group 0
   * connected.
   */
  int ux,uy,group;
  counter(sharkImage im,int ux,int uy) {
    this.ux=ux;this.uy=uy;
    this.im=im;
    w=iwidth;h=iheight;
	addMover(this,ux*xfactor,uy*yfactor);
    }
 public void paint(Graphics g,int xx,int yy,int ww,int hh) {
    im.paint(g,xx,yy,ww,hh);
    }
  }
}
