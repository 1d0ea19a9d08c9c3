package com.galrelio.multiplayer.dialogs.forgotpassword;

/**
 * Steps of the forgot-password dialog: the request is sent, it succeeded or failed, or the dialog
 * was cancelled.
 */
public interface IForgotPasswordCallback {
	void onSendRequest();

	void onSuccess();

	void onError(String message);

	void onCancel();
}
