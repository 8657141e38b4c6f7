/*
 * Queries MediaStore's external video table for the path and duration columns, with the duration
 * filter done by the query itself, and turns each row into a VideoEntity holding the path twice
 * and a minutes:seconds label. A missing cursor gives null rather than an empty list.
 */
package unnamed

import android.content.Context
import android.provider.MediaStore
import com.renvozo.wide.framework.component.video.VideoEntity

/**
 * Reads the device's videos from MediaStore, newest first, keeping those of at least minDuration ms.
 */
class VideoProvider {

    fun queryVideos(context: Context, minDuration: Long): List<VideoEntity>? {
        val columns = arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION)
        val cursor = context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Video.Media.DURATION + ">=?", arrayOf(minDuration.toString()),
                MediaStore.Video.Media.DATE_ADDED + " DESC") ?: return null
        return cursor.use {
            val videos = ArrayList<VideoEntity>()
            while (it.moveToNext()) {
                // Rows with no path are skipped.
                val path = it.getString(0) ?: continue
                // Duration is read in milliseconds and truncated to whole seconds; for example
                // 125000 ms becomes 125 s and the label "2:05", and 3725 s stays in minutes as
                // "62:05".
                val seconds = it.getLong(1) / 1000
                videos.add(VideoEntity(path, path, String.format("%d:%02d", seconds / 60, seconds % 60)))
            }
            videos
        }
    }
}
