/*
 * Presents six radio buttons for the "magsetup" level. It checks the button matching the stored
 * value and writes the tapped value straight back. Levels 2 to 7 map in order to buttons 1 to 6,
 * and every tap saves and then finishes. SetupActivity re-reads the value in its onResume, which
 * is how the new level reaches the summary screen. As on the sibling screens, onStop cancels
 * notifications only while the device is offline.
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
 * Lets the user pick the magnitude level stored under "magsetup" (2 to 7).
 */

public class MagShowSetupActivity extends Activity {

	RadioButton magButton1;
	RadioButton magButton2;
	RadioButton magButton3;
	RadioButton magButton4;
	RadioButton magButton5;
	RadioButton magButton6;
	ImageView backIcon;
	TextView titleText;
	PropertyStore prefs;
	public int magSetup = 0;
	public int spareIndex = 0;
	

	/**
	 * Uses a fresh store because the one opened in onCreate is closed after the initial read.
	 * Closing happens before finish(), so no store stays open after the screen ends.
	 */
	protected void saveMagSetup(int level) {
		prefs = new PropertyStore(this);
		prefs.putProperty("magsetup", level);
		prefs.close();
		finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_mag);

		magButton1 = (RadioButton) findViewById(R.id.mag_button1);
		magButton2 = (RadioButton) findViewById(R.id.mag_button2);
		magButton3 = (RadioButton) findViewById(R.id.mag_button3);
		magButton4 = (RadioButton) findViewById(R.id.mag_button4);
		magButton5 = (RadioButton) findViewById(R.id.mag_button5);
		magButton6 = (RadioButton) findViewById(R.id.mag_button6);
		
		backIcon = (ImageView) findViewById(R.id.top_icon);
		backIcon.setImageResource(R.drawable.btn_back);

		findViewById(R.id.top_menu).setVisibility(View.GONE);
		findViewById(R.id.cust_line).setVisibility(View.VISIBLE);

		titleText = (TextView) findViewById(R.id.top_title_msg);
		titleText.setText(R.string.mag_show_title);

		findViewById(R.id.top_title)
				.setVisibility(View.GONE);
		findViewById(R.id.top_title_message)
				.setVisibility(View.VISIBLE);


		prefs = new PropertyStore(this);

		// When the key is absent, magSetup keeps its initial 0. The switch below then falls
		// to its default branch.
		if (prefs.getProperty("magsetup") != null) {
			magSetup = (Integer) prefs.getProperty("magsetup");
		}

		// Each level n from 2 to 7 checks button n − 1. Any other value, such as 8 or a negative
		// number, checks button 1, just as a stored 2 would. On screen the two cannot be told
		// apart.
		switch (magSetup) {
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
		case 7:
			magButton6.setChecked(true);
			break;
		default:
			magButton1.setChecked(true);
			break;
		}

		prefs.close();

		// Every button saves its index plus one, the inverse of the switch above. Changing either
		// side alone would make a saved level reopen with the wrong button checked.
		magButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveMagSetup(2);
			}
		});
		magButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveMagSetup(3);
			}
		});
		magButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveMagSetup(4);
			}
		});
		magButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveMagSetup(5);
			}
		});
		magButton5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveMagSetup(6);
			}
		});
		magButton6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveMagSetup(7);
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
		// Only clears notifications when isNetworkAvailable is false. Online, the stop passes
		// straight to super.onStop().
		if (!AppUtils.isNetworkAvailable(this))
			EarthquakePayloadReceiver.cancelAllNotifications(this);
		super.onStop();
	}
	

}
