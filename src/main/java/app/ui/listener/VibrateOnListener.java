/*
 * Turns vibration on from the switch's off state: redraws the switch first, then stores the
 * setting through the activity's prefs store.
 */
package app.ui.listener;

import android.view.View;

import com.sydavex.app.activity.SettingActivity;

/**
 * 打开“震动”响应事件（点击的是关闭状态的开关）
 */
public class VibrateOnListener implements View.OnClickListener {

    public final SettingActivity activity;

    public VibrateOnListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Stores 1 under "vibrate". VibrateOffListener writes 0 to the same key.
        activity.updateShakingSwitch(1);
        activity.prefs.putProperty("vibrate", 1);
    }
}
