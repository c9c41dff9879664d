/*
 * A ListView that measures to the full height of its rows and has its scrolling cache turned off,
 * so it can be nested inside a scrolling parent and laid out at content height.
 */
package tv.miroro.zues.widget.adapterview.abslistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class KasListView extends ListView {
    public KasListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor turns the scrolling cache off, so the setting holds whichever way the
        // view is created or inflated.
        setScrollingCacheEnabled(false);
    }

    public KasListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollingCacheEnabled(false);
    }

    public KasListView(Context context) {
        super(context);
        setScrollingCacheEnabled(false);
    }

    /**
     * Added to allow the ScrollView to be expanded to the height of the list.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced with AT_MOST and the largest size a MeasureSpec can
        // carry, which lets the list measure every row.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
