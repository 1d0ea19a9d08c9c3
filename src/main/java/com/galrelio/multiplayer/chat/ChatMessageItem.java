package com.galrelio.multiplayer.chat;

/**
 * One chat message as a row shows it: the balloon's side and background, the sender's nick (empty
 * for the player's own messages) and the text, with their colours.
 */
public class ChatMessageItem {
	private int baloonGravity;
	private int baloonBackground;
	private int messageColor;
	private int nickColor;
	private String nick = "";
	private String message = "";

	public int getBaloonGravity() {
		return baloonGravity;
	}

	public void setBaloonGravity(int baloonGravity) {
		this.baloonGravity = baloonGravity;
	}

	public int getBaloonBackground() {
		return baloonBackground;
	}

	public void setBaloonBackground(int baloonBackground) {
		this.baloonBackground = baloonBackground;
	}

	public int getMessageColor() {
		return messageColor;
	}

	public void setMessageColor(int messageColor) {
		this.messageColor = messageColor;
	}

	public int getNickColor() {
		return nickColor;
	}

	public void setNickColor(int nickColor) {
		this.nickColor = nickColor;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
