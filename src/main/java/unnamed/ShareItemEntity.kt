/*
 * Immutable share option that pairs a share type with its icon and text, with an explicit string
 * form.
 */
package unnamed

import android.graphics.drawable.Drawable
import com.renvozo.wide.community.ui.feed.widget.ShareItemEnum

data class ShareItemEntity(val shareType: ShareItemEnum, val icon: Drawable, val content: String) {

    override fun toString(): String {
        return "ShareItemEntity(shareType=$shareType, icon=$icon, content=$content)"
    }
}
