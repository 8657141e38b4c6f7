/*
 * Reads device and SIM identifiers for the running app. Each getter returns the string "NA"
 * instead of null or empty when a value is missing or the phone-state permission is not granted;
 * the telephony getters also return "NA" when an exception is thrown. It can also open this app's
 * system settings page and copy text to the clipboard. All members sit on the companion object, so
 * callers need no instance, and the getters that take no Context go through
 * AppContext.getApplication().
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.telephony.TelephonyManager
import android.text.TextUtils

class DeviceInfo {
    companion object {

        /**
         * Opens the system app-details screen for this app, addressed by a "package" URI built
         * from this app's package name.
         */
        fun openAppSettings(context: Context) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            context.startActivity(intent)
        }

        /**
         * The same text is used as both the clip's label and its content; true is returned once
         * the clip is set.
         */
        fun copyToClipboard(text: CharSequence): Boolean {
            val clipboard = AppContext.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            return clipboard?.let {
                clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
                true
            } ?: false
        }

        /**
         * An exception from the telephony service is printed and treated as no value, so an empty
         * or failed lookup ends as "NA" and the `!!` below cannot throw.
         */
        fun getSimCountryCode(context: Context): String {
            var code : String? = null
            try {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                code = manager.simCountryIso
            }catch (e : Exception){
                e.printStackTrace()
            }
            if(TextUtils.isEmpty(code)) code = "NA"
            return code!!
        }

        /**
         * The serial is read only when READ_PHONE_STATE is granted; without that permission, or on
         * an exception, the result falls through to "NA".
         */
        fun getSimSerial(context: Context): String {
            var serial : String? = null
            try {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    serial = manager.simSerialNumber
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
            if(TextUtils.isEmpty(serial)) serial = "NA"
            return serial!!
        }

        /**
         * Reads Settings.Secure.ANDROID_ID through the application's content resolver rather than
         * a passed Context.
         */
        @SuppressLint("HardwareIds")
        fun getAndroidId(): String {
            val androidId = Settings.Secure.getString(AppContext.getApplication().contentResolver, Settings.Secure.ANDROID_ID)
            return if(TextUtils.isEmpty(androidId)) "NA" else androidId
        }

        /**
         * The permission check here guards the call into DeviceUtils.getImei, so that call runs
         * only when READ_PHONE_STATE is granted.
         */
        fun getImei(): String {
            if(ActivityCompat.checkSelfPermission(AppContext.getApplication(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                val imei = DeviceUtils.getImei()
                return if(TextUtils.isEmpty(imei)) "NA" else imei
            }
            return "NA"
        }
    }
}
