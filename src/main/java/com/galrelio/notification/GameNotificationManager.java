/*
 * Schedules one-shot alarms whose broadcasts make AlarmReceiver post notifications. Each alarm
 * kind is identified by its request code and its extra key. Scheduling returns early when the user
 * has turned notifications off or the player is VIP. Cancelling rebuilds a matching PendingIntent,
 * and turning notifications off cancels both alarms.
 */
package com.galrelio.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.galrelio.player.GalrelioPlayerManager;

public enum GameNotificationManager 
{
	// =-=-============================== Fields =================================

	// Enum Singleton
	INSTANCE;

	public static final String FILL_MATCHES_ALARM_KEY 	= "alarmFillMatches";
	public static final String NEW_MATCH_ALARM_KEY 		= "alarmNewMatch";
	/**
	 * Preference key for the user's choice. isNotificationAllowed reads it as true when it has
	 * never been stored.
	 */
	public static final String NOTIFICATION_ALLOWED_KEY = "alarmAllowedKey";
	
	/**
	 * The request code keeps this PendingIntent separate from the new-match one. Both target the
	 * same receiver class, so without distinct codes one would overwrite the other.
	 */
	public static final int FILL_MATCHES_ALARM_ID	= 9360572;

	public static final int NEW_MATCH_ALARM_ID		= 1927385;

	/**
	 * Fetched from the system on first use by any method and then reused.
	 */
	AlarmManager alarmManager;

	/**
	 * Agenda um alarme para exibicao de uma notificacao: Novas partidas detectadas. 
	 * @param context Contexto Android
	 * @param timeToRepeat tempo de espera ate o disparo do alarme.
	 */
	public void scheduleNewMatchNotification(Context context, long timeToRepeat)
	{
		// Verifica se o usuário permite a exibicao das notificacoes.
		if (!isNotificationAllowed(context))
			return;
		
		// Recuonhece se o jogador ja esta registrado como Vip.
		if (GalrelioPlayerManager.INSTANCE.isVip(context))
			return;

		if (alarmManager == null)
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, AlarmReceiver.class);		
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(NEW_MATCH_ALARM_KEY, true);
		// The same request code with UPDATE_CURRENT reuses the existing PendingIntent. set then
		// replaces any pending alarm for it, so rescheduling moves the time instead of adding a
		// second alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, NEW_MATCH_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Counts from elapsed time since boot, so device clock changes do not move it. For
		// example, a timeToRepeat of 3600000 fires one hour from now and wakes the device.
		long runAt = SystemClock.elapsedRealtime() + timeToRepeat;
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, runAt, pi);
	}

	public void scheduleFillAllMatchesNofification(Context context, long timeToRepeat)
	{
		// Verifica se o usuário permite a exibicao das notificacoes.
		if (!isNotificationAllowed(context))
			return;

		// Recuonhece se o jogador ja esta registrado como Vip.
		if (GalrelioPlayerManager.INSTANCE.isVip(context))
			return;

		if (alarmManager == null)
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, AlarmReceiver.class);		
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(FILL_MATCHES_ALARM_KEY, true);
		PendingIntent pi = PendingIntent.getBroadcast(context, FILL_MATCHES_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long runAt = java.lang.System.currentTimeMillis() + timeToRepeat;
		// Uses wall-clock time, so changing the device clock shifts when this alarm fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, runAt, pi);
	}
	
	public void cancelFillAllMatchesNotification(Context context)
	{
		if (alarmManager == null)
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(context, AlarmReceiver.class);		
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(FILL_MATCHES_ALARM_KEY, true);
		// Cancel finds the alarm only if the PendingIntent matches the scheduled one in target
		// class and request code. Extras are not part of that match.
		PendingIntent pi = PendingIntent.getBroadcast(context, FILL_MATCHES_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.cancel(pi);
	}
	
	public void cancelNewMatchNotification(Context context)
	{
		if (alarmManager == null)
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(context, AlarmReceiver.class);		
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(NEW_MATCH_ALARM_KEY, true);
		PendingIntent pi = PendingIntent.getBroadcast(context, NEW_MATCH_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.cancel(pi);
	}
	
	public boolean isNotificationAllowed(Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);			
		return settings.getBoolean(GameNotificationManager.NOTIFICATION_ALLOWED_KEY, true);
	}
	
	public void setNotificationAllowed(Context context, boolean notificationAllowed)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);		
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(GameNotificationManager.NOTIFICATION_ALLOWED_KEY, notificationAllowed);
		// apply saves the change in memory at once and writes it to disk in the background.
		editor.apply();
		
		// Alarms already scheduled would still fire, so both are cancelled when notifications are
		// turned off.
		if (!notificationAllowed)
		{
			this.cancelFillAllMatchesNotification(context);
			this.cancelNewMatchNotification(context);
		}
	}

}
