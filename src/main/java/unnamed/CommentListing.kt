/*
 * Bundles a paged comment stream with load and refresh status, total comment count, and refresh
 * and retry actions.
 */
package unnamed

import android.arch.lifecycle.LiveData
import android.arch.paging.PagedList

data class CommentListing<T>(
        val pagedList: LiveData<PagedList<T>>,
        val loadStatus: LiveData<LoadStatus>,
        val refreshStatus: LiveData<LoadStatus>,
        val refresh: () -> Unit,
        val retry: () -> Unit,
        val commentAmount: LiveData<Long>
)
