/*
 * Callback for single taps, with positions in view coordinates.
 */
package tv.miroro.zues.widget.fresco.photo;

import android.view.View;

/** A single tap on a photo view, at (x, y) in the view. */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
