/*
 * Application subclass whose onCreate sets up logging, analytics, toasts and crash reporting, but
 * only in the main process.
 */
package unnamed

import com.renvozo.library.util.Debug.Debug

open class FrameworkApplication : AppContext() {

    override fun onCreate() {
        super.onCreate()
        LogUtil.debug(TAG, "onCreate")
        initServices()
    }

    /**
     * Debug-level logging and player logs are on only for the alpha channel; other channels log
     * errors only. Reading the channel here creates the AppConfigure singleton.
     */
    fun initServices() {
        if (!CommonUtil.isMainProcess(this)) {
            LogUtil.debug(TAG, "is not run in MainProcess")
            return
        }
        val isAlpha = AppConfigure.isAlphaChannelEnabled
        Debug.setDebugLevel(if (isAlpha) Debug.DebugLevel.DEBUG else Debug.DebugLevel.ERROR)
        PlayerLog.setEnabled(isAlpha)
        Analytics2.init(this, AppConfigure.instance.channelId, isAlpha)
        ToastUtils.init(this)
        CrashInitializer.initCrashReport(this)
    }

    companion object {

        val TAG: String = FrameworkApplication::class.java.simpleName
    }
}
