package unnamed;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;

/**
 * Posted when the signed-in account is switched to a saved one.
 */
public class AccountSwitchEvent {
    public final AccountSdkLoginConnectBean loginConnectBean;

    public AccountSwitchEvent(AccountSdkLoginConnectBean loginConnectBean) {
        // Keeps the very bean passed in, without copying it.
        this.loginConnectBean = loginConnectBean;
    }
}
