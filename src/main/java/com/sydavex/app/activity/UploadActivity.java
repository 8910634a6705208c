/*
 * Collects a user's report of felt shaking and hands it to EarthquakeNotifier as a JSON message.
 * onCreate wires the views. Three toggle boxes set the bit flags feel1, feel2 and feel3, the seek
 * bar sets level, and the commit button combines them with the note text. While the screen exists,
 * its ActivityHandler is installed as the notifier's uiHandler, and onDestroy sets that field back
 * to null.
 */
package com.sydavex.app.activity;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.earthquake.model.AppConfig;
import app.earthquake.model.AppState;
import app.notify.EarthquakeNotifier;
import app.ui.listener.ActivityHandler;

import com.sydavex.app.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends Activity {
	public static final int DEFAULT_INDEX = 0;
	public SeekBar feelSeekBar;
	public TextView feelChangeTextView;
	public Button commitButton;
	public EditText recommendEditText;
	public TextView customCheckBox1, customCheckBox2, customCheckBox3;
	public Drawable checkDrawable;
	public Drawable uncheckDrawable;
	/**
	 * Each flag holds either 0 or its own bit value (1, 2 or 4). OR-ing them in the commit handler
	 * gives a value from 0 to 7 that names exactly which boxes are ticked.
	 */
	public int feel1, feel2, feel3;
	/**
	 * Severity chosen on the seek bar, from 0 to 3. onCreate starts it at 1, so a report sent
	 * without moving the bar counts as level 1.
	 */
	public int level;
	/**
	 * These flags track which boxes are ticked. Each click flips the flag and swaps the box's
	 * drawable to match.
	 */
	public boolean checked1, checked2, checked3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		level = 1;

		// The handler is built on the application's main looper and given to the notifier.
		// Messages the notifier sends to it while this screen is open are therefore handled on the
		// UI thread.
		handler = new ActivityHandler(this, AppState.appContext.getMainLooper());
		EarthquakeNotifier.getInstance().uiHandler = handler;

		TextView titleView = (TextView) findViewById(R.id.toolbar_title_textView);
		titleView.setText(getString(R.string.upload_title_text));
		ImageView toolbarLeft = (ImageView) findViewById(R.id.toolbar_left);
		toolbarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		feel3 = 0;
		feel2 = 0;
		feel1 = 0;
		checked3 = false;
		checked2 = false;
		checked1 = false;
		// setCompoundDrawables draws nothing unless the drawable has bounds. Both drawables get
		// bounds equal to their minimum size once here, and all three boxes share them.
		checkDrawable = getResources().getDrawable(R.drawable.checkbox_check);
		checkDrawable.setBounds(0, 0, checkDrawable.getMinimumWidth(),
				checkDrawable.getMinimumHeight());
		uncheckDrawable = getResources().getDrawable(
				R.drawable.checkbox_unchecked);
		uncheckDrawable.setBounds(0, 0, uncheckDrawable.getMinimumWidth(),
				uncheckDrawable.getMinimumHeight());
		feelChangeTextView = (TextView) findViewById(R.id.feel_change_textView);
		feelSeekBar = (SeekBar) findViewById(R.id.uplode_seekBar);
		recommendEditText = (EditText) findViewById(R.id.upload_editText);
		commitButton = (Button) findViewById(R.id.commit_upload);
		customCheckBox1 = (TextView) findViewById(R.id.upload_custom_cheakBox1);
		customCheckBox2 = (TextView) findViewById(R.id.upload_custom_cheakBox2);
		customCheckBox3 = (TextView) findViewById(R.id.upload_custom_cheakBox3);

		customCheckBox1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicking an unticked box shows the check mark and sets its bit. Clicking a
				// ticked box restores the empty mark and clears the bit. true ^ checked1 inverts
				// the flag in both branches.
				if (!checked1) {
					customCheckBox1.setCompoundDrawables(checkDrawable, null,
							null, null);
					feel1 = 1;
					checked1 = true ^ checked1;
				} else {
					customCheckBox1.setCompoundDrawables(uncheckDrawable, null,
							null, null);
					feel1 = 0;
					checked1 = true ^ checked1;
				}
			}
		});

		customCheckBox2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!checked2) {
					customCheckBox2.setCompoundDrawables(checkDrawable, null,
							null, null);
					// The second box contributes bit value 2.
					feel2 = 2;
					checked2 = true ^ checked2;
				} else {
					customCheckBox2.setCompoundDrawables(uncheckDrawable, null,
							null, null);
					feel2 = 0;
					checked2 = true ^ checked2;
				}
			}
		});

		customCheckBox3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!checked3) {
					customCheckBox3.setCompoundDrawables(checkDrawable, null,
							null, null);
					// The third box contributes bit value 4, so ticking all three boxes gives feel
					// 7.
					feel3 = 4;
					checked3 = true ^ checked3;
				} else {
					customCheckBox3.setCompoundDrawables(uncheckDrawable, null,
							null, null);
					feel3 = 0;
					checked3 = true ^ checked3;
				}
			}
		});

		findViewById(R.id.upload_Relativelayout).requestFocus();
		// Touching anywhere on the root layout pulls focus back to it and hides the soft keyboard,
		// using the note field's window token. Returning true consumes the touch.
		findViewById(R.id.upload_Relativelayout).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						findViewById(R.id.upload_Relativelayout)
								.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								recommendEditText.getWindowToken(), 0);
						return true;
					}
				});
		
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network, the click only shows a short toast and sends nothing. The
				// boxes, level and note keep their values for a later try.
				boolean isNet = AppUtils.isNetworkAvailable(UploadActivity.this);
				if (!isNet) {
					Toast.makeText(UploadActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
					return;
				}
				// Example: boxes 1 and 3 ticked give 1 | 0 | 4 = 5.
				feel = feel1 | feel2 | feel3;
				try {
					String note = recommendEditText.getText().toString();
					// The note is cut to AppConfig.maxNoteLength characters. Shorter text is sent
					// unchanged.
					if (note.length() > AppConfig.maxNoteLength) {
						note = note.substring(0, AppConfig.maxNoteLength);
					}
					// The message has what = 2 and carries a JSONObject with level, feel and the
					// trimmed note under the key recommand. For example, level 2, boxes 1 and 3
					// and note "ok" give {"level":2,"feel":5,"recommand":"ok"}.
					JSONObject dataObject = new JSONObject();
					dataObject.put("level", level);
					dataObject.put("feel", feel);
					dataObject.put("recommand", note);
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = dataObject;
					EarthquakeNotifier.getInstance().dispatchMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		feelSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar arg0) {
					}

					public void onStartTrackingTouch(SeekBar arg0) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Progress maps to four bands: below 20 is level 0, 20 to 44 is level 1,
						// 45 to 69 is level 2, and 70 and up is level 3. For example, progress 50
						// fails the first two tests and gives level 2 with the clear-feel text.
						if (seekBar.getProgress() < 20) {
							feelChangeTextView
									.setText(getString(R.string.upload_nofeelmag_text));
							level = 0;
						} else if (seekBar.getProgress() < 45) {
							feelChangeTextView
									.setText(getString(R.string.upload_slightfeelmag_text));
							level = 1;
						} else if (seekBar.getProgress() < 70) {
							feelChangeTextView
									.setText(R.string.upload_clearfeelmag_text);
							level = 2;
						} else {
							feelChangeTextView
									.setText(R.string.upload_strongfeelmag_text);
							level = 3;
						}
					}
				});
	}
	
	public Handler handler;
	private ArrayList<String> districtList = new ArrayList<String>();
	private ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * Combined bit mask of the ticked boxes, recomputed from feel1, feel2 and feel3 on each
	 * commit.
	 */
	public int feel = 0;

	@Override
	public void onDestroy() {
		// Undoes the assignment made in onCreate. A later UploadActivity installs its own handler.
		EarthquakeNotifier.getInstance().uiHandler = null;
		super.onDestroy();
	}
}
