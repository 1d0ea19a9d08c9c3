/*
 * Turns alarm broadcasts into status-bar notifications. Each notification has the same icon,
 * title, sound, lights and auto-cancel, and tapping it opens MainMenu. The extra key in the
 * broadcast picks the text and notification ID, with the new-match key checked first. The
 * fill-matches alert also removes any new-match notification. An intent with no extras, or with
 * neither key, shows nothing.
 */
package com.galrelio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.galrelio.menu.MainMenu;
import com.galrelio.tranca.R;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Separate IDs let each kind replace only its own earlier notification, since notify with an
     * existing ID updates it.
     */
    private static final int NOTIFICATION_NEW_MATCH_ID = 1;
    private static final int NOTIFICATION_FILL_MATCHES_ID = 2;

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        NotificationManager nm 		= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
        mBuilder.setContentTitle("Tranca");
        
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        mBuilder.setAutoCancel(true);

        Intent myIntent 		= new Intent(context, MainMenu.class);
        // CLEAR_TOP returns to an existing MainMenu by finishing the activities above it, instead
        // of stacking a second copy.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle b = intent.getExtras();
        if (b != null)
        {
            if (b.containsKey(GameNotificationManager.NEW_MATCH_ALARM_KEY))
            {
                mBuilder.setContentIntent( PendingIntent.getActivity(context, 0, myIntent, 0));
                mBuilder.setContentText(context.getResources().getString(R.string.notification_one_match));
            	nm.notify(NOTIFICATION_NEW_MATCH_ID, mBuilder.build());
            }
            else if (b.containsKey(GameNotificationManager.FILL_MATCHES_ALARM_KEY))
            {
            	mBuilder.setContentIntent( PendingIntent.getActivity(context, 0, myIntent, 0));
            	mBuilder.setContentText(context.getResources().getString(R.string.notification_fill_macthes));
            	nm.notify(NOTIFICATION_FILL_MATCHES_ID, mBuilder.build());
            	
            	nm.cancel(NOTIFICATION_NEW_MATCH_ID);
            }
        }
    }

}
