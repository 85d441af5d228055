/*
 * Runs a place-value game in which the player builds each target number from a column of rows.
 * afterDraw sizes the rows and ten shuffled targets on first use. It moves to the next target when
 * nextnum passes, and it keeps spawning attacker sprites. click then walks three stages, got1 to
 * got3: pick the row matching the target's leading place, pick the slot for the remaining digit,
 * then send the row left. number.paint writes selectednum and selected, which click reads. An
 * attacker reaching the right edge sets defeated and ends the game; using up all targets wins it.
 */
package shark.games;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import shark.Demo_base;
import shark.fractionspec;
import shark.mover;
import shark.n;
import shark.noise;
import shark.options;
import shark.randrange_base;
import shark.sharkGame;
import shark.sharkImage;
import shark.spokenWord;
import shark.u;

/** construct a large number from individual digits,
 * and attack the spiders en route.
 */

public class numberbuild extends sharkGame {
  /**
   * Read once here; restart reads it again and reloads the matching image set.
   */
  boolean nospiders = options.option("numbuild_nospiders");
  sharkImage ims[] = sharkImage.findall(nospiders ? "numbuildx_" : "numbuild_");
  int upto;
  /**
   * Index into nums; it starts at -1 so the first advance in afterDraw makes it 0.
   */
  int curr = -1;
  number numbers[];
  int numtot;
  int nums[];
  /**
   * Measured from font metrics and scaled onto the 0 to 16384 coordinate range used for every
   * position here.
   */
  int depth, width, vgap;
  String currstring;
  /**
   * Game time at which the next target appears; 0 means a target is in play, and only then are
   * clicks acted on.
   */
  long nextnum;
  boolean got1, got2, got3;
  /**
   * Set by number.paint in the second stage to the slot index under the mouse, counted from the
   * right and including comma slots, or -1.
   */
  int selected;
  number selectednum, onlyone;
  long lastattack;
  /**
   * gtime when an attacker reached the right edge; 0 while the game is still winnable.
   */
  long defeated;
  int attackint = 1000;
  boolean isdecimal;
  int decplaces;
  int wantpos1, wantpos2;
  String nextchar;
  int currerror = -1; /* curr causing an "error" */

  public numberbuild() {
    errors = true;
    gamescore1 = true;
    peeps = false;
    listen = true;
    peep = false;
    wantspeed = true;
    wantSprite = false;
    clickonrelease = true; /* don't allow dragging */
    // Decimal mode needs a fractional sum with at least one decimal place; otherwise the
    // whole-number options apply.
    if (rgame.currsum.isfraction)
      { isdecimal = (decplaces = fractionspec.decimalplaces()) > 0; };
    if (!isdecimal) {
      optionlist = new String[] {"numbuild_upto", "numbuild_nospiders"};
      upto = options.optionval("numbuild_upto");
      // Row count per level: for example, upto 3 gives four rows, which afterDraw starts at place
      // index 2.
      switch (upto) {
        case 1: numtot = 3; break;
        case 2: numtot = 3; break;
        case 3: numtot = 4; break;
        case 4: numtot = 7; break;
      };
    } else {
      // For example, decplaces 2 gives upto 4 and numtot 5, while decplaces 3 also gives upto 4
      // but numtot 5.
      upto = decplaces == 3 ? 1 : 2;
      upto += decplaces;
      numtot = decplaces == 3 ? 2 : 3;
      numtot += decplaces;
      optionlist = new String[] {"numbuild_nospiders"};
    };
    buildTopPanel();
    markoption();
    gamePanel.clearWholeScreen = true;
  }
  /**
   * Repeats the constructor's sizing because options may have changed, and nulls numbers so
   * afterDraw rebuilds the rows and targets.
   */
  public void restart() {
    super.restart();
    curr = -1;
    if (!isdecimal) {
      upto = options.optionval("numbuild_upto");
      switch (upto) {
        case 1: numtot = 3; break;
        case 2: numtot = 3; break;
        case 3: numtot = 4; break;
        case 4: numtot = 7; break;
      };
    } else {
      upto = decplaces == 3 ? 1 : 2;
      upto += decplaces;
      numtot = decplaces == 3 ? 2 : 3;
      numtot += decplaces;
    };
    nospiders = options.option("numbuild_nospiders");
    ims = sharkImage.findall(nospiders ? "numbuildx_" : "numbuild_");
    markoption();
    gamePanel.finishwith();
    numbers = null; /* redo */
    got3 = got2 = got1 = false;
  }

  public void afterDraw(long time) {
    if (completed) { return; };
    // Built lazily on the first draw, after a font and screen size exist to measure with.
    if (numbers == null) {
      numbers = new number [numtot];
      wordfont = sizeFont(null, "1,000,000,000", 5461, 13107 / numtot);
      depth = metrics.getHeight() * 16384 / screenheight;
      vgap = depth / 4;
      width = metrics.charWidth('0') * 16384 / screenwidth;
      // Centres the stack on 8192: for example, four rows with depth 1000 and vgap 250 give y0 =
      // 8192 - 4*1250/2 = 5692.
      int y0 = 8192 - numtot * (depth + vgap) / 2;
      int off = 0;
      if (!isdecimal) {
        switch (upto) {
          case 1: off = 0; break;
          case 2: off = 1; break;
          case 3: case 4: off = 2; break;
        };
      };
      for (int j = 0; j < numtot; j++) {
        // Row j is given place index j + off, and its pos j is what wantpos1 is matched against.
        numbers[j] = new number(u.tenpower[j + off], y0, j);
        y0 += depth + vgap;
      };
      int order[] = u.shuffle(u.select(numtot, numtot));
      nums = new int[10];
      for (int j = 0; j < 10; j++) {
        // The ten targets cycle through the shuffled row order with j % numtot, so each row
        // recurs. Each target gets a leading digit in that row's place, plus a second digit at a
        // lower index whenever that index is above zero.
        nums[j] = (1 + u.rand(9)) * u.tenpower[order[j % numtot] + off];
        if (order[j % numtot] + off > 0) {
          nums[j] += (1 + u.rand(9)) * u.tenpower[u.rand(order[j % numtot] + off)];
        };
      };
      nums = u.shuffle(nums);
      // One tick in the past, so the first target is shown on this same call.
      nextnum = gtime - 1;
    };
    if (nextnum != 0 && gtime > nextnum) {
      nextnum = 0;
      curr++;
      // Running past the last target is the win path: score, exit button and victory message.
      if (curr >= nums.length) {
        score(gametot1);
        exitbutton(12288);
          clearexit = true;
        showmessage(rgame.getParm("victory"), 4096, 4096, 12288, 10922);
        gamePanel.drop();
        return;
      };
      if (delayedflip && !completed) { flip(); };
      help("help_numbuild");
      if (isdecimal)
        { currstring = new n(nums[curr], u.tenpower[decplaces], decplaces == 3 ? (byte)13 : decplaces == 2 ? (byte)8 : (byte)7).display(); }
      else
        { currstring = u.numberwithcommas(nums[curr]); };
      got3 = got2 = got1 = false;
      onlyone = null;
      // wantpos1 becomes the row whose value equals the place of the target's leading digit.
      for (int j = 0; j < numtot; j++) {
        numbers[j].reset();
        if (numbers[j].val == u.tenpower[u.numberlen(nums[curr]) - 1])
          { wantpos1 = j; };
      };
      if (Demo_base.isDemo && Demo_base.demoIsReadyForExit(1)) { return; };
      if (isdecimal)
        { currtext = new n(nums[curr], u.tenpower[decplaces], (byte)6).inwords(); }
      else
        { currtext = u.numberinwords(nums[curr]); };
      spokenWord.findandsay(currtext);
    };
    // A new attacker appears every attackint ms, while the mover count stays under 70, or under 50
    // when a help panel is open.
    if (gtime > lastattack + attackint &&
      gamePanel.mtot < (helpPanel == null ? 70 : 50)) {
      new attacker();
      lastattack = gtime;
    };
    
    // Defeat shows its message 3 s after the edge was reached and exits 10 s after.
    if (defeated > 0) {
      if (!completed) {
        if (gtime > defeated + 3000) {
          exitbutton(12288);
          clearexit = true;
          showmessage(rgame.getParm("defeat"), 4096, 4096, 12288, 10922);
          cancelreward = true;
          gamePanel.drop();
        };
      };
      if (gtime > defeated + 10000) {
        exit(100);
      };
    };
  }

  public boolean click(int x, int y) {
    if (completed) { return false; };
    // Clicks during the pause between targets are swallowed.
    if (nextnum != 0) { return true; };
    if (!got1) {
      if (selectednum.pos == wantpos1) {
        // The other rows are dropped, and onlyone also stops them painting.
        for (int j = 0; j < numbers.length; j++) {
          if (numbers[j] != selectednum)
            { gamePanel.drop(numbers[j]); };
        };
        // The chosen row may now slide over the full height within its own column.
        selectednum.moveWithin = new Rectangle(selectednum.x, 0, selectednum.w, 16384);
        got1 = true;
        onlyone = selectednum;
        // The leading digit is stripped: for example, 3,050 leaves 50 to be placed.
        nums[curr] = nums[curr] % u.tenpower[u.numberlen(nums[curr]) - 1];
        if (isdecimal) {
          currstring = new n(nums[curr], u.tenpower[decplaces], decplaces == 3 ? (byte)13 : decplaces == 2 ? (byte)8 : (byte)7).display();
          if (nums[curr] < u.tenpower[decplaces])
            { wantpos2 = u.numberlen(nums[curr]) - 1; }
            else { wantpos2 = u.numberlen(nums[curr]); };
          nextchar = String.valueOf(nums[curr]).substring(0, 1);
        } else {
          currstring = u.numberwithcommas(nums[curr]);
          // For 50 the string is "50", so wantpos2 is 1, the tens slot counted from the right.
          // With commas, 5,000 gives 4, which skips the comma slot at index 3.
          wantpos2 = currstring.length() - 1;
          nextchar = currstring.substring(0, 1);
        };
        // Keeps the grab offset so that paint can make the row follow the mouse vertically.
        selectednum.my = selectednum.y - selectednum.h / 2 - gamePanel.mousey;
        help("help_numbuild2");
        // Rows too short for a second digit, or a target with no remainder, skip straight to the
        // third stage.
        if (selectednum.len < 3 || nums[curr] == 0)
          { if (selectednum.len == 2) selectednum.s[1] = currstring.charAt(0);
            got2 = true; help("help_numbuild3"); };
        gamePanel.mousemoved(screenwidth - 4, gamePanel.mouseys);
      } else {
        noise.groan();
        error();
        // Only the first wrong click on each target costs a point.
        if (currerror != curr) {
          gamescore(-1);
          currerror = curr;
        };
      };
    } else if (!got2) {
      if (selected == wantpos2) {
        // Slot index selected counts from the right, so it maps to array index len - selected - 1.
        selectednum.s[selectednum.len - selected - 1] = nextchar.charAt(0);
        got2 = true;
        help("help_numbuild3");
      } else {
        noise.groan();
        error();
        if (currerror != curr) {
          gamescore(-1);
          currerror = curr;
        };
      };
    } else if (!got3) {
      // The row glides to x 0 over 1000 ms, and the next target follows 2000 ms later.
      gamePanel.drop();
      selectednum.moveto(0, selectednum.y, 1000);
      nextnum = gtime + 2000;
      gamePanel.drop();
      got3 = true;
      gamescore(1);
    };
    return true;
  }

  class attacker extends mover {
    sharkImage im;
    randrange_base dx, dy;
    int diry = 1, dirx = 1;
    long lasttime;
    boolean killed;
    randrange_base rrx, rry;

    /**
     * Random width, full height scaled to the screen, a start at the left edge at a random height,
     * and a place beneath the other movers.
     */
    attacker() {
      im = new sharkImage(ims[u.rand(ims.length)], false);
      dx = new randrange_base(100,200,100);
      dy = new randrange_base(-100,100,200);
      im.w = 409 + u.rand(546);
      im.h = 16384;
      im.adjustSize(screenwidth, screenheight);
      w = im.w; h = im.h;
      lasttime = gtime;
      addMover(this,0,u.rand(16384-h));
      gamePanel.puttobottom(this);
    }

    public void changeImage(long time) {
      // After a win the attackers wander on random ranges, face their direction of travel and are
      // removed once fully off the left edge.
      if (completed && defeated == 0) {
        if (rrx == null) {
          rrx = new randrange_base(-16384, Math.max(x,15872), 8192);
          rrx.currval = x;
          rry = new randrange_base(0, 16384-h, 8192);
          rry.currval = y;
        } else {
          x = rrx.next(time);
          y = rry.next(time);
          im.angle = Math.atan2(y - toy, x - tox);
          toy = y;
          tox = x;
        };
        if (x < -w) kill = true;
        return;
      };
      // After a defeat they bounce off all four edges, moving five times faster horizontally than
      // in normal play.
      if (defeated != 0) {
        tox = x += dirx * dx.next(time) * (time - lasttime) * 16384L / 200000L;
        toy = y += diry * dy.next(time) * (time - lasttime) * 16384L / 1000000L;
        if (toy < 0) { y = toy = 0; diry = -diry; };
        if (toy >= 16384 - h) { y = 16384 - h; toy = y;  diry = -diry; };
        if (x < 0) { x = tox = 0; dirx = -dirx; im.lefttoright = false; };
        if (x > 16384 - w) {
          x = tox = 16384 - w; dirx = -dirx; im.lefttoright = true; };
        lasttime = gtime;
        return;
      };
      // Once the row is sent, any attacker overlapping it is pinned to its left edge and marked
      // killed, so the row shoves it along.
      if (got3 && y + h > selectednum.y && y < selectednum.y + selectednum.h &&
        x + w >= selectednum.x) {
        x = selectednum.x - w;
        tox = x;
        killed = true;
        return;
      };
      // Killed attackers vanish when the next target clears got3.
      if (!got3 && killed) { kill = true; return; };
      if (!killed) {
        // Horizontal speed scales with speed + 1; vertical drift reverses at the top and bottom.
        tox = x += dx.next(time) * (time - lasttime) * 16384L * (speed + 1) / 14L / 10000000L;
        toy = y += diry * dy.next(time) * (time - lasttime) * 16384L / 10000000L;
        if (toy < 0) { y = toy = 0; diry = -diry; };
        if (toy >= 16384 - h) { y = 16384 - h; toy = y;  diry = -diry; };
        // Reaching the right edge starts the defeat and speeds up spawning.
        if (x + w > 16384) {
          x = tox = 16384 - w;
          defeated = gtime;
          attackint = 100; /* a whole lot more of them */
        };
        lasttime = gtime;
      };
    }

    public void paint(Graphics g, int X, int Y, int w, int h) {
      im.paint(g, X, Y, w, h);
    }

  }; /* attacker */

  class number extends mover {
    int val;
    int len;
    int pos;
    int basex, basey;
    char [] s;

    number(int val, int y, int pos) {
      this.pos = pos;
      this.val = val;
      if (isdecimal)
        { s = new n(val, u.tenpower[decplaces], decplaces == 3 ? (byte)13 : decplaces == 2 ? (byte)8 : (byte)7).display().toCharArray(); }
      else
        { s = u.numberwithcommas(val).toCharArray(); };
      len = s.length;
      // Comma slots take half a digit width: for example, "1,000" has len 5 and nc 1, so w is four
      // widths plus a half.
      int nc = len / 4;
      if (isdecimal) nc = 1;
      w = width * (len - nc) + width / 2 * nc;
      h = depth;
      basey = y;
      // Right-aligned with one digit width of margin, and held in place by moveWithin until it is
      // chosen.
      addMover(this, basex = 16384 - w - width, y);
      moveWithin = new Rectangle(x, this.y, w, h);
      gamePanel.moveWithMouse(this);
    }

    void reset() {
      if (isdecimal)
        { s = new n(val, u.tenpower[decplaces], decplaces == 3 ? (byte)13 : decplaces == 2 ? (byte)8 : (byte)7).display().toCharArray(); }
      else
        { s = u.numberwithcommas(val).toCharArray(); };
      toy = y = basey;
      x = tox = 16384 - w - width;
      moveWithin = new Rectangle(x, this.y, w, h);
      gamePanel.moveWithMouse(this);
    }

    /**
     * A row that arrives at x 0 is sent back to basex, and a row moved off its line returns to
     * basey.
     */
    public boolean endmove() {
      if (tox == 0)
        { moveto(basex, y, 500); }
        else if (basey != y) { moveto(basex, basey, 500); };
      return false;
    }

    public void paint(Graphics g, int X, int Y, int w, int h) {
      // In the third stage the chosen row tracks the mouse vertically, clamped to the screen.
      if (got2 && !got3 && selectednum == this) {
        y = toy = Math.max(0, Math.min(16384 - this.h,
          gamePanel.mousey + my));
        Y = y * screenheight / 16384;
      };
      if (onlyone != null && onlyone != this) { return; };
      if (defeated != 0) { return; };
      int wide = width * screenwidth / 16384;
      int y = Y + h / 2 + metrics.getAscent() / 2;
      g.setFont(wordfont);
      // A row becomes selectednum while the mouse is over it; the top and bottom rows also catch
      // positions above and below the stack.
      if (!got1) {
        selected = -1;
        if ((gamePanel.mousey >= this.y || pos == 0) &&
           (gamePanel.mousey < this.y + this.h || pos == numtot - 1)) {
          selectednum = this;
          if (isdecimal) {
            s = new n(val * (nums[curr] / u.tenpower[u.numberlen(nums[curr]) - 1]), u.tenpower[decplaces], decplaces == 3 ? (byte)13 : decplaces == 2 ? (byte)8 : (byte)7).display().toCharArray();
          } else {
            // The hovered row shows the target's leading digit in its leftmost slot.
            s[0] = currstring.charAt(0);
          };
        };
        g.setColor(Color.gray);
        int x0 = X + w - wide;
        // Slots are walked right to left, stepping half a width past each comma slot (i % 4 == 3)
        // or past the decimal point at index decplaces.
        for (int i = 0; i < len; i++, x0 -= (isdecimal || i % 4 != 3) && (!isdecimal || i != decplaces) ? wide : wide / 2) {
          if (isdecimal || i % 4 != 3) {
            if (isdecimal && i == decplaces)
              { g.drawString(u.decimals, x0 + wide / 4 - metrics.charWidth(u.decimal) / 2, y); }
              else { g.fillRect(x0, Y, wide - 1, h); };
          } else g.drawString(u.comma, x0 + wide / 4 - metrics.charWidth(u.commac) / 2, y);
        };
        if (selectednum == this && !gamePanel.mouseOutside) {
          g.setColor(Color.black);
          int x1 = X + w - wide;
          for (int i = 0; i < len; i++, x1 -= (isdecimal || i % 4 != 3) && (!isdecimal || i != decplaces) ? wide : wide / 2) {
            if (isdecimal || i % 4 != 3) {
              if (!isdecimal || i != decplaces)
                { g.drawChars(s, len - 1 - i, 1, x1, y); };
            };
          };
        };
      } else if (!got2) {
        g.setColor(Color.black);
        int j = -1;
        int x0 = X + w - wide;
        for (int i = 0; i < len; i++, x0 -= (isdecimal || i % 4 != 3) && (!isdecimal || i != decplaces) ? wide : wide / 2) {
          if (isdecimal || i % 4 != 3) {
            if (isdecimal && i == decplaces)
              { g.drawString(u.decimals, x0 + wide / 4 - metrics.charWidth(u.decimal) / 2, y); }
              else {
                // The first slot from the right whose left edge is at or left of the mouse gets
                // the red digit. Index len - 2 is the fallback, so one slot is always chosen.
                if (j < 0 && (gamePanel.mousexs >= x0 || i == len - 2)) {
                  j = i;
                  g.setColor(Color.red);
                  g.drawString(nextchar, x0, y);
                  g.setColor(Color.black);
                } else {
                  g.drawChars(s, len - 1 - i, 1, x0, y);
                };
              };
          } else {
            g.drawString(u.comma, x0 + wide / 4 - metrics.charWidth(u.commac) / 2, y);
          };
        };
        selected = j;
      } else {
        // Final stage: every character is drawn in its slot.
        g.setColor(Color.black);
        int x0 = X + w - wide;
        for (int i = 0; i < len; i++, x0 -= (isdecimal || i % 4 != 3) && (!isdecimal || i != decplaces) ? wide : wide / 2) {
          g.drawChars(s, len - 1 - i, 1, x0, y);
        };
      };
    }

  }; /* number */
};

/* end of numberbuild.java */
