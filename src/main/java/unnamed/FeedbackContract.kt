/*
 * Declares the presenter, view and model roles of the feedback screen as nested interfaces. The
 * model reports loads and sends back through the callback interfaces rather than through return
 * values.
 */
package unnamed

import android.support.annotation.StringRes

import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg

class FeedbackContract {
    interface FeedbackPresenter {
        fun sendMsg(msg: FeedbackMsg)
        fun sendText(text: String)
        fun loadMsgs()
        fun getMsgs(): ArrayList<FeedbackMsg>
        fun loadInitialMsgs()
    }

    interface FeedbackView {
        fun showEmpty()
        fun showMsg(msg: FeedbackMsg)
        fun showMsgs(msgs: ArrayList<FeedbackMsg>)
        fun refreshMsgs(msgs: ArrayList<FeedbackMsg>)
        fun appendMsgs(msgs: ArrayList<FeedbackMsg>)
        /**
         * Either message may be null.
         */
        fun showReplacedMsg(appendMsg: FeedbackMsg?, removeMsg: FeedbackMsg?)
        fun scrollToBottom()
        fun updateMsg(msg: FeedbackMsg)
        fun showToast(@StringRes resID: Int)
        /**
         * Takes a block to run later; where and when it runs is up to the implementation.
         */
        fun postAction(action: () -> Unit)
    }

    interface FeedbackModel {
        fun getMsgList(): List<FeedbackMsg>?
        fun getAllMsgs(): ArrayList<FeedbackMsg>
        fun loadMsgsPage(page: Int, lastMsgTime: Long, cb: LoadCallback)
        fun getMsgById(id: Long): FeedbackMsg
        fun loadMsgsAfter(msgId: Long, cb: LoadCallback)
        fun getLastMsg(): FeedbackMsg

        fun sendMsg(msg: FeedbackMsg, cb: SendCallback)
        fun sendText(text: String, cb: SendCallback)

        /**
         * onMsgsLoaded delivers a batch with a success flag, while onFinished is a separate call
         * that carries hasRealMsg.
         */
        interface LoadCallback {
            fun onMsgsLoaded(success: Boolean, list: ArrayList<FeedbackMsg>)
            fun onFinished(hasRealMsg: Boolean)
        }

        /**
         * onMsgResult passes a message, while onSendResult reports success together with a message
         * that may be null.
         */
        interface SendCallback {
            fun onMsgResult(msg: FeedbackMsg)
            fun onSendResult(success: Boolean, msg: FeedbackMsg?)
        }
    }
}
