/*
 * Static binding helpers, exposed through @JvmStatic so layouts can call them, that set a message
 * row's cover width, view visibility, reply text, avatar and cover image from a WiderMessage. Each
 * helper branches on the message type (1, 2 or 3) and on which of content, extra, comment and
 * parent are null. Several branches return without touching the view, so in those cases the view
 * keeps its earlier state.
 */
package unnamed

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renvozo.wide.framework.db.entity.message.WiderMessage

class MessageBindings {
    companion object {

        @JvmStatic
        fun bindCoverWidth(view: View, widerMessage: WiderMessage) {
            // shrink the cover view when there is no cover to show
            if (widerMessage.content == null && widerMessage.extra == null) {
                val params = view.layoutParams
                params.width = 1
                view.layoutParams = params
                return
            }
            // With no content but an extra, the cover keeps its width only when extra has a
            // non-blank cover_url. When content is non-null, neither branch runs and the width is
            // left as it is.
            if (widerMessage.content == null && widerMessage.extra != null) {
                if (!widerMessage.extra!!.cover_url.isNullOrBlank()) {
                    return
                } else {
                    val params = view.layoutParams
                    params.width = 1
                    view.layoutParams = params
                    return
                }
            }
        }

        @JvmStatic
        fun bindCommentVisibility(view: View, widerMessage: WiderMessage) {
            // Type 2 rows hide this view when content is missing or when the comment has a parent.
            // A type 2 row whose comment is null shows it, and so does every other type.
            if (widerMessage.type == 2 && widerMessage.content == null) {
                view.visibility = View.GONE
                return
            }

            //如果是回答
            if (widerMessage.type == 2 && widerMessage.content!!.comment != null && widerMessage.content!!.comment!!.parent != null) {
                view.visibility = View.GONE
                return
            }

            view.visibility = View.VISIBLE
        }

        @JvmStatic
        fun bindReplyText(textView: TextView, widerMessage: WiderMessage) {
            // Text is set only when the message is type 2 and content, comment and comment.parent
            // are all present; each early return leaves the existing text.
            if (widerMessage.type != 2) {
                return
            }

            if (widerMessage.type == 2 && widerMessage.content == null) {
                return
            }

            if (widerMessage.type == 2 && widerMessage.content!!.comment == null) {
                return
            }

            //如果有父评论，说明是回答
            if (widerMessage.content!!.comment!!.parent == null) {
                return
            }

            //如果是回答
            textView.text = StringBuilder().apply {
                // Produces "<nickname>: <parent content>", with the nickname taken from
                // AccountHelper rather than from the message; nickname N and parent content C give
                // "N: C".
                append(AccountHelper.getNickname()).append(": ")
                append(widerMessage.content!!.comment!!.parent!!.content)
            }
        }

        @JvmStatic
        fun bindAvatar(iv: ImageView, avatarUrl: String?) {
            // TextUtils.isEmpty is true for both null and "", so either case shows the default
            // head without calling the loader. The loader is also given that drawable.
            if (TextUtils.isEmpty(avatarUrl)) {
                iv.setImageResource(R.drawable.ic_default_head_feed_community)
            } else {
                ImageLoader.loadAvatar(iv.context, avatarUrl, iv, -1, R.drawable.ic_default_head_feed_community)
            }
        }

        @JvmStatic
        fun bindCover(iv: ImageView, widerMessage: WiderMessage) {
            //关注更新
            if (widerMessage.type == 1 && widerMessage.extra != null && !widerMessage.extra!!.cover_url.isNullOrBlank()) {
                // Type 1 requires a non-blank extra.cover_url, while types 2 and 3 below only
                // require a non-null video cover_url. Any other type or missing field loads
                // nothing.
                ImageLoader.load(iv.context, widerMessage.extra!!.cover_url, iv, 0)
                return
            }

            //评论
            if (widerMessage.type == 2 && widerMessage.content != null && widerMessage.content!!.video != null && widerMessage.content!!.video!!.cover_url != null) {
                ImageLoader.load(iv.context, widerMessage.content!!.video!!.cover_url, iv, 0)
                return
            }

            //点赞
            if (widerMessage.type == 3 && widerMessage.content != null && widerMessage.content!!.video != null && widerMessage.content!!.video!!.cover_url != null) {
                ImageLoader.load(iv.context, widerMessage.content!!.video!!.cover_url, iv, 0)
                return
            }

        }

        @JvmStatic
        fun bindReplyVisibility(view: View, widerMessage: WiderMessage) {
            //不为评论
            if (widerMessage.type != 2 || widerMessage.content == null) {
                view.visibility = View.GONE
                return
            }
            //如果是回复
            if (widerMessage.content!!.comment == null || widerMessage.content!!.comment!!.parent != null) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
    }
}
