package unnamed

/**
 * Listeners of a UserAnimator.
 */
interface Animation2 {
    /**
     * StartListener fires when the animator begins and EndListener when it finishes.
     */
    interface StartListener {
        fun onStart()
    }

    interface EndListener {
        fun onEnd()
    }
}
