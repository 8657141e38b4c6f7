/*
 * Binds one comment row through data binding. bindComment sets the comment and loads the avatar,
 * falling back to a default head image. bindLikes is the lighter path the adapter uses for payload
 * updates: it sets the like icon and count directly. create inflates the row and attaches the view
 * contract once.
 */
package unnamed

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.renvozo.wide.framework.db.entity.comment.Comment

class CommentViewHolder(private val binding: ItemCommentCommunityBinding)
    : RecyclerView.ViewHolder(binding.root) {
    fun bindComment(comment: Comment?) {
        binding.comment = comment
        ImageLoader.loadAvatar(
                binding.root.context,
                comment?.user?.avatar,
                binding.ivAvatarCommentCommunity,
                -1,
                R2.DrawableRes2.ic_default_head_feed_community
        )
        // Applies the binding immediately instead of waiting for the next frame.
        binding.executePendingBindings()
    }

    fun bindLikes(comment: Comment?) {
        binding.comment = comment
        // Only isLike equal to 0 shows the normal icon. Any other value, including a null comment,
        // shows the liked icon.
        val likeIconId = if (comment?.isLike == 0)
            R2.DrawableRes2.ic_praise_normal_comment_community
        else
            R2.DrawableRes2.ic_praise_comment_community
        binding.ivPraiseCommentCommunity.setImageResource(likeIconId)
        // Requires a non-null comment with non-null likes, or this throws.
        binding.tvPraiseAmountCommentCommunity.text = formatCount(comment?.likes!!)
    }

    companion object {
        fun create(iView: CommentContract.CommentView, parent: ViewGroup): CommentViewHolder {
            val binding: ItemCommentCommunityBinding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.context),
                    R2.Layout2.item_comment_community,
                    parent,
                    false
            )

            binding.iView = iView

            return CommentViewHolder(binding)
        }
    }
}
