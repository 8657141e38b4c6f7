/*
 * Web scheme action that posts an ActivityCloseEvent carrying the current activity on the default
 * EventBus and always reports the URI as handled; its prepare and complete hooks do nothing.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

public class AccountEventAction extends WebSchemeAction {
    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webView) {
        // 发送eventbus
        ActivityCloseEvent closeEvent = new ActivityCloseEvent(activity);
        EventBus.getDefault().post(closeEvent);
        return true;
    }

    @Override
    public void onComplete(Uri uri) {

    }
}
