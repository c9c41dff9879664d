/*
 * A screen answers whether its keyboard panel needs a navigation bar adjustment.
 */
package tv.miroro.zues.widget.kpswitch.listener;

/** Implemented by screens with a keyboard panel that must keep clear of the navigation bar. */
public interface KeyboardPannelListener {
    boolean needAdjustNavigationBar();
}
