package com.renvozo.wide.videotool.ui.camera.controller.render

import android.opengl.GLES20
import com.renvozo.core.MTFilterGLRender
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager
import com.renvozo.parse.FilterData
import com.renvozo.parse.FilterDataHelper
import unnamed.AbstractPreviewComponent

/**
 * The camera's GL filter stage: on the preview's render thread it reads the chosen filter's data
 * from its plist and renders each preview texture through an MTFilterGLRender holding that data.
 */
class MTFilterRendererProxy private constructor(builder: Builder) : AbstractPreviewComponent(false, false, false) {

    private val enabled = builder.enabled
    /**
     * Written by applyFilter and clearFilter on the caller's thread, and read by isEnabled on the
     * render thread.
     */
    @Volatile
    private var filterId = 0
        set(value) {
            // isEnabled() follows the id; the preview re-reads it only on a requested refresh.
            if (field != value) findFeature(MTCameraPreviewManager::class.java)?.requestRefresh()
            field = value
        }
    /**
     * filterData and filterRender are touched only in onResourcesCreated and in posted blocks.
     */
    private var filterData: FilterData? = null
    private var filterRender: FilterRender? = null

    val renderer = object : MTCameraPreviewManager.ResultProcessor {
        // Id 0 means no filter. A proxy built disabled never renders.
        override fun isEnabled() = enabled && filterId != 0

        override fun compute(srcFbo: Int, dstFbo: Int, srcTexture: Int, dstTexture: Int, w: Int, h: Int) =
                filterRender?.renderToTexture(srcTexture, w, h, GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_2D, 0) ?: srcTexture

        override fun getName() = "MTFilterRendererProxy"
    }

    /** The renderer lives with the GL resources, on the render thread. */
    override fun onResourcesCreated() {
        // Applies the most recently parsed filter, so a filter chosen before the GL resources
        // existed still takes effect.
        filterRender = FilterRender().apply { setFilter(filterData) }
    }

    override fun onResourcesReleased() {
        filterRender = null
    }

    fun applyFilter(id: Int, type: Int, plistPath: String, resourcePath: String) {
        // The id changes at once, but until the posted block runs the renderer still holds the
        // previous filter's data.
        filterId = id
        postToPreview {
            filterData = FilterDataHelper.parserFilterData(resourcePath, plistPath, id, type)
            filterRender?.setFilter(filterData)
        }
    }

    fun clearFilter() {
        // Only the id is cleared. filterData and the renderer keep the last filter until the next
        // applyFilter.
        filterId = 0
    }

    private class FilterRender : MTFilterGLRender() {
        fun setFilter(data: FilterData?) = setFilterData(data)
    }

    class Builder {
        internal var enabled = true

        fun setEnabled(enabled: Boolean) = apply { this.enabled = enabled }

        fun build() = MTFilterRendererProxy(this)
    }
}
