/*
 * Generic click callback passing the clicked view and its typed data.
 */
package tv.miroro.zues.widget.adapterview;

import android.view.View;

public interface OnViewClickListener<T> {
    void onItemClick(View view, T data);
}
