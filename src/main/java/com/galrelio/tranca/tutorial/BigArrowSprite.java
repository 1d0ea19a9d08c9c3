/*
 * Animates an arrow sprite that swings back and forth along its pointing direction. The
 * constructor sets the rotation, which also stores the direction's cosine and sine, then starts
 * the first outward move. Each frame, onManagedUpdate advances a timer and, every half second,
 * replaces the running MoveModifier with the opposite leg: out by half the sprite's height, then
 * back to the spawn point.
 */
package com.galrelio.tranca.tutorial;

import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.ease.EaseQuadIn;
import org.anddev.andengine.util.modifier.ease.EaseQuadOut;

public class BigArrowSprite extends Sprite
{
	/**
	 * Outward travel as a fraction of the sprite height: a 100-pixel-tall arrow moves 50 pixels.
	 */
	private static final float ARROW_DISTANCE_PERC = 0.5f;
	private static final float ARROW_MOVEMENT_TIME = 0.5f;

	private float mTimerSecondsElapsed = 0;
	private boolean isMovingBack = false;

	private float cosAngle;
	private float sinAngle;

	private float originalX;
	private float originalY;

	public BigArrowSprite(float pX, float pY, float rotation, TextureRegion texture1) {
		super(pX, pY, texture1);
		originalX = pX;
		originalY = pY;

		// Rotation and scale pivot on the top-left corner, the same point used as the sprite's
		// position.
		setRotationCenter(0, 0);
		setScaleCenter(0, 0);
		setRotation(rotation);

		changeDirectionAndMoveArrow();
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		mTimerSecondsElapsed += pSecondsElapsed;

		// A while loop, so a long frame such as 1.2 s flips direction twice and keeps 0.2 s for
		// the next frame.
		while (mTimerSecondsElapsed >= ARROW_MOVEMENT_TIME) {
			mTimerSecondsElapsed -= ARROW_MOVEMENT_TIME;
			changeDirectionAndMoveArrow();
		}
	}

	private void changeDirectionAndMoveArrow() {
		// The flag starts false, so the constructor's call makes the first leg the outward one.
		isMovingBack = !isMovingBack;
		clearEntityModifiers();

		if (isMovingBack) {
			// With rotation 0, cos is 1 and sin is 0, so the offset is (0, 0.5 × height) and the
			// arrow moves straight down.
			float arrowDistanceX = ARROW_DISTANCE_PERC * mHeight * sinAngle;
			float arrowDistanceY = ARROW_DISTANCE_PERC * mHeight * cosAngle;
			registerEntityModifier(new MoveModifier(ARROW_MOVEMENT_TIME, mX, mX + arrowDistanceX, mY, mY + arrowDistanceY,
					EaseQuadOut.getInstance()));
		} else {
			// Each leg starts from the current position, so a leg cut short still ends exactly at
			// the spawn point.
			registerEntityModifier(new MoveModifier(ARROW_MOVEMENT_TIME, mX, originalX, mY, originalY, EaseQuadIn.getInstance()));
		}
	}

	@Override
	public void setRotation(float rotation) {
		// The sprite is drawn 45 degrees past the requested angle, but the movement direction
		// below uses only the requested rotation.
		super.setRotation(45.f + rotation);

		// Converts the negated rotation to radians; for 90 degrees this is −π/2, giving cos 0 and
		// sin −1.
		double cosAngleRad = -rotation * (float) (Math.PI / 180);
		this.cosAngle = (float) Math.cos(cosAngleRad);
		this.sinAngle = (float) Math.sin(cosAngleRad);
	}
}
