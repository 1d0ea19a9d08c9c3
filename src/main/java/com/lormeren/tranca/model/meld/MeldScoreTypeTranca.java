package com.lormeren.tranca.model.meld;

public enum MeldScoreTypeTranca {

	POSITIVE_RED_THREE,
	NEGATIVE_RED_THREE,
	NORMAL,
	CLEAN,
	DIRTY;
	
	/**
	 * One red three is enough to score, while a canasta needs at least seven cards.
	 */
	private static final int MINIMUM_RED_THREE_SIZE = 1;
	private static final int MINIMUN_CANASTA_SIZE = 7;
	
	
	/**
	 * 
	 * This method is responsible to return the minimum composition of red threes.
	 * @return the minimum number of red threes
	 */
	public static final int getRedThreeSize(){
		return MINIMUM_RED_THREE_SIZE;
	}
	
	/**
	 * This method is responsible to return the minimum number of cards of a canasta.
	 * @return the minimum canasta size
	 */
	public static final int getMinimunCanastaSize(){
		return MINIMUN_CANASTA_SIZE;
	}
	
	
	
}
