/*
 * Base class for actions triggered by web scheme URIs. Subclasses implement onPrepare, handleUri
 * and onComplete, and may report outcomes through a WebSchemeCallback that is held only weakly.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

import java.lang.ref.WeakReference;

public abstract class WebSchemeAction {

    /**
     * A weak reference means an action never keeps the callback's owner alive. Once that owner is
     * collected, or clearCallback runs, getCallback returns null, so callers must check for null.
     */
    protected WeakReference<WebSchemeCallback> callbackRef;

    public void clearCallback() {
        if (callbackRef != null) {
            callbackRef.clear();
        }
    }

    public WebSchemeCallback getCallback() {
        if (callbackRef != null) {
            return callbackRef.get();
        }
        return null;
    }

    public void setCallback(WebSchemeCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    protected String getQueryParam(Uri uri, String key) {
        // A null uri yields null instead of throwing, and so does a missing key.
        return uri == null ? null : uri.getQueryParameter(key);
    }

    public abstract void onPrepare(Uri uri);

    public abstract boolean handleUri(Uri uri, Activity activity, CommonWebView webView);

    public abstract void onComplete(Uri uri);


    public interface WebSchemeCallback {
        void onLoginSuccess(String loginType, String access_token, String expires_in);

        void onRegisterSuccess(String registerType, String access_token, String expires);

        void onSocialLoginSuccess(String platform, String access_token, String expires_in);

        void onStatus(int status);

        void onSecondaryCode(int code);

        void onTipCode(int code);

        void onErrorCode(int code);

        void onErrorMessage(String msg);

        void onProgressCode(int code);

        void onTitleText(String title);

        void onMessage(String msg);

        void onFinish();

        void onDismiss();

        void onLogout();

        void onCancel();
    }
}
