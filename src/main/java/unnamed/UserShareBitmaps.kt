/*
 * Draws the user-share image onto a background asset and keeps it as a file to find again.
 * generateUserShareBitmap picks one of two layouts depending on whether a video cover is given;
 * both draw at fixed pixel coordinates on an asset that loadAssetBitmap decodes mutable and
 * unscaled. saveShareBitmap writes a file named from the uid and the time, which
 * findRecentShareFile finds through UserShareFileFilter, reuses for five minutes and deletes after
 * that. Both layouts recycle the bitmaps passed in.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils

import java.io.IOException
import java.io.InputStream

class UserShareBitmaps {
    companion object builder {
        /**
         * Checks only the first accepted file, and listFiles gives no order; a null listing
         * returns (false, null). The second '_'-separated part is read as the save time in ms: a
         * file saved at 1000000 and checked at 1200000 is 200000 ms old, within 300000 ms, so
         * (true, path) is returned; an older file is deleted instead.
         */
        fun findRecentShareFile(uid: String): Pair<Boolean, String?> {
            var result = false
            var path: String? = null
            val dir = PathUtil.getUserShareDir()


            dir.listFiles(UserShareFileFilter(uid))?.apply {
                if (this.isNotEmpty()) {
                    val file = this[0]
                    val timePart = file.name.split('_')[1]
                    val time = System.currentTimeMillis() - timePart.toLong()
                    if (time <= 5 * 60 * 1000) {
                        result = true
                        path = file.absolutePath
                    } else {
                        file.delete()
                    }
                }
            }
            return Pair(result, path)
        }

        /**
         * A null bitmap returns null and writes nothing. The name is uid, '_' and
         * System.currentTimeMillis(), with no extension, the form findRecentShareFile parses.
         */
        fun saveShareBitmap(bmp: Bitmap?, uid: String) : String?{
            var path: String? =null
            if (bmp != null) {
                val dir = PathUtil.getUserShareDir()
                path = dir.absolutePath + "/" + uid + "_" + System.currentTimeMillis()
                BitmapUtils.saveBitmap(bmp, path, Bitmap.CompressFormat.JPEG)
            }

            return path
        }

        /**
         * 生成分享的图片
         */
        fun generateUserShareBitmap(videoCoverBmp: Bitmap?, headBmp: Bitmap, name: CharSequence, id: String) : Bitmap? =
                if (videoCoverBmp == null) {
                    // Without a cover, the layout fills the cover box with a blurred avatar.
                    generateWithoutWorksBitmap(headBmp, name, id)
                } else {
                    generateWithWorksBitmap(videoCoverBmp, headBmp, name, id)
                }

        /**
         * Draws in order: frame asset, center-cropped cover, a 4px border, play button, then the
         * one-line name, round avatar and uid in the row at y=1030. If the background asset fails
         * to load, returns null with nothing drawn or recycled.
         */
        private fun generateWithWorksBitmap(coverBmp: Bitmap, avatarBmp: Bitmap, name: CharSequence, id: String): Bitmap? {
            val context = AppContext.getApplication()
            return loadAssetBitmap(context, "UserShare/bg_user_share_community.jpg")?.apply {

                LogUtil.debug("UserShareBmpGenerator", "genderPicWithoutWorksBmp() called with: headBmp = [" + width + "" + height + "], name = [" + name + "" + id + "]")

                val canvas = Canvas(this)
                val resources = AppContext.getResources()
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)

                val coverBgBmp = loadAssetBitmap(context, "UserShare/bg_video_cover.png")
                coverBgBmp?.let {
                    canvas.drawBitmap(it, 22f, 256f, paint)
                }

                // 40..675 by 253..524 is 635×271, the size given to computeCenterCropRect, so the
                // cover is cropped to that ratio rather than stretched.
                val videoCoverRect = Rect(40, 253, 675, 524)
                canvas.drawBitmap(coverBmp, computeCenterCropRect(coverBmp, 635, 271), videoCoverRect, paint)

                paint.color = resources.getColor(R.color.color_d7b98f_framework)
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 4f
                canvas.drawRect(videoCoverRect, paint)

                // draw video icon
                val playBtnBmp = loadAssetBitmap(context, "UserShare/ic_share_play_btn.png")
                playBtnBmp?.let {
                    // Centered across the whole image and vertically within the 271px cover band
                    // from y=253.
                    canvas.drawBitmap(it, (width - it.width) / 2f, 253 + (271 - it.height) / 2f, paint)
                }

                // name
                val textPaint = TextPaint()
                textPaint.color = Color.WHITE
                textPaint.textSize = 40f
                textPaint.letterSpacing = 0.2f
                val nameLayout = buildTextLayout(name, textPaint, 525)
                nameLayout?.apply {
                    // Centers the name within the 61px avatar row; a 47px tall layout gives dy =
                    // 7.
                    val dy = (61 - height).toFloat() / 2
                    canvas.save()
                    canvas.translate(125f, 1030 + dy)
                    draw(canvas)
                    canvas.restore()
                }


                // Filtering smooths scaling the round avatar down to 61×61.
                paint.isFilterBitmap = true
                // draw avatar
                val headBitmap = toCircleBitmap(avatarBmp)
                canvas.drawBitmap(headBitmap, Rect(0, 0, headBitmap.width, headBitmap.height), Rect(46, 1030, 46 + 61, 1030 + 61), paint)

                // draw uid
                textPaint.textSize = 24f
                textPaint.color = resources.getColor(R.color.color_c4ab74_framework)
                textPaint.letterSpacing = 0.73f
                // The uid layout may wrap, since drawTextLayout sets no line limit.
                drawTextLayout(textPaint, "" + id, 50, 1100, 635, Layout.Alignment.ALIGN_NORMAL, canvas)

                // coverBmp and avatarBmp belong to the caller and are recycled too, so they must
                // not be used after this call.
                BitmapUtils.recycleBitmap(coverBgBmp)
                BitmapUtils.recycleBitmap(playBtnBmp)
                BitmapUtils.recycleBitmap(coverBmp)
                BitmapUtils.recycleBitmap(avatarBmp)
                BitmapUtils.recycleBitmap(headBitmap)
            }
        }

        /**
         * Fills the cover box with the blurred avatar, centers avatar and name together over it
         * and the uid below. Returns null with nothing recycled if the background asset fails to
         * load.
         */
        private fun generateWithoutWorksBitmap(avatarBmp: Bitmap, name: CharSequence, id: String): Bitmap? {
            val context = AppContext.getApplication()
            return loadAssetBitmap(context, "UserShare/bg_user_share_community.jpg")?.apply {

                LogUtil.debug("UserShareBmpGenerator", "genderPicWithoutWorksBmp() called with: headBmp = [" + width + "" + height + "], name = [" + name + "" + id + "]")

                val resources = AppContext.getResources()
                val canvas = Canvas(this)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                val videoCoverRect = Rect(40, 253, 675, 524)

                // 背景
                val blurredBmp = blurBitmap(context, avatarBmp, 18f)
                canvas.drawBitmap(blurredBmp, computeCenterCropRect(blurredBmp, 635, 271), videoCoverRect, paint)


                // name
                val nameLayout: StaticLayout?
                val textPaint = TextPaint()
                textPaint.color = Color.WHITE
                textPaint.textSize = 40f
                textPaint.letterSpacing = 0.2f
                val txtWidth = textPaint.measureText(name, 0, name.length)

                val headLeft: Int
                val nameLeft: Int
                // Avatar 61 + gap 18 + name share the 635px box from x=40, and (476 − w)/2 + 40
                // equals (635 − 61 − 18 − w)/2, which centers the group. For w = 200: headLeft =
                // 218, nameLeft = 297, the group ends at 497, leaving 178 on each side.
                if (txtWidth < 476) {
                    headLeft = 40 + ((476 - txtWidth) / 2 + 40).toInt()
                    // Rounding the width up keeps the layout from being narrower than the text and
                    // wrapping it.
                    nameLayout = StaticLayout(name, 0, name.length, textPaint, Math.ceil(txtWidth.toDouble()).toInt(),
                            Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
                    nameLeft = headLeft + 61 + 18
                } else {
                    // Wider names are cut to one ellipsized line at fixed offsets; 159 is 80 + 61
                    // + 18.
                    nameLayout = buildTextLayout(name, textPaint, 476)
                    headLeft = 80
                    nameLeft = 159
                }
                nameLayout?.apply {
                    val dy = (61 - height) * 0.5f
                    LogUtil.debug("UserShareBmpGenerator", "genderPicWithoutWorksBmp: nickName dy = $dy ")
                    canvas.save()
                    canvas.translate(nameLeft.toFloat(), 342f + dy)
                    draw(canvas)
                    canvas.restore()
                }



                paint.isFilterBitmap = true
                // draw avatar
                val headBitmap = toCircleBitmap(avatarBmp)

                canvas.drawBitmap(headBitmap, Rect(0, 0, headBitmap.width, headBitmap.height), Rect(headLeft, 345, headLeft + 61, 345 + 61), paint)

                // draw uid
                textPaint.textSize = 24f
                textPaint.letterSpacing = 0.73f
                drawTextLayout(textPaint, "" + id, 40, 412, 635, Layout.Alignment.ALIGN_CENTER, canvas)




                // Drawn last, the border lies over the blurred background's edges.
                paint.color = resources.getColor(R.color.color_d7b98f_framework)
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 4f
                canvas.drawRect(videoCoverRect, paint)

                BitmapUtils.recycleBitmap(blurredBmp)
                BitmapUtils.recycleBitmap(avatarBmp)
                BitmapUtils.recycleBitmap(headBitmap)
            }
        }

        @Suppress("DEPRECATION")
        private fun buildTextLayout(text: CharSequence, paint: TextPaint, width: Int) : StaticLayout? {
            var textLayout: StaticLayout? = null
            // The ellipsis width is 30px under the layout width, so 525 gives 495. Both branches
            // build one line ending in an ellipsis; a failure in the reflective branch returns
            // null, and callers then skip the name.
            val ellipsisEnd = width - 30
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    // the ellipsizing constructor is hidden from the SDK below API 23
                    val cls = Class.forName("android.text.StaticLayout")
                    val method = cls.getConstructor(CharSequence::class.java,
                            Int::class.java,
                            Int::class.java,
                            TextPaint::class.java,
                            Int::class.java,
                            Layout.Alignment::class.java,
                            TextDirectionHeuristic::class.java,
                            Float::class.java,
                            Float::class.java,
                            Boolean::class.java,
                            TextUtils.TruncateAt::class.java,
                            Int::class.java,
                            Int::class.java)
                    textLayout = method.newInstance(
                            text, 0, text.length, paint, width,
                            Layout.Alignment.ALIGN_NORMAL,
                            TextDirectionHeuristics.FIRSTSTRONG_LTR,
                            1f, 0f,
                            false,
                            TextUtils.TruncateAt.END,
                            ellipsisEnd,
                            1) as  StaticLayout

                } catch (e: Exception) {
                    LogUtil.logThrowable(e)
                }


            } else {
                // From API 23 the public builder gives the same single-line, end-ellipsized
                // layout.
                textLayout = StaticLayout.Builder
                        .obtain(text, 0, text.length, paint, width)
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setEllipsize(TextUtils.TruncateAt.END)
                        .setEllipsizedWidth(ellipsisEnd)
                        .setMaxLines(1).build()
            }
            return textLayout
        }

        /**
         * Lays the text out at the given width and alignment, wrapping with no line limit, and
         * draws it with its top-left at (left, top); save and restore keep the translation off
         * later draws.
         */
        private fun drawTextLayout(paint: TextPaint, text: CharSequence, left: Int, top: Int, width: Int, alignment: Layout.Alignment, canvas: Canvas) {
            val textLayout = StaticLayout(text, 0, text.length, paint, width,
                    alignment, 1f, 0f, false)
            canvas.save()
            canvas.translate(left.toFloat(), top.toFloat())
            textLayout.draw(canvas)
            canvas.restore()

        }

        /**
         * Returns the centered part of bmp with the dst aspect ratio; the integer
         * cross-multiplication tests whether bmp is wider than dst, trimming left and right if so,
         * else top and bottom, with 0.5 added to round. For 1000×500 into 635×271, 271000 is not
         * over 317500, so about 426.8 rows are kept: top = 37, bottom = 463.
         */
        private fun computeCenterCropRect(bmp: Bitmap, dstWidth: Int, dstHeight: Int): Rect {
            val bmpWidth = bmp.width
            val bmpHeight = bmp.height
            val dstRatio = dstWidth.toFloat() / dstHeight
            val bmpRect = Rect(0, 0, bmpWidth, bmpHeight)
            if (dstHeight * bmpWidth > dstWidth * bmpHeight) {
                bmpRect.left = (0.5f + 0.5f * (bmpWidth - bmpHeight * dstRatio)).toInt()
                bmpRect.right = bmpWidth - bmpRect.left
            } else {
                bmpRect.top = (0.5f + 0.5f * (bmpHeight - bmpWidth / dstRatio)).toInt()
                bmpRect.bottom = bmpHeight - bmpRect.top
            }
            return bmpRect
        }

        /**
         * Blurs into a new ARGB_8888 bitmap of the same size with the RenderScript blur intrinsic,
         * leaving the input untouched, and destroys the RenderScript context before returning.
         */
        private fun blurBitmap(context: Context, bitmap: Bitmap, radius: Float): Bitmap {
            // Create another bitmap that will hold the results of the filter.
            val blurredBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

            val rs = RenderScript.create(context)
            val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            val tmpIn = Allocation.createFromBitmap(rs, bitmap)
            val tmpOut = Allocation.createFromBitmap(rs, blurredBitmap)

            // Set the radius of the blur: 0 < radius <= 25
            if (radius > 25) {
                theIntrinsic.setRadius(25f)
            } else {
                theIntrinsic.setRadius(radius)
            }

            theIntrinsic.setInput(tmpIn)
            theIntrinsic.forEach(tmpOut)
            tmpOut.copyTo(blurredBitmap)
            rs.destroy()

            return blurredBitmap
        }

        private fun toCircleBitmap(bitmap: Bitmap): Bitmap {
            val paint = Paint()
            paint.isAntiAlias = true // 指定图片会被抗锯齿
            // Uses the width for both sides, so a non-square source is fitted to its top
            // width×width area.
            val size = bitmap.width
            val outBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)// 专门用来创建一个bitmap
            val canvas = Canvas(outBitmap) // 以outBitmap为底 创建一层新图层
            val radius = size / 2f
            canvas.drawCircle(radius, radius, radius, paint) // 在新图层上画一个圆
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, 0f, 0f, paint) // 把bitmap剪切到圆上面 所以采取了表示前景，目标的PorterDuff.Mode.SRC_IN模式
            return outBitmap
        }

        /**
         * Returns null if the asset cannot be opened or decoded; the stream is closed in every
         * case.
         */
        private fun loadAssetBitmap(context: Context, path: String): Bitmap? {
            var ins: InputStream? = null
            var bmp: Bitmap? = null
            try {
                ins = context.assets.open(path)
                bmp = decodeStream(ins)
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    ins?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            return bmp
        }

        private fun decodeStream(`is`: InputStream): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                // inMutable lets callers draw on the result through a Canvas, and inScaled = false
                // keeps asset pixels free of density scaling, so the fixed coordinates match; an
                // OutOfMemoryError returns null.
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = false
                options.inScaled = false
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                options.inMutable = true
                val imageRect = Rect()
                bitmap = BitmapFactory.decodeStream(`is`, imageRect, options)

            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            }

            return bitmap
        }
    }
}
