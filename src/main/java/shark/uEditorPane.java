/*
 * A read-only HTML pane that turns a small caret and bar markup into HTML and paints it with
 * antialiased text. Callers pass marked-up text to setTextHtmlFormatted, which wraps it in a body
 * styled with the given font, converts the markup and loads the result through setText.
 */
package shark;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.UIManager;

class uEditorPane extends JEditorPane {
  Insets ins;
  Font toolTipFont;

  uEditorPane(Insets in) {
    super("text/html", null);
    ins = in;
    this.setEditable(false);
    this.setBorder(BorderFactory.createEtchedBorder());
    this.setOpaque(true);
    this.setBackground(sharkStartFrame.teachbgcolor);
    this.setMargin(new Insets(10, 10, 10, 10));
    toolTipFont = UIManager.getFont("ToolTip.font").deriveFont(Font.PLAIN);
  }

  /**
   * Layout uses the insets passed to the constructor instead of the ones Swing would compute from
   * the border and margin.
   */
  public Insets getInsets() { return ins; }

  // '|' becomes a line break; ^^^text^ is bold italic, ^^text^ bold, ^text^ italic
  public void setTextHtmlFormatted(String text, Font font) {
    StringBuffer bodyFontStyle = new StringBuffer("font-family:" + font.getFamily() + ";");
    bodyFontStyle.append("font-weight:normal;");
    bodyFontStyle.append("font-size:" + font.getSize() + "pt;");
    text = "<html><body style=\"" + bodyFontStyle + "\">" + text + "</body></html>";
    char[] n = text.toCharArray();
    String s = "";
    int i = 0;
    for ( i = 0; i < n.length; i++) {
      if (n[i] == '|') 
        s += "<br>";
      else
        s += String.valueOf(n[i]);
    }
    int idx = -1;
    String rest;
    // The three-caret pass runs first so its markers are not consumed as bold or italic ones. Each
    // pass replaces the opening marker and the next single caret, so "^^a^" becomes "<b>a</b>".
    while ((idx = s.indexOf("^^^")) >= 0) {
      rest = s.substring(idx + 3);
      s = s.substring(0, idx) + "<b><i>";
      idx = rest.indexOf("^");
      if (idx >= 0) {
	s += rest.substring(0, idx) + "</b></i>" + rest.substring(idx + 1);
      }
    }
    while ((idx = s.indexOf("^^")) >= 0) {
      rest = s.substring(idx + 2);
      s = s.substring(0, idx) + "<b>";
      idx = rest.indexOf("^");
      if (idx >= 0) {
	s += rest.substring(0, idx) + "</b>" + rest.substring(idx + 1);
      }
    }
    while ((idx = s.indexOf("^")) >= 0) {
      rest = s.substring(idx + 1);
      s = s.substring(0, idx) + "<i>";
      idx = rest.indexOf("^");
      if (idx >= 0) {
	s += rest.substring(0, idx) + "</i>" + rest.substring(idx + 1);
      }
    }
    setText(s);
  }

  public void paint (Graphics g) {
    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				     RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    // The hint is set on the graphics before the superclass paints, so the text it draws is
    // antialiased.
    super.paint(g);
  }

}
