/*
 * Accepts the push-service prompt: dismisses the dialog, stores the consent flag in PropertyStore
 * and starts the push client.
 */
package app.ui.listener;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import app.database.PropertyStore;

import com.igexin.sdk.PushManager;
import com.sydavex.app.MyApplication;
import com.sydavex.app.activity.MainActivity;

/**
 * 同意开启个推服务的响应事件
 */
public class GetuiNextListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Dialog dialog;

    public GetuiNextListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Stores 1 under "3rd_getui" and registers push, as MainActivity does on a later start.
        dialog.dismiss();
        PropertyStore.getInstance(activity).putProperty("3rd_getui", 1);
        // 注册消息推送
        PushManager.getInstance().initialize(MyApplication.context);
        // Logged under the MainActivity tag, so the line appears with that screen's log output.
        Log.i("MainActivity", "Push init");
    }
}
