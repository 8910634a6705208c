/*
 * Closes the location permission dialog and opens this application's system details page, where
 * location access can be granted by hand.
 */
package app.ui.listener;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.sydavex.app.activity.MainActivity;

/**
 * 去设置定位权限的响应事件：关闭对话框并打开本应用的系统设置页
 */
public class PermissionSettingListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Dialog dialog;
    public final Context context;

    public PermissionSettingListener(MainActivity activity, Dialog dialog, Context context) {
        this.activity = activity;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI, built from the context's package name, selects which application's page
        // the settings screen shows.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // The activity starts the screen, while the package name comes from the separately passed
        // context.
        activity.startActivity(intent);
    }
}
