/*
 * A number-line arithmetic game: a figure hops along a line over water while crocodiles swim
 * below, and each hop must land on the answer to a spoken sum. The constructor and restart build
 * the sums, size the line and fill the int array next with positions: getsums2 does this for
 * addition and subtraction, getsummult for multiplication and division. Each frame afterDraw reads
 * the next entry when wantnext is set and works out target, allow, show and the spoken text. click
 * starts a jump, and jumpingman.paint judges the landing: a right answer sets pausing and
 * wantnext, a wrong one sets flagerror and a fall, and endfall rewinds curr so the step is asked
 * again. Once curr runs past next, end1 starts the closing animation that the crocodiles follow.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.nmover;
import shark.noise;
import shark.numberline;
import shark.onesum;
import shark.sharkGame;
import shark.sharkImage;
import shark.spokenWord;
import shark.sum;
import shark.u;
import shark.wordlist;

public class crocodiles extends sharkGame {
	/**
	 * Set in getsums from the sums: if any sum adds or subtracts, both mult and div are cleared,
	 * so a game runs either in add/sub mode or in mult/div mode, and many branches below test only
	 * these flags.
	 */
	boolean gotadd,gotsub,gotmult,gotdiv;
	/**
	 * Number the current hop must land on; in division it becomes the quotient, and the landing
	 * spot is then amount*target when the count picker is used.
	 */
	int target;
	onesum[] sums;
	boolean flagerror;
	boolean isdiv;
	boolean fix1;
	boolean straightjump;
	
	int from,to;
	boolean wantnext;
	boolean see;
	boolean diffanswers=false;
	boolean end1,end2;
	jumpingman jumpingman;
	Color seacolor=u.bluecolor();
	byte op;
	int amount;
	String[]fix;
	boolean[]divfix1;
	/**
	 * movetarget holds the position the current step starts from, which is where endfall puts the
	 * figure back.
	 */
	int movetarget,movefrom,moveto;
	int maxsums;
	numberline numberline;
	croc[]crocs1=new croc[3+u.rand(4)];
	jumparc currarc;
	int rem;
	int endx,endy;
	double endangle;
	/**
	 * Both hold game-time deadlines, with zero meaning inactive; afterDraw only moves to the next
	 * step once pausing has gone back to zero.
	 */
	long moving,pausing;
	long starttick;
	final static int
		MOVETIME=1000,
		PAUSETIME=1000;
	/**
	 * Surface of the water in the 0..16384 screen units used by the movers; the water, the
	 * figure's feet and the crocodiles' upper limit all use it.
	 */
	int liney=8192;
	Font font;
	FontMetrics m;
	/**
	 * Index into next; afterDraw increments it before reading, so it starts at -1 and the first
	 * step reads entry 0.
	 */
	int curr=-1;
	Color color=Color.white;
	divselect divselect;
	shownum shownum;
	numberline.mark currmark,lastmark,mousemark,tempmark,tempmark2;
	int maxlen;
	
	long endtime;
	int endcycle,xcycle;
	boolean goleft;
	String sofartext=rgame.getParm("sofar")+' ';
	String jumpedtext=rgame.getParm("youjumped")+' ';
	String gototext=rgame.getParm("goto")+' ';
	String loserem=rgame.getParm("loserem");
	mover divmess;
	String howmany=rgame.getParm("howmany");
	String showerr;
	boolean isfraction;
	boolean isdecimal;
	n.nspec nspec;
	int step1;
	byte type;
	boolean multbywhole;
	
	/**
	 * Order matters here: getsums must set to before the number line is built, the line must exist
	 * before getsums2 or getsummult (fraction steps read numberline.lcm and numberline.to), and
	 * dontstart stays true until the setup is done.
	 */
	public crocodiles(){
		errors=true;
		gamescore1=true;
		peeps=false;
		listen=true;
		peep=false;
		wantspeed=false;
		wantSprite=false;
		gamePanel.dontstart=true;
		clickonrelease=true;
		from=0;
		maxsums=12;
		shark.runningGame.noones=true; // a product or quotient of 1 has no jump to make
		getsums();
		// This first from uses the raw largest number; the second assignment after the line is
		// rounded is the one that counts, e.g. a largest number of 7 gives to=10 and from=-10.
		if(neg)from=-to;
		see=true;
		buildTopPanel();
		if(isfraction){
			multbywhole=fractionspec.curr.activity==6;
			n.sizefont(sums[0].n_numbers,nspec=new n.nspec(),screenwidth/20,screenheight/12*sums[0].n_numbers.length);
			font=nspec.f;
			m=nspec.m;
			n[]ns=new n[0];
			//collect all numbers so the numberline can work out the LCM
			for(int s=0;s<sums.length;s++){
				// Builds one list of every value the line must show so the number line can choose
				// a common unit; a sum may add the same value more than once.
				if(isdecimal && sums[s].gotmult)
					ns=u.addn(u.addn(ns,sums[s].n_numbers[1]),sums[s].n_numbers[2]);
				if(sums[s].gotmult)
					ns=u.addn(u.addn(ns,sums[s].n_numbers),new n(1,sums[s].n_numbers[0].d*sums[s].n_numbers[1].d,type));
				if(sums[s].gotdiv)
					ns=u.addn(u.addn(u.addn(ns,sums[s].n_numbers[0]),new n(1,sums[s].n_numbers[0].d*sums[s].n_numbers[1].v,type)),sums[s].n_numbers[2]);
				else
					ns=u.addn(ns,sums[s].n_numbers);
			}
			new water();
			numberline=new numberline(nspec,ns,color);
			to=numberline.to;
			for(int s=0;s<sums.length;s++){
				sums[s].numbers=new int[sums[s].n_numbers.length];
				// Converts each value into whole units of the line, v*lcm/d; for example v=3, d=4
				// with lcm=12 gives 9, so all later integer arithmetic works in these units.
				for(int k=0;k<sums[s].numbers.length;k++)
					sums[s].numbers[k]=sums[s].n_numbers[k].v*numberline.lcm/sums[s].n_numbers[k].d;
				// Worked out again on each pass, so only the value after the last sum is kept;
				// when it is false, denom is later reset to 0.
				diffanswers=sum.allsame(sums)!=2;
			}
			numberline.w=14745;
			numberline.h=4096;
			help("help_spinning");
		} else {
			// Whole-number lines are rounded up to a fixed range, and each range gets its own tick
			// spacing from addticks.
			font=sizeFont(new String[]{u.numberwithcommas(to)},screenwidth/20,screenheight/12);
			m=getFontMetrics(font);
			new water();
			numberline=new numberline(font,from,to,color);
			numberline.showrem=rgame.currsum.remainder;
			// Example: a largest number of 37 falls through to the to<=100 case, so the line runs
			// to 100 with small ticks every 5 and larger ones every 10.
			if(to<=5){
				to=5;
				numberline.addticks(5,-1,0,3,color);
			} else if(to<=10){
				to=10;
				numberline.addticks(5,0,0,1,color);
				numberline.addticks(10,-1,0,2,color);
			} else if(to<=20){
				to=20;
				numberline.addticks(5,0,0,1,color);
				numberline.addticks(10,-1,0,2,color);
			} else if(to<=100){
				numberline.to=to=100;
				numberline.addticks(5,0,0,1,color);
				numberline.addticks(10,-1,0,3,color);
			} else if(to<=150 && (gotmult || gotdiv)){
				to=150;
				numberline.addticks(5,0,0,1,color);
				numberline.addticks(10,-1,0,3,color);
			} else {
				// Above that the range comes from u.tenpower indexed by u.numberlen(to-1), and the
				// ticks sit at one twentieth and one tenth of it.
				to=u.tenpower[u.numberlen(to-1)];
				numberline.to=to;
				numberline.addticks(to/20,0,0,1,color);
				numberline.addticks(to/10,-1,0,3,color);
			}
		}
		if(neg)from=-to;
		// With neither add nor sub present, the sums are multiplication or division and need
		// start/target pairs rather than a chain of positions.
		if(!gotadd && !gotsub)
			getsummult();
		else
			getsums2();
		if(isfraction && (gotmult||gotdiv))
			help("help_crocs1fr");
		else
			help("help_crocs");
		numberline.w=15838;
		numberline.h=4096;
		maxlen=u.numberlen(to);
		addMover(numberline,273,liney-numberline.h/2);
		gamePanel.clearWholeScreen=true;
		gamePanel.dontstart=false;
		divselect=new divselect();
		wantnext=true;
	}
	/**
	 * Picks the help text for the current line size, and for 20 and 100 uses the subtraction
	 * version when the game only subtracts.
	 */
	void resethelp(){
		if(isfraction)
			help("help_crocs1fr");
		else if(to==10)
			help("help_crocs1");
		else if(to==20)
			help((gotsub && !gotadd)?"help_crocs2s":"help_crocs2");
		else if(to==100)
			help((gotsub && !gotadd)?"help_crocs3s":"help_crocs3");
		else
			help("help_crocs4");
	}
	/**
	 * Builds a fresh set of sums on the existing number line and clears the marks and the step
	 * index, so the next afterDraw starts again from the first entry of next.
	 */
	public void restart(){
		super.restart();
		maxsums=12;
		getsums();
		if(neg)from=-to;
		end1=false;
		// Fraction values are scaled with the lcm of the line kept from the constructor, which
		// assumes the new sums fit the same line.
		if(isfraction)
			for(int s=0;s<sums.length;s++){
				sums[s].numbers=new int[sums[s].n_numbers.length];
				for(int k=0;k<sums[s].numbers.length;k++)
					sums[s].numbers[k]=sums[s].n_numbers[k].v*numberline.lcm/sums[s].n_numbers[k].d;
			}
		if(!gotadd && !gotsub)
			getsummult();
		else
			getsums2();
		see=true;
		// shownum is cleared just below; afterDraw creates it again when a step needs it.
		if(see)shownum=new shownum();
		addMover(numberline,numberline.x,numberline.y);
		currmark=null;
		curr=-1;
		shownum=null;
		moving=0;
		wantnext=true;
	}
	/**
	 * Fills sums and the op flags, and for whole numbers raises to to the largest number found in
	 * any sum.
	 */
	void getsums(){
		onesum[]onesums=null;
		// Fraction games take eight sums from fractionspec; isdecimal is set when fractionspec
		// reports no fractions.
		if(rgame.currsum.isfraction){
			//go get fraction sums
			maxsums=8;
			isfraction=true;
			if(!fractionspec.hasfractions())isdecimal=true;
			sums=fractionspec.getsums(maxsums,maxsums);
			onesums=sums;
			type=sums[0].n_numbers[0].type;
		} else {
			onesums=rgame.currsum.likemainscreen();
			sum.simplify(onesums);
		}
		// Each of the three numbers of each sum can raise to, so the line is long enough for
		// operands and answers alike.
		for(int s=0;s<onesums.length;s++){
			if(onesums[s].gotadd)gotadd=true;
			if(onesums[s].gotsub)gotsub=true;
			if(onesums[s].gotmult)gotmult=true;
			if(onesums[s].gotdiv)gotdiv=true;
			if(!isfraction){
				to=Math.max(to,onesums[s].numbers[0]);
				to=Math.max(to,onesums[s].numbers[1]);
				to=Math.max(to,onesums[s].numbers[2]);
			}
		}
		if(gotadd||gotsub){
			gotdiv=false;
			gotmult=false;
		}
		// For whole-number division, sums is replaced by rgame.currsum.shuffled(-1); for
		// multiplication fixedval is found, which getsummult uses to choose which factor stays
		// fixed.
		if((gotmult||gotdiv)&& !isfraction){
			if(gotdiv)
				sums=rgame.currsum.shuffled(-1);
			else{
				//find fixed number of multiplication
				sums=onesums;
				fixedval=sum.fixedval(sums);
			}
		}
	}
	/**
	 * step is the smallest unit the pointer moves in and step10 the size of one ten; for example
	 * to=100 gives 1 and 10, and to=1000 gives 10 and 100.
	 */
	int fixedval=-1,step,step10;
	boolean fix1s[];
	int[]next,allow,show;
	/**
	 * Builds next, the chain of positions to visit in add/sub mode; each entry is reached from the
	 * one before it, and the last entry is the end point of the chain.
	 */
	void getsums2(){
		//if set of add / sub questions:
		next=new int[0];
		int s,from=this.from;
		// Fraction chains hold, for each sum, its first number and then its answer, plus a final
		// end point; e.g. sums 3+2=5 and 5+1=6 give {3,5,5,6,end}, and afterDraw treats even
		// entries as plain go-to steps.
		if(isfraction){
			step=1;
			step10=numberline.lcm;
			next=new int[sums.length*2+1];
			for(s=0;s<sums.length;s++){
				next[s*2]=sums[s].numbers[0];
				next[s*2+1]=sums[s].numbers[2];
			}
			// s equals sums.length after the loop, so this fills the last slot: 0 when
			// subtracting, otherwise the end of the line.
			next[s*2]=gotsub?0:numberline.to;
		} else {
			// With negative numbers the chain has eight entries and returns early, so the rules
			// for tens below are not used.
			if(neg){
				next=new int[8];
				for(int n=0;n<next.length-1;n++){
					// When u.rand(3) is nonzero the next position is taken from the other side of
					// zero, so most hops cross zero.
					if(u.rand(3)>0){
						next[n]=from=(from<0)?(1+u.rand(to)):(-(1+u.rand(to)));
					} else {
						// Otherwise any value from this.from to to is drawn again until it differs
						// from the previous position, so no step has zero length.
						do{
							next[n]=this.from+u.rand(to-this.from+1);
						} while(next[n]==from);
						from=next[n];
					}
				}
				// The last entry is to, or this.from when the chain already ends on to, so that
				// last step also has a distance.
				if(from!=to)
					next[next.length-1]=to;
				else
					next[next.length-1]=this.from;
				return;
			}
			// step and step10 are used only by the range-based branches and by setallow; lines of
			// 10 or less step by ones.
			step=Math.max(1,to/100);
			step10=Math.max(10,to/10);
			int tries=0;
			// used marks which step sizes 1..9 have been tried, so the sizes vary until the
			// tries<5 test resets them.
			boolean[]used=new boolean[10];
			if(!gotadd && gotsub)from=to;
			// Small lines just collect maxsums entries; add-only chains jump back to a low start
			// when near the top, and subtract-only chains jump back near the top when near the
			// bottom.
			if(to<=10){
			
				next=new int[0];
				while(next.length<maxsums){
					// Each new entry is a hop from the previous one, and the reset entries are
					// themselves go-to steps in the chain.
					if(gotadd && !gotsub){
						if(from>to-2){
							next=u.addint(next,from=1+u.rand(3));
						}
						next=u.addint(next,from+=(1+u.rand(to-from-1)));
					} else if(!gotadd && gotsub){
						if(from<=this.from+2){
							next=u.addint(next,from=to-1-u.rand(3,new int[]{from}));
						}
						next=u.addint(next,from-=(1+u.rand(from-1,new int[]{from})));
					} else {
						// Mixed games go down when there is room above this.from+2 and either the
						// top is close or u.rand(2) chooses it; otherwise they go up.
						if(from>this.from+2 && (from>=to-2 || u.rand(2)!=0))
							next=u.addint(next,from-=(1+u.rand(from-1+this.from)));
						else
							next=u.addint(next,from+=(1+u.rand(to-from-1)));
					}
				}
			} else {
				// The labelled block lets break all leave the 20-line builder and go straight to
				// the final end point.
				all:
				if(to==20){
					stepping:
					while(true){
						// The chain keeps growing past maxsums until it is back on the right side
						// of ten: below 10 when adding, above 10 otherwise.
						if(next.length<maxsums
								|| (gotadd && from<10) || (!gotadd && from>10)){
						
							//need another step?
							if(gotadd && (!gotsub || from<10)){
								if(from<10){
									//going up towards 10
									int[]choices=u.shuffle(u.select(10,10));
									tries=0;
									for(int c=0;c<10;c++){
										if(choices[c]==0)continue;
										if(!used[c])
											tries++;
										// A hop is taken only if it bridges ten; e.g. from 7 a
										// choice of 5 gives 5+7=12>10, so from becomes 12, while a
										// choice of 2 would stay under ten and is skipped.
										if(!used[choices[c]] && choices[c]+from%step10>step10){
											next=u.addint(next,from+=choices[c]);
											
											used[choices[c]]=true;
											continue stepping;
										}
									}
									// If few unused sizes were left, the used flags are cleared
									// and the search runs again; otherwise the chain restarts with
									// a go-to entry produced by 9-u.rand(4).
									if(tries<5){
										for(int c=0;c<9;c++)used[c]=false;
										continue stepping;
									}
									// This entry carries no bridge; it only places the figure
									// below ten for the next bridging hop.
									next=u.addint(next,from=9-u.rand(4));
									continue stepping;
								} else {
									//going up from 10
									if(from<to-2)
										next=u.addint(next,from=(from+1+u.rand(to-1-from)));
									if(next.length<maxsums)
										next=u.addint(next,from=1+u.rand(9));
									continue stepping;
								}
							} else {
								//going down - subtraction
								if(from>=10){
									//go down towards 10
									int[]choices=u.shuffle(u.select(10,10));
									tries=0;
									for(int c=0;c<10;c++){
										if(choices[c]==0)continue;
										if(!used[c])
											tries++;
										// A downward hop must cross ten too: from 13 a choice of 5
										// beats 13%10=3 and gives 8, and from an exact 10 any
										// choice counts.
										if(!used[choices[c]] && (from%10==0
												|| choices[c]>from%10)){
											next=u.addint(next,from-=choices[c]);
											used[choices[c]]=true;
											continue stepping;
										}
									}
									if(tries<5){
										for(int c=0;c<9;c++)used[c]=false;
										continue stepping;
									}
									// Fallback restart above ten, mirroring the upward case,
									// produced by 11+u.rand(4).
									next=u.addint(next,from=11+u.rand(4));
									continue stepping;
								} else {
									//going down from 10
									if(from>2)
										next=u.addint(next,from=(from-1-u.rand(from-1)));
									if(next.length<maxsums)
										next=u.addint(next,from=11+u.rand(9));
									continue stepping;
								}
							}
						}
						break all;
					}
	
					
				} else {
					// Subtract-only chains open with a go-to entry placed above to-step10 by a
					// random number of step units.
					if(gotsub && !gotadd)next=new int[]{from=to-step10+(1+u.rand(4))*step};
					// Runs until the chain gets within one ten of the end it heads for, or grows
					// past 16 entries, so it cannot loop without end.
					stepping:
					while(((gotadd && from<to-step10) || (gotsub && !gotadd && from>step10))
							&& next.length<=16){
						//chance to insert step of 10
						if(gotadd && from<to-step10*2
								&& next.length>3
								&& from<to*next.length/maxsums
								&& u.rand(2)==0){
							// Sometimes a whole-ten hop is inserted first, in add-only games only
							// after a few entries and while from trails the share of to that the
							// entries so far would suggest.
							next=u.addint(next,from+=step10*(1+u.rand(Math.min(3,(to-step10-from)/step10))));
						
						} else if(gotsub && !gotadd && from>step10*2
									&& next.length>3
									&& from>to-to*next.length/maxsums
									&& u.rand(2)==0){
								//going down
								next=u.addint(next,from-=step10*(1+u.rand(Math.min(3,(from-step10)/step10))));
						} else if(gotsub && gotadd && from>step10*2 && u.rand(6)==0){
							next=u.addint(next,from-=step10*(1+u.rand(Math.min(3,(from-step10)/step10))));
						}
						//look for step
						if(!gotsub || (gotadd && from<to-step10 && u.rand(2)==0)
								|| (gotadd && from<step10)){
							//going up
							int[]choices=u.shuffle(u.select(10,10));
							tries=0;
							// Choices 1..9 in shuffled order, each scaled by step; used is keyed
							// by the choice value and reset as in the 20 builder.
							for(int c=0;c<10;c++){
								if(choices[c]==0)continue;
								if(!used[c])
									tries++;
								// Upward hops must cross a ten boundary: with to=100, from=47 and
								// choice 5, 5+7=12>10 gives 52.
								if(!used[choices[c]] && (choices[c]*step+from%step10>step10)){
									next=u.addint(next,from+=choices[c]*step);
									used[choices[c]]=true;
									continue stepping;
								}
							}
							if(tries<5){
								for(int c=0;c<9;c++)used[c]=false;
								continue stepping;
							}
							// In mixed games above one ten this skips the fallback and searches
							// again, so no go-to jump is added.
							if(gotsub && from>=step10)continue stepping;
							next=u.addint(next,from=(from-from%step10+(6+u.rand(4))*step));
						} else {
							//going down
							int[]choices=u.shuffle(u.select(10,10));
							tries=0;
							for(int c=0;c<10;c++){
								if(choices[c]==0)continue;
								if(!used[c])
									tries++;
								// Downward hops also cross a boundary: from 52 a choice of 4 beats
								// 52%10=2 and gives 48.
								if(!used[choices[c]] && (choices[c]*step > from%step10)){
									next=u.addint(next,from-=choices[c]*step);
									used[choices[c]]=true;
									continue stepping;
								}
							}
							if(tries<5){
								for(int c=0;c<9;c++)used[c]=false;
								continue stepping;
							}
							if(!gotadd){
								next=u.addint(next,from=(from-from%step10+(1+u.rand(4))*step));
							}
						}
					}
				}
			}
			// The last end point is 0 for subtract-only games and to otherwise, so the final step
			// heads for an end of the line.
			next=u.addint(next,gotsub && !gotadd?0:to);
		}
	}
	
	/**
	 * Puts two entries in next for each sum, the start and the target of one hop, and fills fix
	 * and divfix1 at both slots so afterDraw can read them with either index.
	 */
	void getsummult(){
		//set of mult questions
		next=new int[0];
		int s;
		// fix holds the spoken wording by position in next; a null entry makes afterDraw build its
		// own wording.
		fix=new String[sums.length*2];
		divfix1=new boolean[fix.length];
		fix1s=new boolean[sums.length];
		for(s=0;s<sums.length;s++){
			//general case
			int n=sums[s].numbers[0];
			// fix1 decides which factor the jump starts from: when it is false, the start is
			// numbers[1].
			int a2=sums[s].numbers[0];
			int b2=sums[s].numbers[1];
			fix1=false;
			// For fractions, multbywhole games fix the first factor when the second's d is 1;
			// otherwise fix1 is set only when the first value is past the lcm.
			if(sums[s].gotmult){
				//mult
				if(isfraction){
					if(multbywhole)fix1s[s]=fix1=sums[s].n_numbers[1].d==1;
					else if(a2>numberline.lcm)
						fix1=true;
					else if(b2>numberline.lcm)
						fix1=false;
					else
						fix1=false;
				} else if(wordlist.multoption==1 && a2<=10)
					fix1=false;
				else if(wordlist.multoption==2 && b2<=10)
					fix1=true;
				else
					fix1=sum.fixedval(sums)==0 || (b2<10 && a2>10);
				// Example 3×4=12 with fix1 false: next gets 4 then 12, and afterDraw later derives
				// the count as 12/4=3.
				if(!fix1)
					n=sums[s].numbers[1];
				if(fix1)
					fix[next.length]=fix[next.length+1]=sums[s].suminwords();
				next=u.addint(next,n);
				next=u.addint(next,sums[s].numbers[2]);
			} else if(isfraction){
				//div
				next=u.addint(next,n);
				next=u.addint(next,sums[s].numbers[2]);
			} else {
				//div
				int a=sums[s].numbers[1];
				int b=sums[s].numbers[2];
				// divfix1 decides how division is shown: when false, afterDraw opens the divselect
				// picker so the player chooses a count of hops.
				fix1=
					(wordlist.divoption==1 && ((b<=10 || a>10)))
					|| (a<=10 && b>10);
				// Stored at both slots because afterDraw reads divfix1[curr] after curr has moved
				// on to the second slot.
				divfix1[next.length]=divfix1[next.length+1]=fix1;
				if(!fix1)
					fix[next.length]=fix[next.length+1]=u.numberinwords(sums[s].numbers[0])+" "+
						sum.sayop[3][u.rand(sum.sayop[3].length)]+" "+u.numberinwords(a);
				else
					fix[next.length]=fix[next.length+1]=u.numberinwords(sums[s].numbers[0])+" "+
						sum.sayop[5][u.rand(sum.sayop[5].length)]+" "+u.numberinwords(a);
				// Division stores the dividend then numbers[1]; since the second is not larger,
				// afterDraw takes its division branch, e.g. {12,4} gives amount 4 and target 3.
				next=u.addint(next,sums[s].numbers[0]);
				next=u.addint(next,sums[s].numbers[1]);
			}
		}
		if(gotdiv)
			help("help_crocsdiv");
		else
			help("help_crocsmult");
	}
	/**
	 * Only acts while the figure is idle and no step is pending. When the division picker is up,
	 * the click picks the count of hops; otherwise it jumps to the end of the arc that follows the
	 * mouse, unless that arc has zero length or, in a division, ends on numbers[1] while
	 * numbers[1] is not the target. It always returns true.
	 */
	public boolean click(int x,int y){
		//handle player jump to chosen number
		if(!end1 && !jumpingman.jumping && !jumpingman.falling && moving==0 && !wantnext){
			// divfix1 is read only when isdiv is set, which afterDraw sets only in mult/div mode
			// after getsummult has filled it.
			if(isdiv && !divfix1[curr] && gamePanel.isMover(divselect)){
				//choose to go to number
				removeMover(divselect);
				numberline.mult2=tempmark;
				numberline.markonemult=false;
				// A wrong count leaves a red mark at sel*amount and the jump still goes there, so
				// the landing check in jumpingman.paint fails; e.g. amount 4 with sel 2 lands on
				// 8.
				if(divselect.sel!=target){
					tempmark=numberline.addmark(divselect.sel*amount,4,0,1,Color.red);
					numberline.mult2=tempmark;
				} else {
					numberline.mult2=currmark;
					target=divselect.sel*amount;
				}
				jumpingman.jumpto(divselect.sel*amount);
			} else if(currarc.afrom!=currarc.ato
					&& (sums==null || sums.length<=curr/2 || !(sums[curr/2].gotdiv && currarc.ato==sums[curr/2].numbers[1] && currarc.ato!=target)))
				jumpingman.jumpto(currarc.ato);
		}
		return true;
	}
	/**
	 * Per-frame driver: it sets up the game on the first frame, reports errors raised during
	 * painting, moves to the next step, lets the pointer follow the mouse and runs the end
	 * animation.
	 */
	public void afterDraw(long time){
		int denom=0;
		if(next==null)return;
		// A fall ends after three seconds even if the figure has not yet dropped off the screen.
		if(jumpingman!=null && jumpingman.falling && time-jumpingman.fallstart>3000)
			jumpingman.endfall();
		// Marks, the figure, the arc and the crocodiles are made here, not in the constructor, so
		// they are created once the game is running and jumpingman exists before the crocodiles
		// read its position.
		if(currmark==null){
			currmark=numberline.addmark(from,4,0,1,Color.white);
			mousemark=numberline.addmark(from,5,0,1,Color.black);
			lastmark=numberline.addmark(from,4,0,1,Color.red);
			lastmark.numberpos2=3;
			jumpingman=new jumpingman();
			// Subtract-only games start at the top of the line, where their chains begin.
			if(gotsub&&!gotadd){
				//mark current position
				currmark.number=lastmark.number=to;
				jumpingman.tox=jumpingman.x=(numberline.getx(to)*16384/screenwidth);
			}
			gamePanel.bringtotop(numberline);
			currarc=new jumparc();
			currarc.vary=true;
			for(int c=0;c<crocs1.length;c++)
				crocs1[c]=new croc();
			gamePanel.bringtotop(numberline);
		}
		// flagerror is set in jumpingman.paint; the groan, error text and score penalty are
		// handled here on the next frame.
		if(flagerror){
			flagerror=false;
			noise.groan();
			error(showerr);
			gamescore(-1);
		}
		// Moves on only after the pause following a correct landing has ended.
		if(wantnext && pausing==0){
			wantnext=false;
			if(isfraction){
				numberline.marktot=0;
				// Skips a fraction go-to step whose position is already where the last sum ended;
				// with next {3,5,5,6} and curr at 1, curr becomes 2 and the ++ below moves to 3.
				if(curr>=0 && (op==0||op==1) && curr+1<next.length && next[curr+1]==next[curr]){
					curr++;
				}
			}
			lastmark.numberpos=4;
			// Running past the end of next starts the victory: marks removed, the figure plays its
			// victory animation, and the game exits after five seconds.
			if(!end1 && ++curr>=next.length){
				//finished, so start the end animation
				currtext=null;
				if(see)shownum.num=null;//hide num when finished
				if(!end1){
					endtime=gtime;
					end1=true;
					// The closing hops head left when the last target lies in the right half of
					// the line, so they move away from it.
					goleft=target>=to/2;
					jumpingman.im.setControl("victory");
					numberline.removemark(currmark);
					numberline.removemark(mousemark);
					numberline.removemark(lastmark);
					endcycle=1500;
					// Each hop of the ending moves a third of the screen width.
					xcycle=(goleft?-screenwidth/3:screenwidth/3);
					for(int c=0;c<crocs1.length;c++)crocs1[c].startx=crocs1[c].x;
					exit(5000);
				}
			} else {
				if(delayedflip && !completed)flip();
				if(isfraction){
					numberline.marktot=0;
					// denom is a unit both the new value and the current position share, used for
					// pointer snapping and ticks; decimal games use a power of ten instead.
					denom=currmark.number==0?new n(next[curr],numberline.lcm).d
						:u.LCM(new n[]{new n(next[curr],numberline.lcm),new n(currmark.number,numberline.lcm)});
					if(isdecimal)denom=u.tenpower[fractionspec.decimalplaces()];
					step1=numberline.lcm/denom;
				}
				//setup next number
				straightjump=false;
				isdiv=false;
				numberline.mult2=numberline.mult1=null;
				numberline.markonemult=false;
				if(tempmark2!=null){
					numberline.removemark(tempmark2);
					tempmark2=null;
				}
				// Mult/div steps use two entries: curr moves from the start slot to the target
				// slot here, so fix[curr] and divfix1[curr] are read at the second slot.
				if(!gotadd && !gotsub){
					//multiplication / division
					movetarget=currmark.number;
					currmark.numberpos=4;
					mousemark.numberpos=5;
					show=null;
					currmark.setnum(next[curr]);
					lastmark.setnum(movetarget=next[curr]);
					curr++;
					target=next[curr];
					if(!isfraction)allow=new int[]{target};
					currarc.afrom=currmark.number;
					// Whole numbers only: a target not above the start means division.
					if(target<=movetarget && !isfraction){
						//division
						op=3;
						isdiv=true;
						amount=target;
						// Example 14 with amount 4: rem=2 and target=3, so the only allowed
						// landing is 12, and a message tells the player the remainder is lost.
						rem=movetarget%target;
						target=movetarget/target;
						jumpingman.moveto(movetarget);
						if(rem!=0){
							if(divmess!=null)removeMover(divmess);
							divmess=showmessage(u.edit(loserem,String.valueOf(amount)),0,0,16384,819);
							if(!isfraction)allow=new int[]{amount*target};
							// show then holds the numbers above half the dividend, 8..13 for 14,
							// so the pointer snaps only there.
							show=new int[movetarget-(movetarget/2+1)];
							for(int c=0;c<show.length;c++)
								show[c]=movetarget/2+1+c;
							help("help_crocsdivr");
						} else {
							// Without divfix1 the player first picks the count; the red mark at
							// amount shows one hop's length and the picker sits just right of it.
							if(!divfix1[curr]){
								tempmark2=numberline.addmark(amount,4,0,1,Color.red);
								currmark.setnum(movetarget);
								numberline.mult1=tempmark2;
								numberline.markonemult=true;
								divselect.title=u.edit(howmany,amount,movetarget);
								addMover(divselect,numberline.getx(amount)*16384/screenwidth+(16384/40),0);
								if(!isfraction)allow=new int[]{target*amount};
								help("help_crocsdiv2");
							} else {
								if(!isfraction)allow=new int[]{target};
								help("help_crocsdiv");
							}
							show=null;
						}
						currtext=fix[curr];
						if(see){
							//show number at top of screen
							if(shownum==null)
								shownum=new shownum();
							shownum.sofar="";
							gamePanel.bringtotop(shownum);
							if(isfraction)
								shownum.num=new n(movetarget,numberline.lcm,type).toString()+u.div
									+new n(Math.abs(amount),numberline.lcm,type).toString();
							else
								shownum.num=u.numberwithcommas(movetarget)+u.div+String.valueOf(Math.abs(amount));
						}
						showerr=u.numberwithcommas(movetarget)+u.div+String.valueOf(Math.abs(amount))+" = ?";
					} else {
						//multiplication
						op=2;
						if(isfraction && gotdiv)op=3;
						jumpingman.moveto(movetarget);
						// The count of hops is the product divided by the start, e.g. 12/4=3.
						amount=target/movetarget;
						if(isfraction){
							if(multbywhole && fix1s[curr/2])
								currtext=sums[curr/2].n_numbers[0].inwords()+" "
									+sum.sayop[2][u.rand(sum.sayop[2].length)]+" "
									+sums[curr/2].n_numbers[1].inwords();
							else if(op!=3 && !multbywhole)
								currtext=new n(target,movetarget,type).inwords()+" "+nmover.oftext+" "
									+new n(movetarget,numberline.lcm,type).inwords();
							else
								currtext=sums[curr/2].suminwords();
						} else if(!fix1)
							currtext=u.numberinwords(Math.abs(amount))+" "
								+sum.sayop[4][u.rand(sum.sayop[4].length)]+" "+u.numberinwords(movetarget);
						else
							currtext=u.numberinwords(movetarget)+" "+sum.sayop[2][u.rand(sum.sayop[2].length)]
								+" "+u.numberinwords(Math.abs(amount));
						if(see){
							//show number at top of screen
							if(shownum==null)
								shownum=new shownum();
							shownum.sofar="";
							gamePanel.bringtotop(shownum);
							if(multbywhole && sums[curr/2].n_numbers[1].d==1)
								shownum.num=sums[curr/2].n_numbers[0].toString()+u.mults
									+sums[curr/2].n_numbers[1].toString();
							else if(op==3)
								shownum.num=sums[curr/2].n_numbers[0].toString()+u.div
									+sums[curr/2].n_numbers[1].toString();
							else if(fix[curr]==null){
								if(isfraction)
									shownum.num=new n(target,movetarget,type).toString()+u.mult
										+new n(movetarget,numberline.lcm,type).toString();
								else
									shownum.num=u.numberwithcommas(Math.abs(amount))+u.mult
										+u.numberwithcommas(movetarget);
							} else if(isfraction)
								shownum.num=new n(target,movetarget,type).toString()+u.mult
									+new n(Math.abs(amount),numberline.lcm,type).toString();
							else
								shownum.num=u.numberwithcommas(movetarget)+u.mult
									+u.numberwithcommas(Math.abs(amount));
						}
						if(isfraction){
							if(op==3)showerr=sums[curr/2].displaystring();
							showerr=new n(movetarget,numberline.lcm,type).toString()+u.ops4.charAt(op)
								+new n(Math.abs(amount),numberline.lcm,type).toString()+" = ?";
						} else if(fix[curr]==null)
							showerr=u.numberwithcommas(Math.abs(amount))+u.mult+u.numberwithcommas(movetarget)+" = ?";
						else
							showerr=u.numberwithcommas(movetarget)+u.mult+u.numberwithcommas(Math.abs(amount))+" = ?";
					}
				} else {
					//add / sub
					if((isfraction && (curr&1)==0)
							|| (!gotsub && currmark.number>next[curr])
							|| (!gotadd && currmark.number<next[curr])
							|| (curr==next.length-1 
									&& step10>0
									&& Math.abs(currmark.number-next[curr])>step10
									&& Math.abs(currmark.number-next[curr])%step10>0)){
						//need to get from this point to another
						movetarget=currmark.number;
						// Reached for a plain go-to step: an even fraction entry, a position the
						// game's direction cannot reach by adding or subtracting, or a final step
						// longer than one ten that is not a whole number of tens, e.g. 47 to 100
						// in a 100 line.
						target=next[curr];
						if(!isfraction)allow=new int[]{next[curr]};
						show=null;
						if(isfraction)
							currtext=gototext+new n(target,numberline.lcm,type).inwords();
						else
							currtext=gototext+u.numberwithcommas(target);
						// straightjump keeps the landing code from writing a finished sum line for
						// this step.
						straightjump=true;
						lastmark.setnum(movetarget);
							
						if(see){
							//show number at top of screen
							if(shownum==null)
								shownum=new shownum();
							shownum.sofar=null;
							gamePanel.bringtotop(shownum);
							if(isfraction)
								shownum.num=gototext+new n(target,numberline.lcm,type).toString();
							else
								shownum.num=gototext+u.numberwithcommas(target);
						}
						showerr=null;
						if(isfraction && (gotmult||gotdiv))help("help_crocs1fr");
						else help("help_crocs");
						spokenWord.findandsay(currtext);
						currmark.numberpos=4;
						mousemark.numberpos=5;
					
						// For fractions the ticks and marks are set up again before returning,
						// because the early return skips the shared setup further down.
						if(isfraction){
							
							if(this.type>4){//percent or pure decimal
								if(numberline.lcm==100){
									numberline.addticks(1,0,0,1,color);
									numberline.addticks(5,0,0,2,color);
									numberline.addticks(10,0,0,3,color);
									numberline.addticks(50,0,0,4,color);
									numberline.addticks(100,-2,0,4,color);
								}else{
									numberline.addticks(1,0,0,1,color);
									numberline.addticks(5,0,0,2,color);
									numberline.addticks(10,-1,2,1,color);
								}
							}else{//non decimal
								if(denom%2==0 && denom>2)numberline.addticks(numberline.lcm/2,0,2,2,color);
								if(numberline.to>numberline.lcm*10)
									numberline.addticks(numberline.lcm*10,-2,3,3,color);
								else
									numberline.addticks(numberline.lcm,-2,3,3,color);
							}
							currmark=numberline.addmark(currmark.number,4,0,1,Color.white);
							mousemark=numberline.addmark(mousemark.number,5,0,1,Color.black);
							lastmark=numberline.addmark(lastmark.number,4,0,1,Color.red);
						}
						// Returns before the shared lastmark update and speech at the end of this
						// branch; the text has already been spoken above.
						return;
					}
					// A real sum step: the sign of amount picks the operator, 0 for add and 1 for
					// subtract.
					movetarget=currmark.number;
					target=next[curr];
					amount=next[curr]-currmark.number;
					if(amount<0)op=1;
					else op=0;
					// setallow sets the landing spots allowed on the way to target; decimal games
					// skip it and keep the previous lists.
					if(!isdecimal)setallow(currmark.number,target);
					resethelp();
					currmark.numberpos=4;
					mousemark.numberpos=5;
					if(isfraction){
						currtext=new n(movetarget,numberline.lcm,type).inwords()+" "+
							sum.sayop[op][u.rand(sum.sayop[op].length)]+" "+
							new n(Math.abs(amount),numberline.lcm,type).inwords();
					} else
						currtext=u.numberinwords(movetarget)+" "+
							sum.sayop[op][u.rand(sum.sayop[op].length)]+" "+
							u.numberinwords(Math.abs(amount));
					if(see){
						//show number at top of screen
						if(shownum==null)
							shownum=new shownum();
						shownum.sofar="";
						gamePanel.bringtotop(shownum);
						if(isfraction){
							n n1=new n(Math.abs(amount),numberline.lcm,type);
							n n2=new n(movetarget,numberline.lcm,type);
							shownum.num=n2.toString()+u.ops4.charAt(op)+
								n1.toString();
							// When the two values have different d and the start is not whole, a
							// second form is shown with both values rescaled by d/lcm to a shared
							// unit.
							if(n1.d!=n2.d && n2.v%n2.d!=0 && !isdecimal){
								//add working with a common denominator
								int d=u.LCM(n1.d,n2.d);
								shownum.num+="   ("+
									new n(movetarget*d/numberline.lcm,d,(byte)2).toString()+
									u.ops4.charAt(op)+
									new n(Math.abs(amount)*d/numberline.lcm,d,(byte)2).toString()+
									")";
							}
						} else
							shownum.num=u.numberwithcommas(movetarget)+u.ops4.charAt(op)+u.numberwithcommas(Math.abs(amount));
					}
					if(isfraction){
						if(op==3)showerr=sums[curr/2].displaystring();
						showerr=new n(movetarget,numberline.lcm,type).toString()+u.ops4.charAt(op)+
							new n(Math.abs(amount),numberline.lcm,type).toString()+" = ?";
					} else
						showerr=u.numberwithcommas(movetarget)+u.ops4.charAt(op)+u.numberwithcommas(Math.abs(amount))+" = ?";
				}
				// parts is how finely the line is cut for this step; step1, the pointer snap
				// distance in line units, is lcm/denom, e.g. lcm=12 and denom=4 give 3.
				if(isfraction){
					int parts;
					if(op==2) parts=denom=sums[curr/2].n_numbers[0].d*sums[curr/2].n_numbers[1].d;
					else if(op==3) parts=denom=sums[curr/2].n_numbers[0].d*sums[curr/2].n_numbers[1].v;
					else parts=denom;
					step1=numberline.lcm/denom;
					
					// On a line one unit long, mult/div steps cut the unit more finely by a random
					// factor from u.allfactors(numberline.lcm/parts,6), so the answer is not just
					// the only tick.
					if((op==2 || op==3) && numberline.to==numberline.lcm){
						//fractions get new wholenumber divider
						int[]facts=u.allfactors(numberline.lcm/parts,6);
						if(facts.length>0){
							//choose random
							parts=parts*facts[u.rand(facts.length)];
						}
						step1=numberline.lcm/parts;
					} else if((denom==2 || denom==4) && numberline.lcm%4==0 &&numberline.to==numberline.lcm){
						step1=numberline.lcm/4;
					}
					if(this.type>4){//percent or pure decimal
						if(numberline.lcm==100){
							
							numberline.addticks(1,0,0,1,color);
							numberline.addticks(5,0,0,2,color);
							numberline.addticks(10,0,0,3,color);
							numberline.addticks(50,0,0,4,color);
							numberline.addticks(100,-2,0,4,color);
						}else{
							numberline.addticks(1,0,0,1,color);
							numberline.addticks(5,0,0,2,color);
							numberline.addticks(10,-1,2,1,color);
						}
					}else{//non decimal
						if(denom%2==0 && denom>2)numberline.addticks(numberline.lcm/2,0,2,2,color);
						if(numberline.to>numberline.lcm*10){
							numberline.addticks(numberline.lcm,0,3,2,color);
							numberline.addticks(numberline.lcm*10,-2,3,3,color);
						} else
							numberline.addticks(numberline.lcm,-2,3,3,color);
					}
					// When every sum has the same answer, denom is set to 0 before the marks take
					// it as their unit.
					if(!diffanswers)denom=0;
					//change location of marks
					currmark=numberline.addmark(currmark.number,4,0,1,Color.white);
					// Fresh marks take the places of the old ones at the same numbers, after the
					// ticks just added; lastmark keeps its second label position.
					mousemark=numberline.addmark(mousemark.number,5,0,1,Color.black);
					lastmark=numberline.addmark(lastmark.number,4,0,1,Color.red);
					lastmark.numberpos2=3;
					// For mult/div, the mouse mark uses the unit found above when the target's d
					// differs from it or the line is longer than one unit, except in fractionspec
					// activity 4.
					if(op!=0 && op!=1){
						if((new n(target,numberline.lcm,type).d!=denom||numberline.to>numberline.lcm)
								&& fractionspec.curr.activity!=4){
							mousemark.currlcm=denom;
							mousemark.wantvulgar_improper=true;
						}
					} else if(movetarget%numberline.lcm!=0 && numberline.to>numberline.lcm){
						// In add/sub, when the whole part of the result differs from the start's
						// whole part plus or minus the amount's, the mouse mark is given that
						// computed whole part.
						if(op==0 && movetarget/numberline.lcm+amount/numberline.lcm!=target/numberline.lcm){
							mousemark.improper_baseplus=movetarget/numberline.lcm+amount/numberline.lcm;
						}else if (op==1 && movetarget/numberline.lcm-amount/numberline.lcm!=target/numberline.lcm)
							mousemark.improper_baseminus=movetarget/numberline.lcm-amount/numberline.lcm;
					}
				}
				lastmark.setnum(movetarget);
				// When the figure is not sliding, the step's text is spoken as soon as it is set
				// up.
				if(moving==0)spokenWord.findandsay(currtext);
			}
		}
		
		// When the pause ends, the current mark moves to the number just landed on.
		if(pausing!=0 && gtime>pausing){
			pausing=0;
			currmark.setnum(jumpingman.jumptarget);
			numberline.mult1=numberline.mult2=null;
		}
		//move current position towards chosen number
		if(moving!=0){
			// When the move's deadline has passed, the marks and the figure snap to the move's
			// end; before that the position is interpolated.
			if(gtime>moving){
				currmark.setnum(movetarget);
				lastmark.setnum(movetarget);
				jumpingman.tox=jumpingman.x=(numberline.getx(movetarget)*16384/screenwidth);
				moving=0;
				spokenWord.findandsay(currtext);
			} else {
				// moving is the end time, so (gtime-moving+MOVETIME)/MOVETIME runs from 0 to 1
				// over the last MOVETIME ms.
				jumpingman.x=jumpingman.tox=(
									numberline.getx(
										movefrom+(int)((movetarget-movefrom)*
												(gtime-moving+MOVETIME)/MOVETIME)
										)*16384/screenwidth);
			}
		}
		// While idle, the pointer number follows the mouse and is snapped before the arc and the
		// mouse mark use it.
		if(moving==0 && pausing==0 && !jumpingman.falling && !jumpingman.jumping){
			int smult1=numberline.getnum(gamePanel.mousexs);
			// Fraction positions round to the nearest step1, e.g. step1=3 turns 7 into
			// (7+1)/3*3=6.
			if(isfraction && step1>1) smult1=(smult1+step1/2)/step1*step1;
			boolean found=false;
			// Snaps to the nearest entry of show by comparing against midpoints: with show {8..13}
			// and the mouse at 10, 20<=10+11 first holds at 10.
			if(show!=null){
				//snap to nearest shown number
				for(int c=0;c<show.length-1;c++)
					if(smult1*2<=show[c]+show[c+1]){
						smult1=show[c];
						found=true;
						break;
					}
				if(!found)
					smult1=show[show.length-1];				
			}  else if(!isfraction && to>150){
				//allow tolerance
				int d=to/75;
				// On long whole-number lines the pointer snaps to the target within to/75 units,
				// 13 for a line of 1000.
				if(Math.abs(smult1-target)<=d){
					smult1=target;
				} else if(gotmult || gotdiv) {
					//snap to nearby factors and multiples
					if(smult1<movetarget && movetarget>2){
						// Otherwise it snaps to a nearby quotient of the start, trying larger
						// quotients first: start 60 with the mouse at 19 and tolerance 13 takes
						// 60/2=30 before 20 is tried.
						for(int c=2;c<=movetarget/2;c++)
							if(Math.abs(smult1-(movetarget/c))<=d){
								smult1=movetarget/c;
								found=true;
								break;
							}
					} else if(smult1>movetarget && movetarget>1){
						for(int c=2;c<=to/movetarget;c++)
							if(Math.abs(smult1-(movetarget*c))<=d){
								smult1=movetarget*c;
								found=true;
								break;
							}
					}
					// Failing that, it snaps back onto the current position.
					if(!found && Math.abs(smult1-currmark.number)<=d){
						smult1=currmark.number;
					}
				}
			}
			// While the division picker waits, the arc and mouse mark stay still so they do not
			// follow the pointer across the picker.
			if(!end1 && (divmess!=null || !isdiv || divfix1[curr])){
				currarc.setrange(currmark.number,smult1);
				mousemark.setnum(smult1);
			}
		}
		// Closing animation: each cycle of endcycle ms is one big hop and one small hop, and endx
		// keeps growing by xcycle per cycle.
		if(end1){
			long secs=gtime-endtime;
			int run=(int)(secs/endcycle);
			long period=secs%endcycle;
			int lastx=endx,lasty=endy;
			// First half: height 3/4 of liney, moving forward two thirds of xcycle; second half:
			// height 3/8, covering the last third.
			if(period<endcycle/2){
				endy=numberline.liney-(int)(numberline.liney*3/4*Math.sin(Math.PI*period*2/endcycle));
				endx=run*xcycle+xcycle/3-(int)(xcycle/3*Math.cos(Math.PI*period*2/endcycle));
			} else {
				endy=numberline.liney-(int)(numberline.liney*3/8*Math.sin(Math.PI*period*2/endcycle));
				endx=run*xcycle+xcycle*5/6+(int)(xcycle/6*Math.cos(Math.PI*period*2/endcycle));
			}
			// The direction of travel since the last frame becomes the heading the crocodiles
			// copy.
			endangle=Math.atan2(endy-lasty,endx-lastx);
		}
		// Crocodiles move every frame, including during the ending, when they follow endx and
		// endy.
		for(int c=0;c<crocs1.length;c++)crocs1[c].next();
	}
	/**
	 * Sets allow, the numbers a hop from mult1 toward mult2 may land on (the target or a stop on a
	 * ten), and show, the numbers the pointer may snap to.
	 */
	void setallow(int mult1,int mult2){
		
		//get allow now
		int d=mult2-mult1;
		if(isfraction){
			allow=null;
			show=null;
		} else if(neg){
			// With negative numbers a hop crossing zero must stop on 0 first, e.g. -3 to 4 allows
			// only 0.
			if(mult1<0 && mult2>=0){
				//from -ve to +ve
				allow=new int[]{0};
				show=to==5?(new int[]{-5,-4,-3,-2,-1,0}):(new int[]{-10,-9,-8,-7,-6,-5,-4,-3,-2,-1,0});
			} else if(mult1>0 && mult2<=0){
				//from +ve to -ve
				allow=new int[]{0};
				show=u.select(to+1,to+1);
			} else {
				allow=new int[]{mult2};
				if(mult2>0 || mult1>0)
					show=u.select(to+1,to+1);
				else
					show=to==5?(new int[]{-5,-4,-3,-2,-1,0}):(new int[]{-10,-9,-8,-7,-6,-5,-4,-3,-2,-1,0});
			}
		} else if(to<=10){
			allow=new int[]{mult2};
			show=u.select(to+1,to+1);
		} else {
			// Within one ten only the target counts: 43 to 47 allows 47; from an exact ten going
			// down, such as 50 to 46, 40 is also allowed.
			if(mult1/step10==mult2/step10 || (mult1%step10==0 && mult1/step10-1==mult2/step10)){
				//within the same ten: only the exact target
				allow=new int[]{mult2};
				if(mult1%step10==0 && d<0){
					allow=u.addint(allow,mult1-step10);
				}
			} else if(d>0 && d<step10){
				//short step across a ten: allow landing on a ten
				allow=new int[]{mult1+step10,mult2-mult2%step10};
			} else if(d<0 && d>-step10){
				//short step across a ten: allow landing on a ten
				allow=new int[]{mult1-mult1%step10,mult1-step10};
			} else {
				//allow only amounts to this number
				allow=new int[]{mult2};
			}
			//numbers the pointer can snap to
			int count=0;
			// Sizes fit step 1: for mult1=50 on 100, 41..59 plus the other tens gives 29, and for
			// 10 on 20, 1..19 plus 0 and 20 gives 21.
			if(mult1%step10==0 && mult1!=0){
				if(mult1==to){
					// At the top, e.g. 100, the last ten 91..100 plus 0..90 in tens gives 20; on
					// 20 it is 11..20 plus 0 and 10, 12.
					show=new int[to==20?12:20];
					for(int i=0;i<=to;i+=step){
						if(i>to-step10 || i%step10==0)
							show[count++]=i;
					}
				} else {
					show=new int[to==20?21:29];
					for(int i=0;i<=to;i+=step){
						if(Math.abs(i-mult1)<step10 || i%step10==0)
							show[count++]=i;
					}
				}
			} else {
				// Elsewhere the pointer may stop within the current ten or a whole number of tens
				// away: 43 on 100 gives 40..50 plus nine others, 20 in all.
				show=new int[to==20?12:20];
				for(int i=0;i<=to;i+=step){
					if((i>=mult1-mult1%step10 && i<=mult1-mult1%step10+step10)
							|| Math.abs(i-mult1)%step10==0)
						show[count++]=i;
				}
			}
		}
	}
	/**
	 * Picker for the count of hops in a division: it shows 2..10 under a title and keeps sel, read
	 * by click, under the mouse.
	 */
	class divselect extends mover{
		Font f;
		FontMetrics m;
		int hh,aa,left,savedWidth,top,sel,ww,wc;
		String[]ss={"2","3","4","5","6","7","8","9","10"};
		divselect(){
			h=7168;
			w=8192;
		}
		String title=howmany;
		public void paint(Graphics g,int x,int y,int w,int h){
			// Font metrics are worked out again only when the drawn width changes.
			if(f==null || w!=savedWidth){
				savedWidth=w;
				f=sharkGame.sizeFont(new String[]{"  2  3  4  5  6  7  8  9 10 ",title+" "},w,h);
				m=getFontMetrics(f);
				hh=m.getHeight();
				ww=m.stringWidth(" 10");
				wc=m.charWidth(' ');
				aa=m.getAscent();
				left=4;
				top=y+hh;
			}
			g.setFont(f);
			g.setColor(Color.white);
			g.fillRoundRect(x,0,w,hh*2,wc,wc);
	
			g.setColor(Color.black);
			// sel comes from the mouse's distance into the row in column widths plus two, held to
			// 2..10; three columns in gives 5.
			g.drawString(title,x+left,y+aa);
			//get selected
			sel=Math.max(2,Math.min(10,(gamePanel.mousexs-x)/ww+2));
			
			int z=left+x;
			y=top+hh/2+aa/2;
			for(int c=0;c<ss.length;c++){
				g.drawString(ss[c],z,y);
				if(c==sel-2){
					g.drawRect(z-4,y-hh/2-aa/2,m.stringWidth(ss[c])+8,hh);
				}
				z+=ww;
			}
			
		}
	}
	/**
	 * Arc drawn between two line positions; the one built with no arguments follows the mouse,
	 * while one built with two numbers keeps its range and labels the difference.
	 */
	class jumparc extends mover{
		int afrom=-1;
		int ato;
		int showmult;
		int w2,h2;
		boolean vary;
		Color color,color2;
		/**
		 * Records the step index at creation; a fixed arc removes itself once curr changes or the
		 * figure falls.
		 */
		int thiscurr=curr;
		jumparc(int mult1,int mult2){
			super(false);
			w=16384;
			h=16384;
			do{color=u.brightcolor();} while(u.tooclose(color,background));
			color2=color.darker();
			setrange(mult1,mult2);
		}
		jumparc(){
			super(false);
			w=16384;
			h=16384;
			color=Color.black;
			vary=true;
		}
		void setrange(int mult1,int mult2){
			afrom=mult1;
			ato=mult2;
			w2=Math.abs(numberline.getx(ato)-numberline.getx(afrom))/2;
			// Height grows with the distance: a base of liney/8 plus half the distance scaled by
			// liney/to; with liney 400, to 100 and a distance of 40, 50+20*4=130.
			h2=numberline.liney/8+Math.abs(afrom-ato)/2*numberline.liney/to;
		}
		public void paint(Graphics g,int x,int y,int w,int h){
			// The mouse arc hides during a jump, a fall or the ending.
			if(vary){
				if(jumpingman.falling || jumpingman.jumping || end1)return;
			} else
			if(jumpingman.falling || curr!=thiscurr){
				kill=true;
				return;
			}
			// A negative afrom means no range has been set yet.
			if(afrom<0 || afrom==ato)return;
			g.setColor(color);
			int c=numberline.getx(Math.min(afrom,ato));
			int c2=numberline.getx(Math.max(afrom,ato));
			g.drawArc(c,numberline.liney-h2,c2-c,h2*2,0,180);
			g.drawArc(c,numberline.liney-h2-1,c2-c,h2*2,0,180);
			g.drawArc(c+1,numberline.liney-h2,c2-c,h2*2,0,180);
			g.setColor(color2);
			int d=screenwidth/160;
			c+=w2;int d2=numberline.liney-h2;
			// The arrowhead sits at the top of the arc and points the way of the hop.
			if(showmult==0){
				if(afrom<ato){
					//arrow pointing right
					g.fillPolygon(new int[]{c+d,c-d,c-d},new int[]{d2,d2-d,d2+d},3);
				} else {
					//arrow pointing left
					g.fillPolygon(new int[]{c-d,c+d,c+d},new int[]{d2,d2-d,d2+d},3);
				}
			}
			if(!vary || showmult>0){
				g.setFont(font);
				g.setColor(color);
				String s;
				// The label is showmult when set, otherwise the signed difference, with + when the
				// arc goes right.
				if(showmult>0)
					s=String.valueOf(showmult);
				else
					s=(ato>afrom)?('+'+u.numberwithcommas(ato-afrom)):u.numberwithcommas(ato-afrom);
				g.drawString(s,c-m.stringWidth(s)/2,d2-d);
			}
		}
	}
	/**
	 * A crocodile that swims below the surface, turning toward the figure and bouncing off the
	 * edges of the water.
	 */
	class croc extends mover{
		sharkImage im;
		int dx,dy,startx;
		double angle,spinangle;
		long lasttime;
		croc(){
			super(false);
			lasttime=gtime;
			im=sharkImage.random("croc_");
			w=1365;
			h=w*screenwidth/screenheight;
			mouseSensitive=true;
			addMover(this,2048+u.rand(12288),liney+h+u.rand(8192));
		}
		/**
		 * Speed grows in the facing direction, scaled inversely by the screen distance to the
		 * figure (at least a hundredth of the screen width), so crocodiles close in faster when
		 * near.
		 */
		void next(){
			int dx2=jumpingman.x-x;
			int dy2=jumpingman.y-y;
			dx2*=screenwidth;
			dx2/=16384;
			dy2*=screenheight;
			dy2/=16384;
			int dist=Math.max(screenwidth/100,(int)Math.sqrt(dx2*dx2+dy2*dy2));
			// During the ending each crocodile copies the hop path, offset by where it was when
			// the ending began, and is removed once off screen.
			if(end1){
				int d=endx;
				tox=x=startx+d*16384/screenwidth;
				tox=x;
				toy=y=endy*16384/screenheight;
				angle=endangle;
				if(x>16384+w||x<-w)
					removeMover(this);
				return;
			}
			if(dist>0){
				dx+=(int)((gtime-lasttime)*(Math.cos(angle))*screenwidth/dist)
						/(8+u.rand(5));
				dy+=(int)((gtime-lasttime)*(Math.sin(angle))*screenwidth/dist)
						/(8+u.rand(20));
				
				// A falling figure draws extra speed; otherwise speed is held within three screen
				// widths across and half that up and down.
				if((jumpingman).falling){
					dx+=((int)((gtime-lasttime)*(Math.cos(angle))*screenwidth/dist)
						/10*3);
					dy+=((int)((gtime-lasttime)*(Math.sin(angle))*screenwidth/dist)
						/10*3);
				} else {
					int d=screenwidth*3;
					dx=Math.max(-d,Math.min(dx,d));
					dy=Math.max(-d/2,Math.min(dy,d/2));
				}
					
			}
			// Speed is in screen pixels per 10 s; this converts it to 0..16384 units for the time
			// since the last frame.
			tox=x+=(int)(dx*(gtime-lasttime)*16384L/screenwidth/10000L);
			toy=y+=(int)(dy*(gtime-lasttime)*16384L/screenheight/10000L);
			// Crocodiles stay below the surface except in the ending, and the clamps below keep
			// them in the water.
			if(!end1 && y-h/2<liney){
				//at surface, bounce down
				dy=-dy;
			}
			if(y>16384-h){
				//at bottom, bounce
				dy=-dy;
			}
			if(x<w/2||x>16384-w/2){
				//at side, bounce back towards
				dx=-(dx*3)/4;
			}
			if(!end1)
				tox=x=Math.max(w/2,Math.min(16384-w/2,x));
			toy=y=Math.max(end1?(h/2):liney+h/2,Math.min(16384-h,y));
			lasttime=gtime;
		}
		/**
		 * The heading toward the figure's middle is set here in paint and used by next on the
		 * following frame.
		 */
		public void paint(Graphics g,int x,int y,int w,int h){
			//face towards the jumping man
			if(!end1)
				angle=Math.atan2(((jumpingman).y-jumpingman.h/2)*screenheight/16384-y,
						(jumpingman).x*screenwidth/16384-x);
			else
				angle=endangle;
			// Headings pointing left mirror the image, and both cases add a quarter turn for the
			// image's drawn angle.
			if(angle<-Math.PI/2||angle>Math.PI/2){
				im.lefttoright=true;
				im.angle=Math.PI-angle+Math.PI/4;
			} else {
				im.lefttoright=false;
				im.angle=angle+Math.PI/4;
			}
			im.paint(g,x-w/2,y-h/2,w,h);
		}
	}
	/**
	 * A red pool drawn where a crocodile catches a falling figure, growing from a quarter to its
	 * full size over BLOODTIME and then removing itself.
	 */
	class blood extends mover{
		//bloodpool
		long start=gtime;
		static final int BLOODTIME=2000;
		blood(int x,int y){
			super(false);
			w=2730;
			h=2730;
			addMover(this,x,y);
		}
		public void paint(Graphics g,int x,int y,int w,int h){
			//draw blood with jagged lines
			int size=screenheight/8;
			if(gtime-start>BLOODTIME){
				kill=true;
				return;
			}
			g.setColor(Color.red);
			g.fillPolygon(u.randpolygon(x,y,
					size/4+(int)(size*3/4*(gtime-start)/BLOODTIME)));
		}
	}
	/**
	 * The player's figure: it jumps along the line, checks each landing against target and allow,
	 * and on an error falls into the water.
	 */
	class jumpingman extends mover{
		sharkImage im;
		int jumptox,jumpfrom,jumptime,jumptarget;
		long jumpstart,fallstart;
		boolean jumping,goingup,falling,left;
		/**
		 * Time per unit of distance, fixed by to when the figure is made; integer division gives 0
		 * above 4000, so jumps then take MINJUMPTIME.
		 */
		int JUMPSPEED=4000/to;
		static final int 
			FALLSPEED=4096,//per second (motion)
			KILLTIME=1000,
			MAXJUMPTIME=2000,
			MINJUMPTIME=500,
			JUMPHEIGHT=1365;
		jumpingman(){
			super(false);
			im=sharkImage.random("jumpingman_");
			im.w=1024;
			im.h=2048;
			im.adjustSize(screenwidth,screenheight);
			w=im.w;
			h=im.h;
			addMover(this,(numberline.linex1*16384/screenwidth),liney);
		}
		void jumpto(int jumptarget){
			left=jumptarget<currmark.number;
			jumping=true;
			this.jumptarget=jumptarget;
			jumpstart=gtime;
			jumpfrom=(numberline.getx(currmark.number)*16384/screenwidth);
			jumptox=(numberline.getx(this.jumptarget)*16384/screenwidth);
			// Example to=100: 40 ms per unit, so a hop of 7 is raised to 500 ms and a hop of 30
			// takes 1200 ms.
			jumptime=Math.max(MINJUMPTIME,Math.min(MAXJUMPTIME,JUMPSPEED*Math.abs(jumptarget-currmark.number)));
			if(left)im.setControl("jumpingleft");
			else im.setControl("jumpingright");
			goingup=true;
		}
		/**
		 * Places the figure on a number at once, with no jump.
		 */
		void moveto(int target){
			x=tox=(numberline.getx(target)*16384/screenwidth);
			im.setControl("normal");
			jumping=false;
		}
		/**
		 * Jump motion and the landing check run inside paint, so they advance once per drawn
		 * frame.
		 */
		public void paint(Graphics g,int sx,int sy,int sw,int sh){
			//if jumping, move along the arc; on landing, check the spot
			if(jumping){
				// Halfway through the jump the image begins its change back to normal over the
				// rest of the jump time.
				if(gtime>=jumpstart+jumptime/2 && goingup){
					if(left)im.setControl("jumpingleft");
					else im.setControl("jumpingright");
					im.setControl("normal",(int)(jumpstart+jumptime-gtime));
					goingup=false;
				}
				if(gtime>=jumpstart+jumptime){
					//land
					goingup=false;
					jumping=false;
					tox=x=jumptox;
					toy=y=liney;
					// A landing is right when it equals target and is in allow (or allow is null).
					// Any other landing in allow is a stop on the way; any other case, or any miss
					// in multiplication, makes the figure fall.
					int startnum=currmark.number;
					if(tempmark!=null){
						numberline.removemark(tempmark);
						tempmark=null;
					}
					//is this allowed?
					if(target==jumptarget && (allow==null || u.inlist(allow,jumptarget))){
						if(!gotmult && !gotdiv){
							// The running line becomes "you jumped" followed by each signed hop
							// length.
							if(see && shownum.sofar!=null){
								if(shownum.sofar.length()==0)
									shownum.sofar=jumpedtext;
								else
									if(shownum.sofar.startsWith(sofartext))
										shownum.sofar=jumpedtext+shownum.sofar.substring(sofartext.length());
								shownum.sofar+=(jumptarget>=startnum?'+':'-');
								shownum.sofar+=(isfraction)?(new n(Math.abs(jumptarget-startnum),numberline.lcm,type).toString()):u.numberwithcommas(Math.abs(jumptarget-startnum));
							}
							if(see && !straightjump){
						        if(isfraction)
									shownum.num=new n(movetarget,numberline.lcm,type).toString()+u.ops4.charAt(op)+new n(Math.abs(amount),numberline.lcm,type).toString()
									+
									'='+new n(target,numberline.lcm,type).toString();
						        else
									shownum.num=u.numberwithcommas(movetarget)+u.ops4.charAt(op)+u.numberwithcommas(Math.abs(amount))+
									'='+u.numberwithcommas(target);
							}
							showerr=null;
							// A correct landing starts the pause; afterDraw then moves the mark
							// and, once wantnext is set, loads the next step.
							pausing=gtime+PAUSETIME;
						} else {
							//mult / div
							if(see && !straightjump){
								if(op!=3){
									if(isfraction){
										if(multbywhole)
											shownum.num+='='+new n(target,numberline.lcm,type).toString();
										else
											shownum.num=new n(movetarget,numberline.lcm,type).toString()+u.ops4.charAt(op)+new n(target,movetarget,type).toString()
												+'='+new n(target,numberline.lcm,type).toString();
									} else if(op==2 && fix[curr]==null)
										shownum.num=u.numberwithcommas(Math.abs(amount))+u.mult+u.numberwithcommas(movetarget)
											+'='+u.numberwithcommas(target);
									else
										shownum.num=u.numberwithcommas(movetarget)+u.ops4.charAt(op)+u.numberwithcommas(Math.abs(amount))
											+'='+u.numberwithcommas(target);
								} else {
									if(isfraction)
										shownum.num=sums[curr/2].n_numbers[0].toString()+u.ops4.charAt(op)+sums[curr/2].n_numbers[1].toString()
											+'='+sums[curr/2].n_numbers[2].toString();
									else
										shownum.num=u.numberwithcommas(movetarget)+u.ops4.charAt(op)+u.numberwithcommas(Math.abs(amount))
											+'='+u.numberwithcommas(movetarget/amount);
									if(rem!=0){
										if(isfraction)
											shownum.num+=" "+onesum.remtext+" "+new n(rem,numberline.lcm,type).toString();
										else
											shownum.num+=" "+onesum.remtext+" "+u.numberwithcommas(rem);
									}
								}
							}
							if(op!=3){
								if(isfraction)
									showerr=new n(movetarget,numberline.lcm,type).toString()+u.ops4.charAt(op)+new n(Math.abs(amount),numberline.lcm,type).toString()+'='+new n(target,numberline.lcm,type).toString();
								else
									showerr=u.numberwithcommas(movetarget)+u.ops4.charAt(op)+u.numberwithcommas(Math.abs(amount))+'='+u.numberwithcommas(target);
							} else {
								if(isfraction)
									showerr=sums[curr/2].displaystring();
								else
									showerr=u.numberwithcommas(movetarget)+u.ops4.charAt(op)+u.numberwithcommas(Math.abs(amount))
										+'='+u.numberwithcommas(movetarget/amount);
								if(rem!=0)
									showerr+=" "+onesum.remtext+" "+u.numberwithcommas(rem);
							}
							// Linking mouse and current marks as mult1 and mult2 draws the
							// repeated hops on the line, except when the picker already linked
							// them.
							if(!isdiv || divfix1[curr]){
								numberline.mult1=mousemark;
								numberline.mult2=currmark;
							}
							pausing=gtime+PAUSETIME;
						}
						im.setControl("normal");
						gamescore(1);
						if(Demo_base.isDemo)
							if(Demo_base.demoIsReadyForExit(0))return;
						// In a demo that is ready to exit, the return above leaves wantnext unset.
						wantnext=true;
						spokenWord.flushspeaker(true);
					} else if(op==2 || (allow==null && jumptarget!=target) || (allow!=null && !u.inlist(allow,jumptarget))){
						// After the ending has started a wrong landing only removes the figure;
						// otherwise it falls and afterDraw reports the error.
						if(end1){
							kill=true;
						} else {
							//didn't jump correctly, so fall
							fallstart=gtime;
							falling=true;
							flagerror=true;
							im.setControl("falling1");
						}
					} else {
						//allowed intermediate landing spot
						byte op2=op;
						// The sign of the partial hop is taken from where it landed, not from the
						// step's op.
						if(jumptarget<movetarget)op2=1;
						else if(jumptarget>movetarget)op2=0;
						// The running line collects each partial hop, e.g. 47+6 stopping at 50
						// adds +3, and setallow(50,53) then allows only 53.
						if(see){
							if(divmess!=null){
								removeMover(divmess);
								divmess=null;
							}
							if(op==3){
								if(isfraction)
									shownum.sofar=sofartext+new n(movetarget,numberline.lcm,type).toString();
								else
									shownum.sofar=sofartext+u.numberwithcommas(movetarget);
							}
							if(shownum.sofar.length()==0)
								shownum.sofar=sofartext;
							if(isfraction)
								shownum.sofar+=u.ops4.charAt(op2)+new n(Math.abs(jumptarget-movetarget),numberline.lcm,type).toString();
							else
								shownum.sofar+=u.ops4.charAt(op2)+
										(u.numberwithcommas(Math.abs(jumptarget-movetarget)));
						}
						im.setControl("normal");
						// After a division's partial stop the remainder snap list is dropped and
						// the count picker is offered again.
						if(op==3)show=null;
						currmark.setnum(jumptarget);
						currmark.numberpos=4;
						mousemark.numberpos=5;
						if(op==3){
							lastmark.numberpos=3;
							if(!divfix1[curr]){
								tempmark2=numberline.addmark(amount,4,0,1,Color.red);
								numberline.mult1=tempmark2;
								numberline.markonemult=true;
								divselect.title=u.edit(howmany,amount,target*amount);
								addMover(divselect,(numberline.getx(amount)*16384/screenwidth)+(16384/40),0);
								if(!isfraction)allow=new int[]{target*amount};//dont allow multiple selections
								help("help_crocsdiv2");
							} else {
								if(!isfraction)allow=new int[]{target};//dont allow multiple selections
								help("help_crocsdiv");
							}
						} else if(isfraction){
							//free jump
							allow=null;
						} else setallow(jumptarget,target);
					}
				} else {
					// Between take-off and landing the figure moves evenly across and follows a
					// sine arc up to JUMPHEIGHT.
					x=(int)(jumpfrom+(jumptox-jumpfrom)*(gtime-jumpstart)/jumptime);
					y=liney-(int)(JUMPHEIGHT*Math.sin((Math.PI*(gtime-jumpstart))/jumptime));
					
				}
			} 
			// While falling, any crocodile whose jaw point, half its size from its centre along
			// its heading, touches the figure leaves blood there and stops.
			if(falling){
				for(int c=0;c<crocs1.length;c++){
					int hitx,hity;
					hitx=(crocs1[c].x+(int)(crocs1[c].w/2*Math.cos(crocs1[c].angle-Math.PI/4)))*screenwidth/16384;
					hity=(crocs1[c].y+(int)(crocs1[c].h/2*Math.sin(crocs1[c].angle-Math.PI/4)))*screenheight/16384;
					if(Math.abs(hitx-sx)<sw/2 && Math.abs(hity-sy+sh/2)<sh/2){
						new blood(hitx*16384/screenwidth,hity*16384/screenheight+h/2);
						crocs1[c].dx=crocs1[c].dy=0;
					}
				}
				// The fall moves FALLSPEED units per second; dropping off the screen ends the fall
				// at once.
				y=liney+(int)(((gtime-fallstart)*FALLSPEED)/1000);
				if(y>16384){
					endfall();
					return;
				}
			}
			
			toy=y;
			tox=x;
			im.paint(g,(x-im.w/2)*screenwidth/16384,(y-im.h)*screenheight/16384,
					im.w*screenwidth/16384,im.h*screenheight/16384);
		}
		/**
		 * Puts the figure back at the step's start and steps curr back so the same sum is asked
		 * again: once for add/sub, twice for mult/div because those steps moved curr across two
		 * slots.
		 */
		void endfall(){
			falling=false;
			im.setControl("normal");
			curr--;
			if(gotmult || gotdiv)curr--;
			//go back to location
			jumpingman.tox=jumpingman.x=(numberline.getx(movetarget
					)*16384/screenwidth);
			jumpingman.toy=jumpingman.y=liney;
			currmark.setnum(movetarget);
			wantnext=true;
		}
	}
	/**
	 * Fills the screen below liney with the water colour.
	 */
	class water extends mover{
		Color col=u.bluecolor();
		water(){
			w=16384;h=8192;
			addMover(this,0,liney);
		}
		public void paint(Graphics g,int x,int y,int w,int h){
			g.setColor(col);
			g.fillRect(x,y,w,h);
		}
	}
	/**
	 * Shows the current sum at the top of the screen and, below it, the hops so far.
	 */
	class shownum extends mover{
		String num;
		String sofar;
		Color color=u.darkcolor();
		Font font;
		FontMetrics m;
		shownum(){
			super(false);
			w=32767/6;
			h=32767/12;
			font=sizeFont(new String[]{u.numberwithcommas(to)},screenwidth/5,screenheight/10);
			m=getFontMetrics(font);
			addMover(this,16384/2-w/2,(numberline.liney+numberline.numberdepth*3)*16384/screenheight);
		}
		public void paint(Graphics g,int x,int y,int w,int h){
			// Hidden while sliding, falling or with no sum to show.
			if(num==null || moving!=0 || jumpingman.falling)return;
			if(isfraction){
				int width=n.width(nspec,num);
				int h2=h/2;
				g.setColor(Color.white);
				g.fillRoundRect(x+w/2-width/2,y,width,h2,h2/4,h2/4);
				g.setColor(Color.red);
				n.paint(g,nspec,num,x,y,w,h/2);
			} else {
				g.setColor(Color.white);
				g.setFont(font);
				g.drawString(num,x+w/2-m.stringWidth(num)/2,y+h/4+m.getAscent()/2);
				// The running line shows only on lines longer than 10 or with negative numbers.
				if(sofar!=null && sofar.length()>0 && (to>10 || neg)){
					g.drawString(sofar,x+w/2-m.stringWidth(sofar)/2,y+h*3/4+m.getAscent()/2);
				}
			}
		}
	}
}
