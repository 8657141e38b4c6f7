/*
 * Web scheme action that logs the user out. With no activity it returns false and changes nothing.
 * Otherwise it clears every stored access token, records the account removal in statistics, and
 * posts an ActivityFinishEvent for the activity.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

public class LogoutAction extends WebSchemeAction {

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webView) {
        if (activity == null) {
            return false;
        }

        // 清除token
        AccountTokenStore.clearAllAccessTokens();

        AccountStatistics.updateAccountList("remove", "0", "");

        // 关闭activity
        ActivityFinishEvent closeEvent = new ActivityFinishEvent(activity);
        EventBus.getDefault().post(closeEvent);
        return true;
    }

    @Override
    public void onComplete(Uri uri) {

    }
}
