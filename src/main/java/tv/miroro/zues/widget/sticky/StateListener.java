/*
 * Callback receiving a boolean that tells whether the sticky state is now on.
 */
package tv.miroro.zues.widget.sticky;

public interface StateListener {
    void onStateChanged(boolean sticky);
}
