/*
 * Shows a web page whose address comes from the "url" intent extra, with a back button that closes
 * the screen. Password saving is off and JavaScript is on, but three named script bridges are
 * removed first. The WebViewClient keeps navigation inside this WebView: it reloads http links
 * itself and returns true, so the system never hands a tapped link to another app.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydavex.app.R;

public class PrivacyActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.loadUrl(url);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				Uri uri = null;
				// Below Lollipop the request's URL is never read, so uri stays null on those
				// versions.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null) {
					uri = request.getUrl();
				}
				if (uri != null) {
					Log.d("PrivacyActivity", "uri: " + uri.getPath());
				}
				// The prefix test admits both http and https; links with any other scheme are
				// dropped, because returning true marks the request as handled.
				if(uri.toString().startsWith("http")) {
					webView.loadUrl(uri.toString());
				}
				return true;
			}
		});
	}
}
