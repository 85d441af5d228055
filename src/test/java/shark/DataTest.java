/*
 * Tests storage through db, student options read back after a reload, and options.optionval
 * preferring a topic's game option list over the student's setting. Each test first starts the
 * program through play.start or play.game.
 */
package shark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/** The store, the student's options, game options and the shipped topics. */
class DataTest {
  @Test
  void aSavedSpecIsFoundAgainFromItsFile() {
    play.start();
    sum.savesum s = (sum.savesum) db.find(topic.DB, "Addition to 20", (byte) 12);
    s.rangeto = 77;
    db.update("testdb", "spec", s, (byte) 12);
    assertTrue(new File(sharkStartFrame.publicPathplus).list().length > 0);
    assertEquals(77, ((sum.savesum) db.find("testdb", "spec", (byte) 12)).rangeto);
    assertEquals(null, db.find("testdb", "spec", (byte) 14));
    db.delete("testdb", "spec", (byte) 12);
    // After delete, query reports a negative result for the key.
    assertTrue(db.query("testdb", "spec", (byte) 12) < 0);
  }

  @Test
  void aStudentOptionSetInOneRunReadsBackInTheNext() {
    play.start();
    assertTrue(student.optionint("never set") < 0);
    assertEquals(null, student.optionstring("never set"));
    student.setOption("demospeed", 7);
    student.setOption("which_topic", "Ratios");
    // Zeroing demo_speed proves loadstudent restores it from the saved option rather than from a
    // leftover value.
    wordlist.demo_speed = 0;                              // as a new run starts
    sharkStartFrame.loadstudent();                        // as main does
    assertEquals(7, student.optionval("demospeed"));
    assertEquals(7, wordlist.demo_speed);                 // the sum picture's slider starts there
    assertEquals("Ratios", student.optionstring("which_topic"));
  }

  @Test
  void gameOptionsPreferTheTopicsGameOptionList() {
    sharkGame g = play.game("Addition to 20", "Three or more");
    String game = g.rgame.gamename;
    student.setOption("threeormore_numtot", 1);
    assertEquals(1, options.optionval("threeormore_numtot"));
    // An entry of the form "gamename,option=value" in the current topic's list overrides the
    // student's 1 with 3.
    sharkStartFrame.currPlayTopic.gameoptionlist = u.addString(sharkStartFrame.currPlayTopic.gameoptionlist,
        game + ",threeormore_numtot=3");
    assertEquals(3, options.optionval("threeormore_numtot"));
    play.closeall();
  }
}
