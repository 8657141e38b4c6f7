/*
 * Base fragment that defers work until the page is both laid out and visible. loadData runs on
 * every view creation. onLazyLoad runs at most once per instance, from whichever of onViewCreated
 * or setUserVisibleHint completes the condition last. It also tracks paused state, throttles
 * clicks on a timestamp shared by all instances, and caches view lookups until the view is
 * destroyed.
 */
package unnamed

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.HashMap

abstract class LazyLoadFragment : Fragment() {

    private var viewCreated = false
    var dataLoaded = false
        private set
    private var viewCache: HashMap<Int, View?>? = null
    var isPaused = false
        private set

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), null)
    }

    /**
     * Example: a page created while not visible sets viewCreated, but nothing lazy runs yet. When
     * it becomes visible, this call triggers onLazyLoad.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            hideLoading()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        loadData()
        hideLoading()
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    private fun hideLoading() {
        // Runs the lazy load once, when the view exists and the page is visible
        if (userVisibleHint && viewCreated && !dataLoaded) {
            onLazyLoad()
            dataLoaded = true
        }
    }

    /**
     * Records the time on every call, so taps under 300 ms apart keep being reported as throttled.
     */
    fun isWithinThrottle(throttleMs: Long): Boolean {
        val isFast = System.currentTimeMillis() - lastClickTime < throttleMs
        lastClickTime = System.currentTimeMillis()
        return isFast
    }

    fun isClickThrottled(): Boolean {
        return isWithinThrottle(300L)
    }

    abstract fun loadData()

    abstract fun onLazyLoad()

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

        private var lastClickTime = 0L
    }
}
