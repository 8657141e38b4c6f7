package com.renvozo.wide.videotool.ui.camera.entity

import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder
import com.renvozo.wide.framework.db.entity.BaseEntity
import java.io.File

/**
 * 录制状态实体
 */
data class RecordStateEntity(var code: RecordCode,
                             var recordedTime: Long? = 0L,
                             var recordFile: File? = null,
                             var isMaxRecordTime: Boolean = false,
                             var recordError: MTVideoRecorder.ErrorCode? = MTVideoRecorder.ErrorCode.UNKNOWN) : BaseEntity()
