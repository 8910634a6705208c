/*
 * Turns the magnitude display on: the magnitude switch on the settings screen is set to 1 and 1 is
 * stored under the "mark" preference key.
 */
package app.ui.listener;

import android.view.View;

import com.sydavex.app.R;
import com.sydavex.app.activity.SettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开震级显示响应事件
 */
public class MarkOnListener implements View.OnClickListener {

    public final SettingActivity activity;

    public MarkOnListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            JSONObject object = new JSONObject();
            object.put(activity.getString(R.string.setting_mark), activity.getString(R.string.setting_mark_open));
            activity.updateMagnSwitch(1);
            // The 1 stored here is the on value, matching the 0 that MarkOffListener writes for
            // off.
            activity.prefs.putProperty("mark", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
