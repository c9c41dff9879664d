package tv.miroro.zues.widget.adapterview;

/**
 * @description Implemented by adapters that can show a load-more view
 */
public interface LoadMoreAdapter {

    boolean hasLoadMoreView();

    /**
     * innerState selects what the load-more view shows.
     */
    void showLoadMore(int innerState);
}
