// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Builds pools whose core and maximum size both equal maxSize, so coreSize is ignored; every
 * thread is a daemon with the same given name, and idle threads end after sixty seconds.
 */
public class ThreadPools {
    public static ExecutorService newCachedExecutorService(String name, int coreSize, int maxSize) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(maxSize, maxSize, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, name);
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return newCachedExecutorService(name, coreSize, maxSize)::execute;
    }
}
