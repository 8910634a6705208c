/*
 * Receives broadcast intents carrying an integer "action" code and routes them by that code. Push
 * payloads are parsed as JSON into an Earthquake or Announcement, wrapped in a Message tagged with
 * a what code, and handed to the EarthquakeNotifier singleton. A newly assigned client id is saved
 * under "cid" and also dispatched. A feedback result of 0 shows a toast. The notifier's looper
 * thread is started on the first payload if none exists.
 */
package com.sydavex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.database.PropertyStore;
import app.earthquake.model.Announcement;
import app.earthquake.model.AppState;
import app.earthquake.model.Earthquake;
import app.notify.EarthquakeNotifier;
import app.notify.LooperThread;

import com.sydavex.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EarthquakePayloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {

		// push message payload
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			
			if (payload != null) {
				String data = new String(payload);
				Log.d("get data：", data);
				EarthquakeNotifier notifier = EarthquakeNotifier.getInstance();
				// The looper thread is created only when the notifier has none, and
				// AppState.appContext is set before start() is called.
				if (notifier.looperThread == null) {
					AppState.appContext = context.getApplicationContext();
					(notifier.looperThread = new LooperThread()).start();
				}
				// The payload kind is chosen by substring before any parsing, so text containing
				// "eqid" takes this branch even if it also contains "notice".
				if(data.contains("eqid")){
					JSONObject jsonObject;
					try {
						// Any missing key makes a getter throw JSONException, so the whole message
						// is dropped after the stack trace is printed.
						jsonObject = new JSONObject(data);
						Earthquake msgdata = new Earthquake();
						msgdata.id = jsonObject.getString("eqid");
						msgdata.time = jsonObject.getLong("time");
						msgdata.region = jsonObject.getString("loc_province");
						msgdata.title = jsonObject.getString("loc_name");
						msgdata.intensity = (float)jsonObject.getDouble("latitude");
						msgdata.depth = (float)jsonObject.getDouble("longitude");
						msgdata.magnitude = (float)jsonObject.getDouble("mag");
						// The numeric depth becomes text; for example, 10 is read as a double and
						// gives "10.0".
						msgdata.source = jsonObject.getDouble("depth")+"";
						msgdata.detailUrl = jsonObject.getString("url");
						msgdata.province = jsonObject.getString("eq_type");
						
						Message msg = Message.obtain();
						msg.obj = msgdata;
						
						// Message.obtain leaves what at 0. It becomes 5 only for message_type
						// "tremble" and 4 when the key is absent, so any other type is never
						// dispatched.
						if(jsonObject.has("message_type")){
							Log.d("tremble_json", data);
							String messageType = jsonObject.getString("message_type");
							if(!TextUtils.isEmpty(messageType)){
								if("tremble".equals(messageType)){
									msg.what = 5;
								}
							}
						} else{
							msg.what = 4;
						}
						
						if (msg.what != 0) {
							notifier.dispatchMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (data.contains("notice")&&data.contains("createtime")) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(data);
						Announcement msgdata = new Announcement();
						msgdata.url = jsonObject.getString("content");
						msgdata.title = jsonObject.getString("createtime");
						msgdata.date = jsonObject.getString("from");
						msgdata.content = jsonObject.getString("title");
						
						Message msg = Message.obtain();
						msg.what = 10;
						msg.obj = msgdata;
						
						notifier.dispatchMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
			break;
			
		// client id assigned
		case 10002:
			// A missing "clientid" gives null, which is stored and dispatched as it is.
			String clientid = bundle.getString("clientid");
			PropertyStore store = PropertyStore.getInstance(context);
			store.putProperty("cid", clientid);
			
			System.out.println("get clientid："+clientid);
			Message msg = Message.obtain();
			msg.what = 6;
			msg.obj = clientid;
			EarthquakeNotifier.getInstance().dispatchMessage(msg);
			break;
			
		// feedback result
		case 10003:

			int result = bundle.getInt("result");
			// Only a result of 0 gives visible feedback; other values do nothing.
			if(result == 0){
				Toast.makeText(context.getApplicationContext(),R.string.update_latest,Toast.LENGTH_SHORT).show();
			}
			break;

		// A missing "action" reads as 0 and lands here, so the intent is ignored.
		default:
			break;
		}
	}

}
