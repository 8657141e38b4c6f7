/*
 * Plugs into Glide so that a VideoRenderModel loads as one video frame. Glide asks handles whether
 * a model is accepted, then buildLoadData pairs a cache key with a FrameFetcher. The fetcher grabs
 * the frame, applies any clip, scale and rotation, and compresses the result to an in-memory JPEG.
 * Factory is what gets registered with Glide.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import com.renvozo.wide.framework.component.glide.videorender.VideoRenderModel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Loads the frame of a video at model.timeAt (ms), clipped, scaled and rotated as the model asks,
 * as a JPEG stream of the model's quality.
 */
class VideoRenderLoader : ModelLoader<VideoRenderModel, InputStream> {
    override fun buildLoadData(model: VideoRenderModel, width: Int, height: Int, options: Options) =
            ModelLoader.LoadData(ObjectKey(model), FrameFetcher(model))

    /**
     * Models rejected by validRequest are left to Glide's other loaders.
     */
    override fun handles(model: VideoRenderModel) = model.validRequest()

    private class FrameFetcher(private val model: VideoRenderModel) : DataFetcher<InputStream> {
        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(model.videoPath)
                // timeAt is in milliseconds and getFrameAtTime takes microseconds, so 1500 ms
                // becomes 1,500,000. OPTION_CLOSEST picks the nearest frame rather than the
                // nearest sync frame.
                var frame = retriever.getFrameAtTime(model.timeAt * 1000, MediaMetadataRetriever.OPTION_CLOSEST)
                        ?: throw IOException("no frame at ${model.timeAt} ms in ${model.videoPath}")
                // Clipping happens only for a valid rectangle. For example, left 10 and right 110
                // give a width of 100, while any negative or inverted edge leaves the whole frame.
                // A rectangle that goes past the frame makes createBitmap throw, and that is
                // reported through onLoadFailed.
                if (model.clipLeft >= 0 && model.clipTop >= 0 && model.clipRight > model.clipLeft && model.clipBottom > model.clipTop) {
                    frame = Bitmap.createBitmap(frame, model.clipLeft, model.clipTop, model.clipRight - model.clipLeft, model.clipBottom - model.clipTop)
                }
                val matrix = Matrix().apply {
                    postScale(model.scale, model.scale)
                    // Scaling is applied before rotation. A rotation of 90 or 270 swaps the
                    // output's width and height.
                    postRotate(model.rotation.toFloat())
                }
                frame = Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, true)
                val out = ByteArrayOutputStream()
                // The JPEG is held fully in memory before the stream is handed to Glide.
                frame.compress(Bitmap.CompressFormat.JPEG, model.quality, out)
                callback.onDataReady(ByteArrayInputStream(out.toByteArray()))
            } catch (e: Exception) {
                callback.onLoadFailed(e)
            } finally {
                // The retriever is released on success and on failure alike.
                retriever.release()
            }
        }

        override fun cleanup() = Unit

        // The whole load runs at once inside loadData, so there is nothing left to cancel.
        override fun cancel() = Unit

        override fun getDataClass() = InputStream::class.java

        override fun getDataSource() = DataSource.LOCAL
    }

    class Factory : ModelLoaderFactory<VideoRenderModel, InputStream> {
        /**
         * The loader holds no state, so each build returns a new one.
         */
        override fun build(multiFactory: MultiModelLoaderFactory) = VideoRenderLoader()

        override fun teardown() = Unit
    }
}
