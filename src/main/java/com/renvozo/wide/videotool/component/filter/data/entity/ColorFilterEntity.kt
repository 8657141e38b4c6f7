/*
 * Holds one colour filter with Chinese and English names and an optional list of effect variants,
 * and works out its folder and config paths from the id.
 */
package com.renvozo.wide.videotool.component.filter.data.entity

import com.renvozo.wide.framework.db.entity.BaseEntity

import java.util.ArrayList

import unnamed.getFilterFolder
import unnamed.getFilterConfigPath

data class ColorFilterEntity(val id: Int,
                             val nameCN: String,
                             val nameEN: String,
                             val effectArr: ArrayList<EffectFilterEntity>?): BaseEntity() {

    /**
     * Both paths are recomputed on each access and pass false, where EffectFilterEntity passes
     * true for its folder.
     */
    val resourcePath get() = getFilterFolder(this.id, false)
    val plistPath get() = getFilterConfigPath(this.id, false)

}
