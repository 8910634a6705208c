/*
 * Keeps the application context in a static field, set once in onCreate, beside a static
 * initialized flag that starts false.
 */
package com.sydavex.app;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    public static Context context;
    public static boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
