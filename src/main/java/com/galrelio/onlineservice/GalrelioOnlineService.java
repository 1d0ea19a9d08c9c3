/*
 * Reports a count of players online, preferring a value fetched from the server and falling back
 * to a randomized estimate based on the local hour. updateTotalOnline fetches at most once per 60
 * seconds; a successful parsed response stores the count and notifies any registered callback,
 * while failures and unsuccessful responses fill in an estimate instead.
 * getTotalOnlineWithCallBack answers at once once a server value has arrived, otherwise it
 * registers the callback for the next successful fetch.
 */
package com.galrelio.onlineservice;

import com.crashlytics.android.Crashlytics;
import com.lormeren.currency.http.Fetcher;
import com.google.gson.Gson;
import com.galrelio.tranca.TrancaConstants;

import java.util.Calendar;
import java.util.Random;

public enum GalrelioOnlineService
{
	INSTANCE;
  
	private static final long CACHE_EXPIRATION_TIME_IN_MS = 60 * 1000; // 60 seconds

	private static final int NUM_PLAYERS_HOUR_0_2 = 1000;
	private static final int NUM_PLAYERS_HOUR_2_7 = 500;
	private static final int NUM_PLAYERS_HOUR_7_10 = 1000;
	private static final int NUM_PLAYERS_HOUR_10_14 = 1500;
	private static final int NUM_PLAYERS_HOUR_14_18 = 3000;
	private static final int NUM_PLAYERS_HOUR_18_22 = 6000;
	private static final int NUM_PLAYERS_HOUR_22_0 = 4000;

	private static final String URL_GALRELIO_TOTAL_ONLINE = TrancaConstants.URL_PREFIX + "rest/mobile/game/totalplayerscategory/TRANCA";

	private static Random random = new Random();
	private static Gson gson = new Gson();

	private IGalrelioOnlineCallBack callBack;
	private String totalOnline = null;
	private boolean hasUpdatedOnline = false;
	/**
	 * Latches after the first estimate, so later fallbacks keep that same random number.
	 */
	private boolean hasEstimatedNumber = false;
	/**
	 * Zero until a response is parsed, so the first updateTotalOnline call always fetches; a
	 * failed fetch or a parse error leaves it unchanged, so the next call fetches again.
	 */
	private long lastTimeUpdated = 0;

	private void estimateTotalPlayersOnline()
	{
		if (!hasEstimatedNumber)
		{
			hasEstimatedNumber = true;

			Calendar calendar = Calendar.getInstance();
			int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

			// Hours 7 to 9 match no branch below and keep this default. Example: at hour 15 the
			// base is 3000, and the random offset of 0 to 999 gives a string from "3000" to
			// "3999".
			int numPlayers = NUM_PLAYERS_HOUR_7_10;

			if (currentHour < 2)
				numPlayers = NUM_PLAYERS_HOUR_0_2;
			else if (currentHour >= 2 && currentHour < 7)
				numPlayers = NUM_PLAYERS_HOUR_2_7;
			else if (currentHour >= 10 && currentHour < 14)
				numPlayers = NUM_PLAYERS_HOUR_10_14;
			else if (currentHour >= 14 && currentHour < 18)
				numPlayers = NUM_PLAYERS_HOUR_14_18;
			else if (currentHour >= 18 && currentHour < 22)
				numPlayers = NUM_PLAYERS_HOUR_18_22;
			else if (currentHour >= 22)
				numPlayers = NUM_PLAYERS_HOUR_22_0;

			totalOnline = "" + (numPlayers + random.nextInt(1000));
		}
	}

	public void updateTotalOnline()
	{
		if (System.currentTimeMillis() - lastTimeUpdated < CACHE_EXPIRATION_TIME_IN_MS)
			return;

		Fetcher fetcher = new Fetcher();

		fetcher.fetch(URL_GALRELIO_TOTAL_ONLINE, new Fetcher.FetcherListener()
		{
			@Override
			public void onFetchResponse(String response)
			{
				if (response != null)
				{
					try
					{
						GalrelioTotalOnlineResponse totalOnlineResponse = gson.fromJson(response, GalrelioTotalOnlineResponse.class);

						if (totalOnlineResponse.isSuccess())
						{
							totalOnline = totalOnlineResponse.getTotalPlayers() + "";
							hasUpdatedOnline = true;

							// Only a successful server response reaches the stored callback;
							// estimates never notify it.
							if (callBack != null)
								callBack.onReceiveTotalOnline(totalOnline);
						}
						else
							estimateTotalPlayersOnline();

						lastTimeUpdated = System.currentTimeMillis();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Crashlytics.logException(e);
					}
				}
				else
					onFetchFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
			}

			@Override
			public void onFetchFailed(Fetcher.HttpStatusCode error)
			{
				estimateTotalPlayersOnline();
			}
		});
	}

	public void getTotalOnlineWithCallBack(IGalrelioOnlineCallBack pCallBack)
	{
		if (hasUpdatedOnline)
		{
			// Clearing the stored callback keeps the refresh below from answering the caller a
			// second time.
			callBack = null;

			pCallBack.onReceiveTotalOnline(totalOnline);

			updateTotalOnline();
		}
		else
		{
			callBack = pCallBack;

			updateTotalOnline();
		}
	}

	public String getTotalOnline()
	{
		// An earlier server count or estimate is kept, so only the first call without one
		// estimates here.
		if (totalOnline == null)
			estimateTotalPlayersOnline();

		return totalOnline;
	}
}
