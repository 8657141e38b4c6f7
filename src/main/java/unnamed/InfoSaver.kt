/*
 * Writes one fetched page of asides to the local store when subscribed. Page 1 first deletes the
 * category's stored asides, so a fresh first page replaces the cache, and later pages are added to
 * it. Each aside's parent_id is set to the category id before saving.
 */
package unnamed

import com.renvozo.wide.framework.db.entity.aside.AsideInfo
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal class InfoSaver(
    private val page: Int,
    private val categoryId: Int,
    private val infos: List<AsideInfo>
) : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        if (page == 1) {
            AsideRepository.getInstance()
                .deleteCategory(categoryId) // delete the old one
        }
        AsideRepository.getInstance()
            .saveAsides(
                infos.map {
                    it.parent_id = categoryId
                    it
                })
        emitter.onComplete()
    }
}
