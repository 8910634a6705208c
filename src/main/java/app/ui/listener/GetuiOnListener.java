/*
 * Turns the third-party push switch on, as the counterpart of GetuiOffListener: the switch is set
 * to 1 and 1 is saved under "3rd_getui".
 */
package app.ui.listener;

import android.view.View;

import com.sydavex.app.activity.SettingActivity;

/**
 * 打开第三方推送服务响应事件
 */
public class GetuiOnListener implements View.OnClickListener {

    public final SettingActivity activity;

    public GetuiOnListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateGetuiSwitch(1);
        activity.prefs.putProperty("3rd_getui", 1);
    }
}
