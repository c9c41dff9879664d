/*
 * Abstract AnimationListener whose three callbacks have empty bodies, so subclasses override only
 * the ones they need and the rest have no effect.
 */
package tv.miroro.zues.toolkit.listener;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose methods do nothing; override the ones needed.
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
