/*
 * Holds one shared thread pool, built at class load from the static settings: 5 core threads, at
 * most 20 threads, and a bounded queue of 10.
 */
package app.core;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskRunner {
    public static int corePoolSize = 5;
    public static int maxPoolSize = 20;
    /**
     * This is passed with TimeUnit.SECONDS, so idle extra threads linger for 10,000 seconds.
     */
    public static int keepAliveSeconds = 10_000;
    public static BlockingQueue taskQueue = new ArrayBlockingQueue<>(10);
    public static ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger threadCounter = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "myThreadPool thread:" + threadCounter.getAndIncrement());
        }
    };
    /**
     * The executor is built once during static initialization, so reassigning the fields later has
     * no effect on it. Threads beyond the 5 core ones start only after the queue is full, and once
     * 20 threads are busy the default handler rejects new tasks.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(
        corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
        taskQueue, threadFactory
    );
}
