/*
 * Single-method callback with no arguments and no result, for retry requests.
 */
package tv.miroro.zues.widget.adapterview;

public interface OnRetryListener {
    void onRetry();
}
