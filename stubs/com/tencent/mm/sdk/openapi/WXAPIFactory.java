// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): makes the API object. It keeps
// the requests sent through a registered app id in sent, where a run can read them.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final List<BaseReq> sent = new ArrayList<BaseReq>();

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            String registered;

            public boolean registerApp(String id) {
                if (id == null || !id.equals(appId)) {
                    return false;
                }
                registered = id;
                return true;
            }

            public boolean sendReq(BaseReq req) {
                if (registered == null) {
                    return false;
                }
                sent.add(req);
                return true;
            }
        };
    }
}
