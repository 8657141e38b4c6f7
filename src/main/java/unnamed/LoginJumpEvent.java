package unnamed;

import android.app.Activity;

/**
 * Sign-in finished with the page asking to jump to registration.
 */
public class LoginJumpEvent {
    public final Activity activity;
    public final String platform;
    public final String loginData;

    /**
     * Holds the same three fields as LoginSuccessEvent. They are final and set only here.
     */
    public LoginJumpEvent(Activity activity, String platform, String loginData) {
        this.activity = activity;
        this.platform = platform;
        this.loginData = loginData;
    }
}
