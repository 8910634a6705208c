/*
 * Shows five choices for the "shownumber" count: 10, 20, 50, 100 and 200. It marks the stored one
 * as checked, and a tap stores the new count and closes the screen. The store is opened and closed
 * once for the initial read and once again inside each save. When onStop finds the device offline,
 * it cancels notifications through EarthquakePayloadReceiver.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydavex.app.R;
import app.database.PropertyStore;
import com.sydavex.app.service.EarthquakePayloadReceiver;
import app.util.AppUtils;

/**
 * Lets the user pick how many earthquakes to show ("shownumber").
 */
public class NumberSetupActivity extends Activity {

	RadioButton numButton1;
	RadioButton numButton2;
	RadioButton numButton3;
	RadioButton numButton4;
	RadioButton numButton5;
	LinearLayout numberBackground;
	ImageView backIcon;
	TextView titleText;

	PropertyStore prefs;

	public int spareIndex = 0;
	public int showNumber = 0;

	/**
	 * Writes through a new PropertyStore, since the one used in onCreate is already closed. The
	 * activity finishes right after the write, so only one value is saved per visit.
	 */
	protected void saveShowNumber(int count) {
		prefs = new PropertyStore(this);
		prefs.putProperty("shownumber", count);
		prefs.close();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_number);

		numButton1 = (RadioButton) findViewById(R.id.num_button1);
		numButton2 = (RadioButton) findViewById(R.id.num_button2);
		numButton3 = (RadioButton) findViewById(R.id.num_button3);
		numButton4 = (RadioButton) findViewById(R.id.num_button4);
		numButton5 = (RadioButton) findViewById(R.id.num_button5);
		numberBackground = (LinearLayout) findViewById(R.id.show_number_bkg);

		backIcon = (ImageView) findViewById(R.id.top_icon);
		backIcon.setImageResource(R.drawable.btn_back);

		findViewById(R.id.top_menu).setVisibility(View.GONE);
		findViewById(R.id.cust_line).setVisibility(View.VISIBLE);

		titleText = (TextView) findViewById(R.id.top_title_msg);
		titleText.setText(R.string.show_num_title);

		findViewById(R.id.top_title)
				.setVisibility(View.GONE);
		findViewById(R.id.top_title_message)
				.setVisibility(View.VISIBLE);

		prefs = new PropertyStore(this);

		// A missing "shownumber" key leaves showNumber at 0, which falls through to the default
		// case.
		if (prefs.getProperty("shownumber") != null) {
			showNumber = (Integer) prefs.getProperty("shownumber");
		}

		// Unlike the magnitude screens, the default here checks button 4, which means 100. This
		// matches the 100 that SetupActivity.refreshView shows when "shownumber" is absent. An
		// unknown stored value such as 30 also checks button 4.
		switch (showNumber) {
		case 10:
			numButton1.setChecked(true);
			break;
		case 20:
			numButton2.setChecked(true);
			break;
		case 50:
			numButton3.setChecked(true);
			break;
		case 100:
			numButton4.setChecked(true);
			break;
		case 200:
			numButton5.setChecked(true);
			break;
		default:
			numButton4.setChecked(true);
			break;
		}

		prefs.close();

		// The value each button saves must match its case above. Button 1 saves 10 and is checked
		// when 10 is read back, and so on up to button 5 with 200.
		numButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveShowNumber(10);
			}
		});
		numButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveShowNumber(20);
			}
		});
		numButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveShowNumber(50);
			}
		});
		numButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveShowNumber(100);
			}
		});
		numButton5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveShowNumber(200);
			}
		});
		backIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

	}
	
	@Override
	protected void onStop() {
		// The notification clearing runs only when isNetworkAvailable reports no connection.
		if (!AppUtils.isNetworkAvailable(this))
			EarthquakePayloadReceiver.cancelAllNotifications(this);
		super.onStop();
	}
	
}
