/*
 * onCreate builds a share text from the Earthquake extra and puts it into an editable field. The
 * Sina button sends the message directly when "sina_account" is stored. Otherwise it opens
 * BindAccountActivity for a result, and onActivityResult sends the message once the bind returns
 * OK. The Tencent button shares at once when the stored token is still valid, and otherwise
 * authorizes first and then shares. Every send first shows a progress dialog through the static
 * handler, and each result callback dismisses it.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavex.app.R;
import app.earthquake.model.AppConfig;
import app.earthquake.model.Earthquake;
import app.database.PropertyStore;
import com.sydavex.app.service.EarthquakePayloadReceiver;
import app.util.AppUtils;
import com.sydavex.app.util.ShareUtil;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.SharePersistent;
import com.tencent.weibo.sdk.android.component.AuthCallBack;
import com.tencent.weibo.sdk.android.component.OAuthV2AuthorizeWebView;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds a share message from the Earthquake extra under "earthquake_info" and posts it to
 * Sina or Tencent Weibo.
 */
public class WeiboShareActivity extends Activity {
	TextView titleText;
	/**
	 * Static so the static handler can build its progress dialog. onCreate sets it to the newest
	 * instance.
	 */
	static WeiboShareActivity instance;
	EditText messageEdit;
	private String shareMessage;
	private Earthquake earthquakeInfo;
	static ProgressDialog progressDialog;

	/**
	 * Each callback dismisses the dialog first, then posts its toast through runOnUiThread, so the
	 * toast appears on the UI thread whichever thread calls back.
	 */
	com.weibo.sdk.android.net.g requestListener = new com.weibo.sdk.android.net.g() {
		@Override
		public void onIOException(IOException e) {
			dismissProgress();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(WeiboShareActivity.this, R.string.shareFailMsg, Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void onError(com.weibo.sdk.android.d e) {
			dismissProgress();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(WeiboShareActivity.this, R.string.shareFailMsg, Toast.LENGTH_LONG).show();
				}
			});
		}

		// Success needs an "error_code" key whose value is empty. JSONObject.getString throws when
		// the key is missing, so a response without it goes to the catch and shows the failure
		// toast.
		@Override
		public void onComplete(String response) {
			dismissProgress();

			int messageId;
			try {
				JSONObject retObj = new JSONObject(response);
				String errorCode = retObj.getString("error_code");
				if (TextUtils.isEmpty(errorCode)) {
					messageId = R.string.shareSucceedMsg;
				} else {
					messageId = R.string.shareFailMsg;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				messageId = R.string.shareFailMsg;
			}
			final int toastId = messageId;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(WeiboShareActivity.this, toastId, Toast.LENGTH_LONG).show();
				}
			});
		}
	};

	/**
	 * Sends the current text of messageEdit, including any edits by the user, whereas the Sina
	 * button sends shareMessage as built in onCreate. A non-null result counts as success.
	 */
	final void shareToTencent(AccountModel account) {
		handler.sendEmptyMessage(0);
		WeiboAPI weiboAPI = new WeiboAPI(account);
		weiboAPI.addWeibo(this, messageEdit.getEditableText().toString(),
				"json", 0, 0, 0, 0, new HttpCallback() {
					@Override
					public void onResult(Object result) {
						Toast.makeText(WeiboShareActivity.this,
								result != null ? R.string.shareSucceedMsg : R.string.shareFailMsg,
								Toast.LENGTH_LONG).show();
						dismissProgress();
					}
				}, null, 4);
	}

	/**
	 * Sets the field to null even when no dialog is showing, so the next handler message 1 builds
	 * a new dialog.
	 */
	static void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * Sends the edited text, with intensity and depth passed as strings through String.valueOf,
	 * and reports back to requestListener.
	 */
	final void shareToSina() {
		handler.sendEmptyMessage(0);
		ShareUtil.sendLocationWeibo(messageEdit.getEditableText().toString(),
				String.valueOf(earthquakeInfo.getIntensity()),
				String.valueOf(earthquakeInfo.getDepth()), requestListener);
	}

	/**
	 * Message 0 swaps in a fresh cancelable spinner on instance. Message 1 scales the Bitmap from
	 * msg.obj to 100×100; a 50×400 source, for example, gets factors 2.0 and 0.25.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(instance, "", "请等待  ",
						true);
				progressDialog.setCancelable(true);
				break;

			case 1:
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(instance, "", "请等待  ",
							true);
					progressDialog.setCancelable(true);
				}
				Bitmap bitmap = (Bitmap) msg.obj;

				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(((float) 100) / width, ((float) 100) / height);
				Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);
				Drawable drawable = new BitmapDrawable(newBitmap);
				progressDialog.setIndeterminateDrawable(drawable);
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, including a cancelled bind, returns here without sharing.
		if (resultCode != RESULT_OK) {
			return;
		}

		// SHARE_REQUEST_CODE comes from the Sina button's bind request. On success, the share is
		// sent right away with shareMessage, not the edited text.
		if (requestCode == AppConfig.SHARE_REQUEST_CODE) {
			handler.sendEmptyMessage(0);
			ShareUtil.sendLocationWeibo(shareMessage,
					String.valueOf(earthquakeInfo.getIntensity()),
					String.valueOf(earthquakeInfo.getDepth()), requestListener);
		} else {
			if (ShareUtil.authHandler != null) {
				ShareUtil.authHandler.a(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		// The extras must carry a serialized Earthquake under "earthquake_info", because every
		// field used below is read from it.
		earthquakeInfo = (Earthquake) intent.getExtras().getSerializable(
				"earthquake_info");
		setContentView(R.layout.earthquake_weibo_share);
		findViewById(R.id.top_menu).setVisibility(View.GONE);
		findViewById(R.id.cust_line).setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.top_title_msg);
		titleText.setText(R.string.app_name);

		findViewById(R.id.top_title)
				.setVisibility(View.GONE);
		findViewById(R.id.top_title_message)
				.setVisibility(View.VISIBLE);

		ImageView backIcon = (ImageView) findViewById(R.id.top_icon);
		backIcon.setImageResource(R.drawable.btn_back);
		backIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();

			}
		});

		// kk prints hours 1 to 24, so midnight would show as 24. The zero-hour pattern puts a
		// literal 00 in its place, and the check below chooses between the two patterns.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日kk点mm分");
		SimpleDateFormat zeroHourFormat = new SimpleDateFormat("MM月dd日00点mm分");
		// source is parsed as a float and divided by 1000. For example, "350000" gives 350, which
		// is used for the 300 threshold and the M message.
		float quakeDepth = Float.parseFloat(earthquakeInfo.source) / 1000f;
		String quakeType = earthquakeInfo.province;

		String formatDate;
        Date date = new Date(earthquakeInfo.getTime());
        int hours = date.getHours();
        if (hours == 0)
            formatDate = zeroHourFormat.format(new Date(earthquakeInfo.getTime()));
        else
            formatDate = dateFormat.format(new Date(earthquakeInfo.getTime()));
		
		// Type "A" picks the deep template when quakeDepth is at least 300, and the A template
		// otherwise. Every other type uses the M template, which takes quakeDepth with no decimals
		// as a sixth argument, so 12.6 prints as 13.
		if (quakeType.equals("A")) {
			String msgFormat;
			if (quakeDepth >= 300) {
				msgFormat = getString(R.string.weibo_msg_deep);
			} else {
				msgFormat = getString(R.string.weibo_msg_a);
			}

			// The argument order must match the placeholders in the string resources: date, title,
			// intensity and depth to one decimal place, then magnitude.
			shareMessage = String.format(msgFormat, formatDate,
					earthquakeInfo.title, new DecimalFormat("0.0")
							.format(earthquakeInfo.getIntensity()), new DecimalFormat(
							"0.0").format(earthquakeInfo.getDepth()),
					earthquakeInfo.magnitude);
		} else {
			shareMessage = String.format(getString(R.string.weibo_msg_m),
					formatDate, earthquakeInfo.title,
					new DecimalFormat("0.0").format(earthquakeInfo.getIntensity()),
					new DecimalFormat("0.0").format(earthquakeInfo.getDepth()),
					earthquakeInfo.magnitude, new DecimalFormat("0").format(quakeDepth));
		}

		messageEdit = (EditText) findViewById(R.id.report_msg);
		messageEdit.setText(shareMessage);

		findViewById(R.id.share_to_weibo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The store is closed before branching, so nothing stays open while the
						// bind screen runs.
						PropertyStore prefs = new PropertyStore(WeiboShareActivity.this);
						Object sinaAccount = prefs.getProperty("sina_account");
						prefs.close();

						if (sinaAccount == null) {
							// onActivityResult sends the share once the account is bound
							Intent bindIntent = new Intent(WeiboShareActivity.this,
									BindAccountActivity.class);
							WeiboShareActivity.this.startActivityForResult(
									bindIntent, AppConfig.SHARE_REQUEST_CODE);
						} else {
							handler.sendEmptyMessage(0);
							ShareUtil.sendLocationWeibo(
									shareMessage,
									String.valueOf(earthquakeInfo.getIntensity()),
									String.valueOf(earthquakeInfo.getDepth()),
									requestListener);
						}
					}
				});

		findViewById(R.id.share_to_tencent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AccountModel tencentAccess = SharePersistent
								.getInstance().getAccount(
										WeiboShareActivity.this);

						// This is the same validity rule SetupActivity.refreshView uses: a
						// non-empty token and getExpiresIn greater than the current time in
						// milliseconds.
						if (tencentAccess.getAccessToken().length() > 0
								&& tencentAccess.getExpiresIn() > System
										.currentTimeMillis()) {
							shareToTencent(tencentAccess);
						} else {
							OAuthV2AuthorizeWebView authorizeView = new OAuthV2AuthorizeWebView(
									WeiboShareActivity.this,
									new AuthCallBack() {
										public void onSuccess(
												AccountModel account) {
											// The share is sent with the account returned by
											// authorization.
											shareToTencent(account);
										}

										@Override
										public void onWeiBoNotInstalled() {
											Toast.makeText(
													WeiboShareActivity.this,
													"该设备尚未安装微博",
													Toast.LENGTH_LONG).show();
										}

										@Override
										public void onWeiboVersionMisMatch() {
											Toast.makeText(
													WeiboShareActivity.this,
													"微博版本不一致",
													Toast.LENGTH_LONG).show();
										}

										public void onError(Error error) {
											Toast.makeText(
													WeiboShareActivity.this,
													"授权失败",
													Toast.LENGTH_LONG).show();
										}

										public void onCancel() {
											Toast.makeText(
													WeiboShareActivity.this,
													"取消授权",
													Toast.LENGTH_LONG).show();
										}
									});
							authorizeView.auth();
						}
					}
				});
	}
	
	@Override
	protected void onStop() {
		// Notifications are cancelled only when isNetworkAvailable reports no connection.
		if (!AppUtils.isNetworkAvailable(this))
			EarthquakePayloadReceiver.cancelAllNotifications(this);
		super.onStop();
	}

}
