/*
 * Declares feedback message storage: read all or by type, insert one or many, update, delete, and
 * a time-range query whose end time comes before its start time.
 */
package unnamed

import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg

interface FeedbackMsgDao {

    fun getAllMsgs(): List<FeedbackMsg>

    fun getMsgsByType(type: Int): List<FeedbackMsg>

    fun queryMsgsBetween(endTime: Long, startTime: Long): List<FeedbackMsg>

    fun insertMsg(msg: FeedbackMsg): Long

    fun insertMsgs(msg: List<FeedbackMsg>)

    fun updateMsg(msg: FeedbackMsg)

    fun deleteMsg(msg: FeedbackMsg)
}
