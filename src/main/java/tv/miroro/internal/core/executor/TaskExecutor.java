/*
 * Runs work in one of two places: background tasks go to a fixed pool of four daemon threads, and
 * main-thread tasks go through a Handler on the main looper, either now or after a delay. The
 * singleton is built when the class loads, so the pool and the handler exist before the first
 * call. Every method quietly drops a null task.
 */
package tv.miroro.internal.core.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link #execute(Runnable)} runs a task on a small background pool; {@link #post(Runnable)} runs it
 * on the main thread (later, through the main looper).
 */
public final class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool;

    private TaskExecutor() {
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum sizes are both 4 and the queue is unbounded. A fifth task therefore
        // waits in the queue; it neither starts a thread nor is refused for lack of room.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "task-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        // Lets even the four core threads stop after 30 idle seconds. The next task starts a new
        // thread with the next name from count, such as task-5.
        executor.allowCoreThreadTimeOut(true);
        pool = executor;
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public static TaskExecutor instance() {
        return instance;
    }

    public void execute(Runnable task) {
        if (task != null) {
            pool.execute(task);
        }
    }

    public void post(Runnable task) {
        if (task != null) {
            mainHandler.post(task);
        }
    }

    public void postDelayed(Runnable task, long delayMillis) {
        if (task != null) {
            mainHandler.postDelayed(task, delayMillis);
        }
    }
}
