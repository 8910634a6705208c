/*
 * Confirms the reset to default settings. It closes the dialog and has the notifier singleton
 * restore its settings. It then rereads the stored preferences so each switch and section of the
 * settings screen matches the reset values.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.view.View;

import com.sydavex.app.activity.SettingActivity;

import app.notify.EarthquakeNotifier;

/**
 * 确认恢复默认设置的响应事件
 */
public class ResetConfirmListener implements View.OnClickListener {

    public final SettingActivity activity;
    public final AlertDialog dialog;

    public ResetConfirmListener(SettingActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        EarthquakeNotifier.getInstance().initSettings(false);
        // These reads come after initSettings so the switches show the reset values. The casts and
        // unboxing need each key to hold a non-null Integer.
        activity.updateCustomSwitch((Integer) activity.prefs.getProperty("custompush"));
        activity.refreshPushSettings();
        activity.updateSoundSwitch((Integer) activity.prefs.getProperty("sound"));
        activity.updateShakingSwitch((Integer) activity.prefs.getProperty("vibrate"));
        activity.refreshCareCity();
        activity.refreshShowSettings();
    }

}
