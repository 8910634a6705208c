// Stand-in for the old Sina Weibo SDK (obfuscated name): the user-show request. It keeps each
// request in requests and answers on the main thread from the accounts the single-sign-on
// handler issued: {"id":uid,"screen_name":name}, or an error for a token it never issued.
package b.d.b.a.l;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class g {
    public static final List<String[]> requests = new ArrayList<String[]>();
    public final String token;

    public g(String token) {
        this.token = token;
    }

    public void a(final String uid, final h listener) {
        requests.add(new String[] { token, uid });
        final String[] account = b.d.b.a.i.d.c_2.accounts.get(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (account == null) {
                    listener.b(new Exception("invalid access token"));
                    return;
                }
                try {
                    listener.a(new JSONObject().put("id", uid).put("screen_name", account[1]).toString());
                } catch (JSONException e) {
                    listener.b(e);
                }
            }
        });
    }
}
