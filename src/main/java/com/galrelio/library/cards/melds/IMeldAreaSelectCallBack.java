package com.galrelio.library.cards.melds;

/**
 * Told when the empty part of a meld area is touched (to start a new meld).
 */
public interface IMeldAreaSelectCallBack {

	void onSelect();
}
