/*
 * Static helpers, exposed to Java through @JvmStatic, that put nullable user-profile values into
 * views; a missing avatar falls back to a default image, while a missing id or gender leaves the
 * view as it was.
 */
package unnamed

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

class UserInfoBinder {
    companion object {

        @JvmStatic
        fun bindEditText(et: EditText, name: CharSequence?) {
            et.setText(name)
            // Moves the cursor to the end of the new text; a null name skips this step.
            name?.let {
                et.setSelection(it.length)
            }
        }

        @JvmStatic
        fun bindAvatar(iv: ImageView, image: String?) {
            // Null and empty strings both take the default drawable, so image!! is only reached
            // with a non-empty value; the same drawable is also passed to ImageLoader.loadAvatar.
            if (TextUtils.isEmpty(image)) {
                iv.setImageResource(R.drawable.ic_default_head_feed_community)
            } else {
                ImageLoader.loadAvatar(iv.context, image!!, iv, -1, R.drawable.ic_default_head_feed_community)
            }
        }

        @JvmStatic
        fun bindUserId(tv: TextView, id: Long?) {
            // Null and 0 leave whatever text the view already shows.
            if (id != null && id != 0L) {
                tv.text = String.format(AppContext.getResources().getString(R.string.userpage_id_des_community), id)
            }
        }

        @JvmStatic
        fun bindGender(tv: TextView, gender: String?) {
            // Only "m" counts as male; any other non-null value, even an empty string, shows the
            // female label, and null leaves the text unchanged.
            when (gender) {
                "m" ->{
                    tv.setText(ResourceUtils.getString(R.string.male_userinfo_community))
                }
                null ->{

                }
                else ->{
                    tv.setText(ResourceUtils.getString(R.string.female_userinfo_community))
                }
            }
        }

        @JvmStatic
        fun bindGenderIcon(iv: ImageView, gender: String?) {

            // Same mapping as bindGender, applied to the icon.
            when (gender) {
                "m" -> {
                    iv.setImageResource(R.drawable.ic_gender_man_userinfo_community)
                }

                null -> {
                }

                else -> {
                    iv.setImageResource(R.drawable.ic_gender_woman_userinfo_community)
                }
            }
        }

    }
}
