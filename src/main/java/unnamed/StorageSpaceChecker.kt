package unnamed

import android.os.Environment
import android.os.StatFs

/** Free-space check for a storage path. */
object StorageSpaceChecker {
    /** -1 when fewer than needMb megabytes are free at path, -2 when the path cannot be read, else 0. */
    @JvmStatic
    fun check(path: String, needMb: Int): Int = try {
        // needMb is widened to Long before multiplying, so large values do not overflow Int. For
        // example, 100 needs 104857600 bytes.
        if (StatFs(path).availableBytes < needMb * 1024L * 1024L) -1 else 0
    } catch (e: IllegalArgumentException) {
        -2
    }

    /** Free bytes where the app keeps its files, and whether that place is external storage. */
    class StorageState(val freeBytes: Long, val external: Boolean)

    @JvmStatic
    fun getStorageState(): StorageState {
        val external = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        val dir = if (external) Environment.getExternalStorageDirectory() else Environment.getDataDirectory()
        /**
         * An unreadable directory counts as 0 free bytes, which isStorageLow treats as low.
         */
        return StorageState(try { StatFs(dir.path).availableBytes } catch (e: IllegalArgumentException) { 0L }, external)
    }

    /** Below the 100 MB that StorageSpaceGuard asks of the base directory. */
    @JvmStatic
    fun isStorageLow(state: StorageState) = state.freeBytes < 100 * 1024L * 1024L

    @JvmStatic
    fun isExternalStorage(state: StorageState) = state.external
}
