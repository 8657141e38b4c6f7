/*
 * Hides the soft keyboard for an activity and estimates whether it is showing, using a process
 * check up to API 20 and a window-height check above.
 */
package unnamed

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {

    fun hideKeyboard(activity: Activity?) {
        activity?.let {
            // Without a focused view there is no window token to pass, so nothing happens; a null
            // activity is likewise ignored.
            if (activity.currentFocus != null) {
                val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }


    fun isKeyboardVisible(): Boolean {
        val context = AppContext.getApplication()
        val version = Build.VERSION.SDK_INT
        if (version <= 20) {
            // The default input method setting has the form package/class; the part before the
            // slash is compared with running process names, and a match with importance 200 counts
            // as visible.
            val defaultInputName = Settings.Secure.getString(context.contentResolver,
                    Settings.Secure.DEFAULT_INPUT_METHOD)
            val inputMethodPkg = defaultInputName.substring(0, defaultInputName.indexOf("/"))
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (proc in am.runningAppProcesses) {
                if (proc.importance == 200 && proc.processName == inputMethodPkg)
                    return true
            }
        } else {
            try {
                val isp = context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                // Calls a non-public InputMethodManager method by reflection; a height above 100
                // pixels counts as visible, e.g. 0 gives false, and any failure of the lookup or
                // call falls through to false.
                val getInputMethodWindowVisibleHeight = isp.javaClass.getMethod("getInputMethodWindowVisibleHeight")
                getInputMethodWindowVisibleHeight.isAccessible = true
                val height = getInputMethodWindowVisibleHeight.invoke(isp) as Int

                LogUtil.debug("KeyboardUtil", "height == $height")
                if (height > 100)
                    return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }



}
