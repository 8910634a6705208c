/*
 * Hosts the main screen, where three bottom tabs swap an earthquake list, a map and a more page
 * inside R.id.content. A tab change hides the current fragment and adds or shows the next one, and
 * EarthquakeNotifier.listPanel is pointed at whichever fragment is now visible. onCreate builds
 * the tabs and fragments, registers a connectivity receiver and a local broadcast that triggers
 * initLocation, and starts the periodic deletion of old earthquakes. It also initializes the push
 * SDK, or asks about it, depending on the "3rd_getui" property. initLocation requests a single
 * AMap fix whose result goes to EarthquakeNotifier and the list fragment, and a second back press
 * within 1500 ms closes the property database and kills the process.
 */
package com.sydavex.app.activity;

import app.util.AppUtils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.database.BaseDao;
import app.database.PropertyStore;
import app.earthquake.map.BaseFragment;
import app.earthquake.map.EarthMapFragment;
import app.earthquake.map.EarthquakeListFragment;
import app.earthquake.map.MoreFragment;
import app.earthquake.model.AppConfig;
import app.earthquake.model.AppState;
import app.database.EarthquakeStore;
import app.notify.EarthquakeNotifier;
import app.ui.listener.ConnectivityReceiver;
import app.ui.listener.GetuiNextListener;
import app.ui.listener.GetuiRejectListener;
import app.ui.listener.MainHandlerCallback;
import app.ui.listener.PermissionRejectListener;
import app.ui.listener.PermissionSettingListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sydavex.app.MyApplication;
import com.sydavex.app.R;
import com.igexin.sdk.PushManager;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity including the bottom tabs at the bottom which users can switch between different views.
 * 主界面
 * 包括底部Tab和三个Fragment
 *
 * @see EarthquakeListFragment
 * @see EarthMapFragment
 * @see MoreFragment
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, Runnable {

    /**
     * Static reference set in onCreate and cleared to null only on the double-back exit path, not
     * in onDestroy.
     */
    public static MainActivity instance;
    /**
     * Main-thread handler whose messages are processed by a MainHandlerCallback built with this
     * activity in onCreate.
     */
    public Handler handler;

    public RelativeLayout listTab, mapTab, moreTab;
    public ImageView listIcon, mapIcon, moreIcon;
    public TextView listLabel, mapLabel, moreLabel;

    /**
     * Detects two consecutive clicks on the list tab.
     * 记录列表Tab最近两次点击的时间
     */
    public final long[] clickTimes = new long[2];

    public FragmentManager fragmentManager;
    /**
     * Used only for the first add of the list fragment in onCreate; switchFragment begins its own
     * transaction for every later change.
     */
    public FragmentTransaction fragmentTransaction;

    /**
     * The fragment now visible in R.id.content. switchFragment hides it on the next tab change,
     * and onRequestPermissionsResult checks its type to decide where a grant is forwarded.
     */
    public BaseFragment currentFragment;
    public EarthquakeListFragment homeFragment;
    /**
     * Stays null at start when MyApplication.initialized is set, because the map tab is then
     * hidden; the map-tab click creates it on demand.
     */
    public EarthMapFragment mapFragment;
    public MoreFragment meFragment;
    public BroadcastReceiver connectivityReceiver;

    // 第三方SDK开关等配置
    public PropertyStore configManager;
    /**
     * The single AMap client. The location listener tears it down after a usable fix without
     * clearing this field.
     */
    public AMapLocationClient locationClient;
    public AMapLocationListener locationListener;

    /**
     * Registered through LocalBroadcastManager in onCreate, so only in-app broadcasts with exactly
     * this action reach it; this lets code outside the activity start location.
     */
    public class InitLocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("MainActivity", "InitLocationBroadcastReceiver " + action);
            if ("com.sydavex.app.activity.MainActivity.initLocation".equals(action)) {
                initLocation();
            }
        }
    }

    /**
     * Starts an AMap location request. It goes ahead only when one of the two checks below passes,
     * no client exists yet, and the "3rd_amap" property is not 0. A null property still counts as
     * allowed. Once a client has been built the field stays non-null until onDestroy, so later calls
     * return early.
     */
    public void initLocation() {
        Log.d("MainActivity", "initLocation");
        // Goes on if location services are on or AppUtils.requestPermission returns true; it stops
        // here only when both fail.
        if (!AppUtils.isLocationEnabled(this)&&!AppUtils.requestPermission(this,0,false, false)) {
            return;
        }

        if (locationClient != null) {
            return;
        }
        Object choose = configManager.getProperty("3rd_amap");
        if(choose!=null && (Integer) choose==0){
            Log.i("MainActivity", "amap sdk is closed");
            return;
        }
        Log.d("MainActivity", "initLocation true");
        locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                Log.i("MainActivity", "onLocationChanged " + aMapLocation.getLatitude() + "," + aMapLocation.getLongitude());
                // Takes a fix unless both latitude and longitude lie within 1e-5 of zero. For
                // example, (0.000003, -0.000002) is ignored and nothing is dispatched, while
                // (39.9, 116.4) passes. The negated comparisons also let NaN coordinates through.
                if (!(aMapLocation.getLatitude() >= -1e-5) || !(aMapLocation.getLatitude() <= 1e-5)||!(aMapLocation.getLongitude() >= -1e-5) || !(aMapLocation.getLongitude() <= 1e-5)){
                    AppConfig.hasLocation = true;
                    // Message what 0 carries the AMapLocation to EarthquakeNotifier.
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = aMapLocation;
                    EarthquakeNotifier.getInstance().dispatchMessage(message);
                    Log.i("MainActivity", "mLocationListener " + aMapLocation.getAddress());
                    // The client is torn down before the UI update, so an exception in the block
                    // below cannot keep it running.
                    locationClient.onDestroy();
                    // Any Throwable from updating the list fragment, including a null homeFragment
                    // or promptView, is only printed and never leaves the location callback.
                    try {
                        EarthquakeListFragment fragment = MainActivity.this.homeFragment;
                        String district = aMapLocation.getDistrict();
                        // A null or empty district leaves the text unchanged, but the prompt is
                        // hidden either way.
                        if (!TextUtils.isEmpty(district)) {
                            if (fragment.districtView != null) {
                                fragment.districtView.setText(district);
                            }
                        }
                        fragment.promptView.setVisibility(View.GONE);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        };
        // Privacy consent is declared before the client is built. If building throws, the field is
        // reset to null and nothing starts, so a later call can try again.
        try {
            AMapLocationClient.updatePrivacyShow(this,true,true);
            AMapLocationClient.updatePrivacyAgree(this,true);
            locationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            locationClient = null;
            return;
        }
        locationClient.setLocationListener(locationListener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Battery-saving mode, a single latest fix, and Wi-Fi scanning turned off.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setOnceLocation(true);

        option.setOnceLocationLatest(true);
        // 获取配置
        SharedPreferences preferences = MyApplication.context.getSharedPreferences("earthquake_sp", Context.MODE_MULTI_PROCESS);
        // Read from "earthquake_sp" in multi-process mode. emergency_mode true sets a 10000 ms (10
        // s) interval, otherwise 300000 ms (5 min).
        boolean mode = preferences.getBoolean("emergency_mode", false);
        if (mode) {
            option.setInterval(10000);
        } else {
            option.setInterval(300000L);
        }
        option.setWifiScan(false);
        locationClient.setLocationOption(option);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * Kept so onDestroy can unregister it from LocalBroadcastManager.
     */
    public InitLocationReceiver initLocationReceiver;

    public TimerTask cleanupTask;
    /**
     * Deletes old earthquakes after delay ms and then every 30000 ms (30 s). Each run's time is
     * stored under "lastTime" so onCreate can work out the next delay. Each call creates a new
     * timer, and cleanupTask only refers to the latest task; cancelling it stops that timer's runs.
     */
    public final void scheduleCleanup(long delay) {
        cleanupTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, so the store call and the preference
                // write happen off the UI thread.
                EarthquakeStore.getInstance().deleteOldEarthquakes(MainActivity.this);
                // 保存删除的时间
                SharedPreferences shared = getSharedPreferences("DeleteExpiredTime", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = shared.edit();
                edit.putLong("lastTime", System.currentTimeMillis()).apply();
            }
        };
        // 定时执行清理
        new java.util.Timer().scheduleAtFixedRate(cleanupTask, delay, 30000L);
    }

    /**
     * Does nothing when MyApplication.initialized is set. Otherwise it shows a non-cancelable
     * dialog whose reject and next buttons get listeners holding this activity and the dialog.
     * onCreate calls it only while "3rd_getui" has no stored value.
     */
    public final void showGetuiDialog() {
        if(MyApplication.initialized) return;
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_3rd_getui);
        dialog.setCancelable(false);
        dialog.show();
        View reject = dialog.findViewById(R.id.bt_reject);
        reject.setOnClickListener(new GetuiRejectListener(MainActivity.this, dialog));
        View next = dialog.findViewById(R.id.bt_next);
        next.setOnClickListener(new GetuiNextListener(MainActivity.this, dialog));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        lastBackTime = 0L;

        // Reset on each creation; the location listener sets it true once a fix away from (0, 0)
        // arrives.
        AppConfig.hasLocation = false;

        listTab = (RelativeLayout)findViewById(R.id.rl_list);
        mapTab = (RelativeLayout)findViewById(R.id.rl_map);
        moreTab = (RelativeLayout)findViewById(R.id.rl_more);

        listIcon = (ImageView)findViewById(R.id.iv_list);
        mapIcon = (ImageView)findViewById(R.id.iv_map);
        moreIcon = (ImageView)findViewById(R.id.iv_more);

        listLabel = (TextView)findViewById(R.id.tv_list);
        mapLabel = (TextView)findViewById(R.id.tv_map);
        moreLabel = (TextView)findViewById(R.id.tv_more);

        listTab.setOnClickListener(this);
        mapTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);

        // Only the first creation sets this, so a recreated activity does not replace it;
        // NoticeActivity builds its NoticeDao from this context.
        if (AppState.appContext == null) {
            AppState.appContext = this;
        }
        handler = new Handler(new MainHandlerCallback(this));

        instance = this;

        // The list and more fragments are always built, but the map fragment is built and its tab
        // shown only when MyApplication.initialized is unset.
        homeFragment = new EarthquakeListFragment();
        if(MyApplication.initialized){
            mapTab.setVisibility(View.GONE);
        }else{
            mapFragment = new EarthMapFragment();
            mapTab.setVisibility(View.VISIBLE);
        }

        meFragment = new MoreFragment();

        // 注册一个广播，用于接收外面控制高德定位服务的打开开关
        initLocationReceiver = new InitLocationReceiver();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter initLocationFilter = new IntentFilter("com.sydavex.app.activity.MainActivity.initLocation");
        broadcastManager.registerReceiver(initLocationReceiver, initLocationFilter);

        currentFragment = homeFragment;
        AppConfig.sortMode = "时间";
        // listPanel is reassigned on every tab switch so that it always names the visible
        // fragment.
        EarthquakeNotifier.getInstance().listPanel = homeFragment;

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.content, homeFragment);
        fragmentTransaction.commit();

        connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the activity context and matched by unregisterReceiver in onDestroy.
        registerReceiver(connectivityReceiver, filter);

        // The last cleanup time stored in "DeleteExpiredTime" decides the first timer delay. If it
        // was never run (0), or ran 600000 ms (10 min) or more ago, old earthquakes are deleted
        // now and the next run is set for 10 min. Otherwise the timer waits out the rest, so a
        // cleanup 240000 ms ago gives a first delay of 360000 ms. After that first run the timer
        // repeats every 30000 ms.
        SharedPreferences shared = getSharedPreferences("DeleteExpiredTime", Context.MODE_PRIVATE);
        long lastTime = shared.getLong("lastTime", 0L);
        long now = System.currentTimeMillis();

        if (lastTime != 0L){
            long duration = now - lastTime;
            if (duration >= 600000L){
                // 上次删除时间,大于10分钟。需要删除
                EarthquakeStore.getInstance().deleteOldEarthquakes(this);
                shared.edit().putLong("lastTime", now).apply();
                scheduleCleanup(600000L);
            }else {
                scheduleCleanup(600000L - duration);
            }
        }else {
            EarthquakeStore.getInstance().deleteOldEarthquakes(this);
            // 保存删除的时间
            shared.edit().putLong("lastTime", now).apply();
            scheduleCleanup(600000L);
        }

        // 管理内置配置，如推送
        this.configManager = PropertyStore.getInstance(this);
        // Null means the user was never asked, so the dialog is shown, and 1 initializes push now.
        // Any other stored value, such as 0, skips push entirely.
        Object choose = configManager.getProperty("3rd_getui");
        if(choose==null){
            showGetuiDialog();
        }else if((Integer)choose==1){
            // 注册消息推送
            PushManager.getInstance().initialize(MyApplication.context);
            Log.i("MainActivity", "Push init");
        }
    }

    /**
     * 上次按返回键的时间
     * 用于判断是否退出
     */
    public long lastBackTime= 0;

    /**
     * 申请权限完成后重新加载
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, and "3rd_amap" records whether it was granted. On a grant, the
        // result is forwarded to the list or map fragment, whichever is current, and initLocation
        // is called; with any other fragment nothing more happens. On refusal, permissions must be
        // non-empty. When shouldShowRequestPermissionRationale returns false for the first permission and
        // MyApplication.initialized is unset, a non-cancelable dialog is shown.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 申请权限结果处理
        if (requestCode == 1) {
            boolean permissionGranted = AppUtils.allGranted(grantResults);
            // Stored so that initLocation and the map tab see the decision; a refusal stores 0,
            // which blocks both until a later grant stores 1.
            PropertyStore.getInstance(this).putProperty("3rd_amap", permissionGranted ? 1 : 0);
            if (permissionGranted) {
                // When the more fragment is current, the grant is stored but initLocation is not
                // called here.
                if (currentFragment instanceof EarthquakeListFragment){
                    ((EarthquakeListFragment)currentFragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    initLocation();
                }else if(currentFragment instanceof EarthMapFragment){
                    ((EarthMapFragment)currentFragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    initLocation();
                }
            } else {
                boolean denied = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                if(denied && !MyApplication.initialized){
                    final Dialog dialog = new Dialog(this, R.style.CustomDialog);
                    dialog.setContentView(R.layout.dialog_to_set_permission);
                    dialog.setCancelable(false);
                    dialog.show();
                    View reject = dialog.findViewById(R.id.bt_reject);
                    reject.setOnClickListener(new PermissionRejectListener(this, dialog));
                    View next = dialog.findViewById(R.id.bt_next);
                    next.setOnClickListener(new PermissionSettingListener(this, dialog, this));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_list:
                // Arriving from another tab clears the tap history, so the tap that switches tabs
                // never counts toward a double tap.
                if(currentFragment!=homeFragment) {
                    clickTimes[0] = 0;
                    clickTimes[1] = 0;
                    showListTab();
                }else{
                    // 两次点击
                    System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                    // 获取系统开机到现在的时间
                    clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                    // After the shift the older tap sits in slot 0 and now in slot 1. Taps at
                    // uptime 1000 and 1300 give {1000, 1300}, and 1000 >= 1300 - 500, so loadData
                    // runs; the history is then cleared, so a third quick tap starts over.
                    if (clickTimes[0] >= SystemClock.uptimeMillis() - 500) {
                        clickTimes[0] = 0;
                        clickTimes[1] = 0;
                        homeFragment.loadData();
                    }
                }
                break;
            case R.id.rl_map:
                // Unless "3rd_amap" is set and non-zero, the tab does not switch; a toast is shown
                // and AppUtils.requestPermission is called instead.
                Object choose = configManager.getProperty("3rd_amap");
                if(choose==null || (Integer) choose==0){
                    // 根据界面提示没有配置，跳转提醒申请权限
                    Toast.makeText(this, "未授权初始化高德地图SDK", Toast.LENGTH_LONG).show();
                    AppUtils.requestPermission(this, 0, true, true);
                    break;
                }
                JSONObject data;
                try{
                    data = new JSONObject();
                    data.put("map_layout", getString(R.string.map_layout));
                } catch (JSONException e){
                    e.printStackTrace();
                }

                // Highlights the map tab with its pressed icon and color and sets the other two to
                // normal.
                listIcon.setImageDrawable(getResources().getDrawable(R.drawable.list_1));
                listLabel.setTextColor(getResources().getColor(R.color.list_text_normal));
                mapIcon.setImageDrawable(getResources().getDrawable(R.drawable.map_2));
                mapLabel.setTextColor(getResources().getColor(R.color.list_text_pressed));
                moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.more_1));
                moreLabel.setTextColor(getResources().getColor(R.color.list_text_normal));

                // Created lazily because onCreate skips it when MyApplication.initialized is set.
                mapFragment = mapFragment!=null?mapFragment:new EarthMapFragment();
                // Clearing lastBackTime on a tab switch means the next back press always shows the
                // exit toast first.
                lastBackTime = 0;

                switchFragment(currentFragment, mapFragment);
                EarthquakeNotifier.getInstance().listPanel = mapFragment;
                break;
            case R.id.rl_more:
                data = null;
                try {
                    data = new JSONObject();
                    data.put("me_layout", getString(R.string.me_layout));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listIcon.setImageDrawable(getResources().getDrawable(R.drawable.list_1));
                listLabel.setTextColor(getResources().getColor(R.color.list_text_normal));
                mapIcon.setImageDrawable(getResources().getDrawable(R.drawable.map_1));
                mapLabel.setTextColor(getResources().getColor(R.color.list_text_normal));
                moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.more_2));
                moreLabel.setTextColor(getResources().getColor(R.color.list_text_pressed));

                this.lastBackTime = 0L;
                // Reuses the fragment built in onCreate, so its state survives switching away and
                // back.
                meFragment = meFragment!=null?meFragment:new MoreFragment();
                this.switchFragment(this.currentFragment, meFragment);
                EarthquakeNotifier.getInstance().listPanel = meFragment;
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when both fragments are the same. The current one is hidden rather than
     * removed, so it keeps its state; the next one is added on first use and only shown after
     * that. If the list becomes current while AppConfig.offline is set, its progress display is
     * shown.
     */
    public void switchFragment(BaseFragment currentView,BaseFragment nextView){
        if(currentView != nextView){
            FragmentTransaction childTransaction = getSupportFragmentManager().beginTransaction();
            if (!nextView.isAdded()) {
                // 隐藏当前页面并添加新页面
                childTransaction.hide(currentView);
                childTransaction.add(R.id.content, nextView);
                childTransaction.commit();
            }else{
                // 隐藏当前页面并显示已添加的页面
                childTransaction.hide(currentView);
                childTransaction.show(nextView);
                childTransaction.commit();
            }
            currentFragment = nextView;
            if(currentFragment instanceof EarthquakeListFragment){
                if (AppConfig.offline){
                    ((EarthquakeListFragment)nextView).showProgress();
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1000 from any started activity returns to the list tab, whatever the
        // request code.
        if(resultCode == 1000){
            showListTab();
        }
    }

    public void showListTab(){
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("list_layout", getString(R.string.list_layout));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.listIcon.setImageDrawable(getResources().getDrawable(R.drawable.list_2));
        this.listLabel.setTextColor(getResources().getColor(R.color.list_text_pressed));
        this.mapIcon.setImageDrawable(getResources().getDrawable(R.drawable.map_1));
        this.mapLabel.setTextColor(getResources().getColor(R.color.list_text_normal));
        this.moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.more_1));
        this.moreLabel.setTextColor(getResources().getColor(R.color.list_text_normal));

        // Builds a new list fragment only if the field was cleared, since onCreate always sets it.
        homeFragment = homeFragment!=null?homeFragment:new EarthquakeListFragment();

        lastBackTime = 0L;
        this.switchFragment(currentFragment, homeFragment);
        EarthquakeNotifier.getInstance().listPanel = this.homeFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second back press within 1500 ms exits the app, while any other key clears the timer.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // A first press, or one more than 1500 ms after the last, shows the toast and records
            // the time. Presses at t and t+1200 exit, while presses at t and t+1600 only toast
            // again.
            if(System.currentTimeMillis() - this.lastBackTime > 1500L) {
                Toast.makeText(this.getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                this.lastBackTime = System.currentTimeMillis();
            } else {
                instance = null;
                this.finish();
                // 关闭配置数据库后结束进程
                BaseDao dao = PropertyStore.getInstance(this);
                PropertyStore.instance = null;
                synchronized (dao.database) {
                    SQLiteDatabase database = dao.database;
                    if (database != null && database.isOpen()) {
                        dao.database.close();
                    }
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // Consumes the back key, so a single press never triggers the default handling that
            // would finish the activity.
            return true;
        } else {
            this.lastBackTime = 0L;
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate, scheduleCleanup and initLocation set up, nulling each field
        // after release.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (cleanupTask!=null){
            cleanupTask.cancel();
            cleanupTask = null;
        }
        if(initLocationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(initLocationReceiver);
            initLocationReceiver = null;
        }
        // Nulling the field lets a later initLocation build a fresh client.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void run() {

    }
}
