/*
 * Handles tap events for an Attacher. Confirmed single taps go to its OnViewTapListener, and
 * double taps step the zoom through its minimum, medium and maximum scales.
 */
package tv.miroro.zues.widget.fresco.photo;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap steps the zoom: minimum to medium, medium to maximum, maximum back to minimum.
 * A single tap goes to the attacher's OnViewTapListener.
 */
public class DoubleTapZoomListener implements GestureDetector.OnDoubleTapListener {

    private final Attacher attacher;

    public DoubleTapZoomListener(Attacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        OnViewTapListener listener = attacher.getOnViewTapListener();
        if (listener != null) {
            listener.onViewTap(attacher.getView(), e.getX(), e.getY());
            return true;
        }
        // With no listener the tap is reported as unhandled.
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        float scale = attacher.getScale();
        float target;
        // Picks the next level above the current scale; e.g. 1.0 goes to 1.75, 2.0 to 3.0, and 3.0
        // back to 1.0.
        if (scale < attacher.getMediumScale()) {
            target = attacher.getMediumScale();
        } else if (scale < attacher.getMaximumScale()) {
            target = attacher.getMaximumScale();
        } else {
            target = attacher.getMinimumScale();
        }
        attacher.setScale(target, e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
