/*
 * Fetches the earthquake list off the main thread and posts the raw reply to the list screen's
 * handler, using loadType as the message code. ListHandler treats that code as a load result. The
 * data source is resolved once in the constructor, on the calling thread, so a settings change
 * during the request does not affect this request.
 */
package com.sydavex.app.activity;

import android.content.Context;
import android.os.AsyncTask;

import app.database.PropertyStore;
import app.notify.EarthquakeNotifier;

import com.sydavex.app.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器获取地震信息，结果以loadType为消息号交给列表界面的Handler
 */
public class LoadEarthquakesTask extends AsyncTask<Void, Void, String> {

	public final EarthquakeInfoListActivity activity;
	public final int loadType;
	public final String dataSource;

	public LoadEarthquakesTask(EarthquakeInfoListActivity activity, int loadType) {
		this.activity = activity;
		this.loadType = loadType;
		this.dataSource = dataSource(activity);
	}

	/**
	 * 设置中选择的数据源名称，未设置时为第一个
	 */
	public static String dataSource(Context context) {
		Object index = PropertyStore.getInstance(context).getProperty("datasource");
		// The stored index selects an entry of data_source; for example, 2 gives the third name.
		return context.getResources().getStringArray(R.array.data_source)[index == null ? 0 : (Integer) index];
	}

	@Override
	protected String doInBackground(Void... params) {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "requestMonitorDataAction");
			// 合并时按eqid去掉已有的地震，所以每次都从0开始取
			json.put("startTime", "0");
			json.put("dataSource", dataSource);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply string returned by httpPost becomes the result passed to onPostExecute.
		return EarthquakeNotifier.getInstance().httpPost("https://api.quake-report.example/api.htm", json.toString());
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread. The message goes to the activity's handler, so loadType should
		// be a code ListHandler handles as a result, 1 or 3.
		activity.getHandler().obtainMessage(loadType, result).sendToTarget();
	}
}
