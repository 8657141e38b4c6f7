package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/**
 * Property animations played together on one or more views. Each show/hide preset also moves alpha
 * between 0 and 1, which the view helpers read as the shown state.
 */
class UserAnimator private constructor(private val views: Array<out View>, private val animators: MutableList<Animator>) {
    private var duration = 350L
    private var endListener: Animation2.EndListener? = null
    private var running: AnimatorSet? = null

    private fun animate(property: String, vararg values: Float) = apply {
        views.forEach { animators.add(ObjectAnimator.ofFloat(it, property, *values)) }
    }

    private fun slide(from: Float, to: Float) = apply {
        views.forEach { animators.add(ObjectAnimator.ofFloat(it, "translationY", it.height * from, it.height * to)) }
    }

    fun fadeIn() = animate("alpha", 0f, 1f)

    fun fadeOut() = animate("alpha", 1f, 0f)

    fun slideIn() = slide(1f, 0f).fadeIn()

    fun slideOut() = slide(0f, 1f).fadeOut()

    fun scaleIn() = animate("scaleX", 0f, 1f).animate("scaleY", 0f, 1f).fadeIn()

    fun scaleOut() = animate("scaleX", 1f, 0f).animate("scaleY", 1f, 0f).fadeOut()

    fun setEndListener(listener: Animation2.EndListener) = apply { endListener = listener }

    fun setDuration(duration: Long) = apply { this.duration = duration }

    /**
     * Plays from the start, cancelling a run still in progress.
     */
    fun start() = apply {
        release()
        running = AnimatorSet().also { set ->
            set.playTogether(animators.map { it.clone() })
            set.duration = duration
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    endListener?.onEnd()
                }
            })
            set.start()
        }
    }

    /**
     * Stops a running play without calling the end listener.
     */
    fun release() {
        running?.run {
            removeAllListeners()
            cancel()
        }
        running = null
    }

    fun cloneAnimator() = UserAnimator(views, animators.mapTo(ArrayList()) { it.clone() }).also {
        it.duration = duration
        it.endListener = endListener
    }

    companion object {
        @JvmStatic
        fun create(vararg views: View) = UserAnimator(views, ArrayList())
    }
}
