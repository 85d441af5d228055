/*
 * Runs a drag-and-match game in which each value has a partner card, and the player drags each
 * partner onto its match. setup builds the pairs in vals (from ratio strings, fraction sums,
 * fraction values or whole-number sums), makes two person sprites per pair, scatters the p1 half
 * in non-overlapping rows and calls next, which hands p2[curr] to the mouse. click uses together
 * to see whether the carried person touches an unused p1, then match to judge the pair; a correct
 * join is scored, and wantnext makes afterDraw call next about one second later. Once every p2 is
 * placed, next starts the dance, which paint then animates. Positions and sizes are kept in a
 * 16384-unit virtual space and scaled to screen pixels when drawn.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.nmover;
import shark.noise;
import shark.onesum;
import shark.sharkGame;
import shark.sharkImage;
import shark.student;
import shark.sum;
import shark.u;
import shark.wordlist;

/** 
There are N friends who are trying to match up in pairs -- all those who represent the same number go together, 
but of course this needs to be managed tactfully (through dragging). You have to get all the pairs right. 
When it's all done, all the happy couples dance around in a circle.
 */

public class friends extends sharkGame {
	/**
	 * minwidth starts at 16384 and maxwidth at 0 so that the first personx call sets both; later
	 * calls widen the range.
	 */
	int minwidth=16384;
	int maxwidth=0;
	int minheight=3277;
	int maxheight=16384/4;
	int cardtot;
	int wordtot;
 int remains;
 n[] nn;
 onesum[] sums;
 String[] oplist;
 String[] vals; //This keeps the two halves apart
 static final int SUMS=8;
	/**
	 * Base period of the ending dance; next delays and paint's circle speed are built from it.
	 */
	int cycletime=2000+u.rand(1000);
 long dancetime2;
 long dancetime3;
 sharkImage[] ppm;
 person[] p1;
 person[] p2;
 n.nspec nspec;
 n.nspec nspec2;
 nmover pickup;
 /**
  * Starts at -1 so that the first next() call carries p2[0].
  */
 int curr=-1;
 long wantnext;
 byte[] types;
 boolean onscreen;
 Font f;
 FontMetrics m;
 int commonval;
 String commontext;
 String commonop;
 boolean compareany;
 /**
  * Marks cards that person draws through an nmover instead of as plain text.
  */
 boolean[] notval;
 boolean isfraction;
 byte dtype;
 int maxd;
 boolean justratio;
 boolean rounding=fractionspec.round()>=0;
 String[] rstrings;
 String[] display;

 int oldscreenwidth;
 boolean dancing;
 int[] rowtot;

 public friends() {
  super();
  errors=true;
  wantspeed=false;
  listen=false;
  peep=false;
  gamePanel.showSprite=false;
  blockSprite=true;
  gamePanel.clearWholeScreen=true;
  clickonrelease=true;
  nspec=new n.nspec();
  setup();
  buildTopPanel();
  help("help_friends");
  help(commonop!=null?"help_friendscomm":sums!=null&&!fractionspec.compare?"help_friendssum":"help_friends");
	 }



 void setup() {
  int j;
  // Fraction games take one of three layouts (ratio strings, pure sums, single values); other
  // games use whole-number sums.
  if(rgame.currsum.isfraction) {
   isfraction=true;
   if(fractionspec.hasjustratio()) {
    justratio=true;
    rstrings=fractionspec.getstring(SUMS,SUMS,false);
    display=new String[]{fractionspec.notinprop,"","2 "+u.mults,"3 "+u.mults,"4 "+u.mults,"5"+u.mults};
    nn=new n[rstrings.length];
    for(int i=0;i<rstrings.length;i++) {
     int[] r=fractionspec.ratios(rstrings[i]);
     nn[i]=new n(r[0],1);
    }
    wordtot=(short)rstrings.length;
    cardtot=(short)(wordtot*2);
    vals=new String[cardtot];
    notval=new boolean[cardtot];
    for(int i=0;i<wordtot;i++) {
     // The left half is the text before the first space; the right half starts two characters
     // after that space and stops at the next space, so for a string shaped like "3 :6 x" the
     // halves are "3" and "6".
     vals[i*2]=rstrings[i].substring(0,j=rstrings[i].indexOf(' '));
     vals[i*2+1]=rstrings[i].substring(j+2,rstrings[i].indexOf(' ',j+2));
    }
   } else
   if(fractionspec.aresums&&!fractionspec.hasratio()&&!fractionspec.hasvulgar()&&!fractionspec.hasimproper()&&!rounding&&!fractionspec.compare) {
    sums=fractionspec.getsums(SUMS,SUMS);
    wordtot=(short)sums.length;
    cardtot=(short)(wordtot*2);
    oplist=sum.oplist(sums);
    vals=new String[cardtot];
  notval=new boolean[cardtot];
    // When allsame returns 2, the sums share their operator and result, so the banner reads "? op
    // ? = result" and each half is one operand.
    if(sum.allsame(sums)==2) {
     commontext="? "+sums[0].ops.charAt(0)+" ? = "+sums[0].n_numbers[2].toString();
     commonop=sums[0].ops.substring(0,1);
     for(int i=0;i<wordtot;i++) {
      vals[i*2]=u.strip(sums[i].n_numbers[0].toString(),'\uff80');
      vals[i*2+1]=u.strip(sums[i].n_numbers[1].toString(),'\uff80');
     }
     // Shorter people leave room for the commonmess banner; setup's layout reserves 16384/12 at
     // the top for it.
     maxheight=3754;
     minheight=maxheight-819;
    } else {
    for(int i=0;i<wordtot;i++) {
     vals[i*2]=sums[i].left();
     vals[i*2+1]=sums[i].right();
    }
    }
   } else {
    nn=fractionspec.getn(SUMS,SUMS);
    if(fractionspec.hascurrency()||fractionspec.haspercent()) u.shuffle(nn);
    wordtot=(short)nn.length;
    cardtot=(short)(wordtot*2);
    vals=new String[cardtot];
    notval=new boolean[cardtot];
    // dtype and maxd come from the largest value and are used by every nmover that person builds.
    if(!fractionspec.compare) {
    dtype=wordlist.choosetype(n.max(nn)); //See if one dominant type -- assume same for all presently
    maxd=n.max(nn).roundup();
    }
    for(int i=0;i<wordtot;i++) {
     if(fractionspec.compare) {
      vals[i*2]=fractionspec.type1(nn[i]).toString();
      vals[i*2+1]=fractionspec.type2(nn[i]).toString();
      // In compare mode, a pair whose two forms print the same has its even card drawn as an
      // nmover, so the two cards still look different.
      if(vals[i*2].equals(vals[i*2+1])) notval[i*2]=true;
     }
     else {
     vals[i*2]=nn[i].toString();
     vals[i*2+1]=nn[i].toString();
     // Both halves carry the same text, so the even card is shown as an nmover picture and the odd
     // card as text.
     notval[i*2]=true;
     }
	 }
   }
  } else {
   sums=rgame.currsum.shuffled(SUMS);
   // Pads the set to SUMS by repeating it; with 3 sums the copies are 3, 3 and 2 long, filling all
   // 8 slots.
   if(sums.length<SUMS) {
    onesum[] sums2=new onesum[SUMS];
    for(int i=0,step=0;i<SUMS;i+=step) {
     step=Math.min(sums.length,SUMS-i);
     System.arraycopy(sums,0,sums2,i,step);
    }
    sums=sums2;
   }
   wordtot=(short)sums.length;
   cardtot=(short)(wordtot*2);
   oplist=sum.oplist(sums);
   vals=new String[cardtot];
   notval=new boolean[cardtot];
   for(int i=0;i<wordtot;i++) {
    // The spaces round the remainder text stay, as sum.sameval needs them.
    String s=u.replaceString(u.addcommas(u.strip(sums[i].display(),' ')),onesum.remtext," "+onesum.remtext+" ");
    // Each sum is split at '=' into its left and right sides.
    int p=s.indexOf('=');
    vals[i*2]=s.substring(0,p);
    vals[i*2+1]=s.substring(p+1);
   }
   if(oplist.length==1) {
    switch(sum.allsame(sums)) {
     // Each c2 display is split at the operator into the two halves, and c1's value becomes the
     // target that match checks the pair against.
     case 1 :{
     commonval=sums[0].c1.getval();
     commonop=oplist[0].substring(1);
     for(int i=0;i<wordtot;i++) {
      String s=u.addcommas(u.strip(sums[i].c2.display(null),' '));
      int p=s.indexOf(commonop);
      vals[i*2]=s.substring(0,p);
      vals[i*2+1]=s.substring(p+1);
     }
     commontext=sums[0].displayonly(0);
     break;
    }
    case 2:{
     // Mirror of case 1: each c1 display is split at the operator, and c2's value becomes the
     // target.
     commonval=sums[0].c2.getval();
     commonop=oplist[0].substring(0,1);
     for(int i=0;i<wordtot;i++) {
      String s=u.addcommas(u.strip(sums[i].c1.display(null),' '));
      int p=s.indexOf(commonop);
      vals[i*2]=s.substring(0,p);
      vals[i*2+1]=s.substring(p+1);
     }
     commontext=sums[0].displayonly(oplist[0].length());
     break;
    }
    }
   }
   boolean lead=oplist[0].charAt(0)=='=';
   boolean trail=oplist[0].charAt(oplist[0].length()-1)=='=';
   if(lead||trail) { //If the sums don't all agree at the '=' end, compare any pair
    for(j=1;j<oplist.length;j++) {
     if(lead&&oplist[j].charAt(0)!='=') compareany=true;
     if(trail&&oplist[j].charAt(oplist[j].length()-1)!='=') compareany=true;
    }
   } else compareany=true;
   if(sums[0].rem>=0) compareany=false;
  }
   	p1 = new person[wordtot];
	 p2 = new person[wordtot];
  sizefonts();
  ppm=sharkImage.randomimages("friends_",(short)vals.length);
  onscreen=student.option("friends_alternate");
	 // onscreen decides which half is scattered (p1) and which is carried (p2). next flips the
	 // stored option at the end, so the next game swaps them. nnum keeps the original vals index,
	 // so match is unaffected by the swap.
	 for(int i=0;i<wordtot;i++) {
	  if(onscreen) {
   if(justratio) {
    // The ratio card shows both numbers joined by '|'. Its partner shows display[nn[i].v], where
    // nn[i] was built from the first ratio term.
    p1[i]=new person(vals[i*2]+'|'+vals[i*2+1],i*2,ppm[i*2],notval[i*2]);
    p2[i]=new person(display[nn[i].v],i*2+1,ppm[i*2+1],notval[i*2+1]);
   } else {
    p1[i]=new person(vals[i*2],i*2,ppm[i*2],notval[i*2]);
    p2[i]=new person(vals[i*2+1],i*2+1,ppm[i*2+1],notval[i*2+1]);
   }
 
   } else {
   if(justratio) {
    p2[i]=new person(vals[i*2]+'|'+vals[i*2+1],i*2,ppm[i*2],notval[i*2]);
    p1[i]=new person(display[nn[i].v],i*2+1,ppm[i*2+1],notval[i*2+1]);
   } else {
   p2[i]=new person(vals[i*2],i*2,ppm[i*2],notval[i*2]);
	  p1[i]=new person(vals[i*2+1],i*2+1,ppm[i*2+1],notval[i*2+1]);
   }
   }
	 }
	 int tries=0;
  // Worked layout: with the banner, remmin=1365 and remdepth=15019; with maxheight 3754 that gives
  // 4 rows and adiv=(15019-15016)/5=0. Without the banner it is 16384/4096=4 rows, again with no
  // gap.
  int remmin=commonop!=null?16384/12:0;
  int remdepth=16384-remmin;
  int chains=remdepth/maxheight;
  rowtot=new int[chains];
  int adiv=(remdepth-chains*maxheight)/(chains+1);
  person q;
  // Place each person in a random row without overlapping the others; after too many tries start again
  for(int i=0;i<p1.length;i++) {
   do {
    // x stays at least maxwidth from each edge, with room for this person's own width.
    p1[i].x=maxwidth+u.rand(16384-maxwidth*2-p1[i].w);
    p1[i].row=u.rand(chains);
    // Row 0 is bottom-aligned to its band, the last row is top-aligned and middle rows are
    // centred, which pushes the rows apart.
    if(p1[i].row==0) p1[i].y=remmin+maxheight+adiv-p1[i].h;
    else
    if(p1[i].row==chains-1) p1[i].y=remmin+p1[i].row*(maxheight+adiv); 
    else p1[i].y=remmin+p1[i].row*(maxheight+adiv)+(maxheight+adiv-p1[i].h)/2;
    for(j=0;j<i;j++) {
     q=p1[j];
     // The overlap test adds each p1's partner width, so the space to the right where a p2 will
     // attach is kept clear.
     if(q.x+q.w+p2[j].w>p1[i].x&&q.x<p1[i].x+p1[i].w+p2[i].w&&q.y+q.h>p1[i].y&&q.y<p1[i].y+p1[i].h) break;
    }
    // After more than 100 failed tries, i=-1 and the for loop's i++ restart placement from person
    // 0 with fresh random spots.
    if(j<i&&++tries>100) {i=-1;tries=0;break;}
   } while(j<i);
  }
  // rowtot counts people per row, and pos is the number of same-row people further left; next uses
  // both to order the dance circle.
  for(int i=0;i<p1.length;i++) {
   rowtot[p1[i].row]++;
   for(j=0;j<p1.length;j++) {
    if(i!=j&&p1[j].row==p1[i].row&&p1[j].x<p1[i].x) p1[i].pos++;
   }
   addMover(p1[i],p1[i].x,p1[i].y);
  }
  next();
 if(commonop!=null) new commonmess();
 }
 
 void sizefonts() {
  // The font width is 5/8 of the narrowest person, in pixels; minwidth 3277 on a 1024-pixel screen
  // gives 2048*1024/16384=128. oldscreenwidth lets paint redo this after a resize.
  int fontw=minwidth*5/8*screenwidth/16384;
  if(justratio) {
   nspec=new n.nspec();
   n.sizefontsmall(vals,nspec,screenwidth/8,screenheight/12*vals.length);
   nspec2=new n.nspec();
   n.sizefontsmall(new String[]{display[0]},nspec2,screenwidth/8,screenheight/12);
  } else
  if(isfraction) {
   nspec=new n.nspec();
   if(rounding) n.sizefont(new String[]{n.dec0},nspec,fontw,screenheight/24);
   else
   n.sizefont(vals,nspec,fontw,screenheight/12*vals.length);
  } else {
   f=sharkGame.sizeFont(vals,fontw,screenheight/12*vals.length);
   m=getFontMetrics(f);
  }
  oldscreenwidth=screenwidth;
  }
  
  public boolean click(int x,int y) {
  int i;
 // Returns true, consuming the click, whether or not a join happens, unless the game is over or
 // nothing is moving.
 if(completed||gamePanel.mousemovertot==0) return false;
	 for(i=0;i<p1.length;i++) {
	  if(!p1[i].used) {
    // together returns 1 or 0 for the side where the two touch, or -1 if they don't; the
    // lefttoright flags then turn them to face each other.
    int j2=together(p2[curr].im,p1[i].im);
    if(j2>=0) {
     if(j2==1) {
      p2[curr].im.lefttoright=true;
      p1[i].im.lefttoright=false;
     } else {
      p2[curr].im.lefttoright=false;
      p1[i].im.lefttoright=true;
     }
     if(match(p2[curr].nnum,p1[i].nnum)) {
      gamePanel.finishwith();
      p1[i].attachedto=p2[curr];
      // == binds before ^, so given the flags just set this is 1 in both branches.
      p1[i].attach=j2==1^p1[i].im.lefttoright?1:0;
      score(1);
      p1[i].used=true;
      p1[i].im.setControl("happy");
      p2[curr].im.setControl("happy");
      // afterDraw picks this time up and calls next, giving the happy animation a second to play.
      wantnext=gtime+1000;
      gamePanel.mousemoved(0,gamePanel.mouseys);
     } else
     {
      p1[i].im.setControl("reject");
      p2[curr].im.setControl("reject");
      error(sums!=null?sums[curr].display():p2[curr].fr.toString());
      noise.groan();
     }
     return true;
    }
   }
  }
	 return true;
 }

 /**
  * i and j are vals indices (nnum), so i/2 is the pair number.
  */
 boolean match(int i,int j) {
  if(isfraction) {
   // Fractions with a shared operator: applies it to the two cards and compares the outcome with
   // the shared result.
   if(commonop!=null) return n.e(n.perform(new n(vals[i]),commonop.charAt(0),new n(vals[j])),sums[0].n_numbers[2]);
   else
   if(sums!=null) return n.e(sums[i/2].n_numbers[2],sums[j/2].n_numbers[2]);
   else return n.samedisplay(nn[i/2],nn[j/2]);
  }
  else
  return commonop!=null&&(sum.getval(vals[i]+commonop+vals[j])==commonval||sum.getval(vals[j]+commonop+vals[i])==commonval)||commonop==null&&sum.sameval(vals[i],vals[j]);

 }
 int together(sharkImage p2,sharkImage p1) {
  Rectangle rp1,rp2,rp3,rp4;
  // Takes the carried person's facing-side rectangle and the other side of the target.
  rp1=p2.getRect(p2.lefttoright?1:0);
  rp2=p2.getRect(p2.lefttoright?0:1);
  rp3=p1.getRect(p1.lefttoright?1:0);
  rp4=p1.getRect(p1.lefttoright?0:1);
  // On a 600-pixel screen mnd is 30, so the top-left corners must lie within 30 pixels; otherwise
  // a 90-pixel square around either side's centre is checked against the mouse.
  int mnd=screenheight/20;
  Rectangle r;
  int dx=rp1.x-rp4.x;
  int dy=rp1.y-rp4.y;
  if(dx*dx+dy*dy<mnd*mnd) return 1;
  dx=rp3.x-rp2.x;
  dy=rp3.y-rp2.y;
  if(dx*dx+dy*dy<mnd*mnd) return 0;
  r=new Rectangle(rp3.x+rp3.width/2-mnd*3/2,rp3.y+rp3.height/2-mnd*3/2,mnd*3,mnd*3);
  if(r.contains(gamePanel.mousexs,gamePanel.mouseys)) return 0;
  r=new Rectangle(rp4.x+rp4.width/2-mnd*3/2,rp4.y+rp4.height/2-mnd*3/2,mnd*3,mnd*3);
  if(r.contains(gamePanel.mousexs,gamePanel.mouseys)) return 1;
  return -1;
  
  
 }

 public void afterDraw(long t) {
  if(completed) return;
  if(wantnext!=0&&t>wantnext) {
   // In demo mode the step is held while the demo is ready to exit.
   if(Demo_base.isDemo&&Demo_base.demoIsReadyForExit(0)) return;
   next();
   if(!completed) flip();
   delayedflip=true;
  }
 }

 class person extends mover {
  String fr;
  String[] fr2;
  nmover nm;
  int nnum;
  sharkImage im;
  person attachedto; //Used on the person in place 1 -- who they're attached to. Allowed to be null
  /**
   * Index of the image rectangle whose centres are lined up when this person and attachedto are
   * drawn together.
   */
  int attach;
  int row;
  int pos;
  int centrex;
  int centrey;
  boolean used;
  boolean disp2=true;
  boolean notval;
  int[] dancepattern;
  int dancepos=-1;
  int relx;
  person(String fr,int nnum,sharkImage im,boolean notval) {
   super();			  
   this.nnum=nnum;
   this.notval=notval;
   personx(fr,im);
   // In percent compare mode, half of the text cards are redrawn as type-5 values and shown
   // through an nmover. This rewrites the game-wide dtype and maxd used by later persons.
   if(!this.notval&&fractionspec.compare&&fractionspec.haspercent()&&new n(this.fr).type!=5&&u.rand(2)==0) {
    n n1=new n(this.fr);
    this.fr=(new n(n1.v,n1.d,(byte)5)).toString();
    this.notval=true;
    dtype=0;
    maxd=n1.roundup();
   }
   if(this.notval) {
    nm=new nmover(new n(this.fr),dtype);
    nm.manager=gamePanel;
    nm.allowfor=maxd;
    nm.fg=Color.red;
    if(fractionspec.haspercent()) nm.nomarkers=true;
    // Type-3 values become text of counted groups, and notval is cleared so the card is painted as
    // text.
    if(dtype==3) {
     if(nm.fraction.v>nm.fraction.d) this.fr=u.edit(n.howmanygroups,n.mult(nm.fraction,nm.thingtot).display(),String.valueOf(nm.thingtot));
     else
      this.fr=n.mult(nm.fraction,nm.thingtot).display()+n.outof+String.valueOf(nm.thingtot);
     this.notval=false;//Deal with manually
    }
   }
  }
  
  void personx(String fr,sharkImage im) {
   // Only even nnum cards (the joined ratio text) are split for two-line display.
   if(justratio&&(nnum&1)==0) fr2=u.splitString(fr);
   if(rounding) {
    String s=new n(fr).display();
    int j=s.indexOf('(');
    // A rounded value's display is split at '(' onto two lines.
    if(j>0) fr2=new String[]{s.substring(0,j),s.substring(j)};
   }
   this.fr=fr;
   this.im=im;
   w=16384/5;
   h=minheight+u.rand(maxheight-minheight);
  
   this.im.h=h;
   this.im.w=w;
   // adjustSize can change w and h, so the adjusted size is read back before it widens the min/max
   // range.
   this.im.adjustSize(screenwidth,screenheight);
   w=this.im.w;h=this.im.h;
   maxwidth=Math.max(maxwidth,w);
   minwidth=Math.min(minwidth,w);
  }
  
  public void paint(Graphics g,int x1,int y1,int w1,int h1) {
   Rectangle r;
   Rectangle r2;
   int dfr;
   if(oldscreenwidth!=screenwidth) sizefonts();
   if(gamePanel.movesWithMouse(this)) {
    g.setColor(Color.white);
    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    g.drawRoundRect(x1,y1,w1-1,h1-1,w1/4,h1/4);
    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
   }

   if(dancing) {
    if(gtime>dancetime3) {
     // The angle turns 2π every 5*cycletime ms, and dancepos spaces the dancers evenly around the
     // circle.
     double a=(gtime-dancetime2)*2.0*Math.PI/(cycletime*5)+dancepos*Math.PI*2.0/p1.length;
     x=16384/4+w+(int)(Math.cos(a)*(16384/4-w));
     // After dancetime3, x follows a circle of radius 16384/4-w whose left edge is at 2w; even
     // dancers are mirrored to the right half, giving two circles.
     if((dancepos&1)==0) x=16384-x;
     x+=relx;
     y=16384/2+(int)(Math.sin(a)*(16384/2-maxheight/2))-h/2;
    }
    else if(gtime>dancetime2) {
    double a=(gtime-dancetime2)*2.0*Math.PI/(cycletime*5)+dancepos*Math.PI*2.0/p1.length;
    x=16384/2+(int)(Math.cos(a)*(16384/2-w))+relx;
    y=16384/2+(int)(Math.sin(a)*(16384/2-maxheight/2))-h/2;
    }
    // Rounding through pixels snaps the stored x and y to the pixel grid.
    x1=x*screenwidth/16384;
    y1=y*screenheight/16384;
    x=x1*16384/screenwidth;
    y=y1*16384/screenheight;
    im.paint(g,x1,y1,w*screenwidth/16384,h*screenheight/16384);
    r=im.getRect(attach);
    // The partner is shifted so its attach rectangle centre sits on this person's, then drawn; the
    // early return leaves the labels off while dancing.
    r2=attachedto.im.getRect(attach);
    attachedto.x+=(r.x+r.width/2-(r2.x+r2.width/2))*16384/screenwidth;
    attachedto.y+=(r.y+r.height/2-(r2.y+r2.height/2))*16384/screenheight;
    x1=attachedto.x*screenwidth/16384;
    y1=attachedto.y*screenheight/16384;
    attachedto.im.paint(g,x1,y1,attachedto.w*screenwidth/16384,attachedto.h*screenheight/16384);
    return;
   }
   im.paint(g,x1,y1,w1,h1);
   // Rectangle 2 of the image is where the label goes.
   r=im.getRect(2);
   if(isfraction) {
    if(!notval) {
     // Shrinks the shared nspec once a label exceeds the rectangle's width or 9/8 of its height,
     // unless the font is already at its minimum.
     if(!justratio&&(n.width(nspec,fr)>r.width||n.height(nspec,fr)>r.height*9/8)&&!n.alreadymin(nspec)) n.sizefont(new String[]{fr},nspec,r.width,r.height*9/8);
     if(justratio&&fr2==null&&n.width(nspec2,fr)>w1) n.sizefontsmall(new String[]{fr},nspec2,r.width,r.height);
     if(justratio&&fr2!=null&&n.width2(nspec,fr2)>w1) n.sizefontsmall(fr2,nspec,r.width,r.height);
     if(!justratio&&!rounding) {
     dfr=n.width(nspec,fr);
     // A label still too wide gets a strip in the image's own colour, centred and clamped onto the
     // screen, and w grows to cover it.
     if(dfr>r.width&&!fractionspec.hasratio()) {
      int dfy=n.height(nspec,fr);
      g.setColor(im.getcolor(2));
      dfr+=4;
      r.x=Math.max(0,Math.min(screenwidth-dfr,r.x+r.width/2-dfr/2));
      int ry=r.y+r.height/2-dfy/2;
      r.width=dfr;
      g.fillRect(r.x,ry,dfr,dfy);
      w=Math.max(w,dfr*16384/screenwidth);
     }
     }
     g.setColor(Color.black);
     if(fr2!=null) {
      n.paint(g,nspec,fr2[0],r.x,r.y,r.width,r.height/2);
      n.paint(g,nspec,fr2[1],r.x,r.y+r.height/2,r.width,r.height/2);
     }
     else n.paint(g,nspec,fr,r.x,r.y,r.width,r.height);
    }
    else {
     nm.paint(g,r.x,r.y,r.width,r.height);
    }
   }
   else {
    // f and m are shared, so shrinking for one long label shrinks every later label too.
    if(m.stringWidth(fr)>r.width) {
     f=sharkGame.sizeFont(new String[]{fr},r.width,r.height);
     m=getFontMetrics(f);
     
    }
    g.setFont(f);
    g.setColor(Color.black);
    // Adding half the ascent to the centre line roughly centres the text vertically.
    g.drawString(fr,r.x+r.width/2-m.stringWidth(fr)/2,r.y+r.height/2+m.getAscent()/2);
   }
   if(gamePanel.movesWithMouse(this)) {
    g.setColor(Color.white);
    g.drawRect(r.x,r.y,r.width,r.height);
   }
   if(attachedto!=null) {
    Rectangle r1=im.getRect(attach);
    Rectangle r3=attachedto.im.getRect(attach);
    // tox and toy are pinned to the attached spot so the partner does not drift back. Only p1
    // people get attachedto, so the nested paint does not recurse further.
    attachedto.x=attachedto.tox=attachedto.x+(r1.x+r1.width/2-r3.x-r3.width/2)*16384/screenwidth;
    attachedto.y=attachedto.toy=attachedto.y+(r1.y+r1.height/2-r3.y-r3.height/2)*16384/screenheight;
    attachedto.paint(g,attachedto.x*screenwidth/16384,attachedto.y*screenheight/16384,attachedto.w*screenwidth/16384,attachedto.h*screenheight/16384);
   }
   }
  }
 
 public void next() {
  wantnext=0;
  // Each call after a correct join carries the next p2; after the last one, the dance begins.
  if(++curr<p2.length) gamePanel.moveWithMouse(p2[curr]);
  else {
   dancing=true;
   dancetime2=gtime+cycletime;
   dancetime3=gtime+(cycletime*3);
   int i;
   for(i=0;i<p1.length;i++) {
    // The last row is numbered right to left (3 people with pos 0,1,2 get 2,1,0), and earlier
    // rows' counts are then added, so each dancer gets a distinct slot.
    p1[i].dancepos=p1[i].row==rowtot.length-1?rowtot[p1[i].row]-1-p1[i].pos:p1[i].pos;
    for(int j=0;j<p1[i].row;j++) p1[i].dancepos+=rowtot[j];
    p1[i].im.setControl("dance1");
    p2[i].im.setControl("dance1");
    // relx offsets the p1 person so the centre of the joined pair, not p1 alone, lands on its
    // circle point.
    if(p1[i].x<p1[i].attachedto.x) p1[i].relx=-((p1[i].attachedto.x+p1[i].attachedto.w-p1[i].x)/2);
    else
      p1[i].relx=(p1[i].x+p1[i].w-p1[i].attachedto.x)/2-p1[i].w;
    double a=p1[i].dancepos*Math.PI*2.0/p1.length;
    // moveto takes cycletime, which is when dancetime2 starts paint's circular motion.
    p1[i].moveto(16384/2+(int)(Math.cos(a)*(16384/2-p1[i].w))+p1[i].relx,16384/2+(int)(Math.sin(a)*(16384/2-maxheight/2))-p1[i].h/2,cycletime);
    }//eof for(i
   exitbutton(16384/2);
   if(onscreen) student.clearOption("friends_alternate");
   else student.setOption("friends_alternate");
   }
   // make those dance, and other logic for end of game
  }

  class commonmess extends mover {
 /**
  * Red banner along the top quarter-to-three-quarter span, showing commontext; setup creates it
  * only when a shared operator exists.
  */
 commonmess() {
  super(false);
  w=16384/2;
  h=16384/12;
  addMover(this,16384/4,0);
 }

  public void paint(Graphics g,int x1,int y1,int w1,int h1) {
      g.setColor(Color.red);
      g.fillRoundRect(x1,y1,w1,h1,w1/6,w1/6);
      g.setColor(Color.white);
      if(isfraction) n.paint(g,nspec,commontext,x1,y1,w1,h1);
      else {
       g.setFont(f);
       g.drawString(commontext,x1+w1/2-m.stringWidth(commontext)/2,h1/2+m.getAscent()/2);
      }
   }
  }



}
