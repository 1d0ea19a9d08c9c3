/*
 * Wraps an AndEngine sprite as a scaled, touchable button: the constructor sets the sprite up and
 * adds it to the shared static scene, and the other methods pass visibility, position and size
 * through to it. mScene must be set before any button is built.
 */
package com.galrelio.tranca.ui;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;

public class ActionButton {

	public static Scene mScene = null;
	public static float cardScale = 1f;

	private Sprite button;

	public ActionButton(Sprite button) {

		this.button = button;
		// Scale and rotation pivot at the top-left corner, so setScale(cardScale) grows the sprite
		// right and down from its position.
		this.button.setRotationCenter(0, 0);
		this.button.setScaleCenter(0, 0);
		this.button.setScale(cardScale);
		mScene.attachChild(this.button);
		mScene.registerTouchArea(this.button);
	}

	public void setVisible(boolean value) {
		if (this.button != null)
			this.button.setVisible(value);
	}

	public void setPosition(float x, float y) {
		if (this.button != null)
			this.button.setPosition(x, y);
	}

	public float getHeightScaled() {
		return (this.button != null) ? this.button.getHeightScaled() : 0.0f;
	}

	public float getHeight() {
		return (this.button != null) ? this.button.getHeight() : 0.0f;
	}

	public Sprite getSprite() {
		return this.button;
	}

}
