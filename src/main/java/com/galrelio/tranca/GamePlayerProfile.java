package com.galrelio.tranca;

/**
 * Player data for a game. String fields start as empty strings rather than null.
 */
public class GamePlayerProfile {

	private String id = "";
	private String username = "";
	private String avatar = "";
	private boolean bot = false;
	private String botName = "";
	
	public GamePlayerProfile() {
		super();
	}
	
	/**
	 * botName is not set here, so it stays empty.
	 */
	public GamePlayerProfile(String id, String username, String avatar, boolean bot) {
		super();
		this.id = id;
		this.username = username;
		this.avatar = avatar;
		this.bot = bot;
	}
	
	/**
	 * @return the botName
	 */
	public String getBotName() {
		return botName;
	}
	/**
	 * @param botName the botName to set
	 */
	public void setBotName(String botName) {
		this.botName = botName;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param idUsuario the idUsuario to set
	 */
	public GamePlayerProfile setId(String idUsuario) {
		this.id = idUsuario;
		return this;
	}
	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * @param username the username to set
	 */
	public GamePlayerProfile setUsername(String username) {
		this.username = username;
		return this;
	}
	/**
	 * @return the avatar
	 */
	public String getAvatar() {
		return avatar;
	}
	/**
	 * @param avatar the avatar to set
	 */
	public GamePlayerProfile setAvatar(String avatar) {
		this.avatar = avatar;
		return this;
	}
	
	/**
	 * @return the bot
	 */
	public boolean isBot() {
		return bot;
	}

	/**
	 * @param bot the bot to set
	 */
	public GamePlayerProfile setBot(boolean bot) {
		this.bot = bot;
		return this;
	}

	@Override
	public String toString() {
		// Includes every field, botName too.
		return "GamePlayerProfile [id=" + id + ", username=" + username
				+ ", avatar=" + avatar + ", bot=" + bot + ", botName=" + botName
				+ "]";
	}

}
