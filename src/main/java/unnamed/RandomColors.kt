/*
 * Picks random opaque RGB colors whose channels each lie between min and 255, so a higher min
 * gives lighter colors. A variant returns the same kind of color as a hex string.
 */
@file:JvmName("RandomColors")

package unnamed

import android.graphics.Color

/**
 * @param min 值越小，颜色越深
 */
fun randomColor(min: Int): Int {
    val bias = 255 - min// 随机偏移量，颜色约深，偏移值越大
    var r = (Math.random() * bias + min).toInt()
    var g = (Math.random() * bias + min).toInt()
    var b = (Math.random() * bias + min).toInt()
    // Clamping covers a min outside 0..255. For example, min -100 gives bias 355 and draws down to
    // -100, which is raised to 0.
    r = if(r < 0) 0 else if(r > 255) 255 else r
    g = if(g < 0) 0 else if(g > 255) 255 else g
    b = if(b < 0) 0 else if(b > 255) 255 else b
    return Color.rgb(r, g, b)
}

fun randomColorHex(min: Int): String {
    val color = randomColor(min)
    // toHexString includes the alpha byte, so an opaque color gives eight digits, such as
    // "#ff336699".
    return "#" + Integer.toHexString(color)
}
