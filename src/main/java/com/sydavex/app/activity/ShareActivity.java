/*
 * Hosts the Weibo share screen: it builds a share client from the manifest app key, hands incoming
 * intents to that client, and reports the outcome of a share in a toast. The client is created in
 * onCreate and given the launching intent only when the activity is being recreated; later intents
 * arrive through onNewIntent. The activity itself is passed as the callback target, and a(c_2)
 * receives the response. getShareClient exposes the client to code holding the activity.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import support.base.app.listener.ShareCancelClickListener;
import support.base.app.listener.ShareSendClickListener;
import b.d.b.a.h.j.c_2;
import b.d.b.a.h.j.e;
import b.d.b.a.h.j.f;
import b.d.b.a.h.j.o;

import com.sydavex.app.R;

/**
 * 
 * <p> 微博分享功能
 * <p>
 * 
 */
public class ShareActivity extends Activity implements e
{
    /**  默认构造函数 */
    public ShareActivity()
    {
    }

    // 微博分享接口
    public f shareClient = null;

    public static f getShareClient(ShareActivity activity)
    {
        return activity.shareClient;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_sina);

        // The app key is looked up again from manifest meta-data (declared as a number) on each call.
        shareClient = o.a(this, getWeiboAppKey());

        // Called right after the client is created and before any intent is handed to it.
        shareClient.e();

        // On a first launch savedInstanceState is null and the launching intent is not passed
        // here; only a recreated activity replays getIntent().
        if (savedInstanceState != null)
        {
            shareClient.c(getIntent(), this);
        }

        findViewById(R.id.btn_share_cance_sina).setOnClickListener(new ShareCancelClickListener(this));

        findViewById(R.id.btn_share_send_sina).setOnClickListener(new ShareSendClickListener(this));
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Relies on onCreate having built shareClient; the new intent goes to the client with this
        // activity as the callback.
        shareClient.c(intent, this);
    }

    /**
     * 接收客户端回调的方法。需要实现
     */
    @Override
    public void a(c_2 baseResp)
    {
        // Field b is taken as the error code: 0 shows the success message, and any other value,
        // such as -1 or 2, shows the failure message.
        int errCode = baseResp.b;
        Toast.makeText(this, errCode == 0 ? R.string.shareSucceedMsg : R.string.shareFailMsg, Toast.LENGTH_LONG).show();
    }

    public final String getWeiboAppKey()
    {
        ApplicationInfo appInfo = null;
        try
        {
            appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }
        // A missing WEIBO_APPKEY entry yields "0" because getInt defaults to 0; the lookup repeats
        // on every call.
        return String.valueOf(appInfo.metaData.getInt("WEIBO_APPKEY"));
    }
}
