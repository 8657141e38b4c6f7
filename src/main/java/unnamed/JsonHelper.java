/*
 * Wraps org.json objects so that reads never throw: a parse failure yields an empty object, and
 * each getter falls back to the caller's default when the key is absent or unusable. put logs
 * failures and returns the wrapper so calls chain, and getJson and build return the same wrapped
 * object, so later puts show in it.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON object access: bad text gives an empty object, missing keys give the default.
 */
public final class JsonHelper {

    public static JsonWrapper parse(String json) {
        // Any exception, including null or malformed text, ends in an empty object rather than an
        // error.
        try {
            return new JsonWrapper(new JSONObject(json));
        } catch (Exception e) {
            return new JsonWrapper(new JSONObject());
        }
    }

    public static JsonWrapper parse(JSONObject json) {
        return new JsonWrapper(json);
    }

    public static final class JsonWrapper {
        private final JSONObject json;

        JsonWrapper(JSONObject json) {
            this.json = json;
        }

        public JsonWrapper put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Logger2.error("JsonHelper", e.toString());
            }
            return this;
        }

        public String get(String key, String def) {
            return getString(key, def);
        }

        public int get(String key, int def) {
            return getInt(key, def);
        }

        public double get(String key, double def) {
            return getDouble(key, def);
        }

        public String getString(String key, String def) {
            // The isNull check is needed because optString turns a JSON null into the text "null";
            // here {"a":null} gives def, while {"a":5} gives "5".
            return json.has(key) && !json.isNull(key) ? json.optString(key, def) : def;
        }

        public int getInt(String key, int def) {
            // optInt coerces numeric strings, so {"n":"12"} gives 12, while {"n":"x"} gives def.
            return json.optInt(key, def);
        }

        public long getLong(String key, long def) {
            return json.optLong(key, def);
        }

        public double getDouble(String key, double def) {
            return json.optDouble(key, def);
        }

        public boolean getBoolean(String key, boolean def) {
            return json.optBoolean(key, def);
        }

        public JSONObject getJson() {
            return json;
        }

        public JSONObject build() {
            return json;
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }
}
