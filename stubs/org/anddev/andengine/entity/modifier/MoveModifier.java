// Stands in for AndEngine (GLES1): moves an entity.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class MoveModifier extends DoubleValueSpanEntityModifier {
    public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY,
            final IEaseFunction pEaseFunction) {
        this(pDuration, pFromX, pToX, pFromY, pToY, null, pEaseFunction);
    }

    public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY,
            final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
        super(pDuration, pFromX, pToX, pFromY, pToY, pEntityModifierListener, pEaseFunction);
    }

    @Override
    protected void onSetValues(final IEntity pEntity, final float pX, final float pY) {
        pEntity.setPosition(pX, pY);
    }
}
