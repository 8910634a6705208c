// Stand-in for the old Sina Weibo SDK (obfuscated name): the factory of the share client.
package b.d.b.a.h.j;

import android.content.Context;

public class o {
    public static f a(Context context, String appKey) {
        return new f(context, appKey);
    }
}
