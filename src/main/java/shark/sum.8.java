package shark;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.Serializable;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class sum {

  int rangefrom = 0;
  int rangeto = 10;

  /**
   * These texts are fetched once, when the class is first loaded.
   */
  static String totext = "  " + u.gettext("build_","to") + "  ";
  static String fromtext = u.gettext("build_","from") + "  ";
  static String vartext = u.gettext("build_","variable");

  /**
   * The fixed serialVersionUID keeps stored descriptors readable as long as the fields stay
   * compatible.
   */
  static class varc implements Serializable {
      static final long serialVersionUID = 8701984432024268953L;
      /**
       * vtype doubles as the combo index, so it must stay within 0 to 3 to match the four choices
       * and the cases in setup.
       */
      byte vtype;        //variable type, the index selected in the type chooser
      int vfrom = 0;     //start of number range
      int vto = 99;      //end of number range
      String dfrom = "00"; //start of digit string range
      String dto = "99";   //end of digit string range
      int[] values = {1,2,3};  //list of values
  }

    varc[] v;          //variables
    /**
     * Several variables may share one slot, but only the one equal to specialrange of that slot is
     * treated as special.
     */
    byte[] vuse;       //for each variable, index into specialrange, specialrange2 and rangeinc
    int[] specialrange;
    boolean[] specialrange2;
    int[] rangeinc;

    class editsum extends JDialog {

        JTextField r1;
        JTextField r2;

        Dimension fdim;
        Dimension fdim2;

        class specialval extends JPanel {

            int vno;       //index of this variable in v
            varc vv;       //descriptor of this variable
            JTextField r1;
            JTextField r2;
            JComboBox choose;

            /**
             * vno must be a valid index into v, vuse and the letter string.
             */
            specialval(int vno) {
                this.vno = vno;
                vv = v[vno];
                setLayout(new GridBagLayout());
                setup();
            }
            void setup() {
                // Clearing first lets setup run again on the same panel without duplicating
                // components.
                removeAll();
                GridBagConstraints c = new GridBagConstraints();
                c.anchor = GridBagConstraints.WEST;
                c.fill = GridBagConstraints.NONE;

                c.gridx = GridBagConstraints.RELATIVE;
                c.gridy = 0;
                c.gridheight = 1;

                c.weighty = 1.0;
                c.weightx = 1.0;
                JLabel l;
                // vno picks the variable's letter, so it must be 0 to 25 or substring throws.
                add(l = new JLabel(vartext+"abcdefghijklmnopqrstuvwxyz".substring(vno, vno+1)+":    "),c);
                l.setToolTipText(u.gettext("build_var", "tooltip"));
                choose = new JComboBox(new String[]{
                        u.gettext("build_var","lab1"),
                        u.gettext("build_var","lab2"),
                        u.gettext("build_var","lab3"),
                        u.gettext("build_var","lab4")}
                );
                choose.setToolTipText(l.getToolTipText());
                // The selection is set before the listener is added, so showing the stored type
                // does not trigger a rebuild.
                choose.setSelectedIndex(vv.vtype);
                choose.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        int i = choose.getSelectedIndex();
                        // This only rebuilds when the type really changes, which keeps a
                        // reselection of the same entry from recreating the row.
                        if (vv.vtype != i) {
                            vv.vtype = (byte)i;
                            esetup();       //the type changed, so the dialog is rebuilt
                        }
                    }
                });
                add(choose,c);
                // Each type shows its own editors, and r1 and r2 are reassigned on every rebuild.
                switch (vv.vtype) {
                    case 0: {
                        // Only the variable named by specialrange for its vuse slot shows a
                        // changed range. With rangefrom 0, rangeto 10 and rangeinc 5, it shows 0
                        // to 50. When specialrange2 is set it shows 0 to 100, and only the upper
                        // end is squared.
                        if (vno == specialrange[vuse[vno]]) {
                            if (specialrange2[vuse[vno]])
                                add(new JLabel(fromtext+String.valueOf(rangefrom)+totext+String.valueOf(rangeto*rangeto)),c);
                            else
                                add(new JLabel(fromtext+String.valueOf(rangefrom*rangeinc[vuse[vno]])+totext+String.valueOf(rangeto*rangeinc[vuse[vno]])),c);
                        } else
                            add(new JLabel(fromtext+String.valueOf(rangefrom)+totext+String.valueOf(rangeto)),c);
                        break;
                    }
                    case 1: {
                        add(new JLabel(fromtext),c);
                        r1 = new JTextField(new u.numdoc(true),String.valueOf(vv.vfrom),7);
                        r1.setPreferredSize(fdim);
                        r1.setMinimumSize(fdim);
                        r1.addActionListener(new ActionListener() {
                           public void actionPerformed(ActionEvent e) {
                             vv.vfrom = Integer.parseInt(r1.getText());
                             esetup();
                           }
                        });
                        r1.addFocusListener(new FocusListener() {
                            public void focusGained(FocusEvent e) {

                            }
                           // Leaving the field only stores the value; Enter also stores it and
                           // rebuilds the dialog.
                           public void focusLost(FocusEvent e) {
                             vv.vfrom = Integer.parseInt(r1.getText());
                           }
                        });
                        add(r1,c);
                        add(new JLabel(totext),c);
                        r2 = new JTextField(new u.numdoc(),String.valueOf(vv.vto),7);
                        r2.setPreferredSize(fdim);
                        r2.setMinimumSize(fdim);
                        r2.addActionListener(new ActionListener() {
                           public void actionPerformed(ActionEvent e) {
                             vv.vto = Integer.parseInt(r2.getText());
                             esetup();
                           }
                        });
                        r2.addFocusListener(new FocusListener() {
                            public void focusGained(FocusEvent e) {

                            }
                           public void focusLost(FocusEvent e) {
                             vv.vto = Integer.parseInt(r2.getText());
                           }
                        });
                        add(r2,c);
                        break;
                    }
                    case 2: {
                        add(new JLabel(fromtext),c);
                        r1 = new JTextField(new u.numdoc(),vv.dfrom,7);
                        r1.setPreferredSize(fdim);
                        r1.setMinimumSize(fdim);
                        r1.addActionListener(new ActionListener() {
                           public void actionPerformed(ActionEvent e) {
                             vv.dfrom = r1.getText();
                             // Keeps dfrom and dto the same length. If the new start is longer,
                             // dto gets leading zeros ("007" with "99" makes "099"). If it is
                             // shorter, dto loses leading characters ("5" with "99" makes "9").
                             while (vv.dto.length() < vv.dfrom.length()) {
                                 vv.dto = "0"+vv.dto;
                                 r2.setText(vv.dto);
                             }
                             while (vv.dfrom.length() < vv.dto.length()) {
                                 vv.dto = vv.dto.substring(1);
                                 r2.setText(vv.dto);
                             }
                             esetup();
                           }
                        });
                        r1.addFocusListener(new FocusListener() {
                            public void focusGained(FocusEvent e) {

                            }

                           public void focusLost(FocusEvent e) {
                             vv.dfrom = r1.getText();
                             while (vv.dto.length() < vv.dfrom.length()) {
                                 vv.dto = "0"+vv.dto;
                                 r2.setText(vv.dto);
                             }
                             while (vv.dfrom.length() < vv.dto.length()) {
                                 vv.dto = vv.dto.substring(1);
                                 r2.setText(vv.dto);
                             }
                           }
                        });
                        add(r1,c);
                        add(new JLabel(totext),c);
                        r2 = new JTextField(new u.numdoc(),String.valueOf(vv.dto),7);
                        r2.setPreferredSize(fdim);
                        r2.setMinimumSize(fdim);
                        r2.addActionListener(new ActionListener() {
                           public void actionPerformed(ActionEvent e) {
                             vv.dto = r2.getText();
                             // Mirror of the dfrom handler. Here dfrom is padded or trimmed from
                             // the front to match dto's length, and r1 is updated to show it.
                             while (vv.dfrom.length() < vv.dto.length()) {
                                 vv.dfrom = "0"+vv.dfrom;
                                 r1.setText(vv.dfrom);
                             }
                             while (vv.dto.length() < vv.dfrom.length()) {
                                 vv.dfrom = vv.dfrom.substring(1);
                                 r1.setText(vv.dfrom);
                             }
                             esetup();
                           }
                        });
                        r2.addFocusListener(new FocusListener() {
                            public void focusGained(FocusEvent e) {

                            }
                           public void focusLost(FocusEvent e) {
                             vv.dto = r2.getText();
                             while (vv.dfrom.length() < vv.dto.length()) {
                                 vv.dfrom = "0"+vv.dfrom;
                                 r1.setText(vv.dfrom);
                             }
                             while (vv.dto.length() < vv.dfrom.length()) {
                                 vv.dfrom = vv.dfrom.substring(1);
                                 r1.setText(vv.dfrom);
                             }
                           }
                        });
                        add(r2,c);
                        break;
                    }
                    case 3: {
                        // This joins the values with commas, so {1,2,3} shows as "1,2,3" and an
                        // empty list shows as an empty field.
                        String nl = new String();
                        for (int j = 0; j < vv.values.length; j++) {
                            if (j == 0)
                                nl = String.valueOf(vv.values[j]);
                            else
                                nl = nl + "," + String.valueOf(vv.values[j]);
                        }
                        // The field is at least 30 columns wide and grows to fit a longer list.
                        r1 = new JTextField(nl, Math.max(nl.length(),30));
                        r1.setPreferredSize(fdim2);
                        r1.setMinimumSize(fdim2);
                        r1.addActionListener(new ActionListener() {
                           public void actionPerformed(ActionEvent e) {        //return -> enter these numbers as the list of values
                               String s1 = r1.getText();
                               vv.values = new int[0];
                               int i,j,k;
                               // Each run of digits becomes one value and every other character
                               // acts as a separator, so "3, 12;x7" gives {3,12,7}. Values are
                               // never negative, and text with no digits leaves an empty list.
                               for (i = 0; i < s1.length(); i++) {
                                   if ("0123456789".indexOf(s1.charAt(i)) >= 0) {
                                       j = 0;
                                       // The loop stops on the first non-digit, and the outer i++
                                       // then steps past it. Only a separator or the end of the
                                       // text is ever skipped.
                                       while (i < s1.length() && (k = "0123456789".indexOf(s1.charAt(i))) >= 0) {
                                           j = j * 10 + k;
                                           i++;
                                       }
                                       vv.values = u.addint(vv.values,j);
                                   }
                               }
                               esetup();
                           }
                        });
                        r1.addFocusListener(new FocusListener() {
                            public void focusGained(FocusEvent e) {

                            }
                           public void focusLost(FocusEvent e) {
                               String s1 = r1.getText();
                               vv.values = new int[0];
                               int i,j,k;
                               for (i = 0; i < s1.length(); i++) {
                                   if ("0123456789".indexOf(s1.charAt(i)) >= 0) {
                                       j = 0;
                                       while (i < s1.length() && (k = "0123456789".indexOf(s1.charAt(i))) >= 0) {
                                           j = j * 10 + k;
                                           i++;
                                       }
                                       vv.values = u.addint(vv.values,j);
                                   }
                               }
                           }
                        });
                        add(r1,c);
                        break;
                    }
                }
            }
        }
    }
}
