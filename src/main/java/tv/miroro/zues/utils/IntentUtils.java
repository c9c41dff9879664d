package tv.miroro.zues.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/**
 * Device helpers: sizes in pixels, the screen size, whether an intent has a handler, network state,
 * package name and version.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    public static float applyDimension(int unit, float value, Context context) {
        Context ctx = context != null ? context : AppContext.getContext();
        return TypedValue.applyDimension(unit, value, ctx.getResources().getDisplayMetrics());
    }

    public static float applyDimension(int unit, int value, Context context) {
        return applyDimension(unit, (float) value, context);
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context));
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** The size of the screen area apps get (without the system decorations). */
    public static Point getScreenSize(Context context) {
        Context ctx = context != null ? context : AppContext.getContext();
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static Point getDisplaySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /** The full size of the display, system bars included. */
    public static Point getRealDisplaySize(Activity activity) {
        Point size = new Point();
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getRealSize(size);
        return size;
    }

    public static boolean canResolve(Context context, Intent intent) {
        return intent != null && context != null
                && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    private static NetworkInfo activeNetwork(Context context) {
        Context ctx = context != null ? context : AppContext.getContext();
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(null);
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork(null);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getPackageName(Context context) {
        return (context != null ? context : AppContext.getContext()).getPackageName();
    }

    public static String getVersionName(Context context) {
        Context ctx = context != null ? context : AppContext.getContext();
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
