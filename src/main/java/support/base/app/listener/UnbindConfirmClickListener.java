/*
 * Reverses a binding: clears the stored name, token and account bytes, resets the matching fields
 * on BindAccountActivity, restores the bind label, then dismisses the dialog.
 */
package support.base.app.listener;

import android.app.AlertDialog;
import android.view.View;

import app.database.PropertyStore;

import com.sydavex.app.R;
import com.sydavex.app.activity.BindAccountActivity;

/**
 * 确认解除绑定：清除保存的新浪帐号，界面显示为未绑定
 */
public class UnbindConfirmClickListener implements View.OnClickListener {

    public final BindAccountActivity activity;
    public final AlertDialog dialog;

    public UnbindConfirmClickListener(BindAccountActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        PropertyStore store = PropertyStore.getInstance(activity);
        store.putProperty("sinaname", "");
        store.removeProperty("sinatoken");
        store.removeProperty("sina_account");
        // Reset to the empty string, the exact value SinaBindClickListener checks before starting
        // authorization instead of showing this dialog.
        activity.sinaName = "";
        activity.sinaToken = null;
        BindAccountActivity.getSinaNameView(activity).setText("");
        BindAccountActivity.getSinaButton(activity).setText(activity.getString(R.string.bind_binding_text));
        dialog.dismiss();
    }

}
