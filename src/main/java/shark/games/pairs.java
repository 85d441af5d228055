/*
 * Runs a pairs (pelmanism) game: each sum, fraction or ratio is split into two cards, and the
 * player turns over two cards at a time to find cards that belong together. setup1 builds the card
 * texts in vals, two per item, with the even index holding the left part and the odd index the
 * right part. It then sizes a grid or scattered layout in 16384-unit coordinates, and assignSlots
 * creates one pcard per text. A click on a pcard schedules a comparison through match. A match
 * sets zapp1, so afterDraw animates and removes the pair over two frames and then calls testend,
 * which scores and exits once remains reaches zero. When sharkStartFrame.switchOptions is
 * positive, a switch-access path limits switchObject.gameItems to cards of the opposite kind to
 * the selected one.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.util.Vector;

import shark.Demo_base;
import shark.card;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.nmover;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.sharkGame;
import shark.sharkStartFrame;
import shark.spokenWord;
import shark.student;
import shark.sum;
import shark.u;
import shark.word;
import shark.wordlist;

public class pairs extends sharkGame {
    /**
     * Number of items requested from fractionspec in the fraction modes; each returned item
     * becomes two cards.
     */
    static final int SUMS = 8;
    /**
     * cardtot is twice wordtot. remains counts the live cards and drops by 2 in testend for each
     * pair removed.
     */
    short cardtot,wordtot,remains;
    short across,down; //cards across n down
    /**
     * Cards in slot order: pc[j] sits in layout slot j, while its wordno chooses which text it
     * shows.
     */
    pcard[] pc;
    /**
     * The matched pair being animated: afterDraw plays zapp on zcard1 and removes zcard2 at once.
     */
    pcard zcard1,zcard2;
    static final short cardw=2,cardh=3;
    boolean random;
    boolean matchsounds;
    boolean markturned,wantswitch;
    int cardheight,cardwidth,textheight;
    Font cardfont;
    FontMetrics m;
    Color colorback1=new Color(128+u.rand(128),u.rand(128),0);
    Color colorback2=new Color(0,u.rand(128),128+u.rand(128));
    short match1,match2;
    short[] order;//order for turning over cards
    /**
     * zapp1 and zapp2 are the two frames of the match animation read by afterDraw; while either is
     * set, mouseClicked ignores clicks.
     */
    boolean restarting,busy,zapp1,
        zapp2; //true while animating matching cards
    String[] oplist;
    onesum[] sums;
    n[] nn;
    n.nspec cardnspec=new n.nspec(),cardnspec2;
    boolean notval[];
    boolean isfraction;
    byte dtype;
    /**
     * Whole-number mode with a shared side: the value that commonop applied to two matching cards
     * must give.
     */
    int commonval;  //value shared by all sums
    String commontext,commonop;
    /**
     * When false and commonop is null, a card is only compared with a card of opposite wordno
     * parity, that is a left part with a right part.
     */
    boolean compareany; //if true (and commonop==null) any two cards may be compared
    /**
     * vals[2i] and vals[2i+1] are the two halves of item i; pcard.wordno indexes this array.
     */
    String[] vals; //card texts as displayed
    /**
     * Height available for cards and their top offset, in 16384 units; with a common op, 2048 is
     * reserved at the top for the commonmess banner.
     */
    int toth,starth;

    /**
     * While true, resetcards does nothing; testend sets it just before calling resetcards.
     */
    private boolean switchStopReset = false;
    /**
     * Copy of the full card list taken when a switch game starts, so gameItems can be rebuilt
     * after being filtered.
     */
    private Vector switchCurrentList;

    boolean justratio;
    /**
     * rstrings holds the ratio strings in justratio mode; display holds the right-card texts,
     * indexed by each ratio's first number.
     */
    String[] rstrings,display;

    /**
     * Sets the scoring flags and optional background, builds the board with setup1, then in switch
     * mode enables the enter/space keys and the switch scanner.
     */
    public pairs() {
        errors=true; gamescore1=true; wantspeed=false;
        competitivescore=true;
        if (student.optionstring("bgcolor")!=null) makeBackground(true);
        setup1();

        // **************** switch game code ***************************************
        if(sharkStartFrame.switchOptions>0){
            gamePanel.detectEnterSpace = true;                  // add the enter / space key listener
            gamePanel.switchSetUp();
            switchObject.initialise();
        }
        // *************************************************************************

    }

    /**
     * restarting is true only during this setup1 call, so buildTopPanel runs on the first setup
     * and not again on a restart.
     */
    public void restart() {
        super.restart();
        restarting=true;
        setup1(); restarting=false;
    }

    void setup1() {
        Toolkit.getDefaultToolkit();
        // -1 means no card of a pair is held.
        match2=match1=-1;
        if (rgame.currsum.isfraction) {
            isfraction=true;
            // Ratio mode: each ratio string gives a left card holding its first two tokens. The
            // right card shows display[nn[i].v], where v is the first number from
            // fractionspec.ratios: 0 gives the not-in-proportion text and 2 to 5 give a multiple.
            if (fractionspec.hasjustratio()) {
                justratio=true;
                rstrings=fractionspec.getstring(SUMS,SUMS,false);
                display=new String[] {fractionspec.notinprop,"","2 "+u.mults,"3 "+u.mults,"4 "+u.mults,"5 "+u.mults};
                nn=new n[rstrings.length];
                for (int i=0;i<rstrings.length;i++) {
                    int[] parts=fractionspec.ratios(rstrings[i]);
                    nn[i]=new n(parts[0],1);
                }
                wordtot=(short)rstrings.length; cardtot=(short)(wordtot*2);
                vals=new String[cardtot];
                for (int i=0;i<wordtot;i++) {
                    // Left text runs up to the first space; right text starts two characters after
                    // the left text and runs to the next space.
                    vals[i*2]=rstrings[i].substring(0,rstrings[i].indexOf(' '));
                    vals[i*2+1]=rstrings[i].substring(vals[i*2].length()+2,rstrings[i].indexOf(' ',vals[i*2].length()+2));
                }
            } else if (fractionspec.aresums && !fractionspec.hasratio() && !fractionspec.compare &&
                       !fractionspec.hasvulgar() && !fractionspec.hasimproper() && fractionspec.round()<0) {
                // Plain fraction sums with none of the ratio, compare, vulgar, improper or
                // rounding options: each sum is split into two cards.
                sums=fractionspec.getsums(SUMS,SUMS);
                wordtot=(short)sums.length; cardtot=(short)(wordtot*2);
                oplist=sum.oplist(sums);
                vals=new String[cardtot];
                // When allsame returns 2, all sums share their operator and result. The cards
                // carry just the two operands, and the banner shows "? op ? = result".
                if (sum.allsame(sums)==2) {
                    commontext="? "+sums[0].ops.charAt(0)+" ? = "+sums[0].n_numbers[2].toString();
                    commonop=sums[0].ops.substring(0,1);
                    for (int i=0;i<wordtot;i++) {
                        vals[i*2]=u.strip(sums[i].n_numbers[0].toString(),'\uff80');
                        vals[i*2+1]=u.strip(sums[i].n_numbers[1].toString(),'\uff80');
                    }
                } else {
                    for (int i=0;i<wordtot;i++) {
                        vals[i*2]=sums[i].left(); vals[i*2+1]=sums[i].right();
                    }
                }
            } else {
                // Otherwise the cards pair fraction values. In compare mode they show two display
                // types of one number; otherwise they show the same number twice, with the even
                // card flagged in notval. dtype comes from wordlist.choosetype applied to the
                // largest value.
                nn=fractionspec.getn(SUMS,SUMS);
                wordtot=(short)nn.length; cardtot=(short)(wordtot*2);
                vals=new String[cardtot]; notval=new boolean[cardtot];
                if (!fractionspec.compare) dtype=wordlist.choosetype(n.max(nn));
                for (int i=0;i<wordtot;i++) {
                    if (fractionspec.compare) {
                        vals[i*2]=fractionspec.type1(nn[i]).toString();
                        vals[i*2+1]=fractionspec.type2(nn[i]).toString();
                        // When both forms print the same, the even card is flagged in notval, and
                        // pcard draws it as an nmover diagram instead of identical text.
                        if (vals[i*2].equals(vals[i*2+1])) notval[i*2]=true;
                    } else {
                        vals[i*2]=nn[i].toString(); vals[i*2+1]=nn[i].toString();
                        notval[i*2]=true;
                    }
                }
            }
        } else {
            // Whole-number sums: the display text has its spaces removed and commas added, then is
            // split at the first '='. For example, "12+3=15" gives the cards "12+3" and "15".
            sums=rgame.currsum.shuffled(-1);
            wordtot=(short)sums.length; cardtot=(short)(wordtot*2);
            oplist=sum.oplist(sums);
            vals=new String[cardtot];
            for (int i=0;i<wordtot;i++) {
                String s=u.addcommas(u.strip(sums[i].display(),(char)32));
                int remindex;
                // Pads the remainder marker with spaces; a test of > 0 means a marker at position
                // 0 is left unpadded.
                if ((remindex=s.indexOf(onesum.remtext))>0) {
                    s=s.substring(0,remindex)+" "+onesum.remtext+" "+s.substring(remindex+onesum.remtext.length());
                }
                int eq=s.indexOf('=');
                vals[i*2]=s.substring(0,eq);
                vals[i*2+1]=s.substring(eq+1);
            }
            // With a single operator pattern, if every sum shares one side, the cards hold the two
            // operands of the other side and the shared side becomes the banner text.
            if (oplist.length==1) {
                switch(sum.allsame(sums)) {
                    case(1): //same LHS
                        // Case 1: c1 is shared, the op is oplist[0] without its leading '=', and
                        // each c2 display is split at the first occurrence of that op.
                        commonval=sums[0].c1.getval();
                        commonop=oplist[0].substring(1); //cut off =
                        for (int i=0;i<wordtot;i++) {
                            String val=u.addcommas(u.strip(sums[i].c2.display(null),(char)32));
                            int index=val.indexOf(commonop);
                            vals[i*2]=val.substring(0,index);
                            vals[i*2+1]=val.substring(index+1);
                        }
                        commontext=sums[0].displayonly(0);
                        break;
                    case(2):
                        // Case 2: c2 is shared, the op is the first character of oplist[0], and
                        // each c1 display is split at it.
                        commonval=sums[0].c2.getval();
                        commonop=oplist[0].substring(0,1);  //first char
                        for (int i=0;i<wordtot;i++) {
                            String val=u.addcommas(u.strip(sums[i].c1.display(null),(char)32));
                            int index=val.indexOf(commonop);
                            vals[i*2]=val.substring(0,index);
                            vals[i*2+1]=val.substring(index+1);
                        }
                        commontext=sums[0].displayonly(oplist[0].length());
                        break;
                    default:
                }
            }
            // eq0 and eq1 record whether the first pattern starts or ends with '='. compareany
            // becomes true when neither holds, or when any later pattern differs in that respect.
            // A remainder on the first sum (rem >= 0) forces it back to false.
            int eq0=(oplist[0].charAt(0)=='=')?1:0;
            int eq1=(oplist[0].charAt(oplist[0].length()-1)=='=')?1:0;
            if (eq0==0 && eq1==0) compareany=true;
            else {
                for (int i=1;i<oplist.length;i++) {
                    if ((eq0==1 && oplist[i].charAt(0)!='=') ||
                        (eq1==1 && oplist[i].charAt(oplist[i].length()-1)!='=')) compareany=true;
                }
            }
            if (sums[0].rem>=0) compareany=false;
        }

        optionlist=new String[] {"pelmanism-random"};
        random=options.option("pelmanism-random");
        // pupilscore is the inverse of gamescore2, so a two-player game does not score the pupil
        // directly.
        pupilscore=!gamescore2;
        if (!restarting) buildTopPanel();
        pc=new pcard[cardtot];

        // Layout search: starts at 3 rows and adds a row until across*down holds every card. With
        // 16 cards on 800x600 and toth 16384: 3 rows fit 2 across (6 cards), 4 rows fit 3 across
        // (12), and 5 rows give cardheight 2867, cardwidth 3225 and across 4 (20), so the loop
        // stops.
        remains=cardtot; down=3;  //start with 3 rows
        toth=(commonop!=null) ? 14336 : 16384;
        starth=(commonop!=null) ? 2048 : 0;
        while (true) {
            cardheight=toth*7/8/down;
            //cw:ch=3:2, but with screenwidth ne screenh, cw:ch=(3*sh):(2*sw)
            cardwidth=cardheight*screenheight/screenwidth*3/2;
            // 14336 is 7/8 of the 16384 width, leaving room for gaps.
            across=(short)(14336/cardwidth);
            if (across*down>=cardtot) break;
            down++; //add another row
        }
        // finished loop so we've got across and down:
        if (random) cardheight=cardheight*3/4;   //make a bit smaller
        // Trims columns to what the rows need: 16 cards in 5 rows gives min(4, 20/5) = 4.
        across=(short)Math.min(across,(cardtot+down-1)/down);
        // Card fonts are fitted to 7/8 of the card's pixel width (11/8 when fractionspec.hasratio)
        // and to the height argument shown.
        if (isfraction) {
            if (justratio) {
                n.sizefont(vals,cardnspec,cardwidth*screenwidth/16384*7/8,
                            cardheight/2*screenheight/16384*vals.length);
                // Separate font spec for the not-in-proportion answer text, fitted to a single
                // card.
                cardnspec2=new n.nspec();
                n.sizefont(new String[] {display[0]},cardnspec2,cardwidth*screenwidth/16384*7/8,
                            cardheight/2*screenheight/16384);
            } else if (fractionspec.hasratio())
                n.sizefont(vals,cardnspec,cardwidth*screenwidth/16384*11/8,
                            cardheight/2*screenheight/16384*vals.length);
            else n.sizefont(vals,cardnspec,cardwidth*screenwidth/16384*7/8,
                            cardheight/2*screenheight/16384*vals.length);
            m=cardnspec.m;
        } else {
            cardfont=sizeFont(vals,cardwidth*screenwidth/16384*7/8,
                            cardheight/2*screenheight/16384*vals.length);
            m=getFontMetrics(cardfont);
        }
        // Converts the font's pixel height to 16384 units; assignSlots uses it for overlap tests.
        textheight=m.getHeight()*16384/screenheight;
        assignSlots();

        order = u.shuffle(u.select(cardtot,cardtot));

        // Fraction compare or non-sum modes get the percent or compare help; otherwise the help
        // depends on whether a common op is shown.
        if (isfraction && (!fractionspec.aresums || fractionspec.compare)) {
            if (fractionspec.haspercent()) help("help_pairspc");
            else help("help_pairscompare");
        } else help((commonop==null) ? "help_pairs" : "help_pairscomm");
        markoption();

        // ***************** switch game code **************************************
        if(sharkStartFrame.switchOptions>0){ // run code if switch mode is on
            switchFindFirstCard();
        }
        // *************************************************************************
    }

    /**
     * Turns across, down and the card size from setup1 into positions, creates the cards there and
     * rebuilds the switch list; it needs textheight already set.
     */
    void assignSlots() {    //given across and down
        int horzgap=(16384-across*cardwidth)/(across+1);
        int vertgap=(toth-down*cardheight)/(down+1);
        int[] acrosso=new int[cardtot],downo=new int[cardtot];
        int[] mx=new int[cardtot],my=new int[cardtot];
        // Shuffled wordnos: card j gets order3[j], so which text lands in which slot is random.
        short[] order3=u.shuffle(u.select(cardtot,cardtot));
        if(sharkStartFrame.switchOptions>0){ switchObject.gameItems.clear(); }  //clear the gameItems list

        // Scattered layout: a candidate overlaps an earlier card when it is within one card width
        // horizontally and two text heights vertically. Each card gets up to 1000 retries.
        if (random) {
            for (int j=0;j<cardtot;j++) {
                int tries=0;
                loop:
                    while (true) {
                        mx[j]=u.rand(16384-cardwidth); my[j]=u.rand(toth-cardheight); //card top left
                        for (int ii=0;ii<j;ii++) {
                            if (Math.abs(mx[j]-mx[ii])<cardwidth &&
                                Math.abs(my[j]-my[ii])<textheight*2) {
                                if (++tries<=1000) continue loop;
                                // no room found: shrink the cards and place them all again
                                cardwidth=cardwidth*15/16; cardheight=cardheight*15/16;
                                if (isfraction) {
                                    if (justratio) {
                                        n.sizefont(vals,cardnspec,cardwidth*screenwidth/16384*11/8,
                                                    cardheight/2*screenheight/16384*vals.length);
                                        cardnspec2=new n.nspec();
                                        n.sizefont(new String[] {display[0]},cardnspec2,cardwidth*screenwidth/16384*11/8,
                                                    cardheight/2*screenheight/16384);
                                    } else n.sizefont(vals,cardnspec,cardwidth*screenwidth/16384*7/8,
                                                    cardheight/2*screenheight/16384*vals.length);
                                    m=cardnspec.m;
                                } else {
                                    cardfont=sizeFont(vals,cardwidth*screenwidth/16384*7/8,
                                                    cardheight/2*screenheight/16384*vals.length);
                                    m=getFontMetrics(cardfont);
                                }
                                if (cardfont!=null) textheight=getFontMetrics(cardfont).getHeight()*16384/screenheight;
                                // Setting j to -1 lets the outer j++ restart placement from the
                                // first card at the shrunken size; for example, a width of 3225
                                // becomes 3023 after one 15/16 shrink.
                                j=-1;
                                break loop;
                            }
                        }
                        acrosso[j]=mx[j]; downo[j]=my[j]; break;
                    }
            }
        } else {
            // Grid layout: ai[i] counts the cards in row i. Each card takes the next column of a
            // random row that is not yet full; setup1 makes across*down at least cardtot, so such
            // a row exists.
            short[] ai=new short[down];
            int i,j;
            for (j=0;j<cardtot;j++) {
                while (ai[i=u.rand(down)]==across);
                acrosso[j]=ai[i]; downo[j]=i; ai[i]++;
            }
            for (int xg=0;xg<cardtot;xg++) {
                if(sharkStartFrame.switchOptions>0){ //copy first set of position vars into new object array vars
                    mx[xg]=acrosso[xg];
                    my[xg]=downo[xg];
                }

                // The gap is worked out from each row's own count, so a short row spreads across
                // the full width. For 3 cards of width 3225: (16384-9675)/4 = 1677.
                horzgap=(16384-cardwidth*ai[downo[xg]])/(ai[downo[xg]]+1);
                acrosso[xg]=horzgap+acrosso[xg]*(cardwidth+horzgap);
                // The vertical gap is shared by all rows and comes from toth.
                downo[xg]=vertgap+(cardheight+vertgap)*downo[xg];
            }
        }

        // create the cards
        for (int j=0;j<cardtot;j++) {
            pc[j]=new pcard(order3[j]);
            // starth pushes the cards below the banner when a common op is shown.
            addMover(pc[j],acrosso[j],starth+downo[j]);

            if(sharkStartFrame.switchOptions>0){ // add the cards to the game items array

                switchObject.gameItems.add(pc[j]);
            }
        }

        // Switch scanning order follows screen order: left to right for scattered cards, row by
        // row for the grid.
        if(sharkStartFrame.switchOptions>0) {   // sort game items array
            if(random) switchObject.sortLeftToRight(switchObject.gameItems);
            else {                                                                   // ordered in rows
                switchObject.sortForGrid(switchObject.gameItems);
            }
        }


        if (commonop!=null) { //show common value/op at the top
            new commonmess();
        }
    }

    /**
     * Two-frame match effect. The first frame plays zapp at zcard1's centre in pixels and removes
     * zcard2. The next frame marks both dead, clears the held pair, redraws scattered layouts and
     * calls testend.
     */
    public void afterDraw(long millis) {
        if (zapp1) {
            zapp(zcard1,(zcard1.x+zcard1.w/2)*screenwidth/16384,
                        (zcard1.y+zcard1.h/2)*screenheight/16384,true);
            removeMover(zcard2);
            zapp1=false; zapp2=true;
        } else if (zapp2) {
            zcard1.dead=true; zcard2.dead=true;
            match2=match1=-1;
            if (random) askforredraw();
            testend();
            zapp2=false;
        }
    }

    void testend() {
        // remains still included the pair just removed; a positive result means pairs are left to
        // find.
        if ((remains-=2)>0) {
            // **** switch code ****************************************************
            switchStopReset = true;
            // **** switch code ****************************************************
            resetcards();
        } else if (gamescore2) {
            // Two-player end: this student scores gametot1 and the other player's total gains
            // gametot2. forcerewardflipped is set to 1 when the other player wins and 0 when this
            // student wins, and is left unchanged on a draw.
            score(gametot1);
            otherplayer.totscore+=gametot2;
            if (gametot2>gametot1) {
                flash(new String[] {rgame.getParm("winneris")+' '+otherplayer.name,"....................."},8000);
                forcerewardflipped=1;
            } else if (gametot2==gametot1) {
                flash(u.splitString(rgame.getParm("draw")),8000);
            } else {
                flash(new String[] {rgame.getParm("winneris")+' '+
                    sharkStartFrame.studentList[sharkStartFrame.currStudent].name,"....................."},8000);
                forcerewardflipped=0;
            }

            // **** switch code ****************************************************
            if(sharkStartFrame.switchOptions>0) switchObject.finishedGame = true;
            // **** switch code ****************************************************

            completed=true;exit(1000);
        } else {

            // **** switch code ****************************************************
            if(sharkStartFrame.switchOptions>0) switchObject.finishedGame = true;
            // **** switch code ****************************************************

            completed=true;score(gametot1);exit(1000);
        }
    }
    /**
     * True when every card is missing, finished drawing (ended) or dead.
     */
    boolean allended() {
        for (short j=0;j<cardtot;j++) if (pc[j]!=null && !pc[j].ended && !pc[j].dead) return false;
        return true;
    }
    /**
     * Turns each live face-up card back down, reshuffles order and clears the held pair, but only
     * while switchStopReset is false.
     */
    void resetcards() {
        if(!switchStopReset){ // check to see if run previously - stop second run
            for (short j=0;j<cardtot;j++) if (!pc[j].dead&& pc[j].faceup) {pc[j].ended=false;pc[j].faceup=false;}
            order=u.shuffle(u.select(cardtot,cardtot));
            match2=match1=-1;
            switchStopReset = false;    // reset the flag
        }

    }

    /**
     * Clearing ended on the live cards makes them draw again.
     */
    void askforredraw() {
        for (short j=0;j<cardtot;j++)
            if (!pc[j].dead) pc[j].ended=false;
    }




    // ********************* switch game methods *********************************************************

    // called when a game starts - to find the first card to be clicked
    private void switchFindFirstCard(){
        // save a copy of the list of cards
        switchCurrentList = (Vector)switchObject.gameItems.clone();
        // reactivate all cards
        switchObject.resetSelections(switchObject.gameItems);
        // find a first card to be clicked on
        switchObject.selectedMover = switchObject.getRandomItem(switchObject.gameItems);

        // The selected card decides the scan set: gameItems is narrowed to cards of the opposite
        // kind, then a simulated click turns the selected card face up.
        pcard currentCard = (pcard)switchObject.selectedMover;
        if(switchObject.selectedMover!=null){
            switchFindValidCards(switchObject.gameItems, currentCard.isAnswer);
            // reset ready var
            switchObject.pressReady = false;
            // call mouse clicked code for this card
            switchObject.moverClicked(switchObject.selectedMover);
            // reset counter
            switchObject.itemCounter = -1;
        }
    }
    // find the next first card to be clicked on within a game
    private void switchFindFirstCard(mover obj1, mover obj2){
        // reset object array
        switchObject.gameItems.clear();
        // Rebuilds the scan list from the snapshot; on a match, the pair was first passed to
        // removeItems on that snapshot.
        switchObject.gameItems = (Vector)switchCurrentList.clone();
        // reset
        switchObject.resetSelections(switchObject.gameItems);
        // find first card
        switchObject.selectedMover = switchObject.getRandomItem(switchObject.gameItems, obj1, obj2);
        pcard currentCard = (pcard)switchObject.selectedMover;
        if(switchObject.selectedMover!=null){
            switchFindValidCards(switchObject.gameItems, currentCard.isAnswer);
            // reset ready var
            switchObject.pressReady = false;
            // call mouse clicked code for this card
            switchObject.moverClicked(switchObject.selectedMover);
            // reset counter
            switchObject.itemCounter = -1;
        }
    }

    // keep only the cards of the other kind (answer / not answer)
    private void switchFindValidCards(Vector gameObjs, boolean ans){
        // Filters in place, keeping the same Vector object, so it retains only cards whose
        // isAnswer differs from ans.
        Vector tmpGameItems = (Vector) gameObjs.clone();
        gameObjs.clear();
        for(int i=0;i<tmpGameItems.size();i++){
            if( ((pcard)tmpGameItems.get(i)).isAnswer != ans){
                gameObjs.add(tmpGameItems.get(i));
            }
        }
    }

    // ********************* switch game methods end *****************************************************




    boolean match(int k1,int k2) {
        // k1 and k2 are wordnos. For fraction sums, k/2 is the sum index, so halves of different
        // sums with equal results also match. Whole numbers with a common op try both orders: with
        // commonval 10 and op "+", "3" and "7" match through "3+7".
        if (isfraction) {
            if (commonop!=null)
                return n.e(n.perform(new n(vals[k1]),commonop.charAt(0),new n(vals[k2])),sums[0].n_numbers[2]);
            else if (sums!=null)
                return n.e(sums[k1/2].n_numbers[2],sums[k2/2].n_numbers[2]);
            else return n.samedisplay(nn[k1/2],nn[k2/2]);
        } else return (commonop!=null &&
                    (sum.getval(vals[k1]+commonop+vals[k2])==commonval ||
                     sum.getval(vals[k2]+commonop+vals[k1])==commonval)) ||
                    (commonop==null && sum.sameval(vals[k1],vals[k2]));
    }


/**
 * Banner 8192 wide at x 4096, centred on the 16384 width, and 2048 high to fill the space that
 * starth reserves.
 */
class commonmess extends mover {
    commonmess() {
        super(false);
        w=8192; h=2048; addMover(this,4096,0);
    }
    public void paint(Graphics g,int x,int y,int w,int h) {
        g.setColor(Color.red);
        g.fillRoundRect(x,y,w,h,w/6,w/6);
        g.setColor(Color.white);
        if (isfraction) n.paint(g,cardnspec,commontext,x,y,w,h);
        else {
            g.setFont(cardfont);
            g.drawString(commontext,x+w/2-m.stringWidth(commontext)/2,h/2+m.getAscent()/2);
        }
    }
}

   /**
    * A card whose wordno picks its text: even wordnos are left parts (isAnswer false) and odd
    * wordnos are right parts.
    */
   class pcard extends card {
    short wordno,other;
    boolean dead,dontsay;  //dead: matched and removed
    pcard thisc=this;
    public pcard(short s) {
        alwaysfaceup=true;
        w=cardwidth; h=cardheight;
        changecolor=markturned;
        wordno=s;
        if ((wordno%2)==0) isAnswer=false;
        else isAnswer=true;
        // In ratio mode, even cards hold two words from the ratio string and odd cards show the
        // display entry chosen by the ratio's first number.
        if (justratio) {
            if ((wordno%2)==0) {
                values=new word[2];
                int space=rstrings[wordno/2].indexOf(' ');
                values[0]=new word(rstrings[wordno/2].substring(0,space),null);
                values[1]=new word(rstrings[wordno/2].substring(space+2,rstrings[wordno/2].indexOf(' ',space+2)),null);
            } else value=new word(display[nn[wordno/2].v],null);
        } else value=new word(vals[wordno],null);
        optionsval=word.CENTRE;
        f=cardfont;
        if (isfraction) {
            ismagenta=(fractionspec.compare && isAnswer);
            nspec=cardnspec;
            if (justratio && isAnswer && nn[wordno/2].v==0) nspec=cardnspec2;
            // Percent compare mode: each right card has a random one-in-two chance of showing a
            // magenta nmover of v/d with type 5.
            if (fractionspec.compare && fractionspec.haspercent() && (wordno%2)==1 && u.rand(2)==0) {
                n div100=new n(nn[wordno/2].v,nn[wordno/2].d,(byte)5);
                ndemo=new nmover(div100,(byte)0);
                ndemo.manager=gamePanel;ndemo.fg=Color.magenta;ndemo.nomarkers=true;
            } else if (notval!=null && notval[wordno]) {
                ndemo=new nmover(nn[wordno/2],dtype);
                ndemo.manager=gamePanel;ndemo.fg=Color.red;
                // For dtype 3 the diagram is replaced by text: a how-many-groups sentence when v >
                // d, else "count out of total". cardnspec2 is resized when it is missing or the
                // text is wider than 15/16 of the card.
                if (dtype==3) {
                    if (ndemo.fraction.v>ndemo.fraction.d) value=new word(u.edit(n.howmanygroups,n.mult(nn[wordno/2],ndemo.thingtot).display(),String.valueOf(ndemo.thingtot)),null);
                    else value=new word(n.mult(nn[wordno/2],ndemo.thingtot).display()+n.outof+String.valueOf(ndemo.thingtot),null);
                    ndemo=null;
                    if (cardnspec2==null || cardnspec2.f==null || n.width(cardnspec2,value.v())>cardwidth*screenwidth/16384*15/16)
                        {if (cardnspec2==null) cardnspec2=new n.nspec();
                         n.sizefont(new String[] {value.v()},cardnspec2,cardwidth*screenwidth/16384*15/16,
                                    cardheight*screenheight/16384);}
                    nspec=cardnspec2;
                }
            }
        }
        manager=gamePanel;
    }
    /**
     * A click on a face-up card turns it back down; a click on a face-down card turns it up and
     * schedules the comparison.
     */
    public void mouseClicked(int x,int y) {
        if (dead || zapp1 || zapp2) return;
        if (faceup) {
            faceup=false; ended=false;
            return;
        }
        short faceups=0;
        // Returns once a second face-up live card is found, so at most two cards are up at a time.
        for (short j=0;j<cardtot;j++) if (pc[j].faceup && !pc[j].dead) if (++faceups>1) return;
        faceup=true;ended=false;
        // The comparison runs through spokenWord.whenfree, after any speech finishes.
        new spokenWord.whenfree(0) {
        public void action() { // compare with the other face-up card
        int nomatchcount=0;
        for (short j=0;j<cardtot;j++)
            if (pc[j]!=thisc)   //not same card
            if (!pc[j].dead)    //not dead
            if (pc[j].faceup) { //face up
                // Two left parts or two right parts cannot pair here, so this card is turned back
                // down with no error or score change.
                if (commonop==null && !compareany && (pc[j].wordno+wordno)%2==0) {
                    thisc.faceup=false; thisc.ended=false;
                    return;
                }
                other=j;
                if (match(pc[j].wordno,wordno)) {
                    // ********* switch code *****************************
                    if(sharkStartFrame.switchOptions>0){
                        // Switch match: the pair is removed from the snapshot list and marked
                        // dead, and a new start card is chosen from what remains.
                        switchObject.removeItems(switchCurrentList, (mover)thisc, switchObject.selectedMover);
                        thisc.dead = true;
                        thisc.faceup = false;
                        pcard tempCard = (pcard)(switchObject.selectedMover);
                        tempCard.dead = true;
                        tempCard.faceup = false;
                        switchFindFirstCard(thisc, tempCard);
                    }
                    // ********* switch code *****************************

                    gamescore(1);
                    // remains still counts this pair, so flip runs only when another pair is still
                    // to be found.
                    if (nomatchcount==0 && remains>2) flip();
                    // Hands the pair to afterDraw, which animates and removes it on the next
                    // frames.
                    zcard1=thisc; zcard2=pc[other]; zapp1=true;
                    if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(0)) return;
                    return;
                } else {
                    if (commonop!=null) {
                        // The error text shows the other card with the common op and target, or
                        // whichever card's text u.scanfor finds an operator in.
                        error(vals[pc[j].wordno]+' '+commonop+" ? = "+String.valueOf(commonval));
                    } else {
                        if (u.scanfor(vals[pc[j].wordno],u.ops)>0) error(vals[pc[j].wordno]+" = ?");
                        else error(vals[wordno]+" = ?");
                    }
                    // After a 500 delay, groans, turns both cards down and takes one point off.
                    new spokenWord.whenfree(500) {
                        public void action() {
                        // ********* switch code *****************************
                            if(sharkStartFrame.switchOptions>0){
                                thisc.faceup = false;
                                pcard tempCard = (pcard)(switchObject.selectedMover);
                                tempCard.faceup = false;
                                switchFindFirstCard(thisc, tempCard);
                            }
                        // ********* switch code *****************************

                            noise.groan();
                            pc[other].faceup=false;thisc.faceup=false;
                            pcard other2=pc[other];
                            thisc.ended=false;
                            other2.ended=false;
                            gamescore(-1);
                        }
                     };
                    return;
                }
            }
        }};
    }
}
}
