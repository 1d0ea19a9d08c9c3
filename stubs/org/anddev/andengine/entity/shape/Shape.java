// Stands in for AndEngine (GLES1): base of the shapes; draws nothing.
package org.anddev.andengine.entity.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class Shape extends Entity implements IShape {
    public Shape(final float pX, final float pY) {
        super(pX, pY);
    }

    /** Blending only matters when drawing. */
    @Override
    public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
    }

    /** Called before drawing; nothing is drawn here. */
    protected void onInitDraw(final GL10 pGL) {
    }

    /** A touch that the scene hands to this area, with this area's local coordinates; false passes it on. */
    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        return false;
    }
}
