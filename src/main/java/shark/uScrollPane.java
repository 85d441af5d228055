/*
 * Wraps a component in a scroll pane and repaints it on every change to the vertical scroll bar's
 * value, so it redraws on each vertical scroll.
 */
package shark;

import java.awt.Component;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollPane;

class uScrollPane  extends JScrollPane {
    Component jtree;
    uScrollPane(Component jtree){
        super(jtree);
        this.jtree=jtree;
        getVerticalScrollBar().addAdjustmentListener (
          new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
               uScrollPane.this.jtree.repaint();
            }
          });
    }
}
