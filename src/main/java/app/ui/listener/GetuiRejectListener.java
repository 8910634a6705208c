package app.ui.listener;

import android.app.Dialog;
import android.view.View;

import app.database.PropertyStore;

import com.sydavex.app.activity.MainActivity;

/**
 * 拒绝开启个推服务的响应事件
 */
public class GetuiRejectListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Dialog dialog;

    public GetuiRejectListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Stores 0 under "3rd_getui", so the dialog is not shown again and push stays off.
        dialog.dismiss();
        PropertyStore.getInstance(activity).putProperty("3rd_getui", 0);
    }
}
