package unnamed;

import android.app.Activity;

/**
 * The page unbound a third-party account of this platform.
 */
public class ThirdPartyAccountUnbindEvent {
    /**
     * Holds a strong reference to the activity that did the unbinding.
     */
    public final Activity activity;
    public final String platform;

    public ThirdPartyAccountUnbindEvent(Activity activity, String platform) {
        this.activity = activity;
        this.platform = platform;
    }
}
