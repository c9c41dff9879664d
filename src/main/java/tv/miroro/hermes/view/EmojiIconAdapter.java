/*
 * List adapter for grid cells in two modes: normal mode with 32dp icons and the text hidden, or
 * large mode with 47dp icons and the description shown. The constructor derives the horizontal
 * cell padding from the screen width, so that 6 normal or 5 large icons span the width minus 10dp
 * edges. getView applies padding and icon size; items with a positive static drawable id also get
 * an image, text and background.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiInfo;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.IntentUtils;
import tv.miroro.zues.utils.ViewUtils;

class EmojiIconAdapter extends ArrayAdapter<EmojiInfo> {
    private boolean largeMode;
    /**
     * These sizes are resolved once, when the class loads, using the density of the application
     * context.
     */
    private static final int edgePadding = (int) IntentUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, AppContext.getContext());
    private static final int iconSize = (int) IntentUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, AppContext.getContext());
    /**
     * These paddings are static, so each constructor call overwrites them for every adapter
     * instance; 20 holds only before the first construction.
     */
    private static int normalPadding = 20;

    private static final int bigIconSize = (int) IntentUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, AppContext.getContext());
    private static int bigPadding = 20;


    EmojiIconAdapter(Context context, List<EmojiInfo> infoList, boolean largeMode) {
        super(context, R.layout.hermes_emoji_icon, infoList);
        this.largeMode = largeMode;

        // 普通默认6个
        // 大尺寸模式默认5个
        Point point = IntentUtils.getScreenSize(context);

        int bodyWidth = point.x - edgePadding * 2;
        // 标准padding
        normalPadding = (bodyWidth - iconSize * 6) / 6 / 2;

        // Same with five 47dp icons: at density 3 each is 141px, so (1020 - 705) / 5 / 2 = 31px
        // after integer division.
        bigPadding = (bodyWidth - bigIconSize * 5) / 5 / 2;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, so padding, icon size, text visibility and background are set
        // again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hermes_emoji_icon, parent, false);
        }

        int padding;
        if (largeMode) {
            padding = bigPadding;
        } else {
            padding = normalPadding;
        }

        // 上下边距不超过edgePadding
        int verticalPadding;
        // For example, a horizontal padding of 37px gives a vertical padding of 30px at density 3,
        // because edgePadding is 10dp.
        if (padding > edgePadding) {
            verticalPadding = edgePadding;
        } else {
            verticalPadding = padding;
        }

        convertView.setPadding(padding, verticalPadding, padding, verticalPadding);

        ImageView iconView = ViewUtils.findView(convertView, android.R.id.icon);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        if (largeMode) {
            layoutParams.width = bigIconSize;
            layoutParams.height = bigIconSize;
        } else {
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
        }

        TextView contentView = (TextView) ViewUtils.findView(convertView, R.id.tv_content);
        contentView.setVisibility(largeMode ? View.VISIBLE : View.GONE);

        EmojiInfo item = getItem(position);
        // Items without a positive static id, such as the "space" filler, get no background.
        if (item != null && item.mStaticDrawableId > 0) {
            iconView.setImageResource(item.mStaticDrawableId);
            contentView.setText(item.mDesc);
            convertView.setBackgroundResource(R.drawable.hermes_emoji_icon_background);
        } else {
            convertView.setBackgroundResource(0);
        }
        return convertView;
    }
}
