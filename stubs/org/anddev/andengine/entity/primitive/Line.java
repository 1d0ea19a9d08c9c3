// Stands in for AndEngine (GLES1): a line from (x, y) to (x2, y2); draws nothing and takes no touches.
package org.anddev.andengine.entity.primitive;

import org.anddev.andengine.entity.shape.Shape;

public class Line extends Shape {
    public Line(final float pX1, final float pY1, final float pX2, final float pY2, final float pLineWidth) {
        super(pX1, pY1);
    }

    public void setPosition(final float pX1, final float pY1, final float pX2, final float pY2) {
        super.setPosition(pX1, pY1);
    }

    @Override
    public boolean contains(final float pX, final float pY) {
        return false;
    }
}
