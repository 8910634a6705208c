/*
 * Pulls earthquake lists from a remote server, turns them into Earthquake objects and raises
 * Android notifications for them. fetchEarthquakes reads the chosen data source and its last
 * server timestamp from PropertyStore, posts a JSON request through httpPost, saves the new
 * timestamp and hands the returned array to parseEarthquakes, which keeps the first record per id.
 * showNotification sets sound, vibration and insistence from magnitude and the stored sound,
 * vibrate and alert-mode settings. It takes a per-quake id from the static notifyIds map, so a
 * repeat replaces the earlier notice.
 */
package app.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import app.database.PropertyStore;
import app.earthquake.map.BaseFragment;
import app.earthquake.model.AppState;
import app.earthquake.model.Earthquake;
import app.util.AppUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.sydavex.app.R;
import com.sydavex.app.activity.EarthDetailActivity;
import com.sydavex.app.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarthquakeNotifier {
	
	public Handler uiHandler;
	
	public BaseFragment listPanel;
	public Activity currentActivity;

	/**
	 * Static, so the ids outlive any one instance; it maps a quake id to the notification id first
	 * given to it, letting a later notice for the same quake replace the earlier one.
	 */
	public static Map<String, Integer> notifyIds = new HashMap<String, Integer>();

	public LooperThread looperThread;
	/**
	 * Created lazily by getInstance.
	 */
	public static EarthquakeNotifier instance;
	/**
	 * Receives messages from dispatchMessage once AppState.initialized is true.
	 */
	public PushHandler messageTarget;
	/**
	 * Messages dispatched while AppState.initialized is false are queued here instead of sent; the
	 * concurrent queue accepts adds from any thread.
	 */
	public ConcurrentLinkedQueue<Message> pendingMessages = new ConcurrentLinkedQueue<Message>();
	
	/**
	 * Alert delay in ms for the quake from the user's stored location, or -1. Distance is in whole km.
	 * Within 100 km or beyond 1000 km it is always -1. Inside a band, magnitude must reach the
	 * band minimum and stay below 10. Example: 250 km and M5.2 give 40000; 250 km and M4.8 give
	 * -1.
	 */
	public final int getAlertDelay(Earthquake earthquake) {
		float magnitude = earthquake.magnitude;

		PropertyStore store = PropertyStore.getInstance(AppState.appContext);
		// The casts unbox stored values, so a location missing from the store throws
		// NullPointerException; initSettings(true) writes a default one.
		double userlat = (Double) store.getProperty("locationlat");
		double userlon = (Double) store.getProperty("locationlon");

		// Latitude is read from intensity and longitude from depth, the fields parseEarthquakes
		// fills from "latitude" and "longitude". The metre distance is cast to int and then
		// divided by 1000, so it truncates: 250,999 m becomes 250 km, and 100,900 m becomes 100
		// km, which falls outside every band.
		int distance = (int) AMapUtils.calculateLineDistance(
				new LatLng(earthquake.intensity, earthquake.depth),
				new LatLng(userlat, userlon)) / 1000;
		// Each band excludes its lower bound and includes its upper one: 200 km uses this band,
		// 201 km the next.
		if (distance > 100 && distance <= 200) {
			if (magnitude >= 4 && magnitude < 10)
				return 30000;
		} else if (distance > 200 && distance <= 300) {
			if (magnitude >= 5 && magnitude < 10)
				return 40000;
		} else if (distance > 300 && distance <= 400) {
			if (magnitude >= 5 && magnitude < 10)
				return 70000;
		} else if (distance > 400 && distance <= 500) {
			if (magnitude >= 6 && magnitude < 10)
				return 90000;
		} else if (distance > 500 && distance <= 600) {
			if (magnitude >= 6 && magnitude < 10)
				return 110000;
		} else if (distance > 600 && distance <= 700) {
			if (magnitude >= 7 && magnitude < 10)
				return 130000;
		} else if (distance > 700 && distance <= 800) {
			if (magnitude >= 7 && magnitude < 10)
				return 150000;
		} else if (distance > 800 && distance <= 900) {
			if (magnitude >= 7 && magnitude < 10)
				return 170000;
		} else if (distance > 900 && distance <= 1000) {
			if (magnitude >= 7 && magnitude < 10)
				return 190000;
		} else {
			return -1;
		}
		
		// Reached when the distance is inside a band but the magnitude is below that band's
		// minimum, or is 10 or more.
		return -1;
	}

	/**
	 * Builds one Earthquake per JSON object in array order, tagging each with sourceDesc. The
	 * mapping is not by name: "depth" goes to source, "latitude" to intensity, "longitude" to
	 * depth and "eq_type" to province, and getAlertDelay relies on the coordinate fields. A
	 * missing key throws JSONException, which is caught, so only that item is skipped. A
	 * non-numeric "mag", "latitude" or "longitude" throws NumberFormatException, which is not
	 * caught and ends the whole parse.
	 */
	public final List<Earthquake> parseEarthquakes(JSONArray itemArray, String sourceDesc) {

		List<Earthquake> earthquakeList = new ArrayList<Earthquake>();
		// Ids already accepted; the first record with a given id wins and later ones are dropped.
		List<String> dupIds = new ArrayList<String>();		
		
		for (int i = 0; i < itemArray.length(); i++) {
			JSONObject jsonEarthquake = null;

			try {
				jsonEarthquake = itemArray.getJSONObject(i);

				if (jsonEarthquake != null) {
					Earthquake earthquake = new Earthquake();
					earthquake.magnitude = Float.parseFloat(jsonEarthquake.getString("mag"));
					earthquake.title = jsonEarthquake.getString("loc_name");
					earthquake.region = jsonEarthquake.getString("loc_province");
					earthquake.time = jsonEarthquake.getLong("time");
					earthquake.source = jsonEarthquake.getString("depth");
					earthquake.intensity = Float.parseFloat(jsonEarthquake.getString("latitude"));
					earthquake.depth = Float.parseFloat(jsonEarthquake.getString("longitude"));
					earthquake.id = jsonEarthquake.getString("eqid");
					earthquake.province = jsonEarthquake.getString("eq_type");								
					earthquake.serial = sourceDesc;			

					if (!dupIds.contains(earthquake.id)) { // 过滤同一个id的地震数据
						dupIds.add(earthquake.id);
						earthquakeList.add(earthquake);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return earthquakeList;
	}

	/**
	 * Both branches build the same title, text and detail intent and differ only in the alerts
	 * they add. At magnitude 4.5 or less there are lights, plus optional sound and vibration on
	 * the voice-call stream. Above it, 4.6 for example, the intent also gets NEW_TASK and
	 * SINGLE_TOP, any added sound or vibration sets FLAG_INSISTENT, and the system stream is used.
	 */
	public final void showNotification(Earthquake earthquake) {
		float magnitude = earthquake.magnitude;

		NotificationManager nm = (NotificationManager) AppState.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
		if (magnitude <= 4.5) {
			Context context = AppState.appContext;
			Intent intent = new Intent(context, EarthDetailActivity.class);
			intent.putExtra("earthquake_info", earthquake);
			intent.putExtra("notify", true);

			// kk is the 1–24 hour, so a quake at 00:05 formats with hour 24.
			SimpleDateFormat df = new SimpleDateFormat("kk点mm分");
			// The millisecond clock, cast to int, is the request code, so each call normally gets
			// its own PendingIntent and FLAG_UPDATE_CURRENT does not overwrite the extras of an
			// earlier notice.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

			String place = earthquake.region;

			String strTime = df.format(new Date(earthquake.time));
			float mag = earthquake.magnitude;
			// Title takes place then magnitude; text takes time, place and magnitude. This
			// argument order must match the placeholders in the string resources.
			String title = String.format(context.getString(R.string.notification_title), place, mag);
			String content = String.format(context.getString(R.string.notification_msg), strTime, place, mag);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentIntent(pendingIntent);
			builder.setContentTitle(title);
			builder.setContentText(content);
			notification = builder.build();

			notification.tickerText = title;

			int defaults = Notification.DEFAULT_LIGHTS;
			int alertMode = AppUtils.getAlertMode(context);
			// These casts unbox stored settings; initSettings writes sound and vibrate as 1, the
			// value treated here as on.
			int sound = (Integer) PropertyStore.getInstance(context).getProperty("sound");
			int vibrate = (Integer) PropertyStore.getInstance(context).getProperty("vibrate");
			// Sound is added only when the alert mode is 1. For 2 nothing is added. Otherwise vibration
			// only.
			if (alertMode == 1) {
				if (sound == 1) {
					Uri uri = Uri.parse(new StringBuilder().append("android.resource://").append(context.getPackageName())
							.append("/").append(R.raw.eqalarm).toString());
					notification.sound = uri;
				}

				if (vibrate == 1)
					defaults |= Notification.DEFAULT_VIBRATE;
			} else if (alertMode == 2) {
			} else {
				if (vibrate == 1)
					defaults |= Notification.DEFAULT_VIBRATE;
			}

			// Assigning defaults replaces whatever the builder set, leaving lights plus vibration
			// if it was chosen.
			notification.defaults = defaults;

			notification.icon = R.drawable.logo; 
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.audioStreamType = AudioManager.STREAM_VOICE_CALL;
			notification.contentIntent = pendingIntent;

		} else {

			Context context = AppState.appContext;
			Intent intent = new Intent(context, EarthDetailActivity.class);
			intent.putExtra("earthquake_info", earthquake);
			intent.putExtra("notify", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			SimpleDateFormat df = new SimpleDateFormat("kk点mm分");
			// A clock-based request code gives each notice its own PendingIntent, as above.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE
					| PendingIntent.FLAG_UPDATE_CURRENT);

			String strTime = df.format(new Date(earthquake.time));
			String place = earthquake.region;
			float mag = earthquake.magnitude;
			String title = String.format(context.getString(R.string.notification_title), place, mag);
			String content = String.format(context.getString(R.string.notification_msg), strTime, place, mag);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentIntent(pendingIntent);
			builder.setContentTitle(title);
			builder.setContentText(content);
			notification = builder.build();

			notification.tickerText = title;

			notification.flags = Notification.FLAG_AUTO_CANCEL; // 通知打开之后后自动清除
			notification.defaults = Notification.DEFAULT_LIGHTS; // 让指示灯显示

			int alertMode = AppUtils.getAlertMode(context);
			int sound = (Integer) PropertyStore.getInstance(context).getProperty("sound");
			int vibrate = (Integer) PropertyStore.getInstance(context).getProperty("vibrate");

			if (alertMode == 1) {
				if (sound == 1) {
					notification.sound = Uri.parse(new StringBuilder().append("android.resource://").append(context.getPackageName())
							.append("/").append(R.raw.eqalarm).toString());
					// FLAG_INSISTENT makes the sound or vibration repeat until the notice is
					// cancelled or the notification window is opened.
					notification.flags |= Notification.FLAG_INSISTENT;
				}

				if (vibrate == 1) {
					// The |= keeps the DEFAULT_LIGHTS set just above.
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					notification.flags |= Notification.FLAG_INSISTENT;
				}
			} else if (alertMode == 2) {
			} else {
				if (vibrate == 1) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					notification.flags |= Notification.FLAG_INSISTENT;
				}
			}

			notification.audioStreamType = AudioManager.STREAM_SYSTEM;
			
			notification.icon = R.drawable.logo;
		}

		// The same quake id yields the same notification id, so a second notice for that quake
		// replaces the first instead of adding another.
		int id = notifyId(earthquake.id);

		System.out.println("notifyid " + id);
		nm.notify(id, notification);
	}

	/**
	 * Scans the keys for an exact match and returns its stored id; otherwise registers a new one.
	 * Example: the first call for "q1" stores and returns the current clock, and a later call for
	 * "q1" returns that same number.
	 */
	public final int notifyId(String earthquakeId) {
		if (!notifyIds.isEmpty()) {
			Set<String> keys = notifyIds.keySet();
			for (String key : keys) {
				if (key.equals(earthquakeId)) {
					return notifyIds.get(earthquakeId);
				}
			}
		}

		// The long millisecond clock is cast to int, keeping its low 32 bits, so the id can be
		// negative.
		int id = (int) System.currentTimeMillis();
		notifyIds.put(earthquakeId, id);

		return id;
	}

	/**
	 * Hands the quake to MainActivity's handler as message what=3; with no MainActivity instance
	 * nothing is sent.
	 */
	public final void postToMainActivity(Earthquake earthquake) {
		if (MainActivity.instance != null) {
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = earthquake;
			MainActivity.instance.handler.sendMessage(msg);
		}
	}

	/**
	 * Android rejects network I/O on the main thread and Toast needs a thread with a Looper, so
	 * this must run on such a worker thread. It returns null on network, HTTP or JSON failure, on
	 * a non-OK result and when no items arrived; otherwise it returns the parsed list.
	 */
	public List<Earthquake> fetchEarthquakes() {
		Long refreshtime = null;

		PropertyStore store = PropertyStore.getInstance(AppState.appContext);
		if (store == null) {
			System.out.println("getRemoteEarthquakeInfos dao is null...");
		}
		// The index picks both the refresh-time key below and the R.array.data_source entry used
		// as sourceDesc, so it must lie within that array. An index outside 0–3 leaves refreshtime
		// null, and the request starts from 0.
		int datasource = (Integer) store.getProperty("datasource");

		switch (datasource) {
		case 0: // 中国数据源
			refreshtime = (Long) store.getProperty("ceic_refresh_time");
			break;
		case 1: // 美国数据源
			refreshtime = (Long) store.getProperty("usgs_refresh_time");
			break;
		case 2:
			refreshtime = (Long) store
					.getProperty("emsc_refresh_time");
			break;
		case 3:
			refreshtime = (Long) store.getProperty("gfz_refresh_time");
			break;
		default:
			break;
		}
		
		long oldtime = 0; // 默认是1970-01-01 8:00到现在为止的地震
		if (refreshtime != null) {
			oldtime = refreshtime;
		}

		String[] sources = AppState.appContext.getResources().getStringArray(R.array.data_source);
		List<String> datasources = new ArrayList<String>(Arrays.asList(sources));
		String sourceDesc = datasources.get(datasource);

		JSONObject json = new JSONObject();
		
		try {
			json.put("action", "requestMonitorDataAction");
			json.put("startTime", String.valueOf(oldtime));
			json.put("dataSource", sourceDesc);
			
			String url = "https://api.quake-report.example/api.htm";
			String result = httpPost(url, json.toString());			
			
			// httpPost returns null for any connection, HTTP or read failure.
			if (result == null) {
				return null;
			}			
			
			JSONObject data = new JSONObject(result);
			String code = data.getString("result");
			
			// Only an "OK" result advances the stored timestamp; any other value returns null and
			// leaves the next request's start time unchanged.
			if ("OK".equals(code)) {
				// 获取最新服务器时间
				long newtime = data.getLong("timestamp");
				// The server timestamp is saved before the items are read, so the next fetch
				// starts there even if the array is empty or a later step throws.
				switch (datasource) {
				case 0:
					store.putProperty("ceic_refresh_time", newtime);
					break;
				case 1:
					store.putProperty("usgs_refresh_time", newtime);
					break;
				case 2:
					store.putProperty("emsc_refresh_time", newtime);
					break;
				case 3:
					store.putProperty("gfz_refresh_time", newtime);
					break;
				default:
					break;
				}			
				
				JSONArray values = data.getJSONArray("values");
				// An empty array shows the up-to-date Toast and returns null rather than an empty
				// list.
				if (values == null || values.length() == 0) {
					String defmsg = AppState.appContext.getResources().getString(R.string.prompt_already_lastest);
					Toast.makeText(AppState.appContext, defmsg, Toast.LENGTH_SHORT).show();
					return null;
				}

				List<Earthquake> earthquakes = parseEarthquakes(values, sourceDesc);
				// The count shown is the size of the list after repeated ids were removed.
				String msg = String.format(AppState.appContext.getResources().getString(R.string.prompt_update_earthquakeinfo_cnt),
						earthquakes.size());
				Toast.makeText(AppState.appContext, msg, Toast.LENGTH_SHORT).show();
				
				return earthquakes;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}	
	}	

	/**
	 * Lazily creates the shared instance on the first call.
	 */
	public static EarthquakeNotifier getInstance() {
		if (instance == null) {
			instance = new EarthquakeNotifier();
		}

		return instance;
	}

	/**
	 * Always returns true. Before AppState.initialized is set, messages wait in pendingMessages;
	 * after that they go straight to messageTarget.
	 */
	public boolean dispatchMessage(Message message) {
		System.out.println("Runtimeinfo " + AppState.appContext);

		if (AppState.initialized.get()) {
			messageTarget.sendMessage(message);
		} else {
			pendingMessages.add(message);
		}

		return true;
	}

	public String httpPost(String url, String jsonStr) {
		// quake.server (e.g. http://127.0.0.1:8080) replaces scheme, host and port of url.
		if (System.getProperty("quake.server") != null) url = url.replaceFirst("^[a-z]+://[^/]+", System.getProperty("quake.server"));

		OutputStream os = null;
		InputStream is = null;
		try {
			java.net.URL httpsUrl = new java.net.URL(url);
			java.net.HttpURLConnection conn = (java.net.HttpURLConnection) httpsUrl.openConnection();

			// The body is the JSON text sent as UTF-8 bytes.
			byte[] outputInBytes = jsonStr.getBytes("UTF-8");

			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Connect and read each time out after 20 seconds, which ends in the catch and a null
			// result.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.connect();

			os = conn.getOutputStream();
			os.write(outputInBytes);

			// Reading the response code waits for the server's reply; any code but 200 is thrown
			// and caught, so the method returns null.
			int httpCode = conn.getResponseCode();
			if (httpCode == 200) {
				is = conn.getInputStream();
			} else {
				throw new Exception("http response code = " + conn.getResponseCode());
			}

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies the body in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((len = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();

			// The body is decoded only once it is fully read, so multi-byte UTF-8 characters split
			// across chunks stay intact.
			return new String(outStream.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes both streams on every path, including after the return
			// above.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after an exception, which is printed and turned into null.
		return null;
	}	

	/**
	 * Writes the default notification and display settings on every call; with reset it also
	 * overwrites location, data source, sinaname and cid. Location and data source are written
	 * only on reset, so first-time setup must pass true before getAlertDelay or fetchEarthquakes
	 * unbox them.
	 */
	public void initSettings(boolean reset) {
		PropertyStore store = PropertyStore.getInstance(AppState.appContext);
		store.putProperty("custompush", 0);
		store.putProperty("sound", 1);
		store.putProperty("vibrate", 1);
		store.putProperty("pmagrank", 3);
		store.putProperty("pushdis", 300);
		store.putProperty("carecity", "");
		store.putProperty("mark", 1);
		store.putProperty("showmagrank", 0);
		store.putProperty("shownum", 200);
		store.putProperty("showdate", 30);

		if (reset) {
			store.putProperty("locationlon", 116.46);
			store.putProperty("locationlat", 39.92);			
			store.putProperty("datasource", 0);
			store.putProperty("sinaname", "");
			store.putProperty("cid", "");
		}
	}
}
