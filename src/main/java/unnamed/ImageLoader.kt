package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions

/**
 * Loads images with Glide, and decodes local ones (the share thumbnails).
 */
object ImageLoader {

    /**
     * A null context gives null rather than a Glide manager.
     */
    fun requestManager(context: Context?): RequestManager? = context?.let { Glide.with(it) }

    fun load(context: Context, url: String?, view: ImageView, placeholder: Int) {
        // The placeholder is also shown when the load fails or the url is null.
        Glide.with(context).load(url).apply(RequestOptions().placeholder(placeholder).error(placeholder)).into(view)
    }

    /** size above 0 loads the avatar at that size; -1 at the view's own size. */
    fun loadAvatar(context: Context, url: String?, view: ImageView, size: Int, placeholder: Int) {
        // Circle crop. A size of 200 loads a 200 x 200 image before cropping.
        val options = RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder)
        // Any size of 0 or below falls back to the view's own size, not just -1.
        Glide.with(context).load(url).apply(if (size > 0) options.override(size) else options).into(view)
    }

    /** Loads the image at once, on the calling (background) thread. */
    fun loadBitmap(context: Context, url: String, skipMemoryCache: Boolean): Bitmap =
        Glide.with(context).asBitmap().load(url).apply(RequestOptions.skipMemoryCacheOf(skipMemoryCache)).submit().get()

    /** Decodes the file down-sampled to about maxWidth x maxHeight. */
    fun decodeFile(path: String, maxWidth: Int, maxHeight: Int) = BitmapUtils.decodeFile(path, maxWidth, maxHeight)
}
