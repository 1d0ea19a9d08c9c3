package com.galrelio.onlineservice;

/**
 * Receives the number of players online, as text.
 */
public interface IGalrelioOnlineCallBack {
	void onReceiveTotalOnline(String totalOnline);
}
