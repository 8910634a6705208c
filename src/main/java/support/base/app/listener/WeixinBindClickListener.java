/*
 * Starts WeChat login by sending a SendAuth request through the activity's WeChat API.
 */
package support.base.app.listener;

import android.view.View;

import com.sydavex.app.activity.BindAccountActivity;
import com.tencent.mm.sdk.openapi.SendAuth;

/**
 * 微信按钮：向微信发起登录授权
 */
public class WeixinBindClickListener implements View.OnClickListener {

    public final BindAccountActivity activity;

    public WeixinBindClickListener(BindAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for access to the user's profile; the package name passed as state
        // comes back unchanged in WeChat's response.
        req.scope = "snsapi_userinfo";
        req.state = activity.getPackageName();
        BindAccountActivity.getWxApi(activity).sendReq(req);
    }

}
