/*
 * Calls the resource DAO's clearMessages inside one database transaction, acting as an RxJava
 * Completable source that completes once that transaction returns.
 */
package com.renvozo.wide.community.ui.setting

import com.renvozo.wide.framework.db.WideDatabase
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

internal object DatabaseClearAction:CompletableOnSubscribe{
    /**
     * Deletes every message row inside one transaction, then signals completion.
     */
    override fun subscribe(emitter: CompletableEmitter) {
        WideDatabase.getInstance().runInTransaction(Runnable{
            WideDatabase.getInstance().getResourceDao().clearMessages()
        })
        // Reached only after the transaction returns normally.
        emitter.onComplete()
    }
}
