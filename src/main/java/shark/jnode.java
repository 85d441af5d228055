/*
 * A tree node holding a string; get returns that text, or an empty string when the user object is
 * null.
 */
package shark;

import javax.swing.tree.DefaultMutableTreeNode;

/** A node of a topic or word tree; its user object is its text. */
public class jnode extends DefaultMutableTreeNode {
  public jnode(String text) {
    super(text);
  }

  public String get() {
    Object o = getUserObject();
    return o == null ? "" : o.toString();
  }

  /** True when the node has no children at all (isLeaf may be overridden by tree views). */
  public boolean isreallyleaf2() {
    // Reads the child count directly, so an override of isLeaf does not change this answer.
    return getChildCount() == 0;
  }
}
