/*
 * Holds one feedback chat message: server fields mapped by Gson plus local send and display flags,
 * with equality and hashing based on msgId alone.
 */
package com.renvozo.wide.framework.db.entity.feedback

import com.google.gson.annotations.SerializedName
import com.renvozo.wide.framework.db.entity.BaseEntity

data class FeedbackMsg(
        var id: Long? = null,
        @SerializedName("msg_id") var msgId: Long = 0, // 消息 id
        @SerializedName("flow") var flow: Int = 0, // 2-服务端返回的消息
        @SerializedName("content") var content: String? = null, // 消息的内容
        @SerializedName("created_at") var createdAt: Long = 0, // 创建时间

        var isSendSuc: Boolean = true, // 是否发送成功
        var isReSending: Boolean = false, // 是否正在重发消息
        @Transient var isFakeRecv: Boolean = false, // 是否是需要展示为服务端回复给客户端的假消息
        @Transient var isShowTime: Boolean = true // 是否显示时间气泡
) : BaseEntity() {

    /**
     * Equal msgIds always give equal hashes; toInt keeps only the low 32 bits, so different ids
     * may share a hash and still be unequal.
     */
    override fun hashCode(): Int = msgId.toInt()

    override fun equals(other: Any?): Boolean {
        other ?: return false
        if (other !is FeedbackMsg) return false
        return other.msgId == this.msgId
    }

    /**
     * 是否是服务端返回的消息
     */
    fun isServerMsg() = this.flow == 2
}
