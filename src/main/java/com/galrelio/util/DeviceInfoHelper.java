/*
 * Static helpers that gather device facts: screen diagonal, an identifier, the Google account
 * email, a hashed vendor id, network type, battery level and power-save mode. init starts a
 * background thread that stores the advertising ID in a shared volatile field. The identifier and
 * vendor-id methods use that ID once it has arrived. Until then, or if it could not be read, they
 * fall back to the build serial and the account email. Call init early so later calls can see the
 * advertising ID.
 */
package com.galrelio.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.galrelio.multiplayer.login.CryptoBusiness;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoHelper {

	/**
	 * Stays empty until the background lookup succeeds; volatile so the write from the lookup
	 * thread is seen by callers on other threads.
	 */
	private static volatile String advertisementId = "";

	public static void init(Context context) {
		getAdvertisementId(context);
	}

	/**
	 * Diagonal in inches from pixel counts divided by physical dpi on each axis: 1080x1920 at 480
	 * dpi gives sqrt(2.25² + 4²) ≈ 4.59. Any exception leaves 0.0.
	 */
	public static double getDeviceScreenSize(Activity activity) {
		double screen = 0.0;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
			screen = Math.sqrt(x + y);
		} catch (Exception e) {

		}

		return screen;
	}

	/**
	 * Same calculation rendered as text such as "1080x1920 (4.6 in)", with the decimal separator
	 * following the default locale; on an exception, whatever was already appended is returned,
	 * possibly an empty string.
	 */
	public static String getDeviceScreenSizeString(Activity activity) {
		StringBuffer sb = new StringBuffer();
		try {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			sb.append(dm.widthPixels + "x" + dm.heightPixels);
			double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
			sb.append(String.format(" (%.1f in)", Math.sqrt(x + y)));
		} catch (Exception e) {

		}

		return sb.toString();
	}

	public static String getDeviceIndentifier() {
		// Before the advertising ID arrives this returns the serial instead, so one device can
		// report two different identifiers within a session.
		return !advertisementId.isEmpty() ? advertisementId : getDeviceIndentifierSerial();
	}

	public static boolean isTablet(Context context) {
		// A device with no telephony radio is treated as a tablet.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
	}

	public static String getDeviceUserEmail(Context context) {
		// Returns the first Google account name that fully matches the email pattern, or null if
		// none does.
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		for (Account account : accounts) {
			if (isEmailValid(account.name))
				return account.name;
		}
		return null;
	}

	public static String getVendorId(Context context) {
		// Without an advertising ID, the identifier and email are hashed together; a null email is
		// joined as the text "null".
		if (!advertisementId.isEmpty())
			return CryptoBusiness.hashText(advertisementId);
		else
			return CryptoBusiness.hashText(getDeviceIndentifier() + getDeviceUserEmail(context));
	}

	private static boolean isEmailValid(String email) {
		Pattern pattern;
		Matcher matcher;

		String PATTERN_EMAIL = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";

		pattern = Pattern.compile(PATTERN_EMAIL, Pattern.CASE_INSENSITIVE);

		matcher = pattern.matcher(email);
		// matches() requires the whole account name to fit the pattern, and the top-level domain
		// must be 2 to 4 letters.
		return matcher.matches();
	}

	private static String getDeviceIndentifierSerial() {
		String serial = "";
		// Build.SERIAL is read only from Gingerbread on; an empty or "unknown" serial becomes "",
		// so the result may be empty.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			serial = Build.SERIAL;
			if (serial.length() == 0 || serial.equals("unknown"))
				serial = "";
		}

		return serial;
	}

	private static void getAdvertisementId(final Context context) {
		// The advertising-ID lookup blocks, so it runs off the calling thread; any of the three
		// failures is only logged and leaves the field empty.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					Log.d("DeviceInfoHelper", "Adv ID: " + adInfo.getId());
					advertisementId = adInfo.getId();
				} catch (IOException e) {
					Log.d("DeviceInfoHelper", "IOException: " + e.getLocalizedMessage());
				} catch (GooglePlayServicesNotAvailableException e) {
					Log.d("DeviceInfoHelper", "GooglePlayServicesNotAvailableException: " + e.getLocalizedMessage());
				} catch (GooglePlayServicesRepairableException e) {
					Log.d("DeviceInfoHelper", "GooglePlayServicesRepairableException: " + e.getLocalizedMessage());
				}
			}
		});
		thread.start();
	}

	public static int getInternetTypeConnection(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Returns the ConnectivityManager type constant of the active network, or -1 when there is
		// none.
		if (connManager != null && connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().getType();
		}
		return -1;
	}

	public static float getBatteryLevel(Activity activity) {
		// Registering a null receiver returns the sticky battery intent without subscribing; level
		// divided by scale gives a percentage, so 45 of 100 gives 45.0.
		Intent batteryIntent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		return ((float) level / (float) scale) * 100.0f;
	}

	public static boolean isBatteryCriticalLevel(Activity activity) {
		float value = getBatteryLevel(activity);
		// Critical means 0 to 20 percent inclusive; a negative reading is excluded.
		return (value >= 0f & value <= 20f);
	}

	public static boolean isPowerSaveModeEnabled(Activity activity) {
		PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		// Power-save mode is checked only on Lollipop and later; older versions report false.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager != null && powerManager.isPowerSaveMode();
	}
}
