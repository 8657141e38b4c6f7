package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Property animations played together on one or more views. Each show/hide preset also moves alpha
 * between 0 and 1, which the view helpers read as the shown state.
 */
class UserAnimator private constructor(private var views: Array<out View>, private val animators: MutableList<Animator>) {
    private var duration = 350L
    private var startListener: Animation2.StartListener? = null
    private var endListener: Animation2.EndListener? = null
    private var running: AnimatorSet? = null
    private var next: UserAnimator? = null
    private var repeatCount = 0
    private var repeatMode = ValueAnimator.RESTART
    private var linear = false

    /**
     * Adds one animator per current view. After with(), later calls act on the new views only.
     */
    private fun animate(property: String, vararg values: Float) = apply {
        views.forEach { animators.add(ObjectAnimator.ofFloat(it, property, *values)) }
    }

    private fun slide(from: Float, to: Float) = apply {
        // Offsets are fractions of each view's height, read when the preset is added. Before
        // layout the height is 0 and the view does not move.
        views.forEach { animators.add(ObjectAnimator.ofFloat(it, "translationY", it.height * from, it.height * to)) }
    }

    fun fadeIn() = animate("alpha", 0f, 1f)

    fun fadeOut() = animate("alpha", 1f, 0f)

    /**
     * Starts one view-height below its place (1f) and ends at 0.
     */
    fun slideIn() = slide(1f, 0f).fadeIn()

    fun slideOut() = slide(0f, 1f).fadeOut()

    fun scaleIn() = animate("scaleX", 0f, 1f).animate("scaleY", 0f, 1f).fadeIn()

    fun scaleOut() = animate("scaleX", 1f, 0f).animate("scaleY", 1f, 0f).fadeOut()

    fun scale(from: Float, to: Float) = animate("scaleX", from, to).animate("scaleY", from, to)

    fun alpha(vararg values: Float) = animate("alpha", *values)

    /**
     * Moves along X only.
     */
    fun translation(values: FloatArray) = animate("translationX", *values)

    /**
     * Later properties of this play act on these views, played together with the earlier ones.
     */
    fun with(vararg others: View) = apply { views = others }

    /**
     * A play on these views that starts when this one ends; returns that play.
     */
    fun then(vararg others: View) = create(*others).also { next = it }

    fun repeatCount(count: Int) = apply { repeatCount = count }

    fun repeatMode(mode: Int) = apply { repeatMode = mode }

    fun linear() = apply { linear = true }

    fun addStartListener(listener: Animation2.StartListener) = apply { startListener = listener }

    fun setEndListener(listener: Animation2.EndListener) = apply { endListener = listener }

    fun setDuration(duration: Long) = apply { this.duration = duration }

    /**
     * Plays from the start, cancelling a run still in progress.
     */
    fun start(): UserAnimator = apply {
        // Releasing first stops a run still in progress, so it cannot fire its end listener or
        // start next.
        release()
        // Each run plays clones, so repeat settings are applied without changing the stored
        // animators, and start can run again.
        running = AnimatorSet().also { set ->
            set.playTogether(animators.map { (it.clone() as ValueAnimator).also { a -> a.repeatCount = repeatCount; a.repeatMode = repeatMode } })
            set.duration = duration
            if (linear) set.interpolator = LinearInterpolator()
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The chained play starts before the end listener is told.
                    next?.start()
                    endListener?.onEnd()
                }
            })
            startListener?.onStart()
            set.start()
        }
    }

    /**
     * Stops a running play without calling the end listener.
     */
    fun release() {
        // A chained play is stopped too.
        next?.release()
        running?.run {
            // Listeners go before cancel because AnimatorSet.cancel also calls onAnimationEnd,
            // which would start next and call the end listener.
            removeAllListeners()
            cancel()
        }
        running = null
    }

    /**
     * The copy keeps the views, animators, duration and end listener. Repeat, linear, the start
     * listener and next are not carried over.
     */
    fun cloneAnimator() = UserAnimator(views, animators.mapTo(ArrayList()) { it.clone() }).also {
        it.duration = duration
        it.endListener = endListener
    }

    companion object {
        @JvmStatic
        fun create(vararg views: View) = UserAnimator(views, ArrayList())

        @JvmStatic
        fun animate(vararg views: View) = AnimationSet(create(*views))
    }
}
