/*
 * Runs the download and install steps of an update from in-app broadcasts. A "download" broadcast
 * registers the file with the download manager and its task handler, then starts DownloadService.
 * An "install" broadcast reads the UpdateInfo stored for its notification and installs the file as
 * a diff or full package. IncrementService registers one instance and calls its two PendingIntent
 * builders, so the extras written there are the ones read back in onReceive.
 */
package com.igexin.increment.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.download.DownloadProvider;
import com.igexin.download.DownloadService;

import java.util.Random;

import unnamed.DownloadConfig;
import unnamed.DownloadManager;
import unnamed.DownloadRequest;
import unnamed.UpdateInfo;
import unnamed.DownloadTaskHandler;
import unnamed.ApkInstaller;
import unnamed.SdkHelper;

public class IncrementReceiver extends BroadcastReceiver
{
	public Context context;
	public SdkHelper sdkHelper;
	public UpdateInfo updateInfo;
	
	public IncrementReceiver()
	{
		sdkHelper = new SdkHelper();
		updateInfo = new UpdateInfo();
	}
	
	/**
	 * Builds a tap target that does nothing, because its "null" action matches no branch of
	 * onReceive. The random request code from 0 to 999 keeps it apart from the download intents,
	 * which share the same action.
	 */
	PendingIntent createIdleIntent(Context context) {
		Intent idleIntent = new Intent("com.igexin.increment");
		idleIntent.putExtra("action", "null");
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, new Random().nextInt(1000), idleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return pendingIntent;
	}
	
	PendingIntent createDownloadIntent(Context context, String pkgName, String fileUrl, String logoUrl, int id) {
		Intent downloadIntent = new Intent("com.igexin.increment");
		downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		downloadIntent.putExtra("action", "download");
		downloadIntent.putExtra("packageName", pkgName);
		downloadIntent.putExtra("appIcon", logoUrl);
		downloadIntent.putExtra("url", fileUrl);
		downloadIntent.putExtra("notifID", id);
		// The notification ID doubles as the request code, so each notification keeps its own
		// PendingIntent. With a shared code, FLAG_UPDATE_CURRENT would overwrite the extras of
		// earlier notifications.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return pendingIntent;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		if (intent != null) {
			String action = intent.getStringExtra("action");
			if ("download".equals(action)) {
				String pkgName = intent.getStringExtra("packageName");
				String appIcon = intent.getStringExtra("appIcon");
				String url = intent.getStringExtra("url");
				
				int notifID = intent.getIntExtra("notifID", 0);
				
				String ownPkgName = context.getPackageName();
				
				// For package com.example.app the authority becomes
				// increment.download.com.example.app and the database becomes
				// com.example.app.downloads.db, so each host app gets its own names.
				String authority = "increment.download." + ownPkgName;
				DownloadConfig.setAuthority(authority);
				
				DownloadProvider.setAuthority(authority);
				DownloadProvider.setDatabaseName(ownPkgName + ".downloads.db");
				
				DownloadManager dmanager = DownloadManager.getInstance(context);
				dmanager.setDownloadDir("/libs/tmp/");
				
				DownloadRequest downloadRequest = new DownloadRequest(url, pkgName, appIcon);
				int id = dmanager.addDownload(downloadRequest.getUrl(), downloadRequest.getPackageName(), downloadRequest.getIconUrl(), -1);
				
				// Links the download ID returned by the manager to the notification that started
				// it.
				IncrementService.notifIds.put(id, notifID);
				
				DownloadTaskHandler handler = (DownloadTaskHandler) dmanager.getTaskHandler();
				// The handler is created once and then reused, so later downloads add their tasks
				// to the same one.
				if (handler == null) {
					handler = new DownloadTaskHandler(context);
					dmanager.setTaskHandler(handler);
				}
				handler.addTask(id, downloadRequest);
				
				context.startService(new Intent(context, DownloadService.class));
			} else if ("install".equals(action)) {
				int notifId = intent.getIntExtra("notifiId", 0);
				String filepath = intent.getStringExtra("filepath");
				// Precondition: updateInfos must hold an entry under this ID, as stored by
				// showUpdateNotification; otherwise the next line throws NullPointerException.
				UpdateInfo updateInfo = (UpdateInfo) IncrementService.updateInfos.get(notifId);
				
				String updateType = updateInfo.getUpdateType();
				String apkName = updateInfo.getAppName();
				String versionName = updateInfo.getVersionName();
				// A name "Foo" with version "1.2" gives Foo1.2.apk; a null name gives new1.2.apk,
				// and a null version drops the suffix.
				apkName = (apkName == null ? "new" : apkName);
				if (versionName != null) {
					apkName += versionName;
				}
				apkName += ".apk";
				String apkPath = ApkInstaller.apkDir + apkName;
				
				if ("diff".equals(updateType)) {
					String pkgName = updateInfo.getPkgName();
					ApkInstaller.installDiff(context, filepath, apkPath, pkgName);
				} else if ("full".equals(updateType)) {
					ApkInstaller.installFull(context, filepath);
				}
				
				// These entries are dropped even when the type is neither "diff" nor "full" and
				// nothing was installed.
				IncrementService.notifIds.remove(notifId);
				IncrementService.notifications.remove(notifId);
				IncrementService.updateInfos.remove(notifId);
			}
		}
	}
}
