package com.renvozo.wide.videotool.ui.camera.controller.render

import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager
import unnamed.CameraFeature

/**
 * Plain stand-in for the camera's GL filter renderer: it keeps the filter that is applied and hands
 * the preview texture on unchanged, as no GL renders here.
 */
class MTFilterRendererProxy private constructor(builder: Builder) : CameraFeature() {

    private val enabled = builder.enabled
    private var filterId = 0

    val renderer = object : MTCameraPreviewManager.ResultProcessor {
        override fun isEnabled() = enabled && filterId != 0

        override fun compute(idtIn: Int, idtRectIn: Int, idtFbo: Int, idtRectOut: Int, w: Int, h: Int) = idtIn

        override fun getName() = "MTFilterRendererProxy"
    }

    fun applyFilter(id: Int, type: Int, plistPath: String, resourcePath: String) {
        filterId = id
    }

    fun clearFilter() {
        filterId = 0
    }

    class Builder {
        internal var enabled = true

        fun setEnabled(enabled: Boolean) = apply { this.enabled = enabled }

        fun build() = MTFilterRendererProxy(this)
    }
}
