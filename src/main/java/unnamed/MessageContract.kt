/*
 * Declares the view callbacks and data operations of the message screen. View2 receives avatar,
 * row and reply clicks and supplies editable text. Model builds the paged listing, fetches a raw
 * response page by cursor, saves messages and requests recommendations for a video id.
 */
package unnamed

import retrofit2.Call

import io.reactivex.Observable

import android.text.Editable
import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import com.renvozo.wide.framework.db.entity.message.WiderMessage
import okhttp3.ResponseBody

interface MessageContract {
    interface View2 {

        fun close()

        fun onAvatarClick(widerMessage: WiderMessage)

        fun onItemClick(widerMessage: WiderMessage)

        fun onReplyClick(widerMessage: WiderMessage)

        fun getCommentEditable(message: WiderMessage): Editable?

        fun getReplyEditable(parent: WiderMessage): Editable?
    }

    interface Model {

        fun createMessageList(useCache: Boolean, pageSize: Int): MessageListing<WiderMessage>

        fun requestMessages(cursor: String?): Call<ResponseBody>

        fun saveMessages(messages: List<WiderMessage>)

        fun fetchRecommend(videoId: String): Observable<BaseResponse<RecommendEntity>>

    }

}
