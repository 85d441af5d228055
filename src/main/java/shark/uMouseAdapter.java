/*
 * Shows a note popup beside a component when the mouse hovers over it. On mouse entry it opens a
 * u.showbuttonnotes window, either at once or after a one-shot timer delay. The popup closes on
 * mouse exit, on a press when the component is a JButton, or when the component's hierarchy
 * changes. comp, tooltip, toppopup and leftpopup must be set before events arrive. popup holds the
 * open window, and lastexit blocks reopening within 100 ms of a close.
 */
package shark;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.Timer;

class uMouseAdapter extends MouseAdapter {
    JComponent comp;
    String tooltip;
    boolean toppopup;
    boolean leftpopup;
    u.showbuttonnotes popup;
    long lastexit;
    Window owningWindow;
    Timer tnTimer;

    public uMouseAdapter(Window owningWindow){
        this.owningWindow=owningWindow;
    }

    public uMouseAdapter(Window owningWindow,int Delay){
        this.owningWindow=owningWindow;
        // The timer does not repeat, so dopopup runs once, Delay ms after start, unless
        // mouseExited stops it first.
        tnTimer = new Timer (Delay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dopopup();
            }
        });
        tnTimer.setRepeats(false);
    }


    public void mouseEntered(MouseEvent e) {
        if (!comp.isEnabled()) return;
        // Entries within 100 ms of the last close are ignored, so a popup just closed at the edge
        // does not reopen at once.
        if (System.currentTimeMillis()-lastexit<=100) return;
        if (popup!=null) return;
        if (tnTimer==null) dopopup();
        else tnTimer.start();
    }

    void dopopup(){
        Point p;

        // getLocationOnScreen throws when the component is not showing, and then no popup opens.
        try { p = comp.getLocationOnScreen(); }
        catch (Exception err) {
            return;
        }

        if(this.owningWindow==null){
           // For the x anchor, top popups centre on the component (p.x=100 and width 40 give 120),
           // left popups use its left edge, and others its right edge (140).
           popup = new u.showbuttonnotes(tooltip,(toppopup ? p.x+comp.getWidth()/2 : leftpopup ? p.x : p.x + comp.getWidth()), p.y,leftpopup,toppopup);
        } else {
            popup = new u.showbuttonnotes(this.owningWindow,tooltip,(toppopup ? p.x+comp.getWidth()/2 : leftpopup ? p.x : p.x + comp.getWidth()), p.y,leftpopup,toppopup);
        }

        // close the popup when the component is moved in or out of its hierarchy
        try {
            // The listener is added only when none exists, and it removes itself after its first
            // event.
            if (comp.getHierarchyListeners().length == 0)
                comp.addHierarchyListener(new HierarchyListener() {
                    public void hierarchyChanged(HierarchyEvent e) {
                        if (popup != null) {
                            popup.dispose();
                            popup = null;
                            lastexit = System.currentTimeMillis();
                        }
                        comp.removeHierarchyListener(this);
                    }
                });
        }
        catch (Exception err) {
        }

    }

    public void mouseExited(MouseEvent e) {
        if (tnTimer!=null) tnTimer.stop();
        if (popup!=null){
             popup.dispose();
             popup=null;
             // This close time feeds the 100 ms check in mouseEntered.
             lastexit=System.currentTimeMillis();
        }
    }

    public void mousePressed(MouseEvent e) {
        if(comp instanceof JButton){
            if (popup!=null) {
               // lastexit is not updated here, so the popup can reopen on the next entry with no
               // wait.
               popup.dispose();
               popup=null;
            }
        }
    }
}
