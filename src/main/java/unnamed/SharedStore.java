/*
 * JSON-backed key–value store. initialize loads the prefs file once into values. get and put call
 * awaitInitialized and then lock on the instance. Each put rewrites the whole object to the file.
 */
package unnamed;

import android.support.annotation.WorkerThread;

import org.json.JSONObject;

import java.io.IOException;

/**
 * The SDK's private store: one JSON object kept in {@link SdkContext#getTeemoPrefsFile()}, read on
 * initialize() and written through on each put.
 */
public class SharedStore extends InitializationChecker {
    private final SdkContext context;
    private JSONObject values;

    SharedStore(SdkContext context) {
        this.context = context;
    }

    @WorkerThread
    @Override
    public synchronized void initialize() {
        try {
            String text = context.getTeemoPrefsFile().readText();
            // An empty or unparsable file starts the store empty, so isInitialized turns true even
            // after a read failure.
            values = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (Exception e) {
            Logger2.error("SharedStore", e.toString());
            values = new JSONObject();
        }
        super.initialize();
    }

    @Override
    public boolean isInitialized() {
        return values != null;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(PrefKeys<T> key) {
        awaitInitialized();
        synchronized (this) {
            // opt gives null for a missing key, and the cast is unchecked, so a value of another
            // type fails only where the caller uses it.
            return (T) values.opt(key.name);
        }
    }

    public <T> void put(PrefKeys<T> key, T value) {
        awaitInitialized();
        synchronized (this) {
            write(key, value);
        }
    }

    private <T> void write(PrefKeys<T> key, T value) {
        try {
            // values changes before the file write, so if writeText throws, the new value stays in
            // memory but is not on disk.
            values.put(key.name, value);
            context.getTeemoPrefsFile().writeText(values.toString());
        } catch (Exception e) {
            Logger2.error("SharedStore", e.toString());
        }
    }

    public String getString(PrefKeys<String> key) {
        return get(key);
    }

    public void putString(PrefKeys<String> key, String value) {
        put(key, value);
    }
}
