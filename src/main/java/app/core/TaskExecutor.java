/*
 * Shared thread pool for background work such as InitTask. The first 5 tasks get core threads, the
 * next 10 wait in the queue, and then extra threads are added up to 20. With 20 running and 10
 * queued, the 31st concurrent task is rejected by the default policy.
 */
package app.core;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

    public static int corePoolSize = 5;
    public static int maxPoolSize  = 20;
    public static int keepAliveTime  = 10000;
    public static BlockingQueue workQueue = new ArrayBlockingQueue(10);

    public static ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger threadNumber = new AtomicInteger();
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r , "myThreadPool thread:" + threadNumber.getAndIncrement());
        }
    };

    /**
     * Reads the fields once at class load, so assigning them later doesn't resize the pool.
     * keepAliveTime is counted in seconds.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            corePoolSize,
            maxPoolSize,
            keepAliveTime,
            TimeUnit.SECONDS,
            workQueue,
            threadFactory
    );

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
