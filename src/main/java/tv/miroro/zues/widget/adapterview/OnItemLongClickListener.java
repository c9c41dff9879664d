/*
 * Long-press callback for the view at a position, returning a boolean.
 */
package tv.miroro.zues.widget.adapterview;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClick(View v, int position);
}
