/*
 * Keeps the selected game type and mode in static fields, and applies the rule preferences that
 * the Tranca type implies.
 */
package com.galrelio.tranca;

import android.content.Context;

public class TrancaGameManager {

    public static final int TRANCA = 2;

	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTIPLAYER = 2;

	public static int trancaType = TRANCA;

	public static int gameMode = MODE_SINGLE;

	public static final String TEXT_MODE_SINGLE = "singleplayer";
	public static final String TEXT_MODE_MULTIPLAYER = "multiplayer";

	/**
	 * Only TRANCA is handled: it writes four rule preferences and records the type. Any other
	 * value changes nothing.
	 */
	public static void setRules(Context context, int type) {
		switch (type) {
		case TRANCA:
			if (type == TRANCA) {
				PreferenceRules.setAllowJoker(context, false);
				PreferenceRules.setAllowGroup(context, true);
				PreferenceRules.setDiscardOpen(context, true);
				PreferenceRules.setGoOutClean(context, false);
			}
			trancaType = type;
			break;
		default:
			break;
		}

	}
}
