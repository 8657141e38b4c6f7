/*
 * Keeps animators by id only through weak references, so the registry never keeps one alive;
 * findAnimator returns null for an unknown id or an already collected animator.
 */
package unnamed

import java.lang.ref.WeakReference
import java.util.HashMap

class AnimatorRegistry {
    private val animators = HashMap<Long, WeakReference<UserAnimator>>()
    /**
     * Reusing an id replaces the earlier entry.
     */
    fun registerAnimator(id: Long, animator: UserAnimator): Long {
        animators[id] = WeakReference(animator)
        return id
    }

    fun findAnimator(id: Long): UserAnimator? {
        return animators[id]?.get()
    }

    fun releaseAll() {
        animators.values.forEach {
            val anim = it.get()
            anim?.apply {
                release()
                it.clear()
            }
        }
        animators.clear()
    }
}
