/*
 * Shows a spinner in the pull frame's header from the moment a pull is prepared until the refresh
 * completes. When the frame resets, after the header is back, it runs a one-shot listener.
 */
package tv.miroro.im.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The pull-to-load-older header of the chat list: a spinner while loading. A listener set with
 * setNotifyComplete is told once, when the header has gone back after the load.
 */
public class LoadMoreHeader extends FrameLayout implements PtrUIHandler {

    public interface CompleteListener {
        void onComplete();
    }

    private final ProgressBar progressBar;
    private CompleteListener completeListener;

    public LoadMoreHeader(Context context) {
        this(context, null);
    }

    public LoadMoreHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 24 dp in pixels for this screen, e.g. 72 px at density 3; half of that pads the top and
        // the bottom, leaving 12 dp above and below the spinner.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        int padding = size / 2;
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        // INVISIBLE rather than GONE keeps the header the same size whether or not the spinner
        // shows.
        progressBar.setVisibility(INVISIBLE);
    }

    public void setNotifyComplete(CompleteListener listener) {
        // Replaces a listener that has not fired yet; null clears it.
        this.completeListener = listener;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progressBar.setVisibility(INVISIBLE);
        CompleteListener listener = completeListener;
        // Cleared before the call, so it fires only once, and a listener set from inside
        // onComplete waits for the next reset.
        completeListener = null;
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
    }
}
