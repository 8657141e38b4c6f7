/*
 * Retrofit endpoints for reporting content: they fetch the reasons offered for a report type and
 * submit a report.
 */
package unnamed

import io.reactivex.Observable

import com.renvozo.wide.community.api.ReportItem
import com.renvozo.wide.framework.db.entity.BaseResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ReportApi {

    /**
     * 获取举报原因列表
     */
    @GET("report/reasons")
    fun getReportReasons(@Query("report_type") reportType: Int): Observable<BaseResponse<List<ReportItem>>>

    /**
     * Sends type, extra_id and reason_code as form fields. The response payload is typed Any, so
     * callers get no typed result.
     */
    @FormUrlEncoded
    @POST("report/create")
    fun createReport(@Field("type") type: Int, @Field("extra_id") extraId: String, @Field("reason_code") reasonCode: Int): Observable<BaseResponse<Any>>
}
