/*
 * Groups the three roles of the comment feature. A view shows, updates and removes single comments
 * and toggles loading. A creator drives posting, deleting, paging, reloading and binding to a
 * video. An API issues the network requests. Fetching returns a Retrofit Call, while the mutations
 * return RxJava Observables.
 */
package unnamed

import retrofit2.Call

import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.comment.Comment
import com.renvozo.wide.framework.db.entity.comment.CommentCreateMsg
import com.renvozo.wide.framework.db.entity.comment.CommentResponse
import io.reactivex.Observable

interface CommentContract {

    interface CommentView {

        fun showComment(comment: Comment)

        fun updateComment(comment: Comment)

        fun removeComment(comment: Comment)

        fun close()

        fun canDelete(comment: Comment): Boolean

        fun hideLoading()

        fun showLoading()

    }

    interface CommentCreator {

        fun createComment(videoId: String, content: String, replyId: String = "")

        fun deleteComment(commentId: String)

        fun loadMore()

        fun reload()

        fun bindVideo(videoId: String): Boolean

        fun updateCommentItem(c: Comment, adapter: CommentAdapter)

    }

    interface CommentApi {

        /**
         * CommentApiImpl passes the nullable cursor and sort to the service as given.
         */
        fun fetchComments(videoId: String?, cursor: String?, sort: String?):
                Call<BaseResponse<CommentResponse>>

        fun postComment(videoId: String, content: String, parentId: String):
                Observable<BaseResponse<CommentCreateMsg>>

        fun rateComment(commentId: String, type: Int):
                Observable<BaseResponse<Any>>

        fun deleteComment(commentId: String): Observable<BaseResponse<Any>>

    }

}
