/*
 * Draws one value, read through its v and d fields, as one of nine pictures chosen by type, and
 * can step that picture through a worked sum. The two constructors fix the layout: allowfor wholes
 * of room, a count of things, a random piece order and, for a sum, the list of stage codes. Each
 * nextstep call then rewrites shared fields such as fraction, upto, markers, splitinto and
 * darkerseg, or starts temporary nmovers that slide between the three child movers in seps. paint
 * runs every frame: it moves to the next stage once stepend has passed, turns the mouse into a
 * value when vary is set, then draws by type through drawseg, drawradius, addmarkers and the
 * object and area layout helpers. Child positions and sizes are kept in units of 1/16384 of the
 * screen, so they follow a change of screen size.
 */
package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Polygon;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.Arrays;

/**
 * Paints one value in the visual form chosen by type: 0 circles, 1 number line, 2 beaker, 3
 * things, 4 area, 5 text, 6 dial, 7 meter, 8 money, as the case comments in paint name them. When
 * seps is set, paint draws three child nmovers as a sum instead and draws nothing of its own.
 */
// nmover is a movable n (fraction, decimal, etc.)
//   fractionspec contains the values for the fraction to be drawn
/**
 * A mover that draws one fraction value and, through nextstep, animates one stage of a sum. The
 * stage depends on which of gotdiv, gotmult, gotadd or gotsub the sum has.
 */
//number movers
public class nmover extends mover {
    /**
     * Alternative operator words. say picks one of them with u.rand when a value whose v exceeds
     * its d is spoken together with a count of things.
     */
    public static String times[] = u.splitString(u.gettext("multwords2","oponly"));
    /**
     * Padded with a space on each side so it can sit between a value and a count. groupsof drops
     * the leading space with substring(1) when it returns it alone.
     */
    public static String oftext = " "+u.gettext("multwords2","of")+" ";
    public static String onegroupof = u.gettext("multwords2","onegroupof")+" ";
    /**
     * Returned by groupsof when the group value's v exceeds its d. groupof is returned when v
     * equals d.
     */
    public static String groupsof = u.gettext("multwords2","groupsof")+" ";
    public static String groupof = u.gettext("multwords2","groupof")+" ";
    public static String ofagroupof = u.gettext("multwords2","ofagroupof")+" ";
    public static String howmanygroupsof = u.gettext("multwords2","howmanygroupsof")+" ";
    public static String whatfractionof=u.gettext("multwords2","whatfractionof")+" ";
    //current value to display
    public n fraction;
    // original value to display
    //e.g. if fraction is 2/3, original fraction might be 4/6
    public n originalfraction;
    //normal is to start at zero
    public n startat=n.n0;
    /**
     * mark: when set, paint draws mark.d division lines in the current whole and stresses the one
     * at mark.v. upto: a second value painted in the darker colour, for the part of a sum already
     * covered or still to be reached. hfraction: the raw value under the mouse in vary mode, also
     * drawn as a thick radius on circles when vary is off.
     */
    public n mark,upto,hfraction;
    /**
     * Piece indices rotated to start at startseg, e.g. d=4 and startseg=1 give 1,2,3,0. The first
     * nfilled entries are the pieces painted in fg, so the filled run can begin at a random piece.
     */
    int []segorder;
    int startseg;
    /**
     * Start of the filled run in vary mode, taken from segorder[0]. Fills, cut lines and the start
     * arrow are measured from it.
     */
    n startv;
    /**
     * Set for a demo of a whole sum. Many paint branches read sum.gotmult, sum.gotdiv or
     * sum.n_numbers whenever upto or extradiv is set, so those fields are only set on movers that
     * have a sum.
     */
    public onesum sum;
    //how big in the sum
						 // how big the fraction box is --if there is one
    //time slices the number might be cut into
    public int allowfor;
    /**
     * showwhole makes the piece loops draw every piece of the last whole, with the empty ones in
     * bg; when false, only filled pieces are drawn. showval writes each drawn part's value in nc
     * on top of it.
     */
    public boolean showwhole=true,showval,showthings;
    /**
     * Starts from the demo option, and the constructors force it on for some values.
     */
    public boolean showsplits = demoopt.showsplits;
    //fraction should zoom between different representations
    public boolean vary,wasvary,random,wasrandom,leftjustify,specialthings;
    //how many sections to split into
    public int splitinto;
    /**
     * Values the mouse may pick. After the mouse mapping, fraction moves to the nearest entry
     * through Arrays.binarySearch, so the array has to be sorted in the order that search uses.
     */
    public n varyok[];
    //do we want the fraction mover to literally show the whole fraction
    public boolean showall,usemarkers,nomarkers;
    // backgrounds of markers if it's a number and we want to show the background in the same color
    public Color markerbg[];
    //the wholes of the fraction mover
    public Color wholescolor[];
    /**
     * When set, paint brightens the whole box behind the picture while the mouse is over it.
     */
    public boolean mousemark;
    //image drawn for each thing
    public static sharkImage thing;
    //size of thing
    //position of things
    int thingh=0,thingw=0,lastw,lastw2,thingx[],thingy[];
    // total number of things to show, if positive (ie. specialtype or showthings)
    //tot of the things before they were changed
    //for animating
    //step of sum doing
    public int thingtot,selthingtot,step;
    /**
     * Game time at which the current stage ends. nextstep sets it to now plus steptime(), and
     * paint advances step once the clock passes it, so only one stage can pass per frame.
     */
    long stepend;
    //0 is arc, 1 is bar, 2 is stack horizontal, 3 is stack vertical, 4 is set, 5 is vert number line,6 is horiz number line
   // 7 is a number line with length and angle specified by colorc ang x and y
	/**
	 * Kinds used below: 1 lays values along x, using 15/16 of w after a w/32 margin; 2 lays them
	 * along y, using 29/32 of h; 8 draws with money; 3 and 6 have their own special cases.
	 */
    //what kind of moving
    public byte type;
    //background color, gray
    //number color, red
    //darker version of fg
    public Color fg,fgdark,bg=Color.gray,dummybg=Color.lightGray,nc=Color.red;
    /**
     * Default marker colour shared by every nmover. paint rerolls a random fg while u.tooclose
     * matches it against mc.
     */
    public static Color mc1=Color.red.darker();
    /**
     * markc has three shades for marker drawing, separate from mc.
     */
    public Color mc=mc1,markc[]={Color.black,Color.gray,Color.white};
    //specs font and length and width for the number at the bottom if showval; only for single numbers
    //for showing what fraction of the things are drawn if showthing is true
    public n.nspec nspec,thingnumspec,nspecmarkers;
    public int surrounded, whichgroup[];
    //total area of all pieces
    //areas of each piece
    int areasiz, areaval,across,down,totarea,areas[];
    //x and y offset of area drawn pictures
    int areax,areay;
    /**
     * Right edge of the text last drawn by the VALUE type, written on each paint of it.
     */
    public int endvalx;
    /**
     * Filled by n.vallist from the sum in the two multiplication-with-things branches of the sum
     * constructor.
     */
    n[] valuelist;
    //polygon of each
    Polygon[] areapoly;
    //markers on the arc to show parts of the circle
    public n markers[],extramarker;
    //don't write words
    // if true, divide things with vertical lines
    public boolean justmarker,vertdivide;
    /**
     * Values of type. paint's switch and the layout code use the same numbers as literals, 0 to 8.
     */
    public static final byte PIE=0,HORZ=1,VERT=2,OBJECTS=3,AREA=4,VALUE=5,DIAL=6,HIGH=7,MONEY=8;
    /**
     * First term, second term and result of an addition or subtraction. When non-null, paint lays
     * them out once, draws them with the operator and '=' signs, and returns without drawing this
     * mover.
     */
    nmover[] seps;
    /**
     * String value, when show just some words
     */
    public String givenval;
    //if nonzero it'll use this instead of its naturally calculated one
    public int steptime=0;
    /**
     * steptot is how many stages the demo has. For addition and subtraction, steps maps each stage
     * index to one of the stage codes below, and nextstep switches on steps[step].
     */
    int steptot=1,steps[];
    /**
     * Stage codes held in steps. nextstep's addition and subtraction switches use the same values
     * as literals, 0 to 12.
     */
    static final int SHOW1=0,SHOW2=1,MOVEWHOLE1=2,MOVEWHOLE2=3,SHOWLCM=4;
    static final int MOVE1=5,MOVE2=6,MOVE2A=7,SHOW3=8,SIMPLIFY=9,MOVE1A=10,MOVE1B=11,SHOWLCM2=12;
    /**
     * Fonts and metrics sized the first time they are needed and then reused.
     */
    Font sumfont,shfont;
    FontMetrics summ,shm;
    /**
     * When adjustto is set, paint slides startat (circles and dial) or the whole number line from
     * adjusttofrom toward adjustto over the mover's time ti, measured from starttime.
     */
    n adjustto,adjusttofrom=n.n0;
    //marklast: always display the markers when skip counting
    boolean allwholes,marklast,fillhorz,extrasplits,contentsonly,noarrow,wantsep2,extradiv;
    Color color1,color2;
    /**
     * Keeps the whole-number labels under the number line even in vary mode.
     */
    public boolean markwholes;
    /**
     * Where the number-line arrow, beaker level or meter pointer was last drawn. paint writes
     * these as it draws.
     */
    public int fractionx,fractiony;
    //thickness of number line
    int thick=3;
    /**
     * Read from fractionspec when the mover is made. The two arrays are the array objects
     * fractionspec.curr held then. The three booleans keep their values even if fractionspec
     * changes later.
     */
    public byte[] units = fractionspec.curr.units;
    public byte[] disp = fractionspec.curr.disp;
    boolean justhundredths = fractionspec.justhundredths();
    boolean vulgar1 = fractionspec.hasvulgar1();
    boolean vulgar2 = fractionspec.hasvulgar2();
    //if true, markers are written without their reduced form
    public boolean override, expandvulgar,vulgarnoanswer,dontshowfr;
    /**
     * Dial only: pairs of start and end values drawn as darker wedges over the fill. An empty
     * array instead adds a white radius at the whole boundary.
     */
    n darkerseg[];
    /**
     * Made by the constructor for the MONEY type. paint hands drawing to it.
     */
    money money;
    //measurements for money
    int moneyw,moneyx,moneyy;
    /**
     * Top-left that the area shapes were built for or last moved to. paint shifts every shape by
     * the difference when it is drawn somewhere else.
     */
    int startpolyx,startpolyy;
    n.nspec vfont;
    /**
     * While pouring, paint rotates the whole drawing by an angle that grows from 0 to a quarter
     * turn between pourfrom and pourto.
     */
    boolean pouring;
    long pourfrom,pourto;
    Font ofont;
    FontMetrics om;
    /**
     * Thing count of the most recent OBJECTS mover. It is shared by all instances, so the next one
     * can try to pick a different count.
     */
    static int lastthingtot;
    /**
     * When set, the vary split guides on circles, lines and beakers are not drawn.
     */
    public boolean multiplying;
    /**
     * Division points shown in vary mode, rebuilt from the mouse on each frame. The caption and
     * the object layout read them afterwards.
     */
    n[] varyshow;
    /**
     * Left edge and width of the number line's current partial whole. drawseg uses them to place
     * things.
     */
    int startx,widthx;
    /**
     * When positive, mouse values on the line, beaker, dial and meter are cut into steps of
     * 1/movestep.
     */
    public int movestep;
    /**
     * Another mover whose object layout or area shape is reused instead of making a new random
     * one.
     */
    nmover copyfrom;
    /**
     * Top-left used when the shape was made, so a copy can be shifted by the difference.
     */
    int polyx1,polyy1;
    static String divintotext = u.gettext("fraction_","divinto");
    /**
     * When set, paint writes a caption naming how many parts the vary picture is cut into.
     */
    public boolean showdiv;
    Font showdivf;
    FontMetrics showdivm;
    /**
     * Caption written under the start arrow when the filled run does not begin at zero.
     */
    public static String starthere = u.gettext("fraction_","starthere");
    /**
     * records what is shown, as text
     */
    public String showvalue;
    /**
     * Builds a mover for one value. It decides whether pieces show, may pick a random start, sets
     * allowfor and a thing count, and sets colours, money and the cut direction by type.
     */
    public nmover(n fraction,byte type) {
        this.fraction = fraction;
        originalfraction = fraction;
        // Values whose n type is 2 or 3 always show their pieces.
        if ((fraction.type==2) || (fraction.type==3))
            showsplits = true;
        int maxLCM;
        // Pieces are forced on when fractionspec.maxLCM() is above 20 without percentages, or
        // above 12 for the AREA picture.
        if ((((maxLCM = fractionspec.maxLCM())>20) && (!fractionspec.haspercent())) ||
             (((type==AREA) && (maxLCM>12))))
            showsplits = true;

        // In a vary demo that is not a sum, a value whose v is below its d gets a random start: a
        // random start angle for circles, a rotated piece order for the other types.
        if ((demoopt.vary) && (!fractionspec.aresums) && (fractionspec.hasfractions()) && (this.fraction.v<this.fraction.d)) {
            this.random = true;
          // startat is u.rand(100) hundredths.
          if (type==PIE) startat = new n(u.rand(100),100);
          else {
            // The bound given to u.rand is d+1-v%d; for 3/4 that is 2.
            startseg = u.rand(this.fraction.d+1-this.fraction.v%this.fraction.d);
            segorder = new int[this.fraction.d];
            // Each entry is (i+startseg)%d, so the list is 0..d-1 rotated to begin at startseg.
            for(int i=0;i<segorder.length;i++) segorder[i] = (i+startseg)%segorder.length;
          }
        }
        this.type=type;
        int i;
        i=this.fraction.v/this.fraction.d;
        // Wholes rounded up, and never below 1. With v=7 and d=3, i is 2 and the remainder adds 1,
        // giving 3.
        allowfor = Math.max(1,(this.fraction.v%this.fraction.d)==0?i:i+1);
        if (this.type==OBJECTS) {
          // a few tries to avoid repeating the last count; large counts are always redrawn
          for(int k=0;;k++) {
            // thingtot is d times (2+u.rand(5)), so every whole splits evenly into d groups of
            // things.
            thingtot = (this.fraction.d)*(2+u.rand(5));
            // The loop exits only when the count differs from the last one (or after four tries)
            // and passes the size test. With d=4 the counts 8 to 20 pass and 24 does not. With
            // d=12 only 24 passes, since any larger multiple exceeds both 20 and 2d.
            if (((thingtot!=lastthingtot) || (k>=4)) && (!((thingtot>20) && (thingtot>this.fraction.d*2))))
                break;
          }
          lastthingtot = thingtot;
        }
        // Empty statements skip AREA, OBJECTS, and addition or subtraction. Only circles and
        // number lines with demoopt.showobjects get things added.
        if ((this.type==AREA)||(this.type==OBJECTS));
        else if (fractionspec.hasadd() || fractionspec.hassub());
        else if ((((this.type==PIE) && demoopt.showobjects) || ((this.type==HORZ) && demoopt.showobjects)))
            showthings();
        // Values whose v exceeds d are always cut top to bottom. Otherwise the direction is picked
        // with u.rand.
        if ((this.type==AREA)||(this.type==OBJECTS)) {
           if (this.fraction.v> this.fraction.d) vertdivide = false;
           else vertdivide = u.rand(2)==0;
        }
        // Text is black and has no background box.
        if (this.type==VALUE) { fg = Color.black; bg = null; }
        if ((this.type==PIE) && (fractionspec.haspercent())) {

        }
        // Money values get a money object that paint later draws.
        if ((this.type==MONEY))
          {money = new money(this.fraction,false);
           money.sumdemo = true;
          }
        // Decimal values on the number line use a black bg for the unfilled part.
        if ((this.fraction.decplaces()>0) && (this.type==HORZ)) bg = Color.black;
        // A vulgar-fraction demo has two stages. Stage 0 is applied at once through nextstep,
        // which sets fraction.
        if ((vulgar1 || vulgar2) && (this.type!=VALUE)) {
          steptot = 2;
          showsplits = true;
          step=0; nextstep();
        }
    }

    /**
     * Builds a mover that animates a whole sum. For addition and subtraction it makes three child
     * movers and a list of stage codes; for division and multiplication it picks thing counts and
     * allowfor and animates itself through nextstep.
     */
    public nmover(onesum sum,byte type)
       {
        this.type=type;

        // maxn is the largest of the three numbers and sizes the picture unless a branch below
        // replaces it.
        n maxn = n.max(sum.n_numbers);
        // All three numbers are shown, whichever one was missing in the exercise.
        sum.n_numbers[0].missing = false;
        sum.n_numbers[1].missing = false;
        sum.n_numbers[2].missing = false;

        this.sum=sum;
        // Default stage count. Addition, subtraction and division replace it below; multiplication
        // keeps it unless percentages set it to 2.
        steptot = this.sum.n_numbers.length;
        if (this.sum.gotadd) {
          seps = new nmover[3];
          // Money children start at their own values. The other types start at n.n0 and are filled
          // in by nextstep's stages 0 and 1.
          seps[0] = new nmover((this.type==MONEY?this.sum.n_numbers[0]:n.n0),type);
          seps[0].marklast=true;
          seps[0].nomarkers = nomarkers;
          seps[0].markers = new n[]{this.sum.n_numbers[0]};
          seps[0].noarrow=true;
          seps[0].showthings=false;
          seps[1] = new nmover((this.type==MONEY?this.sum.n_numbers[1]:n.n0),type);
          seps[1].showthings=false;
          seps[1].marklast=true;
          seps[1].markers = new n[]{this.sum.n_numbers[1]};
          seps[1].nomarkers = nomarkers;
          seps[1].noarrow=true;
          seps[2] = new nmover((this.type==MONEY?this.sum.n_numbers[2]:n.n0),type);
          seps[2].showthings=false;
          // One colour slot per whole of the result. The whole-moving stages fill the slots with
          // the colour of the term each whole came from.
          seps[2].wholescolor = new Color[this.sum.n_numbers[2].rounddown()];
          seps[2].marklast=true;
          seps[2].noarrow=true;
          seps[2].fillhorz=true;
          seps[2].nomarkers = nomarkers;
          // Stage list for addition, built in order. For 3/2 + 3/4 with fractions: v>d for 3/2
          // adds MOVEWHOLE1 (2); 2≠4 adds SHOWLCM (4); 3%2 and 3%4 are both non-zero, so MOVE1 (5)
          // and MOVE2 (6) follow. Circles may add MOVE2A (7) by the n.g test on the two rem()
          // parts. SHOW3 (8) always follows, with only SIMPLIFY possible after it.
          steps = new int[] {SHOW1,SHOW2};
          if (this.sum.n_numbers[0].v>this.sum.n_numbers[0].d) steps=u.addint(steps,MOVEWHOLE1);
          if (this.sum.n_numbers[1].v>this.sum.n_numbers[1].d) steps=u.addint(steps,MOVEWHOLE2);
          if ((fractionspec.hasfractions()) && (this.sum.n_numbers[0].d!=this.sum.n_numbers[1].d))
              steps=u.addint(steps,SHOWLCM);
          if (this.sum.n_numbers[0].v%this.sum.n_numbers[0].d!=0) steps=u.addint(steps,MOVE1);
          if ((this.sum.n_numbers[1].v%this.sum.n_numbers[1].d)!=0) {
                steps=u.addint(steps,MOVE2);
                if (type==PIE)
                    if (n.g(n.add(this.sum.n_numbers[0].rem(),this.sum.n_numbers[1].rem()),n.n1)) steps=u.addint(steps,MOVE2A);
          }
          steps=u.addint(steps,SHOW3);
          // SIMPLIFY is added when the result's v is below its d and its d differs from u.LCM of
          // the two term denominators.
          if ((fractionspec.hasfractions()) && (this.sum.n_numbers[2].v<this.sum.n_numbers[2].d) && (u.LCM(this.sum.n_numbers[0].d,this.sum.n_numbers[1].d)!=this.sum.n_numbers[2].d))
                steps=u.addint(steps,SIMPLIFY);
          steptot = steps.length;

        }
        else if (this.sum.gotsub) {
              // Subtraction children all start at n.n0. Stages 0 and 1 fill in the first two.
              seps = new nmover[3];
              seps[0] = new nmover(n.n0,type);
              seps[0].marklast=true;
              seps[0].noarrow=true;
              seps[0].showthings=false;
              seps[0].markers = new n[]{this.sum.n_numbers[0]};
              seps[0].nomarkers = nomarkers;
              seps[1] = new nmover(n.n0,type);
              seps[1].marklast=true;
              seps[1].markers = new n[]{this.sum.n_numbers[1]};
              seps[1].nomarkers = nomarkers;
              seps[1].noarrow=true;
              seps[1].showthings=false;
              seps[2] = new nmover(n.n0,type);
              seps[2].wholescolor = new Color[this.sum.n_numbers[2].rounddown()];
              seps[2].marklast=true;
              seps[2].noarrow=true;
              seps[2].fillhorz=true;
              seps[2].showthings=false;
              seps[2].nomarkers = nomarkers;
              // Stage list for subtraction. MOVEWHOLE1 here depends on the second number's v
              // exceeding its d. MOVE1 is added when the second number's rem().v is non-zero, and
              // SHOWLCM2 and MOVE1A are added inside that only when the n.l test on the remainders
              // holds and the first remainder is non-zero. MOVE1B and SHOW3 always end the list.
              steps = new int[] {SHOW1,SHOW2};
              if ((this.sum.n_numbers[1].v>this.sum.n_numbers[1].d))
                steps=u.addint(steps,MOVEWHOLE1);
              if ((fractionspec.hasfractions()) && (this.sum.n_numbers[0].d!=this.sum.n_numbers[1].d))
                steps=u.addint(steps,SHOWLCM);
              if (this.sum.n_numbers[1].rem().v!=0) {
                steps=u.addint(steps,MOVE1);
                if (n.l(this.sum.n_numbers[0].rem(),this.sum.n_numbers[1].rem()) && (this.sum.n_numbers[0].rem().v!=0)) {
                    if (fractionspec.hasfractions()) steps=u.addint(steps,SHOWLCM2);
                    steps=u.addint(steps,MOVE1A);
                }
              }
              steps=u.addint(steps,MOVE1B);
              steps=u.addint(steps,SHOW3);
              steptot = steps.length;
        }
        // Division shows things for circles or lines when demoopt.showobjects is set or the
        // largest number passes the n.g test against n.n20, and always for OBJECTS. thingtot is
        // the dividend's d times the divisor's v times 1+u.rand(2); for 3/4 ÷ 2 that is 8 times
        // that factor.
        if (this.sum.gotdiv) {

          if ((((this.type==PIE) && (demoopt.showobjects || n.g(maxn,n.n20)))) ||
              ((this.type==HORZ) && (demoopt.showobjects || n.g(maxn,n.n20))) ||
                    (this.type==OBJECTS)){
            showthings=true;
            thingtot = this.sum.n_numbers[0].d*this.sum.n_numbers[1].v*(1+u.rand(2));
          }
          // Room for the dividend rounded up. Division always has three stages.
          allowfor = this.sum.n_numbers[0].roundup();
          steptot = 3;
        }
        else if (this.sum.gotmult && ((((this.type==PIE) && (demoopt.showobjects || n.g(maxn,n.n20)))) ||
                          ((this.type==HORZ) && (demoopt.showobjects || n.g(maxn,n.n20))) ||
                          (this.type==OBJECTS)) && (((!wordlist.multoption2(sum)) && (sum.n_numbers[1].v % sum.n_numbers[1].d == 0)) ||
                          ((wordlist.multoption2(sum)) && (sum.n_numbers[0].v % sum.n_numbers[0].d == 0)))) {
            showthings=true;
            thingtot = this.sum.n_numbers[wordlist.multoption2(sum)?0:1].val();
            allowfor = this.sum.n_numbers[wordlist.multoption2(sum)?1:0].roundup();
            specialthings = true;
            valuelist = n.vallist(new onesum[] {sum});
            if (fractionspec.haspercent()) steptot=2;
        }
        else if (this.sum.gotmult && this.type==OBJECTS && (((!wordlist.multoption2(sum)) && (sum.n_numbers[0].v % sum.n_numbers[0].d == 0)) ||
                          ((wordlist.multoption2(sum)) && (sum.n_numbers[1].v % sum.n_numbers[1].d == 0)))) {
            showthings=true;
            thingtot = n.max(this.sum.n_numbers).roundup();
            thingtot += u.rand(Math.max(thingtot/2,4));
            allowfor = 1;
            specialthings = true;
            valuelist = n.vallist(new onesum[] {sum});
        }
        else {
            // General case. For multiplication, maxn becomes the n.max of the product and the
            // second factor (the first when multoption2), and allowfor is its whole count rounded
            // up as in the other constructor.
            if (sum.gotmult) maxn = n.max(this.sum.n_numbers[!wordlist.multoption2(sum)?1:0],this.sum.n_numbers[2]);
            int i;
            i=maxn.v/maxn.d;
            allowfor = Math.max(1,(maxn.v%maxn.d)==0?i:i+1);
            if (this.type==OBJECTS) {
              // OBJECTS boxes hold (2+u.rand(3)) times n.commondenom of the three numbers.
              thingtot = n.commondenom(this.sum.n_numbers)*(2+u.rand(3));
              showthings=true;
            }
        }
        if ((this.type==AREA)||(this.type==OBJECTS));
        else if (fractionspec.hasadd() || fractionspec.hassub());
        else if ((((this.type==PIE) && demoopt.showobjects) || ((this.type==HORZ) && demoopt.showobjects)))
              showthings();
        if ((this.type==AREA)||(this.type==OBJECTS)) {
           // The cut direction is random only when a single box is used.
           if (allowfor >1) vertdivide = false;
           else vertdivide = u.rand(2)==0;
        }
        if (this.type==VALUE) { fg = Color.black; bg = null; }
        // Stage 0 is applied at once, so the first frame already shows something.
        step = 0; nextstep();
    }

    /**
     * Replays the demo from stage 0.
     */
    public void restartdemo() {
        step = 0; nextstep();
    }

    /**
     * True when nothing is left to animate: vary mode, a plain value with no vulgar stages, text,
     * or a step at the last stage.
     */
    public boolean finished(){ return (vary || (sum==null && (!vulgar1) && (!vulgar2)) || (type==VALUE)) || (step>=steptot-1); }



    /**
     * Draws one frame. Colours and stage timing come first, then the pouring rotation, then the
     * children or this picture, and a caption last. Fonts, layouts, thing positions and shapes are
     * made on the first call and reused. Fields such as startat, splitinto, fractionx, fractiony,
     * selthingtot, startpolyx, startpolyy and areas can change here as a side effect.
     */
    @Override
    public void paint(Graphics g, int startpolyx, int startpolyy, int w, int h) {
        // The box before any narrowing, used later to centre the caption and to keep beaker labels
        // inside the right edge.
        int origx = startpolyx;
        int origw = w;
        int origRight = startpolyx + w;
        AffineTransform oldTrans = null;
        double angle = 0;
        // fg is picked once and rerolled while u.tooclose matches it against the marker colour or
        // the manager's background. fgdark follows it.
        if (fg == null) {
            do {
                fg = u.brightcolor();
                fgdark = fg.darker();
            } while (u.tooclose(fg, mc) || u.tooclose(fg, manager.bg));
        }
        if (fgdark == null) {
            fgdark = fg.darker();
        }
        // A sum demo (not text, not vary) moves to its next stage when the game clock passes
        // stepend; vulgar demos use the second branch. Each stage sets a new stepend, so only one
        // stage passes per frame.
        if (!vary && sum != null && type != 5 && step < steptot - 1 && sharkGame.gtime() > stepend) {
            step++;
            nextstep();
        } else if (steptot > 1 && fractionspec.hasvulgar() && sharkGame.gtime() > stepend) {
            step++;
            nextstep();
        }

        // The angle runs from 0 to -π/2 as game time goes from pourfrom to pourto, then holds. The
        // turn is about the box's top-left, and the old transform is put back after the switch.
        if (pouring) {
            angle = -Math.PI / 2 * Math.min(sharkGame.gtime() - pourfrom, pourto - pourfrom) / (pourto - pourfrom);
            oldTrans = ((Graphics2D) g).getTransform();
            ((Graphics2D) g).rotate(angle, startpolyx, startpolyy);
        }
        // After both vulgar stages an '=' is written in the middle between the two halves. Number
        // lines skip it, since their halves are stacked.
        if (vulgar1 || vulgar2) {
            if (step > 1) {
                g.setColor(Color.black);
                if (nspec == null) {
                    nspec = new n.nspec();
                    n.sizefont(new String[] { "=" }, nspec, w / 10, h / 20); // $NON-NLS-1$
                }
                g.setFont(nspec.f);
                if (type != 1) {
                    g.drawString("=", startpolyx + w / 2 - nspec.m.charWidth('=') / 2, //$NON-NLS-1$
                            startpolyy + h / 2 + nspec.m.getAscent() / 2);
                }
            }
        }
        // Children are laid out once, while seps[0] has no manager yet. Their x, y, w and h are
        // stored in units of 1/16384 of the screen, so a pixel value p becomes
        // p*16384/screenwidth.
        if (seps != null) {
            if (seps[0].manager == null) {
                color1 = fg.darker();
                color2 = fg;
                // Only 15/16 of the width is shared out, leaving a margin for the operator signs.
                int usable = w * 15 / 16;
                // Circles: the two terms share the top half, each as wide as its share of the
                // wholes, and the result is centred below at the first term's width per whole.
                // With usable 960 and allowfor 2 and 1, seps[0] gets 640 pixels and seps[1] the
                // other 320.
                if (type == 0) {
                    seps[0].allowfor = sum.n_numbers[0].roundup();
                    seps[1].allowfor = sum.n_numbers[1].roundup();
                    seps[2].allowfor = sum.n_numbers[2].roundup();
                    seps[0].x = startpolyx * 16384 / manager.screenwidth;
                    seps[0].y = startpolyy * 16384 / manager.screenheight;
                    seps[0].w = usable * seps[0].allowfor / (seps[0].allowfor + seps[1].allowfor) * 16384
                            / manager.screenwidth;
                    seps[0].h = h / 2 * 16384 / manager.screenheight;
                    seps[1].w = usable * 16384 / manager.screenwidth - seps[0].w;
                    seps[1].x = (startpolyx + w) * 16384 / manager.screenwidth - seps[1].w;
                    seps[1].y = startpolyy * 16384 / manager.screenheight;
                    seps[1].h = h / 2 * 16384 / manager.screenheight;
                    seps[2].y = (startpolyy + h / 2) * 16384 / manager.screenheight;
                    seps[2].w = seps[0].w * seps[2].allowfor / seps[0].allowfor;
                    seps[2].x = (startpolyx + w / 2) * 16384 / manager.screenwidth - seps[2].w / 2;
                    seps[2].h = h / 2 * 16384 / manager.screenheight;
                } else if (type == 6) {
                    // Dials: each child is a quarter of the usable width and all use the result's
                    // wholes. The terms sit 2048 units (an eighth of the screen) in from each
                    // side, and the result is centred below.
                    seps[0].allowfor = sum.n_numbers[2].roundup();
                    seps[0].darkerseg = seps[1].darkerseg = new n[0];
                    seps[1].allowfor = sum.n_numbers[2].roundup();
                    seps[2].allowfor = sum.n_numbers[2].roundup();
                    seps[0].x = startpolyx * 16384 / manager.screenwidth + 2048;
                    seps[0].y = startpolyy * 16384 / manager.screenheight;
                    seps[0].w = usable / 4 * 16384 / manager.screenwidth;
                    seps[0].h = h / 2 * 16384 / manager.screenheight;
                    seps[1].w = seps[0].w;
                    seps[1].x = (startpolyx + w) * 16384 / manager.screenwidth - seps[1].w - 2048;
                    seps[1].y = startpolyy * 16384 / manager.screenheight;
                    seps[1].h = h / 2 * 16384 / manager.screenheight;
                    seps[2].y = (startpolyy + h / 2) * 16384 / manager.screenheight;
                    seps[2].w = seps[0].w;
                    seps[2].x = (startpolyx + w / 2) * 16384 / manager.screenwidth - seps[2].w / 2;
                    seps[2].h = h / 2 * 16384 / manager.screenheight;
                } else if (type == 1) {
                    // Number lines: three full-width lines stacked in thirds with the same
                    // allowfor, so equal values line up vertically.
                    seps[0].allowfor = seps[1].allowfor = seps[2].allowfor = n.max(sum.n_numbers).roundup();
                    seps[0].showall = seps[1].showall = seps[2].showall = true;
                    seps[0].w = seps[1].w = seps[2].w = usable * 16384 / manager.screenwidth;
                    seps[0].x = seps[1].x = seps[2].x = (startpolyx + w - usable) * 16384 / manager.screenwidth;
                    seps[0].h = seps[1].h = seps[2].h = h / 3 * 16384 / manager.screenheight;
                    seps[0].y = startpolyy * 16384 / manager.screenheight;
                    seps[1].y = (startpolyy + h / 3) * 16384 / manager.screenheight;
                    seps[2].y = (startpolyy + h * 2 / 3) * 16384 / manager.screenheight;
                } else if (type == 2) {
                    // Beakers: three columns, each a third of the usable width, at the left,
                    // middle and right, with the same allowfor so levels can be compared.
                    seps[0].allowfor = seps[1].allowfor = seps[2].allowfor = n.max(sum.n_numbers).roundup();
                    seps[0].w = seps[1].w = seps[2].w = usable / 3 * 16384 / manager.screenwidth;
                    seps[0].y = seps[1].y = seps[2].y = startpolyy * 16384 / manager.screenheight;
                    seps[0].h = seps[1].h = seps[2].h = h * 16384 / manager.screenheight;
                    seps[0].x = startpolyx * 16384 / manager.screenwidth;
                    seps[1].x = (startpolyx + w / 2 - usable / 2 + usable / 3) * 16384 / manager.screenwidth;
                    seps[2].x = (startpolyx + w - usable / 3) * 16384 / manager.screenwidth;
                } else if (type == 8) {
                    // Money: moneyw is one whole's width, a fifth of the box over the largest
                    // value's wholes. Each child is moneyw per whole of its own value.
                    moneyw = w / 5 / n.max(sum.n_numbers).roundup() * 16384 / manager.screenwidth;
                    seps[0].w = moneyw * sum.n_numbers[0].roundup();
                    seps[1].w = moneyw * sum.n_numbers[1].roundup();
                    seps[2].w = moneyw * sum.n_numbers[2].roundup();
                    seps[0].y = seps[1].y = seps[2].y = startpolyy * 16384 / manager.screenheight;
                    seps[0].h = seps[1].h = seps[2].h = h * 16384 / manager.screenheight;
                    seps[0].x = startpolyx * 16384 / manager.screenwidth + moneyw / 2;
                    seps[1].x = (startpolyx + w / 2) * 16384 / manager.screenwidth - seps[0].w / 2 - moneyw / 2;
                    seps[1].money.crosshatch = true;
                    // The second term is 100 minus the first value's cents, v*100/d%100. For 13/10
                    // that is 130%100=30, giving 70.
                    seps[1].money.breakat(sum.n_numbers[1].val() * 100
                            + (100 - sum.n_numbers[0].v * 100 / sum.n_numbers[0].d % 100));
                    seps[2].x = (startpolyx + w) * 16384 / manager.screenwidth - seps[2].w - moneyw;
                    // Only the first child keeps its money value here. The second child and the
                    // result start at n.n0 and are filled by nextstep.
                    seps[1].fraction = seps[2].fraction = n.n0;
                    seps[2].money.onlyval = true;
                }
                // With fractionspec.hasunits(), each child cuts its last whole into 10.
                if (fractionspec.hasunits()) {
                    seps[0].splitinto = seps[1].splitinto = seps[2].splitinto = 10;
                }
                // Settings shared by every child. Only seps[0] takes the darker color1, so pieces
                // moved out of it keep a colour of their own in the result.
                seps[0].manager = manager;
                seps[0].fg = color1;
                seps[0].sum = sum;
                seps[0].showsplits = true;
                seps[0].usemarkers = true;
                seps[0].nomarkers = nomarkers;
                seps[1].manager = manager;
                seps[1].fg = fg;
                seps[1].sum = sum;
                seps[1].showsplits = true;
                seps[1].usemarkers = true;
                seps[1].nomarkers = nomarkers;
                seps[2].manager = manager;
                seps[2].fg = fg;
                seps[2].sum = sum;
                seps[2].showsplits = true;
                seps[2].usemarkers = true;
                seps[2].allwholes = true;
                seps[2].nomarkers = nomarkers;
                // The operator font is sized for '+' within a tenth of the screen width and an
                // eighth of its height.
                sumfont = sharkGame.sizeFont(new String[] { "+" }, manager.screenwidth / 10, // $NON-NLS-1$
                        manager.screenheight / 8);
                summ = manager.getFontMetrics(sumfont);
            }
            // Each child is drawn only when its v is positive, with its 1/16384 units turned back
            // into pixels.
            if (seps[0].fraction.v > 0) {
                seps[0].paint(g, seps[0].x * manager.screenwidth / 16384, seps[0].y * manager.screenheight / 16384,
                        seps[0].w * manager.screenwidth / 16384, seps[0].h * manager.screenheight / 16384);
            }
            if (seps[1].fraction.v > 0) {
                seps[1].paint(g, seps[1].x * manager.screenwidth / 16384, seps[1].y * manager.screenheight / 16384,
                        seps[1].w * manager.screenwidth / 16384, seps[1].h * manager.screenheight / 16384);
                // The operator is the first character of sum.ops. It is centred between the terms
                // for money, at the screen centre for dials, and just left of the second term
                // otherwise.
                g.setFont(sumfont);
                g.setColor(Color.black);
                if (type == 8) {
                    g.drawString(sum.ops.substring(0, 1), (seps[0].x + seps[0].w + seps[1].x) / 2 * manager.screenwidth
                            / 16384 - summ.charWidth('+') / 2, (seps[1].y + seps[1].h / 2) * manager.screenheight
                            / 16384);
                } else if (type == 6) {
                    g.drawString(sum.ops.substring(0, 1), manager.screenwidth / 2 - summ.charWidth('+') / 2,
                            (seps[1].y + seps[1].h / 2) * manager.screenheight / 16384);
                } else {
                    g.drawString(sum.ops.substring(0, 1), seps[1].x * manager.screenwidth / 16384 - summ.charWidth('+'),
                            (seps[1].y + seps[1].h / 2) * manager.screenheight / 16384);
                }
            }
            // The result is also drawn while still zero when wantsep2 is set, so its empty frame
            // is there for the moving pieces to land in.
            if ((seps[2].fraction.v > 0) || wantsep2) {
                seps[2].paint(g, seps[2].x * manager.screenwidth / 16384, seps[2].y * manager.screenheight / 16384,
                        seps[2].w * manager.screenwidth / 16384, seps[2].h * manager.screenheight / 16384);
                g.setFont(sumfont);
                g.setColor(Color.black);
                if (type == 8) {
                    g.drawString("=", (seps[1].x + seps[1].w + seps[2].x) / 2 * manager.screenwidth / 16384 //$NON-NLS-1$
                            - summ.charWidth('=') / 2, (seps[2].y + seps[2].h / 2) * manager.screenheight / 16384);
                } else if (type == 6) {
                    g.drawString("=", manager.screenwidth / 8 - summ.charWidth('=') / 2, //$NON-NLS-1$
                            (seps[2].y + seps[2].h / 2) * manager.screenheight / 16384);
                } else {
                    g.drawString("=", Math.max(0, seps[2].x * manager.screenwidth / 16384 - summ.charWidth('=')), //$NON-NLS-1$
                            (seps[2].y + seps[2].h / 2) * manager.screenheight / 16384);
                }
            }
            // The parent draws nothing of its own when it holds children.
            return;
        }
        // In a vulgar demo the first copy uses half the box: half the height for number lines and
        // things, nothing for text, half the width for the rest.
        if (vulgar1 || vulgar2) {
            if (steptot > 0) {
                switch (type) {
                    case 1:
                    case 3:
                        h /= 2;
                        break;
                    case 5:
                        break;
                    default:
                        w /= 2;
                        break;
                }
            }
        }
        // Over 100 things, the box is pulled in by a twentieth of its width, or a tenth of its
        // height, so the things stay inside.
        if (type == 3) {
            if (thingtot > 100) { // knock it in a little bit to stop overflow.
                if (vertdivide) {
                    startpolyx += w / 40;
                    w = w * 19 / 20;
                } else {
                    startpolyy += h / 20;
                    h = h * 9 / 10;
                }
            }
        }
        // Circles and dials slide startat from adjusttofrom toward adjustto, and set it to
        // adjustto once ti has passed. The step is built from change.v times the elapsed ms over
        // change.d times ti, so at 500 ms of ti=1000 a change with v=1, d=4 gives v=500, d=4000.
        if (adjustto != null) {
            if ((type == 0) || (type == 6)) {
                if (sharkGame.gtime() - starttime >= ti) {
                    startat = adjustto;
                } else {
                    n change = n.sub(adjustto, adjusttofrom);
                    startat = n.add(adjusttofrom,
                            new n(change.v * (int) (sharkGame.gtime() - starttime), change.d * ti));
                }
            }
        }
        if (mousemark) {
            if (mouseOver) {
                g.setColor(manager.bg.brighter());
                g.fillRect(startpolyx, startpolyy, w, h);
            }
        }
        // Beakers are at most two thirds as wide as they are tall; extra width is split evenly on
        // both sides.
        if (type == 2) {
            if (w > h * 2 / 3) {
                startpolyx += (w - h * 2 / 3) / 2;
                w = h * 2 / 3;
            }
        }
        // Number lines are at most an eighth of the screen high, centred in the box. With decimal
        // places, this capping also turns pieces off.
        if (type == 1) {
            if (h > manager.screenheight / 8) {
                startpolyy += (h - manager.screenheight / 8) / 2;
                h = manager.screenheight / 8;
                if (fractionspec.decimalplaces() > 0) {
                    showsplits = false;
                }
            }
        }
        if (type == 1) {
            // h=60 gives a 5-pixel bar.
            thick = Math.max(3, h / 12);
        }
        // When the screen width changed since the last frame, stored pixel x positions are scaled
        // by new over old width: the area shapes (with areas rebuilt) and the things' x offsets.
        if (lastw2 > 0) {
            if (manager.screenwidth != lastw2) {
                if (type == 4) {
                    for (int i = 0; i < areapoly.length; i++) {
                        for (int p = 0; p < areapoly[i].npoints; p++) {
                            areapoly[i].xpoints[p] = areapoly[i].xpoints[p] * manager.screenwidth / lastw2;
                        }
                    }
                    getsplitareas();
                } else if (type == 3) {
                    for (int p = 0; p < thingx.length; p++) {
                        thingx[p] = thingx[p] * manager.screenwidth / lastw2;
                    }
                }
            }
        }
        lastw2 = manager.screenwidth;
        int cellw = 0, cellh = 0, celly = 0, span = 0, grid = 0, midx = 0, midy = 0;
        int allowfor = this.allowfor;
        // Beaker margin: the smaller of a twelfth of the width and a thirty-second of the height.
        int gap = Math.min(w / 12, h / 32);
        int gap2 = Math.min(w / 12, h / 32);
        // Area shapes and thing positions are made lazily on the first frame that knows the box
        // size.
        if (type == 4) {
            if (areas == null) {
                setuparea(startpolyx, startpolyy, w, h);
            }
        }
        if (type == 3) {
            if (thingx == null) {
                setupobjects(w / this.allowfor, h);
            }
        }
        int fractionfrom;
        // In vary mode the mouse position sets fraction. Each case maps it in its own geometry and
        // may also set hfraction, startv and varyshow for the drawing below.
        if (vary) {
            midx = manager.mousexs;
            midy = manager.mouseys;
            switch (type) {
                // Circles: finds the cell under the mouse, reads the angle clockwise from twelve
                // o'clock in thousandths of a turn, measures it from startat, then adds the cell
                // number as wholes.
                case 0: {
                    cellw = w / allowfor;
                    if (!fillhorz) {
                        cellw = Math.min(cellw, h);
                    }
                    int left = startpolyx + w / 2 - cellw * allowfor / 2;
                    if (usemarkers) {
                        cellh = Math.min(cellw, h) * 3 / 4;
                    } else {
                        cellh = Math.min(cellw, h) * 7 / 8;
                    }
                    int cell;
                    if (this.allowfor == 1) {
                        cell = 0;
                    } else {
                        // Cell index from the mouse x. Half of the spare cell width is added so
                        // the boundary falls between circles.
                        cell = Math.max(0, Math.min(this.allowfor, (midx - left + (cellw - cellh) / 2) / cellw));
                    }
                    int midcell = left + cellw * cell + cellw / 2;
                    int cenh = startpolyy + h / 2;
                    // Parsed as (allowfor>1 && mouse left of this circle) || cell==allowfor;
                    // either gives zero.
                    if (this.allowfor > 1 && midx < midcell - cellh / 2 || cell == this.allowfor) {
                        fraction = n.n0;
                    } else {
                        // atan2(dx, -dy) is 0 straight up and π/2 straight right. A mouse directly
                        // right of the centre gives v=1570 over d=6283.
                        double a = Math.atan2(midx - midcell, -midy + cenh);
                        if (a < 0) {
                            a = a + Math.PI * 2;
                        }
                        fraction = new n((int) (a * 1000), (int) (Math.PI * 2 * 1000));
                        if (n.ge(fraction, startat)) {
                            fraction = n.sub(fraction, startat);
                        } else {
                            fraction = n.sub(n.add(n.n1, fraction), startat);
                        }
                        if (n.g(fraction, new n(99, 100))) {
                            fraction = n.n1;
                        }
                    }
                    fraction = n.add(fraction, new n(cell, 1));
                    // With percentages, the value becomes hundredths by integer division, v*100/d
                    // over 100 with n type 5. An original whose d is 3 is kept as it is when the
                    // n.l test finds the mouse value within 1/100 of it.
                    if (fractionspec.haspercent()) // set division related to 100
                    {
                        if (originalfraction.d == 3 && n.l(n.abs(n.sub(fraction, originalfraction)), new n(1, 100))) {
                            fraction = originalfraction;
                        } else {
                            fraction = new n(fraction.v * 100 / fraction.d, 100, (byte) 5);
                        }
                    }
                    hfraction = fraction;
                    break;
                }
                // Number line: the mouse offset from the line's left end, clamped to 0..cellw-1,
                // times allowfor, over cellw. With cellw 600 and allowfor 2, an offset of 450
                // gives v=900, d=600.
                case 1: {
                    cellw = w * 15 / 16;
                    if (!override && !fractionspec.hasunits()) {
                        hfraction = new n(Math.max(0, Math.min(cellw - 1, midx - (startpolyx + w / 2 - cellw / 2)))
                                * this.allowfor, cellw);
                        // Unless decimalplaces is 2, the value snaps to the whole v/d or v/d+1
                        // when the mouse is within w/100 pixels of that whole's tick.
                        if (fractionspec.decimalplaces() != 2) {
                            if (Math.abs(midx - (startpolyx + w / 2 - cellw / 2
                                    + hfraction.v / hfraction.d * cellw / this.allowfor)) < w / 100) {
                                hfraction = new n(hfraction.v / hfraction.d, 1);
                            } else if (hfraction.v / hfraction.d < this.allowfor
                                    && Math.abs(midx - (startpolyx + w / 2 - cellw / 2
                                            + (hfraction.v / hfraction.d + 1) * cellw / this.allowfor)) < w / 100) {
                                hfraction = new n(hfraction.v / hfraction.d + 1, 1);
                            }
                        }
                    } else if (movestep > 0) {
                        // Rounds to the nearest 1/movestep. Offset 310, cellw 600, allowfor 1 and
                        // movestep 4 give (1240+300)/600 = 2, so v=2, d=4.
                        hfraction = new n((Math.max(0, Math.min(cellw - 1, midx - (startpolyx + w / 2 - cellw / 2)))
                                * this.allowfor * movestep + cellw / 2) / cellw, movestep);
                    } else {
                        // Without movestep the steps are 1/(2*splitinto), half of each split.
                        hfraction = new n((Math.max(0, Math.min(cellw - 1, midx - (startpolyx + w / 2 - cellw / 2)))
                                * this.allowfor * (this.splitinto * 2) + cellw / 2) / cellw, this.splitinto * 2);
                    }
                    // Originals of n type 9 snap to wholes, and type 7 to tenths (v*10/d over 10).
                    // At or past the right end, the value becomes allowfor.
                    if (originalfraction.type == 9) {
                        if (midx >= startpolyx + w / 2 + cellw / 2) {
                            hfraction = new n(this.allowfor, 1);
                        } else {
                            hfraction = new n(hfraction.v / hfraction.d, 1);
                        }
                    } else if (originalfraction.type == 7) {
                        if (midx >= startpolyx + w / 2 + cellw / 2) {
                            hfraction = new n(this.allowfor, 1);
                        } else {
                            hfraction = new n(hfraction.v * 10 / hfraction.d, 10);
                        }
                    }
                    // When segorder[0] plus the original v equals its d, the random run ends at
                    // the right of the whole, so reaching the end picks up that last run: fraction
                    // is n.n1 less startv and every one of the d-1 divisions is shown.
                    if ((n.e(hfraction, n.n1) || midx >= startpolyx + w / 2 + cellw / 2) && segorder != null
                            && segorder[0] + originalfraction.v == originalfraction.d) { // grab the last piece
                        hfraction = n.n1;
                        startv = new n(segorder[0], segorder.length);
                        fraction = n.sub(n.n1, startv);
                        varyshow = new n[originalfraction.d - 1];
                        for (int j = 0; j < originalfraction.d - 1; j++) {
                            varyshow[j] = new n(j + 1, originalfraction.d);
                        }
                    } else if (!fractionspec.hasunits()) {
                        varyshow = getvaryfr(hfraction, originalfraction);
                        varyshow = u.addn(varyshow, n.n0);
                        n.sort(varyshow);
                    }
                    // With a random start, the value is measured from startv and varyshow is
                    // respaced into three runs of evenly spaced points: from zero to the point
                    // nearest startv, from there to the point nearest the mouse, and from the
                    // mouse to the whole.
                    if (segorder != null && segorder[0] != 0) {
                        startv = new n(segorder[0], segorder.length);
                        if (n.g(hfraction, startv)) {
                            if (n.e(hfraction, n.n1) && segorder[0] + originalfraction.v == originalfraction.d) {
                                break;
                            }
                            fraction = n.sub(hfraction, startv);
                            // getvarysplit gives the piece count, and varyshow starts as j+1 over
                            // split for each of the split-1 points before the runs are respaced.
                            int split = getvarysplit(fraction, originalfraction);
                            varyshow = new n[split - 1];
                            for (int j = 0; j < varyshow.length; j++) {
                                varyshow[j] = new n(j + 1, split);
                            }
                            // division closest to the start
                            n best = n.n10;
                            int near = 0;
                            for (int k = 0; k < varyshow.length; k++) {
                                n diff = n.abs(n.sub(varyshow[k], startv));
                                if (n.l(diff, best)) {
                                    best = diff;
                                    near = k;
                                }
                            }
                            // Points before the start are spaced evenly up to startv: entry k gets
                            // v=startv.v*(k+1) and d=startv.d*(near+1).
                            for (int k = 0; k < near; k++) {
                                varyshow[k] = new n(startv.v * (k + 1), startv.d * (near + 1));
                            }
                            varyshow[near] = startv;
                            // division closest to the mouse
                            int far = near;
                            n best2 = n.n10;
                            for (int k = near + 1; k < varyshow.length; k++) {
                                n diff = n.abs(n.sub(varyshow[k], hfraction));
                                if (n.l(diff, best2)) {
                                    best2 = diff;
                                    far = k;
                                }
                            }
                            n inner = n.sub(hfraction, startv);
                            // Points between the start and the mouse get (k-near)/(far-near) of
                            // the gap between them.
                            for (int k = near + 1; k < far; k++) {
                                varyshow[k] = n.add(startv, new n(inner.v * (k - near), inner.d * (far - near)));
                            }
                            if (far > near) {
                                varyshow[far] = hfraction;
                            }
                            n outer = n.sub(n.n1, hfraction);
                            // Points after the mouse get (k-far)/(length-far) of what remains of
                            // the whole.
                            for (int k = far + 1; k < varyshow.length; k++) {
                                varyshow[k] = n.add(hfraction,
                                        new n(outer.v * (k - far), outer.d * (varyshow.length - far)));
                            }
                            // The last point goes through n.min with 63/64.
                            varyshow[varyshow.length - 1] = n.min(new n(63, 64), varyshow[varyshow.length - 1]);
                            break;
                        }
                        // A mouse before the start gives n.n0 with a single zero division.
                        fraction = n.n0;
                        varyshow = new n[] { n.n0 };
                        break;
                    }
                    // Without a random start, the mouse value is used as it is and the start goes
                    // back to zero.
                    fraction = hfraction;
                    startseg = 0;
                    startv = n.n0;
                    break;
                }
                // Beaker: the same mapping turned upright. span is the inner height h-3*gap2, and
                // the liquid's bottom is at startpolyy+2*gap2+span, so the height above it times
                // allowfor over span is the value. Snapping to a whole uses h/50 pixels.
                case 2:
                    span = h - gap2 * 3;
                    if (!override && !fractionspec.hasunits()) {
                        fraction = new n(Math.max(0, Math.min(span, startpolyy + gap2 * 2 + span - midy)) * this.allowfor,
                                span);
                        if (Math.abs(midy - (startpolyy + gap2 * 2 + span
                                - fraction.v / fraction.d * span / this.allowfor)) < h / 50) {
                            fraction = new n(fraction.v / fraction.d, 1);
                        } else if (fraction.v / fraction.d < this.allowfor && Math.abs(midy - (startpolyy + gap2 * 2
                                + span - (fraction.v / fraction.d + 1) * span / this.allowfor)) < h / 50) {
                            fraction = new n(fraction.v / fraction.d + 1, 1);
                        }
                    } else if (movestep > 0) {
                        fraction = new n((Math.max(0, Math.min(span, startpolyy + gap2 * 2 + span - midy))
                                * this.allowfor * movestep + span / 2) / span, movestep);
                    } else {
                        fraction = new n((Math.max(0, Math.min(span, startpolyy + gap2 * 2 + span - midy))
                                * this.allowfor * (this.splitinto * 2) + span / 2) / span, this.splitinto * 2);
                    }
                    break;
                // Things: picks the box under the mouse, reads how far across (vertdivide) or down
                // it the mouse is as hfraction, then turns the part after startv into a count of
                // whole things, so fraction moves one thing at a time.
                case 3: { // find which thing the mouse is over
                    int cell = Math.max(0, Math.min(this.allowfor - 1, (midx - startpolyx) * this.allowfor / w));
                    cellw = w / this.allowfor;
                    if (vertdivide) {
                        cellw = w / this.allowfor;
                        int left = startpolyx + cellw * cell;
                        hfraction = new n(Math.max(left, Math.min(left + cellw, midx)) - left, cellw);
                    } else {
                        hfraction = new n(Math.max(startpolyy, Math.min(startpolyy + h, midy)) - startpolyy, h);
                    }
                    if (n.e(hfraction, n.n1) && segorder != null
                            && segorder[0] + originalfraction.v == originalfraction.d) {
                        varyshow = new n[originalfraction.d + 1];
                        for (int j = 0; j <= originalfraction.d; j++) {
                            varyshow[j] = new n(j, originalfraction.d);
                        }
                    } else {
                        varyshow = getvaryfr(hfraction, originalfraction);
                        varyshow = u.addn(varyshow, n.n0);
                        varyshow = u.addn(varyshow, n.n1);
                        varyshow = u.addn(varyshow, hfraction);
                        n.sort(varyshow);
                    }
                    startseg = 0;
                    startv = n.n0;
                    n done;
                    if (segorder == null) {
                        done = hfraction;
                    } else if (n.g(hfraction, new n(startseg, segorder.length))) {
                        // startseg was reset to 0 just above, so this branch runs for any
                        // hfraction past the n.g test against 0. startv becomes the varyshow point
                        // nearest segorder[0] over the segment count.
                        startseg = segorder[0];
                        n best = n.n10;
                        n target = new n(startseg, segorder.length);
                        for (int j = 0; j < varyshow.length; j++) {
                            n diff = n.abs(n.sub(varyshow[j], target));
                            if (n.l(diff, best)) {
                                best = diff;
                                startv = varyshow[j];
                            }
                        }
                        done = n.sub(hfraction, startv);
                    } else {
                        done = n.n0;
                    }
                    // count is thingtot*v/d of the part after the start, by integer division. With
                    // thingtot 12, a part with v=5, d=12 gives 5, and the box index adds whole
                    // boxes of thingtot.
                    int count = thingtot * done.v / done.d;
                    fraction = new n(count + cell * thingtot, thingtot);
                    if (specialthings && count < thingtot) // offsets
                    {
                        n offset = n.n0;
                        if (vertdivide) {
                            if (thingw * thingtot > w) {
                                int from = (count == 0) ? 0 : thingx[count - 1] + thingw / 2;
                                offset = new n(midx - startpolyx - from, thingx[count] + thingw / 2 - from);
                            } else if (midx > startpolyx + thingx[count] - thingw / 2) {
                                offset = new n(midx - startpolyx - thingx[count] + thingw / 2, thingw);
                            }
                        } else if (thingh * thingtot > h) {
                            int from = (count == 0) ? 0 : thingy[count - 1] + thingh / 2;
                            offset = new n(midy - startpolyy - from, thingy[count] + thingh / 2 - from);
                        } else if (midy > startpolyy + thingy[count] - thingh / 2) {
                            offset = new n(midy - startpolyy - thingy[count] + thingh / 2, thingh);
                        }
                        n.add(new n(count + cell * thingtot, 1), offset);
                    }
                    break;
                }
                // Area: the mouse's pixel offset from areax (or areay) indexes the cumulative
                // areas table, so hfraction is the share of the shape left of (or above) the
                // mouse. Past the shape's end it is n.n1.
                case 4: {
                    int cell = Math.max(0, Math.min(this.allowfor - 1, (midx - startpolyx) * this.allowfor / w));
                    if (vertdivide) {
                        if (midx >= areax + areas.length) {
                            hfraction = n.n1;
                        } else {
                            hfraction = new n(areas[Math.max(0, Math.min(areas.length - 1, midx - areax))], totarea);
                        }
                    } else if (midy >= areay + areas.length) {
                        hfraction = n.n1;
                    } else {
                        hfraction = new n(areas[Math.max(0, Math.min(areas.length - 1, midy - areay))], totarea);
                    }
                    if (n.e(hfraction, n.n1) && segorder != null
                            && segorder[0] + originalfraction.v == originalfraction.d) { // grab the last piece
                        hfraction = n.n1;
                        startv = new n(segorder[0], segorder.length);
                        fraction = n.sub(n.n1, startv);
                        varyshow = new n[originalfraction.d];
                        for (int j = 0; j < originalfraction.d; j++) {
                            varyshow[j] = new n(j, originalfraction.d);
                        }
                    } else {
                        varyshow = getvaryfr(hfraction, originalfraction);
                        varyshow = u.addn(varyshow, n.n0);
                        varyshow = u.addn(varyshow, hfraction);
                        n.sort(varyshow);
                    }

                    // The same three-run respacing as for the number line, but here varyshow holds
                    // a zero at index 0, so the loops start at 1 and entry k before the start gets
                    // startv.v*k over startv.d*near.
                    if (segorder != null && segorder[0] != 0) {
                        startv = new n(segorder[0], segorder.length);
                        if (n.g(hfraction, startv)) {
                            if (!n.e(hfraction, n.n1) || (segorder[0] + originalfraction.v != originalfraction.d)) {
                                fraction = n.sub(hfraction, startv);
                                int split = getvarysplit(fraction, originalfraction);
                                varyshow = new n[split];
                                for (int j = 0; j < varyshow.length; j++) {
                                    varyshow[j] = new n(j, split);
                                }
                                // division closest to the start
                                n best = n.n10;
                                int near = 0;
                                for (int k = 1; k < varyshow.length; k++) {
                                    n diff = n.abs(n.sub(varyshow[k], startv));
                                    if (n.l(diff, best)) {
                                        best = diff;
                                        near = k;
                                    }
                                }
                                for (int k = 1; k < near; k++) {
                                    varyshow[k] = new n(startv.v * k, startv.d * near);
                                }
                                varyshow[near] = startv;
                                // division closest to the mouse
                                int far = near;
                                n best2 = n.n10;
                                for (int k = near + 1; k < varyshow.length; k++) {
                                    n diff = n.abs(n.sub(varyshow[k], hfraction));
                                    if (n.l(diff, best2)) {
                                        best2 = diff;
                                        far = k;
                                    }
                                }
                                n inner = n.sub(hfraction, startv);
                                for (int k = near + 1; k < far; k++) {
                                    varyshow[k] = n.add(startv, new n(inner.v * (k - near), inner.d * (far - near)));
                                }
                                if (far > near) {
                                    varyshow[far] = hfraction;
                                }
                                n outer = n.sub(n.n1, hfraction);
                                for (int k = far + 1; k < varyshow.length; k++) {
                                    varyshow[k] = n.add(hfraction,
                                            new n(outer.v * (k - far), outer.d * (varyshow.length - far)));
                                }
                                varyshow[varyshow.length - 1] = n.min(new n(63, 64), varyshow[varyshow.length - 1]);
                            }
                        } else {
                            fraction = n.n0; // reset this to 0 if not bigger
                            varyshow = new n[] { n.n0 };
                        }
                    } else {
                        startseg = 0;
                        startv = n.n0;
                        fraction = hfraction;
                    }
                    // The box index under the mouse is added as wholes.
                    fraction = n.add(fraction, new n(cell, 1));
                    break;
                }
                // Dial: the angle clockwise from twelve o'clock, scaled so one turn is allowfor
                // wholes, is cut to steps of 1/movestep or 1/20 by the int cast and passed through
                // fractionspec.type1. With allowfor 1, pointing straight down gives
                // (int)(π*20/π/2)=10, so v=10, d=20.
                case 6: {
                    double a = Math.atan2(midx - startpolyx - w / 2, -midy + startpolyy + h / 2);
                    if (a < 0) {
                        a = a + Math.PI * 2;
                    }
                    if (movestep > 0) {
                        fraction = fractionspec.type1(
                                new n((int) (a * movestep * this.allowfor / Math.PI / 2), movestep), disp, units);
                    } else {
                        fraction = fractionspec.type1(new n((int) (a * 20 * this.allowfor / Math.PI / 2), 20), disp,
                                units);
                    }
                    break;
                }
                // Meter: the height above the box bottom over h, times allowfor. With
                // fractionspec.hasunits() it rounds to 1/movestep or 1/(2*splitinto); otherwise it
                // snaps to a whole within h/50 pixels.
                case 7:
                    span = h;
                    if (fractionspec.hasunits()) // set limited number of options
                    {
                        if (movestep > 0) {
                            fraction = new n((Math.max(0, Math.min(span, startpolyy + span - midy)) * this.allowfor
                                    * movestep + span / 2) / span, movestep);
                        } else {
                            fraction = new n((Math.max(0, Math.min(span, startpolyy + span - midy)) * this.allowfor
                                    * (this.splitinto * 2) + span / 2) / span, this.splitinto * 2);
                        }
                    } else {
                        fraction = new n(Math.max(0, Math.min(span, startpolyy + span - midy)) * this.allowfor, span);
                        // snap to match divisions
                        if (Math.abs(midy - (startpolyy + span - fraction.v / fraction.d * span / this.allowfor))
                                < h / 50) {
                            fraction = new n(fraction.v / fraction.d, 1);
                        } else if (fraction.v / fraction.d < this.allowfor && Math.abs(midy
                                - (startpolyy + span - (fraction.v / fraction.d + 1) * span / this.allowfor)) < h / 50) {
                            fraction = new n(fraction.v / fraction.d + 1, 1);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Snaps to an allowed value. A miss gives the insertion point -1-found. Values outside
            // the list take its first or last entry; between two entries the lower is taken only
            // when the n.l test on the two gaps prefers it, so a tie goes to the higher.
            if (varyok != null) {
                int found = Arrays.binarySearch(varyok, fraction);
                if (found < 0) {
                    found = -1 - found; // insertion point
                    if (found == 0) {
                        fraction = varyok[0];
                    } else if (found >= varyok.length) {
                        fraction = varyok[varyok.length - 1];
                    } else if (n.l(n.sub(fraction, varyok[found - 1]), n.sub(varyok[found], fraction))) {
                        fraction = varyok[found - 1];
                    } else {
                        fraction = varyok[found];
                    }
                } else {
                    fraction = varyok[found];
                }
            }
            // The identity test keeps the shared constant n.n0 from having its type and denom
            // overwritten.
            if (fraction != n.n0) {
                fraction.type = originalfraction.type;
                fraction.denom = originalfraction.denom;
            }
            // Whole part of the value, v/d by integer division.
            fractionfrom = fraction.v / fraction.d;
        } else {
            // Outside vary, a fraction that was never set falls back to the largest sum number.
            if (fraction == null) {
                fraction = n.max(sum.n_numbers);
            }
            fractionfrom = fraction.v / fraction.d;
        }
        // Remainder within the last whole. An exact whole above zero is drawn as one fewer whole
        // plus a full last piece: v=6, d=3 gives fractionfrom 1 and fractionrem 3/3, so the last
        // whole still gets its pieces, markers and arrow.
        n fractionrem = new n(fraction.v % fraction.d, fraction.d, fraction.type);
        if (fractionrem.v == 0 && fractionfrom > 0) {
            fractionfrom--;
            fractionrem = new n(fraction.d, fraction.d, fraction.type);
            fractionrem.denom = fraction.denom;
        }
        // allwholes draws only whole pictures, the value rounded up, with no partial part.
        if (allwholes) {
            fractionfrom = fraction.roundup();
            fractionrem = n.n0;
        }
        // Circles and lines size their things once, and again after a width change. avail is three
        // quarters of the width (for circles, two thirds of a row of square cells), shared as one
        // row of thingtot things per whole. A width over 32 is halved but kept at 16 or more:
        // avail 600, allowfor 2 and thingtot 6 give 50, halved to 25.
        if (type != 3 && showthings) {
            if (thingw == 0 || lastw != manager.screenwidth) {
                if (thing == null) {
                    thing = sharkImage.random("nthing_"); // $NON-NLS-1$
                }
                thing.adjustSize(manager.screenwidth, manager.screenheight);
                int avail = w * 3 / 4;
                switch (type) {
                    case 0:
                        avail = Math.min(h * allowfor, w) * 2 / 3;
                        break;
                    default:
                        break;
                }
                if (thingw == 0) {
                    thingw = avail / allowfor / Math.max(2, thingtot);
                    if (thingw > 32) {
                        thingw = Math.max(16, thingw / 2);
                    }
                } else {
                    thingw = thingw * manager.screenwidth / lastw;
                }
                // Image sizes are set in 1/16384 screen units, three times as tall as wide, then
                // read back in pixels after adjustSize.
                thing.w = thingw * 16384 / manager.screenwidth;
                thing.h = thingw * 3 * 16384 / manager.screenheight;
                thing.adjustSize(manager.screenwidth, manager.screenheight);
                thingw = thing.w * manager.screenwidth / 16384;
                thingh = thing.h * manager.screenheight / 16384;
                lastw = manager.screenwidth;
            }
        }

        // Pieces to draw in the last whole, and how many are filled. With splitinto set, a
        // remainder with v=3, d=4 and splitinto 8 fills 3*8/4=6. Otherwise the pieces are d itself
        // when d is at most 20 and percentages, vary and multiplication are all off; else 0,
        // meaning no pieces.
        int nfilled = 0;
        int nswithsplits;
        if (this.splitinto != 0) {
            nswithsplits = this.splitinto;
            nfilled = fractionrem.v * this.splitinto / fraction.d;
        } else if (fraction.d <= 20 && !fractionspec.haspercent() && !vary && (sum == null || !sum.gotmult)) {
            nswithsplits = fraction.d;
            nfilled = fractionrem.v;
        } else {
            nswithsplits = 0;
        }

        n uptoi = null;
        int nwholeto = 0;
        int nstartupto = 0;
        // upto splits into its whole count nwholeto and the remainder uptoi. nstartupto is the
        // whole in which uptoi is drawn. For a value without a sum it is set from fractionfrom
        // instead: the current whole or the one before it, by the n.g test on the remainders.
        if (upto != null) {
            nwholeto = upto.v / upto.d;
            uptoi = new n(upto.v % upto.d, upto.d);
            nstartupto = nwholeto;
            if (sum == null) {
                if (n.g(fractionrem, uptoi)) {
                    nstartupto = fractionfrom;
                } else {
                    nstartupto = Math.max(0, fractionfrom - 1);
                }
            }
        }
        switch (type) {
            case 0: { // circle
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Cell width per circle; unless fillhorz is set it is capped at h, so circles stay
                // round. The diameter leaves a quarter of the cell for marker labels when
                // usemarkers is set, an eighth otherwise.
                int dx = w / allowfor;
                if (!fillhorz) {
                    dx = Math.min(dx, h);
                }
                int diam;
                if (usemarkers) {
                    diam = Math.min(dx, h) * 3 / 4;
                } else {
                    diam = Math.min(dx, h) * 7 / 8;
                }
                // cx starts at the first circle's left edge, with the row of allowfor cells
                // centred in the box.
                int cx = startpolyx + w / 2 - dx * allowfor / 2 + (dx - diam) / 2;
                int cy = startpolyy + h / 2 - diam / 2;
                int firstx = cx;
                n uptostep = upto;
                // Multiplication grid: a light box around all cells, cut into n0.d*n1.d equal
                // strips.
                if (extradiv && this.allowfor > 1) {
                    g.setColor(Color.lightGray);
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    int partw = this.allowfor * dx / parts;
                    int boxh = diam * 5 / 4;
                    int boxbottom = startpolyy + h / 2 + boxh / 2;
                    g.drawRect(cx - (dx - diam) / 2, boxbottom - boxh, this.allowfor * dx, boxh);
                    for (int k = 1; k < parts; k++) {
                        int lx = cx - (dx - diam) / 2 + partw * k;
                        g.drawLine(lx, boxbottom - boxh, lx, boxbottom);
                    }
                }
                // Circles already covered by upto are drawn in the darker colour. The flag changes
                // as the loop passes nwholeto.
                boolean dark = upto != null && n.l(upto, fraction) && !sum.gotmult;
                int whole = 0;
                int count = 0;
                // One pass per complete whole. The labelled block lets the upto cases draw their
                // own circle and skip the plain fill below.
                while (whole < fractionfrom) {
                    wholedone: {
                        if (upto != null && !sum.gotmult) {
                            // The circle where upto stops: dark from startat for uptoi, fg for the
                            // rest, plus splitinto radii.
                            if (whole == nstartupto) {
                                drawseg(g, fgdark, startat, uptoi, cx, cy, diam, diam);
                                drawseg(g, fg, n.add(startat, uptoi), n.sub(n.n1, uptoi), cx, cy, diam, diam);
                                if (this.splitinto != 0) {
                                    g.setColor(mc);
                                    n part = new n(1, this.splitinto);
                                    for (int k = 0; k < this.splitinto; k++) {
                                        drawradius(g, n.mult(part, k), cx + diam / 2, startpolyy + h / 2, diam / 2);
                                    }
                                }
                                dark = false;
                                break wholedone;
                            }
                            // Without a sum step in this circle, wholes before nwholeto are dark.
                            dark = whole < nwholeto;
                        } else if (upto != null && (count == 0 || sum.gotmult && n.l(upto, fraction))
                                && uptostep.val() == whole) {
                            // Skip counting for multiplication and division: pieces of length upto
                            // are drawn in alternating colours, each from the previous end to the
                            // next multiple's remainder, while the multiples stay in this circle.
                            // The rest of the circle takes the next colour.
                            n from = n.n0;
                            do {
                                n to = new n(uptostep.v % uptostep.d, uptostep.d);
                                drawseg(g, dark ? fgdark : fg, n.add(startat, from), n.sub(to, from), cx, cy, diam,
                                        diam);
                                from = to;
                                dark = !dark;
                                count++;
                                uptostep = n.add(uptostep, upto);
                            } while (uptostep.val() == whole && sum.gotmult);
                            drawseg(g, dark ? fgdark : fg, n.add(startat, from), n.sub(n.n1, from), cx, cy, diam,
                                    diam);
                            break wholedone;
                        }
                        // wholescolor gives a whole its own colour, such as the term it came from
                        // in a sum.
                        if (wholescolor != null && wholescolor.length > whole && wholescolor[whole] != null) {
                            g.setColor(wholescolor[whole]);
                        } else {
                            g.setColor(dark ? fgdark : fg);
                        }
                        // A whole coloured bg is only outlined. The test compares references.
                        if (g.getColor() == bg) {
                            g.setColor(fg);
                            g.drawOval(cx, cy, diam, diam);
                        } else {
                            g.fillOval(cx, cy, diam, diam);
                        }
                        // Division radii: the vary split from getvarysplit; else one per piece
                        // when showsplits is set; else splitinto radii on the last complete whole
                        // when extrasplits is set.
                        if (vary && (demoopt.showsplits || fractionspec.aresums) && !multiplying
                                && !fractionspec.haspercent()) {
                            int split = getvarysplit(fraction, originalfraction);
                            if (split > 1) {
                                g.setColor(mc);
                                n part = new n(1, split);
                                for (int k = 0; k < split; k++) {
                                    drawradius(g, n.mult(part, k), cx + diam / 2, startpolyy + h / 2, diam / 2);
                                }
                            }
                        } else if (showsplits && nswithsplits != 0) {
                            g.setColor(mc);
                            n part = new n(1, nswithsplits);
                            for (int k = 0; k < nswithsplits; k++) {
                                drawradius(g, n.mult(part, k), cx + diam / 2, startpolyy + h / 2, diam / 2);
                            }
                        } else if (extrasplits && this.splitinto != 0 && whole == fractionfrom - 1) {
                            g.setColor(mc);
                            n part = new n(1, this.splitinto);
                            for (int k = 0; k < this.splitinto; k++) {
                                drawradius(g, n.mult(part, k), cx + diam / 2, startpolyy + h / 2, diam / 2);
                            }
                        }
                        // Things under 4 pixels wide are replaced by the count in words in the
                        // middle of the circle.
                        if (showthings) {
                            if (thingw < 4) {
                                g.setColor(Color.black);
                                drawthingnum(g, new n(thingtot, 1), cx + diam / 4, cy + diam / 4, diam / 2, diam / 2);
                            } else {
                                thing.ghost = false;
                                for (count = 0; count < thingtot; count++) {
                                    thing.paint(g, cx + diam / 2 - thingw * thingtot / 2 + thingw * count,
                                            startpolyy + h / 2 - thingh / 2, thingw, thingh);
                                }
                            }
                        }
                        // Markers for this whole, unless marklast sends all of them to the last
                        // circle.
                        if (markers != null && !marklast && !nomarkers) {
                            addmarkers(g, startat, whole, cx + diam / 2, startpolyy + h / 2, diam / 2);
                        }
                    }
                    whole++;
                    cx += dx;
                }
                // The last, partial circle. It is skipped only when allwholes has cleared
                // fractionrem for a non-zero value.
                int shown = fractionfrom;
                if (fractionrem.v != 0 || fraction.v == 0) {
                    // Piece by piece, for a random order (unless v is 1) or when pieces are shown.
                    // Parsed as (random && v!=1) || (pieces && showsplits). Piece k is drawn at
                    // slot segorder[k] when there is an order.
                    if (random && fraction.v != 1 || nswithsplits != 0 && showsplits) {
                        int segs = showwhole ? nswithsplits : nfilled;
                        fractionrem = new n(1, nswithsplits, fraction.type);
                        fractionrem.denom = fraction.denom;
                        for (int k = 0; k < segs; k++) {
                            Color color;
                            // Colour of piece k. For division, pieces inside uptoi are fg or
                            // fgdark by the n.l test against fraction. In the upto circle of an
                            // addition or subtraction, filled pieces inside uptoi are dark.
                            // Otherwise filled pieces are fg and the rest bg.
                            if (upto != null && sum.gotdiv && n.l(n.mult(fractionrem, k), uptoi)) {
                                color = n.l(n.mult(fractionrem, k), fraction) ? fg : fgdark;
                            } else if (upto != null && !sum.gotmult && fractionfrom == nstartupto
                                    && n.l(n.mult(fractionrem, k), uptoi)) {
                                color = k >= nfilled ? fg : fgdark;
                            } else {
                                color = k < nfilled ? fg : bg;
                            }
                            drawseg(g, color, n.add(startat, n.mult(fractionrem, segorder != null ? segorder[k] : k)),
                                    fractionrem, cx, cy, diam, diam);
                        }
                        if (showsplits && nswithsplits > 1) {
                            g.setColor(mc);
                            n part = new n(1, nswithsplits);
                            for (int k = 0; k < segs; k++) {
                                drawradius(g, n.add(startat, n.mult(part, k)), cx + diam / 2, startpolyy + h / 2,
                                        diam / 2);
                            }
                        }
                    } else if (upto != null && !sum.gotmult && !sum.gotdiv && fractionfrom == nstartupto) {
                        // Addition or subtraction with upto in this circle: dark for uptoi, fg up
                        // to the remainder, and a bg outline for the rest.
                        drawseg(g, fgdark, startat, uptoi, cx, cy, diam, diam);
                        drawseg(g, fg, n.add(startat, uptoi), n.sub(fractionrem, uptoi), cx, cy, diam, diam);
                        drawseg(g, bg, n.add(startat, fractionrem), n.sub(n.n1, fractionrem), cx, cy, diam, diam);
                        if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()
                                && !multiplying) {
                            varyshow = getvaryfr(fraction, originalfraction);
                            varyshow = u.addn(varyshow, fractionrem);
                            varyshow = u.addn(varyshow, n.n0);
                            varyshow = u.addn(varyshow, n.n1);
                            n.sort(varyshow);
                            for (int k = 0; k < varyshow.length - 1; k++) {
                                g.setColor(n.e(varyshow[k], fraction) ? Color.red : Color.gray);
                                drawradius(g, varyshow[k], cx + diam / 2, cy + diam / 2, diam / 2);
                            }
                            // Labels the jump between upto and the mouse value when adding or
                            // subtracting. lc is u.LCM of upto.d and the gap's d. When it differs
                            // from the gap's d, the first grid point k/lc that passes the n.l test
                            // within 1/48 of the value is used, and its distance from upto is
                            // written as between.v*lc/between.d over lc at the middle angle.
                            if (upto != null && (fractionspec.hasadd() || fractionspec.hassub())) {
                                n diff = n.abs(n.sub(upto, originalfraction));
                                int lc = u.LCM(upto.d, diff.d);
                                n near = new n(1, 48);
                                if (lc != diff.d) {
                                    for (int k = 0; k < lc; k++) {
                                        if (n.l(n.abs(n.sub(fraction, new n(k, lc))), near)) {
                                            n between = n.abs(n.sub(upto, new n(k, lc)));
                                            n label = new n(between.v * lc / between.d, lc, (byte) 2);
                                            if (label.v == 0) {
                                                break;
                                            }
                                            Rectangle rectangle = getrect(n.div(n.add(fraction, upto), 2),
                                                    cx + diam / 2, startpolyy + diam / 2, diam / 2, label);
                                            g.setColor(Color.black);
                                            label.paint(g, nspec, rectangle.x, rectangle.y, rectangle.width,
                                                    rectangle.height);
                                            // When the value passes upto, upto itself is labelled
                                            // too, at half its angle.
                                            if (n.g(fraction, upto) && upto.v != 0) {
                                                n label2 = new n(upto.v * lc / upto.d, lc, (byte) 2);
                                                Rectangle rectangle2 = getrect(n.div(upto, 2), cx + diam / 2,
                                                        startpolyy + diam / 2, diam / 2, label2);
                                                g.setColor(Color.black);
                                                label2.paint(g, nspec, rectangle2.x, rectangle2.y, rectangle2.width,
                                                        rectangle2.height);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (upto != null && (count == 0 || sum.gotmult || sum.gotdiv) && n.l(uptostep, fraction)
                            && uptostep.val() == whole) {
                        // Skip counting carried into the partial circle for multiplication and
                        // division, stopping at fraction.
                        n from = n.n0;
                        do {
                            n to = new n(uptostep.v % uptostep.d, uptostep.d);
                            drawseg(g, dark ? fgdark : fg, n.add(startat, from), n.sub(to, from), cx, cy, diam, diam);
                            from = to;
                            dark = !dark;
                            count++;
                            uptostep = n.add(uptostep, upto);
                        } while (uptostep.val() == whole && n.l(uptostep, fraction) && sum.gotmult);
                        drawseg(g, dark ? fgdark : fg, n.add(startat, from), n.sub(fractionrem, from), cx, cy, diam,
                                diam);
                        if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()
                                && !multiplying) {
                            varyshow = getvaryfr(fraction, originalfraction);
                            varyshow = u.addn(varyshow, fractionrem);
                            varyshow = u.addn(varyshow, n.n0);
                            varyshow = u.addn(varyshow, n.n1);
                            n.sort(varyshow);
                            for (int k = 0; k < varyshow.length - 1; k++) {
                                g.setColor(n.e(varyshow[k], fraction) ? Color.red : Color.gray);
                                drawradius(g, varyshow[k], cx + diam / 2, cy + diam / 2, diam / 2);
                            }
                        }
                    } else {
                        // This sets the field startat to 1/2, so this frame and later ones draw
                        // from the half turn.
                        if (fractionfrom > 0 && upto != null && n.e(fractionrem, new n(1, 2))) {
                            startat = new n(1, 2);
                        }
                        // In vary mode each varyshow run is filled up to the remainder and left bg
                        // beyond it, with a radius at each point, red where it equals the value.
                        if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()
                                && !multiplying) {
                            varyshow = getvaryfr(fraction, originalfraction);
                            varyshow = u.addn(varyshow, fractionrem);
                            varyshow = u.addn(varyshow, n.n0);
                            varyshow = u.addn(varyshow, n.n1);
                            n.sort(varyshow);
                            for (int k = 0; k < varyshow.length - 1; k++) {
                                if (n.l(varyshow[k], fractionrem)) {
                                    drawseg(g, dark ? fgdark : fg, n.add(startat, varyshow[k]),
                                            n.sub(varyshow[k + 1], varyshow[k]), cx, cy, diam, diam);
                                } else {
                                    drawseg(g, bg, n.add(startat, varyshow[k]), n.sub(varyshow[k + 1], varyshow[k]),
                                            cx, cy, diam, diam);
                                }
                                g.setColor(n.e(varyshow[k], fraction) ? Color.red : Color.gray);
                                drawradius(g, n.add(startat, varyshow[k]), cx + diam / 2, cy + diam / 2, diam / 2);
                            }
                        } else {
                            drawseg(g, dark ? fgdark : fg, startat, fractionrem, cx, cy, diam, diam);
                        }
                        // upto beyond the value: dark from the remainder to upto's own remainder
                        // when upto ends in this whole, or to the full turn otherwise.
                        if (upto != null && n.g(upto, fraction)) {
                            if (upto.val() == fractionfrom) {
                                n end = new n(upto.v % upto.d, upto.d);
                                drawseg(g, fgdark, n.add(startat, fractionrem), n.sub(end, fractionrem), cx, cy, diam,
                                        diam);
                                drawseg(g, bg, n.add(startat, end), n.sub(n.n1, end), cx, cy, diam, diam);
                            } else {
                                drawseg(g, fgdark, n.add(startat, fractionrem), n.sub(n.n1, fractionrem), cx, cy, diam,
                                        diam);
                            }
                            if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()
                                    && !multiplying) {
                                varyshow = getvaryfr(fraction, originalfraction);
                                varyshow = u.addn(varyshow, fractionrem);
                                varyshow = u.addn(varyshow, n.n0);
                                varyshow = u.addn(varyshow, n.n1);
                                n.sort(varyshow);
                                for (int k = 0; k < varyshow.length - 1; k++) {
                                    g.setColor(n.e(varyshow[k], fraction) ? Color.red : Color.gray);
                                    drawradius(g, varyshow[k], cx + diam / 2, cy + diam / 2, diam / 2);
                                }
                            }
                        } else if (n.l(fractionrem, n.n1) && (!vary || !demoopt.showsplits && !fractionspec.aresums)) {
                            // Otherwise the empty rest of the circle gets a bg outline, unless the
                            // vary split guides are drawn.
                            drawseg(g, bg, n.add(startat, fractionrem), n.sub(n.n1, fractionrem), cx, cy, diam, diam);
                        }
                    }
                    // Percentages in vary mode: an outline in the marker colour and ten radii
                    // unless the circle is full.
                    if (fractionspec.haspercent() && vary) {
                        // draw marker sticks
                        g.setColor(mc);
                        g.drawOval(cx, cy, diam, diam);
                        if (fractionrem.v != fractionrem.d) {
                            for (int k = 0; k < 10; k++) {
                                drawradius(g, new n(k, 10), cx + diam / 2, startpolyy + h / 2, diam / 2);
                            }
                        }
                    }
                    // A mark with d up to 12 draws a radius at every 1/d from startat; a larger d
                    // draws one thick radius at the mark.
                    if (mark != null) {
                        g.setColor(mc);
                        if (mark.d <= 12) {
                            n part = (mark.v == 1) ? mark : new n(1, mark.d);
                            for (int k = 0; k < mark.d; k++) {
                                if (k == mark.v) {
                                    drawradius(g, n.add(startat, n.mult(part, k)), cx + diam / 2, startpolyy + h / 2,
                                            diam / 2);
                                } else {
                                    drawradius(g, n.add(startat, n.mult(part, k)), cx + diam / 2, startpolyy + h / 2,
                                            diam / 2);
                                }
                            }
                        } else {
                            drawthickradius(g, n.add(startat, mark), cx + diam / 2, startpolyy + h / 2, diam / 2);
                        }
                    }
                    // Percentages outside vary get grey tenths when markers are off or d is 10.
                    if (fractionspec.haspercent() && !vary && (nomarkers || fraction.d == 10)) {
                        g.setColor(Color.darkGray);
                        for (int k = 0; k < 10; k++) {
                            drawradius(g, new n(k, 10), cx + diam / 2, startpolyy + h / 2, diam / 2);
                        }
                    }
                    // hfraction set outside vary shows as a thick radius.
                    if (!vary && hfraction != null) {
                        g.setColor(mc);
                        drawthickradius(g, n.add(startat, hfraction), cx + diam / 2, startpolyy + h / 2, diam / 2);
                    }
                    if (markers != null && !nomarkers) {
                        addmarkers(g, startat, fractionfrom, cx + diam / 2, startpolyy + h / 2, diam / 2);
                    }
                    if (extramarker != null) {
                        addmarker(g, extramarker, startat, cx + diam / 2, startpolyy + h / 2, diam / 2);
                    }
                    // shown counts the circles drawn so far; cx moves on to the next cell.
                    shown++;
                    cx += dx;
                }
                // upto beyond the value: dark full circles up to upto.val(), then a dark partial
                // circle when upto has a remainder and a larger whole part than fraction.
                if (upto != null) // fill in ones up to what should be
                {
                    for (int k = shown; k < upto.val(); k++) {
                        g.setColor(fgdark);
                        g.fillOval(cx, cy, diam, diam);
                        if (showthings) {
                            thing.ghost = false;
                            for (int t = 0; t < thingtot; t++) {
                                thing.paint(g, cx + diam / 2 - thingw * thingtot / 2 + thingw * t,
                                        startpolyy + h / 2 - thingh / 2, thingw, thingh);
                            }
                        }
                        cx += dx;
                    }
                    if (upto.v % upto.d != 0 && upto.v / upto.d > fraction.v / fraction.d) {
                        n part = new n(upto.v % upto.d, upto.d, upto.type);
                        part.denom = fraction.denom;
                        drawseg(g, fgdark, startat, part, cx, cy, diam, diam);
                    }
                }
                // showall outlines the unused cells, so all allowfor circles appear.
                if (showall && this.allowfor > shown) {
                    for (int k = shown; k < this.allowfor; k++) {
                        g.setColor(bg);
                        g.drawOval(cx, cy, diam, diam);
                        if (markers != null && !nomarkers) {
                            addmarkers(g, startat, k, cx + diam / 2, startpolyy + h / 2, diam / 2);
                        }
                        cx += dx;
                    }
                }
                // Single-circle multiplication grid: a light arc to upto and n0.d*n1.d radii.
                if (extradiv && this.allowfor == 1) {
                    g.setColor(Color.lightGray);
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    g.drawArc(firstx, cy, diam, diam, 90, -upto.v * 360 / upto.d - 1);
                    for (int k = 1; k < parts; k++) {
                        drawradius(g, new n(k, parts), firstx + diam / 2, cy + diam / 2, diam / 2);
                    }
                }
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
                break;
            }
            // Number line: each whole is dx = 15/16 of the width over allowfor, and the line is
            // centred. w 640 and allowfor 2 give dx 300, with the left end 20 pixels in.
            case 1: { // number line
                int dx = w * 15 / 16 / allowfor;
                int x = startpolyx + w / 2 - dx * allowfor / 2;
                int x0 = x;
                int bothalf = h / 4;
                int base;
                // With things on the line and no markers, the line sits at the bottom of the box
                // so the things stand above it; otherwise it is at mid height.
                if (showthings && !usemarkers) {
                    base = startpolyy + h;
                } else {
                    base = startpolyy + h / 2;
                }
                // adjustto slides the whole line right by the part of a whole reached so far,
                // dx*v/d.
                if (adjustto != null) {
                    n change = n.sub(adjustto, adjusttofrom);
                    n at = n.add(adjusttofrom, new n(change.v * (int) (sharkGame.gtime() - starttime), change.d * ti));
                    x += dx * at.v / at.d;
                }
                // Things taller than the box shrink to h-3, keeping the image's width-to-height
                // ratio.
                if (showthings && thingh > h - 3) { // too high to fit
                    thingh = h - 3;
                    thingw = thingh * thing.w / thing.h;
                }
                // Multiplication grid of n0.d*n1.d strips across the whole line.
                if (extradiv) {
                    g.setColor(Color.lightGray);
                    int total = dx * allowfor;
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    x = x0;
                    g.drawRect(x, startpolyy, total, h);
                    for (int k = 1; k < parts; k++) {
                        int lx = x + k * total / parts;
                        g.drawLine(lx, startpolyy, lx, startpolyy + h);
                    }
                }
                // dontshowfr records where the arrow would be, then draws no fill.
                if (dontshowfr) {
                    fractionx = x + dx * fractionfrom + dx * fractionrem.v / fractionrem.d;
                    fractionfrom = 0;
                    fractionrem = new n(0, fractionrem.d);
                }
                // Complete wholes: a bar of thick pixels, end ticks half of bothalf high, piece
                // ticks, and things spread evenly over the whole.
                for (int q = 0; q < fractionfrom; q++) {
                    if (wholescolor != null && wholescolor.length > q && wholescolor[q] != null) {
                        g.setColor(wholescolor[q]);
                    } else if (upto != null && q < nstartupto && n.l(upto, fraction)) {
                        g.setColor(fgdark);
                    } else {
                        g.setColor(fg);
                    }
                    g.fillRect(x, base - thick + 1, dx, thick);
                    g.drawLine(x, base - bothalf / 2, x, base);
                    g.drawLine(x + dx - 1, base - bothalf / 2, x + dx - 1, base);
                    if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()
                            && !multiplying) {
                        int split = getvarysplit(fraction, originalfraction);
                        if (split > 1) {
                            g.setColor(mc);
                            for (int p = 0; p < split; p++) {
                                g.drawLine(x + dx * p / split, base - bothalf / 2, x + dx * p / split, base);
                            }
                        }
                    } else if (showsplits && nswithsplits != 0 && !fractionspec.hasdecimals()) {
                        g.setColor(mc);
                        for (int p = 0; p < nswithsplits; p++) {
                            g.drawLine(x + dx * p / nswithsplits, base - bothalf / 2, x + dx * p / nswithsplits, base);
                        }
                    }
                    if (showthings) {
                        if (thingw < 4) {
                            g.setColor(Color.black);
                            drawthingnum2(g, new n(thingtot, 1), x, base - 2, dx, bothalf);
                        } else {
                            thing.ghost = false;
                            for (int p = 0; p < thingtot; p++) {
                                thing.paint(g, x + p * dx / thingtot + dx / thingtot / 2 - thingw / 2,
                                        base - 3 - thingh, thingw, thingh);
                            }
                        }
                    }
                    x += dx;
                }
                // Kept for drawseg, which places things relative to the current whole.
                startx = x;
                widthx = dx;
                // Continuous fill when there is no random order and no pieces: the unfilled rest
                // in bg, the filled part in fg, and an arrow at its end recorded in fractionx and
                // fractiony. The width is dx*rem.v/rem.d, e.g. 300*3/4=225.
                if (!random && !wasrandom
                        && (nswithsplits == 0 || !showsplits || override || fractionspec.hasunits())) {
                    int fillw = dx * fractionrem.v / fractionrem.d;
                    if (contentsonly && fraction.v % fraction.d == 0) {
                        g.drawLine(x, base - bothalf / 2, x, base);
                        g.drawLine(x + dx - 1, base - bothalf / 2, x + dx - 1, base);
                    }
                    if (!contentsonly) {
                        drawseg(g, bg, fractionrem, n.sub(n.n1, fractionrem), x + fillw, startpolyy, dx - fillw,
                                base - startpolyy);
                    }
                    drawseg(g, fg, n.n0, fractionrem, x, startpolyy, fillw, base - startpolyy);
                    if (!dontshowfr) {
                        g.setColor(mc);
                        arrow(g, fractionx = x + fillw, fractiony = base - bothalf, bothalf);
                    }
                } else if (!vary) {
                    // Piece mode: each piece is dx over the piece count, plus 1 so rounding leaves
                    // no gaps, and sits at its segorder slot.
                    int segs = showwhole ? nswithsplits : nfilled;
                    int fillw = dx * fractionrem.v / fractionrem.d;
                    cellh = dx / Math.max(nswithsplits, 1) + 1;
                    fractionrem = new n(1, nswithsplits, fraction.type);
                    fractionrem.denom = fraction.denom;
                    for (int p = 0; p < segs; p++) {
                        if (!contentsonly || p < nfilled) {
                            drawseg(g, p < nfilled ? fg : bg,
                                    new n(segorder != null ? segorder[p] : p, nswithsplits), fractionrem,
                                    x + (segorder != null ? segorder[p] : p) * dx / nswithsplits, startpolyy, cellh,
                                    base - startpolyy);
                        }
                    }
                    if (showsplits) {
                        g.setColor(mc);
                        for (int p = 1; p < segs; p++) {
                            g.drawLine(x + dx * p / segs, base - bothalf / 2, x + dx * p / nswithsplits, base);
                        }
                    }
                    g.setColor(mc);
                    if (wasvary) {
                        arrow(g, fractionx = x + dx * (hfraction.v % hfraction.d) / hfraction.d,
                                fractiony = base - bothalf, bothalf);
                    } else if (!random) {
                        arrow(g, fractionx = x + fillw, fractiony = base - bothalf, bothalf);
                    }
                }
                if (contentsonly) {
                    return;
                }
                // Mark ticks run through every whole up to the current one, and the one at k =
                // mark.d*fractionfrom+mark.v gets an arrow; so shifts them all by the random
                // start. With mark 2/3 and fractionfrom 1, the arrow is at k=5, i.e. x0+5*dx/3.
                if (mark != null) {
                    g.setColor(mc);
                    int so = segorder != null ? segorder[0] : 0;
                    if (mark.d <= 12) {
                        for (int k = 1; k < mark.d * (fractionfrom + 1); k++) {
                            if (k == mark.d * fractionfrom + mark.v) {
                                arrow(g, x0 + dx * (k + so) / mark.d, base - bothalf, bothalf);
                            } else if (!fractionspec.hasdecimals()) {
                                g.drawLine(x0 + dx * (k + so) / mark.d, base - bothalf / 2, x0 + dx * (k + so) / mark.d,
                                        base);
                            }
                        }
                    } else {
                        arrow(g, x0 + dx * (mark.v % mark.d + so) / mark.d - 1, base, bothalf);
                    }
                }
                // vary guides: an arrow at startv and, when startv.v is above zero, a line with
                // the 'start here' caption under it. The part before the start is bg, the run fg
                // and the rest bg, with ticks at each varyshow point and at the mouse.
                if (vary && (demoopt.showsplits || fractionspec.aresums || demoopt.vary)
                        && fractionspec.hasfractions() && !multiplying) {
                    int startw = dx * startv.v / startv.d;
                    g.setColor(mc);
                    arrow(g, x + startw, base - bothalf, bothalf);
                    if (startv.v > 0) {
                        g.drawLine(x + startw, base, x + startw, base + bothalf * 3);
                        if (shfont == null) {
                            shfont = sharkGame.sizeFont(new String[] { starthere }, bothalf * 4,
                                    manager.screenwidth / 8);
                            shm = manager.getFontMetrics(shfont);
                        }
                        g.setFont(shfont);
                        g.drawString(starthere, x + startw, base + bothalf * 3 + shm.getAscent());
                    }
                    if (startseg > 0) {
                        drawseg(g, bg, n.n0, startv, x, startpolyy, startw, base - startpolyy);
                    }
                    n endv = n.add(startv, fractionrem);
                    int endw = dx * endv.v / endv.d;
                    drawseg(g, fg, startv, fractionrem, x + startw, startpolyy, endw - startw, base - startpolyy);
                    if (endw < dx) {
                        drawseg(g, bg, endv, n.sub(n.n1, endv), x + endw, startpolyy, dx - endw, base - startpolyy);
                    }
                    g.setColor(mc);
                    if (demoopt.showsplits || fractionspec.aresums) {
                        for (int p = 0; p < varyshow.length; p++) {
                            int lx = x + dx * varyshow[p].v / varyshow[p].d;
                            g.drawLine(lx, base - bothalf / 2, lx, base);
                        }
                    }
                    int hx = x + dx * (hfraction.v % hfraction.d) / hfraction.d;
                    g.drawLine(hx, base - bothalf / 2, hx, base);
                    // Jump label above the line, found with the same lc search as on circles.
                    if (upto != null && (fractionspec.hasadd() || fractionspec.hassub())) {
                        n diff = n.abs(n.sub(upto, originalfraction));
                        int lc = u.LCM(upto.d, diff.d);
                        n near = new n(1, 48);
                        if (lc != diff.d) {
                            for (int k = 0; k < lc; k++) {
                                if (n.l(n.abs(n.sub(fraction, new n(k, lc))), near)) {
                                    n between = n.abs(n.sub(upto, new n(k, lc)));
                                    n label = new n(between.v * lc / between.d, lc, (byte) 2);
                                    if (label.v == 0) {
                                        break;
                                    }
                                    n mid = n.div(n.add(fraction, upto), 2);
                                    int lx = x + dx * (mid.v % mid.d) / mid.d; // put over segment
                                    g.setColor(Color.black);
                                    label.paint(g, nspec, lx - label.width(nspec) / 2,
                                            base - bothalf / 2 - label.height(nspec), label.width(nspec),
                                            label.height(nspec));
                                    if (n.g(fraction, upto) && upto.v != 0) {
                                        n label2 = new n(upto.v * lc / upto.d, lc, (byte) 2);
                                        n mid2 = n.div(upto, 2);
                                        int lx2 = x + dx * (mid2.v % mid2.d) / mid2.d;
                                        g.setColor(Color.black);
                                        label2.paint(g, nspec, lx2 - label2.width(nspec) / 2,
                                                base - bothalf / 2 - label2.height(nspec), label2.width(nspec),
                                                label2.height(nspec));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // upto beyond the value: grey outlines (with ghost things) for the wholes up to
                // upto.val(), then a partial outline.
                int nextwhole = fractionfrom + 1;
                if (upto != null) {
                    int after = fractionfrom + 1;
                    int px = x + dx;
                    for (int k = after; k < upto.val(); k++) {
                        g.setColor(bg);
                        g.drawLine(px, base, px + dx, base);
                        g.drawLine(px, base - bothalf / 2, px, base);
                        g.drawLine(px + dx - 1, base - bothalf / 2, px + dx - 1, base);
                        if (showthings) {
                            thing.ghost = true;
                            for (int t = 0; t < thingtot; t++) {
                                thing.paint(g, px + t * dx / thingtot + dx / thingtot / 2 - thingw / 2,
                                        base - 3 - thingh, thingw, thingh);
                            }
                        }
                        px += dx;
                    }
                    if (upto.v % upto.d != 0 && upto.v / upto.d > fraction.v / fraction.d) {
                        n part = new n(upto.v % upto.d, upto.d, upto.type);
                        part.denom = fraction.denom;
                        drawseg(g, bg, n.n0, part, px, startpolyy, cellh, base - startpolyy);
                    }
                    int lx = x0;
                    // upto within the value: addition and subtraction darken uptoi in its whole
                    // and redraw splitinto ticks there; multiplication bands the line, one band
                    // per multiple of upto, while the n.le test allows the next one.
                    if (n.le(upto, fraction)) {
                        if (!sum.gotmult) {
                            g.setColor(fgdark);
                            g.fillRect(lx + dx * nstartupto, base - thick + 1, dx * uptoi.v / uptoi.d, thick);
                            if (this.splitinto != 0 && !fractionspec.hasunits()) { // divisive mode
                                g.setColor(mc);
                                new n(1, this.splitinto);
                                for (int q = 0; q < this.splitinto; q++) {
                                    int sx = lx + dx * nstartupto + dx * q / nswithsplits;
                                    g.drawLine(sx, base - bothalf / 2, sx, base);
                                }
                            }
                        } else {
                            n at = n.n0;
                            int k = 0;
                            while (n.le(n.add(at, upto), fraction)) {
                                // Bands alternate fg and fgdark; with gotadd every band is dark.
                                g.setColor(((k & 1) != 1 && !sum.gotadd) ? fg : fgdark);
                                g.fillRect(lx + dx * at.v / at.d, base - thick + 1, dx * upto.v / upto.d, thick);
                                at = n.add(at, upto);
                                k++;
                            }
                        }
                    } else {
                        // upto above the value: the bar from the value to upto is dark.
                        g.setColor(fgdark);
                        g.fillRect(lx + dx * fraction.v / fraction.d, base - thick + 1,
                                dx * upto.v / upto.d - dx * fraction.v / fraction.d, thick);
                    }
                    nextwhole = after;
                }
                if (showall && nextwhole < this.allowfor) {
                    int px = x0 + dx * nextwhole;
                    for (int k = nextwhole; k < this.allowfor; k++) {
                        g.setColor(bg);
                        g.drawLine(px, base, px + dx, base);
                        g.drawLine(px, base - bothalf / 2, px, base);
                        g.drawLine(px + dx - 1, base - bothalf / 2, px + dx - 1, base);
                        px += dx;
                    }
                }
                g.setColor(bg);
                // Number of whole labels: one past the current whole, extended to upto, or to
                // allowfor+1 with showall.
                int labeltot = (upto == null) ? fractionfrom + 2 : Math.max(fractionfrom + 2, upto.v / upto.d + 1);
                if (showall) {
                    labeltot = Math.max(labeltot, this.allowfor + 1);
                }
                // Decimal ticks: one place gives tenths with a longer middle tick. Two or three
                // places give hundredths, longest at 50, then tens, then fives, with labels every
                // ten when justhundredths is set.
                if (!override && (!fractionspec.hasunits() || this.splitinto <= 1)) {
                    switch (fractionspec.decimalplaces()) {
                        case 1:
                            for (int p = 0; p <= fractionfrom; p++) {
                                for (int i = 1; i < 10; i++) {
                                    int tx = x0 + p * dx + i * dx / 10;
                                    int th = (i == 5) ? bothalf * 3 / 4 : bothalf / 4;
                                    g.drawLine(tx, base - th, tx, base + th);
                                }
                            }
                            break;
                        case 2:
                        case 3:
                            if (nspec == null) {
                                nspec = new n.nspec();
                                n.sizefont(new String[] { "1" }, nspec, w / 8, bothalf);
                            }
                            for (int p = 0; p <= fractionfrom; p++) {
                                for (int i = 1; i < 100; i++) {
                                    int tx = x0 + p * dx + i * dx / 100;
                                    int th = (i % 10 == 0) ? bothalf / 2 : (i % 5 == 0) ? bothalf / 4 : bothalf / 8;
                                    if (i == 50) {
                                        th = bothalf * 3 / 4;
                                    }
                                    g.drawLine(tx, base - th, tx, base + th);
                                    if (i % 10 == 0 && justhundredths) {
                                        n label = new n(i, 100, (byte) 6);
                                        int width = label.width(nspec);
                                        int height = label.height(nspec);
                                        label.paint(g, nspec, tx - width / 2, base - bothalf * 3 / 4 - height, width,
                                                height);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // With override, or units and splitinto above 1, each whole gets splitinto
                    // ticks with a longer middle one.
                    for (int p = 0; p < this.allowfor; p++) {
                        for (int i = 1; i < this.splitinto; i++) {
                            int tx = x0 + p * dx + i * dx / this.splitinto;
                            int th = (i == this.splitinto / 2) ? bothalf / 4 : bothalf / 8;
                            g.drawLine(tx, base - th, tx, base + th);
                        }
                    }
                }
                // Whole labels, each with a heavy tick. With units[0] above 0 the label comes from
                // fractionspec.type2; if it is wider than three quarters of a whole, the text
                // before the first non-digit goes on a line above.
                for (int p = 0; p < labeltot; p++) {
                    if (!vary || markwholes) {
                        if (nspec == null) {
                            nspec = new n.nspec();
                            n.sizefont(new String[] { "1" }, nspec, w / 8, bothalf);
                        }
                        g.setFont(nspec.f);
                        String s = String.valueOf(p);
                        if (p > 0 && units[0] > 0) {
                            s = fractionspec.type2(new n(p, 1), disp, units).display();
                            if (n.width(nspec, s) > dx * 3 / 4) {
                                int split = u.scanfornot(s, "0123456789"); //$NON-NLS-1$
                                String s1 = s.substring(0, split);
                                g.drawString(s1, x0 - nspec.m.stringWidth(s1) / 2 + p * dx,
                                        base - bothalf * 4 / 3 - nspec.m.getAscent());
                                s = s.substring(split);
                            }
                        }
                        g.drawString(s, x0 - nspec.m.stringWidth(s) / 2 + p * dx, base - bothalf * 4 / 3);
                    }
                    g.fillRect(x0 - 1 + p * dx, base - bothalf, 3, bothalf + 1);
                }
                // extramarker: a grey stem from the line and its value written below.
                if (extramarker != null) {
                    if (nspec == null) {
                        nspec = new n.nspec();
                        n.sizefont(new String[] { "1" }, nspec, w / 8, bothalf);
                    }
                    int width = extramarker.width(nspec);
                    int mx = x0 + dx * extramarker.v / extramarker.d - width / 2;
                    int height = extramarker.height(nspec);
                    int my = base + bothalf + height;
                    g.setColor(Color.gray);
                    g.fillRect(mx + width / 2 - 1, base - 4, 2, my - base + 4);
                    g.setColor(Color.black);
                    extramarker.paint(g, nspec, mx, my, width, height);
                }
                // Markers: each label is centred on its value. Types 9 and 7 are rounded to a
                // whole or a tenth and sit above the line. A label that overlaps an earlier one
                // (with a third more width as margin) moves down one label height, and the check
                // starts over.
                if (markers != null && !nomarkers) {
                    if (nspec == null) {
                        nspec = new n.nspec();
                        n.sizefont(new String[] { "1" }, nspec, w / 8, bothalf);
                    }
                    int[] mx = new int[markers.length];
                    int[] my = new int[markers.length];
                    int[] mw = new int[markers.length];
                    int height = markers[0].height(nspec);
                    for (int i = 0; i < mx.length; i++) {
                        if (markerbg != null && markerbg.length > i && markerbg[i] != null) {
                            String s;
                            if (!override && fractionspec.hasfractions() && u.commonfactor(markers[i].d, markers[i].v)
                                    && (markers[i].v % markers[i].d != 0 || markers[i].v == markers[i].d)) {
                                s = markers[i].toString() + " = " + new n(markers[i].v, markers[i].d).toString(); // $NON-NLS-1$
                            } else if (!override && fractionspec.compare && units[0] > 0) {
                                s = fractionspec.type1(markers[i], disp, units).toString() + " = "
                                        + fractionspec.type2(markers[i], disp, units).toString(); // $NON-NLS-1$
                            } else {
                                s = markers[i].toString();
                            }
                            mw[i] = n.width(nspec, s);
                        } else {
                            mw[i] = markers[i].width(nspec);
                        }
                        if (markers[i].type == 9) {
                            // (v*2+d)/d/2 rounds to the nearest whole: 7/4 gives 18/4=4, then 2.
                            mx[i] = x0 + dx * ((markers[i].v * 2 + markers[i].d) / markers[i].d / 2) - mw[i] / 2;
                        } else if (markers[i].type == 7) {
                            // The same rounding in tenths: (v*20+d)/d/2, divided by 10.
                            mx[i] = x0 + dx * ((markers[i].v * 20 + markers[i].d) / markers[i].d / 2) / 10
                                    - mw[i] / 2;
                        } else {
                            mx[i] = x0 + dx * markers[i].v / markers[i].d - mw[i] / 2;
                        }
                        my[i] = base + bothalf;
                        if (markers[i].type == 9 || markers[i].type == 7) {
                            my[i] = base - bothalf * 4;
                        }
                        // move down until clear of the earlier labels
                        for (int p = 0; p < i; p++) {
                            if (mx[p] + mw[p] * 4 / 3 > mx[i] && mx[p] <= mx[i] + mw[i] * 4 / 3
                                    && my[p] + height > my[i] && my[p] <= my[i] + height) {
                                my[i] += height;
                                p = -1;
                            }
                        }
                    }
                    g.setColor(Color.gray);
                    for (int i = 0; i < mx.length; i++) {
                        // Grey stems join each label to the line, from above or below.
                        if (my[i] < base) {
                            g.fillRect(mx[i] + mw[i] / 2 - 1, my[i] + height, 2, base - my[i] - height);
                        } else {
                            g.fillRect(mx[i] + mw[i] / 2 - 1, base - 4, 2, my[i] - base + 4);
                        }
                    }
                    // justmarker draws stems only. Labels with a markerbg colour get a filled box
                    // and, for values u.commonfactor reports or unit comparisons, a second form
                    // after '='. Their x is kept inside the screen width.
                    if (!justmarker) {
                        g.setColor(Color.black);
                        for (int i = 0; i < mx.length; i++) {
                            if (markerbg != null && markerbg.length > i && markerbg[i] != null) {
                                String s;
                                if (!override && fractionspec.hasfractions()
                                        && u.commonfactor(markers[i].d, markers[i].v)
                                        && (markers[i].v % markers[i].d != 0 || markers[i].v == markers[i].d)) {
                                    s = markers[i].toString() + " = " + new n(markers[i].v, markers[i].d).toString(); // $NON-NLS-1$
                                } else if (!override && fractionspec.compare && fractionspec.hasunits()) {
                                    s = fractionspec.type1(markers[i], disp, units).toString() + " = "
                                            + fractionspec.type2(markers[i], disp, units).toString(); // $NON-NLS-1$
                                } else {
                                    s = markers[i].toString();
                                }
                                g.setColor(markerbg[i]);
                                int width = n.width(nspec, s);
                                int lx = Math.max(0, Math.min(manager.screenwidth - width, mx[i] + mw[i] / 2 - width / 2));
                                g.fillRect(lx, my[i] + 3, width, height);
                                g.setColor(Color.black);
                                n.paint(g, nspec, s, lx, my[i] + 3, width, height);
                            } else {
                                markers[i].paint(g, nspec, Math.max(0, Math.min(manager.screenwidth - mw[i], mx[i])),
                                        my[i], mw[i], height);
                            }
                        }
                    }
                }
                break;
            }
            // Beaker: unit is the height of one whole, (h-3*gap)/allowfor, and the liquid level is
            // measured up from gap above the box bottom.
            case 2: { // beaker
                g.setColor(fg);
                int unit = (h - gap * 3) / this.allowfor;
                int bw;
                if (usemarkers) {
                    bw = w - gap2 * 8;
                } else {
                    bw = w - gap2 * 4;
                }
                int bx = startpolyx + gap2 * 2;
                int by = startpolyy + gap2 * 2;
                // Scale font sized once from a sample label: a wide sample with override, short
                // rows for more than 5 wholes, taller rows otherwise.
                if (nspec == null) {
                    nspec = new n.nspec();
                    if (override) {
                        n.sizefont(new String[] { "1000ml" }, nspec, w / 2, h / 20); // $NON-NLS-1$
                    } else if (allowfor > 5) {
                        n.sizefont(new n[] { fractionspec.type2(new n(3, 1), disp, units) }, nspec, w / 8, h / 20);
                    } else {
                        n.sizefont(new n[] { fractionspec.type2(new n(3, 1), disp, units) }, nspec, w / 8,
                                h / this.allowfor / 3);
                    }
                }
                // unit 100 with fractionfrom 1 and remainder 1/2 gives a level of 100+50=150.
                int level = unit * fractionfrom + unit * fractionrem.v / fractionrem.d;
                int top = startpolyy + h - gap - level;
                fractiony = top;
                fractionx = bx;
                // Pouring tilts the liquid's surface. Three shapes are tried in order: a
                // four-point slab while the tilted surface stays inside the glass, a triangle in
                // the low corner once little is left, and a curved stream over the lip with the
                // remaining body.
                if (pouring) {
                    int tilt = (int) (bw * Math.tan(-angle));
                    int fillh = level - tilt / 2;
                    if (top + level - fillh < top + level && top + level - tilt - fillh >= startpolyy) {
                        g.fillPolygon(new int[] { bx, bx, bx + bw, bx + bw },
                                new int[] { top + level - tilt - fillh, top + level, top + level, top + level - fillh },
                                4);
                    } else {
                        int spread = (int) Math.sqrt(bw * level * 2 / Math.tan(-angle));
                        int rise = (int) (spread * Math.tan(-angle));
                        if (top + level - rise > startpolyy && spread < bw) {
                            g.fillPolygon(new int[] { bx, bx, bx + spread },
                                    new int[] { top + level - rise, top + level, top + level }, 3);
                        } else {
                            // liquid pouring over the lip
                            Polygon polygon = new Polygon();
                            u.drawcurve(polygon, bx, startpolyy, -angle + Math.PI,
                                    startpolyx + (int) (gap * 8 * Math.cos(-angle + Math.PI / 2 + 0.2617993877991494))
                                            - gap2 * 3 / 2,
                                    startpolyy + (int) (gap * 8 * Math.sin(-angle + Math.PI / 2 + 0.2617993877991494)),
                                    -angle + Math.PI / 2);
                            u.drawcurve(polygon,
                                    startpolyx + (int) (gap * 8 * Math.cos(-angle + Math.PI / 2 + 0.2617993877991494))
                                            + gap2 * 3 / 2,
                                    startpolyy + (int) (gap * 8 * Math.sin(-angle + Math.PI / 2 + 0.2617993877991494)),
                                    angle - Math.PI / 2, bx, startpolyy + (int) (gap * Math.cos(-angle / 2.0)),
                                    angle - Math.PI);
                            g.fillPolygon(polygon);
                            int rightpoint = startpolyy + (int) (bw * Math.tan(-angle));
                            if (rightpoint < top + level) {
                                g.fillPolygon(new int[] { bx, bx, bx + bw, bx + bw },
                                        new int[] { startpolyy, top + level, top + level, rightpoint }, 4);
                            } else {
                                int reach = (int) ((h - gap) * Math.tan(Math.PI / 2 + angle));
                                g.fillPolygon(new int[] { bx, bx, bx + reach },
                                        new int[] { startpolyy, top + level, top + level }, 3);
                            }
                        }
                    }
                } else if (justmarker) {
                    // justmarker shows only a black pointer beside the level.
                    g.setColor(Color.black);
                    int a = bw / 4;
                    g.fillRect(bx + bw + a, top - 2, a, 5);
                    g.fillPolygon(new int[] { bx + bw + a, bx + bw + a, bx + bw },
                            new int[] { top - a / 4, top + a / 4, top }, 3);
                } else {
                    g.fillRect(bx, top, bw, level);
                }
                // upto in the beaker: addition and subtraction darken the whole part and the uptoi
                // slice at nstartupto; multiplication darkens alternate multiples; upto above the
                // value darkens from the level up to it.
                if (upto != null) {
                    if (n.le(upto, fraction)) {
                        g.setColor(fgdark);
                        if (!sum.gotmult) {
                            g.setColor(fgdark);
                            if (nwholeto > 0) {
                                g.fillRect(bx, top + level - unit * nwholeto, bw, unit * nwholeto);
                            }
                            g.fillRect(bx, top + level - unit * nstartupto - unit * uptoi.v / uptoi.d, bw,
                                    unit * uptoi.v / uptoi.d);
                        } else {
                            n at = upto;
                            int i = 0;
                            // The loop runs while the n.le test holds under gotmult, and at least
                            // once; only odd-numbered bands are filled, so they alternate with the
                            // fg below.
                            for (; n.le(at, fraction) && sum.gotmult || i < 1; at = n.add(at, upto), i++) {
                                if ((i & 1) == 1) {
                                    g.fillRect(bx, top + level - unit * at.v / at.d, bw, unit * upto.v / upto.d);
                                }
                            }
                            n prev;
                            if ((i & 1) == 1 && n.g(fraction, prev = n.sub(at, upto))) {
                                n rest = n.sub(fraction, prev);
                                g.fillRect(bx, top + level - unit * fraction.v / fraction.d, bw, unit * rest.v / rest.d);
                            }
                        }
                    } else {
                        g.setColor(fgdark);
                        g.fillRect(bx, top + level - unit * upto.v / upto.d, bw,
                                unit * upto.v / upto.d - unit * fraction.v / fraction.d);
                    }
                }
                // Vary split ticks on the left fifth of each complete whole, measured up from the
                // bottom.
                if (!pouring && fraction.v > fraction.d) {
                    int wholes = fraction.v % fraction.d != 0 ? fraction.val() : fraction.val() - 1;
                    if (vary && (demoopt.showsplits || fractionspec.aresums) && !multiplying && !showsplits) {
                        int split = getvarysplit(fraction, originalfraction);
                        if (split > 1) {
                            g.setColor(mc);
                            for (int p = 0; p < wholes; p++) {
                                for (int q = 1; q < split; q++) {
                                    top = startpolyy + h - gap - unit * p - unit * q / split;
                                    g.drawLine(bx, top, bx + bw / 5, top);
                                }
                            }
                        }
                    }
                }
                // Wholes with their own colour are repainted in it, counted from the bottom of the
                // liquid.
                if (wholescolor != null) {
                    for (int i = 0; i < fraction.val(); i++) {
                        if (wholescolor.length > i && wholescolor[i] != null) {
                            g.setColor(wholescolor[i]);
                            g.fillRect(bx, top + level - unit * (i + 1), bw, unit);
                        }
                    }
                }
                // Graduations on the right: long at each whole, medium every nswithsplits/2
                // pieces, short otherwise. With 3 pieces nswithsplits/2 is 1, so every line that
                // is not a whole is medium.
                if (nswithsplits >= 2) {
                    int total = this.allowfor * nswithsplits;
                    new n(1, nswithsplits, fraction.type).denom = fraction.denom;
                    if (showsplits) {
                        g.setColor(mc);
                        for (int p = 0; p <= total; p++) {
                            int ly = startpolyy + h - gap - unit * p / nswithsplits;
                            g.drawLine(p % nswithsplits == 0 ? bx + bw * 2 / 3
                                    : p % (nswithsplits / 2) == 0 ? bx + bw * 3 / 4 : bx + bw * 5 / 6, ly, bx + bw, ly);
                        }
                    }
                }
                // Jump label beside the liquid, found the same way as on circles.
                if (vary && upto != null && (fractionspec.hasadd() || fractionspec.hassub())) {
                    n diff = n.abs(n.sub(upto, originalfraction));
                    int lc = u.LCM(upto.d, diff.d);
                    n near = new n(1, 48);
                    if (lc != diff.d) {
                        for (int k = 0; k < lc; k++) {
                            if (n.l(n.abs(n.sub(fraction, new n(k, lc))), near)) {
                                n between = n.abs(n.sub(upto, new n(k, lc)));
                                n label = new n(between.v * lc / between.d, lc, (byte) 2);
                                if (label.v == 0) {
                                    break;
                                }
                                n mid = n.div(n.add(fraction, upto), 2);
                                int ly = startpolyy + h - gap - unit * mid.v / mid.d;
                                g.setColor(Color.black);
                                int width = label.width(nspec);
                                int height = label.height(nspec);
                                label.paint(g, nspec, bx + bw / 2, ly - height / 2, width, height);
                                if (n.g(fraction, upto) && upto.v != 0) {
                                    n label2 = new n(upto.v * lc / upto.d, lc, (byte) 2);
                                    n mid2 = n.div(upto, 2);
                                    int ly2 = startpolyy + h - gap - unit * mid2.v / mid2.d;
                                    g.setColor(Color.black);
                                    int width2 = label2.width(nspec);
                                    int height2 = label2.height(nspec);
                                    label2.paint(g, nspec, bx + bw / 2, ly2 - height2 / 2, width2, height2);
                                }
                                break;
                            }
                        }
                    }
                }
                if (mark != null) {
                    g.setColor(mc);
                    if (mark.d <= 12) {
                        for (int i = 1; i < mark.d; i++) {
                            int ly = startpolyy + h - gap - unit * fractionfrom - unit * i / mark.d;
                            if (i == mark.v) {
                                g.fillRect(bx, ly - 1, bw, 3);
                            } else {
                                g.drawLine(bx, ly, bx + bw, ly);
                            }
                        }
                    } else {
                        g.fillRect(bx, by + unit * allowfor - unit * fractionfrom - unit * mark.v / mark.d - 1, bw, 3);
                    }
                }
                // extramarker: a red line across at its value, with the label on the right.
                if (extramarker != null) {
                    if (nspecmarkers == null) {
                        nspecmarkers = new n.nspec();
                        n.sizefont(new String[] { "1" }, nspecmarkers, w / 8, h / 24); // $NON-NLS-1$
                    }
                    int width = extramarker.width(nspecmarkers);
                    int rx = bx + bw;
                    int ly = startpolyy + h - gap - unit * extramarker.v / extramarker.d;
                    int height = extramarker.height(nspecmarkers);
                    g.setColor(Color.red);
                    g.drawLine(bx, ly, rx, ly);
                    int startx3 = rx;
                    int wid = extramarker.width(nspecmarkers);
                    startx3 = Math.min(startx3, origRight - wid);
                    startx3 = startpolyx - wid;
                    g.setColor(Color.black);
                    extramarker.paint(g, nspecmarkers, rx, ly - height / 2, width, height);
                }
                // Marker lines in red (except at fraction itself) with labels to the right, each
                // moved right past any earlier label it would overlap.
                if (markers != null && !nomarkers) {
                    if (nspecmarkers == null) {
                        nspecmarkers = new n.nspec();
                        n.sizefont(new n[] { fractionspec.type2(new n(3, 1), disp, units) }, nspecmarkers, w / 8,
                                h / 24);
                    }
                    int[] mx = new int[markers.length];
                    int[] my = new int[markers.length];
                    int[] mw = new int[markers.length];
                    int height = markers[0].height(nspecmarkers);
                    for (int i = 0; i < mx.length; i++) {
                        mw[i] = markers[i].width(nspecmarkers);
                        mx[i] = bx + bw;
                        my[i] = startpolyy + h - gap - unit * markers[i].v / markers[i].d;
                        if (!n.e(markers[i], fraction)) {
                            g.setColor(Color.red);
                            g.drawLine(bx, my[i], bx + bw, my[i]);
                        }
                        // move right until clear of the earlier labels
                        for (int p = 0; p < i; p++) {
                            if (mx[p] + mw[p] * 4 / 3 > mx[i] && mx[p] < mx[i] + mw[i] * 4 / 3
                                    && my[p] + height > my[i] && my[p] < my[i] + height) {
                                mx[i] = mx[p] + mw[p] * 4 / 3;
                                p = -1;
                            }
                        }
                    }
                    g.setColor(Color.gray);
                    g.setColor(Color.black);
                    if (!justmarker) {
                        for (int i = 0; i < mx.length; i++) {
                            // Labels with a markerbg colour get a box. override or unit
                            // comparisons put it left of the beaker; otherwise it is kept left of
                            // origRight.
                            if (markerbg != null && markerbg.length > i && markerbg[i] != null) {
                                String s;
                                if (!override && fractionspec.hasfractions()
                                        && u.commonfactor(markers[i].d, markers[i].v)
                                        && (markers[i].v % markers[i].d != 0 || markers[i].v == markers[i].d)) {
                                    s = markers[i].toString() + " = " + new n(markers[i].v, markers[i].d).toString(); // $NON-NLS-1$
                                } else if (!override && fractionspec.compare && fractionspec.hasunits()) {
                                    s = fractionspec.type1(markers[i], disp, units).toString() + " = "
                                            + fractionspec.type2(markers[i], disp, units).toString(); // $NON-NLS-1$
                                } else {
                                    s = markers[i].toString();
                                }
                                g.setColor(markerbg[i]);
                                int wid = n.width(nspecmarkers, s);
                                int lx = Math.min(mx[i], origRight - wid);
                                if (override || fractionspec.compare && fractionspec.hasunits()) {
                                    lx = startpolyx - wid;
                                }
                                g.fillRect(lx, my[i] - height / 2, wid, height);
                                g.setColor(Color.black);
                                n.paint(g, nspecmarkers, s, lx, my[i] - height / 2, wid, height);
                            } else if (!override && fractionspec.compare && units[0] > 0) {
                                String s = fractionspec.type1(markers[i], disp, units).toString() + " = " //$NON-NLS-1$
                                        + fractionspec.type2(markers[i], disp, units).toString();
                                int wid = n.width(nspec, s);
                                n.paint(g, nspec, s, mx[i] + wid > manager.screenwidth ? startpolyx - wid : mx[i],
                                        my[i] - height / 2, wid, height);
                            } else {
                                markers[i].paint(g, nspecmarkers, mx[i], my[i] - height / 2, mw[i], height);
                            }
                        }
                    }
                }
                // vary lines at each varyshow point within the current whole, plus lines at the
                // value and at the bottom and top of that whole.
                if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()
                        && !multiplying) {
                    varyshow = getvaryfr(fraction, originalfraction);
                    g.setColor(mc);
                    for (int p = 0; p < varyshow.length; p++) {
                        int ly = startpolyy + h - gap
                                - unit * (fractionfrom * varyshow[p].d + varyshow[p].v) / varyshow[p].d;
                        g.drawLine(bx, ly, bx + bw, ly);
                    }
                    // show where over fraction is to avoid confusion.
                    int ly = startpolyy + h - gap - unit * fraction.v / fraction.d;
                    g.drawLine(bx, ly, bx + bw, ly);
                    int ly2 = startpolyy + h - gap - unit * (fractionfrom + 1);
                    g.drawLine(bx, ly2, bx + bw, ly2);
                    if (fractionfrom > 0) {
                        int ly3 = startpolyy + h - gap - unit * fractionfrom;
                        g.drawLine(bx, ly3, bx + bw, ly3);
                    }
                }
                // Multiplication grid: n0.d*n1.d lines over the whole height.
                if (extradiv) {
                    g.setColor(Color.lightGray);
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    for (int q = 1; q < parts; q++) {
                        int ly = startpolyy + h - gap - unit * this.allowfor * q / parts;
                        g.drawLine(bx, ly, bx + bw, ly);
                    }
                }
                // Glass: lip arcs, walls, floor and a scale. Labels are placed every labelstep
                // wholes, taken from u.tenpower by the digit count of allowfor-1 when allowfor is
                // above 20. disp[1] of 2 or 3 uses type1 labels instead of type2.
                if (!contentsonly) {
                    g.setColor(Color.black);
                    g.drawArc(startpolyx, startpolyy + gap2, gap2 * 2, gap * 2, 90, -90);
                    g.drawArc(bx + bw, startpolyy + gap2, gap2 * 2, gap * 2, 180, -90);
                    g.drawLine(bx, by, bx, startpolyy + h - gap);
                    g.drawLine(bx + bw, by, bx + bw, startpolyy + h - gap);
                    g.drawLine(bx, startpolyy + h - gap, bx + bw, startpolyy + h - gap);
                    int labelstep = allowfor > 20 ? u.tenpower[u.numberlen(allowfor - 1) - 1] : 1;
                    for (int p = 0; p < allowfor; p += labelstep) {
                        int ly = startpolyy + h - gap - (h - gap * 3) / this.allowfor * (p + labelstep);
                        g.drawLine(startpolyx + gap2 * 2, ly, startpolyx + gap2 * 3, ly);
                        final n numberlabel;
                        if (disp[1] != 2 && disp[1] != 3) {
                            numberlabel = fractionspec.type2(new n(p + labelstep, 1), disp, units);
                        } else {
                            numberlabel = fractionspec.type1(new n(p + labelstep, 1), disp, units);
                        }
                        numberlabel.paint(g, nspec, startpolyx + gap2 * 3, ly - h / 16, numberlabel.width(nspec),
                                h / 8);
                    }
                }
                break;
            }
            case 3: { // things
                g.setColor(fg);
                // Things: each whole is a box w/allowfor wide holding thingtot things at the
                // thingx/thingy offsets from setupobjects. Complete boxes draw every thing solid.
                int boxw = w / this.allowfor;
                if (extradiv) {
                    g.setColor(Color.lightGray);
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    g.drawRect(startpolyx, startpolyy, w, h);
                    for (int q = 1; q < parts; q++) {
                        if (vertdivide) {
                            int lx = startpolyx + w * q / parts;
                            g.drawLine(lx, startpolyy, lx, startpolyy + h);
                        } else {
                            int ly = startpolyy + h * q / parts;
                            g.drawLine(startpolyx, ly, startpolyx + w, ly);
                        }
                    }
                }
                for (int p = 0; p < fractionfrom; p++) {
                    int bx = startpolyx + boxw * p;
                    for (int q = 0; q < thingtot; q++) {
                        thing.ghost = false;
                        thing.paint(g, bx + thingx[q] - thingw / 2, startpolyy + thingy[q] - thingh / 2, thingw,
                                thingh);
                    }
                    g.setColor(bg);
                    g.drawRect(bx, startpolyy, boxw, h);
                }
                int bx = startpolyx + boxw * fractionfrom;
                // chosen things are solid: thingtot*rem.v/rem.d, e.g. 12*3/4=9. Outside vary, the
                // cut position comes from the remainder instead of the mouse.
                int chosen = thingtot * fractionrem.v / fractionrem.d;
                if (!vary) {
                    midx = bx + boxw * fractionrem.v / fractionrem.d;
                    midy = startpolyy + h * fractionrem.v / fractionrem.d;
                }
                g.setColor(fg);
                n cut;
                // cut is the cut line's position as a share of the box. It is drawn 3 pixels wide
                // unless a random order cuts the box into pieces.
                if (vertdivide) {
                    cut = new n(Math.max(bx, Math.min(bx + boxw, midx)) - bx, boxw);
                    if (segorder == null) {
                        g.fillRect(Math.max(bx, Math.min(bx + boxw, midx)) - 1, startpolyy, 3, h);
                    }
                } else {
                    cut = new n(Math.max(startpolyy, Math.min(startpolyy + h, midy)) - startpolyy, h);
                    if (segorder == null) {
                        g.fillRect(bx, Math.max(startpolyy, Math.min(startpolyy + h, midy)) - 1, boxw, 3);
                    }
                }
                // Mark: a box outline and mark.d-1 lines, with the mark.v line thick.
                if (mark != null) {
                    g.setColor(mc);
                    g.drawRect(bx, startpolyy, boxw, h);
                    for (int q = 1; q < mark.d; q++) {
                        if (mark.v == q) {
                            if (vertdivide) {
                                g.fillRect(bx + boxw * q / mark.d - 1, startpolyy, 3, h);
                            } else {
                                g.fillRect(bx, startpolyy + h * q / mark.d - 1, boxw, 3);
                            }
                        } else if (vertdivide) {
                            g.drawLine(bx + boxw * q / mark.d, startpolyy, bx + boxw * q / mark.d, startpolyy + h);
                        } else {
                            g.drawLine(bx, startpolyy + h * q / mark.d, bx + boxw, startpolyy + h * q / mark.d);
                        }
                    }
                }
                // With a mark, the things tile a grid so each mark band holds the same count. With
                // vertdivide, boxw 300, mark.d 3, thingtot 12 and h 400, each cell is 100 by 100
                // and thing q sits in column q/4, row q%4.
                if (mark != null) // tile sizes that match the marks
                {
                    if (vertdivide) {
                        cellh = boxw / mark.d;
                        grid = h / (thingtot / mark.d);
                    } else {
                        cellh = boxw / (thingtot / mark.d);
                        grid = h / mark.d;
                    }
                }
                // changes[q] is the first thing index past division q, so each thing can be kept
                // between the lines around it.
                int[] changes = null;
                if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()) {
                    g.setColor(Color.gray);
                    for (int q = 0; q < varyshow.length; q++) {
                        if (vertdivide) {
                            g.drawLine(bx + boxw * varyshow[q].v / varyshow[q].d, startpolyy,
                                    bx + boxw * varyshow[q].v / varyshow[q].d, startpolyy + h);
                        } else {
                            g.drawLine(bx, startpolyy + h * varyshow[q].v / varyshow[q].d, bx + boxw,
                                    startpolyy + h * varyshow[q].v / varyshow[q].d);
                        }
                    }
                    changes = new int[varyshow.length];
                    for (int q = 0; q < varyshow.length; q++) {
                        // The entry that is cut itself, compared by reference, keeps the exact
                        // chosen count; the others use thingtot*v/d.
                        if (varyshow[q] == cut) {
                            changes[q] = chosen;
                        } else {
                            changes[q] = thingtot * varyshow[q].v / varyshow[q].d;
                        }
                    }
                } else if (showsplits && fractionspec.hasfractions()) {
                    // Without vary, pieces of 1/d get grey lines, with changes at
                    // thingtot*(q+1)/d.
                    changes = new int[fraction.d - 1];
                    varyshow = new n[fraction.d - 1];
                    startv = n.n0;
                    g.setColor(Color.gray);
                    for (int q = 0; q < changes.length; q++) {
                        changes[q] = thingtot * (q + 1) / fraction.d;
                        varyshow[q] = new n(q + 1, fraction.d);
                        if (vertdivide) {
                            g.drawLine(bx + boxw * (q + 1) / fraction.d, startpolyy,
                                    bx + boxw * (q + 1) / fraction.d, startpolyy + h);
                        } else {
                            g.drawLine(bx, startpolyy + h * (q + 1) / fraction.d, bx + boxw,
                                    startpolyy + h * (q + 1) / fraction.d);
                        }
                    }
                }
                int thingsdone = 0;
                for (int q = 0; q < thingtot; q++) {
                    thing.ghost = q >= chosen;
                    int tx;
                    int ty;
                    // With a mark, things fill the grid cells in index order.
                    if (mark != null) // tile in rows
                    {
                        if (vertdivide) {
                            thing.paint(g, tx = bx + cellh * (q / (thingtot / mark.d)) + cellh / 2 - thingw / 2,
                                    ty = startpolyy + grid * (q % (thingtot / mark.d)) + grid / 2 - thingh / 2,
                                    thingw, thingh);
                        } else {
                            thing.paint(g, tx = bx + cellh * (q % (thingtot / mark.d)) + cellh / 2 - thingw / 2,
                                    ty = startpolyy + grid * (q / (thingtot / mark.d)) + grid / 2 - thingh / 2,
                                    thingw, thingh);
                        }
                    } else {
                        // Random piece order: thing q belongs to piece q/(thingtot/d). In vary
                        // mode it is solid only between startv and the cut; otherwise it is solid
                        // by u.inlistpos of its piece in segorder against fraction.v.
                        if (segorder != null && thingtot * fractionrem.v % fractionrem.d == 0) {
                            int seg = q / (thingtot / fraction.d);
                            if (vary && varyshow != null) {
                                thing.ghost = q < thingtot * startv.v / startv.d || q >= thingtot * cut.v / cut.d;
                            } else {
                                thing.ghost = u.inlistpos(segorder, seg) >= fraction.v;
                            }
                        }
                        tx = bx + thingx[q] - thingw / 2;
                        ty = startpolyy + thingy[q] - thingh / 2;
                        // Things are clamped into the band between the varyshow lines on each side
                        // of them.
                        if (varyshow != null && changes != null) {
                            int p = 0;
                            while (p < changes.length && q >= changes[p]) {
                                p++;
                            }
                            if (vertdivide) {
                                if (p < changes.length) {
                                    tx = Math.min(tx, bx + boxw * varyshow[p].v / varyshow[p].d - thingw);
                                }
                                if (p > 0) {
                                    tx = Math.max(tx, bx + boxw * varyshow[p - 1].v / varyshow[p - 1].d);
                                }
                            } else {
                                if (p < changes.length) {
                                    ty = Math.min(ty, startpolyy + h * varyshow[p].v / varyshow[p].d - thingh);
                                }
                                if (p > 0) {
                                    ty = Math.max(ty, startpolyy + h * varyshow[p - 1].v / varyshow[p - 1].d);
                                }
                            }
                        } else if (!demoopt.vary) { // keep clear of the cut line
                            // Outside demo vary, solid things are kept before the cut line and the
                            // others after it.
                            if (vertdivide) {
                                if (q < chosen) {
                                    tx = Math.min(tx, midx - thingw);
                                } else {
                                    tx = Math.max(tx, midx);
                                }
                            } else if (q < chosen) {
                                ty = Math.min(ty, midy - thingh);
                            } else {
                                ty = Math.max(ty, midy);
                            }
                        }
                        // A final clamp keeps each thing inside its box.
                        thing.paint(g, Math.min(tx, bx + boxw - thingw), Math.min(startpolyy + h - thingh, ty), thingw,
                                thingh);
                        if (!thing.ghost) {
                            thingsdone++;
                        }
                        // A solid thing drawn while varyshow is set also gets a ghost copy at tx,
                        // ty, recoloured with the manager background and then changed back.
                        if (!thing.ghost && varyshow != null) {
                            thing.ghost = true; // draw shadow in old place
                            Color oldColor = thing.getcolor(0);
                            thing.recolor(0, manager.bg);
                            thing.paint(g, tx, ty, thingw, thingh);
                            thing.recolor(0, oldColor);
                        }
                    }
                    // Partial thing, when thingtot times the remainder is not a whole count. With
                    // thingtot 12 and remainder 5/8, 60/8 gives chosen 7 and 60%8=4, so thing 7 is
                    // drawn clipped to 4/8 of its width or height.
                    if (q == chosen && thingtot * fractionrem.v % fractionrem.d != 0) { // partial thing
                        if (vertdivide) {
                            g.setClip(tx, ty, thingw * (thingtot * fractionrem.v % fractionrem.d) / fractionrem.d,
                                    thingh);
                        } else {
                            g.setClip(tx, ty, thingw, thingh * (thingtot * fractionrem.v % fractionrem.d)
                                    / fractionrem.d);
                        }
                        thing.ghost = false;
                        thing.paint(g, tx, ty, thingw, thingh);
                        g.setClip(null);
                    }
                }
                // Solid things counted this frame plus the full boxes before them.
                selthingtot = thingsdone + fractionfrom * thingtot;
                g.setColor(fg);

                if (ofont == null) {
                    ofont = sharkGame.sizeFont(new String[] { "999" }, w / 12, h / 10); // $NON-NLS-1$
                    om = manager.getFontMetrics(ofont);
                }
                g.setFont(ofont);
                // A 'chosen out of total' label follows the cut: one line along the top when
                // cutting across, three stacked lines at the right when cutting down. n.outof
                // supplies the joining text.
                if (segorder == null && chosen < thingtot && chosen > 0) {
                    if (vertdivide) {
                        String t1 = String.valueOf(chosen);
                        String t2 = String.valueOf(thingtot);
                        String s = t1 + n.outof + t2;
                        int wft = om.stringWidth(s);
                        int lx = Math.max(bx, Math.min(bx + boxw - wft, midx - wft / 2));
                        g.fillRect(lx, startpolyy, wft, om.getHeight());
                        g.setColor(Color.black);
                        g.drawString(s, lx, startpolyy + om.getAscent());
                    } else {
                        String t1 = String.valueOf(chosen);
                        String t2 = String.valueOf(thingtot);
                        // The joining text without its first and last characters.
                        String s = n.outof.substring(1, n.outof.length() - 1);
                        int f1 = om.stringWidth(t1);
                        int f2 = om.stringWidth(t2);
                        int f3 = om.stringWidth(s);
                        int sw = Math.max(Math.max(f1, f2), f3);
                        int sh = om.getHeight() * 3;
                        int ly = Math.max(startpolyy, Math.min(startpolyy + h - sh, midy - sh / 2));
                        g.setColor(fg);
                        g.fillRect(bx + boxw - sw, ly, sw, sh);
                        g.setColor(Color.black);
                        g.drawString(t1, bx + boxw - sw / 2 - f1 / 2, ly + om.getAscent());
                        g.drawString(s, bx + boxw - sw / 2 - f3 / 2, ly + sh / 3 + om.getAscent());
                        g.drawString(t2, bx + boxw - sw / 2 - f2 / 2, ly + sh - 3);
                    }
                }

                // upto drawn with darker things, except when fractionspec.curr.activity is 4:
                // alternate multiples for multiplication, the whole part and the uptoi slice for
                // addition and subtraction, or the span from the value to upto.
                if (upto != null && fractionspec.curr.activity != 4) {
                    thing.ghost = false;
                    thing.darker = true;
                    if (n.le(upto, fraction)) {
                        if (sum.gotmult) {
                            n at = n.n0;
                            int i = 0;
                            while (n.l(at, fraction)) {
                                if ((i & 1) == 1) {
                                    paintparts(g, at, n.add(at, upto), startpolyx, startpolyy, boxw);
                                }
                                at = n.add(at, upto);
                                i++;
                            }
                        } else {
                            g.setColor(fgdark);
                            if (nwholeto > 0) {
                                paintparts(g, n.n0, new n(nwholeto, 1), startpolyx, startpolyy, boxw);
                            }
                            paintparts(g, new n(nstartupto, 1), new n(nstartupto * uptoi.d + uptoi.v, uptoi.d),
                                    startpolyx, startpolyy, boxw);
                        }
                    } else {
                        paintparts(g, fraction, upto, startpolyx, startpolyy, boxw);
                    }
                    thing.darker = false;
                    g.setClip(null);
                }
                // An outline goes around the current box when there are boxes before it.
                if (fractionfrom > 0) // more bits than one so draw box
                {
                    g.setColor(bg);
                    g.drawRect(bx, startpolyy, boxw, h);
                }
                break;
            }
            case 4: // area
                // A random order or a single shape draws only the first shape.
                if (segorder != null || areapoly.length == 1) {
                    fractionfrom = 0;
                }
                // When the drawing origin moved, every shape is shifted by the difference and
                // areas is rebuilt, since areax and areay come from the shape's bounds.
                if (this.startpolyx != startpolyx || this.startpolyy != startpolyy) {
                    for (int k = 0; k < areapoly.length; k++) {
                        areapoly[k].translate(startpolyx - this.startpolyx, startpolyy - this.startpolyy);
                    }
                    this.startpolyx = startpolyx;
                    this.startpolyy = startpolyy;
                    getsplitareas();
                }
                if (extradiv && this.allowfor > 1) {
                    g.setColor(Color.lightGray);
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    int partw = w / parts;
                    g.drawRect(startpolyx, startpolyy, w, h);
                    for (int q = 1; q < parts; q++) {
                        int lx = startpolyx + partw * q;
                        g.drawLine(lx, startpolyy, lx, startpolyy + h);
                    }
                }
                // Complete wholes: filled shapes with split lines. A line at share p/split of the
                // area is found by binary search in areas (the insertion point when missing) and
                // drawn along the pairs of points where the shape crosses that column or row.
                for (int k = 0; k < fractionfrom; k++) {
                    g.setColor(fg);
                    g.fillPolygon(areapoly[k]);
                    if (vary && (demoopt.showsplits || fractionspec.aresums)) {
                        int split = getvarysplit(fraction, originalfraction);
                        if (split > 1) {
                            g.setColor(mc);
                            for (int p = 0; p < split; p++) {
                                int at = Arrays.binarySearch(areas, totarea * p / split);
                                if (at < 0) {
                                    at = -1 - at;
                                }
                                if (vertdivide) {
                                    int[] ys = sharkpoly.vintercept(areapoly[k], areax + at);
                                    for (int q = 0; q < ys.length - 1; q += 2) {
                                        g.drawLine(areax + at, ys[q], areax + at, ys[q + 1]);
                                    }
                                } else {
                                    int[] xs = sharkpoly.hintercept(areapoly[k], areay + at);
                                    for (int q = 0; q < xs.length - 1; q += 2) {
                                        g.drawLine(xs[q], areay + at, xs[q + 1], areay + at);
                                    }
                                }
                            }
                        }
                    } else if (showsplits && nswithsplits != 0) {
                        g.setColor(mc);
                        for (int p = 0; p < nswithsplits; p++) {
                            int at = Arrays.binarySearch(areas, totarea * p / nswithsplits);
                            if (at < 0) {
                                at = -1 - at;
                            }
                            if (vertdivide) {
                                int[] ys = sharkpoly.vintercept(areapoly[k], areax + at);
                                for (int q = 0; q < ys.length - 1; q += 2) {
                                    g.drawLine(areax + at, ys[q], areax + at, ys[q + 1]);
                                }
                            } else {
                                int[] xs = sharkpoly.hintercept(areapoly[k], areay + at);
                                for (int q = 0; q < xs.length - 1; q += 2) {
                                    g.drawLine(xs[q], areay + at, xs[q + 1], areay + at);
                                }
                            }
                        }
                    }
                }
                g.setColor(fg);
                // Current shape cut left to right: following the mouse, full, random-order pieces,
                // or a cut at the remainder's share of the area.
                if (vertdivide) {
                    if (vary && mouseOver && segorder == null) {
                        g.fillPolygon(sharkpoly.leftsplit(areapoly[fractionfrom], midx));
                        // show where over fraction is to avoid confusion.
                        g.setColor(mc);
                        int[] ys = sharkpoly.vintercept(areapoly[fractionfrom], midx);
                        for (int k = 0; k < ys.length - 1; k += 2) {
                            g.drawLine(midx, ys[k], midx, ys[k + 1]);
                        }
                        g.setColor(fg);
                    } else if (fractionrem.v == fractionrem.d) {
                        g.fillPolygon(areapoly[fractionfrom]);
                    } else if (segorder != null) {
                        // vary with a random start fills from startv to hfraction. Without vary,
                        // each of the first v pieces in segorder is cut out between its two area
                        // positions, and the first and last pieces need only one cut.
                        if (varyshow != null) {
                            int from = Arrays.binarySearch(areas, (int) ((long) totarea * startv.v / startv.d));
                            int to = Arrays.binarySearch(areas, (int) ((long) totarea * hfraction.v / hfraction.d));
                            if (from < 0) {
                                from = -1 - from;
                            }
                            if (to < 0) {
                                to = -1 - to;
                            }
                            if (startseg == 0) {
                                g.fillPolygon(sharkpoly.leftsplit(areapoly[0], areax + to));
                            } else if (n.e(hfraction, n.n1)) {
                                g.fillPolygon(sharkpoly.rightsplit(areapoly[0], areax + from));
                            } else {
                                g.fillPolygon(sharkpoly.rightsplit(sharkpoly.leftsplit(areapoly[0], areax + to),
                                        areax + from));
                            }
                        } else {
                            for (int k = 0; k < fraction.v; k++) {
                                int from = Arrays.binarySearch(areas, totarea * segorder[k] / fraction.d);
                                int to = Arrays.binarySearch(areas, totarea * (segorder[k] + 1) / fraction.d);
                                if (from < 0) {
                                    from = -1 - from;
                                }
                                if (to < 0) {
                                    to = -1 - to;
                                }
                                if (segorder[k] == 0) {
                                    g.fillPolygon(sharkpoly.leftsplit(areapoly[fractionfrom], areax + to));
                                } else if (segorder[k] == fraction.d - 1) {
                                    g.fillPolygon(sharkpoly.rightsplit(areapoly[fractionfrom], areax + from));
                                } else {
                                    g.fillPolygon(sharkpoly.rightsplit(sharkpoly.leftsplit(areapoly[fractionfrom],
                                            areax + to), areax + from));
                                }
                            }
                        }
                    } else {
                        // long arithmetic keeps totarea*v from overflowing int before the
                        // division.
                        int at = Arrays.binarySearch(areas, (int) ((long) totarea * fractionrem.v / fractionrem.d));
                        if (at < 0) {
                            at = -1 - at;
                        }
                        g.fillPolygon(sharkpoly.leftsplit(areapoly[fractionfrom], areax + at));
                    }
                } else if (fractionfrom < this.allowfor) {
                    // Cut top to bottom, with the same choices made through topsplit and
                    // bottomsplit. Skipped when fractionfrom reaches allowfor.
                    if (vary && mouseOver && segorder == null) {
                        g.fillPolygon(sharkpoly.topsplit(areapoly[fractionfrom], midy));
                        // show where over fraction is to avoid confusion.
                        g.setColor(mc);
                        int[] xs = sharkpoly.hintercept(areapoly[fractionfrom], midy);
                        for (int k = 0; k < xs.length - 1; k += 2) {
                            g.drawLine(xs[k], midy, xs[k + 1], midy);
                        }
                        g.setColor(fg);
                    } else if (fractionrem.v == fractionrem.d) {
                        g.fillPolygon(areapoly[fractionfrom]);
                    } else if (segorder != null && startv != null) {
                        if (varyshow != null) {
                            int from = Arrays.binarySearch(areas, (int) ((long) totarea * startv.v / startv.d));
                            int to = Arrays.binarySearch(areas, (int) ((long) totarea * hfraction.v / hfraction.d));
                            if (from < 0) {
                                from = -1 - from;
                            }
                            if (to < 0) {
                                to = -1 - to;
                            }
                            if (startv.v == 0) {
                                g.fillPolygon(sharkpoly.topsplit(areapoly[0], areay + to));
                            } else if (n.e(hfraction, n.n1)) {
                                g.fillPolygon(sharkpoly.bottomsplit(areapoly[0], areay + from));
                            } else {
                                g.fillPolygon(sharkpoly.bottomsplit(sharkpoly.topsplit(areapoly[0], areay + to),
                                        areay + from));
                            }
                        } else {
                            for (int k = 0; k < fraction.v; k++) {
                                int from = Arrays.binarySearch(areas, totarea * segorder[k] / fraction.d);
                                int to = Arrays.binarySearch(areas, totarea * (segorder[k] + 1) / fraction.d);
                                if (from < 0) {
                                    from = -1 - from;
                                }
                                if (to < 0) {
                                    to = -1 - to;
                                }
                                if (segorder[k] == 0) {
                                    g.fillPolygon(sharkpoly.topsplit(areapoly[fractionfrom], areay + to));
                                } else if (segorder[k] == fraction.d - 1) {
                                    g.fillPolygon(sharkpoly.bottomsplit(areapoly[fractionfrom], areay + from));
                                } else {
                                    g.fillPolygon(sharkpoly.bottomsplit(sharkpoly.topsplit(areapoly[fractionfrom],
                                            areay + to), areay + from));
                                }
                            }
                        }
                    } else {
                        int at = Arrays.binarySearch(areas, totarea * fractionrem.v / fractionrem.d);
                        if (at < 0) {
                            at = -1 - at;
                        }
                        g.fillPolygon(sharkpoly.topsplit(areapoly[fractionfrom], areay + at));
                    }
                }
                // upto areas through paintarea: alternate multiples for multiplication (at least
                // two passes), the whole part and the uptoi slice otherwise, or the span from the
                // value to upto.
                if (upto != null) {
                    g.setColor(fgdark);
                    if (n.le(upto, fraction)) {
                        if (sum.gotmult) {
                            n at = n.n0;
                            for (int i = 0; n.l(at, fraction) || (i < 2); i++, at = n.add(at, upto)) {
                                if ((i & 1) == 1) {
                                    paintarea(g, at, n.min(n.add(at, upto), fraction));
                                }
                            }
                        } else {
                            g.setColor(fgdark);
                            if (nwholeto > 0) {
                                paintarea(g, n.n0, new n(nwholeto, 1));
                            }
                            paintarea(g, new n(nstartupto, 1), new n(nstartupto * uptoi.d + uptoi.v, uptoi.d));
                        }
                    } else {
                        paintarea(g, fraction, upto);
                    }
                    g.setClip(null);
                }
                // Split lines at k/pieces of the area inside the current shape.
                if (showsplits) {
                    int segs = showwhole ? nswithsplits : nfilled;
                    g.setColor(mc);
                    new n(1, nswithsplits);
                    for (int k = 1; k < segs; k++) {
                        int at = Arrays.binarySearch(areas, totarea * k / nswithsplits);
                        if (at < 0) {
                            at = -1 - at;
                        }
                        if (vertdivide) {
                            int[] ys = sharkpoly.vintercept(areapoly[fractionfrom], areax + at);
                            for (int q = 0; q < ys.length - 1; q += 2) {
                                g.drawLine(areax + at, ys[q], areax + at, ys[q + 1]);
                            }
                        } else {
                            int[] xs = sharkpoly.hintercept(areapoly[fractionfrom], areay + at);
                            for (int q = 0; q < xs.length - 1; q += 2) {
                                g.drawLine(xs[q], areay + at, xs[q + 1], areay + at);
                            }
                        }
                    }
                }
                // Mark lines at k/mark.d of the area with one drawn thick; above 12 pieces only
                // the mark line is drawn.
                if (mark != null) {
                    g.setColor(mc);
                    if (mark.d <= 12) {
                        for (int k = 1; k < mark.d; k++) {
                            int at = Arrays.binarySearch(areas, totarea * k / mark.d);
                            if (at < 0) {
                                at = -1 - at;
                            }
                            if (vertdivide) {
                                int[] ys = sharkpoly.vintercept(areapoly[fractionfrom], areax + at);
                                for (int q = 0; q < ys.length - 1; q += 2) {
                                    if (k == mark.v && segorder == null) {
                                        g.fillRect(areax + at - 1, ys[q], 3, ys[q + 1] - ys[q]);
                                    } else {
                                        g.drawLine(areax + at, ys[q], areax + at, ys[q + 1]);
                                    }
                                }
                            } else {
                                int[] xs = sharkpoly.hintercept(areapoly[fractionfrom], areay + at);
                                for (int q = 0; q < xs.length - 1; q += 2) {
                                    if (k + 1 == mark.v && segorder == null) {
                                        g.fillRect(xs[q], areay + at - 1, xs[q + 1] - xs[q], 3);
                                    } else {
                                        g.drawLine(xs[q], areay + at, xs[q + 1], areay + at);
                                    }
                                }
                            }
                        }
                    } else {
                        int at = Arrays.binarySearch(areas, totarea * mark.v / mark.d);
                        if (at < 0) {
                            at = -1 - at;
                        }
                        if (vertdivide) {
                            int[] ys = sharkpoly.vintercept(areapoly[fractionfrom], areax + at);
                            for (int k = 0; k < ys.length - 1; k += 2) {
                                g.fillRect(areax + at - 1, ys[k], 3, ys[k + 1] - ys[k]);
                            }
                        } else {
                            int[] xs = sharkpoly.hintercept(areapoly[fractionfrom], areay + at);
                            for (int k = 0; k < xs.length - 1; k += 2) {
                                g.fillRect(xs[k], areay + at - 1, xs[k + 1] - xs[k], 3);
                            }
                        }
                    }
                }
                // vary lines at each varyshow share of the current shape's area.
                if (vary && (demoopt.showsplits || fractionspec.aresums) && fractionspec.hasfractions()) {
                    g.setColor(mc);
                    for (int k = 0; k < varyshow.length; k++) {
                        int lx = startpolyx + cellw * varyshow[k].v / varyshow[k].d;
                        g.drawLine(lx, celly - span / 2, lx, celly);
                        int at = Arrays.binarySearch(areas, (int) ((long) totarea * varyshow[k].v / varyshow[k].d));
                        if (at < 0) {
                            at = -1 - at;
                        }
                        if (vertdivide) {
                            int[] ys = sharkpoly.vintercept(areapoly[fractionfrom], areax + at);
                            for (int p = 0; p < ys.length - 1; p += 2) {
                                g.drawLine(areax + at, ys[p], areax + at, ys[p + 1]);
                            }
                        } else {
                            int[] xs = sharkpoly.hintercept(areapoly[fractionfrom], areay + at);
                            for (int p = 0; p < xs.length - 1; p += 2) {
                                g.drawLine(xs[p], areay + at, xs[p + 1], areay + at);
                            }
                        }
                    }
                }

                // Outline of the current shape in bg.
                g.setColor(bg);
                g.drawPolygon(areapoly[fractionfrom]);
                // Single-shape multiplication grid lines at each share k/(n0.d*n1.d).
                if (extradiv && this.allowfor == 1) {
                    g.setColor(Color.lightGray);
                    int parts = sum.n_numbers[0].d * sum.n_numbers[1].d;
                    for (int k = 1; k < parts; k++) {
                        drawradius(g, new n(k, parts), startpolyx + cellh / 2, celly + cellh / 2, cellh / 2);
                        int at = Arrays.binarySearch(areas, totarea * k / parts);
                        if (at < 0) {
                            at = -1 - at;
                        }
                        if (vertdivide) {
                            int[] ys = sharkpoly.vintercept(areapoly[0], areax + at);
                            for (int q = 0; q < ys.length - 1; q += 2) {
                                g.drawLine(areax + at, ys[q], areax + at, ys[q + 1]);
                            }
                        } else {
                            int[] xs = sharkpoly.hintercept(areapoly[0], areay + at);
                            for (int q = 0; q < xs.length - 1; q += 2) {
                                g.drawLine(xs[q], areay + at, xs[q + 1], areay + at);
                            }
                        }
                    }
                }
                break;
            case 5: { // raw text
                // Text: an optional bg box, then givenval if set, else the sum so far or the
                // value.
                if (bg != null) {
                    g.setColor(bg);
                    g.fillRect(startpolyx, startpolyy, w, h);
                }
                g.setColor(fg);
                if (givenval != null) {
                    // The font is resized only when missing or when the text no longer fits the
                    // width.
                    if (nspec == null || n.width(nspec, givenval) > w) {
                        nspec = new n.nspec();
                        n.sizefont(new String[] { givenval }, nspec, w, h);
                    }
                    n.typeinwantbox = false;
                    n.paint(g, nspec, givenval, startpolyx, startpolyy, w, h);
                    showvalue = givenval;
                    return;
                }
                String s;
                // During a sum the text grows with step: the first number, then each operator from
                // sum.sa and the next number. Multiplication at step 1 without multoption2 reads
                // as 'a of b' when a's v is below its d, or 'a times b', with the group count when
                // plain things show.
                if (sum != null && step > 0) {
                    if (sum.gotmult && step == 1 && !wordlist.multoption2(sum)) {
                        String s1 = sum.n_numbers[0].inwords()
                                + ((sum.n_numbers[0].v < sum.n_numbers[0].d) ? oftext : " " + u.mults + " ");
                        if (thingtot > 0 && !specialthings) {
                            s = s1 + "(" + sum.n_numbers[1].inwords() + ' ' + groupsof(sum.n_numbers[1]) // $NON-NLS-1$
                                    + String.valueOf(thingtot) + ")"; // $NON-NLS-1$
                        } else {
                            s = s1 + sum.n_numbers[1].inwords();
                        }
                    } else {
                        s = getwords(sum.n_numbers[0]);
                        for (int i = 0; i < step; i++) {
                            s = s + ' ' + sum.sa[i * 2 + 1];
                            s = s + ' ' + getwords(sum.n_numbers[i + 1]);
                        }
                    }
                } else {
                    fraction.edit();
                    s = getwords(fraction);
                }
                // expandvulgar draws the value's vulgar layout instead: paintv2 when
                // fractionspec.hasvulgar2() holds, otherwise paintvulgar, with 'x' for the answer
                // when vulgarnoanswer is set.
                if (expandvulgar) {
                    if (vfont == null) {
                        vfont = new n.nspec();
                    }
                    if (fractionspec.hasvulgar2()) {
                        fraction.paintv2(g, vfont, startpolyx, startpolyy, w, h);
                    } else {
                        fraction.paintvulgar(g, vfont, startpolyx, startpolyy, w, h, vulgarnoanswer ? "x" : null); // $NON-NLS-1$
                    }
                    s = fraction.toString();
                } else {
                    if (nspec == null || n.width(nspec, s) > w) {
                        nspec = new n.nspec();
                        n.sizefont(new String[] { s }, nspec, w, h);
                    }
                    // leftjustify draws from x=0 and records the text's width as endvalx;
                    // otherwise the text is centred and endvalx is its right edge.
                    if (leftjustify) {
                        n.paint(g, nspec, s, 0, startpolyy, endvalx = n.width(nspec, s), h);
                    } else {
                        n.paint(g, nspec, s, startpolyx, startpolyy, w, h);
                        endvalx = startpolyx + w / 2 + n.width(nspec, s) / 2;
                    }
                }
                showvalue = s;
                break;
            }
            case 6: { // circle dial
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Dial: a white face, optional fill wedges, ticks labelled at each whole division,
                // the extramarker and marker needles, then the black needle at the value. One turn
                // is allowfor wholes.
                int cenx = startpolyx + w / 2;
                int ceny = startpolyy + h / 2;
                int rad = Math.min(w / 2, h / 2);
                int rad1 = rad * 15 / 16;
                int rad2 = rad * 14 / 16;
                int rad3 = rad * 14 / 16;
                int rad4 = rad * 11 / 16;
                int rad5 = rad * 29 / 32;
                int rad6 = rad * 3 / 16;
                int rad7 = rad * 2 / 16;
                int bothalf2 = rad / 4;
                if (nspec == null) {
                    nspec = new n.nspec();
                    n.sizefont(new String[] { fractionspec.type2(new n(3, 1), disp, units).display() }, nspec,
                            bothalf2, bothalf2);
                }
                // contentsonly draws only a wedge from startat, for pieces being moved onto
                // another dial.
                if (contentsonly) {
                    g.setColor(fg);
                    int startang = 90 - startat.v * 360 / startat.d;
                    // The wedge is rounded up to whole degrees: (v*360/allowfor+d-1)/d. With
                    // allowfor 1, v=1 and d=3 give (360+2)/3 = 120 degrees, drawn clockwise as
                    // -120.
                    int arc = -(fraction.v * 360 / this.allowfor + fraction.d - 1) / fraction.d;
                    // An end angle startang+arc within two degrees of -360 is set to exactly -360.
                    if (startang + arc <= -358 && startang + arc >= -362) {
                        arc = -360 - startang;
                    }
                    g.fillArc(cenx - rad, ceny - rad, rad * 2, rad * 2, startang, arc);
                    g.setColor(Color.black);
                    break;
                }
                g.setColor(Color.white);
                g.fillOval(cenx - rad, ceny - rad, rad * 2, rad * 2);
                g.setColor(Color.black);
                g.drawOval(cenx - rad, ceny - rad, rad * 2, rad * 2);
                // darkerseg: the fill from twelve o'clock; a white radius at the whole boundary
                // when darkerseg is empty and the value has v above d but not a multiple of it;
                // then a darker wedge for each start-end pair that differ.
                if (darkerseg != null) {
                    g.setColor(fg);
                    int startang = 90;
                    int arc = -(fraction.v * 360 / this.allowfor + fraction.d - 1) / fraction.d;
                    if (startang + arc <= -358 && startang + arc >= -362) {
                        arc = -360 - startang;
                    }
                    g.fillArc(cenx - rad, ceny - rad, rad * 2, rad * 2, startang, arc);
                    if (darkerseg.length == 0 && fraction.v > fraction.d && (fraction.v % fraction.d) != 0) {
                        g.setColor(Color.white);
                        drawradius(g, new n(fraction.rounddown(), this.allowfor), cenx, ceny, rad);
                    }
                    g.setColor(fg.darker());
                    for (int p = 0; p < darkerseg.length; p += 2) {
                        if (!n.e(darkerseg[p + 1], darkerseg[p])) {
                            int segstart = 90 - (darkerseg[p].v * 360 / this.allowfor + darkerseg[p].d - 1)
                                    / darkerseg[p].d;
                            n seglen = n.sub(darkerseg[p + 1], darkerseg[p]);
                            int segarc = -(seglen.v * 360 / this.allowfor + seglen.d - 1) / seglen.d;
                            if (segstart + segarc <= -358 && segstart + segarc >= -362) {
                                segarc = -360 - segstart;
                            }
                            g.fillArc(cenx - rad, ceny - rad, rad * 2, rad * 2, segstart, segarc);
                        }
                    }
                    g.setColor(Color.black);
                }
                if (contentsonly) {
                    break;
                }
                // The tick count is allowfor times splitinto. A splitinto not above 1 is stored as
                // 1, so every tick counts as major.
                int ticks = this.allowfor;
                if (this.splitinto > 1) {
                    ticks *= this.splitinto;
                } else {
                    this.splitinto = 1;
                }
                // Tick b sits at b/ticks of a turn, clockwise from the top. Major ticks get a
                // thick line and a label at rad4; the others are long every 5 ticks and short
                // otherwise.
                for (int b = 0; b < ticks; b++) {
                    double a = Math.PI * 2 * b / ticks;
                    if (b % this.splitinto == 0) {
                        g.fillPolygon(sharkImage.thickline(cenx + (int) (rad3 * Math.sin(a)),
                                ceny - (int) (rad3 * Math.cos(a)), cenx + (int) (rad * Math.sin(a)),
                                ceny - (int) (rad * Math.cos(a)), 3));
                        final n numberlabel;
                        if (override) {
                            numberlabel = new n(b, this.splitinto, disp[0], (byte) fractionspec.majorunit(units[0]));
                        } else {
                            numberlabel = fractionspec.type2(new n(b, this.splitinto), disp, units);
                        }
                        int xx = cenx + (int) (rad4 * Math.sin(a));
                        int yy = ceny - (int) (rad4 * Math.cos(a));
                        // The first tick is always labelled with n.n0.
                        if (b == 0) {
                            n.n0.paint(g, nspec, xx - bothalf2 / 2, yy - bothalf2 / 2, bothalf2, bothalf2);
                        } else {
                            numberlabel.edit();
                            // Labels wider than a quarter of the dial go outside the rim on a
                            // yellow box, placed by which part of the turn the angle falls in so
                            // the box grows away from the dial.
                            if (numberlabel.width(nspec) > w / 4) {
                                // too wide, so put it outside the dial on a yellow box
                                g.setColor(Color.yellow);
                                int leng = numberlabel.width(nspec);
                                int heig = nspec.m.getHeight();
                                int xx1 = cenx + (int) (rad * Math.sin(a));
                                int yy1 = ceny - (int) (rad * Math.cos(a));
                                int xx2;
                                int yy2;
                                if (a < Math.PI / 2) {
                                    xx2 = xx1;
                                    yy2 = yy1 - heig;
                                } else if (a == Math.PI / 2) {
                                    xx2 = cenx + rad;
                                    yy2 = ceny - heig / 2;
                                } else if (a < Math.PI) {
                                    xx2 = xx1;
                                    yy2 = yy1;
                                } else if (a == Math.PI) {
                                    xx2 = cenx - leng / 2;
                                    yy2 = ceny + rad;
                                } else if (a < 4.71238898038469) {
                                    xx2 = xx1 - leng;
                                    yy2 = yy1;
                                } else if (a == 4.71238898038469) {
                                    xx2 = cenx - rad - leng;
                                    yy2 = ceny - heig / 2;
                                } else {
                                    xx2 = xx1 - leng;
                                    yy2 = yy1 - heig;
                                }
                                g.fillRect(xx2, yy2, leng, heig);
                                g.setColor(Color.black);
                                numberlabel.paint(g, nspec, xx2, yy2, leng, heig);
                            } else {
                                numberlabel.paint(g, nspec, xx - bothalf2 / 2, yy - bothalf2 / 2, bothalf2, bothalf2);
                            }
                        }
                    } else if (b % 5 == 0) {
                        g.drawLine(cenx + (int) (rad2 * Math.sin(a)), ceny - (int) (rad2 * Math.cos(a)),
                                cenx + (int) (rad * Math.sin(a)), ceny - (int) (rad * Math.cos(a)));
                    } else {
                        g.drawLine(cenx + (int) (rad1 * Math.sin(a)), ceny - (int) (rad1 * Math.cos(a)),
                                cenx + (int) (rad * Math.sin(a)), ceny - (int) (rad * Math.cos(a)));
                    }
                }
                // extramarker: a red needle, and its label on a white box outside the rim, placed
                // by the same angle ranges.
                if (extramarker != null) {
                    double a = Math.PI * 2 * extramarker.v / extramarker.d / this.allowfor;
                    int half = Math.max(2, rad / 48);
                    g.setColor(Color.red);
                    g.fillPolygon(new sharkpoly(new int[] { cenx - half, cenx - half, cenx, cenx + half, cenx + half },
                            new int[] { ceny + rad6, ceny - rad5, ceny - rad5 - half, ceny - rad5, ceny + rad6 }, 5)
                                    .simplerotate(cenx, ceny, a));
                    g.setColor(Color.white);
                    int width = extramarker.width(nspec);
                    int height = extramarker.height(nspec);
                    int xx1 = cenx + (int) (rad * Math.sin(a));
                    int yy1 = ceny - (int) (rad * Math.cos(a));
                    int xx2;
                    int yy2;
                    if (a < Math.PI / 2) {
                        xx2 = xx1;
                        yy2 = yy1 - height;
                    } else if (a < Math.PI) {
                        xx2 = xx1;
                        yy2 = yy1;
                    } else if (a < 4.71238898038469) {
                        xx2 = xx1 - width;
                        yy2 = yy1;
                    } else {
                        xx2 = xx1 - width;
                        yy2 = yy1 - height;
                    }
                    g.fillRect(xx2, yy2, width, height);
                    g.setColor(Color.black);
                    extramarker.paint(g, nspec, xx2, yy2, width, height);
                }
                // Markers: red needles with labels; under fractionspec.compare the label adds '='
                // and the type2 form unless override is set.
                if (markers != null && !nomarkers) {
                    for (int q = 0; q < markers.length; q++) {
                        double a = Math.PI * 2 * markers[q].v / markers[q].d / this.allowfor;
                        int half = Math.max(2, rad / 48);
                        g.setColor(Color.red);
                        g.fillPolygon(new sharkpoly(
                                new int[] { cenx - half, cenx - half, cenx, cenx + half, cenx + half },
                                new int[] { ceny + rad6, ceny - rad5, ceny - rad5 - half, ceny - rad5, ceny + rad6 },
                                5).simplerotate(cenx, ceny, a));
                        g.setColor(Color.white);
                        String s = fractionspec.type1(markers[q], disp, units).toString();
                        if (!override && fractionspec.compare) {
                            s = s + " = " + fractionspec.type2(markers[q], disp, units).toString(); // $NON-NLS-1$
                        }
                        int width = n.width(nspec, s);
                        int height = n.height(nspec, s);
                        int xx1 = cenx + (int) (rad * Math.sin(a));
                        int yy1 = ceny - (int) (rad * Math.cos(a));
                        int xx2;
                        int yy2;
                        if (a < Math.PI / 2) {
                            xx2 = xx1;
                            yy2 = yy1 - height;
                        } else if (a < Math.PI) {
                            xx2 = xx1;
                            yy2 = yy1;
                        } else if (a < 4.71238898038469) {
                            xx2 = xx1 - width;
                            yy2 = yy1;
                        } else {
                            xx2 = xx1 - width;
                            yy2 = yy1 - height;
                        }
                        g.fillRect(xx2, yy2, width, height);
                        g.setColor(Color.black);
                        n.paint(g, nspec, s, xx2, yy2, width, height);
                    }
                }
                // The value needle is drawn in the last colour set, black, with a hub over the
                // centre.
                double a = Math.PI * 2 * fraction.v / fraction.d / this.allowfor;
                int half = Math.max(2, rad / 32);
                g.fillPolygon(new sharkpoly(new int[] { cenx - half, cenx - half, cenx, cenx + half, cenx + half },
                        new int[] { ceny + rad6, ceny - rad5, ceny - rad5 - half, ceny - rad5, ceny + rad6 }, 5)
                                .simplerotate(cenx, ceny, a));
                g.fillOval(cenx - rad7, ceny - rad7, rad7 * 2, rad7 * 2);
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
                break;
            }
            // Meter: a vertical scale on the right of the box, allowfor*splitinto ticks of h/ticks
            // pixels from the bottom, with the major ones labelled from fractionspec.type2.
            case 7: { // meter
                int cenx = startpolyx + w / 2;
                if (nspec == null) {
                    nspec = new n.nspec();
                    n.sizefont(new n[] { fractionspec.type2(new n(3, 1), disp, units) }, nspec, w / 3, w / 2);
                }
                int ticks = this.allowfor;
                if (this.splitinto > 1) {
                    ticks *= this.splitinto;
                } else {
                    this.splitinto = 1;
                }
                // Integer tick height can leave the scale short of h: h 400 with 30 ticks gives 13
                // pixels and a 390-pixel scale. The positions below use ticks*tickh, so they match
                // it.
                int tickh = h / ticks;
                int yy = startpolyy + h;
                g.setColor(Color.black);
                g.fillRect(startpolyx + w - 2, yy - tickh * ticks, 3, tickh * ticks);
                for (int q = 0; q <= ticks; q++) {
                    if (q % this.splitinto == 0) {
                        g.drawLine(startpolyx + w, yy, startpolyx + w - w * 3 / 8, yy);
                        final n numberlabel;
                        if (q == 0) {
                            numberlabel = new n(0, 1);
                        } else {
                            numberlabel = fractionspec.type2(new n(q, this.splitinto), disp, units);
                        }
                        numberlabel.paint(g, nspec, cenx - numberlabel.width(nspec),
                                yy - numberlabel.height(nspec) / 2, numberlabel.width(nspec), numberlabel.height(nspec));
                    } else if (q % 5 == 0) {
                        g.drawLine(startpolyx + w, yy, startpolyx + w - w / 4, yy);
                    } else {
                        g.drawLine(startpolyx + w, yy, startpolyx + w - w / 8, yy);
                    }
                    yy -= tickh;
                }
                // extramarker: a label box to the right and a seven-point arrow pointing left at
                // its height.
                if (extramarker != null) {
                    int my = startpolyy + h - ticks * tickh * extramarker.v / extramarker.d / this.allowfor;
                    int width = extramarker.width(nspec);
                    int height = extramarker.height(nspec);
                    int xx2 = startpolyx + w;
                    int hr = height / 4;
                    g.setColor(Color.white);
                    g.fillRect(xx2 + w / 4, my - height - hr, width, height + hr);
                    g.setColor(Color.black);
                    extramarker.paint(g, nspec, xx2 + w / 4, my - height - hr, width, height + hr);
                    g.setColor(Color.black);
                    g.fillPolygon(
                            new int[] { xx2, xx2 + hr * 2, xx2 + hr * 2, xx2 + width + w / 4, xx2 + width + w / 4,
                                    xx2 + hr * 2, xx2 + hr * 2 },
                            new int[] { my, my - hr, my - hr / 2, my - hr / 2, my + hr / 2, my + hr / 2, my + hr }, 7);
                }
                // Markers the same way; justmarker drops the label box.
                if (markers != null && !nomarkers) {
                    for (int q = 0; q < markers.length; q++) {
                        int my = startpolyy + h - ticks * tickh * markers[q].v / markers[q].d / this.allowfor;
                        String s = fractionspec.type1(markers[q], disp, units).toString();
                        if (!override && fractionspec.compare) {
                            s = s + " = " + fractionspec.type2(markers[q], disp, units).toString(); // $NON-NLS-1$
                        }
                        int width = n.width(nspec, s);
                        int height = n.height(nspec, s);
                        int xx2 = startpolyx + w;
                        int hr = height / 4;
                        if (!justmarker) {
                            g.setColor(Color.white);
                            g.fillRect(xx2 + w / 4, my - height - hr, width, height + hr);
                            g.setColor(Color.black);
                            n.paint(g, nspec, s, xx2 + w / 4, my - height - hr, width, height + hr);
                        }
                        g.setColor(Color.black);
                        g.fillPolygon(
                                new int[] { xx2, xx2 + hr * 2, xx2 + hr * 2, xx2 + width + w / 4, xx2 + width + w / 4,
                                        xx2 + hr * 2, xx2 + hr * 2 },
                                new int[] { my, my - hr, my - hr / 2, my - hr / 2, my + hr / 2, my + hr / 2, my + hr },
                                7);
                    }
                }
                // The value pointer, drawn in vary mode or when dontshowfr is off; fractiony
                // records its height either way.
                if (vary || !dontshowfr) {
                    int my = startpolyy + h - ticks * tickh * fraction.v / fraction.d / this.allowfor;
                    int len = w;
                    int height = n.height(nspec, "m"); // $NON-NLS-1$
                    int xx2 = startpolyx + w;
                    int hr = height / 4;
                    g.setColor(Color.black);
                    g.fillPolygon(
                            new int[] { xx2, xx2 + hr * 2, xx2 + hr * 2, xx2 + len + w / 4, xx2 + len + w / 4,
                                    xx2 + hr * 2, xx2 + hr * 2 },
                            new int[] { my, my - hr, my - hr / 2, my - hr / 2, my + hr / 2, my + hr / 2, my + hr }, 7);
                }
                fractiony = startpolyy + h - ticks * tickh * fraction.v / fraction.d / this.allowfor;
                break;
            }
            case 8: // money
                // Money is drawn by the money object, and paint returns at once.
                money.manager = manager;
                money.paint(g, startpolyx, startpolyy, w, h);
                return;
            default:
                break;
        }
        // Puts back the transform saved before the pouring rotation.
        if (pouring) {
            ((Graphics2D) g).setTransform(oldTrans);
        }
        // Caption naming how many parts the vary picture has, when the value is not whole. The
        // count is varyshow.length adjusted by type: minus 1 for circles and things, plus 1 for
        // lines, plus 2 for beakers, unchanged for areas.
        if (showdiv && varyshow != null && (demoopt.showsplits || fractionspec.aresums)
                && fraction.v % fraction.d != 0) {
            int parts = 0;
            switch (type) {
                case 0:
                case 3:
                    parts = varyshow.length - 1;
                    break;
                case 1:
                    parts = varyshow.length + 1;
                    break;
                case 2:
                    parts = varyshow.length + 2;
                    break;
                case 4:
                    parts = varyshow.length;
                    break;
                default:
                    break;
            }
            if (parts > 0) {
                String s = u.edit(divintotext, parts);
                if (showdivf == null) {
                    showdivf = sharkGame.sizeFont(new String[] { s }, w, manager.screenheight / 20);
                    showdivm = manager.getFontMetrics(showdivf);
                }
                g.setColor(Color.black);
                g.setFont(showdivf);
                // Centred under the original box. Beakers put it just below the box but inside the
                // screen; lines with things put it a box height lower; the others at the box
                // bottom.
                g.drawString(s, origx + origw / 2 - showdivm.stringWidth(s) / 2,
                        type == 2
                                ? Math.min(startpolyy + h + showdivm.getAscent(),
                                        manager.screenheight - showdivm.getDescent())
                                : (type == 1 && demoopt.showobjects ? startpolyy + h : startpolyy) + h
                                        - showdivm.getDescent());
            }
        }
    }
   void arrow(Graphics g,int x,int y,int h){
      // A small triangle with its point at y+h and its base at y+3h/2. Callers pass y=base-bothalf
      // and h=bothalf, so it sits under the line and points up at it.
      if(noarrow)return;
      g.fillPolygon(new int[]{x-h/4,x,x+h/4},new int[]{y+h*3/2,y+h,y+h*3/2},3);
   }
   void addmarker(Graphics g,n marker,n c1,int x,int y,int r){
      // Draws one marker: a radius at c1 plus the marker on the circle of radius r at x,y, and its
      // value on a white box placed outside the rim by getrect.
      n c2=n.add(c1,marker);
      n fr=new n(c2.v,c2.d,marker.type,marker.unit);
      drawradius(g,fr,x,y,r);
      Rectangle rect=getrect(fr,x,y,r,marker);
      g.setColor(Color.white);
      int w=fr.width(nspec);
      g.fillRect(rect.x+rect.width/2-w/2,rect.y,w,rect.height);
      g.setColor(Color.black);
      fr.paint(g,nspec,rect.x+rect.width/2-w/2,rect.y,w,rect.height);
   }
   //draws skip-counted markers on circles, moving overlapping labels outwards
   void addmarkers(Graphics g,n c1,int j,int x,int y,int r){
      // Only markers whose roundup() is j+1 belong to circle j, unless marklast puts all of them
      // on it. Each label starts at radius r and moves out by r/8 while it overlaps an earlier
      // one, and the overlap check then starts again from the first label.
      boolean drawn=false;
      g.setColor(Color.black);
      Rectangle[] rects=new Rectangle[markers.length];
      int[] dists=new int[markers.length];
      double[] angs=new double[markers.length];
         for(int i=0;i<rects.length;i++)
            if(markers[i].roundup()==j+1||marklast){
               n mn=n.add(c1,new n(markers[i].v%markers[i].d,markers[i].d));
               dists[i]=r;
               rects[i]=getrect(mn,x,y,r,markers[i]);
               angs[i]=2*Math.PI*mn.v/mn.d;
               for(int k=0;k<i;k++)
                  if(rects[k]!=null&&rects[k].x+rects[k].width>rects[i].x&&rects[k].x<rects[i].x+rects[i].width&&
                     rects[k].y+rects[k].height>rects[i].y&&rects[k].y<rects[i].y+rects[i].height){
                     dists[i]+=r/8;
                     rects[i]=getrect(mn,x,y,dists[i],markers[i]);
                     k=-1;
                  }
            }
      // Grey stems from the centre to each label, after one radius at c1. With a single marker, a
      // stem also goes straight up.
      g.setColor(Color.gray);
         for(int i=0;i<rects.length;i++)if(rects[i]!=null){
            if(!drawn){
               drawradius(g,c1,x,y,r);
               drawn=true;
            }
            n mn=new n(markers[i].v%markers[i].d,markers[i].d);
            sharkGame.thickline(g,x,y,x+(int)(dists[i]*Math.sin(angs[i])),y-(int)(dists[i]*Math.cos(angs[i])),5);
            if(markers.length==1)sharkGame.thickline(g,x,y,x,y-dists[i],5);
         }
      g.setColor(Color.black);
         // Labels, unless justmarker is set. A markerbg colour gives a filled box and, for values
         // u.commonfactor reports, the '=' form.
         for(int i=0;i<rects.length;i++)if(rects[i]!=null&&!justmarker){
            if(!(markerbg==null||markerbg.length<=i||markerbg[i]==null)){
               String mark;
               if(!override&&fractionspec.hasfractions()&&u.commonfactor(markers[i].d,markers[i].v)&&
                  (markers[i].v%markers[i].d!=0||markers[i].v==markers[i].d))mark=markers[i].toString()+" = "+new n(markers[i].v,markers[i].d).toString();
               else mark=markers[i].toString();
               g.setColor(markerbg[i]);
               int w=n.width(nspec,mark);
               g.fillRect(rects[i].x+rects[i].width/2-w/2,rects[i].y,w,rects[i].height);
               g.setColor(Color.black);
               n.paint(g,nspec,mark,rects[i].x+rects[i].width/2-w/2,rects[i].y,w,rects[i].height);
            } else markers[i].paint(g,nspec,rects[i].x,rects[i].y,rects[i].width,rects[i].height);
         }
   }

   //draws a number in words, resizing the font if it doesn't fit
   void drawthingnum(Graphics g,n nu,int x,int y,int w,int h){
      // The font in thingnumspec is resized only when missing or too wide, and is shared with
      // drawthingnum2.
      String text=nu.inwords();
      if(thingnumspec==null||n.width(thingnumspec,text)>w){
         thingnumspec=new n.nspec();
         n.sizefont(new String[]{text},thingnumspec,w,h);
      }
      n.paint(g,thingnumspec,text,x,y,w,h);
   }

   //draws a number in words just above y
   void drawthingnum2(Graphics g,n nu,int x,int y,int w,int h){
      // Sized for half the width, and drawn so its bottom sits at y.
      String text=nu.inwords();
      if(thingnumspec==null||n.width(thingnumspec,text)>w){
         thingnumspec=new n.nspec();
         n.sizefont(new String[]{text},thingnumspec,w/2,h);
      }
      h=n.height(thingnumspec,text);
      n.paint(g,thingnumspec,text,x,y-h,w,h);
   }

   //for drawing things (optional)
   void paintparts(Graphics g,n c,n c2, int x,int y,int xstep){ //x,y refer to top corner
      // Draws the things from value c to c2, where one whole is a box of thingtot things, one
      // clipped thing per pass. i1 is the thing holding c and r1 the part of it already passed;
      // the clip runs to the end of that thing, or to c2 when c2 falls inside it.
      int xi=0,yi=0,w=0,h=0;
      while(n.l(c,c2)){
         // With thingtot 4, c=1/8 and c2=1/2: i1=4*1/8=0 and r1=4%8=4, so the clip starts halfway
         // across thing 0 and c becomes 1/4. The next pass draws thing 1 whole and c becomes 2/4.
         int i1=(thingtot*c.v)/c.d; //start item of fraction
         xi=x+xstep*(i1/thingtot)+thingx[i1%thingtot]-thingw/2; //offset for these, and subtract half wid and hi since positioning is from upper left
         yi=y+thingy[i1%thingtot]-thingh/2;
         int r1=(thingtot*c.v)%c.d; //remainder
         if(vertdivide)xi+=(thingw*r1)/c.d;
         else yi+=(thingh*r1)/c.d;
         c=new n(i1+1,thingtot);
         if(n.le(c,c2))
            if(vertdivide)w=thingw-(xi-(x+xstep*(i1/thingtot)+thingx[i1%thingtot]-thingw/2));
            else h=thingh-(yi-(y+thingy[i1%thingtot]-thingh/2));
         else {
            r1=(thingtot*c2.v)%c2.d; //take out regrouping
            if(vertdivide)w=x+xstep*(i1/thingtot)+thingx[i1%thingtot]-thingw/2+(thingw*r1)/c2.d-xi;
            else h=y+thingy[i1%thingtot]-thingh/2+(thingh*r1)/c2.d-yi;
         }
         if(vertdivide)g.setClip(xi,yi,w,thingh);
         else g.setClip(xi,yi,thingw,h);
         thing.paint(g,x+xstep*(i1/thingtot)+thingx[i1%thingtot]-thingw/2,y+thingy[i1%thingtot]-thingh/2,thingw,thingh);
      }
   }
   /**
    * Fills the area from c to c2 by clipping each shape. i1 picks the shape for c's whole, and the
    * cut position is found in areas from the rounded-up share (totarea*rem+d-1)/d, then moved into
    * later shapes by their x offset from shape 0. A range that runs past the shape's end is
    * clipped only at its start, out to the screen edge.
    */
   void paintarea(Graphics g,n c,n c2){
      int areai=0;
      while(n.l(c,c2)){
         int i1=c.v/c.d; //start item of fraction
         areai=Arrays.binarySearch(areas,(totarea*(c.v%c.d)+c.d-1)/c.d);
         if(areai<0)areai=-1-areai;
         int x=areax+areai+areapoly[i1].xpoints[0]-areapoly[0].xpoints[0]; //position the new polygon to be a later area
         int y=areay+areai;
         int w,h;
         c=new n(i1+1,1);
         if(n.le(c,c2)){
            w=manager.screenwidth-x;
            h=manager.screenheight-y;
         } else {
            areai=Arrays.binarySearch(areas,(totarea*(c2.v%c2.d)+c2.d-1)/c2.d);
            if(areai<0)areai=-1-areai;
            w=areax+areai+areapoly[i1].xpoints[0]-areapoly[0].xpoints[0]-x;
            h=areay+areai-y;
         }
         if(vertdivide)g.setClip(x,0,w,manager.screenheight);
         else g.setClip(0,y,manager.screenwidth,h);
         g.fillPolygon(areapoly[i1]);
      }
   }
   String getwords(n fr){
      // Value text with the things count added when plain things show: 'times N' when v exceeds d,
      // 'of N' otherwise. Inside a sum it is bracketed.
      String text=fr.toString();
      if(thingtot>0&&!specialthings){
         if(fr.v>fr.d)
            text+=" "+u.mults+" "+String.valueOf(thingtot);
            else text+=oftext+String.valueOf(thingtot);
         if(sum!=null)text='('+text+')';
      }
      return text;
   }
   String getwords2(n fr){
      // Like getwords but in words and without brackets, for speech.
      String text=fr.inwords();
      if(thingtot>0&&!specialthings){
         if(fr.v>fr.d)
            text+=" "+u.mults+" "+String.valueOf(thingtot);
            else text+=oftext+String.valueOf(thingtot);
      }
      return text;
   }

   //positions and draws **parts of** fraction with only fractional, not whole-number, parts
   void drawseg(Graphics g,Color c,n c1,n c2,int x,int y,int w,int h){
   // c1 is where the part starts and c2 its size. Circles turn them into degrees clockwise from
   // the top: c1=1/4 and c2=1/2 give start 0 and arc -180, from three o'clock round to nine. A bg
   // part is only outlined.
   switch(type){
      case 0: //arc
         g.setColor(c);
         if(c==bg)//one-pixel line around the outside of the arc
            g.drawArc(x,y,w,w,90-(360*c1.v)/c1.d,-(360*c2.v)/c2.d-1);
         else {
            int i=90-(360*c1.v)/c1.d;
            int j=-((360*c2.v+c2.d-1)/c2.d);
            if(i+j<=-358&&i+j>=-362)j=-360-i; //end exactly at the top despite rounding
            g.fillArc(x,y,w,w,i,j);
         }
         // Percent labels sit outside the rim below 5%, at 7/16 of the width below 10%, else at a
         // quarter of it, on the part's middle angle; wholes of a value with v a multiple of d
         // above one get none.
         if(fractionspec.haspercent()&&!vary){
            n nn=new n(c2.v,c2.d,(byte)5);//n now equals part of circle in percent
            double ang=2*Math.PI*c1.v/c1.d+Math.PI*c2.v/c2.d;
            g.setColor(c==bg?Color.gray:Color.black);
            if(!nomarkers)
            if(c2.v*100<c2.d*5)drawthingnum(g,nn,x+w/2+(int)(w*9/16*Math.sin(ang))-w/8,y+h/2-(int)(h*9/16*Math.cos(ang))-w/16,w/4,w/8);
            else if(c2.v*100<c2.d*10)drawthingnum(g,nn,x+w/2+(int)(w*7/16*Math.sin(ang))-w/8,y+h/2-(int)(h*7/16*Math.cos(ang))-w/16,w/4,w/8);
            else if(fraction.v>fraction.d&&fraction.v%fraction.d==0){}
            else drawthingnum(g,nn,x+w/2+(int)(w/4*Math.sin(ang))-w/8,y+h/2-(int)(h/4*Math.cos(ang))-w/16,w/4,w/8);
         } else if(showthings){
            thing.ghost=c==bg;
            // Things for a circle part: a full whole lays all thingtot in a row, and a partial
            // part spaces its share along its middle radius with the fractional thing clipped.
            if(c2.v==c2.d){
               if(thingw<4){
                  g.setColor(c==bg?Color.gray:Color.black);
                  drawthingnum(g,new n(thingtot,1),x+w/4,y+w/4,w/2,w/2);
               }else for(int i=0;i<thingtot;i++)
                  thing.paint(g,x+w/2-(thingw*thingtot)/2+thingw*i,y+h/2-thingh/2,thingw,thingh);
            }
            else {
               double ang=2*Math.PI*c1.v/c1.d+Math.PI*c2.v/c2.d;
               n tn=n.mult(c2,thingtot); //true thing amount (fraction of thing #)
               int thingam=tn.v/tn.d; //calculated thing amount
               // thingam is thingtot times the part, rounded up, and whole is the complete things,
               // so one thing is partial when there is a remainder. Tiny things show the count
               // rounded to nearest instead.
               int whole=thingam; //whole things only
               if(tn.v%tn.d!=0)thingam++;
               if(thingw<4){
                  thingam=(tn.v+tn.d/2)/tn.d;
                  g.setColor(c==bg?Color.gray:Color.black);
                  if(c2.v*100<c2.d*5)drawthingnum(g,new n(thingam,1),x+w/2+(int)(w*9/16*Math.sin(ang))-w/8,y+h/2-(int)(h*9/16*Math.cos(ang))-w/16,w/4,w/8);
                  else if(c2.v*100<c2.d*10)drawthingnum(g,new n(thingam,1),x+w/2+(int)(w*7/16*Math.sin(ang))-w/8,y+h/2-(int)(h*7/16*Math.cos(ang))-w/16,w/4,w/8);
                  else drawthingnum(g,new n(thingam,1),x+w/2+(int)(w/4*Math.sin(ang))-w/8,y+h/2-(int)(h/4*Math.cos(ang))-w/16,w/4,w/8);
               }else
               for(int i=0;i<thingam;i++){
                  int xi=x+w/2+(int)((w/2*(i+1)/(thingam+1))*Math.sin(ang))-thingw/2;
                  int yi=y+h/2-(int)((w/2*(i+1)/(thingam+1))*Math.cos(ang))-thingh/2;
                  if(Math.sin(ang)>=0&&i==whole||Math.sin(ang)<0&&i==0&&whole<thingam)
                     g.setClip(xi,yi,thingw*(tn.v%tn.d)/tn.d,thingh);
                  thing.paint(g,xi,yi,thingw,thingh);
                  g.setClip(null);
               }
            }
         }
         // The part's value is written in nc over the drawing, at its middle angle, further out
         // for parts under 5%.
         if(showval){ //drawn last so it stays on top
            double ang=2*Math.PI*c1.v/c1.d+Math.PI*c2.v/c2.d;
            int xi=0,yi=0;
            if(c2.v*100<c2.d*5){
               xi=x+w/2+(int)((w*5/4)*Math.sin(ang));
               yi=y+h/2-(int)((w*5/4)*Math.cos(ang));
            } else {
               xi=x+w/2+(int)((w/2)*Math.sin(ang));
               yi=y+h/2-(int)((w/2)*Math.cos(ang));
            }
            g.setColor(nc);
            if(nspec==null){
               nspec=new n.nspec();
               c2.edit();
               n.sizefont(u.addString(c2.left,c2.right),nspec,w/2,w/4);
            }
            c2.paint(g,nspec,xi-w/4,yi-w/8,w/2,w/4);
         }
         break;
      // Bar part: a thick bar, or a baseline for bg. Things are spaced over the whole from startx
      // and widthx and clipped to this part; tiny things become a rounded count in words.
      case 1: //bar
         g.setColor(c);
         if(c!=bg)g.fillRect(x,y+h-thick+1,w,thick);
         else g.drawLine(x,y+h,x+w,y+h);
         if(showthings&&c2.v!=0){
            int xi=0,yi=0;
            xi=widthx/thingtot;
            if(thingh>h-3){
               thingh=h-3;
               thing.w=thingh*2*16384/manager.screenwidth;
               thing.h=thingh*16384/manager.screenheight;
               thing.adjustSize(manager.screenwidth,manager.screenheight);
               thingw=thing.w*manager.screenwidth/16384;
               thingh=thing.h*manager.screenheight/16384;
            }
            if(thingw<4){
               n tn=n.mult(c2,thingtot); //true thing amount (fraction of thing #)
               int thingam=(tn.v+tn.d/2)/tn.d;//calculated thing amount
               g.setColor(c==bg?Color.gray:Color.black);
               if(c2.v*100<c2.d*5)drawthingnum2(g,new n(thingam,1),x,y+h*3/4,w,h/2);
               else drawthingnum2(g,new n(thingam,1),x,y+h-2,w,h/2);
            } else {
               g.setClip(x,y,w,h);
               thing.ghost=c==bg;
               for(int i=0;i<thingtot;i++){
                  xi=startx+widthx*i/thingtot+(widthx/thingtot)/2-thingw/2;
                  yi=y+h-3-thingh;
                  if(xi+thingw>xi&&xi<x+w)
                     thing.paint(g,xi,yi,thingw,thingh);
               }
               g.setClip(null);
            }
         }
         if(showval){ //drawn last so it stays on top
            g.setColor(nc);
            if(nspec==null){
               nspec=new n.nspec();
               c2.edit();
               n.sizefont(u.addString(c2.left,c2.right),nspec,w/2,h);
            }
            c2.paint(g,nspec,x,y,w,y);
         }
         break;
      // Beaker part: a plain filled rectangle, with the optional value on top.
      case 2: //stack horizontal
         g.setColor(c);
         if(c!=bg)g.fillRect(x,y,w,h);
         if(showval){ //drawn last so it stays on top
            g.setColor(nc);
            if(nspec==null){
               nspec=new n.nspec();
               c2.edit();
               n.sizefont(u.addString(c2.left,c2.right),nspec,w,h/2);
            }
            c2.paint(g,nspec,x,y,w,y);
         }
         break;
      default: break;
      }//switch
   }
   void drawradius(Graphics g,n c,int x,int y,int r){
         // Angle c of a turn measured clockwise from the top: sin gives x and -cos gives y, so 1/4
         // points right and 1/2 points down.
         double ang=2*Math.PI*c.v/c.d;
         g.drawLine(x,y,x+(int)(r*Math.sin(ang)),y-(int)(r*Math.cos(ang)));
   }
   void drawthickradius(Graphics g,n c,int x,int y,int r){
      // Same direction as drawradius, drawn 5 pixels thick.
      double ang=2*Math.PI*c.v/c.d;
      sharkGame.thickline(g,x,y,x+(int)(r*Math.sin(ang)),y-(int)(r*Math.cos(ang)),5);
   }
   /**
    * Box for a label at angle c outside radius j. The distance adds half the box's extent in that
    * direction, so a wide label at the side or a tall one at the top clears the rim. nspec is
    * sized lazily from j/4.
    */
   Rectangle getrect(n c,int x,int y,int j,n r){
      double ang=2*Math.PI*c.v/c.d;
      if(nspec==null){
         nspec=new n.nspec();
         n.sizefont(new String[]{"1"},nspec,j/4,j/4);
      }
      int w=r.width(nspec),h=r.height(nspec); //position rectangle
      int i=j+Math.abs((int)((h*Math.cos(ang))/2))+Math.abs((int)((w*Math.sin(ang))/2));
         
      return new Rectangle(x+(int)(i*Math.sin(ang))-w/2,y-(int)(i*Math.cos(ang))-h/2,w,h);
   }
   /**
    * Stage length in ms: steptime when set; 100 for percent circles; with a running game's
    * demo_speed, 5000-400*speed (four times for vulgar1, twice for vulgar2 or percent); else 1000
    * for percent; else 3000-250*wordlist.demo_speed. Speed 5 gives 3000, or 12000 with vulgar1.
    */
   int steptime(){
      if(steptime!=0)return steptime;
      if(fractionspec.haspercent()&&type==0)return 100;
      int i=0;
      if(runningGame.currGameRunner!=null&&runningGame.currGameRunner.game!=null&&runningGame.currGameRunner.game.demo_speed!=0){
         i=5000-(400*runningGame.currGameRunner.game.demo_speed);
         if(fractionspec.hasvulgar1())i*=4;
          else if(fractionspec.hasvulgar2())i*=2;
          else if(fractionspec.haspercent())i*=2;
      } else if(fractionspec.haspercent())return 1000;
      else i=3000-(250*wordlist.demo_speed);
      return i;
   }
	
	//advances the animation by one step, depending on the kind of sum and the 'type' of mover
	public void nextstep() {
		// Each stage sets its end time first; paint compares it with the clock.
		stepend=sharkGame.gtime()+steptime();
		// vulgar2: stage 0 shows the plain value. Stage 1 adds a copy built with n type 2 in the
		// other half (below for number lines, to the right otherwise), sliding there over 1000 ms.
		// The copy has steptot 0 and both vulgar flags off, so it runs no stages of its own.
		if(vulgar2){
			if(step == 0) fraction=new n(originalfraction.v,originalfraction.d);
			else if(step == 1){
				nmover nm=new nmover(new n(originalfraction.v,originalfraction.d,(byte)2),type);
				nm.fraction=nm.originalfraction;
				nm.fg=fg;nm.bg=bg;
				nm.thingtot=thingtot;
				nm.steptot=0;
				nm.vulgar2=false;
				nm.vulgar1=false;
				if(type==1){nm.w=w;nm.h=h/2;manager.addMover(nm,x,y);nm.moveto(x,y+h/2,1000);}
				else {nm.w=w/2;nm.h=h;manager.addMover(nm,x,y);nm.moveto(x+w/2,y,1000);}
			}
			return;
		}
		// vulgar1: the same two stages with the two forms swapped.
		if(vulgar1){
			if(step == 0) fraction=new n(originalfraction.v,originalfraction.d,(byte)2);
			else if(step == 1){
				nmover nm=new nmover(new n(originalfraction.v,originalfraction.d),type);
				nm.fraction=nm.originalfraction;
				nm.fg=fg;nm.bg=bg;
				nm.thingtot=thingtot;
				nm.steptot=0;
				nm.vulgar1=false;
				nm.vulgar2=false;
				if(type==1){nm.w=w;nm.h=h/2;manager.addMover(nm,x,y);nm.moveto(x,y+h/2,1000);}
				else {nm.w=w/2;nm.h=h;manager.addMover(nm,x,y);nm.moveto(x+w/2,y,1000);}
			}
			return;
		}
		// Division: stage 0 is the dividend, stage 1 cuts it into n0.d*n1.v pieces, stage 2 is the
		// quotient with upto at the dividend. With things, each whole is thingtot things, so the
		// values are divided by thingtot.
		if(sum.gotdiv){
			if(step == 0) {
				originalfraction=fraction=sum.n_numbers[0];
				if(specialthings) originalfraction=fraction=n.div(fraction,thingtot);
				if(type==1||type==2) markers=new n[]{sum.n_numbers[0]};
			} else if(step == 1) {
				splitinto=sum.n_numbers[0].d*sum.n_numbers[1].v;
				showsplits=true;
			} else if(step == 2) { 
				originalfraction=fraction=sum.n_numbers[2];
				upto=sum.n_numbers[0];
				if(type==1||type==2) markers=new n[]{sum.n_numbers[2],sum.n_numbers[1]};
				if(specialthings) {
					upto=n.div(upto,thingtot);
					originalfraction=fraction=n.div(fraction,thingtot);
				}
				// The quotient label is renamed over the piece count, v*splitinto2/d over
				// splitinto2. For 3/4 ÷ 2 the count is 8, and a quotient with v=3, d=8 is labelled
				// 3 over 8.
				int splitinto2=sum.n_numbers[0].d*sum.n_numbers[1].v;
				if(type==1||type==2||allowfor==1){
					markerbg=new Color[]{Color.white,Color.white};
					markers=new n[]{new n(sum.n_numbers[2].v*splitinto2/sum.n_numbers[2].d,splitinto2,(byte)2),sum.n_numbers[0]};
				}
			}
		} else if(sum.gotmult) { 
			// Multiplication: stage 0 shows the factor picked by wordlist.multoption2 (n1 when
			// false), and stage 1 the product with upto at that factor and the extradiv grid.
			originalfraction=fraction=sum.n_numbers[step];
			noarrow=true;
			if(!wordlist.multoption2(sum)){
				if(step == 0){
					originalfraction=fraction=sum.n_numbers[1];
					if(specialthings) originalfraction=fraction=n.div(fraction,thingtot);
					if(type==1||type==2) markers=new n[]{sum.n_numbers[1]};
				} else if(step == 1) {
					extradiv=true;
					originalfraction=fraction=sum.n_numbers[2];
					upto=sum.n_numbers[1];
					// The product label is renamed over n0.d*n1.d pieces: for 2/3 × 3/4 that is
					// 12, so a product stored with v=6, d=12 is labelled 6 over 12.
					int splitinto2=sum.n_numbers[0].d*sum.n_numbers[1].d;
					if(type==1||type==2||allowfor==1){
						markerbg=new Color[]{Color.white,Color.white};
						markers=new n[]{new n(sum.n_numbers[2].v*splitinto2/sum.n_numbers[2].d,splitinto2,(byte)2),sum.n_numbers[1]};
					}
					if(specialthings) {
						upto=n.div(upto,thingtot);
						originalfraction=fraction=n.div(fraction,thingtot);
					}
				}
			} else if(step == 0){
				fraction=sum.n_numbers[0];
				if(specialthings && type==3) originalfraction=fraction=n.div(fraction,thingtot);
				if(type==1||type==2) markers=new n[]{sum.n_numbers[0]};
			} else if(step == 1) {
				extradiv=true;
				originalfraction=fraction=sum.n_numbers[2];
				if(type==1||type==2) markers=new n[]{sum.n_numbers[2],sum.n_numbers[0]};
				upto=sum.n_numbers[1];
				if(specialthings) {
					upto=n.div(upto,thingtot);
					originalfraction=fraction=n.div(fraction,thingtot);
				}
			}
			// Stage 2 with things also divides fraction by thingtot.
			if(step == 2&&specialthings) fraction=n.div(fraction,thingtot);
		} else if(sum.gotadd) { 
			// Addition, one case per stage code. Pieces move as temporary nmovers added to the
			// manager and sent with moveto to their place in the result over steptime(); each is
			// marked temp.
			switch(steps[step]){
			default:break;
			case 0: seps[0].fraction=sum.n_numbers[0];seps[0].showsplits=true;break;
			case 1: seps[1].fraction=sum.n_numbers[1];seps[1].showsplits=true;break;
			// MOVEWHOLE1: money moves its wholes; otherwise the first term's whole part travels to
			// the result, and those wholes take color1.
			case 2: if(type==8){
					moneyx=seps[0].money.wholes(seps[2].x,steptime());
					
				} else {
					nmover nm=new nmover(new n(sum.n_numbers[0].val(),1),type);
					nm.fg=color1;
					if(type==8)w=moneyw*sum.n_numbers[0].val();
					else nm.w=seps[2].w;
					nm.allowfor=seps[2].allowfor;
					nm.h=seps[0].h;nm.usemarkers=true;
					if(type==1||type==2||type==6){nm.contentsonly=true;nm.showsplits=false;nm.noarrow=true;wantsep2=true;}
					// Number lines start 1/32 of their width in, so the wider moving line is
					// shifted left by the difference between those margins to line up.
					int popuplen=type==1?seps[2].w*1/32-seps[0].w/32:0;
					manager.addMover(nm,seps[0].x-popuplen,seps[0].y);
					nm.moveto(seps[2].x,seps[2].y+seps[2].h/2-nm.h/2,steptime());
					nm.temp=true;
					for(int i=0;i<sum.n_numbers[0].rounddown();i++) seps[2].wholescolor[i]=color1;
				} 
				break;
			// MOVEWHOLE2: the result shows the first whole part, and the second term's wholes
			// travel to follow it and take color2.
			case 3: seps[2].fraction=sum.n_numbers[0].whole();
				if(type==8){seps[2].money.nval=seps[2].fraction;
					moneyx+=seps[1].money.wholes(seps[2].x+moneyx,steptime());
				} else {
					seps[2].darkerseg=new n[]{n.n0,sum.n_numbers[0].whole()};
					nmover nm=new nmover(new n(sum.n_numbers[1].val(),1),type);
					nm.fg=color2;
					nm.w=seps[2].w;
					nm.allowfor=seps[2].allowfor;
					nm.h=seps[0].h;nm.usemarkers=true;
					if(type==1||type==2||type==6){nm.contentsonly=true;nm.showsplits=false;nm.noarrow=true;wantsep2=true;
						seps[2].showall=true;
						if(type==6){
							nm.adjustto=new n(sum.n_numbers[0].rounddown(),allowfor);
							nm.adjusttofrom=n.n0;
						}
					}
					if(type==1){
						int popuplen=nm.w/32-seps[1].w/32;
						manager.addMover(nm,seps[1].x-popuplen,seps[1].y);
						int width=(nm.w*15/16-seps[1].w*15/16)/2;
						// Lines land after the wholes already in the result: 15/16 of the width
						// times those wholes over allowfor.
						nm.moveto(seps[2].x+seps[2].w*15/16*seps[2].fraction.val()/seps[2].allowfor,seps[2].y+seps[2].h/2-nm.h/2,steptime());
					} else if(type==2){
						manager.addMover(nm,seps[1].x,seps[1].y);
						nm.moveto(seps[2].x,seps[2].y-seps[2].h*29/32*sum.n_numbers[0].val()/seps[2].allowfor,steptime());
					} else {
						manager.addMover(nm,seps[1].x,seps[0].y);
						nm.moveto(seps[2].x+seps[2].w*seps[2].fraction.val()/seps[2].allowfor,seps[2].y+seps[2].h/2-nm.h/2,steptime());
					}
					nm.temp=true;
					for(int i=0;i<sum.n_numbers[1].rounddown();i++) seps[2].wholescolor[sum.n_numbers[0].rounddown()+i]=color2;
				} 
				break;
			// SHOWLCM: both terms are cut into u.LCM of their d pieces and their markers
			// relabelled over that count.
			case 4:seps[2].fraction=n.add(sum.n_numbers[0].whole(),sum.n_numbers[1].whole());
				seps[0].splitinto=seps[1].splitinto=u.LCM(sum.n_numbers[0].d,sum.n_numbers[1].d);
				seps[0].markers=new n[]{new n(sum.n_numbers[0].v*seps[0].splitinto/sum.n_numbers[0].d,seps[0].splitinto,(byte)2)};
				seps[0].markerbg=new Color[]{Color.white};
				seps[1].markers=new n[]{new n(sum.n_numbers[1].v*seps[1].splitinto/sum.n_numbers[1].d,seps[1].splitinto,(byte)2)};
				seps[1].markerbg=new Color[]{Color.white};
				break;
			// MOVE1: the first term's remainder travels to the end of the result's wholes; on a
			// dial it turns from the first term's whole count to the result's.
			case 5: seps[2].fraction=n.add(sum.n_numbers[0].whole(),sum.n_numbers[1].whole());
				if(type==8) {
					seps[2].money.nval=seps[2].fraction;
					moneyy=seps[0].money.coins(seps[2].x+moneyx,steptime());
				} else {
					seps[2].darkerseg=new n[]{n.n0,sum.n_numbers[0].whole()};
					nmover nm=new nmover(sum.n_numbers[0].rem(),type);
					nm.splitinto=seps[0].splitinto;
					nm.showsplits=true;nm.usemarkers=true;
					nm.fg=color1;
					nm.w=seps[0].w/seps[0].allowfor;
					nm.h=seps[0].h;
					if(type==6) {
						nm.allowfor=allowfor;
						nm.adjustto=new n(seps[2].fraction.rounddown(),allowfor);
						nm.adjusttofrom=new n(seps[0].fraction.rounddown(),allowfor);
						nm.contentsonly=true;
						nm.w=seps[0].w;
					}
					if(type==1||type==2){nm.contentsonly=true;nm.showsplits=false;nm.noarrow=true;wantsep2=true;
						seps[2].showall=true;
						nm.w=seps[0].w/seps[0].allowfor;
					}
					if(type==1){
						manager.addMover(nm,seps[0].x+seps[0].w/32+seps[0].w*15/16*seps[0].fraction.val()/seps[0].allowfor,seps[0].y);
						nm.moveto(seps[2].x+seps[2].w/32+seps[2].w*15/16*seps[2].fraction.v/seps[2].allowfor-nm.w/32,seps[2].y+seps[2].h/2-nm.h/2,steptime());
					} else if(type==2){
						nm.w=seps[0].w;nm.allowfor=seps[0].allowfor;
						manager.addMover(nm,seps[0].x,seps[0].y-seps[0].h*29/32*sum.n_numbers[0].val()/seps[0].allowfor);
						nm.moveto(seps[2].x,seps[2].y-seps[2].h*29/32*seps[2].fraction.val()/seps[2].allowfor,steptime());
					} else if(type==6) {
						manager.addMover(nm,seps[0].x,seps[0].y);
						nm.moveto(seps[2].x,seps[2].y,steptime());
					} else {
						manager.addMover(nm,seps[0].x+seps[0].w-nm.w,seps[0].y);
						nm.moveto(seps[2].x+seps[2].w*seps[2].fraction.v/seps[2].allowfor,seps[2].y+seps[2].h/2-nm.h/2,steptime());
					}
					nm.temp=true;
				} 
				break;
			// MOVE2: the second remainder travels. When MOVE2A follows, only n.n1 less the first
			// remainder moves now, and seps[1] keeps the rest, starting at that offset. SHOW3
			// always comes after MOVE2, so steps[step+1] exists.
			case 6: if(type==8){
					seps[2].fraction=n.add(sum.n_numbers[0],sum.n_numbers[1].whole());
					seps[2].money.nval=seps[2].fraction;
					if(moneyy==0)seps[1].money.coins(seps[2].x+moneyx,steptime());
					else seps[1].money.coins(seps[2].x+moneyx,sum.n_numbers[0].v*100/sum.n_numbers[0].d%100,steptime());
				} else {
					// Dark ranges of the result as start-end pairs: 0 to the first whole part, and
					// the two whole parts' total to n2 less the second remainder.
					seps[2].darkerseg=new n[]{n.n0,sum.n_numbers[0].whole(),n.add(sum.n_numbers[0].whole(),sum.n_numbers[1].whole()),n.sub(sum.n_numbers[2],sum.n_numbers[1].rem())};
					seps[2].allwholes=false;
					if(fractionspec.hasfractions()) seps[2].splitinto=u.LCM(sum.n_numbers[0].d,sum.n_numbers[1].d);
					seps[2].fraction=n.add(sum.n_numbers[0],sum.n_numbers[1].whole());
					seps[2].upto=n.add(sum.n_numbers[0],sum.n_numbers[1].whole());
					nmover nm;
					if(steps[step+1] == 7){
						nm=new nmover(n.sub(n.n1,sum.n_numbers[0].rem()),type);
						seps[1].fraction=n.sub(sum.n_numbers[1],nm.fraction);
						seps[1].startat=nm.fraction;
						seps[1].markers=null;
					} else nm=new nmover(sum.n_numbers[1].rem(),type);
					nm.splitinto=seps[1].splitinto;
					nm.showsplits=true;
					nm.adjustto=sum.n_numbers[0].rem();
					nm.usemarkers=true;
					nm.fg=color2;
					nm.w=seps[1].w/seps[1].allowfor;
					nm.h=seps[1].h;
					if(type==6) {
						nm.allowfor=allowfor;
						nm.adjustto=new n(seps[2].fraction.v,seps[2].fraction.d*allowfor);
						nm.adjusttofrom=new n(seps[1].fraction.rounddown(),allowfor);
						nm.contentsonly=true;
						nm.w=seps[0].w;
					}
					if(type==1||type==2||type==6){nm.contentsonly=true;nm.showsplits=false;nm.noarrow=true;wantsep2=true;
						seps[2].showall=true;
					}
					if(type==1){
						manager.addMover(nm,seps[1].x+seps[1].w/32+seps[1].w*15/16*seps[1].fraction.val()/seps[1].allowfor,seps[1].y);
						nm.moveto(seps[2].x+seps[2].w/32+seps[2].w*15/16*seps[2].fraction.rounddown()/seps[2].allowfor-nm.w/32,seps[2].y+seps[2].h/2-nm.h/2,steptime());
					} else if(type==2){
						nm.w=seps[1].w;nm.allowfor=seps[1].allowfor;
						manager.addMover(nm,seps[1].x,seps[1].y-seps[1].h*29/32*sum.n_numbers[1].val()/seps[1].allowfor);
						nm.moveto(seps[2].x,seps[2].y-seps[2].h*29/32*seps[2].fraction.v/seps[2].fraction.d/seps[2].allowfor,steptime());
					} else if(type==6) {
						manager.addMover(nm,seps[1].x,seps[1].y);
						nm.moveto(seps[2].x,seps[2].y,steptime());
					} else {
						manager.addMover(nm,seps[1].x+seps[1].w-nm.w,seps[1].y);
						nm.moveto(seps[2].x+seps[2].w*seps[2].fraction.rounddown()/seps[2].allowfor,seps[2].y+seps[2].h/2-nm.h/2,steptime());
					}
					nm.temp=true;
				} 
				break;
			// MOVE2A: what seps[1] still holds moves into the next whole, turning from its startat
			// back to 0.
			case 7: if(type==8){
					break;} 
				seps[2].darkerseg=new n[]{n.n0,sum.n_numbers[0].whole(),n.add(sum.n_numbers[0].whole(),sum.n_numbers[1].whole()),n.sub(sum.n_numbers[2],sum.n_numbers[1].rem())};
				seps[2].fraction=sum.n_numbers[2].whole();
				nmover nm=new nmover(seps[1].fraction.rem(),type);
				nm.splitinto=seps[1].splitinto;
				nm.showsplits=true;
				nm.adjusttofrom=seps[1].startat;
				nm.adjustto=n.n0;
				nm.usemarkers=true;
				nm.fg=color2;
				nm.w=seps[1].w/seps[1].allowfor;
				nm.h=seps[1].h;
				if(type==6) {
					nm.allowfor=allowfor;
					nm.adjustto=new n(seps[2].fraction.v,seps[2].fraction.d*allowfor);
					nm.adjusttofrom=new n(seps[1].fraction.rounddown(),allowfor);
					nm.contentsonly=true;
					nm.w=seps[0].w;
				}
				if(type==1||type==2) {
					nm.contentsonly=true;nm.showsplits=false;nm.noarrow=true;
				}
				if(type==6){
					manager.addMover(nm,seps[0].x,seps[0].y);
					nm.moveto(seps[2].x,seps[2].y,steptime());
				} else {
					manager.addMover(nm,seps[1].x+seps[1].w-nm.w,seps[1].y);
					nm.moveto(seps[2].x+seps[2].w*seps[2].fraction.rounddown()/seps[2].allowfor,seps[2].y+seps[2].h/2-nm.h/2,steptime());
				}
				nm.temp=true;
				break;
			// SHOW3: the result with its value, pieces and markers. When its roundup() is not
			// above 1 the first term is marked on it too.
			case 8: if(seps[1].splitinto!=0&&!fractionspec.hasunits()){
					seps[1].fraction= sum.n_numbers[1];
					seps[1].startat=n.n0;
					seps[1].markers=new n[]{new n(sum.n_numbers[1].v*seps[1].splitinto/sum.n_numbers[1].d,seps[1].splitinto,(byte)2)};
					seps[1].markerbg=new Color[]{Color.white};
				}
				seps[2].markerbg=new Color[]{Color.white};
				seps[2].allwholes=false;
				seps[2].fg=color2;
				if(fractionspec.hasfractions()) seps[2].splitinto=u.LCM(sum.n_numbers[0].d,sum.n_numbers[1].d);
				seps[2].fraction=seps[2].originalfraction=sum.n_numbers[2];
				if(type==8) seps[2].money.nval=seps[2].fraction;
				seps[2].darkerseg=new n[]{n.n0,sum.n_numbers[0].whole(),n.add(sum.n_numbers[0].whole(),sum.n_numbers[1].whole()),n.sub(sum.n_numbers[2],sum.n_numbers[1].rem())};
				seps[2].upto=n.add(sum.n_numbers[0],sum.n_numbers[1].whole());
				if(fractionspec.hasfractions()) {
					if(sum.n_numbers[2].roundup()>1){
						seps[2].markers=new n[]{new n(sum.n_numbers[2].v*seps[2].splitinto/sum.n_numbers[2].d,seps[2].splitinto,(byte)2)};
						seps[2].markerbg=new Color[]{Color.white};
					} else { 
						seps[2].markers=new n[]{sum.n_numbers[0],new n(sum.n_numbers[2].v*seps[2].splitinto/sum.n_numbers[2].d,seps[2].splitinto,(byte)2)};
						seps[2].markerbg=new Color[]{null,Color.white};
					}
				} else seps[2].markers=new n[]{sum.n_numbers[2]};
				break;
			// SIMPLIFY: adds a marker at each i/d of the result, for i from 1 to v-1.
			case 9: seps[2].markerbg=new Color[2+sum.n_numbers[2].v-1];
				seps[2].markerbg[0]=null;seps[2].markerbg[1]=Color.white;
				for(int i=1;i<sum.n_numbers[2].v;i++){
					seps[2].markers=u.addn(seps[2].markers,new n(i,sum.n_numbers[2].d));
					seps[2].markerbg[2]=Color.white;
				}
				break;
			}
		} else if(sum.gotsub) { 
			// Subtraction, one case per stage code, in the same way as addition.
			switch(steps[step]){
			default:break;
			case 0: seps[0].fraction=sum.n_numbers[0];seps[0].showsplits=true;break;
			// The second term is drawn in the background colour; beakers use the manager's.
			case 1: seps[1].fg=type==2?manager.getBackground():seps[1].bg;
				seps[1].fraction=sum.n_numbers[1];seps[1].showsplits=true;break;
			// MOVEWHOLE1: the second term's wholes travel from the first term to the second, and
			// that many of the first term's wholes are recoloured color2.
			case 2: {
				nmover nm=new nmover(new n(sum.n_numbers[1].val(),1),type);
				nm.fg=color2;
				nm.w=seps[1].w;
				nm.allowfor=seps[1].allowfor;
				nm.h=seps[0].h;nm.usemarkers=true;
				if(type==1||type==2||type==6){nm.contentsonly=true;nm.showsplits=false;nm.noarrow=true;wantsep2=true;
					seps[2].showall=true;
				}
				if(type==2){
					manager.addMover(nm,seps[0].x,seps[0].y);
					nm.moveto(seps[1].x,seps[1].y,steptime());
				} else {
					int popuplen=type==1?seps[1].w*1/32-seps[0].w/32:0;
					manager.addMover(nm,seps[0].x-popuplen,seps[0].y);
					nm.moveto(seps[1].x,seps[1].y+seps[1].h/2-nm.h/2,steptime());
				}
				nm.temp=true;
				seps[0].wholescolor=new Color[sum.n_numbers[0].val()];
				for(int i=0;i<sum.n_numbers[1].val();i++) seps[0].wholescolor[i]=color2;
				} break;
			// SHOWLCM: both terms are cut into u.LCM pieces and relabelled. upto on the first term
			// stops at its whole part when the n.le test on the remainders holds, otherwise at n0
			// less the second remainder.
			case 4: seps[1].upto=sum.n_numbers[1].whole();seps[1].fgdark=color2;
				seps[0].splitinto=seps[1].splitinto=u.LCM(sum.n_numbers[0].d,sum.n_numbers[1].d);
				if(n.le(sum.n_numbers[0].rem(),sum.n_numbers[1].rem())) seps[0].upto=sum.n_numbers[0].whole();
				else seps[0].upto=n.sub(sum.n_numbers[0],sum.n_numbers[1].rem());
				seps[0].fgdark=color1;
				seps[0].fg=color2;
				seps[0].markers=new n[]{new n(sum.n_numbers[0].v*seps[0].splitinto/sum.n_numbers[0].d,seps[0].splitinto,(byte)2)};
				seps[0].markerbg=new Color[]{Color.white};
				seps[1].markers=new n[]{new n(sum.n_numbers[1].v*seps[1].splitinto/sum.n_numbers[1].d,seps[1].splitinto,(byte)2)};
				seps[1].markerbg=new Color[]{Color.white};
				break;
			// MOVE1: when SHOWLCM2 comes next, the first remainder moves; otherwise the second
			// remainder moves, sliding from the first remainder's offset. MOVE1B always comes
			// later, so steps[step+1] exists.
			case 5: seps[1].upto=sum.n_numbers[1].whole();seps[1].fg=type==2?manager.getBackground():seps[1].bg;
				seps[1].fgdark=color2;
				nmover nm;
				if(steps[step+1] == 12){
					nm=new nmover(sum.n_numbers[0].rem(),type);
					seps[0].upto=sum.n_numbers[0].whole();
				} else {
					nm=new nmover(sum.n_numbers[1].rem(),type);
					nm.adjusttofrom=n.sub(sum.n_numbers[0].rem(),sum.n_numbers[1].rem());
					nm.adjustto=n.n0;
					seps[0].upto=n.sub(sum.n_numbers[0],sum.n_numbers[1].rem());
				}
				nm.splitinto=seps[0].splitinto;
				nm.showsplits=true;nm.usemarkers=true;
				nm.fg=color2;
				nm.w=seps[0].w/seps[0].allowfor;
				nm.h=seps[0].h;
				if(type==1||type==2||type==6) {
					nm.contentsonly=true;
					nm.showsplits=false;
					nm.noarrow=true;
					wantsep2=true;
					seps[2].showall=true;
				}
				if(type==1){
					manager.addMover(nm,seps[0].x+seps[0].w/32-nm.h/31+seps[0].w*15/16*seps[0].fraction.val()/seps[0].allowfor,seps[0].y);
					nm.moveto(seps[1].x+seps[1].w/32-nm.w/32+seps[1].w*15/16*seps[1].fraction.val()/seps[1].allowfor,seps[1].y+seps[1].h/2-nm.h/2,steptime());
				} else if(type==2){
					nm.w=seps[0].w;nm.allowfor=seps[0].allowfor;
					manager.addMover(nm,seps[0].x,seps[0].y-seps[0].h*29/32*seps[0].upto.v/seps[0].upto.d/seps[0].allowfor);
					nm.moveto(seps[1].x,seps[1].y-seps[1].h*29/32*seps[1].fraction.val()/seps[1].allowfor,steptime());
				} else {
					manager.addMover(nm,seps[0].x+seps[0].w-nm.w,seps[0].y);
					nm.moveto(seps[1].x+seps[1].w-nm.w,seps[1].y+seps[1].h/2-nm.h/2,steptime());
				}
				nm.temp=true;
				seps[0].fgdark=color1;seps[0].fg=color2;
				break;
			// SHOW3: the result with pieces and a relabelled marker.
			case 8:seps[0].markerbg=new Color[]{Color.white};
				seps[1].markerbg=new Color[]{Color.white};
				seps[2].fg=color1; 
				seps[2].allwholes=false;
				if(fractionspec.hasfractions()) seps[2].splitinto=u.LCM(sum.n_numbers[0].d,sum.n_numbers[1].d);
				seps[2].fraction=seps[2].originalfraction=sum.n_numbers[2];
				if(seps[2].splitinto!=0) {
					seps[2].markers=new n[]{new n(sum.n_numbers[2].v*seps[2].splitinto/sum.n_numbers[2].d,seps[2].splitinto,(byte)2)};
					seps[2].markerbg=new Color[]{Color.white};
				}
				break;
			// MOVE1A: the part of the second remainder beyond the first is taken from the whole
			// before it.
			case 10: seps[1].upto=n.add(sum.n_numbers[1].whole(),sum.n_numbers[0].rem());
				seps[0].upto=n.sub(sum.n_numbers[0],sum.n_numbers[1].rem());
				nm=new nmover(n.sub(sum.n_numbers[1].rem(),sum.n_numbers[0].rem()),seps[0].type);
				nm.splitinto=seps[1].splitinto;
				nm.showsplits=true;
				nm.adjusttofrom=seps[0].upto.rem();
				nm.adjustto=seps[1].upto.rem();
				nm.usemarkers=true;
				nm.fg=color2;
				nm.w=seps[0].w/seps[0].allowfor;
				nm.h=seps[0].h;
				if(type==1||type==2||type==6) {
					nm.contentsonly=true;
					nm.showsplits=false;
					nm.noarrow=true;
					wantsep2=true;
					seps[2].showall=true;
				}
				if(type==1){
					manager.addMover(nm,seps[0].x+seps[0].w/32+seps[0].w*15/16*(seps[0].fraction.val()-1)/seps[0].allowfor,seps[0].y);
					nm.moveto(seps[1].x+seps[1].w/32+seps[1].w*15/16*seps[1].fraction.val()/seps[1].allowfor,seps[1].y+seps[1].h/2-nm.h/2,steptime());
				} else if(type==2){
					nm.w=seps[0].w;nm.allowfor=seps[0].allowfor;
					manager.addMover(nm,seps[0].x,seps[0].y-seps[0].h*29/32*seps[0].upto.v/seps[0].upto.d/seps[0].allowfor);
					nm.moveto(seps[1].x,seps[1].y-seps[1].h*29/32*seps[1].upto.v/seps[1].upto.d/seps[1].allowfor,steptime());
				} else {
					manager.addMover(nm,seps[0].x+seps[0].w-seps[0].w/seps[0].allowfor-nm.w,seps[0].y);
					nm.moveto(seps[1].x+seps[1].w-nm.w,seps[1].y+seps[1].h/2-nm.h/2,steptime());
				}
				nm.temp=true;
				break;
			// MOVE1B: the second term's upto is cleared and the result travels from the first term
			// into the result box.
			case 11: seps[1].upto=null;seps[1].fg=seps[1].fgdark;
				seps[0].fgdark=color1;
				nm=new nmover(sum.n_numbers[2],type);
				nm.fg=color1;
				nm.w=seps[2].w;
				nm.allowfor=seps[2].allowfor;
				nm.splitinto=seps[1].splitinto;
				nm.showsplits=true;
				nm.h=seps[0].h;nm.usemarkers=true;
				if(type==1||type==2||type==6) {
					nm.contentsonly=true;
					nm.showsplits=false;
					nm.noarrow=true;
					wantsep2=true;
					seps[2].showall=true;
				}
				if(type==1){
					manager.addMover(nm,seps[0].x+seps[0].w/32+seps[0].w*15/16*sum.n_numbers[1].val()/seps[0].allowfor,seps[0].y);
					nm.moveto(seps[2].x,seps[2].y+seps[2].h/2-nm.h/2,steptime());
				} else if(type==2){
					nm.w=seps[0].w;nm.allowfor=seps[0].allowfor;
					manager.addMover(nm,seps[0].x,seps[0].y-seps[0].h*29/32*sum.n_numbers[1].val()/seps[0].allowfor);
					nm.moveto(seps[2].x,seps[2].y,steptime());
				} else {
					manager.addMover(nm,seps[0].x+seps[0].w*sum.n_numbers[1].val()/seps[0].allowfor,seps[0].y);
					nm.moveto(seps[2].x,seps[2].y+seps[2].h/2-nm.h/2,steptime());
				}
				nm.temp=true;
				break;
			// SHOWLCM2: the first term splits its last whole, and both set upto for the borrow.
			case 12: seps[0].extrasplits=true;
				seps[0].upto=n.sub(sum.n_numbers[0],sum.n_numbers[1].rem());
				seps[1].upto=n.add(sum.n_numbers[1].whole(),sum.n_numbers[0].rem());
				seps[0].splitinto=seps[1].splitinto=u.LCM(sum.n_numbers[0].d,sum.n_numbers[1].d);
				break;
			}
		}
	}

    /**
     * Sizes the thing image for a box w by h and places thingtot things without overlap: spread
     * evenly along the cut direction and placed with u.rand across it. A copyfrom mover lends its
     * direction, image and count.
     */
    void setupobjects(int w, int h){ //set things up so they can be drawn
        if (copyfrom!=null){
            vertdivide=copyfrom.vertdivide;
            thing=copyfrom.thing;
            thingtot=copyfrom.thingtot;
        }
        if (thing==null) thing= sharkImage.random("nthing_");

        //vertdivide:from top to bottom, divide into slices parallel to left and right sides

        if (vertdivide){
            // For left-right cuts the width is at least a fortieth of the screen and at most the
            // smaller of w/16 and 2w/thingtot; the height is a third of the box.
            thingw=Math.max(manager.screenwidth/40, Math.min(w/16,w*2/thingtot));
            thingh=h/3;
        }else{
            thingh=Math.max(manager.screenwidth/40, Math.min(h/8,h*2/thingtot));
            thingw=w/3;
        }
        thing.w=thingw*16384/manager.screenwidth;
        thing.h=thingh*16384/manager.screenheight;
        thing.adjustSize(manager.screenwidth,manager.screenheight);
        thingw=thing.w*manager.screenwidth/16384;
        thingh=thing.h*manager.screenheight/16384;
        lastw=manager.screenwidth;
        thingx=new int[thingtot];
        thingy=new int[thingtot];

        int c2=0;

        if (ofont==null){ //to be drawn underneath things
            ofont=sharkGame.sizeFont(new String[]{ "999" }, w/12, h/10); 
            om=manager.getFontMetrics(ofont);
        }

        for (int j=0; j<thingtot; j++){
            int c3=0;
            place: for (;;){ //retry position until it doesn't overlap earlier things

                if (vertdivide){ //sequence: possible top boundary, width of things
                    // A band at the top, one label high, is kept clear for the 'out of' label.
                    int boundary=om.getHeight();
                    thingy[j]=boundary+thingh/2+u.rand(h-boundary-thingh); 
                    // When the things are too many to fit side by side, they are spaced
                    // (w-thingw)/(thingtot-1) apart, so the last one reaches the right edge.
                    if (thingw*thingtot>w) thingx[j]=thingw/2+j*(w-thingw)/(thingtot-1);
                    else thingx[j]=w/thingtot/2+j*w/thingtot; //spread them out
                }else{
                    // Across the other way, the right side is kept clear for the stacked label, as
                    // wide as '999' or the joining text.
                    int boundary=w-Math.max(om.stringWidth("999"),om.stringWidth(u.stripspaces2(n.outof)));
                    thingx[j]=thingw/2+u.rand(boundary-thingw); //random possible x coords
                    if (thingh*thingtot>h)  // you can't draw the things one on top of another, but if they're small enough, they could fit side by side
                            thingy[j]=thingh/2+j*(h-thingh)/(thingtot-1); 
                    else thingy[j]=h/thingtot/2+j*h/thingtot; 
                }

                for (int i=0; i<j; i++){
                    if (Math.abs(thingx[j]-thingx[i])<thingw && Math.abs(thingy[j]-thingy[i])<thingh){ 
                        // After 1000 failed tries for one thing, placement starts over from the
                        // first thing; every 100 such restarts, the image gets one pixel narrower.
                        if (++c3>1000){
                            c3=0;
                            j=0; 
                            if (++c2>100){
                                thingw--; 
                                thing.w=thingw*16384/manager.screenwidth;
                                thing.adjustSize(manager.screenwidth,manager.screenheight);
                                thingh=thing.h*manager.screenheight/16384;
                                c2=0;
                            }
                        }
                        continue place;
                    }
                }
                break;  
            }
        }
    }                
    /**
     * Makes allowfor copies of one random shape, each in its own cell divwidth wide: vertices at
     * jittered angles and a random distance up to the cell edge, retried until the shape is big
     * enough and not concave. copyfrom lends its shape instead.
     */
    void setuparea(int x, int y, int w, int h){ //bounds of polygon
        int divwidth=w/allowfor;
        // mina is the angle to a cell corner seen from its centre, with angle 0 pointing down,
        // since y grows by r*cos.
        double mina=Math.atan2(divwidth,h);
        int sides=3+u.rand(4);
        startpolyx=x; 
        startpolyy=y;
        if (copyfrom!=null){ //copy the polygon
            vertdivide=copyfrom.vertdivide;
            areapoly=new Polygon[allowfor];
            int[] xpoints=new int[copyfrom.areapoly[0].xpoints.length];
            System.arraycopy(copyfrom.areapoly[0].xpoints, 0, xpoints, 0, xpoints.length);
            int[] ypoints=new int[copyfrom.areapoly[0].ypoints.length];
            System.arraycopy(copyfrom.areapoly[0].ypoints, 0, ypoints, 0, ypoints.length);
            areapoly[0]=new Polygon(xpoints, ypoints, copyfrom.areapoly[0].npoints);
            areapoly[0].translate(x-copyfrom.polyx1,y-copyfrom.polyy1);
            areapoly[0].getBounds();
        }else for (;;){
        polyx1=x;
        polyy1=y;
        areapoly=new Polygon[allowfor];
        areapoly[0]=new Polygon();
            for (int j=0; j<sides; j++){ 
                double angle=Math.PI*2*j/sides+u.rand(2*Math.PI/sides*2/3);
                int vert;
                // Within mina of straight down or up, the ray meets the top or bottom edge at h/2
                // over |cos|; otherwise it meets a side at divwidth/2 over |sin|.
                if (angle<=mina || angle>=Math.PI*2-mina || angle>=Math.PI-mina && angle<=Math.PI+mina)
                    vert=Math.abs((int)(h/2/Math.cos(angle))); 
                else vert=Math.abs((int)(divwidth/2/Math.sin(angle)));
                // Distance is vert/5 plus u.rand(vert*4/5).
                int r=vert/5+u.rand(vert*4/5);
                areapoly[0].addPoint(x+divwidth/2+(int)(r*Math.sin(angle)),y+h/2+(int)(r*Math.cos(angle)));
            }
            Rectangle r=areapoly[0].getBounds();
            // Rejected when under two thirds of the cell's height or width, under a third of its
            // area, or when sharkpoly.isconcave holds.
            if (r.height<h*2/3||r.width<divwidth*2/3||sharkpoly.area(areapoly[0])<h*divwidth/3||sharkpoly.isconcave(areapoly[0])) 
                    continue;
            break;
        }

        getsplitareas();
        // Later wholes are the same points shifted by divwidth per cell.
        for (int j=1;j<allowfor;j++){
            areapoly[j]=new Polygon();
            for (int i=0; i<areapoly[0].npoints; i++)
                areapoly[j].addPoint(areapoly[0].xpoints[i]+divwidth*j,areapoly[0].ypoints[i]);
        }
    }

    /**
     * areas[j] is the area of the shape's part left of (or above) bounds column (row) j. It grows
     * with j, so a share of totarea can be found by binary search. totarea takes the larger of the
     * full area and the last entry, so shares stay within the table.
     */
    void getsplitareas(){ //to find proportion of area to include
        Rectangle r=areapoly[0].getBounds();
        areax=r.x; 
        areay=r.y; 
        if (vertdivide){
            areas=new int[r.width];
            for (int j=0; j<r.width; j++){
                areas[j]=sharkpoly.area(sharkpoly.leftsplit(areapoly[0],r.x+j));
            }
        }else{
            areas=new int[r.height];
            for (int j=0; j<r.height; j++){
                areas[j]=sharkpoly.area(sharkpoly.topsplit(areapoly[0],r.y+j));
            }
        }
        totarea=Math.max(sharkpoly.area(areapoly[0]),areas[areas.length-1]);
    }

    public n areadiff(n f1, n f2){ //find area between f1 and f2 (area 1 < area 2): to find no. of areas/heights corresponding to difference in fractions
        // Both values are shifted by startv and turned into table positions; the result is the
        // n.min of that pixel gap over the table length and the n.abs of the plain difference.
        if (startv!=null){
            f1=n.add(f1,startv);
            f2=n.add(f2,startv);
        }

        int x1=Arrays.binarySearch(areas,(int)((long)totarea*(f1.v%f1.d)/f1.d));
        int x2=Arrays.binarySearch(areas,(int)((long)totarea*(f2.v%f2.d)/f2.d));
        if (x1<0) x1= -x1-1;
        if (x2<0) x2= -x2-1;
        return n.min(new n(Math.abs(x1-x2),areas.length),n.abs(n.sub(f1,f2)));
    }

    int maxwholes(n frac){ //normally given fraction; but with varying fractions, you need to be able to work it out from one number (since you may be given a total number (e.g. 8+1); no time to figure out fraction as you go along)
        // Wholes rounded up: 7/3 gives (7+2)/3=3, plus u.rand(max(4,3)). A value of one whole or
        // less gives 1.
        int wholes=(frac.v+frac.d-1)/frac.d;
        if (wholes<=1) return 1; 
        return wholes+u.rand(Math.max(4,wholes));
    }

//If given is different from target, find fractions that are better approximations to it with the same denominator as target
    n[] getvaryfr(n given, n target){ 
        // given is cut to its part within a whole, and a full whole has no points. fs gains the
        // j/target.d values when fractionspec.getnv() has none with that d. The entry nearest
        // given wins, with ties going to target's d. If another entry shares its d, given is split
        // into fr1.v equal parts below it and fr1.d-fr1.v parts up to 1. Given 3/5 and fr1 2/3
        // yield the single point 3/10.
        if (given.v>given.d) given=new n(given.v%given.d,given.d,given.type);
        int found=-1;
        n[] fracvals=new n[0];
        if (given.v==given.d) return fracvals;
        n[] fs=fractionspec.getnv();
        n bestdiff=n.n10;
        boolean gotdf=false; //got denominator you need
        for (int j=0;j<fs.length; j++) if (target.d==fs[j].d){ 
            gotdf=true; 
            break;
        }
        if (!gotdf){
            for (int j=1;j<target.d; j++) 
                    fs=u.addn(fs, new n(j,target.d,(byte)2));
        }
        for (int j=0; j<fs.length; j++){
            n diff=n.abs(n.sub(new n(fs[j].v,fs[j].d),given));
            if (n.l(diff,bestdiff)){
                found=j;
                bestdiff=diff;
            }else if (n.e(diff,bestdiff) && fs[j].d==target.d){
                found=j;
                bestdiff=diff;
            }
        }
        if (found>=0){
            n fr1=fs[found];
            for (int j=0; j<fs.length; j++) 
                if (j!=found && fr1.d==fs[j].d){
                for (int j2=1;j2<fr1.v;j2++) 
                        fracvals=u.addn(fracvals,new n(j2*given.v,fr1.v*given.d));
                for (int j2=fr1.v+1;j2<fr1.d;j2++) 
                        fracvals=u.addn(fracvals,
                        n.add(given,new n((j2-fr1.v)*(given.d-given.v),(fr1.d-fr1.v)*given.d)));
                break;
            }
        }
        return fracvals;
    }
    /**
     * Returns the d of the fractionspec.getnv() entry nearest given's part within a whole (ties go
     * to target's d), or 1 when the list is empty.
     */
    int getvarysplit(n given, n target){ //find fraction corresponding to given to which target can be split
        if (given.v>given.d)
                given=new n(given.v%given.d,given.d,given.type);
        int found=-1;
        n[] fs=fractionspec.getnv();
        n bestdiff=n.n10;
        for (int j=0; j<fs.length; j++){
            n diff=n.abs(n.sub(new n(fs[j].v,fs[j].d),given));
            if (n.l(diff,bestdiff)){
                found=j; 
                bestdiff=diff;
            }else if (n.e(diff,bestdiff) && fs[j].d==target.d){
                found=j; 
                bestdiff=diff;
            }
        }
        if (found>=0)  return fs[found].d; 
        return 1;
    }

    /**
     * Switches to mouse mode and stops the demo: random order off, no pieces, steptot 0, and
     * allowfor reset. A single value gets maxwholes, unless decimals without units use
     * fractionspec.wholes(). A sum is sized by its result when that is the largest, or for
     * multiplication by the product when the other factor's v exceeds its d.
     */
    public void setvary(){ 
        wasvary=true;
        vary=true;
        wasrandom=random;
        random=false;
        showsplits=false;
        steptot=0;
        if (sum==null)
            if (!fractionspec.hasdecimals()||fractionspec.hasunits())
                allowfor=maxwholes(originalfraction); //how many drawings you need
            else allowfor=fractionspec.wholes(); //assume decimal: same number of whole numbers present

        else if (n.e(sum.n_numbers[2],n.max(sum.n_numbers))) //fraction is biggest number
            allowfor=maxwholes(sum.n_numbers[2]);
        else if (sum.gotmult){ //fraction is a multiplier and a multiplicand (biggest)
            n num;
            if (!wordlist.multoption2(sum)) num=sum.n_numbers[1];
            else num=sum.n_numbers[0];
            // A whole-number factor jumps straight to stage 1 and applies it.
            if (num.v%num.d==0){ //never mind varying e.g. 3 shared between 3 or 4 times
                step=1;
                nextstep();
            }
            if (!(type==3 && specialthings)){
                if (!wordlist.multoption2(sum)){
                    if (sum.n_numbers[0].v>sum.n_numbers[0].d)
                        allowfor=maxwholes(sum.n_numbers[2]);
                } else 
                    if (sum.n_numbers[1].v>sum.n_numbers[1].d) 
                        allowfor=maxwholes(sum.n_numbers[2]);
            }
        }
    }

    /**
     * Speaks the value, or at a later step the sum so far. With plain things it adds 'of N', or a
     * random operator word and N.
     */
    public void say(){
        String st;
        if (sum==null||step==0){ //start of sum
            st=fraction.inwords();
            if (thingtot>0 && !specialthings)
                if (sum==null)
                    if (fraction.v>fraction.d)
                        st+=' '+times[u.rand(times.length)]+' ' +String.valueOf(thingtot);
                    else st+=oftext+String.valueOf(thingtot);
                else if (fraction.v>fraction.d)
                    st+=' '+times[u.rand(times.length)]+' ' +String.valueOf(thingtot);
                else st+=oftext+String.valueOf(thingtot);
        } else {
            if (sum.gotmult&&step==1&&(!wordlist.multoption2(sum)||sum.n_numbers[1].v%sum.n_numbers[1].d!=0)){  //start with first '*by' number 

                st=sum.n_numbers[0].inwords()+' '; 
                if (sum.n_numbers[0].v<sum.n_numbers[0].d||sum.n_numbers[0].type==4||sum.n_numbers[0].type==3)
                    st+=oftext;
                else st+=" "+u.mults+" "; //0 * 4, 1 * 4
                st+=sum.n_numbers[1].inwords();
                if (thingtot>0 && !specialthings) //2/3 of 12 cakes where divisions are different for fraction and group size (e.g. smallest allowed)
                    st+=' '+groupsof(sum.n_numbers[1])+String.valueOf(thingtot);
            }else{
                st=getwords2(sum.n_numbers[0]);
                for (int c=0;c<step;c++){
                    // Multiplication by a value whose v is below its d reads 'of' instead of the
                    // operator, when there are no plain things.
                    if (sum.sa[c*2+1].equals(u.mults)&&sum.n_numbers[c].v<sum.n_numbers[c].d&&(thingtot==0||specialthings))
                        st=st+oftext; //common to have a group containing various amounts of something. 2 x 2/3 can be emphasised as 'groups of' (except when it's 2/3 of a cake split into 3)
                    else st=st+' '+sum.sa[c*2+1];
                    st=st+' '+getwords2(sum.n_numbers[c+1]);
                }
            }
        }
        spokenWord.findandsay(st);
    }   

    /**
     * Speaks only the newest operator and number, or the whole sentence for step 1 of a
     * multiplication whose second factor is not whole.
     */
    public void saystep(){ //say step in valid format (or if not valid, say from beginning)
        int c=step-1;
        if (sum.gotmult&&step==1&& !wordlist.multoption2(sum)&&sum.n_numbers[1].v%sum.n_numbers[1].d!=0)
            say();
        else spokenWord.findandsay(sum.sa[c*2+1]+' '+getwords2(sum.n_numbers[c+1]));
    }

    /**
     * Picks the group phrase from the group value: v below d, v equal to d, or more.
     */
    public static String groupsof(n n2){
        if (n2.v<n2.d) return oftext.substring(1); //'of'
        else if (n2.v==n2.d) return groupof; //'group of'
        else return groupsof; //groups of
    }

    /**
     * Adds plain things to circles and number lines: thingtot is a multiple of originalfraction.d,
     * or of n.commondenom for sums, and thingw 0 makes paint size them.
     */
    public void showthings(){
        if (specialthings) return;
        switch (type){
            case 0: case 1:  //scattered or in a group 
                showthings=true;
                if (thing==null) thing= sharkImage.random("nthing_");
                thingw=0; 
                if (sum==null) thingtot=originalfraction.d*(2+u.rand(2)); 
                else thingtot=n.commondenom(sum.n_numbers)*(2+u.rand(3));
        }
    }

    /**
     * Sizes several movers on a shared grid. Circles, things and areas count 4 cells per whole and
     * measure 2 per whole across by 2 down; lines count 5 by 1 and beakers 1 by 4. Each size
     * becomes cells times the cell size in 1/16384 units.
     */
    public static void size(nmover[] nmovers, int w, int h){ //works out best size of small squares
        int[] sx=new int[nmovers.length];
        int[] sy=new int[nmovers.length];
        int divh=12,divw=8,divtot=0;
        for (int j=0; j<nmovers.length; j++){
            switch (nmovers[j].type){
                case 0: case 3: case 4: {
                    int fw=nmovers[j].fraction.roundup()*4;
                    divtot+=fw;
                    sy[j]=2;
                    sx[j]=fw/2;
                    if (fw/2*5/2>divh) divh=fw/2*5/2;
                    break;
                }
                case 1:
                    divtot+=5;
                    sx[j]=5;
                    sy[j]=1;
                    break;
                case 2:
                    divtot+=4;
                    sx[j]=1;
                    sy[j]=4;
                    break;
            }
        }
        // The cell size starts from the tighter side, then divw grows (and cells shrink) until
        // divw*divh reaches 1.5 times the cells needed.
        int divh2=h/divw, divw2=w/divh;
        if (divh2<divw2) divh=w/divh2;
        else divw=h/divw2;
        for (;;){
            if (divw*divh>=divtot*3/2) break;
            divw++; 
            divh2=h/divw;
            divh=w/divh2;
        }
        for (int j=0; j<nmovers.length; j++){
            nmovers[j].w=sx[j]*divh2*16384/w;
            nmovers[j].h=sy[j]*divh2*16384/h;
        }
    }

    /**
     * True when circle or line things are under 4 pixels wide and are shown as a count instead.
     */
    public boolean thingtoosmall(){ //for finding things can only be drawn one by one
        return showthings && (type==0||type==1) && thingw<4;
    }

    /**
     * Starts the pouring tilt now, running for t ms.
     */
    public void pour(int t){
        pouring=true;
        pourto=(pourfrom=sharkGame.gtime())+(long)t;
    }
}; //end of numbermover
