/*
 * Single-method callback with no arguments and no result, for load-more events.
 */
package tv.miroro.zues.widget.adapterview;

public interface OnLoadMoreListener {
    void onLoadMore();
}
