/*
 * Stand-in for the Getui SDK's internal WebViewClient of the message web view: links open in the
 * same view.
 */
package push;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.igexin.sdk.GexinSdkActivity;

public class WebClientImpl extends WebViewClient {
	GexinSdkActivity activity;

	public WebClientImpl(GexinSdkActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
