/*
 * A listening game in which a sum, number, fraction or ratio is spoken and the player picks the
 * card that shows its answer. The constructor builds the items, makes one sprog card per item and
 * lays the cards out at random; each correct pick advances curr and speaks the next item. An
 * even-indexed card turns into a beast and an odd one into a weapon of the same kind. A hero image
 * follows the mouse and collects weapons, and afterDraw moves the beasts, settles hero–beast
 * collisions and its timers, and shows the final score once every card is picked and no live beast
 * remains. The hero's paint sets the shared selected card that click acts on.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.nmover;
import shark.noise;
import shark.onesum;
import shark.options;
import shark.randrange_base;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.spokenWord;
import shark.u;
import shark.wordlist;

/* Listen for a sum, and pick the beast that shows that sum. */
public class picklisten extends sharkGame {
   /**
    * Items for plain sums; null when the numbers in nn drive the game instead, and sprogtot
    * follows whichever array is set.
    */
   onesum sums[];
   /**
    * curr is the index of the item being spoken, starting at -1 so the first next() makes it 0;
    * sprogtot is the card count, and sprogheight and sprogwidth are card sizes in the 0..16384
    * virtual screen units.
    */
   int curr=-1, sprogtot, sprogheight, sprogwidth;
   String currsentence;
   sprog sprogs[];
   boolean alldone;
   Font sprogfont;
   n.nspec nspec = new n.nspec();
   FontMetrics m;
   sprog selected;
   sprog hero;
   Color oval = Color.black;
   Color answercolor = Color.yellow;
   Color answercolorsel = Color.red;
   Color othercolor = u.fairlydarkcolor();
   Color darkmagenta = Color.magenta.darker().darker();
   /**
    * mousewasx and mousewasy hold the pointer position at the last correct beast pick, so a
    * collision needs a real mouse move after it.
    */
   long stime;
   int mousewasx, mousewasy;
   boolean finishing;
   double currangle;
   /**
    * gtime deadline before which no hero–beast collision is checked.
    */
   long nextevent;
   sprog mainsprog;
   /**
    * gottot counts beasts killed, total counts beast cards (type 1), and totmovers is the
    * live-beast count from the previous frame, used to slow wandering.
    */
   int gottot, total, totmovers;
   mover missed;
   /**
    * gtime deadlines for restoring the hero's image and for sending dead beasts below the others;
    * zero means no deadline is pending.
    */
   long backtonormal, puttobottom;
   boolean movesprogs, wantnext, isfraction;
   n nn[]; byte dtype; int maxd;
   boolean justratio; String rstrings[], display[];
   int gapy;

   public picklisten() {
      //various flags are set here
      errors = true;
      gamescore1 = true;
      wantspeed = true;
      bites = true;
      peeps = false;
      listen = true;
      peep = false;
      clickonrelease = true;
      optionlist = new String [] {"picklisten_movebeasts"};
      movesprogs = options.option(optionlist[0]);
      // For fractions there are three sources: ratio strings, fraction sums, or a list of numbers
      // in nn.
      if ( rgame.currsum.isfraction ) {
         isfraction = true;
         if ( fractionspec.hasjustratio()) {
            justratio = true;
            rstrings = fractionspec.getstring (8, 8, false);
            display = new String[] {fractionspec.notinprop,
                                    "", "2 "+u.mults, "3 "+u.mults,
                                    "4 "+u.mults, "5"+u.mults};
            // Each ratio gets an n whose value is the ratio's first term, and next() uses that
            // value as an index into display to choose the spoken phrase.
            nn = new n[rstrings.length];
            for ( int i=0; i<rstrings.length; i++ ) {
               int r[] = fractionspec.ratios(rstrings[i]);
               nn[i] = new n ( r[0], 1 );
            } //next i
         } else
         if ((fractionspec.aresums && !fractionspec.compare) &&
             fractionspec.round()<0 )
            sums = fractionspec.getsums (6, 10);
         else {
            nn = fractionspec.getn(8, 8);
            // dtype and maxd are set only when not comparing, and the nmover built in the sprog
            // constructor uses them.
            if (fractionspec.hascurrency() || fractionspec.haspercent())
               u.shuffle(nn);
            if (!fractionspec.compare) {
               dtype = wordlist.choosetype ( n.max(nn) );
               maxd = n.max(nn).roundup();
            }
         } //not sums
      } else { //not fraction                                       
         if (sharkStartFrame.currPlayTopic.inorder)
            sums = rgame.currsum.sorted (-1);
         else
            sums = rgame.currsum.shuffled (-1);
      }
      if (!justratio && sums!=null) {
         // Non-fraction games with fewer than six sums ask for a shuffled list of six.
         if (sums.length<6 && !isfraction)
            sums = rgame.currsum.shuffled(6);
         // Cards pair up as beast and weapon by index, so with an odd count the last sum is
         // dropped; five sums become four.
         if ((sums.length & 1) != 0) {  //needs to be even
            onesum temp[] = new onesum [sums.length-1];
            System.arraycopy(sums, 0, temp, 0, temp.length);
            sums = temp;
         }
      }
      sprogtot = nn==null ? sums.length : nn.length;
      int placein[] = new int[sprogtot];
      placein = u.shuffle(u.select(sprogtot, sprogtot));
      sprogs = new sprog [sprogtot];
      for (int i=0; i<sprogs.length; i++) {
         // type alternates beast (1) and weapon (2), and type2 = (i/2)%3 gives each pair a shared
         // kind: i=0 is a beast of kind 0 and i=1 its weapon, i=2 and 3 are kind 1, and i=6 goes
         // back to kind 0.
         sprogs[i] = new sprog(i, 1+(i%2), (i/2) % 3);
      }
      // Keeps the panel from starting while cards and layout are still being built; it is cleared
      // at the end of the constructor.
      gamePanel.dontstart=true;
      buildTopPanel();
      markoption();
      gamePanel.setBackground(background=u.darkcolor());
      if (sums!=null && sums[0].ops.length()>=2)
         help("help_picklisten");
      else
         help("help_picklisten2");
      // assignSlots must run before the hero is made, because the hero constructor sizes itself
      // from sprogheight and sprogwidth.
      setup1();
      gamePanel.moveWithMouse(mainsprog=new sprog(0));
      gamePanel.clearWholeScreen = true;
      gamePanel.dontstart=false;
   } //constructor

   void setup1() { //called by constructor or restart
      assignSlots();
      // The first sentence is spoken by afterDraw on the next frame, not here.
      wantnext=true;
   } //setup

   public void restart() { //redo the game from beginning, for replays
        super.restart();
        movesprogs = options.option(optionlist[0]);
        markoption();
        // total is reset before the cards are rebuilt, because each beast's constructor adds one
        // to it.
        curr=-1;
        alldone=false;
        total=0;
        gottot=0;
        for (int i=0; i<sprogs.length; i++) { //recreate the sprogs
           sprogs[i] = new sprog(i, 1+(i%2), (i/2) % 3);
           if (sums!=null)
              sprogs[i].sum = sums[i];
           else
              sprogs[i].nn1 = nn[i];
        }
        setup1();
   } //restart

   void next() {
      // In demo mode, once the demo is ready to exit, the game stops advancing.
      if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(1)) return;
      if (alldone) return;
      // After the last item alldone is set; afterDraw ends the game only when no live beast
      // remains as well.
      if (++curr >= sprogtot) {
         alldone=true;
      } else {
         if (delayedflip && !completed)
            flip();
         if (justratio) {
            // Items are spoken in array order, and the card for item curr is sprogs[curr], placed
            // at a random slot by assignSlots.
            currsentence = display[nn[curr].v];
            spokenWord.findandsay(currsentence);
         } else
         if (nn!=null) {
            currsentence = fractionspec.hasratio() ? 
                           fractionspec.type2(nn[curr]).inwords() :
                           nn[curr].inwords();
            spokenWord.findandsay(currsentence);
         }
         else {
           currsentence = sums[curr].suminwords();
           spokenWord.findandsay(currsentence);
         }
         // Records when the speech will end.
         stime = spokenWord.endsay;
      }
   } //next

   public void listen1() { //say the current sentence again
        if (currsentence!=null)
           spokenWord.findandsay(currsentence);
        gamePanel.startrunning();
        gamePanel.requestFocus();
   } //listen1

   /**
    * Lays cards out in bands stacked down the screen, found by growing acols until the bands hold
    * every card.
    */
   void assignSlots() {
      int acols=3;
      int originy;
      short sprogspercol;
      int col;
      originy=0;
      do {
         // With 800x600 pixels and acols=3: height 4096, width (4096*600/800)*4/3 = 4096. That is
         // over 16384/5, so width becomes 3276 and height (3276*800/600)*3/4 = 3276, giving
         // 14336/3276 = 4 per band; 12 slots hold up to 12 cards.
         sprogheight = 16384*6/8/acols;
         sprogwidth = (sprogheight*screenheight/screenwidth) * 4/3;
         if (sprogwidth>(16384/5)) { //too wide, so scale down
            sprogwidth = 16384/5;
            sprogheight = (sprogwidth*screenwidth/screenheight)*3/4;
         }
         sprogspercol = (short)( (16384*7/8) / sprogwidth );
         if (sprogspercol*acols >= sprogtot)
            break;
         acols++;
      } while (true);
      //sprogspercol is the maximum sprogs per column.
      //Place each sprog in a random column, keeping the columns evenly filled.
      short colmax = (short)Math.min(sprogspercol, (sprogtot+acols-1)/acols);
      short columnspaces[] = new short [acols];
      int row1[] = new int [sprogtot];
      int col1[] = new int [sprogtot];
      for ( int i=0; i<sprogtot; i++ ) {
         do {
            col = u.rand(acols);
            if ( columnspaces[col] < colmax )
               break;
         } while (true);
         // For now row1 holds the slot number within the band and col1 the band number; the loop
         // below turns them into x and y.
         row1[i] = columnspaces[col];
         col1[i] = col;
         columnspaces[col]++;
      }
      // Even vertical gap: with three bands of 3276, (16384-9828)/4 = 1639.
      gapy =  (16384 -  acols*sprogheight    ) / (acols+1);
      int temp[] = new int [sprogtot];
      temp = u.shuffle(u.select(sprogtot,sprogtot));
      int xgap1[] = new int [ sprogtot ];
      for ( int i=0; i<sprogtot; i++ ) {
         // Spaces a band's cards evenly: three cards of 3276 give gap 1639 and x values 1639, 6554
         // and 11469.
         xgap1[i] = sprogs[temp[i]].rowgap =
                    (16384 -sprogwidth*columnspaces[col1[i]])/
                       (columnspaces[(short)col1[i]]+1);
         row1[i] = xgap1[i] + row1[i]*(sprogwidth+xgap1[i]);
         col1[i] =  gapy  + (sprogheight+gapy) * col1[i];
      }
      String answers[] = null;
      if ( isfraction )
         answers = new String [ justratio ? 2*sprogtot : sprogtot ];
      for (int i=0; i<sprogtot; i++) {
         sprogs[i].w=sprogwidth;
         sprogs[i].h=sprogheight;
         if ( justratio ) {
            answers[2*i] = sprogs[i].ratiomess[0];
            answers[2*i+1] = sprogs[i].ratiomess[1];
         } else if ( isfraction ) {
            answers[i] = sprogs[i].answermessage;
         } else { //not fraction
            // Font for plain answers is grown or shrunk to fit every answer in three quarters of
            // the card's pixel width and half its pixel height.
            sprogfont = adjustFont(sprogfont, sprogs[i].answermessage,
                         (sprogwidth*3/4)*screenwidth/16384, 
                         (sprogheight/2)*screenheight/16384);
         }
      } //next i
      if ( isfraction ) {
         if ( justratio ) {
            // Fraction answers are all sized together into nspec, which n.paint uses later.
            n.sizefont(answers, nspec,
                       (sprogwidth*3/4)*screenwidth/16384,
                       (sprogheight*screenheight*sprogtot)/16384);
         } else if (fractionspec.hasratio())
            n.sizefont(answers, nspec,
                       (sprogwidth*4/3)*screenwidth/16384,
                       (sprogheight/2*screenheight*sprogtot)/16384);
         else
            n.sizefont(answers, nspec,
                       (sprogwidth*3/4)*screenwidth/16384,
                       (sprogheight/2*screenheight*sprogtot)/16384);
      } else
         m = this.getFontMetrics(sprogfont);
      for (int i=0; i<sprogtot; i++) {
            int rowy;
            rowy = col1[temp[i]];
            // Card i takes slot temp[i], a random permutation, and its rowgap is then set from
            // that slot's band for the mouse move in click.
            addMover(sprogs[i], row1[temp[i]], rowy+originy);
            sprogs[i].rowgap = xgap1[temp[i]];
      }
   } //assignSlots

   public void afterDraw(long time) {
        int stragglers=0;
        int totmovers1=0;
        if (completed)
           return;
        // Set by setup1 and by a correct pick, so the next item is spoken one frame later.
        if (wantnext) {
           wantnext = false;
           next();
        }
        // Two seconds after a kill, dead beasts are moved below the other movers.
        if (puttobottom!=0 && gtime>puttobottom) { //put dead beasts underneath
           puttobottom=0;
           for ( int i=0; i<sprogtot; i++ )
              if ( sprogs[i].type == 1 && sprogs[i].done && 
                   sprogs[i].dead ) {
                   gamePanel.puttobottom(sprogs[i]);
              }
        }
        if (backtonormal!=0 && gtime>backtonormal) {
           mainsprog.im.setControl("normal");
           backtonormal=0;
        }
        // Two seconds after a hit, the missed message goes and the hero follows the mouse again.
        if (mainsprog.bloody != 0 && gtime > mainsprog.bloody) {
            mainsprog.bloody = 0;
            removeMover(missed);
            gamePanel.moveWithMouse(mainsprog);
        }
        // Only revealed beasts take part; unrevealed cards and weapons are skipped.
        for ( int i=0; i<sprogs.length; i++ ) {
           if ( sprogs[i].type == 1 && sprogs[i].done &&
                ! sprogs[i].dead ) {
              // A beast fleeing after a hit is removed once it stops.
              if (sprogs[i].dying) { //still moving
                 if (!sprogs[i].ismoving()) {
                    sprogs[i].dead=true;
                    removeMover(sprogs[i]);
                 }
              } else {
                 stragglers++;
                 totmovers1++;
                 // A hit needs the grace time to be over, the mouse moved since the last correct
                 // pick, centres within a third of a card width across and tops within a third of
                 // a card height.
                 if (gtime > nextevent &&
                     (gamePanel.mousex!=mousewasx ||
                      gamePanel.mousey!=mousewasy) &&
                     Math.abs(sprogs[i].x+sprogs[i].w/2-
                              mainsprog.x-mainsprog.w/2)<sprogwidth/3 && 
                     Math.abs(sprogs[i].y-mainsprog.y)<sprogheight/3) {
                     // Holding a weapon of the beast's kind kills it: it stops where it is, and
                     // one matching weapon moves from the hero onto the corpse.
                     if (mainsprog.gotweopon[sprogs[i].type2]>0) {
                        sprogs[i].im.setControl("dead");
                        sprogs[i].dead=true;
                        puttobottom=gtime + 2000;
                        mainsprog.im.setControl("happy");
                        backtonormal=gtime + 4000;
                        gottot++;
                        gamescore(1);
                        sprogs[i].tox=sprogs[i].fromx=sprogs[i].x;
                        sprogs[i].toy=sprogs[i].fromy=sprogs[i].y;
                        for ( int j=0; j<sprogs.length; j++ ) {
                           if ( sprogs[j].type == 2 &&
                                sprogs[j].attachedto == mainsprog &&
                                sprogs[j].type2 == sprogs[i].type2 ) {
                                sprogs[j].attachedto = sprogs[i];
                                sprogs[j].im.angle = 0;
                                mainsprog.gotweopon[sprogs[j].type2]--;
                                break;
                           }
                        } //next j
                        if (spokenWord.isfree())
                           noise.plop();
                        continue;
                     }
                     //else dies
                     mainsprog.bloody=gtime+2000;
                     nextevent = gtime + 2000;
                     gamePanel.drop(mainsprog);
                     gamePanel.bringtotop(mainsprog);
                     int x, y;
                     if (u.rand(2)==0) { //x vs y edge
                        if (u.rand(2)==0) //right vs left edge
                           x=0x4000;
                        else
                           x=-sprogwidth;
                        y=u.rand(0x4000-sprogheight);
                     } else {
                        x=u.rand(0x4000-sprogwidth);
                        if (u.rand(2)==0) //top vs bot edge
                           y=0x4000;
                        else
                           y=-sprogheight;
                     }
                     sprogs[i].moveto (x, y, 1000);
                     sprogs[i].dying=true;
                     death(1);
                     missed = showmessage
                     (rgame.getParm ("missed"),
                       0x1000, 0x3AAA, 0x3000, 0x4000, Color.white);
                     if (spokenWord.isfree())
                        noise.kill();
                 } else
                 if ( !sprogs[i].ismoving() && movesprogs ) {
                    int destx, desty;
                    // A beast whose kind the hero cannot kill heads for the hero one time in
                    // three; otherwise it picks a random spot at least half the screen's geometric
                    // mean away from the hero, about 346 pixels on 800x600.
                    if ((mainsprog.gotweopon[sprogs[i].type2]==0) && 
                          u.rand(3)==0) {
                       destx = mainsprog.x; desty = mainsprog.y;
                    } else {
                       do {
                          destx=u.rand(0x4000-sprogwidth);
                          desty=u.rand(0x4000-sprogheight);
                          int dx=(mainsprog.x-destx)*screenwidth/
                                  16384, 
                              dy=(mainsprog.y-desty)*screenheight/
                                  16384;
                          if (dx*dx+dy*dy >=
                              screenwidth*screenheight/4)
                             break;
                       } while (true);
                    }
                    int dx = (sprogs[i].x-destx)*screenwidth/
                              16384, 
                        dy = (sprogs[i].y-desty)*screenheight/
                              16384;
                    // Travel time grows with pixel distance, the beast's random speed, lower game
                    // speed and the last frame's live-beast count; for 400 px, 300, speed 6 and 2
                    // beasts on 800 wide that is 400*300*6*2/800 = 1800.
                    sprogs[i].moveto (destx, desty,
                       ((int)Math.sqrt(dx*dx+dy*dy)) *
                       sprogs[i].rspeed.next(gtime)*
                        (12-speed) * Math.max(1,totmovers) /
                        screenwidth);
                 }
              }
           }
        } //next i
        // The end needs both every item spoken and no revealed live beast left.
        if (stragglers==0 && alldone) {
           gamePanel.drop();
           score(gametot1);
           clearexit=true;
           exitbutton(0x3000);
           gamePanel.drop(mainsprog);
           String s;
           // With 3 beasts, killing none cancels the reward, killing 1 or 2 uses the gotsome
           // message, and killing 3 uses gotall.
           if (gottot==0) {
              s=rgame.getParm("gotnone");
              cancelreward = true;
           } else if (gottot<total)
              s=u.edit(rgame.getParm("gotsome"), gottot, total);
           else
              s=u.edit(rgame.getParm("gotall"), ""+total);
           showmessage(s, 0x1000, 0x1000, 0x3000, 0x2000);
        }
        totmovers=totmovers1;
   } //afterDraw

   public boolean click(int x, int y) {
      // selected is set each frame by the hero's paint, so a click goes to the nearest card even
      // with the mouse elsewhere.
      if (selected!=null) {
         // With the pointer not on the card itself, the same near-beast rule as in paint blocks
         // the click.
         if (selected.mouseOver==false) {
            //ignore the click if the hero is close to a live beast
            for (int i=0; i<sprogtot; i++)
               if (sprogs[i].type == 1 && sprogs[i].done &&
                   Math.abs(sprogs[i].x - mainsprog.x)<sprogwidth &&
                   Math.abs(sprogs[i].y - mainsprog.y)<sprogheight)
                   return true;
         }
         selected.click(x, y);
      }
      return true;
   } //click

   /**
    * One card: an answer face until picked, then a beast or weapon; with type 0 it is the hero.
    */
   class sprog extends mover {
        onesum sum;
        String answermessage, ratiomess[];
        int type, type2, lastx1, nnum;
        sharkImage im;
        boolean done, dead, dying;
        sprog attachedto;
        /**
         * Weapons held by the hero, counted by kind; only the hero's copy is changed.
         */
        int gotweopon[] = new int[3];
        randrange_base rspeed;
        long bloody;
        /**
         * Horizontal gap of this card's band in virtual units, used to place the mouse beside a
         * revealed beast.
         */
        int rowgap;
        n nn1;
        nmover nm;

        sprog (int which) { //HERO
            im = sharkImage.random("pickgood_");
            done = true;
            dontgrabmouse = true;
            im.h = sprogheight;
            im.w = sprogwidth;
            im.adjustSize(screenwidth, screenheight);
            h = im.h;
            w = im.w;
            // Offsets centre the hero on the mouse point.
            mx = -w/2;
            my = -h/2;
            hero = this;
        }

        sprog(int which, int type, int type2) {
            super(false);
            nnum = which;
            mouseSensitive = true;
            if ( nn==null ) {
               sum = sums[nnum];
               answermessage = u.addcommas(sum.missingval());
            } else
            if (justratio) {
               nn1 = nn[nnum];
               ratiomess = new String[2];
               int i;
               // The first ratio term runs up to the first space, and the second starts two
               // characters after it and runs up to the next space; without that space substring
               // throws.
               ratiomess[0] = rstrings[nnum].substring(0,
                    i = rstrings[nnum].indexOf(' '));
               ratiomess[1] = rstrings[nnum].substring(i+2,
                    rstrings[nnum].indexOf(' ',i+2));
            } else { //nn!=null
               if ( fractionspec.compare ) {
                  if ( fractionspec.hasratio() )
                     answermessage = ""+ nn[nnum];
                  else
                     answermessage = ""+ fractionspec.type2(nn[nnum]);
                  // For percents, half the cards show the type2 text and also carry an nmover of
                  // the type1 value, which paint draws instead.
                  if ( fractionspec.haspercent() && u.rand(2)==0 ) {
                     answermessage = ""+ fractionspec.type2(nn[nnum]);
                     nm = new nmover(
                        fractionspec.type1(nn[nnum]), (byte) 0);
                     nm.nomarkers = true;
                     nm.fg = Color.cyan;
                     nm.manager = gamePanel;
                  }
               } else
               if ( fractionspec.compare ) {
                  answermessage = "" + fractionspec.type2(nn[nnum]);
               } else {
                  answermessage = "" + nn[nnum];
                  nm = new nmover(nn[nnum], dtype);
                  nm.manager = gamePanel;
                  nm.allowfor = maxd;
                  nm.fg = Color.cyan;
                  nn1 = nn[nnum];
                  // With dtype 3 the card shows text: a groups phrase when the fraction's top
                  // exceeds its bottom, otherwise a count out of thingtot; nm is cleared so paint
                  // draws that text.
                  if (dtype == 3) {
                     if (nm.fraction.v>nm.fraction.d) {
                        answermessage = u.edit(n.howmanygroups,
                           n.mult(nm.fraction, nm.thingtot).display(),
                           "" + nm.thingtot);
                     } else
                        answermessage = 
                           n.mult(nm.fraction, nm.thingtot).display() +
                           n.outof + nm.thingtot;
                     nm = null;
                  }
               }
               nn1 = nn[nnum];
            }
            this.type = type;
            this.type2 = type2;
            if (this.type == 1) {
               // Beast image chosen by kind; every beast adds one to the total used in the end
               // message.
               im = sharkImage.random("pickbad"+
                  (this.type2+1)+"_");
               total++;
            } else
            if (this.type == 2) { //weopon
               im = sharkImage.random("pickweopon"+(this.type2+1)+"_");
               im.angle = currangle;
               // Each new weapon is turned a further eighth of a turn, and currangle keeps growing
               // across restarts.
               currangle+=Math.PI/4;
            }
            if (this.type == 1)
               rspeed = new randrange_base(300,400,100);
            dontgrabmouse=true;
        } //constructor

        
        public void changeImage(long time) {
           // A held weapon is moved onto its carrier every frame, whether that is the hero or a
           // dead beast.
           if (attachedto!=null) {
              tox = x = attachedto.x;
              toy = y = attachedto.y;
           }
        }

        
        public void paint(Graphics g, int x1, int y1, int w1, int h1) {
           int xmid = w1/2, ymid = h1/2, rad = xmid/2, radyzero = ymid;
           int x2 = x1+xmid, y2 = y1+ymid, y2s = y1 + ymid*2;
           // Unpicked cards draw as a filled box, red when selected, with the answer drawn in
           // black.
           if (!done) {
              g.setColor(selected == this ? answercolorsel : answercolor);
              g.fillRect(x1, y1, xmid*2, ymid*2);
              g.setColor(Color.black);
              if ( isfraction ) {
                 if ( nm!=null ) {
                    nm.paint(g, x1, y1, xmid*2, ymid*2);
                 } else
                 if ( justratio ) {
                    for ( int i=0; i<2; i++ )
                       n.paint(g, nspec, ratiomess[i],
                              x1, y1+ymid*i, xmid*2, ymid);
                 } else { //non-ratio comparisons
                    n.paint(g, nspec, answermessage,
                       x1, y1, xmid*2, ymid*2);
                 }
              } else {
                 g.setFont(sprogfont);
                 g.drawString(answermessage, x1+xmid-
                              m.stringWidth(answermessage)/2,
                                             y1+ymid+m.getAscent()/2);
              }
              return;
           }
           g.setClip ( x1, y1, w1, h1 );
           if (type==1)
              im.lefttoright = x1 > lastx1;
           lastx1 = x1;
           im.paint(g, x1, y1, xmid*2, ymid*2);
           // Weapons attached to this hero or beast are drawn in its rectangle.
           if ( type != 2 )
              for ( int i=0; i<sprogtot; i++ )
                 if ( sprogs[i].attachedto == this )
                    sprogs[i].paint(g, x1, y1, xmid*2, ymid*2);
           if ( bloody!=0 ) {
              g.setColor(Color.red);
              g.fillPolygon
               (u.randpolygon(x1+w1/2, y1+h1/2, w1/2));
           }
           g.setClip(null);
           if ( type != 0 )
              return; //only the hero selects the nearest answer
           // The hero picks the unpicked card whose centre is nearest its own by squared pixel
           // distance.
           int cm=Integer.MAX_VALUE, crec=-1;
           for ( int i=0; i<sprogtot; i++ ) {
              if ( sprogs[i].done )
                 continue;
              int cm1 = (x1+w1/2 -
                 (sprogs[i].x + sprogs[i].w/2)*screenwidth/16384)*
                 (x1+w1/2 -
                 (sprogs[i].x + sprogs[i].w/2)*screenwidth/16384) +
                 (y1+h1/2 -
                 (sprogs[i].y + sprogs[i].h/2)*screenheight/16384)*
                 (y1+h1/2 -
                 (sprogs[i].y + sprogs[i].h/2)*screenheight/16384);
              if ( cm1 < cm ) {
                 cm = cm1;
                 crec = i;
              }
                 
           } //next i
           // A nearest card under the mouse stays selected; otherwise any revealed live beast
           // within one card size of the hero clears the selection.
           if ( crec >= 0 && !sprogs[crec].mouseOver ) {
              //no selection while the hero is close to a live beast
              for ( int i=0; i<sprogtot; i++ ) 
                 if ( sprogs[i].type == 1 && sprogs[i].done &&
                      Math.abs(sprogs[i].x - mainsprog.x)<sprogwidth &&
                      Math.abs(sprogs[i].y - mainsprog.y)<sprogheight) {
                      crec = -1; break;
                 }
           }
           selected = crec < 0 ? null : sprogs[crec];
        } //paint

        void click(int clickx, int clicky) {
           // Right when the card matches the current item: plain answers compare with commas
           // removed, numbers by n.samedisplay, so a duplicate value on any card is also accepted.
           if (!done && ((nn==null && sums[curr].missingval().equals(
                                            u.strip(answermessage, ',')))
                         || (nn!=null && n.samedisplay(nn1, nn[curr]))
                         )) {
              keepMoving=true;
              done=true;
              selected=null;
              gamePanel.bringtotop(this);
              // Gives one second before the hero can collide with anything.
              nextevent=gtime+1000;
              gamescore(1);
              im.h = h;
              if (type==1) {
                 // The pointer jumps half a gap left of the new beast, or to its right when there
                 // is no room for the hero's half width.
                 int x1 = x-rowgap/2;
                 if (x1 > hero.w/2)
                    gamePanel.mousemoved(
                       (x1)*screenwidth/16384, gamePanel.mouseys);
                 else
                    gamePanel.mousemoved((x+w+rowgap/2)*screenwidth/16384,
                                         gamePanel.mouseys);
              }
              // Stored so afterDraw waits for a real mouse move before checking a hit.
              mousewasx = gamePanel.mousex;
              mousewasy = gamePanel.mousey;
              int stragglers=0;
              for ( int i=0; i<sprogtot; i++ )
                 if ( sprogs[i].type == 1 && sprogs[i].done &&
                      ! sprogs[i].dead )
                    stragglers++;
              if (type == 2) {
                 // A picked weapon joins the hero at once, and its kind count enables kills in
                 // afterDraw.
                 attachedto=mainsprog;
                 mainsprog.gotweopon[type2]++;
                 kill=true;
              }
              wantnext=true;
           } else if (!done) {
              noise.groan();
              gamescore(-1);
              // For sums the error shows the full sum, or the version with the missing part when
              // ops has two or more characters.
              if (sums==null)
                 error();
              else
                 error(sums[curr].ops.length()<2?
                       sums[curr].display():
                       sums[curr].displaymissing());
           } else if (gamePanel.movesWithMouse(this)) {
              gamePanel.drop(this);
           } else if (gamePanel.mousemovertot==0 && !dead && type==0)
              gamePanel.attachToMouse(this);
        } //click

   } //sprog
}; //picklisten
