/*
 * Pager that splits a flat emoji list into fixed-size grid pages, one EmojiGridFragment per page,
 * with one indicator icon per page. setup takes the page size from the first item's type: 10 per
 * page for types "1" or "2". Otherwise it uses 17 per page and adds filler cells and a trailing
 * backspace cell to the last page. Between attach and detach it is registered on RxBus and
 * switches focusability on each FocusEvent.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.event.FocusEvent;
import tv.miroro.hermes.model.EmojiInfo;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.zues.event.RxBus;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.widget.sticky.Bounds;
import tv.miroro.zues.widget.sticky.PagerSlidingTabStrip;
import tv.miroro.zues.widget.viewpager.KasViewPager;

/**
 * emoji viewpager
 */
public class EmojViewPager extends KasViewPager {

    public EmojViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojViewPager(Context context) {
        super(context);
    }

    public void setup(FragmentManager fragmentManager, ArrayList<EmojiInfo> infos, final EmojiClickListener listener, EmojiOptions emojiOptions) {
        // A null fragment manager or an empty list returns before any adapter is set.
        if (fragmentManager == null || AppContext.isEmpty(infos)) {
            return;
        }

        // 17 emoji leave one cell of an 18-cell, 6-column page free.
        final int DEFAULT_PAGE_SIZE = 17;

        int dataSize = infos.size();

        // 判断是否为高清表情
        boolean isEmoji = false;
        // Only the first item's type is checked, and it decides the layout for the whole list.
        EmojiInfo emojiInfo = infos.get(0);
        if(!AppContext.isEmpty(emojiInfo.mType) && (emojiInfo.mType.equals("1") || emojiInfo.mType.equals("2"))) {
            isEmoji = true;
        }
        // 高清，尺寸不一样
        int columns = 6;
        int pageSize = DEFAULT_PAGE_SIZE;
        if(isEmoji) {
            columns = 5;
            // Large emoji use 5 columns and 10 per page, which is two full rows, and get no
            // backspace cell.
            pageSize = 10;
        }

        // Ceiling division: for example, 40 items at 17 per page give 2 + 1 = 3 pages, and the
        // last page holds 6.
        int count = dataSize/pageSize + (dataSize%pageSize == 0 ? 0 : 1);

        List<EmojiGridFragment> emojiGridFragments = new ArrayList<>();
        EmojiGridFragment fragment;
        EmojiInfo item;
        for (int i = 0; i < count; i++) {
            ArrayList<EmojiInfo> infoList = new ArrayList<>();
            if (i == count - 1) {
                // 最后一页
                final int rSize = dataSize - i * pageSize;
                for (int j = 0; j < rSize; j++) {
                    infoList.add(infos.get(i * pageSize + j));
                }

                if(!isEmoji) {
                    // 最后一页用空占位补齐整行，留出一个位置给backspace
                    int endL = columns - rSize%columns - 1;
                    for (int j = 0; j < endL; j++) {
                        item = new EmojiInfo();
                        item.mEmojiStr = "space";
                        item.mDrawableId = 0;
                        // A static id of 0 makes EmojiIconAdapter give this cell no background.
                        item.mStaticDrawableId = 0;
                        infoList.add(item);
                    }
                    // 最后一页末尾插入一个backspace
                    item = new EmojiInfo();
                    item.mEmojiStr = "backspace";
                    item.mDrawableId = 0;
                    // Only the static icon is set; the animated drawable id stays 0.
                    item.mStaticDrawableId = R.drawable.hermes_emoji_icon_back;
                    infoList.add(item);
                }
            } else {
                for (int j = 0; j < pageSize; j++) {
                    infoList.add(infos.get(i * pageSize + j));
                }
            }
            // Each fragment gets its own slice list, and every page shares the same click
            // listener.
            fragment = EmojiGridFragment.newInstance(infoList, emojiOptions);
            fragment.setListener(listener);
            emojiGridFragments.add(fragment);
        }

        setAdapter(new EmojiPagerAdapter(fragmentManager, emojiGridFragments));
        // Setting the offscreen limit to the page count keeps every page's fragment alive, not
        // only the neighbours of the current page.
        setOffscreenPageLimit(count);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        RxBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RxBus.unregister(this);
    }

    @Subscribe
    public void onMessageEvent(FocusEvent event){
        // The pager becomes unfocusable when the event is disabled and focusable when it is
        // enabled.
        setNoFocus(!event.enabled);
    }

    /**
     * Adapter over a prebuilt fragment list. Every page returns the same pair of indicator
     * drawables.
     */
    private static class EmojiPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        private List<EmojiGridFragment> fragments;

        EmojiPagerAdapter(FragmentManager fragmentManager, List<EmojiGridFragment> fragmentList) {
            super(fragmentManager);
            fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public int getPageIconResId(int position) {
            return R.drawable.hermes_emoji_pager_indicator_n;
        }

        @Override
        public int getPageSelectedIconResId(int position) {
            return R.drawable.hermes_emoji_pager_indicator_p;
        }

        /**
         * Tabs carry no title, badge or bounds, only the icons above.
         */
        @Override
        public String getPageTitle(int position) {
            return null;
        }

        @Override
        public int getPageBadgeCount(int position) {
            return 0;
        }

        @Override
        public Bounds getPageBounds(int position) {
            return null;
        }
    }
}
