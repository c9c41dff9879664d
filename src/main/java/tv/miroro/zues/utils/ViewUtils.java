package tv.miroro.zues.utils;

import android.view.View;

/**
 * findViewById with the type the caller wants.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }
}
