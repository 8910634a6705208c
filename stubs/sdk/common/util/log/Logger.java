/*
 * Stand-in for the Getui SDK's internal logger (sdk.common.util.log.Logger): writes to Android's log.
 */
package sdk.common.util.log;

import android.util.Log;

public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
