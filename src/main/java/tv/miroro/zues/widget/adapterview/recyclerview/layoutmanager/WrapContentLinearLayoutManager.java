package tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager;

import android.content.Context;

/** A vertical list that sizes to its rows (for lists inside dialogs). */
public class WrapContentLinearLayoutManager extends KasLinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }
}
