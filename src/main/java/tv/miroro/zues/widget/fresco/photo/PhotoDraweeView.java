/*
 * Shows one picture in a Fresco drawee, with zoom and pan handled by an Attacher. onDraw applies
 * the attacher's matrix around the normal drawee drawing, and onTouchEvent hands every event to
 * the attacher. setPhotoUri resets the zoom and builds a new controller, optionally with a
 * low-resolution preview.
 */
package tv.miroro.zues.widget.fresco.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * A Fresco drawee that can be zoomed and panned (pinch, drag, double tap) and reports taps.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private Attacher attacher;
    /**
     * Read only when setPhotoUri builds a controller, so a change takes effect from the next
     * picture.
     */
    private boolean autoPlayAnimations = true;

    public PhotoDraweeView(Context context) {
        super(init(context));
        // The attacher uses the view for its context and for invalidation, so it is created after
        // super.
        attacher = new Attacher(this);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(init(context), attrs);
        attacher = new Attacher(this);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(init(context), attrs, defStyle);
        attacher = new Attacher(this);
    }

    /**
     * Runs inside the super(...) call so that Fresco is set up before the drawee base constructor.
     */
    private static Context init(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            tv.miroro.zues.toolkit.image.FrescoInitializer.ensureInitialized(context);
        }
        return context;
    }

    public Attacher getAttacher() {
        return attacher;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        attacher.setOnDoubleTapListener(listener);
    }

    public void setProgressBarDrawable(Drawable drawable) {
        getHierarchy().setProgressBarImage(drawable);
    }

    public void setAutoPlayAnimations(boolean autoPlay) {
        autoPlayAnimations = autoPlay;
    }

    public void setPhotoUri(Uri uri) {
        setPhotoUri(uri, null);
    }

    /** Shows uri, with preview (when given) as the low-resolution image until uri arrives. */
    public void setPhotoUri(Uri uri, Uri preview) {
        // Zoom from the previous picture is dropped before the new one loads.
        attacher.reset();
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(uri == null ? null : ImageRequest.fromUri(uri))
                .setLowResImageRequest(preview == null ? null : ImageRequest.fromUri(preview))
                .setAutoPlayAnimations(autoPlayAnimations)
                .setOldController(getController())
                .build());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The save and restore keep the zoom matrix from affecting anything drawn after the
        // picture.
        canvas.concat(attacher.getDrawMatrix());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Attacher.onTouchEvent always returns true, so the base handler is never reached and taps
        // arrive only through the attacher's listeners.
        return attacher.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
