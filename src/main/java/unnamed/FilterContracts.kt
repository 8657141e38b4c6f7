package unnamed

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LiveData
import android.databinding.ObservableField
import android.view.View
import io.reactivex.Observable

class FilterContracts {
    /**
     * Contract for the page hosting the filter UI, which exposes its lifecycle and the model bound
     * to its views.
     */
    interface PageCallbacks {
        val title: String
        val lifecycle: Lifecycle
        val pageModel: PlayerView
        fun onViewClick(view: View)
    }
    /**
     * Bindable status, progress and error state. countLiveData and errorLiveData let observers
     * react to changes.
     */
    interface StatusViewModel {
        val status: String
        val message: ObservableField<String>
        val subtitle: ObservableField<String>
        val progress: ObservableField<Int>
        fun setProgress(progress: Int)
        fun setMaxProgress(maxProgress: Int)
        val countLiveData: LiveData<Int>
        fun showLoading()
        fun hideLoading()
        val errorLiveData: LiveData<String>
        fun retry()
    }
    /**
     * observeFilters emits one Int per extracted entry, as FilterRepository implements it.
     */
    interface FilterSource {
        fun observeFilters(): Observable<Int>
        fun runDemoFlow()
    }
}
