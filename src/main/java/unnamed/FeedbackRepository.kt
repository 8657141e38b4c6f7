/*
 * Feedback chat data layer. It sends messages and loads conversation pages through FeedbackApi on
 * IO subscriptions, mirrors results into local storage via FeedbackDbHelper, and reports back
 * through the contract's SendCallback and LoadCallback. It also builds synthetic incoming messages
 * (flow 2, isFakeRecv) for the welcome text and auto-replies. Server messages get createdAt copied
 * from msgId, so sorting and time-range queries use that value. Error codes 202 and 203 reach
 * callers as a boolean flag, and an onEmpty response produces no callback.
 */
package unnamed

import com.renvozo.wide.community.ui.feedback.model.FeedbackConversationResponse
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg

/**
 * dal 一般提供对各种数据源（网络，数据库等）的操作
 * */
class FeedbackRepository:FeedbackContract.FeedbackModel {
    companion object {
    }

    /**
     * getAllMsgs returns this list instance itself, not a copy; nothing in this class adds to it.
     */
    private val messages = arrayListOf<FeedbackMsg>()

    /**
     * Created on first use, so ApiManager must be set up before the first send or load.
     */
    private val mFeedbackAPI: FeedbackApi by lazy {
        ApiManager.instance.createService(FeedbackApi::class.java)
    }

    override fun getAllMsgs(): ArrayList<FeedbackMsg> {
        return messages
    }

    override fun getMsgList(): List<FeedbackMsg> {
        return FeedbackDbHelper.queryRecentMsgs(20)
    }

    /**
     * Auto-reply bubble timed at msgId with the id negated; for example, msgId 1700 gives
     * createdAt 1700 and msgId -1700.
     */
    override fun getMsgById(msgId: Long): FeedbackMsg {
        return FeedbackMsg().also {
            it.createdAt = msgId
            it.content = ResourceUtils.getString(R.string.alert_auto_reply_feedback_community)
            it.flow = 2
            it.isFakeRecv = true
            it.isSendSuc = true
            it.msgId = -msgId
        }
    }

    /**
     * Welcome bubble with createdAt and msgId both 0, the smallest timestamp of any timed message.
     */
    override fun getLastMsg(): FeedbackMsg {
        val autoReplyFeedbackCommunity = ResourceUtils.getString(R.string.alert_welcome_community_feedback_)
        return FeedbackMsg().also {
            it.createdAt = 0
            it.content = autoReplyFeedbackCommunity
            it.flow = 2
            it.isFakeRecv = true
            it.isSendSuc = true
            it.msgId = 0
        }
    }

    override fun sendMsg(localMsg: FeedbackMsg, callback: FeedbackContract.FeedbackModel.SendCallback) {
        // Resends a stored message; content must be non-null, otherwise the !! throws before any
        // request is made.
        RequestHelper.subscribeIo(mFeedbackAPI.createFeedback(localMsg.content!!), object : ResponseHandler<FeedbackMsg> {
            override fun onEmpty() {
            }

            override fun onError(errorMsg: ErrorMsg) {
                val limited = errorMsg.code == 203 || errorMsg.code == 202
                callback.onSendResult(limited, null)
            }

            override fun onSuccess(result: FeedbackMsg) {
                // Taking the local row id lets deleteMsg target the stored copy, and the callback
                // receives the server version.
                result.id = localMsg.id
                result.createdAt = result.msgId
                result.isSendSuc = true
                result.isReSending = false
                FeedbackDbHelper.deleteMsg(result)
                callback.onMsgResult(result)
            }

        })
    }

    override fun sendText(msg: String, callback: FeedbackContract.FeedbackModel.SendCallback) {
        // Captured before the request, so a failed message keeps the time the user sent it.
        val curTime = System.currentTimeMillis()
        RequestHelper.subscribeIo(mFeedbackAPI.createFeedback(msg), object : ResponseHandler<FeedbackMsg> {
            override fun onEmpty() {
            }

            override fun onError(errorMsg: ErrorMsg) {
                // On failure the text is stored as an outgoing (flow 1) unsent row with msgId
                // -curTime, and that row goes to the callback.
                val localMsg = FeedbackMsg()
                localMsg.flow = 1
                localMsg.content = msg
                localMsg.msgId = -curTime
                localMsg.isSendSuc = false
                localMsg.isReSending = false
                localMsg.createdAt = curTime
                localMsg.id = FeedbackDbHelper.insertMsg(localMsg)
                val limited = errorMsg.code == 203 || errorMsg.code == 202
                callback.onSendResult(limited, localMsg)
            }

            override fun onSuccess(result: FeedbackMsg) {
                result.createdAt = result.msgId
                result.id = FeedbackDbHelper.insertMsg(result)
                callback.onMsgResult(result)
            }

        })
    }

    /**
     * Page 1 replaces the stored conversation with the server list; later pages are not stored.
     * newAdd is true only when a full page of 20 arrives.
     */
    override fun loadMsgsPage(page: Int, lastTime: Long, callback: FeedbackContract.FeedbackModel.LoadCallback) {
        RequestHelper.subscribeIo(mFeedbackAPI.getConversation(page), object : ResponseHandler<FeedbackConversationResponse> {
            override fun onEmpty() {
            }

            override fun onError(errorMsg: ErrorMsg) {
                val newAdd = errorMsg.code == 203 || errorMsg.code == 202
                callback.onFinished(newAdd)
            }

            override fun onSuccess(result: FeedbackConversationResponse) {
                val msgList = result.msgList
                if (msgList == null) {
                    callback.onFinished(false)
                    return
                }
                var newAdd = false
                for (feedbackMsg in msgList) {
                    feedbackMsg.createdAt = feedbackMsg.msgId;
                }
                if (page == 1) {
                    FeedbackDbHelper.clearAll()
                }
                // Local rows between lastTime and timedTo are appended. timedTo stays 0 unless the
                // page held exactly 20, in which case it becomes the first createdAt after
                // sorting. For example, 20 messages sorted to start at createdAt 500 give the
                // range from lastTime to 500.
                var timedFrom = lastTime
                var timedTo = 0L
                if (msgList.isEmpty()) {
                    timedFrom = lastTime
                } else {
                    if (page == 1) {
                        FeedbackDbHelper.insertMsgs(msgList)
                    }
                    FeedbackMsgUtils.sortByCreatedAt(msgList)
                    if (msgList.size == 20) {
                        timedTo = msgList[0].createdAt
                    }
                }
                if (msgList.size == 20) {
                    newAdd = true
                }
                val localMsgs = FeedbackDbHelper.queryMsgsBetween(timedFrom, timedTo)
                // Local rows go after the server rows without a second sort.
                msgList.addAll(localMsgs)
                callback.onMsgsLoaded(newAdd, msgList)

            }
        })
    }

    /**
     * Fetches the first 40 messages, clears the store and stores at most the last 20 of the list
     * as received. newAdd needs a full 40, but timedTo is set only when exactly 20 arrived.
     */
    override fun loadMsgsAfter(lastTime: Long, callback: FeedbackContract.FeedbackModel.LoadCallback) {
        RequestHelper.subscribeIo(mFeedbackAPI.getConversation(1, 40), object : ResponseHandler<FeedbackConversationResponse> {
            override fun onEmpty() {
            }

            override fun onError(errorMsg: ErrorMsg) {
                val newAdd = errorMsg.code == 203 || errorMsg.code == 202
                callback.onFinished(newAdd)
            }

            override fun onSuccess(result: FeedbackConversationResponse) {
                val msgList = result.msgList
                if (msgList == null) {
                    callback.onFinished(false)
                    return
                }
                var newAdd = false

                for (feedbackMsg in msgList) {
                    feedbackMsg.createdAt = feedbackMsg.msgId;
                }

                FeedbackDbHelper.clearAll()
                var timedFrom = lastTime
                var timedTo = 0L
                if (msgList.isEmpty()) {
                    timedFrom = lastTime
                } else {
                    // With 35 messages, for example, drop(15) keeps positions 15 to 34.
                    val latestMsgs = if (msgList.size > 20) msgList.drop(msgList.size - 20) else msgList
                    FeedbackDbHelper.insertMsgs(latestMsgs)
                    FeedbackMsgUtils.sortByCreatedAt(msgList)
                    if (msgList.size == 20) {
                        timedTo = msgList[0].createdAt
                    }
                }

                if (msgList.size == 40) {
                    newAdd = true
                }

                val localMsgs = FeedbackDbHelper.queryMsgsBetween(timedFrom, timedTo)
                msgList.addAll(localMsgs)
                callback.onMsgsLoaded(newAdd, msgList)
            }

        })
    }
}
