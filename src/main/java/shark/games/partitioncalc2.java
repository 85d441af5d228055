/*
 * Runs a partition-calculation game: one or two sums are picked, each is shown as a partition, and
 * afterDraw works as a per-frame state machine that asks the partition for each step's numbers,
 * shuffles them and hands them to the mouse one by one. Each num is dropped on a partition slot or
 * on the grinder, and its click handler updates the score, the errors and the shared nlist, numnum
 * and getmore fields that afterDraw reads. When a sum is done, a donesum label slides to the left
 * column and newpartition schedules the next sum or the final message. Sizes and positions use
 * units of 0 to 16384 across the screen.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import shark.Demo_base;
import shark.fractionspec;
import shark.grinder;
import shark.mover;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.partition;
import shark.sharkGame;
import shark.sharkImage;
import shark.sum;
import shark.u;

public class partitioncalc2 extends sharkGame {

	onesum sums[];
	boolean isfraction;
	partition partition;
	grinder grinder;
	int px, py;
	/**
	 * curr starts at -1 and newpartition at gtime, so the first afterDraw raises curr to 0 and
	 * builds the first partition.
	 */
	int curr=-1;
	int pos=0;
	int numnum=0;
	String nlist[];
	/**
	 * Time after which the next number of nlist goes to the mouse; 0 means none is pending.
	 */
	long getmore;
	long newpartition=gtime;
	num currnum;
	num nums[];
	boolean starnoise, ticknoise;

	final static int MOVETIME=1000;
	final static int STARTIME=500;

	/**
	 * errortot when the previous sum ended; a sum earns a star only if errortot has not grown
	 * since.
	 */
	int lasterrtot;
	boolean silent;

	public partitioncalc2() {
		wantSprite=false;
		errors=true;
		gamescore1=true;
		wantspeed=false;
	  	peeps=listen=peep=clickonrelease=false;
		if (rgame.currsum.isfraction) {
			sums=fractionspec.getsums(8,12);
		}
		else {
			sums=rgame.currsum.shuffledgrouped(-1);
			sum.simplify(sums);
		}
		choosesums();
		optionlist=new String[]{"partitioncalc-silent"};
		silent=options.option(optionlist[0]);
		buildTopPanel();
		gamePanel.clearWholeScreen=true;
		gamePanel.clearfornewoptions=false;
		help("help_partition");
	  	markoption();
	}

	public void restart() {
		silent=options.option(optionlist[0]);
	  	markoption();
		if (grinder!=null) {
			grinder.nonoise=silent;
		}
	}
	
	/**
	 * Keeps the sum whose two operands have the most characters from 1 to 9, taking the first on
	 * ties; a 0 is not counted, so 305 and 12 score 2+2=4. If that sum is a multiplication with a
	 * one-digit operand, or an addition with a one-digit operand or a score under 5, the sum at
	 * index 0 or 1 that is not best is played as a second round.
	 */
	void choosesums() {
		int best=0;
		int bscr=0, bnp1=0, bnp2=0;
		for (int i=0; i<sums.length; ++i) {
			int scr=0, np1=0, np2=0, nps;
			String str1, str2;
			if (sums[i].isfraction) {
				str1=sums[i].n_numbers[0].display();
				str2=sums[i].n_numbers[1].display();
			}
			else {
				str1=String.valueOf(sums[i].numbers[0]);
				str2=String.valueOf(sums[i].numbers[1]);
			}
			for (int p=0; p<str1.length(); ++p) {
				if ("0123456789".indexOf(str1.charAt(p))>0) ++np1;
			}
			for (int p=0; p<str2.length(); ++p) {
				if ("0123456789".indexOf(str2.charAt(p))>0) ++np2;
			}
			nps=np1+np2;
			if (nps>bscr) {
				best=i;
				bnp1=np1;
				bnp2=np2;
				bscr=nps;
			}
		}
		if ((sums[best].gotmult && (bnp1==1 || bnp2==1))
				|| (sums[best].gotadd && (bnp1==1 || bnp2==1 || bscr<5))) {
			sums=new onesum[]{sums[best],sums[best==0 ? 1 : 0]};
		}
		else {
			sums=new onesum[]{sums[best]};
		}
	}

	public void afterDraw(long time) {
	  	if (completed) return;
		// If the partition overlaps the grinder, the grinder is pushed left of it with a 163-unit
		// gap.
		if (partition!=null && grinder!=null && grinder.x+grinder.w>partition.x) {
			grinder.tox=grinder.x=partition.x-grinder.w-163;
		}
		// donesum.paint only sets these flags; the sounds play here so that silent is checked in
		// one place.
		if (starnoise) {
			if (!silent) noise.star();
			starnoise=false;
		}
		if (ticknoise) {
			if (!silent) noise.tick();
			ticknoise=false;
		}
		// Starting from numnum=-1 the first pass offers nlist[0]; past the end nlist becomes null,
		// which makes the else branch below fetch the next step.
		if (getmore!=0L && gtime>getmore) {
			if (nlist!=null) {
				getmore=0L;
				if (++numnum>=nlist.length) {
					nlist=null;
				}
				else {
					gamePanel.moveWithMouse(new num(nlist[numnum],numnum));
				}
			}
		}
		// A partition flagged decend ends its sum the same way as a null setup result below.
		if (partition!=null && partition.decend && newpartition==0L) {
			final donesum done=new donesum(sums[curr]);
			getmore=0L;
			newpartition=gtime+MOVETIME;
			done.wanttick=true;
			if (errortot==lasterrtot) done.wantstar1=true;
			lasterrtot=errortot;
		}
		if (newpartition!=0L) {
			if (gtime>=newpartition) {
				newpartition=0L;
				// After the last sum the score is given and the message is chosen by error count:
				// 0, 1 and 2 each have their own text, 3 or 4 share one and 5 or more another,
				// both with the count edited in.
				if (++curr>=sums.length) {
				  	score(gametot1);
			  		exitbutton(12288);
					String str;
			  		if (errortot==0) str=rgame.getParm("gotlist1");
			  		else if (errortot==1) str=rgame.getParm("gotlist2");
			  		else if (errortot==2) str=rgame.getParm("gotlist3");
			  		else if (errortot<=4) str=u.edit(rgame.getParm("gotlist4"),errortot);
			  		else  str=u.edit(rgame.getParm("gotlist5"),errortot);
				  	showmessage(str,16384,2048,8192,10240);
				}
				else {
				  	if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(1-Demo_base.demoTurnsWanted)) return;
					if (delayedflip && !completed) flip();
					if (partition!=null) removeMover(partition);
					pos=-1;
					partition=new partition(sums[curr],false);
					partition.w=8192;
					partition.h=8192;
					partition.adjust(screenwidth,screenheight);
					addMover(partition,px=16384-partition.w,py=16384/2-partition.h/2);
					if (grinder==null) {
						// Built once and reused: 3276 units wide, x at most 6553 and 4096 left of
						// the partition, bottom-aligned.
						grinder=new grinder(3276,partition.h,gamePanel,Math.min(6553,partition.x-4096),16384-partition.h);
					}
					grinder.nonoise=silent;
					nlist=null;
					pos=-1;
				}
			}
		}
		else {
			if (completed) return;
			if (nlist==null) {
				if (partition!=null && !partition.waitfordec) {
					// skip over steps that offer no numbers
					String plist[]=partition.setup(++pos);
					while (plist!=null && plist.length==0) {
						plist=partition.setup(++pos);
					}
					if (partition!=null && partition.waitfordec) return;
					if (plist==null) {
						nlist=null;
						if (partition!=null) {
							final donesum done=new donesum(sums[curr]);
							getmore=0L;
							newpartition=gtime+MOVETIME;
							done.wanttick=true;
							if (errortot==lasterrtot) done.wantstar1=true;
							lasterrtot=errortot;
						}
					}
					else {
						// nlist is null here; numnum=-1 with getmore=gtime makes the next frame
						// offer the first shuffled number.
						nlist=u.shuffle(u.addString(plist,nlist));
						numnum=-1;
						getmore=gtime;
					}
				}
			}
		}
	}

	/**
	 * Limits for a mover: values right of px get the partition's area and any other value gets the
	 * left area; bottom gives py only while the game runs.
	 */
	int bottom(int n) {
		return !completed && n>px ? py : 16384;
	}

	int left(int which) {if (which>px) return px; else return 0;}
	int right(int which) {if (which>px) return 16384; else return px;}

	/**
	 * Label of a finished sum, created at the partition and moved over MOVETIME ms to row curr on
	 * the left, so rows stack by label height.
	 */
	class donesum extends mover {

		int pos;
		int index;
		boolean wanttick;
		boolean wantstar1, wantstar2;
		boolean gottick;
		boolean gotstar1, gotstar2;
		long timer;
		sharkImage tick=sharkImage.random("tick_");
		sharkImage star1, star2;
		boolean ready;
		int lastw;
		String text;
		Font font;
		FontMetrics metrics;

		donesum(onesum sum) {
			text=fractionspec.hasdecimals() ? sum.displayready() : sum.display();
			h=partition.m.getHeight()*16384/screenheight;
			// Text width plus two heights for tick and star: 120px text, 20px height, 800px screen
			// gives (120+40)*16384/800=3276.
			w=(partition.m.stringWidth(text)+partition.m.getHeight()*2)*16384/screenwidth;
			metrics=partition.m;
			font=partition.font;
			addMover(this,partition.x,partition.y);
			moveto(0,h*curr,MOVETIME);
		}

		public void paint(Graphics g,int x,int y,int w,int h) {
			// The first paint asks for the tick and starts the timer; an earned star follows
			// STARTIME ms later.
			if (wanttick) {
				ticknoise=true;
				wanttick=false;
				gottick=true;
				timer=gtime;
			}
			else if (gottick) {
				if (wantstar1 && gtime>timer+STARTIME) {
					starnoise=true;
					wantstar1=false;
					star1=sharkImage.random("star_");
					star1.angle=u.rand(Math.PI);
					star1.recolor(0,Color.red);
					gotstar1=true;
					timer=gtime;
				}
			}
			int ih=h;
			if (gottick) tick.paint(g,x+w-h*2,y,h,ih);
			if (gotstar1) star1.paint(g,x+w-h,y,h,ih);
			g.setColor(Color.black);
			g.setFont(font);
			g.drawString(text,x,y+h/2+metrics.getAscent()/2);
		}
	}

	class num extends mover {
		
		String text;
		long crackstart;
		int midx, midy, dy;
		int oldx, oldy;
		long lasttime;
		int which;
		boolean okclick;

		num(String n, int which) {
			this.which=which;
			text=n;
			lasttime=gtime;
		   	w=partition.m.stringWidth(text)*16384/screenwidth;
		   	h=partition.m.getHeight()*16384/screenheight;
			mx=-w*3/4;
			my=-h*3/4;
			// Puts the pointer just above the partition's top-left corner, converted to pixels, so
			// each new number appears in the same place.
			gamePanel.mousemoved(partition.x*screenwidth/16384,
				(partition.y-h)*screenheight/16384);
		}

		public void mouseClicked(int mxx,int myy) {
		  	// Only the number now held by the mouse reacts.
		  	if (gamePanel.movesWithMouse(this)) {
				if (gamePanel.mousex>grinder.x && gamePanel.mousex<grinder.x+grinder.w
					&& gamePanel.mousey>partition.y
					&& gamePanel.mousey<grinder.y+grinder.h/2) {
					// Grinding a number that fits the partition is an error: nlist[numnum] is
					// added back to nlist and re-offered after STARTIME. Otherwise the number is
					// drawn into an image of its pixel size for the grinder, and the next comes
					// after STARTIME*3/5=300 ms.
					if (partition.fits(text)) {
					   	noise.groan();
					   	error();
						gamePanel.finishwith(this);
						nlist=u.addString(nlist,nlist[numnum]);
						getmore=gtime+STARTIME;
					}
					else {
						int imw,imh;
						Image im=gamePanel.createImage(imw=w*screenwidth/16384,imh=h*screenheight/16384);
						Graphics g=im.getGraphics();
						g.setColor(background);
						g.fillRect(0,0,imw,imh);
						paint(g,0,0,imw,imh);
						grinder.add(im,x,y);
						gamePanel.finishwith(this);
						getmore=gtime+STARTIME*3/5;
					}
				}
				else {
					// 0 means a correct slot: if no slot is ready, nlist is cleared so the next
					// step is fetched, else the next number comes at once. 1 means a wrong slot
					// and re-queues the number; any other result leaves it on the mouse.
					switch (partition.okoverslot(x+w/2,y+h/2,text)) {
						case 0:
						   	gamePanel.finishwith(this);
						   	gamescore(1);
						   	if (!partition.anyready()) {
						  			nlist=null;
							}
						   	else getmore=gtime;
						   	break;
						case 1:
						   	error();
						   	gamescore(-1);
						   	noise.groan();
							gamePanel.finishwith(this);
							nlist=u.addString(nlist,nlist[numnum]);
							getmore=gtime+STARTIME;
						   	break;
						default:
						   	break;
					}
				}
			}
		}

		 public void paint(Graphics g,int xx,int yy,int ww,int hh) {
		   	// midx and midy keep the last drawn centre; the text is centred in the given box.
		   	midx=xx+ww/2;
		   	midy=yy+hh/2;
			g.setColor(Color.black);
			g.setFont(partition.font);
			int ascent=partition.m.getAscent();
			g.drawString(text,xx+ww/2-partition.m.stringWidth(text)/2,yy+hh/2+ascent/2);
		 }
	}
	
}
