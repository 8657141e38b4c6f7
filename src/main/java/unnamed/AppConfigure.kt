/*
 * Reads the channel id once from an XML asset and derives the API host type, the H5 base URL and
 * the share and legal URLs from it. It also keeps a few first-run flags in preferences. The lazy
 * singleton parses the asset in its init block, so any companion property that touches instance
 * triggers that parse first. The stored host choice is keyed by channel id, and only the alpha
 * channel consults it; other channels always resolve to the release host.
 */
package unnamed

import android.text.TextUtils
import android.util.Xml
import com.renvozo.library.util.Debug.Debug
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class AppConfigure private constructor() {

    /**
     * Stays alpha if the asset is missing, unreadable or lacks a matching tag, since both parse
     * steps swallow their exceptions.
     */
    var channelId = "alpha"
        private set

    init {
        loadConfigFile()
        LogUtil.debug(TAG, "init channel_id=$channelId")
    }

    /**
     * Each close has its own try, so a failing close still lets the other run. Any open or parse
     * failure is logged and leaves channelId unchanged.
     */
    private fun loadConfigFile() {
        var inputStream: InputStream? = null
        var bufferedInputStream: BufferedInputStream? = null
        try {
            inputStream = AppContext.getApplication().assets.open(CHANNEL_FILE)
            bufferedInputStream = BufferedInputStream(inputStream!!, 80960)
            val parser = Xml.newPullParser().apply {
                setInput(bufferedInputStream!!, CHARSET_UTF)
            }
            readChannelId(parser)
        } catch (e: Exception) {
            Debug.warning(e)
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                Debug.debug(e)
            }
            try {
                bufferedInputStream?.close()
            } catch (e: IOException) {
                Debug.debug(e)
            }
        }
    }

    /**
     * Matches on the value of attribute 0, not on its name, and a later match overwrites an
     * earlier one. Example: a start tag whose first attribute value is channel_id and whose text
     * is beta sets channelId to beta.
     */
    private fun readChannelId(parser: XmlPullParser) {
        try {
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (parser.attributeCount > 0 && KEY_CHANNEL_ID == parser.getAttributeValue(0)) {
                            channelId = parser.nextText()
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            Debug.debug(e)
        }
    }

    /**
     * Non-alpha channels get 0 whatever is stored. On alpha a stored 2 is returned as is, and
     * stored values other than -1 pass through for baseH5Url to map.
     */
    val apiHostType: Int
        get() {
            if (isAlphaChannel) {
                var hostType = apiHostSetting
                // An unset host setting falls back to the pre-release host
                if (hostType == -1) {
                    hostType = 1
                }
                return hostType
            }
            return 0
        }

    /**
     * Unknown host types fall to the pre-release prefix, the same as type 1.
     */
    val baseH5Url: String
        get() {
            return when (apiHostType) {
                API_HOST_RELEASE -> BASE_H5_URL_ONLINE
                API_HOST_ALPHA_BETA -> BASE_H5_URL_PRE
                API_HOST_BETA_TEST -> BASE_H5_URL_BETA
                else -> BASE_H5_URL_PRE
            }
        }

    companion object {

        val instance: AppConfigure by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppConfigure() }

        @JvmStatic
        val isAlphaChannelEnabled: Boolean
            get() = if (isAlphaChannel) true else false

        @JvmStatic
        val isAlphaChannel: Boolean
            get() = ALPHA_CHANNEL == instance.channelId

        /**
         * Gives the raw stored value, without the fallback that apiHostType applies. The key is
         * the prefix plus the channel id, e.g. key_for_api_host_new_alpha.
         */
        val apiHostSetting: Int
            get() = PrefsUtils.getInt(PREFS_NAME, KEY_FOR_API_HOST_NEW + instance.channelId)

        /**
         * Non-alpha is always online. On alpha only a stored 0 or 2 counts as online; 1 or any
         * other raw value returns false.
         */
        val isOnlineHost: Boolean
            get() {
                if (isAlphaChannel) {
                    val curApiHost = apiHostSetting
                    if (curApiHost != API_HOST_RELEASE && curApiHost != API_HOST_BETA_TEST) {
                        return false
                    }
                }
                return true
            }

        val videoShareUrl: String
            get() = instance.baseH5Url + H5_HOST_APP + VIDEO_SHARE_PATH

        val legalUrl: String
            get() = instance.baseH5Url + H5_HOST_LEGAL

        val isWelcomeShown: Boolean
            get() = PrefsUtils.getBoolean(PREFS_NAME, KEY_FOR_WELCOME, false)

        val safeChannel: String
            get() {
                val andId = CommonUtil.getAndroidId()
                return if (TextUtils.isEmpty(andId)) "NA" else andId
            }

        /**
         * Returns false and sets the flag on the first call, then returns true on every later call
         * while the preference persists.
         */
        fun consumeGuideFlag(): Boolean {
            val hasShow = PrefsUtils.getBoolean(PREFS_NAME, KEY_FOR_GUIDE, false)
            if (!hasShow) {
                PrefsUtils.putBoolean(PREFS_NAME, KEY_FOR_GUIDE, true)
            }
            return hasShow
        }

        fun markWelcomeShown() {
            PrefsUtils.putBoolean(PREFS_NAME, KEY_FOR_WELCOME, true)
        }

        /**
         * Written under the current channel's key, so it changes host resolution only for that
         * channel.
         */
        fun setApiHostSetting(hostType: Int) {
            PrefsUtils.putInt(PREFS_NAME, KEY_FOR_API_HOST_NEW + instance.channelId, hostType)
        }

        private const val TAG = "ApplicationConfigure"
        private const val PREFS_NAME = "ApplicationConfigure"
        private const val CHANNEL_FILE = "channel/appconfig.xml"
        private const val KEY_CHANNEL_ID = "channel_id"
        private const val CHARSET_UTF = "UTF-8"
        private const val ALPHA_CHANNEL = "alpha"
        private const val KEY_FOR_API_HOST_NEW = "key_for_api_host_new_"
        private const val KEY_FOR_WELCOME = "key_for_welcome"
        private const val KEY_FOR_GUIDE = "key_for_guide"
        private const val API_HOST_RELEASE = 0
        private const val API_HOST_ALPHA_BETA = 1
        private const val API_HOST_BETA_TEST = 2
        private const val BASE_H5_URL_ONLINE = "https://h5."
        private const val BASE_H5_URL_PRE = "http://preh5."
        private const val BASE_H5_URL_BETA = "http://betah5."
        private const val H5_HOST_APP = "app.example/app"
        private const val VIDEO_SHARE_PATH = "/share/video/?video_id="
        private const val H5_HOST_LEGAL = "app.example/legal/"
    }
}
