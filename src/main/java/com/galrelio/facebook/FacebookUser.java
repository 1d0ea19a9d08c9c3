/*
 * Wraps the profile JSON from the graph /me response and reads fields from it, returning an empty
 * string when a field is absent.
 */
package com.galrelio.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook User object
 * 
 * This class represents the current Facebook User object.
 * 
 */
public class FacebookUser {

	protected JSONObject user;
	
	public FacebookUser(JSONObject user) {
		this.user = user;
	}

	/**
	 * Reads picture.data.url; a missing level at any point throws inside the try and is swallowed,
	 * leaving the empty default.
	 */
	public String getFacebookProfilePictureURL() {
		String uri = "";
		try {
			if (user!=null) {
				JSONObject picture = this.user.getJSONObject("picture");
				JSONObject data = picture.getJSONObject("data");
				if (data!=null){
				    uri = data.getString("url");
				}
			}
		} catch (Throwable t) {}
		return uri;
	}

	public String getId() {
		try {
			return user.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getEmail() {
		try {
			return user.getString("email");
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

}
