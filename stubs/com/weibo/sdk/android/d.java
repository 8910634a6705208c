// Stand-in for the old Sina Weibo SDK (com.weibo.sdk.android, obfuscated name): an error the
// open API answers with.
package com.weibo.sdk.android;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}
