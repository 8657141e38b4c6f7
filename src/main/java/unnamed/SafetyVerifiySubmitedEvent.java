package unnamed;

import android.app.Activity;

/**
 * The page reports a submitted safety verification of this type.
 */
public class SafetyVerifiySubmitedEvent {
    /**
     * Holds a strong reference to the activity that submitted it.
     */
    public final Activity activity;
    public final String type;

    public SafetyVerifiySubmitedEvent(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
    }
}
