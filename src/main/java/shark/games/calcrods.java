/*
 * A rod-based arithmetic game in which the learner builds and moves coloured rods to work each
 * sum. afterDraw runs every frame as a state machine on step. nextsum lays out the left rods for
 * the current sum and sets step to SETUPLEFT, or to DIVIDE for small divisions. Each operator then
 * has its own steps, which lead to ENDCALC for scoring and then SCATTER, where scatter() breaks
 * rods into wandering jiggler creatures before the next sum. The inner movers share the outer
 * fields: sumdisp shows the sum text, divider and answer drive the line-rod division, nomore ends
 * the multiplication build-up, and clicked jigglers add to jiggtot.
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
import shark.sharkStartFrame;
import shark.sum;
import shark.u;
import shark.wordlist;

public class calcrods extends sharkGame {
	/**
	 * Sums in play order; curr indexes them and starts at -1 so the first nextsum moves it to 0.
	 */
	onesum[] sums;
	int curr;
	sumdisp sumdisp;
	rod[] rodsource;
	rod.rodspec leftspec=new rod.rodspec(),rightspec,sourcespec,divspec;
	rod[] leftrods,rightrods,divrods;
	rod[][] divgroups;
	divider divider;
	answer answer;
	int leftnum,rightnum;
	int allow[],missingallow[],alloweq;
	boolean changeleft,leftdecomp,rightdecomp;
	char missingop;
	/**
	 * The largest number in the current sum set; it decides whether the source gets 100 and 1000
	 * rods as well as 1 to 10.
	 */
	int maxnum=rgame.currsum.maxnum();
	/**
	 * Holds one of the constants below; afterDraw switches on it each frame.
	 */
	byte step;
	final static byte SETUPLEFT=1;
	final static byte SETUPRIGHT=2;
	final static byte ADDTOGETHER=3;
	final static byte SUBTRACT=4;
	final static byte MULTIPLY=5;
	final static byte DIVIDE=6;
	final static byte DIVIDE2=7;
	final static byte ADDMULT=8;
	final static byte ENDCALC=9;
	final static byte SCATTER=10;
	/**
	 * Game time that ENDCALC measures from; scatter starts once more than 1000 ms have passed.
	 */
	long endcalc;
	String narr=rgame.getParm("div");
	String narrg=rgame.getParm("groups");
	String narr2=rgame.getParm("rem");
	String movemouse=rgame.getParm("movemouse");
	/**
	 * Layout in the 16384-unit virtual space used for mover positions: the sum box takes the
	 * bottom-left third, and the source takes the rest of the bottom quarter (5461+10923=16384);
	 * lefth and leftw are not final because nextsum rescales them per sum.
	 */
	final static int sumh=16384/4,sumw=16384/3,sumx=0,sumy=16384/4*3;
	final static int sourceh=16384/4,sourcew=10923,sourcex=16384/3,sourcey=16384/4*3;
	static int lefth=16384/4*3,leftw=16384/2,leftx=0,lefty=0;
	final static int righth=lefth,rightw=16384/2,rightx=16384/2,righty=0;
	/**
	 * Shared base image that each ordinary jiggler copies and recolours.
	 */
	static sharkImage jigglerim=sharkImage.random("rodlive_");
	boolean hadscore;
	boolean wantnext;
	int maxval;
	int jiggtot;
	boolean fix1,simpledivide;
	nomore nomore;

	public calcrods() {
		wantSprite=false;
		errors=true;
		gamescore1=true;
		wantspeed=false;
		clickonrelease=true;
		buildTopPanel();
		gamePanel.clearWholeScreen=true;
		gamePanel.setBackground(background=u.brightcolor().darker());
		gamePanel.allclicks=true;
		setup1();
	}
	void setup1() {
		shark.runningGame.nozeros=shark.runningGame.noones=true; // 0 has no rods to build; 1 group or 1 each cannot be shared out
		if (sharkStartFrame.currPlayTopic.inorder) sums=rgame.currsum.sorted(-1);
		else sums=rgame.currsum.shuffled(6);
		sum.simplify(sums);
		int bx=1,number[][];
		number=new int[rgame.currsum.numberlen][];
		for (int j=0;j<number.length;j++) {
			number[j]=new int[j==number.length-1?9:19];
			for (int i=0;i<number[j].length;i++) number[j][i]=bx*(i+1);
			bx*=10;
		}
		curr=-1;
		leftspec.numinside=false;
		leftspec.vert=true;
		leftspec.show3d=true;
		leftspec.showindividual=true;
		leftspec.numpos=4;
		sourcespec=rod.copyspec(leftspec);
		rightspec=rod.copyspec(leftspec);
		leftspec.blockwhere=1;
		rightspec.blockwhere=1;
		sourcespec.selectgroup=true;
		sourcespec.blockwhere=6;
		sourcespec.tborder=sourcespec.bborder=sourcespec.lborder=sourcespec.rborder=0;
		sourcespec.mousecontrol=true;
		leftspec.surround=true;
		rightspec.surround=true;
		// Larger rods sit at the start of the array; e.g. maxnum 250 gives length 11, with rods 9
		// down to 1 at indices 2..10, the 10 rod at index 1 and the 100 rod at index 0.
		rodsource=new rod[maxnum>=1000?12:maxnum>=100?11:10];
		for (int i=1;i<=9;i++) rodsource[rodsource.length-i]=new rod(i,1,sourcespec);
		rodsource[rodsource.length-10]=new rod(10,10,sourcespec);
		if (maxnum>=100) rodsource[rodsource.length-11]=new rod(100,100,sourcespec);
		if (maxnum>=1000) rodsource[rodsource.length-12]=new rod(1000,1000,sourcespec);
		sourcespec.unit=0;
		rod.size(rodsource,sourcew*screenwidth/16384,sourceh*screenheight/16384);
		// The first sum is built on the first afterDraw rather than here.
		wantnext=true;
	}
	public boolean click(int x,int y) {
		/*Only acts during division: a click while the right answer shows ends the sum,
		 otherwise it counts as an error*/
		if (step==DIVIDE&&divider!=null&&divider.narrative<gtime) {
			// A right answer keeps the division text up for 4 s, and endcalc is set 1 s ahead, so
			// the scatter waits about 2 s; a wrong one shows the wrong split for 5 s, during which
			// answer stops following the mouse.
			if (divider.gotresult()) {
				divider.narrative=gtime+4000;
				step=ENDCALC;
				sumdisp.showupto=0;
				endcalc=gtime+1000;
			} else {
				divider.narrative=gtime+5000;
				error();
				gamescore(-1);
				noise.groan();
			}
		}
		return false;
	}
	public void errorscore() {gamescore(-1);}
	/**
	 * Called after each frame is drawn; each case below checks whether the learner has finished
	 * the current stage and then sets up the next.
	 */
	public void afterDraw(long time) {
		rod.markmouseover(gamePanel);
		if (wantnext) {nextsum();wantnext=false;return;}
		switch(step) {
			case SETUPLEFT: {
				// nextsum gave each left rod its own value as target and set it to 0; once
				// istarget no longer reports them, the next stage is chosen from the operator.
				if (!rod.istarget(leftrods)) {
					sumdisp.showupto=3;
					char c=sums[curr].ops.charAt(0);
					if (c=='+') {
						// For addition the right rods get the second number as their target in the
						// same way, so it is built next.
						rightrods=rod.setuprods(rightspec,sums[curr].numbers[1],maxval);
						for (int i=0;i<rightrods.length;i++) {
							rightrods[i].target=rightrods[i].val;
							rightrods[i].setval(0); //just to be sure
						}
						rod.display(gamePanel,rightrods,rightx,righty,rightw,righth);
						step=SETUPRIGHT;
						help("help_calcrods2");
					} else if (c=='-') {
						help("help_calcrods3s");
						rod.removeMovers(rodsource);
						leftspec.canadd=true;
						leftspec.mousecontrol=true;
						leftspec.selectpart=true;
						rightspec.canadd=true;
						rightspec.selectpart=true;
						rightspec.mousecontrol=true;
						rightrods=rod.setuprods(rightspec,0,maxval);
						rod.display(gamePanel,rightrods,rightx,righty,rightw,righth);
						step=SUBTRACT;
					} else if (c==u.mult) {
						help("help_calcrods3m");
						rod.removeMovers(rodsource);
						leftspec.mousecontrol=true;
						leftspec.selectgroup=true;
						leftspec.surround=false;
						leftspec.tborder=leftspec.bborder=0;
						leftspec.lborder=leftspec.rborder=1;
						// The left rods hold one factor and createnew the other, chosen by fix1 in
						// nextsum.
						for (int i=0;i<leftrods.length;i++) leftrods[i].createnew=sums[curr].numbers[fix1?1:0];
						step=MULTIPLY;
						sumdisp.showfrom=0;
						nomore=new nomore();
					} else if (c==u.div) {
						rod.removeMovers(rodsource);
						divspec=rod.copyspec(leftspec);
						divspec.surround=true;
						divspec.selectpart=true;
						divspec.mousecontrol=true;
						divspec.canadd=true;
						leftspec.canadd=true;
						leftspec.mousecontrol=true;
						leftspec.selectpart=true;
						// One empty group per numbers[1], stacked in the right half, each 16384/n
						// high; e.g. 12 ÷ 3 gives three groups 5461 high that must each reach
						// numbers[2].
						divgroups=new rod[sums[curr].numbers[1]][];
						for (int i=0;i<divgroups.length;i++) {
							divgroups[i]=rod.setuprods(divspec,0,sums[curr].numbers[2]);
							rod.display(gamePanel,divgroups[i],rightx,16384/divgroups.length*i,rightw,16384/divgroups.length);
						}
						step=DIVIDE2;
					}
				}
				break;
			}
			case SETUPRIGHT: {
				if (!rod.istarget(rightrods)) {
					sumdisp.showupto=3;
					rod.removeMovers(rodsource);
					char c=sums[curr].ops.charAt(0);
					switch(c) {
						case '+': {
							help("help_calcrods3");
							leftspec.canadd=true;
							leftspec.mousecontrol=true;
							leftspec.selectpart=true;
							rightspec.canadd=true;
							rightspec.selectpart=true;
							rightspec.mousecontrol=true;
							sumdisp.showupto=4;
							step=ADDTOGETHER;
							break;
						}
					}
				}
				break;
			}
			case ADDTOGETHER: {
				// endcalc is set to now, so ENDCALC scatters after about 1 s.
				if (rod.allcombined(gamePanel)) {step=ENDCALC;sumdisp.showupto=0;endcalc=gtime;}
				break;
			}
			case SUBTRACT: {
				if (rod.totval(rightrods)==sums[curr].numbers[1]&&rod.normal(gamePanel)) {step=ENDCALC;sumdisp.showupto=0;endcalc=gtime;}
				break;
			}
			case MULTIPLY: { /*Check user has gone away from add/exchange mode*/
				// nomore sets itself to null after a correct click, which is the signal to move
				// on.
				if (nomore==null) {step=ADDMULT;rod.pickupall(gamePanel);sumdisp.showupto=4;}
				break;
			}
			case DIVIDE: {
				// divider is created before answer because answer's field initializer reads
				// divider.val.
				if (divrods!=null&&divider==null) {
					divider=new divider();
					answer=new answer();
					sumdisp.showupto=3;
					help("help_calcrods3d2");
				}
				if (divrods==null) {
					// Waits until findlinerods returns the line rods before the source rods are
					// removed.
					divrods=rod.findlinerods(gamePanel);
					if (divrods!=null) rod.removeMovers(rodsource);
				}
				break;
			}
			case DIVIDE2: {
				help("help_calcrods3d");
				if (rod.normal(gamePanel)) {
					// Returns from afterDraw early while any group total differs from numbers[2].
					for (int i=0;i<divgroups.length;i++) if (rod.totval(divgroups[i])!=sums[curr].numbers[2]) return;
					step=ENDCALC;
					sumdisp.showupto=0;
					endcalc=gtime;
				}
				break;
			}
			case ADDMULT: { /*Has user rearranged into altogether 1 of each*/
				if (rod.onlyoneofeach(gamePanel)) {step=ENDCALC;sumdisp.showupto=0;endcalc=gtime;}
				break;
			}
			case ENDCALC: {
				help("help_calcrods4");
				sumdisp.showupto=0;
				// This case runs every frame, so hadscore limits the +2 to once per sum; it is
				// cleared again when the scatter starts.
				if (!hadscore) {gamescore(2);hadscore=true;}
				leftspec.canadd=false;leftspec.mousecontrol=false;leftspec.selectpart=false;
				rightspec.selectpart=false;rightspec.canadd=false;rightspec.mousecontrol=false;
				if (gtime-endcalc>1000) {hadscore=false;step=SCATTER;scatter();}
				break;
			}
			case SCATTER: {
				// Waits until allgone finds no jiggler still moving.
				if (allgone()) nextsum();
			}
		}
	}
	/**
	 * Turns every rod mover on the panel into jigglers, then does the same for the divider's own
	 * rod rows and clears the division state so the next division starts fresh.
	 */
	void scatter() {
		if (Demo_base.isDemo&&Demo_base.demoIsReadyForExit(-2)) return;
		for (int i=0;i<gamePanel.mtot;i++) {
			if (gamePanel.m[i] instanceof rod) makejig((rod)gamePanel.m[i]);
		}
		if (divider!=null) {
			removeMover(answer);removeMover(divider);
			answer=null;
			for (int i=0;i<divider.rods.length;i++) {
				makejig(divider.rods[i]);
			}
			for (int i=0;i<divider.rods2.length;i++) {
				makejig(divider.rods2[i]);
			}
			divrods=null;
			divider=null;
		}
	}
	void makejig(rod r) {
		// One jiggler per dim-sized cell over the rod's pixel area; a cell is special when u.rand
		// gives 0, with the bound clamped to 2..8 from val/4 (val 10 gives 2, and val 40 or more
		// gives 8).
		for (int x=r.x1;x<r.x3;x+=r.spec.dim) {
			for (int y=r.y2;y<r.y4;y+=r.spec.dim) new jiggler(r.color1,r.color2,x,y,r.spec.dim,u.rand(Math.min(8,Math.max(2,r.val/4)))==0);
		}
		r.kill=true;
	}
	void tobottom(rod[] r) {
		int totalw=0;
		if (r!=null&&r.length>0) {
			rod.rodspec spec=rod.copyspec(r[0].spec);
			spec.surround=false;spec.numpos=0;
			spec.bborder=spec.tborder=spec.lborder=spec.rborder=0;
			rod.resize(spec);
			for (int i=0;i<r.length;i++) {
				r[i].spec=spec;
				r[i].w=(r[i].x4-r[i].x1+1)*16384/screenwidth;
				r[i].x=r[i].x1*16384/screenwidth;
				r[i].h=(r[i].y4-r[i].y1+1)*16384/screenheight;
				r[i].y=r[i].y1*16384/screenheight;
				totalw+=r[i].w;
			}
			int offset=u.rand(16384-totalw)-r[0].x;
			for (int i=0;i<r.length;i++) r[i].moveto(r[i].x+offset,16384-r[i].h,1000);
		}
	}
	/**
	 * Clears the flags kept for one sum, herds jigglers to the left edge, and after the last sum
	 * scores the game, withholds the reward below 2 points and reports jiggtot when it is over 1
	 * (the "wonderful" text above 20).
	 */
	void nextsum() {
		simpledivide=false;
		fix1=false;
		divgroups=null;
		movejig();
		if (completed) return;
		if (++curr>=sums.length) {
			score(gametot1);
			if (gametot1<2) cancelreward=true;
			exitbutton(12288);
			if (jiggtot>1) showmessage(u.edit(rgame.getParm((jiggtot>20)?"wonderful":"gotbugs"),String.valueOf(jiggtot)),4096,4096,12288,8192);
			return;
		}
		help("help_calcrods1");
		if (sumdisp==null) sumdisp=new sumdisp();
		movejig();
		sumdisp.s=sums[curr].display();
		maxval=u.max(sums[curr].numbers);
		if (delayedflip&&!completed) flip();
		lefth=16384/4*3;leftw=16384/2;
		rightrods=null;
		leftrods=null;
		leftspec.unit=0;
		leftspec.bborder=leftspec.tborder=leftspec.rborder=leftspec.lborder=4;
		leftspec.vert=true;
		leftspec.selectgroup=false;
		leftspec.surround=true;
		leftspec.canadd=false;
		leftspec.linerods=false;
		// fix1 chooses which factor the left rods are built from; e.g. 23 × 6 with no multoption
		// set and b<=10, a>10 gives fix1 true, so the rods hold 23 and createnew is 6.
		if (sums[curr].ops.charAt(0)==u.mult) {
			int a=sums[curr].numbers[0],b=sums[curr].numbers[1];
			if (wordlist.multoption==1&&a<=10) fix1=false;
			else if (wordlist.multoption==2&&b<=10) fix1=true;
			else fix1=(sum.fixedval(sums)==0&&b<=10)||(b<=10&&a>10);
			leftspec.allow=10;
			// Left height is halved when both factors are under 20, otherwise it is cut to a
			// third.
			if (b<20&&a<20) lefth/=2;
			else lefth/=3;
			leftrods=rod.setuprods(leftspec,sums[curr].numbers[fix1?0:1]);
			rod.size(leftrods,leftw*screenwidth/16384,lefth*screenheight/16384);
		} else if (sums[curr].ops.charAt(0)==u.div) {
			// A quotient over 10 uses ordinary rods with the height split by the group count;
			// otherwise the line-rod path is taken, sized on the full left height but displayed in
			// a quarter of it.
			if (sums[curr].numbers[2]>10) {
				leftspec.allow=10;
				leftw=8192;
				lefth/=sums[curr].numbers[1];
				leftrods=rod.setuprods(leftspec,sums[curr].numbers[0]);
				rod.size(leftrods,leftw*screenwidth/16384,lefth*screenheight/16384);
			} else {
				simpledivide=true;
				leftspec.allow=10;
				lefth/=4;
				leftspec.linerods=true;
				leftrods=rod.setuprods(leftspec,sums[curr].numbers[0]);
				rod.size(leftrods,leftw*screenwidth/16384,lefth*4*screenheight/16384);
			}
		} else {
			fix1=false;
			leftspec.allow=19;
			leftrods=rod.setuprods(leftspec,sums[curr].numbers[0],maxval);
			rod.size(leftrods,leftw*screenwidth/16384,lefth*screenheight/16384);
		}
		for (int i=0;i<leftrods.length;i++) {
			// In the line-rod path every rod targets the whole dividend; otherwise each rod
			// targets its own value.
			if (simpledivide) leftrods[i].target=sums[curr].numbers[0];
			else leftrods[i].target=leftrods[i].val;
			leftrods[i].setval(0);
		}
		rod.display(gamePanel,leftrods,leftx,lefty,leftw,lefth);
		// The right side takes the left rods' size so both halves match.
		rod.copyspecsize(leftspec,rightspec);
		sumdisp.h=sumh;sumdisp.w=sumw;sumdisp.showupto=1;
		if (sums[curr].ops.charAt(0)==u.mult&&!fix1) {sumdisp.showfrom=2;sumdisp.showupto=3;} //for eg23x6 bump
		sourcespec.unit=0;
		rod.size(rodsource,sourcew*screenwidth/16384,sourceh*screenheight/16384);
		sourcespec.mousecontrol=true; //only while this is sole main function
		sourcespec.selectgroup=true;
		rod.display(gamePanel,rodsource,sourcex,sourcey,sourcew,sourceh);
		// The line-rod division skips the building stages and goes straight to DIVIDE.
		step=simpledivide?DIVIDE:SETUPLEFT;
	}
	boolean allgone() {
		for (int i=0;i<gamePanel.mtot;i++) {
			// A stopped jiggler counts as gone, so clicked special ones do not hold up the next
			// sum.
			if (gamePanel.m[i] instanceof jiggler&&!((jiggler)gamePanel.m[i]).stopped) return false;
		}
		return true;
	}
	void movejig() {
		for (int i=0;i<gamePanel.mtot;i++) {
			if (gamePanel.m[i] instanceof jiggler&&gamePanel.m[i].x>0) {
				// Jigglers not yet at x=0 slide to the left edge over 1 s; any whose top is lower
				// than 10922-h are lifted to a y between 8192 and 10240.
				gamePanel.m[i].moveto(0,(gamePanel.m[i].y>10922-gamePanel.m[i].h)?8192+u.rand(2048):gamePanel.m[i].y,1000);
			}
		}
	}
	/**
	 * Shows the part of s between the showfrom-th and showupto-th spaces; e.g. for "23 x 6 = 138",
	 * showupto 3 gives "23 x 6", and showfrom 2 with showupto 3 gives " 6". A showupto of 0, or
	 * more spaces asked for than exist, shows the whole text.
	 */
	class sumdisp extends mover {
		Font f;
		FontMetrics m;
		String s="";
		int showupto,showfrom;
		sumdisp() {w=sumw;h=sumh;addMover(this,sumx,sumy);}
		public void paint(Graphics g,int x,int y,int w, int h) {
			// The font is recomputed when missing or when the text outgrows the box width.
			if (f==null||w<m.stringWidth(s)) {f=sizeFont(new String[] {s},w,h);m=getFontMetrics(f);}
			g.setFont(f);
			g.setColor(Color.red);
			g.fillRect(x,y,w,h);
			g.setColor(Color.white);
			if (showupto>0) {
				int n=0,pos=0;
				for (;n<showupto&&pos>=0;n++) pos=s.indexOf(' ',pos+1);
				n=0;int posfrom=0;
				for (;n<showfrom&&posfrom>=0;n++) posfrom=s.indexOf(' ',posfrom+1);
				if (pos>0) {
					String s1=s.substring(posfrom,pos);
					g.drawString(s1,x+(w-m.stringWidth(s1))/2,y+h/2+m.getAscent()/2);
				} else g.drawString(s,x+(w-m.stringWidth(s))/2,y+h/2+m.getAscent()/2);
			} else g.drawString(s,x+(w-m.stringWidth(s))/2,y+h/2+m.getAscent()/2);
		}
	}
	/**
	 * A mouse-driven slider that picks the group count, from 2 to min(10, val/2).
	 */
	class answer extends mover {
		Font f;
		FontMetrics m;
		int curr;
		int max=Math.min(10,divider.val/2),min=2;
		answer() {
			curr=min;
			w=16384/2;
			h=16384/12;
			addMover(this,16384/4,9830);
		}
		public void paint(Graphics g,int x,int y,int w, int h) {
			if (f==null) {f=sizeFont(new String[] {movemouse},w,h);m=getFontMetrics(f);}
			// Maps the mouse x onto min..max, adding half a step so values round to the nearest;
			// e.g. w=400 px and range 4: mouse at x+150 gives (150+50)*4/400=2, so curr is 4. It
			// is frozen while the narrative shows or when max<=min (val under 6).
			if (gtime>divider.narrative&&max>min) curr=Math.max(min,Math.min(max,min+(gamePanel.mousexs-x+w/2/(max-min))*(max-min)/w));
			g.setColor(Color.black);
			g.setFont(f);g.drawLine(x,y+h,x+w,y+h);
			int rx=Math.max(x,Math.min(x+w,gamePanel.mousexs));
			g.drawString(movemouse,x+w/2-m.stringWidth(movemouse)/2,y+m.getAscent());
			g.setColor(Color.white);g.drawLine(rx,y,rx,h+y);
		}
	}
	/**
	 * Draws the line rods split two ways, as groups of divinto and as divinto groups, from the
	 * slider value.
	 */
	class divider extends mover {
		int val,lastcurr=0,divinto=1,div2,rem,want; /*val:items, want: calculated answer*/
		rod[] rods,rods2;
		rod.rodspec spec;
		long narrative;
		Font f;
		FontMetrics m;
		divider() {
			val=rod.totval(divrods);
			want=sums[curr].numbers[1];
			spec=rod.copyspec(divrods[0].spec);
			spec.numpos=0;
			w=(divrods[divrods.length-1].x3-divrods[0].x1)*16384/screenwidth;
			h=16384/4;
			addMover(this,divrods[0].x1*16384/screenwidth,divrods[0].y4*16384/screenheight);
		}
		boolean gotresult() {
			// Either reading counts as correct; e.g. 12 ÷ 3 accepts 3 groups, or 4 groups, since
			// 12/4 is 3.
			return divinto==want||val/divinto==want;
		}
		public void paint(Graphics g,int x,int y,int w, int h) {
			if (f==null) {
				f=sizeFont(new String[] {"x groups 0f x, remainder xx"},screenwidth,screenheight/16);
				m=getFontMetrics(f);
			}
			// Rebuilds the rows only when the slider has moved and no narrative is showing; e.g.
			// val 14 and divinto 4 give div2 3 and rem 2: the top row is three 4-rods plus a 2,
			// and the bottom row is four 3-rods plus a 2.
			if (rods==null||lastcurr!=answer.curr&&narrative<gtime) {
				lastcurr=answer.curr;
				divinto=answer.curr;
				div2=val/divinto;
				rem=val%divinto;
				if (rem==0) {
					rods=new rod[div2];
					rods2=new rod[divinto];
				} else {
					rods=new rod[div2+1];
					rods2=new rod[divinto+1];
				}
				int i;
				for (i=0;i<div2;i++) {
					rods[i]=new rod(divinto,1,spec);
					rods[i].manager=gamePanel;
					// Odd rods swap the first rod's colours so neighbouring rods stand apart.
					if ((i&1)!=0) {
						rods[i].color1=rods[0].color2;
						rods[i].color2=rods[0].color1;
					}
				}
				if (rem!=0) rods[i]=new rod(rem,1,spec);
				for (i=0;i<divinto;i++) {
					rods2[i]=new rod(div2,1,spec);
					rods2[i].manager=gamePanel;
					if ((i&1)!=0) {
						rods2[i].color1=rods2[0].color2;
						rods2[i].color2=rods2[0].color1;
					}
				}
				if (rem!=0) rods2[i]=new rod(rem,1,spec);
			}
			// Rod numbers show only while the narrative text is up.
			if (narrative>gtime) spec.numpos=5; else spec.numpos=0;
			int x1=divrods[0].x1;
			for (int i=0;i<rods.length;i++) {
				rods[i].paint(g,x1,y,rods[i].val*spec.dim,h/2);
				x1+=rods[i].val*spec.dim;
			}
			x1=divrods[0].x1;
			for (int i=0;i<rods2.length;i++) {
				rods2[i].paint(g,x1,y+h/2,rods2[i].val*spec.dim,h/2);
				x1+=rods2[i].val*spec.dim;
			}
			spec.numpos=5;
			int x2=divrods[0].x1;
			if (narrative>gtime) {
				g.setFont(f);
				g.setColor(Color.black);
				String s=u.edit(narr,div2,divinto);
				if (rem!=0) s=s+", "+u.edit(narr2,String.valueOf(rem));
				String s2=u.edit(narr,divinto,div2);
				if (rem!=0) s2=s2+", "+u.edit(narr2,String.valueOf(rem));
				g.drawString(s,screenwidth/2-m.stringWidth(s)/2,rods[0].y4+m.getHeight());
				g.drawString(s2,screenwidth/2-m.stringWidth(s)/2,rods2[0].y4+m.getHeight());
				int x3=screenwidth/2-m.stringWidth(s)/2-m.charWidth('x');
				int x4=screenwidth/2+m.stringWidth(s)/2+m.charWidth('x');
				int y1=rods[0].y4+3;
				int y2=y1+m.getHeight()-m.getAscent()/2;
				int xmax=rods[rods.length-1].x3;
				// Bracket lines either side of the text span the rod row, and are drawn only when
				// the text fits inside it.
				if (x3>x2&&x4<xmax) {
					g.drawLine(x2,y1,x2,y2);
					g.drawLine(xmax,y1,xmax,y2);
					g.drawLine(x2,y2,x3,y2);
					g.drawLine(x4,y2,xmax,y2);
					y1=rods2[0].y4+3;
					y2=y1+m.getHeight()-m.getAscent()/2;
					g.drawLine(x2,y1,x2,y2);
					g.drawLine(xmax,y1,xmax,y2);
					g.drawLine(x2,y2,x3,y2);
					g.drawLine(x4,y2,xmax,y2);
				}
			}
		}
	}
	/**
	 * A button that ends the multiplication build-up once the panel's rods total the product.
	 */
	class nomore extends mover {
		String[] s=u.splitString(rgame.getParm("nomore"));
		Font f;
		FontMetrics m;
		Color col=background.darker();
		boolean up=true;
		long downat;
		nomore() {
			w=4096;
			h=8192;
			addMover(this,12288,8192);
		}
		public void mouseClicked(int x,int y) {
			// A right total finishes the rods and shows the button pressed; a wrong total costs a
			// point.
			if (up&&rod.totval(gamePanel)==sums[curr].numbers[2]) {
				gamePanel.finishwith();
				up=false;
				downat=gtime;
			} else if (up) {
				error();
				gamescore(-1);
				noise.groan();
			}
		}
		public void paint(Graphics g,int x,int y,int w,int h) {
			// Removed 500 ms after the press; clearing nomore lets MULTIPLY advance to ADDMULT.
			if (!up&&gtime>downat+500) {
				removeMover(this);
				nomore=null;
				help("help_calcrods3m2");
			}
			g.setColor(col);
			g.fillRect(x,y,w,h);
			u.buttonBorder(g,new Rectangle(x,y,w,h),col,up);
			g.setColor(Color.white);
			if (f==null) {f=sizeFont(s,w,h);m=getFontMetrics(f);}
			g.setFont(f);
			// Each text line is centred in its own equal share of the height.
			for (int i=0;i<s.length;i++) g.drawString(s[i],x+w/2-m.stringWidth(s[i])/2,y+h/s.length*i+h/s.length/2-m.getHeight()/2+m.getAscent());
		}
	}
	/**
	 * A creature left when rods scatter; it wanders in bursts and can be clicked when special.
	 */
	class jiggler extends mover {
		Color color1,color2;
		double angle=u.rand(Math.PI*2);
		/**
		 * Speed in pixels per second, between 1/11 and 2/11 of the screen width.
		 */
		int dist=screenwidth/11+u.rand(screenwidth/11);
		int dim;
		long lastmove=gtime;
		sharkImage im;
		boolean special;
		boolean stopped;
		jiggler(Color col1,Color col2,int xx,int yy,int dim,boolean special) {
			color1=col1;color2=col2;this.dim=dim;this.special=special;
			// At least 16384/40 wide, with h scaled by the aspect ratio so it is square in pixels.
			w=Math.max(16384/40,this.dim*2*16384/screenwidth);h=w*screenwidth/screenheight;
			if (this.special) im=sharkImage.random("rodlive2_");
			else im=new sharkImage(jigglerim,false);
			im.recolor(0,color1);im.recolor(1,color2);
			addMover(this,(xx-this.dim/2)*16384/screenwidth,(yy-this.dim/2)*16384/screenheight);
		}
		public void mouseClicked(int xx,int yy) {
			// Only special jigglers respond to a click; they freeze for good and add one to
			// jiggtot.
			if (special&&!stopped) {
				stopped=true;
				fromx=tox=x;
				fromy=toy=y;
				jiggtot++;
			}
		}
		public void changeImage(long t) {
			// Holds still while under the mouse.
			if (mouseOver&&!stopped) {
				ti=0;
				fromx=tox=x;
				fromy=toy=y;
			} else if (gtime>lastmove&&!stopped) {
				// Killed once its target leaves the 0..16384 area.
				if (tox<=-w||tox>=16384||toy<=-h||toy>=16384) {kill=true;return;}
				// Turns by a random amount within ±π/8, then moves for 400 to 800 ms at dist per
				// second.
				angle-=Math.PI*0.125;
				angle+=u.rand(Math.PI*0.25);
				lastmove=gtime+400+u.rand(400);
				moveto(tox+(int)(dist*Math.cos(angle)*(lastmove-gtime)/1000.0*16384.0/screenwidth),toy+(int)(dist*Math.sin(angle)*(lastmove-gtime)/1000.0*16384.0/screenheight),(int)(lastmove-gtime));
			}
		}
		public void paint(Graphics g,int tx,int ty,int tw, int th) {
			im.paint(g,tx,ty,tw,th);
		}
	}
}
