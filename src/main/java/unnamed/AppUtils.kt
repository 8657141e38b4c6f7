package unnamed

/**
 * The app's package name and version from the package manager.
 */
object AppUtils {

    @JvmStatic
    fun getAppPackageName(): String = AppContext.getContext().packageName

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getVersionCode(): Int = packageInfo().versionCode

    @JvmStatic
    fun getVersionName(): String = packageInfo().versionName ?: ""

    private fun packageInfo() = AppContext.getContext().packageManager.getPackageInfo(getAppPackageName(), 0)
}
