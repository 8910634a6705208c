/*
 * Bound service that returns a GexinMsgBinder and holds static state shared across the process: a
 * count, maps of push messages and notifications, and a lazily created Database. getIGexinMsg
 * reads the stored msgextra blob for a message.
 */
package com.igexin.sdk.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import java.util.HashMap;

import sdk.common.util.log.Logger;

import push.Database;
import push.GexinMsgBinder;

public class GexinMsgService extends Service {
	public MsgBinderStub binder = new GexinMsgBinder(this);
	public static int count = 0;
	/**
	 * GexinSdkActivity reads this map with keys of the form "msgId:groupId".
	 */
	public static HashMap pushMessageMap = new HashMap();
	public static HashMap notificationMap = new HashMap();
	public static Database dbHelper = null;
	
	/**
	 * Returns null when either id is null, when no row matches, or when the query fails. appId is
	 * only logged, and the lookup filters by msgId alone. The helper is closed after each call but
	 * kept in the static field for reuse.
	 */
	public static byte[] getIGexinMsg(String appId, String msgId, Context context) {
		if (appId == null || msgId == null) {
			return null;
		}
		
		Logger.info("GexinMsgService", "appid="+appId+"   msgid="+msgId);
		Cursor cursor = null;
		
		if (dbHelper == null) {
			dbHelper = new Database(context);
		}

		byte[] msgExtra = null;		
		try {
			cursor = dbHelper.query("table_message2", new String[] { "key" }, 
				new String[]{ msgId }, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					msgExtra = cursor.getBlob(cursor.getColumnIndex("msgextra")); 
				}					
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			if (dbHelper != null) {
				dbHelper.close();
			}
		}	
		return msgExtra;	
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
