// Stand-in for the old Sina Weibo SDK (obfuscated name): the authorisation request (app key,
// redirect address and scope).
package b.d.b.a.i;

import android.content.Context;

public class a_2 {
    public final Context context;
    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public a_2(Context context, String appKey, String redirectUrl, String scope) {
        this.context = context;
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
