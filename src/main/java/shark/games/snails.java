/*
 * A counting game played in a virtual 16384 by 16384 coordinate space. Groups of snails and
 * flowers sit on it, and the player carries tiles on the mouse: numbers, operators, equals signs
 * and deliberately malformed ones. Each good tile goes onto a group, and each malformed tile goes
 * into a grinder at the right. afterDraw runs every frame: it schedules flowers to be eaten where
 * snail groups overlap them, offers the next tile through gamePanel.moveWithMouse when nothing is
 * carried and no group is busy, and otherwise keeps selectgroup's highlight current. A good tile
 * changes a group through addop, addopval or change, the operation then plays out inside
 * group.paint, and attack re-targets the snails after each change. The shared flag actioning1
 * blocks new tiles while an operation runs, and nexttime holds back the finish until the last
 * animation ends, after which battle turns the groups into a spreading grid that is scored when
 * one kind fills it.
 */
package shark.games;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import shark.Demo_base;
import shark.grinder;
import shark.mover;
import shark.noise;
import shark.options;
import shark.sharkGame;
import shark.sharkImage;
import shark.spokenWord;
import shark.u;
import shark.word;

/**
 * Nearly all game state lives in fields of this class, and the inner movers read and write them
 * directly (flowergroups, snailgroups, currmover, selected, nexttime, actioning1) instead of
 * passing values between each other.
 */
public class snails extends sharkGame {
    /**
     * restart sets this to -1; battle keeps its own counter of the same name for its walk over the
     * grid.
     */
    int curr=-1;
    /**
     * Index into the digit string of the last transposed tile, so the next transposed tile always
     * shows a different digit.
     */
    int lasttransposed=-1;
    /**
     * Number of malformed tiles offered in a row; any good tile resets it to 0. From 2 upward,
     * afterDraw has a one in two chance per tile of skipping a malformed choice and falling
     * through to the good one after it.
     */
    int badtot;

    /**
     * Built lazily by afterDraw because restart sets it to null; groups are always kept left of
     * grinder.x, and a malformed tile only counts as handled when it is clicked over the grinder.
     */
    grinder grinder;
    static final int BETWEENTIME=200;  //between start of animations
    static final int MULTTIME=1000; //between start of multiple groups
    static final int DIVTIME=800; //from showing the split to splitting
    static final int BIRDTIME1=500; //birds flying to the group
    static final int BIRDTIME2=1000; //birds flying off screen

    /**
     * Apart from being the finish threshold for totok, TOTAL-2 (10) and TOTAL+2 (14) bound how
     * large an addition may make a group in maxadd and possiblenumbers.
     */
    static final int TOTAL=12;  //total to score

    /**
     * Both arrays are replaced rather than resized: addsnails and addflowers copy into an array
     * one longer, group.paint copies out a group that has emptied, and battle and restart set them
     * to empty arrays.
     */
    snailgroup snailgroups[]=new snailgroup[0];
    flowergroup flowergroups[]=new flowergroup[0];
    /**
     * Cell codes for btype, where 0 is an empty cell. battle.paint sums the codes of a full grid,
     * so the sum equals the cell count when every cell is FLOWER and twice the count when every
     * cell is SNAIL.
     */
    static final byte FLOWER=1;
    static final byte SNAIL=2;
    static final byte BADMULT=0;
    static final byte BADSUB=1;
    static final byte BADDIV=2;
    static final byte BADADD=3;
    static final byte MAXGROUP=14;
    /**
     * Width of one group member in virtual units, 16384/24 = 682, so 24 members span the screen.
     * It also sets each group's height, and half of it is the vertical tolerance for a snail group
     * and a flower group sharing a row.
     */
    int between=16384/24;


    /**
     * The tile now following the mouse; selectgroup reads its centre and type, and addopval,
     * change and birdgroup start new movers at its position.
     */
    mover currmover;
    /**
     * The group the carried tile would act on, chosen by selectgroup and outlined in red by
     * group.paint; afterDraw clears it each frame before choosing again.
     */
    mover selected;

    /**
     * Earliest time the game may finish; each dropped tile pushes it past the end of the animation
     * it starts, so the finish never begins mid-operation.
     */
    long nexttime;
    /**
     * Good operations handed out so far: raised when choosetype or the combo constructor picks an
     * operator, lowered by selectgroup when a good tile has nowhere to go. Once it exceeds TOTAL
     * the game heads for its finish.
     */
    int totok;
    /**
     * Per-operator counts compared against fractions of totok to balance which operator comes
     * next; with totok at 9, for example, division is still allowed while divs is at most 3.
     */
    int divs,subs,mults;

    /**
     * Battle grid indexed [column][row]: btype holds the cell code and bpic the image drawn there,
     * taken from the member that landed in the cell.
     */
    byte btype[][];
    sharkImage bpic[][];
    int brows,bcols;

    /**
     * Set when battle starts; from then on afterDraw does nothing more.
     */
    boolean ending;
    /**
     * Long-game wind-down: set when totok has passed TOTAL but some group still carries an
     * operator. From then on no new groups or operators are offered, only the tiles that complete
     * pending operations.
     */
    boolean ending1;
    /**
     * True while a group is carrying out an operation. It blocks new tiles, target selection and
     * the eating check, and it is cleared by that group when the operation ends or when the group
     * runs out of members.
     */
    boolean actioning1;
    group actiongroup;

    /**
     * Row and column offsets of the eight neighbours of a battle cell, read at the same index, so
     * entry 0 is the square up and to the left.
     */
    static final int[] rpos={-1,-1,-1,0,0,1,1,1};
    static final int[] cpos={-1,0,1,-1,1,-1,0,1};
    /**
     * Every snail image found for this prefix; a snail group copies a single one of them for all
     * its members.
     */
    sharkImage snailim[]=sharkImage.findall("fsnail_");

    /**
     * In the long game, operator, number and equals sign arrive as separate tiles and stay shown
     * beside the group; otherwise one combo tile applies the whole operation at once.
     */
    boolean longgame;
    /**
     * Scales snail travel time in movetotarget: 16000 in the long game, 5000 otherwise.
     */
    int sfactor;
    /**
     * When non-zero, the time at which afterDraw flips and restarts after a win; while it is set
     * afterDraw does nothing else.
     */
    long restartat;
    /**
     * Rounds finished plus one; battle uses it so that only the first scored round restarts by
     * itself.
     */
    int ongono=1;
    mover endmess;
    /**
     * gamePanel.dontstart stays true while flags, options, panel and font are set up and is
     * released at the end; the font is sized so that "0" fits in a thirtieth of the screen width
     * and a twelfth of its height.
     */
    public snails(){
        errors=true;
        gamescore1=false;
        wantspeed=true;
        peeps=false;
        listen=false;
        peep=false;
        gamePanel.dontstart=true;
        clickonrelease=true;
        optionlist=new String[]{"snails-longgame"};
        longgame=options.option(optionlist[0]);
        sfactor=longgame?16000:5000;
        buildTopPanel();
        markoption();
        wordfont=sizeFont(new String[]{"0"},screenwidth/30,screenheight/12);
        metrics=getFontMetrics(wordfont);
        help("help_snails1");
        gamePanel.clearWholeScreen=true;
        gamePanel.dontstart=false;
        gamePanel.showSprite=false;

    }

    public void afterDraw(long time){
        // While a restart is pending nothing else runs; once gtime passes restartat the screen
        // flips, the game restarts and restartat returns to 0.
        if (restartat>0) {
            if (gtime>restartat) {
                flip();
                restart();
                restartat=0;
            }
            return;
        }

        if (ending) return;
        selected=null;
        // Its left edge, grinder.x, becomes the right limit for every group placed or moved later.
        if (grinder==null) {
            grinder=new grinder(16384/6,16384*2/3,gamePanel,16384*5/6,16384/3);
            grinder.nonoise=true;
        }

        // Eating is checked only while no operation runs and only against flower groups that have
        // stopped moving. A flower member is scheduled when its centre lies strictly inside an
        // overlapping snail group's span, for example member 2 of a flower row at x 1000 has
        // centre 1000+1364+341 = 2705, inside a snail span of 2000 to 3400. Each bite is set
        // BETWEENTIME plus a random extra from u.rand(BETWEENTIME*3) ahead, so bites are
        // staggered.
        if (!actioning1) for (int i=0;i<flowergroups.length;i++) {
            if (!flowergroups[i].ismoving()) for (int j=0;j<snailgroups.length;j++) {
                if (Math.abs(snailgroups[j].y-flowergroups[i].y)<between/2&&snailgroups[j].x<flowergroups[i].x+flowergroups[i].w&&snailgroups[j].x+snailgroups[j].w>flowergroups[i].x) {
                    for (int k=0;k<flowergroups[i].im.length;k++) {
                        if (flowergroups[i].eaten[k]==0&&flowergroups[i].x+between*k+between/2<snailgroups[j].x+snailgroups[j].w&&flowergroups[i].x+between*k+between/2>snailgroups[j].x) {
                            flowergroups[i].eaten[k]=gtime+BETWEENTIME+u.rand(BETWEENTIME*3);
                            // The munch sound is skipped while spoken words are still playing.
                            if (spokenWord.endsay<gtime) noise.munch();
                        }
                    }
                }
            }


        }

        // New tiles are offered only when nothing follows the mouse and no group is busy;
        // otherwise the else at the end of this method keeps the highlighted target current.
        if (gamePanel.mousemovertot==0&&!actioning1) {
            boolean bad=false;
            // With totok past TOTAL and the last animation over, a long game that still has a
            // group with an operator enters the wind-down; otherwise the battle replaces all
            // groups and this frame ends.
            if (gtime>nexttime&&totok>TOTAL) {
                if (longgame&&withoutop()!=flowergroups.length+snailgroups.length) ending1=true;
                else {
                    if (!ending) {
                        ending=true;
                        bat=new battle();
                        return;
                    }
                }
            }
            // Here bad being true means a malformed tile is skipped: each even case below tests
            // !bad and otherwise falls through into the good case that follows it.
            bad=(badtot>=2&&u.rand(2)==0);
            // Long-game choice codes: 0 and 1 are a malformed or good digit that makes a new
            // group, 2 and 3 a malformed or good operator, 4 and 5 a malformed or good equals
            // sign, 6 and 7 a malformed or good number for a group that already has an operator.
            if (longgame) {
                int choices[]=new int[]{-1};
                int n;
                // While one kind has no groups yet, and the game is not winding down, only
                // new-group tiles are offered.
                if (!ending1&&(flowergroups.length==0||snailgroups.length==0)) choices=new int[]{
                u.rand(2)};
                else {
                    choices=new int[0];
                    // Operators are weighted by how many groups already carry one: fewer than 3
                    // adds the pair {2,3} once per op-free group, exactly 3 adds it once, more
                    // adds nothing. With 5 groups of which 4 are op-free, only 1 carries an
                    // operator, so {2,3} is added four times.
                    if (!ending1&&(n=withoutop())>0) {
                        if (flowergroups.length+snailgroups.length-n<3)
                        for (;n>0;n--) choices=u.addint(choices,new int[]{2,3});
                        else if (flowergroups.length+snailgroups.length-n<4) choices=u.addint(choices,new int[]{2,3});
                    }
                    // Each group waiting for an equals sign adds six entries and each waiting for
                    // a number adds four, so finishing pending work is favoured; new-group codes
                    // join the list only when no group waits for a number.
                    for (n=wantequals();n>0;n--) choices=u.addint(choices,new int[]{4,5,4,5,4,5});
                    for (n=withop();n>0;n--) choices=u.addint(choices,new int[]{6,7,6,7});
                    if (!ending1&&withop()==0) choices=u.addint(choices,new int[]{0,1});

                    // One entry is drawn from the weighted list; an empty list becomes -1, which
                    // matches no case, so no tile appears this frame and the choice is tried again
                    // on the next one.
                    if (choices.length>0) choices=new int[]{(choices[u.rand(choices.length)])};
                    else choices=new int[]{-1};
                }
                switch(choices[0]) {
                    case(0):
                        if (!bad) {
                            gamePanel.moveWithMouse(currmover=new transposed());
                            help("help_snails1");
                            badtot++;
                            return;
                        }
                    case(1):
                        gamePanel.moveWithMouse(currmover=new count(1+u.rand(9)));
                        help("help_snails1");
                        badtot=0;
                        return;
                    case(2):
                        if (!bad) {
                            gamePanel.moveWithMouse(currmover=new badop(u.rand(4)));
                            help("help_snails2");
                            badtot++;
                            return;
                        }
                    case(3):
                        gamePanel.moveWithMouse(currmover=new op(choosetype()));
                        help("help_snails2");
                        badtot=0;
                        return;
                    case(4):
                        if (!bad) {
                            gamePanel.moveWithMouse(currmover=new badeq());
                            help("help_snails4");
                            badtot++;
                            return;
                        }
                    case(5):
                        gamePanel.moveWithMouse(currmover=new goodeq());
                        help("help_snails4");
                        badtot=0;
                        return;
                    case(6):
                        if (!bad) {
                            gamePanel.moveWithMouse(currmover=new transposed());
                            help("help_snails3");
                            badtot++;
                            return;
                        }
                    case(7):
                        // possiblenumbers returns null only when no group waits for a number, and
                        // code 6 or 7 is only in the list when withop() is above zero, so the
                        // result here is an array. An empty result falls back to a transposed tile
                        // but still resets badtot.
                        int possible[]=possiblenumbers();
                        if (possible.length==0) {
                            gamePanel.moveWithMouse(currmover=new transposed());
                            help("help_snails3");
                            badtot=0;
                            return;
                        } else {
                            gamePanel.moveWithMouse(currmover=new count(possible[u.rand(possible.length)]));
                            help("help_snails3");
                            badtot=0;
                            return;
                        }
                }
            } else {
                // Short game: with both kinds present, u.rand(6) gives codes 0 to 5, where 2 and 3
                // offer a malformed combo and 4 and 5 a good one; with either kind missing only
                // codes 0 and 1 are possible, so only digits that create groups appear.
                switch (u.rand(((flowergroups.length>0&&snailgroups.length>0)?6:2))) {
                    case(0):
                        if (!bad) {
                            gamePanel.moveWithMouse(currmover=new transposed());
                            help("help_snails1");
                            badtot++;
                            return;
                        }
                    case(1):
                        gamePanel.moveWithMouse(currmover=new count(1+u.rand(9)));
                        help("help_snails1");
                        badtot=0;
                        return;
                    case(2):
                    case(3):
                        if (!bad) {
                            gamePanel.moveWithMouse(currmover=new badcombo());
                            help("help_snails2");
                            badtot++;
                            return;
                        }
                    case(4):
                    case(5):
                        gamePanel.moveWithMouse(currmover=new combo());
                        help("help_snails2");
                        badtot=0;
                        return;
                }
            }

        } else selectgroup();
    }

    /**
     * Leaves the selectable group nearest the carried tile's centre in selected. The tile's
     * operator and number are read according to its class (an equals sign counts as '=', a bare
     * number has operator '\0') and passed to canselect. Runs every frame from afterDraw, and once
     * more from each tile's mouseClicked, which then acts on whatever it left in selected.
     */
    void selectgroup() {

        // Bare numbers and transposed digits look for a target only while some group waits for a
        // number; otherwise such a tile makes a new group and needs no target.
        if (gamePanel.mousemovertot>0&&!actioning1&&(withop()>0||!((currmover instanceof count)||(currmover instanceof transposed)))
 ) {
            boolean flowerselect=false;
            boolean snailselect=false;
            mover tempselect=selected;
            long closest=Long.MAX_VALUE;
            char opval='\0';
            int numval=0;
            // The centre of the carried tile stands in for the pointer position.
            int mousex=currmover.x+currmover.w/2;
            int mousey=currmover.y+currmover.h/2;
            if (currmover instanceof combo) {
                opval=((combo)currmover).op.val;
                numval=((combo)currmover).number.val;
            } else if (currmover instanceof op) {
                opval=((op)currmover).val;
            } else if (currmover instanceof count) {
                numval=((count)currmover).val;
            } else if (currmover instanceof transposed) {
                numval=((transposed)currmover).number;
            } else if (currmover instanceof goodeq||currmover instanceof badeq) {
                    opval='=';
            } else if (currmover instanceof badcombo) {
                opval=((badcombo)currmover).opval;
                numval=((badcombo)currmover).numval;
            }
            long temp;
            for (int i=0;i<flowergroups.length;i++) if (flowergroups[i].canselect(opval,numval)) {
                // The x and y gaps are scaled by screenwidth and screenheight so they compare as
                // on-screen distances without dividing by 16384. The long cast keeps the product
                // in range: a 16384-unit gap times a 1920-pixel width, both squared, is about
                // 10^15. With equal distances the first group found wins, flowers before snails.
                if ((temp=(long)(mousex-flowergroups[i].x-flowergroups[i].w/2)*(mousex-flowergroups[i].x-flowergroups[i].w/2)*screenwidth*screenwidth+(long)(mousey-flowergroups[i].y-flowergroups[i].h/2)*(mousey-flowergroups[i].y-flowergroups[i].h/2)*screenheight*screenheight)<closest){
                    selected=flowergroups[i];
                    closest=temp;
                }
                flowerselect=true;
            }
            for (int i=0;i<snailgroups.length;i++) if (snailgroups[i].canselect(opval,numval)) {
                if ((temp=(long)(mousex-snailgroups[i].x-snailgroups[i].w/2)*(mousex-snailgroups[i].x-snailgroups[i].w/2)*screenwidth*screenwidth+(long)(mousey-snailgroups[i].y-snailgroups[i].h/2)*(mousey-snailgroups[i].y-snailgroups[i].h/2)*screenheight*screenheight)<closest){
                    selected=snailgroups[i];
                    closest=temp;
                }
                snailselect=true;
            }


            // When no group fits, a malformed tile still highlights one (the previous selection,
            // else a random snail group, else a random flower group), so it looks like a good
            // tile; with no groups at all it is removed. A good tile with nowhere to go is
            // removed, and the counter raised when it was made is lowered again, with totok
            // standing for '+'.
            if (!flowerselect&&!snailselect) {
                if (currmover instanceof badcombo||currmover instanceof badop||currmover instanceof badeq) {
                    if (tempselect!=null) {
                        selected=tempselect;
                    } else {
                        if (snailgroups.length>0) selected=snailgroups[u.rand(snailgroups.length)];
                        else if (flowergroups.length>0) selected=flowergroups[u.rand(flowergroups.length)];
                        else {
                            gamePanel.finishwith(currmover);
                            currmover=null;

                        }
                    }
                } else if (currmover instanceof combo||currmover instanceof op||currmover instanceof goodeq) {
                    if (opval=='-') subs--;
                    else if (opval==u.div) divs--;
                    else if (opval==u.mult) mults--;
                    else if (opval=='+') totok--;
                    gamePanel.finishwith(currmover);
                }
            }
        }
    }

    /**
     * Picks the operator for a long-game operator tile and counts it. Division comes first when
     * divs is at most totok/3 and at least two op-free groups have a size u.prime rejects. Next is
     * subtraction, on a coin toss, when maxval is positive and subs is at most totok/3. Then
     * multiplication, when mults is under totok/6, when maxadd leaves no room, or on a coin toss
     * while under totok/4. Otherwise '+'. For example, with totok 12 and mults 1, 1 is under 2, so
     * multiplication is chosen if the first two tests fail.
     */
    char choosetype() {
        if (divs<=totok/3) {
            int n=0;
            for (int i=0;i<flowergroups.length;i++) if (flowergroups[i].op=='\0'&&(!u.prime(flowergroups[i].im.length))) n++;
            for (int i=0;i<snailgroups.length;i++) if (snailgroups[i].op=='\0'&&(!u.prime(snailgroups[i].im.length))) n++;
            if (n>1) {
                divs++;
                totok++;
                return(u.div);
            }
        }
        int n;
        if ((n=maxval())>0&&subs<=totok/3&&u.rand(2)==0) {
            subs++;
            totok++;
            return('-');
        }
        if (mults<totok/6||(n=maxadd())<=0||(u.rand(2)!=0&&mults<totok/4)) {
            mults++;
            totok++;
            return(u.mult);
        }
        totok++;
        return('+');
    }

    /**
     * Counts groups of either kind with no operator attached.
     */
    int withoutop() {
        int topdowntot=0;
        for (int i=0;i<flowergroups.length;i++) {
            if (flowergroups[i].op=='\0') topdowntot++;
        }
        for (int i=0;i<snailgroups.length;i++) {
            if (snailgroups[i].op=='\0') topdowntot++;
        }
        return(topdowntot);
    }

    /**
     * Counts groups that have an operator but no number yet, the ones a number tile can complete.
     */
    int withop() {
        int topdowntot=0;
        for (int i=0;i<flowergroups.length;i++) {
            if (flowergroups[i].op!='\0'&&flowergroups[i].opnum==0) topdowntot++;
        }
        for (int i=0;i<snailgroups.length;i++) {
            if (snailgroups[i].op!='\0'&&snailgroups[i].opnum==0) topdowntot++;
        }
        return(topdowntot);
    }

  /**
   * Counts groups that have both operator and number and wait only for an equals sign.
   */
  int wantequals() {
    int topdowntot=0;
    for (int i=0;i<flowergroups.length;i++) {
      if (flowergroups[i].op!='\0'&&flowergroups[i].opnum!=0) topdowntot++;
    }
    for (int i=0;i<snailgroups.length;i++) {
      if (snailgroups[i].op!='\0'&&snailgroups[i].opnum!=0) topdowntot++;
    }
    return(topdowntot);
  }

    /**
     * Narrows 1 to 9 to numbers that every group waiting for a number could take, so the tile fits
     * whichever one the player picks. '+' on a group under 10 members caps at 14 minus its size,
     * '-' caps at the group's size, multiplication raises the floor to 2 and caps at 4 for flowers
     * or 5 for snails, and division keeps only values listed by u.factors for the group's size.
     */
    int[] possiblenumbers() {
        if (withop()==0) return null;
        int upper=9;
        int lower=1;
        int possible[]=new int[]{1,2,3,4,5,6,7,8,9};
        for (int i=0;i<flowergroups.length;i++) {
            if (flowergroups[i].op!='\0'&&flowergroups[i].opnum==0) {
                if (flowergroups[i].op=='+') {
                    if (flowergroups[i].im.length<TOTAL-2) upper=Math.min(upper,TOTAL+2-flowergroups[i].im.length);
                } else if (flowergroups[i].op=='-') upper=Math.min(upper,flowergroups[i].im.length);
                else if (flowergroups[i].op==u.mult) {
                    upper=Math.min(upper,4);
                    lower=2;
                } else if (flowergroups[i].op==u.div) {
                    lower=2;
                    int factors[]=u.factors(flowergroups[i].im.length,flowergroups[i].im.length);
                    for (int j=0;j<possible.length;j++) if (!u.inlist(factors,possible[j])) {
                        possible=u.removeint(possible,j);
                        j--;
                    }
                }
            }
        }
        for (int i=0;i<snailgroups.length;i++) {
            if (snailgroups[i].op!='\0'&&snailgroups[i].opnum==0) {
                if (snailgroups[i].op=='+') {
                    if (snailgroups[i].im.length<TOTAL-2) upper=Math.min(upper,TOTAL+2-snailgroups[i].im.length);
                } else if (snailgroups[i].op=='-') upper=Math.min(upper,snailgroups[i].im.length);

                else if (snailgroups[i].op==u.mult) {
                    upper=Math.min(upper,5);
                    lower=2;
                } else if (snailgroups[i].op==u.div) {
                    lower=2;
                    int factors[]=u.factors(snailgroups[i].im.length,snailgroups[i].im.length);
                    for (int j=0;j<possible.length;j++) if (!u.inlist(factors,possible[j])) {
                        possible=u.removeint(possible,j);
                        j--;
                    }
                }
            }
        }
        // The range filter runs only when a bound has moved. Example: a 3-flower group waiting
        // after '-' and an 8-snail group after '+' give upper = min(9,3) = 3, then min(3,14-8) =
        // 3, leaving {1,2,3}.
        if (upper<9||lower>1) for (int j=0;j<possible.length;j++) if (possible[j]>upper||possible[j]<lower) {
            possible=u.removeint(possible,j);
            j--;
        }
        // If multiplication or division left nothing, 1 is offered instead of an empty list.
        if (lower==2&&possible.length==0) return(new int[]{1});

        return(possible);
    }

    /**
     * Clears everything a round built up; the option is read again so a change between rounds
     * takes effect, and grinder is nulled so afterDraw builds it anew.
     */
    public void restart() {
        super.restart();
        ending1=ending=completed=false;
        if (bat!=null) {
            removeMover(bat);
            bat=null;
        }
        if (endmess!=null) {
          removeMover(endmess);
          endmess=null;
        }
        longgame=options.option(optionlist[0]);
        sfactor=longgame?16000:5000;
        markoption();
        snailgroups=new snailgroup[0];
        flowergroups=new flowergroup[0];
        grinder=null;
        totok=divs=subs=mults=badtot=0;
        curr=-1;
    }
    /**
     * A row of snails or flowers drawn side by side, one member per between units. Beside the
     * members a long-game group shows its pending operator, then its number or the addons or birds
     * that will join or leave. paint both draws the group and advances any running operation, so
     * each operation completes on the frame its timer or helper mover allows.
     */
    class group extends mover {
        /**
         * Index into snailim of the single image used for every snail in the group.
         */
        int imagenum;
        /**
         * Loop counter kept as a field and reused by the constructor and by paint.
         */
        int loop;
        sharkImage im[];
        /**
         * Heading set by movetotarget and copied to every member image before it is painted.
         */
        double angle;
        /**
         * Per-member time at which the member disappears, 0 when not scheduled. Entry i belongs to
         * im[i]; the array can be longer than im after members are taken from the back.
         */
        long eaten[];
        /**
         * Pending operator, '\0' for none; while actioning it names the running operation, and it
         * returns to '\0' when that ends.
         */
        char op;
        /**
         * Number for op, 0 until given; during multiplication it counts down the copies still to
         * make.
         */
        int opnum;
        boolean snails;
        /**
         * Set while this group's own operation runs; actioning1 is the shared flag for all groups.
         */
        boolean actioning;
        /**
         * Birds that lift away the members removed by a subtraction.
         */
        birdgroup birds;
        /**
         * Group whose members join this one in an addition.
         */
        group addons;
        /**
         * Time the previous copy was made during multiplication.
         */
        long lastmult;
        /**
         * showdiv is when division starts drawing only the part it keeps; showdiv2 is when the
         * members are really cut.
         */
        long showdiv,showdiv2;
        /**
         * Height is one member width converted by screenwidth/screenheight, so each member slot is
         * square on screen even though x and y are scaled separately.
         */
        group(int n,boolean g) {
            if (g) {
                im=new sharkImage[n];
                imagenum=u.rand(snailim.length);
                for (loop=0;loop<n;loop++) im[loop]=new sharkImage(snailim[imagenum],false);

            } else {
                im=sharkImage.randomimages("flower_",(short)n);
            }
            eaten=new long[n];
            snails=g;

            w=between*n;
            h=between*screenwidth/screenheight;
        }
        public void paint(Graphics g,int x,int y,int w,int h) {
            // Starts at the member count and is set to 0 when the group runs out of members, which
            // triggers removal further down.
            int use=im.length;
            int fwidth=between*screenwidth/16384;
            // Addition finishes once addons has stopped moving: its first opnum members are
            // appended, eaten grows with zeros for the newcomers, addons is removed, and the group
            // is pulled back inside 0 to grinder.x if it now sticks out. attack then re-targets
            // every snail, since sizes and positions have changed.
            if (actioning&&op=='+') {
                if (addons!=null&&!addons.ismoving()) {
                    sharkImage temp[]=new sharkImage[im.length+opnum];
                    System.arraycopy(im,0,temp,0,im.length);
                    System.arraycopy(addons.im,0,temp,im.length,opnum);
                    this.w=(temp.length)*between;
                    if (this.x<0) moveto(0,this.y,500);
                    long neweaten[]=new long[temp.length];
                    System.arraycopy(eaten,0,neweaten,0,im.length);
                    eaten=neweaten;
                    im=temp;
                    if (this.x+this.w>grinder.x) moveto(grinder.x-this.w,this.y,500);
                    removeMover(addons);
                    addons=null;
                    actioning1=false;
                    actioning=false;
                    op='\0';
                    opnum=0;
                    attack();
                }
            } else if (actioning&&op=='-') {
                // Subtraction finishes once the birds have arrived and not yet picked anything up:
                // they take the last opnum members and fly to a random point above the top edge.
                // For example, 7 members minus 3 leaves members 0 to 3, so 4 remain.
                if (birds!=null&&birds.pickup==null&&!birds.ismoving()) {
                    // snails may have eaten some while the birds flew in: the spare birds stay away
                    if (im.length<opnum) birds.im=java.util.Arrays.copyOf(birds.im,opnum=im.length);
                    birds.pickup=new sharkImage[opnum];
                    System.arraycopy(im,im.length-opnum,birds.pickup,0,opnum);
                    birds.moveto(u.rand(16384-birds.w),-birds.h,BIRDTIME2);
                    birds.temp=true;
                    op='\0';
                    // When every member is taken, use becomes 0 and the group is removed below.
                    if (im.length>opnum) {
                        sharkImage temp[]=new sharkImage[im.length-opnum];
                        System.arraycopy(im,0,temp,0,temp.length);
                        im=temp;
                        this.w=(temp.length)*between;
                    } else use=0;
                    actioning1=false;
                    actioning=false;
                    op='\0';
                    opnum=0;
                    if (this.x<0) moveto(0,this.y,500);
                    birds=null;
                    attack();
                }
            } else if (actioning&&op==u.mult) {
                // Multiplication makes one copy per MULTTIME; change sets lastmult one MULTTIME
                // back so the first copy comes at once. Each copy takes this group's size and
                // eaten schedule and a random spot left of the grinder, tried up to 1000 times for
                // one overlapping nothing. For ×3: copies at t and t+1000, opnum falls 3 to 2 to 1
                // and the operation ends with three groups.
                if (gtime>lastmult+MULTTIME) {
                    if (opnum>1) {
                        group temp=snails?addsnails(im.length,this.x,this.y):addflowers(im.length,this.x,this.y);
                        System.arraycopy(eaten,0,temp.eaten,0,temp.eaten.length);
                        int loop=0;
                        int nx,ny;
                        // look for a free spot for the copy
                        do {
                            nx=u.rand(grinder.x-this.w);
                            ny=u.rand(16384-this.h);
                        } while (++loop<1000&&overlaps(nx,ny,this.w,this.h));

                        temp.moveto(nx,ny,MULTTIME);
                    }
                    opnum--;
                    if (opnum<=1) {
                        actioning1=false;
                        actioning=false;
                        op='\0';
                        opnum=0;
                        // Resetting the width drops the space the operator and number label took.
                        this.w=im.length*between;
                        attack();
                    }
                    lastmult=gtime;
                }

            } else if (actioning&&op==u.div&&gtime>showdiv2) {
                sharkImage temp[]=new sharkImage[im.length/opnum];
                System.arraycopy(im,0,temp,0,temp.length);
                im=temp;
                this.w=(temp.length)*between;
                actioning1=false;
                actioning=false;
                op='\0';
                opnum=0;
                this.w=im.length*between;
                attack();

            }

            // drop the eaten members from the front
            for (loop=0;loop<im.length&&eaten[loop]!=0&&gtime>=eaten[loop];loop++) ;
            if (loop>0){

                if (im.length>loop) {
                    sharkImage temp[]=new sharkImage[im.length-loop];
                    System.arraycopy(im,loop,temp,0,temp.length);
                    System.arraycopy(eaten,loop,eaten,0,temp.length);
                    // x moves right by the dropped width so the survivors stay where they were
                    // drawn; two members eaten at the front shift x by 2*682 = 1364.
                    this.x+=between*loop;
                    tox=this.x;
                    im=temp;
                    this.w=(temp.length)*between;
                } else use=0;
                attack();
            }
            // drop the eaten members from the back
            for (loop=im.length-1;loop>=0&&eaten[loop]!=0&&gtime>=eaten[loop];loop--) ;
            // Members eaten in the middle stay in im and are only skipped when drawing until a
            // trim reaches them. attack follows either trim because the smaller group changes the
            // pairing distances.
            if (loop<im.length-1) {

                if (loop>=0) {
                    sharkImage temp[]=new sharkImage[loop+1];
                    System.arraycopy(im,0,temp,0,temp.length);
                    im=temp;
                    this.w=(temp.length)*between;
                } else use=0;
                attack();

            }
            // An empty group is marked kill and copied out of its array by identity. If it emptied
            // mid-operation the shared busy flag is cleared as well, since afterDraw offers no
            // tile while actioning1 is set.
            if (use==0) {
                kill=true;
                if (actioning) {
                    actioning1=false;
                    actioning=false;
                }
                if (snails) {
                    snailgroup temp[]=new snailgroup[snailgroups.length-1];
                    int p=0;
                    for (int i=0;i<snailgroups.length;i++) if (snailgroups[i]!=this) temp[p++]=snailgroups[i];
                    snailgroups=temp;
                } else {
                    flowergroup temp[]=new flowergroup[flowergroups.length-1];
                    int p=0;
                    for (int i=0;i<flowergroups.length;i++) if (flowergroups[i]!=this) temp[p++]=flowergroups[i];
                    flowergroups=temp;
                }
            } else {
                int n=im.length;
                if (actioning&&op==u.div&&opnum>0) {
                    // Between showdiv and showdiv2 only the part to be kept is drawn, previewing
                    // the result.
                    if (gtime>showdiv) n/=opnum;
                }
                for (loop=0;loop<n;loop++) {
                    if (eaten[loop]==0||gtime<eaten[loop]) {
                        im[loop].angle=angle;
                        im[loop].paint(g,x+fwidth*loop,y,fwidth,h);
                        use++;
                    }
                }
                // The long-game label follows the last drawn member: the operator glyph, then the
                // pending addons or birds drawn in place, or the number as text. The birds'
                // virtual position is updated from the pixel position they are drawn at, so change
                // launches them from where they were seen.
                if (longgame&&op!='\0'&&!actioning) {
                    g.setFont(wordfont);
                    g.setColor(Color.black);
                    g.drawChars(new char[]{op},0,1,x+fwidth*loop,y+h/2+metrics.getAscent()/2);
                    if (opnum!=0) {
                        int opx=x+fwidth*loop+metrics.charWidth(op);
                        if (addons!=null) addons.paint(g,opx,y,opnum*fwidth,h);
                        else if (birds!=null) {
                            birds.paint(g,opx,y,opnum*fwidth,h);
                            birds.x=opx*16384/screenwidth;
                            birds.y=y*16384/screenheight;
                        } else g.drawString(String.valueOf(opnum),opx,y+h/2+metrics.getAscent()/2);


                    }
                }
                // Partition box: opnum-1 lines split the members evenly, so 6 members ÷ 3 get
                // lines after members 2 and 4.
                if (op==u.div&&opnum>0) {
                    int val=im.length/opnum;

                    g.setColor(Color.black);
                    g.drawRect(x,y,fwidth*im.length,h);
                        for (int i=1;i<opnum;i++) g.drawLine(x+fwidth*im.length*i/opnum,y,x+fwidth*im.length*i/opnum,y+h);
                }
                if (selected!=null&&selected==this) {
                    g.setColor(Color.red);
                    g.drawRect(x,y,w,h);
                }
            }
        }
        /**
         * Widens the group by the operator glyph, converted from pixels to virtual units, and
         * slides it left if it would now reach into the grinder.
         */
        void addop(char cc) {
            op=cc;
            w+=metrics.charWidth(op)*16384/screenwidth;
            if (x+w>grinder.x) moveto(grinder.x-w,y,500);
        }
        /**
         * For '+' and '-' the joining members or the birds are built now and drawn inside the
         * label, widening the group by opnum members; other operators widen it by one member slot.
         * birdgroup adds itself to the panel only while actioning1 is set.
         */
        void addopval(int n) {
            opnum=n;
            w+=metrics.stringWidth(String.valueOf(opnum))*16384/screenwidth;
            if (op=='+') {
                if (snails) addons=new snailgroup(opnum);
                else addons=new flowergroup(opnum);
                w+=opnum*between;
            } else if (op=='-') {
                birds=new birdgroup(opnum,currmover.x,currmover.y);
                w+=opnum*between;
            } else w+=between;
            if (this.x+w>grinder.x) moveto(grinder.x-w,this.y,500);
        }

        /**
         * Starts the operation and sets both the group's and the shared busy flag. If addons or
         * birds already exist from addopval, they are added to the panel at their drawn position
         * and w shrinks back to the members alone; otherwise they are created at the tile's
         * position. Added members then slide to the group's right end over BETWEENTIME*5.
         */
        void change(char cc,int n) {
            actioning1=true;
            actioning=true;
            op=cc;
            opnum=n;
            if (op=='+') {
                if (addons==null) {
                    if (snails) addons=new snailgroup(opnum);
                    else addons=new flowergroup(opnum);
                    addMover(addons,currmover.x,currmover.y);
                } else {
                    addMover(addons,x+w-between*opnum,currmover.y);
                    w=im.length*between;
                }
                addons.moveto(x+w,this.y,BETWEENTIME*5);
            } else if (op=='-') {
                if (birds==null){
                    birds=new birdgroup(opnum,currmover.x,currmover.y);
                } else {
                    addMover(birds,birds.x,birds.y);
                    w=im.length*between;
                }
                // The birds' right edge meets the group's right edge, so they hover over the last
                // opnum members that the subtraction branch of paint takes.
                birds.moveto(x+w-birds.w,this.y,BIRDTIME1);
            } else if (op==u.mult) {

                lastmult=gtime-MULTTIME;
            } else if (op==u.div) {
                // The split is shown one DIVTIME from now and carried out one DIVTIME after that,
                // matching the DIVTIME*2 wait the tiles put into nexttime.
                showdiv=gtime+DIVTIME;
                showdiv2=showdiv+DIVTIME;
                w=im.length*between;
            }
        }

        /**
         * Whether a tile with operator c and number n may act on this group. An op-free group
         * accepts '+' below 10 members, any multiplication, '-' when it has at least n members,
         * and division when n is 0 (an operator tile with no number yet) or n divides its size.
         * '=' needs both operator and number. A bare number (c '\0', n above 0) needs an operator
         * without a number and must suit it; 6 members with division accept 3 but not 4.
         */
        boolean canselect(char c,int n) {
            return c=='+'&&op=='\0'&&im.length<10||c==u.mult&&op=='\0'
                    ||c=='-'&&op=='\0'&&im.length>=n
                    ||c==u.div&&op=='\0'&&(n==0||im.length>=n&&im.length%n==0)
                    ||c=='='&&op!='\0'&&opnum>0||n>0&&op!='\0'&&opnum==0&&(op=='+'
                    ||op=='-'&&im.length>=n||op==u.mult
                    ||op==u.div&&im.length>=n&&im.length%n==0);
        }
    }
    /**
     * Stamps every member into a grid of squares one member wide on screen, at the member's centre
     * clamped into the grid; a snail landing on a flower cell replaces it half the time. The
     * movers are removed, both arrays emptied, and battle adds itself as a full-screen mover whose
     * paint spreads the cells.
     */
    class battle extends mover {

        /**
         * Time of the previous paint; the gap since then sets how many takeovers this frame
         * performs.
         */
        long lasttime=gtime;
        /**
         * Shuffled visiting order of the cells; curr is the next position in it.
         */
        int order[];
        int curr=0;
        /**
         * Creation time of the battle, from which the four-second speed-up is measured.
         */
        long endtime=gtime;
        battle() {
            int loop,loop1;
            int squaresize=between*screenwidth/16384;
            btype=new byte[bcols=screenwidth/squaresize][brows=screenheight/squaresize];
            bpic=new sharkImage[bcols=screenwidth/squaresize][brows=screenheight/squaresize];

            for (loop=0;loop<flowergroups.length;loop++) {
                for (loop1=0;loop1<flowergroups[loop].im.length;loop1++) {
                    int bx=Math.max(0,Math.min(bcols-1,(flowergroups[loop].x+between*loop1+between/2)*screenwidth/16384/squaresize));
                    int by=Math.max(0,Math.min(brows-1,(flowergroups[loop].y+flowergroups[loop].h/2)*screenheight/16384/squaresize));
                    btype[bx][by]=FLOWER;
                    bpic[bx][by]=flowergroups[loop].im[loop1];
                }
                removeMover(flowergroups[loop]);
            }

            for (loop=0;loop<snailgroups.length;loop++) {
                for (loop1=0;loop1<snailgroups[loop].im.length;loop1++) {
                    int bx=Math.max(0,Math.min(bcols-1,(snailgroups[loop].x+between*loop1+between/2)*screenwidth/16384/squaresize));
                    int by=Math.max(0,Math.min(brows-1,(snailgroups[loop].y+snailgroups[loop].h/2)*screenheight/16384/squaresize));
                    if (btype[bx][by]==0||u.rand(2)==0) {
                        btype[bx][by]=SNAIL;
                        bpic[bx][by]=snailgroups[loop].im[loop1];
                    }
                }
                removeMover(snailgroups[loop]);
            }
            snailgroups=new snailgroup[0];
            flowergroups=new flowergroup[0];
            order=u.shuffle(u.select(brows*bcols,brows*bcols));
            w=16384;h=16384;
            addMover(this,0,0);
        }
        public void paint(Graphics g,int x, int y,int w,int h) {
            int squaresize=between*screenwidth/16384;
            // One takeover per 5 units of elapsed time, five times as many once 4000 have passed
            // since the battle began; a gap of 50 gives 10 takeovers, or 50 later on.
            int speed1=(int)((gtime-lasttime)/5);
            lasttime=gtime;
            if (gtime-endtime>4000)
                speed1*=5;

            int i,j,k;
            boolean done=false;
            byte last=0;
            if (!completed) {
                // each step lets an occupied square take over a neighbour
                for (k=0;k<speed1;) {
                    // When the order runs out it is reshuffled once per frame; running out a
                    // second time ends the frame early, which stops the loop when no cell can
                    // spread.
                    if (curr>=order.length) {
                        if (done) break;
                        else {
                            order=u.shuffle(u.select(brows*bcols,brows*bcols));

                            curr=0;
                            done=true;
                        }
                    }
                    // The cell index decodes as row = index / bcols and column = index % bcols,
                    // matching btype[column][row].
                    i=order[curr]/bcols;
                    j=order[curr]%bcols;
                    // After an occupied cell finds no neighbour to take, last keeps its type and
                    // only cells of that same type may act until one succeeds, which resets last
                    // to 0. Neighbours are tried in random order, and an empty neighbour counts as
                    // different, so both kinds also spread into empty squares.
                    if (btype[j][i]!=0&&(last==0||btype[j][i]==last)){
                        int temp[]=u.shuffle(u.select(8,8));
                        last=btype[j][i];
                        int loop;
                        for (loop=0;loop<8;loop++) {
                            int r=i+rpos[temp[loop]];
                            int c=j+cpos[temp[loop]];
                            if (r>=0&&r<brows&&c>=0&&c<bcols&&btype[c][r]!=btype[j][i]) {
                                btype[c][r]=btype[j][i];
                                bpic[c][r]=bpic[j][i];
                                k++;
                                last=0;
                                break;
                            }
                        }
                    }
                    curr++;
                }
            }
            int scount=0;
            int fcount=0;

            // fcount counts occupied cells and scount sums their codes.
            for (i=0;i<bcols;i++) for (j=0;j<brows;j++) if (btype[i][j]!=0) {
                bpic[i][j].paint(g,i*squaresize,j*squaresize,squaresize,squaresize);
                scount+=btype[i][j];
                fcount++;
            }
            if (!completed) {
            String temp=null;
				// The round ends only when no cell is empty. Flowers score max(3,10-errortot) and
				// snails max(2,5-errortot); with 4 errors, a flower win scores 6 and a snail win
				// 2.
				if (fcount==bcols*brows) {
				    if (scount==bcols*brows){
						temp=rgame.getParm("flowerwin");
						score(Math.max(3,10-errortot));
				    } else if (scount==bcols*brows*2) {
						temp=rgame.getParm("snailwin");
						score(Math.max(2,5-errortot));
						cancelreward=true;

				    }

				}
				// Only while restartat is 0: the first round with gamescore2 restarts itself after
				// 3000, any other round shows the exit button instead.
				if (temp!=null&&restartat==0) {
					if (gamescore2&&ongono==1) {
						restartat=gtime+3000;
					} else if (!gamescore2||ongono>1){
						exitbutton(12288);
					}
					endmess=showmessage(temp,16384/4,
					16384/4,16384*3/4,16384/2);
					clearexit=true;
  
					ongono++;
				}

            }
        }
    }

    battle bat;
    class snailgroup extends group {
        /**
         * Flower group the snails are heading for; attack and endmove set it.
         */
        flowergroup target=null;
        snailgroup(int n) {super(n,true);}
        /**
         * When a move ends, the snail group picks the flower group whose centre is nearest its own
         * by on-screen distance and heads there; with no flower groups, target keeps its previous
         * value. Returns false.
         */
        public boolean endmove() {
            int mousex=x+w/2;
            int mousey=y+h/2;
            long closest=Long.MAX_VALUE;
            for (int i=0;i<flowergroups.length;i++) {
                int nx=mousex-flowergroups[i].x-flowergroups[i].w/2;
                int ny=mousey-flowergroups[i].y-flowergroups[i].h/2;
                long temp;
                if ((temp=(long)nx*nx*screenwidth*screenwidth+(long)ny*ny*screenheight*screenheight)<closest){
                    target=flowergroups[i];
                    closest=temp;
                }
            }
            if (target!=null) movetotarget();
            return(false);
        }

        /**
         * The x test reduces to target.w > w because x cancels out: a wider target is approached
         * at its left end, otherwise the snails line up with its right end, so 3 snails on a
         * 5-flower row go to target.x. Travel time is on-screen distance times (12-speed) times a
         * random factor from sfactor upward, divided by screenwidth; angle sets the heading drawn.
         */
        void movetotarget() {
            int nx=x-target.x>x+w-target.x-target.w?target.x:target.x+target.w-w;

            int ny=target.y;
            int xx=(nx-x)*screenwidth/16384;
            int yy=(ny-y)*screenheight/16384;

            int dist=(int)Math.sqrt((xx*xx)+(yy*yy));

            angle=Math.atan2(yy,xx);
            moveto(nx,ny,(12-speed)*dist*(sfactor+u.rand(sfactor))/screenwidth);
        }
    }
    class flowergroup extends group {
        flowergroup(int n) {super(n,false);}
    }
    /**
     * Appends a snail group of num members and adds it to the panel with x clamped into 0 to
     * grinder.x minus its width; multiplication also uses this to make copies.
     */
    snailgroup addsnails(int num,int x,int y) {
        snailgroup temp[]=new snailgroup[snailgroups.length+1];
        System.arraycopy(snailgroups,0,temp,0,snailgroups.length);
        temp[snailgroups.length]=new snailgroup(num);
        snailgroups=temp;
        addMover(temp[snailgroups.length-1],Math.max(0,Math.min(x,grinder.x-temp[snailgroups.length-1].w)),y);
        return(temp[snailgroups.length-1]);
    }
    /**
     * Same as addsnails, for flower groups.
     */
    flowergroup addflowers(int num,int x, int y) {
        flowergroup temp[]=new flowergroup[flowergroups.length+1];
        System.arraycopy(flowergroups,0,temp,0,flowergroups.length);
        temp[flowergroups.length]=new flowergroup(num);
        flowergroups=temp;
        addMover(temp[flowergroups.length-1],Math.max(0,Math.min(x,grinder.x-temp[flowergroups.length-1].w)),y);
        return(temp[flowergroups.length-1]);
    }
    /**
     * distance holds squared pixel distances, one row of flowertot flowers per snail group. So
     * index/flowertot is the snail group and index%flowertot the flower group.
     */
    void attack() {
        // Pairs snail groups with flower groups, shortest distance first via u.getorder, each
        // flower group used once; leftover snails then go to their nearest flower group even if it
        // is taken; with no flower groups every snail group wanders to a random spot over 20000.
        // Example: A-F 10, A-G 50, B-F 20, B-G 90 pairs A with F and then B with G, though F is
        // nearer to B.
        int snailtot=snailgroups.length;
        int flowertot=flowergroups.length;
        int distance[]=new int[snailtot*flowertot],i,j,x,y;
        boolean used1[]=new boolean[flowertot];
        boolean used2[]=new boolean[snailtot];

        for (i=0;i<snailgroups.length;i++) {
            x=snailgroups[i].x+snailgroups[i].w/2;
            y=snailgroups[i].y+snailgroups[i].h/2;
            for (j=0;j<flowergroups.length;j++) {
                // Gaps are converted to pixels before squaring so the sum stays within an int.
                int temp1=(x-flowergroups[j].x-flowergroups[j].w/2)*screenwidth/16384;
                int temp2=(y-flowergroups[j].y-flowergroups[j].h/2)*screenheight/16384;
                distance[i*flowergroups.length+j]=(temp1*temp1+temp2*temp2);
            }
        }
        // pair each snail group with the nearest free flower group first
        short order[]=u.getorder(distance);
        for (i=0;i<order.length;i++) {
            if (!used2[order[i]/flowertot]&&!used1[order[i]%flowertot]) {
                snailgroups[order[i]/flowertot].target=flowergroups[order[i]%flowertot];
                snailgroups[order[i]/flowertot].movetotarget();
                used2[order[i]/flowertot]=true;
                used1[order[i]%flowertot]=true;
            }
        }
        for (i=0;i<order.length;i++) if (!used2[order[i]/flowertot]) {
            snailgroups[order[i]/flowertot].target=flowergroups[order[i]%flowertot];
            snailgroups[order[i]/flowertot].movetotarget();
            used2[order[i]/flowertot]=true;
            used1[order[i]%flowertot]=true;
        }
        for (i=0;i<snailgroups.length;i++) if (!used2[i]) {
            snailgroups[i].moveto(u.rand(grinder.x-snailgroups[i].w),u.rand(16384-snailgroups[i].h),20000);
        }
    }

    /**
     * Rectangle overlap test in virtual units against every group of both kinds; edges that only
     * touch do not count.
     */
    boolean overlaps(int x,int y,int w,int h) {
        for (int i=0;i<snailgroups.length;i++) {
            if (x<snailgroups[i].x+snailgroups[i].w&&x+w>snailgroups[i].x&&y<snailgroups[i].y+snailgroups[i].h&&y+h>snailgroups[i].y) return(true);
        }
        for (int i=0;i<flowergroups.length;i++) {
            if (x<flowergroups[i].x+flowergroups[i].w&&x+w>flowergroups[i].x&&y<flowergroups[i].y+flowergroups[i].h&&y+h>flowergroups[i].y) return(true);
        }

        return(false);
    }

    /**
     * The smaller of the largest op-free snail group and the largest op-free flower group, used as
     * the bound for a subtraction; 0 when either kind has no op-free group.
     */
    int maxval() {
        int a=0,b=0;
        for (int i=0;i<snailgroups.length;i++) if (snailgroups[i].op=='\0') a=Math.max(a,snailgroups[i].im.length);
        for (int i=0;i<flowergroups.length;i++) if (flowergroups[i].op=='\0') b=Math.max(b,flowergroups[i].im.length);
        return(Math.min(a,b));
    }
    /**
     * Tightest headroom, 14 minus size, among op-free groups under 10 members, used as the bound
     * for an addition; if a stays at 10 the result is 0, which callers treat as no room. Op-free
     * groups of 3 and 7 give min(10, 11, 7) = 7.
     */
    int maxadd() {
        int a=TOTAL-2;
        for (int i=0;i<snailgroups.length;i++) if (snailgroups[i].op=='\0'&&snailgroups[i].im.length<TOTAL-2) a=Math.min(a,TOTAL+2-snailgroups[i].im.length);
        for (int i=0;i<flowergroups.length;i++) if (flowergroups[i].op=='\0'&&flowergroups[i].im.length<TOTAL-2) a=Math.min(a,TOTAL+2-flowergroups[i].im.length);
        return(a==TOTAL-2?0:a);
    }
    /**
     * True when some snail group and some flower group both have a size of at least twice div that
     * div divides. Snails of 6 and flowers of 8 fail for 4 and 3 and pass for 2.
     */
    boolean okfactor(int div) {
        int loop;
        for (loop=0;loop<snailgroups.length;loop++) if (snailgroups[loop].im.length>=div*2&&snailgroups[loop].im.length%div==0) break;
        if (loop>=snailgroups.length) return(false);
        for (loop=0;loop<flowergroups.length;loop++) if (flowergroups[loop].im.length>=div*2&&flowergroups[loop].im.length%div==0) break;
        if (loop>=flowergroups.length) return(false);
        return(true);
    }
    /**
     * Short-game tile pairing an operator with a number and applying both with one click; its op
     * and count parts are used only for painting and for their values.
     */
    class combo extends mover {
        op op;
        count number;
        /**
         * Balances like choosetype. Division uses the largest of 4, 3 and 2 that okfactor allows.
         * Subtraction is bounded by maxval and addition by maxadd, both drawn with u.biashighrand.
         * Otherwise the tile is multiplication by 2 + u.rand(4). Every path raises totok.
         */
        combo() {
            w=between*2;
            h=w*screenwidth/screenheight;
            int n;
            if (divs<=totok/3) for (n=4;n>1;n--) if (okfactor(n)) {
                op=new op(u.div);
                number=new count(n);
                divs++;
                totok++;
                return;
            }
            if ((n=maxval())>0&&subs<=totok/3&&u.rand(2)==0) {
                op=new op('-');
                number=new count(1+u.biashighrand(n));
                subs++;
                totok++;
                return;
            }
            if (mults>=totok/6&&(n=maxadd())>0&&(u.rand(2)==0||mults>=totok/3)) {
                op=new op('+');
                number=new count(1+u.biashighrand(n));
                totok++;
                return;
            }
            op=new op(u.mult);
            mults++;
            number=new count(2+u.rand(4));
            totok++;

        }
        /**
         * Dropping a good tile on the grinder is an error and the tile stays on the mouse.
         * Otherwise the selected group starts the operation and nexttime waits for it: one
         * MULTTIME per extra copy, two DIVTIMEs for division, both bird flights for subtraction.
         * selectgroup itself removes a good tile that has nowhere to go.
         */
        public void mouseClicked(int x,int y) {
            if (grinder.over(gamePanel.mousex,gamePanel.mousey)) {
                noise.groan();
                error();
            } else {
                selectgroup();
                if (selected!=null) {
                    if (selected instanceof snailgroup) ((snailgroup)selected).change(op.val,number.val);
                    else ((flowergroup)selected).change(op.val,number.val);
                    gamePanel.finishwith(this);
                    if (op.val==u.mult) nexttime=gtime+MULTTIME*(number.val-1);
                    else if (op.val==u.div) nexttime=gtime+DIVTIME*2;
                    else if (op.val=='-') nexttime=gtime+BIRDTIME1+BIRDTIME2;
                    else nexttime=gtime+BETWEENTIME;
                }
                if (Demo_base.isDemo) Demo_base.demoIsReadyForExit(1);
            }
        }
           public void paint(Graphics g,int x, int y,int w, int h) {
                 // Operator in the left half, number in the right half.
                 op.paint(g,x,y,w/2,h);
              number.paint(g,x+w/2,y,w/2,h);
        }
    }

    /**
     * Long-game equals sign: the selected group runs the operation it already carries, its own op
     * and opnum passed back into change, and nexttime is set from them as in combo.
     */
    class goodeq extends mover{
        String s="=";
        goodeq() {
            // Width and height of the '=' glyph, converted from pixels to virtual units.
            w=metrics.charWidth('=')*16384/screenwidth;
            h=metrics.getHeight()*16384/screenheight;
        }
        public void mouseClicked(int x,int y) {
            if (grinder.over(gamePanel.mousex,gamePanel.mousey)) {
                noise.groan();
                error();
            } else {
                selectgroup();
                if (selected!=null) {
                    int thenum=0;
                    char theop='\0';
                    if (selected instanceof snailgroup) {
                        ((snailgroup)selected).change((theop=((snailgroup)selected).op),(thenum=((snailgroup)selected).opnum));
                    }
                    else {
                        ((flowergroup)selected).change((theop=((flowergroup)selected).op),(thenum=((flowergroup)selected).opnum));
                    }
                    gamePanel.finishwith(this);
                    if (theop==u.mult) nexttime=gtime+MULTTIME*(thenum-1);
                    else if (theop==u.div) nexttime=gtime+DIVTIME*2;
                    else if (theop=='-') nexttime=gtime+BIRDTIME1+BIRDTIME2;
                    else nexttime=gtime+BETWEENTIME;
                }
            }
        }
        public void paint(Graphics g,int x,int y, int w,int h) {
            g.setColor(Color.black);
            g.setFont(wordfont);
                 g.drawString(s,x+w/2-metrics.stringWidth(s)/2,y+h/2+metrics.getAscent()/2);

        }

    }
    /**
     * Malformed combo: a malformed operator with a mirrored digit, a malformed operator with a
     * proper number from 2 + u.rand(8), or a proper operator with a mirrored digit. opval first
     * holds the index handed to badop and is then replaced by that character of u.ops4, so
     * selectgroup highlights a group exactly as for a good tile.
     */
    class badcombo extends mover {
        mover op;
        char opval;
        mover number;
        int numval;
        transposed tt;
        badcombo() {
            switch(u.rand(3)){
                case(0):op=new badop(opval=(char)u.rand(4));
                  opval=u.ops4.charAt(opval);
                  number=tt=new transposed();
                  numval=tt.number;
                  break;
                case(1):
                  op=new badop(opval=(char)u.rand(4));
                  opval=u.ops4.charAt(opval);

                  number=new count(numval=2+u.rand(8));
                  break;
                case(2):
                    int n=u.rand(4);
                  op=new op(opval=u.ops4.charAt(n));
                  number=tt=new transposed();
                  numval=tt.number;
                  break;
            }
            w=between*2;
            h=metrics.getHeight()*16384/screenheight;
        }
        /**
         * Must go into the grinder; anywhere else is an error. The tile is painted into an
         * offscreen image on the background colour, and the grinder takes that image at the tile's
         * position.
         */
        public void mouseClicked(int x,int y) {
            if (!grinder.over(gamePanel.mousex,gamePanel.mousey)) {
                noise.groan();
                error();
            } else {
                Image temp=gamePanel.createImage(w*screenwidth/16384,h*screenheight/16384);
                Graphics g=temp.getGraphics();
                g.setColor(background);
                g.fillRect(0,0,w*screenwidth/16384,h*screenheight/16384);
                paint(g,0,0,w*screenwidth/16384,h*screenheight/16384);
                grinder.add(temp,this.x,this.y);
                gamePanel.finishwith(this);
            }
        }
        public void paint(Graphics g,int x, int y,int w, int h) {
                 op.paint(g,x,y,w/2,h);
              number.paint(g,x+w/2,y,w/2,h);
        }
    }
/**
 * Operator tile; clicks are ignored outside the long game. In the long game it attaches its
 * operator to the selected group, which then waits for a number.
 */
class op extends mover{
    char val;
    String s;
    op(char x) {
        w=metrics.charWidth('+')*16384/screenwidth;
        h=metrics.getHeight()*16384/screenheight;
        val=x;
        s=new String(new char[]{val});
    }
    public void mouseClicked(int x,int y) {
        if (!longgame) {
            return;
        }
        if (grinder.over(gamePanel.mousex,gamePanel.mousey)) {
            noise.groan();
            error();
        } else {
            selectgroup();
            if (selected!=null) {
                if (selected instanceof snailgroup) ((snailgroup)selected).addop(val);
                else ((flowergroup)selected).addop(val);
                  gamePanel.finishwith(this);
                 nexttime=gtime+BETWEENTIME;
            }
        }
    }

    public void paint(Graphics g,int x, int y,int w, int h) {
        g.setColor(Color.black);
        g.setFont(wordfont);
        g.drawString(s,x+w/2-metrics.stringWidth(s)/2,y+h/2+metrics.getAscent()/2);
    }
}
/**
 * Number tile: a group's number in the long game, otherwise the size of a new group.
 */
class count extends mover{
    int val;
    boolean snails;
    String s;
    count(int n){
        super(false);
        // Snails are chosen when u.rand(2 + all groups) exceeds the number of snail groups, so
        // every extra snail group removes a winning value and makes another snail group less
        // likely.
        snails=(u.rand(2+flowergroups.length+snailgroups.length)>snailgroups.length);
        val=n;
        s=String.valueOf(val);
        w=metrics.stringWidth(s)*16384/screenwidth;
        h=metrics.getHeight()*16384/screenheight;
    }
/**
 * In the long game with a selected group the value becomes that group's number. Otherwise a new
 * group of val members appears where the tile was, and if flowers exist attack sends the snails
 * toward them.
 */
public void mouseClicked(int x,int y) {
    if (grinder.over(gamePanel.mousex,gamePanel.mousey)) {
        noise.groan();
        error();
    } else {
        selectgroup();
        if (longgame&&selected!=null) {
            if (selected instanceof snailgroup) ((snailgroup)selected).addopval(val);
            else ((flowergroup)selected).addopval(val);
              gamePanel.finishwith(this);
             nexttime=gtime+BETWEENTIME;
        }
        else {
                   if (snails) addsnails(val,this.x,this.y);
                   else addflowers(val,this.x,this.y);
                   gamePanel.finishwith(this);
            if (flowergroups.length>0) attack();
            nexttime=gtime+BETWEENTIME;
        }
    }
    }
    public void paint(Graphics g,int x, int y,int w, int h) {
        g.setColor(Color.black);
        g.setFont(wordfont);
        g.drawString(s,x+w/2-metrics.stringWidth(s)/2,y+h/2+metrics.getAscent()/2);
    }
}

/**
 * Malformed equals sign; like the other malformed tiles it must be dropped into the grinder.
 */
class badeq extends mover{
    int type;

    badeq() {
        w=metrics.charWidth('=')*16384/screenwidth;
        h=metrics.getHeight()*16384/screenheight;
        // Picks which of four non-parallel drawings paint uses.
        type=u.rand(4);
    }
    public void mouseClicked(int x,int y) {
        if (!grinder.over(gamePanel.mousex,gamePanel.mousey)) {
            noise.groan();
            error();
        } else {
            // Same hand-off to the grinder as badcombo.
            Image temp=gamePanel.createImage(w*screenwidth/16384,h*screenheight/16384);
            Graphics g=temp.getGraphics();
            g.setColor(background);
            g.fillRect(0,0,w*screenwidth/16384,h*screenheight/16384);
            paint(g,0,0,w*screenwidth/16384,h*screenheight/16384);
            grinder.add(temp,this.x,this.y);
            gamePanel.finishwith(this);
        }
    }
    public void paint(Graphics g,int x,int y,int w,int h) {
        int ww=metrics.charWidth('=');
    int yy=y+h/2;
    x+=w/6;
    w=2*w/3;
    g.setColor(Color.black);
    // two lines that are not quite parallel
    switch (type) {
	case(0):
	    // Each line is drawn twice, one pixel apart, to thicken it.
	    g.drawLine(x,yy-h/8,x+w,yy-h/4);
        g.drawLine(x,yy-h/8+1,x+w,yy-h/4+1);
	    g.drawLine(x,yy+h/8,x+w,yy+h/4);
        g.drawLine(x,yy+h/8-1,x+w,yy+h/4-1);
	    break;
	case(1):
	    g.drawLine(x,yy-h/4,x+w,yy-h/8);
        g.drawLine(x,yy-h/4+1,x+w,yy-h/8+1);
	    g.drawLine(x,yy+h/4,x+w,yy+h/8);
      g.drawLine(x,yy+h/4-1,x+w,yy+h/8-1);
	    break;
	case(2):
	    // Top line level, bottom line sloping.
	    g.drawLine(x,yy-h/8,x+w,yy-h/8);
        g.drawLine(x,yy-h/8+1,x+w,yy-h/8+1);
	    g.drawLine(x,yy+h/8,x+w,yy+h/4);
      g.drawLine(x,yy+h/8-1,x+w,yy+h/4-1);
	    break;
	case(3):    
	    g.drawLine(x,yy-h/8,x+w,yy-h/4);
        g.drawLine(x,yy-h/8+1,x+w,yy-h/4+1);
	    g.drawLine(x,yy+h/8,x+w,yy+h/8);
      g.drawLine(x,yy+h/8-1,x+w,yy+h/8-1);
	    break;
    }
    }

}
/**
 * Malformed operator made of thick strokes and dots about the glyph centre. Angles are measured
 * from vertical, since x uses sin and y uses cos: 0 gives a vertical stroke and π/2 a horizontal
 * one.
 */
class badop extends mover{
    byte dots=0;
    byte lines=0;
    double angle1,angle2;
    double angledot;
    badop(int which) {
        w=metrics.charWidth('+')*16384/screenwidth;
        h=metrics.getHeight()*16384/screenheight;
        switch (which) {
            case(0):
                // A cross turned by π/8 or 3π/8, between a plus and a times sign.
                angle1=Math.PI*(1.0/8+1.0/4*u.rand(2));
                angle2=angle1+Math.PI/2;
                lines=2;
                break;
            case(1):
                // A single stroke from top left to bottom right.
                angle1=-Math.PI/4;
                lines=1;
                break;
            case(2):
                // A vertical stroke with one dot to its left or right, or a diagonal with one or
                // two dots set at right angles to it.
                if (u.rand(2)==0) {
                  angle1=0;
                  angledot=u.rand(2)==0?Math.PI*2.0/4*3:Math.PI/2;
                  dots=1;
                } else {
                  angle1=u.rand(2)==0?-Math.PI/4:Math.PI/4;
                  angledot=angle1+Math.PI/2;
                  dots=(byte)(u.rand(2)==0?1:2);
                }
                lines=1;
                break;
            case(3):
                // Two strokes 45 degrees apart: vertical with a diagonal, or horizontal with a
                // diagonal.
                if (u.rand(2)==0) {
                  angle1=0;
                  angle2=Math.PI/4;
                } else {
                    angle1=Math.PI/2;
                    angle2=Math.PI/2+Math.PI/2/2;
                }
                lines=2;
                break;
        }

    }
    public void paint(Graphics g,int x,int y,int w,int h) {
        g.setColor(Color.black);
        int hh=metrics.getAscent();
        y+=h/2;
        int ww=metrics.charWidth('+');
        x+=w/2;
        // Stroke half-length is half the smaller of the font ascent and the '+' width;
        // sharkImage.thickline gives each stroke a thickness of 4.
        int len=Math.min(hh/2,ww/2);
        int xx=(int)(len*Math.sin(angle1));
        int yy=(int)(len*Math.cos(angle1));
        g.fillPolygon(sharkImage.thickline(x+xx,y-yy,x-xx,y+yy,4));
        if (lines==2) {
            xx=(int)(len*Math.sin(angle2));
            yy=(int)(len*Math.cos(angle2));
      g.fillPolygon(sharkImage.thickline(x+xx,y-yy,x-xx,y+yy,4));
        }
        if (dots>0) {
            xx=(int)(len*Math.sin(angledot));
            yy=(int)(len*Math.cos(angledot));
            g.fillOval(x+xx-1,y-yy-1,4,4);
        }
        if (dots>1) {
            xx=(int)(len*Math.sin(angledot+Math.PI));
            yy=(int)(len*Math.cos(angledot+Math.PI));
            g.fillOval(x+xx-1,y-yy-1,3,3);
        }
    }
    public void mouseClicked(int x,int y) {
        if (!grinder.over(gamePanel.mousex,gamePanel.mousey)) {
            noise.groan();
            error();
        } else {
            // Same hand-off to the grinder as badcombo.
            Image temp=gamePanel.createImage(w*screenwidth/16384,h*screenheight/16384);
            Graphics g=temp.getGraphics();
            g.setColor(background);
            g.fillRect(0,0,w*screenwidth/16384,h*screenheight/16384);
            paint(g,0,0,w*screenwidth/16384,h*screenheight/16384);
            grinder.add(temp,this.x,this.y);
            gamePanel.finishwith(this);
        }
    }
}
/**
 * Mirror-image digit: word.getpix rasterises the digit into b, and paint draws its columns from
 * the last one first, which flips it left to right. number holds the digit's value so selectgroup
 * can treat it like a number tile.
 */
class transposed extends mover{
    transposed(){
        super(false);
        String s="2345679";
        int t;
        // Draws again until the index differs from lasttransposed.
        do {
            t=u.rand(s.length());
        } while (t==lasttransposed);
        lasttransposed=t;
        b=word.getpix(s.substring(t,t+1),wordfont,metrics,metrics.getHeight()/2+metrics.getAscent()/2);
        w=b.length*16384/screenwidth;
        h=b[0].length*16384/screenheight;
        // The array lists the same digits as the string, so number matches the digit drawn.
        number=(new int[] {2,3,4,5,6,7,9})[t];
    }
    boolean b[][];
    int number;
    public void mouseClicked(int x,int y) {
        if (!grinder.over(gamePanel.mousex,gamePanel.mousey)) {
            noise.groan();
            error();
        } else {
            // Same hand-off to the grinder as badcombo.
            Image temp=gamePanel.createImage(w*screenwidth/16384,h*screenheight/16384);
            Graphics g=temp.getGraphics();
            g.setColor(background);
            g.fillRect(0,0,w*screenwidth/16384,h*screenheight/16384);
            paint(g,0,0,w*screenwidth/16384,h*screenheight/16384);
            grinder.add(temp,this.x,this.y);
            gamePanel.finishwith(this);
            nexttime=gtime+BETWEENTIME*5/2;
        }
    }

    public void paint(Graphics g, int x, int y, int w, int h) {
        int j=0;
        int i=x;
        g.setColor(Color.black);
        // draw the digit's pixel columns in reverse order, as vertical runs
        for (int k=b.length-1;k>=0;k--,i++) {
            int ll=y;
            for (int l=0;l<b[k].length;l++,ll++) {
                // j counts the current run of set pixels in the column; a run is drawn as one line
                // when it ends or at the column's foot.
                if (b[k][l]) j++;
                else if (j>0) {
                    g.drawLine(i,ll-j,i,ll-1);
                    j=0;
                }
            }
            if (j>0) {
                g.drawLine(i,ll-j,i,ll-1);
                j=0;
            }
        }
    }
}
    /**
     * Birds sized like a group. The constructor adds them to the panel only while actioning1 is
     * set, so birds made by addopval stay inside the group's label until change adds them. Any
     * picked-up members are painted beneath the birds so they seem carried.
     */
    class birdgroup extends mover {
        sharkImage im[];
        sharkImage pickup[];
        birdgroup(int n,int topx,int topy) {
            im=sharkImage.randomimages("bird_",(short)n);
            w=between*n;
            h=between*screenwidth/screenheight;
            if (actioning1) addMover(this,topx,topy);
        }
        public void paint(Graphics g,int x,int y,int w,int h) {
            int fwidth=between*screenwidth/16384;
            for (int i=0;i<im.length;i++) {
                if (pickup!=null) pickup[i].paint(g,x+fwidth*i,y,fwidth,h);
                im[i].paint(g,x+fwidth*i,y,fwidth,h);
            }
        }
    }

}
