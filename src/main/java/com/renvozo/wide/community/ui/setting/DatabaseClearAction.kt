package com.renvozo.wide.community.ui.setting

import com.renvozo.wide.framework.db.WideDatabase
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal object DatabaseClearAction:CompletableOnSubscribe{
    /**
     * Deletes every resource row inside one transaction, then signals completion.
     */
    override fun a(emitter: CompletableEmitter) {
        // The transaction makes the delete all-or-nothing.
        WideDatabase.getInstance().runInTransaction(Runnable{
            WideDatabase.getInstance().getResourceDao().deleteAll()
        })
        emitter.a()
    }
}
