// Stand-in for the old Sina Weibo SDK (com.weibo.sdk.android): the status update with a location.
// It keeps each update in updates and answers on the main thread: with a token,
// {"error_code":"","text":...,"lat":...,"long":...}; without one, an error.
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weibo.sdk.android.d;
import com.weibo.sdk.android.net.g;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StatusesApi {
    /** token, text, latitude, longitude */
    public static final List<String[]> updates = new ArrayList<String[]>();
    public final String token;

    public StatusesApi(String token) {
        this.token = token;
    }

    public void update(final String content, final String lat, final String lon, final g listener) {
        updates.add(new String[] { token, content, lat, lon });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    listener.onError(new d("invalid access token"));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("error_code", "").put("text", content)
                            .put("lat", lat).put("long", lon).toString());
                } catch (JSONException e) {
                    listener.onError(new d(e.getMessage()));
                }
            }
        });
    }
}
