/*
 * Lets the user define, save and apply a stored rule set for building lists of date-time values,
 * in which each digit of the year, month, day, hour, minute and second is either random or set by
 * a rule. A rule is a value list, a range, an increment, or a range plus an increment. The
 * timespec frame snapshots the shared static dd settings, loads the named entry from db into curr,
 * and builds one timeUnitPanel per unit. Each timeUnitPanel holds a digit picker, an add button
 * that opens the setRule dialog, and a rulePanel of singleRulePanel slots. Each widget change runs
 * setnew, which encodes the active rules into per-digit strings in curr; closing the window saves
 * curr unless Cancel was pressed, then restores the snapshot. The static getstring reads whatever
 * curr holds and, unit by unit through getCalendars, splices rule-chosen digits into random values
 * to fill totNo Calendar objects, sorted if asked.
 */
package shark;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * While a window is open it works directly on the static curr, so getstring called during editing
 * sees the settings being edited, not the ones that were active before.
 */
public class timespec extends JFrame
{
    /**
     * Anonymous listeners inside the nested panels cannot use this for the frame, so this
     * reference is passed as the parent of each setRule dialog.
     */
    JFrame thisframe = this;

    /**
     * Serialized copy of the curr that existed before this window replaced it. It stays null when
     * there was no curr or serialization failed, and restorecurr then falls back to a fresh dd.
     */
    byte[] savecurr;

    /**
     * Side panel to the right of the editor; adjustvisible refreshes it after every change to
     * curr.
     */
    wordlist wordtree = new wordlist();

    /**
     * Shared listener for the unit checkboxes, the item-count box and the refresh button, so any
     * of them writes the widget state back into curr.
     */
    ActionListener action = new ActionListener()
    {
        public void actionPerformed(ActionEvent arg)
        {
            // setup changes widgets programmatically, and JComboBox.setSelectedItem fires action
            // events. Running setnew then would read the rule panels while they are still cleared,
            // and would overwrite curr's rule strings with nulls before setupRules had copied them
            // into the panels.
            if (setting)
                return;

            setnew();
        }
    };

    /**
     * True only for the duration of setup; action checks it to ignore events caused by loading
     * curr into the widgets.
     */
    boolean setting;

    JPanel disppanel2;

    JPanel buttonpanel = new JPanel(new GridBagLayout());
    /**
     * OK saves the widget state into curr and closes; the actual database write happens in
     * windowClosed.
     */
    JButton ok = u.Button("fraction_ok");
    JButton cancel = u.Button("fraction_cancel");
    JButton original = u.Button("fraction_original");
    JButton refresh = u.Button("fraction_refresh");

    /**
     * Set only by Cancel; windowClosed checks it to skip the database update while still restoring
     * the snapshot.
     */
    boolean cancelled;
    /**
     * Guards windowClosed so the save and the restore run at most once per window, even if dispose
     * is reached more than once (OK, Cancel and focus loss all call it).
     */
    boolean alreadyclosed;

    /**
     * Format letters of each unit. The length of each string is the number of digits of that unit
     * (four for the year, two for the others) and sizes every per-digit array. The strings are
     * also compared with equals to tell which unit a method is handling.
     */
    static String strYear = "yyyy";
    static String strMonth = "MM";
    static String strDay = "dd";
    static String strHour = "HH";
    static String strMinute = "mm";
    static String strSecond = "ss";

    /**
     * Label shown in an empty or deleted rule slot.
     */
    String strNoRuleSet = "No rule set";

    /**
     * The ten contiguous runs of the four year digits (four single digits, three pairs, two
     * triples and all four). okToEnableAdd lets a year rule be added only for one of these
     * patterns, so a gapped choice such as the first and third digits is refused. setCBValues has
     * one branch for each of the same ten patterns, so the dialog's combo boxes are filled for
     * every pattern that can reach it.
     */
    boolean[][] yearAllowedPattern =
        {
            {
                true, false, false, false
            },
            {
                false, true, false, false
            },
            {
                false, false, true, false
            },
            {
                false, false, false, true
            },
            {
                true, true, false, false
            },
            {
                true, true, true, false
            },
            {
                true, true, true, true
            },
            {
                false, true, true, false
            },
            {
                false, true, true, true
            },
            {
                false, false, true, true
            }
        };

    /**
     * One panel per unit, created in initial in this order; setup and setnew map each of them to
     * the matching show flag and rule array of curr.
     */
    timeUnitPanel tupYear;
    timeUnitPanel tupMonth;
    timeUnitPanel tupDay;
    timeUnitPanel tupHour;
    timeUnitPanel tupMinute;
    timeUnitPanel tupSecond;

    /**
     * Together with name, the key under which the dd settings are loaded by the constructor and
     * the Original button and stored by windowClosed, always with the byte code 12.
     */
    String database;
    String name;

    /**
     * Shared settings read by getstring. A window swaps in its own loaded copy and puts the
     * previous one back when it closes; init resets it to defaults.
     */
    public static dd curr;

    /**
     * When true, losing focus does not save and close the frame. It starts from shark_2.testing,
     * is forced to true while a setRule dialog is open (the dialog takes focus), and is reset to
     * shark_2.testing when the dialog closes.
     */
    boolean blockClose =
        shark_2.testing;

    /**
     * Number of Calendar values getstring builds, offered as 3 to 12.
     */
    JComboBox noOfItems;

    /**
     * Static, so each new timespec window replaces these two boxes; setup and setnew copy their
     * state to and from curr.inorder and curr.hideChronologyOption.
     */
    static JCheckBox cbInChonologyOrder;
    static JCheckBox cbInChonologyHide;

    /**
     * Smallest step offered in the increment box. doInc divides by the step with %, so a step of 0
     * must never reach it.
     */
    static final int INCSTART = 1;

    /**
     * Bounds of a whole unit value. getRandomTime draws within them and getWholeMax caps spliced
     * values with them. The month runs 0 to 11 because it is passed to Calendar.MONTH, which
     * counts months from 0.
     */
    static final int YEARWHOLEMIN = 0;
    static final int YEARWHOLEMAX = 2999;
    static final int MONTHWHOLEMIN = 0;
    static final int MONTHWHOLEMAX = 11;
    static final int DAYWHOLEMIN = 1;
    static final int DAYWHOLEMAX = 31;
    static final int HOURWHOLEMIN = 0;
    static final int HOURWHOLEMAX = 23;
    static final int MINUTEWHOLEMIN = 0;
    static final int MINUTEWHOLEMAX = 59;
    static final int SECONDWHOLEMIN = 0;
    static final int SECONDWHOLEMAX = 59;

    /**
     * Bounds of each single digit position (index 0 is the leftmost digit). getRange joins them
     * per digit, so a range built from the digits can pass the whole-unit bounds: both hour digits
     * give 00 to 29, and both month digits give 00 to 19.
     */
    static final int YEAR0MIN = 0;
    static final int YEAR0MAX = 2;
    static final int YEAR1MIN = 0;
    static final int YEAR1MAX = 9;
    static final int YEAR2MIN = 0;
    static final int YEAR2MAX = 9;
    static final int YEAR3MIN = 0;
    static final int YEAR3MAX = 9;
    static final int MONTH0MIN = 0;
    static final int MONTH0MAX = 1;
    static final int MONTH1MIN = 0;
    static final int MONTH1MAX = 9;
    static final int DAY0MIN = 0;
    static final int DAY0MAX = 3;
    static final int DAY1MIN = 0;
    static final int DAY1MAX = 9;
    static final int HOUR0MIN = 0;
    static final int HOUR0MAX = 2;
    static final int HOUR1MIN = 0;
    static final int HOUR1MAX = 9;
    static final int MINUTE0MIN = 0;
    static final int MINUTE0MAX = 5;
    static final int MINUTE1MIN = 0;
    static final int MINUTE1MAX = 9;
    static final int SECOND0MIN = 0;
    static final int SECOND0MAX = 5;
    static final int SECOND1MIN = 0;
    static final int SECOND1MAX = 9;

    /**
     * Snapshots the existing curr first, then loads the stored entry into curr, or default
     * settings when nothing of type dd is stored, and builds the window.
     */
    public timespec(String database, String name)
    {
        // Must run before curr is replaced below; otherwise the snapshot would hold this window's
        // settings and closing could not put the previous ones back.
        savecurr();

        this.database = database;
        this.name = name;

        // The instanceof test also rejects a stored object of another type, which then counts as
        // missing and is replaced by defaults.
        Object data = db.find(this.database, this.name, (byte)12);

        if (data != null && data instanceof dd)
        {
            curr = (dd)data;
        }
        else
        {
            curr = new dd();
        }

        initial();
    }

    /**
     * Serializes curr through an in-memory object stream into savecurr. An IOException is
     * swallowed, leaving any earlier snapshot (or null) in place.
     */
    void savecurr()
    {
        if (curr != null)
        {
            try
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(curr);
                savecurr = bos.toByteArray();
            }
            catch (IOException ioe)
            {
            }
        }
    }

    /**
     * Deserializes savecurr into a new curr object, so later changes to it do not touch the
     * snapshot bytes. If reading fails with one of the caught exceptions, curr keeps the object
     * this window edited.
     */
    void restorecurr()
    {
        if (savecurr == null)
        {
            curr = new dd();
        }
        else
        {
            try
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(savecurr);
                ObjectInputStream ois = new ObjectInputStream(bis);

                curr = (dd)ois.readObject();
            }
            catch (StreamCorruptedException sce)
            {
            }
            catch (IOException | ClassNotFoundException ioe)
            {
            }
        }
    }

    /**
     * Turns a unit's active rules into one string per digit: each digit a rule selects gets that
     * rule's stringVal, and unselected digits stay null, which getCalendars treats as random. With
     * no active rules (getRules gives null) all entries are null. Example for yyyy: a rule on the
     * middle two digits with stringVal r|10|50 gives {null, r|10|50, r|10|50, null}. If two rules
     * selected the same digit the later one would win, but okToEnableAdd refuses overlapping
     * digits.
     */
    String[] rulesToSaveStrings(rule[] rules, String unit)
    {
        String[] strs = new String[unit.length()];

        for (short i = 0; rules != null && i < rules.length; i++)
        {
            rule r = rules[i];

            for (short j = 0; j < r.sels.length; j++)
            {
                if (r.sels[j])
                {
                    strs[j] = r.stringVal;
                }
            }
        }

        return strs;
    }

    /**
     * Builds and shows the window: title, button, window and checkbox listeners, the unit panels
     * and the side word list; then loads curr into the widgets through setup and makes the frame
     * visible.
     */
    void initial()
    {
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setIconImage(sharkStartFrame.sharkicon);

        getContentPane().setLayout(new GridBagLayout());
        setBounds(sharkStartFrame.originalbounds);

        // The side list is fixed at a quarter of the screen width and the full screen height, so
        // the editor panel takes the remaining width.
        wordtree.setPreferredSize(new Dimension(sharkStartFrame.screenSize.width / 4, sharkStartFrame.screenSize.height));
        wordtree.setMinimumSize(new Dimension(sharkStartFrame.screenSize.width / 4, sharkStartFrame.screenSize.height));

        setTitle(u.gettext("time_", "title")
            + "          "
            + name);

        // setnew runs before dispose so the last widget state is in curr when windowClosed writes
        // it to the database.
        ok.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent arg)
                {
                    setnew();
                    dispose();
                }
            }
        );

        // Only flags the cancel; curr may already hold edits from earlier setnew calls, but
        // windowClosed skips the database update and restores the snapshot.
        cancel.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent arg)
                {
                    cancelled = true;
                    dispose();
                }
            }
        );

        // Discards the edits by reloading the stored entry (or defaults if none) into curr and
        // repopulating every widget through setup.
        original.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent arg)
                {
                    Object data = db.find(database, name, (byte)12);
                    if (data != null && data instanceof dd)
                    {
                        curr = (dd)data;
                    }
                    else
                    {
                        curr = new dd();
                    }
                    setup();

                }
            }
        );

        // Refresh just reruns setnew through the shared listener, which also refreshes the side
        // list.
        refresh.addActionListener(action);

        addWindowListener(
            new WindowAdapter()
            {
                // Clicking outside the frame counts as OK: the settings are written into curr and
                // the window closes, unless blockClose is set (testing, or a rule dialog is open).
                public void windowDeactivated(WindowEvent e)
                {
                    if (!blockClose)
                    {
                        setnew();
                        dispose();
                    }
                }

                // With DISPOSE_ON_CLOSE the frame is disposed after this handler, and windowClosed
                // then saves the state captured here.
                public void windowClosing(WindowEvent e)
                {
                    setnew();
                }

                // Final step of every close path: save curr unless cancelled, then bring back the
                // curr that was active before the window opened.
                public void windowClosed(WindowEvent e)
                {
                    if (!alreadyclosed)
                    {
                        if (!cancelled)
                        {
                            db.update(database, name, curr, (byte)12);
                        }
                        // Runs after the update, so the database gets this window's settings while
                        // the static curr returns to the previous ones.
                        restorecurr();

                        alreadyclosed = true;
                    }
                }
            }
        );

        GridBagConstraints c = new GridBagConstraints();
        c.weighty = 1;
        c.weightx = 0;

        JPanel m = new JPanel(new GridBagLayout());

        buttonpanel.setOpaque(false);

        c.fill = GridBagConstraints.NONE;

        c.anchor = GridBagConstraints.CENTER;

        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 0;

        // The items are numeric strings, so setnew can parse the selection directly.
        noOfItems = new JComboBox(
            new String[]
            {
                "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"
            }
        );

        // Only an initial choice; setup replaces it with curr.totNo.
        noOfItems.setSelectedItem("8");

        JPanel copanel = new JPanel(new GridBagLayout());

        c.insets = new Insets(0, 0, 0, 10);
        copanel.add(new JLabel("No. of items in list:"), c);
        c.insets = new Insets(0, 0, 0, 0);
        copanel.add(noOfItems, c);

        c.weightx = 1;
        c.gridx = 0;
        c.gridy = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.HORIZONTAL;

        JPanel disppanel1 = new JPanel(new GridBagLayout());
        Dimension d = new Dimension(sharkStartFrame.screenSize.width / 2,
                                    sharkStartFrame.screenSize.height * 8 / 10);

        JPanel hpanel = new JPanel(new GridBagLayout());
        JPanel mpanel = new JPanel(new GridBagLayout());
        mpanel.setBorder(BorderFactory.createEtchedBorder());

        disppanel1.add(copanel, c);

        // Each panel is built from its format string, whose length sets the number of digit
        // buttons and rule slots.
        disppanel1.add(tupYear = new timeUnitPanel(strYear), c);
        disppanel1.add(tupMonth = new timeUnitPanel(strMonth), c);
        disppanel1.add(tupDay = new timeUnitPanel(strDay), c);
        disppanel1.add(tupHour = new timeUnitPanel(strHour), c);
        disppanel1.add(tupMinute = new timeUnitPanel(strMinute), c);
        disppanel1.add(tupSecond = new timeUnitPanel(strSecond), c);

        c.fill = GridBagConstraints.BOTH;

        disppanel1.setBorder(BorderFactory.createEtchedBorder());

        c.gridy = 0;
        c.gridx = GridBagConstraints.RELATIVE;
        c.weighty = 1;
        c.weightx = 0;
        hpanel.add(disppanel1, c);
        c.weightx = 1;
        hpanel.add(mpanel, c);

        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;

        c.anchor = GridBagConstraints.WEST;
        JPanel rcopanel = new JPanel(new GridBagLayout());

        rcopanel.setBorder(BorderFactory.createEtchedBorder());

        c.gridy = GridBagConstraints.RELATIVE;
        c.gridx = 0;
        mpanel.add(rcopanel, c);

        rcopanel.add(new JLabel("Chronology Options"), c);

        // Created here rather than at class load, so each window builds new boxes and stores them
        // in the static fields.
        cbInChonologyOrder = new JCheckBox("In chronological order");
        cbInChonologyHide = new JCheckBox("Hide chronology option");

        // Checkbox changes go straight to setnew with no setting guard; setup's setSelected calls
        // do not fire action events, so loading curr does not trigger this.
        cbInChonologyOrder.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    setnew();
                }
            }
        );

        cbInChonologyHide.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    setnew();
                }
            }
        );

        rcopanel.add(cbInChonologyOrder, c);
        rcopanel.add(cbInChonologyHide, c);

        c.anchor = GridBagConstraints.CENTER;

        c.fill = GridBagConstraints.BOTH;

        c.gridy = GridBagConstraints.RELATIVE;
        c.gridx = 0;

        c.weighty = 1;

        m.add(hpanel, c);
        c.weighty = 0;
        m.add(buttonpanel, c);

        c.weighty = 1;
        c.gridy = 0;
        c.gridx = GridBagConstraints.RELATIVE;
        c.insets = new Insets(10, 0, 10, 10);
        buttonpanel.add(ok, c);
        buttonpanel.add(cancel, c);
        buttonpanel.add(original, c);
        buttonpanel.add(refresh, c);

        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;

        // The editor takes all spare width (weightx 1) while the side list keeps its fixed
        // preferred size.
        getContentPane().add(m, c);

        c.weightx = 0;
        getContentPane().add(wordtree, c);
        c.weightx = 1;

        // Registered after each panel's own checkbox listener, so toggling a unit both enables or
        // disables its panel and writes the change into curr.
        tupYear.jcb.addActionListener(action);
        tupMonth.jcb.addActionListener(action);
        tupDay.jcb.addActionListener(action);
        tupHour.jcb.addActionListener(action);
        tupMinute.jcb.addActionListener(action);
        tupSecond.jcb.addActionListener(action);

        noOfItems.addActionListener(action);

        // Widgets must exist before setup fills them from curr; the frame is shown only after
        // that.
        setup();

        setVisible(true);
    }

    /**
     * Resets the shared settings to the defaults of dd, so getstring has a non-null curr to read.
     */
    public static void init()
    {
        curr = new dd();
    }

    /**
     * Copies every field of curr into the widgets. Rule slots are emptied first and refilled from
     * curr's per-digit strings.
     */
    void setup()
    {
        // setup combo-box and nos on widgets
        // de-select all rules here
        setting = true;

        // setOn(false) marks every slot inactive. setupRule fills the first inactive slot, so
        // without this a reload through Original would add the stored rules after the old ones
        // instead of replacing them.
        tupYear.rpanel.setOn(false);
        tupMonth.rpanel.setOn(false);
        tupDay.rpanel.setOn(false);
        tupHour.rpanel.setOn(false);
        tupMinute.rpanel.setOn(false);
        tupSecond.rpanel.setOn(false);

        // The item-count box is not editable, so a count that is not one of 3 to 12 is not
        // selected and the previous choice stays.
        noOfItems.setSelectedItem(String.valueOf(curr.totNo));

        tupYear.jcb.setSelected(curr.showYear);
        // Enables or greys the unit's digit picker and rule slots to match its show flag.
        tupYear.setOn(tupYear.jcb.isSelected());

        tupMonth.jcb.setSelected(curr.showMonth);
        tupMonth.setOn(tupMonth.jcb.isSelected());

        tupDay.jcb.setSelected(curr.showDay);
        tupDay.setOn(tupDay.jcb.isSelected());

        tupHour.jcb.setSelected(curr.showHour);
        tupHour.setOn(tupHour.jcb.isSelected());

        tupMinute.jcb.setSelected(curr.showMinute);
        tupMinute.setOn(tupMinute.jcb.isSelected());

        tupSecond.jcb.setSelected(curr.showSecond);
        tupSecond.setOn(tupSecond.jcb.isSelected());

        // Each rule array is grouped back into one slot per distinct string; for example {a, b, a,
        // null} gives a rule on digits 0 and 2 and a rule on digit 1.
        tupYear.rpanel.setupRules(curr.ruleYear);
        tupMonth.rpanel.setupRules(curr.ruleMonth);
        tupDay.rpanel.setupRules(curr.ruleDay);
        tupHour.rpanel.setupRules(curr.ruleHour);
        tupMinute.rpanel.setupRules(curr.ruleMinute);
        tupSecond.rpanel.setupRules(curr.ruleSecond);

        cbInChonologyOrder.setSelected(curr.inorder);
        cbInChonologyHide.setSelected(curr.hideChronologyOption);

        // The side list is refreshed on each load as well as after each edit.
        adjustvisible();

        setting = false;
    }

    /**
     * Reverse of setup: reads the item count, unit checkboxes, active rules and chronology boxes
     * into curr, then refreshes the side list. Called from almost every widget listener, so curr
     * follows the UI closely.
     */
    void setnew()
    {
        curr.totNo = Integer.parseInt(
            (String)noOfItems.getModel().getSelectedItem());

        curr.showYear = tupYear.jcb.isSelected();
        curr.showMonth = tupMonth.jcb.isSelected();
        curr.showDay = tupDay.jcb.isSelected();
        curr.showHour = tupHour.jcb.isSelected();
        curr.showMinute = tupMinute.jcb.isSelected();
        curr.showSecond = tupSecond.jcb.isSelected();

        // Rules are saved in encoded string form, one per digit, so dd holds only strings and
        // stays serializable.
        curr.ruleYear = rulesToSaveStrings(tupYear.getRules(), strYear);
        curr.ruleMonth = rulesToSaveStrings(tupMonth.getRules(), strMonth);
        curr.ruleDay = rulesToSaveStrings(tupDay.getRules(), strDay);
        curr.ruleHour = rulesToSaveStrings(tupHour.getRules(), strHour);
        curr.ruleMinute = rulesToSaveStrings(tupMinute.getRules(), strMinute);
        curr.ruleSecond = rulesToSaveStrings(tupSecond.getRules(), strSecond);

        curr.inorder = cbInChonologyOrder.isSelected();
        curr.hideChronologyOption = cbInChonologyHide.isSelected();

        adjustvisible();

    }

    /**
     * Passes the main frame's word tree value currsum to the side list and clears the side list's
     * font field.
     */
    void adjustvisible()
    {
        wordtree.setdisplay(
            sharkStartFrame.mainFrame.wordTree.currsum);
        wordtree.font = null;
    }

    Calendar[] getTimes()
    {
        return null;
    }

    /**
     * Smallest value of one digit of a unit, for example 0 for digit 0 of the month. Gives -1 for
     * an unknown unit or a digit index beyond that unit's length.
     */
    static int getTimeDigitMin(String unit, int digit)
    {
        if (unit.equals(strYear))
        {

            if (digit == 0)
            {
                return timespec.YEAR0MIN;
            }
            if (digit == 1)
            {
                return timespec.YEAR1MIN;
            }
            if (digit == 2)
            {
                return timespec.YEAR2MIN;
            }
            if (digit == 3)
            {
                return timespec.YEAR3MIN;
            }
        }
        else if (unit.equals(strMonth))
        {

            if (digit == 0)
            {
                return timespec.MONTH0MIN;
            }
            if (digit == 1)
            {
                return timespec.MONTH1MIN;
            }
        }
        else if (unit.equals(strDay))
        {

            if (digit == 0)
            {
                return timespec.DAY0MIN;
            }
            if (digit == 1)
            {
                return timespec.DAY1MIN;
            }
        }
        else if (unit.equals(strHour))
        {

            if (digit == 0)
            {
                return timespec.HOUR0MIN;
            }
            if (digit == 1)
            {
                return timespec.HOUR1MIN;
            }
        }
        else if (unit.equals(strMinute))
        {

            if (digit == 0)
            {
                return timespec.MINUTE0MIN;
            }
            if (digit == 1)
            {
                return timespec.MINUTE1MIN;
            }
        }
        else if (unit.equals(strSecond))
        {
            if (digit == 0)
            {
                return timespec.SECOND0MIN;
            }
            if (digit == 1)
            {
                return timespec.SECOND1MIN;
            }
        }

        // Reached for an unknown unit or digit index; getRange would then join -1 into its number
        // string.
        return -1;
    }

    /**
     * Largest value of one digit of a unit, for example 1 for the first month digit and 9 for the
     * second. Gives -1 for an unknown unit or a digit index beyond that unit's length.
     */
    static int getTimeDigitMax(String unit, int digit)
    {
        if (unit.equals(strYear))
        {

            if (digit == 0)
            {
                return timespec.YEAR0MAX;
            }
            if (digit == 1)
            {
                return timespec.YEAR1MAX;
            }
            if (digit == 2)
            {
                return timespec.YEAR2MAX;
            }
            if (digit == 3)
            {
                return timespec.YEAR3MAX;
            }
        }
        else if (unit.equals(strMonth))
        {

            if (digit == 0)
            {
                return timespec.MONTH0MAX;
            }
            if (digit == 1)
            {
                return timespec.MONTH1MAX;
            }
        }
        else if (unit.equals(strDay))
        {

            if (digit == 0)
            {
                return timespec.DAY0MAX;
            }
            if (digit == 1)
            {
                return timespec.DAY1MAX;
            }
        }
        else if (unit.equals(strHour))
        {

            if (digit == 0)
            {
                return timespec.HOUR0MAX;
            }
            if (digit == 1)
            {
                return timespec.HOUR1MAX;
            }
        }
        else if (unit.equals(strMinute))
        {

            if (digit == 0)
            {
                return timespec.MINUTE0MAX;
            }
            if (digit == 1)
            {
                return timespec.MINUTE1MAX;
            }
        }
        else if (unit.equals(strSecond))
        {
            if (digit == 0)
            {
                return timespec.SECOND0MAX;
            }
            if (digit == 1)
            {
                return timespec.SECOND1MAX;
            }
        }

        return -1;
    }

    /**
     * Lists every integer a group of digit positions can hold, narrowed to a rule's range. The
     * number strings are built by joining each digit's min and max in order. Example: month digits
     * {0,1} give 00 and 19, so 0 to 19; with minmax {3,7} the result is {3,4,5,6,7}.
     */
    static int[] getRange(int[] i, String unit, int[] minmax)
    {
        String snolow = "";
        String snohigh = "";

        for (short j = 0; j < i.length; j++)
        {
            snolow += timespec.getTimeDigitMin(unit, i[j]);
            snohigh += timespec.getTimeDigitMax(unit, i[j]);
        }

        // Joining leading zeros is harmless here because parseInt drops them, so 00 becomes 0.
        int rmin = Integer.parseInt(snolow);
        int rmax = Integer.parseInt(snohigh);

        // The bounds can only narrow the range, never widen it. A range that ends up inverted
        // (lower bound above upper bound) makes the array size below negative, and creating the
        // array then throws.
        if (minmax != null)
        {
            if (minmax[0] > rmin)
            {
                rmin = minmax[0];
            }

            if (minmax[1] < rmax)
            {
                rmax = minmax[1];
            }
        }

        // Size is inclusive: the range 3 to 7 holds five values.
        int[] exci = new int[rmax - rmin + 1];

        int k = 0;

        for (int j = rmin; j <= rmax; j++)
        {
            exci[k] = j;
            k++;
        }

        return exci;
    }

    /**
     * Keeps the values at positions 0, inci, 2*inci and so on, counted from the start of the array
     * rather than by value. Example: {6..18} with inci 4 keeps {6, 10, 14, 18}. The step must be
     * at least 1, because % by zero throws.
     */
    static int[] doInc(int[] re, int inci)
    {
        int[] rei = new int[0];

        // keep every inci'th value
        for (short i = 0; i < re.length; i++)
        {
            // Values are appended one at a time, so the result has ceil(length / inci) entries.
            if (i % inci == 0)
            {
                rei = u.addint(rei, re[i]);
            }
        }

        return rei;
    }

    /**
     * Pads each value with leading zeros to the number of digits in the group and stores the list
     * under the group's first digit only. Example: per {1,2} with fi {5, 40} sets dig[1] to {05,
     * 40}. fi is changed in place.
     */
    static String[][] fillValues(String[][] dig, int[] per, String[] fi)
    {
        for (int i = 0; i < fi.length; i++)
        {
            String ak = fi[i];

            while (ak.length() < per.length)
            {
                ak = "0" + ak;
            }

            fi[i] = ak;
        }

        // The group's other digit slots stay null; getCalendars then writes the whole padded value
        // once, at the first position, and its length covers the following digits.
        dig[per[0]] = fi;
        return dig;
    }

    /**
     * Same as fillValues but for a comma-separated value list string. Example: 3,12 for two digits
     * becomes {03, 12} stored under the first digit of the group.
     */
    static String[][] fillValue(String[][] dig, int[] per, String vall)
    {
        String[] va = u.splitString(vall, ',');

        for (int i = 0; i < va.length; i++)
        {
            String ak = va[i];

            while (ak.length() < per.length)
            {
                ak = "0" + ak;
            }

            va[i] = ak;
        }

        dig[per[0]] = va;
        return dig;
    }

    /**
     * Draws a whole value of a unit from u.rand, offset by the unit's minimum, and pads it with
     * zeros to the unit's digit count. A year of 7 becomes 0007. An unknown unit gives a string of
     * zeros as long as the unit string.
     */
    static String getRandomTime(String unit)
    {
        String ch = "";

        if (unit.equals(strYear))
        {
            ch = String.valueOf(u.rand(YEARWHOLEMAX - YEARWHOLEMIN) + YEARWHOLEMIN);
        }
        else if (unit.equals(strMonth))
        {
            ch = String.valueOf(u.rand(MONTHWHOLEMAX - MONTHWHOLEMIN) + MONTHWHOLEMIN);
        }
        else if (unit.equals(strDay))
        {
            ch = String.valueOf(u.rand(DAYWHOLEMAX - DAYWHOLEMIN) + DAYWHOLEMIN);
        }
        else if (unit.equals(strHour))
        {
            ch = String.valueOf(u.rand(HOURWHOLEMAX - HOURWHOLEMIN) + HOURWHOLEMIN);
        }
        else if (unit.equals(strMinute))
        {
            ch = String.valueOf(u.rand(MINUTEWHOLEMAX - MINUTEWHOLEMIN) + MINUTEWHOLEMIN);
        }
        else if (unit.equals(strSecond))
        {
            ch = String.valueOf(u.rand(SECONDWHOLEMAX - SECONDWHOLEMIN) + SECONDWHOLEMIN);
        }

        // Padding keeps the digit positions aligned with the rule arrays, so a rule on digit 1 of
        // the hour always replaces the second character.
        while (ch.length() < unit.length())
        {
            ch = "0" + ch;
        }

        return ch;
    }

    /**
     * Highest value of a whole unit; -1 for an unknown unit.
     */
    private static int getWholeMax(String unit)
    {
        if (unit.equals(strYear))
        {
            return YEARWHOLEMAX;
        }
        if (unit.equals(strMonth))
        {
            return MONTHWHOLEMAX;
        }
        if (unit.equals(strDay))
        {
            return DAYWHOLEMAX;
        }
        if (unit.equals(strHour))
        {
            return HOURWHOLEMAX;
        }
        if (unit.equals(strMinute))
        {
            return MINUTEWHOLEMAX;
        }
        if (unit.equals(strSecond))
        {
            return SECONDWHOLEMAX;
        }
        return -1;
    }

    /**
     * Builds curr.totNo Calendars from the shared settings: each starts from fixed base values,
     * each shown unit overwrites its field through getCalendars, and the result is sorted when
     * curr.inorder is set. Needs curr to be non-null (see init).
     */
    public static Calendar[] getstring()
    {

        // The length is read from curr at call time, so it reflects the last setnew of any open
        // window.
        Calendar[] alloutput = new Calendar[curr.totNo];

        for (short i = 0; i < curr.totNo; i++)
        {
            alloutput[i] = Calendar.getInstance();

            // Units whose show flag is off keep these base values, giving year 1000, January (0),
            // day 1 and 01:01:01.
            alloutput[i].set(Calendar.YEAR, 1000);
            alloutput[i].set(Calendar.MONTH, 0);
            alloutput[i].set(Calendar.DAY_OF_MONTH, 1);
            alloutput[i].set(Calendar.HOUR_OF_DAY, 1);
            alloutput[i].set(Calendar.MINUTE, 1);
            alloutput[i].set(Calendar.SECOND, 1);
        }

        // Units are written year first down to seconds. Calendar is lenient by default, so a
        // combination such as day 31 in a 30-day month rolls into the next month when the time is
        // read.
        if (curr.showYear)
        {
            alloutput = getCalendars(alloutput, strYear, curr.ruleYear);
        }

        if (curr.showMonth)
        {
            alloutput = getCalendars(alloutput, strMonth, curr.ruleMonth);
        }

        if (curr.showDay)
        {
            alloutput = getCalendars(alloutput, strDay, curr.ruleDay);
        }

        if (curr.showHour)
        {
            alloutput = getCalendars(alloutput, strHour, curr.ruleHour);
        }

        if (curr.showMinute)
        {
            alloutput = getCalendars(alloutput, strMinute, curr.ruleMinute);

        }

        if (curr.showSecond)
        {
            alloutput = getCalendars(alloutput, strSecond, curr.ruleSecond);
        }

        // Sorting happens after every field has been set, so it compares the complete times.
        if (curr.inorder)
        {
            alloutput = sortCalendars(alloutput);
        }

        return alloutput;
    }

    /**
     * Insertion sort by time into a list, then copied back into the same array, which is also
     * returned. The array must hold at least one element, because the first one is taken without a
     * check.
     */
    static Calendar[] sortCalendars(Calendar[] ca)
    {
        ArrayList<Calendar> all = new ArrayList<Calendar>();

        all.add(ca[0]);

        for (short i = 1; i < ca.length; i++)
        {
            Calendar c = ca[i];
            boolean done = false;

            for (short j = 0; j < all.size(); j++)
            {
                Calendar cof = all.get(j);

                // Only a strictly earlier time is inserted in front, so equal times keep their
                // input order.
                if (c.before(cof))
                {
                    all.add(j, c);
                    done = true;
                    break;
                }
            }

            if (!done)
            {
                all.add(c);
            }
        }

        // Writes the sorted order back over the caller's array instead of returning a new one.
        for (short i = 0; i < ca.length; i++)
        {
            Calendar c = all.get(i);
            ca[i] = c;
        }

        return ca;
    }

    /**
     * Sets one unit's field on every Calendar. Digits with a rule get values from that rule's
     * list, and the others keep a fresh random value per Calendar. First, each distinct rule
     * string is turned into a list of padded values stored under the first digit it covers. Then
     * each Calendar's random value is overwritten digit-group by digit-group.
     */
    static Calendar[] getCalendars(Calendar[] alloutput, String unit,
                                   String[] strDis)
    {

        // Rule strings already processed; a string shared by several digits is one rule over those
        // digits and must be expanded only once.
        String[] uniquefound = new String[0];

        // One slot per digit; a slot stays null unless it is the first digit of a ruled group.
        String[][] ddig = new String[unit.length()][];

        for (short i = 0; i < strDis.length; i++)
        {
            // A null string means the digit has no rule and keeps its random value.
            if (strDis[i] == null)
            {
                continue;
            }

            String si = strDis[i];

            if (u.findString(uniquefound, si) < 0)
            {
                uniquefound = u.addString(uniquefound, si);

                int[] per = new int[]
                {
                    i
                };

                // Collects every later digit with the same rule string. Example: {null, r|10|50,
                // r|10|50, null} gives per {1,2}.
                for (short h = (short)(i + 1); h < strDis.length; h++)
                {
                    if (si.equals(strDis[h]))
                    {
                        per = u.addint(per, h);
                    }
                }

                // A combined range-and-increment rule has the form r|lo|hi&i|step, so splitting on
                // & gives two parts; every other rule stays a single part.
                String[] sie = u.splitString(si, "&");

                boolean normal = false;
                boolean inc = false;
                boolean exci = false;

                // Classifying by the first letter works because the value lists made by the rule
                // class hold only digits and commas; an r or i tag marks the other two kinds.
                if (sie.length > 1)
                {
                    exci = true;
                    inc = true;
                }
                else if (si.startsWith("r"))
                {
                    exci = true;
                }
                else if (si.startsWith("i"))
                {
                    inc = true;
                }
                else
                {
                    normal = true;
                }

                if (normal)
                {
                    // plain list of values
                    ddig = fillValue(ddig, per, si);
                }
                else
                {
                    int[] minmax = null;

                    // The range bounds are the second and third fields of the r part, so r|06|18
                    // gives minmax {6, 18}; parseInt accepts the zero padding.
                    if (exci)
                    {
                        //restricted range
                        String[] minmaxs
                            = u.splitString(sie[0]);

                        minmax = new int[2];

                        minmax[0] = Integer.parseInt(minmaxs[1]);
                        minmax[1] = Integer.parseInt(minmaxs[2]);
                    }

                    // Worked example: hour digits {0,1} with r|06|18&i|4. The digit bounds give 0
                    // to 29, which the rule narrows to 6 to 18; the increment then keeps {6, 10,
                    // 14, 18}.
                    int[] rp = getRange(per, unit, minmax);

                    // A range without an increment is handed to u.shuffle. With an increment the
                    // list stays in ascending order, so doInc steps through values in order.
                    if (!inc)
                    {
                        rp = u.shuffle(rp);
                    }

                    int iin = 1;

                    if (inc)
                    {
                        String inci = null;

                        // the increment follows the range when both are given
                        if (sie.length > 1)
                        {
                            // In the combined form the step is the second field of the part after
                            // &; in i|4 alone it is the second field of the whole string.
                            inci = u.splitString(sie[1])[1];
                        }
                        else
                        {
                            inci = u.splitString(si)[1];
                        }

                        iin = Integer.parseInt(inci);

                        rp = doInc(rp, iin);
                    }

                    // Values are turned into strings so fillValues can zero-pad them to the
                    // group's width.
                    String[] fi = new String[rp.length];

                    for (short h = 0; h < rp.length; h++)
                    {
                        fi[h] = String.valueOf(rp[h]);
                    }

                    ddig = fillValues(ddig, per, fi);
                }
            }
        }

        // One counter for the whole call. It advances once per ruled group per Calendar and is not
        // reset between Calendars, so with a single ruled group Calendar i takes value i modulo
        // the list length, for example 06, 10, 14, 18, 06 for six Calendars.
        int inc = 0;

        for (short i = 0; i < alloutput.length; i++)
        {
            // Digits not covered by any rule keep this random value, unless the spliced result
            // passes the unit's maximum.
            String rt = getRandomTime(unit);

            String output = "";

            for (short j = 0; j < ddig.length; j++)
            {
                // overwrite the digits covered by a rule
                if (ddig[j] != null)
                {
                    String[] adig = ddig[j];

                    // The modulo wraps the counter, so lists shorter than totNo repeat from the
                    // start.
                    String nd = adig[inc % (adig.length)];

                    // Writes the padded value over as many characters as it has, starting at the
                    // group's first digit. Example: random hour 21 with 8 on digit 1 gives 28.
                    rt = rt.substring(0, j) + nd
                        + rt.substring(j + (nd.length()));

                    inc++;
                }
            }

            // A high random digit beside a ruled digit can give a value past the unit's maximum,
            // such as month 19; the digits without a rule are then set to 0.
            if (Integer.parseInt(rt) > getWholeMax(unit))
            {
                // Only digits whose rule string is null are zeroed, so from the hour 28 above the
                // first digit goes to 0, giving 08. A value made entirely of ruled digits is left
                // as it is.
                for (short j = 0; j < strDis.length; j++)
                {
                    if (strDis[j] == null)
                    {
                        rt = rt.substring(0, j) + "0" + rt.substring(j + 1);
                    }
                }
            }

            // Numeric values of the Calendar field constants: YEAR is 1, MONTH 2, DAY_OF_MONTH 5,
            // HOUR_OF_DAY 11, MINUTE 12 and SECOND 13.
            int tf = 0;

            if (unit.equals(strYear))
            {
                tf = 1;
            }
            else if (unit.equals(strMonth))
            {
                tf = 2;
            }
            else if (unit.equals(strDay))
            {
                tf = 5;
            }
            else if (unit.equals(strHour))
            {
                tf = 11;
            }
            else if (unit.equals(strMinute))
            {
                tf = 12;
            }
            else if (unit.equals(strSecond))
            {
                tf = 13;
            }

            // parseInt drops the padding, so 08 sets hour 8.
            alloutput[i].set(tf, Integer.parseInt(rt));
        }

        return alloutput;
    }

    /**
     * Settings stored in the database and shared through timespec.curr: item count, which units
     * are set, per-digit rule strings and the chronology options. It is written and read with Java
     * serialization.
     */
    public static class dd implements Serializable
    {
        /**
         * Fixed so that serialized objects already stored stay readable when the class is
         * recompiled.
         */
        static final long serialVersionUID = 7422553249199601872L;

        /**
         * Default of 10 values per list; setup shows it in the item-count box, which offers 3 to
         * 12.
         */
        int totNo = 10;

        /**
         * A unit whose flag is false is skipped by getstring and keeps the base value set there.
         */
        boolean showYear = true;
        boolean showMonth = true;
        boolean showDay = true;
        boolean showHour = true;
        boolean showMinute = true;
        boolean showSecond = true;

        // one rule string per digit

        String[] ruleYear =
        {
            null, null, null, null
        };
        /**
         * Every array is sized to its unit's digit count; all-null means the whole unit is random.
         */
        String[] ruleMonth =
        {
            null, null
        };
        String[] ruleDay =
        {
            null, null
        };
        String[] ruleHour =
        {
            null, null
        };
        String[] ruleMinute =
        {
            null, null
        };
        String[] ruleSecond =
        {
            null, null
        };

        /**
         * inorder makes getstring sort its output; hideChronologyOption is only stored and shown
         * here.
         */
        public boolean inorder;
        public boolean hideChronologyOption;

    }

    /**
     * One rule over a set of digits of a unit. The constructor encodes it once into stringVal, the
     * form saved in dd and read by getCalendars and rulePanel.setupRule, and into
     * displayStringVal, the text shown in the slot.
     */
    public class rule
    {
        public int[] range = new int[2];
        public int[] increment = new int[1];
        public int[] value = new int[10];
        public String stringVal = null;
        public String displayStringVal = null;
        //Value can take more than one value, always one in range and increment. The other has Integer.MIN_VALUE for none

        public boolean[] sels;

        /**
         * len is the digit count of the unit; selectedLen is how many of those digits the rule
         * covers and sets the zero-padding of range and increment numbers.
         */
        int len;
        int selectedLen = 0;

        /**
         * The first non-null kind wins: a value list ignores range and increment; otherwise range
         * with increment, range alone, or increment alone. With all three null, both strings stay
         * null and the covered digits save as unruled.
         */
        public rule(boolean[] gsels, int[] value, int[] range, int[] increment)
        {
            this.range = range;
            this.increment = increment;
            this.value = value;

            sels = gsels;
            len = sels.length;

            // Example: sels {false, true, true, false} gives selectedLen 2, so a range of 5 to 40
            // is written as 05 and 40.
            for (short i = 0; i < len; i++)
            {
                if (sels[i])
                {
                    selectedLen++;
                }
            }

            // Entries equal to Integer.MIN_VALUE are blanks from the dialog and are skipped, so
            // values {3, MIN, 12} give 3,12. List values are not padded here; fillValue pads them
            // later.
            if (this.value != null)
            {
                String st = "";

                for (short i = 0; i < value.length; i++)
                {
                    int ix = value[i];

                    if (ix != Integer.MIN_VALUE)
                    {
                     st += ix + ",";
                    }
                }

                // Removes the trailing comma left by the loop.
                if (!st.equals(""))
                {
                    st = st.substring(0,st.length()-1);
                }

                stringVal = st;
                displayStringVal = st;
            }
            else if (this.range != null && this.increment != null)
            {
                // Example: range {5,40} with step 4 over two digits gives r|05|40&i|04 and the
                // display text 05-40 & inc 04.
                stringVal
                    = "r|" + convertToString(this.range[0]) + "|"
                    + convertToString(this.range[1]) + "&"
                    + "i|" + convertToString(this.increment[0]);

                displayStringVal
                    = (convertToString(range[0])
                    + "-"
                    + convertToString(this.range[1])) + " & "
                    + "inc " + convertToString(this.increment[0]);

            }
            else if (this.range != null)
            {
                // Example over two digits: r|05|40, shown as 05-40.
                stringVal
                    = "r|" + convertToString(this.range[0]) + "|"
                    + convertToString(this.range[1]);

                displayStringVal
                    = convertToString(this.range[0]) + "-"
                    + convertToString(this.range[1]);
            }
            else if (this.increment != null)
            {
                // Example over two digits: i|04, shown as inc 04.
                stringVal
                    = "i|" + convertToString(this.increment[0]);

                displayStringVal = "inc " + convertToString(this.increment[0]);
            }
        }

        /**
         * Zero-pads a number to the count of covered digits; a longer number is returned
         * unchanged.
         */
        String convertToString(int in)
        {
            String ss = String.valueOf(in);

            while (ss.length() < selectedLen)
            {
                ss = "0" + ss;
            }

            return ss;
        }
    }

    /**
     * Modeless dialog that builds one rule for the digits chosen in a timeUnitPanel. The user
     * picks Range and/or Increment, or Values; OK places the rule in that panel's first free slot
     * and saves through setnew.
     */
    class setRule extends JDialog
    {
        JDialog thisdia = this;

        JComboBox cbRFrom;
        JComboBox cbRTo;
        JComboBox cbIncrement;
        JComboBox cbValue1;
        JComboBox cbValue2;
        JComboBox cbValue3;
        JComboBox cbValue4;
        JComboBox cbValue5;
        JComboBox cbValue6;
        JComboBox cbValue7;
        JComboBox cbValue8;
        JComboBox cbValue9;
        JComboBox cbValue10;

        JComboBox[] cbValues;

        String unit;
        boolean[] selections;

        JRadioButton rbRange;
        JRadioButton rbIncrement;
        JRadioButton rbValue;

        JLabel lbFrom;
        JLabel lbTo;

        /**
         * Range and Increment can both be on at once, giving a combined rule; turning either on
         * clears Values.
         */
        ItemListener bglistenRange = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {

                JRadioButton jcb = (JRadioButton)e.getSource();

                if (jcb.isSelected())
                {

                    if (rbValue.isSelected())
                    {
                        rbValue.setSelected(false);
                    }
                }

                // Runs on deselection as well, so the range boxes grey out when Range is switched
                // off.
                setOn(jcb, jcb.isSelected());
            }
        };

        ItemListener bglistenIncrement = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                JRadioButton jcb = (JRadioButton)e.getSource();

                if (jcb.isSelected())
                {
                    if (rbValue.isSelected())
                    {
                        rbValue.setSelected(false);
                    }
                }

                setOn(jcb, jcb.isSelected());
            }
        };

        /**
         * Values cannot be combined with the others, so turning it on clears both Range and
         * Increment.
         */
        ItemListener bglistenValue = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                JRadioButton jcb = (JRadioButton)e.getSource();

                if (jcb.isSelected())
                {
                    if (rbRange.isSelected())
                    {
                        rbRange.setSelected(false);
                    }

                    if (rbIncrement.isSelected())
                    {
                        rbIncrement.setSelected(false);
                    }
                }

                setOn(jcb, jcb.isSelected());
            }
        };

        /**
         * Panel that receives the finished rule.
         */
        timeUnitPanel timePanel;

        /**
         * The choices offered depend on the unit and on the exact digit pattern in curselections,
         * which are kept for the rule's sels.
         */
        public setRule(JFrame parent, timeUnitPanel current, String unit,
                       boolean[] curselections)
        {
            super(parent);

            this.unit = unit;
            this.timePanel = current;

            // Keeps the main frame's focus-loss handler from saving and closing the frame while
            // this dialog holds the focus.
            blockClose = true;

            selections = curselections;

            // Half the screen wide, a third high, centred.
            int width = sharkStartFrame.screenSize.width / 2;
            int height = sharkStartFrame.screenSize.height / 3;

            int x = (sharkStartFrame.screenSize.width - width) / 2;
            int y = (sharkStartFrame.screenSize.height - height) / 2;

            setBounds(x, y, width, height);

            addWindowListener(
                new WindowAdapter()
                {
                    // Restores the normal focus behaviour of the main frame however the dialog
                    // closes.
                    public void windowClosed(WindowEvent e)
                    {
                        blockClose = shark_2.testing;
                    }
                }
            );

            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.NONE;

            c.weighty = 1;
            c.weightx = 1;

            c.gridx = GridBagConstraints.RELATIVE;
            c.gridy = 0;

            JPanel buttpanel = new JPanel(new GridBagLayout());

            JButton buok = new JButton(u.gettext("ok", "label"));

            // Reads whichever mode is on into the matching array and leaves the others null, so
            // the rule constructor chooses the encoding.
            buok.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent arg)
                    {
                        int[] val = null;
                        int[] range = null;
                        int[] incrementi = null;

                        if (rbValue.isSelected())
                        {
                            // All ten boxes are read, so val always has ten entries, with blanks
                            // marked by Integer.MIN_VALUE.
                            val = new int[cbValues.length];

                            for (short i = 0; i < cbValues.length; i++)
                            {
                                String ath = (String)cbValues[i].
                                    getSelectedItem();

                                // Only the extra blank entry trims to empty; the first box has no
                                // blank, so a Values rule holds at least one number.
                                if (ath.trim().equals(""))
                                {
                                    val[i] = Integer.MIN_VALUE;
                                }
                                else
                                {
                                    val[i] = Integer.parseInt(ath);
                                }
                            }
                        }
                        else
                        {
                            if (rbRange.isSelected())
                            {
                                int from = Integer.parseInt(
                                    (String)cbRFrom.getSelectedItem());
                                int to = Integer.parseInt(
                                    (String)cbRTo.getSelectedItem());

                                // Swapping lets the user pick the bounds in either order; getRange
                                // needs the lower bound first.
                                if (from > to)
                                {
                                    int t = from;
                                    from = to;
                                    to = t;
                                }

                                range = new int[]
                                {
                                    from, to
                                };
                            }

                            if (rbIncrement.isSelected())
                            {
                                int inc = Integer.parseInt(
                                    (String)cbIncrement.getSelectedItem());

                                incrementi = new int[]
                                {
                                    inc
                                };
                            }
                        }

                       // The dialog adds the rule itself; the rule takes ownership of the
                       // selections array.
                       timePanel.setNewRule(new rule(selections, val, range,
                            incrementi));

                        // Saves the new rule into curr immediately, so it is kept even if the main
                        // frame later closes through focus loss.
                        setnew();
                        thisdia.dispose();
                    }
                }
            );

            JButton bucancel = new JButton(u.gettext("cancel", "label"));

            bucancel.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent arg)
                    {
                        thisdia.dispose();
                    }
                }
            );

            buttpanel.add(buok, c);
            buttpanel.add(bucancel, c);

            JPanel rpanel = new JPanel(new GridBagLayout());

            rbRange = new JRadioButton("Range");
            rbRange.addItemListener(bglistenRange);

            rbIncrement = new JRadioButton("Increment");
            rbIncrement.addItemListener(bglistenIncrement);

            rbValue = new JRadioButton("Values");
            rbValue.addItemListener(bglistenValue);

            lbFrom = new JLabel("From");
            lbTo = new JLabel("to");

            cbRFrom = new JComboBox();
            cbRTo = new JComboBox();
            cbIncrement = new JComboBox();
            cbValue1 = new JComboBox();
            cbValue2 = new JComboBox();
            cbValue3 = new JComboBox();
            cbValue4 = new JComboBox();
            cbValue5 = new JComboBox();
            cbValue6 = new JComboBox();
            cbValue7 = new JComboBox();
            cbValue8 = new JComboBox();
            cbValue9 = new JComboBox();
            cbValue10 = new JComboBox();

            // Array form of the ten boxes for the loops that fill, enable and read them.
            cbValues = new JComboBox[]
            {
                cbValue1, cbValue2, cbValue3, cbValue4, cbValue5, cbValue6,
                cbValue7, cbValue8, cbValue9, cbValue10
            };

            // Must run after the boxes exist and before they are placed, since it replaces each
            // box's model.
            setCBValues();

            JPanel fopanel = new JPanel(new GridBagLayout());

            c.gridx = GridBagConstraints.RELATIVE;
            c.gridy = 0;

            c.insets = new Insets(0, 0, 0, 10);
            fopanel.add(lbFrom, c);
            fopanel.add(cbRFrom, c);
            fopanel.add(lbTo, c);
            c.insets = new Insets(0, 0, 0, 0);
            fopanel.add(cbRTo, c);

            c.anchor = GridBagConstraints.WEST;
            c.gridx = 0;
            c.gridy = 0;
            rpanel.add(rbRange, c);
            c.gridx = 1;
            rpanel.add(fopanel, c);

            c.gridx = 0;
            c.gridy = 1;
            rpanel.add(rbIncrement, c);
            c.gridx = 1;
            rpanel.add(cbIncrement, c);

            c.gridx = 0;
            c.gridy = 2;
            rpanel.add(rbValue, c);
            JPanel valpanel = new JPanel(new GridBagLayout());
            c.gridx = GridBagConstraints.RELATIVE;
            c.gridy = 0;

            for (short j = 0; j < cbValues.length; j++)
            {
                valpanel.add(cbValues[j], c);

                if (j < cbValues.length - 1)
                {
                    valpanel.add(new JLabel(", "), c);
                }
            }

            //put them all in a panel

            c.gridx = 1;
            c.gridy = 2;
            rpanel.add(valpanel, c);

            // Starts with no mode chosen and every box disabled until a radio button is switched
            // on.
            setOn(rbRange, false);
            setOn(rbIncrement, false);
            setOn(rbValue, false);

            c.fill = GridBagConstraints.BOTH;
            c.gridx = 0;
            c.gridy = GridBagConstraints.RELATIVE;
            c.weighty = 1;
            getContentPane().setLayout(new GridBagLayout());
            getContentPane().add(rpanel, c);
            c.weighty = 0;

            c.insets = new Insets(0, 0, 10, 0);
            getContentPane().add(buttpanel, c);
            // The dialog is modeless, so setVisible returns at once; it is shown only after the
            // contents above are added.
            setVisible(true);
        }

        /**
         * Enables or greys the inputs that belong to one radio button; the radio buttons
         * themselves stay usable.
         */
        void setOn(JRadioButton cur, boolean mode)
        {
            if (cur.equals(rbRange))
            {
                lbFrom.setForeground(mode ? Color.black : Color.gray);
                lbTo.setForeground(mode ? Color.black : Color.gray);

                cbRFrom.setEnabled(mode);
                cbRTo.setEnabled(mode);
            }
            else if (cur.equals(rbIncrement))
            {
                cbIncrement.setEnabled(mode);
            }
            else if (cur.equals(rbValue))
            {
                for (short i = 0; i < cbValues.length; i++)
                {
                    cbValues[i].setEnabled(mode);
                }
            }
        }

        /**
         * Fills the range, increment and ten value boxes for the unit and digit pattern. A single
         * digit offers that digit's own bounds. A group offers fixed ranges, such as 0 to 21 for
         * the first two year digits, 1 to 12 for both month digits, or the whole-unit maximum. A
         * pattern with no branch leaves the boxes empty; for the year, okToEnableAdd admits only
         * the ten patterns handled here.
         */
        void setCBValues()
        {
            if (unit.equals(strYear))
            {
                if (Arrays.equals(selections, new boolean[]
                {
                    true, false, false, false
                }))
                {
                    // Single first year digit: 0 to 2 for values and range, and steps from 1 up to
                    // the same maximum.
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 0),
                        timespec.getTimeDigitMax(unit, 0));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            // Boxes after the first get an extra blank entry, which OK turns into
                            // Integer.MIN_VALUE so the user can set fewer than ten values.
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 0))));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    false, true, false, false
                }))
                {
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 1),
                        timespec.getTimeDigitMax(unit, 1));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 1))));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    false, false, true, false
                }))
                {
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 2),
                        timespec.getTimeDigitMax(unit, 2));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 2))));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    false, false, false, true
                }))
                {
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 3),
                                               timespec.getTimeDigitMax(unit, 3));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 3))));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    true, true, false, false
                }))
                {
                    // First two year digits: 0 to 21, which with the unruled digits after them
                    // covers years up to 21xx.
                    String[] str = getIntRange(0, 21);

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        21)));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    true, true, true, false
                }))
                {
                    // First three year digits: 0 to 219.
                    String[] str = getIntRange(0, 219);

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        219)));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    true, true, true, true
                }))
                {
                    // All four year digits: 0 to 2199.
                    String[] str = getIntRange(0, 2199);

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        2199)));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    false, true, true, false
                }))
                {
                    // Two middle or two last year digits: 0 to 99; three last digits use 0 to 999
                    // in the next branch.
                    String[] str = getIntRange(0, 99);

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        99)));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    false, true, true, true
                }))
                {
                    String[] str = getIntRange(0, 999);

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        999)));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    false, false, true, true
                }))
                {
                    String[] str = getIntRange(0, 99);

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        99)));
                }
            }
            else if (unit.equals(strMonth))
            {
                if (Arrays.equals(selections, new boolean[]
                {
                    true, false
                }))
                {
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 0),
                        timespec.getTimeDigitMax(unit, 0));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 0))));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    true, true
                }))
                {
                    // Both month digits offer 1 to 12, while getRandomTime uses 0 to 11 for the
                    // whole month; the value is passed to Calendar.MONTH as it is.
                    String[] str = getIntRange(1, 12);

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        12)));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    false, true
                }))
                {
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 1),
                        timespec.getTimeDigitMax(unit, 1));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 1))));
                }
            }
            else if (unit.equals(strDay))
            {
                if (Arrays.equals(selections, new boolean[]
                {
                    true, false
                }))
                {
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 0),
                        timespec.getTimeDigitMax(unit, 0));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 0))));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    true, true
                }))
                {
                    // Both day digits offer 0 to 31; a day of 0 falls back to the last day of the
                    // previous month under Calendar's lenient handling.
                    String[] str = getIntRange(0, DAYWHOLEMAX);

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART, DAYWHOLEMAX)));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    false, true
                }))
                {
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 1),
                        timespec.getTimeDigitMax(unit, 1));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 1))));
                }
            }
            else if (unit.equals(strHour))
            {
                if (Arrays.equals(selections, new boolean[]
                {
                    true, false
                }))
                {
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 0),
                        timespec.getTimeDigitMax(unit, 0));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 0))));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    true, true
                }))
                {
                    // Both hour digits: 0 to 23; minutes and seconds below use 0 to 59.
                    String[] str = getIntRange(0, HOURWHOLEMAX);

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        HOURWHOLEMAX)));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    false, true
                }))
                {
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 1),
                        timespec.getTimeDigitMax(unit, 1));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 1))));
                }
            }
            else if (unit.equals(strMinute))
            {
                if (Arrays.equals(selections, new boolean[]
                {
                    true, false
                }))
                {
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 0),
                        timespec.getTimeDigitMax(unit, 0));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 0))));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    true, true
                }))
                {
                    String[] str = getIntRange(0, MINUTEWHOLEMAX);

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        MINUTEWHOLEMAX)));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    false, true
                }))
                {
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 1),
                        timespec.getTimeDigitMax(unit, 1));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 1))));
                }
            }
            else if (unit.equals(strSecond))
            {
                if (Arrays.equals(selections, new boolean[]
                {
                    true, false
                }))
                {
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 0),
                        timespec.getTimeDigitMax(unit, 0));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 0))));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    true, true
                }))
                {
                    String[] str = getIntRange(0, SECONDWHOLEMAX);

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        SECONDWHOLEMAX)));
                }
                else if (Arrays.equals(selections, new boolean[]
                {
                    false, true
                }))
                {
                    String[] str = getIntRange(timespec.getTimeDigitMin(unit, 1),
                        timespec.getTimeDigitMax(unit, 1));

                    for (short i = 0; i < cbValues.length; i++)
                    {
                        String[] cbstr;

                        if (i == 0)
                        {
                            cbstr = str;
                        }
                        else
                        {
                            cbstr = u.addString(str, " ", 0);
                        }

                        cbValues[i].setModel(new DefaultComboBoxModel(cbstr));
                    }

                    cbRFrom.setModel(new DefaultComboBoxModel(str));
                    cbRTo.setModel(new DefaultComboBoxModel(str));
                    cbIncrement.setModel(new DefaultComboBoxModel(getIntRange(INCSTART,
                        timespec.getTimeDigitMax(unit, 1))));
                }
            }
        }

        /**
         * Number strings from from to to inclusive; empty when from is greater than to.
         */
        String[] getIntRange(int from, int to)
        {
            String[] cbstr = new String[0];

            for (int i = from; i <= to; i++)
            {
                cbstr = u.addString(cbstr, String.valueOf(i));
            }

            return cbstr;
        }
    }

    /**
     * Row of radio buttons, one per letter of a unit string, not in a ButtonGroup, so any
     * combination can be on. If the panel is selectable, changes make the enclosing timeUnitPanel
     * re-check its add button. Otherwise it only displays a rule's digits.
     */
    class radioPanel extends JPanel
    {
        JRadioButton[] button;
        JLabel[] label;
        int len;
        JPanel thispan = this;
        String letters;

        // undoes any user click, so the buttons only show state
        ItemListener bglisten = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                JRadioButton jrb = ((JRadioButton)e.getSource());

                // Without removing itself, the setSelected below would fire this listener again
                // and undo its own change.
                jrb.removeItemListener(bglisten);

                boolean sel = jrb.isSelected();

                ((JRadioButton)e.getSource()).setSelected(!sel);

                jrb.addItemListener(bglisten);
            }
        };

        ItemListener bglisten2 = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Only the digit picker placed directly in a timeUnitPanel uses this listener; the
                // parent test avoids a cast failure if the panel is placed elsewhere.
                if (thispan.getParent() instanceof timeUnitPanel)
                {
                    ((timeUnitPanel)thispan.getParent()).refreshAddButton();
                }
            }
        };

        /**
         * Fixed at construction; decides which listener the buttons get and whether setSelections
         * has to detach the reverting listener.
         */
        boolean canselect;

        /**
         * text gives one button per character; showletters puts the letters above the buttons;
         * canSelect sets initial states only when its length matches text.
         */
        public radioPanel(String text, boolean showletters, boolean[] canSelect,
                          boolean canSelectNow)
        {
            super(new GridBagLayout());

            letters = text;
            canselect = canSelectNow;

            setOpaque(false);

            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.NONE;

            c.weighty = 1;
            c.weightx = 1;

            len = letters.length();
            button = new JRadioButton[len];
            label = new JLabel[len];

            JPanel inpanel = new JPanel(new GridBagLayout());
            inpanel.setOpaque(false);

            for (short i = 0; i < len; i++)
            {
                button[i] = new JRadioButton();
                button[i].setOpaque(false);
                label[i] = new JLabel(String.valueOf(letters.charAt(i)));

                c.gridx = i;
                c.gridy = 0;

                // With letters shown, the buttons move to row 1 under their letter.
                if (showletters)
                {
                    inpanel.add(label[i], c);
                    c.gridy = 1;
                }

                if (canSelect != null && canSelect.length == len)
                {
                    button[i].setSelected(canSelect[i]);
                }

                // Listeners are added after the initial setSelected, so the initial state is not
                // reverted or reported.
                if (!canselect)
                {
                    button[i].addItemListener(bglisten);
                }
                else
                {
                    button[i].addItemListener(bglisten2);
                }

                inpanel.add(button[i], c);
            }

            c.gridx = 0;
            c.gridy = GridBagConstraints.RELATIVE;

            // Invisible strip one pixel high and an eighth of the screen wide, so pickers and rule
            // rows keep a minimum width and line up.
            JPanel rpanel = new JPanel();
            Dimension ard = new Dimension(sharkStartFrame.screenSize.width / 8,
                                          1);

            rpanel.setMinimumSize(ard);
            rpanel.setPreferredSize(ard);
            rpanel.setOpaque(false);
            add(rpanel, c);

            add(inpanel, c);
        }

        /**
         * True when at least one digit button is on.
         */
        public boolean areAnySelected()
        {
            boolean[] chosen = getSelections();

            boolean anyselected = false;

            for (short i = 0; i < chosen.length; i++)
            {
                if (chosen[i])
                {
                    anyselected = true;
                    break;
                }
            }

            return anyselected;
        }

        public void clearSelections()
        {
            for (short i = 0; i < len; i++)
            {
                button[i].setSelected(false);
            }
        }

        /**
         * Snapshot of the button states in digit order, one entry per letter.
         */
        public boolean[] getSelections()
        {
            boolean[] si = new boolean[len];

            for (short i = 0; i < len; i++)
            {
                si[i] = button[i].isSelected();
            }

            return si;
        }

        /**
         * Enables or disables the buttons and greys the letters; the selection states are not
         * changed.
         */
        public void setOn(boolean show)
        {
            for (short i = 0; i < len; i++)
            {
                button[i].setEnabled(show);
                label[i].setForeground(show ? Color.black : Color.gray);
            }
        }

        /**
         * For display-only panels the reverting listener is detached around each change, otherwise
         * a programmatic change would be undone at once. sel must have at least len entries.
         */
        public void setSelections(boolean[] sel)
        {
            for (short i = 0; i < len; i++)
            {
                if (!canselect)
                {
                    button[i].removeItemListener(bglisten);
                }

                button[i].setSelected(sel[i]);

                if (!canselect)
                {
                    button[i].addItemListener(bglisten);
                }
            }
        }
    }

    /**
     * One rule slot: a display-only digit row, the rule text and a delete button. active marks a
     * slot holding a rule; setNewRule and setupRule fill the first inactive slot.
     */
    class singleRulePanel extends JPanel
    {

        int sw = sharkStartFrame.mainFrame.getWidth();
        int sh = sharkStartFrame.mainFrame.getHeight();

        /**
         * Button size from the main frame width; for a width of 1280, 1280*14/22 is 814 and 814/40
         * is 20 pixels.
         */
        int buttondim = sw * 14 / 22 / 40;
        int buttonimdim = (buttondim - (buttondim / 5));

        public radioPanel rp;
        String strRule;
        JLabel lbRule;
        JPanel thispanel = this;
        JButton btDelete;
        boolean active = false;
        rule r;

        String letters;

        public singleRulePanel(String text, boolean[] curSels, String ruleDes)
        {
            super(new GridBagLayout());

            letters = text;

            setOpaque(false);

            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;

            c.weighty = 1;
            c.weightx = 1;

            c.gridx = GridBagConstraints.RELATIVE;
            c.gridy = 0;

            // Display-only row; the initial array is ignored for two-digit units because its
            // length does not match, which makes no difference since all entries are false.
            rp = new radioPanel(letters, false,
                                new boolean[]
                {
                    false, false, false, false
                }, false);
            lbRule = new JLabel(ruleDes);

            btDelete = new JButton();

            Image img = Toolkit.getDefaultToolkit().getImage(
                sharkStartFrame.publicPathplus + "sprites"
                + sharkStartFrame.separator + "deleteON_il48.png");
            ImageIcon icon =
                new ImageIcon(img.getScaledInstance(buttondim, buttondim,
                Image.SCALE_SMOOTH));

            // Empties the slot, then saves, so the rule disappears from curr's per-digit strings
            // at once.
            btDelete.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent arg)
                    {
                        setOn(false);
                        setnew();
                    }
                }
            );

            btDelete.setMinimumSize(new Dimension(buttondim, buttondim));
            btDelete.setPreferredSize(new Dimension(buttondim, buttondim));

            btDelete.setIcon(icon);

            c.insets = new Insets(0, 0, 0, 5);
            c.weightx = 0;

            add(rp, c);

            c.weightx = 1;

            add(lbRule, c);

            c.insets = new Insets(0, 0, 0, 0);

            c.weightx = 0;
            c.anchor = GridBagConstraints.EAST;

            add(btDelete, c);

            setOn(false);
        }

        /**
         * Marks the slot active before setOn, because setOn(true) enables the controls only for an
         * active slot.
         */
        public void setRule(rule r)
        {
            active = true;
            this.r = r;

            // setOn clears the digit row, so the rule's digits must be set after it.
            setOn(true);
            rp.setOn(true);
            rp.setSelections(r.sels);

            lbRule.setText(r.displayStringVal);

            btDelete.setEnabled(true);
        }

        /**
         * Turning off empties the slot for good: it becomes inactive, its digits clear and the
         * label reverts. Turning on re-enables only a slot that already holds a rule; an empty
         * slot stays grey.
         */
        public void setOn(boolean onoff)
        {
            if (!onoff)
            {
                active = false;
            }

            btDelete.setEnabled(onoff && active);

            rp.setEnabled(onoff && active);

            boolean[] noneselected = new boolean[letters.length()];

            for (short i = 0; i < noneselected.length; i++)
            {
                noneselected[i] = false;
            }

            rp.setSelections(noneselected);

            lbRule.setForeground( (onoff && active) ? Color.black : Color.gray);

            if (!onoff || !active)
            {
                lbRule.setText(strNoRuleSet);
            }
        }
    }

    /**
     * Fixed set of rule slots for one unit, one per digit, the most a unit can need because rules
     * may not share digits. It rebuilds slots from saved per-digit strings and reports which
     * digits are already covered.
     */
    class rulePanel extends JPanel
    {
        JPanel thispanel = this;

        public singleRulePanel[] rules;

        int len;

        public rulePanel(String text)
        {
            super(new GridBagLayout());

            setOpaque(false);

            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;

            c.weighty = 1;
            c.weightx = 1;

            c.gridx = 0;
            c.gridy = GridBagConstraints.RELATIVE;

            len = text.length();

            // Four slots for the year, two for the other units.
            rules = new singleRulePanel[len];

            boolean[] none = new boolean[len];

            for (short i = 0; i < len; i++)
            {
                none[i] = false;
            }

            c.weightx = 0;

            for (short i = 0; i < len; i++)
            {
                rules[i] = new singleRulePanel(text, none, "    ")
                    ;
                add(rules[i], c);
            }

        }

        /**
         * Starts grouping at digit 0 with no digits excluded.
         */
        public void setupRules(String[] se)
        {
            setupRules(se, 0, null);

        }

        /**
         * Recursive grouping: from index fr, take the first non-null string not yet handled,
         * gather every digit with the same string, make one rule of them, then recurse past that
         * first digit with the handled digits excluded. Example: {a, b, a, null} gives a on {0,2},
         * then b on {1}, then stops.
         */
        void setupRules(String[] se, int fr, int[] comp)
        {
            if (comp == null)
            {
                comp = new int[0];
            }

            // digits sharing the same rule string become one rule

            int[] ino = new int[0];
            int end = se.length;

            String matcha = null;

            // Excluded digits are skipped first, so a string already turned into a rule is not
            // matched again further along.
            for (short i = (short)fr; i < se.length; i++)
            {
                if (u.inlist(comp, i))
                {
                    continue;
                }

                if (se[i] != null && matcha == null)
                {
                    matcha = se[i];
                    end = i;

                    if (!u.inlist(comp, i))
                    {
                        ino = u.addint(ino, i);
                    }
                }
                else if (se[i] != null && se[i].equals(matcha))
                {
                    if (!u.inlist(comp, i))
                    {
                        ino = u.addint(ino, i);
                    }

                }
            }

            // No string left means every ruled digit has a slot and recursion ends.
            if (matcha != null)
            {
                setupRule(matcha, ino);

                // digits already handled are skipped from now on
                int[] comb = u.addint(ino, comp);

                // Recursion stops when the matched digit is the last one.
                if (end + 1 <= se.length - 1)
                {
                    setupRules(se, (end + 1), comb);
                }
            }
        }

        /**
         * Rebuilds a rule object from its saved string and shows it in the first free slot; if
         * every slot is taken the string is dropped. The new rule's constructor re-encodes it, so
         * the saved string is rebuilt in the same form.
         */
        void setupRule(String spec, int[] ino)
        {
            int no = -1;

            //find no from the first open set

            for (short i = 0; i < rules.length; i++)
            {
                if (!rules[i].active)
                {
                    no = i;
                    break;
                }
            }

            if (no < 0)
            {
                return;
            }

            boolean[] beselected = new boolean[len];

            for (short i = 0; i < len; i++)
            {
                if (u.inlist(ino, i))
                {
                    beselected[i] = true;
                }
            }

            // A combined rule splits into its r and i parts and fills both ran and inc; a value
            // list has no &, so it stays one part.
            String[] sta = u.splitString(spec, "&");

            int[] val = null;
            int[] ran = null;
            int[] inc = null;

            for (short i = 0; i < sta.length; i++)
            {
                if (sta[i].startsWith("r"))
                {
                    //range - find two values

                    String[] parts = u.splitString(sta[i]);

                    ran = new int[]
                    {
                        Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2])
                    };

                }
                else if (sta[i].startsWith("i"))
                {
                    //increment

                    String[] parts = u.splitString(sta[i]);

                    inc = new int[]
                    {
                        Integer.parseInt(parts[1])
                    };
                }
                else
                {
                    //else value list

                    String[] parts = u.splitString(sta[i], ',');

                    val = new int[parts.length];

                    for (short j = 0; j < val.length; j++)
                    {
                        try
                        {
                            // An entry that does not parse stays 0, the default of a new int
                            // array.
                            val[j] = Integer.parseInt(parts[j]);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }

            rule ru = new rule(beselected, val, ran, inc);

            rules[no].setRule(ru);
        }

        /**
         * Turns every slot on or off; turning off empties them, as in singleRulePanel.setOn.
         */
        public void setOn(boolean show)
        {
            for (short i = 0; i < len; i++)
            {
                rules[i].setOn(show);
            }
        }

        /**
         * Digits covered by any active rule; okToEnableAdd uses it to forbid a second rule on the
         * same digit.
         */
        public boolean[] getOverallSelected()
        {
            boolean[] covered = new boolean[len];

            for (short i = 0; i < len; i++)
            {
                covered[i] = false;
            }

            for (short i = 0; i < rules.length; i++)
            {
                if (rules[i].active)
                {
                    boolean[] its
                        = rules[i].rp.getSelections();

                    for (short j = 0; j < its.length; j++)
                    {
                        if (its[j])
                        {
                            covered[j] = true;
                        }
                    }
                }
            }

            return covered;
        }

    }

    /**
     * One unit's row: a checkbox that includes or excludes the unit, a selectable digit picker, an
     * add button that opens setRule for the picked digits, and below them the unit's rulePanel.
     */
    class timeUnitPanel extends JPanel
    {

        int sw = sharkStartFrame.mainFrame.getWidth();
        int sh = sharkStartFrame.mainFrame.getHeight();

        int buttondim = sw * 14 / 22 / 40;
        int buttonimdim = (buttondim - (buttondim / 5));

        radioPanel rp;
        String strRule;
        JLabel lbRule;
        JPanel thispanel = this;
        public JCheckBox jcb;
        /**
         * The selectable digit picker; its selection feeds the add dialog and is cleared after
         * each added rule.
         */
        radioPanel radio;
        String unit;

        public JButton jbAdd;
        public rulePanel rpanel;

        public timeUnitPanel(String unit)
        {
            super(new GridBagLayout());

            this.unit = unit;

            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;

            c.weighty = 1;
            c.weightx = 0;

            int len = unit.length();

            boolean[] nosels = new boolean[len];

            for (short i = 0; i < len; i++)
            {
                nosels[i] = false;
            }

            jcb = new JCheckBox();
            // Units start included; setup then sets each checkbox from curr.
            jcb.setSelected(true);
            jcb.setOpaque(false);

            // Switching a unit off while it still has rules asks for confirmation first; when the
            // prompt returns false the checkbox is set back on and the panel is left unchanged.
            jcb.addActionListener(
                new ActionListener()
            {
                public void actionPerformed(ActionEvent arg)
                {
                    boolean turnon = jcb.isSelected();
                    boolean anyrules = false;

                    for (short j = 0; j < rpanel.rules.length; j++)
                    {
                        if (rpanel.rules[j].active)
                        {
                            anyrules = true;
                            break;
                        }
                    }

                    if (!turnon && anyrules)
                    {
                        if (!u.yesnomess("timespec_deleterule"))
                        {
                            jcb.setSelected(true);
                            return;
                        }
                    }

                    // Switching off also empties every rule slot through rpanel.setOn.
                    setOn(turnon);
                }
            }
        );

            jbAdd = new JButton();
            // Selectable and labelled with the unit letters, so any change in it re-checks the add
            // button.
            radio = new radioPanel(unit, true, nosels, true);

            Image img = Toolkit.getDefaultToolkit().getImage(
                sharkStartFrame.publicPathplus + "sprites"
                + sharkStartFrame.separator + "add_il48.png");
            ImageIcon icon =
                new ImageIcon(img.getScaledInstance(buttondim, buttondim,
                Image.SCALE_SMOOTH));

            // The dialog gets a copy of the current digit selection as a fresh array from
            // getSelections.
            jbAdd.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent arg)
                    {
                        // the dialog adds the rule itself when confirmed
                        setRule nrframe = new setRule(thisframe,
                            (timeUnitPanel)thispanel, unit, getSelections());
                    }
                }
            );

            jbAdd.setMinimumSize(new Dimension(buttondim, buttondim));
            jbAdd.setPreferredSize(new Dimension(buttondim, buttondim));

            jbAdd.setIcon(icon);

            // Starts disabled until a valid digit selection exists.
            jbAdd.setEnabled(false);

            c.insets = new Insets(0, 0, 0, 5);

            c.gridx = 0;
            c.gridy = 0;

            add(jcb, c);

            c.gridx = 1;
            add(radio, c);

            c.gridx = 2;

            c.insets = new Insets(0, 0, 0, 0);

            add(jbAdd, c);

            c.gridx = 3;
            c.gridy = 1;

            // Placed one row down in a later column, so the rule slots sit under and to the right
            // of the picker.
            add(rpanel = new rulePanel(unit), c);
        }

        public void refreshAddButton()
        {
            jbAdd.setEnabled(okToEnableAdd());
        }

        /**
         * Adding is allowed only when at least one digit is picked, the year pattern is one of
         * yearAllowedPattern (other units accept any pattern), and none of the picked digits
         * already has a rule. Example: with a year rule on digits {1,2}, picking {2,3} overlaps on
         * digit 2 and is refused.
         */
        public boolean okToEnableAdd()
        {
            boolean anyunit = radio.areAnySelected();
            boolean goodpattern = false;

            boolean[] curselections = getSelections();

            if (unit.equals(strYear))
            {
                for (short i = 0; i < yearAllowedPattern.length; i++)
                {
                    if (Arrays.equals(yearAllowedPattern[i], curselections))
                    {
                        goodpattern = true;
                        break;
                    }
                }
            }
            else
            {
                goodpattern = true;
            }

            // Digits already taken by active slots.
            boolean[] selected = rpanel.getOverallSelected();

            boolean anyoverlap = false;

            for (short i = 0; i < curselections.length; i++)
            {
                if (curselections[i] && selected[i])
                {
                    anyoverlap = true;
                    break;
                }
            }

            return (goodpattern && anyunit && !anyoverlap);
        }

        /**
         * Because okToEnableAdd forbids overlapping digits and every rule covers at least one
         * digit, there are never more active rules than slots, so a free slot is found whenever
         * the add button is usable. The local variable named curr hides the static timespec.curr
         * inside this method.
         */
        public void setNewRule(rule r)
        {
            //loop through the rules, and find the first rule that is not active
            singleRulePanel curr = null;

            for (short i = 0; i < rpanel.rules.length; i++)
            {
                if (!rpanel.rules[i].active)
                {
                    curr = rpanel.rules[i];
                    break;
                }
            }

            curr.setRule(r);

            boolean[] allfalse = new boolean[unit.length()];

            for (short i = 0; i < allfalse.length; i++)
            {
                allfalse[i] = false;
            }

            // Clearing the picker makes bglisten2 re-check the add button, so it switches off
            // until new digits are picked.
            radio.setSelections(allfalse);

            refreshAddButton();
        }

        /**
         * The add button is re-checked first, using the selection before any clearing; switching
         * off also clears the picker and empties the rule slots.
         */
        void setOn(boolean show)
        {
            refreshAddButton();

            radio.setOn(show);
            rpanel.setOn(show);

            if (!show)
            {
                radio.clearSelections();
            }

            setBackground(show ? Color.lightGray : sharkStartFrame.defaultbg);
        }

        public boolean getShow()
        {
            return (jcb.isSelected());
        }

        boolean[] getSelections()
        {
            return radio.getSelections();
        }

        /**
         * Active rules in slot order, or null when there are none; rulesToSaveStrings accepts the
         * null.
         */
        public rule[] getRules()
        {
            //collect the active rules in order

            rule[] currRules = null;

            for (short i = 0; i < rpanel.rules.length; i++)
            {
                singleRulePanel current = rpanel.rules[i];

                if (current.active)
                {
                    if (currRules == null)
                    {
                        currRules = new rule[]
                        {
                            current.r
                        };
                    }
                    else
                    {
                        currRules = addrule(currRules, rpanel.rules[i].r);
                    }
                }
            }

            return currRules;
        }

        /**
         * Returns a new array one longer with tadd at the end; a null array gives a one-element
         * array.
         */
        rule[] addrule(rule[] current, rule tadd)
        {
            if (current == null)
            {
                return new rule[]
                {
                    tadd
                };
            }

            short noorig = (short)current.length;

            rule[] grown = new rule[noorig + 1];

            System.arraycopy(current, 0, grown, 0, noorig);

            grown[noorig] = tadd;

            current = grown;

            return current;
        }
    }

}
