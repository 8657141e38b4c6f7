/*
 * Retrofit interface for feedback: a paged GET of the conversation and a form-encoded POST that
 * sends new content as the content field. Callers that omit pageSize send count=20.
 */
package unnamed

import io.reactivex.Observable

import com.renvozo.wide.community.ui.feedback.model.FeedbackConversationResponse
import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FeedbackApi {
    @GET("feedback/conversation")
    fun getConversation(@Query("page") page: Int, @Query("count") pageSize: Int = 20): Observable<BaseResponse<FeedbackConversationResponse>>

    @FormUrlEncoded
    @POST("feedback/create")
    fun createFeedback(@Field("content") content: String): Observable<BaseResponse<FeedbackMsg>>


}
