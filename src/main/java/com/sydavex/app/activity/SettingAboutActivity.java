/*
 * Builds the About screen. It shows AppConfig.VERSION_NAME, underlines two link texts and wires
 * the screen's click handlers. The two links open a fixed web address through a system app
 * chooser, and the feedback item starts FeedbackActivity. Tapping the version text only shows a
 * long toast with the update_checking string, and the left toolbar icon closes the screen.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.earthquake.model.AppConfig;

import com.sydavex.app.R;

public class SettingAboutActivity extends Activity{
	public TextView ceicHrefView;
	public TextView getuiHrefView;
	public TextView versionView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		
		ceicHrefView =  (TextView) this.findViewById(R.id.tv_ceic_href);
		getuiHrefView = (TextView) this.findViewById(R.id.tv_getui_href);
		versionView = (TextView) this.findViewById(R.id.tv_ceic_version_checking);
		versionView.setText(AppConfig.VERSION_NAME);
		// setFlags replaces all paint flags with underline alone, so any other flags the paint had
		// are cleared.
		getuiHrefView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ceicHrefView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		TextView textView = (TextView) this.findViewById(R.id.toolbar_title_textView);
	    textView.setText("关于地震速报");
	    ImageView imageView = (ImageView) this.findViewById(R.id.toolbar_left);
		// init stores the activity and returns the listener, so it is created and registered in
		// one expression.
		imageView.setOnClickListener(new OnClickListener() {
			private SettingAboutActivity aboutActivity;
			
			public OnClickListener init(SettingAboutActivity instance) {
				aboutActivity = instance;
				return this;
			}
			@Override
			public void onClick(View arg0) {
				aboutActivity.finish();
			}
		}.init(this));
		ceicHrefView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.ceic.ac.cn"));
				// A chooser with a null title shows the app list on every tap instead of going
				// straight to a default browser.
				Intent it = Intent.createChooser(intent,null);
				startActivity(it);
			}
		});
		getuiHrefView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.getui.com"));
				Intent it = Intent.createChooser(intent,null);
				startActivity(it);
			}
		});
		this.findViewById(R.id.tv_ceic_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(SettingAboutActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
		});
		// The same view that shows the version name is the tap target. No check runs here; it only
		// shows the toast.
		this.findViewById(R.id.tv_ceic_version_checking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast toast = Toast.makeText(getApplicationContext(), R.string.update_checking, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
}
