/*
 * Draws a horizontal number line, optionally with a vertical axis, carrying tick marks, labels,
 * jump arrows and alternating coloured bands, and animates a sum along it. The constructors round
 * the end value and, for fraction lines, fix the integer scale lcm. paint calls setup whenever its
 * bounds change, and setup derives all pixel geometry from the font; getx and getnum convert
 * between values and pixels. Marks and arrows sit in growable arrays and are repainted every
 * frame. The inner actionnumberline is driven by execute(time); it adds marks and arrows through
 * addmarkdemo and addarrow, and sets mult1 and mult2 so that paint shades the groups.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class numberline extends mover {
    public Font font;
    public FontMetrics m;
    public Color color=Color.white;

    /**
     * liney is the pixel row of the horizontal line; linex1 and linex2 are its pixel ends, set in
     * setup.
     */
    public int from,to,liney,linex1,linex2;

    public boolean shownum=true;

    /**
     * Read once, when the instance is created; it decides whether labels above the line get a
     * light grey oval behind them.
     */
    boolean realfractions=fractionspec.hasfractions();

    public int numberdepth;
    public int numberstart,inc;
    int extray,smallticklen;
    /**
     * Indexed by a mark's over or under level, 0 to 4; index 0 stays 0, so level 0 draws no tick
     * on that side.
     */
    int[] ticklen=new int[5];
    int lastx,lasty,lastw,lasth;
    /**
     * Label rows, indexed by a row number plus 5, so rows -5..5 map to 0..10; slots 0-4 lie below
     * the line and 6-10 above it; slot 5 is never set, and row 0 means no label.
     */
    int[] numbery=new int[11];
	
    final public static int AXES=0;
	boolean axis=false;

    /**
     * Kept in insertion order; addmark grows it by 40 slots when full, and mark.paint's overlap
     * checks rely on this order.
     */
    public mark marks[]=new mark[100];
    arrow arrows[]=new arrow[100];
    public int marktot,arrowtot;

    /**
     * When both are set, paint shades alternating bands between 0 and their numbers to show
     * grouping during multiplication or division.
     */
    public mark mult1,mult2;
    public int multinc,numberwidth;
    public boolean showrem,markonemult;
	Color mult1color=u.darkcolor(),mult2color=u.brightcolor();

    public static int MOVETIME=1000;

    public boolean isfraction,isdecimal;
    byte type;
    /**
     * Scale for fraction lines: each stored position is an integer, and to has been multiplied by
     * lcm.
     */
    public int lcm=1;
    public n.nspec nspec;
    boolean decimalfractionof;
    String startnum;
    boolean negatives;
    /**
     * Vertical axis range: in AXES mode vfrom takes the horizontal to and vto the horizontal from,
     * so the top of the axis holds the larger value.
     */
    public int vfrom,vto;
    int vlinex,vliney1,vliney2;
    int numberheight;
    int[] Ynumbery=new int[11];



    public numberline(Font f,int from,int to,Color col) {
		super(false);
		this.font=f;
		this.from=from;

		this.to=to;
		// Rounds to up to the next of 5, 10, 20, 50, 100 or 150; larger values go through the
		// u.tenpower branches. Example: to=7 gives 10 and to=37 gives 50.
		if(this.to<=5)
			this.to=5;
		else
			if(this.to<=10)
				this.to=10;
			else
				if(this.to<=20)
                    this.to=20;
                else if (this.to <= 50)
                    this.to = 50;
                else if (this.to <= 100)
                    this.to = 100;
                else if (this.to <= 150)
                    this.to = 150;
                else if (this.to <= u.tenpower[u.numberlen(this.to - 1) - 1] * 3/2 )
                    this.to = u.tenpower[u.numberlen(this.to-1) - 1] * 3/2;
                else this.to = u.tenpower[u.numberlen(this.to-1)];
		// A negative start makes the line symmetric. The test uses the to argument before
		// rounding: from=-3,to=4 gives -5..5, while from=-3,to=8 gives this.to=10 and from=-10.
		if(this.from<0) {
			if(this.from<-5||to>5) this.from=-this.to;
			else {this.from=-5;this.to=5;}
		}
		this.color=col;
    }

    public numberline(Font f,int from,int to,Color col,int stage) {
		super(false);
		this.font=f;
		this.from=from;

		this.to=to;
		// Same rounding as the first constructor, except the smallest end is 10 rather than 5, and
		// from is left as given.
		if(this.to<=10)
			this.to=10;
		else
			if(this.to<=20)
				this.to=20;
			else
				if(this.to<=50)
					this.to=50;
				else
					if(this.to<=100)
						this.to=100;
					else if (this.to <= 150)
						this.to = 150;
					else if (this.to <= u.tenpower[u.numberlen(this.to - 1) - 1] * 3/2 )
						this.to = u.tenpower[u.numberlen(this.to-1) - 1] * 3/2;
					else this.to = u.tenpower[u.numberlen(this.to-1)];
		this.color=col;
		// AXES mode adds a vertical axis whose range mirrors the horizontal one.
		if(stage==AXES) {
			axis=true;
			vfrom=this.to;
			vto=this.from;
		}
    }

    public numberline(n.nspec ns,n nn[],Color col,int stage) {
		super(false);
		isfraction=true;
		// Display types 7 and 8 are handled exactly like type 6 from here on.
		type=fractionspec.curr.disp[0];
		if(type==7||type==8) type=6;
		this.nspec=ns; this.font=ns.f;
		isdecimal=fractionspec.decimalplaces()>0;
		// One or two decimal places fix the scale at 10 or 100; otherwise it comes from u.LCM over
		// the numbers and, for nn[0].type<=4, is combined with 10 unless it is already a multiple
		// of 10.
		switch(fractionspec.decimalplaces()) {
		case 1:
			lcm=10;
			break;
		case 2:
			lcm=100;
			break;
		default:
			lcm=u.LCM(nn);
			if(lcm%10!=0&&nn[0].type<=4)
				lcm=u.LCM(lcm,10);
		}
		// The rounded maximum is pushed up to a multiple of 10 once it passes 10 (13 becomes 20),
		// then scaled by lcm.
		this.from=0; to=n.max(nn).roundup();
		if(to>10) to=((to+9)/10)*10;
		to*=lcm;
		if(stage==AXES) {
		axis=true;
			vfrom=to;
			vto=from;
		}
		this.color=col;
    }

    public numberline(n.nspec ns,n nn[],Color col) {
		super(false);
		isfraction=true;
		type=fractionspec.curr.disp[0];
        isdecimal=fractionspec.decimalplaces()>0;
		if(type==7||type==8) type=6;
		this.nspec=ns; this.font=ns.f;
		// With percentages the scale always includes 100, and the rounded maximum is scaled
		// without the rounding to tens.
		if(fractionspec.haspercent()) {
			lcm=u.LCM(u.LCM(nn),100);
			this.from=0; to=n.max(nn).roundup()*lcm;
		} else {
			switch(fractionspec.decimalplaces()) {
			case 1:
				lcm=10;
				break;
			case 2:
				lcm=100;
				break;
			default:
				lcm=u.LCM(nn);
				if(lcm%10!=0&&nn[0].type<=4)
					lcm=u.LCM(lcm,10);
			}
			this.from=0; to=n.max(nn).roundup();
			if(to>10) to=((to+9)/10)*10;
			to*=lcm;
		}
		this.color=col;
    }

    /**
     * Keeps from and to exactly as given, without the rounding done by the other constructors.
     */
    public numberline(Font f,int from,int to,Color col,boolean plain) {
		super(false);
		this.font=f;
		this.from=from;
		this.to=to;
		this.color=col;
    }
	
	/**
	 * Largest tick step added with labels; addticks sets it and limitFontSize uses it, and it
	 * stays -1 until labelled ticks exist.
	 */
	int tickInc = -1;
	/**
	 * Vertical counterparts of marks, kept at the same indices; addmark and both removemark
	 * methods update the two arrays together.
	 */
	public mark ymarks[]=new mark[100];

    /**
     * Computes all geometry from the bounds; paint calls it whenever x, y, w or h change. The
     * length is a multiple of 20 pixels: w=630 gives 620, and with negatives 630/21*20=600,
     * leaving room for the wider labels.
     */
    void setup(int x,int y,int w,int h) {
		int len=w/20*20;
		if(from<0) len=(w/21)*20;
		liney=y+h/2;

		linex1=x+w/2-len/2;
		linex2=linex1+len;
		vlinex=linex1;
		vliney2=liney;
		// The vertical axis rises from the left end of the line and is exactly as long as the
		// horizontal line.
		vliney1=vliney2-(linex2-linex1);

		// Must come after linex1 and linex2 are set, because limitFontSize measures tick spacing
		// with getx.
		if(!isfraction)
			font = limitFontSize( font);
		m=sharkStartFrame.mainFrame.getFontMetrics(font);

		// Tick lengths and label spacing scale with the font ascent. Example: ascent 20 gives
		// ticks of 5, 10, 15 and 20 and a numberdepth of 30.
		ticklen[1]=smallticklen=m.getAscent()/4;
		ticklen[2]=m.getAscent()/2;
		ticklen[3]=(m.getAscent()*3)/4;
		ticklen[4]=m.getAscent();
		numberdepth=m.getAscent()+2*smallticklen;
		numberheight=m.getAscent();
		numberwidth=m.charWidth('0');

		// Screen y grows downward, so rows 0-4 step down below the line and rows 6-10 step up
		// above it; row 6 sits just above the line.
		numbery[0]=liney+numberdepth*5;
		numbery[1]=liney+numberdepth*4;
		numbery[2]=liney+numberdepth*3;
		numbery[3]=liney+numberdepth*2;
		numbery[4]=liney+numberdepth*1;
		numbery[6]=liney-smallticklen;
		numbery[7]=liney-numberdepth*1;
		numbery[8]=liney-numberdepth*2;
		numbery[9]=liney-numberdepth*3;
		numbery[10]=liney-numberdepth*4;
		if(axis) {
			// Same ladder for the vertical axis, laid out in x: low slots go left of the axis and
			// high slots to the right.
			Ynumbery[0]=vlinex-numberdepth*5;
			Ynumbery[1]=vlinex-numberdepth*4;
			Ynumbery[2]=vlinex-numberdepth*3;
			Ynumbery[3]=vlinex-numberdepth*2;
			Ynumbery[4]=vlinex-numberdepth*1;
			Ynumbery[6]=vlinex+smallticklen;
			Ynumbery[7]=vlinex+numberdepth*1;
			Ynumbery[8]=vlinex+numberdepth*2;
			Ynumbery[9]=vlinex+numberdepth*3;
			Ynumbery[10]=vlinex+numberdepth*4;
		}
		lastw=w; lasth=h;
		lastx=x; lasty=y;
    }

	/** Shrinks the font until the widest number fits between two numbered ticks. */
	private Font limitFontSize(Font candidate) {
		// Without labelled ticks there is no spacing to fit, so the font is returned unchanged.
		if(tickInc<=0) return candidate;
		String longNum= u.numberwithcommas(to);
		// Space available to one label: the pixel distance between two labelled ticks.
		int maxw=getx(from +tickInc)-getx(from);
		int w=sharkStartFrame.mainFrame.getFontMetrics(candidate).charsWidth(longNum.toCharArray(),0,longNum.length());
		int size= candidate.getSize();
		while (w> maxw) {
			size--;
			// Each step derives from the field font rather than the previous candidate, and only
			// the size changes.
			candidate =font.deriveFont((float)size);
			w=sharkStartFrame.mainFrame.getFontMetrics(candidate).charsWidth(longNum.toCharArray(),0,longNum.length());
			
		}
		return candidate;
	}

	/**
	 * Inverse of getx. Adding half a unit's pixel width before scaling rounds to the nearest
	 * value, and the result is clamped to from..to. Example: linex1=100, linex2=300, 0..10: x=129
	 * gives 1 and x=131 gives 2.
	 */
	public int getnum(int x) {
		int x1=x+(linex2-linex1)/(to-from)/2;
		return Math.max(from,Math.min(to,from+(int)((long)(to-from)*(x1-linex1)/(linex2-linex1))));
    }
	/**
	 * Maps a screen y on the vertical axis to a value: vliney1 (the top) gives vfrom and vliney2
	 * gives vto, clamped to that range.
	 */
	public int getYnum(int y) {
		return Math.max(vto,Math.min(vfrom,vfrom+(vto-vfrom)*(y-vliney1)/(vliney2-vliney1)));
    }

    /**
     * Linear map from value to pixel; the long product avoids int overflow on large ranges.
     * Example: 100..300 pixels for 0..10 puts 5 at 200.
     */
    public int getx(int num) {
		return(int)(linex1+(long)(linex2-linex1)*(num-from)/(to-from));
    }

    /**
     * Same map for an n value: it uses num.v and num.d so that non-integer positions land between
     * ticks.
     */
    public int getx(n num) {
		return(int)(linex1+(long)(linex2-linex1)*(num.v-from*num.d)/num.d/(to-from));
    }

    @Override
    public void paint(Graphics g,int x,int y,int w,int h) {
		// Geometry is cached and rebuilt only when the bounds change.
		if(lastw!=w||lasth!=h||lastx!=x||lasty!=y)
			setup(x,y,w,h);
		// The bands are drawn first, so the line, ticks and arrows painted afterwards sit on top
		// of them.
		if(markonemult&&mult1!=null)
			markmult(g,mult1.number,mult1.number);
		if(mult1!=null&&mult2!=null&&mult1.number>0&&mult2.number>0) {
			// The shading band width is the HCF of the two numbers when one divides into the
			// other, or when showrem is set, or when a fraction line's numbers share a factor.
			// Otherwise no bands are drawn.
			if(mult2.n_number!=null)
				markmult(g,mult2.n_number,mult1.number);
			else
				if(mult1.number>mult2.number&&(mult1.number%mult2.number==0||showrem||isfraction&&u.commonfactor(mult1.number,mult2.number)))
					markmult(g,u.HCF(mult2.number,mult1.number),mult1.number);
				else
					if(mult1.number<mult2.number&&(mult2.number%mult1.number==0||showrem||isfraction&&u.commonfactor(mult1.number,mult2.number))) {
						// With a remainder shown on a whole-number line, the bands use the smaller
						// number itself, not the HCF.
						if(isfraction||!showrem||mult2.number%mult1.number==0)
							markmult(g,u.HCF(mult2.number,mult1.number),mult2.number);
						else
							markmult(g,mult1.number,mult2.number);
					}
		}
		g.setFont(font);
		g.setColor(color);
		if(axis)
			g.drawLine(vlinex,vliney1,vlinex,vliney2);
		g.drawLine(linex1,liney,linex2,liney);
		for(int c=0;c<marktot;c++) {
			marks[c].paint(g);
			if (axis && ymarks[c] != null)
				ymarks[c].paint(g);
		}
		for(int c=0;c<arrowtot;c++)
			arrows[c].paint(g);
    }

    /**
     * Fills bands of width d from 0, alternating the two colours, and stops before the remainder.
     * Example: d=3, n=10, multinc=0 gives end=9 and bands 0-3, 3-6 and 6-9.
     */
    void markmult(Graphics g,int d,int n) {
		int b=0;
		// When the remainder would reach multinc, the grouping is incomplete and nothing is
		// shaded.
		if(multinc>0)
			if(n %d>=multinc)
				return;
		int end;
		if(multinc!=0)
			end=n-Math.max(n%d,n%multinc);
		else end=n-n%d;
		for(int c=0;c<end;c+=d) {
			g.setColor(b!=0?mult1color:mult2color);
			g.fillRect(getx(c),liney-smallticklen,getx(c+d)-getx(c),2*smallticklen);
			b=b==0?1:0;
		}
    }

    /**
     * Same banding with an n step, advanced with n.add for as long as n.l(c, nlim) holds.
     */
    void markmult(Graphics g,n d,int lim) {
		int b=0;
		n nlim=new n(lim,1);
		for(n c=n.n0;n.l(c,nlim);c=n.add(c,d)) {
			g.setColor(b!=0?mult1color:mult2color);
			g.fillRect(getx(c),liney-smallticklen,getx(n.add(c,d))-getx(c),2*smallticklen);
			b=b==0?1:0;
		}
    }

    /**
     * Places a tick at every onum from from to to, replacing any existing mark at that value; onum
     * must be positive, or the loop never ends.
     */
    public void addticks(int onum,int numtype,int over,int under,Color col) {
        for(int c=from;c<=to;c+=onum) {
			// Only labelled ticks (numtype != 0) count toward tickInc, which limitFontSize uses to
			// fit labels.
			if(tickInc<onum&&numtype!=0)
				tickInc=onum;
			removemark(c);
			addmark(c,numtype,over,under,col);
			// For fraction display types 2 and 3, the label is built from the two-argument n
			// constructor rather than the typed one used in addmark.
			if(isfraction&&(type==2||type==3)){
                marks[marktot-1].nn=new n(c,lcm);
                marks[marktot-1].s=marks[marktot-1].nn.toString();
			}
		}
    }

    /**
     * When shownum is off, the mark is added with row 0, so paint draws its tick but no label.
     */
    public mark addmarkdemo(int onum,int numtype,int over,int under,Color col) {
		if(shownum) return addmark(onum,numtype,over,under,col);
		return addmark(onum,0,over,under,col);
    }

    /**
     * Builds a mark and appends it; in axis mode a twin vertical mark goes into ymarks at the same
     * index, so the two arrays stay parallel.
     */
    public mark addmark(int onum,int numtype,int over,int under,Color col) {
		mark m=new mark();
		m.numberpos=numtype;
		m.number=onum;
		if(isfraction) m.nn=new n(onum,lcm,type);
		m.over=over;
		m.under=under;
        m.color=col;
        if(marktot>=marks.length) {
            mark[] next=new mark[marks.length+40];
            System.arraycopy(marks,0,next,0,marks.length);
            marks=next;
        }
		if (axis){
			mark vm=new mark();
			vm.numberpos=numtype;
			vm.number=onum;
			vm.over=over;
			vm.under=under;
			vm.color=col;
			vm.isVertical=true;
			if(marktot>=ymarks.length) {
				mark[] next=new mark[ymarks.length+40];
				System.arraycopy(ymarks,0,next,0,ymarks.length);
				ymarks=next;
			}
			ymarks[marktot]=vm;
		}
		marks[marktot++]=m;
		return m;
    }

    public void removemark(mark m) {
		for(int c=0;c<marktot;c++)
			if(marks[c]==m) {
				// Shifts later entries down one slot so the arrays stay packed and ymarks stays
				// aligned with marks.
				if(--marktot>c) {
					System.arraycopy(marks,c+1,marks,c,marktot-c);
					if(axis)
						System.arraycopy(ymarks,c+1,ymarks,c,marktot-c);
				}
				return;
			}
    }

    /**
     * Removes every mark at value n; after a removal c-- re-examines the entry shifted into the
     * current slot.
     */
    public void removemark(int n) {
		for(int c=0;c<marktot;c++)
			if(marks[c].number==n) {
				if(--marktot>c) {
					System.arraycopy(marks,c+1,marks,c,marktot-c);
					if(axis) {
						System.arraycopy(ymarks, c + 1, ymarks, c, marktot - c);
					}
				}
				c--;
			}
    }

    public arrow addarrow(int n1,int n2,Color col) {
		arrow newarrow=new arrow();
		newarrow.numberfrom=n1;
		newarrow.numberto=n2;
		newarrow.color2=col;
        newarrow.color=col;
        if(arrowtot>=arrows.length) {
            arrow[] next=new arrow[arrows.length+40];
            System.arraycopy(arrows,0,next,0,arrows.length);
            arrows=next;
        }
		arrows[arrowtot++]=newarrow;
		return newarrow;
    }

    /**
     * Removes the arrow by identity and closes the gap.
     */
    public void removearrow(arrow target) {
		for(int c=0;c<arrowtot;c++)
			if(arrows[c]==target) {
				if(--arrowtot>c)
					System.arraycopy(arrows,c+1,arrows,c,arrowtot-c);
				return;
			}
    }

    /**
     * && binds tighter than ||. Sums without multiplication or division always qualify; fraction
     * sums qualify with at most two decimal places, or with three numbers all greater than 1.
     */
    public static boolean canaction(onesum o) {
		return !o.gotmult&&!o.gotdiv||o.isfraction&&n.maxdecplaces(o.n_numbers)<=2||o.isfraction&&o.numbers.length==3&&u.min(o.numbers)>1;
    }

    public actionnumberline newactionnumberline(sum.calc[] as,sum.calc[] as2,runMovers r,sum f) {
		return new actionnumberline(as,as2,r,f);
    }

    /**
     * Animation state machine. execute runs each frame; while currval differs from nextval it
     * animates a jump until jumptime, then waits until nexttime before next picks the following
     * step.
     */
    public class actionnumberline extends runMovers.afterDraw {
		long starttime=-1,nexttime;
        long jumptime;
        int[] specialinc;

        static final byte MOVE=1,FINALMOVE=6, ENDRUN=7, PAUSEATSTART =8;
        byte lastact;

        int curr1=-1,curr2=-1,accumno,currtype,currpos,carrytype,currdiff;
        sum.calc[] calc1,calc2,c;
        sum.calc cc;
        int maxlen;
        boolean crossedeq,lastaction,doneadds,donesubs,doingmissing;
        boolean fix1;
        sum fromsum;

        int currval,nextval,incval;
        mark movemark,currmark,nextmark;
        arrow movearrow;
        runMovers manager;
        int sofar,vpos;

		public actionnumberline(sum.calc calc1[],sum.calc calc2[],runMovers m,sum f) {
			this.calc1=calc1;
			this.calc2=calc2;
			fromsum=f;
			if(fromsum!=null) negatives=fromsum.negatives;
			manager=m;
			// The first step waits MOVETIME and then, because lastact is PAUSEATSTART, enters
			// nextactiongroup.
			nexttime= sharkGame.gtime()+MOVETIME;
			lastact = PAUSEATSTART;
		}

		/**
		 * Advances first through calc1 and then calc2, starting only entries with no missing value
		 * and more than one term. When neither side has one, it crosses the equals sign once to
		 * the other side and then ends the demo.
		 */
		void nextactiongroup() {
			if(curr1+1<calc1.length&&!calc1[curr1+1].hasmissing()) {
				curr1++;
				if(calc1[curr1].c!=null&&calc1[curr1].c.length>1) {
					start(calc1[curr1]);
					// Marks the group as the last action when the other side is a single missing
					// value; nextaction ends the run once crossedeq is set.
					lastaction=(curr1==calc1.length-1&&calc2.length==1&&calc2[0].missing);
					return;
				}
			}
			if(curr2+1<calc2.length&&!calc2[curr2+1].hasmissing()) {
				curr2++;
				if(calc2[curr2].c!=null&&calc2[curr2].c.length>1) {
					start(calc2[curr2]);
					lastaction=(curr2==calc2.length-1&&calc1.length==1&&calc1[0].missing);
					return;
				}
			}
			curr1=Math.max(0,curr1);
			curr2=Math.max(0,curr2);
			if(!calc1[curr1].hasmissing()&&!crossedeq) {
				crossedeq=true;
				start(calc2[curr2]);
			}
			else if(!calc2[curr2].hasmissing()&&!crossedeq) {
				crossedeq=true;
				start(calc1[curr1]);
			}
			else
			{ended =true; onesum.enddemo =true;}
		}

		/**
		 * Sets up one calculation: puts a red starting mark at 0, chooses the accumulator term and
		 * its value, and resets the add/sub/mult phases before the first nextaction.
		 */
		void start(sum.calc b) {
			cc=b;
			c=cc.c;
			if(c==null) {
				ended =true; onesum.enddemo =true;
				lastact = ENDRUN;
				return;
			}
			int[] nbs=new int[c.length];
			for(int i=0;i<c.length;i++)
				nbs[i]=c[i].getval();
			currmark=addmarkdemo(0,-2,3,0,Color.red);
			if(negatives) {
				currmark.setnum(currval=nextval=calc1[0].c[0].getval());
			} else
			if(!c[0].hasmissing()) {
				// When a value is missing on this side (unless the second term divides), the known
				// value from the other side is also marked in red as a target.
				if(cc.hasmissing()&& c[1].op !=3) {
					if(calc1[0].hasmissing())
						addmarkdemo(calc2[0].getval(),-2,3,0,Color.red);
					else
						addmarkdemo(calc1[0].getval(),-2,3,0,Color.red);
				}
				int max=-1;
				for(int i=0;i<c.length;i++)
				if(c[i].op ==0&&!isfraction){
					if(!c[i].hasmissing()&&(i==0&&wordlist.addfirst()==1
						||wordlist.addfirst()==0&&nbs[i]>max)) {
						currmark.setnum(currval=nextval=c[accumno=i].getval());
						max=nbs[i];
					}
				} else {
					currmark.setnum(currval=nextval=c[accumno=0].getval());
					break;
				}
			}
			else {
				if(calc1[0].hasmissing()) {
					currmark.setnum(currval=nextval=calc2[0].getval());
				} else
					currmark.setnum(currval=nextval=calc1[0].getval());
			}
			// maxlen is the longest term's digit count; it bounds the place values visited when
			// working up from the units.
			maxlen=0;
			for(int i=0;i<c.length;i++)
				maxlen=Math.max(maxlen,u.numberlen(c[i].getval()));
			// Place-by-place processing starts at 1 for units-first or negatives; otherwise it
			// starts from a u.tenpower entry chosen by the digit count of to.
			currtype=wordlist.unitstart||negatives?1:u.tenpower[u.numberlen(to)-1];
			currpos=-1;
			lastact =0;
			donesubs=false;
			doneadds=false;
			doingmissing=false;
			nextaction();
		}

		/**
		 * Runs the phases in order: additions place by place, then subtractions, then
		 * multiplication or division. Each call schedules one jump and returns, and recursion
		 * moves to the next place or phase.
		 */
		void nextaction() {
			if(lastaction&&crossedeq) {
				ended=true; onesum.enddemo =true;
				return;
			}
			// With negatives, the whole second term is one jump in unit steps, taking half a
			// MOVETIME per step.
			if(negatives) {
				currpos=1;
				nextval=calc2[0].getval();
				int steps=c[1].getval();
				jumptime= sharkGame.gtime()+MOVETIME*steps/2;
				nexttime= sharkGame.gtime()+MOVETIME*(steps/2+1);
				incval=1;
				starttime= sharkGame.gtime();
				return;
			}
			if(!doneadds) {
				currpos++;
				while(currpos<c.length) {
					int digit;
					// digit is the value at place currtype. For example, term 45 at currtype 10
					// gives 4. The accumulator term is skipped, and a second pass (doingmissing)
					// handles only the missing terms.
					if( (!doingmissing&&!c[currpos].hasmissing()&&currpos!=accumno||doingmissing&&currpos>0&&c[currpos].hasmissing())&&((digit=(c[currpos].getval()/currtype)%10)!=0&&c[currpos].op ==0))
					{
						lastact =MOVE;
						// When the first term is missing the sum runs backwards from the known
						// result, so additions move left.
						if(c[0].hasmissing())
							nextval=currval-digit*currtype;
						else
							nextval=currval+digit*currtype;
						incval=currtype;
						// Small places hop unit by unit at half a MOVETIME each, while large
						// places take a full MOVETIME per digit. Example: digit 4 at a small place
						// gives a 2000 ms jump and the next step after 3000 ms.
						if(currtype<u.tenpower[Math.max(0,u.numberlen(to)-2)]) {
							jumptime= sharkGame.gtime()+MOVETIME*digit/2;
							nexttime= sharkGame.gtime()+MOVETIME*(digit/2+1);
						}
						else {
							nexttime=(jumptime= sharkGame.gtime()+MOVETIME*digit)+MOVETIME;
						}
						starttime= sharkGame.gtime();
						return;
					}
					currpos++;
				}
				// After every term is scanned at this place, the place moves up (units-first) or
				// down, and scanning restarts at term 0.
				if(wordlist.unitstart) currtype*=10;else currtype/=10;
				currpos=-1;
				if(wordlist.unitstart&&currtype<u.tenpower[maxlen]||!wordlist.unitstart&&currtype>0) {
					nextaction();
					return;
				}
				// A sum with a missing term repeats the phase once more, restarting at the first
				// place, with doingmissing set.
				if(cc.hasmissing()&&!doingmissing) {
					doingmissing=true;
					currtype=wordlist.unitstart?1:u.tenpower[u.numberlen(to)-1];
					currpos=-1;
					nextaction();
					return;
				}
				doneadds=true;
				currpos=-1;
				currtype=wordlist.unitstart?1:u.tenpower[u.numberlen(to)-1];
				doingmissing=false;
			}
			if(doneadds&&!donesubs) {
				currpos++;
				while(currpos<c.length)
				{
					int digit;
					if((!doingmissing&&!c[currpos].hasmissing()||doingmissing&&c[currpos].hasmissing())
						&&(digit=(c[currpos].getval()/currtype)%10)!=0
						&&c[currpos].op ==1)
					{
						lastact =MOVE;
						if(c[0].hasmissing())
							nextval=currval+digit*currtype;
						else
							nextval=currval-digit*currtype;
						incval=currtype;
						if(currtype<u.tenpower[Math.max(0,u.numberlen(to)-2)]) {
							jumptime= sharkGame.gtime()+MOVETIME*digit/2;
							nexttime= sharkGame.gtime()+MOVETIME*(digit/2+1);
						} else {
							nexttime=(jumptime= sharkGame.gtime()+MOVETIME*digit)+MOVETIME;
						}
						starttime= sharkGame.gtime();
						return;
					}
					currpos++;
				}
				if(wordlist.unitstart) currtype*=10; else currtype/=10;
				currpos=-1;
				if(wordlist.unitstart&&currtype<u.tenpower[maxlen]||!wordlist.unitstart&&currtype>0) {
					nextaction();
					return;
				}
				if(cc.hasmissing()&&!doingmissing) {
					doingmissing=true;
					currtype=wordlist.unitstart?1:u.tenpower[u.numberlen(to)-1];
					currpos=-1;
					nextaction();
					return;
				}
				donesubs=true;
				currpos=-1;
			}
			if(doneadds&&donesubs)
			{
				currpos++;
				while(currpos<c.length){
					// fix1 chooses the step: true hops by the current value mult times, false hops
					// by the multiplier and relabels the start mark with it. Example: 3 times 4
					// with fix1 gives nextval 12 in steps of 3.
					if(currpos>0&&c[currpos].op ==2) {
						if(isfraction)
							fix1=true;
						else if(wordlist.multoption==1&&c[0].getval()<=10)
							fix1=false; //2*7=7+7
						else if(wordlist.multoption==2&&c[currpos].getval()<=10)
							fix1=true; //2*7=2+2+2+2+2+2+2
						else {
							int plusdup;
							fix1=(plusdup=sum.fixedval(fromsum.currsums))==0&&c[currpos].getval()<=10
								||c[currpos].getval()<10&&c[0].getval()>10;
						}

						if(c[0].hasmissing())
							currval=c[0].getval();

						int mult=c[currpos].getval();
						// A fraction multiplier over 10 takes the decimal "of" path: the start
						// becomes a tenth, the result is currval*mult/100, and the arrow label is
						// switched to wording built from startnum.
						if(isfraction&&mult>10) {
							startnum=(new n(currval,lcm,(byte)6)).display();
							currmark.setnum(currval);
							mult1=currmark;
							currval/=10;
                            mult2=addmarkdemo(currval,-2,3,0,Color.red);
							nextval = (currval*mult)/100;
							if(nextval%currval==0)
								incval=currval;
							else
								incval=nextval-currval;
							decimalfractionof=true;
						} else {
							nextval=currval * mult;
							if(fix1) {
								incval=currval;
							}else {
								incval=mult;
								currmark.setnum(currval=mult);
							}
						}

						lastact =MOVE;
						// The jump lasts one MOVETIME per step, so 12 in steps of 3 takes 4
						// MOVETIMEs.
						jumptime= sharkGame.gtime()+MOVETIME*nextval/incval;
						nexttime= sharkGame.gtime()+MOVETIME*(nextval/incval+1);
						starttime= sharkGame.gtime();
						if(c[0].hasmissing()&&!fix1||c[currpos].hasmissing()&&fix1)
							addmarkdemo(nextval,-2,3,0,Color.red);
						else
							if(cc.hasmissing()) {
								int oldval=currval;
								currmark.setnum(currval=nextval);
								nextval=oldval;
								specialinc=getfactors(currval,oldval);
								for(int c=0;c<specialinc.length;c++)
									specialinc[c]=currval/specialinc[c];
								jumptime= sharkGame.gtime()+MOVETIME*specialinc.length;
								nexttime=jumptime+MOVETIME;
							}
						return;
					}
					if(currpos>0&&c[currpos].op ==3) {
						if(c[0].hasmissing())
							currval = c[0].getval();
						nextval = currval;
						if(!cc.hasmissing())
							addmarkdemo(nextval, -2, 3, 0, Color.red).numberpos2 =-3;
						int divd = c[0].getval();
						int divr = c[currpos].getval();
						// fix1 splits the dividend into divr equal parts; otherwise the mark hops
						// by the divisor until it reaches the dividend.
						int div = divd/divr;
						fix1=isdecimal||wordlist.divoption==1&&(div<=10||divr>10)||divr<=10&&div>10;
						currmark.setnum(currval=c[currpos].getval());
						incval=currval;
						if(fix1)
							currmark.setnum(divd);
						lastact =MOVE;
						if(fix1)
							jumptime= sharkGame.gtime()+MOVETIME*incval;
						else
							jumptime= sharkGame.gtime()+MOVETIME*nextval/incval;
						// A missing divisor starts at the dividend; any remainder is split off
						// with a magenta arrow so that the factor hops land exactly.
						if(c[currpos].hasmissing())
						{
							int oldval=currval;
							currmark.setnum(currval=nextval);
							nextval=oldval;
							if(currval%nextval!=0) {
								addmarkdemo(currval,-2,3,0,Color.red).numberpos2=-3;
								addarrow(currval-currval%nextval,currval,Color.magenta);
								currmark.setnum(currval=currval-currval%nextval);
							}
							specialinc=getfactors(currval,nextval);
							for(int c=0;c<specialinc.length;c++)
								specialinc[c]=currval/specialinc[c];
							jumptime= sharkGame.gtime()+MOVETIME*specialinc.length;
						}
						nexttime=jumptime+MOVETIME;
						starttime= sharkGame.gtime();
						return;
					}
					currpos++;
				}
			}
			if(!negatives)
				nextactiongroup();
			else {
				ended =true; onesum.enddemo =true;
			}
		}

		/**
		 * Returns 1 plus every divisor of n from 2 up to n/from. The caller turns these into hop
		 * positions by dividing n by each one.
		 */
		int[] getfactors(int n,int from) {
			int[] res={1};
			for(int d=2;d<=n/from;d++)
				if(n%d==0)
					res=u.addint(res,d);
			return res;
		}

		/**
		 * Moves past a finished jump: the pause leads to the first group and ENDRUN stops;
		 * otherwise nextaction runs, and for add or subtract jumps movemark is cleared first so
		 * the next jump gets a new mark.
		 */
		void next() {
			if(ended) return;
			if(lastact == PAUSEATSTART)
				nextactiongroup();
			else
				if(lastact == ENDRUN)
				{ended =true; onesum.enddemo =true;}
				else
					if((c[currpos].op ==0||c[currpos].op ==1)&&lastact ==MOVE) {
						movemark=null;
						nextaction();
					}
					else
						if(c[currpos].op ==2||c[currpos].op ==3)
							nextaction();
		}

		@Override
		public void execute(long time) {
			if(ended) return;
			// Division on a decimal line keeps animating even when the start and end values are
			// equal.
			if(starttime>=0&&(currval!=nextval||isdecimal&&c[currpos].op ==3)){
				if(time<jumptime) {
				    int jumppos;
					if(specialinc!=null)
						jumppos=specialinc[(int)(specialinc.length*(time- starttime)/(jumptime- starttime))];
					else
						jumppos=(int)(currval+(long)incval*(((nextval-currval)*(time- starttime)/(jumptime- starttime))/incval));
					// A hop still at 0 is not drawn (except with negatives), so no moving mark
					// duplicates the starting mark at zero.
					if(jumppos!=0||negatives) {
						if(movemark==null) {
							movemark=addmarkdemo(jumppos,-2,3,0,Color.red);
							movemark.numberpos2=-3;
							movemark.numberpos3=-4;
							movearrow=addarrow(currval,jumppos,Color.red);
							if(c[currpos].op ==0) movearrow.forceadd=true;
							if(c[currpos].op ==1) movearrow.forcesub=true;
							if(c[currpos].op ==2||c[currpos].op ==3) movearrow.showmult=true;
						}
						// For the equal-parts division, the label shows the part size for the q
						// parts reached so far, and multinc=q limits the shading to complete
						// groups.
						if(c[currpos].op ==3&&fix1) {
							int q=Math.min(incval,1+(int)((long)incval*(time- starttime)/(jumptime- starttime)));
							if(lcm==1)
								movemark.setnum(nextval/q);
							else
								movemark.setnum(new n(nextval,q,(byte)6));
							mult1=currmark;mult2=movemark;multinc=q;
							movearrow.setnum(0,mult1.number-mult1.number%q);
						} else {
							movemark.setnum(jumppos);
							if (movearrow.showmult) {
								mult1 = currmark;
								if(!decimalfractionof){
									mult1 = currmark;mult2 = movemark;
									movearrow.setnum(0, Math.max(mult1.number,mult2.number));
								}else
									movearrow.setnum(0, movemark.number);
							} else
								movearrow.setnum(currval, jumppos);
						}
					}
				}
				else {
					// Final state: places the moving mark at the end, sets the arrow's last span,
					// and shows any division remainder as an unmarked magenta arc.
					if(movemark==null) {
						movemark=addmarkdemo(nextval,-2,3,0,Color.red);
						movemark.numberpos2=-3;
						movearrow=addarrow(currval,nextval,Color.red);
						if(c[currpos].op ==0) movearrow.forceadd=true;
						if(c[currpos].op ==1) movearrow.forcesub=true;
						if(c[currpos].op ==2||c[currpos].op ==3) movearrow.showmult=true;
					}
					movemark.setnum(nextval);
					if(c[currpos].op ==3) {
						if(fix1) {
							int q=incval;
							if(lcm==1)
								movemark.setnum(nextval/q);
							else
								movemark.setnum(new n(nextval,q,(byte)6));
							mult1=currmark;mult2=movemark;multinc=q;
							movearrow.setnum(0,mult1.number-mult1.number%q);
						} else {
							movemark.setnum(nextval - nextval%incval);
							mult1=currmark;mult2=movemark;multinc=incval;
							if (nextval%incval!=0) {
								arrow remarrow=addarrow(nextval - nextval%incval,nextval,Color.magenta);
								remarrow.noarrow=true;
								remarrow.noplus=true;
							}
							movearrow.setnum(0,nextval - nextval%incval);
						}
					} else {
						if (movearrow.showmult) {
							if(!decimalfractionof){
								mult1 = currmark;mult2 = movemark;}
							movearrow.setnum(0, nextval);
						} else
							movearrow.setnum(currval, nextval);
					}
					// Setting currval to nextval ends the jump, so later frames fall through to
					// the wait-for-nexttime branch.
					currval = nextval;
				}
			} else {
				starttime=-1;
				if(time>nexttime)
					next();
			}
		}
    }

    /**
     * A semicircular arc between two values with an optional arrowhead and label; paint draws it
     * from getx positions each frame.
     */
    public class arrow {
        public int numberfrom,numberto;
        public Color color,color2;
        boolean forceadd,forcesub,showmult,noarrow,noplus;

        public void setnum(int n1,int n2) {
			numberfrom=n1;
			numberto=n2;
		}

        void paint(Graphics g) {
			if(numberto==numberfrom) return;
			int hw=Math.abs(getx(numberto)-getx(numberfrom))/2;
			// The arc gets taller with distance: liney=400, to=20 and a gap of 6 give
			// 50+3*400/20=110. Lines scaled by 10 or 100 use fixed fractions of liney, chosen by
			// the gap size.
			int hh=liney/8+Math.abs(numberfrom-numberto)/2*liney/to;
			if(lcm==10) {
				if(to>10&&Math.abs(numberfrom-numberto)<10)
					hh=(liney*3)/16;
				else
					hh=(liney*3)/8;
			} else
				if(lcm==100) {
					if(to<=100&&Math.abs(numberfrom-numberto)>=10||Math.abs(numberfrom-numberto)>=100)
						hh=(liney*3)/8;
					else if(to>100&&Math.abs(numberfrom-numberto)<10)
						hh=(liney*3)/24;
					else
						hh=(liney*3)/12;
				}
			int x1=getx(Math.min(numberfrom,numberto));
			int x2=getx(Math.max(numberfrom,numberto));
			// The height never drops below the lower bound, so the arc's drawn height,
			// 2*hh-6*smallticklen, stays positive.
			hh=Math.max(hh,(smallticklen*6+2)/2);
			g.setColor(color);
			g.drawArc(x1,liney-hh,x2-x1,2*hh-smallticklen*6,0,180);
			g.setColor(color2);
			int arsz=manager.screenwidth/160;
			if(showmult||noarrow)
				;
			else
				if((numberfrom<numberto||forceadd)&&!forcesub)
					g.fillPolygon(new int[]{x1+hw+arsz,x1+hw-arsz,x1+hw-arsz},new int[]{liney-hh,liney-hh-arsz,liney-hh+arsz},3);
				else
					g.fillPolygon(new int[]{x1+hw-arsz,x1+hw+arsz,x1+hw+arsz},new int[]{liney-hh,liney-hh-arsz,liney-hh+arsz},3);


			String s=null;
			g.setFont(font);
			g.setColor(color);
			if(decimalfractionof) {
				String ns;
				// Decimal "of" labels count tenths of the second mark and append the equivalent
				// from a type-1 n, then the "of" text and startnum.
				if(numberto%mult2.number==0) {
					if(numberto/mult2.number==1) {
						ns=("1 "+spokenWord.fractionnames[8]+nmover.oftext+startnum);
					} else
						ns=(numberto/mult2.number)+" "+spokenWord.fractionnamesplural[8]+
							"(="+
							(new n(numberto,mult2.number*10,(byte)1)).toString()
							+")"+nmover.oftext+startnum;
				} else
					ns=((new n(numberto,mult2.number*10,(byte)6)).display())+
						"(="+
						(new n(numberto,mult2.number*10,(byte)1)).toString()
						+")"+nmover.oftext+startnum;
				int w=n.width(nspec,ns),h=n.height(nspec,ns);
				n.paint(g,nspec,ns,
					Math.max(0,x1+hw-w/2),liney-hh-arsz-h,w,h);
			} else
				if(showmult&&mult1!=null&&mult2!=null) {
					if(mult2.n_number!=null)
						s=String.valueOf(mult2.n_number.d);
					else
					if(mult1.number!=0&&mult2.number!=0)
						s= u.numberwithcommas(numberto/Math.min(mult1.number,mult2.number));
				} else if(forceadd)
					s=conv(Math.abs(numberto-numberfrom));
				else if(forcesub)
					s='-'+conv(Math.abs(numberto-numberfrom));
				else if(numberto>numberfrom&&!noplus)
					s='+'+conv(numberto-numberfrom);
				else
					s=conv(numberto-numberfrom);
			if(s!=null&&shownum)
				g.drawString(s,x1+hw-m.stringWidth(s)/2,liney-hh-arsz);
		}

		/**
		 * Scaled lines display the value divided by their scale through a type-6 n; whole-number
		 * lines get comma grouping.
		 */
		String conv(int n) {
			if(lcm==10)
				return (new n(n,10,(byte)6)).display();
			else if(lcm==100)
				return (new n(n,100,(byte)6)).display();
			return u.numberwithcommas(n);
		}
    }

    /**
     * A tick at one value, with tick levels over and under and a label row numberpos. numberpos2
     * and numberpos3 are fallback rows used when the label would collide.
     */
    public class mark {
        public int number,over,under,numberpos,coord;
        public int numberpos2,numberpos3;
        int npos;
        public Color color;
        public int currlcm;
        public int improper_baseplus=-1,improper_baseminus=-1;
        public boolean wantvulgar_improper;
        public String s;
        public n nn;
        n n_number;
        public boolean invisible;
		public boolean isVertical=false;

		/**
		 * Pixel box of the last drawn label, recorded even when hideNum is set.
		 */
		public int numberX,numberY,numberW,numberH;
		public boolean hideNum=false;
		
		public void setnum(int n) {number=n;
			if(isfraction) {
                nn=new n(number,lcm,type);
                s=nn.toString();
            } else
                s=u.numberwithcommas(number);
		}

		public void setnum(n nnn) {
			n_number=nnn;
			// number keeps the truncated quotient v/d, and the label is built from n_number with
			// its d multiplied by lcm.
			number=n_number.v/n_number.d;
			s=(new n(n_number.v,n_number.d*lcm,(byte)6)).display();
		}

		int getxx() {
			if(n_number==null) return getx(number);
			else
				return getx(n_number);
		}

        void paint(Graphics g) {
			int from,to;
			if(isVertical)
			{
				from = vto;
				to = vfrom;
			}
			else
			{
				from = numberline.this.from;
				to = numberline.this.to;
			}
			// Marks outside the range, hidden marks, and marks whose n value has d<=1 are not
			// drawn.
			if(invisible||number>to||number<from||n_number!=null&&n_number.d<=1) return;
			npos=numberpos;
			if(s==null)
				if(isfraction) {
                    s=(nn=new n(number,lcm,type)).toString();
                } else
                    s= u.numberwithcommas(number);
			boolean offset=false;
			int tout;
			if(numberpos2!=0&&shownum) {
				int c;
				// Scans only the marks before this one in marks, so this mark must be in that
				// array. A nearby earlier label with a different value on the same row pushes this
				// label to numberpos2.
				for(c=0;marks[c]!=this;c++)
					if(marks[c].number!=number&&
						marks[c].numberpos==numberpos&&
						Math.abs(getx(marks[c].number)-getx(number))<numberwidth*((marks[c].s.length()+s.length())/2+1))
					{
						// An earlier mark with the same value, row and colour already shows this
						// label, so this one is not drawn at all.
						for(int cc=0;marks[cc]!=this;cc++)
							if(marks[cc].number==number&&
								marks[cc].numberpos==numberpos&&marks[cc].color==color)
								return;
						npos=numberpos2;
						offset=true;
						// If the fallback row is also crowded, a third row is tried the same way.
						if(numberpos3!=0&&shownum) {
							for(c=0;marks[c]!=this;c++)
								if(marks[c].number!=number&&
									marks[c].npos==numberpos2&&
									Math.abs(getx(marks[c].number)-getx(number))<numberwidth*((marks[c].s.length()+s.length())/2+1))
								{
									for(int cc=0;marks[cc]!=this;cc++)
										if(marks[cc].number==number&&
											marks[cc].numberpos==numberpos2&&marks[cc].color==color)
											return;
									npos=numberpos3;
									offset=true;
									break;
								}
						}
						break;
					}
			}
			int pos,tin;
			if (isVertical)
			{
				// Vertical marks are placed from the bottom of the axis, scaled by the horizontal
				// from and to.
				pos = vliney2 - (int) ((long) (vliney2 - vliney1) * (number - numberline.this.from) / (numberline.this.to - numberline.this.from));
				int vx = vlinex;
				int vxx = vlinex;
				tout = vx + ticklen[over];
				tin = vxx - ticklen[under];
			}
			else
			{
				pos = linex1 + (int) ((long) (linex2 - linex1) * (number - numberline.this.from) / (numberline.this.to - numberline.this.from));
				tout = liney - ticklen[over];
				tin = liney + ticklen[under];
			}
			if(pos!=coord) coord=pos;
			g.setColor(color);
			if(npos!=0) {
				int ny;
				if (isVertical)
					ny=Ynumbery[npos + 5];
				else
					ny=numbery[npos+5];
				// A label moved to another row first clears a strip in the background colour, so
				// it stays readable over arcs.
				if(offset) {
					g.setColor(manager.bg);
					g.fillRect(pos-s.length()*numberwidth/2-numberwidth,ny-smallticklen-m.getAscent(),
						(s.length()+2)*numberwidth,m.getAscent()+1);
					g.setColor(color);
				}
				if(isfraction&&n_number==null) {
					int w=nn.width(nspec),h=nn.height(nspec);
					int nx,ty;
					if (isVertical) {
						ty = Math.min(manager.screenwidth - w, pos - h / 2);
						nx = Math.min(manager.screenheight, vlinex - smallticklen - w);
						nx = nx-20;
					}
					else {
						// Fraction labels are centred on the tick, and kept within the screen
						// width and above the screen's bottom edge.
						nx = Math.min(manager.screenwidth - w, pos - w / 2);
						ty = Math.min(manager.screenheight - h, ny - h);
					}
					if(realfractions&&ny<liney && !isVertical) {
						g.setColor(Color.lightGray);
						g.fillOval(nx-w/2,ty,w*2,h);
					}
					numberX=nx; numberY=ty; numberW=w; numberH=h;
					g.setColor(color);
                    if(!hideNum)
                        nn.paint(g,nspec,nx,ty,w,h);
					// With currlcm set, non-whole positions on display types up to 4 also show an
					// equivalent with denominator currlcm under the line, plus a mixed or "base
					// plus/minus" form on row 4 when those fields ask for it.
					if(currlcm!=0&&number%lcm!=0&&(nn.v*currlcm)%nn.d==0&&type<=4)
						if(currlcm!=(new n(nn.v,nn.d)).d||nn.v>nn.d) {
                            n n1=new n((nn.v*currlcm)/nn.d,currlcm,(byte)2);
							int w1=n1.width(nspec);
							int nx1=Math.min(manager.screenwidth-w1,pos-w1/2);
							n1.paint(g,nspec,nx1,liney,w1,h);
							if(wantvulgar_improper&&n1.v>n1.d) {
								n nv=new n((nn.v*currlcm)/nn.d,currlcm,(byte)3);
								int wv=nv.width(nspec);
								int nxv=Math.min(manager.screenwidth-wv,pos-wv/2);
								nv.paint(g,nspec,nxv,numbery[4],wv,h);
							}
							else if(improper_baseplus>=0&&number>improper_baseplus*lcm) {
                                int nomerator=((number-improper_baseplus*lcm)*currlcm)/lcm;
								n ni=new n(nomerator,currlcm,(byte)3);
								if ((improper_baseplus>0)) {
									String ns=(String.valueOf(improper_baseplus)
											+'+'+ni.toString());
									int wv=n.width(nspec,ns);
									int nxv=Math.min(manager.screenwidth-wv,pos-wv/2);
									n.paint(g,nspec,ns,nxv,numbery[4],wv,h);
								}
								else if (ni.v>ni.d) {
									int wv=ni.width(nspec);
									int nxv=Math.min(manager.screenwidth-wv,pos-wv/2);
									ni.paint(g,nspec,nxv,numbery[4],wv,h);
								}
							}
							else if(improper_baseminus>=0&&number<improper_baseminus*lcm) {
								String ns=(String.valueOf(improper_baseminus)
										+'-'+(new n((improper_baseminus*lcm-
												number)*currlcm/lcm,currlcm,
										(byte)3)).toString());
								int wv=n.width(nspec,ns);
								int nxv=Math.min(manager.screenwidth-wv,pos-wv/2);
								n.paint(g,nspec,ns,nxv,numbery[4],wv,h);
							}
						}
				} else {
					int ny2,nx2;
					if (isVertical) {
						nx2 =(int)(Math.min(manager.screenheight, ny - smallticklen)-m.getStringBounds(s,g).getBounds().getWidth()+numberwidth*2);
						ny2 =Math.min(manager.screenwidth - numberwidth * s.length(),pos + numberheight/2);
					} else {
						nx2 =Math.min(manager.screenwidth - numberwidth * s.length(),pos - numberwidth * s.length() / 2);
						ny2=Math.min(manager.screenheight, ny - smallticklen);
					}
					numberX=nx2; numberY=ny2; numberW=numberwidth; numberH=numberheight;
					if(!hideNum)
						g.drawString(s,nx2,ny2);
				}
				// The tick stretches to meet its label: even values stop a full smallticklen short
				// of the label row and odd values half that, so alternate ticks look different.
				if(npos>0)
					if (isVertical)
					{
						if ((number & 1) == 0)
							tout = ny + smallticklen;
						else
							tout = ny + smallticklen / 2;
					}
					else
						if((number&1)==0)
							tout=ny-smallticklen;
						else
							tout=ny-smallticklen/2;
				else
					if((number&1)==0)
						if (isVertical)
							tin = ny + numberdepth - smallticklen;
						else
							tin=ny-numberdepth+smallticklen;
					else
						if (isVertical)
							tin = ny + numberdepth - smallticklen/2;

						else
							tin=ny-numberdepth+smallticklen/2;
			}

			// Ticks with both levels above 1 are drawn as 3-pixel bars; others are single lines.
			if(tout!=tin)
				if(over>1 &&under>1)
					g.fillRect(pos-1,tout,3,tin-tout+1);
				else
					if (isVertical)
						g.drawLine(tout,pos,tin,pos);
					else
						g.drawLine(pos,tout,pos,tin);
        }
    }
}
