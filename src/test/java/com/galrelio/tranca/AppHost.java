package com.galrelio.tranca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of the system's activity manager for the app under Robolectric: starts the activities the
 * app asks for, keeps them in a back stack, finishes them, hands results back and keeps the main looper going.
 * Used by the start runner and by the tests that run the app from its launcher.
 */
public class AppHost {

	private static class Entry {
		final ActivityController<? extends Activity> controller;
		int requestCode;
		Intent request;
		Entry resultTo;
		boolean paused, stopped;

		Entry(ActivityController<? extends Activity> controller, int requestCode, Intent request, Entry resultTo) {
			this.controller = controller;
			this.requestCode = requestCode;
			this.request = request;
			this.resultTo = resultTo;
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	private final List<Intent> outside = new ArrayList<>();

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity as the launcher would. */
	public <T extends Activity> T launch(Class<T> activity) {
		start(new Intent(Intent.ACTION_MAIN).setClass(app(), activity).addCategory(Intent.CATEGORY_LAUNCHER), -1);
		settle();
		return activity.cast(top());
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public List<Activity> activities() {
		List<Activity> list = new ArrayList<>();
		for (Entry e : stack) {
			list.add(e.controller.get());
		}
		return list;
	}

	/** Intents the app started that no activity of its own answers (store pages, web links, share sheets). */
	public List<Intent> outsideIntents() {
		return outside;
	}

	/** Runs the main looper for the given time, in small steps, letting real threads work in between. */
	public void run(Duration time) {
		long steps = Math.max(1, time.toMillis() / 20);
		for (long i = 0; i < steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			settle();
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Runs what is due on the main looper and carries out the starts and finishes it asked for. */
	public void settle() {
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!startRequested() && !finishRequested()) {
				return;
			}
		}
	}

	private boolean startRequested() {
		List<ShadowActivity.IntentForResult> started = new ArrayList<>();
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(app()).getNextStartedActivityForResult()) != null) {
			started.add(0, next);
		}
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// the same starts, without their request codes
		}
		for (ShadowActivity.IntentForResult s : started) {
			start(s.intent, s.requestCode);
		}
		return !started.isEmpty();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			component = intent.resolveActivity(app().getPackageManager());
		}
		Class<? extends Activity> cls = null;
		try {
			if (component != null && component.getPackageName().equals(app().getPackageName())) {
				cls = (Class<? extends Activity>) Class.forName(component.getClassName());
			}
		} catch (ClassNotFoundException e) {
			cls = null;
		}
		if (cls == null) {
			outside.add(intent);
			return;
		}
		int flags = intent.getFlags();
		// as on a device, the activities cleared pause now and stop only once the new top is resumed
		List<Entry> cleared = new ArrayList<>();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
			while (!stack.isEmpty()) {
				cleared.add(stack.remove(stack.size() - 1));
			}
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			int at = -1;
			for (int i = stack.size() - 1; i >= 0 && at < 0; i--) {
				if (stack.get(i).controller.get().getClass() == cls) {
					at = i;
				}
			}
			if (at >= 0) {
				while (stack.size() > at + 1) {
					cleared.add(stack.remove(stack.size() - 1));
				}
				if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
					Entry e = stack.get(at);
					cleared.forEach(AppHost::pause);
					e.controller.newIntent(intent);
					bringBack(e);
					cleared.forEach(this::destroy);
					return;
				}
				cleared.add(stack.remove(at));
			}
		}
		cleared.forEach(AppHost::pause);
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			pause(below);
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		Entry entry = new Entry(c, requestCode, intent, below);
		if ((flags & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && below != null) {
			// the starter's result target passes to the new activity
			entry.requestCode = below.requestCode;
			entry.request = below.request;
			entry.resultTo = below.resultTo;
			below.requestCode = -1;
		}
		stack.add(entry);
		c.setup();
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
		cleared.forEach(this::destroy);
	}

	private static void pause(Entry e) {
		if (!e.paused) {
			e.controller.pause();
			e.paused = true;
		}
	}

	private void bringBack(Entry e) {
		if (e.stopped) {
			e.controller.restart();
		}
		if (e.paused) {
			e.controller.resume();
		}
		e.paused = e.stopped = false;
	}

	private boolean finishRequested() {
		boolean any = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.controller.get().isFinishing()) {
				continue;
			}
			any = true;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			ShadowActivity finished = shadowOf(e.controller.get());
			// as on a device: the finishing one pauses, the one below gets its result and comes back, and only
			// then the finishing one stops and is destroyed, so the app doesn't go to the background between
			pause(e);
			if (e.requestCode >= 0 && stack.contains(e.resultTo)) {
				// through the starter's dispatch, so that a fragment that asked gets it
				shadowOf(e.resultTo.controller.get()).receiveResult(e.request, finished.getResultCode(), finished.getResultIntent());
			}
			if (wasTop && !stack.isEmpty()) {
				bringBack(stack.get(stack.size() - 1));
			}
			destroy(e);
		}
		return any;
	}

	private void destroy(Entry e) {
		pause(e);
		if (!e.stopped) {
			e.controller.stop();
		}
		e.controller.destroy();
	}
}
