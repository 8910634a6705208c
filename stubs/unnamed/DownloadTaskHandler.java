/*
 * Stand-in for the Getui increment-update SDK's download task handler: when a download is done it
 * asks IncrementReceiver (broadcast com.igexin.increment, action install) to install the file for
 * the notification that started the download.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.igexin.increment.service.IncrementService;

import java.util.HashMap;
import java.util.Map;

public class DownloadTaskHandler extends Handler {
	private Context context;
	private final Map<Integer, DownloadRequest> tasks = new HashMap<Integer, DownloadRequest>();

	public DownloadTaskHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context.getApplicationContext();
	}

	public void addTask(int id, DownloadRequest request) {
		tasks.put(id, request);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != DownloadManager.DONE || tasks.remove(msg.arg1) == null) {
			return;
		}
		Integer notifId = (Integer) IncrementService.notifIds.get(msg.arg1);
		if (notifId == null) {
			return;
		}
		Intent intent = new Intent("com.igexin.increment");
		intent.putExtra("action", "install");
		intent.putExtra("notifiId", notifId.intValue());
		intent.putExtra("filepath", (String) msg.obj);
		context.sendBroadcast(intent);
	}
}
