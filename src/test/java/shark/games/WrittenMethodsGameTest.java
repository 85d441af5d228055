package shark.games;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import shark.play;
import shark.sharkGame;
import shark.student;
import shark.u;

/** Written methods (formalsums): each operation on its shipped topic, its options, its errors. */
class WrittenMethodsGameTest {
  static final String[] OPTIONS = {"formal-quikstart", "formal-fromleft", "formal-wantrem", "formal-longdiv"};

  @AfterEach
  void close() {
    play.closeall();
    play.edt(() -> {
      for (String o : OPTIONS) student.clearOption(o);
    });
  }

  /** starts the game with the options given switched on, once its first sum is active */
  static formalsums start(String topic, String... options) {
    play.start();
    play.edt(() -> {
      for (String o : options) student.setOption(o);
    });
    formalsums g = (formalsums) play.game(topic, "Written sums");
    play.waitfor(() -> g.fsums != null && g.currnum == 0 && g.fsums[0].active && g.wantnext == 0
        && g.bubble != null && g.gamePanel.isMover(g.bubble), 5000);  // the first bubble comes just after
    return g;
  }

  /** picks the right entry of the showing bubble (after a quotient digit, its product) */
  static void pick(formalsums g, formalsums.bubble b) {
    int r = b.response + (b.multmessage != null && g.fsums[g.currnum].divpic1 != 0 ? 1 : 0);
    play.pointandclick(g, b.xx1[r] + b.list[r].length() * g.m.charWidth('0') * 16384 / g.screenwidth / 2, b.yy1[r] + b.vgap / 2);
  }

  /** the cell (column, row) the current step wants the carried number dropped on or picked from */
  static int[] cell(formalsums g, formalsums.fsum f) {
    int c = f.curr, i = f.posx[c], j = f.posy[c];
    if (g.frombubble == null && f.IS_SELECT(c)) {
      for (int k = c; k < f.totop && f.IS_SELECT(k); k++)
        if (!f.digfull[f.posx[k]][f.posy[k] == 99 ? f.lines - 1 : f.posy[k]].DSELECTED) {
          i = f.posx[k];
          j = f.posy[k];
          break;
        }
      int v = f.val[c];
      i += v == formalsums.SELECT2 ? 2 : v == formalsums.SELECT3 ? 3 : v == formalsums.SELECT4 ? 4 : 0;
    }
    if (f.val[c] == formalsums.DIV_CHOICE && f.divpic2 == 1) {
      i = f.posx[c + 1];
      j = f.posy[c + 1];
    }
    if (f.val[c] == formalsums.MOVE_RESULT && g.frombubble != null) {
      // the carried number is dropped by its left end; digits past the units go to their own rows
      if (f.digfull[i][j].DFULL)
        for (int k = c + 1; k < f.totop && f.val[k] < 10; k++)
          if (!f.digfull[f.posx[k]][f.posy[k] == 99 ? f.lines - 1 : f.posy[k]].DFULL) {
            j = f.posy[k];
            break;
          }
      i -= u.numberlen(g.result) - 1 + (g.frombubble.stretch ? 1 : 0);
    }
    return new int[] {i, j};
  }

  /** does the current step of the current sum as the player does (each click reads the mark that the game
   *  paints under the pointer, and is handled before the next step is read); false when it waits for nothing */
  static boolean step(formalsums g) {
    formalsums.fsum f = g.fsums[g.currnum];
    formalsums.bubble b = g.bubble;
    boolean showing = b != null && g.gamePanel.isMover(b);
    if (!f.active || f.curr < 0 || g.want_new || f.curr >= f.totop || g.gtime < f.plugtime + 100) return false;
    if (f.val[f.curr] == formalsums.PLUG_0 && f.digfull[f.posx[f.curr]][f.posy[f.curr]].DFULL)
      play.pointandclick(g, b.x + b.w / 2, b.y + b.h / 2);    // the zeros are in: the bubble confirms them
    else if (g.frombubble == null && showing && b.list.length > 0) pick(g, b);
    else if (g.frombubble != null || f.IS_SELECT(f.curr) || showing) {
      int[] c = cell(g, f);
      play.pointandclick(g, f.x + g.width * c[0] + g.width / 2, c[1] == 99 ? f.y + g.depth * (f.lines - 3) : f.y + g.depth * c[1] + g.depth / 2);
    } else return false;
    return true;
  }

  /** plays the current sum to its end */
  static void playsum(formalsums g) {
    int c = g.currnum;
    formalsums.fsum f = g.fsums[c];
    for (int n = 0; !f.ok; n++) {
      assertTrue(n < 300, "the sum did not end at step " + f.curr);
      if (!step(g)) play.pause(50);
    }
    play.waitfor(() -> g.wantnext != 0 || g.currnum != c, 3000);   // the points come just after the tick
  }

  /** a sum done with no mistake gets its tick, a star and 2 points */
  static void playsfirstsum(formalsums g) {
    playsum(g);
    assertEquals(2, g.gametot1);
    assertEquals(0, g.errortot);
  }

  // ---- each operation on its shipped topic ----

  @Test
  void addition() {
    playsfirstsum(start("Addition to 20"));
  }

  @Test
  void subtraction() {
    playsfirstsum(start("Subtraction within 20"));
  }

  @Test
  void multiplicationFromTheLeft() {
    formalsums g = start("Times tables to 10", "formal-fromleft");
    assertTrue(g.gotmult && g.START_FROM_LEFT);
    playsfirstsum(g);
  }

  @Test
  void longDivisionPicksFromTheTimesTable() {
    formalsums g = start("Division with remainders", "formal-longdiv");
    assertTrue(g.long_division);
    playsfirstsum(g);
  }

  @Test
  void decimalsPutThePointIn() {
    formalsums g = start("Adding decimals");
    assertTrue(g.isdecimal);
    playsfirstsum(g);
  }

  // ---- options and mistakes ----

  /** quick start offers the whole first number; without it, its first digit */
  @Test
  void quickStartPlacesWholeNumbers() {
    formalsums g = start("Addition to 20", "formal-quikstart");
    formalsums.fsum f = g.fsums[0];
    assertEquals(String.valueOf(f.num1), g.bubble.list[g.bubble.response]);
    playsfirstsum(g);
  }

  /** a wrong entry picked from the bubble is an error and the step stays */
  @Test
  void wrongPickIsAnError() {
    formalsums g = start("Addition to 20");
    formalsums.fsum f = g.fsums[0];
    formalsums.bubble b = g.bubble;
    int step = f.curr, wrong = 0;
    while (b.list[wrong].equals(b.list[b.response])) wrong++;
    play.pointandclick(g, b.xx1[wrong] + b.list[wrong].length() * g.m.charWidth('0') * 16384 / g.screenwidth / 2, b.yy1[wrong] + b.vgap / 2);
    play.waitfor(() -> g.errortot == 1, 1000);
    assertEquals(step, f.curr);
    assertNotNull(g.bubble);
    playsum(g);
    assertEquals(1, g.gametot1);              // a tick but no star
  }

  /** short division with remainders: the last sum done completes the game, 2 a sum, and Exit records it */
  @Test
  void shortDivisionWithRemainderToTheEndAndExitRecordsTheScore() {
    formalsums g = start("Division with remainders");
    assertTrue(g.gotdiv && g.want_remainder);
    playsfirstsum(g);
    play.waitfor(() -> g.currnum == 1 && g.fsums[1].active && g.wantnext == 0, 3000);
    playsum(g);                              // the last of the 2 division sums
    play.waitfor(() -> sharkGame.completed, 3000);
    assertEquals(4, g.gametot1);
    play.exit(g);
    assertEquals(4, g.studentrecord.score);
    assertFalse(g.studentrecord.incomplete);
  }

  @Test
  void aTopicMixingOperationsOffersWhatItsMultiplicationNeeds() {
    Runnable back = play.formulas("Times tables to 10", "a × b = c", "d + e = f");   // the sum editor's second formula
    try {
      play.topic("Counting in 5s");                   // chosen anew, so its stored spec is read
      formalsums g = null;
      for (int k = 0; k < 20 && (g == null || !multfirst(g)); k++) g = start("Times tables to 10");
      assertTrue(multfirst(g));
      assertTrue(java.util.Arrays.asList(g.optionlist).contains("formal-fromleft"));
      assertEquals(formalsums.MAXSUMS / 2, g.totsums);
      back.run();
      back = play.formulas("Times tables to 10", "a × b = c", "a + b = c");      // the same a and b: a group of two sums
      play.topic("Counting in 5s");
      g = start("Times tables to 10");
      assertEquals(g.sums.length, g.totsums);
    } finally {
      back.run();
      play.closeall();
      play.topic("Counting in 5s");
    }
  }

  /** more sums than a multiplication leaves room for, with one among them, but not the last */
  static boolean multfirst(formalsums g) {
    boolean mult = false;
    for (int i = 0; i < g.sums.length - 1; i++) mult |= g.sums[i].gotmult;
    return mult && !g.sums[g.sums.length - 1].gotmult && g.sums.length > formalsums.MAXSUMS / 2;
  }
}
