/*
 * Accepts a file for findRecentShareFile only when its name is non-empty, splits into exactly two
 * parts and the first part equals uid; each name it sees is logged.
 */
package unnamed

import android.text.TextUtils

import java.io.File
import java.io.FileFilter

internal class UserShareFileFilter(private val uid: String?) : FileFilter {
    override fun accept(pathname: File): Boolean {
        val fileName = pathname.name
        LogUtil.debug("UserShareBmpGenerator", "listFile file $fileName")
        if (TextUtils.isEmpty(fileName))
            return false

        val uidPart = fileName.split(*charArrayOf())
        return uidPart.size == 2 && uid == uidPart[0]
    }

}
