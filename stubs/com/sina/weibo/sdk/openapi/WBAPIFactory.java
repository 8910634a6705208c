/*
 * Stand-in for the Sina Weibo SDK's WBAPIFactory. The API it makes takes each share in place of
 * Weibo: the last message stays in WBAPIFactory.lastMessage (with lastAuthInfo from registerApp)
 * for a run to read.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

public class WBAPIFactory {

    /** The last message shared through any IWBAPI. */
    public static volatile WeiboMultiMessage lastMessage;
    /** The AuthInfo of the last registerApp. */
    public static volatile AuthInfo lastAuthInfo;

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
                lastAuthInfo = authInfo;
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                lastMessage = message;
            }
        };
    }
}
