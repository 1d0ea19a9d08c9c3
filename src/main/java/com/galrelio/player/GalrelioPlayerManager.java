/*
 * Stores the signed-in player's identity and VIP status in the app's default shared preferences.
 * VIP status is kept separately for single-player and multiplayer as an expiry day encoded by
 * getDateValue; isVip compares both against today and deletes any that have lapsed. User name and
 * e-mail are cached in fields after the first read, and logout clears both the fields and the
 * stored account keys. A nonzero guest id marks a guest session, and setting a player id drops it.
 */
package com.galrelio.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public enum GalrelioPlayerManager
{
	INSTANCE;

	private static final String SAVED_EMAIL_KEY = "mpSavedEmailKey";
	private static final String SAVED_PLAYER_ID_KEY = "mpSavedPlayerIdKey";
	private static final String SAVED_USERNAME_KEY = "mpSavedUsernameKey";
	private static final String SAVED_MP_VIP_EXPIRE_DATE_KEY = "mpSavedLoginVipKey";
	private static final String SAVED_SP_VIP_EXPIRE_DATE_KEY = "spSavedVipKey";
	private static final String SAVED_GUEST_ID_KEY = "mpSavedGuestIdKey";

	private static final int DEFAULT_VIP_PERIOD = 30; //days

	private String userEmail;
	private String userName;

	public void setMPVipWithEndDate(String endDate, Context pContext)
	{
		Calendar date;

		// A null end date grants the default 30 days from now; an end date that fails to parse as
		// yyyyMMdd falls back to the same.
		if (endDate == null)
		{
			date = Calendar.getInstance();
			date.add(Calendar.DAY_OF_YEAR, DEFAULT_VIP_PERIOD);
		}
		else
		{
			try
			{
				date = Calendar.getInstance();

				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

				date.setTime(df.parse(endDate));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				date = Calendar.getInstance();
				date.add(Calendar.DAY_OF_YEAR, DEFAULT_VIP_PERIOD);
			}
		}

		// Only the year and day of year are stored, so any time of day in the parsed date is
		// dropped.
		int dateValue = getDateValue(date);

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pContext).edit();
		editor.putInt(SAVED_MP_VIP_EXPIRE_DATE_KEY, dateValue);

		editor.apply();
	}

	/**
	 * Same steps as setMPVipWithEndDate, but writes the single-player key.
	 */
	public void setSPVipWithEndDate(String endDate, Context pContext)
	{
		Calendar date;

		if (endDate == null)
		{
			date = Calendar.getInstance();
			date.add(Calendar.DAY_OF_YEAR, DEFAULT_VIP_PERIOD);
		}
		else
		{
			try
			{
				date = Calendar.getInstance();

				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

				date.setTime(df.parse(endDate));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				date = Calendar.getInstance();
				date.add(Calendar.DAY_OF_YEAR, DEFAULT_VIP_PERIOD);
			}
		}

		int dateValue = getDateValue(date);

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pContext).edit();
		editor.putInt(SAVED_SP_VIP_EXPIRE_DATE_KEY, dateValue);

		editor.apply();
	}

	public void setMPVipExpired(Context pContext)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pContext).edit();
		editor.remove(SAVED_MP_VIP_EXPIRE_DATE_KEY);
		editor.apply();
	}

	public void setSPVipExpired(Context pContext)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pContext).edit();
		editor.remove(SAVED_SP_VIP_EXPIRE_DATE_KEY);
		editor.apply();
	}

	public boolean isVip(Context pContext)
	{
		// Each lapsed entry is removed as a side effect, so this call also tidies storage; the
		// result is true if either mode is still active.
		boolean isVipInSP = isVipInSP(pContext);
		if (!isVipInSP)
			setSPVipExpired(pContext);

		boolean isVipInMP = isVipInMP(pContext);
		if (!isVipInMP)
			setMPVipExpired(pContext);

		return isVipInSP || isVipInMP;
	}

	public void logout(Context pContext)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pContext).edit();
		// The single-player VIP date is left in place, so a single-player VIP survives logout.
		editor.remove(SAVED_MP_VIP_EXPIRE_DATE_KEY);
		editor.remove(SAVED_PLAYER_ID_KEY);
		editor.remove(SAVED_USERNAME_KEY);
		editor.remove(SAVED_EMAIL_KEY);
		editor.remove(SAVED_GUEST_ID_KEY);
		editor.apply();
		userEmail = null;
		userName = null;
	}

	private boolean isVipInSP(Context pContext)
	{
		final Calendar today = Calendar.getInstance();

		int currentDateValue = getDateValue(today);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);

		int savedDateValue = sharedPreferences.getInt(SAVED_SP_VIP_EXPIRE_DATE_KEY, 0);

		// Strictly greater: on the expiry day itself the player is no longer VIP. A missing key
		// reads 0, which is below any real date value, so it counts as not VIP.
		return savedDateValue > currentDateValue;
	}

	private boolean isVipInMP(Context pContext)
	{
		final Calendar today = Calendar.getInstance();

		int currentDateValue = getDateValue(today);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);

		int savedDateValue = sharedPreferences.getInt(SAVED_MP_VIP_EXPIRE_DATE_KEY, 0);

		return savedDateValue > currentDateValue;
	}

	private int getDateValue(Calendar pCalendar)
	{
		// Encodes a day as year*1000 plus day of year so integer order matches date order: day 365
		// of year Y gives Y*1000+365, which is less than day 1 of year Y+1, (Y+1)*1000+1. Day of
		// year never exceeds 366, so the two parts cannot overlap.
		return pCalendar.get(Calendar.YEAR) * 1000 + pCalendar.get(Calendar.DAY_OF_YEAR);
	}

	public String getPlayerId(Context pContext)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
		return sharedPreferences.getString(SAVED_PLAYER_ID_KEY, null);
	}

	public void setPlayerId(String playerId, Context pContext)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pContext).edit();
		editor.putString(SAVED_PLAYER_ID_KEY, playerId);
		// Storing a real player id ends any guest session.
		editor.remove(SAVED_GUEST_ID_KEY);
		
		editor.apply();
	}

	public void setUserName(String pUserName, Context pContext)
	{
		userName = pUserName;

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pContext).edit();
		editor.putString(SAVED_USERNAME_KEY, pUserName);
		editor.apply();
	}

	public String getUserName(Context pContext)
	{
		// Reads storage only while the field is null; a missing key yields a single space, which
		// is then cached. Logout resets the field so the next call reads storage again.
		if (userName == null)
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
			userName = sharedPreferences.getString(SAVED_USERNAME_KEY, " ");
		}

		return userName;
	}

	public void setUserEmail(String pUserEmail, Context pContext)
	{
		userEmail = pUserEmail;

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pContext).edit();
		editor.putString(SAVED_EMAIL_KEY, pUserEmail);
		editor.apply();
	}

	public String getUserEmail(Context pContext)
	{
		if (userEmail == null)
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
			userEmail = sharedPreferences.getString(SAVED_EMAIL_KEY, " ");
		}

		return userEmail;
	}

	public void setGuestId(Context pContext, long pGuestId)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pContext).edit();
		editor.putLong(SAVED_GUEST_ID_KEY, pGuestId);
		editor.apply();
	}

	public long getGuestId(Context pContext)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);

		// 0 is the no-guest value that isGuestUser tests for.
		return sharedPreferences.getLong(SAVED_GUEST_ID_KEY, 0);
	}

	public void removeGuestId(Context pContext)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(pContext).edit();
		editor.remove(SAVED_GUEST_ID_KEY);
		editor.apply();
	}

	public boolean isGuestUser(Context pContext)
	{
		return getGuestId(pContext) != 0;
	}
}
