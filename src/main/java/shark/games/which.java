/*
 * A timed game in which each round shows a target value and several other values in a grid of 2, 3
 * or 4 cells. The values appear as rods, abacus, objects, words, digits, fraction pictures, ratio
 * demos or a number line. The player clicks the cell that matches the spoken prompt, or, in
 * alternating blocks of rounds, the biggest value. The constructor builds the pool of whole
 * numbers or fractions, and setup sizes the grid and adds the timer and sofar movers. afterDraw
 * starts next() whenever curr is -1 and waituntil has passed, and click scores the choice and
 * resets curr. sofar's paint works out the hovered cell and replays a stored click, timer slides a
 * clock across the bottom strip, and stillgoing ends the game once endtime passes, keeping the
 * best score per topic and speed.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import shark.Demo_base;
import shark.demoopt;
import shark.demoratio;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.nmover;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.sharkGame;
import shark.sharkImage;
import shark.spokenWord;
import shark.student;
import shark.sum;
import shark.u;
import shark.wordlist;

public class which extends sharkGame {

	boolean isfraction;
	int[] numbers;
	n[] nn;
	n.nspec nspec=new n.nspec();

	/**
	 * Type codes index allowed, ot and the possible* arrays, which have 8 slots; NUMBERLINE is
	 * outside them and is only ever assigned directly for negative-number games.
	 */
	final static byte RODS=0,ABACUS=1,OBJECTS=2,WRITTEN=3,NUMBER=4,FRACTION1=5,FRACTION2=6,
					  FRACTIONDEMO=7,NUMBERLINE=8;
	/**
	 * o first holds a shuffled order of pool indices used to pick the target, then next()
	 * overwrites it with the cell permutation: cell j shows entry o[j].
	 */
	int[] got=new int[8],o;
	/**
	 * ok marks pool entries already answered correctly; haderror marks entries that drew a wrong
	 * click, so a later correct click on them scores nothing.
	 */
	boolean[] ok,haderror;
	boolean restartdemo;
	boolean[] possiblefrac={false,false,false,false,false,true,false,true},
			  possiblefraccompare={false,false,false,false,false,true,true,false},
			  allowed=new boolean[8];

	/**
	 * curr of -1 means no round is in progress; afterDraw then starts the next round.
	 */
	int tot,curr=-1,maxnum=rgame.currsum.maxnum();
	String[] display;

	timer timer;
	sofar sofar;

	short targetscore;
	Font sofarfont;
	int timerstart,timercurr,timerend;
	long stime,endtime;

	/**
	 * Positions use a 16384-unit scale: tpos is the top of the timer strip (7/8 of the height),
	 * rightpos the left edge of the score bar, and epos the top of the end message.
	 */
	int choice,width,depth,tpos=14336,epos=12288,
		rightpos=14336,extra,topsofar;
	int[] xc,yc,ot;
	/**
	 * The prompt mode is attempts/changeevery%2: with 3, rounds 0-2 ask for a value, 3-5 ask for
	 * the biggest, and so on; 1000 keeps the first mode for the first 1000 rounds.
	 */
	int changeevery=3;

	String find=rgame.getParm("find");
	String biggest,findthebiggest;

	int[] nc;
	int answer;
	n[] nnc;

	int attempts;
	long waituntil;

	boolean sayfind=true,saynum=true,wantsay,wantbiggest;

	demoratio dr;
	boolean justratio;
	String[] rstrings;
	int factor;

	public which() {
		errors=true;
		gamescore1=true;
		peeps=false;
		listen=true;
		peep=false;
		nobest=true;
		wantspeed=true;

		gamePanel.dontstart=true;
		gamePanel.canquiesce=false;

		clickonrelease=true;

		if (rgame.currsum.isfraction) {
			if (fractionspec.hasratio() || fractionspec.hasvulgar()) changeevery=1000;
			isfraction=true;
			if (fractionspec.hasjustratio()) {
				justratio=true;
				// Ratio-only games turn each fraction into a ratio string; nn is then replaced by
				// an array of nulls of the same length, and rounds work from rstrings.
				nn=fractionspec.getn(8,8);
				rstrings=new String[nn.length];
				for(int i=0;i<nn.length;i++) rstrings[i]=fractionspec.getratios(nn[i]);
				tot=rstrings.length;
				nn=new n[tot];
			} else {
				if (fractionspec.compare) allowed=possiblefrac;
				else allowed=possiblefraccompare;
				if (fractionspec.hasratio()) nn=fractionspec.getn(8,8);
				else nn=fractionspec.getnsums(100,200);
				tot=nn.length;
				display=new String[tot];
				for(int i=0;i<tot;i++) display[i]=nn[i].toString();
			}
		} else {
			if (neg) changeevery=1000;
			numbers=rgame.currsum.shufflednum_noncontig(200);
			tot=numbers.length;
			display=new String[tot];
			for(int i=0;i<tot;i++) display[i]=u.numberinwords(numbers[i]);
		}

		ok=new boolean[tot];
		haderror=new boolean[tot];

		// Fraction and negative games choose their representation in code, so only the
		// number-of-choices option is offered.
		if (isfraction || neg) {
			nooptionsmess=true;
			optionlist=new String[] {"which-choosefrom"};
		} else optionlist=new String[] {"which-rods","which-abacus",
			     "which-objects","which-written","which-number","which-choosefrom"};

		help("help_which");
		buildTopPanel();
		gamePanel.clearWholeScreen=true;
		setup();

		gamePanel.dontstart=false;
	}

	public void afterDraw(long lasttime) {
		if (wantsay) {
			spokenWord.findandsay(currtext);
			wantsay=false;
		}
		// Once a correct answer has cleared curr and the pause is over, every mover is removed,
		// the timer and score bar are re-added where they were, and a new round is built.
		if (curr<0 && !completed && gtime>waituntil) {
			gamePanel.removeAllMovers();
			addMover(timer,((mover)timer).x,((mover)timer).y);
			addMover(sofar,((mover)sofar).x,((mover)sofar).y);
			next();
		}
		// sofar is pushed to the bottom every frame; its paint also fills the hovered cell, which
		// lies under the choice movers.
		gamePanel.puttobottom(sofar);
	}

	void setup() {
		if (!isfraction) {
			// The first five options map in order to RODS..NUMBER; the last option is the choice
			// count. If none is set, ABACUS is used.
			for(int i=0;i<optionlist.length-1;i++)
				allowed[i]=options.option(optionlist[i]);
			// This local count shadows the field tot, which still sizes ok and haderror below.
			int tot=0;
			for(int i=0;i<allowed.length;i++) if (allowed[i]) tot++;
			if (tot==0) allowed[ABACUS]=true;
		}
		ok=new boolean[tot];
		haderror=new boolean[tot];
		// An option value v gives v+1 cells, and 0 or less gives 2; e.g. a value of 2 gives 3
		// cells.
		choice=options.optionval("which-choosefrom");
		if (choice<=0) choice=2;
		else choice++;

		markoption();

		biggest=rgame.getParm(choice==2 ? "bigger" : "biggest");
		if (isfraction && fractionspec.hasunits())
			findthebiggest=rgame.getParm(choice==2 ? "biggerval" : "biggestval");
		else findthebiggest=rgame.getParm(choice==2 ? "biggernum" : "biggestnum");

		sofarfont=sizeFont(null,"a",16384,1024);
		wordfont=sizeFont(null,"a",16384,1365);

		ot=u.shuffle(u.select(allowed.length,allowed.length));

		// The stored best is drawn as a target line only when the topic and speed match the saved
		// ones.
		if (rgame.topicName.equals(student.optionstring("which_topic"))
				&& student.optionval("which_speed")==speed)
			targetscore=student.optionval("which_score");
		else targetscore=0;
		endtime=(stime=gtime())+tottime();

		timerstart=0;
		addMover(timer=new timer(),0,tpos);
		addMover(sofar=new sofar(),rightpos,0);

		xc=new int[choice];
		yc=new int[choice];
		if (!isfraction) nc=new int[choice];
		else nnc=new n[choice];

		// With 4 cells the grid is 2x2 (7168 by 7168 units each); with 2 they sit side by side at
		// full height; with 3 two sit on top and the third is centred below at x=3584.
		switch(choice) {
		case 4:
			width=rightpos/2;
			depth=tpos/2;
			xc=new int[] {0,width,0,width};
			yc=new int[] {0,0,depth,depth};
			break;
		case 2:
			width=rightpos/2;
			depth=tpos;
			xc=new int[] {0,width};
			yc=new int[] {0,0};
			break;
		case 3:
			width=rightpos/2;
			depth=tpos/2;
			xc=new int[] {0,width,width/2};
			yc=new int[] {0,0,depth};
			break;
		}
	}

	/**
	 * Walks ot in order and takes the first allowed type that can show num, then moves it to the
	 * end of ot so the next cell of the round prefers another type; if none fits, ABACUS is used.
	 */
	int gettype(int num) {
		byte type=-1;
		for(int i=0;i<allowed.length;i++) {
			int t=ot[i];
			if (allowed[t] && canaction(num,t)) {
				type=(byte)t;
				if (i<ot.length-1) {
					System.arraycopy(ot,i+1,ot,i,ot.length-i-1);
					ot[ot.length-1]=t;
				}
				break;
			}
		}
		if (type<0) type=ABACUS;
		return type;
	}

	int gettype() {
		if (fractionspec.compare &&
		    fractionspec.type1(nn[0]).type==2 &&
		    fractionspec.type2(nn[0]).type==1 &&
		    demoopt.vary) return FRACTIONDEMO;
		if (fractionspec.hasratio()) return FRACTIONDEMO;
		if (fractionspec.compare) return u.rand(2)==0 ? FRACTION1 : FRACTION2;
		else return FRACTIONDEMO;
	}

	/**
	 * Rods and objects are limited to non-negative values up to 1000; words and digits can show
	 * anything.
	 */
	boolean canaction(int num,int type) {
		switch(type) {
		case RODS:   return !neg && num<=1000;
		case ABACUS: return !neg;
		case OBJECTS: return !neg && num<=1000;
		case WRITTEN: return true;
		case NUMBER: return true;
		case FRACTION1: return !neg;
		case FRACTION2: return !neg;
		case FRACTIONDEMO: return !neg;
		}
		return false;
	}

	void next() {
		int num=0,cand=0;
		int count=1;
		int[] perm;
		int numberlen;
		char[] cs;
		char c;
		String s=null;
		String[] ss=null;
		int i=0,rand,other,h;
		boolean again;

		if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(1)) return;

		if (!stillgoing()) return;

		if (delayedflip && !completed) flip();
		// ot is reshuffled each round so the first cell's representation varies.
		ot=u.shuffle(u.select(allowed.length,allowed.length));

		gamePanel.setBackground(background);

		o=u.shuffle(u.select(tot,tot));
		curr=-1;
		// Takes the first entry, in random order, that has not yet been answered correctly; once
		// all have been, a random entry is repeated.
		for(i=0;i<tot;i++) if (!ok[o[i]]) {curr=o[i];break;}
		if (curr<0) curr=o[0];

		if (isfraction) nnc[0]=nn[curr];
		else num=nc[0]=numbers[curr];

		// entry 0 is the target; the rest are distinct distractors
		if (justratio) ;
		else while(count<choice) {
				if (isfraction) {
					// When comparing fractions, distractors with related denominators come first:
					// equal basic denominators, or one's basic denominator equal to the other's
					// raw one. Values already chosen are skipped by n.e.
					if (fractionspec.compare && !fractionspec.hasratio())
						for(i=1;i<tot;i++) {
							n n1=nn[o[(curr+i)%tot]];
							int j;
							for(j=0;j<count;j++) if (n.e(nnc[j],n1)) break;
							if (j<count) continue;
							if (n1.basicd()==nnc[0].basicd() ||
							    n1.basicd()==nnc[0].d ||
							    n1.d==nnc[0].basicd())
								 {
									 nnc[count++]=n1;
									 if (count==choice) break;
								 }
						}
					// Any slots still free take distinct values from the rest of the shuffled
					// pool.
					for(i=1;i<tot;i++) {
						if (count<choice) {
							n n1=nn[o[(curr+i)%tot]];
							int j;
							for(j=0;j<count;j++) if (n.e(nnc[j],n1)) break;
							if (j<count) continue;
							nnc[count++]=n1;
							if (count==choice) break;
						} else break;
					}
					// If the pool had too few distinct values, the remaining slots get copies of
					// entries already chosen, taken in a shuffled cycle.
					if (count<choice) {
						int start=count;
						perm=u.shuffle(u.select(count,count));
						while(count<choice)
							nnc[count++]=new n(nnc[perm[(count-start)%start]]);
					}
					// The fraction path fills every slot in one pass, so the while loop is left
					// here.
					break;
				}
				again=true;
				// For negatives the base is num-(choice-1), floored at -maxnum, plus an offset
				// from u.rand(choice+1) and capped at maxnum; e.g. num=-3, choice=3, maxnum=10
				// gives a base of -5.
				if (neg) {
					cand=Math.min(maxnum,Math.max(-maxnum,num-(choice-1)) +
						      u.rand(choice+1));
					again=false;
				} else {
					// Small targets get nearby values from max(2,num-(choice-1)) upward, capped at
					// 10; e.g. num=5 with 4 cells starts at 2.
					if (num<=10) {
						cand=Math.min(10,Math.max(2,num-(choice-1)) +
							      u.rand(choice+1));
						again=false;
					}
					// Teen/ty confusion: 13 gives 30, and likewise 40 gives 14 on the next check.
					if (again && num>11 && num<20 && u.rand(4)==0) {
						cand=10*(num-10);
						again=false;
					}
					if (again && num<100 && num%10==0 && num>20 && u.rand(4)==0) {
						cand=10+num/10;
						again=false;
					}
				}
				// Larger numbers either swap adjacent digits or add or subtract u.tenpower at one
				// digit position. A swap can drop a leading zero ("105" becomes "015", parsed as
				// 15), or give num back when the digits are equal; the duplicate check then
				// rejects it.
				if (again) {
					numberlen=u.numberlen(num);
					cs=String.valueOf(num).toCharArray();
					switch(u.rand(2)) {
					case 0:
						// swap a digit with a neighbouring one
						rand=u.rand(numberlen);
						if (rand==0) other=rand+1;
						else if (rand==numberlen-1) other=rand-1;
						else if (u.rand(2)==0) other=rand+1;
						else other=rand-1;
						c=cs[rand];
						cs[rand]=cs[other];
						cs[other]=c;
						cand=Integer.parseInt(String.valueOf(cs));
						break;
					case 1:
						rand=u.rand(numberlen);
						if (u.rand(2)==0)
							cand=num+u.tenpower[numberlen-rand-1];
						else
							cand=num-u.tenpower[numberlen-rand-1];
						break;
					}
				}
				// Without negatives a candidate below 1 is dropped and the loop tries again;
				// repeats of earlier entries are dropped the same way.
				if (!neg && cand<1) continue;
				for(i=0;i<count;i++) if (cand==nc[i]) break;
				if (i<count) continue;
				nc[count++]=cand;
			}
		if (justratio) {
			ss=new String[choice];
			ss[0]=rstrings[curr];
			// Each distorted ratio is compared only with the earlier distractors; on a clash j is
			// stepped back so that slot is redrawn.
			for(int j=1;j<choice;j++) {
				ss[j]=fractionspec.distorted(rstrings[curr]);
				for(int k=1;k<j;k++) if (ss[j].equals(ss[k])) {
						j--;
						break;
					}
			}
		}
		if (neg) {      // make sure one is neg
			// If no entry is negative, one random entry's sign is flipped, and a second one's if a
			// different index comes up.
			if (u.min(nc)>=0) {
				nc[rand=u.rand(count)]*=-1;
				if ((i=u.rand(count))!=rand) {
					nc[i]*=-1;
				}
			}
		}

		o=u.shuffle(u.select(choice,choice));
		// Content is 2/3 of the cell height when there are fewer than 4 cells, and full height in
		// the 2x2 grid.
		h=choice<4 ? depth*2/3 : depth;

		onesum sum=null;
		nmover m;
		messmover2 m2=null,first=null;

		int type=ABACUS,typeshown=-1;

		if (isfraction) type=gettype();
		if (neg) type=NUMBERLINE;

		for(int j=0;j<choice;j++) {
			i=o[j];
			s=null;
			sum=null;
			if (!isfraction) {
				sum=new onesum(new sum.calc((byte)0,String.valueOf(nc[i])),
					       null,0,rgame.currsum);
				// Whole numbers choose a type per cell, so one round mixes representations.
				type=gettype(nc[i]);
			} else if (attempts/changeevery%2==0)
				   ;// do nothing
			else if (fractionspec.compare) {
				if (j>0) {
					// In biggest mode the later cells alternate FRACTION1 and FRACTION2; with
					// demoopt.vary and a target of type 2 or 3 they stay FRACTION2 once FRACTION1
					// has been used.
					type=type!=FRACTION1 &&
					     (
					     !demoopt.vary ||
					     (nn[curr].type!=2 &&
					      nn[curr].type!=3)
					     ) ? FRACTION1 : FRACTION2;
				}
			} else {
				if (j==0) type=u.rand(2)==0 ? FRACTION1 : FRACTIONDEMO;
				else type=type==FRACTION1 ? FRACTIONDEMO : FRACTION1;
			}

			if (neg) type=NUMBERLINE;

			// Each item is centred vertically in its cell at yc+depth/2-h/2; e.g. depth 7168 and h
			// 4778 give an offset of 1195.
			switch(type) {
			case RODS:
				sum.actionrods(gamePanel,xc[j],yc[j]+depth/2-h/2,width,h,false);
				break;
			case ABACUS:
				sum.actionabacus(gamePanel,xc[j],yc[j]+depth/2-h/2,width,h,false);
				break;
			case OBJECTS:
				sum.actionthings(gamePanel,xc[j],yc[j]+depth/2-h/2,width,h,false);
				break;
			case WRITTEN:
				s=u.numberinwords(nc[i]);
				break;
			case NUMBER:
				s=u.numberwithcommas(nc[i]);
				break;
			case FRACTION1:
				m=new nmover(fractionspec.type1(nnc[i]),FRACTION1);
				m.w=width;
				m.h=h;
				addMover(m,xc[j],yc[j]+depth/2-h/2);
				typeshown=FRACTION2;
				break;
			case FRACTION2:
				// In percent comparisons, half of these cells draw the type1 form as rods without
				// markers.
				if (fractionspec.compare && fractionspec.haspercent()
				    && u.rand(2)==0) {
					m=new nmover(fractionspec.type1(nnc[i]),RODS);
					m.nomarkers=true;
				} else m=new nmover(fractionspec.type2(nnc[i]),FRACTION1);
				m.w=width;
				m.h=h;
				addMover(m,xc[j],yc[j]+depth/2-h/2);
				typeshown=FRACTION1;
				break;
			case FRACTIONDEMO:
				if (justratio) {
					dr=new demoratio(ss[i],width,depth,xc[j],yc[j],
							 gamePanel,false,true);
					dr.nobg=true;
					dr.nonum2=true;
					dr.dontgrabmouse=true;
					if (i==0) factor=dr.factor;
				} else if (fractionspec.hasratio()) {
					demoratio d=new demoratio(nnc[i],width,depth,xc[j],yc[j],
							 gamePanel,false,true);
					d.nonum2=true;
					d.dontgrabmouse=true;
					typeshown=FRACTION2;
				} else {
					m=new nmover(fractionspec.type1(nnc[i]),wordlist.choosetype(nnc[i]));
					m.w=width;
					m.h=h;
					addMover(m,xc[j],yc[j]+depth/2-h/2);
					typeshown=FRACTION1;
				}
				break;
			case NUMBERLINE:
				// The number line takes the middle three quarters of the cell's width.
				sum.actionnumberline(gamePanel, xc[j]+width/8, yc[j]+depth/2-h/2, width*3/4, h,false);
				break;
			default:
				break;
			}
			if (s!=null) {
				// Text over 20 characters is split before it is shown as a message box spanning
				// the cell.
				if (s.length()>20) s=u.splitlongstring(s,30);
				m2=(messmover2)showmessage(s,
							   xc[j],yc[j]+depth/2-h/2,
							   xc[j]+width,yc[j]+depth/2+h/2);
				m2.sayit=null;
				// The first text cell becomes the head, and later text cells of the same type are
				// pushed onto its link chain.
				if (typeshown<0) {
					first=m2;
					typeshown=type;
				} else if (type==typeshown) {
					m2.link=first.link;
					first.link=m2;
				}
			}
		}
		answer=0;
		if (wantbiggest) sayfind=true;
		switch(attempts/changeevery%2) {
		case 0:
			if (justratio) {
				currtext=sayfind ? rgame.getParm("inprop1") : null;
				sayfind=false;
			} else {
				// The word "find" is spoken only on the first round of a block; later rounds speak
				// just the value.
				if (sayfind) {
					currtext=rgame.getParm("find")+' ';
					sayfind=false;
				} else currtext="";
				if (isfraction) {
					// The prompt reads the type1 form unless a FRACTION1 cell set typeshown to
					// FRACTION2, or vary is on with a target of type 2 or 3.
					if (typeshown!=FRACTION2 &&
					    (!demoopt.vary ||
					     (nnc[0].type!=2 &&
					      nnc[0].type!=3))
					)
						currtext+=fractionspec.type1(nnc[0]).inwords();
					else currtext+=fractionspec.type2(nnc[0]).inwords();
				} else {
					if (neg && nc[0]>0) currtext+=u.plus+" ";
					currtext+=u.numberinwords(nc[0]);
				}
			}
			saynum=true;
			// The answer is the cell that shows entry 0, the target.
			for(i=0;i<choice;i++)
				if (o[i]==0) {
					answer=i;
					break;
				}
			wantbiggest=false;
			break;
		case 1:
			if (saynum) {
				currtext=findthebiggest;
				saynum=false;
			} else currtext=biggest;
			// Starting from cell 0, a cell wins only if its value is strictly greater, so ties
			// keep the earlier cell; e.g. nc={7,9,4} and o={2,0,1} show 4,7,9, giving an answer of
			// 2.
			for(i=0;i<choice;i++) if (
				    (isfraction && n.g(nnc[o[i]],nnc[o[answer]]))
				    ||
				    (!isfraction && nc[o[i]]>nc[o[answer]])
				    ) answer=i;
			sayfind=true;
			wantbiggest=true;
			break;
		}
		// wantsay makes the next afterDraw speak currtext; attempts drives the switch between
		// prompt modes.
		wantsay=true;
		attempts++;
	}

	boolean stillgoing() {
		String msg=null;
		// At time up, a matching topic and speed are compared with the saved best, which is
		// overwritten only when beaten; otherwise a new record is started with this score.
		if (gtime>endtime) {
			if (rgame.topicName.equals(student.optionstring("which_topic"))
					&& student.optionval("which_speed")==speed) {
				short best=student.optionval("which_score");
				if (gametot1>best && best>=0) {
					msg=rgame.getParm("gotbetter");
					student.setOption("which_score",gametot1);
				} else if (gametot1==best) msg=rgame.getParm("same");
				else msg=rgame.getParm("bestwas")+" "+String.valueOf(best)+".";
			} else {
				msg="";
				student.setOption("which_topic",rgame.topicName);
				student.setOption("which_score",gametot1);
				student.setOption
				("which_speed",(short)speed);
			}
		}
		if (msg!=null) {
			msg=rgame.getParm("yougot")+" "+String.valueOf(gametot1)+"|"+msg;
			msg=rgame.getParm("timeup")+" "+msg;
			showmessage(msg,0,epos,16384,tpos);
			// Scores below 3 get no reward, and returning false stops next() from building another
			// round.
			if (gametot1<3) noreward=true;
			score(gametot1);
			studentrecord.peepList=new String[] {u.totalnum+String.valueOf(gametot1)};
			exitbutton(14336);
			gamePanel.showSprite=true;
			return false;
		}
		return true;
	}

	long tottime() {
		// Higher speeds shorten the game; e.g. speed 2 gives 100000 time units.
		return (12-speed)*10000;
	}

	public void newspeed() {
		targetscore=0;
		timerstart=timercurr;
		// The remaining time is scaled by the ratio of the new total to the old game length; e.g.
		// 30000 left of 100000 with a new total of 50000 leaves 15000.
		endtime=gtime+Math.max(0,endtime-gtime)*
			(tottime())/(endtime-startplaytime);
		stime=gtime;
	}

	public boolean click(int x,int y) {
		if (completed || curr<0 || gtime<waituntil) return true;

		// The first call only stores the point and returns false; sofar's paint recomputes
		// selected from the mouse and then replays the call, which does the scoring.
		if (lastSelectedPoint==null) {
			lastSelectedPoint=new Point(x,y);
			return false;
		}

		lastSelectedPoint=null;

		if (selected>=0) {
			// A fraction cell counts as correct if its value equals the answer's, so an equal
			// value in another cell is accepted too.
			if (isfraction && !justratio && n.e(nnc[o[selected]],nnc[o[answer]])
			    ||
			    selected==answer) {
				spokenWord.flushspeaker(true);
				if (!haderror[curr]) gamescore(1);
				ok[curr]=true;
				if (fractionspec.hasvulgar() && !demoopt.vary) {
					waituntil=gtime+2000;
					// For vulgar fractions, nmovers of fraction type 2 or 3, and in find mode the
					// one whose count among nmovers equals answer, are expanded during a
					// two-second pause.
					for(int j=0,i=0;i<gamePanel.mtot;i++)
						if (gamePanel.m[i] instanceof nmover) {
							if (((nmover)gamePanel.m[i]).fraction.type==2
							    || ((nmover)gamePanel.m[i]).fraction.type==3
							    ||
							    (!wantbiggest && j==answer))
								((nmover)gamePanel.m[i]).expandvulgar=true;
							j++;
						}
				}
				curr=-1;
			} else {
				noise.groan();
				error(justratio ? rstrings[curr] : isfraction ? nn[curr].toString() : String.valueOf(numbers[curr]));
				gamescore(-1);
				haderror[curr]=true;
				// A wrong click costs a point, marks the entry so a later correct click scores
				// nothing, and blocks clicks for 1000 units.
				waituntil=gtime+1000;
			}
		}
		return true;
	}

	public void restart() {
		curr=-1;
		saynum=sayfind=true;
		wantsay=false;
		gametot1=0;
		startplaytime=gtime;
		setup();
	}

	/**
	 * Set by sofar's paint each frame; it is -1 when the mouse is outside every cell or during a
	 * pause.
	 */
	int selected;

	/**
	 * Draws the score bar to the right of the grid, the cell dividers and the hover highlight, and
	 * replays stored clicks.
	 */
	class sofar extends mover {
		Color bg;

		sofar() {
			super(false);
			bg=timer.bg;
			w=16384-rightpos;
			h=tpos-topsofar;
			keepMoving=true;
		}

		public void paint(Graphics g,int x,int y,int w,int h) {
			FontMetrics fm;
			int x0=x,y0=y;
			int w0=w/4,h0=h*3/4;
			x+=w/16;
			y+=h/2-(h0+h/8)/2;
			int bar=x+w/8;
			fm=getFontMetrics(sofarfont);
			int asc=fm.getAscent()/2;
			int score=gametot1+(gamescore2 ? gametot2 : 0);
			// The scale is at least 20 and always above score+1 and the target, so the bar never
			// fills; e.g. a score of 25 fills 25/27 of h0.
			int max=Math.max(20,Math.max(targetscore,score+2));

			g.setColor(bg);
			g.fillRect(x0,y0,w,h);

			selected=-1;
			if (gtime>=waituntil)
				for (int i=0;i<choice;i++)
					if (gamePanel.mousex>=xc[i] && gamePanel.mousex<=xc[i]+width
					    && gamePanel.mousey>=yc[i] && gamePanel.mousey<=yc[i]+depth) {
						selected=i;
						break;
					}
			if (selected>=0) {
				g.setColor(u.slightlylighter(gamePanel.getBackground()));
				g.fillRect
				(xc[selected]*screenwidth/16384,
				 yc[selected]*screenheight/16384,
				 width*screenwidth/16384,depth*screenheight/16384);
				g.setColor(bg);
			}

			switch(choice) {
			case 4:
			case 2:
				g.drawLine(x0/2,y0,x0/2,y0+h); break;
			default:
				// With 3 cells the middle divider runs only down the top half, and the bottom side
				// strips are painted over so the centred third cell stands alone.
				g.drawLine(x0/2,y0,x0/2,y0+h/2);
				g.fillRect(0,y0+h/2,x0/4,h/2+1);
				g.fillRect(x0*3/4,y0+h/2,x0/4+2,h/2+1);
				break;
			}

			if (choice>2) g.drawLine(0,y0+h/2,x0,y0+h/2);

			g.setColor(Color.red);
			g.fillRoundRect(x,y+h0,w/2,h/8,w/8,h/8/2);
			g.setColor(Color.black);
			g.drawRoundRect(x,y+h0,w/2,h/8,w/8,h/8/2);
			g.setColor(Color.red);
			int ms=h0*score/max;

			g.fillRect(bar,y+h0-ms+4,w0,ms);
			g.setColor(Color.black);
			g.drawLine(bar,y,bar,y+h0);
			g.drawLine(bar+w0,y,bar+w0,y+h0);
			g.setFont(sofarfont);
			if (targetscore>0) {
				ms=h0*targetscore/max;
				g.setColor(Color.black);
				g.drawLine(bar,y+h0-ms,bar+w0,y+h0-ms);
				g.setColor(white());
				g.drawString(String.valueOf(targetscore),x0+w/2,y+h0-ms+asc);
			}
			if (score!=targetscore) {
				ms=h0*score/max;
				g.setColor(Color.red);
				g.drawString(String.valueOf(score),x+w/2,y+h0-ms+asc);
			}
			if (lastSelectedPoint!=null) click(lastSelectedPoint.x,lastSelectedPoint.y);
		}
	}

	/**
	 * Slides a clock image from timerstart to timerend across the bottom strip as play time
	 * passes, turning its hands.
	 */
	class timer extends mover {
		Color bg;
		sharkImage im1;
		Rectangle r;

		timer() {
			super(false);
			bg=background.darker();
			im1=sharkImage.random("clock_");
			im1.h=16384-tpos;
			im1.w=16384;
			r=im1.getRect(-1);
			im1.adjustSize(screenwidth,screenheight);
			w=16384;
			h=16384-tpos;
			keepMoving=true;
			timerend=16384-im1.w;
		}

		public void paint(Graphics g,int x,int y,int w,int h) {
			int cx,cy,rad1,rad2,iw,ih,px;
			// Elapsed time includes the play before the last speed change (stime-startplaytime),
			// and the current part is capped at endtime.
			long elapsed=(stime-startplaytime)+Math.min(gtime-stime,endtime-stime);
			long span=endtime-stime;
			// hour hand goes round once, minute hand twelve times
			double angle=-Math.PI/2+Math.PI*2*elapsed/span;
			double angle2=-Math.PI/2+12*Math.PI*2*elapsed/span;
			iw=im1.w*screenwidth/16384;
			ih=im1.h*screenheight/16384;

			g.setColor(bg);
			g.fillRect(x,y,w,h);

			// If no rectangle was available before painting, the image is painted once to obtain
			// it, and it is made relative to x.
			if (r==null) {
				im1.paint(g,x,y,ih,iw);
				r=im1.getRect(-1);
				px=0;
				r.x-=x;
			} else {
				if (gtime<endtime) {
					if (stime>=endtime) px=x+w-iw;
					else px=(timercurr=timerstart+(int)((timerend-timerstart)*(gtime-stime)/(endtime-stime)))*screenwidth/16384;
				} else px=x+w-iw;
				im1.paint(g,px,y,h,iw);
			}

			cx=px+r.x+r.width/2;
			cy=r.y+r.height/2;
			// The hands pivot on the clock rectangle's centre; the hour hand is 3/8 of its width
			// and the minute hand half.
			rad1=r.width*3/8;
			rad2=r.width/2;
			g.setColor(Color.black);
			g.drawLine(cx,cy,cx+(int)(rad1*Math.cos(angle)),
				   cy+(int)(rad1*Math.sin(angle)));
			g.drawLine(cx,cy,cx+(int)(rad2*Math.cos(angle2)),
				   cy+(int)(rad2*Math.sin(angle2)));
		}
	}
}
