/*
 * Runs the update flow as a started service. onCreate registers an IncrementReceiver for the
 * app-private update broadcast, and onStart forwards each start intent to a static Handler.
 * handleResponse turns a server JSON reply into a "send" message for that same Handler.
 * showUpdateNotification stores an UpdateInfo and a Notification under a new notification ID, then
 * posts a notification whose button broadcasts a download request to the receiver. The static
 * fields are shared with IncrementReceiver and hold usable values only after onCreate has set
 * context and receiver.
 */
package com.igexin.increment.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.igexin.increment.data.Consts;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UpdateInfo;
import unnamed.UpdateWorker;
import unnamed.SdkHelper;

public class IncrementService extends Service
{
	/**
	 * Reset to 0 in onCreate and changed only through setState; onStart reads it to decide whether
	 * to start an UpdateWorker before posting.
	 */
	private static volatile byte state = 0;

	private static IncrementReceiver receiver;
	
	private static IncrementService instance = null;
	
	public static Context context;
	
	public static SdkHelper sdkHelper;
	public static UpdateInfo updateInfo;
	
	public static Handler handler;
	
	/**
	 * notifIds maps download ID to notification ID, while notifications and updateInfos are keyed
	 * by notification ID; all three are unsynchronized HashMaps.
	 */
	public static HashMap notifIds;
	public static HashMap notifications;
	public static HashMap updateInfos;
	
	/**
	 * Holds the last decoded logo under the host app's package name, so each new logo replaces the
	 * previous one.
	 */
	public static Map icons;
	
	static {
		sdkHelper = new SdkHelper();
		updateInfo = new UpdateInfo();
		notifIds = new HashMap();
		notifications = new HashMap();
		updateInfos = new HashMap();
		icons = new HashMap();
	}
	
	public IncrementService()
	{
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		receiver = new IncrementReceiver();
		IntentFilter filter = new IntentFilter();
		state = 0;
		filter.addAction("com.igexin.increment");
		// 只收本应用发出的广播 (通知点击、下载完成)
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, getPackageName() + ".permission.INCREMENT", null);
		}
	}
	
	@Override
	public void onDestroy() {
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Both branches post the intent as message 11001, but the other branch first starts an
		// UpdateWorker on the intent and waits 100 ms. If handler is still null when posting,
		// sendToHandler drops the message and the intent is lost.
		if (state == 1) {
			Message message = new Message();
			message.what = 11001;
			message.obj = intent;
			sendToHandler(message);
		} else {
			new UpdateWorker(intent).start();
			
			try {
				Thread.sleep(100);
				Message message = new Message();
				message.what = 11001;
				message.obj = intent;
				sendToHandler(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static byte setState(byte s) {
		state = s;
		return state;
	}
	
	public static String postRequest(String url, String json) {
		return doPost(url, json);
	}
	
	public static void showUpdateNotification(Context context, String appName, String versionName, String logoUrl, long fullSize, long diffSize, String updateType, String diffUrl, String fullUrl, String pkgName) {
		// The cast keeps only the low 32 bits of the clock, so the ID can be negative. Two calls
		// in the same millisecond share an ID, and the later one replaces the earlier map entries
		// and notification.
		int notifID = (int) System.currentTimeMillis();
		// 每个通知各有一份更新信息, 安装时按通知取
		updateInfo = new UpdateInfo();
		String fileUrl;
		String title;
		int isFull;
		if ("full".equals(updateType)) {
			updateInfo.setFileUrl(fullUrl);
			fileUrl = fullUrl;
			title = "全新升级";
			isFull = 1;
		} else {
			updateInfo.setFileUrl(diffUrl);
			fileUrl = diffUrl;
			title = "省流量更新";
			isFull = 0;
		}
		
		updateInfo.setAppName(appName);
		updateInfo.setVersionName(versionName);
		updateInfo.setDiffSize(diffSize);
		updateInfo.setFullSize(fullSize);
		updateInfo.setLogoUrl(logoUrl);
		updateInfo.setUpdateType(updateType);
		updateInfo.setPkgName(pkgName);
		updateInfos.put(notifID, updateInfo);

		// Requires onCreate to have run, because receiver is set only there.
		PendingIntent downloadPendingIntent = IncrementService.receiver.createDownloadIntent(context, pkgName, fileUrl, logoUrl, notifID);
		
		PendingIntent idlePendingIntent = IncrementService.receiver.createIdleIntent(context);
		
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.tickerText = "";
		notification.defaults = Notification.DEFAULT_LIGHTS;
		
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		notification.icon = applicationInfo.icon;
		
		// custom notification
		int layout = context.getResources().getIdentifier("notification_inc", "layout", applicationInfo.packageName);

		if (layout != 0) {
			notification.contentView = new RemoteViews(applicationInfo.packageName, layout);
			
			int logoViewId = context.getResources().getIdentifier("notification_icon", "id", applicationInfo.packageName);
			int iconBtnId = context.getResources().getIdentifier("notification_update_icon", "id", applicationInfo.packageName);
			
			// Falls back to the app icon when the logo URL is empty, the download fails or the
			// bytes do not decode to a bitmap.
			if (logoUrl != null && logoUrl.length() > 0) {
				byte[] logo = downloadBytes(logoUrl);
				Bitmap bm = null;
				if (logo != null) {
					bm = BitmapFactory.decodeByteArray(logo, 0, logo.length);
					if (bm!=null) {
						icons.put(applicationInfo.packageName, bm);
						notification.contentView.setImageViewBitmap(logoViewId, bm);
					} else {
						notification.contentView.setImageViewResource(logoViewId, applicationInfo.icon);
					}
				}  else {
					notification.contentView.setImageViewResource(logoViewId, applicationInfo.icon);
				}
			} else {
				notification.contentView.setImageViewResource(logoViewId, applicationInfo.icon);
			}
			
			notification.contentView.setOnClickPendingIntent(iconBtnId, downloadPendingIntent);

			// If the asset cannot be opened, the button image is left unset and the rest of the
			// view is still filled.
			try {
				InputStream in = context.getAssets().open("update.png");
				Bitmap updateIcon = BitmapFactory.decodeStream(in);
				in.close();
				notification.contentView.setImageViewBitmap(iconBtnId, updateIcon);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			int notifNameID = context.getResources().getIdentifier("notification_name", "id", applicationInfo.packageName);
			notification.contentView.setTextViewText(notifNameID, appName);
			int notifVersionID = context.getResources().getIdentifier("notification_version", "id", applicationInfo.packageName);
			notification.contentView.setTextViewText(notifVersionID, "V" + versionName);
			int notifSizeID = context.getResources().getIdentifier("notification_fullsize", "id", applicationInfo.packageName);
			
			// 1.048576E06 is 1048576 bytes per megabyte, so 5242880 bytes shows as 5.00M.
			// String.format uses the default locale, so the decimal separator may be a comma.
			float full_size = (float) fullSize / 1.048576E06F;
			String full_size_str = String .format("%.2f", full_size);
			notification.contentView.setTextViewText(notifSizeID, full_size_str + "M");
			
			// The saving line is filled only when isFull is 0, which is the case for every type
			// other than "full".
			if (isFull == 0) {
				int diffSizeID = context.getResources().getIdentifier("notification_diffsize", "id", applicationInfo.packageName);
				float diff_size = (float) diffSize / 1.048576E06F;
				String diff_size_str = String .format("%.2f", diff_size);
				
				notification.contentView.setTextViewText(diffSizeID, "只需:" + diff_size_str + "M");
			}
			
			int notifTextID = context.getResources().getIdentifier("notification_update_text", "id", applicationInfo.packageName);
			notification.contentView.setTextViewText(notifTextID, title);
		}
		
		// Without the custom layout, the notification has empty texts and a tap goes to the idle
		// intent, which the receiver ignores. With the layout, tapping the body also starts the
		// download.
		if (layout == 0) {
			notification.setLatestEventInfo(context, "", "", idlePendingIntent);
		} else {
			notification.contentIntent = downloadPendingIntent;
		}
		
		notifications.put(notifID, notification);
		
		manager.notify(notifID, notification);
	}
	
	public static void sendToHandler(Message message) {
		if (IncrementService.handler != null) {
			IncrementService.handler.sendMessage(message);
		}
	}
	
	public static void handleResponse(String json, String pkgName, boolean fromTransmission) {
		try {
			JSONObject obj = new JSONObject(json);
			int result = obj.getInt("result");
			
			// Reports the result code on the app-id-specific action. APPID is resolved once and
			// cached in Consts, and nothing is sent while no app id is found.
			if (fromTransmission) {
				if (Consts.APPID == null) {
					Consts.APPID = SdkHelper.getAppId(context);
				}
				if (Consts.APPID != null) {
					Intent intent = new Intent("com.igexin.sdk.action." + Consts.APPID);
					intent.putExtra("action", 10003);
					intent.putExtra("result", result);
					IncrementService.context.sendBroadcast(intent);
				}
			}
			
			// A non-zero result means an update is offered. Its fields are packed into a "send"
			// intent and posted to the handler like a start intent, not passed to startService. A
			// missing key throws JSONException, which skips the rest, but the result broadcast
			// above has already gone out.
			if (result != 0) {
				Intent sendIntent = new Intent(context, IncrementService.class);
				sendIntent.putExtra("action", "send");
				sendIntent.putExtra("name", obj.getString("name"));
				sendIntent.putExtra("logo", obj.getString("logo"));
				sendIntent.putExtra("versionName", obj.getString("versionName"));
				sendIntent.putExtra("fullSize", obj.getLong("fullsize"));
				sendIntent.putExtra("diffSize", obj.getLong("diffsize"));
				sendIntent.putExtra("updateType", obj.getString("updateType"));
				sendIntent.putExtra("diffFileurl", obj.getString("diffFileurl"));
				sendIntent.putExtra("fullFileurl", obj.getString("fullFileurl"));
				sendIntent.putExtra("pkgName", pkgName);
				
				Message message = new Message();
				message.what = 11001;
				message.obj = sendIntent;
				sendToHandler(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static byte[] downloadBytes(String url) {
		byte[] bytes = null;
		
		HttpResponse httpResponse;
        HttpGet httpGet;  
        HttpClient httpClient;  
        
        try {  
            httpGet = new HttpGet(url);  
            httpClient = new DefaultHttpClient();  
            httpResponse = httpClient.execute(httpGet);
			
			// Any non-200 status or any exception leaves bytes null, which showUpdateNotification
			// treats as no logo; the whole body is read into memory.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				bytes = EntityUtils.toByteArray(httpResponse.getEntity());
			}
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
		return bytes;
	}
	
	private static String doPost(String url, String str) {
		String res = null;
		
		HttpPost httpPost = new HttpPost(url);
		
		try {
			// Only checked exceptions are caught here, so a null str throws NullPointerException
			// to the caller, while network failures and non-200 replies return null.
			byte[] bytes = str.getBytes("UTF-8");
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
			
			// The length given is the UTF-8 byte count, not the character count, so JSON with
			// non-ASCII text is sent with the correct Content-Length.
			HttpEntity entity = new InputStreamEntity(stream, bytes.length);
			httpPost.setEntity(entity);
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				res = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return res;
	}
}
