/*
 * Reports the outcome of a share request as a long toast. Each toast is posted through
 * runOnUiThread, so it shows on the UI thread whichever thread delivers the callback.
 */
package com.sydavex.app.activity;

import android.widget.Toast;

import com.sydavex.app.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博分享请求的结果，在界面线程提示成功或失败
 */
public class WeiboRequestListener implements com.weibo.sdk.android.net.g {

	public final EarthquakeInfoActivity activity;

	public WeiboRequestListener(EarthquakeInfoActivity activity) {
		this.activity = activity;
	}

	/**
	 * messageId is final so that the anonymous Runnable can capture it.
	 */
	private void showToast(final int messageId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onComplete(String response) {
		// 与分享界面一样：有error_code且为空才算成功
		try {
			// A reply that is not JSON or has no error_code field throws JSONException, which is
			// counted as a failure.
			String errorCode = new JSONObject(response).getString("error_code");
			showToast(errorCode.isEmpty() ? R.string.shareSucceedMsg : R.string.shareFailMsg);
		} catch (JSONException e) {
			e.printStackTrace();
			showToast(R.string.shareFailMsg);
		}
	}

	@Override
	public void onIOException(IOException e) {
		// I/O failures and service errors both show the same failure text.
		showToast(R.string.shareFailMsg);
	}

	@Override
	public void onError(com.weibo.sdk.android.d e) {
		showToast(R.string.shareFailMsg);
	}
}
