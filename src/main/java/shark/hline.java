/*
 * Paints a bar in the keypad frame colour with a black band inset six pixels from each side.
 */
package shark;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

class hline extends JComponent {
	@Override
	public void paint(Graphics g) {
		g.setColor(keypad.frbg);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.black);
		g.fillRect(6, 0, getWidth()-12, getHeight());
	}
}
