package shark;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class sum {	

	String[] formula;
	byte[] counts;
	int rangefrom;
	int rangeto=10;
	public boolean contiguous=true;
	public boolean flag1,flag2,flag3;
	public boolean commute;
	public boolean facts2;
	public boolean facts4;
	String crossboundary="";
	public boolean[] askfor;
	public boolean remainder,remainder0;
	static String totext = "  "+u.gettext("build_","to")+"  ";
	static String edittext = u.gettext("build_","edit");
	varc[] v;
	boolean grouped;
	public boolean gotmult,gotdiv,gotadd,gotsub;

	String database,name;
	topic currtopic;
	int currsumnum;
	/**
	 * A sum is its own current sum until it is set otherwise.
	 */
	sum currsum=this;
	sum original;
	boolean tempchange;
	savesum saveatstart;
	savesum[] saveatstartlist;
	wordlist currwordlist;
	sum[] sumlist;
	public boolean empty;
	boolean tempchangemade;
	boolean simple = true;


	class editsum extends JDialog {
		JPanel lpanel;
		JTextField r1,r2;
		JCheckBox cb,cb2,cb3,cb4,cbrc;
		JCheckBox contig;
		JComboBox divcb;
		Dimension fdim,fdim2;
		boolean changed;
		/**
		 * This is taken when the dialog is created, so cancel and Escape can put tempchangemade
		 * back.
		 */
		boolean savetempchangemade=tempchangemade;
		wordlist wordTree;
		JScrollPane sp;

		
		void esetup(boolean fresh) {
		GridBagConstraints c= new GridBagConstraints();
		c.fill =  c.NONE;
		c.anchor = c.WEST;
		c.gridx=0; c.gridy=-1;
		c.gridheight=1;
		c.weighty=1.0;
		c.weightx=1.0;
			
		
		lpanel = new JPanel(new GridBagLayout());
		// The panel is fixed at 3/4 of the screen width and 7/8 of its height, e.g. 1440x945 on a
		// 1920x1080 screen.
		lpanel.setPreferredSize(new Dimension(sharkStartFrame.screenSize.width*3/4,sharkStartFrame.screenSize.height*7/8));
		lpanel.setMaximumSize(new Dimension(sharkStartFrame.screenSize.width*3/4,sharkStartFrame.screenSize.height*7/8));
		lpanel.setMinimumSize(new Dimension(sharkStartFrame.screenSize.width*3/4,sharkStartFrame.screenSize.height*7/8));
		lpanel.removeAll();

		JPanel formpanel = new JPanel();
		formpanel.setLayout(new GridBagLayout());
		
		if (tempchange) {
			c.anchor=c.CENTER;
			mlabel_base r= new mlabel_base(u.gettext("varysum","label2"));
			lpanel.add(r,c);
			r.setForeground(Color.red);
			c.anchor=c.WEST;
		}

		String fs = new String();
		// These flags are cleared here so that seegot can set them again from the current formula.
		gotadd=gotsub=gotmult=gotdiv=false;

		// range from
		final JPanel range = new JPanel();
		range.setLayout(new GridBagLayout());
		c.gridx=-1; c.gridy=0;
		c.anchor=c.WEST;
		range.add(u.label("build_defnum"),c);
		r1 = new JTextField(new u.numdoc(true),String.valueOf(rangefrom),7);
		FontMetrics fm = getFontMetrics(r1.getFont());
		// The box is as wide as seven zeros, the same as the seven columns asked for.
		fdim = new Dimension(fm.stringWidth("0000000"),r1.getPreferredSize().height);
		fdim2 = new Dimension(fm.charWidth('0')*20,r1.getPreferredSize().height);
		r1.setPreferredSize(fdim);
		r1.setMinimumSize(fdim);
		range.add(r1,c);
		r1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) { 
				rangefrom=Integer.parseInt(r1.getText()); 
				esetup(); 
			}
		});
		r1.addFocusListener(new FocusListener() {
			// Leaving the field only stores the value. Pressing Enter also rebuilds the dialog.
			public void focusLost(FocusEvent fe) { rangefrom=Integer.parseInt(r1.getText()); }
			public void focusGained(FocusEvent fe) { }
		});
		range.add(new JLabel(totext),c);
		r2 = new JTextField(new u.numdoc(),String.valueOf(rangeto),7);
		r2.setPreferredSize(fdim);
		r2.setMinimumSize(fdim);
		range.add(r2,c);
		r2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) { 
				rangeto=Integer.parseInt(r2.getText()); 
				esetup(); 
			}
		});
		r2.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent fe) { rangeto=Integer.parseInt(r2.getText()); }
			public void focusGained(FocusEvent fe) { }
		});

		c.gridx=0; c.gridy=-1;
		if (!tempchange) lpanel.add(range,c);

		for (int j=0; j<formula.length; j++)
			fs = fs.concat("  "+formula[j]+"  ");

		seegot();
		
		if (formula.length==0) fs=u.gettext("build_","nosum");
		// Remainders only apply to division, so without a divide they are switched off.
		if (!gotdiv) remainder=false;
		
		// formula
		c.gridx=-1; c.gridy=0;
		formpanel.add(u.label("build_formula"),c);
		JButton ffield = new JButton(fs);
		ffield.setToolTipText(u.gettext("build_formula","tooltip"));
		formpanel.add(ffield,c);
		ffield.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				new stringedit_base(edittext,formula) {
					public boolean update(String[] news) {
						// A single blank line means the formula list is cleared, not that there is
						// one empty sum.
						if (news!=null && news.length==1 && news[0].trim().equals("")) news = new String[0];
						// Typed * and / are turned into u.mults and u.divs before oksum and the
						// operator count see the text.
						for (int j=0; j<news.length; j++) news[j]=changemuldiv(news[j]);
						// every sum must have as many operators as the first one
						int nsig=0;
						for (int j=0; j<news.length; j++) {
							if (!oksum(u.strip(news[j],' '))) return false;
							if (j==0) {
								for (int ii=0; ii<news[0].length(); ii++) {
									ii=locate(news[0],ii,u.ops); 
									if (ii<news[0].length()) nsig++;
								}
							} else {
								int sig=0;
								for (int ii=0; ii<news[j].length(); ii++) { 
									ii=locate(news[j],ii,u.ops); 
									if (ii<news[j].length()) sig++; 
								}
								// A sum with a different operator count is rejected and the
								// formula is left unchanged.
								if (sig!=nsig) { u.okmess(news[j],u.gettext("build_","sameel"),sharkStartFrame.mainFrame); return false; }
							}
						}
						// The formula must be stored before newformula and the rebuild, since both
						// read sum.this.formula.
						sum.this.formula=news;
						newformula(); 
						editsum.this.esetup(); 
						editsum.this.changed=true; 
						return true;
					}
				};

			}
		});

		formpanel.add(u.label("build_sumnum"),c);

		// A grouped sum has one count for all its formulas. Otherwise each formula has its own
		// count.
		int nnnums=grouped? 1 : formula.length;
		
		// Counts are rebuilt when there are none, when their number no longer matches the
		// formulas, or when the first is 0. Ten sums are shared out and rounded up, so three
		// formulas get (10+2)/3 = 4 each. A grouped sum keeps a single count of 10.
		if (counts==null ||
				counts.length==0 ||
				counts.length!=nnnums ||
				counts[0]==0) {
			int everysum = 10;
			if (formula.length>1 && !grouped) everysum=(everysum+formula.length-1)/formula.length;
			counts = new byte[nnnums];
			for (int j=0; j<counts.length; j++) counts[j]=(byte)everysum;
		}
		for (int first=0; first<nnnums; first++)
			formpanel.add(new fcount(first),c);

		c.gridx=0; c.gridy=-1;
		if (!tempchange) lpanel.add(formpanel,c);
		if (!tempchange) lpanel.add(new numberval(),c);

		// This is kept in d so the listeners below can dispose of the dialog.
		final editsum d=this;
		contig=u.CheckBox("build_contig");
		contig.setSelected(contiguous);
		contig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) { contiguous=contig.isSelected(); esetup(); }
		});
		
		lpanel.add(contig,c);

		for (int vi=0; vi<v.length; vi++) 
			if (v[vi]!=null && !tempchange)
				lpanel.add(new specialval(vi),c);

		c.fill = c.NONE;
			
		if (formula.length>0) {
			
			// Boundary crossing is only offered for ranges above 12, and difficulty only above 20.
			if (rangeto > 12)
				lpanel.add(new crossbound(),c);
				
			if (!tempchange && rangeto>20) lpanel.add(new difficulty(),c);
				
				
			if ((gotadd || gotmult)) {
				cbrc = u.CheckBox("build_randcomm");
				cbrc.setSelected(flag1);
				cbrc.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) { 
						flag1=cbrc.isSelected();
						 esetup(); 
					}
				});
				lpanel.add(cbrc,c);
				setCbrcEnabled();
			}
			
			// With a temporary change, the facts panel only appears for a simple sum.
			if (!tempchange || simple()) lpanel.add(new facts(),c);
			
			lpanel.add(new askc(),c);
			
			if (!tempchange) lpanel.add(new sortc(),c);

		}
			
		if (gotdiv) {
			c.gridx=-1; c.gridy=0;
			JPanel divpanel = new JPanel(new GridBagLayout());
			divpanel.add(u.label("build_rem"),c);
			cb = u.CheckBox("build_yes");
			cb.setSelected(remainder);
			cb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { remainder=cb.isSelected(); esetup(); }
			});
			divpanel.add(cb,c);
			cb3 = u.CheckBox("build_nozeros");
			cb3.setSelected(flag2);
			cb3.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { flag2=cb3.isSelected(); esetup(); }
			});
			divpanel.add(cb3,c);
			cb4 = u.CheckBox("build_nooflow");
			cb4.setSelected(flag3);
			cb4.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { flag3=cb4.isSelected(); esetup(); }
			});
			divpanel.add(cb4,c);
			cb2 = u.CheckBox("build_showzero");
			cb2.setSelected(remainder0);
			cb2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { remainder0=cb2.isSelected(); esetup(); }
			});
			divpanel.add(cb2,c);
			c.gridx=0; c.gridy=-1;
			lpanel.add(divpanel,c);

			divcb = new JComboBox(new String[] { u.gettext("build_","div1"),u.gettext("build_","div2") });
		}


		JPanel panel = new JPanel();	
		
		JButton exit = u.Button("build_exit");
		JButton cancel = u.Button("build_cancel");
		JButton refresh;
		refresh = u.Button("build_refresh");
		JButton fraction = u.Button("build_fraction");
		JButton time = u.Button("build_time");
		
		
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doend(); }
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tempchange) {
					tempchangemade=savetempchangemade;
					// Cancel restores every sum of the list from its saved copy and makes the
					// original the current sum again.
					if (original!=null) { for (int sli=0; sli<original.sumlist.length; sli++) original.sumlist[sli].getsaved(saveatstartlist[sli]); currwordlist.currsum=original; }
					else getsaved(saveatstart);
				}
				d.dispose();
			}
		});
		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { esetup(); }
		});
		fraction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { new fractionspec(database,name); d.dispose(); }
		});
		time.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { new timespec(database,name); d.dispose(); }
		});

		
		c.gridx=-1; c.gridy=0;
		panel.add(exit,c);
		// Cancel is only offered when this sum has no sumlist.
		if (sumlist==null) panel.add(cancel,c);
		panel.add(refresh,c);
		if (!tempchange) panel.add(fraction,c);
		if (!tempchange) panel.add(time,c);
		if (tempchange && tempchangemade) {
			mbutton origval = u.mbutton("build_origval");
			origval.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) { 
					currwordlist.buildTree(); 
					currwordlist.setdisplay(currwordlist.currsum);	
					sharkStartFrame.mainFrame.setupGametree(); 
					d.dispose();
					
				}
			});
			panel.add(origval,c);
		}
		
		c.gridx=0; c.gridy=-1;
		// With a sumlist, everything added so far is dropped and only the button row stays, in a
		// panel a third of the screen wide.
		if (sumlist!=null) {
			lpanel.removeAll();
			lpanel.setPreferredSize(new Dimension(sharkStartFrame.screenSize.width/3,sharkStartFrame.screenSize.height*7/8));
			lpanel.setMaximumSize(new Dimension(sharkStartFrame.screenSize.width/3,sharkStartFrame.screenSize.height*7/8));
		}
		lpanel.add(panel,c);
		this.getContentPane().removeAll();

		c.fill = c.BOTH;
		
		c.gridx=-1; c.gridy=0;
		getContentPane().add(lpanel,c);

		// the other sums of the list share the settings of this one
		if (original!=null && !fresh)
			for (int sli=1; sli<original.sumlist.length; sli++) {
				// The askfor array itself is handed over, so all these sums share one array and a
				// change to one shows in all.
				original.sumlist[sli].askfor=askfor;
				original.sumlist[sli].crossboundary=crossboundary;
				original.sumlist[sli].commute=commute;
				original.sumlist[sli].contiguous=contiguous;
				original.sumlist[sli].remainder=remainder;
				original.sumlist[sli].remainder0=remainder0;
				original.sumlist[sli].facts2=facts2;
				original.sumlist[sli].facts4=facts4;
				original.sumlist[sli].flag1=flag1;
				original.sumlist[sli].flag2=flag2;
				original.sumlist[sli].flag3=flag3;
				original.sumlist[sli].grouped=grouped;
			}

		// When a list is being edited, the tree shows the original and not this sum.
		sum ds = original==null? currsum : original;
		ds.empty=false;

		// Without fresh, wordTree and sp must already exist from an earlier fresh setup, since
		// they are reused as they are.
		if (!fresh) wordTree.setdisplay(ds);
		else { 

			// do the word tree panel
			wordTree = new wordlist();
			wordTree.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Escape undoes things the same way Cancel does.
					if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
						if (tempchange) {
							tempchangemade=savetempchangemade;
							if (original!=null) { 
								for (int sli=0; sli<original.sumlist.length; sli++) original.sumlist[sli].getsaved(saveatstartlist[sli]); 
								currwordlist.currsum=original;
							} else getsaved(saveatstart);
						}
						dispose();
					}
				}
			});
			wordTree.font=null;
			wordTree.currsumnum=currsumnum;
			wordTree.setup(currtopic,null,true);
			wordTree.setdisplay(ds);
			sp = new JScrollPane(wordTree);
			sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			sp.setMinimumSize(new Dimension(sharkStartFrame.screenSize.width/4,sharkStartFrame.screenSize.height*7/8));
			sp.setPreferredSize(new Dimension(sharkStartFrame.screenSize.width/4,sharkStartFrame.screenSize.height*7/8));
		}
		wordTree.font=null;

		getContentPane().add(sp,c);
		validate();
		wordTree.setfont();
		repaint();
		requestFocus();

		}


		/**
		 * Random commuting is allowed only when askfor[0] and askfor[2] are both off. doClick
		 * unticks the box through its listener, so flag1 is cleared too.
		 */
		void setCbrcEnabled() {
			boolean z = !askfor[0] && !askfor[2];
			if (!z && cbrc.isSelected()) cbrc.doClick();
			cbrc.setEnabled(z);
		}


		String changemuldiv(String s) {
			int sig;

			while ((sig=s.indexOf('*'))>=0) s=s.substring(0,sig)+u.mults+s.substring(sig+1);
			while ((sig=s.indexOf('/'))>=0) s=s.substring(0,sig)+u.divs+s.substring(sig+1);
			return s;
		}
		

		class fcount extends JTextField {

			fcount(final int num) {
				super(new u.numdoc(),String.valueOf(counts[num]),2);
				this.num=num;
				addActionListener(new ActionListener() {
					// The cast keeps only the low byte, so typing 200 stores -56.
					public void actionPerformed(ActionEvent ae) { counts[num]=(byte)Integer.parseInt(getText()); esetup(); }
				});
				addFocusListener(new FocusListener() {
					public void focusLost(FocusEvent fe) { counts[num]=(byte)Integer.parseInt(getText()); }
					public void focusGained(FocusEvent fe) { }
				});
			}
			int num;
		}
	}

	
	
}
