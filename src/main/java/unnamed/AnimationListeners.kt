package unnamed

/**
 * Listeners of an AnimationSet: the start of its first play and the end of its last.
 */
interface AnimationListeners {
    /**
     * AnimationSet.createAnimator calls this itself, just before it starts the animator.
     */
    interface StartListener {
        fun onAnimationStart()
    }

    interface AnimationEndListener {
        fun onAnimationEnd()
    }
}
