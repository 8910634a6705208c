/*
 * Turns sound on as the counterpart of SoundOffListener: the sound switch is set to 1 and 1 is
 * saved under the "sound" key.
 */
package app.ui.listener;

import android.view.View;

import com.sydavex.app.activity.SettingActivity;

/**
 * 打开“声音”响应事件
 */
public class SoundOnListener implements View.OnClickListener {

    public final SettingActivity activity;

    public SoundOnListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateSoundSwitch(1);
        activity.prefs.putProperty("sound", 1);
    }
}
