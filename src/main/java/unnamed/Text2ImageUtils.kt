/*
 * Draws text as horizontally centered lines onto a bitmap and can save that bitmap as a PNG file.
 * renderBitmap measures each line, sizes the bitmap to the widest line and the summed line
 * heights, and draws the lines top to bottom. renderTextToFile turns each failure into a failure
 * result instead of throwing.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils

import com.renvozo.wide.videotool.model.Text2ImageResult

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.math.ceil

class Text2ImageUtils {
    companion object {

        /**
         * Returns null for empty text. The first line uses fontSize and every later line uses
         * subFontSize.
         */
        fun renderBitmap(text: String, fontSize: Int, subFontSize: Int, lineSpacing: Int, color: Int, bgColor: Int, typeface: Typeface?): Bitmap? {
            if (TextUtils.isEmpty(text)) {
                LogUtil.error("Text2ImageUtils", "image called but text is empty!")
                return null
            }

            val textPaint = TextPaint()
            typeface?.let { textPaint.typeface = it }
            textPaint.color = color
            textPaint.isAntiAlias = true
            textPaint.isFilterBitmap = true

            // Trailing empty lines are dropped, so "a\n" gives one line and "\n\n" gives none.
            val lines = text.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val lineSize = lines.size
            if (lineSize == 0) {
                LogUtil.error("Text2ImageUtils", "image called but splited text lines is 0!")
                return null
            }
           val lineWidthArray = ArrayList<Int>()
            var textWidth = 0
            var textHeight = 0
            lines.forEachIndexed { index, value ->
                textPaint.textSize = if (index == 0) fontSize.toFloat() else subFontSize.toFloat()
                val lineWidth = textPaint.measureText(value)
                lineWidthArray.add(lineWidth.toInt())
                if (textWidth < lineWidth) {
                    // The width is the ceiling of the widest measured line; for example, widths
                    // 101.2 and 88.0 give 102.
                    textWidth = ceil(lineWidth.toDouble()).toInt()
                }
            }

            val mainFontSize = fontSize.toFloat()
            textPaint.textSize = mainFontSize
            LogUtil.debug("Text2ImageUtils", "image called mainFontSize:${textPaint.fontMetricsInt}")
            val mainFontHeight = textPaint.fontMetricsInt.bottom - textPaint.fontMetricsInt.top
            val subFontSizeF = subFontSize.toFloat()
            textPaint.textSize = subFontSizeF
            LogUtil.debug("Text2ImageUtils", "image called mainFontSize:${textPaint.fontMetricsInt}")
            val subFontHeight = textPaint.fontMetricsInt.bottom - textPaint.fontMetricsInt.top
            // Line heights run from the font's top to its bottom. For example, three lines with a
            // main height of 30, a sub height of 25 and spacing of 10 give (25 + 10) × 2 + 30 =
            // 100.
            textHeight = if (lineSize == 1) mainFontHeight else (subFontHeight + lineSpacing) * (lineSize - 1) + mainFontHeight
            LogUtil.debug("Text2ImageUtils", "image called width:$textWidth height:$textHeight!")

            val bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(bgColor)
            textPaint.textAlign = Paint.Align.CENTER
            // With CENTER alignment, x is the center of the line, so narrower lines sit centered
            // under the widest one.
            val x = (textWidth / 2).toFloat()
            var y = 0
            lines.forEachIndexed { index, _ ->
                val textY = if (index == 0) {
                    textPaint.textSize = mainFontSize
                    // The baseline is placed at the bottom of this line's box, raised by the
                    // font's bottom metric, so descenders stay inside the line.
                    y + mainFontHeight - textPaint.fontMetricsInt.bottom
                } else {
                    textPaint.textSize = subFontSizeF
                    // lineSpacing is added only before lines after the first, which matches the
                    // height formula above.
                    y += lineSpacing
                    y + subFontHeight - textPaint.fontMetricsInt.bottom
                }
                canvas.drawText(lines[index], x, textY.toFloat(), textPaint)
                y += if (index == 0) mainFontHeight else subFontHeight
            }
            return bitmap
        }

        /**
         * @param filePath 导出的文件路径， 如 /storage/emulated/0/xxxx.png
         * @return 导出结果，成功时包含图片宽高
         */
        fun renderTextToFile(filePath: String, text: String, fontSize: Int = 25, subFontSize: Int = 21, lineSpacing: Int = 10,
                             color: Int = Color.WHITE, bgColor: Int = Color.TRANSPARENT,
                             typeface: Typeface? = null): Text2ImageResult {
            // Returns a failure result when rendering gives no bitmap or the file cannot be
            // created. Otherwise it writes the PNG and returns the bitmap's size.
            val bitmap = renderBitmap(text, fontSize, subFontSize, lineSpacing, color, bgColor, typeface)
            if (bitmap == null || bitmap.isRecycled) {
                return Text2ImageResult.createFailure()!!
            }
            val file = File(filePath)
            try {
                // createNewFile does not throw when the file already exists, and the
                // FileOutputStream below then overwrites it.
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                return Text2ImageResult.createFailure()!!
            }
            var stream: FileOutputStream? = null
            try {
                stream = FileOutputStream(file)
                // PNG is lossless, so Android ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.flush()
                return Text2ImageResult.create(bitmap.width, bitmap.height)!!
            } catch (e: Exception) {
                return Text2ImageResult.createFailure()!!
            } finally {
                try {
                    // The stream is closed on both success and failure, and a close error is only
                    // printed.
                    stream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
