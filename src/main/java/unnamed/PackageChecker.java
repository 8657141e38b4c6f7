/*
 * Reports whether a package is installed by asking PackageManager for its info; the
 * NameNotFoundException thrown for an unknown package means false.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
