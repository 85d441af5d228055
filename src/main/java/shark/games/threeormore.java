/*
 * Runs a column-arithmetic exercise: each sum lays out several random numbers, across or in a
 * column, and the player works the columns from units upward. afterDraw runs every frame. It picks
 * the number nearest the mouse, finds when a column is used up and moves to the next sum. click
 * adds the chosen digit to the running total sofar, directly when the result is a multiple of ten,
 * otherwise through the counter strip. The column total then becomes a coltotal that the player
 * drops on the answer, and any tens digit is dropped again as a carry. The shared fields currpos,
 * sofar, selected, coltotal and carrynum carry this state between the passes.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

import shark.Demo_base;
import shark.mover;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.rod;
import shark.runningGame;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.sum;
import shark.u;

public class threeormore extends sharkGame {
/**
 * sumtot is how many sums make a game, numtot how many numbers each sum has, and numberlen how
 * many digits each number has.
 */
int sumtot, numtot, numberlen;
/**
 * currpos is the column being worked, 0 being units; currsum counts the sums finished.
 */
int currsum, currpos;
int width, cwidth;
boolean horz, subtract;
/**
 * carrynum is the carry dropped by the player, given index 99 so it can be told apart from the
 * numbers.
 */
num[] nums; num carrynum; overlay overlay; answer answer;
/**
 * selected is the index into nums of the highlighted number, 99 for the carry, or -1 when the
 * column has nothing left to pick; sofar is the running total of the current column.
 */
counter counter; int selected, sofar;
rod.rodspec spec;
/**
 * Next free slot, in 16*1024 screen units, for reward images along the bottom; got10, star and
 * tick all share it, so their images form one sequence.
 */
int curr10x, curr10y;
/**
 * errortot as it stood when the previous column ended, so a column earns a star only if no error
 * was made in it.
 */
int lasterr;
/**
 * Plus one for each reward image, minus one (never below zero) for each wrong counter pick.
 */
int score;
int depth;
boolean cantuse;
/**
 * Cached the first time got10 runs so that later tens reuse the same picture.
 */
Image image10;

public threeormore() {
  errors= true;
  gamescore1= false;
  peeps= false;
  listen= false;
  peep= false;
  wantspeed= false;
  clickonrelease= true;
  optionlist= new String[]{"threeormore_numberlen", "threeormore_numtot", "threeormore_horz",
    "threeormore_subtract"};
  // Runs before the options below are read, so any numberlen entry it adds to the topic is already
  // in place.
  doOverRideTopicOptPrefs();

  numberlen= options.optionval("threeormore_numberlen");
  int c= options.optionval("threeormore_numtot");
  // The numtot option 1..3 picks the pair from both tables, e.g. 2 gives six numbers per sum and
  // three sums per game.
  numtot= new int[]{3, 6, 10} [c-1];
  sumtot= new int[]{4, 3, 2} [c-1];
  horz= options.option("threeormore_horz");
  subtract= options.option("threeormore_subtract");
   if (subtract)
   help("help_threeormoresub");
  else
   help("help_threeormore");

  // Labels 0..99 for the counter and the red running total; sofar has to stay below 100 to index
  // them.
  numto100= new String[100];
  for (int i= 0; i < 100; i++)
   numto100[i]= String.valueOf(i);

  buildTopPanel();
  markoption();
  gamePanel.clearWholeScreen= true;
  gamePanel.showSprite= false;
  }

String[] numto100;

// unless the topic already sets options for this game, take the number length from its sums
void doOverRideTopicOptPrefs() {
  String opt= "threeormore_numberlen";
  // Any entry that starts with this game's name means the topic has its own settings, so nothing
  // is added.
  for (int i= 0; sharkStartFrame.currPlayTopic.gameoptionlist != null
    && i < sharkStartFrame.currPlayTopic.gameoptionlist.length; i++)
   if (sharkStartFrame.currPlayTopic.gameoptionlist[i].startsWith(runningGame.currGameRunner.gamename + ","))
    return;
  sum s= runningGame.currGameRunner.currsum;
  if (s == null)
   return;
  onesum[] sums= s.likemainscreen();
  if (sums == null)
   return;
  int len= 1;
  // Longest of the first two numbers of each sum, at least 1; for 7+25 and 130+4 the length is 3.
  for (int i= 0; i < sums.length; i++)
   len= Math.max(len, Math.max(String.valueOf(sums[i].numbers[0]).length(),
     String.valueOf(sums[i].numbers[1]).length()));
  // Stored as "gamename,threeormore_numberlen=len" in the same form the loop above looks for.
  sharkStartFrame.currPlayTopic.gameoptionlist= u.addString(sharkStartFrame.currPlayTopic.gameoptionlist,
    runningGame.currGameRunner.gamename + "," + opt + "=" + String.valueOf(len));
  }

/**
 * Reads the options again through optionlist, whose indices 0 to 3 are numberlen, numtot, horz and
 * subtract.
 */
public void restart() {
  super.restart();
  currpos= 0;
  currsum= 0;
  curr10x= 0;
  curr10y= 0;
  numberlen= options.optionval(optionlist[0]);
  int c= options.optionval(optionlist[1]);
  numtot= new int[]{3, 6, 10} [c-1];
  sumtot= new int[]{4, 3, 2} [c-1];
  horz= options.option(optionlist[2]);
  subtract= options.option(optionlist[3]);
  markoption();
  // A null nums makes the next afterDraw call setup and build a new sum.
  nums= null;
  carrynum= null;
  coltotal= null;
  nextsum= 0;
  score= 0;
  }

void setup() {
  // Character count of a horizontal line before the numbers are added: the digits plus room for
  // "=" and the answer.
  int line= numberlen + 4;
  getnums();

  currpos= 0;
   if (subtract)
   help("help_threeormoresub");
  else
   help("help_threeormore");
  sofar= 0;

   if (horz) {
   for (int i= 0; i < numtot; i++)
     line+= nums[i].s.length();
   // Horizontal layout: the font is sized so the whole line, every number's text included, fits
   // across the screen.
   wordfont= sizeFont(null, "0", 16*1024/line, 9*140);
   // Converts one character width from pixels into 16*1024 screen units; the layout below uses
   // only those units.
   cwidth= metrics.charWidth('0') * 16*1024 / screenwidth;
   depth= metrics.getHeight() * 16*1024 / screenheight;
   // Caps the row height so numtot rows still fit on the screen.
   depth= Math.min(depth, 16*1024 / numtot);
   // Centres the line, shifted two characters right.
   int x= 8*1024 - (cwidth * line)/2 + cwidth * 2;
   int y= depth;
   for (int i= 0; i < nums.length; i++) {
     nums[i].w= nums[i].s.length() * cwidth;
     nums[i].h= depth;
     addMover(nums[i], x, y);
     x+= nums[i].s.length() * cwidth;
     }
   }
  else {
   // Vertical layout: the font is sized to numberlen+2 zeros, leaving room for the sign column.
   wordfont= sizeFont(null, "0000000000000000000000".substring(0, numberlen+2), 9*140, 9*140);
   cwidth= metrics.charWidth('0') * 16*1024 / screenwidth;
   // Each number is a sign cell plus numberlen digits, all right-aligned in this width.
   width= cwidth * (numberlen + 1);
   depth= metrics.getHeight() * 16*1024 / screenheight;
   depth= Math.min(depth, 16*1024 / numtot);
   int x= 2*cwidth + cwidth/3;
   // Centres numtot rows plus one row for the answer.
   int y= 8*1024 - (depth * (numtot+1))/2;
   for (int i= 0; i < nums.length; i++) {
     nums[i].w= width;
     nums[i].h= depth;
     addMover(nums[i], x, y + (i * depth));
     }
   }

  // These constructors place themselves from nums[0] and the last number, so they must run after
  // the numbers have been laid out.
  counter= new counter();
  overlay= new overlay();
  answer= new answer();

  // Carries are drawn at two thirds of the main font size.
  smallfont= wordfont.deriveFont(wordfont.getSize() * 2/3f);
  smallm= getFontMetrics(smallfont);
  }

public void afterDraw(long ti) {
int selmin= Integer.MAX_VALUE;
boolean used;

  if (!completed && gamePanel.mousemovertot <= 0) {
   // Every column is done and no total is being carried, so the sum has been finished.
   if (currpos >= numberlen && coltotal == null) {
     if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(-2))
      return;

     if (nextsum == 0) {
      removeMover(overlay);
      tick t= new tick();
      currsum++;
      // Last sum: with sumtot 3 and numberlen 2, a score above 9 gets the "verygood" message and a
      // score of 5 to 9 gets "ok".
      if (currsum >= sumtot) {
       clearexit= true;
       score(score);
       help("help_endgame");
       exitbutton(2*16*1024/3);
       String verygood= null;
        if (score > sumtot * (numberlen+1))
        verygood= u.edit(rgame.getParm("verygood"), String.valueOf(score));
       else if (score > sumtot * (numberlen+1) / 2)
        verygood= u.edit(rgame.getParm("ok"), String.valueOf(score));
       if (verygood != null)
        showmessage(verygood, 4*1024, 2*4*1024/3, 3*4*1024, 8*1024);
       return; // the game is over: no star for a column after the last
       }
      else
       nextsum= gtime + 2000;
      }
    }

   if (nextsum > 0 && gtime > nextsum) {
    nextsum= 0;
    for (int i= 0; i < gamePanel.mtot; i++) {
     if (gamePanel.m[i] instanceof num || gamePanel.m[i] instanceof answer) {
      gamePanel.m[i].temp= true;
      // The old numbers and answer slide off to the right while the new sum is built.
      gamePanel.m[i].moveto(gamePanel.m[i].x + 4*4*1024, gamePanel.m[i].y, 1000);
      }
     nums= null;
     }
    if (!completed)
     flip();
    }

   if (nums == null)
    setup();

   // Selection is frozen while the counter is open, so the number being summed stays highlighted.
   if (!counter.visible) {
    used= false;
    selected= -1;
    for (int i= 0; i < nums.length; i++) {
     // used becomes true if any number still has an unpicked non-zero digit in this column.
     if (nums[i].getdig() != 0 && !nums[i].used[currpos])
      used= true;
     int d;
      // The nearest number is measured along the layout axis from the mouse to the number's
      // centre.
      if (horz)
      d= Math.abs(gamePanel.mousex - nums[i].x - nums[i].w/2);
     else
      d= Math.abs(gamePanel.mousey - nums[i].y - nums[i].h/2);
      if (d < selmin) {
      selected= i;
      selmin= d;
      }
     }

    if (carrynum != null && !carrynum.used[currpos]) {
     used= true;
     int d;
      if (horz) {
      // Horizontal: the carry wins (d = -1) only when the mouse is left of the line or above it
      // and near the carry; otherwise it ties with selmin and loses.
      if (gamePanel.mousex >= nums[0].x - cwidth * 2 && selected >= 0
      && (gamePanel.mousey >= nums[0].y
      || Math.abs(gamePanel.mousex - carrynum.x - carrynum.w/2) >= carrynum.w))
       d= selmin;
      else
       d= -1;
      }
     else
      d= Math.abs(gamePanel.mousey - carrynum.y);
     if (d < selmin) {
      selected= 99;
      selmin= d;
      }
     }

    // A digit cannot be picked if it was already used, is zero, or is a subtraction larger than
    // sofar, e.g. sofar 3 with digit -5.
    cantuse= false;
    num n= (selected == 99)? carrynum: nums[selected];
    if (!used)
     selected= -1;
    else if (currpos <= numberlen) {
     if (n.used[currpos])
      cantuse= true;
     int c= n.getdig();
     if (c == 0 || c + sofar < 0)
      cantuse= true;
     }
    }

   // Column finished: a non-zero total has to be written into the answer; a zero total just moves
   // on to the next column.
   if (selected < 0 && nextsum == 0) {
    carrynum= null;
   // errortot is unchanged since the last column, so this column had no error.
   if (errortot == lasterr)
    new star();
     lasterr= errortot;
    if (sofar > 0) {
     removeMover(overlay);
     help("help_threeormore3");
     coltotal= new coltotal();
     }
    else
     currpos++;
    }
   else if (!gamePanel.isMover(overlay)) {
    addMover(overlay, 0, 0); 
    help((currpos == 0)? (subtract? "help_threeormoresub": "help_threeormore"): "help_threeormore5");
    }

   // Replays the stored click now that selected and cantuse have been recomputed for the current
   // mouse position.
   if (lastSelectedPoint != null) click(lastSelectedPoint.x, lastSelectedPoint.y);
   }
  }

/**
 * Each click is handled in two passes. The first pass only stores the point and returns false.
 * afterDraw, or counter.paint, calls click again once the selection or counter index has been
 * recomputed from the mouse, and that second pass does the work. A carried column total or carry
 * is dropped in one pass: it needs no selection, and afterDraw replays nothing while it is carried.
 */
public boolean click(int x, int y) {
  if (!counter.visible) {
	  if (lastSelectedPoint == null && coltotal == null) {
		  lastSelectedPoint = new Point(x, y);
		  return false;
	  } else {
		  lastSelectedPoint = null;
	  }
  } else {
	  if (lastSelectedPoint2 == null) {
		  lastSelectedPoint2 = new Point(x, y);
		  return false;
	  } else {
		  lastSelectedPoint2 = null;
	  }
  }
  
  // A total on the mouse is placed whether or not a number is selected.
  if (coltotal != null) {
   // On a carry drop, coltotal.w still spans the two-digit total it came from while only the carry
   // digit is drawn from its left, so its right edge sits one column right of the digit.
   if (!coltotal.carry)
    answer.addto();
   else if (Math.abs(coltotal.x + coltotal.w - (nums[0].x + nums[0].w - cwidth * (currpos-1))) < cwidth/2) {
    // Horizontal carries go one row above the line, left-aligned with the first number's cells.
    if (horz)
     addcarrynum(nums[0].x + nums[0].w - (numberlen+1) * cwidth, nums[0].y - nums[0].h);
    else {
     // Vertical carries go above the first number or under the answer; a drop anywhere else leaves
     // the carry on the mouse.
     if (coltotal.y < nums[0].y)
      addcarrynum(nums[0].x, nums[0].y - nums[0].h);
     else if (coltotal.y > answer.y + answer.h/2)
      addcarrynum(nums[0].x, answer.y + answer.h);
     }
    }
   }

  if (selected < 0) return true;

  int val; num n;
   if (selected == 99) {
   n= carrynum;
   val= n.getdig();
   }
  else {
   n= nums[selected];
   val= n.getdig();
   }
  // With the counter open, the index picked on the strip must equal sofar plus the selected digit.
  if (counter.visible) {
   if (counter.curr == sofar + val) {
    sofar+= val;
    counter.visible= false;
    help((currpos == 0)? (subtract? "help_threeormoresub": "help_threeormore"): "help_threeormore5");
    n.used[currpos]= true;
    }
   else {
    error();
    score= Math.max(score-1, 0);
    noise.groan();
    }
   }
  else if (!cantuse) {
   // The first digit of a column, or the first after sofar has fallen back to 0, is taken as it
   // is.
   if (sofar == 0) {
    sofar= val;
    n.used[currpos]= true;
    }
   else if ((sofar + val) % 10 == 0 || (sofar % 10 == 0 && val > 0)) {
    // Only additions that reach or start from a multiple of ten skip the counter; 3+7 gives a
    // got10 image, while 10+4 is added without one.
    sofar+= val;
    n.used[currpos]= true;
    noise.plop();
    if (val != 0 && (sofar % 10) == 0)
     new got10();
    }
   else {
    // The counter strip moves level with the chosen number.
    counter.visible= true;
    if (horz)
     counter.x= counter.tox= n.x;
    else
     counter.y= counter.toy= n.y;
    help("help_threeormore2");
    }
   }
  return true;
  }

  void addcarrynum(int x, int y) {
  // Scaled to the next column, so getdig at currpos returns the carry: a carry of 1 into column 1
  // is stored as 10.
  carrynum= new num(coltotal.val * u.tenpower[currpos], 99);
  carrynum.w= cwidth * (numberlen+1);
  carrynum.h= nums[0].h;
  carrynum.carry= true;
  addMover(carrynum, x, y);
  // The dropped total is removed once the carry stands in for it.
  gamePanel.finishwith(coltotal);
  coltotal= null;
  }

/**
 * Builds nums, generating them again until the set suits the mode.
 */
void getnums() {
int limit= u.tenpower[numberlen];
int total= 0, nt= 0, nn= 0, digs[] = new int[numberlen];
int val;
 nums= new num[numtot];
 for (int i= 0; i < nums.length; i++) {
  // Each number lies in 1..10^numberlen-1.
  val= 1 + u.rand(limit-1);
   // Subtractions are chosen at random and only while there are fewer of them than additions; the
   // first number is always an addition.
   if (subtract && nn < nt && u.rand(2) == 0) {
   while (val > total)
    val= 1 + u.rand(limit-1);
   // Every digit must be no larger than the column's running digit sum, so no column goes below
   // zero; with column sums 5 (units) and 3 (tens), 24 passes and 26 is drawn again.
   for (int j= 0; j < numberlen; j++)
    if ((val / u.tenpower[j]) % 10 > digs[j]) {
     val= 1 + u.rand(limit-1);
     j= -1;
     }
   nn++;
   for (int j= 0; j < numberlen; j++)
    digs[j]-= (val / u.tenpower[j])%10;
   // Subtractions are stored as negative values.
   val= -val;
   }
  else {
   nt++;
   for (int j= 0; j < numberlen; j++)
    digs[j]+= (val / u.tenpower[j])%10;
   }
  nums[i]= new num(val, i);
  total+= val;
  }

 // A subtraction set with no subtraction in it is built again.
 if (subtract && nn == 0)
  getnums();
 else {
  // keep the set only if some column has two positive digits adding to 10
  for (int j= 0; j < numberlen; j++)
   for (int i= 0; i < numtot; i++) {
    int d;
     // Only positive numbers count, so the pair of tens can be added directly.
     if (nums[i].val > 0 && (d= nums[i].getdig(j)) > 0)
     for (int k= i + 1; k < numtot; k++)
      if (nums[k].val > 0 && d + nums[k].getdig(j) == 10)
       return;
    }
  getnums();
  }
 }

/**
 * The column total while it is on the mouse, or null.
 */
coltotal coltotal;
/**
 * gtime after which the next sum is laid out; 0 means none is pending.
 */
long nextsum;

/**
 * Reward image for each pair that reaches a multiple of ten.
 */
class got10 extends mover {

got10() {
  // The first call renders a random image into an offscreen image at screen pixel size; later
  // calls take w and h back from that image.
  if (image10 == null) {
   sharkImage si= sharkImage.random("threeormore10_");
   si.w= 4*1024/5;
   si.h= 8*1024/5;
   si.adjustSize(screenwidth, screenheight);
   w= si.w;
   h= si.h;
   int x= si.w * screenwidth / (16*1024);
   int y= si.h * screenheight / (16*1024);
   image10= gamePanel.createImage(x, y);
   si.paint(image10.getGraphics(), 0, 0, x, y);
  }
  else {
   w= image10.getWidth(null) * (16*1024) / screenwidth;
   h= image10.getHeight(null) * (16*1024) / screenheight;
   }

  // Placed at the bottom edge, raised by curr10y.
  addMover(this, curr10x, (16*1024)-h-curr10y);
  gamePanel.puttobottom(this);
  // Steps right by a quarter of a gap; when the row is full it starts a new row higher up, from
  // the left edge in horizontal mode or a third of the way across otherwise.
  curr10x+= w * 5/4;
  if (curr10x > (16*1024)-w) {
   curr10x= horz? 0: 16*1024/3;
   curr10y+= h;
   }
  score++;
  }
public void paint(Graphics g, int x, int y, int w, int h) {
  g.drawImage(image10, x, y, null);
  }

}

  /**
   * The finished column total, which follows the mouse until it is dropped on the answer or as a
   * carry.
   */
  class coltotal extends mover {
  int val;
  int pos; String s; char[] cc;
  boolean[] used= new boolean[numberlen+1];
  boolean carry, finished;
  int adjlen;
  
  coltotal() {
   val= sofar;
   s= String.valueOf(Math.abs(val));
   w= metrics.stringWidth(s) * (16*1024) / screenwidth;
   h= metrics.getHeight() * (16*1024) / screenheight;
   // Centred on the pointer.
   gamePanel.moveWithMouse(this);
   mx= -w/2;
   my= -h/2;
   // Moves the pointer beside the sum, below the numbers when horizontal or to their right when
   // vertical, so the total starts near where it is dropped.
   if (horz) {
    gamePanel.mousemoved(gamePanel.mousexs, (nums[0].y + 2*nums[0].h) * screenheight/(16*1024));
    }
   else
    gamePanel.mousemoved(((nums[0].x + 2*nums[0].w) * screenwidth/(16*1024)), gamePanel.mouseys);
   }
  
  int getdig() {
   return (val / u.tenpower[currpos])%10;
   }
  
  public void paint(Graphics g, int x, int y, int w, int h) {
   int origx= x;
   g.setFont(carry? smallfont: wordfont);
   g.setColor(Color.black);
   FontMetrics m= carry? smallm: metrics;
   g.drawString(s, x, y + h/2 + m.getAscent()/2);
   }
  }

/**
 * One operand of the sum, or the carry when pos is 99.
 */
class num extends mover {
int val;
int pos; String s; char[] cc;
boolean[] used= new boolean[numberlen+1];
boolean carry, finished;
int adjlen;
 
 num(int val, int pos) {
  this.pos= pos;
  this.val= val;
  s= String.valueOf(Math.abs(this.val));
  // Vertical and carry text is padded to numberlen characters; in horizontal text the first number
  // gets a space and the others a sign.
  if (!horz || this.pos == 99)
   while (s.length() < numberlen)
    s= ' ' + s;
  else if (this.pos == 0)
   s= ' ' + s;
  else if (this.val >= 0)
   s= '+' + s;
  else
   s= '-' + s;
 
  // Vertical: only later numbers get a sign, and in addition mode only the last one, as in a
  // written column sum; the first number and the carry get a blank sign cell. For numberlen 3, -45
  // becomes "- 45".
  if (!horz || this.pos == 99)
   if (this.pos != 0 && this.pos != 99 && (subtract || this.pos >= (numtot-1)))
    if (this.val >= 0)
     s= '+' + s;
    else
     s= '-' + s;
   else
    s= ' ' + s;
  
  cc= s.toCharArray();
  }
 
 /**
  * Digit at currpos keeping the number's sign: -47 at column 0 gives -7.
  */
 int getdig() {
  if (val >= 0)
   return (val / u.tenpower[currpos])%10;
  return -((-val / u.tenpower[currpos])%10);
  }
 
 int getdig(int pos) {
  if (val >= 0)
   return (val / u.tenpower[pos])%10;
  return -((-val / u.tenpower[pos])%10);
  }
 
 public void paint(Graphics g, int x, int y, int w, int h) {
 int origx= x;
  g.setFont(carry? smallfont: wordfont);

  // Uses the main font's character width even for carries, so carry digits stay aligned with the
  // columns.
  int basey= y + h/2 + (carry? smallm.getAscent(): metrics.getAscent()) / 2;
  int charwidth= metrics.charWidth('0');
  if (finished) {
   g.setColor(Color.gray);
   for (int i= 0; i < cc.length; i++) {
    // When u.rightop is set in vertical mode, the sign cell (i == 0) is drawn after the digits.
    if (!horz && u.rightop && i == 0)  
     g.drawChars(cc, i, 1, x + cc.length * charwidth, basey);
    else if (pos != 99 || cc[i] != '0')
     g.drawChars(cc, i, 1, x, basey);
    x+= charwidth;
    }
   }
  else {
   for (int i= 0; i < cc.length; i++) {
    // cc[i] belongs to column cc.length-i-1; it is grey once that column is used, for the sign
    // once the top digit column is used, and for any zero in the current or an earlier column.
    g.setColor((used[(cc.length-i-1)] || (i == 0 && used[cc.length-2])
 || (i >= cc.length - currpos - 1 && cc[i] == '0'))? 
     Color.gray: Color.black);
    if (!horz && u.rightop && i == 0)  
     g.drawChars(cc, i, 1, x + cc.length * charwidth, basey);
    else if (pos != 99 || cc[i] != '0')
     g.drawChars(cc, i, 1, x, basey);
    x+= charwidth;
    }
   }
  }
 }

/**
 * The answer row, built one column at a time by addto.
 */
class answer extends mover {
String s; int val;

 answer() {
  if (horz)
   w= metrics.charWidth('0') * (numberlen+2) * (16*1024) / screenwidth;
  else
   w= nums[0].w;
  h= depth;
  if (horz) {
   addMover(this, nums[nums.length-1].x + nums[nums.length-1].w, nums[0].y);
   }
  else {
   addMover(this, nums[0].x, nums[nums.length-1].y + nums[nums.length-1].h);
   }
  }
 
 /**
  * Writes the units of the dropped total into column currpos and moves to the next column.
  */
 void addto() {
  // The drop must be within a third of a row of the answer.
  if (Math.abs(coltotal.y - y) < h/3) {
   // The total's right edge must lie within half a character of column currpos's right edge; in
   // horizontal mode the units column also accepts any drop right of the answer.
   if (((!horz || currpos > 0) && Math.abs(coltotal.x + coltotal.w - ((x + w) - cwidth * currpos)) < cwidth/2)
    || (horz && currpos == 0 && coltotal.x > answer.x)) { 
    // In the top column the whole total goes into the answer one digit at a time: with numberlen 2
    // and a tens total of 13, 3 is written, then w shrinks a cell and the 1 is dropped into the
    // hundreds.
    if (currpos == numberlen-1) {
     val+= (coltotal.val % 10) * u.tenpower[currpos];
     coltotal.val/= 10;
     if (coltotal.val == 0) {
      gamePanel.finishwith(coltotal);
      coltotal= null;
      }
     else {
      coltotal.s= String.valueOf(coltotal.val);
      coltotal.w-= cwidth;
      }
     }
    else if (coltotal.val < 10) {
     val+= coltotal.val * u.tenpower[currpos];
     gamePanel.finishwith(coltotal);
     coltotal= null;
     }
    else {
     // Lower columns keep the tens on the mouse as a carry to be dropped before the next column.
     val+= (coltotal.val % 10) * u.tenpower[currpos];
     coltotal.val/= 10;
     coltotal.s= String.valueOf(coltotal.val);
     coltotal.carry= true;
     help(horz? "help_threeormore4h": "help_threeormore4");
     }
    s= String.valueOf(val);
    currpos++;
    // Pads a single zero, e.g. "0" becomes "00" when the first two columns both wrote 0.
    if (s.length() < currpos)
     s= '0' + s;
    sofar= 0;
    }
   }
  }

 public void paint(Graphics g, int x, int y, int w, int h) {
  int charwidth= metrics.charWidth('0');
  int basey= y + h/2 + metrics.getAscent()/2;
  g.setColor(Color.black);
  g.setFont(wordfont);
  if (horz) {
   g.drawString("=", x, basey);
   if (s != null) 
    g.drawString(s, x + w - s.length() * charwidth, basey);
   }
  else {
   // Vertical answers get a rule above and below.
   g.fillRect(x, y, w, 2);
   g.fillRect(x, y + h - 1, w, 2);
   if (s != null) 
    g.drawString(s, x + w - s.length() * charwidth, basey);
   }
  }
 }

/**
 * Full-screen layer that highlights the selected number, grey when its digit cannot be used.
 */
class overlay extends mover {
 overlay() {
  w= h= 16*1024;
  addMover(this, 0, 0);
  }

 public void paint(Graphics g, int x, int y, int w, int h) {
  if (selected < 0) return;
  Color col= cantuse? Color.gray: yellow();
  num n= (selected == 99)? carrynum: nums[selected];
  int charwidth= metrics.charWidth('0');
  int x1= n.x * screenwidth / (16*1024), y1= n.y * screenheight / (16*1024);
  int w1= n.cc.length * charwidth;
  int h1= n.h * screenheight / (16*1024);
  int len= n.s.length();
  g.setColor(col);
  g.setFont(wordfont);

  // Column layout, or the carry: a filled block is drawn left of the number, with the running
  // total in red inside it.
  if (!horz || selected == 99) {
   if (u.rightop)
    g.fillRect(x1 - 2*charwidth, y1, 3*charwidth, h1);
   else
    g.fillRect(x1 - 2*charwidth, y1, 2*charwidth, h1);
   g.drawRect(x1 - 2*charwidth, y1, (3+numberlen)*charwidth, h1);
   if (sofar > 0) {
    g.setColor(Color.red);
    g.drawString(numto100[sofar], x1 - charwidth * numto100[sofar].length(), y1 + h1/2 + metrics.getAscent()/2);
    if (u.rightop) {
     if (n.s.charAt(0) == '-')
      g.drawString("-", x1, y1 + h1/2 + metrics.getAscent()/2);
     else 
      g.drawString("+", x1, y1 + h1/2 + metrics.getAscent()/2);
     }
    else if (n.s.charAt(0) == ' ')
     g.drawString("+", x1, y1 + h1/2 + metrics.getAscent()/2);
    }
   g.setColor(col);
    for (int i= 0; i < len; i++) {
    // The current digit and the leftmost cell are left unfilled unless the digit cannot be used.
    if (i == currpos || i == len - 1)
     if (!cantuse) continue;
    g.fillRect(x1 + (len - i - 1) * charwidth, y1, charwidth, h1);
    }
   }
  else {
   // Horizontal: the band above the number holds the running total in red, right-aligned to the
   // current column.
   if (u.rightop && !cantuse && sofar > 0) {
    g.fillRect(x1, y1 - h1, w1 + charwidth, h1);
    g.drawRect(x1, y1 - h1, w1 + charwidth, 2*h1);
    }
   else {
    g.fillRect(x1, y1 - h1, w1, h1);
    g.drawRect(x1, y1 - h1, w1, 2*h1);
    }
   if (sofar > 0) {
    g.setColor(Color.red);
    g.drawString(numto100[sofar], x1 + w1 - charwidth * (numto100[sofar].length() + currpos), y1 - h1/2 + metrics.getAscent()/2);
    if (!u.rightop && n.s.charAt(0) == ' ') {
     g.setColor(col);
     g.fillRect(x1, y1, charwidth, h1);
     g.setColor(Color.red);
     g.drawString("+", x1, y1 + h1/2 + metrics.getAscent()/2);
     }
    if (!cantuse && u.rightop) {
     g.setColor(col);
     g.fillRect(x1 + w1, y1, charwidth, h1);
     g.setColor(Color.red);
     if (n.s.charAt(0) == '-')
      g.drawString("-", x1 + w1, y1 + h1/2 + metrics.getAscent()/2);
     else
      g.drawString("+", x1 + w1, y1 + h1/2 + metrics.getAscent()/2);
     }
    }
    g.setColor(col);
    for (int i= 0; i < len; i++) {
    if (i == currpos || i == len - 1)
     if (!cantuse) continue;
    g.fillRect(x1 + (len - i - 1) * charwidth, y1, charwidth, h1);
    }
   }
  }
 }

/**
 * Strip of candidate totals from which the player picks sofar plus the chosen digit.
 */
class counter extends mover {
int start, curr;
Font f; FontMetrics m;
boolean visible;
int lastwidth;

  /**
   * Horizontal: a column under the numbers, moved to the chosen number's x; vertical: a row to the
   * right, moved to its y.
   */
  counter() {
   if (horz) {
    y= nums[0].y + nums[0].h;
    h= (16*1024) - y;
    w= cwidth * (numberlen+1);
    addMover(this, 0, y);
    }
   else {
    x= nums[0].x + nums[0].w;
    h= depth;
    w= (16*1024) - x;
    addMover(this, x, 0);
    }
   }

 public void paint(Graphics g, int x, int y, int w, int h) {
   if (!visible) 
    return;

   // The font is worked out again only when the strip width changes.
   if (this.f == null || w != this.lastwidth) {
    lastwidth= w;
    if (!subtract)
     this.f= wordfont;
    else
     if (horz)
      this.f= sharkGame.sizeFont(new String[]{"0"}, w, h/18);
    else
     this.f= sharkGame.sizeFont(new String[]{"0"}, w/58, h);
    m= getFontMetrics(this.f);
    }
   int charwidth= m.charWidth('0');
   int lineheight= m.getHeight();
   if (horz && subtract)
    lineheight= m.getAscent() + 2;
   int basey= horz? y + lineheight/2 + m.getAscent()/2: y + h/2 + m.getAscent()/2;
   g.setColor(yellow());
   g.setFont(f);
   g.fillRect(x, y, w, h);

    // Subtraction can lower the total, so the list starts up to 9 below sofar.
    if (subtract)
     start= Math.max(0, sofar-9);
   else
    start= sofar;

   int origx= x;
   x= horz? x +w/2 + charwidth*2 - charwidth: x + charwidth;
   if (!horz) {
    g.setColor(Color.black);
    g.drawString("=", x, basey);
    x+= m.charWidth('=') + charwidth;
    }
   int ind= -1;
  loop:
   for (int n= y, i= start; i < 100; i++) {
    int width= m.stringWidth(numto100[i]);
    if (x + width > screenwidth || (horz && n + lineheight > screenheight))
     break loop;
     // ind is the first entry whose extent reaches the mouse, so a pointer before the first entry
     // picks that entry.
     if (ind < 0 && ((!horz && gamePanel.mousexs <= x + width)
 || (horz && gamePanel.mouseys <= n + lineheight)))
      ind= i;
    if (i == sofar) {
     g.setColor(Color.black);
      if (horz)
       g.fillRect(origx, n, w, lineheight);
      else
       g.fillRect(x - charwidth/2, y + h/2 - lineheight/2, width + charwidth, lineheight);
      g.setColor(white());
      }
     else
      if (i == ind) {
      g.setColor(Color.red);
       if (horz)
       g.drawRect(origx, n, w, lineheight);
      else
       g.drawRect(x - charwidth/2, y + h/2 - lineheight/2, width + charwidth, lineheight);
       g.setColor(Color.black);
       }
     else
      g.setColor(Color.black);
    // Horizontal entries are right-aligned to the current column.
    g.drawString(numto100[i], horz? origx + w - charwidth*(currpos + numto100[i].length()): x, basey);
    curr= ind;

    if (horz) {
     basey+= lineheight;
     n+= lineheight;
     }
    else
     x+= width + charwidth;
    }

   // Replays the stored click once curr has been set for this paint.
   if (lastSelectedPoint2 != null) click(lastSelectedPoint2.x, lastSelectedPoint2.y);
   }
  }

class star extends mover {
sharkImage im;

 star() {
  im= sharkImage.random("star_");
  im.w= 4*1024/5;
  im.h= 8*1024/5;
  im.adjustSize(screenwidth, screenheight);
  // A random tilt between 0 and pi radians.
  im.angle= u.rand(Math.PI);
  w= im.w;
  h= im.h;

  addMover(this, curr10x, (16*1024)-h-curr10y);
  gamePanel.puttobottom(this);
  curr10x+= w * 5/4;
  if (curr10x > (16*1024)-w) {
   curr10x= horz? 0: 16*1024/3;
   curr10y+= h;
   }
  score++;
  }

public void paint(Graphics g, int x, int y, int w, int h) {
  im.paint(g, x, y, w, h);
  }
}

/**
 * Reward image placed each time a sum is finished.
 */
class tick extends mover {
sharkImage im;

 tick() {
  im= sharkImage.random("tick_");
  im.w= 4*1024/5;
  im.h= 8*1024/5;
  im.adjustSize(screenwidth, screenheight);
  w= im.w;
  h= im.h;

  addMover(this, curr10x, (16*1024)-h-curr10y);
  gamePanel.puttobottom(this);
  curr10x+= w * 5/4;
  if (curr10x > (16*1024)-w) {
   curr10x= horz? 0: 16*1024/3;
   curr10y+= h;
   }
  score++;
  }

public void paint(Graphics g, int x, int y, int w, int h) {
  im.paint(g, x, y, w, h);
  }
}

Font smallfont; FontMetrics smallm;

	/**
	 * Counter click stored for its second pass in counter.paint.
	 */
	Point lastSelectedPoint2;
}
