// Stand-in for the old Sina Weibo SDK (obfuscated name): the single-sign-on handler under the name
// the older screens keep (ShareUtil.authHandler); a(requestCode, resultCode, data) takes the
// client's answer.
package b.d.b.a.i;

import android.app.Activity;
import android.content.Intent;

public class b_2 extends b.d.b.a.i.d.c_2 {
    public b_2(Activity activity, a_2 auth) {
        super(activity, auth);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        g(requestCode, resultCode, data);
    }
}
