package tv.miroro.zues.widget.adapterview.recyclerview.decoration.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Builds a divider decoration for lists: a line of the given color and height after each row
 * (or between rows only, once normalize() is called, so the last row gets none).
 */
public class DividerBuilder {

    private final Context context;
    private int color;
    private int height = 1;
    private boolean betweenOnly;

    public DividerBuilder(Context context) {
        this.context = context;
    }

    public DividerBuilder color(@ColorRes int colorRes) {
        color = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public DividerBuilder height(@DimenRes int dimenRes) {
        height = context.getResources().getDimensionPixelSize(dimenRes);
        return this;
    }

    /** Dividers between rows only, none after the last. */
    public DividerBuilder normalize() {
        betweenOnly = true;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        return new Divider(color, height, betweenOnly);
    }

    private static final class Divider extends RecyclerView.ItemDecoration {
        private final Paint paint = new Paint();
        private final int height;
        private final boolean betweenOnly;

        Divider(int color, int height, boolean betweenOnly) {
            paint.setColor(color);
            this.height = height;
            this.betweenOnly = betweenOnly;
        }

        private boolean hasDivider(View view, RecyclerView parent) {
            int position = parent.getChildAdapterPosition(view);
            int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
            return position != RecyclerView.NO_POSITION && !(betweenOnly && position == count - 1);
        }

        private boolean vertical(RecyclerView parent) {
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            return !(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.VERTICAL;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (!hasDivider(view, parent)) {
                outRect.set(0, 0, 0, 0);
            } else if (vertical(parent)) {
                outRect.set(0, 0, 0, height);
            } else {
                outRect.set(0, 0, height, 0);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            boolean vertical = vertical(parent);
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (!hasDivider(child, parent)) {
                    continue;
                }
                if (vertical) {
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
                } else {
                    c.drawRect(child.getRight(), child.getTop(), child.getRight() + height, child.getBottom(), paint);
                }
            }
        }
    }
}
