package unnamed;

import android.content.Context;

/** The WeChat sign-in code of the last authorization, kept in preferences. */
public class WeixinSession {
    private static final String PREFS = "sns_weixin";

    /**
     * Replaces any earlier code. apply() writes to disk in the background, but getCode in the same
     * process sees the new value at once.
     */
    public static void saveCode(Context context, String code) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("code", code).apply();
    }

    /**
     * Null when no code has been saved yet.
     */
    public static String getCode(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("code", null);
    }
}
