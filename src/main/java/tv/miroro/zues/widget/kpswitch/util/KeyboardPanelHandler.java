/*
 * Turns each global layout pass of the root into a keyboard-showing flag. It compares the visible
 * frame height with the tallest height seen so far, or with the full root height in full screen.
 * It saves the gap as the keyboard height, resizes the panel to it and tells the listener only
 * when the state flips.
 */
package tv.miroro.zues.widget.kpswitch.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Watches the window's visible height: when it shrinks by more than a fifth of the root height
 * the soft keyboard is taken to be showing. The panel is then sized to the keyboard's height, so
 * switching between keyboard and panel keeps the layout still. Returned by
 * KeyboardUtil.attachPanel and handed back to KeyboardUtil.detachKeyboardListener.
 */
public class KeyboardPanelHandler implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View root;
    private final View panel;
    private final KeyboardUtil.KeyboardShowingListener listener;
    private final boolean fullScreen;
    private boolean keyboardShowing;
    /**
     * Tallest visible frame seen so far; it starts at 0, so the first layout sets it and finds no
     * keyboard.
     */
    private int maxHeight;

    KeyboardPanelHandler(View root, View panel, KeyboardUtil.KeyboardShowingListener listener, boolean fullScreen) {
        this.root = root;
        this.panel = panel;
        this.listener = listener;
        this.fullScreen = fullScreen;
    }

    View getRoot() {
        return root;
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        int visible = r.height();
        int total = root.getRootView().getHeight();
        // A root that is not laid out yet has height 0; returning early leaves maxHeight and the
        // state untouched.
        if (total <= 0) {
            return;
        }
        maxHeight = Math.max(maxHeight, visible);
        // Example: with total 1920, maxHeight 1800 and visible 1000 the gap is 800, above 1920 / 5
        // = 384, so the keyboard counts as showing; in full screen the gap would be 920.
        int keyboardHeight = (fullScreen ? total : maxHeight) - visible;
        boolean showing = keyboardHeight > total / 5;
        if (showing) {
            KeyboardUtil.saveKeyboardHeight(keyboardHeight);
            if (panel != null) {
                ViewGroup.LayoutParams lp = panel.getLayoutParams();
                // Only a changed height is written, since setLayoutParams requests another layout,
                // which brings this callback back.
                if (lp != null && lp.height != keyboardHeight) {
                    lp.height = keyboardHeight;
                    panel.setLayoutParams(lp);
                }
            }
        }
        if (showing != keyboardShowing) {
            keyboardShowing = showing;
            if (showing && panel != null) {
                // INVISIBLE keeps the panel's space in the layout but hides its content;
                // PanelSwitchHelper counts it as hidden.
                panel.setVisibility(View.INVISIBLE);
            }
            if (listener != null) {
                listener.onKeyboardShowing(showing);
            }
        }
    }
}
