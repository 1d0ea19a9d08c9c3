// Stands in for AndEngine (GLES1): a timed change applied to an item.
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
    boolean isFinished();

    /** Advances the modifier by up to pSecondsElapsed; returns the seconds it used. */
    float onUpdate(float pSecondsElapsed, T pItem);

    interface IModifierListener<T> {
        void onModifierStarted(IModifier<T> pModifier, T pItem);

        void onModifierFinished(IModifier<T> pModifier, T pItem);
    }
}
