/*
 * Hosts one zoomable photo. bindView inflates an item layout into this layout, keeps its
 * PhotoDraweeView and hands it the image address. A tap on the photo is forwarded to an ordinary
 * click listener. That listener is attached only to a photo view that already exists, so bindView
 * must run before setViewClickListener.
 */
package tv.miroro.zues.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import tv.miroro.internal.core.file.FileUtils;
import tv.miroro.zues.R;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.widget.fresco.photo.OnViewTapListener;
import tv.miroro.zues.widget.fresco.photo.PhotoDraweeView;

public class MiroRoPhotoView extends RelativeLayout {

    private PhotoDraweeView photoView;
    private OnClickListener viewClickListener;

    public MiroRoPhotoView(Context context) {
        this(context, null);
    }

    public MiroRoPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiroRoPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing null only clears the field; a tap listener installed earlier stays in place but does
     * nothing, because it checks the field at tap time.
     */
    public void setViewClickListener(OnClickListener l) {
        viewClickListener = l;
        if (photoView != null && viewClickListener != null) {
            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (viewClickListener != null) viewClickListener.onClick(view);
                }
            });
        }
    }

    /**
     * Lets callers trigger the same click without a tap; the view passed is the inner photo view,
     * which is null before binding.
     */
    public void performViewClick() {
        if (viewClickListener != null) {
            viewClickListener.onClick(photoView);
        }
    }

    /**
     * Each call adds one more child. The URIs are set only when previewUrl is given, so a null
     * preview leaves the photo empty; placeDrawable serves as the progress drawable.
     */
    public void bindView(Context context, String url, @Nullable String previewUrl, @Nullable Drawable placeDrawable) {
        View view = LayoutInflater.from(context).inflate(R.layout.zues_photo_view_item, this, false);
        LayoutParams vlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, vlp);
        photoView = (PhotoDraweeView) view.findViewById(R.id.pic);
        photoView.setProgressBarDrawable(placeDrawable);
        if (previewUrl != null) {
            photoView.setPhotoUri(FileUtils.toUri(url), FileUtils.toUri(previewUrl));
        }
    }

    public void bindView(Context context, String url) {
        View view = LayoutInflater.from(context).inflate(R.layout.zues_photo_view_item, this, false);
        LayoutParams vlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, vlp);
        photoView = (PhotoDraweeView) view.findViewById(R.id.pic);
        // An empty url leaves the photo without a URI.
        if (!AppContext.isEmpty(url))
            photoView.setPhotoUri(FileUtils.toUri(url));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the references on detach means setViewClickListener and performViewClick do
        // nothing until bindView runs again.
        photoView = null;
        viewClickListener = null;
    }
}
