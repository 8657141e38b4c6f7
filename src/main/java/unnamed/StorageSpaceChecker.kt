package unnamed

import android.os.StatFs

/** Free-space check for a storage path. */
object StorageSpaceChecker {
    /** -1 when fewer than needMb megabytes are free at path, -2 when the path cannot be read, else 0. */
    @JvmStatic
    fun check(path: String, needMb: Int): Int = try {
        if (StatFs(path).availableBytes < needMb * 1024L * 1024L) -1 else 0
    } catch (e: IllegalArgumentException) {
        -2
    }
}
