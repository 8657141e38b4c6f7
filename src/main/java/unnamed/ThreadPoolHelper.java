/*
 * Runs tasks on one lazily created shared thread pool whose threads are named, non-daemon and
 * normal priority. execute drops null tasks and logs a rejected or failed submission instead of
 * throwing.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolHelper
{
    public static void execute(Runnable runnable)
    {
        if (null == runnable)
        {
            return;
        }
        ThreadPoolExecutor pool = getPool();
        if (pool != null)
        {
            try
            {
                pool.execute(runnable);
            }
            catch (Exception e)
            {
                Logger7.error(e.getMessage());
            }
        }
    }

    public static ThreadPoolExecutor getPool()
    {
        if (null == pool)
        {
            // A cached pool hands each task to an idle or new thread with no queue wait; the core
            // size is raised to the processor count, and allowCoreThreadTimeOut lets even those
            // threads exit after 10 seconds idle.
            pool = (ThreadPoolExecutor) Executors.newCachedThreadPool(new NamedThreadFactory());
            pool.setCorePoolSize(Runtime.getRuntime().availableProcessors());
            pool.setKeepAliveTime(10, TimeUnit.SECONDS);
            pool.allowCoreThreadTimeOut(true);
        }
        return pool;
    }

    private static ThreadPoolExecutor pool;

    static class NamedThreadFactory implements ThreadFactory
    {
        private static final AtomicInteger poolCount = new AtomicInteger(1);

        private final String namePrefix;
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public NamedThreadFactory()
        {
            System.getSecurityManager();
            // Prefix like 'VideoCache-1-thread-'; the pool number grows per factory and the thread
            // number per thread.
            namePrefix = "VideoCache-" + poolCount.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable)
        {
            String name = namePrefix + threadCount.getAndIncrement();

            Thread thread = new Thread(runnable, name);
            // Threads are forced to non-daemon and normal priority whatever they inherit from the
            // creating thread.
            if (thread.isDaemon())
            {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY)
            {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
