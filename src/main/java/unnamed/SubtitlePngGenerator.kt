/*
 * Renders each subtitle string into a PNG under the app's subtitle directory and returns the
 * results in the same order as the input.
 */
package unnamed

import android.support.annotation.WorkerThread

import com.renvozo.wide.videotool.model.SubtitlePNG

import java.util.ArrayList

class SubtitlePngGenerator {

    companion object {
        private val subtitleDir = PathUtil.getFilesSubDir("subtitle/").absolutePath
    }

    @WorkerThread
    fun generatePngs(fontSize: Float, contents: List<String>):ArrayList<SubtitlePNG?> {
        val subFontSize = fontSize * 0.846153F
        val result = ArrayList<SubtitlePNG?>()
        contents.forEach {
            // The file name comes from signing the text, so repeated text maps to the same path
            // and overwrites it. Line spacing is passed as 0, and a failed render puts null at
            // that index.
            val name = SignatureUtils.sign(it)
            val filePath = "$subtitleDir/$name.png"
            val pngResult = Text2ImageUtils.renderTextToFile(filePath,it,fontSize.toInt(),subFontSize.toInt(),0)
           if (pngResult.isSuc) {
               result.add(SubtitlePNG(pngResult.width,pngResult.height,filePath))
           } else {
               result.add(null)
           }
        }
        return result
    }
}
