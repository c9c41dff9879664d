/*
 * Wraps a Fresco drawee so a caller can load a url, a local path or a drawable resource with one
 * call each. Every load goes through buildController, which reads the current anim, autoRotated,
 * blur and bubbleRes fields, so those setters only affect loads made after them. loadView and
 * loadLocalPath record what they load under the view's url tag. loadViewIfNecessary compares
 * against that tag, and loadResource clears it. Fresco is set up before any constructor reaches
 * the drawee base class.
 */
package tv.miroro.zues.widget.fresco;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import java.io.File;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.fresco.bubble.BubblePostprocessor;
import tv.miroro.zues.widget.fresco.bubble.BubbleResources;

/**
 * Fresco drawee that loads a url, a local file or a resource, decoded at most at the given size,
 * with a placeholder. The url last loaded is kept under the tag R.id.zues_fresco_url_tag, so
 * loadViewIfNecessary skips a reload of the same url.
 */
public class FrescoThumbnailView extends SimpleDraweeView {

    private boolean anim;
    private boolean autoRotated;
    private boolean blur;
    private BubbleResources bubbleRes;

    /**
     * Calls the initializer only while Fresco reports it is not initialized, so building many
     * views does not initialize it again.
     */
    static void ensureFresco(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            tv.miroro.zues.toolkit.image.FrescoInitializer.ensureInitialized(context);
        }
    }

    public FrescoThumbnailView(Context context) {
        super(init(context));
    }

    public FrescoThumbnailView(Context context, AttributeSet attrs) {
        super(init(context), attrs);
    }

    public FrescoThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(init(context), attrs, defStyle);
    }

    /**
     * It is static and returns its argument so that it can run inside the super(...) call, before
     * the drawee base constructor.
     */
    private static Context init(Context context) {
        ensureFresco(context);
        return context;
    }

    public void setAnim(boolean anim) {
        this.anim = anim;
    }

    public void setAutoRotated(boolean autoRotated) {
        this.autoRotated = autoRotated;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public void setBubbleBgRes(BubbleResources bubbleRes) {
        this.bubbleRes = bubbleRes;
    }

    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        // Existing rounding params are reused so their other settings survive; only the corner
        // radii change.
        RoundingParams rounding = hierarchy.getRoundingParams();
        if (rounding == null) {
            rounding = new RoundingParams();
        }
        rounding.setCornersRadii(topLeft, topRight, bottomRight, bottomLeft);
        hierarchy.setRoundingParams(rounding);
    }

    public void setProgressBarDrawable(Drawable drawable) {
        getHierarchy().setProgressBarImage(drawable);
    }

    public void setRetryImage(Drawable drawable) {
        getHierarchy().setRetryImage(drawable);
    }

    public void setFailureImage(Drawable drawable) {
        getHierarchy().setFailureImage(drawable);
    }

    /** Loads url unless it is the url this view already shows. */
    public void loadViewIfNecessary(String url, @DrawableRes int placeholder, int width, int height) {
        // A null url never matches, so it always falls through to loadView. A url equal to the
        // tag, including an empty one, returns without touching the placeholder.
        if (url != null && url.equals(getTag(R.id.zues_fresco_url_tag))) {
            return;
        }
        loadView(url, placeholder, width, height);
    }

    public void loadView(String url, @DrawableRes int placeholder) {
        // Width and height 0 mean no resize; see buildController.
        loadView(url, placeholder, 0, 0);
    }

    public void loadView(String url, @DrawableRes int placeholder, int width, int height) {
        setPlaceholder(placeholder);
        // The tag is written before the empty check, so it always reflects the latest request.
        setTag(R.id.zues_fresco_url_tag, url);
        if (TextUtils.isEmpty(url)) {
            // A null controller leaves only the hierarchy, so the placeholder just set is what
            // shows.
            setController(null);
            return;
        }
        load(Uri.parse(url), width, height);
    }

    public void loadLocalPath(String path, @DrawableRes int placeholder, int width, int height) {
        setPlaceholder(placeholder);
        setTag(R.id.zues_fresco_url_tag, path);
        if (TextUtils.isEmpty(path)) {
            setController(null);
            return;
        }
        // Strings already in URI form are parsed as they are; anything else is taken as a file
        // path, e.g. /sdcard/a.jpg becomes a file URI.
        Uri uri = path.startsWith("file:") || path.startsWith("content:") ? Uri.parse(path) : Uri.fromFile(new File(path));
        load(uri, width, height);
    }

    public void loadResource(@DrawableRes int resId) {
        // Clearing the tag makes the next loadViewIfNecessary reload any url; the placeholder is
        // left as it was.
        setTag(R.id.zues_fresco_url_tag, null);
        setController(buildController(ImageRequestBuilder.newBuilderWithResourceId(resId), 0, 0));
    }

    private void setPlaceholder(int placeholder) {
        if (placeholder != 0) {
            // 0 is treated as no resource, so it clears the placeholder instead of looking up id
            // 0.
            getHierarchy().setPlaceholderImage(placeholder);
        } else {
            getHierarchy().setPlaceholderImage(null);
        }
    }

    private void load(Uri uri, int width, int height) {
        setController(buildController(ImageRequestBuilder.newBuilderWithSource(uri), width, height));
    }

    private DraweeController buildController(ImageRequestBuilder builder, int width, int height) {
        // Resizing applies only when both sides are positive; e.g. 200 by 0 decodes at full size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        if (autoRotated) {
            builder.setRotationOptions(RotationOptions.autoRotate());
        }
        Postprocessor postprocessor = null;
        // Blur takes precedence over the bubble shape; at most one postprocessor is set on a
        // request.
        if (blur) {
            postprocessor = new BlurPostProcessor(25, getContext());
        } else if (bubbleRes != null) {
            postprocessor = new BubblePostprocessor(getContext(), bubbleRes);
        }
        if (postprocessor != null) {
            builder.setPostprocessor(postprocessor);
        }
        ImageRequest request = builder.build();
        // Passing the old controller lets Fresco reuse it rather than build a fresh one for each
        // load. anim decides whether animated pictures start playing on their own.
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(anim)
                .setOldController(getController())
                .build();
    }
}
