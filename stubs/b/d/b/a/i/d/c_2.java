// Stand-in for the old Sina Weibo SDK (obfuscated name): the single-sign-on handler. a() asks the
// Weibo client to authorise (an activity started for result); g() takes the client's answer from
// onActivityResult. Each token the client issues is kept in accounts with its user name.
package b.d.b.a.i.d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import b.d.b.a.i.a_2;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    public static final int REQUEST_CODE = 32100;
    public static final String ACTION_AUTHORIZE = "b.d.b.a.action.AUTHORIZE";
    /** access token -> [uid, user name] */
    public static final Map<String, String[]> accounts = new HashMap<String, String[]>();

    public final Activity activity;
    public final a_2 auth;
    public b.d.b.a.m.c_2 listener;

    public c_2(Activity activity, a_2 auth) {
        this.activity = activity;
        this.auth = auth;
    }

    public void a(b.d.b.a.m.c_2 listener) {
        this.listener = listener;
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.setPackage(b.d.b.a.h.j.f.CLIENT_PACKAGE);
        intent.putExtra("appKey", auth.appKey);
        intent.putExtra("redirectUri", auth.redirectUrl);
        intent.putExtra("scope", auth.scope);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void g(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        b.d.b.a.m.c_2 l = listener;
        listener = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            Bundle values = data.getExtras();
            accounts.put(values.getString("access_token"),
                    new String[] { values.getString("uid"), values.getString("userName") });
            l.a(values);
        } else {
            l.a();
        }
    }
}
