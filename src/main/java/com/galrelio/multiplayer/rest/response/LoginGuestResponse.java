package com.galrelio.multiplayer.rest.response;

/**
 * The server's answer to a guest login: the guest id to keep for the next login and the player's
 * data, or an error message.
 */
public class LoginGuestResponse {
	private boolean success;
	private String errorMessage;
	private long guestId;
	private String idUser;
	private String avatarPath;
	private String username;
	private boolean vip;
	private String authToken;

	public boolean isSuccess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public long getGuestId() {
		return guestId;
	}

	public String getIdUser() {
		return idUser;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public String getUsername() {
		return username;
	}

	public boolean isVip() {
		return vip;
	}

	public String getAuthToken() {
		return authToken;
	}
}
