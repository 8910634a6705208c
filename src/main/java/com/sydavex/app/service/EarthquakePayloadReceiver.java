/*
 * Turns push broadcasts into app actions according to the integer "action" extra. Code 10001
 * parses a JSON earthquake into an Earthquake, and handleEarthquake applies the user's magnitude
 * and distance limits before the notifier and list screen are told. Code 10002 makes sure
 * AppState.currentPosition holds a point, then passes the client id to the notifier and to
 * EarthquakeService. Code 10003 shows a toast. State is shared through static AppState fields and
 * through notificationIds, which is the notifier's own map.
 */
package com.sydavex.app.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.database.PropertyStore;
import app.earthquake.model.AppState;
import app.earthquake.model.Earthquake;
import app.notify.EarthquakeNotifier;
import app.notify.PushHandler;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.sydavex.app.R;
import com.sydavex.app.activity.EarthquakeInfoListActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EarthquakePayloadReceiver extends BroadcastReceiver
{
	private static Handler payloadHandler = new PushHandler();

	/**
	 * 保存eqid和notificationId的映射关系， 以便更新地震时能使用相同的notificationId来更新通知
	 * （与 EarthquakeNotifier.showNotification 所用的是同一份）
	 */
	public static Map notificationIds = EarthquakeNotifier.notifyIds;
	
	/**
	 * 获得通知的ID
	 * eqid相同则返回相同的notificationId（用来更新通知），否则返回新的notificationId
	 * @param eqid
	 * @return
	 */
	private int getNotificationId(String eqid)
	{
		// A key equal to eqid returns its stored id. Otherwise, whether the map is empty or not, a
		// new id is made from the current millisecond time cast to int (its low 32 bits, possibly
		// negative) and stored under eqid.
		boolean isEventFound = false;
		int id = 0;
		if (!notificationIds.isEmpty()) {
			for (Iterator it = notificationIds.keySet().iterator(); it.hasNext();) {
				String key = (String)it.next();
				if (key.equals(eqid)) {
					isEventFound = true;
					id = (Integer)notificationIds.get(eqid);
				}
			}
			if (!isEventFound) {
				id = (int)System.currentTimeMillis();
				notificationIds.put(eqid, id);
			}
		}
		else {
			id = (int)System.currentTimeMillis();
			notificationIds.put(eqid, id);
		}
		
		return id;
	}

	public static int notificationSeed = 0;

	public static void cancelAllNotifications(Context context)
	{
		// Cancels each stored id and then clears the shared map, so later ids are created afresh;
		// a null or empty map makes this a no-op.
		if (notificationIds != null && notificationIds.size() > 0) {
			NotificationManager notificationManager = 
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			for (Iterator it = notificationIds.values().iterator(); it.hasNext();) {
				notificationManager.cancel((Integer)it.next());
			}
			notificationIds.clear();
		}
	}
	
	/**
	 * 弹出地震信息提示框
	 * @param context
	 * @param eq
	 */
	private void notifyEarthquake(Context context, Earthquake eq)
	{
		if (EarthquakeInfoListActivity.getInstance() != null) {
			EarthquakeInfoListActivity.getInstance().updateEarthquake(eq);
		}
		
		EarthquakeNotifier.getInstance().postToMainActivity(eq);
		
	}
	
	/**
	 * 显示Notification
	 * 
	 * @param context
	 * @param eq
	 * @param magnitude
	 * @param minMagnitude
	 * @param maxDistance
	 */
	private void showNotificationIfInRange(Context context, Earthquake eq, float magnitude, 
			int minMagnitude, int maxDistance)
	{
		// intensity holds the latitude and depth the longitude, as set in onReceive; GeoPoint
		// takes microdegrees, so 39.9075 becomes 39907500.
		GeoPoint epicentre = new GeoPoint((int) (eq.intensity * 1e6), (int) (eq
				.depth * 1e6));
		// 取得设备当前的位置
		GeoPoint currentPosition = AppState.currentPosition;
		int distance = 0;
		if (currentPosition != null) {
			distance = (int) (DistanceUtil.getDistance(currentPosition, epicentre) / 1000);
		} else {
			// With no known position the distance counts as 1000, so the event passes only when
			// maxDistance is at least 1000, as the default of 2000 is.
			distance = 1000;
		}
		
		// Both limits are inclusive: magnitude 4.0 passes a minMagnitude of 4, and a distance of
		// 2000 passes a maxDistance of 2000.
		if (magnitude >= minMagnitude && distance <= maxDistance) {
			// Magnitudes up to and including 4.5 get the minor notification; the notifier keeps
			// the eqid's notificationId.
			EarthquakeNotifier.getInstance().showNotification(eq);
		}
	}
	
	/**
	 * 处理推送收到的地震信息
	 * @param eq
	 * @param context
	 */
	private void handleEarthquake(Earthquake eq ,Context context)
	{
		// eq is dereferenced here, so callers must pass a non-null event.
		float magnitude = eq.magnitude;

		// The defaults of 2 and 2000 hold unless magsetup or distancesetup is stored, and a stored
		// value must be an Integer for the casts to succeed.
		int minMagnitude = 2;
        int maxDistance = 2000;
        
        PropertyStore appPrefs = new PropertyStore(context);
        if (appPrefs.getProperty("magsetup") != null) {
        	minMagnitude = ((Integer)appPrefs.getProperty("magsetup"));
        }
        if (appPrefs.getProperty("distancesetup") != null) {
        	maxDistance = ((Integer)appPrefs.getProperty("distancesetup"));
        }
        appPrefs.close();
		
		// Only events that meet the magnitude limit restore the saved last_position, and only when
		// no position is current. Its latitude and longtitude integers go straight into GeoPoint,
		// and a JSONException leaves the position null.
		if (eq != null && magnitude >= minMagnitude) {
			// 以最后的已知位置确定经纬度
			if (AppState.currentPosition == null) {
				PropertyStore prefs = new PropertyStore(context);
				try {
					Object obj = prefs.getProperty("last_position");
					if (obj != null) {
						JSONObject json = new JSONObject(new String((byte[]) obj));
						AppState.currentPosition = new GeoPoint((Integer)json.get("latitude"), 
								(Integer)json.get("longtitude"));
					}
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
				prefs.close();
			}
		}
		
		// Both calls run even below the threshold: the range check repeats the magnitude test
		// itself, and the screens hear about every event.
		showNotificationIfInRange(context, eq, magnitude, minMagnitude,
				maxDistance);
		notifyEarthquake(context, eq);
	}

	private static void uploadLocation(String cid, String longitude,
			String latitude)
	{
		// 由通知线程的消息 6 上报位置并绑定 cid
		Message msg = Message.obtain();
		msg.what = 6;
		msg.obj = cid;
		EarthquakeNotifier.getInstance().dispatchMessage(msg);
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Extras must be present; a missing action reads as 0 and falls to default.
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10001: {
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			
			if (payload != null) {
				String data = new String(payload);

				Log.d("EarthquakePayloadReceiver", "data:" + data);
				if (data != null) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						Earthquake eq = new Earthquake();
						// Each getter requires its key, so one missing or mistyped field throws
						// JSONException and drops the whole event after logging.
						eq.id = jsonObject.getString("eqid");
						eq.time = jsonObject.getLong("time");
						eq.region = jsonObject.getString("loc_province");
						eq.title = jsonObject.getString("loc_name");
						eq.intensity = (float)jsonObject.getDouble("latitude");
						eq.depth = (float)jsonObject.getDouble("longitude");
						eq.magnitude = (float)jsonObject.getDouble("mag");
						// The JSON depth is kept as text, so a depth of 10 becomes "10.0".
						eq.source = String.valueOf(jsonObject.getDouble("depth"));
						eq.detailUrl = jsonObject.getString("url");
						eq.province = jsonObject.getString("eq_type");

						Context _context = context.getApplicationContext();
						AppState.appContext = _context; // 通知由 EarthquakeNotifier 经它发出
						handleEarthquake(eq, _context);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		case 10002: {
			// 获取ClientID(CID)
			// 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
			String cid = bundle.getString("clientid");
			
			Context _context = context.getApplicationContext();
			if (cid != null) {
				AppState.appContext = _context;
				// 如果程序一开始收不到坐标，就从切换到后台、切换到其它程序等状态恢复时，可以用最后的已知位置来订阅和推送
				if (AppState.currentPosition == null) {
					AppState.currentPosition = this.loadLastPosition(context);
				}
				// 如果程序一开始收不到坐标，就从切换到后台、切换到其它程序等状态恢复，但又拿不到最后的已知位置，
				// 就以北京市中心的坐标作为初始
				if (AppState.currentPosition == null) {
					// AppState.longitude and latitude are set only here; otherwise uploadLocation
					// gets whatever they already hold. The GeoPoint uses the same coordinates
					// times 1e6, latitude first.
					AppState.longitude = 116.3881f;
					AppState.latitude = 39.90750f;
					AppState.currentPosition = new GeoPoint(39907500, 116388100);
				}
				uploadLocation(cid, String.valueOf(AppState.longitude), 
						String.valueOf(AppState.latitude));
				
				// 通知后台服务绑定新的cid
				Intent intent2 = new Intent(context, EarthquakeService.class);
				intent2.putExtra("action", "bindcid");
				intent2.putExtra("cid", cid);
				context.startService(intent2);
			}
			
			break;
		}
		case 10003: {
			int result = bundle.getInt("result");
			// getInt gives 0 for a missing result, so that case also shows the toast.
			if (result == 0) {
				Context _context = context.getApplicationContext();
				Toast.makeText(_context, R.string.update_latest,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			break;
		}
	}
	
	private GeoPoint loadLastPosition(Context context)
	{
		// Parses the same way as handleEarthquake does; it returns null when nothing is saved or
		// the JSON fails to parse.
		GeoPoint currentPosition = null;
		PropertyStore prefs = new PropertyStore(context);
		try {
			Object obj = prefs.getProperty("last_position");
			if (obj != null) {
				JSONObject json = new JSONObject(new String((byte[]) obj));
				currentPosition = new GeoPoint((Integer)json.get("latitude"), 
						(Integer)json.get("longtitude"));
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		prefs.close();
		
		return currentPosition;
	}

}
