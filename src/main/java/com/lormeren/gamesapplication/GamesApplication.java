/*
 * Base application that tracks live activities in creation order, tells foreground from
 * background, and takes over the default crash handler. Resume and pause callbacks share static
 * flags and one timer under a lock on the application: a resume after background calls
 * onBecameForeground and notifies AppStateListener activities, while a pause arms a 3 s timer that
 * reports background only if nothing resumed meanwhile. The last tracked activity also launches
 * intents for results. The subclass must be the manifest application so onCreate sets the static
 * instance.
 */
package com.lormeren.gamesapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.lormeren.gamesapplication.helper.GamesApplicationInformationHelper;
import com.lormeren.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GamesApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {

	/**
	 * Foreground calls run on the resuming thread; background calls are posted to each activity's
	 * UI thread.
	 */
	public interface AppStateListener {
		public void onBecameForeground();
		public void onBecameBackground();
	}

	/**
	 * Milliseconds a pause must last without any resume before the app counts as backgrounded.
	 */
	private static final int CHECK_DELAY = 3000;
	private static GamesApplication instance;
	/**
	 * Set only in onCreate and cleared in onTerminate, so a call before or after throws instead of
	 * returning null.
	 */
	public static GamesApplication instance() {
		if (instance == null) {
			throw new RuntimeException("You MUST extend your application from GamesApplication. Remember to setup in the Manifest xml. \n" +
					"If your application MUST extend Application class from other third part class, create an instance " +
					"and call the public methods of GamesApplication in the used implementation.");
		}
		return instance;
	}

	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * foreground is the reported state, while paused records that the latest event was a pause;
	 * the timer task reads both.
	 */
	private static boolean foreground = false, paused = true;
	private static Timer pauseTimer;
	/**
	 * One-shot flag: the next pause skips the background timer and clears the flag.
	 */
	private static boolean isSpecialCase = false;

	public static void setSpecialCase() {
		isSpecialCase = true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The previous handler is kept so non-debug builds can still pass crashes on to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		Logger.create(getApplicationContext(), GamesApplicationInformationHelper.getLibName());

		registerActivityLifecycleCallbacks(this);

	}

	@Override
	public void onTerminate() {
		unregisterActivityLifecycleCallbacks(this);
		instance = null;
		super.onTerminate();
	}

	@Override
	public void uncaughtException(final Thread t, final Throwable e) {
		// In debug builds the crash text goes to ExceptionActivity and the previous handler is not
		// called; NEW_TASK is needed because the start comes from the application context.
		if (Logger.isApplicationInDebugMode(this)) {
			String text = t.getName() + "\n" + e.getMessage() + "\n" + Log.getStackTraceString(e);
			System.out.println(text);
			startActivity(new Intent(this, ExceptionActivity.class).putExtra("exception", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityCreated: %s", GamesApplication.this.getClass().getName(), activity.getLocalClassName()));
		// Same lock as the one held while the resume and timer code iterate the list.
		synchronized (GamesApplication.this) {
			callbacks.add(activity);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityDestroyed: %s", GamesApplication.this.getClass().getName(), activity.getLocalClassName()));
		synchronized (GamesApplication.this) {
			callbacks.remove(activity);
		}
	}

	/** Stack of activities. Smallest index on bottom */
	private static List<Activity> callbacks = new ArrayList<Activity>();

	@Override
	public void onActivityResumed(final Activity act) {
		synchronized (GamesApplication.this) {
			GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityResumed: %s", GamesApplication.this.getClass().getName(), act.getLocalClassName()));
			paused = false;
			// Read before foreground is set, so the first resume, or the first after a background
			// report, fires the notifications once.
			boolean wasBackground = !foreground;
			foreground = true;

			// Cancelling the pending check means a pause then resume within 3 s, as when switching
			// activities, never reports background.
			if (pauseTimer != null) {
				pauseTimer.cancel();
				pauseTimer = null;
			}
			GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityResumed: %s, wasBackground: %s", GamesApplication.this.getClass().getName(), act.getLocalClassName(), wasBackground));
			if (wasBackground) {
				// went foreground
				try {
					onBecameForeground();
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (Activity activity : callbacks) {
					try {
						if (activity instanceof AppStateListener) {
							((AppStateListener) activity).onBecameForeground();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	public void onActivityPaused(final Activity activity) {
		synchronized (GamesApplication.this) {
			GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityPaused: %s", GamesApplication.this.getClass().getName(), activity.getLocalClassName()));
			// Checked when the timer fires: pause at t=0 with no resume, and at t=3000 foreground
			// && paused holds, so background is reported.
			paused = true;

			// Only one timer is kept, so a second pause restarts the 3 s wait.
			if (pauseTimer != null) {
				pauseTimer.cancel();
			}

			if (!isSpecialCase) {
				// report background only if no activity resumes within the delay
				pauseTimer = new Timer();
				pauseTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						synchronized (GamesApplication.this) {
							GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityPaused: %s, foreground: %s, paused: %s", getClass().getName(), activity.getLocalClassName(), foreground, paused));
							// If a resume came in between, paused is false and nothing is
							// reported.
							if (foreground && paused) {
								foreground = false;
								try {
									onBecameBackground();
								} catch (Exception e) {
									e.printStackTrace();
								}
								for (final Activity activity : GamesApplication.callbacks) {
									// The timer runs on its own thread, so listener calls are
									// posted to each activity's UI thread and take the same lock
									// there.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											synchronized (GamesApplication.this) {
												try {
													if (activity instanceof AppStateListener) {
														((AppStateListener) activity).onBecameBackground();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									});
								}
							}
						}
					}
				}, CHECK_DELAY);
			} else {
				// Only this one pause is skipped; the previous timer was already cancelled above.
				isSpecialCase = false;
			}
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityStarted: %s", GamesApplication.this.getClass().getName(), activity.getLocalClassName()));
	}

	@Override
	public void onActivityStopped(Activity activity) {
		GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityStopped: %s", GamesApplication.this.getClass().getName(), activity.getLocalClassName()));
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		//ignore
	}

	/**
	 * Hook run under the application lock on entering foreground; exceptions are printed and
	 * swallowed.
	 */
	protected void onBecameForeground() {
		//override
	}

	protected void onBecameBackground() {
		//override
	}

	/**
	 * True only when the given activity is the most recently created one still alive and the last
	 * event was a resume; an empty list gives false.
	 */
	public boolean isActivityRunning(Activity activity) {
		boolean running = false;

		if (callbacks.size() > 0) {
			Activity lastActivity = callbacks.get(callbacks.size() - 1);

			if (!paused && lastActivity == activity) {
				running = true;
			}
		}

		GamesApplicationInformationHelper.instance().log(String.format("(%s) isActivityRunning: %s (%s)", GamesApplication.this.getClass().getName(), running, activity.getLocalClassName()));

		return running;
	}

	public boolean isForeground() {
		return foreground;
	}

	/**
	 * Launches from the last tracked activity, so one must be alive or get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public void startActivityForResult(Intent intent, int code) {
		callbacks.get(callbacks.size() - 1).startActivityForResult(intent, code);
	}

	/**
	 * Same last-activity rule; returns false when SendIntentException is thrown, true otherwise.
	 */
	public boolean startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) {
		try {
			callbacks.get(callbacks.size() - 1).startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
