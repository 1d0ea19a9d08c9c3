package com.galrelio.facebook;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A Facebook friend from a Graph friends list, known by its id.
 */
public class FacebookFriend {

	private final String id;

	private FacebookFriend(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * One friend for each object of a Graph "data" array; an object without an id throws.
	 */
	public static List<FacebookFriend> fromJSONArray(JSONArray array) throws JSONException {
		List<FacebookFriend> friends = new ArrayList<FacebookFriend>();
		for (int i = 0; i < array.length(); i++) {
			friends.add(new FacebookFriend(array.getJSONObject(i).getString("id")));
		}
		return friends;
	}
}
