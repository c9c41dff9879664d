package tv.miroro.zues;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wrapper around {@link Handler}; the internal handler and the posted wrappers reach
 * the callback and the runnables only through weak references.
 */
public class WeakHandler {

    private final CallbackHandler handler;
    private final Handler.Callback callback;

    private Lock lock = new ReentrantLock();

    @VisibleForTesting
    final CallbackNode callbackList = new CallbackNode(lock, null);

    /**
     * Default constructor associate this handler with the {@link Looper} for the current
     * thread.
     */
    public WeakHandler() {
        callback = null;
        handler = new CallbackHandler();
    }

    /**
     * Constructor associate this handler with the {@link Looper} for the current
     * thread and takes a callback interface in which you can handle messages.
     *
     * @param c The callback in which you can handle messages
     */
    public WeakHandler(@Nullable Handler.Callback c) {
        callback = c;
        handler = new CallbackHandler(new WeakReference<Handler.Callback>(c));
    }

    /**
     * Use the provided {@link Looper} instead of the default one.
     *
     * @param looper The looper, must not be null.
     * @param c      The callback in which you can handle messages
     */
    public WeakHandler(@NonNull Looper looper, @NonNull Handler.Callback c) {
        callback = c;
        handler = new CallbackHandler(looper, new WeakReference<Handler.Callback>(c));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrapRunnable(r), delayMillis);
    }

    public final boolean sendMessage(Message message) {
        return handler.sendMessage(message);
    }

    public final boolean sendEmptyMessage(int message) {
        return handler.sendEmptyMessage(message);
    }

    public final boolean sendEmptyMessageDelayed(int message, long delayMillis) {
        return handler.sendEmptyMessageDelayed(message, delayMillis);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public final boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    public final Message obtainMessage(int what) {
        return handler.obtainMessage(what);
    }

    private WeakRunnable wrapRunnable(@NonNull Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        final CallbackNode n = new CallbackNode(lock, r);
        callbackList.insertAfter(n);
        return n.wrapper;
    }

    private static class CallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> callbackRef;

        CallbackHandler() {
            callbackRef = null;
        }

        CallbackHandler(WeakReference<Handler.Callback> callback) {
            callbackRef = callback;
        }

        CallbackHandler(Looper looper, WeakReference<Handler.Callback> callback) {
            super(looper);
            callbackRef = callback;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (callbackRef != null) {
                Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
        }
    }


    static class WeakRunnable implements Runnable {

        private final WeakReference<Runnable> runnableRef;

        private final WeakReference<CallbackNode> nodeRef; // Weak Reference


        WeakRunnable(WeakReference<Runnable> r, WeakReference<CallbackNode> n) {
            runnableRef = r;
            nodeRef = n;

        }

        @Override
        public void run() {

            Runnable r = runnableRef.get();
            CallbackNode n = nodeRef.get();

            if (n != null) n.unlink();
            if (r != null) {
                r.run();
            }
        }
    }

    static class CallbackNode {

        /**
         * Set to null on the head node
         */
        @Nullable CallbackNode prev;
        /**
         * Set to null on the tail node
         */
        @Nullable CallbackNode next;

        @NonNull
        final Runnable runnable;  // Strong reference

        @NonNull
        final WeakRunnable wrapper;

        @NonNull
        Lock lock;

        public CallbackNode(@NonNull Lock lock, @NonNull Runnable r) {
            runnable = r;
            this.lock = lock;
            wrapper = new WeakRunnable(new WeakReference<Runnable>(r), new WeakReference<CallbackNode>(this));
        }

        /**
         * Disconnects a node (itself) from the callback list.
         */
        public WeakRunnable unlink() {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }
                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }
            return wrapper;
        }

        /**
         * Insert a node after the current one.
         */
        public void insertAfter(@NonNull CallbackNode n) {
            lock.lock();
            try {
                if (this.next != null) {
                    next.prev = n;
                }
                n.next = this.next;
                this.next = n;
                n.prev = this;
            } finally {
                lock.unlock();
            }
        }
    }


}
