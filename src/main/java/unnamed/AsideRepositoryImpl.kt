/*
 * Keeps aside categories, per-category aside lists, load errors and download state in LiveData
 * that lives as long as the repository. Each getter first emits what the local store holds, read
 * on the io scheduler and delivered on the main thread. It then calls the network API, whose
 * success replaces the LiveData value and is saved back to the store in the background. Downloads
 * are tracked by ProgressManager listeners keyed by URL. These feed a LiveData of (url, percent)
 * and a shared map from URL to status. Results or errors for a category are kept only if that
 * category's LiveData already exists; otherwise they are dropped.
 */
package unnamed

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.aside.AsideCategory
import com.renvozo.wide.framework.db.entity.aside.AsideInfo
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import me.jessyan.progressmanager.ProgressListener
import me.jessyan.progressmanager.ProgressManager
import me.jessyan.progressmanager.body.ProgressInfo

class AsideRepositoryImpl : AsideContracts.AsideRepository {

    /**
     * Returns the same categoriesLiveData on every call. Cached categories are emitted first when
     * the store has any, and the network result then replaces them.
     */
    override fun getAsideCategories(): LiveData<List<AsideCategory>> {
        Observable.create(CategoryLoader)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<List<AsideCategory>> {
                override fun accept(t: List<AsideCategory>) {
                    categoriesLiveData.value = t
                }
            })
        val call = mApiservice.getVoiceoverCategories()
        RequestHelper.subscribeUi(call, object : ResponseHandler<List<AsideCategory>> {
            override fun onSuccess(result: List<AsideCategory>) {
                categoriesLiveData.value = result
                saveCategories(result)
            }

            override fun onEmpty() {}

            override fun onError(errorMsg: ErrorMsg) {
                // Category errors go under key 0, so they reach observers only after
                // getDownloadError(0) has created that entry.
                errorLiveDataById[0]?.value = errorMsg
            }
        })
        return categoriesLiveData
    }

    /**
     * Creates the LiveData for this category on first use, so repeated calls return the same
     * instance. It then emits the cached page 1 and requests page 1 from the network.
     */
    override fun getAsideInfos(category: Int): LiveData<List<AsideInfo>> {
        if (!infoLiveDataByCategory.containsKey(category)) {
            infoLiveDataByCategory[category] = MutableLiveData()
        }
        Observable.create(InfoLoader(category))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<List<AsideInfo>> {
                override fun accept(t: List<AsideInfo>) {
                    infoLiveDataByCategory[category]?.value = t
                }
            })
        loadAsideInfos(category, 1)
        return infoLiveDataByCategory[category]!!
    }

    /**
     * Each successful page replaces the category's list rather than appending to it. For example,
     * loading page 2 shows only the items of page 2. Only page 1 clears the stored list before
     * saving (see InfoSaver).
     */
    override fun loadAsideInfos(category: Int, page: Int) {
        val call = mApiservice.getVoiceoverList(category, page)
        RequestHelper.subscribeUi(call, object : ResponseHandler<List<AsideInfo>> {
            override fun onSuccess(result: List<AsideInfo>) {
                infoLiveDataByCategory[category]?.value = result
                saveInfos(category, page, result)
                // A category with an empty first page is removed from the shown categories.
                if (result.isEmpty() && page == 1)  // filter the empty category and update view
                    // The other categories keep their order. If the categories have not loaded
                    // yet, the value stays null.
                    categoriesLiveData.value = categoriesLiveData.value?.filter {
                        it.id != category
                    }
            }

            override fun onError(errorMsg: ErrorMsg) {
                errorLiveDataById[category]?.value = errorMsg
            }

            override fun onEmpty() {
            }
        })
    }

    /**
     * Writes status 205 for this URL, then re-emits the whole map, so observers see the status of
     * every URL.
     */
    override fun markDownloaded(aside: AsideInfo) {
        downloadStatuses[aside.resource_url] = 205
        // LiveData setValue notifies observers on every call, even when the same map instance is
        // set again.
        statusLiveData.value = downloadStatuses
    }

    override fun getDownloadProgress(): LiveData<Pair<String, Int>> {
        return downloadLiveData
    }

    /**
     * Emits (url, 0) at once, then registers a listener for this URL that emits each reported
     * percent. A failure writes status 204 for the URL. Success does not change the status here;
     * markDownloaded does that.
     */
    override fun startDownload(url: String) {
        downloadLiveData.value = Pair(url, 0) // first set is 0
        ProgressManager.getInstance()
            .addResponseListener(url, object : ProgressListener {
                override fun onProgress(progressInfo: ProgressInfo?) {
                    if (progressInfo != null) {
                        downloadLiveData.value = Pair(url, progressInfo.percent)
                    }
                }

                override fun onError(id: Long, e: Exception?) {
                    if (e != null) {
                        LogUtil.logThrowable(
                                "aside : $id download fail", e)
                    }
                    downloadStatuses[url] = 204
                    statusLiveData.value = downloadStatuses
                }
            })
        // Refresh the percentage every 200 milliseconds
        ProgressManager.getInstance().setRefreshTime(200)
    }

    /**
     * Observers are not notified, but the map they hold is the same instance and already lacks the
     * entry.
     */
    override fun removeDownloadStatus(url: String) {
        downloadStatuses.remove(url)
    }

    /**
     * Creates one error LiveData per key on first request, so later calls return the same
     * instance.
     */
    override fun getDownloadError(category: Int): LiveData<ErrorMsg> {
        if (!errorLiveDataById.containsKey(category))
            errorLiveDataById[category] =
                MutableLiveData()
        return errorLiveDataById[category]!!
    }

    override fun getDownloadStatus(): LiveData<HashMap<String, Int>> {
        return statusLiveData
    }

    /**
     * Drops the per-category list and error LiveData. Later getAsideInfos or getDownloadError
     * calls create fresh instances, and observers of the old ones get no more updates. Categories
     * are reset to null. Download progress and statuses are kept.
     */
    override fun clearCache() {
        infoLiveDataByCategory.clear()
        errorLiveDataById.clear()
        categoriesLiveData.value = null
    }

    /**
     * Writes the categories to the store on the io scheduler. Completion is ignored.
     */
    private fun saveCategories(
        categories: List<AsideCategory>
    ) {
        Completable.create(CategorySaver(categories))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NoOpCallback)
    }

    /**
     * Writes one page to the store on the io scheduler. Page 1 replaces the category's stored
     * asides, and later pages are added.
     */
    private fun saveInfos(
        category: Int,
        page: Int,
        infos: List<AsideInfo>
    ) {
        Completable.create(InfoSaver(page, category, infos))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NoOpAction)
    }

    // which category have what aside shows on page
    private val infoLiveDataByCategory =
        HashMap<Int, MutableLiveData<List<AsideInfo>>>()
    // all categories
    private val categoriesLiveData = MutableLiveData<List<AsideCategory>>()
    // load errors by category id
    private val errorLiveDataById =
        HashMap<Int, MutableLiveData<ErrorMsg>>()
    // the latest download percent
    private val downloadLiveData = MutableLiveData<Pair<String, Int>>()
    // use status to check the aside state, including success or failure
    private val statusLiveData = MutableLiveData<HashMap<String, Int>>()
    // download status by url
    private val downloadStatuses = HashMap<String, Int>()
    // production of category or voiceover list
    private val mApiservice: AsideApi by lazy(ApiServiceProvider)
}
