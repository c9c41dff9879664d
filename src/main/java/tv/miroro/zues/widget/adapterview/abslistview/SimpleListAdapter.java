/*
 * A base adapter for AdapterView lists that fills each row through a subclass's convert method.
 * getView inflates a row on first use and keeps a ViewHolder in the row's tag. When a view is
 * recycled it reads that holder back, and the holder caches child lookups by id. Overriding
 * getLayoutId lets a subclass choose a layout for each view type.
 */
package tv.miroro.zues.widget.adapterview.abslistview;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    protected final int layoutId;

    public SimpleListAdapter(Context context, List<T> items, @LayoutRes int layoutId) {
        this.context = context;
        // A null list becomes an empty ArrayList. A non-null list is kept as the same reference,
        // so edits made to it by the caller show up after notifyDataSetChanged.
        if (items == null)
            this.items = new ArrayList<>();
        else
            this.items = items;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A holder is created only when a row is freshly inflated. A recycled view must still
        // carry the ViewHolder set in its tag by an earlier call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    getLayoutId(getItemViewType(position)),
                    parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        convert(viewHolder, items.get(position));
        return convertView;
    }

    protected @LayoutRes
    int getLayoutId(int viewType) {
        return layoutId;
    }

    public static class ViewHolder {
        public View view;
        private final SparseArray<View> views;

        public ViewHolder(View view) {
            views = new SparseArray<>();
            this.view = view;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int viewId) {
            // An id that is not found is searched again on every call, because a stored null reads
            // back as absent.
            View childView = views.get(viewId);
            if (childView == null) {
                childView = view.findViewById(viewId);
                views.put(viewId, childView);
            }
            return (T) childView;
        }

        public ViewHolder setText2(int viewId, CharSequence sequence) {
            TextView tv = findView(viewId);
            tv.setText(sequence);
            return this;
        }
    }
}
