/*
 * Shows the account binding screen for Sina Weibo and WeChat and wires its buttons to listener
 * objects that are given this activity. onCreate reads the two app identifiers from manifest
 * meta-data, sets up the WeChat API and the Weibo session and authorization objects, then loads
 * the stored Sina token and name to choose the button label. Weibo authorization results arrive
 * through onActivityResult and are forwarded to ssoHandler, so that handler is built in onCreate
 * before any result can come back. The public fields and static accessors expose this state to
 * code that holds only the activity reference, and showUnbindDialog opens the confirmation dialog
 * for removing a binding.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import support.base.app.listener.BindAccountBackClickListener;
import support.base.app.listener.BindAccountRequestListener;
import support.base.app.listener.SinaBindClickListener;
import support.base.app.listener.UnbindCancelClickListener;
import support.base.app.listener.UnbindConfirmClickListener;
import support.base.app.listener.WeixinBindClickListener;
import support.base.app.model.WeiboConstants;
import b.d.b.a.h.j.f;
import b.d.b.a.h.j.o;
import b.d.b.a.i.a_2;
import b.d.b.a.i.b_2;
import b.d.b.a.i.d.c_2;
import b.d.b.a.l.h;

import com.sydavex.app.R;
import app.database.PropertyStore;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 
 * 用户帐号绑定界面
 * <p>
 * 包含新浪微博与微信的绑定、取消绑定
 * 
 */
public class BindAccountActivity extends Activity
{
    /**    默认 函数 */
    public BindAccountActivity()
    {
    }

    /**
     * Assigned as the activity is constructed, so it already exists before onCreate runs.
     */
    public h callback = new BindAccountRequestListener(this);
    public String sinaToken, sinaName;
    public Button sinaButton, weixinButton;
    public TextView sinaNameView, weixinNameView;
    public f loginSession;
    public PropertyStore propertyStore;
    // 新浪微博
    public String weiboAppKey;
    /**
     * Built in onCreate from weiboAuth; onActivityResult hands every result to it.
     */
    public c_2 ssoHandler;
    public a_2 weiboAuth;
    public b_2 sinaSsoHandler;

    /**
     * Each static accessor reads a field of the activity passed in, not of any shared instance.
     */
    public static Button getSinaButton(BindAccountActivity activity)
    {
        return activity.sinaButton;
    }

    public static TextView getSinaNameView(BindAccountActivity activity)
    {
        return activity.sinaNameView;
    }

    public static c_2 getSsoHandler(BindAccountActivity activity)
    {
        return activity.ssoHandler;
    }

    public static b_2 getSinaSsoHandler(BindAccountActivity activity)
    {
        return activity.sinaSsoHandler;
    }

    /**
     * Stores the handler on the given activity and returns the same value, so a caller can assign
     * and use it in one expression.
     */
    public static b_2 setSinaSsoHandler(BindAccountActivity activity, b_2 sinaSsoHandler)
    {
        activity.sinaSsoHandler = sinaSsoHandler;
        return sinaSsoHandler;
    }

    public static b.d.b.a.m.c_2 getWeiboCallback(BindAccountActivity activity)
    {
        return activity.weiboCallback;
    }

    public static b.d.b.a.m.c_2 setWeiboCallback(BindAccountActivity activity, b.d.b.a.m.c_2 weiboCallback)
    {
        activity.weiboCallback = weiboCallback;
        return weiboCallback;
    }

    public static h getCallback(BindAccountActivity activity)
    {
        return activity.callback;
    }

    /**
     * Nothing in this class assigns this field except setWeiboCallback, so it stays null until
     * that is called.
     */
    public b.d.b.a.m.c_2 weiboCallback;

    // 微信
    public IWXAPI wxApi;

    public static IWXAPI getWxApi(BindAccountActivity activity)
    {
        return activity.wxApi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);

        // appInfo stays null if the package lookup fails; the exception is only printed and
        // onCreate carries on.
        ApplicationInfo appInfo = null;
        try
        {
            appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }
        // The same id is used both to create the API object and to register the app with it.
        String appId = getWeixinAppId(appInfo);
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.registerApp(appId);

        weiboAppKey = getWeiboAppKey(appInfo);
        loginSession = o.a(this, weiboAppKey);
        // The logged-in state is read into sinaIsLogged before loginSession.e() is called, and
        // that snapshot is what SinaBindClickListener later receives.
        boolean sinaIsLogged = loginSession.f();
        loginSession.e();

        // Authorization is set up with the Weibo app key, a fixed redirect address and the scope
        // from WeiboConstants, and ssoHandler wraps it.
        weiboAuth = new a_2(this, weiboAppKey, "https://api.weibo.com/oauth2/default.html", WeiboConstants.SCOPE);
        ssoHandler = new c_2(this, weiboAuth);

        sinaNameView = (TextView) findViewById(R.id.tv_sina_name);
        weixinNameView = (TextView) findViewById(R.id.tv_weixin_name);
        sinaButton = (Button) findViewById(R.id.btn_sina);
        weixinButton = (Button) findViewById(R.id.btn_weixin);

        // 从property表中查出绑定的数据
        propertyStore = PropertyStore.getInstance(this);
        // Both values are cast to String, so these property rows must hold text; a value of
        // another type would throw ClassCastException here.
        sinaToken = (String) propertyStore.getProperty("sinatoken");
        sinaName = (String) propertyStore.getProperty("sinaname");
        TextView title = (TextView) findViewById(R.id.toolbar_title_textView);
        title.setText(getString(R.string.bind_bindaccount_text));

        /** 点击返回按钮 */
        ImageView btnBack = (ImageView) findViewById(R.id.toolbar_left);
        btnBack.setOnClickListener(new BindAccountBackClickListener(this));

        // 绑定新浪微博
        if (sinaName.equals(""))
        {// 未绑定
            sinaNameView.setText("");
            sinaButton.setText(getString(R.string.bind_binding_text));
        }
        else
        {// 已绑定
            sinaNameView.setText(sinaName);
            sinaButton.setText(getString(R.string.bind_unbinding_text));
        }
        // 点击【已绑定】按钮
        sinaButton.setOnClickListener(new SinaBindClickListener(this, sinaIsLogged));
        weixinButton.setOnClickListener(new WeixinBindClickListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 交给微博授权处理
        if (ssoHandler != null)
        {
            // Results are forwarded whatever their requestCode; the handler itself has to
            // recognise the ones it owns.
            ssoHandler.g(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * <p>
     * 解除绑定
     * 
     */
    public void showUnbindDialog()
    {
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would otherwise overwrite dialog_unbind; the buttons
        // can only be found once that layout is in place.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_unbind);
        // 为确认按钮添加事件,点击确认执行清除绑定信息
        window.findViewById(R.id.dialog_ok_button).setOnClickListener(new UnbindConfirmClickListener(this, dialog));
        // 为取消按钮添加事件,点击取消执行dismiss
        window.findViewById(R.id.dialog_cancel_button).setOnClickListener(new UnbindCancelClickListener(this, dialog));
    }

    /**
     * metaData is null when the manifest declares no meta-data at all. The Weibo key is declared as
     * a number, so it is read with getInt; getString returns null for a missing key.
     */
    public final String getWeiboAppKey(ApplicationInfo appInfo)
    {
        // A missing WEIBO_APPKEY entry makes getInt return 0, so the key comes back as "0" rather
        // than null.
        return String.valueOf(appInfo.metaData.getInt("WEIBO_APPKEY"));
    }

    public final String getWeixinAppId(ApplicationInfo appInfo)
    {
        // Unlike the Weibo key, this id is read with getString, so it must be declared as text; a
        // numeric entry makes getString return null.
        return appInfo.metaData.getString("WEIXIN_APPID");
    }
}
