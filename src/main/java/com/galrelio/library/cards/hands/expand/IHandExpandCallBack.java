package com.galrelio.library.cards.hands.expand;

/**
 * Told when the player's hand opens into several rows and when it closes again.
 */
public interface IHandExpandCallBack {

	void onExpand();

	void onCompress();
}
