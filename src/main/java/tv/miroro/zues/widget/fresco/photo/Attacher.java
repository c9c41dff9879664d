/*
 * Keeps zoom and pan as one Matrix that PhotoDraweeView applies before drawing. onTouchEvent feeds
 * each event to a scale detector, whose pinch changes the scale through setScale. It also feeds a
 * gesture detector that sends taps to the double-tap listener, and it applies single-finger drags
 * itself. After every change, checkBounds pulls the translation back so the scaled area still
 * covers the view, and the view is invalidated to redraw.
 */
package tv.miroro.zues.widget.fresco.photo;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Zoom and pan state of a PhotoDraweeView: pinch scales between the minimum and maximum scale,
 * a drag pans the zoomed picture within the view, a double tap goes through the
 * OnDoubleTapListener (by default DoubleTapZoomListener) and a single tap to the OnViewTapListener.
 */
public class Attacher {
    public static final float MIN_SCALE = 1.0f;
    public static final float MID_SCALE = 1.75f;
    public static final float MAX_SCALE = 3.0f;

    private final View view;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnViewTapListener viewTapListener;
    private float lastX;
    private float lastY;

    Attacher(View view) {
        this.view = view;
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch factors multiply the current scale and are clamped; e.g. 2.8 times 1.2
                // gives 3.36, held at 3.0.
                float target = getScale() * detector.getScaleFactor();
                target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, target));
                setScale(target, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Only the double-tap listener set next does any work; the plain listener handles nothing
        // itself.
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new DoubleTapZoomListener(this));
    }

    public View getView() {
        return view;
    }

    public Matrix getDrawMatrix() {
        return matrix;
    }

    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the x scale is read; this class always scales both axes by the same factor, so that
        // one value stands for both.
        return values[Matrix.MSCALE_X];
    }

    public float getMinimumScale() {
        return MIN_SCALE;
    }

    public float getMediumScale() {
        return MID_SCALE;
    }

    public float getMaximumScale() {
        return MAX_SCALE;
    }

    /** Scales to scale around the focus point (x, y) of the view. */
    public void setScale(float scale, float x, float y) {
        // The factor is relative to the current scale; e.g. going from 1.75 to 3.0 posts 3.0 /
        // 1.75 ≈ 1.71 around the focus point.
        float factor = scale / getScale();
        matrix.postScale(factor, factor, x, y);
        checkBounds();
        view.invalidate();
    }

    public void reset() {
        matrix.reset();
        view.invalidate();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener != null ? listener : new DoubleTapZoomListener(this));
    }

    /** Keeps the scaled picture covering the view: no gap at any edge. */
    private void checkBounds() {
        float[] v = new float[9];
        matrix.getValues(v);
        float scale = v[Matrix.MSCALE_X];
        // Translation must lie between the view size minus the scaled size and 0. For example,
        // width 1000 at scale 2 allows x from -1000 to 0. At scale 1 both limits are 0, so the
        // picture snaps back.
        float minX = view.getWidth() - view.getWidth() * scale;
        float minY = view.getHeight() - view.getHeight() * scale;
        float tx = Math.max(minX, Math.min(0, v[Matrix.MTRANS_X]));
        float ty = Math.max(minY, Math.min(0, v[Matrix.MTRANS_Y]));
        // Only the difference is posted, so the scale stays untouched.
        matrix.postTranslate(tx - v[Matrix.MTRANS_X], ty - v[Matrix.MTRANS_Y]);
    }

    boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, including those that the drag code below also uses.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // While zoomed in, the parent is asked not to intercept, so the drag pans the
                // picture; the request is released on up or cancel.
                if (view.getParent() != null && getScale() > MIN_SCALE) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags pan only with one finger, outside a pinch, and only when zoomed in.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && getScale() > MIN_SCALE) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    checkBounds();
                    view.invalidate();
                }
                // The last position updates on every move, so the picture does not jump when
                // panning resumes after a pinch or a second finger.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (view.getParent() != null) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }
}
