/*
 * Starts ExceptionActivity with an exception string in its "exception" extra and checks that the
 * activity's text view shows that string exactly.
 */
package com.lormeren.gamesapplication;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Robolectric runs this with the plain platform Application instead of the one the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExceptionActivityTest {

	@Test
	public void showsTheExceptionItIsGiven() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExceptionActivity.class)
				.putExtra("exception", "java.lang.IllegalStateException: boom");
		// setup() takes the activity through create, start and resume, so the text is set before
		// it is read.
		ExceptionActivity activity = Robolectric.buildActivity(ExceptionActivity.class, intent).setup().get();
		TextView text = activity.findViewById(R.id.exception_text_view);
		assertEquals("java.lang.IllegalStateException: boom", text.getText().toString());
	}
}
