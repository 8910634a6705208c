/*
 * Dismisses the given dialog when its view is clicked, and changes no stored setting or
 * permission.
 */
package app.ui.listener;

import android.app.Dialog;
import android.view.View;

import com.sydavex.app.activity.MainActivity;

/**
 * 不去设置定位权限的响应事件：只关闭对话框
 */
public class PermissionRejectListener implements View.OnClickListener {

    public final Dialog dialog;

    /**
     * The activity argument is accepted but not stored.
     */
    public PermissionRejectListener(MainActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
