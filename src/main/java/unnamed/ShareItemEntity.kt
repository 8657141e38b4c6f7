package unnamed

import android.graphics.drawable.Drawable
import com.renvozo.wide.community.ui.feed.widget.ShareItemEnum

/**
 * One entry in the share panel: its kind, icon and label text.
 */
data class ShareItemEntity(val enumValue: ShareItemEnum, val drawable: Drawable, val content: String) {

    override fun toString(): String {
        return "ShareItemEntity(enumValue=$enumValue, drawable=$drawable, content=$content)"
    }
}
