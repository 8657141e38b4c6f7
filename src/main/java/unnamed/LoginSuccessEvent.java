package unnamed;

import android.app.Activity;

/**
 * Sign-in finished: the tokens are stored. Carries the platform and the server's login JSON.
 */
public class LoginSuccessEvent {
    public final Activity activity;
    public final String platform;
    public final String loginData;

    /**
     * All fields are public and final. The event keeps a reference to the activity for as long as
     * the event itself is kept.
     */
    public LoginSuccessEvent(Activity activity, String platform, String loginData) {
        this.activity = activity;
        this.platform = platform;
        this.loginData = loginData;
    }
}
