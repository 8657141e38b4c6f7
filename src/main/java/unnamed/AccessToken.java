package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

/** A Weibo token as the platform code reads it: token, expiry time (ms), refresh token, uid and extra answer fields. */
public class AccessToken {
    private final String token;
    private long expiresTime;
    private String refreshToken;
    private String uid;
    private final Bundle bundle = new Bundle();

    /** expiresIn is in seconds from now; empty or "0" leaves the token without expiry time. */
    public AccessToken(String token, String expiresIn) {
        this.token = token;
        // An empty expiresIn or "0" leaves expiresTime at 0. A non-numeric value throws
        // NumberFormatException. For example, "7200" gives now + 7,200,000 ms.
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
    }

    /**
     * expiresTime here is an absolute time in ms, not seconds from now.
     */
    AccessToken(String token, long expiresTime, String refreshToken, String uid) {
        this.token = token;
        this.expiresTime = expiresTime;
        this.refreshToken = refreshToken;
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public boolean isSessionValid() {
        // A token with expiresTime 0 is never valid.
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }
}
