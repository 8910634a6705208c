/*
 * Turns the custom push option off from the settings screen: the custom switch is set to 0, the
 * three custom-setting rows are disabled, and 0 is stored under the "custompush" preference key.
 */
package app.ui.listener;

import android.view.View;

import com.sydavex.app.R;
import com.sydavex.app.activity.SettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关闭自定义信息推送服务响应事件
 */
public class CustomPushOffListener implements View.OnClickListener {

    public final SettingActivity activity;

    public CustomPushOffListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        try {
            JSONObject object = new JSONObject();
            object.put(activity.getString(R.string.push_custom_text), activity.getString(R.string.push_custom_text_close));

            activity.updateCustomSwitch(0);

            // Disabled views don't fire their click listeners, so the custom setting, magnitude
            // and distance rows stop opening their choices until CustomPushOnListener enables them
            // again.
            activity.findViewById(R.id.custom_setting_layout).setEnabled(false);
            activity.findViewById(R.id.magnitude_Relative).setEnabled(false);
            activity.findViewById(R.id.distance_Relative).setEnabled(false);
            activity.prefs.putProperty("custompush", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
