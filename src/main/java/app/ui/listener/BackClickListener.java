/*
 * Forwards the title bar back tap to the do-not-disturb screen's saveAndExit; the listener keeps
 * no state of its own.
 */
package app.ui.listener;

import android.view.View;

import com.sydavex.app.activity.DisturbModeActivity;

/**
 * 勿扰模式页面标题栏返回的响应事件：有改动时提交后关闭，否则直接关闭
 */
public class BackClickListener implements View.OnClickListener {

    public final DisturbModeActivity activity;

    public BackClickListener(DisturbModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveAndExit();
    }
}
