/*
 * Implements the comment API contract by forwarding each call unchanged to the shared comment
 * service. fetch goes to getComments, post to createComment, rate to likeComment and delete to
 * destroyComment.
 */
package unnamed

import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.comment.CommentCreateMsg
import com.renvozo.wide.framework.db.entity.comment.CommentResponse

class CommentApiImpl : CommentContract.CommentApi {

    /**
     * Resolved once, when this instance is constructed, not on each call.
     */
    private val service =
        CommunityApiHelper.instance.mCommentApi

    override fun fetchComments(
        videoId: String?, cursor: String?, sort: String?
    ) = service.getComments(videoId, cursor, sort)

    override fun postComment(
        videoId: String, content: String, parentId: String
    ) = service.createComment(videoId, content, parentId)

    override fun rateComment(
        commentId: String, type: Int
    ) = service.likeComment(commentId, type)

    override fun deleteComment(
        commentId: String
    ) = service.destroyComment(commentId)

}
