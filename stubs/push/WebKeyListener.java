/*
 * Stand-in for the Getui SDK's internal key listener of the message web view: Back goes back a
 * page, or closes the screen on the first page.
 */
package push;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.igexin.sdk.GexinSdkActivity;

public class WebKeyListener implements View.OnKeyListener {
	GexinSdkActivity activity;

	public WebKeyListener(GexinSdkActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
			return false;
		}
		WebView webView = GexinSdkActivity.getWebView(activity);
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			activity.finish();
		}
		return true;
	}
}
