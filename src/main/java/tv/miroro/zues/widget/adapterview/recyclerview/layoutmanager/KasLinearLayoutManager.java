package tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager that survives adapter changes made between a notify and the next layout
 * (RecyclerView's "Inconsistency detected" crash): such a layout pass is dropped and redone.
 */
public class KasLinearLayoutManager extends LinearLayoutManager {

    public KasLinearLayoutManager(Context context) {
        super(context);
    }

    public KasLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // inconsistent adapter state: the next layout pass catches up
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
