/*
 * Reads upload and session settings from a Base64-encoded JSON entry in the shared store, decoding
 * it again only when the stored string changes and serving every getter from the cached parse.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class SessionConfig implements UploadConfig {
    private final SharedStore store;
    private JsonHelper.JsonWrapper prefs;
    private String lastJson;

    public SessionConfig(SharedStore store) {
        this.store = store;
        // Starts from an empty parse, so getters return their defaults until an entry is read.
        this.prefs = JsonHelper.parse("");
    }

    @NonNull
    private JsonHelper.JsonWrapper loadPrefs() {
        String configX = store.get(PrefKeys.SESSION_CONFIG);
        // Compared as the raw stored string, so an unchanged entry costs one store read and no
        // decode.
        if (!StringUtil.isSame(configX, lastJson)) {
            // json has changed
            lastJson = configX;
            String json = "";
            try {
                json = new String(Base64.decode(configX, Base64.DEFAULT));
            } catch (RuntimeException e) {
                // a cleared or malformed entry falls back to every default
            }
            prefs = JsonHelper.parse(json);
        }
        // return the cached pref
        return prefs;
    }

    @SuppressWarnings("PointlessArithmeticExpression")
    @Override
    public int getSessionTime(int defaultTime) {
        // Stored in seconds, defaults in milliseconds: a default of 30000 becomes 30 for the
        // lookup and 30000 on return, 1500 truncates to 1 and returns 1000, and a stored 20
        // returns 20000.
        return loadPrefs().getInt("session_time", (int) (defaultTime / (1F * 1000))) * 1000;
    }

    @SuppressWarnings("PointlessArithmeticExpression")
    @Override
    public int getUpTime(int defaultTime) {
        return loadPrefs().getInt("up_time", (int) (defaultTime / (1F * 1000))) * 1000;
    }

    @Override
    public int getUpNumber(int defaultNum) {
        return loadPrefs().getInt("up_number", defaultNum);
    }

    @Override
    public boolean isDebugEvent(String eventId) {
        String debugEvents = loadPrefs().getString("sdk_debug_event", null);
        // The id is matched with its quotes, so id ab matches "ab" in the list but not inside
        // "abc".
        return !TextUtils.isEmpty(debugEvents) && debugEvents.contains(String.format("\"%s\"", eventId));
    }

    @Override
    public String[] getAppList() {
        Set<String> apps = new HashSet<>();
        try {
            // Public and private lists merge into a set, so duplicates appear once and order is
            // lost; a parse error keeps whatever was added before it.
            JSONArray jsonArray = new JSONArray(loadPrefs().getString("applist_public", "[]"));
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                apps.add(jsonArray.getString(i));
            }
            jsonArray = new JSONArray(loadPrefs().getString("applist_private", "[]"));
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                apps.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apps.toArray(new String[apps.size()]);
    }
}
