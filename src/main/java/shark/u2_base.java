/*
 * Clamps a window rectangle to the screen size in sharkStartFrame.screenSize, shrinking it first
 * and then shifting it.
 */
package shark;

import java.awt.Rectangle;

/** Window helpers. */
public class u2_base {
  /** The rectangle moved and shrunk as needed to lie on the screen. */
  public static Rectangle adjustBounds(Rectangle r) {
    java.awt.Dimension d = sharkStartFrame.screenSize;
    Rectangle b = new Rectangle(r);
    b.width = Math.min(b.width, d.width);
    b.height = Math.min(b.height, d.height);
    // Width is clamped first, so d.width - b.width is never negative; a screen 800 wide, width 300
    // and x 700 gives x 500.
    b.x = Math.max(0, Math.min(b.x, d.width - b.width));
    b.y = Math.max(0, Math.min(b.y, d.height - b.height));
    return b;
  }
}
