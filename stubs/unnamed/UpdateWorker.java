/*
 * Stand-in for the Getui increment-update SDK's worker thread of IncrementService. It sets up
 * IncrementService.handler on its own looper, works the intent it was started with, then the
 * intents sent to it (message 11001; the one it was started with comes too and is skipped) by
 * their "action":
 *   bindApp   posts {action, cid, appid, pkgname} to the update server;
 *   update    posts {action, appid, pkgname, versionCode} and hands the answer to handleResponse;
 *   send      shows the update notification with the intent's values;
 *   download, install  go on to IncrementReceiver (broadcast com.igexin.increment).
 * The update server is the system property increment.server (a full URL), else the address below.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.igexin.increment.data.Consts;
import com.igexin.increment.service.IncrementService;

import org.json.JSONObject;

public class UpdateWorker extends Thread {
	static final String SERVER = "http://increment.update.example/api.htm";

	// the intent that started the newest worker, worked by it; every worker skips its message
	static volatile Intent first;

	private Intent intent;

	public UpdateWorker(Intent intent) {
		super("IncrementUpdateWorker");
		this.intent = intent;
		first = intent;
	}

	@Override
	public void run() {
		Looper.prepare();
		IncrementService.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 11001 && msg.obj instanceof Intent && msg.obj != first) {
					try {
						work((Intent) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		IncrementService.setState((byte) 1);
		try {
			work(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Looper.loop();
	}

	static void work(Intent intent) throws Exception {
		String action = intent.getStringExtra("action");
		String server = System.getProperty("increment.server", SERVER);
		if ("bindApp".equals(action)) {
			JSONObject json = new JSONObject();
			json.put("action", "bindApp");
			json.put("cid", intent.getStringExtra("cid"));
			json.put("appid", intent.getStringExtra("app_id"));
			json.put("pkgname", IncrementService.context.getPackageName());
			IncrementService.postRequest(server, json.toString());
		} else if ("update".equals(action)) {
			String pkgName = intent.getStringExtra("pkgName");
			JSONObject json = new JSONObject();
			json.put("action", "update");
			json.put("appid", Consts.APPID);
			json.put("pkgname", pkgName);
			json.put("versionCode", intent.getStringExtra("versionCode"));
			String res = IncrementService.postRequest(server, json.toString());
			if (res != null) {
				IncrementService.handleResponse(res, pkgName, true);
			}
		} else if ("send".equals(action)) {
			IncrementService.showUpdateNotification(IncrementService.context, intent.getStringExtra("name"),
					intent.getStringExtra("versionName"), intent.getStringExtra("logo"),
					intent.getLongExtra("fullSize", 0), intent.getLongExtra("diffSize", 0),
					intent.getStringExtra("updateType"), intent.getStringExtra("diffFileurl"),
					intent.getStringExtra("fullFileurl"), intent.getStringExtra("pkgName"));
		} else if ("download".equals(action) || "install".equals(action)) {
			Intent broadcast = new Intent("com.igexin.increment");
			broadcast.putExtras(intent);
			IncrementService.context.sendBroadcast(broadcast);
		}
	}
}
