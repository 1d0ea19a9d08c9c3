/*
 * Draws a button from one texture region whose texture position moves to show its look: slot 0
 * normal, 1 active, 2 disabled, 3 onward extra states. Without an active or disabled texture it
 * tints grey instead. ButtonClickManager drives it through changeState, changeMultipleState and
 * doCallback, while onAreaTouched handles touches as a registered touch area and calls only the
 * main callback.
 */
package com.lormeren.ui.button;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class ButtonSprite extends Sprite {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DISABLED = 2;
    public static final int STATE_MULTIPLE = 2;
    
    
    /**
     * Holds 0, 1 or 2; 2 is both STATE_DISABLED and STATE_MULTIPLE, so isEnabled tells a disabled
     * button from one showing an extra state.
     */
    public int state;
    private boolean isSelected;	
    /**
     * Extra state n uses slot 2 + n, so slots 3 to 7 hold at most five extra states.
     */
    public int textureRegionX[] = {0, 0, 0, 0, 0, 0, 0, 0};
    public int textureRegionY[] = {0, 0, 0, 0, 0, 0, 0, 0};
    public IButtonCallBack callBack;

    public boolean hasDisabledStateTexture;
    public boolean isEnabled;
    public int numMultipleStates;
    public int activeMultipleState;
    /**
     * The callback for extra state n sits at index n - 1, in addMultipleState call order.
     */
    public ArrayList<IButtonCallBack> multipleStateCallback;
    // true when the active state has its own texture position instead of a darker color
    private boolean hasTextureActiveState;

    public ButtonSprite(final TextureRegion tr, final IButtonCallBack callBack) {
        super(0, 0, tr.getWidth(), tr.getHeight(), tr);

        this.callBack = callBack;
        this.state = STATE_NORMAL;
        textureRegionX[STATE_NORMAL] = tr.getTexturePositionX();
        textureRegionY[STATE_NORMAL] = tr.getTexturePositionY();
        hasDisabledStateTexture = false;
        isEnabled = true;
        numMultipleStates = 0;
        activeMultipleState = 0;
        this.multipleStateCallback = new ArrayList<IButtonCallBack>();
        this.hasTextureActiveState = false;
    }


    public ButtonSprite(final TextureRegion tr, final int textureActiveX, final int textureActiveY, final IButtonCallBack callBack) {
        this(tr, callBack);
        textureRegionX[STATE_ACTIVE] = textureActiveX;
        textureRegionY[STATE_ACTIVE] = textureActiveY;
        this.hasTextureActiveState = true;
    }


    public void addDisabledTexturePosition(final int textureDisabledX, final int textureDisabledY) {
        textureRegionX[STATE_DISABLED] = textureDisabledX;
        textureRegionY[STATE_DISABLED] = textureDisabledY;
        hasDisabledStateTexture = true;
    }


    /**
     * Acts only when the flag flips, so repeated calls change nothing; with a disabled texture it
     * swaps textures, otherwise it tints half grey and back to white.
     */
    public void enable(final boolean enable) {

        if (this.hasDisabledStateTexture) {
            if (!enable) {
                if (this.isEnabled) {
                    this.getTextureRegion().setTexturePosition(textureRegionX[STATE_DISABLED], textureRegionY[STATE_DISABLED]);
                    this.state = STATE_DISABLED;
                    this.isEnabled = false;
                }
            } else if (!this.isEnabled) {
                this.getTextureRegion().setTexturePosition(textureRegionX[STATE_NORMAL], textureRegionY[STATE_NORMAL]);
                this.state = STATE_NORMAL;
                this.isEnabled = true;
            }
        } else {
            if (!enable) {
                if (this.isEnabled) {
                    this.setColor(.5f, .5f, .5f);
                    this.state = STATE_DISABLED;
                    this.isEnabled = false;
                }
            } else if (!this.isEnabled) {
                this.setColor(1f, 1f, 1f);
                this.state = STATE_NORMAL;
                this.isEnabled = true;
            }
        }
    }


    /**
     * States are numbered from 1 in call order; a sixth call indexes past the eight slots and
     * throws ArrayIndexOutOfBoundsException.
     */
    public void addMultipleState(final int textureStateX, final int textureStateY, final IButtonCallBack callBack) {
        this.numMultipleStates++;
        this.textureRegionX[STATE_DISABLED + numMultipleStates] = textureStateX;
        this.textureRegionY[STATE_DISABLED + numMultipleStates] = textureStateY;
        this.multipleStateCallback.add(callBack);
    }


    /**
     * Any state but NORMAL, including disabled or an extra state, goes to NORMAL.
     */
    public void toggleState() {
        if (this.state == STATE_NORMAL) {
            this.changeState(STATE_ACTIVE);
        } else {
            this.changeState(STATE_NORMAL);
        }
        this.activeMultipleState = 0;
    }


    /**
     * With an active texture, only NORMAL and ACTIVE are applied, and other values are ignored.
     * Without one, the tint shows the state, and any multiple state goes back to the normal texture.
     */
    public void changeState(final int newState) {
        if (this.hasTextureActiveState) {
            if (newState == STATE_NORMAL || newState == STATE_ACTIVE) {
                this.getTextureRegion().setTexturePosition(textureRegionX[newState], textureRegionY[newState]);
                this.state = newState;
                this.activeMultipleState = 0;
            }
        } else {
            if (newState == STATE_ACTIVE) {
                this.setColor(.5f, .5f, .5f);
            } else {
                this.setColor(1f, 1f, 1f);
            }
            if (this.activeMultipleState != 0) {
                this.getTextureRegion().setTexturePosition(textureRegionX[STATE_NORMAL], textureRegionY[STATE_NORMAL]);
                this.activeMultipleState = 0;
            }
            // In tint mode any value but ACTIVE, STATE_DISABLED included, is recorded as NORMAL.
            this.state = newState == STATE_ACTIVE ? STATE_ACTIVE : STATE_NORMAL;
        }
    }


    /**
     * 0 shows the plain button active; 1 to numMultipleStates moves the texture to slot 2 + n, so
     * state 2 uses slot 4; larger values are ignored.
     */
    public void changeMultipleState(final int newState) {
        if (numMultipleStates == 0) {
            return;
        }
        if (newState == 0) {
            this.changeState(STATE_ACTIVE);
            return;
        }
        if (newState <= numMultipleStates) {
            this.getTextureRegion().setTexturePosition(textureRegionX[STATE_DISABLED + newState], textureRegionY[STATE_DISABLED + newState]);
            this.state = STATE_MULTIPLE;
            this.activeMultipleState = newState;
        }

    }


    /**
     * pos 0 runs the main callback unguarded; pos 2 runs the second extra callback added, and any
     * exception from that lookup or callback is printed and dropped.
     */
    public void doCallback(final int pos) {
        if (pos == 0) {
            this.callBack.onClick();
        } else {
            try {
                this.multipleStateCallback.get(pos - 1).onClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        if (this.isEnabled) {
            switch (pSceneTouchEvent.getAction()) {
            case TouchEvent.ACTION_DOWN:
                this.changeState(STATE_ACTIVE);
                this.isTouchedDown = true;
                this.isSelected = true;
                break;
            case TouchEvent.ACTION_UP:
                // Fires only if moves left the finger over the button at lift.
                if (isSelected) {
                    this.changeState(STATE_NORMAL);
                    isSelected = false;
                    callBack.onClick();
                }
                this.isTouchedDown = false;
                break;
            case TouchEvent.ACTION_MOVE:
                if (this.isTouchedDown) {
                    // Unscaled size, edges excluded: a point exactly on the border counts as
                    // outside.
                    if (pTouchAreaLocalX < this.getWidth() && pTouchAreaLocalX > 0 && pTouchAreaLocalY < this.getHeight() && pTouchAreaLocalY > 0) {
                        if (!isSelected) {
                            this.changeState(STATE_ACTIVE);
                            isSelected = true;
                        }
                    } else if (isSelected) {
                        this.changeState(STATE_NORMAL);
                        isSelected = false;
                    }
                } else {
                    // A move with no earlier down on this sprite is consumed unchanged.
                    return true;
                }
                break;
            case TouchEvent.ACTION_CANCEL:
                this.changeState(STATE_NORMAL);
                this.isSelected = false;
                this.isTouchedDown = false;
                break;
            }
        }
        return true;
    }

    /**
     * True from a down on this sprite until the next up or cancel; moves are handled only then.
     */
    private boolean isTouchedDown;

}
