/*
 * Installs a PushHandler bound to this thread's looper as the notifier's message target. On that
 * first run it applies defaults when no custompush property is stored, sets the initialized flag,
 * and passes each queued pendingMessages entry to the notifier's dispatchMessage before looping.
 */
package app.notify;

import android.os.Looper;
import android.os.Message;

import app.database.PropertyStore;
import app.earthquake.model.AppState;

public class LooperThread extends Thread {

    @Override
    public void run() {
        // This must run before new PushHandler(), because the no-argument Handler constructor
        // binds to the current thread's looper and throws if there is none.
        Looper.prepare();
        if (EarthquakeNotifier.getInstance().messageTarget == null) {
            EarthquakeNotifier.getInstance().messageTarget = new PushHandler();
            if (!PropertyStore.getInstance(AppState.appContext).hasProperty("custompush")) {
                EarthquakeNotifier.getInstance().initSettings(true);    // 新用户初使化默认设置
            }
            AppState.initialized.set(true);
            if (EarthquakeNotifier.getInstance().pendingMessages != null && EarthquakeNotifier.getInstance().pendingMessages.size() > 0) {
                for (Message m : EarthquakeNotifier.getInstance().pendingMessages) {
                    EarthquakeNotifier.getInstance().dispatchMessage(m);
                }
            }
        }
        Looper.loop();
    }
}
