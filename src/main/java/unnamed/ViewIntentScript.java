package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.webview.mtscript.MTScript;

public class ViewIntentScript extends MTScript {

    /**
     * No CommonWebView is passed to the base.
     */
    public ViewIntentScript(FrameworkActivity activity, Uri uri) {
        super(activity, null, uri);
    }

    @Override
    public boolean execute() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, getProtocolUri()));
        // Returns false whether or not an activity was started, and handleUri passes that result
        // on.
        return false;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }
}
