/*
 * Sets app-wide Glide options: it turns off manifest module parsing, decodes as ARGB_8888 by
 * default and keeps a disk cache in a "glide" cache subdirectory. That cache is capped at
 * 1024*1024*1024 bytes (1 GiB). It also registers a loader that turns VideoRenderModel requests
 * into InputStreams.
 */
package com.renvozo.wide.framework.component.glide

import android.content.Context
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DecodeFormat
import com.renvozo.wide.framework.component.glide.videorender.VideoRenderModel
import java.io.InputStream
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import unnamed.PathUtil
import com.bumptech.glide.request.RequestOptions
import unnamed.VideoRenderLoader

class WideGlideModule : AppGlideModule() {
	override fun isManifestParsingEnabled(): Boolean {
		return false
	}
	override fun applyOptions(context: Context, builder: GlideBuilder) {
		builder.setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
		builder.setDiskCache(DiskLruCacheFactory(Companion.getCachePath(), 1024L * 1024 * 1024))
	}
	override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
		// append places this loader after any already registered for the same model and data
		// types.
		registry.append(VideoRenderModel::class.java, InputStream::class.java, VideoRenderLoader.Factory())
	}

	companion object {
		fun getCachePath(): String {
			return PathUtil.getCacheSubDir("glide").absolutePath
		}
	}
}
