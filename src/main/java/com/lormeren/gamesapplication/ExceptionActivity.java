/*
 * Shows the text passed in the "exception" intent extra, which GamesApplication fills with thread
 * name, message and stack trace, in one text view.
 */
package com.lormeren.gamesapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ExceptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exception_info);
		Intent intent = getIntent();
		String exception = intent.getStringExtra("exception");
		TextView tv = (TextView) findViewById(R.id.exception_text_view);
		tv.setText(exception);
	}

}
