package unnamed

import retrofit2.Call

import io.reactivex.Observable

import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.comment.CommentCreateMsg
import com.renvozo.wide.framework.db.entity.comment.CommentResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 评论相关Api请求
 */
interface CommentApi {

    /**
     * 获取评论/回复列表
     * @param replyCommentId 回复的评论id
     * @param cursor 游标
     * @param videoId 视频id
     * */
    @GET("/comment/get_list.json")
    fun getComments(@Query("video_id") videoId: String?, @Query("reply_comment_id") replyCommentId: String?,
                    @Query("cursor") cursor: String?): Call<BaseResponse<CommentResponse>>

    /**
     * 点赞
     * */
    @FormUrlEncoded
    @POST("/comment/like.json")
    fun likeComment(@Field("comment_id") commentId: String, @Field("is_cancel") isCancel: Int): Observable<BaseResponse<Any>>

    /**
     * 发表评论 or 回复
     * @param videoId 视频id
     * @param content 评论内容
     * @param parentId 父id
     * */
    @FormUrlEncoded
    @POST("/comment/create.json")
    fun createComment(@Field("video_id") videoId: String,
                      @Field("content") content: String,
                      @Field("parent_id") parentId: String): Observable<BaseResponse<CommentCreateMsg>>

    /**
     * 删除评论
     * @param commentId 评论id
     * */
    @FormUrlEncoded
    @POST("/comment/destroy.json")
    fun destroyComment(@Field("comment_id") commentId: String): Observable<BaseResponse<Any>>
}
