/*
 * Makes an ImageView pulse by animating only its horizontal scale and copying it into the vertical
 * scale. startAnimation builds the animator the first time and reuses it on later calls. resume
 * restarts it only if it was built and is not running. Detaching from the window cancels it, so
 * resume must be called again after the view is reattached.
 */
package tv.miroro.play.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import tv.miroro.play.R

/** The round "+" button of the play list that pulses to draw attention once started. */
class AnimationButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : ImageView(context, attrs, defStyle) {

    private var animator: ObjectAnimator? = null

    init {
        // The add icon is only a fallback; a drawable set from the layout is kept.
        if (drawable == null) setImageResource(R.drawable.play_ic_add)
    }

    /** Starts the pulse (scale 1 → 1.15 → 1, repeating). */
    fun startAnimation() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.15f, 1f).apply {
                duration = 1200
                repeatCount = ValueAnimator.INFINITE
                interpolator = AccelerateDecelerateInterpolator()
                // Both axes grow together, so halfway through a cycle the view is 1.15 times its
                // size in both directions.
                addUpdateListener { scaleY = scaleX }
            }
        }
        animator?.start()
    }

    /** Picks the pulse up again after the page comes back, if it was started before. */
    fun resume() {
        // A cancelled animator reports not running, so this restarts the pulse after a detach;
        // before startAnimation has been called, animator is null and nothing happens.
        animator?.let { if (!it.isRunning) it.start() }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
