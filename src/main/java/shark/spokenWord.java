/*
 * Times and plays speech through one shared queue, in System.currentTimeMillis time. findandsay
 * turns a text into items, each as long as a recording found or WORDMS when none is; queue pushes
 * endsay forward and schedules any playback on a daemon timer. flushspeaker raises a counter so
 * that tasks already scheduled do nothing. whenfree objects wait in a list that a 40 ms Swing
 * timer checks against endsay before running their action.
 */
package shark;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The speaker. Stand-in for recorded speech: a text is said from recordings (sound records, type 2)
 * found in the student's own sound db or the public one, the whole text or else word by word. No
 * recordings are shipped, so it is silent, but every word still takes WORDMS so that endsay,
 * isfree and whenfree keep their timing.
 */
public class spokenWord {
  /** end of everything queued on the speaker (speech and waiting tunes), on the gtime clock */
  public static volatile long endsay;
  /** end of the last text queued */
  public static volatile long endsay2;
  /** unit fraction names, index = denominator - 2 */
  public static String[] fractionnames = {"half", "third", "quarter", "fifth", "sixth", "seventh", "eighth",
      "ninth", "tenth", "eleventh", "twelfth"},
      fractionnamesplural = {"halves", "thirds", "quarters", "fifths", "sixths", "sevenths", "eighths",
      "ninths", "tenths", "elevenths", "twelfths"};
  static final int WORDMS = 350;
  static int flushes; // items queued before a flush are dropped
  static Timer timer = new Timer("speaker", true);
  static ArrayList<whenfree> waiting = new ArrayList<>();
  static javax.swing.Timer ticker;

  public static void findandsay(int number) {
    findandsay(u.numberinwords(number));
  }

  public static void findandsay(String text) {
    if (text == null) return;               // nothing to say (which.java sets currtext null)
    text = text.trim();
    if (text.length() == 0) return;
    AudioInputStream a = find(text);
    // The whole text is tried first, then word by word; for example, "three quarters" with no
    // recordings queues two silent items, 700 ms in all.
    if (a != null) say(a);
    else for (String w : text.split("\\s+")) say(find(w));
    // endsay2 marks the end of this text alone; the whenfree waiters use endsay.
    endsay2 = endsay;
  }

  static void say(AudioInputStream a) {
    // Length is frames times 1000 over the frame rate; for example, 22050 frames at 22050 Hz gives
    // 1000 ms.
    if (a == null) queue(WORDMS, null);
    else queue(a.getFrameLength() * 1000 / (long)a.getFormat().getFrameRate(), () -> noise.playstream(a));
  }

  /** a recording of the text, or null */
  static AudioInputStream find(String text) {
    Object o = null;
    // The student's own recordings come first, then the public library's.
    if (sharkStartFrame.studentList != null)
      o = db.find(sharkStartFrame.studentList[sharkStartFrame.currStudent].name, text, (byte)2);
    if (o == null) o = db.find(sharkStartFrame.getPrimarySoundDb(sharkStartFrame.publicSoundLib), text, (byte)2);
    try {
      // Any failure to read the bytes gives null, treated as no recording.
      return o instanceof byte[] ? AudioSystem.getAudioInputStream(new ByteArrayInputStream((byte[])o)) : null;
    } catch (Exception e) {
      return null;
    }
  }

  /** queues an item of ms length after what is already queued; play (may be null) runs when it starts */
  static synchronized void queue(long ms, Runnable play) {
    // An item starts when the queue ends, or now if the queue is idle; synchronized so that
    // concurrent callers do not interleave updates to endsay.
    long now = System.currentTimeMillis(), start = Math.max(now, endsay);
    endsay = start + ms;
    if (play == null) return;
    // The counter is captured now; a flush before the task runs makes it differ, so the sound is
    // dropped.
    int f = flushes;
    timer.schedule(new TimerTask() {
      public void run() {
        if (f == flushes) noise.spawn(play);
      }
    }, start - now);
  }

  /** drops everything queued: the speaker is free at once */
  public static synchronized void flushspeaker(boolean b) {
    flushes++;
    endsay = endsay2 = System.currentTimeMillis();
  }

  public static boolean isfree() {
    return System.currentTimeMillis() >= endsay;
  }

  /**
   * Deferred action: created as an anonymous subclass, it registers itself, and action() runs once
   * on the Swing event thread when the speaker is free and delay ms have passed since both the
   * creation and the end of speech.
   */
  public static abstract class whenfree {
    long created = System.currentTimeMillis();
    int delay;

    public whenfree(int delay) {
      this.delay = delay;
      synchronized (waiting) {
        waiting.add(this);
        // One shared Swing timer is created on first use; it fires on the event thread, where
        // action therefore runs.
        if (ticker == null) ticker = new javax.swing.Timer(40, e -> tick());
        ticker.start();
      }
    }

    public abstract void action();
  }

  static void tick() {
    ArrayList<whenfree> due = new ArrayList<>();
    long now = System.currentTimeMillis();
    synchronized (waiting) {
      for (whenfree w : waiting)
        if (now >= Math.max(w.created, endsay) + w.delay) due.add(w);
      waiting.removeAll(due);
      // The ticker stops when nothing waits; the next whenfree starts it again.
      if (waiting.isEmpty()) ticker.stop();
    }
    // Actions run from the separate due list, so a whenfree created by an action waits for a later
    // tick.
    for (whenfree w : due) w.action();
  }
}
