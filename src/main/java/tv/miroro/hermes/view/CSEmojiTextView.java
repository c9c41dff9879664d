/*
 * TextView that renders emoji images by passing the string to EmojiManager.convertText and
 * displaying the result. Text size defaults to 12sp in pixels and is overridden by
 * android:textSize. Custom attributes choose whether images are drawn and whether GIFs animate.
 * For animation, it passes a Drawable.Callback that redraws this view and schedules frames on its
 * message queue; without GIFs it passes null. With images off, the raw string is set unchanged.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import tv.miroro.hermes.EmojiManager;
import tv.miroro.hermes.R;

/**
 * CSEmojiTextView
 * 表情渲染控件
 */
public class CSEmojiTextView extends AppCompatTextView {
    /**
     * Holds a single attribute, so index 0 of the obtained array is textSize.
     */
    private static final int[] TEXT_SIZE_ATTRS = new int[]{android.R.attr.textSize};
    private Context context;
    // 展示的时候默认使用的字号大小 单位px
    private int textSize;

    // 是否展示图片表情
    private boolean showDrawable = true;

    // 是否显示gif
    private boolean showGif = false;

    private Drawable.Callback callback;

    public CSEmojiTextView(Context context) {
        this(context, null, 0);
    }

    public CSEmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CSEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The fallback is 12sp converted to pixels with the current scaled density; for example, a
        // scaled density of 3.0 gives 36px.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                context.getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_SIZE_ATTRS);
        textSize = a.getDimensionPixelSize(0, textSize);
        // Each TypedArray is recycled once it has been read, before the next one is obtained.
        a.recycle();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CSEmojiTextView);
        showDrawable = ta.getBoolean(R.styleable.CSEmojiTextView_emoji_show_drawable, true);
        showGif = ta.getBoolean(R.styleable.CSEmojiTextView_emoji_show_gif,false);
        ta.recycle();
    }

    public void setShowDrawable(boolean showDrawable) {
        this.showDrawable = showDrawable;
    }

    /**
     * 是否展示gif表情
     * @param showGif
     */
    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }

    /**
     * 展示表情
     * @param text
     */
    public void setEmojiText(String text) {
        // Uses the size from XML (or the 12sp default) with GIF playback off.
        setEmojiText(text, textSize, false);
    }

    /**
     * 展示表情
     * @param text
     * @param size
     */
    public void setEmojiText(String text, int size) {
        setEmojiText(text, size, false);
    }

    /**
     * 展示表情
     * @param text
     * @param size
     * @param showGif 是否展示gif表情
     */
    public void setEmojiText(String text, int size, boolean showGif) {
        // Null or empty text returns early and leaves the previously shown text in place.
        if (text == null || text.length() == 0) {
            return;
        }

        if (!showDrawable) {
            super.setText(text);
        } else {
            // The argument overwrites the field, so the one- and two-argument overloads undo an
            // earlier setShowGif(true) by passing false.
            this.showGif = showGif;
            if (this.showGif) {
                // The callback is created once and reused for later GIF texts.
                if (callback == null) {
                    callback = new Drawable.Callback() {
                        @Override
                        public void invalidateDrawable(Drawable who) {
                            CSEmojiTextView.this.invalidate();
                        }

                        @Override
                        public void scheduleDrawable(Drawable who, Runnable what, long when) {
                            // Turns the absolute uptime 'when' into the relative delay that
                            // postDelayed expects; for example, when = now + 100 gives a 100ms
                            // delay.
                            CSEmojiTextView.this.postDelayed(what, when - SystemClock.uptimeMillis());
                        }

                        @Override
                        public void unscheduleDrawable(Drawable who, Runnable what) {
                            CSEmojiTextView.this.removeCallbacks(what);
                        }
                    };
                }
            } else {
                // With GIFs off, convertText receives a null callback.
                callback = null;
            }
            super.setText(EmojiManager.getInstance().convertText(context, text, size, callback));
        }
    }
}
