package shark;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class nlabel extends JLabel {
    
    /**
     * Cached by paint and rebuilt only when it is null or the label's width differs from oldWidth,
     * so a change in height alone keeps the cached value.
     */
    n.nspec nspec;
    int oldWidth;
    static final int margin = 4;

    // varyfont is true if we should choose font to match panel size
    public boolean varyfont;

    public nlabel(String text) {
	super(text);
	setOpaque(true);
    }

    /**
     * isheading is ignored, so this behaves the same as the one-argument constructor.
     */
    public nlabel(String text, boolean isheading) {
	super(text);
	setOpaque(true);
    }

    public void paint(Graphics realg) {
	Graphics2D g = (Graphics2D) realg;

	// maybe should use TEXT_ANTIALIAS_GASP
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
			   RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

	String text = this.getText();
        String[] parts = u.splitString(text);

	if (nspec == null || oldWidth != getWidth()) {
	    nspec = new n.nspec();
	    n.sizefont(parts, nspec, getWidth(), getHeight(), runMovers.tooltipfont);
	    oldWidth = getWidth();
	}

	if (isOpaque()) {
	    g.setColor(getBackground());
	    g.fillRect(0, 0, getWidth(), getHeight());
	}

	g.setColor(getForeground());

	int y = 0;
	int count = parts.length;
	// Each part gets an equal horizontal band, and integer division leaves any remainder unused at
	// the bottom: a height of 50 with 3 parts gives bands of 16 and 2 spare pixels.
	int dy = getHeight() / count;
	int width = getWidth();
	for (short i = 0; i < count; i++) {
	    n.paint(g, nspec, parts[i], margin, y, width, dy);
	    y += dy;
	}
    }

    public Dimension getPreferredSize() {
        String[] parts = u.splitString(this.getText());

	// this algorithm with the 4/3 sucks.
	Dimension tr = null;
	// When varyfont is set, the parts are measured with the shared runMovers.fm instead of this
	// label's own font.
	if (!varyfont)
	    tr = u.getdim2(parts, getFontMetrics(getFont()), margin);
	else tr = u.getdim2(parts, runMovers.fm, margin);
        // Height is raised by a third, rounding down: 30 becomes 40 and 31 becomes 41.
        return new Dimension(tr.width, tr.height * 4 / 3);
    }

    /**
     * Reporting the preferred size as the minimum keeps layouts from shrinking the label below it.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
}
