/*
 * Lays a full-screen network error view over the activity's content root when asked, removes it
 * again on request, and caches findViewById lookups by id. showNetworkErrorView inflates the error
 * layout once, wires its back and retry images, and attaches it to android.R.id.content.
 * hideNetworkErrorView detaches it only if an earlier show attached it. The inflated view and the
 * content root are kept across calls, so repeated show and hide cycles reuse the same view.
 * Subclasses override onRetryClicked to react to the retry image.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import java.util.HashMap

public open class BaseNetworkErrorActivity : FrameworkActivity() {
    /**
     * Set only when show attaches the view. Hide checks it first and always clears it.
     */
    private var errorViewAdded: Boolean = false
    var mErrorView: View? = null
    private var contentView: ViewGroup? = null
    open fun showNetworkErrorView() {
        if (mErrorView == null) {
            val inflater = layoutInflater
            // Inflated with a null parent, so the layout root's layout_* attributes are not
            // applied. Sizing comes from the defaults that addView uses.
            mErrorView = inflater.inflate(R.layout.layout_common_network_error_community, null)
            contentView = window.decorView.findViewById(android.R.id.content)
            
            mErrorView!!.findViewById<ImageView>(R.id.iv_common_back_community)!!
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        finish()
                    }
                })
            mErrorView!!.findViewById<ImageView>(R.id.iv_network_error_common_community)!!
                .setOnClickListener {
                    onRetryClicked()
                }
            // Giving the background a listener makes it clickable, so taps on empty areas are
            // consumed and don't reach the content underneath.
            mErrorView!!.setOnClickListener(NoOpClickListener)
        }
        contentView?.let {
            // Without this guard, a second show would add a view that already has a parent, which
            // Android rejects with an exception.
            if (it!!.indexOfChild(mErrorView!!) == -1) {    // 当前 View 没有在布局树中, 进行添加
                it.addView(mErrorView)
                errorViewAdded = true
            }
        }
    }
    
    /**
     * Empty hook that the retry image calls. Override it to reload.
     */
    open fun onRetryClicked() {
    
    }
    
    open fun hideNetworkErrorView() {
        // If show never attached the view, nothing is removed, but the flag is still reset below.
        if (errorViewAdded) {
            contentView?.let {
                if (mErrorView != null) {
                    if (it.indexOfChild(mErrorView) != -1) {
                        LogUtil.debug("cpy", "hideNetworkErrorView() called: remove errorView")
                        it.removeView(mErrorView)
                    }
                }
            
                
            }
        }
        errorViewAdded = false
    }
    private var viewCache2: HashMap<Int, View?>? = null
    /**
     * The map is created lazily. A null lookup result is stored but treated as a miss, so an id
     * that doesn't exist is looked up again on every call.
     */
    override fun findCachedView(id: Int): View? { // 避免多次调用 findViewById
        if (viewCache2 == null) {
            viewCache2 = HashMap()
        }
        var view = viewCache2!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache2!![id] = view
        }
        return view
    }
}
