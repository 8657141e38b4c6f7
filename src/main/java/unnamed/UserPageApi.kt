/*
 * Retrofit endpoints for a user's profile page, each returning an RxJava Observable: profile info
 * by uid, the works list paged by cursor, and a parameterless update call. Retrofit drops a null
 * uid or cursor from the query instead of sending it.
 */
package unnamed

import io.reactivex.Observable

import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.feed.RecommendWrapper
import com.renvozo.wide.framework.db.entity.userpage.UserInfo
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 个人主页相关Api请求
 */
interface UserPageApi {

    /**
     * 获取用户信息
     * @param uid 用户ID
     * */
    @GET("user/show.json")
    fun getUserInfo(@Query("uid") uid: String?): Observable<BaseResponse<UserInfo>>

    /**
     * 获取用户作品信息流
     * @param uid 需要查询的用户id
     * @param cursor 游标
     * */
    @GET("video/get_works")
    fun getUserWorks(@Query("uid") uid: String?, @Query("cursor") cursor: String?): Observable<BaseResponse<RecommendWrapper>>

    @GET("user/update")
    fun updateUser(): Observable<BaseResponse<Unit>>
}
