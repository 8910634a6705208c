/*
 * Edits a do-not-disturb flag and time window, stored under "disturb_flag" as "0" or "1" and under
 * "disturb_time_range" as "HHmm-HHmm". onCreate loads both plus "cid", defaults the flag to "0",
 * and shows either the off layout or the on layout with its times. Clicks toggle the flag or open
 * one shared time picker, with pickerTarget set to 0 for start or 1 for end. On back, saveAndExit
 * either finishes at once or sends cid, flag and range in a Region as message 12 through
 * EarthquakeNotifier. The handler stores the values only on 999999.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.listener.BackClickListener;
import quake.mobile.core.listener.DisturbTimeSetListener;
import app.database.PropertyStore;
import app.earthquake.model.Region;
import app.notify.EarthquakeNotifier;

import com.sydavex.app.R;

public class DisturbModeActivity extends Activity implements View.OnClickListener {
    /**
     * Static handle to the live screen, cleared in onDestroy only while it still points at this
     * one, so a newer instance stays reachable.
     */
    public static DisturbModeActivity instance;

    public RelativeLayout onLayout;
    public RelativeLayout offLayout;

    public LinearLayout timeSettingLayout;
    public RelativeLayout startTimeLayout;
    public TextView startTimeText;
    public RelativeLayout endTimeLayout;
    public TextView endTimeText;
    public TimePickerDialog timePicker;
    /**
     * 0 when the picker was opened for the start time, 1 for the end; these are the same codes as
     * updateTimeText's target.
     */
    public int pickerTarget = 0;
    public int pickerStyle = 0;

    /**
     * Filled by updateTimeText and used to preset the picker; they stay 0 until a time has been
     * parsed.
     */
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;

    public String startTime;
    public String endTime;
    public String timeRange;
    /**
     * savedTimeRange and savedFlag hold the values read at open; saveAndExit compares the current
     * values with them to skip sending when nothing changed.
     */
    public String savedTimeRange;
    public String disturbFlag;
    public String savedFlag;
    
    public ProgressDialog progressDialog;
    /**
     * Read from storage and sent unchanged as the Region's province field.
     */
    public String cid;
    public boolean initiallyOff; //初始状态

    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Success (999999) saves flag and range locally before finishing, and failure
            // (1000000) finishes without saving, so stored values change only after a success
            // reply. Both are skipped once the activity is finishing.
            switch (message.what) {
                case 999999:
                    if (!isFinishing()) {
                        Toast.makeText(DisturbModeActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

                        PropertyStore.getInstance(DisturbModeActivity.this).putProperty("disturb_flag", disturbFlag);
                        PropertyStore.getInstance(DisturbModeActivity.this).putProperty("disturb_time_range", timeRange);

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        finish();
                    }
                    break;
                case 1000000:
                    if (!isFinishing()) {
                        Toast.makeText(DisturbModeActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        finish();
                    }
                    break;
            }
            return false;
        }
    });

    // Joins hour and minute into the HHmm form used in the stored time range.
    public static String formatTimeCode(DisturbModeActivity activity, int hour, int minute) {
        // Example: hour 7 and minute 5 give "0705".
        return activity.padTwoDigits(hour) + activity.padTwoDigits(minute);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disturb_mode);
        instance = this;

        ((TextView) findViewById(R.id.toolbar_title_textView)).setText("勿扰模式");
        findViewById(R.id.toolbar_left).setOnClickListener(new BackClickListener(this));
        
        onLayout = (RelativeLayout) findViewById(R.id.disturb_on);
        offLayout = (RelativeLayout) findViewById(R.id.disturb_off);

        timeSettingLayout = (LinearLayout) findViewById(R.id.disturb_time_setting_layout);
        startTimeLayout = (RelativeLayout) findViewById(R.id.disturb_start_time_layout);
        startTimeText = (TextView) findViewById(R.id.disturb_start_time_text_view);
        endTimeLayout = (RelativeLayout) findViewById(R.id.disturb_end_time_layout);
        endTimeText = (TextView) findViewById(R.id.disturb_end_time_text_view);
        
        pickerStyle = AlertDialog.THEME_HOLO_LIGHT;
        // Starts at 20:20 in 12-hour mode; each click later moves it to the current start or end
        // time before showing.
        timePicker = new TimePickerDialog(this, pickerStyle, new DisturbTimeSetListener(this), 20, 20 ,false);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在保存");
        progressDialog.setCancelable(false);

        onLayout.setOnClickListener(this);
        offLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        
        cid = (String)PropertyStore.getInstance(this).getProperty("cid");
        disturbFlag = (String)PropertyStore.getInstance(this).getProperty("disturb_flag");
        timeRange = (String)PropertyStore.getInstance(this).getProperty("disturb_time_range");
        //init default values
        if (TextUtils.isEmpty(disturbFlag)) {
            disturbFlag = "0";
        }
        // A null range becomes "", so later equals and substring paths work on a real string and
        // isEmpty marks "no stored window".
        if (TextUtils.isEmpty(timeRange)) {
            timeRange = "";
        }
        savedFlag = disturbFlag;
        savedTimeRange = timeRange;

        if (Integer.parseInt(savedFlag)==0) {
            initiallyOff = true;
            offLayout.setVisibility(View.VISIBLE);
            onLayout.setVisibility(View.GONE);
            timeSettingLayout.setVisibility(View.GONE);
        }else if (Integer.parseInt(disturbFlag)==1) {
            initiallyOff = false;
            offLayout.setVisibility(View.GONE);
            onLayout.setVisibility(View.VISIBLE);
            timeSettingLayout.setVisibility(View.VISIBLE);
            // A flag of "1" requires a range in HHmm-HHmm form: for "2300-0800", substring(0, 4)
            // gives "2300" and substring(5, 9) gives "0800", skipping the dash.
            startTime = timeRange.substring(0, 4);
            endTime = timeRange.substring(5, 9);
            startTimeText.setText(updateTimeText(0, startTime));
            endTimeText.setText(updateTimeText(1, endTime));
        }
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // saveAndExit finishes itself, after the server's reply when there is a change.
        saveAndExit();
    }

    @Override
    public void onClick(View v) {
        // Clicking the visible on layout sets the flag to "0", and clicking the off layout sets it
        // to "1"; each click swaps which of the two is shown.
        switch (v.getId()) {
            case R.id.disturb_on:
                disturbFlag = "0";
                onLayout.setVisibility(View.GONE);
                offLayout.setVisibility(View.VISIBLE);
                timeSettingLayout.setVisibility(View.GONE);
                break;
            case R.id.disturb_off:
                disturbFlag = "1";
                onLayout.setVisibility(View.VISIBLE);
                offLayout.setVisibility(View.GONE);
                timeSettingLayout.setVisibility(View.VISIBLE);
                // initiallyOff ensures times are loaded only on the first switch to "1". With no
                // stored range the default window is 23:00 to 08:00.
                if (initiallyOff) {
                    initiallyOff = false;
                    if (TextUtils.isEmpty(timeRange)) {
                        startTime = "2300";
                        endTime = "0800";
                        timeRange = startTime + "-" + endTime;
                    }else {
                        startTime = timeRange.substring(0, 4);
                        endTime = timeRange.substring(5, 9);
                    }
                    startTimeText.setText(updateTimeText(0, startTime));
                    endTimeText.setText(updateTimeText(1, endTime));
                }
                break;
            case R.id.disturb_start_time_layout:
                pickerTarget = 0;
                // The picker is preset from the hour and minute fields, so it opens on the time
                // currently shown.
                timePicker.updateTime(startHour, startMinute);
                timePicker.show();
                break;
            case R.id.disturb_end_time_layout:
                pickerTarget = 1;
                timePicker.updateTime(endHour, endMinute);
                timePicker.show();
                break;
            default:
                break;
        }
    }

    /**
     * Parses an HHmm string, records it into the start (target 0) or end (target 1) fields, and
     * returns display text; "2300" with target 0 sets startHour 23 and startMinute 0 and returns
     * "晚上11:00".
     */
    public final String updateTimeText(int target, String time) {
        int h = Integer.parseInt(time.substring(0, 2));
        int m = Integer.parseInt(time.substring(2, 4));
        if (target == 0) {
            startHour = h;
            startMinute = m;
        } else if (target == 1) {
            endHour = h;
            endMinute = m;
        }
        return formatPeriod(h) + ":" + padTwoDigits(m);
    }

    /**
     * Turns an hour from 0 to 24 into a period prefix plus a 12-hour number, and prefixes ending
     * in "0" pad single digits: 3 gives "凌晨03", 15 gives "下午03", 20 gives "晚上08", and 12 stays
     * "早上12".
     */
    public final String formatPeriod(int hour) {
        String period = "";
        if (hour>=0 && hour<=5) {
            period += "凌晨0";
        }else if (hour>=6 && hour<=9) {
            period += "早上0";
        }else if (hour>=10 && hour<=12) {
            period += "早上";
        }else if (hour>=13 && hour<=17) {
            hour -= 12;
            period += "下午0";
        }else if (hour>=18 && hour<=21) {
            hour -= 12;
            period += "晚上0";
        }else if (hour>=22 && hour<=24) {
            hour -= 12;
            period += "晚上";
        }
        return period + hour;
    }

    public final String padTwoDigits(int digit) {
        return (digit < 10) ? "0" + digit : digit +"";
    }

    /**
     * Off to off closes at once. Off to on sends the picked window, and on to off sends the old
     * saved window with flag "0". On to on closes only if the rebuilt range equals the saved one,
     * such as "2300-0800" left untouched. Any other pair matches no branch, so the screen stays
     * open.
     */
    public final void saveAndExit() {
        if ("0".equals(savedFlag) && "0".equals(disturbFlag)) {
            finish();
        } else if ("0".equals(savedFlag) && "1".equals(disturbFlag)) {
            timeRange = startTime + "-" + endTime;
            submitSettings();
        } else if ("1".equals(savedFlag) && "0".equals(disturbFlag)) {
            timeRange = savedTimeRange;
            submitSettings();
        } else if ("1".equals(savedFlag) && "1".equals(disturbFlag)) {
            timeRange = startTime + "-" + endTime;
            if (savedTimeRange.equals(timeRange)) {
                finish();
            } else {
                submitSettings();
            }
        }
    }
    
    /**
     * The Region's province, city and district fields carry cid, flag and range; the dialog is
     * dismissed only in the handler, on 999999 or 1000000.
     */
    public final void submitSettings() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        
        Region region = new Region();
        region.province = cid;
        region.city = disturbFlag;
        region.district = timeRange;

        Message message = Message.obtain();
        message.what = 12;
        message.obj = region;
        EarthquakeNotifier.getInstance().dispatchMessage(message);
    }
}
