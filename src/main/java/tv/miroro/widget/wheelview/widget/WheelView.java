/*
 * Builds a picker on ListView. A private adapter lays out the data either padded with half a wheel
 * of blank rows at each end or repeated LOOP_CYCLES times. Every row is itemHeight tall, so row
 * index, scroll offset and data index convert by arithmetic. setSelection turns a data index into
 * a list position, getCurrentPosition reads it back from the first visible child, and toDataIndex
 * maps list positions to data indexes in both modes. A scroll listener snaps to a row when
 * scrolling stops and recolors rows on every scroll, and dispatchDraw frames the middle row.
 */
package tv.miroro.widget.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.widget.wheelview.adapter.StringWheelAdapter;

/**
 * A picker wheel: wheelSize rows are visible and the middle one is the selection. Scrolling
 * snaps to a row; with loop set the entries repeat without end.
 */
public class WheelView<T> extends ListView {

    /** How the selection is framed: Holo draws lines above and below it, None draws nothing. */
    public enum Skin {Common, Holo, None}

    /** Text colors (selected row and the others), divider line width and text gravity. */
    public static class Style {
        /**
         * Colors are ARGB ints. dividerWidth is in pixels, as handed to Paint.setStrokeWidth.
         */
        public int selectedTextColor = 0xFF484848;
        public int textColor = 0xFFBBBBBB;
        public int dividerWidth = 1;
        public int dividerColor = 0xFFE5E5E5;
        public int gravity = Gravity.CENTER;
    }

    /**
     * Number of copies of the data in loop mode. Selections start in the middle copy, leaving
     * about 500 copies to scroll through in either direction.
     */
    private static final int LOOP_CYCLES = 1000;

    /**
     * Holds its own copy of the list. getWheelData hands out this same list, and changes made
     * through it are not announced to the adapter.
     */
    private final List<T> data = new ArrayList<>();
    private StringWheelAdapter<T> wheelAdapter;
    private int wheelSize = 3;
    private Skin skin = Skin.Holo;
    private Style style = new Style();
    private boolean loop;
    private boolean wheelClickable = true;
    /**
     * Equals 40dp in pixels, fixed at construction, and every row and the measured height derive
     * from it. For example, it is 120 px at density 3.
     */
    private final int itemHeight;
    private final Paint dividerPaint = new Paint();
    private final InnerAdapter innerAdapter = new InnerAdapter();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        setVerticalScrollBarEnabled(false);
        setDivider(null);
        setDividerHeight(0);
        setSelector(android.R.color.transparent);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Snapping only once scrolling is idle leaves a fling in progress undisturbed.
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Recoloring on every scroll moves the highlight as soon as another row crosses
                // the middle.
                refreshColors();
            }
        });
        // Calls super.setAdapter directly, so data changes reach the list through
        // innerAdapter.notifyDataSetChanged.
        super.setAdapter(innerAdapter);
    }

    public void setWheelAdapter(StringWheelAdapter<T> adapter) {
        wheelAdapter = adapter;
        innerAdapter.notifyDataSetChanged();
    }

    public void setWheelData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        innerAdapter.notifyDataSetChanged();
        // A new data set starts at its first entry.
        setSelection(0);
    }

    public List<T> getWheelData() {
        return data;
    }

    public void setWheelSize(int size) {
        // Forces an odd count so that one row sits in the middle. For example, 4 becomes 5, which
        // makes half() 2.
        wheelSize = size % 2 == 0 ? size + 1 : size;
        // requestLayout is needed because onMeasure derives the height from wheelSize, and notify
        // because the number of padding rows changes with it.
        requestLayout();
        innerAdapter.notifyDataSetChanged();
    }

    public int getWheelSize() {
        return wheelSize;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public Skin getSkin() {
        return skin;
    }

    public void setStyle(Style style) {
        this.style = style;
        refreshColors();
        invalidate();
    }

    public Style getStyle() {
        return style;
    }

    public void setLoop(boolean loop) {
        // Read before loop changes, because getCurrentPosition maps through the current mode.
        int current = getCurrentPosition();
        this.loop = loop;
        innerAdapter.notifyDataSetChanged();
        setSelection(current);
    }

    public boolean isLoop() {
        return loop;
    }

    public void setWheelClickable(boolean clickable) {
        wheelClickable = clickable;
    }

    public boolean isWheelClickable() {
        return wheelClickable;
    }

    private int half() {
        // Number of rows above, and below, the middle row: 1 for size 3, 2 for size 5.
        return wheelSize / 2;
    }

    /** Makes entry index the selection (the middle row). */
    @Override
    public void setSelection(int index) {
        // With no data there is nothing to select, so the list simply goes to its top.
        if (data.isEmpty()) {
            super.setSelection(0);
            return;
        }
        // Out-of-range indexes are clamped. With 10 entries, 15 becomes 9 and -2 becomes 0.
        int i = Math.max(0, Math.min(data.size() - 1, index));
        if (loop) {
            // Start of the middle cycle, which placed at the top with the half() offset puts entry
            // i in the middle row. Example: 10 entries, wheelSize 5, i = 3 gives base 5000, top
            // 5001, middle 5003, and 5003 % 10 = 3.
            int base = (LOOP_CYCLES / 2) * data.size();
            super.setSelection(base + i - half());
        } else {
            // Without loop, list position i is the top row, and the half() padding rows put entry
            // i in the middle. With half() 1 and i = 3, the middle row is list row 4, which
            // getItem maps back to entry 3.
            super.setSelection(i);
        }
        refreshColors();
    }

    /** The selected entry's index in the wheel data. */
    public int getCurrentPosition() {
        if (data.isEmpty()) {
            return 0;
        }
        int top = getFirstVisiblePosition();
        View first = getChildAt(0);
        // If more than half of the first visible row has scrolled off, the next row counts as the
        // top. With 120 px rows, a first child whose bottom is at 50 px counts as gone.
        if (first != null && first.getBottom() < itemHeight / 2) {
            top++;
        }
        int listPosition = top + half();
        return toDataIndex(listPosition);
    }

    public T getSelectionItem() {
        // Returns null for empty data.
        return data.isEmpty() ? null : data.get(getCurrentPosition());
    }

    private int toDataIndex(int listPosition) {
        if (loop) {
            // Positive modulo: list row 5003 with 10 entries is entry 3. The second add-and-mod
            // keeps a negative remainder in range.
            return ((listPosition % data.size()) + data.size()) % data.size();
        }
        // Subtracts the top padding and clamps, so padding rows map to the first or last entry.
        return Math.max(0, Math.min(data.size() - 1, listPosition - half()));
    }

    private void snap() {
        View first = getChildAt(0);
        // Returns early when nothing is laid out yet.
        if (first == null) {
            return;
        }
        int offset = first.getTop();
        if (offset == 0) {
            return;
        }
        // The top is zero or negative. If less than half a row is hidden, it scrolls back to show
        // that row, otherwise on to the next. With 120 px rows, top -30 scrolls by -30 and top -80
        // scrolls by 40.
        if (-offset < itemHeight / 2) {
            smoothScrollBy(offset, 100);
        } else {
            smoothScrollBy(itemHeight + offset, 100);
        }
    }

    private void refreshColors() {
        int selected = getCurrentPosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int listPosition = getFirstVisiblePosition() + i;
            if (child instanceof TextView) {
                // Padding rows are never highlighted, even though toDataIndex clamps them onto the
                // first or last entry.
                boolean isEntry = loop || (listPosition >= half() && listPosition - half() < data.size());
                ((TextView) child).setTextColor(isEntry && toDataIndex(listPosition) == selected ? style.selectedTextColor : style.textColor);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly wheelSize rows, whatever the parent offers, while width
        // measures normally.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * wheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Common and Holo draw the same two lines here. Only None or a zero width turns them off.
        if (skin != Skin.None && style.dividerWidth > 0) {
            dividerPaint.setColor(style.dividerColor);
            dividerPaint.setStrokeWidth(style.dividerWidth);
            // Top edge of the middle row, with the second line one row lower. With 120 px rows and
            // wheelSize 3, the lines fall at y 120 and 240.
            float top = itemHeight * half();
            canvas.drawLine(0, top, getWidth(), top, dividerPaint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, dividerPaint);
        }
    }

    private final class InnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (data.isEmpty()) {
                return 0;
            }
            // In loop mode every entry appears LOOP_CYCLES times. Otherwise there are half() blank
            // rows at each end, so 10 entries with wheelSize 3 give 12 rows.
            return loop ? data.size() * LOOP_CYCLES : data.size() + 2 * half();
        }

        @Override
        public T getItem(int position) {
            if (loop) {
                return data.get(toDataIndex(position));
            }
            int index = position - half();
            // Null marks a padding row.
            return index >= 0 && index < data.size() ? data.get(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // All rows, entries and padding alike, share one clickable flag.
            return wheelClickable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            T item = getItem(position);
            View view;
            if (wheelAdapter != null) {
                // A supplied adapter builds the view. Without one, a bare TextView shows the
                // item's text.
                view = wheelAdapter.getView(item, convertView, parent);
            } else {
                TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                text.setText(item == null ? "" : item.toString());
                view = text;
            }
            // Every row starts in the plain text color, and refreshColors repaints the selected
            // one.
            if (view instanceof TextView) {
                ((TextView) view).setGravity(style.gravity | Gravity.CENTER_VERTICAL);
                ((TextView) view).setTextColor(style.textColor);
            }
            // The fixed row height is what keeps the position arithmetic elsewhere valid.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            return view;
        }
    }
}
