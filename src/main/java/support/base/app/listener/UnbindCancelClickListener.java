/*
 * Dismisses the unbind confirmation dialog it holds, leaving the stored Weibo account and the
 * screen unchanged.
 */
package support.base.app.listener;

import android.app.AlertDialog;
import android.view.View;

import com.sydavex.app.activity.BindAccountActivity;

/**
 * 取消解除绑定，关闭对话框
 */
public class UnbindCancelClickListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public UnbindCancelClickListener(BindAccountActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
