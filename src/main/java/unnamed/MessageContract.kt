package unnamed

import retrofit2.Call

import io.reactivex.Observable

import android.text.Editable
import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import com.renvozo.wide.framework.db.entity.message.WiderMessage
import okhttp3.ResponseBody

interface MessageContract {
    /**
     * Both item layouts take this as their binding listener, so item taps end up in these
     * callbacks.
     */
    interface View2 {

        fun close()

        fun onAvatarClick(widerMessage: WiderMessage)

        fun onItemClick(widerMessage: WiderMessage)

        fun onReplyClick(widerMessage: WiderMessage)

        fun getCommentEditable(message: WiderMessage): Editable?

        fun getReplyEditable(parent: WiderMessage): Editable?
    }

    interface Model {

        /**
         * The returned MessageListing carries the pages and load states as LiveData, and its retry
         * is meant for failed loads.
         */
        fun loadMessages(toRefresh: Boolean, pageSize: Int): MessageListing<WiderMessage>

        fun reportMessage(messageId: String): Call<ResponseBody>

        fun cacheMessages(list: List<WiderMessage>)

        fun fetchRecommendations(categories: String): Observable<BaseResponse<RecommendEntity>>

    }

}
