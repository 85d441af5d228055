package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class abacus extends mover {
	Font font;
	Font font2;
	FontMetrics m;
	FontMetrics m2;
	int coltot;
	int colnum[];           
	int diff[];      //difference between colnum (can go negative temporarily during subtract adjustment)
	int showdiff[];  //difference (can go positive temporarily during subtract adjustment)
	int oldnum[];
	int carrynum[];
	int carryout[];
	int optot,opsdone;
	char optype;
	int divisor;
	int divwait;
	int lasth,lastw,lastx,lasty;            //to determine if setup needed
	int tokenw,tokenh;
	int basex,basey,baseh,basew;
	int colw,gap;
	int tody;
	int rodx[];
	int rody,rodw,rodh;
	int toth,totw;
	Color basecolor=Color.black, oldcolor=Color.yellow, altcolor=Color.green,
			newcolor=Color.red.brighter().brighter(),
			carrycolor=new Color(128,128,255);
	Color multcolor[][];
	long starttime,endtime;
	boolean fromzero=true;  //flag to tell start of operation is all zeros
	static int MOVETIME=1000;
	boolean allowfordivide; //allow for a remainder box above main box
	boolean shownum=true;
	int markrect=-1;
	
	
	public abacus(int amax,int initialval) {
		super(false);
		coltot=u.numberlen(amax);
		rodx=new int[coltot];
		colnum=new int[coltot];
		diff=new int[coltot];
		showdiff=new int[coltot];
		oldnum=new int[coltot];
		carrynum=new int[coltot];
		carryout=new int[coltot];
		// Up to 30 token colours per rod, since a rod can briefly hold ten carried tokens on top
		// of its own.
		multcolor=new Color[coltot][30];
		setcolors();
		// Carried tokens must stay distinguishable from old ones, so a new old colour is drawn
		// until the two differ enough.
		while (u.tooclose(oldcolor,carrycolor))
			oldcolor=u.brightcolor();
		if (initialval>0) setval(initialval);
	}
	
	void setup(int x,int y,int w,int h)  {
		int tod;
		//calculate token size given maximum token depth possible and width and height restraints
		if (allowfordivide)
			tod=18;
		else
			tod=10;
		// Column width is capped at a tenth of the screen and rounded down to an even number so
		// half widths stay exact.
		colw=Math.min(sharkStartFrame.screenSize.width/10,w/coltot)/2*2;
		font2=font=sharkGame.sizeFont(new String[] {u.numberwithcommas(u.tenpower[coltot-1])},colw*3/4,h/(tod+5));
		m2=m=sharkStartFrame.mainFrame.getFontMetrics(font);
		if (allowfordivide) {
			font2=sharkGame.sizeFont(new String[] {u.numberwithcommas(u.tenpower[coltot-1])},colw*3/4,h/15);
			m2=sharkStartFrame.mainFrame.getFontMetrics(font2);
		}
		tokenh=m.getHeight();
		gap=tokenh/4;
		// The base holds four caption rows at 1/8, 3/8, 5/8 and 7/8 of its height: old value,
		// operation, carry and result.
		baseh=m2.getHeight()*4;
		tokenw=colw*7/16*2;
		rodw=Math.max(2,tokenw/12*2);   //rod is quite thin

		//work out graphic positions
		basew=coltot*colw;
		rodh=tokenh*tod+gap;
		rody=y+(h-(baseh+rodh))/2;
		basex=x+(w-basew)/2;
		basey=rody+rodh;
		
		// Rod 0 holds units and is drawn rightmost, with higher places to its left.
		for (int i=0;i<coltot;i++) rodx[i]=basex+colw/2+(coltot-i-1)*colw;
	}
	
	public void paint(Graphics g,int x,int y,int w,int h) {
		int i,ty;
		String s=null;
		String s2=null;

		if (lastw!=w || lasth!=h || lastx!=x || lasty!=y) {
			setup(x,y,w,h);    
			lastw=w;
			lasth=h;
			lastx=x;
			lasty=y;
		}

		g.setColor(basecolor);
		g.fillRoundRect(basex,basey,basew,baseh,baseh/4,baseh/4);
		for (int j=0;j<coltot;j++) {
			g.setColor(basecolor);
			g.setFont(font2);
			g.fillRoundRect(rodx[j]-rodw/2,rody,rodw,rodh+rodw/2,rodw/2,rodw/2);                                 //rod with rounded corners at base only
			if (shownum) {
				// During multiplication showdiff starts equal to oldnum, so nothing is shown until
				// tokens beyond the original digit have been added.
				if (showdiff[j]!=0 && !(optype==2 && showdiff[j]<=oldnum[j])) {
					switch (optype) {
					case 0: s="+"+u.numberwithcommas(showdiff[j]*u.tenpower[j]); break;
					case 1: s="-"+u.numberwithcommas(showdiff[j]*u.tenpower[j]); break;
					// Rounds down to whole copies of the original digit. With oldnum 3 and
					// showdiff 7 this shows 6 times the place value, and the line above shows 2
					// and the multiplication sign.
					case 2: s="="+u.numberwithcommas(showdiff[j]/oldnum[j]*oldnum[j]*u.tenpower[j]); break;
					case 3: s=u.div+u.numberwithcommas(divisor);break;
					}
					g.setColor(newcolor);
					g.drawString(s,rodx[j]-m2.stringWidth(s)/2,basey+baseh*3/8+m2.getAscent()/2);
				}
			
				if (oldnum[j]>0 || (optype==3 && carrynum[j]!=0)) {
					s=u.numberwithcommas(oldnum[j]*u.tenpower[j]);
					g.setColor(oldcolor);
					if (optype==3 && carrynum[j]!=0) {
						s2="+"+String.valueOf(carrynum[j]*u.tenpower[j]);
						g.drawString(s,rodx[j]-(m2.stringWidth(s)+m2.stringWidth(s2))/2,basey+baseh/8+m2.getAscent()/2);                        //want the normal number to end in line with + added further right
						g.setColor(carrycolor);
						g.drawString(s2,rodx[j]+m2.stringWidth(s)-(m2.stringWidth(s)+m2.stringWidth(s2))/2,basey+baseh/8+m2.getAscent()/2);		//+carry sum     assumes positive carry - if ever negative this image needs wider starting point
					}
					else {
						if (optype==2 && showdiff[j]>oldnum[j])
							s=String.valueOf(showdiff[j]/oldnum[j])+u.mult+s;
						g.drawString(s,rodx[j]-m2.stringWidth(s)/2,basey+baseh/8+m2.getAscent()/2);
					}
				}
				if (carrynum[j]!=0 && optype!=3) {
					s=u.numberwithcommas(carrynum[j]*u.tenpower[j]);
					if (carrynum[j]>0) s="+"+s;
					g.setColor(carrycolor);
					g.drawString(s,rodx[j]-m2.stringWidth(s)/2,basey+baseh*5/8+m2.getAscent()/2);
				}
				if (showdiff[j]!=0 || carrynum[j]!=0) {
					s="="+u.numberwithcommas(colnum[j]*u.tenpower[j]);
					g.setColor(Color.white);
					if (optype==3) {
						s="="+u.numberwithcommas(showdiff[j]*u.tenpower[j]);
						g.drawString(s,rodx[j]-m2.stringWidth(s)/2,basey+baseh*5/8+m2.getAscent()/2);
						int rem;
						//sometimes if main division doesnt reduce anything, got to treat missing digit specially
						if (diff[j]==0 && (rem=carryout[j]+colnum[j]-showdiff[j])!=0) {
							s=onesum.remtext+" "+u.numberwithcommas(rem*u.tenpower[j]);
							g.drawString(s,rodx[j]-m2.stringWidth(s)/2,basey+baseh*7/8+m2.getAscent()/2);
						}
					}
					else
						g.drawString(s,rodx[j]-m2.stringWidth(s)/2,basey+baseh*7/8+m2.getAscent()/2);
				}
			}

			g.setFont(font);
			int markx=(rodx[j]-tokenw/2);                   
			s=u.numberwithcommas(u.tenpower[j]);
			if (optype==3) s2=u.numberwithcommas(u.tenpower[j]*divisor);
			int txw=rodx[j]-m.stringWidth(s)/2;  //x position to draw value at
			int txw2=0;
			if (optype==3) {  //when dividing, tokens already taken show the divided amount
				s2=u.numberwithcommas(u.tenpower[j]*divisor);
				txw2=rodx[j]-m.stringWidth(s2)/2;
			}
			int txh=tokenh/2+m.getAscent()/2;   //depth to draw value within token
			int tbeady=basey-tokenh;
			for (i=0;i<colnum[j];i++)  {
				g.setColor(multcolor[j][i]);
				g.fillOval(markx,tbeady,tokenw,tokenh);
				g.setColor(Color.black);
				ty=tbeady+txh;
				if (optype==3 && i<showdiff[j])
					g.drawString(s2,txw2,ty);
				else 
					g.drawString(s,txw,ty);				
				// An extra gap after the fifth token lets a group of five be read at a glance.
				if (i==4)
					tbeady-=gap;
				tbeady-=tokenh;
			}

			// if dividing, draw carry outline above
			if (optype==3 && carryout[j]>0) {
				for (i=0;i<carryout[j];i++) {
					g.setColor(carrycolor);
					g.drawOval(markx,tbeady,tokenw,tokenh);
					tbeady-=tokenh;
				}
			}
			
			//if subtracting, draw outline above where the operation changed it
			if (optype==1) {
				for (;i<Math.max(oldnum[j],carrynum[j]);i++) {  //either carrynum or oldnum may be bigger
					g.setColor(multcolor[j][i]);
					g.drawOval(markx,tbeady,tokenw,tokenh);
					tbeady-=tokenh;
				}
			}

			//if division and will need to mark a rectangle around incompletely left token, then mark
			if (optype==3 && j==markrect && divwait==0) {
				g.setColor(newcolor);
				// Outlines the next group of divisor tokens above those already grouped. Edges
				// above the fifth token move up by the gap that separates fives.
				int top=basey-tokenh*(showdiff[j]+divisor),bottom=basey-tokenh*showdiff[j];
				if (showdiff[j]>=5) {
					top-=gap;
					bottom-=gap;
				}
				else if (showdiff[j]+divisor>5) {
					top-=gap;
				}
				g.drawRect(markx-1,top,tokenw+3,bottom-top);
			}
		}
	}

	public void changeImage(long ltime) {
		if (starttime>0 && ltime>starttime) {
			if (opsdone>=optot) {
				starttime=-1;
				return;
			}
			// At most one step runs per call, and only when the elapsed share of the run says
			// opsdone steps are due; columns are scanned from the most significant down and the
			// first pending one wins.
			if ((int)(optot*(ltime-starttime)/(endtime-starttime))>=opsdone)
				switch (optype) {
				case 0: 
					for (int col=coltot-1;col>=0;col--)  {
						if ((colnum[col]==10)) {			//if ready to do carry
							multcolor[col+1][colnum[col+1]]=carrycolor;
							colnum[col+1]++;
							carrynum[col+1]++;
							carrynum[col]=carrynum[col]-10;
							colnum[col]=0;
							opsdone++;
							return;
						}
						else if (diff[col]>0) {				//move a posn up
							// When starting from all zeros the added tokens count as the starting
							// value, so they keep the old colour and are recorded in oldnum rather
							// than showdiff.
							if (!fromzero) multcolor[col][colnum[col]]=newcolor;
							colnum[col]++;
							diff[col]--;
							opsdone++;
							if (fromzero) oldnum[col]++;
							else showdiff[col]++;
							return;
						}
					}
					break;
				case 1: 
					for (int col=coltot-1;col>=0;col--) {
						// An empty rod that still has to lose tokens borrows from the nearest
						// non-empty rod above, which gives one token and fills the rod just below
						// it with ten. Across several zero rods the borrow moves down one rod per
						// tick.
						if (colnum[col]==0 && diff[col]>0) {
							for (col++;;)          //find posn to borrow
								if (colnum[col]>0) {
									colnum[col]--;
									carrynum[col]--;
									multcolor[col][colnum[col]]=carrycolor;		//set color of borrower
									carrynum[col-1]=10;
									colnum[col-1]=10;
									for (int m=0;m<10;m++)
										multcolor[col-1][m]=carrycolor;			//set color of borrowed ones
									opsdone++;
									return;
								}
								else
									col++;
						}
						else if (diff[col]>0) {                            //subtract a posn not requiring borrow
							colnum[col]--;
							diff[col]--;
							opsdone++;
							showdiff[col]++;
							return;
						}
					}
					break;
				case 2: 
					for (int col=coltot-1;col>=0;col--)  {
						if ((colnum[col]==10)) {			//if ready to do carry
							colnum[col+1]++;
							carrynum[col+1]++;
							multcolor[col+1][colnum[col+1]-1]=carrycolor;
							carrynum[col]=carrynum[col]-10;
							colnum[col]=0;
							opsdone++;
							return;
						}
						else if (diff[col]>0) {				//move a posn up
							// Colours alternate per complete copy of the original digit. For
							// example, with oldnum 3 the added tokens 4 to 6 get altcolor and 7 to
							// 9 get oldcolor.
							multcolor[col][colnum[col]]=(showdiff[col]/oldnum[col]&1)==1?altcolor:oldcolor;
							colnum[col]++;
							diff[col]--;
							opsdone++;
							showdiff[col]++;
							return;
						}
					}
					break;
				case 3: 
					// A pause tick still counts as a done operation, which keeps opsdone in step
					// with the doubled optot.
					if (divwait>0) { //wait a tick to give player a chance to see rectangle and 'remainder' marked on rod
						divwait--;
						opsdone++;
						return;
					}
					for (int col=coltot-1;col>=0;col--)  {
						int colt=colnum[col]-showdiff[col];
						// Fewer than divisor ungrouped tokens remain but this column still owes
						// quotient, so one token from the rod above is broken into ten here and
						// left as an outline above that rod.
						if (colt<divisor && diff[col]>0) {			//if ready to do carry
							colnum[col+1]--;
							carryout[col+1]++;
							carrynum[col]+=10;
							colnum[col]+=10;
							setdivcolors(col);
							setmark(col);
							setcarrydiv(col);
							opsdone++;
							divwait=1;
							return;
						}
						else if (diff[col]>0) {				//divide a posn without carrying
							diff[col]--;
							colnum[col]-=(divisor-1);
							showdiff[col]++;
							setdivcolors(col);
							setmark(col);
							opsdone++;
							divwait=1;
							return;
						}
					}
					break;
				}
		}
	}

	

	/**
	 * Rods holding 10 or more during a carry still count at their place value.
	 */
	public int getval() {
		int num=0,m=1;
		for (int col=0;col<coltot;col++,m*=10)
			num+=colnum[col]*m;
		return num;
	}
	
	public void setval(int num) {		
		// Only the lowest coltot digits are kept.
		for (int col=0;col<coltot;col++,num/=10)
			colnum[col]=num%10;
		endop();
	}
	
	/**
	 * Snapshots the current rods as the start of the next operation and clears per-operation
	 * captions. diff and carryout are left as they are.
	 */
	void endop() {
		fromzero=true;
		for (int col=0;col<coltot;col++) {
			oldnum[col]=colnum[col];
			if (oldnum[col]!=0) fromzero=false;
			showdiff[col]=0;
			carrynum[col]=0;
		}
		if (fromzero) setcolors();  //reset all token colours
	}
	
	public void addval(int num) {
		optype=0;
		opsdone=0;
		optot=0;
		int carryon=0;
		for (int col=0;col<coltot;col++,num/=10) {
			int dif=num%10;
			optot+=dif;
			// Each column adds one extra move when it produces a carry. For example, 67 plus 58 is
			// 8+1 moves for units and 5+1 for tens, 15 in all.
			if (dif+colnum[col]+carryon>=10) {
				optot++;
				carryon=1;
			}
			else
				carryon=0;
			diff[col]=dif;
			
		}
		starttime=sharkGame.gtime();
		if (fromzero)
			endtime=starttime+optot*MOVETIME/5;  //count a 5 as a 1 because someone can see a 5 faster than 5 counters
		else
			endtime=starttime+optot*MOVETIME;
	}
	
	public void subval(int num) {
		optype=1;
		opsdone=0;
		optot=0;
		int borrow=0;
		for (int col=0;col<coltot;col++,num/=10) {
			int dif=num%10;
			optot+=dif;
			if (colnum[col]-dif-borrow<0) {
				optot++;
				borrow=1;
			}
			else
				borrow=0;
			diff[col]=dif;		
		}
		starttime=sharkGame.gtime();
		if (fromzero)
			endtime=starttime+optot*MOVETIME/5;   
		else
			endtime=starttime+optot*MOVETIME;
	}
	
	public void multval(int num) {
		optype=2;
		opsdone=0;
		optot=0;							//worry about digits times each other and about carrying
		int extra=0;
		for (int col=0;col<coltot;col++) {
			optot+=colnum[col]*(num-1);		//number in this column times num (but less 1: first doesnt move)
			// Carry from the product of the lower columns. For example, digit 7 times 4 gives 28,
			// so 2 carry moves are counted and 2 is passed on.
			optot+=(extra=(extra+colnum[col]*num)/10);  //carried from prev columns
			if (colnum[col]>0) {
				diff[col]=colnum[col]*(num-1);
				showdiff[col]=colnum[col];
			}
			for (int m=0;m<colnum[col];m++)
				multcolor[col][m]=oldcolor;
		}
		starttime=sharkGame.gtime();
		endtime=starttime+optot*MOVETIME*2/num;      //since counting could be done in fives and useful chunks, allow a bit less time!
	}

	public void divval(int num) {
		optype=3;
		divisor=num;
		opsdone=0;
		optot=0;
		int extra=0;
		for (int col=coltot-1;col>=0;col--) {					//start most significant, move down to least significant
			optot+=(colnum[col]+extra)/divisor;     //number in this column divided by divisor
			diff[col]=(extra+colnum[col])/divisor;              //just like diff, only its the amount of place which will be divided
			showdiff[col]=0;									//as counters actually added or removed, populate showdiff
			// Worked example, 72 divided by 3: the tens column gives diff 2 and passes 7%3*10=10
			// down, then the units column gives (2+10)/3=4, so diff holds the quotient digits 24.
			optot+=(extra=((colnum[col]+extra)%divisor*10));  //used below as we do the divisions, brought forward from prev columns
			setdivcolors(col);
			// markrect ends on the most significant column with a non-zero quotient digit that
			// alone holds at least divisor tokens.
			if (diff[col]!=0 && markrect<0 && colnum[col]>=divisor)
				markrect=col;
		}
		// Each quotient step is followed by a pause tick (divwait) that also counts in opsdone, so
		// the move count is doubled to leave time for both.
		optot*=2;		//divide and carries take double the moves
		starttime=sharkGame.gtime()+MOVETIME;
		endtime=starttime+optot*MOVETIME;
	}
	
	void setdivcolors(int col) {
		for (int m=0;m<colnum[col];m++) {
			if (m<showdiff[col]) 										//are what we're subtracting from initial value, show red
				multcolor[col][m]=newcolor;
			else if (carrynum[col]>0)
				multcolor[col][m]=carrycolor;
			else
				multcolor[col][m]=oldcolor;
		}		
	}
	

	//colour the ten tokens just carried into this column
	void setcarrydiv(int col) {
		for (int m=colnum[col]-10;m<colnum[col];m++)                
			multcolor[col][m]=carrycolor;
	}
	
	void setcolors() {
		for (int i=0;i<multcolor.length;i++)
			for (int j=0;j<multcolor[i].length;j++)
				multcolor[i][j]=oldcolor;
	}
	
	void setmark(int ma) {
		// Once the ungrouped tokens drop below divisor there is no whole group left to mark on
		// this rod.
		if (colnum[ma]-showdiff[ma]>=divisor)		//when done 2 digits, shouldnt _then_ mark that rod
			markrect=ma;
		else
			markrect=-1;
	}
	
	public static boolean canaction(onesum os) {
		boolean good=true;
		// Only non-negative sums can be shown. Plain additions and subtractions, or a single
		// number, are accepted.
		if (os.fromsum!=null && os.fromsum.negatives) return false;
		if (u.min(os.numbers)<0) return false;
		if (os.simple() && !os.gotmult && !os.gotdiv)
			good=true;
		else if (os.numbers.length==1)
			good=true;
		else
			good=false;
		return good;
	}

	public actionabacus newactionabacus(sum.calc[] cc1,sum.calc[] cc2,runMovers man,sum s) {
		return new actionabacus(cc1,cc2,man,s);
	}

	public class actionabacus extends runMovers.afterDraw {
		int curr1=-1,curr2=-1;
		int accumno;
		int currtype;
		int currpos;
		int carrytype;
		int currdiff;
		sum.calc[] calc1,calc2,c;
		sum.calc cc;
		int maxlen;
		long nexttime;
		boolean crossedeq;
		boolean lastaction;
		boolean doneadds,donesubs,doingmissing;
		boolean fix1;
		runMovers manager;
		int sofar;
		int vpos;
		sum fromsum;
		int currval,nextval,incval;
		byte lastact;
		static final byte MOVE=1;
		static final int FINALMOVE=6;
		static final int ENDRUN=7;
		static final int PAUSEATSTART=8;
		
		public actionabacus(sum.calc[] cc1,sum.calc[] cc2,runMovers man,sum s) {
			calc1=cc1;
			calc2=cc2;
			fromsum=s;
			manager=man;
			nexttime=sharkGame.gtime()+MOVETIME;
			lastact=PAUSEATSTART;
		}
		
		void nextactiongroup() {
			if (curr1+1<calc1.length && !calc1[curr1+1].hasmissing()) { 					//sort out first calc
				if (calc1[++curr1].c!=null && calc1[curr1].c.length>1) {
					start(calc1[curr1]);
					lastaction=curr1==calc1.length-1 && calc2.length==1 && calc2[0].missing;
					return;
				}
			}
			if (curr2+1<calc2.length && !calc2[curr2+1].hasmissing()) { 				//sort out second calc
				if (calc2[++curr2].c!=null && calc2[curr2].c.length>1) {
					start(calc2[curr2]);
					lastaction=curr2==calc2.length-1 && calc1.length==1 && calc1[0].missing;
					return;
				}
			}
			//do the crossing over =
			curr1=Math.max(0,curr1);
			curr2=Math.max(0,curr2);	
			// Each side is started across the equals sign at most once, guarded by crossedeq.
			if (!calc1[curr1].hasmissing() && !crossedeq) {
				crossedeq=true;
				start(calc2[curr2]);
				return;
			}
			else if (!calc2[curr2].hasmissing() && !crossedeq) {
				crossedeq=true;
				start(calc1[curr1]);
				return;
			}
			else {																		//finished
				ended=true;
				onesum.enddemo=true;
			}
		}
		
	
		void start(sum.calc cc) {
			this.cc=cc;
			c=this.cc.c;
			if (c==null) {
				ended=true;
				onesum.enddemo=true;
				lastact=ENDRUN;
				return;
			}
			int[] vals=new int[c.length];
			for (int i=0;i<c.length;i++)
				vals[i]=c[i].getval();
			int max=-1;  //work out which number gets displayed first from vals
			if (!c[0].hasmissing())  {
				for (int i=0;i<c.length;i++) {				//look for big number to start with
					// As soon as a term with an operator is found, the run starts from the first
					// number; plain sums start from their largest known term.
					if (c[i].op!=0) {						//not a plain sum, so start from the first number
						accumno=0;
						nextval=currval=c[0].getval();
						break;
					}
					else if (!c[i].hasmissing()) {
						if (vals[i]>max) {
							max=vals[i];
							accumno=i;
							nextval=currval=c[i].getval();
						}
					}
				}
				if (wordlist.addfirst()==1 && !c[0].hasmissing()) {
					accumno=0;
					nextval=currval=c[0].getval();
				}			
			}
				
			else {
				if (calc1[0].hasmissing())
					nextval=currval=calc2[0].getval();
				else
					nextval=currval=calc1[0].getval();
			}

			maxlen=0;
			for (int i=0;i<c.length;i++)
				maxlen=Math.max(maxlen,u.numberlen(c[i].getval()));
			
			// Place value to work on first: units when unitstart is set, otherwise the top place
			// of the longest term, for example 100 for three digits.
			currtype=wordlist.unitstart?1:u.tenpower[maxlen-1];
			currpos=-1;		//-1 so will be set to 0 on first call
			lastact=0;
			
			donesubs=false;
			doneadds=false;
			doingmissing=false;
			
			lastact=MOVE;
			
			if (c[1].op==2) {  					//deal with only one multiplication for the time being			
				if (wordlist.multoption==1 && c[0].getval()<=10) {		//depending on preference, just do the (first/smallest) digit
					fix1=false;
				}
				else if (wordlist.multoption==2 && c[1].getval()<=10) {
					fix1=true;
				}
				else {
					// fix1 decides which factor is laid out on the rods; the other becomes the
					// multiplier in nextaction.
					int y=sum.fixedval(fromsum.currsums);
					if (y==0 || (c[1].getval()<10 && c[0].getval()>10))			//no fixed value, or small second number with large first
						fix1=true;
					else						
						fix1=false;
				}
				if (fix1) {
					if (!c[0].hasmissing())
						currval=c[0].getval();
				}
				else {
					if (!c[1].hasmissing())
						currval=c[1].getval();
				}
			}
			
			abacus.this.addval(currval);
			nexttime=endtime+MOVETIME;
		}
		
		void nextaction() {
			int ln;
			if (lastaction && crossedeq) {
				ended=true;
				onesum.enddemo=true;
				return;
			}
			// Additions are done one place value per pass, then the missing terms again in a
			// second pass. Each call applies at most one change to the rods and returns.
			if (!doneadds) {
				for (currpos++;currpos<c.length;currpos++) {
					if ((!doingmissing && !c[currpos].hasmissing() && currpos!=accumno) || (doingmissing && currpos>0 && c[currpos].hasmissing())) {
						ln=c[currpos].getval()/currtype%10;  //value in this pos	 (getval fine for missing)
						if (ln!=0 && c[currpos].op==0) {	// op==0 as op could be unknown if is calc.missing
							lastact=MOVE;
							// When the first term is missing, adding a term is shown as taking it
							// away.
							if (c[0].hasmissing())
								nextval=currval-ln*currtype;
							else
								nextval=currval+ln*currtype;
							if (c[0].hasmissing())
								abacus.this.subval(currval-nextval);
							else
								abacus.this.addval(nextval-currval);
							nexttime=endtime+MOVETIME;
							return;
						}
					}
				}
				if (wordlist.unitstart)
					currtype*=10;
				else
					currtype/=10;
				currpos=-1;
				// Without unitstart, currtype becomes 0 after the units pass because 1/10 is 0 in
				// integer division, which ends the loop.
				if ((wordlist.unitstart && currtype<u.tenpower[maxlen]) || (!wordlist.unitstart && currtype>0)) {
					nextaction();
					return;
				}
				if (cc.hasmissing() && !doingmissing) {
					doingmissing=true;
					currtype=wordlist.unitstart?1:u.tenpower[maxlen-1];
					currpos=-1;
					nextaction();
					return;
				}
				doneadds=true;
				currpos=-1;
				currtype=wordlist.unitstart?1:u.tenpower[maxlen-1];
				doingmissing=false;
			}
			if (doneadds && !donesubs) {
				for (currpos++;currpos<c.length;currpos++) {
					if ((!doingmissing && !c[currpos].hasmissing()) || (doingmissing && c[currpos].hasmissing())) {
						ln=c[currpos].getval()/currtype%10;
						if (ln!=0 && c[currpos].op==1) {
							lastact=MOVE;
							if (c[0].hasmissing())
								nextval=currval+ln*currtype;
							else
								nextval=currval-ln*currtype;
							if (c[0].hasmissing())
								abacus.this.addval(nextval-currval);
							else
								abacus.this.subval(currval-nextval);
							nexttime=endtime+MOVETIME;
							return;
						}
					}
				}
				if (wordlist.unitstart)
					currtype*=10;
				else
					currtype/=10;
				currpos=-1;
				if ((wordlist.unitstart && currtype<u.tenpower[maxlen]) || (!wordlist.unitstart && currtype>0)) {
					nextaction();
					return;
				}
				if (cc.hasmissing() && !doingmissing) {
					doingmissing=true;
					currtype=wordlist.unitstart?1:u.tenpower[maxlen-1];
					currpos=-1;
					nextaction();
					return;
				}
				donesubs=true;
				currpos=-1;
			}
			//c[1] only multiplication,division and missing option possible. missing calcs come later
			if (doneadds && donesubs) {
				for (currpos++;currpos<c.length;currpos++) {
					if (currpos>0 && c[currpos].op==2) {
						if (c[0].hasmissing())
							currval=c[0].getval();
						if (fix1) {
							incval=c[1].getval();
						}
						else {
							incval=c[0].getval();
						}
						lastact=MOVE;
						abacus.this.multval(incval);
						nextval=currval*incval;
						nexttime=endtime+MOVETIME;
						// A multiplication or division already covers the whole calc, so the step
						// across the equals sign is skipped.
						crossedeq=true;
						return;
					}
					if (currpos>0 && c[currpos].op==3) {
						if (c[0].hasmissing())
							currval=c[0].getval();
						nextval=currval;
						lastact=MOVE;
						abacus.this.divval(incval=c[currpos].getval());
						nextval=currval%incval;
						nexttime=endtime+MOVETIME;
						crossedeq=true;
						return;
					}
				}
			}			
			nextactiongroup();
		}
		
		//next can be called externally by space or click. it should do next part always when space hit (as long as its not first action), whether or not time limit has elapsed
		void next() {
			// No step has been shown yet in this group, so the rods are snapshotted before the
			// first one.
			if (currpos<0) {
				abacus.this.endop();
				nextaction();
			}
			else if (ended) {
				return;
			}
			else if (lastact==PAUSEATSTART)
				nextactiongroup();
			else if (lastact==ENDRUN) 
				onesum.enddemo=true;
			else if ((!(c[currpos].op==0 || c[currpos].op==1)))  //mults and divs are only done manually when space hit, not on/by time
				return;                                   //prevents eg. 10*10 ending up with bottom rod of 0000 (we jump to 100)
			else if (lastact!=MOVE) 
				{}
			else
				nextaction();			
		}

		public void execute(long ltime) {
			if (ended) return;
			// nexttime is set one MOVETIME after the animation ends, so each step is followed by a
			// pause before the next.
			if (ltime>nexttime)
				next();
		}

	}

}
