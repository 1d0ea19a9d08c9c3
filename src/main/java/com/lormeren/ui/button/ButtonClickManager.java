/*
 * Routes scene touches to a list of ButtonSprite objects. The listener hit-tests the list on each
 * event, keeps at most one selected button highlighted, and runs that button's callback when the
 * finger lifts. For a button with extra states, the touch's horizontal offset picks the state
 * shown and later passed to doCallback. Selection and move counter live in each listener, so every
 * getTouchListener call starts fresh, while the button list and enabled flag are shared.
 */
package com.lormeren.ui.button;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

public class ButtonClickManager {

    private ArrayList<ButtonSprite> buttons = new ArrayList<ButtonSprite>();
    private boolean enabled = true;


    public Scene.IOnSceneTouchListener getTouchListener() {
        return new Scene.IOnSceneTouchListener() {

            int buttonsSize;
            int x, y, i;
            ButtonSprite selectedButton = null;
            boolean keepPressingThisButton = false;
            float deltaX = 0, deltaState;
            int xInButton, deltaCount, count_aux;

            int countTouchDown = 0, maxPixelsToMove = 5;

            @Override
            public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pTouchEvent) {

                // While disabled every event is consumed and the selection is left alone, so a
                // button highlighted before disabling stays highlighted.
                if (!enabled) {
                    return true;
                }
                // Index of the last button; both loops count down, so a later-added button wins
                // where two overlap.
                buttonsSize = buttons.size() - 1;
                x = (int) pTouchEvent.getX();
                y = (int) pTouchEvent.getY();
                switch (pTouchEvent.getAction()) {
                case TouchEvent.ACTION_DOWN:
                    for (i = buttonsSize; i >= 0; i--) {
                        // Only enabled buttons can be picked on down, and the break keeps the
                        // first hit as the sole selection.
                        if (buttons.get(i).isEnabled && buttons.get(i).contains(x, y)) {
                            selectedButton = buttons.get(i);
                            if (selectedButton.numMultipleStates == 0) {
                                selectedButton.changeState(ButtonSprite.STATE_ACTIVE);
                            } else {
                                // Splits the scaled width into numMultipleStates + 1 equal slices.
                                // With width 120 and 2 extra states each slice is 40; a touch 50
                                // in falls in slice 1 and shows extra state 1, while slice 0 shows
                                // the plain active look.
                                deltaX = selectedButton.getWidthScaled() / (selectedButton.numMultipleStates + 1f);
                                xInButton = (int) (x - selectedButton.getX());

                                // If the offset is not below any slice boundary, as at or past the
                                // right edge, no state changes.
                                for (deltaCount = 1, count_aux = selectedButton.numMultipleStates + 1; deltaCount <= count_aux; deltaCount++) {
                                    deltaState = deltaX * deltaCount;
                                    if (xInButton < deltaState) {
                                        selectedButton.changeMultipleState(deltaCount - 1);
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    break;
                case TouchEvent.ACTION_MOVE:
                    // Moves are counted, not measured: counts 1 to 4 return early and the fifth is
                    // handled and resets the counter. The counter is never cleared on down or up,
                    // so it carries across gestures.
                    if (++countTouchDown < maxPixelsToMove) {
                        return true;
                    }
                    countTouchDown = 0;

                    keepPressingThisButton = false;
                    // stop at the first button under the touch, so only one button is recognized as touched
                    for (i = buttonsSize; i >= 0; i--) {
                        if (!buttons.get(i).contains(x, y)) {
                            continue;
                        }
                        // The old selection is reset even when the same button is hit again, so
                        // its extra state is recomputed from the new x.
                        if (selectedButton != null) {
                            selectedButton.changeState(ButtonSprite.STATE_NORMAL);
                            selectedButton = null;
                        }
                        // A disabled button under the touch still ends the search and counts as
                        // kept, leaving nothing selected.
                        if (buttons.get(i).isEnabled) {
                            selectedButton = buttons.get(i);
                            if (selectedButton.numMultipleStates == 0) {
                                selectedButton.changeState(ButtonSprite.STATE_ACTIVE);
                            } else {
                                deltaX = selectedButton.getWidthScaled() / (selectedButton.numMultipleStates + 1f);
                                xInButton = (int) (x - selectedButton.getX());

                                for (deltaCount = 1, count_aux = selectedButton.numMultipleStates + 1; deltaCount <= count_aux; deltaCount++) {
                                    deltaState = deltaX * deltaCount;
                                    if (xInButton < deltaState) {
                                        selectedButton.changeMultipleState(deltaCount - 1);
                                        break;
                                    }
                                }
                            }
                        }
                        keepPressingThisButton = true;
                        break;
                    }

                    // No button lies under the touch, so the highlight goes and the later up fires
                    // nothing.
                    if (!keepPressingThisButton && selectedButton != null) {
                        selectedButton.changeState(ButtonSprite.STATE_NORMAL);
                        selectedButton = null;
                    }
                    break;
                // Outside leaves any selection in place until the next move or up; cancel drops it
                // without a callback.
                case TouchEvent.ACTION_OUTSIDE:
                    break;
                case TouchEvent.ACTION_CANCEL:
                    if (selectedButton != null) {
                        selectedButton.changeState(ButtonSprite.STATE_NORMAL);
                        selectedButton = null;
                    }
                    break;
                case TouchEvent.ACTION_UP:
                    if (selectedButton != null) {
                        // Read before changeState, which resets activeMultipleState to 0.
                        int state = selectedButton.activeMultipleState;
                        selectedButton.changeState(ButtonSprite.STATE_NORMAL);
                        selectedButton.doCallback(state);
                        selectedButton = null;
                    }
                    break;
                }

                return true;
            }

        };
    }

    /**
     * The newest button is tested first on touch; it is not attached to any scene here.
     */
    public void addButton(ButtonSprite newButton) {
        buttons.add(newButton);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
