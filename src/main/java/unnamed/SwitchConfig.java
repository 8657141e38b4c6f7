/*
 * Serves the cloud app-list and GPS switches from a Base64-encoded JSON entry in the shared store,
 * cached between calls.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.util.Base64;

public class SwitchConfig implements SwitchProvider {
    private final SharedStore store;
    private JsonHelper.JsonWrapper prefs;
    private String lastJson = null;
    private long lastLoadTime = 0;

    public SwitchConfig(SharedStore store) {
        this.store = store;
        this.prefs = JsonHelper.parse("");
    }

    @NonNull
    private JsonHelper.JsonWrapper loadPrefs() {
        String configX = store.get(PrefKeys.SWITCH_CONFIG);
        // Reloads when the raw string changes or when the last load is older than 2 * 3600 * 1000
        // = 7,200,000 ms, two hours.
        if (!StringUtil.isSame(configX, lastJson)
                || System.currentTimeMillis() - lastLoadTime > 2 * 3600 * 1000) {
            // json has changed or it's time to reload the json
            lastJson = configX;
            String json = "";
            try {
                json = new String(Base64.decode(configX, Base64.DEFAULT));
            } catch (RuntimeException e) {
                // a cleared or malformed entry falls back to every default
            }
            prefs = JsonHelper.parse(json);
            lastLoadTime = System.currentTimeMillis();
        }
        // return the cached pref
        return prefs;
    }

    @Override
    public boolean isAppListEnabled() {
        // A missing key counts as 0, so both switches stay off until the entry sets them to a
        // non-zero value.
        return loadPrefs().getInt("applist_switch", 0) != 0;
    }

    @Override
    public boolean isGpsEnabled() {
        return loadPrefs().getInt("gps_switch", 0) != 0;
    }
}
