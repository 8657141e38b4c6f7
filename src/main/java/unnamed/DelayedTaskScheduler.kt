/*
 * Runs callbacks on the main thread after a delay or at a fixed period, using RxJava timers keyed
 * by an integer task id. Each post first cancels any task under the same id, so at most one task
 * per id is pending, and calls that omit the id all share 10000. Subscriptions live in a companion
 * map and CompositeDisposable shared by every user of the lazily created singleton.
 */
package unnamed

import android.support.annotation.MainThread
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Hashtable
import java.util.concurrent.TimeUnit

@MainThread
class DelayedTaskScheduler private constructor() {

    companion object {

        @Volatile
        private var instance: DelayedTaskScheduler? = null

        private val disposables = CompositeDisposable()
        private val pendingTasks = Hashtable<Int, Disposable>()

        @MainThread
        fun getInstance(): DelayedTaskScheduler = instance ?: synchronized(this) {
            instance ?: DelayedTaskScheduler().also { instance = it }
        }
    }

    /**
     * The timer emits 0 once after delayMillis and then completes, and completion cancels the id
     * so its map entry is dropped.
     */
    fun postDelayed(delayMillis: Long, next: (Long) -> Unit, taskId: Int = 10000) {
        cancel(taskId)
        Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {

                    override fun onNext(t: Any) = next(t as Long)

                    override fun onSubscribe(disposable: Disposable) {
                        // The disposable is registered before any emission, so cancel can stop the
                        // task while it is still waiting.
                        pendingTasks[taskId] = disposable
                        disposables.add(disposable)
                    }

                    override fun onError(e: Throwable) = cancel(taskId)

                    override fun onComplete() = cancel(taskId)
                })
    }

    /**
     * The interval emits 0, 1, 2 and onward, the first after delayMillis and then every
     * delayMillis; it never completes, so it runs until cancel is called or an error occurs.
     */
    fun postPeriodic(delayMillis: Long, next: (Long) -> Unit, taskId: Int = 10000) {
        cancel(taskId)
        Observable.interval(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {

                    override fun onNext(t: Any) = next(t as Long)

                    override fun onSubscribe(disposable: Disposable) {
                        pendingTasks[taskId] = disposable
                        disposables.add(disposable)
                    }

                    override fun onError(e: Throwable) = cancel(taskId)

                    override fun onComplete() {}
                })
    }

    fun cancel(taskId: Int = 10000) {
        if (pendingTasks[taskId] != null) {
            // Removing from the CompositeDisposable also disposes the subscription, which stops
            // further callbacks; an unknown id does nothing.
            disposables.remove(pendingTasks.remove(taskId)!!)
        }
    }
}
