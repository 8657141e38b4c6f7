/*
 * Retrofit endpoints returned as RxJava Observables. They cover the recommendation feed and a
 * user's works, both paged by cursor into a RecommendWrapper, plus video action reports, video
 * deletion and the unread message count.
 */
package unnamed

import io.reactivex.Observable

import com.renvozo.wide.community.ui.feed.viewmodel.MessageCountEntity
import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.feed.RecommendWrapper
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit leaves a null cursor or progress out of the request entirely rather than sending it
 * empty. The two POST calls are form-encoded, and their responses carry only Unit as payload.
 */
interface FeedApi {

    /**
     * 获取推荐信息流
     * @param cursor 游标
     * */
    @GET("feed/recommend")
    fun getRecommendFeed(@Query("cursor") cursor: String?): Observable<BaseResponse<RecommendWrapper>>

    /**
     * 获取用户作品信息流
     * @param uid 需要查询的用户id
     * @param cursor 游标
     * */
    @GET("video/get_works")
    fun getUserWorks(@Query("uid") uid: String, @Query("cursor") cursor: String?): Observable<BaseResponse<RecommendWrapper>>

    /**
     * 视频行为上报
     * */
    @FormUrlEncoded
    @POST("video/action")
    fun postVideoAction(@Field("type") type: String, @Field("video_id") videoId: String, @Field("progress") progress: Float?): Observable<BaseResponse<Unit>>

    /**
     * 删除视频
     * */
    @FormUrlEncoded
    @POST("video/destroy")
    fun deleteVideo(@Field("video_id") videoId: String): Observable<BaseResponse<Unit>>

    /**
     * 获取用户消息未读数
     * */
    @GET("user/unread_count")
    fun getUnreadCount(): Observable<BaseResponse<MessageCountEntity>>
}
