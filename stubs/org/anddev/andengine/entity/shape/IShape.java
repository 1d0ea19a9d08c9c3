// Stands in for AndEngine (GLES1): an entity with an area that can be touched.
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;

public interface IShape extends IEntity, Scene.ITouchArea {
    void setBlendFunction(int pSourceBlendFunction, int pDestinationBlendFunction);
}
