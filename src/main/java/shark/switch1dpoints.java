package shark;

import java.util.Vector;

import javax.swing.JComponent;

// Counterpart of switch1dmovers whose methods all do nothing or return a
// default value.

public class switch1dpoints extends JComponent {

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

	/**
	 * Nothing is set here, so itemCounter stays 0 and pressReady stays false, unlike
	 * switch1dmovers.
	 */
	public void initialise() {

	}

	public void removeItems(Vector itemList, mover mover1, mover mover2) {

	}

	public void resetSelections(Vector itemList) {

	}

	public void activateRow() {

	}

	public int getRow(int rows) {
		return (0);
	}

	private int findItems(int items) {
		return (0);
	}

	public int findRows() {
		return (0);
	}

	private int initialiseFindItem(int rowDepth) {
		return (0);
	}

	public void moverClicked(mover m) {

	}

	public boolean checkForSingleItem(int items) {
		return (false);
	}

	public boolean checkForSingleRow() {
		return (false);
	}

	/**
	 * All three overloads return null even for a non-empty vector, so callers must handle null.
	 */
	public mover getRandomItem(Vector myVector) {
		return (null);
	}

	public mover getRandomItem(Vector myVector, mover it1) {
		return (null);
	}

	public mover getRandomItem(Vector myVector, mover it1, mover it2) {
		return (null);
	}

	public void selectNextRow(mover currentItem) {
	}

	public void selectNextItem(Vector itemList, mover mv) {

	}

	/**
	 * The list order is left as passed, and an empty list does not throw.
	 */
	public void sortForGrid(Vector itemList) {

	}

	public void sortLeftToRight(Vector itemList) {

	}

	public void sortTopToBottom(Vector itemList) {
	}

	/**
	 * No item gets switchSelected, and the counter never moves.
	 */
	public void activateNext(Vector itemList) {

	}
}
