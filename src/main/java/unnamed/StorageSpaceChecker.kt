package unnamed

import android.os.StatFs

/**
 * Free space checks for StorageSpaceGuard.
 */
object StorageSpaceChecker {
    /**
     * 0 when the volume holding path has at least needMb megabytes free, -1 when it has less, -2
     * when the volume cannot be read.
     */
    fun check(path: String, needMb: Int): Int {
        return try {
            if (StatFs(path).availableBytes >= needMb * 1024L * 1024L) 0 else -1
        } catch (e: IllegalArgumentException) {
            -2
        }
    }
}
