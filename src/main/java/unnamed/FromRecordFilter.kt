/*
 * Keeps only the record entities whose isFromRecord flag is true, as an RxJava filter.
 */
package unnamed

import com.renvozo.wide.videotool.model.RecordEntity
import io.reactivex.functions.Predicate

object FromRecordFilter : Predicate<RecordEntity> {
    override fun test(t: RecordEntity): Boolean = t.isFromRecord
}
