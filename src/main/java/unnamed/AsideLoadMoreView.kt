/*
 * Gives the layout and the loading, end and fail view ids that the aside list's load-more footer
 * shows.
 */
package unnamed

import com.chad.library.adapter.base.loadmore.LoadMoreView

class AsideLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.layout_alpha_load_more_view_aside_community
    override fun getLoadingViewId(): Int = R.id.fl_load_more_loading_aside_community
    override fun getLoadEndViewId(): Int = R.id.fl_load_more_end_aside_community
    override fun getLoadFailViewId(): Int = R.id.fl_load_more_fail_aside_community
}
