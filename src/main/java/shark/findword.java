/*
 * The constructor builds and shows a dialog with a text field over a list. Every edit reruns
 * search, which refills the list with the names in sharkStartFrame.topics that contain the text,
 * ignoring case, and selects the first. choose takes the index in topics of the selected name and
 * selects the same index in the main frame's topiclist, so the two are assumed to be in the same
 * order.
 */
package shark;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.*;
import javax.swing.*;
import javax.swing.event.*;

/**
 * Find a topic (F9 in the main window): lists the topics whose names hold the typed text; a
 * double click or Enter chooses one in the main window.
 */
public class findword extends JDialog {
  public findword(Frame owner) {
    // With no owner given, the main frame owns the dialog.
    super(owner != null ? owner : sharkStartFrame.mainFrame, "Find a topic");
    final JTextField text = new JTextField(20);
    final DefaultListModel<String> found = new DefaultListModel<String>();
    final JList<String> list = new JList<String>(found);
    final Runnable search = () -> {
      found.clear();
      // Empty text matches every topic, because contains("") is always true.
      String s = text.getText().trim().toLowerCase();
      for (int i = 0; i < sharkStartFrame.topics.length; i++)
        if (sharkStartFrame.topics[i].name.toLowerCase().contains(s)) found.addElement(sharkStartFrame.topics[i].name);
      if (!found.isEmpty()) list.setSelectedIndex(0);
    };
    final Runnable choose = () -> {
      String s = list.getSelectedValue();
      // The first topic with an equal name wins, so duplicate names all lead to the first one.
      for (int i = 0; s != null && i < sharkStartFrame.topics.length; i++)
        if (sharkStartFrame.topics[i].name.equals(s)) {
          sharkStartFrame.mainFrame.topiclist.setSelectedIndex(i);
          dispose();
          return;
        }
    };
    text.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        search.run();
      }

      public void removeUpdate(DocumentEvent e) {
        search.run();
      }

      public void changedUpdate(DocumentEvent e) {
        search.run();
      }
    });
    // Enter in the text field chooses the highlighted entry, which is the first match unless the
    // user moved it.
    text.addActionListener(e -> choose.run());
    list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) choose.run();
      }
    });
    getContentPane().add(text, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
    // Runs search once before showing, so the dialog opens listing every topic.
    search.run();
    setSize(300, 400);
    setLocationRelativeTo(getOwner());
    setVisible(true);
  }
}
