/*
 * Snapshot of a game in progress, turned into bytes and back with standard Java object
 * serialization. serialize writes this whole object and deserialize rebuilds one; both return null
 * instead of throwing on an I/O failure, and deserialize also on an unknown class, so callers must
 * check for null. Card piles and melds are held as strings and scores as per-round int arrays.
 */
package com.galrelio.tranca;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SavedGame implements Serializable {	
	
	/**
	 * Fixed at 1, so bytes written earlier still load after fields are added or removed; changing
	 * it makes older saves fail to read, and deserialize then returns null.
	 */
	private static final long serialVersionUID = 1L;
	
	
	/*Normal Game Saving Info*/
	public String stock;
	public String discardPile;
	
	public String playerRedThrees;
	public String rivalRedThrees;
	
	public String playersCards[];
	public String playerMelds[];
	public String rivalMelds[];
	
	public String potTop;
	public String potBottom;
	
	public int turn;
	public int roundNum;
	public int pointsPlayerPerRound[];
	public int pointsRivalPerRound[];
	public int aiType;
	
	public boolean mustBuy = false;
	/**
	 * Both start at -1 until game code assigns them.
	 */
	public int playerGotPot = -1;
	public int rivalGotPot = -1;
	public int firstPlayer;
	
	/*Flags often changed during gameplay*/
	public boolean hasRoundFinished = false;
	public boolean rivalWentOut = false;
	public boolean playerWentOut = false;
	public boolean doSaveStats = false;
	
	/*Preferences that changes during game setting*/
	public int prefNumPlayers;
	public int prefTotalPoints;
	public int prefDirection;
	
	public boolean prefAllowJoker = true;
	public boolean prefAllowGroup = true;
	public boolean prefOpenDiscard = true;
	public boolean prefDiscardFirstAuto = true;
	public boolean pref2AWorth500 = true;
	public boolean prefAAWorth1000 = true;
	public boolean prefAllowAA = true;
	public int prefAceUsage = 0;
	public boolean prefAllowHalfCleanRuns = true;
	public int prefGoOutCond = Tranca.GO_OUT_NONE;
	public int prefMinPointsToMeldLowScore = 0;
	public int prefMinPointsToMeldHighScore = 0;
	



	public SavedGame() {
		
	}
	
	public byte[] serialize(){
	    ByteArrayOutputStream bos;
		ObjectOutput out;
		
	    bos = new ByteArrayOutputStream();
	    try{
	    	out = new ObjectOutputStream(bos);   
	    	out.writeObject(this);
	    	out.close();
	    	return bos.toByteArray();
	    }
	    catch(IOException e){
	    	return null;
	    }
	}
	
	public static SavedGame deserialize(byte[] bytes) {
	    ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object obj = in.readObject();
			in.close();
			// A stream holding an object of another type makes this cast throw ClassCastException,
			// which is not caught here.
			return (SavedGame)obj;
			
		} catch (ClassNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} 
	}
}
