/*
 * Decides, on each call to app_launched, whether to prompt for a store rating, using counters kept
 * in the "apprater" shared preferences. app_launched loads those preferences into a static field
 * and stops if the do-not-show flag is set. Otherwise it increments the launch count and records
 * the first-launch time once. It shows the rating dialog from the second launch onward, once a day
 * has passed since that time. The dialog's actions write back to the same preferences: the
 * evaluate button and the no-thanks text set the do-not-show flag permanently, while the later
 * button restarts the one-day wait.
 */
package com.galrelio.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;

import com.galrelio.tranca.R;
import com.galrelio.util.DialogMaker;

import java.util.HashMap;

import static com.galrelio.util.DialogMaker.Values.BUTTON_LARGE_1_ACTION;
import static com.galrelio.util.DialogMaker.Values.BUTTON_LARGE_1_DRAWABLE;
import static com.galrelio.util.DialogMaker.Values.BUTTON_LARGE_1_LABEL;
import static com.galrelio.util.DialogMaker.Values.BUTTON_LARGE_2_ACTION;
import static com.galrelio.util.DialogMaker.Values.BUTTON_LARGE_2_DRAWABLE;
import static com.galrelio.util.DialogMaker.Values.BUTTON_LARGE_2_LABEL;
import static com.galrelio.util.DialogMaker.Values.BUTTON_LARGE_2_TEXT_COLOR;
import static com.galrelio.util.DialogMaker.Values.DRAWABLE;
import static com.galrelio.util.DialogMaker.Values.ON_DISMISS_LISTENER;
import static com.galrelio.util.DialogMaker.Values.ON_SHOW_LISTENER;
import static com.galrelio.util.DialogMaker.Values.TEXT_EXTRA;
import static com.galrelio.util.DialogMaker.Values.TEXT_EXTRA_ACTION;
import static com.galrelio.util.DialogMaker.Values.TEXT_EXTRA_COLOR;
import static com.galrelio.util.DialogMaker.Values.TEXT_INFO;
import static com.galrelio.util.DialogMaker.Values.TITLE;

public class AppRater {
	/**
	 * Multiplied into milliseconds in app_launched: one day is 1*24*60*60*1000 = 86,400,000, which
	 * still fits in int arithmetic.
	 */
	private final static int DAYS_UNTIL_PROMPT = 1;//Min number of days
	/**
	 * A prompt needs launch_count >= 2, so the first counted launch never shows the dialog.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 2;//Min number of launches
	private final static String APP_TITLE = "Tranca Example";
	private final static String APP_PNAME = "com.galrelio.tranca";

	/**
	 * Once this flag is true, app_launched returns before touching the counters, so neither the
	 * launch count nor the date changes afterward.
	 */
	private final static String DO_NO_SHOW_AGAIN_KEY = "dontshowagainKey";

	/**
	 * Static state set by app_launched; every helper below reads prefs, so app_launched must run
	 * before any of them.
	 */
	private static SharedPreferences prefs;
	private static Typeface font;

	public static void app_launched(Context mContext, String fontFileName,
									DialogInterface.OnShowListener onShowListener,
									DialogInterface.OnDismissListener dismissListener) {
		// Both static fields are reassigned on every call, including calls where the prompt is
		// suppressed.
		font = Typeface.createFromAsset(mContext.getAssets(), fontFileName);
		prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (shouldNotShow()) {
			return;
		}

		// Increment launch counter
		long launch_count = getLaunchCount() + 1;
		setLaunchCount(launch_count);

		// Get date of first launch
		Long date_firstLaunch = getDateFirstLaunch();
		// Writes the current time only when the stored value is 0; the local date_firstLaunch
		// keeps the value read before the write, so on the very first launch it is 0.
		setDateFirstLaunch(date_firstLaunch);

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Example: the first launch at time T stores T with a count of 1 and no prompt. A
			// second launch at T+25h has count 2, and T+25h >= T+24h, so the dialog shows. A
			// second launch at T+2h shows nothing and waits for a later launch.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, onShowListener, dismissListener);
			}
		}
	}

	private static void showRateDialog(final Context pContext,
									   DialogInterface.OnShowListener onShowListener,
									   DialogInterface.OnDismissListener dismissListener) {
		// One editor is shared by the two click handlers that set the do-not-show flag; each
		// handler applies its own put.
		final SharedPreferences.Editor editor = prefs.edit();
		String ratingText = pContext.getResources().getString(R.string.rating_text);

		HashMap<Object, Object> attributes = new HashMap<>();
		// The app name comes from another module's R class, and the title joins it to the header
		// with a single space.
		attributes.put(TITLE, pContext.getResources().getString(R.string.rating_header) + " " + pContext.getString(com.lormeren.smartads.R.string.app_name));
		attributes.put(DRAWABLE, R.drawable.popup_rate_icon);
		// This is a literal replace, not String.format, so every "%s" in rating_text becomes the
		// app name and any other percent sequences stay as written.
		attributes.put(TEXT_INFO, ratingText.replace("%s", pContext.getString(com.lormeren.smartads.R.string.app_name)));
		attributes.put(BUTTON_LARGE_1_LABEL, R.string.evaluate);
		attributes.put(BUTTON_LARGE_1_DRAWABLE, R.drawable.btn_generic_green);
		attributes.put(BUTTON_LARGE_1_ACTION, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					// The flag is set before the store is opened, so the prompt stays off even
					// when no installed app can open the store link.
					editor.putBoolean(DO_NO_SHOW_AGAIN_KEY, true);
					editor.apply();
				}
				try {
					pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
				} catch (ActivityNotFoundException e) {
					// No installed app handles the store link.
				}
			}
		});
		attributes.put(BUTTON_LARGE_2_LABEL, R.string.later);
		attributes.put(BUTTON_LARGE_2_DRAWABLE, R.drawable.btn_generic_lightgrey);
		attributes.put(BUTTON_LARGE_2_TEXT_COLOR, "#4e575c");
		attributes.put(BUTTON_LARGE_2_ACTION, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing 0 makes setDateFirstLaunch store the current time, which restarts the
				// one-day wait; the launch count is left as it is, so the first launch a day later
				// prompts again.
				setDateFirstLaunch(0L);
			}
		});
		attributes.put(TEXT_EXTRA, R.string.nothanks);
		attributes.put(TEXT_EXTRA_COLOR, "#4e575c");
		attributes.put(TEXT_EXTRA_ACTION, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean(DO_NO_SHOW_AGAIN_KEY, true);
					editor.apply();
				}
			}
		});
		attributes.put(ON_SHOW_LISTENER, onShowListener);
		attributes.put(ON_DISMISS_LISTENER, dismissListener);
		// The cast requires the context passed to app_launched to be an Activity; any other
		// context throws ClassCastException here.
		DialogMaker.showComplexInfoDialogWithIcon((Activity) pContext, attributes);
	}

	private static long getLaunchCount(){
		return prefs.getLong("launch_count", 0);
	}

	private static void setLaunchCount(long launch_count){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("launch_count", launch_count);
		editor.apply();
	}

	private static long getDateFirstLaunch(){
		return prefs.getLong("date_firstlaunch", 0);
	}

	private static boolean shouldNotShow(){
		return prefs.getBoolean(DO_NO_SHOW_AGAIN_KEY, false);
	}

	private static void setDateFirstLaunch(Long date_firstLaunch) {
		SharedPreferences.Editor editor = prefs.edit();
		// Only a zero argument writes anything; a nonzero value leaves the stored date unchanged,
		// and apply then commits an empty edit.
		if(date_firstLaunch == 0){
			editor.putLong("date_firstlaunch", System.currentTimeMillis());
		}
		editor.apply();
	}
}
