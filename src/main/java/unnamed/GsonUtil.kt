/*
 * Shares one lazily created Gson for converting objects and lists to and from JSON.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonParser

val gson: Gson by lazy(kotlin.LazyThreadSafetyMode.SYNCHRONIZED) { Gson() }


fun toJson(entity: Any): String = gson.toJson(entity)

fun <T> fromJson(json: String, clz: Class<T>): T = gson.fromJson(json, clz)


/**
 * The text must parse to a JSON array; JSON null elements are skipped, so [1,null,2] yields two
 * items.
 */
fun <T> fromJsonList(json: String, cls: Class<T>): MutableList<T> {
    val mList = mutableListOf<T>()
    val array = JsonParser().parse(json).asJsonArray
    for (elem in array) {
        if (elem !is JsonNull) {
            mList.add(gson.fromJson(elem, cls))
        }
    }
    return mList
}
