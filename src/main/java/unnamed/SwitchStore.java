/*
 * Keeps the local switch values as parsed JSON from the shared store, reloading whenever the
 * stored string changes, and falls back to built-in defaults in which only the NETWORK switch can
 * be on. Reads through isEnabled go through the initialization check first, and initialization
 * loads the cache once.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.Switcher;

import org.json.JSONObject;

/**
 * switch store which will be used to get switcher info
 */

public class SwitchStore extends InitializationChecker implements Initializable, Subscriber<SwitchStore.SwitchObserver> {
    private final SharedStore store;
    /**
     * Default for NETWORK when the cached JSON has no value for it.
     */
    private final boolean networkEnabled;
    private volatile JsonHelper.JsonWrapper cache;
    private volatile String lastJson;

    private Channel<SwitchObserver> callback;

    SwitchStore(@NonNull SharedStore store, boolean networkEnabled) {
        this.store = store;
        this.networkEnabled = networkEnabled;
    }

    private boolean getDefaultValue(Switcher switcher) {
        if (switcher == Switcher.NETWORK) return networkEnabled;
        //default value is disabled except network switch
        return false;
    }

    boolean isEnabled(@NonNull Switcher switcher) {
        // Goes through the initialization check first, since cache stays null until the first
        // reload.
        awaitInitialized();
        reloadIfChanged();
        return cache.getBoolean(switcher.getName(), getDefaultValue(switcher));
    }

    boolean isNotLoaded() {
        return cache == null;
    }

    @WorkerThread
    private void reloadIfChanged() {
        String json = store.get(PrefKeys.SWITCH_STORE);
        // An empty stored string never triggers a reload, so loaded defaults stay until a
        // non-empty entry appears.
        if (!TextUtils.isEmpty(json) && !StringUtil.isSame(json, lastJson)) {
            // changed, reload
            reload();
        }
    }

    // do load the switch settings
    @WorkerThread
    void reload() {
        String json = store.get(PrefKeys.SWITCH_STORE);
        if (!TextUtils.isEmpty(json)) {
            lastJson = json;
            cache = JsonHelper.parse(json);
        } else {
            // Without a stored entry, defaults are built for four switches: NETWORK follows
            // networkEnabled, and LOCATION, WIFI and APP_LIST are false.
            JsonHelper.JsonWrapper defaultValue = JsonHelper.parse(new JSONObject());
            defaultValue.put(Switcher.NETWORK.getName(), getDefaultValue(Switcher.NETWORK));
            defaultValue.put(Switcher.LOCATION.getName(), getDefaultValue(Switcher.LOCATION));
            defaultValue.put(Switcher.WIFI.getName(), getDefaultValue(Switcher.WIFI));
            defaultValue.put(Switcher.APP_LIST.getName(), getDefaultValue(Switcher.APP_LIST));
            lastJson = defaultValue.toString();
            cache = defaultValue;
        }
    }

    @Override
    public void initialize() {
        // Loads the cache before the parent initialize, so isInitialized is already true when that
        // runs.
        reload();
        super.initialize();
    }

    @Override
    public boolean isInitialized() {
        return !isNotLoaded();
    }

    @Override
    public void setChannel(Channel<SwitchObserver> callback) {
        this.callback = callback;
    }

    public interface SwitchObserver {
    }
}
