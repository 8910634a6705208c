/*
 * Turns sound off: the settings screen's sound switch is set to 0 and 0 is saved under the "sound"
 * key, which ResetConfirmListener reads back after a reset.
 */
package app.ui.listener;

import android.view.View;

import com.sydavex.app.activity.SettingActivity;

/**
 * 关闭“声音”响应事件
 */
public class SoundOffListener implements View.OnClickListener {

    public final SettingActivity activity;

    public SoundOffListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateSoundSwitch(0);
        activity.prefs.putProperty("sound", 0);
    }
}
