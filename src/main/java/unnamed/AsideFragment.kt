/*
 * Shows one category of asides as a four-column grid that loads page by page, and handles playing,
 * downloading and opening them. loadData reads the category from the arguments written by
 * newInstance, gets the view model scoped to the activity and builds the adapter; onLazyLoad then
 * uses both to register observers for the list, errors, progress and statuses. Page 1 replaces the
 * adapter data and later pages are appended, while isLoading keeps a second request from starting
 * before a result or error comes back. Item clicks download missing resources or pass ready ones
 * to downloadAside, and the fetchRange observer moves palyState between the two ids it receives.
 */
package unnamed

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.renvozo.wide.community.ui.aside.adapter.AsideAdapter
import com.renvozo.wide.community.ui.aside.viewmodel.AsideViewModel
import com.renvozo.wide.framework.db.entity.aside.AsideInfo
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.framework.moduleprotocal.ModuleVideoToolInterface

/**
 * describe      旁白
 */
class AsideFragment : LazyLoadFragment() {
    private var categoryName: String? = null
    /**
     * Assigned in setupRecyclerView; observers and DownloadProgressObserver reach it with ?. so
     * they do nothing while it is null.
     */
    internal var adapter: AsideAdapter? = null
    /**
     * Assigned in loadData; any earlier read of this lateinit field throws.
     */
    internal lateinit var viewModel: AsideContracts.AsideService
    /**
     * True while a page request is outstanding. The list and error observers clear it, and the
     * load-more listener and setUserVisibleHint check it before requesting.
     */
    private var isLoading: Boolean = false
    /**
     * The list observer compares this with 1 to choose between replacing and appending data.
     */
    private var page = 1
    /**
     * The load-more listener requests another page only while the item count is a whole multiple
     * of this.
     */
    private val pageSize = 25
    /**
     * Stays -1 when there are no arguments, and onLazyLoad then registers nothing.
     */
    private var categoryId = -1

    override fun getLayoutId(): Int = R.layout.fragment_aside_community

    override fun loadData() {
        if (arguments != null) {
            categoryName = arguments!!.getString("category_name")
            categoryId = arguments!!.getInt("category_id")
        }
        // The view model is scoped to the activity, so every AsideFragment in the same activity
        // shares one instance.
        viewModel = ViewModelProviders.of(activity!!,
                AsideViewModel.Factory(AppContext.getApplication()))
                .get(AsideViewModel::class.java)
        LogUtil.debug("AsideFragment",
                "initView ViewModel=${viewModel.identityHash()}")
        // Starts again at page 1 and marks a request as pending before any list arrives, so
        // load-more and setUserVisibleHint hold off meanwhile.
        page = 1
        isLoading = true
        // The fragment's view must already exist here; each !! throws otherwise.
        setupRecyclerView(view!!.findViewById<RecyclerView>(R.id.rv_aside_community)!!)
    }

    override fun onLazyLoad() {
        if (categoryId == -1) {
            return
        }
        viewModel.run {
            loadAsideList(categoryId, this@AsideFragment,
                    Observer { asideListResponse ->
                        isLoading = false
                        // For page 1, every item equal to the current aside first takes its
                        // palyState, so that state survives the full replacement of the data.
                        if (page == 1) {
                            asideListResponse?.run {
                                getCurrentAside()?.let { currentAside ->
                                    this.filter {
                                        it == currentAside
                                    }
                                            .forEach {
                                                it.palyState = currentAside.palyState
                                            }
                                }
                                this@AsideFragment.adapter?.setNewData(this.toMutableList())
                            }
                        } else {
                            // For later pages the loading footer stops. An empty page ends paging
                            // with the end view, and a non-empty one is appended.
                            this@AsideFragment.adapter?.loadMoreComplete()
                            asideListResponse?.run {
                                if (asideListResponse.isEmpty()) {
                                    this@AsideFragment.adapter?.loadMoreEnd(true)
                                } else {
                                    this@AsideFragment.adapter?.addData(this)
                                }
                            }
                        }
                    })

            // On error the pending flag is cleared so paging can retry, the footer shows its fail
            // view, and the message is shown as a toast.
            submitReport(categoryId, this@AsideFragment, Observer { errorMsg ->
                this@AsideFragment.isLoading = false
                this@AsideFragment.adapter?.loadMoreFail()
                ToastUtils.show(errorMsg?.msg)
            })
            // One progress update arrives as a pair, passed on as first and second to the adapter.
            fetchProgress(this@AsideFragment, Observer { responsePair ->
                responsePair?.run {
                    this@AsideFragment.adapter?.updateDownloadProgress(responsePair.first,
                            responsePair.second)
                }
            })
            // Status maps go to DownloadProgressObserver, which updates each entry and later
            // removes it.
            fetchStatuses(this@AsideFragment,
                    DownloadProgressObserver(this@AsideFragment))
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Once data has loaded, becoming visible with an empty list and no pending request asks
        // for page 1 again.
        if (dataLoaded) {
            adapter?.run {
                if (data?.isEmpty() == true && !this@AsideFragment.isLoading) {
                    viewModel.sendAsideEvent(categoryId, 1)
                    this@AsideFragment.isLoading = true
                }
            }
        }
    }

    private fun setupRecyclerView(recyclerView: RecyclerView) {

        val layoutManager = GridLayoutManager(activity, 4)
        recyclerView.layoutManager = layoutManager
        val adapter = AsideAdapter()
        adapter.run {
            bindToRecyclerView(recyclerView)
            disableLoadMoreIfNotFullPage()
            setEnableLoadMore(true)
            openLoadAnimation(BaseQuickAdapter.ALPHAIN)
            setLoadMoreView(AsideLoadMoreView())
            setOnLoadMoreListener({
                val totalSize = adapter.data.size
                // Example: with 50 items, 50 % 25 is 0, so page = 50 / 25 + 1 = 3 is requested.
                // With 43 items the last page was short, so the else branch ends paging.
                if (!this@AsideFragment.isLoading && totalSize % pageSize == 0) {
                    // Full pages so far, request the next one
                    this@AsideFragment.isLoading = true
                    page = totalSize / pageSize + 1
                    viewModel.sendAsideEvent(categoryId, page)
                } else {
                    adapter.loadMoreEnd(true)
                }
            }, recyclerView)
            setOnItemChildClickListener { adapter, _, position ->
                val asideInfo = adapter.data[position] as AsideInfo
                // Only an item whose resource is ready is acted on. With palyState 1 it first goes
                // to downloadAside. The camera screen then opens with its id, mp3 path, duration,
                // the view model's lrc entries and its filter, using 0 when filter is null.
                if (AsideResourceUtil.isResourceReady(asideInfo)) {
                    if (asideInfo.palyState == 1) {
                        viewModel.downloadAside(activity!!, asideInfo)
                    }
                    val moduleVideoTool = ModuleManager.getInstance().get(ModuleVideoToolInterface::class.java)
                    moduleVideoTool.gotoCameraActivity(activity!!,
                            AsideEffectEntity(
                                    asideInfo.id,
                                    asideInfo.getMp3Path { AsideResourceUtil.getMp3Path(it) },
                                    asideInfo.getAsideDuration(),
                                    viewModel.getLrcEntries(),
                                    asideInfo.filter ?: 0
                            ),
                            false)
                    Analytics2.logEvent("NarraSelect", "旁白", asideInfo.id.toString())
                }
            }
            // A click goes through only when it is not throttled, and only inside the storage
            // check's callback.
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
                if (!isClickThrottled()) {
                    activity?.run {
                        StorageSpaceGuard.checkStorageSpace(this) {
                            val item = adapter.data[position] as AsideInfo
                            handleItemClick(item, position)
                        }
                    }
                }
            }
        }
        this.adapter = adapter
        // The pair holds two ids, and each item whose id matches either one goes through
        // updatePlayState. An item matching the second id that lies outside the visible range also
        // gets viewState 0, so it is set up again when it is bound.
        viewModel.fetchRange(this, Observer { rangePair ->
            this@AsideFragment.adapter?.run {
                data.forEachIndexed { position, data ->
                    val id = data.id
                    if (rangePair != null && (id == rangePair.first || id == rangePair.second)) {
                        //资源刷新
                        if (data.id == rangePair.second) {
                            //临界的position不可见了,只需要把state设为0，在onBindViewHolder时会自动初始化
                            if (position < layoutManager.findFirstVisibleItemPosition() ||
                                    position > layoutManager.findLastVisibleItemPosition()) {
                                (this.data[position] as AsideInfo).viewState = 0
                            }
                        }
                        updatePlayState(rangePair.first, rangePair.second, data, position)
                    }
                }
            }
        })
    }

    /**
     * When both ids are equal, palyState toggles: 1 becomes 2, and any other value becomes 1.
     * Otherwise the item with the first id gets palyState 1 and download true, and any other item
     * gets 0. Example: from 5 to 7 sets item 5 to 1 and item 7 to 0.
     */
    private fun updatePlayState(fromPlayId: Int?, toPlayId: Int?, data: AsideInfo, position: Int) {
        if (fromPlayId == toPlayId) {
            if (data.palyState == 1) {
                data.palyState = 2
            } else {
                data.palyState = 1
            }
        } else {
            val id = data.id
            if (fromPlayId == null || id != fromPlayId) {
                data.palyState = 0
            } else {
                data.palyState = 1
                data.download = true
            }
        }
        adapter?.notifyItemChanged(position)
    }

    private fun handleItemClick(item: AsideInfo, position: Int) {

        // A ready resource goes straight to downloadAside. Otherwise a non-zero palyState is reset
        // to 0 and applied, and the download starts only when the network is available. The click
        // is logged in every case.
        viewModel.clearSelection(item)
        if (AsideResourceUtil.isResourceReady(item)) {
            viewModel.downloadAside(activity!!, item)
        } else {
            if (item.palyState != 0) {
                item.download = false
                item.palyState = 0
                viewModel.applyAside(item)
            }
            if (NetworkUtils.isNetworkAvailable(activity)) {
                downloadItem(item, position)
            } else {
                ToastUtils.show(getString(R.string.network_connect_lost_framenwork))
            }
        }
        Analytics2.logEvent("NarraClick", "旁白", item.id.toString())
    }

    private fun downloadItem(asideInfo: AsideInfo, position: Int) {
        val tvDownloadPercent = adapter?.getViewByPosition(position,
                R.id.tv_item_download_percent_aside_community)
        // A non-null tag on this row's percent view stops another download from being started.
        if (tvDownloadPercent?.tag != null) return
        // The block selects the aside, but only while the adapter exists. When this is the default
        // aside and the fragment is not paused, it also passes the aside to downloadAside.
        AsideResourceUtil.download(
                asideInfo,
                block = {
                    if (adapter != null) {
                        viewModel.selectAside(asideInfo)
                        if (asideInfo == viewModel.getDefaultAside() && !isPaused) {
                            //下载完成直接播放,只播放默认
                            viewModel.downloadAside(activity!!, asideInfo)
                        }
                    }
                })
        viewModel.startDownload(asideInfo.resource_url)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * The keys written here are the ones loadData reads, and the pager adapter uses
         * category_id as each page's item id.
         */
        fun newInstance(title: String,
                        id: Int): AsideFragment {
            val fragment = AsideFragment()
            val bundle = Bundle()
            bundle.putString("category_name", title)
            bundle.putInt("category_id", id)
            fragment.arguments = bundle
            return fragment
        }
    }

}
