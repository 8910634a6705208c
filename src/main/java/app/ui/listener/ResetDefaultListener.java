/*
 * Shows a confirmation dialog for restoring the default settings, built from the dialog_unbind
 * layout. Its buttons are wired to ResetConfirmListener and ResetCancelListener, and both receive
 * this dialog so they can close it.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sydavex.app.R;
import com.sydavex.app.activity.SettingActivity;

/**
 * 恢复默认设置的响应事件
 */
public class ResetDefaultListener implements View.OnClickListener {

    public final SettingActivity activity;

    public ResetDefaultListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // show() comes before setContentView because AlertDialog installs its own content when it
        // is first shown, and that would replace a layout set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_unbind);
        TextView txtTips = (TextView) window.findViewById(R.id.dialog_content_text);
        txtTips.setText("是否恢复默认设置？");
        window.findViewById(R.id.dialog_ok_button).setOnClickListener(new ResetConfirmListener(activity, dialog));
        window.findViewById(R.id.dialog_cancel_button).setOnClickListener(new ResetCancelListener(activity, dialog));
    }

}
