/*
 * getMessageList returns a raw Retrofit Call with the unparsed body, which the caller must execute
 * or enqueue and parse itself. getVideoDetail returns an Observable of one parsed RecommendEntity.
 * Paths starting with a slash resolve from the host root.
 */
package unnamed

import retrofit2.Call

import io.reactivex.Observable

import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface MessageApi {

    /**
     * 获取消息列表
     * */
    @GET("/message/get_list.json")
    fun getMessageList(@Query("cursor") cursor: String?): Call<ResponseBody>

    /**
     * 视频详情
     * */
    @GET("/video/detail.json")
    fun getVideoDetail(@Query("video_id") videoId: String): Observable<BaseResponse<RecommendEntity>>

}
