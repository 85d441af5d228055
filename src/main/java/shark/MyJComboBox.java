/*
 * A combo box with a square arrow button that carries a scaled icon and sets the box's tooltip
 * text while the pointer is over it; each time the popup opens, its list is scrolled back to the
 * top. The constructor installs a BasicComboBoxUI whose createArrowButton stores the button in
 * btArrow, which setIconSize later updates, and setLook recolours the box.
 */
package shark;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.accessibility.Accessible;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxUI;

class MyJComboBox extends JComboBox
{
	ImageIcon chooseIcon;
	/**
	 * Gives the nested listeners below a plain reference to this box.
	 */
	JComboBox thiscombo = this;

	JButton btArrow;
	String seealsotooltip, combotooltip;

	public MyJComboBox(String[] options, String tooltip)
	{
		super(options);

		seealsotooltip = u.gettext("wordlist_tooltips", "seealso");

		this.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				tooltip_base.on((JComponent) e.getComponent(), e);
			}

			public void mouseExited(MouseEvent e)
			{
				tooltip_base.off();
			}

		});


		setUI(
			new BasicComboBoxUI()
			{
				protected JButton createArrowButton()
				{

					// square arrow button: width follows height
					btArrow = new JButton(){
						public int getWidth()
						{
							return getHeight();
						}
					};

					btArrow.setBackground(sharkStartFrame.subtopiccolor);
					if(shark_2.macOS)btArrow.setOpaque(true);

					btArrow.addMouseListener(new MouseAdapter()
					{
						public void mouseEntered(MouseEvent e)
						{
							thiscombo.setToolTipText(seealsotooltip);
							tooltip_base.on((JComponent) e.getComponent(), e);
						}

						public void mouseExited(MouseEvent e)
						{
							tooltip_base.off();
							thiscombo.setToolTipText(combotooltip);
						}

					});

					// chooseIcon is still null while the constructor runs, so the button has no
					// icon until setIconSize is called.
					btArrow.setIcon(chooseIcon);

					return btArrow;
				}
			}
		);

		this.addPopupMenuListener(new PopupMenuListener()
		{

			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{

				try{

					// scroll the popup list back to the top once it is shown
					final JComboBox cb = (JComboBox) e.getSource();

					// The basic UI exposes its popup as accessible child 0; if another UI returns
					// something else, nothing is scrolled.
					Accessible a = cb.getUI().getAccessibleChild(cb, 0);
					if (!(a instanceof JPopupMenu))
					{
						return;
					}

					// Takes the popup's first component to be the scroll pane around the list; a
					// failed cast ends in the empty catch.
					final JScrollPane scrollPane = (JScrollPane) ((JPopupMenu) a).getComponent(0);

					// Deferred to a later turn of the event queue, so the reset runs after the
					// popup has become visible.
					SwingUtilities.invokeLater(new Runnable(){
					 	public void run() 
						{
							scrollPane.getVerticalScrollBar().setValue(0);
						}
					});
				}catch(Exception ae){}


			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}

		});

	}

	public void setIconSize(int size)
	{
		Image image = Toolkit.getDefaultToolkit().getImage(sharkStartFrame.publicPathplus + "sprites" + sharkStartFrame.separator + "also01_48il.png");
  		// Scales to a size by size square with area averaging, so setIconSize(24) yields a 24 by
  		// 24 icon.
  		chooseIcon = new ImageIcon(image.getScaledInstance(size, size, Image.SCALE_AREA_AVERAGING));
  		btArrow.setIcon(chooseIcon);
	}

	public void setLook(boolean orange)
	{
		// True gives Color.orange; false gives the same subtopic colour used for the arrow button.
		setBackground(orange ? Color.orange : sharkStartFrame.subtopiccolor);
		repaint();
	}
}
