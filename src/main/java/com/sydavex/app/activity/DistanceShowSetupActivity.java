/*
 * Lets the user choose one of five distance values, 1000 to 5000, kept in PropertyStore under
 * "distancesetup". onCreate sets up the title bar, pre-checks the button matching the stored value
 * and gives each button a DistanceClickListener carrying that button's value. saveDistance writes
 * a value, closes the store and finishes the activity.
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

public class DistanceShowSetupActivity extends Activity {
	
	RadioButton distance1Button;
	RadioButton distance2Button;
	RadioButton distance3Button;
	RadioButton distance4Button;
	RadioButton distance5Button;
	PropertyStore settings;
	/**
	 * Holds the value read in onCreate; it stays 0 when nothing is stored, and the switch sends 0
	 * to its default case.
	 */
	public int distanceSetting = 0;

	public int pendingDistance = 0;
	
	ImageView backIcon;
	TextView titleText;
	
	/* 保存设置 */
	protected void saveDistance(int distance) {
		// Opens its own store and closes it before finish() ends the screen.
		settings = new PropertyStore(DistanceShowSetupActivity.this);
		settings.putProperty("distancesetup", distance );
		settings.close();
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_distance);
		distance1Button = (RadioButton) findViewById(R.id.distance_button1);
		distance2Button = (RadioButton) findViewById(R.id.distance_button2);
		distance3Button = (RadioButton) findViewById(R.id.distance_button3);
		distance4Button = (RadioButton) findViewById(R.id.distance_button4);
		distance5Button = (RadioButton) findViewById(R.id.distance_button5);
		
		backIcon = (ImageView) findViewById(R.id.top_icon);
		backIcon.setImageResource(R.drawable.btn_back);
		findViewById(R.id.top_menu).setVisibility(View.GONE);
		findViewById(R.id.cust_line).setVisibility(View.VISIBLE);
		
		titleText = (TextView) findViewById(R.id.top_title_msg);
		titleText.setText(R.string.distance_show_title);
		findViewById(R.id.top_title).setVisibility(View.GONE);
		findViewById(R.id.top_title_message).setVisibility(View.VISIBLE);
		
		settings = new PropertyStore(DistanceShowSetupActivity.this);
		if ( settings.getProperty("distancesetup") != null) {
			// The cast expects the stored object to be an Integer.
			distanceSetting = (Integer)settings.getProperty("distancesetup");
		}
		// Only exact matches check a specific button; any other value, such as 0 when unset or a
		// stored 2500, checks the 2000 button.
		switch (distanceSetting) {
			case 1000: distance1Button.setChecked(true); break;
			case 2000: distance2Button.setChecked(true); break;
			case 3000: distance3Button.setChecked(true); break;
			case 4000: distance4Button.setChecked(true); break;
			case 5000: distance5Button.setChecked(true); break;
			default: distance2Button.setChecked(true); break;
		}
		settings.close();
		
		distance1Button.setOnClickListener(new DistanceClickListener(this, 1000));
		distance2Button.setOnClickListener(new DistanceClickListener(this, 2000));
		distance3Button.setOnClickListener(new DistanceClickListener(this, 3000));
		distance4Button.setOnClickListener(new DistanceClickListener(this, 4000));
		distance5Button.setOnClickListener(new DistanceClickListener(this, 5000));
		backIcon.setOnClickListener(new BackClickListener(this));
	}
	
	@Override
	protected void onStop() {
		// When the activity stops while no network is available, all notifications from
		// EarthquakePayloadReceiver are cancelled; with network they are left in place.
		if (!AppUtils.isNetworkAvailable(this)) {
			EarthquakePayloadReceiver.cancelAllNotifications(this);
		}
		super.onStop();
	}
	
}
