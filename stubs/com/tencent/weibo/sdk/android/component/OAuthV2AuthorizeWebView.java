// Stand-in for the Tencent Weibo SDK: the authorisation web page. auth() opens the request and
// keeps it in pending; the page's redirect (redirect(url), as the web view would see it) carries
// access_token, expires_in (seconds) and name, or error, in its fragment. A token is saved through
// SharePersistent before onSuccess.
package com.tencent.weibo.sdk.android.component;

import android.content.Context;
import android.net.Uri;

import com.tencent.weibo.sdk.android.api.util.SharePersistent;
import com.tencent.weibo.sdk.android.model.AccountModel;

public class OAuthV2AuthorizeWebView {
    public static OAuthV2AuthorizeWebView pending;
    public final Context context;
    public final AuthCallBack callBack;

    public OAuthV2AuthorizeWebView(Context context, AuthCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public void auth() {
        pending = this;
    }

    public void redirect(String url) {
        pending = null;
        String fragment = Uri.parse(url).getEncodedFragment();
        Uri values = Uri.parse("?" + (fragment == null ? "" : fragment));
        String token = values.getQueryParameter("access_token");
        String error = values.getQueryParameter("error");
        if (token != null && token.length() > 0) {
            String expires = values.getQueryParameter("expires_in");
            AccountModel account = new AccountModel(token, System.currentTimeMillis()
                    + (expires == null ? 0 : Long.parseLong(expires) * 1000), values.getQueryParameter("name"));
            SharePersistent.getInstance().saveAccount(context, account);
            callBack.onSuccess(account);
        } else if (error != null) {
            callBack.onError(new Error(error));
        } else {
            callBack.onCancel();
        }
    }
}
