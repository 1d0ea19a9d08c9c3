// Stands in for AndEngine (GLES1): a node of the scene tree.
package org.anddev.andengine.entity;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public interface IEntity extends IUpdateHandler {
    boolean isVisible();

    void setVisible(boolean pVisible);

    void setIgnoreUpdate(boolean pIgnoreUpdate);

    int getZIndex();

    void setZIndex(int pZIndex);

    IEntity getParent();

    boolean hasParent();

    void setParent(IEntity pEntity);

    float getX();

    float getY();

    void setPosition(IEntity pOtherEntity);

    void setPosition(float pX, float pY);

    float getRotation();

    void setRotation(float pRotation);

    void setRotationCenter(float pRotationCenterX, float pRotationCenterY);

    float getScaleX();

    float getScaleY();

    void setScaleX(float pScaleX);

    void setScaleY(float pScaleY);

    void setScale(float pScale);

    void setScale(float pScaleX, float pScaleY);

    void setScaleCenter(float pScaleCenterX, float pScaleCenterY);

    float getRed();

    float getGreen();

    float getBlue();

    float getAlpha();

    void setAlpha(float pAlpha);

    void setColor(float pRed, float pGreen, float pBlue);

    void setColor(float pRed, float pGreen, float pBlue, float pAlpha);

    int getChildCount();

    IEntity getChild(int pIndex);

    int getChildIndex(IEntity pEntity);

    void attachChild(IEntity pEntity);

    boolean attachChild(IEntity pEntity, int pIndex);

    boolean setChildIndex(IEntity pEntity, int pIndex);

    boolean detachChild(IEntity pEntity);

    float[] convertLocalToSceneCoordinates(float pX, float pY);

    float[] convertSceneToLocalCoordinates(float pX, float pY);

    void registerUpdateHandler(IUpdateHandler pUpdateHandler);

    boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);

    void clearUpdateHandlers();

    void registerEntityModifier(IEntityModifier pEntityModifier);

    void clearEntityModifiers();
}
