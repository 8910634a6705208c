package app.earthquake.model;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * appContext must be set before filterEarthquakes reads PropertyStore through it.
 */
public class AppState {
    public static AtomicBoolean initialized = new AtomicBoolean(false);
    public static Context appContext;

}
