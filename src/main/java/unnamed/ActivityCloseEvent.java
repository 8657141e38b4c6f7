package unnamed;

import android.app.Activity;

/**
 * An account page asked its activity to close.
 */
public class ActivityCloseEvent {
    public final Activity activity;

    public ActivityCloseEvent(Activity activity) {
        // Holds the activity strongly while the event is kept.
        this.activity = activity;
    }
}
