/*
 * Each extension builds an animator from its receiver, registers it in the given AnimatorRegistry
 * under id (default System.nanoTime()) and returns it.
 */
package unnamed

inline fun AnimationSet.registerProviderAnimator(manager: AnimatorRegistry, id: Long = System.nanoTime()): UserAnimator {
    return createAnimator().apply {
        manager.registerAnimator(id, this)
    }
}

inline fun UserAnimator.registerAnimatorInstance(manager: AnimatorRegistry, id: Long = System.nanoTime()): UserAnimator {
    return cloneAnimator().apply {
        manager.registerAnimator(id, this)
    }
}
