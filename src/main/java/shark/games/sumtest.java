/*
 * A sum test: the constructor picks the sums (from fractionspec for fraction topics, otherwise
 * rgame.currsum.shuffledgrouped(10)) and sizes one row per sum, then afterDraw runs play on each
 * frame. nextslot puts a slot, a typesum mover, on the next row for the current sum. When that
 * slot's endtime is set, afterDraw realigns the answers so far, slides the row to xpos and opens
 * the next slot, or calls endroutine after the last one. endroutine scores the test, keeps the
 * best result in student options and sets correction messages, which slot.paint draws once exitb
 * is more than 1000 behind gtime.
 */
package shark.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import shark.Demo_base;
import shark.fractionspec;
import shark.keypad;
import shark.mover;
import shark.n;
import shark.onesum;
import shark.sharkGame;
import shark.sharkImage;
import shark.student;
import shark.sum;
import shark.typesum;
import shark.u;

public class sumtest extends sharkGame {
  /**
   * Index of the slot being answered; reaching slots.length makes afterDraw call endroutine
   * instead of nextslot.
   */
  short curr = 0;
  short sumtot;
  int wordh;
  slot[] slots;
  onesum[] sums;
  /**
   * Bottom limit for the rows on the 16384 scale, lowered in afterDraw so the rows end above the
   * keypad.
   */
  int epos = 12288;
  int top = 819;
  int xpos;
  int extra;
  short targetscore;
  typesum input;
  static final byte MAXSUPERWORDS = 12;
  char[] extrakeys = new char[] { '\b', '\t' };  
  boolean started;
  boolean fini;
  boolean isfraction, isdecimal, isratio, isunits;
  sharkImage tick = sharkImage.random("tick_");
  int messpos;
  long exitb;
  mover message1;
  Color donecol;
  n.nspec nspec1;
  int kph;

  public sumtest() {
    errors = true;
    gamescore1 = false;
    listen = false;
    wantSprite = false;
    help("help_sumtest");
    if (neg) extrakeys = new char[] { '-', '\b', '\t' };
    if (rgame.currsum.isfraction) {
      if (fractionspec.hasfractions()) {
        extrakeys = new char[] { 2 };
        keypadfraction = true;
        help("help_sumtestfr");
        }
      isratio = fractionspec.hasratio ( );
      isunits = fractionspec.hasunits ( );
      if (fractionspec.decimalplaces() > 0) isdecimal = true;
      else isfraction = true;
      sums = fractionspec.getsums(5, 6);
    }
    else sums = rgame.currsum.shuffledgrouped(10);
    sumtot = (short)sums.length;
    slots = new slot[sumtot];
    gamePanel.dontstart = true;
    buildTopPanel();
    gamePanel.clearWholeScreen = true;
    gamePanel.showSprite = true;
    // Row height, capped at epos/10: with 6 sums (12288-819)/6 = 1911 but 12288/10 = 1228 wins;
    // with 10 sums 11469/10 = 1146 is used.
    wordh = Math.min(epos / 10, (epos - top) / sumtot);
    donecol = Color.gray;
    tick.recolor(0, donecol);
    gamePanel.dontstart = false;
  }

  int score = 0;
  
  public void afterDraw(long time) {
    if (!started) {
      started = true;
      // The saved target score is restored only for the same topic and speed; otherwise
      // targetscore keeps its value (0 when new).
      if (rgame.topicName.equals(student.optionstring("sumtest_topic"))) {
        if (student.optionval("sumtest_speed") ==  speed)
          targetscore = student.optionval("sumtest_score");
      }
      else targetscore = 0;
      // Keypad height in pixels, or 0 when there is no keypad and answers are neither fractions
      // nor decimals.
      extra = keypad.keypadname == null && !isfraction && 
      !isdecimal ? 0 : keypad.keypadheight(this);
      // Converts pixels to the 16384 scale, e.g. extra 192 on a 768-pixel screen gives 4096, so
      // epos = min(12288, 12288).
      epos = Math.min (epos, 16384 - (extra * 16384 / screenheight));
      xpos = 409;
      keypad.activate(this, extrakeys);
      nextslot();
      // Keypad width on the 16384 scale, so that message1 ends to the left of the keypad.
      int keypadw = keypad.keypadname == null && !isfraction
      && !isdecimal ? 0 : keypad.keypadwidth(this) * 16384 / screenwidth;
      message1 = showmessage(rgame.getParm(isfraction ||
      isdecimal || slots[0].inputs.length == 1  ? "initmessage" :
        "initmessage1"), 0, 16384 * 8 / 10, 16384 - keypadw, 16384, Color.gray);
      kph = keypad.keypadheight(this) * 16384 / screenheight;
      sbutton = new sbutton();
    }
    // Clears the screen once, 1200 after endroutine stamped exitb.
    if (!fini && exitb != 0 && gtime > exitb + 1200) {
      gamePanel.clearall();
      fini = true;
    }
    // A nonzero endtime on the current slot means its sum has been finished.
    if (!completed && (slots[curr] != null) && slots[curr].endtime != 0) {
      // Realigns the first answer of every finished row so they line up in a column; ratio answers
      // are copied back unaligned.
      if (!isfraction || isratio || fractionspec.haspercent() || isunits) {
        String[] sf = new String[curr+1];
        for (int k = 0; k <= curr; k++) sf[k] = slots[k].finals[0];
        if (!isratio) sum.align2(sf);
        for (int k = 0; k <= curr; k++) slots[k].finals[0] = sf[k];
      }
      // Slides the finished row to xpos over 500.
      slots[curr].moveto(xpos, slots[curr].yy, 500); 
      // curr is incremented before the test, so after the last sum it equals slots.length and play
      // ends.
      if (++curr < slots.length) {
        nextslot();
        if (!completed)
          flip();
      }
      else endroutine();
      gamePanel.clearall();
    }
  }

  void endroutine() {
    int nn = 0;
    String[] rr = null;
    String[] errorfinals = new String[0];
    rgame.getParm("recordok");
    rgame.getParm("recordbad");
    keypad.deactivate(this);
    messpos = 0;
    exitbutton(13312, epos);  
    exitb = gtime;
    // Wrong answers are gathered and aligned together so that their correction messages line up.
    for (int i = 0; i < slots.length; i++) {
      if (slots[i].waserror)
        errorfinals = u.addString(errorfinals, slots[i].sf[0]);
    }
    if (errorfinals.length > 0 && !isratio) sum.align2(errorfinals);
    int j = 0;
    for (int i = 0; i < slots.length; i++) {
      if (slots[i].waserror) {
        error(sums[i].displaymissing());
        if (isratio)
          slots[i].message = slots[i].sf[0];
        else {
          slots[i].message = fractionspec.addextra(sums[i]);
          slots[i].message = u.strip(slots[i].message, '\uff80');
        }
        if (isfraction) rr = u.addString(rr, slots[i].message);
      }
      else {
        score++;
        nn++;       
      }
    }
    String cum;
    // messpos is the x offset of the correction column; for whole numbers it is the widest answer,
    // e.g. a 10-pixel '4' and 5 characters give 50.
    if (isfraction)
      messpos = (screenwidth/2);
    else if (slots[0].vulgar)
      messpos = (screenwidth/3);
    else {
      for (int k = 0; k < slots.length; k++)
        messpos = Math.max(messpos, slots[k].m.charWidth('4') * slots[k].finals[0].length());
    }
    // Bonus: all correct adds 3, exactly one wrong adds 1.
    if (nn == sumtot) {
      score(score + 3);
      cum = u.edit(rgame.getParm("gotall"), String.valueOf(nn), String.valueOf(nn));
    }
    else if (nn == sumtot - 1) {
      score(score + 1);
      cum = u.edit(rgame.getParm("good"), String.valueOf(nn), String.valueOf(sumtot)); 
    }
    else {
      score(score); 
      cum = u.edit(rgame.getParm("got"), String.valueOf(nn), String.valueOf(sumtot)); 
    }
    // The stored score is replaced on a perfect run or a new topic; otherwise the player is told
    // how nn compares with the old best.
    if (nn == sumtot || !rgame.topicName.equals(student.optionstring("sumtest_topic"))) {
      student.setOption("sumtest_topic", rgame.topicName);
      student.setOption("sumtest_score", (short)nn);
    }
    else {
      short old = student.optionval("sumtest_score");
      // The old >= 0 check stops a negative stored value from counting as a best score.
      if (nn > old && old >= 0) {
        cum = cum + "|" + u.edit(rgame.getParm("gotbetter"), String.valueOf(old));
        student.setOption("sumtest_score", (short)nn);
      }
      else if (nn == old)
        cum = cum + "|" + rgame.getParm("same");
      else cum = cum + "|" + u.edit(rgame.getParm("bestwas"), String.valueOf(old));
    }
    showmessage(cum, 0, epos, 12288, 16384);
  }

  sbutton sbutton;
  void nextslot() {
    if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(1)) return;
    // The first instruction message is removed once the second sum starts.
    if (curr > 0 && message1 != null) {
      removeMover(message1);
      message1 = null;
    }
    if (isfraction && curr > 1) {
      String[] sf2 = new String[curr];
      for (int k = 0; k < curr; k++) 
        sf2[k] = sums[k].displaystring();
    }
    gamePanel.moverwantskey = slots[curr];
    slots[curr] = new slot(sums[curr]);
    // Rows stack down from top, one wordh apart, so row k sits at top + wordh*k.
    slots[curr].yy = top + wordh * curr;
    slots[curr].xx = 5461;
    addMover(slots[curr], slots[curr].xx, top + wordh * curr);
    // Keeps the try-again button just above the current row, clamped at 0.
    if (sbutton != null)
      sbutton.moveto(sbutton.x, Math.max(0, slots[curr].yy - sbutton.h), 600);
    if (isfraction || slots[curr].inputs.length <= 1)
      help(keypadfraction ? "help_sumtestfr" : "help_sumtest");
    else help("help_sumtestrem");
  }

  class slot extends typesum {
    int xx, yy;
    String val = "", message, message2, model;

    slot(onesum sum1) {
      super(new onesum[] { sum1 }, null,
        u.backgroundcolor(new Color[] { background } ), true);
      w = 7168;
      // Ratio, unit and fraction answers need a wider slot than whole numbers.
      if (isratio || isunits || isfraction)
          w = 12288;
      h = wordh; 
      leftjustify = true;
      nobg = true;
      message = "";
      fg = Color.black;
      nspec1 = nspec;
      if (isfraction) 
        model = sum1.displaystring();
    }

    public void paint(Graphics g, int x, int y, int w, int h) {
      // After the test, wrong answers turn red once 1000 has passed since exitb; finished rows are
      // drawn gray.
      if (sumtest.this.completed && waserror &&
      gtime > exitb + 1000) fg = Color.red;
      else if (endtime != 0) fg = donecol;
      // Non-ratio rows borrow the first slot's font and metrics, so every row is drawn at the same
      // size.
      if (!isratio) {
        font = slots[0].font;
        m = slots[0].m;
      }
      // Non-fraction answers are painted into half the width, leaving room for the tick and
      // correction.
      super.paint(g, x, y, isfraction ? w : w / 2, h);
      if (sumtest.this.completed && gtime > exitb + 1000) {
        int i;
        // The tick goes just past the answer text: its measured n width for fractions, or its
        // length in '4' widths otherwise.
        if (isfraction)
          i = x + (n.width(nspec, sumstring) + h / 2);
        else
          i = x + m.charWidth('4') * finals[0].length() + h / 4;
        if (!waserror)
          tick.paint(g, i, y + h / 8, h * 3 / 4, h * 3 / 4);
        if (message != null && message.length() > 0) {
          g.setColor(donecol);
          // The correction starts one row height past messpos, clear of the widest answer.
          i = x + messpos + h;
          if (isfraction && fractionspec.hasvulgar1())
            sums[0].n_numbers[0].paintvulgar(g, nspec, i, y, screenwidth / 3, h, null);
          else if (isfraction && fractionspec.hasvulgar2())
            sums[0].n_numbers[0].paintv2(g, nspec, i, y, screenwidth / 3, h);
           else if (isfraction) {
             n.paint(g, nspec, message, i, y, n.width(nspec, message), h);
          }
          else {
            if (!fractionspec.haspercent() && !isdecimal && !isunits) {
              g.drawString(message, i, y + h / 2 - m.getHeight() / 2 + m.getAscent());
            }
            else {
              // The nspec is sized on first use and kept in the field for later paints.
              if (nspec == null) {
                nspec = new n.nspec();
                n.sizefont(new String[] { message }, nspec, screenwidth / 4 + h * 3 / 4, h);
              }
              n.paint(g, nspec, message, i, y, screenwidth / 4 + h * 3 / 4, h);
            }
          }
        }
      }
    }
  }

  class sbutton extends mover {
    public sbutton() {
      super(false);
      keepMoving = true;
      message = new String(rgame.getParm("tryagain"));
      w = 2730; h = 1365;
      addMover(this, 16384 - w, 4096);
    }
    
    String message;
    Font f;
    FontMetrics m;
    
    public void paint(Graphics g, int x, int y, int w, int h) {
      // The button removes itself once the test is complete.
      if (sumtest.this.completed) {
          kill = true;
          return;
      }
      Rectangle r = new Rectangle(x, y, w, h);
      // The font is sized once, on the first paint, to fit three quarters of the button.
      if (f == null) {
        f = sizeFont(null, g, message, w * 3 / 4, h * 3 / 4);
        m = getFontMetrics(f);                         
      }
      g.setFont(f);
      g.setColor(Color.yellow);
      g.fillRect(x, y, w, h);
      g.setColor(Color.black);
      x = x + w / 2;
      // Centres the text vertically, moving it down by no less than the font's max ascent above
      // the row top.
      y = y + Math.max(0, (h/2 - m.getHeight() / 2) + m.getMaxAscent());
      g.drawString(message, x - (m.stringWidth(message) / 2), y);
      u.buttonBorder(g, r, Color.red, !mouseDown);
    }

    /**
     * curr is not advanced, so nextslot builds a fresh slot for the same sum in the same row.
     */
    public void mouseClicked(int x, int y) {
      slots[curr].close();
      slots[curr].kill = true;
      nextslot();
    }
  }
}
