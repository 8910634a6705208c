// Stand-in for the Tencent Weibo SDK: an authorised account (token, expiry in epoch milliseconds,
// user name).
package com.tencent.weibo.sdk.android.model;

public class AccountModel {
    public String accessToken = "";
    public long expiresIn;
    public String name = "";

    public AccountModel(String accessToken, long expiresIn, String name) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.name = name;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getName() {
        return name;
    }
}
