// Stand-in for the old Sina Weibo SDK (com.weibo.sdk.android, obfuscated name): listener of an
// open-API request.
package com.weibo.sdk.android.net;

import java.io.IOException;

public interface g {
    void onComplete(String response);

    void onIOException(IOException e);

    void onError(com.weibo.sdk.android.d e);
}
