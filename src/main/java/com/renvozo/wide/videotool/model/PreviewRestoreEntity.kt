/*
 * Mutable holder of preview state to restore: a font ratio, an optional aside effect and a clip
 * list that starts empty.
 */
package com.renvozo.wide.videotool.model

import com.renvozo.wide.framework.db.entity.BaseEntity
import com.renvozo.wide.framework.model.AsideEffectEntity

import java.util.ArrayList

class PreviewRestoreEntity(var fontRatio: Float,
                           var asideEffect: AsideEffectEntity? = null,
                           var recordArray: ArrayList<RecordEntity>? = arrayListOf()) : BaseEntity()
