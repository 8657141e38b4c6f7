/*
 * Resolves app-specific external directories and a bundled font through a lazily created singleton
 * that the companion functions delegate to. The external cache and files directories are read once
 * at construction; each subdirectory getter then rebuilds its path and creates missing folders on
 * every access. When a base directory was null, a fallback under baseDir is used instead.
 */
package unnamed

import android.graphics.Typeface
import android.os.Environment
import java.io.File

class PathUtil private constructor() {

    private val cacheDir: File? = AppContext.getApplication().externalCacheDir
    private val filesDir: File? = AppContext.getApplication().getExternalFilesDir(null)
    /**
     * Loaded from assets once on first use; NONE mode takes no lock around that first load.
     */
    val typeface: Typeface by lazy(LazyThreadSafetyMode.NONE) {
        Typeface.createFromAsset(AppContext.getApplication().assets, "fonts/FangZheng.ttf")
    }
    private val exportDirName = "export/"
    private val videoCacheDirName = "video_cache/"
    private val userShareDirName = "user_share/"
    private val resourceDirName = "resource/"

    val videoCacheDir: File
        get() = getCacheSubDir(subPath = videoCacheDirName)
    val exportDir: File
        get() = getFilesSubDir(subPath = exportDirName)
    val userShareDir: File
        get() = getCacheSubDir(subPath = userShareDirName)
    val resourceDir: File
        get() = getFilesSubDir(subPath = resourceDirName)

    /**
     * Parent of the external cache directory, or else a hand-built Android/data/<package name>
     * path under the external storage root.
     */
    private val baseDir: File
        get() = if (cacheDir != null) cacheDir.parentFile
                else File(Environment.getExternalStorageDirectory(), File.separator + "Android" + File.separator + "data" + File.separator + AppUtils.getAppPackageName())


    private fun ensureSubDir(baseFile: File?, baseDirName: String, subPath: String): File {
        // A null base falls back to baseDir plus cache or files, e.g.
        // <baseDir>/cache/video_cache/, and logs that the fallback was used.
        val base = baseFile ?: File(baseDir, baseDirName).apply {
            LogUtil.info("PathUtil", "failed to init $this path,auto created")
        }
        // Both levels are created when absent, so callers receive a directory path whose folders
        // have been requested on disk.
        if (!base.exists()) {
            base.mkdirs()
        }
        val subDir = File(base, subPath)
        if (!subDir.exists()) {
            subDir.mkdirs()
        }
        return subDir
    }

    fun getCacheSubDir(subPath: String): File {
        return ensureSubDir(cacheDir, "cache", subPath)
    }

    fun getFilesSubDir(subPath: String): File {
        return ensureSubDir(filesDir, "files", subPath)
    }

    companion object {
        private val PINSTANCE: PathUtil by lazy { PathUtil() }

        fun getCacheSubDir(subPath: String): File {
            return PINSTANCE.getCacheSubDir(subPath)
        }

        fun getFilesSubDir(subPath: String): File {
            return PINSTANCE.getFilesSubDir(subPath)
        }

        fun getTypeface(): Typeface {
            return PINSTANCE.typeface
        }

        fun getBaseDir(): File {
            return PINSTANCE.baseDir
        }

        fun getExportDir() = PINSTANCE.exportDir

        fun getVideoCacheDir() = PINSTANCE.videoCacheDir

        fun getUserShareDir() = PINSTANCE.userShareDir
        fun getResourceDir() = PINSTANCE.resourceDir
        /**
         * Returns the same resource directory as getResourceDir.
         */
        fun getAsideResourcePath() = PINSTANCE.resourceDir
    }
}
