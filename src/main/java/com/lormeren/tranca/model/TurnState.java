/*
 * Maps turn phases to fixed integer codes, which GameStateJson uses in JSON.
 */
package com.lormeren.tranca.model;

public enum TurnState {

    DRAW(1),
    DISCARD(2);

    private int enumValue;

    private TurnState(final int enumValue) {
        this.enumValue = enumValue;
    }

    public int getValue() {
        return this.enumValue;
    }

    /**
     * Scans the constants in order: 2 yields DISCARD, and an unknown code such as 0 yields null.
     */
    public static TurnState getByValue(final int value) {
        for (final TurnState anEnum : TurnState.values()) {
            if (anEnum.getValue() == value) {
                return anEnum;
            }
        }

        return null;
    }
}
