/*
 * Retrofit endpoints for voiceover copy, each returned as an RxJava Observable: the category list,
 * one page of entries for a category id, and a download from any absolute URL.
 */
package unnamed

import io.reactivex.Observable

import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.aside.AsideCategory
import com.renvozo.wide.framework.db.entity.aside.AsideInfo
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface AsideApi {

    /**
     * 获取文案分类名称
     * */
    @GET("voiceover/get_category")
    fun getVoiceoverCategories(): Observable<BaseResponse<List<AsideCategory>>>

    /**
     * 获取文案列表
     *
     * @param categoryId 文案分类ID
     * @param page 页码
     * */
    @GET("voiceover/get_list")
    fun getVoiceoverList(@Query("category_id") categoryId: Int, @Query("page") page: Int): Observable<BaseResponse<List<AsideInfo>>>

    /**
     * 下载文件
     *
     * @param url 文件链接
     * */
    @GET
    @Streaming
    fun downloadUrl(@Url url: String): Observable<ResponseBody>
}
