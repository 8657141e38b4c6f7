/*
 * Base activity that hides the system bars when fullscreen is wanted, tracks paused state,
 * throttles clicks on a shared timestamp and caches view lookups. BaseFragment2 instances register
 * through addFragment and removeFragment. onBackPressed sorts them by priority and lets a
 * full-screen one swallow the press. Portrait resumes are counted, and the second one since the
 * last redirect starts OrientationActivity.
 */
package unnamed

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.renvozo.wide.framework.context.OrientationActivity
import java.util.Collections

open class FrameworkActivity : BaseActivity() {

    var isPaused = false
        private set
    private val tag: String = javaClass.simpleName
    private var fragmentList: MutableList<BaseFragment2>? = null
    private val fragmentComparator = FragmentPriorityComparator
    private var viewCache: HashMap<Int, View?>? = null
    private var portraitResumeCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (needsFullscreen()) {
            hideSystemUi()
        }
    }

    /**
     * Example: the first portrait resume raises the count to 1 and does nothing. The second raises
     * it to 2, launches OrientationActivity and resets the count to 0.
     */
    override fun onResume() {
        super.onResume()
        isPaused = false
        val config = resources.configuration
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.debug(tag, "orientation portrait start OrientationActivity to translate")
            portraitResumeCount++
            redirectToOrientation()
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus && needsFullscreen()) {
            hideSystemUi()
        }
    }

    /**
     * Records the time on every call, even one reported as fast. With 300 ms, taps 200 ms apart
     * return false, true, true.
     */
    fun isWithinInterval(interval: Long): Boolean {
        val isFast = System.currentTimeMillis() - lastClickTime < interval
        lastClickTime = System.currentTimeMillis()
        return isFast
    }

    /**
     * Advances the timestamp only when a call passes, so blocked taps do not extend the wait. With
     * 300 ms, taps 200 ms apart return false, true, false.
     */
    fun checkAndUpdateInterval(interval: Long): Boolean {
        val isFast: Boolean
        if (System.currentTimeMillis() - lastClickTime < interval) {
            isFast = true
        } else {
            lastClickTime = System.currentTimeMillis()
            isFast = false
        }
        return isFast
    }

    fun isFastClick(): Boolean {
        return isWithinInterval(300L)
    }

    fun hideSystemUi() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    /**
     * Does nothing below API 21.
     */
    fun setStatusBarColor(toColor: Int) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = toColor
        }
    }

    override fun onBackPressed() {
        if (ActivityUtils.isActivityInvalid(this)) {
            return
        }
        // Registered fragments get the back press first, highest priority first
        var shouldConsume = false
        fragmentList?.let {
            if (it.isNotEmpty()) {
                Collections.sort(it, fragmentComparator)
                for (i in 0 until it.size) {
                    if (it[i].isFullScreen()) {
                        shouldConsume = true
                        break
                    }
                }
            }
        }
        if (!shouldConsume) {
            super.onBackPressed()
        }
    }

    /**
     * Sorts by descending priority, with a null fragment treated as 0. Priorities -1, 5, 2 sort to
     * 5, 2, -1.
     */
    private object FragmentPriorityComparator : Comparator<BaseFragment2> {
        override fun compare(obj1: BaseFragment2?, obj2: BaseFragment2?): Int {
            return (obj2?.getPriority() ?: 0).compareTo(obj1?.getPriority() ?: 0)
        }
    }

    fun addFragment(fragment: BaseFragment2) {
        // The list is created on first registration, and the contains check keeps a fragment from
        // being listed twice.
        val list: MutableList<BaseFragment2> = fragmentList ?: ArrayList<BaseFragment2>(5).also {
            this.fragmentList = it
        }
        if (!list.contains(fragment)) {
            list.add(fragment)
        }
    }

    fun removeFragment(fragment: BaseFragment2) {
        fragmentList?.remove(fragment)
    }

    /**
     * Matches the exact class among the fragment manager's fragments, so subclasses of fragmentCls
     * do not count.
     */
    fun hasFragment(fragmentCls: Class<out BaseFragment2>): Boolean {
        for (fragment in supportFragmentManager.fragments) {
            if (fragment != null && fragment::class.java == fragmentCls) {
                return true
            }
        }
        return false
    }

    fun redirectToOrientation() {
        if (portraitResumeCount > 1) {
            val intent = Intent(this, OrientationActivity::class.java)
            startActivity(intent)
            portraitResumeCount = 0
        }
    }

    /**
     * A cached null counts as a miss, so an id not yet in the layout is looked up again on the
     * next call.
     */
    open fun findCachedView(viewId: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        val target = cache[viewId] ?: findViewById<View>(viewId).also { cache[viewId] = it }
        return target
    }

    open fun needsFullscreen(): Boolean {
        return true
    }

    companion object {

        /**
         * Shared by all instances and both interval checks, so a click in one activity can
         * throttle the next.
         */
        private var lastClickTime = 0L
    }
}
