/*
 * When subscribed, reads the cached categories from the local store. It emits the list only if it
 * is non-empty and always completes, so an empty store leaves the categories LiveData unchanged.
 */
package unnamed

import com.renvozo.wide.framework.db.entity.aside.AsideCategory
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal object CategoryLoader :
    ObservableOnSubscribe<List<AsideCategory>> {
    override fun subscribe(emitter: ObservableEmitter<List<AsideCategory>>) {
        val categoryList = AsideRepository.getInstance().loadCategories()
        if (categoryList.isNotEmpty()) {
            emitter.onNext(categoryList)
        }
        emitter.onComplete()
    }
}
