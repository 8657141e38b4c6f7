/*
 * Lists three gesture kinds: a single tap and left or right flings.
 */
package com.renvozo.wide.videotool.ui.camera.entity

/**
 * 手势
 */
enum class GestureEntity {

    SINGLE_TAP,
    FLING_LEFT_TO_RIGHT,
    FLING_RIGHT_TO_LEFT
}
