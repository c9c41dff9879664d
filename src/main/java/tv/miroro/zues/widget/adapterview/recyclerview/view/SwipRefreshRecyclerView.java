package tv.miroro.zues.widget.adapterview.recyclerview.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.adapterview.CustomSwipeRefreshLayout;
import tv.miroro.zues.widget.adapterview.LoadMoreAdapter;
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener;
import tv.miroro.zues.widget.adapterview.OnRetryListener;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.HeaderFooterAdapter;

/**
 * A RecyclerView inside a pull-to-refresh layout. The adapter is wrapped in a HeaderFooterAdapter,
 * so header and footer views can be added; a load-more footer shows while the next page loads.
 * Scrolling to the last row asks the OnLoadMoreListener for more, once, until onFinishLoadMore,
 * and only while there are more items.
 */
public class SwipRefreshRecyclerView extends CustomSwipeRefreshLayout implements LoadMoreAdapter {

    private final RecyclerView recyclerView;
    private HeaderFooterAdapter wrapperAdapter;
    private RecyclerView.Adapter innerAdapter;
    private final List<View> pendingHeaders = new ArrayList<>();
    private final List<View> pendingFooters = new ArrayList<>();
    private View loadMoreFooter;
    private OnLoadMoreListener loadMoreListener;
    private OnRetryListener pullToRefreshListener;
    private boolean hasMoreItems = true;
    private boolean loadingMore;

    public SwipRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setId(R.id.zues_swiperefresh_recyclerview);
        // A changed row keeps its holder: the header and footer rows each have one view, which a second holder can't share.
        ((android.support.v7.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pullToRefreshListener != null) {
                    pullToRefreshListener.onRetry();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 || dx > 0) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    /** A vertical list with the default load-more footer. */
    public void setUpDefault() {
        setLayoutManager(new LinearLayoutManager(getContext()));
        setLoadMoreFooter(new DefaultLoadMoreView(getContext()));
    }

    public RecyclerView getInnerRecyclerView() {
        return recyclerView;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setPullToRefreshListener(OnRetryListener listener) {
        pullToRefreshListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Shows a refresh that the caller starts itself (the listener is not called). */
    public void startToRefresh() {
        setRefreshing(true);
    }

    public void completeRefresh() {
        setRefreshing(false);
    }

    public void onFinishLoadMore() {
        loadingMore = false;
        hideLoadMore();
    }

    public void setHasMoreItems(boolean hasMore) {
        hasMoreItems = hasMore;
        if (!hasMore) {
            loadingMore = false;
            hideLoadMore();
        }
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void hideLoadMore() {
        if (loadMoreFooter != null) {
            loadMoreFooter.setVisibility(View.GONE);
        }
    }

    /** Starts the load-more count afresh, as after a refresh that replaced the list. */
    public void resetLoadMoreCount() {
        hasMoreItems = true;
        loadingMore = false;
        if (wrapperAdapter != null) {
            wrapperAdapter.reset();
        }
    }

    public void setLoadMoreFooter(View footer) {
        if (loadMoreFooter != null) {
            removeFooterView(loadMoreFooter);
        }
        loadMoreFooter = footer;
        footer.setVisibility(View.GONE);
        addFooterView(footer);
    }

    public void addHeaderView(View view) {
        if (wrapperAdapter == null) {
            pendingHeaders.add(view);
        } else {
            wrapperAdapter.addHeader(view);
        }
    }

    public void addFooterView(View view) {
        if (wrapperAdapter == null) {
            pendingFooters.add(view);
        } else {
            wrapperAdapter.addFooter(view);
        }
    }

    public void removeFooterView(View view) {
        if (wrapperAdapter == null) {
            pendingFooters.remove(view);
        } else {
            wrapperAdapter.removeFooter(view);
        }
    }

    /** Rows taken by the header views (all header views share one row). */
    public int getHeaderViewCount() {
        if (wrapperAdapter == null) {
            return pendingHeaders.isEmpty() ? 0 : 1;
        }
        return wrapperAdapter.getHeaderCount();
    }

    public boolean isHeaderView(int position) {
        return wrapperAdapter != null && wrapperAdapter.isHeaderPosition(position);
    }

    public boolean isFooterView(int position) {
        return wrapperAdapter != null && wrapperAdapter.isFooterPosition(position);
    }

    /** Whether view was added with addHeaderView. */
    public boolean isHeaderView(View view) {
        if (wrapperAdapter == null) {
            return pendingHeaders.contains(view);
        }
        return wrapperAdapter.isHeaderView(view);
    }

    /** Whether view was added with addFooterView (and not removed). */
    public boolean isFooterView(View view) {
        if (wrapperAdapter == null) {
            return pendingFooters.contains(view);
        }
        return wrapperAdapter.isFooterView(view);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
        if (wrapperAdapter == null) {
            wrapperAdapter = new HeaderFooterAdapter(adapter);
            wrapperAdapter.setLoadMoreController(this);
            for (View header : pendingHeaders) {
                wrapperAdapter.addHeader(header);
            }
            for (View footer : pendingFooters) {
                wrapperAdapter.addFooter(footer);
            }
            pendingHeaders.clear();
            pendingFooters.clear();
            recyclerView.setAdapter(wrapperAdapter);
        } else {
            wrapperAdapter.setAdapter(adapter);
        }
    }

    /** The adapter given to setAdapter (not the header/footer wrapper). */
    public RecyclerView.Adapter getAdapter() {
        return innerAdapter;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public boolean hasLoadMoreView() {
        // The load-more view sits in the footer row of the wrapper, not among the inner rows.
        return false;
    }

    @Override
    public void showLoadMore(int newItems) {
        // New rows arrived: the page being loaded has come in.
        if (newItems > 0 && loadingMore) {
            onFinishLoadMore();
        }
    }

    private void checkLoadMore() {
        if (loadMoreListener == null || !hasMoreItems || loadingMore || isRefreshing() || wrapperAdapter == null) {
            return;
        }
        int itemCount = innerAdapter == null ? 0 : innerAdapter.getItemCount();
        // the last row of the list itself (the footer row after it may take no space)
        if (itemCount == 0 || lastVisiblePosition() < wrapperAdapter.getHeaderCount() + itemCount - 1) {
            return;
        }
        loadingMore = true;
        if (loadMoreFooter != null) {
            loadMoreFooter.setVisibility(View.VISIBLE);
        }
        loadMoreListener.onLoadMore();
    }

    private int lastVisiblePosition() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
            return last;
        }
        return -1;
    }
}
