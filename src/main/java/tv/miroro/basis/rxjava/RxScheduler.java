/*
 * Picks an RxJava scheduler from a ThreadType and runs a Runnable on it through scheduleDirect,
 * either at once or after a delay. Every entry point passes its Disposable through track. track
 * adds it to the caller's CompositeDisposable, so disposing that composite cancels tasks that have
 * not run yet. The nested ThreadType class only re-exports the enum's two values under this
 * class's name.
 */
package tv.miroro.basis.rxjava;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a task on the main thread or the io pool, now or after a delay. The returned Disposable is
 * also added to the given CompositeDisposable (when there is one), so that disposing it cancels the
 * task.
 */
public final class RxScheduler {

    /** The thread types under the name RxScheduler.ThreadType (the same values as thread.ThreadType). */
    public static final class ThreadType {
        /**
         * This is the same object as the enum constant, so comparing with == against either name
         * matches.
         */
        public static final tv.miroro.basis.rxjava.thread.ThreadType MAIN_THREAD =
                tv.miroro.basis.rxjava.thread.ThreadType.MAIN_THREAD;
        public static final tv.miroro.basis.rxjava.thread.ThreadType IO =
                tv.miroro.basis.rxjava.thread.ThreadType.IO;

        private ThreadType() {
        }
    }

    private RxScheduler() {
    }

    public static Scheduler scheduler(tv.miroro.basis.rxjava.thread.ThreadType threadType) {
        // Only IO picks the io pool; MAIN_THREAD and null both give the main thread.
        return threadType == tv.miroro.basis.rxjava.thread.ThreadType.IO
                ? Schedulers.io() : AndroidSchedulers.mainThread();
    }

    public static Disposable schedule(CompositeDisposable disposables, tv.miroro.basis.rxjava.thread.ThreadType threadType,
                                      long delay, TimeUnit unit, Runnable task) {
        return track(disposables, scheduler(threadType).scheduleDirect(task, delay, unit));
    }

    public static Disposable execute(CompositeDisposable disposables, tv.miroro.basis.rxjava.thread.ThreadType threadType,
                                     Runnable task) {
        return track(disposables, scheduler(threadType).scheduleDirect(task));
    }

    public static Disposable runOn(CompositeDisposable disposables, tv.miroro.basis.rxjava.thread.ThreadType threadType,
                                   Runnable task) {
        return execute(disposables, threadType, task);
    }

    /**
     * With a null composite the Disposable is only returned, and the caller owns it. If the
     * composite is already disposed, CompositeDisposable.add disposes the new Disposable at once,
     * so a task that has not started yet is cancelled right away.
     */
    private static Disposable track(CompositeDisposable disposables, Disposable disposable) {
        if (disposables != null) {
            disposables.add(disposable);
        }
        return disposable;
    }
}
