/*
 * Shows the earthquake list with pull-to-refresh, time and magnitude sort tabs, and a district
 * label. onCreateView reads the saved data source, asks EarthquakeDataManager to load earthquakes,
 * requests a network refresh and fills an EarthquakeAdapter with the filtered list. A refresh runs
 * from onRefresh to requestEarthquakeInfos, which posts to EarthquakeLoader and opens a progress
 * dialog with a 20-second timer. refreshList later sorts, filters and shows the result, then
 * cancels that timer and dialog. Helper listener classes reach its state through the public fields
 * and static accessors.
 */
package com.sydavex.app.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import quake.client.core.data.EarthquakeDataManager;
import quake.client.core.common.AppConstants;
import quake.client.core.common.AppContext;
import quake.client.core.common.EarthquakeInfo;
import quake.client.core.ui.EarthquakeAdapter;
import quake.client.core.ui.EarthquakeComparator;
import quake.client.core.ui.HandlerCallback;
import quake.client.core.ui.ItemClickListener;
import quake.client.core.ui.MagButtonListener;
import quake.client.core.ui.RefreshTimerTask;
import quake.client.core.ui.TimeButtonListener;
import quake.client.core.ui.UploadClickListener;
import quake.client.core.service.EarthquakeLoader;
import quake.client.core.util.NetworkUtil;

import list.refresh.callback.RefreshListener;

import com.sydavex.app.R;
import com.sydavex.app.dao.PropertyDao;
import com.sydavex.app.util.LogPrinter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import me.maxwin.view.XListView;

/**
 * 地震
 * 
 */
public class ListFragment extends BaseFragment implements RefreshListener {

	public XListView listView = null;
	public TextView emptyView;
	public EarthquakeAdapter adapter;
	/**
	 * Text for the last-refreshed label; finishRefresh shows the stored value first and only then
	 * overwrites it with the current time for the next refresh.
	 */
	public String refreshTime;
	/**
	 * Applied in refreshList before filtering, so the shownnum limit keeps the first items in this
	 * sort order.
	 */
	public Comparator comparator = new EarthquakeComparator(this);
	public Button timeButton;
	public Button magButton;
	public ProgressDialog progressDialog = null;
	/**
	 * Pending timeout started by showProgress; it is non-null only while a refresh is being
	 * awaited.
	 */
	public Timer timer;
	/**
	 * Count of items kept by the last filterEarthquakes call, reset to zero at the start of each
	 * call.
	 */
	public int shownCount;
	public String dataSource;
	public String district;
	public TextView districtView;
	public ImageView uploadButton;

	// Accessors used by the helper classes of this fragment
	public static ArrayList filterEarthquakesFor(ListFragment fragment, List list) {
		return fragment.filterEarthquakes(list);
	}

	public static EarthquakeAdapter getAdapter(ListFragment fragment) {
		return fragment.adapter;
	}

	/**
	 * Binds the inherited handler to a HandlerCallback for this fragment; onCreateView calls it
	 * only when AppContext.context is set.
	 */
	public final void initHandler() {
		this.handler = new Handler(new HandlerCallback(ListFragment.this));
	}

	/**
	 * Dropping the reference after cancelling makes a second call a no-op and lets showProgress
	 * create a fresh Timer.
	 */
	public void stopTimer() {
		if (this.timer != null) {
			LogPrinter.print("ListFragment", "finishTimer...");
			this.timer.cancel();
			this.timer = null;
		}
	}

	/**
	 * A dialog that exists but is no longer showing keeps its reference; showProgress dismisses
	 * that one before creating another.
	 */
	public void dismissProgress() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	/**
	 * The tab matching AppConstants.sortType gets the pressed drawable and text colour and the
	 * other gets the normal ones; any value other than the time label selects the magnitude tab.
	 */
	public void updateTabButtons() {
		if (AppConstants.sortType.equals("时间")) {
			this.timeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_left_1));
			this.timeButton.setTextColor(getResources().getColor(R.color.top_text_pressed));
			this.magButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_right_2));
			this.magButton.setTextColor(getResources().getColor(R.color.top_text_normal));
		} else {
			this.timeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_left_2));
			this.timeButton.setTextColor(getResources().getColor(R.color.top_text_normal));
			this.magButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_right_1));
			this.magButton.setTextColor(getResources().getColor(R.color.top_text_pressed));
		}
	}

	/**
	 * Keeps events at or above the saved minimum magnitude and younger than the saved day count,
	 * in list order, and stops once shownnum items are kept. For example, with showmagrank 3,
	 * showdate 7 and shownum 50, a 2.9 event is skipped, an 8-day-old event is skipped because its
	 * age is at least 604,800,000 ms, and scanning ends at the 50th match. An empty list gives an
	 * empty result.
	 */
	public final ArrayList filterEarthquakes(List list) {
		ArrayList data = new ArrayList();
		PropertyDao pdao = PropertyDao.getInstance(AppContext.context);
		int mag = (Integer) pdao.getProperty("showmagrank");
		int day = (Integer) pdao.getProperty("showdate");
		int shownNum = (Integer) pdao.getProperty("shownum");
		try {
			this.shownCount = 0;
			for (int i = 0; i < list.size() && shownNum > this.shownCount; i++) {
				float m = ((EarthquakeInfo) list.get(i)).getMagnitude();
				long timeInterval = System.currentTimeMillis() - ((EarthquakeInfo) list.get(i)).getTime();
				// Multiplying by 24L makes the whole product a long, so a large day count cannot
				// overflow int.
				if (m < mag || timeInterval >= day * 24L * 60 * 60 * 1000) {
					continue;
				}
				data.add(list.get(i));
				this.shownCount++;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Stops both XListView animations; onRefresh also calls this when offline, so the pull
	 * indicator never stays stuck.
	 */
	public final void finishRefresh() {
		this.listView.stopRefresh();
		this.listView.stopLoadMore();
		this.listView.setRefreshTime(this.refreshTime);
		this.refreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Cancels the timeout and dialog before showing the data. A null list still ends the refresh
	 * animation but leaves the adapter's current data in place.
	 */
	public void refreshList(List list) {
		stopTimer();
		dismissProgress();
		if (list != null) {
			Collections.sort(list, this.comparator);
			List data = filterEarthquakes(list);
			if (data != null) {
				if (data.size() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				this.adapter.setData(data);
				this.adapter.notifyDataSetChanged();
			}
		}
		finishRefresh();
	}

	/**
	 * Posts message code 1 to EarthquakeLoader's handler, then opens the progress dialog, which
	 * also arms the RefreshTimerTask.
	 */
	public void requestEarthquakeInfos() {
		LogPrinter.print("ListFragment", "refreshEarthquakeInfos...");
		Message msg = Message.obtain();
		msg.what = 1;
		EarthquakeLoader.getHandler().sendMessage(msg);
		this.showProgress();
	}

	@Override
	public void onRefresh() {
		// Without a connection no request is sent, so the refresh animation is ended here
		// directly.
		if (NetworkUtil.isConnected(getActivity())) {
			LogPrinter.print("ListFragment", "onRefresh...");
			requestEarthquakeInfos();
		} else {
			Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_SHORT).show();
			this.finishRefresh();
		}
	}

	/**
	 * onCreateView turns pull-to-load off, so this callback does nothing.
	 */
	@Override
	public void onLoadMore() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (AppContext.context != null) {
			initHandler();
		}
		View view = inflater.inflate(R.layout.activity_list, container, false);
		this.listView = (XListView) view.findViewById(R.id.lv_eq_data);
		this.emptyView = (TextView) view.findViewById(R.id.tv_data_empty);
		this.listView.setPullLoadEnable(false);
		// Seeds the refresh label, so the first finishRefresh has a time to show.
		this.refreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		this.uploadButton = (ImageView) view.findViewById(R.id.iv_upload);
		this.uploadButton.setOnClickListener(new UploadClickListener(ListFragment.this));

		// 获取时间按钮/
		this.timeButton = (Button) view.findViewById(R.id.btn_time);
		// 获取震级按钮
		this.magButton = (Button) view.findViewById(R.id.btn_mag);

		this.timeButton.setOnClickListener(new TimeButtonListener(ListFragment.this));
		this.magButton.setOnClickListener(new MagButtonListener(ListFragment.this));

		this.updateTabButtons();

		PropertyDao pdao = PropertyDao.getInstance(getActivity());
		int dsIndex = ((Integer) pdao.getProperty("datasource")).intValue();
		ArrayList dataSources = new ArrayList(Arrays.asList(getResources().getStringArray(
				R.array.data_source)));
		dataSource = (String) dataSources.get(dsIndex);
		// Load flag 1 goes with the time sort and 0 with the magnitude sort.
		if (AppConstants.sortType.equals("时间")) {
			EarthquakeDataManager.getInstance().loadEarthquakes(getActivity(), 1, dataSource);
		} else {
			EarthquakeDataManager.getInstance().loadEarthquakes(getActivity(), 0, dataSource);
		}

		if (NetworkUtil.isConnected(getActivity())) {
			LogPrinter.print("ListFragment", "onCreateView refreshEarthquakeInfos...");
			requestEarthquakeInfos();
		} else {
			Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
		}

		// The adapter, the refresh listener and item clicks are attached only when the manager
		// returns a list; refreshList writes into this adapter.
		List earthquake = EarthquakeDataManager.getInstance().getEarthquakes();
		if (earthquake != null) {
			if (earthquake.size() > 0) {
				this.emptyView.setVisibility(View.GONE);
			} else {
				this.emptyView.setVisibility(View.VISIBLE);
			}
			this.adapter = new EarthquakeAdapter(this, this.filterEarthquakes(earthquake));
			this.listView.setAdapter(this.adapter);
			this.listView.setXListViewListener(this);
			this.listView.setOnItemClickListener(new ItemClickListener(ListFragment.this));
		}

		this.districtView = (TextView) view.findViewById(R.id.tv_district);
		PropertyDao propertyDao = PropertyDao.getInstance(getActivity());
		this.district = (String) propertyDao.getProperty("district");
		if (!TextUtils.isEmpty(this.district)) {
			this.districtView.setText(this.district);
		}

		return view;
	}

	/**
	 * Ignores empty text, and also calls made before onCreateView has found the district view.
	 */
	public void setDistrictText(String text) {
		if (!TextUtils.isEmpty(text) && this.districtView != null) {
			this.districtView.setText(text);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rereads the saved district on every resume, so a change stored elsewhere shows when the
		// user returns.
		this.district = (String) PropertyDao.getInstance(getActivity()).getProperty("district");
		if (!TextUtils.isEmpty(this.district)) {
			this.districtView.setText(this.district);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Replaces any dialog and timer left from an earlier request, so repeated refreshes leave one
	 * dialog and one pending RefreshTimerTask. That task runs after 20000 ms only if refreshList
	 * or stopTimer has not cancelled it first.
	 */
	public void showProgress() {
		LogPrinter.print("ListFragment", "showProgress...");
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		this.progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(
				R.string.progress_content));
		this.progressDialog.setCancelable(true);
		if (this.timer != null) {
			this.timer.cancel();
		}
		this.timer = new Timer();
		this.timer.schedule(new RefreshTimerTask(ListFragment.this), 20000L);
	}

}
