/*
 * Plays sound effects and synthesised tunes, each on its own daemon thread, so the caller never
 * waits and sounds may overlap. An effect plays a WAV resource with that name if one exists. play
 * parses a tune into parallel frequency and duration arrays, tones renders them into 16-bit mono
 * PCM at RATE, and playstream writes the result to an audio line. All audio failures are
 * swallowed.
 */
package shark;

import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Sound effects and tunes. Stand-in for the sound device: each named effect plays the clip
 * shark/sounds/NAME.wav from the classpath when one is shipped (none is, so effects are silent);
 * tunes are synthesised as sine tones. Without an audio device nothing plays and nothing is thrown.
 */
public class noise {
  /**
   * Sample rate in Hz, shared by the rendering in tones and by the output AudioFormat.
   */
  static final float RATE = 22050;

  public static void groan() {effect("groan");}
  public static void beep() {effect("beep");}
  public static void plop() {effect("plop");}
  public static void plopplop() {effect("plopplop");}
  public static void coindrop() {effect("coindrop");}
  public static void tick() {effect("tick");}
  public static void star() {effect("star");}
  public static void squeek() {effect("squeek");}
  public static void squash() {effect("squash");}
  public static void scream() {effect("scream");}
  public static void rise() {effect("rise");}
  public static void fall() {effect("fall");}
  public static void bang() {effect("bang");}
  public static void bell() {effect("bell");}
  public static void munch() {effect("munch");}
  public static void kill() {effect("kill");}

  static void effect(String name) {
    URL url = noise.class.getResource("sounds/" + name + ".wav");
    if (url != null) spawn(() -> {
      try {
        playstream(AudioSystem.getAudioInputStream(url));
      } catch (Exception e) {
      }
    });
  }

  /** n short countable tones, queued like speech so they follow what is being said */
  public static void countnoises(int n) {
    StringBuilder s = new StringBuilder();
    // Each count is a 150 ms C in octave 3 followed by a 350 ms rest, 500 ms in all. String.split
    // drops the trailing empty part.
    for (int i = 0; i < n; i++) s.append("3C(150)/(350)/");
    play(s.toString(), true);
  }

  /** a note whose pitch rises with the value: 0 gives middle C, 1 the C above (up to 3 octaves) */
  public static void note(n value) {
    // v/d is clamped to 0..3 octaves. For example, 1/2 gives 261.63*2^0.5, about 370 Hz.
    double f = 261.63 * Math.pow(2, Math.max(0, Math.min(3, (double)value.v / value.d)));
    tones(new double[] {f}, new int[] {250});
  }

  /**
   * Plays a tune: notes separated by '/', each with an optional octave digit, note letter A-G
   * (either case), '#' for sharp and (ms) for the length; octave and length carry forward, and a
   * part with no letter is a rest. Octave 2 starts at middle C. With wait the tune is queued behind
   * speech (spokenWord.endsay then marks its end); otherwise it plays at once.
   */
  public static void play(String tune, boolean wait) {
    String[] parts = tune.split("/");
    double[] f = new double[parts.length];
    int[] ms = new int[parts.length];
    int octave = 2, len = 200, total = 0;
    for (int i = 0; i < parts.length; i++) {
      String p = parts[i];
      // Stays -1 until a letter is read, so a '#' before any letter is ignored.
      int semi = -1;
      for (int j = 0; j < p.length(); j++) {
        char c = p.charAt(j);
        if (c == '(') {
          int k = p.indexOf(')', j);
          // A '(' needs a matching ')' with an integer between them; otherwise substring or
          // parseShort throws out of play.
          len = Integer.parseInt(p.substring(j + 1, k).trim());
          j = k;
        }
        else if (Character.isDigit(c)) octave = c - '0';
        else if ("CDEFGAB".indexOf(Character.toUpperCase(c)) >= 0)
          semi = new int[] {0, 2, 4, 5, 7, 9, 11}["CDEFGAB".indexOf(Character.toUpperCase(c))];
        else if (c == '#' && semi >= 0) semi++;
      }
      // An empty part makes no sound and takes no time: its ms stays 0.
      if (p.length() == 0) continue;
      ms[i] = len;
      total += len;
      // For example, "3E" is octave 3, semitone 4: 261.63*2^(1+4/12), about 659 Hz.
      f[i] = semi < 0 ? 0 : 261.63 * Math.pow(2, octave - 2 + semi / 12.0);
    }
    if (wait) spokenWord.queue(total, () -> tones(f, ms));
    else tones(f, ms);
  }

  /** synthesises the tones (frequency 0 = rest) and plays them on a daemon thread */
  static void tones(double[] f, int[] ms) {
    int frames = 0;
    for (int m : ms) frames += (int)(RATE * m / 1000);
    byte[] b = new byte[frames * 2];
    int pos = 0;
    for (int i = 0; i < f.length; i++) {
      // The envelope ramps up and down over at most 200 samples or a quarter of the note,
      // whichever is smaller, to soften each note's start and end.
      int len = (int)(RATE * ms[i] / 1000), fade = Math.min(len / 4, 200);
      for (int j = 0; j < len; j++, pos += 2) {
        double env = Math.min(1, Math.min(j, len - 1 - j) / (double)Math.max(1, fade));
        // Peak amplitude is 9000 of the 16-bit range; a rest writes zeros.
        int v = f[i] == 0 ? 0 : (int)(9000 * env * Math.sin(2 * Math.PI * f[i] * j / RATE));
        // Low byte first, matching the little-endian signed format declared below.
        b[pos] = (byte)v;
        b[pos + 1] = (byte)(v >> 8);
      }
    }
    AudioFormat fmt = new AudioFormat(RATE, 16, 1, true, false);
    // The frame count is bytes/2 because each frame is one 16-bit sample.
    spawn(() -> playstream(new AudioInputStream(new ByteArrayInputStream(b), fmt, b.length / 2)));
  }

  static void spawn(Runnable r) {
    Thread t = new Thread(r, "noise");
    t.setDaemon(true);
    t.start();
  }

  /** plays a stream to the end (called on its own thread); silent when there is no device */
  static void playstream(AudioInputStream in) {
    // Try-with-resources closes the line. With no device, getSourceDataLine throws and the sound
    // is dropped.
    try (SourceDataLine line = AudioSystem.getSourceDataLine(in.getFormat())) {
      line.open(in.getFormat());
      line.start();
      byte[] buf = new byte[4096];
      // Writes only whole frames; read returning -1 or 0 ends the stream.
      for (int n; (n = in.read(buf)) > 0;) line.write(buf, 0, n - n % in.getFormat().getFrameSize());
      line.drain();
    } catch (Exception e) {
    }
  }
}
