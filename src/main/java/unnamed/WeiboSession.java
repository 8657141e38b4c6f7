/*
 * Keeps the sign-in in a private preferences file. saveToken writes the token, its expiry, the
 * refresh token and the user id; readAccessToken rebuilds an AccessToken from them; clear drops
 * everything, cached user info included. The users/show.json reply is stored raw with its save
 * time, parsed on each read, and aged by needUpdateUserInfo. isLogin and isTokenValid can
 * disagree, since they read different stores.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

/** The Weibo sign-in session (token, user name, cached user info) in prefs; isTokenValid reads the SDK's own store. */
public class WeiboSession {
    public static boolean isTokenValid(Context context) {
        Oauth2AccessToken token = AccessTokenHelper.readAccessToken(context);
        return token != null && token.isSessionValid();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weibo_session", Context.MODE_PRIVATE);
    }

    public static void saveToken(Context context, AccessToken token, String refreshToken) {
        // apply writes in the background, while saveUserInfo uses commit and returns whether the
        // write succeeded.
        prefs(context).edit().putString("token", token.getToken()).putLong("expires_time", token.getExpiresTime())
                .putString("refresh_token", refreshToken).putString("uid", token.getUid()).apply();
    }

    public static void saveUserName(Context context, String userName) {
        prefs(context).edit().putString("user_name", userName).apply();
    }

    public static AccessToken readAccessToken(Context context) {
        SharedPreferences p = prefs(context);
        String token = p.getString("token", null);
        // Only the token decides whether a session exists; a missing expiry reads as 0, and a
        // missing refresh token or uid reads as null.
        return token == null ? null : new AccessToken(token, p.getLong("expires_time", 0), p.getString("refresh_token", null), p.getString("uid", null));
    }

    public static boolean isLogin(Context context) {
        AccessToken token = readAccessToken(context);
        // Validity is judged by the stored expiry through AccessToken.isSessionValid.
        return token != null && token.isSessionValid();
    }

    public static String getAccessToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public static String getRefreshToken(Context context) {
        return prefs(context).getString("refresh_token", null);
    }

    public static String getUid(Context context) {
        return prefs(context).getString("uid", null);
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    /** The users/show.json answer as a user, or null when it does not parse. */
    public static WeiboUser parseUserInfo(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            WeiboUser user = new WeiboUser();
            // idstr is preferred; when it is absent, the id field is read as a string, and with
            // neither field the id is empty.
            user.id = obj.optString("idstr", obj.optString("id"));
            // screen_name is required: without it getString throws, and the whole parse gives
            // null.
            user.screenName = obj.getString("screen_name");
            // A missing avatar becomes an empty string, not null.
            user.profileImageUrl = obj.optString("profile_image_url");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean saveUserInfo(Context context, String json) {
        return prefs(context).edit().putString("user_info", json).putLong("user_info_time", System.currentTimeMillis()).commit();
    }

    public static WeiboUser readUserInfo(Context context) {
        String json = prefs(context).getString("user_info", null);
        // The cached JSON is parsed on every read, so content that does not parse reads the same
        // as no cached user.
        return json == null ? null : parseUserInfo(json);
    }

    /** Whether the cached user info is older than interval minutes. */
    public static boolean needUpdateUserInfo(Context context, long interval) {
        // For example, an interval of 30 means stale after 1,800,000 ms. Info never saved has a
        // time of 0, so it counts as stale unless the interval is enormous.
        return System.currentTimeMillis() - prefs(context).getLong("user_info_time", 0) > interval * 60_000;
    }
}
