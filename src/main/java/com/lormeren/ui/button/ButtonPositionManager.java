/*
 * Lays out ButtonSprite objects in a row from an anchor point, stepping in a direction set by a
 * rotation in degrees. addButton attaches and registers each sprite with the scene, then re-lays
 * out. setPosition and setScale re-lay out at once; setX, setY, setRotation and setOrientation
 * only store, so a later update is needed. animate and the original position are only stored.
 */
package com.lormeren.ui.button;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;

public class ButtonPositionManager {

    public ArrayList<ButtonSprite> buttons = new ArrayList<ButtonSprite>();
    private float rotation, scale, x, y;
    /**
     * Cosine and sine of rotation, kept in step by setRotation.
     */
    public float rotCos, rotSin;
    private int orientation;
    private boolean animate;
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 1;
    private Scene scene;
    private float originalPosX = 0, originalPosY = 0;

    /**
     * setScale lays out, but the list is still empty, so it returns at once; setRotation(0) sets
     * rotSin to 0.
     */
    public ButtonPositionManager(final Scene scene, final float scale) {
        this.scene = scene;
        orientation = VERTICAL;
        animate = true;
        rotation = 0;
        this.scale = 1;
        x = 0;
        y = 0;
        rotCos = 1;
        rotSin = 1;
        this.setRotation(0);
        this.setScale(scale);
    }


    /**
     * Centers at the top-left corner keep scaling and rotating pinned to the position set by the
     * layout.
     */
    public void addButton(final ButtonSprite buttonSprite) {
        buttonSprite.setScale(scale);
        buttonSprite.setRotationCenter(0f, 0f);
        buttonSprite.setScaleCenter(0f, 0f);
        this.scene.attachChild(buttonSprite);
        this.scene.registerTouchArea(buttonSprite);
        buttons.add(buttonSprite);
        this.updateButtonPositions();
    }


    public void updateButtonPositions() {
        if (buttons.size() <= 0) {
            return;
        }

        float posX = x, posY = y;
        // Every step is the first button's scaled height plus a quarter of it; a height of 40
        // gives 50.
        float deltaY = this.buttons.get(0).getHeightScaled() + this.buttons.get(0).getHeightScaled() / 4f;

        for (ButtonSprite button : buttons) {
            button.setScale(scale);
            button.setPosition(posX, posY);
            button.setRotation(-this.rotation);
            // Vertical steps along (sin, cos), horizontal along (cos, sin). At rotation 0 and step
            // 50, vertical buttons sit at y, y + 50, y + 100; at rotation 90 a vertical row runs
            // along x.
            if (orientation == VERTICAL) {
                posX += deltaY * rotSin;
                posY += deltaY * rotCos;
            } else {
                posX += deltaY * rotCos;
                posY += deltaY * rotSin;
            }
        }
    }


    public void setPosition(final float x, final float y, final float rotation) {
        this.x = x;
        this.y = y;
        this.setRotation(rotation);
        this.updateButtonPositions();
    }

    /**
     * make all buttons ABOVE all other sprites.
     */
    public void updateButtons() {
        for (ButtonSprite b : buttons) {
            // Each button goes to the last child index in list order, so all end above other
            // children, the last listed last.
            scene.setChildIndex(b, scene.getChildCount() - 1);
        }
    }


    /**
     * @return the orientation
     */
    public int getOrientation() {
        return orientation;
    }


    /**
     * @param orientation the orientation to set
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }


    /**
     * @return the animate
     */
    public boolean isAnimate() {
        return animate;
    }


    /**
     * @param animate the animate to set
     */
    public void setAnimate(boolean animate) {
        this.animate = animate;
    }


    /**
     * @return the rotation
     */
    public float getRotation() {
        return rotation;
    }


    /**
     * @param rotation the rotation to set
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        // Converts degrees to radians before caching the values used as layout steps.
        this.rotCos = (float) Math.cos(this.rotation * 0.017453292f);
        this.rotSin = (float) Math.sin(this.rotation * 0.017453292f);
    }


    /**
     * @return the x
     */
    public float getX() {
        return x;
    }


    /**
     * @param x the x to set
     */
    public void setX(float x) {
        this.x = x;
    }


    /**
     * @return the y
     */
    public float getY() {
        return y;
    }


    /**
     * @param y the y to set
     */
    public void setY(float y) {
        this.y = y;
    }


    /**
     * @return the scale
     */
    public float getScale() {
        return scale;
    }


    /**
     * @param scale the scale to set
     */
    public void setScale(float scale) {
        this.scale = scale;
        this.updateButtonPositions();
    }


    /**
     * @return the originalPosX
     */
    public float getOriginalPosX() {
        return originalPosX;
    }


    /**
     * @param originalPosX the originalPosX to set
     */
    public void setOriginalPosX(float originalPosX) {
        this.originalPosX = originalPosX;
    }


    /**
     * @return the originalPosY
     */
    public float getOriginalPosY() {
        return originalPosY;
    }


    /**
     * @param originalPosY the originalPosY to set
     */
    public void setOriginalPosY(float originalPosY) {
        this.originalPosY = originalPosY;
    }

}
