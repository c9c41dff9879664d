/*
 * Composite view that inflates the emoji menu layout into itself and, when init is called, wires a
 * category pager to its tab strip. init must run after construction; it sets up PageSetViewPager,
 * sizes the tab strip to one icon width per category, and binds the strip to the pager. The
 * deprecated overload builds options from an id and forwards them with no config listener.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.EmojiConfigListener;
import tv.miroro.hermes.EmojiManager;
import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.zues.widget.sticky.PagerSlidingTabStrip;

/**
 * Emoji布局
 *
 */
public class CSEmojiLayout extends LinearLayout {
    /** 标清表情面板布局 3 rows & 6 columns */
    public static final int ROW_COUNT_NORMAL = 3;
    public static final int COLUM_COUNT_NORMAL = 6;
    /** 高清表情面板布局 2 rows & 5 columns */
    public static final int ROW_COUNT_BIG = 2;
    public static final int COLUM_COUNT_BIG = 5;
    private Context context;

    public CSEmojiLayout(Context context) {
        this(context, null);
    }

    public CSEmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.hermes_emoji_menu, this ,true);
        this.context = context;
    }

    /**
     * 系统初始化
     * @param fragmentManager FragmentManager
     */
    @Deprecated
    public void init(FragmentManager fragmentManager, String id, EmojiClickListener clickListener) {
        // Layout type 0 makes PageSetViewPager give every category a pager fragment, and the
        // config list stays empty.
        EmojiOptions emojiOptions = new EmojiOptions();
        emojiOptions.layoutType = 0;
        emojiOptions.showBackspace = true;
        emojiOptions.id = id;
        init(fragmentManager, emojiOptions, clickListener, null);
    }

    /**
     * 初始化入口方法
     * @param fragmentManager FragmentManager
     * @param emojiOptions 初始化配置参数
     * @param listener 表情点击回调
     * @param configListener 表情分类配置回调
     */
    public void init(FragmentManager fragmentManager, EmojiOptions emojiOptions, EmojiClickListener listener, EmojiConfigListener configListener) {
        // A null argument falls back to a default instance, so the field reads below and in the
        // pager setup have an object to use.
        if(emojiOptions == null) {
            emojiOptions = new EmojiOptions();
        }

        PageSetViewPager emojiPager = (PageSetViewPager) findViewById(R.id.emoji_viewPager);

        PagerSlidingTabStrip emojiTabStrip = (PagerSlidingTabStrip) findViewById(R.id.emoji_tabs);

        emojiPager.setup(fragmentManager, emojiOptions, listener, configListener);

        // 指示器宽度 = 单个图标宽度 * 分类数
        int tabWidth = ContextCompat.getDrawable(context, R.drawable.hermes_emoticon_01_n).getIntrinsicWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emojiTabStrip.getLayoutParams();
        List<Integer> ids = EmojiManager.getInstance().getCategoryIds(emojiOptions);
        // For example, a 48px icon and 4 category ids give a 192px strip; no ids give width 0.
        layoutParams.width = tabWidth * ids.size();

        // 先切到第二页，绑定指示器后再回到第一页
        if(ids.size() > 1) {
            // Only done when there are at least two pages, because index 1 exists only then.
            emojiPager.setCurrentItem(1);
        }
        emojiTabStrip.setViewPager(emojiPager);
        // Returning to index 0 after binding leaves the first category selected both in the pager
        // and on the strip.
        emojiPager.setCurrentItem(0);
    }

}
