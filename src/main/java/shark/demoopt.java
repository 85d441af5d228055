/*
 * Presents seven image toggle buttons that switch the demo display options on and off, and keeps
 * them in step with either the shared static flags or a per-panel demosave record. Each button
 * handler writes its state into demosave, plus a fresh copy into pe when pe is set, if that record
 * exists. Otherwise it writes the static flag and the student's saved option, then calls change()
 * to redraw the current picture. paint() pushes the current flags back into the buttons before
 * every repaint, so values set through setdemo, setup or setup2 appear on the next paint. The
 * nested demowindow dialog hosts a clickable panel and, when dismissed, restarts the game if
 * waschange has been set.
 */
package shark;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;

public class demoopt extends JPanel {
	final static Color thingcolor=Color.magenta;
	final static Color selcolor=Color.red;
	final static Color gotcolor=Color.yellow;

	final static String deftext=u.gettext("demomess","label2");
	mlabel_base hd=new mlabel_base(deftext);
    mlabel_base hd2 = new mlabel_base("");
    int labht;
    int labht2;
    /**
     * Shared option flags. area has no button; it is only set by setdemo, setup, setup2 and clear2
     * and saved by setinstudent.
     */
    public static boolean pie,horz,vert,objects,area,vary,showobjects,showsplits;
	
	/**
	 * Set by change() and read by demowindow.stopall to decide whether the game must restart;
	 * being static, a change made through any panel counts.
	 */
	static boolean waschange;
	
	/**
	 * When non-null, the buttons edit this record instead of the static flags and student options,
	 * and paint() shows its values.
	 */
	demosave demosave;
	/**
	 * Receives a new copy of demosave after each button press, so later edits to demosave do not
	 * reach it until the next press.
	 */
	program.extra pe;

	/**
	 * Serializable snapshot of all eight option flags, including area, which has no button.
	 */
	static class demosave implements Serializable {
		static final long serialVersionUID=1;
		boolean pie,horz,vert,objects,area,vary,showobjects,showsplits;
	}

	JPanel p1c;
	boolean isClickable=false;

	/**
	 * Handler pattern shared by all seven buttons: with a demosave record the change stays local
	 * and pe gets a copy; without one the static flag and the student option are updated and, once
	 * construction has finished, change() redraws; in both cases the button border and colours and
	 * the order control's vary/sum icon are refreshed.
	 */
	xbutton cc1=new xbutton("demo_pie",
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					if (demosave!=null) {
					    demosave.pie=cc1.isSelected();
					    if (pe!=null) pe.demosave=copy(demosave);
					}
					else {
                        pie=cc1.isSelected();
                        student.setOption("demo_pie",pie);
                        if (started) change();
					}
                    cc1.setColors();
                    if (wordlist.current!=null && wordlist.current.orderCB2!=null) wordlist.current.orderCB2.setVarySumIcon();
				}
			});

	xbutton cc2=new xbutton("demo_horz",
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
				    if (demosave!=null) {
					    demosave.horz=cc2.isSelected();
					    if (pe!=null) pe.demosave=copy(demosave);
				    } else {
				        horz=cc2.isSelected();
				        student.setOption("demo_horz",horz);
				        if (started) change();
                    }
                    cc2.setColors();
                    if (wordlist.current!=null && wordlist.current.orderCB2!=null) wordlist.current.orderCB2.setVarySumIcon();
				}
			});

	xbutton cc3=new xbutton("demo_vert",
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					if (demosave!=null) {
					    demosave.vert=cc3.isSelected();
					    if (pe!=null) pe.demosave=copy(demosave);
					} else {
                        vert=cc3.isSelected();
                        student.setOption("demo_vert",vert);
                        if (started) change();
                    }
                    cc3.setColors();
                    if (wordlist.current!=null && wordlist.current.orderCB2!=null) wordlist.current.orderCB2.setVarySumIcon();
				}
			});

	xbutton cc5=new xbutton("demo_objects",
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					if (demosave!=null) {
					    demosave.objects=cc5.isSelected();
					    if (pe!=null) pe.demosave=copy(demosave);
					}
					else {
                        objects=cc5.isSelected();
                        student.setOption("demo_objects",objects);
                        if (started) change();
					}
                    cc5.setColors();
                    if (wordlist.current!=null && wordlist.current.orderCB2!=null) wordlist.current.orderCB2.setVarySumIcon();
				}
			});

	xbutton cc6=new xbutton("demo_vary",
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					if (demosave!=null) {
					    demosave.vary=cc6.isSelected();
					    if (pe!=null) pe.demosave=copy(demosave);
					} else {
                        vary=cc6.isSelected();
                        student.setOption("demo_vary",vary);
                        if (started) change();
                    }
                    cc6.setColors();
                    if (wordlist.current!=null && wordlist.current.orderCB2!=null) wordlist.current.orderCB2.setVarySumIcon();
                }
			});

    xbutton cc7=new xbutton("demo_showobjects",
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (demosave!=null) {
                        demosave.showobjects=cc7.isSelected();
                        if (pe!=null) pe.demosave=copy(demosave);
                    } else {
                        showobjects=cc7.isSelected();
                        student.setOption("demo_showobjects",showobjects);
                        if (started) change();
                    }
                    cc7.setColors();
                    if (wordlist.current!=null && wordlist.current.orderCB2!=null) wordlist.current.orderCB2.setVarySumIcon();
                }
            });

    xbutton cc8=new xbutton("demo_showsplits",
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (demosave!=null) {
                        demosave.showsplits=cc8.isSelected();
                        if (pe!=null) pe.demosave=copy(demosave);
                    } else {
                        showsplits=cc8.isSelected();
                        student.setOption("demo_showsplits",showsplits);
                        if (started) change();
                    }
                    cc8.setColors();
                    if (wordlist.current!=null && wordlist.current.orderCB2!=null) wordlist.current.orderCB2.setVarySumIcon();
                }
            });

	/**
	 * Set only at the end of the constructor, so handlers skip change() until the panel is fully
	 * built.
	 */
	boolean started;
	int bordersize=2;
	/**
	 * All seven buttons, walked by setClickable.
	 */
	xbutton[] xbuts;

	/**
	 * Builds two groups side by side in p1: p1a, with the demo_types label over a row of pie,
	 * horz, vert and objects, and p1c, with the demo_options label over a row of vary, showobjects
	 * and showsplits. One GridBagConstraints is reused throughout; gridx RELATIVE with gridy 0
	 * lays items out in a row, gridx 0 with gridy RELATIVE stacks them.
	 */
	public demoopt() {
        super(new GridBagLayout());

        // Buttons start from the static flags; paint() resyncs them later from demosave when that
        // record exists.
        cc1.setSelected(pie);
		cc2.setSelected(horz);
		cc3.setSelected(vert);
		cc5.setSelected(objects);
		cc6.setSelected(vary);
        cc7.setSelected(showobjects);
        cc8.setSelected(showsplits);

		xbuts=new xbutton[] {cc1,cc2,cc3,cc5,cc6,cc7,cc8};

        GridBagConstraints gc=new GridBagConstraints();
        gc.fill=GridBagConstraints.BOTH;
        gc.gridx=0; gc.gridy=GridBagConstraints.RELATIVE;
        gc.weighty=1.0;
        gc.weightx=1.0;
        gc.anchor=GridBagConstraints.WEST;

        JPanel p1=new JPanel(new GridBagLayout());
        add(p1,gc);

        JPanel p1a=new JPanel(new GridBagLayout());
        p1c=new JPanel(new GridBagLayout());
        gc.gridx=GridBagConstraints.RELATIVE; gc.gridy=0;
        p1.add(p1a,gc);

        gc.gridx=0; gc.gridy=GridBagConstraints.RELATIVE;
        JPanel p1b=new JPanel(new GridBagLayout());

        gc.fill=GridBagConstraints.NONE;
        JLabel lab = u.label("demo_types");
        lab.setFont(lab.getFont().deriveFont(Font.PLAIN));
        lab.setForeground(Color.darkGray);
        u.forcenotes(lab,false,true);
        gc.anchor=GridBagConstraints.WEST;
        gc.insets=new Insets(0,0,0,0);
        p1a.add(lab,gc);
        gc.insets=new Insets(0,0,0,0);
        gc.fill=GridBagConstraints.NONE;
        p1a.add(p1b,gc);

        gc.gridx=GridBagConstraints.RELATIVE; gc.gridy=0;

        p1b.add(cc1,gc);
        p1b.add(cc2,gc);
        p1b.add(cc3,gc);
        p1b.add(cc5,gc);

        gc.gridx=GridBagConstraints.RELATIVE; gc.gridy=0;
        gc.weightx=1;
        gc.fill=GridBagConstraints.HORIZONTAL;
        // The gap before the options group is a quarter of a button width, e.g. 14 px for a 56 px
        // button.
        gc.insets=new Insets(0,cc1.getPreferredSize().width/4,0,0);
        p1.add(p1c,gc);

        gc.insets=new Insets(0,0,0,0);
        gc.weightx=1.0;
        JPanel p1c2=new JPanel(new GridBagLayout());
        gc.gridx=0; gc.gridy=GridBagConstraints.RELATIVE;
        gc.fill=GridBagConstraints.NONE;

        JLabel lab2=u.label("demo_options");
        lab2.setFont(lab2.getFont().deriveFont(Font.PLAIN));
        u.forcenotes(lab2,false,true);
        p1c.add(lab2,gc);
        gc.fill=GridBagConstraints.BOTH;
        p1c.add(p1c2,gc);

        gc.gridx= GridBagConstraints.RELATIVE; gc.gridy=0;
        p1c2.add(cc6,gc);
        p1c2.add(cc7,gc);
        p1c2.add(cc8,gc);

        // Every container is transparent so the parent background shows behind the buttons.
        setOpaque(false);
        p1b.setOpaque(false);
        p1c2.setOpaque(false);
        p1c.setOpaque(false);
        p1a.setOpaque(false);
        p1.setOpaque(false);
        lab.setOpaque(false);
        // setshow reads fractionspec.curr, so it runs only when an activity exists;
        // setextraoptionsvisible(true) then hides the options group until setClickable(true) or a
        // later setshow reveals it.
        if (fractionspec.curr!=null) setshow();
        setextraoptionsvisible(true);
		started=true;
	}

	/**
	 * Enabling reveals the options group when the activity allows it and gives each button a
	 * raised bevel through setColors; disabling hides the group and leaves flat, disabled buttons.
	 */
	public void setClickable(boolean yep) {
		isClickable=yep;
        setextraoptionsvisible(!yep);
		for (int i=0; i<xbuts.length; i++) {
			if (xbuts[i]!=null) {
				xbuts[i].setEnabled(yep);
				xbuts[i].clickable=yep;
				xbuts[i].setColors();
				xbuts[i].repaint();
			}
		}
	}

	/**
	 * Loads all eight static flags from the student's saved options; setinstudent does the
	 * reverse.
	 */
	public static void setdemo() {
		pie=student.option("demo_pie");
        vary=student.option("demo_vary");
        showsplits=student.option("demo_showsplits");
        showobjects=student.option("demo_showobjects");
		horz=student.option("demo_horz");
		vert=student.option("demo_vert");
		objects=student.option("demo_objects");
		area=student.option("demo_area");
	}

	/**
	 * Each flag becomes a set or a cleared student option, so a flag turned off removes the stored
	 * option.
	 */
	public static void setinstudent() {
		if (pie) student.setOption("demo_pie");
		else student.clearOption("demo_pie");

        if (vary) student.setOption("demo_vary"); else
            student.clearOption("demo_vary");

        if (showsplits) student.setOption("demo_showsplits"); else
            student.clearOption("demo_showsplits");

        if (showobjects) student.setOption("demo_showobjects"); else
            student.clearOption("demo_showobjects");

        if (horz) student.setOption("demo_horz");
		else student.clearOption("demo_horz");

		if (vert) student.setOption("demo_vert");
		else student.clearOption("demo_vert");

		if (objects) student.setOption("demo_objects");
		else student.clearOption("demo_objects");

		if (area) student.setOption("demo_area");
		else student.clearOption("demo_area");
	}

	/**
	 * True if any flag in demosave is on; demosave must be non-null.
	 */
	boolean gotany() {
		return (demosave.pie || demosave.horz || demosave.vert ||
				demosave.objects || demosave.area || demosave.vary
                || demosave.showobjects || demosave.showsplits);
	}

	/**
	 * Resets demosave to pie only; demosave must be non-null.
	 */
	void clear() {
		demosave.pie=true;
		demosave.horz=demosave.vert=demosave.objects=demosave.area=demosave.vary=demosave.showobjects=demosave.showsplits=false;
	}

	/**
	 * Clears every static flag except pie, which keeps its current value.
	 */
	static void clear2() {
		horz=vert=objects=area=showobjects=vary=showsplits=false;
	}

	/**
	 * Copies d into demosave when this panel has one, otherwise into the static flags, matching
	 * where the button handlers write.
	 */
	void setup(demosave d) {
		if (demosave!=null) {
			demosave.pie=d.pie;
			demosave.horz=d.horz;
			demosave.vert=d.vert;
			demosave.objects=d.objects;
			demosave.area=d.area;
            demosave.vary=d.vary;
            demosave.showobjects=d.showobjects;
            demosave.showsplits=d.showsplits;
		} else {
			pie=d.pie;
			horz=d.horz;
			vert=d.vert;
			objects=d.objects;
			area=d.area;
            vary=d.vary;
            showobjects=d.showobjects;
            showsplits=d.showsplits;
		}
	}

    /**
     * vary and showsplits hide when fractionspec.hasmult() is true, objects hides when aresums is
     * set, and showobjects follows the same test that decides whether the options group shows; the
     * call ends by showing that group when the test allows.
     */
    void setshow() {
    	cc6.setVisible(!fractionspec.hasmult());
        cc7.setVisible(!fractionspec.aresums || fractionspec.compare
                || fractionspec.curr.activity==4 && !fractionspec.overflow());
        cc8.setVisible(!fractionspec.hasmult());
        cc5.setVisible(!fractionspec.aresums);
        setextraoptionsvisible(false);
    }

    /**
     * With yep true the group is always hidden and, by short-circuit, fractionspec is not read.
     * With yep false it shows when aresums is off, when compare is on, or when the current
     * activity is 4 and overflow() is false; that last test needs fractionspec.curr to be
     * non-null.
     */
    void setextraoptionsvisible(boolean yep) {
        p1c.setVisible(!yep &&
                (!fractionspec.aresums || fractionspec.compare
                || fractionspec.curr.activity==4 && !fractionspec.overflow()));
    }

    /**
     * Like setup, but always writes the static flags.
     */
    static void setup2(demosave d) {
        pie=d.pie; horz=d.horz; vert=d.vert; objects=d.objects; area=d.area; vary=d.vary; showobjects=d.showobjects;
        showsplits=d.showsplits;
    }

    /**
     * Field-by-field copy into a new record, so pe does not hold this panel's own demosave object.
     */
    demosave copy(demosave d) {
        demosave c=new demosave();
        c.pie=d.pie; c.horz=d.horz; c.vert=d.vert; c.objects=d.objects; c.area=d.area; c.vary=d.vary; c.showobjects=d.showobjects;
        c.showsplits=d.showsplits;
    	return c;
	}

    /**
     * Marks the options as changed and, when sharkStartFrame.gametot is 0 and a picture is shown,
     * re-adds that picture at its saved position so it is drawn with the new flags.
     */
    public void change() {
        waschange=true;
		if (sharkStartFrame.gametot==0 && wordlist.currpic!=null)
			wordlist.addPicture(wordlist.currpic.ss,wordlist.currpic.savex1,wordlist.currpic.savey1,null);
	}

    /**
     * Resyncs every button from demosave or the static flags before drawing, so flags changed
     * elsewhere show without a direct setSelected call.
     */
    public void paint(Graphics g) {
        cc1.setSelected(demosave!=null ? demosave.pie : pie);
        cc2.setSelected(demosave!=null ? demosave.horz : horz);
        cc3.setSelected(demosave!=null ? demosave.vert : vert);
        cc5.setSelected(demosave!=null ? demosave.objects : objects);
        cc6.setSelected(demosave!=null ? demosave.vary : vary);
        cc7.setSelected(demosave!=null ? demosave.showobjects : showobjects);
        cc8.setSelected(demosave!=null ? demosave.showsplits : showsplits);
		super.paint(g);
    }

	/**
	 * Square toggle button that draws a sprite; its selection is reported inverted from the
	 * underlying JToggleButton, and its border and overlay depend on clickable.
	 */
	class xbutton extends JToggleButton {
		Color defbg=getBackground();
		Image im;
		Dimension dim;
		int border=5;
		int butw,buth;
		int imw,imh;
		int xadj,yadj;
		Dimension olddim=new Dimension(0,0);
		int bordersize=2;
		boolean clickable=false;
		
		xbutton(final String s, final ActionListener a) {
			// Loads sprites/<s>.png with white made transparent and waits for loading to finish so
			// the first paint has the image; an interrupt just ends the wait.
			im=u.transparentImage(sharkStartFrame.t.createImage(sharkStartFrame.publicPathplus+"sprites"+sharkStartFrame.separator+s+".png"),Color.white);
			MediaTracker tracker=new MediaTracker(this);
			tracker.addImage(im,0);
			try {
				tracker.waitForID(0);
			} catch (InterruptedException ie) {}
			// The side is screen width * 7/24 / 10, e.g. 1920 gives 560 and then 56 px.
			int bwd=sharkStartFrame.screenSize.width*7/24;
			int objw=bwd/10;
			// clickable is still false while the constructor runs, so every button starts disabled
			// with an empty border; setClickable changes this later.
			if (clickable) {
				setBorder(BorderFactory.createRaisedBevelBorder());
				bordersize=((BevelBorder)getBorder()).getBorderInsets(this).left;
			} else {
				setEnabled(false);
				setBorder(BorderFactory.createEmptyBorder());
			}
			dim=new Dimension(objw,objw);
			setPreferredSize(dim);
			setMinimumSize(dim);
			addActionListener(a);
			setToolTipText(u.gettext("demo_",s));
			u.forcenotes(this,true,false);
			if (shark_2.macOS) setOpaque(true);
		}

        // the toggle state is kept inverted in the underlying button
        public boolean isSelected() {
            return !super.isSelected();
        }
        /**
         * Stores the inverse so isSelected returns yes, then refreshes the border and colours.
         */
        public void setSelected(boolean yes) {
            super.setSelected(!yes);
			setColors();
        }

		void setupsizes() {
			butw=getWidth();
			buth=getHeight();
			olddim=getSize();
		}
		
		/**
		 * Draws the normal button, then at half opacity either a green inset when selected, or,
		 * for an unselected non-clickable button, a white wash plus a light grey inset. The
		 * composite is still 0.5 when the sprite is drawn, so the sprite is half transparent too.
		 */
		public void paint(Graphics g) { 
        	((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			super.paint(g);
			((Graphics2D)g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			if (isSelected()) {
				g.setColor(Color.green);
				g.fillRect(bordersize,bordersize,getWidth()-bordersize*2,getHeight()-bordersize*2);
			} else if (!clickable) {
				g.setColor(Color.white);
				g.fillRect(0,0,getWidth(),getHeight());
					
                g.setColor(Color.lightGray);
				g.fillRect(bordersize,bordersize,getWidth()-bordersize*2,getHeight()-bordersize*2);
			}
			if (!olddim.equals(getSize())) setupsizes();
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			// The sprite is inset by twice the border, e.g. border 2 on a 56 px button gives a
			// 48x48 image at (4,4).
			g.drawImage(im,bordersize*2,bordersize*2,
					getWidth()-bordersize*4,
					getHeight()-bordersize*4,
					this);
		}

		/**
		 * The border depends only on clickable; the selected state changes colours only on macOS,
		 * and elsewhere it shows through the paint overlay.
		 */
		public void setColors() {
			if (isSelected()) {
				if (clickable) setBorder(BorderFactory.createRaisedBevelBorder());
				else setBorder(BorderFactory.createEmptyBorder());
				if (shark_2.macOS) {
					setForeground(Color.green);
					setBackground(Color.green);
				}
			} else {
                if (clickable) setBorder(BorderFactory.createRaisedBevelBorder());
				else setBorder(BorderFactory.createEmptyBorder());
				if (shark_2.macOS) {
					setForeground(sharkStartFrame.defaultbg);
					setBackground(sharkStartFrame.defaultbg);
				}
			}
		}

	}
	
	/**
	 * Dialog owned by the game that shows a clickable demoopt and an OK button; OK, Escape,
	 * closing and, outside macOS, deactivation all lead to stopall.
	 */
	public static class demowindow extends JDialog {
		public int screenwidth;
		public int screenheight;
		BorderLayout layout1 = new BorderLayout();
		public runMovers mainPanel;
		public Color background;
		KeyListener kk;
		sharkGame currgame;
		
		JButton ok;
		demoopt dopt;
		
		public demowindow(sharkGame gg) {
			super(gg,u.gettext("g_demoopttitle","label"));
			currgame=gg;
            // On macOS the game panel gets the default cursor while the dialog is open.
            if (shark_2.macOS && currgame.gamePanel!=null)
				currgame.gamePanel.setCursor(Cursor.getDefaultCursor());
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			GridBagConstraints gcf;
			gcf=new GridBagConstraints();
			gcf.weightx=1;
			gcf.weighty=0;
			gcf.gridx=0;
			gcf.gridy=GridBagConstraints.RELATIVE;
			getContentPane().setLayout(new GridBagLayout());
			gcf.fill=GridBagConstraints.BOTH;
			gcf.weighty=1;
			getContentPane().add(dopt=new demoopt(),gcf);
			// Makes the buttons usable and may reveal the options group.
			dopt.setClickable(true);
			gcf.weighty=0;
			gcf.fill=GridBagConstraints.NONE;
			getContentPane().add(ok=u.Button("g_demooptok"),gcf);
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
                    stopall();
				}
			});
			addWindowListener(new WindowAdapter() {
				// Outside macOS, switching away from the dialog also closes it.
				public void windowDeactivated(WindowEvent e) {
                    if (!shark_2.macOS) stopall();
				}
				public void windowClosing(WindowEvent e) {
                    stopall();
				}
			});

            if (!shark_2.macOS) {
                addKeyListener(new KeyAdapter() {
                    // Escape closes the dialog through stopall.
                    public void keyPressed(KeyEvent evt) { if (evt.getKeyCode()==KeyEvent.VK_ESCAPE) stopall(); }
                });
            } else {
            	addKeyListener(new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) { if (evt.getKeyCode()==KeyEvent.VK_ESCAPE) stopall(); }
                });
            }

			// Placed at runMovers.leftx, one eighth of the way down the screen, half the screen
			// wide and a quarter of it high, e.g. 1920x1080 gives y 135 and a size of 960x270.
			setBounds(runMovers.leftx,sharkStartFrame.screenSize.height/8,sharkStartFrame.screenSize.width/2,sharkStartFrame.screenSize.height/4);
			setVisible(true);
			validate();
			requestFocus();
		}
		
		/**
		 * On macOS the game's sprite is reset and its panel is scheduled to refresh two seconds
		 * later.
		 */
		public void dispose() {
			super.dispose();
			if (shark_2.macOS && currgame!=null && currgame.gamePanel!=null) {
				currgame.setsprite();
				currgame.gamePanel.refreshat=System.currentTimeMillis()+2000;
            }
		}

		void stop() {
			stopall();
		}
		
		/**
		 * When an option changed, refreshes the game's demo button colour and restarts the game so
		 * it picks up the new flags, then closes the dialog and returns focus to the game;
		 * currgame must be non-null.
		 */
		void stopall() {
			if (demoopt.waschange) {
				if (currgame.demobutton!=null) currgame.setdemobuttoncolor();
				currgame.restart();
			}
			dispose();
            try { finalize(); } catch (Throwable ex) {}
			currgame.requestFocus();
		}
	}
	
}
