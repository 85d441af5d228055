/*
 * Drives the running program through its main window and checks what each screen shows or stores.
 * Each test picks a topic with play.topic, clicks a menu item or button on the Swing event thread
 * through play.edt, waits for the window that opens with window(), then asserts on its fields, its
 * drawing or the db. The tests share the main frame, the current topic, the logged-in student's
 * options and the topics db. So most of them first close every window, and some put back an option
 * or topic they changed. The helpers type, picture and played build the longer click sequences
 * that several tests reuse.
 */
package shark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.Arrays;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/** The screens reached from the main window, each started as the window starts it. */
class ScreensTest {
  /**
   * Polls for up to 5000 ms until some showing window is an instance of c, then returns the first
   * one; if none is showing after the wait, findFirst().get() throws NoSuchElementException.
   */
  static <T extends Window> T window(Class<T> c) {
    play.waitfor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> c.isInstance(w) && w.isShowing()), 5000);
    return (T) Arrays.stream(Window.getWindows()).filter(w -> c.isInstance(w) && w.isShowing()).findFirst().get();
  }

  /**
   * Looks only at the first menu of the menu bar and compares each item's text with the label
   * u.gettext("menu", key), so the key must have a text in the "menu" group. Every matching item
   * is clicked, on the event thread.
   */
  static void menu(String key) {
    play.edt(() -> {
      javax.swing.JMenu m = sharkStartFrame.mainFrame.getJMenuBar().getMenu(0);
      for (int i = 0; i < m.getItemCount(); i++)
        if (m.getItem(i).getText().equals(u.gettext("menu", key))) m.getItem(i).doClick();
    });
  }

  @Test
  void aSpecSavedByTheEditorReadsBackAsTheTopicsSums() {
    play.closeall();
    play.topic("Subtraction within 20");
    menu("editsums");
    sum.editsum ed = window(sum.editsum.class);
    play.edt(() -> {
      for (int i = 0; i < 2; i++)                        // asking for a too, and not again: a subtraction has no swap box
        play.find(ed.getContentPane(), sum.editsum.askforck.class).doClick();
      ed.r2.setText("90");
      ed.r2.postActionEvent();
      play.button(ed.getContentPane(), u.gettext("build_exit", "label")).doClick();
    });
    // The editor's exit writes the spec as a type-12 record under the topic's name. Then the main
    // window must rebuild its sums from it, which shows as a largest number above the old 20.
    assertEquals(90, ((sum.savesum) db.find(topic.DB, "Subtraction within 20", (byte) 12)).rangeto);
    play.waitfor(() -> sharkStartFrame.mainFrame.wordTree.currsum.maxnum() > 20, 5000);
  }

  @Test
  void theWorksheetPageRendersTheTopicsSums() throws Exception {
    play.closeall();
    play.topic("Addition to 20");
    play.edt(() -> sharkStartFrame.mainFrame.wordTree.orderCB2.print.doClick());
    pageofsums p = window(pageofsums.class);
    // A white 600 by 800 page, so every pixel that is not white counts as ink drawn by print.
    BufferedImage im = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = im.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 600, 800);
    PageFormat pf = new PageFormat();
    play.edt(() -> {
      try {
        p.print(g, pf, 0);
        p.print(g, pf, 0);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    int ink = 0;
    // Counts the pixels that are not white; the page passes with more than 1000 of them.
    for (int x = 0; x < 600; x++) for (int y = 0; y < 800; y++) if (im.getRGB(x, y) != Color.white.getRGB()) ink++;
    assertTrue(ink > 1000, "the page is blank");
    int found = 0;
    // Counts the laid-out sums that are among the page's own sums, so the page shows the topic's
    // sums.
    for (pageofsums.psum s : p.psums) if (s.sum != null && Arrays.asList(p.sums).contains(s.sum)) found++;
    assertTrue(found > 0);
    play.closeall();
  }

  @Test
  void aChosenCurrencyIsTheOneMoneyTopicsAndGamesGet() {
    play.closeall();
    play.topic("Adding money");
    play.edt(() -> sharkStartFrame.mainFrame.wordTree.orderCB2.changecurrency.doClick());
    localcurrency d = window(localcurrency.class);
    localcurrencypanel p = (localcurrencypanel) d.getContentPane().getComponent(0);
    // The list entry at row 1 is comma-separated text whose first field is the currency name
    // checked below.
    String[] chosen = u.splitString((String) p.list.getModel().getElementAt(1), ',');
    play.edt(() -> {
      p.list.setSelectedIndex(1);
      // A press at (5,5) inside the list, sent as a player's click would be, together with the
      // selection.
      p.list.dispatchEvent(new MouseEvent(p.list, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
      p.ok.doClick();
    });
    // Both the fraction specs' currency and localcurrency.currency() must now start with the
    // chosen name. A game started afterwards must still see it.
    assertEquals(chosen[0], fractionspec.currency[0]);
    assertEquals(chosen[0], u.splitString(localcurrency.currency(), ',')[0]);
    sharkGame g = play.game("Adding money", "Shopping");
    assertEquals(chosen[0], fractionspec.currency[0]);
    play.closeall();
    student.removeOption("s_currency");                 // back to the first currency for other tests
    fractionspec.currency = localcurrency.get();
  }

  @Test
  void anOwnWordListSavedReadsBackAsATopic() {
    play.closeall();
    play.start();
    menu("ownlists");
    // The own-lists editor takes the place of the main window's content pane.
    wordlist.easyword ew = play.edt(() -> (wordlist.easyword) sharkStartFrame.mainFrame.getContentPane());   // the whole window
    play.edt(() -> {
      MainWindowTest.whole(ew);
      assertTrue(ew.words.getWidth() > 0 && ew.names.getWidth() > 0);
      ew.currname = "My sums";                          // as New does once the name is given
      ew.words.clear();
      ew.newlist();
      assertEquals(1, ew.words.getRowCount());          // its empty first row shows, selected
      assertEquals(0, ew.words.getMinSelectionRow());
      type(ew, "Addition to 20");
      ew.addwordbutton.doClick();
      type(ew, "Times tables to 10");
      ew.savebutton.doClick();
      ew.currname = "My sums";                          // opened again: a word inserted before the second
      ew.newlist();
      ew.words.setSelectionRow(1);
      ew.inswordbutton.doClick();
      type(ew, "Counting in 5s");
      ew.addwordbutton.doClick();                       // a row left empty fails the check: Save keeps the list
      ew.savebutton.doClick();
      assertEquals("My sums", ew.currname);
      // Rows: Addition to 20, the inserted Counting in 5s, Times tables to 10 and the empty row
      // added last, which the failed save kept.
      assertEquals(4, ew.words.getRowCount());
      ew.words.setSelectionRow(3);
      type(ew, "Subtraction within 20");
      ew.savebutton.doClick();
      // Saving again under the same name keeps a single entry for it in the list of names.
      assertEquals(1, Arrays.stream(ew.currnames).filter("My sums"::equals).count());
      ew.exitbutton.doClick();
    });
    assertTrue(play.edt(() -> sharkStartFrame.mainFrame.gamesPanel.isShowing() && !ew.isShowing()));   // the window as it was
    play.topic("My sums");
    sum s = sharkStartFrame.mainFrame.wordTree.currsum;
    assertTrue(s.aresums() && !s.empty);
    // The word inserted before the second one is child 1 of the new topic's root.
    assertEquals("Counting in 5s", sharkStartFrame.currPlayTopic.root.getChildAt(1).toString());
    assertEquals(4, sharkStartFrame.mainFrame.wordTree.subtopics.length);
  }

  /** types the text into the editor's selected row, or the row being edited, and ends the edit */
  static void type(wordlist.easyword ew, String text) {
    // Starts an edit on the selected row when none is running, so the cell editor's text field
    // exists. stopEditing then commits the text to the row.
    if (!ew.words.isEditing()) ew.words.startEditingAtPath(ew.words.getSelectionPath());
    ((javax.swing.JTextField) ((javax.swing.DefaultCellEditor) ew.words.getCellEditor()).getComponent()).setText(text);
    ew.words.stopEditing();
  }

  /** chooses the topic and clicks its first sum; returns the picture that opens */
  static wordlist.sumpicture picture(String topicname) {
    play.closeall();
    play.topic(topicname);
    wordlist wl = sharkStartFrame.mainFrame.wordTree;
    play.edt(() -> {
      // The list is sent a mouse release, not a click, 5 pixels inside the first row's bounds.
      java.awt.Rectangle r = wl.getCellBounds(0, 0);
      wl.dispatchEvent(new MouseEvent(wl, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 5, r.y + 5, 1, false));
    });
    return window(wordlist.sumpicture.class);
  }

  @Test
  void clickingASumShowsItsPictureAndAGameOpensItsPictureOptions() {
    wordlist.sumpicture a = picture("Addition to 20");      // a new student's + sum plays a representation
    assertTrue(play.edt(() -> a.curraction) >= 0);
    picture("Times tables to 10");
    wordlist.sumpicture p = picture("Adding fractions");    // a fraction sum's picture has the picture options
    demoopt1 d = play.edt(() -> play.find(p.getContentPane(), demoopt1.class));
    // cc1 flips the pie setting, and the open picture is drawn again with it.
    boolean pie = demoopt.pie;
    play.edt(() -> d.cc1.doClick());
    assertEquals(!pie, demoopt.pie);
    assertTrue(wordlist.currpic != null && wordlist.currpic != p);   // drawn again
    play.closeall();
    sharkGame g = play.game("Adding fractions", "Match");
    assertNotNull(g.demobutton);
    play.edt(() -> g.demobutton.doClick());
    demoopt.demowindow w = window(demoopt.demowindow.class);
    // The first mover is kept, so that its replacement shows the game restarted after OK.
    mover first = g.gamePanel.m[0];
    play.edt(() -> {                                   // bars across on, pie off, OK
      if (!demoopt.horz) w.dopt.cc2.doClick();
      if (demoopt.pie) w.dopt.cc1.doClick();
      w.ok.doClick();
    });
    assertTrue(student.option("demo_horz") && !demoopt.pie);
    assertEquals(Color.red, g.demobutton.getForeground());
    play.waitfor(() -> g.gamePanel.m[0] != first, 3000);   // the game restarted
    // Sets pie on and bars off again and stores them in the student, because student options last
    // between tests.
    play.edt(() -> {
      demoopt.pie = true;
      demoopt.horz = false;
      demoopt.setinstudent();
    });
    play.closeall();
  }

  @Test
  void theSumPictureLiesBesideTheSumsListAndItsAbacusAddsTheSum() {
    play.closeall();
    play.topic("Addition to 20");
    wordlist wl = sharkStartFrame.mainFrame.wordTree;
    java.awt.Point at = play.edt(() -> wl.getLocationOnScreen());
    wordlist.sumpicture p = picture("Addition to 20");
    // Opening the picture must not move the sums list, and the picture's right edge must stay left
    // of it.
    assertEquals(at, play.edt(() -> wl.getLocationOnScreen()));      // the sums list keeps its place
    assertTrue(p.getX() + p.getWidth() <= at.x);                   // and the picture covers no sum
    play.edt(() -> p.startup(2));                                  // the abacus
    play.waitfor(() -> onesum.enddemo, 20000);
    abacus a = null;
    for (int i = 0; i < p.mainPanel.mtot; i++) if (p.mainPanel.m[i] instanceof abacus) a = (abacus) p.mainPanel.m[i];
    int total = 0;
    // Adds each abacus column's count times u.tenpower[j]; the total must equal a + b of the sum
    // shown.
    for (int j = 0; j < a.colnum.length; j++) total += a.colnum[j] * u.tenpower[j];
    int[] n = wordlist.currOnesum.numbers;                          // a + b = c
    assertEquals(n[0] + n[1], total);
    play.closeall();
  }

  /**
   * chooses the topic anew, asks for the term at askfor slot 0 (a), 2 (b) or 4 (c) as the sum
   * editor's choice does, clicks the first sum whose numbers pass ok and plays the picture's action
   * to its end
   */
  static wordlist.sumpicture played(String topicname, int slot, Predicate<int[]> ok, int action) {
    play.closeall();
    play.start();
    wordlist wl = sharkStartFrame.mainFrame.wordTree;
    // Held in a one-element array so the event-thread lambda can write the row it finds.
    int[] row = {-1};
    // Sums are drawn at random, so each try switches to another topic and back to draw new ones,
    // for at most 50 tries.
    for (int k = 0; k < 50 && row[0] < 0; k++) {                // the topic's sums are drawn at random
      play.topic("Counting in 5s");
      play.topic(topicname);
      play.edt(() -> {
        for (int i = 0; i < wl.getModel().getSize() && row[0] < 0; i++)
          if (ok.test(Pattern.compile("\\d+").matcher((String) wl.getModel().getElementAt(i)).results()
              .mapToInt(m -> Integer.parseInt(m.group())).toArray())) row[0] = i;
      });
    }
    play.edt(() -> {
      // Only the chosen slot is asked for while the click opens the picture. The topic's own
      // askfor array is put back afterwards.
      boolean[] asked = wl.currsum.askfor;
      wl.currsum.askfor = new boolean[asked.length];
      wl.currsum.askfor[slot] = true;
      java.awt.Rectangle r = wl.getCellBounds(row[0], row[0]);
      wl.dispatchEvent(new MouseEvent(wl, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 5, r.y + 5, 1, false));
      wl.currsum.askfor = asked;
    });
    wordlist.sumpicture p = window(wordlist.sumpicture.class);
    // The action must be one this picture offers before it is started.
    assertTrue(p.actionok[action]);
    play.edt(() -> p.startup(action));
    play.waitfor(() -> onesum.enddemo, 30000);
    return p;
  }

  @Test
  void theRodsWorkOutEachSumsMissingTerm() {
    try {
      // b above 10 with a nonzero ones digit, as in 4 + 13 = 17. The rods must then build b from
      // tens and ones.
      played("Addition to 20", 2, n -> n[0] > 0 && n[1] > 10 && n[1] % 10 > 0, 0);          // a + ? = c
      assertEquals(wordlist.currOnesum.numbers[1], rod.totval((rod[]) wordlist.currOnesum.c1.c[1].mv));
      wordlist.sumpicture p = played("Subtraction within 20", 4, n -> n[1] > 0 && n[2] > 10 && n[2] % 10 > 0, 0);   // a - b = ?
      // The last after-draw item is the rods action, whose accumulator must total the answer c.
      rod.actionrods a = (rod.actionrods) p.mainPanel.afterDraw[p.mainPanel.afterDraw.length - 1];
      assertEquals(wordlist.currOnesum.numbers[2], rod.totval(a.accumulator));
      played("Times tables to 10", 2, n -> n[0] > 0 && n[1] > 0, 0);                          // a × ? = c ends
      played("Division with remainders", 2, n -> n.length == 3 && n[2] > 2, 0);             // a ÷ ? = c ends
    } finally {
      play.closeall();
      play.topic("Counting in 5s");
    }
  }

  @Test
  void findATopicSelectsItsRowInTheTopicList() {
    play.topic("Addition to 20");
    menu("find");
    findword f = window(findword.class);
    play.edt(() -> {
      javax.swing.JTextField t = play.find(f.getContentPane(), javax.swing.JTextField.class);
      t.setText("frac");
      t.postActionEvent();
    });
    // Typing "frac" and pressing Enter must select the fractions topic in the list and make it the
    // current topic.
    assertEquals("Adding fractions", play.edt(() -> sharkStartFrame.mainFrame.topiclist.getSelectedValue()));
    assertEquals("Adding fractions", sharkStartFrame.currPlayTopic.name);
    play.topic("Addition to 20");                      // the old topic's row chooses it again
  }
}
