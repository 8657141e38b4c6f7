package unnamed

import android.view.View

/**
 * An animation being put together on a UserAnimator; createAnimator plays it. Each call acts on the
 * current play: the first one, or the last one begun by then.
 */
class AnimationSet(private val animator: UserAnimator) {
    private var step = animator
    private var startListener: AnimationListeners.StartListener? = null
    private var endListener: AnimationListeners.AnimationEndListener? = null

    fun createAnimator(): UserAnimator {
        // The end listener goes onto the last play only, so it fires when the whole chain ends. It
        // is attached here, not in setEndListener, because later then calls can still move step.
        endListener?.let { listener -> step.setEndListener(ViewAnimationCallback { listener.onAnimationEnd() }) }
        // The start listener is called synchronously before start(), not when the animator reports
        // its first frame.
        startListener?.onAnimationStart()
        // The first animator is started, not step, so the chain plays from its beginning.
        return animator.start()
    }

    fun scale(from: Float, to: Float) = apply { step.scale(from, to) }

    fun alpha(from: Float, to: Float) = apply { step.alpha(from, to) }

    fun duration(duration: Long) = apply { step.setDuration(duration) }

    fun repeatCount(count: Int) = apply { step.repeatCount(count) }

    fun repeatMode(mode: Int) = apply { step.repeatMode(mode) }

    /**
     * Plays the current step at an even rate.
     */
    fun instant() = apply { step.linear() }

    fun with(vararg views: View) = apply { step.with(*views) }

    /**
     * then returns the next play, so later calls set it up and no longer touch the earlier plays.
     */
    fun then(vararg views: View) = apply { step = step.then(*views) }

    fun setStartListener(listener: AnimationListeners.StartListener) = apply { startListener = listener }

    fun setEndListener(listener: AnimationListeners.AnimationEndListener) = apply { endListener = listener }
}
