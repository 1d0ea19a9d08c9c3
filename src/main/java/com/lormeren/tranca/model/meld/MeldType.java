/*
 * Names the two kinds a Meld records in its meldType field, SEQUENCE and SAME_VALUE.
 */
package com.lormeren.tranca.model.meld;

public enum MeldType {
	
	SEQUENCE,
	SAME_VALUE;
	
	public static MeldType getMeldType(){
		return null;
	}

}
