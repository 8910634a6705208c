/*
 * Stand-in for the WeChat OpenSDK's WXAPIFactory. The API it makes asks Android's PackageManager
 * whether the WeChat client (com.tencent.mm) is installed, and takes each share request in place
 * of the client: the last one stays in WXAPIFactory.lastRequest (with registeredAppId) for a run
 * to read.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    static final String WX_PACKAGE = "com.tencent.mm";

    /** The last share request sent through any IWXAPI, as the WeChat client received it. */
    public static volatile SendMessageToWX.Req lastRequest;
    /** The app id of the last registerApp. */
    public static volatile String registeredAppId;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    app.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastRequest = req;
                return true;
            }
        };
    }
}
