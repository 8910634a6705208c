/*
 * Turns the third-party push switch off: the settings screen shows the off state and 0 is saved
 * under the "3rd_getui" preference key.
 */
package app.ui.listener;

import android.view.View;

import com.sydavex.app.activity.SettingActivity;

/**
 * 关闭第三方推送服务响应事件
 */
public class GetuiOffListener implements View.OnClickListener {

    public final SettingActivity activity;

    public GetuiOffListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateGetuiSwitch(0);
        activity.prefs.putProperty("3rd_getui", 0);
    }
}
