/*
 * Holds static switches read across the program; macOS is fixed when the class loads, from
 * os.name, which counts as empty when unset.
 */
package shark;

import java.io.File;

/** Program-wide switches. */
public class shark_2 {
  public static boolean macOS = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
  /** The maths product: word lists hold sums. */
  public static boolean numbershark = true;
  /** Test mode (quiz: arrow keys step through the questions). */
  public static boolean testing;
  /** Administrator mode: may change the public print formats. */
  public static boolean specialfunc;
  public static String sep = File.separator;
}
