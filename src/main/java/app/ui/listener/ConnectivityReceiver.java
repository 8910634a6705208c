package app.ui.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import app.util.AppUtils;

import com.sydavex.app.activity.MainActivity;

/**
 * 网络状态变化的广播接收者，网络断开时提示
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public ConnectivityReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && !AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "无法连接到网络", Toast.LENGTH_SHORT).show();
        }
    }
}
