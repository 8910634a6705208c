/*
 * Reacts to connectivity changes while the main screen holds the receiver. A reconnect reloads the
 * home list through homeFragment, and a loss shows a short toast.
 */
package app.ui.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import app.util.AppUtils;

import com.sydavex.app.activity.MainActivity;

/**
 * 网络状态变化的广播接收者：网络恢复时重新加载地震列表，网络断开时提示。
 * 注册时收到的粘性广播只是当前状态，列表页创建时已按它加载或提示过，不再处理。
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public ConnectivityReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || isInitialStickyBroadcast()) {
            return;
        }
        // Connectivity is checked again through AppUtils instead of being read from the intent
        // extras.
        if (AppUtils.isNetworkAvailable(activity)) {
            // 网络恢复，重新拉取列表
            activity.homeFragment.loadData();
        } else {
            Toast.makeText(activity, "无法连接到网络", Toast.LENGTH_SHORT).show();
        }
    }
}
