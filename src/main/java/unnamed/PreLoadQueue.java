/*
 * Runs preload requests one at a time from a bounded first-in, first-out queue and fills in
 * default byte and time limits from the config. A new request, a change in the reader count and a
 * finished preload all call startNext. Under the lock, startNext starts the request at the head
 * only if canStart allows it. The request runs on the thread pool, and PreLoadRunnable clears the
 * running flag when the request returns, which moves on to the next request.
 */
package unnamed;

import java.util.LinkedList;

/**
 * a simple queue of pre load
 * 预加载队列，保证不同来源的预先加载进行排队，避免占用过多资源
 */
public class PreLoadQueue {

    private static PreLoadQueue instance;
    /**
     * The oldest request is at the head: poll removes it, and offer adds at the tail.
     */
    private LinkedList<PreLoadController.PreLoadRequest> pendingRequests = new LinkedList<>();

    //当前正在运行
    private boolean running = false;
    private final Object lock = new Object();
    //正在读取视频
    private int activeReaders = 0;

    /**
     * Creates the single instance on the first call.
     */
    public static PreLoadQueue getInstance() {
        if (instance == null) {
            instance = new PreLoadQueue();
        }
        return instance;
    }

    /**
     * Falls back to 5 when the configured size is not positive.
     */
    private int getMaxQueueSize() {
        long maxQueueSize = ConfigProvider.getConfig().getPreLoadQueueSize();
        if (maxQueueSize <= 0) {
            maxQueueSize = 5;
        }
        return (int)maxQueueSize;
    }

    /**
     * Falls back to 1000 when the configured timeout is not positive.
     */
    private int getTimeoutMillis() {
        int timeout = (int) ConfigProvider.getConfig().getPreLoadTimeout();
        if (timeout <= 0) {
            timeout = 1000;
        }
        return timeout;
    }

    /**
     * Falls back to 524288 when the configured byte limit is not positive.
     */
    private int getMaxBytes() {
        int maxBytes = (int) ConfigProvider.getConfig().getPreLoadMaxBytes();
        if (maxBytes <= 0) {
            maxBytes = 524288;
        }
        return maxBytes;
    }

    public void addRequest(PreLoadController.PreLoadRequest request) {
        int maxQueueSize = getMaxQueueSize();
        int maxBytes = getMaxBytes();
        int timeoutMillis = getTimeoutMillis();
        CacheTask requestEntity = request.getTask();
        // Replaces only limits equal to 0. A negative value already set on the task, such as
        // CacheTask's default timeout of -1, is kept.
        if (requestEntity.getMaxBytes() == 0) {
            requestEntity.setMaxBytes(maxBytes);
        }
        if (requestEntity.getTimeoutMillis() == 0) {
            requestEntity.setTimeoutMillis(timeoutMillis);
        }
        Logger7.verbose("add new PreLoadRequest " + requestEntity.getUrl() + " " + request + " " + maxQueueSize + " " + requestEntity.getMaxBytes() + " " + requestEntity.getTimeoutMillis() + " " + requestEntity.getPriority());
        synchronized (lock) {
            //超过最大的消息队列数量，丢弃最原始的，尽量加载最新的
            if (pendingRequests.size() >= maxQueueSize) {
                // With a limit of 5 and five requests waiting, the oldest is dropped before the
                // new one is added.
                Logger7.verbose("larger than maxQueueSize, poll " + pendingRequests.poll());
            }
            pendingRequests.offer(request);
        }
        startNext();
    }

    /**
     * 开始读取视频
     */
    public void addReadCount(int c) {
        // Adds c as a change to the number of active readers. Any reader blocks default-priority
        // preloads. startNext runs afterwards in case the change lets the head request start.
        synchronized (lock) {
            activeReaders += c;
        }
        startNext();
    }

    /**
     * 寻找下一个加载任务
     */
    private void startNext() {
        // Only the head request is checked. If it cannot start, the requests behind it wait too,
        // for example a medium request queued behind a blocked default one.
        PreLoadController.PreLoadRequest task;
        synchronized (lock) {
            if (pendingRequests.isEmpty()) {
                return;
            }
            task = pendingRequests.peek();
            // 无法开始
            if (!canStart(task.getTask())) {
                return;
            }
            pendingRequests.poll();
            // The flag is set inside the lock before the task is handed off, so another startNext
            // call cannot launch a second preload.
            running = true;
        }
        ThreadPoolHelper.execute(new PreLoadRunnable(task));
    }

    /**
     * A default-priority request needs no running preload and no active readers. A medium one
     * needs only that no preload is running. Any other priority value starts even while another
     * preload runs.
     */
    private boolean canStart(CacheTask requestEntity) {
        if (requestEntity.getPriority() == CacheTask.PRIORITY_DEFAULT) {
            //同时只有一个预加载任务
            if (running) {
                return false;
            }
            //优先进行读取，视频进行读取的时候，停止预加载，避免同时占用大量流量
            if (activeReaders > 0) {
                return false;
            }
        } else if (requestEntity.getPriority() == CacheTask.PRIORITY_MEDIUM) {
            //同时只有一个便加载
            if (running) {
                return false;
            }
            //读取视频时也可以进行
        }
        return true;
    }


    /**
     * 本次预加载完成
     */
    private void onPreLoadComplete() {
        // Clears the flag under the lock and then tries the next waiting request.
        synchronized (lock) {
            running = false;
        }
        startNext();
    }


    class PreLoadRunnable implements Runnable {

        private PreLoadController.PreLoadRequest request;

        public PreLoadRunnable(PreLoadController.PreLoadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            Logger7.verbose("PreLoadRunnable start " + request);
            request.run();
            Logger7.verbose("PreLoadRunnable complete " + request);
            onPreLoadComplete();
        }

    }

}
