/*
 * Runs a pairing game in which the operands of a batch of sums are scattered on screen as labelled
 * blobs, and a prompt shows each sum's operator and result with both operands hidden. The player
 * hovers to select a blob, clicks to pick it up, and drops it beside or below another unused blob;
 * click checks the pair against the prompt. Blobs are built lazily by setup1 on the first
 * afterDraw, and afterDraw then chooses the next prompt whenever the wantnext time passes. The
 * shared fields selected and selected2 link hovering in afterDraw, the check in click and
 * highlighting in blob.paint. After sumtot prompts the blobs drift apart through startspread.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.noise;
import shark.onesum;
import shark.randrange_base;
import shark.sharkGame;
import shark.sum;
import shark.u;

public class pick2 extends sharkGame {
 /**
  * Number of prompts in one round; setup1 creates two blobs per prompt.
  */
 int sumtot=10;
 Font f;FontMetrics m;
 blob blobs[];int blobtot;
 /**
  * Indexes into blobs: selected is the hovered or held blob, selected2 its drop partner; -1 means
  * none.
  */
 int selected = -1,selected2 = -1,margin = 409,blobw = 409;onesum sums[];
 /**
  * wantnext is the game time at which afterDraw should show the next prompt, or 0 while none is
  * pending.
  */
 command command;long wantnext; boolean spreading; randrange_base rrx[],rry[],rrc[];
 long lastspread;int curr = -1;boolean isfraction;boolean vulgar=fractionspec.hasvulgar();
 /**
  * got counts finished prompts; it starts at -1 because afterDraw adds one before showing the
  * first prompt.
  */
 n.nspec nspec=new n.nspec();int lastmx,lastmy,hh,got=-1;boolean isratio=fractionspec.hasratio();
 mover mess;
 public pick2(){
  errors=gamescore1=true;peeps=peep=wantspeed=false;
  gamePanel.clearWholeScreen=true;
  // Fraction games take their sums from fractionspec, while others use a shuffled, simplified
  // batch of the current sum type.
  if (rgame.currsum.isfraction){
   isfraction=true;sums=fractionspec.getsums(100,100);
  }else{
   sums=rgame.currsum.shuffled(200); sum.simplify(sums);
  }
  // In vulgar mode each sum's second fraction is rebuilt from its own numerator and denominator,
  // and that fraction becomes the prompt's answer.
  if (vulgar)for (int i=0;i<sums.length;i++) sums[i].n_numbers[1]=new n(sums[i].n_numbers[1].v,sums[i].n_numbers[1].d);
  buildTopPanel();help(vulgar?"help_picktwov":"help_picktwo");
  // Recording the mouse position here means hover selection in afterDraw waits until the mouse
  // actually moves.
  wantnext=gtime();lastmx=gamePanel.mousex;lastmy=gamePanel.mousey;
 }
 void setup1(){
  String sss[],v1="1000:1000";
  sss=new String[sumtot];
  // i%sums.length reuses sums when the batch holds fewer than sumtot.
  for (int i=0;i<sumtot;i++) sss[i]=u.strip(sums[i%sums.length].display(),' ');
  if (isfraction)n.sizefont(sss,nspec,screenwidth/6,screenheight*sumtot/(sumtot+1));
  if (isratio)f=sizeFont(new String[]{v1},screenwidth/6,screenheight/(sumtot+1));
  else f=sizeFont(sss,screenwidth/6,screenheight*sumtot/(sumtot+1));
  m=getFontMetrics(f);hh=defh/(sumtot+1);
  int textw=isratio?m.stringWidth(v1):u.getdim(sss,m,0).width;
  // The text width is rescaled from pixels to units of 16384 per screen width so it can be
  // compared with blob positions.
  textw=textw*16384/screenwidth;
  blobs=new blob[sumtot*2];blobtot=0;int x,y;boolean OK;
  while (blobtot<blobs.length){
   // Rejection sampling retries until a spot is at least hh away vertically or textw away
   // horizontally from every placed blob.
   OK=true;x=textw/2+u.rand(defh-textw/2-textw);y=hh+u.rand(defh-hh*2);
   for (int j=0;j<blobtot;j++) 
    if (Math.abs(y-blobs[j].y)<hh && Math.abs(x-blobs[j].x)<textw) OK=false;
   if (OK){
    if (vulgar) {
     // Blobs 2k and 2k+1 hold the two parts of sum k mod sums.length. In vulgar mode the even blob
     // takes the numerator and the odd one the denominator.
     if (blobtot%2==0) addMover(blobs[blobtot]=new blob(sums[(blobtot/2)%sums.length].n_numbers[0].v,blobtot),x,y);
     else addMover(blobs[blobtot]=new blob(sums[(blobtot/2)%sums.length].n_numbers[0].d,blobtot),x,y);
    } else if (isratio){
     if (blobtot%2==0) addMover(blobs[blobtot]=new blob(sums[(blobtot/2)%sums.length].n_numbers[0].v,blobtot),x,y);
     else addMover(blobs[blobtot]=new blob(sums[(blobtot/2)%sums.length].n_numbers[0].d-sums[(blobtot/2)%sums.length].n_numbers[0].v,blobtot),x,y);
    } else if (isfraction) addMover(blobs[blobtot]=new blob(sums[(blobtot/2)%sums.length].n_numbers[blobtot%2],blobtot),x,y);
    else addMover(blobs[blobtot]=new blob(sums[(blobtot/2)%sums.length].numbers[blobtot%2],blobtot),x,y);
    blobtot++;
   }
  }
  if(vulgar) mess=showmessage(rgame.getParm("vulgarmess"),defh/6,0,defh,hh,Color.red);
 }
 /**
  * Clearing blobs makes the next afterDraw run setup1 again, and resetting wantnext makes a new
  * first prompt appear at once.
  */
 public void restart(){gamePanel.removeAllMovers();super.restart();got=-1;curr=-1;blobs=null;command=null;wantnext=gtime();if (spreading) endspread();}
 /**
  * The parameter lastspread is the current time, and the field this.lastspread holds the time of
  * the previous spreading frame.
  */
 public void afterDraw(long lastspread){ //overriden from sharkgame
  if (blobs==null) setup1();
  if (wantnext!=0 && this.gtime>wantnext){
   wantnext=0;
   if (command!=null){
    removeMover(command);command=null;
   }
   got=got+1;
   // Once every prompt is used, the round is scored and the blobs begin drifting.
   if (got>=sumtot){exitbutton(defh/2);score(gametot1);startspread();
   }else{
    if (delayedflip&&!completed) flip();
    curr=(curr+1)%sums.length;
    // The first pass prefers the sum whose own two blobs are both still unused. The curr<sumtot
    // test stops the search before curr*2+1 would index past blobs when sums is longer than
    // sumtot.
    for (int i=0;i<sums.length&&curr<sumtot;i++,curr=(curr+1)%sums.length){// maybe we know already?
     if (blobs[curr*2].used==false && blobs[curr*2+1].used==false){
      command=new command(sums[curr]);return;
     }
    }
    // The second pass pairs even blobs with odd blobs in their original order and looks for any
    // sum they match, so leftover blobs from different sums can still form a prompt.
    for (int i=0;i<blobs.length;i+=2) if (blobs[i].used==false){
     for (int j=1;j<blobs.length;j+=2){
      if (blobs[j].used==false){
       for (int k=0;k<sums.length;k++,curr=(curr+1)%sums.length){
        if (vulgar){
         if (u.HCF(blobs[i].val,blobs[j].val)>1 && (new n(blobs[i].val,blobs[j].val).equals(sums[curr].n_numbers[0])||new n(blobs[j].val,blobs[i].val).equals(sums[curr].n_numbers[0]))){
          command=new command(sums[curr]);return;
         }
        }else if (isratio){
         if (blobs[i].val*(sums[curr].n_numbers[0].d-sums[curr].n_numbers[0].v)==blobs[j].val*sums[curr].n_numbers[0].v){
          command=new command(sums[curr]);return;
         }
        }else if (isfraction){
         if ( n.e(sums[curr].n_numbers[0], blobs[i].fr) && n.e(sums[curr].n_numbers[1], blobs[j].fr)) {
          command=new command(sums[curr]);return;
         }
        } else if (sums[curr].numbers[0]==blobs[i].val && sums[curr].numbers[1]==blobs[j].val) {
         command=new command(sums[curr]);return;
        }
       }
      }
     }
    }
    // The third pass accepts any two unused blobs in either order.
    for (int i=0;i<blobs.length;i++) if (blobs[i].used==false){
     for (int j=i+1;j<blobs.length;j++){
      if (blobs[j].used==false){
       for (int k=0;k<sums.length;k++,curr=(curr+1)%sums.length){
        if (vulgar){
         if (u.HCF(blobs[i].val,blobs[j].val)>1 && (new n(blobs[i].val,blobs[j].val).equals(sums[curr].n_numbers[0])||new n(blobs[j].val,blobs[i].val).equals(sums[curr].n_numbers[0]))){
          command=new command(sums[curr]);return;
         }
        }else if (isratio){
         if ((blobs[i].val*(sums[curr].n_numbers[0].d-sums[curr].n_numbers[0].v)==blobs[j].val*sums[curr].n_numbers[0].v) || (blobs[j].val*(sums[curr].n_numbers[0].d-sums[curr].n_numbers[0].v)==blobs[i].val*sums[curr].n_numbers[0].v)){
          command=new command(sums[curr]);return;
         }
        }else if (isfraction){
         if (( n.e(sums[curr].n_numbers[0], blobs[i].fr) && n.e(sums[curr].n_numbers[1], blobs[j].fr))|| ( n.e(sums[curr].n_numbers[1], blobs[i].fr) && n.e(sums[curr].n_numbers[0], blobs[j].fr))
          ) {
          command=new command(sums[curr]);return;
         }
        } else if (sums[curr].numbers[0]==blobs[i].val && sums[curr].numbers[1]==blobs[j].val|| sums[curr].numbers[1]==blobs[i].val && sums[curr].numbers[0]==blobs[j].val){
         command=new command(sums[curr]);return;
        }
       }
      }
     }
    }
    // The last pass gives up on finding a ready-made pair. It takes a sum that one unused blob i
    // fits, then relabels blob j to the missing operand, so every prompt can still be answered.
    for (int i=0;i<blobs.length;i++) if (blobs[i].used==false){ // just maybe can do something - even if you can't get the answer yet.
     for (int j=i+1;j<blobs.length;j++){
      if (blobs[j].used==false){
       for (int k=0;k<sums.length;k++,curr=(curr+1)%sums.length){
        if (vulgar){
         // Example: if the answer fraction is 2/3 and blob i shows 8, then 8>2 and 8%2==0, so blob
         // j becomes 8*3/2=12, and 8/12 reduces to 2/3 with a common factor of 4.
         if (blobs[i].val>sums[curr].n_numbers[1].v && blobs[i].val%sums[curr].n_numbers[1].v==0) {
          command=new command(sums[curr]);
          blobs[j].val=blobs[i].val*sums[curr].n_numbers[1].d/sums[curr].n_numbers[1].v;
          blobs[j].s=String.valueOf(blobs[j].val);
          blobs[j].w=m.stringWidth(blobs[j].s)*16384/screenwidth;
          return;
         }else if (blobs[i].val>sums[curr].n_numbers[1].d && blobs[i].val%sums[curr].n_numbers[1].d==0) {
          command=new command(sums[curr]);
          blobs[j].val=blobs[i].val*sums[curr].n_numbers[1].v/sums[curr].n_numbers[1].d;
          blobs[j].s=String.valueOf(blobs[j].val);
          blobs[j].w=m.stringWidth(blobs[j].s)*16384/screenwidth;
          return;
         }
        }else if (isratio){
         // For a ratio of 2/5, a blob showing 2 makes blob j equal to 3, and a blob showing 3
         // makes blob j equal to 2.
         if (blobs[i].val==sums[curr].n_numbers[0].v) {
          command=new command(sums[curr]);
          blobs[j].val=sums[curr].n_numbers[0].d-sums[curr].n_numbers[0].v;
          blobs[j].s=String.valueOf(blobs[j].val);
          blobs[j].w=m.stringWidth(blobs[j].s)*16384/screenwidth;
          return;
         }else if (blobs[i].val==sums[curr].n_numbers[0].d-sums[curr].n_numbers[0].v) {
          command=new command(sums[curr]);
          blobs[j].val=sums[curr].n_numbers[0].v;
          blobs[j].s=String.valueOf(blobs[j].val);
          blobs[j].w=m.stringWidth(blobs[j].s)*16384/screenwidth;
          return;
         }
        }else if (isfraction){
         if (n.e(sums[curr].n_numbers[0],blobs[i].fr)) {
          command=new command(sums[curr]);
          blobs[j].fr=sums[curr].n_numbers[1];
          blobs[j].s=u.strip(blobs[j].fr.toString(),'\uff80');
          return;
         } else if (n.e(sums[curr].n_numbers[1],blobs[i].fr)) {
          command=new command(sums[curr]);
          blobs[j].fr=sums[curr].n_numbers[0];
          blobs[j].s=u.strip(blobs[j].fr.toString(),'\uff80');
          return;
         }
        } else {
         // For 7+5=12, a blob showing 7 makes blob j equal to 5, and a blob showing 5 makes blob j
         // equal to 7.
         if (sums[curr].numbers[0]==blobs[i].val) {
          command=new command(sums[curr]);
          blobs[j].val=sums[curr].numbers[1];
          blobs[j].s=u.numberwithcommas(sums[curr].numbers[1]);
          return;
         } else if (sums[curr].numbers[1]==blobs[i].val) {
          command=new command(sums[curr]);
          blobs[j].val=sums[curr].numbers[0];
          blobs[j].s=u.numberwithcommas(sums[curr].numbers[0]);
          return;
         }
        }
       }
      }
     }
    }
   }
  }else if (spreading){
   int dxall[]=new int[blobtot],dyall[]=new int[blobtot];
   for (int j=0;j<blobtot;j++){
    // Each blob's step is the time difference multiplied by its random rate and by
    // defh/blob.speed, so the drift depends on elapsed time and not on frame rate.
    dxall[j]=(int)((this.lastspread-lastspread)*rrx[j].next(lastspread)*defh/blob.speed);
    dyall[j]=(int)((this.lastspread-lastspread)*rry[j].next(lastspread)*defh/blob.speed);
   }
   for (int i=0;i<blobs.length;i++) if (blobs[i].dead==false) {
    // Horizontal position is clamped to within defh/12 outside either edge, while vertical
    // position is left unclamped.
    blobs[i].x=blobs[i].tox=Math.max(-defh/12,Math.min(defh+defh/12,blobs[i].tox+=dxall[i]));
    blobs[i].y=blobs[i].toy+=dyall[i];
    blobs[i].col=u.mix(blobs[i].col1,blobs[i].col2,rrc[i].next(lastspread),1000);
   }
   this.lastspread=lastspread;
  } else if (gamePanel.mousemovertot==0 && (gamePanel.mousex!=lastmx || gamePanel.mousey!=lastmy)){
   int ds=Integer.MAX_VALUE,d,dx,dy;
   for (int i=0;i<blobtot;i++) if (blobs[i].used==false){
    // Blob positions are converted from defh units to screen pixels, and the unused blob with the
    // smallest squared distance to the mouse becomes selected.
    dx=gamePanel.mousexs-blobs[i].x*screenwidth/defh;dy=gamePanel.mouseys-blobs[i].y*screenheight/defh;
    if ((d=dx*dx+dy*dy)<ds){selected=i;ds=d;}
   }
  }else if (gamePanel.mousemovertot>0){
   // While a blob is held, the partner is the first unused blob within one digit width of the held
   // blob. Outside vulgar mode that means on the same row and just right of its right edge; in
   // vulgar mode it means directly below the underline drawn at bot.
   int sx=m.charWidth('0')*defh/screenwidth;selected2=-1;
   for (int i=0;i<blobs.length;i++) if (selected!=i) if (blobs[i].used==false) {
    if((vulgar && Math.abs(blobs[selected].bot-blobs[i].top)*defh/screenheight<hh/3 && Math.abs(blobs[selected].x-blobs[i].x)<=sx) || (vulgar==false && Math.abs(blobs[selected].y-blobs[i].y)<hh/3 && Math.abs(blobs[selected].x+blobs[selected].w-blobs[i].x)<=sx )) {
     selected2=i;break;
    }
   }
  }
 }
 void startspread(){
  // Turning off whole-screen clearing and turning on trails lets moving blobs leave streaks.
  gamePanel.clearWholeScreen=false;
  gamePanel.makingtrails=true;gamePanel.copyall=true;
  rrx=new randrange_base[blobtot];rry=new randrange_base[blobtot];rrc=new randrange_base[blobtot];
  for (int i=0;i<blobtot;i++){
   // Each blob gets its own random x rate, y rate and colour blend; rrc starts at 0 so colours
   // begin at col1.
   rrx[i]=new randrange_base(-100,100,100);rry[i]=new randrange_base(-110,100,100);rrc[i]=new randrange_base(0,1000,2000);rrc[i].currval=0;
  }
  spreading=true;lastspread=gtime;
  for (int i=0;i<blobs.length;i++) {
   blobs[i].keepMoving=true;blobs[i].dontclear=true;
  }
 }
 void endspread(){
  gamePanel.clearWholeScreen=true;gamePanel.makingtrails=false;gamePanel.copyall=true;
  rrx=rry=rrc=null;spreading=false;
 }
 public boolean click(int x,int y){ //overriden from sharkgame
  // A click inside the message band is ignored. Any other click dismisses the message and then
  // goes on to be handled.
  if (mess!=null){
   if (gamePanel.mousey<=mess.h) return false;
   mess.kill=true;mess=null;
  }
  // With nothing held the click picks up the hovered blob. With a blob held it tries to complete
  // the pair.
  if (selected>=0&&gamePanel.mousemovertot==0) blobs[selected].pickup();else if (gamePanel.mousemovertot>0) {
   if (selected2<0){
    // When the proximity test in afterDraw found no partner, a blob containing the click point is
    // used instead.
    for (int i=0;i<blobs.length;i++) if (i!=selected) if (blobs[i].used==false) if (new Rectangle(blobs[i].x,blobs[i].y,blobs[i].w,blobs[i].h).contains(gamePanel.mousex,gamePanel.mousey)) {
     selected2=i;break;
    }
   }
   if (selected2>=0){
    boolean yes;
    int v=0,rem=0;
    if (vulgar){
     // In vulgar mode the pair must equal the answer and share a factor above 1. For example, 4/6
     // is accepted for 2/3, but 2/3 itself is not.
     yes=new n(blobs[selected].val,blobs[selected2].val).equals(command.n_answer) && u.HCF(blobs[selected].val,blobs[selected2].val)>1;
    }else if (isratio){
     // This is a cross-multiplication test. For an answer of 2/5, blobs 4 and 6 pass because 4*3
     // equals 6*2.
     yes=blobs[selected].val*(command.n_answer.d-command.n_answer.v)==blobs[selected2].val*command.n_answer.v;
    }else if (isfraction)  yes=n.e(n.perform(blobs[selected].fr, command.op, blobs[selected2].fr),command.n_answer);
    else {
     if (command.op=='+'){
      v=blobs[selected].val+blobs[selected2].val;
     }else if (command.op=='-'){
      v=blobs[selected].val-blobs[selected2].val;
     }else if (command.op==u.mult){
      v=blobs[selected].val*blobs[selected2].val;
     }else if (command.op==u.div){
      // Division compares both the quotient and the remainder: 17 and 5 give 3 remainder 2.
      v=blobs[selected].val/blobs[selected2].val;
      rem=blobs[selected].val%blobs[selected2].val;
     }
     yes=v==command.answer && rem==command.rem;
    }
    if (yes){
     gamescore(1);
     blob b;
     gamePanel.drop(blobs[selected]);blobs[selected].used=true;
     if (vulgar)blobs[selected].setsumvulgar(blobs[selected].val,blobs[selected2].val);
     else if (isratio)blobs[selected].setsumratio(blobs[selected].val,blobs[selected2].val);
     else if (isfraction && !isratio )blobs[selected].setsum(blobs[selected].fr, blobs[selected2].fr);
     else blobs[selected].setsum(blobs[selected].val,blobs[selected2].val);
     // The held blob stays as the finished sum, and its partner is hidden by setting dead.
     b=blobs[selected2];blobs[selected2].dead=true;b.used=true;
     // The one-second delay shows the solved sum before afterDraw picks the next prompt.
     wantnext=gtime+1000;
     if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(0)) return true;
    }else{
     // A wrong pair shows the expected answer and returns the held blob to where it was picked up.
     noise.groan();gamescore(-1);error(vulgar?command.n_answer.toString():command.s);blobs[selected].drop();
    }
    selected2=-1;selected=-1;lastmx=gamePanel.mousex;lastmy=gamePanel.mousey;return true;
   }else {blobs[selected].drop();}
  }
  return true;
 }
 /**
  * speed is the divisor that turns elapsed time into drift distance during spreading.
  */
 class blob extends mover{static final int speed=300000;
  Color col=Color.black,oldcol,col1=yellow(),col2=u.brightcolor();
  int val,pos;n fr; boolean used,dead;String s,olds;int oldx,oldy,oldw;int bot,top;
  blob(int val,int pos){this.val=val;this.pos=pos;s=u.numberwithcommas(this.val);w=m.stringWidth(s)*defh/screenwidth;h=hh;}
  blob(n nn,int pos){this.fr=nn; this.pos=pos;w=this.fr.width(nspec)*defh/screenwidth;s=u.strip(this.fr.toString(),'\uff80');h=hh;}
  blob(String s,int val,int pos){this.val=val;this.pos=pos;this.s=s;w=m.stringWidth(this.s)*defh/screenwidth;h=hh;
  }
  /**
   * The colour, position, text and width are saved so drop can restore them, and the operator is
   * appended so the held blob reads, for example, "7+".
   */
  void pickup(){oldcol=this.col;oldx=this.x;oldy=this.y;this.col=Color.red;olds=s;oldw=w;if (vulgar==false) s=s+command.op;
   w=(isfraction&&isratio==false&&vulgar==false?n.width(nspec,s):m.stringWidth(s))*defh/screenwidth;
   gamePanel.attachToMouse(this);
   // The mover's mx and my offsets are clamped to between minus the width or height and zero.
   mx=Math.max(-w,Math.min(0,mx));my=Math.max(-h,Math.min(0,my));
  }
  void drop(){gamePanel.drop(this);this.col=oldcol;this.moveto(oldx,oldy,500);w=oldw;s=olds;}
  void setsum(int xx,int yy){
   // Builds the completed sum, such as "7+5=12", and adds the remainder text when the division
   // leaves a remainder.
   gamePanel.drop(this);s=u.numberwithcommas(xx)+command.op+String.valueOf(yy)+"="+u.numberwithcommas(command.answer);
   if (command.rem>0) s=s+onesum.remtext+u.numberwithcommas(command.rem);
   col=yellow();w=m.stringWidth(s)*defh/screenwidth;
  }
  void setsum(n n1,n n2){
   gamePanel.drop(this);s=u.strip(n1.toString()+command.op+n2.toString()+"="+command.n_answer.toString(),'\uff80');
   if (command.rem>0) s=s+onesum.remtext+u.numberwithcommas(command.rem);
   col=yellow();w=m.stringWidth(s)*defh/screenwidth;
  }
  void setsumratio(int xx,int yy){
   gamePanel.drop(this);s=u.numberwithcommas(xx)+':'+u.numberwithcommas(yy)+"="+command.n_answer.display();
   col=yellow();w=m.stringWidth(s)*defh/screenwidth;
  }
  void setsumvulgar(int xx,int yy){
   // The (byte)2 form of n is drawn by n.paint as a stacked fraction followed by " = " and the
   // answer.
   gamePanel.drop(this);s=new n(xx,yy,(byte)2).toString()+" = "+command.n_answer.toString();
   col=yellow();w=n.width(nspec,s)*defh/screenwidth;
  }
  public void paint(Graphics g,int x,int y,int w,int h){ //overriden from mover
   if (dead) return;
   g.setFont(f);
   // Because && binds first, a blob turns red if it is unused and selected, or if it is the
   // partner, whether used or not.
   if (used==false && pos==selected||pos==selected2) g.setColor(Color.red);
   else g.setColor(col);
   if (vulgar) {
    top=y+h/2-m.getAscent()/2;
    if (used) n.paint(g, nspec,s, x,y, w,h );
    else g.drawString(s,x+w/2-m.stringWidth(s)/2,y+h/2+m.getAscent()/2);
    // The underline below a held vulgar blob sets bot, which afterDraw compares with other blobs'
    // top to detect a fraction being stacked.
    if (gamePanel.movesWithMouse(this)) g.fillRect(x+w/2-m.stringWidth(s)/2,bot=y+h/2+m.getAscent()/2+2,m.stringWidth(s),2); 
   }else if (isfraction &&isratio==false ) n.paint(g, nspec, s, x,y, w,h );
   else g.drawString(s,x+w/2-m.stringWidth(s)/2,y+h/2+m.getAscent()/2);
   // A hovered blob gets an outline: the full box for ratios, otherwise an h-by-h square centred
   // on the text.
   if (used==false && pos==selected&&gamePanel.mousemovertot==0) if (isratio) g.drawRect(x,y,w,h);else g.drawRect(x+w/2-h/2,y,h,h);
  }
 }
 /**
  * Shows the current prompt at the top left; click reads its op, answer, rem and n_answer to judge
  * each pair.
  */
 class command extends mover{
  String s,s2;char op;int answer,rem,savex;n n_answer;
  command(onesum o){
   op=o.ops.charAt(0);
   if (vulgar) { 
    // s is only a placeholder in vulgar mode, because paint draws the stacked question marks and
    // the answer fraction itself.
    n_answer=o.n_numbers[1]; s="? = 99";
    w=nspec.m.stringWidth("9 = 9")*defh/screenwidth;
   } else if (isratio) {
    n_answer=o.n_numbers[1]; s="? : ? = "+o.n_numbers[1].display();op=':';
    w=m.stringWidth(s+"  ")*defh/screenwidth;
   } else if (isfraction) {
    n_answer=o.n_numbers[2]; s="? "+op+" ? = "+u.strip(n_answer.toString(),'\uff80');
    w=n.width(nspec,s+"  ")*defh/screenwidth;
   }else{
    // Negative remainders are clamped to 0, so the remainder text appears only for a positive rem.
    answer=o.numbers[2];rem=Math.max(0,o.rem);s="? "+op+" ? = "+u.numberwithcommas(answer);
    if (rem>0) s=s+' '+onesum.remtext+' '+u.numberwithcommas(rem);
    w=m.stringWidth(s+"  ")*defh/screenwidth;
   }
   h=hh;addMover(this,0,0);
  }
  public void paint(Graphics g,int x,int y,int w,int h){
   // The red background is at least as wide as the text, so long prompts are not clipped.
   int sw;sw=Math.max(m.stringWidth(s),w);
   g.setFont(f);g.setColor(Color.red); g.fillRect(x,y,sw,h);g.setColor(Color.white);
   if (vulgar) {
    // The two question marks sit above and below a bar to form a blank fraction, followed by "="
    // and the answer's numerator and denominator centred over a bar of the wider width.
    g.setFont(nspec.ff);g.drawString("?",x,y+h/2-2);g.drawString("?",x,y+1+h/2+nspec.fm.getAscent());
    g.fillRect(x,y+h/2,nspec.fm.charWidth('?'),2);
    x=x+nspec.m.stringWidth("? ");
    g.setFont(nspec.f);g.drawString("=",x,y+h/2+nspec.m.getAscent()/2);
    x=x+nspec.m.stringWidth("= ");
    g.setFont(nspec.ff);
    String s1,s2;s1=String.valueOf(n_answer.v);s2=String.valueOf(n_answer.d);
    int w1=nspec.fm.stringWidth(s1),w2=nspec.fm.stringWidth(s2);int dx=Math.max(w1,w2);
    g.drawString(s1,x+(dx-w1)/2,y+h/2-2);g.drawString(s2,x+(dx-w2)/2,y+1+h/2+nspec.fm.getAscent());
    g.fillRect(x,y+h/2,dx,2);          
   }else if (isfraction && isratio==false ) n.paint(g, nspec, s, x,y, sw,h );
   else g.drawString(s,savex=x+sw/2-m.stringWidth(s)/2,y+h/2+m.getAscent()/2);
  }
 }
}
