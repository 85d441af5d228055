/*
 * Runs a matching game in which each item (a whole number, a sum or a fraction-style value) is
 * shown in one representation, such as rods, an abacus, a number line, objects, sounds, words or a
 * fraction demo, and the player picks the matching entry from a list drawn along the bottom
 * (hchoice) or down the right edge (vchoice). The constructor builds, for the active mode,
 * parallel arrays of items and display labels. setup() then gives each item a question type and a
 * different answer type. next() picks an unanswered item, creates the list and lays out the item
 * in the space the list leaves; afterDraw() moves on once curr is -1 and any animation delay has
 * passed. A click is first only recorded, then replayed from the list's paint() after the hovered
 * cell has set selected, so that click() scores the right entry and marks ok or haderror.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;

import shark.Demo_base;
import shark.abacus;
import shark.demoratio;
import shark.fractionspec;
import shark.grid;
import shark.money;
import shark.mover;
import shark.n;
import shark.nmover;
import shark.noise;
import shark.numberline;
import shark.onesum;
import shark.options;
import shark.picnmover;
import shark.rod;
import shark.runningGame;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.shark_2;
import shark.spokenWord;
import shark.sum;
import shark.things;
import shark.u;
import shark.wordlist;

/**
 * Game state is held in parallel arrays indexed by item (types, choicetypes, ok, haderror,
 * display, and numbers, nn or sumlist depending on the mode), with curr naming the item on screen,
 * or -1 while waiting to advance.
 */
public class match extends sharkGame{
	/**
	 * nn holds the fraction-mode items; nnlist holds the values the player picks from, sharing
	 * indexes with display; vnnlist holds the second-stage answers of the two vulgar modes, each
	 * value listed once.
	 */
	n nn[], nnlist[], vnnlist[];
    boolean isfraction;
    n.nspec nspec = new n.nspec();
    int numbers[];
    static final byte RODS=0;
    /**
     * types[i] is how item i is shown and choicetypes[i] is how its answer list is drawn; setup()
     * fills both.
     */
    byte types[];
    byte choicetypes[];
    /**
     * Representation codes, with RODS as 0; they double as indexes into allowed, allowforchoice
     * and their templates and as positions in optionlist, so their order must match the column
     * comment below.
     */
    static final byte GRID=1,ABACUS=2,NUMBERLINE=3,OBJECTS=4,BEEPS=5,SPOKEN=6,WRITTEN=7,NUMBER=8,FRACTION1=9,FRACTION2=10,FRACTIONDEMO=11;
    int got[]=new int[9];
    /**
     * ok[i] becomes true once item i is answered correctly; haderror[i] marks a wrong attempt, so
     * next() brings the item back once after every item is ok.
     */
    boolean ok[],haderror[];
    /**
     * Set by the restart button or changehelp(); afterDraw() rebuilds the list and the demo once
     * the panel has no movers left.
     */
    boolean restartdemo;
    boolean possible[]={true,true,true,true,true,true,true,true,true,false,false,false};
    boolean allowed[]=new boolean[12];
    boolean allowforchoice[]=new boolean[12];
    /**
     * Templates indexed by representation code: defallowforchoice allows OBJECTS, WRITTEN and
     * NUMBER as answer lists for whole numbers, and the fraction templates are assigned by
     * reference to allowed and allowforchoice in setup().
     */
    boolean defallowforchoice[]={false,false,false,false,true,false,false,true,true,false,false,false};
    boolean allowfracompare[]={false,false,false,false,false,false,false,false,false,true,true,false};
    boolean allowfracomparev1[]={false,false,false,false,false,false,false,false,false,true,false,false};
    boolean allowfracomparev2[]={false,false,false,false,false,false,false,false,false,false,true,false};
    boolean allowfralist[]={false,false,false,false,false,false,false,false,false,true,false,false};
    boolean allowfradisp[]={false,false,false,false,false,false,false,false,false,false,false,true};
                        //RODS,GRID,ABACUS,NUMBERLINE,OBJECTS,BEEPS,SPOKEN,WRITTEN,NUMBER,FRACTION1,FRACTION2,FRACTIONDEMO
    onesum sumlist[];
    boolean sums;
    /**
     * True puts the answer list on the right (vchoice) and false along the bottom (hchoice);
     * next() usually flips it for each item.
     */
    boolean downside = u.rand(2)==0;
    int tot;
    /**
     * Index of the current item, or -1 after a correct answer until afterDraw() calls next().
     */
    int curr=-1;
    int maxnum;
    String display[],vdisplay[];
    int selected;
    vchoice vc;
    hchoice hc;
    sharkImage ears[];
    /**
     * Item answered last; next() skips it when choosing an item to repeat.
     */
    int lastcurr=-1;
    /**
     * Number of representations that may serve as the answer list; when it is exactly one,
     * canaction() keeps that one off the question.
     */
    int allowforchoicetot;
    String clicktohear = rgame.getParm("clicktohear");
    picnmover picn;
    nmover mo;
    /**
     * Game time before which afterDraw() must not advance, set after a correct answer so a
     * fraction or ratio animation can finish; 0 means no wait.
     */
    long waitforpicn;
    demoratio dr;
    String rstrings[];
    boolean vulgar,vulgar2,justratio;
    /**
     * vulgaranswer1 tells afterDraw() to switch the bottom list to the vdisplay answers;
     * vulgaranswer is true while that second list is shown.
     */
    boolean vulgaranswer,vulgaranswer1;
    /**
     * -1 outside rounding topics, otherwise the value of fractionspec.round(); 0 and 1 are handled
     * here, and the value also indexes the dec0/dec1/dec2 message.
     */
    int rounding=-1;
    mover roundingmess;
    int width,depth;
    /**
     * Only the first vulgar item shows the finddivisor or findmultiplier hint.
     */
    boolean first=true;
    
    Image listenIm;
    int listenImW,listenImH;
    
    /**
     * Mouse position at the last processed click; the list's paint() ignores hovering until the
     * mouse moves off this point, so the highlight clears after each pick.
     */
    Point lastSelectedPoint2;

    /**
     * Builds the items and their labels for the active mode (whole-number sums, fraction sums,
     * ratio, rounding, the two vulgar modes, plain fractions or whole numbers), sizes the per-item
     * arrays to tot, sets up the top panel and the help text, and then calls setup().
     */
    public match(){
        int i,pos;

        errors=true;
        gamescore1=true;

        peeps=listen=peep=wantspeed=false;
        // Held true until setup() has filled types and choicetypes at the end of the constructor.
        gamePanel.dontstart=true;
        clickonrelease=true;

        makeBackground(false,true);
        
        // Waits for the ear image to load so that its size can be read below and used by
        // addlisten() and by the choice lists.
        MediaTracker mt = new MediaTracker(gamePanel);
        listenIm = sharkStartFrame.t.createImage(sharkStartFrame.publicPathplus+"sprites"+shark_2.sep+"ear.png");
        mt.addImage(listenIm,0);
        try{
        	mt.waitForAll();
        }catch (InterruptedException e){}
        listenImW=listenIm.getHeight(null);
        listenImH=listenIm.getWidth(null);

        // Whole-number sums are used only when the topic has sums and the game has a sums
        // parameter.
        if (rgame.currsum.aresums() && rgame.getParm("sums")!=null){
        	runningGame.nozeros=true;
            sumlist=rgame.currsum.sorted(-1);
            sums=true;
            tot=sumlist.length;
            for (i=0;i<tot;i++){
                    // For each sum, the position passed to setmissing is 0 when equalpos is 1, and
                    // the last number otherwise.
                    sumlist[i].setmissing(sumlist[i].equalpos==1?0:sumlist[i].sa.length-1);
            }
            display=new String[tot];
            for (i=0;i<tot;i++)
                    display[i]=u.addcommas(sumlist[i].display());
        }
        else if (rgame.currsum.isfraction){
            isfraction=true;
            // Fraction and percent sums take this branch only when they are not comparisons and no
            // rounding is set (round() below 0).
            if ((fractionspec.hasfractions() || fractionspec.haspercent()) && fractionspec.aresums && !fractionspec.compare && fractionspec.round()<0){
                sumlist=fractionspec.getsums(6,6);
                sums=true;
                tot=sumlist.length;
                for (i=0;i<tot;i++)
                        sumlist[i].setmissing(sumlist[i].sa.length-1); //has to be last number
                display=new String[tot];
                for (i=0;i<tot;i++){
                    display[i]=u.strip(sumlist[i].display(),'\uff80');
                    // Percent labels are cut just before u.mult when it is found after the first
                    // character; otherwise the label ends two characters before '='.
                    if (fractionspec.haspercent() && (pos=display[i].indexOf(u.mult))>0)
                        display[i]=display[i].substring(0,pos);
                    else if (fractionspec.haspercent())
                        display[i]=display[i].substring(0,display[i].indexOf('=')-1);
                }
            }
            else if (fractionspec.hasjustratio()){
                // Ratio mode: five fixed answers, with the not-in-proportion label at index 0 and
                // multipliers 2 to 5 at the same indexes of numbers and nnlist; each item's nn
                // value is built from the first number fractionspec.ratios() returns for its
                // string.
                justratio=true;
                rstrings=fractionspec.getstring(8,8,false);
                display=new String[5];
                display[0]=fractionspec.notinprop;
                display[1]="2"+" "+u.mults;
                display[2]="3"+" "+u.mults;
                display[3]="4"+" "+u.mults;
                display[4]="5"+u.mults;
                numbers=new int[5];
                numbers[0]=0;
                numbers[1]=2;
                numbers[2]=3;
                numbers[3]=4;
                numbers[4]=5;
                nnlist=new n[5];
                nnlist[0]=n.n0;
                nnlist[1]=new n (2,1);
                nnlist[2]=new n (3,1);
                nnlist[3]=new n (4,1);
                nnlist[4]=new n (5,1);
                tot=rstrings.length;
                nn=new n[tot];
                for (int j=0;j<rstrings.length;j++){
                    int nums[]=fractionspec.ratios(rstrings[j]);
                    nn[j]=new n (nums[0],1);
                }
            }
            else if ((rounding=fractionspec.round())>=0){
                nn=fractionspec.getn(8,8);
                if (rounding==0){
                    int roundup=n.max(nn).roundup();
                    // Example: if the largest roundup() is 4, there are five entries, 0 to 4, and
                    // display, nnlist and numbers share those indexes.
                    display=new String[roundup+1];
                    nnlist=new n[roundup+1];
                    numbers=new int[roundup+1];
                    for (int j=0;j<=roundup;j++){
                        display[j]=String.valueOf(j);
                        nnlist[j]=new n(j,1);
                        numbers[j]=j;
                    }
                }
                if (rounding==1){
                    // keep values small so every tenth can be listed
                    for (int j=0;j<nn.length;j++)
                        if (nn[j].roundup()>3)
                            nn[j]=new n(u.rand(3)*nn[j].d+nn[j].v%nn[j].d,nn[j].d,nn[j].type);
                    // Example: a largest roundup() of 3 gives 31 entries, j over 10 for j from 0
                    // to 30.
                    int tenths=n.max(nn).roundup()*10;
                    display=new String[tenths+1];
                    nnlist=new n[tenths+1];
                    for (int j=0;j<=tenths;j++){
                        nnlist[j]=new n(j,10,(byte)6);
                        display[j]=nnlist[j].display();
                    }
                }
                tot=nn.length;
            }
            else if (fractionspec.hasvulgar1()){
                vulgar=true;
                display=new String[6];
                display[0]=u.divs+" 2";
                display[1]=u.divs+" 3";
                display[2]=u.divs+" 4";
                display[3]=u.divs+" 5";
                display[4]=u.divs+" 6";
                // The notvulgar label must stay last, because click() and hchoice.paint() treat
                // index tot2-1 as that entry.
                display[5]=fractionspec.notvulgar;
                numbers=new int[6];
                numbers[0]=2;
                numbers[1]=3;
                numbers[2]=4;
                numbers[3]=5;
                numbers[4]=6;
                numbers[5]=0;
                nnlist=new n[6];
                nnlist[0]=new n (2,1);
                nnlist[1]=new n (3,1);
                nnlist[2]=new n (4,1);
                nnlist[3]=new n (5,1);
                nnlist[4]=new n (6,1);
                nnlist[5]=n.n1;
                nn=fractionspec.getn(6,6);
                fractionspec.addnonvulgar(nn);
                int addn[]=new int[0];
                // Collects, once each, every u.HCF value that is not already the v of an nnlist
                // entry, so that every item has a matching divisor in the list.
                for (int j=0;nn!=null && j<nn.length;j++){
                    boolean add=false;
                    int hcf=u.HCF(nn[j].v,nn[j].d);
                    for (int k=0;k<nnlist.length;k++)
                        if (nnlist[k].v==hcf){
                            add=true;
                        }
                    if (!add && !u.inlist(addn,hcf))
                        addn=u.addint(addn,hcf);
                }
                if (addn.length>0){
                    Arrays.sort(addn);
                    for (int j=0;j<addn.length;j++){
                        // Extra divisors go in ascending order just before the final entry, which
                        // keeps the notvulgar label, its 0 in numbers and n.n1 in nnlist at the
                        // end.
                        display=u.addString(display,u.divs+" "+String.valueOf(addn[j]),display.length-1); //put non-vulgar one at end
                        numbers=u.addint(numbers,addn[j],numbers.length-1);
                        nnlist=u.addn(nnlist,new n(addn[j],1),nnlist.length-1);
                   }
                }
                // After sorting, vnnlist and vdisplay collect the second-stage answers and skip
                // any value already in vnnlist, so each value appears once.
                n.sort(nn);
                    tot=nn.length;
                    vnnlist=new n[1];
                    vnnlist[0]=nn[0];
                    vdisplay=new String[1];
                    vdisplay[0]=new n(nn[0].v,nn[0].d).toString();
                    for (int j=1;j<tot;j++)
                        if (!n.e(nn[j],nnlist[j-1])){
                            boolean add=true;
                            for (int k=0;k<vnnlist.length;k++)
                                if (n.e(vnnlist[k],nn[j])){
                                    add=false;
                                    break;
                                }
                            if (add){
                                vnnlist=u.addn(vnnlist,nn[j]);
                                vdisplay=u.addString(vdisplay,new n(nn[j].v,nn[j].d).toString());
                            }
                        }
            }
            else if (fractionspec.hasvulgar2()){
                vulgar2=vulgar=true;
                display=new String[5];
                display[0]=u.mults+" 2";
                display[1]=u.mults+" 3";
                display[2]=u.mults+" 4";
                display[3]=u.mults+" 5";
                display[4]=u.mults+" 6";
                numbers=new int[6];
                numbers[0]=2;
                numbers[1]=3;
                numbers[2]=4;
                numbers[3]=5;
                numbers[4]=6;
                numbers[5]=0;
                nnlist=new n[6];
                nnlist[0]=new n (2,1);
                nnlist[1]=new n (3,1);
                nnlist[2]=new n (4,1);
                nnlist[3]=new n (5,1);
                nnlist[4]=new n (6,1);
                nnlist[5]=n.n1;
                nn=fractionspec.getn(6,6);
                int addn[]=new int[0];
                for (int j=0;nn!=null && j<nn.length;j++){
                    boolean add=false;
                    int hcf=u.HCF(nn[j].v,nn[j].d);
                    for (int k=0;k<nnlist.length;k++)
                        if (nnlist[k].v==hcf){
                            add=true;
                        }
                    if (!add && !u.inlist(addn,hcf))
                        addn=u.addint(addn,hcf);
                }
                if (addn.length>0){
                    Arrays.sort(addn);
                    for (int j=0;j<addn.length;j++){
                        display=u.addString(display,u.divs+" "+String.valueOf(addn[j])); //no non-vulgar label here, so append at end
                        numbers=u.addint(numbers,addn[j],numbers.length-1);
                        nnlist=u.addn(nnlist,new n(addn[j],1),nnlist.length-1);
                    }
                }
                n.sort(nn);
                    tot=nn.length;
                    vnnlist=new n[1];
                    vnnlist[0]=nn[0];
                    vdisplay=new String[1];
                    vdisplay[0]=new n (nn[0].v,nn[0].d,(byte)2).toString();
                    for (int j=1;j<tot;j++)
                        if (!n.e(nn[j],nnlist[j-1])){
                            boolean add=true;
                            for (int k=0;k<vnnlist.length;k++)
                                if (n.e(vnnlist[k],nn[j])){
                                    add=false;
                                    break;
                                }
                            if (add){
                                vnnlist=u.addn(vnnlist,nn[j]);
                                vdisplay=u.addString(vdisplay,new n (nn[j].v,nn[j].d,(byte)2).toString());
                            }
                        }
            }
            else{
                // Plain fraction mode: ratio items are ordered by sortratio and others by sort;
                // nnlist and display then hold each distinct item value once, in that order.
                if (fractionspec.hasratio())
                    nn=n.sortratio(fractionspec.getn(8,8));
                else
                    nn=n.sort(fractionspec.getnsums(8,8));                                                                                                            
                if (!justratio && !vulgar && !sums){
                    tot=nn.length;
                    nnlist=new n[1];
                    nnlist[0]=nn[0];
                    display=new String[1];
                    display[0]=nn[0].toString();
                    for (int j=1;j<tot;j++)
                        if (!n.e(nn[j],nn[j-1])){
                            boolean add=true;
                            for (int k=0;k<nnlist.length;k++)
                                if (n.e(nnlist[k],nn[j])){
                                    add=false;
                                    break;
                                }
                            if (add){
                                nnlist=u.addn(nnlist,nn[j]);
                                display=u.addString(display,nn[j].toString());
                            }
                        }
                }
            }
        }
        else{
            // Whole-number mode: numbers come from the topic's sum settings, and each label is the
            // number in words.
            numbers = rgame.currsum.sortednum_noncontig(-1);
            tot=numbers.length;
            display=new String[tot];
            for (i=0;i<tot;i++)
                    display[i]=u.numberinwords(numbers[i]);
        }

        // These per-item arrays share the indexes of numbers, nn or sumlist; ok and haderror start
        // false.
        types = new byte[tot];
        choicetypes = new byte[tot];
        ok = new boolean[tot];
        haderror = new boolean[tot];

        // Option names line up with the representation codes from RODS onward, because setup()
        // uses each name's position as the code; negative and fraction games keep whatever
        // optionlist they already have.
        if (sums && !isfraction && !neg)
            optionlist=new String[]{"matchsums-rods","matchsums-grid","matchsums-abacus","matchsums-numberline","matchsums-objects"};
        else if (!isfraction && !neg)
            optionlist=new String[]{"match-rods","match-grid","match-abacus","match-numberline","match-objects","match-beeps","match-spoken","match-written","match-number"};

        clickonrelease=true;

        buildTopPanel();
        // The no-options help text is used only when there is neither an option list nor a demo
        // button.
        if (optionlist==null && demobutton==null)
            help(sums?"help_match2noop":neg?"help_matchneg":"help_matchnoop");
        else
            help(sums ? "help_match2" : "help_match");
        // Restart replays the demo for the current sum: afterDraw() sees restartdemo once the
        // movers are removed and then rebuilds the list and the demo.
        if ((sums) & (!isfraction)){
            JButton restart=new JButton(rgame.getParm("restart"));
            restart.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    restartdemo=true;
                    gamePanel.afterDraw=null;
                    gamePanel.removeAllMovers();
                    gamePanel.startrunning();
                    requestFocus();
                }
            });
            restart.setRequestFocusEnabled(false);
            restart.setFont(wordfont);
            if (shark_2.macOS)
                restart.setForeground(Color.red);
            else
                restart.setForeground(Color.white);
            restart.setBackground(Color.red);
            topPanel.add(restart,grid1,0);
        }

        gamePanel.clearWholeScreen=true;

        // setup() has to run after tot and the per-item arrays exist, because it fills types and
        // choicetypes.
        setup();

        gamePanel.dontstart=false;
    }

    /**
     * Runs after drawing. It advances to the next item once curr is -1 and any waitforpicn delay
     * has passed; in vulgar mode it switches the bottom list to the answer stage instead of
     * advancing.
     */
    public void afterDraw(long gtime){
        if ((curr<0 || vulgaranswer1) && !completed && (waitforpicn==0 || gtime>waitforpicn)){
            waitforpicn=0;
            if (vulgaranswer1){
                vulgaranswer1=false;
                vulgaranswer=true;
                // Second vulgar stage: the same hchoice now shows vdisplay, with the font and
                // column width recomputed on the 16384-unit scale; curr is kept, so the same item
                // is answered again.
                hc.cdisplay=vdisplay;
                hc.tot2=vdisplay.length;
                n.sizefont(hc.cdisplay,hc.nspec, gamePanel.screenwidth/hc.tot2*7/8, hc.h*screenheight/16384*9/8*hc.tot2);
                hc.cw=16384/hc.tot2;
            }
            else{
                vulgaranswer=false;
                gamePanel.removeAllMovers();
                next();
            }
        }
        // Restart path: runs only after every mover is gone, then adds the list and the ears back
        // and redraws the demo in the space the list leaves.
        if (restartdemo && gamePanel.mtot==0){
            restartdemo=false;
            if (downside) addMover ((mover)vc, vc.x, vc.y);
            else addMover ((mover)hc, hc.x, hc.y);
            if (ears!=null){
                for (int i=0;i<ears.length;i++){
                    addMover((mover)ears[i],ears[i].x,ears[i].y);
                }
            }
            onesum s = sums?sumlist[curr]:new onesum (new sum.calc((byte)0,String.valueOf(numbers[curr])),null,0,rgame.currsum);
            int w,h;
            // Same layout as in next(): a right-hand list leaves 16384-vc.w of width, except with
            // a number line, which keeps the full width and takes the top 4096; a bottom list
            // leaves 16384-hc.h of height.
            w=(downside && types[curr]!=NUMBERLINE)?16384-vc.w:16384;
            h=(downside)?(types[curr]==NUMBERLINE?4096:16384):16384-hc.h;
            switch (types[curr]){
                case RODS:
                    s.actionrods(gamePanel,0,0,w,h,false);
                    break;
                case GRID:
                    s.actiongrid(gamePanel,0,0,w,h);
                    break;
                case ABACUS:
                    s.actionabacus(gamePanel,0,0,w,h,false);
                    break;
                case NUMBERLINE:
                    s.actionnumberline(gamePanel,0,0,w,h,false);
                    break;
                case OBJECTS:
                    s.actionthings(gamePanel,0,0,w,h,true);
                    break;
            }
        }
    }

    /**
     * Decides which representations may show an item (allowed) and which may serve as the answer
     * list (allowforchoice), then gives each item not yet ok a question type and a different
     * answer type.
     */
    void setup(){
        int i,j,k,r;
        // order and order2 hold shuffled representation codes; each code once used is moved to the
        // end, so later items prefer codes not yet used.
        int order[]=u.shuffle(u.select(allowed.length,allowed.length));
        int order2[]=u.shuffle(u.select(allowed.length,allowed.length));
        
        // Negative numbers are shown on a number line and answered from a list of numerals.
        if (neg){
        	allowed[3]=true;
        	allowforchoice[8]=true;
        }
        else if (isfraction){
            if (!fractionspec.compare){
                allowed=allowfradisp;
                allowforchoice=allowfralist;
            }
            else{
            	allowed=allowforchoice=allowfracompare;
                // Units and ratio topics with a demo show the item as FRACTIONDEMO and answer from
                // FRACTION1 or FRACTION2; in both type-pair cases the item is shown as FRACTION1
                // and answered from FRACTION2.
                if ((fractionspec.hasunits() || fractionspec.hasratio()) && !sharkStartFrame.currPlayTopic.nodemo){
                    allowed=allowfradisp;
                    allowforchoice=allowfracompare;
                }
                else if (fractionspec.type1(nn[0]).type==2 && fractionspec.type2(nn[0]).type==1){
                	allowed=allowfracomparev1;
                	allowforchoice=allowfracomparev2;
                }
                else if (fractionspec.type1(nn[0]).type==1 && fractionspec.type2(nn[0]).type==2){
                	allowed=allowfracomparev1;
                	allowforchoice=allowfracomparev2;
                }
                else{
                	allowed=allowforchoice=allowfracompare;
                }
            }
        }
        else{
            j=0;
            // allowed[i] follows the option at position i, and j counts how many are on.
            for (i=0;i<optionlist.length;i++)
                allowed[i]=(options.option(optionlist[i]));
            for (i=0;i<optionlist.length;i++)
                if (allowed[i]) j++;
            markoption();
            if (j==0)
                allowed[sums?NUMBERLINE:ABACUS]=true; //at least one must be allowed
            // For whole numbers, a default answer representation stays allowed only if it can list
            // every item; for example, OBJECTS drops out when any number is above 10.
            if (!sums)
                for (i=0;i<allowed.length;i++){
                    allowforchoice[i]=defallowforchoice[i] & allowed[i];
                    if (allowforchoice[i])
                        for (j=0;j<tot;j++)
                            if (isfraction?!canchoose(nn[j],i):!canchoose(numbers[j],i)){
                                allowforchoice[i]=false;
                                break;
                            }
                }
            allowforchoicetot=0;
            for (i=0;i<allowed.length;i++)
                if (allowforchoice[i]) allowforchoicetot++;
        }

        for (i=0;i<tot;i++){
            // Items already marked ok keep their types unchanged.
            if (!ok[i]){

                types[i]=-1;
                for (j=0;j<allowed.length;j++){
                    k=order[j];
                    if (allowed[k]){
                        // The first allowed code in order that can show this item wins; the test
                        // uses sumlist, numbers or nn depending on the mode.
                        if ((sums && canaction(sumlist[i],k)) || (!isfraction && !sums && canaction(numbers[i],k)) || (isfraction && !sums && canaction(nn[i],k))){
                            types[i]=(byte)k;
                            if (j<order.length-1){
                                // Example: with order [4,0,7,...], choosing 4 shifts the rest left
                                // and leaves [0,7,...,4].
                                System.arraycopy(order,j+1,order,j,order.length-j-1);
                                order[order.length-1]=k;
                            }
                            break;
                        }
                    }
                }

                // Mode rules override the pick: percent items show FRACTIONDEMO or FRACTION1 at
                // random, fraction sums always show FRACTIONDEMO and rounding shows FRACTION1; if
                // nothing fitted, sums fall back to NUMBERLINE and numbers to ABACUS.
                if (!sums && fractionspec.haspercent())
                    types[i]=(u.rand(2)==0 ? FRACTIONDEMO : FRACTION1);
                else if (sums && isfraction)
                    types[i]=FRACTIONDEMO;
                else if (rounding>=0)
                    types[i]=FRACTION1;
                else if (types[i]<0)
                    types[i]=(sums?NUMBERLINE:ABACUS);

                choicetypes[i]=-1;
                // Fraction sums and the rounding, ratio and vulgar modes answer from the written
                // display list, and ratio topics answer from FRACTION2; otherwise the first
                // allowed answer code in order2 that differs from the question type is taken.
                if ((sums && isfraction) || rounding>=0)
                    choicetypes[i]=WRITTEN;
                else if (fractionspec.hasjustratio())
                    choicetypes[i]=WRITTEN;
                else if (vulgar)
                    choicetypes[i]=WRITTEN;
                else if (!fractionspec.hasratio()){
                    for (j=0;j<allowed.length;j++)
                        if ((r=order2[j])!=types[i] && allowforchoice[r]){
                            choicetypes[i]=(byte)r;
                            System.arraycopy(order2,j+1,order2,j,order2.length-j-1);
                            order2[order2.length-1]=r;
                            break;
                        }
                }
                else
                    choicetypes[i]=FRACTION2;

                // If no answer code fits, a NUMBER question answers from objects when the topic's
                // largest number is at most 10 and from words otherwise; any other question
                // answers from numerals.
                if (choicetypes[i]==-1)
                    if (types[i]==NUMBER)
                        if (rgame.currsum.maxnum()<=10)
                            choicetypes[i]=OBJECTS;
                        else 
                            choicetypes[i]=WRITTEN;
                    else 
                        choicetypes[i]=NUMBER;
            }
        }
    }

    /**
     * After the help changes, a sums game with neither mo nor picn replays its demo through the
     * restartdemo path in afterDraw().
     */
    public void changehelp(){
        super.changehelp();
        if (sums && mo==null && picn==null){
            restartdemo=true;
            gamePanel.afterDraw=null;
            gamePanel.removeAllMovers();
        }
    }

    /**
     * A sum can be shown in a representation only when that representation's class accepts it;
     * rods, grid, abacus and objects also need neg to be off, and BEEPS never shows a sum.
     */
    boolean canaction(onesum s, int rep){  
        switch (rep){
            case RODS:
                return (!neg && rod.canaction(s));
            case GRID:
                return (!neg && grid.canaction(s));
            case ABACUS:
                return (!neg && abacus.canaction(s));
            case NUMBERLINE:
                return (numberline.canaction(s));
            case OBJECTS:
                return (!neg && things.canaction(s));
            case BEEPS:
                return (false);
            case SPOKEN:
                return (true);
            case WRITTEN:
                return (true);
            case NUMBER:
                return (true);
            default:
                return (false);
        }
    }
    
    /**
     * Limits for a whole number n in each representation: GRID allows up to 100, RODS and OBJECTS
     * up to 1000, and BEEPS only 2 to 6; only NUMBERLINE, SPOKEN, WRITTEN and NUMBER accept
     * negatives.
     */
    boolean canaction(int n, int rep){ 
    	// When only one representation is available for answering, it is kept off the question, so
    	// the question and the answer always differ.
    	if (allowforchoicetot==1 && allowforchoice[rep])
    		return false;
        switch (rep){
            case RODS:
                return (!neg && n<=1000);
            case GRID:
                return (!neg && n<=100);
            case ABACUS:
                return (!neg);
            case NUMBERLINE: //no numbers too close
            	// Only when the last entry of numbers exceeds 100 is a number refused for the
            	// number line, and then only if another item lies within sep/50 of it.
            	if (numbers[numbers.length-1]>100){
            		int sep=u.tenpower[u.numberlen(numbers[numbers.length-1]-1)];
            		for (int k=0;k<numbers.length;k++)
            			if (numbers[k]!=n && Math.abs(numbers[k]-n)<sep/50)
            				return false;
            	}
            	return true;
            case OBJECTS:
                return (!neg && n<=1000);
            case BEEPS:
                return (!neg && (n<7 && n>1));
            case SPOKEN:
                return (true);
            case WRITTEN:
                return (true);
            case NUMBER:
                return (true);
            default:
                return (false);
        }
    }
    
    /**
     * Fraction items can be shown only as FRACTION1, FRACTION2 or FRACTIONDEMO.
     */
    boolean canaction(n n, int rep){ 
    	if (allowforchoicetot==1 && allowforchoice[rep])
    		return false;
        switch (rep){
            case FRACTION1:
                return (true);
            case FRACTION2:
                return (true);
            case FRACTIONDEMO:
                return (true);
            default:
                return (false);
        }
    }
    
    /**
     * Only OBJECTS (up to 10, and not with neg), WRITTEN and NUMBER can list whole-number answers.
     */
    boolean canchoose(int n, int rep){
        switch (rep){
            case RODS:
                return (false);
            case GRID:
                return (false);
            case ABACUS:
                return (false);
            case NUMBERLINE:
                return (false);
            case OBJECTS:
                return (!neg && n<=10);
            case BEEPS:
                return (false);
            case SPOKEN:
                return (false);
            case WRITTEN:
                return (true);
            case NUMBER:
                return (true);
            default:
                return (false);
        }
    }
    
    boolean canchoose(n n, int rep){
        switch (rep){
            case FRACTION1:
                return (true);
            case FRACTION2:
                return (true);
             default:
                return (false);
        }
    }

    /**
     * Picks the next item, chooses the side for the list, creates the list and lays out the item's
     * representation in the remaining space, or ends the game when nothing is left.
     */
    void next(){
        int i;
        int order[];
        String speakme=null;

        // In a demo run, returns at once when Demo_base.demoIsReadyForExit(1) is true.
        if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(1)) return;

        gamePanel.setBackground(background);
        // Takes the first item in a shuffled order that is not yet ok.
        order=u.shuffle(u.select(tot,tot));
        for (i=0;i<tot;i++)
            if (!ok[order[i]]){
                curr=order[i];
                break;
            }
        if (i==tot) //everything's done once... do it again
        {
            // Second pass: one item that had an error and was not the one just answered is shown
            // again, with its flag cleared so it returns once per error; if lastcurr is the only
            // such item, the game ends.
            for (i=0;i<tot;i++)
            if (haderror[order[i]] && lastcurr != order[i]){
                haderror[order[i]]=false;
                curr=order[i];
                break;
            }
            if (i==tot){ //all is done
                // A gametot1 below 3 sets cancelreward before the exit.
                score(gametot1);
                if (gametot1<3) cancelreward=true;
                exit(500);
                return;
            }
        }
        if (delayedflip && !completed)
            flip();

        // The list goes on the right for whole-number sums, numbers above 1000, or written answers
        // with numbers above 10; otherwise it alternates with the previous item. Objects, ratio
        // and vulgar answers always use the bottom list.
        downside=((!isfraction && (sums || u.max(numbers)>1000 || (choicetypes[curr]==WRITTEN && u.max(numbers)>10))) || !downside);
        if (downside && (choicetypes[curr]==OBJECTS || justratio || vulgar))
        	downside=false;
        // The list's constructor reads curr and adds itself to the panel, so curr must be set
        // first; width and depth below depend on the list's size.
        if (downside) vc=new vchoice();
        else hc=new hchoice();

        // Fraction items need no onesum; for a whole number, a one-number sum is built so the same
        // action methods can draw it.
        onesum s = isfraction?null:(sums?sumlist[curr]:new onesum (new sum.calc((byte)0,String.valueOf(numbers[curr])),null,0,rgame.currsum));
        width=(downside && types[curr]!=NUMBERLINE)?16384-vc.w:16384;
        depth=(downside)?(types[curr]==NUMBERLINE?4096:16384):16384-hc.h;
        
        switch (types[curr]){
            case RODS:
                s.actionrods(gamePanel,0,0,width,depth,false);
                break;
            case GRID:
                s.actiongrid(gamePanel,0,0,width,depth);
                break;
            case ABACUS:
                s.actionabacus(gamePanel,0,0,width,depth,false);
                break;
            case NUMBERLINE:
                s.actionnumberline(gamePanel,0,0,width,depth,false);
                break;
            case OBJECTS:
                s.actionthings(gamePanel,0,0,width,depth,true);
                break;
            // BEEPS shows the ear prompt and schedules noise.countnoises with the number through
            // spokenWord.whenfree.
            case BEEPS:
                //beep out the number
            	addlisten(width,depth);
            	new spokenWord.whenfree(1000){
            		public void action(){noise.countnoises(numbers[curr]);}
            	};
    			break;
            case SPOKEN:
				//speak the number or sum
				addlisten(width,depth);
				// The spoken text is stored in currsum or currnumber, so a click off the list in
				// click() can say it again.
				new spokenWord.whenfree(500){
					public void action(){
						if (sums)
							spokenWord.findandsay((currsum=sumlist[curr]).suminwords());
						else
							spokenWord.findandsay(u.numberinwords(currnumber=numbers[curr]));
						}
				};
				break;
            default:
            	if (types[curr]==WRITTEN){
                	String s2;
                	
                	if (sums){
                        s2=sumlist[curr].suminwords();
                        s2=Character.toUpperCase(s2.charAt(0))+s2.substring(1);
                        if (s2.indexOf("What")>=0 || s2.indexOf("what")>=0 || s2.indexOf("How")>=0 || s2.indexOf("how")>=0){ //add a question mark if it is a question
                            s2+='?';
                        }
                	}
                    else
                        s2=u.numberinwords(numbers[curr]);
            		speakme=s2;
                }
                else if (types[curr]==NUMBER)
                	if (sums)
                		speakme=u.addcommas(sumlist[curr].display());
                	else
                		speakme=u.numberwithcommas(numbers[curr]);
                else if (types[curr]==FRACTION1)
                	speakme=fractionspec.type1(nn[curr]).toString();
                else if (types[curr]==FRACTION2)
                	speakme=fractionspec.type2(nn[curr]).toString();
                else if (types[curr]==FRACTIONDEMO){
                	// FRACTIONDEMO draws the item as coins, a ratio demo, a picture with a marker
                	// or a fraction mover, checked in that order.
                	if (fractionspec.hascurrency()){
        				money monobj=new money(nn[curr],false);
        				// Coin width grows with the whole part, width/8 for each unit of
        				// rounddown()+1; a rounddown() of 2 gives 3/8 of the width.
        				monobj.w=width/8*(nn[curr].rounddown()+1); 
        				monobj.h=depth;
        				if (fractionspec.singlecoin())
        					monobj.unsplit();
        				addMover((mover)monobj, width/2-monobj.w/2,0);
        			}
        			else if (justratio){
        				dr=new demoratio(rstrings[curr],width,14336,0,0,gamePanel,false,false);
        			}
                	else if (fractionspec.hasratio()){
        				dr=new demoratio(nn[curr],width,15360,0,0,gamePanel,false,false);
        				dr.nonum2=true;
        				dr.dontgrabmouse=true;
        			}
                	else if (fractionspec.hasunits()){
                		// Units items are converted to the FRACTION2 form when that is the answer
                		// type, and to the FRACTION1 form otherwise; the panel background takes
                		// the picture's colour 0.
                		nn[curr]=(choicetypes[curr]==FRACTION2?fractionspec.type2(nn[curr]):fractionspec.type1(nn[curr]));
        				picn=new picnmover(nn[curr]);
        				gamePanel.setBackground(background=picn.im.getcolor(0));
        				picn.w=width;
        				picn.h=depth;
        				picn.setfraction=nn[curr];
        				picn.wantmarker=true;
        				picn.justmarker=true;
        				addMover((mover)picn, 0, 0);
                	}
                	else{
                		if (sums){
            				mo=new nmover(sumlist[curr],wordlist.choosetype(sumlist[curr]));
            			}
            			else{
            				mo=new nmover(nn[curr],wordlist.choosetype(nn[curr]));
            				if (fractionspec.haspercent())
            					mo.nomarkers=true;
            			}
                		// Fraction items fill the space, while whole-number sums get a half-size
                		// mover centred in it.
                		if (isfraction){
                			mo.w=width;
                			mo.h=depth;
                			mo.nomarkers=true;
                			addMover((mover)mo, 0, 0);
                		}
                		else{
                			mo.w=width/2;
                			mo.h=depth/2;
                			addMover((mover)mo, width/4, depth/4);
                		}
                	}
                }
                break;
        }
        if (speakme!=null){
            // Rounding shows the item as a mover plus the dec0, dec1 or dec2 instruction, chosen
            // by rounding.
            if (rounding>=0){
            	mo=new nmover(new n(speakme),(byte)5);
            	mo.w=width/2;
            	mo.h=depth/4;
            	mo.nomarkers=true;
            	addMover((mover) mo, width/4, depth/4);
            	roundingmess=showmessage(rgame.getParm(new String[]{"dec0","dec1","dec2"}[rounding]),width/3,depth/2,width*2/3,depth*3/4);
            }
            else if (isfraction){
            	mo=new nmover(new n(speakme),(byte)5);
            	roundingmess=null;
            	if (vulgar && !vulgar2 && first){ 
                	roundingmess=showmessage(rgame.getParm("finddivisor"),0,depth*2/3,width,depth);
                }
                if (vulgar2){
                	mo.givenval=speakme+" = "+"??0?0?"+String.valueOf(nn[curr].d)+"??";
                    if (first)
                    	roundingmess=showmessage(u.edit(rgame.getParm("findmultiplier"),(new n(nn[curr].v,nn[curr].d)).d,nn[curr].d),0,depth*2/3,width,depth);
                }
                first=false;
            	mo.w=width/2;
            	mo.h=depth/2;
                addMover((mover) mo, width/4, depth/4);
            }
            else{ 
            	// Written text longer than 40 characters is passed through u.splitlongstring with
            	// 40 before it is shown as a message.
            	if (speakme.length()>40){
            		speakme=u.splitlongstring(speakme,40);
            	}
        		showmessage(speakme,0,0,width,depth);
        	}
        }
        if (downside) gamePanel.puttobottom((mover) vc);
        else gamePanel.puttobottom((mover) hc);
    }
    
    /**
     * Shows the ear image centred in the item area at half its height, with the clicktohear text
     * just below it; the width is scaled by screenheight/screenwidth on the 16384 scale.
     */
    void addlisten(int width,int depth){
		sharkImage listen=new sharkImage(listenIm, "listen");
		listen.h=depth/2;
		listen.w=listen.h*screenheight/screenwidth; //make it same shape as original
		listen.lefttoright=true;
		addMover(listen,width/2-listen.w/2,depth/2-listen.h/2);
		showmessage(clicktohear,listen.x,listen.y+listen.h,listen.x+listen.w,listen.y+listen.h+16384/10);
    	
    }

    /**
     * Handles a click in two passes. The first only stores the point and returns; the list's
     * paint() then updates selected from the mouse and calls click() again. On the second pass it
     * plays an ear, scores the selected entry or repeats a sound.
     */
    public boolean click(int gsx, int gsy){
        int i;

        if (completed)return true;
        // Ignored while waiting to advance and while the vulgar list is being switched.
        if (curr<0 || vulgaranswer1) return true;
        if (lastSelectedPoint==null){
        	lastSelectedPoint=new Point(gsx,gsy);
        	return false;
        }
        lastSelectedPoint=null;

        // A click on an ear speaks entry i and does not count as an answer.
        if (ears!=null && selected>=0){
        	for (i=0;i<ears.length;i++){
        		if (ears[i].mouseOver){
                    if (isfraction && sums){
                        if (fractionspec.haspercent())
                        	spokenWord.findandsay(sumlist[i].n_numbers[0].inwords());
                        else if (sumlist[i].gotmult && sumlist[i].n_numbers[0].v<sumlist[i].n_numbers[0].d)
                        	spokenWord.findandsay(sumlist[i].n_numbers[0].inwords()+nmover.oftext+sumlist[i].n_numbers[1].inwords()+" = "+sumlist[i].n_numbers[2].inwords());
                        else
                        	spokenWord.findandsay(sumlist[i].n_numbers[0].inwords()+sumlist[i].ops.substring(0,1)+sumlist[i].n_numbers[1].inwords()+" = "+sumlist[i].n_numbers[2].inwords());
                        }
            		else
            			spokenWord.findandsay(display[i]);
            		return false;
            	}
        	}
        }
        // i becomes 1 for a correct pick; whole numbers match by index, equal sum or equal value,
        // so equal entries are all right.
        if (selected>=0){
            i=0;
            if (!isfraction)
            	i=(selected==curr || (sums && sumlist[curr].sameas(sumlist[selected])) || (!sums && numbers[curr]==numbers[selected]))?1:0;
            else if (vulgar){
            	if (!vulgaranswer)
            		i=nnlist[selected].v==u.HCF(nn[curr].v,nn[curr].d)?1:0;
            	else
            		i=n.e(vnnlist[selected],nn[curr])?1:0;
            }
            else if (rounding==0)
            	i=nnlist[selected].v==((nn[curr].v*2+nn[curr].d)/nn[curr].d/2)?1:0;
            else if (rounding==1)
            	i=nnlist[selected].v*10/nnlist[selected].d==((nn[curr].v*20+nn[curr].d)/nn[curr].d/2)?1:0;
            else if (sums){
            	// Percent sums match on their first number only; other fraction sums use sameas.
            	if (fractionspec.haspercent())
                	i=(n.e(sumlist[curr].n_numbers[0],sumlist[selected].n_numbers[0])?1:0);
            	else
            		i=(sumlist[curr].sameas(sumlist[selected])?1:0);
            }
            else
            	i=(n.e(nn[curr],nnlist[selected])?1:0);
            // In the first vulgar stage, a correct pick other than the last entry keeps curr and
            // sets vulgaranswer1, so afterDraw() shows the answer list after the expand animation;
            // picking the last entry finishes the item.
            if (i==1){ //good
                if (vulgar){
                	if (!vulgaranswer){
                		if (roundingmess!=null){
        					removeMover(roundingmess);
                            roundingmess=showmessage(rgame.getParm("findanswer"),0,depth*2/3,width,depth);
                		}
                        if (selected<hc.tot2-1){
                            vulgaranswer1=true;
                            if (!vulgar2){
                            	mo.fraction.vtime=gtime;
                            	mo.vulgarnoanswer=true;
                            	mo.expandvulgar=true;
                            	waitforpicn=gtime+mo.fraction.vsteptime*4;
                            }
                        }
                	}
                	else{
                		mo.vulgarnoanswer=false;
                    	if (vulgar2)
                    		mo.givenval=mo.givenval.substring(0,mo.givenval.indexOf('=')+2)+(new n(vnnlist[selected].v,vnnlist[selected].d,(byte)2)).toString();
                		waitforpicn=gtime+mo.fraction.vsteptime*2;
                	}
                }
            	// Picture and ratio demos run their action; a positive duration delays advancing
            	// by that amount plus 500.
            	if (picn!=null){
        			int secs=picn.action();
        			if (secs>0)
        				waitforpicn=gtime+secs+500;
        		}
        		if (dr!=null){
        			int secs=dr.action();
        			if (secs>0)
        				waitforpicn=gtime+secs+500;
        		}
                spokenWord.flushspeaker(true);
                gamescore(1);
                ok[curr]=true;
                ears=null;
                gamePanel.afterDraw=null;
                lastcurr=curr;
                // Clearing curr lets afterDraw() call next(); curr is kept while the vulgar answer
                // stage follows.
                if (!vulgaranswer1)
                    curr=-1;
            }
            else{
                // A wrong pick leaves curr unchanged, so the item stays on screen, and marks the
                // item for one repeat.
                noise.groan();
                error(sums?sumlist[curr].display():(isfraction?nn[curr].toString():String.valueOf(numbers[curr])));
                gamescore(-1);
                haderror[curr]=true;
            }
        }
        else if (types[curr]==BEEPS)
                noise.countnoises(numbers[curr]);
        else if (types[curr]==SPOKEN)
            if (sums)
        		spokenWord.findandsay(currsum.suminwords());
            else
        		spokenWord.findandsay(u.numberinwords(currnumber));

        // Resets the selection and records where the click happened, so paint() does not highlight
        // again until the mouse moves.
        selected=-1;
        lastSelectedPoint2=new Point(gamePanel.mousex,gamePanel.mousey);

        return false;
    }

    /**
     * Clears the screen and curr, then runs setup() again to reassign types for items not marked
     * ok.
     */
    public void restart(){
        super.restart();
        gamePanel.removeAllMovers();
        curr=lastcurr=-1;
        setup();
    }
    
    /**
     * Splits at the last space at or before the middle; "one thousand two hundred" (24 characters)
     * splits at index 12 into "one thousand" and "two hundred". With no such space, the first half
     * is empty and the second is the whole string.
     */
    String[] splitup(String startstring){
    	int splitpos=startstring.length()/2;
    	String splitpair[]=new String[2];
    	while (splitpos>0 && startstring.charAt(splitpos)!=' ') splitpos--;
    	splitpair[0]=startstring.substring(0,splitpos);
        if (splitpos==0) splitpair[1]=startstring;
        else splitpair[1]=startstring.substring(splitpos+1);
        return splitpair;
    }
    
    /**
     * Bottom answer strip: tot2 equal columns across the full width, optionally with an ear under
     * each column; it draws labels, fractions or objects and tracks the hovered column in
     * selected.
     */
    class hchoice extends mover{
        int tot2=(justratio || vulgar)?display.length:tot;
        String cdisplay[];
        n.nspec nspec=new n.nspec();
        things thi[];
        Font cfont,startfont;
        int startw,oldw1;
        FontMetrics cm;
        int cw,ch;
        int i;
        Color bg=u.backgroundcolor(new Color[]{background});
        /**
         * Copy of curr taken at creation, because paint() keeps reading choicetypes for this item
         * after curr becomes -1.
         */
        int curr1=curr;
        boolean ear;

        hchoice(){
            super(false);
            // Ears appear only for written answers outside the sums, rounding, ratio and vulgar
            // modes, and only when the item is not spoken.
            ear=(types[curr]!=SPOKEN && (choicetypes[curr]==WRITTEN && !justratio && !vulgar && rounding==-1 && !sums));
            // The cell height is a sixth of the 16384 scale (2730); with ears, it is reduced by
            // cw*screenheight/screenwidth.
            ch=(int)(16384/6.0);
            cw=16384/tot;
            if (ear) ch-=cw*gamePanel.screenheight/gamePanel.screenwidth;
            if (sums || choicetypes[curr1]==WRITTEN){
                cdisplay=display;
                tot2=display.length;
                cw=16384/tot2;
                if (ear) ch=(int)(16384/6.0)-cw*gamePanel.screenheight/gamePanel.screenwidth;
                if ((sums && isfraction) || rounding>=0){
            		// Fraction labels: nspec is sized for 7/8 of a column, and its font becomes
            		// cfont.
            		n.sizefont(cdisplay,nspec, cw*gamePanel.screenwidth*7/8/16384, ch*gamePanel.screenheight/16384*cdisplay.length);
            		cfont=nspec.f;
            	}
            	else{
	                cfont=sharkGame.sizeFont(display,gamePanel.screenwidth/display.length,ch*gamePanel.screenheight/16384*tot);
	                cm=getFontMetrics(cfont);
	                // Ratio and vulgar labels use a shorter 16384/10 cell and half the font
	                // height, because vulgar labels are drawn on two lines.
	                if (justratio || vulgar){
	                	ch=(int)(16384/10.0);
	                	cfont=sharkGame.sizeFont(display,gamePanel.screenwidth/display.length,ch*gamePanel.screenheight/16384*tot/2);
	                    cm=getFontMetrics(cfont);
	                }
            	}
            }
            else if (choicetypes[curr1]==NUMBER){
            	cdisplay=new String[tot];
	            for (i=0;i<tot;i++)
	                    cdisplay[i]=u.numberwithcommas(numbers[i]);
	            cfont=sharkGame.sizeFont(cdisplay,gamePanel.screenwidth/tot,gamePanel.screenheight/6*tot);
				cm=getFontMetrics(cfont);
	        }
            else if (choicetypes[curr1]==OBJECTS){
                thi=new things[tot];
                int max = u.max(numbers);
                for (i=0;i<tot;i++){
                	// Objects are sized once from the first entry with max, the largest number;
                	// the others copy wi, hi and dim, so all columns share one scale.
                	thi[i]=new things(numbers[i],max,gamePanel,true);
                	if (i==0){
                		thi[i].size(0,0,cw,ch,max);
                	}
                	else{
                		thi[i].wi=thi[0].wi;
                        thi[i].hi=thi[0].hi;
                        thi[i].dim=thi[0].dim;
                    }
                    thi[i].setup(cw*i,16384-ch,cw,ch);
                    thi[i].dontgrabmouse=true;
                    thi[i].border=false;
                }
            }
            else if (choicetypes[curr1]==FRACTION1){
            	// Fraction answer lists take one column per nnlist entry.
            	tot2=nnlist.length;
            	cdisplay=new String[tot2];
            	n allfull[]=new n[cdisplay.length];
        		for (i=0;i<cdisplay.length;i++){
        			allfull[i]=fractionspec.type1(nnlist[i]);
        			cdisplay[i]=allfull[i].toString();
        		}
	            n.sizefont(allfull,nspec,gamePanel.screenwidth/tot2*7/8, gamePanel.screenheight/6*tot2);
	            cw=16384/tot2;
            }
            else if (choicetypes[curr1]==FRACTION2){
            	tot2=nnlist.length;
            	cdisplay=new String[tot2];
            	n allfull[]=new n[cdisplay.length];
        		for (i=0;i<cdisplay.length;i++){
        			allfull[i]=fractionspec.type2(nnlist[i]);
        			cdisplay[i]=allfull[i].toString();
        		}
	            n.sizefont(allfull,nspec,gamePanel.screenwidth/tot2*7/8, gamePanel.screenheight/6*tot2);
	            cw=16384/tot2;
            }
            startfont=cfont;
            w=16384;
            // With ears, the strip is twice the cell height, with labels above and ears below.
            h=ch+(ear?ch:0);

            if (ear){
            	ears=new sharkImage[tot2];
            	sharkImage earsim;
            	earsim=new sharkImage(listenIm,"listen");
            	for (i=0;i<tot2;i++){
            		ears[i]=new sharkImage(earsim,false);
            		int dh=ch/15;
            		int dw=dh*screenheight/screenwidth;
            		ears[i].h=ch-dh; 
            		ears[i].w=ears[i].h*screenheight/screenwidth; //make it same shape as original
            		ears[i].dontgrabmouse=true;
            		ears[i].mouseSensitive=true;
            		addMover((mover)ears[i],w/tot*i+(cw-ears[i].w)/2+dw/2,16384-ears[i].h-dh/2);
            	}
            }

            // Adds the strip at the bottom edge of the panel.
            addMover((mover)this, 0,16384-h);
            gamePanel.puttobottom((mover)this);
        }

        /**
         * Redraws the strip: rescales the font when the width changes, finds the hovered column
         * and highlights it, draws dividers and labels, and replays a pending click so that
         * click() sees the updated selected.
         */
        public void paint(Graphics g,int x,int y,int w,int h){
        	if (curr1<0) return;
            int dx,cx;
            int h3=(ear && ears!=null)?h-ears[0].h*gamePanel.screenheight/16384:h;

            // On the first paint, startw records the width; later widths scale startfont, so size
            // 24 at a width of 800 becomes 30 at 1000.
            if (oldw1!=w){
	            if (cdisplay!=null){
	            		n.sizefont(cdisplay,nspec, w*3/4/cdisplay.length, h*cdisplay.length);
	            		cw=n.width2(nspec, cdisplay);
	            }
                if (startfont!=null){
                	if (oldw1!=0){
                		if (w==startw) cfont=startfont;
                		else cfont=startfont.deriveFont((float)(startfont.getSize())*w/startw);
                    	cm=getFontMetrics(cfont);
                    }
                    else
                    	startw=w;
                }
                oldw1=w;
            }

            dx=w/tot2;
            g.setColor(bg);
    		g.fillRect(x,y,w,h);
            if (!new Point(gamePanel.mousex,gamePanel.mousey).equals(lastSelectedPoint2) && (mouseOver || gamePanel.mouseOverMover() == this)){
                // Hovered column, clamped to the range 0 to tot2-1.
                int sel=Math.max(0,Math.min(tot2-1,(gamePanel.mousexs-x)/dx));
            	if (sel!=selected){
            		if (ear && ears!=null && selected>=0)
            			ears[selected].setControl("normal");
            		selected=sel;
            	}
            	if (selected>=0){
            		if (ear && ears!=null) ears[selected].setControl(ears[selected].mouseOver?"selected":"normal");
            	}
            	g.setColor(Color.white);
            	if (ear && ears!=null){
            		// With ears, only the label area above the ear is highlighted, and nothing is
            		// highlighted while the ear itself is hovered.
            		if (!ears[selected].mouseOver) g.fillRect(x+dx*selected,y,dx,ears[selected].y*screenheight/16384-y);
            	}
            	else g.fillRect(x+dx*selected,y,dx,h);
            }
            else{
            	if (selected>=0)
            		if (ear && ears!=null) ears[selected].setControl("normal");
                selected=-1;
            }
            g.setColor(Color.black);
            g.drawLine(x,y,x+w,y);
            if (cfont!=null)
                g.setFont(cfont);
            int cy;
            if (cm!=null){
            	// Written labels are centred using the full font height; other labels are offset
            	// by half the ascent.
            	cy=(choicetypes[curr1]==WRITTEN?-cm.getHeight()/2+cm.getAscent():cm.getAscent()/2);
            }
            else
            	cy=0;
            cx=x;
            for (i=0;i<tot2;i++){
                if (i>0){
                    g.setColor(Color.black);
                    g.drawLine(cx,y,cx,y+h);
                }
                if (cdisplay!=null){
                    // Fraction labels go to n.paint except in ratio mode and the first vulgar
                    // stage; vulgar labels other than the notvulgar entry are drawn twice, at a
                    // quarter and at three quarters of the height, with a line between them.
                    if (isfraction && !justratio && (!vulgar || vulgaranswer))
                        n.paint(g,nspec, cdisplay[i], cx, y, dx, h3);
                    else if (vulgar && (i<tot2-1 || vulgar2)){
	                    g.drawString(cdisplay[i],cx+dx/2-cm.stringWidth(cdisplay[i])/2,y+h3/4+cy);
	                    g.drawString(cdisplay[i],cx+dx/2-cm.stringWidth(cdisplay[i])/2,y+h3*3/4+cy);
	                    g.drawLine(cx+dx/2-cm.stringWidth(cdisplay[i])/2,y+h3/2,cx+dx/2+cm.stringWidth(cdisplay[i])/2,y+h3/2);
                    }
                    else
                        g.drawString(cdisplay[i],cx+dx/2-cm.stringWidth(cdisplay[i])/2,y+h3/2+cy);
                }
                cx+=dx;
            }
            // Completes a click recorded by click(), now that selected reflects the mouse
            // position.
            if (lastSelectedPoint!=null)
            	match.this.click(lastSelectedPoint.x,lastSelectedPoint.y);
        }

    }

    /**
     * Right-hand answer column: tot2 equal rows, with the column's height cut to 12288 when a
     * number line sits above it, and optional ears at the right of each row.
     */
    class vchoice extends mover{
        int tot2=tot;
        String cdisplay[];
        things thi[];
        Font cfont,startfont;
        int startw,oldw1;
        FontMetrics cm;
        int cw,ch;
        int i;
        n.nspec nspec=new n.nspec();
        boolean twolines;
        boolean ear;
        Color bg=u.backgroundcolor(new Color[]{background});
        int curr1=curr;

        vchoice(){
            super(false);
            // Ears appear for written answers outside the sums and rounding modes, when the item
            // is not spoken.
            ear=(types[curr]!=SPOKEN && (choicetypes[curr]==WRITTEN && rounding==-1 && !sums));
            int fsh;
            fsh=(types[curr]==NUMBERLINE?gamePanel.screenheight*3/4:gamePanel.screenheight);
            // Row height on the 16384 scale; a number line with 4 items gives 12288/4 = 3072.
            ch=fsh*16384/gamePanel.screenheight/tot;
            if (sums || choicetypes[curr1]==WRITTEN){
                cdisplay=display;
                tot2=display.length;
	            if ((sums && isfraction) || rounding>=0){
	            	n.sizefont(cdisplay,nspec, screenwidth/4, screenheight*7/8);
	            	cw=n.width2(nspec, cdisplay);
	            	cfont=nspec.f;
	            	cm=nspec.m;
	            }
	            else if (!sums && u.max(numbers)>1000){
	            	// For numbers above 1000, each label is measured as the two halves from
	            	// splitup(), so the font fits two lines per row within two thirds of the
	            	// width.
	            	twolines=true;
	            	String newdisplay[] = new String[cdisplay.length*2];
	            	for (i=0;i<newdisplay.length;i+=2){
	            		String vert[]=splitup(cdisplay[i/2]);
	            		newdisplay[i]=vert[0];
	            		newdisplay[i+1]=vert[1];
	            	}
	            	cfont=sharkGame.sizeFont(newdisplay,gamePanel.screenwidth*2/3,fsh);
					cm=getFontMetrics(cfont);
					
					cw=0;
					for (i=0;i<newdisplay.length;i++)
						cw=Math.max(cw,cm.stringWidth(newdisplay[i]));
	            }
	            else{
	            	cfont=sharkGame.sizeFont(cdisplay,gamePanel.screenwidth/3,fsh);
					cm=getFontMetrics(cfont);
					
					cw=0;
					for (i=0;i<cdisplay.length;i++)
						cw=Math.max(cw,cm.stringWidth(cdisplay[i]));
	            }
            	// The width is converted from pixels to the 16384 scale, with a minimum of 2730.
            	cw=Math.max(2730,cw*16384/gamePanel.screenwidth);
            }
            else if (choicetypes[curr1]==NUMBER){
            	cdisplay=new String[tot];
	            for (i=0;i<tot;i++)
	                    cdisplay[i]=u.numberwithcommas(numbers[neg?tot-i-1:i]);
				cfont=sharkGame.sizeFont(cdisplay,gamePanel.screenwidth/3,fsh);
				cm=getFontMetrics(cfont);
				
				cw=0;
				for (i=0;i<cdisplay.length;i++)
					cw=Math.max(cw,cm.stringWidth(cdisplay[i]));
            	cw=Math.max(2730,cw*16384/gamePanel.screenwidth);
	        }
            else if (choicetypes[curr1]==OBJECTS){
            	cw=2730;
                thi=new things[tot];
                int max = u.max(numbers);
                for (i=0;i<tot;i++){
                        thi[i]=new things(numbers[i],max,gamePanel,true);
                        if (i==0){
                                thi[i].size(0, 0, cw, ch, max);
                        }
                        else{
                                thi[i].wi=thi[0].wi;
                                thi[i].hi=thi[0].hi;
                                thi[i].dim=thi[0].dim;
                        }
                        // Objects fill the right-hand column from the top down, with row i
                        // starting at 16384-ch*(tot-i).
                        thi[i].setup(16384-cw,16384-ch*(tot-i),cw,ch);
                        thi[i].dontgrabmouse=true;
                        thi[i].border=false;
                }
            }
            else if (choicetypes[curr1]==FRACTION1){
            	tot2=nnlist.length;
            	cdisplay=new String[tot2];
            	n allfull[]=new n[cdisplay.length];
        		for (i=0;i<cdisplay.length;i++){
        			allfull[i]=fractionspec.type1(nnlist[i]);
        			cdisplay[i]=allfull[i].toString();
        		}
            	cw=n.sizefont(allfull,nspec,gamePanel.screenwidth/3, gamePanel.screenheight);
            	// At least a twelfth of the screen width, converted to the 16384 scale.
            	cw=Math.max(screenwidth/12,cw)*16384/screenwidth;
            	ch=fsh*16384/gamePanel.screenheight/tot2;
            }
            else if (choicetypes[curr1]==FRACTION2){
            	tot2=nnlist.length;
            	cdisplay=new String[tot2];
            	n allfull[]=new n[cdisplay.length];
        		for (i=0;i<cdisplay.length;i++){
        			allfull[i]=fractionspec.type2(nnlist[i]);
        			cdisplay[i]=allfull[i].toString();
        		}
            	cw=n.sizefont(allfull,nspec,gamePanel.screenwidth/3, gamePanel.screenheight);
            	cw=Math.max(screenwidth/12,cw)*16384/screenwidth;
            	ch=fsh*16384/gamePanel.screenheight/tot2;
            }
            startfont=cfont;
            // With ears, the column widens by one row height scaled by screenheight/screenwidth.
            w=cw+(ear?ch*gamePanel.screenheight/gamePanel.screenwidth:0);
            h=(types[curr]==NUMBERLINE?12288:16384);

            if (ear){
            	ears=new sharkImage[tot2];
            	sharkImage earsim=new sharkImage(listenIm,"listen");
            	for (i=0;i<tot;i++){
            		ears[i]=new sharkImage(earsim,false);
            		int dh=ch/15;
            		ears[i].h=ch-dh; 
            		ears[i].w=ears[i].h*screenheight/screenwidth; //make it same shape as original
            		ears[i].lefttoright=true;
            		ears[i].dontgrabmouse=true;
            		ears[i].mouseSensitive=true;
            		addMover((mover)ears[i],16384-ears[i].w-dh/2,16384-h+h/tot*i+dh/2);
            	}
            }

            addMover((mover)this, 16384-w,16384-h);
            gamePanel.puttobottom((mover)this);
        }

        /**
         * Follows the same steps as hchoice.paint(), but the rows stack vertically and selected
         * comes from the mouse's y position.
         */
        public void paint(Graphics g,int x,int y,int w,int h){
        	if (curr1<0) return;
            int w2,y2,dy,cy;

            if (oldw1!=w){
                if (cdisplay!=null){
                	n.sizefont(cdisplay,nspec, w, gamePanel.screenheight*7/8);
                	cw=n.width2(nspec, cdisplay);
                }
                if (startfont!=null){
                	if (oldw1!=0){
                		if (w==startw) cfont=startfont;
                		else cfont=startfont.deriveFont((float)(startfont.getSize())*w/startw);
                    	cm=getFontMetrics(cfont);
                    }
                    else
                    	startw=w;
                }
                oldw1=w;
            }

            dy=h/tot2;
            g.setColor(bg);
    		g.fillRect(x,y,w,h);
            if (!new Point(gamePanel.mousex,gamePanel.mousey).equals(lastSelectedPoint2) && (mouseOver || gamePanel.mouseOverMover() == this)){
                int sel=Math.max(0,Math.min(tot2-1,(gamePanel.mouseys-y)/dy));
            	if (sel!=selected){
            		if (ear && ears!=null && selected>=0)
            			ears[selected].setControl("normal");
            		selected=sel;
            	}
            	if (selected>=0){
            		if (ear && ears!=null) ears[selected].setControl(ears[selected].mouseOver?"selected":"normal");
            	}
            	g.setColor(Color.white);
            	if (ear && ears!=null){
            		// With ears, the highlight stops at the ear's left edge.
            		if (!ears[selected].mouseOver) g.fillRect(x,y+dy*selected,ears[selected].x*screenwidth/16384-x,dy);
            	}
            	else g.fillRect(x,y+dy*selected,w,dy);
            	// negative numbers are listed in reverse order
            	if (!sums && neg)
            		selected=tot-1-selected;
            }
            else{
            	if (selected>=0)
            		if (ear && ears!=null) ears[selected].setControl("normal");
                selected=-1;
            }
            g.setColor(Color.black);
            g.drawLine(x,y,x,y+h);
            if (cfont!=null)
                g.setFont(cfont);
            cy=(cm!=null?(choicetypes[curr1]==WRITTEN?-cm.getHeight()/2+cm.getAscent():cm.getAscent()/2):0);
            y2=y;
            w2=w;
            if (ear && ears!=null)
            	w2-=ears[0].w*gamePanel.screenwidth/16384;
            for (i=0;i<tot2;i++){
                // A line is drawn above the first row only when a number line sits above the list.
                if (i>0 || types[curr1]==NUMBERLINE){
                    g.setColor(Color.black);
                    g.drawLine(x,y2,x+w,y2);
                }
                if (cdisplay!=null){
                    if (isfraction)
                        n.paint(g,nspec, cdisplay[i], x, y2, w2, dy);
                    else if (twolines && cm.stringWidth(cdisplay[i])>w2){
                    	String vert[]=splitup(cdisplay[i]);
	                    g.drawString(vert[0],x+w2/2-cm.stringWidth(vert[0])/2,y2+dy/4+cy);
	                    g.drawString(vert[1],x+w2/2-cm.stringWidth(vert[1])/2,y2+dy*3/4+cy);
	                }
                    else
                        g.drawString(cdisplay[i],x+w2/2-cm.stringWidth(cdisplay[i])/2,y2+dy/2+cy);
                }
                y2+=dy;
            }
            if (lastSelectedPoint!=null)
            	match.this.click(lastSelectedPoint.x,lastSelectedPoint.y);
        }

    }


}
