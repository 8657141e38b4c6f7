package unnamed;

import android.app.Activity;

/**
 * An account notice from a web page: its code and data.
 */
public class AccountEvent {
    public final Activity activity;
    public final String code;
    public final String data;

    public AccountEvent(Activity activity, String code, String data) {
        // Holds the activity strongly, so a kept event keeps that activity alive.
        this.activity = activity;
        this.code = code;
        this.data = data;
    }
}
