// Stand-in for the Tencent Weibo SDK: keeps the authorised account in the app's shared
// preferences. With none stored, the account has an empty token.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weibo.sdk.android.model.AccountModel;

public class SharePersistent {
    public static final String FILE = "tencent_weibo";
    private static SharePersistent instance;

    public static SharePersistent getInstance() {
        if (instance == null) {
            instance = new SharePersistent();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public AccountModel getAccount(Context context) {
        SharedPreferences p = prefs(context);
        return new AccountModel(p.getString("access_token", ""), p.getLong("expires_in", 0),
                p.getString("name", ""));
    }

    public void saveAccount(Context context, AccountModel account) {
        prefs(context).edit().putString("access_token", account.getAccessToken())
                .putLong("expires_in", account.getExpiresIn()).putString("name", account.getName()).commit();
    }

    public void clear(Context context) {
        prefs(context).edit().clear().commit();
    }
}
