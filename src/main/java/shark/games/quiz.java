/*
 * Runs a two-part game on a 16384-unit virtual screen: answering the sentence rows one at a time
 * uncovers, from the top down, a grayed field of pictures where the target pictures hide among
 * distractors. The constructor and restart pick one quiz text through used() and cut it into rows
 * with splitquiz(). afterDraw then builds the scene over two frames, first choosing the targets
 * and scattering distractors, then placing the targets, the top strip and the text rows. click()
 * checks the hovered answer of the current row and sets wantnext, which afterDraw acts on a second
 * later; it also takes clicks on pictures above miny, the pixel row below which extra2 paints over
 * the scene. The fields curr, currchoice, miny and wantnext are shared by these steps, and the
 * game ends through afterDraw, click or finish(), depending on which of the rows and the hunt
 * completes last.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.noise;
import shark.options;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.shark_2;
import shark.student;
import shark.sum;
import shark.u;

/**
 * A quiz: each sentence of the current topic's quiz is shown in turn with a row of
 * possible answers, and the player picks the right one, after which the next sentence
 * becomes active.  Meanwhile a set of pictures is hidden among distractors, and the
 * player finds them by clicking on them.
 *
 * A sentence is followed by its answers, each introduced by a "/"; the answers end at
 * a "|", a space or the end of the text, and the next sentence follows.  An empty
 * answer ("//") ends the correct answers; without one only the first answer is correct.
 * A picture name in [ ] brackets is shown beside its sentence.
 *
 * The option "quiz-spaces" changes commas between digits into spaces.
 */
public class quiz extends sharkGame {
String sent,used,usedgame; String[] sentences,pics;
/**
 * sents and chs hold the mover for each split sentence and for its answer row, which is null where
 * a sentence has no answers. lastchoice holds, per sentence, the highest answer index that counts
 * as right. margin is in virtual units.
 */
String[][] choices; int[] lastchoice; sentence[] sents; int margin=819; choice[]chs; choice currchoice; 
/**
 * curr indexes the active sentence. wantnext is the game time at which afterDraw removes the
 * answered rows, and is 0 while none is pending. setup1 and setup2 mark the two frames of scene
 * building.
 */
int width,lineinc,curr; boolean setup1,setup2,usedonce; sharkImage currpic; long wantnext;
sharkImage tick=sharkImage.random("tick_"),star=sharkImage.random("star_"); sharkImage[] lookfor,copies,distract;
/**
 * Size ranges in virtual units for the scattered pictures; scatter2 also uses maxwidth and
 * maxheight as the minimum spacing between targets.
 */
int maxwidth=2730,minwidth=1638,maxheight=5461,minheight=3276;
/**
 * narrh is the height of the top strip that holds the message, the small copies of the targets and
 * the quit button; narrw is the width of the message.
 */
int narrh=1638,narrw=8192;
/**
 * miny is the pixel row above which the scene is visible and clickable. It goes from 0 to
 * screenheight as rows are answered, and both extra1 and extra2 paint according to it.
 */
boolean[] found; int foundtot; boolean ending; int miny; mover mess; Color bg2=u.backgroundcolor(background);
/**
 * noclick is a game time before which picture clicks are ignored after a miss. quittime, once it
 * is non-zero, is when an unfinished hunt times out.
 */
sbutton quit; long quittime; extra1 extra1; extra2 extra2; long noclick;
boolean spaces;
/**
 * Character at index 3 of sum.spectypes; it is used to find the fraction parts in sentences and
 * answers.
 */
char fracChar=sum.spectypes.charAt(Math.max(0,3));

/**
 * Reads the stored history options before calling used(), so the pick can skip quizzes already
 * played for this topic. sents and chs are sized after splitquiz() because the sentence count
 * depends on the chosen text.
 */
public quiz(){
	errors=true; gamescore1=true; peeps=false; peep=false; wantspeed=false;
	gamePanel.clearWholeScreen=false;
	optionlist=new String[1]; optionlist[0]="quiz-spaces";
	spaces=options.option(optionlist[0]);
	String[] topicQuiz=sharkStartFrame.currPlayTopic.quiz;
	used=student.optionstring("quiz-used"); usedonce=student.option("quiz-usedonce");
	usedgame=student.optionstring("quiz-usedgame");
	used(sharkStartFrame.currPlayTopic.quiz,0); splitquiz(sent);
	sents=new sentence[sentences.length]; chs=new choice[sentences.length];
	buildTopPanel();
	help("help_quiz");
	gamePanel.waitforsay=true;
}

/**
 * Picks the next quiz text into sent and appends its index to used as one char, so
 * used.indexOf(index) tells whether that index was already played. The history resets when it was
 * saved for another topic. Once every quiz has been used, the history is cleared, usedonce
 * shuffles the candidates, and the last index played is kept out of this pick. Example with three
 * quizzes: if used holds chars 0 and 2, index 1 is picked; if used holds all three with 2 last, it
 * is cleared and the first shuffled index other than 2 is picked.
 */
void used(String[] quiz, int offset) {
	int[] sel=u.select(quiz.length,quiz.length);
	int i,nextused=-1;
	// Offset 1 removes the two most recent picks from the history before choosing.
	if(offset==1 && used!=null && used.length()>=2) used=used.substring(0,used.length()-2);
	if(used!=null){
		if(!usedgame.equals(rgame.topicName)){
			used=""; usedonce=false;
		}else if(used.length()>=quiz.length){
			usedonce=true;
			// This is only read when more than one char is stored, so with a single quiz nothing
			// is excluded and that quiz is picked again.
			if(used.length()>1) nextused=used.charAt(used.length()-1);
			used="";
		}
		if(usedonce) sel=u.shuffle(sel);
	}else{
		used=""; usedonce=false;
	}
	// If every candidate is excluded, sent keeps its previous value.
	for(i=0;i<sel.length;i++){
		if(used.indexOf(sel[i])<0 && sel[i]!=nextused){
			sent=quiz[sel[i]]; used+=(char)sel[i]; break;
		}
	}
}

/**
 * Acts only in testing mode. The arrow keys clear all movers and restart with another quiz.
 * usedgame is set to the current topic so that used() keeps the history instead of resetting it.
 */
public void keyhit(KeyEvent e){
if(shark_2.testing){
	int c=e.getKeyCode();
	if(c==KeyEvent.VK_LEFT){	//to fake up testing, pretend we used up to the PREVIOUS question, not current
		if(used==null || used.length()==1) return;
		usedgame=rgame.topicName;
		gamePanel.removeAllMovers();
		restart(1);
	}
	if(c==KeyEvent.VK_RIGHT){
		if(used.length()>=sharkStartFrame.currPlayTopic.quiz.length) return;
		usedgame=rgame.topicName;
		gamePanel.removeAllMovers();
		restart(2);	//always move on, never repeat the previous one
	}
}
}

public void restart(){
	restart(0);
}

/**
 * Offset 0 replays the same sent, while a positive offset first picks a new one through used().
 * Clearing setup1 and setup2 makes afterDraw rebuild the scene over the next two frames. The row
 * arrays are reallocated only in testing mode, the only mode whose keys pass a positive offset.
 */
void restart(int offset){
	super.restart();
	miny=0; curr=0; foundtot=0; ending=false; quittime=0;
	spaces=options.option(optionlist[0]);
	if(offset>0) used(sharkStartFrame.currPlayTopic.quiz,offset);
	splitquiz(sent);
	if(shark_2.testing){
		sents=new sentence[sentences.length]; chs=new choice[sentences.length];
	}
	setup2=setup1=false;
}

/**
 * The replacement keeps the length the same, so the search can carry on from i+1. '1,000' becomes
 * '1 000', while 'a, b' and a comma at either end are left as they are.
 */
String replacecommas(String s){ //commas between digits become spaces
	if(!spaces) return s;
	for(int i=s.indexOf(u.commac);i>=0;i=s.indexOf(u.commac,i+1)){
		if(i>0 && i<s.length()-1 && "0123456789".indexOf(s.charAt(i-1))>=0 && "0123456789".indexOf(s.charAt(i+1))>=0){
			s=s.substring(0,i)+' '+s.substring(i+1);
		}
	}
	return s;
}

/**
 * Changes the given array itself and returns it.
 */
String[] replacecommas(String[] ss){
	if(!spaces) return ss;
	for(int i=0;i<ss.length;i++) ss[i]=replacecommas(ss[i]);
	return ss;
}

/**
 * Runs every frame. The first frame picks the targets and scatters the distractors. The second
 * places the targets, the top strip and the text rows. Later frames advance the rows a second
 * after a right answer, refresh the hover state of the current row and check the quit timer.
 */
public void afterDraw(long t){
String[] cats=new String[0];
	if(!setup1){
		setup1=true;
		String[] quizlook=sharkImage.findlist2("quizlook");
		for(int i=0;i<quizlook.length;i++){
			// A name's category is the text after its first 8 characters, up to its first '_'. The
			// distinct categories are tried in shuffled order until one has any images.
			String cat=quizlook[i].substring(8,quizlook[i].indexOf('_')); 
			if(u.findString(cats,cat)<0) cats=u.addString(cats,cat);
		}
		int[] all=u.select(cats.length,cats.length); all=u.shuffle(all);
		for(int i=0;i<all.length;i++){
			lookfor=sharkImage.findall("quizlook"+cats[all[i]]+'_');
			if(lookfor.length>0) break;
		}
		copies=new sharkImage[lookfor.length];
		scatter1();
		extra1=new extra1();
		extra2=new extra2();
	}else if(!setup2){
		setup2=true;
		scatter2();
		mess=showmessage(rgame.getParm("findthese"),0,0,narrw,narrh); mess.sayit=null;
		quit=new sbutton();
		// The copies share the strip between the message and the quit button equally. With 3
		// targets, each is (16384-8192-2730)/3 = 1820 units wide, at x 8192, 10012 and 11832.
		for(int i=0;i<lookfor.length;i++){
			(copies[i]=new sharkImage(lookfor[i],false)).w=(16384-narrw-quit.w)/lookfor.length; copies[i].h=narrh;
			copies[i].adjustSize(screenwidth,screenheight); copies[i].keepMoving=false; copies[i].dontclear=true;
			addMover(copies[i],narrw+i*(16384-narrw-quit.w)/lookfor.length,0);
		}
		gamePanel.bringtotop(extra2);
		found=new boolean[lookfor.length];
		// n counts the lines as the '|' separators plus one, and lineinc gives each line an equal
		// share plus one spare line. width is half the screen when the text names a picture, so
		// the text stays left of the picture. Example: a text with 4 '|' gives n=5 and
		// lineinc=16384/6=2730.
		int n=u.count(sent,'|')+1; lineinc=16384/(n+1); width=(sent.indexOf('[')>=0 ? 8192 : 16384)-margin*2;
		//adjust fontsize to fit text
		wordfont=sizeFont(u.splitString(sent),width*screenwidth/16384,screenheight*7/8);
		metrics=getFontMetrics(wordfont);
		originalWordfont=wordfont; originalScreenwidth=screenwidth; originalScreenheight=screenheight;
		// Starts the rows so that the n lines sit centred vertically.
		int y=(16384-lineinc*n)/2;
		for(int i=0;i<sentences.length;i++){
			addMover(sents[i]=new sentence(replacecommas(sentences[i])),margin/2,y); y+=lineinc*(u.count(sentences[i],'|')+1);
			if(choices[i]!=null){ addMover(chs[i]=new choice(replacecommas(choices[i])),0,y); y+=lineinc; }
		}
		newblock();
	}
	// Fires once, a second after a right answer. miny moves down to the bottom edge of the removed
	// rows, so the scene above that edge becomes visible and clickable.
	if(wantnext!=0 && gtime>wantnext){
		wantnext=0;
		// A sentence without answers was answered through the next row, so both go together.
		while(chs[curr]==null && curr+1<sentences.length){ removeMover(sents[curr]); curr++; }
		removeMover(sents[curr]); removeMover(chs[curr]);
		miny=(chs[curr]!=null ? chs[curr].y+chs[curr].h : sents[curr].y+sents[curr].h)*screenheight/16384;
		// After the last row, the scene turns back from gray, the quit button appears and the used
		// history is saved for the next game. Setting miny to screenheight stops extra2 painting.
		// The game ends at once if every target was found; otherwise the player gets 15 more
		// seconds to hunt.
		if(++curr>=sentences.length){
			if(currpic!=null){ removeMover(currpic); currpic=null; }
			for(int i=0;i<distract.length;i++) distract[i].recolor(Color.gray,Color.black);
			for(int i=0;i<lookfor.length;i++) lookfor[i].recolor(Color.gray,Color.black);
			ending=true; addMover(quit,quit.x,quit.y);
			student.setOption("quiz-used",used);
			if(usedonce) student.setOption("quiz-usedonce"); else student.clearOption("quiz-usedonce");
			student.setOption("quiz-usedgame",rgame.topicName);
			miny=screenheight;
			if(foundtot>=lookfor.length){
				exitbutton(8192); clearexit=true;
				removeMover(mess); mess=showmessage(rgame.getParm("gotall"),0,0,narrw,narrh); score(gametot1);
			}else{
				addMover(quit,quit.x,quit.y);
				quittime=gtime+15000; help("help_quiz2");
			}
		}else{
			if(delayedflip) flip();
			newblock();
		}
	}
	// Lets the current row notice, between paints, that the pointer has moved to another answer.
	if(currchoice!=null) currchoice.getselected();
	// Ends the hunt once the 15 seconds set at the last row have passed.
	if(!completed && quittime!=0 && gtime>quittime) finish("timesup");
}

void scatter1(){	//arranges distractors all over the screen
	int shuffle;
	// Builds a grid of 12 columns by 6 rows (16384/2730=6 and 16384/5461=3, each doubled), so up
	// to 72 distractors of the same category. Each one is jittered about its cell by up to ngap
	// across and nstagger down, less half its size, then clamped inside the screen below the top
	// strip.
	int nacross=2*(16384/maxwidth); int ndown=2*(16384/maxheight);
	int ngap=16384/nacross; int nstagger=(16384-narrh)/ndown;
	distract=sharkImage.randomimages("quizother"+lookfor[0].name.substring(8,lookfor[0].name.indexOf('_'))+'_',(short)(nacross*ndown));
	// Distractors and targets start recoloured from black to gray; afterDraw swaps the colours
	// back once the last row is answered.
	for(int i=0;i<distract.length;i++){
		distract[i].recolor(Color.black,Color.gray); distract[i].keepMoving=false; distract[i].dontclear=true;
	}
	for(int i=0;i<lookfor.length;i++){
		lookfor[i].recolor(Color.black,Color.gray); lookfor[i].keepMoving=false; lookfor[i].dontclear=true;
	}
	int[] shd=u.select(distract.length,distract.length); shd=u.shuffle(shd);
	for(int x=0,n=0;x<nacross;x++){
		for(int y=0;y<ndown;y++){
			shuffle=shd[n];
			distract[shuffle].w=minwidth+u.rand(maxwidth-minwidth);
			distract[shuffle].h=minheight+u.rand(maxheight-minheight);
			distract[shuffle].adjustSize(screenwidth,screenheight);
			int w=distract[shuffle].w, h=distract[shuffle].h;
			int nax=u.rand(ngap)-w/2, nay=u.rand(nstagger)-h/2;
			int x1=Math.max(0,Math.min(16384-w,x*16384/nacross+nax));
			int y1=Math.max(narrh,Math.min(16384-h,narrh+y*(16384-narrh)/ndown+nay));
			addMover(distract[shuffle],x1,y1);
			// Stops when there are fewer distractors than grid cells.
			if(++n>=distract.length) return;
		}
	}
	// Pushes the distractors to the bottom in a fresh random order, so their overlap does not
	// follow the order in which they were placed.
	int[] shd2=u.select(distract.length,distract.length); shd2=u.shuffle(shd2);
	for(int i=0;i<shd2.length;i++){ gamePanel.puttobottom(distract[shd2[i]]); }
}

void scatter2(){	//places the pictures to find, keeping them apart from each other
	int nacross=3*(16384/maxwidth)/2; int ndown=3*(16384/maxheight)/2;
	int ngap=16384/nacross; int nstagger=(16384-narrh)/ndown;
// Each target gets a random size and a random position below the top strip. A position is accepted
// only when it lies at least maxwidth across or maxheight down from every earlier target. After
// 100 rejected positions for one target, setting i to -1 makes the outer loop start over at 0 and
// redraw every size and position.
outer:for(int i=0;i<lookfor.length;i++){
		int w=(lookfor[i].w=minwidth+u.rand(maxwidth-minwidth)); int w2=w/2;
		int h=(lookfor[i].h=minheight+u.rand(maxheight-minheight)); int h2=h/2;
		lookfor[i].adjustSize(screenwidth,screenheight);
		for(int loop=0;;){
			int nax=lookfor[i].x=u.rand(16384-lookfor[i].w);
			int nay=lookfor[i].y=narrh+u.rand(16384-lookfor[i].h-narrh);
			boolean clash=false;
			for(int j=0;j<i;j++){
				if(Math.abs(lookfor[j].x-nax)<maxwidth && Math.abs(lookfor[j].y-nay)<maxheight){
					clash=true; break;	//too close to previous picture, so try again
				}
			}
			if(!clash) continue outer;
			if(++loop>=100){ i=-1; continue outer; }	//no room left, so start again from the first picture
		}
	}
	// The targets go beneath the distractors; visi2 then sends below each target any distractor
	// that hides too much of it.
	for(int i=0;i<lookfor.length;i++){ addMover(lookfor[i],lookfor[i].x,lookfor[i].y); //can't do this until theyre all done
		gamePanel.puttobottom(lookfor[i]); visi2(lookfor[i].x,lookfor[i].y,lookfor[i].w,lookfor[i].h);
	}
	// Keeps the top strip's yellow band above the scattered pictures.
	gamePanel.bringtotop(extra1);
}

void visi2(int x, int y, int w, int h){	//keeps the distractors from hiding too much of the picture at x,y
	// The overlap test uses virtual units; the probe points passed to covers() are converted to
	// pixels.
	int xs=x*screenwidth/16384, ys=y*screenheight/16384;
	int ws=w*screenwidth/16384, hs=h*screenheight/16384; 
	int TL=0,TR=0,B1=0,B2=0,T=0,R1=0,L1=0,R2=0;
	int shuffle;
	boolean once=false;
	int[] shd=u.select(distract.length,distract.length); shd=u.shuffle(shd);
	// Distractors are visited in random order, and one that overlaps the target's centre always
	// goes below. Of the eight probe points (four corners and four edge midpoints), at most one
	// may be covered by the distractors that stay on top; a distractor that would cover a second
	// point is also sent below. Example: if the first overlapping distractor covers the top-left
	// corner, it stays; a later one covering the bottom-right goes under; a later one covering
	// only the top-left again may stay.
	for(int j=0;j<distract.length;j++){
		shuffle=shd[j];
		if(Math.abs(distract[shuffle].x+distract[shuffle].w/2-x-w/2)<distract[shuffle].w/2+w/2 && Math.abs(distract[shuffle].y+distract[shuffle].h/2-y-h/2)<distract[shuffle].h/2+h/2){
			if(distract[shuffle].covers(xs+ws/2,ys+hs/2)){
				gamePanel.puttobottom(distract[shuffle]); continue;
			}
			//points covered by this distractor only count if it stays on top
			boolean once2=once; int tl=TL,tr=TR,b1=B1,b2=B2,t=T,r1=R1,l1=L1,r2=R2;
			if(tl==0 && distract[shuffle].covers(xs,ys)){
				if(once2){ gamePanel.puttobottom(distract[shuffle]); continue; }else{ tl=1; once2=true; } //only one edge point may stay covered
			}
			if(tr==0 && distract[shuffle].covers(xs+ws,ys)){
				if(once2){ gamePanel.puttobottom(distract[shuffle]); continue; }else{ tr=1; once2=true; }
			}
			if(b1==0 && distract[shuffle].covers(xs,ys+hs)){
				if(once2){ gamePanel.puttobottom(distract[shuffle]); continue; }else{ b1=1; once2=true; }
			}
			if(b2==0 && distract[shuffle].covers(xs+ws,ys+hs)){
				if(once2){ gamePanel.puttobottom(distract[shuffle]); continue; }else{ b2=1; once2=true; }
			}
			if(t==0 && distract[shuffle].covers(xs+ws/2,ys)){
				if(once2){ gamePanel.puttobottom(distract[shuffle]); continue; }else{ t=1; once2=true; }
			}
			if(r1==0 && distract[shuffle].covers(xs+ws,ys+hs/2)){
				if(once2){ gamePanel.puttobottom(distract[shuffle]); continue; }else{ r1=1; once2=true; }
			}
			if(l1==0 && distract[shuffle].covers(xs,ys+hs/2)){
				if(once2){ gamePanel.puttobottom(distract[shuffle]); continue; }else{ l1=1; once2=true; }
			}
			if(r2==0 && distract[shuffle].covers(xs+ws/2,ys+hs)){
				if(once2){ gamePanel.puttobottom(distract[shuffle]); continue; }else{ r2=1; once2=true; }
			}
			once=once2; TL=tl; TR=tr; B1=b1; B2=b2; T=t; R1=r1; L1=l1; R2=r2;
		}
	}
}

/**
 * Handles three kinds of click in turn: the quit button once all rows are done, an answer on the
 * current row, and a picture in the uncovered scene. Answers keep their index into the unshuffled
 * list, so a pick at or below lastchoice[curr] is right. A right pick locks the row and sets
 * wantnext; a wrong pick costs a point and marks the row so that it shows no star.
 */
public boolean click(int xm, int ym){
	if(ending && xm>quit.x && ym<quit.h && miny==screenheight && !completed){ finish("quitting"); return true; }
	if(!completed && !ending && wantnext==0 && currchoice!=null && currchoice.selected>=0){
		if(currchoice.selected<=lastchoice[curr]){
			currchoice.done=true; currchoice.ended=false;
			gamescore(1); wantnext=gtime+1000;
			if(Demo_base.isDemo && Demo_base.demoIsReadyForExit(0)) return true;
		} else { noise.groan(); gamescore(-1); error(); currchoice.error=true; }
	}
	// Picture clicks count only between the top strip and miny, and not within a second after a
	// miss. The topmost image under the pointer decides, so a distractor lying over a target takes
	// the click.
	if((noclick==0 || gtime>noclick) && gamePanel.mouseys<miny && !completed && gamePanel.mousey>narrh){
		for(int i=gamePanel.mtot-1;i>=0;i--){
			if(gamePanel.m[i] instanceof sharkImage){
				sharkImage m=(sharkImage)gamePanel.m[i];
				if(m.covers(gamePanel.mousexs,gamePanel.mouseys)){
					if(m.name.startsWith("quizlook")){
						int whichlook=whichlook(m);
						if(!found[whichlook]){
							found[whichlook]=true; gamescore(1);
							m.setControl("found"); copies[whichlook].setControl("found");
							gamePanel.bringtotop(m);
							// The game ends here only if the rows are also done; otherwise
							// afterDraw ends it after the last row.
							if(++foundtot>=lookfor.length && curr>=sentences.length){
								exitbutton(8192); clearexit=true;
								removeMover(mess); mess=showmessage(rgame.getParm("gotall"),0,0,narrw,narrh); score(gametot1);
							}
						}
						return true;
					}
					// Any other image under the pointer is a miss and blocks picture clicks for a
					// second.
					noise.groan(); noclick=gtime+1000;
					return true;
				}
			}
		}
	}
	return true;
}

/**
 * Reveals every target not found by raising it and marking it and its copy 'missed'. Then it
 * replaces the message with the parameter text for the given reason, edited with the found count
 * and the target count.
 */
void finish(String reason){
String s=rgame.getParm(reason);
	for(int k=0;k<lookfor.length;k++ ){
		if(!found[k]){ gamePanel.bringtotop(lookfor[k]); lookfor[k].setControl("missed"); copies[k].setControl("missed"); }
	}
	removeMover(mess); mess=showmessage(u.edit(s,foundtot,lookfor.length),0,0,narrw,narrh); score(gametot1);
	clearexit=true; exitbutton(8192);
}

/**
 * Returns the index of m among the targets, matched by identity, or -1 if it is not one.
 */
int whichlook(sharkImage m){
	for(int i=0;i<lookfor.length;i++){
		if(lookfor[i]==m) return i;
	}
	return -1;
}

/**
 * Activates sentence curr. It greys the previous sentence by clearing its sayit. If the sentence
 * names a picture, it swaps that picture into the right half; a sentence without one keeps the
 * previous picture. It points currchoice at the first answer row at or after curr, so a sentence
 * without answers shares the next row.
 */
void newblock(){
	if(curr>0) sents[curr-1].sayit=null;
	if(pics[curr]!=null){	//picture to right
		if(currpic!=null) removeMover(currpic);
		if((currpic=sharkImage.find(pics[curr]))!=null){
			// Fits the picture to the right half, then centres it vertically against the right
			// edge.
			currpic.w=8192; currpic.h=16384; currpic.adjustSize(screenwidth,screenheight);
			addMover(currpic,16384-currpic.w,8192-currpic.h/2);
		}
	}
	currchoice=null;
	for(int i=curr;i<sentences.length;i++){
		if(choices[i]!=null){ currchoice=chs[i]; break; }
	}
	sents[curr].sayit=sentences[curr]; sents[curr].sayit2=true;
}

/**
 * Makes two passes over the same text: the first counts sentences to size the arrays, the second
 * fills them. Answers are the pieces between successive '/'. The list ends at a '/' followed by
 * '|', a space or the end of the text, so the last answer needs a closing '/'. Example: 'Cats
 * say/miaow/purr//woof/|Dogs say/woof/' gives 'Cats say' with answers miaow, purr and woof and
 * lastchoice 1, then 'Dogs say' with woof and lastchoice 0.
 */
void splitquiz(String s){
	int i=0,n=0,k,k2,k3; String t; 
	for(k2=0;k2>=0 && k2<s.length();k2=k){	//count the sentences
		n++;
		if((k=s.indexOf('/',k2))<0) break;
		while(k>=0){ if(++k>=s.length() || "| ".indexOf(s.charAt(k))>=0) break; else k=s.indexOf('/',k); }
	}
	sentences=new String[n]; pics=new String[n]; choices=new String[n][]; lastchoice=new int[n];
	k2=0;
	while(k2<s.length()){
		// A '|' just before the first '/' is left out of the sentence text.
		if((k=s.indexOf('/',k2))>=0){ s.substring(k2,k);
			if(k>k2 && s.charAt(k-1)=='|') t=s.substring(k2,k-1);
			else t=s.substring(k2,k);
			k3=k;
			while(k>=0){ //now fill in answers
				if(++k>=s.length() || "| ".indexOf(s.charAt(k))>=0) break;
				k=s.indexOf('/',k);
				// An empty answer marks all answers so far as right by recording the last index.
				if(k==k3+1){ if(choices[i]!=null) lastchoice[i]=choices[i].length-1; } else{
					if(k>=0) choices[i]=u.addString(choices[i],s.substring(k3+1,k)); else choices[i]=u.addString(choices[i],s.substring(k3+1));
				}
				k3=k;
			}
			// The '|' after the answers is skipped, but a space there stays at the start of the
			// next sentence.
			if(k<0) k2=s.length(); else{ if(k<s.length() && s.charAt(k)=='|') k++; k2=k; }
		}else{ t=s.substring(k2); k2=s.length(); }
		// Only the first [ ] pair is cut out of the text.
		int open,close;
		if((open=t.indexOf('['))>=0 && (close=t.indexOf(']',open))>=0){ //isolate any filenames (for pictures)
			pics[i]=t.substring(open+1,close);
			t=t.substring(0,open)+t.substring(close+1);
		}
		sentences[i++]=t;
	}
}

/**
 * Full-width mover over the top strip; once a row has been answered, it paints the strip yellow.
 */
class extra1 extends mover{
	extra1(){ w=16384; h=narrh; addMover(this,0,0);	}
	public void paint(Graphics screen, int x, int y, int ww, int hh){
		if(miny>0){ screen.setColor(Color.yellow); screen.fillRect(0,0,screenwidth,hh); dontclear=true; }
	}
}

/**
 * Full-screen mover that fills everything below miny with the background colour, hiding the
 * picture scene until rows are answered. It stops painting once miny reaches screenheight.
 */
class extra2 extends mover{
	extra2(){ w=16384; h=16384; dontclear=true; addMover(this,0,0); }
	public void paint(Graphics screen, int x, int y, int ww, int hh){
		if(miny!=screenheight){ screen.setColor(bg2); screen.fillRect(0,miny,screenwidth,screenheight-miny); }
	}
}

/**
 * Quit button at the top right. It is built during setup and added as a mover only after the last
 * row, and it removes itself once the game is completed.
 */
class sbutton extends mover{
Font f; FontMetrics fm; String m=new String(rgame.getParm("quit")); 
public sbutton(){ super(false); keepMoving=true; w=2730; h=narrh; x=16384-w; y=0; }
public void paint(Graphics screen, int x0, int y0, int ww, int hh){
	if(completed){ kill=true; return; }
	Rectangle r=new Rectangle(x0,y0,ww,hh);
	// The font is sized once, on the first paint, to three quarters of the button's size in
	// pixels.
	if(f==null){
		f=sharkGame.sizeFont(null,screen,m,ww*3/4,hh*3/4); fm=getFontMetrics(f);
	}
	screen.setFont(f); screen.setColor(Color.orange); screen.fillRect(x0,y0,ww,hh);
	screen.setColor(Color.black);
	// Places the baseline so the text height is centred, and never above the top of the button.
	int x1=x0+ww/2; int y1=y0+Math.max(0,hh/2-fm.getHeight()/2+fm.getMaxAscent());
	screen.drawString(m,x1-fm.stringWidth(m)/2,y1);
	u.buttonBorder(screen,r,Color.red,!mouseDown);
}
}

/**
 * One text row, drawn from the sentence text split into lines. It is black while it is the active
 * sentence (sayit is set) and gray otherwise.
 */
class sentence extends mover{
String t,lines[],linesfrac[][];
sentence(String s){
	// The three-character currency markers are replaced before the two-character ones they
	// contain, so a longer marker is never half-replaced.
	t=s; t=u.replaceString(t,"\u00a3\u00a3\u00a3",fractionspec.currency[2]); t=u.replaceString(t,"\u00a3p\u00a3",fractionspec.currency[3]);
	t=u.replaceString(t,"\u00a3\u00a3",fractionspec.currency[2]); t=u.replaceString(t,"\u00a3p",fractionspec.currency[3]);
	lines=u.splitString(t);
	linesfrac=new String[lines.length][];
	for(int j=0;j<linesfrac.length;j++) linesfrac[j]=u.getFractionSentParts(lines[j],fracChar);
	// The height is one lineinc per line, matching how afterDraw spaces the rows.
	w=width+margin; h=lineinc*lines.length; dontclear=true;
}
public void paint(Graphics screen, int x, int y, int ww, int hh){
	((Graphics2D)screen).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	screen.setColor(bg2); screen.fillRect(x,y,ww,hh);
	int hws=lineinc*screenheight/16384;
	screen.setFont(wordfont); screen.setColor(sayit!=null ? Color.black : Color.gray);
	// Baseline offset that centres the text in one lineinc-high line.
	int d=hws/2+metrics.getAscent()/2;
	int indent=(margin/2)*screenwidth/16384;
	for(int i=0;i<lines.length;i++){
		// Lines are split into plain parts and fraction parts, the latter holding fracChar between
		// spaces. A fraction is drawn through n with its spaces removed, in a box 'iii' wide and
		// ascent*9/7 high. The whole line is raised by an eleventh of the row height.
		if(t.indexOf('~')>0){	//fraction
			int fracX=0;
			for(int k=0;k<linesfrac[i].length;k++){
				int xx=x+indent+fracX;
				int y2=y+hh*i/lines.length+d-hh*1/11;	//raised to leave room for fractions
				if(linesfrac[i][k].indexOf(" "+fracChar+" ")<0){
					screen.drawString(linesfrac[i][k],xx,y2);
					fracX+=metrics.stringWidth(linesfrac[i][k]);
				}else{
					String frac=linesfrac[i][k].replaceAll(" ","");
					n e=new n(frac);
					n.nspec spec=new n.nspec();
					int h2=metrics.getAscent(); int h3=h2*2/7; 
					int w2=metrics.stringWidth("iii");
					n.sizefont(new String[]{frac},spec,w2,h2+h3);
					Font store=screen.getFont();
					e.paint(screen,spec,xx,y2-h2-h3/2,w2,h2+h3);
					screen.setFont(store);
					fracX+=w2;
				}
			}
		}else screen.drawString(lines[i],x+indent,y+hh*i/lines.length+d);
	}
	if(this!=sents[0]){ //draw a line separating paras
		screen.setColor(Color.darkGray); screen.drawLine(0,y,screenwidth,y);
	}
	((Graphics2D)screen).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
}
}

/**
 * Row of answers shown in shuffled order. selected holds the index into the unshuffled list, which
 * is how click() recognises right answers.
 */
class choice extends mover{
String[] t; int selected=-1,gap,lastselected=-1; short[] order; short len; boolean done,error; 
/**
 * The answer strings are rewritten in the array passed in.
 */
choice(String[]s){ t=s; w=width; h=lineinc; len=(short)t.length;
	int[] vt=new int[len]; int x=0; boolean notall=false;
	for(int i=0; i<len; i++){
		t[i]=u.replaceString(u.replaceString(t[i],"\u00a3\u00a3\u00a3",fractionspec.currency[2]),"\u00a3p\u00a3",fractionspec.currency[3]);
		t[i]=u.replaceString(u.replaceString(t[i],"\u00a3\u00a3",fractionspec.currency[2]),"\u00a3p",fractionspec.currency[3]);
		x+=metrics.stringWidth(t[i]);
		try{ vt[i]=Integer.parseInt(t[i]); }catch(NumberFormatException e){ notall=true; vt[i]=0; }
	}
	// gap spreads the free width evenly over len+1 spaces. With width 14746, answers 6000 units
	// wide in all and 3 answers, gap is 8746/4 = 2186.
	order=u.shuffle(u.select(len,len)); gap=(w-x*16384/screenwidth)/(len+1); dontclear=true;
}
public void paint(Graphics screen, int x0, int y0, int ww, int hh){
	int hws=lineinc*screenheight/16384;
	int gapws=gap*screenwidth/16384;
	int maxm=Integer.MAX_VALUE;
	// A done row shows only the chosen answer, centred, with a tick after it, and a star only if
	// no wrong answer was picked on this row.
	if(done){ screen.setColor(bg2); screen.fillRect(x0,y0,ww,hh); }
	screen.setFont(wordfont); screen.setColor(this==currchoice ? Color.black : Color.gray);
	int d=y0+hws/2+metrics.getAscent()/2;
	int x=x0+gapws;
	int selx=0;
	if(done){ //show correct one
		if(t[selected].indexOf("~")>0){
			String[] selsp=u.getFractionSentParts(t[selected],fracChar);
			int wid=0,wid2=0;
			for(int j=0;j<selsp.length;j++){
				if(selsp[j].indexOf(" "+fracChar+" ")<0) wid+=metrics.stringWidth(selsp[j]);
				else wid+=metrics.stringWidth("iii");
			}
			int fx=x0+ww/2-wid/2;
			for(int j=0;j<selsp.length;j++){
				int y1=d;
				if(selsp[j].indexOf(" "+fracChar+" ")<0){
					screen.drawString(selsp[j],fx+wid2,y1);
					wid2+=metrics.stringWidth(selsp[j]);
				}else{
					String frac=selsp[j].replaceAll(" ","");
					n e=new n(frac);
					n.nspec spec=new n.nspec();
					int h2=metrics.getAscent(); int h3=h2*2/7; 
					int w2=metrics.stringWidth("iii");
					n.sizefont(new String[]{frac},spec,w2,h2+h3);
					Font store=screen.getFont();
					e.paint(screen,spec,fx+wid2,y1-h2-h3/2,w2,h2+h3);
					screen.setFont(store);
					wid2+=w2;
				}
			}
		}else screen.drawString(t[selected],x0+ww/2-metrics.stringWidth(t[selected])/2,d);
		tick.paint(screen,x0+ww/2+metrics.stringWidth(t[selected])/2,y0,ww/6,hh);
		if(!error) star.paint(screen,x0+ww/2+metrics.stringWidth(t[selected])/2+ww/6,y0,screenwidth/8,hh);
		return;
	}
	int m,selstart=0;
	for(int j=0;j<t.length;j++){
		int i=order[j];
		screen.setColor(bg2.brighter());
		if((j&1)==0) //even ones get filled in, odd ones get an outline
			screen.fillRect(x-gapws/2,y0+hh/2-hws/2,metrics.stringWidth(t[i])+gapws,hws);
		else
			screen.drawRect(x-gapws/2,y0+hh/2-hws/2,metrics.stringWidth(t[i])+gapws,hws-1);
		screen.setColor(this==currchoice ? Color.black : Color.gray);
		if(t[i].indexOf("~")>0){
			String[] selsp=u.getFractionSentParts(t[i],fracChar);
			int wid=0,wid2=0;
			for(int jj=0;jj<selsp.length;jj++){
				if(selsp[jj].indexOf(" "+fracChar+" ")<0) wid+=metrics.stringWidth(selsp[jj]);
				else wid+=metrics.stringWidth("iii");
			}
			int fx=x-gapws/2+(metrics.stringWidth(t[i])+gapws)/2-wid/2;
			for(int jj=0;jj<selsp.length;jj++){
				int y1=d;
				if(selsp[jj].indexOf(" "+fracChar+" ")<0){
					screen.drawString(selsp[jj],fx+wid2,y1);
					wid2+=metrics.stringWidth(selsp[jj]);
				}else{
					String frac=selsp[jj].replaceAll(" ","");
					n e=new n(frac);
					n.nspec spec=new n.nspec();
					int h2=metrics.getAscent(); int h3=h2*2/7; 
					// Widens the fraction box by one '0' for each digit beyond two in the longer
					// of e.v and e.d, so a 4-digit value uses 'iii00'.
					int maxe=Math.max(String.valueOf(e.v).length(),String.valueOf(e.d).length());
					String s="";
					for(int k=0;k<maxe-2;k++) s+="0";
					int w2=metrics.stringWidth("iii"+s);
					n.sizefont(new String[]{frac},spec,w2,h2+h3);
					Font store=screen.getFont();
					e.paint(screen,spec,fx+wid2,y1-h2-h3/2,w2,h2+h3);
					screen.setFont(store);
					wid2+=w2;
				}
			}
		}else screen.drawString(t[i],x,d);
		// On the current row with the pointer over it, the answer whose centre is nearest the
		// pointer becomes selected, and off the row nothing is selected. Other rows only find
		// where their selected answer starts.
		if(this==currchoice) if(mouseOver){ m=Math.abs(gamePanel.mousexs-x-metrics.stringWidth(t[i])/2); if(m<maxm){ selected=i; selstart=x; maxm=m; } }
		else selected=-1; else if(i==selected) selstart=x;
		x+=metrics.stringWidth(t[i])+gapws;
	}
	// A pointer above the row also clears the selection.
	if(this==currchoice && gamePanel.mouseys<x0) selected=-1;
	if(selected>=0){
		screen.setColor(Color.red); screen.drawRect(selstart-gapws/2,y0+hh/2-hws/2,metrics.stringWidth(t[selected])+gapws,hws-1);
	}
	lastselected=selected;
}
/**
 * Repeats paint's nearest-centre search starting from the row's own x. It does not change
 * selected, but it clears ended when the answer under the pointer differs from the one paint
 * chose.
 */
void getselected(){ if(done) return; 
	int maxm=Integer.MAX_VALUE,m; int sel=selected; int leftskip=0;
	int gapws=gap*screenwidth/16384;
	int xs=x*screenwidth/16384+gapws;
	if(mouseOver){
		for(int j=0;j<t.length;j++){
			int i=order[j];
			if((m=Math.abs(gamePanel.mousexs-xs-metrics.stringWidth(t[i])/2))<maxm){ sel=i; maxm=m; }
			xs+=metrics.stringWidth(t[i])+gapws;
		}
	}else sel=-1;
	if(sel!=selected) ended=false;
}

}
}
