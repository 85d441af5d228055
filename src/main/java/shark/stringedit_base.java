/*
 * Shows the given lines in an editable text area in a dialog over the main frame, using the tree
 * font. OK joins the edit back into lines and passes them to update(), which a subclass overrides
 * to accept them (the dialog closes) or reject them (it stays open). Cancel just closes.
 */
package shark;

import java.awt.BorderLayout;
import javax.swing.*;

/**
 * Edits a list of lines in a text area. On OK the lines go to update(); the dialog closes when
 * it returns true and stays open (for another try) when it returns false.
 */
public class stringedit_base extends JDialog {
  public stringedit_base(String title, String[] lines) {
    super(sharkStartFrame.mainFrame, title);
    final JTextArea area = new JTextArea(lines == null ? "" : String.join("\n", lines), 12, 40);
    area.setFont(sharkStartFrame.treefont);
    JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText")),
        cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    ok.addActionListener(e -> {
      // Splitting with limit -1 keeps trailing empty lines, so "a\nb\n" comes back as three lines
      // and the line count matches what was typed.
      if (update(area.getText().split("\n", -1))) dispose();
    });
    cancel.addActionListener(e -> dispose());
    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);
    getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(sharkStartFrame.mainFrame);
    setVisible(true);
  }

  public boolean update(String[] lines) {
    return true;
  }
}
