/*
 * Posts a status with a location through the share service's status API, using the token stored
 * under sinatoken.
 */
package com.sydavex.app.util;

import app.database.PropertyStore;
import b.d.b.a.i.b_2;

import com.sydavex.app.MyApplication;
import com.weibo.sdk.android.api.StatusesApi;
import com.weibo.sdk.android.net.g;

/**
 * 新浪微博分享
 */
public class ShareUtil {

    /**
     * 新浪微博授权的回调处理，授权界面返回时交给它
     */
    public static b_2 authHandler;

    /**
     * 用已绑定的新浪帐号（sinatoken）发一条带位置的微博，结果交给listener
     */
    public static void sendLocationWeibo(String content, String lat, String lon, g listener) {
        String token = (String) PropertyStore.getInstance(MyApplication.context).getProperty("sinatoken");
        // The token is read again on each call, so a newly stored token applies to the next post.
        new StatusesApi(token).update(content, lat, lon, listener);
    }
}
