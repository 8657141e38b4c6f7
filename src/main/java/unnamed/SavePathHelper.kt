/*
 * Chooses and creates the directory that media is saved to. Vivo phones outside the listed models
 * get a fixed subfolder at the external-storage root, and all other devices get the Camera folder
 * under DCIM. The choice is made on the first read of savePath and cached, so later reads return
 * the same string without checking storage again. Each path getter creates its directory when
 * FileCheckUtil reports it missing.
 */
package unnamed

import android.os.Build
import android.os.Environment
import java.io.File

object SavePathHelper {

    /**
     * 使用DCIM相机目录的VIVO机型
     * */
    private val vivoExcludedModels = arrayOf("vivo-vivo X21", "vivo-vivo X20", "vivo-vivo Y21")

    /**
     * Example: manufacturer vivo with model "vivo X21A" gives "vivo-vivo X21A". That string
     * contains "vivo-vivo X21", so the device counts as excluded and falls back to DCIM.
     */
    private val isVivoSupported: Boolean
        get() {
            if (Build.MANUFACTURER != "vivo") {
                return false
            }
            val model = "${Build.MANUFACTURER}-${Build.MODEL}"
            return !vivoExcludedModels.any { it -> model.contains(it) }
        }

    private val dcimCameraPath: String
        get() = buildDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath, "Camera")

    private val sdCameraPath: String
        get() = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val path = Environment.getExternalStorageDirectory().absolutePath
            LogUtil.debug("PathCompat", "getSaveDirUnderSDCardOrEMMC->path:" + path + " isExternalStorageEmulated:" + Environment.isExternalStorageEmulated())
            buildDirectory(path, "相机")
        } else {
            LogUtil.debug("PathCompat", "getSaveDirUnderSDCardOrEMMC->state not MEDIA_MOUNTED:" + Environment.getExternalStorageState())
            dcimCameraPath
        }

    private var cachedSavePath: String? = null
    val savePath: String
        get() {
            if (cachedSavePath == null) {
                cachedSavePath = if (isVivoSupported) sdCameraPath else dcimCameraPath
            }
            return cachedSavePath!!
        }

    private fun buildDirectory(parentPath: String, dirName: String): String {
        return "${parentPath}${File.separator}$dirName"
            .also { path ->
                if (!FileCheckUtil.exists(path)) {
                    FileCheckUtil.createDirectory(path)
                }
            }
    }
}
