/*
 * Three-step contract: onStart, then onSuccess with the value, or onFailure with a code, message
 * and cause.
 */
package tv.miroro.basis.router.api.callback;

/**
 * The outcome of an asynchronous call that yields a value.
 */
public interface ResultCallback<T> {
    void onStart();

    void onSuccess(T result);

    void onFailure(int code, String message, Throwable error);
}
