/*
 * Keeps an ordered list of ActionButtons and lays them out as a vertical column, applying
 * position, size and visibility to each button in turn. setX and setY store the column origin and
 * re-run the layout, so buttons added afterwards are placed only on the next position change.
 */
package com.galrelio.tranca.ui;

import java.util.ArrayList;

/**
 * classe que representa um container de botões.
 */
public class ActionButtonsContainer {

	/**
	 * Stacks buttons top to bottom from (x, y), leaving a gap of a quarter of each button's scaled
	 * height; buttons 40 high land at y, y+50 and y+100. The stored X and Y are not updated here.
	 */
	public ActionButtonsContainer setPosition(float x, float y) {
		for (ActionButton button : this.actionButtons) {
			button.setPosition(x, y);
			y += (button.getHeightScaled() + (button.getHeightScaled() / 4));
		}
		return this;
	}

	private float X = 0.0f;
	private float Y = 0.0f;
	private ArrayList<ActionButton> actionButtons = new ArrayList<ActionButton>();

	public ActionButtonsContainer setX(float X) {
		this.X = X;
		this.setPosition(this.X, this.Y);
		return this;
	}

	public ActionButtonsContainer setY(float Y) {
		this.Y = Y;
		this.setPosition(this.X, this.Y);
		return this;
	}

	public float getX() {
		return this.X;
	}

	public float getY() {
		return this.Y;
	}

	public ActionButtonsContainer addButton(ActionButton button) {
		// Duplicates are ignored, so a button appears in the column at most once.
		if (!this.actionButtons.contains(button))
			this.actionButtons.add(button);
		return this;
	}

	public boolean removeButton(ActionButton button) {
		return this.actionButtons.remove(button);
	}

	/**
	 * Returns the live list, so changes made through it affect the container.
	 */
	public ArrayList<ActionButton> getButtonList() {
		return this.actionButtons;
	}

	public void clear() {
		this.actionButtons.clear();
	}

	public ActionButtonsContainer setButtonSize(float width, float height) {
		for (ActionButton button : this.actionButtons) {
			// Width and height are multiplied by ActionButton.cardScale before being applied to
			// each sprite.
			button.getSprite().setSize(ActionButton.cardScale * width, ActionButton.cardScale * height);
		}
		return this;
	}

	public ActionButtonsContainer setVisible(boolean value) {
		for (ActionButton button : this.actionButtons) {
			button.setVisible(value);
		}
		return this;
	}
}
