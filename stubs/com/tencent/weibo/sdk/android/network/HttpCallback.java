// Stand-in for the Tencent Weibo SDK: receives a request's answer (null when it failed).
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
    void onResult(Object result);
}
