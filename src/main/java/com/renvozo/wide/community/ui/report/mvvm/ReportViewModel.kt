/*
 * Connects the report screen to a repository that exposes LiveData for the reason list, load
 * errors and submit responses. observeItems forwards the list and sends error messages to the view
 * callback. observeUser turns each submit response into a status value, 4 for success and 5 for
 * failure, and publishes it through its own LiveData. Requests pass straight through to the
 * repository.
 */
package com.renvozo.wide.community.ui.report.mvvm

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import com.renvozo.wide.community.api.ReportItem

import unnamed.LogUtil
import unnamed.ReportContract
import unnamed.ReportParams
import unnamed.ReportViewModelImpl

class ReportViewModel(view :ReportContract.StringCallback?, app:Application) : AndroidViewModel(app), ReportContract.ReportApiCallback {
    companion object {}

    private var view: ReportContract.StringCallback? = view
    private var repository: ReportContract.ReportViewModel2 = ReportViewModelImpl()
    /**
     * Holds the latest submit status that observeUser hands to the screen.
     */
    private val state = MutableLiveData<ReportParams>()
    override fun observeItems(owner: LifecycleOwner, observer: Observer<List<ReportItem>?>) {
        repository.reportItems.observe(owner, observer)
        // Uses the same lifecycle owner as the list observer; a null error or a null message is
        // ignored.
        repository.errorMsg.observe(owner, android.arch.lifecycle.Observer {
            LogUtil.debug("ReportViewModel", "observeReportReason Error called  = $it")
            if (view != null && it != null) {
                it.msg?.let {
                    view!!.onResult(it)
                }
            }
        })
    }

    override fun observeUser(owner: LifecycleOwner, observer: Observer<ReportParams?>) {
        repository.response.observe(owner, android.arch.lifecycle.Observer {
            if (it != null) {
                // A code of 0 means success. Any other code, such as 3, produces status 5 with
                // sortOrder 3 and the response message as reportContent.
                if (it.code  == 0) {
                    // report submitted successfully
                    state.value = ReportParams(4)
                } else {
                    // report failed
                    val params = ReportParams(5)
                    params.reportContent = it.msg
                    params.sortOrder = it.code
                    state.value=params
                }
            }
        })
        // The screen's observer receives only the status values derived above, not the raw
        // responses.
        state.observe(owner, observer)
    }

    override fun onRequest(reportType: Int) {
        repository.requestItems(reportType)
    }

    override fun onReport(reportType: Int, extraId: String, code: Int) {
        repository.submitReport(reportType, extraId, code)
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the screen reference so the view model, which can outlive the activity, does not
        // keep it alive.
        view = null
    }

    /**
     * Needed because the constructor takes a view callback that the default factory cannot supply.
     * create ignores modelClass and always builds a ReportViewModel, using an unchecked cast.
     */
    class ViewModelFactory(view: ReportContract.StringCallback, app:Application) : ViewModelProvider.Factory {
        private val view: ReportContract.StringCallback
        private val app:Application
        init {
            this.view = view
            this.app = app
        }

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ReportViewModel(view, app) as T
        }
    }

}
