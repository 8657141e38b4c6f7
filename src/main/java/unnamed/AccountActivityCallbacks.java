/*
 * Writes a debug line to the account log, tagged with the activity's simple class name, when an
 * activity is created and when it is destroyed; the other lifecycle callbacks do nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renvozo.library.account.util.AccountSdkLog;

/**
 * Registered by AccountSdk.init: traces the activities' lifecycle in the account log.
 */
public class AccountActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AccountSdkLog.debug("created " + activity.getClass().getSimpleName());
    }

    /**
     * The remaining callbacks exist only because the interface requires them, and are left empty.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AccountSdkLog.debug("destroyed " + activity.getClass().getSimpleName());
    }
}
