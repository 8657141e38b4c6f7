/*
 * Turns the module's AccessToken into the Bundle that Oauth2AccessToken.parseAccessToken reads,
 * then stores the result through AccessTokenHelper.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Keeps a Weibo token in the SDK's own store (AccessTokenHelper). */
public class TokenStore {
    public static void save(Context context, AccessToken token) {
        Bundle b = new Bundle(token.getBundle());
        b.putString("uid", token.getUid());
        b.putString("access_token", token.getToken());
        b.putString("refresh_token", token.getRefreshToken());
        // expires_in is the remaining lifetime in seconds: a token that expires 7,200,000 ms from
        // now gives "7200", and an expired one gives a negative number.
        b.putString("expires_in", String.valueOf((token.getExpiresTime() - System.currentTimeMillis()) / 1000));
        AccessTokenHelper.writeAccessToken(context, Oauth2AccessToken.parseAccessToken(b));
    }
}
