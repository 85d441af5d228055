package shark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Polygon;

/**
 * Mover that shows one fraction, or a whole sum step by step, drawn in one of the display types
 * below.
 */
public class nmover extends mover {
    public static String times[] = u.splitString(u.gettext("multwords2","oponly"));
    public static String oftext = " "+u.gettext("multwords2","of")+" ";
    public static String onegroupof = u.gettext("multwords2","onegroupof")+" ";
    public static String groupsof = u.gettext("multwords2","groupsof")+" ";
    public static String groupof = u.gettext("multwords2","groupof")+" ";
    public static String ofagroupof = u.gettext("multwords2","ofagroupof")+" ";
    public static String howmanygroupsof = u.gettext("multwords2","howmanygroupsof")+" ";
    public static String whatfractionof=u.gettext("multwords2","whatfractionof")+" ";
    public n fraction;
    public n originalfraction;
    public n startat=n.n0;
    public n mark,upto,hfraction;
    int []segorder;
    int startseg;
    n startv;
    public onesum sum;
    public int allowfor;
    public boolean showwhole=true,showval,showthings;
    public boolean showsplits = demoopt.showsplits;
    public boolean vary,wasvary,random,wasrandom,leftjustify,specialthings;
    public int splitinto;
    public n varyok[];
    public boolean showall,usemarkers,nomarkers;
    public Color markerbg[];
    public Color wholescolor[];
    public boolean mousemark;
    public static sharkImage thing;
    int thingh=0,thingw=0,lastw,lastw2,thingx[],thingy[];
    public int thingtot,selthingtot,step;
    long stepend;
    public byte type;
    public Color fg,fgdark,bg=Color.gray,dummybg=Color.lightGray,nc=Color.red;
    public static Color mc1=Color.red.darker();
    public Color mc=mc1,markc[]={Color.black,Color.gray,Color.white};
    public n.nspec nspec,thingnumspec,nspecmarkers;
    public int surrounded, whichgroup[];
    int areasiz, areaval,across,down,totarea,areas[];
    int areax,areay;
    public int endvalx;
    n[] valuelist;
    Polygon[] areapoly;
    public n markers[],extramarker;
    public boolean justmarker,vertdivide;
    /**
     * Display types, held in type; a sum's three parts use the same type as the sum.
     */
    public static final byte PIE=0,HORZ=1,VERT=2,OBJECTS=3,AREA=4,VALUE=5,DIAL=6,HIGH=7,MONEY=8;
    nmover[] seps;
    public String givenval;
    public int steptime=0;
    int steptot=1,steps[];
    /**
     * Sum step codes. Add and subtract build the steps array from these, and its order is the
     * order shown.
     */
    static final int SHOW1=0,SHOW2=1,MOVEWHOLE1=2,MOVEWHOLE2=3,SHOWLCM=4;
    static final int MOVE1=5,MOVE2=6,MOVE2A=7,SHOW3=8,SIMPLIFY=9,MOVE1A=10,MOVE1B=11,SHOWLCM2=12;
    Font sumfont,shfont;
    FontMetrics summ,shm;
    n adjustto,adjusttofrom=n.n0;
    boolean allwholes,marklast,fillhorz,extrasplits,contentsonly,noarrow,wantsep2,extradiv;
    Color color1,color2;
    public boolean markwholes;
    public int fractionx,fractiony;
    int thick=3;
    public byte[] units = fractionspec.curr.units;
    public byte[] disp = fractionspec.curr.disp;
    boolean justhundredths = fractionspec.justhundredths();
    boolean vulgar1 = fractionspec.hasvulgar1();
    boolean vulgar2 = fractionspec.hasvulgar2();
    public boolean override, expandvulgar,vulgarnoanswer,dontshowfr;
    n darkerseg[];
    money money;
    int moneyw,moneyx,moneyy;
    int startpolyx,startpolyy;
    n.nspec vfont;
    boolean pouring;
    long pourfrom,pourto;
    Font ofont;
    FontMetrics om;
    static int lastthingtot;
    public boolean multiplying;
    n[] varyshow;
    int startx,widthx;
    public int movestep;
    nmover copyfrom;
    int polyx1,polyy1;
    static String divintotext = u.gettext("fraction_","divinto");
    public boolean showdiv;
    Font showdivf;
    FontMetrics showdivm;
    public static String starthere = u.gettext("fraction_","starthere");
    public String showvalue;
    public nmover(n fraction,byte type) {
        this.fraction = fraction;
        originalfraction = fraction;
        if ((fraction.type==2) || (fraction.type==3))
            showsplits = true;
        int maxLCM;
        // Split lines are forced when the common denominator gets large: above 20 (unless
        // percentages are in use), or above 12 for AREA.
        if ((((maxLCM = fractionspec.maxLCM())>20) && (!fractionspec.haspercent())) ||
             (((type==AREA) && (maxLCM>12))))
            showsplits = true;

        if ((demoopt.vary) && (!fractionspec.aresums) && (fractionspec.hasfractions()) && (this.fraction.v<this.fraction.d)) {
            this.random = true;
          if (type==PIE) startat = new n(u.rand(100),100);
          else {
            // The bound d+1-v keeps the v shaded segments in one run without wrapping past the
            // last one. For 3/8 the limit is 6, so a start of 5 gives segments 5, 6 and 7.
            startseg = u.rand(this.fraction.d+1-this.fraction.v%this.fraction.d);
            segorder = new int[this.fraction.d];
            for(int i=0;i<segorder.length;i++) segorder[i] = (i+startseg)%segorder.length;
          }
        }
        this.type=type;
        int i;
        i=this.fraction.v/this.fraction.d;
        // Counts the wholes to leave room for, never fewer than 1. For 7/3 that is 2 plus 1 for
        // the remainder, so 3; for 6/3 it is 2; for 0/3 it is 1.
        allowfor = Math.max(1,(this.fraction.v%this.fraction.d)==0?i:i+1);
        if (this.type==OBJECTS) {
          // a few tries to avoid repeating the last count; large counts are always redrawn
          for(int k=0;;k++) {
            // Always a multiple of d, so every part holds the same number of things.
            thingtot = (this.fraction.d)*(2+u.rand(5));
            // A try is kept only if the count is at most 20 or at most twice d. When d is above
            // 10, only 2*d can pass.
            if (((thingtot!=lastthingtot) || (k>=4)) && (!((thingtot>20) && (thingtot>this.fraction.d*2))))
                break;
          }
          // Static, so the next mover of this kind avoids reusing this count.
          lastthingtot = thingtot;
        }
        // AREA, OBJECTS, and add or subtract specs never call showthings() here. The empty
        // statements only skip the remaining branches.
        if ((this.type==AREA)||(this.type==OBJECTS));
        else if (fractionspec.hasadd() || fractionspec.hassub());
        else if ((((this.type==PIE) && demoopt.showobjects) || ((this.type==HORZ) && demoopt.showobjects)))
            showthings();
        if ((this.type==AREA)||(this.type==OBJECTS)) {
           // An improper fraction needs room for several wholes, so it is never divided
           // vertically.
           if (this.fraction.v> this.fraction.d) vertdivide = false;
           else vertdivide = u.rand(2)==0;
        }
        if (this.type==VALUE) { fg = Color.black; bg = null; }
        if ((this.type==PIE) && (fractionspec.haspercent())) {

        }
        if ((this.type==MONEY))
          {money = new money(this.fraction,false);
           money.sumdemo = true;
          }
        if ((this.fraction.decplaces()>0) && (this.type==HORZ)) bg = Color.black;
        if ((vulgar1 || vulgar2) && (this.type!=VALUE)) {
          // steptot must be set before nextstep() runs.
          steptot = 2;
          showsplits = true;
          step=0; nextstep();
        }
    }

    public nmover(onesum sum,byte type)
       {
        this.type=type;

        // Taken over all three numbers. For multiplication it is replaced below by the operand and
        // the answer.
        n maxn = n.max(sum.n_numbers);
        // Indexes 0 to 2 are used directly, so the sum must have at least three numbers.
        sum.n_numbers[0].missing = false;
        sum.n_numbers[1].missing = false;
        sum.n_numbers[2].missing = false;

        this.sum=sum;
        steptot = this.sum.n_numbers.length;
        if (this.sum.gotadd) {
          seps = new nmover[3];
          // Only MONEY parts start at their own value; the others start empty, and their markers
          // show the target.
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
          // One colour slot for each whole in the answer.
          seps[2].wholescolor = new Color[this.sum.n_numbers[2].rounddown()];
          seps[2].marklast=true;
          seps[2].noarrow=true;
          seps[2].fillhorz=true;
          seps[2].nomarkers = nomarkers;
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
          // Simplifying is offered when a proper answer's denominator differs from the LCM. For
          // 1/4 + 1/4 the LCM is 4 but the answer is 1/2.
          if ((fractionspec.hasfractions()) && (this.sum.n_numbers[2].v<this.sum.n_numbers[2].d) && (u.LCM(this.sum.n_numbers[0].d,this.sum.n_numbers[1].d)!=this.sum.n_numbers[2].d))
                steps=u.addint(steps,SIMPLIFY);
          // Must come after the last addint, because steptot bounds step.
          steptot = steps.length;

        }
        else if (this.sum.gotsub) {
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
              steps = new int[] {SHOW1,SHOW2};
              if ((this.sum.n_numbers[1].v>this.sum.n_numbers[1].d))
                steps=u.addint(steps,MOVEWHOLE1);
              if ((fractionspec.hasfractions()) && (this.sum.n_numbers[0].d!=this.sum.n_numbers[1].d))
                steps=u.addint(steps,SHOWLCM);
              if (this.sum.n_numbers[1].rem().v!=0) {
                steps=u.addint(steps,MOVE1);
                // The first remainder is smaller than the second but not zero, so one whole must
                // be broken up first. For example 2 1/4 - 3/4.
                if (n.l(this.sum.n_numbers[0].rem(),this.sum.n_numbers[1].rem()) && (this.sum.n_numbers[0].rem().v!=0)) {
                    if (fractionspec.hasfractions()) steps=u.addint(steps,SHOWLCM2);
                    steps=u.addint(steps,MOVE1A);
                }
              }
              steps=u.addint(steps,MOVE1B);
              steps=u.addint(steps,SHOW3);
              steptot = steps.length;
        }
        // Not part of the add/subtract chain. Division overrides steptot with a fixed three steps.
        if (this.sum.gotdiv) {

          if ((((this.type==PIE) && (demoopt.showobjects || n.g(maxn,n.n20)))) ||
              ((this.type==HORZ) && (demoopt.showobjects || n.g(maxn,n.n20))) ||
                    (this.type==OBJECTS)){
            showthings=true;
            // Denominator of the first number times the second number's value, times 1 or 2.
            thingtot = this.sum.n_numbers[0].d*this.sum.n_numbers[1].v*(1+u.rand(2));
          }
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
            // Adds a random surplus on top of the largest value.
            thingtot += u.rand(Math.max(thingtot/2,4));
            allowfor = 1;
            specialthings = true;
            valuelist = n.vallist(new onesum[] {sum});
        }
        else {
            // For multiplication only the answer and the operand picked by multoption2 decide the
            // wholes to allow for.
            if (sum.gotmult) maxn = n.max(this.sum.n_numbers[!wordlist.multoption2(sum)?1:0],this.sum.n_numbers[2]);
            int i;
            i=maxn.v/maxn.d;
            allowfor = Math.max(1,(maxn.v%maxn.d)==0?i:i+1);
            if (this.type==OBJECTS) {
              thingtot = n.commondenom(this.sum.n_numbers)*(2+u.rand(3));
              showthings=true;
            }
        }
        if ((this.type==AREA)||(this.type==OBJECTS));
        else if (fractionspec.hasadd() || fractionspec.hassub());
        else if ((((this.type==PIE) && demoopt.showobjects) || ((this.type==HORZ) && demoopt.showobjects)))
              showthings();
        if ((this.type==AREA)||(this.type==OBJECTS)) {
           // More than one whole is always laid out without a vertical divide.
           if (allowfor >1) vertdivide = false;
           else vertdivide = u.rand(2)==0;
        }
        if (this.type==VALUE) { fg = Color.black; bg = null; }
        step = 0; nextstep();
    }

    public void restartdemo() {
        step = 0; nextstep();
    }

    /**
     * True at once for vary and VALUE, and for a plain fraction without vulgar steps. Otherwise it
     * is true from step steptot-1 onward.
     */
    public boolean finished(){ return (vary || (sum==null && (!vulgar1) && (!vulgar2)) || (type==VALUE)) || (step>=steptot-1); }


}
