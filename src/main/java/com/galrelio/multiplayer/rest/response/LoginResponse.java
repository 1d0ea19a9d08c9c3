package com.galrelio.multiplayer.rest.response;

/**
 * The server's answer to a login: the player's id, name, avatar, VIP state (with its end date,
 * yyyyMMdd) and site token, or an error code and message.
 */
public class LoginResponse {
	private boolean success;
	private int errorCode;
	private String errorMessage;
	private String idUser;
	private String avatarPath;
	private String username;
	private boolean vip;
	private String vipUntilDate;
	private String authToken;

	public boolean isSuccess() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getIdUser() {
		return idUser;
	}

	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public String getVipUntilDate() {
		return vipUntilDate;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
