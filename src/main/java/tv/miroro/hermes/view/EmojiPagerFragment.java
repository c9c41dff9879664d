/*
 * Hosts the emoji pages of one category. onViewCreated reads the category index and EmojiOptions
 * from the arguments set by newInstance and fetches that category's list from EmojiManager. It
 * hands the list, the click listener and the options to EmojViewPager, whose pages are nested
 * under this fragment's child fragment manager. The tab strip is attached only after that setup,
 * and then the first page is selected.
 */
package tv.miroro.hermes.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.EmojiManager;
import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiInfo;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.widget.sticky.PagerSlidingTabStrip;

public class EmojiPagerFragment extends Fragment{
    private ArrayList<EmojiInfo> emojiList;
    /**
     * Stays 0 when there are no arguments; otherwise it is read from the "bundle_key" entry.
     */
    private int category = 0;
    private EmojiClickListener listener;
    private EmojiOptions emojiOptions;

    public static EmojiPagerFragment newInstance(int mVpIndex, EmojiOptions emojiOptions, EmojiClickListener listener) {
        EmojiPagerFragment fragment = new EmojiPagerFragment();
        fragment.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key", mVpIndex);
        bundle.putParcelable("displayOptions", emojiOptions);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hermes_emoji_viewpager_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle bundle = getArguments();
        if(null != bundle) {
            category = bundle.getInt("bundle_key");
            emojiOptions = bundle.getParcelable("displayOptions");
        }
        emojiList = (ArrayList<EmojiInfo>) EmojiManager.getInstance().getEmojiList(category);

        // When AppContext.isEmpty reports no emoji, the method returns before the pager and tab
        // strip are touched, so the layout shows no pages.
        if (AppContext.isEmpty(emojiList)) {
            return;
        }

        final EmojViewPager viewPager = (EmojViewPager) view.findViewById(R.id.emoji_viewPager);
        final PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager.setup(getChildFragmentManager(), emojiList, listener, emojiOptions);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    /**
     * Private and called from newInstance here; the listener is held only in this field, not in
     * the arguments.
     */
    private void setListener(EmojiClickListener listener) {
        this.listener = listener;
    }
}
