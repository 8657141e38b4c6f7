/*
 * Web scheme action that closes the transparent web view. When the host is an
 * AccountSdkWebViewTransActivity, it reveals that activity's web view and posts a
 * TransActivityCloseEvent. Any other activity, or a null one, is ignored, and the URI always
 * counts as handled.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.activity.AccountSdkWebViewTransActivity;
import com.renvozo.webview.core.CommonWebView;

/**
 * 透明webview关闭
 *
 */
public class TransActivityCloseAction extends WebSchemeAction {
    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webView) {
        if (activity != null && activity instanceof AccountSdkWebViewTransActivity) {
            ((AccountSdkWebViewTransActivity) activity).showWebView();

            TransActivityCloseEvent finishEvent = new TransActivityCloseEvent();
            EventBus.getDefault().post(finishEvent);
        }
        return true;
    }

    @Override
    public void onComplete(Uri uri) {

    }
}
