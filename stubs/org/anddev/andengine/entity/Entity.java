// Stands in for AndEngine (GLES1): a node of the scene tree with its transform, colour and updates; draws nothing.
package org.anddev.andengine.entity;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.UpdateHandlerList;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Children are kept in drawing order (the last is on top). Local to parent coordinates: scale about
 * the scale centre, rotate (degrees, clockwise on the y-down screen) about the rotation centre,
 * then move by (x, y). An update runs the entity modifiers, then the update handlers, then the
 * children in order; visibility affects neither updates nor touches.
 */
public class Entity implements IEntity {
    private static final IEntityModifier[] NO_MODIFIERS = new IEntityModifier[0];
    private static final IEntity[] NO_CHILDREN = new IEntity[0];
    protected float mX;
    protected float mY;
    private final float mInitialX;
    private final float mInitialY;
    private float mRotation;
    protected float mRotationCenterX;
    protected float mRotationCenterY;
    private float mScaleX = 1;
    private float mScaleY = 1;
    protected float mScaleCenterX;
    protected float mScaleCenterY;
    private float mRed = 1;
    private float mGreen = 1;
    private float mBlue = 1;
    private float mAlpha = 1;
    private boolean mVisible = true;
    private boolean mIgnoreUpdate;
    /**
     * Only stored here: this stub has no sortChildren(), so the z-index never changes the drawing
     * order, whereas AndEngine's sortChildren() orders children by it.
     */
    private int mZIndex;
    private IEntity mParent;
    private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
    private final UpdateHandlerList mUpdateHandlers = new UpdateHandlerList();
    private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

    public Entity() {
        this(0, 0);
    }

    public Entity(final float pX, final float pY) {
        mX = mInitialX = pX;
        mY = mInitialY = pY;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void setVisible(final boolean pVisible) {
        mVisible = pVisible;
    }

    @Override
    public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
        mIgnoreUpdate = pIgnoreUpdate;
    }

    @Override
    public int getZIndex() {
        return mZIndex;
    }

    @Override
    public void setZIndex(final int pZIndex) {
        mZIndex = pZIndex;
    }

    @Override
    public IEntity getParent() {
        return mParent;
    }

    @Override
    public boolean hasParent() {
        return mParent != null;
    }

    @Override
    public void setParent(final IEntity pEntity) {
        mParent = pEntity;
    }

    @Override
    public float getX() {
        return mX;
    }

    @Override
    public float getY() {
        return mY;
    }

    @Override
    public void setPosition(final IEntity pOtherEntity) {
        setPosition(pOtherEntity.getX(), pOtherEntity.getY());
    }

    @Override
    public void setPosition(final float pX, final float pY) {
        mX = pX;
        mY = pY;
    }

    @Override
    public float getRotation() {
        return mRotation;
    }

    @Override
    public void setRotation(final float pRotation) {
        mRotation = pRotation;
    }

    @Override
    public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
        mRotationCenterX = pRotationCenterX;
        mRotationCenterY = pRotationCenterY;
    }

    @Override
    public float getScaleX() {
        return mScaleX;
    }

    @Override
    public float getScaleY() {
        return mScaleY;
    }

    @Override
    public void setScaleX(final float pScaleX) {
        mScaleX = pScaleX;
    }

    @Override
    public void setScaleY(final float pScaleY) {
        mScaleY = pScaleY;
    }

    @Override
    public void setScale(final float pScale) {
        mScaleX = mScaleY = pScale;
    }

    @Override
    public void setScale(final float pScaleX, final float pScaleY) {
        mScaleX = pScaleX;
        mScaleY = pScaleY;
    }

    @Override
    public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
        mScaleCenterX = pScaleCenterX;
        mScaleCenterY = pScaleCenterY;
    }

    @Override
    public float getRed() {
        return mRed;
    }

    @Override
    public float getGreen() {
        return mGreen;
    }

    @Override
    public float getBlue() {
        return mBlue;
    }

    @Override
    public float getAlpha() {
        return mAlpha;
    }

    @Override
    public void setAlpha(final float pAlpha) {
        mAlpha = pAlpha;
    }

    @Override
    public void setColor(final float pRed, final float pGreen, final float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }

    @Override
    public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
        setColor(pRed, pGreen, pBlue);
        mAlpha = pAlpha;
    }

    @Override
    public int getChildCount() {
        return mChildren.size();
    }

    @Override
    public IEntity getChild(final int pIndex) {
        return mChildren.get(pIndex);
    }

    @Override
    public int getChildIndex(final IEntity pEntity) {
        return mChildren.indexOf(pEntity);
    }

    @Override
    public void attachChild(final IEntity pEntity) {
        attachChild(pEntity, mChildren.size());
    }

    /** Inserts pEntity at pIndex of the drawing order; false if pIndex is out of range. */
    @Override
    public boolean attachChild(final IEntity pEntity, final int pIndex) {
        if (pEntity.hasParent()) {
            throw new IllegalStateException("pEntity already has a parent!");
        }
        if (pIndex < 0 || pIndex > mChildren.size()) {
            return false;
        }
        mChildren.add(pIndex, pEntity);
        pEntity.setParent(this);
        return true;
    }

    /** Moves a child to pIndex of the drawing order; false if pEntity is not a child. */
    @Override
    public boolean setChildIndex(final IEntity pEntity, final int pIndex) {
        if (!mChildren.remove(pEntity)) {
            return false;
        }
        mChildren.add(Math.max(0, Math.min(pIndex, mChildren.size())), pEntity);
        return true;
    }

    @Override
    public boolean detachChild(final IEntity pEntity) {
        if (!mChildren.remove(pEntity)) {
            return false;
        }
        pEntity.setParent(null);
        return true;
    }

    @Override
    public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
        float x = mScaleCenterX + (pX - mScaleCenterX) * mScaleX;
        float y = mScaleCenterY + (pY - mScaleCenterY) * mScaleY;
        if (mRotation != 0) {
            final double angle = Math.toRadians(mRotation);
            final float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            final float dx = x - mRotationCenterX, dy = y - mRotationCenterY;
            x = mRotationCenterX + dx * cos - dy * sin;
            y = mRotationCenterY + dx * sin + dy * cos;
        }
        x += mX;
        y += mY;
        return mParent == null ? new float[] {x, y} : mParent.convertLocalToSceneCoordinates(x, y);
    }

    @Override
    public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
        final float[] inParent = mParent == null ? new float[] {pX, pY} : mParent.convertSceneToLocalCoordinates(pX, pY);
        float x = inParent[0] - mX;
        float y = inParent[1] - mY;
        if (mRotation != 0) {
            final double angle = Math.toRadians(mRotation);
            final float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            final float dx = x - mRotationCenterX, dy = y - mRotationCenterY;
            x = mRotationCenterX + dx * cos + dy * sin;
            y = mRotationCenterY - dx * sin + dy * cos;
        }
        return new float[] {mScaleCenterX + (x - mScaleCenterX) / mScaleX, mScaleCenterY + (y - mScaleCenterY) / mScaleY};
    }

    @Override
    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    @Override
    public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        return mUpdateHandlers.remove(pUpdateHandler);
    }

    @Override
    public void clearUpdateHandlers() {
        mUpdateHandlers.clear();
    }

    /** Starts on the entity's next update. */
    @Override
    public void registerEntityModifier(final IEntityModifier pEntityModifier) {
        mEntityModifiers.add(pEntityModifier);
    }

    /** Drops the modifiers where they stand, without their finished callbacks. */
    @Override
    public void clearEntityModifiers() {
        mEntityModifiers.clear();
    }

    @Override
    public final void onUpdate(final float pSecondsElapsed) {
        if (!mIgnoreUpdate) {
            onManagedUpdate(pSecondsElapsed);
        }
    }

    protected void onManagedUpdate(final float pSecondsElapsed) {
        final IEntityModifier[] modifiers = mEntityModifiers.toArray(NO_MODIFIERS);
        for (int i = modifiers.length - 1; i >= 0; i--) {
            if (mEntityModifiers.contains(modifiers[i])) {
                modifiers[i].onUpdate(pSecondsElapsed, this);
                if (modifiers[i].isFinished()) {
                    mEntityModifiers.remove(modifiers[i]);
                }
            }
        }
        mUpdateHandlers.onUpdate(pSecondsElapsed);
        for (final IEntity child : mChildren.toArray(NO_CHILDREN)) {
            if (child.getParent() == this) {
                child.onUpdate(pSecondsElapsed);
            }
        }
    }

    /** Back to the start: the first position, no rotation, scale 1, white, visible, updated. */
    @Override
    public void reset() {
        mVisible = true;
        mIgnoreUpdate = false;
        mX = mInitialX;
        mY = mInitialY;
        mRotation = 0;
        mScaleX = mScaleY = 1;
        mRed = mGreen = mBlue = mAlpha = 1;
        // The entity modifiers keep their progress here, unlike AndEngine's reset, which also
        // resets them.
        for (final IEntity child : mChildren) {
            child.reset();
        }
    }
}
