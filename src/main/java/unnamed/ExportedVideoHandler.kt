package unnamed

import android.media.MediaScannerConnection
import java.io.File

/**
 * Copies an exported video into the gallery's camera folder and tells the media scanner.
 */
object ExportedVideoHandler {
    fun handle(videoPath: String): Boolean {
        // The target keeps the source's file name, so a second export with the same name
        // overwrites the first.
        val target = File(SavePathHelper.savePath, File(videoPath).name)
        File(videoPath).copyTo(target, true)
        MediaScannerConnection.scanFile(AppContext.getContext(), arrayOf(target.path), null, null)
        // Every failure throws instead, so a normal return is always true.
        return true
    }
}
