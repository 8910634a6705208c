/*
 * Receives push SDK callbacks. It turns transmitted payloads into Earthquake or Announcement
 * objects and hands them, along with the client id, to EarthquakeNotifier as Messages. Payloads
 * are routed by plain substring tests on the decoded text before any JSON parsing.
 */
package com.sydavex.app.service;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.database.PropertyStore;
import app.earthquake.model.Announcement;
import app.earthquake.model.AppState;
import app.earthquake.model.Earthquake;
import app.notify.EarthquakeNotifier;
import app.notify.LooperThread;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 */
public class MyPushIntentService extends GTIntentService {
	public MyPushIntentService() {

	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Log.i("intentSer", "get pid：" + pid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		// The bytes are decoded with the platform default charset. A null payload is ignored.
		byte[] bytes = msg.getPayload();
		String payloadMsg = null;
		if (bytes != null) {
			payloadMsg = new String(bytes);

			EarthquakeNotifier notifier = EarthquakeNotifier.getInstance();
			Context applicationContext = context.getApplicationContext();
			// If the notifier has no looper thread yet, the application context is stored in
			// AppState first. A new LooperThread is then started and kept on the notifier, so
			// later payloads reuse it.
			if (notifier.looperThread == null) {
				AppState.appContext = applicationContext;
				(notifier.looperThread = new LooperThread()).start();
			}

			// A payload that contains the text eqid anywhere takes this branch, even if notice
			// also appears. A missing key or non-JSON text throws JSONException, which is printed,
			// and nothing is dispatched.
			if (payloadMsg.contains("eqid")) { // 地震信息
				try {
					JSONObject result = new JSONObject(payloadMsg);
					Earthquake info = new Earthquake();
					info.id = result.getString("eqid");
					info.time = result.getLong("time");
					info.region = result.getString("loc_province");
					info.title = result.getString("loc_name");
					info.intensity = (float) result.getDouble("latitude");
					info.depth = (float) result.getDouble("longitude");
					info.magnitude = (float) result.getDouble("mag");
					info.source = String.valueOf(result.getDouble("depth"));
					info.detailUrl = result.getString("url");
					info.province = result.getString("eq_type");
					
					Message msgNote = Message.obtain();
					msgNote.obj = info;
					// When message_type is present, what becomes 5 only for "tremble". Otherwise
					// it stays 0 from obtain() (the location message) and is dropped.
					if (result.has("message_type")) {
						Log.d("tremble_json", payloadMsg);
						String messageType = result.getString("message_type");
						if (!TextUtils.isEmpty(messageType)) {
							if ("tremble".equals(messageType)) {
								msgNote.what = 5;
							}
						}
					} else {
						// Without message_type, the earthquake is sent as what = 4.
						msgNote.what = 4;
					}
					if (msgNote.what != 0) {
						EarthquakeNotifier.getInstance().dispatchMessage(msgNote);
					}
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (payloadMsg.contains("notice") &&
					payloadMsg.contains("createtime")){ // 公告
				// Both notice and createtime must appear in the text, and the announcement goes
				// out as what = 10. A payload that matches neither branch is dropped without any
				// message.
				try {
					JSONObject result = new JSONObject(payloadMsg);
					Announcement announcement = new Announcement();
					announcement.url = result.getString("content");
					announcement.title = result.getString("createtime");
					announcement.date = result.getString("from");
					announcement.content = result.getString("title");
					
					Message msgNote = Message.obtain();
					msgNote.what = 10;
					msgNote.obj = announcement;
					EarthquakeNotifier.getInstance().dispatchMessage(msgNote);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		// The client id is saved under the key cid, then dispatched to the notifier as what = 6.
		PropertyStore.getInstance(context).putProperty("cid", clientid);
		System.out.println("get clientid：" + clientid);
		Log.i("intentSer", "get clientid：" + clientid);

		Message msgNote = Message.obtain();
		msgNote.what = 6;
		msgNote.obj = clientid;
		EarthquakeNotifier.getInstance().dispatchMessage(msgNote);
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			GTNotificationMessage msg) {
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			GTNotificationMessage msg) {
	}
}
