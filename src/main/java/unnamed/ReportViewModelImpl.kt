/*
 * Implements the report view model on top of a ReportApi service, which is created through
 * ApiManager on first use. Each method starts a request through RequestHelper.subscribeUi and
 * writes the handler's outcome to a private MutableLiveData. Callers see that data only through
 * the read-only LiveData properties. Loading reasons fills reportItems on success or errorMsg on
 * error. Submitting a report answers on response in both cases, so one observer sees success and
 * failure. Empty results change nothing.
 */
package unnamed

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.renvozo.wide.community.api.ReportItem
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.ResponseMsg

internal class ReportViewModelImpl : ReportContract.ReportViewModel2 {

    /**
     * Built lazily, so creating the view model makes no service until the first request.
     */
    private val mReportApi: ReportApi by lazy {
        ApiManager.instance.createService(ReportApi::class.java)
    }

    private val reportItemsLiveData = MutableLiveData<List<ReportItem>>()
    private val errorLiveData = MutableLiveData<ErrorMsg>()
    private val responseLiveData = MutableLiveData<ResponseMsg>()

    override val reportItems: LiveData<List<ReportItem>>
        get() = reportItemsLiveData

    override val errorMsg: LiveData<ErrorMsg>
        get() = errorLiveData

    override val response: LiveData<ResponseMsg>
        get() = responseLiveData

    override fun requestItems(reportType: Int) {
        RequestHelper.subscribeUi(mReportApi.getReportReasons(reportType),
                object : ResponseHandler<List<ReportItem>> {
                    override fun onSuccess(result: List<ReportItem>) {
                        // Sets value rather than posting it, so this handler must run on the main
                        // thread.
                        reportItemsLiveData.value = result
                    }

                    override fun onError(errorMsg: ErrorMsg) {
                        errorLiveData.value = errorMsg
                    }

                    // An empty result leaves reportItems and errorMsg untouched, so their
                    // observers get no callback.
                    override fun onEmpty() {
                    }
                })
    }

    override fun submitReport(reportType: Int, extraId: String, reasonId: Int) {
        RequestHelper.subscribeUi(mReportApi.createReport(reportType, extraId, reasonId),
                object : ResponseHandler<Any> {
                    override fun onSuccess(result: Any) {
                        val msg = ResponseMsg()
                        // Code 0 marks success for observers of response. Errors reach the same
                        // LiveData as a ResponseMsg built from the ErrorMsg.
                        msg.code = 0
                        responseLiveData.value = msg
                    }

                    override fun onError(errorMsg: ErrorMsg) {
                        val msg = ResponseMsg(errorMsg)
                        responseLiveData.value = msg
                    }

                    override fun onEmpty() {
                    }

                })
    }

    companion object {}
}
