/*
 * Shows one image in a layout that bindView inflates, choosing among three views: a subsampling
 * view for still images, a drawee view for remote URIs and animated files, and a second drawee
 * view that shows a preview while a download runs. The click, zoom, pan and scale setters only
 * reach views that bindView has created, so calling them earlier does nothing. For URIs that are
 * neither local files nor remote, an ImageLoadCallback passed to ImageDownloader moves the loading
 * pie, the preview and the final view between visible and gone. After a download, the preview is
 * hidden after a delay chosen from the file size.
 */
package tv.miroro.zues.widget.photoview.hugephoto;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

import tv.miroro.internal.core.io.IoUtils;
import tv.miroro.internal.core.util.UriHelper;
import tv.miroro.zues.R;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.widget.fresco.ImageDownloader;
import tv.miroro.zues.widget.fresco.photo.DoubleTapZoomListener;
import tv.miroro.zues.widget.fresco.photo.OnViewTapListener;
import tv.miroro.zues.widget.fresco.photo.PhotoDraweeView;

/**
 * Global PhotoView component, for Huge Image show
 */
public class HugeImagePhotoView extends RelativeLayout {
    //load img
    private ProgressPieView loadingView;//loading view 
    private SubsamplingScaleImageView hugeImageView;//huge img
    private PhotoDraweeView frescoView;//gif img
    private PhotoDraweeView firstFrescoView;//preview

    /*fallback image resource id, shown when loading fails*/
    private int resourceId = -1;

    //click listener
    private View.OnClickListener viewClickListener;

    /**
     * Created by setImageEventEnabled and bound to the current hugeImageView.
     */
    private SubsamplingScaleImageView.OnImageEventListener imageEventListener; 
    /**
     * Defaults to true and is applied by bindView once hugeImageView exists.
     */
    private boolean imageEventEnabled = true;

    public HugeImagePhotoView(Context context) {
        this(context, null, 0);
    }

    public HugeImagePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HugeImagePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set onClick listener
     *
     * @param l
     */
    public void setViewClickListener(View.OnClickListener l) {
        // The listener is stored even before bindView, but the bindings below are skipped while
        // the views are null, so call this after bindView for taps to reach it.
        this.viewClickListener = l;
        //bind click for com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
        if (hugeImageView != null && viewClickListener != null) {
            hugeImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the field at tap time, so a later setViewClickListener(null) silences
                    // this wrapper even though it stays attached.
                    if (viewClickListener != null) {
                        viewClickListener.onClick(view);
                    }
                }
            });
        }

        //bind click for tv.miroro.zues.widget.fresco.photo.PhotoDraweeView
        if (frescoView != null && viewClickListener != null) {
            frescoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (viewClickListener != null) {
                        viewClickListener.onClick(view);
                    }
                }
            });
        }

        //bind click for tv.miroro.zues.widget.fresco.photo.PhotoDraweeView
        if (firstFrescoView != null && viewClickListener != null) {
            firstFrescoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (viewClickListener != null) {
                        viewClickListener.onClick(view);
                    }
                }
            });
        }
    }

    /**
     * perform onClick listener
     */
    public void performViewClick() {
        // Fires once for each child that is shown, so while the preview is still visible during a
        // delayed hide the listener can run twice.
        if (viewClickListener != null) {
            if (hugeImageView != null && hugeImageView.isShown()) {
                viewClickListener.onClick(hugeImageView);
            }
            if (frescoView != null && frescoView.isShown()) {
                viewClickListener.onClick(frescoView);
            }
            if (firstFrescoView != null && firstFrescoView.isShown()) {
                viewClickListener.onClick(firstFrescoView);
            }
        }
    }

    /**
     * Customized view init, for various url
     *
     * @param context    context
     * @param imgFile    cached file
     * @param img        image uri
     * @param previewImg preview img
     * @param type       minimum scale type of the huge image view
     */
    public void bindView(Context context, File imgFile, String img, final String previewImg, int type) {
        // Each call inflates and adds a new child layout, then points the view fields at that
        // layout's views.
        View rootView = LayoutInflater.from(context).inflate(R.layout.zues_huge_photo_view_item, this, false);
        addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = (ProgressPieView) rootView.findViewById(R.id.pb_loading);
        hugeImageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.v_hugeimage);
        // Must come after hugeImageView is looked up, because setImageEventEnabled dereferences
        // it.
        setImageEventEnabled(imageEventEnabled);
        // The three-argument bindView overload passes 1 here.
        hugeImageView.setMinimumScaleType(type);
        frescoView = (PhotoDraweeView) rootView.findViewById(R.id.v_fresco);
        //preview image shown while loading
        firstFrescoView = (PhotoDraweeView) rootView.findViewById(R.id.v_first_fresco);
        //double tap zoom support
        frescoView.setOnDoubleTapListener(new DoubleTapZoomListener(frescoView.getAttacher()));
        // With no image the loading pie is hidden and all views keep their layout defaults.
        if (AppContext.isEmpty(img)) {
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
            return;
        }
        final Uri uri = UriHelper.toUri(img);
        // Local files go straight to the subsampling view, with no loading pie and no preview.
        if (UriHelper.isLocalFile(uri)) {
            if (frescoView != null) {
                frescoView.setVisibility(View.GONE);
            }
            if (hugeImageView != null) {
                hugeImageView.setVisibility(View.VISIBLE);
                hugeImageView.setImage(ImageSource.uri(uri));
            }
        } else if (UriHelper.isRemoteUri(uri)) {
            //support frescoView
            if (frescoView != null) {
                // Remote URIs are handed to the drawee view to load itself, so nothing is
                // downloaded and no preview is shown.
                frescoView.setVisibility(View.VISIBLE);
                frescoView.setPhotoUri(uri);
            }
            if (hugeImageView != null) {
                hugeImageView.setVisibility(View.GONE);
            }
        } else {
            // Any other URI goes through ImageDownloader with imgFile, and these callbacks drive
            // the views.
            ImageDownloader.download(uri, imgFile, new ImageLoadCallback() {
                @Override
                public void onLoaded(File file, boolean animated) {
                    // onLoaded is marked as a UI-thread callback, so it touches views without
                    // posting and hides the preview at once.
                    loadingView.setVisibility(View.GONE);
                    showImageFile(file, animated, false);
                }

                @Override
                public void onDownloaded(final File file, final boolean animated) {
                    // This runs on a worker thread, so the work is posted to the UI thread, and
                    // delayedHide true keeps the preview over the final image for a short time.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showImageFile(file, animated, true);
                        }
                    });
                }

                @Override
                public void onStart() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                // The preview is shown only when previewImg is non-empty and the
                                // loading pie exists.
                                if (!AppContext.isEmpty(previewImg)) {
                                    showPreviewUri(previewImg);
                                }
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onProgress(final int progress) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.setProgress(progress);
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.setVisibility(GONE);
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // The fallback image is used only when resourceId is positive; with the
                    // default of -1, only the loading pie is hidden.
                    if (loadingView != null) {
                        loadingView.setVisibility(GONE);
                    }
                    if (frescoView != null && resourceId > 0) {
                        frescoView.setVisibility(View.VISIBLE);
                        frescoView.setPhotoUri(UriHelper.toUri(resourceId));
                        if (hugeImageView != null) {
                            hugeImageView.setVisibility(View.GONE);
                        }
                        if (firstFrescoView != null) {
                            firstFrescoView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses minimum scale type 1.
     */
    public void bindView(Context context, File imgFile, String img, final String previewImg) {
        bindView(context, imgFile, img, previewImg, 1);
    }

    /**
     * Does nothing before bindView has created hugeImageView.
     */
    public void setZoomEnabled(boolean zoomEnabled) {
        if (hugeImageView != null) {
            hugeImageView.setZoomEnabled(zoomEnabled);
        }
    }

    public void setQuickScaleEnabled(boolean quickScaleEnabled) {
        if (hugeImageView != null) {
            hugeImageView.setQuickScaleEnabled(quickScaleEnabled);
        }
    }

    public void setPanEnabled(boolean panEnabled) {
        if (hugeImageView != null) {
            hugeImageView.setPanEnabled(panEnabled);
        }
    }

    /**
     * Parses the preview with Uri.parse, unlike the main image, and hides both final views so that
     * only the preview is shown.
     */
    private void showPreviewUri(String previewImg) {
        if (firstFrescoView != null) {
            firstFrescoView.setPhotoUri(Uri.parse(previewImg));
            firstFrescoView.setVisibility(View.VISIBLE);
        }
        if (frescoView != null) {
            frescoView.setVisibility(View.GONE);
        }
        if (hugeImageView != null) {
            hugeImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Animated files go to the drawee view with autoplay turned on, and still files go to the
     * subsampling view; each branch hides the other view.
     */
    private void showImageFile(File imgFile, boolean animated, boolean delayedHide) {
        if (animated) {
            if (frescoView != null) {
                frescoView.setAutoPlayAnimations(true);
                frescoView.setPhotoUri(Uri.fromFile(imgFile));
                frescoView.setVisibility(View.VISIBLE);
            }
            if (hugeImageView != null) {
                hugeImageView.setVisibility(View.GONE);
            }
        } else {
            if (frescoView != null) {
                frescoView.setVisibility(View.GONE);
            }
            if (hugeImageView != null) {
                hugeImageView.setVisibility(View.VISIBLE);
                hugeImageView.setImage(ImageSource.uri(Uri.fromFile(imgFile)));
            }
        }
        if (delayedHide) {
            // A file of 512000 bytes gives 500.0 KB and a 100 ms delay, 800 KB gives 500 ms, and
            // anything over 1000 KB gives 1000 ms. A missing file reads as 0 KB, which gives 100
            // ms.
            double size = getFileSizeKb(imgFile);
            int delay;
            if (size <= 500) {
                delay = 100;
            } else if (size <= 1000) {
                delay = 500;
            } else {
                delay = 1000;
            }
            // The runnable reads firstFrescoView when it runs, so it hides whichever preview view
            // is current at that moment.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (firstFrescoView != null) {
                        firstFrescoView.setVisibility(View.GONE);
                    }
                }
            }, delay);
        } else {
            if (firstFrescoView != null) {
                firstFrescoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses available() on a fresh stream as the byte count, and returns 0 when the file is missing
     * or any exception is thrown, including one from bytesToKb.
     */
    private double getFileSizeKb(File f) {
        double s = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                s = bytesToKb(fis.available());
            } catch (Exception e) {
                //ignored
            } finally {
                IoUtils.closeQuietly(fis);
            }
        }
        return s;
    }

    private double bytesToKb(long size) {
        // Rounds the kilobyte value to two decimals by formatting and parsing it back, so 1536
        // bytes gives 1.5 and then "1.50", which parses to 1.5.
        DecimalFormat df = new DecimalFormat("#.00");
        return Double.valueOf(df.format(size / 1024.0));
    }

    /**
     * Needs hugeImageView to be non-null, which bindView ensures by calling this right after the
     * lookup.
     */
    private void setImageEventEnabled(boolean imageEventEnabled) {
        this.imageEventEnabled = imageEventEnabled;
        if (this.imageEventEnabled) {
            // A new listener is built for each call and is tied to the current hugeImageView.
            imageEventListener = new SubsamplingImageListener(hugeImageView);
            hugeImageView.setOnImageEventListener(imageEventListener);
        } else {
            imageEventListener = null;
            hugeImageView.setOnImageEventListener(null);
        }
    }
}
