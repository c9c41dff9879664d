/*
 * Animates an image between its thumbnail on screen and a full-size expanded view, and back.
 * zoomIn records the thumbnail's parent list and measures the thumbnail's on-screen rectangle.
 * fitStartBounds widens that rectangle to the expanded view's aspect ratio, and animateZoom then
 * animates position and scale from it to the screen. zoomOut uses computeStartBounds to find the
 * list item at a position in that same parent and animates back to it, or fades out when no item
 * is found. startBounds, startScale and initialScale are shared by these steps, and
 * currentAnimator holds the running animation so that a new zoom cancels the old one.
 */
package tv.miroro.zues.widget.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;

import tv.miroro.zues.R;
import tv.miroro.zues.utils.IntentUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.kpswitch.state.KpSwitchStateProvider;

public class ImageZoomAnimator {
    private Context context;
    private ViewGroup parentView;
    private View thumbView;
    private View expandedView;
    /**
     * Length in milliseconds of both the zoom-in and the zoom-out animation.
     */
    private int duration = 300;
    /**
     * Thumbnail rectangle, relative to the top of the content area, after fitStartBounds has
     * stretched it to the final aspect ratio; the X and Y animations start or end at its left and
     * top.
     */
    private Rect startBounds;
    /**
     * Scale at which the expanded view exactly covers startBounds, set by fitStartBounds.
     */
    private float startScale;
    /**
     * Animation now running, or null; the end and cancel listeners clear it.
     */
    private Animator currentAnimator;
    /**
     * Copy of startScale that zoomOut scales back to.
     */
    private float initialScale;
    private int parentType = 0; //0 listview, 1 recyclerview
    private boolean fullScreen;

    private AnimationCallback callback;

    /**
     * The context comes from the thumb view and animateZoom casts it to Activity, so the thumb
     * view must belong to an Activity.
     */
    public ImageZoomAnimator(View thumbView, View expandedView) {
        this.thumbView = thumbView;
        this.expandedView = expandedView;
        context = this.thumbView.getContext();
    }

    public void zoomIn(View view) {

        //set the parent view
        parentView = (ViewGroup) view.getParent();

        // A zoom already running is stopped first; cancelling it fires its cancel listener, which
        // reports the end of that zoom.
        if (currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator = null;
        }

        //calculate the start and final positions
        startBounds = new Rect();
        Rect finalBounds;
        Point globalOffset;

        int statusHeight = StatusBarUtils.getStatusBarHeight(context);
        Point screenSize = IntentUtils.getScreenSize(context);
        // In full screen the target covers the whole display; otherwise it starts below the status
        // bar, and the offset moves all coordinates so that the top of the content area is zero.
        if (fullScreen) {
            finalBounds = new Rect(0, 0, screenSize.x, screenSize.y);
            globalOffset = new Point(0, 0);
        } else {
            finalBounds = new Rect(0, statusHeight, screenSize.x, screenSize.y);
            globalOffset = new Point(0, statusHeight);
        }

        //compute the thumb view bounds
        view.getGlobalVisibleRect(startBounds);
        // Both rectangles move by the same offset, so with a 75 px status bar a thumbnail whose
        // global top is 475 ends up at 400, and the final rectangle runs from 0 to the screen
        // height minus 75.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        fitStartBounds(finalBounds);

        //make the extend view visible
        expandedView.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1);

        // Pivots move to the top-left corner so that scaling grows from the same point the X and Y
        // animations move. Alpha returns to 1 because a zoomOut fallback may have left it at 0.1.
        // The 1 ms duration applies both almost at once.
        animatorSet.play(ObjectAnimator.ofFloat(expandedView, "pivotX", 0)).
                with(ObjectAnimator.ofFloat(expandedView, "pivotY", 0)).
                with(ObjectAnimator.ofFloat(expandedView, View.ALPHA, 1));

        animatorSet.start();

        animateZoom(expandedView, startBounds, finalBounds, startScale);

        initialScale = startScale;
    }

    /**
     * Makes startBounds match the final aspect ratio so that one uniform scale maps one rectangle
     * onto the other; the relatively shorter side is kept and the other is stretched equally on
     * both sides. Example: final 1080 by 1920 and thumbnail 200 by 200; 0.5625 is not greater than
     * 1, so startScale = 200 / 1080 ≈ 0.185, the needed height is about 355.6, and top and bottom
     * each move out by about 77.8. The int fields of Rect take the float through compound
     * assignment, so the results are truncated.
     */
    private void fitStartBounds(Rect finalBounds) {
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds
                .width() / startBounds.height()) {
            //extend start bounds horizontally
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            //extend start bounds vertically
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
    }

    /**
     * Runs the zoom-in, moving X, Y and both scales together from the stretched thumbnail
     * rectangle to the final one with deceleration. onZoomInEnd is called whether the animation
     * finishes or is cancelled. The parameter named thumbView is the view being animated; zoomIn
     * passes the expanded view.
     */
    public void animateZoom(final View thumbView, Rect startBounds, Rect finalBounds, float
            startScale) {

        AnimatorSet set = new AnimatorSet();

        float endY = finalBounds.top;

        KpSwitchStateProvider keyboardStateProvider = null;
        try {
            if (context instanceof KpSwitchStateProvider) {
                keyboardStateProvider = (KpSwitchStateProvider) context;
            }
        } catch (Exception e) {
        }

        // Window flags and system UI flags decide below whether the target Y is pushed down by the
        // status bar height; the cast requires the context to be an Activity.
        int uiVisibility = ((Activity) context).getWindow().getAttributes().flags;
        int uiType = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility
                ();

        float finalY;

        // When the context reports both the keyboard and the panel as showing, the offset top is
        // used unchanged.
        if (keyboardStateProvider != null && keyboardStateProvider.isKeyboardShowing() &&
                keyboardStateProvider.isPanelShowing()) {
            //let the animation run directly
            finalY = endY;
        } else {
            // only a layout that extends under the status bar needs the status bar height added
            if ((uiType & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0 &&
                    (uiVisibility & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0 ||
                    fullScreen) {
                finalY = endY;
            } else {
                // Reached when either flag lets the layout extend under the status bar and
                // fullScreen is off; the offset top is 0, so the view lands at exactly the status
                // bar height.
                finalY = endY + StatusBarUtils.getStatusBarHeight(context);
            }
        }

        set.play(ObjectAnimator.ofFloat(thumbView, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(thumbView, View.Y, startBounds.top, finalY))
                .with(ObjectAnimator.ofFloat(thumbView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(thumbView, View.SCALE_Y, startScale, 1f));
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field lets the next zoom skip cancelling a finished animation.
                currentAnimator = null;
                if (callback != null) {
                    callback.onZoomInEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
                if (callback != null) {
                    callback.onZoomInEnd();
                }
            }
        });
        set.start();
        // Stored after start so that zoomOut or a later zoomIn can cancel it.
        currentAnimator = set;
    }

    /**
     * Finds the item now at position inside the parent recorded by zoomIn and recomputes
     * startBounds, startScale and initialScale for it. It returns false when no such item is laid
     * out, when the parent is neither a RecyclerView nor an AdapterView, when measuring throws, or
     * when the item's top is above zero. An AdapterView uses the child index, so position 12 with
     * first visible position 10 reads child 2. Unlike zoomIn, this method always offsets by the
     * status bar height.
     */
    public boolean computeStartBounds(int position) {

        boolean compute;

        View view = null;
        if (parentView instanceof RecyclerView) {
            parentType = 1;
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) parentView).getLayoutManager();
            view = layoutManager.findViewByPosition(position);
        } else if (parentView instanceof AdapterView) {
            parentType = 0;
            int offset = ((AdapterView) parentView).getFirstVisiblePosition();
            view = parentView.getChildAt(position - offset);
        }

        if (view == null) {
            return false;
        }

        startBounds = new Rect();
        Point screenSize = IntentUtils.getScreenSize(context);
        int statusHeight = StatusBarUtils.getStatusBarHeight(context);
        Rect finalBounds = new Rect(0, statusHeight, screenSize.x, screenSize.y);
        Point globalOffset = new Point(0, statusHeight);
        Rect visibleBound = new Rect();

        try {
            //retrieve this view's position
            if (parentType == 1) {
                //try find the keyword then compute its size
                View keywordView = view.findViewById(R.id.msg_content);
                if (keywordView != null) {
                    keywordView.getGlobalVisibleRect(startBounds);
                } else {
                    view.getGlobalVisibleRect(startBounds);
                }
            } else {
                view.getGlobalVisibleRect(startBounds);
            }
        } catch (Exception e) {
            return false;
        }

        //make sure some part of the image in visible
        if (startBounds.top < visibleBound.top) {
            return false;
        }

        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        fitStartBounds(finalBounds);

        initialScale = startScale;
        compute = true;

        return compute;
    }

    /**
     * Reverses the zoom to the item at position. When computeStartBounds succeeds, the expanded
     * view moves and scales back onto that item; otherwise it only fades to 0.1 alpha. In both
     * cases, finishing or cancelling hides the view with GONE and calls onZoomOutEnd.
     */
    public void zoomOut(int position) {

        // Cancelling a running zoom-in fires its listener, so onZoomInEnd is called before this
        // zoom-out starts.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        AnimatorSet set = new AnimatorSet();

        if (computeStartBounds(position)) {
            set.play(ObjectAnimator.ofFloat(expandedView, View.X, startBounds.left))
                    .with(ObjectAnimator.ofFloat(expandedView, View.Y, startBounds.top))
                    .with(ObjectAnimator.ofFloat(expandedView, View.SCALE_X, initialScale))
                    .with(ObjectAnimator.ofFloat(expandedView, View.SCALE_Y, initialScale));
        } else {
            // Fallback used when the item has scrolled away or is not found; the next zoomIn
            // restores alpha.
            set.play(ObjectAnimator.ofFloat(expandedView, View.ALPHA, 0.1f));
        }
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expandedView.clearAnimation();
                expandedView.setVisibility(View.GONE);
                currentAnimator = null;
                if (callback != null) {
                    callback.onZoomOutEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                expandedView.clearAnimation();
                expandedView.setVisibility(View.GONE);
                currentAnimator = null;
                if (callback != null) {
                    callback.onZoomOutEnd();
                }
            }
        });

        set.start();
        currentAnimator = set;
    }

    /**
     * Read by zoomIn and animateZoom, so it must be set before zoomIn to change the target area.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public interface AnimationCallback {
        void onZoomInEnd();

        void onZoomOutEnd();
    }
}
