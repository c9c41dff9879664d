package tv.miroro.zues.widget.adapterview.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import tv.miroro.zues.R;

public class DefaultLoadMoreView extends RelativeLayout {

    public DefaultLoadMoreView(Context context) {
        this(context, null, 0);
    }

    public DefaultLoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The footer layout is inflated with this view as its parent and attached, so its views
        // become children of this RelativeLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.zues_recyclerview_load_more_footer, this, true);
    }
}
