// Stand-in for the old Sina Weibo SDK (obfuscated name): listener of an authorisation.
package b.d.b.a.m;

import android.os.Bundle;

public interface c_2 {
    /** Authorised: values hold access_token, expires_in, uid and userName. */
    void a(Bundle values);

    /** Cancelled or refused. */
    void a();
}
