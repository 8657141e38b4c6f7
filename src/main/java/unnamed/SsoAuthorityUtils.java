/*
 * Forms content authority strings by appending a fixed suffix to a package name; for example,
 * com.example.app becomes com.example.app.accountsso. A null context yields an empty string.
 */
package unnamed;

import android.content.Context;

public class SsoAuthorityUtils {
    public static String getAccountSdkAuthority(Context context) {
        if (context == null) {
            return "";
        }
        return new StringBuilder(context.getPackageName()).append('.').append("accountsdk").toString();
    }

    public static String getSsoAuthority(String packageName) {
        return new StringBuilder(packageName).append('.').append("accountsso").toString();
    }
}
