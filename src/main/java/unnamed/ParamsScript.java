/*
 * Script wrapper used only to fetch the page's parameters. fetchParams hands the callback to the
 * inherited requestParams, execute performs nothing and returns true, and isNeedProcessInterval
 * returns false.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.webview.utils.UnProguard;

public class ParamsScript extends MTScript {

    public ParamsScript(Activity activity, CommonWebView webView,
                        Uri uri) {
        super(activity, webView, uri);
    }

    public <T extends UnProguard> void fetchParams(MTScriptParamsCallback<T> paramsCallback) {
        requestParams(paramsCallback);
    }

    @Override
    public boolean execute() {
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }
}
