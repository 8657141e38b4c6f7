/*
 * Wraps one content view in a FrameLayout and switches between it and state layouts (empty, error,
 * loading, no network) that are inflated on first use, so that one of them is shown at a time. The
 * companion attachTo removes an activity's content child from its parent and puts a PLoadingView
 * in its place. It then registers that child as the content, keyed by its view id. Each show call
 * hides every cached child except the one asked for, and inflated layouts are cached by their
 * layout resource id. Retry and back listeners are bound only when an error or no-network layout
 * is inflated, so they must be set before that layout is first shown.
 */
package com.renvozo.wide.community.widget.loadindview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import unnamed.R
import unnamed.DefaultViewIds
import unnamed.LogUtil
import unnamed.keyIterator

class PLoadingView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
	private val inflater = LayoutInflater.from(context)
	/**
	 * Holds the content view under its view id and each inflated state view under its layout
	 * resource id, all in one key space.
	 */
	private val contentViews = SparseArray<View>()
	private var contentViewId = 0
	private val emptyViewId: Int
	private val errorViewId: Int
	private val loadingViewId: Int
	private val noNetworkViewId: Int
	private var retryClickListener: View.OnClickListener? = null
	private var backClickListener: View.OnClickListener? = null
	/**
	 * Stays -1 until showView first runs.
	 */
	private var currentViewId = -1

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

	companion object {
		private val defaultViews = DefaultViewIds()

		// Wraps the activity's content view in a PLoadingView.
		fun attachTo(activity: Activity): PLoadingView {
			val contentViewGroup = activity.findViewById<View>(android.R.id.content) as ViewGroup
			// Takes the first child of android.R.id.content, so setContentView must have run
			// first; otherwise the null check in attachTo(view) throws.
			val content = contentViewGroup.getChildAt(0)
			return attachTo(content)
		}

		private fun attachTo(view: View?): PLoadingView {
			if (view == null) throw RuntimeException("content view can not be null")
			val contentParent = view.parent
					as ViewGroup
			val lp = view.layoutParams
			val contentIndex = contentParent.indexOfChild(view)

			LogUtil.debug("dev", "PloadingView() called: removeView")
			// A view can have only one parent, so it is detached here before being added to the
			// wrapper.
			contentParent.removeView(view)

			val loadingView = PLoadingView(view.context)
			// Same index and layout params, so sibling order and sizing in the old parent stay as
			// they were.
			contentParent.addView(loadingView, contentIndex, lp)
			loadingView.addView(view)
			loadingView.setContentView(view)
			return loadingView
		}
	}

	init {
		// Each state layout comes from an XML attribute when one is set, else from the
		// DefaultViewIds defaults.
		val array = context.obtainStyledAttributes(attrs, R.styleable.PLoadingView, defStyleAttr, 0)
		emptyViewId = array.getResourceId(R.styleable.PLoadingView_emptyView, defaultViews.emptyViewId())
		errorViewId = array.getResourceId(R.styleable.PLoadingView_errorView, defaultViews.errorViewId())
		loadingViewId = array.getResourceId(R.styleable.PLoadingView_loadingView, defaultViews.loadingViewId())
		noNetworkViewId = array.getResourceId(R.styleable.PLoadingView_noNetworkView,
				defaultViews.noNetworkViewId())
		array.recycle()
	}

	private fun setContentView(view: View) {
		contentViewId = view.id
		contentViews.put(contentViewId, view)
	}

	fun showNoNetwork() {
		showView(noNetworkViewId)
	}

	fun showContent() {
		showView(contentViewId)
	}

	fun isNoNetworkShown(): Boolean {
		return currentViewId == noNetworkViewId
	}

	private fun showView(viewId: Int) {
		for (id in contentViews.keyIterator()) {
			if (id != viewId) {
				// The get never returns null here, because the loop iterates only keys that exist.
				contentViews.get(id).visibility = View.GONE
			}
		}
		currentViewId = viewId
		// On first showNoNetwork() the layout is inflated and added as GONE, then made VISIBLE
		// here.
		getOrInflateView(viewId).visibility = View.VISIBLE
	}

	private fun getOrInflateView(viewId: Int): View {
		if (contentViews.indexOfKey(viewId) >= 0) return contentViews.get(viewId)

		// Passing this with attachToRoot false lets the FrameLayout build layout params for the
		// view without adding it yet.
		val view = inflater.inflate(viewId, this, false)
		view.visibility = View.GONE
		addView(view)
		contentViews.put(viewId, view)

		if (viewId == errorViewId || viewId == noNetworkViewId) {
			val find = view.findViewById<View>(R.id.tv_retry_community)
			if (retryClickListener != null) {
				// Without a tv_retry_community child, a click anywhere on the layout retries.
				if (find != null) find.setOnClickListener(retryClickListener) else view.setOnClickListener(retryClickListener)
			}
			val findViewById = view.findViewById<View>(R.id.iv_common_back_community)
			if (backClickListener != null && findViewById != null) {
				findViewById.setOnClickListener(backClickListener)
			}
		}

		return view
	}

	/**
	 * Affects only error or no-network layouts inflated after this call.
	 */
	fun setOnRetryClickListener(onRetryClickListener: View.OnClickListener) {
		this.retryClickListener = onRetryClickListener
	}

	fun setOnBackClickListener(onBackClickListener: View.OnClickListener) {
		this.backClickListener = onBackClickListener
	}
}
