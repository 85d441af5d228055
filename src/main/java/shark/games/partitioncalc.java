/*
 * Runs a number-sorting game on top of a flock simulation; all positions are in a 0..16384 virtual
 * space that is scaled to the screen. afterDraw is the per-frame driver: it steps through the
 * chosen sums, builds a partition board for each one, fills nlist from partition.setup, and drops
 * one falling num at a time (currnum). It then reacts to the board's ok/bad flags and to the
 * reject button. Eggs that are placed correctly hatch into birds. Birds fall sick at random,
 * spread sickness by contact and are cured by medicine streams. Once every sum is done, the game
 * reports how the flock fared.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

import shark.Demo_base;
import shark.fractionspec;
import shark.grinder;
import shark.mover;
import shark.n;
import shark.noise;
import shark.onesum;
import shark.partition;
import shark.randrange_base;
import shark.sharkGame;
import shark.sharkImage;
import shark.sum;
import shark.u;

public class partitioncalc extends sharkGame
{
    onesum sums[];

    boolean isfraction=false;
    /**
     * Stays null between sums; afterDraw treats null as the signal to start the next sum or to
     * finish.
     */
    partition partition;  // the current dartboard
    int px, py; // location of corner for dartboard
    
    /**
     * Index into sums; it starts at -1 so the first pre-increment in afterDraw selects sums[0].
     */
    int curr=-1;
    /**
     * Stage passed to partition.setup; it is reset to -1 per sum so the first setup call gets 0.
     * Values above 1 also slow falling numbers.
     */
    int pos=0;
    /**
     * Index into nlist of the number to drop next; it is wrapped with modulo whenever nlist
     * shrinks or error advances it.
     */
    int numnum=0;
    String nlist[]; //current set of product numbers
    /**
     * Holds at most one falling number at any time; the num or medicine that finishes clears it so
     * afterDraw can spawn the next one.
     */
    num currnum; //current number
    
    public partitioncalc()
    {
	wantSprite=false; errors=true;
	gamescore1=true;
        wantspeed = true;
	peeps=false; listen=false;
	peep=false;
	bites=true;
	clickonrelease=false;
	
	if (rgame.currsum.isfraction)
	    {
		sums=fractionspec.getsums(8, 12);
	    }
	else 
	    {
		sums=rgame.currsum.shuffledgrouped(-1);
		sum.simplify(sums);
	    }
	choosesums();
	buildTopPanel();
	gamePanel.clearWholeScreen=true;
	markoption();
	help("help_birds");
    }
    public void restart() 
    {
    }

    //make shure we have reasonable number of startup sums
void choosesums(){
    // Keeps the sum with the most nonzero digit characters across its first two operands; ties
    // keep the earlier sum because the test is a strict >. For example, 3×7 scores 2, 12×4 scores
    // 3 and 25×13 scores 4, so 25×13 is kept alone. An addition such as 25+13 also scores 4, which
    // is below 5, so a second sum (index 1, or index 0 when the winner is at 0) is kept with it.
    int maxnum=0, maxloc=0;
    int loc0 = 0;
    int loc1 = 0;
    for(int i=0; i<sums.length; i++){
	int loc0len=0, loc1len=0;
	int ndigs=0;
	String s0, s1;
	if (sums[i].isfraction)
	    {
		s0=sums[i].n_numbers[0].display();
		s1=sums[i].n_numbers[1].display();
	    }
	else 
	    {
		s0=String.valueOf(sums[i].numbers[0]);
		s1=String.valueOf(sums[i].numbers[1]);
	    }
	for(int j=0; j<s0.length(); j++)
	    if ("0123456789".indexOf(s0.charAt(j))>0) loc0len++;
	for(int j=0; j<s1.length(); j++)
	    if ("0123456789".indexOf(s1.charAt(j))>0) loc1len++;
	if ( loc0len+loc1len > maxnum){
	    maxnum=loc0len+loc1len;  maxloc=i;  loc0=loc0len;  loc1=loc1len;
	}
    }
    if ( (sums[maxloc].gotmult && (loc0==1 || loc1==1)) || (sums[maxloc].gotadd && (loc0==1 || loc1==1 || maxnum<5)) ){ 
	    onesum[] sumss = new onesum[2];
	    sumss[0]=sums[maxloc];
	    sumss[1]=sums[(maxloc == 0?1:0)];
	    sums=sumss;
    }
    else {onesum sumss[] =new onesum[1]; sumss[0]=sums[maxloc]; sums=sumss;}
    
}

    /**
     * EGG and FOOD share the value 1, so a num of either type follows the egg branches.
     */
    static final int EGG=1, FOOD=1, MEDICINE=2;
    static final int MFACTOR=100;

    static final int STARTGROW=200;

    static final int GROWTIME = 1000;
    static final int GROWINC = 200;

    static final int cracktime=200;
    
    static final int sickmove=3*1000;
    static final int sickcontact=1000;
    static final int sickdie=20*1000;
    
    /**
     * Divisors that turn velocity×time into position; gfactor2 is ten times gfactor (slower falls)
     * and gfactor3 is one tenth of it (faster falls).
     */
    static final int gfactor=10*1000*1000;
    static final int gfactor2=10*1000*1000*10;
    static final int gfactor3=1000*1000;
    
    /**
     * Bounds in milliseconds of the gap between random sickness events; afterDraw reschedules
     * sicktime inside this window.
     */
    static final int minsick = 10000;
    static final int maxsick = 30000;
    long sicktime;
    
    /**
     * Fixed-capacity flock store; birdtot counts the filled entries, and dead birds stay in the
     * array.
     */
    bird birds[] = new bird[100];
    int birdtot;
    int squashed;
    int sickdead;
    int totlost;
    /**
     * Set when the board has no ready slots after an accepted number; the next frame then fetches
     * the next setup stage.
     */
    boolean getmore;
    /**
     * Counts birds made sick by the timer, so medicine beyond this count is scored as wasted in
     * the final report.
     */
    int musthavemedicine;
    int totmedicine;
    
    rejectbutton rejectbutton = new rejectbutton();
    class rejectbutton extends mover
    {
	String text= rgame.getParm("reject");
	grinder im;
	Font f;
	FontMetrics m;
	int lastw;
	/**
	 * Default virtual size; afterDraw later overrides h to match the board's slot height.
	 */
	rejectbutton(){w=1024; h=w*8/5;}
	public void paint(Graphics g, int X, int Y, int W, int H)
	{
	    // The grinder is created once, on the first paint, so that the button's position is known;
	    // the button is then raised above it.
	    if (im==null)
		{
		    im = new grinder(w*3/4, h*3/4, gamePanel, x+w/8, y+h/4);
                    im.dontgrabmouse=true;
		    gamePanel.bringtotop(this);
		}
	    // Re-sizes the font only when the drawn width changes, avoiding a font search every frame.
	    if (W!=lastw)
		{
		    f=sharkGame.sizeFont(new String[]{text}, W, H/4);
		    m=getFontMetrics(f);
		    lastw=W;
		}
	    g.setColor(Color.black);
	    g.setFont(f);
            g.drawString(text, X+W/2-m.stringWidth(text)/2, Y+m.getAscent());
	}
	public void mouseClicked(int px, int py){ 
	  // Clicks are ignored while the board is waiting or suspended; otherwise only a flag is set,
	  // which afterDraw reads and clears.
	  if (partition.waitfordec || partition.suspended) return;
          on=true;
	}
	boolean on;
    }

    
    med med=new med();
    class med extends mover
    {
	sharkImage im;
	med(){im=sharkImage.random("partitioncalcmedicine_"); h=1638; w=1024;}
	public void paint(Graphics g, int X, int Y, int W, int H)
	{
            if (currnum!=null && currnum.type==MEDICINE) return;
	    im.paint(g, X+W/16, Y+H/16, W*7/8, H*15/16);

	}
	
	public void mouseClicked(int px, int py){
 if (partition.waitfordec || partition.suspended) return;
 if (currnum!=null && currnum.type==MEDICINE) return;
 // Isolates the first live sick bird and drops medicine centred above it, clamped to 0..16384-w,
 // replacing the current falling number. The method returns after that one bird. With no sick bird
 // (or a completed game), sicktime is set to 0, so the next afterDraw makes a bird sick.
 for (int i=0; i<birdtot; i++) if (!birds[i].dead && birds[i].sick && !completed)
{
    birds[i].isolated=true;
    // drop medicine above the sick bird
    if(partition != null && (currnum==null || currnum.type != MEDICINE)  ){
	if (currnum != null) removeMover(currnum);
	partition.setwant(nlist[numnum]);
	currnum = new num(nlist[numnum], MEDICINE);
	int tx = Math.min(16384-currnum.w, Math.max(0, birds[i].x + birds[i].w/2 - currnum.w/2));
	addMover(currnum, tx, 0);
	return;
    }
 }
 //nobody sick -- punish by moving sick time up
 noise.groan();
 sicktime=0;
	}
    }

    /**
     * Red stream poured from a flipped medicine bottle; it widens as it falls and cures the sick
     * birds it covers.
     */
    class medicine extends mover
    {
	int dx, dy;
	int dw=20000000;
	long lasttime=gtime;
	int startw;
	int startx, starty;
	sharkImage im;
	medicine()
	{
	    w=startw=currnum.w/4;
	    h=currnum.h;
	}
	Polygon pp;
	public void changeImage(long tim)
	{
	    // Speed grows by 3686*16 per millisecond, and the position advances by the average of the
	    // old and new speed over the lapse.
	    long lapse=tim-lasttime;
	    int newdy =(int)(dy+3686*16*lapse);
	    int oldy = y;

	    // The stream removes itself once it has passed the floor, which frees currnum for the next
	    // number.
	    if (y>bottom(x))
		{
		    kill=true;
		    currnum=null;
		}

	    toy=y += (int)((dy+newdy)*lapse/2/gfactor);
                            
	    if (y>bottom(x))
		 y=bottom(x);
	    else if (y>bottom(x)-h) h=bottom(x)-h;
	    
	    dy=newdy;
	    
	    int oldw=w;
	    // dw/gfactor widens the stream by 2 units per millisecond, and x shifts left by half the
	    // growth so the stream stays centred.
	    w+=(int)((dw)*lapse/gfactor);
	    tox=x-=(w-oldw)/2;
	    
	    // The polygon runs from the bottle mouth to the stream's current front; any live sick bird
	    // whose centre lies inside it is cured and freed.
	    pp=new Polygon(new int[]{startx, startx+startw, x+w, x},
		    new int[]{starty, 

starty, y, y

}, 4);
	    for(int i=0; i<birdtot; i++) if (!birds[i].dead && birds[i].sick && pp.contains(birds[i].x+birds[i].w/2, birds[i].y+birds[i].h/2)) 
		{ birds[i].sick=false; birds[i].release();  }
	    lasttime=tim;
	}
	public void paint(Graphics g, int X, int Y, int W, int H)
	{
	    g.setColor(Color.red);
	    // The start corner is stored in virtual units and scaled to pixels here, while the moving
	    // edge uses the pixel box passed in.
	    g.fillPolygon(new int[]{startx*screenwidth/16384, (startx+startw)*screenwidth/16384, X+W, X},
		    new int[]{starty*screenheight/16384, starty*screenheight/16384, Y, Y}, 4);
	}
    }

    public void afterDraw(long tim)
    {
	if (completed) return;
	// Each time sicktime passes, one random bird gets a chance to fall sick; if it is already sick
	// or trapped, nothing happens, but the timer is still rescheduled.
	if (tim>sicktime && partition!=null && !partition.waitfordec)
	    {
		// make a random bird sick
		if (birdtot>0)
		    {
			int r=u.rand(birdtot);
			if (!birds[r].sick && !birds[r].trapped)
			    {
				birds[r].sick=true;
				birds[r].im.setControl("sick");
				birds[r].sickstart=gtime;
				musthavemedicine++;
			    }
		    }
		sicktime=tim+minsick+u.rand(maxsick-minsick);
	    }
	// decend means the board has finished; the board and its fp mover are torn down, and the next
	// frame moves on to the next sum.
	if (partition!=null && partition.decend)
	    {
		nlist=null;
		removeMover(partition.fp);
		removeMover(partition);
		partition=null;
		return;
	    }
	if (partition==null)
	    {
		if (++curr>=sums.length)
		    {
			// all sums done -- report on the flock
			score(gametot1);
			removeMover(rejectbutton);
			rejectbutton.im.remove();
			removeMover(med);
			exitbutton(12288);
			for (int i=0; i<birdtot; i++) if (birds[i].sick && !birds[i].dead)
			    {birds[i].sick=false; birds[i].release();}
			int alive=0;
			for (int i=0; i<birdtot; i++) if (!birds[i].dead) alive++;
			int wasted=Math.max(0, totmedicine-musthavemedicine);
			// tot counts every outcome, including wasted medicine. For example, 8 alive, 1
			// squashed, 1 lost and 1 wasted give tot 11 and tot-alive 3, which adds the "good"
			// text.
			int tot=alive+squashed+sickdead+totlost+wasted;
			String s;
			if (squashed==0 && sickdead==0 && totlost==0 && wasted==0)
			    s=u.edit(rgame.getParm("gotall"), tot);
			else
			    {
				String list=u.edit(rgame.getParm("gotlist1"), tot);
				if (totlost>0) list=list+u.edit(rgame.getParm("gotlist2"), totlost);
				if (squashed>0) list=list+u.edit(rgame.getParm("gotlist3"), squashed);
				if (sickdead>0) list=list+u.edit(rgame.getParm("gotlist4"), sickdead);
				if (wasted>0)
				    {
					if (wasted==1) list=list+rgame.getParm("gotlist5a");
					else list=list+u.edit(rgame.getParm("gotlist5"), wasted);
				    }
				s=list+u.edit(rgame.getParm("gotlist6"), alive);
			    }
			if (tot-alive<=2) s=s+rgame.getParm("verygood");
			else if (tot-alive<=5) s=s+rgame.getParm("good");
			showmessage(s, 4096, 2048, 12288, 10240);
		    }
		else
		    {
			// In demo mode the game can stop here before building a board, with curr already
			// advanced.
			if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(-Demo_base.demoTurnsWanted+1)) return;
			pos=-1;
			partition=new partition(sums[curr], false);
			partition.w=8192;
			partition.h=8192;
			partition.adjust(screenwidth, screenheight);
			// The board sits in the bottom-right corner; px and py record that corner for the
			// bottom, left and right helpers and for the birds' movement zones.
			addMover(partition, px=16384-partition.w, py=16384-partition.h);
			// The buttons are added only with the first board; later boards just bring them back
			// on top.
			if (curr==0)
			    {
				addMover(rejectbutton, 16384-med.w-rejectbutton.w, partition.y);
				addMover(med, 16384-med.w, partition.y);
			    }
			else
			    {
				gamePanel.bringtotop(rejectbutton);
				gamePanel.bringtotop(med);
			    }
		    }
	    }
	else if (nlist==null || getmore)
	    {
		if (partition!=null && partition.waitfordec) return;
		getmore=false;
		// The button and medicine heights follow the board's slot height. Stages that return empty
		// arrays are skipped, and null means the sum has no more stages.
		String ss[]=partition.setup(++pos);
		rejectbutton.h=partition.sloth*16384/screenheight;
		med.h=rejectbutton.h;
		for (; ss!=null && ss.length==0; ss=partition.setup(++pos)) {}
		if (partition!=null && partition.waitfordec) return;
		if (ss==null)
		    {
			// leftover numbers hatch anyway
			if (nlist!=null)
			    for (int i=0; i<nlist.length; i++) birds[birdtot++]=new bird(2048, 8192);
			nlist=null;
			if (partition!=null) removeMover(partition);
			partition=null;
			return;
		    }
		// New numbers are merged with any still pending and shuffled, and the drop index restarts
		// at 0.
		nlist=u.shuffle(u.addString(ss, nlist));
		numnum=0;
	    }
	if (currnum==null && nlist!=null && partition!=null && !partition.waitfordec)
	    {
		partition.setwant(nlist[numnum]);
		// If any live bird is isolated, medicine is dropped above it instead of an egg; otherwise
		// an egg starts at a random x, partly above the top edge.
		for (int i=0; i<birdtot; i++) if (birds[i].isolated && !birds[i].dead)
		    {
			currnum=new num(nlist[numnum], MEDICINE);
			addMover(currnum, Math.min(16384-currnum.w, Math.max(0, birds[i].x+birds[i].w/2-currnum.w/2)), 0);
			break;
		    }
		if (currnum==null)
		    {
			currnum=new num(nlist[numnum], EGG);
			addMover(currnum, u.rand(16384-currnum.w), -currnum.h/4);
		    }
		partition.suspended=false;
	    }
	boolean rightreject=false, wrongreject=false;
	if (rejectbutton.on)
	    {
		// A rejection is correct only when the current number fits nowhere on the board.
		if (!partition.fits(currnum.s)) rightreject=true;
		else wrongreject=true;
		rejectbutton.on=false;
	    }
	if (partition!=null)
	    {
		// An accepted number leaves nlist, numnum wraps to the shorter list, and more numbers are
		// requested if no slot is ready.
		if ((partition.ok || rightreject) && currnum!=null)
		    {
			currnum.ok();
			nlist=u.removeString(nlist, numnum);
			if (nlist.length==0) nlist=null;
			else numnum%=nlist.length;
			if (!partition.anyready()) getmore=true;
			partition.ok=false;
		    }
		if (partition.bad || wrongreject)
		    {
			// A wrongly placed number that still fits is kept for another try, and error() moves
			// numnum on. One that fits nowhere is counted as lost and removed. The board stays
			// suspended until the next number is spawned.
			if (!partition.fits(currnum.s))
			    {
				totlost++;
				nlist=u.removeString(nlist, numnum);
				if (nlist.length==0) nlist=null;
				else numnum%=nlist.length;
			    }
			currnum.error();
			error();
			gamescore(-1);
			noise.groan();
			partition.suspended=true;
			partition.bad=false;
		    }
	    }
    }
    
    /**
     * The floor is the board's top edge for x right of its corner until the game completes, and
     * the screen bottom otherwise.
     */
    int bottom(int xx) {return (!completed && xx>px)? py:16384;}
    int left(int xx) {return (xx>px)? px:0;}
        int right(int xx) {return (xx>px)? 16384:px;}

    class bird extends mover
    {
	sharkImage im = sharkImage.random("partitionbird_");
	int dy;
	randrange_base rrx1, rrx2, rry;
	Color color=Color.yellow;
	long lasttime=gtime;
	boolean sick=false;
	long sickstart; // start of sick
	long deadtime; // start of death
	long contacttime; // length of time in contact
	boolean dead;
	boolean trapped; // stuck under a falling number
        boolean isolated;
	num trappedby;

	
	
	bird(int cx, int cy)
	{
	    im.w=1365;
	    im.h=2048;
	    im.adjustSize(screenwidth, screenheight);
	    w=im.w;
	    h=im.h;
	    // rrx1 wanders to the left of the board, and rrx2 spans the whole width minus the reject
	    // button.
	    rrx1=new randrange_base(0 , px-w, 1638);
	    rrx2=new randrange_base(0, 16384-rejectbutton.w-w, 1638);
        dontgrabmouse=true;
	    addMover(this, cx-w/2, cy-h/2);
	}
	public void changeImage(long tim)
	{
	    long lapse=tim-lasttime;
	    int oldx=x;
	    int oldy=y;
	    
	    // Dead birds just rest on the floor under their x.
	    if (dead)
		{
		    toy=y=bottom(x)-h; 
		    return;
		}
	    else if (rry==null)  // still bouncing at top
		{
		    toy=y+=(int)(dy*lapse/gfactor);
		    tox=x=rrx2.next(tim);
		    if (y > 5461)
			{
			    rry = new randrange_base(5461, 21845, 8192);
			    rry.currval=y;
			}
		    tox=x=rrx2.next(tim);
		}
	    else // moving in 2D bottom panel
		{
		    y=rry.next(tim);
		    // A trapped bird is pinned under its num; when the num pushes it below the floor, it
		    // is squashed and dies.
		    if (trapped)
			{
			    rry.currval=trappedby.y+trappedby.h;
			    toy=rry.currval;
			    y = toy;
			    if (y>bottom(x)-h && !dead) 
				{dead=true; im.setControl("dead"); im.distort=true;
				deadtime=gtime;
				death(1);
				squashed++;
				}
			}
		    else if (sick)
			{
			    // A sick bird sinks at its dy rate, capped at the floor.
			    rry.currval=Math.min((int)(y + dy*lapse/gfactor), bottom(x));
			    toy=rry.currval;
			    y = toy;
                        
			}
		    else 
			{
                            toy=y;
                        }
		    // Three zones: beside the board low down uses rrx1, above the board uses rrx2 capped
		    // to stay on the board top, and beside the board high up switches to rrx1 when the
		    // bird drops below the board top. A bird that has been sick longer than sickmove, or
		    // that is trapped or isolated, keeps its x.
		    if (oldx<=px-w && oldy>py-h)  // beside the board, low down
			{
			    if (sick && gtime>sickstart+sickmove || trapped || isolated)
				tox=rrx1.currval=x;  //stay where we are
			    else tox=x=rrx1.next(tim);
			    if (y<=py-h)
				{
				    rrx2.next(tim);
				    rrx2.currval=x;
				}
			    else if (y > 16384-h) {toy=y=16384-h;}
			}
		    else if (oldx>px-w)  // above the board
			{
			    if (sick && gtime>sickstart+sickmove || trapped || isolated)
				tox=rrx2.currval=x;  //stay where we are
			    else tox=x=rrx2.next(tim);
			    toy=y=rry.currval=Math.min(py-h, y);
			}
		    else  // beside the board, high up
			{
			    if (sick && gtime>sickstart+sickmove || trapped || isolated)
				tox=rrx2.currval=x;  //stay where we are
			    else tox=x=rrx2.next(tim);
			    if (y>py-h)
				{
				    rrx1.next(tim);
				    rrx1.currval=Math.min(px-w, x);
				    tox=x=rrx1.currval;
				}
			}
		    // A bird sick for longer than sickdie (20 seconds) dies.
		    if ( sick && gtime>sickstart+sickdie && !dead) 
			{
			    im.setControl("sickdead");
			    im.distort=true;
			    dead=true;
			    deadtime=gtime;
			    death(1);
			    sickdead++;
			}
		}
	    // An isolated sick bird is held in place, at least two num heights below the falling
	    // medicine, so the stream reaches it.
	    if (sick && isolated) {x=oldx; tox=oldx; if (currnum != null) toy=y=Math.min(Math.max(y, currnum.y+2*currnum.h),bottom(x));}
	    
	    if (sick||trapped) ; //don't track
	    else
		{  // check contact time with birds near us
		int tottime=0;
		// Contact means the middle halves of the two boxes overlap. The frame's lapse is added
		// once per sick, non-isolated neighbour. Contact time resets when there is no contact or
		// while the board is waiting, and more than 1000 ms of contact makes the bird sick.
		for(int i=0; i<birdtot; i++) if (birds[i].sick && !birds[i].dead && !birds[i].isolated
		    && birds[i].x+birds[i].w/4<x+w*3/4 && birds[i].x+birds[i].w*3/4>x+w/4
		    && birds[i].y+birds[i].h/4<y+h*3/4 && birds[i].y+birds[i].h*3/4>y+h/4
			)
		    {
			tottime+=tim-lasttime;
		    }
		    if (tottime>0 && partition!=null && !partition.waitfordec)
			{
			    contacttime+=tottime;
			    if (contacttime>sickcontact) //now really sick
				{
				    sick=true;
				    sickstart=gtime;
				    im.setControl("sick");
				}
			}
		    else contacttime=0;
		}
	    lasttime=gtime;
	}
	void release()
	{
	    trapped=false;
	    sick=false;
	    contacttime=0;
	    im.setControl("normal");
	    // The ranges are advanced and then pinned to the current spot, so the bird resumes
	    // wandering without jumping.
	    rrx1.next(gtime); rrx2.next(gtime);
	    if (rry!=null) rry.next(gtime);
	    rrx1.currval=rrx2.currval=x;
	    if (rry!=null) rry.currval=y;
	    isolated = false;
	}
	public void paint(Graphics g, int X, int Y, int W, int H)
	{
	    // Dead birds are drawn squashed into the lower half of their box.
	    if (dead) im.paint(g, X, Y+H/2, W, H/2);
	    else 
	    {
		im.paint(g, X, Y, W, H);
		if (isolated) {g.setColor(Color.black); g.drawRect(X, Y, W, H);}
	    }
	}
    }

    class num extends mover
    {
	String s;
	int type;
  boolean failed;  // wrongly placed or missed
  long crackstart;
  int midx, midy;
	int dy;
	double angle;
	boolean going;
        long lasttime;
        sharkImage im;
        medicine medicine;
	num(String ss, int t)
	{
      s=ss;
	    type=t;
      // The egg width is the board slot width in virtual units; scaling the height by the screen
      // aspect makes it round on screen. The medicine is at least 1365 units wide.
      if(type==EGG){help("help_birds"); w=partition.slotw*16384/screenwidth; h=w*screenwidth/screenheight;}
	    else if (type==MEDICINE)
	{
           help("help_birds2");
	      im=sharkImage.random("partitioncalcmedicine_");
	      im.w=Math.max(1365, partition.slotw*16384/screenwidth);
                im.h=2048;
                im.adjustSize(screenwidth, screenheight);
	      w=im.w;h=im.h;
	}
        lasttime=gtime;
	}   
  /**
   * Scores a fifth of a point, starts the hatch or flip timer and frees any birds this number had
   * trapped.
   */
  void ok() {gamescore(new n(1,5)); crackstart=gtime; for(int i=0; i<birdtot; i++) if (birds[i].trappedby==this) birds[i].trapped=false;}
  /**
   * Advances numnum so the next drop offers a different number.
   */
  void error() {failed=true; if (type == MEDICINE) im.setControl("failed"); if (nlist != null && nlist.length>0) numnum=(numnum+1)%nlist.length; }
	public void changeImage(long tim)
	{
	    long lapse=tim-lasttime;
	    // Fall acceleration rises with speed. Failed numbers use 9 and the small gfactor3, so they
	    // drop away quickly, while stages after 1 use gfactor2 for a tenfold slower fall.
	    int accel=(1+(failed? 8 : speed))*16384/40;
	    int newdy =(int)(dy+accel*lapse);
	    int oldy = y;

	    if (crackstart==0)
	    {
		toy=y += (int)((dy+newdy)*lapse/2/(failed? gfactor3 : pos>1? gfactor2:gfactor));
		// A bird is trapped when the number's bottom-left corner crosses its top this frame while
		// horizontally overlapping the middle half of the bird.
		for (int i=0; i<birdtot; i++)
		  if (!birds[i].dead && !birds[i].trapped && x<birds[i].x+birds[i].w*3/4 
			&& x + w >birds[i].x+birds[i].w/4
			&& oldy < birds[i].y && y > birds[i].y)
	    { 
		    birds[i].trapped=true;
		    birds[i].trappedby=this;
		}
	    }
	    
	    // An opened number sinks half into the ground; an unopened one that reaches the floor
	    // counts as an error if not already failed and is removed.
	    if (y>bottom(x))
		{
		    if (crackstart!=0) 
			y=bottom(x)-h/2; //sink into ground
		    else
			{
			    if (!failed) error();
			    kill=true;
			    currnum=null;
			}
		}

	    dy=newdy;
	    lasttime=tim;
    }

public void paint(Graphics g, int X, int Y, int W, int H )
{
  midx= X+W/2; midy=Y+H/2;
  g.setColor(Color.black);
  if (partition==null || partition.font==null) return;
	if (type==EGG)
	{
	    // cracktime after opening, the egg hatches a bird at its centre that keeps the egg's
	    // speed.
	    if (crackstart >0 && gtime>crackstart+cracktime)
		{
		    birds[birdtot]=new bird(x+w/2,y+h/2);
		    birds[birdtot].dy=dy;
		    birds[birdtot].rrx2.currval=birds[birdtot].x;
		    birdtot++;
		    kill=true;
		    currnum=null;
		}
	g.setFont(partition.font);
		g.setColor(failed? Color.black : Color.white);
          // mh clips the drawn height at the floor; the crack and the number text are drawn only
          // while the whole egg is visible.
          int mh = Math.min(H,bottom(x)*screenheight/16384-Y);
          g.fillOval(midx-partition.slotw/2, midy-partition.slotw/2, W, mh);
          g.setColor(Color.black);
          if (crackstart>0 && !failed && mh==H)
              g.drawLine(X+W/2, Y, X+W/2, Y+H);
                if (H==mh && !failed)
                {
                    g.drawString(s, X+W/2-partition.m.stringWidth(s)/2, Y+H/2+partition.m.getAscent()/2);
                }
	}
	else if (type==MEDICINE)
	{
	    // The bottle turns from 0 to PI over cracktime, then pours one medicine stream (counted in
	    // totmedicine). After 4*cracktime it removes itself once the stream has gone.
	    if (crackstart >0)
		{
		    if (gtime<crackstart+ cracktime)
			{ im.angle=Math.PI*(gtime-crackstart)/cracktime;}
		    else if (gtime<crackstart+ 4*cracktime)
			{
			    if (medicine==null) 
				{
				    im.angle=Math.PI;
				    addMover(medicine=new medicine(), x+w*3/8, y+h);
                                    medicine.dy=dy*4;
                                    medicine.startw=w/4;
                                    medicine.startx=x+w*3/8;
                                    medicine.starty=y+h;
                                    totmedicine++;
                                }
			}
		    else if (!gamePanel.isMover(medicine))
			{
			    kill=true;
			}
		}
	int mh = Math.min(H, bottom(x)*screenheight/16384-H);
      if (mh!=H) im.distort=true;
	im.paint(g, X, Y, W, mh);
	    g.setColor(Color.white);
        if (crackstart==0 && !failed && mh==H)
        {
         g.setFont(partition.font);
          g.setColor(Color.black);
          g.drawString(s, X+W/2-partition.m.stringWidth(s)/2, Y+H*3/4+partition.m.getAscent()/2);
        }
	}
}
}
}
