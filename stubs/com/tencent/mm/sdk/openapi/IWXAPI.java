// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): the WeChat API object.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
