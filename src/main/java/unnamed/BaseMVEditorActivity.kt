/*
 * Ties an activity's lifecycle to a player and to at most one registered LifecycleHandler, and
 * caches view lookups by id. onResume, onPause and onDestroy each call the abstract createPlayer()
 * again instead of keeping a reference. So every callback acts on whatever the subclass returns at
 * that moment, and a null result skips the player step.
 */
package unnamed

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import java.util.HashMap

abstract class BaseMVEditorActivity : FrameworkActivity(), ListenerRegistry {

    companion object {
        const val TAG = "BaseMVEditorActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ErrorReporter.debug(TAG, "onCreate $savedInstanceState")
    }

    override fun onResume() {
        ErrorReporter.debug(TAG, "onResume ")
        // The handler is updated before super.onResume() and the player resumes after it. onPause
        // reverses this order: the player is paused and the handler gets onDetach before
        // super.onPause().
        lifecycleHandler?.onUpdate(this@BaseMVEditorActivity)
        super.onResume()
        createPlayer()?.onResume()
    }

    override fun onPause() {
        ErrorReporter.debug(TAG, "onPause ")
        createPlayer()?.onPause(this@BaseMVEditorActivity)
        lifecycleHandler?.onDetach(this@BaseMVEditorActivity)
        super.onPause()
    }

    override fun onDestroy() {
        ErrorReporter.debug(TAG, "onDestroy ")
        super.onDestroy()
        // Runs after super.onDestroy(); the handler gets onAttach here, the same call that
        // unregisterHandler() makes.
        createPlayer()?.onDestroy()
        lifecycleHandler?.onAttach(this@BaseMVEditorActivity)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ErrorReporter.debug(TAG, "onConfigurationChanged->当前屏幕为方向为:${newConfig?.orientation}")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        lifecycleHandler?.onWindowFocusChanged(this@BaseMVEditorActivity, hasFocus)
    }

    private var lifecycleHandler: LifecycleHandler? = null

    /**
     * Keeps a single handler: a later call replaces the earlier one, and a null or a listener that
     * is not a LifecycleHandler clears the field through the safe cast.
     */
    override fun addListener(listener: LifecycleListener<*>?) {
        lifecycleHandler = listener as? LifecycleHandler
    }

    protected fun unregisterHandler() {
        lifecycleHandler?.onAttach(this@BaseMVEditorActivity)
    }

    abstract fun createPlayer(): MVEditor?
    private var viewCache: HashMap<Int, View?>? = null

    override fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(viewId)
        // A null lookup is stored too, but get also returns null for it, so an id with no view is
        // searched again on every call; a view found once is returned without another
        // findViewById.
        if (view == null) {
            view = findViewById(viewId)
            viewCache?.put(viewId, view)
        }
        return view
    }

}
