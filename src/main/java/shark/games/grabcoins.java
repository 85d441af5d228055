/*
 * A coin-collecting game in which coin piles of three types appear at random free spots, the
 * player's grabber follows the mouse and picks them up on click, and robber grabbers walk to
 * valuable piles and take them. afterDraw runs each frame: it spawns piles, lets arrived robbers
 * collect and choose targets, and checks for the end. In the normal mode ten or more of a lower
 * coin must be carried over the bank, where grabber.paint measures a split and convert swaps ten
 * for one of the next type. In make10 mode checkover swaps automatically and piles that would pass
 * ten are refused. The piles array, onscreen total and banky, set while painting the bank, are
 * shared by all of these.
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
import shark.noise;
import shark.options;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.u;

public class grabcoins extends sharkGame {

  /**
   * Indexed by coin type; coinpile.paint fills each stack with cols[type].
   */
  static Color[] cols={new Color(153,51,0),new Color(230,230,230),Color.yellow};
  static Color[] cols2={cols[0].darker(),cols[1].darker(),cols[2].darker()};
  static Color[] cols3={cols2[0].darker(),cols2[1].darker(),cols2[2].darker()};

  /**
   * onscreen sums val() of ground piles (movepile adds, removepile subtracts) and stops spawning
   * once it reaches maxonscreen. banky is in 16384-unit virtual coordinates and is only valid
   * after the bank has been painted.
   */
  int banky, allocated, onscreen, maxonscreen=100; // banky, vertical pos of top of bank
  grabber[] robbers=new grabber[2]; byte robbertot;
  grabber self;
  /**
   * lastpile limits spawning to one pile per 500 ms of game time; a nonzero restartat means a new
   * round starts at that game time.
   */
  long lastpile, restartat;
  /**
   * Live ground piles occupy slots 0 to piletot-1 in spawn order; addpile grows the array when
   * full.
   */
  coinpile[] piles=new coinpile[20];
  int piletot=0;
  bank bank;
  boolean make10;
  sharkImage[] ims=sharkImage.randomimages("robber_",(short)2);
  /**
   * Holds 3 from a first win when gamescore2 is set, so the second round's score includes it.
   */
  int scorehalfcompleted=0;
  boolean onsecondgo;
  boolean decimal=fractionspec.hasdecimals();
  boolean iscurrency=rgame.currsum.iscurrency;
  boolean isdecimal=!iscurrency && rgame.currsum.isfraction && fractionspec.decimalplaces()>0;

  /**
   * Sizes are in 16384-unit virtual space, so coinw is 585 with decimals and 512 otherwise; coinh
   * is the height of one coin in a stack.
   */
  int coinw=16384/(isdecimal?28:32), coinh=204;

  /** font and metrics for the coin labels, sized once up front */
  Font font=sizeFont(new String[]{iscurrency?"100p":(isdecimal?"0.00":"100")},coinw*screenwidth/16384,screenheight/20); FontMetrics m=getFontMetrics(font);

  /**
   * Reads the options, builds the bank and the player's grabber, and places the robbers at random.
   * Starting is held off until setup ends.
   */
  public grabcoins() {
    errors=true; gamescore1=false;
    peeps=listen=peep=false; wantspeed=true;
    optionlist=isdecimal?(new String[]{"moneygrab_robber","moneygrab_make10_dec"}):(
        new String[]{"moneygrab_robber","moneygrab_make10"});
    gamePanel.dontstart=true;
    buildTopPanel();
    gamePanel.setBackground(background=u.fairlydarkcolor());
    gamePanel.clearWholeScreen=true;
    bank=new bank();
    self=new grabber(new sharkImage(sharkStartFrame.studentList[sharkStartFrame.currStudent].spritename,false));
    gamePanel.moveWithMouse(self);
    // Puts the mouse at the grabber's horizontal centre and pic.h/3 above its bottom, the line
    // where carried stacks rest; checkover keeps my in step as the grabber grows.
    self.mx=-self.w/2; self.my=-self.h+self.pic.h/3;
    // An option value of 1 gives no robbers, 2 gives one, and so on.
    robbertot=(byte)(options.optionval(optionlist[0])-1);
    make10=!options.option(optionlist[1]);
    if (robbertot>0) help(make10?(decimal?"help_moneygrab10decr":"help_moneygrab10r"):
      (decimal?"help_moneygrabdecr":"help_moneygrabr")); else
          help(make10?(decimal?"help_moneygrab10dec":"help_moneygrab10"):
            (decimal?"help_moneygrabdec":"help_moneygrab"));
    if (make10) removeMover(bank);
    for (int r=0;r<robbertot;r++) {
      robbers[r]=new grabber(ims[r]); robbers[r].robber=true; addMover(robbers[r],u.rand(16384-robbers[r].w),u.rand(16384-robbers[r].h));
    }
    markoption();
    gamePanel.dontstart=false;
  }

  /**
   * While the player must change coins, a click first tries the bank exchange and does nothing
   * else if it needs a settled mark or has just converted. Otherwise the first arrived pile under
   * the grabber's coin slots is taken, unless refused. In normal mode a type already at ten or
   * more is refused silently. In make10 a pile that would push past ten is refused with a groan,
   * e.g. holding 7 and clicking a pile of 4. Piles other than type 1 are refused while a change is
   * due.
   */
  public boolean click(int mx,int my) {
    if (self.mustchange) {
      if (!self.gotmarked()) return true;
      if (self.convert()) return true;
    }
    for (int p=0;p<piletot;p++) if (piles[p].ended && Math.abs(self.x+coinw*2-piles[p].x)<coinw*3/2
        && self.y+self.h>=piles[p].y && self.y<=piles[p].y+piles[p].h) {
      if ((self.coins[piles[p].type]!=null && (make10 || self.coins[piles[p].type].tot>=10)
          && (!make10 || self.coins[piles[p].type].tot+piles[p].tot>10)) || (piles[p].type!=1 && self.mustchange)) {
        if (make10 && self.coins[piles[p].type].tot+piles[p].tot>10) {noise.groan(); error();}
      } else {
        self.add(piles[p].type,piles[p].tot); removepile(p);
        if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(6)) return true;
      }
      break;
    }
    return true;
  }

  public void afterDraw(long gtime) {
    int r; coinpile pile; String msg;
    if (completed) return;
    if (restartat>0) {
      if (this.gtime>restartat) {
        flip(); restartat=0; restart();
      }
      return;
    }
    // Spawning happens at most every 500 ms while coins on screen are under the cap, or in make10
    // when everyone is stuck waiting for a completing pile. One pile in 40 is a single type-2
    // coin, one in ten of the rest a single type-1 coin, and otherwise 1 to 9 low coins.
    if ((onscreen<maxonscreen || (make10 && allneed())) && gtime>lastpile+500) {
      if (u.rand(40)==0) pile=new coinpile((byte)2,(byte)1);
      else if (u.rand(10)==0) pile=new coinpile((byte)1,(byte)1); else
          if (make10) {
        // make10: prefer a pile that completes someone's ten
        int needs;
        // In make10 the player's need comes first, then the first robber with one, so the new pile
        // completes a ten.
        needs=self.needs();
        if (needs==0) for (r=0;r<robbertot;r++) if ((needs=robbers[r].needs())>0) break;
        if (needs>0) pile=new coinpile((byte)needs,(byte)0); else
          pile=new coinpile((byte)(1+u.rand(9)),(byte)0);
      } else pile=new coinpile((byte)(1+u.rand(9)),(byte)0);
      if (movepile(pile)) {
        allocated+=pile.val(); addpile(pile); lastpile=gtime;
        // Each robber that can accept a new type-1 coin is sent toward it; the time shrinks with
        // speed, e.g. at speed 8 it is 300 plus up to 400.
        if (pile.type==1) for (r=0;r<robbertot;r++) if (!robbers[r].mustchange &&
               (!make10 || robbers[r].coins[2]==null || robbers[r].coins[2].tot+pile.tot<=10))
          robbers[r].moveto(pile.x+coinw/2-robbers[r].w/2,pile.y+pile.h/2-robbers[r].h/2,300+(8-speed)*300+u.rand(400));
      } else removeMover(pile);
    }
    // Robbers take a pile under the same refusal rules as the player's click, but only once they
    // have arrived and are within a coin width horizontally and three coin heights vertically of
    // it.
    for (int p=0;p<piletot;p++) if (piles[p].ended)
      for (r=0;r<robbertot;r++) if (!(
          (robbers[r].coins[piles[p].type]!=null && (make10 || robbers[r].coins[piles[p].type].tot>=10)
            && (!make10 || robbers[r].coins[piles[p].type].tot+piles[p].tot>10)) || (piles[p].type!=1 && robbers[r].mustchange)) && 
          robbers[r].ended && Math.abs(robbers[r].x+robbers[r].w/2-piles[p].x-coinw/2)<coinw 
            && Math.abs(robbers[r].y+robbers[r].h-robbers[r].pic.h/2-piles[p].y-piles[p].h/2)<coinh*3) {
        robbers[r].add(piles[p].type,piles[p].tot); removepile(p);
        int best=-1,ma; int val=0;
        // A robber that now must change goes to the most valuable acceptable pile if it is worth
        // at least 10. Otherwise it heads for the bank, at a height where its stack bottom sits 10
        // coin heights below banky, so grabber.paint marks exactly 10.
        if (robbers[r].mustchange) {
          // decide where to go
          for (int q=0;q<piletot;q++) if ((!make10 || robbers[r].coins[piles[q].type]==null
              || piles[q].tot+robbers[r].coins[piles[q].type].tot<=10) && (ma=piles[q].val())>val) {
            best=q; val=ma;
          }
          if (val>=10) {
            robbers[r].moveto(piles[best].x+coinw/2-robbers[r].w/2,piles[best].y+piles[best].h/2-robbers[r].h/2,600+(8-speed)*400+u.rand(400));
          } else
            robbers[r].moveto(bank.x,banky-robbers[r].h+robbers[r].pic.h/3+coinh*10,800+(8-speed)*500+u.rand(400));
        }
        // removepile shifted later piles down, so stepping p back re-examines the slot; break
        // stops the other robbers from testing the removed pile.
        p--; break;
      }

    // decide where to go when arrived
    for (r=0;r<robbertot;r++) if (robbers[r].ended) {
      // convert only succeeds when the robber's stack overlaps the bank and has a mark; failing
      // that it stays put until a later frame.
      if (robbers[r].mustchange) robbers[r].convert(); else if (piletot>0) {
        int val=0,ma;
        int best=0; 
        if (!make10 && u.rand(2)!=0) best=u.rand(piletot);
        else for (int q=0;q<piletot;q++) if ((!make10 || robbers[r].coins[piles[q].type]==null
            || piles[q].tot+robbers[r].coins[piles[q].type].tot<=10) && (ma=piles[q].val())>val) {
            val=ma; best=q;
        }
        if (val>0) {
          robbers[r].moveto(piles[best].x+coinw/2-robbers[r].w/2,piles[best].y+piles[best].h/2-robbers[r].h/2,800+(8-speed)*600+u.rand(400));
        }
      }
    }

    // did we win yet?
    boolean got100=false;
    // The round ends when anyone holds a type-2 coin; if a robber holds one first the player gets
    // the hard-luck message and a restart after 3000 ms.
    if (!completed && restartat==0 && ((got100=self.coins[2]!=null) || robbergot100())) {
      msg="";
      String extra=null;
      if (!make10) removeMover(bank);
      gamePanel.drop(self);
      if (got100) {
        if (robbertot==0) {
          if (gamescore2 && !onsecondgo) {
            scorehalfcompleted=3;
          } else {
            score(scorehalfcompleted+3);
          }
          msg=rgame.getParm(fractionspec.hasdecimals()?"got100dec":"got100");
          extra=rgame.getParm("tryharder");
        } else {
          if (gamescore2 && !onsecondgo) {
            scorehalfcompleted=3;
          } else {
            // The score falls with the richest robber's total, e.g. a robber holding 40 gives
            // (100-40)/4=15, and never drops below 6.
            score(scorehalfcompleted+Math.max(6,(100-robbermax())/4));
          }
          int m100;
          if (fractionspec.hasdecimals()) {
            m100=robbermax();
            // The total is shown as hundredths, e.g. 45 becomes "0.45", with the point at index 1
            // replaced by u.decimal.
            char[] w=String.valueOf(m100/100f).toCharArray();
            w[1]=u.decimal;
            msg=u.edit(rgame.getParm("win"),String.valueOf(w));
          } else {
            msg=u.edit(rgame.getParm("win"),String.valueOf(m100=robbermax()));
          }
          if (m100<40) msg+="|"+rgame.getParm("wonderful"); else
              if (m100<70) msg+="|"+rgame.getParm("good");
        }
        if (!gamescore2 || onsecondgo) {
          removeMover(self);
          exitbutton(10922);
        }
        clearexit=true;
        help("help_moneygrabend");
        // With gamescore2 the first win schedules a second round in 3000 ms; onsecondgo then makes
        // the next win score.
        if (gamescore2 && !onsecondgo) restartat=this.gtime+3000;
      } else {
        msg=rgame.getParm("hardluck");
        clearexit=true;
        restartat=this.gtime+3000;
      }
      if (extra!=null) {
        showmessage(msg,4096,2048,12288,4096);
        showmessage(extra,4096,4096,12288,10922);
      } else {
        showmessage(msg,4096,4096,12288,8192);
      }
      gamePanel.showSprite=true;
      onsecondgo=true;
    }
  }

  /**
   * True only when the player and every robber need a specific pile that is not on the ground, the
   * case where make10 spawns past the cap.
   */
  boolean allneed() {
    if (self.needs()==0) return false;
    for (int r=0;r<robbertot;r++) if (robbers[r].needs()==0) return false;
    return true;
  }

  boolean robbergot100() {
    for (int r=0;r<robbertot;r++) {
      if (robbers[r].coins[2]!=null) return true;
    }
    return false;
  }

  /**
   * Value of the richest robber's coins, or 0 with no robbers.
   */
  int robbermax() {
    int ma=0;
    for (int r=0;r<robbertot;r++) {
      if (robbers[r].tot()>ma) ma=robbers[r].tot();
    }
    return ma;
  }

  void addpile(coinpile pile) {
    if (piletot>=piles.length) {
      // The array grows by five slots, keeping existing piles in order.
      coinpile[] coinpiles=new coinpile[piletot+5];
      System.arraycopy(piles,0,coinpiles,0,piletot);
      piles=coinpiles;
    }
    piles[piletot++]=pile;
  }

  /**
   * Keeps order by shifting later piles down one slot, so callers looping over piles must step
   * back after a removal.
   */
  void removepile(int p) {
    onscreen-=piles[p].val(); removeMover(piles[p]);
    if (p<piletot-1) System.arraycopy(piles,p+1,piles,p,piletot-p-1);
    piletot--;
  }

  /**
   * Tries up to 999 random spots inside a 1170-unit margin. In normal mode it rejects spots near
   * the bank and any spot within three coin widths of another pile whose stack, padded by three
   * coins, overlaps vertically. A pile that is already a mover, as from scatter, slides there over
   * 600; a new one is added in place. After 999 failures it returns false and onscreen is left
   * unchanged.
   */
  boolean movepile(coinpile pile) {
    int px=0,py=0,tot=0,minx=1170,miny=1170;
    while (++tot<1000) {
      px=minx+coinw+u.rand(16384-2*minx-coinw*3);
      py=miny+coinh+u.rand(16384-2*minx-coinh*2-pile.h);
      if (!make10 && px>bank.x-coinw*2 && px<bank.x+bank.w+coinw*2 && py+pile.tot*coinh>bank.y-coinh*2 &&
        py<bank.y+bank.h+coinh*3) continue;
      boolean fail=false;
      for (int k=0;k<piletot;k++) if (Math.abs(piles[k].x-px)<coinw*3 && piles[k].y<py+(pile.tot+3)*coinh &&
           piles[k].y+(piles[k].tot+3)*coinh>py) {
        fail=true; break;
      }
      if (fail) continue; else break;
    }
    if (tot<1000) {
      if (gamePanel.isMover(pile)) pile.moveto(px,py,600); else addMover(pile,px,py);
      onscreen+=pile.val();
      return true;
    } else return false;
  }

  /**
   * Clears every mover and rereads the options, then re-adds the bank in normal mode and the
   * robbers at their last positions with empty hands.
   */
  public void restart() {
    gamePanel.finishwith();
    super.restart(); gamePanel.removeAllMovers();
    robbertot=(byte)(options.optionval(optionlist[0])-1);
    make10=!options.option(optionlist[1]);
    if (robbertot>0) help(make10?(decimal?"help_moneygrab10decr":"help_moneygrab10r"):
      (decimal?"help_moneygrabdecr":"help_moneygrabr")); else
          help(make10?(decimal?"help_moneygrab10dec":"help_moneygrab10"):
          ((decimal?"help_moneygrabdec":"help_moneygrab")));
    if (!make10) addMover(bank,bank.x,bank.y);
	
    onscreen=allocated=0; piletot=0;
    for (int r=0;r<robbertot;r++) {
      if (robbers[r]==null) robbers[r]=new grabber(ims[r]); else
        robbers[r].coins=new coinpile[3];
      addMover(robbers[r],robbers[r].x,robbers[r].y); robbers[r].robber=true; robbers[r].mustchange=false;
    }
    self.coins=new coinpile[3]; self.mustchange=false;
    gamePanel.moveWithMouse(self);
    self.mx=-self.w/2; self.my=-self.h+self.pic.h/3;
	onscreen=allocated=0;
    markoption();
  }

  /**
   * The bank image takes a third of the screen each way, with its height capped at 36 coin
   * heights.
   */
  class bank extends mover {
    sharkImage im=sharkImage.random("bank_");

    bank() {
      im.w=16384/3; im.h=16384/3; im.adjustSize(screenwidth,screenheight);
      w=im.w; h=Math.min(im.h,coinh*36);
      addMover(this,u.rand(16384-w),u.rand(16384-h*3/2));
    }

    public void paint(Graphics g,int x,int y,int w,int h) {
      im.paint(g,x,y,w,h);
      // banky is the top of the image's first rectangle, converted from pixels to virtual units
      // each paint.
      banky=im.getRect(0).y*16384/screenheight;
    }

  }

  /**
   * Carries at most one stack per coin type; its height grows with the tallest stack so the stacks
   * sit on the picture.
   */
  class grabber extends mover {
    coinpile[] coins=new coinpile[3];
    sharkImage pic;
    boolean mustchange,robber;

    grabber(sharkImage pic) {
      super(false);
      this.pic=pic;
      pic.w=coinw*4; pic.h=16384/5; pic.adjustSize(screenwidth,screenheight);
      w=coinw*5; h=pic.h;
    }

    int tot() {
      int tot=0;
      for (int k=0;k<3;k++) if (coins[k]!=null) tot+=coins[k].val();
      return tot;
    }

    public void paint(Graphics g,int px,int py,int pw,int ph) {
      int p;
      int imh=pic.h*screenheight/16384;
      pic.paint(g,px,py+ph-imh,pw,imh);
      byte mark;

      for (p=0;p<3;p++) if (coins[p]!=null) {
        // wy is the bottom of the carried piles
        mark=-1; int wy,wx; wy=y+h-pic.h/3; 
        // Type 2 sits at x, type 1 at 1.5 coin widths and type 0 at 3 coin widths to the right.
        wx=x+coinw*(2-p)*3/2;
        coins[p].tox=coins[p].x=wx; coins[p].toy=coins[p].y=wy-coins[p].h;
        // In normal mode a low stack of ten or more that overlaps the bank and reaches above banky
        // is split: mark counts the coins below banky, rounded to the nearest coin and capped at
        // tot, e.g. 5.5 coin heights below gives 5.
        if (!make10 && p<2 && coins[p].tot>=10 && x+w>=bank.x && x<bank.x+bank.w &&
            (wy>=banky || y>bank.y) &&
          wy-(coins[p].tot+1)*coinh<=banky) {
            mark=(byte)Math.min(coins[p].tot,Math.max(0,(wy-banky+coinh/2)/coinh));
        }

        // fixmarktot takes the mark only after it has stayed the same for over 500 ms, so a
        // passing sweep across the bank does not count.
        if (coins[p].marktot==mark) {
          if (gtime-coins[p].lastfixchange>500) {
            coins[p].fixmarktot=mark;
          }
        } else {
          coins[p].marktot=mark;
          coins[p].lastfixchange=gtime;
        }
        coins[p].paint(g,0,0,0,0);
      }
    }

    /**
     * Merges into the existing stack of that type or starts one, then rechecks for ten.
     */
    void add(byte type,byte amount) {
      int k=type;
      if (coins[k]==null) coins[k]=new coinpile(amount,type); else coins[k].tot+=amount;
      checkover();
    }

    /**
     * Returns the number of low coins that would make the held stack exactly ten, e.g. 3 when
     * holding 7. Returns 0 when no low coins are held or a ground pile of that size already
     * exists.
     */
    int needs() {
      if (coins[0]==null || coins[0].tot==0) return 0;
      boolean hit=false;
      for (int k=0;k<piletot;k++) if (piles[k].tot==10-coins[0].tot) {hit=true; break;}
      if (hit) return 0; else return 10-coins[0].tot;
    }

    /**
     * Recomputes mustchange and the height from scratch, then shifts y by the height change so the
     * grabber's bottom does not move. In make10 a full stack is emptied and one coin of the next
     * type added through a recursive add.
     */
    void checkover() {
      int k;
      int oldh=h;
      mustchange=false; h=pic.h;
      for (k=0;k<3;k++) if (coins[k]!=null) {
        if (coins[k].tot>=10) {
          if (make10) {
            coins[k].tot=0; add((byte)(k+1),(byte)1); checkover();
          } else
            mustchange=true;
        }
        coins[k].h=coinh*coins[k].tot+m.getAscent()*16384/screenheight;
        h=Math.max(h,pic.h/3+coins[k].h);
        my=-h+pic.h/3;
      }
      y+=oldh-h;
    }

    /**
     * True if a type-0 or type-1 stack of ten or more has a settled mark.
     */
    boolean gotmarked() {
      for (byte t=0;t<2;t++) if (coins[t]!=null && coins[t].tot>=10 && coins[t].fixmarktot>=0) return true;
      return false;
    }

    /**
     * Robbers convert any marked full stack. The player only converts if either side of the split,
     * settled or current, is exactly ten, e.g. 13 coins with 3 below the line. A marked but wrong
     * split groans, scatters the low coins and clears the marks.
     */
    boolean convert() {
      boolean hit=false;
      for (byte t=0;t<2;t++) if (coins[t]!=null && coins[t].tot>=10 && coins[t].marktot>=0) {
        hit=true;
        if (robber || (coins[t].fixmarktot==10) || (coins[t].marktot==10) || (coins[t].tot-coins[t].fixmarktot==10) || (coins[t].tot-coins[t].marktot==10)) {
          coins[t].tot-=10; add((byte)(t+1),(byte)1); checkover();
          coins[t].fixmarktot=-1;
          return true;
        }
      }
      if (!robber && mustchange && hit) {
        noise.groan(); error(); scatter(); checkover();
        for (byte t=0;t<2;t++) if (coins[t]!=null) coins[t].fixmarktot=-1;
        return true;
      }
      return false;
    }

    /**
     * Breaks the type-0 stack into piles of 2 to 8 coins dropped below the grabber, each then
     * moved to a free spot. A pile with no free spot is removed, and its coins are lost.
     */
    void scatter() {
      byte take; 
      int bott=y+h-pic.h/3;
      while (coins[0]!=null && coins[0].tot>0) {
        take=(byte)Math.min(2+u.rand(7),coins[0].tot);
        bott-=coinh*take;
        coinpile pile;
        addMover(pile=new coinpile(take,(byte)0),coins[0].x,bott);
        if (movepile(pile)) addpile(pile); else removeMover(pile);
        coins[0].tot-=take;
      }
    }

  }

  /**
   * marktot is the current bank split (-1 for none) and fixmarktot the split after it has held
   * steady, both set by grabber.paint.
   */
  class coinpile extends mover {
    byte tot;
    // type 0,1,2 as low coins, high coins, currency
    byte type;
    byte marktot=-1,fixmarktot;
    long lastfixchange;

    coinpile(byte tot,byte type,int x,int y) {
      super(false);
      setup(tot,type); addMover(this,x,y-h);
    }

    coinpile(byte tot,byte type) {
      super(false); setup(tot,type);
    }

    void setup(byte tot,byte type) {
      this.tot=tot; this.type=type;
      // Width leaves room for a two-digit label beside the stack; height is one coinh per coin
      // plus the label's ascent.
      w=coinw+m.stringWidth("44")*16384/screenwidth; h=coinh*this.tot+m.getAscent()*16384/screenheight;
    }

    /**
     * Value in the smallest unit: the count scaled by u.tenpower for its type.
     */
    int val() {
      return u.tenpower[type]*tot;
    }

    /**
     * Draws from its own x and y, ignoring the given rectangle, with the stack aligned to the
     * bottom and the total written above it. When marked, the coins below and above the line are
     * boxed and labelled separately to the right, in yellow for type 1.
     */
    public void paint(Graphics g,int px,int py,int pw,int ph) {
      if (tot==0) return;
      int k1=coinw*screenwidth/16384;
      int k2=coinh*screenheight/16384;
      int k3=k2*tot;
      int wy=(y+h)*screenheight/16384-k3;
      int px1=x*screenwidth/16384;
      g.setColor(cols[type]); g.fillRect(px1,wy,k1,k3);
      g.setColor(Color.black);
      for (int k=1;k<tot;k++) g.drawLine(px1,wy+k2*k,px1+k1,wy+k2*k);
      g.drawRect(px1,wy,k1,k3);
      String st;
      if (iscurrency) {if (type<2) st=fractionspec.minorcurrency(new n(val(),100)).display();
      else st=fractionspec.majorcurrency(new n(val(),100)).display();} else if (isdecimal) st=new n(val(),100,(byte)8).display(); else st=String.valueOf(val());
      g.setFont(font); g.setColor(Color.white);
      g.drawString(st,px1+k1/2-m.stringWidth(st)/2,wy-1);
      if (marktot>=0) {
        if (type==1) g.setColor(Color.yellow);
        if (marktot>0) {
          if (iscurrency) {if (type<2) st=fractionspec.minorcurrency(new n(marktot*u.tenpower[type],100)).display(); else
            st=fractionspec.majorcurrency(new n(marktot*u.tenpower[type],100)).display();
          } else if (isdecimal) st=new n(marktot*u.tenpower[type],100,(byte)8).display(); else st=String.valueOf(marktot*u.tenpower[type]);
          g.drawString(st,px1+k1,wy+k3-marktot*k2/2+m.getAscent()/2);
          g.drawRect(px1,wy+k3-marktot*k2,k1,marktot*k2);
        }
        if (tot-marktot>0) {
          if (iscurrency) {if (type<2) st=fractionspec.minorcurrency(new n((tot-marktot)*u.tenpower[type],100)).display(); else
            st=fractionspec.majorcurrency(new n((tot-marktot)*u.tenpower[type],100)).display();
          } else if (isdecimal) st=new n((tot-marktot)*u.tenpower[type],100,(byte)8).display(); else st=String.valueOf((tot-marktot)*u.tenpower[type]);
          g.drawString(st,px1+k1,wy+(tot-marktot)*k2/2+m.getAscent()/2);
          g.drawRect(px1,wy,k1,(tot-marktot)*k2);
        }
      }
    }

  }

}
