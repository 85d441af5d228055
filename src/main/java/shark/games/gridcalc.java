/*
 * Runs a grid arithmetic game: each sum is worked on a 10-by-10 number grid, and the player then
 * clicks the correct answer from a stream of rising answer sprites. afterDraw is the driver. It
 * builds the grid on the first frame, starts each sum through nextsum() once nextsum's time has
 * passed, and spawns answer movers while the game is in answering mode. click() checks grid clicks
 * against target and target2. For + and - it builds a path of cells and feeds the sofar panel.
 * When the end cell is reached it switches to answering, and answer.mouseClicked scores the
 * correct choice.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import shark.grid;
import shark.mover;
import shark.noise;
import shark.onesum;
import shark.rod;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.u;
import shark.wordlist;

public class gridcalc extends shark.sharkGame
   {
   /**
    * Sums for this game, in topic order or shuffled, indexed by curr.
    */
   onesum [] sums;
   /**
    * Index of the current sum; starts at -1 so the first nextsum() moves it to 0.
    */
   int curr;
   sumdisp sumdisp;
   sofar sofar;

   rod [] rodsource;
   rod.rodspec leftspec = new rod.rodspec();
   rod [] leftrods, rightrods, divrods;
   rod[][] divgroups;

   answer answer;
   int leftnum, rightnum, allow[], missingallow[], alloweq;


   boolean changeleft, leftdecomp, rightdecomp;

   public gridcalc()
      {
      wantSprite = false;
      errors = true;
      gamescore1 = true;
      wantspeed = true;

      buildTopPanel();

      gamePanel.clearWholeScreen = true;

      gamePanel.setBackground(background = u.brightcolor().darker());

      gamePanel.allclicks = true;
      setup1();
      }


   char missingop;

   int maxnum = rgame.currsum.maxnum();

   final static byte SETUPLEFT=1, SETUPRIGHT=2,
      ADDTOGETHER=3, SUBTRACT=4, MULTIPLY=5, DIVIDE=6,
         DIVIDE2=7, ADDMULT=8, ENDCALC=9, SCATTER=10;
   byte step;
   long endcalc;

   String narr=rgame.getParm("div"), narrg=rgame.getParm("groups"), narr2=rgame.getParm("rem");

   //the display panels
   //
   final static int sumh=4096, sumw=5461,
      sumx=0, sumy=12288;
   static int lefth=12288,leftw=8192;

   final static int leftx=0, lefty=0;

   //boolean: true when counting on (instead of adding up)
   boolean countingon;

   //position to start counting from
   //
   int startfrom;


   /**
    * Game time after which the next sum may start; answer movers push it back to when they finish
    * rising, and it is 0 while a sum is in progress.
    */
   long nextsum;
   int maxval;
   int remainder;
   int jiggtot;
   boolean fix1;
   boolean simpledivide;
   grid grid;

   /**
    * Cells the next click may land on: both operands before the first click, then the cell that
    * ends the calculation; -1 means no second choice.
    */
   int target, target2;
   boolean answering;
   boolean gotanswer;
   long answertime;
   long nextanswer;
   long startanswer;
   /**
    * Count of correct answers clicked.
    */
   int banged;

   char currop;

   /**
    * False until the player has clicked a valid starting cell for the current sum.
    */
   boolean hadfirstclick;

   boolean nomoreanswers;

   /**
    * Screen width the grid was last sized for; 0 until the first frame records it.
    */
   int lastscreenwidth;

   /**
    * Label drawn in the top half of the sofar panel.
    */
   String sofartext=rgame.getParm("sofar");

   /**
    * Loads and simplifies the sums and sets the rod spec used to size the grid; afterDraw starts
    * the first sum because nextsum is set to the current time.
    */
   void setup1()
      {
      if (sharkStartFrame.currPlayTopic.inorder)
         sums = rgame.currsum.sorted(-1);
      else
         sums = rgame.currsum.shuffled(6);

      shark.sum.simplify(sums);

      leftspec.numinside=false;
      leftspec.showindividual=true;
      leftspec.numpos=0;

      curr=-1;
      banged=0;
      nextsum = gtime();

      }

   /**
    * Handles a click on the grid and returns true once it has been processed. The grid's marked
    * cell is compared with target/target2, the +/- path or multiply/divide shading is updated, and
    * finishing a calculation switches to answering mode.
    */
   public boolean click(int mx, int my)
      {
      int pos, i, tenstep, unitstep;
      boolean ok;
      // Grid clicks are ignored while answer sprites are on screen.
      if (answering) return false;

      if (gtime < nextsum)
         return true;

      // The first call only stores the point and returns; the work happens on the repeat call that
      // the grid subclass's setmarked2 makes with the stored point, by which time grid.marked is
      // set.
      if (lastSelectedPoint == null)
         {
         lastSelectedPoint = new Point(mx, my);
         return false;
         }
      else
         lastSelectedPoint = null;

      // The first click must land on one of the sum's two operands.
      if (!hadfirstclick)
         {
         pos = grid.marked;

         if (pos==target || pos==target2)
            {
            hadfirstclick=true;

            startfrom = pos;

            //select these cells
            //
			if (currop=='+' || currop=='-')
				sofar.setnum(startfrom,startfrom);

			// Multiplication and division shade cells rather than drawing a path.
			if (currop==u.mult)
				grid.showmult = grid.marked;
			else if (currop==u.div)
			   {
			   grid.showmultupto = grid.marked;
			   grid.dividing = true;
			   }
            else
		        { //don't draw arrows for multiplication
                // The path array has room for 100 cells, one per grid cell.
                grid.selectedpos = grid.marked;
                grid.pathpos = 0;
                grid.path = new int [100];
                grid.path[0] = grid.marked;
                }

            //change the help text
            //
            if (currop=='+')
               help("help_gridcalc2");
            else if (currop=='-')
               help("help_gridcalc2s");
            else if (currop==u.mult)
               help("help_gridcalc2m");
            else if (currop==u.div)
               help("help_gridcalc2d");


            //change the target to the answer
            //
            if (currop=='-' && grid.marked==target2)
               {
               // Subtraction started from the second number counts on up to the first. For 42 - 38
               // clicked at 38, the target becomes 42 and the sofar panel only shows the start.
               target = sums[curr].numbers[0];
               countingon = true;

               help("help_gridcalc2s2");
               }
            else
               {
               target = sums[curr].numbers[2];
               countingon = false;
               }
            // For division the divisor stays clickable as a second target for the finishing click.
            if (currop==u.div)
            {
               target2 = sums[curr].numbers[1];
            }
            else
               target2 = -1;

            // The operand not chosen stays circled: markfrom=markto=3 circles the third word (the
            // second number), and 1 circles the first word.
            if (pos == sums[curr].numbers[0])
               sumdisp.markto = sumdisp.markfrom = 3;
            else
               sumdisp.markto = sumdisp.markfrom = 1;

            noise.plop();
            } //first selection

         return false;
         } //hadfirstclick
      else
         {//second or later clicks
         pos = grid.marked;

		ok=false;

		// For multiply and divide, any click on target or target2 is accepted. For divide, a click
		// at or beyond the larger one is also accepted when either of them is 2.
		if (currop==u.mult || currop==u.div)
		    {
			if (pos==target || pos==target2)
				ok=true;
				
			else if (currop==u.div && (target==2 || target2==2)
			         && pos>=Math.max(target,target2))
			    ok=true;
			}
            //some trickery to make + and - work with the grid coordinates!
		else if (grid.pathpos==0 && pos==target)
            {//last (second) click
            ok=true;
            // Clicking the target directly from the start lets shark.sum build the whole route,
            // upward or downward. pathpos then points at its last cell.
            if (grid.path[0] < pos)
               grid.path = shark.sum.addpath(grid.path[0],pos,wordlist.unitstart);
            else
               grid.path = shark.sum.subpath(grid.path[0],pos,wordlist.unitstart);

    //change currently marked boxes
                grid.pathpos = grid.path.length-1;
                }
         else if (pos>0
                  && (pos%10==0
                      || pos%10==target%10
						|| pos%10==grid.selectedpos%10))
            {//make path horizontal or vertical
               //notice the clause above

            //see if this is already on the path
            //
            for (i=0; i<=grid.pathpos; i++)
               {
               // Clicking a cell already on the path cuts the path back to that cell.
               if (pos == grid.path[i]) {
                  ok=true;
                  grid.pathpos = i;
                  break; //just retracing
               }
               // A click in the same column as a path cell extends the path in steps of 10 from
               // that cell, overwriting any later cells. Because the column matches, the
               // difference is a multiple of 10 and the loop ends on pos.
               if (pos%10 == grid.path[i]%10)
                  {//add on to the end
                  tenstep = pos>grid.path[i] ? 10 : -10;
                  do
                     {
                     grid.path[i+1] = grid.path[i]+tenstep;
                     i++;
                     }
                  while (grid.path[i] != pos);
                  ok=true;
                  grid.pathpos = i;
                  break;
                  }

               else if (pos/10 == grid.path[i]/10
                  || (i==grid.pathpos //start of line
                      && Math.abs(pos-grid.path[i])<10
                      && (pos==target || pos==target2))
                  || (pos>0 && (pos-1)/10 == grid.path[i]/10) //cheating pos not on line
                  || (grid.path[i]>0 && pos/10 == (grid.path[i]-1)/10) //cheating current point not on line
                  )
                  {//add on to the end
                  // Same-row extension in steps of 1. The extra row tests treat a multiple of 10
                  // as ending the row before it. For path cell 7 and click 10, 10/10=1 but
                  // (10-1)/10=0=7/10, so the path runs 8, 9, 10.
                  unitstep = pos>grid.path[i] ? 1 : -1;

                  do
                     {
                     grid.path[i+1] = grid.path[i]+unitstep;
                     i++;
                     }
                  while (grid.path[i] != pos);
                  ok=true;
                  grid.pathpos = i;
                  break;
                  }
               } //loop i
            } //box or box position or start at target
         } //second or later clicks

      // ok is false for any click that failed every rule above.
      if (ok)
         {
         //display correct or set selected cell
         //
         if (currop=='+' || currop=='-')
			   {
		       grid.selectedpos = grid.marked;
			   sofar.setnum(startfrom,pos);
			   }

         //check for finish
         //
         if (currop==u.div || pos==target || pos==target2)
            {
            // Division finishes on its first accepted click; other operations finish on reaching
            // target or target2.
            help("help_gridcalc3");


            // Answer sprites are clicked immediately on press, unlike grid cells.
            clickonrelease=false;
            clickonrelease_nodelay=true;

            //stop marking selected cell
            //
            grid.wantmark = false;

            //construct the answer prompt
            //
            sumdisp.showupto=4;
            sumdisp.markto=0;
            answering=true;
            // gotanswer only stops new sprites after answertime. At speed 6 that is 5000 ms after
            // finishing; startanswer holds the first sprite back 1500 ms.
            answertime = gtime + (16-speed)*500;
            startanswer = gtime+1500;
            gotanswer=false;

            // From here target is the sum's result, which answer uses to judge choices and
            // afterDraw uses to make wrong ones.
            target = sums[curr].numbers[2];

            sumdisp.showupto=0;

            noise.plopplop();

            }

         }//if ok
      else //not ok
         {
         // A wrong cell costs an error and shows the sum with its missing part.
         noise.groan();
         error(sums[curr].displaymissing());
         }


      return true;
      } //click


   public void afterDraw(long t)
      {
      int i;
      // The first frame records the width. Later, only a narrower screen shrinks the grid; a wider
      // one leaves it as it is.
      if (screenwidth!=lastscreenwidth)
         {
         if (lastscreenwidth==0)
            lastscreenwidth = screenwidth;
         else
            {
            if (screenwidth<lastscreenwidth)
               {
               //make things a little smaller
               //
               if (grid!=null)
                  {
                  // Scales the cell unit by the width ratio: unit 30 with width 1000 to 800 gives
                  // unit 24 and dim 72.
                  grid.spec.unit = grid.spec.unit * screenwidth/lastscreenwidth;
                  grid.spec.dim = grid.spec.unit * 3;
                  lastscreenwidth=screenwidth;
                  }
               }
            }
         }

      // The grid is built on the first frame, when the screen size is known; nextsum() relies on
      // it already existing.
      if (grid==null)
         {
         leftspec.numinside=false;
         leftspec.showindividual=true;
         leftspec.numpos=0;

         leftspec.rborder=leftspec.lborder=leftspec.tborder=leftspec.bborder=0;
         // Sizes a 100-by-100 rod to half the screen width and seven eighths of its height, so
         // leftspec gets cell sizes to fit the 10-by-10 grid.
         shark.rod.size(new shark.rod []{new shark.rod(100,100,leftspec)},
                          screenwidth/2,screenheight*7/8);

         grid = new grid(leftspec, 10, 10)
            {
            // Replays the click stored by click() once the grid has updated marked.
            public void setmarked2()
               {
               if (gridcalc.this.lastSelectedPoint != null)
                  {//set marked just before click generated
                  //and is about to be used
                  gridcalc.this.click(gridcalc.this.lastSelectedPoint.x, gridcalc.this.lastSelectedPoint.y);
                  }
               }
            };

         // Converts pixel size to the 0-16384 mover scale: dim 40 on an 800-wide screen gives
         // 400*16384/800 = 8192, half the width.
         grid.w = leftspec.dim*10*16384/screenwidth;
         grid.h = leftspec.dim*10*16384/screenheight;

         // Near the left edge, centred vertically.
         addMover(grid, 512, 8192-grid.h/2);

         grid.spots=true;
         grid.nototal=true;
         grid.exactpos=true;
         }


      // While answering, afterDraw only spawns sprites and does not start the next sum until
      // nomoreanswers is set.
      if (answering && !nomoreanswers && gtime>startanswer)
         {
         // Spawning stops only after a correct click and once answertime has passed.
         if (gotanswer && gtime>answertime)
            {
            nomoreanswers=true;
            }

         else if (gtime>nextanswer)
            {//add an answer
            // Draws 0, 1, 13 and 14 give the correct answer. A distractor case whose condition
            // fails falls through to the next case, and finally to a random value.
            switch (u.rand(15))
               {
               case 0:
               case 1:
               case 13:
               case 14:
                  new answer(target, remainder);
                  break;

               case 2:
               case 3:
                  // Swaps the digits: 34 gives 43. Units 0 or equal digits are excluded because
                  // the result would be unchanged or lose a digit.
                  if (target>10 && target%10!=0 && target%10!=target/10)
                     {//swap order of digits
                     new answer(target%10*10+target/10, -1);
                     break;
                     }
               case 4:
                  // Teen values give tens: 15 gives 50.
                  if (target>12 && target<20)
                     {//1 before x
                     new answer((target-10)*10, -1);
                     break;
                     }
                  // Round tens give a teen: 40 gives 14.
                  if (target%10==0 && target>20 && target<100)
                     {//1st digit = 10s digit
                     new answer(target/10+10, -1);
                     break;
                     }
               case 5:
                  // Off by one upward, kept within 100.
                  if (target<100)
                     {//one too many
                     new answer(target+1, -1);
                     break;
                     }
               case 6:
                  // Off by one downward, kept above negative values.
                  if (target>0)
                     {//one too few
                     new answer(target-1, -1);
                     break;
                     }
               case 7:
                  // Ten too many, kept within 100.
                  if (target<90)
                     {//10 too many
                     new answer(target+10, -1);
                     break;
                     }
               case 8:
                  // Ten too few.
                  if (target>20)
                     {//10 too few
                     new answer(target-10, -1);
                     break;
                     }
               default:
                  {//random answer
                  // Retries until the value differs from target, so a distractor is never correct.
                  while (true)
                     {
                     i = 10+u.rand(90);
                     if (i!=target) break;
                     }
                  new answer(i, -1);
                  }
               }

            // The next sprite comes 400 to 799 ms later.
            nextanswer = gtime+400+u.rand(400);
            }

         return;
         }


      // Reached once no sprites are spawning; nextsum now marks when the last sprite has finished
      // rising.
      if (nextsum!=0 && gtime>nextsum)
         {
         // In a demo that is ready to exit, the next sum is never started.
         if (shark.Demo_base.isDemo &&
            shark.Demo_base.demoIsReadyForExit(1))
            {
            return;
            }


         nextsum=0;
		 gamePanel.mousemoved(0,0);

         // After each sum, the grid mirrors to the other side and the two panels move to the
         // opposite edge. Even sums send the panels to the left and odd sums send them to the
         // right.
         if (curr>=0)
            {
            if (curr%2==0)
               {
               grid.moveto(16384-grid.x-grid.w,grid.y,1000);
               sumdisp.moveto(0,sumdisp.y,1000);
			   sofar.moveto(0,sofar.y,1000);
			   }
            else
               {
               grid.moveto(16384-grid.x-grid.w,grid.y,1000);
               sumdisp.moveto(16384-sumdisp.w,sumdisp.y,1000);
			   sofar.moveto(16384-sofar.w,sofar.y,1000);
			   }
            }

         grid.clear();

		 if (sofar!=null)
			 sofar.clear();

         nextsum();
         }
      }

   /**
    * Moves to the next sum and resets all per-sum state: targets, grid shading and path, panel
    * text and help. The game ends with the score when the sums run out.
    */
   void nextsum()
      {
      clickonrelease = true;
      clickonrelease_nodelay=false;
      nomoreanswers=false;

      remainder=0;

      simpledivide=false;
      divgroups=null;

      answering=false;


      // Past the last sum, the score is reported and the game exits after 1000 ms.
      if (++curr>=sums.length)
         {
         score(gametot1);
         exit(1000);
         return;
         }
      if (delayedflip && !completed)
         flip();

      // The operation is the first character of the sum's operator string.
      currop = sums[curr].ops.charAt(0);

	   // The panels are created with the first sum; sofar and answer paint with sumdisp's font.
	   if (sumdisp == null)
		   {
		   sumdisp = new sumdisp();
		   sofar = new sofar();
		   }

      sums[curr].setmissing(4);

      sumdisp.s = sums[curr].displaymissing();
      // Shows only the first three words (the question without its result) and circles both
      // operands.
      sumdisp.showupto=3;
      sumdisp.markfrom=0;
      sumdisp.markto=3;

	   sofar.s="";

      maxval =u.max(sums[curr].numbers);

      grid.selectedpos=0;

		//undo any shapes
      grid.marked=0;
      grid.path=null;
      grid.pathpos=0;
      grid.cellcolor=null;
      grid.wantmark = true;
		grid.showmultupto=grid.showmult=0;
		grid.dividing=false;

	   hadfirstclick=false;
		// Start with either operand, or only the dividend for division, where target2 stays -1.
		target = sums[curr].numbers[0];
		target2=-1;

      //set help
      if (currop=='+')
         help("help_gridcalc1");
      else if (currop =='-')
         {
         help("help_gridcalc1s");
         }
      else if (currop == u.mult)
         help("help_gridcalc1m");
      else if (currop == u.div)
         help("help_gridcalc1d");

      if (currop != u.div)
         target2 = sums[curr].numbers[1];

      // Division circles only the dividend and takes an expected remainder from the fourth number
      // when there is one.
      if (currop == u.div)
         {
         sumdisp.markto=1;
         if (sums[curr].numbers.length> 3)
            remainder = sums[curr].numbers[3];
         if (sums[curr].numbers[2]<=10)
            simpledivide=true;
         }

      }


   /**
    * Magenta panel under sumdisp that spells out the +/- moves made so far, split into a tens
    * total and a units total.
    */
   class sofar extends mover
      {
		//for + and -
      int tens, units,prev=-1;

		//display string
		String s="";

      sofar()
         {
         w=sumw;
         h=sumh;

         // Sits directly below sumdisp, which is placed at 8192-h.
         addMover(this,10922,8192);
         }

		void clear()
		   {
			prev = -1;
			tens=units=0;
			s="";
		   }

		/**
		 * Adds the step from the previous cell to the tens or units total and rebuilds s from the
		 * start cell.
		 */
		void setnum(int from, int to)
		   {
		   int d;

		   // The first call records the start cell, so its step is 0.
		   if (prev<0)
		   	{//first click
				prev=from;
				tens=units=0;
			  	}

			d=to-prev;
			prev=to;

			// Steps that are a multiple of 10 count as tens. From 23 to 53 then 55, tens=30 and
			// units=2 give "23+30+2".
			if (Math.abs(d)%10==0)
				tens+=d;
			else
				units+=d;

         s=String.valueOf(from);

			// When counting on ends on the target, only the start number is shown.
			if (countingon && to==target)
			   return;//the countingon text is all you need

			if (tens != 0)
				{
				if (tens>0)
				   s+='+';
				s+=String.valueOf(tens);
				}

			if (units != 0)
			   {
				if (units>0)
				   s+='+';
				s+=String.valueOf(units);
		   	}
		   }


      /**
       * Hidden during answering or while empty; uses sumdisp's font, so sumdisp must have painted
       * first.
       */
      public void paint(Graphics g,int x,int y,int w,int h)
         {
         if (answering || s==null || s.length()==0)
            return;
         g.setFont(sumdisp.f);

         g.setColor(Color.magenta);
         g.fillRect(x,y,w,h);

         //label in the top half, running total in the bottom half
         //
         g.setColor(Color.white);
         int myy = y+h/4+sumdisp.m.getAscent()/2;
         g.drawString(sofartext,
				x+w/2-sumdisp.m.stringWidth(sofartext)/2, myy);

		

		 int myx = x+(w-sumdisp.m.stringWidth(s))/2;
		 myy = y+h*3/4+sumdisp.m.getAscent()/2;
		

		 g.drawString(s,myx,myy);
         }
      }

   /**
    * Red panel showing the sum, optionally cut to its first showupto words, with white boxes
    * around operands still to be used.
    */
   class sumdisp extends mover
      {
      Font f;
      FontMetrics m;
      String s="";

		//normal
      int showupto, showfrom;

		//selected to be crossed out
      int markfrom, markto;

      /**
       * Top of the pair of right-side panels; the 5461 width is a third of the 16384 scale.
       */
      sumdisp()
         {
         w=sumw;
         h=sumh;

         addMover(this,10922,8192-h);
         }



      public void paint(Graphics g,int x,int y,int w,int h)
         {
		 int mx,my;

         // Re-picks the font when none exists yet or when the text has grown wider than the panel.
         if (f==null || w<m.stringWidth(s))
            {
            f = sharkGame.sizeFont(new String[]{s}, w, h);
            m = getFontMetrics(f);
            }

         g.setFont(f);

         g.setColor(Color.red);
         g.fillRect(x,y,w,h);

         g.setColor(Color.white);

         my = y+h/2+m.getAscent()/2;

         // Finds the showupto-th space and draws the text before it. If there are too few spaces,
         // the whole string is drawn.
         if (showupto>0)
            {
            int upto, from, end, start;
            for (upto=0, end=0; upto<showupto && end>=0;upto++)
               end = s.indexOf(' ',end+1);
            for (from=0, start=0; from<showfrom && start>=0;from++)
               start = s.indexOf(' ',start+1);
            if (end > 0)
               {
               String part = s.substring(start,end);
               mx = x+(w-m.stringWidth(part))/2;
               g.drawString(part,mx,my);
               }
            else
               {
               mx = x+(w-m.stringWidth(s))/2;
               g.drawString(s,mx,my);
               }
            }
         else
            {
            mx = x+(w-m.stringWidth(s))/2;
            g.drawString(s,mx,my);
            }

         //circle stuff to be cancelled
         //
         if (markto>0)
            {
            g.setColor(Color.white);
            int rgap=m.charWidth(' ')/2;
            int ax,bx,i,j,wordstart;
            // Walks the words, separated by spaces, up to markto. A word ending in no space stops
            // the drawing.
            for (wordstart=0,i=0,j=0; j<markto; j++)
               {
               i = s.indexOf(' ',i+1);
               if (i<0) return;

               // Only even-numbered words (operands, not operators) from markfrom-1 on are boxed.
               // With markfrom=0 and markto=3, words 0 and 2 are boxed.
               if (j>=markfrom-1 && (j&1)==0)
                  {
                  ax = mx+m.stringWidth(s.substring(0,wordstart));
                  bx = m.stringWidth(s.substring(wordstart,i));

                  g.drawRect(ax-rgap, y+h/2-m.getAscent()/2-rgap,
                     bx+rgap*2, m.getAscent()+rgap*2);
                  }

               wordstart=i+1;
               }
            } //markto
         }
      }

   /**
    * Rising answer sprite; clicking the one whose value equals target scores.
    */
   class answer extends mover
      {
      int val;
      String s;
      boolean good;

      /**
       * Each sprite takes a random image whose name starts with gridpop_.
       */
      sharkImage im = shark.sharkImage.random("gridpop_");

      int remainder;

      /**
       * A negative remainder means a distractor. When the topic uses remainders, it gets a random
       * remainder drawn from the divisor, which is the sum's second number.
       */
      answer(int val, int remainder)
         {
         if (remainder<0)
            {
            if (rgame.currsum.remainder)
               {
               if (rgame.currsum.flag2
                  && sums[curr].numbers[1]>1)
                  {
                  this.remainder = 1+u.rand(sums[curr].numbers[1]-1);
                  }
               else
                  {
                  this.remainder = u.rand(sums[curr].numbers[1]);
                  }
               }
            }
         else
            this.remainder = remainder;
         this.val = val;
         s = String.valueOf(this.val);
         // The remainder text is added when it is non-zero or when the topic shows zero
         // remainders.
         if (this.remainder > 0 || rgame.currsum.remainder0)
            s+= onesum.remtext+String.valueOf(this.remainder);

         if (this.remainder>0)
            {//does it match answer+remainder?
            good = this.val*sums[curr].numbers[1] + this.remainder
               == sums[curr].numbers[2];
            }
         // Correctness depends only on val matching target.
         good = this.val==target;

         // Sized to four widths of "99" in the sum font, converted to the 16384 scale, and a third
         // of the screen high.
         im.w = sumdisp.m.stringWidth("99")*4*16384/screenwidth;
         im.h = 5461;
         im.adjustSize(screenwidth,screenheight);

         w = im.w;
         h = im.h;

         // Starts below the bottom edge at a random x.
         addMover(this, u.rand(16384-w), 16384);

         // Rise time: at speed 6, 6*(500..999) gives 3000 to 5994 ms.
         int galltime = (12-speed)*(500+u.rand(500));

         moveto(x, -h, galltime);

         // Holds off the next sum until this sprite is off screen.
         nextsum = Math.max(nextsum,gtime+galltime);

         temp=true;
         }

      /**
       * Hit-testing uses the image's own shape, not the mover rectangle.
       */
      public boolean isOver(int x, int y)
         {
         return im.covers(x,y);
         }

      /**
       * A correct click shows the full sum, scores a point and sends the sprite back down. A wrong
       * one counts as an error.
       */
      public void mouseClicked(int mx,int my)
         {
         if (good)
            {
            gotanswer = true;

            //display the answer in the answer window
            //
            sumdisp.s = sums[curr].display();

            sumdisp.showupto=0;

            banged++;
            gamescore(1);

            im.setControl("bang");

            // Falls at one screen height per second: from y=8192 it takes 500 ms.
            moveto(x, 16384, 1000*(16384-y)/16384);
            }
         else
            {
            noise.groan();
            error(sums[curr].displaymissing());
            }

         }

      public void paint(Graphics g,int x,int y,int w,int h)
         {
         im.paint(g,x,y,w,h);
         // Longer labels, such as ones with remainder text, get a white backing so they stay
         // readable over the image.
         if (s.length()>3)
            {
            g.setColor(Color.white);
            g.fillRect(x+w/2-sumdisp.m.stringWidth(s)/2, y+h/2-sumdisp.m.getAscent()/2,
               sumdisp.m.stringWidth(s), sumdisp.m.getAscent()
               );
            }
         g.setColor(Color.black);
         g.setFont(sumdisp.f);
         g.drawString(s,x+w/2-sumdisp.m.stringWidth(s)/2, y+h/2+sumdisp.m.getAscent()/2);
         }
      }
   }
