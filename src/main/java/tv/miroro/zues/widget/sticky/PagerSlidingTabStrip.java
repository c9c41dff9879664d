/*
 * Builds one child view per adapter page inside a horizontal LinearLayout and keeps two positions
 * apart. selectedPosition, set on page selection or tab click, decides tab colours, sizes and
 * icons in updateTabStyles. currentPosition with currentPositionOffset follows the swipe and
 * drives both the scroll and the indicator drawn in onDraw. setViewPager must come before
 * notifyDataSetChanged, which reads the pager's adapter to rebuild the tabs; styling providers are
 * detected on the adapter with instanceof.
 */
package tv.miroro.zues.widget.sticky;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.miroro.zues.R;

/**
 * A row of tabs bound to a ViewPager: one tab per page (the page title, or icons when the adapter
 * is an IconTabProvider), an indicator under the current tab that follows the swipe, and a click
 * on a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Adapters whose tabs are icons. */
    public interface IconTabProvider {
        int getPageIconResId(int position);

        int getPageSelectedIconResId(int position);

        int getPageBadgeCount(int position);

        Bounds getPageBounds(int position);
    }

    /** Adapters that style their text tabs: colors {normal, selected} and margins. */
    public interface TabStyleProvider {
        int[] getTabColors(int position);

        Bounds getTabMargins(int position);
    }

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private int tabCount;
    /**
     * With currentPositionOffset this tracks the swipe: the page on the left, and how far the next
     * page has come in, from 0 to 1.
     */
    private int currentPosition;
    private float currentPositionOffset;
    /**
     * Drives the tab styles only; it changes on page selection, not during a swipe.
     */
    private int selectedPosition;

    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorColor = 0xFF00A699;
    private int underlineColor = 0x1A000000;
    private int indicatorHeight;
    private int indicatorWidth;
    private int underlineHeight;
    private int tabPadding;
    private int scrollOffset;
    private boolean shouldExpand;
    private boolean textAllCaps;
    private int tabTextSize;
    private int tabTextColor = 0xFF888888;
    private int tabTextSelectColor = 0xFF484848;
    private int tabTextSelectSize;
    /**
     * Last value passed to scrollTo, so repeated requests for the same spot are skipped.
     */
    private int lastScrollX;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A position without a built tab is ignored.
            if (position >= tabCount) {
                return;
            }
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            // The scroll follows the swipe in pixels: offset 0.5 over a 200 px tab scrolls 100 px
            // past that tab's left edge.
            scrollToChild(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            // Only restyles; onPageScrolled already handles the scroll and the indicator.
            updateTabStyles();
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // fillViewport stretches the tab row to the strip's width when the tabs are narrower,
        // which the shouldExpand weights rely on.
        setFillViewport(true);
        // The strip is a ViewGroup, which skips onDraw by default; the underline and indicator are
        // drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorHeight = dp(2);
        underlineHeight = dp(1);
        tabPadding = dp(12);
        scrollOffset = dp(52);
        tabTextSize = sp(14);
        // Pixel defaults, each overridden below when its attribute is set; the selected text size
        // falls back to the normal size, which has no attribute.
        tabTextSelectSize = tabTextSize;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_underlineColor, underlineColor);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorHeight, indicatorHeight);
        // 0 means the indicator spans the whole tab.
        indicatorWidth = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorWidth, 0);
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_underlineHeight, underlineHeight);
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabPaddingLeftRight, tabPadding);
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_scrollOffset, scrollOffset);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_shouldExpand, false);
        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_psts_textAllCaps, false);
        tabTextSelectColor = a.getColor(R.styleable.PagerSlidingTabStrip_tabTextSelectColor, tabTextSelectColor);
        tabTextSelectSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabTextSelectSize, tabTextSize);
        a.recycle();
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private int sp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            // Leaving the old pager first stops it from still driving this strip.
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        // Both positions start at the pager's current page, so the first draw marks that page with
        // no swipe offset.
        selectedPosition = pager.getCurrentItem();
        currentPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Tabs are always rebuilt from scratch; icon images are set not here but by
        // updateTabStyles at the end.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            View tab;
            if (adapter instanceof IconTabProvider) {
                ImageView icon = new ImageView(getContext());
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                tab = icon;
            } else {
                TextView text = new TextView(getContext());
                text.setId(R.id.zues_psts_tab_textview_id);
                CharSequence title = adapter.getPageTitle(i);
                // A null title gives an empty tab; textAllCaps upper-cases with the default
                // locale.
                text.setText(title == null ? "" : (textAllCaps ? title.toString().toUpperCase() : title));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            addTab(i, tab);
        }
        updateTabStyles();
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is marked at once, without waiting for the pager's callback, which
                // then restyles again.
                pager.setCurrentItem(position);
                setSelectItem(position);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // With shouldExpand every tab gets width 0 and weight 1, so the tabs share the row
        // equally; otherwise each wraps its content.
        LinearLayout.LayoutParams lp = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        PagerAdapter adapter = pager.getAdapter();
        Bounds margins = null;
        // An adapter that implements both providers takes its margins from TabStyleProvider.
        if (adapter instanceof TabStyleProvider) {
            margins = ((TabStyleProvider) adapter).getTabMargins(position);
        } else if (adapter instanceof IconTabProvider) {
            margins = ((IconTabProvider) adapter).getPageBounds(position);
        }
        if (margins != null) {
            lp.setMargins(margins.left, margins.top, margins.right, margins.bottom);
        }
        tabsContainer.addView(tab, position, lp);
    }

    /** Marks a tab as the selected one (the pager is not moved). */
    public void setSelectItem(int position) {
        selectedPosition = position;
        currentPosition = position;
        // Clearing the offset snaps the indicator under this tab instead of between two tabs.
        currentPositionOffset = 0f;
        updateTabStyles();
        scrollToChild(position, 0);
        invalidate();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private void updateTabStyles() {
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            boolean selected = i == selectedPosition;
            v.setSelected(selected);
            if (v instanceof ImageView && adapter instanceof IconTabProvider) {
                IconTabProvider p = (IconTabProvider) adapter;
                int res = selected ? p.getPageSelectedIconResId(i) : p.getPageIconResId(i);
                // Resource id 0 leaves the previous image in place.
                if (res != 0) {
                    ((ImageView) v).setImageResource(res);
                }
            } else if (v instanceof TextView) {
                TextView text = (TextView) v;
                int normal = tabTextColor;
                int select = tabTextSelectColor;
                if (adapter instanceof TabStyleProvider) {
                    int[] colors = ((TabStyleProvider) adapter).getTabColors(i);
                    // Values with no alpha are not colours (HomeFragment passes 1 and 6): the strip's own stay.
                    if (colors != null && colors.length >= 2 && (colors[0] >>> 24) != 0 && (colors[1] >>> 24) != 0) {
                        normal = colors[0];
                        select = colors[1];
                    }
                }
                text.setTextColor(selected ? select : normal);
                // Both sizes are already pixels, converted by sp(), so they are applied as px.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? tabTextSelectSize : tabTextSize);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Subtracting scrollOffset leaves that much room left of the target; only the first tab at
        // rest scrolls exactly to its left edge. Example: a tab at left 400 with scrollOffset 156
        // scrolls to 244.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn with no tabs, with a current position that has no tab, or in the layout
        // editor.
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        int height = getHeight();
        rectPaint.setColor(underlineColor);
        // The underline spans the whole tab row, not just the visible part.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend by the swipe offset: current tab 0 to 200, next tab 200 to 350, offset
            // 0.25 gives left 50 and right 237.5.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        // A set indicatorWidth narrower than the span centres a line of that width: with 40, the
        // span above becomes 123.75 to 163.75.
        if (indicatorWidth > 0 && lineRight - lineLeft > indicatorWidth) {
            float center = (lineLeft + lineRight) / 2f;
            lineLeft = center - indicatorWidth / 2f;
            lineRight = center + indicatorWidth / 2f;
        }
        rectPaint.setColor(indicatorColor == 0 ? Color.TRANSPARENT : indicatorColor);
        // Drawn last, along the bottom edge, over the underline.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
    }
}
