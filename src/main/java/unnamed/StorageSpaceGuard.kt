package unnamed

import android.app.Activity
import android.os.Environment

class StorageSpaceGuard {
    companion object {
        /**
         * Checks each path in order and stops at the first failure, so the action runs only when
         * every path has enough space.
         */
        fun checkStorageSpace(activity: Activity, action: () -> Unit) {
            val paths = arrayOf(PathUtil.getBaseDir().absolutePath, Environment.getDataDirectory().absolutePath)
            // Paired by index with paths: 100 applies to the base directory, 5 to the data
            // directory.
            val needSizes = intArrayOf(100, 5)
            paths.forEachIndexed { index, path ->
                when (StorageSpaceChecker.check(path, needSizes[index])) {
                    -1 -> {
                        AlertDialogBuilder.Builder(activity)
                                .setTheme(ResourceIds.style.DonStyle)
                                .message(ResourceIds.string.sdcard_not_enough_tips_framenwork)
                                .setCancelable(false)
                                .title(null)
                                .build()
                                .show()
                        // Returning from inside forEachIndexed leaves checkStorageSpace itself, so
                        // later paths are not checked and action is skipped.
                        return
                    }
                    -2 -> {
                        ToastUtils.show(ResourceIds.string.device_busy_tips_framework)
                        return
                    }
                }
            }
            // Reached only when no path returned -1 or -2; any other result counts as a pass.
            action()
        }
    }
}
