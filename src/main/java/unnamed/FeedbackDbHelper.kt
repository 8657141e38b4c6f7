/*
 * Singleton that forwards inserts, deletes and queries of feedback messages to the DAO of the
 * shared WideDatabase, and logs each insert.
 */
package unnamed

import com.renvozo.wide.framework.db.WideDatabase
import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg

object FeedbackDbHelper {

    /**
     * The database instance is fetched on first use, not when the object loads.
     */
    private val mDB : WideDatabase by lazy { WideDatabase.getInstance() }

    fun insertMsg(feedbackMsg: FeedbackMsg): Long {
        LogUtil.debug("FeedbackDBHelper", "insert->$feedbackMsg")
        return mDB.getMetaDao().insertMsg(feedbackMsg)
    }

    fun deleteMsg(feedbackMsg: FeedbackMsg) {

        mDB.getMetaDao().deleteMsg(feedbackMsg)
    }

    fun clearAll() {

        // Reading all rows and deleting them one by one both happen inside runInTransaction, so
        // they run as one transaction.
        mDB.runInTransaction(Runnable {
            val feedbackMsg = mDB.getMetaDao().getAllMsgs()
            for (msg in feedbackMsg) {
                mDB.getMetaDao().deleteMsg(msg) }
        })
    }

    fun insertMsgs(list: List<FeedbackMsg>) {

        mDB.getMetaDao().insertMsgs(list)
    }

    fun queryRecentMsgs(size: Int): List<FeedbackMsg> {
        // size is passed straight to getMsgsByType.
        return mDB.getMetaDao().getMsgsByType(size)
    }

    fun queryMsgsBetween(start_time: Long, end_time: Long): List<FeedbackMsg> {

        return mDB.getMetaDao().queryMsgsBetween(start_time, end_time)
    }

}
