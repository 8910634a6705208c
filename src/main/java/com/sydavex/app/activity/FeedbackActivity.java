/*
 * Shows the feedback layout and does nothing else; it keeps no state and sets no listeners.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.sydavex.app.R;

public class FeedbackActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
	}
}
