// Stand-in for the Tencent Weibo SDK: outcome of an authorisation.
package com.tencent.weibo.sdk.android.component;

import com.tencent.weibo.sdk.android.model.AccountModel;

public interface AuthCallBack {
    void onSuccess(AccountModel accessToken);

    void onWeiBoNotInstalled();

    void onWeiboVersionMisMatch();

    void onError(Error error);

    void onCancel();
}
