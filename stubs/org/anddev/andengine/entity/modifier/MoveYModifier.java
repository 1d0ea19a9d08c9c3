// Stands in for AndEngine (GLES1): moves an entity vertically.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class MoveYModifier extends DoubleValueSpanEntityModifier {
    public MoveYModifier(final float pDuration, final float pFromY, final float pToY) {
        super(pDuration, pFromY, pToY, 0, 0, null, null);
    }

    @Override
    protected void onSetValues(final IEntity pEntity, final float pY, final float pUnused) {
        pEntity.setPosition(pEntity.getX(), pY);
    }
}
