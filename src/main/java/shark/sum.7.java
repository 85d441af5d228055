package shark;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Settings for a sum exercise: the number range and list, difficulty, related facts, which tokens
 * to ask for, sort order and cross-boundary choices.
 */
public class sum {

	int rangefrom = 0;
	int rangeto = 10;
	int numberfrom = 0;
	int numberto = 10;
	int numberinc = 1;

	int[] numberlist = { 1, 2, 3 };
	String numberformula = "0";
	String numberincformula = "1";
	String numbertotformula = "10";
	byte ntype = 0;

	public byte mental;
	public boolean commute = false;
	public boolean facts2 = false;
	public boolean facts4 = false;
	String crossboundary = "";// one character per digit position: ' ', 'Y', 'N' or '1'
	byte[] sortorder;

	public boolean[] askfor;
    static String totext = "  "+u.gettext("build_","to")+"  ";
    static String fromtext = u.gettext("build_","from")+"  ";
    static String steptext = u.gettext("build_","steps");
    static String steptext2 = " "+u.gettext("build_","step")+" ";
    static String andtext = " "+u.gettext("build_","and")+" ";
    static String betweentext = u.gettext("build_","between")+"  ";
	varc[] v;
	calc[] calc1;
	calc[] calc2;
	int[] rangeinc;
	public int numberlen;

	/**
	 * Dialog made of small panels. Each panel writes its choice straight into the enclosing sum
	 * and then calls esetup().
	 */
	class editsum extends JDialog  {
		JTextField r1, r2;
		Dimension fdim;
		Dimension fdim2;

		/**
		 * This panel's fields depend on ntype: 0 shows the range, 1 takes between/and/step, 2
		 * takes a number list, and 3 takes from/to/step formulas.
		 */
		class numberval extends JPanel {
			JTextField r1, r2, r3;
			JComboBox choose;

			void setup() {
				// Cleared first, so setup can run again whenever ntype changes.
				removeAll();
				GridBagConstraints c2 = new GridBagConstraints();
				c2.fill = GridBagConstraints.NONE;
				/* set left side */
				c2.anchor = GridBagConstraints.WEST;
				c2.gridx = GridBagConstraints.RELATIVE;
				c2.gridy = 0;
				c2.gridheight = 1;
				c2.weighty = 1; // take up excess vertical space
				c2.weightx = 1;
				this.add(u.label("build_countsort"), c2);
				choose = new JComboBox(new String[] { u.gettext("build_countsort", "lab1"),
						u.gettext("build_countsort", "lab2"), u.gettext("build_countsort", "lab3"),
						u.gettext("build_countsort", "lab4") });
	            choose.setToolTipText(u.gettext("build_countsort","tooltip"));
				choose.setSelectedIndex(ntype);
				choose.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int w = choose.getSelectedIndex();
						// Rebuild only on a real change of type.
						if (ntype != w) {
							ntype = (byte) w;
							esetup();
						}

					}
				});
				this.add(choose, c2);
				switch (ntype) {
				case 0:
					// The upper bound shown is rangeto scaled by rangeinc[0]. For example, rangeto
					// 10 with rangeinc[0] 5 shows "from 0 to 50 steps 5" when rangefrom is 0.
					this.add(new JLabel(fromtext + String.valueOf(rangefrom)
							+ totext + String.valueOf(rangeto * rangeinc[0])
							+ steptext + String.valueOf(rangeinc[0])), c2);

					break;
				case 1:
					// A step of 0 is treated as unset, so the bounds are seeded from the range and
					// the step becomes 1.
					if (numberinc == 0) {
						numberfrom = rangefrom;
						numberto = rangeto;
						numberinc = 1;
					}
					this.add(new JLabel(betweentext), c2);
					r1 = new JTextField(new u.numdoc(true), String
							.valueOf(numberfrom), 7);
					r1.setPreferredSize(fdim);
					r1.setMinimumSize(fdim);
					r1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							numberfrom = Integer.parseInt(r1.getText());
							esetup();
						}
					});
					r1.addFocusListener(new FocusListener() {
						public void focusGained(FocusEvent a) {
						}

						public void focusLost(FocusEvent a) {
							numberfrom = Integer.parseInt(r1.getText());
						}
					});
					this.add(r1, c2);
					this.add(new JLabel(andtext), c2);
					r2 = new JTextField(new u.numdoc(), String
							.valueOf(numberto), 7);
					r2.setPreferredSize(fdim);
					r2.setMinimumSize(fdim);
					r2.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							numberto = Integer.parseInt(r2.getText());
							esetup();
						}
					});
					r2.addFocusListener(new FocusListener() {
						public void focusGained(FocusEvent a) {
						}

						public void focusLost(FocusEvent a) {
							numberto = Integer.parseInt(r2.getText());
						}
					});

					this.add(r2, c2);
					this.add(new JLabel(steptext2), c2);
					r3 = new JTextField(new u.numdoc(true), String
							.valueOf(numberinc), 6);
					r3.setPreferredSize(fdim);
					r3.setMinimumSize(fdim);
					r3.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Text that cannot be parsed beeps and leaves numberinc unchanged. The
							// rebuild that follows shows the old value again.
							try {
								numberinc = Integer.parseInt(r3.getText());
							} catch (NumberFormatException ev) {
								noise.beep();
							}
							esetup();
						}
					});
					r3.addFocusListener(new FocusListener() {
						public void focusGained(FocusEvent a) {
						}

						public void focusLost(FocusEvent a) {
							numberinc = Integer.parseInt(r3.getText());
						}
					});
					this.add(r3, c2);
					break;
				case 2:
					if (numberlist == null)// safety net
						numberlist = new int[] { 1, 2, 3 };
					String n = new String();
					for (int x = 0; x < numberlist.length; x++) {
						if (x == 0)
							n = String.valueOf(numberlist[x]);
						else
							n = n + "," + String.valueOf(numberlist[x]);
					}
					// The field is at least 20 columns wide, and wider when the list text is
					// longer.
					r1 = new JTextField(n, Math.max(n.length(), 20));
					r1.setPreferredSize(fdim2);
					r1.setMinimumSize(fdim2);
					r1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							String t = r1.getText();
							// Every run of decimal digits becomes one entry and all other
							// characters only separate them. For example, "4, 12;7" gives {4, 12,
							// 7}. A minus sign is dropped, so "-3" gives 3. Text with no digits
							// leaves an empty list. A run too long for int wraps silently.
							numberlist = new int[0];
							int x = 0;
							String digits = "0123456789";
							// collect every run of digits as one number
							while (x < t.length()) {
								int i = digits.indexOf(t.charAt(x));
								if (i >= 0) {
									x++;
									while (x < t.length()) {
										int ii = digits.indexOf(t.charAt(x));
										if (ii < 0) {
											// Step back onto the last digit, because the x++ below
											// then lands on the separator, which the next pass
											// skips.
											x--;
											break;
										}
										i = 10 * i + ii;
										x++;
									}
									numberlist = u.addint(numberlist, i);
								}
								x++;
							}
							esetup();
						}
					});
					this.add(r1, c2);
					break;
				case 3:
					this.add(new JLabel(fromtext), c2);
					r1 = new JTextField(numberformula, 7);
					r1.setPreferredSize(fdim);
					r1.setMinimumSize(fdim);
					r1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Each formula goes through changemuldiv and then newformula before
							// the panel is rebuilt.
							numberformula = changemuldiv(r1.getText());

							sum.this.newformula();
							esetup();
						}
					});
					this.add(r1, c2);
					this.add(u.label("build_tot"), c2);
					r3 = new JTextField(numbertotformula, 7);
					r3.setPreferredSize(fdim);
					r3.setMinimumSize(fdim);
					r3.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							numbertotformula = changemuldiv(r3.getText());
							sum.this.newformula();
							esetup();
						}
					});
					this.add(r3, c2);
					this.add(u.label("build_step"), c2);
					r2 = new JTextField(numberincformula, 7);
					r2.setPreferredSize(fdim);
					r2.setMinimumSize(fdim);
					r2.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							numberincformula = changemuldiv(r2.getText());
							sum.this.newformula();
							esetup();
						}
					});
					this.add(r2, c2);
					break;

				}
			}

			numberval() {
				setLayout(new GridBagLayout());
				setup();
			}
		}

		class difficulty extends JPanel {
			JComboBox ment;

			difficulty() {
				setLayout(new GridBagLayout());
				GridBagConstraints c2 = new GridBagConstraints();
				c2.fill = GridBagConstraints.BOTH;
				/* set left side */
				c2.anchor = GridBagConstraints.WEST;
				c2.gridx = GridBagConstraints.RELATIVE;
				c2.gridy = 0;
				c2.gridheight = 1;
				c2.weighty = 1; // take up excess vertical space
				c2.weightx = 1;
				this.add(u.label("build_diff"), c2);
	            ment = new JComboBox(new String[] { u.gettext("build_diff", "lab1"), u.gettext("build_diff", "lab2"),
	            		u.gettext("build_diff", "lab3") });
	            ment.setToolTipText(u.gettext("build_diff","tooltip"));
				ment.setSelectedIndex(mental);
				ment.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						mental = (byte) ment.getSelectedIndex();
						esetup();
					}
				});
				this.add(ment, c2);
			}
		}

		class facts extends JPanel {
			JComboBox fact;

			facts() {
				setLayout(new GridBagLayout());
				GridBagConstraints c2 = new GridBagConstraints();
				c2.fill = GridBagConstraints.BOTH;
				/* set for left side */
				c2.anchor = GridBagConstraints.WEST;
				c2.gridx = GridBagConstraints.RELATIVE;
				c2.gridy = 0;
				c2.gridheight = 1;
				c2.weighty = 1; // take up excess vertical space
				c2.weightx = 1;
				this.add(u.label("build_related"), c2);
				fact = new JComboBox(new String[] { u.gettext("build_related", "lab1"),
						u.gettext("build_related", "lab2"), u.gettext("build_related", "lab3"),
						u.gettext("build_related", "lab4") });
	            fact.setToolTipText(u.gettext("build_related","tooltip"));
				// The flags are used as mutually exclusive. The index order is none, commute,
				// facts2, facts4.
				fact.setSelectedIndex(commute ? 1 : facts2 ? 2 : facts4 ? 3 : 0);
				fact.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Clear all three first, so at most one flag is true after the switch.
						commute = facts2 = facts4 = false;
						switch (fact.getSelectedIndex()) {
						case 1:
							commute = true;
							break;
						case 2:
							facts2 = true;
							break;
						case 3:
							facts4 = true;
							break;
						case 0:
							break;
						}
						esetup();

					}
				});
				this.add(fact, c2);
			}
		}

		/**
		 * One checkbox per "*" token. num is that token's position in askfor.
		 */
		class askforck extends JCheckBox {
			int num;

			askforck(int num) {
				this.num = num;
				setSelected(askfor[num]);
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Copy before changing, so any other holder of the previous askfor array
						// keeps its old values.
						boolean[] xx = new boolean[askfor.length];
						System.arraycopy(askfor, 0, xx, 0, askfor.length);
						askfor = xx;
						askfor[num] = isSelected();
						setCbrcEnabled();
						esetup();

					}
				});
			}
		}

		class askc extends JPanel {

			askc() {
				setLayout(new GridBagLayout());
				GridBagConstraints c2 = new GridBagConstraints();
				c2.fill = GridBagConstraints.BOTH;
				/* set left side */
				c2.anchor = GridBagConstraints.WEST;
				c2.gridx = GridBagConstraints.RELATIVE;
				c2.gridy = 0;
				c2.gridheight = 1;
				c2.weighty = 1; // take up excess vertical space
				c2.weightx = 1;
				this.add(u.label("build_askfor"), c2);
				// Tokens come from splitting "model = model" on spaces. askfor and sortorder are
				// indexed by that token position.
				String expression = calc1[0].model() + " = "
						+ calc2[0].model();
				String[] x = u.splitString(expression, ' ');
				int xx = x.length;
				// sortorder is kept at exactly one entry per token of the expression. Existing
				// values keep their place and new ones start at 0.
				if ((sortorder == null) || (sortorder.length != xx)) {
					byte[] y = new byte[xx];
					if (sortorder != null)
						System.arraycopy(sortorder, 0, y, 0, Math.min(sortorder.length, xx));
					sortorder = y;
				}
				// askfor is only ever grown, never shrunk. New positions start as true and
				// existing values keep their place.
				if ((askfor == null) || (askfor.length < xx)) {
					boolean[] y = new boolean[xx];
					for (int i = 0; i < xx; i++)
						y[i] = true;
					if (askfor != null)
						System.arraycopy(askfor, 0, y, 0, Math.min(askfor.length, xx));
					askfor = y;
				}
				// Only "*" tokens get a checkbox. Every other token shows as a plain label and is
				// forced to false in askfor.
				for (int i = 0; i < x.length; i++) {
					if (!x[i].equals("*")) {
						this.add(new JLabel(x[i] + " "), c2);
						askfor[i] = false;
					} else {
						add(new askforck(i), c2);
					}
				}
			}
		}

		class crosscombo extends JComboBox {
			int pos;

			crosscombo(int pos) {
				super(u.splitString(u.gettext("build_crossbdry","lab2")));
	            setToolTipText(u.gettext("build_crossbdry","tooltip"));
				this.pos = pos;

				int l = crossboundary.length();
				if (l >= pos) {
					if (crossboundary.charAt(l - pos) == ' ')
						setSelectedIndex(0);
					if (crossboundary.charAt(pos - 1) == 'Y')
						setSelectedIndex(1);
					if (crossboundary.charAt(pos - 1) == 'N')
						setSelectedIndex(2);
					if (crossboundary.charAt(pos - 1) == '1')
						setSelectedIndex(3);
				} else
					setSelectedIndex(0);
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The selected index 0..3 maps to ' ', 'Y', 'N' or '1'. pos counts from 1,
						// so the character replaced is at pos - 1, and crossboundary must be at
						// least pos long.
						int a = " YN1".charAt(getSelectedIndex());
						crossboundary = crossboundary.substring(0, pos - 1) + (char) a
								+ crossboundary.substring(pos);
						esetup();

					}
				});

			}
		}

		class crossbound extends JPanel {

			crossbound() {
				setLayout(new GridBagLayout());
				GridBagConstraints c4 = new GridBagConstraints();
				c4.fill = GridBagConstraints.BOTH;
				c4.gridx = GridBagConstraints.RELATIVE;
				c4.gridy = 0;
				c4.gridheight = 1;
				c4.weighty = 1; // take up excess vertical space
				c4.weightx = 1;
				add(u.label("build_crossbdry"), c4);
				// Pad on the left and keep the rightmost z characters, so that crossboundary is
				// exactly z long. For example, "YN" with z = 3 becomes " YN".
				int z = u.numberlen(rangeto) - 1;
				if (crossboundary.length() != z) {
					crossboundary = "           " + crossboundary;// make sure not
																	// too short
					crossboundary = crossboundary.substring(crossboundary.length() - z);
				}
				for (int ii = 0; ii < v.length; ii++)
					if (v[ii] != null) {
						if (v[ii].vtype == 1) {
							z = Math.max(z, u.numberlen(v[ii].vto - 2) - 1);
						}
						if (v[ii].vtype == 2) {
							z = Math.max(z, v[ii].dto.length() - 1);
						}
					}
				// z counts down, so the highest position is laid out first, each labelled with
				// u.tenpower[z].
				while (z > 0) {
					this.add(new JLabel(String.valueOf(u.tenpower[z])), c4);
					this.add(new crosscombo(z), c4);
					z--;
				}
			}
		}

		class sortc extends JPanel {
			sortc() {
				setLayout(new GridBagLayout());
				GridBagConstraints c2 = new GridBagConstraints();
				c2.fill = GridBagConstraints.BOTH;
				c2.gridx = GridBagConstraints.RELATIVE;
				c2.gridy = 0;
				c2.gridheight = 1;
				c2.weighty = 1; // take up excess vertical space
				c2.weightx = 1;
				add(u.label("build_sort"), c2);
				String expression = calc1[0].model() + " = "
						+ calc2[0].model();
				String[] x = u.splitString(expression, ' ');
				int ll = x.length;
				int xx = u.count(expression, '*');
				String[] sorttypes = new String[2 * xx + 1];
				sorttypes[0] = u.gettext("build_sort","none");
				xx = 1;
				// This builds "none" plus an up and a down entry for each "*". For example, two
				// stars give none, 1 up, 1 down, 2 up, 2 down.
				for (int i = 1; i <= 1 * (sorttypes.length - 1) / 2; i++) {
					sorttypes[xx++] = String.valueOf(i) + " "+ u.gettext("build_sort","up");
					sorttypes[xx++] = String.valueOf(i) + " "+ u.gettext("build_sort","down");
				}

				for (int i = 0; i < x.length; i++) {
					if (!x[i].equals("*")) {
						add(new JLabel(x[i] + " "), c2);
						sortorder[i / 2] = 0;
					} else
						this.add(new sortcb(i / 2, sorttypes), c2);
				}

			}
		}

		/**
		 * num is the sortorder slot this combo reads and writes.
		 */
		class sortcb extends JComboBox {
			int num;
			String[] choice;

			sortcb(int ii, String[] choice) {
				super(choice);
				this.choice = choice;
				num = ii;
				setSelectedIndex(sortorder[num]);
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						sortorder[num] = (byte) getSelectedIndex();
						esetup();
					}
				});
			}
		}

	}

}
