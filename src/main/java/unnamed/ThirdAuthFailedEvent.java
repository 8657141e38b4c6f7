/*
 * Carries one failed third-party sign-in: the activity, the platform type, an error code and a
 * message, all fixed at construction.
 */
package unnamed;

import android.app.Activity;

/**
 * A third-party sign-in failed on the page.
 */
public class ThirdAuthFailedEvent {
    public final Activity activity;
    public final String type;
    public final int code;
    public final String message;

    public ThirdAuthFailedEvent(Activity activity, String type, int code, String message) {
        this.activity = activity;
        this.type = type;
        this.code = code;
        this.message = message;
    }
}
