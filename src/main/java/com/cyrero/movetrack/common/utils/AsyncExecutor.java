/*
 * Provides one process-wide thread pool for running background tasks, created lazily with
 * double-checked locking on a volatile field.
 */
package com.cyrero.movetrack.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncExecutor {
    private ExecutorService executor = null;
    private static volatile AsyncExecutor instance;
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    /**
     * Each instance takes the next pool number and names its threads with this prefix plus a
     * per-pool counter, ending in pool-1-thread-1 for the first thread.
     */
    private String namePrefix = "AsyncUtils—pool-" + poolNumber.getAndIncrement() + "-thread-";

    private AsyncExecutor() {
        // With an unbounded queue, ThreadPoolExecutor starts threads beyond the core size only
        // when the queue is full. So tasks here run one at a time on a single worker that stays
        // alive, and the maximum of five is never reached.
        executor = new ThreadPoolExecutor(1, 5, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                runnable -> new Thread(Thread.currentThread().getThreadGroup(), runnable,
                        namePrefix + threadNumber.getAndIncrement(),
                        0));
    }

    public static AsyncExecutor getInstance() {
        if (instance == null) {
            synchronized (AsyncExecutor.class) {
                if (instance == null) {
                    instance = new AsyncExecutor();
                }
            }
        }
        return instance;

    }

    public void execute(Runnable runnable) {
        // Null tasks are dropped here instead of being passed to the executor, which would throw
        // on them.
        if (null != runnable) {
            executor.execute(runnable);
        }
    }

}
