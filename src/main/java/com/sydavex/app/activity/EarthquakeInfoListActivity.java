package com.sydavex.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavex.app.R;
import com.sydavex.app.a.AppPrefs;
import com.sydavex.app.a.EarthquakeDatabase;
import com.sydavex.app.b.AppGlobals;
import com.sydavex.app.b.EarthquakeInfo;
import com.sydavex.app.service.EarthquakeAlert;
import com.sydavex.app.service.EarthquakePayloadReceiver;
import com.sydavex.app.service.EarthquakeService;
import com.sydavex.app.util.EarthquakeComparator;
import com.sydavex.app.util.LogPrinter;
import com.sydavex.app.util.NetworkUtil;
import com.sydavex.app.view.EarthquakeListAdapter;
import com.sydavex.app.view.OnRefreshListener;
import com.sydavex.app.view.PullToRefreshListView;
import com.igexin.slavesdk.MessageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarthquakeInfoListActivity extends Activity implements OnRefreshListener {
	
	int loadState = 0;
	int sortStyle = 1;
	int loadCounter = 0;
	public int minMagnitude;
	public int showCount;
	ProgressDialog progressDialog;
	List earthquakes;
	PullToRefreshListView listView;
	private EarthquakeListAdapter adapter;
	
	EarthquakeDatabase dbHelper;
	
	AppPrefs settings;
	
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
	EarthquakeAlert notifier;
	
	private static EarthquakeInfoListActivity instance;
	
	ImageView topIcon;

	private Timer autoRefreshTimer;
	
	/**
	 * Returns the first index with a matching eqid, or -1 for a null or empty list.
	 */
	private int indexOfEarthquake(String eqid) {
		if (earthquakes != null && earthquakes.size() > 0) {
			for (int index = 0; index < earthquakes.size(); index++) {
				EarthquakeInfo earthquake = (EarthquakeInfo) earthquakes.get(index);
				if (earthquake.getEqid().equals(eqid)) {
					return index;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Keeps entries with magnitude >= minMagnitude in input order, then caps the count. For
	 * example, 150 matches with showCount 100 keep the first 100. Because this runs before
	 * sorting, the cap follows input order.
	 */
	private List filterByMagnitude(List list) {
		List filtered = new ArrayList();
		for (int index = 0; index < list.size(); index++) {
			if (((EarthquakeInfo) list.get(index)).getMagnitude() >= minMagnitude) {
				filtered.add(list.get(index));
			}
		}
		if (filtered.size() > showCount) {
			filtered = filtered.subList(0, showCount);
		}
		return filtered;
	}
	
	/**
	 * Old entries keep their order and unseen eqids are appended after them. Only those unseen
	 * entries trigger a notification. eqids repeated within newList are not collapsed.
	 */
	private List mergeEarthquakes(List oldList, List newList) {
		List results = new ArrayList();
		List newEarthquake = new ArrayList();
		List oldEqidlist = new ArrayList();
		
		results.addAll(oldList);
		for (int indx = 0; indx < results.size(); indx++) { // collect old eqid
			oldEqidlist.add(((EarthquakeInfo) results.get(indx)).getEqid());
		}
		for (int j = 0; j < newList.size(); j++) {
			if (!oldEqidlist.contains(((EarthquakeInfo) newList.get(j)).getEqid())) {
				newEarthquake.add(newList.get(j));
			}
		}
		if (newEarthquake != null && newEarthquake.size() > 0) {
			// 地震速报
			notifier.notifyNewEarthquakes(EarthquakeInfoListActivity.this, newEarthquake);
			results.addAll(newEarthquake);
		}
		return results;
	}
	
	/**
	 * Numeric fields arrive as strings. An entry missing a key throws JSONException and is
	 * skipped. A non-numeric mag or coordinate throws NumberFormatException, which is not caught
	 * here.
	 */
	private List parseEarthquakes(JSONArray jsonArray) {
		JSONObject jsonObject = null;
		List res = new ArrayList();
		for (int index = 0; index < jsonArray.length(); ++ index) {
			try {
				jsonObject = jsonArray.getJSONObject(index);
				if (jsonObject != null) {
					EarthquakeInfo earthquake = new EarthquakeInfo();
					earthquake.setMagnitude(Float.parseFloat(jsonObject.getString("mag")));
					earthquake.setLocName(jsonObject.getString("loc_name"));
					earthquake.setProvince(jsonObject.getString("loc_province"));
					earthquake.setTime(jsonObject.getLong("time"));
					earthquake.setDepth(jsonObject.getString("depth"));
					earthquake.setLatitude(Float.parseFloat(jsonObject.getString("latitude")));
					earthquake.setLongitude(Float.parseFloat(jsonObject.getString("longitude")));
					earthquake.setEqid(jsonObject.getString("eqid"));
					earthquake.setEqType(jsonObject.getString("eq_type"));
					res.add(earthquake);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	private void loadFromServer(int loadType) {
		new LoadEarthquakesTask(EarthquakeInfoListActivity.this, loadType).execute();
	}
	
	private void displayEarthquakes(List earthquakeList, int sortStyle) {
		if (earthquakeList != null) {
			earthquakes = filterByMagnitude(earthquakeList);
			EarthquakeComparator comparator = new EarthquakeComparator(sortStyle);
			Collections.sort(earthquakes, comparator);
			// The field now holds the filtered list. When it is empty, the adapter is not updated
			// and the old rows stay on screen.
			if (earthquakes == null || earthquakes.size() == 0) {
				return;
			}
			if (adapter == null) {
				adapter = new EarthquakeListAdapter(EarthquakeInfoListActivity.this, earthquakes);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new ListItemClickListener(EarthquakeInfoListActivity.this));
			} else {
				adapter.setData(earthquakes);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	final void saveSortStyle(int sortStyle) {
		settings = new AppPrefs(EarthquakeInfoListActivity.this);
		settings.put("sortstyle", sortStyle);
		settings.close();
		this.sortStyle = sortStyle;
	}
	
	public static EarthquakeInfoListActivity getInstance() {
		return instance;
	}
	
	/**
	 * Nulled so the next load creates a new dialog.
	 */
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
			refreshTimer.cancel();
		}
	}
	
	/**
	 * Defaults are sort style 1, 100 shown and minimum magnitude 2. Stored values are cast to
	 * Integer.
	 */
	private void loadSettings() {
		settings = new AppPrefs(EarthquakeInfoListActivity.this);
		if (settings.get("sortstyle") != null) {
			sortStyle = (Integer) settings.get("sortstyle");
		} else {
			sortStyle = 1;
		}
		if (settings.get("shownumber") != null) {
			showCount = (Integer) settings.get("shownumber");
		} else {
			showCount = 100;
		}
		if (settings.get("magnumber") != null) {
			minMagnitude = (Integer) settings.get("magnumber");
		} else {
			minMagnitude = 2;
		}
		settings.close();
	}
	
	// 拷贝assets文件夹下的数据库文件至本地
	private void copyLocationDatabase() {
		AppPrefs appPrefs = new AppPrefs(EarthquakeInfoListActivity.this);
		Object flag = appPrefs.get("loaction_db_updated");
		appPrefs.close();
		File data = new File("/data/data/" + getPackageName() + "/databases/location.db3");
		if (data.exists()) {
			if (flag != null) {
				return;
			} else {
				data.delete();
			}
		}
		try {
			InputStream databaseFile = getAssets().open("location.db3");
			FileOutputStream fosMeta = new FileOutputStream(data);
			byte[] buffer = new byte[1024];
			int sum = 0;
			while ((sum = databaseFile.read(buffer)) != -1) {
				fosMeta.write(buffer, 0, sum);
			}
			fosMeta.close();
			databaseFile.close();
			appPrefs = new AppPrefs(EarthquakeInfoListActivity.this);
			appPrefs.put("loaction_db_updated", true);
			appPrefs.close();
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
	 * Replaces the entry with the same eqid, or inserts a new one at the front. displayEarthquakes
	 * then refilters and re-sorts, so the front position is not kept.
	 */
	public void updateEarthquake(EarthquakeInfo earthquakeInfo) {
		int eqidIndex = indexOfEarthquake(earthquakeInfo.getEqid());
		if (eqidIndex != -1) {
			earthquakes.set(eqidIndex, earthquakeInfo);
		} else {
			earthquakes.add(0, earthquakeInfo);
		}
		displayEarthquakes(earthquakes, sortStyle);
	}
	
	public void reloadFromDatabase() {
		EarthquakeDatabase dbHelper = new EarthquakeDatabase(EarthquakeInfoListActivity.this);
		List newEarthquakes = dbHelper.loadEarthquakes(sortStyle);
		dbHelper.close();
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
		AppGlobals.appContext = EarthquakeInfoListActivity.this.getApplicationContext();
		ImageView custLine = (ImageView) findViewById(R.id.cust_line);
		custLine.setVisibility(View.GONE);
		notifier = new EarthquakeAlert();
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
		dbHelper = new EarthquakeDatabase(EarthquakeInfoListActivity.this);
		dbHelper.open();
		earthquakes = dbHelper.loadEarthquakes(sortStyle);
		// Load type 1 is used at startup and 3 from pull-to-refresh.
		loadFromServer(1);
		if (earthquakes != null) {
			displayEarthquakes(earthquakes, sortStyle);
		}
		LogPrinter.print("EarthquakeInfoListActivity", "initializing sdk...");
        MessageManager.getInstance().initialize(getApplicationContext());
        startService(new Intent(getApplicationContext(), EarthquakeService.class));
        handler.sendEmptyMessage(9);
        // 每半小时自动更新
        autoRefreshTimer = new Timer();
        // The first run is after 300000 ms (5 minutes), then every 1800000 ms (30 minutes).
        autoRefreshTimer.schedule(new RefreshTimerTask(this), 300000, 1800000);
	}
	
	@Override
	protected void onDestroy() {
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Sends the user to the home screen, then still passes the key to super, so the default back
	  // handling runs as well.
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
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
		// Settings and rows are reloaded on every resume so changes made in setup take effect.
		loadSettings();
		reloadFromDatabase();
		EarthquakePayloadReceiver.cancelAllNotifications(this);
	}
	
	@Override
	protected void onStop() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			EarthquakePayloadReceiver.cancelAllNotifications(this);
		}
		super.onStop();
	}
	
}
