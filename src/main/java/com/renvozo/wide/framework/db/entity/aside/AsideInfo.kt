package com.renvozo.wide.framework.db.entity.aside

import com.renvozo.wide.framework.db.entity.BaseEntity

data class AsideInfo(
    val id: Int,
    var parent_id: Int,
    val name: String,
    val resource_url: String,
    val cover_url: String,
    val voiceover_img_url: String,
    val resource_file_md5: String,
    val resource_file_time: Int,
    val author: String,
    val lang: String,
    val is_hot: Int,
    val filter: Int?
) : BaseEntity() {

    var viewState: Int = 0

    var download: Boolean = false

    var palyState: Int = 0

    // The file name is the last segment of the resource url
    fun getLrcPath(convert: (fileName: String) -> String) =
        convert(resource_url.split("/").run { last() })

    /**
     * Same last path segment as getLrcPath; the caller's convert decides the final path.
     */
    fun getMp3Path(convert: (fileName: String) -> String) =
        convert(resource_url.split("/").run { last() })

    /**
     * Converts seconds to milliseconds, e.g. 42 becomes 42000; the multiply runs in Int before
     * widening.
     */
    fun getAsideDuration(): Long = (resource_file_time * 1000).toLong()

    /**
     * Equality uses only id, so copies with different download or play state still match; hashCode
     * is overridden to agree.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is AsideInfo) {
            other.id == this.id
        } else {
            false
        }
    }

    override fun hashCode(): Int = id.hashCode()
}
