// Stands in for AndEngine (GLES1): a line from (x, y) to (x2, y2); draws nothing and takes no touches.
package org.anddev.andengine.entity.primitive;

import org.anddev.andengine.entity.shape.Shape;

public class Line extends Shape {
    private float mX2;
    private float mY2;

    public Line(final float pX1, final float pY1, final float pX2, final float pY2, final float pLineWidth) {
        super(pX1, pY1);
        mX2 = pX2;
        mY2 = pY2;
    }

    public float getX2() {
        return mX2;
    }

    public float getY2() {
        return mY2;
    }

    public void setPosition(final float pX1, final float pY1, final float pX2, final float pY2) {
        mX2 = pX2;
        mY2 = pY2;
        super.setPosition(pX1, pY1);
    }

    @Override
    public boolean contains(final float pX, final float pY) {
        return false;
    }
}
