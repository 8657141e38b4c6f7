package unnamed;

import android.app.Activity;

/**
 * The page finished logging the user out.
 */
public class AccountLogoutEvent {
    public final Activity activity;

    public AccountLogoutEvent(Activity activity) {
        // Holds the activity strongly while the event is kept.
        this.activity = activity;
    }
}
