/*
 * A maths game in which a man either runs along the ground past each sum or, in balancing mode,
 * stands on a sloping rope holding a stick whose two ends carry the two sides of a sum. Each sum
 * is built from coloured rods, a multiplication grid or typed digits, and the player supplies the
 * missing part. The constructor picks the sums, sizes the rods and adds the man. afterDraw runs
 * every frame: it calls next_rods to lay out each sum, checks answers, scrolls the running scene
 * left, and in balancing mode tilts the man toward the heavier side until he falls. The shared
 * counters curr, currmissing and hadsums track the current sum, the current missing position and
 * the rounds done, and rods, showsum and the grids exist only after next_rods has run.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import shark.Demo_base;
import shark.fractionspec;
import shark.getfraction2;
import shark.grid;
import shark.keypad;
import shark.mover;
import shark.n;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.rod;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.sum;
import shark.u;

/**
 * Positions and sizes of movers are kept in a 0..16384 space on each axis and are turned into
 * pixels by multiplying by screenwidth or screenheight and dividing by 16384.
 */
public class balancerunningman extends sharkGame {

    /**
     * The pool of sums for the game; curr indexes the one on screen, and the pool is built again
     * when curr runs past its end.
     */
    onesum[] sums;
    /**
     * Starting at -1 marks that no sum is laid out yet, and afterDraw calls next_rods to start
     * play whenever it sees a negative value.
     */
    int curr=-1;
    /**
     * Counts finished rounds. next_rods increments it first, so -1 becomes 0 for the first sum,
     * and play ends once it reaches maxsums.
     */
    int hadsums=-1;
    runner r;
    /**
     * The repeat option, read in the constructor and in restart. In next_rods, 1 uses the sum's
     * own missing position, 2 picks one random position, and higher values go through every
     * position, twice each when it is 4.
     */
    int repeat;
    /**
     * Missing positions in display-slot terms (twice the number index, because slots alternate
     * numbers and signs); currmissing walks through it before the next sum is taken.
     */
    int[] missinglist;
    int currmissing;
    /**
     * From sum.fixedval; a negative value makes every number of a sum eligible to go missing.
     */
    int same;
    /**
     * Scene distance, in 16384 units, still to scroll left once the man reaches the right edge;
     * zero means no scroll is pending.
     */
    int moveleft;
    long lasthadrod;

    /**
     * Top of the ground, a quarter of the way down the screen.
     */
    static final int ysurface=4096;
    static final int yman=512;
    /**
     * Runner width, one twelfth of the screen width.
     */
    static final int manw=16384/12;
    /**
     * Milliseconds the scene takes to scroll by moveleft, and the delay before a finished grid
     * move is checked.
     */
    static final int SHIFTTIME=1000;
    /**
     * Milliseconds the man stays level after a correct balance before the next sum.
     */
    static final int WAITTIME=2000;
    /**
     * Milliseconds allowed per round for the man to keep his running pose.
     */
    static final int GOODSPEED=12000;
    static final int stickthick=16384/160;
    /**
     * Rounds per game: 12 when the topic is played in order, else 8. The in-order branch of the
     * constructor can lower it to the number of sums.
     */
    int maxsums=sharkStartFrame.currPlayTopic.inorder?12:8;
    rod[] rods;
    rod[] oldrods;
    rod[] selrods;
    rod padrod1;
    rod padrod2;
    rod oldpadrod1;
    rod oldpadrod2;
    rod.rodspec spec;
    rod.rodspec specv;
    rod.rodspec specleft;
    /**
     * rodw is three rod units in pixels and rodh is that times rod.depthboost; the arrow uses rodh
     * to size its pointer and its hit area.
     */
    int rodw;
    int rodw1;
    int rodh;
    boolean wantrods;
    boolean gotrods;
    boolean gotgrid;
    boolean gridup;
    boolean upto20;
    boolean gotarrow;
    int selrodtot;
    grid grid;
    grid grid2;
    grid oldgrid;
    grid selgrid;
    grid leftgrid,rightgrid;
    int answer;
    int leftval,topval;
    int selectedrod;
    long startmove;
    long lastmovetime;
    int movepos;

    Color groundcolor=u.darkcolor();
    showsum showsum;
    showsum oldshowsum;
    showsum rightshowsum;
    showsum extrashowsum;
    sharkImage currpic,oldpic1,oldpic2;
    int currval;
    n want;
    int newfboost;
    boolean balancing;

    static final int MOVETIME=800;
    int sticklen;
    rod missingrod,movingrod;
    /**
     * leftrod marks, for each rod, whether it sits left of the equals sign. missleft records this
     * for the missing rod.
     */
    boolean leftrod[],missleft,usenumbers;
    int lefttot,righttot;
    int leftx,lefty;
    int rightx,righty;
    int maxrod,minrod;
    rope rope;
    /**
     * Time of the previous afterDraw call; the balancing tilt grows in proportion to the time
     * since then.
     */
    long lasttick=System.currentTimeMillis(),endfall,startfall;
    int lastdist;

    /**
     * Angular rates at which the two halves of a broken stick swing apart while the man falls.
     */
    double sticka1,sticka2;
    stick stick;
    /**
     * gtime when a balancing answer was accepted. While it is nonzero the man stays level, and new
     * rods cannot be sent to him.
     */
    long oktime;

    Font numberfont,bigfont;
    FontMetrics numberm,bigm;
    int oldscreenwidth;
    boolean isfraction,isdecimal;
    int decmax;
    /**
     * needrods lists every fraction rod the topic can use; needrods2, when set, is the smaller
     * list setselrods builds the selectable column from.
     */
    n[] needrods,needrods2;
    n nmax;
    int[] bases;

    gf2 gf2;
    boolean frmultdiv;
    keypad.usekeypad kk;
    boolean helpchange=false;
    String lastcurrimage=null;


    public balancerunningman() {
        // Balancing mode is chosen by the presence of the "balancing" game parameter.
        balancing=rgame.getParm("balancing")!=null;
        // Errors are counted only for balancing or for sums with multiplication, division or
        // fractions.
        errors=balancing || rgame.currsum.gotmult || rgame.currsum.gotdiv || rgame.currsum.isfraction;
        gamescore1=true;
        wantspeed=balancing;
        peeps=false;
        listen=false;
        peep=false;
        rod.pending=false;
        shark.runningGame.nozeros=true; // a number 0 has no rod to fit or hang
        // optionlist[0] is read as the repeat count, and in balancing optionlist[1] is read as the
        // numbers option. Fraction play has only "running_man", so the picture option in addrunner reads index 0 there.
        if(balancing)
            optionlist=new String[] {"balance_repeat","balance_numbers"};
        else
            optionlist=rgame.currsum.isfraction?new String[] {"running_man"}:new String[] {"running_repeat","running_man"};

        // Fraction topics branch on whether fractionspec holds true fractions or decimals. Each
        // branch sets nmax, the largest value a rod must show, and the rod scaling.
        if(rgame.currsum.isfraction) {
            if(fractionspec.hasfractions( )) {
                sums=fractionspec.getsums(maxsums,maxsums);
                isfraction=true;
                frmultdiv=sums[0].gotmult || sums[0].gotdiv;
                // For multiplication or division only number position 2 of each sum is measured,
                // otherwise every number is.
                nmax=frmultdiv?n.max(sums,2):n.max(sums);
                if(fractionspec.curr.activity==6) {
                    // Fractions no bigger than 1 get a boost of 16 so small pieces stay wide
                    // enough to see; bigger sums get 4, or 1 for multiplication or division
                    // outside activity 6.
                    rod.fractionboost=n.le(nmax,n.n1)?16:4;
                }
                else
                    rod.fractionboost=n.le(n.max(sums),n.n1)?16:frmultdiv?1:4;
            }
            else {
                // Narrow screens showing more than one decimal place get sums limited to 22 tenths
                // instead of 32 tenths, so the longest rod still fits.
                if(sharkStartFrame.screenSize.width<1200 && fractionspec.decimalplaces()>1)
                    sums=fractionspec.getsumsclose(maxsums,maxsums,new n(2*11,10));
                else
                    sums=fractionspec.getsumsclose(maxsums,maxsums,new n(2*16,10));
                isdecimal=true;
                frmultdiv=sums[0].gotmult || sums[0].gotdiv;
                if(sums[0].gotmult)
                    nmax=n.max(sums,2);
                else if(sums[0].gotdiv)
                    nmax=n.max(sums,0);
                else
                    nmax=n.max(sums);
                // nmax is clamped to a whole number of rods: at most 1 stays 1, up to 32 tenths
                // becomes 3. Example: sums up to 2.7 give nmax 3, so decmax is 3.
                if(n.le(nmax,n.n1)) nmax=new n(1,1);
                else if(n.le(nmax, new n(2*16,10))) {
                    nmax=new n(3,1);
                }
                decmax=nmax.rounddown();
                // Decimal multiplication and division work in tenths, or in hundredths if any
                // sum's number at position 2 has two decimal places; rod.lcm is the number of rod
                // units per whole.
                if(frmultdiv) {
                    rod.lcm=10;
                    for(int i=0;i<sums.length;i++)
                        if(sums[i].n_numbers[2].decplaces()==2) {
                            rod.lcm=100;
                            break;
                        }
                }
                else
                    rod.lcm=u.tenpower[fractionspec.decimalplaces()];
            }
        }
        else if(sharkStartFrame.currPlayTopic.inorder) {
            // In-order topics keep the sorted list and cap the rounds at the number of sums left
            // after filtering.
            sums=rgame.currsum.sorted(-1);
            sums=removeMultDivOver10(sums);
            maxsums=Math.min(maxsums,sums.length);
        }
        else {
            sums=rgame.currsum.shuffledgrouped(-1);
            sums=removeMultDivOver10(sums);
            sum.simplify(sums);
        }
        // same is computed once here and used by next_rods when it picks missing positions.
        same=sum.fixedval(sums);
        // dontstart holds the panel back while movers are added, and is cleared at the end of the
        // constructor.
        gamePanel.dontstart=true;
        buildTopPanel( );
        gamePanel.setBackground(background=u.lightbluecolor( ));
        gamePanel.clearWholeScreen=true;
        // spec is the shared look for horizontal rods, with the number drawn inside and no border.
        // specv is the vertical copy used for grid side rods.
        spec=new rod.rodspec( );
        spec.numinside=true;
        spec.numpos=1;
        spec.invisiblecolor=background;
        spec.rborder=spec.lborder=spec.tborder=spec.bborder=0;
        specv=rod.copyspec(spec);
        specv.vert=true;
        // Fraction and decimal play always uses one missing position per sum.
        repeat=(isfraction || isdecimal)?1:(int)options.optionval(optionlist[0]);
        if(balancing)
            usenumbers=options.option(optionlist[1]);
        markoption( );
        // The stick is a third of the screen wide when typed numbers hang on it, and half
        // otherwise.
        sticklen=16384/(usenumbers?3:2);
        upto20=rgame.currsum.maxnum()>10;
        // Fraction rods offered are every fraction of the topic plus 1, then the wholes 2..nmax;
        // multiplication and division use a column of 14.
        if(isfraction) {
            errorView.getParent( ).setVisible(false);
            bases=fractionspec.getbases( );
            needrods=u.addn(fractionspec.getall( ),n.n1);
            for(int i=2;i<=nmax.rounddown( );i++) needrods=u.addn(needrods,new n(i,1));
            selrodtot=needrods.length;
            if(frmultdiv) {
                selrodtot=14;
            }
        }
        else if(isdecimal) {
            // Counts of selectable decimal rods, matching what setselrods builds. If any number at
            // position 2 times 10 is not whole there are 9 small, 9 ten-unit and decmax whole
            // rods: decmax 3 gives 21. If it is only not whole there are 9+decmax, else decmax.
            if(frmultdiv) {
                boolean tenths=false;
                boolean hundredths=false;
                for(int i=0;i<sums.length;i++) {
                    if((sums[i].n_numbers[2].v*10)%sums[i].n_numbers[2].d != 0)
                        tenths=true;
                    if((sums[i].n_numbers[2].v)%sums[i].n_numbers[2].d != 0)
                        hundredths=true;
                }
                if(tenths)
                    selrodtot=9+9+decmax;
                else if(hundredths)
                    selrodtot=9+decmax;
                else
                    selrodtot=decmax;
            }
            else
                selrodtot=rod.lcm==100?9+9+decmax:9+decmax;
        }
        else selrodtot=upto20?20:10;
        // Rod sizes must be known before next_rods builds rods and the column. The runner is
        // created before the rope, because the rope copies its two hook points into the runner's
        // bounds.
        size_rods( );
        addrunner( );
        if(balancing) {
            rope=new rope( );
            r.bx1=rope.x2;
            r.bx2=rope.x3;
            r.by1=rope.y2;
            r.by2=rope.y3;
            // bmax is handed to the runner together with the two rope hook points.
            r.bmax=81920;
            addMover(stick=new stick( ),0,0);
        }
        // The man starts at mid-screen with his feet on the ground line.
        addMover(r,8192,ysurface-r.h);
        gamePanel.dontstart=false;
    }

    // Removes any multiplication or division sums where any of the numbers exceeds 10
    onesum[] removeMultDivOver10(onesum[] ss) {
        // Walking from the end lets u.removeOneSum delete entry i without moving entries not yet
        // checked. Example: 12 × 3 = 36 has largest 36 and another number 12 above 10, so it goes;
        // 3 × 4 = 12 stays.
        for(int i = ss.length-1; i>=0; i--) {
            int largest = 0;
            if(ss[i].gotmult || ss[i].gotdiv) {
                // Find the largest number in each mult or div sum
                for(int j=0; j<ss[i].numbers.length; j++) {
                    if(ss[i].numbers[j] > largest) {
                        largest = ss[i].numbers[j];
                    }
                }
                // Find which number is the largest, that is the one we don't mind is over 10
                int maxPos = u.inlistpos(ss[i].numbers, largest);
                for(int j=0; j<ss[i].numbers.length; j++) {
                    // If a different number is over 10, delete the sum
                    if(j!=maxPos && ss[i].numbers[j]>10) {
                        ss = u.removeOneSum(ss, i);
                        break;
                    }
                }
            }
        }
        return ss;
    }


    /** Creates the man, and the ground he runs on when not balancing */
    void addrunner( ) {
        // The ground is only drawn for running play; balancing uses the rope instead.
        if(!balancing)
            addMover(new ground( ),0,ysurface);
        r=new runner(screenwidth/2,0,screenwidth/2+screenwidth/(8+u.rand(6)),screenheight/4,screenwidth*2/3);
        r.w=manw;
        // The runner's depth is in pixels and is turned into 16384 units here.
        r.h=r.depth*16384/screenheight;
        r.sticklen=sticklen*screenwidth/16384;
        r.stickthick=stickthick;
        r.balancing=balancing;
        // The "running_man" picture option is at index 0 for fraction topics and index 1
        // otherwise. When it is on, a random picture replaces the man and sets his width.
        if(!balancing && options.option(optionlist[(isfraction||isdecimal)?0:1])) {
            r.im=sharkImage.random("runningman_");
            r.im.w=16384;
            r.im.h=r.h;
            r.im.adjustSize(screenwidth,screenheight);
            r.w=r.im.w;
        }
    }

    /**
     * Sets spec.unit and the fonts by sizing one sample rod of the longest needed length into the
     * free space, then takes rodw as three units. In typed-number mode only the number font is
     * sized.
     */
    void size_rods( ) {
        if(!usenumbers) {
            int max=Math.max(10,selrodtot);
            /* (screenheight-ysurface*screenheight/16384) is the pixel height below the ground surface */
            if(isfraction) {
                // Fraction rods are sized so 14 rows plus a gap fit in the height below the
                // ground, using a sample rod at least 1 long across two thirds of the width.
                int fractionRow = 14;
                rod rodd = new rod(n.max(n.n1,nmax),spec);
                rodd.manager=gamePanel;
                rod.size(new rod[] {rodd},screenwidth*2/3,(screenheight-ysurface*screenheight/16384)/(fractionRow+1));
            }
            else if(isdecimal) {
                max=selrodtot;
                // The sample decimal rod is decmax wholes long, or nmax itself when nmax lies
                // strictly between 1 and 3.
                rod rodd=new rod(decmax*rod.lcm,1,spec);
                if(n.l(nmax,new n(3,1))&&n.g(nmax,n.n1)) rodd=new rod(nmax,spec);
                rodd.manager=gamePanel;
                rod.size(new rod[] {rodd},screenwidth/2,(screenheight-ysurface*screenheight/16384)/(max+1));
                // If three units per row leave spare height, depthboost deepens each rod and the
                // rod is sized again from unit 0.
                if(spec.unit*3*(max+1)<screenheight-ysurface*screenheight/16384) {
                    rod.depthboost=(screenheight-ysurface*screenheight/16384)/(max+1)/spec.unit/3;
                    spec.unit=0;
                    rod.size(new rod[] {rodd},screenwidth/2,(screenheight-ysurface*screenheight/16384)/(max+1));
                }
                // The font shrinks one point at a time until its ascent fits two thirds of a row,
                // with the metrics refreshed each step so the loop ends.
                while(spec.m.getAscent( ) >(screenheight-ysurface*screenheight/16384)/(max+1)*2/3) {
                    spec.font=spec.font.deriveFont((float)(spec.font.getSize( )-1));
                    spec.m=getFontMetrics(spec.font);
                    spec.numberh=spec.m.getAscent( );
                    spec.numberw=spec.m.charWidth('0');
                }
            }
            else {
                rod rodd=new rod(selrodtot,1,spec);
                rodd.manager=gamePanel;
                // Whole-number rods are sized from a sample of length selrodtot; balancing uses
                // shorter rows (a thirtieth or twenty-fifth of the height) than running (a
                // twentieth).
                rod.size(new rod[] {rodd},screenwidth/2,screenheight/(balancing?upto20?30:25:20));
            }
            rod.copyspecsize(spec,specv);
            rodw=spec.unit*3;
            rodh=rodw*rod.depthboost;
            rodw1=rodw+1;
        }
        else {
            numberfont=sizeFont(new String[] {"w"},screenwidth/20,screenheight/12);
            numberm=getFontMetrics(numberfont);
        }
    }

    /**
     * Clears the previous round's grids and selectable rods, moves to the next missing position or
     * sum, and lays the sum out as rods, a grid or a typed-number display. afterDraw relies on
     * rods, showsum and missinglist being set here.
     */
    void next_rods( ) {
        gamePanel.mousemoved(0,0);
        startmove=0;
        if(Demo_base.isDemo && balancing && Demo_base.demoIsReadyForExit(1))
            return;
        // Grids and the selectable column are taken off screen here. The rods and showsum of the
        // last sum are kept as old values, so the scroll or the next balancing round can remove
        // them.
        if(gotgrid) {
            removeMover(selgrid);
            gotgrid=false;
            if(balancing) {
                removeMover(grid2);
                removeMover(grid);
            }
        }

        if(gotrods) {
            for(int i=0;i<selrodtot;i++) {
                rod rod=selrods[i];
                rod.invisible=false;
                rod.fitbackin=false;
                removeMover(selrods[i]);
            }
            // A needrods2 list means the column was built for one sum only, so selrods is cleared
            // and setselrods builds it again.
            if(needrods2!=null) {
                for(int i=0;i<selrodtot;i++) removeMover(selrods[i]);
                selrods=null;
                needrods2=null;
                gotrods=false;
            }
            wantrods=gotrods=false;
        }
        // Once the round count reaches maxsums nothing new is built, and afterDraw ends the game.
        if(++hadsums>=maxsums) {
            gridup=false;
        }
        else {
            if(delayedflip && !completed) flip( );
            // Each sum is used for every position in missinglist before curr moves on; when the
            // pool is used up, new sums are made in the same way as in the constructor.
            if(missinglist==null || ++currmissing>=missinglist.length) {
                if(sums==null || ++curr>=sums.length) { /* Do we have to make up some more sums? */
                    if(rgame.currsum.isfraction) {
                        sums=fractionspec.getsums(maxsums,maxsums);
                        if(fractionspec.hasfractions( )) {
                            isfraction=true;
                            nmax=frmultdiv?n.max(sums,2):n.max(sums);
                            if(fractionspec.curr.activity==6) {
                                rod.fractionboost=n.le(nmax,n.n1)?16:4;
                            }
                            else
                                rod.fractionboost=n.le(n.max(sums),n.n1)?16:frmultdiv?1:4;
                        }
                        else {
                            isdecimal=true;
                            rod.lcm=u.tenpower[fractionspec.decimalplaces()];
                            decmax=n.max(sums).roundup( );
                        }
                    }
                    else {
                        sums=rgame.currsum.shuffledgrouped(-1);
                        sums=removeMultDivOver10(sums);
                        sum.simplify(sums);
                    }
                    curr=0;
                }
                currmissing=0;
                onesum sum=sums[curr];
                // In balancing, half of the plain addition and subtraction sums are reversed so
                // the unknown appears on either side.
                if(!sum.gotmult && !sum.gotdiv && !sum.isfraction && balancing && u.rand(2)==0) sum.reverse( );
                // Multiplication or division sums with more than five display slots are refused
                // with a message, and the window is closed.
                if(sum.sa.length>5 && (sum.gotmult || sum.gotdiv)) {
                    u.okmess(rgame.getParm("nomix"),rgame.getParm("nomixh"),sharkStartFrame.mainFrame);
                    windowclose( );
                }
                int marker=sum.sa.length;
                // Repeat 2 picks a random number index whose slot is not same. Repeat 3 or more
                // takes every index in shuffled order, leaving out same when it is not negative.
                if(repeat==1)
                    missinglist=new int[] {sum.missing};
                else if(repeat==2) {
                    int n;
                    do {
                        n=u.rand(Math.max(1,sum.numbers.length));
                    } while(2*n==same);
                    missinglist=new int[] {2*n};
                }
                else {
                    if(same<0) {
                        missinglist=new int[sum.numbers.length];
                        int[] all=u.shuffle(u.select(missinglist.length,missinglist.length));
                        for(int i=0;i<all.length;i++) missinglist[i]=2*all[i];
                    }
                    else {
                        missinglist=new int[sum.numbers.length-1];
                        int[] all=u.shuffle(u.select(missinglist.length,missinglist.length));
                        int k=0;
                        for(int i=0;i<all.length;i++) {
                            if(all[i]!=same) missinglist[k++]=2*all[i];
                        }
                    }
                    // Repeat 4 doubles the list: the first half keeps the order, the second half
                    // reuses the entries in another shuffle. Example: slots [2,0,4] become six
                    // slots, each used twice.
                    if(repeat==4) {
                        int[] all=u.shuffle(u.select(missinglist.length,missinglist.length));
                        int[] list=new int[missinglist.length*2];
                        for(int i=0;i<all.length;i++) {
                            list[i]=missinglist[i];
                            list[i+missinglist.length]=missinglist[all[i]];
                        }
                        missinglist=list;
                    }
                }
            }
            // The previous sum's pieces are remembered so the scroll in afterDraw can remove them.
            // Only two old pictures are kept, and the oldest is removed here.
            oldrods=rods;
            oldpadrod1=padrod1;
            oldpadrod2=padrod2;
            oldgrid=grid;
            if(oldpic2!=null) removeMover(oldpic2);
            oldpic2=oldpic1;
            oldpic1=currpic;
            sums[curr].setmissing(missinglist[currmissing]);
            onesum sum=sums[curr];
            int marker=sum.sa.length;
            oldshowsum=showsum;
            showsum=new showsum( );
            // In balancing, the runner's ideal, minimum and maximum positions follow progress on a
            // 0..1000 scale. Example: round 3 of 8 gives 375, with limits 250 and 500.
            if(balancing) {
                r.tilt=0;
                if(grid2!=null) grid2.clear( );
                if(grid!=null)  grid.clear( );
                r.idealpos=1000*hadsums/maxsums;
                r.minpos=1000*(hadsums-1)/maxsums;
                r.maxpos=1000*Math.min(maxsums,hadsums+1)/maxsums;
                if(oldrods!=null) for(int i=0;i<oldrods.length;i++) removeMover(oldrods[i]);
                if(rightshowsum!=null) removeMover(rightshowsum);
                if(oldshowsum!=null) removeMover(oldshowsum);
                if(extrashowsum!=null) removeMover(extrashowsum);
                rightshowsum=new showsum(true);
                extrashowsum=new showsum(false);
                moveleft=0;
            }
            else moveleft=8192;
            boolean ten=false;
            boolean eleven=false;
            // In typed-number balancing, keys go to an on-screen keypad and a shownum mover, and
            // both halves of the sum hang from the stick as text.
            if(balancing && usenumbers) {
                help("help_balance1c");
                if(keypad.keypadname!=null)
                    keypad.activate(this,null);
                else {
                    if(kk==null) kk=keypad.getNewUseKeypad(keypad.defaultpad,this);
                    kk.dosetup( );
                    kk.setLocation(6,gamePanel.getLocationOnScreen( ).y+screenheight-kk.getHeight( )-6);
                    kk.setVisible(true);
                }
                new shownum( );
                addMover(showsum,1,0);
                addMover(rightshowsum,1,0);
            }
            else if(!sum.gotadd && !sum.gotsub) {
                if(isfraction) {
                    // simple is the product of denominators (multiplication), or the first
                    // denominator times the second value (division). lessleft means both factors
                    // are proper fractions; less means the first is proper and the second is not,
                    // or lessleft.
                    if(frmultdiv) {
                        boolean less,lessleft;
                        int simple;
                        if(sums[curr].gotmult) {
                            simple=sums[curr].n_numbers[0].d*sums[curr].n_numbers[1].d;
                            lessleft=sums[curr].n_numbers[0].v<sums[curr].n_numbers[0].d && sums[curr].n_numbers[1].v<sums[curr].n_numbers[1].d;
                            less=(sums[curr].n_numbers[0].v<sums[curr].n_numbers[0].d && sums[curr].n_numbers[1].v>=sums[curr].n_numbers[1].d) || lessleft;
                        }
                        else {
                            simple=sums[curr].n_numbers[0].d*sums[curr].n_numbers[1].val( );
                            lessleft=true;
                            less=false;
                        }
                        /* we need a different fractionboost */
                        clickonrelease=false;
                        help(balancing?"help_balance1":"help_runningman1");
                        gridup=false;
                        grid=null;
                        wantrods=true;
                        sums[curr].missing=2;
                        // The boost computed for this layout is kept in newfboost and applied by
                        // afterDraw when the man reaches the edge; the old one is restored after
                        // the rods are built.
                        int oldfboost=rod.fractionboost;
                        if(fractionspec.curr.activity==6) newfboost=rod.fractionboost;
                        else newfboost=rod.fractionboost=lessleft?16:1;
                        moveleft=8192;
                        // Activity 6 shows a whole times a fraction as that many copies of the
                        // fraction rod under an invisible answer rod to fill. Example: 3 × 2/5
                        // puts three 2/5 rods below a hidden 6/5 rod; all but the last have
                        // rightnotfree set.
                        if(fractionspec.curr.activity==6) {
                            sums[curr].missing=0;
                            int n1;
                            n need;
                            if(sums[curr].n_numbers[1].d==1) {
                                n1=sums[curr].n_numbers[1].v;
                                need=sums[curr].n_numbers[0];
                            }
                            else  {
                                n1=sums[curr].n_numbers[0].v;
                                need=sums[curr].n_numbers[1];
                            }
                            rods=new rod[n1+1];
                            for(int d=0;d<n1;d++) rods[d+1]=new rod(need,spec);
                            rods[0]=new rod(sums[curr].n_numbers[2],spec);
                            for(int d=0;d<rods.length;d++) {
                                rods[d].manager=gamePanel;
                                rods[d].w=rods[d].width( );
                                rods[d].h=rods[d].depth( );
                                if(d>0 && d<n1) rods[d].rightnotfree=true;
                            }
                            rods[0].fitin=true;
                            rods[0].invisible=true;
                            int x=16384;
                            int first=16384;
                            addMover(rods[0],x,ysurface);
                            for(int i=1;i<rods.length;i++) {
                                addMover(rods[i],first,ysurface+rods[0].h);
                                first+=rods[i].w;
                            }
                            // Unless fractionspec reports overflow, ground-coloured pad rods of 1
                            // minus the answer length extend both rows to a whole.
                            if(!fractionspec.overflow( )) {
                                rod.rodspec sp=rod.copyspec(spec);
                                sp.numpos=0;
                                padrod1=new rod(n.sub(n.n1,rods[0].fr),sp);
                                padrod2=new rod(n.sub(n.n1,rods[0].fr),sp);
                                padrod1.manager=gamePanel;
                                padrod1.w=padrod1.width( );
                                padrod1.h=padrod1.depth( );
                                padrod1.color1=groundcolor;
                                padrod2.color1=groundcolor;
                                padrod2.manager=gamePanel;
                                padrod2.w=padrod2.width( );
                                padrod2.h=padrod2.depth( );
                                addMover(padrod1,first,ysurface);
                                addMover(padrod2,first,ysurface+padrod1.h);
                                first+=padrod2.w;
                            }
                            else
                                padrod1=padrod2=null;
                            moveleft+=(first-x)/2;
                            addMover(showsum,(first+16384-showsum.w)/2,ysurface+rods[0].h*3);
                            // Fraction rods below 1 whose denominator divides the unit's
                            // denominator are offered in that denominator. Example: with 3/10, 1/2
                            // is offered as 5/10.
                            needrods2=new n[needrods.length];
                            for(int i=0;i<needrods.length;i++) {
                                if(n.l(needrods[i],n.n1) && (need.d%needrods[i].d==0))
                                    needrods2[i]=new n(needrods[i].v*need.d/needrods[i].d,need.d,(byte)2);
                                else
                                    needrods2[i]=needrods[i];
                            }
                            selrods=null;
                            setselrods( );
                            rod.fractionboost=oldfboost; /* because we did a size already */
                            size_rods( );
                        }
                        else {
                            n needed;
                            n left,right;
                            // Outside activity 6 the rod the answer is fitted against is chosen:
                            // division uses the flipped second number, otherwise the order depends
                            // on less. needed is that rod minus the answer.
                            if(sums[curr].gotdiv) {
                                left=new n(sums[curr].n_numbers[1].d,sums[curr].n_numbers[1].v);
                                right=sums[curr].n_numbers[0];
                            }
                            else if(less) {
                                left=sums[curr].n_numbers[0];
                                right=sums[curr].n_numbers[1];
                            }
                            else {
                                left=sums[curr].n_numbers[1];
                                right=sums[curr].n_numbers[0];
                            }
                            needed=n.sub(right,sums[curr].n_numbers[2]);
                            // When the other factor is a unit fraction 1/d, the row shows d copies
                            // of the answer over the whole rod. Otherwise it shows the answer and
                            // the remainder needed to reach the whole rod.
                            if(left.v==1) {
                                rods=new rod[left.d+1];
                                rods[0]=new rod(right,spec);
                                for(int d=1;d<rods.length;d++) rods[d]=new rod(sums[curr].n_numbers[2],spec);
                            }
                            else
                                rods=new rod[] {new rod(right,spec),new rod(sums[curr].n_numbers[2],spec),new rod(needed,spec)};
                            for(int d=0;d<rods.length;d++) {
                                rods[d].manager=gamePanel;
                                rods[d].w=rods[d].width( );
                                rods[d].h=rods[d].depth( );
                                rods[d].invisibleborder=Color.gray;
                                // Rods after the answer slot stay invisible, drawn with only a
                                // gray border and their colour as the middle, so they act as
                                // guides.
                                if(d>1) {
                                    rods[d].keepinvisible=rods[d].invisible=true;
                                    rods[d].invisiblemiddle=rods[d].color1;
                                }
                            }
                            rods[1].fitin=true;
                            rods[1].invisible=true;
                            int x=16384,first=16384;
                            // The rod being divided lies on the lower row; the answer slot and its
                            // partners form the upper row.
                            addMover(rods[0],x,ysurface+rods[1].h);
                            x+=rods[0].w;
                            for(int i=1;i<rods.length;i++) {
                                addMover(rods[i],first,ysurface);
                                first+=rods[i].w;
                            }
                            // Two proper factors get pad rods of 1 minus the lower rod's length,
                            // and a gf2 asking for the fraction 1 over the product of the two
                            // denominators before any rods are given.
                            if(lessleft) {
                                rod.rodspec sp=rod.copyspec(spec);
                                sp.numpos=0;
                                padrod1=new rod(n.sub(n.n1,rods[0].fr),sp);
                                padrod2=new rod(n.sub(n.n1,rods[0].fr),sp);
                                padrod1.manager=gamePanel;
                                padrod1.w=padrod1.width( );
                                padrod1.h=padrod1.depth( );
                                padrod1.color1=groundcolor;
                                padrod2.color1=groundcolor;
                                padrod2.manager=gamePanel;
                                padrod2.w=padrod2.width( );
                                padrod2.h=padrod2.depth( );
                                addMover(padrod1,x,ysurface);
                                first=x+padrod1.w;
                                addMover(padrod2,x,ysurface+padrod1.h);
                                x+=padrod2.w;
                                want=new n(1,left.d*right.d);
                                gf2=new gf2( );
                            }
                            else
                                padrod1=padrod2=null;
                            moveleft+=(first-16384)/2;
                            addMover(showsum,(first+16384-showsum.w)/2,ysurface+rods[0].h*3);
                            // Otherwise the column gets up to 6 fractions over simple around the
                            // answer's fractional part, then whole rods around its whole part.
                            // Example: simple 10, answer 3/10 gives a start of 1 to 3 and six
                            // tenths from there.
                            if(!lessleft) {
                                int simple_numerator=sums[curr].n_numbers[2].rem().v*simple/sums[curr].n_numbers[2].d;
                                int poss=lessleft?12:6;
                                int inserthp=Math.max(1,Math.min(simple-poss,simple_numerator-poss+1+u.rand(poss)));
                                int insertstop=Math.min(simple,inserthp+poss);
                                needrods2=null;
                                if(!((sums[curr].n_numbers[2]).v%(sums[curr].n_numbers[2]).d==0))
                                    for(int i=inserthp;i<insertstop;i++)
                                        needrods2=u.addn(needrods2,new n(i,simple,(byte)2));
                                else
                                    poss=12;
                                int whole=nmax.val( )+1;
                                int wholeposs=Math.min(poss,whole);
                                int wholehp=Math.max(1,Math.min(whole+1-wholeposs,sums[curr].n_numbers[2].v/sums[curr].n_numbers[2].d-wholeposs+1+u.rand(wholeposs)));
                                int wholestop=Math.min(whole+1,wholehp+wholeposs);
                                for(int i=wholehp;i<wholestop;i++) needrods2=u.addn(needrods2,new n(i,1));
                                selrods=null;
                                setselrods( );
                                rod.fractionboost=oldfboost; /* because we did a size already */
                                size_rods( );
                            }
                        }
                    }
                }
                else if(isdecimal) {
                    // Decimal multiplication and division use the same layouts, counted in 1/lcm
                    // units; for these the column is built before the rods.
                    if(frmultdiv) {
                        boolean less,lessleft;
                        int simple;
                        if(sums[curr].gotmult) {
                            simple=sums[curr].n_numbers[0].d*sums[curr].n_numbers[1].d;
                            lessleft=sums[curr].n_numbers[0].v<sums[curr].n_numbers[0].d && sums[curr].n_numbers[1].v<sums[curr].n_numbers[1].d;
                            less=(sums[curr].n_numbers[0].v<sums[curr].n_numbers[0].d && sums[curr].n_numbers[1].v>=sums[curr].n_numbers[1].d) || lessleft;
                        }
                        else {
                            simple=sums[curr].n_numbers[0].d*sums[curr].n_numbers[1].val( );
                            lessleft=true;
                            less=false;
                        }
                        clickonrelease=false;
                        help("help_runningman1");
                        gridup=false;
                        grid=null;
                        wantrods=true;
                        sums[curr].missing=2;
                        moveleft=8192;
                        selrods=null;
                        setselrods( );
                        // Activity 6 example: 3 × 0.4 with lcm 10 gives three rods of 4 units
                        // under a hidden answer rod of 12 units.
                        if(fractionspec.curr.activity==6) {
                            sums[curr].missing=0;
                            int count;
                            int need;
                            if(sums[curr].n_numbers[1].d==1) {
                                count=sums[curr].n_numbers[1].v;
                                need=sums[curr].n_numbers[0].v*rod.lcm/sums[curr].n_numbers[0].d;
                            }
                            else  {
                                count=sums[curr].n_numbers[0].v;
                                need=sums[curr].n_numbers[1].v*rod.lcm/sums[curr].n_numbers[1].d;
                            }
                            rods=new rod[count+1];
                            for(int d=0;d<count;d++) rods[d+1]=new rod(need,1,spec);
                            rods[0]=new rod(sums[curr].n_numbers[2].v*rod.lcm/sums[curr].n_numbers[2].d,1,spec);
                            for(int d=0;d<rods.length;d++) {
                                rods[d].manager=gamePanel;
                                rods[d].w=rods[d].width( );
                                rods[d].h=rods[d].depth( );
                                if(d>0 && d<count) rods[d].rightnotfree=true;
                            }
                            rods[0].fitin=true;
                            rods[0].invisible=true;
                            int x=16384;
                            int first=16384;
                            addMover(rods[0],x,ysurface);
                            for(int i=1;i<rods.length;i++) {
                                addMover(rods[i],first,ysurface+rods[0].h);
                                first+=rods[i].w;
                            }
                            moveleft+=(first-x)/2;
                            addMover(showsum,(first+16384-showsum.w)/2,ysurface+rods[0].h*3);
                        }
                        else {
                            int left,right;
                            // For division the other factor is turned into units per part.
                            // Example: 0.6 ÷ 2 with lcm 10 gives left 5, so 10/5 = 2 answer rods
                            // of 3 units sit on a 6-unit rod.
                            if(sums[curr].gotdiv) {
                                left=sums[curr].n_numbers[1].d*rod.lcm/sums[curr].n_numbers[1].v;
                                right=sums[curr].n_numbers[0].v*rod.lcm/sums[curr].n_numbers[0].d;
                            }
                            else if(less) {
                                left=sums[curr].n_numbers[0].v*rod.lcm/sums[curr].n_numbers[0].d;
                                right=sums[curr].n_numbers[1].v*rod.lcm/sums[curr].n_numbers[1].d;
                            }
                            else {
                                left=sums[curr].n_numbers[1].v*rod.lcm/sums[curr].n_numbers[1].d;
                                right=sums[curr].n_numbers[0].v*rod.lcm/sums[curr].n_numbers[0].d;
                            }
                            int need=right-sums[curr].n_numbers[2].v*rod.lcm/sums[curr].n_numbers[2].d;
                            if(sums[curr].gotdiv) {
                                rods=new rod[rod.lcm/left+1];
                                rods[0]=new rod(right,1,spec);
                                for(int d=1;d<rods.length;d++) rods[d]=new rod(sums[curr].n_numbers[2].v*rod.lcm/sums[curr].n_numbers[2].d,1,spec);
                            }
                            else
                                rods=new rod[] {new rod(right,1,spec),new rod(sums[curr].n_numbers[2].v*rod.lcm/sums[curr].n_numbers[2].d,1,spec),new rod(need,1,spec)};
                            for(int d=0;d<rods.length;d++) {
                                rods[d].manager=gamePanel;
                                rods[d].w=rods[d].width( );
                                rods[d].h=rods[d].depth( );
                                if(d>1) {
                                    rods[d].keepinvisible=rods[d].invisible=true;
                                    rods[d].invisiblemiddle=rods[d].color1;
                                }
                                rods[d].invisibleborder=Color.gray;
                            }
                            rods[1].fitin=true;
                            rods[1].invisible=true;
                            int x=16384,first=16384;
                            addMover(rods[0],x,ysurface+rods[1].h);
                            x+=rods[0].w;
                            for(int i=1;i<rods.length;i++) {
                                addMover(rods[i],first,ysurface);
                                first+=rods[i].w;
                            }
                            moveleft+=(first-16384)/2;
                            addMover(showsum,(first+16384-showsum.w)/2,ysurface+rods[0].h*3);
                        }
                    }
                }
                else {
                    // Whole-number multiplication and division use a grid. selgrid, the 10 by 10
                    // marking grid, is made once and cleared for later sums.
                    gridup=true;
                    clickonrelease=true;
                    if(selgrid==null) {
                        selgrid=new grid(spec,10,10);
                        selgrid.w=10*spec.dim*16384/screenwidth;
                        selgrid.h=10*spec.dim*16384/screenheight;
                    }
                    else selgrid.clear( );
                    // answer is the slot whose value is leftval × topval. Example: "4 = 12 ÷ 3"
                    // has answer 1 (12), with 3 down the side and 4 across the top; "12 ÷ 3 = 4"
                    // has answer 0.
                    if(sum.gotmult) {
                        if(sum.equalpos==1) {
                            answer=0;
                            leftval=1;
                            topval=2;
                        }
                        else {
                            answer=2;
                            leftval=0;
                            topval=1;
                        }
                    }
                    else { /* div */
                        if(sum.equalpos==1) {
                            answer=1;
                            leftval=2;
                            topval=0;
                        }
                        else {
                            answer=0;
                            leftval=1;
                            topval=2;
                        }
                    }
                    // When a factor is missing in balancing, a second pair of arrow rods is made
                    // to frame grid2 on the other end of the stick.
                    if(balancing && sum.missing/2!=answer) {
                        rods=new rod[4];
                        rods[2]=new rod(sum.numbers[leftval],1,specv);
                        rods[2].manager=gamePanel;
                        rods[2].w=rods[2].width( )+16384/screenwidth;
                        rods[2].h=rods[2].depth( )+16384/screenheight;
                        rods[3]=new rod(sum.numbers[topval],1,spec);
                        rods[3].manager=gamePanel;
                        rods[3].w=rods[3].width( )+16384/screenwidth;
                        rods[3].h=rods[3].depth( )+16384/screenheight;
                        rods[2].isarrow=rods[3].isarrow=true;
                    }
                    else
                        rods=new rod[2];
                    if(isfraction) {
                        rods[0]=new rod(sum.n_numbers[leftval],specv);
                        rods[1]=new rod(sum.n_numbers[topval],spec);
                    }
                    else if(isdecimal) {
                        rods[0]=new rod(sum.n_numbers[leftval].v*rod.lcm/sum.n_numbers[leftval].d,1,specv);
                        rods[1]=new rod(sum.n_numbers[topval].v*rod.lcm/sum.n_numbers[leftval].d,1,spec);
                    }
                    else {
                        rods[0]=new rod(sum.numbers[leftval],1,specv);
                        rods[1]=new rod(sum.numbers[topval],1,spec);
                    }
                    rods[0].manager=gamePanel;
                    rods[0].w=rods[0].width( )+16384/screenwidth;
                    rods[0].h=rods[0].depth( )+16384/screenheight;
                    rods[1].manager=gamePanel;
                    rods[1].w=rods[1].width( )+16384/screenwidth;
                    rods[1].h=rods[1].depth( )+16384/screenheight;
                    rods[0].isarrow=rods[1].isarrow=true;
                    rods[0].color3=rods[1].color3=Color.white;
                    // The grid is topval cells across and leftval cells down. In balancing it
                    // starts fully marked, so its side weighs the full product.
                    grid=new grid(spec,rods[1].val,rods[0].val);
                    if(balancing) grid.setmarked(rods[1].val*rods[0].val);
                    grid.nototal=true;
                    grid.w=rodw*rods[1].val*16384/screenwidth;
                    grid.h=rodw*rods[0].val*16384/screenheight;
                    grid.wantmark=false;
                    selgrid.color[0]=grid.color[0]=background;
                    selgrid.color[1]=grid.color[1]=background.darker( );
                    // When the side factor is missing, its rod starts at a random length from 2 to
                    // 7 and follows the mouse in afterDraw; selgrid is pre-marked with the
                    // product.
                    if(sum.missing==leftval*2) { /* left is missing - find the value */
                        rods[0].setval(2+u.rand(6));
                        rods[0].color3=Color.white;
                        rods[0].h=rods[0].depth( )+16384/screenheight;
                        selgrid.setmarked(sum.numbers[answer]); /* click it all at once */
                        selgrid.selected=false;
                        selgrid.wantmark=false;
                        help(balancing?"help_balancem2":"help_runningmanm2");
                    }
                    else if(sum.missing==topval*2) {
                        /* find the base value */
                        help(balancing?"help_balancem2":"help_runningmanm2");
                        rods[1].setval(2+u.rand(6));
                        rods[1].color3=Color.white;
                        rods[1].w=rods[1].width( )+16384/screenwidth;
                        selgrid.selected=false;
                        selgrid.wantmark=false;
                        selgrid.setmarked(sum.numbers[answer]); /* click it all at once */
                    }
                    else {
                        help(balancing?"help_balancem1":"help_runningmanm1");
                        selgrid.selected=false;
                        selgrid.wantmark=true;
                        selgrid.exactpos=true;
                    }
                    // grid2 is made once and recoloured together with grid; its size is reset for
                    // every sum.
                    if(balancing) {
                        if(grid2==null) {
                            grid2=new grid(spec,10,10);
                            grid2.wantmark=false;
                            grid2.color[0]=grid.color[0]=background;
                            grid2.color[1]=grid.color[1]=background.darker( );
                        }
                        grid2.w=10*spec.dim*16384/screenwidth;
                        grid2.h=10*spec.dim*16384/screenheight;
                        grid2.marked=0;
                        gotgrid=true;
                        // If the product is missing, the filled grid and the empty grid2 go on
                        // random ends of the stick, with selgrid at the bottom left for marking.
                        if(sum.missing/2==answer) {
                            addMover(selgrid,16384/30,15564-selgrid.h);
                            grid2.across=grid2.down=10;
                            addMover(grid,0,0); addMover(grid2,0,0);
                            addMover(rods[0],0,0); addMover(rods[1],0,0);
                            if(u.rand(2)==0) {
                                leftgrid=grid;rightgrid=grid2;
                                showsum=new showsum( );
                                rightshowsum=new showsum(true);
                                extrashowsum=new showsum(false);
                            }
                            else {
                                leftgrid=grid2;rightgrid=grid;
                                rightshowsum=new showsum( );
                                extrashowsum=new showsum(false);
                                showsum=new showsum(true);
                            }
                        }
                        else {
                            grid.h=10*spec.dim*16384/screenheight;
                            addMover(grid,16384/30+rods[0].w,14745-grid.h);
                            if(leftval*2==sums[curr].missing) {
                                grid2.across=rods[1].val;
                                grid2.w=grid.w; grid2.down=5;
                            }
                            else {
                                grid2.down=rods[0].val;
                                grid2.h=rods[0].h; grid2.across=5;
                            }
                            addMover(selgrid,0,0); addMover(grid2,0,0);
                            addMover(rods[0],grid.x-rods[0].w,grid.y); addMover(rods[1],grid.x,grid.y-rods[1].h);
                            addMover(rods[2],grid2.x-rods[2].w,grid.y); addMover(rods[3],grid2.x,grid2.y-rods[3].h);
                            if(u.rand(2)==0) {
                                leftgrid=selgrid;
                                rightgrid=grid2;
                                showsum=new showsum(true);
                                rightshowsum=new showsum( );
                                extrashowsum=new showsum(false);
                            }
                            else {
                                leftgrid=grid2;
                                rightgrid=selgrid;
                                rightshowsum= new showsum(true);
                                extrashowsum= new showsum(false);
                                showsum=new showsum( );
                            }
                        }
                        if(!sum.gotsub) {
                            addMover(showsum,leftx-spec.m.stringWidth(showsum.text1),lefty+rods[0].h/2);
                            addMover(rightshowsum,rightx-spec.m.stringWidth(rightshowsum.text1),righty+rods[0].h/2);
                        }
                        addMover(extrashowsum,0,0);
                    }
                    else { /* not balancing, no stick */
                        addMover(rods[0],16384,ysurface);
                        addMover(rods[1],16384+rods[0].w,ysurface-rods[1].h);
                        addMover(grid,16384+rods[0].w,ysurface);
                        moveleft+=grid.w/2+rods[0].w/2;
                        addMover(showsum,grid.x+(grid.w-showsum.w)/2,grid.y+grid.h);
                    }
                }
            }
            else { /* set up rods */
                clickonrelease=false;
                help(balancing?"help_balance1":"help_runningman1");
                gridup=false;
                grid=null;
                wantrods=true; /* load new rods */
                // Proper-fraction sums get ground-coloured pad rods of 1 minus the largest number,
                // so each row reaches a whole.
                if(isfraction) {
                    rods=new rod[sums[curr].n_numbers.length];
                    n max;
                    if(n.l(max=n.max(sums[curr].n_numbers),n.n1)) {
                        rod.rodspec sp=rod.copyspec(spec);
                        padrod1=new rod(n.sub(n.n1,max),sp);
                        rod.rodspec sp2=rod.copyspec(spec);
                        padrod2=new rod(n.sub(n.n1,max),sp2);
                        sp.numpos=0;
                        padrod1.manager=gamePanel;
                        padrod1.w=padrod1.width( );
                        padrod1.h=padrod1.depth( );
                        padrod1.color1=groundcolor;
                        padrod2.color1=groundcolor;
                        padrod1.color3=padrod1.color2;
                        padrod2.color3=padrod2.color2;
                        padrod1.padding=padrod2.padding=true;
                        padrod2.manager=gamePanel;
                        padrod2.w=padrod2.width( );
                        padrod2.h=padrod2.depth( );
                    }
                    else
                        padrod1=padrod2=null;
                    for(int i=0;i<rods.length;i++) {
                        boolean neg=i>0 && sum.ops.charAt(i-1)=='-';
                        // In balancing the missing rod starts at 1, or at 10 if a minus follows
                        // it. A rod after a minus is built negated; in running play every rod
                        // shows its own number.
                        rods[i]=new rod((i*2==sum.missing && balancing)?((i<rods.length-1 && sum.ops.charAt(i)=='-')?n.n10:n.n1):n.mult(sums[curr].n_numbers[i],balancing && neg?-1:1),spec);
                        rods[i].manager=gamePanel;
                        rods[i].w=rods[i].width( );
                        rods[i].h=rods[i].depth( );
                    }
                }
                else if(isdecimal) {
                    rods=new rod[sums[curr].n_numbers.length];
                    for(int i=0;i<rods.length;i++) {
                        boolean neg=i>0 && sum.ops.charAt(i-1)=='-';
                        // The same rule as for fractions, with each decimal turned into 1/lcm
                        // units.
                        rods[i]=new rod((((i*2==sum.missing && balancing)?((i<rods.length-1 && sum.ops.charAt(i)=='-')?10:1):sums[curr].n_numbers[i].v*rod.lcm/sums[curr].n_numbers[i].d))*(balancing && neg?-1:1),1,spec);
                        rods[i].manager=gamePanel;
                        rods[i].w=(rods[i].width(rods[i].val)*spec.unit+1)*16384/screenwidth;
                        rods[i].h=(rods[i].depth(rods[i].val)*spec.unit+1)*16384/screenheight;
                    }
                    // For decimals the first rod (addition) or the second rod (otherwise) gets the
                    // two side flags.
                    if(sum.gotadd) {
                        rods[0].rightnotfree=true;
                        rods[0].leftisfree=true;
                    }
                    else {
                        rods[1].rightnotfree=true;
                        rods[1].leftisfree=true;
                    }
                    n max;
                    // Decimal pad rods are made only with fewer than two decimal places and a
                    // largest number below 1.
                    if(fractionspec.decimalplaces()<2 && n.l(max=n.max(sums[curr].n_numbers),n.n1)) {
                        rod.rodspec sp=rod.copyspec(spec);
                        sp.numpos=0;
                        n missing=n.sub(n.n1,max);
                        padrod1=new rod(rod.lcm*missing.v/missing.d,1,sp);
                        sp=rod.copyspec(spec);
                        padrod2=new rod(rod.lcm*missing.v/missing.d,1,sp);
                        padrod1.manager=gamePanel;
                        padrod1.w=padrod1.width( );
                        padrod1.h=padrod1.depth( );
                        padrod1.color1=groundcolor;
                        padrod2.color1=groundcolor;
                        padrod2.manager=gamePanel;
                        padrod2.w=padrod2.width( );
                        padrod2.h=padrod2.depth( );
                    }
                    else
                        padrod1=padrod2=null;
                }
                else {
                    rods=new rod[sums[curr].numbers.length];
                    for(int i=0;i<rods.length;i++) {
                        boolean neg=i>0 && sum.ops.charAt(i-1)=='-';
                        rods[i]=new rod(((i*2==sum.missing && balancing)?((i<rods.length-1 && sum.ops.charAt(i)=='-')?10:1):sums[curr].numbers[i])*(balancing && neg?-1:1),1,spec);
                        rods[i].manager=gamePanel;
                        rods[i].w=(rods[i].width(rods[i].val)*spec.unit+1)*16384/screenwidth;
                        rods[i].h=(rods[i].depth(rods[i].val)*spec.unit+1)*16384/screenheight;
                    }
                }
                // Rods whose display slot is before the equals sign hang on the left end of the
                // stick. A negative missing rod shows no "?".
                if(balancing) {
                    leftrod=new boolean[rods.length];
                    missingrod=rods[sum.missing/2];
                    missingrod.s=missingrod.neg?"":"?";
                    int i;
                    for(i=0;i<marker;i+=2) leftrod[i/2]=i<sum.equalpos;
                    missleft=leftrod[sum.missing/2];
                    if(missingrod.neg) {
                        maxrod=-1;
                        minrod=-(upto20?20:10);
                    }
                    else {
                        maxrod=upto20?20:10;
                        minrod=1;
                    }
                    // From the second round on the stick ends are already known, so the rods are
                    // placed now; for the first round afterDraw places them after working out the
                    // ends.
                    if(hadsums>0)
                        setrods( );
                    for(i=0;i<rods.length;i++) {
                        // A missing rod followed by a negative rod starts with value 0 and stays
                        // off screen until afterDraw adds it with the chosen value.
                        if(rods[i]==missingrod && i!=rods.length-1 && rods[i+1].neg) rods[i].val=0;
                        else addMover(rods[i],rods[i].x,rods[i].y);
                    }
                    for(i=0;i<rods.length;i++) if(rods[i].neg) {
                        rods[i].specialneg=true;
                        gamePanel.bringtotop(rods[i]);
                    }
                    if(!sum.gotsub) {
                        addMover(showsum,leftx-spec.m.stringWidth(showsum.text1),lefty+rods[0].h/2);
                        addMover(rightshowsum,rightx-spec.m.stringWidth(rightshowsum.text1),righty+rods[0].h/2);
                    }
                    addMover(extrashowsum,0,0);
                }
                else {
                    // A rod goes on the top row when its side, flipped by a preceding minus,
                    // matches the missing rod's side; the rest go underneath. Example: "9 - 4 = 5"
                    // with 5 missing puts 4 and the slot for 5 on top and 9 below.
                    int x1=16384,x2=16384;
                    boolean otherwise=sum.missing==0 ||
                        (sum.missing<sum.equalpos^sum.ops.charAt(sum.missing/2-1)=='-');
                    for(int i=0;i<marker;i+=2) {
                        boolean left=i==0 ||
                            ((i<sum.equalpos)^(sum.ops.charAt(i/2-1)=='-'));
                        if(i==sum.missing || otherwise==left) {
                            addMover(rods[i/2],x1,ysurface);
                            x1+=rods[i/2].w;
                        }
                        else {
                            addMover(rods[i/2],x2,ysurface+rods[i/2].h);
                            x2+=rods[i/2].w;
                        }
                    }
                    if(padrod1!=null) {
                        addMover(padrod1,x1,ysurface);
                        x1+=padrod1.w;
                        addMover(padrod2,x2,ysurface+padrod1.h);
                        x2+=padrod2.w;
                    }
                    // The hidden slot takes a dragged rod that fits; afterDraw ends the round as
                    // soon as it turns visible.
                    rods[sum.missing/2].fitin=true;
                    rods[sum.missing/2].invisible=true;
                    moveleft+=(x1-16384)/2;
                    addMover(showsum,(x1+16384-showsum.w)/2,ysurface+rods[0].h*3);
                }
                if(isfraction) {
                    want=sums[curr].lcm( );
                    if(sums[curr].n_numbers[0].d!=sums[curr].n_numbers[1].d)
                        gf2=new gf2( );
                }
                setselrods( );
            }
            // Each running round shows a random picture for that round number, or a final one for
            // the last round. After a resize, helpchange makes it reuse the previous picture.
            if(!balancing &&
                    ((currpic=sharkImage.random(hadsums<(maxsums-1)?"runningman"+(hadsums+1)+'_':"runningmanfin_"))!=null)) {
                if(!helpchange)
                    lastcurrimage=currpic.name;
                else
                    currpic=sharkImage.find(lastcurrimage);
                currpic.h=4096;
                currpic.w=manw*2;
                currpic.adjustSize(screenwidth,screenheight);
                // The picture is centred between the end of the rods, or of the pad rods, and the
                // far edge of the coming scroll.
                int x=padrod1!=null?padrod1.x+padrod1.w:(isfraction||isdecimal)&&frmultdiv?rods[0].x+rods[0].w:rods[1].x+rods[1].w;
                if(isdecimal && sum.gotsub) x=rods[0].x+rods[0].w;
                addMover(currpic,(16384+moveleft+x-currpic.w)/2,ysurface-currpic.h);
                gamePanel.puttobottom(currpic);
            }
        }
        if(oldgrid!=null && oldrods!=null && oldrods[1]!=null) gamePanel.puttobottom(oldrods[1]);
        // Setting moving sends the man toward the right edge, and afterDraw starts the scroll when
        // he gets there.
        r.moving=true;
        if(Demo_base.isDemo && !balancing && Demo_base.demoIsReadyForExit(1)) return;
    }

    boolean midclick=false;
    @Override
    public boolean click(int x,int y) {
        // Clicks below the gf2 panel go to it once it has a selection.
        if(gf2!=null && y>gf2.y && gf2.sel>0) {
            gf2.mouseClicked(x,y);
            return true;
        }
        // midclick lets the arrow keep drawing while a click is being handled.
        midclick=true;
        if(gotrods && selectedrod!=-1 && gamePanel.mousemovertot==0) {
            if(balancing) {
                // In balancing a copy of the chosen rod glides to the missing slot over MOVETIME;
                // it only starts when no rod is moving, the man is standing and no answer is
                // pending.
                if(missingrod!=null && movingrod==null && !r.falling && oktime==0) {
                    addMover(movingrod=new rod(selrods[selectedrod]),selrods[selectedrod].x,selrods[selectedrod].y);
                    movingrod.moveto(missingrod.x+missingrod.w/2-movingrod.w/2,missingrod.y,MOVETIME);
                    selrods[selectedrod].invisible=true;
                }
            }
            else if(gtime>lasthadrod+500) {
                rod rod=new rod(selrods[selectedrod]);
                gamePanel.attachToMouse(rod);
                gamePanel.mousemoved(gamePanel.mousexs+3*selrods[selectedrod].spec.dim/4,gamePanel.mouseys);
                rod.mx=Math.max(-rod.w,Math.min(0,rod.mx));
                if(selectedrod!=-1) {
                    rod selrod=selrods[selectedrod];
                    selrods[selectedrod].fitbackin=true;
                    selrod.invisible=true;
                }
            }
        }
        else if(gridup) {
            if(selgrid.wantmark && !selgrid.selected) {
                selgrid.mouseClicked1( );
                // Marking the product in balancing clears grid2, so the weight moved onto it can
                // be counted from zero.
                if(balancing && selgrid.selected && answer==sums[curr].missing/2) grid2.clear( );
            }
            else if(balancing && grid.wantmark && !grid.selected) {
                grid.mouseClicked1( );
            }
            else if(leftval*2==sums[curr].missing) {
                selgrid.selected=true;
            }
            else if(topval*2==sums[curr].missing) {
                selgrid.selected=true;
            }
        }
        midclick=false;
        return true;
    }

    /**
     * Builds the selectable column only when selrods is null, then always sizes it and stacks it
     * up the left edge, index 0 highest. Example: 10 rods of height h put rod 9 at 16384 - 2h and
     * rod 0 at 16384 - 11h.
     */
    void setselrods( ) {
        if(selrods==null) {
            if(isdecimal) {
                int rodi=0;
                boolean tenths=false;
                boolean hundredths=false;
                if(frmultdiv) {
                    for(int i=0;i<sums.length;i++) {
                        if((sums[i].n_numbers[2].v*10)%sums[i].n_numbers[2].d != 0)
                            tenths=true;
                        if((sums[i].n_numbers[2].v)%sums[i].n_numbers[2].d != 0)
                            hundredths=true;
                    }
                }
                else {
                    tenths=rod.lcm==100;
                    hundredths=true;
                }
                // Decimal columns use 1/lcm units. Example: lcm 100 and decmax 2 give 1..9, then
                // 10..90, then 100 and 200, twenty rods.
                if(tenths) {
                    selrods=new rod[selrodtot=9+9+decmax];
                    for(int i=1;i<10;i++) {
                        selrods[rodi]=new rod(i,1,spec);
                        selrods[rodi].manager=gamePanel;
                        selrods[rodi].w=selrods[rodi].width( );
                        selrods[rodi].h=selrods[rodi++].depth( );
                    }
                    for(int i=1;i<10;i++) {
                        selrods[rodi]=new rod(i*10,1,spec);
                        selrods[rodi].manager=gamePanel;
                        selrods[rodi].w=selrods[rodi].width( );
                        selrods[rodi].h=selrods[rodi++].depth( );
                    }
                }
                else if(hundredths) {
                    selrods=new rod[selrodtot=9+decmax];
                    for(int i=1;i<10;i++) {
                        selrods[rodi]=new rod(i*rod.lcm/10,1,spec);
                        selrods[rodi].manager=gamePanel;
                        selrods[rodi].w=selrods[rodi].width( );
                        selrods[rodi].h=selrods[rodi++].depth( );
                    }
                }
                else {
                    selrods=new rod[selrodtot=decmax];
                }
                for(int i=1;i<=decmax;i++) {
                    selrods[rodi]=new rod(i*rod.lcm,1,spec);
                    selrods[rodi].manager=gamePanel;
                    selrods[rodi].w=selrods[rodi].width( );
                    selrods[rodi].h=selrods[rodi++].depth( );
                }
            }
            else {
                if(isfraction) {
                    // Without a narrowed list, fractions whose denominator divides the sum's
                    // common denominator are restated over it. Random other fractions then fill
                    // the list to 8, and it is sorted.
                    if(needrods2==null || needrods2.length>14) {
                        int upper=sums[curr].lcm( ).d;
                        needrods2=new n[0];
                        n[] leftover=new n[0];
                        for(int i=0;i<needrods.length;i++) {
                            if(upper<needrods[i].d || upper%needrods[i].d!=0)
                                leftover=u.addn(leftover,needrods[i]);
                            else
                                needrods2=u.addn(needrods2,new n(needrods[i].v*upper/needrods[i].d,upper,(byte)3));
                        }
                        if(leftover.length>0 && needrods2.length<8) {
                            n.shuffle(leftover);
                            for(int i=0;i<leftover.length && needrods2.length<8;i++) {
                                needrods2=u.addn(needrods2,leftover[i]);
                            }
                            n.sort(needrods2);
                        }
                    }
                    selrodtot=needrods2!=null?needrods2.length:needrods.length;
                }
                selrods=new rod[selrodtot];
                for(int i=0;i<selrodtot;i++) {
                    if(isfraction) {
                        selrods[i]=new rod((needrods2!=null)?needrods2[i]:needrods[i],spec);
                        // Proper fractions get marks at every 1/d so their pieces can be counted.
                        if(needrods2!=null && needrods2[i].v<needrods2[i].d) {
                            selrods[i].markfr=new n(1,needrods2[i].d);
                            selrods[i].markpos=1;
                        }
                    }
                    else selrods[i]=new rod(i+1,1,spec);
                    selrods[i].manager=gamePanel;
                    selrods[i].w=selrods[i].width( );
                    selrods[i].h=selrods[i].depth( );
                }
            }
        }
        for(int i=0;i<selrodtot;i++) {
            selrods[i].spec=spec;
            selrods[i].w=selrods[i].width( );
            selrods[i].h=selrods[i].depth( );
            selrods[i].x=3*16384/screenwidth;
            selrods[i].y=16384-selrods[i].h*(selrodtot+1-i);
            // While a balancing sum has a missing rod, rod i is set to length i + 1.
            if(balancing && missingrod!=null) selrods[i].setval(i+1);
        }
    }

    @Override
    public void restart( ) {
        super.restart( );
        if(gamePanel.mousemovertot>0) gamePanel.finishwith( );
        keypad.deactivate(this);
        if(!(isfraction || isdecimal)) repeat=(int)options.optionval(optionlist[0]);
        else repeat=1;
        markoption( );
        gridup=false;
        if(balancing) {
            usenumbers=options.option(optionlist[1]);
        }
        sticklen=16384/(usenumbers?3:2);
        missinglist=null;
        if(!balancing) {
            addMover(new ground( ),0,ysurface);
            addrunner( );
        }
        else {
            rope=new rope( );
            addMover(stick,0,0);
            r.tilt=0;
            r.falling=false;
            if(usenumbers) {
                numberfont=sizeFont(new String[] {"w"},screenwidth/30,screenheight/16);
                numberm=getFontMetrics(numberfont);
            }
        }
        addMover(r,8192,ysurface-r.h);
        lastdist=0;
        size_rods( );
        gotarrow=false;
        curr=-1;
        hadsums=-1;
        missinglist=null;
        sums=null;
        // Balancing restarts at half the runner's top speed.
        if(balancing) r.speed=r.max_speed/2;
    }

    /**
     * Places both sides of the balance at the current stick ends and adds up their weights in
     * lefttot and righttot; after victory it only zeroes them.
     */
    void setrods( ) {
        int leftlen=0,rightlen=0;
        lefttot=righttot=0;
        if(r.victory) return;
        if(usenumbers) {
            showsum.tox=showsum.x=leftx-showsum.w;
            showsum.toy=showsum.y=lefty-showsum.h/2;
            rightshowsum.tox=rightshowsum.x=rightx;
            rightshowsum.toy=rightshowsum.y=righty-showsum.h/2;
            lefttot=showsum.val;
            righttot=rightshowsum.val;
        }
        else if(!gridup) {
            // Each side's positive rods form a row centred on its stick end; the left row stays on
            // screen at the left, the right row at the right.
            for(int i=0;i<rods.length;i++) {
                if(!rods[i].neg) {
                    if(leftrod[i]) leftlen+=rods[i].w;
                    else rightlen+=rods[i].w;
                }
            }
            int left=Math.max(leftx-leftlen/2,0);
            int right=Math.min(rightx-rightlen/2,16384-rightlen);
            for(int i=0;i<rods.length;i++) {
                rods[i].y=rods[i].toy=(leftrod[i]?lefty:righty)-rods[i].h/2;
                if(!rods[i].neg) {
                    if(leftrod[i]) {
                        rods[i].x=rods[i].tox=left;
                        left+=rods[i].w;
                        lefttot+=rods[i].val;
                    }
                    else {
                        rods[i].x=rods[i].tox=right;
                        right+=rods[i].w;
                        righttot+=rods[i].val;
                    }
                }
                else if(leftrod[i]) {
                    rods[i].x=rods[i].tox=left-rods[i-1].w;
                    lefttot-=rods[i].val;
                }
                else {
                    rods[i].x=rods[i].tox=right-rods[i].w;
                    righttot-=rods[i].val;
                }
            }
            showsum.tox=showsum.x=leftx-spec.m.stringWidth(showsum.text1);
            showsum.toy=showsum.y=lefty+rods[0].h/2;
            rightshowsum.tox=rightshowsum.x=rightx-spec.m.stringWidth(rightshowsum.text1);
            rightshowsum.toy=rightshowsum.y=righty+rods[0].h/2;
        }
        else {
            // With grids, each side's weight is its count of marked cells, and the arrow rods and
            // labels follow their grid.
            leftgrid.tox=leftgrid.x=leftx-leftgrid.w/2;
            leftgrid.toy=leftgrid.y=lefty-leftgrid.h/2;
            rightgrid.tox=rightgrid.x=rightx-rightgrid.w/2;
            rightgrid.toy=rightgrid.y=righty-rightgrid.h/2;
            lefttot=leftgrid.marked;
            righttot=rightgrid.marked;
            if(answer==sums[curr].missing/2) {
                rods[0].x=rods[0].tox=grid.x-rods[0].w;
                rods[0].y=rods[0].toy=grid.y;
                rods[1].x=rods[1].tox=grid.x;
                rods[1].y=rods[1].toy=grid.y-rods[1].h;
            }
            else {
                rods[2].x=rods[2].tox=grid2.x-rods[2].w;
                rods[2].y=rods[2].toy=grid2.y;
                rods[3].x=rods[3].tox=grid2.x;
                rods[3].y=rods[3].toy=grid2.y-rods[3].h;
            }
            showsum.tox=showsum.x=leftgrid.x+leftgrid.w/2-spec.m.stringWidth(showsum.text1);
            showsum.toy=showsum.y=leftgrid.y+leftgrid.h;
            rightshowsum.tox=rightshowsum.x=rightgrid.x+rightgrid.w/2-spec.m.stringWidth(rightshowsum.text1);
            rightshowsum.toy=rightshowsum.y=rightgrid.y+rightgrid.h;
        }
    }

    @Override
    public void afterDraw(long time) {
        // Records when a rod is on the mouse, so click can wait 500 ms before attaching another.
        if(gamePanel.mousemovertot==1) lasthadrod=gtime;
        /* here is where we deal with screenwidth changes */
        if(gamePanel.screenwidth!=oldscreenwidth && moveleft==0) {
            if(oldscreenwidth!=0 && !balancing) {
                if(gamePanel.mousemovertot>0) gamePanel.finishwith( );
                if(gf2!=null) removeMover(gf2);
                helpchange=true;
                hadsums--;
                currmissing--;
                next_rods( ); /* have to force resetting */
                if(oldpic1!=null) removeMover(oldpic1);
                r.running=r.moving=false;
                r.tox=r.x=16384-r.w;
                movepos=0;
                int missing=movepos;
                movepos=moveleft;
                movepos-=missing;
                if(oldrods!=null) for(int i=0;i<oldrods.length;i++) removeMover(oldrods[i]);
                if(oldpadrod1!=null) {
                    removeMover(oldpadrod1);
                    removeMover(oldpadrod2);
                    oldpadrod1=oldpadrod2=null;
                }
                if(oldgrid!=null) removeMover(oldgrid);
                if(oldshowsum!=null) removeMover(oldshowsum);
                oldshowsum=null;
                oldrods=null;
                moveleft=0;
                for(int i=0;i<rods.length;i++) {
                    rods[i].tox=rods[i].x-=movepos;
                }
                if(padrod1!=null) padrod1.tox=(padrod1.x-=movepos);
                if(padrod2!=null) padrod2.tox=(padrod2.x-=movepos);
                r.tox=r.x-=movepos;
                if(gridup) grid.tox=grid.x-=movepos;
                showsum.tox=showsum.x-=movepos;
                if(currpic!=null) currpic.tox=currpic.x-=movepos;
                if(oldpic1!=null) oldpic1.tox=oldpic1.x-=movepos;
                if(oldpic2!=null) oldpic2.tox=oldpic2.x-=movepos;
            }
            oldscreenwidth=gamePanel.screenwidth;
            helpchange=false;
        }
        if(curr<0) {
            next_rods( ); /* start things going */
            if(balancing) {
                // Stick ends lie half a stick length either side of the man's centre. The vertical
                // part is scaled by screenwidth/screenheight so the stick keeps its pixel length
                // when tilted; with zero tilt both ends are level.
                leftx=r.x+r.w/2-(int)((sticklen/2)*Math.cos(r.tilt));
                lefty=r.y+r.h/2-(int)((sticklen/2)*Math.sin(r.tilt)*screenwidth/screenheight);
                rightx=r.x+r.w/2+(int)((sticklen/2)*Math.cos(r.tilt));
                righty=r.y+r.h/2+(int)((sticklen/2)*Math.sin(r.tilt)*screenwidth/screenheight);
                setrods( );
            }
        }
        if(balancing && hadsums<maxsums) {
            if(!r.falling) {
                // After a correct balance the man stays level for WAITTIME, then the next missing
                // position or sum is laid out.
                if(oktime!=0) {
                    r.bodysign='=';
                    if(gtime>=oktime+WAITTIME) {
                        oktime=0;
                        next_rods( );
                        return;
                    }
                }
                else if(movingrod!=null && movingrod.ended) {
                    missingrod.setval(missingrod.neg?-movingrod.val:movingrod.val);
                    if(!gamePanel.isMover(missingrod)) {
                        addMover(missingrod,missingrod.x,missingrod.y);
                        for(int i=0;i<rods.length;i++) if(rods[i].neg) gamePanel.bringtotop(rods[i]);
                    }
                    missingrod.w=(missingrod.width(missingrod.val)*spec.unit+1)*16384/screenwidth;
                    setrods( );
                    selrods[missingrod.val-1].invisible=false;
                    if(lefttot==righttot) {
                        oktime=gtime;
                        r.tilt=0;
                        gamescore(+1);
                        missingrod.flashing=false;
                    }
                    else
                    {
                        noise.groan( );
                        gamescore(-1);
                        missingrod.s+='?';
                        error(sums[curr].displaymissing( ));
                    }
                    removeMover(movingrod);
                    movingrod=null;
                }
                else {
                    // Tilt moves toward the heavier side at a rate set by elapsed time and speed.
                    // Example: speed 0 with rods over 50 ms gives π/8 × 50 × 4 / 200000, about
                    // 0.0004 radians; grids move at half that rate.
                    double change=Math.PI/8*(time-lasttick)*(gridup?speed+2:2*(speed+2))/200000.0;
                    if(lefttot<righttot) {
                        r.tilt+=change;
                        r.bodysign='<';
                    }
                    else if(lefttot>righttot) {
                        r.tilt-=change;
                        r.bodysign='>';
                    }
                    else
                    {
                        r.bodysign=' ';
                    }
                    // Starting a fall records the time, and each stick half gets a random swing
                    // rate above π/12.
                    if(r.tilt>Math.PI/8 || r.tilt<-Math.PI/8 && movingrod==null && oktime==0) {
                        r.falling=true;
                        startfall=time;
                        lastdist=0;
                        sticka1=Math.PI/12+u.rand(Math.PI/12);
                        sticka2=Math.PI/12+u.rand(Math.PI/12);
                    }
                }
                r.tiltx=(int)(r.width*Math.sin(r.tilt));

                leftx=r.x+r.w/2-(int)((sticklen/2)*Math.cos(r.tilt));
                lefty=r.y+r.h/2-(int)((sticklen/2)*Math.sin(r.tilt)*screenwidth/screenheight);
                rightx=r.x+r.w/2+(int)((sticklen/2)*Math.cos(r.tilt));
                righty=r.y+r.h/2+(int)((sticklen/2)*Math.sin(r.tilt)*screenwidth/screenheight);
                setrods( );
            }
            else if(endfall!=0 && gtime>endfall+MOVETIME) {
                r.falling=false;
                endfall=0;
                hadsums--; /* again */
                currmissing--;
                r.tilt=0;
                next_rods( );
            }
            else {
                // The drop falls under constant acceleration: total distance is t²·16384/2,000,000
                // for t in ms, so after 1000 ms it is half the screen. Only the change since the
                // last frame is applied.
                int newdist=((int)((time-startfall)*(time-startfall)*16384/1000000/2))-lastdist;
                lastdist+=newdist;
                r.toy=r.y=Math.min(16384-r.h,r.y+newdist);
                if(r.y==16384-r.h && endfall==0) {
                    endfall=gtime;
                    sticka1=stick.angle1;
                    sticka2=stick.angle2;
                }
                // The hanging rods, labels and grids fall too, each stopped at the bottom of the
                // screen.
                if(!usenumbers) for(int i=0;i<rods.length;i++) rods[i].toy=rods[i].y=Math.min(16384-rods[i].h,rods[i].y+newdist);
                else {
                    showsum.toy=showsum.y=Math.min(16384-showsum.h,showsum.y+newdist);
                    rightshowsum.toy=rightshowsum.y=Math.min(16384-rightshowsum.h,rightshowsum.y+newdist);
                }
                if(gridup) {
                    leftgrid.toy=leftgrid.y=Math.min(16384-leftgrid.h,leftgrid.y+newdist);
                    rightgrid.toy=rightgrid.y=Math.min(16384-leftgrid.h,rightgrid.y+newdist);
                }
                righty=Math.min(16384,righty+newdist);
                lefty=Math.min(16384,lefty+newdist);
                if(endfall==0) {
                    // While falling the stick halves swing apart from the tilt angle; after
                    // landing their angles shrink back toward zero over 1000 ms.
                    stick.angle1=r.tilt-(time-startfall)*sticka1/1000.0;
                    stick.angle2=r.tilt+(time-startfall)*sticka2/1000.0;
                }
                else {
                    stick.angle1=sticka1*(1000-time+endfall)/1000.0;
                    stick.angle2=sticka2*(1000-time+endfall)/1000.0;
                }
            }
        }
        // The running pose is shown only from round 3 on, while time since the start is under
        // GOODSPEED per round done. Example: after 5 rounds, within 60 s.
        r.running=r.moving && hadsums>2 && gtime-startplaytime<hadsums*(GOODSPEED);
        // The game ends once every round is done: at once in balancing, or in running play when
        // the man passes three quarters of the width. He then turns to the front and an exit
        // button appears.
        if(hadsums>=maxsums && !completed && (balancing ||
                (r.moving && r.x>12288))) {
            score(gametot1);
            r.victory=true;
            r.frontal=true;
            r.moving=false;
            if(balancing) {
                removeMover(stick);
            }
            else
                r.x=Math.min(r.x,16384-r.w);
            if(rods!=null && balancing) for(int i=0;i<rods.length;i++) removeMover(rods[i]);
            if(rightshowsum!=null) removeMover(rightshowsum);
            if(extrashowsum!=null) removeMover(extrashowsum);
            if(showsum!=null) removeMover(showsum);
            exitbutton(12288);
        }

        else if(gridup && (selgrid.selected || grid.selected) &&
                selgrid.spawned==0 && grid.spawned==0) {
            if(balancing) {
                if(answer==sums[curr].missing/2) {
                    // The product is checked when movelump returns false, comparing the marked
                    // cells with the two rod values multiplied. A wrong count keeps the marks but
                    // lets the player try again.
                    if(!selgrid.movelump(grid2)) {
                        if(rods[1].val*rods[0].val==selgrid.marked) {
                            grid2.marked=selgrid.marked;
                            selgrid.wantmark=selgrid.selected=false;
                            gamescore(+1);
                            r.tilt=0;
                            oktime=gtime;
                        }
                        else {
                            error(sums[curr].displaymissing( ));
                            gamescore(-1);
                            noise.groan( );
                            int saved=selgrid.marked;
                            selgrid.clear( );
                            selgrid.setmarked(saved);
                            grid2.setmarked(saved);
                            selgrid.selected=false;
                        }
                    }
                }
                else if(!grid.movelump(grid2)) {
                    if(rods[1].val*rods[0].val==selgrid.marked) {
                        grid2.marked=selgrid.marked;
                        grid.wantmark=grid.selected=false;
                        selgrid.wantmark=selgrid.selected=false;
                        gamescore(+1);
                        r.tilt=0;
                        oktime=gtime;
                    }
                    else {
                        error(sums[curr].displaymissing( ));
                        gamescore(-1);
                        noise.groan( );
                        int saved=grid.marked;
                        grid2.setmarked(saved);
                        grid.clear( );
                        grid.setmarked(saved);
                        grid.selected=false;
                        selgrid.selected=false;
                    }
                }
            }
            else if(!selgrid.movelump(grid)) {
                if(rods[1].val*rods[0].val==selgrid.marked) {
                    grid.marked=selgrid.marked;
                    gamescore(+1);
                    next_rods( );
                }
                else {
                    error(sums[curr].displaymissing( ));
                    gamescore(-1);
                    noise.groan( );
                    grid.clear( );
                    grid.cellcolor=null;
                    if(answer*2!=sums[curr].missing) {
                        int saved=selgrid.marked;
                        selgrid.clear( );
                        selgrid.setmarked(saved);
                    }
                }
                selgrid.selected=false;
                if(!(leftval*2==sums[curr].missing || topval*2==sums[curr].missing)) {
                    selgrid.wantmark=true;
                    selgrid.exactpos=true;
                }
            }
        }

        else if(gridup && !selgrid.selected && moveleft==0 && leftval*2==sums[curr].missing && !(balancing && grid.selected)) {
            int pos=Math.max(1,Math.min(10,(gamePanel.mousey-rods[0].y)*screenheight/16384/spec.dim));
            if(pos!=rods[0].val) {
                rods[0].setval(pos);
                rods[0].color3=Color.white;
                rods[0].h=rods[0].depth( )+16384/screenheight;
                grid.down=pos;
                grid.h=grid.down*16384/screenheight;
                if(balancing) {
                    rods[2].setval(pos);
                    rods[2].h=rods[2].depth( )+16384/screenheight;
                    grid2.down=pos;
                    grid.setmarked(grid.across*grid.down);
                    grid2.h=rods[2].h;
                    grid2.clear( );
                    grid2.cellcolor=null;
                }
                else
                    showsum.toy=showsum.y=rods[0].y+rods[0].h;
            }
        }
        else if(gridup && !selgrid.selected && moveleft==0 && topval*2==sums[curr].missing && !(balancing && grid.selected)) {
            int pos=Math.max(1,Math.min(10,(gamePanel.mousex-rods[1].x)*screenwidth/16384/spec.dim));
            if(pos!=rods[1].val) {
                rods[1].setval(pos);
                rods[1].color3=Color.white;
                rods[1].w=(rods[1].width(rods[1].val)*spec.unit+1)*16384/screenwidth;
                grid.across=pos;
                grid.w=grid.across*16384/screenwidth;
                if(balancing) {
                    rods[3].setval(pos);
                    rods[3].w=(rods[3].width(rods[3].val)*spec.unit+1)*16384/screenwidth;
                    grid.setmarked(grid.across*grid.down);
                    grid2.clear( );
                    grid2.cellcolor=null;
                    grid2.across=pos;
                    grid2.w=rods[3].w;
                }
            }
        }
        else if(gridup && grid.movedone!=0 && gtime>grid.movedone+SHIFTTIME && moveleft==0) {
            if(rods[1].val*rods[0].val==grid.marked) {
                gamescore(+1);
                next_rods( );
            }
            else {
                error(sums[curr].displaymissing( ));
                gamescore(-1);
                noise.groan( );
                grid.movetosquare=false;
                grid.movedone=0;
                if(answer*2==sums[curr].missing) {
                    grid.wantmark=true;
                    selgrid.exactpos=true;
                }
                else {
                    int saved=selgrid.marked;
                    selgrid.clear( );
                    selgrid.setmarked(saved);
                }
            }
        }
        else if(!gridup && hadsums<maxsums && !balancing && !rods[sums[curr].missing/2].invisible && moveleft==0 && !r.victory) {
            if(frmultdiv) for(int i=2;i<rods.length;i++) rods[i].keepinvisible=rods[i].invisible=false;
            gamescore(+1);
            next_rods( );
        }
        else if(moveleft!=0) { /* finish due move */
            // When the man passes the right edge he stops there and the scroll starts. Each frame
            // then moves everything by the change in moveleft × elapsed / SHIFTTIME. Example:
            // moveleft 8192 after 250 ms has moved 2048.
            if(r.moving && r.x+r.w>16384) {
                if(newfboost!=0) rod.fractionboost=newfboost;
                r.tox=r.x=16384-r.w;
                r.running=r.moving=false;
                startmove=gtime;
                movepos=0;
            }
            else if(startmove!=0) {
                int origmovepos=movepos;
                movepos=(int)((moveleft*(gtime-startmove))/SHIFTTIME);
                int movexmax=movepos-origmovepos;
                if(oldrods!=null) for(int i=0;i<oldrods.length;i++) removeMover(oldrods[i]);
                if(oldpadrod1!=null) {
                    removeMover(oldpadrod1);
                    removeMover(oldpadrod2);
                    oldpadrod1=oldpadrod2=null;
                }
                if(oldgrid!=null) removeMover(oldgrid);
                if(oldshowsum!=null) removeMover(oldshowsum);
                oldshowsum=null;
                oldrods=null;
                // The last step is cut to reach moveleft exactly, and zeroing moveleft ends the
                // scroll.
                if(movepos>moveleft) {
                    movexmax=moveleft-origmovepos;
                    moveleft=0;
                }
                for(int i=0;i<rods.length;i++) rods[i].tox=rods[i].x-=movexmax;
                if(padrod1!=null) padrod1.tox=(padrod1.x-=movexmax);
                if(padrod2!=null) padrod2.tox=(padrod2.x-=movexmax);
                r.tox=r.x-=movexmax;
                if(gridup) grid.tox=grid.x-=movexmax;
                showsum.tox=showsum.x-=movexmax;
                if(currpic!=null) currpic.tox=currpic.x-=movexmax;
                if(oldpic1!=null) oldpic1.tox=oldpic1.x-=movexmax;
                if(oldpic2!=null) oldpic2.tox=oldpic2.x-=movexmax;
            }
        }

        // The marking grid appears only once the scroll has finished.
        if(moveleft==0 && gridup && !gotgrid) {
            addMover(selgrid,16384/30,15564-selgrid.h);
            gotgrid=true;
        }

        // The selectable column appears after the scroll, or at once in balancing. gf2 sits under
        // the sum label for multiplication and division, and the arrow is added only once per
        // game.
        if(((moveleft==0) || balancing) && wantrods && !gotrods) {
            gotrods=true;
            for(int i=0;i<selrodtot;i++) {
                rod rod=selrods[i];
                selrods[i].invisible=false;
                rod.fitbackin=false;
                addMover(selrods[i],selrods[i].x,selrods[i].y);
            }
            if(gf2!=null && !gamePanel.isMover(gf2)) {
                if(sums[curr].gotmult||sums[curr].gotdiv)
                    gf2.y=showsum.y+showsum.h;
                addMover(gf2,0,gf2.y);
            }
            if(!gotarrow) {
                addMover(new arrow( ),0,0);
                gotarrow=true;
            }
        }
        lasttick=time;
    }

    /**
     * An invisible mover that takes key presses for the typed-number balancing mode.
     */
    public class shownum extends mover {

        Font f;
        FontMetrics m;

        shownum( ) {
            w=16384/10;
            h=16384/5;
            addMover(this,16384-w,8192);
            gamePanel.moverwantskey=this;
        }

        @Override
        public void paint(Graphics g,int x,int y,int w,int h) {
        }

        @Override
        public void keyhit(KeyEvent e) {
            char c=e.getKeyChar( );
            if("0123456789".indexOf(c)<0) return;
            // Digits pile up into currval and are written into whichever label still holds a "?".
            currval=currval*10+c-'0';
            if(!showsum.setvalq(currval))
                rightshowsum.setvalq(currval);
            // A right value scores and holds the man level. A wrong one is refused once it has as
            // many digits as the answer. Example: answer 12 and keys 1 then 3 give 13, two digits,
            // so an error.
            if(currval==sums[curr].numbers[sums[curr].missing/2]) {
                gamescore(+1);
                r.tilt=0;
                oktime=gtime;
                currval=0;
            }
            else if(u.numberlen(currval)>=u.numberlen(sums[curr].numbers[sums[curr].missing/2])) {
                noise.groan( );
                error(sums[curr].displaymissing( ));
                gamescore(-1);
                currval=0;
            }
        }
    }

    /**
     * A full-screen mover that draws a white pointer beside the column rod under the mouse and
     * sets selectedrod, or -1 when no visible rod is there.
     */
    class arrow extends mover {
        arrow( ) {
            super(false);
            w=16384;
            h=16384;
        }

        @Override
        public void paint(Graphics g,int x,int y,int w,int h) {
            if(gotrods && (gamePanel.mousemovertot==0 || midclick) && movingrod==null && selrods.length>0) {
                int arrowx=gamePanel.mousexs;
                int arrowy=gamePanel.mouseys;
                if(gamePanel.mousex<selrods[selrodtot-1].w+selrods[selrodtot-1].w/2 &&
                        arrowy>screenheight-rodh*(selrodtot+2)) {
                    // The row is the mouse's distance below the top rod divided by the rod height,
                    // clamped to the column.
                    int r=Math.max(0,Math.min(selrodtot-1,(gamePanel.mousey-selrods[0].y)/selrods[0].h));
                    if(selrods[r].invisible) selectedrod=-1;
                    else {
                        selectedrod=r;
                        g.setColor(Color.white);
                        g.fillPolygon(u.arrow((selrods[selectedrod].x+selrods[selectedrod].w)*screenwidth/16384,selrods[selectedrod].y*screenheight/16384,rodh*3,selrods[selectedrod].h*screenheight/16384,Math.PI));
                    }
                }
                else selectedrod=-1;
            }
            else selectedrod=-1;
        }
    }

    /**
     * Draws the rope as a straight thick band from near the top left to the bottom, with two hooks
     * at a third and two thirds of the height.
     */
    class rope extends mover {

        int x1=16384/3;
        int y1=0;
        int x4=16384*3/4;
        int y4=16384; /* at bottom of screen */
        int y2=16384/3;
        int y3=2*16384/3;
        /**
         * The hook points come from linear interpolation along the rope. Example: x1 5461, x4
         * 12288 and y2 5461 give x2 = 5461 + 5461 × 6827 / 16384, about 7736.
         */
        int x2=x1+(y2-y1)*(x4-x1)/(y4-y1);
        int x3=x1+(y3-y1)*(x4-x1)/(y4-y1);
        Color col=u.fairlydarkcolor();
        int thick=stickthick*2;
        int hook=16384/30;

        rope( ) {
            super(false);
            w=x4-x1+thick;
            h=y4-y1;
            addMover(this,x1-thick/2,y1);
        }

        @Override
        public void paint(Graphics g,int x,int y,int w,int h) {
            int diff=thick*screenwidth/16384;
            int hookw=hook*screenwidth/16384;
            g.setColor(col);
            g.fillPolygon(new int[] {x,x+diff,x+w+diff,x+w-diff},new int[] {y,y,y+h,y+h},4);
            g.fillRect((x2-hook/2)*screenwidth/16384,(y2-hook/3)*screenheight/16384,hookw,hookw*2/3);
            g.fillRect((x3-hook/2)*screenwidth/16384,(y3-hook/3)*screenheight/16384,hookw,hookw*2/3);
        }
    }

    /**
     * Draws the balance stick between the two stick ends; during a fall it draws two halves that
     * rotate about their outer ends.
     */
    class stick extends mover {
        Color col=Color.black;
        double angle1,angle2; /* when laying on the ground */

        stick( ) {
            super(false);
            w=2048;
            h=16384;
        }

        @Override
        public void paint(Graphics g,int x,int y,int w,int h) {
            // Half the stick's pixel thickness, divided by the cosine of the tilt so the band
            // keeps its width when tilted.
            int diff=(int)(stickthick/Math.cos(r.tilt)*screenheight/16384.0/2);
            int xr=rightx*screenwidth/16384;
            int xleft=leftx*screenwidth/16384;
            int yr=righty*screenheight/16384;
            int yl=lefty*screenheight/16384;
            g.setColor(col);
            if(r.falling) {
                int yr1=(int)(stickthick*Math.cos(angle1)*screenheight/16384.0/2);
                int xr1=(int)(stickthick*Math.sin(angle1)*screenheight/16384.0/2);
                int xl1=xleft+(int)(sticklen/2*Math.cos(angle1)*screenwidth/16384.0);
                int yl1=yl+(int)(sticklen/2*Math.sin(angle1)*screenheight/16384.0);
                g.fillPolygon(new int[] {xleft-xr1,xleft+xr1,xl1+xr1,xl1-xr1},new int[] {yl+yr1,yl-yr1,yl1-yr1,yl1+yr1},4);
                int yr2=(int)(stickthick*Math.cos(angle2)*screenheight/16384.0/2);
                int xr2=(int)(stickthick*Math.sin(angle2)*screenheight/16384.0/2);
                int xl2=xr-(int)(sticklen/2*Math.cos(angle2)*screenwidth/16384.0);
                int yl2=yr-(int)(sticklen/2*Math.sin(angle2)*screenheight/16384.0);
                g.fillPolygon(new int[] {xr-xr2,xr+xr2,xl2+xr2,xl2-xr2},new int[] {yr+yr2,yr-yr2,yl2-yr2,yl2+yr2},4);
            }
            else
                g.fillPolygon(new int[] {xleft,xleft,xr,xr},new int[] {yl+diff,yl-diff,yr-diff,yr+diff},4);
        }
    }

    /**
     * The text of a sum or one side of it, drawn under rods or grids. val holds the numeric value
     * for whole-number play.
     */
    class showsum extends mover {
        String text1,text2;
        int val;
        int index;
        n.nspec nspec2;

        boolean balancewhole;
        /**
         * In balancing this keeps only the part before "=", for the left end of the stick.
         */
        showsum( ) {
            text1=sums[curr].displaymissing( );
            text2=sums[curr].display( );
            if(balancing && (index=text1.indexOf('='))>=0) {
                text1=text1.substring(0,index);
                if((index=text2.indexOf('='))>=0) text2=text2.substring(0,index);
            }
            if(!isfraction) {
                w=(usenumbers?numberm.stringWidth(text2):spec.m.stringWidth(text2))*16384/screenwidth;
                h=(usenumbers?numberm.getHeight( ):spec.m.getHeight( ))*16384/screenheight;
            }
            else w=h=2048;
            getval( );
        }

        /**
         * true keeps the part after "=" for the right end. false keeps the whole sum and draws it
         * large below the man.
         */
        showsum(boolean balance) {
            text1=sums[curr].displaymissing( );
            text2=sums[curr].display( );
            if(balance && (index=text1.indexOf('='))>=0) {
                text1=text1.substring(index+1);
                if((index=text2.indexOf('='))>=0) text2=text2.substring(index+1);
            }
            else if(!balance) balancewhole=true;
            if(!isfraction) {
                w=(usenumbers?numberm.stringWidth(text2):spec.m.stringWidth(text2))*16384/screenwidth;
                h=(usenumbers?numberm.getHeight( ):spec.m.getHeight( ))*16384/screenheight;
            }
            else w=h=2048;
            getval( );
        }

        /**
         * Evaluates text1 with the "?" removed when it follows a typed digit, or replaced by 0
         * otherwise. Example: "3 + ?" is read as 3 + 0 = 3. Only whole-number play is evaluated.
         */
        void getval( ) {
            String text;
            int pos=text1.indexOf('?');
            if(pos<0) text=text1;
            else if(pos>0 && text1.charAt(pos-1)!=' ') text=text1.substring(0,pos)+text1.substring(pos+1);
            else text=text1.substring(0,pos)+'0'+text1.substring(pos+1);
            if(!isfraction && !isdecimal)
                val=(new sum.calc((byte)0,text)).getval( );
        }

        /**
         * Writes a typed value in front of the "?", first removing any earlier digits touching it.
         * Example: "4 + 1?" with 12 becomes "4 + 12?", which getval reads as 16.
         */
        boolean setvalq(int n) {
            int pos=text1.indexOf('?');
            if(pos<0) return false;
            while(pos>0 && text1.charAt(pos-1)!=' ')
                text1=text1.substring(0,pos-1)+text1.substring(pos--);
            text1=(text1.substring(0,pos)+
                String.valueOf(n)+text1.substring(pos));
            getval( );
            return true;
        }

        @Override
        public void paint(Graphics g,int x,int y,int w,int h) {
            // An x of 1 is where addMover(..., 1, 0) parks a label before setrods places it, so
            // nothing is drawn until then.
            if(this.x==1) return;
            if(r.falling && !usenumbers) return;
            // The full sum is shown while running, after victory or during a pending balance;
            // otherwise the text with the "?".
            String text=(r.moving && !balancing) || r.victory || (balancing && oktime!=0)?text2:text1;
            FontMetrics m;
            if(isfraction||isdecimal) {
                if(nspec2==null) n.sizefont(new String[] {text},nspec2=new n.nspec( ),w,h);
                m=nspec2.m;
            }
            else m=usenumbers?numberm:spec.m;
            g.setFont(usenumbers?numberfont:spec.font);
            g.setColor(usenumbers?Color.black:Color.white);
            if(balancewhole) {
                if(bigfont==null) {
                    Font f=g.getFont( );
                    bigfont=f.deriveFont((float)f.getSize( )*2);
                    bigm=getFontMetrics(bigfont);
                }
                g.setFont(bigfont);
                x=r.x*screenwidth/16384-w/2;
                y=(r.y+r.h*4/3)*screenheight/16384;
            }
            else if(x+(w+m.stringWidth(text))/2>screenwidth) return;
            // While gf2 asks about multiplication or division, yellow boxes outline the first
            // number and the number after the sign.
            if(gf2!=null && gamePanel.isMover(gf2) && (sums[curr].gotmult || sums[curr].gotdiv)) {
                g.setColor(Color.yellow);
                int w1=n.width(nspec2,text);
                int h1=nspec2.fm.getHeight( );
                index=text.indexOf(' ');
                int w2=n.width(nspec2,text.substring(0,index));
                g.drawRect(x+(w-w1)/2,y+h/2+3,w2,h1);
                int newx=x+(w-w1)/2+n.width(nspec2,text.substring(0,index+3));
                int w3=n.width(nspec2,text.substring(index+3,text.indexOf(' ',index+3)));
                if(sums[curr].gotmult)
                    g.drawRect(newx,y+h/2+3,w3,h1);
                else /* div */
                    g.drawRect(newx,y+h/2-nspec2.m.getAscent( )/2,w3,nspec2.m.getHeight( ));
                g.setColor(usenumbers?Color.black:Color.white);
            }
            if(isfraction ||isdecimal) {
                n.paint(g,nspec2,text,x,y,w,h);
            }
            else
                g.drawString(text,x+(w-m.stringWidth(text))/2,y+m.getAscent( ));
        }
    }

    /**
     * A ground-coloured block from the ground line to the bottom of the screen.
     */
    class ground extends mover {
        ground( ) {
            super(false);
            w=16384;
            h=12288;
        }

        @Override
        public void paint(Graphics g,int x,int y,int w,int h) {
            g.setColor(groundcolor);
            g.fillRect(x,y,w,h);
        }
    }

    /**
     * A fraction entry panel: the player must first give the fraction want before the fraction
     * rods are offered; until then the column has only whole rods.
     */
    class gf2 extends getfraction2 {
        String savehelp=currhelp;
        public gf2( ) {
            super(fractionspec.maxlcm( ));
            centre=false;
            title=rgame.getParm(sums[curr].gotmult?"multiplydenom":sums[curr].gotdiv?"divanswer":"chooselcm");
            w=16384;
            h=manw;
            needrods2=new n[0];
            for(int i=1;i<=nmax.rounddown( );i++) needrods2=u.addn(needrods2,new n(i,1));
            selrods=null;
            setselrods( );
            gotrods=false;
            if(selrods.length>0) y=toy=selrods[0].y-h;
            else y=16384-2*h;
            help(sums[curr].gotmult?"help_runningman_mult":sums[curr].gotdiv?"help_runningman_div":"help_runningman_lcm");
        }

        @Override
        public void update(n m) {
            if(n.e(m,want)) {
                needrods2=new n[0];
                n first=rods[sums[curr].missing/2].fr.rem( ); /* missing remainder */
                int test=first.v*want.d/first.d;
                int inserthp=Math.max(1,Math.min(want.d-(11-nmax.rounddown( )),test-(11-nmax.rounddown( ))+1+u.rand(11-nmax.rounddown( ))));
                int insertstop=Math.min(want.d,inserthp+(11-nmax.rounddown( )));
                for(int i=inserthp;i<insertstop;i++) needrods2=u.addn(needrods2,new n(i,want.d,(byte)2));
                for(int i=1;i<=nmax.rounddown( );i++) needrods2=u.addn(needrods2,new n(i,1));
                for(int i=0;i<selrodtot;i++) removeMover(selrods[i]);
                selrods=null;
                setselrods( );
                gotrods=false;
                removeMover(this);
                gf2=null;
                help(savehelp);
                for(int i=0;i<rods.length;i++) {
                    if(!rods[i].invisible && rods[i].fr.v%rods[i].fr.d!=0) {
                        rods[i].markfr=want;
                        // Marks go at position 4 for rods on the upper row and 5 for the lower
                        // row.
                        rods[i].markpos=(rods[i].y==ysurface)?4:5;
                    }
                }
                if(padrod1!=null) {
                    padrod1.markfr=want;
                    padrod1.markpos=(padrod1.y==ysurface)?4:5;
                }
                if(padrod2!=null) {
                    padrod2.markfr=want;
                    padrod2.markpos=(padrod2.y==ysurface)?4:5;
                }
            }
            else {
                noise.groan( );
                error( );
            }
        }
    }

}
