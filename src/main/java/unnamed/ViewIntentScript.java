/*
 * Opens the script's protocol URI in whichever app handles a view intent, launched from the
 * activity that the MTScript base holds.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.webview.mtscript.MTScript;

public class ViewIntentScript extends MTScript {

    public ViewIntentScript(FrameworkActivity activity, Uri uri) {
        super(activity, null, uri);
    }

    @Override
    public boolean execute() {
        Activity activity = getActivity();
        // Without an activity there is nothing to launch from, so no intent is sent.
        if (activity == null) {
            return false;
        }
        // If no installed app can handle the URI, the exception is caught and execution ends
        // quietly.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, getProtocolUri()));
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return false;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }
}
