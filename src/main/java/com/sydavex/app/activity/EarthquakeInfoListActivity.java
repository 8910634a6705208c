/*
 * Lists earthquakes with pull-to-refresh, a sort toggle and filters taken from saved settings.
 * onCreate copies the bundled location.db3 when needed, loads settings and attaches a hidden
 * EarthquakeListFragment whose comparator and adapter class the list uses. It then shows database
 * rows, starts a server load, the push SDK and EarthquakeService, and schedules a repeating
 * refresh. parseEarthquakes turns a JSON array into Earthquake objects, and mergeEarthquakes
 * appends unseen ids with one notification each. displayEarthquakes sorts, filters and feeds a
 * single adapter, and a static instance exposes the live activity through getInstance.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.database.EarthquakeDao;
import app.database.PropertyStore;
import app.earthquake.map.EarthquakeListFragment;
import app.earthquake.model.AppConfig;
import app.earthquake.model.AppState;
import app.earthquake.model.Earthquake;
import app.notify.EarthquakeNotifier;
import app.util.AppUtils;

import com.sydavex.app.R;
import com.sydavex.app.service.EarthquakePayloadReceiver;
import com.sydavex.app.service.EarthquakeService;
import com.sydavex.app.view.OnRefreshListener;
import com.sydavex.app.view.PullToRefreshListView;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarthquakeInfoListActivity extends Activity implements OnRefreshListener {
	
	int loadState = 0;
	/**
	 * 1 means time order and any other value means magnitude order, as displayEarthquakes maps it
	 * to AppConfig.sortMode; it is loaded from "sortstyle".
	 */
	int sortStyle = 1;
	int loadCounter = 0;
	/**
	 * Filter limits read from "magnumber" and "shownumber", defaulting in loadSettings to 2 and
	 * 100.
	 */
	public int minMagnitude;
	public int showCount;
	ProgressDialog progressDialog;
	/**
	 * The displayed list; after displayEarthquakes it holds the filtered, capped result rather
	 * than everything loaded.
	 */
	List earthquakes;
	PullToRefreshListView listView;
	private EarthquakeListFragment.EarthquakeAdapter adapter;
	EarthquakeListFragment listFragment;
	
	EarthquakeDao earthquakeDao;
	
	PropertyStore settings;
	
	ImageView topMenu;
	TextView leftTitle;
	TextView rightTitle;
	
	LinearLayout titleBar;
	LinearLayout refreshingLayout;
	public Timer refreshTimer;
	TimerTask timerTask;
	LinearLayout promptLayout;
	TextView refreshResult;
	
	Handler handler = new ListHandler(this);
	EarthquakeNotifier notifier;
	
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points here; it is null before
	 * creation and after destruction.
	 */
	private static EarthquakeInfoListActivity instance;
	
	ImageView topIcon;

	private Timer autoRefreshTimer;
	
	/**
	 * Linear search by id; returns -1 for a null or empty list or when no entry matches.
	 */
	private int indexOfEarthquake(String eqid) {
		if (earthquakes != null && earthquakes.size() > 0) {
			for (int index = 0; index < earthquakes.size(); index++) {
				Earthquake earthquake = (Earthquake) earthquakes.get(index);
				if (earthquake.id.equals(eqid)) {
					return index;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Keeps entries with magnitude >= minMagnitude in input order, then caps the count. For
	 * example, 150 matches with showCount 100 keep the first 100. displayEarthquakes sorts
	 * first, so the cap keeps the newest or largest.
	 */
	private List filterByMagnitude(List list) {
		List filtered = new ArrayList();
		for (int index = 0; index < list.size(); index++) {
			if (((Earthquake) list.get(index)).magnitude >= minMagnitude) {
				filtered.add(list.get(index));
			}
		}
		if (filtered.size() > showCount) {
			filtered = filtered.subList(0, showCount);
		}
		return filtered;
	}
	
	/**
	 * Keeps oldList in its order and appends the newList entries whose id is absent from oldList,
	 * with one notification per appended entry. Ids repeated within newList are not checked
	 * against each other, so old [a, b] and new [b, c, c] give [a, b, c, c] and two notifications.
	 */
	List mergeEarthquakes(List oldList, List newList) {
		List results = new ArrayList();
		List newEarthquakes = new ArrayList();
		List oldEqidlist = new ArrayList();
		
		results.addAll(oldList);
		for (int index = 0; index < results.size(); index++) { // collect old eqid
			oldEqidlist.add(((Earthquake) results.get(index)).id);
		}
		for (int j = 0; j < newList.size(); j++) {
			if (!oldEqidlist.contains(((Earthquake) newList.get(j)).id)) {
				newEarthquakes.add(newList.get(j));
			}
		}
		if (newEarthquakes != null && newEarthquakes.size() > 0) {
			// 地震速报
			for (Object quake : newEarthquakes) notifier.showNotification((Earthquake) quake);
			results.addAll(newEarthquakes);
		}
		return results;
	}
	
	List parseEarthquakes(JSONArray jsonArray) {
		JSONObject jsonObject = null;
		List res = new ArrayList();
		// A JSONException skips only that item. A non-numeric mag, latitude or longitude throws
		// NumberFormatException, which this loop does not catch.
		for (int index = 0; index < jsonArray.length(); ++ index) {
			try {
				jsonObject = jsonArray.getJSONObject(index);
				if (jsonObject != null) {
					Earthquake earthquake = new Earthquake();
					earthquake.magnitude = Float.parseFloat(jsonObject.getString("mag"));
					earthquake.title = jsonObject.getString("loc_name");
					earthquake.region = jsonObject.getString("loc_province");
					earthquake.time = jsonObject.getLong("time");
					earthquake.source = jsonObject.getString("depth");
					// Field reuse: intensity takes latitude, depth takes longitude, source takes
					// the depth string and province takes eq_type. EarthquakeInfoActivity reads
					// the fields with these meanings.
					earthquake.intensity = Float.parseFloat(jsonObject.getString("latitude"));
					earthquake.depth = Float.parseFloat(jsonObject.getString("longitude"));
					earthquake.id = jsonObject.getString("eqid");
					earthquake.province = jsonObject.getString("eq_type");
					res.add(earthquake);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	private void loadFromServer(int loadType) {
		// loadType is 1 from onCreate and 3 from pull-to-refresh.
		new LoadEarthquakesTask(EarthquakeInfoListActivity.this, loadType).execute();
	}
	
	void displayEarthquakes(List earthquakeList, int sortStyle) {
		if (earthquakeList != null) {
			// sortMode is set before sorting with the fragment's comparator, and the passed list
			// is sorted in place.
			AppConfig.sortMode = sortStyle == 1 ? "时间" : "震级";
			Comparator comparator = listFragment.sortComparator;
			Collections.sort(earthquakeList, comparator);
			earthquakes = filterByMagnitude(earthquakeList);
			// When nothing passes the filter, the adapter keeps its previous items.
			if (earthquakes == null || earthquakes.size() == 0) {
				return;
			}
			// The adapter and the item click listener are created once; later calls swap the
			// adapter's items and notify it.
			if (adapter == null) {
				adapter = listFragment.new EarthquakeAdapter(earthquakes);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new ListItemClickListener(EarthquakeInfoListActivity.this));
			} else {
				adapter.items = earthquakes;
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Persists the choice and updates the field; the list is not re-sorted here.
	 */
	final void saveSortStyle(int sortStyle) {
		settings = new PropertyStore(EarthquakeInfoListActivity.this);
		settings.putProperty("sortstyle", sortStyle);
		this.sortStyle = sortStyle;
	}
	
	public static EarthquakeInfoListActivity getInstance() {
		return instance;
	}
	
	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	final void hideRefreshing() {
		if (refreshingLayout != null) {
			refreshingLayout.setVisibility(View.GONE);
		}
		if (refreshTimer != null) {
			// A cancelled Timer cannot schedule again, so any later use needs a new Timer.
			refreshTimer.cancel();
		}
	}
	
	private void loadSettings() {
		settings = new PropertyStore(EarthquakeInfoListActivity.this);
		if (settings.getProperty("sortstyle") != null) {
			sortStyle = (Integer) settings.getProperty("sortstyle");
		} else {
			sortStyle = 1;
		}
		if (settings.getProperty("shownumber") != null) {
			showCount = (Integer) settings.getProperty("shownumber");
		} else {
			showCount = 100;
		}
		if (settings.getProperty("magnumber") != null) {
			minMagnitude = (Integer) settings.getProperty("magnumber");
		} else {
			minMagnitude = 2;
		}
	}
	
	// 拷贝assets文件夹下的数据库文件至本地
	private void copyLocationDatabase() {
		PropertyStore prefs = new PropertyStore(EarthquakeInfoListActivity.this);
		Object flag = prefs.getProperty("loaction_db_updated");
		File data = new File("/data/data/" + getPackageName() + "/databases/location.db3");
		// An existing file with the flag set is skipped. An existing file without the flag is
		// deleted and copied again, and a missing file is copied.
		if (data.exists()) {
			if (flag != null) {
				return;
			} else {
				data.delete();
			}
		}
		try (InputStream input = getAssets().open("location.db3");
				FileOutputStream output = new FileOutputStream(data)) {
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.close();
			input.close();
			prefs = new PropertyStore(EarthquakeInfoListActivity.this);
			// The flag is written only after a full copy. On IOException it stays unset, so the
			// next start deletes any partial file and copies again.
			prefs.putProperty("loaction_db_updated", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected void openSetup() {
		Intent setupIntent = new Intent();
		setupIntent.setClass(EarthquakeInfoListActivity.this, SetupActivity.class);
		startActivityForResult(setupIntent, 0);
	}
	
	/**
	 * Replaces the entry with the same id in place or inserts it at the front, then redisplays,
	 * which re-sorts and re-filters the list.
	 */
	public void updateEarthquake(Earthquake earthquakeInfo) {
		int eqidIndex = indexOfEarthquake(earthquakeInfo.id);
		if (eqidIndex != -1) {
			earthquakes.set(eqidIndex, earthquakeInfo);
		} else {
			earthquakes.add(0, earthquakeInfo);
		}
		displayEarthquakes(earthquakes, sortStyle);
	}
	
	public void reloadFromDatabase() {
		EarthquakeDao earthquakeDao = new EarthquakeDao(EarthquakeInfoListActivity.this);
		// Replaces the in-memory list with database rows in the current sort style.
		List newEarthquakes = earthquakeDao.queryEarthquakes(sortStyle, LoadEarthquakesTask.dataSource(this));
		earthquakes = newEarthquakes;
		displayEarthquakes(earthquakes, sortStyle);
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		copyLocationDatabase();
		instance = EarthquakeInfoListActivity.this;
		setContentView(R.layout.earthquake_info_list);
		AppState.appContext = EarthquakeInfoListActivity.this.getApplicationContext();
		ImageView custLine = (ImageView) findViewById(R.id.cust_line);
		custLine.setVisibility(View.GONE);
		notifier = EarthquakeNotifier.getInstance();
		topIcon = (ImageView) findViewById(R.id.top_icon);
		titleBar = (LinearLayout) findViewById(R.id.top_title);
		topMenu = (ImageView) findViewById(R.id.top_menu);
		listView = (PullToRefreshListView) findViewById(R.id.earthquake_info_list);
		listView.setArrowImageResource(R.drawable.down);
		listView.setOnRefreshListener(this);
		leftTitle = (TextView) findViewById(R.id.top_left_title);
		rightTitle = (TextView) findViewById(R.id.top_right_title);
		refreshingLayout = (LinearLayout) findViewById(R.id.refreshing);
		promptLayout = (LinearLayout) findViewById(R.id.prompt);
		refreshResult = (TextView) findViewById(R.id.refresh_result);
		loadSettings();
		if (sortStyle == 1) {
			leftTitle.setBackgroundResource(R.drawable.top_left_1);
			rightTitle.setBackgroundResource(R.drawable.top_right_1);
		} else {
			leftTitle.setBackgroundResource(R.drawable.top_left_2);
			rightTitle.setBackgroundResource(R.drawable.top_right_2);
		}
		topIcon.setOnClickListener(new TopIconClickListener(EarthquakeInfoListActivity.this));
		leftTitle.setOnClickListener(new LeftTitleClickListener(EarthquakeInfoListActivity.this));
		rightTitle.setOnClickListener(new RightTitleClickListener(EarthquakeInfoListActivity.this));
		topMenu.setOnClickListener(new MenuClickListener(EarthquakeInfoListActivity.this));
		// 列表的排序和列表项沿用当前版本列表页的，它只挂在本界面上，不显示
		listFragment = new EarthquakeListFragment();
		// commitNow runs the add and detach before returning, so the fragment is registered before
		// displayEarthquakes uses its sortComparator and adapter.
		getFragmentManager().beginTransaction().add(listFragment, "list").detach(listFragment).commitNow();
		earthquakeDao = new EarthquakeDao(EarthquakeInfoListActivity.this);
		earthquakes = earthquakeDao.queryEarthquakes(sortStyle, LoadEarthquakesTask.dataSource(this));
		loadFromServer(1);
		if (earthquakes != null) {
			displayEarthquakes(earthquakes, sortStyle);
		}
		Log.i("EarthquakeInfoListActivity", "initializing sdk...");
        PushManager.getInstance().initialize(getApplicationContext());
        startService(new Intent(getApplicationContext(), EarthquakeService.class));
        handler.sendEmptyMessage(9);
        // 每半小时自动更新
        autoRefreshTimer = new Timer();
        // The first run comes 300000 ms (5 minutes) after creation, then every 1800000 ms (30
        // minutes). The task runs on the Timer's own thread, and onDestroy cancels the timer.
        autoRefreshTimer.schedule(new RefreshTimerTask(this), 300000, 1800000);
	}
	
	@Override
	protected void onDestroy() {
		autoRefreshTimer.cancel();
		// Clearing only when it is this instance keeps a newer activity's reference if an older
		// one is destroyed later.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
		  // Back clears notifications and launches the home screen; the key event still goes on to
		  // super.onKeyDown.
		  EarthquakePayloadReceiver.cancelAllNotifications(this);
		  Intent i = new Intent(Intent.ACTION_MAIN);
		  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  i.addCategory(Intent.CATEGORY_HOME);
		  startActivity(i);
	  }
	  return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRefresh() {
		loadFromServer(3);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadSettings();
		// Settings and database contents are reread on every resume, including after returning
		// from the SetupActivity that openSetup starts.
		reloadFromDatabase();
		EarthquakePayloadReceiver.cancelAllNotifications(this);
	}
	
	@Override
	protected void onStop() {
		// As in the other screens, notifications are cancelled on stop only when there is no
		// network.
		if (!AppUtils.isNetworkAvailable(this)) {
			EarthquakePayloadReceiver.cancelAllNotifications(this);
		}
		super.onStop();
	}
	
}
