/*
 * Holds the outcome of the transcode decision and the output settings, and works out where crop
 * files go. Every path is the crop cache directory plus a signature of the source path, ending in
 * .tmp.mp4 while a cut runs and in .mp4 once it has finished.
 */
package unnamed

import java.io.File

class CutParams(
    val editTask: EditTask?,
    val needCut: Boolean,
    private val sourcePath: String,
    val cropedPath: String?,
    val cropedWidth: Int,
    val cropedHeight: Int,
    val cropedFps: Float,
    val cropedBitrate: Long,
) {
    /**
     * This is the temporary output for this source; the cut writes here before the file is renamed
     * to cropedPath.
     */
    val croppingPath = buildCropPath(sourcePath, true)

    override fun toString(): String {
        return StringBuilder().apply {
            append("[needCut=$needCut")
            append(",cropedPath=$cropedPath")
            append(",croppingPath=$croppingPath]")
            append(" cropedWidth=$cropedWidth")
            append(" cropedHeight=$cropedHeight")
            append(" cropedFps=$cropedFps")
            append(" cropedBitrate=$cropedBitrate")
        }.toString()
    }

    companion object CutPaths {

        private val TMP_SUFFIX = ".tmp"

        fun buildCropPath(sourcePath: String, tmp: Boolean): String {
            val suffix = if (tmp) TMP_SUFFIX else ""
            return "$cropDir${
                SignatureUtils.sign(sourcePath)
            }$suffix.mp4"
        }

        /**
         * 裁剪目录
         */
        val cropDir: String
            get() {
                return PathUtil.getCacheSubDir("crop").absolutePath + File.separator
            }

        val tmpSuffix: String
            get() {
                return TMP_SUFFIX
            }
    }
}
