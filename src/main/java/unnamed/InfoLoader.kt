/*
 * When subscribed, reads page 1 of a category's cached asides from the local store. It emits only
 * a non-empty list and always completes, so an empty cache leaves the category's LiveData
 * unchanged.
 */
package unnamed

import com.renvozo.wide.framework.db.entity.aside.AsideInfo
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class InfoLoader(private val categoryId: Int) : ObservableOnSubscribe<List<AsideInfo>> {
    override fun subscribe(emitter: ObservableEmitter<List<AsideInfo>>) {
        val infoList = AsideRepository.getInstance().loadAsides(categoryId, 1)
        if (infoList.isNotEmpty()) {
            emitter.onNext(infoList)
        }
        emitter.onComplete()
    }
}
