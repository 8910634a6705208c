/*
 * Opens the do-not-disturb settings screen from the settings page with a plain startActivity call,
 * so no result comes back to the settings screen.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import com.sydavex.app.activity.DisturbModeActivity;
import com.sydavex.app.activity.SettingActivity;

/**
 * 打开“免打扰模式”设置页面的响应事件
 */
public class DisturbModeOpenListener implements View.OnClickListener {

    public final SettingActivity activity;

    public DisturbModeOpenListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, DisturbModeActivity.class);
        activity.startActivity(intent);
    }
}
