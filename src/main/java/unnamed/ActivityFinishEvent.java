package unnamed;

import android.app.Activity;

/**
 * The page logged the user out and asked its activity to finish.
 */
public class ActivityFinishEvent {
    public final Activity activity;

    public ActivityFinishEvent(Activity activity) {
        // Holds the activity strongly while the event is kept.
        this.activity = activity;
    }
}
