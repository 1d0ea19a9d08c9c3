package com.galrelio.library.cards.animation;

/**
 * Told when a card animation has finished.
 */
public interface IAnimationCallBack {

	void onAnimationEnd();
}
