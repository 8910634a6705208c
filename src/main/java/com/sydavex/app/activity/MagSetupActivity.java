/*
 * Shows five radio buttons for the "magnumber" setting and checks the one matching the stored
 * value. Tapping a button saves its value at once and closes the screen, so the caller shows the
 * new value when it resumes. Stored values 2 to 6 map in order to buttons 1 to 5. When onStop
 * finds no network connection, it cancels every notification through EarthquakePayloadReceiver.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydavex.app.R;
import app.database.PropertyStore;
import com.sydavex.app.service.EarthquakePayloadReceiver;
import app.util.AppUtils;

/**
 * Lets the user pick the magnitude stored under "magnumber".
 */
public class MagSetupActivity extends Activity {

	RadioButton magButton1;
	RadioButton magButton2;
	RadioButton magButton3;
	RadioButton magButton4;
	RadioButton magButton5;
	ImageView backIcon;
	TextView titleText;
	PropertyStore prefs;
	public int magNumber = 0;
	public int spareIndex = 0;

	/**
	 * Opens a new PropertyStore because the one from onCreate is closed right after reading. The
	 * store is closed before finish(), so it is not left open once the screen is gone.
	 */
	protected void saveMagNumber(int magnitude) {
		prefs = new PropertyStore(this);
		prefs.putProperty("magnumber", magnitude);
		prefs.close();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_mag);

		magButton1 = (RadioButton) findViewById(R.id.mag_button1);
		magButton2 = (RadioButton) findViewById(R.id.mag_button2);
		magButton3 = (RadioButton) findViewById(R.id.mag_button3);
		magButton4 = (RadioButton) findViewById(R.id.mag_button4);
		magButton5 = (RadioButton) findViewById(R.id.mag_button5);

		backIcon = (ImageView) findViewById(R.id.top_icon);
		backIcon.setImageResource(R.drawable.btn_back);

		findViewById(R.id.top_menu).setVisibility(View.GONE);
		findViewById(R.id.cust_line).setVisibility(View.VISIBLE);

		titleText = (TextView) findViewById(R.id.top_title_msg);
		titleText.setText(R.string.mag_title);

		findViewById(R.id.top_title)
				.setVisibility(View.GONE);
		findViewById(R.id.top_title_message)
				.setVisibility(View.VISIBLE);

		prefs = new PropertyStore(this);

		// When the key is absent, magNumber stays 0. The switch then takes its default branch and
		// checks button 1, the same button a stored 2 would check.
		if (prefs.getProperty("magnumber") != null) {
			magNumber = (Integer) prefs.getProperty("magnumber");
		}

		// Any value outside 2 to 6 also lands on default. A stored 7, for example, shows button 1
		// as checked.
		switch (magNumber) {
		case 2:
			magButton1.setChecked(true);
			break;
		case 3:
			magButton2.setChecked(true);
			break;
		case 4:
			magButton3.setChecked(true);
			break;
		case 5:
			magButton4.setChecked(true);
			break;
		case 6:
			magButton5.setChecked(true);
			break;
		default:
			magButton1.setChecked(true);
			break;
		}

		prefs.close();

		// Each button must save the value that the switch above maps back to it. Button n saves n
		// + 1, so button 3 saves 4 and is checked again when 4 is read.
		magButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveMagNumber(2);
			}
		});
		magButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveMagNumber(3);
			}
		});
		magButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveMagNumber(4);
			}
		});
		magButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveMagNumber(5);
			}
		});
		magButton5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveMagNumber(6);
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
		// Notifications are cleared only when isNetworkAvailable reports no connection. With a
		// connection, they are left in place.
		if (!AppUtils.isNetworkAvailable(this))
			EarthquakePayloadReceiver.cancelAllNotifications(this);
		super.onStop();
	}
}
