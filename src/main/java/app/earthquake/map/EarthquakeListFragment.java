/*
 * Shows a pull-to-refresh list of earthquakes, sorted by time or magnitude and filtered by user
 * settings. A refresh sends message what 1 to EarthquakeNotifier, opens a progress dialog and
 * starts a 20-second timer. The result comes back through MessageHandler into showEarthquakes,
 * which cancels the timer, sorts, filters and hands the rows to EarthquakeAdapter. The static
 * AppConfig.sortMode drives the comparator, the button styling and the load order, so it must be
 * non-null before onCreateView runs. Settings such as filter limits, data source, district and map
 * permission are read from PropertyStore each time they are used.
 */
package app.earthquake.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.database.EarthquakeStore;
import app.database.PropertyStore;
import app.earthquake.model.AppConfig;
import app.earthquake.model.AppState;
import app.earthquake.model.Earthquake;
import app.notify.EarthquakeNotifier;
import app.util.AppUtils;

import com.sydavex.app.MyApplication;
import com.sydavex.app.R;
import com.sydavex.app.activity.EarthDetailActivity;
import com.sydavex.app.activity.MainActivity;
import com.sydavex.app.activity.UploadActivity;
import com.sydavex.app.third.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EarthquakeListFragment extends BaseFragment implements XListView.XListViewListener {
    public static final String TAG = EarthquakeListFragment.class.getSimpleName();

    public EarthquakeAdapter adapter;

    public ImageView uploadButton;

    public Button sortByTimeButton;

    public Button sortByMagButton;

    /**
     * Number of rows kept by the latest filterEarthquakes call; each call resets it to 0.
     */
    public int shownCount;

    public ProgressDialog progressDialog = null;

    public TextView emptyView;

    /**
     * Time of the previous refresh, in yyyy-MM-dd HH:mm:ss form, which finishRefresh shows in the
     * list header.
     */
    public String lastRefreshTime;

    /**
     * District name read from PropertyStore key "district" and shown in districtView.
     */
    public String district;

    /**
     * Entry of R.array.data_source picked by the stored "datasource" index; it stays null when
     * that lookup fails, and then no stored load is started.
     */
    public String dataSource;

    /**
     * Timeout timer from showProgress; null once showEarthquakes has cancelled it.
     */
    public Timer timeoutTimer;

    public TextView districtView;

    public TextView promptView;

    /**
     * Orders newest or largest first by comparing the string form of r before that of l. Any
     * sortMode other than the two labels returns 0, and the stable Collections.sort then keeps the
     * input order.
     */
    public Comparator<Earthquake> sortComparator = new Comparator<Earthquake>() {

        @Override
        public int compare(Earthquake l, Earthquake r) {
            if (AppConfig.sortMode.equals("时间")) {
                return String.valueOf(r.getTime()).compareTo(String.valueOf(l.getTime()));
            } else if (AppConfig.sortMode.equals("震级")) {
                return String.valueOf(r.magnitude).compareTo(String.valueOf(l.magnitude));
            }
            return 0;
        }
    };

    /**
     * 按最小显示震级和显示天数筛选,条数不超过显示上限
     */
    public final ArrayList<Earthquake> filterEarthquakes(List<Earthquake> list) {
        ArrayList<Earthquake> earthquakeList = new ArrayList<Earthquake>();
        PropertyStore pStore = PropertyStore.getInstance(AppState.appContext);
        // All three settings must be stored as Integer, because these casts unbox them.
        int showmagrank = (Integer) pStore.getProperty("showmagrank");
        int showdate = (Integer) pStore.getProperty("showdate");
        int shownum = (Integer) pStore.getProperty("shownum");
        try {
            shownCount = 0;

            // The loop stops as soon as shownum rows are kept, so on a sorted list the cap keeps
            // the first shownum matches in sort order; a shownum of 0 gives an empty list.
            for (int i = 0; i < list.size() && shownum > shownCount; i++) {
                float dMagnitude = list.get(i).magnitude;
                long age = System.currentTimeMillis() - list.get(i).getTime();
                // Days become milliseconds through a long factor: a showdate of 3 gives 3 *
                // 86,400,000 = 259,200,000 ms, so only events younger than three days with
                // magnitude at least showmagrank pass.
                if (dMagnitude >= showmagrank && age < (showdate * (24 * 60 * 60 * 1000L))) {
                    earthquakeList.add(list.get(i));
                    shownCount++;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return earthquakeList;
    }

    /**
     * Adapter whose list showEarthquakes and the sort buttons replace as a whole, by assigning
     * items and then calling notifyDataSetChanged.
     */
    public class EarthquakeAdapter extends BaseAdapter {
        public List<Earthquake> items;

        public EarthquakeAdapter(List<Earthquake> list) {
            this.items = list;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id, so ids change whenever the list is re-sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            final String spotName = this.items.get(position).title;
            final float magnitude = this.items.get(position).magnitude;

            Resources res = getActivity().getResources();
            // Inflates a row only when no recycled view is given and caches its child views in a
            // ViewHolder tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitems, null);

                viewHolder = new ViewHolder();
                viewHolder.leftImage = (ImageView) convertView.findViewById(R.id.list_item_left_imageView);
                viewHolder.rightImage = (ImageView) convertView.findViewById(R.id.list_item_right_imageView);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.list_item_title_textview);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.list_item_time_textview);
                viewHolder.seriesView = (TextView) convertView.findViewById(R.id.seriestext);
                viewHolder.intervalView = (TextView) convertView.findViewById(R.id.list_item_interval_textview);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final long now = System.currentTimeMillis();
            final long occurTime = this.items.get(position).getTime();
            // Age of the event in milliseconds; a future time gives a negative value, which falls
            // into the first colour bucket and gets the "刚刚" label.
            final long interval = now - occurTime;

            // Colour buckets: under one day uses mag1 and red, under seven days uses mag2 and
            // orange, and anything older uses mag3 and yellow.
            if (interval < 24 * 3600 * 1000L) {
                viewHolder.leftImage.setImageDrawable(res.getDrawable(R.drawable.mag1));
                viewHolder.seriesView.setTextColor(res.getColor(R.color.list_mag_text_red));
            } else if (interval < 7 * 24 * 3600 * 1000L) {
                viewHolder.leftImage.setImageDrawable(res.getDrawable(R.drawable.mag2));
                viewHolder.seriesView.setTextColor(res.getColor(R.color.list_mag_text_orange));
            } else {
                viewHolder.leftImage.setImageDrawable(res.getDrawable(R.drawable.mag3));
                viewHolder.seriesView.setTextColor(res.getColor(R.color.list_mag_text_yellow));
            }

            final long seconds = interval / 1000;
            // Integer division truncates: 5,400 seconds is under a day, so 5400 / 3600 = 1 and the
            // label reads "1小时前". From 30 days on, the label is blank.
            if (seconds < 60) {
                viewHolder.intervalView.setText("刚刚");
            } else if (seconds < 60 * 60) {
                final long n = seconds / 60;
                viewHolder.intervalView.setText(n + "分钟前");
            } else if (seconds < 24 * 60 * 60) {
                final long n = seconds / 3600;
                viewHolder.intervalView.setText(n + "小时前");
            } else if (seconds < 30 * 24 * 60 * 60) {
                final long n = seconds / (24 * 3600);
                viewHolder.intervalView.setText(n + "天前");
            } else {
                viewHolder.intervalView.setText("");
            }

            viewHolder.rightImage.setImageDrawable(
                    getResources().getDrawable(R.drawable.list_item_right));
            viewHolder.titleView.setText(spotName);
            viewHolder.timeView.setText(AppUtils.formatTime(occurTime));
            viewHolder.seriesView.setText(String.valueOf(magnitude));

            return convertView;
        }
    }


    /**
     * Caches one row's child views and is stored as that row view's tag.
     */
    public class ViewHolder {
        public ImageView leftImage;
        public TextView titleView;
        public TextView timeView;
        public TextView seriesView;
        public TextView intervalView;
        public ImageView rightImage;
    }

    /**
     * Ends whichever pull gesture is active and resets its header or footer.
     */
    public final void finishRefresh() {
        if (listView.refreshing) {
            listView.refreshing = false;
            listView.resetHeaderHeight();
        }
        if (listView.loadingMore) {
            listView.loadingMore = false;
            listView.footerView.setState(XListView.STATE_NORMAL);
        }
        // Shows the time saved at the previous refresh, then stores the current time for the next
        // one, so the header shows when the list was refreshed before this one.
        listView.setRefreshTime(lastRefreshTime);
        lastRefreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Pull-to-refresh entry point.
     */
    public void loadData() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            Message msg = Message.obtain();
            msg.what = 1;

            // Message what 1 asks EarthquakeNotifier for new data; the reply arrives through
            // handler and MessageHandler.
            EarthquakeNotifier.getInstance().dispatchMessage(msg);
            showProgress();
        } else {
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_SHORT).show();
            // Without a network no reply will come, so the pull header is closed here instead.
            finishRefresh();
        }
    }

    /**
     * Called from MessageHandler with the fetched list.
     */
    public void showEarthquakes(List<Earthquake> earthquakeList) {
        // Cancelling first stops the 20-second timeout from reporting a load that has already
        // finished.
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        // A null list keeps the current rows but still closes the refresh header.
        if (earthquakeList != null) {
            // The list is sorted in place before filtering, because filterEarthquakes keeps the
            // first shownum matches.
            Collections.sort(earthquakeList, sortComparator);
            List<Earthquake> items = filterEarthquakes(earthquakeList);
            if (items.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.items = items;
            adapter.notifyDataSetChanged();
        }
        this.finishRefresh();
    }

    /**
     * Replaces any open dialog so that only one is shown, then restarts the timeout.
     */
    public void showProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        this.progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.progress_content));

        // The user can cancel the dialog, but the timer keeps running until showEarthquakes
        // cancels it.
        this.progressDialog.setCancelable(true);

        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }

        // A new Timer is made on each call, and its task runs on the timer's own thread.
        this.timeoutTimer = new Timer();
        this.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 加载超时,通知主界面
                Message msg = Message.obtain();
                // If showEarthquakes has not run within 20 s, what 11 goes to MainActivity's
                // handler; nothing is sent when no MainActivity instance is set.
                msg.what = 11;
                MainActivity activity = MainActivity.instance;
                if (activity != null) {
                    activity.handler.sendMessage(msg);
                }
            }
        }, 20 * 1000);

    }

    /**
     * Hides the prompt once location is on or the permission request returns true. When location
     * is off and "3rd_amap" is missing or 1, requestPermission is called, and a false result
     * returns early with the prompt still visible; any other stored value skips the request. When
     * location is on and the host is MainActivity, its location setup starts.
     */
    public final void checkLocation(boolean showSetting) {
        if (!AppUtils.isLocationEnabled(getActivity())) {
            //未开启定位服务
            Object amapEnable = PropertyStore.getInstance(getActivity()).getProperty("3rd_amap");
            if (amapEnable == null || ((int) amapEnable == 1)) {
                //获取不到权限设置或权限为1
                if (!AppUtils.requestPermission(getActivity(), 0, true, showSetting)) {
                    return;
                }
            }
        } else {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).initLocation();
            }
        }
        promptView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Handler backed by MessageHandler is created only when AppState.appContext is set.
        if (AppState.appContext != null) {
            handler = new Handler(new MessageHandler(this));
        }
        Log.i(TAG, "onCreateView");

        final View rootView = inflater.inflate(R.layout.activity_list, container, false);
        listView = (XListView) rootView.findViewById(R.id.lv_eq_data);

        emptyView = (TextView) rootView.findViewById(R.id.tv_data_empty);

        // Pull-up loading is turned off, so onLoadMore only ends the gesture.
        listView.setPullLoadEnable(false);

        // Seeds the first header time with the moment the view is built.
        lastRefreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        promptView = (TextView) rootView.findViewById(R.id.tv_prompt);
        promptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLocation(true);
            }
        });

        uploadButton = (ImageView) rootView.findViewById(R.id.iv_upload);
        uploadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("uploaddata", getString(R.string.uploaddata));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), UploadActivity.class);
                getActivity().startActivity(intent);
            }
        });

        sortByTimeButton = (Button) rootView.findViewById(R.id.btn_time);
        sortByTimeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("timebutton", getString(R.string.timebutton));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each sort button sets the shared sortMode, restyles both buttons, re-sorts the
                // store's list in place and filters it again into the adapter.
                AppConfig.sortMode = "时间";
                updateSortButtons();
                List<Earthquake> items = EarthquakeStore.getInstance().earthquakes;
                Collections.sort(items, sortComparator);
                adapter.items = filterEarthquakes(items);
                adapter.notifyDataSetChanged();
            }
        });

        sortByMagButton = (Button) rootView.findViewById(R.id.btn_mag);
        sortByMagButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("magnitude", getString(R.string.magnitude));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Works the same as the time button, using the magnitude label.
                AppConfig.sortMode = "震级";
                updateSortButtons();
                List<Earthquake> items = EarthquakeStore.getInstance().earthquakes;
                Collections.sort(items, sortComparator);
                adapter.items = filterEarthquakes(items);
                adapter.notifyDataSetChanged();
            }
        });

        updateSortButtons();

        //接收消息源
        int mDataPosition = 0;
        try {
            // Any failure here, such as a missing property or an index past the end of the array,
            // is swallowed and leaves dataSource null.
            mDataPosition = (int) PropertyStore.getInstance(getActivity()).getProperty("datasource");
            dataSource = (new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.data_source)))).get(mDataPosition);
        } catch (Exception e) {

        }

        // Starts a stored load from the chosen source; the second argument is 1 for time order and
        // 0 otherwise.
        if (dataSource != null) {
            if (AppConfig.sortMode.equals("时间")) {
                EarthquakeStore.getInstance().loadEarthquakes(getActivity(), 1, dataSource);
            } else {
                EarthquakeStore.getInstance().loadEarthquakes(getActivity(), 0, dataSource);
            }
        }

        // Same fetch as loadData, except that without a network there is no refresh header to
        // close.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            Message msg = Message.obtain();
            msg.what = 1;

            EarthquakeNotifier.getInstance().dispatchMessage(msg);
            showProgress();
        } else {
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
        }

        // The adapter and the list listeners are set up only when the store already holds a list.
        List<Earthquake> items = EarthquakeStore.getInstance().earthquakes;
        if (items != null) {
            if (filterEarthquakes(items).size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            this.adapter = new EarthquakeAdapter(filterEarthquakes(items));
            listView.setAdapter(adapter);

            listView.setXListViewListener(this);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adp, View v, int position, long id) {

                    // Returns at once while MyApplication.initialized is true.
                    if (MyApplication.initialized) return;

                    Object property = PropertyStore.getInstance(getActivity()).getProperty("3rd_amap");
                    // A missing or 0 "3rd_amap" value blocks the detail screen, and any other
                    // value opens it.
                    if (property == null || (int) property == 0) {
                        Toast.makeText(getActivity(), "未授权初始化高德地图SDK", Toast.LENGTH_LONG).show();
                        Log.i(TAG, "未授权初始化高德地图SDK");
                    } else {
                        Earthquake earthquake = (Earthquake) adp.getAdapter().getItem(position);
                        if (earthquake != null) {

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), EarthDetailActivity.class);
                            // Passes the whole Earthquake as a Serializable extra.
                            intent.putExtra("earthquake_info", earthquake);
                            getActivity().startActivity(intent);
                        }
                    }
                }
            });
        }

        districtView = (TextView) rootView.findViewById(R.id.tv_district);

        district = (String) PropertyStore.getInstance(getActivity()).getProperty("district");

        // An empty or missing district leaves the layout's default text.
        if (!TextUtils.isEmpty(district)) {
            districtView.setText(district);
        }
        districtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkLocation(true);
            }
        });

        // Runs the location check once at start, allowing the settings screen to be shown.
        checkLocation(true);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; when every permission is granted, the check runs again
        // without showing settings.
        if (requestCode == 1) {
            if (AppUtils.allGranted(grantResults)) {
                checkLocation(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Pull-up loading is disabled, so this only resets the footer.
        finishRefresh();
    }

    /**
     * Gives the active mode the pressed styling; any mode other than "时间" highlights the magnitude
     * button.
     */
    public void updateSortButtons() {
        if (AppConfig.sortMode.equals("时间")) {
            this.sortByTimeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_left_1));
            this.sortByTimeButton.setTextColor(getResources().getColor(R.color.top_text_pressed));
            this.sortByMagButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_right_2));
            this.sortByMagButton.setTextColor(getResources().getColor(R.color.top_text_normal));
        } else {
            this.sortByTimeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_left_2));
            this.sortByTimeButton.setTextColor(getResources().getColor(R.color.top_text_normal));
            this.sortByMagButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_right_1));
            this.sortByMagButton.setTextColor(getResources().getColor(R.color.top_text_pressed));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the district on each resume so that a value changed elsewhere shows up; an empty
        // value keeps the current text.
        district = (String) PropertyStore.getInstance(getActivity()).getProperty("district");

        if (!TextUtils.isEmpty(district)) {
            districtView.setText(district);
        }
    }

}
