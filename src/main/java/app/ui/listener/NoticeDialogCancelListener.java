/*
 * Handles the cancel button of the delete-notice dialog by closing the dialog, leaving the notice
 * list and database untouched; a null dialog is ignored.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.view.View;

import com.sydavex.app.activity.NoticeActivity;

/**
 * 刪除公告的取消響應事件
 */
public class NoticeDialogCancelListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public NoticeDialogCancelListener(NoticeActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null) {
            dialog.cancel();
        }
    }

}
