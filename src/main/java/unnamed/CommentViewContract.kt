package unnamed

import com.renvozo.wide.framework.db.entity.comment.Comment

/** Source of a video's paged comment listing. */
interface CommentViewContract {
    /**
     * id is the video's id, and each call returns one CommentListing of Comment.
     */
    fun queryComments(id: String, type: Int, pageSize: Int): CommentListing<Comment>
}
