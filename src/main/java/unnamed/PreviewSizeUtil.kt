/*
 * Chooses one entry from a list of MTCamera.p values against a target that depends on storage
 * state and screen height. resolveDefaultPreviewSize picks the target. resolvePreviewSize first
 * looks for an entry whose b*c product is no larger than the target's and whose b/c ratio is
 * within 0.05 of the target's. It then searches the larger entries it collected on the way, and
 * finally falls back to 640,480, capped by the largest entry seen.
 */
package unnamed

import com.renvozo.library.camera.MTCamera

object PreviewSizeUtil {

    /**
     * 默认期望的预览图像尺寸
     */
    private fun resolveDefaultPreviewSize(): MTCamera.p {
        val storageState = StorageSpaceChecker.getStorageState()
        val lowStorage = StorageSpaceChecker.isStorageLow(storageState)
        val notExternalStorage =
            !StorageSpaceChecker.isExternalStorage(storageState)
        val screenHeightTooBig = DimenUtil.getScreenHeight() > 720
        // notLowAndroid is false only for non-external storage with a screen height above 720. So
        // 1280,720 needs that case plus storage that is not low, while external storage gives
        // 960,540.
        val notLowAndroid = !(notExternalStorage && screenHeightTooBig)
        return when {
            lowStorage -> MTCamera.p(864, 480)//内存不足
            notLowAndroid -> MTCamera.p(960, 540)
            else -> MTCamera.p(1280, 720)//高清
        }
    }

    /**
     * 解析预览图像尺寸
     */
    fun resolvePreviewSize(list: List<MTCamera.p>): MTCamera.p {
        val defaultDesiredPreviewSize = resolveDefaultPreviewSize()
        var previewSize: MTCamera.p? = null
        var result = false
        var max = MTCamera.p(0, 0)
        var previewSizeList = ArrayList<MTCamera.p>()

        // The list is walked from its last entry. Entries with a product above the target's are
        // prepended to previewSizeList, which keeps their list order, and the first
        // smaller-or-equal entry with a close ratio ends the search.
        var index = list.size
        //挑选默认的图像尺寸
        while (--index >= 0) {
            previewSize = list[index]
            if (previewSize!!.b * previewSize!!.c > max.b * max.c) {
                max = previewSize!!
            }
            if (previewSize!!.c * previewSize!!.b > getArea(defaultDesiredPreviewSize)) {
                previewSizeList.add(0, list[index])
            } else if (isAspectRatioClose(
                    previewSize!!.b.toFloat() / previewSize!!.c,
                    defaultDesiredPreviewSize.b * 1f / defaultDesiredPreviewSize.c
                )
            ) {
                result = true
                break
            }
        }

        //匹配大尺寸
        if (previewSize == null || !result) {
            // Example with target 960,540 and the list [1920,1080, 1280,720, 640,480]: 640,480
            // fails the ratio test, the two larger entries are collected, and this pass picks
            // 1280,720 from the end.
            index = previewSizeList.size
            while (--index >= 0) {
                previewSize = previewSizeList[index]
                if (previewSize!!.b * previewSize!!.c > max.b * max.c) {
                    max = previewSize!!
                }
                if (isAspectRatioClose(
                        previewSize!!.b.toFloat() / previewSize!!.c,
                        defaultDesiredPreviewSize.b * 1f / defaultDesiredPreviewSize.c
                    )
                ) {
                    result = true
                    break
                }
            }
            if (previewSize == null || !result) {
                // With an empty list max stays 0,0, so 640*480 exceeds it and 0,0 is returned.
                previewSize = MTCamera.p(640, 480)
                //空兜底
                if (previewSize!!.b * previewSize!!.c > max.b * max.c) {
                    previewSize = max
                }
            }
        }
        if (AppLogger.shouldPrintLog()) {
            ErrorReporter.debug(
                "PreviewSizeUtil",
                "resolvePreviewSizeForDefaultCamera list = [$list] \n previewSize=$previewSize"
            )
        }

        // Every path that leaves previewSize null ends in the fallback assignment, so this !!
        // cannot throw.
        return previewSize!!
    }


    private fun getArea(bestPreviewSize: MTCamera.q): Int {
        return bestPreviewSize.b * bestPreviewSize.c
    }

    private fun isAspectRatioClose(aspectRatio: Float, targetAspectRatio: Float): Boolean {
        return Math.abs(aspectRatio - targetAspectRatio) < 0.05f
    }
}
