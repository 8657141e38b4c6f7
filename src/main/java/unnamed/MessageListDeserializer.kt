/*
 * Turns a message list reply into BaseResponse<WiderMessageResponse>. meta goes through Gson's
 * context. Each item in response.messages is built by hand when its type is 1 and by Gson
 * otherwise, and the cursor is copied last.
 */
package unnamed

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.renvozo.wide.framework.db.entity.BaseResponse
import com.renvozo.wide.framework.db.entity.MetaData
import com.renvozo.wide.framework.db.entity.message.WiderMessage
import com.renvozo.wide.framework.db.entity.message.WiderMessageExtra
import com.renvozo.wide.framework.db.entity.message.WiderMessageResponse
import com.renvozo.wide.framework.db.entity.userpage.UserInfo
import java.lang.reflect.Type

class MessageListDeserializer : JsonDeserializer<BaseResponse<WiderMessageResponse>> {

    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): BaseResponse<WiderMessageResponse> {
        // A null input leaves jsonObject and meta null, and the meta!! at the end then throws, so
        // meta is required.
        val jsonObject: JsonObject? = json?.asJsonObject
        val meta: MetaData? = context?.deserialize(
            jsonObject?.get("meta"),
            MetaData::class.java
        )
        var cursor = ""
        val messages = ArrayList<WiderMessage>()
        val response: JsonObject? = jsonObject?.getAsJsonObject("response")
        // A missing response, or a messages value that is absent or not an array, yields an empty
        // list rather than an error.
        val messageArray: JsonArray? = response?.get("messages") as? JsonArray

        messageArray?.forEach { messageItem ->
            val itemObject: JsonObject = messageItem.asJsonObject
            // Every item must be an object with a numeric type; otherwise asJsonObject or asInt
            // throws and the whole parse fails.
            val messageType: Int = itemObject["type"].asInt
            when (messageType) {
                // Type 1 items keep their text in contentStr with a null content, and their "content", "id", "is_readed",
                // "is_official" and "created_at" fields are all required.
                1 -> {
                    // extra may come back null, but a null from_user makes the !! throw.
                    messages.add(
                        WiderMessage(
                            id = itemObject["id"].asLong,
                            type = 1,
                            content = null,
                            contentStr = itemObject["content"].asString,
                            extra = context?.deserialize(
                                itemObject["extra"],
                                WiderMessageExtra::class.java
                            ),
                            from_user = context?.deserialize(
                                itemObject["from_user"],
                                UserInfo::class.java
                            )!!,
                            is_readed = itemObject["is_readed"].asInt,
                            is_official = itemObject["is_official"].asInt,
                            created_at = itemObject["created_at"].asLong
                        )
                    )
                }
                else -> {
                    // Any other type is mapped by Gson's default rules for WiderMessage, and a
                    // null result throws.
                    messages.add(
                        context?.deserialize(
                            itemObject,
                            WiderMessage::class.java
                        )!!
                    )
                }
            }
        }
        // 设置 cursor
        cursor = response?.get("cursor")?.takeUnless { it.isJsonNull }?.asString ?: ""
        // cursor is empty when response or its cursor is missing or JSON null.
        val responseData = WiderMessageResponse(messages, cursor)
        return BaseResponse(meta!!, responseData)
    }
}
