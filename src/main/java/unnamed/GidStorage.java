/*
 * Reads a gid record once from a private SharedPreferences file named after the app key and turns
 * it into a GidInfo. The "gid_info" string is Base64-decoded and AES-decrypted with a fixed key,
 * the entry is removed, then parseGid renames the JSON fields and Base64-encodes the result. Every
 * failed step returns null instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;

import org.json.JSONObject;

final class GidStorage {

    /**
     * Returns null for a null context, an empty key, a missing file or any decode failure.
     * Otherwise the entry is removed before parsing, so a second call for the same key returns
     * null, and the entry is lost even if parseGid yields null.
     */
    static GidInfo load(Context context, String appKey) {
        if (context == null || TextUtils.isEmpty(appKey)) {
            return null;
        }
        String decoded = readDecoded(context, appKey);
        if (TextUtils.isEmpty(decoded)) {
            return null;
        }

        clear(context, appKey);
        return parseGid(decoded);
    }

    private static String readDecoded(Context context, String appKey) {
        String data = readPrefs(context, appKey);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return decrypt(data);
    }

    private static String decrypt(String data) {
        byte[] bytes;
        try {
            bytes = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        if (bytes == null) {
            return null;
        }
        bytes = AesCipher.decrypt("REPLACE_WITH_KEY".getBytes(), bytes);
        if (bytes == null) {
            return null;
        }
        return new String(bytes);
    }

    /**
     * The .xml file's existence is checked first, so keys with no saved file return null without
     * opening the preferences.
     */
    private static String readPrefs(Context context, String appKey) {
        File file = getFile(context, appKey);
        if (!file.exists()) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
        return prefs.getString("gid_info", "");
    }

    private static File getFile(Context context, String appKey) {
        return TeemoConfig.Paths.getPrefsFile(context, appKey + ".xml");
    }

    private static GidInfo parseGid(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }

        JsonHelper.JsonWrapper builder = JsonHelper.parse(src);
        String gid = builder.getString("id", "");
        String status = builder.getString("status", "");
        // updateAt is read as seconds, possibly fractional, and scaled to milliseconds:
        // 1500000000.5 becomes 1500000000500, and a missing value gives 0.
        long updateTime = (long) (builder.getDouble("updateAt", 0) * 1000.0);

        String imei = builder.getString("imei", "");
        String iccId = builder.getString("iccId", "");
        String mac = builder.getString("macAddress", "");
        String androidId = builder.getString("androidId", "");
        String adsId = builder.getString("adsId", "");

        // The fields are rewritten under capitalised keys, with Mac taken from macAddress. The
        // object is then Base64-encoded (flag 0 is Base64.DEFAULT), because GidInfo is built here
        // from that encoded string.
        JSONObject jsonObject = new JSONObject();
        builder = JsonHelper.parse(jsonObject);
        builder.put("Id", gid);
        builder.put("Status", status);
        builder.put("UpdateAt", updateTime);
        builder.put("Imei", imei);
        builder.put("IccId", iccId);
        builder.put("Mac", mac);
        builder.put("AndroidId", androidId);
        builder.put("AdsId", adsId);
        if ((jsonObject = builder.build()) == null) {
            return null;
        }

        String data = jsonObject.toString();
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        byte[] b64data = Base64.encode(data.getBytes(), 0);
        if (b64data == null) {
            return null;
        }
        return new GidInfo(new String(b64data));
    }

    private static void clear(Context context, String appKey) {
        SharedPreferences.Editor editor = context.getSharedPreferences(appKey, Context.MODE_PRIVATE).edit();
        editor.remove("gid_info");
        editor.apply();
    }

}
