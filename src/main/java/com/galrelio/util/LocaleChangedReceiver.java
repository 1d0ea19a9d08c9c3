/*
 * Any broadcast this receiver gets starts LocaleCloseActivity as a fresh task, which in turn ends
 * the process.
 */
package com.galrelio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocaleChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startActivity = new Intent(context, LocaleCloseActivity.class);
		// NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TASK removes
		// the activities already in that task.
		startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(startActivity);
	}

}
