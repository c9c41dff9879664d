/*
 * Builds its layout in code: a white rounded background, a 28dp avatar and a 13sp text.
 * setTextAndAvatar fills both and shows the view. Nothing in the class hides it again.
 */
package com.jalvebex.chudian.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.chudian.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * The home recommend bubble: an avatar and a line of text over the feed, shown once a recommend
 * target is known and hidden by its host when tapped.
 */
public class RecommendBubbleView extends LinearLayout {
    private final FrescoThumbnailView avatarView;
    private final TextView textView;

    public RecommendBubbleView(Context context) {
        this(context, null);
    }

    public RecommendBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 6dp of padding on three sides and double on the right. With the 28dp avatar the bubble
        // is about 28 + 6 + 6 = 40dp tall, and the 20dp corner radius is half of that, so the ends
        // are fully round.
        int pad = dp(6);
        setPadding(pad, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(20));
        setBackground(bg);
        int size = dp(28);
        avatarView = new FrescoThumbnailView(context);
        addView(avatarView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(pad, 0, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.75, dp(6) is round(16.5) = 17.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setTextAndAvatar(String text, String avatar) {
        // A null text is shown as an empty line rather than the string "null".
        textView.setText(text == null ? "" : text);
        // The anonymous-avatar drawable is passed along with the url for the thumbnail view to
        // use.
        avatarView.loadView(avatar, R.drawable.main_avatar_anonymous);
        // Shows the bubble on every call, even if it was hidden before.
        setVisibility(VISIBLE);
    }
}
