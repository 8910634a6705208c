/*
 * Stand-in for the Baidu map SDK 2.x BMapManager: the engine handle that MKSearch is started with.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    final Context context;

    public BMapManager(Context context) {
        this.context = context;
    }
}
