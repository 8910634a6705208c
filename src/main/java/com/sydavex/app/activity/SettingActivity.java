/*
 * Runs the settings screen. onCreate reads each stored value from PropertyStore, draws it through
 * the update and refresh methods, and attaches click listeners that receive this activity. Each
 * on/off setting is a pair of views: a value equal to DEFAULT_OFF shows the off view, and any
 * other value shows the on view. Value pickers open in SelectValueActivity with a request code.
 * onActivityResult maps the returned index to a stored value and rewrites the matching label.
 * onResume refreshes the do-not-disturb text, and onDestroy sends message 3 to MainActivity's
 * handler.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.listener.VibrateOffListener;
import app.ui.listener.VibrateOnListener;
import app.ui.listener.DisturbModeOpenListener;
import app.ui.listener.GetuiOffListener;
import app.ui.listener.GetuiOnListener;
import app.ui.listener.MagnitudeSelectListener;
import app.ui.listener.NumberSelectListener;
import app.ui.listener.DateSelectListener;
import app.ui.listener.MarkOffListener;
import app.ui.listener.MarkOnListener;
import app.ui.listener.ResetDefaultListener;
import app.ui.listener.CustomPushOffListener;
import app.ui.listener.CustomPushOnListener;
import app.ui.listener.SoundOnListener;
import app.ui.listener.SoundOffListener;
import app.database.PropertyStore;

import com.sydavex.app.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends Activity {
    /**
     * Stored switch value that means off. Every update method compares against it, so any other
     * number, such as 1, counts as on.
     */
    public static final int DEFAULT_OFF = 0;
    /**
     * Set first in onCreate. The refresh methods and onActivityResult read and write through it,
     * so they rely on onCreate having run.
     */
    public PropertyStore prefs;
    /**
     * Set in onCreate and written in onResume. Android runs onResume after onCreate, so the field
     * is non-null there.
     */
    public TextView disturbStatusView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PropertyStore.getInstance(this);
        // The layout must be set before any findViewById below, including the calls inside the
        // update and refresh methods.
        setContentView(R.layout.activity_setting);

        TextView titleView = findViewById(R.id.toolbar_title_textView);
        titleView.setText("设置");

        ImageView toolbarLeftImg = findViewById(R.id.toolbar_left);
        toolbarLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        disturbStatusView = this.findViewById(R.id.tv_disturb_switch_status);
        // The stored value is unboxed straight to int, so custompush must hold an Integer. The
        // same holds for sound and vibrate below.
        int customPush = (int) prefs.getProperty("custompush");
        updateCustomSwitch(customPush);
        refreshPushSettings();
        /*
         *声音开关
         */
        int sound = (int) prefs.getProperty("sound");
        updateSoundSwitch(sound);
        /*
         *震动开关
         */
        int vibrate = (int) prefs.getProperty("vibrate");
        updateShakingSwitch(vibrate);
        // 设置特定地点地震预警
        refreshCareCity();

        // Each switch's _on view, visible while the setting is on, gets the listener named Off,
        // and the _off view gets the one named On. Sound, vibrate, getui and mark below are wired
        // the same way.
        this.findViewById(R.id.custom_on).setOnClickListener(new CustomPushOffListener(this));
        this.findViewById(R.id.custom_off).setOnClickListener(new CustomPushOnListener(this));
        // 开关监听 声音开
        this.findViewById(R.id.sound_off).setOnClickListener(new SoundOnListener(this));
        // 开关监听 声音关
        this.findViewById(R.id.sound_on).setOnClickListener(new SoundOffListener(this));
        // 开关监听 震动开
        this.findViewById(R.id.shaking_off).setOnClickListener(new VibrateOnListener(this));
        // 开关监听 震动关
        this.findViewById(R.id.shaking_on).setOnClickListener(new VibrateOffListener(this));
        // 免打扰模式
        this.findViewById(R.id.rl_disturb_model).setOnClickListener(new DisturbModeOpenListener(this));
        // 开关监听 个推关
        this.findViewById(R.id.getui_on).setOnClickListener(new GetuiOffListener(this));
        // 开关监听 个推开
        this.findViewById(R.id.getui_off).setOnClickListener(new GetuiOnListener(this));
        // Drawn before its three row listeners are attached. It also sets the mark switch views
        // through updateMagnSwitch.
        refreshShowSettings();
        this.findViewById(R.id.rl_show_magn).setOnClickListener(new MagnitudeSelectListener(this));
        this.findViewById(R.id.rl_show_number).setOnClickListener(new NumberSelectListener(this));
        this.findViewById(R.id.rl_show_date).setOnClickListener(new DateSelectListener(this));

        //开
        this.findViewById(R.id.magn_on).setOnClickListener(new MarkOffListener(this));
        //关
        this.findViewById(R.id.magn_off).setOnClickListener(new MarkOnListener(this));

        //到底部重置按钮
        this.findViewById(R.id.tv_setting_reset).setOnClickListener(new ResetDefaultListener(this));

        // Unlike the keys read above, 3rd_getui may be absent. In that case the getui views keep
        // the visibility the layout gives them.
        Object getuiSwitch = prefs.getProperty("3rd_getui");
        if (getuiSwitch != null) {
            int status = (int) getuiSwitch;
            updateGetuiSwitch(status);
        }
    }

    /**
     * Fills the three display rows from showmagrank, shownum and showdate by formatting each
     * number into its string template, then draws the mark switch. A magnitude of 0 is shown as
     * the "all" string instead, so a stored 0 never appears as a number.
     */
    public final void refreshShowSettings() {
        int magVal = (Integer) prefs.getProperty("showmagrank");
        int numVal = (Integer) prefs.getProperty("shownum");
        int dateVal = (Integer) prefs.getProperty("showdate");
        int mark = (Integer) prefs.getProperty("mark");

        // magnitude
        String magnitudeNumStr = String.format(
                getResources().getString(R.string.setting_mag_display),
                magVal);
        String numberNumStr = String.format(
                getResources().getString(R.string.setting_count_display),
                numVal);
        String dateNumStr = String.format(
                getResources().getString(R.string.setting_date_display),
                dateVal);
        if (magVal == 0)
            magnitudeNumStr = getResources().getString(R.string.all);

        ((TextView) this.findViewById(R.id.tv_show_magn_count)).setText(magnitudeNumStr);
        ((TextView) this.findViewById(R.id.tv_show_number_count)).setText(numberNumStr);
        ((TextView) this.findViewById(R.id.tv_show_date_count)).setText(dateNumStr);
        this.updateMagnSwitch(mark);
    }

    /**
     * Besides swapping the on and off views, it hides custom_setting_layout while off and shows it
     * while on. The custom push options are therefore visible only when the switch is on.
     */
    public final void updateCustomSwitch(int customVal) {
        if (customVal == DEFAULT_OFF) {
            this.findViewById(R.id.custom_on).setVisibility(View.GONE);
            this.findViewById(R.id.custom_off).setVisibility(View.VISIBLE);
            this.findViewById(R.id.custom_setting_layout).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.custom_on).setVisibility(View.VISIBLE);
            this.findViewById(R.id.custom_off).setVisibility(View.GONE);
            this.findViewById(R.id.custom_setting_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as the other switches: soundVal 0 shows sound_off, and anything else shows
     * sound_on.
     */
    public final void updateSoundSwitch(int soundVal) {
        if (soundVal == DEFAULT_OFF) {
            this.findViewById(R.id.sound_on).setVisibility(View.GONE);
            this.findViewById(R.id.sound_off).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.sound_on).setVisibility(View.VISIBLE);
            this.findViewById(R.id.sound_off).setVisibility(View.GONE);
        }
    }

    public final void updateShakingSwitch(int vibrateVal) {
        if (vibrateVal == DEFAULT_OFF) {
            this.findViewById(R.id.shaking_on).setVisibility(View.GONE);
            this.findViewById(R.id.shaking_off).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.shaking_on).setVisibility(View.VISIBLE);
            this.findViewById(R.id.shaking_off).setVisibility(View.GONE);
        }
    }

    public final void updateGetuiSwitch(int getuiVal) {
        if (getuiVal == DEFAULT_OFF) {
            this.findViewById(R.id.getui_on).setVisibility(View.GONE);
            this.findViewById(R.id.getui_off).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.getui_on).setVisibility(View.VISIBLE);
            this.findViewById(R.id.getui_off).setVisibility(View.GONE);
        }
    }

    /**
     * Draws the push magnitude and distance labels and binds their rows to open
     * SelectValueActivity. Two stored values are special. A pmagrank of 0 shows the all-magnitudes
     * text. A pushdis of Integer.MAX_VALUE, which onActivityResult stores for index 0, shows the
     * whole-country text. Any other value is formatted into its template; for example, a pushdis
     * of 500 goes through setting_distance_display.
     */
    public final void refreshPushSettings() {
        int magRank = (Integer) prefs.getProperty("pmagrank");
        int distance = (Integer) prefs.getProperty("pushdis");
        // magnitude
        String magnitudeNumStr = String.format(
                getResources().getString(R.string.setting_mag_display),
                magRank);
        if (magRank == 0)
            magnitudeNumStr = getResources().getString(R.string.setting_mag_all_display);
        // distance
        String distanceNumStr = String.format(
                getResources().getString(R.string.setting_distance_display),
                distance);
        if (distance == Integer.MAX_VALUE)
            distanceNumStr = getResources().getString(R.string.area_whole_country);

        ((TextView) this.findViewById(R.id.magnitude_num_textView)).setText(magnitudeNumStr);
        ((TextView) this.findViewById(R.id.distance_num_textView)).setText(distanceNumStr);

        // The Name extra and the request code carry the same number: 0 for magnitude here and 1
        // for distance below. onActivityResult uses it to pick the branch.
        this.findViewById(R.id.magnitude_Relative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("setting_magnitude_Relative",
                            SettingActivity.this.getString(R.string.setting_magnitude_Relative));
                    Intent i = new Intent(SettingActivity.this, SelectValueActivity.class);
                    i.putExtra("Name", 0);
                    startActivityForResult(i, 0);//开启actvity（返回请求码，0）
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        this.findViewById(R.id.distance_Relative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("setting_distance_Relative",
                            SettingActivity.this.getString(R.string.setting_distance_Relative));
                    Intent i = new Intent(SettingActivity.this, SelectValueActivity.class);
                    i.putExtra("Name", 1);
                    startActivityForResult(i, 1);//开启actvity（返回请求码，1）
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the stored carecity, or 无 when it is the empty string, and binds the row to
     * SelectValueActivity with request code 5. The value is compared with equals directly, so
     * carecity must hold a String.
     */
    public final void refreshCareCity() {
        String selectedCity = (String) prefs.getProperty("carecity");
        if (selectedCity.equals(""))
            ((TextView) findViewById(R.id.tv_province_concerned)).setText("无");
        else
            ((TextView) findViewById(R.id.tv_province_concerned)).setText(selectedCity);

        findViewById(R.id.rl_concerning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("setting_care_Relative",
                            SettingActivity.this.getString(R.string.setting_care_Relative));
                    Intent i = new Intent(SettingActivity.this, SelectValueActivity.class);
                    i.putExtra("Name", 5);
                    startActivityForResult(i, 5);//开启actvity（返回请求码，5）
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Draws the mark switch from the stored mark value with the same 0-is-off rule. It is called
     * from refreshShowSettings.
     */
    public final void updateMagnSwitch(int markVal) {
        if (markVal == DEFAULT_OFF) {
            this.findViewById(R.id.magn_on).setVisibility(View.GONE);
            this.findViewById(R.id.magn_off).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.magn_on).setVisibility(View.VISIBLE);
            this.findViewById(R.id.magn_off).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read here rather than in onCreate so the label is refreshed each time this screen comes
        // back to the front.
        String disturbFlag = (String) PropertyStore.getInstance(this).getProperty("disturb_flag");
        // A missing or empty flag counts as off. Any value other than "0" or "1" leaves the
        // current text unchanged.
        if (TextUtils.isEmpty(disturbFlag) || "0".equals(disturbFlag)) {
            disturbStatusView.setText("关");
        } else if ("1".equals(disturbFlag)) {
            disturbStatusView.setText("开");
        }

    }

    /**
     * listenter on go back to main activity
     */
    @Override
    public void onDestroy() {
        // Message.obtain takes a message from the shared pool. Message 3 is sent only when
        // MainActivity.instance is set; otherwise nothing is sent.
        Message msg = Message.obtain();
        msg.what = 3;
        MainActivity ma = MainActivity.instance;
        if (ma != null) {
            ma.handler.sendMessage(msg);
        }
        super.onDestroy();
    }

    /*
      期望数据
        index：下标
        mag_rank：用于界面回显的显示值
      requestCode / resultCode：0震级、1距离、2震级显示、3地震数量显示、4地震日期显示、5关心地区
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {//requestCode请求码，resultCode返回码，data从第二个界面返回的数据
        // Returns early when the picker sent no data or no index. A branch runs only when
        // requestCode equals resultCode. Requests 0, 1 and 5 are started by this class's own click
        // handlers. The mag_rank label is shown as returned, and the index is turned into the
        // stored value.
        if (data == null) {
            return;
        }
        int index = data.getIntExtra("index", -1);
        if (index == -1)
            return;
        String label = data.getStringExtra("mag_rank");
        // 震级
        if (requestCode == 0 && resultCode == 0) { //判断请求码和返回码是否正确和匹配
            ((TextView) findViewById(R.id.magnitude_num_textView)).setText(label);
            // Index 0 stores 0, which refreshPushSettings shows as all magnitudes. Other indices
            // are offset by 2, so index 1 stores 3 and is later formatted as 3.
            if (index == 0)
                prefs.putProperty("pmagrank", index);
            else
                prefs.putProperty("pmagrank", index + 2);
        }
        // 距离
        else if (requestCode == 1 && resultCode == 1) {
            ((TextView) findViewById(R.id.distance_num_textView)).setText(label);
            // Starts at Integer.MAX_VALUE, so index 0 or any index above 5 stores the
            // whole-country value. Index 3, for example, stores 1000.
            int distance = Integer.MAX_VALUE;
            if (index == 0) {
                distance = Integer.MAX_VALUE;
            } else if (index == 1) {
                distance = 300;
            } else if (index == 2) {
                distance = 500;
            } else if (index == 3) {
                distance = 1000;
            } else if (index == 4) {
                distance = 2000;
            } else if (index == 5) {
                distance = 5000;
            }
            prefs.putProperty("pushdis", distance);
        }
        // 震级范围
        else if (requestCode == 2 && resultCode == 2) {
            ((TextView) findViewById(R.id.tv_show_magn_count)).setText(label);
            // Same offset as pmagrank: 0 stays 0 and means all, and index 2 stores 4.
            if (index == 0)
                prefs.putProperty("showmagrank", index);
            else
                prefs.putProperty("showmagrank", index + 2);
        }
        // 显示数量
        else if (requestCode == 3 && resultCode == 3) {
            ((TextView) findViewById(R.id.tv_show_number_count)).setText(label);
            // Indices 0 to 4 store 20, 50, 100, 150 or 200. Any other index leaves -1, which is
            // stored as is.
            int num = -1;
            if (index == 0) {
                num = 20;
            } else if (index == 1) {
                num = 50;
            } else if (index == 2) {
                num = 100;
            } else if (index == 3) {
                num = 150;
            } else if (index == 4) {
                num = 200;
            }
            prefs.putProperty("shownum", num);
        }
        // 显示天数
        else if (requestCode == 4 && resultCode == 4) {
            ((TextView) findViewById(R.id.tv_show_date_count)).setText(label);
            // Indices 0 to 4 store 1, 2, 7, 15 or 30 days. Any other index stores -1.
            int days = -1;
            if (index == 0) {
                days = 1;
            } else if (index == 1) {
                days = 2;
            } else if (index == 2) {
                days = 7;
            } else if (index == 3) {
                days = 15;
            } else if (index == 4) {
                days = 30;
            }
            prefs.putProperty("showdate", days);
        }
        //关心城市 保存用户选择的城市
        if (requestCode == 5 && resultCode == 5) {
            if ("".equals(label)) {
                ((TextView) findViewById(R.id.tv_province_concerned)).setText("无");
            } else if (label != null) {
                // A trailing 市 is cut before display and storage, so a label like XX市 is shown and
                // saved as XX.
                if (label.endsWith("市")) {
                    label = label.substring(0, label.length() - 1);
                }
                ((TextView) findViewById(R.id.tv_province_concerned)).setText(label);
            }
            // An empty label is stored as empty, which refreshCareCity shows as 无. A null label is
            // still stored, but the displayed text is left unchanged.
            prefs.putProperty("carecity", label);
        }
    }

}
