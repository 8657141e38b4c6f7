/*
 * Orders feedback messages ascending by createdAt, which is how the adapter sorts its list.
 */
package unnamed

import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg

import java.util.Comparator

internal object TimeComparator : Comparator<FeedbackMsg> {
    override fun compare(lhs: FeedbackMsg?, rhs: FeedbackMsg?): Int {
        // A null on either side compares as equal.
        if (lhs == null || rhs == null) {
            return 0
        }
        val lhsTime = lhs.createdAt
        val rhsTime = rhs.createdAt
        return when {
            // Only the sign of the difference is kept, so createdAt 100 against 200 gives -1.
            lhsTime - rhsTime > 0 -> 1
            lhsTime - rhsTime < 0 -> -1
            else -> 0
        }
    }
}
