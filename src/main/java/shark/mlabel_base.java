/*
 * Overrides the alignment getter so that setting centre centres the text without calling
 * setHorizontalAlignment.
 */
package shark;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

// a label; centre shows its text centred
public class mlabel_base extends JLabel {
  public boolean centre;

  public mlabel_base(String s) {
    super(s);
  }

  public int getHorizontalAlignment() {
    return centre ? SwingConstants.CENTER : super.getHorizontalAlignment();
  }
}
