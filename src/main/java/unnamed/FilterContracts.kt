/*
 * Declares the contracts between a filter page, its status view model and its filter source, with
 * no behavior of its own. The page side supplies a video path, lifecycle, player model and click
 * handling. The status side exposes observable text and progress plus LiveData for counts and
 * errors. The source emits Int values through an RxJava Observable.
 */
package unnamed

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LiveData
import android.databinding.ObservableField
import android.view.View
import io.reactivex.Observable

class FilterContracts {
    interface PageCallbacks {
        fun getVideoPath(): String
        fun getPageLifecycle(): Lifecycle
        fun getPageModel(): PlayerView
        fun onViewClick(view: View)
    }
    interface StatusViewModel {
        fun getStatus(): String
        fun getMessage(): ObservableField<String>
        fun getSubtitle(): ObservableField<String>
        fun getProgress(): ObservableField<Int>
        fun setProgress(progress: Int)
        fun setMaxProgress(maxProgress: Int)
        fun getCountLiveData(): LiveData<Int>
        fun showLoading()
        fun hideLoading()
        fun getErrorLiveData(): LiveData<String>
        fun retry()
    }
    interface FilterSource {
        fun observeFilters(): Observable<Int>
        fun runDemoFlow()
    }
}
