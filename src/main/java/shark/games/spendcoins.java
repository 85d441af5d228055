/*
 * Runs a shopping game in which the player pays for pictured items with piles of unit, ten and
 * hundred coins, then carries each item into a house. The constructor and the grabber's start-up
 * menu let the player pick a house, which fixes the set of purchase pictures; afterDraw then keeps
 * up to four priced things on screen, each with a payer tag. click drives every later step:
 * choosing a thing, lifting marked coins from the grabber's three piles, breaking one coin into
 * ten of the next lower kind, paying the exact digit into each tag column, and dropping the paid
 * thing on the home. The grabber's paint both draws the wallet and decides which coins the mouse
 * marks, so click depends on the fixmarktot values it leaves behind. Positions are in a 0–16384
 * virtual space scaled to the screen, and the 4×4 slots and tslots grids keep the grabber, home
 * and things apart.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Comparator;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.noise;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.u;

public class spendcoins extends sharkGame {

   /**
    * isdecimal holds only when not in currency mode; amounts then show as hundredths through
    * n(...,100,8), and currency amounts go through fractionspec's formats, so every stored amount
    * is an integer count of the smallest coin.
    */
   boolean iscurrency = rgame.currsum.iscurrency,
       isdecimal = !iscurrency && rgame.currsum.isfraction && fractionspec.decimalplaces() > 0;
   /**
    * coinw and coinh are in 16384ths of screen width and height; coins are wider in decimal mode,
    * and a selected payer is coinh*payerhfactor tall.
    */
   int coinw = 16384/(isdecimal ? 28 : 32), coinh = 204, banky, payerhfactor = 16;    // h = coinh*fac
   /**
    * total is the starting money in smallest units; the grabber splits its digits into piles, so
    * 200 starts as two hundred-coins and nothing else.
    */
   int onscreen, maxonscreen = 4, total=200;
   grabber self;
   sharkImage imhome = sharkImage.random("home_");
   /**
    * The character after "home_" picks the house number; masking with 0xf turns an ASCII digit
    * into its value, which click compares with the chosen menu row plus one.
    */
   int whichhome = imhome.name.charAt(5)&0xf;
   /**
    * Purchase pictures belong to the chosen house; click reloads this list whenever a different
    * house is picked.
    */
   sharkImage[] ims = sharkImage.findall("purchase"+imhome.name.charAt(5)+'_');
   int imtot = ims.length;
   thing[] things = new thing[maxonscreen];
   /**
    * boughtthings holds delivered things in order, boughttot of them valid; bought1 is indexed by
    * picture position and is set as soon as a thing is chosen, so thing() skips that picture.
    */
   thing selectedthing, boughtthings[] = new thing[imtot];
   coinpile selectedcoins;
   int  thingtot, boughttot;
   home home;
   boolean[] bought1 = new boolean[imtot];
   /**
    * The coin font is sized so the widest expected label fits within one coin width in pixels.
    */
   Font font = sizeFont(new String[] {iscurrency ? "100p" : (isdecimal ? "0.00" : "100")}, coinw*screenwidth/16384, screenheight/20);
   FontMetrics m = getFontMetrics(font);
   Font font2;
   FontMetrics m2;
   /**
    * Indexed by coin type (0 units, 1 tens, 2 hundreds) when a pile is painted.
    */
   static Color[] cols = new Color[] {new Color(153, 51, 0), new Color(230,230,230), Color.yellow};
   static Color[] cols2 = new Color[] {cols[0].darker(), cols[1].darker(), cols[2].darker()};
   static Color[] cols3 = new Color[] {cols2[0].darker(), cols2[1].darker(), cols2[2].darker()};
   long lastpile;
   /**
    * Drag state set by click: canchange means the lifted coin may be broken into ten lower coins,
    * canadd that it may be paid into the tag, putback that a broken pile must return to the
    * wallet.
    */
   boolean canchange, canadd, putback, movetohome;
   /**
    * Each grid cell is a quarter of the screen each way; slots holds the grabber and home, tslots
    * the things for sale, and tslots is cleared along with those things.
    */
   boolean[][] slots = new boolean[4][4], tslots = new boolean[4][4];  // for home and thing positioning
   int slotw = 16384/4, sloth = 16384/4;
   boolean[] hadhelp = new boolean[8];
   /**
    * Menu lines for the house choice; any text from the first '(' on is drawn below the name in a
    * smaller font.
    */
   String[] homes = u.splitString(rgame.getParm("homes"));
   String change = rgame.getParm("change"), yourstore = rgame.getParm("yourstore");
   /**
    * While true the grabber shows the house menu instead of the wallet; choosing the first thing
    * turns it off.
    */
   boolean starting = true;
   mover choosemess;
   boolean startedBuying;

	public spendcoins() {      
      errors = true;
      gamescore1 = false;
      peeps = false;
      listen = false;
      peep = false;
      wantspeed = false;
      clickonrelease = true;
      // Orders pictures by name length first, then alphabetically, so a name ending in 10 follows
      // one ending in 9; a thing's pos indexes this order and lower positions get higher prices.
      Arrays.sort(ims, new Comparator() {
         public int compare(Object f, Object s) {
            String f1 = ((sharkImage)f).name, s1 = ((sharkImage)s).name;
            if (f1.length() < s1.length()) return -1;
            if (f1.length() > s1.length()) return 1;
            return f1.compareTo(s1);
         } });
      // dontstart stays true until the grabber, home, sized pictures and menu message all exist.
      gamePanel.dontstart = true;
      buildTopPanel();
      gamePanel.setBackground(background = u.fairlydarkcolor());
      help("help_moneyspend");      
      gamePanel.clearWholeScreen = true;
      // The grabber is built before the home: it claims two corner cells first, and the home then
      // searches for a free 2×2 block.
      self = new grabber();
      home = new home();
      total = 200;
      for (int i = 0; i < imtot; i++) {
         ims[i].w = ims[i].width();
         ims[i].h = ims[i].height();
         // thing() takes its mover size from these w and h values after adjustSize.
         ims[i].adjustSize(screenwidth, screenheight);
      }
      // The house-choice prompt covers the top fifth of the grabber and is removed when the first
      // thing is chosen.
      choosemess = showmessage(change, self.x, self.y, self.x+self.w, self.y+self.h/5, Color.yellow);
      gamePanel.dontstart = false;
   }

   /**
    * Picks help for the current step: nothing changes during the house menu, with no thing chosen
    * the pick-a-thing help, while a thing follows the mouse the carry help, and with nothing
    * dragged it checks whether some pile can pay its tag digit directly.
    */
   void sethelp() {
      if (starting) return;
      if (selectedthing == null) help("help_moneyspend1a");
      else if (gamePanel.movesWithMouse(selectedthing)) help("help_moneyspend7");
      else if (gamePanel.mousemovertot == 0) {
         // Help 6 when some denomination's tag column is still empty and the wallet holds at least
         // its digit, e.g. a price of 37 with three or more tens held for i=1; otherwise help 2.
         for (int i = 0; i < 3; i++) {
            if ((i < selectedthing.payer.coins.length)
                && selectedthing.payer.coins[i] == null
                && self.coins[i].tot >= ((selectedthing.payer.amount/u.tenpower[i])%10)) {
               help("help_moneyspend6");
               return; // have more than we owe at this level
            }
         }
         help("help_moneyspend2");
      }
   }


   /**
    * Handles every mouse click; each branch returns true, and most call sethelp so the help
    * follows the new state.
    */
   public boolean click(int x, int y) {
      if (gamePanel == null) return true;
      // During the house menu, the row under the mouse (recorded by the grabber's paint) chooses a
      // house; choosing the current one only refreshes help.
      if (starting && self.selected >= 0) {
         if (self.selected+1 != whichhome) {
            // Things on screen belong to the old house, so they go before the picture list is
            // replaced; things is null meanwhile so afterDraw creates none.
            clearthings();
            things = null;
            removeMover(imhome);
            // A random picture among those for the chosen digit; whichhome is updated inside the
            // same expression.
            imhome = sharkImage.random("home_"+"0123456789".charAt(whichhome = (self.selected+1)));
            ims = sharkImage.findall("purchase"+imhome.name.charAt(5)+'_');
            imtot = ims.length;
            Arrays.sort(ims, new Comparator() {
               public int compare(Object f, Object s) {
                  String f1 = ((sharkImage)f).name, s1 = ((sharkImage)s).name;
                  if (f1.length() < s1.length()) return -1;
                  if (f1.length() > s1.length()) return 1;
                  return f1.compareTo(s1);
               } });
            home.im = imhome;
            home.im.distort = true;
            for (int i = 0; i < imtot; i++) {
               ims[i].w = ims[i].width();
               ims[i].h = ims[i].height();
               ims[i].adjustSize(screenwidth, screenheight);
            }
            // The arrays are rebuilt at the new imtot, dropping every mark from the old list.
            things = new thing[maxonscreen];
            boughtthings = new thing[imtot];
            bought1 = new boolean[imtot];
         }
         sethelp();
         return true;
      }
      // No thing chosen: a click may end the game, choose a thing for sale, or pick up a thing
      // already delivered.
      if (selectedthing == null) {
         // Rect 2 of the grabber picture is the store area; clicking it ends the run, but not
         // while the house menu is up.
         Rectangle r = self.im.getRect(2);
         if (gamePanel.mousexs > r.x && gamePanel.mousexs < r.x+r.width
             && gamePanel.mouseys > r.y && gamePanel.mouseys < r.y+r.height
             && !starting) {
            endrun();
            return true;
         }
         for (int j = 0; j < maxonscreen; j++) {
            // Clicking a thing or its tag chooses it, unless its price exceeds all the money held,
            // in which case the thing shows the too-much message.
            if (things[j] != null && (things[j].mouseOver || things[j].payer.mouseOver)) {
               if (things[j].payer.amount > self.tot()) {
                  noise.groan();
                  error();
                  things[j].mess = rgame.getParm("toomuch");
                  return true;
               }
               starting = false; 
               if (choosemess != null) {
                  removeMover(choosemess);
                  choosemess = null;
               }
               // The tag grows to its paying size and is raised above other movers; the remaining
               // things are cleared so only this item stays.
               things[j].payer.select();
               selectedthing = things[j];
               gamePanel.bringtotop(things[j].payer);
               // noquit and the hidden sprite last until the paid thing is dropped on the home,
               // where normal control and the sprite return.
               self.im.setControl("noquit");
               gamePanel.showSprite = false;
               gamePanel.setCursor(null);
               things[j] = null;
               bought1[selectedthing.pos] = true;
               clearthings();
               sethelp();
               startedBuying = true;
               return true;
            }
         }
         // Picking up a delivered thing selects it again; because its bought flag is set, dropping
         // it on the home does not count it a second time.
         for (int j = 0; j < boughttot; j++) {
            if (boughtthings[j].mouseOver) {
               gamePanel.attachToMouse(selectedthing = boughtthings[j]);
               sethelp();
               return true;
            }
         }
      }
      else {
         // Nothing follows the mouse: a click on the grabber tries to lift the settled mark of the
         // first denomination that has one.
         if (gamePanel.mousemovertot == 0) {
           if (!self.mouseOver) return true;
            canchange = false;
            canadd = false;
            int tot = self.tot();
            // owed is what the tag still lacks; change is allowed when one higher coin is marked
            // and the lower digits owed exceed the lower digits held, e.g. owed 37 with 200 held:
            // for i=2, 37%100=37 > 200%100=0 and the tens pile holds under 10, so the hundred may
            // be broken.
            int owed = selectedthing.payer.amount - selectedthing.payer.tot();
            for (int i = 0; i < 3; i++) {
               if (self.coins[i].fixmarktot > 0) {
                  if (self.coins[i].fixmarktot == 1 && i > 0
                      && (owed % u.tenpower[i]) > (tot % u.tenpower[i])
                      && self.coins[i-1].tot < 10) {
                     canchange = true;
                  }
                  // Adding is allowed only when the tag column for this denomination is empty and
                  // exactly its digit is marked, e.g. 3 tens toward a price of 37.
                  if ((i < selectedthing.payer.coins.length)
                      && selectedthing.payer.coins[i] == null
                      && self.coins[i].fixmarktot == ((selectedthing.payer.amount/u.tenpower[i])%10)) {
                     canadd = true;
                  }
                  // If the settled mark does not qualify, the latest hover mark is tested and,
                  // when it does, adopted as the settled mark.
                  if (!canadd && !canchange) {
                     if (self.coins[i].marktot == 1 && i > 0
                         && (owed % u.tenpower[i]) > (tot % u.tenpower[i]) && self.coins[i-1].tot < 10){
                        canchange = true;
                        self.coins[i].fixmarktot = self.coins[i].marktot;  // take out this line if too many are chosen
                     }
                     if ((i < selectedthing.payer.coins.length)
                         && selectedthing.payer.coins[i] == null
                         && self.coins[i].marktot == ((selectedthing.payer.amount/u.tenpower[i])%10)) {
                        canadd = true;
                        self.coins[i].fixmarktot = self.coins[i].marktot;  // take out this line if too many are chosen
                     }
                  }
                  if (!canadd && !canchange) {
                     noise.groan();
                     error();
                  }
                  else {
                     // The marked coins become a separate pile hanging above the cursor, centred
                     // on it, and leave the wallet at once.
                     selectedcoins = new coinpile(self.coins[i].fixmarktot, (byte)(i));
                     gamePanel.setCursor(sharkStartFrame.nullcursor);
                     gamePanel.moveWithMouse(selectedcoins);
                     selectedcoins.mx = -selectedcoins.w/2;
                     selectedcoins.my = -selectedcoins.h;
                     self.coins[i].tot -= self.coins[i].fixmarktot;
                     self.coins[i].fixmarktot = 0;
                     // Reports a mouse move just up and left of the cursor so the new pile is
                     // placed without waiting for real movement.
                     gamePanel.mousemoved(gamePanel.mousexs-screenwidth/40, gamePanel.mouseys-screenheight/40);
                  }
                  sethelp();
                  return true;
               }
            }
            sethelp();
            return true;
         }

         else {
            // Something is being dragged; the drop target depends on the flags set when it was
            // lifted.
            if (canchange) {
               Rectangle r = self.im.getRect(1);
               // A coin to break is accepted when it lies within the change area (rect 1) or the
               // cursor is inside it; it is swapped for ten coins of the next lower type, which
               // must then be put back.
               if (selectedcoins.x >= (r.x*16384/screenwidth) && selectedcoins.x+selectedcoins.w <= ((r.x+r.width)*16384/screenwidth)
                   && selectedcoins.y < ((r.y+r.height)*16384/screenheight) && selectedcoins.y+selectedcoins.h > (r.y*16384/screenheight) || r.contains(gamePanel.mousexs, gamePanel.mouseys)) {
                  canadd = false;
                  canchange = false;
                  gamePanel.finishwith(selectedcoins);
                  gamePanel.moveWithMouse(selectedcoins = new coinpile((byte)10, (byte)(selectedcoins.type-1)));
                  selectedcoins.mx = -selectedcoins.w/2;
                  selectedcoins.my = -selectedcoins.h;
                  putback = true;
                  sethelp();
                  return true;
               }
            }
            if (putback) {
               Rectangle r = self.im.getRect(0);
               // The putback target is the denomination's wallet column: columns coinw*3 wide
               // counted from the right edge of rect 0 (units rightmost), starting below the total
               // text.
               Rectangle tarea = new Rectangle((r.x+r.width)*16384/screenwidth-(selectedcoins.type+1)*coinw*3, (r.y+ m.getAscent())*16384/screenheight, coinw*3, (r.height-m.getAscent())*16384/screenheight);
               if (selectedcoins.y >= tarea.y && selectedcoins.y+selectedcoins.h <= tarea.y+tarea.height
                   || tarea.contains(gamePanel.mousex, gamePanel.mousey)) {
                  if (selectedcoins.x >= tarea.x && selectedcoins.x+selectedcoins.w <= tarea.x+tarea.width
                      || tarea.contains(gamePanel.mousex, gamePanel.mousey)) {
                     putback = false;
                     gamePanel.finishwith(selectedcoins);
                     self.add(selectedcoins.type, selectedcoins.tot);
                     selectedcoins = null;
                     gamePanel.setCursor(null);
                     sethelp();
                  }
                  else {  // too big to go in box
                     noise.groan();
                     error();
                  }
                  return true;
               }
            }
            if (canadd) {
               // The tag's target column is coinw*3/2 wide, counted leftwards from its right edge,
               // matching the column lines the payer paints; the pile must sit within its middle
               // vertically or the cursor be inside.
               Rectangle tarea = new Rectangle(selectedthing.payer.x+selectedthing.payer.w-(selectedcoins.type+1)*coinw*3/2,
                                               selectedthing.payer.y,
                                               coinw*3/2, selectedthing.payer.h);
               if (selectedcoins.y + selectedcoins.h/3 >= tarea.y && selectedcoins.y+2*selectedcoins.h/3 <= tarea.y+tarea.height
                   || tarea.contains(gamePanel.mousex, gamePanel.mousey)) {
                  if (selectedcoins.x >= tarea.x && selectedcoins.x+selectedcoins.w <= tarea.x+tarea.width
                      || tarea.contains(gamePanel.mousex, gamePanel.mousey)) {
                     canadd = false;
                     gamePanel.finishwith(selectedcoins);
                     selectedthing.payer.coins[selectedcoins.type] = selectedcoins;
                     // When the tag total equals the price the thing itself follows the mouse,
                     // centred, ready to carry home; otherwise the normal cursor returns for the
                     // next denomination.
                     if (selectedthing.payer.tot() == selectedthing.payer.amount) {
                        gamePanel.moveWithMouse(selectedthing);
                        selectedthing.mx = -selectedthing.w/2;
                        selectedthing.my = -selectedthing.h/2;
                     }
                     else gamePanel.setCursor(null);
                  }
                  else if (selectedcoins.x >= selectedthing.payer.x && selectedcoins.x + selectedcoins.w <= selectedthing.payer.x+selectedthing.payer.w) {
                     noise.groan();
                     error();
                  }
                  sethelp();
                  return true;
               }
            }
            if (gamePanel.movesWithMouse(selectedthing)) {
               // Dropping the paid thing anywhere overlapping the home's rectangle delivers it.
               if (selectedthing.x+selectedthing.w > home.x && selectedthing.x < home.x+home.w
                   && selectedthing.y+selectedthing.h > home.y && selectedthing.y < home.y+home.h) {
                  gamePanel.drop(selectedthing);
                  // Only the first delivery counts: the tag is removed, and the game ends once the
                  // money is spent or every picture is bought.
                  if (!selectedthing.bought) {
                     boughtthings[boughttot++] = selectedthing;
                     selectedthing.bought = true;
                     removeMover(selectedthing.payer);
                     help("help_moneyspend1a");
                     selectedthing.payer = null;
                     if (!completed && (self.tot() == 0 || boughttot >= imtot)) endrun();
                  }
                  selectedthing = null;
                  self.im.setControl("normal");
                  gamePanel.showSprite = true;
                  // In a demo ready to exit, the flip and the remaining resets are skipped.
                  if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(0)) return true;
                  // flip runs once per purchase, only for a thing chosen from the store, not when
                  // a bought thing is moved again.
                  if (!completed && startedBuying) flip();
                  startedBuying = false;
                  sethelp();
                  return true;
               }
            }
            else {
               // With no drop target matched, a settled mark equal to the needed digit pays that
               // denomination straight into the tag; any other settled mark is an error.
               for (int i = 0; i < 3; i++) {       // we have some coins of this level
                  if (self.coins[i] != null && self.coins[i].fixmarktot > 0) {
                     byte need = (byte)((selectedthing.payer.amount/u.tenpower[i])%10);
                     if (self.coins[i].fixmarktot == need) {
                        self.coins[i].tot -= need;
                        selectedthing.payer.coins[i] = new coinpile(need, (byte)i);
                        if (selectedthing.payer.tot() == selectedthing.payer.amount) {
                           gamePanel.attachToMouse(selectedthing);
                           // The paid thing is attached with its grab offset clamped so the cursor
                           // stays within its bounds.
                           selectedthing.mx = Math.max(-selectedthing.w, Math.min(0, selectedthing.mx));
                           selectedthing.my = Math.max(-selectedthing.h, Math.min(0, selectedthing.my));
                           removeMover(selectedthing.payer);
                        }
                     }
                     else {
                        noise.groan();
                        error();
                     }
                     sethelp();
                     return true;
                  }
               }
            }
         }
      }
      sethelp();
      return true;
   }

   /**
    * Ends the game: under four purchases gives no score and cancels the reward; otherwise the
    * score is the count bought, and buying every picture earns the wonderful message, with
    * leftover money shown when any remains.
    */
   void endrun() {
      String got = String.valueOf(boughttot);
      int tot = self.tot();
      String message;
      if (boughttot < 4) {
         message = u.edit(rgame.getParm("yougot1"), got);
         cancelreward = true;
      }
      else {
         score(boughttot);
         if (boughttot == imtot) {
            if (tot > 0) message = u.edit(rgame.getParm("wonderful"), got, (iscurrency ? fractionspec.mixedcurrency(new n(tot,100)).display()
                                                                            : (isdecimal ? new n(tot,100,(byte)8).display() : String.valueOf(tot))));
            else message = u.edit(rgame.getParm("wonderful2"), got);
         }
         else message = u.edit(rgame.getParm("yougot"), got);
      }
      // The message and exit button go away from the home: the top quarter when the home's top is
      // below a third of the height, else the lower band.
      if (home.y > 16384/3) {
         clearthings();
         showmessage(message, 0, 0, 16384, 16384/4, Color.white);
         exitbutton(16384/4);
      }
      else {
         clearthings();
         showmessage(message, 0, 16384*2/3, 16384, 16384*7/8, Color.white);
         exitbutton(16384*7/8);
      }
   }

   /**
    * Removes every unsold thing and its tag and frees their grid cells; a chosen thing is already
    * out of the array, so it survives.
    */
   void clearthings() {
      for (int i = 0; i < things.length; i++) {
         if (things[i] != null) {
            removeMover(things[i]);
            removeMover(things[i].payer);
            things[i] = null;
         }
      }
      onscreen = 0;
      tslots = new boolean[4][4];
   }

	/**
	 * Spawns at most one thing per call, and only more than 500 after the previous one, while
	 * nothing is chosen, fewer than four are shown and unbought pictures outnumber those shown.
	 */
	public void afterDraw(long gtime) { 
      if (things != null && !completed && selectedthing == null && onscreen < maxonscreen && imtot > boughttot+onscreen && gtime > lastpile+500) {
         lastpile = gtime;
         for (int i = 0; i < maxonscreen; i++) { //   create a thing if there's room for one
            if (things[i] == null) {
               things[i] = new thing(); 
               onscreen++;
               return;
            }
         }
      }
   }
   /**
    * Both grids are cleared before the new grabber and home are built so they can claim cells
    * again; purchase counts and marks are reset.
    */
   public void restart() { 
      slots = new boolean[4][4];
      tslots = new boolean[4][4];
      self.coins = new coinpile[3];
      self = new grabber();
      home = new home();
      onscreen = 0;
      boughttot = 0;
      bought1 = new boolean[imtot];
      boughtthings = new thing[imtot];
   }

   /**
    * The price tag beside a thing: shows the price and, once selected, holds one coin pile per
    * digit column, coins[i] being the pile of 10^i coins paid so far.
    */
   class payer extends mover {
      int amount;
      String am;
      int amlen;
      thing t;
      boolean selected;
      coinpile[] coins;

      payer(thing t, int x, int y) {
         amount = t.price;
         this.t = t;
         if (iscurrency) {
            am = fractionspec.mixedcurrency(new n(amount, 100)).display();
            amlen = u.numberlen(amount);
         }
         else if (isdecimal) {
            am = (new n(amount, 100, (byte)8)).display();
            amlen = u.numberlen(amount);
         }
         else {
            am = String.valueOf(amount);
            amlen = am.length();
         }
         // Before selection the tag is 2 or 3 columns of coinw*3/2 wide, depending on whether the
         // price reaches 100, and one text line high.
         if (amount >= 100) w = coinw*3/2*3;
         else w = coinw*3/2*2;
         h = m.getHeight()*16384/screenheight;
         coins = new coinpile[amlen]; // could be two digits
         // Placed at the right of the cell, but no further right than the thing's own width
         // allows.
         addMover(this, Math.min(x+slotw-w, x+t.w), y);
      }
      void select() {
         // Selecting widens the tag to one column per digit of the amount and makes it tall enough
         // for stacked coins.
         w = coinw*u.numberlen(amount)*3/2;
         h = coinh*payerhfactor;
         selected = true;
      }

      /**
       * Paid total, e.g. 3 tens and 7 units give 3*10+7*1 = 37; click compares this with amount to
       * decide when the thing may be carried.
       */
      int tot() {
         int tot = 0;
         for (int i = 0; i < coins.length; i++) {
            if (coins[i] != null) tot += coins[i].tot*u.tenpower[i];
         }
         return tot;
      }

		public void paint(Graphics g, int newx, int newy, int neww, int newh) { 
         // Tags are hidden while another thing is chosen.
         if (selectedthing == null || selectedthing == t) {
            int tw = (coinw*screenwidth)/16384;
            int th = (coinh*screenheight)/16384;
            g.setFont(font);
            g.setColor(Color.white);
            g.drawRect(newx, newy, neww, newh);
            g.drawString(am, newx+neww/2-m.stringWidth(am)/2, newy+m.getAscent());
            int ysofar = newy+3*th;
            int ymax = newy+newh;
            for (int i = 0; i < amlen; i++) {
               if (selected) {
                  // Columns run right to left by power of ten; each paid pile is moved to its
                  // column bottom before painting, so its stored x and y follow the tag.
                  int x = newx+neww-tw*(i+1)*3/2;
                  g.setColor(Color.white);
                  if (i < amlen-1) g.drawLine(x, ysofar, x, ymax);
                  if (coins[i] != null) {
                     coins[i].x = this.x+w-coinw*5/4-i*coinw*3/2;
                     coins[i].y = y+h-coins[i].h-coinh;
                     coins[i].paint(g,0,0,0,0);
                  }
               }
            }
         }
      }
   }

   /**
    * The house, two cells by two, placed on a random free 2×2 block of slots.
    */
   class home extends mover {
      sharkImage im = imhome;
      int imlist[] = new int[0];
      home() {
         w = im.w = slotw*2;
         h = im.h = sloth*2;
         int i, j;
         do {
            i = u.rand(3);
            j = u.rand(3);
         } while (slots[i][j] || slots[i+1][j] || slots[i][j+1] || slots[i+1][j+1]);
         x = i*slotw;
         y = j*sloth;
         boolean[] si = slots[i];
         boolean[] si1 = slots[i+1];
         boolean[] si2 = slots[i];
         // Marks slots[i][j], [i+1][j], [i][j+1] and [i+1][j+1]; si2 is the same row as si.
         slots[i+1][j+1] = si2[j+1] = si1[j] = si[j] = true;
         im.distort = true;
         addMover(this, x, y);
      }
      public void paint(Graphics g, int x, int y, int w, int h) {  
         im.paint(g, x, y, w, h);
         for (int i = 0; i < imlist.length; i++) {
            im.paint(g, ims[imlist[i]].x*screenwidth/16384, ims[imlist[i]].y*screenheight/16384,
				    ims[imlist[i]].w*screenwidth/16384, ims[imlist[i]].h*screenheight/16384);
         }
      }
	}

   /**
    * The player's wallet, one cell wide and two tall in a random corner; it also shows the house
    * menu while starting.
    */
   class grabber extends mover {
      sharkImage im;
      int selected;
      boolean first = true;
      coinpile[]  coins = new coinpile[3];
      int lastw;
      Font fonttit;
      FontMetrics mtit;
      int lastwg;

      grabber() {
         super(false);
         im = sharkImage.random("moneyspend_");
         w = im.w = slotw;
         h = im.h = sloth*2;
         // Each corner claims its two vertically adjacent cells, e.g. case 2 takes slots[0][2] and
         // slots[0][3].
         switch (u.rand(4)) {
            case 0: x = 0; y = 0; boolean[] si = slots[0]; slots[0][1] = si[0] = true; break;
            case 1: x = 3*slotw; y = 0; si = slots[3]; slots[3][1] = si[0] = true; break;
            case 2: x = 0; y = 2*sloth; si = slots[0]; slots[0][3] = si[2] = true; break;
            case 3: x = 3*slotw; y = 2*sloth; si = slots[3]; slots[3][3] = si[2] = true; break;
         }
         im.distort = true;
         // Piles are the digits of total: 200 gives 0 units, 0 tens and 2 hundreds.
         coins[0] = new coinpile((byte)(total%10), (byte)(0));
         coins[1] = new coinpile((byte)((total/10)%10), (byte)(1));
         coins[2] = new coinpile((byte)(total/100), (byte)(2));
         addMover(this, x, y);
      }

      /**
       * Sum of the pile values, each pile counting tot*10^type.
       */
      int tot() {
         int tot = 0;
         for (int i = 0; i < 3; i++) if (coins[i] != null) tot += coins[i].val();
         return tot;
      }

      public void paint(Graphics g, int x, int y, int w, int h) {
         int wa = this.h*screenheight/16384;
         int tw = (coinw*screenwidth)/16384;
         int txtw = w/3;
         // Menu mode: the picture is drawn only on the first paint, then a title bar and one row
         // per house, each playerboxh high.
         if (starting) {
            if (first) {
               first = false;
               im.paint(g, x, y, w, h);
            }
            int playerboxh = h/(homes.length+1);
            selected = -1;
            g.setColor(Color.lightGray);
            g.fillRect(x, y, w, playerboxh);
            g.setColor(Color.red);
            g.setFont(font);
            for (int i = 0; i < homes.length; i++) {
               int checky = y+(i+1)*playerboxh;
               // selected is reset each paint and set to the row under the mouse, so click sees
               // the row hovered at the last paint.
               if (mouseOver && gamePanel.mouseys > checky && gamePanel.mouseys <= checky+playerboxh) {
                  selected = i;
                  g.setColor(Color.red);
               }
               else {
                  g.setColor(Color.gray);
               }
               g.fillRect(x, y+(i+1)*playerboxh, w, playerboxh);
               u.buttonBorder(g, new Rectangle(x, y+(i+1)*playerboxh, w, playerboxh), g.getColor(), true);
               g.setColor(i+1 == whichhome ? Color.white : Color.black);
               g.setFont(font);
               int paren;
               if ((paren = homes[i].indexOf('(')) > 0) {
                  g.drawString(homes[i].substring(0, paren), x+tw/2, y+playerboxh*(i+1)+playerboxh/2+m.getAscent()/2);
                  String desc = homes[i].substring(paren);
                  // The description font is rebuilt only when the panel width changes.
                  if (font2 == null || lastwg != w) {
                     font2 = sizeFont(new String[] {desc.toString()}, w*15/16, h/3);
                     m2 = getFontMetrics(font2);
                     lastwg = w;
                  }
                  g.setFont(font2);
                  g.drawString(desc, x+tw/2, y+playerboxh*(i+1)+playerboxh*7/8-m2.getDescent()/2);
               }
               else g.drawString(homes[i], x+tw/2, y+playerboxh*(i+1)+playerboxh/2+m.getAscent()/2);
            }
            return;
         }
         im.paint(g, x, y, w, h);
         // Rect 0 of the picture holds the total above three pile columns, units rightmost.
         Rectangle r = im.getRect(0);
         String s;
         if (iscurrency) s = fractionspec.mixedcurrency(new n(tot(),100)).display();
         else if (isdecimal) s = (new n(tot(),100,(byte)8)).display();
         else s = String.valueOf(tot());
         g.setFont(font);
         g.setColor(Color.white);
         g.drawString(s, x+w/2-m.stringWidth(s)/2, r.y+m.getAscent()+2);
         int tot = tot();
         int owed = 0;
         boolean marking = false;   // a pile is highlighted for paying
         if (selectedthing != null && selectedthing.payer != null) owed = (selectedthing.payer.amount-selectedthing.payer.tot());
         for (int i = 0; i < 3; i++) {
            int tx = r.x+r.width-txtw*(i+1);
            if (i < 2) {
               g.setColor(Color.white);
               g.drawLine(tx, r.y+m.getAscent()+2, tx, r.y+r.height);
            }
            if (coins[i] != null) {
               byte marktot = 0;
               int ty = r.y+r.height;
               ty = ty*16384/screenheight-coinh;
               ty -= coins[i].h;
               // Each pile is anchored one coinh above its column's bottom, in virtual
               // coordinates; tox and toy take the same values.
               coins[i].x = coins[i].tox = tx*16384/screenwidth+coinw/4;
               coins[i].y = coins[i].toy = ty;
               // Marks only while a thing is chosen and not yet bought, nothing is dragged, and
               // the cursor is over this column.
               if (selectedthing != null && !selectedthing.bought && coins[i].tot > 0 && gamePanel.mousemovertot == 0
                   && gamePanel.mousexs > tx && gamePanel.mousexs < tx+txtw) {
                  // One coin is marked as a change candidate under the same test click uses.
                  if (i > 0 && (owed % u.tenpower[i]) > (tot % u.tenpower[i]) && coins[i-1].tot < 10)
                     marktot = 1;
                  if ((i < selectedthing.payer.coins.length)&& selectedthing.payer.coins[i] == null && coins[i].tot >= ((selectedthing.payer.amount/u.tenpower[i])%10)) {
                      // When the column can pay its digit, the mark counts coins from the top of
                      // the pile down to the cursor, rounded and clamped to 1..tot: with the
                      // cursor 2.6 coins below the top, (2.6+0.5) coinh divided by coinh gives 3.
                      marktot = (byte)Math.min(coins[i].tot, Math.max(1, (gamePanel.mousey-(coins[i].y+coins[i].h-coinh*coins[i].tot)+coinh/2)/coinh));
                      marking = true;
                  }
               }
               // Debounce: fixmarktot, which click reads, takes the mark only after it has stayed
               // unchanged for over 300; any change restarts the timer.
               if (coins[i].marktot == marktot) {
                  if (gtime-coins[i].lastfixchange > 300) coins[i].fixmarktot = marktot;
               }
               else {
                  coins[i].marktot = marktot;
                  coins[i].lastfixchange = gtime;
               }
               coins[i].paint(g, 0,0,0,0);
            }
         }
         // While a thing is chosen the store label is drawn over rect 2.
         if (selectedthing != null) {
            r = self.im.getRect(2);
            if (fonttit == null || lastw != r.width) {
               fonttit = sizeFont(new String[] {yourstore}, r.width, r.height);
               mtit = getFontMetrics(fonttit);
               lastw = r.width;
            }
            g.setColor(Color.white);
            g.fillRect(r.x,r.y,r.width, r.height);
            g.setFont(fonttit);
            g.setColor(Color.black);
            g.drawString(yourstore, r.x+r.width/2-mtit.stringWidth(yourstore)/2,  r.y+r.height/2+mtit.getAscent()/2);
         }
         // The normal cursor returns when no pile is marked for paying.
         if (selectedthing != null && !selectedthing.bought && gamePanel.mousemovertot == 0 && !marking) gamePanel.setCursor(null);
      }
      /**
       * Adds x coins of the given type, creating the pile if absent; putback uses it to return a
       * broken coin's ten.
       */
      void add(byte type, byte x) {
         if (coins[type] == null) coins[type] = new coinpile(x, type);
         else coins[type].tot += x;
      }
   }

   /**
    * A stack of tot coins worth 10^type each; marktot and fixmarktot carry the hovered and settled
    * selection from the grabber's paint to click.
    */
   class coinpile extends mover {
      byte tot, type;
      byte marktot = -1;   // position for highlighting amount
      long lastfixchange;
      byte fixmarktot;
      int actualy;

      coinpile(byte tot, byte type, int x, int y) {
         super(false);
         setup(tot, type);
         addMover(this, x, y-h);
      }
      coinpile(byte tot, byte type) {
         super(false);
         setup(tot,type);
      }
      void setup(byte tot, byte type) {
         this.tot = tot;
         this.type = type;
         w = coinw;
         // Height grows by coinh per coin plus the label height converted to virtual units.
         h = coinh*this.tot+(m.getAscent()+1)*16384/screenheight;
      }

      /**
       * E.g. 3 coins of type 1 are worth 30 units.
       */
      int val() {
         return tot*u.tenpower[type];
      }


      public void paint(Graphics g, int newx, int newy, int neww, int newh) {
         // An empty pile draws nothing, label included.
         if (tot == 0) return;
         int tw = (coinw*screenwidth)/16384;
         int th = (coinh*screenheight)/16384;
         int tth = th*tot;
         // The stack is drawn upward from the pile's bottom edge, so coins rest on y+h with the
         // label above them.
         int cty = y+h;
         cty = cty*screenheight/16384-tth;
         actualy = (cty-m.getAscent()-1)*16384/screenheight;
         int ctx = x*screenwidth/16384;
         g.setColor(cols[type]);
         g.fillRect(ctx, cty, tw, tth);
         g.setColor(Color.black);
         for (int i = 1; i < tot; i++) g.drawLine(ctx, cty+th*i, ctx+tw, cty+th*i);
         g.drawRect(ctx, cty, tw, tth);
         String s;
         if (iscurrency) {
            // In currency mode units and tens are labelled in the minor unit and hundreds in the
            // major unit, as n(v,100) divides by 100.
            if (type < 2) s = fractionspec.minorcurrency(new n(val(),100)).display();
            else s = fractionspec.majorcurrency(new n(val(),100)).display();
         }
         else if (isdecimal) s = (new n(val(),100,(byte)8)).display();
         else s = String.valueOf(val());
         g.setFont(font);
         g.setColor(Color.white);
         g.drawString(s, ctx+tw/2-m.stringWidth(s)/2, cty-1);
         // A mark outlines marktot coins from the top of the stack and labels their value to the
         // right; only tens switch to yellow, other types keep the label's white.
         if (marktot >= 0) {
            if (type == 1) g.setColor(Color.yellow);
            if (marktot > 0) {
               if (iscurrency) {
                  if (type < 2) s = fractionspec.minorcurrency(new n(marktot*u.tenpower[type],100)).display();
                  else s = fractionspec.majorcurrency(new n(marktot*u.tenpower[type],100)).display();
               }
               else if (isdecimal) s = (new n(marktot*u.tenpower[type],100,(byte)8)).display();
               else s = String.valueOf(marktot*u.tenpower[type]);
               g.drawString(s, ctx+tw, cty+tth-tot*th+marktot*th/2+m.getAscent()/2);
               g.drawRect(ctx, cty+tth-tot*th, tw, marktot*th);
            }
         }
      }
   }


   /**
    * An item for sale at picture position pos with a random price and a payer tag; after purchase
    * it stays on the home without a tag.
    */
   class thing extends mover {
      int pos, price;
      payer payer;
      String mess;
      boolean bought, buying;

      thing() {
         super(false);
         int i = 0, j = 0, which = 0;
         // Tries picture positions in shuffled order and takes the first neither bought nor shown
         // by another thing.
         int[] rand = u.shuffle(u.select(imtot, imtot));
         for (j = 0; j < imtot; j++) {
            which = rand[j];
            if (bought1[which]) continue;
            for (i = 0; i < maxonscreen; i++) {
               if (things[i] != null && things[i].pos == which) break;
            }
            if (i >= maxonscreen) break;
         }
         pos = which;
         // Price scales with position: with 10 pictures and total 200, pos 0 gives pricetot
         // 20*200/100 = 40 and pos 9 gives 11*200/100 = 22; winc adds a random amount to
         // pricetot/2.
         int iminusamount = imtot*2 - pos;
         int pricetot = iminusamount*total/imtot/imtot;
         int winc = pricetot/2+u.rand(pricetot+1);
         // One of six spreads, from a third of winc up to winc plus a third of total, then floored
         // at 1.
         switch (u.rand(6)) {
            case  0: price = winc+total/3; break;
            case  1: price = winc*2; break;
            case  2: price = winc*3/2; break;
            case  3: price = winc; break;
            case  4: price = winc*2/3; break;
            case  5: price = winc/3; break;
         }
         price = Math.max(price, 1);
         w =  ims[pos].w;
         h =  ims[pos].h;
         int i1 = 0, j1 = 0;
         // Random cell free in both grids; the thing is centred vertically in it but never above
         // the screen top.
         do {
            i1 = u.rand(4);
            j1 = u.rand(4);
         } while (slots[i1][j1] || tslots[i1][j1]);
         x = i1*slotw;
         y = Math.max(0, j1*sloth+(sloth-h)/2);
         tslots[i1][j1] = true;
         addMover(this, x, y);
         // The tag starts at the cell top or the thing's top, whichever is lower, and is kept high
         // enough for the tall selected tag to fit.
         payer = new payer(this, x, Math.min(Math.max(j1*sloth,y), 16384-coinh*payerhfactor));
      }

      public void paint(Graphics g, int x, int y, int w, int h) {
         // buying records which control was last set, so setControl runs only when the selection
         // state changes.
         if (selectedthing == null && buying) {
            buying = false;
            ims[pos].setControl("normal");
         }
         else if (selectedthing != null && !buying) {
            buying = true;
            ims[pos].setControl("buying");
         }
         // Unsold things are hidden while another thing is chosen; bought things, having no payer,
         // always draw.
         if (payer == null || selectedthing == null || selectedthing == this) {
            ims[pos].paint(g, x, y, w, h);
            if (mess != null) {
               int mww = m.stringWidth(mess);
               int mwid = m.charWidth('w');
               int mh = m.getHeight()*4/3;
               // The message box is centred on the thing and shifted to stay inside the screen
               // width.
               Rectangle r = new Rectangle(Math.max(0, Math.min(screenwidth-mww-mwid*2, x+w/2-mww/2-mwid)), y+h/2-mh/2, mww+mwid*2, mh);
               g.setColor(Color.white);
               g.fillRect(r.x,r.y,r.width, r.height);
               g.setColor(Color.red);
               g.drawString(mess, r.x+mwid, y+h/2-m.getHeight()/2+m.getAscent());
            }
         }
      }
	}
}
