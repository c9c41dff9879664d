package tv.miroro.basis.rxjava.thread;

/**
 * The thread a task runs on or an event is delivered on.
 */
public enum ThreadType {
    /** the main (UI) thread */
    MAIN_THREAD,
    /** RxJava's io pool */
    IO
}
