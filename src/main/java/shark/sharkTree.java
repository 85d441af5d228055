/*
 * Holds a JTree over a jnode root in a DefaultTreeModel; set and addChild change nodes through the
 * model so that a tree on screen redraws.
 */
package shark;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/** A tree of jnodes with a root. */
public class sharkTree extends JTree {
  public jnode root = new jnode("");
  public DefaultTreeModel model = new DefaultTreeModel(root);

  public sharkTree() {
    setModel(model);
  }

  /** Sets a node's text. */
  public void set(jnode node, String text) {
    node.setUserObject(text);
    model.nodeChanged(node);
  }

  /** Adds a child with this text at the end of the node's children. */
  public jnode addChild(jnode node, String text) {
    jnode n = new jnode(text);
    model.insertNodeInto(n, node, node.getChildCount());
    return n;
  }
}
