/*
 * Turns push broadcasts into IncrementService start requests. A client-ID broadcast on the
 * app-id-specific action becomes a "bindApp" request. A payload broadcast addressed to this
 * package becomes a request carrying the action, package and version code parsed from its JSON.
 * Nothing happens while SdkHelper returns no app id, and each id found is cached in Consts.APPID
 * for IncrementService.handleResponse.
 */
package com.igexin.increment.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.increment.data.Consts;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SdkHelper;

public class PayloadReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		String appId = SdkHelper.getAppId(context);
		
		if (appId != null) {
			Consts.APPID = appId;
			Bundle bundle = intent.getExtras();
			if (("com.igexin.sdk.action." + appId).equals(action)) {
				int op = bundle.getInt("action");
				if (op == 10002) {
					String cid = bundle.getString("clientid");
					if (cid != null) {
						Intent cidIntent = new Intent(context, IncrementService.class);
						
						cidIntent.putExtra("action", "bindApp");
						cidIntent.putExtra("cid", cid);
						cidIntent.putExtra("app_id", appId);
						
						context.startService(cidIntent);
					}
				}
			} else if (bundle.getInt("action")==10001) {
				String pkgName = bundle.getString("packagename");
				if (context.getPackageName().equals(pkgName)) {
					byte[] payload = bundle.getByteArray("payload");
					if (payload != null) {
						String json = new String(payload);
						
						JSONObject obj;
						try {
							// getString throws JSONException on a missing key, so a payload that
							// lacks any of the three fields starts nothing.
							obj = new JSONObject(json);
							String payloadAction = obj.getString("action");
							String updatePkgName = obj.getString("pkgname");
							String versionCode = obj.getString("versionCode");
							if (payloadAction != null && updatePkgName != null && versionCode != null) {
								Intent pkgIntent = new Intent(context, IncrementService.class);
								pkgIntent.putExtra("action", payloadAction);
								pkgIntent.putExtra("pkgName", updatePkgName);
								pkgIntent.putExtra("versionCode", versionCode);
								
								context.startService(pkgIntent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
