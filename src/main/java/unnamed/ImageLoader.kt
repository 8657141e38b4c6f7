package unnamed

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** Loads images into views through Glide. */
object ImageLoader {
    /** placeholder shows while loading (-1: none); default shows when the load fails. */
    fun load(context: Context, url: String?, view: ImageView, placeholder: Int, default: Int = placeholder) {
        val options = RequestOptions().error(default)
        Glide.with(context).load(url).apply(if (placeholder == -1) options else options.placeholder(placeholder)).into(view)
    }
}
