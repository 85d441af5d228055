/*
 * Shows a whole number as countable items (pictures, or plain squares when small or many) laid out
 * as ten-by-ten hundreds blocks, ten-item tens columns and a units pattern, and animates a sum by
 * moving items between such piles. A things panel gets its square cell size from size(), which
 * must run before setup() places every item and registers the items and the panel with the
 * manager; movein() and movein10() animate one arrival without a full relayout. actionthings is an
 * after-draw hook: execute() runs next() once nexttime passes, and next() acts on lastact to run
 * add, subtract, multiply or divide steps. Those steps splice items between an accumulator pile
 * and other piles through moveacross() and moveacrossall(). All positions are in a 16384-unit
 * virtual space, converted to pixels with manager.screenwidth and screenheight.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A mover that holds `number` items and paints the panel behind them; it registers itself and each
 * item with the manager, so items are drawn and animated apart from this background.
 */
public class things extends mover {

    Font font,font2;
    FontMetrics m,m2;
    char optype;
    int lasth,lastw,lastx,lasty;
    /**
     * Used by every animation here, both as the duration handed to moveto and as the base delay
     * added to nexttime between demonstration steps.
     */
    static int MOVETIME=1000;
    public boolean straightunits;
    public boolean border=true;
    public boolean squares;
    /**
     * Chosen once for the whole class on first construction; every picture item is built from it,
     * and size() writes the cell size into it so the copies scale alike.
     */
    public static sharkImage basicim;

    /**
     * Live items fill indices 0 to number-1 in hundreds, then tens, then units order; setup places
     * each index by that order, and the moves in actionthings keep it when they splice groups in
     * and out.
     */
    mover [] im;
    byte type;
    int number,maxnum;
    /**
     * Cell size: wi and hi are in virtual units for width and height, and dim is the same cell in
     * pixels, so items come out square on screen.
     */
    public int wi,hi,dim;
    /**
     * shorthundreds and unithundreds choose where hundreds blocks go; size() resets both, and
     * size() or setup() set them again from maxnum.
     */
    boolean shorthundreds;
    boolean unithundreds;
    /**
     * Left and top anchors of the units, tens and hundreds areas, recomputed by every setup().
     */
    int xx1,xx10,xx100,yy1,yy10,yy100;
    Color surroundcolor,fillbg;
    /**
     * Indices of items at the top-left corner of a full ten-by-ten block; paint draws a
     * checkerboard from each one.
     */
    int[] grids;


    /**
     * More than 100 possible items defaults to plain squares; setnum then creates the first
     * `number` items, so manager has to be set before it runs.
     */
    public things(int number,int maxnum,runMovers manager) {
        super(false);
        if (basicim==null) basicim=sharkImage.random("things_");
        this.manager=manager;
        surroundcolor=this.manager.getBackground().darker();
        this.maxnum=maxnum;
        im=new mover[maxnum];
        if (this.maxnum>100) {
            squares=true;
        }
        setnum(number);
    }
    /**
     * Same as above, but the caller chooses squares, so a pile built to match another pile can use
     * the same kind of item.
     */
    public things(int number,int maxnum,runMovers manager,boolean squares) {
        super(false);
        if (basicim==null) basicim=sharkImage.random("things_");
        this.squares=squares;
        this.manager=manager;
        surroundcolor=this.manager.getBackground().darker();
        this.maxnum=maxnum;
        im=new mover[maxnum];
        setnum(number);
    }
    /**
     * Works out how many cells the area must hold across and down for maxnum, then shrinks to a
     * square cell. Example: w=h=16384 on a 1600x900 screen with maxnum 10 gives wi=3276 and
     * hi=1820, which are 319 and 99 pixels, so dim=99, wi=1013 and hi=1802. x and y are not used
     * here; setup() must follow to place the items.
     */
    public void size(int x,int y,int w,int h,int maxnum) {
        unithundreds=false;
        shorthundreds=false;
        if (maxnum<=10) {
            wi=w/5;
            hi=h/9;
        } else if (maxnum<=100) {
            wi=w/17;
            hi=h/11;
        } else if (maxnum<200) {
            wi=w/(28+1);
            hi=h/(10+1);
            unithundreds=true;
        } else if (maxnum<800) {
            wi=w/(49);
            hi=h/(31+1);
            shorthundreds=true;
        } else {
            wi=w/(49);
            hi=h/(42+1);
        }

        // Takes the smaller cell side in pixels; converting back makes wi and hi the same size on
        // screen.
        dim=Math.min(wi* manager.screenwidth/16384,hi* manager.screenheight/16384);
        wi=dim*16384/ manager.screenwidth;
        hi=dim*16384/ manager.screenheight;

        basicim.w=wi; // helps image scale itself correctly
        basicim.h=hi;
        // Pictures smaller than one hundredth of the screen width are swapped for squares: the
        // fresh array makes setnum build a square in every live slot.
        if (!squares&&dim<sharkStartFrame.screenSize.width/100) {
            squares=true;
            im=new mover[this.maxnum];
            setnum(number);
        }
    }
    /**
     * Lays the items out again inside the box last passed to setup(int,int,int,int).
     */
    void setup() {
        setup(x,y,w,h);
    }


    /**
     * Units patterns: entry [n][i] is the column (posx) or row (posy) slot of the i-th of n items.
     * setup and movein space slots two cells apart, and setup also uses these to place whole
     * hundreds blocks eleven cells apart.
     */
    public static final byte [][] posx={{0},{1},{0,2},{0,2,1},{0,2,0,2},{0,2,0,2,1},{0,2,0,2,0,2},{0,2,0,2,0,2,1},{0,2,0,2,0,2,0,2},{0,2,0,2,0,2,1,1,1},{0,2,0,2,0,2,0,2,1,1}};
    public static final byte [][] posy={{0},{2},{3,1},{3,1,2},{3,1,1,3},{3,1,1,3,2},{3,1,1,3,2,2},{3,1,1,3,2,2,2},{3,1,1,3,2,2,0,0},{3,1,1,3,2,2,2,1,3},{3,1,1,3,2,2,0,0,1,2}};
    /**
     * Slot grid for n piles in multiplication and division: [n][k] is the column and row of pile
     * k, and the largest value in a row plus one gives how many columns or rows the box is cut
     * into.
     */
    public static final int [][] posx2={{0},{1},{0,1},{0,2,1},{0,1,0,1},{0,2,0,2,1},{0,1,0,1,0,1},{0,2,0,2,0,2,1},{0,1,0,1,0,1,0,1},{0,2,0,2,0,2,1,1,1},{0,2,0,2,0,2,0,2,1,1},{0,2,0,2,0,2,0,2,1,1,1},{0,2,0,2,0,2,0,2,1,1,1,1}};
    public static final int [][] posy2={{0},{0},{1,0},{2,0,1},{1,0,0,1},{2,0,0,2,1},{2,0,0,2,1,1},{2,0,0,2,1,1,1},{3,1,1,3,2,2,0,0},{2,0,0,2,1,1,1,0,2},{3,1,1,3,2,2,0,0,1,2},{3,1,1,3,2,2,0,0,1,2,0},{3,1,1,3,2,2,0,0,1,2,0,3}};
    /**
     * Places every live item and this panel inside the given virtual box. Items the manager
     * already knows glide to their new place, and new ones appear at once. It uses wi, hi and dim
     * from size(), so size() must have run for the current maxnum. grids is rebuilt from scratch
     * each time.
     */
    public void setup(int x,int y,int w,int h) {
        grids=null;
        // Horizontal slack left after the columns each mode needs; it centres the layout, or above
        // 100 it is shared out as gaps between the hundreds, tens and units.
        int extra=0;
        if (maxnum<=10) {
            extra=w-dim*5*16384/ manager.screenwidth;
        } else if (maxnum<=100) {
            extra=w-dim*16*16384/ manager.screenwidth;
        } else if (maxnum<200) {
            extra=w-dim*28*16384/ manager.screenwidth;
            unithundreds=true;
        } else if (maxnum<800) {
            extra=w-dim*49*16384/ manager.screenwidth;
            shorthundreds=true;
        }
        else {
            extra=w-dim*49*16384/ manager.screenwidth;
        }
        xx1=x+extra/2;
        xx100=xx1;
        xx10=xx1;
        // The units pattern spans seven cells down and a tens column ten, so each is centred by
        // going up half its height from the vertical middle.
        yy1=y+h/2-hi*7/2;
        yy10=y+h/2-hi*5;
        // Hundreds start higher when their blocks are stacked eleven cells apart in the units
        // pattern; with unithundreds they sit in one row, level with the tens.
        if (shorthundreds) {
            yy100=y+h/2-hi*32/2-hi*11;
        } else if (unithundreds) {
            yy100=y+h/2-hi*5;
        } else {
            yy100=y+h/2-hi*43/2;
        }
        // When hundreds are shown they take the left side, and tens then units follow with a third
        // of the slack between them; units are kept at least five cells from the right edge of the
        // virtual space.
        if (maxnum>=200) {
            xx100=x+Math.max(0,extra/6);
            xx10=xx100+wi*33+extra/3;
            xx1=Math.min(16384-wi*5,xx10+extra/3+wi*11);
        } else if (maxnum>100) {
            xx100=x+Math.max(0,extra/6);
            xx10=xx100+wi*13+extra/3;
            xx1=Math.min(16384-wi*5,xx10+extra/3+wi*11);
        } else if (maxnum>10) {
            // Up to 100, the units start eleven cells right of the tens.
            xx1+=wi*(11);
        }

        for(int i=0;i<number;i++) {
            im[i].w=wi;
            im[i].h=hi;
            int xp,yp;
            if (maxnum<=10) {
                // Straight units stack in one column from the bottom, so item 0 sits lowest; the
                // straight-units branch below does the same.
                if (straightunits) {
                    xp=xx1;
                    yp=yy10+dim*(9-(i%10))*16384/ manager.screenheight;
                } else {
                    xp=xx1+dim*posx[number][i]*2*16384/ manager.screenwidth;
                    yp=yy1+dim*posy[number][i]*2*16384/ manager.screenheight;
                }
            } else if (number>100&&i<number-(number%100)) {
                xp=xx100+dim*((i%100)/10)*16384/ manager.screenwidth;
                if (!unithundreds) {
                    xp+=dim*(posx[number/100][i/100]*11)*16384/ manager.screenwidth;
                }

                yp=yy100+dim*(9-(i%10))*16384/ manager.screenheight;
                if (!unithundreds) {
                    yp+=dim*(posy[number/100][i/100]*11)* 16384/ manager.screenheight;
                }
                // i+9 is the top of the block's first column, which is the block's top-left corner
                // and the origin that paint uses for the grid.
                if (((i%100)==0)) {
                    grids=u.addint(grids,i+9);
                }
            } else if (number>=10&&i<(number-(number%10))) {
                xp=xx10+dim*((i%100)/10)*16384/ manager.screenwidth;
                yp=yy10+dim*(9-(i%10))*16384/ manager.screenheight;

                if (((i%100)==0)) {
                    grids=u.addint(grids,i+9);
                }
            } else if (straightunits) {
                xp=xx1;
                yp=yy10+dim*(9-(i%10))*16384/ manager.screenheight;
            } else {
                // Units follow the pattern for number%10. With maxnum over 10, a zero units count
                // never reaches here, because every index then falls into an earlier branch.
                xp=xx1+dim*posx[number%10][i%10]*2*16384/ manager.screenwidth;
                yp=yy1+dim*posy[number%10][i%10]*2*16384/ manager.screenheight;
            }
            // isMover separates items already on screen, which glide there over MOVETIME, from new
            // ones, which appear in place.
            if (manager.isMover(im[i]))
                im[i].moveto(xp,yp,MOVETIME);
            else {
                manager.addMover(im[i],xp,yp);
            }
        }
        this.x=x; tox=x;
        this.y=y; toy=y;
        this.w=w;
        this.h=h;
        // Registered once and pushed to the bottom, so the fill, border and grids paint beneath
        // the items.
        if (!manager.isMover(this)) {
            manager.addMover(this,this.x,this.y);
            manager.puttobottom(this);
        }

    }
    /**
     * Animates only the newest item, index number-1, into its slot of the units pattern for
     * number%10, where zero means the tenth slot of the pattern for ten. If another item already
     * sits exactly on that spot, the pattern has changed shape, so the whole panel is laid out
     * again instead. moveacross calls this after adding one unit.
     */
    void movein() {
        int num=number;
        num=num%10;
        if (num==0) num=10;
        int nx=xx1+dim*posx[num][num-1]*2*16384/ manager.screenwidth;
        int ny=yy1+dim*posy[num][num-1]*2*16384/ manager.screenheight;

        if (num!=10) {
            int k=0;
            for(;k<number-1;k++) {
                if (im[k].x==nx&&im[k].y==ny) {
                    break;
                }
            }
            if (k<number-1) {setup(); return;}
        }
        im[number-1].moveto(nx,ny,MOVETIME);
    }
    /**
     * Gathers the last complete ten, the ten items just below the units, into their tens column
     * from bottom to top. Example: number=37 gives start=20, so items 20 to 29 go to column 2.
     * Called after a unit completes a ten.
     */
    void  movein10() {
        int start=number-(number%10)-10;
        int xp=xx10+dim*((start%100-(start%10))/10)*16384/ manager.screenwidth;


        int yp=yy10+dim*(start%10)*16384/ manager.screenheight;
        for(int i=0;i<10;i++) {
            im[start+i].moveto(xp,yy10+hi*(9-i),MOVETIME);
        }
    }
    /**
     * Resizes the item array, keeping the first min(max, maxnum) entries, so a pile can grow to
     * take in items moved to it.
     */
    void setmaxnum(int max) {
        mover [] im2=new mover[max];
        System.arraycopy(im,0,im2,0,Math.min(max,maxnum));
        im=im2;
        maxnum=max;
    }
    /**
     * Sets the live count, growing the array and maxnum if needed, and creates a picture or square
     * for each empty live slot. Items past the count are removed from the manager, but removal
     * stops at the first null slot, so it relies on items being contiguous from index 0.
     */
    void setnum(int num) {
        number=num;
        if (im.length<number) {
            im=new mover[number];
            maxnum=number;
        }
        int i;
        for(i=0;i<number;i++) {
            if (im[i]==null) {
                if (!squares)
                    im[i]=new sharkImage(basicim,false);
                else {
                    im[i]=new square();
                }
            }
        }
        for(;i<im.length;i++) {
            if (im[i]!=null) {
                manager.removeMover(im[i]);
                im[i]=null;
            } else break;
        }
    }

    /**
     * Plain item used when pictures would be too small or counts are large; it takes the enclosing
     * panel's current cell size when made.
     */
    class square extends mover {
        Color color=Color.black;
        boolean ghost;
        square() {
            super(false);
            w=wi;
            h=hi;
        }
        /**
         * The side is the larger of width-1 and height-1, and at least 1. ghost draws only the
         * outline, which subtraction uses for items taken away.
         */
        public void paint(Graphics g,int x, int y, int width, int height) {
            int wh=Math.max(Math.max(1,width-1),Math.max(1,height-1));
            g.setColor(color);
            if (ghost) g.drawRect(x,y,wh,wh);
            else
                g.fillRect(x,y,wh,wh);

        }
    }
    /**
     * Paints behind the items: the optional fill, then a border in a darker shade of the manager
     * background. For each full block of 100 whose corner item is live and not moving, it then
     * draws a two-by-two checkerboard of five-cell squares, white on one diagonal and light gray
     * on the other.
     */
    public void paint(Graphics g,int x, int y, int width, int height) {
        if (fillbg!=null) {
            g.setColor(fillbg);
            g.fillRect(x,y,width,height);
        }
        if (border) {
            g.setColor(surroundcolor);
            g.drawRect(x,y,width,height);
        }
        if (grids!=null) {
            for(int i=0;i<grids.length;i++) {
                if (grids[i]>=number) continue;
                if (im[grids[i]].ismoving()) continue;
                // Converts the corner item's position and a five-cell square from virtual units to
                // pixels.
                int grx=im[grids[i]].x* manager.screenwidth/16384;
                int gry=im[grids[i]].y* manager.screenheight/16384;
                int grw=wi*5* manager.screenwidth/16384;
                int grh=hi*5* manager.screenheight/16384;
                g.setColor(Color.white);
                g.fillRect(grx,gry,grw,grh);
                g.fillRect(grx+grw,gry+grh,grw,grh);

                g.setColor(Color.lightGray);
                g.fillRect(grx+grw,gry,grw,grh);
                g.fillRect(grx,gry+grh,grw,grh);
            }
        }
    }

    static final byte CARD=0;
    static final byte RANDOM=1;
    static final byte LINE=2;


    /**
     * Decides whether things can demonstrate a sum. It refuses negatives, multiplication when both
     * of the first two numbers exceed 12, and division when numbers[1] and numbers[2] both exceed
     * 12. Otherwise every number must be at most 1000 and the sum simple or a single number.
     * Example: 13×14 is refused, while 13×5 passes the size test.
     */
    public static boolean canaction(onesum sum) {
        if (sum.fromsum!=null&&sum.fromsum.negatives  ) return false;
        if (u.min(sum.numbers)<0||(sum.gotmult&&sum.numbers!=null&&sum.numbers[0]>12&&sum.numbers[1]>12)||(sum.gotdiv&&sum.numbers!=null&&sum.numbers[1]>12&&sum.numbers[2]>12)) return false;

        return u.max(sum.numbers)<=1000&&(sum.simple()||sum.numbers.length==1);
    }

    public static actionthings newactionthings(sum.calc [] calc1,sum.calc [] calc2,runMovers manager,sum fromsum,int maxnum,int x,int y,int w,int h) {
        return new actionthings(calc1,calc2,manager,fromsum,maxnum,x,y,w,h);
    }


    /**
     * Runs a sum as a timed demonstration: execute calls next() once nexttime passes, and each
     * step sets the following step and the next delay. nextactiongroup visits the entries of calc1
     * and calc2 in turn; an accumulator pile collects the answer while other piles send or receive
     * items.
     */
    public static class actionthings extends runMovers.afterDraw {
        /**
         * curr1 and curr2 are the last entries started from calc1 and calc2; -1 means none yet.
         */
        int curr1=-1;
        int curr2=-1;
        /**
         * Index of the term whose pile starts as the accumulator; later additions skip it.
         */
        int accumno;
        /**
         * currtype is the place value being worked (1, 10, 100 and so on); currpos is the term
         * being scanned, and -1 makes next() call nextaction first.
         */
        int currtype,currpos,carrytype,currdiff;
        sum.calc [] calc1,calc2,c;
        sum.calc cc;
        int maxlen;
        long nexttime;
        /**
         * crossedeq is set once the other side's entry has been started after both lists are used
         * up; lastaction then ends the run on the next scan.
         */
        boolean crossedeq,lastaction;
        /**
         * Phase flags for nextaction: whether the add and subtract pass and the subtract pass are
         * done, and whether the pass over terms with missing values is running.
         */
        boolean doneadds,donesubs,doingmissing;
        /**
         * For multiplication, true makes c[0] the pile size copied and c[1] the number of piles;
         * false swaps the two roles.
         */
        boolean fix1;
        runMovers manager;
        int sofar,vpos;
        sum fromsum;
        /**
         * currval is the size of the pile being worked, nextval the value expected after the step,
         * incval the multiplier, and subval the amount the current subtraction takes away.
         */
        int currval,nextval,incval,subval;
        /**
         * Index of the next pile in dups to create, fill or empty.
         */
        int currdup;
        /**
         * Relayouts put off until later add ticks: needadjust after a unit completes a ten, and
         * needadjust10 after a ten completes a hundred.
         */
        boolean needadjust,needadjust10;
        /**
         * Extra piles hold copies of the group for multiplication, or the shares or groups for
         * division; cols and rows cut the box into slots for them.
         */
        things [] dups;
        int cols,rows;
        Color oldbg;
        /**
         * Sharing deals items round-robin into divinto piles; grouping instead makes divinto piles
         * of the divisor's size.
         */
        boolean divshare;
        int divinto;
        /**
         * Items left in the accumulator when division stops.
         */
        int remainder;

        int maxnum,x,y,w,h;


        /**
         * The step to run on the next tick; PAUSEATSTART holds still for one MOVETIME before the
         * first group starts.
         */
        byte lastact;
        static final byte MOVE=1;
        static final byte SETFORADD=2;
        static final byte SETFORSUB=3;
        static final byte SETFORMULT=4;
        static final byte COMBINEMULT=5;
        static final byte SETFORDIV=6;
        static final int FINALMOVE=7;
        static final int ENDRUN=8;
        static final int PAUSEATSTART=9;

        /**
         * Only stores its inputs. Nothing is laid out until the first tick after MOVETIME, when
         * next() starts the first group; currpos starts at 0, so that tick reaches the
         * PAUSEATSTART branch.
         */
        public actionthings(sum.calc [] calc1,sum.calc [] calc2,runMovers manager,sum fromsum,int maxnum,int x,int y,int w,int h) {
            this.x=x; // bounding box
            this.y=y;
            this.calc1=calc1;
            this.calc2=calc2;
            this.maxnum=maxnum;
            this.fromsum=fromsum;
            this.manager=manager;
            nexttime=sharkGame.gtime()+MOVETIME;
            lastact=PAUSEATSTART;
            this.w=w;  this.h=h;

        }
        /**
         * Starts the next entry that has no missing value and more than one term, trying calc1
         * before calc2; single-term entries are passed over. Once both lists are used up, if
         * calc1's current entry has no missing value, calc2's current entry is started, or else
         * the reverse, once only. After that the run ends and onesum.enddemo is set.
         */
        void nextactiongroup() {
            if ((curr1+1<calc1.length)&&!calc1[curr1+1].hasmissing()) {
                curr1++; if (calc1[curr1].c==null||calc1[curr1].c.length<=1) {;}
                else {
                    start( calc1[curr1]);
                    // Marks this as the final group when the other side is a lone missing value.
                    lastaction=(curr1==calc1.length-1)&&(calc2.length==1)&&calc2[0].missing;
                    return;
                }
            }
            if ((curr2+1<calc2.length)&&!calc2[curr2+1].hasmissing())  {
                curr2++;
                if (calc2[curr2].c==null||calc2[curr2].c.length<=1) ;
                else {
                    start(calc2[curr2]);
                    lastaction=(curr2==calc2.length-1)&&(calc1.length==1)&&calc1[0].missing;
                    return;
                }
            }
            // Clamps to 0 so the cross-over below can index an entry even if that list never
            // advanced.
            curr1=Math.max(0,curr1);
            curr2=Math.max(0,curr2);
            if (!calc1[curr1].hasmissing()&&!crossedeq) {
                crossedeq=true;
                start(calc2[curr2]);
                return;
            }
            if (!calc2[curr2].hasmissing()&&!crossedeq) {
                crossedeq=true;
                start(calc1[curr1]);
                return;
            }
            ended=true;
            onesum.enddemo=true;
            return;
        }


        /**
         * Sets up piles for one calc entry: the starting value and accumulator term, the starting
         * place value, and for multiplication or division the layout of the extra piles. It leaves
         * currpos at -1 and nexttime two MOVETIMEs ahead, so the following tick runs nextaction.
         */
        void start(sum.calc cc) {

            this.cc=cc;
            c=this.cc.c;
            if (c==null) {ended=true; onesum.enddemo=true; lastact=ENDRUN; return;} // error case - shouldn't be here
            int []vals=new int[c.length];
            for(int i=0;i<c.length;i++) vals[i]=c[i].getval();
            int max=-1;
            int i=0;
            // With a known first term, the scan stops at the first non-add term and c[0] becomes
            // the start. Among known add terms before it, wordlist.addfirst()==1 takes the first
            // term and ==0 the largest, the first of any tie. Example: 3+5 with addfirst 0 starts
            // from 5 with accumno=1.
            if (!c[0].hasmissing()) {
                for(;i<c.length;i++) {
                    if (c[i].op!=0) {
                        currval=nextval=c[0].getval();
                        accumno=0;
                        break;
                    }
                    if (!c[i].hasmissing())
                    if ((i==0&&(wordlist.addfirst()==1))||((wordlist.addfirst()==0)&&(vals[i]>max))) {
                        max=vals[i];
                        currval=nextval=c[i].getval();
                        accumno=i;
                    }
                }
            } else {
                // With c[0] unknown, the start is the first entry of whichever side has no missing
                // value.
                if (calc1[0].hasmissing()) {
                    currval=nextval=calc2[0].getval();
                } else {
                    currval=nextval=calc1[0].getval();
                }
            }
            // maxlen is the most digits among the terms; with unitstart the places run upward from
            // 1, otherwise downward from the highest. Example: terms 47 and 125 give maxlen 3 and,
            // without unitstart, currtype 100.
            maxlen=0;
            for(i=0;i<c.length;i++) {
                maxlen=Math.max(maxlen,u.numberlen(c[i].getval()));
            }
            currtype=wordlist.unitstart?1:u.tenpower[maxlen-1];
            currpos=-1;
            lastact=0;
            donesubs=false;
            doneadds=false;
            doingmissing=false;
            lastact=MOVE;
            // multoption 1 or 2 picks which factor is the group, provided that factor is 1 to 12.
            // Otherwise c[0] is fixed when it is over 10 and fixedval is 0 or c[1] is at most 10,
            // or when c[0] is 0, provided c[1] is positive. Example: 3×4 with fix1 false copies a
            // pile of 4 into 3 piles.
            if (c[1].op==2) { // multiply
                if ((wordlist.multoption==1)&&c[0].getval()<=12&&(c[0].getval()>0)) {
                    fix1=false;
                } else
                if ((wordlist.multoption==2)&&c[1].getval()<=12&&(c[1].getval()>0)) {
                    fix1=true;
                } else
                fix1=((sum.fixedval(fromsum.currsums)==0&&c[0].getval()>10)||(c[0].getval()>10&&c[1].getval()<=10)||(c[0].getval()==0))&&c[1].getval()>0;

                if (fix1) { // fix that one, choose others, add them all
                    if (!c[0].hasmissing()) currval=c[0].getval();
                } else {
                    if (!c[1].hasmissing()) currval=c[1].getval();
                }
            } else if (c[1].op==3) { // divide: currval=c[0]
                currval=c[0].getval();
                if ((wordlist.divoption==1)&&(c[1].getval()<=12)) {
                    divshare=true;
                    divinto=c[1].getval();
                } else
                if ((wordlist.divoption!=1)&&(currval/c[1].getval()<=12)&&(currval>=c[1].getval())) {
                    divshare=false;
                    divinto=currval/c[1].getval();
                } else if (c[1].getval()>12) {
                    divshare=false;
                    divinto=Math.max(1,currval/c[1].getval());
                } else {
                    divshare=true;
                    divinto=c[1].getval();
                }
            }

            // For multiply, divide and subtract, the accumulator starts as exactly currval items;
            // addition builds its own below.
            if (c[1].op!=0) accumulator=new things(currval,currval,this.manager);
            if (c[1].op==2) {

                // The accumulator is filled with the normal background so its slot stands out on
                // the dark gray box, and the copies get the same fill.
                oldbg=accumulator.fillbg=this.manager.getBackground();


                new graybg(x,y,w,h,this.manager);
                // One pile already exists, so dups holds one fewer than the total; the slot tables
                // for that total give the grid, and the accumulator takes slot 0.
                dups=new things[(fix1)?c[1].getval()-1:c[0].getval()-1];
                cols=u.max(posx2[dups.length+1])+1;
                rows=u.max(posy2[dups.length+1])+1;
                accumulator.size(0,0,w/cols,h/rows,maxnum);
                accumulator.setup(x+(w/cols)*posx2[dups.length+1][0],y+(h/rows)*posy2[dups.length+1][0],w/cols,h/rows);
                lastact=SETFORMULT;
            } else if (c[1].op==3) { // c[1].getval() is number to divide into
                oldbg=accumulator.fillbg=this.manager.getBackground();
                new graybg(x,y,w,h,this.manager);
                // One extra row is kept at the top for the dividend.
                cols=u.max(posx2[divinto])+1;
                rows=u.max(posy2[divinto])+2;
                // Items are sized both for the full top row and for one pile holding a share; the
                // smaller size is kept so that both the dividend and each pile fit.
                accumulator.size(0,0,w,h/rows,c[0].getval());
                int orig=accumulator.wi;
                accumulator.size(0,0,w/cols,h/rows,c[0].getval()/divinto);
                if (accumulator.wi>orig) {
                    accumulator.size(0,0,w,h/rows,c[0].getval());
                }
                accumulator.setup(x,y,w,h/rows);
                accumulator.fillbg=oldbg;
                // What is left after dividing by the divisor; stepping stops once the accumulator
                // is down to this many.
                remainder=accumulator.number%c[1].getval();

                dups=new things[divinto];
                if (divshare) {
                    int limit=divinto;
                    // The slot indices are then sorted by row, then column, so shares are laid out
                    // in reading order of the slot table.
                    int [] order=u.select(limit,limit);
                    for(int k=0;k<limit;k++) {
                        for(int j=k+1;j<limit;j++) {
                            if ((posy2[limit][order[k]]>posy2[limit][order[j]])||
                                    (posy2[limit][order[k]]==posy2[limit][order[j]]&&
                                        posx2[limit][order[k]]>posx2[limit][order[j]])) {
                                int temp=order[k];
                                order[k]=order[j];
                                order[j]=temp;
                            }
                        }
                    }
                    // order has the placement to use

                    for(int k=0;k<divinto;k++) {
                        // Each share starts empty with room for its part, and copies the
                        // accumulator's cell size and modes so items keep their size when they
                        // move across.
                        dups[k]=new things(0,currval/divinto,this.manager,accumulator.squares);
                        dups[k].fillbg=oldbg;
                        dups[k].wi=accumulator.wi;
                        dups[k].hi=accumulator.hi;
                        dups[k].dim=accumulator.dim;
                        dups[k].shorthundreds=accumulator.shorthundreds;
                        dups[k].unithundreds=accumulator.unithundreds;


                        dups[k].setup(x+(w/cols)*posx2[divinto][order[k]],y+(h/rows)*(1+posy2[divinto][order[k]]),w/cols,h/rows);
                    }
                }
                lastact=SETFORDIV;
                nexttime=sharkGame.gtime()+MOVETIME;
            } else
            if (c[1].op==0) {
                // Addition: howmuch is the term not used as the start, and with c[0] missing the
                // known part is taken from the total instead. The accumulator goes in the lower
                // half when it holds a later term, which keeps c[0]'s pile on top. Example: 3+5
                // from 5 gives nextval 8, with the accumulator's 5 below and other's 3 above.
                int howmuch;
                if (accumno>0) howmuch=c[0].getval(); else
                    howmuch=c[1].getval();
                if (c[0].hasmissing()) nextval=currval-howmuch;
                    else nextval=currval+howmuch;
                accumulator=new things(currval,nextval,this.manager);
                accumulator.size(0,0,w,h/2,nextval);
                if (accumno>0)
                    accumulator.setup(x,y+h/2,w,h/2);
                else
                    accumulator.setup(x,y,w,h/2);

                lastact=SETFORADD;
                // other holds the amount to bring across and copies the accumulator's cell size
                // and modes so the items match when they move.
                other=new things(nextval-currval,nextval,this.manager,accumulator.squares);
                other.hi=accumulator.hi;
                other.wi=accumulator.wi;
                other.dim=accumulator.dim;
                other.shorthundreds=accumulator.shorthundreds;
                other.unithundreds=accumulator.unithundreds;
                if (accumno>0)
                    other.setup(x,y,w,h/2);
                else
                    other.setup(x,y+h/2,w,h/2);
                nexttime=sharkGame.gtime()+MOVETIME;
            } else {    // subtract
                accumulator.size(x,y,w,h/2,maxnum);
                accumulator.setup(x,y,w,h/2);
                other=new things(0,maxnum,this.manager,accumulator.squares);
                other.hi=accumulator.hi;
                other.wi=accumulator.wi;
                other.dim=accumulator.dim;
                other.shorthundreds=accumulator.shorthundreds;
                other.unithundreds=accumulator.unithundreds;
                other.setup(x,y+h/2,w,h/2);
                lastact=SETFORSUB;
                nexttime=sharkGame.gtime()+MOVETIME;
            }
            // Replaces the delays set above, so every group waits two MOVETIMEs before scanning.
            nexttime=sharkGame.gtime()+MOVETIME*2;
        }

        /**
         * Finds the next step of the current entry. A pass over places handles additions and
         * subtractions, a second pass handles subtractions only, and then multiplication or
         * division is set up before moving to the next group. Each pass scans every term at one
         * place value before moving the place on, and terms with missing values get their own run
         * afterwards. It returns as soon as a step is set up and recurses to reach the next place.
         */
        void nextaction() {
            if (lastaction&&crossedeq) {
                ended=true; onesum.enddemo=true;
                return;
            }
            if (!doneadds) {
                currpos++;
                while(currpos<c.length) {
                    // Takes known terms other than the accumulator's, or, in the missing pass,
                    // terms after the first that hold a missing value. digit is the term's digit
                    // at currtype; for example, 47 at currtype 10 gives 4.
                    if (!doingmissing&&!c[currpos].hasmissing()&&(currpos!=accumno)||doingmissing&&currpos>0&&c[currpos].hasmissing()) {
                        int digit=c[currpos].getval()/currtype%10;
                        if (digit!=0) {
                            // An addition returns with currpos on the term and lastact still
                            // SETFORADD, so next() starts moving groups across.
                            if (c[currpos].op==0) {
                                // add - nothing to set up, so move now
                                return;
                            } else
                            if (c[currpos].op==1){
                                // subtract
                                lastact=SETFORSUB;
                                // Subtraction at this place: subval is the place amount and
                                // nextval the expected result, added back when c[0] is missing; a
                                // fresh empty other receives the items.
                                if (c[0].hasmissing()) nextval=currval+digit*currtype;
                                else nextval=currval-digit*currtype;
                                subval=digit*currtype;
                                other=new things(0,maxnum,this.manager,accumulator.squares);
                                other.hi=accumulator.hi;
                                other.wi=accumulator.wi;
                                other.dim=accumulator.dim;
                                other.shorthundreds=accumulator.shorthundreds;
                                other.unithundreds=accumulator.unithundreds;
                                if (accumno>0)
                                    other.setup(x,y,w,h/2);
                                else
                                    other.setup(x,y+h/2,w,h/2);
                                nexttime=sharkGame.gtime()+MOVETIME;
                                return;
                            }
                        }
                    }
                    currpos++;
                }
                // All terms are done at this place, so the place moves on, recursing while places
                // remain: below 10^maxlen going up, or above 0 going down.
                if (wordlist.unitstart) currtype=currtype*10; else currtype=currtype/10;
                currpos=-1;
                if ((wordlist.unitstart&&currtype<u.tenpower[maxlen])||(!wordlist.unitstart&&currtype>0)) {nextaction(); return;}
                else if (cc.hasmissing()&&!doingmissing) {
                    // Then every place is run again for the missing terms, once, before the pass
                    // finishes.
                    doingmissing=true;
                    currtype=wordlist.unitstart?1:u.tenpower[maxlen-1];
                    currpos=-1;
                    nextaction();
                    return;
                } else {
                    doneadds=true;
                    currpos=-1;
                    currtype=wordlist.unitstart?1:u.tenpower[maxlen-1];
                    doingmissing=false;
                }
            }
            // In the second pass, a known subtraction digit only updates nextval and sets MOVE, so
            // the following tick goes back to scanning.
            if (doneadds&&!donesubs) {
                currpos++;
                while(currpos<c.length) {
                    if (!doingmissing&&!c[currpos].hasmissing()||doingmissing&&c[currpos].hasmissing()) {
                        int digit=c[currpos].getval()/currtype%10;
                        if (digit!=0) {
                            if (c[currpos].op==1) {
                                // subtract - nothing to set up, so move now
                                lastact=MOVE;
                                if (c[0].hasmissing()) nextval=currval+digit*currtype;
                                else nextval=currval-digit*currtype;
                                nexttime=sharkGame.gtime()+MOVETIME;
                                return;
                            }
                        }
                    }
                    currpos++;
                }
                if (wordlist.unitstart) currtype=currtype*10; else currtype=currtype/10;
                currpos=-1;
                if ((wordlist.unitstart&&currtype<u.tenpower[maxlen])||(!wordlist.unitstart&&currtype>0)) {nextaction(); return;}
                else if (cc.hasmissing()&&!doingmissing) {
                    doingmissing=true;
                    currtype=wordlist.unitstart?1:u.tenpower[maxlen-1];
                    currpos=-1;
                    nextaction();
                    return;
                } else {
                    donesubs=true;
                    currpos=-1;
                }
            }
            // Last pass: the first multiply or divide term after index 0 sets up that step, and
            // currpos stays on it so a later call carries on past it.
            if (doneadds&&donesubs) {
                currpos++;
                while(currpos<c.length) {
                    if (currpos>0&&c[currpos].op==2) {
                        if (c[0].hasmissing()) currval=c[0].getval();
                        if (fix1) incval=c[0].getval();
                        else incval=c[1].getval();
                        lastact=SETFORMULT;

                        nextval=currval*incval;
                        nexttime=sharkGame.gtime()+MOVETIME;
                        return;
                    } else if (currpos>0&&c[currpos].op==3) { // divide
                        if (c[0].hasmissing()) currval=c[0].getval();
                        lastact=SETFORDIV;
                        // Division works the places from the highest down.
                        currtype=u.tenpower[maxlen-1];
                        nexttime=sharkGame.gtime()+MOVETIME;
                        return;
                    }
                    currpos++;
                }
            }
            nextactiongroup();
        }



        /**
         * One timed tick: runs the step named by lastact and sets nexttime. currpos below 0 is
         * checked before ended and before the step, so a freshly started group always scans first.
         */
        void next() {
            if (currpos<0) {
                nextaction(); return;
            }
            if (ended) return;
            if (lastact==PAUSEATSTART) {
                nextactiongroup();
                return;
            }
            if (lastact==ENDRUN) {
                ended=true; onesum.enddemo=true;return;
            }
            if (lastact==MOVE) {
                nextaction();
            } else if (lastact==SETFORADD) { // and adjust

                // Pending relayouts run first, one per tick: gather a completed ten, then, in a
                // display over 100, a full relayout when that empties the tens of the current
                // hundred.
                if (needadjust10) {
                    needadjust10=false;
                    accumulator.setup();
                } else if (needadjust) {
                    needadjust=false;
                    accumulator.movein10();
                    if (maxnum>100&&((accumulator.number%100)/10==0)) needadjust10=true;
                } else {
                    // other is empty, so the addition is finished: lay out again and let the next
                    // tick scan on.
                    if (other.number<=0) {
                        accumulator.setup();
                        lastact=MOVE;
                        nexttime=sharkGame.gtime()+MOVETIME*2;
                        return;
                    }

                    // Moves one group of the current place while other has one: hundreds when at
                    // least 100 remain, tens when the tens digit is non-zero, and units when the
                    // units digit is. Example: other 23 at currtype 10 moves a ten, then another,
                    // then scans on with 3 left.
                    if (currtype==100&&other.number>=100) {
                        moveacross(other,accumulator,100,-1);
                    } else
                    if (currtype==10&&other.number%100>=10) {
                        moveacross(other,accumulator,10,-1);
                    } else    if (currtype==1&&(other.number%10!=0)) {
                        moveacross(other,accumulator,1,-1);
                    } else {
                        nextaction();
                        return;
                    }

                }
                nexttime=sharkGame.gtime()+MOVETIME;
            } else if (lastact==SETFORSUB) { // and adjust
                // When other holds subval, the subtraction is done. Otherwise, while other's digit
                // at this place differs from subval's, items of that place move from the
                // accumulator, one group at a time, or all at once when moveacross finds the
                // accumulator's amount equals the place amount.
                needadjust=false;
                needadjust10=false;
                if (other.number==subval) {
                    accumulator.setup();
                    other.setup();
                    lastact=MOVE;
                    nexttime=sharkGame.gtime()+MOVETIME*2;
                    return;
                }
                if (currtype==100&&subval/100!=other.number/100) {
                    moveacross(accumulator,other,100,subval-subval%100);
                } else
                if (currtype==10&&subval%100/10!=other.number%100/10) {
                    moveacross(accumulator,other,10,subval%100-subval%10);
                } else  if (currtype==1&&subval%10!=other.number%10) {
                    moveacross(accumulator,other,1,subval%10);
                } else {
                    nextaction();
                    return;
                }
                // Everything in other is drawn as outlines to show it is taken away.
                for(int i=0;i<other.number;i++) {
                    if (!other.squares) ((sharkImage)other.im[i]).ghost=true;
                    else
                    ((square)other.im[i]).ghost=true;
                }
                nexttime=sharkGame.gtime()+MOVETIME;
            } else if (lastact==SETFORMULT) { // clear and fill fixed, then move digs off
                nexttime=sharkGame.gtime()+MOVETIME;
                if (currdup>=dups.length) {
                    lastact=COMBINEMULT;
                    for(int i=0;i<dups.length;i++) {
                        dups[i].straightunits=true;
                        if ((i&1)==0) {
                            for(int j=0;j<dups[i].number;j++) if (dups[i].squares) ((square)dups[i].im[j]).color=Color.red;
                                else
                                ((sharkImage)dups[i].im[j]).darker=true;
                        }
                        dups[i].setup();
                    }
                    accumulator.setmaxnum(maxnum);
                    accumulator.straightunits=true;
                    accumulator.setup();
                    currdup=0;
                    currtype=wordlist.unitstart?1:u.tenpower[maxlen-1];
                    nexttime=sharkGame.gtime()+MOVETIME*2;
                    return;
                }
                // Guards against an empty slot grid, which would divide by zero in the positions
                // below.
                if (cols==0||rows==0) return;
                dups[currdup]=new things(currval,currval,this.manager,accumulator.squares);
                dups[currdup].fillbg=oldbg;
                dups[currdup].wi=accumulator.wi;
                dups[currdup].hi=accumulator.hi;
                dups[currdup].dim=accumulator.dim;
                dups[currdup].shorthundreds=accumulator.shorthundreds;
                dups[currdup].unithundreds=accumulator.unithundreds;

                dups[currdup].setup(x+(w/cols)*posx2[dups.length+1][0],y+(h/rows)*posy2[dups.length+1][0],w/cols,h/rows);
                dups[currdup].setup(x+(w/cols)*posx2[dups.length+1][currdup+1],y+(h/rows)*posy2[dups.length+1][currdup+1],w/cols,h/rows);
                currdup++;
            } else if (lastact==COMBINEMULT) { // move from dups to accumulator
                nexttime=sharkGame.gtime()+MOVETIME*2;
                if (currdup>=dups.length) {
                    if (wordlist.unitstart) currtype=currtype*10; else currtype=currtype/10;
                    if ((wordlist.unitstart&&currtype<u.tenpower[maxlen])||(!wordlist.unitstart&&currtype>0)) {
                        currdup=0;
                    } else {
                        accumulator.straightunits=false;
                        accumulator.setup();
                        nextaction();
                    }
                    return;

                }
                moveacross(dups[currdup],accumulator,currtype,-2);
                accumulator.setup();
                currdup++;
            }
            else if (lastact==SETFORDIV) {
                nexttime=sharkGame.gtime()+MOVETIME;
                // Stops once only the remainder is left, laying out the leftover items if there
                // are any.
                if (accumulator.number<=remainder) {
                    if (remainder>0) accumulator.setup();
                    nextaction();
                    return;
                }
                if (divshare) {
                    // Sharing deals one group of currtype to each share in turn; at the start of
                    // each round the place value drops until the accumulator holds at least one
                    // group per share. Example: 23 shared 4 ways starts at 10, drops to 1, and
                    // deals single items until 3 remain.
                    if (currdup==0||currdup==divinto) { // change units
                        while((accumulator.number/currtype)<divinto) currtype=currtype/10;
                        if (currtype<1) {
                            for(int i=0;i<dups.length;i++) dups[i].setup();
                            if (remainder>0) accumulator.setup();

                            nextaction();
                            return;
                        } else currdup=0;
                    }
                    moveacross(accumulator,dups[currdup],currtype,currtype);
                    currdup++;
                } else {
                    // Grouping makes one new pile per tick and fills it with c[1].getval()
                    // items, larger places first.
                    dups[currdup]=new things(0,c[1].getval(),this.manager,accumulator.squares); // could be less if remainder
                    dups[currdup].fillbg=oldbg;
                    dups[currdup].wi=accumulator.wi;
                    dups[currdup].hi=accumulator.hi;
                    dups[currdup].dim=accumulator.dim;
                    dups[currdup].shorthundreds=accumulator.shorthundreds;
                    dups[currdup].unithundreds=accumulator.unithundreds;
                    dups[currdup].setup(x+(w/cols)*posx2[divinto][currdup],y+(h/rows)*(1+posy2[divinto][currdup]),w/cols,h/rows);
                    moveacrossall(accumulator,dups[currdup],c[1].getval());
                    currdup++;
                }
            }

        }
        /**
         * Moves items of one place value between piles, keeping both arrays in hundreds, tens,
         * units order. The single-group path runs when to already has items at this place, or when
         * howmuch2 is given and differs from from's amount at this place, or sharing is on.
         * howmuch2 of -2 always takes the bulk path, which moves from's whole amount at this
         * place, or howmuch2 items when positive.
         */
        void moveacross(things from,things to,int howmuch,int howmuch2) {
            int bigt=howmuch*10;
            if (howmuch2!=-2&&(to.number%(bigt)/howmuch!=0||howmuch2>=0&&(from.number%bigt-from.number%howmuch!=howmuch2||divshare))) {
                // move a single group of this size and slide it into place
                int startpos=to.number-(to.number%howmuch);
                // Example: moving a ten from 23 into 37 shifts to's items 30 to 36 up by ten and
                // fills 30 to 39 with from's items 10 to 19, giving 47 and 13; from's items 20 to
                // 22 then close the gap at 10.
                int startpos2=from.number-(from.number%howmuch)-howmuch;
                System.arraycopy(to.im,startpos,to.im,startpos+howmuch,to.number-startpos);
                System.arraycopy(from.im,startpos2,to.im,startpos,howmuch);
                to.number+=howmuch;
                from.number-=howmuch;
                // Animates the arrival and flags a relayout when it completes a ten or a hundred.
                if (howmuch==10) {
                    to.movein10();
                    if (to.number%100/10==0) needadjust10=true;
                } else if (howmuch==1) {
                    to.movein();
                    if (to.number%10==0) needadjust=true;
                } else to.setup();
                System.arraycopy(from.im,startpos2+howmuch,from.im,startpos2,from.number-startpos2);
            } else {
                // can all come across
                if (howmuch2==-2) howmuch2=from.number%bigt-from.number%howmuch;
                int startpos=to.number-(to.number%howmuch);
                int num2=(howmuch2>0)?howmuch2:(from.number%bigt-from.number%howmuch);
                int startpos2=from.number-(from.number%(bigt));
                System.arraycopy(to.im,startpos,to.im,startpos+num2,to.number-startpos);
                System.arraycopy(from.im,startpos2,to.im,startpos,num2);
                to.number+=num2;
                from.number-=num2;
                to.setup();
                System.arraycopy(from.im,startpos2+num2,from.im,startpos2,from.number-startpos2);
            }
        }
        /**
         * Moves howmuch2 items in the largest groups it can, from the highest place of maxlen
         * downward, taking full groups off the end of from's groups at each place. Example: a
         * group of 4 taken from 23 finds no ten, then moves items 19 to 22 as units.
         */
        void moveacrossall(things from,things to,int howmuch2) {
            int howmuch=u.tenpower[maxlen-1];
            while(howmuch>0) {
                int bigt=howmuch*10;
                    int startpos=to.number-(to.number%howmuch);
                    int num2=Math.min(howmuch2-howmuch2%howmuch,from.number-(from.number%howmuch));
                    int startpos2=from.number-(from.number%howmuch)-num2;
                    if (num2>0) {
                        System.arraycopy(to.im,startpos,to.im,startpos+num2,to.number-startpos);
                        System.arraycopy(from.im,startpos2,to.im,startpos,num2);
                        to.number+=num2;
                        from.number-=num2;
                        to.setup();
                        System.arraycopy(from.im,startpos2+num2,from.im,startpos2,from.number-startpos2);
                        howmuch2-=num2;
                    } else howmuch=howmuch/10;
            }
        }
        /**
         * Does at most one step per call, and only once nexttime has passed; ended stops all
         * further steps.
         */
        public void execute(long time) {
            if (ended) return;
            if (time>nexttime) {

                next();
            }
        }
        /**
         * Dark gray backing for the whole demonstration box; changeImage pushes it back to the
         * bottom so piles laid out later still paint above it.
         */
        class graybg extends mover {
            graybg(int x,int y,int w,int h,runMovers manager) {
                super(false);
                this.w=w;
                this.h=h;
                manager.addMover(this,x,y);
                manager.puttobottom(this);
            }
            public void changeImage(long time) {
                manager.puttobottom(this);
            }
            public void paint(Graphics g,int x, int y, int width, int height) {
                g.setColor(Color.darkGray);
                g.fillRect(x,y,width,height);

            }
        }


        /**
         * accumulator collects the result; other is the second pile, which items leave in addition
         * and enter in subtraction.
         */
        things accumulator,other;


    }
}
