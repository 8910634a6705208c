/*
 * Dispatches main-screen messages and passes redraws on to the list and map pages. Each redraw
 * posts message 1 with the shared EarthquakeStore list to a fragment's own handler, so both pages
 * draw from the same list. Message 3 carrying an Earthquake first reloads the store. Message 9
 * also clears the offline flag and switches to the list tab.
 */
package app.ui.listener;

import android.os.Handler;
import android.os.Message;

import app.database.EarthquakeStore;
import app.database.PropertyStore;
import app.earthquake.map.BaseFragment;
import app.earthquake.model.AppConfig;
import app.earthquake.model.Earthquake;

import com.sydavex.app.R;
import com.sydavex.app.activity.MainActivity;

import java.util.List;

/**
 * 主界面的消息处理。
 * 3：设置或数据有变化（或推送来一条地震），列表与地图按新的显示设置重绘；
 * 9：数据源切换后的数据已载入，列表重新显示并回到列表页；
 * 11：20 秒内没有回应，结束列表的刷新进度。
 */
public class MainHandlerCallback implements Handler.Callback {

    public final MainActivity activity;

    public MainHandlerCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Hands the store's list to a fragment's own handler as message 1. A fragment whose view was
     * never created has no handler and is skipped.
     */
    public final void redraw(BaseFragment fragment) {
        if (fragment != null && fragment.handler != null) {
            // The store's list reference is sent as is, not copied here.
            List<Earthquake> earthquakes = EarthquakeStore.getInstance().earthquakes;
            // Message.obtain takes a message from the system pool instead of allocating a new one.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = earthquakes;
            fragment.handler.sendMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                if (msg.obj instanceof Earthquake) {
                    // 推送的地震已存入表中：按当前数据源和排序重新载入
                    int index = (Integer) PropertyStore.getInstance(activity).getProperty("datasource");
                    String source = activity.getResources().getStringArray(R.array.data_source)[index];
                    // The sort argument is 1 when AppConfig.sortMode equals 时间 (time); any other
                    // mode gives 0.
                    EarthquakeStore.getInstance().loadEarthquakes(activity, AppConfig.sortMode.equals("时间") ? 1 : 0, source);
                }
                redraw(activity.homeFragment);
                redraw(activity.mapFragment);
                break;
            case 9:
                // The wait that DataSourceActivity started by setting offline is over.
                AppConfig.offline = false;
                redraw(activity.homeFragment);
                redraw(activity.mapFragment);
                activity.showListTab();
                break;
            case 11:
                // homeFragment can still be null before the list page exists, so the call is
                // guarded.
                if (activity.homeFragment != null) {
                    activity.homeFragment.showEarthquakes(null);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }
}
