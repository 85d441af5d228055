package shark;

import javax.swing.tree.DefaultTreeCellRenderer;

// the tree cell renderer that wordlist.addflags extends to mark the words that have recordings
public class treepainter extends DefaultTreeCellRenderer {
}
