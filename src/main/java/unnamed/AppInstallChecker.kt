package unnamed

import android.content.Context
import android.content.pm.PackageManager

/** Whether an app is installed on the device. */
object AppInstallChecker {

    /** 1 when the package is installed, else 0. */
    fun check(context: Context, packageName: String) = try {
        // A package that is not installed throws NameNotFoundException, which gives 0.
        context.packageManager.getPackageInfo(packageName, 0)
        1
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }
}
