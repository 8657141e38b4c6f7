/*
 * Static access point for the app context and for lazily created shared objects. init must run
 * before getStorage, which returns null until a context is set.
 */
package unnamed;

import android.content.Context;

public class WebEnv {

    private static WebStorage storage;
    private static BackgroundHandler handler;

    private static Context context;

    public static void init(Context context) {
        // Keeping the application context stops the static field from holding on to a short-lived
        // context such as an Activity.
        WebEnv.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public synchronized static WebStorage getStorage() {
        if (storage == null && context != null) {
            storage = new WebStorage(context);
        }
        return storage;
    }

    public synchronized static BackgroundHandler getHandler() {
        if (handler == null) {
            handler = new BackgroundHandler();
        }
        return handler;
    }
}
