/*
 * Looks up the Weibo package through the package manager of the application context and wraps its
 * name and version code.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Finds the installed Weibo app (com.sina.weibo). */
public class WeiboAppLocator {
    private final Context context;

    private WeiboAppLocator(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new locator on the application context, so no activity is held.
     */
    public static WeiboAppLocator getInstance(Context context) {
        return new WeiboAppLocator(context.getApplicationContext());
    }

    public WeiboAppInfo getAppInfo() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return new WeiboAppInfo(info.packageName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
