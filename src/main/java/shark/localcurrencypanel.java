/*
 * Lets the user pick, and in universal mode define, the currency the program uses for money. Each
 * currency is one comma-separated string: name, font, major symbol, minor symbol, then coin
 * values. The list joins the built-in entries from the text resources with custom entries stored
 * in the options database, and only custom entries (index at or above normal) can be changed or
 * deleted. Edits go into a details panel: update() flags them, and check() validates them and
 * writes them back into avail and the database through save(). The chosen currency is stored as a
 * student option, queued for a group of users, or kept as the universal default, and the games and
 * word tree are then rebuilt.
 */
package shark;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class localcurrencypanel extends JPanel
{
    /**
     * Shared by every instance of the panel.
     */
    static JComboBox ret;
    JList list;
    /**
     * Every entry is a full comma-separated currency string; built-in entries come first, followed
     * by custom ones.
     */
    String[] avail;
    mlabel_base lab1;
    JButton ok,cancel,remove,def,newb,delete,change,font, nofont,save,undo;
    JPanel pp,ppa,ppb,ppdet0,ppdet1,ppdet2,ppdet,ppdet3,ppdet012,ppdet3a;
    mlabel_base ppdethead, ppdetfont;
    String ppdetfont1,ppdetfont2;
    JLabel namelab;
    /**
     * Number of built-in entries at the front of avail; indexes at or above this are custom and
     * editable.
     */
    int normal;
    /**
     * Check boxes that run parallel to coins, so coin[i] toggles the value coins[i].
     */
    JCheckBox coin[];
    int coins[];
    /**
     * Index into avail of the entry being shown or edited; setupSelection can set it to -1.
     */
    int curr;
    /**
     * Set when Cancel closes the dialog with no details open.
     */
    boolean cancelled;
    /**
     * changed marks unsaved edits in the details panel; choosingfont and messaging stop the dialog
     * from closing itself while a font chooser or message box has focus.
     */
    boolean changed, choosingfont, messaging;
    JTextField name;
    JComboBox major, minor;
    JLabel majorlab,minorlab,coinlab;
    /**
     * Font for the edited currency's symbols; check() stores it as an empty field when it equals
     * the default word font.
     */
    String fontname;
    /**
     * Candidate symbols for the major and minor combo boxes, built once by setnew() and shared by
     * all instances; check() puts new symbols at the front.
     */
    static String[] world_currencies, minor_currencies;
    /**
     * oldfont keeps the combo box's original font so its size can be reused; boxfont is the font
     * built from fontname.
     */
    Font oldfont, boxfont;
    /**
     * True when the panel edits the default for everyone, which adds the details panel and the
     * new, change and delete buttons.
     */
    boolean universal;
    GridBagConstraints grid=new GridBagConstraints();
    JDialog owner;
    /**
     * Users that per-user selections apply to; must be set before the list is clicked when there
     * is no owner dialog.
     */
    public String[] users;
    settings setting;

    /**
     * List renderer that shows only the name field of a currency string, with a white background
     * unless the row is selected.
     */
    public static class lpainter extends JLabel implements ListCellRenderer
    {
        String item;
        FontMetrics m;

        lpainter()
        {
            setOpaque(true);
        }

        public Component getListCellRendererComponent
        (
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus
        )
        {
            item=(String) value;
            setBackground(
                isSelected?
                    (list.getSelectionBackground()):
                    (Color.white)
            );
            // Cuts the string at its first comma, so a row such as "Pound,,£,p,50,20" shows as
            // "Pound".
            setText(
                item.substring(0,item.indexOf(','))
            );
            return this;
        }
    }

    /**
     * A null owner means the panel is embedded in another window rather than shown in its own
     * dialog, which changes the buttons and what a click on the list does.
     */
    public localcurrencypanel(JDialog owner, boolean universal, settings setting)
    {
        super();
        this.setting=setting;
        this.universal=universal;
        this.owner=owner;
        init();
    }

    /**
     * Builds the widgets and lays them out according to universal and owner, then wires every
     * listener; it finishes with clear() so the details panel starts hidden.
     */
    void init()
    {
        // Descending coin values; the string of a new entry uses these same numbers.
        coins=new int [] {50,25,20,10,5,2,1};
        coin=new JCheckBox[coins.length];
        normal=u.splitString(u.gettext("fraction_units","currencies")).length;
        // The same built-ins-plus-custom list is rebuilt by cancel, undo and currency(), so all of
        // them must keep this order.
        avail=u.addString
        (
            u.splitString(u.gettext("fraction_units","currencies")),
            (String[]) db.find
                (
                    sharkStartFrame.optionsdb,
                    "currency_list",
                    (byte) 11
                )
        );
        lab1=u.mlabel(universal?"localcurrency2":"localcurrency");
        // A per-user panel with no dialog starts at the first entry; setupSelection picks the real
        // one later.
        if (!universal && owner==null)
        {
            curr=0;
        }
        else
        {
            // Otherwise selects the entry for the current student or, in universal mode, the
            // stored default.
            curr=u.findString(avail,currency(universal));
        }
        ok=u.sharkButton("localcurrencyok");
        cancel=u.sharkButton("localcurrencycancel");
        remove=u.sharkButton("currency_remove");
        def=u.sharkButton("localcurrency_def");
        newb=u.sharkButton("currency_new");
        delete=u.sharkButton("currency_delete");
        change=u.sharkButton("currency_change");
        save=u.sharkButton("currency_save");
        undo=u.sharkButton("currency_undo");
        font=u.sharkButton("currency_font");
        nofont=u.sharkButton("currency_nofont");
        namelab=u.label("currency_name");
        name=new JTextField(20);
        majorlab=u.label("currency_major");
        major=new JComboBox();
        oldfont=major.getFont();
        minorlab=u.label("currency_minor");
        minor=new JComboBox();
        coinlab=u.label("currency_coins");
        ppdethead=u.mlabel("currency_newhead");
        ppdetfont1=u.gettext("currency_font","fontnorm");
        ppdetfont2=u.gettext("currency_font","fontis");
        ppdetfont=new mlabel_base(ppdetfont1);
        pp=new JPanel(new GridBagLayout());
        ppa=new JPanel(new GridBagLayout());
        ppb=new JPanel(new GridBagLayout());
        ppdet=new JPanel(new GridBagLayout());
        ppdet0=new JPanel(new GridBagLayout());
        ppdet1=new JPanel(new GridBagLayout());
        ppdet2=new JPanel(new GridBagLayout());
        ppdet012=new JPanel(new GridBagLayout());
        ppdet3=new JPanel(new GridBagLayout());
        ppdet3a=new JPanel(new GridBagLayout());
        this.setLayout(new GridBagLayout());
        for (int i=0; i<coins.length; i++)
        {
            coin[i]=new JCheckBox(String.valueOf(coins[i]));
            coin[i].setOpaque(false);
            // Ticking a coin counts as an edit, which enables save and undo.
            coin[i].addActionListener
            (
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent ev)
                    {
                        update();
                    }
                }
            );
        }
        grid.weightx=1;
        grid.weighty=1;
        grid.gridx=0;
        grid.gridy=GridBagConstraints.RELATIVE;
        grid.anchor=GridBagConstraints.CENTER;
        grid.fill=GridBagConstraints.NONE;
        list=new JList(avail);
        list.setBorder(BorderFactory.createLineBorder(Color.darkGray,2));
        list.setCellRenderer(new lpainter());
        list.setSelectedIndex(curr);
        // The list and its heading are grouped in their own panel so the heading's bottom inset
        // adds space only under the heading.
        JPanel ppp=new JPanel(new GridBagLayout());
        grid.insets=new Insets(0,0,20,0);
        ppp.add(lab1,grid);
        grid.insets=new Insets(0,0,0,0);
        ppp.add(list,grid);
        this.add(ppp,grid);
        grid.weighty=1;
        grid.fill=GridBagConstraints.HORIZONTAL;
        this.add(pp,grid);
        grid.fill=GridBagConstraints.NONE;
        // The details editor is built only in universal mode; ppdet, ppdet012 and ppdet3 stack
        // their children vertically because gridy is RELATIVE here.
        if (universal)
        {
            ppdet.setBorder(BorderFactory.createEtchedBorder());
            ppdet.add(ppdethead,grid);
            ppdethead.centre=true;
            grid.anchor=GridBagConstraints.WEST;
            ppdet012.add(ppdet0,grid);
            ppdet012.add(ppdet1,grid);
            ppdet012.add(ppdet2,grid);
            grid.anchor=GridBagConstraints.CENTER;
            ppdet.add(ppdet012,grid);
            grid.fill=GridBagConstraints.HORIZONTAL;
            ppdet.add(ppdet3,grid);
            ppdet.add(ppdetfont,grid);
            ppdet.add(ppb,grid);
            ppb.setOpaque(false);
            ppdet0.setOpaque(false);
            ppdet012.setOpaque(false);
            ppdet1.setOpaque(false);
            ppdet2.setOpaque(false);
            ppdet3.setOpaque(false);
            ppdet3a.setOpaque(false);
            ppdetfont.setOpaque(false);
            ppdethead.setOpaque(false);
            ppdetfont.centre=true;
            ppdet.setBackground(new Color(255,192,192));
            grid.fill=GridBagConstraints.NONE;
            // From here on, gridy 0 with RELATIVE gridx puts the fields, labels and coin boxes in
            // a row.
            grid.gridx=GridBagConstraints.RELATIVE;
            grid.gridy=0;
            ppdet0.add(name,grid);
            ppdet0.add(namelab,grid);
            ppdet1.add(major,grid);
            major.setEditable(true);
            minor.setEditable(true);
            ppdet1.add(majorlab,grid);
            ppdet2.add(minor,grid);
            ppdet2.add(minorlab,grid);
            grid.anchor=GridBagConstraints.CENTER;
            for (int i=0; i<coins.length; i++)
            {
                ppdet3a.add(coin[i],grid);
            }
            // Goes back to vertical stacking, so the coin label sits above its row of boxes.
            grid.gridx=0;
            grid.gridy=GridBagConstraints.RELATIVE;
            ppdet3.add(coinlab,grid);
            ppdet3.add(ppdet3a,grid);
            ppdet.setVisible(curr>=normal);
        }
        grid.fill=GridBagConstraints.HORIZONTAL;
        this.add(pp,grid);
        if (universal)
        {
            this.add(ppa,grid);
            grid.fill=GridBagConstraints.BOTH;
            this.add(ppdet,grid);
        }
        // Button bars are laid out in one row.
        grid.gridx=GridBagConstraints.RELATIVE;
        grid.gridy=0;
        grid.fill=GridBagConstraints.NONE;
        // A universal panel shows a set-default button, a dialog shows OK, and an embedded
        // per-user panel shows neither; remove is always present.
        if (universal)
        {
            pp.add(def,grid);
        }
        else if (owner!=null)
        {
            pp.add(ok,grid);
        }
        pp.add(remove,grid);
        if (owner!=null)
        {
            pp.add(cancel,grid);
        }
        if (universal)
        {
            ppa.add(newb,grid);
            ppa.add(change,grid);
            ppa.add(delete,grid);
            ppb.add(font,grid);
            ppb.add(nofont,grid);
            ppb.add(save,grid);
            ppb.add(undo,grid);
            font.setBackground(Color.yellow);
            nofont.setBackground(Color.yellow);
            save.setBackground(Color.yellow);
            undo.setBackground(Color.yellow);
        }
        list.addMouseListener //single click
        (
            new MouseAdapter()
            {
                public void mousePressed(MouseEvent ev)
                {
                    // Embedded per-user panel: if the only user is the student now signed in, the
                    // choice takes effect at once; otherwise it is queued for all listed users.
                    if (owner==null)
                    {
                        if (users.length==1 && users[0].equals(sharkStartFrame.studentList[sharkStartFrame.currStudent].name))
                        {
                            student.setOption("s_currency",(String)list.getSelectedValue());
                            sharkStartFrame.mainFrame.wordTree.font=null;
                            //games set up dependent on currency units
                            sharkStartFrame.mainFrame.setupgames();
                            sharkStartFrame.mainFrame.wordTree.buildTree();
                            sharkStartFrame.mainFrame.wordTree.
                            repaint();
                        }
                        else
                        {
                            student.queueupdate(users,new String[] {"currency",(String)list.getSelectedValue()});
                        }
                    }
                    else if (check())
                    {
                        curr=list.getSelectedIndex();
                        clear();
                    }
                    else
                    {
                        list.setSelectedIndex(curr);
                    }
                }
            }
        );
        list.addListSelectionListener
        (
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent ev)
                {
                    // Keeps the enabled state of the remove button in step with the selected row.
                    setButtons((String)list.getSelectedValue());
                }
            }
        );
        font.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // Set before the chooser opens so that the dialog losing focus to it does not
                    // dispose the dialog; update() clears it again.
                    choosingfont=true;
                    new FontChooser
                    (
                        u.gettext("currency_font","choosefont"),
                        boxfont,
                        null,
                        null,
                        null,
                        false,
                        false,
                        owner
                    )
                    {
                        public void update()
                        {
                            fontname=chosenfont.getName(); //loses size, but we don't use it
                            setfonts();
                            changed=true;
                            choosingfont=false;
                        }
                    };
                }
            }
        );
        nofont.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // Going back to the default font name makes check() store an empty font field.
                    fontname=sharkStartFrame.defaultwordfontname();
                    changed=true;
                    setfonts();
                }
            }
        );
        change.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // clear() hides the panel and resets the buttons, then setnew() fills the
                    // editor from avail[curr] and shows it again.
                    clear();
                    setnew();
                }
            }
        );
        save.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // After a successful check() and save the list data is replaced, so the saved
                    // entry is found again by the name it starts with; if none matches, i equals
                    // the list size and the JList ignores that index.
                    if (check())
                    {
                        clear();
                        int i=0;
                        for
                        (
                            ;
                            (i<list.getModel().getSize()) &&
                            (!((String) list.getModel().getElementAt(i)).
                            startsWith(name.getText()+','));
                            i++
                        );
                        list.setSelectedIndex(i);
                    }
                }
            }
        );
        major.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    update();
                }
            }
        );
        minor.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    update();
                }
            }
        );
        def.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    if (check())
                    {
                        // Stores the whole selected currency string as the default for everyone
                        // under the "currency_" key, then refreshes the active currency and the
                        // word tree.
                        db.update
                        (
                            sharkStartFrame.optionsdb,
                            "currency_",
                            avail[curr],
                            (byte) 11
                        );
                        fractionspec.currency=get();
                        if (owner!=null)
                        {
                            owner.dispose();
                        }
                        sharkStartFrame.mainFrame.wordTree.font=null;
                        sharkStartFrame.mainFrame.wordTree.buildTree();
                        sharkStartFrame.mainFrame.wordTree.repaint();
                    }
                }
            }
        );
        newb.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // Appends a blank custom entry (empty name, font and symbols, with coins
                    // 50,20,10,5,2,1), makes it current and opens it for editing.
                    if (check())
                    {
                        list.setListData(avail=u.addString(avail,",,,,50,20,10,5,2,1"));
                        list.setSelectedIndex(curr=avail.length-1);
                        clear();
                        setnew();
                        list.validate();
                    }
                }
            }
        );
        delete.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // Keeps the dialog open while the yes/no box has focus.
                    messaging=true;
                    if (u.yesnomess("currency_delete",owner))
                    {
                        avail=u.removeString(avail,curr);
                        list.setListData(avail);
                        // Clamps the selection to the new last entry when the deleted entry was at
                        // the end of the list.
                        list.setSelectedIndex(curr=Math.min(curr,avail.length-1));
                        save();
                        clear();
                        list.validate();
                    }
                    messaging=false;
                    // If nothing is selected after the dialog, reselects a valid index, never
                    // lower than 0.
                    if (list.getSelectedIndex()<0)
                    {
                        list.setSelectedIndex(
                            Math.max
                            (
                                0,
                                Math.min(curr,avail.length-1)
                            )
                       );
                    }
                }
            }
        );
        ok.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    if (check())
                    {
                        // Takes effect at once by splitting the chosen string into its fields,
                        // then saves it as this student's option and rebuilds the games.
                        fractionspec.currency=u.splitString((String)list.getSelectedValue(),',');
                        student.setOption("s_currency",((String)list.getSelectedValue()));
                        if (owner!=null)
                        {
                            owner.dispose();
                        }
                        sharkStartFrame.mainFrame.wordTree.font=null;
                        //set up all games again:
                        //numbers dependent on units of coinage
                        sharkStartFrame.mainFrame.setupgames();
                        sharkStartFrame.mainFrame.wordTree.buildTree();
                        sharkStartFrame.mainFrame.wordTree.
                        repaint();
                    }
                }
            }
        );
        remove.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // Universal mode drops the stored default, so currency() falls back to the
                    // first entry of the list.
                    if (universal)
                    {
                        if (check())
                        {
                            db.delete
                            (
                                sharkStartFrame.optionsdb,
                                "currency_",
                                (byte) 11
                            );
                            if (owner!=null)
                            {
                                owner.dispose();
                            }
                            fractionspec.currency=get();
                            sharkStartFrame.mainFrame.wordTree.font=null;
                            sharkStartFrame.mainFrame.setupgames();
                            sharkStartFrame.mainFrame.wordTree.buildTree();
                            sharkStartFrame.mainFrame.wordTree.
                            repaint();
                        }
                    }
                    else if (owner==null)
                    {
                        // Per-user panel: queues removal of the currency option for each listed
                        // user and shows the universal default, or the first entry if there is
                        // none.
                        if (users!=null && users.length>0)
                        {
                            student.queueupdate(users,new String[] {"currency"});
                            setting.set();
                            String str=(String) db.find
                            (
                                sharkStartFrame.optionsdb,
                                "currency_",
                                (byte) 11
                            );
                            if (str==null)
                            {
                                list.setSelectedIndex(0);
                            }
                            else
                            {
                                list.setSelectedValue(str,true);
                            }
                        }
                    }
                    else
                    {
                        // Dialog mode: removes the current student's own choice so the universal
                        // default applies, then refreshes.
                        student.removeOption("s_currency");
                        if (owner!=null)
                        {
                            owner.dispose();
                        }
                        fractionspec.currency=get();
                        sharkStartFrame.mainFrame.wordTree.font=null;
                        sharkStartFrame.mainFrame.setupgames();
                        sharkStartFrame.mainFrame.wordTree.buildTree();
                        sharkStartFrame.mainFrame.wordTree.
                        repaint();
                    }
                }
            }
        );
        cancel.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // With the editor open, Cancel throws away unsaved edits by reloading avail
                    // from the text resources and the database; only with the editor closed does
                    // it close the dialog.
                    if (ppdet.isVisible())
                      {
                        avail=
                        u.addString
                        (
                            u.splitString(u.gettext("fraction_units","currencies")),
                            (String[]) db.find
                            (
                                sharkStartFrame.optionsdb,
                                "currency_list",
                                (byte) 11
                            )
                        );
                        list.setListData(avail);
                        clear();
                        changed=false;
                    }
                    else
                    {
                        cancelled=true;
                        if (owner!=null)
                        {
                            owner.dispose();
                        }
                    }
                }
            }
        );
        undo.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // Reloads the same way as Cancel, then also puts the selection back on the
                    // currency now in force.
                    if (ppdet.isVisible())
                    {
                        avail=
                        u.addString
                        (
                            u.splitString(u.gettext("fraction_units","currencies")),
                            (String[]) db.find
                            (
                                sharkStartFrame.optionsdb,
                                "currency_list",
                                (byte) 11
                            )
                        );
                        list.setListData(avail);
                        clear();
                        changed=false;
                    }
                    list.setSelectedIndex(curr=u.findString(avail,currency(universal)));
                    clear();
                }
            }
        );
        if (owner!=null)
        {
            owner.addWindowListener
            (
                new WindowAdapter()
                {
                    // The dialog closes whenever it loses focus, except while a font chooser or
                    // message box opened by this panel is showing.
                    public void windowDeactivated(WindowEvent ev)
                    {
                        if (!choosingfont && !messaging)
                        {
                            owner.
                            dispose();
                        }
                    }

                    public void windowClosing(WindowEvent ev)
                    {
                        // Closing the window is refused while pending edits fail check().
                        if (check())
                        {
                            owner.dispose();
                        }
                    }
                }
            );
        }
        setButtons((String)list.getSelectedValue());
        clear();
        this.validate();
    }

    /**
     * In a per-user panel, disables remove when the selected row already equals the universal
     * default.
     */
    void setButtons(String lstr)
    {
       if (!universal && owner==null && lstr!=null)
       {
           String str=(String) db.find
           (
               sharkStartFrame.optionsdb,
               "currency_",
               (byte) 11
           );
           remove.setEnabled(!lstr.equals(str));
       }
    }

    /**
     * Resets to browsing mode; change and delete work only on custom entries, and save and font
     * wait until an entry is opened for editing.
     */
    void clear()
    {
        ppdet.setVisible(false);
        change.setEnabled(curr>=normal);
        delete.setEnabled(curr>=normal);
        save.setEnabled(false);
        font.setEnabled(false);
    }

    /**
     * Writes only the custom tail of avail to the database, or deletes the key when there are
     * none; for example, with normal 5 and 7 entries, entries 5 and 6 are stored. The list data is
     * then reset with the selection kept.
     */
    void save()
    {
        if (avail.length==normal)
        {
            db.delete
            (
                sharkStartFrame.optionsdb,
                "currency_list",
                (byte) 11
            );
        }
        else
        {
            String[] str=new String[avail.length-normal];
            System.arraycopy(avail,normal,str,0,str.length);
            db.update
            (
                sharkStartFrame.optionsdb,
                "currency_list",
                str,
                (byte) 11
            );
            int sel=list.getSelectedIndex();
            list.setListData(avail);
            list.setSelectedIndex(sel);
        }
    }

    /**
     * A null users array leaves nothing selected and curr at -1; otherwise the first user's
     * currency is selected.
     */
    public void setupSelection(String[] users)
    {
        if (users==null)
        {
            list.clearSelection();
            curr=-1;
        }
        else
        {
            list.setSelectedIndex(
                curr=u.findString(
                    avail,
                    currency(users[0])
                )
            );
        }
    }

    void update()
    {
        changed=true;
        save.setEnabled(true);
        undo.setEnabled(true);
    }

    /**
     * Returns true when nothing changed or the edits were saved. It rejects an empty name, major
     * or minor, or one that starts with a space, and a message is shown only when the name is
     * empty.
     */
    boolean check()
    {
        if (changed)
        {
            String n=name.getText();
            String ma=(String) major.getSelectedItem();
            String mi=(String) minor.getSelectedItem();
            // The default font is stored as an empty field, so such entries follow the default
            // word font.
            String f=fontname.equals(sharkStartFrame.defaultwordfontname())?"":fontname;
            if
            (
                ma==null || mi==null ||
                n.length()<=0 ||
                ma.length()<=0 ||
                mi.length()<=0 ||
                n.startsWith(" ") ||
                ma.startsWith(" ") ||
                mi.startsWith(" ")
            )
            {
                noise.beep();
                if (n==null || n.length()==0)
                {
                    messaging=true;
                    u.okmess
                    (
                        "localcurrency_noname",
                        owner==null?this.getTopLevelAncestor():owner
                    );
                    messaging=false;
                }
                return false;
            }
            else
            {
                // For example, name Pound, default font, major £, minor p and coins 50 and 20
                // ticked give "Pound,,£,p,50,20".
                String res=n+','+f+','+ma+','+mi;
                for (int i=0; i<coins.length; i++)
                {
                    if (coin[i].isSelected())
                    {
                        res+=','+String.valueOf(coins[i]);
                    }
                }
                avail[curr]=res;
                // New symbols go to the front of the shared lists so they appear first in the
                // combo boxes.
                if (u.findString(world_currencies,ma)<0)
                {
                    world_currencies=u.addString(world_currencies,ma,0);
                }
                if (u.findString(minor_currencies,mi)<0)
                {
                    minor_currencies=u.addString(minor_currencies,mi,0);
                }
                changed=false;
                save();
            }
        }
        return true;
    }

    /**
     * Opens the details editor on avail[curr]; on first use it also builds the shared symbol
     * lists.
     */
    void setnew()
    {
        if (world_currencies==null)
        {
            world_currencies=
            u.splitString(u.gettext("fraction_units","major"),',');
            minor_currencies=
            u.splitString(u.gettext("fraction_units","minor"),',');
            // Adds every character the platform classes as a currency symbol, scanning all 65536
            // char values once.
            for (int i=0; i<65536; i++)
            {
                if (Character.getType((char)i)==
                    Character.CURRENCY_SYMBOL
                )
                {
                    String str=String.valueOf((char)i);
                    if (u.findString(world_currencies,str)<0)
                    {
                        world_currencies=u.addString(world_currencies,str);
                    }
                    if (u.findString(minor_currencies,str)<0)
                    {
                        minor_currencies=u.addString(minor_currencies,str);
                    }
                }
            }
            // Symbols already used by entries are placed at the front; empty fields, such as those
            // of a new entry, are skipped.
            for (int i=0; i<avail.length; i++)
            {
                String x=u.splitString(avail[i],',')[2];
                if (x.length()>0 && u.findString(world_currencies,x)<0)
                {
                    world_currencies=u.addString(world_currencies,x,0);
                }
                x=u.splitString(avail[i],',')[3];
                if (x.length()>0 && u.findString(minor_currencies,x)<0)
                {
                    minor_currencies=u.addString(minor_currencies,x,0);
                }
            }
        }
        ppdet.setVisible(true);
        change.setEnabled(false);
        String[] str=u.splitString(avail[curr],',');
        name.setText(str[0]);
        if (str[1].length()>0)
        {
            fontname=str[1];
        }
        else
        {
            fontname=sharkStartFrame.defaultwordfontname();
        }
        setfonts();
        font.setEnabled(true);
        for (int i=0; i<coins.length; i++)
        {
            // A coin is ticked when its number matches a field after the name and font, which is
            // what findString returning more than 1 checks.
            coin[i].setSelected(u.findString(str,String.valueOf(coins[i]))>1);
        }
    }

    /**
     * Shows which font applies and refills both combo boxes with only those symbols boxfont can
     * draw, selecting those saved in avail[curr].
     */
    void setfonts()
    {
        String[] str=u.splitString(avail[curr],',');
        if (fontname.equals(sharkStartFrame.defaultwordfontname()))
        {
            ppdetfont.setText(ppdetfont1);
        }
        else
        {
            ppdetfont.setText(u.edit(ppdetfont2,fontname));
        }
        // Only the face comes from fontname; the style comes from the word font and the size from
        // the combo box's original font.
        boxfont=u.fontFromString(fontname,sharkStartFrame.wordfont.getStyle(),oldfont.getSize());
        major.setFont(boxfont);
        minor.setFont(boxfont);
        major.removeAllItems();
        minor.removeAllItems();
        for (int i=0; i<world_currencies.length; i++)
        {
            // canDisplayUpTo returns -1 when the font can draw the whole string, so symbols it
            // cannot draw are left out.
            if (major.getFont().canDisplayUpTo(world_currencies[i])<0)
            {
                major.addItem(world_currencies[i]);
                if (world_currencies[i].equals(str[2]))
                {
                    major.setSelectedIndex(major.getItemCount()-1);
                }
            }
        }
        for (int i=0; i<minor_currencies.length; i++)
        {
            if (minor.getFont().canDisplayUpTo(minor_currencies[i])<0)
            {
                minor.addItem(minor_currencies[i]);
                if (minor_currencies[i].equals(str[3]))
                {
                    minor.setSelectedIndex(minor.getItemCount()-1);
                }
            }
        }
    }

    void doSet()
    {
    }

    public static String currency()
    {
        return currency(null);
    }

    public static String currency(boolean universal)
    {
        return currency(null,universal);
    }

    public static String currency(String user)
    {
        return currency(user,false);
    }

    /**
     * Resolves a currency string in order: the student's own option (the current student when user
     * is null, skipped in universal mode), then the stored universal default, then the first entry
     * of the built-in plus custom list.
     */
    public static String currency(String user, boolean universal)
    {
        String res=null;
        if (user==null)
        {
            if (!universal)
            {
                res=student.optionstring("s_currency");
            }
        }
        else
        {
            res=student.findStudent(user).optionstring2("s_currency");
        }
        if (res==null)
        {
            res=(String) db.find
            (
                sharkStartFrame.optionsdb,
                "currency_",
                (byte) 11
            );
        }
        if (res==null)
        {
            res=u.addString(
                u.splitString
                    (u.gettext("fraction_units","currencies")),
                    (String[]) db.find
                    (
                        sharkStartFrame.optionsdb,
                        "currency_list",
                        (byte) 11
                    )
            )[0];
        }
        return res;
    }

    /**
     * Splits the current student's currency into its fields: name, font, major, minor, then coins.
     */
    public static String[] get()
    {
        return u.splitString(currency(),',');
    }
}
