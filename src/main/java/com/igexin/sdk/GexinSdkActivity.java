/*
 * Displays a push message in one of two forms, chosen by the launching intent's "action" extra: a
 * JavaScript-enabled WebView for "popupweb", or an AlertDialog with an optional image and up to
 * three buttons for "popup". onCreate stores the screen size in PushConfig and the files directory
 * in SessionState. onStart reads the intent extras and builds the view. For popups, onPause
 * broadcasts the group id, message id and action id unless broadcastOnPause has been cleared. The
 * static accessors let other classes read and change this activity's private state through an
 * instance.
 */
package com.igexin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.igexin.sdk.aidl.GexinMsgService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import sdk.common.util.log.Logger;

import push.Base64Util;
import push.NegativeButtonListener;
import push.NeutralButtonListener;
import push.PopupAction;
import push.PopupButton;
import push.PopupKeyListener;
import push.PopupWebAction;
import push.PositiveButtonListener;
import push.PushConfig;
import push.PushMessage;
import push.SessionState;
import push.WebClientImpl;
import push.WebKeyListener;

public class GexinSdkActivity extends Activity {
	
	public static final int DIALOG_SHOW_MESSAGE = 0;

	private String msgId;
	private String groupId;
	String action;
	private String doActionId;
	String jsonObjStr;
	
	private AlertDialog.Builder dialogBuilder;
	private Dialog dialog;
	private PopupAction popupBean;	
	private PopupWebAction popupWebBean;
	private PushMessage pushBean;
	Context context;
	
	private WebView webView;
	
	/**
	 * When true, onPause sends the buildIntent broadcast for popup actions; setBroadcastOnPause
	 * lets other classes turn it off.
	 */
	private boolean broadcastOnPause = true;
	
	public static int imgNum = 1;
	private String imgSrc;
	private String imgName;
	
	/**
	 * Returns the value it stored, so a caller can set and test the flag in one expression.
	 */
	public static boolean setBroadcastOnPause(GexinSdkActivity act, boolean set) {
		act.broadcastOnPause = set;
		return set;
	}
	
	public static WebView getWebView(GexinSdkActivity act) {
		return act.webView;
	}
	
	public static String getMsgId(GexinSdkActivity act) {
		return act.msgId;
	}
	
	public static String getDoActionId(GexinSdkActivity act) {
		return act.doActionId;
	}
	
	public static String getGroupId(GexinSdkActivity act) {
		return act.groupId;
	}

	/**
	 * 横屏/旋转屏幕时重新获取屏幕宽高
	 */
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
		
		DisplayMetrics outMetrics = getResources().getDisplayMetrics(); 
		
		// Refreshes the shared screen size so that later image scaling in showPopupDialog uses the
		// rotated dimensions.
		PushConfig.screenHeight = outMetrics.heightPixels;
		PushConfig.screenWidth = outMetrics.widthPixels;
		
        Logger.debug("ConfigurationChanged", "ConfigurationChanged OK");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before any content view is set, which happens later in
		// showWebDialog.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
		
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		
		PushConfig.screenHeight = outMetrics.heightPixels;
		PushConfig.screenWidth = outMetrics.widthPixels;
	
		//窗口方向跟随用户设置
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		
		SessionState.filesDir = getFilesDir();
		
		context = this.getApplicationContext();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		
		// A "stop" extra of true finishes the activity without reading any other extra.
		if(intent.getBooleanExtra("stop", false)) {
			finish();
		} else {
			Bundle bundle = intent.getExtras();
			msgId = bundle.getString("msgid");
			groupId = bundle.getString("groupid");
			// The action extra is required: if it is missing, the equals calls below throw
			// NullPointerException.
			action = bundle.getString("action");
			doActionId = bundle.getString("doactionid");
			jsonObjStr = bundle.getString("jsonobjstr");
			
			if (action.equals("popupweb")) {
				popupWebBean = (PopupWebAction) bundle.getSerializable("popupWebBean");
				showWebDialog(intent, popupWebBean);
			} else if (action.equals("popup") && dialog == null) {
				imgSrc = bundle.getString("img");
				imgName = bundle.getString("imgname");
				popupBean = (PopupAction) bundle.getSerializable("popupBean");
				showPopupDialog(intent, popupBean);
			}
			
		}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Only popup actions broadcast, and the intent carries doActionId as the next action id.
		if ("popup".equals(action)) {
			Intent intent = buildIntent(groupId, msgId, doActionId);
			if (broadcastOnPause) {
				sendBroadcast(intent);
			}
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Logger.debug("test", "onDestroy");
		// Dismissing here stops the dialog from outliving its window once the activity is
		// destroyed.
		if ("popup".equals(action)) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		super.onDestroy();
	}
	
	public static Intent buildIntentFor(GexinSdkActivity activity, String groupId, String msgId, String actionId) {
		return activity.buildIntent(groupId, msgId, actionId);
	}
	
	/**
	 * The intent's action is the host package name and its data is a bare "package:" URI; the
	 * extras carry the ids plus jsonObjStr. actionId must be a decimal integer string: "3" gives
	 * nextActionId 3, while null or non-numeric text throws NumberFormatException.
	 */
	private Intent buildIntent(String groupId, String msgId, String actionId) {
        Uri uri = Uri.parse("package:");
        Intent intent = new Intent(getPackageName(), uri);//定义intent
        
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("msgId", msgId);
        bundle.putString("jsonobjstr", jsonObjStr);
        bundle.putInt("nextActionId", Integer.valueOf(actionId));

        intent.putExtras(bundle);
        return intent;
    }
	
	/**
	 * Replaces the content view with a WebView and reads msgid and groupid again from the intent.
	 * It uses the bean's custom URL in place of the "url" extra when one is set. It also exposes a
	 * GexinSdkWebExtension to page JavaScript under the name "sdk" before loading the URL.
	 */
	public void showWebDialog(Intent intent, PopupWebAction bean) {
		Logger.error("showWebDialog", "intent = "+intent.toString());
		Logger.info("GexinSdk", "GexinSdkActivity showWebDialog()...");
		webView = new WebView(this.getApplicationContext()); 
	    setContentView(webView); 
	    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebClientImpl(this));
		webView.setOnKeyListener(new WebKeyListener(this));
		webView.getSettings().setJavaScriptEnabled(true); 
		Bundle bundle = intent.getExtras();
		msgId = bundle.getString("msgid");
		groupId = bundle.getString("groupid");
		String url = bundle.getString("url");
		Logger.error("showWebDialog", "url = "+url);
		if(bean.hasCustomUrl())
			url = bean.getCustomUrl();
		
		// The cached push message is looked up in the service's static map by "msgId:groupId", so
		// "m1" and "g1" give the key "m1:g1"; with no entry, null is passed to the extension.
		String key = msgId+":"+groupId;
		pushBean = (PushMessage) GexinMsgService.pushMessageMap.get(key);
		webView.addJavascriptInterface(new GexinSdkWebExtension(this, context, groupId, msgId, pushBean), "sdk"); 
		webView.loadUrl(url); 
	}
	
	/**
	 * Returns null when the Base64 text or the image bytes cannot be decoded; any exception is
	 * printed and swallowed.
	 */
	private Bitmap decodeBitmap(String imgString) {
		char[] base64Char = imgString.toCharArray();
		Bitmap bmp = null;
		try {
			byte[] bytes= Base64Util.decode(base64Char, 0);
			bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}													
		return bmp;
	}
	
	//展示消息
	private void showPopupDialog(Intent intent, PopupAction bean) {
		// Title and message are set first, image and buttons are added only when present, and the
		// dialog is created and shown last.
		dialogBuilder = new AlertDialog.Builder(this).setTitle(bean.getTitle()).setMessage(bean.getMessage());	
		
		// imgSrc is either an http(s) URL, for which the image is read from a local file, or
		// inline Base64 data; an empty string means no image.
		if(!imgSrc.equals("")){
			final ImageView img = new ImageView(this);
			Bitmap bmp = null;	
			if(imgSrc.startsWith("http://") || imgSrc.startsWith("https://")){
				String imgPath = bean.getImgSrc();
				Logger.error("GexinSdkActivity", "getDownloadImgCache GexinSdkActivity pop getImg_src = " + imgPath);
				// Falls back to PushConfig.imgDir/groupId/imgName when the bean has no path. A
				// missing file leaves bmp null, and the dialog then shows no image.
				if(imgPath == null)
					imgPath = PushConfig.imgDir + "/" + groupId + "/" + imgName;
				
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(imgPath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if(null != fis) {
					bmp = BitmapFactory.decodeStream(fis);
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else{
				bmp = decodeBitmap(imgSrc);
			} 
			
			if (null != bmp) {
			
				int w = bmp.getWidth();
				int h = bmp.getHeight();
				
				double imgw = 350.00;
				double imgh = 350.00;
				// The scale fits the image in a 350x350 box on a 480x800 reference screen,
				// stretched to the real screen. For a 720x1280 screen and a 700x400 image, scalew
				// = 1.5*350/700 = 0.75 and scaleh = 1.6*350/400 = 1.4, so scale = 0.75. Images are
				// only shrunk, never enlarged: when both ratios are at least 1 the scale is 1, and
				// otherwise the smaller ratio is used.
				double scaleh = (PushConfig.screenHeight/800.00)*imgh/h;
				double scalew = (PushConfig.screenWidth/480.00)*imgw/w;
				float scale = 0.00f;
				
				if(scaleh >= 1.00 && scalew >= 1.00)
					scale = 1;
				else if(scaleh >= 1.00 && scalew < 1.00)
					scale = (float)scalew;
				else if(scaleh < 1.00 && scalew >= 1.00)
					scale = (float)scaleh;
				else if(scaleh <1.00 && scalew <1.00)
					if(scaleh > scalew)
						scale = (float)scalew;
					else
						scale = (float)scaleh;	
				
				Matrix matrix = new Matrix();  
				 matrix.postScale(scale, scale); // 长和宽放大缩小的比例  
				 Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0,bmp.getWidth(),bmp.getHeight(), matrix, true);  
				
				img.setImageBitmap(resizeBmp);	
				
				img.setMaxHeight(0);
				img.setMinimumHeight(0);
				
				dialogBuilder.setView(img);
			}
		}

		// Buttons map by position: the first is positive, the second neutral and the third
		// negative. Buttons beyond the third are ignored, and with no buttons the dialog has none.
		if(bean.getButtons().size() >= 1){
			PopupButton button = (PopupButton) bean.getButtons().get(0);
			dialogBuilder.setPositiveButton(button.getText(), new PositiveButtonListener(this, bean));
		}
			
		if (bean.getButtons().size() >= 2) {
			PopupButton button = (PopupButton) bean.getButtons().get(1);
			dialogBuilder.setNeutralButton(button.getText(), new NeutralButtonListener(this, bean));
		}
		
		if (bean.getButtons().size() >= 3) {
			PopupButton button = (PopupButton) bean.getButtons().get(2);
			dialogBuilder.setNegativeButton(button.getText(), new NegativeButtonListener(this, bean));
		}
		
		dialog = dialogBuilder.create();
		dialog.show();
		// The key listener is attached after show, on the created dialog rather than on the
		// builder.
		dialog.setOnKeyListener(new PopupKeyListener(this));
	}
}
