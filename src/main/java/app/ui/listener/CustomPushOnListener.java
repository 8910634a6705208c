/*
 * Turns the custom push option on. It sets the custom switch to 1, enables the custom setting,
 * magnitude and distance rows again, and stores 1 under "custompush", undoing each step of
 * CustomPushOffListener.
 */
package app.ui.listener;

import android.view.View;

import com.sydavex.app.R;
import com.sydavex.app.activity.SettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开自定义信息推送服务响应事件
 */
public class CustomPushOnListener implements View.OnClickListener {

    public final SettingActivity activity;

    public CustomPushOnListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        try {
            JSONObject object = new JSONObject();
            object.put(activity.getString(R.string.push_custom_text), activity.getString(R.string.push_custom_text_open));

            activity.updateCustomSwitch(1);

            // Re-enabling these rows lets them respond to taps again after CustomPushOffListener
            // disabled them.
            activity.findViewById(R.id.custom_setting_layout).setEnabled(true);
            activity.findViewById(R.id.magnitude_Relative).setEnabled(true);
            activity.findViewById(R.id.distance_Relative).setEnabled(true);
            // The value is stored as an Integer, and ResetConfirmListener casts what it reads
            // under this key to Integer.
            activity.prefs.putProperty("custompush", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
