/*
 * Bundles a paged message list with its load, initial network load and refresh status streams,
 * plus refresh and retry actions. Of the two actions, only retry is public.
 */
package unnamed

import android.arch.lifecycle.LiveData
import android.arch.paging.PagedList

data class MessageListing<T>(
        val pagedList: LiveData<PagedList<T>>,
        val loadStatus: LiveData<LoadStatus>,
        private val netInitialLoadStatus: LiveData<LoadStatus>,
        /**
         * 刷新动画
         */
        val refreshStatus: LiveData<LoadStatus>,
        /**
         * 对应下拉和上拉
         */
        private val refresh: () -> Unit,
        /**
         * 对应加载失败的点击重试
         */
        val retry: () -> Unit
)
