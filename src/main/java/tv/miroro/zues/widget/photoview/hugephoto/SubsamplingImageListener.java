/*
 * Runs once the image reports ready and works only from source and view sizes.
 */
package tv.miroro.zues.widget.photoview.hugephoto;

import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Fits a tall picture to the view's width once it is ready (top shown first), and lets a double
 * tap zoom to twice that scale; other pictures keep the view's own fit.
 */
public class SubsamplingImageListener extends SubsamplingScaleImageView.DefaultOnImageEventListener {

    private final SubsamplingScaleImageView imageView;

    public SubsamplingImageListener(SubsamplingScaleImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onReady() {
        int sWidth = imageView.getSWidth();
        int sHeight = imageView.getSHeight();
        int vWidth = imageView.getWidth();
        int vHeight = imageView.getHeight();
        // A zero size would make the ratios below divide by zero, so the image is left as it is.
        if (sWidth <= 0 || sHeight <= 0 || vWidth <= 0 || vHeight <= 0) {
            return;
        }
        float widthScale = (float) vWidth / sWidth;
        // Example: a 1000 x 5000 source (ratio 5) in a 1080 x 1920 view (ratio about 1.78) counts
        // as tall, so widthScale 1.08 is applied.
        if ((float) sHeight / sWidth > (float) vHeight / vWidth) {
            // The minimum scale is only ever lowered, so the width fit stays reachable.
            imageView.setMinScale(Math.min(widthScale, imageView.getMinScale()));
            imageView.setDoubleTapZoomScale(widthScale * 2);
            imageView.setScaleAndCenter(widthScale, new PointF(sWidth / 2f, 0));
        }
    }
}
