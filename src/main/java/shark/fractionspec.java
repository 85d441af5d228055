/*
 * Lets a user edit the shared fraction-exercise settings held in the static record curr, and turns
 * those settings into lists of sum strings for the rest of the program. setup fills the frame's
 * controls from curr, and setnew copies them back on every change. After that, adjustvisible shows
 * only the controls the chosen activity needs, and settot rebuilds the static numerator pools
 * oknum and oknum2 and the flags compare and aresums. The static generators (getstring with its
 * getsums wrappers, getn, getn2 and their helpers) read curr, extrabase and those pools, so settot
 * must run after any change to curr or extrabase and before more numbers are drawn. Opening a
 * frame takes a snapshot of the caller's curr and extrabase; closing it writes curr to the
 * database under the frame's name unless cancelled, then restores the snapshot. The frclass2
 * buttons inside frextra form a separate strip that edits extrabase directly and refreshes a word
 * tree.
 */
package shark;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Each frame edits the settings stored under one name in one database. The constructor loads them,
 * builds the controls and shows the frame, and closing the frame writes them back unless it was
 * cancelled.
 */
public class fractionspec extends JFrame
{
    /**
     * Demo options panel placed in the type panel. Its demosave object travels with curr and is
     * handed back to it in setup.
     */
    demoopt demoopt1 = new demoopt();
    /**
     * The settings every static method reads. Because it is global, opening a frame replaces the
     * caller's settings until windowClosed restores them from savecurr. init, the original button
     * and restorecurr also replace it.
     */
    public static fractionspec.dd curr;

    /**
     * Serializable settings record, saved and loaded with type byte 12. The fields ending in 2
     * describe the second set of numbers, which only settot's second pool, getn2 and the
     * fraction-of-fraction activity use.
     */
    public static
    class dd implements Serializable
    {
        /**
         * Kept fixed so that records already stored keep deserialising after the class changes.
         */
        static final long serialVersionUID = 1L;
    	/**
    	 * settot turns these into the pools in oknum: basic adds 1, twostep adds the nonvulgars
    	 * entries and vulgar adds the vulgars entries. upto9 replaces all of them with 1 to 9 for
    	 * tenths and hundredths. mixed and somemixed make getn add whole parts.
    	 */
    	boolean basic = true, twostep, vulgar, mixed, somemixed, integer, upto9;
    	/**
    	 * Mirror of the flags above for the second set, read by settot into oknum2 and by getn2.
    	 */
    	boolean basic2 = true, twostep2, vulgar2, mixed2, somemixed2, integer2, upto92;
    	/**
    	 * Bound on the whole numbers used as multipliers, divisors or wholes to take a fraction
    	 * of. setup selects the numbersto button equal to it, so a value not in numbersto leaves
    	 * no button selected.
    	 */
    	int numberto = 5;
    	/**
    	 * okdenom reads the three denominator flags for add and sub, and setnew turns nodiffdenom
    	 * back on when all three are clear. overflow and someoverflow decide whether add, sub and
    	 * the multiplying activities may produce results past a whole.
    	 */
    	boolean diffdenom, simplediffdenom, nodiffdenom = true, overflow, someoverflow;
    	/**
    	 * Which of the three parts of a sum missing() may blank: first operand, second operand,
    	 * result.
    	 */
    	boolean miss1, miss2, miss3 = true;
    	/**
    	 * Comma-separated entries parsed by fromlist, each a whole number, a/b, or w+a/b. list
    	 * feeds getn and list2 feeds getn2.
    	 */
    	String list, list2;
    	/**
    	 * Index chosen in activitycb, compared against the activity constants such as add and sub.
    	 */
    	public byte activity;
    	/**
    	 * disp stores each side's display choice as its combo index plus 1, so the first entry is
    	 * 1. units stores the 0-based index into units for each side, and hasunits treats 0 as no
    	 * unit.
    	 */
    	byte[] disp   = {1, 1},
    		   units = new byte[2];
    	/**
    	 * Chosen denominators by index into bases, starting with 2, 3 and 4. okbase has 15 entries
    	 * and okbase2 has 16 while bases has 14, so setnew only ever writes the first bases.length
    	 * entries.
    	 */
    	boolean[] okbase = {true, true, true, false, false, false, false, false, false, false, false, false, false, false, false},
                  okbase2 = {true, true, true, false, false, false, false, false, false, false, false, false, false, false,
                    false, false};
    	/**
    	 * Snapshot of the demo panel's settings, filled from demoopt1 by savecurr and handed back
    	 * to it in setup.
    	 */
    	demoopt.demosave demosave;
    	/**
    	 * inorder lets getn take list entries in their written order when no denominator is
    	 * chosen. commute lets sums be written with operands or sides swapped. hard is only copied
    	 * to and from its check box here.
    	 */
    	public boolean inorder, commute, hard;
    }
    
    /**
     * Offered denominators in ascending order. Positions matter: pos10, pos100 and pos1000 name
     * the indices of 10, 100 and 1000, and every okbase array and extrabase is indexed the same
     * way.
     */
    public static final int[] bases = {2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 16, 20, 100, 1000};
    /**
     * Index 8 holds 10 in bases, and 100 and 1000 are the last two entries.
     */
    static final int pos10 = 8, pos100 = bases.length - 2, pos1000 = bases.length - 1;
    /**
     * Values offered for numberto, one toggle button each in numpanel.
     */
    static final int[] numbersto = {1, 2, 3, 4, 5, 9, 10, 20, 30, 50, 100, 1000};
    /**
     * Built once at class load from bases. For each base, numerators 2 to base minus 1 are split
     * by u.commonfactor into nonvulgars and vulgars, so base 2 gets empty arrays in both.
     */
    static final int[][] nonvulgars = nv(bases),
    	                 vulgars    = v(bases);
    /**
     * Denominator selection used by okbase and okbase2 instead of the settings whenever
     * hasfractions() is true. setup and setnew copy curr.okbase into it, while frclass2 buttons
     * and frextra change it directly.
     */
    static boolean[] extrabase = {false, false, false, false, false, false, false, false, false, false, false, false,
                                  false, false, false};
    /**
     * Numerator pools per base, rebuilt by settot and null where the base is not chosen. getn and
     * getn2 copy a pool before removing picks, so these arrays stay whole between calls.
     */
    static int[][] oknum     = new int[bases.length][],
    		       oknum2    = new int[bases.length][];
    /**
     * Most whole units added to a fraction when making mixed numbers; wholes() reports it plus
     * one.
     */
    public static int maxmixedunits = 3;
    /**
     * Unit labels. hasunits treats index 0 as no unit, and hascurrency counts entries from
     * localcurrencypos on as currency.
     */
    public static final String[] units = u.splitString(u.gettext("fraction_units", "label")); 
    public static final String notinprop = u.gettext("fraction_", "notinprop");
    public static final String notvulgar = u.gettext("fraction_", "notvulgar");
    /**
     * Found once by looking up a fixed label in units. lowerunits below reads it, and static
     * fields initialise in textual order, so it is set before lowerunits runs.
     */
    public static int localcurrencypos = u.findString(units, "\u00a3\u00a31");
    /**
     * Indices below localcurrencypos whose labels contain no comma and contain 0 after the first
     * character.
     */
    public static final int[] lowerunits = lowerunits();     

    /**
     * Starting amounts for subtraction with currency; each sum in that mode begins from one of
     * these whole amounts.
     */
    static final int[] changefrom = {1, 5, 10};
    
    /**
     * Activity codes, each equal to the position of its entry in activitycb. adjustvisible and
     * getstring compare curr.activity with them, sometimes by order, as in a >= add.
     */
    public static final byte     match           = 0, makewhole        = 1,
                                 add             = 2, sub              = 3,
                                 fractionofwhole = 4, fractionoffraction=5,
    							 multbywhole     = 6, divbywhole       = 7,
    							 multdiv10       = 8, mult10           = 9,
                                 div10           = 10;
    public static boolean empty;
    /**
     * Controls for the first set of numbers. Each is wired to action in initial and copied to or
     * from curr by setup and setnew.
     */
    JCheckBox basiccb     = u.CheckBox("fraction_basic"), 
    		  twostepcb   = u.CheckBox("fraction_twostep"),
    		  upto9cb     = u.CheckBox("fraction_upto9"),
    		  mixedcb     = u.CheckBox("fraction_mixed"),
    		  somemixedcb = u.CheckBox("fraction_somemixed"),
    		  vulgarcb    = u.CheckBox("fraction_vulgar"),
    		  integercb   = u.CheckBox("fraction_whole");
    JLabel listlab = u.label("fraction_list"),
    	   listlab2 = u.label("fraction_list");
    /**
     * Options shown only in the first type panel, mapped to inorder, commute and hard.
     */
    JCheckBox inordercb = u.CheckBox("fraction_inorder"),
  		      commutecb = u.CheckBox("fraction_commute"),
  		      hardcb    = u.CheckBox("fraction_hard");
    /**
     * Built with the character set 0123456789/+,. which matches what fromlist parses.
     */
    JTextField listf    = new JTextField(new u.numdoc("0123456789/+,."), "", 40), 
    		   listf2   = new JTextField(new u.numdoc("0123456789/+,."), "", 40);
    /**
     * The same controls for the second set, shown in typepanel2.
     */
    JCheckBox basiccb2     = u.CheckBox("fraction_basic"), 
    		  twostepcb2   = u.CheckBox("fraction_twostep"),
    		  upto9cb2     = u.CheckBox("fraction_upto9"),
    		  mixedcb2     = u.CheckBox("fraction_mixed"),
    		  somemixedcb2 = u.CheckBox("fraction_somemixed"),
    		  vulgarcb2    = u.CheckBox("fraction_vulgar"),
    		  integercb2   = u.CheckBox("fraction_whole");    		 

    /**
     * Entry order must match the activity constants, since setnew stores the selected index as
     * curr.activity.
     */
    JComboBox activitycb  = new JComboBox(u.splitString(u.gettext("fraction_activities", "label"))); 

    /**
     * adjustvisible shows these only for some activities; setnew rewrites the denominator labels
     * depending on whether the activity is add.
     */
    JCheckBox overflowcb  = u.CheckBox("fraction_overflow"), someoverflowcb = u.CheckBox("fraction_someoverflow");
    JCheckBox denomcb     = u.CheckBox("fraction_diffdenom"),
              simpledenomcb = u.CheckBox("fraction_simplediffdenom"),
              nodenomcb   = u.CheckBox("fraction_nodiffdenom");
    /**
     * Label pairs for the denominator boxes: setnew uses the first of each pair when the activity
     * is add and the second otherwise.
     */
    static String denomtext       = u.gettext("fraction_diffdenom", "label"),
    	          denomtext2      = u.gettext("fraction_diffdenom", "label2"),
                  simpledenomtext = u.gettext("fraction_simplediffdenom", "label"),
                  simpledenomtext2 = u.gettext("fraction_simplediffdenom", "label2"),
                  nodenomtext     = u.gettext("fraction_nodiffdenom", "label"),
                  nodenomtext2    = u.gettext("fraction_nodiffdenom", "label2");
    public static String[] rounds = {u.gettext("fraction_", "round0"), u.gettext("fraction_", "round1"), u.gettext("fraction_", "round2")};
    JCheckBox markgame = u.CheckBox("fraction_markgame"); 
    JCheckBox removegame = u.CheckBox("fraction_removegame");     
    /**
     * Unlabelled boxes placed in actpanel3 around varylabel and an equals sign, so they sit where
     * the three parts of a sum go; they set miss1 to miss3.
     */
    JCheckBox miss1cb = new JCheckBox(), miss2cb = new JCheckBox(), miss3cb = new JCheckBox();
    /**
     * Shows the operation sign for the chosen activity, set by adjustvisible.
     */
    JLabel varylabel = new JLabel();
    /**
     * ok saves and closes, cancel closes without saving, and original reloads the stored settings.
     * refresh only reapplies the controls through action.
     */
    JButton    ok       = u.Button("fraction_ok"),
    		   cancel   = u.Button("fraction_cancel"),
    		   original = u.Button("fraction_original");
    JButton refresh  = u.Button("fraction_refresh");
    String[] dispnames = u.splitString(u.gettext("fraction_disp", "label"));
    JComboBox dispcb1 = new JComboBox(dispnames), 
              dispcb2 = new JComboBox(dispnames);
    /**
     * Unit choices for the two sides; index 0 means no unit.
     */
    JComboBox unitcb1 = new JComboBox(units), 
    		  unitcb2 = new JComboBox(units);
    JPanel typepanel, typepanel2, 
    	   actpanel3 = new JPanel(new GridBagLayout()), 
    	   actpanel2 = new JPanel(new GridBagLayout()), 
    	   mixpanel = new JPanel(new GridBagLayout()),
    	   mixpanel2 = new JPanel(new GridBagLayout()),
    	   listpanel = new JPanel(new GridBagLayout()),
    	   listpanel2 = new JPanel(new GridBagLayout());
    /**
     * One toggle per base for each set, in the same order as bases, so index i maps to okbase[i]
     * and okbase2[i].
     */
    frclass[] frc = new frclass[bases.length], frc2 = new frclass[bases.length];
    /**
     * Put into one ButtonGroup in initial, so at most one numberto choice is selected.
     */
    frclassnum[] numbercb = new frclassnum[numbersto.length];
    JPanel disppanel2, numpanel = new JPanel(new GridBagLayout()), buttonpanel = new JPanel(new GridBagLayout());
    /**
     * Shared by almost every control: any change copies all controls into curr and refreshes the
     * frame.
     */
    ActionListener action = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            if (!setting)
                setnew();
        }
    };
    /**
     * True while setup pushes curr into the controls. setSelectedIndex on the combo boxes fires
     * their action listeners, and without this flag setnew would read half-updated controls back
     * into curr.
     */
    boolean setting;
    /**
     * Preview list beside the settings, refreshed in adjustvisible.
     */
    wordlist wordtree = new wordlist();
    
    /**
     * Read by settot, which parses its last entry as a step for hundredths unless that entry is
     * "1". Also read by getfont, which builds a font from its second entry.
     */
    public static String[] currency;
    /**
     * One row per currencies text entry, each entry split again at commas.
     */
    static String[][] currencies = getcurrencies();

    /**
     * Scans indices 1 to localcurrencypos - 1 only, so index 0 and the currency entries never
     * appear. ls stays null when no label matches, so callers get null rather than an empty array.
     */
    static int[] lowerunits()
    {
        int[] ls = null;
        for
        ( int i=1;
          i<localcurrencypos;
          i++
        )
            if (units[i].indexOf(',') < 0 && units[i].indexOf('0') > 0)
                ls = u.addint(ls, i);
        return ls;
    }
    
    /**
     * Splits the currencies text into entries and then each entry at commas.
     */
    static String[][] getcurrencies()
    {
    	String[] s = u.splitString(u.gettext("fraction_units", "currencies"));
    	String[][] ss = new String[s.length][];
    	for (int i=0; i<s.length; i++)
        	ss[i] = u.splitString(s[i], ',');
    	String[] localcurrency = (String[])db.find(sharkStartFrame.optionsdb, "local currency", (byte)11);
    	return ss;
    }
    
    /**
     * savecurr runs first, while curr still holds the caller's settings, so that windowClosed can
     * put them back. A stored value that is missing or not a dd gives fresh defaults.
     */
    public fractionspec(String database, String name)
    {
    	savecurr();
    	this.database = database;
    	this.name = name;
    	Object obj = db.find(this.database, this.name, (byte)12);
    	if ((obj != null) && (obj instanceof fractionspec.dd))
    		curr = (fractionspec.dd)obj;
    	else
    		curr = new fractionspec.dd();
    	initial();
    }
    
    String database, name;
    /**
     * cancelled stops windowClosed from saving. alreadyclosed makes the save and restore happen
     * only once, even if windowClosed is delivered again.
     */
    boolean cancelled, alreadyclosed;
    /**
     * Serialized copy of curr and extrabase taken when the frame opened; null when there was no
     * curr or writing failed.
     */
    byte[] savecurr;
    /**
     * Writes curr and then extrabase into one stream, and restorecurr reads them back in the same
     * order. Afterwards extrabase is cleared; setup then refills it from curr.okbase. An
     * IOException leaves savecurr null, so restorecurr later falls back to defaults.
     */
    void savecurr()
    {
    	if (curr != null)
        {
    		try
            {
    			curr.demosave = demoopt1.demosave;
    			ByteArrayOutputStream bos = new ByteArrayOutputStream();
    			ObjectOutputStream  os = new ObjectOutputStream(bos);
    			os.writeObject(curr);
    			os.writeObject(extrabase);
    			savecurr = bos.toByteArray();
    			for (int i=0; i<extrabase.length; i++)
    				extrabase[i] = false;
            } 
            catch (IOException e)
            { 
            }
        }
    }
    /**
     * Puts back the settings saved when the frame opened, or defaults when there are none, then
     * rebuilds the tables with settot. Read failures are swallowed, leaving curr and extrabase as
     * far as they had been read.
     */
    void restorecurr()
    {
        if (savecurr == null)
        	curr = new fractionspec.dd();
        else
		{
			try
            {
				ByteArrayInputStream  bis = new ByteArrayInputStream(savecurr);
				ObjectInputStream  is = new ObjectInputStream(bis);
				curr = (fractionspec.dd)is.readObject();
				extrabase = (boolean[])is.readObject();
				settot();
            } 
            catch (StreamCorruptedException e)
            { 
            }
	        catch (IOException  ex)
	        {
	        }
	        catch (ClassNotFoundException  ex)
	        {
	        }
		}
    }
    
    /**
     * Wires every control to action, lays out the panels with one reused GridBagConstraints, then
     * fills the controls from curr and shows the frame.
     */
    void initial()
    {
    	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    	setIconImage(sharkStartFrame.sharkicon);
    	getContentPane().setLayout(new GridBagLayout());
    	setBounds(sharkStartFrame.originalbounds);
        if (demoopt1 != null)
            demoopt1.setClickable(true);
    	wordtree.setPreferredSize(new Dimension(sharkStartFrame.screenSize.width / 4, sharkStartFrame.screenSize.height));
    	wordtree.setMinimumSize(new Dimension(sharkStartFrame.screenSize.width / 4, sharkStartFrame.screenSize.height));
    	setTitle(u.gettext("fraction_", "title") + "          " + name);
    	dispcb1.setToolTipText(u.gettext("fraction_disp", "tooltip"));
    	dispcb1.setMaximumRowCount(100);
    	dispcb2.setToolTipText(u.gettext("fraction_disp", "tooltip"));
    	dispcb2.setMaximumRowCount(100);
    	activitycb.setToolTipText(u.gettext("fraction_activities", "tooltip"));
    	activitycb.setMaximumRowCount(100);
    	activitycb.addActionListener(action);
    	dispcb1.addActionListener(action);
    	dispcb2.addActionListener(action);
    	unitcb1.addActionListener(action);
    	unitcb2.addActionListener(action);
    	vulgarcb.addActionListener(action);
    	basiccb.addActionListener(action);
    	twostepcb.addActionListener(action);
    	upto9cb.addActionListener(action);
    	mixedcb.addActionListener(action);
    	somemixedcb.addActionListener(action);
    	integercb.addActionListener(action);
        inordercb.addActionListener(action);
        commutecb.addActionListener(action);
        hardcb.addActionListener(action);
    	vulgarcb2.addActionListener(action);
    	basiccb2.addActionListener(action);
    	twostepcb2.addActionListener(action);
    	upto9cb2.addActionListener(action);
    	somemixedcb2.addActionListener(action);
    	integercb2.addActionListener(action);
    	overflowcb.addActionListener(action);
    	someoverflowcb.addActionListener(action);
    	nodenomcb.addActionListener(action);
    	denomcb.addActionListener(action);
    	simpledenomcb.addActionListener(action);
    	miss1cb.addActionListener(action);
    	miss2cb.addActionListener(action);
    	miss3cb.addActionListener(action);
        listf.addActionListener(action);
        listf2.addActionListener(action);
    	// setnew runs before dispose, so the save in windowClosed writes the latest control
    	// values.
    	ok.addActionListener
    	( new ActionListener()
    	  { public void actionPerformed(ActionEvent e)
    	    { setnew();
              dispose();
    	    } }
    	);
    	// Marks the frame so windowClosed skips db.update but still restores the previous
    	// settings.
    	cancel.addActionListener
    	( new ActionListener()
    	  { public void actionPerformed(ActionEvent e)
    	    { cancelled = true;
              dispose();
    	    } }
    	);
    	// Drops unsaved edits by reloading the stored record, or defaults, into curr and then into
    	// the controls. Nothing is written until the frame closes.
    	original.addActionListener
    	( new ActionListener()
    	  { public void actionPerformed(ActionEvent e)
    	    { Object obj = db.find(database, name, (byte)12);
              if ((obj != null) && (obj instanceof fractionspec.dd))
                curr = (fractionspec.dd)obj;
              else
                curr = new fractionspec.dd();
              setup();
    	    } }
    	);
    	refresh.addActionListener(action);
    	unitcb1.setToolTipText(u.gettext("fraction_units", "tooltip"));
    	unitcb1.setMaximumRowCount(100);
    	unitcb2.setToolTipText(u.gettext("fraction_units", "tooltip"));
    	unitcb2.setMaximumRowCount(100);
    	// Losing focus copies the controls into curr and closes the frame, which then saves just
    	// as ok does.
    	addWindowListener
    	( new WindowAdapter()
    	  { 
    		public void windowDeactivated(WindowEvent e)
    		{
    			setnew();
    			dispose();
    		}
    		// The frame disposes itself on close, so only setnew is needed here before
    		// windowClosed runs.
    		public void windowClosing(WindowEvent e)
    		{
    			setnew();
    		}
    		// curr is written before restorecurr replaces it. In the other order, the caller's old
    		// settings would be stored under this name.
    		public void windowClosed(WindowEvent e)
    		{
    			if (!alreadyclosed)
    			{
	    			if (!cancelled)
	    				db.update(database, name, curr, (byte)12);
	    			restorecurr();
	    			alreadyclosed = true;
    			}
    		}
    	  }
    	);
    	// One constraints object is reused throughout. GridBagLayout copies the constraints on
    	// each add, so later changes affect only later adds.
    	GridBagConstraints grid = new GridBagConstraints();
    	grid.fill = grid.NONE;
    	grid.gridx = 0;
    	grid.gridy = grid.RELATIVE;
    	grid.gridheight = 1;
    	grid.weighty = grid.weightx = 1.0;
    	grid.anchor = grid.WEST;
    	for 
        ( int i=0;
          i<bases.length;
          i++
        )
        {	frc[i] = new frclass(new n(1, bases[i]));
        	frc2[i] = new frclass(new n(1, bases[i]));
        }
    	ButtonGroup group = new ButtonGroup();
    	for 
        ( int i=0;
          i<numbersto.length;
          i++
        )
        {	numbercb[i] = new frclassnum(new n(numbersto[i], 1));
        	group.add(numbercb[i]);
        }
    	// p holds the column of settings panels; p1 and p2 hold the base buttons of the two sets.
    	JPanel p = new JPanel(new GridBagLayout());
    	JPanel p1 = new JPanel(new GridBagLayout());
    	JPanel p2 = new JPanel(new GridBagLayout());
    	typepanel = new JPanel(new GridBagLayout());
    	typepanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.red, 2), u.gettext("fraction_", "type"), TitledBorder.CENTER, TitledBorder.BELOW_TOP));
    	((TitledBorder)typepanel.getBorder()).setTitleColor(Color.red.darker());
    	typepanel.setBackground(new Color(255, 192, 192));
    	typepanel.add(p1, grid);
    	typepanel.add(demoopt1, grid);
        // Placeholder until setup replaces it with curr.demosave or a new one.
        demoopt1.demosave = new demoopt.demosave();
    	typepanel.add(upto9cb, grid);
    	typepanel.add(basiccb, grid);
    	typepanel.add(twostepcb, grid);
    	typepanel.add(vulgarcb, grid);
    	typepanel.add(mixpanel, grid);
    	typepanel.add(integercb, grid);
        typepanel.add(listpanel, grid);
        typepanel.add(inordercb, grid);
        typepanel.add(commutecb, grid);
        typepanel.add(hardcb, grid);
    	twostepcb.setOpaque(false);
    	upto9cb.setOpaque(false);
    	basiccb.setOpaque(false);
    	vulgarcb.setOpaque(false);
    	mixedcb.setOpaque(false);
    	somemixedcb.setOpaque(false);
    	integercb.setOpaque(false);
        inordercb.setOpaque(false);
        commutecb.setOpaque(false);
        hardcb.setOpaque(false);
        listpanel.setOpaque(false);
    	typepanel2 = new JPanel(new GridBagLayout());
    	typepanel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.red, 2), u.gettext("fraction_", "type2"), TitledBorder.CENTER, TitledBorder.BELOW_TOP));
    	((TitledBorder)typepanel2.getBorder()).setTitleColor(Color.red.darker());
    	typepanel2.setBackground(new Color(255, 192, 192));
    	typepanel2.add(p2, grid);
    	typepanel2.add(upto9cb2, grid);
    	typepanel2.add(basiccb2, grid);
    	typepanel2.add(twostepcb2, grid);
    	typepanel2.add(vulgarcb2, grid);
    	typepanel2.add(mixpanel2, grid);
    	typepanel2.add(integercb2, grid);
        typepanel2.add(listpanel2, grid);
    	twostepcb2.setOpaque(false);
    	listpanel2.setOpaque(false);
    	upto9cb2.setOpaque(false);
    	basiccb2.setOpaque(false);
    	vulgarcb2.setOpaque(false);
    	mixedcb2.setOpaque(false);
    	somemixedcb2.setOpaque(false);
    	integercb2.setOpaque(false);
    	denomcb.setOpaque(false);
    	nodenomcb.setOpaque(false);
    	simpledenomcb.setOpaque(false);
    	numpanel.setOpaque(false);
    	numpanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue.darker(), 2), u.gettext("fraction_", "numpanel"), TitledBorder.CENTER, TitledBorder.BELOW_TOP));
    	overflowcb.setOpaque(false);
    	someoverflowcb.setOpaque(false);
    	miss1cb.setOpaque(false);
    	miss2cb.setOpaque(false);
    	miss3cb.setOpaque(false);
    	mixpanel.setOpaque(false);
    	mixpanel2.setOpaque(false);
    	JPanel p3=new JPanel(new GridBagLayout());
    	actpanel3.setOpaque(false);
    	p3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue, 2), u.gettext("fraction_", "activity"), TitledBorder.CENTER, TitledBorder.BELOW_TOP));
    	p3.setBackground(new Color(192, 192, 255));
    	activitycb.setBackground(p3.getBackground());
    	((TitledBorder)p3.getBorder()).setTitleColor(Color.blue.darker());
    	// Activity controls are centred; anchor goes back to WEST after them.
    	grid.anchor = grid.CENTER;
    	p3.add(activitycb, grid);
    	actpanel2.add(nodenomcb, grid);
    	actpanel2.add(simpledenomcb, grid);
    	actpanel2.add(denomcb, grid);
    	actpanel2.setBorder(BorderFactory.createLineBorder(Color.blue.darker(), 2));
    	actpanel2.setOpaque(false);
    	p3.add(actpanel2, grid);
    	p3.add(overflowcb, grid);
    	p3.add(someoverflowcb, grid);
    	p3.add(actpanel3, grid);
    	p3.add(numpanel, grid);
    	grid.anchor = grid.WEST;
    	JPanel p4 = new JPanel(new GridBagLayout());
    	JPanel p5 = new JPanel(new GridBagLayout());
    	disppanel2 = new JPanel(new GridBagLayout());
    	JPanel pa = new JPanel(new GridBagLayout()), 
	    	   pb = new JPanel(new GridBagLayout()), 
	    	   pc = new JPanel(new GridBagLayout()),
	    	   pd = new JPanel(new GridBagLayout());
    	p5.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.green, 2), u.gettext("fraction_", "disp"), TitledBorder.CENTER, TitledBorder.BELOW_TOP));
    	((TitledBorder)p5.getBorder()).setTitleColor(Color.green.darker());
    	p4.setBackground(new Color(192, 255, 192));
	    dispcb1.setBackground(p4.getBackground());
		dispcb2.setBackground(p4.getBackground());
	    unitcb1.setBackground(p4.getBackground());
		unitcb2.setBackground(p4.getBackground());
    	p5.setOpaque(false);
    	disppanel2.setOpaque(false);
    	pa.setOpaque(false);
    	pb.setOpaque(false);
    	pc.setOpaque(false);
    	pd.setOpaque(false);
    	buttonpanel.setOpaque(false);
    	disppanel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.green, 2), u.gettext("fraction_", "dispa"), TitledBorder.CENTER, TitledBorder.BELOW_TOP));
    	disppanel2.setBackground(new Color(192, 255, 192));
    	((TitledBorder)disppanel2.getBorder()).setTitleColor(Color.green.darker());
    	pa.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.green.darker(), 2), u.gettext("fraction_", "disp2"), TitledBorder.CENTER, TitledBorder.TOP));
    	((TitledBorder)pa.getBorder()).setTitleColor(Color.green.darker());
    	pc.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.green.darker(), 2), u.gettext("fraction_", "disp2"), TitledBorder.CENTER, TitledBorder.TOP));
    	((TitledBorder)pc.getBorder()).setTitleColor(Color.green.darker());
    	pb.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.green.darker(), 2), u.gettext("fraction_", "disp3"), TitledBorder.CENTER, TitledBorder.TOP));
    	((TitledBorder)pb.getBorder()).setTitleColor(Color.green.darker());
    	pd.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.green.darker(), 2), u.gettext("fraction_", "disp3"), TitledBorder.CENTER, TitledBorder.TOP));
    	((TitledBorder)pd.getBorder()).setTitleColor(Color.green.darker());		
    	// The combo boxes stretch to their panel's width.
    	grid.anchor = grid.CENTER;
    	grid.fill = grid.HORIZONTAL;
    	pa.add(dispcb1, grid);
    	pb.add(unitcb1, grid);
    	pc.add(dispcb2, grid);
    	pd.add(unitcb2, grid);
    	p5.add(pa, grid);
    	p5.add(pb, grid);
    	disppanel2.add(pc, grid);
    	disppanel2.add(pd, grid);
    	grid.fill = grid.NONE;
    	grid.anchor = grid.CENTER;
    	p.add(typepanel, grid);
    	p.add(p3, grid);
    	p.add(typepanel2, grid);
    	p.add(p4, grid);
    	grid.fill = grid.HORIZONTAL;
    	p.add(buttonpanel, grid);
    	p.setBackground(new Color(220, 192, 220));
    	grid.weighty = 1.0;
    	grid.fill = grid.BOTH;
    	grid.fill = grid.NONE;
    	// From here, components are added side by side in one row, so the base buttons and number
    	// buttons line up horizontally.
    	grid.gridy = 0;
    	grid.gridx = grid.RELATIVE;
    	for
    	( int i=0;
          i<frc.length;
          i++
        )
    		p1.add(frc[i], grid);
    	for
    	( int i=0;
          i<frc2.length;
          i++
        )
    		p2.add(frc2[i], grid);
    	for
    	( int i=0;
          i<numbercb.length;
          i++
        )
    		numpanel.add(numbercb[i], grid);
    	grid.fill = grid.BOTH;
    	// Settings column on the left, preview list on the right.
    	getContentPane().add(p, grid);
    	getContentPane().add(wordtree, grid);
    	p4.add(p5, grid);
    	p4.add(disppanel2, grid);
    	grid.fill = grid.NONE;
    	actpanel3.add(u.label("fraction_missing"));
    	actpanel3.add(miss1cb,grid);
    	actpanel3.add(varylabel, grid);
    	actpanel3.add(miss2cb, grid);
    	actpanel3.add(new JLabel("="), grid);
    	actpanel3.add(miss3cb, grid);
    	mixpanel2.add(somemixedcb2, grid);
    	mixpanel2.add(mixedcb2, grid);
    	mixpanel.add(somemixedcb, grid);
    	mixpanel.add(mixedcb, grid);
        listpanel.add(listlab, grid);
        listpanel.add(listf, grid);
        listpanel2.add(listlab2, grid);
        listpanel2.add(listf2, grid);
        // Width is a third of the screen, and both fields take their height from listf.
        listf.setMinimumSize(new Dimension(sharkStartFrame.screenSize.width / 3, listf.getPreferredSize().height));
        listf2.setMinimumSize(new Dimension(sharkStartFrame.screenSize.width / 3, listf.getPreferredSize().height));
        listf.setBackground(typepanel.getBackground());
        listf2.setBackground(typepanel.getBackground());
    	buttonpanel.add(ok, grid);
    	buttonpanel.add(cancel, grid);
    	buttonpanel.add(original, grid);
    	buttonpanel.add(refresh, grid);
    	// setup runs before the frame is shown, so the first paint already reflects curr.
    	setup();
    	setVisible(true);
    }

    /**
     * Resets the shared settings to defaults and rebuilds the tables without opening a frame.
     */
    public static void init()
    {
        curr = new dd();
        settot();
    }

    /**
     * Pushes curr into every control, then lets adjustvisible recompute visibility and tables.
     * setting stays true throughout, so listener calls do nothing.
     */
    void setup()
    {
		setting = true;
		basiccb.setSelected(curr.basic);
		twostepcb.setSelected(curr.twostep);
		upto9cb.setSelected(curr.upto9);
		mixedcb.setSelected(curr.mixed);
		somemixedcb.setSelected(curr.somemixed);
		integercb.setSelected(curr.integer);
        inordercb.setSelected(curr.inorder);
        commutecb.setSelected(curr.commute);
        hardcb.setSelected(curr.hard);
		vulgarcb.setSelected(curr.vulgar);
		basiccb2.setSelected(curr.basic2);
		twostepcb2.setSelected(curr.twostep2);
		upto9cb2.setSelected(curr.upto92);
		mixedcb2.setSelected(curr.mixed2);
		somemixedcb2.setSelected(curr.somemixed2);
		integercb2.setSelected(curr.integer2);
		vulgarcb2.setSelected(curr.vulgar2);
		nodenomcb.setSelected(curr.nodiffdenom);
		denomcb.setSelected(curr.diffdenom);
    	simpledenomcb.setSelected(curr.simplediffdenom);
	    miss1cb.setSelected(curr.miss1);
	    miss2cb.setSelected(curr.miss2);
	    miss3cb.setSelected(curr.miss3);
		overflowcb.setSelected(curr.overflow);
		someoverflowcb.setSelected(curr.someoverflow);
		// A stored index outside a combo's range throws IllegalArgumentException. It is caught so
		// the rest of setup still runs, leaving that combo and the later ones in this block
		// unchanged. disp is 1-based, hence the minus 1.
		try
		{	dispcb1.setSelectedIndex(curr.disp[0] - 1);
			dispcb2.setSelectedIndex(curr.disp[1] - 1);
			unitcb1.setSelectedIndex(curr.units[0]);
			unitcb2.setSelectedIndex(curr.units[1]);
			activitycb.setSelectedIndex(curr.activity);
		}
		catch (IllegalArgumentException ex)
		{
		}
        // Null lists show as empty fields; setnew then stores empty text, not null.
        listf.setText(curr.list != null ? curr.list : "");
        listf2.setText(curr.list2 != null ? curr.list2 : ""); 
		// extrabase starts from the first-set choices. The length check guards against a stored
		// okbase shorter than extrabase.
		for
		( int i=0;
		  i<extrabase.length;
		  i++
		)
			if (i < curr.okbase.length)
				extrabase[i] = curr.okbase[i];
        // A record without demo data gets a new one, so after this curr and demoopt1 share the
        // same object.
        if (curr.demosave != null) 
        {
            demoopt1.demosave = curr.demosave;
        }
        else
        	demoopt1.demosave = curr.demosave = new demoopt.demosave();
        demoopt.setup2(demoopt1.demosave);
		for
		( int i=0;
          i<frc.length;
          i++
        )
		{
			frc[i].setSelected(curr.okbase[i]);
			frc2[i].setSelected(curr.okbase2[i]);
		}
		// Selects only the button whose value equals numberto.
		for
		( int i=0;
          i<numbercb.length;
          i++
        )
			numbercb[i].setSelected(curr.numberto == numbersto[i]);
		adjustvisible();
		setting = false;
    }

    /**
     * The single path from the controls into curr. It also keeps extrabase in line with the first
     * set of bases, rewrites the denominator labels for the current activity, and refreshes
     * through adjustvisible.
     */
    void setnew()
    {
		curr.basic = basiccb.isSelected();
		curr.twostep = twostepcb.isSelected();
		curr.upto9 = upto9cb.isSelected();
		curr.mixed = mixedcb.isSelected();
		curr.somemixed = somemixedcb.isSelected();
		curr.integer = integercb.isSelected();
        curr.inorder = inordercb.isSelected();
        curr.commute = commutecb.isSelected();
        curr.hard = hardcb.isSelected();
		curr.vulgar = vulgarcb.isSelected();
		curr.basic2 = basiccb2.isSelected();
		curr.twostep2 = twostepcb2.isSelected();
		curr.upto92 = upto9cb2.isSelected();
		curr.mixed2 = mixedcb2.isSelected();
		curr.somemixed2 = somemixedcb2.isSelected();
		curr.integer2 = integercb2.isSelected();
		curr.vulgar2 = vulgarcb2.isSelected();
		curr.nodiffdenom = nodenomcb.isSelected();
		curr.diffdenom = denomcb.isSelected();
		curr.simplediffdenom = simpledenomcb.isSelected();
	    curr.miss1 = miss1cb.isSelected();
	    curr.miss2 = miss2cb.isSelected();
	    curr.miss3 = miss3cb.isSelected();
		curr.overflow = overflowcb.isSelected();
		curr.someoverflow = someoverflowcb.isSelected();
		// Stored 1-based, as disp is read everywhere else; combo index 0 becomes disp 1.
		curr.disp[0] = (byte)(dispcb1.getSelectedIndex() + 1);
		curr.disp[1] = (byte)(dispcb2.getSelectedIndex() + 1);
		curr.units[0] = (byte)unitcb1.getSelectedIndex();
		curr.units[1] = (byte)unitcb2.getSelectedIndex();
		for
		( int i=0;
          i<frc.length;
          i++
        )
		{
			// extrabase follows the first set, so okbase gives the same answer whether or not
			// hasfractions() is true.
			extrabase[i] = curr.okbase[i] = frc[i].isSelected();
			curr.okbase2[i] = frc2[i].isSelected(); 
		}
		// When no number button is selected, numberto keeps its old value.
		for
		( int i=0;
          i<numbercb.length;
          i++
        )
			if (numbercb[i].isSelected())
			{	curr.numberto = numbersto[i];
				break;
			}
        if (curr.demosave != null) 
        	demoopt.setup2(curr.demosave);
		curr.activity = (byte)activitycb.getSelectedIndex();
        curr.list = listf.getText();
        curr.list2 = listf2.getText();
        // The labels depend on the activity stored just above, so these lines must follow it.
        denomcb.setText(curr.activity == add ? denomtext : denomtext2);
        simpledenomcb.setText(curr.activity == add ? simpledenomtext : simpledenomtext2);
        nodenomcb.setText(curr.activity == add ? nodenomtext : nodenomtext2);
        // Keeps equal denominators allowed, so okdenom never rejects every pair for add and sub in
        // fraction displays.
        if (!(curr.nodiffdenom || curr.diffdenom || curr.simplediffdenom))
            curr.nodiffdenom = true;
		adjustvisible();
    }

    /**
     * Shows only the controls the chosen activity uses, then rebuilds the tables and refreshes the
     * preview. For sub (3), the denominator panel shows only while disp[0] is 4 or less, the
     * overflow boxes and missing-part row show, the number panel hides and the sign reads -.
     */
    void adjustvisible()
    {
    	byte a = curr.activity;
    	disppanel2.setVisible(a == 0 || a == fractionoffraction || a == fractionofwhole);
    	actpanel2.setVisible((a == add || a == sub)  && curr.disp[0] <= 4);
    	overflowcb.setVisible(a == add || a == sub || a == fractionofwhole || a == multbywhole);
    	someoverflowcb.setVisible(a == add || a == sub || a == fractionofwhole || a == multbywhole);
    	numpanel.setVisible(a == fractionofwhole || (a == multbywhole && (curr.overflow || curr.someoverflow)) || a == divbywhole);
    	typepanel2.setVisible(a == fractionoffraction);
    	// Missing-part choices appear for add and every later activity; match does not call
    	// missing(), and makewhole picks its blank itself.
    	actpanel3.setVisible(a >= add);
    	// Both match and makewhole get + although the row is hidden for them; divbywhole gets
    	// u.divs and every other activity u.mults.
    	varylabel.setText(a <= add ? "+" : a==sub ? "-" : a==divbywhole ? u.divs : u.mults);
    	// upto9 only takes effect when tenths or hundredths are chosen in that set.
    	upto9cb.setVisible(curr.okbase[pos100] || curr.okbase[pos10]);
    	upto9cb2.setVisible(curr.okbase2[pos100] || curr.okbase2[pos10]);
    	settot();
    	// The preview uses the main frame's current sum, so that frame must exist before this
    	// runs.
    	wordtree.setdisplay(sharkStartFrame.mainFrame.wordTree.currsum);
    	wordtree.font = null;
    }

    /**
     * With hasfractions() true the denominator strip in extrabase decides; otherwise the first set
     * in curr does. An index past either array counts as not chosen.
     */
    static boolean okbase(int base)
    {
    	if (hasfractions())
    		return base < extrabase.length && extrabase[base];
    	else
    		return base < curr.okbase.length && curr.okbase[base];
    }
    
    /**
     * Second-set check, which also defers to extrabase when hasfractions() is true.
     */
    static boolean okbase2(int base)
    {
    	if (hasfractions())
    		return base < extrabase.length && extrabase[base];
    	else
    		return base < curr.okbase2.length && curr.okbase2[base];
    }
    
    /**
     * Combined by settot with u.LCM over every chosen base, starting from 1, so it stays 1 when
     * none is chosen.
     */
    public static int currlcm;
    /**
     * Rebuilds the numerator pools for both sets and the compare and aresums flags from curr and
     * extrabase. Every change to those must be followed by a call here before getn, getn2 or any
     * check that reads compare. That is why getnsums and addnonvulgar call it on both sides of
     * their temporary changes.
     */
    static void settot()
    {
		int b, i, n;
		currlcm = 1;
		n = 0;
		// A currency whose last entry is not "1" gives a step n, and hundredths then use only
		// multiples of n.
		if (hascurrency() && !currency[currency.length - 1].equals("1"))
			n = Integer.parseInt(currency[currency.length - 1]);
		for
		( b=0;
          b<bases.length;
          b++
        )
		{	
			int total = 0;
			if (okbase(b))
			{
				currlcm = u.LCM(currlcm, bases[b]);
				// Hundredths limited to 1 to 9 need 9 slots. Otherwise the size is the sum of the
				// enabled groups, matching the copy order below.
				if (bases[b] == 100 && curr.upto9)
					total += 9;
				else
				{	if (curr.basic)
						total++;
					if (curr.twostep)
						total += nonvulgars[b].length;
					if (curr.vulgar)
						total += vulgars[b].length;
				}
				// With a step n, hundredths become n, 2n and so on up to 100 - n; for n = 5 that
				// is (100 / 5) - 1 = 19 values, 5 to 95.
				if (n > 0 && bases[b] == 100)
				{	
					oknum[b] = new int[(100/n) - 1];
					for 
					( i=0;
		   			  i<oknum[b].length;
                      i++
					)
						oknum[b][i] = n * (i + 1);
				}
				else
				if ((bases[b] == 10 || bases[b] == 100) && curr.upto9)
					oknum[b] = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9};
				else
				{	
			// Unless tenths or hundredths use upto9, which gives 1 to 9 regardless of the group
			// flags, the pool holds 1, then the nonvulgars, then the vulgars, each only if its
			// flag is set. k tracks the next free slot.
			oknum[b] = new int[total];
					int k = 0;
			if (curr.basic)
			{	
						oknum[b][k++] = 1;
					}
			if (curr.twostep)
			{	
					    System.arraycopy(nonvulgars[b], 0, oknum[b], k, nonvulgars[b].length);
						k += nonvulgars[b].length;
					}
	        if (curr.vulgar)
	        {   
	                System.arraycopy(vulgars[b], 0, oknum[b], k, vulgars[b].length);
	                k += vulgars[b].length;
	            }
		}
            }
            else
            	oknum[b] = null;
			// The same construction for the second set, without the currency step.
			total = 0;
			if (okbase2(b))
			{	if (bases[b] == 100 && curr.upto92)
					total += 9;
				else
				{	if (curr.basic2)
						total++;
					if (curr.twostep2)
						total += nonvulgars[b].length;
					if (curr.vulgar2)
						total += vulgars[b].length;
				}
				if ((bases[b] == 10 || bases[b] == 100) && curr.upto92)
					oknum2[b] = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9};
				else
				{	
			oknum2[b] = new int[total];
			int k = 0;
			if (curr.basic2)
			{	
						oknum2[b][k++] = 1;
					}
			if (curr.twostep2)
			{	
					    System.arraycopy(nonvulgars[b], 0, oknum2[b], k, nonvulgars[b].length);
						k += nonvulgars[b].length;
					}
	        if (curr.vulgar2)
	        {   
	                System.arraycopy(vulgars[b], 0, oknum2[b], k, vulgars[b].length);
	                k += nonvulgars[b].length;
	            }
		}
            }
            else
            	oknum2[b] = null;
		}
		// compare is true only for activity 0 (match) when the two sides differ in display type or
		// unit.
		compare = curr.activity == 0 && (curr.disp[0] != curr.disp[1] || curr.units[0] != curr.units[1]);
		// The first matching branch sets aresums: different units without currency, then percent
		// on either side, then decimals on either side, then fraction display choices. Example:
		// activity 0 with disp {1, 2} and equal units gives compare true; none of the first three
		// branches applies, and disp[1] == 2 makes aresums true.
		if (compare && !hascurrency() && curr.units[0] != curr.units[1])
			aresums = true;
		else
		if (haspercent())
			aresums = curr.activity > 0;
		else
		if (hasdecimals())
			aresums = curr.activity > 0 || round() >= 0;
		else
			aresums = curr.activity > 0 || (compare && curr.disp[0] == 11) ||
                         (compare && (curr.disp[0] == 2 || curr.disp[0] == 3 || curr.disp[1] == 2 || curr.disp[1] == 3 || round() >= 0)) ||
			            (compare && (curr.mixed || curr.somemixed) && (curr.disp[0] == 4 || curr.disp[0] == 3 || curr.disp[1] == 4 || curr.disp[1] == 3));
	}
    
    /**
     * Both flags are only meaningful after settot has run for the current curr.
     */
    public static boolean compare, aresums;
    /**
     * Builds the sum strings for the chosen activity from numbers drawn by getn, plus getn2 for
     * fractionoffraction. Each case fills ss and counts entries in k. Afterwards the list is
     * padded with copies up to number, cut to k and shuffled. maxnumber caps how many are made,
     * and improper asks for the intermediate working on fraction sums.
     */
    public static String[] getstring(int number, final int maxnumber, boolean improper)
    {
		String[] ss = null;
		int i, j;
        int k=0, l=0, km = 0, kd = 0;
        boolean ok = false;
    	boolean hasdecimals = hasdecimals();
        int maxplaces = maxdecplaces();
		switch (curr.activity)
		{
		case match : 
		{
			n[] ns, ns2;
			// With a plain unit on both sides (no comma, not currency, not inorder), the list
			// starts with an entry built from (1, 0) in the first display and unit. It then takes
			// getn values not equal to that entry up to maxnumber, and pads with random repeats up
			// to number.
			if (hasunits() && !hascurrency() && !curr.inorder && units[curr.units[0]].indexOf(',') < 0 && units[curr.units[1]].indexOf(',') < 0)
				{	
					ns = getn(number, maxnumber);
					ns2 = new n[] {new n(1, 0, curr.disp[0], curr.units[0])};
					for
					( j=0;
					  j<ns.length && ns2.length < maxnumber;
					  j++
					)
					if (!n.e(ns[j], ns2[0]))
						ns2 = u.addn(ns2, ns[j]);
					for
					( ;
					  ns2.length<number;
					  ns2 = u.addn(ns2, ns[u.rand(ns.length)])
					)
						;
				}
				else
					ns2 = getn(number, maxnumber);
				int[] swp = null;
				// Indices listed in swp are written second side first.
				if (curr.commute)
					swp = u.shuffle(u.select(1, ns2.length, ns2.length/2));
				String[] res = new String[ns2.length];
				for
				( i=0;
				  i<res.length;
				  i++
				)
				{
					String s = ns2[i].toString();
					String s2 = new n(ns2[i].v, ns2[i].d, curr.disp[1], curr.units[1]).toString();
					// When both sides print the same, only ratio displays give a real item.
					// getratiostring either spoils the proportion, counted in kd, or keeps it,
					// counted in km.
					if (s.equals(s2))
                    {
						if (hasjustratio())
                        {
                            res[i] = getratiostring(ns2[i]);
                            if (res[i].indexOf(notinprop) >= 0)
                                kd++;
                            else
                                km++;
                        }
						else
							res[i] = s;
                    }
					else
					if (curr.commute && u.inlist(swp, i))
						res[i] = s2 + " = " + s;
					else
						res[i] = s + " = " + s2;
				}
		        // Reruns the whole case until at least 2 spoiled and 3 kept ratios appear.
		        if (hasjustratio() && (kd < 2 || km < 3))
		        	return getstring(number, maxnumber, improper);	
			return res;
		}
		case makewhole :
		{
			n[] ns = getn(number, maxnumber);
			String[] res = new String[ns.length];
			for
			( i=0;
			  i<res.length;
			  i++
			)
			{	n makew;
				// makew is what must be added to reach mul wholes. With mul 1, 3/4 gives (1*4 -
				// 3)/4 = 1/4, so the sum reads 3/4 + 1/4 = 1. Mixed settings raise mul: mul 3
				// gives 9/4.
				int mul = ns[i].roundup();
                if (curr.mixed || curr.somemixed)
                    mul += u.rand(maxmixedunits+1);
				makew = new n(mul * ns[i].d - ns[i].v, ns[i].d, ns[i].type, ns[i].unit);
				n match2 = new n(mul, 1, ns[i].type, ns[i].unit);
				// Exactly one of the two addends is then blanked at random; the total always stays
				// shown.
				match2.missing = false;
				makew.missing = false;
				ns[i].missing = false;
				(new n[] {ns[i], makew})[u.rand(2)].missing = true;
				res[i] = ns[i].toString() + " + " + makew.toString() + " = " + match2.toString();
			}
			return res;
		}
		case add :
		{
			// Counts whole results, so that at most two reach the list.
			int wholes = 0;
			// Up to 100 candidates, rebalanced by biasn. swp is a random order of second operands,
			// shared by all first operands through the offset l.
			n[] ns = biasn(getn(number, 100));
			int[] swp = u.shuffle(u.select(ns.length, ns.length));
			String[] res = new String[100];
			n[] ns2 = new n[res.length];
			n[] ns3 = new n[res.length];
			int[] lcd = new int[res.length];
			// judgement rises for pairs where n.ge(x, n.n1) holds for both operands and falls
			// where n.l holds for both. With somemixed, a count above 1 or below -1 blocks further
			// pairs of that kind.
			int judgement = 0;
	    	// Passes repeat while the last pass added something. Each first operand adds at most
	    	// one sum per pass, taking the first acceptable second operand after the last one
	    	// used.
	    	while
	    	( !ok && k<res.length
	    	)
	    	{   ok = true;
                for
		    	( i=0;
		    	  i<ns.length && k<maxnumber;
		    	  i++
		    	)
		    	{	n match = new n(ns[i]);
		    		for
		    		( j=l;
		    		  j<swp.length+l;
		    		  j++
		    		)
		    		{	n match2 = ns[swp[j%swp.length]];
		    			// skips an earlier pair taken the other way round
		    			boolean repeated = false;
		    			for (int kk=0; kk<k; kk++)
		    				if (n.e(match, ns2[kk]) && n.e(match2, ns3[kk]))
		    				{
		    					repeated = true;
		    					break;
		    				}
		    			if (repeated)
		    				continue;
		    			if (curr.somemixed &&
                                   ((judgement > 1 && n.ge(match, n.n1) && n.ge(match2, n.n1))
                                    ||
                                    (judgement < -1 && n.l(match, n.n1) && n.l(match2, n.n1))))
		    				continue;
		    			// With decimals, at least one operand's decplaces() must reach maxplaces.
		    			if (hasdecimals && match.decplaces() < maxplaces && match2.decplaces() < maxplaces)
		    				continue;
		    			// With decimals and mixed2 set, pairs where both operands have v below d
		    			// are skipped.
		    			if (hasdecimals && curr.mixed2 && match.v < match.d && match2.v < match2.d)
		    				continue;
				    	n result = n.add(match, match2);
				    	result.type = match.type;
				    	result.unit = match.unit;
				    	result = currencyadjust(result);
				    	boolean whole = result.v % result.d == 0;
				    	// Once two whole results have been counted, further whole results are
				    	// skipped.
				    	if (whole && wholes == 2)
				    		continue;
				    	// Skips pairs whose operands both have v divisible by d.
				    	if (match.v % match.d == 0 && match2.v % match2.d == 0)
			                continue;
			            // minallow is set only through the *close entry points; then all three
			            // numbers must lie between minallow and maxallow.
			            if (minallow != null && (n.l(match, minallow) || n.l(match2, minallow) || n.l(result, minallow)
			            		|| n.g(match, maxallow) || n.g(match2, maxallow) || n.g(result, maxallow)))
			            	continue;
			            // nooverflow holds when the result is whole and at most 1, or when
			            // result.val() equals the operands' val() summed. overflow keeps only
			            // pairs where it fails. With neither flag, only nooverflow pairs pass.
			            // someoverflow alone lets both kinds through.
			            boolean nooverflow = (whole && result.v / result.d <= 1) || result.val() == match.val() + match2.val();
			            if (nooverflow ? curr.overflow : !(curr.overflow || curr.someoverflow))
			            	continue;
			            if (whole)
			            	wholes++;
			            if (!okdenom(match.d, match2.d))
			            	continue;
		    			// All three flags are cleared first because match2 is an entry of ns
		    			// reused across sums; missing() then picks the one to blank.
		    			result.missing = false;
		    			match2.missing = false;
		    			match.missing = false;
		    		    (new n[] {match, match2, result})[missing()].missing = true;
			            String ss2 = match.toString() + " + " + match2.toString();
			        	// Working is added only for display 1 with improper set and unequal
			        	// denominators. lcdn combines, with u.LCM, each denominator divided by its
			        	// u.HCF with its numerator. Both operands are rewritten over lcdn, with
			        	// ??b added when both have v below d. The result is rewritten over lcdn
			        	// when its denominator differs and it is not whole or is exactly 1.
			        	if (improper && curr.disp[0] == 1 && (match.d != match2.d || match.d != result.d))
			        	{	int lcdn = u.LCM(match.d/u.HCF(match.d, match.v),
			        								u.LCM(match2.d/u.HCF(match2.d, match2.v),
			        									  result.d/u.HCF(result.d, result.v)));
				            if (match.d != match2.d)
				            {
	                            if (match.v <match.d && match2.v < match2.d)
	                                ss2 = ss2 + " = ??b" + new n(match.v*lcdn/match.d, lcdn, (byte)2).toString() + " + " + new n(match2.v*lcdn/match2.d, lcdn, (byte)2).toString();
	                            else
	    				    		ss2 = ss2 + " = " + new n(match.v*lcdn/match.d, lcdn, (byte)2).toString() + " + " + new n(match2.v*lcdn/match2.d, lcdn, (byte)2).toString();
			                }
			        		if (result.d != lcdn && (result.v % result.d != 0 || result.v == result.d))
			            		ss2 = ss2 + " = " + new n(result.v*lcdn/result.d, lcdn, (byte)2).toString();
			        	}
			            ss2 = ss2 + " = " + result.toString();
			            // same() ignores the marker character, so strings differing only in which
			            // part is blanked count as one sum.
			            int kk;
			            for
			    		( kk=0;
			    		  kk<k;
			    		  kk++
			    		)
			    			if (same(ss2, res[kk]))
			    				break;
				    	if (kk < k)
				    		continue;
				    	// Stores the pair's common denominator so evenout can spread its choice
				    	// across denominators.
				    	lcd[k] = u.LCM(match.d, match2.d);
				    	if (curr.somemixed)
					    {
				    		if (n.ge(match, n.n1) && n.ge(match2, n.n1))
				    			judgement++;
				    		if (n.l(match, n.n1) && n.l(match2, n.n1))
				    			judgement--;
				    	}
				    	// ns3 keeps the first operand and ns2 the second; the repeat check above
				    	// compares them crosswise.
				    	ns3[k] = match;
				    	ns2[k] = match2;
				    	res[k++] = ss2;
				    	ok = false;
				    	// The next first operand starts after this second operand, and the order
				    	// is reshuffled once it has been used up.
				    	l = j+1;
				    	if (l>=swp.length)
				    	{	swp = u.shuffle(swp);
				    		l = 0;
				    	}
				    	break;
				    }
				}
			}
			// When more than maxnumber were made, evenout keeps a spread across common
			// denominators.
			ss = evenout(res, lcd, k, maxnumber);
			break;
		}
		case sub : 
		{
			// With decimals, at most one result and at most two second operands may match
			// n.ntenth.
			int tenths2 = 0, tenthsresult = 0;
			n[] ns = biasn(getn(number, 100));
			int[] swp = u.shuffle(u.select(ns.length, ns.length));
			String[] res = new String[100];
			int[] lcd = new int[res.length];
			int judgement = 0;
	    	// With currency, each first operand is instead a whole starting amount from
	    	// changefrom, cycled in random order, and most filters below are skipped.
	    	int[] changeswp = hascurrency() ? u.shuffle(u.select(changefrom.length, changefrom.length)) : null;
	    	int change = -1;
	    	while
	    	( !ok && k<res.length
	    	)
	    	{   ok = true;
		    	for
		    	( i=0;
		    	  i<ns.length && k<maxnumber;
		    	  i++
		    	)
		    	{	n match;
	    			if (changeswp != null)
			    		match = new n(changefrom[changeswp[++change%changeswp.length]], 1, (byte)6, ns[i].unit);
	    			else
	    				match = new n(ns[i]);
	    			// With overflow, a first operand for which n.l(match, n.n1) holds is rebuilt
	    			// as d + v over d.
	    			if (curr.overflow && n.l(match, n.n1))
	    				match = new n(match.d + match.v, match.d, match.type);
		    		for
		    		( j=l;
		    		  j<swp.length+l;
		    		  j++
		    		)
		    		{	n match2 = ns[swp[j%swp.length]];
				    	if (changeswp == null)
				    	{
				    		if (curr.somemixed &&
                                  ((judgement > 1 && n.ge(match, n.n1) && n.ge(match2, n.n1))
                                   ||
                                   (judgement < -1 && n.l(match, n.n1) && n.l(match2, n.n1))))
				    			continue;
				    		if (hasdecimals && match.decplaces() < maxplaces && match2.decplaces() < maxplaces)
				    			continue;
				    		if (hasdecimals && curr.mixed2 && match.v < match.d && match2.v < match2.d)
				    			continue;
				    	}
				    	n result = n.sub(match, match2);
				    	if (changeswp != null)
				    	{
				    		// Change sums take the result's display and unit from the settings;
				    		// other sums take them from the first operand.
				    		result.type = curr.disp[0];
				    		result.unit = curr.units[0];
				    	}
				    	else
				    	{
				    		result.type = match.type;
				    		result.unit = match.unit;
				    	}
				    	result = currencyadjust(result);
    					result.missing = false;
    					match2.missing = false;
    					match.missing = false;
		    		    (new n[] {match, match2, result})[missing()].missing = true;
				    	// Pairs where n.le(match, match2) holds are dropped, in change mode too.
				    	if (n.le(match, match2))
			                continue;
			            if (changeswp == null)
			            {
			            	if (minallow != null && (n.l(match, minallow) || n.l(match2, minallow) || n.l(result, minallow)
			            			|| n.g(match, maxallow) || n.g(match2, maxallow) || n.g(result, maxallow)))
			            		continue;
			            	if (match.v % match.d == 0 && match2.v % match2.d == 0)
		                    	continue;
		                    // The same overflow rule as addition, with the difference in place of
		                    // the sum. A result whose val() differs from the plain difference is
		                    // kept only with an overflow flag, and overflow alone keeps only such
		                    // results.
		                    if (result.val() != match.val() - match2.val() ? !(curr.overflow || curr.someoverflow) : curr.overflow)
		                    	continue;
		                    if (!okdenom(match.d, match2.d))
		                    	continue;
		                    if (hasdecimals)
		                    {
		                    	if (n.e(result, n.ntenth) && ++tenthsresult > 1)
		                    		continue;
		                    	if (n.e(match2, n.ntenth) && ++tenths2 > 2)
		                    		continue;
		                    }
			            }
			    		String ss2 = match.toString() + " - " + match2.toString();
			    		if (improper && curr.disp[0] == 1 && (match.d != match2.d || match.d != result.d))
			        	{	int lcdn = u.LCM(match.d/u.HCF(match.d, match.v),
	        								u.LCM(match2.d/u.HCF(match2.d, match2.v),
	        									  result.d/u.HCF(result.d, result.v)));
				            if (match.d != match2.d)
                            {
	                            if (match.v <match.d && match2.v < match2.d)
	                                ss2 = ss2 + " = ??b" + new n(match.v*lcdn/match.d, lcdn, (byte)2).toString() + " - " + new n(match2.v*lcdn/match2.d, lcdn, (byte)2).toString();
	                            else
				            		ss2 = ss2 + " = " + new n(match.v*lcdn/match.d, lcdn, (byte)2).toString() + " - " + new n(match2.v*lcdn/match2.d, lcdn, (byte)2).toString();
                            }
				        	// Unlike addition, the result is rewritten over lcdn whenever its
				        	// denominator differs.
				        	if (result.d != lcdn)
				        		ss2 = ss2 + " = " + new n(result.v*lcdn/result.d, lcdn, (byte)2).toString();
			            }
			            ss2 = ss2 + " = " + result.toString();
			            int kk;
			    		for
			    		( kk=0;
			    		  kk<k;
			    		  kk++
			    		)
			    			if (same(ss2, res[kk]))
			    				break;
				    	if (kk < k)
				    		continue;
				    	if (curr.somemixed)
				    	{   if (n.ge(match, n.n1) && n.ge(match2, n.n1))
				    			judgement++;
				    		if (n.l(match, n.n1) && n.l(match2, n.n1))
				    			judgement--;
				    	}
				    	lcd[k] = u.LCM(match.d, match2.d);
				    	res[k++] = ss2;
				    	ok = false;
				    	l = j+1;
				    	if (l>=swp.length)
				    	{	swp = u.shuffle(swp);
				    		l = 0;
				    	}
				    	break;
	    			}
	    		}
	    	}
			ss = evenout(res, lcd, k, maxnumber);
			break;
		}
		case fractionofwhole : 
		{
			// One pass of getn values gives the fractions; picks holds, for each fraction, the
			// whole numbers to take it of.
			n[] ns = getn(1, maxnumber);
			ss = new String[maxnumber];
			int[][] picks = new int[ns.length][];
			int[] sofar = new int[ns.length];
			int[] swp = u.shuffle(u.select(ns.length, ns.length));
			for
			( i=0;
			  i<ns.length;
			  i++
			)
			{	if (!curr.overflow && !curr.someoverflow)
				{	picks[i] = u.shuffle(u.select(curr.numberto/ns[i].d, maxnumber));
					// Without overflow each pick p maps to (p + 1) * d, a multiple of the
					// denominator, so every product is whole. For d = 4, picks 0 and 1 become 4
					// and 8.
					for
					( j=0;
					  j<picks[i].length;
					  j++
					)
						picks[i][j] = (picks[i][j]+1)*ns[i].d;
				}
				else
				if (curr.overflow && ns[i].d > 1)
				{	picks[i] = u.shuffle(u.select(curr.numberto * (ns[i].d - 1)/ns[i].d, maxnumber));
					// With overflow the mapping skips multiples of d. For d = 3, picks 0, 1, 2, 3
					// and 4 give 1, 2, 4, 5 and 7.
					for 
					( j=0;
					  j<picks[i].length;
					  j++
					)
						picks[i][j] = (picks[i][j]/(ns[i].d-1))*ns[i].d + picks[i][j]%(ns[i].d - 1) + 1;
				}
				else
				{	picks[i] = u.shuffle(u.select(curr.numberto, maxnumber));
					// In the remaining cases (someoverflow, or overflow with a whole) the picks
					// are only shifted up by one.
					for
					( j=0;
					  j<picks[i].length;
					  j++
					)
						picks[i][j] = picks[i][j] + 1;
				}
				// A whole of 1 is dropped from each list.
				for
				( j=0;
				  j<picks[i].length;
				  j++
				)
					if (picks[i][j] == 1)
						picks[i] = u.removeint(picks[i], j);
			}
			// Round robin over the fractions in the shuffled order swp, each pass taking the next
			// unused whole for each fraction. It stops when a pass adds nothing or maxnumber is
			// reached.
			while
			( !ok && k<maxnumber
			)
			{	ok = true;
				for
				( i=0;
				  i<ns.length && k<maxnumber;
				  i++
				)
				{	j = swp[i];
					if (sofar[j] >= picks[j].length)
						continue;
					n match = new n(ns[j].v, ns[j].d, curr.disp[0]);
					// The whole number carries the second side's display and unit, and so does the
					// product.
					n match2 = new n(picks[j][sofar[j]], 1, curr.disp[1], curr.units[1]);
					n result = n.mult(match, match2.v);
					result.type = curr.disp[1];
					result.unit = curr.units[1];
					result.missing = false;
					match2.missing = false;
					match.missing = false;
    			    (new n[] {match, match2, result})[missing()].missing = true;
					// With working requested, a result whose v is above d and not a multiple of it
					// is shown first in display 4 and then in the chosen form.
					if (improper && result.v > result.d && result.v % result.d > 0 && hasfractions())
						ss[k++] = match.toString()+" "+u.mult+" "+match2.toString()+" = "+new n(result.v, result.d, (byte)4).toString() + " = " + result.toString();
					else
						ss[k++] = match.toString()+" "+u.mult+" "+match2.toString()+" = "+result.toString();
					sofar[j]++;
					ok = false;
				}
			}
			break;
		}
		case fractionoffraction : 
		{
			// Up to 100 fractions for each factor: ns from the first set, ns2 from the second.
			n[] ns = getn(1, 100);
			n[] ns2 = getn2(1, 100);
			u.shuffle(u.select(ns.length, ns.length));
            int[] swp2 = u.shuffle(u.select(ns2.length, ns2.length));
			ss = new String[maxnumber];
			while
			( !ok && k<maxnumber
			)
			{	ok = true;
                for
				( i=0;
				  i<ns.length && k<maxnumber;
				  i++
				)
				{	n match = new n(ns[i]);
					for
					( j=l;
					  j<swp2.length+l;
					  j++
					)
					{
						n match2 = ns2[swp2[j%swp2.length]];
						n result = n.mult(match, match2);
						// For second-side display types 8 and 7 the product must be exact at two
						// and one places respectively (v*100 or v*10 divisible by d). Such factors
						// are then retyped to 6 for printing.
						if (match2.type == 8 && result.v * 100 % result.d != 0)
			                continue;
						if (match2.type == 7 && result.v * 10 % result.d != 0)
			                continue;
						result.type = match2.type;
						result.unit = match2.unit;
						if (match2.type == 8 || match2.type == 7)
							match2 = new n(match2.v, match2.d, (byte)6);
						result.missing = false;
						match2.missing = false;
						match.missing = false;
				        (new n[] {match, match2, result})[missing()].missing = true;
						String ss2 = match.toString() + " " + u.mult + " " + match2.toString();
			        	// The working shows the product over match.d * match2.d when that differs
			        	// from the result's denominator.
			        	if (improper && curr.disp[0] == 1 && match.d*match2.d != result.d)
			        	{	int lcdn = match.d*match2.d;
			        		ss2 = ss2 + " = " + new n(result.v*lcdn/result.d, lcdn, (byte)2).toString();
			        	}
			            ss2 = ss2 + " = " + result.toString();
			            // Duplicates are tested with equals, so sums differing only in the blanked
			            // part count as different here, unlike same() in add and sub.
			            int kk;
			            for
			    		( kk=0;
			    		  kk<k;
			    		  kk++
			    		)
			    			if (ss2.equals(ss[kk]))
			    				break;
						if (kk < k)
							continue;
						ss[k++] = ss2;
						ok = false;
						l = j+1;
						if (l>=swp2.length)
						{	swp2 = u.shuffle(swp2);
							l = 0;
						}
			    		break;
					}
				}
			}
			break;
		}
		case multbywhole : 
		{
			// ns[i] is paired with the whole multipliers in picks[i]; fractions with no picks are
			// skipped below.
			n[] ns = getn(1, 100);
			ss = new String[maxnumber];
			int[][] picks = new int[ns.length][];
			int[] sofar = new int[ns.length];
			int[] swp = u.shuffle(u.select(ns.length, ns.length));
			for
			( i=0;
			  i<ns.length;
			  i++
			)	
			{
				// Without either overflow flag, only fractions with 2v ≤ d get multipliers, from 2
				// to d/v + 1 through u.select. 1/4 gets the bounds 2 and 5, while 2/3 gets none.
				n m = new n(ns[i].v, ns[i].d, curr.disp[0]);
				if (curr.overflow || curr.someoverflow)
	        	{
                    // With overflow, multipliers start at the larger of 2 and new n(m.d,
                    // m.v).roundup() and run towards numberto + 1. someoverflow alone uses 2 to
                    // numberto + 1.
                    if (curr.overflow)
                    {
	        			int from = Math.max(2, new n(m.d, m.v).roundup());
	        			picks[i] = u.shuffle(u.select(from, Math.max(from+1, curr.numberto+1), maxnumber));
                    }
	        		else
	    				picks[i] = u.shuffle(u.select(2, curr.numberto+1, maxnumber));
	        	}
	        	else
					if (m.v * 2 <= m.d)
						picks[i] = u.shuffle(u.select(2, m.d/m.v + 1, maxnumber));
			}
			while
			( !ok && k<maxnumber
			)
			{	ok=true;
                for
				( i=0;
				  i<ns.length && k<maxnumber;
				  i++
				)
				{	j = swp[i];
					// Fractions with no multipliers, or none left, are passed over.
					if (picks[j] == null || sofar[j] >= picks[j].length)
						continue;
					n match, match2, result;
					// When commute is set and u.rand(2) is 0 the fraction goes first; otherwise
					// the whole number leads.
					if (curr.commute && u.rand(2) == 0)
					{
						match = ns[j];
						match2 = new n(picks[j][sofar[j]], 1, curr.disp[0]);
						result = n.mult(match, match2.v);
					}
					else
					{
						match2 = ns[j];
						match = new n(picks[j][sofar[j]], 1, curr.disp[0]);
						result = n.mult(match2, match.v);
					}
					result.type = curr.disp[0];
					result.unit = curr.units[0];
					result = currencyadjust(result);
					result.missing = false;
					match.missing = false;
					match2.missing = false;
			        (new n[] {match, match2, result})[missing()].missing = true;
					if (improper && result.v > result.d && result.v % result.d > 0 && hasfractions())
						ss[k++] = match.toString()+" "+u.mult+" "+match2.toString()+" = "+new n(result.v, result.d, (byte)4).toString() + " = " + result.toString();
					else
						ss[k++] = match.toString()+" "+u.mult+" "+match2.toString()+" = "+result.toString();
					// Advances this fraction to its next multiplier for the following pass.
					sofar[j]++;
					ok=false;
				}
			}
			break;
		}
		case divbywhole : 
		{
			// Each fraction gets divisors from 2 to numberto + 1 through u.select.
			n[] ns = getn(1, 100);
			ss = new String[maxnumber];
			int[][] picks = new int[ns.length][];
			int[] sofar = new int[ns.length];
			int[] swp = u.shuffle(u.select(ns.length, ns.length));
			for
			( i=0;
			  i<ns.length;
			  i++
	    	)
				picks[i] = u.shuffle(u.select(2, curr.numberto+1, maxnumber));
			while
			( !ok && k<maxnumber
			)
			{	ok=true;
	            for
				( i=0;
				  i<ns.length && k<maxnumber;
				  i++
				)
				{	j = swp[i];
					if (picks[j] == null || sofar[j] >= picks[j].length)
						continue;
					n match = new n(ns[j]);
					n match2 = new n(picks[j][sofar[j]], 1);
					n result = n.div(match, match2.v);
					// The range limits apply only while minallow is set by a *close call.
					if (minallow!=null && (n.l(match, minallow) || n.l(result, minallow) || n.g(match, maxallow) || n.g(result, maxallow)))
						continue;
					// Divisions must stay exact for the display: two places for type 8, one for
					// type 7, four for type 6. Types 8 and 7 are then shown as 6.
					if (match.type == 8 && result.v * 100 % result.d != 0)
		                continue;
					if (match.type == 7 && result.v * 10 % result.d != 0)
		                continue;
					if (match.type == 6 && result.v * 10000 % result.d != 0)
		                continue;
					if (match.type == 8 || match.type == 7)
						match = new n(match.v, match.d, (byte)6);
					result.type = curr.disp[0];
	    			// Any decimal setting prints the quotient as type 6.
	    			if (hasdecimals)
	    				result.type = 6;
					result.unit = curr.units[0];
					result.missing = false;
					match2.missing = false;
					match.missing = false;
				    (new n[] {match, match2, result})[missing()].missing = true;
					String ss2 = match.toString() + " " + u.div + " " + match2.toString();
		        	// The working shows the quotient over match.d times the divisor when that
		        	// differs from the result's denominator.
		        	if (improper && curr.disp[0] == 1 && match.d * match2.v != result.d)
		        	{	int lcdn = match.d * match2.v;
		        		ss2 = ss2 + " = " + new n(result.v*lcdn/result.d, lcdn, (byte)2).toString();
		        	}
		            ss2 = ss2 + " = " + result.toString();
					ss[k++] = ss2; 
					sofar[j]++;
					ok=false;
				}
			}
			break;
		}
		case multdiv10:
		{
			n[] ns;
			// The running game's allsamenumbers parameter narrows the pool to one number.
			if (runningGame.currGameRunner != null && runningGame.currGameRunner.getParm("allsamenumbers") != null)
				ns = getn(1,1);
			else
				ns = getn(1, maxnumber);
			// swp and swp2 hold the indices into u.tenpower used in the multiply block and the
			// divide block.
			int[] swp = u.shuffle(u.select(1, 4, 3));
			int[] swp2 = u.shuffle(u.select(1, 4, 3));
			ss = new String[maxnumber];
			// Alternates blocks of up to three multiplications and three divisions, cycling
			// through ns by k.
			while (k < maxnumber)
			{
				for (i = 0; i< swp.length; i++)
				{
					n match = ns[k%ns.length];
					n match2 = new n(u.tenpower[swp[k%swp2.length]], 1);
					n result = n.mult(match, match2.v);
					result.type = curr.disp[0];
					result.unit = curr.units[0];
					result.missing = false;
					match2.missing = false;
					match.missing = false;
				    (new n[] {match, match2, result})[missing()].missing = true;
					ss[k++] = match.toString()+" "+u.mult+" "+match2.toString()+" = "+result.toString();
					if (k >= maxnumber)
						break;
				}
				if (k >= maxnumber)
					break;
				for (i=0; i< swp2.length; i++)
				{
					n match = ns[k%ns.length];
					n match2 = new n(u.tenpower[swp2[k%swp2.length]], 1);
					n result = n.mult(match, match2.v);
					result.type = curr.disp[0];
					result.unit = curr.units[0];
					match.missing = false;
					match2.missing = false;
					result.missing = false;
				    (new n[] {result, match2, match})[missing()].missing = true;
					// The product is written first, so the original number becomes the answer of
					// the division.
					ss[k++] = result.toString()+" "+u.div+" "+match2.toString()+" = "+match.toString();
					if (k >= maxnumber)
						break;
				}
			}
			break;
		}
		case mult10:
		{
			n[] ns;
			if (runningGame.currGameRunner != null && runningGame.currGameRunner.getParm("allsamenumbers") != null) {
				n[] some = getn(1, 10);
				n pick = some[u.rand(some.length)];
				// With allsamenumbers, one value and a copy with v times ten in display 6
				// alternate.
				ns = new n[] {pick, new n(pick.v*10, pick.d, (byte)6)};
			}
			else
				ns = getn(1, maxnumber);
			int[] swp = u.shuffle(u.select(1, 4, 3));
			int[] swp2 = u.shuffle(u.select(1, 4, 3));
			ss = new String[maxnumber];
			while (k < maxnumber)
			{
				for (i = 0; i< swp.length; i++)
				{
					n match = ns[k%ns.length];
					n match2 = new n(u.tenpower[swp[k%swp2.length]], 1);
					n result = n.mult(match, match2.v);
					result.type = curr.disp[0];
					result.unit = curr.units[0];
					result.missing = false;
					match2.missing = false;
					match.missing = false;
				    (new n[] {match, match2, result})[missing()].missing = true;
					ss[k++] = match.toString()+" "+u.mult+" "+match2.toString()+" = "+result.toString();
					if (k >= maxnumber)
						break;
				}
			}
			break;
		}
		case div10:
		{
			n[] ns;
			if (runningGame.currGameRunner != null && runningGame.currGameRunner.getParm("allsamenumbers") != null) {
				n[] some = getn(1, 10);
				n pick = some[u.rand(some.length)];
				ns = new n[] {pick, new n(pick.v*10, pick.d, (byte)6)};
			}
			else
				ns = getn(1, maxnumber);
			u.shuffle(u.select(1, 4, 3));
			int[] swp = u.shuffle(u.select(1, 4, 3));
			ss = new String[maxnumber];
			while (k < maxnumber)
			{
				for (i=0; i< swp.length; i++)
				{
					n match = ns[k%ns.length];
					n match2 = new n(u.tenpower[swp[k%swp.length]], 1);
					n result = n.mult(match, match2.v);
					result.type = curr.disp[0];
					result.unit = curr.units[0];
					match.missing = false;
					match2.missing = false;
					result.missing = false;
				    (new n[] {result, match2, match})[missing()].missing = true;
					ss[k++] = result.toString()+" "+u.div+" "+match2.toString()+" = "+match.toString();
					if (k >= maxnumber)
						break;
				}
			}
			break;
		}
		}
		// With fewer than number sums, the filled part is doubled in place while it fits, then
		// topped up. k = 3 with number = 10 goes 3, 6, then 10.
		if (k < number && k > 0)
		{
			while (number - k >= k)
			{
				System.arraycopy(ss, 0, ss, k, k);
				k += k;
			}
			if (k < number)
			{
				System.arraycopy(ss, 0, ss, k, number - k);
				k = number;
			}
		}
        // Cuts off unused slots, such as the spare entries of the 100-slot arrays.
        if (ss != null && ss.length > k)
        {
            String[] ss2 = new String[k];
            System.arraycopy(ss, 0, ss2, 0, k);
            ss = ss2;
        }
		return u.shuffle(ss);
    }

	/**
	 * n_numbers holds the first operand, second operand and result in that order. The display is
	 * split just before its first =, working is appended to the left part as in getstring's
	 * improper branches, and the parts are rejoined; activities without working return the display
	 * unchanged.
	 */
	public static String addworking(onesum s) // inserts the intermediate working into the displayed sum
    {
		n match, match2, result;
		match = s.n_numbers[0]; match2 = s.n_numbers[1]; result = s.n_numbers[2];
		String s2 = s.display(), bit1, bit2;
		// bit2 keeps the character before the = so that rejoining restores the original spacing.
		bit1 = s2.substring(0, s2.indexOf("=") - 1);
		bit2 = s2.substring(s2.indexOf("=") - 1);
		hasdecimals();
		maxdecplaces();
 		switch (curr.activity)
		{
		case add:
			if (curr.disp[0] == 1 && (match.d != match2.d || match.d != result.d))
	        {	int lcdn = u.LCM(match.d/u.HCF(match.d, match.v),
		        					u.LCM(match2.d/u.HCF(match2.d, match2.v),
			        					  result.d/u.HCF(result.d, result.v)));
	            if (match.d != match2.d)
                {
	                if (match.v <match.d && match2.v < match2.d)
	                    bit1 = bit1 + " = ??b" + new n(match.v*lcdn/match.d, lcdn, (byte)2).toString() + " + " + new n(match2.v*lcdn/match2.d, lcdn, (byte)2).toString();
	                else
			    		bit1 = bit1 + " = " + new n(match.v*lcdn/match.d, lcdn, (byte)2).toString() + " + " + new n(match2.v*lcdn/match2.d, lcdn, (byte)2).toString();
                }
	    		if (result.d != lcdn && (result.v % result.d != 0 || result.v == result.d))
	        		bit1 = bit1 + " = " + new n(result.v*lcdn/result.d, lcdn, (byte)2).toString();
	            s2 = bit1+bit2;
	        }
			break;
		case sub:
			if (curr.disp[0] == 1 && (match.d != match2.d || match.d != result.d))
	        {	int lcdn = u.LCM(match.d/u.HCF(match.d, match.v),
		        					u.LCM(match2.d/u.HCF(match2.d, match2.v),
			        					  result.d/u.HCF(result.d, result.v)));
	            if (match.d != match2.d)
                {
		            if (match.v <match.d && match2.v < match2.d)
		                bit1 = bit1 + " = ??b" + new n(match.v*lcdn/match.d, lcdn, (byte)2).toString() + " - " + new n(match2.v*lcdn/match2.d, lcdn, (byte)2).toString();
		            else
			    		bit1 = bit1 + " = " + new n(match.v*lcdn/match.d, lcdn, (byte)2).toString() + " - " + new n(match2.v*lcdn/match2.d, lcdn, (byte)2).toString();
                }
	        	if (result.d != lcdn)
	        		bit1 = bit1 + " = " + new n(result.v*lcdn/result.d, lcdn, (byte)2).toString();
	            s2 = bit1+bit2;
	        }
			break;
		// fractionofwhole rebuilds the tail from the result, while multbywhole below keeps the
		// original tail bit2.
		case fractionofwhole:
        	if (result.v > result.d && result.v % result.d > 0 && hasfractions())
        		s2 = bit1 + " = " + new n(result.v, result.d, (byte)4).toString() + " = " + result.toString();
			break;
		case fractionoffraction:
			if (curr.disp[0] == 1 && match.d*match2.d != result.d)
        	{	int lcdn = match.d*match2.d;
        		bit1 = bit1 + " = " + new n(result.v*lcdn/result.d, lcdn, (byte)2).toString();
        		s2 = bit1+bit2;
        	}
			break;
		case multbywhole:
			if (result.v > result.d && result.v % result.d > 0 && hasfractions())
        		s2 = bit1 + " = " + new n(result.v, result.d, (byte)4).toString() + bit2;
			break;
		case divbywhole:
			if (curr.disp[0] == 1 && match.d*match2.v != result.d)
        	{	int lcdn = match.d*match2.v;
        		bit1 = bit1 + " = " + new n(result.v*lcdn/result.d, lcdn, (byte)2).toString();
        		s2 = bit1+bit2;
        	}
			break;
		}
		return s2;
	}
	
	/**
	 * Applies only to fraction displays, an addition or subtraction, and a result of type 1;
	 * otherwise, or when all denominators already agree, the plain display is returned. The
	 * operator is the first character of opsum.ops.
	 */
	public static String addextra(onesum opsum) // shows an addition or subtraction with its fractions over a common denominator
	{
		String ss2;
		n match, match2, result;
		if (hasfractions() && (opsum.gotadd || opsum.gotsub) && opsum.n_numbers[2].type==1)
		{
			match = opsum.n_numbers[0]; match2 = opsum.n_numbers[1]; result = opsum.n_numbers[2];
			if (match.d != match2.d || match.d != result.d)
	        {	
				String ps = " "+opsum.ops.substring(0, 1)+" ", bit1 = match.toString()+ps+match2.toString();
	        	int lcdn = u.LCM(match.d/u.HCF(match.d, match.v),
		        					u.LCM(match2.d/u.HCF(match2.d, match2.v),
			        					  result.d/u.HCF(result.d, result.v)));
	            if (match.d != match2.d)
                {
	                if (match.v <match.d && match2.v < match2.d)
	                    bit1 = bit1 + " = ??b" + new n(match.v*lcdn/match.d, lcdn, (byte)2).toString() + ps + new n(match2.v*lcdn/match2.d, lcdn, (byte)2).toString();
	                else
	                	bit1 = bit1 + " = " + new n(match.v*lcdn/match.d, lcdn, (byte)2).toString() + ps + new n(match2.v*lcdn/match2.d, lcdn, (byte)2).toString();
                }
	    		if (result.d != lcdn && (result.v % result.d != 0 || result.v == result.d))
	        		bit1 = bit1 + " = " + new n(result.v*lcdn/result.d, lcdn, (byte)2).toString();
	            ss2=bit1 + " = " + result.toString();
	        }
			else
				ss2 = opsum.display();
    	}
		else
			ss2 = opsum.display();
		return ss2;
	}
	
	/**
	 * Denominators are gathered in first-seen order, then any number whose denominator is below
	 * the highest count is copied to the end. The loop rereads the growing length, so copies can
	 * be copied again: a denominator seen once when the highest count is 3 ends with three
	 * entries.
	 */
	public static n[] biasn(n[] numbers) // repeats numbers so that each denominator turns up about equally often
	{	int i, j, pos;
		int[] all = new int[0], count;
		numbers = n.shuffle(numbers);
		for
		( i=0;
		  i<numbers.length;
		  i++
		)
			if (!u.inlist(all, numbers[i].d))
				all = u.addint(all, numbers[i].d);
		count = new int[all.length];
		for
		( i=0;
		  i<numbers.length;
		  i++
		)
			count [u.inlistpos(all, numbers[i].d)]++;
		j = u.max(count);
		for
		( i=0;
		  i<numbers.length;
		  i++
		)	
		{	pos = u.inlistpos(all, numbers[i].d);
			if (count[pos] < j)
			{	numbers = u.addn(numbers, numbers[i]);
				count[pos]++;
			}
		}
		return n.shuffle(numbers);
	}
    /**
     * Returns results untouched when they already fit. Otherwise it works in rounds, each taking
     * for every common denominator the first unused entry at or after next[] for it. For lcd {6,
     * 6, 12, 6} and maxnumber 3 the picks are indices 0, 2, then 1.
     */
    static String[] evenout(String[] results, int[] lcd, int total, int maxnumber) 
    // spreads the selection over the different common denominators
    {	int jj, i, k=0;
    	if (maxnumber >= total)
    		return results;
	    String[] results2 = new String[maxnumber];
		jj = u.max(lcd); 
        boolean[] used;
		// next and used are indexed by the common denominator itself, so they are sized by the
		// largest one.
		int[] next = new int[jj+1];
    	while
    	( k < maxnumber
    	)
    	{	used = new boolean[jj+1];
	    	for
	        ( i=0;
	          i<total;
	          i++
	        )
	    	    if (i >= next[lcd[i]] && !used[lcd[i]])
                {   
	    	    	used[lcd[i]] = true;
		    	    next[lcd[i]] = i+1;
		    	    results2[k++] = results[i];
		    	    if (k >= maxnumber)
		    	    	break;
            }
    	}
    	return results2;
    }

    /**
     * When u.rand(2) is 0 a three-term ratio is built instead. Otherwise the ratio is v:(d - v)
     * with a scaled copy: v 2, d 5 and mult 3 give 2:3  6:9 (3 followed by u.mults).
     */
    public static String getratios(n num)
    {
    	if (u.rand(2) == 0)
    		return getratios3(num);
    	int mult = 2 + u.rand(4);
    	int a = num.v, b = num.d - num.v;
    	return String.valueOf(a) + ':' + String.valueOf(b) + "  " + String.valueOf(a * mult) +
    			':' + String.valueOf(b * mult) + " (" + String.valueOf(mult) + ' ' + u.mults + ')';
    }

    /**
     * Adds a third term c from 1 + u.rand(d - 1), scaled by the same multiplier.
     */
    static String getratios3(n num)
    {
    	int mult = 2 + u.rand(4);
    	int a = num.v, b = num.d - num.v;
    	int c = 1 + u.rand(num.d - 1);
    	return String.valueOf(a) + ':' + String.valueOf(b) + ':' + String.valueOf(c) + "  " + String.valueOf(a * mult) +
    			':' + String.valueOf(b * mult) +
                    ':' + String.valueOf(c * mult) +
                      " (" + String.valueOf(mult) + ' ' + u.mults + ')';
    }

    /**
     * Builds v:(d - v) and a copy scaled by mult, then may spoil the copy. Cases 0, 1, 4 and 5
     * fall through to the next case when their guard fails, so every k below 8 reaches a change
     * and the label reads notinprop; otherwise the multiplier is shown.
     */
    static String getratiostring(n num)
    {
    	if (u.rand(2) == 0)
    		return getratiostring3(num);
    	int mult = 2 + u.rand(4);
    	int a = num.v, b = num.d - num.v;
    	int d1 = mult*a, d2= mult*b , k=u.rand(24);
    	switch (k)    // the first 8 choices spoil the proportion
    	{
    	case 0: if (d1>2) { --d1; break; }
    	case 1: if (d2>2) { --d2; break; }
    	case 2: ++d1;
    		    break;
    	case 3: ++d2;
    		    break;
    	case 4: if (mult>2) { d1 = a*(mult-1); break; }
    	case 5: if (mult>2) { d2 = b*(mult-1); break; }
    	case 6: d1 = a*(mult+1);
    		    break;
    	case 7: d2 = b*(mult+1);
    		    break;
    	}
    	String d = String.valueOf(a) + ':' + String.valueOf(b) + "  " + String.valueOf(d1) +
    			':' + String.valueOf(d2) + " (";
    	if (k< 8)
    		d += notinprop;
    	else
    		d += String.valueOf(mult) + ' ' + u.mults;
    	d+=")";
    	return d;
    }
    
    /**
     * Three-term form of getratiostring: m below 12 spoils one of the three scaled terms, with the
     * same fall-through pattern.
     */
    static String getratiostring3(n num)
    {
    	int mult = 2 + u.rand(4);
    	int a = num.v, b = num.d - num.v;
    	int c = 1 + u.rand(num.d - 1);
    	int d1 = mult*a, d2= mult*b , d3=mult*c, m=u.rand(36);
    	switch (m)    // the first 12 choices spoil the proportion
    	{
    	case 0: if (d1>2) { --d1; break; }
    	case 1: if (d2>2) { --d2; break; }
    	case 2: if (d3>2) { --d3; break; }
    	case 3: ++d1;
    		    break;
    	case 4: ++d2;
    		    break;
    	case 5: ++d3;
    		    break;
    	case 6: if (mult>2) { d1 = a*(mult-1); break; }
    	case 7: if (mult>2) { d2 = b*(mult-1); break; }
    	case 8: if (mult>2) { d3 = c*(mult-1); break; }
    	case 9: d1 = a*(mult+1);
    		    break;
    	case 10: d2 = b*(mult+1);
    		    break;
    	case 11: d3 = c*(mult+1);
    		    break;
    	}
    	String d = String.valueOf(a) + ':' + String.valueOf(b) + ':' + String.valueOf(c) + "  " + String.valueOf(d1) +
    			':' + String.valueOf(d2) +
                     ':' + String.valueOf(d3)	+ " (";
    	if (m< 12)
    		d += notinprop;
    	else
    		d += String.valueOf(mult) + ' ' + u.mults;
    	d+=")";
    	return d;
    }

    /**
     * Parses strings such as 2:3  4:6 (...): the first space-separated piece is the left ratio and
     * the next non-empty piece the right. Two terms give {mult, 2, 3, 4, 6} with mult = 4 / 2 = 2
     * because 2*6 == 3*4; three terms give seven entries. Out of proportion, rr[0] stays 0.
     */
    public static int[] ratios(String rs)
    {
        String[] dr, dr2, dr3;
        String before;
        dr = u.splitString(rs, ' ');
        // otherpart is -1, so rr[otherpart + 2] is rr[1], leaving slot 0 for the multiplier.
        int i, otherpart = -1;
        before = dr[0];
        dr2 = u.splitString(before, ':');
        for
        ( i=1;
          i<dr.length && dr[i].length() == 0;
          i++
        )
            ;
        dr3 = u.splitString(dr[i], ':');
        int[] rr;
        if (dr2.length == 2)
        {
            rr = new int[5];
            rr[otherpart+2] = Integer.parseInt(dr2[0]);
            rr[otherpart+3] = Integer.parseInt(dr2[1]);
            rr[otherpart+4] = Integer.parseInt(dr3[0]);
            rr[otherpart+5] = Integer.parseInt(dr3[1]);
            if (rr[otherpart+2] * rr[otherpart+5] == rr[otherpart+3] * rr[otherpart+4])
                rr[0] = rr[otherpart+4] / rr[otherpart+2];
        }
        else
        {
            rr = new int[7];
            rr[otherpart+2] = Integer.parseInt(dr2[0]);
            rr[otherpart+3] = Integer.parseInt(dr2[1]);
            rr[otherpart+4] = Integer.parseInt(dr2[2]);
            rr[otherpart+5] = Integer.parseInt(dr3[0]);
            rr[otherpart+6] = Integer.parseInt(dr3[1]);
            rr[otherpart+7] = Integer.parseInt(dr3[2]);
            if (rr[otherpart+2] * rr[otherpart+6] == rr[otherpart+3] * rr[otherpart+5] &&
                 rr[otherpart+2] * rr[otherpart+7] == rr[otherpart+5] * rr[otherpart+4])
                rr[0] = rr[otherpart+5] / rr[otherpart+2];
        }
        return rr;
    }

    /**
     * Reads a proportion through ratios and rewrites its right-hand terms so they no longer match,
     * always labelled notinprop. When ratios found no multiplier, mult is 0, so the mult-based
     * cases fall through to the next case.
     */
    public static String distorted(String rs)
    {
    	int[] rs2 = ratios(rs);
        int mult, a, b, c, d, e, f;
    	if (rs2.length == 7)
    	{
    		mult = rs2[0];
    		a = rs2[1]; b = rs2[2]; c = rs2[3]; 
    		d = rs2[4]; e = rs2[5]; f = rs2[6]; 
        	switch (u.rand(12))
        	{
        	case 0: if (d>2) { --d; break; }
        	case 1: if (e>2) { --e; break; }
        	case 2: if (f>2) { --f; break; }
        	case 3: ++d;
        		    break;
        	case 4: ++e;
        		    break;
        	case 5: ++f;
        		    break;
        	case 6: if (mult>2) { d = a*(mult-1); break; }
        	case 7: if (mult>2) { e = b*(mult-1); break; }
        	case 8: if (mult>2) { f = c*(mult-1); break; }
        	case 9: d = a*(mult+1);
        		    break;
        	case 10: e = b*(mult+1);
        		    break;
        	case 11: f = c*(mult+1);
        		    break;
        	}
        	return String.valueOf(a) + ':' + String.valueOf(b) + ':' + String.valueOf(c) +
					"  " + String.valueOf(d) + ':' + String.valueOf(e) +
                     ':' + String.valueOf(f)	+ " (" + notinprop + ")";
    	}
    	mult = rs2[0];
		a = rs2[1]; b = rs2[2]; c = rs2[3]; d = rs2[4];
    	switch (u.rand(8))
    	{
    	case 0: if (c>2) { --c; break; }
    	case 1: if (d>2) { --d; break; }
    	case 2: ++c;
    		    break;
    	case 3: ++d;
    		    break;
    	case 4: if (mult>2) { c = a*(mult-1); break; }
    	case 5: if (mult>2) { d = b*(mult-1); break; }
    	case 6: c = a*(mult+1);
    		    break;
    	case 7: d = b*(mult+1);
    		    break;
    	}
    	return String.valueOf(a) + ':' + String.valueOf(b) + "  " + String.valueOf(c) +
					':' + String.valueOf(d)	+ " (" + notinprop + ")";
    }
    
    /**
     * Only fraction displays (disp[0] ≤ 4) are restricted. Equal denominators need nodiffdenom,
     * one dividing the other (4 and 8) needs simplediffdenom, and any other pair (3 and 4) needs
     * diffdenom. Other displays accept every pair.
     */
    static boolean okdenom(int v1, int v2)
    {
		if (curr.disp[0] <= 4)
		{
			if (v1 == v2)
				return curr.nodiffdenom;
			if (v1%v2 == 0 || v2%v1 == 0)
				return curr.simplediffdenom;
			return curr.diffdenom;
		}
		return true;
    }
    
    /**
     * Non-null only during the *close calls; add, sub and divbywhole then keep values between the
     * two.
     */
    static n minallow, maxallow;
    /**
     * Sets the limits to new n(maxmixedunits, 10) and new n(maxmixedunits + 1, 1) with mixed
     * numbers, else to 1/10 and 2/1. Afterwards minallow is cleared so later calls are unlimited;
     * maxallow stays set but is only read while minallow is set.
     */
    public static
    onesum[] getsumsclose(int number, int max)
    {
    	if (curr.mixed || curr.somemixed)
    	{
    		minallow = new n(fractionspec.maxmixedunits, 10);
    		maxallow = new n(fractionspec.maxmixedunits + 1, 1);
    	}
    	else
    	{
    		minallow = new n(1, 10);
    		maxallow = new n(2, 1);
    	}
    	onesum[] os = getsums(number, max);
    	minallow = null;
    	return os;
    }
    /**
     * The same, except that the caller supplies the upper limit when mixed numbers are on.
     */
    public static
    onesum[] getsumsclose(int number, int max, n maxa)
    {
    	if (curr.mixed || curr.somemixed)
    	{
    		minallow = new n(fractionspec.maxmixedunits, 10);
    		maxallow = maxa;
    	}
    	else
    	{
    		minallow = new n(1, 10);
    		maxallow = new n(2, 1);
    	}
    	onesum[] os = getsums(number, max);
    	minallow = null;
    	return os;
    }
    /**
     * Strings from getstring without working, each wrapped in a onesum.
     */
    public static 
    onesum[] getsums(int number, int max)
    {
    	String s[] = getstring(number, max, false);
    	onesum[] os = new onesum[s.length];
    	for
    	( int i=0;
          i<s.length;
          i++
        )
    		os[i] = new onesum(s[i]);
    	return os;
    }
    public static 
    onesum[] getsumsnomiss(int number, int max)
    {
    	String s[] = getstring(number, max, false);
    	onesum[] os = new onesum[s.length];
    	for
    	( int i=0;
          i<s.length;
          i++
        )
    		os[i] = new onesum(u.strip(s[i], '\uff80'));
    	return os;
    }
    /**
     * 1 without mixed numbers, else maxmixedunits + 1, which is 4 by default.
     */
    public static 
    int wholes()
    {
    	if (!curr.mixed && !curr.somemixed)
    		return 1;
    	return maxmixedunits+1; 
    }
    /**
     * Combines the limits of getsumsclose with the marker stripping of getsumsnomiss, then clears
     * minallow.
     */
    public static 
    onesum[] getsumsnomissclose(int number, int max)
    {
    	if (curr.mixed || curr.somemixed)
        {
    		minallow = new n(fractionspec.maxmixedunits, 10);
    		maxallow = new n(fractionspec.maxmixedunits + 1, 1);
    	}
    	else
        {
    		minallow = new n(1, 10);
    		maxallow = new n(2, 1);
    	}
    	String s[] = getstring(number, max, false);
    	onesum[] os = new onesum[s.length];
    	for
    	( int i=0;
          i<s.length;
          i++
        )
    		os[i] = new onesum(u.strip(s[i], '\uff80'));
    	minallow = null;
    	return os;
    }

    static boolean same(String del, String other)
    {	int brack = del.indexOf('\uff80'), brack2;
		if (brack>0)
			del = del.substring(0, brack)+del.substring(brack+1);
		if ((brack2 = other.indexOf('\uff80'))>0)
			other = other.substring(0, brack2)+other.substring(brack2+1);
		return del.equals(other);
	}
    
    /**
     * Counts num down through the enabled parts; with none enabled, num is 0 and the result is 2.
     * With miss1 and miss3 set, num 0 gives 0, while num 1 passes miss1, skips miss2 and gives 2.
     */
    public static int missing()
    {
    	int num = u.rand(Math.max(1, (curr.miss1 ? 1 : 0) + (curr.miss2 ? 1 : 0) + (curr.miss3 ? 1 : 0)));
    	if (curr.miss1 && --num < 0)
    		return 0;
    	if (curr.miss2 && --num < 0)
    		return 1;
    	return 2;
    }
    
    /**
     * For sums that need extra fraction kinds, turns on twostep, basic and somemixed, rebuilds
     * with settot and draws. It then restores the flags and rebuilds again, since oknum and
     * aresums must match the restored settings.
     */
    public static n[] getnsums(int number, int maxnumber)
    {
    	boolean mixedholder, basicholder, twostepholder;
    	if (aresums && !hasvulgar() && !(compare && decimalplaces() > 0) && !haspercent() && !hasunits())
    	{   
    		mixedholder = curr.somemixed;
    		basicholder = curr.basic;
    		twostepholder = curr.twostep;
    		curr.twostep = curr.basic = curr.somemixed = true;
            settot();
    		n[] result = getn(number, maxnumber);
    		curr.twostep = twostepholder;
    		curr.basic = basicholder;
    		curr.somemixed = mixedholder;
            settot();
    		return result;
    	}
    	return getn(number, maxnumber);
    }
    
    /**
     * 1/base and each nonvulgars numerator over base for every chosen base, passed through n.sort.
     */
    public static n[] getn()
    {
        n[] ns = new n[0];
        for ( int b=0;
              b<bases.length;
              b++
            )
            if (okbase(b))
            {   ns = u.addn(ns, new n(1, bases[b])); 
	        	for 
                ( int j=0;
                  j<nonvulgars[b].length;
                  j++
                )
                    ns = u.addn(ns, new n(nonvulgars[b][j], bases[b]));
	        }
        return n.sort(ns);
    }

    /**
     * Like getn() plus the vulgars numerators, which are built with display 2.
     */
    public static n[] getnv()
    {
        n[] ns = new n[0];
        for ( int b=0;
              b<bases.length;
              b++
            )
            if (okbase(b))
            {   
            	ns = u.addn(ns, new n(1, bases[b])); 
	        	for 
                ( int j=0;
                  j<nonvulgars[b].length;
                  j++
                )
                    ns = u.addn(ns, new n(nonvulgars[b][j], bases[b]));
	        	for 
                ( int j=0;
                  j<vulgars[b].length;
                  j++
                )
                    ns = u.addn(ns, new n(vulgars[b][j], bases[b], (byte)2));
	        }
        return n.sort(ns);
    }

    /**
     * Like getn(), but vulgars entries use the two-argument constructor and are added only when
     * u.inlist finds no equal entry already present.
     */
    public static n[] getall()
    {
        n[] ns = new n[0];
        n n1;
        for ( int b=0;
              b<bases.length;
              b++
            )
            if (okbase(b))
            {   
            	ns = u.addn(ns, new n(1, bases[b])); 
	        	for 
                ( int j=0;
                  j<nonvulgars[b].length;
                  j++
                )
                    ns = u.addn(ns, new n(nonvulgars[b][j], bases[b]));
	        	for 
                ( int j=0;
                  j<vulgars[b].length;
                  j++
                )
                {
                    n1 = new n(vulgars[b][j], bases[b]);
                    if (!u.inlist(ns, n1))
                    	ns = u.addn(ns, n1);
                }
	        }
        return n.sort(ns);
    }

    /**
     * Chosen bases gathered by u.addint while walking from the last index down; null when none is
     * chosen.
     */
    public static int[] getbases()
    {
    	int b;
		int[] s = null;
		for	
		( b=bases.length-1; 
		  b>=0; 
		  b--
		)
			if (okbase(b))
				s = u.addint(s, bases[b]);
        return s;
    }

    public static int maxbase()
    {
    	int b;
		int s = 1;
		for	
		( b=bases.length-1; 
		  b>=0; 
		  b--
		)
			if (okbase(b))
				s = bases[b];
        return s;
    }

    /**
     * Largest u.LCM over pairs of different chosen bases; 1 when fewer than two are chosen.
     */
    public static int maxLCM()
    {
		int b, b2;
		int s = 1;
		for	
		( b=0; 
		  b< bases.length; 
		  b++
		)
		  for	
		  ( b2=b+1; 
		    b2< bases.length; 
		    b2++
		  )
			if (okbase(b) && okbase(b2))
			{	
				int k = u.LCM(bases[b], bases[b2]);
				if (k>s)
					s = k;
			}
        return s;
    }

    /**
     * u.LCM over the products of every pair of chosen bases, a base with itself included, since b2
     * starts at b.
     */
    public static int multLCM()
    {
    	int b, b2;
		int s = 1;
		for	
		( b=0; 
		  b< bases.length; 
		  b++
		)
		  for	
		  ( b2=b; 
		    b2< bases.length; 
		    b2++
		  )
			if (okbase(b) && okbase(b2))
				s = u.LCM(s, bases[b]*bases[b2]);
        return s;
    }
    
    /**
     * Chosen bases come out ascending, as bases is. Each b from 2 to the largest squared is kept
     * if it is chosen, equals a chosen base squared, or is divisible by two chosen bases and no
     * greater than their product. For 2 and 3 this gives 1/2, 1/3, 1/4, 1/6 and 1/9; 8 fails
     * because 3 does not divide it. One base gives just 1 over it; none gives null.
     */
    public static n[] maxlcm() // unit fractions whose denominators can arise from the chosen denominators
    {	
		int[] opts = new int[0];
		n[] ss = null;
		int b, b2;
        for	
		( b=0; 
		  b< bases.length; 
		  b++
		)
			if (okbase(b) && !u.inlist(opts, bases[b]))
				opts = u.addint(opts, bases[b]);
		if (opts.length  > 1)
		{
			int l = opts.length, max = opts[l - 1];
			max *= max;
			for
		    ( b=2;
		      b<=max;
		      b++
		    )
		    	if (!u.inlist(opts, b))
		    	{	found:
		    		for
		    		( b2=0;
		    		  b2<l;
		    		  b2++
		    		)
		    		{	if (b == opts[b2] * opts[b2])
		    			{	ss = u.addn(ss, new n(1, b));
		    				break;
		    			}
		    			if (b%opts[b2] == 0)
		    			{	
		    				for
		    				( int b3=b2+1;
		    				  b3 < l;
		    				  b3++
		    				)
		    					if (b%opts[b3] == 0 && b <= opts[b2]*opts[b3])
		    					{	ss = u.addn(ss, new n(1, b));
		    						break found;
		    					}
		    			}
		    		}
		    	}
		    	else
			    	ss = u.addn(ss, new n(1, b));
		}
		else
		if (opts.length == 1)
			return new n[] {new n(1, opts[0])};
		return ss;
	}
	
	/**
	 * 1/2 up to 1/(n - 1); n of 1 or less falls back to 10, and n = 2 gives null.
	 */
	static n[] nupto(int n)
	{
		if (n <= 1)
			return nupto(10);
		int b2;
		n[] ss = null;
		for	
		( b2=2; 
		  b2< n; 
		  b2++
		)
			ss = u.addn(ss, new n(1, b2));
		return ss;
	}
	
	/**
	 * Draws up to max numbers for the first set. Fixed entries come first (whole numbers, then
	 * list entries, ending at i4), then random picks from copies of the oknum pools, then mixed
	 * numbers. The list is padded to number, adjusted for currency and rounding, and shuffled.
	 * oknum must have been rebuilt by settot for the current settings.
	 */
	public static n[] getn (int number, int max)
	{
		n[] ss = new n[max], ss2;
	    n matchn = null;
		int k=0, i, b, count=0, i4 = 0;
		int round = round();
		int[][] tots = new int[bases.length][];
		boolean mod = false;
	    for
	    ( b=0;
	      b<bases.length;
	      b++
	    )
	    {	
            // oknum[b] is read for every chosen base, so it must be non-null; that holds as long
            // as settot ran after the last change to the choices.
            if (okbase(b) && oknum[b].length > 0)
		    {	
	    		tots[b] = new int[oknum[b].length];
		    	System.arraycopy(oknum[b], 0, tots[b], 0, oknum[b].length);
	    		count++;
	    	}
	    }
        // inorder with no chosen base and a list with fewer than 2 * max commas returns the list
        // entries in written order, repeated from the start to reach number, without shuffling.
        if (curr.inorder && count == 0 && curr.list != null && u.count(curr.list, ',') < max * 2)
        {
            ss2 = fromlist(curr.list, true);
            if (ss.length < ss2.length)
                ss = new n[ss2.length];
            for
            ( i=0;
              i<ss2.length && k<ss.length;
              i++
            )
                ss[k++] = type1(ss2[i]);
            if (k<number && k>0)
            {    
                int ll = 0;
                while (k<number)
                    ss[k++]=new n(ss[ll++]);
            }
            if (ss.length > k)
            {
                 n[] ss3 = new n[k];
                 System.arraycopy(ss, 0, ss3, 0, k);
                 ss = ss3;
            }
            if (hascurrency())
            {
                if (aresums && !compare)
                    currencyadjust(ss);
                else
                if (curr.disp[0] == 1)
                    ss = coinsonly(ss, number, max);
            }
            return ss;
        }
        // Whole numbers from u.select(1, 5, ...): four when max is over 12, else 1 + u.rand(3). i4
        // marks the end of the fixed entries.
        if (curr.integer)
        {
            int[] pick = u.select(1, 5, max > 12 ? 4 : (1 + u.rand(3)));
            for
            ( i=0;
              i<pick.length;
              i++
            )
                ss[k++] = new n(pick[i], 1, curr.disp[0], curr.units[0]);
            i4 = k;
        }
		if (curr.list != null)
		{
			ss2 = fromlist(curr.list, false);
			for
			( i=0;
			  i<ss2.length && k<ss.length;
			  i++
			)
				ss[k++] = type1(ss2[i]);
            i4 = k;
		}
        // failsafe caps the loop at 5000 passes, since some rejected candidates stay in their
        // pools.
        int failsafe = 0;
	    while
	    ( k<max && count>0 && failsafe++ < 5000
	    )
	    {	int pick = u.rand(count);
	    	nextbase:
	    	for
			( i=0;
			  i<bases.length;
			  i++
			)
				if (tots[i] != null && tots[i].length > 0 && --pick < 0)
				{	pick = -1;
                    if (i==pos100 && !mod && max > 2)
                    {   // once per call, try for a hundredth from 1 to 9
                        int df = 1 + u.rand(9);
                        pick = u.inlistpos(tots[i], 1 + u.rand(9));
                        if (pick >= 0)
                        {
                            mod = true;
                            matchn = new n(tots[i][pick], bases[i]);
                        }
                    }
                    if (pick < 0)
    					pick = u.rand(tots[i].length);
    				n cand = new n(tots[i][pick], bases[i], curr.disp[0], curr.units[0]);
    				boolean okk = true;
                    // When both fractions and vulgar are involved and the candidate's v and d have
                    // u.HCF 2, it is passed over whenever u.rand(3) > 0, without leaving its pool.
                    if (!(hasfractions() && hasvulgar() && u.HCF(cand.v,  cand.d) == 2 && u.rand(3) > 0))
		    		{
		    			if (haspercent() && compare)
		    			{
		    				// With percent comparisons, candidates within n.sub distance of
		    				// 100/max(20, 2*max) hundredths of an earlier pick are passed over.
		    				// max 5 gives 5/100, and max 30 gives 1/100.
		    				n revdist = new n(100 / Math.max(20, max*2), 100);
		    				for
		    				( int jj=0;
		    				  jj<k;
		    				  jj++
		    				)
		    				if (n.l(n.abs(n.sub(cand, ss[jj])), revdist))
		    					continue nextbase;
		    			}
    					// round() excludes candidates already exact at the rounding place. 0
    					// rejects values with v a multiple of d. 1 rejects 3/10, since 3000/10 =
    					// 300 is a multiple of 100. 2 rejects values whose thousandths digit is 0.
    					switch (round)
    					{
    					case 0 : if (cand.v % cand.d == 0)
    								okk = false; 
    							 break;
    					case 1 : if ((cand.v * 1000/cand.d) % 100 == 0)
    								okk = false; 
    							 break;
    					case 2 : if ((cand.v * 1000/cand.d) % 10 == 0)
    								okk = false; 
    					}
		    			// Rejected and duplicate candidates are still removed from the pool, so
		    			// each numerator is tried once per call.
		    			if (okk && !u.inlist(ss, cand))
    						ss[k++] = cand;
		    			tots[i] = u.removeint(tots[i], pick);
    					if (tots[i].length ==0)
    						--count;
    					break;
		    		}
				}
	    }
        // If integer is set and nothing was added after the whole numbers, the list is rebuilt
        // from k = 0 as whole numbers only, overwriting the fixed entries.
        if (curr.integer && k == i4)
        {
            int[] pick = u.shuffle(u.select(1, 10, max));
            k = 0;
            for
            ( i=0;
              i<pick.length;
              i++
            )
                ss[k++] = new n(pick[i], 1, curr.disp[0], curr.units[0]);
        }
        // Without mixed numbers, the drawn entries from i4 on are repeated to reach number.
        if (!(curr.mixed || curr.somemixed))
		{   if (k<number && k>i4)
		    {    
		        int ll=i4;
		        while (k<number)
		            ss[k++]=new n(ss[ll++]);
		    }
		}
		else
		{
            // With mixed numbers the list grows to k1 = max(number, min(i4 + drawn *
            // maxmixedunits, max)) by repeating drawn entries; i4 = 0, k = 4, max 20 and number 5
            // give k1 = 12. dokk is true only when number exceeds i4 + drawn * maxmixedunits, and
            // then repeats are allowed.
            int k1 = Math.max(number, Math.min(i4 + (k - i4) * maxmixedunits, max));
            boolean dokk = ((i4 + (k - i4) * maxmixedunits) < k1);
            int found = k;
            if (k<k1 && k>i4)
		    {    
		        int ll=i4;
		        while (k<k1)
		            ss[k++]=new n(ss[ll++]);
		    }
            // somemixed leaves up to the first third of the entries, never more than were drawn,
            // unmixed and turns the rest into mixed numbers; in the example above, entries 4 to 11
            // become mixed. Otherwise every entry from i4 on becomes mixed.
            int which = i4;
            if (curr.somemixed)
                which = Math.min(found, i4+(k - i4)/3);
	    	for
	    	( int mm= which;
	    	  mm<k;
	    	  mm++
	    	)
            {
                // leaves the hundredth picked above as it is; otherwise ensures unique fraction unless repeats are needed
                mixed: while (!curr.somemixed || matchn == null || !n.e(ss[mm], matchn))
                {
                    // Adds 1 + u.rand(maxmixedunits) wholes by adding that many denominators to
                    // the numerator.
                    n mixedn = new n((1 + u.rand(maxmixedunits)) * ss[mm].d + ss[mm].v, ss[mm].d, ss[mm].type, ss[mm].unit);
                    if (!dokk)
                        for (int kk = 0; kk<mm; kk++)
                            if (mixedn.v == ss[kk].v && mixedn.d == ss[kk].d)
                                continue mixed;
                    ss[mm] = mixedn;
                    break;
                }
            }
		}
		// Final padding from the very start, which covers whole-number and list entries too.
		if (k<number && k>0)
		{
			int ll=0;
			while (k<number)
				ss[k++]=new n(ss[ll++]);
		}
		if (ss.length > k)
        {
        	n[] ss3 = new n[k];
        	System.arraycopy(ss, 0, ss3, 0, k);
        	ss = ss3;
        }
        // Currency amounts in a sum setting are retyped by currencyadjust.
        if (hascurrency() && aresums && !compare)
        {
            currencyadjust(ss);
        }
        // Comparisons with rounding make sure at least one value sits exactly on a half.
        if (compare && round() >=0)
            adjustround(ss);
	    return n.shuffle(ss);
	}
    
    /**
     * Retypes in place entries whose unit is localcurrencypos + 2 and whose v exceeds d without
     * being a multiple of it; they become display 8 with unit localcurrencypos.
     */
    static void currencyadjust(n[] ss)
    {
        for 
        ( int i=0;
          i<ss.length;
          i++
        )
            if (ss[i].unit == localcurrencypos + 2 && ss[i].v > ss[i].d)
                if (ss[i].v % ss[i].d != 0)
                    ss[i] = new n(ss[i].v, ss[i].d, (byte)8, (byte)localcurrencypos);
    }
    
    /**
     * Single-value form of the above; it returns res itself when no change applies.
     */
    static n currencyadjust(n res)
    {
        if (res.unit == localcurrencypos + 2 && res.v > res.d)
            if (res.v % res.d != 0)
                return new n(res.v, res.d, (byte)8, (byte)localcurrencypos);
        return res;
    }
    
    /**
     * Keeps entries equal to n.n1 or found in money.coins(). After a removal, i-- rechecks the
     * slot that the next entry moved into.
     */
    static n[] coinsonly(n[] ss)
    {
        n[] coins = money.coins();
        for 
        ( int i=0;
          i<ss.length;
          i++
        )
        {
            if (!n.e(ss[i], n.n1) && !u.inlist(coins, ss[i]))
            {
                ss = u.removen(ss, i);
                i--;
            }
        }
        return ss;
    }

    /**
     * After filtering, cycles through a shuffled copy of the survivors to reach number, then drops
     * random entries while there are more than max.
     */
    static n[] coinsonly(n[]ss, int number, int max)
    {
        ss = coinsonly(ss);
        int orig = ss.length;
        n[] ss2 = u.shuffle(ss);
        for (int i=0;;)
        {
            if (ss.length < number)
                ss = u.addn(ss, ss2[i++ % orig]);
            else if (ss.length > max)
                ss = u.removen(ss, u.rand(ss.length));
            else
                break;
        }
        return ss;
    }
    
    /**
     * Leaves ss alone when an entry already ends exactly on a half at the rounding place.
     * Otherwise it replaces a random entry by its truncated value plus a half: for round 0, 7/4
     * becomes (7/4)*10 + 5 = 15 over 10; for round 1, (7*10/4)*10 + 5 = 175 over 100.
     */
    static void adjustround(n[] ss)
    {
        int pos = -1;
        while
        ( ++pos < ss.length
        )
            switch (round())
            {
            case 0 : if ((ss[pos].v * 1000/ss[pos].d) % 1000 == 500)
                        return;
                     break;
            case 1 : if ((ss[pos].v * 1000/ss[pos].d) % 100 == 50)
                        return;
                     break;
            case 2 : if ((ss[pos].v * 1000/ss[pos].d) % 10 == 5)
                        return;
            }
        pos = u.rand(ss.length);
        switch (round())
        {
        case 0 : ss[pos] = new n((ss[pos].v/ss[pos].d)*10 + 5, 10, ss[pos].type, ss[pos].unit);
                 return;
        case 1 : ss[pos] = new n(((ss[pos].v*10/ss[pos].d)*10)+5, 100, ss[pos].type, ss[pos].unit);
                 return;
        case 2 : ss[pos] = new n(((ss[pos].v*100/ss[pos].d)*10)+5, 1000, ss[pos].type, ss[pos].unit);
        }
    }
    
    /**
     * Second-set counterpart of getn, drawn from oknum2 with the second display and unit. Whole
     * numbers and list2 entries come first (ending at i3), then random picks, then mixed numbers
     * with up to four wholes, and finally a shuffle.
     */
    static n[] getn2 (int number, int max)
	{
        n[] ss = new n[max];
	    int k=0, i, b, count=0, i3=0;
	    int[][] tots = new int[bases.length][];
	    for
	    ( b=0;
	      b<bases.length;
	      b++
	    )
		    if (okbase2(b) && oknum2[b].length >0)
		    {	tots[b] = new int[oknum2[b].length];
		    	System.arraycopy(oknum2[b], 0, tots[b], 0, oknum2[b].length);
		    	count++;
		    }
        if (curr.integer2)
        {
            int[] pick = u.select(1, 5, 1 + u.rand(3));
            for
            ( i=0;
              i<pick.length;
              i++
            )
                ss[k++] = new n(pick[i], 1, curr.disp[1], curr.units[1]);
            i3 = k;
        }
		if (curr.list2 != null)
		{
			n[] ss2 = fromlist(curr.list2, false);
			for
			( i=0;
			  i<ss2.length && k<ss.length;
			  i++
			)
				ss[k++] = type2(ss2[i]);
            i3 = k;
		}
	    // Every pick is kept and removed from its pool, so the loop ends when max is reached or
	    // the pools run dry.
	    while
	    ( k<max && count>0
	    )
	    {	b = u.rand(count);
	    	for
			( i=0;
			  i<bases.length;
			  i++
			)
				if (tots[i] != null && tots[i].length > 0)
					if (--b < 0)
					{	int nn = u.rand(tots[i].length);
                        ss[k++] = new n(tots[i][nn], bases[i], curr.disp[1], curr.units[1]);
						tots[i] = u.removeint(tots[i], nn);
						if (tots[i].length ==0)
							--count;
						break;
					}
	    }
        if (!(curr.mixed2 || curr.somemixed2))
		{   if (k<number && k>i3 && k<number && k>i3)
		    {    
		        int ll=i3;
		        while (k<number)
		            ss[k++]=new n(ss[ll++]);
		    }
		}
		else
		{
            // The same growth rule as getn, with 4 in place of maxmixedunits; somemixed2 keeps at
            // most three drawn entries unmixed.
            int k1 = Math.max(number, Math.min(i3 + (k - i3) * 4, max));
            boolean dokk = ((i3 + (k - i3) * 4) < k1);
            int found = k;
            if (k<k1 && k>i3)
		    {    
		        int ll=i3;
		        while (k<k1)
		            ss[k++]=new n(ss[ll++]);
		    }
            int which = i3;
            if (curr.somemixed2)
                which = Math.min(found, i3+Math.min(3, (k - i3) / 3));
	    	for
	    	( int mm= which;
	    	  mm<k;
	    	  mm++
	    	)
            {
                n mixedn;
                mixed: for (;;) // ensures unique fraction unless repeats are needed
                {
        		    mixedn = new n((1 + u.rand(4)) * ss[mm].d + ss[mm].v, ss[mm].d, ss[mm].type, ss[mm].unit);
                    if (dokk)
                        break;
                    for (int kk = 0; kk<mm; kk++)
                        if (mixedn.v == ss[kk].v && mixedn.d == ss[kk].d)
                            continue mixed;
                    break;
                }
                ss[mm] = mixedn;
            }
		}
		if (ss.length > k)
        {
        	n[] ss3 = new n[k];
        	System.arraycopy(ss, 0, ss3, 0, k);
        	ss = ss3;
        }
	    return n.shuffle(ss);
	}
	
	/**
	 * Acts only when vulgar is on without twostep. It draws 1 to 3 twostep-only numbers under
	 * temporarily swapped flags and restores the flags. The draws replace later duplicates first,
	 * then entries where u.commonfactor holds for v and d, each draw used once.
	 */
	public static void addnonvulgar(n[] ss) // replaces repeated or reducible fractions by non-vulgar ones
	{
		int used = 0, i, j, count;
	   	if (!curr.twostep && curr.vulgar)
    	{	curr.twostep = true;
    		curr.vulgar=false;
    		settot();
    		count = 1 + u.rand(3);
    		n[] ss2 = getn(count, count);
    		curr.twostep = false; 	
	    	curr.vulgar = true;
    		settot();
	    	for
	    	( i=0;
	    	  i<ss.length && used<ss2.length;
	    	  i++
	    	)
		    for
		    ( j= i+1;
		      j<ss.length && used<ss2.length;
		      j++
		    )
	    		if (n.e(ss[i], ss[j]))
	    			ss[j] = ss2[used++];
    		if (used<ss2.length)
		    for
		    ( i=0;
		      i<ss.length && used<ss2.length;
		      i++
		    )
		    	if (u.commonfactor(ss[i].v, ss[i].d))
	    			ss[i] = ss2[used++];
    	}
		n.shuffle(ss);
	}
    
    /**
     * Starting at 2 leaves out numerator 1, which settot adds separately under basic.
     */
    static int[][] nv(int[] bases) // all non-vulgar fractions that can be made with these denominators
    {
	    int[][] ss = new int[bases.length][0];
	    for 
	    ( int b=0;
	      b<bases.length;
	      b++
	    )
		    for 
		    ( int j=2;
		      j<bases[b];
		      j++
		    )
			    if (!u.commonfactor(j, bases[b]))
				    ss[b] = u.addint(ss[b], j);
	    return ss;
    }
    
    /**
     * Complement of nv over the same numerators, 2 to base - 1.
     */
    static int[][] v(int[] bases)  // all vulgar fractions that can be made with these denominators
    {
	    int[][] ss = new int[bases.length][0];
	    for 
	    ( int b=0;
	      b<bases.length;
	      b++
	    )
		    for 
		    ( int j=2;
		      j<bases[b];
		      j++
		    )
			    if (u.commonfactor(j, bases[b]))
				    ss[b] = u.addint(ss[b], j);
	    return ss;
    }
    
    /**
     * Copies result's v and d with the first side's display and unit. The overloads take disp and
     * units arrays in place of curr.
     */
    public static n type1(n result)
    {
        return new n(result.v, result.d, curr.disp[0], curr.units[0]);
    }
    public static n type1(n result, byte[] disp, byte[] units)
    {
        return new n(result.v, result.d, disp[0], units[0]);
    }
    public static n type2(n result)
    {
        return new n(result.v, result.d, curr.disp[1], curr.units[1]);
    }
    public static n type2(n result, byte[] disp, byte[] units)
    {
        return new n(result.v, result.d, disp[1], units[1]);
    }
    /**
     * Walks down from the first side's unit while the label contains a comma or starts with a
     * digit, stopping at localcurrencypos. The result has display 1 and unit index two above the
     * stop.
     */
    public static n mixedcurrency(n result)
    {
        int pos = curr.units[0];
        while
        (  ((units[pos].indexOf(',') >= 0) ||
             (("0123456789".indexOf(units[pos].charAt(0)) >= 0))
          ) &&
          pos != localcurrencypos
        )
            pos--;
        return new n(result.v, result.d, (byte)1, (byte)(pos + 2));
    }
    /**
     * Walks down while the label starts with a digit (only above index 0) or contains a comma.
     */
    public static int majorunit(int pos)
    {
        while
        ( (pos > 0 &&
             ("0123456789".indexOf(units[pos].charAt(0)) >= 0
            )) ||
          units[pos].indexOf(',') >= 0
        )
            --pos;
        return pos;
    }
    /**
     * The same walk as mixedcurrency, giving display 8 at the stop position itself.
     */
    public static n majorcurrency(n result)
    {
        int pos = curr.units[0];
        while
        (  ((units[pos].indexOf(',') >= 0) ||
             (("0123456789".indexOf(units[pos].charAt(0)) >= 0))
          ) &&
          pos != localcurrencypos
        )
            pos--;
        return new n(result.v, result.d, (byte)8, (byte)pos);
    }
    /**
     * The same walk, giving display 1 one position above the stop.
     */
    public static n minorcurrency(n result)
    {
        int pos = curr.units[0];
        while
        (  ((units[pos].indexOf(',') >= 0) ||
             (("0123456789".indexOf(units[pos].charAt(0)) >= 0))
          ) &&
          pos != localcurrencypos
        )
            pos--;
        return new n(result.v, result.d, (byte)1, (byte)(pos + 1));
    }

    /**
     * Currency shown in the first display type.
     */
    public static boolean singlecoin()
    {
        return hascurrency() && curr.disp[0] == 1;
    }
    
    public static boolean over1()
    {
        return curr.mixed || curr.somemixed || curr.someoverflow || curr.overflow;
    }
    
    public static boolean overflow()
    {
        return curr.someoverflow || curr.overflow;
    }

    /**
     * Spaces are removed first. 2+3/4 gives v = 2*4 + 3 = 11 over 4, 5 gives 5 over 1, and 1+2
     * gives 3 over 1, all with display 1. An unparsable number or a denominator of 0 or less makes
     * the whole result empty.
     */
    static n[] fromlist(String s, boolean noshuffle) // extracts the comma separated numbers in the string
    {
        if (s == null)
            return new n[0];
        s = u.strip(s, ' ');
        String[] ss = u.splitString(s, ',');
        int k, i, j;
        n[] ss3 = new n[ss.length];
        try
        {
            for 
            ( int i3=0;
              i3<ss.length;
              i3++
            )
            {
                k = 0;
                s = ss[i3];
                if ((j = s.indexOf('+')) >= 0)
                {
                    k = Integer.parseInt(s.substring(0, j));
                    s = ss[i3] = s.substring(j+1);
                }
                if ((i = s.indexOf('/')) >= 0)
                {
                    int d = Integer.parseInt(s.substring(i + 1));
                    int v = k * d + Integer.parseInt(s.substring(0, i));
                    if (d <= 0)
                        return new n[0];
                    ss3[i3] = new n(v, d, (byte)1);
                }
                else
                    ss3[i3] = new n(k + Integer.parseInt(ss[i3]), 1, (byte)1);
            }
        }
        catch (
            NumberFormatException e
        )
        {
            return new n[0];
        }
        return noshuffle ? ss3 : n.shuffle(ss3);
    }

    /**
     * Collects chosen bases up to 12, then list denominators from 2 to 12, and for
     * fractionoffraction the same from the second set; the result is sorted ascending.
     */
    public static int[] denomlist() // returns list of possible denominators 
    {	int[] all = new int[0];
    	n[] ss;
    	for
    	( int i=0;
    	  i<curr.okbase.length;
    	  i++
    	)
    		if (okbase(i) && bases[i]<=12)
    			all = u.addint(all, bases[i]);
    	ss = fromlist(curr.list, false);
    	for
    	( int i=0;
    	  i<ss.length;
    	  i++
    	)
    		if (ss[i].d>1 && ss[i].d <=12 && !u.inlist(all, ss[i].d))
    			all = u.addint(all, ss[i].d);
    	if (curr.activity == fractionoffraction)
    	{
	    	for
	    	( int i=0;
	    	  i<curr.okbase2.length;
	    	  i++
	    	)
	    		if (okbase2(i) && bases[i]<=12 && !u.inlist(all,bases[i]))
	    			all = u.addint(all, bases[i]);
	    	ss = fromlist(curr.list2, false);
	    	for
	    	( int i=0;
	    	  i<ss.length;
	    	  i++
	    	)
	    		if (ss[i].d>1 && ss[i].d <=12 && !u.inlist(all, ss[i].d))
	    			all = u.addint(all, ss[i].d);
    		
    	}
    	Arrays.sort(all);    	
    	return all;
    }
    
    /**
     * Union of u.allfactors for each value, sorted, each factor once.
     */
    public static int[] addfactors(int[] list)
    {
	    int i, j;
	    int[] al = new int[0];
	    for
	    ( i=0;
	      i<list.length;
	      i++
	    )
	    {	int[] all = u.allfactors(list[i]);
	    	for
	    	( j=0;
	    	  j<all.length;
	    	  j++
	    	)
	    		if (!u.inlist(al, all[j]))
	    			al = u.addint(al, all[j]);
		}
	    Arrays.sort(al);
	    return al;
    }
    
    /**
     * True unless tenths or hundredths with upto9 are chosen, twostep or vulgar is on with any
     * chosen base, or list has an entry with v and d both over 1. Whole list entries do not count.
     */
    public static boolean onlyunitfractions()
    {
    	if (!((curr.okbase[pos100] || curr.okbase[pos10]) && curr.upto9))
    	{
			if (curr.twostep || curr.vulgar)
			{	int b;
				for
				( b=0;
				  b<curr.okbase.length;
				  b++
				)
					if (okbase(b))
						return false;
			}	
	    	if (curr.list != null)
	    	{
				n[] ss = fromlist(curr.list, false);
				for
				( int i=0;
				  i<ss.length;
				  i++
				)
					if (ss[i].v>1 && ss[i].d>1)
						return false;
	    	}
    		return true;
    	}
    	return false;
    }
    
    /**
     * Places for the first display. Type 6 in fractionoffraction gives 2, type 7 gives 1 and type
     * 8 gives 2. Type 6 otherwise gives 3 with thousandths and no units, 2 with hundredths, else
     * 1. Any other type, or a null curr, gives 0.
     */
    public static int decimalplaces()
    {
    	if (curr == null)
    		return 0;
    	if (curr.disp[0] == 6 && curr.activity==fractionoffraction)
    		return 2;
    	if (curr.disp[0] == 7)
    		return 1;
    	if (curr.disp[0] == 8)
    		return 2;
    	if (curr.disp[0] == 6)
    		return (!hasunits() && curr.okbase[pos1000]) ? 3 : (curr.okbase[pos100]) ? 2 : 1;
    	return 0;
    }

    public static boolean justhundredths()
    {
    	return curr != null && okbase(pos100) && !okbase(pos10) && curr.upto9;
    }
    
    public static boolean adding()
    {
    	return curr != null && (curr.activity==add || curr.activity==makewhole);
    }
    
    public static boolean makewhole()
    {
    	return curr != null && curr.activity==makewhole;
    }
    
    public static boolean hasadd()
    {
    	return curr != null && (curr.activity==add || curr.activity==makewhole);
    }
    public static boolean hassub()
    {
    	return curr != null && curr.activity==sub;
    }
    public static boolean hasmult()
    {
    	return curr != null && (curr.activity==multbywhole || curr.activity==fractionofwhole || curr.activity==fractionoffraction);
    }
    public static boolean hasdiv()
    {
    	return curr != null && curr.activity==divbywhole;
    }
    /**
     * Fraction displays are types below 5 with no unit.
     */
    public static boolean hasfractions()
    {
    	return curr != null && curr.disp[0] < 5 && curr.units[0]==0;
    }
    /**
     * Decimal displays are types 6 to 9 on either side.
     */
    public static boolean hasdecimals()
    {
    	return curr != null && ((curr.disp[0] >= 6 && curr.disp[0] <= 9)
								||
								(curr.disp[1] >= 6 && curr.disp[1] <= 9));
    }
    public static boolean haspercent()
    {
    	return curr != null && (curr.disp[0] == 5 || curr.disp[1] == 5);
    }
    /**
     * Depends on compare, so settot must have run; the second side counts only when neither side
     * is decimal or percent.
     */
    public static boolean hasvulgar()
    {
    	return curr != null && compare && (curr.disp[0] == 2 || curr.disp[0] == 3
											||
		 									(!hasdecimals() && !haspercent() &&
		 			  							(curr.disp[1] == 2 || curr.disp[1] == 3)));
    }
    public static boolean hasvulgar1()
    {
    	return curr != null && compare &&
    						(curr.disp[0] == 2 || curr.disp[0] == 3);
    }
    public static boolean hasvulgar2()
    {
    	return curr != null && compare &&
    						(!hasdecimals() && !haspercent() &&
          										(curr.disp[1] == 2 || curr.disp[1] == 3));
    }
    public static boolean hasimproper()
    {
    	return curr != null && (curr.disp[0] == 4 || curr.disp[0] == 3
		 || curr.disp[1] == 4 || curr.disp[1] == 3);
    }
    public static boolean hasratio()
    {
    	return curr != null && (curr.disp[0] == 10 || curr.disp[0] == 11);
    }
    /**
     * Ratio display 10 outside comparisons; getstring's match case then builds ratio items.
     */
    public static boolean hasjustratio()
    {
    	return curr != null && curr.disp[0] == 10 && !compare;
    }
    public static boolean hasproportion()
    {
    	return curr != null && curr.disp[0]==12;
    }
    public static boolean samedenom()
    {
    	return hasfractions() && curr.nodiffdenom;
    }
    public static boolean hasunits()
    {
    	return curr != null && curr.units[0] >0;
    }
    public static boolean hasmixedunits()
    {
    	return hasunits() && units[curr.units[0]].indexOf(',') > 0 || units[curr.units[1]].indexOf(',') > 0;
    }
    public static boolean hascurrency()
    {
    	return curr != null && curr.units[0] >= localcurrencypos;
    }
    /**
     * Currency settings use a font built from currency[1] when that entry is not empty, in the
     * main word font's style and size.
     */
    public static Font getfont()
    {	Font font;
    	if (curr != null && curr.units[0] >= localcurrencypos && currency[1].length() > 0)
    		font = u.fontFromString(currency[1], sharkStartFrame.wordfont.getStyle(), sharkStartFrame.wordfont.getSize());
    	else
			font = sharkStartFrame.wordfont;
		return font;
    }
    /**
     * Only comparisons without currency round: second display 9 gives 0, 7 gives 1 and 8 gives 2;
     * anything else gives -1.
     */
    public static int round()
    {	int round = -1;
    	if (curr != null && compare)
        {
    		if (hascurrency())
                return round;
    		switch (curr.disp[1])
    		{
    		case 9: round = 0; break;
    		case 7: round = 1; break;
    		case 8: round = 2;
    		}
        }
		return round;
    }

    public static String getunits(String u1)
    {
		if ("0123456789".indexOf(u1.charAt(0))<0)
			return u1.substring(0, u.scanfor(u1, sum.allowinnum));
		else
			return u1.substring(u.scanfornot(u1, sum.allowinnum));
	}
	
    /**
     * First label that contains a comma, ends with u1 and is longer than it; 0 when there is none.
     */
    public static byte getunit(String u1)
    {
		for 
		( int b=0; 
		  b<units.length; 
		  b++
		)
			if (units[b].endsWith(u1) && units[b].length() > u1.length() && units[b].indexOf(',') > 0)
				return (byte)b;
		return 0;
	}

    /**
     * The decimal key is needed only for first displays 6 to 8 without units.
     */
    public static char[] needkeys()
    {
    	if (hasunits())
    		return new char[0];
    	switch (curr.disp[0])
    	{
    	case 6 : 
    	case 7 :
    	case 8 : return new char[] {u.decimal};
    	}
    	return new char[0];
    }
    
    /**
     * Counts the digits after u.decimal in the type 6 display of 1/base and takes the maximum over
     * chosen bases. fractionoffraction adds the same figure for the second set when its display is
     * 6. divbywhole returns only the figure for 1/(base * numberto) over every base. Fraction
     * displays give 0.
     */
    public static int maxdecplaces()
    {
    	int l, l2;
		int max = 0, max2 = 0, b;
		if (curr.disp[0] <= 4)
			return 0;
    	for
        ( b=0;
          b<bases.length;
          b++
        )
        {
        	if (okbase(b))
        		if ((l = new n(1, bases[b], (byte)6).display().indexOf(u.decimal)) > 0)
        			max = Math.max(max, new n(1, bases[b], (byte)6).display().length() - l - 1);
            if (curr.activity == fractionoffraction && curr.disp[1]==6)
            {
            	if (okbase2(b))
                    if ((l2 = new n(1, bases[b], (byte)6).display().indexOf(u.decimal)) > 0)
            			max2 = Math.max(max2, new n(1, bases[b], (byte)6).display().length() - l2 - 1);
            }
            else
            if (curr.activity == divbywhole && curr.disp[0]==6)
            {
                if ((l2 = new n(1, bases[b]*curr.numberto, (byte)6).display().indexOf(u.decimal)) > 0)
                	max2 = Math.max(max2, new n(1, bases[b]*curr.numberto, (byte)6).display().length() - l2 - 1);
            }
        }
        if (curr.activity == fractionoffraction)
        	return max + max2;
        else if (curr.activity == divbywhole)
        	return max2;
        return max;
    }
    
    /**
     * Toggle for one base in the denominator strip. Its state is stored inverted: super's selected
     * state is the reverse of isSelected(), and setSelected flips the value it passes on. A click
     * writes extrabase[which] and refreshes the previews.
     */
    static class frclass2 extends JToggleButton
    {
        n fr;
        n.nspec nspec;
        /**
         * Index into bases and extrabase.
         */
        int which;
        Color deffg = getForeground(), defbg = getBackground();
        frclass2 thisfr;
        /**
         * Owning strip, set by frextra.reset right after construction; the click handler reads it.
         */
        frextra orig;
        int bordersize = 2;
        /**
         * Divides the strip's width among the buttons; frextra passes its maxb.
         */
        int oneofno;
        boolean clickable=false;

        public frclass2(n n1, int i, int whichone, boolean b)
        {
            fr = n1;
            which = i;
            oneofno = whichone;
            clickable = b;
            init();
        }

        public frclass2(n n1, int i, int whichone) 
        {
            fr = n1;
            which = i;
            oneofno = whichone;
            init();
        }
        
        void init()
        {
        	thisfr = this;
        	// setSelected also calls setColors, so the border and colours match extrabase from the
        	// start.
        	setSelected(extrabase[which]);
            if (clickable)
            {
                setBorder(BorderFactory.createRaisedBevelBorder());
                bordersize = ((BevelBorder)getBorder()).getBorderInsets(this).left;
            }
            else
            {
                setEnabled(false);
                setBorder(BorderFactory.createEmptyBorder());
            }
            addActionListener
            (new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                	extrabase[which] = thisfr.isSelected();
                	// Clearing the last chosen denominator is undone, so at least one base stays
                	// chosen.
                	if (!extrabase[which])
                	{
                		boolean onefound = false;
                		for (int i=0; i<extrabase.length; i++)
                			if (extrabase[i])
                			{
                				onefound = true;
                				break;
                			}
                		if (!onefound)
                		{
    	                	thisfr.setSelected(true);
    	                	extrabase[which] = true;
    	                	return;
                		}
                	}
                    // settot must follow the change so that okbase and the pools match the new
                    // extrabase.
                    settot();
                    // In the admin program, the strip's own word tree is redrawn and a copy of
                    // extrabase is stored in pe. Elsewhere the main word tree is refreshed, and if
                    // that leaves it empty the click is undone.
                    if (orig.adminprog)
                    {	orig.redraw_wordtree();
                        if (orig.pe != null)
                         orig.pe.frextra = frextra.copy(extrabase);
                    }
                    else
                    {	sharkStartFrame.mainFrame.wordTree.setdisplay(sharkStartFrame.mainFrame.wordTree.currsum);
                        if ((sharkStartFrame.mainFrame.wordTree.model.size()) == 0)
                        {
                        	thisfr.setSelected(true);
                        	extrabase[which] = true;
                            settot();
                            sharkStartFrame.mainFrame.wordTree.setdisplay(sharkStartFrame.mainFrame.wordTree.currsum);
                        }
                    	sharkStartFrame.mainFrame.wordTree.font=null;
                    	sharkStartFrame.mainFrame.setupGametree(true);
                    }
                    setColors();
                }
            }
            );
            // On macOS the button is made opaque so its background colour shows.
            if (shark_2.macOS)
                setOpaque(true);
            setColors();

        }
        
        /**
         * Paints the normal button, then a half-transparent overlay: green inside the border when
         * chosen, or white with a light gray inset when not clickable. The fraction goes on top in
         * black or gray.
         */
        public void paint(Graphics g)
        {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			super.paint(g);
			((Graphics2D)g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			if (isSelected())
            {
				g.setColor(Color.green);
				g.fillRect(bordersize, bordersize, getWidth()-bordersize*2, getHeight()-bordersize*2);
			}
            else
			if (!clickable)
            {
                g.setColor(Color.white);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(Color.lightGray);
                g.fillRect(bordersize, bordersize, getWidth()-bordersize*2, getHeight()-bordersize*2);
            }
			((Graphics2D)g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			// The font size is worked out on the first paint and kept, so later size changes do
			// not resize the text; whole numbers use two thirds of the height.
			if (nspec == null)
            {
				if (fr.d==1)
					n.sizefont(new String[] {fr.inwords()}, nspec=new n.nspec(), getWidth(),getHeight()*2/3);
				else
					n.sizefont(new String[] {fr.inwords()}, nspec=new n.nspec(), getWidth(),getHeight());
			}
			if (isSelected())
				g.setColor(Color.black);
			else
				g.setColor(Color.gray);
			fr.paint(g, nspec, 0, 0, getWidth(), getHeight());
        }
        
        public boolean isSelected()
        {
            return !super.isSelected();
        }
        
        public void setSelected(boolean selected)
        {
            super.setSelected(!selected);
			setColors();
        }

		/**
		 * Width is 7/24 of the screen width divided by oneofno, and height is a tenth of that
		 * 7/24. On a 1920-pixel-wide screen with oneofno 9, that is 62 by 56.
		 */
		public Dimension getPreferredSize()
		{
			int w=sharkStartFrame.screenSize.width*7/24/10;
			return new Dimension(sharkStartFrame.screenSize.width*7/24/oneofno, w);
		}
		
		public Dimension getMinimumSize()
		{
			return getPreferredSize();
		}
		
        /**
         * Both branches set the same border; only the macOS colours differ.
         */
        public void setColors()
        {
           {
        	   if (isSelected())
		        {	if (clickable)
                    setBorder(BorderFactory.createRaisedBevelBorder());
                    else
                    setBorder(BorderFactory.createEmptyBorder());
		            if (shark_2.macOS)
                    {
		            	setForeground(Color.green);
		            	setBackground(Color.green);
		            }
		        }
		        else
		        {	if (clickable)
		                setBorder(BorderFactory.createRaisedBevelBorder());
		            else
		                setBorder(BorderFactory.createEmptyBorder());
		            if (shark_2.macOS)
                    {
		            	setForeground(sharkStartFrame.defaultbg);
		            	setBackground(sharkStartFrame.defaultbg);
		            }
		        }
           }
		}
	}

    /**
     * Strip of frclass2 buttons, one per base up to maxb, editing extrabase and refreshing either
     * its own word tree (admin program) or the main frame's.
     */
    static public
    class frextra extends JPanel
    { 
        frclass2[] frc = new frclass2[bases.length];
        /**
         * Starts at bases.length - 5, the index of 12; reset raises it to the highest chosen index
         * beyond that.
         */
        int maxb = bases.length-5;
        wordlist wordTree;
        program.extra pe;
        boolean adminprog;
        JPanel p1 = new JPanel(new GridBagLayout());
        GridBagConstraints grid = new GridBagConstraints();
        int bordersize=2;
        boolean isClickable = false;
        
        frextra (boolean b)
        {
            super(new GridBagLayout());
            isClickable = b;
            init();
        }
        
        frextra ()
        {
            super(new GridBagLayout());
            init();
        }
        
        void init()
        {
            // Buttons are built only when settings exist; otherwise p1 stays empty.
            if (curr != null)
                reset();
            setOpaque(false);
            p1.setOpaque(false);
            grid.fill = grid.NONE;
            grid.gridx = 0;
            grid.gridy = grid.RELATIVE;
            grid.weighty = 0.0;
            grid.anchor = grid.WEST;
            grid.insets = new Insets(0, 0, 0, 0);

            JLabel lab2;
            add(lab2 = u.label("wl_extrafrac"), grid);
            lab2.setFont(lab2.getFont().deriveFont(Font.PLAIN));
            lab2.setForeground(Color.darkGray);
            grid.insets = new Insets(0, 0, 0, 0);
            grid.anchor = grid.CENTER;
            grid.fill = grid.BOTH;
            grid.weighty = 1;
            add(p1, grid);
            setOpaque(false);
        }
        
        /**
         * Rebuilds the buttons from scratch in one row, each with this strip as orig.
         */
        void reset()
        {
            maxb = bases.length-5;
            p1.removeAll();
            grid.fill = grid.BOTH;
            grid.gridx = grid.RELATIVE;
            grid.gridy = 0;
            grid.weighty = 1;
            grid.weightx = 1;
            for 
            ( int i=maxb+1;
              i<curr.okbase.length;
              i++
            )
                if (curr.okbase[i])
                    maxb = i;
            grid.fill = grid.NONE;
            grid.weightx = 0;
            grid.weighty = 0;
            for
            ( int i=0;
              i<=maxb;
              i++
            )
            {	p1.add(frc[i] = new frclass2(new n(1, bases[i]), i, maxb, isClickable), grid);
                frc[i].orig = this;
            }
            grid.fill = grid.BOTH;
            grid.weightx = 1;
            grid.weighty = 1;
            // The default button puts extrabase back to curr.okbase, updates the buttons, rebuilds
            // with settot and refreshes the same previews as a click.
            u.mbutton("fraction_default").addActionListener
            (new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
		    		for 
                    ( int i=0;
                      i<extrabase.length;
                      i++
                    )
                    {
                        if (i < curr.okbase.length)
                            extrabase[i] = curr.okbase[i];
                        if (i < frc.length)
                            if (frc[i] != null)
                                frc[i].setSelected(extrabase[i]);
                    }
                    settot();
                    if (adminprog)
                    {
                        if (pe != null)
                            pe.frextra = frextra.copy(extrabase);
                        redraw_wordtree();
                    }
                    else
                    {
                    	sharkStartFrame.mainFrame.wordTree.setdisplay(sharkStartFrame.mainFrame.wordTree.currsum);
                    	sharkStartFrame.mainFrame.wordTree.font=null;
                    	sharkStartFrame.mainFrame.setupGametree(true);
                    }   
                }
            }
            );
            grid.fill = grid.NONE;
        }

        /**
         * Turns clicking on or off for every existing button and redraws them.
         */
        public void setClickable(boolean b)
        {
        	isClickable = b;
            for
            ( int i=0;
              i<frc.length;
              i++
            )
                if (frc[i] != null)
                {   frc[i].setEnabled(b);
                    frc[i].clickable = b;
                    frc[i].setColors();
                    frc[i].repaint();
                }
        }

		/**
		 * Sets the buttons and extrabase from sel, then rebuilds with settot.
		 */
		void setup(boolean[] sel)
		{	int i;
			for 
            ( i=0;
              i<sel.length;
              i++
            )
            {
        		if (i < frc.length)
        			if (frc[i] != null)
        				frc[i].setSelected(sel[i]);
        		extrabase[i] = sel[i];
            }
            settot();
		}
		
		/**
		 * Reads a y/n string as written by string(): y at position i chooses base i, and any other
		 * character clears it.
		 */
		static void setup(String s)
		{	if (s == null)
    			return;
			for
        	( int i=0;
              i<s.length();
              i++
            )
		    	extrabase[i] = (s.charAt(i) == 'y');
	    	settot();
		}
		
		static boolean[] copy(boolean[] sel)
		{	boolean[] newsel = new boolean[sel.length];
			System.arraycopy(sel, 0, newsel, 0, sel.length);
	    	return newsel;
		}
        
		/**
		 * Inverse of setup(String): {true, false} gives yn.
		 */
		static String string(boolean[] sel)
		{	char[] ss = new char[sel.length];
			for
        	( int i=0;
              i<sel.length;
              i++
            )
		    	ss[i] = sel[i] ? 'y' : 'n';
	    	return String.valueOf(ss);
		}

        /**
         * Acts only when a word tree was supplied.
         */
        void redraw_wordtree()
        {
            if (wordTree != null)
            {
                wordTree.setdisplay(wordTree.currsum);
                wordTree.font=null;
            }
            return;
        }
    }

	/**
	 * Base toggle in the spec frame. Like frclass2, its stored state is inverted, and clicks go to
	 * the shared action listener and so to setnew.
	 */
	class frclass extends JToggleButton
    {
        n fr;
        n.nspec nspec;
        Color deffg = getForeground(), defbg = getBackground();

		public frclass(n n1)
        {	fr = n1;
			addActionListener(action);
            setBackground(Color.green);
            if (shark_2.macOS)
            {
                setOpaque(true);
                setForeground(Color.green);
            }
		}

		public void paint(Graphics g) // paints the fraction on the button
        {
            super.paint(g);
			if (nspec == null)
				if (fr.d==1)
					n.sizefont(new String[] {fr.inwords()}, nspec=new n.nspec(), getWidth(),getHeight()*2/3);
				else
					n.sizefont(new String[] {fr.inwords()}, nspec=new n.nspec(), getWidth(),getHeight());
			if (isSelected())
				g.setColor(Color.black);
			else
				g.setColor(Color.gray);
			fr.paint(g, nspec, 0, 0, getWidth(), getHeight());
		}
		
		public boolean isSelected()
        {
			return !super.isSelected();
		}
		
		public void setSelected(boolean b)
        {
			super.setSelected(!b);
		}

		/**
		 * Whole numbers get a twentieth of the screen width and fractions a thirtieth; the height
		 * is a twentieth of the screen height.
		 */
		public Dimension getPreferredSize()  // sets the button size
        {
			return new Dimension(sharkStartFrame.screenSize.width/(fr.d==1 ? 20:30),sharkStartFrame.screenSize.height/20);
		}
		
		public Dimension getMinimumSize()
        {
			return new Dimension(sharkStartFrame.screenSize.width/(fr.d==1 ? 20:30),sharkStartFrame.screenSize.height/20);
		}
	}

	/**
	 * Number toggle for numberto. Unlike frclass it keeps Swing's normal selected state, so the
	 * ButtonGroup's single selection is the chosen numberto.
	 */
	class frclassnum extends JToggleButton
    {
        n fr;
        n.nspec nspec;
        Color deffg = getForeground(), defbg = getBackground();
		public frclassnum(n n1)
        {	fr = n1;
			addActionListener(action);
		}

		public void paint(Graphics g) // paints the number on the button
        {
            super.paint(g);
			if (nspec == null)
				if (fr.d==1)
					n.sizefont(new String[] {fr.inwords()}, nspec=new n.nspec(), getWidth(),getHeight()*2/3);
				else
					n.sizefont(new String[] {fr.inwords()}, nspec=new n.nspec(), getWidth(),getHeight());
			if (isSelected())
				g.setColor(Color.black);
			else
				g.setColor(Color.gray);
			fr.paint(g, nspec, 0, 0, getWidth(), getHeight());
		}
		
		public Dimension getPreferredSize()  // sets the button size
        {
			return new Dimension(sharkStartFrame.screenSize.width/(fr.d==1 ? 20:30),sharkStartFrame.screenSize.height/20);
		}
		
		public Dimension getMinimumSize()
        {
			return new Dimension(sharkStartFrame.screenSize.width/(fr.d==1 ? 20:30),sharkStartFrame.screenSize.height/20);
		}
	}
}
