// Stands in for AndEngine (GLES1): base of the entity modifiers that move up to two values from one value to another.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * On its first update it sets the from values and calls onModifierStarted; each update then
 * advances by the seconds given (never past the duration) and sets from + ease * (to - from); at
 * the duration it sets the to values, is finished and calls onModifierFinished.
 */
public abstract class DoubleValueSpanEntityModifier implements IEntityModifier {
    private final float mDuration;
    private final float mFromA, mToA, mFromB, mToB;
    private final IEntityModifierListener mListener;
    private final IEaseFunction mEaseFunction;
    private float mSecondsElapsed;
    private boolean mStarted;
    private boolean mFinished;

    protected DoubleValueSpanEntityModifier(final float pDuration, final float pFromA, final float pToA, final float pFromB,
            final float pToB, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
        mDuration = pDuration;
        mFromA = pFromA;
        mToA = pToA;
        mFromB = pFromB;
        mToB = pToB;
        mListener = pListener;
        mEaseFunction = pEaseFunction == null ? IEaseFunction.DEFAULT : pEaseFunction;
    }

    protected abstract void onSetValues(IEntity pEntity, float pValueA, float pValueB);

    @Override
    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public float onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
        if (mFinished) {
            return 0;
        }
        if (!mStarted) {
            mStarted = true;
            onSetValues(pEntity, mFromA, mFromB);
            if (mListener != null) {
                mListener.onModifierStarted(this, pEntity);
            }
        }
        final float used = Math.min(pSecondsElapsed, mDuration - mSecondsElapsed);
        mSecondsElapsed += used;
        if (mSecondsElapsed >= mDuration) {
            mFinished = true;
            onSetValues(pEntity, mToA, mToB);
            if (mListener != null) {
                mListener.onModifierFinished(this, pEntity);
            }
        } else {
            final float percentage = mEaseFunction.getPercentage(mSecondsElapsed, mDuration);
            onSetValues(pEntity, mFromA + percentage * (mToA - mFromA), mFromB + percentage * (mToB - mFromB));
        }
        return used;
    }
}
