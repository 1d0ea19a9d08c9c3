package com.galrelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;

import com.galrelio.help.OptionsActivity;
import com.galrelio.notification.GameNotificationManager;
import com.galrelio.tranca.AppHost;
import com.galrelio.tranca.R;
import com.galrelio.tranca.TrancaConstants;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.util.LocaleCloseActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import localservices.LocalServices;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main menu's services: share and rate dialogs, cross promotion, installation report, notifications, language change. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuServicesTest {
	private final AppHost host = new AppHost();

	@BeforeClass
	public static void services() {
		LocalServices.start();
	}

	private MainMenu start() {
		host.launch(Splash.class);
		host.run(Duration.ofSeconds(3));
		return (MainMenu) host.top();
	}

	/** A tap with the app's click guard (a real-time timer) lifted. */
	private void click(View view) {
		MainMenu.setRequestedNewWindow(false);
		view.performClick();
		host.settle();
	}

	private Intent lastOutside() {
		List<Intent> outside = host.outsideIntents();
		return outside.get(outside.size() - 1);
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			host.run(Duration.ofMillis(40));
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A day after the first launch the rate dialog opens the store; the invite dialog shares by e-mail. */
	@Test
	public void rateDialogOpensTheStoreAndTheInviteDialogSharesByEmail() {
		SharedPreferences rater = host.app().getSharedPreferences("apprater", 0);
		rater.edit().putLong("launch_count", 1).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * AlarmManager.INTERVAL_DAY).apply();
		MainMenu menu = start();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.textViewButtonLarge1));
		assertEquals("market://details?id=com.galrelio.tranca", lastOutside().getDataString());
		assertTrue(rater.getBoolean("dontshowagainKey", false));

		click(menu.findViewById(R.id.buttonInviteFriends));
		Dialog share = ShadowDialog.getLatestDialog();
		click(share.findViewById(R.id.buttonShareEmail));
		Intent email = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertEquals("Come and play Tranca with me! Application: TRANCA_ANDROID_PHONE, language: en.", email.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(share.isShowing());
	}

	/** The redirect names a package, so the image shows; that game isn't installed, so a tap opens the promotion. */
	@Test
	public void crossPromotionShowsItsImageAndOpensItsTarget() throws InterruptedException {
		View image = start().findViewById(R.id.imageViewCrossPromotion);
		waitFor(() -> image.getVisibility() == View.VISIBLE);
		click(image);
		assertEquals(TrancaConstants.URL_PREFIX + "client-service/mobile/url/redirect/11", lastOutside().getDataString());
	}

	/** The first start reports the installation; the next start doesn't again. */
	@Test
	public void theInstallationIsReportedOnce() throws InterruptedException {
		start();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app());
		waitFor(() -> prefs.getBoolean("instSentKey", false));
		String device = DeviceInfoHelper.getDeviceIndentifier();
		assertEquals(1, LocalServices.installationReports(device));
		start();
		host.run(Duration.ofSeconds(1));
		assertEquals(1, LocalServices.installationReports(device));
	}

	/** Leaving the game schedules the notifications; an alarm posts one; the Options switch cancels them. */
	@Test
	public void leavingSchedulesTheNotificationsWhichTheOptionsSwitchStops() throws InterruptedException {
		// the process's one AlarmManager, kept by the singleton: an earlier test's app may have left its own there
		ReflectionHelpers.setField(GameNotificationManager.INSTANCE, "alarmManager", null);
		start().onBackPressed();
		host.settle();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.textViewButtonExtra));
		ShadowAlarmManager alarms = shadowOf(host.app().getSystemService(AlarmManager.class));
		// The app is in the background once no screen has resumed for 3 s.
		waitFor(() -> alarms.getScheduledAlarms().size() == 2);
		ShadowAlarmManager.ScheduledAlarm newMatch = alarms.getScheduledAlarms().get(0).type == AlarmManager.ELAPSED_REALTIME_WAKEUP
				? alarms.getScheduledAlarms().get(0) : alarms.getScheduledAlarms().get(1);
		alarms.fireAlarm(newMatch);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = host.app().getSystemService(NotificationManager.class);
		assertEquals(host.app().getString(R.string.notification_one_match),
				shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString());

		OptionsActivity options = host.launch(OptionsActivity.class);
		PreferenceFragment fragment = (PreferenceFragment) options.getFragmentManager().getFragments().get(0);
		((CheckBoxPreference) fragment.findPreference("notificationButton")).performClick(fragment.getPreferenceScreen());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	/** A language change clears the task for LocaleCloseActivity, which closes at once and then ends the process. */
	@Test
	public void aLanguageChangeClosesTheAppThroughLocaleCloseActivity() {
		start();
		host.app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// Not handed to the host: the activity's end would end this test's process too.
		Intent close = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(LocaleCloseActivity.class.getName(), close.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, close.getFlags());
		assertTrue(Robolectric.buildActivity(LocaleCloseActivity.class, close).create().get().isFinishing());
	}
}
