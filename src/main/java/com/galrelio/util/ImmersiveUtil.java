package com.galrelio.util;

import android.view.View;
import android.view.Window;

/**
 * Sticky immersive mode: the window's content takes the whole screen, with the status and
 * navigation bars hidden until the user swipes them in for a moment.
 */
public class ImmersiveUtil {

	@SuppressWarnings("deprecation")
	public static void hideSystemUI(Window window) {
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
