package com.sydavex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sydavex.app.R;
import com.sydavex.app.a.f;
import com.sydavex.app.dao.PropertyDao;
import com.sydavex.app.service.d;
import com.sydavex.app.util.LogPrinter;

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
				LogPrinter.a("get data：", data);
				d remindManager = d.a();
				remindManager.a(context.getApplicationContext());
				if(data.contains("eqid")){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(data);
						com.sydavex.app.a.d msgdata = new com.sydavex.app.a.d();
						msgdata.a(jsonObject.getString("eqid"));
						msgdata.a(jsonObject.getLong("time"));
						msgdata.c(jsonObject.getString("loc_province"));
						msgdata.d(jsonObject.getString("loc_name"));
						msgdata.b((float)jsonObject.getDouble("latitude"));
						msgdata.a((float)jsonObject.getDouble("longitude"));
						msgdata.c((float)jsonObject.getDouble("mag"));
						msgdata.b(jsonObject.getDouble("depth")+"");
						msgdata.h(jsonObject.getString("url"));
						msgdata.e(jsonObject.getString("eq_type"));
						
						Message msg = Message.obtain();
						msg.obj = msgdata;
						
						if(jsonObject.has("message_type")){
							Log.d("tremble_json", data);
							String s = jsonObject.getString("message_type");
							if(!TextUtils.isEmpty(s)){
								if("tremble".equals(s)){
									msg.what = 5;
								}
							}
						} else{
							msg.what = 4;
						}
						
						remindManager.a(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (data.contains("notice")&&data.contains("createtime")) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(data);
						f msgdata = new f();
						msgdata.a("notice");
						msgdata.d(jsonObject.getString("content"));
						msgdata.b(jsonObject.getString("createtime"));
						msgdata.e(jsonObject.getString("from"));
						msgdata.c(jsonObject.getString("title"));
						
						Message msg = Message.obtain();
						msg.what = 10;
						msg.obj = msgdata;
						
						remindManager.a(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
			break;
			
		// client id assigned
		case 10002:
			String clientid = bundle.getString("clientid");
			PropertyDao pDao = PropertyDao.getInstance(context);
			pDao.updateProperty("cid", clientid);
			
			System.out.println("get clientid："+clientid);
			Message msg = Message.obtain();
			msg.what = 6;
			msg.obj = clientid;
			d.a().a(msg);
			break;
			
		// feedback result
		case 10003:

			int result = bundle.getInt("result");
			if(result == 0){
				Toast.makeText(context.getApplicationContext(),R.string.update_latest,Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

}
