/*
 * Configures and starts crash reporting with a strategy that carries the channel, the version code
 * as a string and the package name, and enables uploading only in the process whose name equals
 * the package name.
 */
package unnamed

import android.content.Context
import com.tencent.bugly.crashreport.CrashReport

class CrashInitializer {
    companion object {

        fun initCrashReport(context: Context) {
            val appPackageName = AppUtils.getAppPackageName()
            val processName = CommonUtil.getProcessName(context, android.os.Process.myPid())

            val strategy = CrashReport.UserStrategy(context)
            strategy.isUploadProcess = processName == appPackageName
            strategy.appChannel = AppConfigure.instance.channelId
            strategy.appVersion = AppUtils.getVersionCode().toString()
            strategy.appPackageName = appPackageName

            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy)
        }
    }
}
