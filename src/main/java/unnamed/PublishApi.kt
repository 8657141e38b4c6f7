package unnamed

import io.reactivex.Observable

import com.renvozo.wide.community.ui.publish.model.PublishResult
import com.renvozo.wide.framework.db.entity.BaseResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Publishes a video. Every field is sent form-encoded, and the caller must supply all of them.
 */
interface PublishApi {

    /**
     * 视频发布
     * @param title 视频标题
     * @param videoUrl 视频地址
     * @param coverUrl 视频封面
     * @param width 视频宽度
     * @param height 视频高度
     * @param duration 视频时长
     * @param voiceoverId 文案id
     */
    @FormUrlEncoded
    @POST("video/create")
    fun createVideo(
        @Field("title") title: String,
        @Field("video_url") videoUrl: String,
        @Field("cover_url") coverUrl: String,
        @Field("width") width: Int,
        @Field("height") height: Int,
        @Field("duration") duration: Int,
        @Field("voiceover_id") voiceoverId: Int
    ): Observable<BaseResponse<PublishResult>>
}
