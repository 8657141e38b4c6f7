/*
 * Stores and reads QQ login values in the private preferences file sns_qq.
 */
package unnamed;

import android.content.Context;

/** QQ's access token, open id and expiry from the last login, kept in preferences. */
public class QqSession {
    private static final String PREFS = "sns_qq";

    public static void save(Context context, String accessToken, String openId, String expiresIn) {
        // All three values are written in one edit; apply updates memory at once and writes to
        // disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("access_token", accessToken)
                .putString("openid", openId).putString("expires_in", expiresIn).apply();
    }

    public static String getAccessToken(Context context) {
        // This is null when nothing has been saved.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("access_token", null);
    }

    public static String getExpiresIn(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("expires_in", null);
    }
}
