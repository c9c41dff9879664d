package tv.miroro.zues.utils.systemBar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status and navigation bar helpers: their heights, and a translucent status bar over the
 * activity's content.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    private static int dimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return context == null ? 0 : dimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return context == null ? 0 : dimen(context, "navigation_bar_height");
    }

    /** Whether the display is taller than the app's window, i.e. a navigation bar takes room. */
    public static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        return realSize.y > size.y || realSize.x > size.x;
    }

    /**
     * Lays the activity out under a transparent status bar (API 21 and up).
     *
     * @return whether the status bar is translucent now
     */
    public static boolean setTranslucentStatus(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        return true;
    }

    public static boolean applyTranslucentStatus(Activity activity) {
        return setTranslucentStatus(activity);
    }

    /**
     * The default status bar of the app's screens: translucent, with dark icons on API 23 and up.
     *
     * @return the status bar height the content has to leave free (0 when it is not translucent)
     */
    public static int setStatusBar(Activity activity) {
        if (!setTranslucentStatus(activity)) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        return getStatusBarHeight(activity);
    }

    public static int applyStatusBar(Activity activity) {
        return setStatusBar(activity);
    }
}
