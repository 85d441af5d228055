/*
 * A number-line game: a number is spoken (and optionally shown), and the player clicks the dummy
 * standing over that spot on the line to knock it down. The constructor picks whole or fractional
 * numbers, fixes the line's range and ticks, and adds the line as a mover. afterDraw builds one
 * dummy per number on the first draw, then advances curr and says the next number whenever
 * wantnext is set. A click starts a dummy's bang, paint turns the bang into a fall, and reduced
 * judges the fall, either scoring and asking for the next number or raising the dummy and
 * recording an error. After the last number, fallen dummies rise (end1), then hats fly off (end2)
 * and the score comes ENDINT later.
 */
package shark.games;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.noise;
import shark.numberline;
import shark.options;
import shark.sharkGame;
import shark.spokenWord;
import shark.u;

public class knockdown extends sharkGame {
	/**
	 * Range of the whole-number line; to starts as the largest number and is then rounded up to a
	 * tidy end, and from is -to when negatives are allowed.
	 */
	int from,to;
	numberline numberline; // numberline as MOVER
	java.awt.Font font;
	java.awt.FontMetrics m;

	java.awt.Color color=java.awt.Color.black;

	dummy[] dummies;
	/**
	 * Durations compared against gtime differences: the end pause, the bang flash, and one fall or
	 * rise.
	 */
	final static int ENDINT=2000;
	final static int BANGINT=300;
	final static int FALLINT=600;
	/**
	 * Screen positions use a 16384-unit virtual scale, converted to pixels with screenwidth or
	 * screenheight.
	 */
	int liney=12288; // 3/4 down the screen

	/**
	 * Set when the current number has been found, or when a dummy finishes rising in the end
	 * phase; afterDraw consumes it.
	 */
	boolean wantnext;
	boolean end1,end2,hadscore;
	int[] numbers;
	boolean approx,see,nonoises;
	/**
	 * Starts at -1 so the first ++curr in afterDraw selects index 0.
	 */
	int curr=-1;

	shownum shownum; // shows the current number
	/**
	 * Shared by every dummy and by the end phase; only one animation runs at a time because click
	 * refuses input while any dummy is busy.
	 */
	long starttick;

	java.awt.Color stringcolor;

	boolean isfraction;
	int decplaces;
	/**
	 * Fraction values; numbers later holds the same values scaled to numberline.lcm units.
	 */
	n[] nn;
	n.nspec ns;
	boolean canapprox;

	public knockdown() {
		errors=true;
		gamescore1=true;
		peeps=false;

		listen=true;
		peep=false;
		wantspeed=false;

		gamePanel.dontstart=true;
		stringcolor=u.verybrightcolor(gamePanel.getBackground());

		if (rgame.currsum.isfraction) {
			isfraction=true;
			decplaces=fractionspec.decimalplaces();
			if (decplaces==2) {
				nn=fractionspec.getnsums(6,20);
				// up to 4 values below a tenth, the rest at least a tenth
				n[] ns=new n[0];
				for(int l=0;l<nn.length && ns.length<4;l++) {
					if (n.l(nn[l],n.ntenth)) ns=u.addn(ns,nn[l]);
				}
				// Tops the list up to at most 10 values of a tenth or more.
				for(int l=0;l<nn.length && ns.length<10;l++) {
					if (n.ge(nn[l],n.ntenth)) ns=u.addn(ns,nn[l]);
				}
				nn=n.shuffle(ns);
			} else nn=fractionspec.getnsums(6,10);
			if (fractionspec.haspercent()) u.shuffle(nn); // jumble up order
			optionlist=new String[] {"knockdown-see","knockdown-nonoises"};
			see=options.option(optionlist[0]);
			nonoises=options.option(optionlist[1]);
			if (see) shownum=new shownum();
		} else {
			numbers=rgame.currsum.shufflednum_noncontig(-1);
			// to becomes the largest number drawn, which sets the line's range.
			for(int i=0;i<numbers.length;i++) to=java.lang.Math.max(to,numbers[i]);

			from=rgame.currsum.negatives ? -to : 0;

			if (to>50) {
				optionlist=new String[] {"knockdown-see","knockdown-nonoises","knockdown-approx"};
				approx=options.option(optionlist[2]);
				canapprox=true;
			} else optionlist=new String[] {"knockdown-see","knockdown-nonoises"};
			see=options.option(optionlist[0]);
			nonoises=options.option(optionlist[1]);
			if (see) shownum = new shownum();
			// Large ranges are thinned so that no two numbers crowd the same spot.
			if (to>100) modify2();
		}
		buildTopPanel();
		markoption();
		if (isfraction) {
			n.sizefont(nn,ns=new n.nspec(),screenwidth/20,screenheight*nn.length/12);
			m=ns.m;
			font=ns.f;
			numberline=new numberline(ns,nn,color);

			numbers=new int[nn.length];
			// Positions in lcm units, e.g. 3/4 with lcm 8 gives 6.
			for(int i=0;i<nn.length;i++) numbers[i]=(nn[i].v*numberline.lcm)/nn[i].d;

			numberline.w=14745;
			numberline.h=16384/4;
			if (fractionspec.haspercent()) {
				// k is one percent in lcm units, so ticks fall at 1, 5, 10, 50 and 100 percent.
				int k=numberline.lcm/100;
				numberline.addticks(1*k,0,1,0,color);
				numberline.addticks(5*k,0,2,1,color);
				numberline.addticks(10*k,0,2,2,color);
				numberline.addticks(50*k,0,3,3,color);
				numberline.addticks(100*k,-1,3,2,color);
			} else {
				switch(fractionspec.decimalplaces()) {
		        	case 1:
						numberline.addticks(1,0,1,1,color);
						numberline.addticks(5,0,2,1,color);
						numberline.addticks(10,-1,2,2,color);
						break;
					case 2:
						numberline.addticks(1,0,1,0,color);
						numberline.addticks(5,0,2,0,color);
						numberline.addticks(10,0,3,0,color);
						numberline.addticks(50,0,4,1,color);
						numberline.addticks(100,-1,4,1,color);
						break;
					default:
						// Eighth and quarter ticks are added only when lcm divides evenly.
						if (numberline.lcm%8==0) numberline.addticks(numberline.lcm/8,0,1,0,color);
						if (numberline.lcm%4==0) numberline.addticks(numberline.lcm/4,0,1,0,color);
						numberline.addticks(numberline.lcm/2,0,1,1,color);
						numberline.addticks(numberline.lcm,-1,2,2,color);
						break;
				}
			}
		} else {
			font=sharkGame.sizeFont(
				new String[] {u.numberwithcommas(to)},screenwidth/20,screenheight/12);
			m=getFontMetrics(font);
			numberline=new numberline(font,from,to,color);
			numberline.w=14745;
			numberline.h=16384/4;
			// Each branch rounds to up to a tidy end, e.g. 37 becomes 50, and picks tick spacings
			// to suit.
			if (to<=5) {
				to=5;
				numberline.addticks(1,0,1,1,color);
				numberline.addticks(5,-1,2,2,color);
			} else if (to<=10) {
				to=10;
				numberline.addticks(1,0,1,1,color);
				if (from>=0) numberline.addmark(5,-1,2,2,color);
				else numberline.addticks(5,0,2,1,color);
				numberline.addticks(10,-1,3,3,color);
			} else if (to<=20) {
				to=20;
				numberline.addticks(1,0,1,1,color);
				numberline.addticks(5,0,2,2,color);
				numberline.addticks(10,-1,3,3,color);
			} else if (to<=50) {
				to=50;
				numberline.addticks(1,0,1,1,color);
				numberline.addticks(5,0,2,2,color);
				numberline.addticks(10,-1,3,3,color);
			} else if (to<=100) {
				to=100;
				numberline.addticks(1,0,1,1,color);
				numberline.addticks(5,0,2,2,color);
				numberline.addticks(10,0,3,3,color);
				numberline.addticks(50,-1,3,3,color);
			} else if (to<=150) {
				to=150;
				numberline.addticks(5,0,2,2,color);
				numberline.addticks(10,0,3,3,color);
				numberline.addticks(50,-1,3,3,color);
			} else if (to<=u.tenpower[u.numberlen(to-1)-1]*3/2) {
				to=u.tenpower[u.numberlen(to-1)-1]*3/2;
				numberline.addticks(to/30,0,1,1,color);
				numberline.addticks(to/15,-1,2,2,color);
			} else {
				to=u.tenpower[u.numberlen(to-1)];
				numberline.addticks(to/20,0,1,1,color);
				numberline.addticks(to/10,-1,2,2,color);
			}
		}
		// approx uses the rounded to, so it must run after the tick branches above.
		if (approx && !rgame.currsum.isfraction) { // drop numbers that round to zero
			for(int i=numbers.length-1;i>=0;i--) {
				if (approx(numbers[i])==0) numbers=u.removeint(numbers,i);
			}
		}
		addMover(numberline,16384/20,10240);

		if (approx) modify();

		help(canapprox ? approx ? "help_knockdowna" : "help_knockdown" : "help_knockdownb");
		gamePanel.clearWholeScreen=true;
		gamePanel.dontstart=false;
		wantnext=true;
	}

	public void restart() {
		super.restart();
		if (to>=100) approx=options.option(optionlist[2]);
		see=options.option(optionlist[0]);
		nonoises=options.option(optionlist[1]);
		markoption();
		if (see) shownum=new shownum();
		else shownum=null;

		help(canapprox ? approx ? "help_knockdowna" : "help_knockdown" : "help_knockdownb");
		if (approx) modify();

		// Nulling dummies makes afterDraw rebuild them with fresh looks and positions.
		dummies=null;
		addMover(numberline,numberline.x,numberline.y);
		curr=-1;
		wantnext=true;
	}

	/**
	 * Ignores clicks during the end phase or while any dummy is animating. One hit wins outright;
	 * among overlapping hits, the dummy holding the current (rounded) number is preferred, else
	 * the last one found.
	 */
	public boolean click(int mx,int my) {
		if (end1) return true;
		for(int k=0;k<dummies.length;k++)
			if (dummies[k].falling || dummies[k].rising || dummies[k].rough) return true;
		int[] hits=new int[0];
		for(int k=0;k<dummies.length;k++) {
			if (dummies[k].tryclick()) hits=u.addint(hits,k);
		}
		if (hits.length==1) {
			dummies[hits[0]].hit();
			return true;
		}
		for(int i=0;i<hits.length;i++)
			if (dummies[hits[i]].num==approx(numbers[curr])) {
				dummies[hits[i]].hit();
				return true;
			}
		if (hits.length>0) dummies[hits[hits.length-1]].hit();
		return true;
	}

	public void afterDraw(long gt) {
		if (dummies==null) {
			// Built here rather than in the constructor; each dummy's constructor scans the partly
			// filled array for overlaps and stops at the first null.
			dummies=new dummy[numbers.length];
			for(int k=0;k<dummies.length;k++) dummies[k]=new dummy(numbers[k]);
		}
		gamePanel.bringtotop(numberline);
		if (wantnext) {
			wantnext=false;
			if (++curr>=numbers.length) {
				currnumber=NONUM;
				n_currnumber=null;

				if (optionButton!=null) optionButton.setEnabled(false);
				if (see) shownum.num=null;
				if (!end1) {
					end1=true;
					for(int k=0;k<dummies.length;k++) {
						// Fallen dummies stand up again; the end of each rise sets wantnext, which
						// leads to end2 on a later draw.
						starttick=gtime; // start end
						if (dummies[k].down) dummies[k].rising=true;
					}
				} else if (!end2) {
					end2=true;
					starttick=gtime;
				}
			} else {
				if (delayedflip && !completed) flip();
				if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(1)) return;
				// Flushes pending speech so the new number is not queued behind old words.
				spokenWord.flushspeaker(true);

				if (see) shownum.num=isfraction ? nn[curr].toString() : u.numberwithcommas(numbers[curr]);
				if (isfraction) (n_currnumber=nn[curr]).say();
				else spokenWord.findandsay(currnumber=numbers[curr]);
			}
		}
		if (end2 && gtime>starttick+ENDINT && !hadscore) {
			hadscore=true;
			score(gametot1);
			exit(3000);
		}
	}

	/**
	 * Rounds to the nearest tp, where tp depends on the digit count of to. The remainder is made
	 * non-negative, so negatives work, and an exact half rounds down: with tp 10, -23 has r 7 and
	 * gives -20, while 45 has r 5 and gives 40.
	 */
	int approx(int num) {
		if (approx) {
			int tp=u.tenpower[u.numberlen(to)-2];
			int r=((num%tp)+tp)%tp;
			return r > tp/2 ? num-r+tp : num-r;
		} else return num;
	}

	/**
	 * Drops each number within to/(len*3) of an earlier one, e.g. a gap of 10 when to is 300 and
	 * there are 10 numbers. If fewer than half survive, a new set is drawn and checked again.
	 */
	void modify2() {
		for(;;) {
			int len=numbers.length;
			for(int i=0;i<numbers.length;i++) {
				for(int j=0;j<i;j++) {
					if (java.lang.Math.abs(numbers[i]-numbers[j])<to/(len*3)) {
						numbers=u.removeint(numbers,i);
						i--;
						break;
					}
				}
			}
			if (numbers.length<len/2) numbers=rgame.currsum.shufflednum_noncontig(-1);
			else break;
		}
	}

	/**
	 * Numbers lying exactly on a multiple of tp or halfway between would round ambiguously, so
	 * each is moved a random amount within half a tp. Zero always moves up, and a number at to
	 * always moves down. The message then names the rounding unit.
	 */
	void modify() { // on endpoints
		final int tp=u.tenpower[u.numberlen(to)-2];
		for(int i=0;i<numbers.length;i++) {
			int k=numbers[i];
			if (Math.abs(k%tp)==tp/2 || k%tp==0) {
				if (k<to && (k==0 || u.rand(2)==1))
					numbers[i]=k+1+u.rand(tp/2-1);
				else
					numbers[i]=k-1-u.rand(tp/2-1);
			}
		}
		showmessage(
			u.edit(rgame.getParm("round"),u.numberwithcommas(tp)),
			2730,14848,
			13653,15872,
			java.awt.Color.white
		);
	}

	/**
	 * Rounded box centred in the band just below the line, showing the current number as text or
	 * as a fraction.
	 */
	class shownum extends mover {
		String num;
		java.awt.Color color=u.darkcolor();
		java.awt.Font font;
		java.awt.FontMetrics m;

		shownum() {
			super(false);
			w=16384/5; // smallish
			h=16384/10;
			font=sharkGame.sizeFont(
				new String[] {u.numberwithcommas(to)},screenwidth/5,screenheight/10);
			m=getFontMetrics(font);
			addMover(this,16384/2-w/2,liney+(16384/4-h)/2);
			// Shrunk after being added, so only the drawn height is smaller, not the placement.
			if (approx) h-=512;
		}
		public void paint(java.awt.Graphics g,int x,int y,int w,int h) {
			if (num==null) return;
			g.setColor(color);
			g.fillRoundRect(x,y,w,h,h/4,h/4);
			g.setColor(white());
			if (isfraction) n.paint(g,ns,num,x,y,w,h);
			else {
				g.setFont(font);
				g.drawString(num,x+w/2-m.stringWidth(num)/2,y+h/2+m.getAscent()/2);
			}
		}
	}

	/**
	 * A face with ears, eyes, mouth and hat of random sizes, standing on a string above its number
	 * on the line.
	 */
	class dummy extends mover {
		int num,x,y,headw,headd,eyew,eyed,eyex,eyey,mouthw,mouthd,mouthy,earw,eard,earx,eary,
			hatw,hatd,brimw,brimthick=2+u.rand(3),haty;
		boolean hatsq;
		java.awt.Color facecolor,hatcolor,
			eyecolor=u.bluecolor(),
			mouthcolor=java.awt.Color.red.darker();

		final static int MINHEADW=273;
		final static int MINHEADD=512;
		final static int MAXHEADW=546;
		final static int MAXHEADD=1024;

		static final int MINY=8192/10;

		boolean down,falling,rising,rough;
		{
			// Re-picks the face colour until it stands apart from the background.
			do {
				facecolor=u.brightcolor();
			} while (u.tooclose(facecolor,background));
			hatcolor=u.darkcolor();
		}

		dummy(int p) {
			// Stored already rounded, so the dummy stands at the rounded spot and matches
			// approx(numbers[curr]) in reduced and click.
			num=approx(p);
			headd=MINHEADD+u.rand(MAXHEADD-MINHEADD+1);
			headw=MINHEADW+u.rand(MAXHEADW-MINHEADW+1);

			int em=headw/4,en=headd/4,bm=headw/2,bn=headd/2;
			int ceyem=headw/5,ceyen=headd/5,deyem=headw/2,deyen=headd/2;
			int mm=headw/3,mn=headd/5,dmm=headw*2/3,dmn=headd/3;

			int hm=headw/3,hn=headd/3;

			eard=en+u.rand(bn-en+1);
			earw=em+u.rand(bm-em+1);
			earx=(headw*5)/4-u.rand(headw/2);
			eary=-headd/4+u.rand(headd/2);

			eyed=ceyen+u.rand(deyen-ceyen+1);
			eyew=ceyem+u.rand(deyem-ceyem+1);
			eyex=headw/2+u.rand(headw/4);
			eyey=-headd/2+u.rand(headd/2);

			mouthd=mn+u.rand(dmn-mn+1);
			mouthw=mm+u.rand(dmm-mm+1);
			mouthy=headd/4+u.rand(headd/4);

			hatd=hn+u.rand(headd-hn+1);
			hatw=hm+u.rand(headw-hm+1);
			brimw=hatw*3/2+u.rand(hatw*3-hatw*3/2+1);
			haty=-headd+u.rand(headd/4);
			hatsq=u.rand(2)==1;

			// Random height above the line, at least MINY clear of it.
			y=liney-headd-MINY-u.rand((liney-headd-MINY)/2);
			// getx gives pixels, so the product converts back to 16384 units.
			x=(numberline.getx(num)*16384)/screenwidth;
			boolean first=true;
			// On the first clash y drops to the lowest allowed spot, and each further clash lifts
			// it by about one pixel; every move rescans all placed dummies, and the search gives
			// up once y passes headd.
			for(int i=0;i<dummies.length && dummies[i]!=null;i++) { // avoid any overlapping
				if (java.lang.Math.abs(dummies[i].x-x)<headw+dummies[i].headw
						&& java.lang.Math.abs(dummies[i].y-y)<headd+dummies[i].headd+(dummies[i].hatd+hatd)/2) {
					if (first) y=liney-headd-MINY;
					else y-=16384/screenheight;
					first=false;
					i=-1; // rescan from the start
					if (y<headd) break;
				}
			}

			// A small mover box; paint draws the face from this.x and this.y, not from its
			// arguments.
			h=163;
			w=163;
			addMover(this,x,y);
		}

		/**
		 * Returns 1000 normally. A fall shrinks it along a cosine to 0 over FALLINT (about 707
		 * halfway), a rise grows it along a sine. When a fall ends, the dummy stays down if its
		 * number is right, scoring and asking for the next, and otherwise rises again with an
		 * error.
		 */
		int reduced() { // per-mille factor used to squash the dummy
			if (falling) {
				if (gtime-starttick<FALLINT)
					return (int)(1000.0*java.lang.Math.cos(java.lang.Math.PI/2*(gtime-starttick)/FALLINT));
				falling=false;
				down=true;
				if (num != approx(numbers[curr])) {
					rising=true;
					down=false;
					starttick=gtime;
					if (!nonoises) noise.rise();
					error(isfraction ? nn[curr].toString() : u.numberwithcommas(numbers[curr]));
					return 0;
				} else {
					gamescore(1);
					wantnext=true;
				}
			} else if (rising) {
				down=false;
				if (gtime-starttick<FALLINT)
					return (int)(1000.0*java.lang.Math.sin(java.lang.Math.PI/2*(gtime-starttick)/FALLINT));
				rising=false;
				if (end1) wantnext=true;
			}
			return 1000;
		}
		/**
		 * Pulls the point toward liney by factor/1000 and converts to pixels, e.g. 1000 units
		 * above the line with factor 500 ends up 500 units above.
		 */
		int ycalc(int ybase) {
			return (liney+((ybase-liney)*factor)/1000)*screenheight/16384;
		}
		int factor;

		void hit() {
			rough=true;
			if (!nonoises) noise.bang();
			starttick=gtime;
		}
		/**
		 * Hit box spans headw each side and runs from the hat's top to the bottom of the head;
		 * fallen dummies are never hit.
		 */
		public boolean tryclick() {
			if (down) return false;
			return (gamePanel.mousex>x-headw && gamePanel.mousex<x+headw
			 && gamePanel.mousey>y+haty-hatd && gamePanel.mousey<y+headd);
		}

		public void paint(java.awt.Graphics g,int x,int y,int w,int h) {
			// Computed while painting, so falls and rises advance and finish only as frames are
			// drawn.
			factor=reduced();
			if (down) return;

			int getx=numberline.getx(num);
			g.setColor(stringcolor);
			// The string runs from the squashed head position down to the line.
			g.drawLine(getx,ycalc(this.y),getx,numberline.liney);

			// every part times factor, except bottom of hat
			g.setColor(facecolor);
			g.fillOval((this.x-earx-earw)*screenwidth/16384,
						ycalc(this.y+eary-eard),
						earw*2*screenwidth/16384,
						eard*2*screenheight/16384*factor/1000);
			g.setColor(java.awt.Color.black);
			g.drawOval((this.x-earx-earw)*screenwidth/16384,
						ycalc(this.y+eary-eard),
						earw*2*screenwidth/16384,
						eard*2*screenheight/16384*factor/1000);
			g.setColor(facecolor);
			g.fillOval((this.x+earx-earw)*screenwidth/16384,
						ycalc(this.y+eary-eard),
						earw*2*screenwidth/16384,
						eard*2*screenheight/16384*factor/1000);
			g.setColor(java.awt.Color.black);
			g.drawOval((this.x+earx-earw)*screenwidth/16384,
						ycalc(this.y+eary-eard),
						earw*2*screenwidth/16384,
						eard*2*screenheight/16384*factor/1000);
			g.setColor(facecolor);
			g.fillOval((this.x-headw)*screenwidth/16384,
						ycalc(this.y-headd),
						headw*2*screenwidth/16384,
						headd*2*screenheight/16384*factor/1000);
			g.setColor(java.awt.Color.black);
			g.drawOval((this.x-headw)*screenwidth/16384,
								ycalc(this.y-headd),
								headw*2*screenwidth/16384,
								headd*2*screenheight/16384*factor/1000);
			g.setColor(eyecolor);
			g.fillOval((this.x-eyex-eyew)*screenwidth/16384,
						ycalc(this.y+eyey-eyed),
						eyew*2*screenwidth/16384,
						eyed*2*screenheight/16384*factor/1000);
			g.fillOval((this.x+eyex-eyew)*screenwidth/16384,
						ycalc(this.y+eyey-eyed),
						eyew*2*screenwidth/16384,
						eyed*2*screenheight/16384*factor/1000);
			g.setColor(mouthcolor);
			g.drawArc((this.x-mouthw)*screenwidth/16384,
						ycalc(this.y+mouthy-mouthd),
						mouthw*2*screenwidth/16384,
						mouthd*2*screenheight/16384*factor/1000,
						180,180);
			int flyofftop=0;
			// During end2 the hat rises and comes back along a half sine over ENDINT, peaking at
			// its full height above the top.
			if (end2 && gtime<starttick+ENDINT) flyofftop=(int)((this.y+haty-hatd)*java.lang.Math.sin(java.lang.Math.PI*(gtime-starttick)/(double)ENDINT));
			g.setColor(hatcolor);
			g.fillRect((this.x-brimw)*screenwidth/16384,ycalc(this.y+haty-flyofftop)-1,brimw*2*screenwidth/16384,brimthick);
			if (hatsq) g.fillRect((this.x-hatw)*screenwidth/16384,
						ycalc(this.y+haty-hatd-flyofftop),
						hatw*2*screenwidth/16384,
						hatd*screenheight/16384*factor/1000);
			else g.fillArc((this.x-hatw)*screenwidth/16384,
						ycalc(this.y+haty-hatd-flyofftop),
						hatw*2*screenwidth/16384,
						hatd*2*screenheight/16384*factor/1000,
						0,180);

			// The bang is drawn at the mouse for BANGINT, then the fall begins and resets the
			// shared starttick.
			if (rough) {
				if (gtime>starttick+BANGINT) {
					rough=false;
					falling=true;
					starttick=gtime;
					if (!nonoises) noise.fall();
				} else {
					int size=screenwidth/20;
					g.setColor(u.brightcolor().brighter());
					g.fillPolygon(u.randpolygon(
						gamePanel.mousexs,gamePanel.mouseys,size));
				}
			}
		}
	}
}
