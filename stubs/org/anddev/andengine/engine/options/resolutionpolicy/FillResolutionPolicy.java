// Stands in for AndEngine (GLES1): the surface fills its window.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy implements IResolutionPolicy {
}
