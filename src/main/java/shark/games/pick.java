/*
 * A picking game: each question in turn is spoken or shown in a box at the bottom, and the player
 * clicks the creature whose bubble holds its answer, which then turns into a full creature. The
 * constructor builds the questions (sums or fraction values), one sprog mover per question, and
 * the layout; afterDraw calls next() whenever wantnext is set, and a correct click in
 * sprog.mouseClicked sets it again. After the last question the player must find the creature that
 * shares same1's hair count, ears and fingers. A correct find rearranges everyone and starts a
 * dance with optional music, after which afterDraw scores and exits.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.nmover;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.randrange_base;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.spokenWord;
import shark.u;
import shark.wordlist;

public class pick extends sharkGame {
	onesum [] sums;
	/**
	 * Starts at -1 so the first call to next() moves it to question 0.
	 */
	int curr = -1;
	String currsentence;
	/**
	 * A random entry is taken for same1 at the end of the rounds and removed, so the matching
	 * creature's later draw comes from the rest.
	 */
	String [] messages = u.splitString(rgame.getParm("messages"));
	sprog [] sprogs;
	int sprogtot, sprogwidth, sprogheight;
	Font sprogfont;
	FontMetrics m;
	n.nspec nspec = new n.nspec();
	n.nspec nspec2 = new n.nspec();
	n.nspec nspec3 = new n.nspec();
	boolean sounds=rgame.getParm("spoken") != null;
	sumdisplay sumdisplay;
	/**
	 * Indices of two distinct sprogs; the constructor copies same1's features onto same2, so at
	 * least one creature always matches same1.
	 */
	int same1,same2;
	boolean alldone, matched, dancing, exiting;
	mover match;
	/**
	 * Milliseconds passed to moveto; dancetime is set this far ahead so the dance begins once the
	 * final moves finish.
	 */
	final int MOVETIME=1000;
	long dancetime,enddance;
	boolean music;
	boolean isfraction;
	/**
	 * The placeholders xxx, yyy and zzz are replaced in musicThread by beat, twice beat and three
	 * times beat.
	 */
	static final String [] tunes = {"4D(xxx)/F#/A/(yyy)B/(xxx)G#/(yyy)A/(xxx)F#/G/F#/F/F#/E/D/(yyy)E/(xxx)C#/(zzz)D/5D/",
	                                "(xxx)5C/4B/A/(yyy)G/(xxx)E/F/E/D/(zzz)G/(xxx)A/G/F/(yyy)E/(xxx)D/(zzz)C/5C/"};
	/**
	 * beat also sets the dance cycle (beat*12) and the dance length when music is off (beat*30).
	 */
	int tuneno = u.rand(tunes.length), beat=120+u.rand(100);
	/**
	 * Indexed by dance phase 0..7; true means foot1 is the one lifted in that eighth of the cycle.
	 */
	static final boolean [] up1list = {false,true,true,false,false,true,true,false};
	/**
	 * Foot offsets in units of xrad at each phase boundary; nine entries so that phase+1 is valid
	 * when phase is 7.
	 */
	static final byte [] xstart1 = {0,0,1,0,0,-1,-1,-1,0};
	static final byte [] xstart2 = {0,1,1,1,0,0,-1,0,0};
	Color oval = Color.black, bodycolor=u.brightcolor(),eyecolor=new Color(64,64,255),
	pupilcolor=new Color(0,0,128),answercolor=Color.yellow, answercolorsel = Color.red,
	othercolor=u.fairlydarkcolor(), darkmagenta=Color.magenta.darker().darker();
	/**
	 * Indexed by finger count minus 2; each game recolors these shared images to its own
	 * bodycolor.
	 */
	static sharkImage [] left = {new sharkImage("pick_hand2",false),
		new sharkImage("pick_hand3",false),
		new sharkImage("pick_handl4",false)},
		right = {new sharkImage("pick_hand2",false),
			new sharkImage("pick_hand3",false),
			new sharkImage("pick_handr4",false)};
	sharkImage foot = sharkImage.random("pick_foot");
	boolean wantnext;
	n [] nn;
	byte dtype;
	int maxd;
	boolean justratio;
	String [] rstrings;
	/**
	 * In ratio mode a sprog's answer is display[v] of its value, so v picks the label.
	 */
	String [] display;
	public pick() {
		errors = true;
		gamescore1 = true;
		wantspeed = false;
		if (sounds)
			peeps=listen=peep=true;
		optionlist = new String [] {"pick_nomusic"};
		// The question source is chosen here: fraction specs, sums in order, or sums shuffled in
		// groups.
		if (rgame.currsum.isfraction) {
			isfraction=true;
			if (fractionspec.hasjustratio()) {
				justratio=true;
				rstrings = fractionspec.getstring(8,8,false);
				display = new String [] {fractionspec.notinprop,"","2 "+u.mults,"3 "+u.mults,"4 "+u.mults,"5"+u.mults};
				nn = new n[rstrings.length];
				for (int i=0;i<rstrings.length;i++) {
					// Only the first ratio component is kept, over 1, so its v can index display.
					int [] ratio = fractionspec.ratios(rstrings[i]);
					nn[i]=new n(ratio[0],1);
				}
			}
			else if (fractionspec.aresums && !fractionspec.hasratio() && fractionspec.round()<0)
				sums = fractionspec.getsums(6,10);
			else {
				nn = fractionspec.getn(8,8);
				if (fractionspec.hascurrency() || fractionspec.haspercent())
					u.shuffle(nn);
				// When values are not compared, the largest value picks the drawing type and the
				// rounded-up size passed to every nmover.
				if (!fractionspec.compare) {
					dtype = wordlist.choosetype(n.max(nn));
					maxd = n.max(nn).roundup();
				}
			}
		}
		else if (sharkStartFrame.currPlayTopic.inorder)
			sums = rgame.currsum.sorted(-1);
		else {
			sums = rgame.currsum.shuffledgrouped(-1);
			// Too few sums are requested again with 6 as the argument.
			if (sums.length < 6)
				sums = rgame.currsum.shuffledgrouped(6);
		}
		// One sprog per question, counted from nn when it exists and from sums otherwise.
		sprogs = new sprog [sprogtot=(nn==null?sums.length:nn.length)];
		for (int i=0;i<sprogs.length;i++)
			sprogs[i] = new sprog(i);
		// same2 is redrawn until it differs from same1.
		same1 = u.rand(sprogtot);
		do
			same2 = u.rand(sprogtot);
		while (same1 == same2);
		// Copying hair count, ears and finger counts makes same2 pass sameas against same1; eye
		// behaviour and hand images are copied too, so the pair look alike.
		sprogs[same2].sethair(sprogs[same1].hairs.length);
		sprogs[same2].ears = sprogs[same1].ears;
		sprogs[same2].leftfingers = sprogs[same1].leftfingers;
		sprogs[same2].lefthand = new sharkImage(sprogs[same1].lefthand,false);
		sprogs[same2].rightfingers = sprogs[same1].rightfingers;
		sprogs[same2].righthand = new sharkImage(sprogs[same1].righthand,false);
		sprogs[same2].randomeyes = sprogs[same1].randomeyes;
		if (sprogs[same2].randomeyes)
			sprogs[same2].eye2angle = new randrange_base(0,100,100);
		// Held until setup is done and cleared on the constructor's last line.
		gamePanel.dontstart = true;
		foot.rotates = true;
		foot.recolor(0,bodycolor);
		buildTopPanel();
		markoption();
		gamePanel.setBackground(background = u.darkcolor());
		if (sums != null && sums[0].ops.length() >= 2)
			help("help_pick");
		else
			help("help_pick3");
		for (int i=0;i<right.length;i++)
			right[i].recolor(0,bodycolor);
		for (int i=0;i<left.length;i++)
			left[i].recolor(0,bodycolor);
		// Lays out the sprogs and queues the first question.
		setup1();
		gamePanel.clearWholeScreen = true;
		gamePanel.dontstart = false;
	}
	void setup1() {
		assignSlots();
		wantnext=true;
	}
	/**
	 * Puts every sprog, and the question box if one is showing, back at its current position.
	 */
	public void restart() {
		markoption();
		for (int i=0;i<sprogtot;i++)
			addMover(sprogs[i],sprogs[i].x,sprogs[i].y);
		if (sumdisplay != null)
			addMover(sumdisplay,sumdisplay.x,sumdisplay.y);
	}
	void next() {
		if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(1))
			return;
		// The previous question's box is discarded; a new one is made only when questions are not
		// spoken.
		if (sumdisplay != null) {
			removeMover(sumdisplay);
			sumdisplay = null;
		}
		// Past the last question: same1 is given a message, raised by a quarter of its height, and
		// the prompt to find its twin is shown.
		if (++curr >= sprogtot) {
			alldone = true;
			if (optionButton != null)
				optionButton.setEnabled(false);
			help("help_pick2");
			int rand = u.rand(messages.length);
			sprogs[same1].message = messages[rand];
			sprogs[same1].same = true;
			sprogs[same1].moveto(sprogs[same1].x,sprogs[same1].y-sprogs[same1].h/4,MOVETIME);
			messages = u.removeString(messages,rand);
			match = showmessage(rgame.getParm("same"),
					0,14336,16384,16384,Color.white); 
		}
		else {
			if (delayedflip && !completed)
				flip();
			if (sounds)
				spokenWord.findandsay(currsentence=sums[curr].suminwords());
			else
				sumdisplay = new sumdisplay();
		}
	}
	/**
	 * Repeats the current spoken question, then resumes the panel and takes keyboard focus.
	 */
	public void listen1() {
		if (currsentence != null)
			spokenWord.findandsay(currsentence);
		gamePanel.startrunning();
		gamePanel.requestFocus();
	}
	/**
	 * Coordinates are in 0..16384 units. The loop starts with 3 horizontal bands (counted in cols)
	 * and sizes each sprog from the usable height, which stops at 14336 when a question box is
	 * needed. If a band cannot hold enough sprogs for all of them, a band is added and sizing
	 * repeats.
	 */
	void assignSlots() {
		int cols=3;
		int spare=0,h1 = sounds?16384:14336;
		int y=0;
		do {
			sprogheight = 6*h1/8/cols;
			// Width follows the screen's aspect ratio and is capped at a fifth of the width, with
			// height recomputed to match.
			sprogwidth = sprogheight*screenheight/screenwidth*3/2;			
			if (sprogwidth > 16384/5) {
				sprogwidth = 16384/5;
				sprogheight = sprogwidth*screenwidth/screenheight*2/3;
			}
			short maxPerCol = (short) (14336/sprogwidth);
			if (maxPerCol*cols < sprogtot)
				cols++;
			else {
				// Example: 8 sprogs in 3 bands gives (8+2)/3 = 3 per band, so the 9 places hold
				// all 8 and the random fill below ends.
				short perCol = (short) Math.min(maxPerCol,(sprogtot+cols-1)/cols);
				short [] tot = new short[cols];
				int [] x1 = new int[sprogtot],
				y1 = new int[sprogtot];
				for (int i=0;i<sprogtot;i++) {
					int rand;
					do // never loop forever
						rand =u.rand(cols);
					while (tot[rand] >= perCol);
					// For now x1 holds the place within the band and y1 the band number; both
					// become coordinates below.
					x1[i]=tot[rand];
					y1[i]=rand;
					tot[rand]++;
				}
				int xspace = (16384-perCol*sprogwidth)/(perCol+1),
				yspace = (h1-cols*sprogheight)/(cols+1);
				// Each sprog is given a random slot, so answer order does not follow question
				// order.
				int [] ii = u.shuffle(u.select(sprogtot, sprogtot));
				for (int i=0;i<sprogtot;i++) {
					// Gaps are spread evenly in each band by its own count; for width 3000 and two
					// sprogs the gap is (16384-6000)/3 = 3461, giving x of 3461 and 9922.
					int xx = (16384-sprogwidth*tot[y1[i]])/(tot[y1[i]]+1);
					x1[i] = xx+x1[i]*(sprogwidth+xx);
					y1[i] = yspace+(sprogheight+yspace)*y1[i];
				}
				String [] sm = null, nm=null;
				if (isfraction) {
					sm = new String [sprogtot];
					nm = new String [sprogtot];
				}
				// Fraction modes gather every answer and summary string so one font spec fits them
				// all; otherwise sprogfont is passed through adjustFont for each answer in turn.
				for (int i=0;i<sprogtot;i++) {
					sprogs[i].w = sprogwidth;
					sprogs[i].h = sprogheight;
					if (isfraction) {
						if (justratio)
							sm[i] = nn[i].v>0?sprogs[i].answermessage:" ";
						else
							sm[i] = sprogs[i].answermessage;
						nm[i] = nn == null?sums[i].display():sprogs[i].summessage;
					}
					else
						sprogfont = adjustFont(sprogfont,sprogs[i].answermessage,
								(sprogwidth*3/4)*screenwidth/16384,(sprogheight/2)*screenheight/16384);
				}
				// A separate spec sizes display[0], which is drawn for values whose v is 0.
				if (justratio)
					n.sizefont(new String [] {display[0]}, nspec3,
							(sprogwidth*3/4)*screenwidth/16384,(sprogheight/2)*screenheight*sprogtot/16384);	
				if (isfraction) {
					n.sizefont(sm,nspec,
							(sprogwidth*3/4)*screenwidth/16384,(sprogheight/2)*screenheight*sprogtot/16384);
					n.sizefont(nm,nspec2,
							sprogwidth*screenwidth/16384,(sprogheight/3)*screenheight*sprogtot/16384);
				}
				else
					m = getFontMetrics(sprogfont);
				for (int i=0;i<sprogtot;i++)
					addMover(sprogs[i],x1[ii[i]],y+y1[ii[i]]);
				break;
			}
		} while (true);
	}
	/**
	 * Called after each frame: it starts queued questions, begins the dance once the final moves
	 * are done, and exits once the dance and speech have ended.
	 */
	public void afterDraw(long time) {
		if (wantnext) {
			wantnext = false;
			next();
		}
		if (matched && gtime > dancetime && !dancing) {
			dancing = true;
			for (int i=0;i<sprogtot;i++) {
				sprogs[i].startstep=gtime;
				sprogs[i].cycletime = beat*3*4;
				sprogs[i].xrad = screenwidth/16;
				// The twin starts half a cycle ahead so the pair step in opposite phase.
				if (sprogs[i].same)
					sprogs[i].startstep -= sprogs[i].cycletime/2;
			}
			if (!options.option("pick_nomusic")) {
				// The thread sets enddance after noise.play returns; without music the dance lasts
				// beat*30.
				new Thread(new musicThread()).start();
			}
			else
				enddance = gtime+beat*30;
		} else if (dancing && gtime > enddance 
				&& !exiting && spokenWord.isfree()) {
			// Guards against scoring and exiting more than once.
			exiting = true;
			score(gametot1);
			exit(100);
		}
	}
	/**
	 * The box showing the current question, centred and placed at y 14336, under the sprog area.
	 */
	class sumdisplay extends mover {
		String text1;
		Font font;
		FontMetrics mm;
		n.nspec nspecd;
		sumdisplay() {
			super(false);
			w = 8192;
			h = 2048;
			if (justratio) {
				// In ratio mode the text stops one character before the first '('; a nonzero value
				// also has its spaces widened.
				text1 = rstrings[curr].substring(0,rstrings[curr].indexOf('(')-1);
				if (nn[curr].v > 0)
					text1 = u.replaceString(text1," ","     ");
			}
			else if (nn != null)
				text1 = fractionspec.type1(nn[curr]).toString();
			else
				text1 = u.addcommas(sums[curr].displaymissingNorem());
			// Uses m, which assignSlots sets in non-fraction mode; a line wider than half the
			// screen gets the full width and its own font.
			if (!isfraction) {
				if (m.stringWidth(text1)>screenwidth/2) {
					w = 16384;
					font = sharkGame.sizeFont(new String [] {text1},screenwidth,m.getHeight());
				}
				else
					font = sprogfont;
			}
			else
				font = nspec.f;
			mm = getFontMetrics(font);
			addMover(this,8192-w/2,14336);
		}
		public void paint(Graphics g,int x,int y,int w,int h) {
			g.setColor(darkmagenta);
			g.fillRoundRect(x,y,w,h,w/6,w/6);
			g.setColor(Color.white);
			if (isfraction) {
				// Built on the first paint: if the shared spec's height is under half the box, a
				// spec sized to the box is made, else the shared one is reused.
				if (nspecd == null)
					if (nspec.m.getHeight() < h/2) {
						nspecd = new n.nspec();
						n.sizefont(new String [] {text1},nspecd,w,h);
					}
					else
						nspecd = nspec;
				n.paint(g,nspecd,text1,x,y,w,h);
			}
			else {
				g.setFont(font);
				g.drawString(text1,x+w/2-mm.stringWidth(text1)/2,y+h/2+mm.getAscent()/2);
			}
		}
	}
	/**
	 * One creature: a bubble showing an answer until answered, then a body with head, hair, ears,
	 * hands, eyes and, once it has a message, feet and a label box.
	 */
	class sprog extends mover {
		onesum sum;
		boolean done,legs;
		hair [] hairs;
		eye [] eyes = {new eye(), new eye()};
		boolean randomeyes; // one eye moves independently
		boolean ears;
		int leftfingers,rightfingers;
		sharkImage lefthand,righthand;
		String message,summessage,answermessage;
		/**
		 * The hair polylines are rebuilt when the sprog is drawn at a new position.
		 */
		int lastw,lastx,lasty;
		/**
		 * Values 0..100 are turned into angles by *PI/50, so 100 is a full turn and 25 is a
		 * quarter turn.
		 */
		randrange_base eye1angle = new randrange_base(0,100,100),
		eye2angle;
		Font font2;
		FontMetrics m2;
		/**
		 * Own copies of the foot so each foot can take its own angle while dancing.
		 */
		sharkImage foot1 = new sharkImage(foot,false),foot2 = new sharkImage(foot,false);
		Color boxcolor = darkmagenta;
		/**
		 * same marks the dancing pair; fixed sprogs, parked at the screen edges, keep their place
		 * and move only their feet.
		 */
		boolean same,fixed;
		boolean issummess;
		int xrad,yrad;
		boolean up1;
		double froma1,toa1,froma2,toa2;
		int cycletime;
		long startstep;
		int nnum;
		nmover nm;
		n nn1;
		sprog(int num) {
			super(false);
			nnum=num;
			mouseSensitive = true;
			sethair(u.rand(4));
			ears = u.rand(2) == 0;
			randomeyes = u.rand(2) == 0;
			if (randomeyes)
				eye2angle = new randrange_base(0,100,100);
			leftfingers = 2+u.rand(3);
			lefthand = new sharkImage(left[leftfingers-2],false);
			rightfingers = 2+u.rand(3);
			righthand = new sharkImage(right[rightfingers-2],false);
			// The answer and summary texts depend on the mode: plain sums, ratios, compared
			// values, or values drawn by an nmover.
			if (nn == null) {
				sum = sums[nnum];
				if (isfraction) {
					summessage = sum.displaymissingNorem();
					answermessage = sum.missingval();
				}
				else {
					summessage = u.addcommas(sum.displaymissingNorem());
					answermessage = u.addcommas(sum.missingval());
				}
			}
			else if (justratio) {
				nn1 = nn[nnum];
				summessage = rstrings[nnum];
				answermessage = display[nn1.v];
			}
			else if (fractionspec.compare) {
				summessage = (nn1=fractionspec.type2(nn[nnum])).toString()+" = "+
				fractionspec.type1(nn[nnum]).toString();
				answermessage = fractionspec.type2(nn[nnum]).toString();
				if (fractionspec.haspercent() && u.rand(2) == 0) {
					answermessage = fractionspec.type2(nn[nnum]).toString();
					nm = new nmover(fractionspec.type1(nn[nnum]),(byte) 0);
					nm.nomarkers = true;
					nm.fg=Color.cyan;
					nm.manager = gamePanel;
				}
			}
			else {
				answermessage = summessage = nn[nnum].toString();
				nm = new nmover(nn[nnum],dtype);
				nm.manager = gamePanel;
				nm.allowfor = maxd;
				nm.fg=Color.cyan;
				nn1 = nn[nnum];
				// For drawing type 3 the answer becomes text (groups, or an amount out of
				// thingtot) and the nmover is dropped, so an oval bubble is drawn.
				if (dtype == 3) {
					if (nm.fraction.v > nm.fraction.d)
						answermessage = u.edit(n.howmanygroups,
								n.mult(nm.fraction,nm.thingtot).display(),
								String.valueOf(nm.thingtot));
					else
						answermessage = n.mult(nm.fraction,nm.thingtot).display()+
						n.outof+String.valueOf(nm.thingtot);
					nm = null;
				}
			}
			foot1.lefttoright = true;
		}
		/**
		 * Offsets are symmetric about the centre: 3 hairs give -2, 0 and 2.
		 */
		void sethair(int num) {
			hairs = new hair[num];
			for (int i=0;i<num;i++) {
				hairs[i] = new hair();
				hairs[i].len = 8+u.rand(4);
				hairs[i].x = -(num-1)+2*i;
			}
		}
		/**
		 * While unanswered only the answer bubble is drawn, highlighted on mouse-over, and the
		 * method returns early.
		 */
		public void paint(Graphics g,int x,int y,int w,int h) {
			lastw = w;
			int eyerx,eyery,eyeleft,eyebottom,eyeright,pupilrad,
			ww = w/2, hh=h*3/8,
			xx=x+ww,yy=y+hh, yy2=y+hh*2,x0,y0,earwidth,earheight;
			int footwidth=0,footheight=0;
			int ftheta;
			x0 = xx-ww/2;
			// top of the body, where it meets the head oval
			y0 = yy+(int)Math.sqrt(hh*hh*(1.0-(double)(ww/2)*(ww/2)/ww/ww));
			// Parametric angle of the body-top point on the head ellipse; for ww=100, hh=80, y0-yy
			// is 69 and atan2(6900,4000) is about 60 degrees.
			ftheta = (int)(Math.atan2((y0-yy)*ww,ww/2*hh)*180.0/Math.PI);
			earwidth = ww/2/8;
			earheight = hh;
			eyerx = ww/2/4;
			eyery = hh/6;
			eyeleft = xx-ww/2*2/3;
			eyeright = xx+(xx-eyeleft)-eyerx*2;
			eyebottom = yy2-hh*2/3;
			pupilrad = eyery*3/4;
			footwidth=hh*3/2;
			footheight=hh*3/2;
			if (!done) {
				g.setColor(mouseOver?answercolorsel:answercolor);
				if (nm != null) {
					g.fillRect(x-4,y,ww*2+8,hh*2);
				}
				else
					g.fillOval(x,y,ww*2,hh*2);
				g.setFont(sprogfont);
				g.setColor(Color.black);
				if (isfraction) {
					if (nm != null)
						nm.paint(g,x,y,ww*2,hh*2);
					else
						n.paint(g,justratio&&nn1.v==0?nspec3:nspec,answermessage,x,y,ww*2,hh*2);
				}
				else
					g.drawString(answermessage,x+ww-m.stringWidth(answermessage)/2,y+hh+m.getAscent()/2);
				return;
			}
			// Answered sprogs without a message show a dark head whose lower arc, from 180+ftheta
			// across 180-2*ftheta degrees, is filled as body; in the final phase the head turns
			// red under the mouse.
			if (message==null) {
				g.setColor(alldone && mouseOver? Color.red:oval);
				g.fillOval(x,y,ww*2,hh*2);
				g.setColor(bodycolor);
				g.fillArc(x,y,ww*2,hh*2+1,180+ftheta,180-ftheta*2);
				g.fillArc(x0,y0-hh,ww/2*2,hh*2,0,180);
			}
			else {
				if (dancing) {
					// fr is the position in the dance cycle, 0 to 2π, split into eight phases.
					double fr = 2*Math.PI*(gtime-startstep)/cycletime;
					while (fr >= 2*Math.PI)
						fr -= 2*Math.PI;
					// which eighth of the dance cycle we are in
					int phase = (int) (fr/(Math.PI/4));
					// The body bobs by up to a quarter of hh twice per cycle and sways sideways by
					// ddx.
					int ddy2 = Math.abs((int)(hh/4*Math.sin(fr*2)));
					int ddx = (int)(xrad*
							(Math.sin(phase*Math.PI/4)*
									((phase+1)*Math.PI/4-fr)+
									Math.sin((phase+1)*Math.PI/4)*
									(fr-phase*Math.PI/4))/Math.PI/4);
					up1 = up1list[phase];
					// sphase runs 0 to π within each eighth, so the lifted foot rises and falls
					// back, while ddxx slides it toward the next xstart entry.
					double sphase=(fr-Math.PI/4*phase)*4;
					int ddy = (int)(hh*Math.sin(sphase));
					int ddxx = (xrad-(int)(xrad*Math.cos(sphase)));
					int xx1=xstart1[phase]*xrad,
					xx2=xstart2[phase]*xrad;
					if (xstart1[phase]<xstart1[phase+1])
						xx1 += ddxx;
					else if (xstart1[phase]>xstart1[phase+1])
						xx1 -= ddxx;
					if (xstart2[phase]<xstart2[phase+1])
						xx2 += ddxx;
					else if (xstart2[phase]>xstart2[phase+1])
						xx2 -= ddxx;
					if (up1) {
						foot1.angle = Math.atan2((xx1-ddx),footheight-ddy2-ddy);
						foot2.angle = -Math.atan2((xx2-ddx),footheight-ddy2);
					}
					else {
						foot1.angle = Math.atan2((xx1-ddx),footheight-ddy2);
						foot2.angle = -Math.atan2((xx2-ddx),footheight-ddy2-ddy);
					}
					if (!fixed) {
						x += ddx;
						x0 += ddx;
						xx += ddx;
						eyeleft += ddx;
						eyeright += ddx;
						y += ddy2;
						y0 += ddy2;
						yy += ddy2;
						yy2 += ddy2;
						eyebottom += ddy2;
					}
					foot1.paint(g,x+w/8+(int)(footwidth*Math.sin(foot1.angle)/2),y0+hh/2-
							(int)(footheight*(1-Math.cos(foot1.angle))/2),footwidth,footheight);
					foot2.paint(g,x+w*7/8-footwidth-
							(int)(footwidth*Math.sin(foot2.angle)/2),y0+hh/2-
							(int)(footheight*(1-Math.cos(foot2.angle))/2),footwidth,footheight);
				}
				else {
					foot1.paint(g,x+w/8,y0+hh/2,footwidth,footheight);
					foot2.paint(g,x+w*7/8-footwidth,y0+hh/2,footwidth,footheight);
				}
				// Label box under the head: a summary uses the shared fraction spec; other
				// messages use a font sized once and then cached.
				g.setColor(bodycolor);
				g.fillArc(x0,y0-hh,ww/2*2,hh*2,0,180);
				g.setColor(boxcolor);
				g.fillRect(x,y0,w,hh);
				g.setColor(Color.white);
				g.drawRect(x,y0,w,hh);
				if (isfraction && issummess)
					n.paint(g,nspec2,message,x,y0,w,hh);
				else {
					if (font2 == null) {
						font2 = sharkGame.sizeFont(new String [] {message},w-4,hh/2);
						m2 = getFontMetrics(font2);
					}
					g.setFont(font2);
					g.drawString(message,x+w/2-m2.stringWidth(message)/2,y0+hh/2+m2.getAscent());
				}
				g.setColor(bodycolor);
			}
			if (lastw != w || lastx != x || lasty != y)
				for (int i=0;i<hairs.length;i++)
					hairs[i].p = u.wavyline(xx-hairs[i].x*(ww/2)/6,y0-hh*3/4,
							hairs[i].len*hh/12,-Math.PI/2,-(ww/2)/12,(ww/2)/12);
			lastw = w;
			lastx = x;
			lasty = y;
			for (int i=0;i<hairs.length;i++) {
				g.drawPolyline(hairs[i].p.xpoints,hairs[i].p.ypoints,hairs[i].p.npoints); 
			}
			if (ears) {
				g.fillArc(x0,y0-earheight,earwidth*2,earheight*2,0,180);
				g.fillArc(x0+ww/2*2-earwidth*2,y0-earheight,earwidth*2,earheight*2,0,180);
			}
			// Hand width grows with finger count: a quarter of the gap between body and sprog edge
			// per finger.
			int lh=(x0-x)/4*leftfingers;
			lefthand.paint(g,x0-lh,yy+hh/3,lh,hh);
			int rh=(x0-x)/4*rightfingers;
			righthand.paint(g,x0+ww/2*2,yy+hh/3,rh,hh);
			g.setColor(bodycolor);
			g.fillOval(xx-(ww/2)/6,y0-hh/2,(ww/2)/3,hh);
			g.setColor(eyecolor);
			g.fillOval(eyeleft,eyebottom,eyerx*2,eyery*2);
			g.fillOval(eyeright,eyebottom,eyerx*2,eyery*2);
			eye1angle.next(gtime);
			g.setColor(pupilcolor);
			// The pupil sits on an ellipse inside the eye, offset by the eye radius minus the
			// pupil radius.
			int pupilx = eyeleft+eyerx+(int)((eyerx-pupilrad)*Math.cos(eye1angle.currval*Math.PI/50))-pupilrad;
			int pupily = eyebottom+eyery+(int)((eyery-pupilrad)*Math.sin(eye1angle.currval*Math.PI/50))-pupilrad;
			g.fillOval(pupilx,pupily,pupilrad*2,pupilrad*2);
			// A non-random second eye follows the first's angle and shares its pupily.
			int angle2=randomeyes?eye2angle.next(gtime):eye1angle.currval;
			int pupilx2 = eyeright+eyerx+(int)((eyerx-pupilrad)*Math.cos(angle2*Math.PI/50))-pupilrad;
			if (randomeyes)
				pupily = eyebottom+eyery+(int)((eyery-pupilrad)*Math.sin(angle2*Math.PI/50))-pupilrad;
			g.fillOval(pupilx2,pupily,pupilrad*2,pupilrad*2);
		}
		class hair {
			int len,x;
			Polygon p;
		}
		/**
		 * During the rounds a click is right if this sprog matches the current question (compared
		 * value, missing number with commas stripped, or same display); it then scores, shows its
		 * body and queues the next question. In the final phase a click on a twin of same1 ends
		 * the game.
		 */
		public void mouseClicked(int x,int y) {
			if (matched)
				return;
			if (!done && (isfraction && fractionspec.compare && sums != null && n.e(sums[curr].n_numbers[0],new n(answermessage))
					|| nn==null && sums[curr].missingval().equals(u.strip(answermessage, ','))
					|| nn != null && n.samedisplay(nn[curr],nn1))) {
				keepMoving = true;
				done = true;
				gamescore(1);
				wantnext=true;
				ended = false;
			}
			else if (alldone  && !matched && this != sprogs[same1] && sameas(sprogs[same1])) {
				matched = true;
				same=true;
				removeMover(match);
				int rand = u.rand(messages.length);
				message = messages[rand];
				// Every sprog still without a message is labelled with its own question.
				for (int i=0;i<sprogtot;i++)
					if (sprogs[i].message == null) {
						sprogs[i].message = nn == null?sums[i].display():sprogs[i].summessage;
						sprogs[i].issummess = true;
						sprogs[i].boxcolor = othercolor;	
					}
				sprogs[same1].moveto(6144-sprogs[same1].w/2,8192-sprogs[same1].h*3/4,MOVETIME);
				moveto(8192+2048-w/2,8192-h*3/4,MOVETIME);
				dancetime = gtime+MOVETIME;
				completed = true;
				// Example with 8 sprogs: max is 2, so of the 6 others two go along the top at x
				// centres 4096 and 12288, two are parked at the left and right edges, and two go
				// along the lower row.
				int max = Math.max(1,(sprogtot-3)/2);
				for (int i=0,k=0;i<sprogtot;i++)
					if (i != same1 && sprogs[i] != this) { 
						if (k<max)
							sprogs[i].moveto(16384/max/2+16384*k/max-sprogs[i].w/2,
									16384/6-sprogs[i].h*3/4,MOVETIME);
						else if (k == max) {
							sprogs[i].fixed = true;
							sprogs[i].moveto(0,8192-sprogs[i].h*3/4,MOVETIME);
						}
						else if (k == max+1) {
							sprogs[i].fixed = true;
							sprogs[i].moveto(16384-sprogs[i].w,8192-sprogs[i].h*3/4,MOVETIME);
						}
						else
							sprogs[i].moveto(16384/max/2+16384*(k-max-2)/max-sprogs[i].w/2,
									16384*3/4-sprogs[i].h*3/4,MOVETIME);
						k++;
					}

			}
			else if (!done || alldone && !matched && this != sprogs[same1]) {
				noise.groan();
				gamescore(-1);
				if (!alldone)
					error(nn == null?sums[curr].displaymissing():nn[curr].toString());
			}
		}
		/**
		 * Eyes are not compared, so any sprog with the same hair count, ears and finger counts
		 * counts as a match.
		 */
		boolean sameas(sprog s) {
			return hairs.length == s.hairs.length
			&& ears == s.ears
			&& leftfingers == s.leftfingers
			&& rightfingers == s.rightfingers;
		}
		class eye {
			double angle;
			int rad;
		}
	}
	/**
	 * Plays the chosen tune at this game's beat, then ends the dance when speech output ends.
	 */
	public class musicThread implements Runnable {
		public void run() {
			noise.play(u.replaceString(u.replaceString(u.replaceString(new String(tunes[tuneno]),"xxx",
					String.valueOf(beat)),"yyy",String.valueOf(beat*2)),"zzz",String.valueOf(beat*3)),true);
			enddance = spokenWord.endsay;
		}
	}
}
