package unnamed

/**
 * An animation being put together on a UserAnimator; createAnimator plays it.
 */
class AnimationSet(private val animator: UserAnimator) {
    fun createAnimator(): UserAnimator = animator.start()
}
