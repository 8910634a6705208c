package app.ui.listener;

import android.app.Dialog;
import android.view.View;

import com.sydavex.app.activity.SplashActivity;

/**
 * 再次拒绝隐私协议的响应事件：关闭对话框并退出
 */
public class RejectAgainListener implements View.OnClickListener {

    public final SplashActivity activity;
    public final Dialog dialog;

    public RejectAgainListener(SplashActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // "needprivacy" stays true, so the agreement is asked again on the next start.
        dialog.dismiss();
        activity.finish();
    }
}
