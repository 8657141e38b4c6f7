/*
 * Declares the two contracts of the aside module: a service used by the UI and a repository behind
 * it. The service passes results to an Observer bound to the caller's LifecycleOwner. The
 * repository returns LiveData that callers observe themselves. AsideRepositoryImpl returns the
 * same LiveData instance for a given category or feed on every call.
 */
package unnamed

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.Context
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.aside.AsideCategory
import com.renvozo.wide.framework.db.entity.aside.AsideInfo
import com.renvozo.wide.framework.model.MtLrcEntity
import java.util.ArrayList

/**
 * aside module contract
 * define interface for aside
 */

class AsideContracts {

    /**
     * Operations for the UI. Each observer-taking method delivers its data to the given Observer
     * under the given owner.
     */
    interface AsideService {

        fun loadLyrics(owner: LifecycleOwner, observer: Observer<List<LrcLine>>)

        fun getLrcEntries(): ArrayList<MtLrcEntity>

        fun applyAside(aside: AsideInfo)

        fun selectAside(aside: AsideInfo)

        fun clearSelection(aside: AsideInfo)

        fun loadAsideList(category: Int, owner: LifecycleOwner, observer: Observer<List<AsideInfo>>)

        fun observeCategories(): LiveData<List<AsideCategory>>

        fun downloadAside(context: Context, aside: AsideInfo)

        fun fetchProgress(owner: LifecycleOwner, observer: Observer<Pair<String, Int>>)

        fun fetchRange(owner: LifecycleOwner, observer: Observer<Pair<Int, Int>>)

        fun submitReport(aside: Int, owner: LifecycleOwner, observer: Observer<ErrorMsg>)

        fun fetchStatuses(owner: LifecycleOwner, observer: Observer<HashMap<String, Int>>)

        fun fetchCount(owner: LifecycleOwner, observer: Observer<Int>)

        fun sendAsideEvent(event1: Int, event2: Int)

        fun startDownload(url: String)

        fun removeLocal(url: String)

        fun getCurrentAside(): AsideInfo?

        fun getDefaultAside(): AsideInfo?
    }

    /**
     * Source for categories, aside lists and download state. AsideRepositoryImpl backs it with
     * in-memory LiveData, a local store and the network API.
     */
    interface AsideRepository {
        fun getAsideCategories(): LiveData<List<AsideCategory>>

        fun getAsideInfos(category: Int): LiveData<List<AsideInfo>>

        /**
         * Results are not returned. In AsideRepositoryImpl they are pushed into the LiveData that
         * getAsideInfos returns for the same category.
         */
        fun loadAsideInfos(category: Int, page: Int)

        /**
         * In AsideRepositoryImpl this per-category LiveData receives list load errors keyed by
         * category id. Key 0 also receives category load errors.
         */
        fun getDownloadError(category: Int): LiveData<ErrorMsg>

        fun getDownloadProgress(): LiveData<Pair<String, Int>>

        fun startDownload(url: String)

        fun markDownloaded(aside: AsideInfo)

        /**
         * Maps a resource URL to a status code. AsideRepositoryImpl re-emits the same map instance
         * on every change.
         */
        fun getDownloadStatus(): LiveData<HashMap<String, Int>>

        fun removeDownloadStatus(url: String)

        fun clearCache()
    }
}
