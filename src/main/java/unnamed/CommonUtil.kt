/*
 * Static helpers on a companion object answer device and process questions: the current process
 * name and whether it is the main one, screen size, a language tag, navigation bar height,
 * connectivity and the Android ID, plus a media-scan broadcast. Most reach the application through
 * AppContext.getApplication(), while getProcessName and the second scanMediaFile take a Context.
 * Screen width and height are measured once by initScreenSize and cached in companion fields,
 * where zero means not yet measured.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import java.io.File
import java.util.Locale

class CommonUtil {


    companion object {

        private val TAG = "CommonUtil"
        private var screenWidth = 0
        private var screenHeight = 0

        /**
         * Walks the running processes for pid i and returns the first matching name, or an empty
         * string when no entry matches.
         */
        fun getProcessName(c: Context, i: Int): String {
            var ret: String = ""
            var activityManager: ActivityManager = c.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (pi in activityManager.runningAppProcesses) {
                if (pi.pid == i) {
                    ret = pi.processName
                    break
                }
            }
            return ret
        }

        /**
         * Returns false only when a non-empty process name is found and differs from the package
         * name ignoring case; an empty name or any exception leaves the result true.
         */
        fun isMainProcess(application: Application): Boolean {
            var ret = true
            try {
                val pid = android.os.Process.myPid()
                val processName = getProcessName(application, pid)
                if (!TextUtils.isEmpty(processName) && !processName.equals(application.packageName, true)) {
                    ret = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ret
        }



        fun getScreenWidth(): Int {
            if (screenWidth == 0) {
                initScreenSize()
            }
            return screenWidth
        }

        fun getScreenHeight(): Int {
            if (screenHeight == 0) {
                initScreenSize()
            }
            return screenHeight
        }

        /**
         * Returns the default locale's language, except that Chinese becomes zh-Hans for country
         * CN, CHN or an empty country and zh-Hant for any other, e.g. zh_TW gives zh-Hant; an
         * empty language gives an empty string.
         */
        fun getLanguageCode(): String {
            var languageCode = ""
            var language = Locale.getDefault().language
            if (!TextUtils.isEmpty(language)) {
                languageCode = language
                if ("zh" == language){
                    val country = Locale.getDefault().country
                    if (!TextUtils.isEmpty(country) && !country.equals("CN", true) && !country.equals("CHN", true)) {
                        languageCode = "zh-Hant"
                    }else{
                        languageCode = "zh-Hans"
                    }
                }
            }
            return languageCode
        }

        //添加到图库
        fun scanMediaFile(mediaPath: String) {
            // Empty paths are ignored; otherwise the path is wrapped in a File and passed on with
            // the application context.
            if (TextUtils.isEmpty(mediaPath))
                return

            val file = File(mediaPath)
            scanMediaFile(AppContext.getApplication(), file)
        }

        fun scanMediaFile(context: Context, file: File?) {
            // A null file falls back to the external storage root, so the broadcast then names the
            // whole volume.
            val f = file ?: Environment.getExternalStorageDirectory().absoluteFile
            val media_scanner_uri = Uri.fromFile(f)
            // From API 19 a single-file scan request is sent; older versions get a media-mounted
            // broadcast for the same URI.
            if (Build.VERSION.SDK_INT >= 19) {
                val media_scanner_intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                media_scanner_intent.setData(media_scanner_uri)
                context.sendBroadcast(media_scanner_intent)
            } else {
                val media_scanner_broadcast = Intent(Intent.ACTION_MEDIA_MOUNTED, media_scanner_uri)
                context.sendBroadcast(media_scanner_broadcast)
            }
        }

        /**
         * 获取底部导航栏高度
         *
         */
        fun getNavigationBarHeight(): Int {
            val resources = AppContext.getApplication().resources
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            // Id 0 means the platform defines no dimension by that name, so 0 is returned instead
            // of a height.
            if (resourceId == 0) {
                return 0
            }

            val height = AppContext.getApplication().resources.getDimensionPixelSize(resourceId)
            return height
        }

        fun isNetworkConnected(): Boolean {
            val manager = AppContext.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Returns true as soon as any network reports CONNECTED; a null list or no connected
            // network gives false.
            manager.allNetworkInfo?.forEach {
                if (it.state == NetworkInfo.State.CONNECTED) {
                    return true
                }
            }
            return false
        }

        @SuppressLint("HardwareIds")
        fun getAndroidId(): String {
            var context = AppContext.getApplication()
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }


        /**
         * Reads the display's full real size and stores the shorter side as width and the longer
         * as height, so results are portrait-oriented whatever the rotation: a 2340x1080 landscape
         * reading gives width 1080 and height 2340.
         */
        private fun initScreenSize() {
            val wm = AppContext.getApplication().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay

            val size = Point()
            display.getRealSize(size)

            // Store the real size information
            if (size.y > size.x) {
                screenHeight = size.y
                screenWidth = size.x
            } else {
                screenHeight = size.x
                screenWidth = size.y
            }

            Log.d(TAG, "$screenWidth * $screenHeight")
        }


    }
}
