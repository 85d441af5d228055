/*
 * Flattens a topic tree into a serializable array of node texts by a depth-first walk: add records
 * each node's text before those of its children, so the root always comes first.
 */
package shark;

import java.io.Serializable;

/**
 * The saved form of a (student's own) topic tree, stored as a type-1 record: curr.names holds the
 * root text first, then the entries in order.
 */
public class saveTree1 implements Serializable {
  static final long serialVersionUID = 1L;
  public saved curr = new saved();

  public static class saved implements Serializable {
    static final long serialVersionUID = 1L;
    public String[] names = new String[0];
  }

  public saveTree1(sharkTree tree, jnode root) {
    add(root);
  }

  void add(jnode n) {
    curr.names = u.addString(curr.names, n.get());
    for (int i = 0; i < n.getChildCount(); i++) add((jnode) n.getChildAt(i));
  }
}
