// Stand-in for the Tencent Weibo SDK: posts a weibo. It keeps each post in posts and answers on
// the main thread: for an account whose token is set and not expired, {"ret":0,"data":{...}};
// otherwise null.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WeiboAPI {
    /** token, content, format, longitude, latitude */
    public static final List<String[]> posts = new ArrayList<String[]>();
    public final AccountModel account;

    public WeiboAPI(AccountModel account) {
        this.account = account;
    }

    public void addWeibo(Context context, final String content, String format, double longitude,
            double latitude, int syncflag, int compatibleflag, final HttpCallback callback,
            Class<?> targetClass, int resultType) {
        posts.add(new String[] { account.getAccessToken(), content, format, String.valueOf(longitude),
                String.valueOf(latitude) });
        final boolean valid = account.getAccessToken().length() > 0
                && account.getExpiresIn() > System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Object result = null;
                if (valid) {
                    try {
                        result = new JSONObject().put("ret", 0).put("data",
                                new JSONObject().put("id", posts.size()).put("text", content)).toString();
                    } catch (JSONException e) {
                        result = null;
                    }
                }
                callback.onResult(result);
            }
        });
    }
}
