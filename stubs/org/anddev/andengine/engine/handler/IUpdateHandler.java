// Stands in for AndEngine (GLES1): something ticked by the engine or an entity.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
    void onUpdate(float pSecondsElapsed);

    void reset();
}
