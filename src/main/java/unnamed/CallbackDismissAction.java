/*
 * Web scheme action that forwards the page's request to the registered callback's onDismiss. It
 * skips the call when no callback was set or the callback has been released, and always reports
 * the URI as handled.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

public class CallbackDismissAction extends WebSchemeAction {

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webView) {
        WebSchemeCallback schemeCallback = getCallback();
        if (schemeCallback != null) {
            schemeCallback.onDismiss();
        }
        return true;
    }

    @Override
    public void onComplete(Uri uri) {

    }
}
