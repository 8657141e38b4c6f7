package unnamed

/**
 * Listeners of a UserAnimator.
 */
interface Animation2 {
    interface EndListener {
        fun onEnd()
    }
}
