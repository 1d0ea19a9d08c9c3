// Stands in for AndEngine (GLES1): how the surface is sized in its window.
package org.anddev.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
