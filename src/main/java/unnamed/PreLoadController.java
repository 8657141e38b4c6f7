/*
 * Wraps each CacheTask in a runnable request on the shared PreLoadQueue; when the queue runs it,
 * the request streams the task's url from byte 0 through the proxy cache into a PreLoadSink.
 */
package unnamed;

/**
 * Queues pre-loads: each reads the start of a video through the cache into a PreLoadSink.
 */
public class PreLoadController {

    public static void preLoad(CacheTask task) {
        PreLoadQueue.getInstance().addRequest(new PreLoadRequest(task));
    }

    public static class PreLoadRequest implements Runnable {
        private final CacheTask task;

        public PreLoadRequest(CacheTask task) {
            this.task = task;
        }

        public CacheTask getTask() {
            return task;
        }

        @Override
        public void run() {
            // Any IOException, from the client or the sink, ends the pre-load; it is only logged
            // and not retried.
            try {
                ProxyCacheManager.getClient(task.getUrl()).serve(0, new PreLoadSink(task));
            } catch (java.io.IOException e) {
                Logger7.verbose("pre load end " + task.getUrl() + " " + e.getMessage());
            }
        }

        @Override
        public String toString() {
            return "PreLoadRequest{" + task.getUrl() + "}";
        }
    }
}
