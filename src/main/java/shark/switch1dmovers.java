package shark;

import java.util.Vector;

import javax.swing.JComponent;

// Base class for switch-access activities that step through every mover in a
// group of movers one at a time. Subclasses supply the actual behaviours.

public class switch1dmovers extends JComponent {

	public boolean iterateRows = true;
	public boolean focusInOrder;

	// In Java, we can have more fexibility if items are stored in
	// a vector rather than an array.
	public Vector gameItems = new Vector();

	// Two dimensional array for buttons...
	public mover[][] twoDArray;

	// Key values
	public int totalRows;
	public int totalItemsInRow;
	public Vector currentItems = new Vector();
	private Vector currentRows = new Vector();
	public int rowsCounter;
	public int itemCounter;
	public boolean pressReady;
	public boolean finishedGame;
	public mover selectedMover;

	// This does common initialization for buttons pulled out of main code
	public void initialise() {
		focusInOrder = true;
		// Starting at -1 lets the first activateNext call advance to index 0.
		itemCounter = -1;
		pressReady = true;
		finishedGame = false;
		// This overrides the assignment above, so pressReady ends up true only when switchOptions
		// is 1.
		if (sharkStartFrame.switchOptions == 1) {
			pressReady = true;
		} else {
			pressReady = false;
		}
	}

	// Remove two specified items from the source vector.
	public void removeItems(Vector itemList, mover mover1, mover mover2) {
		Object ob;
		// Walking backwards means a removal never shifts an index still to be visited. Every
		// reference-equal occurrence of either mover goes, not just the first.
		for (int cnt = (itemList.size() - 1); cnt >= 0; cnt--) {
			ob = itemList.get(cnt);
			if ((ob == mover1) || (ob == mover2))
				itemList.remove(cnt);
		}
	}

	// This takes a vector of items, sets all ended variables to false,
	// and sets all switchSelected to false.
	public void resetSelections(Vector itemList) {
		Object ob = null;
		for (int cnt = 0; cnt < itemList.size(); cnt++) {
			// Every element must be a mover, or the cast throws.
			mover prev = (mover) itemList.get(cnt);
			prev.ended = false;
			prev.switchSelected = false;
		}
	}

	// This is the hook called from main class to activate the first
	// button and start things off. Does nothing here.
	public void activateRow() {

	}

	// Hook for subclasses; always returns 0 here.
	public int getRow(int rows) {
		return (0);
	}

	// Always returns 0 here.
	private int findItems(int items) {
		return (0);
	}

	// Hook for subclasses; always returns 0 here.
	public int findRows() {
		return (0);
	}

	// Always returns 0 here.
	private int initialiseFindItem(int rowDepth) {
		return (0);
	}

	// Simulates a mouse click on the given mover at its own position.
	public void moverClicked(mover m) {
		m.mouseClicked(m.x, m.y);
	}

	// Hook for subclasses; always returns false here.
	public boolean checkForSingleItem(int items) {
		return (false);
	}

	// Hook for subclasses; always returns false here.
	public boolean checkForSingleRow() {
		return (false);
	}

	// This takes a vector of items as input and returns
	// one of the items at random, or if the vector is empty,
	// it returns null.
	public mover getRandomItem(Vector myVector) {
		if (!myVector.isEmpty()) {
			return ((mover) myVector.get(u.rand(myVector.size())));
		} else
			return (null);
	}

	// This takes a vector of items and one item as input, and
	// returns an item in the vector that is NOT the item passed
	// into the routine. This is to be used for mismatches...
	// if the vector is empty, null is returned.
	public mover getRandomItem(Vector myVector, mover it1) {
		boolean okay = false;
		mover mv = null;

		if (!myVector.isEmpty()) {
			// The vector needs at least one element other than it1 (compared by reference), or
			// this loop never ends.
			while (!okay) {
				mv = (mover) myVector.get(u.rand(myVector.size()));
				if (mv != it1)
					okay = true;
			}
			return mv;
		} else
			return (null);
	}

	// This takes a vector of items and two item as input, and
	// returns an item in the vector that is NOT one of the items passed
	// into the routine. This is to be used for mismatches...
	// if the vector is empty, null is returned.
	public mover getRandomItem(Vector myVector, mover it1, mover it2) {
		boolean okay = false;
		mover mv = null;

		if (!myVector.isEmpty()) {
			// The vector needs at least one element that is neither it1 nor it2, or this loop
			// never ends.
			while (!okay) {
				mv = (mover) myVector.get(u.rand(myVector.size()));
				if ((mv != it1) && (mv != it2))
					okay = true;
			}
			return mv;
		} else
			return (null);
	}

	// Hook for subclasses; does nothing here.
	public void selectNextRow(mover currentItem) {
	}

	// Hook for subclasses; does nothing here.
	public void selectNextItem(Vector itemList, mover mv) {

	}

	// Sort this by rows....
	public void sortForGrid(Vector itemList) {
		// Sort first from top to bottom, then left to right
		sortTopToBottom(itemList);

		// Now separate out into rows
		int totals = itemList.size();
		int comparingY;
		Vector subRow = new Vector(); // Items in same row
		Vector masterList = (Vector) itemList.clone();
		int curr = 0;
		// The list must not be empty, since element 0 is read unconditionally.
		mover mv1 = (mover) (masterList.get(0));
		comparingY = mv1.y; // Use first item Y as basis for row comparison
		itemList.clear(); // Clear original list
		// Now work through all items...
		while (itemList.size() != totals) {
			// If not past end of main list, get item
			if (curr < totals)
				mv1 = (mover) (masterList.get(curr));
			// If we are in the same row ...
			if ((mv1.y == comparingY) && (curr < totals)) {
				subRow.add(mv1);
			} else {
				// Sort the subrow and dump it into master row
				sortLeftToRight(subRow);
				for (int cnt2 = 0; cnt2 < subRow.size(); cnt2++)
					itemList.add(subRow.get(cnt2));
				subRow.clear();
				// Continue onward with next item
				if (itemList.size() != totals) {
					comparingY = mv1.y;
					subRow.add(mv1);
				}
			}
			// The loop runs one step past the last item so the final row is flushed. For y values
			// 10,10,20, the first two are flushed when curr is 2, and the third when curr is 3.
			curr++;
		}
	}

	// Sort this left to right
	public void sortLeftToRight(Vector itemList) {
		int totals = itemList.size();
		int maxLeft;
		mover prev = null;
		Vector copy = (Vector) itemList.clone();
		itemList.clear();
		while (itemList.size() != totals) {
			// Go through items and place them in correct position
			maxLeft = 99999999;
			// Find left-most item
			for (int cnt = 0; cnt < copy.size(); cnt++) {
				mover mv = (mover) copy.get(cnt);
				// Using <= means the later of two equal-x items wins, so ties come out in reverse
				// input order.
				if (mv.x <= maxLeft) {
					maxLeft = mv.x;
					prev = mv;
				}
			}
			// Add it to list, and remove it from the copied vector
			itemList.add(prev);
			copy.remove(prev);
		}
	}

	// Sort this top to bottom
	public void sortTopToBottom(Vector itemList) {
		int totals = itemList.size();
		int maxTop;
		mover prev = null;

		Vector copy = (Vector) itemList.clone();
		itemList.clear();
		while (itemList.size() != totals) {
			// Go through items and place them in correct position
			maxTop = 99999999;
			// Find top-most item
			for (int cnt = 0; cnt < copy.size(); cnt++) {
				mover mv = (mover) copy.get(cnt);
				// As in sortLeftToRight, equal y values come out in reverse input order.
				if (mv.y <= maxTop) {
					maxTop = mv.y;
					prev = mv;
				}
			}
			// Add it to list, and remove it from the copied vector
			itemList.add(prev);
			copy.remove(prev);
		}
	}

	// Cycle through the current buttons....
	public void activateNext(Vector itemList) {

		// Cycles through the buttons in order, wrapping back to the first

		resetSelections(itemList);

		// An empty list makes this reset to 0 and then the get below throws, so callers must pass
		// at least one item.
		if (itemCounter >= (itemList.size() - 1))
			itemCounter = 0;
		else
			itemCounter++;
		mover mv = (mover) itemList.get(itemCounter);

		// resetSelections ran first, so this is the only selected item in the list.
		mv.switchSelected = true;

	}
}
