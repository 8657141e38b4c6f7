package unnamed;

import com.renvozo.library.account.util.AccountSdkLog;

/**
 * Writes an account object to the account log as JSON.
 */
public class AccountSdkLogger {
    public static void record(Object object) {
        // The JSON is built before the call, even when debug output is off.
        AccountSdkLog.debug(JsonUtil.toJson(object));
    }
}
