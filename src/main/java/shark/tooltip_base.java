/*
 * Replaces Swing's delayed tooltip with one shared popup: on() first hides any popup still
 * showing, then shows the component's tooltip text just below the component, at the pointer's x;
 * off() hides it and forgets it.
 */
package shark;

import java.awt.Point;
import java.awt.event.MouseEvent;
import javax.swing.*;

/** Shows a component's tooltip at once while the pointer is over it. */
public class tooltip_base {
  static Popup tip;

  public static void on(JComponent c, MouseEvent e) {
    off();
    String s = c.getToolTipText();
    if (s == null || s.length() == 0 || !c.isShowing()) return;
    JToolTip t = c.createToolTip();
    t.setTipText(s);
    Point p = c.getLocationOnScreen();
    tip = PopupFactory.getSharedInstance().getPopup(c, t, p.x + e.getX(), p.y + c.getHeight());
    tip.show();
  }

  public static void off() {
    if (tip != null) tip.hide();
    tip = null;
  }
}
