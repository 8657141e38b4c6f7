package unnamed

/**
 * The layouts a PLoadingView shows for each state when its attributes name none.
 */
class DefaultViewIds {
    fun emptyViewId() = R.layout.layout_empty_framework

    fun errorViewId() = R.layout.layout_common_network_error_community

    fun loadingViewId() = R.layout.layout_loading_framework

    /**
     * Having no network shows the same layout as an error.
     */
    fun noNetworkViewId() = R.layout.layout_common_network_error_community
}
