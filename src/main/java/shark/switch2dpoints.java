package shark;

import java.util.Vector;

import javax.swing.JComponent;

//points version

public class switch2dpoints extends JComponent{
		public boolean iterateRows=true;
		 //used to decide if processing objects in Z order or flat model
		 public boolean focusInOrder;
		//this is a collection of items which the class will keep track of and iterate
		public Vector gameItems=new Vector();
		public mover[][] twoDArray;
		//used to expose the number of rows and number of items in each row
		public int totalRows;
		public int totalItemsInRow;
		 
		
		public Vector currentItems=new Vector();
		//use a vector to store the current row (which may have no items - so can't use itemsinrow
		private Vector currentRows=new Vector();
		//currentrow and item are used to track the current row/item
		public int rowsCounter;
		public int itemCounter;
		
		//this is used as a lock on whether a key press is accepted by the engine
		 public boolean pressReady;
		
		//used to flag when the game has finished
		public boolean finishedGame;
		//used when a mover is clicked and keyboard switching needs to be updated
		 public mover selectedMover;
		 
		 
		 public void initialise(){
			 	
			
		}
		
		public void removeItems(Vector gameItems, mover mover1, mover mover2){
		    	
		}
		
		public void resetSelections(Vector items){
	        
		}
		
		public void activateRow(){
			
		}

		
		/**
		 * Always returns 0, whatever row is asked for.
		 */
		public int getRow(int rowToGet){
			return 0;
		}
		
		
		private int findItems(int rowToFilter){
			return 0;
			
		}
		
		public int findRows(){
			return 0;
		}
		
		
		private int initialiseFindItem(int row){
			return 0;
		}
		
		public void moverClicked(mover mover){
			
			 
		}
		
		/**
		 * Always returns false, so callers never take the single-item path.
		 */
		public boolean checkForSingleItem(int rowToCheck){
			
			return false;
		}
		
		/**
		 * Always returns false, so callers never take the single-row path.
		 */
		public boolean checkForSingleRow(){
			return false;
		}
		
		
		
		/**
		 * Always returns null, so callers must handle a null mover.
		 */
		public mover getRandomItem(Vector gameItemsParam){
			
				return null;
		}
		
		
		/**
		 * Always returns null, whatever is excluded.
		 */
		public mover getRandomItem(Vector gameItemsParam, mover exclude){
			return null;
		 }
		
		
		/**
		 * Always returns null, whatever is excluded.
		 */
		public mover getRandomItem(Vector gameItemsParam, mover exclude, mover exclude2){
			
			return null;
		}
		public void selectNextRow(mover currentItem){
		}
							
		public void selectNextItem(Vector items,mover nextItem){
		
		    	
		}

		public void sortForGrid(Vector items){
			
		}
		
		public void sortLeftToRight(Vector items){
			
		}
		public void sortTopToBottom(Vector items){
			
		}
		
		
		public void activateNext(Vector items){
			
	}
		
}
