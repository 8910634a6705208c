/*
 * Stand-in for the Getui download SDK's manager: a queue of downloads (in memory) that
 * com.igexin.download.DownloadService works off into the download folder under the app's files,
 * telling the task handler of each finished file (message DONE, arg1 = id, obj = file path).
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
	public static final int DONE = 1;

	private static DownloadManager instance;

	private Context context;
	private String downloadDir = "/";
	private Handler taskHandler;
	private int lastId = 0;
	private final List<Object[]> pending = new ArrayList<Object[]>();

	private DownloadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	public void setDownloadDir(String dir) {
		downloadDir = dir;
	}

	public File getDownloadDir() {
		return new File(context.getFilesDir(), downloadDir);
	}

	/** Queues a download; returns its id. */
	public synchronized int addDownload(String url, String packageName, String iconUrl, int flags) {
		lastId++;
		pending.add(new Object[] { lastId, url, packageName });
		return lastId;
	}

	/** The queued downloads ({id, url, package}), taken off the queue. */
	public synchronized List<Object[]> takePending() {
		List<Object[]> list = new ArrayList<Object[]>(pending);
		pending.clear();
		return list;
	}

	public Handler getTaskHandler() {
		return taskHandler;
	}

	public void setTaskHandler(Handler handler) {
		taskHandler = handler;
	}
}
