/*
 * Shows the app's version name and a tappable link inside the shared title-bar layout, and the
 * back icon closes the screen. No settings are read or written here. When onStop finds no network
 * connection, it cancels every notification through EarthquakePayloadReceiver, as the other setup
 * screens do.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavex.app.R;
import app.earthquake.model.AppConfig;
import com.sydavex.app.service.EarthquakePayloadReceiver;
import app.util.AppUtils;

public class VersionActivity extends Activity{

	ImageView backIcon;
	TextView titleText;
	TextView versionNumText;
	TextView getuiLinkText;
	public TextView ceicUrlText;
	public TextView getuiUrlText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);

		ceicUrlText = (TextView) findViewById(R.id.ceic_url);
		getuiUrlText = (TextView) findViewById(R.id.getui_url);		
		versionNumText = (TextView) findViewById(R.id.version_number);
		// The version name comes from AppConfig.VERSION_NAME, the same constant SetupActivity
		// shows in its version row.
		versionNumText.setText(AppConfig.VERSION_NAME);
		
		findViewById(R.id.top_menu).setVisibility(View.GONE);
		findViewById(R.id.cust_line).setVisibility(View.VISIBLE);

		titleText = (TextView) findViewById(R.id.top_title_msg);
		titleText.setText(R.string.version);

		findViewById(R.id.top_title)
				.setVisibility(View.GONE);
		findViewById(R.id.top_title_message)
				.setVisibility(View.VISIBLE);

		backIcon = (ImageView) findViewById(R.id.top_icon);
		backIcon.setImageResource(R.drawable.btn_back);

		getuiLinkText = (TextView) findViewById(R.id.getui_url);
		// Html.fromHtml turns the anchor markup into a link span with underlined text. That span
		// only responds to taps once the movement method below is set.
		getuiLinkText.setText(Html.fromHtml("<a href=\"http://www.igetui.com/\"><u>个推开放平台</u></a>"));
		// Without LinkMovementMethod the anchor would render underlined but could not be tapped;
		// this is what makes the Html link open.
		getuiLinkText.setMovementMethod(LinkMovementMethod.getInstance());
		
		backIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();

			}
		});
	}
	
	@Override
	protected void onStop() {
		// Clears notifications only when isNetworkAvailable is false.
		if (!AppUtils.isNetworkAvailable(this))
			EarthquakePayloadReceiver.cancelAllNotifications(this);
		super.onStop();
	}
	
}
