/*
 * Handles the second-chance agree button: closes the dialog, records that the privacy prompt is no
 * longer needed, then starts the main flow.
 */
package app.ui.listener;

import android.app.Dialog;
import android.view.View;

import app.util.AppUtils;

import com.sydavex.app.activity.SplashActivity;

/**
 * 再次确认时同意隐私协议的响应事件
 */
public class ConsumeAgainListener implements View.OnClickListener {

    public final SplashActivity activity;
    public final Dialog dialog;

    public ConsumeAgainListener(SplashActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // AppUtils.putBoolean writes to the shared earthquake_sp file and applies it
        // asynchronously.
        AppUtils.putBoolean("needprivacy", false);//false只会弹一次
        activity.startMain();
    }
}
