package com.galrelio.multiplayer.rest.response;

/**
 * The server's answer to a request that returns no data: whether it succeeded and, if not, an
 * error code and message.
 */
public class DefaultResponse {
	private boolean success;
	private int errorCode;
	private String errorMessage;

	public boolean isSuccessful() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
