/*
 * Same three steps as ResultCallback, with failure reported through onError.
 */
package tv.miroro.basis.router.facade.callback;

/**
 * The outcome of an asynchronous call that yields a value.
 */
public interface ResponseCallback<T> {
    void onStart();

    void onSuccess(T result);

    void onError(int code, String message, Throwable error);
}
