/*
 * Scans ActivityManager's running-process list for a process at foreground importance whose name
 * is the app's package name.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppInfo {
    /** True when one of this app's processes runs in the foreground. */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // No reported processes gives a null list, read as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // The process name must equal the package exactly, so processes with a ':' suffix
            // never match.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
