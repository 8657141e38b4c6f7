package com.renvozo.wide.videotool.ui.camera.entity

import com.renvozo.library.camera.MTCamera
import com.renvozo.wide.framework.db.entity.BaseEntity

/**
 * 权限
 */
data class PermissionEntity(val denied: Boolean, val securityPrograms: List<MTCamera.SecurityProgram>?) : BaseEntity()
