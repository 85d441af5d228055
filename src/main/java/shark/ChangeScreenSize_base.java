/*
 * Holds one shared static flag, isActive, for other code to read.
 */
package shark;

/** The screen-size changer; never active here, so windows use the real screen. */
public class ChangeScreenSize_base {
  public static boolean isActive;
}
