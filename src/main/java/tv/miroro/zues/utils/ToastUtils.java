package tv.miroro.zues.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, from any thread (shown on the main thread). An empty text shows nothing.
 */
public final class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(CharSequence text) {
        show(null, text);
    }

    public static void show(int resId) {
        show(null, resId);
    }

    public static void show(Context context, int resId) {
        Context ctx = context != null ? context : AppContext.getContext();
        show(ctx, ctx.getString(resId));
    }

    public static void show(final Context context, final CharSequence text) {
        if (AppContext.isEmpty(text)) {
            return;
        }
        final Context ctx = (context != null ? context : AppContext.getContext()).getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }
}
