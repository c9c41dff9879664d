/*
 * Wraps another RecyclerView adapter and adds one header position before its items and one footer
 * position after them. Each of these positions is a LinearLayout that can hold any number of added
 * views. Positions and view types are translated between the outer list and the inner adapter. An
 * observer registered on the inner adapter forwards its change events, shifted by the header
 * count. The same observer drives an optional empty-state listener and an optional load-more
 * controller, keeping the last two inner item counts so it can report how many items arrived. With
 * StaggeredGridLayoutManager, header and footer rows span all columns.
 */
package tv.miroro.zues.widget.adapterview.recyclerview.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import tv.miroro.zues.widget.adapterview.LoadMoreAdapter;
import tv.miroro.zues.widget.adapterview.ScrollStateListener;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header and footer types sit at the bottom of the int range, and inner types are shifted up
     * by ITEM_TYPE_REAL. The three groups stay apart as long as inner types are non-negative and
     * below ITEM_TYPE_REAL.
     */
    private static final int ITEM_TYPE_HEADER = Integer.MIN_VALUE;
    private static final int ITEM_TYPE_FOOTER = ITEM_TYPE_HEADER + 1;
    private static final int ITEM_TYPE_REAL = Integer.MAX_VALUE / 2;

    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private RecyclerView.Adapter innerAdapter;
    private ScrollStateListener emptyViewController;
    private LoadMoreAdapter loadMoreController;

    /**
     * The inner item counts at the last two change events. Their difference is the value passed to
     * showLoadMore.
     */
    private int previousCount = 0;
    private int currentCount = 0;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        setAdapter(adapter);
    }

    /**
     * The new adapter must not be null, because it is registered on at once. The old adapter's
     * range is removed from the outer list and its observer unregistered first, so it stops
     * sending events. Both counts restart at zero.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        previousCount = 0;
        currentCount = 0;
        if (null != innerAdapter) {
            notifyItemRangeRemoved(getHeaderCount(), innerAdapter.getItemCount());
            innerAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.innerAdapter = adapter;
        innerAdapter.registerAdapterDataObserver(dataObserver);
        notifyItemRangeInserted(getHeaderCount(), innerAdapter.getItemCount());
    }

    public void setEmptyViewController(ScrollStateListener emptyViewController) {
        this.emptyViewController = emptyViewController;
    }

    public void setLoadMoreController(LoadMoreAdapter loadMoreController) {
        this.loadMoreController = loadMoreController;
    }

    /**
     * Zeroing both counts makes the next change report the whole inner count as new. For example,
     * 20 items after a reset call showLoadMore(20).
     */
    public void reset(){
        previousCount = 0;
        currentCount = 0;
    }

    /**
     * Republishes every inner change with positions shifted by getHeaderCount(). For example, with
     * a header present, inner position 3 becomes outer position 4.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // A full change redraws the whole outer list, header and footer included.
            notifyDataSetChanged();

            if (emptyViewController != null) {
                // The empty-state listener gets true when the inner adapter holds no items and
                // false otherwise, on every full change.
                if (innerAdapter.getItemCount() == 0) {
                    emptyViewController.onStateChanged(true);
                } else {
                    emptyViewController.onStateChanged(false);
                }
            }

            if (loadMoreController != null) {
                // For example, going from 20 items to 30 calls showLoadMore(10). An unchanged
                // count calls nothing, and a shrinking count passes a negative number.
                previousCount = currentCount;
                currentCount = innerAdapter.getItemCount();
                if (currentCount != previousCount) {
                    loadMoreController.showLoadMore(currentCount - previousCount);
                }
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // The payload is forwarded so partial updates still reach the inner adapter's payload
            // path.
            notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);

            if (loadMoreController != null) {
                // With a load-more view present, the first inserted position is reported as
                // changed and the inserted range is reported starting one position later. Without
                // one, the range is shifted by the header count only.
                if (loadMoreController.hasLoadMoreView()) {
                    notifyItemRangeChanged(positionStart + getHeaderCount(), 1);
                    notifyItemRangeInserted(positionStart + 1 + getHeaderCount(), itemCount);
                } else {
                    notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
                }

                previousCount = currentCount;
                currentCount = innerAdapter.getItemCount();
                if (currentCount != previousCount) {
                    loadMoreController.showLoadMore(currentCount - previousCount);
                }
            } else {
                notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeRemoved(getHeaderCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            int headCount = getHeaderCount();
            // A move is reported as a change over the whole span it touches. Moving one item from
            // 2 to 5 with a header redraws outer positions 3 to 6: start 3, count 4.
            notifyItemRangeChanged(Math.min(fromPosition, toPosition) + headCount, Math.abs(toPosition - fromPosition) + itemCount);
        }
    };

    @Override
    public int getItemViewType(int position) {
        // Positions below headerCount are the header. The next realItemCount positions belong to
        // the inner adapter, and anything after them is the footer.
        int realItemCount = innerAdapter.getItemCount();
        int headerCount = getHeaderCount();
        int itemViewType;
        if (position < headerCount) {
            itemViewType = ITEM_TYPE_HEADER;
        } else if (position >= headerCount && position < (realItemCount + headerCount)) {
            int realPosition = position - getHeaderCount();
            itemViewType = innerAdapter.getItemViewType(realPosition);
            // An inner type must stay below ITEM_TYPE_REAL, or this throws. For example, inner
            // type 2 becomes Integer.MAX_VALUE / 2 + 2, and onCreateViewHolder subtracts the
            // offset again.
            if (itemViewType >= ITEM_TYPE_REAL) {
                throw new IllegalArgumentException("item view type in inner adapter should not be greater than Integer.MAX_VALUE / 2  ");
            } else {
                itemViewType += ITEM_TYPE_REAL;
            }
        } else {
            itemViewType = ITEM_TYPE_FOOTER;
        }
        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int headerCount = getHeaderCount();

        // Header and footer holders wrap the adapter's existing header or footer LinearLayout
        // instead of inflating a new view.
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderFooterViewHolder(headerLayout);
        }
        if (viewType == ITEM_TYPE_FOOTER) {
            return new HeaderFooterViewHolder(footerLayout);
        }

        // Removing the offset added in getItemViewType gives the inner adapter back its own view
        // type.
        return innerAdapter.createViewHolder(parent, viewType - ITEM_TYPE_REAL);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        int headerCount = getHeaderCount();

        // Inner positions are forwarded with the header count removed, together with the payloads.
        if (position >= headerCount && position < (innerAdapter.getItemCount() + headerCount)) {
            innerAdapter.onBindViewHolder(holder,position - headerCount,payloads);
            return;
        }

        // A header or footer row is set to full span when it uses StaggeredGridLayoutManager
        // params, so it stretches across all columns.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int headerCount = getHeaderCount();
        // Works like the payload overload: inner positions are forwarded without the header
        // offset, and header and footer rows get full span.
        if (position >= headerCount && position < (innerAdapter.getItemCount() + headerCount)) {
            innerAdapter.onBindViewHolder(holder,position - headerCount);
            return;
        }

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }

    }

    @Override
    public int getItemCount() {
        // The header and footer each add at most one position. For example, a header, 10 inner
        // items and a footer give 12.
        return getHeaderCount() + innerAdapter.getItemCount() + getFooterCount();
    }

    public int getHeaderCount() {
        // All header views share one LinearLayout, so the count is 1 once it holds any view and 0
        // otherwise.
        return null == headerLayout || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getFooterCount() {
        return null == footerLayout || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void addHeader(View view) {
        addHeader(view, -1);
    }

    public void addHeader(View view, int index) {
        addHeader(view, index, LinearLayout.VERTICAL);
    }

    /**
     * The container is built on the first call with the given orientation, and later calls ignore
     * orientation. A vertical container fills the width and wraps its height; a horizontal one
     * wraps its width and fills the height.
     */
    public void addHeader(View view, int index, int orientation) {
        if(null == headerLayout){
            this.headerLayout = new LinearLayout(view.getContext());

            if (orientation == LinearLayout.VERTICAL) {
                this.headerLayout.setOrientation(LinearLayout.VERTICAL);
                this.headerLayout.setClipChildren(false);
                this.headerLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            } else {
                this.headerLayout.setOrientation(LinearLayout.HORIZONTAL);
                this.headerLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
            }
        }

        // An index past the end becomes -1, which LinearLayout.addView treats as an append.
        if (index >= this.headerLayout.getChildCount()) {
            index = -1;
        }
        this.headerLayout.addView(view, index);
        // Only the first view creates the header position. Later views grow the existing row in
        // place.
        if (this.headerLayout.getChildCount() == 1) {
            notifyDataSetChanged();
        }
    }

    public void removeHeader(View view) {
        if (getHeaderCount() == 0) return;

        headerLayout.removeView(view);
        // Removing the last header view reports position 0 as removed, which drops the header
        // slot.
        if (headerLayout.getChildCount() == 0) {
            notifyItemRemoved(0);
        }
    }

    public void addFooter(View view) {
        addFooter(view, -1, LinearLayout.VERTICAL);
    }

    public void addFooter(View view, int index) {
        addFooter(view, index, LinearLayout.VERTICAL);
    }

    public void addFooter(View view, int index, int orientation) {
        if(null == footerLayout){
            footerLayout = new LinearLayout(view.getContext());
            if (orientation == LinearLayout.VERTICAL) {
                footerLayout.setOrientation(LinearLayout.VERTICAL);
                footerLayout.setClipChildren(false);
                footerLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            } else {
                footerLayout.setOrientation(LinearLayout.HORIZONTAL);
                footerLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
            }
        }

        if (index >= this.footerLayout.getChildCount()) {
            index = -1;
        }
        footerLayout.addView(view, index);
        if (footerLayout.getChildCount() == 1) {
            // The footer position lies right after the inner items, so it is computed from the
            // header count and the inner count at the moment it is inserted.
            notifyItemInserted(getHeaderCount() + innerAdapter.getItemCount());
        }
    }

    public void removeFooter(final View view) {
        if (getFooterCount() == 0) return;

        // The removal is posted to the footer view's message queue, so it runs after this call
        // returns. The footer position is computed when the removal runs, from the inner count at
        // that time.
        footerLayout.post(new Runnable() {
            @Override
            public void run() {
                footerLayout.removeView(view);
                if (footerLayout.getChildCount() == 0) {
                    notifyItemRemoved(getHeaderCount() + innerAdapter.getItemCount());
                }
            }
        });
    }


    public boolean isHeaderView(View view) {
        if(null == headerLayout || headerLayout.getChildCount() == 0) return false;

        // Compares by identity against the direct children of the header container only.
        for(int i=0;i<headerLayout.getChildCount();i++) {
            if(headerLayout.getChildAt(i) == view) {
                return true;
            }
        }
        return false;
    }

    public boolean isHeaderPosition(int position) {
        int headerCount = getHeaderCount();
        return headerCount > 0 && (position >= 0 && position < headerCount);
    }

    public boolean isFooterView(View view) {
        if(null == footerLayout || footerLayout.getChildCount() == 0) return false;

        for(int i=0;i<footerLayout.getChildCount();i++) {
            if(footerLayout.getChildAt(i) == view) {
                return true;
            }
        }
        return false;
    }

    public boolean isFooterPosition(int position) {
        int headerCount = getHeaderCount();
        // The footer is the position right after the inner items. For example, with a header and
        // 10 items it is position 11.
        return getFooterCount() > 0 && (position >= (headerCount + innerAdapter.getItemCount()) && position < getItemCount());
    }

    private static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // When a staggered item is attached, only footers get full span here. Headers get theirs
        // in onBindViewHolder.
        if (isStaggeredItem(holder)) {
            applyFullSpan(holder, holder.getLayoutPosition());
        }
    }

    /***
     * 判断Item是否是 瀑布流 布局的 Item
     */
    private boolean isStaggeredItem(RecyclerView.ViewHolder viewHolder) {
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        if(layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            return true;
        }
        return false;
    }

    protected void applyFullSpan(RecyclerView.ViewHolder viewHolder, int position) {
        if (isFooterPosition(position)) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            params.setFullSpan(true);
        }
    }
}
