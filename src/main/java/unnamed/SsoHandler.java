/*
 * Wraps a Weibo IWBAPI created for one activity. authorize starts sign-in and relays the SDK's
 * completion, error or cancel to a WeiboAuthListener. handleActivityResult passes that activity's
 * results to the SDK through authorizeCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;

/** Weibo authorization for one activity; the SDK's answer comes through handleActivityResult. */
public class SsoHandler {
    private final Activity activity;
    private final IWBAPI api;

    public SsoHandler(Activity activity) {
        this.activity = activity;
        this.api = WeiboSdk.createApi(activity);
    }

    public void authorize(final WeiboAuthListener listener) {
        api.authorize(activity, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                // The SDK token is rebuilt as the module's AccessToken, and the screen name is
                // added to its bundle under userName.
                AccessToken answer = new AccessToken(token.getAccessToken(), token.getExpiresTime(), token.getRefreshToken(), token.getUid());
                answer.getBundle().putString("userName", token.getScreenName());
                listener.onComplete(answer);
            }

            @Override
            public void onError(UiError error) {
                // Only the SDK's error message is passed on, wrapped in a WeiboException.
                listener.onWeiboException(new WeiboException(error.errorMessage));
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        api.authorizeCallback(activity, requestCode, resultCode, data);
    }
}
