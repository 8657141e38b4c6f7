/*
 * Web scheme action that finishes the hosting activity when one is supplied, and reports the URI
 * as handled even when the activity is null.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

public class CloseActivityAction extends WebSchemeAction {
    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webView) {
        if (activity != null) {
            activity.finish();
        }
        return true;
    }

    @Override
    public void onComplete(Uri uri) {

    }
}
