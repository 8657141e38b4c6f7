/*
 * Reads, bulk-inserts and clears stored messages, with no per-item operations.
 */
package unnamed

import com.renvozo.wide.framework.db.entity.message.WiderMessage

interface WiderMessageDao {
    fun getMessages(): List<WiderMessage>

    fun insertMessages(list: List<WiderMessage>)

    fun clearMessages()
}
