/*
 * Holds process-wide static state for sign-in: token values and user id, plus the agreement text,
 * link, delimiter and color, all public and read through static getters. The token getters turn
 * null or empty values into a default.
 */
package unnamed;

import android.text.TextUtils;

public class AgreementConfig {

    public static String accessToken = null;
    public static String refreshToken = null;
    public static int expiresIn = 0;
    public static String userId = null;
    // the app's own agreement shown on the sign-in page
    public static String text = null;
    public static String url = null;
    public static String delimiter = null;
    public static int ruleColor = 0;

    public static String getAgreementName() {
        return text;
    }

    public static String getRuleUrl() {
        return url;
    }

    public static int getRuleColor() {
        return ruleColor;
    }

    /**
     * Both null and "" come back as "", so the result is never null.
     */
    public static String getAccessToken() {
        if (!TextUtils.isEmpty(accessToken)) {
            return accessToken;
        }
        return "";
    }

    public static String getRefreshToken() {
        if (!TextUtils.isEmpty(refreshToken)) {
            return refreshToken;
        }
        return "";
    }

    /**
     * The string form of an int is never empty, so this returns expiresIn as is, which is 0 until
     * assigned.
     */
    public static int getExpiresIn() {
        if (!TextUtils.isEmpty(expiresIn + "")) {
            return expiresIn;
        }
        return 0;
    }
}
