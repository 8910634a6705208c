/*
 * Closes the reset-defaults confirmation dialog without changing any setting; the dialog passed in
 * must not be null, since cancel is called on it directly.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.view.View;

import com.sydavex.app.activity.SettingActivity;

/**
 * 取消恢复默认设置的响应事件
 */
public class ResetCancelListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public ResetCancelListener(SettingActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }

}
