/*
 * Callback given a flag that is true when scrolling has stopped.
 */
package tv.miroro.zues.widget.adapterview;

public interface ScrollStateListener {
    void onStateChanged(boolean scrollIsStop);
}
