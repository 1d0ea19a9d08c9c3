// Stands in for AndEngine (GLES1): fades an entity.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class AlphaModifier extends DoubleValueSpanEntityModifier {
    public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
        super(pDuration, pFromAlpha, pToAlpha, 0, 0, null, null);
    }

    @Override
    protected void onSetValues(final IEntity pEntity, final float pAlpha, final float pUnused) {
        pEntity.setAlpha(pAlpha);
    }
}
