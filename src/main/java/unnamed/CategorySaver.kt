/*
 * Replaces the stored categories when subscribed. It clears the existing aside data, then sets
 * each category's sort to its list position (0, 1, 2 and so on), so the server order is kept. It
 * saves the list and then completes.
 */
package unnamed

import com.renvozo.wide.framework.db.entity.aside.AsideCategory
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal class CategorySaver(private val categories: List<AsideCategory>) : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        // delete the old data first
        AsideRepository.getInstance().clearAsides()
        categories.forEachIndexed { index, category ->  // plus sort parameter
            category.sort = index
        }
        AsideRepository.getInstance().saveCategories(categories)
        emitter.onComplete()
    }
}
