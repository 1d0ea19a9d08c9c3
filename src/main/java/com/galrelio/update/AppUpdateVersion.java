/*
 * Wraps a version-check JSON object and reads single-player and multiplayer version numbers and
 * required-update flags from it. Both constructors leave the wrapped object non-null, falling back
 * to an empty object on a parse error or null input. As a result, a missing key makes the getters
 * return 0 or false rather than throwing.
 */
package com.galrelio.update;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateVersion {

	private JSONObject intern = null;

	public AppUpdateVersion(String jsonString) {
		try {
			this.intern = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
			this.intern = new JSONObject();
		}
	}

	public AppUpdateVersion(JSONObject json) {
		this.intern = json;
		if (this.intern == null) {
			this.intern = new JSONObject();
		}
	}

	public int getSPVersion() {
		int version = 0;
		try {
			// The value is read as a string and then parsed, so a version stored as a JSON number
			// is also accepted; a missing key leaves the default 0.
			version = Integer.parseInt(this.intern.getString("currentSingleplayerVersion"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}

	public boolean isSPRequiredUpdate() {
		boolean result = false;
		try {
			// A missing or non-boolean value is caught and leaves the default false.
			result = this.intern.getBoolean("currentSingleplayerVersionRequired");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getMPVersion() {
		int version = 0;
		try {
			version = Integer.parseInt(this.intern.getString("currentMultiplayerVersion"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}

	public boolean isMPRequiredUpdate() {
		boolean result = false;
		try {
			result = this.intern.getBoolean("currentMultiplayerVersionRequired");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String toString() {
		return this.intern.toString();
	}

	public JSONObject getJson() {
		return intern;
	}
}
