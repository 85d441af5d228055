/*
 * Builds an editable flat list on sharkTree. The constructor swaps in a model that stores an
 * edited text, asks okedit and restores the old text on refusal, and forwards every selection
 * change to newselection. The other methods rebuild or change root's children, going through the
 * model where a shown tree must hear of the change.
 */
package shark;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.*;

/**
 * An editable one-level list shown as a tree (the root hidden): each child of root is an item.
 * Subclasses hear of selection changes through newselection() and may refuse an edited text
 * through okedit(), which sees the edited item already holding its new text.
 */
public class sharklist extends sharkTree {
  public sharklist(TreeCellRenderer renderer) {
    setRootVisible(false);
    setShowsRootHandles(false);
    setCellRenderer(renderer);
    setCellEditor(new DefaultCellEditor(new JTextField()));
    setEditable(true);
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // This replaces the model field that sharkTree built, so the inherited set and addChild also
    // use this model; root is the same node.
    model = new DefaultTreeModel(root) {
      public void valueForPathChanged(TreePath path, Object value) {
        jnode n = (jnode) path.getLastPathComponent();
        Object old = n.getUserObject();
        n.setUserObject(value);
        // On refusal the old text goes back before nodeChanged, so the tree shows it unchanged.
        if (!okedit()) n.setUserObject(old);
        nodeChanged(n);
      }
    };
    setModel(model);
    addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        newselection();
      }
    });
  }

  public void newselection() {
  }

  public boolean okedit() {
    return true;
  }

  /** The items' texts. */
  public String[] getdata() {
    String[] s = new String[root.getChildCount()];
    for (int i = 0; i < s.length; i++) s[i] = ((jnode) root.getChildAt(i)).get();
    return s;
  }

  /** Replaces the items. */
  public void putdata(String[] items) {
    root.removeAllChildren();
    for (int i = 0; i < items.length; i++) root.add(new jnode(items[i]));
    // Children were changed on root directly, without model events, so reload is needed to redraw.
    model.reload();
  }

  public void clear() {
    putdata(new String[0]);
  }

  public void addItem(String s) {
    addChild(root, s);
    expandPath(new TreePath(root));   // a root that was a leaf when shown stays collapsed
  }

  /** Removes the selected item. */
  public void delete() {
    TreePath p = getSelectionPath();
    // The root is never removed, and with no selection nothing happens.
    if (p != null && p.getLastPathComponent() != root) model.removeNodeFromParent((jnode) p.getLastPathComponent());
  }

  /** Inserts an empty item before the selected one (at the end when none is) and selects it. */
  public void insert() {
    TreePath p = getSelectionPath();
    // For example, with three items and the second selected, i is 1: the empty item goes in at 1
    // and the old second item becomes the third.
    int i = p == null || p.getLastPathComponent() == root ? root.getChildCount() : root.getIndex((jnode) p.getLastPathComponent());
    jnode n = new jnode("");
    model.insertNodeInto(n, root, i);
    // Selecting the new item also fires newselection.
    setSelectionPath(new TreePath(n.getPath()));
  }
}
