package com.galrelio.singleplayer.friendsrequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved form of the friends' timeouts: each friend id with the time it was last registered.
 */
public class FriendTimeoutList {
	private Map<String, Long> friendsTimeout = new HashMap<String, Long>();

	public Map<String, Long> getFriendsTimeout() {
		return friendsTimeout;
	}
}
