// Stands in for AndEngine (GLES1): the root of the entity tree; hands touches to its touch areas.
package org.anddev.andengine.entity.scene;

import android.util.SparseArray;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * A touch goes first, when binding is on and it is no DOWN, to the area that a DOWN of the same
 * pointer bound, even outside it (UP and CANCEL end the binding). Otherwise each area that contains
 * the point, in registration order (the last first when front to back), gets it with its local
 * coordinates until one returns true; a DOWN then binds that area. Else the scene touch listener
 * gets it. Visibility plays no part.
 */
public class Scene extends Entity {
    private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
    private final SparseArray<ITouchArea> mTouchAreaBindings = new SparseArray<ITouchArea>();
    private boolean mTouchAreaBindingEnabled;
    private boolean mOnAreaTouchTraversalFrontToBack;
    private IBackground mBackground = new ColorBackground(0, 0, 0);

    public IBackground getBackground() {
        return mBackground;
    }

    public void setBackground(final IBackground pBackground) {
        mBackground = pBackground;
    }

    /** There are no child scenes here. */
    public void clearChildScene() {
    }

    public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
        mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
        if (!pTouchAreaBindingEnabled) {
            mTouchAreaBindings.clear();
        }
    }

    public void setOnAreaTouchTraversalFrontToBack() {
        mOnAreaTouchTraversalFrontToBack = true;
    }

    public void registerTouchArea(final ITouchArea pTouchArea) {
        mTouchAreas.add(pTouchArea);
    }

    public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
        return mTouchAreas.remove(pTouchArea);
    }

    public void clearTouchAreas() {
        mTouchAreas.clear();
        mTouchAreaBindings.clear();
    }

    public ArrayList<ITouchArea> getTouchAreas() {
        return mTouchAreas;
    }

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
        mBackground.onUpdate(pSecondsElapsed);
        super.onManagedUpdate(pSecondsElapsed);
    }

    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        final int action = pSceneTouchEvent.getAction();
        final int pointerID = pSceneTouchEvent.getPointerID();
        final float x = pSceneTouchEvent.getX();
        final float y = pSceneTouchEvent.getY();
        if (mTouchAreaBindingEnabled && action != TouchEvent.ACTION_DOWN) {
            final ITouchArea bound = mTouchAreaBindings.get(pointerID);
            if (bound != null) {
                if (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
                    mTouchAreaBindings.remove(pointerID);
                }
                if (onAreaTouchEvent(pSceneTouchEvent, bound)) {
                    return true;
                }
            }
        }
        final ITouchArea[] areas = mTouchAreas.toArray(new ITouchArea[0]);
        for (int n = 0; n < areas.length; n++) {
            final ITouchArea area = areas[mOnAreaTouchTraversalFrontToBack ? areas.length - 1 - n : n];
            if (area.contains(x, y) && onAreaTouchEvent(pSceneTouchEvent, area)) {
                if (mTouchAreaBindingEnabled && action == TouchEvent.ACTION_DOWN) {
                    mTouchAreaBindings.put(pointerID, area);
                }
                return true;
            }
        }
        return false;
    }

    private static boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final ITouchArea pTouchArea) {
        final float[] local = pTouchArea.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
        return pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
    }

    public interface ITouchArea {
        boolean contains(float pX, float pY);

        float[] convertSceneToLocalCoordinates(float pX, float pY);

        float[] convertLocalToSceneCoordinates(float pX, float pY);

        boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
    }

    public interface IOnSceneTouchListener {
        boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
    }
}
