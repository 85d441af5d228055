package shark;

import javax.swing.JButton;

// a button that keeps its text (u.mbutton makes them)
public class mbutton extends JButton {
  public String text;

  public mbutton(String s) {
    super(s);
    text = s;
  }
}
