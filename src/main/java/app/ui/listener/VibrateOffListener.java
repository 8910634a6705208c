/*
 * Turns vibration off: the settings screen's shaking switch is set to 0 and 0 is saved under the
 * "vibrate" key, which ResetConfirmListener reads back after a reset.
 */
package app.ui.listener;

import android.view.View;

import com.sydavex.app.activity.SettingActivity;

/**
 * 关闭“震动”的响应事件
 */
public class VibrateOffListener implements View.OnClickListener {

    public final SettingActivity activity;

    public VibrateOffListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateShakingSwitch(0);
        activity.prefs.putProperty("vibrate", 0);
    }
}
