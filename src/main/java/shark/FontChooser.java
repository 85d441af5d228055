/*
 * The constructor builds and shows a dialog with a sample label on top, the installed font
 * families in a list and OK and Cancel buttons. Selecting a family redraws the sample in that
 * family. The style and size stay fixed from the start font. OK copies the sample's font into
 * chosenfont, closes the dialog and then calls update. Cancel only closes, leaving chosenfont
 * null.
 */
package shark;

import java.awt.*;
import java.awt.event.*;
import javax.swing.*;

/**
 * Chooses a font family. On OK, chosenfont holds the choice (at the given font's style and size)
 * and update() is called; the subclass says what to do with it.
 */
public class FontChooser extends JDialog {
  public Font chosenfont;

  /** fg, bg and sample (colours of the sample text and the text itself) may be null. */
  public FontChooser(String title, Font font, Color fg, Color bg, String sample, boolean bold, boolean italic,
      JDialog owner) {
    super(owner, title);
    // With no font given, the start font is sharkStartFrame.wordfont, which also supplies the
    // fixed size.
    final Font f0 = font != null ? font : sharkStartFrame.wordfont;
    final JList list = new JList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    final JLabel show = new JLabel(sample != null ? sample : "AaBb 123", SwingConstants.CENTER);
    if (fg != null) show.setForeground(fg);
    if (bg != null) {
      show.setOpaque(true);
      show.setBackground(bg);
    }
    // The flags can only add style: OR-ing with the start font's style keeps a bold start font
    // bold even when bold is false.
    final int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0) | f0.getStyle();
    show.setFont(f0);
    // Selects and scrolls to the start family; if that family is not installed, nothing is
    // selected.
    list.setSelectedValue(f0.getFamily(), true);
    list.addListSelectionListener(e -> {
      // The null check skips the event fired when the selection is cleared.
      if (list.getSelectedValue() != null) show.setFont(new Font((String) list.getSelectedValue(), style, f0.getSize()));
    });
    JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText")),
        cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    ok.addActionListener(e -> {
      // chosenfont is set before update runs, so an overriding update can read the choice.
      chosenfont = show.getFont();
      dispose();
      update();
    });
    cancel.addActionListener(e -> dispose());
    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);
    getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
    getContentPane().add(show, BorderLayout.NORTH);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setSize(400, 400);
    setLocationRelativeTo(owner);
    setVisible(true);
  }

  /**
   * Does nothing here; a subclass overrides it to act on chosenfont.
   */
  public void update() {
  }
}
