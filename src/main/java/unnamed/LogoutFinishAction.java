/*
 * Web scheme action for unified logout. It clears all stored access tokens, calls the callback's
 * onLogout if the callback is still held, and posts an AccountLogoutEvent. Unlike LogoutAction it
 * also runs with a null activity, which is then carried inside the event.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

/**
 * 统一登出
 *
 */
public class LogoutFinishAction extends WebSchemeAction {
    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webView) {
        AccountTokenStore.clearAllAccessTokens();

        WebSchemeCallback schemeCallback = getCallback();
        if (schemeCallback != null) {
            schemeCallback.onLogout();
        }

        AccountLogoutEvent logoutEvent = new AccountLogoutEvent(activity);
        EventBus.getDefault().post(logoutEvent);
        return true;
    }

    @Override
    public void onComplete(Uri uri) {

    }
}
