/*
 * Base fragment that can register itself with a hosting FrameworkActivity on attach and unregister
 * on detach, when a subclass allows it. Once registered, it supplies its priority and full-screen
 * state to the activity's back handling. It also caches view lookups until the view is destroyed
 * and drops pending main-thread handler work on destroy.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View

open class BaseFragment2 : Fragment() {

    private val handler = Handler(Looper.getMainLooper())
    private var viewCache: HashMap<Int, View?>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtil.debug(TAG, "onAttach() called with: context = [$context]")
        if (context is FrameworkActivity) {
            attachToHost(context)
        }
    }

    /**
     * Both attach overloads may fire for one attach, but addFragment skips a fragment already
     * listed, so it is registered once.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        LogUtil.debug(TAG, "onAttach() called with: activity = [$activity]")
        if (activity is FrameworkActivity) {
            attachToHost(activity)
        }
    }

    override fun onDetach() {
        super.onDetach()
        LogUtil.debug(TAG, "onDetach() called")
        (activity as? FrameworkActivity)?.let {
            detachFromHost(it)
        }
    }

    open fun isAttachAllowed(): Boolean {
        return false
    }

    open fun isFullScreen(): Boolean {
        return false
    }

    open fun getPriority(): Int {
        return -1
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    private fun attachToHost(activity: FrameworkActivity) {
        if (!isAttachAllowed()) {
            return
        }
        activity.addFragment(this)
    }

    private fun detachFromHost(activity: FrameworkActivity) {
        if (!isAttachAllowed()) {
            return
        }
        activity.removeFragment(this)
    }

    /**
     * Only non-null results are cached, so an id absent from the layout is searched again on each
     * call.
     */
    fun findCachedView(viewId: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        return cache[viewId] ?: view?.findViewById<View>(viewId)?.also { cache[viewId] = it }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {

        private const val TAG = "BaseFragment"

        private var lastTime = 0L

        /**
         * Uses one timestamp shared by all instances and always records the current time, so taps
         * spaced under the interval keep returning true.
         */
        fun isWithinThrottle(interval: Long): Boolean {
            val isFast = System.currentTimeMillis() - lastTime < interval
            lastTime = System.currentTimeMillis()
            return isFast
        }

        fun isClickThrottled(): Boolean {
            return isWithinThrottle(400L)
        }
    }
}
