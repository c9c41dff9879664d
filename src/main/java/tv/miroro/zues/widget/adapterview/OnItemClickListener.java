/*
 * Callback for a click on a child view, given its position.
 */
package tv.miroro.zues.widget.adapterview;

import android.view.View;

public interface OnItemClickListener {
    void onChildClick(View v, int position);
}
