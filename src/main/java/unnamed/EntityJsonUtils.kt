/*
 * Converts user info, voiceover, location, message content and message extra entities to and from
 * JSON strings, passing null through as null in both directions. The nested converter calls
 * fromJson and toJson. The outer object's @JvmStatic functions forward to it one to one so Java
 * can call them statically. Nothing here catches conversion failures.
 */
package unnamed

import com.renvozo.wide.framework.db.entity.feed.Voiceover
import com.renvozo.wide.framework.db.entity.message.WiderMessageContent
import com.renvozo.wide.framework.db.entity.message.WiderMessageExtra
import com.renvozo.wide.framework.db.entity.userpage.Location
import com.renvozo.wide.framework.db.entity.userpage.UserInfo

object EntityJsonUtils {

    object EntityJsonConverter {

        /**
         * A null string skips fromJson and yields null; any non-null string is handed to fromJson
         * as is.
         */
        fun parseUserInfo(json: String?): UserInfo? {
            return json?.let { fromJson(it, UserInfo::class.java) }
        }

        /**
         * A null entity returns a Kotlin null, not the JSON text of a null value.
         */
        fun toUserInfoJson(info: UserInfo?): String? {
            return info?.let { toJson(it) }
        }

        /**
         * Same null passthrough as parseUserInfo, typed to Voiceover.
         */
        fun parseVoiceover(json: String?): Voiceover? {
            return json?.let { fromJson(it, Voiceover::class.java) }
        }

        fun toVoiceoverJson(voiceover: Voiceover?): String? {
            return voiceover?.let { toJson(it) }
        }

        /**
         * Null in, null out, as with the other parsers.
         */
        fun parseLocation(json: String?): Location? {
            return json?.let { fromJson(it, Location::class.java) }
        }

        fun toLocationJson(location: Location?): String? {
            return location?.let { toJson(it) }
        }

        /**
         * Parses into WiderMessageContent; the message extra pair below follows the same pattern.
         */
        fun parseMessageContent(json: String?): WiderMessageContent? {
            return json?.let { fromJson(it, WiderMessageContent::class.java) }
        }

        fun toContentJson(content: WiderMessageContent?): String? {
            return content?.let { toJson(it) }
        }

        fun parseMessageExtra(json: String?): WiderMessageExtra? {
            return json?.let { fromJson(it, WiderMessageExtra::class.java) }
        }

        fun toExtraJson(extra: WiderMessageExtra?): String? {
            return extra?.let { toJson(it) }
        }
    }

    /**
     * Pure delegation, so any change to conversion in EntityJsonConverter reaches both Kotlin and
     * Java callers.
     */
    @JvmStatic
    fun parseUserInfo(json: String?): UserInfo? {
        return EntityJsonConverter.parseUserInfo(json)
    }

    @JvmStatic
    fun toUserInfoJson(info: UserInfo?): String? {
        return EntityJsonConverter.toUserInfoJson(info)
    }

    @JvmStatic
    fun parseVoiceover(json: String?): Voiceover? {
        return EntityJsonConverter.parseVoiceover(json)
    }

    @JvmStatic
    fun toVoiceoverJson(voiceover: Voiceover?): String? {
        return EntityJsonConverter.toVoiceoverJson(voiceover)
    }

    @JvmStatic
    fun parseLocation(json: String?): Location? {
        return EntityJsonConverter.parseLocation(json)
    }

    @JvmStatic
    fun toLocationJson(location: Location?): String? {
        return EntityJsonConverter.toLocationJson(location)
    }

    @JvmStatic
    fun parseMessageContent(json: String?): WiderMessageContent? {
        return EntityJsonConverter.parseMessageContent(json)
    }

    @JvmStatic
    fun toContentJson(content: WiderMessageContent?): String? {
        return EntityJsonConverter.toContentJson(content)
    }

    @JvmStatic
    fun parseMessageExtra(json: String?): WiderMessageExtra? {
        return EntityJsonConverter.parseMessageExtra(json)
    }

    @JvmStatic
    fun toExtraJson(extra: WiderMessageExtra?): String? {
        return EntityJsonConverter.toExtraJson(extra)
    }
}
