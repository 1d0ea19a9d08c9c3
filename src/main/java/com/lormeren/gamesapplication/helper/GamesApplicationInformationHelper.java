/*
 * Lazily created singleton that forwards library log messages to a Logger named after the library,
 * only after logging is switched on.
 */
package com.lormeren.gamesapplication.helper;

import com.lormeren.logger.Logger;

public class GamesApplicationInformationHelper {
	///////////////////////////////////////////////////////////////////////////
    //     STATIC    METHODS
    ///////////////////////////////////////////////////////////////////////////
	private static GamesApplicationInformationHelper instance;
	/**
	 * Creates the helper on the first call and returns the same one afterwards.
	 */
	public static GamesApplicationInformationHelper instance() {
		if (instance == null) {
			instance = new GamesApplicationInformationHelper();
		}
		return instance;
	}
	
	/**
	 * Also passed to Logger.create in GamesApplication.onCreate, so both refer to the same logger
	 * name.
	 */
	public static String getLibName() {
		return "com.lormeren.gamesapplication";
	}

	public static String getLibVersion() {
		return "1.0.1";
	}
	
	///////////////////////////////////////////////////////////////////////////
    //     MEMBERS
    ///////////////////////////////////////////////////////////////////////////
	private Logger logger;
	/**
	 * Off by default, so every log call from GamesApplication is dropped until
	 * setLogEnabled(true).
	 */
	private boolean logEnabled;
	
	GamesApplicationInformationHelper() {
		this.logEnabled = false;
		this.logger = Logger.getLogger(GamesApplicationInformationHelper.getLibName());
	}
	
	///////////////////////////////////////////////////////////////////////////
    //     PUBLIC    METHODS
    ///////////////////////////////////////////////////////////////////////////
	public void log(String msg) {
		if (logEnabled) {
			logger.debugForced(msg);
		}
	}
	
	public void setLogEnabled(boolean logEnabled) {
	    this.logEnabled = logEnabled;
	}

}
