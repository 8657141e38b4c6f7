package unnamed

import android.os.SystemClock

inline fun AnimationSet.registerProviderAnimator(manager: AnimatorRegistry, id: Long = SystemClock.elapsedRealtime()): UserAnimator {
    return createAnimator().apply {
        manager.registerAnimator(id, this)
    }
}

inline fun UserAnimator.registerAnimatorInstance(manager: AnimatorRegistry, id: Long = SystemClock.elapsedRealtime()): UserAnimator {
    return cloneAnimator().apply {
        manager.registerAnimator(id, this)
    }
}
