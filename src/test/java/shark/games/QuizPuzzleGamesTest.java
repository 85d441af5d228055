/*
 * Plays quiz, greening, sumsearch and treasure through play's simulated pointer and checks what a
 * right or wrong choice changes. The answer helpers repeat the games' own layout arithmetic,
 * walking the answers in display order and adding up string widths, so that the pointer lands on a
 * chosen answer. These layout reads and other calls on game state go through play.edt, which hands
 * back the lambda's value. Both quiz games read the same question text format, and a test parses
 * one string with each to show the results agree.
 */
package shark.games;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.jupiter.api.Test;

import shark.play;
import shark.sum;

/** Quizzes and puzzle boards: quiz, greening, sumsearch, treasure. */
class QuizPuzzleGamesTest {
  static final String QUIZ = "Quiz: sums to 10";

  /** the pointer (virtual) over answer ans of the quiz's active row, laid out as choice.paint does */
  static int[] quizanswer(quiz q, int ans) {
    quiz.choice c = q.currchoice;
    // sw is in pixels. gap and c.x are virtual, so both are scaled to pixels, and the first answer
    // starts one gap in from the row's left edge.
    int sw = q.screenwidth, gap = c.gap * sw / 16384, x = c.x * sw / 16384 + gap;
    for (int j = 0; j < c.t.length; j++) {
      // Answers are painted in the order given by c.order, each one its text width wide and
      // followed by a gap. The centre of the wanted one is scaled back to virtual x, and c.y +
      // c.h/2 is already virtual. Example: sw=800, c.x=0, gap=200 gives 9 px; a first answer 30 px
      // wide is centred at 24 px, which is 24*16384/800 = 491.
      int i = c.order[j], tw = q.metrics.stringWidth(c.t[i]);
      if (i == ans) return new int[] {(x + tw / 2) * 16384 / sw, c.y + c.h / 2};
      x += tw + gap;
    }
    // Reached only when ans is not among the displayed answers.
    return null;
  }

  /** the pointer over answer ans of greening's answer row, laid out as its choice.paint does */
  static int[] greenanswer(greening g, int ans) {
    greening.choice c = g.choice;
    // Mirrors quizanswer, using greening's field names s for the texts and o for the display
    // order.
    int sw = g.screenwidth, pad = c.gap * sw / 16384, x = c.x * sw / 16384 + pad;
    for (int k = 0; k < c.s.length; k++) {
      int i = c.o[k], tw = g.metrics.stringWidth(c.s[i]);
      if (i == ans) return new int[] {(x + tw / 2) * 16384 / sw, c.y + c.h / 2};
      x += tw + pad;
    }
    return null;
  }

  static void pick(shark.sharkGame g, int[] p) {
    play.pointandclick(g, p[0], p[1]);
  }

  static quiz quiz() {
    quiz q = (quiz) play.game(QUIZ, "Quiz");
    play.waitfor(() -> q.setup2 && q.currchoice != null, 5000);
    return q;
  }

  /** greening after its first land cell was chosen, with the first question showing */
  static greening greening() {
    greening g = (greening) play.game(QUIZ, "Greening");
    play.waitfor(() -> g.map != null && g.map.polygons != null, 5000);
    java.awt.Rectangle r = play.edt(() -> {
      // Takes the bounds of the first polygon not marked as water. If every polygon is water, r is
      // null and the click below fails.
      for (int k = 0; k < g.map.polygons.length; k++)
        if (!g.map.water[k]) return g.map.polygons[k].getBounds();
      return null;
    });
    // The centre of those pixel bounds, scaled to virtual coordinates, so the click selects that
    // land cell.
    play.click(g, (r.x + r.width / 2) * 16384 / g.screenwidth, (r.y + r.height / 2) * 16384 / g.screenheight);
    play.waitfor(() -> g.choice != null && g.choice.s != null, 3000);
    return g;
  }

  static sumsearch sumsearch() {
    return (sumsearch) play.game("Addition to 20", "Sum search");
  }

  /** the first cell of a free run across that holds a hidden sum (wanted) or no sum at all, or -1 */
  static int hiddensum(sumsearch s, boolean wanted) {
    // A candidate run covers k+1 cells, where k is the length of oplist[0].
    int k = s.oplist[0].length();
    // Keeps only starts whose run ends on the same row. With across=10 and k=2, starts in columns
    // 0 to 7 qualify, so the run ends at column 9 at the latest.
    for (int c = 0; c < s.sqtot; c++)
      if (c % s.across <= s.across - k - 1) {
        String[] v = new String[k + 1];
        boolean free = true;
        for (int j = 0; j <= k; j++) {
          v[j] = s.sq[c + j];
          // A run is free only while every one of its cells has dir 0, meaning none is marked yet.
          free &= s.dir[c + j] == 0;
        }
        // A wanted run must fit and also be in the game's list. An unwanted run must not fit at
        // all, so clicking it cannot be taken as a sum.
        boolean fits = sum.okfit(new String[] {s.oplist[0]}, v, false) >= 0;
        if (free && (wanted ? fits && s.inlist(v) : !fits)) return c;
      }
    // Callers index letter[c] and dir[c] with the result, so -1 would fail there.
    return -1;
  }

  static treasure treasure() {
    treasure t = (treasure) play.game("Addition to 20", "Treasure hunt");
    play.waitfor(() -> t.clues != null && t.grid != null, 5000);
    return t;
  }

  /** clicks cell val (1..100) of the hundred square */
  static void cell(treasure t, int val) {
    // Example: val 37 gives column 6 and row 3. The factors (col*2+1)/20 and (row*2+1)/20 then
    // give the centre of that tenth of the grid, here 13/20 across and 7/20 down.
    int col = (val - 1) % 10, row = (val - 1) / 10;
    pick(t, new int[] {t.grid.x + t.grid.w * (col * 2 + 1) / 20, t.grid.y + t.grid.h * (row * 2 + 1) / 20});
  }

  @Test
  void quizRightAnswerScoresAndMovesToTheNextQuestion() {
    quiz q = quiz();
    int[] p = play.edt(() -> quizanswer(q, 0));
    pick(q, p);                                       // answers up to lastchoice are right: 0 always is
    // The repeat click checks that clicking during the pause before the next row does not score
    // twice.
    play.click(q, p[0], p[1]);                        // again, in the second before the next row: no point
    play.waitfor(() -> q.curr == 1, 3000);
    assertEquals(1, q.gametot1);
    assertTrue(q.miny > 0);                           // the scene above the next row is uncovered
    play.closeall();
  }

  @Test
  void greeningRightAnswerTurnsTheMarkedCellsGreen() {
    greening g = greening();
    // Counts cells already won, to compare with the count after the right answer.
    int before = play.edt(() -> g.map.gottot());
    int[] p = play.edt(() -> greenanswer(g, 0));
    pick(g, p);
    play.click(g, p[0], p[1]);                        // again, in the second before the next question: no point
    assertEquals(1, g.gametot1);
    assertTrue(play.edt(() -> g.map.gottot()) > before);
    play.closeall();
  }

  @Test
  void sumsearchFindingAHiddenSumMarksItAndScores() {
    sumsearch s = sumsearch();
    int c = play.edt(() -> hiddensum(s, true));
    squarecentre(s, c);
    assertEquals(1, s.gametot1);
    // A nonzero dir marks that cell as part of a found sum.
    assertNotEquals(0, s.dir[c]);
    play.closeall();
  }

  static void squarecentre(sumsearch s, int c) {
    pick(s, new int[] {s.letter[c].x + s.letter[c].w / 2, s.letter[c].y + s.letter[c].h / 2});
  }

  @Test
  void sumsearchPrintsItsGridOnAPage() throws Exception {
    sumsearch s = sumsearch();
    BufferedImage page = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics2D g = page.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 600, 800);
    PageFormat pf = new PageFormat();
    int[] r = play.edt(() -> {
      try {
        // Page 0 is printed twice and must exist both times. Printable allows the same page to be
        // asked for repeatedly, and page 1 must not exist.
        return new int[] {s.print(g, pf, 0), s.print(g, pf, 0), s.print(g, pf, 1)};
      } catch (java.awt.print.PrinterException e) {
        throw new RuntimeException(e);
      }
    });
    assertArrayEquals(new int[] {Printable.PAGE_EXISTS, Printable.PAGE_EXISTS, Printable.NO_SUCH_PAGE}, r);
    int dark = 0;
    // Counts pixels whose blue byte is below 128. On the white page only drawing makes them.
    for (int y = 0; y < 800; y++)
      for (int x = 0; x < 600; x++) if ((page.getRGB(x, y) & 0xff) < 128) dark++;
    assertTrue(dark > 2000, "the heading, the sums and the grid are drawn");
    // Reads the font metrics of the font left set on g after printing.
    assertTrue(g.getFontMetrics().getHeight() <= pf.getImageableHeight() / 50, "the footer has its own small font");
    play.closeall();
  }

  @Test
  void treasureClickingTheCellTheClueLeadsToScores() {
    treasure t = treasure();
    cell(t, t.clues[0].val);
    play.waitfor(() -> t.curr == 1, 3000);
    assertEquals(1, t.gametot1);
    assertEquals(t.clues[0].val, t.currval);
    play.closeall();
  }

  @Test
  void quizAndGreeningReadAQuizTheSameWay() {
    // From the assertions below: "|" separates question texts from choice lists, answers sit
    // between slashes, "//" ends the right answers, and "[apple]" is taken out of the text as a
    // picture.
    String text = "Two and two?|/4/four//5/|Pick the odd one [apple]|/3//2/";
    quiz q = quiz();
    play.edt(() -> q.splitquiz(text));
    // Shallow copies of the quiz's arrays, taken before greening is opened.
    String[] qs = q.sentences.clone(), qp = q.pics.clone();
    String[][] qc = q.choices.clone();
    int[] ql = q.lastchoice.clone();
    greening g = (greening) play.game(QUIZ, "Greening");
    play.edt(() -> g.splitquiz(text));
    assertArrayEquals(new String[] {"Two and two?", "Pick the odd one "}, qs);
    assertArrayEquals(new String[][] {{"4", "four", "5"}, {"3", "2"}}, qc);
    // lastchoice holds the index of the last right answer, so 1 means "4" and "four" are right.
    assertArrayEquals(new int[] {1, 0}, ql);            // the answers before "//" are right
    assertArrayEquals(new String[] {null, "apple"}, qp);
    assertArrayEquals(qs, g.sentences);
    assertArrayEquals(qc, g.choices);
    assertArrayEquals(ql, g.lastchoice);
    assertArrayEquals(qp, g.pics);
    play.closeall();
  }

  @Test
  void aWrongAnswerInTheQuizGamesIsAnErrorAndTheQuestionStays() {
    quiz q = quiz();
    // Any index after lastchoice is wrong, and the row's last answer always is.
    pick(q, play.edt(() -> quizanswer(q, q.choices[0].length - 1)));   // the last answer is wrong
    assertEquals(1, q.errortot);
    assertEquals(-1, q.gametot1);
    // Waits longer than the pause a right answer would have before the next question, so curr
    // still being 0 shows the question stayed.
    play.pause(1200);
    assertEquals(0, q.curr);

    greening g = greening();
    pick(g, play.edt(() -> greenanswer(g, g.choice.s.length - 1)));
    assertEquals(1, g.errortot);
    assertTrue(g.choice.error);
    assertEquals(0, g.curr);
    play.closeall();
  }

  @Test
  void aWrongPlaceOnTheBoardsIsAnErrorThatCostsLater() {
    sumsearch s = sumsearch();
    int c = play.edt(() -> hiddensum(s, false));
    squarecentre(s, c);
    assertEquals(1, s.errortot);
    assertEquals(0, s.dir[c]);                        // nothing is marked
    play.waitfor(() -> s.startMark < 0, 3000);        // and the selection goes after a pause

    treasure t = treasure();
    // A cell next to the clue's answer: the one before, or cell 2 when the answer is cell 1.
    cell(t, t.clues[0].val == 1 ? 2 : t.clues[0].val - 1);
    assertEquals(1, t.errortot);
    assertEquals(0, t.curr);
    assertTrue(t.clues[0].haderror);                  // this clue will bring a robber, not a jewel
    play.closeall();
  }
}
