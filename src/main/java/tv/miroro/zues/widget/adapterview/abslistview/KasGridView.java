/*
 * A GridView that measures to the full height of its content, so it can sit inside a scrolling
 * parent and show every row at once. The height spec the parent passes in is ignored.
 */
package tv.miroro.zues.widget.adapterview.abslistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 定制的GridView，使其支持高度为WrapContent。用法同GridView，支持了高度为WrapContent
 *
 */
public class KasGridView extends GridView {

    public KasGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KasGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KasGridView(Context context) {
        super(context);
    }

    /**
     * Added to allow the ScrollView to be expanded to the height of the grid.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size it can hold. With AT_MOST the grid sizes itself to all its rows.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
