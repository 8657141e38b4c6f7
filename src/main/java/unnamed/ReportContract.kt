/*
 * Groups the interfaces of the report feature. One is a view model that exposes report reasons,
 * errors and submit responses as LiveData. Another is a callback set for observing report
 * parameters and items and for starting requests and reports. The last is a one-method callback
 * for report text.
 */
package unnamed

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import com.renvozo.wide.community.api.ReportItem
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.ResponseMsg

class ReportContract {

    interface ReportViewModel2 {
        val reportItems: LiveData<List<ReportItem>>
        val errorMsg: LiveData<ErrorMsg>
        val response: LiveData<ResponseMsg>
        fun requestItems(reportType: Int)
        fun submitReport(reportType: Int, extraId: String, reasonId: Int)
    }

    interface ReportApiCallback {
        /**
         * These observers take nullable values, unlike the non-null LiveData types of the view
         * model above.
         */
        fun observeUser(lifecycleOwner: LifecycleOwner, observer: Observer<ReportParams?>)
        fun observeItems(lifecycleOwner: LifecycleOwner, observer: Observer<List<ReportItem>?>)
        fun onReport(reportType: Int, extraId: String, reasonId: Int)
        fun onRequest(reportType: Int)
    }

    interface StringCallback {
        fun onResult(reportContent: String)
    }

}
