/*
 * Holds the process's Application in a static field so code without a Context can reach it,
 * alongside static helpers. init() stores the application and a picture directory, and
 * application() falls back to the framework's current application when init has not run. The
 * number parsers share one pattern: numbers convert directly, text tries an integer parse and then
 * a double parse, and anything else gives the default. The drawable cache is a plain LRU keyed by
 * string, which loadDrawable does not consult itself.
 */
package tv.miroro.zues.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import tv.miroro.internal.core.io.IoUtils;

/**
 * The toolkit's hold on the Application (set by {@link #init(Application, File)} at start), plus the
 * small helpers around it: empty checks, lenient number parsing and a small drawable cache.
 * Not the Application class itself (that is com.jalvebex.chudian.AppContext).
 */
public final class AppContext {
    /**
     * volatile, so a value set on one thread is seen by others without locking.
     */
    private static volatile Application application;
    private static volatile File imageDir;
    /**
     * LruCache without sizeOf counts entries, so at most 32 drawables stay, with the least
     * recently used dropped first.
     */
    private static final LruCache<String, Drawable> drawableCache = new LruCache<>(32);

    private AppContext() {
    }

    public static void init(Application app, File imageDirectory) {
        application = app;
        imageDir = imageDirectory;
        if (imageDirectory != null) {
            IoUtils.mkdirs(imageDirectory);
        }
    }

    /** The directory for pictures set at init, else the cache directory. */
    public static File getImageDir() {
        // This works before init as well, through the framework fallback in application().
        return imageDir != null ? imageDir : getContext().getCacheDir();
    }

    public static Application application() {
        Application app = application;
        if (app == null) {
            // not initialised yet: take the process's application from the framework
            try {
                // Reflects on the framework's ActivityThread.currentApplication. Any exception
                // becomes an IllegalStateException, and a null result is returned as null. A found
                // application is stored so later calls skip the reflection.
                app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                application = app;
            } catch (Exception e) {
                throw new IllegalStateException("AppContext is not initialised", e);
            }
        }
        return app;
    }

    public static Application get() {
        return application();
    }

    public static Context getContext() {
        return application();
    }

    // ---- empty checks

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Dispatches to the typed overloads. Anything else, including a number or a primitive array
     * such as int[], counts as non-empty.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return isEmpty((CharSequence) value);
        }
        if (value instanceof Collection) {
            return isEmpty((Collection<?>) value);
        }
        if (value instanceof Map) {
            return isEmpty((Map<?, ?>) value);
        }
        if (value instanceof Object[]) {
            return isEmpty((Object[]) value);
        }
        return false;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls are equal; null and "" are not.
        return a == null ? b == null : a.equals(b);
    }

    // ---- parsing (a value that is no number gives the default)

    public static int parseInt(Object value) {
        return parseInt(value, 0);
    }

    public static int parseInt(Object value, int defaultValue) {
        // Numbers convert directly and truncate: 3.9 gives 3, and a Long above the int range
        // wraps.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return defaultValue;
        }
        String text = value.toString().trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                // Second try for decimal or exponent text: "3.7" gives 3, "1e3" gives 1000, and
                // "3000000000" gives Integer.MAX_VALUE because a double-to-int cast clamps. "NaN"
                // gives 0, not the default.
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static int toIntOrDefault(Object value, int defaultValue) {
        return parseInt(value, defaultValue);
    }

    public static long parseLong(Object value) {
        return parseLong(value, 0L);
    }

    public static long parseLong(Object value, long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null) {
            return defaultValue;
        }
        String text = value.toString().trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                // The same fallback for longs: "12.9" gives 12.
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static long parseLongOrDefault(Object value, long defaultValue) {
        return parseLong(value, defaultValue);
    }

    public static long toLong(Object value) {
        return parseLong(value, 0L);
    }

    /** A user id as a number; -1 when the value is none. */
    public static long uidOf(Object uid) {
        // A missing or non-numeric id gives -1, as does the text "-1" itself.
        return parseLong(uid, -1L);
    }

    public static double parseAmount(Object amount) {
        if (amount instanceof Number) {
            return ((Number) amount).doubleValue();
        }
        if (amount == null) {
            return 0;
        }
        try {
            // Text that is not a number gives 0, while "NaN" or "Infinity" parse and are returned
            // as such.
            return Double.parseDouble(amount.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- drawable cache

    public static Drawable getDrawableFromCache(String key) {
        // Null keys return null here instead of reaching LruCache, which rejects them.
        return key == null ? null : drawableCache.get(key);
    }

    public static void cacheDrawable(String key, Drawable drawable) {
        // A null key or drawable is ignored instead of being passed to LruCache, which rejects
        // nulls.
        if (key != null && drawable != null) {
            drawableCache.put(key, drawable);
        }
    }

    /** Loads a picture from a local path, a file:// or an http(s) url (blocking; call off the main thread). */
    public static Drawable loadDrawable(String url) {
        if (isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                bitmap = BitmapFactory.decodeFile(scheme == null ? url : uri.getPath());
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Allows 10 s to connect and 10 s per read, so a stalled server cannot hold the
                // caller indefinitely.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                in = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
            } else {
                in = getContext().getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Every failure is logged and ends as a null result, and the stream is closed either
            // way.
            Logger.error("AppContext", "loadDrawable failed: " + url, e);
        } finally {
            IoUtils.closeQuietly(in);
        }
        // A decode failure also leaves bitmap null. The drawable takes the application's resources
        // for density.
        return bitmap == null ? null : new BitmapDrawable(getContext().getResources(), bitmap);
    }

    /** Drops the cached drawables. */
    public static void release() {
        // Clears the whole cache. The drawables themselves are not recycled here.
        drawableCache.evictAll();
    }
}
