package com.renvozo.wide.framework.component.video

/**
 * A video of the device's media store as the album lists it: its file, the picture its cell shows
 * (the file itself, a video frame) and its duration as "m:ss".
 */
class VideoEntity(val path: String, val thumbPath: String, val durationText: String)
