/*
 * Dialog holding a localcurrencypanel, sized from the main frame's size and made visible by its
 * constructor; the static currency and get methods just pass through to the panel.
 */
package shark;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.JDialog;

public class localcurrency extends JDialog {
	GridBagConstraints grid = new GridBagConstraints();

	boolean universal = false;

	public localcurrency(JDialog parent, boolean universal) {
		super(parent, u.gettext(universal?"localcurrency2":"localcurrency", "title"));
		this.universal = universal;
		init();
	}

	public localcurrency() {
		super(sharkStartFrame.mainFrame, u.gettext("localcurrency", "title"));
		init();
	}

	void init() {
		getContentPane().setLayout(new GridBagLayout());
		grid.weightx = 1;
		grid.weighty = 1;
		grid.gridx = 0;
		grid.gridy = GridBagConstraints.RELATIVE;
		grid.anchor = grid.CENTER;
		grid.fill = GridBagConstraints.BOTH;

		int x = sharkStartFrame.mainFrame.getSize().width;
		int y = sharkStartFrame.mainFrame.getSize().height;
		// For an 800x600 main frame the universal bounds start at 100,37 with size 500x525 and the
		// other at 133,75 with size 533x300, before adjustBounds.
		if (universal)
			setBounds(u2_base.adjustBounds(new Rectangle(x / 8, y / 16, x * 5 / 8, y * 7 / 8)));
		else
			setBounds(u2_base.adjustBounds(new Rectangle(x / 6, y / 8, x * 4 / 6, y / 2)));

		getContentPane().add(new localcurrencypanel(this, universal, null), grid);
		// The window close button is ignored.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		validate();
		setVisible(true);
	}

	public static String currency() {
		return localcurrencypanel.currency();
	}

	public static String[] get() {
		return localcurrencypanel.get();
	}

}
