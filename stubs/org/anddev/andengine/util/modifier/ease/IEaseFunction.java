// Stands in for AndEngine (GLES1): ease function of a modifier.
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {
    /** Linear. */
    IEaseFunction DEFAULT = (pSecondsElapsed, pDuration) -> pSecondsElapsed / pDuration;

    /** The share (0..1) of the change reached after pSecondsElapsed of pDuration. */
    float getPercentage(float pSecondsElapsed, float pDuration);
}
