package unnamed

import android.text.Editable
import com.renvozo.wide.framework.db.entity.message.WiderMessage

/**
 * Only holds the listener interface and has no state of its own.
 */
class MessageItemHandlers {

    /**
     * What the message screen does for its items (texts and taps, set on both item bindings) and
     * for its own back button (MessageBinding).
     */
    interface MessageActionListener {

        fun getNicknameText(message: WiderMessage): Editable

        fun getContentText(message: WiderMessage): Editable

        fun onItemClick(message: WiderMessage)

        fun onAvatarClick(message: WiderMessage)

        fun onActionIconClick(message: WiderMessage)

        fun close()
    }
}
