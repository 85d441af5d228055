/*
 * Runs a two-card bingo round on a 16384-unit virtual screen. The player's card is on the left;
 * the right card belongs to a second player or, when gamescore2 is false, to the computer. setup
 * builds the answer texts in vals, then the cards, buttons and question orders. A clue is shown
 * above the active card, and the active side either clicks the button whose answer matches it or
 * presses pass. Clicks and computer moves only set gtime deadlines such as wantnext, wantwin,
 * restartin, cancelword and endzoom, and afterDraw acts on them each frame to switch turns, zoom
 * the cards and end the game. leftorder and rightorder hold each side's question indices, and both
 * are read through the shared counter curr.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Timer;

import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.nmover;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.spokenWord;
import shark.student;
import shark.sum;
import shark.u;
import shark.word;
import shark.wordlist;

/**
 * Inner movers read and write this object's fields through bingo.this. Every position and size is
 * in virtual units, where 16384 spans the full screen width or height, so 8192 is the midpoint and
 * 4096 is the centre of the left half.
 */
public class bingo extends sharkGame {
    /**
     * The first btot/2 entries sit on the left card and the rest on the right card. Each button's
     * bingocard field points back to its owning card.
     */
    wordButton[] buttons;
    int btot;
    /**
     * A value of -1 means no question has started yet. The next afterDraw then picks the first
     * clue and sets curr to 0.
     */
    int curr=-1;
    int rows, cols, wordWidth, wordHeight, buttonWidth, buttonHeight;
    Color buttonColor;   
    long shapestart;
    boolean invis;
    Timer shapetimer;
    boolean givesound;
    boolean givepic;
    boolean giveword;
    showword showword;
    int randNo;
    /**
     * This is never reassigned in this class, so the card-marking branch of
     * wordButton.mouseClicked is the one taken.
     */
    boolean bingo=true;
    bingocard leftbingo, rightbingo;
    /**
     * This holds the right side's question indices in the order they are asked, and curr indexes
     * it. Appended dummy or repeated questions can make it longer than leftorder.
     */
    int[] rightorder;
    boolean inright;
    boolean startright;
    int rowdepth;
    int itemwidth;
    int bingopicy;
    /**
     * This is the width of the speaker image in virtual units; afterDraw centres it on a card by
     * subtracting half of it from the card's centre x.
     */
    int picwidth=6826;
    sharkImage bingopointer;
    long peepat;
    /**
     * This gtime deadline for calling win() is set by win(boolean) 3000 ms after bingo is
     * detected; a value of 0 means nothing is pending.
     */
    long wantwin;
    boolean winleft;
    /**
     * The first bingocard.paint computes this once from the card height and row count, and sizes
     * speakerfont at the same time.
     */
    int speakerheight=-1;
    /**
     * This is true whenever the game parameter picfromsound exists at all, whatever its value.
     */
    boolean picfromsound=!(rgame.getParm("picfromsound")==null);
    word[] savewords;
    boolean wantplay, savebingo;
    int lastsay;
    /**
     * These are gtime deadlines checked in afterDraw. Zero means none is pending, so each is
     * cleared to 0 when it fires.
     */
    long wantnext, cancelword, restartin;
    boolean showplay;
    mover fadeout;
    /**
     * This is the zoom animation time passed to zoomto. setFaded also uses it to set endzoom, the
     * time after which deferred clue objects are created.
     */
    int zoomlength=400;
    boolean showfade=true;
    boolean zoom=true;
    boolean showwords;
    boolean endturn;
    boolean dospeaker, dopic;
    long endzoom=-1;
    /**
     * These lists collect every mover that zooms with the left card or the right card: the card,
     * its buttons, its pass button and its stars.
     */
    mover[] zoommovers_left={};
    mover[] zoommovers_right={};
    int noofrows;
    sharkGame.showpicture picture;
    speaker speaker;
    int[] leftorder;
    int[] compdummyqs;
    /**
     * This is the number of questions not on the computer's card that dorightorder appends to
     * rightorder, so the computer gets extra chances to pass correctly.
     */
    int makeeasier=1;
    boolean doshowword;
    Font speakerfont;
    short match1, match2;
    boolean[] notval;
    boolean isfraction;
    boolean justratio;
    String[] rstrings, display;
    n[] nn;
    n currn;
    /**
     * In every setup branch cardtot equals wordtot, the count of questions, and vals has that
     * length.
     */
    short cardtot, wordtot, remains;
    String[] vals;
    onesum[] sums;
    /**
     * This is passed as both count arguments to the fractionspec getters, so at most this many
     * fraction questions are generated.
     */
    final static int SUMS=8;
    String[] oplist;
    String commontext, commonop;
    byte dtype;
    int commonval;
    boolean compareany;
    /**
     * cardnspec sizes left-card fraction text and cardnspec_right sizes right-card text.
     * cardnspec2 is created only for ratio games and sizes the display strings.
     */
    n.nspec cardnspec=new n.nspec(),cardnspec2,cardnspec_right=new n.nspec();
    Font cardfont;
    FontMetrics cardMetrics;
    int maxd;
    public bingo() {
        errors=true;
        gamescore1=true;
        // Scores are made competitive only in two-player mode.
        if (gamescore2) competitivescore=true;
        optionlist=new String[]{"bingolearn_endturn"};
        rgame.options|=word.CENTRE;
        // Each colour channel is offset from 128, keeping the button colour in the lighter half of
        // the range.
        buttonColor = new Color(128+u.rand(110), 128+u.rand(110), 128+u.rand(110));
        gamePanel.clearWholeScreen=true;
        // The help topic depends on whether fractionspec is set up for sums.
        help(fractionspec.aresums?"help_bingomatch":"help_bingosum");
        setup();
    }
    /**
     * This fills vals, with one answer text per question, from whichever question source the
     * current sum set calls for. It then builds both cards, lays out the buttons and applies the
     * starting fade and zoom. restart calls it again, so every field it relies on is reset here
     * first.
     */
    void setup() {
        curr=-1;
        inright=false;
        givepic=true;
        givesound=true;
        giveword=true;
        match1=match2=-1;
        if (rgame.currsum.isfraction) {
            isfraction=true;
            if (fractionspec.hasjustratio()) {
                justratio=true;
                // rstrings keeps the full question strings. nn, vals and the wordButton messages
                // are all derived from it.
                rstrings=fractionspec.getstring(SUMS, SUMS,false); //just ratios
                // Entries are picked by nn1.v in wordButton, so a ratio value of 0 shows the first
                // entry. cardnspec2 is sized from this array for that case.
                display=new String[]{fractionspec.notinprop,"","2 "+u.mults,"3 "+u.mults,"4 "+u.mults,"5"+u.mults};
                nn=new n[rstrings.length];
                for (int k=0; k<rstrings.length; k++) {
                    int[] ratio=fractionspec.ratios(rstrings[k]);
                    // Only the first ratio component is kept, with 1 as the second argument, so
                    // nn[k].v indexes display.
                    nn[k]=new n(ratio[0],1);
                }
                maxd=n.max(nn).roundup();
                wordtot=(short)rstrings.length;
                cardtot=wordtot;
                vals=new String[cardtot];
                for (int k=0; k<wordtot; k++) {
                    int indexOf=rstrings[k].indexOf(' ');
                    // The answer text starts two characters after the first space and runs up to
                    // the next space found from there. For example, if the first space is at index
                    // 3, the substring runs from index 5 to the space after it.
                    vals[k]=rstrings[k].substring(indexOf+2,rstrings[k].indexOf(' ',indexOf+2));
                }
            } else if (fractionspec.aresums && !fractionspec.hasratio() && !fractionspec.compare && !fractionspec.hasvulgar() && !fractionspec.hasimproper() && fractionspec.round()<0) {
                // These are plain fraction sums without ratios, comparisons, vulgar or improper
                // fractions, or rounding.
                sums=fractionspec.getsums(SUMS, SUMS);
                wordtot=(short)sums.length;
                cardtot=wordtot;
                oplist=sum.oplist(sums);
                vals=new String[cardtot];
                // In case 2 all the sums share their result, so the clue is the common pattern
                // with both operands hidden. Each card shows its sum's second number with the
                // marker character stripped.
                if (sum.allsame(sums)==2) {
                    commontext="? "+sums[0].ops.charAt(0)+" ? = "+sums[0].n_numbers[2].toString();
                    commonop=sums[0].ops.substring(0,1);
                    for (int k=0; k<wordtot; k++) vals[k]=u.strip(sums[k].n_numbers[1].toString(),'\uff80'); 
                } else 
                for (int k=0; k<wordtot; k++) {
                    vals[k]=sums[k].right();
                }
            } else {
                nn=fractionspec.getn(SUMS, SUMS); //fraction so nn
                maxd=n.max(nn).roundup();
                wordtot=(short)nn.length;
                cardtot=wordtot;
                vals=new String[cardtot];
                notval=new boolean[cardtot];
                if (!fractionspec.compare) {
                    // The display type is chosen from the largest value. Comparison games skip
                    // this and show type2 text instead.
                    dtype=wordlist.choosetype(n.max(nn));
                }
                for (int k=0; k<wordtot; k++) if (fractionspec.compare) {
                    vals[k]=fractionspec.type2(nn[k]).toString();
                    notval[k]=true;
                } else {
                    vals[k]=nn[k].toString();
                    notval[k]=true;
                }
            }
         
        } else  {
            // This is a whole-number sum set. nn is null on this path, so counts come from sums.
            sums=rgame.currsum.shuffled(-1);    
            wordtot=(short)(nn==null?sums.length:nn.length);    
            cardtot=wordtot;
            if (nn==null) oplist=sum.oplist(sums);    
            vals=new String[cardtot];   
            for (int k=0; k<wordtot; k++) {
                // Spaces are stripped and commas added to the full sum display before the answer
                // is cut out.
                String display=u.addcommas(u.strip(nn==null?sums[k].display():nn[k].display(),' '));
                int indexOf;
                // When the remainder text appears after position 0, spaces are put around it so
                // the answer reads as separate words.
                if ((indexOf=display.indexOf(onesum.remtext))>0) display=display.substring(0,indexOf)+" "+onesum.remtext+" "+display.substring(indexOf+onesum.remtext.length());
                int equalsPos=display.indexOf('=');
                // Only the text after '=' is kept; for example, "3+4=7" gives "7". With no '=',
                // indexOf returns -1 and the whole string is kept.
                vals[k]=display.substring(equalsPos+1);
                
            }
            // When every sum uses one operator, sum.allsame picks a common operand. Each answer
            // then becomes the other operand, and commontext holds the shared part.
            if (oplist.length==1 && nn==null) {
                switch (sum.allsame(sums)) {
                    case 1:
                        // In case 1 the first operand is common, so each value is the text after
                        // the operator in the second operand's display.
                        commonval=sums[0].c1.getval();
                        commonop=oplist[0].substring(1);
                        for (int k=0; k<wordtot; k++) {
                            String display=u.addcommas(u.strip(sums[k].c2.display(null),' '));
                            int indexOf=display.indexOf(commonop);
                            vals[k]=display.substring((indexOf+1));
                        }
                        commontext=sums[0].displayonly(0);
                        break;
                    case 2:
                        // In case 2 the second operand is common, so each value is taken from the
                        // first operand's display after the operator.
                        commonval=sums[0].c2.getval();
                        commonop=oplist[0].substring(0,1);
                        for (int k=0; k<wordtot; k++) {
                            String display=u.addcommas(u.strip(sums[k].c1.display(null),' '));
                            int indexOf=display.indexOf(commonop);
                            vals[k]=display.substring((indexOf+1));
                        }
                        commontext=sums[0].displayonly(oplist[0].length());
                        
                }
            }
            // This reads oplist[0], so at least one operator entry must exist. alleq means the
            // first operator string starts with '=' and allneq means it ends with '='.
            boolean alleq=oplist[0].charAt(0)=='=';
            boolean allneq=oplist[0].charAt(oplist[0].length()-1)=='=';
            // compareany is set when the operators mix those two forms, either in the first entry
            // or across later entries.
            if (!(alleq || allneq)) compareany=true;
            else for (int k=1; k<oplist.length; k++) {
               if (alleq && oplist[k].charAt(0)!='=' || allneq && oplist[k].charAt(oplist[k].length()-1)!='=') compareany=true;
            }
        }
        optionlist=new String[]{"bingolearn_endturn"};
        endturn=options.option(optionlist[0]);
        // The right side only starts in two-player mode with the stored option set. win() flips
        // that option after each game so the two sides alternate.
        inright=startright=(gamescore2 && student.option("bingo_startright"));
        gamestartflipped=inright;
        int count=(nn==null?sums.length:nn.length);
        // Each card gets two thirds of the questions, rounded down. For example, 8 questions give
        // 5 buttons per card and btot of 10.
        btot=(short)(0+(count*2/3)*2);
        
        // The left card must exist first, because the right card's constructor reads leftbingo.bg
        // to pick a different colour.
        leftbingo=new bingocard(true);
        rightbingo=new bingocard(false);
        zoommovers_right=u.addmover(zoommovers_right,rightbingo);
        zoommovers_left=u.addmover(zoommovers_left,leftbingo);
        // This must follow card creation, since the layout is computed from each card's
        // rectangles.
        bingoButtons(count);
        buildTopPanel();
        gamePanel.clearWholeScreen=true;
        markoption();
        
    }
    void setcardspecm(boolean right) {
        setcardspecm(right,-1,-1);
    }
    // sizes the card fonts to neww,newh if given, otherwise to the first left or last right button
    void setcardspecm(boolean right, int neww, int newh) {
        int index=right?buttons.length-1:0;
        int ww=neww<0?buttons[index].w:neww;
        int hh=newh<0?buttons[index].h:newh;
        int realw=ww*screenwidth/16384;
        int realh=hh*screenheight/16384;
        // The margin is clamped between 1 and 8 pixels. For example, realh 80 and realw 200 give
        // min(10,10), clamped to 8, so MARGIN2 is 8+10=18, realw loses 54 and realh loses 72.
        int MARGIN=Math.min(8,Math.max(1,Math.min(realh/8,realw/20)));
        int MARGIN2=MARGIN+MARGIN*5/4;
        realw-=MARGIN2*3;
        realh-=MARGIN2*4;
        final int DEFAULT_MAXWORD=80;
        if (isfraction) {
            if (justratio) {
                // Each side keeps its own spec because the two cards can be zoomed to different
                // sizes.
                if (right) n.sizefont(vals,cardnspec_right, realw, realh,true,DEFAULT_MAXWORD);    
                else n.sizefont(vals,cardnspec, realw, realh,true,DEFAULT_MAXWORD);    
                cardnspec2=new n.nspec();
                // The display labels get their own spec, which wordButton uses when a ratio value
                // is 0.
                n.sizefont(display,cardnspec2, realw, realh,true,DEFAULT_MAXWORD);    
            } else if (fractionspec.hasratio()) {
                if (right) n.sizefont(vals,cardnspec_right, realw, realh,true,DEFAULT_MAXWORD);    
                else n.sizefont(vals,cardnspec, realw, realh,true,DEFAULT_MAXWORD);    
            } else {
                if (right) n.sizefont(vals,cardnspec_right, realw, realh,fractionspec.getfont(),true,DEFAULT_MAXWORD);    
                else n.sizefont(vals,cardnspec, realw, realh,fractionspec.getfont(),true,DEFAULT_MAXWORD);    
            
            }
        } else {
            // Non-fraction games size a single font that fits every answer text in vals.
            cardfont=sizeFont(vals,realw,realh);
        }
        
    }
    public void restart() {
        // Movers are removed before super.restart and setup, which adds new cards and buttons, so
        // nothing is left over from the last round.
        gamePanel.removeAllMovers();
        super.restart();
        wantnext=0;
        gamePanel.showSprite=true; 
        gamePanel.setCursor(null);
        setup();
    }
    /**
     * This runs after every frame and acts on any deadline that has passed. Deferred clue objects
     * wait until endzoom so they appear over the card once it has finished zooming.
     */
    @Override public void afterDraw(long now) {
        if (zoom && gtime>endzoom) {
            if (dospeaker) {
                // The speaker is centred horizontally over the active card, at 4096 for the left
                // card or 12288 for the right, and sits half a row above bingopicy.
                speaker=new speaker(4096-picwidth/2+(inright?8192:0), bingopicy-rowdepth/2, picwidth, speakerheight);
                dospeaker=false;
            }
            if (dopic) {
                dopic=false;
                if (fadeout!=null) {
                    // Raising fadeout keeps the inactive half dimmed above anything added during
                    // the zoom.
                    gamePanel.bringtotop(fadeout);
                }
            }
            if (doshowword) {
                showword=new showword(curr,4096+(inright?8192:0), bingopicy);
                doshowword=false;
            }
        }
        if (wantwin!=0 && gtime>wantwin) {
            wantwin=0;
            win();
        }
        // This path is reached after the computer wins: scores and turn state are reset and the
        // whole round is rebuilt.
        if (restartin!=0 && gtime>restartin) {
            curr=-1;
            inright=false;
            gametot2=0;
            gametot1=0;
            restartin=0;
            restart();
        } 
        // This is the first frame of a round. It picks the first question and creates the first
        // clue, then sets curr to 0 so this block runs only once.
        if (curr<0) {
            if (startright) {
                if (nn==null) currsum=sums[rightorder[0]];
                else currn=nn[rightorder[0]];
            } else if (nn==null) currsum=sums[0];
            else currn=nn[0];
            if (givesound) {}
            randNo=(u.rand(nn==null?sums.length:nn.length));
            int no=0;
            if (giveword) {
                // Index 0 is passed here, so showword reads element 0 of the active side's order.
                showword=new showword(no,4096+((inright)?8192:0), bingopicy);
            }
            if (givesound && !givepic && !giveword) {
                speaker=new speaker(4096-picwidth/2+((inright)?8192:0), bingopicy-rowdepth/2, picwidth, speakerheight);
            }
            curr=0;
        }
        // This removes the clue at the computer's scheduled time, which is the same moment as
        // wantnext, before the turn switch below.
        if (cancelword!=0 && gtime>cancelword) {
            cancelword=0;
            if (showword!=null) {
                removeMover(showword);
                showword=null;
            }
        }
        // A turn has ended. Bingo is checked before the active side is switched.
        if (wantnext!=0 && gtime>wantnext) {               
            wantnext=0;  
            if (showword!=null) {
                removeMover(showword);
                showword=null;
            }
            if (leftbingo.gotall()) {
                win(true);
                return;
            } else if (rightbingo.gotall()) {
                win(false);
                return;
            }
            if (delayedflip && !completed) flip();
            inright=!inright;
            setFaded();
            // curr advances only when control returns to the side that started, so both sides
            // share one curr value per round. For example, with the left starting, the sequence is
            // left 0, right 0, left 1, right 1.
            if (startright && inright || !startright && !inright) curr++;
            // Against the computer, the mouse sprite is hidden during the computer's turn.
            if (!gamescore2) gamePanel.showSprite=!inright;
            // The pass state of both cards is cleared so the side now active can pass or mark
            // again.
            rightbingo.okpassed=false;
            leftbingo.okpassed=false;
            rightbingo.passbutton.used=false;
            leftbingo.passbutton.used=false;
            // Play ends once curr passes leftorder, even if rightorder still has entries, or passes
            // rightorder on the right's turn.
            if (curr>=leftorder.length || inright && curr>=rightorder.length) {
                score(gametot1);
                exit(1000);
            } else {
                if (nn==null) currsum=sums[inright?rightorder[curr]:leftorder[curr]];
                else currn=nn[inright?rightorder[curr]:leftorder[curr]];
                if (givesound) {
                    // A speaker is created only when neither a picture nor a word is given.
                    // Otherwise the deferred flags create those after the zoom.
                    if (givesound && !givepic && !giveword) dospeaker=true;
                } else noise.plop();
                if (givepic) {
                    dopic=true;
                }
                if (giveword) {
                    doshowword=true;
                }
                // The computer's move is scheduled immediately for its turn.
                if (inright && !gamescore2) checkrightcard();
            }
        }
    }
    // fades the inactive card and zooms both cards for the new turn
    void setFaded() {
        // Clue objects from the previous turn are killed before the fade moves.
        if (picture!=null) picture.kill=true;
        if (speaker!=null) speaker.kill=true;
        if (showfade) removeMover(fadeout);
        if (inright) {
            // The translucent fade rectangle is placed at x 0 while the right card plays, or at x
            // 8192 while the left card plays.
            if (showfade) addMover(fadeout,0,0);
            if (zoom) {
                // The active card's movers zoom to zoomrect1, which is full size, and the inactive
                // card's movers shrink to zoomrect2, at 70 percent.
                endzoom=gtime+zoomlength;
                for (int k=0; k<zoommovers_left.length; k++) {
                    zoommovers_left[k].zoomto(zoommovers_left[k].zoomrect2, zoomlength);
                }
                for (int k=0; k<zoommovers_right.length; k++) {
                    zoommovers_right[k].zoomto(zoommovers_right[k].zoomrect1, zoomlength);
                }            
            }
        } else {
            if (showfade) addMover(fadeout,8192,0);
            if (zoom) {
                endzoom=gtime+zoomlength;
                for (int k=0; k<zoommovers_left.length; k++) {
                    zoommovers_left[k].zoomto(zoommovers_left[k].zoomrect1, zoomlength);
                }
                for (int k=0; k<zoommovers_right.length; k++) {
                    zoommovers_right[k].zoomto(zoommovers_right[k].zoomrect2, zoomlength);
                }            
            }
        }
    }
    /**
     * This plays the bingo sound and defers the scoring to win() by 3000 ms. Two-player games flip
     * the stored starting side for the next game.
     */
    void win(boolean left) {
        winleft=left;
        wantwin=gtime+3000;
        spokenWord.findandsay("bingo1");
        if (gamescore2) student.setOption("bingo_startright", !startright);        
    }
    /**
     * The winning side gets 2 points. The right side's points are added only in two-player mode.
     */
    void win() {
        boolean left=winleft;
        completed=true;
        if (left) gametot1+=2;
        else if (gamescore2) gametot2+=2;
        score(gametot1);
        if (gamescore2) otherplayer.totscore+=gametot2;
        if (left) {
            if (!gamescore2) flash( new String[]{rgame.getParm("youwon"),"....................."}, 4000);
            else flash( new String[]{rgame.getParm("winneris")+" "+sharkStartFrame.studentList[sharkStartFrame.currStudent].name,"....................."}, 4000);
            forcerewardflipped=0;
        } else {
            if (!gamescore2) {
                // A computer win shows a message and schedules a full restart after 4000 ms
                // instead of exiting, and completed is set false again so play can resume.
                flash( u.splitString(rgame.getParm("computerwin")), 4000);
                restartin=gtime+4000;
                completed=false;
                return;
            } else {
                flash( new String[]{rgame.getParm("winneris")+" "+otherplayer.name,"....................."}, 4000);
                forcerewardflipped=1;
            }
        }
        // The game exits only after a player wins.
        exit(3000);
    }
    /**
     * This lays out both cards' buttons in matching rows, chooses which questions appear on each
     * card, derives the computer's question order and computes each button's full-size and shrunk
     * rectangles. It must run after both cards exist and after btot is set.
     */
    void bingoButtons(int count) {
        int red=background.getRed();
        int green=background.getGreen();
        int blue=background.getBlue();
        int ALPHA=130;
        // The fade covers half the width in two-player mode and the full width otherwise. Alpha
        // 130 keeps the card under it visible.
        fadeout = new mover.rectMover(new Rectangle(gamescore2?8192:16384,16384),new Color(red,green,blue,ALPHA),new Color(red,green,blue,ALPHA));
        int realcount=(count*2/3);
        buttons=new wordButton[(short)(realcount*2)];
        // The grid is roughly square. For example, 5 buttons give 2 rows of 2, with one row taking
        // an extra button.
        short rows=(short)Math.sqrt(realcount);
        short cols=(short)(realcount/rows);
        // Long answers go into a single column of about half as many rows. For example, 5 buttons
        // give 3 rows, 1 column and 2 extra buttons.
        if (maxWordLen()>6) {
            rows=(short)((realcount+1)/2);
            cols=1;
        }
        // rows that get one extra button
        short[] extrarows=u.select(rows,(short)(realcount-(rows*cols)));
        short extratot=(short)extrarows.length;
        short addextra=(short)(rows*(cols+1));
        int WIDTH=16384;
        int btnno=0;
        leftorder=new int[0];
        // The left side asks the questions in their shuffled sum order, 0 to count-1.
        for (int k=0; k<count; k++) leftorder=u.addint(leftorder,k);
        int[] leftpicks=u.select(count,realcount);
        // selectwords returns the right card's questions, chosen so that every question is on at
        // least one card.
        int[] rightpicks=selectwords(leftpicks,realcount);
        int[] leftshuffled=u.shuffle(leftpicks);
        noofrows=rows;
        //set left zoom
        leftbingo.zoomrect2=new Rectangle(leftbingo.x+leftbingo.w/10,leftbingo.y+leftbingo.w/10,leftbingo.w*7/10,leftbingo.h*7/10);
        rightbingo.zoomrect2=new Rectangle(rightbingo.x+rightbingo.w/10,rightbingo.y+rightbingo.w/10,rightbingo.w*7/10,rightbingo.h*7/10);
        // Five sixths of the card height is split into rows+1 slots; the first slot holds the
        // clue, which bingopicy centres in.
        rowdepth=leftbingo.h*5/6/(rows+1);
        // An extra column's width is reserved whenever some rows hold one more button, so every
        // button has the same width.
        itemwidth=leftbingo.w/((extratot>0)?cols+1:cols);
        setcardspecm(false,itemwidth,rowdepth);
        bingopicy=leftbingo.y+leftbingo.h/12+rowdepth/2;
        short row=0;
        while (btnno<realcount) {
            short inrow=cols;
            for (short k=0; k<extrarows.length; k++) {
                if (extrarows[k]==row) {
                    inrow++;
                    break;
                }
            }
            for (short j=0; j<inrow; j++) {
                buttons[btnno]=new wordButton(leftshuffled[btnno]);
                buttons[btnno].w=itemwidth;
                buttons[btnno].h=rowdepth;                          
                // Each button is centred in its share of the card width. For example, with w 7168,
                // 2 in a row and j=1, the x is card x + 3584 + 1792 - itemwidth/2.
                buttons[btnno].x=leftbingo.x+j*leftbingo.w/inrow+leftbingo.w/inrow/2-itemwidth/2;
                // The row index is offset by one to skip the clue slot.
                buttons[btnno].y=leftbingo.y+leftbingo.h/12+(row+1)*rowdepth;
                buttons[btnno].inright=false;
                buttons[btnno].totinrow=inrow;
                buttons[btnno].currcolumn=j;
                buttons[btnno].currrow=row;
                zoommovers_left=u.addmover(zoommovers_left,buttons[btnno]);
                if (sums!=null) buttons[btnno].bWord=sums[leftshuffled[btnno]];
                buttons[btnno].bingocard=leftbingo;
                btnno++;
            }
            row++;
        }
        int[] positionsofopposites=u.shuffle(rightpicks);
        // These are indices below btot that are not on the right card. dorightorder appends from
        // them so the computer meets questions it must pass on.
        compdummyqs=new int[0];
        for (int k=0; k<btot;k++) {
            if (!u.inlist(positionsofopposites,k)) compdummyqs=u.addint(compdummyqs,k);
        }       
        // This must follow compdummyqs, which it reads, and precede the right-card loop.
        dorightorder();
        row=0;
        while (btnno<realcount*2) {
            short inrow=cols;
            for (short k=0; k<extrarows.length; k++) {
                if (extrarows[k]==row) {
                    inrow++;
                    break;
                }
            }
            for (short j=0; j<inrow; j++) {
                // Right-card buttons take their questions in a shuffled order, indexed from 0 by
                // btnno-realcount.
                buttons[btnno]=new wordButton(positionsofopposites[btnno-realcount]);
                buttons[btnno].w=itemwidth;
                buttons[btnno].h=rowdepth;              
                buttons[btnno].x=rightbingo.x+j*rightbingo.w/inrow+rightbingo.w/inrow/2-itemwidth/2;
                buttons[btnno].y=rightbingo.y+rightbingo.h/12+(row+1)*rowdepth;
                buttons[btnno].inright=true;
                buttons[btnno].totinrow=inrow;
                buttons[btnno].currcolumn=j;
                buttons[btnno].currrow=row;
                zoommovers_right=u.addmover(zoommovers_right,buttons[btnno]);
                if (sums!=null) buttons[btnno].bWord=sums[positionsofopposites[btnno-realcount]];
                buttons[btnno].bingocard=rightbingo;
                btnno++;
            }
            row++; 
        }
        sizeFont();
        for (short k=(short)0; k<btot; k++) {
            int buttonw = buttons[k].w;
            int buttonh = buttons[k].h;
            // Height drops to 6/7 of the slot, and zy1 re-centres the button vertically within the
            // original slot.
            buttons[k].h=buttons[k].h*6/7;
            int zx1=buttons[k].x+buttonw/2-buttons[k].w/2;
            int zy1=buttons[k].y+buttonh/2-buttons[k].h/2;
            buttons[k].zoomrect1=new Rectangle(zx1,zy1,buttons[k].w,buttons[k].h);
            bingocard card=buttons[k].inright?rightbingo:leftbingo;
            // The shrunk rectangle repeats the same row and column layout inside the card's
            // zoomrect2, with the height at 7/10 of the full-size button.
            int zrowdepth=card.zoomrect2.height*5/6/(rows+1);
            int zw=(0+card.zoomrect2.width/((extratot>0)?cols+1:cols));
            int zh=buttons[k].zoomrect1.height*7/10;
            int zx=card.zoomrect2.x+buttons[k].currcolumn*card.zoomrect2.width/buttons[k].totinrow+card.zoomrect2.width/buttons[k].totinrow/2-zw/2;
            int zy=card.zoomrect2.y+card.zoomrect2.height/12+(buttons[k].currrow+1)*zrowdepth+zrowdepth/2-zh/2;
            buttons[k].zoomrect2=new Rectangle(zx,zy,zw,zh);
         addMover(buttons[k],zx1,zy1);
        }
        // This applies the first fade and zoom for whichever side is starting.
        setFaded();
    }
    /**
     * Each call receives the previous font together with one button's text at two thirds of its
     * size. Button sizes are then derived from the widest word, doubled in width and tripled in
     * height.
     */
    public void sizeFont() {
        wordfont=null;
        for (short k=0; k<btot; k++) {
            String text=(nn==null?sums[buttons[k].wordnumber].missingval():nn[buttons[k].wordnumber].display());
            wordfont=sizeFont(wordfont,text,buttons[k].w*2/3,buttons[k].h*2/3);
        }
        wordWidth=maxWordWidth(wordfont);
        wordHeight=metrics.getHeight();
        // Pixel sizes are converted back to virtual units, multiplied by 16384 and divided by the
        // screen size.
        buttonWidth=wordWidth*16384/screenwidth*2;
        buttonHeight=wordHeight*16384/screenheight*3;
    }
    /** computer's turn on the right card: marks the matching word or presses pass
     */
    void checkrightcard() {
        bingocard pcard=rightbingo;
        gamePanel.showSprite=false;
        int delay=1700;
        int nextdelay=3300;
        for (int k=0; k<btot; k++) {
            // Only the first unmarked match is taken. Setting surroundat makes wordButton.paint
            // highlight it after 1700 ms and then mark it.
            if (buttons[k].bingocard==pcard && !buttons[k].bingogot && buttons[k].inright && sameword(buttons[k].wordnumber)) {
                pcard.okpassed=true;
                buttons[k].surroundat=gtime+delay;
                break;
            }
        }
        
        // If nothing matched, the pass button is shown pressed at the same delay.
        if (!pcard.okpassed) {pcard.passbutton.downat= gtime+delay; pcard.passbutton.downtime=gtime+delay;}
        cancelword=gtime+nextdelay; 
        // The turn ends 3300 ms after the decision, when afterDraw clears the clue and switches
        // sides.
        wantnext=gtime+nextdelay; 
    }
    /**
     * This builds the right side's question order, adding makeeasier dummy questions against the
     * computer. It reshuffles until no entry repeats the left question of the same round or the
     * question just asked on the other side.
     */
    void dorightorder() {
        int count=(nn==null?sums.length:nn.length);
        rightorder=u.select(count,count);
        int ptr=0;
        for (int k=0; gamescore2==false && k<makeeasier; k++) {
            rightorder=u.addint(rightorder,compdummyqs[ptr++]);
            if (ptr>=compdummyqs.length) ptr=0;
        }
        // With fewer than 3 entries no shuffle is tried. Otherwise the labelled continue restarts
        // the shuffle on any rejected position.
        l1: while (rightorder.length>=3) {
            rightorder=u.shuffle(rightorder);
            for (int k=0; k<rightorder.length;k++) {
                // leftorder is 0 to count-1, so k==rightorder[k] would give both sides the same
                // question in round k.
                if (k==rightorder[k]) continue l1;
                // When the left starts, right k is followed by left k+1, so that value is
                // rejected.
                if (!startright&& k+1==rightorder[k]) continue l1; 
                // When the right starts, right k follows left k-1, so rightorder[k]==k-1 is
                // rejected.
                if (startright && k==rightorder[k]+1) continue l1;
            }
            break;
            
        }
    }
    /**
     * After a mistake appends a repeat, reshuffles only the right-side questions from curr on,
     * using the same neighbour rules as dorightorder. leftrest holds the left questions after curr,
     * so leftrest[k] is asked next to rightrest[k+1]. The tail is copied back from curr, leaving
     * questions already asked in place.
     */
    void dorightorder2() {
        int len = leftorder.length-(curr+1);
        int[] leftrest = new int[len];
        System.arraycopy(leftorder,curr+1,leftrest,0,len);

        len=rightorder.length-(curr);
        int[] rightrest = new int[len];
        System.arraycopy(rightorder,curr,rightrest,0,len);
        l1: while (rightorder.length>=3) {
            rightrest=u.shuffle(rightrest);
            for (int k=0; k<leftrest.length;k++) {
                if (rightrest.length> k+1 && (leftrest[k]== rightrest[k+1] || startright==false && leftrest[k]+1== rightrest[k+1] || startright && leftrest[k]==rightrest[k+1]+1)) continue l1;
            }
            break;
            
        }
        // Because len is rightorder.length-curr, the copy starts at curr. For example, with length
        // 9 and curr 4, 5 entries overwrite positions 4 to 8.
        System.arraycopy(rightrest,0,rightorder,rightorder.length-len,len);
    }
    /**
     * The selection is repeated from scratch while any question index is on neither card. Setting
     * k to -1 restarts the scan over every index after each new selection.
     */
    int[] selectwords(int[] picked, int count) {
        int[] selected=u.select(nn==null?sums.length:nn.length,count);
        for (int k=0, len=(nn==null?sums.length:nn.length);k<len;k++) {
            if (!u.inlist(picked,k) && !u.inlist(selected,k)) {
                selected=u.select(nn==null?sums.length:nn.length,count);
                k=-1;
            }
        }
        return selected;
    }
    /** with endturn set, the missed question is asked again later
     */
    void mademistake() {
        if (!endturn) return;
        // The current question is appended to the end of the active side's order so it is asked
        // again.
        if (inright) rightorder=u.addint(rightorder,rightorder[curr]);
        else leftorder=u.addint(leftorder,leftorder[curr]);
        // Against the computer, the remaining right-side order is reshuffled so the repeat does
        // not sit next to itself.
        if (!gamescore2) dorightorder2();
    }
    /**
     * This returns the question index the active side is currently answering.
     */
    int getcurr() {
        if (inright) return rightorder[curr];
        else return leftorder[curr];
    }
    /**
     * A button matches in one of three cases: the first number of a fraction comparison equals the
     * current missing value; the sum's missing value equals the current one with commas stripped;
     * or the two values show the same text.
     */
    boolean sameword(int wordnumber) {
        boolean sameword=false;
        if ((isfraction && fractionspec.compare && sums!=null && n.e(sums[wordnumber].n_numbers[0],new n(currsum.missingval())))                                
                ||
                (nn==null && sums[wordnumber].missingval().equals(u.strip(currsum.missingval(),',')))
                ||
                (nn!=null && n.samedisplay(currn,nn[wordnumber])))
        {
            sameword=true;
        }
        return sameword;
    }
    /**
     * This returns the trimmed text before the first '='. Without '=', the string is returned
     * unchanged.
     */
    String getQuestion(String s) {
        if (s.indexOf("=")<0) return s;
        return u.splitString(s,'=')[0].trim();       
    }
    /**
     * This returns the trimmed text after the first '='. Without '=', the string is returned
     * unchanged.
     */
    String getAnswer(String s) {
        if (s.indexOf("=")<0) return s;
        return u.splitString(s,'=')[1].trim(); 
    }
    /**
     * This is a small button centred on screen that paints and reacts to clicks only while
     * showplay is set; a click terminates the current game.
     */
    class play extends mover {
        Color color=Color.lightGray;
        String text=rgame.getParm("play");
        Font font;
        FontMetrics fontMetrics;
        int lastWidth;
        play() {
            w=itemwidth/4;
            h=rowdepth/4;
            x=8192-w/2;
            y=8192-h/2;
            addMover(this,x,y);
        }
        public boolean isOver(int mxs, int mys) {
            Rectangle rr=new Rectangle(x,y,w,h);
            // Pixel mouse coordinates are scaled to virtual units before the hit test.
            return rr.contains(mxs*16384/bingo.this.screenwidth,mys*16384/bingo.this.screenheight);
        }
        public void paint(Graphics g, int x, int y, int w, int h) {
            if (!showplay) return;
            // The font is resized only when the painted width changes, such as during a zoom.
            if (font==null || lastWidth!=w) {
                font=sharkGame.sizeFont(new String[]{text},w, h*3/4);
                fontMetrics=getFontMetrics(font);
                lastWidth=w;
            }
            g.setFont(font);
            if (isOver(gamePanel.mousexs,gamePanel.mouseys)) g.setColor(color.brighter());
            else g.setColor(color);
            g.fillRect(x,y,w,h);
            g.setColor(Color.black);
            g.drawString(text,x+w/2-fontMetrics.stringWidth(text)/2,y+h/2+fontMetrics.getAscent()/2);
            u.buttonBorder(g,new Rectangle(x,y,w,h),color,true);
        }
        public void mouseClicked(int mx, int my) {
            if (!showplay) return;
            ended=false;
            u.pause(500);
            gamePanel.currgame.terminate();
        }
    }
    class computersprite extends mover {
        computersprite() {
            // All instances share one random pointer image, which is loaded on first use.
            if (bingopointer==null) bingopointer=sharkImage.random("bingopointer_");
            w=1638;
            h=1638;
            addMover(this,gamePanel.mousex,gamePanel.mousey);
        }
        public void paint(Graphics g, int x, int y, int w, int h) {
            bingopointer.paint(g,x,y,w,h);
        }
    }
    /**
     * This is one player's card. It draws the background, the header strip with the owner's name
     * and the stars for marked buttons, and owns the pass button. Its rectangles are zoomrect1, at
     * full size, and zoomrect2, shrunk to 70 percent and offset by a tenth of the width.
     */
    class bingocard extends mover {
        student stu;
        String head="?";
        Color fg;
        public Color bg;
        bingocard thisbingocard=this;
        passbutton passbutton;
        boolean okpassed;
        int lastWidth;
        bingocard thiscard=this;
        Color backdarkx1=background.darker();
        Color backdarkx2=background.darker().darker();
        public Font bfont;
        FontMetrics headMetrics;
        public boolean l;
        short currentscore=0;
        star[] currstars;
        /**
         * There is one star per button on the card; btot is already set when setup constructs the
         * cards.
         */
        int totcardno=btot/2;
        double nameWidthRatio=0.6;
        bingocard(boolean isLeft) {
            this.l=isLeft;
            w=7168;
            h=15360;
            // Each card is centred in its half of the screen at a width of 7168 and a height of
            // 15360.
            x=(isLeft?0:8192)+4096-w/2;
            y=8192-h/2;
            zoomrect1=new Rectangle(x,y,w,h);
            zoomrect2=new Rectangle(x+w/10,y+w/10,w*7/10,h*7/10);
            bg=u.backgroundcolor(isLeft==true?new Color[]{background}:new Color[]{background,leftbingo.bg});
            fg=bg.darker();
            addMover(this,x,y);
            if (isLeft) {
                // The left card belongs to the current student. The right card is the other
                // player's in two-player mode, or labelled with the computer parameter otherwise.
                head=(stu=sharkStartFrame.studentList[sharkStartFrame.currStudent]).name;
            } else {
                if (gamescore2) head=(stu=otherplayer).name;
                else head=rgame.getParm("computer");
            }
            int buttexta=(w*7/24);
            int buttextb=(zoomrect2.width*7/24);
            // The pass button spans 7/24 of the card width, centred, in the bottom twelfth. Its
            // zoomed rectangle repeats this layout inside zoomrect2.
            passbutton=new passbutton(this,x+w/2-buttexta/2,y+h*11/12,buttexta,h/12);
            passbutton.zoomrect1=new Rectangle(x+w/2-buttexta/2,y+h*11/12,buttexta,h/12);
            passbutton.zoomrect2=new Rectangle(zoomrect2.x+zoomrect2.width/2-buttextb/2,zoomrect2.y+zoomrect2.height*11/12,buttextb,zoomrect2.height/12);
            if (isLeft) zoommovers_left=u.addmover(zoommovers_left,passbutton);
            else zoommovers_right=u.addmover(zoommovers_right,passbutton);
            // The stars register themselves with the zoom lists as they are created.
            currstars=new star[totcardno];
            for (short k=0; k<currstars.length; k++) {
                currstars[k]=new star(isLeft, k, new Rectangle[]{zoomrect1,zoomrect2});
            }
        }
        public void paint(Graphics g, int x, int y, int w, int h) {
            int lineover=h/12;
        
            // The active card gets a darker rim w/20 wide around it.
            if ((inright==false && this==leftbingo || inright==true && this==rightbingo)) {
                g.setColor(backdarkx1);
                int lw=w/20;
                g.fillRoundRect(x-lw/2,y-lw/2,w+lw,h+lw,w/12,h/12);
                g.setColor(bg);
                g.fillRoundRect(x,y,w,h,w/12,h/12);
            } else {
                g.setColor(bg);
                g.fillRoundRect(x,y,w,h,w/12,h/12);
                g.setColor(fg);
                g.drawRoundRect(x,y,w,h,w/12,h/12);
            }
            g.setColor(bg.brighter());
            // This sizing runs once. The font starts at 40 pt and shrinks one point at a time
            // until the widest question display fits within speakerheight in pixels.
            if (speakerheight<0) {
                speakerheight=this.h*5/6/Math.max(3,noofrows+1);
                if (speakerfont==null) {
                    Font mfont=gamePanel.getFont().deriveFont(40f);
                    FontMetrics mfontMetrics=gamePanel.getFontMetrics(mfont);
                    int largest=-1;
                    String word=null;
                    for (int k=0; k<(nn==null?sums.length:nn.length); k++) {
                        String text=nn==null?sums[k].display():nn[k].display();
                        int tw=mfontMetrics.stringWidth(text);
                        if (tw>largest) {largest=tw; word=text;}
                    }
                    int speakerheightr=speakerheight*gamePanel.screenheight/16384;
                    while (mfontMetrics.stringWidth(word)>speakerheightr) {
                        mfont=mfont.deriveFont(mfont.getSize()-1f);
                        mfontMetrics=gamePanel.getFontMetrics(mfont);
                    }
                    speakerfont=mfont;
                }
            }
            // This is the lighter clue strip below the name line, one row deep, with at least
            // three rows assumed so it stays short on small grids.
            g.fillRect(x,y+lineover,w,this.h*5/6/Math.max(3,noofrows+1)*bingo.this.screenheight/16384);
            int namew=(int)(w*nameWidthRatio);
            int namex=namew*2/3;
            // The name font is rebuilt when none exists, when the name overflows, or when the card
            // width changes during a zoom.
            if (bfont==null || headMetrics.stringWidth(head)>namex || w!=lastWidth) {
                lastWidth=w;
                bfont=sharkGame.sizeFont(new String[]{head},namew*2/3,lineover-4);
                headMetrics=getFontMetrics(bfont);
            }
            g.setFont(bfont);
            g.setColor(backdarkx2);
            g.drawString(head,x+namew/2-headMetrics.stringWidth(head)/2,y+lineover/2-headMetrics.getHeight()/2+headMetrics.getAscent());
        }
        /**
         * This is true only when every button owned by this card is marked. A card with no buttons
         * also returns true.
         */
        boolean gotall() {
            int max=0;
            boolean gotall=true;
            for (int k=0; k<btot; k++) {
                if (buttons[k].bingocard==this) {
                    if (buttons[k].bingogot==false) gotall=false;
                    else max++;
                }
            }
            return gotall;
        }
        /**
         * This lights the first max stars, leaving any that are already lit.
         */
        void setscore(int max) {
            if (currstars==null) return;
            for (int k=0; k<max && k<currstars.length; k++) {
                if (!currstars[k].score) currstars[k].turnon();
            }
        }
        /**
         * Pressing this button claims that the current clue has no match on this card. A correct
         * pass scores 1 and ends the turn; a wrong pass scores -1, and the turn ends only when
         * endturn is set.
         */
        class passbutton extends mover {
            String text=rgame.getParm("pass");
            Color fg=Color.blue;
            Color bg=Color.lightGray;
            boolean down;
            boolean used;
            long downtime,downat;
            boolean downerror;
            public Font pfont;
            FontMetrics textMetrics;
            int lastWidth;
            Color facecolor=u.backgroundcolor(new Color[]{bg});
            Color eyecolor=u.eyecolor();
            Color mouthcolor=u.mouthcolor();
            passbutton(mover up, int inx, int iny, int inw, int inh) {
                w=inw;
                h=inh;
                addMover(this,inx,iny);
            }
            public boolean isOver(int mxs, int mys) {
                Rectangle rr=new Rectangle(x,y,w,h);
                return rr.contains(mxs*16384/bingo.this.screenwidth,mys*16384/bingo.this.screenheight);
            }
            public void mouseClicked(int mx, int my) {
                // A pass is allowed only once per turn, and not after a match or once the game is
                // completed.
                if (completed || okpassed || peepat!=0 || used) return;
                if (!gamescore2 && bingocard.this.stu!=sharkStartFrame.studentList[sharkStartFrame.currStudent]) return;
                // Only the active card's pass button reacts.
                if (inright && bingocard.this.thiscard!=rightbingo || !inright && bingocard.this.thiscard!=leftbingo) return;
                down=true;
                used=true;
                downtime=gtime+2000;
                for (int k=0; k<btot; k++) {
                    // Any unmarked button here matching the clue makes the pass wrong.
                    if (buttons[k].bingocard==bingocard.this.thisbingocard && !buttons[k].bingogot && (nn==null && currsum.display().equals(buttons[k].bWord.display()) || nn!=null && currn.display().equals(nn[buttons[k].wordnumber].display()))) {
                        downerror=true;
                        // Without endturn the turn stays open, but used blocks a second pass.
                        if (endturn) wantnext=gtime+1000;
                        mademistake();
                        noise.groan();
                        gamescore(-1);
                        return;
                    }
                }
                okpassed=true;
                gamescore(1);
                wantnext=gtime+1000;
                
            }
            public void paint(Graphics g, int mx, int my, int w, int h) {
                h-=2;
                // checkrightcard sets downat to press the button for the computer. The press then
                // lasts 4000 ms.
                if (downat!=0 && gtime>downat) {
                    downat=0;
                    down=true;
                    downtime=gtime+4000;
                }
                // The pressed look and any red error colour clear once downtime passes.
                if (down && gtime>downtime) {
                    downerror=false;
                    down=false;
                }
                if (down) {
                    if (downerror) g.setColor(Color.red);
                    else g.setColor(Color.green);
                } else {
                    g.setColor(bg);
                }
              	g.fillRect(mx,my,w,h);
                u.buttonBorder(g,new Rectangle(mx,my,w,h),buttonColor,!down);
                if (pfont==null || textMetrics.stringWidth(bingocard.this.head)>w/2 || w!=lastWidth) {
                    lastWidth=w;
                    pfont=sharkGame.sizeFont(new String[]{text},w/2,h*3/4);
                    textMetrics=getFontMetrics(pfont);
                }
                g.setFont(pfont);
                g.setColor(Color.black);
                int marg=w/10;
                int texty=my+h/2-textMetrics.getHeight()/2+textMetrics.getAscent();
                int arrowstart, arrowend;
                // on the right card the text is at the right and the arrow points left
                if (bingocard.this.thiscard==rightbingo) {
                    int textx=mx+w-textMetrics.stringWidth(text)-marg;
                    g.drawString(text,textx,texty);
                    arrowstart=textx-marg;
                    arrowend=mx+marg;
                } else {
                    g.drawString(text,mx+marg,texty);
                    arrowend=mx+w-marg;
                    arrowstart=mx+marg*2+textMetrics.stringWidth(text);
                }
                // The arrow runs from arrowstart to arrowend. On the right card mw is negative, so
                // the same points draw a left-pointing arrow.
                int ax=arrowstart;
                int my2=my+marg; 
                int mw=arrowend-arrowstart;
                int mh=h-marg*2;
                Polygon p=new Polygon();
                // The head begins 80 percent of the way along, and the shaft is 65 percent of the
                // inner height, centred on midd.
                int vert=ax+(int)(mw*.8);
                int midv=(int)(mh*.65);
                int midds=(mh-(midv))/2;
                int midd=my2+mh/2;
                p.addPoint(ax+mw,midd);
                p.addPoint(vert,my2);
                p.addPoint(vert,midd-midds);
                p.addPoint(ax,midd-midds);
                p.addPoint(ax,midd+midds);
                p.addPoint(vert,midd+midds);
                p.addPoint(vert,my2+mh);
                // Only the active card gets the blue hover colour; on the right card that applies
                // in two-player mode only.
                g.setColor(!down && (inright && bingocard.this.thiscard==rightbingo && gamescore2 || !inright && bingocard.this.thiscard==leftbingo) && isOver(gamePanel.mousexs,gamePanel.mouseys)?Color.blue:Color.darkGray);
                g.fillPolygon(p); 
            }
        }
        /**
         * Each star shows one scoring slot in the card header, to the right of the name, and
         * switches image when lit.
         */
        class star extends mover {
            sharkImage im;
            public short no;
            boolean score=false;
            public star(boolean isLeft, short no, Rectangle[] rects) {
                im=new sharkImage("bingo_score", false);
                im.setControl("normal");
                this.no=no;
                for (int k=0; k<rects.length; k++) {
                    int namew=(int)(rects[k].width*nameWidthRatio);
                    int lineover=rects[k].height/12;
                    int gap=lineover/20;
                    int starx=rects[k].x+namew+gap;
                    // The header width left of the name is split among the stars with gaps. For
                    // example, with width 7168, namew is 4300 and gap is 64, so 5 stars give
                    // (7168-4300-384)/5, which is 496 each.
                    int starw=(rects[k].width-namew-gap*(totcardno+1))/totcardno;
                    int starh=lineover-gap*2;
                    if (k==0) {
                        zoomrect1=new Rectangle(starx+(this.no*starw)+this.no*gap,rects[k].y+gap,starw,starh);
                        w=zoomrect1.width;
                        h=zoomrect1.height;
                        // Only the full-size rectangle is used for the initial placement; the
                        // second pass records the zoomed rectangle.
                        addMover(this,starx + (this.no*starw)+this.no*gap,rects[k].y+gap);
                    } else {
                        zoomrect2=new Rectangle(starx+(this.no*starw)+this.no*gap,rects[k].y+gap,starw,starh);
                    }
                    if (isLeft) zoommovers_left=u.addmover(zoommovers_left,this);
                    else zoommovers_right=u.addmover(zoommovers_right,this);
                }
            }
            public void paint(Graphics g, int mx, int my, int w, int h) {
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                im.paint(g,mx,my,w,h);
            }
            public void turnon() {
                score=true;
                im.setControl("score");
            }
        }
    }
    /**
     * This is one answer cell on a card. The constructor fixes its answer text from the question
     * mode, and paint shows the answer, or the bingo image once marked.
     */
    class wordButton extends mover {
        public int wordnumber;
        sharkImage bingopic;
        bingocard bingocard;
        boolean bingogot;
        long surround;//show brighter than mouseover until
        long surroundat; //start at
        sharkImage pic;
        boolean removed;
        boolean hadsay;
        public onesum bWord;
        boolean inright;
        short totinrow,currcolumn,currrow;
        public word value;
        public word[] values;
        public byte optionsval;
        public Font f;
        public n.nspec nspec;
        public boolean isAnswer;
        int lastLeftWidth=-1,lastRightWidth=-1;
        n nn1;
        String message;
        String summessage, answermessage;
        public nmover ndemo;
        public wordButton(int no) {
            super(false);
            mouseSensitive=true;
            this.wordnumber=no;
            if (nn==null) {
                bWord=sums[this.wordnumber];
                if (isfraction==true) {
                    summessage=bWord.displaymissingNorem();
                    answermessage=bWord.missingval();    
                } else {
                	summessage=u.addcommas(bWord.displaymissingNorem());
                    answermessage=u.addcommas(bWord.missingval());    
                }
                
            } else {
                if (justratio) {
                    nn1=nn[no];
                    summessage=rstrings[no];
                    // This is the display label for the ratio value, taken from the table built in
                    // setup.
                    answermessage=display[nn1.v];
                } else if (fractionspec.compare==false) {
                    answermessage=summessage=nn[no].toString();
                    ndemo=new nmover(nn[no],dtype);
                    ndemo.manager=gamePanel;
                    ndemo.allowfor=bingo.this.maxd;
                    ndemo.fg=Color.cyan;
                    nn1=nn[no];
                    // With display type 3 the picture is dropped and the answer becomes a count
                    // text, using the groups wording when the fraction exceeds 1.
                    if (dtype==3) {
                        if (ndemo.fraction.v>ndemo.fraction.d) answermessage=u.edit(n.howmanygroups,n.mult(ndemo.fraction, ndemo.thingtot).display(), String.valueOf(ndemo.thingtot));
                        else answermessage=n.mult(ndemo.fraction, ndemo.thingtot).display()+n.outof+String.valueOf(ndemo.thingtot);
                        ndemo=null;
                    }
                } else {
                    summessage=(nn1=fractionspec.type2(nn[no])).toString()+" = "+fractionspec.type1(nn[no]).toString();
                    answermessage=fractionspec.type2(nn[no]).toString();
                    // In percent comparisons, half the buttons, chosen at random, show a picture
                    // of the type1 value instead of text.
                    if (fractionspec.haspercent() && (u.rand(2)==0)) {
                        answermessage=fractionspec.type2(nn[no]).toString();
                        ndemo=new nmover(fractionspec.type1(nn[no]),(byte)0);
                        ndemo.nomarkers=true;
                        ndemo.fg=Color.cyan;
                        ndemo.manager=gamePanel;
                    }
                }
            }
        }
        public void paint(Graphics g, int left, int top, int width, int height) {
            Rectangle r=new Rectangle(left,top,width,height);
            // This is the delayed highlight set by checkrightcard. It starts a 1000 ms glow, after
            // which the button is marked.
            if (surroundat!=0 && gtime>=surroundat) {
                surroundat=0;
                surround=gtime+1000;
            }
            if (!bingogot) {
                // The hover highlight shows only on the player's own active card with no peep
                // running, or always while a glow is active.
                if (mouseOver && (!bingo || bingocard.stu!=null) && peepat==0 && (!bingo || (inright==false && bingocard==leftbingo) || (inright==true && gamescore2 && bingocard==rightbingo)) || surround!=0) {
                    g.setColor(buttonColor);
                    g.fillRect(r.x,r.y,r.width,r.height);
                    u.buttonBorder(g, r, buttonColor, !mouseDown);
                    if (surround!=0 && gtime>surround) {
                        surround=0;
                        bingogot=true;
                    }
                }
                // The font scales with the card's current height against its full height. For
                // example, a card zoomed to 70 percent draws at 70 percent of the size.
                if (!inright && leftbingo.h!=leftbingo.zoomrect1.height) g.setFont(wordfont.deriveFont(wordfont.getSize()*((float)leftbingo.h/leftbingo.zoomrect1.height)));
                else if (inright && rightbingo.h!=rightbingo.zoomrect1.height) g.setFont(wordfont.deriveFont(wordfont.getSize()*((float)rightbingo.h/rightbingo.zoomrect1.height)));
                else g.setFont(wordfont);
                g.setColor(Color.black);
                if (isfraction) {
                    if (ndemo!=null) {
                        int realw=width, realh=height;
                        // These margins use the same formula as setcardspecm, so the picture lines
                        // up with the sized text.
                        int MARGIN=Math.min(8,Math.max(1,Math.min(realh/8,realw/20)));
                        int MARGIN2=MARGIN+MARGIN*5/4;
                        ndemo.paint(g,left+MARGIN2,top+MARGIN2,width-MARGIN2*2,height-MARGIN2*2);
                    } else {
                        // The card spec is resized only when this side's button width changes,
                        // which is tracked separately for each side.
                        if (inright && lastRightWidth!=width) {
                            setcardspecm(inright); 
                            lastRightWidth=width;
                        }
                        if (!inright && lastLeftWidth!=width) {
                            setcardspecm(inright);
                            lastLeftWidth=width;
                        }
                        // The cardnspec2 labels are used when a ratio value is 0; otherwise the
                        // spec matching the button's side is used.
                        n.paint(g, justratio&&nn1.v==0?cardnspec2:inright?cardnspec_right:cardnspec, answermessage, left,top, width, height);
                        
                    }
                        
                } else g.drawString(answermessage,left-g.getFontMetrics().stringWidth(answermessage)/2+width/2,top+g.getFontMetrics().getAscent()/2+height/2);
            } else if (bingogot) {
                // On the first paint after being marked, the card's marked buttons are counted,
                // stars are lit to match, and the bingo image is created once.
                if (bingopic==null) {
                    int max=0;
                    bingocard pcard=inright?rightbingo:leftbingo;
                    for (int k=0; k<buttons.length; k++)
                        if (buttons[k].bingogot && buttons[k].bingocard==pcard) max++;
                    pcard.setscore(max);
                    bingopic=new sharkImage("bingo_card", false);
                    bingopic.recolor(0,buttonColor);
                    bingopic.recolor(1,buttonColor.darker());
                    bingopic.distort=true;
                    keepMoving=true;
                }
                bingopic.paint(g,left,top,width,height);
            }
        }
        public void mouseClicked(int mx, int my) {
            if (completed || bingogot || peepat!=0) return;
            
            // Against the computer, only the current student's card responds.
            if (bingo && !gamescore2 && this.bingocard.stu!=sharkStartFrame.studentList[sharkStartFrame.currStudent]) return;
            // Only buttons on the active side's card respond.
            if (bingo && ((!inright || this.bingocard!=rightbingo) && (inright || this.bingocard!=leftbingo))) return;
            if (nn==null ? currsum==null : currn==null) return;
            pictureat=0;
            // A match marks the button, scores 1 and ends the turn after 1000 ms. The code after
            // that return runs only when bingo is false.
            if (sameword(wordnumber)) {
                if (bingo) {
                    bingogot=true;
                    bingocard.okpassed=true;
                    gamescore(1);
                    wantnext=gtime+1000;
                    return;
                }
                if (showword!=null) {removeMover(showword);showword=null;}
                lastsay=-1;
                removed=true;
                picturepoint=new Point(x,y);
                if (leftbingo.gotall()) {
                    win(true);
                    return;
                } else if (rightbingo.gotall()) {
                    win(false);
                    return;
                }
                curr++;
                bingocard pcard=leftbingo;
                rightbingo.okpassed=false;
                pcard.okpassed=false;
                final bingocard.passbutton cont=pcard.passbutton;
                rightbingo.passbutton.used=false;
                cont.used=false;    
                if (curr>=(nn==null?sums.length:nn.length)) {
                    score(gametot1);
                    exit(1000);
                } else {
                    invis=false;
                    if (nn==null) currsum=sums[curr];
                    else  currn=nn[curr];
                    if (givesound) {
                        if (givesound && !givepic && !giveword) speaker=new speaker(4096-picwidth/2+((inright)?8192:0), bingopicy-rowdepth/2, picwidth, speakerheight);
                    } else noise.plop();
                    if (giveword) {
                        showword=new showword(curr,8192, bingopicy);
                    }
                }
                return;
            } else {
                // A wrong choice reports the clue, may end the turn, queues the question for
                // repeating and scores -1.
                invis=false;
                error(nn==null?currsum.displaymissing():currn.toString());
                if (endturn) wantnext=gtime+1000;
                mademistake();
                gamescore(-1);
                noise.groan();
                return;
            }
        }
    }
    /**
     * This is the clue box shown over the active card, filled with the card's colour lightened. It
     * looks up its question through the active side's order each time.
     */
    class showword extends mover {
        public int wordnumber;
        public word bWord;
        Image speakerim;
        int lastWidth=-1;
        public byte optionsval;
        public n.nspec nspec=new n.nspec();
        public word value;
        public word[] values;
        public boolean isAnswer=true;
        public String text1;
        Font font;
        n.nspec nspecd;
        Color cluehighlight;
        public showword(int wordnumber, int x, int y) {
            super(false);
            keepMoving=true;
            this.wordnumber=wordnumber;
            // wordnumber is a position in the order, not a question index.
            int index=inright?rightorder[this.wordnumber]:leftorder[wordnumber];
            cluehighlight=u.lighter(inright?rightbingo.bg:leftbingo.bg,1.1f);
            if (justratio) {
              
                // Ratio clues keep the text up to one character before the first '('. Non-zero
                // ratios get wider spacing.
                text1=rstrings[index].substring(0,rstrings[index].indexOf('(')-1);
                if (nn[index].v>0) text1=u.replaceString(text1," ","     ");
                
            } else if (nn!=null) text1=fractionspec.type1(nn[index]).toString();
            else text1=u.addcommas(sums[index].displaymissingNorem());
            // The box is at least 2730 units wide, or 5/4 of the question's pixel width converted
            // to virtual units.
            w=Math.max(2730,  (bingo.this.metrics.stringWidth(nn==null?sums[index].display():nn[index].display())*5/4*16384/bingo.this.screenwidth));
            h=bingo.this.metrics.getHeight()*2*16384/bingo.this.screenheight;
            addMover(this,x-w/2,y-h/2);
            // Raising fadeout after adding the clue keeps the fade above other movers.
            gamePanel.bringtotop(fadeout);
        }
        public boolean isOver(int mxs, int mys) {
            Rectangle rr=new Rectangle(x,y,w,h);
            return rr.contains(mxs*16384/bingo.this.screenwidth,mys*16384/bingo.this.screenheight);
        }

        public void paint(Graphics g, int left, int top, int width, int height) {
            Rectangle r=new Rectangle(left, top, width, height);
            g.setColor(cluehighlight);
            g.fillRect(r.x,r.y,r.width,r.height);
            if(listen) u.buttonBorder(g, r, cluehighlight, !mouseDown);
            g.setFont(bingo.this.wordfont);
            g.setColor(Color.black);
            String displaymissing;
            if (nn==null) displaymissing=u.addcommas(sums[inright?rightorder[this.wordnumber]:leftorder[wordnumber]].displaymissingNorem());
            else displaymissing=u.addcommas(nn[inright?rightorder[this.wordnumber]:leftorder[wordnumber]].display());
            int texty=top+g.getFontMetrics().getAscent()/2+height/2;
            int textx=left-g.getFontMetrics().stringWidth(displaymissing)/2+width/2;
            if (isfraction) {
                if (nspecd==null) {
                    // The text spec is chosen once. If the card font is shorter than half the box,
                    // a spec is sized to the box; otherwise the card's left spec is reused.
                    if (bingo.this.cardnspec.m.getHeight()<height/2) {
                        nspecd=new n.nspec();
                        n.sizefont(new String[]{text1},nspecd,width,height);
                    } else nspecd=bingo.this.cardnspec;
                }
                n.paint(g, nspecd, text1, left, top, width, height);
            } else {
                g.setFont(font);
                g.drawString(text1,textx,texty);
            }
        }
    }
    /**
     * This is the speaker picture, with the current question's display text drawn in speakerfont
     * near its bottom edge.
     */
    class speaker extends mover {
        sharkImage pic=new sharkImage("speaker", false);
        speaker(int x, int y, int w, int h) {
            this.w=w;
            this.h=h;
            addMover(this,x,y);
        }
        public void paint(Graphics g, int x, int y, int w, int h) {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            pic.paint(g,x,y,w,h);
            // The caller's font is restored after drawing.
            Font oldfont=g.getFont();
            g.setFont(speakerfont);
            int numberw=g.getFontMetrics().stringWidth((nn==null?currsum.display():currn.display()));
            g.setColor(Color.gray.darker());
            g.drawString((nn==null?currsum.display():currn.display()),x+(w-numberw)/2,y+h-h/14);
            g.setFont(oldfont);
        }
        public void mouseClicked(int mx, int my) {
            if (inright && !gamescore2 || !pic.covers(mx,my)) return;
        }
    }
}
