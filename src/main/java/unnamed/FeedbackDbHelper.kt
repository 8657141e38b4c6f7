package unnamed

import com.renvozo.wide.framework.db.WideDatabase
import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg

/**
 * Thin wrapper over the feedback DAO; the database instance is fetched lazily on first use.
 */
object FeedbackDbHelper {

    private val mDB : WideDatabase by lazy { WideDatabase.getInstance() }

    fun insertMsg(feedbackMsg: FeedbackMsg): Long {
        LogUtil.debug("FeedbackDBHelper", "insert->$feedbackMsg")
        return mDB.getMetaDao().insert(feedbackMsg)
    }

    fun deleteMsg(feedbackMsg: FeedbackMsg) {

        mDB.getMetaDao().delete(feedbackMsg)
    }

    /**
     * Removes rows one by one inside a single transaction, so either all are removed or none.
     */
    fun clearAll() {

        mDB.runInTransaction(Runnable {
            val feedbackMsg = mDB.getMetaDao().queryAll()
            for (msg in feedbackMsg) {
                mDB.getMetaDao().remove(msg) }
        })
    }

    fun insertMsgs(list: List<FeedbackMsg>) {

        mDB.getMetaDao().insertAll(list)
    }

    /**
     * size limits how many recent messages are returned.
     */
    fun queryRecentMsgs(size: Int): List<FeedbackMsg> {
        return mDB.getMetaDao().queryRecent(size)
    }

    fun queryMsgsBetween(start_time: Long, end_time: Long): List<FeedbackMsg>? {

        return mDB.getMetaDao().queryBetween(start_time, end_time)
    }

}
