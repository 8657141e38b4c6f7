/*
 * Saves the pending publish parameters as JSON in preferences and reads them back, so unfinished
 * publishing can be restored later. `updateRestoreData` overwrites the stored list each time.
 * `checkRestoreData` returns null when nothing useful is stored.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import com.renvozo.wide.framework.model.PublishParam

class PublishRestoreUtils {

    companion object {

        private const val TAG: String = "PublishRestoreUtils"
        private const val KEY_FOR_RESTORE: String = "key_for_publish_restore"

        fun updateRestoreData(params: List<PublishParam>) {
            val json = toJson(params)
            LogUtil.info(TAG, "updateRestoreData called json:$json")
            // Uses `TAG` as the preference file name and overwrites any earlier list.
            PrefsUtils.putString(TAG, KEY_FOR_RESTORE, json)
        }

        fun checkRestoreData(): MutableList<PublishParam>? {
            // The default "[]" parses to an empty list, so nothing saved yields null.
            val json = PrefsUtils.getString(TAG, KEY_FOR_RESTORE, "[]")
            LogUtil.info(TAG, "checkRestoreData called json:$json")
            var data: MutableList<PublishParam>? = null
            try {
                val type = object : TypeToken<List<PublishParam>>() {

                }.type
                // A parse failure is caught and logged, leaving `data` null.
                data = gson.fromJson<MutableList<PublishParam>>(json, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Returns null for empty, missing or unreadable data, never an empty list.
            if (data != null && data.size > 0) {
                return data
            }
            return null
        }

    }
}
