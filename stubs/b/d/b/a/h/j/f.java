// Stand-in for the old Sina Weibo SDK (obfuscated name): the share client. It keeps what is sent
// in sent, where a run can read it.
package b.d.b.a.h.j;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class f {
    /** Extra of a response intent that carries the client's error code. */
    public static final String RESP_ERRCODE = "_weibo_resp_errcode";
    public static final String CLIENT_PACKAGE = "com.sina.weibo";
    public static final List<String[]> sent = new ArrayList<String[]>();

    public final Context context;
    public final String appKey;
    public boolean registered;

    public f(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    /** Registers the app key with the client. */
    public boolean e() {
        registered = appKey != null;
        return registered;
    }

    /** Whether the Weibo client is installed. */
    public boolean f() {
        try {
            context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /** Hands a response intent from the client to the receiver; false when it carries none. */
    public boolean c(Intent intent, e receiver) {
        if (intent == null || !intent.hasExtra(RESP_ERRCODE)) {
            return false;
        }
        receiver.a(new c_2(intent.getIntExtra(RESP_ERRCODE, -1)));
        return true;
    }

    /** Sends a text message for the client to post; only a registered client sends. */
    public boolean a(String text) {
        if (!registered) {
            return false;
        }
        sent.add(new String[] { appKey, text });
        return true;
    }
}
