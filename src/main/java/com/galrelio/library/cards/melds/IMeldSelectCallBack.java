package com.galrelio.library.cards.melds;

/**
 * Told when a meld is picked by touch, and when an expanded meld closes again.
 */
public interface IMeldSelectCallBack {

	void onSelect(MeldSprite meld);

	void onMeldCompressed();
}
