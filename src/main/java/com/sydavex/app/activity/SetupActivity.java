/*
 * Drives the main settings screen. refreshView reads each stored setting, falling back to a
 * default when a key is absent, and shows the values in summary rows, the shake and sound toggles
 * and the two account rows. onResume calls refreshView again, so values saved by
 * MagShowSetupActivity, DistanceShowSetupActivity, NumberSetupActivity and MagSetupActivity appear
 * once those screens finish. The toggles write through saveStyle. A static handler builds progress
 * dialogs on the static appContext, which onCreate points at the current instance.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavex.app.R;
import app.earthquake.model.AppConfig;
import app.database.PropertyStore;
import com.sydavex.app.service.EarthquakePayloadReceiver;
import app.util.AppUtils;
import com.sydavex.app.util.ShareUtil;
import com.igexin.getuiext.service.GetuiExtService;
import com.tencent.weibo.sdk.android.api.util.SharePersistent;
import com.tencent.weibo.sdk.android.component.AuthCallBack;
import com.tencent.weibo.sdk.android.component.OAuthV2AuthorizeWebView;
import com.tencent.weibo.sdk.android.model.AccountModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupActivity extends Activity {
	ImageView backIcon;
	TextView titleText;
	TextView showNumText;
	TextView magNumText;
	TextView magSetupText;
	TextView distanceText;
	TextView versionText;
	TextView sinaUserName;
	TextView sinaLogoutButton;
	TextView sinaBindButton;
	TextView tencentUserName;
	TextView tencentLogoutButton;
	TextView tencentBindButton;
	LinearLayout showNumberLayout;
	LinearLayout showMagLayout;
	LinearLayout versionLayout;
	LinearLayout updateLayout;
	LinearLayout bindSinaLayout;
	LinearLayout unbindSinaLayout;
	LinearLayout bindTencentLayout;
	LinearLayout unbindTencentLayout;
	LinearLayout magShowNumLayout;
	LinearLayout distanceShowLayout;
	JSONObject sinaUserInfo;
	ImageView shakeButton;
	ImageView soundButton;
	
	/**
	 * Reassigned to a new store by every method that reads or writes settings. Each user closes it
	 * before returning, so it is never kept open between calls.
	 */
	public PropertyStore prefs;
	/**
	 * Cached copies of the stored settings, filled by refreshView. The shake and sound click
	 * handlers compare against shakeStyle and soundStyle to pick the next state.
	 */
	public int showNumber = 0;
	public int magNumber = 0;
	public int magSetup = 0;
	public int distanceSetup = 0;
	public int spareIndex = 0;
	public int shakeStyle = 0;
	public int soundStyle = 0;
	/**
	 * Static so that the static handler can show dialogs on it. onCreate sets it, so it always
	 * refers to the most recently created SetupActivity.
	 */
	static Context appContext;

	/**
	 * Shake writes "shakestyle"; any other styleType writes "soundstyle". The matching field
	 * follows the stored value, so the next tap toggles back.
	 */
	final void saveStyle(int styleType, int value) {
		prefs = new PropertyStore(this);
		if (styleType == AppConfig.SHAKE_TYPE)
			prefs.putProperty("shakestyle", shakeStyle = value);
		else
			prefs.putProperty("soundstyle", soundStyle = value);
		prefs.close();
	}

	/**
	 * Reads every key from a fresh store, using these defaults when one is missing: 100 for
	 * shownumber, 2 for magnumber and magsetup, 2000 for distancesetup, and AppConfig's default
	 * shake and sound styles. It then updates the views. shakeButton, soundButton and the account
	 * views must be bound first, which is why onCreate calls it only after its findViewById calls.
	 */
	final void refreshView() {
		prefs = new PropertyStore(this);
		if (prefs.getProperty("shownumber") != null) {
			showNumber = (Integer) prefs.getProperty("shownumber");
		}else{
			showNumber = 100;
		}
		if (prefs.getProperty("magnumber") != null) {
			magNumber = (Integer) prefs.getProperty("magnumber");
		}else{
			magNumber = 2;
		}
		if (prefs.getProperty("magsetup") != null) {
			magSetup = (Integer) prefs.getProperty("magsetup");
		}else{
			magSetup = 2;
		}
		if (prefs.getProperty("distancesetup") != null) {
			distanceSetup = (Integer) prefs.getProperty("distancesetup");
		}else{
			distanceSetup = 2000;
		}
		if (prefs.getProperty("shakestyle") != null) {
			shakeStyle = (Integer) prefs.getProperty("shakestyle");
		}else{
			shakeStyle = AppConfig.DEFAULT_SHAKE_STYLE;
		}
		if (prefs.getProperty("soundstyle") != null) {
			soundStyle = (Integer) prefs.getProperty("soundstyle");
		}else{
			soundStyle = AppConfig.DEFAULT_SOUND_STYLE;
		}
		
		
		// A toggle shows on only when the style equals the default exactly. Any other value,
		// including the 0 stored when the user switches it off, shows off.
		if (shakeStyle == AppConfig.DEFAULT_SHAKE_STYLE){
			shakeButton.setImageResource(R.drawable.button_on);
		}else{
			shakeButton.setImageResource(R.drawable.button_off);
		}
		
		if (soundStyle == AppConfig.DEFAULT_SOUND_STYLE){
			soundButton.setImageResource(R.drawable.button_on);
		}else{
			soundButton.setImageResource(R.drawable.button_off);
		}
		
		// The account is stored as bytes holding JSON, and its "nick" field becomes the shown
		// name. If the JSON fails to parse, the unbind row still appears but the name keeps
		// whatever text it had before.
		if (prefs.getProperty("sina_account") != null) {
			unbindSinaLayout.setVisibility(View.VISIBLE);
			bindSinaLayout.setVisibility(View.GONE);
			byte[] retData = (byte[]) prefs.getProperty("sina_account");
			try {
				sinaUserInfo = new JSONObject(new String(retData));
				sinaUserName.setText(sinaUserInfo.getString("nick"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			unbindSinaLayout.setVisibility(View.GONE);
			bindSinaLayout.setVisibility(View.VISIBLE);
			sinaUserName.setText("");
		}
		
		// The Tencent account counts as bound only when its access token is non-empty and
		// getExpiresIn is greater than the current time in milliseconds. Otherwise the bind row is
		// shown and the name is cleared.
		AccountModel tencentAccess = SharePersistent.getInstance().getAccount(this);

		if (tencentAccess.getAccessToken().length() > 0 && tencentAccess.getExpiresIn() > System.currentTimeMillis()) {
			unbindTencentLayout.setVisibility(View.VISIBLE);
			bindTencentLayout.setVisibility(View.GONE);
			tencentUserName.setText(tencentAccess.getName());
		}
		else{
			unbindTencentLayout.setVisibility(View.GONE);
			bindTencentLayout.setVisibility(View.VISIBLE);
			tencentUserName.setText("");
		}
		
		// These summary views are looked up again on every refresh. They show the cached fields,
		// so a store without "distancesetup" displays 2000.
		showNumText = (TextView) findViewById(R.id.show_num);
		showNumText.setText(String.valueOf(showNumber));
		
		magNumText = (TextView) findViewById(R.id.show_mag_num);
		magNumText.setText(String.valueOf(magNumber));
		
		magSetupText = (TextView) findViewById(R.id.mag_show_num);
		magSetupText.setText(String.valueOf(magSetup));
		
		distanceText = (TextView) findViewById(R.id.distance_show_num);
		distanceText.setText(String.valueOf(distanceSetup));
		
		prefs.close();
		
	}


	/**
	 * Shared by all instances through the static handler. Message 0 replaces it with a new dialog,
	 * and message 1 creates it only when it is null.
	 */
	static ProgressDialog progressDialog = null;

	/**
	 * Message 0 dismisses any showing dialog and opens a new cancelable spinner. Message 1 takes a
	 * Bitmap from msg.obj, scales it to 100 by 100 pixels and sets it as the spinner drawable.
	 * Every other message is ignored.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(appContext, "", "请等待  ",true);
				progressDialog.setCancelable(true);
				break;

			case 1:
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(appContext, "", "请等待  ",true);
					progressDialog.setCancelable(true);
				}
				Bitmap bitmap = (Bitmap) msg.obj;

				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				Matrix matrix = new Matrix();
				// The x and y factors are independent, so the aspect ratio is not kept. A 200×50
				// bitmap gets factors 0.5 and 2.0, which ends at 100×100.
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


	/**
	 * Starts GetuiExtService with an "update" action, the package name and a manual flag.
	 * versionCode is passed as the string form of Integer.MAX_VALUE, which is 2147483647.
	 */
	protected void checkUpdate() {
		String pkgName = appContext.getPackageName();
		Intent mintent = new Intent(appContext, GetuiExtService.class);
		mintent.putExtra("action", "update");
		mintent.putExtra("pkgName", pkgName);
		mintent.putExtra("manual", true);
		mintent.putExtra("versionCode", String.valueOf(Integer.MAX_VALUE));
		startService(mintent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with RESULT_OK are forwarded to ShareUtil.authHandler, and only when it has
		// been set.
		if (resultCode == Activity.RESULT_OK) {
			if (ShareUtil.authHandler != null) {
				ShareUtil.authHandler.a(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);

		// The static handler shows its dialogs on appContext, and checkUpdate reads it too.
		this.appContext = this;
		
		findViewById(R.id.top_menu).setVisibility(View.GONE);
		findViewById(R.id.cust_line).setVisibility(View.VISIBLE);

		titleText = (TextView) findViewById(R.id.top_title_msg);
		titleText.setText(R.string.setup);

		findViewById(R.id.top_title)
				.setVisibility(View.GONE);
		findViewById(R.id.top_title_message)
				.setVisibility(View.VISIBLE);

		backIcon = (ImageView) findViewById(R.id.top_icon);
		backIcon.setImageResource(R.drawable.btn_back);
		
		sinaUserName = (TextView) findViewById(R.id.sina_user_name);
		sinaLogoutButton = (TextView) findViewById(R.id.btn_sina_logout);
		sinaBindButton = (TextView) findViewById(R.id.btn_sina_bind);
		tencentUserName = (TextView) findViewById(R.id.tencent_user_name);
		tencentLogoutButton = (TextView) findViewById(R.id.btn_tencent_logout);
		tencentBindButton = (TextView) findViewById(R.id.btn_tencent_bind);
		magShowNumLayout = (LinearLayout) findViewById(R.id.linearlayout_mag_show_num);
		distanceShowLayout = (LinearLayout) findViewById(R.id.linearlayout_distance_show_num);
		showNumberLayout = (LinearLayout) findViewById(R.id.linearlayout_show_number);
		showMagLayout = (LinearLayout) findViewById(R.id.linearlayout_show_mag);
		versionLayout = (LinearLayout) findViewById(R.id.linearlayout_version);
		updateLayout = (LinearLayout) findViewById(R.id.linearlayout_update);
		bindSinaLayout = (LinearLayout) findViewById(R.id.bind_sina_weibo);
		unbindSinaLayout = (LinearLayout) findViewById(R.id.unbind_sina_weibo);
		bindTencentLayout = (LinearLayout) findViewById(R.id.bind_tencent_weibo);
		unbindTencentLayout = (LinearLayout) findViewById(R.id.unbind_tencent_weibo);
		shakeButton = (ImageView) findViewById(R.id.btn_shake);
		soundButton = (ImageView) findViewById(R.id.btn_sound);
		
		
		// Runs after every view above is bound. onResume then calls refreshView again, so a first
		// launch reads the store twice.
		refreshView();
		
		versionText = (TextView) findViewById(R.id.version_num);
		versionText.setText(AppConfig.VERSION_NAME);

		shakeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The state is decided from shakeStyle as last stored. Switching off stores 0;
				// switching on stores the default style.
				if (shakeStyle == AppConfig.DEFAULT_SHAKE_STYLE){
					shakeButton.setImageResource(R.drawable.button_off);
					saveStyle(AppConfig.SHAKE_TYPE,0);
				}else{
					shakeButton.setImageResource(R.drawable.button_on);
					saveStyle(AppConfig.SHAKE_TYPE,AppConfig.DEFAULT_SHAKE_STYLE);
				}
			}
		});
		// Works the same way as the shake toggle, keyed on soundStyle and written to "soundstyle".
		// The on state stores the default sound style and the off state stores 0.
		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (soundStyle == AppConfig.DEFAULT_SOUND_STYLE){
					soundButton.setImageResource(R.drawable.button_off);
					saveStyle(AppConfig.SOUND_TYPE,0);
				}else{
					soundButton.setImageResource(R.drawable.button_on);
					saveStyle(AppConfig.SOUND_TYPE,AppConfig.DEFAULT_SOUND_STYLE);
				}
			}
		});
		
		backIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		// The child screens save the value and finish on their own. This screen does not wait for
		// a result: onResume's refreshView picks up the new value when it comes back to the front.
		magShowNumLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(SetupActivity.this,
						MagShowSetupActivity.class));
			}
		});
		
		distanceShowLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(SetupActivity.this,
						DistanceShowSetupActivity.class));
			}
		});
		
		showNumberLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(SetupActivity.this,
						NumberSetupActivity.class));
			}
		});
		
		showMagLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(SetupActivity.this,
						MagSetupActivity.class));
			}
		});
		
		
		versionLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(SetupActivity.this,
						VersionActivity.class));
			}
		});

		
		updateLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				checkUpdate();
			}
		});
		
		// Removing "sina_account" is all refreshView needs to switch back to the bind row and
		// clear the shown name.
		sinaLogoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				prefs = new PropertyStore(SetupActivity.this);
				prefs.removeProperty("sina_account");
				prefs.close();
				refreshView();
			}
		});
		
		sinaBindButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent bindWeiboIntent = new Intent(SetupActivity.this, BindAccountActivity.class);
				startActivity(bindWeiboIntent);
			}
		});
		
		
		// The Tencent account is held by SharePersistent, not by PropertyStore. Clearing it makes
		// refreshView's token check fail, so the bind row returns.
		tencentLogoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				prefs = new PropertyStore(SetupActivity.this);
				SharePersistent.getInstance().clear(SetupActivity.this);
				prefs.close();
				refreshView();
			}
		});
		
		tencentBindButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// After a successful authorization, refreshView runs so the unbind row and name
				// appear. Each failure or cancel shows a toast and leaves the view unchanged.
				OAuthV2AuthorizeWebView authorizeView = new OAuthV2AuthorizeWebView(SetupActivity.this, new AuthCallBack() {
							public void onSuccess(AccountModel account) {
								refreshView();
							}
							public void onWeiBoNotInstalled() {
								Toast.makeText(SetupActivity.this,"该设备尚未安装微博",Toast.LENGTH_LONG).show();
							}
							public void onWeiboVersionMisMatch() {
								Toast.makeText(SetupActivity.this,"微博版本不一致",Toast.LENGTH_LONG).show();
							}
							public void onError(Error error) {
								Toast.makeText(SetupActivity.this, "授权失败",Toast.LENGTH_LONG).show();
							}
							public void onCancel() {
								Toast.makeText(SetupActivity.this, "取消授权",Toast.LENGTH_LONG).show();
							}
				});
				authorizeView.auth();
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshView();
	}

	@Override
	protected void onStop() {
		// Cancels all receiver notifications when the device has no network as the screen stops.
		if (!AppUtils.isNetworkAvailable(this))
			EarthquakePayloadReceiver.cancelAllNotifications(this);
		super.onStop();
	}


}
