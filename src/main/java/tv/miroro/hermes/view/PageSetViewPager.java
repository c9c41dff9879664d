/*
 * Top-level pager with one page per emoji category, each page being either an emoji pager fragment
 * or a category-kind fragment, with category icons supplied to a tab strip. setup gets the ordered
 * category ids from EmojiManager, matches them to per-category configs from the options, and
 * builds the adapter; CSEmojiLayout calls it before binding the strip. On the first or last page,
 * a move asks the parent not to intercept. Like EmojViewPager, it follows FocusEvent on RxBus
 * while attached.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.EmojiConfigListener;
import tv.miroro.hermes.EmojiManager;
import tv.miroro.hermes.event.FocusEvent;
import tv.miroro.hermes.model.EmojiCategory;
import tv.miroro.hermes.model.EmojiConfig;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.zues.event.RxBus;
import tv.miroro.zues.widget.sticky.Bounds;
import tv.miroro.zues.widget.sticky.PagerSlidingTabStrip;
import tv.miroro.zues.widget.viewpager.KasViewPager;

/**
 * 分类汇总的ViewPager<br>
 *
 */
public class PageSetViewPager extends KasViewPager {

    public PageSetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageSetViewPager(Context context) {
        super(context);
    }

    public void setup(FragmentManager fragmentManager, EmojiOptions emojiOptions, EmojiClickListener listener, EmojiConfigListener configListener) {
        final EmojiManager emojiManager = EmojiManager.getInstance();
        List<Integer> fgIds = emojiManager.getCategoryIds(emojiOptions);

        // Configs are keyed by id, and only ids in EmojiManager.CATEGORY_IDS are kept; when an id
        // repeats, the later config wins.
        SparseArray<EmojiConfig> configSparseArray = new SparseArray<>();
        for (EmojiConfig config: emojiOptions.configs) {
            if(EmojiManager.CATEGORY_IDS.contains(config.id)) {
                configSparseArray.put(config.id, config);
            }
        }

        ArrayList<EmojiCategory> emojiCategories = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        Fragment fragment;
        EmojiConfig config;
        for (Integer id: fgIds) {
            // Categories are added in the same order as fragments, so the adapter can look up a
            // page's icons by the same index.
            emojiCategories.add(EmojiManager.CATEGORY_MAP.get(id));
            config = configSparseArray.get(id);

            // With layout type 1, a config of type 1 gives a pager fragment. Any other config, or
            // no config at all, gives a kind fragment, whose config may then be null.
            if(emojiOptions.layoutType == 1) {
                if(config != null && config.type == 1) {
                    fragment = EmojiPagerFragment.newInstance(id, emojiOptions, listener);
                } else {
                    fragment = EmojiKindFragment.newInstance(id, config, configListener);
                }
            } else {
                // With any other layout type, every category becomes a pager fragment and configs
                // are ignored.
                fragment = EmojiPagerFragment.newInstance(id, emojiOptions, listener);
            }

            fragments.add(fragment);
        }
        setAdapter(new PageSetPagerAdapter(fragmentManager, emojiCategories, fragments));
        // Keeps every category page alive at once.
        setOffscreenPageLimit(fgIds.size());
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int currentItem = getCurrentItem();
                // Force getParent().requestDisallowInterceptTouchEvent(true) when move in the first or last page
                if(getAdapter() != null && (currentItem == getAdapter().getCount() - 1 || currentItem == 0)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // The event is always passed on; the switch only adds the request and never consumes the
        // event.
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe
    public void onMessageEvent(FocusEvent event){
        setNoFocus(!event.enabled);
    }

    /**
     * Adapter that pairs each fragment with the category at the same index for its tab icons.
     */
    private static class PageSetPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        private List<EmojiCategory> categories;
        private List<Fragment> fragments;

        PageSetPagerAdapter(FragmentManager fragmentManager, List<EmojiCategory> categories, List<Fragment> fragmentList) {
            super(fragmentManager);
            this.categories = categories;
            this.fragments = fragmentList;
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
            // Both icons come from the category's drawable ids: the unselected one here, the
            // selected one below.
            return categories.get(position).iconRes;
        }

        @Override
        public int getPageSelectedIconResId(int position) {
            return categories.get(position).iconSelectedRes;
        }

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
