package unnamed

import android.app.Application

/**
 * The app's analytics facade: FrameworkApplication starts it and the screens log their events
 * through it.
 */
object Analytics2 {

    private const val TAG = "Analytics2"

    @JvmStatic
    fun init(application: Application, channel: String, debug: Boolean) {
        LogUtil.debug(TAG, "init channel=$channel debug=$debug")
    }
}
