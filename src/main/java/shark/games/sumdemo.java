/*
 * Runs a practice game in which the player types the answer to each sum, or writes out each
 * number, into an input box while an animated demonstration plays below it. The demonstration is
 * rods, grid, abacus, number line, objects, or a fraction or ratio mover. `next` builds the input
 * and calls `adddemo`, and `adddemo` starts the demonstration for the current input row.
 * `afterDraw` runs every frame. It starts the next item, swaps the demonstration when the input
 * moves to a new row, and slides each finished input into its slot in the answer row along the
 * bottom. It then awards a tick and up to two stars, which `typesum1.paint` times and counts in
 * `startot`. After the last item it compares the star total with a best score stored per topic in
 * the student's options.
 */
package shark.games;

import java.awt.Color;
import java.awt.Graphics;

import shark.Demo_base;
import shark.abacus;
import shark.demoratio;
import shark.fractionspec;
import shark.grid;
import shark.keypad;
import shark.n;
import shark.nmover;
import shark.noise;
import shark.numberline;
import shark.onesum;
import shark.options;
import shark.picnmover;
import shark.rod;
import shark.runMovers;
import shark.sharkGame;
import shark.sharkImage;
import shark.sharkStartFrame;
import shark.student;
import shark.sum;
import shark.things;
import shark.typesum;
import shark.u;
import shark.wordlist;

public class sumdemo extends sharkGame{
  /**
   * Values to write in words; used only when the topic holds numbers rather than sums.
   */
  int[] numbers;
  /**
   * Demonstration kind chosen for each item, one of the type constants below.
   */
  byte types[],choicetypes[];
  static final byte RODS = 0;
  static final byte GRID = 1;
  static final byte ABACUS = 2;
  static final byte NUMBERLINE = 3;
  static final byte OBJECTS = 4;
  /**
   * Height of one answer line, in the 0..16384 scale used for positions and sizes.
   */
  static final int ANSWERHEIGHT = 819;
  int answerh;
  boolean ok[];
  boolean haderror[];
  boolean possible[] = {true,true,true,true,true};
  /**
   * Indexed by the type constants; filled from the first five options in `setup`.
   */
  boolean allowed[] = new boolean[5];
  /**
   * `done` keeps each finished input by item index so it can be re-added after the movers are
   * cleared.
   */
  typesum1 inputsum,done[];
  onesum sumlist[][];
  boolean sums;
  int tot;
  /**
   * `curr` is -1 before the first item, and `next` increments it.
   */
  int curr = -1, maxnum;
  String display[];
  int selected;
  boolean starnoise;
  boolean ticknoise;
  runMovers.afterDraw demo;
  nmover fdemo;
  picnmover picn;
  long startmove;
  /**
   * Start and end points for the slide of a finished input into the answer row.
   */
  int fromx,tox,fromy,toy,fromw,tow,fromh,toh;
  boolean movingsum;
  boolean demoended;
  static final int MOVETIME = 1000;
  static final int STARTIME = 500;
  final int SPEEDFACTOR = 1000,WAITEXTRA = 2000, WAITEXTRAFR = 6000;
  int preverror;
  int lastline;
  onesum ss[];
  boolean silent;
  boolean isfraction;
  boolean isrealfraction;
  boolean isratio;
  boolean isunits;
  demoratio dr;
  long starttime;

  public sumdemo() {
    errors = true;
    gamescore1 = true;
    peeps = false;
    listen = false;
    peep = false;
    wantspeed = true;
    gamePanel.dontstart = true;
    makeBackground(false,true);
    // Sums are held as groups of `onesum`; plain numbers go to `numbers` and `display` instead.
    if(rgame.currsum.aresums()) {
      if(rgame.currsum.isfraction) {
        if(fractionspec.hasfractions())
          keypadfraction = true;
        isfraction = true;
        if(fractionspec.hasratio())
          isratio = true;
        else
          isrealfraction = fractionspec.decimalplaces() <= 0;
        isunits = !isratio && fractionspec.hasunits();
        onesum list[] = fractionspec.getsums(5,6);
        sumlist = new onesum[list.length][];
        for(int k=0;k<list.length;k++)
          sumlist[k] = new onesum[] {list[k]};
      }
      else if(sharkStartFrame.currPlayTopic.inorder) {
        onesum a[] = rgame.currsum.sorted(-1);
        sumlist = new onesum[a.length][];
        for(int k=0;k<a.length;k++)
          sumlist[k] = new onesum[]{a[k]};
      }
      else
        sumlist = rgame.currsum.shuffledg(rgame.currsum.maxnum() > 1000 ? 4 : 8);
      sums = true;
      tot = sumlist.length;
    }
    else {
      numbers = rgame.currsum.shufflednumcontig(-1);
      tot = numbers.length;
      display = new String[tot];
      for(int i=0;i<tot;i++)
        display[i] = u.numberinwords(numbers[i]);
    }
    done = new typesum1[tot];
    types = new byte[tot];
    ok = new boolean[tot];
    haderror = new boolean[tot];
    if(keypadfraction)
      help("help_sumdemofr");
    else
      help(fractionspec.curr != null ? "help_sumdemoeq" : "help_sumdemo");
    if(isfraction) {
      nooptionsmess = true;
      // `setup` treats the last entry as the silent option, so it must stay last in both lists.
      optionlist = new String[] {"sumdemo-silent"};
    }
    else
      optionlist = new String[] {
        "sumdemo-rods" , "sumdemo-grid" , "sumdemo-abacus" , "sumdemo-numberline" , "sumdemo-objects" , "" , "sumdemo-silent"
      };
    buildTopPanel();
    gamePanel.clearWholeScreen = true;
    setup();
    newspeed();
    keypad.activate(this, neg ? new char[] { '-' } : null);
    // Keypad width in pixels, which `adddemo` and `afterDraw` subtract from the usable width; 0
    // when no keypad is shown.
    extrax = keypad.keypadname == null && !keypadfraction ? 0 : keypad.keypadwidth(this);
    gamePanel.dontstart = false;
    markoption();
  }

  /**
   * Per-frame driver; `inputsum` null means the previous item was scored and the next one must
   * start.
   */
  public void afterDraw(long startmove) {
    if(completed)
      return;
    if(inputsum == null) {
      next();
      return;
    }
    // -1 marks a completed input; it is set to -2 so that this block runs only once per item.
    if(inputsum.curr == -1) {
      if(sums && (demo == null || demo.ended))
        demoended = true;
      inputsum.curr = -2;
      movingsum = true;
      this.startmove = startmove;
      fromx = 0;
      // Slot x is the usable width divided by `tot`, times the index. Example: `extrax` 0, `tot`
      // 8, `curr` 3 gives 16384/8*3 = 6144.
      tox = (16384 - extrax * 16384 / screenwidth) / tot * curr;
      fromy = 0;
      toy = 16384 - answerh;
      fromh = inputsum.h;
      toh = ANSWERHEIGHT * ss.length;
      fromw = inputsum.w;
      tow = (16384 - extrax * 16384 / screenwidth) / tot;
      // The first star needs no new errors since the last item. The second star needs the answer
      // to be given before the demonstration finished.
      if(errortot == preverror) {
        inputsum.wantstar1 = true;
        if(sums &&
           (!isrealfraction && !demoended || fdemo != null && !fdemo.finished() || isratio && dr == null)) {
          inputsum.wantstar2 = true;
        }
        else if(fractionspec.hasvulgar() && fdemo != null && !fdemo.finished()) {
          inputsum.wantstar2 = true;
        }
        else if(picn != null && (picn.type != 6 && gtime < picn.wantaction || picn.type == 6 && !picn.dialend)) {
          inputsum.wantstar2 = true;
          // For picture type 6 the movers are rebuilt with only the input and the finished
          // answers, which removes the still-running picture.
          if(picn.type == 6 && gamePanel != null) {
            gamePanel.removeAllMovers(inputsum);
            for(int i=0;i<tot;i++)
              if(done[i] != null)
                addMover(done[i],done[i].x,done[i].y);
          }
        }
      }
      else
        preverror = errortot;
    }
    else if(inputsum.curr > 0 && inputsum.inputs[inputsum.curr].row != lastline) {
      if(sums && (demo == null || demo.ended))
        demoended = true;
      gamePanel.removeAllMovers(inputsum);
      gamePanel.afterDraw = null;
      for(int i=0;i<tot;i++)
        if(done[i] != null)
          addMover(done[i],done[i].x,done[i].y);
      adddemo(lastline = inputsum.inputs[inputsum.curr].row);
      gamePanel.bringtotop(inputsum);
    }
    // A ratio demonstration starts after a speed-dependent delay with its numbers hidden. After a
    // second delay it runs its action and shows them.
    if(isratio && starttime > 0 && gtime > starttime + WAITEXTRA + (8-speed)*SPEEDFACTOR) {
      if(dr == null) {
        int w = 16384,h = 16384 - inputsum.h - answerh,x=0,y=inputsum.h;
        dr = new demoratio(sumlist[savesumno][0].n_numbers[0],w,h,x,y,gamePanel,false,false);
        dr.nonum2 = dr.nonum = true;
        starttime = gtime;
      }
      else {
        dr.action();
        dr.nonum2 = dr.nonum = false;
        starttime = 0;
      }
    }
    if(starnoise) {
      if(!silent)
        noise.star();
      starnoise = false;
    }
    if(ticknoise) {
      if(!silent)
        noise.tick();
      ticknoise = false;
    }
    // Linear interpolation over `MOVETIME`: value = (from*(MOVETIME-t) + to*t)/MOVETIME. Example:
    // width 4096 to 2048 at t = 500 gives 3072.
    if(movingsum) {
      if(startmove - this.startmove < MOVETIME) {
        inputsum.tox = inputsum.x = (int)(
          (fromx * (this.startmove + MOVETIME - startmove) +
          tox * (startmove - this.startmove)) / MOVETIME
        );
        inputsum.toy = inputsum.y = (int)(
          (fromy * (this.startmove + MOVETIME - startmove) +
          toy * (startmove - this.startmove)) / MOVETIME
        );
        inputsum.w = (int)(
          (fromw * (this.startmove + MOVETIME - startmove) +
          tow * (startmove - this.startmove)) / MOVETIME
        );
        inputsum.h = (int)(
          (fromh * (this.startmove + MOVETIME - startmove) +
          toh * (startmove - this.startmove)) / MOVETIME
        );
      } else {
        // Once time is up, the input snaps to its slot, is stored in `done`, and requests the
        // tick.
        inputsum.w = tow;
        inputsum.h = answerh;
        inputsum.tox = inputsum.x = tox;
        inputsum.toy = inputsum.y = toy;
        movingsum = false;
        if(!isunits && !isratio)
          inputsum.stripspaces();
        inputsum.wanttick = true;
        done[curr] = inputsum;
      }
    }
    // `ready` is set by `paint` after the tick and stars are shown. The screen is then reduced to
    // the finished answers and the item is scored.
    if(!completed && curr >= 0 && inputsum.ready) {
      gamePanel.removeAllMovers();
      gamePanel.afterDraw = null;
      gamescore(1);
      for(int i=0;i<tot;i++)
        if(done[i] != null)
          addMover(done[i],done[i].x,done[i].y);
      inputsum = null;
    }
  }
  void setup() {
    // Silent is read from the last option entry.
    silent = options.option(optionlist[optionlist.length-1]);
    if(isrealfraction || isunits) {
      for(int i=0;i<tot;i++)
        types[i] = wordlist.choosetype(sumlist[i][0]);
    }
    else {
      // `length-2` skips the blank separator and the silent entry, leaving the five type options.
      for(int i=0;i<optionlist.length-2;i++)
        allowed[i] = options.option(optionlist[i]);
      int tot=0;
      for(int i=0;i<optionlist.length-2;i++)
        if(allowed[i])
          tot++;
      markoption();
      // If no type is ticked, the number line is used.
      if(tot == 0)
        allowed[NUMBERLINE] = true;
      // Random order of the five type indices, used as a preference list.
      int order[] = u.shuffle(u.select(allowed.length,allowed.length));
      for(int i=0;i<this.tot;i++) {
        if(!ok[i]) {
          types[i] = -1;
          for(int j=0;j<allowed.length;j++) {
            int type = order[j];
            if(allowed[type]) {
              if(sums && canaction(sumlist[i][0],type) ||
                 !sums && canaction(numbers[i],type)) {
                types[i] = (byte)type;
                // Moving the chosen type to the end spreads types across items. Example: order
                // [2,0,3,1,4] with 0 chosen becomes [2,3,1,4,0].
                if(j < order.length-1) { //place at end
                  System.arraycopy(order,j+1,order,j,order.length-j-1);
                  order[order.length-1] = type;
                }
                break;
              }
            }
          }
          // Falls back to the number line when no allowed type can show this item.
          if(types[i] < 0)
            types[i] = NUMBERLINE;
        }
      }
    }
  }
  public void newspeed() {
    if(isrealfraction || isunits)
      demo_speed = speed;
    else {
      wordlist.setspeed(speed);
      // Fractions and negative numbers get double the number line move time.
      if(isfraction || neg)
        numberline.MOVETIME *= 2;
    }
  }
  boolean canaction(onesum os,int type) {
    switch(type) {
      case RODS:
        return rod.canaction(os);
      case GRID:
        return grid.canaction(os);
      case ABACUS:
        return abacus.canaction(os);
      case NUMBERLINE:
        return numberline.canaction(os);
      case OBJECTS:
        return things.canaction(os);
    }
    return false;
  }
  /**
   * Size limits per type for plain numbers; abacus and number line accept any value.
   */
  boolean canaction(int num,int type) {
    switch(type) {
      case RODS:
        return num <= 1000;
      case GRID:
        return num <= 100;
      case ABACUS:
        return true;
      case NUMBERLINE:
        return true;
      case OBJECTS:
        return num <= 1000;
    }
    return false;
  }
  void next() {
    // In demo mode, stops advancing once the demo is ready to exit.
    if(Demo_base.isDemo && Demo_base.demoIsReadyForExit(1)) {
      return;
    }
    // Each item can earn two stars, so the maximum is `tot*2`. Example: `tot` 8 and `startot` 15
    // picks the "fullscore-1" message.
    if(++curr >= tot) {
      String s;
      if(startot == tot*2)
        s = u.edit(rgame.getParm("fullscore"),startot);
      else if(startot == tot*2-1)
        s = u.edit(rgame.getParm("fullscore-1"),startot,tot*2);
      else if(startot == tot*2-2)
        s = u.edit(rgame.getParm("fullscore-2"),startot,tot*2);
      else
        s = u.edit(rgame.getParm("got"),startot,tot*2);
      // The best score is kept only for the topic last played; a different topic replaces it with
      // this score.
      if(rgame.topicName.equals(student.optionstring("sumdemo_last"))) {
        short best = student.optionval("sumdemo_bestscore");
        if(best < startot) {
          s += "|"+rgame.getParm("isbestscore");
          student.setOption("sumdemo_bestscore",startot);
        }
        else if(best == startot)
          s += "|"+u.edit(rgame.getParm("isbestsame"),best);
        else
          s += "|"+u.edit(rgame.getParm("bestscore"),best);
      }
      else {
        student.setOption("sumdemo_last",rgame.topicName);
        student.setOption("sumdemo_bestscore",startot);
      }
      showmessage(s, 4096, 2730, 12288, 10240);
      exitbutton(10922);
      gamePanel.showSprite = true;
      score(gametot1);
      return;
    }
    if(delayedflip && !completed)
      flip();
    // A plain number is wrapped in a single `onesum` so the same input class handles both modes.
    ss = sums ? sumlist[curr] : new onesum[] {
      new onesum(new sum.calc((byte)0,String.valueOf(numbers[curr])),null,0,rgame.currsum)
    };
    // The answer row reserves two extra lines beyond the number of sums.
    answerh = ANSWERHEIGHT * (2+ss.length);
    inputsum = new typesum1(ss);
    inputsum.exactpos = true;
    inputsum.leftjustify = true;
    inputsum.fg = Color.black;
    inputsum.w = isfraction ? 8192 : 4096;
    inputsum.h = 2048 + 682*(ss.length-1);
    addMover(inputsum,0,0);
    demoended = false;
    lastline = 0;
    adddemo(0);
    gamePanel.bringtotop(inputsum);
  }
  int savesumno;
  int startot;
  int extrax;
  /**
   * `n` is the input row whose sum is demonstrated; it indexes `ss` in the type switch.
   */
  void adddemo(int n) {
    if(curr < 0) curr = 0;
    int w = 16384 - extrax * 16384 / screenwidth;
    // The space between the input box and the answer row.
    int h = 16384 - inputsum.h - answerh;
    // A ratio demonstration is only scheduled here; `afterDraw` creates it once `starttime` plus
    // the delay has passed.
    if(isratio) {
      if(dr != null)
          removeMover(dr);
      dr = null;
      savesumno = curr;
      starttime = gtime;
    }
    else if(isrealfraction || fractionspec.hasunits()) {
      if(isrealfraction)
        h -= inputsum.h;
      if(fdemo != null)
        removeMover(fdemo);
      if(picn != null)
        removeMover(picn);
      // Vulgar fractions animate the first number. Unit comparisons use a picture mover and return
      // early, so no `nmover` is added.
      if(fractionspec.hasvulgar()) {
        fdemo = new nmover(sumlist[curr][0].n_numbers[0],types[curr]);
      }
      else if(fractionspec.hasunits() && fractionspec.compare) {
        picn = new picnmover(sumlist[curr][0].n_numbers[0]);
        picn.wantaction = gtime() + (8-speed) * SPEEDFACTOR + WAITEXTRA;
        picn.w = w;
        picn.h = h;
        addMover(picn,0,inputsum.h);
        return;
      }
      else
        fdemo = new nmover(sumlist[curr][0],types[curr]);
      fdemo.w = w;
      fdemo.h = h;
      fdemo.nomarkers = true;
      if(isrealfraction || isunits) {
        // Multiplication and division steps get the longer fraction wait.
        if(ss[0].gotmult || ss[0].gotdiv)
          fdemo.steptime = (8-speed) * SPEEDFACTOR + WAITEXTRAFR;
      }
      else
        fdemo.steptime = (8-speed) * SPEEDFACTOR + WAITEXTRA * inputsum.inputs.length;
      addMover(fdemo,0,isrealfraction ? inputsum.h * 2 : inputsum.h);
    }
    else if(isfraction)
      demo = ss[0].actionnumberline(gamePanel,0,inputsum.h,w,h,false);
    else
      switch(types[curr]) {
        case RODS:
          demo = ss[n].actionrods(gamePanel,0,inputsum.h,w,h,false);
          break;
        case GRID:
          demo = ss[n].actiongrid(gamePanel,0,inputsum.h,w,h);
          break;
        case ABACUS:
          demo = ss[n].actionabacus(gamePanel,0,inputsum.h,w,h,false);
          break;
        case NUMBERLINE:
          demo = ss[n].actionnumberline(gamePanel,0,inputsum.h,w,h,false);
          break;
        case OBJECTS:
          demo = ss[n].actionthings(gamePanel,0,inputsum.h,w,h,true);
          break;
      }
  }
  /**
   * Clears progress and redraws the screen, then reassigns demonstration types through `setup`.
   */
  public void restart() {
    super.restart();
    gamePanel.removeAllMovers();
    curr = -1;
    startot = 0;
    done = new typesum1[tot];
    inputsum = null;
    setup();
    markoption();
  }
  /**
   * Input box that also draws its own tick and stars and reports through `ready` when they are
   * done.
   */
  class typesum1 extends typesum {
    int pos,sep;
    boolean wanttick,wantstar1,wantstar2;
    boolean gottick,gotstar1,gotstar2;
    long timer;
    sharkImage tick = sharkImage.random("tick_"),star1,star2;
    boolean ready;
    int lastw;
    typesum1(onesum o[]) {
      super(o,null,u.backgroundcolor(new Color[] {sumdemo.this.background}),false);
      nobg = true;
      groanOnError = true;
    }
    /**
     * Shows the tick first, then star 1, then star 2, each at least `STARTIME` after the previous
     * one. `startot` counts every star shown.
     */
    public void paint(Graphics g,int x0,int y0,int w,int h) {
      g.setColor(bg);
      g.fillRect(x0,y0,w,h);
      if(wanttick) {
        ticknoise = true;
        wanttick = false;
        gottick = true;
        timer = gtime;
      }
      else if(gottick && wantstar1) {
        if(gtime > timer + STARTIME) {
          starnoise = true;
          wantstar1 = false;
          startot++;
          star1 = sharkImage.random("star_");
          star1.angle = u.rand(Math.PI);
          star1.recolor(0,Color.red);
          gotstar1 = true;
          timer = gtime;
        }
      }
      else if(gottick && wantstar2) {
        if(gtime > timer + STARTIME) {
          starnoise = true;
          wantstar2 = false;
          startot++;
          star2 = sharkImage.random("star_");
          star2.angle = u.rand(Math.PI);
          star2.recolor(0,yellow());
          gotstar2 = true;
          timer = gtime;
        }
      }
      // Strip height for the tick and stars, one tenth of the screen height. Example: 768 pixels
      // gives 76.
      int div = 1638 * manager.screenheight / 16384;
      if(gottick) tick.paint(g,x0,y0+h-div,w/2,div);
      if(gotstar1) star1.paint(g,x0+w/3,y0+h-div,w/2,div);
      if(gotstar2) star2.paint(g,x0+w/2,y0+h-div,w/2,div);
      // `y` above 8192 means the box has reached the answer row. A ratio too wide for the box is
      // split at ':' and '=' onto three lines, with the last line right-aligned.
      if(isratio && y > 8192) {
        g.setColor(Color.black);
        g.setFont(font);
        if(m.stringWidth(finals[0]) > w) {
          String s = finals[0];
          int p = s.indexOf(':');
          int q = s.indexOf('=');
          String s1[] = new String[] {s.substring(0,p),s.substring(p,q),s.substring(q)};
          g.drawString(s1[0],x0,y0+m.getAscent());
          g.drawString(s1[1],x0,y0+m.getAscent()*2);
          g.drawString(s1[2],x0+w-m.stringWidth(s1[2])-4,y0+m.getAscent()*3);
        }
        else
          g.drawString(finals[0],x0,y0+m.getAscent());
      }
      else if(isunits && y > 8192 && !fractionspec.compare) {
        g.setColor(Color.black);
        g.setFont(font);
        if(m.stringWidth(finals[0]) > w) {
          String s = finals[0];
          String s1[] = new String[0];
          // Unit answers split at the underline positions when four are given, otherwise at '='.
          if(underline != null && underline.length == 4)
            s1 = new String[] {
              s.substring(0,underline[1]),
              s.substring(underline[1],underline[3]),
              s.substring(underline[3])
            };
          else if((sep = s.indexOf('=')) > 0)
            s1 = new String[] { s.substring(0,sep), s.substring(sep) };
          else
            s1 = new String[] { s };
          // The font is shrunk only if the split lines still do not fit.
          if(u.getdim(s1,m,1).width > w) {
            font = sharkGame.sizeFont(s1,w,h);
            m = sumdemo.this.getFontMetrics(font);
          }
          g.setFont(font);
          g.drawString(s1[0],x0,y0+m.getAscent());
          if(s1.length > 1)
            g.drawString(s1[1],x0,y0+m.getAscent()*2);
          if(s1.length > 2)
            g.drawString(s1[2],x0+w-m.stringWidth(s1[2])-4,y0+m.getAscent()*3);
        }
        else
          g.drawString(finals[0],x0,y0+m.getAscent());
      }
      else if(nspec != null && fractionspec.hasfractions() && y > 8192 &&
          n.width(nspec,sumstring) > w) {
        if(lastw != w) {
          n.sizefont(new String[] { sumstring },nspec,w,h);
          lastw = w;
        }
        String a = sumstring;
        boolean did=false;
        int i,start=a.length();
        while((i = a.lastIndexOf('=',start)) >= 0) {
          if(n.width(nspec,a.substring(0,i)) >= w) {
            start = i-1;
            continue;
          }
          int ph = n.height(nspec,sumstring);
          int pw = n.width(nspec,a.substring(0,i));
          g.setColor(Color.black);
          n.paint(g,nspec,a.substring(0,i),x0,y0,pw,ph);
          String s = a.substring(i);
          pw = n.width(nspec,s);
          n.paint(g,nspec,s,x0+w-pw,y0+ph,pw,ph);
          did = true;
          break;
        }
        // No split point fits, so normal painting is used above the tick strip.
        if(!did) {
          super.paint(g,x0,y0,w,wanttick || gottick ? h - div : h);
        }
      }
      else if(fractionspec.haspercent() && y > 8192) {
        // Percent answers are sized to 7/8 of the width, recomputed only when the width changes.
        if(lastw != w) {
          n.sizefont(new String[] { finals[0] },nspec,w*7/8,h);
          lastw = w;
        }
        super.paint(g,x0,y0,w,wanttick || gottick ? h - div : h);
      }
      else {
        super.paint(g,x0,y0,w,wanttick || gottick ? h - div : h);
      }
      // Ready only once the tick is shown, no star is pending, and time has moved past the last
      // award.
      ready = gottick && !wantstar1 && !wantstar2 && gtime > timer;
    }
  }
}
