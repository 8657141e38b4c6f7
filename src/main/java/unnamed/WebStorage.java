/*
 * Keeps core settings in the private SharedPreferences file "mt_web_storage": the chosen core, its
 * version, a regex, an expiry time, a crash message and a ratio. Writes use apply, so they are
 * queued to disk in the background while reads see the new value at once. Most save methods return
 * what they stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class WebStorage {

    private static final String SP_NAME = "mt_web_storage";

    private static final String SP_CORE = "sp_core";
    private static final String SP_CORE_VERSION = "sp_core_version";
    private static final String SP_CORE_EXPIRE = "sp_expire";
    private static final String SP_CORE_REGEX = "sp_core_regx";
    private static final String SP_CRASH_MESSAGE = "sp_crash_message";
    private static final String SP_CHANGE_RATIO = "sp_ratio";


    private SharedPreferences sp;

    public WebStorage(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        sp = context.getSharedPreferences(SP_NAME, 0);
    }

    public String saveCore(String core) {
        sp.edit().putString(SP_CORE, core).apply();
        return core;
    }

    public String getCore() {
        // Without a saved value the core is "TBS". The expiry and version default to 0, and the
        // text fields default to "".
        return sp.getString(SP_CORE, "TBS");
    }

    public long getExpireTime() {
        return sp.getLong(SP_CORE_EXPIRE, 0);
    }

    public String saveCrashMessage(String message) {
        sp.edit().putString(SP_CRASH_MESSAGE, message).apply();
        return message;
    }

    public String getCrashMessage() {
        return sp.getString(SP_CRASH_MESSAGE, "");
    }

    public void clearCrashMessage() {
        // Stores "" rather than removing the key, which getCrashMessage cannot tell apart from a
        // value that was never set.
        sp.edit().putString(SP_CRASH_MESSAGE, "").apply();
    }

    public void saveCoreVersion(int version) {
        sp.edit().putInt(SP_CORE_VERSION, version).apply();
    }

    public void saveCoreRegex(String regex) {
        if (regex == null) {
            regex = "";
        }
        sp.edit().putString(SP_CORE_REGEX, regex).apply();
    }

    public String getCoreRegex() {
        return sp.getString(SP_CORE_REGEX, "");
    }

    public int getCoreVersion() {
        return sp.getInt(SP_CORE_VERSION, 0);
    }

    public long saveExpireMinutes(long minutes) {
        // Stores an absolute time in ms: 30 minutes gives now + 1,800,000.
        long expireTime = System.currentTimeMillis() + minutes * 60 * 1000;
        sp.edit().putLong(SP_CORE_EXPIRE, expireTime).apply();
        return expireTime;
    }

    public float saveRatio(float ratio) {
        sp.edit().putFloat(SP_CHANGE_RATIO, ratio).apply();
        return ratio;
    }
}
