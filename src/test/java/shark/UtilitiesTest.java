/*
 * Checks the static helpers in u directly, with no window: number theory, numbers written as words
 * and with commas, splitting and filling texts, random selections and text lookup.
 */
package shark;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The number and text rules that the games rest on. */
class UtilitiesTest {
  @Test
  void factorsAndMultiples() {
    assertEquals(6, u.HCF(12, 18));
    assertEquals(1, u.HCF(7, 9));
    assertEquals(12, u.LCM(4, 6));
    // The result 6 is the least common multiple of the denominators 2 and 3.
    assertEquals(6, u.LCM(new n[] {new n(1, 2), new n(1, 3)}));
    assertTrue(u.commonfactor(4, 6));
    assertFalse(u.commonfactor(3, 4));
    assertTrue(u.prime(7) && u.prime(1) && !u.prime(9));
  }

  @Test
  void numbersWrittenOut() {
    assertEquals("one thousand two hundred", u.numberinwords(1200));
    assertEquals("forty five", u.numberinwords(45));
    assertEquals("minus three", u.numberinwords(-3));
    assertEquals("1,500", u.numberwithcommas(1500));
    assertEquals("1,000,000", u.numberwithcommas(1000000));
    assertEquals("999", u.numberwithcommas(999));
    assertEquals("12,345 + 1.2345", u.addcommas("12345 + 1.2345"));
  }

  @Test
  void splittingJoiningAndFillingTexts() {
    // Without a separator the split falls on bars, and two bars in a row give an empty field.
    assertArrayEquals(new String[] {"r", "", "9"}, u.splitString("r||9"));
    assertArrayEquals(new String[] {"a", "b"}, u.splitString("a( b", "( "));
    assertEquals("a b c", u.combineString(u.splitString("a,b,c", ','), " "));
    assertEquals("You got 3 out of 10", u.edit("You got @ out of @", 3, 10));
    // With fewer values than @ marks, the marks left over stay as they are.
    assertEquals("1 and @", u.edit("@ and @", new int[] {1}));
  }

  @Test
  void selectionsGiveEachIndexOnce() {
    int[] s = u.select(10, 4);
    assertEquals(4, s.length);
    for (int i = 1; i < s.length; i++) assertTrue(s[i] > s[i - 1] && s[i] < 10);
    // When every index is selected they come back in order, 0 to n-1.
    assertArrayEquals(new int[] {0, 1, 2, 3, 4}, u.select(5, 5));
    int[] p = u.shuffle(u.select(20, 20));
    Arrays.sort(p);
    // A shuffled full selection sorts back to 0 to 19, so the shuffle is a permutation.
    assertArrayEquals(u.select(20, 20), p);
    short[] h = {0, 1, 2, 3, 4, 5};
    u.shuffle(h, (short) 2, (short) 6);
    // Only positions 2 up to 6 are shuffled, and the first two stay where they are.
    assertEquals(0, h[0]);
    assertEquals(1, h[1]);
    assertEquals(0, u.rand(0) + u.biasrand(-1));  // written sums' quick start with a 0 in the sum; jump
  }

  @Test
  void textsAreFoundAndAMissingOneIsReported() {
    assertEquals("Topic", u.gettext("menu", "topic"));
    assertEquals(0, Integer.parseInt(u.gettext("", "multoption")));
    // A missing text comes back as its section and key joined by a slash.
    assertEquals("nosuch/key", u.gettext("nosuch", "key"));
  }
}
