/*
 * Describes one effect level of a filter and works out its resource folder and two plist paths
 * from the id on each access.
 */
package com.renvozo.wide.videotool.component.filter.data.entity

import com.renvozo.wide.framework.db.entity.BaseEntity

import unnamed.getFilterFolder
import unnamed.getFilterPlistPath

data class EffectFilterEntity(val id: Int,
                              val level: Int,
                              val desc: String) : BaseEntity() {

    val resourcePath get() = getFilterFolder(this.id, true)

    /**
     * The camera and editor plists differ only in the third flag passed to getFilterPlistPath.
     */
    val plistForCamera: String
        get() = getFilterPlistPath(this.id, true, true)

    val plistForMVEditor: String
        get() = getFilterPlistPath(this.id, true, false)

}
