/*
 * Describes one frame to render from a video, giving the path, time, decode mode, scale, quality,
 * rotation and clip rectangle. Glide uses it as a model. hashCode is the hash of the MD5 of
 * toString, and equality compares those hashes, so models whose fields are all equal match.
 */
package com.renvozo.wide.framework.component.glide.videorender

import com.renvozo.wide.framework.db.entity.BaseEntity
import unnamed.MD5Tool
import unnamed.VideoFrameExtractor

data class VideoRenderModel constructor(
	val videoPath: String,
	val timeAt: Long,
	val hardware: Boolean = true,
	val scale: Float = 1f,
	val quality: Int = 80,
	val rotation: Int = 0,
	val clipLeft: Int = -1,
	val clipTop: Int = -1,
	val clipRight: Int = -1,
	val clipBottom: Int = -1) : BaseEntity() {
	private val uniquelyId: String
		get() = MD5Tool.getMD5(this.toString())

	override fun toString(): String {
		return "[videoPath=$videoPath,timeAt=$timeAt,hardware=$hardware,scale=$scale,quality=$quality,rotation=$rotation,clipLeft=$clipLeft,clipTop=$clipTop,clipRight=$clipRight,clipBottom=$clipBottom]"
	}
	override fun hashCode(): Int {
		return uniquelyId.hashCode()
	}
	override fun equals(other: Any?): Boolean {
		return other is VideoRenderModel && other.hashCode() == hashCode()
	}
	fun validRequest(): Boolean {
		// A timeAt of -1 is the lowest value accepted.
		return VideoFrameExtractor.isVideoFile(this.videoPath) && this.timeAt >= -1
	}
}
