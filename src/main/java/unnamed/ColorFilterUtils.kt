/*
 * Builds asset paths for color and effect filter configs and holds the built-in color filter
 * table, where each entry lists the effect filters that go with it. It also maps filter ids to
 * filter levels. The controllers look up COLOR_FILTERS entries by id and pass each id through
 * getFilterLevel.
 */
package unnamed

import com.renvozo.wide.videotool.component.filter.data.entity.ColorFilterEntity
import com.renvozo.wide.videotool.component.filter.data.entity.EffectFilterEntity
import java.io.File

/**
 * Always asks for the config file and never for drawArray.plist, because isDrawArray is fixed to
 * false.
 */
fun getFilterConfigPath(filterId: Int, isEffect: Boolean): String =
    getFilterPlistPath(filterId, isEffect, false)

private fun getFilterDirectory(isEffect: Boolean): String =
    "assets" + File.separator + "Filters" + File.separator + (if (isEffect) "EffectFilter" else "ColorFilter") + File.separator

/**
 * Example with a '/' separator: (2005, false, false) gives
 * assets/Filters/ColorFilter/2005/filterConfig.plist, and (10002, true, true) gives
 * assets/Filters/EffectFilter/10002/drawArray.plist. A color filter never gets drawArray.plist,
 * even with isDrawArray set.
 */
fun getFilterPlistPath(filterId: Int, isEffect: Boolean, isDrawArray: Boolean): String {
    val name = if (isEffect && isDrawArray) "drawArray.plist" else "filterConfig.plist"
    return (getFilterFolder(filterId, isEffect) + File.separator).plus(name)

}

fun getFilterFolder(filterId: Int, isEffect: Boolean): String {
    return getFilterDirectory(isEffect) + filterId
}

/**
 * Returns the position in COLOR_FILTERS of the first entry with this id, or -1 when none matches.
 */
fun indexOfColorFilter(filterId: Int) =
        COLOR_FILTERS.indexOfFirst { filterId == it.id }


/**
 * Mutable shared list. The entry with id 0 has a null effect list, so callers add no extra effects
 * for it. Effect ids repeat across entries, but each entry builds its own EffectFilterEntity
 * objects.
 */
val COLOR_FILTERS: ArrayList<ColorFilterEntity> = arrayListOf(
        ColorFilterEntity(0, "无滤镜", "NO FILTER", null),
        ColorFilterEntity(2005, "山吹", "YAMABUKI", arrayListOf(
                EffectFilterEntity(10002, 3, "轻噪点轻偏色"),
                EffectFilterEntity(10004, 1, "柔光"))),
        ColorFilterEntity(2006, "水浅葱", "MIZUASAGI", arrayListOf(
                EffectFilterEntity(10005, 0, "锐化"),
                EffectFilterEntity(10002, 3, "轻噪点轻偏色"),
                EffectFilterEntity(10004, 1, "柔光"))),
        ColorFilterEntity(2001, "裹柳", "URAYANAGI", arrayListOf(
                EffectFilterEntity(10005, 0, "锐化"),
                EffectFilterEntity(10003, 3, "噪点"))),
        ColorFilterEntity(2003, "青碧", "SEIHEKI", arrayListOf(
                EffectFilterEntity(10005, 0, "锐化"))),
        ColorFilterEntity(2004, "薄红", "KUWAZOME", arrayListOf(
                EffectFilterEntity(10005, 0, "锐化"))),
        ColorFilterEntity(2008, "一斥染", "IKKONZOME", arrayListOf(
                EffectFilterEntity(10005, 0, "锐化"),
                EffectFilterEntity(10003, 3, "噪点"),
                EffectFilterEntity(10004, 1, "柔光"))),
        ColorFilterEntity(2009, "常磐", "TOKIWA", arrayListOf(
                EffectFilterEntity(10005, 0, "锐化"),
                EffectFilterEntity(10002, 3, "轻噪点轻偏色"))),
        ColorFilterEntity(2002, "海松", "MIRU", arrayListOf(
                EffectFilterEntity(10005, 0, "锐化"),
                EffectFilterEntity(10003, 3, "噪点"))),
        ColorFilterEntity(2007, "消碳", "KESHIZUMI", arrayListOf(
                EffectFilterEntity(10005, 0, "锐化"),
                EffectFilterEntity(10003, 3, "噪点")))
)

// ids from 0 to 9999 always get the default level
fun getFilterLevel(filterId: Int): Int = when {
    filterId >= 0 && filterId < 10000 -> 2
    // Example: 10002 and 10003 map to 3, 10004 to 1 and 10005 to 0. Any other id from 10000 up,
    // and every negative id, falls to the else branch and gets 2.
    filterId == 10002 || filterId == 10003 -> 3
    filterId == 10004 -> 1
    filterId == 10005 -> 0
    else -> 2
}
