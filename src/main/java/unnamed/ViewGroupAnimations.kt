/*
 * Slides the tagged, visible descendant views of a ViewGroup in or out together with one animator.
 * getAllChildren flattens the hierarchy, and animateChildren filters that list before animating
 * it.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

/**
 * Nested ViewGroups are descended into but not added themselves, so only leaf views appear in the
 * result.
 */
fun ViewGroup.getAllChildren(): ArrayList<View> {
    return ArrayList<View>().also { result ->
        ViewGroupIterable.of(this)
                .forEach { view ->
                    when (view) {
                        is ViewGroup -> result.addAll(view.getAllChildren())
                        else -> result.add(view)
                    }
                }
    }
}

private fun ViewGroup.animateChildren(show: Boolean, duration: Long, callback: (() -> Unit)?) {
    // Only views that carry a value under viewgroup_animation_tag_key and are currently VISIBLE
    // are animated. When none qualify, nothing runs and the callback is never called.
    getAllChildren()
            .filter { child -> child.getTag(R.id.viewgroup_animation_tag_key) != null }
            .filter { child -> child.visibility == View.VISIBLE }
            .toTypedArray()
            .also { children ->
                if (children.isNotEmpty()) {
                    UserAnimator.create(*children)
                            .also { animator ->
                                when (show) {
                                    // Both showing and hiding slide; no fade or scale is used
                                    // here.
                                    true -> animator.slideIn()
                                    false -> animator.slideOut()
                                }
                                callback?.let { cb -> animator.setEndListener(ChildAnimationCallback(cb)) }
                            }
                            .setDuration(duration)
                            .start()
                }
            }
}

fun ViewGroup.showChildren(duration: Long = 350L, callback: (() -> Unit)? = null) = animateChildren(true, duration, callback)

fun ViewGroup.hideChildren(duration: Long = 350L, callback: (() -> Unit)? = null) = animateChildren(false, duration, callback)
