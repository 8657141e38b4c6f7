package unnamed;

import android.content.Context;

import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** The stored Weibo token (the SDK's AccessTokenHelper preferences). */
public class WeiboSession {
    public static boolean isTokenValid(Context context) {
        Oauth2AccessToken token = AccessTokenHelper.readAccessToken(context);
        return token != null && token.isSessionValid();
    }
}
