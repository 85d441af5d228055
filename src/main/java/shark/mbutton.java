/*
 * Adds only a public text field; nothing here keeps it in step with getText().
 */
package shark;

import javax.swing.JButton;

// a button that also keeps its text in a field (u.mbutton makes them)
public class mbutton extends JButton {
  public String text;
}
