package com.renvozo.wide.videotool.model

/**
 * Divisor for raw clip length: Quick turns 3000 ms into 1000 ms, and Slow turns it into 12000 ms.
 */
enum class SpeedMode(val value: Float) {
    Normal(1f),
    Quick(3f),
    Slow(0.25f)
}
