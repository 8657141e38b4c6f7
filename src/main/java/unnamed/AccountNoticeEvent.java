package unnamed;

import android.app.Activity;

/**
 * The page's accountNotice command: its code and data.
 */
public class AccountNoticeEvent {
    public final Activity activity;
    public final String code;
    public final String data;

    public AccountNoticeEvent(Activity activity, String code, String data) {
        // Holds the activity strongly while the event is kept.
        this.activity = activity;
        this.code = code;
        this.data = data;
    }
}
