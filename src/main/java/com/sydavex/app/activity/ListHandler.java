/*
 * Runs list-screen UI updates on the main thread for the codes posted by LoadEarthquakesTask and
 * RefreshTimerTask. For load results, it hides every progress indicator, turns the server reply
 * into prompt text through showResult, shows the prompt, and posts message 11 to itself three
 * seconds later to hide it again. showResult saves every fetched quake under the current data
 * source but merges only those not already in the database into the activity's list.
 */
package com.sydavex.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.database.EarthquakeDao;
import app.earthquake.model.Earthquake;

import com.sydavex.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地震列表界面的消息：1 启动加载结果，3 下拉刷新结果（obj为服务器返回的JSON，失败时为null），
 * 9 启动加载中，10 定时刷新，11 隐藏更新提示
 */
public class ListHandler extends Handler {

	public final EarthquakeInfoListActivity activity;

	public ListHandler(EarthquakeInfoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
		case 3:
			activity.dismissProgress();
			activity.hideRefreshing();
			activity.listView.onRefreshComplete();
			// showResult also writes the database and redraws the list, not only the returned
			// text.
			activity.refreshResult.setText(showResult((String) message.obj));
			activity.promptLayout.setVisibility(View.VISIBLE);
			// Each result schedules its own hide. If two results arrive close together, two 11
			// messages are pending, and the first hides the second prompt early.
			sendEmptyMessageDelayed(11, 3000);
			break;
		case 9:
			activity.refreshingLayout.setVisibility(View.VISIBLE);
			break;
		case 10:
			activity.listView.refresh();
			break;
		case 11:
			activity.promptLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 保存并合并新的地震信息，返回提示文字
	 */
	private String showResult(String result) {
		try {
			// A null reply becomes an empty object, so the result check fails and the failure text
			// is returned.
			JSONObject data = new JSONObject(result == null ? "{}" : result);
			if (!"OK".equals(data.optString("result"))) {
				return activity.getString(R.string.oldlist_load_failed);
			}
			// A reply marked OK but without a values array throws JSONException and also ends in
			// the failure text.
			List list = activity.parseEarthquakes(data.getJSONArray("values"));
			// 与当前版本一样按数据源保存，列表从数据库读取时按数据源查询
			String dataSource = LoadEarthquakesTask.dataSource(activity);
			EarthquakeDao dao = new EarthquakeDao(activity);
			// 数据库里已有的地震（包括界面上被过滤掉的）不再提醒，只把没保存过的合并进列表
			List known = new ArrayList();
			// Known ids are read before any insert, so quakes saved later in this same call do not
			// count as known.
			for (Object quake : dao.queryEarthquakes(activity.sortStyle, dataSource)) {
				known.add(((Earthquake) quake).id);
			}
			List unseen = new ArrayList();
			for (Object quake : list) {
				if (!known.contains(((Earthquake) quake).id)) {
					unseen.add(quake);
				}
				((Earthquake) quake).serial = dataSource;
				dao.replaceEarthquake((Earthquake) quake);
			}
			int oldCount = activity.earthquakes.size();
			activity.earthquakes = activity.mergeEarthquakes(activity.earthquakes, unseen);
			// newCount is the growth of the in-memory list after the merge, not simply the size of
			// unseen.
			int newCount = activity.earthquakes.size() - oldCount;
			activity.displayEarthquakes(activity.earthquakes, activity.sortStyle);
			activity.listView.setLastUpdateTime(System.currentTimeMillis());
			// The count fills the placeholder in oldlist_update_count.
			return String.format(activity.getString(R.string.oldlist_update_count), newCount);
		} catch (JSONException e) {
			e.printStackTrace();
			return activity.getString(R.string.oldlist_load_failed);
		}
	}
}
