package shark;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

public class topicPlayed implements Serializable {  
	
	
	/**
	 * Kept fixed so stored instances stay readable; changing it, or field types, makes older
	 * serialized data fail to load.
	 */
	static final long serialVersionUID = -1222649876408421531L;
		
	public String topic;
	public String game;
	//date the object was created, use for start time as well
	public Date date;
	//date topic completed or exited
	public Date dateoff;
	//time played
	public short time;
	//speed of the game
	public byte speed;
	public boolean teacher;
	public boolean incomplete;
	public boolean shuffled;
	//score
	public short score;
	public String[] testresults;
	//errors and peeps made during the game
	public String[] errorList;
	public String[] peepList;
	
	String workforteacher; 
	//timezone of the session
	TimeZone timezone;
	String sharedwith;
			 

}
