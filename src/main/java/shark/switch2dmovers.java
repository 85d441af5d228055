package shark;

import java.util.Vector;

import javax.swing.JComponent;

//TwoDSwitchableCollection contains the methods to deal with two dimensional arrays of movers/animals
public class switch2dmovers extends JComponent{
		//used to tell if the player should go down
		 boolean goDown=true;
		 //used to decide if processing objects in Z order or flat model
		 public boolean focusInOrder;
		//this is a collection of items which the class will keep track of and iterate/processArray
		public Vector gameItems=new Vector();
		/**
		 * Indexed [row][column] within totalRows by totalItemsInRow; a null cell is empty and is
		 * skipped by every loop here.
		 */
		public mover[][] moverArray;
		//used to expose the number of rows and number of items in each row
		public int totalRows;
		public int totalItemsInRow;
		// note this vector is set before selected row is reduced to one item.
		 
		
		public Vector currentItems=new Vector();
		//use a vector to store the current row (which may have no items - so can't use itemsinrow
		private Vector currentRows=new Vector();
		//currentrow and item are used to track the current row/item
		private int rowsCounter;
		public int itemCounter;
		
		//this is used as a lock on whether a key press is accepted by the engine
		 public boolean pressReady;
		
		//used to flag when the game has finished
		public boolean finishedGame;
		//used when a mover is clicked and keyboard switching needs to be updated
		 public mover selectedMover;
		 
		 
		 /**
		  * Both counters start at -1 so the first activateRow or activateNext moves them to index
		  * 0.
		  */
		 public void initialise(){
			focusInOrder=false;
			rowsCounter=-1;itemCounter=-1;
					
			pressReady=true;finishedGame=false;
			// pressReady ends true only when switchOptions is 1, whatever was assigned before.
			if(sharkStartFrame.switchOptions==1){
				pressReady=true;
			}else{pressReady=false;}goDown=true;
					
		}
		
		/**
		 * Compares by reference and nulls every cell holding either mover, so a mover placed in
		 * several cells leaves all of them empty.
		 */
		public void removeItems(mover mover1, mover mover2){
		       for(int row=0;row<totalRows;row++){
						for(int column=0;column<totalItemsInRow;column++){
							if(mover1==moverArray[row][column]){
								moverArray[row][column]=null;
							}
							if(mover2==moverArray[row][column]){
								moverArray[row][column]=null;
							}
						}
					}	    	
		}
		
		/**
		 * The parameter shadows the field; only non-null cells get ended and switchSelected
		 * cleared.
		 */
		public void resetSelections(mover[][] moverArray){
	        for(int row=0;row<totalRows;row++){
						for(int column=0;column<totalItemsInRow;column++){
							
							//for those items added as part of a 2DArrayList AND removed from gameItems this will throw an out of bounds error 
							//so make sure it's not null for a row/column combo.
							if(moverArray[row][column]!=null){
								moverArray[row][column].ended=false;
								moverArray[row][column].switchSelected=false;
							}
						}
					}
		}
		
		//activateRow tells the class to activateRow next group of items
		public void activateRow(){
			//First, check if there is only one row if not, continue
			if(!checkForSingleRow()){
				resetSelections(moverArray);
				//this just activates the next row
				if(rowsCounter>=currentRows.size()-1){
					rowsCounter=0;
				}else{
					rowsCounter++;
				}
				//this is necessary as getRow gains the row from the current row index
				int row=getRow(rowsCounter);
					for(int column=0;column<totalItemsInRow;column++){
						if(moverArray[row][column]!=null){moverArray[row][column].switchSelected=true;}
							
					}
			}else{
				// With one row left, scanning moves from rows to items: itemCounter is set to the
				// selected mover's index so activateNext highlights the item after it.
				findItems(((Integer)currentRows.get(0)).intValue());
				//activateRow on selected mover
				selectNextItem(currentItems,selectedMover);
				activateNext(currentItems);
								
			}
	}

		
		//use this to get a row index from the rows vector 
		private int getRow(int row){
			return (Integer)currentRows.get(row);
		}
		
		
		//filter items, return number and add them to currentItems;
		private int findItems(int rowToFilter){
			int foundItems=0;
			currentItems.removeAllElements();
			for(int column=0;column<totalItemsInRow;column++){
				//check for a null pointer
				if(moverArray[rowToFilter][column]!=null){
					currentItems.add(moverArray[rowToFilter][column]);
					foundItems++;
				}
			}
			return foundItems;
			
		}
		
		//findRows contains the logic that finds the rows and adds to currentRows
		public int findRows(){
			// Afterwards currentItems holds the last row scanned, which may be empty, not any row
			// in currentRows.
			currentRows.removeAllElements();
			int foundRows=0;
			for(int row=0;row<totalRows;row++){
				Integer nextRow=new Integer(row);
				 int foundItems=findItems(row);
				if (foundItems!=0){
					currentRows.add(nextRow);
					foundRows++;
				}	
			}
			return foundRows;
		}
		
		
		//used to setup for findItem in a row 
		private int initialiseFindItem(int row){
			// Resetting to -1 makes the next activateNext select item 0.
			int items=findItems(row);
			itemCounter=-1;
			return items;
		}
		
		//This triggers the explosion, you can override this to have custom responses
		//note that this and the other TwoDSwitchableMoverCollection methods do not trigger resetSelections - that has to be left to the implementing game
		public void moverClicked(mover mover){
			
			mover.mouseClicked(mover.x,mover.y);
		 	//used to tell if the player should go down
			 goDown=true;
			 		 
		}
		
		public void checkForSingleItem(){
			//Now we're going to check for a single item in the row, this is to catch the edge case where you
			//select the last item in the table
			//Get the row from currentRows
			 int row=getRow(rowsCounter);
			//doing this makes sure that this items count is up to date, otherwise the number returned could be stale
			  if(initialiseFindItem(row)==1){
				//if there is only one item explode it!
				moverClicked((mover)currentItems.get(0));
				//repopulate the currentItems
				initialiseFindItem(row);
			}else{}
		}
		
		//checks to see if there is only one row
		public boolean checkForSingleRow(){
			// Also sets goDown false whenever exactly one non-empty row remains.
			if(currentRows.size()==1){
				goDown=false;
				return true;
			}else{return false;}
		}
		
		
		
		//selects random on
		public mover getRandomItem(){
			mover gotItem=null;
			// Returns null when no cell holds a mover.
			int foundRows=findRows();
			if(foundRows!=0){
				//now you've got rows, pick a random one..
				int randomRow=u.rand(foundRows);
				findItems(((Integer)currentRows.get(randomRow)).intValue());
				//now pick a random item from the current list as well
				int randomItem=u.rand(currentItems.size());
				gotItem=(mover)currentItems.get(randomItem);
						
			}
			return gotItem;
		}
		
		
		//selects random one that doesn't equal exclude
		public mover getRandomItem(mover exclude1){
			boolean keepGoing=false;
			mover gotItem=null;
			int foundRows=findRows();
			if(foundRows!=0&&hasOtherMover(exclude1,exclude1)){
				//now you've got rows, pick a random one..
				 while (!keepGoing){
					 int randomRow=u.rand(foundRows);
					 findItems(((Integer)currentRows.get(randomRow)).intValue());
					//now pick a random item from the current list as well
					int randomItem=u.rand(currentItems.size());
					gotItem=(mover)currentItems.get(randomItem);
					if(gotItem!=exclude1){
						keepGoing=true;
					}		
				 }	
			}
			return gotItem;
		 }
		
		
		//true when some cell holds a mover other than either exclude
		private boolean hasOtherMover(mover exclude1, mover exclude2){
			for(int row=0;row<totalRows;row++){
				for(int column=0;column<totalItemsInRow;column++){
					mover m=moverArray[row][column];
					if(m!=null&&m!=exclude1&&m!=exclude2){return true;}
				}
			}
			return false;
		}
		
		//gets random one that doesn't equal exclude
		public mover getRandomItem(mover exclude1, mover exclude2){
			boolean keepGoing=false;
			mover gotItem=null;
			int foundRows=findRows();
			if(foundRows!=0&&hasOtherMover(exclude1,exclude2)){
				//now you've got rows, pick a random one..
				while(!keepGoing){
					
					int randomRow=u.rand(foundRows);
					findItems(((Integer)currentRows.get(randomRow)).intValue());
					//now pick a random item from the current list as well
					int randomItem=u.rand(currentItems.size());
					gotItem=(mover)currentItems.get(randomItem);
					if(gotItem!=exclude1&&gotItem!=exclude2){
						keepGoing=true;
					}
				}	
			}
			return gotItem;
		}
		
		//selectNextRow takes the current item and selects the row that contains it
		public void selectNextRow(mover currentItem){
			//first, get all the rows
			findRows();
			// break leaves only the inner loop; rowsCounter stays unchanged if the mover is not
			// found.
			for(int i=0;i<currentRows.size();i++){
				findItems(((Integer)currentRows.get(i)).intValue());
				for(int j=0;j<currentItems.size();j++){
					if(currentItem==(mover)currentItems.get(j)){
						rowsCounter=i;
						break;
					}
				}	
			}
		}
							
		//helper method, select the next item based on the last actioned mover
		public void selectNextItem(Vector items,mover nextItem){
			
			// itemCounter stays unchanged when nextItem is not in items.
			for(int i=0;i<items.size();i++){
				//already checked for NP so not checking here
				if(nextItem==items.get(i)){
					itemCounter=i;
					break;
				}
		
			}
		    	
		}

	
	//TODO in addition could implement a sort on level of matchScore
	//Also for tiles the rules of the game could decide what to do based on the MatchScore (e.g. tile color)
	//also if game over then use the match score based on what keypress they did and how many they missed
	//to work out succeed or fail points or perhaps colored flashes could be the feedback
	public void sortInGrid(Vector items){
		
	}
		
	
	//select the next item from left to right (e.g. for fruit machine games)
	public void sortLeftToRight(Vector items){
		
	}
	//select the next item from top to bottom (e.g. for fruit machine games)
	public void sortTopToBottom(Vector items){
		
	}
	
	
	//advances itemCounter, wrapping round to the start, and selects that item
	public void activateNext(Vector items){
		resetSelections(moverArray);
		// Wraps after the last index, e.g. size 3 gives 2 then 0; this also catches a counter left
		// too high after items shrank. items must be non-empty.
		if(itemCounter>=items.size()-1){
			itemCounter=0;
		}else{
			itemCounter++;
		}
		((mover)items.get(itemCounter)).switchSelected=true;
	}
		
}
