/*
 * Finishes itself at once and, when destroyed, ends the whole process with System.exit(0).
 */
package com.galrelio.util;

import android.app.Activity;
import android.os.Bundle;

public class LocaleCloseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.exit(0);
	}
}
