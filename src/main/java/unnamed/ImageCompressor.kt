/*
 * Builds share requests for three SNS platform classes from a ShareBean and runs them. It also
 * produces square 500x500 share thumbnails for images whose aspect ratio is out of range. Each
 * share method gets a platform instance for the activity from AppSessionCleaner, fills a params
 * object from the bean, attaches a WeakPlatformListener wrapping the callback, and only then calls
 * execute. The web-style methods send a thumbnail bitmap (the bean's thumbImg or one decoded from
 * coverPath). The image-style methods pass coverPath as is. createShareThumb writes its cropped
 * JPEG next to the source and reuses it on later calls.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare
import com.renvozo.libmtsns.Tencent.PlatformTencent
import com.renvozo.libmtsns.Weixin.PlatformWeixin
import com.renvozo.library.util.Debug.Debug
import com.renvozo.wide.framework.model.bean.ShareBean
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max

class ImageCompressor {
    /**
     * Callers reach these members as ImageCompressor.shareX(...) through this named companion.
     * There is no instance state.
     */
    companion object ShareDispatcher {
        fun shareWeixinSession(activity: FragmentActivity, useCaseBean: ShareBean, shareCallback: ShareCallback) {
            val implementation = AppSessionCleaner.getPlatform(activity, PlatformWeixin::class.java)
            // A ready bitmap is preferred. Otherwise coverPath must be non-null, or the !! throws
            // before the platform is touched.
            val bit = useCaseBean.thumbImg ?: createThumbnail(useCaseBean.coverPath!!)
            val params = PlatformWeixin.ShareWebParams()
            // This flag is the only difference between this method and shareWeixinTimeline.
            params.isTimeline = false
            params.url = useCaseBean.url
            params.title = useCaseBean.title
            params.description = useCaseBean.content
            params.thumb = bit
            // The listener holds the callback only weakly, so the caller must keep its own
            // reference or the results are silently dropped.
            implementation.setListener(WeakPlatformListener(shareCallback))
            implementation.execute(params)
        }
        
        /**
         * Crops to a square only when width/height is above 1.5 or below 0.67. For example,
         * 1000x400 gives 2.5 and is cropped, while 600x500 gives 1.2 and is returned unchanged.
         */
        private fun createThumbnail(localThumb: String): Bitmap {
            val originBit = ImageLoader.decodeFile(localThumb, 500, 500)
            val ratio: Double = (originBit.width.toFloat() / originBit.height).toDouble()
            return if (ratio > 1.5 || ratio < 0.67) {
                BitmapUtils.cropToSquare(originBit, true)
            } else originBit
        }
        
        fun shareWeixinTimeline(activity: FragmentActivity, useCaseBean: ShareBean, shareCallback: ShareCallback) {
            val implementation = AppSessionCleaner.getPlatform(activity, PlatformWeixin::class.java)
            val bit = useCaseBean.thumbImg ?: createThumbnail(useCaseBean.coverPath!!)
            val params = PlatformWeixin.ShareWebParams()
            params.isTimeline = true
            params.url = useCaseBean.url
            params.title = useCaseBean.title
            params.description = useCaseBean.content
            params.thumb = bit
            implementation.setListener(WeakPlatformListener(shareCallback))
            implementation.execute(params)
        }
        
        fun shareQqNews(activity: FragmentActivity, useCaseBean: ShareBean, shareCallback: ShareCallback) {
            val implementation = AppSessionCleaner.getPlatform(activity, PlatformTencent::class.java)
            val params = PlatformTencent.ShareNewsParams()
            params.title = useCaseBean.title
            params.targetUrl = useCaseBean.url
            params.imagePath = useCaseBean.coverPath
            params.summary = useCaseBean.content
            params.type = 1
            params.appName = "WIDE"
            implementation.setListener(WeakPlatformListener(shareCallback))
            implementation.execute(params)
        }
        
        fun shareQzoneImages(activity: FragmentActivity, useCaseBean: ShareBean, shareCallback: ShareCallback) {
            val implementation = AppSessionCleaner.getPlatform(activity, PlatformTencent::class.java)
            val params = PlatformTencent.ShareToQzoneParams()
            params.title = useCaseBean.title
            params.targetUrl = useCaseBean.url
            params.autoOpenQzone = true
            params.summary = useCaseBean.content
            // Qzone params take a list. Here it holds only the cover path, which may itself be
            // null.
            val list: ArrayList<String?> = ArrayList()
            list.add(useCaseBean.coverPath)
            params.imagePaths = list
            implementation.setListener(WeakPlatformListener(shareCallback))
            implementation.execute(params)
        }
        
        fun shareWeiboWithThumb(activity: FragmentActivity, useCaseBean: ShareBean, shareCallback: ShareCallback) {
            val implementation = AppSessionCleaner.getPlatform(activity, PlatformWeiboSSOShare::class.java)
            val params = PlatformWeiboSSOShare.ImageShareParams()
            params.text = useCaseBean.content
            // Only one of image and imagePath is set, and a ready bitmap wins over the file path.
            if (useCaseBean.thumbImg != null) {
                params.image = useCaseBean.thumbImg
            } else {
                params.imagePath = useCaseBean.coverPath
            }
            implementation.setListener(WeakPlatformListener(shareCallback))
            implementation.execute(params)
        }
        
        /**
         * Unlike shareWeiboWithThumb, this always sends the cover path and ignores thumbImg.
         */
        fun shareWeiboSso(activity: FragmentActivity, shareBean: ShareBean, shareCallback: ShareCallback) {
            val implementation = AppSessionCleaner.getPlatform(activity, PlatformWeiboSSOShare::class.java)
            val params = PlatformWeiboSSOShare.ImageShareParams()
            params.text = shareBean.content
            params.imagePath = shareBean.coverPath
            implementation.setListener(WeakPlatformListener(shareCallback))
            implementation.execute(params)
        }
        
        /**
         * Sends the cover file itself as an image share, with no url, title or description.
         */
        fun shareWeixinFile(activity: FragmentActivity, shareBean: ShareBean, shareCallback: ShareCallback) {
            val implementation = AppSessionCleaner.getPlatform(activity, PlatformWeixin::class.java)
            val params = PlatformWeixin.ShareImageParams()
            params.isTimeline = false
            params.imagePath = shareBean.coverPath
            params.appName = "WIDE"
            implementation.setListener(WeakPlatformListener(shareCallback))
            implementation.execute(params)
        }
        
        fun shareWeixinFileTimeline(activity: FragmentActivity, shareBean: ShareBean, shareCallback: ShareCallback) {
            val implementation = AppSessionCleaner.getPlatform(activity, PlatformWeixin::class.java)
            val params = PlatformWeixin.ShareImageParams()
            params.isTimeline = true
            params.imagePath = shareBean.coverPath
            params.appName = "WIDE"
            implementation.setListener(WeakPlatformListener(shareCallback))
            implementation.execute(params)
        }
        
        /**
         * shareQzoneApp builds the same request with a different target value.
         */
        fun shareQqApp(activity: FragmentActivity, shareBean: ShareBean, shareCallback: ShareCallback) {
            val implementation = AppSessionCleaner.getPlatform(activity, PlatformTencent::class.java)
            val params = PlatformTencent.ShareImageParams()
            params.imagePath = shareBean.coverPath
            params.target = 1
            params.appName = "WIDE"
            implementation.setListener(WeakPlatformListener(shareCallback))
            implementation.execute(params)
        }
        
        fun shareQzoneApp(activity: FragmentActivity, shareBean: ShareBean, shareCallback: ShareCallback) {
            val implementation = AppSessionCleaner.getPlatform(activity, PlatformTencent::class.java)
            val params = PlatformTencent.ShareImageParams()
            params.imagePath = shareBean.coverPath
            // Same request as shareQqApp except target = 2 instead of 1.
            params.target = 2
            params.appName = "WIDE"
            implementation.setListener(WeakPlatformListener(shareCallback))
            implementation.execute(params)
        }
        
        /**
         * 目前对宽高比不符合要求的图片, 保持完全匹配中间区域, 多余部分裁剪抛弃
         * 注意：不管原图是怎样大，输出图的长宽最大值为 500
         *
         * @param imgPaths 本地图片路径
         * @return 如果原始图满足各平台要求, 则返回 imgPath; 如果不满足, 则返回缩略图
         */
        fun createShareThumb(imgPaths: String?): String {
            // Null or empty input returns an empty string rather than a path.
            if (TextUtils.isEmpty(imgPaths)) {
                return ""
            }
            val opts = BitmapFactory.Options()
            // This first pass reads only the dimensions, so checking the ratio allocates no pixel
            // memory.
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imgPaths, opts)
            val srcW = opts.outWidth
            val srcH = opts.outHeight
            // If the bounds decode fails, BitmapFactory sets width and height to -1, giving a
            // ratio of 1.0, so the input path is returned unchanged.
            val ratio: Double = (srcW.toFloat() / srcH).toDouble()
            if (ratio > 1.5 || ratio < 0.67) {
                // 如果图片宽高比超出范围, 会被裁剪图片
                val outputImgPath = "$imgPaths.shareThumb"
                val outputImgFile = File(outputImgPath)
                if (outputImgFile.exists()) {
                    return outputImgPath
                }
                val outputSize = 500f
                opts.inJustDecodeBounds = false
                // The second pass reuses the same options object, now with inJustDecodeBounds off,
                // to decode the full pixels.
                val srcImg = BitmapFactory.decodeFile(imgPaths, opts)
                // Falls back to ARGB_8888 when the decoded bitmap reports no config.
                val srcConfig = srcImg.config ?: Bitmap.Config.ARGB_8888
                // Taking the larger scale makes the image cover the whole 500x500 square. For
                // example, 1000x400 gives max(0.5, 1.25)=1.25, so it scales to 1250x500 with
                // x=-375 and y=0. The side overflow falls outside the canvas and the centre is
                // kept.
                val scaleF = max(outputSize / srcW, outputSize / srcH)
                val scaledDstW = srcW * scaleF
                val scaledDstH = srcH * scaleF
                val x = (outputSize - scaledDstW) / 2
                val y = (outputSize - scaledDstH) / 2
                val rectDst = RectF(x, y, x + scaledDstW, y + scaledDstH)
                val outputImg =
                    Bitmap.createBitmap(outputSize.toInt(), outputSize.toInt(), srcConfig)
                val canvas = Canvas(outputImg)
                // A null source rect draws the whole source into rectDst. FILTER_BITMAP_FLAG
                // smooths the scaling.
                canvas.drawBitmap(srcImg, null, rectDst, Paint(Paint.FILTER_BITMAP_FLAG))
                // Only the source is recycled here. outputImg stays alive after it is written.
                srcImg.recycle()
                // cache 到文件
                writeBitmapToFile(outputImg, outputImgFile, Bitmap.CompressFormat.JPEG)
                return outputImgPath
            }
            // For ratios within range, the original path is returned and no file is written.
            return imgPaths!!
        }
        
        /**
         * 把 bitmap 写入文件
         *
         * @param bitmap bitmap
         * @param file   写入的文件
         * @return 是否成功写入
         */
        private fun writeBitmapToFile(
            bitmap: Bitmap,
            file: File,
            compressFormat: Bitmap.CompressFormat
        ): Boolean {
            try {
                // createNewFile returns false for an existing file without throwing, so an
                // existing file is overwritten by the stream below.
                file.createNewFile()
            } catch (e: IOException) {
                Debug.error(e)
                return false
            }
            val output: FileOutputStream
            try {
                output = FileOutputStream(file)
            } catch (e: FileNotFoundException) {
                Debug.error(e)
                return false
            }
            // Quality 100 is the maximum compress quality.
            bitmap.compress(compressFormat, 100, output)
            try {
                output.flush()
                output.close()
            } catch (e: IOException) {
                Debug.error(e)
                return false
            }
            return true
        }

    }
}
