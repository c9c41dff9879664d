/*
 * Holds the last keyboard height for the whole process, offers show and hide helpers, and attaches
 * and detaches a KeyboardPanelHandler on the activity's content view. attachPanel registers the
 * handler as a global layout listener, and the handler writes heights back through
 * saveKeyboardHeight. detachKeyboardListener removes the handler from the same root's observer.
 */
package tv.miroro.zues.widget.kpswitch.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers: show and hide it, and watch it to size and switch a bottom panel
 * (emoji or extension menu) in its place.
 */
public final class KeyboardUtil {

    /** Told when the soft keyboard shows or hides. */
    public interface KeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }

    /**
     * Shared by every handler: whichever handler last saw the keyboard overwrites it.
     */
    private static int lastKeyboardHeight;

    private KeyboardUtil() {
    }

    static void saveKeyboardHeight(int height) {
        lastKeyboardHeight = height;
    }

    /** The last keyboard height seen, in pixels (0 before the keyboard was ever shown). */
    public static int getKeyboardHeight() {
        return lastKeyboardHeight;
    }

    public static KeyboardPanelHandler attachPanel(Activity activity, View panel, KeyboardShowingListener listener, boolean fullScreen) {
        View root = activity.findViewById(android.R.id.content);
        KeyboardPanelHandler handler = new KeyboardPanelHandler(root, panel, listener, fullScreen);
        // From here on the handler runs on every layout pass of this view tree, until
        // detachKeyboardListener removes it.
        root.getViewTreeObserver().addOnGlobalLayoutListener(handler);
        return handler;
    }

    public static void detachKeyboardListener(Activity activity, KeyboardPanelHandler handler) {
        if (handler == null) {
            return;
        }
        // Removal goes through the handler's own root, so the handler leaves the observer it was
        // added to.
        handler.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(handler);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // The view is focused first, because the input method shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token for the hide request.
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }
}
