package unnamed

import android.app.Activity

/**
 * Checks on an activity's state before work that needs a live window.
 */
object ActivityUtils {

    /**
     * Also true for null, so callers need no separate null check.
     */
    @JvmStatic
    fun isActivityInvalid(activity: Activity?): Boolean =
            activity == null || activity.isFinishing || activity.isDestroyed

    /** Logs the page that an activity shows, under the activity's name. */
    @JvmStatic
    fun recordPage(activity: Activity, page: String) = LogUtil.debug(activity.javaClass.simpleName, "page $page")
}
