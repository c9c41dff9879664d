/*
 * A base RecyclerView adapter that binds one list of items to views through a subclass's convert
 * method. onCreateViewHolder goes to createItemViewHolder, which inflates getLayoutId(viewType)
 * and wraps the view in a BaseViewHolder that carries the click listeners. Both onBindViewHolder
 * overloads end in convert, by way of the bindItem methods. By default the payload path ignores
 * its payloads and does a full bind. BaseViewHolder caches child views by id, offers chained
 * setters that skip missing views, and reports clicks and long presses with the holder's layout
 * position.
 */
package tv.miroro.zues.widget.adapterview.recyclerview.adapter;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.DebouncedClickListener;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.OnItemLongClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    /**
     * The backing list, held by reference when one is given. getItemCount and getItem read it
     * directly.
     */
    private List<T> data;

    private int layoutId;

    private OnItemClickListener itemClickListener;

    private OnItemLongClickListener itemLongClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is declared to return a BaseViewHolder.
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // RecyclerView binds through this overload and passes an empty list for a full rebind. The
        // call is routed to bindItemWithPayloads so that subclasses can do partial updates.
        bindItemWithPayloads((BaseViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BaseRecyclerAdapter(List<T> data, @LayoutRes int layoutId, OnItemClickListener itemClickListener) {
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
        this.layoutId = layoutId;
        this.itemClickListener = itemClickListener;
    }

    public BaseRecyclerAdapter(List<T> data, @LayoutRes int layoutId, OnItemClickListener itemClickListener, OnItemLongClickListener itemLongClickListener) {
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
        this.layoutId = layoutId;
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * A null list is ignored. Otherwise the items are appended and the whole list is redrawn.
     */
    public void addAll(List<T> list) {
        if (list != null) {
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void replaceAll(List<T> list) {
        // Clears the backing list in place and copies the new items into it, so a list handed to
        // the constructor is emptied as well.
        data.clear();
        if (list != null) {
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    public abstract void convert(BaseViewHolder holder, T item);

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot set to false gives the row the parent's
        // layout params without adding it. RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new BaseViewHolder(v, itemClickListener, itemLongClickListener);
    }

    protected @LayoutRes
    int getLayoutId(int viewType) {
        return layoutId;
    }

    public void bindItem(BaseViewHolder holder, int position) {
        bindItem(holder, data.get(position), position);
    }

    /**
     * Payload模式
     */
    public void bindItemWithPayloads(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A subclass that wants to apply only what a payload names overrides this method and
        // checks whether the payload list is empty.
        bindItem(holder, position);
    }

    public T getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        return data != null && position < data.size() ? data.get(position) : null;
    }

    /**
     * This overload also receives the position. By default it passes only the item to convert.
     */
    public void bindItem(BaseViewHolder holder, T t, int position) {
        convert(holder, t);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener {

        /**
         * Child views cached by id and filled lazily by findView, so a found id is searched in the
         * item view tree only once.
         */
        private SparseArray<View> views;

        private OnItemClickListener itemClickListener;

        private OnItemLongClickListener itemLongClickListener;

        /**
         * The item view gets both the shared click listener and this holder as its long-click
         * listener, so a tap anywhere on the row is reported for the row.
         */
        public BaseViewHolder(View v, OnItemClickListener itemClickListener, OnItemLongClickListener itemLongClickListener) {
            super(v);
            this.itemClickListener = itemClickListener;
            this.itemLongClickListener = itemLongClickListener;
            views = new SparseArray<>();
            v.setOnClickListener(clickListener);
            v.setOnLongClickListener(this);

        }

        /**
         * The cast is unchecked, so asking for the wrong view class fails at the caller's
         * assignment. An id that is not found is not cached, because a stored null reads back as
         * absent.
         */
        public <V extends View> V findView(int resId) {
            View childView = views.get(resId);
            if (childView == null) {
                childView = itemView.findViewById(resId);
                views.put(resId, childView);
            }
            return (V) childView;
        }

        public BaseViewHolder setText(int resId, CharSequence sequence) {
            TextView tv = findView(resId);
            if (tv != null) {
                tv.setText(sequence);
            }
            return this;
        }

        public BaseViewHolder setText(int resId, SpannableStringBuilder sequence) {
            TextView tv = findView(resId);
            if (tv != null) {
                tv.setText(sequence);
            }
            return this;
        }

        public BaseViewHolder setTextRes(int resId, @StringRes int res) {
            TextView tv = findView(resId);
            if (tv != null) {
                tv.setText(res);
            }
            return this;
        }

        public BaseViewHolder setTextColor(int resId, @ColorInt int color) {
            TextView tv = findView(resId);
            if (tv != null) {
                tv.setTextColor(color);
            }
            return this;
        }

        public BaseViewHolder setImageRes(int resId, @DrawableRes int res) {
            ImageView imageView = findView(resId);
            if (imageView != null) {
                imageView.setImageResource(res);
            }
            return this;
        }

        /**
         * The view under resId must be a FrescoThumbnailView. The id string, the fallback resource
         * and the target size in pixels are passed through unchanged.
         */
        public BaseViewHolder loadImage(int resId, String drawableId, int defRes, int targetWidthPx, int targetHeightPx) {
            FrescoThumbnailView thumbnail = findView(resId);
            if (thumbnail != null) {
                thumbnail.loadViewIfNecessary(drawableId, defRes, targetWidthPx, targetHeightPx);
            }
            return this;
        }

        /**
         * Hidden views use GONE, so they take up no space. Every listed id gets the same
         * visibility.
         */
        public BaseViewHolder setVisible(boolean visible, int... resIds) {
            for (int resId : resIds) {
                View view = findView(resId);
                if (view != null) {
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
            return this;
        }

        /**
         * The item view and any children registered through setClickListeners share this listener.
         * The clicked view is passed on, so the receiver can tell which child was tapped, and
         * getLayoutPosition gives the row's position at the moment of the click.
         */
        private final View.OnClickListener clickListener = new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onChildClick(v, getLayoutPosition());
                }
            }
        };


        /**
         * Child views get the same listener as the item view, so a child click reaches
         * OnItemClickListener with that child and the row position.
         */
        public BaseViewHolder setClickListeners(int... resIds) {
            for (int resId : resIds) {
                View view = findView(resId);
                if (view != null) {
                    view.setOnClickListener(clickListener);
                }
            }
            return this;
        }

        /**
         * Each listed view is made long-clickable if needed and routed to this holder's
         * onLongClick, which reports the tapped view and the row position.
         */
        public BaseViewHolder setLongClickListeners(int... resIds) {
            for (int resId : resIds) {
                View view = findView(resId);
                if (view != null) {
                    if (!view.isLongClickable())
                        view.setLongClickable(true);
                    view.setOnLongClickListener(this);
                }
            }
            return this;
        }

        @Override
        public boolean onLongClick(View v) {
            // The long press is consumed when the listener returns true, so no click follows on
            // release.
            return itemLongClickListener != null && itemLongClickListener.onItemLongClick(v, getLayoutPosition());
        }
    }
}
