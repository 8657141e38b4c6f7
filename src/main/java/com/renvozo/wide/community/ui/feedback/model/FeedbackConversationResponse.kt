/*
 * Gson maps a feedback conversation reply onto this entity: the msg_list array becomes FeedbackMsg
 * items, and feedback_user becomes an object with no fields.
 */
package com.renvozo.wide.community.ui.feedback.model

import com.google.gson.annotations.SerializedName
import com.renvozo.wide.framework.db.entity.BaseEntity
import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg

class FeedbackConversationResponse :BaseEntity(){
    @SerializedName("msg_list")
    var msgList: ArrayList<FeedbackMsg>? = null

    @SerializedName("feedback_user")
    var feedbackUser :FeedbackUser? = null
    class FeedbackUser {
    }
}
