/*
 * Batches IdleHandlers registered from any thread and installs them on the message queue of the
 * thread that runs TaskScheduler's tasks. The first add while no batch is pending starts a list
 * and posts one IdleHandlerQueue at the front of TaskScheduler's queue. Later adds append until
 * run walks the list, registers each handler with the running looper's queue, and clears it, so
 * the next add posts again.
 */
package unnamed;

import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.GuardedBy;

public class IdleHandlerQueue implements Runnable {
    private static final Object lock = new Object();

    @GuardedBy("LOCK")
    private static HandlerNode<MessageQueue.IdleHandler> pendingHandlers;

    public static void addIdleHandler2(MessageQueue.IdleHandler handler) {
        synchronized (lock) {
            if(pendingHandlers == null) {
                pendingHandlers = HandlerNode.of(handler);
                TaskScheduler.get().postAtFrontOfQueue(new IdleHandlerQueue());
            } else {
                pendingHandlers.append(handler);
            }
        }
    }

    private IdleHandlerQueue() {}

    @Override
    public void run() {
        synchronized (lock) {
            if(pendingHandlers == null) return;
            // The lock is held while registering, so an add cannot append to a list already being
            // drained.
            HandlerNode current = pendingHandlers;
            do {
                Looper.myQueue().addIdleHandler((MessageQueue.IdleHandler) current.handler);
            } while((current = current.next()) != null);

            // 清空
            pendingHandlers = null;
        }
    }
}
