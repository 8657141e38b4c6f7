package unnamed

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** Loads images into views through Glide. */
object ImageLoader {
    fun load(context: Context, url: String?, view: ImageView, placeholder: Int) {
        Glide.with(context).load(url).apply(RequestOptions().placeholder(placeholder).error(placeholder)).into(view)
    }
}
