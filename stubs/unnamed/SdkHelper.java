/*
 * Stand-in for the Getui increment-update SDK's helper: the push app id is the manifest's
 * application meta-data PUSH_APPID (null when absent).
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SdkHelper {

	public SdkHelper() {
	}

	public static String getAppId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("PUSH_APPID");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
