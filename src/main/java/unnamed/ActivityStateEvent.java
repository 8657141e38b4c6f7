package unnamed;

import android.app.Activity;

/**
 * An account web activity's lifecycle step: 1 create, 2 restart, 3 start, 4 resume, 5 pause, 6 stop, 7 destroy.
 */
public class ActivityStateEvent {
    public final Activity activity;
    public final int state;

    public ActivityStateEvent(Activity activity, int state) {
        this.activity = activity;
        // state is one of the seven codes above. Nothing here checks it.
        this.state = state;
    }
}
